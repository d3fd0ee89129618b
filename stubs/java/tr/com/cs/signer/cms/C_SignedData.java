/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.cms;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

import tr.com.cs.signer.cert.C_Certificate;

/** CMS SignedData (RFC 5652). */
public class C_SignedData {

    private final List<AlgorithmIdentifier> digestAlgorithms = new ArrayList<AlgorithmIdentifier>();
    private final ContentInfo encapContentInfo;
    private final List<ASN1Encodable> certificates = new ArrayList<ASN1Encodable>();
    private final ASN1Set crls;
    private final List<C_SignerInfo> signerInfos = new ArrayList<C_SignerInfo>();

    public C_SignedData(C_EncapsulatedContentInfo content) {
        encapContentInfo = content.toASN1();
        crls = null;
    }

    C_SignedData(SignedData sd) {
        for (ASN1Encodable alg : sd.getDigestAlgorithms()) {
            digestAlgorithms.add(AlgorithmIdentifier.getInstance(alg));
        }
        encapContentInfo = sd.getEncapContentInfo();
        if (sd.getCertificates() != null) {
            for (ASN1Encodable cert : sd.getCertificates()) {
                certificates.add(cert);
            }
        }
        crls = sd.getCRLs();
        for (ASN1Encodable si : sd.getSignerInfos()) {
            signerInfos.add(new C_SignerInfo(SignerInfo.getInstance(si)));
        }
    }

    /** Reads a ContentInfo of type signedData; anything else is refused. */
    public static C_SignedData getSignedData(InputStream is) throws IOException {
        ContentInfo ci = ContentInfo.getInstance(new ASN1InputStream(is).readObject());
        if (ci == null || !CMSObjectIdentifiers.signedData.equals(ci.getContentType())) {
            throw new IOException("SignedData değil");
        }
        return new C_SignedData(SignedData.getInstance(ci.getContent()));
    }

    public List<C_SignerInfo> getSignerInfos() {
        return signerInfos.isEmpty() ? null : signerInfos;
    }

    /** Adds the certificate unless it is there already; the date is not kept. */
    public void addCertificate(C_Certificate cert, Date date) throws Exception {
        Certificate c = Certificate.getInstance(cert.encodeDER());
        if (!certificates.contains(c)) {
            certificates.add(c);
        }
    }

    public void addSignerInfo(C_SignerInfo signerInfo) {
        signerInfos.add(signerInfo);
        if (!digestAlgorithms.contains(signerInfo.getDigestAlgorithm())) {
            digestAlgorithms.add(signerInfo.getDigestAlgorithm());
        }
    }

    SignedData toASN1() {
        ASN1EncodableVector infos = new ASN1EncodableVector();
        for (C_SignerInfo si : signerInfos) {
            infos.add(si.toASN1());
        }
        return new SignedData(new DERSet(digestAlgorithms.toArray(new AlgorithmIdentifier[0])), encapContentInfo,
                certificates.isEmpty() ? null : new DERSet(certificates.toArray(new ASN1Encodable[0])), crls,
                new DERSet(infos));
    }
}
