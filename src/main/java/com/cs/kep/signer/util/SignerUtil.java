/*
 * Static entry points for producing electronic signatures: CMS signatures built in two steps (sign
 * a digest, then assemble the signed file), CMS over raw bytes, PAdES over PDF bytes, and XAdES
 * over XML ledgers and invoices, including counter-signing. Each method first checks that the
 * certificate is valid for signing now, unless Params.isTest is set; in that case it switches
 * C_Properties flags instead. The two-step CMS flow travels as one string framed by the shared
 * certificate markers. That string is written by signMessageDigest and split again by
 * createAndSaveSignedDocument. C_Properties.USESHA256 drives the digest and signature algorithms
 * on that path.
 */
package com.cs.kep.signer.util;

import com.itextpdf.text.pdf.security.MakeSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.BERTags;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.w3c.dom.Node;

import tr.com.cs.pdf.signer.PAdESSigner;
import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.attr.type.T_ContentType;
import tr.com.cs.signer.attr.type.T_MessageDigest;
import tr.com.cs.signer.attr.type.T_SigningCertificate;
import tr.com.cs.signer.attr.type.T_SigningTime;
import tr.com.cs.signer.attr.value.C_ESSSigningCertificate;
import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_ESSCertID;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cms.C_AlgorithmIdentifier;
import tr.com.cs.signer.cms.C_DataSigner;
import tr.com.cs.signer.cms.C_EncapsulatedContentInfo;
import tr.com.cs.signer.cms.C_SignedData;
import tr.com.cs.signer.cms.C_SignedDataContentInfo;
import tr.com.cs.signer.cms.C_SignerInfo;
import tr.com.cs.signer.der.C_DEREncodable;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.C_DERUtil;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;
import tr.com.cs.signer.der.T_OCTETSTRING;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;
import tr.com.cs.signer.xml.SignPropsConstants;
import tr.com.cs.xml.profiles.XMLSignProfile;
import tr.com.cs.xml.signer.XmlSigner;

/**
 * Instances carry no DER content of their own; all signing work is done by the static methods
 * below.
 */
@SuppressWarnings("unchecked")
public class SignerUtil extends C_DEREncodable {
    private static final long serialVersionUID = 1L;

    /**
     * These two markers frame the base64 certificate in the string passed between
     * signMessageDigest and createAndSaveSignedDocument. The producer and the parser must
     * therefore use the same values.
     */
    private static String certBeginMarker = "-----BEGIN CERTIFICATE-----";
    private static String certEndMarker = "-----END CERTIFICATE-----";

    @Override
    public byte[] encodeDER() throws Exception {
        // There is no encoding to produce, so null is returned.
        return null;
    }

    @Override
    public void toXML(Node parentXML) {
    }

