/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.attr.type;

import org.bouncycastle.asn1.cms.CMSAttributes;

import tr.com.cs.signer.der.T_OBJECTIDENTIFIER;

public class T_ContentType extends T_Attribute {

    public T_ContentType(T_OBJECTIDENTIFIER contentType) {
        super(CMSAttributes.contentType, contentType.toASN1());
    }
}
