/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.attr.type;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

import tr.com.cs.signer.attr.value.C_ESSSigningCertificate;

public class T_SigningCertificate extends T_Attribute {

    public T_SigningCertificate(C_ESSSigningCertificate value) {
        super(PKCSObjectIdentifiers.id_aa_signingCertificate, value.toASN1());
    }
}
