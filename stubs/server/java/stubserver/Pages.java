// Stand-in for the app's server (not part of the app): a small in-memory replacement used by the tests and the README's start command.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/** What the server renders itself: document pages, the bank card page, solid-colour images and the video placeholder. */
final class Pages {
  private static final Map<String, byte[]> PNG = new ConcurrentHashMap<>();

  /** A document page: title, then one paragraph per line. */
  static String doc(String[] d) {
    StringBuilder b = new StringBuilder("<!DOCTYPE html><html lang=\"ru\"><head><meta charset=\"utf-8\">"
      + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(d[0]).append("</title></head><body><h2>")
      .append(d[0]).append("</h2>");
    for (int i = 1; i < d.length; i++) b.append("<p>").append(d[i]).append("</p>");
    return b.append("</body></html>").toString();
  }

  static String bankForm(String session, String error) {
    return "<!DOCTYPE html><html lang=\"ru\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
      + "<title>Привязка карты</title></head><body><h3>Привязка банковской карты</h3>"
      + (error == null ? "" : "<p style=\"color:red\">" + error + "</p>")
      + "<form method=\"post\" action=\"/api/Bank/Submit/" + session + "\">"
      + "<p><label>Номер карты<br><input name=\"pan\" inputmode=\"numeric\" autocomplete=\"cc-number\"></label></p>"
      + "<p><label>Срок (ММ/ГГ)<br><input name=\"exp\" placeholder=\"12/29\"></label></p>"
      + "<p><label>CVC<br><input name=\"cvc\" inputmode=\"numeric\" maxlength=\"3\"></label></p>"
      + "<p><button name=\"action\" value=\"bind\" type=\"submit\">Привязать</button> "
      + "<button name=\"action\" value=\"cancel\" type=\"submit\">Отмена</button></p></form>"
      + "<p><small>Проверка: номер по алгоритму Луна, срок не истёк, CVC из трёх цифр.</small></p></body></html>";
  }

  static boolean luhn(String pan) {
    if (!pan.matches("\\d{13,19}")) return false;
    int sum = 0;
    for (int i = 0; i < pan.length(); i++) {
      int d = pan.charAt(pan.length() - 1 - i) - '0';
      if (i % 2 == 1 && (d *= 2) > 9) d -= 9;
      sum += d;
    }
    return sum % 10 == 0;
  }

  /** A 160x120 PNG filled with one colour derived from the name. */
  static byte[] png(String name) {
    return PNG.computeIfAbsent(name, n -> {
      int h = n.hashCode();
      Color c = Color.getHSBColor((h & 0xffff) / 65536f, 0.35f + ((h >>> 16) & 0xff) / 255f * 0.4f, 0.8f);
      BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
      for (int y = 0; y < 120; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, c.getRGB());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
      return out.toByteArray();
    });
  }

  /**
   * Placeholder for the intro video when no intro.mp4 file exists: a 3-second MP4 with one MPEG-1 video sample that no
   * decoder here shows, so a player plays it through on its clock and reaches its end, as after the real video.
   */
  static byte[] video() {
    byte[] ftyp = box("ftyp", ascii("isom"), ints(0x200), ascii("isommp41"));
    return concat(ftyp, moov(ftyp.length + moov(0).length + 8), box("mdat", new byte[4]));
  }

  private static byte[] moov(int sampleOffset) {
    byte[] matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
    byte[] entry = box("m1v ", new byte[6], shorts(1), new byte[16], shorts(16, 16), ints(0x480000, 0x480000, 0), shorts(1),
      new byte[32], shorts(24, -1));
    byte[] stbl = box("stbl", box("stsd", ints(0, 1), entry), box("stts", ints(0, 1, 1, 3000)), box("stsc", ints(0, 1, 1, 1, 1)),
      box("stsz", ints(0, 4, 1)), box("stco", ints(0, 1, sampleOffset)));
    byte[] mdia = box("mdia", box("mdhd", ints(0, 0, 0, 1000, 3000), shorts(0x55c4, 0)),
      box("hdlr", ints(0, 0), ascii("vide"), new byte[13]), box("minf", stbl));
    byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, 3000, 0, 0, 0, 0), matrix, ints(16 << 16, 16 << 16));
    return box("moov", box("mvhd", ints(0, 0, 0, 1000, 3000, 0x10000), shorts(0x100), new byte[10], matrix, new byte[24], ints(2)),
      box("trak", tkhd, mdia));
  }

  private static byte[] box(String type, byte[]... parts) {
    byte[] body = concat(parts);
    return concat(ints(8 + body.length), ascii(type), body);
  }

  private static byte[] concat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] p : parts) out.writeBytes(p);
    return out.toByteArray();
  }

  private static byte[] ints(int... values) {
    ByteBuffer b = ByteBuffer.allocate(4 * values.length);
    for (int v : values) b.putInt(v);
    return b.array();
  }

  private static byte[] shorts(int... values) {
    ByteBuffer b = ByteBuffer.allocate(2 * values.length);
    for (int v : values) b.putShort((short) v);
    return b.array();
  }

  private static byte[] ascii(String s) { return s.getBytes(StandardCharsets.US_ASCII); }
}
