// Stand-in for the app's server (not part of the app): a small in-memory replacement used by the tests and the README's start command.
package stubserver;

import static stubserver.Server.m;
import com.google.gson.*;
import stubserver.Server.Req;
import stubserver.Server.Res;
import stubserver.Store.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/** The /api/ endpoints: every answer is computed from the request and the Store. Callers hold the Store's lock. */
final class Api {
  private static final Set<String> OPEN = Set.of("mobile/authentication", "mobile/checkauthenticationusercode",
    "mobile/getapartmentatributes", "mobile/getdataaddress", "mobile/apartmentsv2", "mobile/apartmentscountv2",
    "mobile/getapartmentbyid", "mobile/faq", "reservation/getreservationforperiodv2", "reservation/getpricebydates",
    "client/clientsettings", "client/shouldshowapartmenttoclient", "authorizecard/success", "authorizecard/fail");
  private static final String[] WITH_ARG = {"mobile/getapartmentbyid", "authorizecard/success", "authorizecard/fail",
    "bank/form", "bank/submit"};
  private static final DateTimeFormatter HUMAN = DateTimeFormatter.ofPattern("dd.MM HH:mm");
  private final Store st;

  Api(Store st) { this.st = st; }

  /** Pages opened in a WebView or by an image loader: no signature, no token. */
  boolean isPage(String route) {
    return st.docs.containsKey(route) || route.startsWith("bank/");
  }

  Res handle(Req r) {
    String route = r.route, arg = null;
    for (String p : WITH_ARG) if (route.startsWith(p + "/")) { arg = r.rawRoute.substring(p.length() + 1); route = p; }
    st.refresh();
    Client cl = st.byToken(r.header("X-VelberioApp"));
    if (cl == null && !OPEN.contains(route) && !isPage(route)) return Res.fail(401, "Требуется авторизация");
    JsonObject b = r.json();
    if (st.docs.containsKey(route) && r.method.equals("GET")) return Res.html(200, Pages.doc(st.docs.get(route)));
    return switch (r.method + " " + route) {
      case "GET mobile/authentication" -> sendPhone(r);
      case "GET mobile/checkauthenticationusercode" -> sendCode(r);
      case "POST client/savecleint" -> saveClient(cl, b);
      case "POST client/savecleintagreement" -> agreement(cl, b);
      case "POST client/savecleintimage" -> image(r, cl, b);
      case "GET client/checkclientmoderation" -> Res.ok(m("status", cl.status));
      case "GET client/clientsettings" -> Res.ok(m("intervalValidateClientStatus", st.set.intervalValidateClientStatus,
        "filterCalendarPeriodDays", st.set.filterCalendarPeriodDays, "currentDate", st.nowText()));
      case "GET client/getuserinfo" -> Res.ok(m("FirstName", cl.first, "Lastname", cl.last, "Middlename", cl.middle,
        "Email", cl.email, "PhoneNumber", "+" + cl.phone));
      case "POST client/binddevicetoken" -> bindToken(cl, b);
      case "GET client/shouldshowapartmenttoclient" -> propose(cl);
      case "GET client/gethistoryclientreservation" -> history(r, cl);
      case "GET mobile/getapartmentatributes" -> attributes(r);
      case "GET mobile/getdataaddress" -> address(r);
      case "POST mobile/apartmentsv2" -> Res.ok(filter(r, cl, b).stream().map(a -> apt(r, a, cl, false, b)).toList());
      case "POST mobile/apartmentscountv2" -> Res.ok(m("Count", filter(r, cl, b).size()));
      case "GET mobile/getapartmentbyid" -> byId(r, cl, arg);
      case "GET mobile/getapartmentfavorites" -> Res.ok(cl.favs.stream().filter(st.apts::containsKey)
        .map(id -> favorite(r, st.apts.get(id))).toList());
      case "GET mobile/setapartmentfavorites", "GET mobile/deleteapartmentfavorites" -> favorite(cl, r, route.contains("set"));
      case "POST mobile/faq" -> Res.ok(st.faq.stream().map(f -> m("Question", f.q, "Answer", f.a)).toList());
      case "GET reservation/getreservationforperiodv2" -> calendar(r);
      case "POST reservation/getpricebydates" -> price(b);
      case "POST reservation/createreservation" -> create(cl, b);
      case "GET reservation/getreservationlistbyclientidv2" -> Res.ok(st.orders.values().stream()
        .filter(o -> o.clientId == cl.id && (o.status == Store.PAID || o.status == Store.ACTIVE))
        .sorted(Comparator.comparing((Order o) -> o.from)).map(o -> reservation(r, cl, o)).toList());
      case "GET reservation/clientgetinside" -> inside(cl, r);
      case "GET reservation/clientgetoutside" -> outside(cl, r);
      case "GET reservation/cancelreservation" -> cancel(cl, r, true);
      case "GET reservation/cancelreservationnorefund" -> cancel(cl, r, false);
      case "GET reservation/getapartmentlockdata" -> lock(cl, r);
      case "POST reservation/violations" -> violations(cl, r);
      case "GET bindings" -> Res.ok(cl.cards.stream().map(c -> m("BindingId", c.bindingId, "MaskedPan", c.maskedPan,
        "ExpiryDate", c.expiry)).toList());
      case "DELETE bindings" -> deleteCard(cl, r);
      case "POST authorizecard" -> authorizeCard(r, cl);
      case "GET bank/form" -> st.bank.containsKey(arg) ? Res.html(200, Pages.bankForm(arg, null))
        : Res.html(404, "<p>Сессия не найдена</p>");
      case "POST bank/submit" -> bankSubmit(r, arg);
      case "GET authorizecard/success", "GET authorizecard/fail" -> cardResult(arg, route.endsWith("success"));
      case "POST payments" -> pay(cl, b);
      default -> Res.fail(404, "Метод " + r.method + " /api/" + r.rawRoute + " не найден");
    };
  }

