/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with the JDK.
 */
package tr.com.cs.signer.cert;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class C_CertUtil {

    public static C_Certificate createFrom(X509Certificate certificate) {
        return new C_Certificate(certificate);
    }

    public static X509Certificate createFrom(C_Certificate certificate) {
        return certificate.getX509();
    }

    public static C_Certificate readFromIS(InputStream is) throws CertificateException {
        return new C_Certificate((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is));
    }
}
