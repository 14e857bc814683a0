/*
 * A user profile that the Simple XML framework fills from a user element, which also appears
 * inside each Message as its author. Besides identity and contact fields, it carries counters for
 * follows, fans, posts and favorites, a balance kept as text, and the follow flag for the current
 * viewer. When the user is a merchant, it also holds the nested company. Every element is
 * optional: missing counters read as zero and missing text as null.
 */
package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * This root name matches the user element Response reads into resultEntry. Serializable because
 * it travels inside Message in intent extras.
 */
@Root(name = "user", strict = false)
public class User extends Common implements Serializable {
    @Element(required = false)
    private int id;
    @Element(required = false)
    private String nickName;
    @Element(required = false)
    private String email;
    @Element(required = false)
    private String tel;
    @Element(required = false)
    private String headUrl;
    @Element(required = false)
    private String desc;
    /**
     * Zero when the element is absent, as for every int counter below.
     */
    @Element(required = false)
    private int attention;
    @Element(required = false)
    private int fans;
    @Element(required = false)
    private int messageCount;
    @Element(required = false)
    private int favoriteCount;
    /**
     * Kept as the server's text, not parsed into a number, so it is shown as sent.
     */
    @Element(required = false)
    private String balance;
    @Element(required = false)
    private int yylNum;
    @Element(required = false)
    private int point;
    @Element(required = false)
    private int inBoxNum;
    /**
     * Whether the current user follows this user.
     */
    @Element(required = false)
    private boolean anFlag;
    /**
     * Null when the user is no merchant.
     */
    @Element(required = false)
    private Company company;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getYylNum() {
        return yylNum;
    }

    public void setYylNum(int yylNum) {
        this.yylNum = yylNum;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getInBoxNum() {
        return inBoxNum;
    }

    public void setInBoxNum(int inBoxNum) {
        this.inBoxNum = inBoxNum;
    }

    public boolean isAnFlag() {
        return anFlag;
    }

    public void setAnFlag(boolean anFlag) {
        this.anFlag = anFlag;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    /**
     * The head picture's address, as the server sends it in headUrl.
     */
    public String getHead() {
        return headUrl;
    }
}
