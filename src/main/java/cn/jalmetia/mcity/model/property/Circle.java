/*
 * Binds a Circle element onto BaseModel's fields, adding nothing beyond an explicit super call.
 */
package cn.jalmetia.mcity.model.property;

import org.simpleframework.xml.Root;

@Root(name = "Circle")
public class Circle extends BaseModel {

    public Circle() {
        super();
    }

}
