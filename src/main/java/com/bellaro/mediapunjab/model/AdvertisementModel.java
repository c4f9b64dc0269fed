/*
 * Carries one advertisement's data as seven plain string fields, each read and written through its
 * own getter and setter with no validation, defaulting or conversion. Implementing Serializable
 * lets the whole object go through Java serialization, and since every field is a String, all of
 * it is included. Values such as isActive stay in whatever text form the caller set.
 */
package com.bellaro.mediapunjab.model;

import java.io.Serializable;

public class AdvertisementModel implements Serializable
{
    private String title;
    private String adImageUrl;
    private String ad_id;
    private String ad_uri;
    private String linkToShare;
    private String sr_no;
    /**
     * Kept as text, not a boolean; nothing here interprets it.
     */
    private String isActive;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdImageUrl() {
        return adImageUrl;
    }

    public void setAdImageUrl(String adImageUrl) {
        this.adImageUrl = adImageUrl;
    }

    public String getAd_id()
    {
        return ad_id;
    }

    public void setAd_id(String ad_id)
    {
        this.ad_id = ad_id;
    }

    public String getAd_uri()
    {
        return ad_uri;
    }

    public void setAd_uri(String ad_uri)
    {
        this.ad_uri = ad_uri;
    }

    public String getLinkToShare() {
        return linkToShare;
    }

    public void setLinkToShare(String linkToShare) {
        this.linkToShare = linkToShare;
    }

    public String getSr_no() {
        return sr_no;
    }

    public void setSr_no(String sr_no) {
        this.sr_no = sr_no;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }
}
