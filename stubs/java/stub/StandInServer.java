/*
 * Stand-in of the app's server, for tests and local runs: the real server can't be had. Plain Java
 * on the JDK's HTTP server, bound to 127.0.0.1 on the port named in the app's settings file
 * (src/main/res/raw/remote_config.json), whose table of header names and paths it serves.
 *
 * It speaks the app's protocol: the config fetch (an AES key wrapped with the private key of
 * stubs/server-key.txt, then the AES-encrypted token array) and GET requests with three headers
 * whose JSON replies are AES-encrypted with the key of the config token they carry. It keeps real
 * state (accounts, devices and their tokens, pairing requests, QR activations, channels from
 * stubs/channels.txt with a guide computed around the current time, messages, recordings, the
 * parental PIN, an update offer, crash reports, stream sessions) and computes every reply from it.
 * What an operator does on the real server is a public method here (approvePairing,
 * sendMessage, offerUpdate, setAccountActive, ...). It also serves the media it makes (Media).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
    static final long CONFIG_LIFETIME = 3_600_000L;
    static final long PAIRING_WINDOW = 15 * 60_000L;
    static final long ACTIVATION_WINDOW = 5 * 60_000L;
    static final long RETENTION = Guide.DAY;

    static final class Account {
        final String username;
        String password, name, pin = "0000", ui = "ADVANCED";
        int maxDevices, idleSeconds;
        boolean active = true, logo;
        final Set<String> deletedRecordings = new HashSet<>();
        final Map<String, Long> positions = new HashMap<>();

        Account(String username) { this.username = username; }
    }

    static final class Device {
        String id, token, username, mac, cpuSerial, brand, model;
        long insertion, versionCode;
        boolean hardware;
        int deliveredLogId;
    }

    static final class Pairing {
        final Map<String, String> request;
        final long created;
        Device device;
        boolean rejected;

        Pairing(Map<String, String> request, long created) {
            this.request = request;
            this.created = created;
        }
    }

    static final class Activation {
        final String username;
        final long created;
        String deviceId;

        Activation(String username, long created) {
            this.username = username;
            this.created = created;
        }
    }

    static final class ConfigIssue {
        final byte[] key, iv;
        final long validUntil;

        ConfigIssue(byte[] key, byte[] iv, long validUntil) {
            this.key = key;
            this.iv = iv;
            this.validUntil = validUntil;
        }
    }

    static final class Message {
        final String id, username, title, content;
        boolean read;

        Message(String id, String username, String title, String content) {
            this.id = id;
            this.username = username;
            this.title = title;
            this.content = content;
        }
    }

    /** One line of an account's message log, as the app replays it. */
    static final class LogEntry {
        final int logId;
        final String username, messageId, action;
        final long occurrence;

        LogEntry(int logId, String username, String messageId, String action, long occurrence) {
            this.logId = logId;
            this.username = username;
            this.messageId = messageId;
            this.action = action;
            this.occurrence = occurrence;
        }
    }

    static final class Stream {
        final int toneHz;
        final long durationMs;

        Stream(int toneHz, long durationMs) {
            this.toneHz = toneHz;
            this.durationMs = durationMs;
        }
    }

    /** The config table of the app's settings file: [0] config URL, [1..3] headers, [4..35] paths. */
    final List<String> table;
    final int port;
    final String baseUrl;
    final Guide guide;
    private final PrivateKey privateKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, Pairing> pairings = new LinkedHashMap<>();
    private final Map<String, Activation> activations = new HashMap<>();
    private final Map<String, ConfigIssue> configs = new HashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final List<LogEntry> log = new ArrayList<>();
    private final Map<String, Stream> streams = new HashMap<>();
    private final List<String> crashReports = new ArrayList<>();
    private long updateVersionCode = -1;
    private boolean updateForced;
    private byte[] updateApk;
    private int liveSeconds = 3600;
    private int counter;
    private boolean pairingClosed, maintenance;
    private int requests;

    /** Reads stubs/ and the app's settings file relative to the working directory (the project). */
    public StandInServer() throws IOException, GeneralSecurityException {
        this(Paths.get("stubs"), Paths.get("src/main/res/raw/remote_config.json"));
    }

    public StandInServer(Path stubsDir, Path settingsFile) throws IOException, GeneralSecurityException {
        table = Json.stringArray(Files.readString(settingsFile), "config");
        port = URI.create(table.get(0)).getPort();
        baseUrl = "http://127.0.0.1:" + port + "/api/";
        guide = new Guide(stubsDir.resolve("channels.txt"));
        String key = null;
        for (String line : Files.readAllLines(stubsDir.resolve("server-key.txt"))) {
            if (line.startsWith("private=")) key = line.substring(8).trim();
        }
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = args.length > 0 ? new StandInServer(Paths.get(args[0]), Paths.get(args[1])) : new StandInServer();
        server.addAccount("demo", "1234", "Conta de demonstração", 3);
        server.start();
        System.out.println("Stand-in of the app's server at " + server.url() + " (account demo, password 1234)");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String url() { return "http://127.0.0.1:" + port + "/"; }

    // ---- Operator calls ----

    public synchronized void addAccount(String username, String password, String accountName, int maxDevices) {
        Account a = new Account(username);
        a.password = password;
        a.name = accountName;
        a.maxDevices = maxDevices;
        accounts.put(username, a);
    }

    public synchronized void setAccountActive(String username, boolean active) { accounts.get(username).active = active; }

    /** Seconds without use before the app warns and suspends; 0 turns the idle message off. */
    public synchronized void setIdleTime(String username, int seconds) { accounts.get(username).idleSeconds = seconds; }

    /** BASIC or ADVANCED. */
    public synchronized void setUiMode(String username, String mode) { accounts.get(username).ui = mode; }

    public synchronized void setPartnerLogo(String username, boolean shown) { accounts.get(username).logo = shown; }

    /** A device the account's provider registered by its hardware, recognised without pairing. */
    public synchronized String addHardwareDevice(String username, String macAddress, String cpuSerialNumber, String brand, String model) {
        Map<String, String> hardware = new HashMap<>();
        hardware.put("macAddress", macAddress);
        hardware.put("cpuSerialNumber", cpuSerialNumber);
        hardware.put("deviceBrand", brand);
        hardware.put("deviceModel", model);
        Device d = newDevice(accounts.get(username), hardware);
        d.hardware = true;
        return d.id;
    }

    /** Pairing requests still waiting for an answer, oldest first. */
    public synchronized List<String> pendingPairings() {
        List<String> ids = new ArrayList<>();
        long now = System.currentTimeMillis();
        pairings.forEach((id, p) -> {
            if (p.device == null && !p.rejected && now - p.created < PAIRING_WINDOW) ids.add(id);
        });
        return ids;
    }

    /** Pairs the requesting device with the account; false when the request is gone or the account is full. */
    public synchronized boolean approvePairing(String requestId, String username) {
        Pairing p = pairings.get(requestId);
        Account a = accounts.get(username);
        if (p == null || p.device != null || p.rejected || a == null) return false;
        p.device = deviceFor(a, p.request);
        return p.device != null;
    }

    public synchronized void rejectPairing(String requestId) {
        if (pairings.containsKey(requestId)) pairings.get(requestId).rejected = true;
    }

    public synchronized List<String> devices(String username) {
        List<String> ids = new ArrayList<>();
        for (Device d : devices.values()) if (d.username.equals(username)) ids.add(d.id);
        return ids;
    }

    public synchronized void removeDevice(String deviceId) { devices.remove(deviceId); }

    /** Gives the device a new token that the app does not have, so it must authenticate again. */
    public synchronized void revokeDeviceToken(String deviceId) { devices.get(deviceId).token = newToken(); }

    public synchronized void setChannelAvailable(int channelId, boolean available) { guide.channels.get(channelId).available = available; }

    /** While closed, pairing requests from new devices are refused. */
    public synchronized void setPairingOpen(boolean open) { pairingClosed = !open; }

    /** During maintenance every request of the protocol (all but the config fetch) is refused. */
    public synchronized void setMaintenance(boolean on) { maintenance = on; }

    /** Requests of the protocol answered so far, the config fetch aside. */
    public synchronized int requestCount() { return requests; }

    /** Ends the window of every new-device code now, as its five minutes would. */
    public synchronized void expireActivationCodes() { activations.clear(); }

    /** Seconds that a live stream lasts (an hour at first). */
    public synchronized void setLiveSeconds(int seconds) { liveSeconds = seconds; }

    public synchronized String sendMessage(String username, String title, String content) {
        Message m = new Message("m" + (++counter), username, title, content);
        messages.put(m.id, m);
        addLog(m, "DELIVERED");
        return m.id;
    }

    public synchronized void deleteMessage(String messageId) { addLog(messages.remove(messageId), "DELETED"); }

    public synchronized boolean isMessageRead(String messageId) { return messages.get(messageId).read; }

    /** Offers an APK of versionCode to every device whose version is lower. */
    public synchronized void offerUpdate(long versionCode, boolean forced) {
        updateVersionCode = versionCode;
        updateForced = forced;
        updateApk = apk(versionCode);
    }

    public synchronized void withdrawUpdate() {
        updateVersionCode = -1;
        updateApk = null;
    }

    public synchronized List<String> crashReports() { return new ArrayList<>(crashReports); }

    public synchronized String password(String username) { return accounts.get(username).password; }

    public synchronized String parentalPin(String username) { return accounts.get(username).pin; }

    /** The saved position (ms) of a recording, or null. */
    public synchronized Long recordingPosition(String username, String recordingId) {
        return accounts.get(username).positions.get(recordingId);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String api = path.startsWith("/api/") ? path.substring(5) : null;
            if (path.equals(URI.create(table.get(0)).getPath())) {
                send(exchange, 200, configReply().getBytes(StandardCharsets.US_ASCII));
            } else if (api != null && api.startsWith(table.get(27) + "/")) {
                send(exchange, 200, Media.png(64, colour(api)));
            } else if (api != null && table.indexOf(api) >= 4) {
                apiRequest(exchange, table.indexOf(api));
            } else if (path.startsWith("/media/") && path.endsWith(".wav")) {
                String token = path.substring(7, path.length() - 4);
                Stream stream = stream(token);
                if (stream == null || !token.equals(exchange.getRequestHeaders().getFirst("X-IPTV-TOKEN"))) {
                    send(exchange, 403, new byte[0]);
                } else {
                    Media.sendWav(exchange, stream.toneHz, stream.durationMs);
                }
            } else if (path.startsWith("/apk/") && apkFile(path) != null) {
                send(exchange, 200, apkFile(path));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (IOException e) {
            // The app closed the connection (the player does so when it seeks or stops).
        } catch (RuntimeException e) {
            // A request without a parameter its endpoint needs.
            if (exchange.getResponseCode() == -1) send(exchange, 500, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private synchronized Stream stream(String token) { return streams.get(token); }

    private synchronized byte[] apkFile(String path) {
        return path.equals("/apk/" + updateVersionCode + ".apk") ? updateApk : null;
    }

    private void apiRequest(HttpExchange exchange, int index) throws IOException {
        ConfigIssue issue;
        Object reply;
        synchronized (this) {
            issue = configs.get(String.valueOf(exchange.getRequestHeaders().getFirst(table.get(1))));
            if (issue == null || issue.validUntil < System.currentTimeMillis()) {
                reply = 400;
            } else {
                Device d = devices.get(String.valueOf(exchange.getRequestHeaders().getFirst(table.get(2))));
                if (d != null && !d.token.equals(exchange.getRequestHeaders().getFirst(table.get(3)))) d = null;
                requests++;
                reply = maintenance ? error(503) : answer(index, query(exchange), d, System.currentTimeMillis());
            }
        }
        if (reply == null) {
            send(exchange, 404, new byte[0]);
        } else if (reply instanceof Integer) {
            send(exchange, (Integer) reply, new byte[0]);
        } else if (reply instanceof byte[]) {
            send(exchange, 200, (byte[]) reply);
        } else {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(issue.key, "AES"), new IvParameterSpec(issue.iv));
                send(exchange, 200, cipher.doFinal(Json.write(reply).getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * Base64 of: the AES key K1 in a PKCS#1 type-1 block made with the private key (256 bytes),
     * IV1 (16 bytes), then AES/CBC/PKCS5(K1, IV1) of [token, issuer, validFrom s, validUntil s,
     * base URL, Base64 IV2, Base64 K2]. K2 and IV2 encrypt the replies to requests with the token.
     */
    private synchronized String configReply() {
        try {
            long now = System.currentTimeMillis();
            String token = newToken();
            ConfigIssue issue = new ConfigIssue(randomBytes(16), randomBytes(16), now + CONFIG_LIFETIME);
            configs.values().removeIf(c -> c.validUntil < now);
            configs.put(token, issue);
            String array = Json.write(List.of(token, "stand-in", now / 1000 - 60, issue.validUntil / 1000, baseUrl,
                    Base64.getEncoder().encodeToString(issue.iv), Base64.getEncoder().encodeToString(issue.key)));
            byte[] k1 = randomBytes(16), iv1 = randomBytes(16);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, privateKey);
            Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k1, "AES"), new IvParameterSpec(iv1));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(rsa.doFinal(k1));
            out.write(iv1);
            out.write(aes.doFinal(array.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Endpoints: index in the config table, request parameters, the device of the headers ----

    private Object answer(int index, Map<String, String> q, Device d, long now) {
        Account a = d != null ? accounts.get(d.username) : null;
        switch (index) {
            case 4: // crash report
                crashReports.add(q.get("content"));
                return ok();
            case 5: { // update check
                boolean offered = updateApk != null && Long.parseLong(q.get("versionCode")) < updateVersionCode;
                return ok("data", updateOffer(offered));
            }
            case 8: { // recognise the device by its hardware
                Device known = null;
                for (Device x : devices.values()) if (sameHardware(x, q)) known = x;
                if (known == null) return error(404);
                known.token = newToken();
                known.versionCode = Long.parseLong(q.get("versionCode"));
                return ok("data", auth(known, now));
            }
            case 9: { // login
                Account login = accounts.get(q.get("username"));
                if (login == null || !login.password.equals(q.get("password"))) return ok("code", 401);
                Device device = deviceFor(login, q);
                if (device == null) return ok("code", 500, "records", deviceRecords(login));
                return ok("code", 200, "data", auth(device, now));
            }
            case 10: { // pairing request
                if (pairingClosed) return error(403);
                String id = "r" + (++counter);
                pairings.put(id, new Pairing(q, now));
                return ok("data", Json.obj("requestId", id));
            }
            case 11: { // pairing answer
                Pairing p = pairings.get(q.get("requestId"));
                if (p == null || p.rejected || (p.device == null && now - p.created >= PAIRING_WINDOW)) {
                    pairings.remove(q.get("requestId"));
                    return ok("code", 401);
                }
                if (p.device == null) return ok("code", 202);
                pairings.remove(q.get("requestId"));
                return ok("code", 200, "data", auth(p.device, now));
            }
            case 12: { // device token: step 1 exchanges it for a new one, step 2 checks the new one
                Device byToken = null;
                for (Device x : devices.values()) if (x.token.equals(q.get("token"))) byToken = x;
                if ("1".equals(q.get("step"))) {
                    if (byToken == null) return 401;
                    byToken.token = newToken();
                    return ok("data", Json.obj("token", byToken.token));
                }
                if (byToken == null) return error(400);
                byToken.versionCode = Long.parseLong(q.get("versionCode"));
                return ok("data", auth(byToken, now));
            }
            case 13: // heartbeat
                if (d == null) return ok("code", 401);
                d.versionCode = Long.parseLong(q.get("versionCode"));
                return ok("code", 200, "data", auth(d, now));
            case 16: { // remove a device: by one of the account's devices, or with the account's password
                Device target = devices.get(q.get("deviceId"));
                Account owner = target != null ? accounts.get(target.username) : null;
                boolean allowed = owner != null && (owner == a
                        || owner.username.equals(q.get("username")) && owner.password.equals(q.get("password")));
                if (!allowed) return error(400);
                devices.remove(target.id);
                return ok();
            }
            case 18: { // QR activation state: 300 used, 400 expired, 202 waiting
                Activation act = activations.get(q.get("hash"));
                if (act != null && act.deviceId != null) return ok("code", 300);
                if (act == null || now - act.created >= ACTIVATION_WINDOW) return ok("code", 400);
                return ok("code", 202);
            }
            case 19: { // QR activation used by a new device
                Activation act = activations.get(q.get("hash"));
                if (act == null || act.deviceId != null || now - act.created >= ACTIVATION_WINDOW) return error(400);
                Device device = deviceFor(accounts.get(act.username), q);
                if (device == null) return error(500);
                act.deviceId = device.id;
                return ok("data", auth(device, now));
            }
            default:
                break;
        }
        if (index == 6) return a != null && a.logo ? logo(a) : null;
        // Every other endpoint belongs to a paired device.
        if (a == null) return index == 7 || index == 27 || index > 35 ? null : error(300);
        switch (index) {
            case 14: // logout
                devices.remove(d.id);
                return ok();
            case 15: // the account's devices
                return ok("data", Json.obj("maxDevices", a.maxDevices), "records", deviceRecords(a));
            case 17: { // QR activation code for a new device
                if (devices(a.username).size() >= a.maxDevices) return ok("code", 500);
                String hash = newToken().substring(0, 16);
                activations.put(hash, new Activation(a.username, now));
                return ok("code", 200, "data", Json.obj("hash", hash));
            }
            case 20: // password change: 400 wrong password, 300 new one too short
                if (!a.password.equals(q.get("password"))) return ok("code", 400);
                if (q.get("newPassword").length() < 4) return ok("code", 300);
                a.password = q.get("newPassword");
                return ok("code", 200);
            case 21: { // message log after the app's last entry
                d.deliveredLogId = Math.max(d.deliveredLogId, Integer.parseInt(q.get("lastMessageLogId")));
                return ok("records", logSince(d));
            }
            case 22: { // one message
                Message m = messages.get(q.get("messageId"));
                if (m == null || !m.username.equals(a.username)) return error(404);
                return ok("record", Json.obj("id", m.id, "title", m.title, "content", m.content));
            }
            case 23: { // message read: the log since the device's last entry, with the READ entry
                Message m = messages.get(q.get("messageId"));
                if (m == null || !m.username.equals(a.username)) return error(404);
                if (!m.read) {
                    m.read = true;
                    addLog(m, "READ");
                }
                return ok("records", logSince(d));
            }
            case 24: // parental PIN check
                return a.pin.equals(q.get("password")) ? ok() : error(400);
            case 25: // parental PIN change
                a.pin = q.get("password");
                return ok();
            case 26: // channels
                return ok("data", Json.obj("hash", channelsHash(now)), "records", channelRecords(now));
            case 28: { // live stream address
                Guide.Channel c = guide.channels.get(Integer.parseInt(q.get("channelId")));
                if (!a.active) return error(400);
                if (c == null || !c.available) return error(500);
                return ok("data", stream(c.toneHz(), liveSeconds * 1000L));
            }
            case 29: { // programme details
                Guide.Programme p = programme(q);
                if (p == null) return error(404);
                String recordingId = recorded(a, p, now) ? p.recordingId() : null;
                return ok("record", Json.obj("recordingId", recordingId, "start", p.start, "end", p.end,
                        "title", p.title, "titleComplement", "", "rating", p.rating, "iconUrl", iconUrl(p.channel),
                        "starRating", 3.5, "originalTitle", p.title, "category", p.channel.genre,
                        "description", p.title + " no canal " + p.channel.name + ".", "country", "Brasil",
                        "productionYear", String.valueOf(1970 + Math.floorDiv(p.start, 365L * Guide.DAY)),
                        "director", "", "actors", ""));
            }
            case 30: { // guide of one channel
                Guide.Channel c = guide.channels.get(Integer.parseInt(q.get("channelId")));
                if (c == null) return error(404);
                List<Object> records = new ArrayList<>();
                for (Guide.Programme p : guide.window(c, now)) {
                    records.add(Json.obj("start", p.start, "end", p.end, "title", p.title, "titleComplement", "", "rating", p.rating));
                }
                return ok("records", records);
            }
            case 31: { // recordings, newest first, a page of them
                int channelId = Integer.parseInt(q.get("channelId"));
                List<Guide.Programme> all = new ArrayList<>();
                for (Guide.Channel c : guide.channels.values()) {
                    if (channelId != 0 && c.id != channelId) continue;
                    for (Guide.Programme p : guide.window(c, now)) if (p.end <= now && recorded(a, p, now)) all.add(p);
                }
                all.sort(Comparator.comparingLong((Guide.Programme p) -> p.start).reversed());
                int offset = Integer.parseInt(q.get("offset"));
                int count = Integer.parseInt(q.get("count"));
                List<Object> records = new ArrayList<>();
                for (Guide.Programme p : all.subList(Math.min(offset, all.size()), Math.min(offset + count, all.size()))) {
                    Map<String, Object> r = recordingRecord(p);
                    r.put("channelId", p.channel.id);
                    r.put("position", a.positions.getOrDefault(p.recordingId(), 0L));
                    records.add(r);
                }
                return ok("data", Json.obj("total", all.size()), "records", records);
            }
            case 32: { // the recording of a programme (start over), or of the one after or before it
                Guide.Programme p = programme(q);
                if (p == null || !recorded(a, p, now)) return error(500);
                return ok("record", recordingRecord(p));
            }
            case 33: { // recording stream address, with the saved position
                Guide.Programme p = recording(a, q.get("recordingId"), now);
                if (!a.active) return error(400);
                if (p == null) return error(500);
                Map<String, Object> data = stream(p.channel.toneHz(), p.end - p.start);
                data.put("position", a.positions.getOrDefault(p.recordingId(), 0L));
                return ok("data", data);
            }
            case 34: { // save a recording's position
                Guide.Programme p = recording(a, q.get("recordingId"), now);
                if (p == null) return error(500);
                a.positions.put(p.recordingId(), Long.parseLong(q.get("position")));
                return ok();
            }
            case 35: { // delete a recording
                if (recording(a, q.get("recordingId"), now) == null) return error(500);
                a.deletedRecordings.add(q.get("recordingId"));
                a.positions.remove(q.get("recordingId"));
                return ok();
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> ok(Object... more) {
        Map<String, Object> reply = Json.obj("status", "success");
        reply.putAll(Json.obj(more));
        return reply;
    }

    private static Map<String, Object> error(int code) { return Json.obj("status", "error", "errorCode", code); }

    /** The account object the app applies (DeviceAuthenticator.applyResponse). */
    private Map<String, Object> auth(Device d, long now) {
        Account a = accounts.get(d.username);
        Map<String, Object> data = Json.obj("deviceId", d.id, "token", d.token);
        data.putAll(updateOffer(updateApk != null && d.versionCode < updateVersionCode));
        data.putAll(Json.obj("partnerLogoHash", a.logo ? sha1(new String(logo(a), StandardCharsets.ISO_8859_1)) : "",
                "accountName", a.name, "username", a.username, "channelsHash", channelsHash(now),
                "messageLogId", lastLogId(a.username), "showAccountInfo", true, "hasHardwareAuthentication", d.hardware,
                "identity", "DEFAULT", "ui", a.ui, "accountStatus", a.active,
                "showIdleMessage", a.idleSeconds > 0, "suspendModeIdleTime", a.idleSeconds));
        return data;
    }

    private Map<String, Object> updateOffer(boolean offered) {
        if (!offered) return Json.obj("update", false);
        return Json.obj("update", true, "forceUpdate", updateForced, "packageURL", url() + "apk/" + updateVersionCode + ".apk");
    }

    // ---- Devices ----

    private static boolean sameHardware(Device d, Map<String, String> q) {
        return d.mac.equals(q.getOrDefault("macAddress", "")) && d.cpuSerial.equals(q.getOrDefault("cpuSerialNumber", ""));
    }

    /** The account's device with this hardware (with a new token), a new one, or null when the account is full. */
    private Device deviceFor(Account a, Map<String, String> q) {
        for (Device d : devices.values()) {
            if (d.username.equals(a.username) && sameHardware(d, q)) {
                d.token = newToken();
                return d;
            }
        }
        return devices(a.username).size() < a.maxDevices ? newDevice(a, q) : null;
    }

    private Device newDevice(Account a, Map<String, String> q) {
        Device d = new Device();
        d.id = "d" + (++counter);
        d.token = newToken();
        d.username = a.username;
        d.mac = q.getOrDefault("macAddress", "");
        d.cpuSerial = q.getOrDefault("cpuSerialNumber", "");
        d.brand = q.getOrDefault("deviceBrand", "");
        d.model = q.getOrDefault("deviceModel", "");
        d.versionCode = Long.parseLong(q.getOrDefault("versionCode", "0"));
        d.insertion = System.currentTimeMillis();
        devices.put(d.id, d);
        return d;
    }

    private List<Object> deviceRecords(Account a) {
        List<Object> records = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.username.equals(a.username)) {
                records.add(Json.obj("id", d.id, "brand", d.brand, "model", d.model, "macAddress", d.mac,
                        "insertion", d.insertion, "hasHardwareAuthentication", d.hardware));
            }
        }
        return records;
    }

    // ---- Messages ----

    private void addLog(Message m, String action) {
        log.add(new LogEntry(log.size() + 1, m.username, m.id, action, System.currentTimeMillis()));
    }

    private int lastLogId(String username) {
        int last = 0;
        for (LogEntry e : log) if (e.username.equals(username)) last = e.logId;
        return last;
    }

    /** The account's log entries after the device's last one; the device then has them all. */
    private List<Object> logSince(Device d) {
        List<Object> records = new ArrayList<>();
        for (LogEntry e : log) {
            if (e.username.equals(d.username) && e.logId > d.deliveredLogId) {
                records.add(Json.obj("logId", e.logId, "messageId", e.messageId, "action", e.action, "occurrence", e.occurrence));
                d.deliveredLogId = e.logId;
            }
        }
        return records;
    }

    // ---- Channels, guide, recordings, streams ----

    private List<Object> channelRecords(long now) {
        List<Object> records = new ArrayList<>();
        for (Guide.Channel c : guide.channels.values()) {
            records.add(Json.obj("id", c.id, "number", c.number, "name", c.name,
                    "genre", Json.obj("name", c.genre, "type", c.type, "classification", c.classification, "startNumber", c.startNumber),
                    "iconId", c.iconId(), "hasCatchUp", c.catchUp, "hasStartOver", c.startOver, "epgHash", Guide.epgHash(c, now)));
        }
        return records;
    }

    /** The hash the app computes over its stored channels: SHA-1 of each one's text, ordered by number. */
    private String channelsHash(long now) {
        List<Guide.Channel> byNumber = new ArrayList<>(guide.channels.values());
        byNumber.sort((x, y) -> x.number.compareTo(y.number));
        StringBuilder text = new StringBuilder();
        for (Guide.Channel c : byNumber) {
            text.append(String.format("[%d,%s,%s,[%s,%s,%s],%s,%s,%s,%s]", c.id, c.number, c.name, c.genre, c.type,
                    c.classification, c.iconId(), c.catchUp, c.startOver, Guide.epgHash(c, now)));
        }
        return sha1(text.toString());
    }

    private String iconUrl(Guide.Channel c) { return baseUrl + table.get(27) + "/" + c.iconId(); }

    private static int colour(String iconPath) { return iconPath.hashCode() & 0xffffff; }

    private byte[] logo(Account a) { return Media.png(128, colour(a.username)); }

    /** The programme at (channelId, start), or the one after or before it for target next/previous. */
    private Guide.Programme programme(Map<String, String> q) {
        Guide.Channel c = guide.channels.get(Integer.parseInt(q.get("channelId")));
        if (c == null) return null;
        Guide.Programme p = guide.at(c, Long.parseLong(q.get("start")));
        if ("next".equals(q.get("target"))) return guide.at(c, p.end);
        if ("previous".equals(q.get("target"))) return guide.at(c, p.start - 1);
        return p;
    }

    /**
     * Recorded: a programme that has started, on a catch-up channel within the last day, or the
     * one now on air on a start-over channel, unless the account deleted it.
     */
    private boolean recorded(Account a, Guide.Programme p, long now) {
        Guide.Channel c = p.channel;
        return p.start <= now && c.available && !a.deletedRecordings.contains(p.recordingId())
                && (c.catchUp && p.start >= now - RETENTION || c.startOver && p.end > now);
    }

    private Guide.Programme recording(Account a, String recordingId, long now) {
        String[] parts = String.valueOf(recordingId).split("-");
        Guide.Channel c = parts.length == 2 ? guide.channels.get(Integer.parseInt(parts[0])) : null;
        if (c == null) return null;
        Guide.Programme p = guide.at(c, Long.parseLong(parts[1]));
        return p.recordingId().equals(recordingId) && recorded(a, p, now) ? p : null;
    }

    private Map<String, Object> recordingRecord(Guide.Programme p) {
        return Json.obj("id", p.recordingId(), "start", p.start, "end", p.end, "title", p.title,
                "titleComplement", "", "rating", p.rating, "iconUrl", iconUrl(p.channel));
    }

    /** A new stream session: its address and the token the player must send as X-IPTV-TOKEN. */
    private Map<String, Object> stream(int toneHz, long durationMs) {
        String token = newToken();
        streams.put(token, new Stream(toneHz, durationMs));
        return Json.obj("url", url() + "media/" + token + ".wav", "token", token);
    }

    // ---- Helpers ----

    private byte[] apk(long versionCode) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("stand-in.txt"));
                zip.write(("Update " + versionCode + " offered by the stand-in of the app's server.\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("payload.bin"));
                zip.write(randomBytes(64 * 1024));
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }

    private String newToken() {
        StringBuilder hex = new StringBuilder();
        for (byte b : randomBytes(16)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
