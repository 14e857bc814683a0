package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A post (微博) or a comment on one. This root name matches the message element Response reads
 * into resultEntry; list entries are message elements too.
 */
@Root(name = "message", strict = false)
public class Message extends Common implements Serializable {
    @Element(required = false)
    private int id;
    /**
     * 0 for a post, 1 for a retweet, 2 for a comment (Constants.TWITTER_OPERATE_TYPE_*).
     */
    @Element(required = false)
    private int type;
    @Element(required = false)
    private String content;
    /**
     * Milliseconds since the epoch.
     */
    @Element(required = false)
    private long created;
    @Element(required = false)
    private User user;
    /**
     * The retweeted post, null for a post of its own.
     */
    @Element(required = false)
    private Message parentMessage;
    /**
     * 2 when the post belongs to a QR action, 3 to a yoyo product.
     */
    @Element(required = false)
    private int productType;
    @Element(required = false)
    private int productId;
    @Element(required = false)
    private int qrid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Message getParentMessage() {
        return parentMessage;
    }

    public void setParentMessage(Message parentMessage) {
        this.parentMessage = parentMessage;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getQrid() {
        return qrid;
    }

    public void setQrid(int qrid) {
        this.qrid = qrid;
    }
}
