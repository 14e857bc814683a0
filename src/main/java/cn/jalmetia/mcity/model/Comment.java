package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import org.simpleframework.xml.Root;

/**
 * Nothing of it is read; it only names the comment entries of a reply.
 */
@Root(name = "comment", strict = false)
public class Comment extends Common {

}
