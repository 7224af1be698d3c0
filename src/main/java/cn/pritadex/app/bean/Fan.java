/*
 * One person in a follower list: user id, username, avatar, gender, age, province and a follow_me
 * flag. It is Serializable through Entity.
 */
package cn.pritadex.app.bean;

public class Fan extends Entity {
    private static final long serialVersionUID = 1L;
    private String userid;
    private String username;
    private String avatar;
    private String gender;
    /**
     * An int that stays 0 until set.
     */
    private int age;
    private String province;
    /**
     * The accessors keep the underscore, isFollow_me and setFollow_me, so under JavaBean naming
     * the property is follow_me. Renaming the field or its accessors changes that property name.
     */
    private boolean follow_me;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public boolean isFollow_me() {
        return follow_me;
    }

    public void setFollow_me(boolean follow_me) {
        this.follow_me = follow_me;
    }
}
