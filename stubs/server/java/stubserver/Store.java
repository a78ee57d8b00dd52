// Stand-in for the app's server (not part of the app): a small in-memory replacement used by the tests and the README's start command.
package stubserver;

import com.google.gson.Gson;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** The server's state: seed data, clients, SMS codes, orders, cards and a shiftable Moscow clock. */
final class Store {
  static final ZoneOffset MSK = ZoneOffset.ofHours(3);
  static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
  /** Order statuses. PAID (3) and ACTIVE (10) are the app's ReservationStatus values. */
  static final int NEW = 1, PAID = 3, ACTIVE = 10, DONE = 20, CANCELLED = 30, CANCELLED_NO_REFUND = 31, EXPIRED = 32;
  /** Client statuses: the app's MODERATION_* codes. */
  static final int ST_NEW = 6, ST_PENDING = 1, ST_APPROVED = 2, ST_DENIED = 4;
  static final Set<String> DOCS = Set.of("user_agreement", "contract_offer", "confidentiality_policy");

  // ---- seed model (field names = seed.json keys) ----
  static final class Settings {
    int filterCalendarPeriodDays = 90, intervalValidateClientStatus = 15000, searchRadiusMeters = 5000,
      nearbyRadiusMeters = 3000, holdMinutes = 20, codeMinutes = 10, pinLeadMinutes = 30;
  }
  static final class Attr { int id; String name; }
  static final class Metro { int id; String name, line; double lat, lng; }
  static final class Apt {
    int id, houseNum, flat, floor, frontDoor, rooms, beds, baths, people;
    String name, city, street, house, describe, lock, intercom, tambur, wifi, wifiPassword;
    double lat, lng, cost;
    int[] furniture = {}, rules = {}, metro = {};
    String[] photos = {};
    boolean disabled;
  }
  static final class Faq { String q, a; }
  static final class Addr { String value, city, street, house; double lat, lng; }
  static final class Booking { int apartment, from, nights; }
  static final class Seed {
    Settings settings = new Settings();
    LinkedHashMap<String, Attr[]> attributes = new LinkedHashMap<>();
    Metro[] metro = {}; Apt[] apartments = {}; Faq[] faq = {}; Addr[] addresses = {}; Booking[] bookings = {};
    Map<String, String[]> documents = new HashMap<>();
    String[][] seasons = {};
  }

  // ---- runtime model ----
  static final class Card { String bindingId, maskedPan, expiry; }
  static final class Client {
    int id, status = ST_NEW;
    String phone, first, last, middle, email, deviceToken;
    final Set<String> docs = new HashSet<>();
    final List<String> images = new ArrayList<>();
    boolean roundClosed = true;               // the next image starts a new upload round
    final Set<Integer> favs = new LinkedHashSet<>();
    final List<Card> cards = new ArrayList<>();
    Integer proposal;                         // apartment offered once by the operator
  }
  static final class Order {
    int id, clientId, aptId, status = NEW, photos, reports;
    LocalDate from, to;
    boolean contract, prolongation;
    String pin, bindingId;
    double total;
    Instant created;
    int nights() { return (int) (to.toEpochDay() - from.toEpochDay()); }
  }
  static final class Bank { String id; int clientId; Boolean ok; String bindingId; }
  static final class Sms { String code; Instant until; int attempts; }

  final Settings set;
  final Map<String, List<Attr>> attrs = new LinkedHashMap<>();
  final Map<Integer, Metro> metro = new LinkedHashMap<>();
  final Map<Integer, Apt> apts = new LinkedHashMap<>();
  final List<Faq> faq = new ArrayList<>();
  final Map<String, String[]> docs = new HashMap<>();   // by route, e.g. "client/contractoffer"
  final List<Addr> addresses = new ArrayList<>();
  final List<MonthDay[]> seasons = new ArrayList<>();
  final Map<String, Client> byPhone = new LinkedHashMap<>();
  final Map<Integer, Client> clients = new LinkedHashMap<>();
  final Map<String, Integer> tokens = new HashMap<>();
  final Map<String, Sms> codes = new HashMap<>();
  final Map<String, String> lastCodes = new HashMap<>();
  final Map<Integer, Order> orders = new LinkedHashMap<>();
  final Map<String, Bank> bank = new HashMap<>();
  final Map<String, byte[]> uploads = new HashMap<>();
  final SecureRandom rnd = new SecureRandom();
  int nextClient = 1001, nextOrder = 5001, nextReport = 1;
  Duration shift = Duration.ZERO;

