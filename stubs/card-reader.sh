#!/bin/bash
# Stand-in for a card reader with a card in it: pcscd (Debian pcscd) with the virtual reader of
# vsmartcard-vpcd ("Virtual PCD 00 00") and vicc (Debian python3-virtualsmartcard) as the card
# in it, ATR 3B951381018073FF01000B, which smartcard-config.xml maps to softhsm2. Not part of the
# program. The PKCS#11 side of that card is the SoftHSM2 token of softhsm-token.sh.
#   stubs/card-reader.sh         start both (again: nothing new is started) and wait for the card
#   stubs/card-reader.sh stop    stop both
# Logs and pid files go to $CARD_READER_DIR (default /tmp/card-reader).
DIR=${CARD_READER_DIR:-/tmp/card-reader}
READER="Virtual PCD 00 00"
ATR=3b:95:13:81:01:80:73:ff:01:00:0b
mkdir -p "$DIR"

# alive and not a zombie
running() { [ -f "$DIR/$1.pid" ] && ps -o stat= -p "$(cat "$DIR/$1.pid")" 2>/dev/null | grep -q '^[^Z]'; }

stop() {
    local p
    for p in vicc pcscd; do
        if running $p; then
            kill "$(cat "$DIR/$p.pid")"
            for i in $(seq 1 50); do running $p || break; sleep 0.1; done
            echo "$p durduruldu"
        fi
        rm -f "$DIR/$p.pid"
    done
}

if [ "$1" = stop ]; then
    stop
    exit 0
fi

# the library name smartcard-config.xml gives this card
if [ ! -e /usr/local/lib/libsofthsm2.so ]; then
    mkdir -p /usr/local/lib
    ln -sf /usr/lib/softhsm/libsofthsm2.so /usr/local/lib/libsofthsm2.so
fi

if ! running pcscd; then
    if pgrep -x -r D,R,S pcscd >/dev/null; then
        echo "pcscd başka biri tarafından çalıştırılıyor, o kullanılıyor"
    else
        pcscd -f >"$DIR/pcscd.log" 2>&1 &
        echo $! >"$DIR/pcscd.pid"
        sleep 1
    fi
fi

if ! running vicc; then
    # vicc imports Crypto (PyCrypto); Debian's pycryptodome is named Cryptodome
    mkdir -p "$DIR/py"
    ln -sfn /usr/lib/python3/dist-packages/Cryptodome "$DIR/py/Crypto"
    PYTHONPATH=/usr/lib/python3/site-packages/virtualsmartcard:$DIR/py \
        /usr/bin/python3 /usr/bin/vicc -t iso7816 >"$DIR/vicc.log" 2>&1 &
    echo $! >"$DIR/vicc.pid"
fi

for i in $(seq 1 30); do
    if opensc-tool -r "$READER" -a 2>/dev/null | grep -qx "$ATR"; then
        echo "Kart okuyucuda: $READER, ATR $ATR"
        exit 0
    fi
    sleep 1
done
echo "Kart okuyucuda ATR $ATR olan kart görünmedi: $READER (kayıtlar: $DIR)" >&2
exit 1
