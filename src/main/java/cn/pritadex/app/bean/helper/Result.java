package cn.pritadex.app.bean.helper;

/**
 * The "data" part of an API answer: success carries the payload (an object's JSON or a text to
 * show), error the reason of a refusal.
 */
public class Result {
    private String success;
    private String error;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