  Store(Seed s) {
    set = s.settings;
    s.attributes.forEach((k, v) -> attrs.put(k, List.of(v)));
    for (Metro m : s.metro) metro.put(m.id, m);
    for (Apt a : s.apartments) apts.put(a.id, a);
    faq.addAll(List.of(s.faq));
    addresses.addAll(List.of(s.addresses));
    for (Apt a : s.apartments) {                        // apartments are searchable addresses too
      Addr x = new Addr();
      x.value = fullAddress(a); x.city = a.city; x.street = a.street; x.house = a.house; x.lat = a.lat; x.lng = a.lng;
      addresses.add(x);
    }
    s.documents.forEach((k, v) -> docs.put("client/" + k.toLowerCase(Locale.ROOT), v));
    for (String[] p : s.seasons) seasons.add(new MonthDay[]{MonthDay.parse("--" + p[0]), MonthDay.parse("--" + p[1])});
    nextClient = 1000;
    Client guest = newClient("70000000000");  // owner of the seeded bookings
    guest.first = "Гость";
    guest.status = ST_APPROVED;
    for (Booking b : s.bookings) {
      if (!apts.containsKey(b.apartment)) continue;
      Order o = newOrder(guest.id, b.apartment, today().plusDays(b.from), today().plusDays(b.from + b.nights));
      o.status = PAID; o.contract = true; o.pin = digits(6);
    }
  }

