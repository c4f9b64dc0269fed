/*
 * Plain holder of a story's fields with getters and setters and no checks; each String field stays
 * null until its setter runs, and the two image sizes start at 0.
 */
package com.bellaro.mediapunjab.model;

import java.io.Serializable;

/**
 * One story as the screens, the saved-news store and push messages pass it around; Serializable so
 * it travels as the "data" extra.
 */
public class NewsModel implements Serializable {
    private String title;
    private String description;
    private String image;
    private String urlToShare;
    private String post_id;
    private String date;
    /**
     * Held as text rather than a boolean; only a setter is declared for it here.
     */
    private String isSaved;
    /**
     * Pixel size of the story's image; only getters are declared for the two sizes.
     */
    private int image_height;
    private int image_width;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrlToShare() {
        return urlToShare;
    }

    public void setUrlToShare(String urlToShare) {
        this.urlToShare = urlToShare;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsSaved(String isSaved) {
        this.isSaved = isSaved;
    }

    public int getImage_height() {
        return image_height;
    }

    public int getImage_width() {
        return image_width;
    }
}
