/*
 * Holds what was read from one card: the slot index and PKCS#11 library path given at creation,
 * plus the reader name set afterwards. Certificates and their aliases live in two parallel lists
 * that addCertificate keeps index-aligned. unloadCard removes the library's entry from the PKCS11
 * wrapper's static module table through reflection.
 */
package com.cs.kep.signer.util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sun.security.pkcs11.wrapper.PKCS11;

import tr.com.cs.signer.cert.C_Certificate;

@SuppressWarnings("restriction")
public class SmartCardInfo {
	private String name;
	private List<String> aliases = new ArrayList<String>();
	private int slot = 0;
	private String libName = null;
	private List<C_Certificate> certificates = new ArrayList<C_Certificate>();
	
	public SmartCardInfo(int slot, String libName) {
		this.slot = slot;
		this.libName = libName;
	}

	public void addCertificate(String alias, C_Certificate certificate){
		aliases.add(alias);
		certificates.add(certificate);
	}
	
	@Override
	public String toString() {
		return "SmartCardInfo{" + "name=" + name + ", aliases=" + aliases + ", slot=" + slot + ", libName=" + libName + ", certificates=" + certificates + '}';
	}

	public int getSlot() {
		return slot;
	}

	public String getLibName() {
		return libName;
	}

	/**
	 * Returns the internal list, so changes made by a caller also change this object; alias i
	 * names certificate i.
	 */
	public List<String> getAliases() {
		return aliases;
	}

	public List<C_Certificate> getCertificates() {
		return certificates;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	@SuppressWarnings("unchecked")
	public void unloadCard() {
		// yüklenen modül PKCS11 modül tablosundan kaldırılır
		System.err.println("Smart Kart kaldırılıyor : " + getLibName());
		
		try {
			Field field = PKCS11.class.getDeclaredField("moduleMap");
			field.setAccessible(true);
			// moduleMap is static, so Field.get ignores its argument; any failure in this block is
			// only printed.
			Map<String, PKCS11> m = (Map<String, PKCS11>) field.get(getLibName());

			// Only this card's entry is removed; the other libraries stay loaded.
			m.remove(getLibName());
			System.err.println("Smart Kart kaldırıldı : " + getLibName());			
		} catch (Throwable t) {
			System.err.println("Smart Kart kaldırılırken hata olıştu : " + getLibName());
		}
	}
}