    /**
     * Back-end imzalama yapmak için kullanılır. Verilen özet değeri imzalanır;
     * sertifika ve SignerInfo birleştirilerek döndürülür.
     *
     * Dönen değer createAndSaveSignedDocument metoduna verilerek imzalı dosya oluşturulabilir.
     */
    public static String signMessageDigest(Provider provider, PrivateKey privateKey, C_Certificate cert,
                                           String contentTypeID, byte[] receivedDataDigest,
                                           Collection<T_Attribute> attributes) throws Exception {
        // In test mode the validity check is skipped and loadTestCerts is switched on through
        // C_Properties instead. The same pattern opens every public method in this class.
        if (!Params.isTest) {
            if (!cert.validForSign(new Date())) {
                throw new Exception("Sertifika Geçerli Değil : " + cert.getSubject().commonName());
            }
        } else {
            C_Properties.setProperty("loadTestCerts", "true");
        }
        cert.setSignerCert(true);

        //Gerekli verilere sahip signerinfo oluşturulur.
        C_SignerInfo signerInfo = new C_SignerInfo(cert);
        // The flag chosen here is also read again when the signature algorithm is picked below, so
        // the digest algorithm identifier and the signature algorithm always agree. The caller's
        // receivedDataDigest must be computed with that same hash.
        signerInfo.setDigestAlgorithm(C_AlgorithmIdentifier.createAlgorithm(C_Properties.USESHA256 ?
                                                                                    "2.16.840.1.101.3.4.2.1"
                : "1.3.14.3.2.26"));

        //İçerik tipi özelliği eklenir.
        C_Logger.info("Özet Algoritma    : " + (C_Properties.USESHA256 ? "SHA-256" : "SHA1"));
        T_ContentType ctAttr = new T_ContentType(new T_OBJECTIDENTIFIER(contentTypeID));
        // The content type comes straight from the caller's OID string, so it must match the type
        // of the data whose digest was supplied.
        signerInfo.addAttribute(ctAttr, -1);

        //Signing time imzalı özelliklere eklenir.
        T_SigningTime stAttr = new T_SigningTime();
        signerInfo.addAttribute(stAttr, -1);

        //Signer infoya imzasının getireceği mdattr set edilir
        T_MessageDigest mdAttr = new T_MessageDigest(receivedDataDigest);
        // The supplied digest is embedded as is and never recomputed here. The signature therefore
        // vouches for whatever content produced these bytes.
        signerInfo.addAttribute(mdAttr, -1);

        //Sertifikada imza işlemi için kullanılır.
        C_ESSSigningCertificate essSignCert = new C_ESSSigningCertificate(new C_ESSCertID(cert));
        T_SigningCertificate scAttr = new T_SigningCertificate(essSignCert);
        signerInfo.addAttribute(scAttr, -1);

        // Passing null adds only the four attributes above; every other caller attribute is
        // appended after them.
        if (attributes != null) {
            //Signerinfo ya istendiği kadar attribute eklenebilir
            for (T_Attribute attr : attributes) {
                //Zaman damgası (timestamp token) özelliği eklenmez
                if (!attr.getAttrType().toString().equals("1.2.840.113549.1.9.16.2.14")) {
                    signerInfo.addAttribute(attr);
                }
            }
        }
        Signature signature;
        // Only the SHA-256 branch has a fallback. In the SHA-1 branch a provider without
        // SHA1WithRSA makes the NoSuchAlgorithmException reach the caller.
        if (C_Properties.USESHA256) {
            C_Logger.info("İmza Algoritma         : SHA256WithRSA 1.2.840.113549.1.1.11");
            try {
                // Sağlayıcı bu algoritmayı desteklemiyorsa sağlayıcı seçimi sisteme bırakılır.
                signature = Signature.getInstance("SHA256WithRSA", provider);
            } catch (NoSuchAlgorithmException ex) {
                C_Logger.debug("Mevcut Provider : " + provider.getInfo() +
                               ", SHA256WithRSA algoritmasını desteklemiyor. Provider seçimi sisteme bırakıldı.");
                // Without a provider argument, the JCA picks the first installed provider that
                // offers the algorithm.
                signature = Signature.getInstance("SHA256WithRSA");
            }
        } else {
            C_Logger.info("İmza Algoritma         : SHA1WithRSA 1.2.840.113549.1.1.5");
            signature = Signature.getInstance("SHA1WithRSA", provider);
        }
        C_Logger.info("İmza Sağlayıcı         : " + signature.getProvider());
        signature.initSign(privateKey);
        //SignerInfo'da imzalı özellikler varsa DER SET olarak kodlanıp imzalanır
        if (signerInfo.getSignedAttrs() != null) {
            C_Logger.info("İmzalı Özellikleri(Signed Attributes) Kullanarak İmzala");
            // The signed attributes are concatenated in stored order and wrapped under a universal
            // constructed SET tag, which is the form CMS signs. Only this encoding, not the
            // content, is fed to the signature.
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            for (T_Attribute attribute : signerInfo.getSignedAttrs()) {
                tmp.write(attribute.encodeDER());
            }
            byte[] derBytes = C_DERUtil.encode(BERTags.UNIVERSAL, BERTags.CONSTRUCTED, BERTags.SET, tmp.toByteArray());
            signature.update(derBytes);
        }
        //imzalamaya başla
        byte[] signatureValue = signature.sign();
        // The raw signature bytes are stored in the signer info, so they become part of the
        // encoding produced below.
        signerInfo.setSignature(new T_OCTETSTRING(signatureValue));

        C_Logger.info("İmza Değeri            : " + signerInfo.getSignature().toString());
        // The result is "-----BEGIN CERTIFICATE-----", then base64 of the certificate DER, then
        // "-----END CERTIFICATE-----", then base64 of the signer info DER. No separators are
        // added, so the parser splits purely on the markers.
        return certBeginMarker + C_Util.getBase64encoder().encode(cert.encodeDER()) + certEndMarker +
               C_Util.getBase64encoder().encode(signerInfo.encodeDER());

    }

