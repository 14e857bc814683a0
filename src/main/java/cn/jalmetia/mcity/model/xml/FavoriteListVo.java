/*
 * Typed list container for favorites; its element name comes from the favorites entry in
 * Response's union.
 */
package cn.jalmetia.mcity.model.xml;

public class FavoriteListVo extends CommonListVo {
}
