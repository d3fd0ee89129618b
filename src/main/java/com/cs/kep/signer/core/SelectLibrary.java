/*
 * A window where the user picks the library used for e-signatures, either from a fixed list of
 * names or, outside production, as a file on disk. The constructor builds the form and preselects
 * the saved choice from Util.getLibraryName. Each radio handler updates the libraryName and
 * libraryPath fields and sets the static Params.isTest flag. When TAMAM is pressed, the chosen
 * file must exist; then the name and folder are saved as properties and Params.eimzaLib is set.
 * Outside test mode, the main page then reads certificates from the card, fills its combo and
 * unloads the card.
 */
package com.cs.kep.signer.core;

import com.cs.kep.signer.util.Params;
import com.cs.kep.signer.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class SelectLibrary extends javax.swing.JFrame {

	private JRadioButton aetpkss1;

	private JRadioButton akisp11;

	private JButton btTamam;

	private JRadioButton cknfast;

	/**
	 * The "choose from file" option. It is hidden and deselected when Params.isProd is set, so
	 * production users can only pick one of the fixed names.
	 */
	private JRadioButton diger;

	private JRadioButton etpkcs11;

	private JRadioButton gclib;

	private JRadioButton iidp11;

	private JButton btIptal;

	private JLabel jLabel1;

	private JPanel jPanel1;

	private JRadioButton kpkcs11hash;

	private JButton mBrowseForLibraryFileButton;

	/**
	 * Holds the full path of a library file. It is shown only while the file option is active, and
	 * TAMAM reads it again when that option is selected.
	 */
	private JTextField mLibraryFileNameTextField;

	private JRadioButton siecap11;

	/**
	 * Only set through setMainPage. The TAMAM listener uses the constructor argument it captured,
	 * not this field.
	 */
	private KEPSignerApplet mainPage;

	/**
	 * Value saved under the "eimzalib" property: one of the fixed names, or the file name part of
	 * a chosen file.
	 */
	private String libraryName;

	/**
	 * Folder saved under "eimzalib_path". TAMAM sets it to null for the fixed names so that the
	 * property gets removed.
	 */
	private String libraryPath;

	/** Creates new form SelectLibrary */
	public SelectLibrary(KEPSignerApplet mainPage) {
		// The main page is handed on so the TAMAM listener created inside initComponents can call
		// back into it.
		initComponents(mainPage);
	}

	private void initComponents(KEPSignerApplet mainPage) {

		setMinimumSize(new java.awt.Dimension(380, 400));
		jPanel1 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		akisp11 = new javax.swing.JRadioButton();
		gclib = new javax.swing.JRadioButton();
		siecap11 = new javax.swing.JRadioButton();
		iidp11 = new javax.swing.JRadioButton();
		aetpkss1 = new javax.swing.JRadioButton();
		kpkcs11hash = new javax.swing.JRadioButton();
		etpkcs11 = new javax.swing.JRadioButton();
		cknfast = new javax.swing.JRadioButton();
		diger = new javax.swing.JRadioButton();
		btTamam = new javax.swing.JButton();
		btIptal = new javax.swing.JButton();
		mLibraryFileNameTextField = new javax.swing.JTextField();
		// The file controls start hidden. The constructor shows them only when the saved name is
		// not one of the fixed names, and the file radio's handler shows them on selection.
		mLibraryFileNameTextField.setVisible(false);
		mBrowseForLibraryFileButton = new javax.swing.JButton();
		mBrowseForLibraryFileButton.setVisible(false);
		if (Params.isProd) {
			diger.setVisible(false);
			diger.setSelected(false);
		}
		
		
		// One group for all nine radios, so selecting one deselects the rest and only one name can
		// be active at a time.
		ButtonGroup bg = new ButtonGroup();
		bg.add(akisp11);
		bg.add(gclib);
		bg.add(siecap11);
		bg.add(iidp11);
		bg.add(aetpkss1);
		bg.add(kpkcs11hash);
		bg.add(etpkcs11);
		bg.add(cknfast);
		bg.add(diger);

		// This local shadows the field of the same name, so the saved value reaches the field only
		// through setLibraryName.
		String libraryName = Util.getLibraryName();

		// A saved name that is null or empty falls through to the akisp11 default below.
		if ((libraryName != null) && (libraryName.length() > 0)) {

			setLibraryName(libraryName);

			// Each known fixed name selects its radio and clears test mode, so TAMAM will read the
			// card.
			if ("siecap11".equals(libraryName)) {
				siecap11.setSelected(true);
				Params.isTest = false;
			} else if ("gclib".equals(libraryName)) {
				gclib.setSelected(true);
				Params.isTest = false;
			} else if ("akisp11".equals(libraryName)) {
				akisp11.setSelected(true);
				Params.isTest = false;
			} else if ("iidp11".equals(libraryName)) {
				iidp11.setSelected(true);
				Params.isTest = false;
			} else if ("aetpkss1".equals(libraryName)) {
				aetpkss1.setSelected(true);
				Params.isTest = false;
			} else if ("kpkcs11hash".equals(libraryName)) {
				kpkcs11hash.setSelected(true);
				Params.isTest = false;
			} else if ("etpkcs11".equals(libraryName)) {
				etpkcs11.setSelected(true);
				Params.isTest = false;
			} else if ("cknfast".equals(libraryName)) {
				cknfast.setSelected(true);
				Params.isTest = false;
			} else {
				// Any other saved name is taken as a file chosen earlier. In production no radio
				// gets selected here, yet libraryName still holds that name and Params.isTest
				// keeps whatever value it already had.
				if (!Params.isProd) {
					diger.setSelected(true);
					mBrowseForLibraryFileButton.setVisible(true);
					mLibraryFileNameTextField.setVisible(true);

					// The text field shows Util.getLibraryPath(), while the field gets
					// Util.getOnlyLibraryPath(). TamamActionPerformed reads the file from the text
					// field and saves its name and folder.
					mLibraryFileNameTextField.setText(Util.getLibraryPath());
					setLibraryPath(Util.getOnlyLibraryPath());
					Params.isTest = true;
				}
			}

		} else {
			// With nothing saved, akisp11 is both selected and stored, so TAMAM works without any
			// click.
			setLibraryName("akisp11");
			akisp11.setSelected(true);
			Params.isTest = false;
		}

		// Closing the window only disposes this frame; nothing is saved unless TAMAM succeeds.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("E-İMZA KÜTÜPHANESİNİ SEÇİNİZ");


		jPanel1.setBackground(java.awt.Color.white);
		jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder(
				new Color(153, 255, 51), null));

		jLabel1.setBackground(new Color(102, 204, 0));
		jLabel1.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		jLabel1.setForeground(java.awt.Color.white);
		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel1.setText("E-İMZA KÜTÜPHANESİNİ SEÇİNİZ");
		jLabel1.setBorder(javax.swing.BorderFactory.createLineBorder(
				new Color(102, 204, 0)));
		jLabel1.setOpaque(true);

		akisp11.setBackground(java.awt.Color.white);
		akisp11.setText("Akis (TUBİTAK UEKAE)");
		// Each radio forwards to its own handler, which updates the fields and the file controls'
		// visibility on every click.
		akisp11.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				akisp11ActionPerformed(evt);
			}
		});

		gclib.setBackground(java.awt.Color.white);
		gclib.setText("Gemplus/GemSafe (UEKAE - KSM, E-Güven, Türktrust)");
		gclib.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				gclibActionPerformed(evt);
			}
		});

		siecap11.setBackground(java.awt.Color.white);
		siecap11.setText("Siemens (Türktrust)");
		siecap11.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				siecap11ActionPerformed(evt);
			}
		});

		iidp11.setBackground(java.awt.Color.white);
		iidp11.setText("Net ID (E-Tuğra)");
		iidp11.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				iidp11ActionPerformed(evt);
			}
		});

		aetpkss1.setBackground(java.awt.Color.white);
		aetpkss1.setText("SafeSign/StarCOS (E-Tuğra, E-Güven)");
		aetpkss1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				aetpkss1ActionPerformed(evt);
			}
		});

		kpkcs11hash.setBackground(java.awt.Color.white);
		kpkcs11hash.setText("Kobil");
		kpkcs11hash.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				kpkcs11hashActionPerformed(evt);
			}
		});

		etpkcs11.setBackground(java.awt.Color.white);
		etpkcs11.setText("Aladdin");
		etpkcs11.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				etpkcs11ActionPerformed(evt);
			}
		});

		cknfast.setBackground(java.awt.Color.white);
		cknfast.setText("NCipher");
		cknfast.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cknfastActionPerformed(evt);
			}
		});

		diger.setBackground(java.awt.Color.white);
		diger.setText("Dosyadan Seç");
		diger.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				digerActionPerformed(evt);
			}
		});

		btTamam.setBackground(new Color(102, 204, 0));
		btTamam.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		btTamam.setForeground(java.awt.Color.white);
		btTamam.setText("TAMAM");
		// The listener passes the mainPage argument of initComponents, captured by this anonymous
		// class, not the unset field.
		btTamam.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btTamamActionPerformed(evt, mainPage);
			}
		});

		btIptal.setBackground(new Color(102, 204, 0));
		btIptal.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		btIptal.setForeground(java.awt.Color.white);
		btIptal.setText("İPTAL");
		btIptal.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btIptalActionPerformed(evt);
			}
		});

		mLibraryFileNameTextField.setBorder(javax.swing.BorderFactory
				.createLineBorder(new Color(102, 204, 0)));
		mLibraryFileNameTextField
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						mLibraryFileNameTextFieldActionPerformed(evt);
					}
				});

		mBrowseForLibraryFileButton.setBackground(new Color(102, 204, 0));
		mBrowseForLibraryFileButton.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		mBrowseForLibraryFileButton.setForeground(java.awt.Color.white);
		mBrowseForLibraryFileButton.setText("GÖZAT");
		mBrowseForLibraryFileButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						mBrowseForLibraryFileButtonActionPerformed(evt);
					}
				});

		// Labels, radios, file row and buttons are stacked in one column inside a white panel with
		// a green border. The file row's field is 259 wide and the browse button takes the rest.
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout
								.createSequentialGroup()
								.addGroup(jPanel1Layout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(jPanel1Layout
												.createSequentialGroup()
												.addContainerGap()
												.addGroup(jPanel1Layout
														.createParallelGroup(GroupLayout.Alignment.LEADING)
														.addComponent(jLabel1,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addGroup(jPanel1Layout
																.createSequentialGroup()
																.addGroup(jPanel1Layout
																		.createParallelGroup(GroupLayout.Alignment.LEADING)
																		.addComponent(diger)
																		.addComponent(cknfast)
																		.addComponent(etpkcs11)
																		.addComponent(kpkcs11hash)
																		.addComponent(aetpkss1)
																		.addComponent(iidp11)
																		.addComponent(siecap11)
																		.addComponent(gclib)
																		.addComponent(akisp11))
																.addGap(0, 0, Short.MAX_VALUE))
														.addGroup(jPanel1Layout
																.createSequentialGroup()
																.addComponent(mLibraryFileNameTextField,
																		GroupLayout.PREFERRED_SIZE,
																		259,
																		GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(mBrowseForLibraryFileButton,
																		GroupLayout.DEFAULT_SIZE,
																		91,
																		Short.MAX_VALUE))))
										.addGroup(jPanel1Layout
												.createSequentialGroup()
												.addGap(108, 108, 108)
												.addComponent(btTamam,
														GroupLayout.PREFERRED_SIZE,
														90,
														GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(btIptal)
												.addGap(0, 0, Short.MAX_VALUE)))
								.addContainerGap()));
		// TAMAM and İPTAL are forced to the same width, and below to the same height.
		jPanel1Layout.linkSize(SwingConstants.HORIZONTAL,
				new Component[] { btTamam, btIptal });

		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(jPanel1Layout
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(jLabel1)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(akisp11)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(gclib)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(siecap11)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(iidp11)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(aetpkss1)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(kpkcs11hash)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(etpkcs11)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(cknfast)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(diger)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
										11, Short.MAX_VALUE)
								.addGroup(jPanel1Layout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(mLibraryFileNameTextField,
												GroupLayout.PREFERRED_SIZE,
												35,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(mBrowseForLibraryFileButton))
								.addGap(18, 18, 18)
								.addGroup(jPanel1Layout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(btTamam,
												GroupLayout.PREFERRED_SIZE,
												33,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(btIptal))
								.addContainerGap()));
		jPanel1Layout.linkSize(SwingConstants.VERTICAL,
				new Component[] { btTamam, btIptal });

		// The path field and browse button share one height, the 35 given to the field.
		jPanel1Layout.linkSize(SwingConstants.VERTICAL,
				new Component[] { mBrowseForLibraryFileButton,
						mLibraryFileNameTextField });

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jPanel1,
				GroupLayout.Alignment.TRAILING,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addComponent(jPanel1,
				GroupLayout.Alignment.TRAILING,
				GroupLayout.DEFAULT_SIZE,
				GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// pack sizes the frame from the layout, no smaller than the 380 by 400 minimum set at the
		// start. setLocationRelativeTo(null) then centres it on the screen.
		pack();

		setLocationRelativeTo(null);
	}

	/**
	 * Enter in the path field does nothing; the typed path is read only when TAMAM is pressed.
	 */
	private void mLibraryFileNameTextFieldActionPerformed(
			java.awt.event.ActionEvent evt) {
	}

	/**
	 * Fixed-name handlers all follow one pattern: store the name, hide the file controls and leave
	 * test mode. libraryPath is not touched here, because TAMAM clears it for any fixed name.
	 */
	private void akisp11ActionPerformed(java.awt.event.ActionEvent evt) {
		setLibraryName("akisp11");
		mBrowseForLibraryFileButton.setVisible(false);
		mLibraryFileNameTextField.setVisible(false);
		Params.isTest = false;
	}

	private void gclibActionPerformed(java.awt.event.ActionEvent evt) {
		setLibraryName("gclib");
		mBrowseForLibraryFileButton.setVisible(false);
		mLibraryFileNameTextField.setVisible(false);
		Params.isTest = false;
	}

	private void siecap11ActionPerformed(java.awt.event.ActionEvent evt) {
		setLibraryName("siecap11");
		mBrowseForLibraryFileButton.setVisible(false);
		mLibraryFileNameTextField.setVisible(false);
		Params.isTest = false;
	}

	private void iidp11ActionPerformed(java.awt.event.ActionEvent evt) {
		setLibraryName("iidp11");
		mBrowseForLibraryFileButton.setVisible(false);
		mLibraryFileNameTextField.setVisible(false);
		Params.isTest = false;
	}

	private void aetpkss1ActionPerformed(java.awt.event.ActionEvent evt) {
		setLibraryName("aetpkss1");
		mBrowseForLibraryFileButton.setVisible(false);
		mLibraryFileNameTextField.setVisible(false);
		Params.isTest = false;
	}

	private void kpkcs11hashActionPerformed(java.awt.event.ActionEvent evt) {
		setLibraryName("kpkcs11hash");
		mBrowseForLibraryFileButton.setVisible(false);
		mLibraryFileNameTextField.setVisible(false);
		Params.isTest = false;
	}

	private void etpkcs11ActionPerformed(java.awt.event.ActionEvent evt) {
		setLibraryName("etpkcs11");
		mBrowseForLibraryFileButton.setVisible(false);
		mLibraryFileNameTextField.setVisible(false);
		Params.isTest = false;
	}

	private void cknfastActionPerformed(java.awt.event.ActionEvent evt) {
		setLibraryName("cknfast");
		mBrowseForLibraryFileButton.setVisible(false);
		mLibraryFileNameTextField.setVisible(false);
		Params.isTest = false;
	}

	/**
	 * Does not change libraryName or libraryPath. They keep the values of the previous selection
	 * until a file is chosen with the browse button or TAMAM takes the file in the text field.
	 */
	private void digerActionPerformed(java.awt.event.ActionEvent evt) {
		// The file controls appear and test mode is switched on, so a later TAMAM saves the file
		// without touching the card.
		mBrowseForLibraryFileButton.setVisible(true);
		mLibraryFileNameTextField.setVisible(true);
		Params.isTest = true;
	}

	private void mBrowseForLibraryFileButtonActionPerformed(
			java.awt.event.ActionEvent evt) {
		// An IOException from the chooser is only printed, and the frame stays open.
		try {
			bForLibraryButton_actionPerformed();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	private void btTamamActionPerformed(java.awt.event.ActionEvent evt,
			KEPSignerApplet mp) {
		// Errors while saving are only printed; the frame then stays open and Params.eimzaLib
		// keeps its old value if the failure came before it.
		try {
			TamamActionPerformed(evt, mp);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Cancel saves no property. Params.isTest, as changed by the radio handlers, is not put back.
	 */
	private void btIptalActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}

	public String getLibraryName() {
		return libraryName;
	}

	public void setLibraryName(String libraryName) {
		this.libraryName = libraryName;
	}

	public KEPSignerApplet getMainPage() {
		return mainPage;
	}

	public void setMainPage(KEPSignerApplet mainPage) {
		this.mainPage = mainPage;
	}

	public String getLibraryPath() {
		return libraryPath;
	}

	public void setLibraryPath(String libraryPath) {
		this.libraryPath = libraryPath;
	}

	/**
	 * Works out which file to check, saves the choice if that file exists, and in non-test mode
	 * reloads certificates. For example, a typed path of /opt/lib/x.so gives name "x.so" and path
	 * "/opt/lib". A fixed name "gclib" checks Util.getDefaultLibraryPath("gclib") and clears the
	 * path.
	 */
	private void TamamActionPerformed(ActionEvent evt, KEPSignerApplet mainPage)
			throws IOException {
		File f = null;
		FileOutputStream configFileStream = null;
		try {
			if (diger.isSelected()) {
				// The text field is read again here, so a hand-edited path wins over what the
				// browse button stored.
				f = new File(mLibraryFileNameTextField.getText());
				// A path typed by hand is saved as the browse button would save it.
				this.setLibraryName(f.getName());
				this.setLibraryPath(f.getParent());
			} else {
				f = new File(Util.getDefaultLibraryPath(this.getLibraryName()));
				// A fixed name has no folder. The null path makes the code below remove any
				// "eimzalib_path" left from an earlier file choice.
				this.setLibraryPath(null);

			}
			// The name and path fields were already overwritten above, even when the file is
			// missing and the error dialog is shown instead of saving.
			if (f != null && f.exists()) {
				Util.setProperty("eimzalib", this.getLibraryName());

				// A non-empty folder is stored; otherwise the key is removed, so a stale folder
				// cannot be paired with a fixed name.
				if (Util.isStringNotEmpty(getLibraryPath()))
					Util.setProperty("eimzalib_path", this.getLibraryPath());
				else
					Util.removeProperty("eimzalib_path");

				// The global library name changes only after both properties are written.
				Params.eimzaLib = this.getLibraryName();

				// Test mode skips the card. Otherwise certificates are read, the combo is refilled
				// from them and the card is unloaded, in that order.
				if (!Params.isTest) {
					mainPage.readCertsFromCard(true);
					mainPage.fillCertCombo();
					mainPage.unloadCard();
				}
				// The frame closes only on success; a missing file leaves it open for another try.
				setVisible(false);
				dispose();
			} else {
				// f is never null here, because both branches above assign it.
				JOptionPane.showMessageDialog(rootPane,
						"Dosya Bulunamadı :" + f.getAbsolutePath(), "Hata",
						JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			if (configFileStream != null)
				configFileStream.close();
		}
	}

	/**
	 * Opens a chooser at the folder of the current path. If the field is empty, getParentFile
	 * gives null and JFileChooser falls back to the user's default directory.
	 */
	private void bForLibraryButton_actionPerformed() throws IOException {
		JFileChooser fileChooser = new JFileChooser();

		String libraryFileName = mLibraryFileNameTextField.getText();
		File directory = new File(libraryFileName).getParentFile();

		fileChooser.setCurrentDirectory(directory);
		int fchooserResult = fileChooser.showOpenDialog(this);

		// A cancelled or failed dialog leaves the field, name and path unchanged.
		if (fchooserResult == JFileChooser.APPROVE_OPTION) {
			String selectedLibFile = fileChooser.getSelectedFile()
					.getAbsolutePath();
			mLibraryFileNameTextField.setText(selectedLibFile);

			File f = new File(selectedLibFile);

			// The name and folder are split exactly as TAMAM splits them, so pressing TAMAM right
			// after browsing stores the same values.
			this.setLibraryName(f.getName());
			this.setLibraryPath(f.getParent());
		}
	}
}
