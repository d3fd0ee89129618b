/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.der;

import org.bouncycastle.util.encoders.Hex;

public class T_OCTETSTRING {

    private final byte[] value;

    public T_OCTETSTRING(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Hex.toHexString(value);
    }
}
