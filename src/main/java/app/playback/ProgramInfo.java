/*
 * Carries what is on air from the station XML to the player screen. It is a mutable bean with no
 * checks, so any field may be null until it is set. The tests show that the display value decides
 * which text fills the two status lines and whether the program image shows.
 */
package app.playback;

import android.graphics.Bitmap;

/**
 * What is on air, as the station XML gives it. The display value tells PlayerActivity which of the
 * other fields to show.
 */
public class ProgramInfo {

    /**
     * Holds the display value, such as musica, site or programacao in the tests. The player screen
     * uses it to choose which of the other fields to show.
     */
    private String display;

    private String currentSong;

    private String programName;

    private String announcerName;

    /**
     * Holds an already decoded image. In the tests the program image is hidden when the XML names
     * a photo that could not be fetched.
     */
    private Bitmap announcerPhoto;

    private String siteName;

    private String siteSlogan;

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setCurrentSong(String currentSong) {
        this.currentSong = currentSong;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getAnnouncerName() {
        return announcerName;
    }

    public void setAnnouncerName(String announcerName) {
        this.announcerName = announcerName;
    }

    public Bitmap getAnnouncerPhoto() {
        return announcerPhoto;
    }

    public void setAnnouncerPhoto(Bitmap announcerPhoto) {
        this.announcerPhoto = announcerPhoto;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteSlogan() {
        return siteSlogan;
    }

    public void setSiteSlogan(String siteSlogan) {
        this.siteSlogan = siteSlogan;
    }
}
