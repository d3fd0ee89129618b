/*
 * Static helpers around one settings file in the user's home: each get reads the file anew, and
 * each set or remove loads it, changes one key and writes it all back, so nothing is cached in
 * memory. The stored library name and folder decide the path getLibraryPath returns. The rest
 * covers the 4-byte message length, string emptiness, image loading and a display timestamp.
 */
package com.cs.kep.signer.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class Util {

    /** The program's folder under the user's home: its settings and the CRL cache. */
    private static final File HOME = new File(System.getProperty("user.home"), ".kepsigner");
    private static final File SETTINGS = new File(HOME, "eimza.properties");

    /**
     * Whitespace-only counts as empty, so "  " gives true, as does null.
     */
    public static boolean isStringEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isStringNotEmpty(String s) {
        return !isStringEmpty(s);
    }

    /** The browser's message length: 4 bytes in native byte order. */
    public static int getInt(byte[] bytes) {
        // Reads the first four bytes; on a little-endian machine {0x2C, 0x01, 0x00, 0x00} gives
        // 300, and getBytes(300) gives those same bytes back. Fewer than four bytes throws
        // BufferUnderflowException.
        return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).getInt();
    }

    public static byte[] getBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value).array();
    }

    public static String getLibraryName() {
        return loadProperties().getProperty("eimzalib");
    }

    public static String getOnlyLibraryPath() {
        return loadProperties().getProperty("eimzalib_path");
    }

    /** The stored folder and name when a folder is stored, else the name's default place. */
    public static String getLibraryPath() {
        // With folder /opt/lib and name akisp11 the result is /opt/lib/akisp11, the name used as
        // is; with no folder stored, on Linux, it is /usr/local/lib/libakisp11.so.
        String path = getOnlyLibraryPath();
        if (isStringNotEmpty(path)) {
            return path + File.separator + getLibraryName();
        }
        return getDefaultLibraryPath(getLibraryName());
    }

    /** A library name's default place: /usr/local/lib/lib<name>.so on Linux, C:\Windows\System32\<name>.dll elsewhere. */
    public static String getDefaultLibraryPath(String name) {
        if (OSHelper.IS_LINUX) {
            return "/usr/local/lib/lib" + name + ".so";
        }
        return "C:\\Windows\\System32\\" + name + ".dll";
    }

    public static void setProperty(String key, String value) throws IOException {
        Properties properties = loadProperties();
        properties.setProperty(key, value);
        saveProperties(properties);
    }

    public static void removeProperty(String key) throws IOException {
        Properties properties = loadProperties();
        properties.remove(key);
        saveProperties(properties);
    }

    private static Properties loadProperties() {
        Properties properties = new Properties();
        // A missing file gives empty properties; a read error is printed and whatever was loaded
        // before it is returned.
        if (SETTINGS.exists()) {
            try (InputStream is = new FileInputStream(SETTINGS)) {
                properties.load(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return properties;
    }

    private static void saveProperties(Properties properties) throws IOException {
        // Creates the folder on first save; store then rewrites the whole file.
        HOME.mkdirs();
        try (OutputStream os = new FileOutputStream(SETTINGS)) {
            properties.store(os, null);
        }
    }

    public static void clearCrlsFolder() {
        // Deletes only files directly inside crls; a missing folder makes listFiles return null
        // and nothing happens, and the results of delete are not checked.
        File[] crls = new File(HOME, "crls").listFiles();
        if (crls != null) {
            for (File crl : crls) {
                crl.delete();
            }
        }
    }

    public static Image getImage(Class<?> cls, String path) {
        return Toolkit.getDefaultToolkit().getImage(cls.getResource(path));
    }

    public static Image getImage(InputStream is) {
        try (InputStream in = is) {
            // The stream is closed in every case and a read error gives null; the toolkit decodes
            // the image asynchronously, and IconPanel passes itself as observer so it repaints as
            // decoding proceeds.
            return Toolkit.getDefaultToolkit().createImage(in.readAllBytes());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getNowAsDisplayTime() {
        // A new formatter on each call, so no SimpleDateFormat instance is shared between threads;
        // local time zone.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date());
    }
}
