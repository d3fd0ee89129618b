/*
 * Loads the PKCS#11 library, walks its slot list and, through readSlot, collects each labelled
 * certificate of one slot into two parallel lists, where index k of aliases names index k of
 * certificates. All reading happens in the constructor and the getters only copy its results, so
 * an instance is a snapshot of the token at that moment. A slot that fails with a PKCS#11 error is
 * logged and skipped.
 */
package com.cs.kep.signer.core;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_Certificate;

/**
 * Reads the certificates of the first slot that holds any, without a PIN, through the PKCS#11
 * library. Each alias is the one the SunPKCS11 KeyStore gives the same entry after login: the
 * label, or, for a label that several certificates share, label/issuer/serial number.
 */
public class PKCS11Helper {

    private final List<C_Certificate> certificates = new ArrayList<C_Certificate>();
    private final List<String> aliases = new ArrayList<String>();
    /**
     * Position in the array from C_GetSlotList, not the slot ID; stays -1 if no slot yields a
     * certificate, in which case both lists are empty.
     */
    private int slotIndex = -1;

    public PKCS11Helper(String libraryPath) throws Exception {
        PKCS11 p11;
        try {
            p11 = PKCS11.getInstance(libraryPath, "C_GetFunctionList", null, false);
        } catch (PKCS11Exception e) {
            // the library stays initialised after an earlier reading in this process
            if (e.getErrorCode() != PKCS11Exception.CKR_CRYPTOKI_ALREADY_INITIALIZED) {
                throw e;
            }
            // The retry differs only in the last argument, which keeps the wrapper from
            // initialising the library a second time; any other PKCS#11 error is rethrown.
            p11 = PKCS11.getInstance(libraryPath, "C_GetFunctionList", null, true);
        }
        // false lists every slot, including ones without a token, which is why a failing slot is
        // caught and skipped below rather than ending the search.
        long[] slots = p11.C_GetSlotList(false);
        // The slotIndex < 0 test stops the walk after the first slot that contributes; a slot read
        // without error but holding no certificates leaves it at -1, and the next slot is tried.
        for (int i = 0; i < slots.length && slotIndex < 0; i++) {
            List<String> labels = new ArrayList<String>();
            List<X509Certificate> certs = new ArrayList<X509Certificate>();
            try {
                readSlot(p11, slots[i], labels, certs);
            } catch (PKCS11Exception e) {
                System.err.println("Slot " + i + " okunamadı : " + e.getMessage());
                continue;
            }
            for (int j = 0; j < certs.size(); j++) {
                String label = labels.get(j);
                X509Certificate cert = certs.get(j);
                // Counted within this slot's labels only: two certificates labelled "imza" both
                // become "imza/<canonical issuer>/<serial in decimal>", while a label used once
                // stays as it is.
                if (Collections.frequency(labels, label) > 1) {
                    label = label + "/" + cert.getIssuerX500Principal().getName(X500Principal.CANONICAL) + "/" + cert.getSerialNumber();
                }
                aliases.add(label);
                certificates.add(C_CertUtil.createFrom(cert));
                slotIndex = i;
            }
        }
    }

    private static void readSlot(PKCS11 p11, long slot, List<String> labels, List<X509Certificate> certs) throws Exception {
        long session = p11.C_OpenSession(slot, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
        try {
            p11.C_FindObjectsInit(session, new CK_ATTRIBUTE[]{new CK_ATTRIBUTE(PKCS11Constants.CKA_CLASS, PKCS11Constants.CKO_CERTIFICATE)});
            // One call returns at most 1000 handles, and the search is closed before any attribute
            // is read, in a read-only session.
            long[] handles = p11.C_FindObjects(session, 1000);
            p11.C_FindObjectsFinal(session);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (long handle : handles) {
                CK_ATTRIBUTE[] attrs = {new CK_ATTRIBUTE(PKCS11Constants.CKA_LABEL), new CK_ATTRIBUTE(PKCS11Constants.CKA_VALUE)};
                p11.C_GetAttributeValue(session, handle, attrs);
                // An object without a label is skipped along with its value, so labels and certs
                // keep equal length, which the constructor's shared index j relies on. A value
                // that fails to parse throws a CertificateException, which the slot loop does not
                // catch, so it ends the constructor.
                if (attrs[0].pValue != null) {
                    labels.add(new String(attrs[0].getCharArray()));
                    certs.add((X509Certificate) cf.generateCertificate(new ByteArrayInputStream(attrs[1].getByteArray())));
                }
            }
        } finally {
            p11.C_CloseSession(session);
        }
    }

    public C_Certificate[] getCertificates() {
        return certificates.toArray(new C_Certificate[0]);
    }

    public String[] getAliases() {
        return aliases.toArray(new String[0]);
    }

    public int getSlotIndex() {
        return slotIndex;
    }
}
