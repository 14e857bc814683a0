/*
 * Top-level response envelope read by Simple XML, made of flat status fields, at most one single
 * model object and at most one list wrapper. In either union slot, the element name in the payload
 * decides which Java class Simple builds. Callers therefore check which getter is non-null and
 * cast to the type they expect. Single entries are Common subclasses, while lists are CommonListVo
 * subclasses whose items are in turn resolved by their own element names.
 */
package cn.jalmetia.mcity.model.xml;

import cn.jalmetia.mcity.model.ComMessage;
import cn.jalmetia.mcity.model.Comment;
import cn.jalmetia.mcity.model.Company;
import cn.jalmetia.mcity.model.Discount;
import cn.jalmetia.mcity.model.Favorite;
import cn.jalmetia.mcity.model.Message;
import cn.jalmetia.mcity.model.Order;
import cn.jalmetia.mcity.model.Product;
import cn.jalmetia.mcity.model.QrAction;
import cn.jalmetia.mcity.model.User;
import cn.jalmetia.mcity.model.Version;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;
import org.simpleframework.xml.Root;

@Root(name = "response")
public class Response {
    @Element(name = "result", required = false)
    protected boolean result;
    @Element(name = "resultMessage", required = false)
    protected String resultMessage;
    @Element(name = "authToken", required = false)
    protected String authToken;
    /**
     * time is a long that stays 0 when its element is absent.
     */
    @Element(name = "time", required = false)
    protected long time;

    /**
     * The element name chooses the class: <order> becomes an Order, and <comMessageVo>, not
     * comMessage, becomes a ComMessage. Version appears only here and in no list union. When none
     * of these elements is present, resultEntry stays null.
     */
    @ElementUnion({
            @Element(name = "company", required = false, type = Company.class),
            @Element(name = "product", required = false, type = Product.class),
            @Element(name = "discount", required = false, type = Discount.class),
            @Element(name = "comment", required = false, type = Comment.class),
            @Element(name = "user", required = false, type = User.class),
            @Element(name = "favorite", required = false, type = Favorite.class),
            @Element(name = "order", required = false, type = Order.class),
            @Element(name = "message", required = false, type = Message.class),
            @Element(name = "qrAction", required = false, type = QrAction.class),
            @Element(name = "comMessageVo", required = false, type = ComMessage.class),
            @Element(name = "version", required = false, type = Version.class)
    })
    private Common resultEntry;
    /**
     * Example: a <qrActions> wrapper becomes a QrActionListVo whose entries hold QrAction objects,
     * resolved by CommonListVo's own union. When no listed wrapper is present, resultList stays
     * null.
     */
    @ElementUnion({
            @Element(name = "companies", required = false, type = CompanyListVo.class),
            @Element(name = "products", required = false, type = ProductListVo.class),
            @Element(name = "discounts", required = false, type = DiscountListVo.class),
            @Element(name = "users", required = false, type = UserListVo.class),
            @Element(name = "comments", required = false, type = CommentListVo.class),
            @Element(name = "favorites", required = false, type = FavoriteListVo.class),
            @Element(name = "orders", required = false, type = OrderListVo.class),
            @Element(name = "messages", required = false, type = MessageListVo.class),
            @Element(name = "qrActions", required = false, type = QrActionListVo.class),
            @Element(name = "comMessages", required = false, type = ComMessageListVo.class)
    })
    private CommonListVo resultList;

    public CommonListVo getResultList() {
        return resultList;
    }

    public void setResultList(CommonListVo resultList) {
        this.resultList = resultList;
    }

    public Common getResultEntry() {
        return resultEntry;
    }

    public void setResultEntry(Common resultEntry) {
        this.resultEntry = resultEntry;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Builds the code by putting an underscore in front of resultMessage, so "E01" gives "_E01". A
     * null message yields "_null" through string concatenation.
     */
    public String getErrorCode() {
        return "_" + resultMessage;
    }

}
