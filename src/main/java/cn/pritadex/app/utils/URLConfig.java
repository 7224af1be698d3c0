/*
 * Holds the server endpoint addresses the app calls. Each one is built by appending a path to one
 * shared base address. All values are static final compile-time constants, so nothing needs to be
 * created first, and callers simply read the field for the request they issue.
 */
package cn.pritadex.app.utils;

public class URLConfig {

     /**
      * Every endpoint below is formed from this base. Because each concatenation is a compile-time
      * constant, the Java compiler inlines the finished strings into the classes that read them,
      * so changing the base means recompiling those classes too.
      */
     private static final String PRE_URL = "https://www.meals.example/api";


    public static final String URL_GET_AUTHCODE = PRE_URL + "/sms/send";

    public static final String URL_REG = PRE_URL + "/user/regist";
    public static final String URL_LOGIN = PRE_URL + "/user/login";
    public static final String URL_CHANGE_PWD = PRE_URL + "/user/resetPassword";
    public static final String URL_UPDATEPROFIE = PRE_URL + "/user/updateProfie";
    public static final String URL_MEAL_NEARBY = PRE_URL + "/meal/nearby";
    public static final String URL_MEAL_DETAIL = PRE_URL + "/meal/detail";
    public static final String URL_ADD_LIKE_MEAL = PRE_URL + "/like/add";
    public static final String URL_CANCEL_LIKE_MEAL = PRE_URL + "/like/cancel";
    public static final String URL_PUB_MEAL = PRE_URL + "/meal/add";
    public static final String URL_UPDATE_MEAL = PRE_URL + "/meal/update";
    public static final String URL_MY_LIKE_MEAL = PRE_URL + "/like/person";
    public static final String URL_MY_PUB_MEAL = PRE_URL + "/meal/person";
    public static final String URL_MENU_DETAIL = PRE_URL + "/specialty/detail";
    public static final String URL_MY_PUB_MENU = PRE_URL + "/specialty/list";
    public static final String URL_FOLLOW = PRE_URL + "/relation/follow";
    public static final String URL_UNFOLLOW = PRE_URL + "/relation/unfollow";
    public static final String URL_MY_FOCUS = PRE_URL + "/relation/followlist";
    public static final String URL_MY_FANS = PRE_URL + "/relation/followedlist";
    public static final String URL_USER_INFO = PRE_URL + "/user/detail";
    public static final String URL_USER_MATCH = PRE_URL + "/user/match";
    public static final String URL_PLACE_ORDER = PRE_URL + "/order";
    public static final String URL_MESSAGES = PRE_URL + "/tips/list";
    public static final String URL_ADD_MEAL_MENU = PRE_URL + "/specialty/add";
    public static final String URL_UPDATE_MEAL_MENU = PRE_URL + "/specialty/update";
    public static final String URL_MEAL_ORDER_USER = PRE_URL + "/order/user";
    public static final String URL_ORDER_LIST = PRE_URL + "/order/list";
    public static final String URL_ORDER_DETAIL = PRE_URL + "/order/detail";
    public static final String URL_FEEDBACK= PRE_URL + "/feedback/add";
    public static final String URL_RECHARGE_QUERY= PRE_URL + "/pay/query";
    public static final String URL_RECHARGE_PARAMS= PRE_URL + "/pay/params";
    public static final String URL_CREDIT_INOUT= PRE_URL + "/credit/list";
    public static final String URL_CREDIT_COUNT= PRE_URL + "/user/credit";

    /**
     * Resolves to the same string as URL_UPDATE_MEAL_MENU, since both append /specialty/update to
     * the base. The two literals are separate, so editing one leaves the other unchanged.
     */
    public static final String URL_UPDATE_SPEC = PRE_URL + "/specialty/update";
}
