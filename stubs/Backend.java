// Stand-in (not the real service) for the payments backend, its live feed and the bank's approval
// sheet, serving the contract in JOBS.md from in-memory state, on 127.0.0.1 only, JDK classes only.
// Run: java stubs/Backend.java PORT   (0 picks a free port; the first line printed names it)
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Backend {
    static class Wallet {
        final String id, passcode, name, entity;
        final boolean frozen;
        long available;
        Wallet(String id, String passcode, String name, String entity, long available, boolean frozen) {
            this.id = id; this.passcode = passcode; this.name = name; this.entity = entity;
            this.available = available; this.frozen = frozen;
        }
    }

    static class Txn {
        final long id = ++seq, created = System.currentTimeMillis() / 1000 - 3600 * 24 + id * 60;
        final String rrn = String.format("%012d", 420000000000L + id), wallet, merchant;
        final long amount;
        final int mcc;
        String state;
        boolean receipt;
        Txn(String wallet, String merchant, long amount, int mcc, String state, boolean receipt) {
            this.wallet = wallet; this.merchant = merchant; this.amount = amount; this.mcc = mcc;
            this.state = state; this.receipt = receipt;
        }
    }

    record Merchant(String vpa, String name, int mcc) {}
    record Allow(String token, String wallet, Merchant payee, long amount) {}
    record Raw(String json) {}
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static long seq;
    static String base;
    static final Set<Integer> BLOCKED_MCC = Set.of(5813, 7995);
    static final Map<String, Wallet> wallets = new LinkedHashMap<>();
    static final List<Merchant> merchants = List.of(
            new Merchant("chaipoint@okaxis", "Chai Point", 5812),
            new Merchant("metrocabs@okicici", "Metro Cabs", 4121),
            new Merchant("inkwell.stationers@oksbi", "Inkwell Stationers", 5943),
            new Merchant("lastcall.bar@okhdfc", "Last Call Bar", 5813));
    static final Map<String, String> sessions = new HashMap<>();       // token -> wallet id
    static final List<Txn> txns = new ArrayList<>();                   // newest first
    static final Map<String, Allow> allows = new HashMap<>();          // client_idem_uuid -> allow
    static final Map<String, Txn> initiated = new HashMap<>();         // client_idem_uuid -> txn
    static final Map<String, List<OutputStream>> feeds = new HashMap<>(); // wallet id -> open streams

    public static void main(String[] args) throws IOException {
        wallets.put("w-1001", new Wallet("w-1001", "2468", "Asha Rao", "ent-acme", 500000, false));
        wallets.put("w-1002", new Wallet("w-1002", "1357", "Vikram Das", "ent-acme", 250000, true));
        for (Txn t : List.of(new Txn("w-1001", "Chai Point", 12550, 5812, "SUCCESS", true),
                new Txn("w-1001", "Inkwell Stationers", 89900, 5943, "FAILED", false),
                new Txn("w-1001", "Metro Cabs", 34000, 4121, "SUCCESS", false))) txns.add(0, t);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", Backend::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.out.println("Backend stand-in on " + base);
        wallets.values().forEach(w -> System.out.println("  wallet " + w.id + "  passcode " + w.passcode
                + "  (" + w.name + (w.frozen ? ", frozen" : "") + ")"));
        System.out.flush();
    }

    static synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> in = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.startsWith("/sheet/")) { sheet(ex, path.split("/")); return; }
            if (method.equals("POST") && path.equals("/v1/auth/login")) { send(ex, 200, login(in)); return; }
            Matcher query = Pattern.compile("(?:^|&)access_token=([^&]*)").matcher(String.valueOf(ex.getRequestURI().getQuery()));
            String header = ex.getRequestHeaders().getFirst("Authorization");
            String token = path.equals("/v1/feed") ? (query.find() ? query.group(1) : null)
                    : header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
            Wallet me = wallets.get(sessions.get(token));
            if (me == null) throw new Fail(401, "Not signed in");
            if (path.equals("/v1/feed")) { openFeed(ex, me); return; }
            send(ex, 200, switch (method + " " + path) {
                case "DELETE /v1/auth/session" -> { sessions.remove(token); yield obj(); }
                case "GET /v1/ledger/recent" -> mine(me).stream().map(Backend::txnJson).toList();
                case "GET /v1/nudges" -> nudges(me);
                case "GET /v1/directory" -> obj("entity_id", me.entity, "entity_name", "Acme Logistics",
                        "merchants", merchants.stream().map(m -> obj("vpa", m.vpa, "name", m.name, "mcc", m.mcc)).toList());
                case "POST /v1/preflight/evaluate" -> preflight(me, in);
                case "POST /v1/pay/initiate" -> initiate(me, in);
                case "POST /v1/receipts" -> receipt(me, in);
                default -> {
                    if (!method.equals("GET") || !path.startsWith("/v1/wallet/")) throw new Fail(404, "No such endpoint");
                    if (!path.substring(11).equals(me.id)) throw new Fail(403, "That wallet isn't yours");
                    yield obj("wallet_id", me.id, "available_paise", me.available);
                }
            });
        } catch (Fail f) {
            send(ex, f.code, obj("error", f.getMessage()));
        } catch (RuntimeException e) {
            send(ex, 400, obj("error", "Bad request: " + e.getMessage()));
        }
    }

    static Raw login(Map<String, String> in) {
        Wallet w = wallets.get(in.get("wallet_id"));
        if (w == null || !w.passcode.equals(in.get("app_passcode"))) throw new Fail(401, "Wrong wallet ID or passcode");
        String token = UUID.randomUUID().toString();
        sessions.put(token, w.id);
        return obj("token", token, "role", "holder", "display_name", w.name, "entity_id", w.entity, "wallet_id", w.id);
    }

    static List<Txn> mine(Wallet me) {
        return txns.stream().filter(t -> t.wallet.equals(me.id)).toList();
    }

    static Raw txnJson(Txn t) {
        return obj("npci_rrn", t.rrn, "wallet_id", t.wallet, "holder_name", wallets.get(t.wallet).name,
                "merchant_name", t.merchant, "amount_paise", t.amount, "mcc", t.mcc, "state", t.state,
                "created_at_unix", t.created, "has_receipt", t.receipt);
    }

    static List<Raw> nudges(Wallet me) {
        List<Raw> out = new ArrayList<>();
        for (Txn t : mine(me)) {
            String rupees = String.format("₹%d.%02d", t.amount / 100, t.amount % 100);
            if (t.state.equals("SUCCESS") && !t.receipt) out.add(obj("id", t.id, "kind", "RECEIPT_MISSING", "npci_rrn", t.rrn,
                    "message", "Attach a receipt for " + rupees + " at " + t.merchant + ".", "created_at_unix", t.created));
            if (t.state.equals("FAILED")) out.add(obj("id", t.id, "kind", "FAILED_UPI_REJECTED", "npci_rrn", t.rrn,
                    "message", "Your " + rupees + " payment to " + t.merchant + " didn't go through.", "created_at_unix", t.created));
        }
        return out;
    }

    static Raw preflight(Wallet me, Map<String, String> in) {
        if (!me.id.equals(in.get("wallet_id"))) throw new Fail(403, "That wallet isn't yours");
        long amount = Long.parseLong(in.get("amount_paise"));
        if (amount <= 0) throw new Fail(400, "Amount must be positive");
        String vpa = in.get("payee_vpa");
        Merchant payee = merchants.stream().filter(m -> m.vpa.equalsIgnoreCase(vpa)).findFirst().orElse(null);
        int mcc = payee != null ? payee.mcc : Integer.parseInt(in.get("mcc"));
        List<String> checks = new ArrayList<>();
        String code = "ALLOW";
        checks.add("wallet_frozen");
        if (me.frozen) code = "DECLINE_WALLET_FROZEN";
        else if (checks.add("wallet_limit") && amount > me.available) code = "DECLINE_WALLET_LIMIT";
        else if (checks.add("mcc_blocked") && BLOCKED_MCC.contains(mcc)) code = "DECLINE_MCC_BLOCKED";
        else if (checks.add("p2p_blocked") && payee == null) code = "DECLINE_P2P_BLOCKED";
        String allowToken = null;
        if (code.equals("ALLOW")) {
            allowToken = UUID.randomUUID().toString();
            allows.put(in.get("client_idem_uuid"), new Allow(allowToken, me.id, payee, amount));
        }
        return obj("code", code, "checks_run", checks, "policy_generation", 1, "allow_token", allowToken);
    }

    static Raw initiate(Wallet me, Map<String, String> in) {
        String uuid = in.get("client_idem_uuid");
        Txn t = initiated.get(uuid);
        if (t == null) {
            Allow a = allows.get(uuid);
            if (a == null || !a.token.equals(in.get("allow_token")) || !a.wallet.equals(me.id))
                throw new Fail(403, "This payment wasn't allowed; run the policy check again");
            t = new Txn(me.id, a.payee.name, a.amount, a.payee.mcc, "PENDING", false);
            txns.add(0, t);
            initiated.put(uuid, t);
            allows.remove(uuid);
        }
        return obj("npci_rrn", t.rrn, "state", t.state, "sheet_url", base + "/sheet/" + t.rrn);
    }

    static Raw receipt(Wallet me, Map<String, String> in) {
        Txn t = mine(me).stream().filter(x -> x.rrn.equals(in.get("npci_rrn"))).findFirst()
                .orElseThrow(() -> new Fail(404, "No such payment"));
        byte[] image = Base64.getDecoder().decode(in.get("image_base64"));
        if (image.length == 0) throw new Fail(400, "The image is empty");
        t.receipt = true;
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(image);
            return obj("receipt_id", "rcpt-" + (++seq), "npci_rrn", t.rrn, "sha256", HexFormat.of().formatHex(hash));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // The bank's approval sheet: /sheet/{rrn} is a page with two links; either settles the txn.
    static void sheet(HttpExchange ex, String[] parts) throws IOException {
        Txn t = txns.stream().filter(x -> x.rrn.equals(parts[2])).findFirst().orElseThrow(() -> new Fail(404, "No such payment"));
        String page;
        if (parts.length == 3) {
            page = "<h1>Approve " + String.format("₹%d.%02d", t.amount / 100, t.amount % 100) + " to " + t.merchant + "?</h1>"
                    + "<a href=\"/sheet/" + t.rrn + "/approve\">Approve</a> <a href=\"/sheet/" + t.rrn + "/decline\">Decline</a>";
        } else {
            if (!t.state.equals("PENDING")) throw new Fail(409, "This payment is already " + t.state);
            Wallet w = wallets.get(t.wallet);
            boolean approve = parts[3].equals("approve") && w.available >= t.amount;
            if (approve) w.available -= t.amount;
            t.state = approve ? "SUCCESS" : "FAILED";
            push(t);
            page = "<h1>Payment " + t.state + "</h1>";
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        byte[] out = page.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    static void openFeed(HttpExchange ex, Wallet me) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        out.write(": open\n\n".getBytes(StandardCharsets.UTF_8));
        out.flush();
        feeds.computeIfAbsent(me.id, k -> new ArrayList<>()).add(out);
    }

    static void push(Txn t) {
        byte[] event = ("data: " + obj("npci_rrn", t.rrn, "state", t.state).json + "\n\n").getBytes(StandardCharsets.UTF_8);
        feeds.getOrDefault(t.wallet, new ArrayList<>()).removeIf(out -> {
            try { out.write(event); out.flush(); return false; } catch (IOException gone) { return true; }
        });
    }

    static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] out = val(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // Flat JSON objects only: what the app sends.
    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher x = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(s);
        while (x.find()) m.put(x.group(1), x.group(2) != null ? x.group(2).replaceAll("\\\\(.)", "$1") : x.group(3));
        return m;
    }

    static Raw obj(Object... kv) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) j.add(val(kv[i]) + ":" + val(kv[i + 1]));
        return new Raw(j.toString());
    }

    static String val(Object v) {
        if (v instanceof Raw r) return r.json;
        if (v instanceof String s) return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        if (v instanceof List<?> l) return l.stream().map(Backend::val).collect(Collectors.joining(",", "[", "]"));
        return String.valueOf(v);
    }
}
