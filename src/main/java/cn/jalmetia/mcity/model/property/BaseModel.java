package cn.jalmetia.mcity.model.property;

import org.simpleframework.xml.Element;

/**
 * Base of the raw-resource entries (City, Area, Category, Circle): an id and a name.
 */
public class BaseModel {
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
