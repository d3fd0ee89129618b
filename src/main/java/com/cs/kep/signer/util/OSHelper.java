/*
 * Two flags fixed at class load: os.arch containing 64, and os.name starting with linux,
 * lower-cased under English rules so the default locale cannot change it.
 */
package com.cs.kep.signer.util;

import java.util.Locale;

/** The platform the program runs on. */
public class OSHelper {

    public static final boolean IS_64 = System.getProperty("os.arch").contains("64");
    public static final boolean IS_LINUX = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("linux");
}
