/*
 * Stand-in for the maker's XML signing library (tr.com.cs.*), which cannot be had: only the
 * members the program calls, plus the three getters XmlSigner reads (sign type, id, where the
 * signature goes).
 */
package tr.com.cs.xml.profiles;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.com.cs.signer.xml.SignPropsConstants;

/**
 * What to sign for an application: the sign type, where the signature goes and the id the
 * signature's Id is made from (a random one when none is given).
 */
public class XMLSignProfile {

    private static final String EXT_NS = "urn:oasis:names:specification:ubl:schema:xsd:CommonExtensionComponents-2";
    private static final String CBC_NS = "urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-2";

    private final String application;
    private final String id;
    /** e-Fatura: into ext:UBLExtensions/ext:UBLExtension/ext:ExtensionContent when there is one. */
    private final boolean intoUblExtension;
    private SignPropsConstants.XMLSignType signType = SignPropsConstants.XMLSignType.XAdES_BES;

    private XMLSignProfile(String application, String id, boolean intoUblExtension) {
        this.application = application;
        this.id = id != null ? id : UUID.randomUUID().toString();
        this.intoUblExtension = intoUblExtension;
    }

    /** The id is the invoice's cbc:ID (a child of the root), else a random one. */
    public static XMLSignProfile buildEFaturaProfile(byte[] document) {
        String id = null;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(document));
            Element cbcId = child(doc.getDocumentElement(), CBC_NS, "ID");
            if (cbcId != null && !cbcId.getTextContent().trim().isEmpty()) {
                id = cbcId.getTextContent().trim();
            }
        } catch (Exception e) {
            // Not readable here: the signer reports it when it reads the document.
        }
        return new XMLSignProfile("e-fatura", id, true);
    }

    public static XMLSignProfile buildEFaturaProfile(String id) {
        return new XMLSignProfile("e-fatura", id, true);
    }

    public static XMLSignProfile buildEDefterProfile(String uri) {
        return new XMLSignProfile("e-defter", uri, false);
    }

    public static XMLSignProfile buildEBeratProfile(String uri) {
        return new XMLSignProfile("e-berat", uri, false);
    }

    public static XMLSignProfile buildEDefterRaporProfile(String uri) {
        return new XMLSignProfile("e-defterraporu", uri, false);
    }

    public void setSignType(SignPropsConstants.XMLSignType type) {
        this.signType = type;
    }

    public String getApplication() {
        return application;
    }

    public SignPropsConstants.XMLSignType getSignType() {
        return signType;
    }

    public String getId() {
        return id;
    }

    /** The element the signature is appended to. */
    public Element getSignatureParent(Document doc) {
        Element root = doc.getDocumentElement();
        if (intoUblExtension) {
            Element content = child(child(child(root, EXT_NS, "UBLExtensions"), EXT_NS, "UBLExtension"),
                                    EXT_NS, "ExtensionContent");
            if (content != null) {
                return content;
            }
        }
        return root;
    }

    private static Element child(Element parent, String ns, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ns.equals(n.getNamespaceURI()) && localName.equals(n.getLocalName())) {
                return (Element) n;
            }
        }
        return null;
    }
}
