/*
 * One dish of a menu: id, owner user id, subject, ingredient, discription and picture src1, plus a
 * selected flag. AddMealMenuActivity treats any non-null Specialty parsed from the add call's
 * answer as success.
 */
package cn.pritadex.app.bean;

public class Specialty extends Entity {
    private static final long serialVersionUID = 1L;
    private String id;
    private String userid;
    private String subject;
    private String ingredient;
    private String discription;
    private String src1;
    /**
     * Left out of equals and hashCode, so toggling it never changes how a dish matches or hashes.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getSrc1() {
        return src1;
    }

    public void setSrc1(String src1) {
        this.src1 = src1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Two menus are the same when their ids are, whatever their selection state.
     */
    @Override
    public boolean equals(Object o) {
        // Because the check uses instanceof, an instance of a subclass with the same id also
        // counts as equal.
        return o instanceof Specialty && id != null && id.equals(((Specialty) o).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and a missing id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
