/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls, doing the real work with BouncyCastle.
 */
package tr.com.cs.signer.cms;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;

/** The data a SignedData signs: a file's bytes, held inside, or left out when external. */
public class C_EncapsulatedContentInfo {

    private final ContentInfo value;

    public C_EncapsulatedContentInfo(File file, boolean external) throws IOException {
        value = new ContentInfo(CMSObjectIdentifiers.data,
                external ? null : new DEROctetString(Files.readAllBytes(file.toPath())));
    }

    ContentInfo toASN1() {
        return value;
    }
}
