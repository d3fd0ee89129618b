/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls. Settings of the signing library, held for the process.
 */
package tr.com.cs.signer.cert;

import java.util.Properties;

public class C_Properties {

    /** Digests and signatures use SHA-256 (SHA-1 otherwise). */
    public static boolean USESHA256 = true;

    private static final Properties properties = new Properties();

    public static void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    public static String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
