/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.der;

import java.io.ByteArrayOutputStream;

public class C_DERUtil {

    /**
     * One DER element: the identifier octet (tag class, constructed bit and tag number below 31),
     * the definite length, then the content.
     */
    public static byte[] encode(int tagClass, int constructed, int tag, byte[] content) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tagClass | constructed | tag);
        int length = content.length;
        if (length < 128) {
            out.write(length);
        } else {
            int octets = 0;
            for (int l = length; l > 0; l >>>= 8) {
                octets++;
            }
            out.write(0x80 | octets);
            for (int i = octets - 1; i >= 0; i--) {
                out.write(length >>> (8 * i));
            }
        }
        out.write(content, 0, length);
        return out.toByteArray();
    }
}
