/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.cms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.der.C_DERObject;
import tr.com.cs.signer.der.I_DER_Tags;
import tr.com.cs.signer.der.T_OCTETSTRING;

/** One signer of a SignedData, signing with RSA over its signed attributes. */
public class C_SignerInfo {

    private final SignerIdentifier sid;
    private AlgorithmIdentifier digestAlgorithm;
    private final List<T_Attribute> signedAttrs = new ArrayList<T_Attribute>();
    private final AlgorithmIdentifier signatureAlgorithm;
    private T_OCTETSTRING signature;
    private final ASN1Set unsignedAttrs;

    public C_SignerInfo(C_Certificate cert) throws Exception {
        sid = new SignerIdentifier(new IssuerAndSerialNumber(Certificate.getInstance(cert.encodeDER())));
        signatureAlgorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption);
        unsignedAttrs = null;
    }

    public C_SignerInfo(C_DERObject der) {
        this(SignerInfo.getInstance(der.getEncoded()));
    }

    C_SignerInfo(SignerInfo si) {
        sid = si.getSID();
        digestAlgorithm = si.getDigestAlgorithm();
        if (si.getAuthenticatedAttributes() != null) {
            for (ASN1Encodable attr : si.getAuthenticatedAttributes()) {
                signedAttrs.add(new T_Attribute(Attribute.getInstance(attr)));
            }
        }
        signatureAlgorithm = si.getDigestEncryptionAlgorithm();
        signature = new T_OCTETSTRING(si.getEncryptedDigest().getOctets());
        unsignedAttrs = si.getUnauthenticatedAttributes();
    }

    public void setDigestAlgorithm(C_AlgorithmIdentifier algorithm) {
        digestAlgorithm = algorithm.toASN1();
    }

    AlgorithmIdentifier getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /** Index -1 appends; any other index inserts there. */
    public void addAttribute(T_Attribute attribute, int index) {
        if (index < 0) {
            signedAttrs.add(attribute);
        } else {
            signedAttrs.add(index, attribute);
        }
    }

    public void addAttribute(T_Attribute attribute) {
        addAttribute(attribute, -1);
    }

    /** The signed attributes in DER's SET OF order, the order encodeDER writes; null when none. */
    public Collection<T_Attribute> getSignedAttrs() {
        if (signedAttrs.isEmpty()) {
            return null;
        }
        List<T_Attribute> ordered = new ArrayList<T_Attribute>();
        for (ASN1Encodable attr : attributeSet()) {
            for (T_Attribute a : signedAttrs) {
                if (a.toASN1().equals(attr) && !ordered.contains(a)) {
                    ordered.add(a);
                    break;
                }
            }
        }
        return ordered;
    }

    private DERSet attributeSet() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        for (T_Attribute a : signedAttrs) {
            v.add(a.toASN1());
        }
        return new DERSet(v);
    }

    public void setSignature(T_OCTETSTRING signature) {
        this.signature = signature;
    }

    public T_OCTETSTRING getSignature() {
        return signature;
    }

    SignerInfo toASN1() {
        return new SignerInfo(sid, digestAlgorithm, signedAttrs.isEmpty() ? null : attributeSet(), signatureAlgorithm,
                new DEROctetString(signature.getValue()), unsignedAttrs);
    }

    public byte[] encodeDER() throws Exception {
        return toASN1().getEncoded("DER");
    }

    /** The signingTime attribute's date, or null without one. */
    public Date getSigningTime() {
        for (T_Attribute a : signedAttrs) {
            if (CMSAttributes.signingTime.equals(a.toASN1().getAttrType())) {
                return Time.getInstance(a.toASN1().getAttrValues().getObjectAt(0)).getDate();
            }
        }
        return null;
    }

    /** Checks this signer over the SignedData's content with the certificate it holds. */
    public I_DER_Tags.VALIDITY verify(C_SignedData sd) {
        try {
            CMSSignedData cms = new CMSSignedData(new ContentInfo(CMSObjectIdentifiers.signedData, sd.toASN1()));
            for (SignerInformation si : cms.getSignerInfos().getSigners()) {
                if (si.toASN1Structure().equals(toASN1())) {
                    for (Object holder : cms.getCertificates().getMatches(si.getSID())) {
                        if (si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider())
                                .build((X509CertificateHolder) holder))) {
                            return I_DER_Tags.VALIDITY.VALID;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return I_DER_Tags.VALIDITY.INVALID;
    }
}
