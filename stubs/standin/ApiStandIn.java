/*
 * Stand-in for the public web APIs the feed tasks (app/burnin) call: Binance, Coinbase, Polygon,
 * exchangeratesapi/ratesapi, Finnhub, IEX, MyMemory, nine block explorers, three mining pools and
 * OpenWeatherMap. No machine here reaches them, so this small HTTPS server answers each path the
 * tasks request, in the reply format each task's parser reads, computed from the request and from
 * one data file the user edits (see stubs/standin/data.properties); an unknown pair, symbol,
 * address, city or language pair gets the error the real service gives.
 *
 * The app's URLs stay as written: the JVM hosting the app routes https through the CONNECT tunnel
 * opened here (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<proxy port>) and trusts the
 * certificate the build makes (target/standin/, -Djavax.net.ssl.trustStore=...).
 *
 * Run alone: java -cp target/classes standin.ApiStandIn <data file> <proxy port> [server.p12]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ApiStandIn implements Closeable {

    private final String dataFile;
    private final SSLContext ssl;
    private final ServerSocket tunnel;

    /** Opens the CONNECT tunnel on proxyPort (0 = any free port); TLS ends here with keyStore's certificate. */
    public ApiStandIn(String dataFile, int proxyPort, String keyStore) throws Exception {
        this.dataFile = dataFile;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tunnel = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptTunnels, "standin-tunnel");
        t.setDaemon(true);
        t.start();
    }

    public int proxyPort() {
        return tunnel.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        tunnel.close();
    }

    public static void main(String[] args) throws Exception {
        String ks = args.length > 2 ? args[2] : "target/standin/server.p12";
        ApiStandIn s = new ApiStandIn(args[0], Integer.parseInt(args[1]), ks);
        System.out.println("stand-in: CONNECT proxy on 127.0.0.1:" + s.proxyPort() + ", data " + args[0]);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ CONNECT tunnel, then one HTTPS request

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                Thread t = new Thread(() -> serve(client), "standin-connect");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            String connect = readHead(c.getInputStream());
            if (!connect.startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            c.getOutputStream().flush();
            try (SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(c, "standin", c.getPort(), true)) {
                tls.setUseClientMode(false);
                String[] head = readHead(tls.getInputStream()).split("\r\n");
                // the request line as sent: "GET /path?query HTTP/1.1" (raw, e.g. langpair=en|de)
                String target = head[0].split(" ")[1];
                String host = "";
                for (String h : head)
                    if (h.toLowerCase(Locale.ROOT).startsWith("host:")) host = h.substring(5).trim().toLowerCase(Locale.ROOT).replaceAll(":\\d+$", "");
                int qi = target.indexOf('?');
                Reply r;
                try {
                    r = route(host, qi < 0 ? target : target.substring(0, qi), query(qi < 0 ? null : target.substring(qi + 1)), load());
                } catch (Exception e) {
                    r = new Reply(500, "{\"error\":\"" + e + "\"}");
                }
                byte[] body = r.body.getBytes(StandardCharsets.UTF_8);
                OutputStream out = tls.getOutputStream();
                // Each tunnel carries one request, and the reply closes it with Connection: close;
                // the real services can keep an HTTPS connection open for further requests.
                out.write(("HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, n = 0;
        while ((c = in.read()) != -1) {
            b.write(c);
            n = (c == '\r' || c == '\n') ? n + 1 : 0;
            if (n == 4) break;
        }
        return b.toString("ISO-8859-1");
    }

    // ------------------------------------------------------------------ HTTP

    /** A reply: status and body. */
    private static final class Reply {
        final int code; final String body;
        Reply(int code, String body) { this.code = code; this.body = body; }
    }

    private static Reply ok(String body) { return new Reply(200, body); }

    private Properties load() throws IOException {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        return p;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) q.put(URLDecoder.decode(kv, "UTF-8"), "");
            else q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String seg(String path, int i) {
        String[] s = path.split("/");
        return i < s.length ? s[i] : "";
    }

    Reply route(String host, String path, Map<String, String> q, Properties d) {
        switch (host) {
            case "www.binance.com":
            case "api.binance.com":
            case "api.binance.us":
                return binance(path, q, d);
            case "api.pro.coinbase.com":
                return coinbase(path, d);
            case "api.exchangeratesapi.io":
            case "ratesapi.io":
                return rates(q, d);
            case "api.polygon.io":
                return polygon(path, q, d);
            case "finnhub.io":
                return finnhub(path, q, d);
            case "api.iextrading.com":
                return iex(path, d);
            case "api.mymemory.translated.net":
                return mymemory(q, d);
            case "api.nanopool.org":
            case "api.ethermine.org":
            case "hiveon.net":
                return mining(host, path, q, d);
            case "api.openweathermap.org":
                return weather(path, q, d);
            default:
                return balance(host, path, q, d);
        }
    }

    // ------------------------------------------------------------------ crypto

    /** price.<BASE>-<QUOTE> entries, as a map of base+quote symbol to price. */
    private static Map<String, String> pairs(Properties d, String sep) {
        Map<String, String> m = new TreeMap<>();
        for (String k : d.stringPropertyNames())
            if (k.startsWith("price.")) m.put(k.substring(6).replace("-", sep), d.getProperty(k).trim());
        return m;
    }

    private static final Reply BINANCE_BAD_SYMBOL = new Reply(400, "{\"code\":-1121,\"msg\":\"Invalid symbol.\"}");

    private Reply binance(String path, Map<String, String> q, Properties d) {
        Map<String, String> prices = pairs(d, "");
        if (path.equals("/api/v1/ticker/allPrices")) {
            StringBuilder b = new StringBuilder("[");
            for (Map.Entry<String, String> e : prices.entrySet())
                b.append(b.length() > 1 ? "," : "").append("{\"symbol\":").append(s(e.getKey())).append(",\"price\":").append(s(e.getValue())).append("}");
            return ok(b + "]");
        }
        String sym = q.getOrDefault("symbol", "");
        String price = prices.get(sym);
        if (path.equals("/api/v3/ticker/price")) {
            if (price == null) return BINANCE_BAD_SYMBOL;
            return ok("{\"symbol\":" + s(sym) + ",\"price\":" + s(price) + "}");
        }
        if (path.equals("/api/v1/klines")) {
            if (price == null) return BINANCE_BAD_SYMBOL;
            long step = intervalMs(q.getOrDefault("interval", ""));
            if (step <= 0) return new Reply(400, "{\"code\":-1120,\"msg\":\"Invalid interval.\"}");
            // The limit defaults to 500 and is capped at 1000, as on Binance, but startTime and
            // endTime are ignored here: the candles end at the current interval, while Binance
            // returns the range asked for.
            int limit = Math.min(1000, Integer.parseInt(q.getOrDefault("limit", "500")));
            return ok(klines(Double.parseDouble(price), step, limit));
        }
        return new Reply(404, "");
    }

    private static long intervalMs(String iv) {
        // Any count with one of these unit letters passes here (7m, 5h), unlike Binance, which
        // accepts only its fixed list of intervals and rejects others with code -1120.
        if (!iv.matches("\\d+[mhdwM]")) return -1;
        long n = Long.parseLong(iv.substring(0, iv.length() - 1));
        switch (iv.charAt(iv.length() - 1)) {
            case 'm': return n * 60_000L;
            case 'h': return n * 3_600_000L;
            case 'd': return n * 86_400_000L;
            case 'w': return n * 604_800_000L;
            // A month is taken as a fixed 30 days, so 1M candles here don't start on calendar
            // months as Binance's do.
            default: return n * 2_592_000_000L;
        }
    }

    /** limit candles ending now, closing at the pair's price, each 0.5% apart. */
    private static String klines(double price, long step, int limit) {
        long open = System.currentTimeMillis() / step * step - (limit - 1) * step;
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < limit; i++) {
            // Prices follow a sine wave around the configured price, and each candle's volume is
            // fixed at 100, unlike Binance, which reports traded prices and volumes.
            double close = price * (1 + 0.005 * Math.sin(limit - 1 - i));
            double o = i == 0 ? close : price * (1 + 0.005 * Math.sin(limit - i));
            b.append(i > 0 ? "," : "").append("[").append(open + i * step).append(",")
                    .append(s(n(o))).append(",").append(s(n(Math.max(o, close) * 1.002))).append(",")
                    .append(s(n(Math.min(o, close) * 0.998))).append(",").append(s(n(close))).append(",\"100.0\",")
                    .append(open + (i + 1) * step - 1).append(",\"0\",1,\"0\",\"0\",\"0\"]");
        }
        return b + "]";
    }

    private Reply coinbase(String path, Properties d) {
        Map<String, String> prices = pairs(d, "-");
        if (path.equals("/products")) {
            StringBuilder b = new StringBuilder("[");
            for (String id : prices.keySet())
                b.append(b.length() > 1 ? "," : "").append("{\"id\":").append(s(id)).append(",\"base_currency\":").append(s(id.split("-")[0]))
                        .append(",\"quote_currency\":").append(s(id.split("-")[1])).append("}");
            return ok(b + "]");
        }
        String id = seg(path, 2);
        if (!path.endsWith("/stats") || !prices.containsKey(id)) return new Reply(404, "{\"message\":\"NotFound\"}");
        String p = prices.get(id);
        // Open, high, low and last are all the configured price, and volume is fixed at 1, whereas
        // Coinbase's stats report the 24-hour range and traded volume.
        return ok("{\"open\":" + s(p) + ",\"high\":" + s(p) + ",\"low\":" + s(p) + ",\"volume\":\"1\",\"last\":" + s(p) + "}");
    }

    // ------------------------------------------------------------------ FX

    /** fx.<CODE> = units per 1 EUR; EUR itself is 1. */
    private static Map<String, BigDecimal> fx(Properties d) {
        Map<String, BigDecimal> m = new TreeMap<>();
        m.put("EUR", BigDecimal.ONE);
        for (String k : d.stringPropertyNames())
            if (k.startsWith("fx.")) m.put(k.substring(3), new BigDecimal(d.getProperty(k).trim()));
        return m;
    }

    private static BigDecimal cross(Map<String, BigDecimal> fx, String from, String to) {
        return fx.get(to).divide(fx.get(from), 6, java.math.RoundingMode.HALF_UP).stripTrailingZeros();
    }

    private Reply rates(Map<String, String> q, Properties d) {
        Map<String, BigDecimal> fx = fx(d);
        String base = q.getOrDefault("base", "EUR");
        if (!fx.containsKey(base)) return new Reply(400, "{\"error\":\"Base '" + base + "' is not supported.\"}");
        List<String> wanted = new ArrayList<>();
        if (q.containsKey("symbols") && !q.get("symbols").isEmpty()) {
            for (String c : q.get("symbols").split(",")) {
                if (!fx.containsKey(c)) return new Reply(400, "{\"error\":\"Symbols '" + c + "' are invalid.\"}");
                wanted.add(c);
            }
        } else {
            for (String c : fx.keySet()) if (!c.equals(base)) wanted.add(c);
        }
        StringBuilder b = new StringBuilder("{\"base\":" + s(base) + ",\"rates\":{");
        for (int i = 0; i < wanted.size(); i++)
            b.append(i > 0 ? "," : "").append(s(wanted.get(i))).append(":").append(cross(fx, base, wanted.get(i)).toPlainString());
        // The reply carries only base and rates, without the date field that exchangeratesapi
        // includes.
        return ok(b + "}}");
    }

    private static boolean badKey(String key) {
        return key == null || key.trim().length() < 3 || key.equals("NA") || key.equals("null");
    }

    private Reply polygon(String path, Map<String, String> q, Properties d) {
        if (badKey(q.get("apiKey"))) return new Reply(401, "{\"status\":\"ERROR\",\"error\":\"Unknown API Key\"}");
        Map<String, BigDecimal> fx = fx(d);
        if (path.equals("/v3/reference/tickers")) {
            // All pairs come back in one page with no next_url, and query filters such as market
            // are ignored, while Polygon pages its ticker results.
            StringBuilder b = new StringBuilder("{\"status\":\"OK\",\"results\":[");
            boolean first = true;
            for (String a : fx.keySet())
                for (String c : fx.keySet()) {
                    if (a.equals(c)) continue;
                    b.append(first ? "" : ",").append("{\"ticker\":").append(s("C:" + a + c)).append(",\"market\":\"fx\",\"base_currency_symbol\":")
                            .append(s(a)).append(",\"currency_symbol\":").append(s(c)).append("}");
                    first = false;
                }
            return ok(b + "]}");
        }
        // /v2/aggs/ticker/C:EURUSD/prev
        String ticker = seg(path, 4);
        String pair = ticker.startsWith("C:") ? ticker.substring(2) : "";
        String from = pair.length() == 6 ? pair.substring(0, 3) : "", to = pair.length() == 6 ? pair.substring(3) : "";
        if (!fx.containsKey(from) || !fx.containsKey(to))
            return ok("{\"ticker\":" + s(ticker) + ",\"queryCount\":0,\"resultsCount\":0,\"adjusted\":true,\"status\":\"OK\"}");
        String c = cross(fx, from, to).toPlainString();
        // The previous-day bar has open, high, low and close all equal to the current cross rate,
        // volume 1 and the current time, unlike Polygon's bar for the prior trading day.
        return ok("{\"ticker\":" + s(ticker) + ",\"resultsCount\":1,\"status\":\"OK\",\"results\":[{\"T\":" + s(ticker)
                + ",\"o\":" + c + ",\"h\":" + c + ",\"l\":" + c + ",\"c\":" + c + ",\"v\":1,\"t\":" + System.currentTimeMillis() + "}]}");
    }

    // ------------------------------------------------------------------ stocks

    /** stock.<SYMBOL> = price | name */
    private static Map<String, String[]> stocks(Properties d) {
        Map<String, String[]> m = new TreeMap<>();
        for (String k : d.stringPropertyNames())
            if (k.startsWith("stock.")) m.put(k.substring(6), fields(d.getProperty(k)));
        return m;
    }

    private Reply finnhub(String path, Map<String, String> q, Properties d) {
        if (badKey(q.get("token"))) return new Reply(401, "{\"error\":\"Please use an API key.\"}");
        Map<String, String[]> st = stocks(d);
        if (path.equals("/api/v1/stock/symbol")) {
            StringBuilder b = new StringBuilder("[");
            for (Map.Entry<String, String[]> e : st.entrySet())
                b.append(b.length() > 1 ? "," : "").append("{\"symbol\":").append(s(e.getKey())).append(",\"displaySymbol\":").append(s(e.getKey()))
                        .append(",\"description\":").append(s(e.getValue()[1])).append(",\"type\":\"Common Stock\",\"currency\":\"USD\"}");
            return ok(b + "]");
        }
        String[] v = st.get(q.getOrDefault("symbol", ""));
        // Finnhub answers an unknown symbol with an all-zero quote
        String c = v == null ? "0" : v[0];
        return ok("{\"c\":" + c + ",\"h\":" + c + ",\"l\":" + c + ",\"o\":" + c + ",\"pc\":" + c + ",\"t\":" + (v == null ? 0 : System.currentTimeMillis() / 1000) + "}");
    }

    private Reply iex(String path, Properties d) {
        Map<String, String[]> st = stocks(d);
        if (path.equals("/1.0/ref-data/symbols")) {
            StringBuilder b = new StringBuilder("[");
            for (Map.Entry<String, String[]> e : st.entrySet())
                b.append(b.length() > 1 ? "," : "").append("{\"symbol\":").append(s(e.getKey())).append(",\"name\":").append(s(e.getValue()[1]))
                        .append(",\"isEnabled\":true,\"type\":\"cs\"}");
            return ok(b + "]");
        }
        String[] v = st.get(seg(path, 3).toUpperCase(Locale.ROOT));
        if (!path.endsWith("/price") || v == null) return new Reply(404, "Unknown symbol");
        return ok(v[0]);
    }

    // ------------------------------------------------------------------ translation

    private Reply mymemory(Map<String, String> q, Properties d) {
        String pair = q.getOrDefault("langpair", "").toLowerCase(Locale.ROOT);
        String prefix = "translate." + pair + ".";
        boolean known = false;
        for (String k : d.stringPropertyNames()) known |= k.startsWith(prefix);
        if (!known)
            return ok("{\"responseData\":{\"translatedText\":\"INVALID LANGUAGE PAIR SPECIFIED. EXAMPLE: LANGPAIR=EN|IT USING 2 LETTER ISO OR RFC3066 LIKE ZH-CN.\",\"match\":0},"
                    + "\"responseDetails\":\"INVALID LANGUAGE PAIR\",\"responseStatus\":\"403\"}");
        StringBuilder out = new StringBuilder();
        // Text is translated word by word, splitting on spaces and keeping any word that has no
        // entry, unlike MyMemory, which translates the text as a whole.
        for (String w : q.getOrDefault("q", "").split(" ")) {
            String t = d.getProperty(prefix + w.toLowerCase(Locale.ROOT));
            out.append(out.length() > 0 ? " " : "").append(t != null ? t.trim() : w);
        }
        return ok("{\"responseData\":{\"translatedText\":" + s(out.toString()) + ",\"match\":1},\"responseDetails\":\"\",\"responseStatus\":200}");
    }

    // ------------------------------------------------------------------ wallets

    /** balance.<address> = amount in coin units; the explorer's own unit is computed here. */
    private Reply balance(String host, String path, Map<String, String> q, Properties d) {
        String addr;
        switch (host) {
            // The whole active value is read as one address, while blockchain.info accepts several
            // separated by |, each with its own entry in the reply.
            case "blockchain.info": addr = q.getOrDefault("active", ""); break;
            case "api.etherscan.io":
            case "blockscout.com": addr = q.getOrDefault("address", ""); break;
            case "api.ethplorer.io":
            case "horizon.stellar.org": addr = seg(path, 2); break;
            case "bch-chain.api.btc.com":
            case "data.ripple.com": addr = seg(path, 3); break;
            case "dogechain.info": addr = seg(path, 5); break;
            case "api.zcha.in": addr = seg(path, 4); break;
            default: return new Reply(404, "Not Found");
        }
        String v = d.getProperty("balance." + addr);
        BigDecimal amount = v == null ? null : new BigDecimal(v.trim());
        switch (host) {
            case "blockchain.info":
                if (amount == null) return new Reply(400, "Invalid Bitcoin Address");
                return ok("{" + s(addr) + ":{\"final_balance\":" + units(amount, 8) + ",\"n_tx\":1,\"total_received\":" + units(amount, 8) + "}}");
            case "api.etherscan.io":
            case "blockscout.com":
                if (amount == null) return ok("{\"status\":\"0\",\"message\":\"NOTOK\",\"result\":\"Error! Invalid address format\"}");
                return ok("{\"status\":\"1\",\"message\":\"OK\",\"result\":" + s(units(amount, 18)) + "}");
            case "api.ethplorer.io":
                if (badKey(q.get("apiKey"))) return new Reply(401, "{\"error\":{\"code\":1,\"message\":\"Invalid API key\"}}");
                if (amount == null) return new Reply(400, "{\"error\":{\"code\":104,\"message\":\"Invalid address format\"}}");
                return ok("{\"address\":" + s(addr) + ",\"ETH\":{\"balance\":" + amount.toPlainString() + "},\"countTxs\":1}");
            case "bch-chain.api.btc.com":
                if (amount == null) return ok("{\"data\":null,\"err_no\":1,\"err_msg\":\"Resource Not Found\"}");
                return ok("{\"data\":{\"address\":" + s(addr) + ",\"balance\":" + units(amount, 8) + "},\"err_no\":0}");
            case "horizon.stellar.org":
                if (amount == null) return new Reply(404, "{\"type\":\"https://stellar.org/horizon-errors/not_found\",\"title\":\"Resource Missing\",\"status\":404}");
                return ok("{\"id\":" + s(addr) + ",\"balances\":[{\"balance\":" + s(amount.setScale(7).toPlainString()) + ",\"asset_type\":\"native\"}]}");
            case "data.ripple.com":
                if (amount == null) return new Reply(404, "{\"result\":\"error\",\"message\":\"account not found\"}");
                return ok("{\"result\":\"success\",\"balances\":[{\"currency\":\"XRP\",\"value\":" + s(amount.toPlainString()) + "}]}");
            case "dogechain.info":
                if (amount == null) return new Reply(400, "{\"success\":0,\"error\":\"Invalid address.\"}");
                return ok("{\"balance\":" + s(amount.toPlainString()) + ",\"success\":1}");
            default: // api.zcha.in
                if (amount == null) return new Reply(404, "{\"error\":\"Account not found\"}");
                return ok("{\"address\":" + s(addr) + ",\"balance\":" + amount.toPlainString() + "}");
        }
    }

    private static String units(BigDecimal amount, int decimals) {
        return amount.movePointRight(decimals).setScale(0, java.math.RoundingMode.DOWN).toPlainString();
    }

    // ------------------------------------------------------------------ mining

    /** miner.<address> = hashrate MH/s | average MH/s | unpaid balance */
    private Reply mining(String host, String path, Map<String, String> q, Properties d) {
        String addr = host.equals("api.nanopool.org") ? seg(path, 4) : host.equals("api.ethermine.org") ? seg(path, 2) : q.getOrDefault("minerAddress", "");
        String v = d.getProperty("miner." + addr);
        String[] f = v == null ? null : fields(v);
        switch (host) {
            case "api.nanopool.org":
                if (f == null) return ok("{\"status\":false,\"error\":\"Account not found\"}");
                return ok("{\"status\":true,\"data\":{\"account\":" + s(addr) + ",\"balance\":" + s(f[2]) + ",\"hashrate\":" + s(f[0])
                        + ",\"avgHashrate\":{\"h1\":" + s(f[1]) + ",\"h3\":" + s(f[1]) + "}}}");
            case "api.ethermine.org":
                if (f == null) return ok("{\"status\":\"OK\",\"data\":\"NO DATA\"}");
                return ok("{\"status\":\"OK\",\"data\":{\"currentHashrate\":" + new BigDecimal(f[0]).movePointRight(6).toPlainString()
                        + ",\"averageHashrate\":" + new BigDecimal(f[1]).movePointRight(6).toPlainString() + ",\"unpaid\":" + units(new BigDecimal(f[2]), 18) + "}}");
            default:
                if (f == null) return ok("{\"items\":[]}");
                return ok("{\"items\":[{\"hashrate\":" + s(new BigDecimal(f[0]).movePointRight(6).toPlainString()) + ",\"meanHashrate\":"
                        + s(new BigDecimal(f[1]).movePointRight(6).toPlainString()) + "}]}");
        }
    }

    // ------------------------------------------------------------------ weather

    /**
     * weather.<City> = temp | pressure | humidity | temp_min | temp_max | wind speed | wind deg | icon | main | description
     * (metric); forecast.<City> = max/min/icon, ... one per 3 hours. units=imperial or standard are converted here.
     * "coord" and the condition "id", which the app's parsers don't read, are the same for every city.
     */
    private Reply weather(String path, Map<String, String> q, Properties d) {
        if (badKey(q.get("APPID")))
            return new Reply(401, "{\"cod\":401,\"message\":\"Invalid API key. Please see https://openweathermap.org/faq#error401 for more info.\"}");
        String city = q.getOrDefault("q", "");
        String units = q.getOrDefault("units", "standard");
        String w = d.getProperty("weather." + city);
        if (w == null) return new Reply(404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
        String[] f = fields(w);
        if (path.equals("/data/2.5/weather")) {
            return ok("{\"coord\":{\"lon\":2.35,\"lat\":48.85},\"weather\":[{\"id\":800,\"main\":" + s(f[8]) + ",\"description\":" + s(f[9]) + ",\"icon\":" + s(f[7]) + "}],"
                    + "\"main\":{\"temp\":" + temp(f[0], units) + ",\"pressure\":" + f[1] + ",\"humidity\":" + f[2] + ",\"temp_min\":" + temp(f[3], units)
                    + ",\"temp_max\":" + temp(f[4], units) + "},\"wind\":{\"speed\":" + speed(f[5], units) + ",\"deg\":" + f[6] + "},\"name\":" + s(city) + ",\"cod\":200}");
        }
        if (!path.equals("/data/2.5/forecast")) return new Reply(404, "{\"cod\":\"404\",\"message\":\"Internal error\"}");
        String[] slots = d.getProperty("forecast." + city, "").split(",");
        // Without cnt, up to 40 slots are sent, as on OpenWeatherMap, but no more than the
        // forecast entry lists. Both temp and temp_max take the slot's max value, where
        // OpenWeatherMap gives them separately.
        int cnt = Math.min(Integer.parseInt(q.getOrDefault("cnt", "40")), slots.length);
        long dt = System.currentTimeMillis() / 1000 / 10800 * 10800 + 10800;
        StringBuilder b = new StringBuilder("{\"cod\":\"200\",\"cnt\":" + cnt + ",\"list\":[");
        for (int i = 0; i < cnt; i++) {
            String[] s3 = slots[i].trim().split("/");
            b.append(i > 0 ? "," : "").append("{\"dt\":").append(dt + i * 10800L).append(",\"main\":{\"temp\":").append(temp(s3[0], units))
                    .append(",\"temp_min\":").append(temp(s3[1], units)).append(",\"temp_max\":").append(temp(s3[0], units))
                    .append(",\"pressure\":").append(f[1]).append(",\"sea_level\":").append(f[1]).append(",\"grnd_level\":").append(f[1])
                    .append(",\"humidity\":").append(f[2]).append(",\"temp_kf\":0}").append(",\"weather\":[{\"id\":800,\"main\":").append(s(f[8]))
                    .append(",\"description\":").append(s(f[9])).append(",\"icon\":").append(s(s3[2])).append("}]}");
        }
        return ok(b + "]}");
    }

    private static String temp(String celsius, String units) {
        BigDecimal c = new BigDecimal(celsius.trim());
        if (units.equals("metric")) return c.toPlainString();
        if (units.equals("imperial")) return n(c.doubleValue() * 9 / 5 + 32);
        return n(c.doubleValue() + 273.15);
    }

    private static String speed(String ms, String units) {
        return units.equals("imperial") ? n(Double.parseDouble(ms.trim()) * 2.23694) : ms.trim();
    }

    // ------------------------------------------------------------------ helpers

    private static String[] fields(String v) {
        String[] f = v.split("\\|");
        for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
        return f.length > 1 ? f : new String[]{f[0], ""};
    }

    private static String n(double v) {
        return BigDecimal.valueOf(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String s(String v) {
        return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
