/*
 * Maps a result element carrying a success flag, a message, an auth token and change log text. It
 * is separate from Response and shares no base type with it.
 */
package cn.jalmetia.mcity.model.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "result")
public class CommonVo {
    @Element(name = "authToken", required = false)
    protected String authToken;
    /**
     * The XML name BackFlag feeds result, which reads false when the element is missing. setResult
     * takes a Boolean, so passing null throws a NullPointerException on unboxing.
     */
    @Element(name = "BackFlag", required = false)
    protected boolean result;
    @Element(name = "backMessage", required = false)
    protected String resultMessage;
    @Element(required = false)
    protected String changeLog;

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public boolean getResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
