/*
 * Sends multipart uploads through MultipartUtility to a local WebStandIn HTTP server and checks
 * what the server stored. It covers both sending methods and two failure cases: a refused request
 * and a closed port. A fresh server on a free port is started before each test and stopped after
 * it. The test expects stored uploads to be numbered 1, 2 in arrival order under an uploads folder
 * in the temporary directory.
 */
package com.cs.kep.signer.upload;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.WebStandIn;

class MultipartUtilityTest {

    @TempDir
    File dir;
    WebStandIn server;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the server pick a free port, which is read back through getPort().
        server = new WebStandIn(0, dir);
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void uploadsWithBothMethods() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/edefter/ssign?TOKEN=t&userOid=dQ==";
        // Run 1 uses the default method and run 2 the alternative one. The same flag is passed to
        // the constructor, addFilePart and finish.
        for (int n = 1; n <= 2; n++) {
            boolean alternative = n == 2;
            // The body is large (3000 repetitions) and holds non-ASCII text and a CRLF plus dashes
            // line that looks like a boundary. The stored part must still match byte for byte.
            byte[] data = ("imzalı veri " + n + "\r\n--x\r\n").repeat(3000).getBytes(StandardCharsets.UTF_8);
            MultipartUtility multipart = new MultipartUtility(url, "UTF-8", alternative);
            multipart.addFilePart("data.txt", data, alternative);
            multipart.finish(alternative);

            Path uploads = dir.toPath().resolve("uploads");
            assertArrayEquals(data, Files.readAllBytes(uploads.resolve(n + ".part")));
            // The URL's query string must reach the server unchanged alongside the file part.
            assertEquals("TOKEN=t&userOid=dQ==", Files.readString(uploads.resolve(n + ".query")));
        }
    }

    @Test
    void refusedUploadThrows() throws Exception {
        // The stand-in answers 400 to a multipart body sent to its time-stamp address.
        MultipartUtility multipart = new MultipartUtility("http://127.0.0.1:" + server.getPort() + "/tsa", "UTF-8", false);
        multipart.addFilePart("data.txt", new byte[] {1, 2, 3}, false);
        IOException e = assertThrows(IOException.class, () -> multipart.finish(false));
        assertTrue(e.getMessage().contains("400"), e.getMessage());

        // Once the server is stopped nothing listens on this port, so finishing a request there
        // must fail with an IOException.
        int closedPort = server.getPort();
        server.stop();
        assertThrows(IOException.class, () -> {
            MultipartUtility m = new MultipartUtility("http://127.0.0.1:" + closedPort + "/x", "UTF-8", true);
            m.addFilePart("data.txt", new byte[] {1}, true);
            m.finish(true);
        });
    }
}
