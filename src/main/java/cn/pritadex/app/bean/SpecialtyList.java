/*
 * One page of menus plus the total page count, in the same list-and-totalPage form as the other
 * paged beans.
 */
package cn.pritadex.app.bean;

import java.util.List;

public class SpecialtyList extends Entity implements ListEntity<Specialty> {
    private static final long serialVersionUID = 1L;
    private List<Specialty> list;
    private int totalPage;

    public List<Specialty> getList() {
        return list;
    }

    public void setList(List<Specialty> list) {
        this.list = list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
