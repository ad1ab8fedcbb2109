/*
 * Serializable holder for a developer's logo bitmap, email and site text, set and read through
 * plain accessors; CacheXmlReader.readDevInfo fills it and leaves fields null when their tags are
 * missing.
 */
package app.playback;

import android.graphics.Bitmap;

import java.io.Serializable;

public class DeveloperInfo implements Serializable {

    private Bitmap logo;

    private String email;

    private String site;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Bitmap getLogo() {
        return logo;
    }

    public void setLogo(Bitmap logo) {
        this.logo = logo;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }
}
