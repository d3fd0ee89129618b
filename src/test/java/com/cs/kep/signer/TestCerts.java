/*
 * Creates a fresh 2048-bit RSA key pair and a matching self-signed certificate in the constructor,
 * and can write both into a password-protected PKCS#12 file that a test then selects as its
 * signing library.
 */
package com.cs.kep.signer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** A key and a self-signed certificate valid now, CN=Test Kişi, TC 12345678901; BC registered. */
public class TestCerts {

    public final KeyPair keys;
    public final X509Certificate certificate;

    public TestCerts() throws Exception {
        // Adds BouncyCastle only when no provider named BC is present, so repeated constructions
        // register it once.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        // The same name is used as subject and issuer, which makes the certificate self-signed.
        X500Name name = new X500Name("CN=Test Kişi, SERIALNUMBER=12345678901");
        // The current time in milliseconds doubles as the serial number; validity runs from
        // 3,600,000 ms (one hour) before now to 86,400,000 ms (one day) after.
        long now = System.currentTimeMillis();
        // Signed with SHA256withRSA by the certificate's own private key.
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(now), new Date(now - 3600000), new Date(now + 86400000), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    /** The key and certificate as a PKCS#12 file, entry "test". */
    public File toPkcs12(File file, char[] password) throws Exception {
        // load(null, null) starts an empty key store; the one password protects both the key entry
        // and the file, the chain holds only the certificate, and the file passed in is returned.
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("test", keys.getPrivate(), password, new Certificate[]{certificate});
        try (FileOutputStream os = new FileOutputStream(file)) {
            p12.store(os, password);
        }
        return file;
    }
}