  // ---------------- sign-in and client ----------------

  private Res sendPhone(Req r) {
    String p = Store.phone(r.q("phone"));
    if (p == null) return Res.fail(400, "Неверный номер телефона");
    Sms s = new Sms();
    s.code = st.digits(6);
    s.until = st.instant().plus(Duration.ofMinutes(st.set.codeMinutes));
    st.codes.put(p, s);
    st.lastCodes.put(p, s.code);
    System.out.println("SMS to " + p + ": " + s.code);
    return Res.result(1, "Код отправлен на +" + p);
  }

  private Res sendCode(Req r) {
    String p = Store.phone(r.q("phone")), code = String.valueOf(r.q("code")).trim();
    Sms s = p == null ? null : st.codes.get(p);
    boolean expired = s != null && st.instant().isAfter(s.until);
    if (s == null || expired || !s.code.equals(code)) {
      if (s != null && (expired || ++s.attempts >= 5)) st.codes.remove(p);
      return Res.ok(m("IsSuccessfully", false, "InformationMessage",
        s == null ? "Код не запрашивался" : expired ? "Срок действия кода истёк" : "Неверный код"));
    }
    st.codes.remove(p);
    Client c = st.byPhone.containsKey(p) ? st.byPhone.get(p) : st.newClient(p);
    String token = st.hex(16);
    st.tokens.put(token, c.id);
    return Res.ok(m("IsSuccessfully", true, "InformationMessage", "Вход выполнен", "ClientId", c.id, "Token", token,
      "UserInfo", m("FirstName", c.first, "Lastname", c.last, "Middlename", c.middle, "Email", c.email, "Status", c.status)));
  }

  /** The keys of the app's UserRegistrationRequest, matched loosely. */
  private Res saveClient(Client cl, JsonObject b) {
    String first = str(b, "firstname", "name"), email = str(b, "email", "mail");
    if (first.isEmpty()) return Res.fail(400, "Укажите имя");
    if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Res.fail(400, "Неверный e-mail");
    cl.first = first;
    cl.last = str(b, "lastname", "surname");
    cl.middle = str(b, "middlename", "patronymic");
    cl.email = email;
    return Res.result(cl.id, "Данные сохранены");
  }

  private Res agreement(Client cl, JsonObject b) {
    String doc = str(b, "doctype").toLowerCase(Locale.ROOT);
    if (Store.DOCS.contains(doc)) {
      cl.docs.add(doc);
      return Res.result(cl.docs.size(), "Согласие сохранено", "ResultStr", doc);
    }
    if (!doc.equals("reservation_contract")) return Res.fail(400, "Неизвестный документ: " + doc);
    Integer id = integer(b, "orderid");
    Order o = id != null ? st.orders.get(id) : st.orders.values().stream()
      .filter(x -> x.clientId == cl.id && x.status == Store.NEW).max(Comparator.comparingInt(x -> x.id)).orElse(null);
    if (o == null || o.clientId != cl.id || o.status != Store.NEW)
      return Res.fail(409, "Нет брони, ожидающей подписания договора");
    o.contract = true;
    return Res.result(o.id, "Договор по брони №" + o.id + " подписан", "ResultStr", "" + o.id);
  }

