/*
 * Decodes every document up front, then shows one at a time under an i/n counter. index is the
 * only state the buttons share: goster sets it and refreshes the label and text, and onayla either
 * advances it or, on the last document, closes the window and calls back into the applet.
 * onayImzala is called only from onayla, so every other way out leaves nothing signed.
 */
package com.cs.kep.signer.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import tr.com.cs.signer.util.C_Util;

/**
 * Shows the documents to be signed one by one (Base64-decoded, as UTF-8 text). ONAYLA moves to
 * the next one; on the last one the window closes and signing starts. İPTAL closes the window
 * and nothing is signed.
 */
public class XmlOnay extends JFrame {

    private final KEPSignerApplet applet;
    /**
     * Decoded texts in the map's iteration order, which is the order they are shown in.
     */
    private final List<String> texts = new ArrayList<String>();
    private int index;

    private final JLabel lbSira = new JLabel();
    private final JTextArea taBelge = new JTextArea();

    public XmlOnay(KEPSignerApplet applet, Map<String, String> documents) throws IOException {
        this.applet = applet;
        // A value that does not decode throws out of the constructor before any window is built.
        for (String value : documents.values()) {
            texts.add(new String(C_Util.getBase64decoder().decodeBuffer(value), StandardCharsets.UTF_8));
        }
        initComponents();
        goster(0);
    }

    private void initComponents() {
        // Closing the window behaves like İPTAL.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("İMZALANACAK BELGELER");

        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBackground(Color.white);
        panel.setBorder(BorderFactory.createEtchedBorder(new Color(153, 255, 51), null));

        lbSira.setBackground(new Color(102, 204, 0));
        lbSira.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        lbSira.setForeground(Color.white);
        lbSira.setHorizontalAlignment(SwingConstants.CENTER);
        // A JLabel paints its background only when opaque, so without this the green would not
        // show.
        lbSira.setOpaque(true);
        panel.add(lbSira, BorderLayout.NORTH);

        taBelge.setEditable(false);
        taBelge.setLineWrap(true);
        JScrollPane scroll = new JScrollPane(taBelge);
        scroll.setPreferredSize(new java.awt.Dimension(600, 400));
        panel.add(scroll, BorderLayout.CENTER);

        JButton btOnayla = button("ONAYLA");
        btOnayla.addActionListener(evt -> onayla());
        JButton btIptal = button("İPTAL");
        btIptal.addActionListener(evt -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.setBackground(Color.white);
        buttons.add(btOnayla);
        buttons.add(btIptal);
        panel.add(buttons, BorderLayout.SOUTH);

        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(null);
    }

    private static JButton button(String text) {
        JButton button = new JButton(text);
        button.setBackground(new Color(102, 204, 0));
        button.setFont(new Font("Tahoma", 1, 12)); // NOI18N
        button.setForeground(Color.white);
        return button;
    }

    /**
     * With three documents goster(1) gives the counter 2/3. With no documents goster(0) leaves the
     * area empty, and the first ONAYLA goes straight to onayla's else branch.
     */
    private void goster(int i) {
        index = i;
        lbSira.setText((i + 1) + "/" + texts.size());
        taBelge.setText(i < texts.size() ? texts.get(i) : "");
        // Moves the caret back to the start so each document is shown from its top.
        taBelge.setCaretPosition(0);
    }

    private void onayla() {
        // With three documents the presses move index from 0 to 1 and 1 to 2; on the third, 2 + 1
        // is not below 3, so the window closes and signing starts.
        if (index + 1 < texts.size()) {
            goster(index + 1);
        } else {
            // Disposed before the callback, so the window is gone once signing begins.
            dispose();
            applet.onayImzala();
        }
    }
}
