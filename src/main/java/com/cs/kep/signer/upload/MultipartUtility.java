/*
 * Builds one multipart/form-data POST: the constructor opens the connection and picks where body
 * bytes go, addFilePart appends one part per call, and finish writes the closing boundary, sends
 * whatever was buffered, reads the response and disconnects. The calls must come in that order,
 * with finish called once and last. A status of 300 or above becomes an IOException carrying the
 * server's reply.
 */
package com.cs.kep.signer.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A multipart/form-data POST of file parts to the web application. */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final HttpURLConnection httpConn;
    private final String charset;
    private final String boundary;
    private final boolean chunked;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private OutputStream out;

    // Two ways of sending the same request: normally the whole body is buffered and sent with
    // its full length (setFixedLengthStreamingMode); with useAlternativeMethod it is streamed in
    // chunks (setChunkedStreamingMode). The constructor's choice holds for the whole request.
    public MultipartUtility(String requestURL, String charset, boolean useAlternativeMethod) throws IOException {
        this.charset = charset;
        this.chunked = useAlternativeMethod;
        // Taken from the clock; the part data is not checked for it.
        this.boundary = "----KEPSigner" + System.currentTimeMillis();

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (chunked) {
            httpConn.setChunkedStreamingMode(8192);
            // Asking for the output stream connects, so in chunked mode each part goes out as it
            // is written; in the other mode nothing leaves before finish.
            out = httpConn.getOutputStream();
        } else {
            out = buffer;
        }
    }

    public void addFilePart(String fieldName, byte[] data, boolean useAlternativeMethod) throws IOException {
        // The file name sent is the field name itself.
        String header = "--" + boundary + LINE_FEED
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fieldName + "\"" + LINE_FEED
                + "Content-Type: application/octet-stream" + LINE_FEED
                + "Content-Transfer-Encoding: binary" + LINE_FEED
                + LINE_FEED;
        out.write(header.getBytes(charset));
        out.write(data);
        out.write(LINE_FEED.getBytes(charset));
        // Pushes written bytes out in chunked mode; on the in-memory buffer it has no effect.
        out.flush();
    }

    public void finish(boolean useAlternativeMethod) throws IOException {
        out.write(("--" + boundary + "--" + LINE_FEED).getBytes(charset));
        // The fixed length has to be set before getOutputStream is called, so the buffered body
        // can only be sent here, once its size is known.
        if (!chunked) {
            byte[] body = buffer.toByteArray();
            httpConn.setFixedLengthStreamingMode(body.length);
            out = httpConn.getOutputStream();
            out.write(body);
        }
        out.close();

        try {
            int status = httpConn.getResponseCode();
            // For a status of 300 or above the error stream may be null, which leaves response
            // empty.
            InputStream in = status < 300 ? httpConn.getInputStream() : httpConn.getErrorStream();
            String response = "";
            if (in != null) {
                try (InputStream is = in) {
                    response = new String(is.readAllBytes(), charset);
                }
            }
            // A 500 with body "fail\n" gives a message ending in HTTP 500, the status text and ":
            // fail".
            if (status >= 300) {
                throw new IOException("Yükleme başarısız, HTTP " + status + " " + httpConn.getResponseMessage()
                        + (response.isEmpty() ? "" : ": " + response.trim()));
            }
        } finally {
            // Runs on success and on failure, including when reading the status itself throws.
            httpConn.disconnect();
        }
    }
}
