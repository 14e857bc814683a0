/*
 * One discount of a company, read from a discount element inside the discounts list of Company;
 * both fields are optional.
 */
package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Serializable so that a Company holding these entries can itself be serialized.
 */
@Root(name = "discount", strict = false)
public class Discount extends Common implements Serializable {
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
