package cn.jalmetia.mcity.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A company's message to the user. It is a post as well, so getUser (from Message) names the
 * sender. Response reads it from the comMessageVo element.
 */
@Root(name = "comMessageVo", strict = false)
public class ComMessage extends Message {
    @Element(required = false)
    private String companyName;
    @Element(required = false)
    private String companyPic;
    @Element(required = false)
    private String message;
    /**
     * Milliseconds since the epoch.
     */
    @Element(required = false)
    private long sendTime;

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyPic() {
        return companyPic;
    }

    public void setCompanyPic(String companyPic) {
        this.companyPic = companyPic;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
