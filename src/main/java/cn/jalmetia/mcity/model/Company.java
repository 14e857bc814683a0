/*
 * A company (merchant) as the Simple XML framework fills it from a company element, also found
 * nested in users, products and QR records. Every field is optional. Absent primitives stay at
 * zero or false, and absent objects stay null, except the discount list, which starts empty. The
 * class is Serializable because User, Product and QrRecord, which are Serializable themselves,
 * hold a Company.
 */
package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * This root name matches the company element Response reads into resultEntry.
 */
@Root(name = "company", strict = false)
public class Company extends Common implements Serializable {
    /**
     * Zero when the element is absent, so zero cannot be told apart from a missing id.
     */
    @Element(required = false)
    private int id;
    /**
     * The merchant's own user account.
     */
    @Element(required = false)
    private int userId;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String address;
    /**
     * Several numbers are separated by "/".
     */
    @Element(required = false)
    private String tel;
    @Element(required = false)
    private String picPath;
    /**
     * In metres; boxed so that an absent element stays null.
     */
    @Element(required = false)
    private Integer distance;
    /**
     * A plain double, so an absent latitude or longitude reads as 0.0, a real coordinate on the
     * equator, rather than as missing.
     */
    @Element(required = false)
    private double latitude;
    @Element(required = false)
    private double longitude;
    /**
     * Fans, attention, product and discount counts are taken as the server sends them, zero when
     * absent.
     */
    @Element(required = false)
    private int fansCount;
    @Element(required = false)
    private int attentionCount;
    @Element(required = false)
    private int productCount;
    /**
     * Read from its own element and not kept in step with the size of the discounts list below.
     */
    @Element(required = false)
    private int discountCount;
    @Element(required = false)
    private String beWrite;
    /**
     * Whether the current user follows this company.
     */
    @Element(required = false)
    private boolean flag;
    /**
     * Null when the element is absent.
     */
    @Element(required = false)
    private QrAction qrAction;
    /**
     * Stays empty, not null, when the element is absent.
     */
    @ElementList(required = false)
    private ArrayList<Discount> discounts = new ArrayList<Discount>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public Integer getDistance() {
        return distance;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getAttentionCount() {
        return attentionCount;
    }

    public void setAttentionCount(int attentionCount) {
        this.attentionCount = attentionCount;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public int getDiscountCount() {
        return discountCount;
    }

    public void setDiscountCount(int discountCount) {
        this.discountCount = discountCount;
    }

    public String getBeWrite() {
        return beWrite;
    }

    public void setBeWrite(String beWrite) {
        this.beWrite = beWrite;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public QrAction getQrAction() {
        return qrAction;
    }

    public void setQrAction(QrAction qrAction) {
        this.qrAction = qrAction;
    }

    public ArrayList<Discount> getDiscounts() {
        return discounts;
    }

    /**
     * Stores the list as given, so passing null drops the empty-list default that getDiscounts
     * otherwise keeps.
     */
    public void setDiscounts(ArrayList<Discount> discounts) {
        this.discounts = discounts;
    }
}
