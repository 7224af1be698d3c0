/*
 * One page of credit records plus the total page count. CreditInoutActivity appends list to what
 * it shows and reads totalPage from the first page only.
 */
package cn.pritadex.app.bean;

import java.util.List;

public class CreditRecordList extends Entity implements ListEntity<CreditRecord> {
    private static final long serialVersionUID = 1L;
    private List<CreditRecord> list;
    private int totalPage;

    public List<CreditRecord> getList() {
        return list;
    }

    public void setList(List<CreditRecord> list) {
        this.list = list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }
}
