/*
 * Reads station data from an XML file already in the app's cache directory, named after the last
 * path segment of the url string resource, and maps it into news items, program and developer
 * info, site settings and a request URL. Each read method builds its own DOM parser and parses the
 * file anew, so calls share no parsed state and each reflects the file's current contents. Images
 * named in the XML are not fetched; loadImage decodes a same-named file from the cache. A missing
 * tag or bad file shows up differently per method: an empty list, fields left null, an uncaught
 * exception, or a null return.
 */
package com.lorrirex.radiousinafm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import app.playback.DeveloperInfo;
import app.playback.NewsItem;
import app.playback.ProgramInfo;
import app.playback.SiteConfig;

public class CacheXmlReader {

    /**
     * Package-private; supplies the cache directory and the url string resource to every read.
     */
    Context context;
    /**
     * Replaced by a new object on each readSiteConfig call, its only user.
     */
    private SiteConfig siteConfig;

    public CacheXmlReader(Context context) {
        this.context = context;
    }

    /**
     * Maps a URL to a cache file by its last path segment, so a URL whose path ends in
     * /img/logo.png decodes cacheDir/logo.png. Host and query are ignored, so two URLs with the
     * same file name share one cached image, and the result is null when the file is missing or
     * can't be decoded.
     */
    private Bitmap loadImage(String url) {
        String path = context.getCacheDir().getAbsolutePath();
        String imageName = Uri.parse(url).getLastPathSegment();
        return BitmapFactory.decodeFile(path + File.separator + imageName);
    }

