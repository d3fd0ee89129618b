/*
 * Each test starts the program through AppletDriver with a request map, drives its fields and
 * buttons and then checks the dialogs the closer read, the framed reply or the signatures
 * themselves, which are verified with BouncyCastle, Apache XML Security or iText. Before every
 * test the library setting is set to akisp11 with no folder, and after every test all windows are
 * closed. Replies use the same item format as the data field, which items splits apart.
 */
package com.cs.kep.signer.core;

import static com.cs.kep.signer.core.AppletDriver.message;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.apache.xml.security.signature.XMLSignature;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

import com.cs.kep.signer.TestCerts;
import com.cs.kep.signer.util.SignerUtil;
import com.cs.kep.signer.util.SignerUtilPdfTest;
import com.cs.kep.signer.util.SignerUtilXmlTest;
import com.cs.kep.signer.util.ZipUtil;
import com.cs.kep.signer.util.Util;

import standin.WebStandIn;

/** The jobs from the start command, against the SoftHSM token of stubs/softhsm-token.sh (PIN 123456). */
class KEPSignerAppletTest {

    /**
     * The PIN every signing test uses; checksBeforeSigning types a different one to get the
     * wrong-PIN dialog.
     */
    static final String PIN = "123456";

    /**
     * A fresh folder per test for documents, PKCS#12 files and the files WebStandIn serves and
     * records.
     */
    @TempDir
    File dir;

    /**
     * These settings live in the real settings file under the user's home, so running the tests
     * changes it; with no folder stored, getLibraryPath falls back to akisp11's default place.
     */
    @BeforeEach
    void chooseAkis() throws Exception {
        Util.setProperty("eimzalib", "akisp11");
        Util.removeProperty("eimzalib_path");
    }

    @AfterEach
    void close() {
        AppletDriver.closeAll();
    }

    /**
     * Alternating key and value, kept in order by the LinkedHashMap; an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String key a ClassCastException.
     */
    static Map<String, Object> request(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Verifies every signer of a CMS SignedData with the certificate it carries; gives the content. */
    static byte[] verifiedContent(byte[] cms) throws Exception {
        CMSSignedData sd = new CMSSignedData(cms);
        for (SignerInformation si : sd.getSignerInfos().getSigners()) {
            // Takes the first certificate matching the signer's identifier; when none matches,
            // next() throws NoSuchElementException.
            X509CertificateHolder cert = (X509CertificateHolder) sd.getCertificates().getMatches(si.getSID()).iterator().next();
            assertTrue(si.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(cert)));
        }
        return (byte[]) sd.getSignedContent().getContent();
    }

