package com.bellaro.mediapunjab.model;

import java.io.Serializable;

/**
 * One writer of the compositions pages; Serializable so it travels as the "data" extra.
 */
public class WritersModel implements Serializable {
    private String title;
    private String writer_id;
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWriter_id() {
        return writer_id;
    }

    public void setWriter_id(String writer_id) {
        this.writer_id = writer_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
