package com.cs.kep.signer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import tr.com.cs.signer.cert.C_CertUtil;

class SignerUtilPdfTest {

    @Test
    void signsPdfVisiblyAtTopLeft() throws Throwable {
        Security.addProvider(new BouncyCastleProvider());
        Params.isTest = true;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test Kişi, SERIALNUMBER=12345678901");
        long now = System.currentTimeMillis();
        X509Certificate x509 = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(now - 3600000), new Date(now + 86400000), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, pdf);
        document.open();
        document.add(new Paragraph("Deneme belgesi"));
        document.close();

        String signed = SignerUtil.signPdf(Security.getProvider("BC"), keys.getPrivate(),
                                           C_CertUtil.createFrom(x509), pdf.toByteArray(), null, null, null);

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
        assertTrue(box.getLeft() >= page.getLeft() && box.getRight() <= page.getWidth() / 2);
        assertTrue(box.getTop() <= page.getTop() && box.getBottom() >= page.getHeight() / 2);
    }
}
