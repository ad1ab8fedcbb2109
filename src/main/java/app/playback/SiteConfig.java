/*
 * Serializable record of a station's links, contact data, stream addresses and chat settings, all
 * plain getters and setters with no checks. CacheXmlReader.readSiteConfig fills it from the cached
 * XML: a field stays null when its tag is absent, and chatId stays 0 when its tag is absent or not
 * a whole number.
 */
package app.playback;

import java.io.Serializable;

public class SiteConfig implements Serializable {
    private String facebook;
    private String facebookAlt;
    private String widget;
    private String messenger;
    private String messengerAlt;
    private String instagram;
    private String instagramAlt;
    private String twitter;
    /**
     * Lowercased by the reader, as are whatsappAlt, stream, streamVideo and chat, while the other
     * strings keep the XML's case.
     */
    private String site;
    /**
     * Read from the contato tag; telephone comes from telefone.
     */
    private String contact;
    private String whatsapp;
    private String whatsappAlt;
    private String telephone;
    /**
     * Read from the location tag as written, and nothing here checks its format.
     */
    private String location;
    /**
     * The whole text is lowercased, path included, so a case-sensitive path in the XML changes
     * case.
     */
    private String stream;
    /**
     * Read from the pedirmusica tag.
     */
    private String requestSong;
    private String chat;
    /**
     * Taken from the first titulo element anywhere in the XML, which can be one inside a
     * vernoticia news entry.
     */
    private String title;
    private String streamVideo;
    /**
     * Parsed with Integer.parseInt from idchat, so a value with spaces or letters, such as ' 12',
     * throws inside the reader and leaves this at its default 0.
     */
    private int chatId;

    public int getChatId() {
        return chatId;
    }

    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public String getLocation() {
        return location;

    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWidget() {
        return widget;
    }

    public void setWidget(String widget) {
        this.widget = widget;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChat() {
        return chat;
    }

    public void setChat(String chat) {
        this.chat = chat;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getFacebookAlt() {
        return facebookAlt;
    }

    public void setFacebookAlt(String facebookAlt) {
        this.facebookAlt = facebookAlt;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getInstagramAlt() {
        return instagramAlt;
    }

    public void setInstagramAlt(String instagramAlt) {
        this.instagramAlt = instagramAlt;
    }

    public String getMessenger() {
        return messenger;
    }

    public void setMessenger(String messenger) {
        this.messenger = messenger;
    }

    public String getMessengerAlt() {
        return messengerAlt;
    }

    public void setMessengerAlt(String messengerAlt) {
        this.messengerAlt = messengerAlt;
    }

    public String getRequestSong() {
        return requestSong;
    }

    public void setRequestSong(String requestSong) {
        this.requestSong = requestSong;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public String getStreamVideo() {
        return streamVideo;
    }

    public void setStreamVideo(String streamVideo) {
        this.streamVideo = streamVideo;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public String getWhatsappAlt() {
        return whatsappAlt;
    }

    public void setWhatsappAlt(String whatsappAlt) {
        this.whatsappAlt = whatsappAlt;
    }
}
