/*
 * Stand-in for the maker's PDF signing library (tr.com.cs.*), which cannot be had: only the
 * members the program calls, doing the real work with iText 5 and BouncyCastle.
 */
package tr.com.cs.pdf.signer;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Collection;

import com.itextpdf.text.Font;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.CrlClient;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.OcspClient;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.itextpdf.text.pdf.security.TSAClient;

/** Signs a PDF with a detached CMS signature and shows it as a box at the top left of page 1. */
public class PAdESSigner {

    public enum SIGNATURE_TYPE {
        PAdES_BES
    }

    public enum SIGNATURE_lOCATION {
        TOP_LEFT
    }

    private final Certificate[] chain;
    private final PrivateKey key;
    private final String digestAlgorithm;
    private final String providerName;
    private final MakeSignature.CryptoStandard standard;

    public PAdESSigner(SIGNATURE_TYPE type, Certificate[] chain, PrivateKey key, String digestAlgorithm,
                       String providerName, MakeSignature.CryptoStandard standard, SIGNATURE_lOCATION location) {
        this.chain = chain;
        this.key = key;
        this.digestAlgorithm = digestAlgorithm;
        this.providerName = providerName;
        this.standard = standard;
    }

    public byte[] doPdfSign(byte[] pdf, String reason, String location, String contactInfo, Calendar signDate,
                            TSAClient tsaClient, OcspClient ocspClient, Collection<CrlClient> crlList,
                            String visibleText) throws Exception {
        PdfReader reader = new PdfReader(pdf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Append mode keeps the original bytes, so signatures already in the file stay valid.
        PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        if (reason != null) {
            appearance.setReason(reason);
        }
        if (location != null) {
            appearance.setLocation(location);
        }
        if (contactInfo != null) {
            appearance.setContact(contactInfo);
        }
        if (signDate != null) {
            appearance.setSignDate(signDate);
        }
        // Helvetica in the Turkish code page, so that ş, ı and ğ of the text are shown.
        appearance.setLayer2Font(new Font(BaseFont.createFont(BaseFont.HELVETICA, "Cp1254", BaseFont.NOT_EMBEDDED)));
        appearance.setLayer2Text(visibleText);
        // A 240 x 60 point box, 30 points in from the top left corner of the first page.
        Rectangle page = reader.getCropBox(1);
        appearance.setVisibleSignature(new Rectangle(page.getLeft() + 30, page.getTop() - 90,
                                                     page.getLeft() + 270, page.getTop() - 30), 1, null);

        PrivateKeySignature signature = new PrivateKeySignature(key, digestAlgorithm, providerName);
        try {
            Signature.getInstance(signature.getHashAlgorithm() + "with" + signature.getEncryptionAlgorithm(),
                                  providerName);
        } catch (NoSuchAlgorithmException e) {
            // The provider does not offer the algorithm: the choice is left to the JVM.
            signature = new PrivateKeySignature(key, digestAlgorithm, null);
        }
        MakeSignature.signDetached(appearance, new BouncyCastleDigest(), signature, chain, crlList, ocspClient,
                                   tsaClient, 0, standard);
        return out.toByteArray();
    }
}
