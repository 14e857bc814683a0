/*
 * A product read by the Simple XML framework from a product element, with its brand, the companies
 * offering it and the root post of its comments nested inside. All elements are optional: missing
 * numbers read as zero and missing objects or text as null. Prices stay as the server's text and
 * are not parsed into numbers here.
 */
package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * A yoyo (摇摇乐) prize. This root name matches the product element Response reads into resultEntry.
 */
@Root(name = "product", strict = false)
public class Product extends Common implements Serializable {
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private String title;
    @Element(required = false)
    private String info;
    @Element(required = false)
    private String bigPic;
    @Element(required = false)
    private String thumbPic;
    /**
     * Kept as strings, so both prices are shown exactly as sent and no arithmetic is done on them
     * here.
     */
    @Element(required = false)
    private String currentPrice;
    @Element(required = false)
    private String oldPrice;
    /**
     * Zero when the element is absent.
     */
    @Element(required = false)
    private int boughtNum;
    /**
     * Lines separated by ";", as is lightInfo.
     */
    @Element(required = false)
    private String consumerPrompt;
    /**
     * Split on ";" like consumerPrompt; for example "a;b" gives two lines.
     */
    @Element(required = false)
    private String lightInfo;
    /**
     * 1 when released officially.
     */
    @Element(required = false)
    private int releaseCompany;
    /**
     * 5 when offline.
     */
    @Element(required = false)
    private int state;
    /**
     * Zero when the element is absent.
     */
    @Element(required = false)
    private long endTime;
    /**
     * 1 for an e-ticket; boxed so that an absent element stays null.
     */
    @Element(required = false)
    private Integer atype;
    /**
     * Null when a merchant supplies the product.
     */
    @Element(required = false)
    private Brand brand;
    /**
     * Unlike Company.discounts, this list has no initializer, so it is null, not empty, when the
     * element is absent and callers must check for null.
     */
    @ElementList(required = false)
    private ArrayList<Company> companies;
    /**
     * The root post of the product's comments.
     */
    @Element(required = false)
    private Message message;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBigPic() {
        return bigPic;
    }

    public void setBigPic(String bigPic) {
        this.bigPic = bigPic;
    }

    public String getThumbPic() {
        return thumbPic;
    }

    public void setThumbPic(String thumbPic) {
        this.thumbPic = thumbPic;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public int getBoughtNum() {
        return boughtNum;
    }

    public void setBoughtNum(int boughtNum) {
        this.boughtNum = boughtNum;
    }

    public String getConsumerPrompt() {
        return consumerPrompt;
    }

    public void setConsumerPrompt(String consumerPrompt) {
        this.consumerPrompt = consumerPrompt;
    }

    public String getLightInfo() {
        return lightInfo;
    }

    public void setLightInfo(String lightInfo) {
        this.lightInfo = lightInfo;
    }

    public int getReleaseCompany() {
        return releaseCompany;
    }

    public void setReleaseCompany(int releaseCompany) {
        this.releaseCompany = releaseCompany;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Integer getAtype() {
        return atype;
    }

    public void setAtype(Integer atype) {
        this.atype = atype;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public ArrayList<Company> getCompanies() {
        return companies;
    }

    public void setCompanies(ArrayList<Company> companies) {
        this.companies = companies;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
