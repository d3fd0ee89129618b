/*
 * Stand-in for the maker's XML signing library (tr.com.cs.*), which cannot be had: only the
 * members the program calls.
 */
package tr.com.cs.xml.profiles;

import tr.com.cs.signer.xml.SignPropsConstants;

public class XMLSignProfile {

    public static XMLSignProfile buildEFaturaProfile(byte[] document) {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public static XMLSignProfile buildEFaturaProfile(String id) {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public static XMLSignProfile buildEDefterProfile(String uri) {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public static XMLSignProfile buildEBeratProfile(String uri) {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public static XMLSignProfile buildEDefterRaporProfile(String uri) {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public void setSignType(SignPropsConstants.XMLSignType type) {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }

    public String getApplication() {
        throw new UnsupportedOperationException("İMZALA for XML: issue 6");
    }
}
