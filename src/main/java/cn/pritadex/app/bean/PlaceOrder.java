/*
 * One order for a meal, flattened into a single bean. It holds the meal's id, subject, date,
 * address, picture, price and counts, the order's own id, guest id, status and creation date, and
 * one person's username, phone, avatar, gender, age and province. Unlike Meal, which nests a User,
 * those personal details sit here as plain fields. The single img string stands where Meal has
 * src1 and a picture list.
 */
package cn.pritadex.app.bean;

public class PlaceOrder extends Entity {
    private static final long serialVersionUID = 1L;
    private String id;
    private String mealid;
    private String guestid;
    private String subject;
    private String mealdate;
    private String address;
    private String img;
    private int price;
    private int totalnum;
    private int ordernum;
    /**
     * stat is a raw int; no mapping of its values lives in this class.
     */
    private int stat;
    /**
     * Dates are kept as strings; nothing here parses or compares them.
     */
    private String createdate;
    private String username;
    /**
     * Held as a string, so leading zeros and a plus sign survive as received.
     */
    private String phone;
    private String avatar;
    private String gender;
    /**
     * An int that stays 0 until set.
     */
    private int age;
    private String province;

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

    public String getGuestid() {
        return guestid;
    }

    public void setGuestid(String guestid) {
        this.guestid = guestid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMealdate() {
        return mealdate;
    }

    public void setMealdate(String mealdate) {
        this.mealdate = mealdate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
