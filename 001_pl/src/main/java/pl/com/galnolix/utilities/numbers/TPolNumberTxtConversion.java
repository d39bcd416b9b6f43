/*
 * Spells out an amount of money in Polish words, with the grosze written as a fraction: 1234.5
 * becomes "tysiąc dwieście trzydzieści cztery zł. 50/100 gr.". convertNumber passes the number to
 * TekstKwotySlownie. That method rounds it to two decimals, turns it into a zero-padded count of
 * grosze and cuts it into five three-digit groups plus two grosze digits. Each group is spelled by
 * LiczbaSlownie, which also returns a hint telling the caller which plural form of the group's
 * scale word to use.
 */
package pl.com.galnolix.utilities.numbers;

/**
 * Implementacja INumberToTextConversion dla języka polskiego
 *
 */
class TPolNumberTxtConversion implements INumberToTextConversion {

    /**
     * Implementacja metody INumberToTextConversion.convertNumber
     */
    @Override
    public String convertNumber(INumber number)
                        throws NumberFormatException {
        return TekstKwotySlownie(number);
    }

    /**
     * Zamienia liczbę z zakresu 0..999 na tekst.
     */
    TLiczbaSlownie LiczbaSlownie(int liczba) {
        int koncowka;
        String cond, wynik;

        wynik = "";
        // The hint starts at 0, the genitive plural form. Only a units digit of 2, 3 or 4 outside
        // the teens raises it to 2, and the exact value 1 returns 1.
        koncowka = 0;
        // Zero and negative inputs give "zero". The callers pass values from 0 to 999 taken from a
        // three-digit group.
        if (liczba <= 0 ) {
            return new TLiczbaSlownie( "zero",  koncowka );
        }
        else if (liczba == 1 ) {
            // One is handled on its own so the caller sees hint 1. In a larger number such as 21,
            // the unit "jeden" leaves the hint at 0.
            return new TLiczbaSlownie( "jeden", 1 );
        }

        // Hundreds digit. For inputs above 999 the quotient exceeds 9, and the default adds no
        // hundreds word.
        switch (liczba / 100)  {
        case 1: cond = "sto ";      break;
        case 2: cond = "dwieście ";  break;
        case 3: cond = "trzysta ";    break;
        case 4: cond = "czterysta ";   break;
        case 5: cond = "pięćset ";  break;
        case 6: cond = "sześćset ";  break;
        case 7: cond = "siedemset ";  break;
        case 8: cond = "osiemset ";    break;
        case 9: cond = "dziewięćset ";  break;
            default: cond = "";     break;
        }

        // Tens digit. A value of 1 means 10 to 19, each spelled as a single word.
        switch (liczba % 100 / 10)  {
        case 1:
            switch (liczba % 10)  {
            case 1: wynik = cond + "jedenaście";  break;
            case 2:  wynik = cond + "dwanaście";   break;
            case 3:  wynik = cond + "trzynaście";   break;
            case 4:  wynik = cond + "czternaście";   break;
            case 5:  wynik = cond + "piętnaście";    break;
            case 6:  wynik = cond + "szesnaście";    break;
            case 7:  wynik = cond + "siedemnaście";   break;
            case 8:  wynik = cond + "osiemnaście";   break;
            case 9: wynik = cond + "dziewiętnaście";   break;
                default: wynik = cond + "dziesięć";
            }
            // Teens return at once with hint 0, so 112 gives "sto dwanaście" and the units switch
            // is skipped.
            return new TLiczbaSlownie( wynik, 0);

        case 2: cond = cond + "dwadzieścia ";    break;
        case 3: cond = cond + "trzydzieści ";     break;
        case 4: cond = cond + "czterdzieści ";    break;
        case 5: cond = cond + "pięćdziesiąt ";    break;
        case 6: cond = cond + "sześćdziesiąt ";   break;
        case 7: cond = cond + "siedemdziesiąt ";  break;
        case 8: cond = cond + "osiemdziesiąt ";   break;
        case 9: cond = cond + "dziewięćdziesiąt ";  break;

        }

        // Units digit. A trailing 2, 3 or 4 sets hint 2, so 234 builds "dwieście trzydzieści
        // cztery" with hint 2.
        switch (liczba % 10)  {
        case 1:  cond = cond + "jeden";  break;
        case 2:  cond = cond + "dwa";    koncowka = 2; break;
        case 3:  cond = cond + "trzy";    koncowka = 2; break;
        case 4:  cond = cond + "cztery";   koncowka = 2; break;
        case 5:  cond = cond + "pięć";   break;
        case 6:  cond = cond + "sześć";   break;
        case 7:  cond = cond + "siedem";   break;
        case 8: cond = cond + "osiem";  break;
        case 9: cond = cond + "dziewięć";  break;

        }

        // trim drops the trailing space left when the units digit is 0, so 100 yields "sto" with
        // hint 0.
        return new TLiczbaSlownie(cond.trim(), koncowka);
    }

