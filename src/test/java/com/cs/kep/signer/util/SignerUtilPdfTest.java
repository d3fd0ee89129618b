/*
 * Signs a one-page PDF built in memory with SignerUtil.signPdf and reads the result back with
 * iText. The test decodes the Base64 result and checks that there is a single signature, that it
 * covers the whole file, and that it verifies with the test certificate. It also checks that the
 * visible signature box lies in the top-left quarter of page 1.
 */
package com.cs.kep.signer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import com.cs.kep.signer.TestCerts;

import tr.com.cs.signer.cert.C_CertUtil;

public class SignerUtilPdfTest {

    /** A one-page PDF holding the text. */
    public static byte[] pdf(String text) throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        // The writer must be bound to the document before open(). close() flushes the finished PDF
        // into the byte stream, so toByteArray() holds a complete file only after it.
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph(text));
        document.close();
        return pdf.toByteArray();
    }

    @Test
    void signsPdfVisiblyAtTopLeft() throws Throwable {
        TestCerts certs = new TestCerts();
        KeyPair keys = certs.keys;
        X509Certificate x509 = certs.certificate;
        // Sets the shared static Params.isTest flag before signing. Nothing here resets it, so it
        // stays set for later tests in the same JVM.
        Params.isTest = true;

        String signed = SignerUtil.signPdf(Security.getProvider("BC"), keys.getPrivate(),
                                           C_CertUtil.createFrom(x509), pdf("Deneme belgesi"), null, null, null);

        // The MIME decoder accepts line breaks inside the Base64 text returned by signPdf.
        PdfReader reader = new PdfReader(Base64.getMimeDecoder().decode(signed));
        AcroFields fields = reader.getAcroFields();
        List<String> names = fields.getSignatureNames();
        assertEquals(1, names.size());
        assertTrue(fields.signatureCoversWholeDocument(names.get(0)));
        PdfPKCS7 pkcs7 = fields.verifySignature(names.get(0));
        assertTrue(pkcs7.verify());
        assertEquals(x509, pkcs7.getSigningCertificate());

        List<AcroFields.FieldPosition> positions = fields.getFieldPositions(names.get(0));
        assertEquals(1, positions.size());
        assertEquals(1, positions.get(0).page);
        Rectangle box = positions.get(0).position;
        Rectangle page = reader.getPageSize(1);
        assertTrue(box.getWidth() > 0 && box.getHeight() > 0);
        // PDF coordinates grow upward from the bottom-left corner, so "top-left" means the box
        // sits in the left half and its bottom edge is above mid-height. On the default A4 page
        // (595 by 842) that means right ≤ 297.5 and bottom ≥ 421.
        assertTrue(box.getLeft() >= page.getLeft() && box.getRight() <= page.getWidth() / 2);
        assertTrue(box.getTop() <= page.getTop() && box.getBottom() >= page.getHeight() / 2);
    }
}