  static Seed load() throws IOException {
    String prop = System.getProperty("stubserver.seed");
    List<Path> paths = new ArrayList<>();
    if (prop != null) paths.add(Path.of(prop));
    paths.add(Path.of("stubs/server/seed.json"));
    paths.add(Path.of("seed.json"));
    for (Path p : paths) if (Files.isRegularFile(p)) try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
      return new Gson().fromJson(r, Seed.class);
    }
    try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
      if (in == null) throw new IOException("seed.json not found (tried " + paths + ", classpath /seed.json)");
      return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
    }
  }

  // ---- clock (Moscow wall time; the operator may shift it) ----
  Instant instant() { return Instant.now().plus(shift); }
  LocalDateTime now() { return LocalDateTime.ofInstant(instant(), MSK); }
  String nowText() { return now().format(TS); }
  static String day(LocalDate d) { return d + "T00:00:00"; }
  /** The first bookable night: before 11:00 it is still yesterday's (as the app's calendar). */
  LocalDate today() { return now().minusHours(11).toLocalDate(); }
  LocalDateTime pinTime(Order o) {
    LocalTime checkIn = o.prolongation ? LocalTime.of(12, 30) : LocalTime.of(15, 0);
    return o.from.atTime(checkIn).minusMinutes(set.pinLeadMinutes);
  }
  LocalDateTime checkIn(Order o) { return pinTime(o).plusMinutes(set.pinLeadMinutes); }
  LocalDateTime checkout(Order o) { return o.to.atTime(12, 0); }

  // ---- helpers ----
  String digits(int n) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < n; i++) b.append(rnd.nextInt(10));
    return b.toString();
  }
  String hex(int bytes) {
    byte[] b = new byte[bytes]; rnd.nextBytes(b);
    StringBuilder s = new StringBuilder();
    for (byte x : b) s.append(String.format("%02x", x));
    return s.toString();
  }
  /** Digits only, Russian numbers normalised to 7XXXXXXXXXX; null when it is not a phone number. */
  static String phone(String raw) {
    if (raw == null) return null;
    String d = raw.replaceAll("\\D", "");
    if (d.length() == 11 && d.startsWith("8")) d = "7" + d.substring(1);
    if (d.length() == 10) d = "7" + d;
    return d.length() >= 11 && d.length() <= 15 ? d : null;
  }
  Client newClient(String phone) {
    Client c = new Client();
    c.id = nextClient++;
    c.phone = phone;
    clients.put(c.id, c);
    byPhone.put(phone, c);
    return c;
  }
  Client byToken(String token) {
    Integer id = token == null ? null : tokens.get(token.trim());
    return id == null ? null : clients.get(id);
  }
  Client client(String phone) {
    String p = phone(phone);
    return p == null ? null : byPhone.get(p);
  }
  /** The Bluetooth address of the apartment's door lock. */
  static String lockMac(Apt a) {
    int h = a.lock.hashCode();
    return String.format("C0:%02X:%02X:%02X:%02X:%02X", a.id & 0xff, h & 0xff, h >> 8 & 0xff, h >> 16 & 0xff, h >> 24 & 0xff);
  }
  String fullAddress(Apt a) { return a.city + ", " + a.street + ", " + a.house; }
  /** Numeric value of an attribute name: "3" -> 3, "4+" -> 4, "Студия" -> 0. */
  static int value(Attr a) {
    String d = a.name.replaceAll("\\D", "");
    return d.isEmpty() ? 0 : Integer.parseInt(d);
  }
  Attr attr(String kind, int id) {
    for (Attr a : attrs.getOrDefault(kind, List.of())) if (a.id == id) return a;
    return null;
  }
  /** The attribute of a list that describes a count (the largest value not above it). */
  Attr attrFor(String kind, int count) {
    Attr best = null;
    for (Attr a : attrs.getOrDefault(kind, List.of()))
      if (value(a) <= count && (best == null || value(a) > value(best))) best = a;
    return best;
  }
  /** A filter id as a count: the numeric name of that attribute, or the id itself (the app's fallback). */
  int count(String kind, int id) {
    Attr a = attr(kind, id);
    return a == null ? id : value(a);
  }
  static double meters(double lat1, double lng1, double lat2, double lng2) {
    double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
    double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
    double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
    return 2 * r * Math.asin(Math.sqrt(h));
  }
  /** Minutes on foot to the apartment's first metro station (75 m per minute). */
  int walk(Apt a) {
    Metro m = a.metro.length == 0 ? null : metro.get(a.metro[0]);
    return m == null ? 0 : (int) Math.max(1, Math.round(meters(a.lat, a.lng, m.lat, m.lng) / 75));
  }
  /** Minutes by public transport, given only when the walk is longer than 15 minutes. */
  int ride(Apt a) { int w = walk(a); return w > 15 ? 5 + w / 4 : 0; }
  boolean inSeason(LocalDate d) {
    MonthDay md = MonthDay.from(d);
    for (MonthDay[] s : seasons) {
      boolean in = s[0].isAfter(s[1]) ? !md.isBefore(s[0]) || !md.isAfter(s[1]) : !md.isBefore(s[0]) && !md.isAfter(s[1]);
      if (in) return true;
    }
    return false;
  }

  // ---- orders ----
  Order newOrder(int clientId, int aptId, LocalDate from, LocalDate to) {
    Order o = new Order();
    o.id = nextOrder++; o.clientId = clientId; o.aptId = aptId; o.from = from; o.to = to; o.created = instant();
    o.total = o.nights() * apts.get(aptId).cost;
    for (Order p : orders.values())
      if (p.clientId == clientId && p.aptId == aptId && p.to.equals(from) && (p.status == PAID || p.status == ACTIVE))
        o.prolongation = true;
    orders.put(o.id, o);
    return o;
  }
  /** Lets time act: unpaid holds lapse, stays end at check-out. */
  void refresh() {
    LocalDateTime now = now();
    for (Order o : orders.values()) {
      if (o.status == NEW && o.created.plus(Duration.ofMinutes(set.holdMinutes)).isBefore(instant())) o.status = EXPIRED;
      if ((o.status == PAID || o.status == ACTIVE) && !now.isBefore(checkout(o))) o.status = DONE;
    }
  }
  static boolean blocks(Order o) { return o.status == NEW || o.status == PAID || o.status == ACTIVE; }
  /** Occupied nights of an apartment. */
  TreeSet<LocalDate> busy(int aptId) {
    TreeSet<LocalDate> s = new TreeSet<>();
    for (Order o : orders.values())
      if (o.aptId == aptId && blocks(o)) for (LocalDate d = o.from; d.isBefore(o.to); d = d.plusDays(1)) s.add(d);
    return s;
  }
  boolean free(int aptId, LocalDate from, LocalDate to) {
    TreeSet<LocalDate> b = busy(aptId);
    for (LocalDate d = from; d.isBefore(to); d = d.plusDays(1)) if (b.contains(d)) return false;
    return true;
  }
  LocalDate firstFree(Apt a) {
    TreeSet<LocalDate> b = busy(a.id);
    LocalDate d = today();
    for (int i = 0; i < set.filterCalendarPeriodDays; i++, d = d.plusDays(1)) if (!b.contains(d)) return d;
    return null;
  }
}
