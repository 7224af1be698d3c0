/*
 * One page of Fan entries plus the total page count, in the same list-and-totalPage shape as the
 * other ListEntity beans.
 */
package cn.pritadex.app.bean;

import java.util.List;

public class Fans extends Entity implements ListEntity<Fan> {
    private static final long serialVersionUID = 1L;
    private List<Fan> list;
    private int totalPage;

    public List<Fan> getList() {
        return list;
    }

    public void setList(List<Fan> list) {
        this.list = list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
