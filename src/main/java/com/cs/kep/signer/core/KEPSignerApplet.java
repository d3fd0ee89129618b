/*
 * Runs a smart-card signing tool as a Swing applet hosted in a JFrame by main. It reads its job
 * from a length-prefixed JSON message on standard input and fills Params from it, then lets the
 * user pick a card and certificate and type a PIN on an on-screen keypad. For each entry of the
 * data map it produces a signature, and it reports a status, plus signatures when not uploading,
 * as a length-prefixed JSON reply. init parses the input, builds dataMap and urlMap, lays out the
 * UI and loads cards. onayImzala then opens a PKCS#11 key store, or a PKCS12 one in test mode, and
 * starts Task on its own thread. Task calls sign per entry, then uploadData or a close method that
 * ends the JVM. The selected card, certificate, PIN and key store are shared instance fields set
 * in that order and cleared by logout and unloadCard.
 */
package com.cs.kep.signer.core;

import com.cs.kep.signer.upload.MultipartUtility;
import com.cs.kep.signer.util.Params;
import com.cs.kep.signer.util.SignerUtil;
import com.cs.kep.signer.util.SmartCardHandler;
import com.cs.kep.signer.util.SmartCardInfo;
import com.cs.kep.signer.util.Util;
import com.cs.kep.signer.util.ZipUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.AllPermission;
import java.security.AuthProvider;
import java.security.CodeSource;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.json.simple.JSONObject;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.com.cs.signer.cert.C_Certificate;
import tr.com.cs.signer.cert.C_KeyStore;
import tr.com.cs.signer.cert.C_Properties;
import tr.com.cs.signer.cms.C_SignedData;
import tr.com.cs.signer.swing.C_LogPanel;
import tr.com.cs.signer.util.C_Logger;
import tr.com.cs.signer.util.C_Util;

/**
 * One instance carries a whole signing session from start to JVM exit. Every close method ends in
 * System.exit, so no state is ever reset for a second run in the same process.
 */
public class KEPSignerApplet extends JApplet {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the real standard output, captured in main before System.out and System.err are
     * redirected to log files. sendToChrome writes replies here, so ordinary println logging never
     * mixes into the framed reply stream.
     */
    private static PrintStream orijinalOut;

    //assemlbly seviyesinde versiyon bilgileri
    private static String clientAppletVersion = "3.00";
    /**
     * Printed once in init only; versionCheck compares the web version against its own literal,
     * not against these fields.
     */
    private static String clientAppletVersionBuildDate = "19.12.2021";

