/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.der;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class T_OBJECTIDENTIFIER {

    private final ASN1ObjectIdentifier oid;

    public T_OBJECTIDENTIFIER(String oid) {
        this.oid = new ASN1ObjectIdentifier(oid);
    }

    public ASN1ObjectIdentifier toASN1() {
        return oid;
    }

    @Override
    public String toString() {
        return oid.getId();
    }
}
