/*
 * Typed list container for messages; its element name comes from the messages entry in Response's
 * union.
 */
package cn.jalmetia.mcity.model.xml;

public class MessageListVo extends CommonListVo {
}
