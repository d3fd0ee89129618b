/*
 * Shows a modal warning or error message in a fixed 350x120 dialog centred on the screen, with a
 * matching icon and title. The constructor stores the log panel, message and type, loads both
 * icons, then builds the layout in initComponents, which reads those fields. When a log panel is
 * given, a DETAY button opens a ValidasyonDetay view of that panel on top of this dialog.
 */
package com.cs.kep.signer.core;

import com.cs.kep.signer.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tr.com.cs.signer.swing.C_LogPanel;

public class MesajDialog  extends JDialog{

	private static final long serialVersionUID = 1L;
	/**
	 * Values callers pass as the type argument; initComponents compares the type against them to
	 * pick the title and icon.
	 */
	public static int MESAJ_TIPI_UYARI = 1;
	public static int MESAJ_TIPI_HATA = 2;
	private C_LogPanel logPanel;
	private String mesaj;
	private Image uyariImage;
	private Image hataImage;
	private int type;
	
	
	/**
	 * logPanel may be null, which leaves out the DETAY button; the fields must be set before
	 * initComponents runs because it reads them.
	 */
	public MesajDialog(C_LogPanel logPanel, String mesaj, int type){
		
		this.logPanel = logPanel;
		this.type = type;
		this.mesaj = mesaj;
		
		setSize(new Dimension(350, 120));
		setModal(true);
		setResizable(false);
		setLayout(new BorderLayout());
		// Both icons are loaded whatever the type, so either is ready when initComponents picks
		// one.
		uyariImage = Util.getImage(MesajDialog.class,"/com/cs/kep/signer/icons/alert.png");
		hataImage = Util.getImage(MesajDialog.class,"/com/cs/kep/signer/icons/error.png");
		
		this.initComponents();
	}
	
	
	
	private void initComponents() {

		JPanel p = new JPanel(new BorderLayout());
		
		JPanel p2 = new JPanel(new BorderLayout(10,10));
		p2.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		IconPanel icon = null;
		// Only these two type values set a title and an icon; any other value leaves the icon null
		// when it is added below.
		if(type == MESAJ_TIPI_HATA){
			setTitle("HATA");
			icon = new IconPanel(hataImage,32,32);
		}
		if(type == MESAJ_TIPI_UYARI){
			setTitle("UYARI");
			icon = new IconPanel(uyariImage,32,32);
		}
		
		p2.add(icon, BorderLayout.WEST);
		JLabel lblMesaj = new JLabel(mesaj);
		lblMesaj.setFont(new Font("Tahoma", Font.BOLD, 12));
		p2.add(lblMesaj,BorderLayout.CENTER);
		
		p.add(p2,BorderLayout.CENTER);
		
		JPanel p3 = new JPanel(new BorderLayout(10,10));
		p3.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		// The detail button is added only when there is a log panel to show, so a null panel gives
		// a message-only dialog.
		if(logPanel!=null){
			JButton detay = new JButton();
	        detay.setBackground(new Color(102, 204, 0));
	        detay.setFont(new Font("Tahoma", Font.BOLD, 12));
	        detay.setForeground(Color.white);
	        detay.setText("DETAY");
	        detay.addActionListener((
	            new ActionListener() {
	                public void actionPerformed(ActionEvent evt) {
	                	new ValidasyonDetay(logPanel).setVisible(true);
	                }
	            })
	        );
	        p3.add(detay,BorderLayout.EAST);
		}
		
		
		p.add(p3,BorderLayout.SOUTH);
		
		this.add(p,BorderLayout.CENTER);
		
		// Centres the fixed size on the screen, e.g. a 1920x1080 screen gives x = (1920 - 350) / 2
		// = 785 and y = (1080 - 120) / 2 = 480.
		Dimension ekrandim = Toolkit.getDefaultToolkit().getScreenSize();
	    setBounds((ekrandim.width - 350) / 2, (ekrandim.height - 120) / 2, 350, 120);
	    
	    
	}
	
	
	
	

}
