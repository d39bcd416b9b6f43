/*
 * Turns a text into the module pattern of a one-dimensional barcode and can render it as an image.
 * The constructor runs codify once. First checkalphabet validates the input and may trim it. Then
 * putcheckdigit appends check characters in place. Finally the per-symbology helpers emit modules
 * one at a time through fillbit into locBcd.symbol, while bitc counts them and the spans of the
 * printed text are recorded in locBcd.fspec. getStripe reads modules back by index, and
 * exportImage draws them into a PNG. The C-like helpers at the end work on zero-terminated byte
 * arrays.
 */
package pl.com.galnolix.bcdencode;

import static pl.com.galnolix.bcdencode.TBarcodeDef.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import pl.com.galnolix.stela.tools.TTools;

/**
 * An instance encodes exactly once, in its constructor, because codify is private and called
 * nowhere else. After that the public getters only read locBcd. The mutable fields below are
 * working state for that single codify run and are not reset between calls of the helpers.
 */
class TBarcode1D implements IBarcode1D {

    /**
     * Holds the result of codify: the packed module bytes in symbol, the module count in nstripes,
     * and the footer items in fspec with their count in nfitem.
     */
    private CodeSymbol locBcd = new CodeSymbol();
    /**
     * Indexed by character code. alphabet_39 fills it, and that must happen before any code_39
     * call, because unfilled slots stay null. The size of 100 covers every code up to 'Z' (90).
     */
    private String[] patt39 = new String[100];
    /**
     * Indexed by character code and filled by alphabet_CODOBAR. The size of 101 is needed so that
     * index 'd' (100), the highest entry written, fits.
     */
    private String[] pattCODOBAR = new String[101];
    /**
     * Current Code 128 character set, one of 'A', 'B' or 'C'. GetStartChar sets it first, and the
     * filter128A/B/C methods change it whenever they emit a set-switch value.
     */
    private char Set128;
    /**
     * Read position in the Code 128 input. The loop in filter128 and the three subset filters
     * share it, and each filter advances it as it consumes characters.
     */
    private int CurPosIn;
    /**
     * Byte cursor for fillbit, kept per instance so each barcode writes only its own symbol array.
     */
    private int bytec;
    /**
     * Per-instance module counter, reset to 0 at the start of codify; every pattern writer increments it
     * once per module emitted, so after codify it equals the module count.
     */
    private int bitc;

