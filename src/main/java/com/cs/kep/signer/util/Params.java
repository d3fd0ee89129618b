package com.cs.kep.signer.util;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The request of the web page, one static field a key: each JSON key fills the field of the same
 * name. isTest and eimzaLib are also set by SelectLibrary.
 */
public class Params {

    public static String data;
    public static String uploadUrl;
    public static String configUrl;
    public static String application;
    public static String tckn;
    public static String version;
    public static String token;
    public static String userOid;
    public static String visibleText;
    public static String eimzaLib;

    public static boolean isHash;
    public static boolean isSmallText;
    public static boolean isPdf;
    public static boolean isXml;
    public static boolean isStream;
    public static boolean isCounter;
    public static boolean isTimestamp;
    public static boolean isVisible;
    public static boolean isProd;
    public static boolean isTest;
    public static boolean isMinorImportant;
    public static boolean dontUpload;
    public static boolean showByOrder;
    public static boolean autoDetectSmartCardType;
    public static boolean useAlternativeWayForNetworkUpload;

    /** Reads the JSON file; a boolean may come as true or as "true". */
    public static void init(String path) throws Exception {
        JSONObject json;
        // Read as UTF-8 whatever the platform charset is.
        try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            json = (JSONObject) new JSONParser().parse(reader);
        }
        // getFields returns only public fields; a JSON key without a field of its name is ignored.
        for (Field field : Params.class.getFields()) {
            Object value = json.get(field.getName());
            // A missing key leaves the field at its current value, so an earlier init's value
            // survives.
            if (value == null) {
                continue;
            }
            if (field.getType() == boolean.class) {
                // Case-insensitive: "TRUE" gives true, while "yes" or 1 gives false.
                field.setBoolean(null, Boolean.parseBoolean(value.toString()));
            } else {
                // Any other value is stored as its text: the number 5 becomes "5", and an object
                // becomes its JSON text.
                field.set(null, value.toString());
            }
        }
    }
}