    /**
     * Each step depends on the one before: parameters must be parsed before the maps are built,
     * the maps before initComponents reads them for the preview text, and the UI before cards fill
     * its combo boxes. Any Throwable aborts the rest of setup, but the version check below sits in
     * its own try and still runs.
     */
    @Override
    public void init() {
        System.out.println("this = " + this);
        try {
            // Replaces the JVM-wide Policy with one that grants AllPermission to every code
            // source; refresh has nothing to reload because the permission set is built fresh on
            // each call.
            Policy.setPolicy(new Policy() {
                @Override
                public PermissionCollection getPermissions(CodeSource codesource) {
                    Permissions perms = new Permissions();
                    perms.add(new AllPermission());
                    return (perms);
                }

                @Override
                public void refresh() {
                }
            });
            // Fixes the applet at 460 by 405 pixels; main later packs the frame around this size.
            this.setSize(new Dimension(460, 405));

            // Setting user.timezone only changes the default TimeZone if nothing in this JVM has
            // read the default yet, so this must stay ahead of any date handling.
            System.setProperty("user.timezone", "Europe/Istanbul");

            System.out.println("Versiyon : " + clientAppletVersion + " Tarih : " + clientAppletVersionBuildDate);
            //CRL DOSYALARI SIFIRLANIYOR.
            Util.clearCrlsFolder();

            // Makes later URLConnection traffic, meaning stream downloads, config downloads and
            // uploads, follow the operating system's proxy settings.
            System.setProperty("java.net.useSystemProxies", "true");

            C_Logger.setShowDialog(false);
            // The temporary file is the hand-off point: standard input is drained into it, and
            // Params.init then parses it by path.
            File tempFile = File.createTempFile("applet", ".txt");
            System.err.println("**** Getting params from chrome ****");
            // Must run before Params.init, because standard input can be consumed only once and
            // Params.init reads only the file written here.
            getFromChrome(tempFile.getAbsolutePath());
            System.err.println("**** Parsing Params from data ****");

            // From here on every Params field, such as data, uploadUrl, isStream and the mode
            // flags, is populated and read by the rest of the class.
            Params.init(tempFile.getAbsolutePath());
            //Validate islemi yapmiyoruz
            C_Properties.setProperty("validate.before.sign", "false");

            try {
                // Passing null key and trust managers makes the context use the JSSE defaults; its
                // socket factory becomes the default for every HttpsURLConnection made later.
                // Algorithm and key-management errors are only printed, and any other failure
                // shows a dialog, but init continues either way.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this.getContentPane(), "CertificateValidation Error:" + e.getMessage(), "Hata", JOptionPane.ERROR_MESSAGE);
            }

            this.getContentPane().setLayout(new java.awt.BorderLayout());

            // Params.data holds entries separated by `n`, each an id and a value separated by `e`.
            // Example: "A`e`x`n`B`e`y" gives {A=x, B=y}. A piece that does not split into exactly
            // two parts is dropped, as is a value containing `e`. For a repeated id the later
            // entry wins. If Params.data is empty, dataMap stays null.
            String url = Params.data;
            if (url != null && url.length() > 0) {
                // A HashMap, so the order in which Task signs entries and the entry shown as
                // preview text follow hashing, not the order of the input string.
                dataMap = new HashMap();

                String[] dataUrl = url.split("`n`");
                String[] IdAndUrl = null;

                for (String item : dataUrl) {
                    IdAndUrl = item.split("`e`");
                    if (IdAndUrl != null && IdAndUrl.length == 2) {
                        dataMap.put(IdAndUrl[0], IdAndUrl[1]);
                    }
                }
            }

            // urlMap is built only in streaming mode, with the same `n` and `e` format, and maps
            // each file id to the URL its signed result is uploaded to. sign's streaming XML
            // branch looks it up by the same id used in dataMap.
            if (Params.isStream) {

                String upload = Params.uploadUrl;

                if (upload != null && upload.length() > 0) {
                    urlMap = new HashMap();

                    String[] dataUrl = upload.split("`n`");
                    String[] IdAndUrl = null;

                    for (String item : dataUrl) {
                        IdAndUrl = item.split("`e`");
                        if (IdAndUrl != null && IdAndUrl.length == 2) {
                            urlMap.put(IdAndUrl[0], IdAndUrl[1]);
                        }
                    }
                }
            }

            // Creates the combo boxes that readCertsFromCard and fillCertCombo fill, so it must
            // come before them.
            initComponents();

            // When autoDetectSmartCardType is true, manuel is false and SmartCardHandler detection
            // is tried first. Otherwise the configured PKCS#11 library path is used directly.
            readCertsFromCard(!Params.autoDetectSmartCardType);

            // Added only after readCertsFromCard so the initial model setup there does not run
            // these handlers. A combo index is used directly as an index into the selected card's
            // certificate list, which fillCertCombo built in the same order.
            certificateCbA.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    javax.swing.JComboBox jcmb = (javax.swing.JComboBox) e.getSource();
                    try {
                        setSelectedCertificate(getSelectedSmartCard().getCertificates().get(jcmb.getSelectedIndex()));
                    } catch (Exception ex) {
                        Logger.getLogger(KEPSignerApplet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Picks the card at the same index in smartCards, then rebuilds the certificate list,
            // which also resets the selected certificate to the card's first one.
            smartCardCbA.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    javax.swing.JComboBox jcmb = (javax.swing.JComboBox) e.getSource();
                    try {
                        setSelectedSmartCard(getSmartCards()[jcmb.getSelectedIndex()]);
                        fillCertCombo();

                    } catch (Exception ex) {
                        Logger.getLogger(KEPSignerApplet.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            });

            // Shows the selected card's certificates, or an error if it has none, and selects the
            // first certificate.
            fillCertCombo();
            // Drops the cached PKCS#11 module for the library path once certificates have been
            // read.
            unloadCard();
            this.passwordA.requestFocus();
            // Pressing Enter anywhere in the applet acts as a click on İMZALA.
            this.getRootPane().setDefaultButton(this.btImzalaA);
            System.out.println("\n**** Data Signer Applet Başladı: " + Integer.toHexString(this.hashCode()) + "****");
        } catch (Throwable e) {
            e.printStackTrace();
        }
//Versiyon Kontrolleri En Son İşleme Eklendi.
        try {
            // Runs only when the input carried a version string; a parse error in it is printed
            // and the applet stays open.
            if (Util.isStringNotEmpty(Params.version)) {
                versionCheck();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //Web'de geçen versiyonla Applet'de tutulan versiyonu karşılaştırır.
    public void versionCheck() {
        // Compares dotted parts numerically against the literal "1.8". If the web major is higher,
        // for example "2.0", it closes. If majors match and isMinorImportant is set, a higher
        // minor closes, for example "1.9" (9 > 8). With equal major and minor, a higher third part
        // closes, for example "1.8.1" (missing applet parts count as 0). "1.7" or "1.8" pass. A
        // non-numeric part throws NumberFormatException, which init catches. Each closing branch
        // shows a dialog, then updateClose sends status "2" and exits.
        String versionInWeb = Params.version;
        String[] inweb = versionInWeb.split("\\.");
        String versionInApplet = "1.8";
        String[] inapplet = versionInApplet.split("\\.");
        System.out.println("VERSION CHECK STARTED");
        System.out.println("VERSION_NUMBER_FROM_SIDE: " + versionInWeb);
        System.out.println("VERSION_NUMBER_FROM_INNER: " + versionInApplet);
        System.out.println("IS MINOR CHANGE: " + Params.isMinorImportant);
        System.err.println("Version info (Web/Applet) " + versionInWeb + " " + versionInApplet + "\n" + Arrays.toString(inweb) + " " + Arrays.toString(inapplet));
        if (Util.isStringNotEmpty(inweb[0]) && Integer.parseInt(inweb[0]) > Integer.parseInt(inapplet[0])) {
            System.out.println("NEW VERSION (" + versionInWeb + ") WILL BE DOWNLOADED");
            JOptionPane.showMessageDialog(this, "Örnek Yazılım Google Chrome Uygulaması'nın eski versiyonunu kullanmaktasınız, uygulamanın son versiyonunu yükleyip tekrar deneyiniz. ", "Hata", JOptionPane.ERROR_MESSAGE);
            KEPSignerApplet.this.updateClose();
        } else if (inweb.length > 1 && (Util.isStringNotEmpty(inweb[1])) && Integer.parseInt(inweb[0]) == Integer.parseInt(inapplet[0]) && Params.isMinorImportant && Integer.parseInt(inweb[1]) > Integer.parseInt(inapplet.length > 1 ? inapplet[1] : "0")) {
            System.out.println("NEW VERSION (" + versionInWeb + ") WILL BE DOWNLOADED");
            JOptionPane.showMessageDialog(this, "Örnek Yazılım Google Chrome Uygulaması'nın eski versiyonunu kullanmaktasınız, uygulamanın son versiyonunu yükleyip tekrar deneyiniz. ", "Hata", JOptionPane.ERROR_MESSAGE);
            KEPSignerApplet.this.updateClose();
        } else if (inweb.length > 2 && (Util.isStringNotEmpty(inweb[2])) && Integer.parseInt(inweb[0]) == Integer.parseInt(inapplet[0]) && Integer.parseInt(inweb[1]) == Integer.parseInt(inapplet.length > 1 ? inapplet[1] : "0") && Params.isMinorImportant && Integer.parseInt(inweb[2]) > Integer.parseInt(inapplet.length > 2 ? inapplet[2] : "0")) {
            System.out.println("NEW VERSION (" + versionInWeb + ") WILL BE DOWNLOADED");
            JOptionPane.showMessageDialog(this, "Örnek Yazılım Google Chrome Uygulaması'nın eski versiyonunu kullanmaktasınız, uygulamanın son versiyonunu yükleyip tekrar deneyiniz. ", "Hata", JOptionPane.ERROR_MESSAGE);
            KEPSignerApplet.this.updateClose();
        }
    }

    /**
     * Lists the selected card's certificates as "1- <common name>", "2- ..." and makes the first
     * one current. With no card or no certificates it shows an error and unloads the module. A
     * failure reading a subject does the same and leaves the previous selection in place.
     */
    public void fillCertCombo() {
        if (getSelectedSmartCard() == null || getSelectedSmartCard() != null && getSelectedSmartCard().getCertificates().size() == 0) {
            JOptionPane.showMessageDialog(this, "Akıllı kartta sertifika bulunamadı", "Hata", JOptionPane.ERROR_MESSAGE);
            this.unloadCard();
            return;
        }

        if (getSelectedSmartCard().getCertificates() == null || getSelectedSmartCard().getCertificates() != null && getSelectedSmartCard().getCertificates().size() == 0) {
            JOptionPane.showMessageDialog(this, "Akıllı kartta sertifika bulunamadı", "Hata", JOptionPane.ERROR_MESSAGE);
            this.unloadCard();
            return;
        }

        try {
            String[] items = new String[getSelectedSmartCard().getCertificates().size()];
            for (int i = 0; i < getSelectedSmartCard().getCertificates().size(); i++) {
                items[i] = (i + 1) + "- " + getSelectedSmartCard().getCertificates().get(i).getSubject().commonName();
            }

            // The new model starts with its first label selected, so the display already matches
            // the certificate chosen below.
            javax.swing.DefaultComboBoxModel<String> model = new javax.swing.DefaultComboBoxModel<String>(items);
            certificateCbA.setModel(model);
            certificateCbA.setSelectedItem(0);
            setSelectedCertificate(getSelectedSmartCard().getCertificates().get(0));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Sertifika(lar) okunurken hata oluştu : " + e.getMessage(), "Hata", JOptionPane.ERROR_MESSAGE);
            this.unloadCard();
            e.printStackTrace();
        }
    }

    /**
     * Fills smartCards either from SmartCardHandler detection or, as a fallback, from a single
     * reader opened through the PKCS#11 library. Then it selects the first card in the combo. When
     * manuel is true the handler is never created, so the fallback always runs.
     */
    public void readCertsFromCard(boolean manuel) {
        SmartCardHandler handler = null;
        if (!manuel) {
            try {
                // Cards found by an earlier call are unloaded first so the new handler does not
                // reuse their sessions.
                if (smartCards != null) {
                    for (SmartCardInfo card : smartCards) {
                        card.unloadCard();
                    }
                }
                handler = SmartCardHandler.createSmartCardHandler();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (handler != null) {
            smartCards = handler.getSmartCards().toArray(new SmartCardInfo[0]);
        }

        // The fallback runs when detection was skipped, failed or found no card. If no library
        // name is configured yet, SelectLibrary is shown so the user can choose one before the
        // path is read.
        if (handler == null || (handler != null && handler.getSmartCards().size() == 0)) {
            String eimzaLibName = Util.getLibraryName();
            if (Util.isStringEmpty(eimzaLibName)) {
                SelectLibrary dlg = new SelectLibrary(mainForm);
                dlg.setVisible(true);
            }

            PKCS11Helper p11 = null;
            try {
                // Certificates and aliases read through PKCS11Helper must pair by index, because
                // Task later takes the alias at the certificate combo's index. A count mismatch is
                // thrown as an error and reported by the dialog below.
                p11 = new PKCS11Helper(Util.getLibraryPath());
                C_Certificate[] certs = p11.getCertificates();
                if (certs.length > 0) {
                    SmartCardInfo info = new SmartCardInfo(p11.getSlotIndex(), Util.getLibraryPath());
                    info.setName("Kart Okuyucu 0");
                    String[] aliases = p11.getAliases();
                    System.out.println("Kartta Bulunan Sertifika Sayısı : " + certs.length);
                    System.out.println("Kartta Bulunan Alias Sayısı : " + aliases.length);
                    if (aliases.length != certs.length) {
                        throw new Exception("Alias ile Certs adetleri farklı");
                    }
                    for (int i = 0; i < certs.length; i++) {
                        C_Certificate cert = certs[i];
                        info.addCertificate(aliases[i], cert);
                    }
                    // Only one card entry is built, named "Kart Okuyucu 0" with the helper's slot
                    // index. When the token holds no certificate, smartCards is left as it was,
                    // which may be null or the handler's empty array.
                    smartCards = new SmartCardInfo[]{info};
                }
            } catch (Exception e1) {
                JOptionPane.showMessageDialog(this, "Akıllı kart okunurken hata oluştu!", "Hata", JOptionPane.ERROR_MESSAGE);
                Logger.getLogger(KEPSignerApplet.class.getName()).log(Level.SEVERE, null, e1);
                this.unloadCard();
            }
        }
        // When smartCards is null the card combo stays empty and the selected card is unchanged,
        // so the following fillCertCombo reports that no certificate was found.
        if (smartCards != null) {
            String[] items = new String[smartCards.length];
            for (int i = 0; i < smartCards.length; i++) {
                items[i] = (i + 1) + "- " + smartCards[i].getName();
            }
            javax.swing.DefaultComboBoxModel<String> model = new javax.swing.DefaultComboBoxModel<String>(items);
            smartCardCbA.setModel(model);
            smartCardCbA.setSelectedItem(0);
            setSelectedSmartCard(smartCards[0]);
        }
    }

    /**
     * Status "2" tells the caller the version check failed; no signature is sent.
     */
    public void updateClose() {
        sendToChrome(null, "2");
        System.exit(0);
    }

    /**
     * Status "0" marks a cancel by the user, from the İPTAL button or the window close.
     */
    public void sadeceClose() {
        sendToChrome(null, "0");
        System.exit(0);
    }

    /**
     * Status "1" with a null signature is the success reply when signatures were already uploaded.
     */
    public void close() {
        sendToChrome(null, "1");
        System.exit(0);
    }

    /**
     * Status "1" together with the accumulated "id`e`signature`n`" string is the success reply
     * when uploading is turned off.
     */
    public void ImzalaClose(String imzData) {
        sendToChrome(imzData, "1");
        System.exit(0);
    }

    /**
     * Builds every control and lays them out with GroupLayout. The preview pane shows
     * Params.visibleText when isVisible is set, otherwise the first dataMap value, and it is
     * visible only for small-text or visible mode.
     */
    @SuppressWarnings("deprecation")
    private void initComponents() {
        appletPanel = new javax.swing.JPanel();
        jLabel1A = new javax.swing.JLabel();
        btKartSecA = new javax.swing.JButton();
        passwordA = new javax.swing.JPasswordField();
        btBilgiA = new javax.swing.JButton();
        certificateCbA = new javax.swing.JComboBox();
        smartCardCbA = new javax.swing.JComboBox();
        keypad4 = new javax.swing.JButton();
        keypad1 = new javax.swing.JButton();
        keypad2 = new javax.swing.JButton();
        keypad3 = new javax.swing.JButton();
        keypad0 = new javax.swing.JButton();
        keypad7 = new javax.swing.JButton();
        keypad5 = new javax.swing.JButton();
        keypad6 = new javax.swing.JButton();
        btCancelA = new javax.swing.JButton();
        btImzalaA = new javax.swing.JButton();
        keypadSil = new javax.swing.JButton();
        jLabel3A = new javax.swing.JLabel();
        keypad8 = new javax.swing.JButton();
        keypad9 = new javax.swing.JButton();
        jLabel7A = new javax.swing.JLabel();
        jLabel8A = new javax.swing.JLabel();
        jLabel9A = new javax.swing.JLabel();
        jLabel10A = new javax.swing.JLabel();
        jLabel2A = new javax.swing.JLabel();
        jLabel5A = new javax.swing.JLabel();
        jLabel4A = new javax.swing.JLabel();
        jLabel6A = new javax.swing.JLabel();
        jOriginalText = new javax.swing.JTextPane();

        appletPanel.setBackground(java.awt.SystemColor.controlLtHighlight);
        // Wraps the whole applet panel in an etched border with a light green highlight.
        appletPanel.setBorder(BorderFactory.createEtchedBorder(new java.awt.Color(153, 255, 51), null));

        jLabel1A.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel1A.setText("     SERTİFİKA BİLGİLERİ");
        jLabel1A.setHorizontalTextPosition(SwingConstants.CENTER);

        btKartSecA.setBackground(new java.awt.Color(102, 204, 0));
        btKartSecA.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btKartSecA.setForeground(java.awt.Color.white);
        btKartSecA.setText("KART SEÇ");
        btKartSecA.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        btKartSecA.addActionListener(new java.awt.event.ActionListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btKartSecAActionPerformed(evt);
            }
        });

        passwordA.setBorder(new LineBorder(java.awt.SystemColor.inactiveCaption, 1, true));

        btBilgiA.setBackground(new java.awt.Color(102, 204, 0));
        btBilgiA.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btBilgiA.setForeground(java.awt.Color.white);
        btBilgiA.setText("GÖSTER");

        btBilgiA.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        btBilgiA.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btBilgiAActionPerformed(evt);
            }
        });

        certificateCbA.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        certificateCbA.setModel(new javax.swing.DefaultComboBoxModel());
        certificateCbA.setBorder(null);
        certificateCbA.setOpaque(false);

        smartCardCbA.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        smartCardCbA.setModel(new javax.swing.DefaultComboBoxModel());
        smartCardCbA.setBorder(null);
        smartCardCbA.setOpaque(false);

        keypad4.setBackground(new java.awt.Color(102, 204, 0));
        keypad4.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad4.setForeground(java.awt.Color.white);
        keypad4.setText("4");
        keypad4.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad4.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad4ActionPerformed(evt);
            }
        });

