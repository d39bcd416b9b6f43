/*
 * Adapts a plain string store, reached through the two abstract hooks readParamAsStringImpl and
 * writeParamAsStringImpl, into the typed IConfigParamController API. Typed reads and writes
 * convert to and from text: "Y"/"N" for booleans, decimal for ints, space-separated two-digit hex
 * for bytes, comma-joined lists and six-digit hex colours. The profile suffix is applied only by
 * readParamAsString and readParamAsStringWithDefault; typed reads and all writes use the bare
 * section and name. Each WithDefault read writes the default back on any read or conversion error
 * and ignores a failed write.
 */
package pl.com.galnolix.appconfig;

import java.awt.Color;

/**
 * Klasa bazowa kontrolera parametrów
 * 
 * 
 * 
 */
public abstract class AbstractConfigParamController implements IConfigParamController {

   /**
    * Nazwa profilu dopisywana w nawiasach klamrowych do nazwy sekcji lub
    * parametru
    */
   private String locProfil = "";

   /**
    * Czy wykonywać natychmiastowy zapis
    */
   private boolean locAutoCommit = true;

   /**
    * Odczytuje parametr jako string
    * 
    * @param section
    *           sekcja, w której występuje poszukiwany parametr
    * @param name
    *           nazwa parametru
    * @return wartość parametru
    * @throws EAppConfigException
    *            gdy podany parametr nie istnieje w podanej sekcji
    */
   protected abstract String readParamAsStringImpl(String section, String name)
         throws EAppConfigException;

   /**
    * Zapisuje parametr jako string
    * 
    * @param section
    *           sekcja, w której występuje poszukiwany parametr
    * @param name
    *           nazwa parametru
    * @param value
    *           wartość parametru
    * @throws EAppConfigException
    */
   protected abstract void writeParamAsStringImpl(String section, String name,
         String value) throws EAppConfigException;