    public static void createAndSaveSignedDocument(String certAndSignerInfo, String inputFilePath,
                                                   String outputFileName, boolean external) throws Throwable {
        /*
         * signMessageDigest ile birleştirilmiş sertifika ve imza bilgisini
         * ayrıştırıp imzalı dosyayı oluşturur.
         */
        if (!certAndSignerInfo.startsWith(certBeginMarker)) {
            throw new Exception("HATA");
        }
        // A string without the end marker gives index -1, and the substring call then throws. A
        // string without the begin marker was already rejected above.
        int index = certAndSignerInfo.indexOf(certEndMarker);
        String certBase64 = certAndSignerInfo.substring(certBeginMarker.length(), index);
        C_Certificate cert = C_CertUtil.readFromIS(
                new ByteArrayInputStream(C_Util.getBase64decoder().decodeBuffer(certBase64)));
        C_SignerInfo signerInfo = new C_SignerInfo(
                new C_DERObject(C_Util.getBase64decoder().decodeBuffer(certAndSignerInfo.substring(index + certEndMarker.length())))
        );

        // Create or load existing SignedData
        C_SignedData sd = null;
        FileInputStream is = null;
        // Any failure to read the input as existing SignedData, even a missing file, is swallowed
        // and leaves sd null. The input is then treated as plain content to wrap.
        try {
            is = new FileInputStream(inputFilePath);
            sd = C_SignedData.getSignedData(is);
        } catch (Exception ex) {
        } finally {
            if (is != null) {
                is.close();
            }
        }
        if (sd == null) {
            // The external flag is handed to the encapsulated content info together with the input
            // file, which controls how the content is carried.
            sd = new C_SignedData(new C_EncapsulatedContentInfo(new File(inputFilePath), external));
        } else {
            // If there are already SignerInfos in the SignedData, validate them
            if (sd.getSignerInfos() != null &&
                C_Properties.getProperty("validate.before.sign", "true").equalsIgnoreCase("true")) {
                // Unless the property validate.before.sign is set to something other than "true",
                // every existing signer must verify as VALID. A single other result aborts, and no
                // output file is written.
                for (C_SignerInfo signerInfo1 : sd.getSignerInfos()) {
                    if (signerInfo1.verify(sd).compareTo(I_DER_Tags.VALIDITY.VALID) != 0) {
                        throw new Exception(
                                "İmzalı dosyada EN AZ bir adet geçersiz imza olduğundan İMZALANAMAZ");
                    }
                }
            }
        }

        // Add client certificate
        sd.addCertificate(cert, signerInfo.getSigningTime());
        //İmza Objesi
        sd.addSignerInfo(signerInfo);

        // The signer info is added as parsed, so its message digest attribute must already match
        // this file's content. The output overwrites outputFileName if that file exists.
        try (OutputStream os = new FileOutputStream(outputFileName)) {
            C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(sd);
            contentInfo.writeDEREncoded(os);
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * C_DataSigner signs the bytes with no extra attributes, passed as null. The result is wrapped
     * in a SignedData ContentInfo, DER encoded in memory and returned as base64.
     */
    public static String signOriginalString(Provider provider, PrivateKey privateKey, C_Certificate cert,
                                            byte[] stringData) throws Throwable {
        if (!Params.isTest) {
            if (!cert.validForSign(new Date())) {
                throw new Exception("Sertifika Geçerli Değil : " + cert.getSubject().commonName());
            }
        } else {
            // Test mode here also sets BYPASS_CERTIFICATE_TEST, which the other methods do not
            // set.
            C_Properties.setProperty("loadTestCerts", "true");
            C_Properties.setProperty("BYPASS_CERTIFICATE_TEST", "true");
        }
        try {
            C_DataSigner signedData = new C_DataSigner(stringData);
            signedData.sign(provider, cert, privateKey, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            C_SignedDataContentInfo contentInfo = new C_SignedDataContentInfo(signedData.getSignedData());
            contentInfo.writeDEREncoded(baos);
            byte[] imzaliData = baos.toByteArray();

            return C_Util.getBase64encoder().encode(imzaliData);
        } catch (Throwable t) {
            // The stack trace goes to standard error and the same throwable is rethrown, so the
            // caller still receives it.
            t.printStackTrace(System.err);
            throw t;
        }
    }

    /**
     * The PDF is signed as PAdES-BES with SHA-256 fixed, whatever USESHA256 says. The provider is
     * passed by name, and the signed PDF comes back base64 encoded.
     */
    public static String signPdf(Provider provider, PrivateKey privateKey, C_Certificate cert, byte[] pdfData,
                                 String reason, String location, String contactInfo) throws Throwable {
        if (!Params.isTest) {
            if (!cert.validForSign(new Date())) {
                throw new Exception("Sertifika Geçerli Değil : " + cert.getSubject().commonName());
            }
        } else {
            C_Properties.setProperty("loadTestCerts", "true");
        }
        // This check runs in test mode as well, so an invalid certificate is refused here even
        // when Params.isTest is set.
        if (!cert.validForSign(new Date())) {
            throw new Exception("Sertifika Geçerli Değil : " + cert.getSubject().commonName());
        }
        try {
            List<C_Certificate> certPathList = new ArrayList<C_Certificate>();
            // getCertPath fills the list. The loop converts each entry in order, and chain[0] is
            // later taken as the signer's own certificate.
            cert.getCertPath(certPathList);
            Certificate[] chain = new Certificate[certPathList.size()];
            for (int i = 0; i < certPathList.size(); i++) {
                C_Certificate certificate = certPathList.get(i);
                chain[i] = C_CertUtil.createFrom(certificate);
            }
            PAdESSigner signer = new PAdESSigner(PAdESSigner.SIGNATURE_TYPE.PAdES_BES, chain, privateKey, "SHA-256",
                                                 provider.getName(),
                                                 MakeSignature.CryptoStandard.CADES, PAdESSigner.SIGNATURE_lOCATION.TOP_LEFT
            );

            X509Certificate signerCertificate = (X509Certificate) chain[0];
            X500Name x500name = new JcaX509CertificateHolder(signerCertificate).getSubject();
            // The first CN of the subject is used. A subject with no CN makes the index 0 access
            // throw before any signing is done.
            RDN cn = x500name.getRDNs(BCStyle.CN)[0];
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date date = new Date();
            // The visible text reads "Bu doküman, <CN> tarafından, <time> tarihinde
            // imzalanmıştır.", where the time is the current moment formatted as yyyy/MM/dd
            // HH:mm:ss in the default time zone.
            String definition = "Bu doküman, " + IETFUtils.valueToString(cn.getFirst().getValue()) +
                                " tarafından, " + dateFormat.format(date) + " tarihinde imzalanmıştır.";
            byte[] imzaliData = signer.doPdfSign(pdfData, null, null, null, null, null, null,
                                                 null, definition
            );

            return C_Util.getBase64encoder().encode(imzaliData);
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * The application name selects an XML signing profile built for xmlUri, and the input stream
     * is signed with it. Setting timestamp raises the profile to XAdES-T.
     */
    public static byte[] signXml(KeyStore keyStore, PrivateKey privateKey, C_Certificate c_cert,
                                 InputStream input, String application, boolean timestamp, InputStream configStream,
                                 String xmlUri) throws Throwable {
        if (!Params.isTest) {
            if (!c_cert.validForSign(new Date())) {
                throw new Exception("Sertifika Geçerli Değil : " + c_cert.getSubject().commonName());
            }
        } else {
            C_Properties.setProperty("loadTestCerts", "true");
        }
        try {
            // The match ignores case, so "E-BERAT" gives opNum 1. Any unlisted name leaves opNum
            // at -1 and falls to the default e-defter profile. A null application throws on
            // equalsIgnoreCase.
            String[] applications = new String[]{"e-defter", "e-berat", "e-defterraporu"};
            int opNum = -1;
            for (int i = 0; i < applications.length; ++i) {
                if (application.equalsIgnoreCase(applications[i])) {
                    opNum = i;
                    break;
                }
            }
            XMLSignProfile profile;
            switch (opNum) {
            case 0:
                profile = XMLSignProfile.buildEDefterProfile(xmlUri);
                break;
            case 1:
                profile = XMLSignProfile.buildEBeratProfile(xmlUri);
                break;
            case 2:
                profile = XMLSignProfile.buildEDefterRaporProfile(xmlUri);
                break;
            default:
                profile = XMLSignProfile.buildEDefterProfile(xmlUri);
            }
            // When timestamp is false, the sign type stays whatever the chosen profile was built
            // with.
            if (timestamp) {
                profile.setSignType(SignPropsConstants.XMLSignType.XAdES_T);
            }
            XmlSigner xs = new XmlSigner(profile.getApplication(), c_cert, privateKey, keyStore, configStream, true);
            return xs.xmlSign(input, profile);
        } catch (Throwable t) {
            throw t;
        }
    }

    public static byte[] signXml_eFatura(KeyStore keyStore, PrivateKey privateKey, C_Certificate c_cert,
                                         byte[] input, InputStream configStream) throws Throwable {
        if (!Params.isTest) {
            if (!c_cert.validForSign(new Date())) {
                throw new Exception("Sertifika Geçerli Değil : " + c_cert.getSubject().commonName());
            }
        } else {
            C_Properties.setProperty("loadTestCerts", "true");
        }
        try {
            // Here the invoice profile is built from the input bytes themselves. The sign type is
            // then fixed at XAdES-BES, so no timestamp option exists.
            XMLSignProfile profile = XMLSignProfile.buildEFaturaProfile(input);
            profile.setSignType(SignPropsConstants.XMLSignType.XAdES_BES);
            XmlSigner xs = new XmlSigner(profile.getApplication(), c_cert, privateKey, keyStore, configStream, false);
            return xs.xmlSign(input, profile);
        } catch (Throwable t) {
            throw t;
        }
    }

    public static byte[] signXml_eFatura_counter(KeyStore keyStore, PrivateKey privateKey, C_Certificate c_cert,
                                                 byte[] input, InputStream configStream) throws Throwable {
        if (!Params.isTest) {
            if (!c_cert.validForSign(new Date())) {
                throw new Exception("Sertifika Geçerli Değil : " + c_cert.getSubject().commonName());
            }
        } else {
            C_Properties.setProperty("loadTestCerts", "true");
        }
        try {
            // This profile is built from a random number string rather than from the input. The
            // input bytes reach only counterSign, which adds a signature over the one already in
            // the document.
            XMLSignProfile profile = XMLSignProfile.buildEFaturaProfile(String.valueOf(Math.random()));
            profile.setSignType(SignPropsConstants.XMLSignType.XAdES_BES);
            XmlSigner xs = new XmlSigner(profile.getApplication(), c_cert, privateKey, keyStore, configStream, false);
            return xs.counterSign(input, profile);
        } catch (Throwable t) {
            throw t;
        }
    }
}
