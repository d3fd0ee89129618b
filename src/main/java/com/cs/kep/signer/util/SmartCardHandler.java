/*
 * Finds smart cards in the attached readers and reads their certificates through a PKCS#11
 * library. A static block loads an XML config once, when the class loads, into atrMap. The map
 * links a card's ATR hex string to a library path chosen for the JVM's bitness. Creating a handler
 * scans every reader, and for each present card whose ATR is in the map it builds a SmartCardInfo.
 * loadCertificates fills it by opening the library through reflection, searching one slot for
 * certificate objects and building their aliases, then the module is unloaded. Results are read
 * back through getSmartCards.
 */
package com.cs.kep.signer.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;

public class SmartCardHandler {

	/**
	 * Keyed by the ATR value exactly as written in the config, untrimmed; a later card type with
	 * the same ATR overwrites the earlier library.
	 */
	private static Map<String, String> atrMap;

	// Empty, not null, when no reader is found, so the caller falls back to the chosen library.
	private List<SmartCardInfo> smartCardList = new ArrayList<SmartCardInfo>();
	private static final String TAG_CARD_TYPE = "card-type";
	private static final String TAG_ATR = "atr";
	private static final String TAG_LIB = "lib";

	/**
	 * Upper bound on the handles returned by each C_FindObjects call, so a single search sees at
	 * most 1000 objects.
	 */
	private static int MAX_CERTS = 1000;

	static {
		// Errors are only printed so the class still loads; atrMap is then null if the resource is
		// missing, or holds only the card types read before the failure.
		try {
			loadConfig();
		} catch (Throwable t) {
			System.err.println(t.getMessage());
		}
	}

	private static void loadConfig() throws Exception {
		// Resolved relative to this class's package, so the file must sit in a smartcard folder
		// beside the class on the class path.
		InputStream xml = SmartCardHandler.class.getResourceAsStream("smartcard/smartcard-config.xml");

		if (xml == null) {
			throw new Exception("'smartcard-config.xml' Bulunamadı");
		}

		atrMap = new HashMap<String, String>();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// External general and parameter entities are disabled and entity references are not
		// expanded, so the parser does not pull in outside content named in the file.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);

		Document doc = dbf.newDocumentBuilder().parse(xml);

		NodeList cardTypes = doc.getElementsByTagName(TAG_CARD_TYPE);

		if (cardTypes == null || cardTypes.getLength() == 0) {
			throw new Exception("Konfigürasyonda tanımlı kart bulunamadı.");
		}

		// Compared with each lib element's arc attribute when a card type offers more than one
		// library.
		String currentArc = (OSHelper.IS_64 ? "64" : "32");

		System.err.println("Kart tipleri konfigürasyondan okunuyor");

		for (int i = 0; i < cardTypes.getLength(); i++) {
			Element cardType = (Element) cardTypes.item(i);
			String cardTypeName = cardType.getAttribute("name");
			System.err.println("Kart tipi işleniyor : " + cardTypeName);

			String libName = null;
			NodeList libs = cardType.getElementsByTagName(TAG_LIB);

			// With exactly one lib element its name is used whatever its arc; otherwise the first
			// lib whose arc equals currentArc wins, and with zero libs or no match libName stays
			// null and the card type is skipped.
			if (libs.getLength() != 1) {

				for (int j = 0; j < libs.getLength(); j++) {
					Element lib = (Element) libs.item(j);
					String arc = lib.getAttribute("arc");
					if (arc != null && arc.trim().length() > 0 && currentArc.equals(arc)) {
						libName = lib.getAttribute("name");
						break;
					}
				}
			} else {
				Element lib = (Element) libs.item(0);
				libName = lib.getAttribute("name");
			}

			if (libName == null || libName.trim().length() <= 0) {
				System.out.println(cardTypeName + "Kart tipine ait uygun kütüphane bulunamadı");
			} else {
				libName = Util.getDefaultLibraryPath(libName);

				NodeList atrs = cardType.getElementsByTagName(TAG_ATR);

				for (int j = 0; j < atrs.getLength(); j++) {
					Element atr = (Element) atrs.item(j);
					// Stored untrimmed, so it must equal the upper-case hex string, without
					// spaces, that loadSmartCards builds from the card's ATR bytes.
					String atrValue = atr.getAttribute("value");
					atrMap.put(atrValue, libName);
					System.err.println("Kart tipi : " + cardTypeName + " Kütüphane : " + libName + " ATR : " + atrValue.trim());
				}
			}

			System.err.println("Kart tipi işlendi : " + cardTypeName);
		}

		System.err.println("Kart tipleri konfigürasyondan okundu");

	}

