package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A dashboard banner: its image and the link a tap opens. */
public class BannerModel {

    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("link_url")
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
