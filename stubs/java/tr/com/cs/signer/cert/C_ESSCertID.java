/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.cert;

import java.security.MessageDigest;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.ess.ESSCertID;

/** ESSCertID: the SHA-1 hash of the certificate with its issuer and serial number. */
public class C_ESSCertID {

    private final ESSCertID value;

    public C_ESSCertID(C_Certificate certificate) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(certificate.encodeDER());
        X500Name issuer = X500Name.getInstance(certificate.getX509().getIssuerX500Principal().getEncoded());
        value = new ESSCertID(hash, new IssuerSerial(new GeneralNames(new GeneralName(issuer)),
                certificate.getX509().getSerialNumber()));
    }

    public ESSCertID toASN1() {
        return value;
    }
}
