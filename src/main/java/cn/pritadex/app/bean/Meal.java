/*
 * One meal as the API describes it: its ids, host user id, subject and discription, address and
 * date as strings, price and two counts, a cover picture src1, a distance text, a like flag, its
 * picture list, its specialties and the host's profile. It is Serializable through Entity, and its
 * nested ImageUrl, Specialty and User are Entities too, so a whole meal can go into an intent
 * extra.
 */
package cn.pritadex.app.bean;

import java.util.ArrayList;

public class Meal extends Entity {
    private static final long serialVersionUID = 1L;
    private String id;
    private String mealid;
    private String userid;
    private String subject;
    private String discription;
    private String address;
    private String mealdate;
    private int price;
    private int totalnum;
    private int ordernum;
    private String src1;
    /**
     * Distance stays the text the server sent; nothing here parses it.
     */
    private String distance;
    private boolean islike;
    /**
     * Declared as ArrayList rather than List so the field type itself is Serializable; a
     * List-typed field could hold a list that isn't.
     */
    private ArrayList<ImageUrl> imgs;
    private ArrayList<Specialty> specialties;
    private User profile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMealid() {
        return mealid;
    }

    public void setMealid(String mealid) {
        this.mealid = mealid;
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

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMealdate() {
        return mealdate;
    }

    public void setMealdate(String mealdate) {
        this.mealdate = mealdate;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(int totalnum) {
        this.totalnum = totalnum;
    }

    public int getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(int ordernum) {
        this.ordernum = ordernum;
    }

    public String getSrc1() {
        return src1;
    }

    public void setSrc1(String src1) {
        this.src1 = src1;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isIslike() {
        return islike;
    }

    public void setIslike(boolean islike) {
        this.islike = islike;
    }

    public ArrayList<ImageUrl> getImgs() {
        return imgs;
    }

    public void setImgs(ArrayList<ImageUrl> imgs) {
        this.imgs = imgs;
    }

    public ArrayList<Specialty> getSpecialties() {
        return specialties;
    }

    public void setSpecialties(ArrayList<Specialty> specialties) {
        this.specialties = specialties;
    }

    public User getProfile() {
        return profile;
    }

    public void setProfile(User profile) {
        this.profile = profile;
    }

    /**
     * A stable numeric id for adapters, derived from the meal's id.
     */
    public long getUniqueId() {
        // String.hashCode is fixed by the language, so the same id gives the same number across
        // runs, widened from int to long, and a null id gives 0. Different ids can share a value:
        // "Aa" and "BB" both give 2112.
        return id == null ? 0 : id.hashCode();
    }
}