  private Res image(Req r, Client cl, JsonObject b) {
    byte[] bytes = {};
    try { bytes = Base64.getMimeDecoder().decode(str(b, "imagebase64")); } catch (IllegalArgumentException ignored) { }
    if (bytes.length == 0) return Res.fail(400, "Изображение не распознано");
    if (cl.first == null) return Res.fail(409, "Сначала заполните профиль");
    boolean last = Boolean.TRUE.equals(bool(b, "islastfile"));
    if (last && !cl.docs.containsAll(Store.DOCS)) return Res.fail(409, "Сначала примите соглашения");
    if (cl.roundClosed) { cl.images.clear(); cl.roundClosed = false; }
    boolean png = bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    String key = st.hex(12) + (png ? ".png" : ".jpg");
    st.uploads.put(key, bytes);
    cl.images.add(key);
    if (last) {
      cl.status = Store.ST_PENDING;
      cl.roundClosed = true;
      System.out.println("Moderation: +" + cl.phone + " sent " + cl.images.size() + " photo(s) (" + str(b, "filename")
        + " last); decide with 'approve " + cl.phone + "' or 'deny " + cl.phone + "'");
    }
    return Res.result(cl.images.size(), "Фото получено");
  }

  private Res bindToken(Client cl, JsonObject b) {
    String t = str(b, "devicetoken");
    if (t.isEmpty()) return Res.fail(400, "Пустой токен устройства");
    cl.deviceToken = t;
    return Res.result(1, "Устройство привязано");
  }

  private Res propose(Client cl) {
    Integer id = cl == null ? null : cl.proposal;
    if (cl != null) cl.proposal = null;                 // offered once
    return Res.ok(m("shouldShow", id != null && st.apts.containsKey(id), "apartmentId", id == null ? 0 : id));
  }

  private Res history(Req r, Client cl) {
    List<Object> out = new ArrayList<>();
    st.orders.values().stream().filter(o -> o.clientId == cl.id && o.status >= Store.DONE && o.status != Store.EXPIRED)
      .sorted(Comparator.comparing((Order o) -> o.from).reversed()).forEach(o -> {
        Apt a = st.apts.get(o.aptId);
        out.add(m("price", o.total / Math.max(1, o.nights()), "DateStart", Store.day(o.from),
          "DateEnd", Store.day(o.to), "apartment_id", a.id, "Street", a.street,
          "ApartmentName", a.name, "HouseNum", a.houseNum, "clientid", cl.id, "MetroName", metros(r, a),
          "distanceToMetro", st.walk(a), "distanceToMetroPublic", st.ride(a), "images", images(r, a),
          "isFavorite", cl.favs.contains(a.id), "OrderId", o.id, "OrderStatus", o.status));
      });
    return Res.ok(out);
  }

  // ---------------- apartments ----------------

  private Map<String, Object> attr(Req r, String kind, Attr a) {
    if (a == null) return null;
    String k = kind.toLowerCase(Locale.ROOT).replace("list", "");
    return m("id", a.id, "name", a.name, "icon", r.img() + "icons/" + k + "-" + a.id + ".png");
  }

  private List<Object> attrs(Req r, String kind, int[] ids) {
    List<Object> l = new ArrayList<>();
    for (int id : ids) { Attr a = st.attr(kind, id); if (a != null) l.add(attr(r, kind, a)); }
    return l;
  }

  private List<Object> metros(Req r, Apt a) {
    List<Object> l = new ArrayList<>();
    for (int id : a.metro) { Metro x = st.metro.get(id); if (x != null) l.add(metro(r, x)); }
    return l;
  }

  private Map<String, Object> metro(Req r, Metro x) {
    return m("id", x.id, "name", x.name, "icon", r.img() + "icons/metro-" + x.id + ".png", "LineName", x.line);
  }

  private List<String> images(Req r, Apt a) {
    List<String> l = new ArrayList<>();
    for (String p : a.photos) l.add(r.img() + p);
    return l;
  }

  private Res attributes(Req r) {
    Map<String, Object> out = m();
    st.attrs.forEach((kind, list) -> out.put(kind, list.stream().map(a -> attr(r, kind, a)).toList()));
    out.put("MetroList", st.metro.values().stream().map(x -> m("id", x.id, "name", x.name,
      "icon", r.img() + "icons/metro-" + x.id + ".png", "linename", x.line)).toList());
    return Res.ok(out);
  }

