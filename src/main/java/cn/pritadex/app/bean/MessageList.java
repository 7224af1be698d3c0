/*
 * One page of messages plus the total page count, in the same list-and-totalPage form as the other
 * paged beans.
 */
package cn.pritadex.app.bean;

import java.util.List;

public class MessageList extends Entity implements ListEntity<Message> {
    private static final long serialVersionUID = 1L;
    private List<Message> list;
    private int totalPage;

    public List<Message> getList() {
        return list;
    }

    public void setList(List<Message> list) {
        this.list = list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
