/*
 * Parcelable news item that can travel in intents. click_num is the only field with a setter, so a
 * displayed count can be changed in place. id is carried through parcels but has no getter, and
 * click_num and release_time are kept as strings.
 */
package com.ixtetix.flashloanpre.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 资讯。
 */
public class News implements Parcelable {
    private int id;
    private String type;
    private String title;
    private String introduce;
    private String jump_url;
    private String list_img;
    private String share_img;
    private String click_num;
    private String release_time;

    public News() {
    }

    /**
     * Reads back id as an int and then eight strings, in the same order writeToParcel writes them;
     * the two methods must change together, or every later field shifts.
     */
    protected News(Parcel in) {
        id = in.readInt();
        type = in.readString();
        title = in.readString();
        introduce = in.readString();
        jump_url = in.readString();
        list_img = in.readString();
        share_img = in.readString();
        click_num = in.readString();
        release_time = in.readString();
    }

    /**
     * Android finds CREATOR by name to rebuild news items from a Parcel, and newArray supplies
     * typed arrays.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel in) {
            return new News(in);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(introduce);
        dest.writeString(jump_url);
        dest.writeString(list_img);
        dest.writeString(share_img);
        dest.writeString(click_num);
        dest.writeString(release_time);
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getJump_url() {
        return jump_url;
    }

    public String getList_img() {
        return list_img;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getRelease_time() {
        return release_time;
    }
}
