// Stand-in for the app's server (not part of the app): a small in-memory replacement used by the tests and the README's start command.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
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

  /** Placeholder for the intro video when no intro.mp4 file exists: an MP4 'ftyp' box and an empty 'free' box. */
  static byte[] video() {
    return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
      0, 0, 0, 8, 'f', 'r', 'e', 'e'};
  }
}
