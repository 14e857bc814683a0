/*
 * Reads an Areas element whose Area children sit directly inside it, with no wrapper element, and
 * hands back that list unchanged.
 */
package cn.jalmetia.mcity.model.property;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Areas")
public class AreaList {
    @ElementList(inline = true)
    private ArrayList<Area> areaList;

    public ArrayList<Area> getProperties() {
        return areaList;
    }
}
