/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with the JDK and BouncyCastle.
 */
package tr.com.cs.signer.cert;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;

/** An X.509 certificate. */
public class C_Certificate {

    private final X509Certificate certificate;

    C_Certificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    X509Certificate getX509() {
        return certificate;
    }

    public C_Name getSubject() {
        return new C_Name(X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()));
    }

    public String getSubjectName() {
        return certificate.getSubjectX500Principal().getName();
    }

    /** Valid at the date, and, where the certificate has a key usage, meant for signatures. */
    public boolean validForSign(Date date) {
        try {
            certificate.checkValidity(date);
        } catch (Exception e) {
            return false;
        }
        boolean[] usage = certificate.getKeyUsage();
        return usage == null || usage[0] || usage[1];
    }

    /** Marks the signing certificate; nothing in this stand-in depends on the mark. */
    public void setSignerCert(boolean signerCert) {
    }

    public byte[] encodeDER() throws CertificateEncodingException {
        return certificate.getEncoded();
    }

    /** Fills the list with the path from this certificate up; no issuer store is held. */
    public void getCertPath(List<C_Certificate> path) {
        path.add(this);
    }
}
