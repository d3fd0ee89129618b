/*
 * Stand-in for the maker's XML signing library (tr.com.cs.*), which cannot be had: only the
 * members the program calls.
 */
package tr.com.cs.signer.xml;

public class SignPropsConstants {

    public enum XMLSignType {
        XAdES_BES, XAdES_T
    }
}
