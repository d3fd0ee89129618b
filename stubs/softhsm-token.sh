#!/bin/bash
# Stand-in for a smart card and its PKCS#11 library: a SoftHSM2 token (Debian softhsm2), not part
# of the program. Makes the token "KEP" in SoftHSM's own token folder, with PIN $TOKEN_PIN
# (default 123456), holding an RSA key and a certificate whose subject has a CN and a
# SERIALNUMBER (the TC number, $TOKEN_TCKN), and links the library names the program looks for
# (Akis in KART SEÇ, softhsm2 in smartcard-config.xml) to SoftHSM's library.
set -e
PIN=${TOKEN_PIN:-123456}
TCKN=${TOKEN_TCKN:-12345678901}
LIB=/usr/lib/softhsm/libsofthsm2.so
softhsm2-util --delete-token --token KEP >/dev/null 2>&1 || true
softhsm2-util --init-token --free --label KEP --pin "$PIN" --so-pin 87654321
CFG=$(mktemp)
printf 'name = SoftHSM\nlibrary = %s\nslotListIndex = 0\n' "$LIB" > "$CFG"
keytool -genkeypair -alias "Test Kullanici" -keyalg RSA -keysize 2048 -sigalg SHA256withRSA -validity 730 \
    -dname "CN=Test Kullanici, SERIALNUMBER=$TCKN, C=TR" -keystore NONE -storetype PKCS11 \
    -providerClass sun.security.pkcs11.SunPKCS11 -providerArg "$CFG" -storepass "$PIN"
rm -f "$CFG"
mkdir -p /usr/local/lib
ln -sf "$LIB" /usr/local/lib/libakisp11.so
ln -sf "$LIB" /usr/local/lib/libsofthsm2.so
echo "Token KEP hazır (PIN $PIN, TC $TCKN)"
