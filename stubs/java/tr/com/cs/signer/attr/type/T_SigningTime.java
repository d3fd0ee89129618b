/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.attr.type;

import java.util.Date;

import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;

/** The time of signing: now. */
public class T_SigningTime extends T_Attribute {

    public T_SigningTime() {
        super(CMSAttributes.signingTime, new Time(new Date()));
    }
}
