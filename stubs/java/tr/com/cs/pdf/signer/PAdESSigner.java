/*
 * Stand-in for the maker's PDF signing library (tr.com.cs.*), which cannot be had: only the
 * members the program calls.
 */
package tr.com.cs.pdf.signer;

import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Collection;

import com.itextpdf.text.pdf.security.CrlClient;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.OcspClient;
import com.itextpdf.text.pdf.security.TSAClient;

public class PAdESSigner {

    public enum SIGNATURE_TYPE {
        PAdES_BES
    }

    public enum SIGNATURE_lOCATION {
        TOP_LEFT
    }

    public PAdESSigner(SIGNATURE_TYPE type, Certificate[] chain, PrivateKey key, String digestAlgorithm,
                       String providerName, MakeSignature.CryptoStandard standard, SIGNATURE_lOCATION location) {
    }

    public byte[] doPdfSign(byte[] pdf, String reason, String location, String contactInfo, Calendar signDate,
                            TSAClient tsaClient, OcspClient ocspClient, Collection<CrlClient> crlList,
                            String visibleText) throws Exception {
        throw new UnsupportedOperationException("İMZALA for PDF documents: issue 5");
    }
}
