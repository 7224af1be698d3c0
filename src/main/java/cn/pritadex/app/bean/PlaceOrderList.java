/*
 * One page of orders plus the total page count, in the same list-and-totalPage form as the other
 * paged beans.
 */
package cn.pritadex.app.bean;

import java.util.List;

public class PlaceOrderList extends Entity implements ListEntity<PlaceOrder> {
    private static final long serialVersionUID = 1L;
    private List<PlaceOrder> list;
    private int totalPage;

    public List<PlaceOrder> getList() {
        return list;
    }

    public void setList(List<PlaceOrder> list) {
        this.list = list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
