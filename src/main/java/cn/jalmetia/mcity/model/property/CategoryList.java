/*
 * Reads a Categories element whose Category children sit directly inside it, and exposes that list
 * through getProperties.
 */
package cn.jalmetia.mcity.model.property;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Categories")
public class CategoryList {
    @ElementList(inline = true)
    private ArrayList<Category> categoryList;

    public ArrayList<Category> getProperties() {
        return categoryList;
    }
}
