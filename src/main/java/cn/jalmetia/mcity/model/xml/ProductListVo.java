/*
 * Gives the shared list container the root name products, for lists of Product items.
 */
package cn.jalmetia.mcity.model.xml;

import org.simpleframework.xml.Root;

@Root(name = "products")
public class ProductListVo extends CommonListVo {
}
