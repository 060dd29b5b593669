package com.jaltavia.superpocket.helper;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the speed-test service's client configuration (where this client is) and its list of
 * test servers.
 */
public class ServerFetcher extends Thread {
    /** The setting that names the service: -Dsuperpocket.speedtest=http://host:port. */
    static final String SERVICE = "superpocket.speedtest";

    private final HashMap<Integer, String> serverUrls = new HashMap<>();
    private final HashMap<Integer, List<String>> serverInfo = new HashMap<>();
    private double latitude;
    private double longitude;
    private volatile boolean ready;

    @Override
    public void run() {
        String service = System.getProperty(SERVICE, "https://www.speedtest.net");
        try (InputStream configIn = new URL(service + "/speedtest-config.php").openStream();
             InputStream serversIn = new URL(service + "/speedtest-servers-static.php").openStream()) {
            XmlPullParser config = parser(configIn);
            if (nextTag(config, "client")) {
                latitude = Double.parseDouble(config.getAttributeValue(null, "lat"));
                longitude = Double.parseDouble(config.getAttributeValue(null, "lon"));
            }
            // Keys count the servers in the list's order, from 0.
            XmlPullParser servers = parser(serversIn);
            for (int key = 0; nextTag(servers, "server"); key++) {
                serverUrls.put(key, servers.getAttributeValue(null, "url"));
                serverInfo.put(key, Arrays.asList(servers.getAttributeValue(null, "lat"),
                        servers.getAttributeValue(null, "lon"), servers.getAttributeValue(null, "name"),
                        servers.getAttributeValue(null, "country"), servers.getAttributeValue(null, "cc"),
                        servers.getAttributeValue(null, "sponsor"), servers.getAttributeValue(null, "host")));
            }
            ready = true;
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private static XmlPullParser parser(InputStream in) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        return parser;
    }

    /** Moves to the next start tag of that name; false at the end of the document. */
    private static boolean nextTag(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        int event;
        while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && name.equals(parser.getName())) {
                return true;
            }
        }
        return false;
    }

    /** True once both the configuration and the server list are in. */
    public boolean isReady() {
        return ready;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Key to the server's upload URL. */
    public HashMap<Integer, String> getServerUrls() {
        return serverUrls;
    }

    /**
     * Key to the server's latitude, longitude, name, country, country code, sponsor and host
     * ("name:8080").
     */
    public HashMap<Integer, List<String>> getServerInfo() {
        return serverInfo;
    }
}
