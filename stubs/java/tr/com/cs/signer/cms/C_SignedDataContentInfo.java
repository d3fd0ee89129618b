/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.cms;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

/** A ContentInfo of type signedData. */
public class C_SignedDataContentInfo {

    private final C_SignedData signedData;

    public C_SignedDataContentInfo(C_SignedData signedData) {
        this.signedData = signedData;
    }

    public void writeDEREncoded(OutputStream os) throws IOException {
        new ContentInfo(CMSObjectIdentifiers.signedData, signedData.toASN1()).encodeTo(os, ASN1Encoding.DER);
    }
}
