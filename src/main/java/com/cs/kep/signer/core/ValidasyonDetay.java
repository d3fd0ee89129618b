/*
 * Shows a given log panel in a modal dialog sized to it and centred; adding the panel moves it out
 * of any container it already sat in.
 */
package com.cs.kep.signer.core;

import java.awt.BorderLayout;

import javax.swing.JDialog;

import tr.com.cs.signer.swing.C_LogPanel;

/** The signing log behind MesajDialog's DETAY. */
public class ValidasyonDetay extends JDialog {

    private static final long serialVersionUID = 1L;

    public ValidasyonDetay(C_LogPanel logPanel) {
        setTitle("DETAY");
        setModal(true);
        setLayout(new BorderLayout());
        add(logPanel, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }
}
