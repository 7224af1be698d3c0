/*
 * Holds a picture's address and caption, and can write itself to a Parcel as two strings and be
 * rebuilt from one.
 */
package cn.pritadex.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture's address and its caption. Parcelable for fragment arguments, Serializable (through
 * Entity) for meals passed in intents.
 */
public class ImageUrl extends Entity implements Parcelable {
    /**
     * Entity is Serializable, so a fixed stream version is kept for meals that carry lists of
     * these.
     */
    private static final long serialVersionUID = 1L;
    private String url;
    private String disc;

    public ImageUrl() {
    }

    public ImageUrl(String url, String disc) {
        this.url = url;
        this.disc = disc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisc() {
        return disc;
    }

    public void setDisc(String disc) {
        this.disc = disc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters here: url goes first and disc second, and createFromParcel reads them back
        // in that same order.
        dest.writeString(url);
        dest.writeString(disc);
    }

    public static final Parcelable.Creator<ImageUrl> CREATOR = new Parcelable.Creator<ImageUrl>() {
        @Override
        public ImageUrl createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills url and the
            // second fills disc, which matches writeToParcel.
            return new ImageUrl(in.readString(), in.readString());
        }

        @Override
        public ImageUrl[] newArray(int size) {
            return new ImageUrl[size];
        }
    };
}
