/*
 * Checks against a PKCS#11 token that PKCS11Helper finds exactly one certificate with one alias
 * for it. A KeyStore opened on the same module and slot index must return that same certificate
 * under that alias.
 */
package com.cs.kep.signer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.KeyStore;

import org.junit.jupiter.api.Test;

import tr.com.cs.signer.cert.C_CertUtil;
import tr.com.cs.signer.cert.C_KeyStore;

/** Against the SoftHSM token of stubs/softhsm-token.sh. */
class PKCS11HelperTest {

    @Test
    void aliasesAreTheKeyStoreAliasesOfTheSameCertificates() throws Exception {
        PKCS11Helper p11 = new PKCS11Helper("/usr/local/lib/libakisp11.so");
        assertEquals(1, p11.getCertificates().length);
        assertEquals(p11.getCertificates().length, p11.getAliases().length);
        KeyStore ks = C_KeyStore.createKeyStore("PKCS11", "PKCS11HelperTest", "/usr/local/lib/libakisp11.so",
                p11.getSlotIndex(), "123456".toCharArray());
        // Aliases and certificates are paired by index, so the helper must return both arrays in
        // the same order.
        for (int i = 0; i < p11.getAliases().length; i++) {
            assertEquals(C_CertUtil.createFrom(p11.getCertificates()[i]), ks.getCertificate(p11.getAliases()[i]));
        }
    }
}
