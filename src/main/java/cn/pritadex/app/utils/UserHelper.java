/*
 * Keeps the signed-in user's profile in memory and mirrors each field to preferences under keys
 * prefixed with user., so the profile survives process restarts. All state lives in static fields,
 * so every instance shares one cached User, one login flag and the context captured by the first
 * getInstance call. That call must come before any other method, because the preference calls read
 * that context. Setters write both the cache and preferences, while getters treat an empty string
 * or zero as unset and reload from preferences.
 */
package cn.pritadex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.pritadex.app.bean.User;

public class UserHelper {
    private static User user;
    private static boolean isLogin = false;
    private static UserHelper instance = null;
    private static Context mContext;

    private UserHelper(){
        user = new User();
    }



    /**
     * Double-checked creation. Only the application of the first call's Activity is kept for all
     * later preference access; context arguments on later calls are ignored.
     */
    public static UserHelper getInstance(Activity context){
        if(instance == null){
            synchronized (UserHelper.class){
                if(instance == null){
                    instance = new UserHelper();
                    mContext = context.getApplicationContext();
                }
            }
        }
        return instance;
    }

    /**
     * Marks the session logged in and persists the fields listed below. Avatar and qrcode are
     * stored here, but no getter in this class reloads them.
     */
    public void saveUserInfo(User u){
        setLogin(true);
        user = u;
        PreferenceUtil.savePreference(mContext, "user.uid", user.getId());
        PreferenceUtil.savePreference(mContext, "user.username", user.getUsername());
        PreferenceUtil.savePreference(mContext, "user.phone", user.getPhone());
        PreferenceUtil.savePreference(mContext, "user.gender", user.getGender());
        PreferenceUtil.savePreference(mContext, "user.avatar", user.getAvatar());
        PreferenceUtil.saveIntPreference(mContext, "user.credittotal", user.getCredittotal());
        PreferenceUtil.saveIntPreference(mContext, "user.pointstotal", user.getPointstotal());
        PreferenceUtil.savePreference(mContext, "user.qrcode", user.getQrcode());
    }

    /**
     * Writes empty strings and zeros rather than removing keys, so later lazy getters reload
     * blanks and isLogin stays false until new data is saved.
     */
    public void clearUserInfo(){
        setLogin(false);
        user = new User();

        PreferenceUtil.savePreference(mContext, "user.uid", "");
        PreferenceUtil.savePreference(mContext, "user.username", "");
        PreferenceUtil.savePreference(mContext, "user.phone", "");
        PreferenceUtil.savePreference(mContext, "user.gender", "");
        PreferenceUtil.savePreference(mContext, "user.avatar", "");
        PreferenceUtil.saveIntPreference(mContext, "user.credittotal", 0);
        PreferenceUtil.saveIntPreference(mContext, "user.pointstotal", 0);
        PreferenceUtil.savePreference(mContext, "user.qrcode", "");
    }


    /**
     * When not logged in, copies the stored id, phone, gender, name and both totals into the
     * cached User before returning it, leaving avatar and qrcode as they are in memory. The
     * isLogin check itself may load id and phone and switch the flag on first.
     */
    public User getUser(){
        if(isLogin()){
            return user;
        }else{
            user.setId(getUserId());
            user.setPhone(getPhoneNo());
            user.setGender(getGender());
            user.setUsername(getUserName());
            user.setCredittotal(getCredittotal());
            user.setPointstotal(getPointstotal());
        }
        return user;
    }
    public String getPhoneNo(){
        if(TextUtils.isEmpty(user.getPhone())){
            user.setPhone(PreferenceUtil.getPreferences(mContext, "user.phone"));
        }
        return user.getPhone();
    }

    public void setPhoneNo(String phoneNo){
        user.setPhone(phoneNo);
        PreferenceUtil.savePreference(mContext, "user.phone", phoneNo);
    }

    public void setUserId(String userId){
        user.setId(userId);
        PreferenceUtil.savePreference(mContext, "user.uid", userId);
    }
    /**
     * Returns an empty string only when user is null. Otherwise an empty cached id triggers a
     * preference read, and that result becomes the cached id.
     */
    public String getUserId(){
        String userId = "";
        if(user != null && TextUtils.isEmpty(user.getId())){
            user.setId(PreferenceUtil.getPreferences(mContext, "user.uid"));
            userId = user.getId();
        }else if(user != null){
            userId = user.getId();
        }
        return userId;
    }

    public void setUserName(String userName){
        user.setUsername(userName);
        PreferenceUtil.savePreference(mContext, "user.username", userName);
    }

    public String getUserName(){
        if(TextUtils.isEmpty(user.getUsername())){
            user.setUsername(PreferenceUtil.getPreferences(mContext, "user.username"));
        }
        return user.getUsername();
    }

    public void setGender(String gender){
        user.setGender(gender);
        PreferenceUtil.savePreference(mContext, "user.gender", gender);
    }

    public String getGender(){
        if(TextUtils.isEmpty(user.getGender())){
            user.setGender(PreferenceUtil.getPreferences(mContext, "user.gender"));
        }
        return user.getGender();
    }

    public void setCredittotal(int credittotal){
        user.setCredittotal(credittotal);
        PreferenceUtil.saveIntPreference(mContext, "user.credittotal", credittotal);
    }

    public int getCredittotal(){
        // Zero doubles as unset. A genuine balance of 0 makes every call read preferences again,
        // and a stored value of 50 replaces a cached 0 on the first call.
        if(user.getCredittotal() == 0){
            user.setCredittotal(PreferenceUtil.getIntPreferences(mContext, "user.credittotal"));
        }
        return user.getCredittotal();
    }

    public void setPointstotal(int pointstotal){
        user.setPointstotal(pointstotal);
        PreferenceUtil.saveIntPreference(mContext, "user.pointstotal", pointstotal);
    }

    public int getPointstotal(){
        if(user.getPointstotal() == 0){
            user.setPointstotal(PreferenceUtil.getIntPreferences(mContext, "user.pointstotal"));
        }
        return user.getPointstotal();
    }


    //logout
    public void logout(){
        clearUserInfo();

    }

    public boolean isLogin() {
        // Once true, the flag is never recomputed here. While false, a non-empty id and phone,
        // cached or loaded from preferences, switch it on, so a profile saved in an earlier run
        // counts as logged in.
        if(!isLogin){
            if(!TextUtils.isEmpty(getUserId()) && !TextUtils.isEmpty(getPhoneNo())){
                isLogin = true;
            }
        }
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        UserHelper.isLogin = isLogin;
    }
}
