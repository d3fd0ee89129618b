/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.attr.value;

import org.bouncycastle.asn1.ess.SigningCertificate;

import tr.com.cs.signer.cert.C_ESSCertID;

/** ESS SigningCertificate (RFC 2634) naming one certificate. */
public class C_ESSSigningCertificate {

    private final SigningCertificate value;

    public C_ESSSigningCertificate(C_ESSCertID certID) {
        value = new SigningCertificate(certID.toASN1());
    }

    public SigningCertificate toASN1() {
        return value;
    }
}
