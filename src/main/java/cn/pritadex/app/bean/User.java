/*
 * A user's profile as the API returns it. It holds an account id, username and phone, the texts
 * discription, birthday, constellatory, career, income, taste, address and ability, three picture
 * strings (avatar, backgroundpic, qrcode), two totals, three counters and a follow_me flag. Meal
 * carries one as its profile, and being an Entity it is Serializable, so it travels inside a Meal
 * in an intent. Every field has a plain getter and setter and no other logic.
 */
package cn.pritadex.app.bean;

public class User extends Entity {
    private static final long serialVersionUID = 1L;
    private String id;
    private String username;
    private String phone;
    private String gender;
    private String avatar;
    private String backgroundpic;
    /**
     * credittotal and pointstotal are separate ints; nothing here derives one from the other or
     * from credit records.
     */
    private int credittotal;
    private int pointstotal;
    private String qrcode;
    private String discription;
    /**
     * birthday and constellatory are independent strings. No date parsing or derivation happens
     * here, so keeping them consistent is up to whatever sets them.
     */
    private String birthday;
    private String constellatory;
    private String career;
    private String income;
    private String taste;
    private String address;
    private String ability;
    /**
     * The three counters are ints that stay 0 until set.
     */
    private int newmessagenum;
    private int follownum;
    /**
     * The accessors mirror this spelling as getFollewednum and setFollewednum, so the property
     * name follows it. A rename has to change the field and both accessors together.
     */
    private int follewednum;
    /**
     * Uses the same underscore naming as Fan's follow_me, with isFollow_me as the getter.
     */
    private boolean follow_me;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBackgroundpic() {
        return backgroundpic;
    }

    public void setBackgroundpic(String backgroundpic) {
        this.backgroundpic = backgroundpic;
    }

    public int getCredittotal() {
        return credittotal;
    }

    public void setCredittotal(int credittotal) {
        this.credittotal = credittotal;
    }

    public int getPointstotal() {
        return pointstotal;
    }

    public void setPointstotal(int pointstotal) {
        this.pointstotal = pointstotal;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getDiscription() {
        return discription;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getConstellatory() {
        return constellatory;
    }

    public void setConstellatory(String constellatory) {
        this.constellatory = constellatory;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getTaste() {
        return taste;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        this.ability = ability;
    }

    public int getNewmessagenum() {
        return newmessagenum;
    }

    public void setNewmessagenum(int newmessagenum) {
        this.newmessagenum = newmessagenum;
    }

    public int getFollownum() {
        return follownum;
    }

    public void setFollownum(int follownum) {
        this.follownum = follownum;
    }

    public int getFollewednum() {
        return follewednum;
    }

    public void setFollewednum(int follewednum) {
        this.follewednum = follewednum;
    }

    public boolean isFollow_me() {
        return follow_me;
    }

    public void setFollow_me(boolean follow_me) {
        this.follow_me = follow_me;
    }
}
