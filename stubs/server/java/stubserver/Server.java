// Stand-in for the app's server (not part of the app): a small in-memory replacement used by the tests and the README's start command.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * In-memory stand-in for the app's server. One handler serves every port: /api/... (signed calls and pages),
 * /a_video/iStock-1168571567.mp4 (intro video) and *.png/*.jpg paths (solid-colour images named by the path).
 */
public final class Server {
  static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
  static final String VIDEO = "/a_video/iStock-1168571567.mp4";
  private final Store store;
  private final Api api;
  private final int imagePort;
  private final byte[] key = System.getProperty("stubserver.hmacKey", "<HMAC_SECRET_KEY>").getBytes(StandardCharsets.UTF_8);
  private final boolean verbose = Boolean.getBoolean("stubserver.verbose");
  private final List<HttpServer> http = new ArrayList<>();
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "stubserver");
    t.setDaemon(true);
    return t;
  });

  private Server(Store store, int imagePort) {
    this.store = store;
    this.api = new Api(store);
    this.imagePort = imagePort;
  }

  /** Binds 7778 (API and pages), 7777 (apartment images) and 8080 (intro video) on the host. */
  public static Server start(String host) throws IOException { return start(host, 7778, 7777, 8080); }

  public static Server start(String host, int apiPort, int imagePort, int videoPort) throws IOException {
    System.setProperty("java.awt.headless", "true");
    Server s = new Server(new Store(Store.load()), imagePort);
    try {
      for (int port : new int[]{apiPort, imagePort, videoPort}) {
        HttpServer h = HttpServer.create(new InetSocketAddress(host, port), 0);
        h.createContext("/", s::handle);
        h.setExecutor(s.pool);
        h.start();
        s.http.add(h);
      }
    } catch (IOException e) {
      s.stop();
      throw e;
    }
    return s;
  }

  public void stop() {
    http.forEach(h -> h.stop(0));
    http.clear();
    pool.shutdownNow();
  }

  /** The operator's moderation decision for a client (status 2 approved, 4 denied). */
  public void moderate(String phone, boolean approved) {
    synchronized (store) {
      Store.Client c = store.client(phone);
      if (c == null) throw new IllegalArgumentException("unknown client " + phone);
      c.status = approved ? Store.ST_APPROVED : Store.ST_DENIED;
      System.out.println("Moderation: +" + c.phone + (approved ? " approved" : " denied"));
    }
  }

  /** The last SMS code sent to the phone, or null. */
  public String lastCode(String phone) {
    synchronized (store) { return store.lastCodes.get(Store.phone(phone)); }
  }

  /** Offers an apartment to the client once (answer of shouldShowApartmentToClient). */
  public void propose(String phone, int apartmentId) {
    synchronized (store) {
      Store.Client c = store.client(phone);
      if (c == null || !store.apts.containsKey(apartmentId)) throw new IllegalArgumentException("unknown client or apartment");
      c.proposal = apartmentId;
    }
  }

  /** The door lock fitted in the apartment as the TTLock stand-in lists it ("name=mac"), to place it in range. */
  public String lock(int apartmentId) {
    synchronized (store) {
      Store.Apt a = store.apts.get(apartmentId);
      return a.lock + "=" + Store.lockMac(a);
    }
  }

  /** Moves the server's clock (e.g. to reach a check-in time). */
  public void shiftClock(Duration d) {
    synchronized (store) { store.shift = store.shift.plus(d); }
  }

  /** One line per client: phone, id, name, status, orders. */
  public String clients() {
    synchronized (store) {
      store.refresh();
      StringBuilder b = new StringBuilder("Clock: " + store.nowText() + " (Moscow)\n");
      for (Store.Client c : store.clients.values()) {
        b.append(String.format("+%s id=%d name=%s status=%d(%s) docs=%d photos=%d cards=%d favs=%s orders:",
          c.phone, c.id, c.first, c.status, statusName(c.status), c.docs.size(), c.images.size(), c.cards.size(), c.favs));
        for (Store.Order o : store.orders.values())
          if (o.clientId == c.id) b.append(String.format(" #%d apt%d %s..%s st=%d", o.id, o.aptId, o.from, o.to, o.status));
        b.append('\n');
      }
      return b.toString();
    }
  }

  private static String statusName(int s) {
    return switch (s) { case Store.ST_PENDING -> "pending"; case Store.ST_APPROVED -> "approved"; case Store.ST_DENIED -> "denied"; case Store.ST_NEW -> "new"; default -> "?"; };
  }

  public static void main(String[] args) throws Exception {
    String host = args.length > 0 ? args[0] : "127.0.0.1";
    Server s = start(host);
    System.out.println("Stand-in server: API http://" + host + ":7778/api/, images http://" + host + ":7777/, video http://"
      + host + ":8080" + VIDEO);
    System.out.println("Commands: approve <phone> | deny <phone> | list | code <phone> | propose <phone> <apartmentId> | "
      + "clock <minutes> | quit");
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    for (String line; (line = in.readLine()) != null; ) {
      String[] w = line.trim().split("\\s+", 2);
      String rest = w.length > 1 ? w[1].trim() : "";
      try {
        switch (w[0].toLowerCase(Locale.ROOT)) {
          case "" -> { }
          case "approve", "deny" -> s.moderate(rest, w[0].equalsIgnoreCase("approve"));
          case "list" -> System.out.print(s.clients());
          case "code" -> System.out.println(s.lastCode(rest));
          case "propose" -> s.propose(rest.replaceAll("\\s*\\d+$", ""), Integer.parseInt(rest.replaceAll(".*\\s", "")));
          case "clock" -> { s.shiftClock(Duration.ofMinutes(Long.parseLong(rest))); System.out.print(s.clients()); }
          case "quit", "exit", "stop" -> { s.stop(); return; }
          default -> System.out.println("unknown command: " + line);
        }
      } catch (RuntimeException e) {
        System.out.println("error: " + e.getMessage());
      }
    }
    Thread.currentThread().join();   // stdin closed: keep serving until killed
  }

  // ---------------- HTTP plumbing ----------------

  private void handle(HttpExchange ex) throws IOException {
    Res res;
    Req r = null;
    try {
      r = new Req(ex, imagePort);
      res = route(r);
    } catch (Exception e) {
      e.printStackTrace();
      res = Res.fail(500, "Внутренняя ошибка: " + e);
    }
    if (verbose && r != null) System.out.println(r.method + " " + ex.getRequestURI() + " -> " + res.status);
    ex.getResponseHeaders().set("Content-Type", res.type);
    res.headers.forEach(ex.getResponseHeaders()::set);
    boolean empty = res.body.length == 0 || ex.getRequestMethod().equalsIgnoreCase("HEAD");
    ex.sendResponseHeaders(res.status, empty ? -1 : res.body.length);
    if (!empty) try (OutputStream o = ex.getResponseBody()) { o.write(res.body); }
    ex.close();
  }

  private Res route(Req r) throws IOException {
    if (r.path.startsWith("/api/")) {
      if (!api.isPage(r.route) && !signed(r)) return Res.fail(403, "Неверная подпись запроса (X-VelberioKey)");
      synchronized (store) { return api.handle(r); }
    }
    if (r.path.equals(VIDEO)) {   // a real file if one was made (stubs/server/intro.mp4), else a few MP4 header bytes
      Path p = Path.of(System.getProperty("stubserver.video", "stubs/server/intro.mp4"));
      return new Res(200, "video/mp4", Files.isRegularFile(p) ? Files.readAllBytes(p) : Pages.video());
    }
    if (r.path.matches("/.+\\.(png|jpg|jpeg)")) return new Res(200, "image/png", Pages.png(r.path.substring(1)));
    return Res.fail(404, "Не найдено: " + r.path);
  }

  /** X-VelberioKey = hex(HmacSHA256(key, "http://" + Host + path + timestamp)) + "|" + timestamp. */
  private boolean signed(Req r) {
    String h = r.header("X-VelberioKey");
    int i = h == null ? -1 : h.lastIndexOf('|');
    if (i < 0 || r.host == null) return false;
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      byte[] d = mac.doFinal(("http://" + r.host + r.path + h.substring(i + 1).trim()).getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder();
      for (byte x : d) hex.append(String.format("%02x", x));
      return hex.toString().equalsIgnoreCase(h.substring(0, i).trim());
    } catch (Exception e) {
      return false;
    }
  }

  static Map<String, Object> m(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  /** application/x-www-form-urlencoded (or a query string) into a map with lower-case keys. */
  static Map<String, String> form(String raw) {
    Map<String, String> out = new HashMap<>();
    if (raw != null) for (String kv : raw.split("&")) {
      if (kv.isEmpty()) continue;
      int i = kv.indexOf('=');
      String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
      out.put(k.toLowerCase(Locale.ROOT), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
    }
    return out;
  }

  static final class Part {
    String name, filename;
    byte[] data;
    String text() { return new String(data, StandardCharsets.UTF_8).trim(); }
  }

  /** Splits a multipart/form-data body into its parts. */
  static List<Part> multipart(byte[] body, String contentType) {
    List<Part> parts = new ArrayList<>();
    int bi = contentType.toLowerCase(Locale.ROOT).indexOf("boundary=");
    if (bi < 0) return parts;
    String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      start += 2;
      int next = indexOf(body, delim, start), head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (next < 0 || head < 0 || head > next) break;
      Part p = new Part();
      for (String line : new String(body, start, head - start, StandardCharsets.UTF_8).split("\r\n"))
        if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition"))
          for (String a : line.split(";")) {
            String t = a.trim();
            if (t.startsWith("name=")) p.name = t.substring(5).replace("\"", "");
            if (t.startsWith("filename=")) p.filename = t.substring(9).replace("\"", "");
          }
      p.data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
      parts.add(p);
      pos = next;
    }
    return parts;
  }

  private static int indexOf(byte[] a, byte[] b, int from) {
    outer:
    for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
      for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
      return i;
    }
    return -1;
  }

  /** One request: method, raw path, route under /api/ (lower case, no trailing slash), query, headers, body. */
  static final class Req {
    final String method, path, rawRoute, route, host;
    final Map<String, String> query;
    final Headers headers;
    final byte[] body;
    final int imagePort;

    Req(HttpExchange ex, int imagePort) throws IOException {
      method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
      path = ex.getRequestURI().getRawPath();
      host = ex.getRequestHeaders().getFirst("Host");
      headers = ex.getRequestHeaders();
      body = ex.getRequestBody().readAllBytes();
      query = form(ex.getRequestURI().getRawQuery());
      String rt = path.startsWith("/api/") ? URLDecoder.decode(path.substring(5).replace("+", "%2B"), StandardCharsets.UTF_8) : "";
      while (rt.endsWith("/")) rt = rt.substring(0, rt.length() - 1);
      rawRoute = rt;
      route = rt.toLowerCase(Locale.ROOT);
      this.imagePort = imagePort;
    }

    String q(String name) { return query.get(name.toLowerCase(Locale.ROOT)); }

    String header(String name) { return headers.getFirst(name); }

    JsonObject json() {
      String ct = header("Content-Type");
      if (body.length == 0 || ct != null && !ct.toLowerCase(Locale.ROOT).contains("json")) return new JsonObject();
      try {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
      } catch (RuntimeException e) {
        return new JsonObject();
      }
    }

    String hostName() {
      if (host == null) return "127.0.0.1";
      if (host.startsWith("[")) return host.substring(0, host.indexOf(']') + 1);
      int i = host.lastIndexOf(':');
      return i < 0 ? host : host.substring(0, i);
    }

    /** Base of image addresses: the host the app used, on the image port. */
    String img() { return "http://" + hostName() + ":" + imagePort + "/"; }

    /** Base of API addresses as the app sees it. */
    String base() { return "http://" + (host == null ? "127.0.0.1:7778" : host) + "/api/"; }
  }

  static final class Res {
    final int status;
    final String type;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    Res(int status, String type, byte[] body) {
      this.status = status;
      this.type = type;
      this.body = body;
    }

    static Res ok(Object o) { return new Res(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }

    static Res result(int result, String message, Object... more) {
      Map<String, Object> o = m("Result", result, "InformationMessage", message);
      o.putAll(m(more));
      return ok(o);
    }

    static Res fail(int status, String message) {
      return new Res(status, "application/json; charset=utf-8",
        GSON.toJson(m("Result", -1, "InformationMessage", message)).getBytes(StandardCharsets.UTF_8));
    }

    static Res html(int status, String html) { return new Res(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8)); }
  }
}
