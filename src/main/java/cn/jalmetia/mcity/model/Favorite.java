package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import org.simpleframework.xml.Root;

/**
 * Nothing of it is read; it only names the favorite entries of a reply.
 */
@Root(name = "favorite", strict = false)
public class Favorite extends Common {

}
