package pl.com.galnolix.docnumberformatter;

/**
 * Klasa formatowania numerow dokumentow
 *
 * 
 */
public class TDocumentNumberFormatter {

    /**
     * Tworzenie pojedynczego numeru dokumentu
     *
     */
    public static String createDocumentNumber(String ac_format, IDocumentNumberFormatData ai_docNumberFormatData) {
        // Each pattern is substituted at its first occurrence only.
        return createDocumentNumberFull(ac_format, ai_docNumberFormatData);
    }

    /**
	 *
	 * Metoda fabryczna do tworzenia wartosci implementujacej
	 * interfejs IDocumentNumberFormatData
	 *
	 */
	 public static IDocumentNumberFormatData createDocumentFormatData()
	 {
        return new TNumberFormatData();
	 }

    /**
     * Metoda tworzaca numer dokumentu wedlug formatu
     *
     * @param ac_format
     * @param ai_docNumberFormatData
     * @return
     */
    private static String createDocumentNumberFull(String ac_format, IDocumentNumberFormatData ai_docNumberFormatData) {
        // Markers are replaced in a fixed order against the text as it stands after earlier steps,
        // so an inserted value such as the comment can itself be matched as a later marker.
        StringBuffer l_sb_number = new StringBuffer(ac_format);
        int li_place;
        int[] ali_parsed;
        /*
         find substitution for
				\B - document comment
         */
        li_place = l_sb_number.indexOf("\\B");
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getComment() != null) {
                // The comment is inserted as is, with no conversion.
                l_sb_number.replace(li_place, li_place+"\\B".length(), ai_docNumberFormatData.getComment());
            } else {
                l_sb_number.replace(li_place, li_place+"\\B".length(), "");
            }
        }
        /*
        find substitution for
				\R - document year (2009)
         */
        li_place = l_sb_number.indexOf("\\R");
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getDocumentDate() != null) {
                // A null date leaves the \R marker in the result, unlike \B, which becomes empty.
                l_sb_number.replace(li_place, li_place+"\\R".length(), ai_docNumberFormatData.getDocumentDate().toStringFormatted("yyyy"));
            }
        }
        /*
        find substitution for
				\r - document year (09)
         */
        li_place = l_sb_number.indexOf("\\r");
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getDocumentDate() != null) {
                l_sb_number.replace(li_place, li_place+"\\r".length(), ai_docNumberFormatData.getDocumentDate().toStringFormatted("yy"));
            }
        }
        /*
        find substitution for
				\M - document month (12)
         */
        li_place = l_sb_number.indexOf("\\M");
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getDocumentDate() != null) {
                l_sb_number.replace(li_place, li_place+"\\M".length(), ai_docNumberFormatData.getDocumentDate().toStringFormatted("MM"));
            }
        }
        /*
        find substitution for
				\D - document day of month (09)
         */
        li_place = l_sb_number.indexOf("\\D");
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getDocumentDate() != null) {
                l_sb_number.replace(li_place, li_place+"\\D".length(), ai_docNumberFormatData.getDocumentDate().toStringFormatted("dd"));
            }
        }
        /*
        find substitution for
				[X]N - document counter
				X- optional number-field size (none = no zero padding)
         */
        ali_parsed = findPattern(l_sb_number, "N", true /*case insensitive*/);
        li_place = ali_parsed[0];
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getDocumentCounter() != null) {
                l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareInt(ali_parsed[2], ai_docNumberFormatData.getDocumentCounter()));
            }
        }
        /*
        find substitution for
				[X]C - document counter by month
				X- optional number-field size (none = no zero padding)
         */
        ali_parsed = findPattern(l_sb_number, "C", true /*case insensitive*/);
        li_place = ali_parsed[0];
        if (li_place > -1)
        {
            // Falls back to the plain document counter when there is no monthly counter.
            if (ai_docNumberFormatData.getDocumentCounterMonthly() != null)
                l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareInt(ali_parsed[2], ai_docNumberFormatData.getDocumentCounterMonthly()));
            else if (ai_docNumberFormatData.getDocumentCounter() != null)
                l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareInt(ali_parsed[2], ai_docNumberFormatData.getDocumentCounter()));
        }
        /*
        find substitution for
				[X]L - document counter by mag
				X- optional number-field size (none = no zero padding)
         */
        ali_parsed = findPattern(l_sb_number, "L", true /*case insensitive*/);
        li_place = ali_parsed[0];
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getDocumentCounterByMag() != null) {
                l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareInt(ali_parsed[2], ai_docNumberFormatData.getDocumentCounterByMag()));
            }
        }

        // flags for [k] and [K]
        boolean lb_foundDefBarcode = false;
        boolean lb_foundPos = false;
        /*
        find substitution for
				[X]K - default barcode
				X- optional number-field size (none = value as is)
         */
        ali_parsed = findPattern(l_sb_number, "K", false /*case sensitive*/, 20/*max-number of digit*/);
        li_place = ali_parsed[0];
        if (li_place > -1)
        {
            lb_foundDefBarcode = true;
            if (ai_docNumberFormatData.getDefaultBarcode() != null) {
                l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareString(ali_parsed[2], ai_docNumberFormatData.getDefaultBarcode()));
            }
        }
        /*
        find substitution for
				k - pos number
         */
        ali_parsed = findPattern(l_sb_number, "k", false/*case sensitive*/);
        li_place = ali_parsed[0];
        if (li_place > -1)
        {
            lb_foundPos = true;
            if (ai_docNumberFormatData.getPosNumber() != null) {
                l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareInt(ali_parsed[2], ai_docNumberFormatData.getPosNumber()));
            } else
                l_sb_number.replace(li_place, li_place+ali_parsed[1], "");
        }


        // Searches for \K in any case only when neither a case-sensitive \K nor \k was found;
        // since "\k" was already missing, this in practice matches a capital \K when no barcode
        // marker was found.
        if (!lb_foundDefBarcode && !lb_foundPos)
        {
            /*
            find substitution for
                            [X]k - pos number
                            X- optional number-field size (none = no zero padding)
             */
            ali_parsed = findPattern(l_sb_number, "k", true /*case insensitive*/);
            li_place = ali_parsed[0];
            if (li_place > -1)
            {
                if (ai_docNumberFormatData.getPosNumber() != null) {
                    l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareInt(ali_parsed[2], ai_docNumberFormatData.getPosNumber()));
                }
            }
        }
        /*
        find substitution for
				[X]s - shop number
				X- optional number-field size (none = no zero padding)
         */
        ali_parsed = findPattern(l_sb_number, "S", true /*case insensitive*/);
        li_place = ali_parsed[0];
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getShopNumber() != null) {
                l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareInt(ali_parsed[2], ai_docNumberFormatData.getShopNumber()));
            }
        }
        /*
        find substitution for
				[X]P - PROS etc. receipt-system numeration, something like X-nnnnnnnnnn
						"/\P" - X is set to 0
						"/\1P" - X is set to 1
						etc...
				X- optional number-field size (none = no zero padding)
         */
        ali_parsed = findPattern(l_sb_number, "P", false);
        li_place = ali_parsed[0];
        if (li_place > -1)
        {
            if (ai_docNumberFormatData.getReceiptSystemNumber() != null) {
                l_sb_number.replace(li_place, li_place+ali_parsed[1], prepareInt(ali_parsed[2], ai_docNumberFormatData.getReceiptSystemNumber()));
            }
        }
        /*
        find substitution for
				\Z - document number (class customer) of this document
				or
				leave deleted/empty if none provided
		 */
        li_place = l_sb_number.indexOf("\\Z");
        if (li_place > -1)
        {
            if ((ai_docNumberFormatData.getCustomerDocumentNumber() != null) && (!ai_docNumberFormatData.getCustomerDocumentNumber().equals("")))
            {
                // A non-empty customer number discards everything built so far.
                l_sb_number.delete(0, l_sb_number.length());
                l_sb_number.append(ai_docNumberFormatData.getCustomerDocumentNumber());
            }
            else
                l_sb_number.replace(li_place, li_place+"\\Z".length(), "");
        }
        return l_sb_number.toString();
    }

    private static int[] findPattern(StringBuffer ac_format, String ac_patternChar, boolean ab_caseInsensitive) {
        return findPattern(ac_format, ac_patternChar, ab_caseInsensitive, 9);
    }

    /**
     * Returns {index, marker length, width}. Widths are tried in order 0 up to ai_maxDigits and
     * the first one found wins, so "\N" is preferred over "\5N" when both appear. For
     * case-insensitive matching the search runs on a lower-cased copy; the indices still fit
     * because only the case changes.
     */
    private static int[] findPattern(StringBuffer ac_format, String ac_PatternChar, boolean ab_caseInsensitive, int ai_maxDigits) {
        int[] ar_search = new int[3];
        int li_place = -1;
        int li_replaceSize = 0;
        int li_digits = 0;
        int i;
        String lc_file = null;
        StringBuffer l_sb_file = ac_format;

        if (ab_caseInsensitive)
        {
            lc_file = ac_format.toString().toLowerCase();
            l_sb_file = new StringBuffer(lc_file);
        }

        // Width 10 and above make markers such as "\10N"; the width is the digits between the
        // backslash and the letter.
        for (i=0; i<=ai_maxDigits; i++)
        {
            String lc_patternChar = "\\";
            if (i > 0)
                lc_patternChar+=Integer.toString(i);
            lc_patternChar+=ac_PatternChar;
            if (ab_caseInsensitive)
                li_place = l_sb_file.indexOf(lc_patternChar.toLowerCase());
            else
                li_place = l_sb_file.indexOf(lc_patternChar);
            if (li_place != -1)
            {
                li_replaceSize = lc_patternChar.length();
                li_digits = i;
                break;
            }
        }
        ar_search[0] = li_place;
        ar_search[1] = li_replaceSize;
        ar_search[2] = li_digits;
        return ar_search;
    }

    /**
     * For example, digits 4 and value 12 give "0012". A value wider than the width is not
     * truncated.
     */
    private static String prepareInt(int ai_digits, int ai_value) {
        String lc_format = "%d";
        if (ai_digits > 0)
            lc_format = "%0"+Integer.toString(ai_digits)+"d";
        return String.format(lc_format, Integer.valueOf(ai_value));
    }


    private static String prepareString(int ai_digits, String ai_value) {
        // A value at least as long as the width is kept as is; otherwise the last ai_digits
        // characters of 20 zeros plus the value are taken, e.g. width 6 and "123" give "000123".
        if (ai_digits<=ai_value.length())
            return ai_value;
        String lc_helper = "00000000000000000000"+ai_value;    //-- 20 zeroes
        return lc_helper.substring(lc_helper.length()-ai_digits, lc_helper.length());
    }

    /**
     * Zwraca true jesli format numeru zawiera \k
     * @param ac_format
     * @return 
     */
    public static boolean containsPosNumber(String ac_format)
    {
        // Only a lower-case \k counts, matching the case-sensitive POS search.
        if (findPattern(new StringBuffer(ac_format), "k", false)[0] > -1)
            return true;
        return false;
    }

    /**
     * Zwraca true jesli format numeru zawiera \S
     * @param ac_format
     * @return 
     */
    public static boolean containsShopNumber(String ac_format)
    {
        // Both \s and \S count, also with a width such as \2S.
        if (findPattern(new StringBuffer(ac_format), "S", true)[0] > -1)
            return true;
        return false;
    }

    public static String appendShopNumber(String ac_format)
    {
        return (ac_format+"/\\s");
    }

    public static String appendPosNumber(String ac_format)
    {
        return (ac_format+"/\\k");
    }


    /**
     * Zamienia w formacie licznik magazynowy (\L) na zwykly licznik (\N)
     * @param ac_docNumberFormat
     * @return 
     */
    public static String replaceMagCounterToNormalCounter(String ac_docNumberFormat)
    {
        String lc_docNumberFormat = ac_docNumberFormat;
        // Only the first "/\L" is handled. If "/\N" is already in the format the marker is
        // dropped, so the counter is not emitted twice.
        if (lc_docNumberFormat.contains("/\\L"))
        {
            StringBuffer l_sb_format = new StringBuffer(lc_docNumberFormat);
            int li_place = lc_docNumberFormat.indexOf("/\\L");
            if (li_place > -1)
            {
                l_sb_format.replace(li_place, li_place+"/\\L".length(), lc_docNumberFormat.contains("/\\N") ? "" : "/\\N");
            }
            lc_docNumberFormat = l_sb_format.toString();
        }
        // Only widths 1 to 9 are handled; widths 10 and above are left as they are.
        for (int i=1; i<10; i++)
            if (lc_docNumberFormat.contains("/\\"+i+"L"))
            {
                StringBuffer l_sb_format = new StringBuffer(lc_docNumberFormat);
                int li_place = lc_docNumberFormat.indexOf("/\\"+i+"L");
                if (li_place > -1)
                {
                    // The length of "/\L" plus one for the single width digit, e.g. "/\5L" has
                    // four characters.
                    l_sb_format.replace(li_place, li_place+"/\\L".length()+1, lc_docNumberFormat.contains("/\\"+i+"N") ? "" : "/\\"+i+"N");
                }
                lc_docNumberFormat = l_sb_format.toString();
            }
        return lc_docNumberFormat;
    }

}
