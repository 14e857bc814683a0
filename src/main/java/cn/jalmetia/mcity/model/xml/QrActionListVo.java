/*
 * Gives the shared list container the root name qrActions, for lists of QrAction items.
 */
package cn.jalmetia.mcity.model.xml;

import org.simpleframework.xml.Root;

@Root(name = "qrActions")
public class QrActionListVo extends CommonListVo {
}
