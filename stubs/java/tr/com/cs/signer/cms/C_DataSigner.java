/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.cms;

import java.security.PrivateKey;
import java.security.Provider;
import java.util.Collection;
import java.util.Collections;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import tr.com.cs.signer.attr.type.T_Attribute;
import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_Properties;

/** Signs data into an attached SignedData. */
public class C_DataSigner {

    private final byte[] data;
    private C_SignedData signedData;

    public C_DataSigner(byte[] data) {
        this.data = data;
    }

    /** The extra signed attributes, when given, join the standard ones. */
    public void sign(Provider provider, C_Certificate cert, PrivateKey key, Collection<T_Attribute> attributes)
            throws Exception {
        ASN1EncodableVector extra = new ASN1EncodableVector();
        if (attributes != null) {
            for (T_Attribute a : attributes) {
                extra.add(a.toASN1());
            }
        }
        String algorithm = C_Properties.USESHA256 ? "SHA256withRSA" : "SHA1withRSA";
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(extra)))
                .build(new JcaContentSignerBuilder(algorithm).setProvider(provider).build(key), C_CertUtil.createFrom(cert)));
        generator.addCertificates(new JcaCertStore(Collections.singletonList(C_CertUtil.createFrom(cert))));
        SignedData sd = SignedData.getInstance(generator.generate(new CMSProcessableByteArray(data), true)
                .toASN1Structure().getContent());
        signedData = new C_SignedData(sd);
    }

    public C_SignedData getSignedData() {
        return signedData;
    }
}
