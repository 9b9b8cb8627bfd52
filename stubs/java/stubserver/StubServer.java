/*
 * A stand-in for the app's server, which can't be had. It answers the app's PHP endpoints on two
 * bases: http://127.0.0.1:PORT/api/ (the main server) and http://127.0.0.1:PORT/sarkar/ (the Sarkar
 * Diary server). Requests are form POSTs whose field "token" holds the encrypted JSON body
 * (AesPkcs5Cipher on /api/, AesNoPaddingCipher on /sarkar/); replies are encrypted the same way.
 * GET on either base serves stored uploads and reports, and small generated PNGs for the image
 * paths named in the seed. The data lives in memory (see Endpoints), loaded from seed.json.
 *
 * Run: StubServer.main(port) (default 18765), or in-process with start(port) / stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.selteza.entejilla.Support.AesNoPaddingCipher;
import org.selteza.entejilla.Support.AesPkcs5Cipher;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class StubServer {
    public static final int DEFAULT_PORT = 18765;

    private final HttpServer server;
    private final Path files;
    private final Endpoints endpoints;

    private StubServer(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        files = Files.createTempDirectory("stubserver");
        endpoints = new Endpoints(files);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the seed", e);
        }
    }

    /** Stops the server and deletes the uploads and reports it wrote. */
    public void stop() {
        server.stop(0);
        try (Stream<Path> paths = Files.walk(files)) {
            paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            // nothing left to clean
        }
    }

    /** The one-time code that registerMobile sent to the mobile number (by SMS, not in its reply). */
    public String otpSentTo(String mobile) {
        return endpoints.otpSentTo(mobile);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/api/ and /sarkar/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            boolean sarkar = path.startsWith("/sarkar/");
            if (!sarkar && !path.startsWith("/api/")) {
                send(exchange, 404, "text/plain", "Not found");
                return;
            }
            String relative = path.substring(sarkar ? "/sarkar/".length() : "/api/".length());
            if (exchange.getRequestMethod().equals("GET")) {
                serveFile(exchange, relative);
            } else if (exchange.getRequestMethod().equals("POST") && relative.endsWith(".php")) {
                answer(exchange, sarkar, relative.substring(0, relative.length() - ".php".length()));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", "Server error: " + e);
        } finally {
            exchange.close();
        }
    }

    /** Decrypts the token, runs the endpoint and answers its reply encrypted (or plain, for the few that are). */
    private void answer(HttpExchange exchange, boolean sarkar, String name) throws Exception {
        if (!endpoints.has(sarkar, name)) {
            send(exchange, 404, "text/plain", "Unknown endpoint " + name);
            return;
        }
        Map<String, String> form = readForm(exchange);
        String plain;
        try {
            String token = form.containsKey("token") ? form.get("token") : "";
            plain = sarkar ? new AesNoPaddingCipher().decrypt(token) : new AesPkcs5Cipher().decrypt(token);
        } catch (Exception e) {
            send(exchange, 400, "text/plain", "Bad token");
            return;
        }
        JSONObject request = new JSONObject(plain.trim());
        // The second form field (registerUser's picture) joins the request under its form name.
        if (form.containsKey("image")) {
            request.put("image", form.get("image"));
        }
        JSONObject reply = endpoints.call(sarkar, name, request);
        if (!sarkar && Endpoints.PLAIN_REPLIES.contains(name)) {
            send(exchange, 200, "application/json; charset=UTF-8", reply.toString());
        } else {
            String body = sarkar ? new AesNoPaddingCipher().encryptToHex(reply.toString())
                    : new AesPkcs5Cipher().encryptToHexBase64(reply.toString());
            send(exchange, 200, "text/html; charset=UTF-8", body);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    /** Serves a stored upload or report, else a generated PNG for a seed image path, else 404. */
    private void serveFile(HttpExchange exchange, String relative) throws IOException {
        Path file = files.resolve(relative).normalize();
        if (file.startsWith(files) && Files.isRegularFile(file)) {
            send(exchange, 200, contentType(relative), Files.readAllBytes(file));
        } else if (endpoints.isSeedImage(relative)) {
            send(exchange, 200, "image/png", generatedPng(relative));
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }

    /** A 48x48 square whose colour depends on the path, so different images look different. */
    private static byte[] generatedPng(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(path.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, 48, 48);
        graphics.setColor(Color.WHITE);
        graphics.fillOval(12, 12, 24, 24);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
