/*
 * Builds a modal dialog from one certificate: it converts it to an X509Certificate, turns six of
 * its fields into label/value rows and lays them out as a two-column grid, sized to its content
 * and centred on the screen.
 */
package com.cs.kep.signer.core;

import java.awt.GridLayout;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.x500.X500Principal;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;

/** GÖSTER: the selected certificate's details. */
public class SertifikaBilgi extends JDialog {

    private static final long serialVersionUID = 1L;

    public SertifikaBilgi(C_Certificate certificate) {
        setTitle("SERTİFİKA BİLGİLERİ");
        setModal(true);
        X509Certificate x509 = C_CertUtil.createFrom(certificate);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // Without this map the RFC 2253 form would print the serial-number attribute as its dotted
        // OID with a hex-encoded value instead of as SERIALNUMBER=value.
        Map<String, String> names = Collections.singletonMap("2.5.4.5", "SERIALNUMBER");
        // The serial number is shown in hex, so 255 appears as ff; both dates use day.month.year
        // with 24-hour time in the local time zone.
        String[][] rows = {
                {"Sahibi", x509.getSubjectX500Principal().getName(X500Principal.RFC2253, names)},
                {"TC Kimlik No", certificate.getSubject().UIDNumber()},
                {"Yayıncı", x509.getIssuerX500Principal().getName(X500Principal.RFC2253, names)},
                {"Seri No", x509.getSerialNumber().toString(16)},
                {"Geçerlilik Başlangıcı", format.format(x509.getNotBefore())},
                {"Geçerlilik Bitişi", format.format(x509.getNotAfter())}};
        // One grid row per entry of rows, with 10 pixels between the columns and 5 between rows.
        JPanel panel = new JPanel(new GridLayout(rows.length, 2, 10, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        for (String[] row : rows) {
            panel.add(new JLabel(row[0]));
            panel.add(new JLabel(row[1]));
        }
        add(panel);
        pack();
        setLocationRelativeTo(null);
    }
}
