/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.cms;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class C_AlgorithmIdentifier {

    private final AlgorithmIdentifier value;

    C_AlgorithmIdentifier(AlgorithmIdentifier value) {
        this.value = value;
    }

    public static C_AlgorithmIdentifier createAlgorithm(String oid) {
        return new C_AlgorithmIdentifier(new AlgorithmIdentifier(new ASN1ObjectIdentifier(oid)));
    }

    AlgorithmIdentifier toASN1() {
        return value;
    }
}
