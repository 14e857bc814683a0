package cn.jalmetia.mcity.model.property;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "HotCircles")
public class HotCircleList {
    /**
     * Circle elements sit directly under HotCircles, with no wrapper element.
     */
    @ElementList(inline = true)
    private ArrayList<Circle> circleList;
}
