/*
 * Checks three helpers of the signer's util package. The 4-byte length framing must round-trip in
 * the platform's native byte order. The library path is built from stored folder and file
 * properties, with a fixed default when no folder is stored. A request JSON must set the static
 * Params fields whether its booleans are JSON values or text.
 */
package com.cs.kep.signer.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

    @Test
    void framingUsesNativeByteOrder() {
        // 70000 needs three bytes, so this array differs between little- and big-endian hosts and
        // pins the order used.
        byte[] expected = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(70000).array();
        assertArrayEquals(expected, Util.getBytes(70000));
        assertEquals(70000, Util.getInt(expected));
    }

    @Test
    void libraryPathFromStoredFolderElseDefault() throws Exception {
        Util.setProperty("eimzalib", "test.p12");
        Util.setProperty("eimzalib_path", "/tmp/kart");
        assertEquals("/tmp/kart" + File.separator + "test.p12", Util.getLibraryPath());
        Util.setProperty("eimzalib", "akisp11");
        // Without a stored folder, the name is expected to become lib<name>.so under
        // /usr/local/lib.
        Util.removeProperty("eimzalib_path");
        assertEquals("/usr/local/lib/libakisp11.so", Util.getLibraryPath());
    }

    @Test
    void paramsTakeBooleansAsValuesOrText(@TempDir File dir) throws Exception {
        File json = new File(dir, "r.json");
        Files.write(json.toPath(), "{\"isHash\":true,\"dontUpload\":\"true\",\"tckn\":\"1@2\"}".getBytes());
        Params.init(json.getPath());
        assertTrue(Params.isHash && Params.dontUpload);
        assertEquals("1@2", Params.tckn);
    }
}
