/*
 * Tests how SmartCardHandler maps card ATRs to PKCS#11 library paths, how it names certificates
 * found on a token, and how SmartCardInfo unloads a library. The ATR map is read by reflection
 * from the handler's private static atrMap field. For the architecture test, a second copy of the
 * class is loaded through a separate class loader that finds a temporary smartcard-config.xml
 * first, so its static map is built from that file. The token tests call the SoftHSM library
 * directly through the JDK's internal PKCS11 wrapper.
 */
package com.cs.kep.signer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static sun.security.pkcs11.wrapper.PKCS11Constants.*;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;


import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;

/** Needs the SoftHSM token of stubs/softhsm-token.sh. */
class SmartCardHandlerTest {

    private static final String LIB = "/usr/local/lib/libsofthsm2.so";

    @Test
    void configMapsTheAtrToItsLibrary() throws Exception {
        // The bundled config must map exactly one ATR, and it must map to the SoftHSM library
        // path.
        assertEquals(Map.of("3B951381018073FF01000B", LIB), atrMap(SmartCardHandler.class));
    }

    @Test
    void takesTheLibOfTheJvmsArchitecture(@TempDir Path dir) throws Exception {
        // The path mirrors the package folder of the handler, so this file is found before the
        // packaged config of the same name.
        Path xml = dir.resolve("com/cs/kep/signer/util/smartcard/smartcard-config.xml");
        Files.createDirectories(xml.getParent());
        // Card "iki" offers both a 32-bit and a 64-bit library. Card "tek" has a single library
        // with arc 16, which the expected map still includes. Names become
        // /usr/local/lib/lib<name>.so, so k64 gives /usr/local/lib/libk64.so.
        Files.writeString(xml, "<c><card-type name='iki'><lib name='k32' arc='32'/><lib name='k64' arc='64'/><atr value='AA'/></card-type>"
                + "<card-type name='tek'><lib name='tek' arc='16'/><atr value='BB'/></card-type></c>");
        URL classes = SmartCardHandler.class.getProtectionDomain().getCodeSource().getLocation();
        // The temporary folder comes first, and the parent is the platform loader. This makes the
        // handler class and its config load afresh instead of being taken from the test's own
        // loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL(), classes}, ClassLoader.getPlatformClassLoader())) {
            String k = OSHelper.IS_64 ? "k64" : "k32";
            assertEquals(Map.of("AA", "/usr/local/lib/lib" + k + ".so", "BB", "/usr/local/lib/libtek.so"),
                    atrMap(Class.forName(SmartCardHandler.class.getName(), true, loader)));
        }
    }

    @Test
    void repeatedLabelsGetLabelIssuerSerialAliases() throws Exception {
        // three certificates labelled "Ayni" as session objects: gone when the session closes
        PKCS11 p11 = PKCS11.getInstance(LIB, "C_GetFunctionList", null, false);
        // Opens a session on the first slot returned. Passing false lists every slot, not only
        // those with a token present.
        long session = p11.C_OpenSession(p11.C_GetSlotList(false)[0], CKF_SERIAL_SESSION, null, null);
        try {
            KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            X500Name name = new X500Name("O=Test, CN=Deneme CA");
            for (int serial = 1; serial <= 3; serial++) {
                byte[] der = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(serial), new Date(), new Date(System.currentTimeMillis() + 86400000L),
                        name, kp.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())).getEncoded();
                // All three objects share the label, subject and issuer. Only their serial numbers
                // and CKA_ID values 1 to 3 differ.
                p11.C_CreateObject(session, new CK_ATTRIBUTE[] {new CK_ATTRIBUTE(CKA_CLASS, CKO_CERTIFICATE), new CK_ATTRIBUTE(CKA_CERTIFICATE_TYPE, CKC_X_509),
                        new CK_ATTRIBUTE(CKA_TOKEN, false), new CK_ATTRIBUTE(CKA_PRIVATE, false), new CK_ATTRIBUTE(CKA_LABEL, "Ayni".toCharArray()),
                        new CK_ATTRIBUTE(CKA_ID, new byte[] {(byte) serial}), new CK_ATTRIBUTE(CKA_SUBJECT, name.getEncoded()), new CK_ATTRIBUTE(CKA_VALUE, der)});
            }
            SmartCardInfo info = new SmartCardInfo(0, LIB);
            SmartCardHandler.createSmartCardHandler().loadCertificates(info);
            // Repeated labels become label/issuer/serial, with the issuer lower-cased and its RDNs
            // in reverse order: serial 2 gives Ayni/cn=deneme ca,o=test/2. The certificate already
            // on the token keeps its plain label.
            assertEquals(List.of("Ayni/cn=deneme ca,o=test/1", "Ayni/cn=deneme ca,o=test/2", "Ayni/cn=deneme ca,o=test/3", "Test Kullanici"), info.getAliases().stream().sorted().toList());
        } finally {
            // Closing the session removes its session objects, so the token is left as it was
            // before the test.
            p11.C_CloseSession(session);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void unloadingACardKeepsTheOtherLibrariesLoaded() throws Exception {
        // Both modules are loaded so that the wrapper's module map holds two entries before one is
        // unloaded.
        PKCS11.getInstance(LIB, "C_GetFunctionList", null, false);
        PKCS11.getInstance("/usr/local/lib/libakisp11.so", "C_GetFunctionList", null, false);
        new SmartCardInfo(0, LIB).unloadCard();
        // moduleMap is a private static field of the JDK wrapper. It is read by reflection to see
        // which libraries are still registered.
        Field field = PKCS11.class.getDeclaredField("moduleMap");
        field.setAccessible(true);
        Map<String, PKCS11> modules = (Map<String, PKCS11>) field.get(null);
        assertFalse(modules.containsKey(LIB));
        assertTrue(modules.containsKey("/usr/local/lib/libakisp11.so"));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> atrMap(Class<?> handler) throws Exception {
        // The field is read from the class passed in, so each class loader's copy can be inspected
        // on its own.
        Field field = handler.getDeclaredField("atrMap");
        field.setAccessible(true);
        return (Map<String, String>) field.get(null);
    }
}