  private Res address(Req r) {
    String q = norm(r.q("streetname"));
    List<Object> out = new ArrayList<>();
    if (!q.isBlank()) {
      for (Store.Addr x : st.addresses) {
        String v = norm(x.value + " " + x.street + " " + x.city);
        boolean hit = true;
        for (String w : q.split(" ")) hit &= v.contains(w);
        if (!hit || out.size() >= 10) continue;
        List<Object> near = st.metro.values().stream().filter(s -> Store.meters(x.lat, x.lng, s.lat, s.lng) < 2500)
          .sorted(Comparator.comparingDouble(s -> Store.meters(x.lat, x.lng, s.lat, s.lng))).limit(3)
          .map(s -> (Object) metro(r, s)).toList();
        out.add(m("value", x.value, "data", m("value", x.value, "country", "Россия", "country_iso_code", "RU",
          "city_with_type", "г " + x.city, "street_with_type", x.street, "street", x.street,
          "house_type", x.house.isEmpty() ? null : "д", "house", x.house.isEmpty() ? null : x.house,
          "geo_lat", String.valueOf(x.lat), "geo_lon", String.valueOf(x.lng), "metro", near)));
      }
    }
    return Res.ok(m("suggestions", out));
  }

  private static String norm(String s) {
    return s == null ? "" : s.toLowerCase(Locale.ROOT).replace('ё', 'е').replaceAll("[^\\p{L}\\p{N}/]+", " ").trim();
  }

  /** Every field of ApartmentFilterRequest narrows the list; the point keeps apartments within searchRadiusMeters. */
  private List<Apt> filter(Req r, Client cl, JsonObject q) {
    Double lat = dbl(q, "latitude"), lng = dbl(q, "longitude"), from = dbl(q, "costfrom"), to = dbl(q, "costto");
    String street = norm(str(q, "street"));
    LocalDate[] nights = nights(q);
    Integer floor = integer(q, "floor"), people = integer(q, "peopleid");
    List<Integer> baths = ints(q, "bathroomlist"), beds = ints(q, "bedslist"), rooms = ints(q, "roomslist"),
      furniture = ints(q, "furniturelist"), rules = ints(q, "rulehouselist"), metro = ints(q, "metrolist");
    List<Apt> out = new ArrayList<>();
    for (Apt a : st.apts.values()) {
      if (lat != null && lng != null && Store.meters(lat, lng, a.lat, a.lng) > st.set.searchRadiusMeters) continue;
      if (!street.isEmpty() && !norm(st.fullAddress(a)).contains(street)) continue;
      if (from != null && a.cost < from || to != null && a.cost > to) continue;
      if (nights != null && !st.free(a.id, nights[0], nights[1])) continue;
      if (floor != null && a.floor != floor) continue;
      if (people != null && a.people < st.count("PeopleList", people)) continue;
      if (!baths.isEmpty() && a.baths < baths.stream().mapToInt(i -> st.count("BathroomList", i)).min().getAsInt()) continue;
      if (!beds.isEmpty() && a.beds < beds.stream().mapToInt(i -> st.count("BedsList", i)).min().getAsInt()) continue;
      Attr room = st.attrFor("RoomsList", a.rooms);
      if (!rooms.isEmpty() && (room == null || !rooms.contains(room.id))) continue;
      if (!furniture.stream().allMatch(i -> contains(a.furniture, i))) continue;
      if (!rules.stream().allMatch(i -> contains(a.rules, i))) continue;
      if (!metro.isEmpty() && metro.stream().noneMatch(i -> contains(a.metro, i))) continue;
      out.add(a);
    }
    if (lat != null && lng != null) out.sort(Comparator.comparingDouble(a -> Store.meters(lat, lng, a.lat, a.lng)));
    return out;
  }

  /** TimeBegin..TimeEnd as nights [begin, end); the same day twice means one night. */
  private LocalDate[] nights(JsonObject q) {
    LocalDate b = date(str(q, "timebegin")), e = date(str(q, "timeend"));
    if (b == null) return null;
    return new LocalDate[]{b, e == null || !e.isAfter(b) ? b.plusDays(1) : e};
  }

  private static boolean contains(int[] a, int v) {
    for (int x : a) if (x == v) return true;
    return false;
  }

