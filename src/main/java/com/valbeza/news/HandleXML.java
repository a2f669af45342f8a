/*
 * Downloads an RSS document and turns each item element into an Item, in document order. fetchXML
 * opens the stream and a pull parser and hands them to parse. parse walks the events once: a start
 * tag clears the pending text, a text event replaces it, and an end tag inside an item stores it,
 * trimmed, under the tag's name. The item's own end tag then builds the Item through field. items
 * is replaced only when parse returns, so a failed fetch keeps the earlier list.
 */
package com.valbeza.news;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the RSS feed at a URL and parses its items in feed order.
 */
public class HandleXML {

    private final String urlString;
    private ArrayList<Item> items = new ArrayList<Item>();

    public HandleXML(String url) {
        this.urlString = url;
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Reads and parses the feed. Returns true when it could not be read (offline: no connection,
     * an HTTP error or bad XML), false once the items have been parsed.
     */
    public boolean fetchXML() {
        try {
            InputStream in = new URL(urlString).openStream();
            try {
                XmlPullParser parser = Xml.newPullParser();
                // Prefixed names such as content:encoded and dc:creator are matched as written.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                items = parse(parser);
            } finally {
                // Closing in finally runs even when parsing throws; the exception still reaches
                // the catch below, so the call returns true.
                in.close();
            }
            return false;
        } catch (IOException | XmlPullParserException e) {
            return true;
        }
    }

    private static ArrayList<Item> parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        ArrayList<Item> parsed = new ArrayList<Item>();
        Map<String, String> fields = null;
        String text = "";
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Clearing here makes an element with no text, such as <author/>, store "" instead
                // of the text of the element before it.
                text = "";
                if (parser.getName().equals("item")) {
                    fields = new HashMap<String, String>();
                }
            } else if (event == XmlPullParser.TEXT) {
                text = parser.getText();
            } else if (event == XmlPullParser.END_TAG && fields != null) {
                if (parser.getName().equals("item")) {
                    parsed.add(new Item(field(fields, "title"), field(fields, "link"),
                            field(fields, "content:encoded", "description"),
                            field(fields, "dc:creator", "author"), field(fields, "pubDate")));
                    fields = null;
                } else {
                    fields.put(parser.getName(), text.trim());
                }
            }
        }
        return parsed;
    }

    /** The item's field under the first of the names that it has, or "" when it has none. */
    private static String field(Map<String, String> fields, String... names) {
        for (String name : names) {
            // A present name wins even when its text is empty: an item with <content:encoded/>
            // beside a description gives "".
            if (fields.containsKey(name)) {
                return fields.get(name);
            }
        }
        return "";
    }
}
