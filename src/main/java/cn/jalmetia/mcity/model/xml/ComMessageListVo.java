/*
 * Gives the shared list container the root name comMessages, for lists of ComMessage items.
 */
package cn.jalmetia.mcity.model.xml;

import org.simpleframework.xml.Root;

@Root(name = "comMessages")
public class ComMessageListVo extends CommonListVo {
}
