/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with the JDK's SunPKCS11 provider and BouncyCastle.
 */
package tr.com.cs.signer.cert;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import sun.security.pkcs11.wrapper.PKCS11Exception;

public class C_KeyStore {

    static {
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** A PKCS#12 file (test mode): path is the file, name its file name. */
    public static KeyStore createKeyStore(String type, String name, String path, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(type, BouncyCastleProvider.PROVIDER_NAME);
        try (InputStream is = new FileInputStream(path)) {
            keyStore.load(is, password);
        }
        return keyStore;
    }

    /**
     * A token through SunPKCS11 on the library and slot, logged in with the PIN. The provider is
     * registered as SunPKCS11-name, so code that asks for it by name finds it. A PIN error is
     * thrown with the token's PKCS11Exception as the direct cause.
     */
    public static KeyStore createKeyStore(String type, String name, String library, int slotListIndex,
                                          char[] password) throws Exception {
        String config = "--name = " + name + "\nlibrary = " + library + "\nslotListIndex = " + slotListIndex + "\n";
        Provider provider = Security.getProvider("SunPKCS11").configure(config);
        Security.removeProvider(provider.getName());
        Security.addProvider(provider);
        KeyStore keyStore = KeyStore.getInstance(type, provider);
        try {
            keyStore.load(null, password);
        } catch (IOException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof PKCS11Exception) {
                    throw new IOException(e.getMessage(), t);
                }
            }
            throw e;
        }
        return keyStore;
    }

    public static Map<String, C_Certificate> getCerts(KeyStore keyStore) throws Exception {
        Map<String, C_Certificate> certs = new LinkedHashMap<String, C_Certificate>();
        for (String alias : Collections.list(keyStore.aliases())) {
            if (keyStore.getCertificate(alias) != null) {
                certs.put(alias, C_CertUtil.createFrom((X509Certificate) keyStore.getCertificate(alias)));
            }
        }
        return certs;
    }

    /** The alias at the 1-based index, in the key store's own order. */
    public static String getCertAliasJavaKeyStore(KeyStore keyStore, int index) throws Exception {
        List<String> aliases = Collections.list(keyStore.aliases());
        return aliases.get(index - 1);
    }

    public static PrivateKey getPrivateKeyFromKeyStore(KeyStore keyStore, String alias, char[] password) throws Exception {
        return (PrivateKey) keyStore.getKey(alias, password);
    }
}
