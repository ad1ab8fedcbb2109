package com.lorrirex.radiousinafm;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Downloads the station XML and the images it names into the cache dir, where CacheXmlReader
 * reads them, and reads the current song title from the stream's ICY metadata.
 */
public class MetadataFetcher {

    private Context context;

    public MetadataFetcher(Context context) {
        this.context = context;
    }

    /**
     * Saves the file at url in the cache dir under its last path segment.
     */
    private void download(String url) throws IOException {
        // The cache file is named only by the URL's last path segment, so CacheXmlReader must look
        // it up by the same name. Two URLs ending alike share one file, and the later download
        // wins.
        File file = new File(context.getCacheDir(), Uri.parse(url).getLastPathSegment());
        try (InputStream in = new URL(url).openStream()) {
            // REPLACE_EXISTING lets each refresh overwrite the last copy; without it Files.copy
            // throws once the file exists.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public void fetchConfig() {
        try {
            // Saved under the last segment of this URL, for example radio.xml; fetchProgram parses
            // that file.
            download(context.getString(R.string.url));
        } catch (IOException e) {
            // If the connection fails to open, any earlier copy stays in the cache untouched.
            e.printStackTrace();
        }
    }

    /**
     * Downloads the announcer photo, the developer's logo and each news photo of the cached XML.
     */
    public void fetchProgram() {
        try {
            // Parses the copy fetchConfig saved, so fetchConfig must run first. Without that file
            // this throws and no image is fetched.
            Document document = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder()
                    .parse(new File(context.getCacheDir(), Uri.parse(context.getString(R.string.url)).getLastPathSegment()));
            for (String tag : new String[]{"fotolocutor", "logodev", "foto"}) {
                NodeList images = document.getElementsByTagName(tag);
                for (int i = 0; i < images.getLength(); i++) {
                    // Caught per image, so one failed download does not stop the rest.
                    try {
                        download(images.item(i).getTextContent());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (ParserConfigurationException | IOException | SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the stream for its ICY metadata and returns the StreamTitle of the first metadata
     * block, or null when the stream sends none.
     */
    public String fetchSongTitle(String streamUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(streamUrl).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            try (DataInputStream in = new DataInputStream(connection.getInputStream())) {
                // icy-metaint is the number of audio bytes between metadata blocks; 0 or no header
                // means the server ignored Icy-MetaData.
                int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
                if (metaInt == 0) {
                    return null;
                }
                in.readFully(new byte[metaInt]);
                // The length byte counts 16-byte units: a byte of 5 means 80 bytes follow, and 0
                // gives an empty block and a null title.
                byte[] metadata = new byte[in.readUnsignedByte() * 16];
                in.readFully(metadata);
                Matcher title = Pattern.compile("StreamTitle='(.*?)';")
                        .matcher(new String(metadata, StandardCharsets.ISO_8859_1));
                return title.find() ? title.group(1) : null;
            } finally {
                // Drops the connection after one block instead of reading the stream on.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
