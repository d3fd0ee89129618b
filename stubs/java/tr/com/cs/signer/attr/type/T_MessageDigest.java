/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.attr.type;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;

public class T_MessageDigest extends T_Attribute {

    public T_MessageDigest(byte[] digest) {
        super(CMSAttributes.messageDigest, new DEROctetString(digest));
    }
}
