/*
 * Shared body of every list response: an entries list filled from item elements whose names select
 * their class, plus optional paging data. Subclasses add only a type and sometimes a root name.
 * Response picks which subclass to build from the name of the wrapper element.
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

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;

public class CommonListVo {
    /**
     * Items sit inline under the list element, and each child's name picks its class. Example:
     * <products><product/><product/><pageInfo/></products> yields two Product entries and one
     * PageInfo. Children with different names all land in the same list, so callers cast each
     * entry to its type. A new model type must extend Common and get a line here before it can
     * appear in a list.
     */
    @ElementListUnion({
            @ElementList(inline = true, name = "company", required = false, type = Company.class),
            @ElementList(inline = true, name = "product", required = false, type = Product.class),
            @ElementList(inline = true, name = "discount", required = false, type = Discount.class),
            @ElementList(inline = true, name = "user", required = false, type = User.class),
            @ElementList(inline = true, name = "comment", required = false, type = Comment.class),
            @ElementList(inline = true, name = "favorite", required = false, type = Favorite.class),
            @ElementList(inline = true, name = "message", required = false, type = Message.class),
            @ElementList(inline = true, name = "orders", required = false, type = Order.class),
            @ElementList(inline = true, name = "qrActions", required = false, type = QrAction.class),
            @ElementList(inline = true, name = "comMessages", required = false, type = ComMessage.class)
    })
    private ArrayList<Common> entries;
    /**
     * pageInfo stays null when the payload carries no paging element.
     */
    @Element(required = false)
    private PageInfo pageInfo;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public ArrayList<Common> getEntries() {
        return entries;
    }

    public void setEntries(ArrayList<Common> entries) {
        this.entries = entries;
    }


}
