/*
 * Serializable Entity holding an SMS id and a captcha string through plain getters and setters,
 * with seven int type codes alongside.
 */
package cn.pritadex.app.bean;

public class Sms extends Entity {
    private static final long serialVersionUID = -3802504023334632923L;
    /**
     * The type_ constants are distinct int codes 1 through 7, and this class has no field that
     * holds one.
     */
    public static final int type_regist = 1;
    public static final int type_reset = 2;
    public static final int type_invite = 3;
    public static final int type_buy = 4;
    public static final int type_activity = 5;
    public static final int type_crowdfunding = 6;
    public static final int type_marketing = 7;
	private String sms_id;
    private String captcha;

    public String getSms_id() {
        return sms_id;
    }

    public void setSms_id(String sms_id) {
        this.sms_id = sms_id;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }
}
