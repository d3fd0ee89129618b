/*
 * Shows a modal, undecorated wait dialog with a label, a running log and a progress bar while the
 * caller keeps working. showWaitDialog creates the single shared instance and shows it on a
 * separate thread. addLog, progress and hideWaitDialog then act on that shared instance, so
 * showWaitDialog must be called before them. hideWaitDialog waits the given time, then hides and
 * disposes of the dialog.
 */
package com.cs.kep.signer.core;

import com.cs.kep.signer.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;

public class ProgressDialog  extends JDialog {

	private static final long serialVersionUID = -3116377212386292279L;
	/**
	 * Shared by every static method; it is replaced on each showWaitDialog call and stays null
	 * until the first one, which isNull reports.
	 */
	private static ProgressDialog instance;

	private JTextArea log;
	private JProgressBar progressBar;

	public ProgressDialog(int progressCount, String label) {
		setModal(true);
		setAlwaysOnTop(true);
		setResizable(false);

		setLayout(new BorderLayout(10, 10));
		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Must be set before the dialog is first shown, which is why it comes during construction.
		setUndecorated(true);
		
	
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		JPanel labelPanel = new JPanel(new BorderLayout(10, 10));
		
		InputStream is = new BufferedInputStream(getClass().getResourceAsStream("/com/cs/kep/signer/icons/wait.gif"));
		IconPanel icon = new IconPanel(Util.getImage(is), 16, 16);
		JLabel lbl = new JLabel(label);
		
		labelPanel.add(icon, BorderLayout.WEST);
		labelPanel.add(lbl, BorderLayout.CENTER);
		
		panel.add(labelPanel, BorderLayout.NORTH);
		
		// Read-only log area; addLog is the only writer.
		log = new JTextArea();
		log.setColumns(30);
		log.setRows(10);
		log.setEditable(false);
		panel.add(log);
		
		// The bar runs from 0 to progressCount, so progress(progressCount) fills it completely,
		// e.g. 10 steps give 10% each.
		progressBar = new JProgressBar(0, progressCount);
		progressBar.setValue(0);
		progressBar.setBackground(Color.white);
		progressBar.setFont(new Font("Tahoma", Font.BOLD, 12));
		progressBar.setForeground(new Color(102, 204, 0));
		progressBar.setBorder(BorderFactory.createLineBorder(new Color(102, 204, 0)));
		progressBar.setOpaque(true);
		progressBar.setStringPainted(true);
		panel.add(progressBar, BorderLayout.SOUTH);
		mainPanel.add(panel);
		this.add(mainPanel);
		Dimension ekrandim = Toolkit.getDefaultToolkit().getScreenSize();
		// When the dialog comes from showWaitDialog, pack and setLocationRelativeTo later replace
		// this size and position.
		setBounds((ekrandim.width - 300) / 2, (ekrandim.height - 200) / 2, 300, 200);
	}

	public JTextArea getLog() {
		return log;
	}

	public void setLog(JTextArea log) {
		this.log = log;
	}

	public JProgressBar getProgressBar() {
		return progressBar;
	}

	public void setProgressBar(JProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	/**
	 * Inserts at offset 0, so the newest timestamped line appears at the top of the area.
	 */
	public static void addLog(String log) {
		try {
			instance.getLog().getDocument().insertString(0, Util.getNowAsDisplayTime() + " "+ log + "\n", null);
		} catch (BadLocationException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * value is measured against the progressCount given to showWaitDialog, not as a percentage.
	 */
	public static void progress(int value) {
		instance.getProgressBar().setValue(value);
	}

	public static boolean isNull() {
		return instance == null;
	}

	/**
	 * Demonstration: opens an owner window, reports ten one-second steps, then closes the wait
	 * dialog after two seconds.
	 */
	public static void main(String args[]) throws Exception {
		JDialog dlg = new JDialog();
		Dimension ekrandim = Toolkit.getDefaultToolkit().getScreenSize();
	    dlg.setBounds((ekrandim.width - 500) / 2, (ekrandim.height - 300) / 2, 500, 300);

		dlg.setVisible(true);
		showWaitDialog(10, "İmzalama İşlemi Devam ediyor", dlg);
		Thread.sleep(1000);
		addLog("Başladı");
		for (int i = 0; i < 10; i++) {
			Thread.sleep(1000);
			addLog((i+1)+". Dosya imzalandı");
			progress(i + 1);
		}
		addLog("Bitti");
		hideWaitDialog(2000);
		dlg.dispose();
	}

	/**
	 * Blocks the calling thread for timeout milliseconds before hiding; an interrupt ends the wait
	 * early and the interrupt flag is set again.
	 */
	public void stop(int timeout) {
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		setVisible(false);
		dispose();
	}

	/**
	 * Any error, including a missing instance, is printed and not passed on to the caller.
	 */
	public static void hideWaitDialog(int timeout) {
		try {
			instance.stop(timeout);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void showWaitDialog(int progressCount, String label, Component owner) {
		instance = new ProgressDialog(progressCount, label);
		instance.pack();
		instance.setLocationRelativeTo(owner);
		// the dialog is modal, so it is shown on its own thread to keep the caller running; that
		// thread shows this dialog, and not once hideWaitDialog has disposed of it
		final ProgressDialog dialog = instance;
		new Thread("progressDialogThread") {
			public void run() {
				if (dialog.isDisplayable()) {
					dialog.setVisible(true);
				}
			}
		}.start();
	}
}