  private Map<String, Object> apt(Req r, Apt a, Client cl, boolean access, JsonObject filter) {
    LocalDate ff = st.firstFree(a);
    LocalDate[] n = filter == null ? null : nights(filter);
    Double lat = filter == null ? null : dbl(filter, "latitude"), lng = filter == null ? null : dbl(filter, "longitude");
    Map<String, Object> o = m("Id", a.id, "Describe", a.describe, "Street", a.street, "HouseNum", a.houseNum,
      "FrontDoor", a.frontDoor, "Floor", a.floor, "FlatNum", a.flat, "FlatNumStr", String.valueOf(a.flat),
      "Coordinates", m("Latitude", a.lat, "Longitude", a.lng),
      "Status", a.disabled ? 3 : st.busy(a.id).contains(st.today()) ? 2 : 1,
      "FullAddress", st.fullAddress(a), "Cost", a.cost,
      "Price", n == null ? a.cost : a.cost * (n[1].toEpochDay() - n[0].toEpochDay()),
      "Distance", lat == null || lng == null ? null : (double) Math.round(Store.meters(lat, lng, a.lat, a.lng)),
      "DistanceToMetro", st.walk(a), "DistanceToMetroPublic", st.ride(a), "MetroName", metros(r, a),
      "Images", images(r, a), "ApartmentName", a.name, "FurnitureNames", attrs(r, "FurnitureList", a.furniture),
      "BathroomName", attr(r, "BathroomList", st.attrFor("BathroomList", a.baths)),
      "RoomName", attr(r, "RoomsList", st.attrFor("RoomsList", a.rooms)),
      "PeopleName", attr(r, "PeopleList", st.attrFor("PeopleList", a.people)),
      "BedsName", attr(r, "BedsList", st.attrFor("BedsList", a.beds)),
      "FirstFreeDate", ff == null ? null : Store.day(ff),
      "RuleHouseNames", attrs(r, "RuleHouseList", a.rules),
      "IsFavorite", cl != null && cl.favs.contains(a.id), "Disabled", a.disabled);
    if (access) {  // door codes only inside the client's own reservation
      String p = r.img() + "access/a" + a.id + "-";
      o.putAll(m("Intercom", a.intercom, "TamburPin", a.tambur, "Wifi", a.wifi, "WifiPassword", a.wifiPassword,
        "CommentDomophone", "Наберите код на домофоне у подъезда " + a.frontDoor, "imageDomophone", p + "intercom.png",
        "CommentTambur", "Код тамбура на " + a.floor + " этаже", "imageTambur", p + "tambur.png",
        "CommentLock", "Включите Bluetooth и нажмите «Открыть» у двери квартиры " + a.flat, "imageLock", p + "lock.png"));
    }
    return o;
  }

  private List<Object> nearby(Req r, Apt a, Client cl) {
    return st.apts.values().stream().filter(x -> x.id != a.id
        && Store.meters(a.lat, a.lng, x.lat, x.lng) <= st.set.nearbyRadiusMeters)
      .sorted(Comparator.comparingDouble(x -> Store.meters(a.lat, a.lng, x.lat, x.lng))).limit(10)
      .map(x -> (Object) m("Id", x.id, "Describe", x.describe, "Street", x.street, "FullAddress", st.fullAddress(x),
        "ApartmentName", x.name, "Cost", x.cost, "Coordinates", m("Latitude", x.lat, "Longitude", x.lng),
        "Images", images(r, x), "IsFavorite", cl != null && cl.favs.contains(x.id), "Disabled", x.disabled)).toList();
  }

  private Res byId(Req r, Client cl, String arg) {
    Apt a = st.apts.get(parseInt(arg));
    if (a == null) return Res.fail(404, "Квартира не найдена");
    return Res.ok(m("apartmentMobile", apt(r, a, cl, false, null), "apartmentLights", nearby(r, a, cl)));
  }

  private Map<String, Object> favorite(Req r, Apt a) {
    List<Object> ms = metros(r, a);
    return m("ApartmentId", a.id, "Price", a.cost, "Address", st.fullAddress(a), "ApartmentName", a.name,
      "Metro", ms.isEmpty() ? null : ms.get(0), "DistanceToMetro", st.walk(a), "DistanceToMetroPublic", st.ride(a),
      "Images", images(r, a), "isFavorite", true);
  }

