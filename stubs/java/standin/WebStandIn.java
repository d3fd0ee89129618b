/*
 * Stand-in for the web application the program downloads from and uploads to, and for the
 * time-stamp authority (RFC 3161). Not part of the program: a small HTTP server on 127.0.0.1.
 *
 *   GET  <path>  the file <folder>/<path> (404 if absent)
 *   POST /tsa    time-stamp query -> time-stamp reply, signed by a key and certificate made at start
 *   POST other   multipart/form-data upload; the first part's body is stored as
 *                <folder>/uploads/<n>.part and the raw query string as <folder>/uploads/<n>.query
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class WebStandIn {

    private final int port;
    private final File folder;
    private HttpServer server;
    private TimeStampResponseGenerator tsaGenerator;
    private long tsaSerial;
    private int uploads;

    public WebStandIn(int port, File folder) {
        this.port = port;
        this.folder = folder;
    }

    public void start() throws Exception {
        // The key and self-signed certificate are new at each start, so tokens verify only against
        // this run's certificate, unlike a public TSA, whose certificate is issued by a CA and
        // kept.
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=Stand-in TSA, O=Stand-in, C=TR");
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder cb = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 86400000L), new Date(now + 3650L * 86400000L), name, kp.getPublic());
        cb.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(
                cb.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));

        TimeStampTokenGenerator tokenGen = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", kp.getPrivate(), cert),
                new JcaDigestCalculatorProviderBuilder().build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1"));
        tokenGen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
        tsaGenerator = new TimeStampResponseGenerator(tokenGen, TSPAlgorithms.ALLOWED);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(method)) {
                serveFile(ex, path);
            } else if ("POST".equals(method) && "/tsa".equals(path)) {
                timeStamp(ex);
            } else if ("POST".equals(method)) {
                upload(ex, path);
            } else {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer had already begun
            }
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        File base = folder.getCanonicalFile();
        File f = new File(base, path).getCanonicalFile();
        if (!f.toPath().startsWith(base.toPath()) || !f.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private void timeStamp(HttpExchange ex) throws Exception {
        TimeStampRequest request;
        try {
            request = new TimeStampRequest(ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            send(ex, 400, "text/plain", ("bad time-stamp query: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        TimeStampResponse response;
        synchronized (this) {
            // Serials start from 1 again at each start, while RFC 3161 asks a TSA for serials
            // unique across all its tokens.
            response = tsaGenerator.generate(request, BigInteger.valueOf(++tsaSerial), new Date());
        }
        System.out.println("TSA: time-stamp " + tsaSerial + " (status " + response.getStatus() + ")");
        send(ex, 200, "application/timestamp-reply", response.getEncoded());
    }

    private void upload(HttpExchange ex, String path) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] part = firstPart(contentType, body);
        if (part == null) {
            send(ex, 400, "text/plain", "not a multipart/form-data upload".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) {
            query = "";
        }
        String token = null;
        String userOid = null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            if ("TOKEN".equals(key)) {
                token = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            } else if ("userOid".equals(key)) {
                userOid = pair.substring(eq + 1);
            }
        }
        String oidText = "";
        if (userOid != null) {
            try {
                oidText = " (" + new String(Base64.getDecoder().decode(userOid), StandardCharsets.UTF_8) + ")";
            } catch (IllegalArgumentException e) {
                oidText = " (not Base64)";
            }
        }

        int n;
        synchronized (this) {
            n = ++uploads;
            File dir = new File(folder, "uploads");
            dir.mkdirs();
            Files.write(new File(dir, n + ".part").toPath(), part);
            Files.write(new File(dir, n + ".query").toPath(), query.getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("Upload " + n + ": POST " + path + " TOKEN=" + token + " userOid=" + userOid + oidText
                + ", part of " + part.length + " bytes -> uploads/" + n + ".part");
        send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** The body of the first part of a multipart/form-data body, or null. */
    private static byte[] firstPart(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) {
            return null;
        }
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return null;
        }
        String boundary = contentType.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        if (start < 0) {
            return null;
        }
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start + delimiter.length);
        if (headersEnd < 0) {
            return null;
        }
        int from = headersEnd + 4;
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int end = indexOf(body, next, from);
        if (end < 0) {
            return null;
        }
        byte[] part = new byte[end - from];
        System.arraycopy(body, from, part, 0, part.length);
        return part;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("standin.port", "8089"));
        File folder = new File(args.length > 1 ? args[1] : System.getProperty("standin.dir", "./standin-data"));
        WebStandIn standIn = new WebStandIn(port, folder);
        standIn.start();
        System.out.println("Web stand-in at http://127.0.0.1:" + standIn.getPort() + "/ serving "
                + folder.getAbsolutePath() + "; time-stamps at http://127.0.0.1:" + standIn.getPort() + "/tsa");
    }
}
