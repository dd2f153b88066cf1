/*
 * Stand-in for the router (the Wi-Fi access point) the app sets up Wi-Fi with. Plain Java, started
 * in-process by the tests and the start command on loopback ports, given its wireless settings by
 * its caller. It tells the radio stand-in what a scan sees, answers the AOSS1 key exchange of the
 * native library stand-in (stubs/native/aoss_stub.c) and the AOSS2 HTTP requests of Aoss2AsyncTask.
 *
 * AOSS1 exchange (text lines, UTF-8, fields split by TAB):
 *   client: HELLO <client MAC, 12 hex digits>
 *   router: NET band security ssid key   one line per network, then END   (or ERROR <n>)
 *   client: OK
 * AOSS2: GET /aoss2.html (open), POST/GET on DEVICE_URL_SET/DEVICE_URL_GET (Basic auth); keys in the
 * settings are RSA-encrypted (PKCS#1 v1.5) with the posted STA_RSA_N/E (hex), as upper-case hex.
 */
package stubs;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Router {
    public static final String ESSID_AOSS = "ESSID-AOSS";
    private static final String URL_SET = "/cgi-bin/aoss2_set";
    private static final String URL_GET = "/cgi-bin/aoss2_get";

    public static final class Network {
        public final String ssid, band /* "11g" or "11a" */, security /* WEP40, WEP104, TKIP, AES */, key;

        public Network(String ssid, String band, String security, String key) {
            this.ssid = ssid;
            this.band = band;
            this.security = security;
            this.key = key;
        }
    }

    /** The router's wireless settings. */
    public final List<Network> networks;
    /** AOSS button mode: offers ESSID-AOSS (WEP) and answers the AOSS1 exchange. */
    public volatile boolean aossButton;
    /** The open AOSS2 setup network, always offered. */
    public String aoss2Ssid = "!AOSS-000000";
    /** Basic auth the AOSS2 settings pages accept; the app's user is "aoss2". null password: any. */
    public String user = "aoss2", password;
    /** Failure settings: AOSS1 error number; AOSS2 key left out; AOSS2 status; POST answers RESULT_CODE=5. */
    public int aoss1Error;
    public String omitKey;
    public int statusCode = 200;
    public boolean resultCode5;
    /** AOSS2 HTTP requests answered. */
    public volatile int requests;
    public static Router current;

    private ServerSocket aoss1, aoss2;
    private String rsaN = "", rsaE = "";

    public Router(Network... networks) {
        this.networks = new ArrayList<>(Arrays.asList(networks));
    }

    public Router start() {
        try {
            aoss1 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            aoss2 = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("aoss.stub.host", aoss1.getInetAddress().getHostAddress());
        System.setProperty("aoss.stub.aoss1.port", String.valueOf(aoss1.getLocalPort()));
        System.setProperty("aoss.stub.aoss2.port", String.valueOf(aoss2.getLocalPort()));
        serve(aoss1, true);
        serve(aoss2, false);
        current = this;
        return this;
    }

    public void stop() {
        try {
            aoss1.close();
            aoss2.close();
        } catch (IOException e) {
            // already closed
        }
        if (current == this) {
            current = null;
        }
    }

    public List<String> offeredSsids() {
        LinkedHashSet<String> ssids = new LinkedHashSet<>();
        for (Network n : networks) {
            ssids.add(n.ssid);
        }
        if (aossButton) {
            ssids.add(ESSID_AOSS);
        }
        ssids.add(aoss2Ssid);
        return new ArrayList<>(ssids);
    }

    /** Scan-result capabilities of an offered SSID, "" when open, null when not offered. */
    public String securityOf(String ssid) {
        if (aossButton && ESSID_AOSS.equals(ssid)) {
            return "[WEP]";
        }
        if (aoss2Ssid.equals(ssid)) {
            return "";
        }
        Network n = find(ssid);
        return n == null ? null : n.security.startsWith("WEP") ? "[WEP]"
                : n.security.equals("TKIP") ? "[WPA-PSK-TKIP]" : "[WPA2-PSK-CCMP]";
    }

    public String bandOf(String ssid) {
        Network n = find(ssid);
        return n != null ? n.band : offeredSsids().contains(ssid) ? "11g" : null;
    }

    private Network find(String ssid) {
        for (Network n : networks) {
            if (n.ssid.equals(ssid)) {
                return n;
            }
        }
        return null;
    }

    private interface Handler {
        void handle(Socket s) throws Exception;
    }

    private void serve(ServerSocket server, boolean isAoss1) {
        Handler handler = isAoss1 ? this::exchange : this::http;
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    s.setSoTimeout(10000);
                    handler.handle(s);
                } catch (Exception e) {
                    if (!server.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }, isAoss1 ? "router-aoss1" : "router-aoss2");
        t.setDaemon(true);
        t.start();
    }

    private void exchange(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
        String hello = in.readLine();
        if (hello == null || !hello.startsWith("HELLO") || !aossButton) {
            return;
        }
        StringBuilder out = new StringBuilder();
        if (aoss1Error != 0) {
            out.append("ERROR ").append(aoss1Error).append('\n');
        } else {
            for (Network n : networks) {
                out.append(String.join("\t", "NET", n.band, n.security, n.ssid, n.key)).append('\n');
            }
            out.append("END\n");
        }
        s.getOutputStream().write(out.toString().getBytes(UTF_8));
        in.readLine(); // the client's OK, or its close
    }

    private void http(Socket s) throws Exception {
        InputStream in = new BufferedInputStream(s.getInputStream());
        String[] request = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String h; !(h = readLine(in)).isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) {
                headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
            }
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        Map<String, String> form = new HashMap<>();
        for (String kv : new String(body, UTF_8).trim().split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) {
                form.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), UTF_8));
            }
        }

        String method = request[0], path = request.length > 1 ? request[1] : "";
        int status = 200;
        String page;
        if (method.equals("GET") && path.equals("/aoss2.html")) {
            page = page(deviceInfo());
        } else if (!authorized(headers.get("authorization"))) {
            status = 401;
            page = "<html><body>401 Unauthorized</body></html>\n";
        } else if (method.equals("POST") && path.equals(URL_SET)) {
            Map<String, String> m = new LinkedHashMap<>();
            if (!"COMMIT".equals(form.get("COMMAND"))) {
                rsaN = form.getOrDefault("STA_RSA_N", "");
                rsaE = form.getOrDefault("STA_RSA_E", "");
                if (resultCode5) {
                    m.put("RESULT_CODE", "5");
                    m.put("RESULT_MESSAGE", "refused");
                }
            }
            page = page(m);
        } else if (method.equals("GET") && path.equals(URL_GET)) {
            page = page(settings());
        } else {
            status = 404;
            page = "<html><body>404 Not Found</body></html>\n";
        }
        if (statusCode != 200) {
            status = statusCode;
        }

        byte[] b = page.getBytes(UTF_8);
        String reason = status == 200 ? "OK" : status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : "Error";
        OutputStream out = s.getOutputStream();
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: text/html; charset=UTF-8\r\n"
                + "Content-Length: " + b.length + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
        out.write(b);
        out.flush();
        requests++;
        s.shutdownOutput();
        while (in.read() != -1) {
            // drain what follows the body (the app's trailing CR/LF) until the client closes
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(UTF_8);
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String up;
        try {
            up = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int c = up.indexOf(':');
        return c >= 0 && up.substring(0, c).equals(user) && (password == null || up.substring(c + 1).equals(password));
    }

    private Map<String, String> deviceInfo() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("DEVICE_AOSS2_VERSION", "1.00");
        m.put("DEVICE_VENDOR", "stand-in");
        m.put("DEVICE_MODEL", "ROUTER");
        m.put("DEVICE_FIRMWARE_VERSION", "1.00");
        m.put("DEVICE_URL_GET", URL_GET);
        m.put("DEVICE_URL_SET", URL_SET);
        m.put("DEVICE_REGION", "JP");
        return m;
    }

    private Map<String, String> settings() throws Exception {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("WIRELESS_DEVICE_NUMBER", String.valueOf(networks.size()));
        for (int i = 0; i < networks.size(); i++) {
            Network n = networks.get(i);
            String p = "WIRELESS_" + (i + 1) + "_";
            boolean wep = n.security.startsWith("WEP");
            m.put(p + "BAND", n.band);
            m.put(p + "SSID", n.ssid);
            m.put(p + "AUTHMODE", wep ? "NONE" : n.security.equals("AES") ? "WPA2" : "WPA");
            m.put(p + "ENCRYPT", wep ? "WEP" : n.security);
            if (wep) {
                m.put(p + "ENCRYPT_WEP_KEY1", encrypt(n.key));
                m.put(p + "ENCRYPT_WEP_KEY2", "");
                m.put(p + "ENCRYPT_WEP_KEY3", "");
                m.put(p + "ENCRYPT_WEP_KEY4", "");
                m.put(p + "ENCRYPT_WEP_ACTIVEKEY", "1");
            } else {
                m.put(p + "ENCRYPT_WPAPSK_KEY", encrypt(n.key));
            }
        }
        return m;
    }

    /** The key encrypted with the public key the app posted, in hex; as is when none was posted. */
    private String encrypt(String key) throws Exception {
        if (rsaN.isEmpty()) {
            return key;
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(rsaN, 16), new BigInteger(rsaE, 16))));
        return HexFormat.of().withUpperCase().formatHex(cipher.doFinal(key.getBytes(UTF_8)));
    }

    /** The keys as KEY=value lines inside <pre>, HTML-escaped, without omitKey. */
    private String page(Map<String, String> keys) {
        StringBuilder b = new StringBuilder("<html><body><pre>\n");
        for (Map.Entry<String, String> e : keys.entrySet()) {
            if (!e.getKey().equals(omitKey)) {
                b.append(e.getKey()).append('=').append(e.getValue().replace("&", "&amp;").replace("<", "&lt;")
                        .replace(">", "&gt;").replace("\"", "&quot;")).append('\n');
            }
        }
        return b.append("</pre></body></html>\n").toString();
    }
}
