// Stand-in for the app's rewards/records backend (the server WalletApi.kt calls) and for the two peaq
// service calls in PeaqUtilities.kt (/v1/sign, /v1/data/store): a plain JDK HTTP server on 127.0.0.1
// that keeps its state in memory (nonces, tokens, devices, records, data shares, rewards, stored hashes).
// Login: the client signs the nonce text (UTF-8) as an Ethereum personal message (EIP-191 prefix) and
// sends the 65-byte r|s|v signature as hex; the server recovers the address and compares.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;

public class BackendServer {
    static final BigInteger REWARD_WEI_PER_UPLOAD = new BigInteger("100000000000000000"); // 0.1 token
    static final long REFRESH_SECONDS = 30L * 24 * 3600;
    static final String TOKEN_EXPIRED = "Token has expired";

    static final class Reply extends RuntimeException {
        final int code;
        final Object body;
        Reply(int code, Object body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    static final class Token {
        final String address; final boolean refresh; final long expiresAt;
        Token(String address, boolean refresh, long expiresAt) { this.address = address; this.refresh = refresh; this.expiresAt = expiresAt; }
    }

    static final class Record {
        final String id, name, owner; final int size; final long time; final BigInteger reward;
        Record(String id, String name, String owner, int size, long time, BigInteger reward) {
            this.id = id; this.name = name; this.owner = owner; this.size = size; this.time = time; this.reward = reward;
        }
    }

    static final class User {
        String nonce, peaqAddress;
        String dataShareId, dataNftAddress, dataTokenAddress, sharedTo, mintTx;
        BigInteger claimed = BigInteger.ZERO;
        long lastClaim;
        final List<Record> pending = new ArrayList<>();
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final ECKeyPair serverKey;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> deviceOwners = new HashMap<>();
    private final Map<String, Record> records = new LinkedHashMap<>();
    private final Map<String, String> storedData = new LinkedHashMap<>(); // hash -> stored JSON
    private int counter;

    BackendServer() {
        try {
            serverKey = Keys.createEcKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static HttpServer start(int port) throws IOException {
        BackendServer backend = new BackendServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            body = route(ex, in);
        } catch (Reply r) {
            code = r.code;
            body = r.body;
        } catch (RuntimeException e) {
            code = 500;
            body = Map.of("messages", List.of(String.valueOf(e)));
        }
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(HttpExchange ex, byte[] in) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String route = method + " " + path;
        switch (route) {
            case "GET /get-nonce": return getNonce(q);
            case "POST /register": return register(json(in));
            case "POST /login": return login(json(in));
            case "POST /refresh": return refresh(ex);
            case "POST /set-peaq-address": return setPeaqAddress(auth(ex), json(in));
            case "POST /api/v1/upload-record": return upload(auth(ex), ex, in);
            case "POST /api/v1/delete-records": return deleteRecords(auth(ex));
            case "GET /api/v1/rewards": return rewards(auth(ex), q);
            case "POST /api/v1/rewards/claim": return claim(auth(ex));
            case "GET /api/v1/rewards/total-rewards": return totalRewards(auth(ex));
            case "POST /api/v1/devices/register": return registerDevice(auth(ex), json(in));
            case "POST /api/v1/metadata/create-data-share": return createDataShare(auth(ex));
            case "POST /api/v1/metadata/share-data": return shareData(auth(ex), q);
            case "POST /api/v1/metadata/stop-data-share": return stopDataShare(auth(ex));
            case "POST /v1/sign": return sign(in);
            case "POST /v1/data/store": return store(json(in));
            default: throw new Reply(404, Map.of("msg", "Not found", "messages", List.of("No route " + route)));
        }
    }

    // === Login

    private Object getNonce(Map<String, String> q) {
        User user = users.get(normalize(required(q.get("public_address"), "public_address")));
        if (user == null) return Map.of("status", "not found", "message", "Address not found");
        if (user.nonce == null) user.nonce = newNonce();
        return Map.of("status", "exists", "nonce", user.nonce);
    }

    private Object register(JsonObject req) {
        String address = normalize(required(str(req, "public_address"), "public_address"));
        if (!address.matches("[0-9a-f]{40}")) throw bad("Not valid address");
        if (users.containsKey(address)) throw new Reply(400, Map.of("status", "failed", "message", "already exists"));
        User user = new User();
        user.nonce = newNonce();
        users.put(address, user);
        return Map.of("status", "success", "message", "Registration successful", "nonce", user.nonce);
    }

    private Object login(JsonObject req) {
        String address = normalize(required(str(req, "public_address"), "public_address"));
        String signature = required(str(req, "signature"), "signature");
        User user = users.get(address);
        if (user == null) throw new Reply(404, Map.of("status", "failed", "message", "Address not registered"));
        if (user.nonce == null || !address.equals(recover(user.nonce, signature)))
            throw new Reply(401, Map.of("status", "failed", "message", "Invalid signature"));
        user.nonce = newNonce(); // a login consumes its nonce
        return Map.of("status", "success", "message", "Login successful",
                "access_token", issue(address, false), "refresh_token", issue(address, true));
    }

    private Object refresh(HttpExchange ex) {
        Token token = token(ex);
        if (!token.refresh) throw new Reply(422, Map.of("msg", "Only refresh tokens are allowed"));
        return Map.of("access_token", issue(token.address, false));
    }

    private Object setPeaqAddress(String address, JsonObject req) {
        users.get(address).peaqAddress = required(str(req, "peaq_address"), "peaq_address");
        return Map.of("status", "success");
    }

    // === Records

    private Object upload(String address, HttpExchange ex, byte[] in) {
        String[] part = filePart(ex.getRequestHeaders().getFirst("Content-Type"), in);
        if (part == null) throw new Reply(400, Map.of("status", "failed", "messages", List.of("No file part in the request")));
        String name = part[0];
        for (Record r : records.values())
            if (r.owner.equals(address) && r.name.equals(name))
                throw new Reply(400, Map.of("status", "failed", "messages", List.of("File already exists: " + name)));
        Record record = new Record(String.valueOf(++counter), name, address, Integer.parseInt(part[1]),
                System.currentTimeMillis(), REWARD_WEI_PER_UPLOAD);
        records.put(record.id, record);
        users.get(address).pending.add(record);
        return Map.of("message", "File successfully uploaded", "id", record.id);
    }


    private Object deleteRecords(String address) {
        records.values().removeIf(r -> r.owner.equals(address));
        return Map.of("message", "Records deleted");
    }

    // === Rewards

    private Object rewards(String address, Map<String, String> q) {
        User user = users.get(address);
        boolean includeToday = "true".equalsIgnoreCase(q.get("include_today"));
        long startOfToday = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli();
        if (!includeToday && user.lastClaim >= startOfToday)
            return Map.of("messages", List.of("Claim start date cannot be today."));
        BigInteger amount = BigInteger.ZERO;
        List<String> ids = new ArrayList<>();
        for (Record r : user.pending) {
            if (includeToday || r.time < startOfToday) {
                amount = amount.add(r.reward);
                ids.add(r.id);
            }
        }
        return Map.of("amount", amount, "app", q.getOrDefault("source", "brainstem"), "entity_ids", ids);
    }

    private Object claim(String address) {
        User user = users.get(address);
        BigInteger amount = BigInteger.ZERO;
        for (Record r : user.pending) amount = amount.add(r.reward);
        if (amount.signum() == 0) throw bad("Reward amount is 0");
        user.pending.clear();
        user.claimed = user.claimed.add(amount);
        user.lastClaim = System.currentTimeMillis();
        String tx = Hash.sha3String(address + ":" + amount + ":" + user.lastClaim + ":" + (++counter));
        return Map.of("transaction_hash", tx, "messages", List.of("Reward amount: " + amount));
    }

    /** The app reads `result` as the rewards claimed so far. */
    private Object totalRewards(String address) {
        return Map.of("result", users.get(address).claimed);
    }

    // === Devices and data shares

    private Object registerDevice(String address, JsonObject req) {
        String deviceId = str(req, "device_id");
        if (deviceId == null || deviceId.isBlank())
            throw new Reply(400, Map.of("code", 3, "messages", "Device does not exist"));
        String owner = deviceOwners.get(deviceId);
        if (owner != null && !owner.equals(address))
            throw new Reply(400, Map.of("code", 4, "messages", "Device exists but registered to another user"));
        if (owner != null) return Map.of("status", "success", "code", 2, "messages", "Device already registered");
        deviceOwners.put(deviceId, address);
        return Map.of("status", "success", "code", 1, "messages", "Device registered");
    }

    private Object createDataShare(String address) {
        User user = users.get(address);
        if (user.dataShareId == null) {
            user.dataShareId = String.valueOf(++counter);
            user.dataNftAddress = derivedAddress("nft:" + address + ":" + user.dataShareId);
            user.dataTokenAddress = derivedAddress("token:" + address + ":" + user.dataShareId);
        }
        return Map.of("result", Map.of("data_nft_address", user.dataNftAddress,
                "data_share_id", user.dataShareId, "data_token_address", user.dataTokenAddress));
    }

    private Object shareData(String address, Map<String, String> q) {
        User user = users.get(address);
        String id = required(q.get("data_share_id"), "data_share_id");
        String to = normalize(required(q.get("to_address"), "to_address"));
        if (!id.equals(user.dataShareId)) throw bad("Data share not found: " + id);
        if (!to.matches("[0-9a-f]{40}")) throw bad("Not valid address");
        user.sharedTo = to;
        user.mintTx = Hash.sha3String("mint:" + id + ":" + to + ":" + (++counter));
        return Map.of("result", Map.of("data_share_id", id, "mint_tx", user.mintTx));
    }

    private Object stopDataShare(String address) {
        User user = users.get(address);
        if (user.dataShareId == null) throw bad("No data share to stop");
        user.sharedTo = user.mintTx = null; // the share is kept, stopped; sharing it again reactivates it
        return Map.of("result", "success");
    }

    // === peaq service calls

    private Object sign(byte[] in) {
        if (in.length == 0) throw bad("Empty payload");
        Sign.SignatureData sig = Sign.signPrefixedMessage(in, serverKey);
        return Map.of("data", Map.of("signature", hex(sig), "signer", "0x" + Keys.getAddress(serverKey.getPublicKey())));
    }

    private Object store(JsonObject req) {
        String data = gson.toJson(req);
        String hash = Hash.sha3String(data);
        storedData.put(hash, data);
        String type = str(req, "item_type");
        return Map.of("message", type != null ? type : "stored", "hash", hash);
    }

    // === Helpers

    private String auth(HttpExchange ex) {
        Token token = token(ex);
        if (token.refresh) throw new Reply(422, Map.of("msg", "Only access tokens are allowed"));
        return token.address;
    }

    private Token token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7))
            throw new Reply(401, Map.of("msg", "Missing Authorization Header"));
        Token token = tokens.get(header.substring(7).trim());
        if (token == null) throw new Reply(401, Map.of("msg", "Invalid token"));
        if (System.currentTimeMillis() >= token.expiresAt) throw new Reply(401, Map.of("msg", TOKEN_EXPIRED));
        return token;
    }

