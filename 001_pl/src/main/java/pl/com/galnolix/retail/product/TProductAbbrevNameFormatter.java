/*
 * Shortens a product name to a configured maximum length. abbreviate optionally maps Polish
 * letters to Latin, turns chosen characters into spaces, drops disallowed characters, optionally
 * uppercases and splits on single spaces. amSeparate then cuts each word in proportion to its
 * length, with a floor of three characters, while amWhole joins the words and cuts only the end.
 * The settings are fixed by the constructor, so one instance applies the same rules to every name.
 */
package pl.com.galnolix.retail.product;

public class TProductAbbrevNameFormatter {

    public enum AbbrevMode {

        amSeparate, amWhole
    };

    /**
     * Null arrays keep the empty-array defaults from the field initializers, which have already
     * run when this body starts. A null locMode makes the switch in abbreviate throw
     * NullPointerException.
     */
    TProductAbbrevNameFormatter(int locMaxLen, boolean locPlCharsAllowed, boolean locLowercaseAllowed, char[] locAddChars, boolean locLeaveSingleSpaces, char[] locConvertToSpace, AbbrevMode locMode) {
        this.locMaxLen = locMaxLen;
        this.locPlCharsAllowed = locPlCharsAllowed;
        this.locLowercaseAllowed = locLowercaseAllowed;
        if (locAddChars != null) {
            this.locAddChars = locAddChars;
        }
        this.locLeaveSingleSpaces = locLeaveSingleSpaces;
        if (locConvertToSpace != null) {
            this.locConvertToSpace = locConvertToSpace;
        }
        this.locMode = locMode;
    }

    /**
     * Space conversion runs before removal, so characters listed in locConvertToSpace become word
     * breaks instead of vanishing. An empty input yields one empty word and an empty result.
     */
    public String abbreviate(String stringBase) {

        String base = stringBase;

        // 1. Filter out Polish characters
        if (!this.locPlCharsAllowed) {
            base = filterPlChars(base);
        }

        // 2. Convert selected characters to spaces
        base = convert2Space(base);

        // 3. Remove forbidden ASCII characters characters
        base = removeChars(base);

        // 4. Move to Uppercase 
        if (!this.locLowercaseAllowed) {
            base = base.toUpperCase();
        }

        // A run of spaces yields empty words, and each one still gets a separator when joined, so
        // with locLeaveSingleSpaces the run comes back unchanged. Trailing spaces are discarded by
        // split.
        String[] words = base.split("[ ]");
        String result = "";
        switch (this.locMode) {
            case amSeparate:
                // 1. calculate number of chars to be used by all words
                int desiredLen = 0;
                // This is the total length if nothing is cut, e.g. ABCDEFGH IJKLMNOP gives 8 + 1 +
                // 8 = 17.
                for (int idx = 0; idx < words.length; idx++) {
                    desiredLen += words[idx].length();
                    if (idx > 0) {
                        if (this.locLeaveSingleSpaces) {
                            desiredLen++;
                        }
                    }
                }

                // 2. adjust real lengths for each word
                int[] lens = new int[words.length];
                if (this.locMaxLen < desiredLen) {
                    for (int idx = 0; idx < lens.length; idx++) {
                        double mult = ((double) this.locMaxLen / (double) desiredLen);
                        // Each word is scaled by maxLen / desiredLen and rounded half up. With
                        // maxLen 10 and desiredLen 17, each 8-letter word gets (int)(0.588 * 8 +
                        // 0.5) = 5, and adjustLen trims any overshoot.
                        lens[idx] = (int) (mult * words[idx].length() + 0.5);
                        // Words already shorter than their planned length are later copied whole,
                        // because substring is only taken when a word is longer.
                        if (lens[idx] < 3) {
                            lens[idx] = 3;
                        }
                    }
                    // In the example, 5 + 1 + 5 = 11 exceeds 10, so the first word drops to 4 and
                    // the result is ABCD IJKLM.
                    adjustLen(lens, this.locMaxLen);
                } else {
                    for (int idx = 0; idx < lens.length; idx++) {
                        lens[idx] = words[idx].length();
                    }
                }

                // 3. join reduced length words
                result = "";
                for (int idx = 0; idx < words.length; idx++) {
                    if (idx > 0) {
                        if (this.locLeaveSingleSpaces) {
                            result = result + " ";
                        }
                    }
                    if (words[idx].length() > lens[idx]) {
                        result = result + words[idx].substring(0, lens[idx]);
                    } else {
                        result = result + words[idx];
                    }
                }
                // The three-character floor can leave the joined text over locMaxLen, so it is cut
                // at the end. When locMaxLen is zero or negative, no cut is made.
                if (result.length() > locMaxLen) {
                    if (this.locMaxLen > 0) {
                        result = result.substring(0, this.locMaxLen);
                    }
                }
                break;
            // Word boundaries are ignored here, so the final cut may split the last word.
            case amWhole:
                result = "";
                for (int idx = 0; idx < words.length; idx++) {
                    if (idx > 0) {
                        if (this.locLeaveSingleSpaces) {
                            result = result + " ";
                        }
                    }
                    result = result + words[idx];
                }
                if (result.length() > locMaxLen) {
                    if (this.locMaxLen > 0) {
                        result = result.substring(0, this.locMaxLen);
                    }
                }
                break;
            default:
        }

        return result;
    }

