/*
 * Typed list container for users; its element name comes from the users entry in Response's union.
 */
package cn.jalmetia.mcity.model.xml;

public class UserListVo extends CommonListVo {
}
