package cn.jalmetia.mcity.model.property;

import org.simpleframework.xml.Root;

/**
 * A city of raw/cities. Names are stored without the trailing 市, e.g. 北京.
 */
@Root(name = "City")
public class City extends BaseModel {

}