    /**
     * Each pass removes one character from the longest planned word (the first one on ties) until
     * the total with separators fits desiredLen or 1000 passes have run. It also stops once the
     * longest word is at three, since no word can then shrink.
     */
    private void adjustLen(int[] lens, int desiredLen) {
        int passNo = 0;
        boolean shorten = true;
        while ((shorten) && (passNo < 1000)) {
            passNo++;
            shorten = false;
            int lenSum = 0;
            int lenWord = -1;
            int wordNo = -1;
            for (int idx = 0; idx < lens.length; idx++) {
                lenSum += lens[idx];
                if (lens[idx] > lenWord) {
                    lenWord = lens[idx];
                    wordNo = idx;
                }
                if (idx > 0) {
                    if (this.locLeaveSingleSpaces) {
                        lenSum++;
                    }
                }
            }
            if (lenSum > desiredLen) {
                if (lens[wordNo] > 3) {
                    lens[wordNo]--;
                    shorten = true;
                }
            }
        }
    }

    /**
     * With the default empty array, every character is copied unchanged.
     */
    private String convert2Space(String base) {
        String toRet = "";

        for (int idx = 0; idx < base.length(); idx++) {
            char ch = base.charAt(idx);
            for (int idxFilter = 0; idxFilter < this.locConvertToSpace.length; idxFilter++) {
                if (ch == this.locConvertToSpace[idxFilter]) {
                    ch = ' ';
                }
            }
            toRet += ch;
        }

        return toRet;
    }

    /**
     * Character.isDigit and isLetter also accept non-ASCII digits and letters, so accented letters
     * survive unless filterPlChars has already mapped them.
     */
    private String removeChars(String base) {

        String toRet = "";
        for (int idx = 0; idx < base.length(); idx++) {
            boolean doRemove = true;
            //0-9 - numerical
            if (Character.isDigit(base.charAt(idx))) {
                doRemove = false;
            } else // a-zA-Z
            {
                if (Character.isLetter(base.charAt(idx))) {
                    doRemove = false;
                } else if (base.charAt(idx) == ' ') {
                    doRemove = false;
                } else {
                    for (int idxFilter = 0; idxFilter < this.locAddChars.length; idxFilter++) {
                        if (base.charAt(idx) == this.locAddChars[idxFilter]) {
                            doRemove = false;
                        }
                    }
                }
            }
            if (!doRemove) {
                toRet += base.charAt(idx);
            }
        }

        return toRet;
    }

    private String filterPlChars(String base) {

        String toRet = "";

        for (int idx = 0; idx < base.length(); idx++) {
            toRet += plChar2Latin(base.charAt(idx));
        }

        return toRet;
    }

    /**
     * The nine Polish diacritic letters, in both cases, map to their base Latin letters, and any
     * other character passes through.
     */
    private char plChar2Latin(char ch) {

        switch (ch) {
            case 'ą':
                return 'a';
            case 'ę':
                return 'e';
            case 'ź':
                return 'z';
            case 'ż':
                return 'z';
            case 'ł':
                return 'l';
            case 'ń':
                return 'n';
            case 'ó':
                return 'o';
            case 'ś':
                return 's';
            case 'ć':
                return 'c';
            case 'Ą':
                return 'A';
            case 'Ę':
                return 'E';
            case 'Ź':
                return 'Z';
            case 'Ż':
                return 'Z';
            case 'Ł':
                return 'L';
            case 'Ń':
                return 'N';
            case 'Ó':
                return 'O';
            case 'Ś':
                return 'S';
            case 'Ć':
                return 'C';
            default:
                return ch;
        }
    }

    /**
     * Only the two arrays can keep their defaults; the constructor always overwrites locMaxLen and
     * the booleans.
     */
    private int locMaxLen = 30;
    private boolean locPlCharsAllowed = false;
    private boolean locLowercaseAllowed = false;
    private char[] locAddChars = new char[0];
    private boolean locLeaveSingleSpaces = true;
    private char[] locConvertToSpace = new char[0];
    private AbbrevMode locMode;
}
