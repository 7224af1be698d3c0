/*
 * One message entry: an id, an int type, a content text and a creation date, as sent by the
 * server.
 */
package cn.pritadex.app.bean;

public class Message extends Entity {
    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * The type stays a raw int; nothing here names its values.
     */
    private int type;
    private String content;
    private String createdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }
}