  private Res favorite(Client cl, Req r, boolean add) {
    Integer id = parseInt(r.q("apartmentid"));
    if (id == null || !st.apts.containsKey(id)) return Res.fail(404, "Квартира не найдена");
    if (add) cl.favs.add(id); else cl.favs.remove(id);
    return Res.result(cl.favs.size(), add ? "Добавлено в избранное" : "Удалено из избранного");
  }

  // ---------------- reservations ----------------

  private Res calendar(Req r) {
    Integer id = parseInt(r.q("apartmentid"));
    if (id == null || !st.apts.containsKey(id)) return Res.fail(404, "Квартира не найдена");
    LocalDate start = st.today().minusDays(1), end = st.today().plusDays(st.set.filterCalendarPeriodDays + 1);
    TreeSet<LocalDate> busy = st.busy(id);
    List<String> dates = new ArrayList<>(), seasons = new ArrayList<>();
    for (LocalDate d = start; d.isBefore(end); d = d.plusDays(1)) {
      if (busy.contains(d)) dates.add(Store.day(d));
      if (st.inSeason(d)) seasons.add(Store.day(d));
    }
    return Res.ok(m("dates", dates, "seasons", seasons));
  }

  private Res price(JsonObject b) {
    Integer id = integer(b, "apartmentid");
    Apt a = id == null ? null : st.apts.get(id);
    if (a == null) return Res.fail(404, "Квартира не найдена");
    LocalDate from = date(str(b, "datefrom")), to = date(str(b, "dateto"));
    if (from == null || to == null || !to.isAfter(from)) return Res.fail(400, "Выберите даты заезда и выезда");
    long n = to.toEpochDay() - from.toEpochDay();
    return Res.ok(m("Price", n * a.cost, "Nights", n));
  }

  private Res create(Client cl, JsonObject b) {
    Integer id = integer(b, "apartmentid");
    Apt a = id == null ? null : st.apts.get(id);
    LocalDate from = date(str(b, "datefrom")), to = date(str(b, "dateto"));
    String err = a == null ? "Квартира не найдена"
      : cl.status != Store.ST_APPROVED ? "Бронирование доступно после проверки документов"
      : a.disabled ? "Квартира временно недоступна"
      : from == null || to == null || !to.isAfter(from) ? "Выберите минимум одни сутки"
      : from.isBefore(st.today()) || to.isAfter(st.today().plusDays(st.set.filterCalendarPeriodDays)) ? "Даты вне календаря"
      : !st.free(a.id, from, to) ? "Выбранные даты уже заняты" : null;
    if (err != null) return Res.result(-1, err);
    Order o = st.newOrder(cl.id, a.id, from, to);
    return Res.result(o.id, "Бронь №" + o.id + " создана: " + o.nights() + " ноч., "
      + o.total + " ₽. Подпишите договор и оплатите за " + st.set.holdMinutes + " минут", "ResultStr", "" + o.id);
  }

  private Map<String, Object> reservation(Req r, Client cl, Order o) {
    Apt a = st.apts.get(o.aptId);
    boolean pin = !st.now().isBefore(st.pinTime(o));
    return m("Id", o.id, "CurrentTime", st.nowText(), "TimeStartOrder", Store.day(o.from),
      "TimeEndOrder", Store.day(o.to), "Days", o.nights(), "OrderStatus", o.status,
      "IsProlongation", o.prolongation, "Apartment", apt(r, a, cl, true, null), "ApartmentLight", nearby(r, a, cl),
      "ApartmentPinCode", pin ? o.pin : null);
  }

  private Order own(Client cl, String id) {
    Integer i = parseInt(id);
    Order o = i == null ? null : st.orders.get(i);
    return o != null && o.clientId == cl.id ? o : null;
  }

  private Res inside(Client cl, Req r) {
    Order o = own(cl, r.q("orderid"));
    if (o == null) return Res.fail(404, "Бронь не найдена");
    LocalDateTime now = st.now();
    if (o.status == Store.PAID && !now.isBefore(st.pinTime(o)) && now.isBefore(st.checkout(o))) o.status = Store.ACTIVE;
    if (o.status != Store.ACTIVE)
      return Res.fail(409, o.status == Store.PAID ? "Заселение возможно с " + st.pinTime(o).format(HUMAN) : "Бронь не активна");
    return Res.result(o.id, "Добро пожаловать! Выезд до " + st.checkout(o).format(HUMAN));
  }

