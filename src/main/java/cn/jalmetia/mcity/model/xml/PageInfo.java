/*
 * The paging part of a reply: the total number of pages, read from a pageInfo element.
 */
package cn.jalmetia.mcity.model.xml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "pageInfo", strict = false)
public class PageInfo {
    /**
     * Zero when the element is absent.
     */
    @Element(required = false)
    private int totalPage;

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