    /**
     * "a`e`X`n`b`e`Y" gives {a=X, b=Y}; a repeated key keeps its last value, an item without `e`
     * throws, and anything after a second `e` in one item is dropped.
     */
    static Map<String, String> items(String signature) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String item : signature.split("`n`")) {
            map.put(item.split("`e`")[0], item.split("`e`")[1]);
        }
        return map;
    }

    /**
     * The start alone reads the token: the text appears in jOriginalText, both combos get entries
     * numbered "1- " and no dialog is shown.
     */
    @Test
    void startShowsTextAndFillsCombosFromCard() throws Exception {
        AppletDriver run = new AppletDriver(request("data", "1`e`Merhaba dünya", "isSmallText", true));
        assertEquals("Merhaba dünya", ((JTextPane) run.get("jOriginalText")).getText());
        assertEquals("1- Kart Okuyucu 0", ((JComboBox<?>) run.get("smartCardCbA")).getItemAt(0));
        assertEquals("1- Test Kullanici", ((JComboBox<?>) run.get("certificateCbA")).getItemAt(0));
        assertTrue(AppletDriver.messages.isEmpty(), AppletDriver.messages.toString());
    }

    /**
     * Keypad trace: 1 gives "1", 2 gives "12", keypadSil removes the last digit back to "1", and 0
     * gives "10". btBilgiA then opens the certificate dialog, found by its title.
     */
    @Test
    void keypadEditsPinAndGosterShowsCertificate() throws Exception {
        AppletDriver run = new AppletDriver(request("data", "1`e`x", "isSmallText", true));
        run.click("keypad1");
        run.click("keypad2");
        run.click("keypadSil");
        run.click("keypad0");
        assertEquals("10", new String(((JPasswordField) run.get("passwordA")).getPassword()));
        run.click("btBilgiA");
        String shown = message("SERTİFİKA BİLGİLERİ");
        assertTrue(shown.contains("CN=Test Kullanici") && shown.contains("12345678901"), shown);
    }

    /**
     * The SHA-256 digest of a file is sent twice as items a and b; two signatures come back and
     * the progress bar stands at 2. SignerUtil joins the first with the file into a CMS whose
     * content is the file's bytes, and the second, added to that result, gives a CMS with two
     * signers that both verify.
     */
    @Test
    void digestsSignedIntoSignedDocuments() throws Throwable {
        File doc = new File(dir, "doc.txt");
        Files.write(doc.toPath(), "hello world\n".getBytes(StandardCharsets.UTF_8));
        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(doc.toPath())));
        AppletDriver run = new AppletDriver(request("data", "a`e`" + digest + "`n`b`e`" + digest, "isHash", true,
                "dontUpload", true, "tckn", "111@12345678901"));
        run.sign(PIN);
        JSONObject answer = run.answer();
        assertEquals("1", answer.get("status"));
        Map<String, String> items = items((String) answer.get("signature"));
        assertEquals(2, items.size());
        assertEquals(2, ((javax.swing.JProgressBar) AppletDriver.get(AppletDriver.get(ProgressDialog.class, "instance"), "progressBar")).getValue());

        File signed = new File(dir, "doc.p7s"), twice = new File(dir, "doc2.p7s");
        SignerUtil.createAndSaveSignedDocument(items.get("a"), doc.getPath(), signed.getPath(), false);
        assertArrayEquals(Files.readAllBytes(doc.toPath()), verifiedContent(Files.readAllBytes(signed.toPath())));
        SignerUtil.createAndSaveSignedDocument(items.get("b"), signed.getPath(), twice.getPath(), false);
        assertEquals(2, new CMSSignedData(Files.readAllBytes(twice.toPath())).getSignerInfos().size());
        verifiedContent(Files.readAllBytes(twice.toPath()));
    }

    /**
     * Two texts are signed with their content attached; each reply item goes through the MIME
     * decoder, which tolerates line breaks in the Base64, and must verify back to its text.
     */
    @Test
    void smallTextsSignedAttached() throws Exception {
        AppletDriver run = new AppletDriver(request("data", "1`e`Birinci metin`n`2`e`İkinci metin", "isSmallText", true, "dontUpload", true));
        run.sign(PIN);
        Map<String, String> items = items((String) run.answer().get("signature"));
        assertEquals("Birinci metin", new String(verifiedContent(Base64.getMimeDecoder().decode(items.get("1"))), StandardCharsets.UTF_8));
        assertEquals("İkinci metin", new String(verifiedContent(Base64.getMimeDecoder().decode(items.get("2"))), StandardCharsets.UTF_8));
    }

    /**
     * Three failing attempts in order: an empty PIN, the right PIN with a tckn that does not
     * match, and a wrong PIN once tckn is cleared; each must show its dialog, and btImzalaA must
     * stay enabled afterwards.
     */
    @Test
    void checksBeforeSigning() throws Exception {
        AppletDriver run = new AppletDriver(request("data", "1`e`x", "isSmallText", true, "tckn", "111@222"));
        run.sign("");
        message("Lütfen Şifrenizi Giriniz");
        run.sign(PIN);
        message("TC Kimlik Numrası AYNI DEĞİL");
        // Cleared between attempts so the third one no longer fails the identity check and gets as
        // far as the PIN.
        com.cs.kep.signer.util.Params.tckn = null;
        run.sign("999999");
        message("PIN kodu hatalı");
        assertTrue(((javax.swing.JButton) run.get("btImzalaA")).isEnabled());
    }

    /**
     * A library name with no file at its default place makes the start report a card-reading
     * error; signing then stops at the card choice.
     */
    @Test
    void noCardIsReported() throws Exception {
        Util.setProperty("eimzalib", "yok");
        AppletDriver run = new AppletDriver(request("data", "1`e`x", "isSmallText", true));
        message("Akıllı kart okunurken hata oluştu!");
        run.sign(PIN);
        message("Lütfen Kartınızı Seçiniz");
    }

    /**
     * The data is 32 zero bytes sent as a digest, and the upload goes to a loopback port where it
     * is expected to fail; the closer presses the message dialog's button, and the log dialog that
     * opens must name SHA256WithRSA.
     */
    @Test
    void failedUploadShowsMessageWithSigningLog() throws Exception {
        AppletDriver run = new AppletDriver(request("data", "1`e`" + Base64.getEncoder().encodeToString(new byte[32]),
                "isHash", true, "uploadUrl", "http://127.0.0.1:9/upload"));
        run.sign(PIN);
        message("İmzalama işlemi başarısız.");
        assertTrue(message("DETAY").contains("SHA256WithRSA"), AppletDriver.messages.toString());
    }

    /**
     * The TestCerts key and certificate are saved as a PKCS#12 file whose name and folder become
     * the library settings; after btKartSecA and btTamam, the file's password serves as the PIN
     * and the text must come back signed with its content attached.
     */
    @Test
    void testModeSignsWithPkcs12File() throws Exception {
        File p12 = new TestCerts().toPkcs12(new File(dir, "test.p12"), "parola".toCharArray());
        Util.setProperty("eimzalib", p12.getName());
        Util.setProperty("eimzalib_path", dir.getPath());
        AppletDriver run = new AppletDriver(request("data", "1`e`Deneme", "isSmallText", true, "dontUpload", true));
        run.click("btKartSecA");
        SelectLibrary select = (SelectLibrary) AppletDriver.frame(SelectLibrary.class);
        ((javax.swing.JButton) AppletDriver.get(select, "btTamam")).doClick();
        run.sign("parola");
        String signed = (String) items((String) run.answer().get("signature")).get("1");
        assertEquals("Deneme", new String(verifiedContent(Base64.getMimeDecoder().decode(signed)), StandardCharsets.UTF_8));
    }

    /**
     * With no library stored the start fails and SelectLibrary is already open; btTamam there
     * saves akisp11 and fills the certificate combo. Choosing gclib, whose default file is
     * missing, shows the not-found dialog with that path and keeps akisp11.
     */
    @Test
    void kartSecSavesChoiceAndReportsMissingLibrary() throws Exception {
        Util.removeProperty("eimzalib");
        AppletDriver run = new AppletDriver(request("data", "1`e`x", "isSmallText", true));
        message("Akıllı kart okunurken hata oluştu!");
        SelectLibrary select = (SelectLibrary) AppletDriver.frame(SelectLibrary.class);
        ((javax.swing.JButton) AppletDriver.get(select, "btTamam")).doClick();
        assertEquals("akisp11", Util.getLibraryName());
        assertEquals("1- Test Kullanici", ((JComboBox<?>) run.get("certificateCbA")).getItemAt(0));

        run.click("btKartSecA");
        select = (SelectLibrary) AppletDriver.frame(SelectLibrary.class);
        ((javax.swing.JRadioButton) AppletDriver.get(select, "gclib")).doClick();
        ((javax.swing.JButton) AppletDriver.get(select, "btTamam")).doClick();
        message("Dosya Bulunamadı :" + Util.getDefaultLibraryPath("gclib"));
        assertEquals("akisp11", Util.getLibraryName());

        // a file typed by hand after a listed library is what TAMAM saves
        File typed = Files.createFile(new File(dir, "kutuphane.so").toPath()).toFile();
        ((javax.swing.JRadioButton) AppletDriver.get(select, "diger")).doClick();
        ((javax.swing.JTextField) AppletDriver.get(select, "mLibraryFileNameTextField")).setText(typed.getPath());
        ((javax.swing.JButton) AppletDriver.get(select, "btTamam")).doClick();
        // The typed path <dir>/kutuphane.so is stored as eimzalib=kutuphane.so and
        // eimzalib_path=<dir>.
        assertEquals("kutuphane.so", Util.getLibraryName());
        assertEquals(dir.getPath(), Util.getOnlyLibraryPath());
    }

    /**
     * Both ways out end in the program's exit, seen here as the SecurityException from
     * AppletDriver's manager, and each run replies with status 0 and no signature.
     */
    @Test
    void iptalAndClosingAnswerCancelled() throws Exception {
        AppletDriver run = new AppletDriver(request("data", "1`e`x", "isSmallText", true));
        assertThrows(SecurityException.class, () -> run.click("btCancelA"));
        assertEquals("0", run.answer().get("status"));
        assertNull(run.answer().get("signature"));

        AppletDriver closing = new AppletDriver(request("data", "1`e`x", "isSmallText", true));
        java.awt.Frame frame = AppletDriver.frame();
        // dispatchEvent handles the closing event on this thread, so the exception reaches
        // assertThrows.
        assertThrows(SecurityException.class, () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertEquals("0", closing.answer().get("status"));
    }

    /**
     * A request version of 2.0 must produce the dialog containing "eski versiyonunu" and a reply
     * with status 2.
     */
    @Test
    void newerVersionStopsWithStatus2() throws Exception {
        AppletDriver run = new AppletDriver(request("data", "1`e`x", "isSmallText", true, "version", "2.0"));
        message("eski versiyonunu");
        assertEquals("2", run.answer().get("status"));
    }

    /**
     * With no library stored and autoDetectSmartCardType set, the reader "Virtual PCD 00 00" must
     * be listed and its card's certificate must sign the text.
     */
    @Test
    void cardFoundByReaderAtrSigns() throws Exception {
        Util.removeProperty("eimzalib");
        AppletDriver run = new AppletDriver(request("data", "1`e`ATR", "isSmallText", true, "dontUpload", true,
                "autoDetectSmartCardType", true));
        assertEquals("1- Virtual PCD 00 00", ((JComboBox<?>) run.get("smartCardCbA")).getItemAt(0));
        assertEquals("1- Test Kullanici", ((JComboBox<?>) run.get("certificateCbA")).getItemAt(0));
        run.sign(PIN);
        assertEquals("ATR", new String(verifiedContent(Base64.getMimeDecoder().decode(items((String) run.answer().get("signature")).get("1")))));
    }

    /**
     * Finds the Signature element with SignerUtilXmlTest's helpers, checks its value against the
     * certificate in its own KeyInfo and returns it so callers can check where it sits.
     */
    static Element verifiedXmlSignature(byte[] xml) throws Exception {
        Element sig = SignerUtilXmlTest.signature(SignerUtilXmlTest.parse(xml));
        XMLSignature signature = new XMLSignature(sig, "");
        assertTrue(signature.checkSignatureValue(signature.getKeyInfo().getX509Certificate()));
        return sig;
    }

    /**
     * WebStandIn is started on port 0 and URLs are built from getPort. Status 1 with no signature
     * means the results went to uploadUrl instead; the posted part must verify back to the text,
     * and the query must carry the token and Base64 of userOid, "oid-1" encoding to b2lkLTE=.
     */
    @Test
    void signedResultsUploadedWithTokenAndUserOid() throws Exception {
        WebStandIn web = new WebStandIn(0, dir);
        web.start();
        try {
            AppletDriver run = new AppletDriver(request("data", "1`e`Yüklenecek", "isSmallText", true,
                    "uploadUrl", "http://127.0.0.1:" + web.getPort() + "/upload", "token", "tok", "userOid", "oid-1"));
            run.sign(PIN);
            JSONObject answer = run.answer();
            assertEquals("1", answer.get("status"));
            assertNull(answer.get("signature"));
            String part = new String(Files.readAllBytes(new File(dir, "uploads/1.part").toPath()), StandardCharsets.UTF_8);
            assertEquals("Yüklenecek", new String(verifiedContent(Base64.getMimeDecoder().decode(items(part).get("1"))), StandardCharsets.UTF_8));
            assertEquals("TOKEN=tok&userOid=" + Base64.getEncoder().encodeToString("oid-1".getBytes()),
                    new String(Files.readAllBytes(new File(dir, "uploads/1.query").toPath())));
        } finally {
            web.stop();
        }
    }

    /**
     * Two UBL invoices with an empty ExtensionContent differ only in Note. With showByOrder,
     * btImzalaA opens XmlOnay: the first ONAYLA must switch the text to the other invoice, the
     * second closes it and starts signing, and each signature must verify and sit inside
     * ExtensionContent.
     */
    @Test
    void eFaturaApprovedOneByOneThenSigned() throws Exception {
        String invoice = "<Invoice xmlns=\"urn:oasis:names:specification:ubl:schema:xsd:Invoice-2\" xmlns:ext=\"urn:oasis:"
                + "names:specification:ubl:schema:xsd:CommonExtensionComponents-2\"><ext:UBLExtensions><ext:UBLExtension>"
                + "<ext:ExtensionContent/></ext:UBLExtension></ext:UBLExtensions><Note>%s</Note></Invoice>";
        AppletDriver run = new AppletDriver(request("data", "a`e`" + Base64.getEncoder().encodeToString(String.format(invoice, "A").getBytes())
                + "`n`b`e`" + Base64.getEncoder().encodeToString(String.format(invoice, "B").getBytes()),
                "isXml", true, "dontUpload", true, "showByOrder", true));
        ((JPasswordField) run.get("passwordA")).setText(PIN);
        run.click("btImzalaA");
        XmlOnay onay = (XmlOnay) AppletDriver.frame(XmlOnay.class);
        JTextArea shown = AppletDriver.get(onay, "taBelge");
        String first = shown.getText();
        AppletDriver.button(onay, "ONAYLA").doClick();
        assertTrue(first.contains("<Note>") && shown.getText().contains("<Note>") && !first.equals(shown.getText()));
        AppletDriver.button(onay, "ONAYLA").doClick();
        for (String signed : items((String) run.answer().get("signature")).values()) {
            assertEquals("ExtensionContent", verifiedXmlSignature(Base64.getMimeDecoder().decode(signed)).getParentNode().getLocalName());
        }
    }

    /**
     * d1 and d2 are zips of small XML documents behind one leading byte, 0 for d1 and 1 for d2,
     * served by WebStandIn along with a config file pointing tsa.url back to it. The reply must be
     * signed_d1 and already_signed_d2, and only d1's result is posted, as 1.part, although
     * dontUpload is set; its zip must hold signed.xml whose verified signature sits under the
     * defter root with one XAdES SignatureTimeStamp.
     */
    @Test
    void eDefterStreamSignedZippedAndUploaded() throws Exception {
        Files.write(new File(dir, "d1").toPath(), concat(new byte[]{0}, ZipUtil.ZIPit("<defter><kayit>1</kayit></defter>".getBytes())));
        Files.write(new File(dir, "d2").toPath(), concat(new byte[]{1}, ZipUtil.ZIPit("<defter/>".getBytes())));
        WebStandIn web = new WebStandIn(0, dir);
        web.start();
        try {
            String base = "http://127.0.0.1:" + web.getPort() + "/";
            Files.write(new File(dir, "ayarlar").toPath(), ("tsa.url=" + base + "tsa").getBytes());
            AppletDriver run = new AppletDriver(request("data", "d1`e`" + base + "d1`n`d2`e`" + base + "d2",
                    "uploadUrl", "d1`e`" + base + "up1`n`d2`e`" + base + "up2", "configUrl", base + "ayarlar",
                    "application", "e-defter", "isTimestamp", true, "isXml", true, "isStream", true, "dontUpload", true));
            run.sign(PIN);
            Map<String, String> answer = items((String) run.answer().get("signature"));
            assertEquals("signed_d1", answer.get("d1"));
            assertEquals("already_signed_d2", answer.get("d2"));
            assertTrue(!new File(dir, "uploads/2.part").exists());
            String part = new String(Files.readAllBytes(new File(dir, "uploads/1.part").toPath()));
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(items(part).get("d1"))));
            assertEquals("signed.xml", zip.getNextEntry().getName());
            Element sig = verifiedXmlSignature(zip.readAllBytes());
            assertEquals("defter", sig.getParentNode().getLocalName());
            assertEquals(1, sig.getElementsByTagNameNS("http://uri.etsi.org/01903/v1.3.2#", "SignatureTimeStamp").getLength());
        } finally {
            web.stop();
        }
    }

    /**
     * The same PDF is signed twice under keys p1 and p2; each result must carry a signature that
     * verifies, covers the whole document and was made with the token's test certificate.
     */
    @Test
    void pdfsSignedWithVisibleText() throws Exception {
        String data = Base64.getEncoder().encodeToString(SignerUtilPdfTest.pdf("Belge"));
        AppletDriver run = new AppletDriver(request("data", "p1`e`" + data + "`n`p2`e`" + data, "isPdf", true, "dontUpload", true));
        run.sign(PIN);
        Map<String, String> items = items((String) run.answer().get("signature"));
        assertEquals(2, items.size());
        for (String signed : items.values()) {
            PdfReader reader = new PdfReader(Base64.getMimeDecoder().decode(signed));
            AcroFields fields = reader.getAcroFields();
            String name = fields.getSignatureNames().get(0);
            assertTrue(fields.verifySignature(name).verify() && fields.signatureCoversWholeDocument(name));
            assertTrue(fields.verifySignature(name).getSigningCertificate().getSubjectX500Principal().getName().contains("Test Kullanici"));
        }
    }

    /**
     * Returns a's bytes followed by b's in one new array.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
