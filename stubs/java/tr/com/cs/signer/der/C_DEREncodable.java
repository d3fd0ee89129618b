/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.der;

import java.io.Serializable;

import org.w3c.dom.Node;

/** Something with a DER form and an XML form. */
public abstract class C_DEREncodable implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract byte[] encodeDER() throws Exception;

    public abstract void toXML(Node parentXML);
}
