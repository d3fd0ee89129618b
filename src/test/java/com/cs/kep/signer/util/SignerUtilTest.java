/*
 * Tests SignerUtil's digest-based signing and CMS assembly with a generated test key. sign hashes
 * the content with SHA-256 and asks signMessageDigest for a text value that starts with a PEM
 * certificate block. createAndSaveSignedDocument then joins that value with the document into a
 * .p7s file, which BouncyCastle must verify. The second test shows that the validate.before.sign
 * property, set through C_Properties, decides whether a file with an invalid signer can be signed
 * again.
 */
package com.cs.kep.signer.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cs.kep.signer.TestCerts;

import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Properties;

class SignerUtilTest {

    @TempDir
    File dir;

    /**
     * Only the SHA-256 digest of the content is handed over for signing, never the content itself.
     */
    static String sign(TestCerts certs, byte[] content) throws Exception {
        return SignerUtil.signMessageDigest(java.security.Security.getProvider("BC"), certs.keys.getPrivate(), C_CertUtil.createFrom(certs.certificate),
                "1.2.840.113549.1.7.1", MessageDigest.getInstance("SHA-256").digest(content), null);
    }

    @Test
    void certificateAndSignerInfoMakeAVerifyingDocument() throws Throwable {
        TestCerts certs = new TestCerts();
        File doc = new File(dir, "doc");
        Files.write(doc.toPath(), "belge".getBytes());
        String value = sign(certs, "belge".getBytes());
        // The substring starts right after the BEGIN marker's length, so the value must begin with
        // that marker. The plain decoder also rejects line breaks between the markers.
        String cert = value.substring("-----BEGIN CERTIFICATE-----".length(), value.indexOf("-----END CERTIFICATE-----"));
        assertArrayEquals(certs.certificate.getEncoded(), Base64.getDecoder().decode(cert));

        File out = new File(dir, "doc.p7s");
        SignerUtil.createAndSaveSignedDocument(value, doc.getPath(), out.getPath(), false);
        CMSSignedData sd = new CMSSignedData(Files.readAllBytes(out.toPath()));
        assertTrue(sd.getSignerInfos().getSigners().iterator().next().verify(
                new org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certs.certificate)));
        // The stored content must equal the original bytes, which means the document is embedded
        // in the output.
        assertArrayEquals("belge".getBytes(), (byte[]) sd.getSignedContent().getContent());
        // A value with anything before the certificate marker must be refused.
        assertThrows(Exception.class, () -> SignerUtil.createAndSaveSignedDocument("x" + value, doc.getPath(), out.getPath(), false));
    }

    @Test
    void invalidSignerStopsFurtherSigningWhenValidating() throws Throwable {
        TestCerts certs = new TestCerts();
        File doc = new File(dir, "doc"), bad = new File(dir, "bad.p7s"), out = new File(dir, "out.p7s");
        Files.write(doc.toPath(), "belge".getBytes());
        // This signer signed the digest of different text, so the signature stored in bad.p7s does
        // not match the document's content.
        SignerUtil.createAndSaveSignedDocument(sign(certs, "başka".getBytes()), doc.getPath(), bad.getPath(), false);
        String good = sign(certs, "belge".getBytes());

        C_Properties.setProperty("validate.before.sign", "true");
        // With validation on, adding a signer to a file that already holds an invalid one must
        // fail, and the message must mention the invalid signature.
        Exception e = assertThrows(Exception.class, () -> SignerUtil.createAndSaveSignedDocument(good, bad.getPath(), out.getPath(), false));
        assertTrue(e.getMessage().contains("geçersiz imza"));

        C_Properties.setProperty("validate.before.sign", "false");
        // With validation off, the good signer is added next to the bad one, so the output holds
        // two signers. The property is left at false for later tests.
        SignerUtil.createAndSaveSignedDocument(good, bad.getPath(), out.getPath(), false);
        assertEquals(2, new CMSSignedData(Files.readAllBytes(out.toPath())).getSignerInfos().size());
    }
}
