/*
 * Holds one order as read from or written to XML by the Simple framework, with the ordered Product
 * nested as a child element and plain fields for count, ticket data, price text and two long
 * timestamps. Only id and product are mandatory elements, and every other field keeps its Java
 * default (0 or null) when its element is absent. The numeric state drives two label methods that
 * turn it into display text, one worded for goods orders and one for ticket orders. As a Common
 * subclass it can be the single entry of Response or an item in CommonListVo's union list.
 */
package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Inside Response and CommonListVo the union annotations name this element (order, orders), so
 * those names, not this root, decide when Simple builds an Order.
 */
@Root()
public class Order extends Common implements Serializable {
    /**
     * Optional primitive fields like this one read back as 0 when the element is missing, so a
     * sent 0 cannot be told apart from an absent one.
     */
    @Element(required = false)
    private int couponFlag;
    @Element(required = false)
    private int state;
    /**
     * id and product are required, so a payload missing either one fails deserialization instead
     * of falling back to a default.
     */
    @Element
    private int id;
    @Element
    private Product product;
    @Element(required = false)
    private int userId;
    @Element(required = false)
    private String type;
    @Element(required = false)
    private int pcount;
    @Element(required = false)
    private String ticketnum;
    @Element(required = false)
    private String ticketpassword;
    /**
     * transprice is kept as text, so whatever formatting the payload uses is kept and no number
     * parsing happens here.
     */
    @Element(required = false)
    private String transprice;
    @Element(required = false)
    private long stranstime;
    @Element(required = false)
    private long utime;

    public int getCouponFlag() {
        return couponFlag;
    }

    public void setCouponFlag(int couponFlag) {
        this.couponFlag = couponFlag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getPcount() {
        return pcount;
    }

    public void setPcount(int pcount) {
        this.pcount = pcount;
    }

    public String getTicketnum() {
        return ticketnum;
    }

    public void setTicketnum(String ticketnum) {
        this.ticketnum = ticketnum;
    }

    public String getTicketpassword() {
        return ticketpassword;
    }

    public void setTicketpassword(String ticketpassword) {
        this.ticketpassword = ticketpassword;
    }

    public long getStranstime() {
        return stranstime;
    }

    public void setStranstime(long stranstime) {
        this.stranstime = stranstime;
    }

    public long getUtime() {
        return utime;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    public String getTransprice() {
        return transprice;
    }

    public void setTransprice(String transprice) {
        this.transprice = transprice;
    }

    /**
     * Maps states 1 to 10 to a Chinese status label for goods orders. Any other value yields an
     * empty string, including the 0 left by a missing state element. Example: state 3 returns the
     * shipped label.
     */
    public String getArticleStateName() {
        String name;
        switch (state) {
            case 1:
                name = "未支付";
                break;
            case 2:
                name = "未发货";
                break;
            case 3:
                name = "已发货";
                break;
            case 4:
                name = "已完成";
                break;
            case 5:
                name = "已经生产结算订单";
                break;
            case 6:
                name = "已取消";
                break;
            case 7:
                name = "处理中";
                break;
            case 8:
                name = "客服取消";
                break;
            case 9:
                name = "退款中";
                break;
            case 10:
                name = "已退款";
                break;
            // Covers 0, negative values and anything above 10.
            default:
                name = "";
                break;
        }
        return name;
    }

    /**
     * Uses the same table as getArticleStateName except at states 2 and 4, which read as unused
     * and used rather than not shipped and completed. A new state needs a case in both switches to
     * get a label from either one.
     */
    public String getTicketStateName() {
        String name;
        switch (state) {
            case 1:
                name = "未支付";
                break;
            case 2:
                name = "未使用";
                break;
            case 3:
                name = "已发货";
                break;
            case 4:
                name = "已使用";
                break;
            case 5:
                name = "已经生产结算订单";
                break;
            case 6:
                name = "已取消";
                break;
            case 7:
                name = "处理中";
                break;
            case 8:
                name = "客服取消";
                break;
            case 9:
                name = "退款中";
                break;
            case 10:
                name = "已退款";
                break;
            default:
                name = "";
                break;
        }
        return name;
    }
}
