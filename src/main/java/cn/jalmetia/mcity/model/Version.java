/*
 * The installer offer read from a version element: an id, the installer's file name and the text
 * of its change log.
 */
package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The newest installer the server offers. name is the installer's file name.
 */
@Root(name = "version", strict = false)
public class Version extends Common {
    /**
     * Zero when the element is absent.
     */
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String name;
    /**
     * Null when the element is absent.
     */
    @Element(required = false)
    private String changeLog;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }
}
