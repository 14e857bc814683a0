/*
 * Gives the shared list container the root name companies, for lists of Company items.
 */
package cn.jalmetia.mcity.model.xml;

import org.simpleframework.xml.Root;

@Root(name = "companies")
public class CompanyListVo extends CommonListVo {
}
