/*
 * A brand of a product as the Simple XML framework reads it from a brand element: a name and a
 * description, each null when its element is absent.
 */
package cn.jalmetia.mcity.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * With strict off, child elements that have no matching field are skipped instead of failing the
 * parse.
 */
@Root(name = "brand", strict = false)
public class Brand implements Serializable {
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
