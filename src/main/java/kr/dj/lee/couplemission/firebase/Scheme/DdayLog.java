/*
 * Holds one memo's fields for the Firebase database to map through the getters and setters, and is
 * Serializable so a whole memo can be passed along; stored properties with no matching field are
 * ignored on read.
 */
package kr.dj.lee.couplemission.firebase.Scheme;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * One memo of a D-day, stored under "log/<dday id>". author is the writer's device UUID.
 */
@IgnoreExtraProperties
public class DdayLog implements Serializable {

    private String id;
    private String text;
    private String dateString;
    private String author;

    /**
     * Both are plain longs that stay 0 until set.
     */
    private long created;
    private long updated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Every field has a getter and a setter, so each one is both read from and written to the
     * database.
     */
    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
