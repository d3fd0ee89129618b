/*
 * Signs XML with SignerUtil in two forms and checks the results with Apache Santuario and xades4j.
 * The e-invoice path must put a XAdES-BES signature inside the UBL ExtensionContent, with an Id
 * taken from the invoice ID, and must accept a counter signature by the same certificate. The
 * e-ledger path with a time-stamp must put the signature under the root element and include a
 * SignatureTimeStamp from the local server's /tsa address. The key, certificates and the shared
 * Params.isTest flag are set once before all tests. parse, signature and verify are the shared
 * helpers for reading results.
 */
package com.cs.kep.signer.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.cs.kep.signer.TestCerts;

import standin.WebStandIn;
import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;
import xades4j.properties.CounterSignatureProperty;
import xades4j.providers.impl.PKIXCertificateValidationProvider;
import xades4j.verification.*;

public class SignerUtilXmlTest {

    static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    /**
     * A UBL invoice with an empty ExtensionContent slot for the signature, a cbc:ID that the
     * expected signature Id is built from, and Turkish letters to test UTF-8 handling.
     */
    static final String INVOICE = "<Invoice xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:Invoice-2\""
            + " xmlns:ext=\"urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2\""
            + " xmlns:cbc=\"urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2\">"
            + "<ext:UBLExtensions><ext:UBLExtension><ext:ExtensionContent/></ext:UBLExtension></ext:UBLExtensions>"
            + "<cbc:UBLVersionID>2.1</cbc:UBLVersionID><cbc:ID>ABC2024000000001</cbc:ID>"
            + "<cbc:Note>Şube: İstanbul</cbc:Note></Invoice>";

    static PrivateKey key;
    static X509Certificate x509;
    static C_Certificate cert;

    @BeforeAll
    static void keyAndCertificate() throws Exception {
        TestCerts certs = new TestCerts();
        key = certs.keys.getPrivate();
        x509 = certs.certificate;
        cert = C_CertUtil.createFrom(x509);
        Params.isTest = true;
    }

    @Test
    void eFaturaSignedInExtensionContentThenCounterSigned() throws Throwable {
        byte[] signed = SignerUtil.signXml_eFatura(null, key, cert, INVOICE.getBytes(UTF_8), null);
        // Saves the signed invoice under target. Files.write fails if that directory does not
        // exist yet.
        Files.write(Paths.get("target", "efatura-imzali.xml"), signed);
        Element sig = signature(parse(signed));
        assertEquals("ExtensionContent", sig.getParentNode().getLocalName());
        // The expected Id is "Signature_" followed by the invoice's cbc:ID, for example
        // Signature_ABC2024000000001.
        assertEquals("Signature_ABC2024000000001", sig.getAttribute("Id"));
        // verify trusts only the test certificate itself, so a BES result means both the
        // certificate path and the XAdES properties were accepted.
        assertEquals(XAdESForm.BES, verify(signed).getSignatureForm());

        // The counter signature is added to the already signed bytes. Exactly one
        // CounterSignatureProperty must result, and it must validate against the same certificate.
        byte[] counterSigned = SignerUtil.signXml_eFatura_counter(null, key, cert, signed, null);
        Collection<CounterSignatureProperty> counters =
                verify(counterSigned).getPropertiesFilter().getOfType(CounterSignatureProperty.class);
        assertEquals(1, counters.size());
        assertEquals(x509, counters.iterator().next().getVerificationResult().getValidationCertificate());
    }

    @Test
    void eDefterWithTimestampIsXadesTUnderRoot(@TempDir File dir) throws Throwable {
        WebStandIn web = new WebStandIn(0, dir);
        web.start();
        try {
            // The settings are a properties stream whose tsa.url points at the server's /tsa path
            // on its actual port.
            byte[] config = ("tsa.url=http://127.0.0.1:" + web.getPort() + "/tsa").getBytes(UTF_8);
            byte[] signed = SignerUtil.signXml(null, key, cert, new ByteArrayInputStream("<defter><kayit>1</kayit></defter>"
                    .getBytes(UTF_8)), "e-defter", true, new ByteArrayInputStream(config), "id1");
            Document doc = parse(signed);
            Element sig = signature(doc);
            assertSame(doc.getDocumentElement(), sig.getParentNode());
            assertEquals(1, sig.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp").getLength());
            // Same-document references resolve only because parse registered the Id attributes.
            // The empty base URI is enough for that.
            assertTrue(new XMLSignature(sig, "").checkSignatureValue(x509));
            // No time-stamp address in the settings: no signature.
            assertThrows(Exception.class, () -> SignerUtil.signXml(null, key, cert, new ByteArrayInputStream(
                    "<defter/>".getBytes(UTF_8)), "e-defter", true, new ByteArrayInputStream(new byte[0]), "id2"));
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            web.stop();
        }
    }

    public static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        // Without a schema, DOM does not treat "Id" as an ID attribute. Each element that has one
        // is marked so that signature references and getElementById can find it.
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            Element e = (Element) all.item(i);
            if (e.hasAttribute("Id")) {
                e.setIdAttribute("Id", true);
            }
        }
        return doc;
    }

    public static Element signature(Document doc) {
        // Returns the first ds:Signature in document order, or null if there is none. In
        // counter-signed XAdES the counter signature is nested inside the main one, so this
        // returns the main signature.
        return (Element) doc.getElementsByTagNameNS(DS, "Signature").item(0);
    }

    static XAdESVerificationResult verify(byte[] xml) throws Exception {
        // An empty in-memory PKCS12 store holding only the test certificate serves as the trust
        // anchor.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("test", x509);
        // Revocation checking is turned off, so only path building to the anchor and the signature
        // itself are checked.
        return new XadesVerificationProfile(PKIXCertificateValidationProvider.builder(trust).checkRevocation(false).build())
                .newVerifier().verify(signature(parse(xml)), new SignatureSpecificVerificationOptions());
    }
}