        keypad1.setBackground(new java.awt.Color(102, 204, 0));
        keypad1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad1.setForeground(java.awt.Color.white);
        keypad1.setText("1");

        keypad1.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad1.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad1ActionPerformed(evt);
            }
        });

        keypad2.setBackground(new java.awt.Color(102, 204, 0));
        keypad2.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad2.setForeground(java.awt.Color.white);
        keypad2.setText("2");
        keypad2.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad2.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad2ActionPerformed(evt);
            }
        });

        keypad3.setBackground(new java.awt.Color(102, 204, 0));
        keypad3.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad3.setForeground(java.awt.Color.white);
        keypad3.setText("3");

        keypad3.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad3.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad3ActionPerformed(evt);
            }
        });

        keypad0.setBackground(new java.awt.Color(102, 204, 0));
        keypad0.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad0.setForeground(java.awt.Color.white);
        keypad0.setText("0");
        keypad0.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad0.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad0ActionPerformed(evt);
            }
        });

        keypad7.setBackground(new java.awt.Color(102, 204, 0));
        keypad7.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad7.setForeground(java.awt.Color.white);
        keypad7.setText("7");
        keypad7.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad7.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad7ActionPerformed(evt);
            }
        });

        keypad5.setBackground(new java.awt.Color(102, 204, 0));
        keypad5.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad5.setForeground(java.awt.Color.white);
        keypad5.setText("5");
        keypad5.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad5.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad5ActionPerformed(evt);
            }
        });

        keypad6.setBackground(new java.awt.Color(102, 204, 0));
        keypad6.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad6.setForeground(java.awt.Color.white);
        keypad6.setText("6");
        keypad6.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad6.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad6ActionPerformed(evt);
            }
        });

        btCancelA.setBackground(new java.awt.Color(102, 204, 0));
        btCancelA.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btCancelA.setForeground(java.awt.Color.white);
        btCancelA.setText("İPTAL");
        btCancelA.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        btCancelA.addActionListener(new java.awt.event.ActionListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCancelAActionPerformed(evt);
            }
        });

        btImzalaA.setBackground(new java.awt.Color(102, 204, 0));
        btImzalaA.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        btImzalaA.setForeground(java.awt.Color.white);
        btImzalaA.setText("İMZALA");
        btImzalaA.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        btImzalaA.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btImzalaAActionPerformed(evt);
            }
        });

        keypadSil.setBackground(new java.awt.Color(102, 204, 0));
        keypadSil.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypadSil.setForeground(java.awt.Color.white);
        keypadSil.setText("SİL");
        keypadSil.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypadSil.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypadSilActionPerformed(evt);
            }
        });

        jLabel3A.setFont(new java.awt.Font("Verdana", 0, 14)); // NOI18N
        jLabel3A.setText("         PİN GİRİNİZ");
        jLabel3A.setHorizontalTextPosition(SwingConstants.CENTER);

        keypad8.setBackground(new java.awt.Color(102, 204, 0));
        keypad8.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad8.setForeground(java.awt.Color.white);
        keypad8.setText("8");
        keypad8.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad8.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad8ActionPerformed(evt);
            }
        });

        keypad9.setBackground(new java.awt.Color(102, 204, 0));
        keypad9.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        keypad9.setForeground(java.awt.Color.white);
        keypad9.setText("9");
        keypad9.setBorder(new LineBorder(new java.awt.Color(102, 204, 0), 1, true));
        keypad9.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                keypad9ActionPerformed(evt);
            }
        });

        // Icons are loaded from the class path; a missing resource makes getResource return null,
        // and ImageIcon then fails, which stops init.
        jLabel7A.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cs/kep/signer/icons/smartcard.png")));
        jLabel7A.setText("jLabel7");

        jLabel8A.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cs/kep/signer/icons/certificate.png")));
        jLabel8A.setText("jLabel7");

        jLabel9A.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cs/kep/signer/icons/imzala.png")));
        jLabel9A.setText("jLabel9");

        jLabel10A.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cs/kep/signer/icons/error.png")));
        jLabel10A.setText("jLabel9");

        jLabel2A.setFont(new java.awt.Font("Tahoma", 0, 9)); // NOI18N
        jLabel2A.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/cs/kep/signer/icons/uyari.gif"))); // NOI18N
        jLabel2A.setText("OLUŞTURACAĞINIZ ELEKTRONİK İMZA,");

        jLabel5A.setFont(new java.awt.Font("Tahoma", 0, 9)); // NOI18N
        jLabel5A.setText("ATILAN İMZAYA EŞDEĞER HUKUKİ SONUÇ");

        jLabel4A.setFont(new java.awt.Font("Tahoma", 0, 9)); // NOI18N
        jLabel4A.setText("5070 SAYILI E-İMZA KANUNUNA GÖRE ELLE");

        jLabel6A.setFont(new java.awt.Font("Tahoma", 0, 9)); // NOI18N
        jLabel6A.setText("DOĞURUR!");

        jOriginalText.setFont(new java.awt.Font("Tahoma", 0, 13)); // NOI18N
        String text = null;
        if (Params.isVisible) {
            text = Params.visibleText;
        } else if (!getDataMap().values().isEmpty()) {
            // With several entries this shows whichever value the HashMap iterates first, not
            // necessarily the first id in the input.
            text = getDataMap().values().iterator().next();
        }
        jOriginalText.setText(text);
        StyledDocument doc = jOriginalText.getStyledDocument();

        // Create a SimpleAttributeSet, which implements MutableAttributeSet
        SimpleAttributeSet center = new SimpleAttributeSet();
        // Justified alignment is applied to the whole current text, so it must follow setText;
        // text set later would not be covered by this range.
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_JUSTIFIED);

        // Apply these settings to the whole document
        doc.setParagraphAttributes(0, doc.getLength(), center, false);

        jOriginalText.setAutoscrolls(true);
        // Read-only because it only previews what will be signed; the signed bytes come from
        // dataMap, not from this pane.
        jOriginalText.setEditable(false);

        // Never scrolls horizontally, so long lines wrap inside the fixed-width pane.
        scrollPane = new JScrollPane(jOriginalText, javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // The left column stacks the card and certificate combos, the action buttons with their
        // icons and the legal notice. The right column stacks the PIN field and the keypad in rows
        // 1-2-3, 4-5-6, 7-8-9 and 0-SİL, with the preview pane centred above both.
        GroupLayout jPanel1ALayout = new GroupLayout(appletPanel);
        appletPanel.setLayout(jPanel1ALayout);
        jPanel1ALayout.setHorizontalGroup(
                jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(jPanel1ALayout
                        .createSequentialGroup().addGroup(
                                jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                        .addGroup(jPanel1ALayout.createSequentialGroup().addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addGroup(jPanel1ALayout.createSequentialGroup().addGap(22, 22, 22).addComponent(btKartSecA, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
                                                .addGroup(jPanel1ALayout.createSequentialGroup().addGap(54, 54, 54).addComponent(jLabel7A, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))
                                                .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(jPanel1ALayout.createSequentialGroup().addGap(18, 18, 18).addComponent(btBilgiA, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE))
                                                        .addGroup(jPanel1ALayout.createSequentialGroup().addGap(47, 47, 47).addComponent(jLabel8A, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)))
                                                .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(jPanel1ALayout.createSequentialGroup().addGap(70, 70, 70).addComponent(jLabel9A, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE).addGap(22, 22, 22))
                                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1ALayout.createSequentialGroup().addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btImzalaA, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                                                .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(jPanel1ALayout.createSequentialGroup().addGap(24, 24, 24).addComponent(jLabel10A, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(btCancelA, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)))
                                        .addGroup(jPanel1ALayout.createSequentialGroup().addGap(19, 19, 19).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabel2A).addComponent(jLabel4A).addComponent(jLabel5A, GroupLayout.PREFERRED_SIZE, 201, GroupLayout.PREFERRED_SIZE).addComponent(jLabel6A)))).addContainerGap(20, Short.MAX_VALUE))
                        .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.CENTER, false).addComponent(scrollPane, GroupLayout.Alignment.CENTER, 5, 210, 420)
                                .addGroup(jPanel1ALayout.createSequentialGroup().addGap(16, 16, 16).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(smartCardCbA, 0, 211, Short.MAX_VALUE).addComponent(certificateCbA, 0, 211, Short.MAX_VALUE).addComponent(jLabel1A, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)).addGap(36, 36, 36)
                                        .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(jPanel1ALayout.createSequentialGroup()
                                                .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(jLabel3A, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(keypad0, GroupLayout.Alignment.LEADING).addComponent(keypad7, GroupLayout.Alignment.LEADING).addComponent(keypad4, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                .addGroup(jPanel1ALayout.createSequentialGroup()
                                                        .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(passwordA, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                                                                .addGroup(GroupLayout.Alignment.LEADING, jPanel1ALayout.createSequentialGroup().addComponent(keypad1, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(keypad2).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(keypad3))).addGap(20, 20, 20))))
                                        .addGroup(GroupLayout.Alignment.TRAILING, jPanel1ALayout.createSequentialGroup().addContainerGap(382, Short.MAX_VALUE).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(keypad9).addComponent(keypad6)).addGap(20, 20, 20))
                                        .addGroup(jPanel1ALayout.createSequentialGroup().addGap(323, 323, 323)
                                                .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(keypad5).addComponent(keypad8).addComponent(keypadSil, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
        // Gives all ten digit keys one width, and the two info buttons one width, whatever their
        // labels.
        jPanel1ALayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{keypad9, keypad2, keypad3, keypad4, keypad1, keypad5, keypad6, keypad0, keypad7, keypad8});
        jPanel1ALayout.linkSize(SwingConstants.HORIZONTAL, new Component[]{btBilgiA, btKartSecA});
        jPanel1ALayout.setVerticalGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(jPanel1ALayout.createSequentialGroup().addContainerGap(180, Short.MAX_VALUE).addComponent(jLabel2A).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel4A).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel5A, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel6A).addGap(50, 50, 50).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.BASELINE, false).addComponent(jLabel7A).addComponent(jLabel8A).addComponent(jLabel9A).addComponent(jLabel10A)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(btBilgiA, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btCancelA).addComponent(btImzalaA)).addComponent(btKartSecA, GroupLayout.PREFERRED_SIZE, 33, GroupLayout.PREFERRED_SIZE)).addGap(19, 19, 19)).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(jPanel1ALayout.createSequentialGroup().addContainerGap().addGroup(jPanel1ALayout.createSequentialGroup()
                        .addComponent(scrollPane, 40, 40, 40).addGap(5, 5, 5).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(jLabel3A, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE).addComponent(jLabel1A, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE)).addGap(7, 7, 7).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(passwordA, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .addGroup(jPanel1ALayout.createSequentialGroup().addComponent(smartCardCbA, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))).addGap(18, 18, 18).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addGroup(jPanel1ALayout.createSequentialGroup().addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(keypad3).addComponent(keypad2).addComponent(keypad1, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(keypad5).addComponent(keypad4).addComponent(keypad6, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(keypad7).addComponent(keypad8).addComponent(keypad9, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel1ALayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addComponent(keypad0, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(keypadSil, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE))).addComponent(certificateCbA, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE))).addContainerGap(109, Short.MAX_VALUE))));

        // Gives the digit keys equal heights and the four action buttons equal heights.
        jPanel1ALayout.linkSize(SwingConstants.VERTICAL, new Component[]{keypad9, keypad2, keypad3, keypad4, keypad1, keypad5, keypad6, keypad0, keypad7, keypad8});
        jPanel1ALayout.linkSize(SwingConstants.VERTICAL, new Component[]{btBilgiA, btCancelA, btImzalaA, btKartSecA});

        GroupLayout layout = new GroupLayout(this.getContentPane());
        this.getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(appletPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING, false).addComponent(appletPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // The content pane is made visible in both branches; only the preview pane's visibility
        // depends on the mode.
        if ((Params.isSmallText) || (Params.isVisible)) {
            scrollPane.setVisible(true);
            this.getContentPane().setVisible(true);
        } else {
            scrollPane.setVisible(false);
            this.getContentPane().setVisible(true);
        }

    }

    /**
     * Each digit handler rebuilds the field text from its current characters plus one digit, so
     * the keypad and the keyboard edit the same PIN. Keys 0 to 9 all follow this pattern.
     */
    private void keypad1ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "1");
    }

    private void keypad2ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "2");
    }

    private void keypad3ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "3");
    }

    private void keypad4ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "4");
    }

    private void keypad5ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "5");
    }

    private void keypad6ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "6");
    }

    private void keypad7ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "7");
    }

    private void keypad8ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "8");
    }

    private void keypad9ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "9");
    }

    private void keypad0ActionPerformed(ActionEvent evt) {
        this.passwordA.setText(new String(this.passwordA.getPassword()) + "0");
    }

    /**
     * Removes the last character, for example "1234" becomes "123"; on an empty field nothing
     * changes.
     */
    private void keypadSilActionPerformed(ActionEvent evt) {
        if (this.passwordA.getPassword() != null && this.passwordA.getPassword().length > 0) {
            this.passwordA.setText(new String(this.passwordA.getPassword()).substring(0,
                    this.passwordA.getPassword().length - 1));
        }
    }

    /**
     * Shows details of the current certificate, which may still be null if no card produced one.
     */
    private void btBilgiAActionPerformed(java.awt.event.ActionEvent evt) {
        SertifikaBilgi sb = new SertifikaBilgi(getSelectedCertificate());
        sb.setVisible(true);
    }

    /**
     * With showByOrder the items are first presented in an XmlOnay dialog built from the data map;
     * otherwise signing begins at once. An IOException from building the dialog is only logged,
     * and nothing is signed.
     */
    public void btImzalaAActionPerformed(java.awt.event.ActionEvent evt) {
        if (Params.showByOrder) {
            try {
                XmlOnay onayPanel = null;
                if (Params.isCounter) {
                    onayPanel = new XmlOnay(this, getDataMap());
                } else {
                    onayPanel = new XmlOnay(this, getDataMap());
                }
                onayPanel.setVisible(true);
            } catch (IOException ex) {
                Logger.getLogger(KEPSignerApplet.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            onayImzala();
        }
    }

    /**
     * Opens the key store with the typed PIN and, if that works, starts Task. Both buttons are
     * disabled first to stop a second start. Every early return and failure path re-enables them;
     * on success Task's finally block does it.
     */
    public void onayImzala() {
        this.btImzalaA.setEnabled(false);
        this.btCancelA.setEnabled(false);

        if (Params.isTest) {
            // Test mode opens a PKCS12 key store from the library name and path with the typed
            // PIN, skipping the card, certificate and identity-number checks.
            java.security.KeyStore keyStore = null;
            char[] pass = this.passwordA.getPassword();
            setPassword(pass);
            try {
                keyStore = C_KeyStore.createKeyStore("PKCS12", Util.getLibraryName(), Util.getLibraryPath(), pass);
                setKeyStore(keyStore);
            } catch (Throwable e) {
                this.btImzalaA.setEnabled(true);
                this.btCancelA.setEnabled(true);
                JOptionPane.showMessageDialog(this, "Akıllı karta bağlanırken hata oluştu, PIN kodunu kontrol ediniz", "Hata", JOptionPane.ERROR_MESSAGE);
                e.printStackTrace();
            }
            if (keyStore != null) {
                ProgressDialog.showWaitDialog(dataMap.size(), "İmzalama işlemi devam ediyor", this);
                Task task = new Task();
                task.start();
            }
        } else {
            // Both a card and a certificate are required because Task reads the alias and
            // certificate from them.
            if (this.getSelectedSmartCard() == null || this.getSelectedCertificate() == null) {
                JOptionPane.showMessageDialog(this, "Lütfen Kartınızı Seçiniz", "Hata", JOptionPane.ERROR_MESSAGE);
                this.btImzalaA.setEnabled(true);
                this.btCancelA.setEnabled(true);
                return;
            }

            if (this.passwordA.getPassword() == null || this.passwordA.getPassword().length <= 0) {
                JOptionPane.showMessageDialog(this, "Lütfen Şifrenizi Giriniz", "Hata", JOptionPane.ERROR_MESSAGE);
                this.btImzalaA.setEnabled(true);
                this.btCancelA.setEnabled(true);
                return;
            }
            //Sertifikadaki TCKN, gelen TCKN grubunda değilse imzalama yapılmaz
            String tckn = this.getSelectedCertificate().getSubject().UIDNumber();
            // Params.tckn is an "@"-separated list, and a match on any entry after trimming is
            // enough. For example, "111@222" with a certificate number of "222" passes. When
            // either side is empty, the check is skipped entirely.
            if (Util.isStringNotEmpty(Params.tckn) && Util.isStringNotEmpty(tckn)) {
                String[] tcknArray = Params.tckn.split("@");
                boolean tcknMatch = false;
                for (int i = 0; i < tcknArray.length; i++) {
                    if (tckn.trim().equals(tcknArray[i].trim())) {
                        tcknMatch = true;
                    }
                }

                if (!tcknMatch) {
                    this.btImzalaA.setEnabled(true);
                    this.btCancelA.setEnabled(true);
                    JOptionPane.showMessageDialog(this, "Seçtiğiniz E-İmza Sertifikası Üzerindeki TC Kimlik Numarası ile Sisteme Giriş Yaptığınız TC Kimlik Numrası AYNI DEĞİL", "Hata", JOptionPane.ERROR_MESSAGE);
                    return;
                }

            }

            java.security.KeyStore keyStore = null;
            char[] pass = this.passwordA.getPassword();
            setPassword(pass);
            // The key store is named "CSDYS_" plus the configured library name, and it is opened
            // on the selected card's own library and slot rather than on the global path.
            String ksalias = "CSDYS_" + Util.getLibraryName();
            try {
                keyStore = C_KeyStore.createKeyStore("PKCS11", ksalias, this.getSelectedSmartCard().getLibName(), this.getSelectedSmartCard().getSlot(), getPassword());
                setKeyStore(keyStore);
            } catch (Throwable t) {
                t.printStackTrace();
                this.btImzalaA.setEnabled(true);
                this.btCancelA.setEnabled(true);

                // The card error may arrive wrapped once or twice, so up to two causes are
                // unwrapped before testing for a PKCS11Exception. Anything else, or an unknown
                // code, gets the generic connection message.
                Throwable e = t;
                if (e.getCause() != null) {
                    e = e.getCause();
                }
                if (e.getCause() != null) {
                    e = e.getCause();
                }
                if (e instanceof PKCS11Exception) {
                    PKCS11Exception ex = (PKCS11Exception) e;
                    // PKCS#11 return codes: 0xA3 PIN_EXPIRED, 0xA0 PIN_INCORRECT, 0xA1 PIN_INVALID, 0xA4 PIN_LOCKED
                    if (ex.getErrorCode() == 163L) {
                        JOptionPane.showMessageDialog(this, "PIN kodunun geçerlilik süresi dolmuş", "Hata", JOptionPane.ERROR_MESSAGE);
                    } else if (ex.getErrorCode() == 160L) {
                        JOptionPane.showMessageDialog(this, "PIN kodu hatalı", "Hata", JOptionPane.ERROR_MESSAGE);
                    } else if (ex.getErrorCode() == 161L) {
                        JOptionPane.showMessageDialog(this, "PIN kodu geçersiz", "Hata", JOptionPane.ERROR_MESSAGE);
                    } else if (ex.getErrorCode() == 164L) {
                        JOptionPane.showMessageDialog(this, "PIN kodu kilitli", "Hata", JOptionPane.ERROR_MESSAGE);
                    } else {
                        JOptionPane.showMessageDialog(this, "Akıllı karta bağlanırken hata oluştu", "Hata", JOptionPane.ERROR_MESSAGE);
                    }
                } else {
                    JOptionPane.showMessageDialog(this, "Akıllı karta bağlanırken hata oluştu", "Hata", JOptionPane.ERROR_MESSAGE);
                }
            }
            // A null key store means the error was already reported and the buttons re-enabled.
            // Otherwise the wait dialog is sized to dataMap.size() steps, and signing runs on a
            // separate thread so this handler returns.
            if (keyStore != null) {
                ProgressDialog.showWaitDialog(dataMap.size(), "İmzalama işlemi devam ediyor", this);
                Task task = new Task();
                task.start();
            }
        }
    }

    /**
     * Does the actual signing off the event thread. It resolves the private key, signs each data
     * entry in turn, uploads or collects the results, then logs out and exits the JVM on success.
     */
    class Task extends Thread {

        @Override
        public void run() {
            boolean kapat = false;
            ProgressDialog.addLog("Hazırlanıyor.");
            System.out.println("Hazırlanıyor.");

            C_Certificate signerCert = null;
            java.security.PrivateKey pkey = null;
            String imzData = "";
            try {
                String alias = null;
                // Outside test mode the alias comes from the card's alias list at the certificate
                // combo's index, which relies on aliases and certificates having been added in
                // matching order. The key is then fetched with the stored PIN. Test mode takes the
                // first certificate in the store and the alias returned for index 1.
                if (!Params.isTest) {
                    signerCert = getSelectedCertificate();
                    alias = getSelectedSmartCard().getAliases().get(certificateCbA.getSelectedIndex());
                    pkey = (java.security.PrivateKey) getKeyStore().getKey(alias, getPassword());
                } else {
                    Map<String, C_Certificate> certMap = C_KeyStore.getCerts(getKeyStore());
                    signerCert = certMap.values().iterator().next();
                    alias = C_KeyStore.getCertAliasJavaKeyStore(getKeyStore(), 1);
                    pkey = C_KeyStore.getPrivateKeyFromKeyStore(getKeyStore(), alias, getPassword());
                }

                int i = 0;
                // Entries with a null key, which a HashMap can hold once, are skipped without
                // advancing the counter. Progress therefore reads "1/3", "2/3", "3/3" for three
                // entries.
                for (Map.Entry<String, String> entry : getDataMap().entrySet()) {
                    if (entry.getKey() == null) {
                        continue;
                    }
                    ProgressDialog.addLog((i + 1) + "/" + getDataMap().size() + " Data imzalanıyor.");
                    // Builds the same framing as the input. For ids A and B the result is
                    // "A`e`sigA`n`B`e`sigB`n`". In streaming mode each value is only a
                    // "signed_<id>" or "already_signed_<id>" marker, because sign has already
                    // uploaded the real data.
                    imzData += entry.getKey() + "`e`" + sign(entry.getValue(), entry.getKey(), signerCert, pkey) + "`n`";
                    ProgressDialog.progress((i + 1));
                    i++;
                }
                // One batch upload of all signatures happens only when uploading is on and the
                // mode is not streaming; streaming uploads each file inside sign, and dontUpload
                // returns the signatures in the reply instead.
                if (!Params.dontUpload && !Params.isStream) {
                    uploadData(imzData, Params.uploadUrl);
                }
                ProgressDialog.addLog(i + "/" + getDataMap().size() + " Data imzalandı.");
                System.out.println(i + "/" + getDataMap().size() + " Data imzalandı.");
                ProgressDialog.addLog("TAMAMLANDI.");
                System.out.println("TAMAMLANDI.");
                kapat = true;
            } catch (Throwable e) {
                ProgressDialog.hideWaitDialog(1);
                e.printStackTrace();
                MesajDialog mesaj = new MesajDialog(C_Logger.getLogPanel(), "İmzalama işlemi başarısız.", MesajDialog.MESAJ_TIPI_HATA);
                mesaj.setVisible(true);
                btImzalaA.setEnabled(true);
                btCancelA.setEnabled(true);
                kapat = false;
            } finally {
                btImzalaA.setEnabled(true);
                btCancelA.setEnabled(true);
                ProgressDialog.hideWaitDialog(1500);
                if (!Params.isTest) {
                    logout();
                    unloadCard();
                }
                if (kapat) {
                    // dontUpload sends the signatures back through the reply; otherwise they were
                    // uploaded and only the status goes back.
                    if (Params.dontUpload) {
                        ImzalaClose(imzData);
                    } else {
                        close();
                    }
                }

            }
        }
    }

    /**
     * Cancelling sends status "0" and ends the JVM without signing.
     */
    private void btCancelAActionPerformed(ActionEvent evt) {
        this.sadeceClose();
    }

    /**
     * Only shows the library chooser; the card list is not re-read here.
     */
    private void btKartSecAActionPerformed(ActionEvent evt) {
        SelectLibrary dlg = new SelectLibrary(mainForm);
        dlg.setVisible(true);
    }

    /**
     * Signs one payload according to the first mode flag that is set, checked in the order isHash,
     * isSmallText, isPdf, isXml. If none is set it throws. C_Logger's log panel is swapped for a
     * fresh one during signing and restored afterwards, provided one existed before.
     */
    private String sign(String dataStr, String fileId, C_Certificate signerCert, PrivateKey pkey) throws Throwable {
        C_LogPanel logPanelTmp = null;
        try {
            System.out.println("Dosya " + signerCert.getSubjectName() + " Sertifikasi Ile Imzalanacaktir...");
            byte[] data = null;
            logPanelTmp = C_Logger.getLogPanel();
            C_Logger.setLogPanel(new C_LogPanel());
            // The payload is base64. If those bytes parse as CMS SignedData, the signature uses
            // content type id-signedData (1.2.840.113549.1.7.2); otherwise, including any parse
            // error, which is swallowed, it uses id-data (1.2.840.113549.1.7.1).
            if (Params.isHash) {
                data = C_Util.getBase64decoder().decodeBuffer(dataStr);
                C_SignedData sd = null;
                ByteArrayInputStream is = null;
                try {
                    is = new ByteArrayInputStream(data);
                    sd = C_SignedData.getSignedData(is);
                } catch (Throwable e) {
                } finally {
                    is.close();
                    is = null;
                }
                String contentTypeID = "1.2.840.113549.1.7.1";
                if (sd != null) {
                    contentTypeID = "1.2.840.113549.1.7.2";
                }
                return SignerUtil.signMessageDigest(getKeyStore().getProvider(), pkey, signerCert, contentTypeID, data, null);
            } else if (Params.isSmallText) {
                // Small text is signed over its own UTF-8 bytes, not decoded from base64.
                data = dataStr.getBytes("UTF-8");

                return SignerUtil.signOriginalString(getKeyStore().getProvider(), pkey, signerCert, data);
            } else if (Params.isPdf) {
                // The payload is a base64 PDF; the optional arguments of signPdf are passed as
                // null.
                data = C_Util.getBase64decoder().decodeBuffer(dataStr);
                return SignerUtil.signPdf(getKeyStore().getProvider(), pkey, signerCert, data, null, null, null);
            } else if (Params.isXml) {
                // Without streaming, the XML arrives and leaves as base64, and isCounter switches
                // to the counter-signature variant.
                if (!Params.isStream) {
                    data = C_Util.getBase64decoder().decodeBuffer(dataStr);
                    byte[] signed = null;
                    if (!Params.isCounter) {
                        signed = SignerUtil.signXml_eFatura(getKeyStore(), pkey, signerCert, data, null);
                    } else {
                        signed = SignerUtil.signXml_eFatura_counter(getKeyStore(), pkey, signerCert, data, null);
                    }
                    return C_Util.getBase64encoder().encode(signed);
                } else {
                    // In streaming mode the map value is a download URL rather than data. The
                    // upload target is looked up in urlMap under the same file id, so an id
                    // missing there yields a null upload URL.
                    String data_url = dataStr; //dataUrl
                    String up_url = this.urlMap.get(fileId); //upUrl

                    InputStream dataStream = null;
                    try {
                        URL dataUrl = new URL(data_url);
                        URLConnection conn = dataUrl.openConnection();
                        // Only a malformed URL is rewrapped with a message; connection and read
                        // errors propagate unchanged and fail the whole Task.
                        dataStream = conn.getInputStream();
                    } catch (MalformedURLException ex) {
                        throw new Exception("URL'den veri indirilirken hata oluştu: " + ex.getMessage(), ex);
                    }

                    String config_url = Params.configUrl; //configUrl

                    InputStream configStream = null;
                    try {
                        URL confUrl = new URL(config_url);
                        URLConnection connConf = confUrl.openConnection();
                        configStream = connConf.getInputStream();
                    } catch (MalformedURLException ex) {
                        throw new Exception("URL'den properties file indirilirken hata oluştu: " + ex.getMessage(), ex);
                    }

                    // The first downloaded byte is a marker: 0 means the rest is an unsigned zip
                    // to sign. Any other value, including -1 for an empty stream, is reported as
                    // already signed, and nothing is uploaded.
                    int val = dataStream.read();

                    if (val == 0) { //imzasiz
                        ZipInputStream zis = new ZipInputStream(dataStream);
                        // Moves the zip stream to the start of its first entry, so signXml reads
                        // that entry's bytes only.
                        zis.getNextEntry();
                        long start = System.currentTimeMillis();
                        byte[] signed = SignerUtil.signXml(getKeyStore(), pkey, signerCert, zis, Params.application, Params.isTimestamp, configStream, fileId);
                        long stop = System.currentTimeMillis();
                        System.out.println("SignerUtil.signXml duration=" + (stop - start) + "ms");

                        start = System.currentTimeMillis();
                        // The signed XML is zipped again and base64-encoded into the same
                        // "id`e`data`n`" framing as a batch, then uploaded to this file's own URL.
                        // Only the short marker string returns to Task.
                        byte[] signedXmlZip = ZipUtil.ZIPit(signed);
                        signed = null;
                        stop = System.currentTimeMillis();
                        System.out.println("ZipUtil.ZIPit duration=" + (stop - start) + "ms");

                        start = System.currentTimeMillis();
                        String imzData = fileId + "`e`" + C_Util.getBase64encoder().encode(signedXmlZip) + "`n`";
                        stop = System.currentTimeMillis();
                        System.out.println("base64 encoder duration=" + (stop - start) + "ms");

                        start = System.currentTimeMillis();
                        uploadData(imzData, up_url);
                        stop = System.currentTimeMillis();
                        System.out.println("uploadData duration=" + (stop - start) + "ms");
                        return "signed_" + fileId;
                    } else {
                        return "already_signed_" + fileId;
                    }

                }
            } else {
                throw new Exception("İmzalanacak data tipi parametreleri eksik");
            }
        } catch (Throwable e) {
            throw e;
        } finally {
            if (logPanelTmp != null) {
                C_Logger.setLogPanel(logPanelTmp);
            }
        }
    }

    private void uploadData(String imzaliVeri, String upload_url) throws Throwable {
        try {
            boolean useAlternativeMethod = Params.useAlternativeWayForNetworkUpload;
            String url;
            if (Util.isStringNotEmpty(Params.userOid)) {
                String httpParams = "?TOKEN=" + URLEncoder.encode(Params.token, "utf-8") + "&userOid=" + C_Util.getBase64encoder().encode(Params.userOid.getBytes("utf-8"));
                url = upload_url + httpParams;
            } else {
                url = upload_url;
            }

            // The alternative-upload flag from Params is passed to the constructor and to each
            // call, so one choice governs the whole request.
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8", useAlternativeMethod);
            multipart.addFilePart("data.txt", imzaliVeri.getBytes("UTF-8"), useAlternativeMethod);
            multipart.finish(useAlternativeMethod);
        } catch (Throwable ex) {
            Logger.getLogger(KEPSignerApplet.class.getName()).log(Level.SEVERE, null, ex);
            throw ex;
        }
    }

    /**
     * Ends the PKCS#11 login through the key store's AuthProvider and then drops the key store. A
     * logout error is only printed, and the key store is still cleared.
     */
    private void logout() {
        if (getKeyStore() != null) {
            try {
                System.out.println("Smart Karttan çıkış yapılıyor...");
                try {
                    AuthProvider aprov = (AuthProvider) getKeyStore().getProvider();
                    aprov.logout();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                setKeyStore(null);
                System.out.println("Smart Karttan çıkış yapıldı...");
            } catch (Exception e) {
                MesajDialog mesaj = new MesajDialog(null, "KeyStore Kaldırılamadı.", MesajDialog.MESAJ_TIPI_HATA);
                mesaj.setVisible(true);
            }
        }
    }

    /**
     * Reaches the PKCS#11 wrapper's private moduleMap by reflection and removes the entry for the
     * configured library path, so that module is no longer cached by the wrapper. Any reflection
     * failure is printed and ignored.
     */
    public void unloadCard() {
        System.out.println("Smart Kart kaldırılıyor...");
        try {
            Field field = sun.security.pkcs11.wrapper.PKCS11.class.getDeclaredField("moduleMap");
            field.setAccessible(true);
            Map<String, PKCS11> moduleMap = (Map<String, sun.security.pkcs11.wrapper.PKCS11>) field.get(Util.getLibraryPath());
            moduleMap.remove(Util.getLibraryPath());
            System.out.println("Smart Kart kaldırılıdı...");
        } catch (Throwable ex) {
            System.out.println("Smart Kart kaldırılırken hata olıştu :: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * The PIN typed in onayImzala; Task reads it again to unlock the private key, and it is kept
     * in memory until the JVM exits.
     */
    public char[] getPassword() {
        return password;
    }

    public void setPassword(char[] password) {
        this.password = password;
    }

    /**
     * Set by fillCertCombo and the certificate combo; Task signs with it and onayImzala checks its
     * identity number.
     */
    public C_Certificate getSelectedCertificate() {
        return selectedCertificate;
    }

    public void setSelectedCertificate(C_Certificate selectedCertificate) {
        this.selectedCertificate = selectedCertificate;
    }

    public JButton getBtImzala() {
        return btImzalaA;
    }

    public void setBtImzala(JButton btImzalaA) {
        this.btImzalaA = btImzalaA;
    }

    /**
     * Non-null only between a successful open in onayImzala and logout in Task.
     */
    public java.security.KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(java.security.KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public Map<String, String> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, String> dataMap) {
        this.dataMap = dataMap;
    }

    public SmartCardInfo getSelectedSmartCard() {
        return selectedSmartCard;
    }

    public void setSelectedSmartCard(SmartCardInfo selectedSmartCard) {
        this.selectedSmartCard = selectedSmartCard;
    }

    public SmartCardInfo[] getSmartCards() {
        return smartCards;
    }

    public void setSmartCards(SmartCardInfo[] smartCards) {
        this.smartCards = smartCards;
    }

    /**
     * Maps each data id to its payload: base64 data, plain text or, in streaming mode, a download
     * URL, depending on the mode flags.
     */
    private Map<String, String> dataMap = null;
    /**
     * Maps each data id to its upload URL; built only in streaming mode.
     */
    private Map<String, String> urlMap = null;
    /**
     * This applet itself, passed as owner to SelectLibrary.
     */
    private KEPSignerApplet mainForm = this;
    private SmartCardInfo selectedSmartCard;
    /**
     * Cards from the last readCertsFromCard call; combo indexes refer to this array.
     */
    private SmartCardInfo[] smartCards;
    private C_Certificate selectedCertificate;
    private char[] password;
    private java.security.KeyStore keyStore;

    // Variables declaration - do not modify
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JTextPane jOriginalText;
    private javax.swing.JButton btBilgiA;
    private javax.swing.JButton btCancelA;
    private javax.swing.JButton btImzalaA;
    private javax.swing.JComboBox certificateCbA;
    private javax.swing.JButton keypad9;
    private javax.swing.JButton keypadSil;
    private javax.swing.JButton btKartSecA;
    private javax.swing.JButton keypad2;
    private javax.swing.JButton keypad3;
    private javax.swing.JButton keypad4;
    private javax.swing.JButton keypad1;
    private javax.swing.JButton keypad5;
    private javax.swing.JButton keypad6;
    private javax.swing.JButton keypad0;
    private javax.swing.JButton keypad7;
    private javax.swing.JButton keypad8;
    private javax.swing.JLabel jLabel10A;
    private javax.swing.JLabel jLabel1A;
    private javax.swing.JLabel jLabel2A;
    private javax.swing.JLabel jLabel3A;
    private javax.swing.JLabel jLabel4A;
    private javax.swing.JLabel jLabel5A;
    private javax.swing.JLabel jLabel6A;
    private javax.swing.JLabel jLabel7A;
    private javax.swing.JLabel jLabel8A;
    private javax.swing.JLabel jLabel9A;
    private javax.swing.JPanel appletPanel;
    private javax.swing.JPasswordField passwordA;
    private javax.swing.JComboBox smartCardCbA;

    /**
     * Saves the real standard output before redirecting System.out and System.err to files in the
     * user's home, so replies to the caller stay separate from log text. init runs before the
     * applet is added to the frame, and closing the window reports a cancel with status "0".
     */
    public static void main(String[] args) throws FileNotFoundException {
        orijinalOut = System.out;
        System.setOut(new PrintStream(new File(System.getProperty("user.home") + "/applet.stdout.log")));
        System.setErr(new PrintStream(new File(System.getProperty("user.home") + "/applet.stderr.log")));
        final KEPSignerApplet myApplet = new KEPSignerApplet();
        JFrame myFrame = new JFrame("Örnek Yazılım İmza İşlemleri Yardımcı Aracı v1.8");
        myApplet.init();
        myFrame.add(myApplet, BorderLayout.CENTER);
        myFrame.pack();
        myFrame.setLocationRelativeTo(null);
        myFrame.setVisible(true);
        myFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                myApplet.sendToChrome(null, "0");
                System.exit(0);
            }
        });
    }

    /**
     * Reads one message framed as a four-byte length, decoded by Util.getInt, followed by that
     * many bytes of UTF-8 JSON. The loop continues because a single read may stop short. If input
     * ends early, the remaining bytes stay zero. The text is written to fileName with the platform
     * default charset for Params.init to read.
     */
    public void getFromChrome(String fileName) throws IOException {
        InputStream in = System.in;

        int length = 0;
        byte[] lengthBytes = new byte[4];
        in.read(lengthBytes, 0, 4);
        length = Util.getInt(lengthBytes);

        byte[] jsonBytes = new byte[length];
        // A single read may return only part of a large message
        int offset = 0;
        while (offset < length) {
            int count = in.read(jsonBytes, offset, length - offset);
            if (count < 0) {
                break;
            }
            offset += count;
        }
        String inputJson = new String(jsonBytes, "utf-8");
        jsonBytes = null;
        FileOutputStream fos = new FileOutputStream(fileName);
        OutputStreamWriter osw = new OutputStreamWriter(fos);
        osw.write(inputJson);
        osw.close();
    }

    /**
     * Builds {"signature": data, "status": status}, where a null data becomes JSON null. It writes
     * the byte count from Util.getBytes followed by the bytes to the saved original output. For
     * example, a cancel reply {"signature":null,"status":"0"} is 31 bytes. The println copy goes
     * to the log file once main has redirected System.out.
     */
    public void sendToChrome(String data, String status) {
        try {
            JSONObject json = new JSONObject();
            json.put("signature", data);
            json.put("status", status);
            System.out.println(json.toString());
            byte[] signedBytes = json.toString().getBytes();
            byte[] byteLength = Util.getBytes(signedBytes.length);
            OutputStream out = orijinalOut;
            out.write(byteLength);
            out.write(signedBytes);
            out.flush();
        } catch (IOException ex) {
            Logger.getLogger(KEPSignerApplet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Uploads a fixed payload, already in "id`e`base64`n`" form, to a fixed local URL using the
     * alternative upload method; errors are only logged.
     */
    private static void test() {

        boolean useAlternativeMethod = true;
        String imzaliVeri = "YEV201901000001`e`UEsDBBQACAgIAJpRJVQAAAAAAAAAAAAAAAAKAAAAc2lnbmVkLnhtbO1dyXLiWLred0S/g8IZce/CZdCAGHzT2VcTszCImU2HkIQQaMAaEPAC9QZ31VG17G3mple1s/O97hEzRgx22YBdykjbIJ1/ONP3D0fn6Os/RpoKDSXTUgz97goJwVeQpAuGqOjy3VW1kryJX/3j21ev1I1lj1XJ6kqSDdnjgXR3ZUsjOzyy1Cuoa0qdu6uxNNSUsRQCl2yPShKlji2Zt7M/EOChW7fzi3dXXdse3IbDruuG5tdCsjEM2ebVvKRobRRysZBhymEUhuEwnAiDMqKlyF8WpUe8KK0IHFMJSbalTElgJAFj4SESwkLoqryl7GCPhBtsvix0JY2/UXTL5nVBAlSWcmtNL+YNgbenzbWzClAoBBpGDC+ugs9X3/7+Nwj8+zpqm6py6/1eaOJd2GDmXVlog4XXdJiWl9WbtmP5Eyi6HZbVMLjv0UZvEPgGxdcIBcPcSwju+xMOVHsvIbjvQ6hYRgRFYvsqNyuxRhDFEjvL4+FZgUVxVdH7e5h7t9u8tWy50Vb5ea8jiQQYUd7dgx29v+KLjl9dmRYQgBI3wk07PGvJm9Xt9aExHR6eEnP5nNSBpkrdzubXq3jPOcxmrKVoA1W6Cq8LnI1HwdC96Qwp4t1Vz3BMnVf/Ob+2rt4ahaTbij1+dm/tviJ6JToKmPnT6kgbzSgr7cV0/4agsTgegaMwEvkafk78XHh4j/S55IFkKoa4R7PphLK/oTCK3sDIDbwSO7/jL3OL7+LGvKG2W9XRlVmT2uZ4RzNqEm85pvRtPhFuK1xzwXZxa1ugx3ePNMFwdJtvg57eL3NeLfDx5SJnYHLLC1NhwFwwum0qkvVc4rycaAiOBjoto3cMv56ZF5NmTCpgtELzVuW8ob81JOcXvoa3CfewB5V4cKQMvZ93k6mhns1AYO8fspSxoN4jQOV12eHlA8rPQOzWNpesF3R7WAumNEUjmrcPsF8f1z7EO2QAmzErZpj72T99b5t8V9GglDfKhKmMNeLDvUsZmjcU9kuBgS+ChLx+gG4gbPXF5k2lq4KZCPEmbz39gB5/zdFpiPj523+PJYgHM2DuhkAz26s8HyJz6XvUnM1zygBukSSWgcADqnp6Tdt7NVS2WRwrj9HF46RhO6QBBnt62ALsBIkYDFRlZtz2C8NQHMaj0TiOfPnCdBSd1y2IUaW+bRq60ocqgIkJ/MGhBJGKqvz8HYyKtDLRJHvaQ0To52+hL1+k5JyQK0Ik//T70w8NdNwEkm7omWdYHcuOymted375Arp6OaS2tN1C5sPwsjb4gMXwCpiaH6/1VpqVLXYNXSo4WnvLCj0vP1iVpCVLMJXB4abVeEVfVtSfwfFS94vCl//8BPq1Q/gFDbHZaEl+NCtZtk1HsDeNyRFkL67JM/rDtTlKw03tGNBZKiGKpmRZL6vXOuUBozBD1ZA8RdX/FcZAQ8vo2CHB0EJzU+HP93CVj9V/oTvwb3ldmUynSWbpivkJOky1v9ZL9F5q7M/lBaKPnoGECMxH2Rjz4K+v+P1T8YDGvt3iQ7G7E3dRkI6iegH6MRMG89Vyk8MLRK/GkJcG2D9VfSVvMHitYHS/5NTjf9THP3Soz5s/gbGxdvTuJsuX60KBiXVggOlABX6fcMo/hDoguaUM7s2iAWIVlTLEA94giKsw/1Hgz+0VDeFFAOaBtqg8/mH2gVu2tzVmjI6da3vgbwP96lK7rPj6vetl3VmpKpffXxEvehX6Yvc5Lq/oD+Pxbo0W2oAfRQeVO96dkMy+NFnK8aHfI62jWAKvNiXefLm760N/lKTjHF0EXTi6W9R7pMyjUn7mEO729/xpCrx2YE6VWagiWfZSr03aowXth35/mpeAP2+JPioeBf7+wo/BfX+hewF/b+scBfn+Qo9CeH/hh8HdX+QeQN8h6Bjw3CFrJ1zuFvci0wHcbBhGfSQfaTJ29sjRM4TRZV6WvMjOy+wcDYagvX6BwC8U/wVCYdRLhdzAUR99dvI/WkPK8Nz1I3BmL/k0wtpDeJj4z0SfR3J8A/1eHN3tY7avoffTv6aLQNj42gZ4fXC7m9WrKr+/Djv1n4aPr63820fAe0W8ql32VXA31YFc0jbdboL1JOXeLNV6KnWclnhxZ0pmXspLCZKH4hRVgSheX1diRnaY9THZ6K3s6BrtgWzx+Jh58yxNv0Z3iPtRmWhQgRg0fvqhPv2ARGkIFJd0qM17wUxoU+j+1LI3FmwDmExaaiv7ZQI5gqLxqnV3lSkkryBv8WVacLqOhMAwFkHxELxKlK74HhJOAf3fRfqM8XH9OfVcDnTrTi3WVrd8O33O/JAmtGTvmfSLdRnlOMu1UmRFcTTrt2+NLd4HdJlD1AHbsFaSBe7DoWU0ZD5CtsheJuZolyZHlAk/gcd5MM8kl532EQZvk+BoTSt5KMdb/CIxtZPLizU4oktCa0i5TnjIbh7VNs9LHhp2mlfoT2BRYoVDK34HhIoeSs7A6nAERK9WmDbJDggZgNgIhNivso5rtIeqMl/1AqyBPdWFQ5nATTu5RX2w4TzAfDuTucFvlwN1GK7fD9TRANR9EAQ9KaiTRCFH5AnuYwB7AyJ5vT99LGGW+4dyTz8mYB7wY+jnb05bspSTIz76qRAfQXHPhgWYH2D+u2A+FmB+gPkvwvzmZWL+Vpd9XMz3ID8A/QD03w30IwHob4MIetrsDZHPUJkPA/qNRgPK2yIAePvk6I5+rhwOEqB7gO7vie54gO4Bur/MpW82PXQPnQ3eP5HzHokE8B7A+zvCezSA920QwbGTwnvl6TtFcE/fIZbIfxiUn25eUyCWV1XePDXK41jgxAcoH6D8sSgfC1DeZ3PuaZ34MlH5SF486W0rDJ0Y2LFPlp05Aa5TAa7/dXE9HuD6dsLqxA9OlhmOJZrM61D91IAUgwNEChDpHREpESDSNiIlTotI9OP/FRgWKjAVKEdwmY+BTCi+vi8iQKa/IDJtFvHdnvWBN3Bhz/m/4QYuBIc3G+8NN3AVvW2EuqRKkPLzd4gf8vr6zotT7tyKrjyXE+/a8pN8jh1bqF8vn2XHFnwJdt5vi8E51w0w/KR2vshw5fsCk6eZAkTkCYrIfZjs0gJUIGIsPv3QoSawLho/OfU6AoZ/qnRT9PMsImAncaDW7eZLHKjpGYD82CvOSnbXOHAWTwH4SqvjbjYI385L87XTHyhyRC5iF/ClmZRgF/Cu9edgF/AHMRqni7oDo3F5RuNzB/X4c/5vGNSj8fhm471hUL/aaquLvHfWp8WPeejx31JfUSUd0r2xd57jWfCzBfl+ks8R5GN+vX6WIP8itvD77SkNPLLAI/u8Htkn2qOPn8QjW7eU77gO8jKjefkB90Xs1r84eA926x8zAy5qt36A/ZcYjQfYH8TNZ4mbE1G/COpN4mYAd6bNW94LssAUnkgaQDyIV59+aOtpk1PGy1giFkJWp4yfMF72k3yOeDni19tniZcv4iQMPyXO6FDFYqeNl1NMgclDTe8RuMrTdxZKPX2nGS7PcE/fP8aDcAi6nFZ/5ejv8EssFX1oKIK0Zf13vMXST8hRz9jj0Sge2ZJy1Ox+hTuzZrxe7M7My7+gh7brdaCLLnER4zijfPnx+EUctXFh5gNJbAV372o+nr4X6KfvwFjkGYrJQTm69jGsBhoLcoaB1QisxttYDW/eQ7Zj8+bHsiAXcZrHpVmQYMEuWLB7X+O7lgn5KydtA+MbGN+3ML7K47+VWYrdS7Uvc+xTexzk2I8eKNHn/N8wx46h7/fGsI3zA0P/7W02RPEoDumG6kCWpEv2eTPu6MYe+hMn3XcIP0feHfcbAWfJu1/E8UZ+2Ztzur3oaRMnsw1oUJkpMJU/kW33UeNdfWDq8Y8JsDIiMHpQ2cMWVTr5aXYo8qm8YfQEZ4ycLhsVfVeHeGg4QndtxL2TQ+zZz1O5w+uuwbu6w/EbGF3vn/dxh6eg8N7u8GtcnsvPRl3E6VQXZ5aDo8OPnQcnt8Of6+zwU9jh0yWmAjsc2OHPaoc/dR4Kec88VOQd81AN7wTc6Rjw+lyfpyLP9tL68+Wcdgg/R87J98nes+ScLuKgQ7/13rMutZ4655QpEAXo8Vcml2c+iIu7nnB6/FXqnyHfBH+ufBPymfJNyPv6ucDJFfrv7eUSNIJisZM5upETOrrYDbYt7G0dXQ8U3tvPPeTaXHxuCb2I8wcvzfwGuaV9Y3720tEz5pYCm3uZuaXA5gY291PY3E+dR0Lh5/zfMI+Ew++XR2J57fEPFbJ4++nHz9/P9dRS/IwJJH/Z58gfxfx6+Rz5I/QiTjv1e3AqcGADB/bzO7Cf6Y2ba7PmAz+0n8qQnr8Hz95rgiZO5crif+YlKi9+fB/dPjv2mM463s3c7W1cflLnIs6bvDCbGD3Da0rzRAFiCfbxX/k8w3lvpX763vRO03idnTz5bqwA2gNoD6B9Q9jZof0izpq8MGjHTny2RZopE0WA7QDdP865Fkj0k2SZAygPoPxTQPlFnHJ3YVAePfEhE80qV4Gevj/++vQd8jz2n7+9Oo11akSPoFgMCzA9wPQA05fCzo7pF3H03IVhOoJjJ8X0ytN3iuAAoLNE/sMsSlQUgTcViOVVlT/5g6w49qnWJLBYBEECyxhYxsAyLoX91R96ec+D8vH33Dy1sVgN2XzXUlSv/890Zg9+xiN7fGWf4+kX3/cJnuXpl4s4qNLvfIKz7p4KXj20B1CCVw+9d6od/0Trpqd5+RD+ysegX/h48nTkv/vzyYct9uXnMS7iJLhLsyvBU5VHD/vgqcpLNyGny2AEJuQyTUgQ8G9V8eiAH91svDcM+IuSaRm6pErQUDKn5zUrP3+H+CGve+9MBP+hPj/wxoKqeU78edIA0bMlAfwknyMFkPAbAGdJAVzE6YB+p7icNQUQvKtixzpT8K6Kt3HRokGM/1IHDT2Fg3aS1y682khffuR/EedxXZo5wfCTmpMiw5XvC0yeZgrQ7Dz4D5MGWMwMiBiL3jxoTufA5NTGBsMDY/PXzgYExibIERwai7Hn/N8yR4DDm433hjkC0jsCJQSN+YG3bqdDj/8RJU06TypgYwP4iZMB/rLPkQ5AfDv7HPkA7CJOdEP8tDjnFrEz7P79QIs3M0A5sZOGfbJFm091FEbsNG4avv3I5EddtDlklC8+9Mcu4iilS7McwdNk+7Rtbj1NVlUd65wPkn2iF8+cwKCcLu4PDMoFGpQD4f3zAQ96jQEFFcmaF/oaHrVNVbn1foNLX0XrtqzIOm87pgRlxLur5bd/NpmaNxbg2Ym3yBU00lTduhXB0O/a9uA2HHZdN+RiIcOUw94rl8JwIgzKiJYif7n6tmAtiRm9Yyx5z75uMZ8Wp3jd0BWBV5UJ7+HNvGMJVTZMxe5qfoIrnCcbCXMMdQOE3whIRL/xrsAYgn+pA7J5e1tX4W8b1T2G+5Q1HFlU60YzTOmLafE3VpdH8eic5Wq0V7nM3dWsMhWT162OYWrW5teDAjfaUdKHkmoMJPHGWujtCQ1vC6AVWbLsF1YKKP1loyozLjVedaRv9W4bj4gkPirg0n23JBJFNjtuE/wkDRvUqCAzeFuz3azJtEp3U43WiacXVhN5s5lWg6FogsqZNhigN8vb2yPP29y0rIljKiHJtpRpXbxiWHiIhLAQ+uU5y6tZf2xd9x99b9+AvTQfHo27TAe/r1271z2iVHZ71Ydek0QTEzQ3cSOwcD0xlFY3c7gBwxvzaXMoTymmraqIz+r2T1HqAEfs6pvLuUi1x0cemnhrCDupzCgO5/JRPkG3opPydTytiX3b6rVNLjnuJBMOpzsFuxCV8WSkNi5P7juZWiPsVCYP1W76v74g2P/8/W8YXE+3agwqOPSo2064BRInebrIq0a5Wb+nu2WuovbcIZnoyblGsxyHYb4pR/VJ9F6ORNhSxC7VpWaLZXpii5yzTCSFvhSle/VwhslH+F6Oy2f6oEs6sSKNIFEsGUviuNyPaQ7SSDVwpydXcna5OHxQYVhi4+Wicm2krRLeoB11zvLeaWYshC0PnRiWyyIU0okUe42Jiqt5Vsu70Xo5a1uZUQKpdJBSDdc77DijjYqtQs6UuWjKKrE4f19VJpV+IzNnGU0aVC3S67itCBzhms1CBo0KHFNwiFJF78Yl3BUcy727W3baqpemHZeTxstOBJ9XN7gysfGdNUQHuGffxg8o1niIxQXc7dDwoJqIRhJCyU5luft2MizmsWRnPH7I5psCMarTcHFSS7iZeIVRWTvZGA06ba5+PcmlnZSSGszrIMUnDa5KW5GKZpST/bpq25w4JrIPo9LQGojZPjKOFlKRSIEZxltNrXY/bCtsJ51plbuFAqeVxU5Ou7bjsS4dzc1ZUtfFehq2s20V5US4YttF1xLJmNiTaCdLNmKT3sPQ7KY4rFJU23AxMRoUKBbpCqWYiDujhIPG8cZ9VOWLRLY1Z9lpxCdY1ERa7QYnJjOSadrJSNm2UHs0Shm5YU5MPQz0ilWLF0fDXkFrTXAiIRfidauD6FVnmMNFcRilCtnJgJiz1OuNmBhOixGWbEt1epjT1I5mlypqMT+x3EIuSTn5UmneeYsO8DqDGQ0M3bPcRIkgp3eXV2aTdb3zws+7toHDCeBB8csvwG3tSYJd4DXpG1W4e/pOckT66TsLpR7/VagQj7/+gobwUCSE3wG94TaGYN75EXEMxyIYjEXBD4JFfqHuKtxU2HOWCzGUh3kdYFWB88ZmMsl6j6LIwrVMuBmSkDNV3i49CGSqNZg0uyl3nIzHRvR1U2AfGpZLyc1MzmhlJj2YIVzWldulETUhsqRcqM1bkySaFULlymwp7tKlJl0rldKM2yKBaegKGjNKTYiWV5wkDJbpV+1ausHoWLabYWoUNybJvFWX8j1GZ6lqas6SQKoM5boSV0aqolDuADZyFa2NxZSq8XXAFlPBWCQLrUbWbDUGA7YacSvEVDRNM7VkvsYho2xi3CyT93OWfINT2ynVbKf6MlcfqTzGjdsoDvxAsgLYwHy9NeBRRi6n1Gi7XoMzyUIXsLCaDZ2x6kXGaoCfMpkswaw8Zyn2WDfdFQpsj3ALPQZlK6wLus2tT6+x82uZ8X2l5NZ7JMGWQHvOGijFuNlqtcdUWTKT8mq7aEuOzQMS7J6uwizddNlKaa39WBao4JbULFlmy26lTKZdfHRfY9J0d0JRRDnjtX/W667uUCgs2rLEkGSJoGWZKRI0KFYyKPAZcHuwbSTqhNP3QtpN5GpFySk2mDynVCvaqIOVE6NG3HpQymiaYGtygo4jnTlLgSoyo2wlz9XifAOFa0Nr3I11je5DY8gicI2I3TP4A9NtJQftdrUhyBRvVfOxXKPcKghOj3PuaS4fTtWzasVE5ywjvfRonKoalUq11dcb48HQ7NxHSteKPOwh3US+XMfFfkNkYu1KPJ8uSVgTk2NKqXYdj0TNaITri/AEryfosMBX5ixLvUKzwdxjUtvqtO3hfW3iDOo9l6o3kDCbuH5I1OsI3ODK6YdojJMYs10wBYF7oMyxzj08tOBYskPH25FJSxOuFyyLTbqTNNOJFpI3x06j0b6We2UhWsoi6jXWGWESTdQxVY6NB4MGblYZvDKOx1i63C2ZCsxQhMsQBH9PEXrVnbOU5eyIJfreIBAZt0SxBOGmXTBIOLhHkrKbNIhqVRpObGAwOwrdMq+rbqWZ6Br9GNGrxN2ON0HdJujianrV44zQI12WNlIUZaWIUjVJTgiqq+CGmObceyU+FLSam9eqtpiu6WB2OU00YefRwlikEursWrIj9grOnGWrlnBaDdZpYlkwLjPrbMmu0lqybaOFiZBuTtoKsK0NDmmBeZ7XCsN2OTERU0lYbLDDOctpUZoirVllZTARTDaTMsCPSsqq3O3KNEGUSFAbV24JbnatooTM1FNaFxbTRDQ/TowXWjYIp1VGYLEugqmP99ooPGxi5IRNwSuN3QzFphi2AWeRTLqgCjo3aGmq2Sy7Mpi8GEuRE2/Oz1la9cl02rdTNVNMZ4dtUDQDJl+7MQAAZnfbes0R63g3k+rQtp5VMww+EFM1C6CUxT+jm7MEyLKSWq8AZMk4oNIyKcsmKTNJsiSQhFsm+xOK7NNEbu16nugRGVJuMkQGT3kNszC7RDNFEtQ9JzMMm4qkKJRKpQgmQRApvQLmOp1MUGKZnKwBnZWhq25hQsgCmsRH+aQ1yjNTYFzg5RIfacZKIVEApflmHUe8CoPPuhtrjVsAXo/B1QVLNNkHksb5HhHzAC3NxZkCTYxZmpLzD4TVVQbLgQQGmrU9Pmuzrq0lFrDBorjaAD/CGO8JmuumS9PBdE+STdBgxLA0GMLwOJKuxDMNs2p03WFpMow5JZaITGcc7TJk2C0B05ZZ2B531uQP3X7vvgjsCcD2AUGTGtFjCJvT8r1uvkEnHUJrw6MBcCusCCza18WeM842cuERTiLAR+pICTNKaXOWwGWpErksqilOgmpMMh4rwLVnDBw7JjYUexAjTZMbhzNkGCYfuGKPj2uFglrkSTc9lqpKW6jlNLIZIbjswisSRu0k8cAuDf+6kV9enHkb4Wf+5v3URfj2dcSLknVbckC03RkrurwKj6AKb8qSPQ+c/JMBC/rnoZVvaHeAeillRbFeAOhWUYBDg8IoOn0hMl6BY7cIcovDoWgcaX0Nb5fdJN9ondkd79L651nk9U5xIDBhHGM65bj2MGk+VKvhasFg20rJhONylxgymUGUYXHYyVUifnHgtpazKxnLciSzLJkKry7dvdnFhVPJ3FScp99NHiootqQqfVWBGFXq26ahK32oPGuXPg+llYkm2VCZf/pd5cdPP4SnH16GmKEoaIj9At1XV5yWRNbY0CFWMvvSRAFFViUYMgURoZ+/hX6B8nezJPMv0Iafuqbk0hueVmO+hBGFE/F4JBKL4iC+ikSwRAKPxOM4jsfiiUg8kkggMRiNIxEci6MRLJZYOcDrXBYtt9lO4fUBED40TqYj1OQMdTVyVB6MMNG7ZPlc+1aRRN5U+ks5a7d8rlkbOiwkhQ9Oj7D/9Fve8JvXMyxYzP+N0BR8lWaJgtvZn2//D1BLBwjbfjoFlxoAAOIVAQBQSwECFAAUAAgICACaUSVU2346BZcaAADiFQEACgAAAAAAAAAAAAAAAAAAAAAAc2lnbmVkLnhtbFBLBQYAAAAAAQABADgAAADPGgAAAAA=" + "`n`";
        String upload_url = "http://localhost/edefter/ssign?cmd=UPLOAD_DEFTER&defterOid=0rky04tnyi100b";

        try {
            MultipartUtility multipart = new MultipartUtility(upload_url, "UTF-8", useAlternativeMethod);
            multipart.addFilePart("data.txt", imzaliVeri.getBytes("UTF-8"), useAlternativeMethod);
            multipart.finish(useAlternativeMethod);
        } catch (Throwable ex) {
            Logger.getLogger(KEPSignerApplet.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
}