  private Res outside(Client cl, Req r) {
    Order o = own(cl, r.q("orderid"));
    if (o == null) return Res.fail(404, "Бронь не найдена");
    if (o.status == Store.ACTIVE || o.status == Store.PAID && !st.now().isBefore(st.checkIn(o))) o.status = Store.DONE;
    if (o.status != Store.DONE) return Res.fail(409, "Бронь ещё не началась");
    return Res.result(o.id, "Спасибо! Проживание завершено");
  }

  private Res cancel(Client cl, Req r, boolean refund) {
    Order o = own(cl, r.q("reservationid"));
    if (o == null) return Res.fail(404, "Бронь не найдена");
    boolean paid = o.status == Store.PAID;
    if (refund && (o.status == Store.NEW || paid && st.now().isBefore(st.checkIn(o)))) {
      o.status = Store.CANCELLED;
      return Res.result(o.id, paid ? "Бронь отменена, " + o.total + " ₽ вернутся на карту"
        : "Бронь отменена");
    }
    if (!refund && (o.status == Store.NEW || paid)) {
      o.status = Store.CANCELLED_NO_REFUND;
      return Res.result(o.id, paid ? "Бронь отменена без возврата средств" : "Бронь отменена");
    }
    return Res.result(-1, o.status == Store.ACTIVE ? "Вы уже заселились: завершите проживание"
      : refund && paid ? "Отмена с возвратом возможна только до заселения" : "Бронь уже закрыта");
  }

  private Res lock(Client cl, Req r) {
    String name = r.q("lockname") == null ? "" : r.q("lockname").trim();
    Apt a = st.apts.values().stream().filter(x -> x.lock.equalsIgnoreCase(name)).findFirst().orElse(null);
    LocalDateTime now = st.now();
    Order o = a == null ? null : st.orders.values().stream().filter(x -> x.clientId == cl.id && x.aptId == a.id
      && (x.status == Store.ACTIVE || x.status == Store.PAID) && !now.isBefore(st.pinTime(x)) && now.isBefore(st.checkout(x)))
      .findFirst().orElse(null);
    if (o == null) return Res.ok(m("canBeOpened", false, "lockData", null, "lockMac", null,
      "InformationMessage", a == null ? "Замок не найден" : "Нет действующей брони этой квартиры"));
    String mac = Store.lockMac(a);
    String data = Base64.getEncoder().encodeToString(("lock=" + a.lock + ";order=" + o.id + ";until="
      + st.checkout(o).format(Store.TS)).getBytes(StandardCharsets.UTF_8));
    return Res.ok(m("canBeOpened", true, "lockData", data, "lockMac", mac));
  }

  private Res violations(Client cl, Req r) {
    String ct = r.header("Content-Type");
    if (ct == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) return Res.fail(400, "Ожидается multipart/form-data");
    String orderId = null, message = null;
    int files = 0;
    for (Server.Part p : Server.multipart(r.body, ct)) {
      if (p.filename != null) { if (p.data.length > 0) files++; }
      else if ("orderId".equalsIgnoreCase(p.name)) orderId = p.text();
      else if ("message".equalsIgnoreCase(p.name)) message = p.text();
    }
    Order o = own(cl, orderId);
    if (o == null) return Res.result(-1, "Бронь не найдена");
    if ((message == null || message.isBlank()) && files == 0) return Res.result(-1, "Пустое обращение");
    o.photos += files;
    o.reports++;
    int id = st.nextReport++;
    System.out.println("Violation report " + id + " for order " + o.id + ": " + files + " photo(s), message: " + message);
    return Res.result(id, "Обращение №" + id + " принято (фото: " + files + ")");
  }

  // ---------------- cards and payments ----------------

  private Res deleteCard(Client cl, Req r) {
    String id = r.q("bindingid");
    boolean removed = id != null && cl.cards.removeIf(c -> c.bindingId.equals(id));
    return removed ? Res.result(1, "Карта удалена", "ResultStr", id) : Res.fail(404, "Карта не найдена");
  }

  private Res authorizeCard(Req r, Client cl) {
    Bank s = new Bank();
    s.id = st.hex(12);
    s.clientId = cl.id;
    st.bank.put(s.id, s);
    return Res.ok(m("redirectUrl", r.base() + "Bank/Form/" + s.id));
  }

