/*
 * One entry of a user's credit history, holding an id, a content text, an inout code and a
 * creation date. It arrives as an element of CreditRecordList.
 */
package cn.pritadex.app.bean;

public class CreditRecord extends Entity {
    private static final long serialVersionUID = 1L;
    private String id;
    private String content;
    /**
     * Kept as a raw int; nothing here maps its values.
     */
    private int inout;
    private String createdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getInout() {
        return inout;
    }

    public void setInout(int inout) {
        this.inout = inout;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
