/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.attr.type;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;

import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;

/** A CMS attribute: a type and one value. */
public class T_Attribute {

    private final Attribute attribute;

    public T_Attribute(Attribute attribute) {
        this.attribute = attribute;
    }

    protected T_Attribute(ASN1ObjectIdentifier type, ASN1Encodable value) {
        this(new Attribute(type, new DERSet(value)));
    }

    public T_OBJECTIDENTIFIER getAttrType() {
        return new T_OBJECTIDENTIFIER(attribute.getAttrType().getId());
    }

    public Attribute toASN1() {
        return attribute;
    }

    public byte[] encodeDER() throws Exception {
        return attribute.getEncoded(ASN1Encoding.DER);
    }
}