	private SmartCardHandler() {

		try {
			loadSmartCards();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadSmartCards() throws Exception {
		TerminalFactory factory = TerminalFactory.getDefault();
		System.err.println("Kart okuyucuları okunuyor");

		// State.ALL lists readers with and without a card; empty readers are skipped by
		// isCardPresent below.
		List<CardTerminal> terminalList = factory.terminals().list(CardTerminals.State.ALL);

		if (terminalList == null || terminalList.size() == 0) {
			throw new Exception("Kart okuyucu BULUNAMADI");
		}

		// Replaced only after a reader is found, so a rescan that finds no readers keeps the
		// previous list.
		smartCardList = new ArrayList<SmartCardInfo>();

		for (int i = 0; i < terminalList.size(); i++) {
			CardTerminal cardTerminal = terminalList.get(i);

			// A failure on one reader is printed and the loop moves on, so one bad card does not
			// hide the others.
			try {
				if (cardTerminal.isCardPresent()) {
					Card card = cardTerminal.connect("*");

					ATR atr = card.getATR();
					card.getBasicChannel().getChannelNumber();

					try {
						Thread.sleep(2000);
					} catch (InterruptedException ie) {
						// hiçbir işlem gerekmez
					}
					// disconnect(false) ends the connection without resetting the card, before the
					// PKCS#11 library opens the token.
					card.disconnect(false);

					// Example: ATR bytes 3B 0A give 3b0a from getHexString and 3B0A after
					// upper-casing, which is the atrMap key looked up next.
					String atrString = getHexString(atr.getBytes()).toUpperCase(Locale.ENGLISH);

					System.err.println("Karta bağlanıldı. ATR : " + atrString);

					String pkcs11Lib = atrMap.get(atrString);
					if (pkcs11Lib == null) {
						System.out.println("PKCS11 Kütüphanesi bulunamadı. ATR : " + atrString);
					} else {
						// The reader's position i in the terminal list serves as the slot index;
						// loadCertificates reads only the PKCS#11 slot at that same position.
						SmartCardInfo info = new SmartCardInfo(i, pkcs11Lib);

						loadCertificates(info);
						info.setName(cardTerminal.getName());
						// Runs after the certificates are copied into info, so the library's
						// module entry is dropped once it is no longer needed.
						info.unloadCard();

						smartCardList.add(info);
					}
				}
			} catch (Throwable t) {
				System.err.println("Karta bağlanılırken hata oluştu");
			}
		}
	}

	/**
	 * Fills smartCardInfo from the one slot whose position in the library's slot list equals
	 * smartCardInfo.getSlot(); all other slots are skipped. Certificates and aliases are gathered
	 * in two parallel lists and added to smartCardInfo after the object search finishes. Each
	 * failing step is rethrown with a prefix naming that step.
	 */
	public void loadCertificates(SmartCardInfo smartCardInfo) throws Exception {
		long hSession = 0;
		CK_ATTRIBUTE[] attrs = new CK_ATTRIBUTE[1];
		CK_ATTRIBUTE attr = new CK_ATTRIBUTE();

		PKCS11 p11 = getP11Instance(smartCardInfo.getLibName());

		long[] slots;
		try {
			// false asks for every slot, with or without a token present.
			slots = p11.C_GetSlotList(false);
		} catch (Exception E) {
			throw new Exception("Getting Slot List::" + E.getMessage());
		}

		Map<String, String> aliasesMap = new HashMap<String, String>();
		List<X509Certificate> certificates = new ArrayList<X509Certificate>();
		List<String> aliases = new ArrayList<String>();

		int slotIndex = -1;

		for (long slot : slots) {
			slotIndex++;

			if (slotIndex != smartCardInfo.getSlot()) {
				continue;
			}

			aliasesMap.clear();
			certificates.clear();
			aliases.clear();

			long[] mechanisms = null;

			try {
				try {
					mechanisms = p11.C_GetMechanismList(slot);
				} catch (Exception E) {
					// A missing token is tolerated here, but mechanisms then stays null and the loop
					// below throws, which is rewrapped as a token info error.
					if (!E.getMessage().contains("CKR_TOKEN_NOT_PRESENT")) {
						throw E;
					}
				}

				// Only logs whether the slot offers RSA signing; the result does not change what
				// follows.
				for (long mechanism : mechanisms) {
					if ((mechanism == PKCS11Constants.CKM_RSA_PKCS) || (mechanism == PKCS11Constants.CKM_SHA1_RSA_PKCS)) {
						System.err.println("Slot " + slot + " imza yetkinliğine sahip");
						break;
					}
				}
			} catch (Exception e) {
				throw new Exception("Getting token Info::" + e.getMessage());

			}

			try {
				// A serial session without CKF_RW_SESSION is read-only, and no login is made, so
				// only public objects are visible.
				hSession = p11.C_OpenSession(slot, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
			} catch (Exception E) {
				throw new Exception("Opening a new Session::" + E.getMessage());
			}

			// Template that matches every object whose class is certificate.
			attr.type = PKCS11Constants.CKA_CLASS;
			attr.pValue = PKCS11Constants.CKO_CERTIFICATE;
			attrs[0] = attr;

			try {
				p11.C_FindObjectsInit(hSession, attrs);
				long certHandles[] = p11.C_FindObjects(hSession, MAX_CERTS);
				// Finalized before the per-handle searches below, since a PKCS#11 session allows
				// only one active search at a time.
				p11.C_FindObjectsFinal(hSession);

				for (long certHandle : certHandles) {
					CK_ATTRIBUTE attrPriv = new CK_ATTRIBUTE();
					CK_ATTRIBUTE attrsP[] = new CK_ATTRIBUTE[2];

					attrPriv.type = PKCS11Constants.CKA_CLASS;
					attrPriv.pValue = PKCS11Constants.CKO_CERTIFICATE;
					attr.type = PKCS11Constants.CKA_ID;
					attr.pValue = getID(hSession, certHandle, p11);

					// A certificate without a CKA_ID is skipped entirely.
					if (attr.pValue != null) {
						attrsP[0] = attrPriv;
						attrsP[1] = attr;

						// Searches for certificates that share this ID; the label and value are
						// read only when one is found.
						p11.C_FindObjectsInit(hSession, attrsP);
						long[] matching = p11.C_FindObjects(hSession, MAX_CERTS);
						if (matching.length > 0) {
							char[] aliasData = getLabel(hSession, certHandle, p11);
							if (aliasData != null) {
								X509Certificate cert = loadCert(hSession, certHandle, p11);
								certificates.add(cert);

								String aliasStr = new String(aliasData);
								String alternativeAlias = aliasesMap.get(aliasStr);
								// Example: label imza, issuer CN=A, O=B and serial 5 give
								// imza/cn=a,o=b/5; only the issuer and serial part is lower-cased.
								String newAlias = aliasStr + "/" + (cert.getIssuerDN().getName().replaceAll(", ", ",") + "/" + cert.getSerialNumber()).toLowerCase(Locale.ENGLISH);

								// On a repeated label, the first entry's short alias is replaced
								// with its long form and this certificate gets its long form, so
								// both stay distinct and aliases stays index-aligned with
								// certificates. A third copy of the same label gets only its own
								// long form, the first entry's having been replaced already.
								if (alternativeAlias != null) {
									final int index = aliases.indexOf(aliasStr);
									if (index >= 0) {
										aliases.remove(index);
										aliases.add(index, alternativeAlias);
									}
									aliases.add(newAlias);

								} else {
									aliases.add(aliasStr);
									aliasesMap.put(aliasStr, newAlias);
								}
							}
						}
						// Ends each per-ID search before the next handle starts a new one.
						p11.C_FindObjectsFinal(hSession);
					}
				}

				// bulunan sertifikalar takma adlarıyla karta eklenir
				for (int i1 = 0; i1 < certificates.size(); i1++) {
					X509Certificate cert = certificates.get(i1);
					// The same index works in both lists because aliases is kept aligned with
					// certificates above.
					String alias = aliases.get(i1);

					C_Certificate ccert = C_CertUtil.createFrom(cert);
					smartCardInfo.addCertificate(alias, ccert);
					System.err.println("Sertifika eklendi : Ad Soyad = " + ccert.getSubject().commonName() + " / TC Kimlik No = " + ccert.getSubject().UIDNumber()
							+ " / PKCS11 Driver : " + smartCardInfo.getLibName());
				}

			} catch (Exception E) {
				E.printStackTrace();
				// Closes the session before rethrowing, since the normal close below is not
				// reached.
				p11.C_CloseSession(hSession);
				throw new Exception("Unsuccesfully FindObjects secuence:" + E.getMessage());
			}

			try {
				p11.C_CloseSession(hSession);
			} catch (Throwable t) {
				throw new Exception("Cannot close sesion::" + t.getMessage());
			}
		}

		try {
			p11 = null;
			// geçici listeler
			aliasesMap.clear();
			aliasesMap = null;

			Runtime.getRuntime().gc();
		} catch (Throwable t) {
			throw new Exception("Cannot Finalize::" + t.getMessage());
		}
	}

	/**
	 * Reads the certificate's CKA_VALUE, its DER encoding, and parses it as X.509; a null value
	 * becomes a CertificateException.
	 */
	private static X509Certificate loadCert(long session, long oHandle, PKCS11 p11) throws PKCS11Exception, CertificateException {
		CK_ATTRIBUTE attrs[] = {new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE)};

		p11.C_GetAttributeValue(session, oHandle, attrs);
		byte[] bytes = attrs[0].getByteArray();
		if (bytes == null) {
			throw new CertificateException("unexpectedly retrieved null byte array");
		}
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(bytes));
	}

	/**
	 * Returns the object's CKA_ID bytes, or null when the token gives no value, which makes the
	 * caller skip that certificate.
	 */
	private static byte[] getID(long session, long oHandle, PKCS11 p11) throws PKCS11Exception, CertificateException {
		byte bytes[] = null;
		CK_ATTRIBUTE attrs[] = {new CK_ATTRIBUTE(PKCS11Constants.CKA_ID)};

		p11.C_GetAttributeValue(session, oHandle, attrs);
		if (attrs[0].pValue != null) {
			bytes = attrs[0].getByteArray();
		}
		return bytes;
	}

	/**
	 * Returns CKA_LABEL as chars, or null when absent; the caller uses it as the base alias and
	 * skips certificates that have none.
	 */
	private static char[] getLabel(long session, long oHandle, PKCS11 p11) throws PKCS11Exception, CertificateException {
		char bytes[] = null;
		CK_ATTRIBUTE attrs[] = {new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL)};

		p11.C_GetAttributeValue(session, oHandle, attrs);
		if (attrs[0].pValue != null) {
			bytes = attrs[0].getCharArray();
		}
		return bytes;
	}