    /**
     * Builds one NewsItem per vernoticia element, in document order; a missing or unparsable file
     * gives an empty list because parsing happens before the loop.
     */
    protected List<NewsItem> readNews() {
        List<NewsItem> listNews = new ArrayList<>();
        NewsItem news;

        try {
            DocumentBuilder builder = DocumentBuilderFactory
                    .newInstance()
                    .newDocumentBuilder();
            // The same path formula appears in every read method, so a change to where the XML is
            // cached must be made in each.
            String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();

            // DocumentBuilder.parse throws IOException when the cached file doesn't exist yet,
            // which lands in the catch below.
            Document document = builder.parse(new File(path));
            NodeList nodeList = document.getElementsByTagName("vernoticia");
            for (int i = 0; i < nodeList.getLength(); i++) {
                news = new NewsItem();
                NodeList children = nodeList.item(i).getChildNodes();
                // Only direct children are examined, and the whitespace text nodes between
                // elements are named #text and match none of the tags.
                for (int j = 0; j < children.getLength(); j++) {
                    Node node = children.item(j);
                    // Separate ifs rather than else-if, but a node has one name so at most one
                    // matches, and a repeated child tag overwrites the earlier value.
                    if (node.getNodeName().equals("titulo")) {
                        news.setTitle(node.getTextContent());
                    }
                    if (node.getNodeName().equals("foto")) {
                        // The photo is null when its cached image file is absent.
                        news.setPhoto(loadImage(node.getTextContent()));
                    }
                    if (node.getNodeName().equals("data")) {
                        news.setDate(node.getTextContent());
                    }
                    if (node.getNodeName().equals("link")) {
                        news.setLink(node.getTextContent());
                    }
                    if (node.getNodeName().equals("linknoticia")) {
                        news.setNewsLink(node.getTextContent());
                    }
                }
                // Added even when no known child was found, so the list length equals the number
                // of vernoticia elements.
                listNews.add(news);
            }
        } catch (IOException | ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        return listNews;
    }

    /**
     * Takes the first element of each of seven tags, in the order below. A missing tag makes
     * item(0) return null and getTextContent throw a NullPointerException that this method doesn't
     * catch, so every tag must be present, while a parse failure instead returns a ProgramInfo
     * with its fields unset.
     */
    protected ProgramInfo readProgramInfo() {
        String path;
        ProgramInfo programInfo = new ProgramInfo();

        try {
            DocumentBuilder builder = DocumentBuilderFactory
                    .newInstance()
                    .newDocumentBuilder();
            path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();

            Document document = builder.parse(new File(path));
            programInfo.setDisplay(document.getElementsByTagName("display")
                    .item(0)
                    .getTextContent());
            programInfo.setCurrentSong(document.getElementsByTagName("musicaatual")
                    .item(0)
                    .getTextContent());
            programInfo.setProgramName(document.getElementsByTagName("nomeprograma")
                    .item(0)
                    .getTextContent());
            programInfo.setAnnouncerName(document.getElementsByTagName("nomelocutor")
                    .item(0)
                    .getTextContent());
            // fotolocutor holds an image URL, and only its file name is used, through loadImage.
            programInfo.setAnnouncerPhoto(loadImage(document.getElementsByTagName("fotolocutor")
                    .item(0)
                    .getTextContent()));
            programInfo.setSiteName(document.getElementsByTagName("nomedosite")
                    .item(0)
                    .getTextContent());
            programInfo.setSiteSlogan(document.getElementsByTagName("slogandosite")
                    .item(0)
                    .getTextContent());
        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
        }

        return programInfo;
    }

    /**
     * Sets email, site and logo in that order and catches the NullPointerException from a missing
     * tag: with emaildev present and sitedev absent, email is set while site and logo stay null.
     */
    protected DeveloperInfo readDevInfo() {
        DeveloperInfo devInfo = new DeveloperInfo();
        try {
            DocumentBuilder builder = DocumentBuilderFactory
                    .newInstance()
                    .newDocumentBuilder();
            String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();

            Document document = builder.parse(new File(path));
            devInfo.setEmail(document.getElementsByTagName("emaildev")
                    .item(0)
                    .getTextContent());
            devInfo.setSite(document.getElementsByTagName("sitedev")
                    .item(0)
                    .getTextContent());
            devInfo.setLogo(loadImage(document.getElementsByTagName("logodev")
                    .item(0)
                    .getTextContent()));
        } catch (ParserConfigurationException | IOException | SAXException | NullPointerException e) {
            e.printStackTrace();
        }

        return devInfo;
    }

    /**
     * Every tag is optional, and a missing one gives null, or 0 for chatId. Five values are
     * lowercased with no trimming: site, whatsappalt, stream, streamvideo and chat. Failures are
     * logged under the LogDev tag rather than printed, and a parse failure returns a SiteConfig
     * with every field at its default.
     */
    protected SiteConfig readSiteConfig() {
        siteConfig = new SiteConfig();
        try {
            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(new File(context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment()));
            // getElementsByTagName searches the whole tree and item(0) returns null on no match,
            // which the null checks below rely on.
            Node site = document.getElementsByTagName("site").item(0);
            if (site != null) {
                siteConfig.setSite(site.
                        getTextContent().
                        toLowerCase());
            } else {
                siteConfig.setSite(null);
            }

            Node facebook = document.getElementsByTagName("facebook").item(0);
            if (facebook != null) {
                siteConfig.setFacebook(facebook.
                        getTextContent());
            } else {
                siteConfig.setFacebook(null);
            }

            Node facebookAlt = document.getElementsByTagName("facebookalt").item(0);
            if (facebookAlt != null) {
                siteConfig.setFacebookAlt(facebookAlt
                        .getTextContent());
            } else {
                siteConfig.setFacebookAlt(null);
            }

            Node twitter = document.getElementsByTagName("twitter").item(0);
            if (twitter != null) {
                siteConfig.setTwitter(twitter.
                        getTextContent());
            } else {
                siteConfig.setTwitter(null);
            }

            Node instagram = document.getElementsByTagName("instagram").item(0);
            if (instagram != null) {
                siteConfig.setInstagram(instagram.
                        getTextContent());
            } else {
                siteConfig.setInstagram(null);
            }

            Node instagramAlt = document.getElementsByTagName("instagramalt").item(0);
            if (instagramAlt != null) {
                siteConfig.setInstagramAlt(instagramAlt.
                        getTextContent());
            } else {
                siteConfig.setInstagramAlt(null);
            }

            Node whatsapp = document.getElementsByTagName("whatsapp").item(0);
            if (whatsapp != null) {
                siteConfig.setWhatsapp(whatsapp.
                        getTextContent());
            } else {
                siteConfig.setWhatsapp(null);
            }

            Node whatsappAlt = document.getElementsByTagName("whatsappalt").item(0);
            if (whatsappAlt != null) {
                siteConfig.setWhatsappAlt(whatsappAlt.
                        getTextContent().toLowerCase());
            } else {
                siteConfig.setWhatsappAlt(null);
            }

            Node messenger = document.getElementsByTagName("messenger").item(0);
            if (messenger != null) {
                siteConfig.setMessenger(messenger.
                        getTextContent());
            } else {
                siteConfig.setMessenger(null);
            }

            Node messengerAlt = document.getElementsByTagName("messengeralt").item(0);
            if (messengerAlt != null) {
                siteConfig.setMessengerAlt(messengerAlt.
                        getTextContent());
            } else {
                siteConfig.setMessengerAlt(null);
            }

            Node telefone = document.getElementsByTagName("telefone").item(0);
            if (telefone != null) {
                siteConfig.setTelephone(telefone.
                        getTextContent());
            } else {
                siteConfig.setTelephone(null);
            }

            Node contact = document.getElementsByTagName("contato").item(0);
            if (contact != null) {
                siteConfig.setContact(contact.
                        getTextContent());
            } else {
                siteConfig.setContact(null);
            }

            Node location = document.getElementsByTagName("location").item(0);
            if (location != null) {
                siteConfig.setLocation(location.
                        getTextContent());
            } else {
                siteConfig.setLocation(null);
            }

            Node widget = document.getElementsByTagName("widget").item(0);
            if (widget != null) {
                siteConfig.setWidget(widget.
                        getTextContent());
            } else {
                siteConfig.setWidget(null);
            }

            Node stream = document.getElementsByTagName("stream").item(0);
            if (stream != null) {
                siteConfig.setStream(stream.
                        getTextContent()
                        .toLowerCase());
            } else {
                siteConfig.setStream(null);
            }

            Node streamVideo = document.getElementsByTagName("streamvideo").item(0);
            if (streamVideo != null) {
                siteConfig.setStreamVideo(streamVideo.
                        getTextContent()
                        .toLowerCase());
            } else {
                siteConfig.setStreamVideo(null);
            }

            Node requestSong = document.getElementsByTagName("pedirmusica").item(0);
            if (requestSong != null) {
                siteConfig.setRequestSong(requestSong.
                        getTextContent());
            } else {
                siteConfig.setRequestSong(null);
            }

            // titulo is also a child tag of vernoticia entries, so this takes whichever titulo
            // comes first in the document, inside a news entry or not.
            Node title = document.getElementsByTagName("titulo").item(0);
            if (title != null) {
                siteConfig.setTitle(title.
                        getTextContent());
            } else {
                siteConfig.setTitle(null);
            }

            Node chat = document.getElementsByTagName("chat").item(0);
            if (chat != null) {
                siteConfig.setChat(chat.
                        getTextContent().
                        toLowerCase());
            } else {
                siteConfig.setChat(null);
            }

            // Handled last, so a non-numeric idchat, whose NumberFormatException is caught below,
            // loses nothing but chatId, which keeps the default 0.
            Node idchat = document.getElementsByTagName("idchat").item(0);
            if (idchat != null) {
                // parseInt doesn't trim, so an idchat of ' 7' throws and chatId stays 0.
                siteConfig.setChatId(Integer.
                        parseInt(idchat.
                                getTextContent()));
            } else {
                siteConfig.setChatId(0);
            }
        } catch (ParserConfigurationException | IOException | SAXException e) {
            Log.i("LogDev", " 150 " + e.getMessage());
        } catch (NullPointerException | NumberFormatException e) {
            Log.i("LogDev", " 155 " + e.getMessage());
        }

        return siteConfig;
    }

    /**
     * Returns the text of the first urlpedir element, or null when the file can't be parsed or the
     * tag is missing, since the NullPointerException from item(0) is caught.
     */
    public String readRequestUrl() {
        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();

            String path = context.getCacheDir().getAbsolutePath() + File.separator + Uri.parse(context.getString(R.string.url)).getLastPathSegment();
            Document doc = docBuilder.parse(new File(path));

            return doc.getElementsByTagName("urlpedir").item(0).getTextContent();
        } catch (
                ParserConfigurationException | IOException | SAXException | NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
