/*
 * Collects a plist's key and array pairs during SAX parsing. startElement resets the text buffer,
 * characters fills it, and endElement reads it as a key name, an array item or the end of an
 * array. The map is complete only once parsing has ended.
 */
package com.ralvoza.babyhey.utils;

import org.json.JSONArray;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.HashMap;

/** SAX handler for a plist dict of string arrays: each key maps to a JSONArray of its strings. */
public class PlistHandler extends DefaultHandler {

    private final HashMap<String, Object> map = new HashMap<>();
    /**
     * Holds the current element's text. It is reset at every start tag, and text that arrives over
     * several characters calls is joined.
     */
    private final StringBuilder text = new StringBuilder();
    private String key;
    private JSONArray array;

    public HashMap<String, Object> getMapResult() {
        return map;
    }

    /** The plist DOCTYPE's DTD is not fetched. */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("array".equals(qName)) {
            array = new JSONArray();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("key".equals(qName)) {
            key = text.toString().trim();
        } else if ("string".equals(qName) && array != null) {
            array.put(text.toString().trim());
        } else if ("array".equals(qName)) {
            // The array is stored under the most recent key, so a second array for the same key
            // replaces the first.
            map.put(key, array);
            array = null;
        }
    }
}