    /**
     * Zamienia kwotę na tekst słowny z groszami w postaci ułamka.
     */
    String TekstKwotySlownie(INumber kwota) {
        int koncowkaZl;
        String tekst;
        String kopia;
        boolean ujemna;
        int tysiace;
        int miliony;
        int miliardy;
        int biliardy;
        int zloty;
        int grosze;
        TLiczbaSlownie slupek;

        // Zaokragleniu kwoty do dwóch miejsc po przecinku
        INumber kwota2 = kwota.round(2);

        // Jeżeli kwota jest ujemna
        if( kwota2.compareTo(TNumbersFactory.ZERO) < 0 ){
            ujemna = true;
            // The sign is removed here and written back only as the "minus " prefix, so the digit
            // groups below are built from a non-negative value.
            kwota2 = kwota2.negate();
        }
        else{
            ujemna = false;
        }

        // Convert the value to an integer (drop all digits after 2 decimal
        // positions)
        kopia = padLeftZero(kwota2.moveDecimalPoint(2).asInteger().toString(),17);
        // kopia holds the amount in grosze padded to 17 digits. Positions 0-2, 3-5, 6-8, 9-11 and
        // 12-14 are the bilion, miliard, milion, tysiąc and złoty groups, and 15-16 are the
        // grosze, so the amount must stay below 10^15 zł for this layout to hold.
        tekst = "";

        if(ujemna){
            tekst = tekst + "minus ";
        }

        // For 1234.5 kopia is "00000000000123450", which gives tysiace 1, zloty 234 and grosze 50,
        // with every higher group 0.
        biliardy = new Integer(kopia.substring(0,3)).intValue();

        // A group equal to 1 writes only the singular scale word, for example "tysiąc" rather than
        // "jeden tysiąc".
        if(biliardy == 1){
            tekst = tekst + "bilion ";
        }
        else if (biliardy > 1) {
            slupek = LiczbaSlownie(biliardy);
            tekst  = tekst + slupek.slownie;

            // Hint 2 picks the form used after 2, 3 or 4 ("biliony"). Hint 0 picks the genitive
            // plural, so 12 gives "dwanaście bilionów".
            if (slupek.koncowka == 2) {
                tekst = tekst + " biliony ";
            }
            else {
                tekst = tekst + " bilionów ";
            }
        }

        miliardy = new Integer(kopia.substring(3,6)).intValue();
        if (miliardy == 1) {
            tekst = tekst + "miliard ";
        }
        else if (miliardy > 1) {
            slupek = LiczbaSlownie(miliardy);
            tekst = tekst + slupek.slownie;

            if (slupek.koncowka == 2) {
                tekst = tekst + " miliardy ";
            }
            else {
                tekst = tekst + " miliardów ";
            }
        }

        miliony = new Integer(kopia.substring(6,9)).intValue();

        if (miliony == 1) {
            tekst = tekst + "milion ";
        }
        else if (miliony > 1) {
            slupek = LiczbaSlownie(miliony);
            tekst = tekst + slupek.slownie;

            if (slupek.koncowka == 2) {
                tekst = tekst + " miliony ";
            }
            else {
                tekst = tekst + " milionów ";
            }
        }

        // A group of 22 writes "dwadzieścia dwa tysiące " and a group of 25 writes "dwadzieścia
        // pięć tysięcy ".
        tysiace = new Integer(kopia.substring(9,12)).intValue();

        if (tysiace == 1) {
            tekst = tekst + "tysiąc ";
        }
        else if (tysiace > 1) {
            slupek = LiczbaSlownie(tysiace);
            tekst = tekst + slupek.slownie;

            if (slupek.koncowka == 2) {
                tekst = tekst + " tysiące ";
            }
            else {
                tekst = tekst + " tysięcy ";
            }
        }

        zloty = new Integer(kopia.substring(12,15)).intValue();
        // The złoty group is written unless it is zero after a higher group, so 0.45 reads "zero zł. 45/100 gr.".
        slupek = LiczbaSlownie(zloty);
        if (zloty > 0 || biliardy + miliardy + miliony + tysiace == 0) {
            tekst = tekst + slupek.slownie;
        }
        else {
            // Only the trailing space is removed here, so 2000 reads "dwa tysiące zł. 0/100 gr.".
            tekst = tekst.trim();
        }
        koncowkaZl = slupek.koncowka;
        tekst = tekst + " zł. ";
        grosze = new Integer(kopia.substring(15,17)).intValue();
        // Grosze are appended as a plain int, so 5 grosze print as "5/100", not "05/100".
        tekst = tekst + grosze;
        tekst = tekst + "/100";
        tekst = tekst + " ";
        tekst = tekst + "gr.";
        return tekst;
    }

    /**
     * Metoda służy do wypełnienia podanego łańcucha znakami '0' tak, aby długość
     * łańcucha była równa wskazanej wartości parametru 'dlugoscLancucha'.
     */
    private String padLeftZero(String lancuch, int dlugoscLancucha) {
      String tmpLancuch = "";
      // The loop runs the target length minus the current length times. A string already at or
      // beyond the target is returned unchanged.
      for (int i = 0; i < dlugoscLancucha - lancuch.length(); i++) {
        tmpLancuch += "0";
      }
      return tmpLancuch + lancuch;
    }

    /**
     * Zwraca słownie podaną liczbę oraz wskazówkę co do końcówki
     * stosowanej przy tej liczbie
     *
     */
    private class TLiczbaSlownie {
        /**
         * Tekstowa wersja liczby
         */
        String slownie;

        /**
         * Informacja co do końcówki stosowanej przy podanej liczbie
         * 0 = forma dla pozostałych liczb (np. "tysięcy")
         * 1 = liczba jeden
         * 2 = liczba kończąca się na 2, 3 lub 4 (np. "tysiące")
         */
        int koncowka;

        /**
         * Tworzy instancję klasy
         *
         * @param _slownie
         * @param _koncowka
         */
        public TLiczbaSlownie(String _slownie, int _koncowka) {
            slownie = _slownie;
            koncowka = _koncowka;
        }

    }

}
