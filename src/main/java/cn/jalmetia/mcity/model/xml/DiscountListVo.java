/*
 * Typed list container for discounts; its element name comes from the discounts entry in
 * Response's union.
 */
package cn.jalmetia.mcity.model.xml;

public class DiscountListVo extends CommonListVo {
}