    private String issue(String address, boolean refresh) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        String value = HexFormat.of().formatHex(bytes);
        long seconds = refresh ? REFRESH_SECONDS : Long.getLong("backend.token.seconds", 3600); // read per token
        tokens.put(value, new Token(address, refresh, System.currentTimeMillis() + seconds * 1000));
        return value;
    }

    private String newNonce() {
        return String.valueOf(random.nextLong() & Long.MAX_VALUE);
    }

    /** Address the signature over the EIP-191 prefixed nonce text came from, or null. */
    static String recover(String nonce, String signatureHex) {
        try {
            byte[] s = HexFormat.of().parseHex(signatureHex.startsWith("0x") ? signatureHex.substring(2) : signatureHex);
            if (s.length != 65) return null;
            byte v = s[64] < 27 ? (byte) (s[64] + 27) : s[64];
            Sign.SignatureData sig = new Sign.SignatureData(v, Arrays.copyOfRange(s, 0, 32), Arrays.copyOfRange(s, 32, 64));
            return Keys.getAddress(Sign.signedPrefixedMessageToKey(nonce.getBytes(StandardCharsets.UTF_8), sig));
        } catch (Exception e) {
            return null;
        }
    }

    static String hex(Sign.SignatureData sig) {
        HexFormat h = HexFormat.of();
        return "0x" + h.formatHex(sig.getR()) + h.formatHex(sig.getS()) + h.formatHex(sig.getV());
    }

