/*
 * Models a QR-linked action as read by Simple XML: an id plus optional title, counts, a start and
 * end time, reward text, nested Message, Company and Brand objects, and two lists of QrRecord and
 * TaskExchange entries. It can also be built directly from a scanned code string, which fills only
 * id, qrid, type and title and leaves every other field at its default. As a Common subclass it
 * fits the qrAction entry of Response and the qrActions item list of CommonListVo.
 */
package cn.jalmetia.mcity.model;

import cn.jalmetia.mcity.model.xml.Common;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "qrAction")
public class QrAction extends Common implements Serializable {
    /**
     * id is the only required element, so a qrAction element without it fails to deserialize.
     */
    @Element
    private int id;
    @Element(required = false)
    private String name;
    @Element(required = false)
    private int standardCount;
    @Element(required = false)
    private String title;
    @Element(required = false)
    private String notes;
    @Element(required = false)
    private long startTime;
    @Element(required = false)
    private long endTime;
    @Element(required = false)
    private int exchangeCount;
    /**
     * Unlike the other counts, currentCount is an Integer. It stays null when the element is
     * absent instead of reading as 0, and unboxing it without a null check throws.
     */
    @Element(required = false)
    private Integer currentCount;
    @Element(required = false)
    private int rewardCount;
    @Element(required = false)
    private int count;
    @Element(required = false)
    private int companySize;
    @Element(required = false)
    private int type;
    @Element(required = false)
    private String reward;
    @Element(required = false)
    private Message message;
    @Element(required = false)
    private Company company;
    @Element(required = false)
    private Brand brand;
    @Element(required = false)
    private int point;
    @Element(required = false)
    private int btype;
    @Element(required = false)
    private int saveId;
    @Element(required = false)
    private int qrid;
    @Element(required = false)
    private String commentNum;
    /**
     * This list and exchanges are not inline, so Simple expects a wrapper element named after the
     * field around the items. When the wrapper is missing, the field stays null.
     */
    @ElementList(required = false)
    private ArrayList<QrRecord> qrRecords;
    @Element(required = false)
    private String taskInfo;
    @Element(required = false)
    private int specType;
    @Element(required = false)
    private String discount;
    @ElementList(required = false)
    private ArrayList<TaskExchange> exchanges;

    /**
     * Simple builds instances through this no-argument constructor when reading XML, because the
     * string constructor has no annotated parameters.
     */
    public QrAction() {
    }

    /**
     * Parses a scan result of the form id::qrid::type::title. Example: "12::34::2::Spring" gives
     * id 12, qrid 34, type 2 and title Spring. Fewer than four parts throws
     * ArrayIndexOutOfBoundsException, and a non-integer in the first three throws
     * NumberFormatException. Parts after the fourth are ignored, so a title containing :: is cut
     * at that point. Because split drops trailing empty strings, "1::2::3::" has only three parts
     * and also throws.
     */
    public QrAction(String scanResult) {
        String[] result = scanResult.split("::");
        id = Integer.parseInt(result[0]);
        qrid = Integer.parseInt(result[1]);
        type = Integer.parseInt(result[2]);
        title = result[3];
    }

    public ArrayList<TaskExchange> getExchanges() {
        return exchanges;
    }

    public void setExchanges(ArrayList<TaskExchange> exchanges) {
        this.exchanges = exchanges;
    }

    public int getQrid() {
        return qrid;
    }

    public void setQrid(int qrid) {
        this.qrid = qrid;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public ArrayList<QrRecord> getQrRecords() {
        return qrRecords;
    }

    public void setQrRecords(ArrayList<QrRecord> qrRecords) {
        this.qrRecords = qrRecords;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public String getTaskInfo() {
        return taskInfo;
    }

    public void setTaskInfo(String taskInfo) {
        this.taskInfo = taskInfo;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getBtype() {
        return btype;
    }

    public void setBtype(int btype) {
        this.btype = btype;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getExchangeCount() {
        return exchangeCount;
    }

    public void setExchangeCount(int exchangeCount) {
        this.exchangeCount = exchangeCount;
    }

    /**
     * Returns null when currentCount was never set, whether by the XML or by the scan constructor.
     */
    public Integer getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(Integer currentCount) {
        this.currentCount = currentCount;
    }

    public int getRewardCount() {
        return rewardCount;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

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

    public int getStandardCount() {
        return standardCount;
    }

    public void setStandardCount(int standardCount) {
        this.standardCount = standardCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public int getSaveId() {
        return saveId;
    }

    public void setSaveId(int saveId) {
        this.saveId = saveId;
    }

    public int getCompanySize() {
        return companySize;
    }

    public void setCompanySize(int companySize) {
        this.companySize = companySize;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getSpecType() {
        return specType;
    }

    public void setSpecType(int specType) {
        this.specType = specType;
    }
}