	/**
	 * Finds getInstance on the PKCS11 wrapper by name through reflection, keeping the last public
	 * method of that name, because its parameter list differs between Java versions. The library
	 * path is made canonical before the call.
	 */
	private static PKCS11 getP11Instance(String pk11LibPath) throws Exception {

		Method p11Getinstance = null;

		Method[] methods = PKCS11.class.getMethods();
		PKCS11 p11 = null;

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals("getInstance")) {
				p11Getinstance = methods[i];
			}
		}

		try {
			pk11LibPath = new File(pk11LibPath).getCanonicalPath();

			String version = System.getProperty("java.version");
			// Java 9 and later (a version string not starting with "1.") and any version string
			// containing "1.6", "1.7" or "1.8" take the four-argument call; 1.5 takes the
			// three-argument one; other versions return null and the caller fails on the null.
			if (!version.startsWith("1.") || (version.indexOf("1.6") > -1) || (version.indexOf("1.7") > -1) || (version.indexOf("1.8") > -1)) {
				p11 = (PKCS11) p11Getinstance.invoke(null, pk11LibPath, "C_GetFunctionList", null, Boolean.valueOf(false));
			} else if (version.indexOf("1.5") > -1) {
				p11 = (PKCS11) p11Getinstance.invoke(null, pk11LibPath, null, Boolean.valueOf(false));
			} else {
				System.err.println("Desteklenmeyen Java VM versiyonu");
				return null;
			}
		} catch (Exception E) {
			E.printStackTrace();
			throw new Exception("Problem using java reflection with pkcs11 classes::" + E.getMessage());
		}

		return p11;
	}

	/**
	 * Each call builds a new handler and scans the readers again.
	 */
	public static SmartCardHandler createSmartCardHandler() {
		return new SmartCardHandler();
	}

	/**
	 * Returns the live list, which a later successful loadSmartCards call replaces.
	 */
	public List<SmartCardInfo> getSmartCards() {
		return smartCardList;
	}

	public static void main(String[] args) throws CardException {
		SmartCardHandler h = new SmartCardHandler();

		for (SmartCardInfo kart : h.getSmartCards()) {
			System.out.println(kart.getName());
		}
	}

	public static String getHexString(byte[] b) throws Exception {
		String result = "";

		for (int i = 0; i < b.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps the leading zero: byte
			// 0x0A gives 10a then 0a, and byte -1 gives 1ff then ff.
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}

		return result;
	}
}