    private static String derivedAddress(String seed) {
        String hash = Hash.sha3String(seed);
        return "0x" + hash.substring(hash.length() - 40);
    }

    private static String normalize(String address) {
        String a = address.trim().toLowerCase();
        return a.startsWith("0x") ? a.substring(2) : a;
    }

    private static Reply bad(String message) {
        return new Reply(400, Map.of("messages", List.of(message)));
    }

    private static String required(String value, String name) {
        if (value == null || value.isBlank()) throw bad("Missing " + name);
        return value;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject json(byte[] in) {
        try {
            JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ignored) {
        }
        throw bad("Body must be a JSON object");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** {filename, size} of the multipart part named "file", or null. */
    static String[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.startsWith("multipart/form-data")) return null;
        int b = contentType.indexOf("boundary=");
        if (b < 0) return null;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int headersStart = start + boundary.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + boundary, headersStart);
            if (headersEnd < 0 || next < 0 || headersEnd > next) return null;
            String headers = text.substring(headersStart, headersEnd);
            if (headers.matches("(?is).*content-disposition:[^\r\n]*\\bname=\"file\".*")) {
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                String name = m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : "file";
                return new String[] {name, String.valueOf(next - (headersEnd + 4))};
            }
            start = next + 2;
        }
        return null;
    }
}
