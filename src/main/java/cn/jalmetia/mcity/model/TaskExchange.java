/*
 * One prize exchange read from an exchange element: an id, the prizes as one text field and the
 * time of the exchange.
 */
package cn.jalmetia.mcity.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One prize exchange of a QR task.
 */
@Root(name = "exchange", strict = false)
public class TaskExchange implements Serializable {
    @Element(required = false)
    private int id;
    /**
     * One line per prize, separated by "\n".
     */
    @Element(required = false)
    private String reward;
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

    public String getReward() {
        return reward;
    }

    /**
     * For example, "prize A\nprize B" holds two prizes; splitting is left to the reader.
     */
    public void setReward(String reward) {
        this.reward = reward;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
