/*
 * Typed list container for orders; its element name comes from the orders entry in Response's
 * union.
 */
package cn.jalmetia.mcity.model.xml;

public class OrderListVo extends CommonListVo {
}
