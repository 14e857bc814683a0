/*
 * Reads a Cities element whose City children sit directly under it, and returns that list as it
 * was read.
 */
package cn.jalmetia.mcity.model.property;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Cities")
public class CityList {
    @ElementList(inline = true)
    private ArrayList<City> cityList;

    public ArrayList<City> getProperties() {
        return cityList;
    }
}
