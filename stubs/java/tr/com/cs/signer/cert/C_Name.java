/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with the JDK and BouncyCastle.
 */
package tr.com.cs.signer.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/** A certificate's subject or issuer name. */
public class C_Name {

    private final X500Name name;

    public C_Name(X500Name name) {
        this.name = name;
    }

    public String commonName() {
        return value(BCStyle.CN);
    }

    /** The TC identity number, held in the subject's SERIALNUMBER. */
    public String UIDNumber() {
        return value(BCStyle.SERIALNUMBER);
    }

    private String value(ASN1ObjectIdentifier type) {
        RDN[] rdns = name.getRDNs(type);
        return rdns.length == 0 ? null : IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    @Override
    public String toString() {
        return name.toString();
    }
}
