package cn.jalmetia.mcity.model.property;

import org.simpleframework.xml.Root;

/**
 * An area of a raw/areas_<cityId> file.
 */
@Root(name = "Area")
public class Area extends BaseModel {

}
