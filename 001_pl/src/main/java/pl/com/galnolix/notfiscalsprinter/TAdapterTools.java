package pl.com.galnolix.notfiscalsprinter;

import pl.com.galnolix.stela.tools.TTools;

class TAdapterTools {

    /**
     * Turns one instruction line into printer text. Formatting markers are dropped, $x codes
     * become single bytes, and "$e", "$k" and "$c" centre the line.
     */
    static String convertPrepaidInstrLine(String instrLine, int printerLineLen) {
        String result = parseDollarX(new String(instrLine).replace("$n", "\n")
                .replace("$r", "\n")
                .replace("$w", "")
                .replace("$i", "")
                .replace("$h", "")
                .replace("$b", ""))
                .replace("$e", "$c")
                .replace("$k", "$c");

        // Padding alternates left and right, starting on the left. For example, "abc" at width 32
        // gets 15 spaces on the left and 14 on the right, since it stops once the length reaches
        // 32. A line that is already 32 characters or longer is left as it is.
        if (result.contains("$c")) {
            result = result.replace("$c", "");
            StringBuilder sb = new StringBuilder(result);
            while (sb.length() < printerLineLen) {
                sb.insert(0, ' ');
                if (sb.length() < printerLineLen) {
                    sb.append(' ');
                }
            }
            result = sb.toString();
        }

        // Any line that still holds "$l" is replaced as a whole by a full-width row of dashes.
        if (result.contains("$l")) {
            return TTools.strMinMax("", printerLineLen, printerLineLen, '-');
        }
        return result;
    }

    private static String parseDollarX(String src) {
        String result = new String(src);

        int index;
        int searchFrom = 0;
        // Each "$x" followed by two hex digits is replaced by one byte with that value. The
        // replace call swaps every copy of the same code at once. A bad or cut-off code makes the
        // search move past it, also when substring throws IndexOutOfBoundsException on a code cut
        // off at the end of the line.
        while ((index = result.indexOf("$x", searchFrom)) != -1) {
            //
            // wyciągam wartość 2-cyfrowej liczby kodu szesnastkowego
            try {
                String valueHex = result.substring(index + 2, index + 4);
                Integer value = Integer.valueOf(valueHex, 16);
                // The byte is decoded with the platform's default charset, so values of 0x80 and
                // above depend on that setting.
                result = result.replace("$x" + valueHex, new String(new byte[]{value.byteValue()}));
            } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                // niepoprawny kod szesnastkowy - pomijam
                searchFrom = index + 2;
            }
        }
        return result;
    }

}
