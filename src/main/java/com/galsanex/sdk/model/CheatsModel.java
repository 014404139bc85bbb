/*
 * Data holder for one entry with a title, a url, image fields and two destination class names,
 * exposed both as public fields and through getters and setters. The no-argument setImageRes turns
 * the imageAndroid key into a local drawable id stored in imageRes. It must run after imageAndroid
 * is set and again whenever that key changes. The int overload sets imageRes directly and skips
 * the mapping.
 */
package com.galsanex.sdk.model;

import com.galsanex.gfd_sdk.R;

public class CheatsModel {
    public String destinationAndroidClass;
    public String destinationClass;
    public String image;
    public String imageAndroid;
    /**
     * Drawable resource id, 0 when no image matches; written by either setImageRes overload.
     */
    public int imageRes;
    public String title;
    public String url;

    /**
     * Maps the imageAndroid key to a local drawable, 0 if unknown.
     */
    public void setImageRes() {
        // Calling equals on the literal keeps a null imageAndroid from throwing; null matches no
        // key and ends at 0.
        if ("ico_yhk".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_yhk;
        } else if ("ico_qp".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_qp;
        } else if ("ico_more".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_more;
        } else if ("ico_his".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_his;
        } else if ("ico_news".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_news;
        } else if ("ico_tq".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_tq;
        } else if ("ico_user_info".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_user_info;
        } else if ("ico_qdyl".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_qdyl;
        } else if ("ico_kefu".equals(imageAndroid)) {
            imageRes = R.drawable.ico_infocomp_kefu;
        } else {
            // Reset to 0 so an earlier mapping does not survive a change to an unknown key.
            imageRes = 0;
        }
    }

    public String getDestinationAndroidClass() {
        return destinationAndroidClass;
    }

    public void setDestinationAndroidClass(String destinationAndroidClass) {
        this.destinationAndroidClass = destinationAndroidClass;
    }

    public String getDestinationClass() {
        return destinationClass;
    }

    public void setDestinationClass(String destinationClass) {
        this.destinationClass = destinationClass;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageAndroid() {
        return imageAndroid;
    }

    public void setImageAndroid(String imageAndroid) {
        this.imageAndroid = imageAndroid;
    }

    public int getImageRes() {
        return imageRes;
    }

    /**
     * Overload that writes the id as given, with no lookup.
     */
    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