  private Res bankSubmit(Req r, String session) {
    Bank s = session == null ? null : st.bank.get(session);
    if (s == null) return Res.html(404, "<p>Сессия не найдена</p>");
    if (s.ok == null) {
      Map<String, String> f = Server.form(new String(r.body, StandardCharsets.UTF_8));
      String pan = f.getOrDefault("pan", "").replaceAll("\\D", ""), exp = f.getOrDefault("exp", "").trim(),
        cvc = f.getOrDefault("cvc", "").trim();
      YearMonth ym = null;
      if (exp.matches("\\d{2}/\\d{2}") && Integer.parseInt(exp.substring(0, 2)) >= 1 && Integer.parseInt(exp.substring(0, 2)) <= 12)
        ym = YearMonth.of(2000 + Integer.parseInt(exp.substring(3)), Integer.parseInt(exp.substring(0, 2)));
      s.ok = !"cancel".equals(f.get("action")) && Pages.luhn(pan) && cvc.matches("\\d{3}")
        && ym != null && !ym.isBefore(YearMonth.from(st.now()));
      if (s.ok) {
        Card c = new Card();
        c.bindingId = st.hex(16);
        c.maskedPan = pan.substring(0, 6) + "**" + pan.substring(pan.length() - 4);
        c.expiry = exp;
        st.clients.get(s.clientId).cards.add(c);
        s.bindingId = c.bindingId;
      }
    }
    Res res = new Res(302, "text/plain; charset=utf-8", new byte[0]);
    res.headers.put("Location", r.base() + "AuthorizeCard/" + (s.ok ? "Success/" : "Fail/") + s.id);
    return res;
  }

  private Res cardResult(String session, boolean success) {
    Bank s = session == null ? null : st.bank.get(session);
    if (s == null) return Res.fail(404, "Сессия не найдена");
    boolean ok = success && Boolean.TRUE.equals(s.ok);
    return Res.result(ok ? 1 : -1, ok ? "Карта привязана" : "Карта не привязана",
      "ResultStr", ok ? s.bindingId : null);
  }

  private Res pay(Client cl, JsonObject b) {
    Integer id = integer(b, "orderid");
    String binding = str(b, "bindingid");
    Order o = id == null ? null : st.orders.get(id);
    Card card = cl.cards.stream().filter(c -> c.bindingId.equals(binding)).findFirst().orElse(null);
    String err = o == null || o.clientId != cl.id ? "Бронь не найдена"
      : o.status == Store.EXPIRED ? "Время на оплату истекло"
      : o.status != Store.NEW ? "Бронь уже оплачена или закрыта"
      : !o.contract ? "Сначала подпишите договор"
      : card == null ? "Карта не найдена" : null;
    if (err != null) return Res.result(-1, err);
    o.status = Store.PAID;
    o.bindingId = card.bindingId;
    o.pin = st.digits(6);
    return Res.result(o.id, "Оплачено " + o.total + " ₽ картой " + card.maskedPan,
      "ResultStr", "" + o.id);
  }

  // ---------------- JSON request helpers (keys matched ignoring case and '_') ----------------

  private static JsonElement field(JsonObject o, String... names) {
    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
      String k = e.getKey().replace("_", "").toLowerCase(Locale.ROOT);
      for (String n : names) if (k.equals(n) && !e.getValue().isJsonNull()) return e.getValue();
    }
    return null;
  }

  /** The trimmed text of a field, "" when absent. */
  private static String str(JsonObject o, String... n) {
    JsonElement e = field(o, n);
    return e == null ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
  }

  private static Double dbl(JsonObject o, String n) {
    try { JsonElement e = field(o, n); return e == null ? null : e.getAsDouble(); } catch (RuntimeException x) { return null; }
  }

  private static Integer integer(JsonObject o, String n) {
    Double d = dbl(o, n);
    return d == null ? null : d.intValue();
  }

  private static Boolean bool(JsonObject o, String n) {
    JsonElement e = field(o, n);
    return e == null ? null : e.getAsString().equalsIgnoreCase("true");
  }

  private static List<Integer> ints(JsonObject o, String n) {
    List<Integer> l = new ArrayList<>();
    JsonElement e = field(o, n);
    if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) try { l.add(x.getAsInt()); } catch (RuntimeException ignored) { }
    return l;
  }

  private static Integer parseInt(String s) {
    try { return s == null ? null : Integer.valueOf(s.trim()); } catch (NumberFormatException e) { return null; }
  }

  /** "yyyy-MM-dd" or "yyyy-MM-dd'T'HH:mm:ss": the date part. */
  private static LocalDate date(String s) {
    try { return s == null || s.length() < 10 ? null : LocalDate.parse(s.substring(0, 10)); } catch (RuntimeException e) { return null; }
  }
}
