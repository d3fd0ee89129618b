/*
 * Stand-in for the maker's XML signing library (tr.com.cs.*), which cannot be had: only the
 * members the program calls.
 */
package tr.com.cs.xml.signer;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.xml.profiles.XMLSignProfile;

public class XmlSigner {

    public XmlSigner(String application, C_Certificate certificate, PrivateKey key, KeyStore keyStore,
                     InputStream configStream, boolean stream) {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public byte[] xmlSign(InputStream input, XMLSignProfile profile) throws Exception {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public byte[] xmlSign(byte[] input, XMLSignProfile profile) throws Exception {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public byte[] counterSign(byte[] input, XMLSignProfile profile) throws Exception {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }
}
