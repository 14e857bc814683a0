/*
 * Binds a Category element onto the fields it inherits from BaseModel and adds none of its own.
 */
package cn.jalmetia.mcity.model.property;

import org.simpleframework.xml.Root;

@Root(name = "Category")
public class Category extends BaseModel {

}
