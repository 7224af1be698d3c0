/*
 * One page of meals plus the total page count, in the same list-and-totalPage form as the other
 * paged beans.
 */
package cn.pritadex.app.bean;

import java.util.List;

public class MealList extends Entity implements ListEntity<Meal> {
    private static final long serialVersionUID = 1L;
    private List<Meal> list;
    private int totalPage;

    public List<Meal> getList() {
        return list;
    }

    public void setList(List<Meal> list) {
        this.list = list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
