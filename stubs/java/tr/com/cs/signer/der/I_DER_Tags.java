/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.der;

public interface I_DER_Tags {

    /** The outcome of a signature check. */
    enum VALIDITY {
        VALID, INVALID
    }
}
