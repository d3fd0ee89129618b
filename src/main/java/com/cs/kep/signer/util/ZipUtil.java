/*
 * Packs data into an in-memory zip archive holding one deflated entry.
 */
package com.cs.kep.signer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** A zip of one entry, signed.xml, holding the data. */
    public static byte[] ZIPit(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Closing the stream writes the central directory, so the bytes are taken only after the
        // try block ends.
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("signed.xml"));
            zos.write(data);
            zos.closeEntry();
        }
        return bos.toByteArray();
    }
}
