/*
 * Stand-in for the maker's XML signing library (tr.com.cs.*), which cannot be had: only the
 * members the program calls, handing the XAdES work to xades4j.
 */
package tr.com.cs.xml.signer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.xml.SignPropsConstants;
import tr.com.cs.xml.profiles.XMLSignProfile;
import xades4j.algorithms.EnvelopedSignatureTransform;
import xades4j.production.BasicSignatureOptions;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesFormatExtenderProfile;
import xades4j.production.XadesSigner;
import xades4j.production.XadesSigningProfile;
import xades4j.production.XadesTSigningProfile;
import xades4j.properties.CounterSignatureProperty;
import xades4j.properties.UnsignedProperties;
import xades4j.properties.UnsignedSignatureProperty;
import xades4j.providers.impl.DirectKeyingDataProvider;
import xades4j.providers.impl.HttpTsaConfiguration;
import xades4j.utils.DOMHelper;

/**
 * Enveloped XAdES signatures of whole documents (reference "" with the enveloped-signature
 * transform), placed and typed as the profile says. The key's provider is chosen by JCA from the
 * key (SunPKCS11 for a card, BouncyCastle in test mode).
 */
public class XmlSigner {

    static {
        // Base64 values (SignatureValue, certificate) on one line; with Santuario's default CR LF
        // breaks the serializer would write each CR as &#13;. Read once, when Santuario loads.
        if (System.getProperty("org.apache.xml.security.ignoreLineBreaks") == null) {
            System.setProperty("org.apache.xml.security.ignoreLineBreaks", "true");
        }
    }

    private final X509Certificate certificate;
    private final PrivateKey key;
    private final InputStream configStream;

    /**
     * application is the profile's own name and keyStore is not needed (key and certificate come
     * directly). stream is true for the documents of the e-defter stream and false for e-Fatura;
     * what differs between them (placement, sign type) is already in the profile.
     */
    public XmlSigner(String application, C_Certificate certificate, PrivateKey key, KeyStore keyStore,
                     InputStream configStream, boolean stream) {
        org.apache.xml.security.Init.init();
        this.certificate = C_CertUtil.createFrom(certificate);
        this.key = key;
        this.configStream = configStream;
    }

    public byte[] xmlSign(InputStream input, XMLSignProfile profile) throws Exception {
        Document doc = parse(input);
        newSigner(profile).sign(new SignedDataObjects(
                new DataObjectReference("").withTransform(new EnvelopedSignatureTransform())),
                profile.getSignatureParent(doc));
        return serialize(doc);
    }

    public byte[] xmlSign(byte[] input, XMLSignProfile profile) throws Exception {
        return xmlSign(new ByteArrayInputStream(input), profile);
    }

    /** Adds a xades:CounterSignature over the ds:SignatureValue of the document's first signature. */
    public byte[] counterSign(byte[] input, XMLSignProfile profile) throws Exception {
        Document doc = parse(new ByteArrayInputStream(input));
        Element signature = (Element) doc.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
        if (signature == null) {
            throw new Exception("Belgede karşı imza atılacak imza bulunamadı");
        }
        // Parsed Id attributes are not IDs yet; the counter-signature's reference "#..." needs them.
        NodeList all = doc.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            DOMHelper.useIdAsXmlId((Element) all.item(i));
        }
        UnsignedSignatureProperty counter = new CounterSignatureProperty(newSigner(profile));
        new XadesFormatExtenderProfile().getFormatExtender().enrichSignature(
                new XMLSignature(signature, ""), new UnsignedProperties(Collections.singletonList(counter)));
        return serialize(doc);
    }

    private XadesSigner newSigner(XMLSignProfile profile) throws Exception {
        DirectKeyingDataProvider keyingData = new DirectKeyingDataProvider(certificate, key);
        XadesSigningProfile xades;
        if (profile.getSignType() == SignPropsConstants.XMLSignType.XAdES_T) {
            xades = new XadesTSigningProfile(keyingData).with(new HttpTsaConfiguration(tsaUrl()));
        } else {
            xades = new XadesBesSigningProfile(keyingData);
        }
        String signatureId = "Signature_" + profile.getId().replaceAll("[^A-Za-z0-9._-]", "_");
        return xades
                // The program checks the certificate itself (SignerUtil; not in test mode).
                .withBasicSignatureOptions(new BasicSignatureOptions().checkCertificateValidity(false).checkKeyUsage(false))
                .withElementIdGenerator(() -> (ns, name) -> Constants.SignatureSpecNS.equals(ns) && "Signature".equals(name)
                        ? signatureId : name.toLowerCase() + "-" + UUID.randomUUID())
                .newSigner();
    }

    /** The time-stamp address, key tsa.url of the settings stream. */
    private String tsaUrl() throws Exception {
        Properties settings = new Properties();
        if (configStream != null) {
            settings.load(configStream);
        }
        String url = settings.getProperty("tsa.url");
        if (url == null || url.trim().isEmpty()) {
            throw new Exception("Zaman damgası adresi (tsa.url) ayarlarda bulunamadı");
        }
        return url.trim();
    }

    private static Document parse(InputStream input) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        return dbf.newDocumentBuilder().parse(input);
    }

    private static byte[] serialize(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }
}
