/*
 * Typed list container for comments; its element name comes from the comments entry in Response's
 * union.
 */
package cn.jalmetia.mcity.model.xml;

public class CommentListVo extends CommonListVo {
}