   /**
    * Ustawia nazwę profilu
    * 
    * @param aProfil
    *           nazwa profilu
    */
   public void setProfil(String aProfil) {
      // A null or empty profile switches off the suffixed lookups in both string reads.
      this.locProfil = aProfil;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String readParamAsString(String section, String name)
         throws EAppConfigException {
      // The lookup tries three keys in order. With profile "test", section "db" and name "host" it
      // tries "db{test}"/"host", then "db"/"host{test}", then plain "db"/"host". Only the
      // exception from the last attempt reaches the caller.
      if (locProfil == null || locProfil.length() == 0) {
         return readParamAsStringImpl(section, name);
      } else {
         try {
            return readParamAsStringImpl(section + "{" + locProfil + "}", name);
         } catch (EAppConfigException e) {
            try {
               return readParamAsStringImpl(section,
                     name + "{" + locProfil + "}");
            } catch (EAppConfigException ex) {
               return readParamAsStringImpl(section, name);
            }
         }
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeParamAsString(String section, String name, String value)
         throws EAppConfigException {
      // No profile suffix is added on write, so a value written here is found by a profiled read
      // only through its third, unsuffixed fallback.
      writeParamAsStringImpl(section, name, value);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean readParamAsBoolean(String section, String name)
         throws EAppConfigException {

      // Only "Y", "y" and "1" give true; any other text, including "N", "true" or "", gives false.
      // An exception comes only from a missing parameter, never from an unknown value.
      String p = readParamAsStringImpl(section, name);
      if ((p.compareToIgnoreCase("Y") == 0) || (p.compareToIgnoreCase("1") == 0)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeParamAsBoolean(String section, String name, boolean b)
         throws EAppConfigException {
      String p = b ? "Y" : "N";
      writeParamAsStringImpl(section, name, p);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int readParamAsInt(String section, String name)
         throws EAppConfigException {
      // Decimal text is expected; "12" gives 12, and "0x0C" or "" fail and are rewrapped with the
      // section and name in the message.
      String p = readParamAsStringImpl(section, name);
      try {
         return new Integer(p).intValue();
      } catch (NumberFormatException ex) {
         throw new EAppConfigException("Błąd konwersji wartości parametru "
               + section + " / " + name + " na int: " + p, ex);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeParamAsInt(String section, String name, int i)
         throws EAppConfigException {
      writeParamAsStringImpl(section, name, new Integer(i).toString());
   }

   /**
    * Operacja analogiczna do str.split - różnica, jeżeli str jest pusty, to
    * str.split zwróci array z 1 elementem pustym, a strSplit pusty array
    * 
    * @param str
    * @param regularExpression
    * @return
    */
   private String[] strSplit(String str, String regularExpression) {
      // Without this check, "".split(" ") yields one empty element, which parseInt would reject,
      // so an empty stored value could not be read back as an empty array.
      String[] itms = str.split(regularExpression);
      if (itms.length == 1 && itms[0].length() == 0) {
         return new String[0];
      } else {
         return itms;
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public byte[] readParamAsByteTab(String section, String name)
         throws EAppConfigException {
      String itms[] = strSplit(readParamAsStringImpl(section, name), " ");

      byte[] out = new byte[itms.length];

      for (int i = 0; i < itms.length; i++) {
         try {
            // Each token is parsed as hex and narrowed to a byte, so "FF" gives 255 and then
            // (byte) -1.
            out[i] = (byte)Integer.parseInt(itms[i].trim(), 16);
         } catch (NumberFormatException ex) {
            throw new EAppConfigException("Błąd konwersji wartości parametru "
                  + section + " / " + name + " na byte: " + itms[i], ex);
         }
      }
      return out;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeParamAsByteTab(String section, String name, byte[] par)
         throws EAppConfigException {
      // Bytes become two-digit upper-case hex separated by spaces; {1, -1} is written as "01 FF",
      // since -1 is shifted to 255 before formatting. An empty array is written as "".
      String out = "";
      for (int i = 0; i < par.length; i++) {
         int v = new Byte(par[i]).intValue();
         if (v < 0) {
            v = 256 + v;
         }
         out += String.format("%02X", v);
         out += " ";
      }
      writeParamAsStringImpl(section, name, out.trim());
   }

   /**
    * The read fails only when the parameter is missing, so the default is written only for absent
    * keys; an unparsable value simply reads as false.
    */
   @Override
   public boolean readParamAsBooleanWithDefault(String section, String name,
         boolean defaultValue) {
      try {
         return readParamAsBoolean(section, name);
      } catch (EAppConfigException e) {
         try {
            writeParamAsBoolean(section, name, defaultValue);
         } catch (EAppConfigException ex) {
            //nie obsługujemy błędów zapisu
         }
         return defaultValue;
      }
   }

   /**
    * Any failure, missing key or a bad hex token, replaces the stored text with the default.
    */
   @Override
   public byte[] readParamAsByteTabWithDefault(String section, String name,
         byte[] defaultValue) {
      try {
         return readParamAsByteTab(section, name);
      } catch (EAppConfigException e) {
         try {
            writeParamAsByteTab(section, name, defaultValue);
         } catch (EAppConfigException ex) {
            //nie obsługujemy błędów zapisu
         }
         return defaultValue;
      }
   }

   /**
    * A stored non-number such as "abc" is overwritten with the default here.
    */
   @Override
   public int readParamAsIntWithDefault(String section, String name,
         int defaultValue) {
      try {
         return readParamAsInt(section, name);
      } catch (EAppConfigException e) {
         try {
            writeParamAsInt(section, name, defaultValue);
         } catch (EAppConfigException ex) {
            //nie obsługujemy błędów zapisu
         }
         return defaultValue;
      }
   }

   /**
    * Repeats the three-step profile lookup of readParamAsString; when all three fail, the default
    * is stored under the plain section and name, not the profiled key.
    */
   @Override
   public String readParamAsStringWithDefault(String section, String name,
         String defaultValue) {
      try {
         if (locProfil == null || locProfil.length() == 0) {
            return readParamAsStringImpl(section, name);
         } else {
            try {
               return readParamAsStringImpl(section + "{" + locProfil + "}",
                     name);
            } catch (EAppConfigException e) {
               try {
                  return readParamAsStringImpl(section,
                        name + "{" + locProfil + "}");
               } catch (EAppConfigException ex) {
                  return readParamAsStringImpl(section, name);
               }
            }
         }
      } catch (EAppConfigException e) {
         try {
            writeParamAsStringImpl(section, name, defaultValue);
         } catch (EAppConfigException ex) {
            //nie obsługujemy błędów zapisu
         }
         return defaultValue;
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeParamAsStrings(String section, String name,
         String[] strings) throws EAppConfigException {
      // Elements are joined with "," and nothing is escaped, so an element that contains a comma
      // comes back as two elements.
      String out = "";
      for (int i = 0; i < strings.length; i++) {
         if (i > 0) {
            out += ",";
         }
         out += strings[i];
      }
      writeParamAsStringImpl(section, name, out);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String[] readParamAsStrings(String section, String name)
         throws EAppConfigException {
      // Blank text gives an empty array; otherwise each piece is trimmed, and String.split drops
      // trailing empty pieces, so "a, b,," reads as {"a", "b"}.
      String out[] = new String[0];
      String s = readParamAsStringImpl(section, name);
      if (s.trim().length() != 0) {
         out = s.split(",");
         for (int i = 0; i < out.length; i++) {
            out[i] = out[i].trim();
         }
      }
      return out;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public String[] readParamAsStringsWithDefault(String section, String name,
         String[] defaultValue) {
      try {
         return readParamAsStrings(section, name);
      } catch (EAppConfigException e) {
         try {
            writeParamAsStrings(section, name, defaultValue);
         } catch (EAppConfigException ex) {
            //nie obsługujemy błędów zapisu
         }
         return defaultValue;
      }
   }

   /**
    * Konwersja koloru na reprezentację tekstową
    * 
    * @param color
    * @return RRGGBB
    */
   private String encodeColor(Color color) {
      // Produces lower-case RRGGBB and drops alpha; red 255, green 128, blue 0 gives "ff8000".
      return String.format("%02x%02x%02x", color.getRed(), color.getGreen(),
            color.getBlue());
   }

   /**
    * Konwersja koloru z reprezentacji tekstowej
    * 
    * @param color
    *           reprezentacja tekstowa (RRGGBB)
    * @return kolor albo null jak nie udało się przekonwertować
    */
   private Color decodeColor(String color) {

      if (color.length() != 6) {
         return null;
      }

      // Non-hex digits, a sign among them, also give null.
      try {
         int r = Integer.parseInt(color.substring(0, 2), 16);
         int g = Integer.parseInt(color.substring(2, 4), 16);
         int b = Integer.parseInt(color.substring(4, 6), 16);

         return new Color(r, g, b);
      } catch (IllegalArgumentException ex) {
         return null;
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Color readParamAsColor(String section, String name)
         throws EAppConfigException {
      String s = readParamAsStringImpl(section, name);
      Color color = decodeColor(s);
      if (color == null) {
         throw new EAppConfigException(s
               + " is not a valid color definition");
      }
      return color;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Color readParamAsColorWithDefault(String section, String name,
         Color defaultColor) {
      // An invalid colour string is turned into an exception so that it shares the write-default
      // path with a missing parameter.
      try {
         String s = readParamAsStringImpl(section, name);

         Color color = decodeColor(s);
         if (color == null) {
            throw new EAppConfigException("");
         }
         return color;
      } catch (EAppConfigException e) {
         try {
            writeParamAsColor(section, name, defaultColor);
         } catch (EAppConfigException ex) {
            //nie obsługujemy błędów zapisu
         }
         return defaultColor;
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeParamAsColor(String section, String name, Color color)
         throws EAppConfigException {
      String s = encodeColor(color);
      writeParamAsStringImpl(section, name, s);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setAutoCommit(boolean autoCommit) {
      // The flag is only stored here; isAutoCommit lets subclasses decide whether to write through
      // at once or wait for commit.
      locAutoCommit = autoCommit;
   }

   /**
    * Czy jest włączony autocommit
    * 
    * @return czy jest włączony autocommit
    */
   protected boolean isAutoCommit() {
      return locAutoCommit;
   }

   /**
    * Backup parametrów nie jest obsługiwany w tej klasie
    * 
    * @param fileNameXml
    * @throws EAppConfigException
    */
   @Override
   public void backupToFile(String fileNameXml) throws EAppConfigException {
      // Always fails unless a subclass overrides it.
      throw new EAppConfigException("Backup parametrów nie jest obsługiwany");
   }

}