    /**
     * Tworzy kodowanie kodu paskowego
     *
     * @param code_type Typ kodu paskowego
     * @param code_data Dane kodu paskowego
     * @throws java.lang.Exception m.in. przy niewłaściwych danych kodu paskowego
     */
    TBarcode1D(Barcode1DType code_type, String code_data) throws Exception {
        // Converts both failure paths into a checked Exception. A nonzero codify result means
        // rejected data. A RuntimeException covers things such as the IllegalArgumentException
        // thrown by transfer128A/B or an index overflow on input longer than the 30 bytes that fit
        // in codify's buffer.
        try {
            int codify_result = codify(code_type, code_data, locBcd, "");
            if (codify_result != 0) {
                throw new Exception("Funkcja codify zwróciła: " + codify_result);
            }
        } catch (RuntimeException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Equals bitc at the end of codify, so it is the number of modules, each drawn one module
     * wide. For example, a UPC-A symbol gives 95.
     */
    public int getStripesCount() {
        return locBcd.nstripes;
    }

    /**
     * Pobiera rodzaj pasywa kodu paskowego pzy pomocy indeksu
     * 
     * @param stripe_index Indeks pasywa
     * @return 0 - Przerwa, 1 -Paski zaczenrniona
     * @throws Exception Rzucany w przypadku błędnego indeksu pasywa
     */
    public int getStripe(int stripe_index) throws Exception {        
        // Valid indices run from 0 to nstripes - 1. Bytes past the last module are zero and are
        // never reported.
        if(stripe_index<0||stripe_index>=locBcd.nstripes) {
            throw new Exception("Stripe number out of range");
        }
        // fillbit puts module n into bit 7 - n % 8 of byte n / 8, so the first module is the most
        // significant bit of byte 0. For example, stripe 10 is read from byte 1 at bit number 5.
        int bitnum = 7 - stripe_index % 8;
        // byte2int keeps a byte whose top bit is set from sign-extending before the mask test, so
        // a dark first module in a byte still reads as 1.
        if ((byte2int(locBcd.symbol[stripe_index / 8]) & bit[bitnum % 8]) != 0) {
            return 1;
        } else {
            return 0;
        }
    }
    
    /**
     * Returns one entry per footer item, in fspec order. The count comes from nfitem as set by the
     * symbology branch of codify, for example 3 for EAN-13.
     */
    String[] getBcdTextTab() {
        String[] bcd_text = new String[locBcd.nfitem];
        for (int i = 0; i < locBcd.nfitem; i++) {
            bcd_text[i] = locBcd.fspec[i].text;
        }
        return bcd_text;
    }
    
    int getFooterCount() {
        return locBcd.nfitem;
    }
    
    /**
     * An index past the fspec array surfaces as an ArrayIndexOutOfBoundsException, which is
     * rewrapped as a checked Exception.
     */
    Footer getFooter(int footer_index) throws Exception {
        try {
            return locBcd.fspec[footer_index];
        } catch (RuntimeException e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Joins the footer texts with no separator. For EAN-13, the three parts "4", "006381" and
     * "333931" give back the full 13-digit string.
     */
    public String getBcdText() {
        String bcd_text = "";
        String[] tab = getBcdTextTab();
        for (int i = 0; i < tab.length; i++) {
            bcd_text += tab[i];
        }
        return bcd_text;
    }
    
    /**
     * The image size is module_width * nstripes + 20 pixels wide, leaving a 10-pixel margin on
     * each side. The height is code_height + 20, or code_height + 40 with text. For example, 95
     * modules at width 2 with text and height 60 give 210 x 100 pixels. ".png" is appended to the
     * given file name.
     */
    public void exportImage(String image_file_name, int module_width, int code_height, boolean with_text) throws Exception {
        
        BufferedImage img = new BufferedImage(module_width * this.locBcd.nstripes + 20, code_height + (with_text ? 40 : 20), BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D graphics2d = img.createGraphics();
        try {
            // The whole image is painted white first, so that after this only the dark modules
            // need to be drawn.
            graphics2d.setColor(Color.WHITE);
            graphics2d.fillRect(0, 0, img.getWidth(), img.getHeight());
            graphics2d.setColor(Color.BLACK);
            // Each dark module becomes module_width adjacent one-pixel vertical lines, running
            // from y = 10 to y = 10 + code_height. Light modules are left as the white background.
            for (int column = 0; column < this.locBcd.nstripes; column++) {
                if (getStripe(column) == 1) {
                    for (int cc = 0; cc < module_width; cc++) {
                        graphics2d.drawLine(10 + column * module_width + cc, 10, 10 + column * module_width + cc, 10 + code_height);
                    }
                }
            }
            if (with_text) {
                int w;
                Font font = new Font("Arial", 0, 14);
                graphics2d.setFont(font);
                FontMetrics fm = graphics2d.getFontMetrics(font);
                for (int row = 0; row < this.locBcd.nfitem; row++) {
                    w = 0;
                    // A stop of 0 marks an item meant for the left of the bars, as fspec[0] of
                    // UPC-A and EAN-13 is. A negative w right-aligns the text so that it ends one
                    // pixel before x = 10, where the first bar starts.
                    if (this.locBcd.fspec[row].stop == 0) {
                        w = -1 * (fm.stringWidth(this.locBcd.fspec[row].text) + 1);
                    } else {
                        // This centres the text over modules start to stop. For example, with
                        // module_width 2, start 3, stop 45 and a 40-pixel-wide text, w = (90 - 6 -
                        // 40) / 2 + 6 = 28, so drawing starts at x = 38.
                        w = (module_width * this.locBcd.fspec[row].stop - module_width * this.locBcd.fspec[row].start - fm.stringWidth(this.locBcd.fspec[row].text)) / 2 + module_width * this.locBcd.fspec[row].start;
                    }
                    // The baseline sits one font height below the bottom of the bars, inside the
                    // extra 20 pixels reserved when with_text is true.
                    graphics2d.drawString(this.locBcd.fspec[row].text, 10 + w, 10 + code_height + fm.getHeight());
                }
            }
            // The PNG is written while the graphics context is still open. The finally block then
            // releases it whether or not the write succeeds.
            ImageIO.write(img, "png", new File(image_file_name + ".png"));
        } finally {
            graphics2d.dispose();
        }
    }

    /**
     * Expands the input into the Code 39 character subset. Digits, upper-case letters, '-', '.'
     * and space pass through unchanged. Lower-case letters become '+' followed by the upper-case
     * letter. The other listed symbols become '/' or '%' followed by a letter. Any character not
     * listed produces nothing. Each input byte yields at most 2 output bytes plus the terminator,
     * so the 30 bytes that fit in codify's kod need the 61 bytes of ucharbuf.
     */
    private void filter39_FullASCII(byte      in_text[],
                                           byte out_text[]) {
        // d stops at the first zero byte, so anything after an embedded terminator is ignored.
        int d = strlen(in_text), ii = 0;
        for (int i = 0; i < d; i++) {
            if (in_text[i] >= '0' && in_text[i] <= '9') {
                out_text[ii++] = in_text[i]; /* Liczby */
            }

            if (in_text[i] >= 'A' && in_text[i] <= 'Z') {
                out_text[ii++] = in_text[i]; /* Wielkie litery */
            }

            if (in_text[i] == '$') {
                out_text[ii++] = 47;
                out_text[ii++] = 68; /* "/D" Specjalne */
            }

            if (in_text[i] == '%') {
                out_text[ii++] = 47;
                out_text[ii++] = 69; /* "/E" */
            }

            if (in_text[i] == '+') {
                out_text[ii++] = 47;
                out_text[ii++] = 75; /* "/K" */
            }

            if (in_text[i] == '-') {
                out_text[ii++] = 45;
            }

            if (in_text[i] == '.') {
                out_text[ii++] = 46;
            }

            if (in_text[i] == '/') {
                out_text[ii++] = 47;
                out_text[ii++] = 79; /* "/O" */
            }

            if (in_text[i] == ' ') {
                out_text[ii++] = 32; /* Spacja */
            }

            // For example, 'a' becomes the two bytes "+A". Upper-case input was already copied by
            // the earlier test, and lower-case bytes do not match it, so no byte is emitted twice.
            if (in_text[i] >= 'a' && in_text[i] <= 'z') {
                out_text[ii++] = 43;
                out_text[ii++] = (byte) Character.toUpperCase(in_text[i]);
            } /* Male liter. na wielkie */

            if (in_text[i] == '!') {
                out_text[ii++] = 47;
                out_text[ii++] = 65; /* "/A" */
            }

            if (in_text[i] == '"') {
                out_text[ii++] = 47;
                out_text[ii++] = 66; /* "/B" */
            }

            if (in_text[i] == '#') {
                out_text[ii++] = 47;
                out_text[ii++] = 67; /* "/C" */
            }

            if (in_text[i] == '&') {
                out_text[ii++] = 47;
                out_text[ii++] = 70; /* "/F" */
            }

            if (in_text[i] == '\'') {
                out_text[ii++] = 47;
                out_text[ii++] = 71; /* "/G" */
            }

            if (in_text[i] == '(') {
                out_text[ii++] = 47;
                out_text[ii++] = 72; /* "/H" */
            }

            if (in_text[i] == ')') {
                out_text[ii++] = 47;
                out_text[ii++] = 73; /* "/I" */
            }

            if (in_text[i] == '*') {
                out_text[ii++] = 47;
                out_text[ii++] = 74; /* "/J" */
            }

            if (in_text[i] == ',') {
                out_text[ii++] = 47;
                out_text[ii++] = 76; /* "/L" */
            }

            if (in_text[i] == ':') {
                out_text[ii++] = 47;
                out_text[ii++] = 90; /* "/Z" */
            }

            if (in_text[i] == ';') {
                out_text[ii++] = 37;
                out_text[ii++] = 70; /* "%F" */
            }

            if (in_text[i] == '<') {
                out_text[ii++] = 37;
                out_text[ii++] = 71; /* "%G" */
            }

            if (in_text[i] == '=') {
                out_text[ii++] = 37;
                out_text[ii++] = 72; /* "%H" */
            }

            if (in_text[i] == '>') {
                out_text[ii++] = 37;
                out_text[ii++] = 73; /* "%I" */
            }

            if (in_text[i] == '?') {
                out_text[ii++] = 37;
                out_text[ii++] = 74; /* "%J" */
            }

            if (in_text[i] == '@') {
                out_text[ii++] = 37;
                out_text[ii++] = 86; /* "%V" */
            }

            if (in_text[i] == '[') {
                out_text[ii++] = 37;
                out_text[ii++] = 75; /* "%K" */
            }

            if (in_text[i] == '\\') {
                out_text[ii++] = 37;
                out_text[ii++] = 76; /* "%L" */
            }

            if (in_text[i] == ']') {
                out_text[ii++] = 37;
                out_text[ii++] = 77; /* "%M" */
            }

            if (in_text[i] == '^') {
                out_text[ii++] = 37;
                out_text[ii++] = 78; /* "%N" */
            }

            if (in_text[i] == '_') {
                out_text[ii++] = 37;
                out_text[ii++] = 79; /* "%O" */
            }

            if (in_text[i] == '`') {
                out_text[ii++] = 37;
                out_text[ii++] = 87; /* "%W" */
            }

            if (in_text[i] == '{') {
                out_text[ii++] = 37;
                out_text[ii++] = 80; /* "%P" */
            }

            if (in_text[i] == '|') {
                out_text[ii++] = 37;
                out_text[ii++] = 81; /* "%Q" */
            }

            if (in_text[i] == '}') {
                out_text[ii++] = 37;
                out_text[ii++] = 82; /* "%R" */
            }

            if (in_text[i] == '~') {
                out_text[ii++] = 37;
                out_text[ii++] = 83; /* "%S" */
            }
        }
        // The terminator lets codify take the expanded length with strlen.
        out_text[ii] = '\0';
    }
    
    /**
     * Maps each character to its Code 93 value. Digits give 0 to 9, letters give 10 to 35, and the
     * listed punctuation gives 36 to 46. A character not listed keeps the 0 of the freshly
     * allocated array. The result has exactly strlen entries and no terminator. For example, "A1"
     * gives {10, 1}.
     */
    private byte[] filter93(byte[] in_text) {
        byte[] result = new byte[strlen(in_text)];
        for(int pos =0; pos< strlen(in_text); pos++) {
            char c = (char) in_text[pos];
            if (c >= '0' && c <= '9') {
                result[pos] = (byte)(c - '0');
            }
            if (c >= 'A' && c <= 'Z') {
                result[pos] = (byte)(c - 'A' + 10);
            }
            if (c == '-') {
                result[pos] = 36;
            }
            if (c == '.') {
                result[pos] = 37;
            }
            if (c == ' ') {
                result[pos] = 38;
            }
            if (c == '$') {
                result[pos] = 39;
            }
            if (c == '/') {
                result[pos] = 40;
            }
            if (c == '+') {
                result[pos] = 41;
            }
            if (c == '%') {
                result[pos] = 42;
            }
            if (c == '@') {
                result[pos] = 43;
            }
            if (c == '^') {
                result[pos] = 44;
            }
            if (c == '~') {
                result[pos] = 45;
            }
            if (c == '#') {
                result[pos] = 46;
            }
        }                
        return result;
    }

    /**
     * Code 128 set A value: space is 0, '!'..'_' map to 1..63, control codes 0..31 map to 64..95,
     * and anything else is rejected with an exception.
     */
    private byte transfer128A(byte letter) {
        if (letter == 32) {
            return 0;
        }
        if (letter >= 33 && letter <= 95) {
            return (byte)(letter - 33 + 1);
        }
        // Control codes are tested after the printable range. For example, carriage return (13)
        // becomes 77.
        if (letter >= 0 && letter <= 31) {
            return (byte)(letter + 64);
        }
        throw new IllegalArgumentException("Znak spoza zestawu Code 128 A: " + byte2int(letter));
    }

    /**
     * Code 128 set B value: space is 0, '!'..'~' map to 1..94; other bytes, including control
     * codes, are rejected with an exception.
     */
    private byte transfer128B(byte letter) {
        if (letter == 32) {
            return 0;
        }
        // For example, 'a' (97) becomes 65 and '~' (126) becomes 94.
        if (letter >= 33 && letter <= 126) {
            return (byte)(letter - 33 + 1);
        }
        throw new IllegalArgumentException("Znak spoza zestawu Code 128 B: " + byte2int(letter));
    }

    /**
     * Returns the Code 128 start value and, as a side effect, sets Set128. Input that starts with
     * 4 or more digits picks set C (105). Otherwise the first control code or lower-case letter
     * found decides between A (103) and B (104), with B as the fallback. For example, "1234AB"
     * gives 105, and "ab\t" gives 104 because the lower-case 'a' is found first.
     */
    private byte GetStartChar(byte[] in_text ) {
        // Set128 is assigned before the digit test so that the early return of 105 leaves it at
        // 'C'.
        Set128 = 'C';
        int i = 0;
        while (i < strlen(in_text) && Character.isDigit((char)in_text[i])) {
            i++;
        } /* Zebranie liczb */
        // An odd count also qualifies. With "12345", filter128C packs two pairs and then switches
        // away for the last digit.
        if (i >= 4) {
            return 105;
        } /* Start Set C */
        for (i = 0; i < strlen(in_text); i++) {
            if (((char)in_text[i]) < ' ') {
                Set128 = 'A';
                return 103;
            } /* Start Set A */
            if (Character.isLowerCase((char)in_text[i])) {
                Set128 = 'B';
                return 104;
            } /* Start Set B */
        }
        Set128 = 'B';
        return 104; /* Start Set B */
    }

    /**
     * Emits set A values starting at CurPosIn and returns the next free output index. It stops at
     * a digit run of even length 4 or more, emitting switch value 99, or at a byte above 95,
     * emitting 100. CurPosIn is not advanced on a switch, so the next filter starts on the same
     * character.
     */
    private int filter128A(byte[] in_text, byte[] out_text, int bi) {
        int d = strlen(in_text), i, df;
        do {
            for (i = CurPosIn; i < d && Character.isDigit((char)in_text[i]); i++) {
            } /* Liczby ? */
            df = i - CurPosIn;
            // Only even-length runs switch, so that set C can pack them completely. For "12345",
            // the '1' is emitted here, and on the next pass the run "2345" has length 4 and
            // triggers the switch.
            if (df >= 4 && df % 2 == 0) {
                out_text[bi++] = 99;
                Set128 = 'C';
                return (bi);
            } /* Zmiana Set A -> C */
            if (in_text[CurPosIn] > 95) {
                out_text[bi++] = 100;
                Set128 = 'B';
                return (bi);
            } /* Zmiana Set A -> B */
            out_text[bi++] = transfer128A(in_text[CurPosIn++]); /* Znak z zestawu A */
        } while (CurPosIn != d);
        return (bi);
    }
    
    /**
     * Mirrors filter128A for set B. A control code emits 101 and switches to A, and a qualifying
     * digit run emits 99 and switches to C.
     */
    private int filter128B(byte[] in_text, byte[] out_text, int bi) {
        int i, df, d = strlen(in_text);
        do {
            for (i = CurPosIn; i < d && Character.isDigit((char)in_text[i]); i++) {
            } /* Liczby ? */
            df = i - CurPosIn;
            if (df >= 4 && df % 2 == 0) {
                out_text[bi++] = 99;  /* Zmiana Set B -> C */
                Set128 ='C';
                return (bi);
            }
            if (((char)in_text[CurPosIn]) < ' ') {
                out_text[bi++] = 101;  /* Zmiana Set B -> A */
                Set128 = 'A';
                return (bi);
            }
            out_text[bi++] = transfer128B(in_text[CurPosIn++]); /* Znak z set B */
        } while (CurPosIn != d);
        return (bi);
    }
    
    /**
     * Handles set C. A digit run shorter than 4 that does not reach the end of the input emits 100
     * and switches to B without consuming anything. Otherwise digits are packed two per value, and
     * then the rest of the input is scanned to choose the next set.
     */
    private int filter128C(byte[] in_text, byte[] out_text, int bi) {
        int i, d = strlen(in_text);
        for (i = CurPosIn; i < d && Character.isDigit((char)in_text[i])  ; i++) {
        } /* Liczby ? */
        int df = i - CurPosIn;
        // The i < d test lets a short run that ends the input stay in set C. For example, a
        // remaining "12" is packed as the single value 12.
        if (df < 4 && i < d) {
            out_text[bi++] = 100;
            Set128 = 'B';
            return (bi);
        } /* Zmiana Set C -> B */
        for (i = 0; i < df / 2; i++) {
            // Subtracting 48 ('0') turns each ASCII digit into its number. The pair "34" becomes 3
            // * 10 + 4 = 34 in one output byte.
            out_text[bi]  =(byte)((in_text[CurPosIn++] - 48) * 10);
            out_text[bi++] +=in_text[CurPosIn++] - 48; /* 2 liczby na 1 znak Set C */
        }
        if (CurPosIn == d) {
            return (bi);
        }
        // An odd leftover digit or any other character leads here. The first control code found
        // switches to A, the first lower-case letter switches to B, and if neither is found the
        // switch at the end goes to B.
        for (i = CurPosIn; i < d; i++) {
            if (in_text[i] < 32) {
                Set128 = 'A';
                out_text[bi++] = 101;
                return (bi);
            } /* Zmiana Set C -> A */
            if (Character.isLowerCase((char)in_text[i])) {
                Set128 = 'B';
                out_text[bi++] = 100;
                return (bi);
            } /* Zmiana Set C -> B */
        }
        Set128 = 'B';
        out_text[bi++] = 100;
        return (bi);
    }

    /**
     * Builds the Code 128 value list in out_text. Slot 0 holds the count, slot 1 the start value,
     * and the data and switch values follow. For example, "AB" gives [3, 104, 33, 34]. codify then
     * adds the check value and encodes the list.
     */
    private void filter128(byte[] in_text, byte[] out_text) {
        int bi = 1, d = strlen(in_text);
        out_text[bi++] = GetStartChar(in_text);
        // The loop ends because every pass either consumes at least one character or changes
        // Set128. A changed set lets the next filter consume the character it stopped on.
        for (CurPosIn = 0; CurPosIn < d;) {
            switch (Set128) {
                case 'A': bi = filter128A(in_text, out_text, bi); break;
                case 'B': bi = filter128B(in_text, out_text, bi); break;
                case 'C': bi = filter128C(in_text, out_text, bi);
            }
        }
        // bi - 1 counts the start value and every value after it, but not the count slot itself.
        out_text[0] = (byte)(bi - 1);
    }

    /**
     * For the fixed-length EAN/UPC-style types, codify calls this after putcheckdigit, and the
     * number includes the check digit. For example, UPC_A2 gives 15: 12 digits, the space and 2
     * add-on digits. Variable types return strlen. CODE_128 reads the count byte that filter128
     * would store at index 0. Types not listed return 0, and codify then measures their buffers
     * itself.
     */
    private int codelen(Barcode1DType codetype, byte[] text) {
        switch (codetype) {
            case ID_UPC_E2: return 9;
            case ID_UPC_E5: return 12;
            case ID_UPC_A2: return 15;
            case ID_UPC_A5: return 18;
            case ID_UPC_A:  return 12;
            case ID_UPC_E:  return 6;
            case ID_EAN_13: return 13;
            case ID_EAN_8:  return 8;
            case ID_CIP:    return 7;
            case ID_CODE_32:return 6;
            case ID_CODE_D14:return 14;
            case ID_CODE_D16:return 16;
            case ID_DELDIST:
            case ID_CODE_39:
            case ID_CODE_93:
            case ID_ITF:
            case ID_5BARS:
            case ID_INDUST:
            case ID_3BARS:
            case ID_DATLOG:
            case ID_BCD:
            case ID_CODE11:
            case ID_INVERT:
            case ID_COMP:
            case ID_MSI:    return strlen(text);
            case ID_CODOBAR:return strlen(text);
            case ID_CODE_128: return byte2int(text[0]);
            default:       return 0;
        }
    }
    
    /**
     * Validates kod for the given type and returns -1 to reject it or 0 to accept it. For the
     * UPC-A/EAN family it can also change the text in place. Types not listed, such as CODE_39 and
     * CODOBAR, pass here and are checked later by their encoders.
     */
    private int checkalphabet(Barcode1DType codetype, byte[] text) {
        int d = codelen(codetype, text);
        int i;
        switch (codetype) {
            case ID_UPC_A: case ID_EAN_13: case ID_EAN_8:
            case ID_CODE_D14: case ID_CODE_D16:
                for (i = 0; i < strlen(text); i++) {
                    if (!Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                // A supplied check digit is cut off by writing a terminator at d - 1, and
                // putcheckdigit recomputes it. For example, a 13-digit EAN-13 input is trimmed to
                // its first 12 digits.
                if (strlen(text) > d - 1) {
                    text[d - 1] = 0;
                }
                // Fewer than d - 1 digits cannot be completed, so, for example, an 11-digit EAN-13
                // input is rejected.
                if (strlen(text) < d - 1) {
                    return -1;
                }          /* Check-digit opcjonalny */
                break;
            case ID_UPC_E:
                for (i = 0; i < strlen(text); i++) {
                    if (!Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                if (strlen(text) != d) {
                    return(-1);
                }
                break;
            // The expected layout is 6 digits, a space at index 6, and 2 digits, as in "123456
            // 12". All 9 positions are read, so a shorter text fails on its zero terminator, which
            // is neither a digit nor a space.
            case ID_UPC_E2:
                if (strlen(text) > 9) {
                    return -1;
                }               /* Longer than 9 */
                for (i = 0; i < 9; i++) {
                    if (i < 6 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                    if (i == 6 && text[i] != (byte)' ') {
                        return -1;
                    }
                    if (i > 6 && i < 9 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break;
            case ID_UPC_E5:
                if (strlen(text) > 12) {
                    return -1;
                }               /* Longer than 12 */
                for (i = 0; i < 12; i++) {
                    if (i < 6 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                    if (i == 6 && text[i] != (byte)' ') {
                        return -1;
                    }
                    if (i > 6 && i < 12 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break;
            // 11 digits, a space and 2 digits. putcheckdigit later inserts the check digit before
            // the space, reaching the 15 that codelen expects.
            case ID_UPC_A2:
                if (strlen(text) > 14) {
                    return -1;
                }               /* Longer than 14 */
                for (i = 0; i < 14; i++) {
                    if (i < 11 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                    if (i == 11 && text[i] != (byte)' ') {
                        return -1;
                    }
                    if (i > 11 && i < 14 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break;
            // 11 digits, a space and 5 digits, which grows to 18 once the check digit is inserted
            // before the space.
            case ID_UPC_A5:
                if (strlen(text) > 17) {
                    return -1;
                }               /* Longer than 17 */
                for (i = 0; i < 17; i++) {
                    if (i < 11 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                    if (i == 11 && text[i] != (byte)' ') {
                        return -1;
                    }
                    if (i > 11 && i < 17 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break;
            // d is 7, so exactly 6 digits are required, and putcheckdigit appends the seventh.
            case ID_CIP:
                for (i = 0; i < strlen(text); i++) {
                    if (!Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                if (strlen(text) != d - 1) {
                    return -1;
                };
                break; /* bez check-digit */
            // Exactly 8 digits are required. After the check digit is appended the text has 9
            // digits, which codify converts to six base-32 characters.
            case ID_CODE_32:
                for (i = 0; i < strlen(text); i++) {
                    if (!Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                if (strlen(text) != 8) {
                    return -1;
                };
                break;
            // Digits plus the letters K, L and M are accepted, up to 16 characters. code_deldist
            // later looks each one up in DD_tab.
            case ID_DELDIST:
                for (i = 0; i < strlen(text); i++) {
                    if (!Character.isDigit(text[i]) && text[i] != (byte) 'K' && text[i] != (byte) 'L' && text[i] != (byte) 'M' && text[i] != (byte) '0') {
                        return -1;
                    }
                }
                if (strlen(text) > 16) {
                    return -1;
                };
                break;
            case ID_CODE_93:
                for (i = 0; i < strlen(text); i++) {
                    // Allows digits, upper-case letters and the listed punctuation only.
                    if (!Character.isDigit(text[i]) /* sprawdza czy liczba */ && !(text[i] >= (byte) 'A' && text[i] <= (byte) 'Z') /* czy litera */ && text[i] != (byte) '-' && text[i] != (byte) '.' && text[i] != (byte)' ' && text[i] != (byte) '$' && text[i] != (byte) '/' && text[i] != (byte) '+' && text[i] != (byte) '%' && text[i] != (byte) '~' 
                            && text[i] != (byte) '@' && text[i] !=(byte)'^' && text[i]!=(byte)'#') {
                        return -1;
                    }
                }
                break;
            // ITF encodes digits in pairs, so an odd length is rejected. Control then falls
            // through into the digit-only check shared with the cases below. No check digit is
            // added for ITF.
            case ID_ITF:
                if (d % 2 != 0) {
                    return -1;
                }
            case ID_5BARS:
            case ID_INDUST:
            case ID_3BARS:
            case ID_DATLOG:
            case ID_BCD:
            case ID_INVERT:
            case ID_COMP:
                // This digit-only rule covers ITF and the 5BARS through COMP family. For the
                // family, putcheckdigit later appends one more digit.
                for (i = 0; i < strlen(text); i++) {
                    if (!Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break; /* Sprawdza, czy wszystkie znaki są cyframi */
            case ID_CODE11:
                for (i = 0; i < strlen(text); i++) {
                    // Code 11 also accepts '-', which code_code11 encodes with pattern row 10.
                    if (!Character.isDigit(text[i]) && text[i] != (byte) '-') {
                        return -1;
                    }
                }
                break;
            case ID_MSI:
                for (i = 0; i < strlen(text); i++) {
                    if (!Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                // At most 15 data digits are allowed before the MSI check digit. This also bounds
                // the every-other-digit number that putcheckdigit doubles.
                if (strlen(text) > 15) {
                    return -1;
                };      /* za dużo znaków */
                break;
            // No check is made here. Characters outside Code 128 sets A and B make transfer128A or
            // transfer128B throw while encoding.
            case ID_CODE_128: break;
            case ID_CODE_39FA: break;  /* zawsze OK */

            // 7 digits, a space at index 7, and 2 add-on digits. The check digit inserted before
            // the space brings the main part to 8 digits.
            case ID_EAN_8A2:
                if (strlen(text) > 10) {
                    return -1;
                };  /* zbyt długie */
                for (i = 0; i < 10; i++) {

                    if (i < 7 && !Character.isDigit(text[i])) {
                        return -1;
                    }

                    if (i == 7 && text[i] != (byte)' ') {
                        return -1;
                    }
                    if (i > 7 && i < 10 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break;
            case ID_EAN_8A5:
                if (strlen(text) > 13) {
                    return -1;
                }                   /* zbyt długie */
                for (i = 0; i < 13; i++) {
                    if (i < 7 && !Character.isDigit(text[i])) {
                        return -1;
                    } 
                    if (i == 7 && text[i] != (byte)' ') {
                        return -1;
                    }
                    if (i > 7 && i < 13 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break;
            // 12 digits, a space at index 12, and 2 digits. The 13th main digit is inserted by
            // putcheckdigit before the space.
            case ID_EAN_13A2:
                if (strlen(text) > 15) {
                    return -1;
                }                   /* zbyt długie */
                for (i = 0; i < 15; i++) {
                    if (i < 12 && !Character.isDigit(text[i])) {
                        return -1;
                    } 
                    if (i == 12 && text[i] != (byte)' ') {
                        return -1;
                    }
                    if (i > 12 && i < 15 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break;
            case ID_EAN_13A5:
                if (strlen(text) > 18) {
                    return -1;
                }                   /* zbyt długie */
                for (i = 0; i < 18; i++) {
                    if (i < 12 && !Character.isDigit(text[i])) {
                        return -1;
                    } 
                    if (i == 12 && text[i] != (byte)' ') {
                        return -1;
                    }
                    if (i > 12 && i < 18 && !Character.isDigit(text[i])) {
                        return -1;
                    }
                }
                break;
        }
        return 0;
    }
    
    /**
     * Copies the bytes before the first space into out_part1 and the rest into out_part2, both
     * zero-terminated. It returns true only when both parts are non-empty. For example,
     * "12345678901 12" gives "12345678901" and "12". Because space is never changed, a later space
     * also restarts out_part2 at index 0.
     */
    private boolean splitBySpace(byte[] in_text, byte[] out_part1, byte[] out_part2) {
        byte[] out;
        int oi = 0, space = 0;
        out = out_part1;
        // Both outputs are terminated up front. Input without a space therefore leaves out_part2
        // empty and returns false.
        out[0] = out_part2[0] = '\0';
        for (int i = 0; i < strlen(in_text); i++) {
            if (in_text[i] == (byte)' ' && space == 0) {
                out = out_part2;
                oi = 0;
            } else {
                out[oi++] = in_text[i];
                // A terminator is written after every copied byte, so each part is a valid string
                // at any point.
                out[oi] = '\0';
            }
        }
        if (strlen(out_part1) > 0 && strlen(out_part2) > 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Adds the check character for the type directly in kod and returns 0. It returns -1 when an
     * add-on text cannot be split or when a CIP sum leaves remainder 10. Types that need no check
     * digit leave the text unchanged.
     */
    private int putcheckdigit(Barcode1DType codetype, byte[] text) throws Exception{
        int i, d, sl;
        int a, b, chd;
        byte[] par1 = new byte[31], par2 = new byte[16];
        switch (codetype) {
            // For UPC-A with add-on, only the main part gets a check digit, and the result is
            // rebuilt as "main+check space add-on". The main part is reversed, so index 0 is the
            // rightmost digit, and even indices carry weight 3. For example, "03600029145" gives b
            // = 14, a = 16, and 58 leads to check digit 2.
            case ID_UPC_A2: case ID_UPC_A5: 
                if (!splitBySpace(text, par1, par2)) {return -1;}
                strrev(par1);
                a = b = 0;
                for (i = 0; i < strlen(par1); i++) {
                    if (i % 2 != 0) {
                        a += (par1[i]-48);
                    } else {
                        b += (par1[i]-48); 
                    }
                }
                strrev(par1);
                d = strlen(par1);
                par1[d] = (byte)(((10 - (b * 3 + a) % 10) % 10)+48);
                par1[d+1] = '\0';
                sprintf(text, "%s %s", par1, par2);
                break;
            // checkalphabet left exactly d - 1 digits, so the loop covers all of them. The digit
            // is then written at d - 1 with a terminator at d. For example, EAN-13 "400638133393"
            // gives b = 23 and a = 20. Then 23 * 3 + 20 = 89 leads to check digit 1, making
            // "4006381333931".
            case ID_UPC_A: case ID_EAN_13: case ID_EAN_8:
            case ID_CODE_D14: case ID_CODE_D16:
                a = b = 0;
                strrev(text); /* bez cyfry kontrolnej */
                for (i = 0; i < codelen(codetype, text) - 1; i++) {
                    if (i % 2 != 0) {
                        a += (text[i]-48);
                    } else {
                        b += (text[i]-48);
                    }
                }
                strrev(text);
                d = codelen(codetype, text);
                text[d - 1] = (byte)(((10 - (b * 3 + a) % 10) % 10)+48);
                text[d] = '\0';
                break;
            // The first six digits, from left to right, are weighted 2 to 7 and summed mod 11. For
            // example, "123456" sums to 112, and 112 % 11 = 2 gives "1234562". A remainder of 10
            // has no digit, so that input is rejected.
            case ID_CIP: { /* CIP check-digit */
                    int ch = 0, digs = strlen(text);
                    for (i = 0; i < 6; i++) {
                        // The nested assignment simply adds the weighted digit to ch.
                        ch=(ch+=((text[i]-48)*(i+2)));
                    }
                    if (ch % 11 == 10) {
                        return -1;
                    }
                    text[digs] = (byte)(ch % 11+48);
                    text[digs + 1] = '\0';
                } break; /* Oblicz CIP check-digit */
            // Digits at odd indices are doubled and their digit sum is taken, so 7 becomes 14 and
            // then 1 + 4 = 5. Digits at even indices are added unchanged, and the sum mod 10 is
            // appended without taking its complement. For example, "12345678" gives 22 + 16 = 38,
            // so 8 is appended.
            case ID_CODE_32: {
                    int a1 = 0, a2 = 0;
                    for (i = 0; i < strlen(text); i++) {
                        if (i % 2 == 1) {
                            a1 += (2 * (text[i]-48)) / 10 + (2 * (text[i]-48)) % 10; // a1 += suma cyfr podwojonej cyfry
                        } else {
                            a2 += (text[i]-48);
                        }
                    }
                    i = (a1 + a2) % 10;
                    sl = strlen(text);
                    text[sl] = (byte)(i+48);
                    text[sl + 1] = '\0';
                } break;
            // After reversal, the rightmost digit and every second digit to its left go into a
            // with weight 3, and the others go into b. For example, "1234" reversed is "4321", so
            // a = 6 and b = 4, and 22 gives check digit 8, making "12348".
            case ID_5BARS: case ID_INDUST: case ID_3BARS:
            case ID_DATLOG: case ID_BCD: case ID_INVERT: case ID_COMP:
                a = b = 0;
                strrev(text);
                for (i = 0; i < strlen(text); i += 2) {
                    a += (text[i]-48);
                } /* odd */
                for (i = 1; i < strlen(text); i += 2) {
                    b += (text[i]-48);
                } /* even */
                // Reduced mod 10, so a weighted sum that is a multiple of 10 gives '0'.
                chd = (10 - (a * 3 + b) % 10) % 10;
                strrev(text);
                sl = strlen(text);
                text[sl] = (byte)(chd+48);
                text[sl + 1] = '\0';
                    break;
            case ID_DELDIST:
            case ID_CODE_93:
            case ID_PLESSEY:
                break;
            // The first check character, C, weights the digits 1 to 10 from the rightmost digit,
            // repeating, with '-' counted as 10, and takes the sum mod 11. A result of 10 is
            // written as '-'. For example, "123" gives 3 + 4 + 3 = 10, so "123-".
            case ID_CODE11: {
                    int acc, checkdigit;
                    sl = strlen(text);
                    strrev(text);
                    acc = 0;
                    for (i = 0; i < sl; i++) {
                        if (text[i] == '-') {
                            d = 10;
                        } else {
                            d = (text[i]-48);
                        }
                        acc += (i % 10 + 1) * d;
                    }
                    if ((checkdigit = acc % 11) == 10) {
                        // The '-' is stored as its character code and later cast to a byte like a
                        // digit would be.
                        checkdigit = '-';
                    } else {
                        checkdigit = (byte)(checkdigit+48);
                    }
                    strrev(text);
                    text[sl] = (byte)checkdigit;
                    text[sl + 1] = '\0';
                    // Once the text with C reaches 12 or more characters, a second check
                    // character, K, is computed the same way over the extended text, with weights
                    // cycling from 1 to 9.
                    if ((sl = strlen(text))>11) {
                        strrev(text); acc = 0;
                        for (i = 0; i < sl; i++) {
                            if (text[i] == '-') {
                                d = 10;
                            } else {
                                d = (text[i]-48);
                            }
                            acc += (i % 9 + 1) * d;
                        }
                        if ((checkdigit = acc % 11) == 10) {checkdigit = '-';} else {checkdigit = (byte)(checkdigit+48);}
                        strrev(text);
                        text[sl] = (byte)checkdigit;
                        text[sl + 1] = '\0';
                    }
                } break;
            case ID_CODE_128: break;
            // The digits at even indices of the reversed text (the rightmost, the third from
            // right, and so on) are gathered into par1 and put back in reading order. That number
            // is doubled and its digits summed into a, and the remaining digits are summed into b.
            // For example, "1234" gives par1 "24", then 48 and a = 12, and b = 4, so 16 leads to
            // check digit 4.
            case ID_MSI: {
                    a = b = 0;
                    strrev(text);    /* suma co drugiej cyfry poczynając od ostatniej */
                    // The loop leaves i at the first even index past the end, so par1[i/2] is the
                    // slot right after the gathered digits. For a length of 4 that is par1[2].
                    for (i=0; i<strlen(text); i+=2) {par1[i/2]=text[i];}
                        par1[i/2]='\0';
                    for (i=1; i<strlen(text); i+=2) {b+=(text[i]-48);}
                    strrev(par1);
                    // With at most 15 data digits, par1 holds at most 8 digits, so doubling it
                    // stays within int range.
                    sprintf(par1,"%d",parseInt(par1)*2); /* pomnożona przez 2 */
                    for (i=0; i<strlen(par1); i++) {a+=(par1[i]-48);}
                    // Reduced mod 10, so a zero remainder gives '0'.
                    chd=(10-(a+b)%10)%10; /* chd - cyfra kontrolna */
                    strrev(text);
                    sl=strlen(text); text[sl]=(byte)(chd+48);text[sl+1]='\0';
                } break;
            case ID_UPC_E2: case ID_UPC_E5: case ID_CODE_39FA: break;
            // Same scheme as the UPC-A add-on case, applied to the EAN main part. For example,
            // EAN-8 "1234567" gives b = 16 and a = 12, and 60 leads to check digit 0, making
            // "12345670" before the add-on is reattached.
            case ID_EAN_8A2: case ID_EAN_8A5: case ID_EAN_13A2: case ID_EAN_13A5:
                    if (splitBySpace(text, par1, par2)==false) {return -1;}
                    strrev(par1);
                    a = b = 0;
                    for (i = 0; i < strlen(par1); i++) {
                        if (i % 2 != 0) {
                            a += (par1[i]-48);
                        } else {
                            b += (par1[i]-48);
                        }
                    }
                    strrev(par1);
                    d = strlen(par1);
                    par1[d] = (byte)(((10 - (b * 3 + a) % 10) % 10)+48);
                    par1[d+1] = '\0';
                    sprintf(text,"%s %s",par1,par2);                     
                break;
            // Types not named in the switch, such as ITF, CODE_39 and CODOBAR, get no check digit
            // and succeed.
            default: return 0;
        }
        return 0;
    }

    /**
     * Sets module n in kod; n == 0 restarts the byte cursor. Bits are only ever ORed in, so
     * kod must start zeroed. Modules must arrive in order n = 0, 1, 2, … because bytec only
     * advances after bit 0 of each byte.
     */
    private void fillbit(byte[] kod, int wb, int n) {
        if (n == 0) {
            bytec = 0;
        }
        int bn = 7 - n % 8;
        if (wb == 1) {
            kod[bytec] |= bit[bn];
        }
        if (bn == 0) {
            bytec++;
        }

    }

    /**
     * Writes a single module, column n_digit (0 to 6), of the 7-module pattern for digit n. The
     * table row is the digit's numeric value. Callers loop n_digit from 0 to 6, and their choice
     * of table picks the digit's parity set.
     */
    private void code_eanupc(int[][] A_pattern_Irregular, int n, int n_digit, byte[] ein, byte[] kod) {
        if (A_pattern_Irregular[(byte2int(ein[n])-48)][n_digit] == 1) {
            fillbit(kod, 1, bitc++);
        } else {
            fillbit(kod, 0, bitc++);
        }
    }

    /**
     * Writes all 7 modules of add-on digit n from the given table. The caller picks the table per
     * digit from the ADD2 or ADD5 parity row.
     */
    private void code_upcadd(int[][] A_pattern_Irregular, int n, byte[] kbit, byte[] kod) {
        for (int i = 0; i < 7; i++) {
            if (A_pattern_Irregular[(byte2int(kbit[n])-48)][i] == 1) {
                fillbit(kod, 1, bitc++);
            } else {
                fillbit(kod, 0, bitc++);
            }
        }
    }

    /**
     * Interleaves a pair of digits. The five bars take their widths from digit n and the five
     * spaces from digit n + 1, and each element is 2 modules when its table entry is 1 and 1
     * module otherwise. Callers step n by 2.
     */
    private void code_itf(int n, byte[] ein, byte[] kod) {
        for (int i = 0; i < 5; i++) {
            for (int e = 0; e < ((ITF_patt[(byte2int(ein[n])-48)][i] == 1) ? 2 : 1); e++) {
                fillbit(kod, 1, bitc++);
            }
            for (int e = 0; e < ((ITF_patt[(byte2int(ein[n + 1])-48)][i] == 1) ? 2 : 1); e++) {
                fillbit(kod, 0, bitc++);
            }
        }
    }

    /**
     * Bars take their widths from ITF_patt, wide being 2 modules and narrow 1, and each bar is
     * followed by a one-module space. Spaces carry no data.
     */
    private void code_5bars(int n, byte[] ein, byte[] kod) {
        for (int i = 0; i < 5; i++) {
            for (int e = 0; e < ((ITF_patt[(byte2int(ein[n])-48)][i] == 1) ? 2 : 1); e++) {
                fillbit(kod, 1, bitc++);
            }
            fillbit(kod, 0, bitc++);
        }
    }

    /**
     * The inverse of code_5bars: the spaces carry the ITF_patt widths, and each space is followed
     * by a one-module bar.
     */
    private void code_invert(int n, byte[] ein, byte[] kod) {
        for (int i = 0; i < 5; i++) {
            for (int e = 0; e < ((ITF_patt[(byte2int(ein[n])-48)][i] == 1) ? 2 : 1); e++) {
                fillbit(kod, 0, bitc++);
            }
            fillbit(kod, 1, bitc++);
        }
    }
    
    /**
     * The five elements alternate, starting with a bar at i = 0. Each is 2 modules when its
     * ITF_patt entry is 1 and 1 module otherwise, and a one-module space ends the character.
     */
    private void code_3bars(int n, byte[] ein, byte[] kod) {
        int c;
        for (int i = 0; i < 5; i++) {
            c = (i % 2 == 0) ? 1 : 0;
            if (ITF_patt[(byte2int(ein[n])-48)][i] == 1) {
                fillbit(kod, c, bitc++);
                fillbit(kod, c, bitc++);
            } else {
                fillbit(kod, c, bitc++);
            }
        }
        fillbit(kod, 0, bitc++);
    }

    /**
     * Same element layout as code_3bars, but the widths come from COMP_patt.
     */
    private void code_comp(int n, byte[] ein, byte[] kod) {
        int c;
        for (int i = 0; i < 5; i++) {
            c = (i % 2 == 0) ? 1 : 0;
            if (COMP_patt[(byte2int(ein[n])-48)][i] == 1) {
                fillbit(kod, c, bitc++);
                fillbit(kod, c, bitc++);
            } else {
                fillbit(kod, c, bitc++);
            }
        }
        fillbit(kod, 0, bitc++);
    }
    
    /**
     * '-' selects row 10 and digits select their own value. Table entries 0, 1 and 2 give elements
     * 1, 2 or 3 modules wide, alternating from a bar. A one-module space separates characters.
     */
    private void code_code11(int n, byte[] ein, byte[] kod) {
        int c, r;
        if ((char) ein[n] == '-') {r = 10;} else {r = (byte2int(ein[n])-48);}
        for (int i = 0; i < 5; i++) {
            c = (i % 2 == 0) ? 1 : 0;
            if (CODE11_patt[r][i] == 0) { fillbit(kod, c, bitc++); }
            if (CODE11_patt[r][i] == 1) { fillbit(kod, c, bitc++); fillbit(kod, c, bitc++); }
            if (CODE11_patt[r][i] == 2) { fillbit(kod, c, bitc++); fillbit(kod, c, bitc++); fillbit(kod, c, bitc++); }
        }
        fillbit(kod, 0, bitc++);
    }
    
    /**
     * Four alternating elements with widths of 1 or 2 modules. Unlike the similar encoders, it
     * adds no trailing separator.
     */
    private void code_bcd(int n, byte[] ein, byte[] kod) {
        int c;
        for (int i = 0; i < 4; i++) {
            c = (i % 2 == 0) ? 1 : 0;
            if (BCD_patt[(byte2int(ein[n])-48)][i] == 1) {
                fillbit(kod, c, bitc++);
                fillbit(kod, c, bitc++);
            } else {
                fillbit(kod, c, bitc++);
            }
        }       
    }
    
    /**
     * Each of the four table entries becomes 3 modules. A 1 gives a bar 2 modules wide and 1 space
     * module, and a 0 gives 1 bar module and 2 space modules. Each digit therefore takes 12
     * modules.
     */
    private void code_msi(int n, byte[] ein, byte[] kod) {
        for (int i = 0; i < 4; i++) {
            if (MSI_patt[(byte2int(ein[n])-48)][i] == 1) {
                fillbit(kod, 1, bitc++);
                fillbit(kod, 1, bitc++);
                fillbit(kod, 0, bitc++);
            } else {
                fillbit(kod, 1, bitc++);
                fillbit(kod, 0, bitc++);
                fillbit(kod, 0, bitc++);
            }
        }  
    }

    /**
     * Finds the character's index in the 14 entries of DD_tab. A character that is not found emits
     * nothing and is silently skipped. Each of the 5 elements is a one-module bar followed by 3 or
     * 1 space modules, and 3 space modules end the character.
     */
    private void code_deldist(int n, byte[] ein, byte[] kod) {
        
        int i, e, k = 0;
        for (i = 0; i < 14 && byte2int(ein[n]) != DD_tab[i]; i++) {
        } /* szuka wskaznika i */

        if (i == 14) {
            return; /* niewlasciwy znak */
        }

        k = i;
        
        for (i = 0; i < 5; i++) {
            fillbit(kod, 1, bitc++);
            for (e = 0; e < ((DD_patt[k][i] == 1) ? 3 : 1); e++) {
                fillbit(kod, 0, bitc++);
            }
        }
        
        for (i = 0; i < 3; i++) {
            fillbit(kod, 0, bitc++);
        }
    }

    /**
     * Row a of CODE_93_patt gives six element widths, alternating from a bar. codify passes the
     * values 0 to 46 from filter93 and row 47 for the delimiter.
     */
    private void code_93(int a, byte[] kod) {
        int c;
        for (int i = 0; i < 6; i++) {
            c = (i % 2 == 0) ? 1 : 0;
            for (int d = 0; d < CODE_93_patt[a][i]; d++) {
                fillbit(kod, c, bitc++);
            }
        }        
    }    
    
    /**
     * Each pattern is 10 letters, which code_39 turns into modules. Slot 0 is filled too. The set
     * of filled slots matches exactly the codes that code_39's range check lets through.
     */
    private void alphabet_39() {
        patt39[0] = "adacbcbcac";
        patt39[(byte)' '] = "adbcacbcac";
        patt39[(byte)'$'] = "adadadacac";
        patt39[(byte)'%'] = "acadadadac";
        patt39[(byte)'*'] = "adacbcbcac";
        patt39[(byte)'+'] = "adacadadac";
        patt39[(byte)'-'] = "adacacbcbc";
        patt39[(byte)'.'] = "bdacacbcac";
        patt39[(byte)'/'] = "adadacadac";
        patt39['0'] = "acadbcbcac";
        patt39['1'] = "bcadacacbc";
        patt39['2'] = "acbdacacbc";
        patt39['3'] = "bcbdacacac";
        patt39['4'] = "acadbcacbc";
        patt39['5'] = "bcadbcacac";
        patt39['6'] = "acbdbcacac";
        patt39['7'] = "acadacbcbc";
        patt39['8'] = "bcadacbcac";
        patt39['9'] = "acbdacbcac";
        patt39['A'] = "bcacadacbc";
        patt39['B'] = "acbcadacbc";
        patt39['C'] = "bcbcadacac";
        patt39['D'] = "acacbdacbc";
        patt39['E'] = "bcacbdacac";
        patt39['F'] = "acbcbdacac";
        patt39['G'] = "acacadbcbc";
        patt39['H'] = "bcacadbcac";
        patt39['I'] = "acbcadbcac";
        patt39['J'] = "acacbdbcac";
        patt39['K'] = "bcacacadbc";  // K-Z
        patt39['L'] = "acbcacadbc";
        patt39['M'] = "bcbcacadac";
        patt39['N'] = "acacbcadbc";
        patt39['O'] = "bcacbcadac";
        patt39['P'] = "acbcbcadac";
        patt39['Q'] = "acacacbdbc";
        patt39['R'] = "bcacacbdac";
        patt39['S'] = "acbcacbdac";
        patt39['T'] = "acacbcbdac";
        patt39['U'] = "bdacacacbc";
        patt39['V'] = "adbcacacbc";
        patt39['W'] = "bdbcacacac";
        patt39['X'] = "adacbcacbc";
        patt39['Y'] = "bdacbcacac";
        patt39['Z'] = "adbcbcacac";
    }

    /**
     * Rejects with -1 any code whose patt39 slot alphabet_39 leaves empty. Otherwise it emits the
     * 10 pattern elements: 'a' and 'b' are dark runs of 1 and 2 modules, and 'c' and 'd' are light
     * runs of 1 and 2.
     */
    private int code_39(byte[] kod, int ch) {
        int i;
        // For example, ':' (58) falls in the 58 to 64 gap and ',' (44) is excluded explicitly, so
        // both are rejected instead of reaching a null pattern.
        if (ch < 32 || ch > 90 || (ch > 57 && ch < 65) || (ch > 32 && ch < 36) || (ch > 37 && ch < 42) || ch == 44) {
            return -1;
        }
        for (i = 0; i < 10; i++)
            switch (patt39[ch].charAt(i)) {
                case 'a': fillbit(kod, 1, bitc++); break;
                case 'b': fillbit(kod, 1, bitc++); fillbit(kod, 1, bitc++); break;
                case 'c': fillbit(kod, 0, bitc++); break;
                case 'd': fillbit(kod, 0, bitc++); fillbit(kod, 0, bitc++); break;
            }
        return 0;
    }

   /**
    * Each entry is 8 digits, which CODOBAR turns into module runs. Entries exist for '$', '+',
    * '-', '.', '/', the digits, ':' and lower-case 'a' to 'd'.
    */
   private void alphabet_CODOBAR() {
        pattCODOBAR['$'] = "23572329";
        pattCODOBAR['+'] = "23535348";
        pattCODOBAR['-'] = "23275329";
        pattCODOBAR['.'] = "43535328";
        pattCODOBAR['/'] = "43532358";
        pattCODOBAR['0'] = "23232759";
        pattCODOBAR['1'] = "23235729";
        pattCODOBAR['2'] = "23272359";
        pattCODOBAR['3'] = "57232329";
        pattCODOBAR['4'] = "23532729";
        pattCODOBAR['5'] = "53232729";
        pattCODOBAR['6'] = "27232359";
        pattCODOBAR['7'] = "27235329";
        pattCODOBAR['8'] = "27532329";
        pattCODOBAR['9'] = "53272329";
        pattCODOBAR[':'] = "53235348";

        pattCODOBAR['a'] = "21562628";
        pattCODOBAR['b'] = "26262158";
        pattCODOBAR['c'] = "21262658";
        pattCODOBAR['d'] = "21265628";
    }

    /**
     * The range check accepts exactly the codes alphabet_CODOBAR fills. Pattern digits '2', '4'
     * and '5' are dark runs of 2, 4 and 5 modules. Digits '1', '3' and '6' to '9' are light runs
     * of 2, 3 and 6 to 9 modules, which is why '1' yields 2 light modules.
     */
    private int CODOBAR(byte[] kod, int ch) {
        int i;
        if (ch < 36 || ch > 100 || (ch > 36 && ch < 43) || (ch > 43 && ch < 45) || (ch > 58 && ch < 97)) {
            return -1;
        }
        for (i = 0; i < 8; i++)
            switch (pattCODOBAR[ch].charAt(i)) {
                case '1': fillbit(kod, 0, bitc++); fillbit(kod, 0, bitc++); break;
                case '2': fillbit(kod, 1, bitc++); fillbit(kod, 1, bitc++); break;
                case '3': fillbit(kod, 0, bitc++); fillbit(kod, 0, bitc++); fillbit(kod, 0, bitc++); break;
                case '4': for (int _i = 0; _i < 4; _i++) fillbit(kod, 1, bitc++); break;
                case '5': for (int _i = 0; _i < 5; _i++) fillbit(kod, 1, bitc++); break;
                case '6': for (int _i = 0; _i < 6; _i++) fillbit(kod, 0, bitc++); break;
                case '7': for (int _i = 0; _i < 7; _i++) fillbit(kod, 0, bitc++); break;
                case '8': for (int _i = 0; _i < 8; _i++) fillbit(kod, 0, bitc++); break;
                case '9': for (int _i = 0; _i < 9; _i++) fillbit(kod, 0, bitc++); break;
            }
        return 0;
    }

    /**
     * The 3-module guard opens and closes UPC-A, EAN-13, EAN-8 and the add-on variants, and opens
     * UPC-E.
     */
    private void EANguard(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    } /* ■ □ ■ */

    /**
     * This 5-module pattern separates the left and right halves. For UPC-E, codify adds one dark
     * module after it to close the symbol.
     */
    private void EANcenter(byte[] kod) {
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
    } /* □ ■ □ ■ □ */

    /**
     * The 7 light modules separate the main symbol from its add-on.
     */
    private void ADDpause(byte[] kod) {
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++); /* 7 okien */
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
    }

    /**
     * The 4-module pattern starts a 2- or 5-digit add-on.
     */
    private void ADDguard(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
    } /* ■ □ ■ ■ */

    /**
     * This 2-module delimiter is written between add-on digits.
     */
    private void ADDdelin(byte[] kod) {
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    } /* □ ■ */

    /**
     * Besides ITF, this start pattern is used by CODE_D14, CODE_D16 and INDUST. DATLOGstart writes
     * the same four modules.
     */
    private void ITFstart(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
    } /* ■□■□ */

    /**
     * Closes ITF, CODE_D14, CODE_D16 and INDUST. DATLOGend writes the same modules.
     */
    private void ITFend(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    } /* ■ ■□■ */

    private void BARS5start(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
    }

    private void BARS5end(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
    }

    private void BARS3start(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
    }

    private void BARS3end(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    }

    private void COMPstart(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
    }

    private void COMPend(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
    }

    private void DATLOGstart(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
    }

    private void DATLOGend(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    }

    /**
     * Opens both BCD and Code 11 in codify.
     */
    private void BCDstart(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
    }

    /**
     * Closes both BCD and Code 11 in codify.
     */
    private void BCDend(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    }

    private void MSIstart(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
    }

    private void MSIstop(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    }

    private void INVERTstart(byte[] kod) {
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    }

    private void INVERTend(byte[] kod) {
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 0, bitc++);
        fillbit(kod, 1, bitc++);
    }
    
    // =====================================================================
    // ======================== IMPLEMENTACJA C ============================
    private int strlen(byte[] text) {
        for (int i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                return i;
            }
        }
        return text.length;
    }
    
    /**
     * Copies exactly number_of_chars bytes without stopping at a zero and terminates at that
     * index. The destination therefore needs number_of_chars + 1 bytes.
     */
    private void strncpy(byte[] destination, byte[] text, int number_of_chars) {
        for (int i = 0; i < number_of_chars; i++) {
            destination[i] = text[i];
        }
        destination[number_of_chars] = 0;
    }
    
    /**
     * Appends number_of_chars bytes to destination, decoded with the platform default charset.
     */
    private String strncpy(String destination, byte[] text, int number_of_chars) {
        byte[] tmp = new byte[number_of_chars];
        for (int i = 0; i < number_of_chars; i++) {
            tmp[i] = text[i];
        }
        return destination + new String(tmp);
    }
    
    /**
     * Copies number_of_chars bytes starting at offset. For example, offset 2 and count 3 on
     * "123450" give "345".
     */
    private void strncpy(byte[] destination, byte[] text, int offset, int number_of_chars) {
        for (int i = 0; i < number_of_chars; i++) {
            destination[i] = text[i + offset];
        }
        destination[number_of_chars] = 0;
    }
    
    private String strncpy(String destination, byte[] text, int offset, int number_of_chars) {
        byte[] tmp = new byte[number_of_chars];
        for (int i = 0; i < number_of_chars; i++) {
            tmp[i] = text[i + offset];
        }
        return destination + new String(tmp);
    }
    
    /**
     * strlen is recomputed on each pass, and the terminator goes at index strlen(text), so
     * destination needs one byte more than the text.
     */
    private void strcpy(byte[] destination, byte[] text) {
        for (int i = 0; i < strlen(text); i++) {
            destination[i] = text[i];
        }
        destination[strlen(text)] = 0;
    }
    
    /**
     * Each byte is cast to a char on its own, so ASCII text comes through unchanged.
     */
    private String strcpy(String destination, byte[] text) {
        for (int i = 0; i < strlen(text); i++) {
            destination += (char) text[i];
        }
        return destination;
    }    
    
    /**
     * A text that is not a number raises a checked Exception wrapping the NumberFormatException.
     */
    private int parseInt(byte[] number_text) throws Exception {
        try {
            return Integer.parseInt(byteTabToStr(number_text));
        } catch (NumberFormatException e) {
            throw new Exception(e.getMessage(), e);
        }
    }
    
    /**
     * Copies the zero-terminated prefixes of both arguments into Strings, formats them, and writes
     * the result back into destination with a terminator. Destination may also be one of the
     * inputs, because the inputs are copied before it is overwritten.
     */
    private void sprintf(byte[] destination, String format_text, byte[] where1, byte[] where2) {
        byte[] string1 = new byte[strlen(where1)];
        byte[] string2 = new byte[strlen(where2)];
        for (int i = 0; i < string1.length; i++) {
            string1[i] = where1[i];
        }
        for (int i = 0; i < string2.length; i++) {
            string2[i] = where2[i];
        }
        strcpy(destination, String.format(format_text, new String(string1), new String(string2)).getBytes());
    }    
    
    private void sprintf(byte[] destination, String format_text, byte[] where) {
        byte[] string = new byte[strlen(where)];
        for (int i = 0; i < string.length; i++) {
            string[i] = where[i];
        }
        strcpy(destination, String.format(format_text, new String(string)).getBytes());
    }
    
    private void sprintf(byte[] destination, String format_text, int where) {
        strcpy(destination, String.format(format_text, where).getBytes());
    }    
    
    /**
     * Expands the six digits of a UPC-E body in place to the 11 UPC-A digits that come before the
     * check digit. The last digit selects the rule. For example, "123450" uses case '0', with
     * front "12" and rear "345", and becomes "01200000345". A last byte that is not a digit leaves
     * kod unchanged.
     */
    private void MakeUPCAfromUPCE(byte[] kod) {        
        byte[] front = new byte[10];
        byte[] rear = new byte[10];
        switch (kod[5]) {
            case '0':
                strncpy(front, kod, 2);
                front[2] = 0;
                strncpy(rear, kod, 2, 3);
                rear[3] = 0;
                sprintf(kod, "0%s00000%s", front, rear);
                break;
            case '1':
                strncpy(front, kod, 2);
                front[2] = 0;
                strncpy(rear, kod, 2, 3);
                rear[3] = 0;
                sprintf(kod, "0%s10000%s", front, rear);
                break;
            case '2':
                strncpy(front, kod, 2);
                front[2] = 0;
                strncpy(rear, kod, 2, 3);
                rear[3] = 0;
                sprintf(kod, "0%s20000%s", front, rear);
                break;
            case '3':
                strncpy(front, kod, 3);
                front[3] = 0;
                strncpy(rear, kod, 3, 2);
                rear[2] = 0;
                sprintf(kod, "0%s00000%s", front, rear);
                break;
            case '4':
                strncpy(front, kod, 4);
                front[4] = 0;
                strncpy(rear, kod, 4, 1);
                rear[1] = 0;
                sprintf(kod, "0%s00000%s", front, rear);
                break;
            case '5':
                strncpy(front, kod, 5);
                front[5] = 0;
                sprintf(kod, "0%s00005", front);
                break;
            case '6':
                strncpy(front, kod, 5);
                front[5] = 0;
                sprintf(kod, "0%s00006", front);
                break;
            case '7':
                strncpy(front, kod, 5);
                front[5] = 0;
                sprintf(kod, "0%s00007", front);
                break;
            case '8':
                strncpy(front, kod, 5);
                front[5] = 0;
                sprintf(kod, "0%s00008", front);
                break;
            case '9':
                strncpy(front, kod, 5);
                front[5] = 0;
                sprintf(kod, "0%s00009", front);
                break;
        }
    }
    
    /**
     * Reads a byte as unsigned, 0 to 255, so (byte) 0xE9 gives 233 instead of -23.
     */
    private int byte2int(byte value) {
        return ((int)value) & 0xFF;
    }    
    
    /**
     * Computes the UPC-A check digit over the 11 expanded digits. After reversal, even indices
     * carry weight 3. For example, "01200000345" gives acc1 = 10 and acc2 = 5, and 35 leads to 5.
     * The text is reversed twice, so kod ends up unchanged.
     */
    private int GetCheckDigitForUPCE(byte[] kod) {
        int i;
        int acc1 = 0, acc2 = 0;
        strrev(kod);
        for (i = 0; i < 11; i++) {
            if (i % 2 != 0) {
                acc2 += byte2int(kod[i]) - 48;
            } else {
                acc1 += byte2int(kod[i]) - 48;
            }
        }
        strrev(kod);
        i = ((10 - (acc2 + 3 * acc1) % 10) % 10);
        return (i);

    }
    
    /**
     * Runs the whole encoding and returns 0 on success or -1 when the data is rejected. kod holds
     * 30 input bytes plus a terminator. ucharbuf's 61 bytes fit the doubled Code 39 full-ASCII
     * expansion and the Code 128 value list. par2 receives the add-on or the expanded UPC-A
     * digits.
     */
    private int codify(Barcode1DType codetype, String kod_str, CodeSymbol symbol, String outformat)
            throws Exception {
        byte[] kod = new byte[31];
        byte[] ucharbuf = new byte[61];
        byte[] par2 = new byte[31];
        int i, e, a, check;
        
        // The bytes returned by TTools.strLSBBytes are copied into kod up to their first zero,
        // with a terminator after them.
        strcpy(kod, TTools.strLSBBytes(kod_str));
        
        // Resetting bitc to 0 makes the first fillbit call start at n = 0, which also resets
        // bytec.
        symbol.npoz = 0; symbol.extfoot = 0;
        bitc = 0;        
        // The order matters: checkalphabet may strip a supplied check digit, and putcheckdigit
        // relies on it having left digits only.
        if (checkalphabet(codetype, kod) != 0) {
            return -1;
        }
        if (putcheckdigit(codetype, kod) != 0) {
            return -1;
        }
        // a is taken after the check digit is appended, so for EAN-13 it is 13 and not 12.
        a = codelen(codetype, kod);
        
        // The first 100 bytes are cleared because fillbit only ORs bits in. 100 bytes hold 800
        // modules.
        for (i = 0; i < 100; i++) {
            symbol.symbol[i] = 0;
        }
        
        switch (codetype) {

            // The main six digits are written with B_pattern for the first half and A_pattern for
            // the second. Then come the centre pattern, one dark module, a pause and the add-on,
            // which gets its own footer item.
            case ID_UPC_E2: case ID_UPC_E5: 
                if (splitBySpace(kod, ucharbuf, par2)==false) {return -1;} //podzial tablicy kod
                symbol.nfitem = 2;      /* 2 pozycje opisu slupkow */
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,ucharbuf);
                EANguard(symbol.symbol); //potem eanupc co ma czarno/bialne kreski
                symbol.fspec[0].start = bitc;
                for (i = 0; i < strlen(ucharbuf); i++) {
                    for (e = 0; e < 7; e++) {
                        if (i < strlen(ucharbuf) / 2) {
                            code_eanupc(B_pattern, i, e, ucharbuf, symbol.symbol);
                        }
                        else {
                            code_eanupc(A_pattern, i, e, ucharbuf, symbol.symbol);
                        }
                    }
                }
                // stop is the index of the last module of the digits, inclusive, while start is
                // the first.
                symbol.fspec[0].stop = bitc - 1;
                EANcenter(symbol.symbol);
                fillbit(symbol.symbol, 1, bitc++);
                ADDpause(symbol.symbol);
                symbol.fspec[1].text = strcpy(symbol.fspec[1].text,par2);
                symbol.fspec[1].start = bitc;
                if (codetype == Barcode1DType.ID_UPC_E2) {
                    int d;
                    try {
                        // The add-on value mod 4 picks an ADD2_pattern row, whose two entries
                        // choose B or A for each digit. For example, "12" gives 12 % 4 = 0, so row
                        // 0 is used.
                        d = Integer.parseInt(byteTabToStr(par2)) % 4;
                    } catch (NumberFormatException e2) {
                        return -1;
                    }
                    ADDguard(symbol.symbol);
                    code_upcadd(ADD2_pattern[d][0] == 1 ? B_pattern : A_pattern, 0, par2, symbol.symbol);
                    ADDdelin(symbol.symbol);
                    code_upcadd(ADD2_pattern[d][1] == 1 ? B_pattern : A_pattern, 1, par2, symbol.symbol);
                }
                if (codetype == Barcode1DType.ID_UPC_E5) {
                    int acc1 = 0, acc2 = 0, d;
                    // Add-on digits at positions 0, 2 and 4 get weight 3, and those at positions 1
                    // and 3 get weight 9, mod 10. For example, "52495" gives acc2 = 14 and acc1 =
                    // 11, so 42 + 99 = 141 and row 1 is used.
                    for (i = 0; i < 5; i += 2) {
                        acc2 += (byte2int(par2[i])-48);
                    }
                    for (i = 1; i < 5; i += 2) {
                        acc1 += (byte2int(par2[i])-48);
                    }
                    d = (acc2 * 3 + acc1 * 9) % 10;
                    ADDguard(symbol.symbol);
                    for (i = 0; i < 5; i++) {
                        code_upcadd(ADD5_pattern[d][i] == 1 ? B_pattern : A_pattern, i, par2, symbol.symbol);
                        // Delimiters are written between digits, not after the last one.
                        if (i < 4) {
                            ADDdelin(symbol.symbol);
                        }
                    }
                }
                symbol.fspec[1].stop = bitc - 1;
                break;

            // UPC-A with add-on. The five footer items are the leading digit, two groups of five
            // digits, the check digit and the add-on. The left six digits use A_pattern and the
            // right six use C_pattern.
            case ID_UPC_A2: case ID_UPC_A5: 
                if (!splitBySpace(kod, ucharbuf, par2)) {return -1;} //podzial tablicy kod
                symbol.nfitem = 5;  /* szt opisu slupkow */
                symbol.fspec[0].text = strncpy(symbol.fspec[0].text,ucharbuf,1);
                symbol.fspec[1].text = strncpy(symbol.fspec[1].text,ucharbuf,1,5);
                symbol.fspec[2].text = strncpy(symbol.fspec[2].text,ucharbuf,6,5);
                symbol.fspec[3].text = strncpy(symbol.fspec[3].text,ucharbuf,11,1);
                symbol.fspec[4].text = strcpy(symbol.fspec[4].text,par2);
                symbol.fspec[0].start = symbol.fspec[0].stop = 0;
                EANguard(symbol.symbol); //potem eanupc co ma czarno/bialne kreski
                for (i = 0; i < strlen(ucharbuf)/2; i++) {
                    for (e = 0; e < 7; e++) {
                        code_eanupc(A_pattern, i, e, ucharbuf, symbol.symbol);
                    }
                    // start is taken after the first digit has been encoded, so the second footer
                    // item is centred over digits 1 to 5 only.
                    if (i==0) {symbol.fspec[1].start=bitc;}
                }
                symbol.fspec[1].stop=bitc-1;
                EANcenter(symbol.symbol);
                symbol.fspec[2].start=bitc;
                for (i = strlen(ucharbuf) / 2; i < strlen(ucharbuf); i++) {
                    for (e = 0; e < 7; e++) {
                        code_eanupc(C_pattern, i, e, ucharbuf, symbol.symbol);
                    }
                    // stop is taken before the last digit, so the check digit falls outside the
                    // third footer item.
                    if (i==strlen(ucharbuf)-2) {symbol.fspec[2].stop=bitc-1;}
                }
                EANguard(symbol.symbol);
                symbol.fspec[3].start=bitc;
                // Eight light modules after the guard make room for the check-digit text. Its stop
                // equals bitc and is not reduced by one.
                for (i=0; i<8; i++) {fillbit(symbol.symbol,0,bitc++);}
                symbol.fspec[3].stop=bitc;
                ADDpause(symbol.symbol);
                symbol.fspec[4].start=bitc;
                if (codetype == Barcode1DType.ID_UPC_A2) {
                    int d;
                    try {
                        d = Integer.parseInt(byteTabToStr(par2)) % 4;
                    } catch (NumberFormatException e2) {
                        return -1;
                    }
                    ADDguard(symbol.symbol);
                    code_upcadd(ADD2_pattern[d][0] == 1 ? B_pattern : A_pattern, 0, par2, symbol.symbol);
                    ADDdelin(symbol.symbol);
                    code_upcadd(ADD2_pattern[d][1] == 1 ? B_pattern : A_pattern, 1, par2, symbol.symbol);
                }
                if (codetype == Barcode1DType.ID_UPC_A5) {
                    int acc1 = 0, acc2 = 0, d;
                    for (i = 0; i < 5; i += 2) {
                        acc2 += (byte2int(par2[i])-48);
                    }
                    for (i = 1; i < 5; i += 2) {
                        acc1 += (byte2int(par2[i])-48);
                    }
                    d = (acc2 * 3 + acc1 * 9) % 10;
                    ADDguard(symbol.symbol);
                    for (i = 0; i < 5; i++) {
                        code_upcadd(ADD5_pattern[d][i] == 1 ? B_pattern : A_pattern, i, par2, symbol.symbol);
                        if (i<4) {ADDdelin(symbol.symbol);}
                    }
                }
                symbol.fspec[4].stop=bitc-1;
                break;

            // a is 12. Digits 0 to 5 go on the left with A_pattern and 6 to 11 on the right with
            // C_pattern, for a total of 3 + 42 + 5 + 42 + 3 = 95 modules. A stop of 0 puts the
            // first digit left of the bars in exportImage, and the last digit is centred at the
            // right edge.
            case ID_UPC_A:  //6/6
                symbol.nfitem = 4;  /* szt opisu slupkow */
                symbol.fspec[0].text= strncpy(symbol.fspec[0].text,kod,1);
                symbol.fspec[1].text= strncpy(symbol.fspec[1].text,kod,1,5); 
                symbol.fspec[2].text= strncpy(symbol.fspec[2].text,kod,6,5); 
                symbol.fspec[3].text= strncpy(symbol.fspec[3].text,kod,11,1);
                symbol.fspec[0].start=symbol.fspec[0].stop=0;//okno przed
                EANguard(symbol.symbol); //■ □ ■ potem eanupc co ma czarno/bialne kreski
                for (i = 0; i < a / 2; i++) {
                    for (e = 0; e < 7; e++) {
                        code_eanupc(A_pattern, i, e, kod, symbol.symbol);
                    }
                    if (i == 0) {symbol.fspec[1].start = bitc;} //band pozycji dla pierwszej cyfry
                }
                symbol.fspec[1].stop = bitc - 1;
                EANcenter(symbol.symbol); //□ ■ □ ■ □
                symbol.fspec[2].start = bitc;
                for (i = a / 2; i < a; i++) {
                    for (e = 0; e < 7; e++) {
                        code_eanupc(C_pattern, i, e, kod, symbol.symbol);
                    }
                    if (i == a - 2) {symbol.fspec[2].stop = bitc - 1;}
                }
                EANguard(symbol.symbol);
                symbol.fspec[3].start = symbol.fspec[3].stop = bitc;
                break; /* okno za */

            // The body is copied into par2 and expanded to UPC-A to find the check digit. The
            // check digit's UPCEOddEven row then picks B_pattern (1) or A_pattern for each of the
            // 6 digits. nfitem is 1, so only fspec[0] is reported, and the symbol is 3 + 42 + 5 +
            // 1 = 51 modules.
            case ID_UPC_E: // 1/ 1/1/4/1/
                strcpy(par2,kod);
                MakeUPCAfromUPCE(par2);
                check = GetCheckDigitForUPCE(par2);
                symbol.fspec[1].text = String.format("%d",0);
                symbol.fspec[2].text = String.format("%d",check);
                symbol.nfitem = 1;
                symbol.fspec[0].text= strcpy(symbol.fspec[0].text,kod);
                EANguard(symbol.symbol); //█▒█;
                symbol.fspec[0].start = bitc;
                for (i = 0; i < a; i++) {
                    for (e = 0; e < 7; e++) {
                        if (UPCEOddEven[check][i] == 1) {
                            code_eanupc(B_pattern, i, e, kod, symbol.symbol);
                        } //if-else
                        else {
                            code_eanupc(A_pattern, i, e, kod, symbol.symbol);
                        }
                    }
                }
                symbol.fspec[0].stop = bitc - 1;
                EANcenter(symbol.symbol);
                fillbit(symbol.symbol, 1, bitc++);
                break; /* 010101 na koniec */

            // The leading digit gets no bars of its own. Its value selects a select_patt row that
            // decides between A and B for positions 1 to 6, and positions 7 to 12 use C_pattern,
            // for 95 modules in all.
            case ID_EAN_13:  //1/6/6 #obrobic
                symbol.nfitem = 3;  /* szt opisu slupkow */
                symbol.fspec[0].text= strncpy(symbol.fspec[0].text,kod,1);
                symbol.fspec[1].text= strncpy(symbol.fspec[1].text,kod,1,6);
                symbol.fspec[2].text= strncpy(symbol.fspec[2].text,kod,7,6);
                symbol.fspec[0].start=symbol.fspec[0].stop=0;//okno przed
                EANguard(symbol.symbol); //okno przed więc 1/1 nie istnieje
                symbol.fspec[1].start=bitc;
                // i + 1 skips the leading digit, so the 6 left positions are 1 to 6.
                for (i = 0; i < a / 2; i++) {
                    for (e = 0; e < 7; e++) {
                        if (select_patt[byte2int(kod[0])-48][i] == 1) {
                            code_eanupc(A_pattern, i + 1, e, kod, symbol.symbol);
                        } //if-else
                        else {
                            code_eanupc(B_pattern, i + 1, e, kod, symbol.symbol);
                        }
                    }
                }
                symbol.fspec[1].stop = bitc - 1;
                EANcenter(symbol.symbol);
                symbol.fspec[2].start = bitc;
                // a / 2 + 1 = 7, so the right half covers positions 7 to 12.
                for (i = a / 2 + 1; i < a; i++) {
                    for (e = 0; e < 7; e++) {
                        code_eanupc(C_pattern, i, e, kod, symbol.symbol);
                    }
                }
                symbol.fspec[2].stop = bitc - 1;
                EANguard(symbol.symbol);
                break;

            // Four digits on each side give 3 + 28 + 5 + 28 + 3 = 67 modules.
            case ID_EAN_8: //4/4
                symbol.nfitem = 2;  /* szt opisu slupkow */
                symbol.fspec[0].text= strncpy(symbol.fspec[0].text,kod,4);
                symbol.fspec[1].text= strncpy(symbol.fspec[1].text,kod,4,4); 
                EANguard(symbol.symbol); //okno przed
                symbol.fspec[0].start = bitc;
                for (i = 0; i < a / 2; i++) {
                    for (e = 0; e < 7; e++) {
                        code_eanupc(A_pattern, i, e, kod, symbol.symbol);
                    }
                }
                symbol.fspec[0].stop = bitc - 1;
                EANcenter(symbol.symbol);
                symbol.fspec[1].start = bitc;
                for (i = a / 2; i < a; i++) {
                    for (e = 0; e < 7; e++) {
                        code_eanupc(C_pattern, i, e, kod, symbol.symbol);
                    }
                }
                symbol.fspec[1].stop = bitc - 1;
                EANguard(symbol.symbol);
                break;

            // The digits are written as Code 39 between two '*' characters. Every linear type with
            // extfoot set centres its text over the middle half. For example, 100 modules give
            // start 25 and stop 75.
            case ID_CIP:
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                alphabet_39();
                code_39(symbol.symbol, (byte)'*'); //obrobic
                for (i = 0; i < a; i++)
                if (code_39(symbol.symbol, Character.toUpperCase((char)kod[i])) < 0)
                    return -1;
                code_39(symbol.symbol, (byte)'*');
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // The 9-digit number with its check digit is converted into six base-32 characters via
            // CODE32_tab, least significant first. Six places are enough because 32^6 = 1073741824
            // exceeds 999999999.
            case ID_CODE_32:
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text, kod);
                {int ch;
                try {
                    ch = Integer.parseInt(byteTabToStr(kod));
                } catch (NumberFormatException e2) {
                    return -1;
                }
                for (i = 0;i<6;i++) {
                    ucharbuf[i] = (byte)CODE32_tab[ch%32]; 
                    ch/=32;
                }
                // Reversing the terminated buffer puts the most significant base-32 character
                // first before it is encoded.
                ucharbuf[6]= '\0'; } strrev(ucharbuf); //obrobic
                alphabet_39(); code_39(symbol.symbol,(byte)'*');
                for (i=0; i<6; i++) if(code_39(symbol.symbol, ucharbuf[i])<0) return -1;
                code_39(symbol.symbol,(byte)'*');
                symbol.fspec[0].start = bitc/4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // 4 dark and 16 light modules surround an ITF body on each side, mirrored at the end.
            // a is 14 or 16, which the step of 2 turns into 7 or 8 pairs.
            case ID_CODE_D14: case ID_CODE_D16: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.npoz = 4;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                for(i=0; i<4; i++) {fillbit(symbol.symbol,1,bitc++); }
                for(i=0; i<16; i++) {fillbit(symbol.symbol,0,bitc++); }
                ITFstart(symbol.symbol); for (i = 0; i < a; i += 2) {
                    code_itf(i, kod, symbol.symbol);
                }
                ITFend(symbol.symbol);
                for(i=0; i<16; i++) {fillbit(symbol.symbol,0,bitc++); }
                for(i=0; i<4; i++) {fillbit(symbol.symbol,1,bitc++); }
                symbol.fspec[0].start = bitc/4;
                symbol.fspec[0].stop = 3*bitc/4;
                break;

            // The start is five bar-space pairs and the end is three bar-space pairs followed by
            // two bars that each have 3 light modules.
            case ID_DELDIST: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                for (i = 0; i < 5; i++) {
                    fillbit(symbol.symbol, 1, bitc++);
                    fillbit(symbol.symbol, 0, bitc++);
                }
                for (i = 0; i < a; i++) {
                    code_deldist(i, kod, symbol.symbol);
                }
                for (i = 0; i < 3; i++) {
                    fillbit(symbol.symbol, 1, bitc++);
                    fillbit(symbol.symbol, 0, bitc++);
                }
                for (i = 0; i < 2; i++) {
                    fillbit(symbol.symbol, 1, bitc++);
                    fillbit(symbol.symbol, 0, bitc++);
                    fillbit(symbol.symbol, 0, bitc++);
                    fillbit(symbol.symbol, 0, bitc++);
                }
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            case ID_CODE_39:
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                alphabet_39();
                code_39(symbol.symbol, (byte)'*');
                for (i = 0; i < a; i++)
                if (code_39(symbol.symbol, Character.toUpperCase((char)kod[i])) < 0)
                    return -1;
                code_39(symbol.symbol, (byte)'*');
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // Two Code 93 check values are appended. The first uses weights 1 to 20 from the
            // right, mod 47. The second also covers the first check, with weights 1 to 15. For
            // example, {10, 1} gives 21, and then {10, 1, 21} gives 53 % 47 = 6.
            case ID_CODE_93:
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                byte[] filtered = filter93(kod);
                // The copy goes into ucharbuf because filter93's result has no room for the two
                // appended check values.
                System.arraycopy(filtered, 0, ucharbuf, 0, filtered.length);
                i = 0;
                for (e = 0; e < a; e++) {
                    i += byte2int(ucharbuf[a - e - 1]) * (e % 20 + 1);
                }
                ucharbuf[a] = (byte)(i % 47);
                a += 1;
                i = 0;
                for (e = 0; e < a; e++) {
                    i += ucharbuf[a - e - 1] * (e % 15 + 1);
                }
                ucharbuf[a] = (byte)(i % 47);
                a += 1;
                code_93(47, symbol.symbol); //symbol kontrolny (*)
                for (i=0; i<a; i++) { code_93(byte2int(ucharbuf[i]), symbol.symbol); }
                code_93(47,symbol.symbol);   //symbol kontrolny (*)
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // checkalphabet ensured an even number of digits, so each pass of code_itf reads a
            // pair at i and i + 1.
            case ID_ITF: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                ITFstart(symbol.symbol); for (i = 0; i < a; i += 2) {
                    code_itf(i, kod, symbol.symbol);
                }
                ITFend(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            case ID_5BARS: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                BARS5start(symbol.symbol); for (i = 0; i < a; i++) {
                    code_5bars(i, kod, symbol.symbol);
                }
                BARS5end(symbol.symbol);

                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // The same digit encoder as 5BARS, framed by the ITF start and end patterns.
            case ID_INDUST: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                ITFstart(symbol.symbol); for (i = 0; i < a; i++) {
                    code_5bars(i, kod, symbol.symbol);
                }
                ITFend(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            case ID_3BARS: //obrobic
                symbol.extfoot=1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                BARS3start(symbol.symbol); for (i = 0; i < a; i++) {
                    code_3bars(i, kod, symbol.symbol);
                }
                BARS3end(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // Uses code_3bars for the digits between the DATLOG start and end patterns.
            case ID_DATLOG: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                DATLOGstart(symbol.symbol); for (i = 0; i < a; i++) {
                    code_3bars(i, kod, symbol.symbol);
                }
                DATLOGend(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            case ID_BCD: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                BCDstart(symbol.symbol); for (i = 0; i < a; i++) {
                    code_bcd(i, kod, symbol.symbol);
                }
                
                BCDend(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // Code 11 characters are framed by the BCD start and end patterns.
            case ID_CODE11: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                BCDstart(symbol.symbol); for (i = 0; i < a; i++) {
                    code_code11(i, kod, symbol.symbol);
                }
                
                BCDend(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            case ID_INVERT: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                INVERTstart(symbol.symbol); for (i = 0; i < a; i++) {
                    code_invert(i, kod, symbol.symbol);
                }
                
                INVERTend(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            case ID_COMP: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                COMPstart(symbol.symbol); for (i = 0; i < a; i++) {
                    code_comp(i, kod, symbol.symbol);
                }
                
                COMPend(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            case ID_MSI: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                MSIstart(symbol.symbol); for (i = 0; i < a; i++) {
                    code_msi(i, kod, symbol.symbol);
                }
                
                MSIstop(symbol.symbol);
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // No start or stop characters are added here. Any 'a' to 'd' in the input is encoded
            // where it stands, like any other character.
            case ID_CODOBAR: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text, kod);
                alphabet_CODOBAR();
                for (i = 0; i < a; i++)
                if (CODOBAR(symbol.symbol, byte2int(kod[i])) < 0)
                    return -1;
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;
                
            // The check value starts with the start value and adds each later value times its
            // position. For example, "AB" gives 104 + 1 * 33 + 2 * 34 = 205, and 205 % 103 = 102
            // is appended, raising the count to 4. Each value is then drawn from six CODE128_patt
            // widths, starting with a bar.
            case ID_CODE_128: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod); filter128(kod, ucharbuf);
                e = byte2int(ucharbuf[1]);  /* pierwszy znak */
                // a is reloaded from the count slot, replacing the codelen result. Value i sits at
                // index i + 1 because slot 0 holds the count.
                for (i=1; i<(a=ucharbuf[0]); i++) {e+=i*ucharbuf[i+1];  /* i = pozycja znaku */} /* +1 bo znak na licznik*/                
                ucharbuf[++a] = (byte)(e % 103);
                ucharbuf[0] = (byte)a;
                for (i = 1; i <= ucharbuf[0]; i++) { //1 - options
                    for(e=0; e<6; e++) { //6 bo długosc czarno/bialej
                        for(int t=0; t<CODE128_patt[ucharbuf[i]][e]; t++) //bo parzyste czarne
                            fillbit(symbol.symbol, e%2==0?1:0,bitc++);
                    }
                }
                // The stop pattern has seven widths, alternating from a bar.
                for(i=0; i<7; i++) { //stop option
                    for(e=0; e<CODE128_stop[i]; e++) fillbit(symbol.symbol, i%2==0?1:0,bitc++);
                }
                symbol.fspec[0].start = bitc/4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;

            // EAN-8 with add-on. The main part, which includes the check digit, fills footer items
            // 0 and 1, and the add-on follows a pause and becomes item 2.
            case ID_EAN_8A2: case ID_EAN_8A5:{
                    if (splitBySpace(kod, ucharbuf, par2)==false) {return -1;} //podzial tablicy kod
                    symbol.nfitem = 3;      /* okna opisu slupkow */
                    
                    symbol.fspec[0].text = strncpy(symbol.fspec[0].text,ucharbuf,4);
                    symbol.fspec[1].text = strncpy(symbol.fspec[1].text,ucharbuf,4,4);
                    symbol.fspec[2].text = strcpy(symbol.fspec[2].text,par2);
                    
                    EANguard(symbol.symbol); //potem eanupc co ma czarno/bialne kreski
                    symbol.fspec[0].start = bitc;
                    for (i = 0; i < strlen(ucharbuf) / 2; i++) {
                        for (e = 0; e < 7; e++) {
                            code_eanupc(A_pattern, i, e, ucharbuf, symbol.symbol);
                        }
                    }
                    
                    symbol.fspec[0].stop = bitc - 1;
                    EANcenter(symbol.symbol);
                    
                    symbol.fspec[1].start = bitc; for (i = strlen(ucharbuf) / 2; i < strlen(ucharbuf); i++) {
                        for (e = 0; e < 7; e++) {
                            code_eanupc(C_pattern, i, e, ucharbuf, symbol.symbol);
                        }
                    }
                    symbol.fspec[1].stop = bitc - 1;
                    EANguard(symbol.symbol);
                    
                    ADDpause(symbol.symbol);
                    symbol.fspec[2].start = bitc;
                    if (codetype == Barcode1DType.ID_EAN_8A2) {
                        int d;
                        try {
                            d = Integer.parseInt(byteTabToStr(par2)) % 4;
                        } catch (NumberFormatException e2) {
                            return -1;
                        }
                        ADDguard(symbol.symbol);
                        code_upcadd(ADD2_pattern[d][0] == 1 ? B_pattern : A_pattern, 0, par2, symbol.symbol);
                        ADDdelin(symbol.symbol);
                        code_upcadd(ADD2_pattern[d][1] == 1 ? B_pattern : A_pattern, 1, par2, symbol.symbol);
                    }
                    if (codetype ==Barcode1DType.ID_EAN_8A5) {
                        int acc1 = 0, acc2 = 0, d;
                        for (i = 0; i < 5; i += 2) {
                            acc2 += (byte2int(par2[i])-48);
                        }
                        for (i = 1; i < 5; i += 2) {
                            acc1 += (byte2int(par2[i])-48);
                        }
                        d = (acc2 * 3 + acc1 * 9) % 10;
                        ADDguard(symbol.symbol);
                        for (i = 0; i < 5; i++) {
                            code_upcadd(ADD5_pattern[d][i] == 1 ? B_pattern : A_pattern, i, par2, symbol.symbol);
                            if (i<4) {ADDdelin(symbol.symbol);}
                        }
                    }
                    symbol.fspec[2].stop=bitc-1;
                }break;

            // EAN-13 with add-on. kod[0] and ucharbuf[0] are both the leading digit, so either one
            // selects the select_patt row.
            case ID_EAN_13A2: case ID_EAN_13A5: 
                if (splitBySpace(kod, ucharbuf, par2)==false) {return -1;} //podzial tablicy kod
                    symbol.nfitem = 4;      /* okna opisu slupkow */
                    
                    symbol.fspec[0].text = strncpy(symbol.fspec[0].text,ucharbuf,1);
                    symbol.fspec[1].text = strncpy(symbol.fspec[1].text,ucharbuf,1,6);
                    symbol.fspec[2].text = strncpy(symbol.fspec[2].text,ucharbuf,7,6);
                    symbol.fspec[3].text = strcpy(symbol.fspec[3].text,par2);
                    
                    symbol.fspec[0].start = symbol.fspec[0].stop = 0;
                    EANguard(symbol.symbol); //potem eanupc co ma czarno/bialne kreski
                    symbol.fspec[1].start = bitc;
                    for (i = 0; i < strlen(ucharbuf) / 2; i++) {
                        for (e = 0; e < 7; e++) {
                            if (select_patt[byte2int(kod[0])-48][i]==1) code_eanupc(A_pattern, i+1, e, ucharbuf, symbol.symbol);
                            else                        code_eanupc(B_pattern, i+1, e, ucharbuf, symbol.symbol);
                        }
                    }
                    
                    symbol.fspec[1].stop = bitc - 1;
                    EANcenter(symbol.symbol);
                    symbol.fspec[2].start = bitc; for (i = strlen(ucharbuf) / 2+1; i < strlen(ucharbuf); i++) {
                        for (e = 0; e < 7; e++) {
                            code_eanupc(C_pattern, i, e, ucharbuf, symbol.symbol);
                        }
                    }
                    symbol.fspec[2].stop = bitc - 1;
                    EANguard(symbol.symbol);
                    
                    ADDpause(symbol.symbol);
                    symbol.fspec[3].start = bitc;
                    if (codetype == Barcode1DType.ID_EAN_13A2) {
                        int d;
                        try {
                            d = Integer.parseInt(byteTabToStr(par2)) % 4;
                        } catch (NumberFormatException e2) {
                            return -1;
                        }
                        ADDguard(symbol.symbol);
                        code_upcadd(ADD2_pattern[d][0]==1 ? B_pattern : A_pattern, 0, par2, symbol.symbol);
                        ADDdelin(symbol.symbol);
                        code_upcadd(ADD2_pattern[d][1]==1 ? B_pattern : A_pattern, 1, par2, symbol.symbol);
                    }
                    if (codetype ==Barcode1DType.ID_EAN_13A5) {
                        int acc1 = 0, acc2 = 0, d;
                        for (i = 0; i < 5; i += 2) {
                            acc2 += (byte2int(par2[i])-48);
                        }
                        for (i = 1; i < 5; i += 2) {
                            acc1 += (byte2int(par2[i])-48);
                        }
                        d = (acc2 * 3 + acc1 * 9) % 10;
                        ADDguard(symbol.symbol);
                        for (i = 0; i < 5; i++) {
                            code_upcadd(ADD5_pattern[d][i]==1 ? B_pattern : A_pattern, i, par2, symbol.symbol);
                            if (i<4) ADDdelin(symbol.symbol);
                        }
                    }
                    symbol.fspec[3].stop = bitc-1;
                break;

            // The expanded text comes from filter39_FullASCII. a is recomputed from ucharbuf
            // because codelen returns 0 for this type.
            case ID_CODE_39FA: //obrobic
                symbol.extfoot = 1;
                symbol.nfitem = 1;
                symbol.fspec[0].text = strcpy(symbol.fspec[0].text,kod);
                filter39_FullASCII(kod, ucharbuf); a = strlen(ucharbuf);
                alphabet_39();
                code_39(symbol.symbol, (byte)'*');
                for (i = 0; i < a; i++)
                if (code_39(symbol.symbol, byte2int(ucharbuf[i])) < 0)
                    return -1;
                code_39(symbol.symbol, (byte)'*');
                symbol.fspec[0].start = bitc / 4;
                symbol.fspec[0].stop = 3 * bitc / 4;
                break;
        }
        // nstripes becomes the total number of modules emitted. getStripe and exportImage bound
        // their loops by it.
        symbol.nstripes = bitc;
        return 0;
    }
   
    /**
     * Reverses the zero-terminated prefix in place and rewrites the terminator. For example, "123"
     * becomes "321".
     */
    private void strrev(byte[] text) {
        int len = strlen(text);
        byte[] tmp = new byte[len];
        for (int i = 0; i < len; i++) {
            tmp[len - 1 - i] = text[i];
        }
        for (int i = 0; i < tmp.length; i++) {
            text[i] = tmp[i];
        }
        text[tmp.length] = 0;
    }
    
    /**
     * Turns the zero-terminated prefix into a String using the default charset. The callers feed
     * the result to Integer.parseInt.
     */
    private String byteTabToStr(byte[] tab) {
        byte[] tmp = new byte[strlen(tab)];
        for (int i = 0; i < strlen(tab); i++) {
            tmp[i] = tab[i];
        }
        return new String(tmp);
    }    
}
