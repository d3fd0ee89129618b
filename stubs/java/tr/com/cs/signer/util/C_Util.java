/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls. Base64 through java.util.Base64.
 */
package tr.com.cs.signer.util;

import java.util.Base64;

public class C_Util {

    public static Base64Encoder getBase64encoder() {
        return new Base64Encoder();
    }

    public static Base64Decoder getBase64decoder() {
        return new Base64Decoder();
    }

    public static class Base64Encoder {
        /** One line, no breaks. */
        public String encode(byte[] data) {
            return Base64.getEncoder().encodeToString(data);
        }
    }

    public static class Base64Decoder {
        /** Line breaks and other characters outside the alphabet are passed over. */
        public byte[] decodeBuffer(String data) {
            return Base64.getMimeDecoder().decode(data);
        }
    }
}
