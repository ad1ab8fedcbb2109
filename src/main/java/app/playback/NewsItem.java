/*
 * Holds one news entry as plain getters and setters with no checks, so any field stays null until
 * it is set. NewsFragment puts the title, date and photo in each row and opens getNewsLink on a
 * tap.
 */
package app.playback;

import android.graphics.Bitmap;

/**
 * One news item of the station XML; the link opened on a tap is newsLink.
 */
public class NewsItem {

    private String title;

    /**
     * Holds an already decoded image that goes straight into the row's ImageView; when it is null
     * the row shows no picture.
     */
    private Bitmap photo;

    private String date;

    private String link;

    private String newsLink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getNewsLink() {
        return newsLink;
    }

    public void setNewsLink(String newsLink) {
        this.newsLink = newsLink;
    }
}
