/*
 * Parcelable activity record that can be put into intents, holding status and type codes, texts,
 * images, share content and an end time. Only the Parcel constructor and the fields' defaults set
 * its values, because no setters exist.
 */
package com.ixtetix.flashloanpre.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 活动。status 1 进行中，2 已结束；type 1 可分享。
 */
public class ComingEvent implements Parcelable {
    private int id;
    private int type;
    private int status;
    private String title;
    private String describe;
    private String img_url;
    private String detail_url;
    private String share_img;
    private String share_describe;
    private long end_time;

    public ComingEvent() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: id, type and status as ints,
     * then six strings, then end_time as a long. Changing one side without the other misreads
     * every later field.
     */
    protected ComingEvent(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        status = in.readInt();
        title = in.readString();
        describe = in.readString();
        img_url = in.readString();
        detail_url = in.readString();
        share_img = in.readString();
        share_describe = in.readString();
        end_time = in.readLong();
    }

    /**
     * Android looks up CREATOR by name to rebuild events from a Parcel, and newArray supplies
     * typed arrays.
     */
    public static final Creator<ComingEvent> CREATOR = new Creator<ComingEvent>() {
        @Override
        public ComingEvent createFromParcel(Parcel in) {
            return new ComingEvent(in);
        }

        @Override
        public ComingEvent[] newArray(int size) {
            return new ComingEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(describe);
        dest.writeString(img_url);
        dest.writeString(detail_url);
        dest.writeString(share_img);
        dest.writeString(share_describe);
        // end_time is written last as a long, matching the final readLong in the Parcel
        // constructor.
        dest.writeLong(end_time);
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public String getShare_img() {
        return share_img;
    }

    public String getShare_describe() {
        return share_describe;
    }

    public long getEnd_time() {
        return end_time;
    }

    @Override
    public String toString() {
        // Prints only id, type, title and detail_url, leaving out status, images, share texts and
        // end_time.
        return "ComingEvent{id=" + id + ", type=" + type + ", title='" + title + "', detail_url='" + detail_url + "'}";
    }
}
