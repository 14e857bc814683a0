/*
 * One scan record as read from a qrRecord element: its id, the company where the code was scanned
 * and when, with the company nested as a full Company element.
 */
package cn.jalmetia.mcity.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One scan of a QR task's code at a company.
 */
@Root(name = "qrRecord", strict = false)
public class QrRecord implements Serializable {
    @Element(required = false)
    private int id;
    /**
     * Null when the element is absent.
     */
    @Element(required = false)
    private Company company;
    /**
     * Zero when the element is absent.
     */
    @Element(required = false)
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
