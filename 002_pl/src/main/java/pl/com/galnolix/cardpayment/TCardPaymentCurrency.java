/*
 * Translates a numeric currency code into one text attribute of that currency: its country, its
 * name or its three-letter alphabetic code. The single static method runs two switches in
 * sequence. The first builds a hard-coded CurrencyData entry for the number. The second reads the
 * field chosen by the CURRENCY_DATA selector. A fresh entry is built on each call and dropped
 * afterwards, so no state is shared and calls need no order; numbers without a case fall back to
 * an entry whose strings are all empty.
 */
package pl.com.galnolix.cardpayment;

/**
 * Holds only a static method and a nested type, so callers use it without creating an instance.
 */
public class TCardPaymentCurrency {

    /**
     * Selects which field getCurrencyInformation returns: COUNTRY reads the country text, NAME the
     * currency name and CODE the three-letter alphabetic code. The numeric code has no constant
     * here because the caller already supplies it as the lookup key.
     */
    public enum CURRENCY_DATA {
        COUNTRY, NAME, CODE
    }

    /**
     * One table entry whose fields are final. In the shown code it is only created inside
     * getCurrencyInformation and never leaves it, since the method returns just one of its
     * strings. Being static, it keeps no reference to an outer instance.
     */
    static class CurrencyData {

        /**
         * Country or territory text. It is empty for many listed numbers as well as for the
         * fallback, so an empty COUNTRY result does not by itself mean the number was unknown.
         */
        final String country;
        final String currencyName;
        /**
         * Three-letter alphabetic code. It is non-empty for every listed number and empty only in
         * the default fallback, so the CODE lookup tells a known number from an unknown one.
         */
        final String codeA;
        /**
         * Numeric code, equal to the case label in every listed entry and 0 in the fallback;
         * getCurrencyInformation does not read it, because the number is already the switch key.
         */
        final int codeN;

        /**
         * Stores the four values as given, with no checks; every call in the method passes string
         * literals, so no field is null in the entries built here.
         */
        CurrencyData(String country, String currencyName, String codeA, int codeN) {
            this.country = country;
            this.currencyName = currencyName;
            this.codeA = codeA;
            this.codeN = codeN;
        }

        /**
         * Plain accessors; the lookup method reads the entry through these rather than through the
         * fields.
         */
        public String getCountry() {
            return country;
        }

        public String getCurrencyName() {
            return currencyName;
        }

        public String getCodeA() {
            return codeA;
        }

        public int getCodeN() {
            return codeN;
        }

    }

    /**
     * Returns the requested attribute by first resolving the number to an entry and then
     * projecting one field. Example: (CODE, 985) selects the Poland entry and returns "PLN", while
     * (NAME, 985) returns "Zloty". A null currenceDataType throws NullPointerException at the
     * second switch, after the entry has already been built, because Java throws that when
     * switching on a null enum reference.
     */
    public static String getCurrencyInformation(CURRENCY_DATA currenceDataType, int currencyCode) {
        // Assigned in every branch of the following switch, including default; without the default
        // branch d would not be definitely assigned and the method would no longer compile.
        CurrencyData d;
        // Case order does not affect the result, since an int switch goes straight to the matching
        // label. Java rejects duplicate labels at compile time, so each number maps to exactly one
        // entry and a new entry needs a label not yet used. Negative numbers, zero and numbers
        // with no label go to default.
        switch (currencyCode) {
            // Trace: getCurrencyInformation(COUNTRY, 8) builds this entry and the second switch
            // returns "Albania".
            case 8:
                d = new CurrencyData("Albania", "Lek", "ALL", 8);
                break;
            case 12:
                d = new CurrencyData("Algeria", "Algerian Dinar", "DZD", 12);
                break;
            case 20:
                // Entries like this one carry an empty country but a real name and code, so
                // COUNTRY yields "" while NAME and CODE still return text.
                d = new CurrencyData("", "Andorran Peseta", "ADP", 20);
                break;
            case 31:
                d = new CurrencyData("Azerbaijan", "Azerbaijan Manat", "AZN", 31);
                break;
            case 32:
                d = new CurrencyData("Argentina", "Argentine Peso", "ARS", 32);
                break;
            case 36:
                d = new CurrencyData("Australia", "Australian Dollar", "AUD", 36);
                break;
            case 40:
                d = new CurrencyData("", "Austrian Schilling", "ATS", 40);
                break;
            case 44:
                d = new CurrencyData("Bahamas", "Bahamian Dollar", "BSD", 44);
                break;
            case 48:
                d = new CurrencyData("Bahrain", "Bahraini Dinar", "BHD", 48);
                break;
            case 50:
                d = new CurrencyData("Bangladesh", "Taka", "BDT", 50);
                break;
            case 51:
                d = new CurrencyData("Armenia", "Armenian Dram", "AMD", 51);
                break;
            case 52:
                d = new CurrencyData("Barbados", "Barbados Dollar", "BBD", 52);
                break;
            case 56:
                d = new CurrencyData("", "Belgium Francs", "BEF", 56);
                break;
            case 60:
                d = new CurrencyData("Bermuda", "Bermudian Dollar", "BMD", 60);
                break;
            case 64:
                d = new CurrencyData("Bhutan", "Ngultrum", "BTN", 64);
                break;
            case 68:
                d = new CurrencyData("Bolivia", "Boliviano", "BOB", 68);
                break;
            case 72:
                d = new CurrencyData("Botswana", "Pula", "BWP", 72);
                break;
            case 84:
                d = new CurrencyData("Belize", "Belize Dollar", "BZD", 84);
                break;
            case 90:
                d = new CurrencyData("Solomon Islands", "Solomon Islands Dollar", "SBD", 90);
                break;
            case 96:
                d = new CurrencyData("Brunei Darussalam", "Brunei Dollar", "BND", 96);
                break;
            case 100:
                d = new CurrencyData("Bulgaria", "Lev", "BGL", 100);
                break;
            case 104:
                d = new CurrencyData("Myanmar", "Kyat", "MMK", 104);
                break;
            case 108:
                d = new CurrencyData("Burundi", "Burundi Franc", "BIF", 108);
                break;
            case 116:
                // Strings come back exactly as written, with no trimming, so COUNTRY for 116 ends
                // with a space and an equality check against "Cambodia" only matches after the
                // caller trims.
                d = new CurrencyData("Cambodia ", "Riel", "KHR", 116);
                break;
            case 124:
                d = new CurrencyData("Canada", "Canadian Dollar", "CAD", 124);
                break;
            case 132:
                d = new CurrencyData("Cape Verde", "Cape Verde Escudo", "CVE", 132);
                break;
            case 136:
                d = new CurrencyData("Cayman Islands", "Cayman Islands Dollar", "KYD", 136);
                break;
            case 144:
                d = new CurrencyData("Sri Lanka", "Sri Lanka Rupee", "LKR", 144);
                break;
            case 152:
                d = new CurrencyData("Chile", "Chilean Peso", "CLP", 152);
                break;
            case 156:
                d = new CurrencyData("China", "Yuan Renminbi", "CNY", 156);
                break;
            case 170:
                d = new CurrencyData("Colombia", "Colombian Peso", "COP", 170);
                break;
            case 174:
                d = new CurrencyData("Comoros", "Comoro Franc", "KMF", 174);
                break;
            case 188:
                d = new CurrencyData("Costa Rica", "Costa Rican Colon", "CRC", 188);
                break;
            case 191:
                d = new CurrencyData("Croatia/Hrvatska", "Croatian Kuna", "HRK", 191);
                break;
            case 192:
                d = new CurrencyData("Cuba", "Cuban Peso", "CUP", 192);
                break;
            case 203:
                d = new CurrencyData("Czech Republic", "Czech Koruna", "CZK", 203);
                break;
            case 208:
                d = new CurrencyData("Denmark", "Danish Krone", "DKK", 208);
                break;
            case 214:
                d = new CurrencyData("Dominican Republic", "Dominican Peso", "DOP", 214);
                break;
            case 222:
                d = new CurrencyData("El Salvador", "El Salvador Colon", "SVC", 222);
                break;
            case 230:
                d = new CurrencyData("Ethiopia", "Ethiopian Birr", "ETB", 230);
                break;
            case 232:
                d = new CurrencyData("Eritrea", "Nakfa", "ERN", 232);
                break;
            case 233:
                d = new CurrencyData("Estonia", "Kroon", "EEK", 233);
                break;
            case 238:
                // Parentheses and other punctuation are part of the stored country text and are
                // returned unchanged.
                d = new CurrencyData("Falkland Islands (Malvinas)", "Falkland Islands Pound", "FKP", 238);
                break;
            case 242:
                d = new CurrencyData("Fiji", "Fiji Dollar", "FJD", 242);
                break;
            case 246:
                d = new CurrencyData("", "Markka", "FIM", 246);
                break;
            case 262:
                d = new CurrencyData("Djibouti", "Djibouti Franc", "DJF", 262);
                break;
            case 270:
                d = new CurrencyData("Gambia", "Dalasi", "GMD", 270);
                break;
            case 280:
                d = new CurrencyData("", "Deutsche Mark", "DEM", 280);
                break;
            case 288:
                d = new CurrencyData("Ghana", "Cedi", "GHC", 288);
                break;
            case 292:
                d = new CurrencyData("Gibraltar", "Gibraltar Pound", "GIP", 292);
                break;
            case 300:
                d = new CurrencyData("", "Drachma", "GRD", 300);
                break;
            case 320:
                d = new CurrencyData("Guatemala", "Quetzal", "GTQ", 320);
                break;
            case 324:
                d = new CurrencyData("Guinea", "Guinea Franc", "GNF", 324);
                break;
            case 328:
                d = new CurrencyData("Guyana", "Guyana Dollar", "GYD", 328);
                break;
            case 332:
                d = new CurrencyData("Haiti", "Gourde", "HTG", 332);
                break;
            case 340:
                d = new CurrencyData("Honduras", "Lempira", "HNL", 340);
                break;
            case 344:
                d = new CurrencyData("Hong Kong", "Hong Kong Dollar", "HKD", 344);
                break;
            case 348:
                d = new CurrencyData("Hungary", "Forint", "HUF", 348);
                break;
            case 352:
                d = new CurrencyData("Iceland", "Iceland Krona", "ISK", 352);
                break;
            case 356:
                d = new CurrencyData("", "Indian Rupee", "INR", 356);
                break;
            case 360:
                d = new CurrencyData("Indonesia", "Rupiah", "IDR", 360);
                break;
            case 364:
                d = new CurrencyData("Iran", "Iranian Rial", "IRR", 364);
                break;
            case 368:
                d = new CurrencyData("Iraq", "Iraqi Dinar", "IQD", 368);
                break;
            case 372:
                d = new CurrencyData("", "Irish Pound (Punt)", "IEP", 372);
                break;
            case 376:
                d = new CurrencyData("Israel", "New Israeli Sheqel", "ILS", 376);
                break;
            case 380:
                d = new CurrencyData("", "Lira", "ITL", 380);
                break;
            case 388:
                d = new CurrencyData("Jamaica", "Jamaican Dollar", "JMD", 388);
                break;
            case 392:
                d = new CurrencyData("Japan", "Yen", "JPY", 392);
                break;
            case 398:
                d = new CurrencyData("Kazakhstan", "Tenge", "KZT", 398);
                break;
            case 400:
                d = new CurrencyData("Jordan", "Jordanian Dinar", "JOD", 400);
                break;
            case 404:
                d = new CurrencyData("Kenya", "Kenyan Shilling", "KES", 404);
                break;
            case 408:
                d = new CurrencyData("Korea (North Korea)", "North Korean Won", "KPW", 408);
                break;
            case 410:
                d = new CurrencyData("Korea (South Korea)", "Won", "KRW", 410);
                break;
            case 414:
                d = new CurrencyData("Kuwait", "Kuwaiti Dinar", "KWD", 414);
                break;
            case 417:
                d = new CurrencyData("Kyrgyzstan", "Som", "KGS", 417);
                break;
            case 418:
                d = new CurrencyData("Lao", "Kip", "LAK", 418);
                break;
            case 422:
                d = new CurrencyData("Lebanon", "Lebanese Pound", "LBP", 422);
                break;
            case 426:
                d = new CurrencyData("Lesotho", "Loti", "LSL", 426);
                break;
            case 428:
                d = new CurrencyData("Latvia", "Latvian Lats", "LVL", 428);
                break;
            case 430:
                d = new CurrencyData("Liberia", "Liberian Dollar", "LRD", 430);
                break;
            case 434:
                d = new CurrencyData("Libya", "Lybian Dinar", "LYD", 434);
                break;
            case 440:
                d = new CurrencyData("Lithuania", "Lithuanian Litas", "LTL", 440);
                break;
            case 442:
                d = new CurrencyData("", "Luxembourg Franc", "LUF", 442);
                break;
            case 446:
                d = new CurrencyData("Macau", "Pataca", "MOP", 446);
                break;
            case 450:
                d = new CurrencyData("Madagascar", "Malagasy Franc", "MGF", 450);
                break;
            case 454:
                d = new CurrencyData("Malawi", "Kwacha", "MWK", 454);
                break;
            case 458:
                d = new CurrencyData("Malaysia", "Malaysian Ringgit", "MYR", 458);
                break;
            case 462:
                d = new CurrencyData("Maldives", "Rufiyaa", "MVR", 462);
                break;
            case 470:
                d = new CurrencyData("Malta", "Maltese Lira ", "MTL", 470);
                break;
            case 478:
                d = new CurrencyData("Mauritania", "Ouguiya", "MRO", 478);
                break;
            case 480:
                d = new CurrencyData("Mauritius", "Mauritius Rupee", "MUR", 480);
                break;
            case 484:
                d = new CurrencyData("Mexico", "Mexican Peso", "MXN", 484);
                break;
            case 496:
                d = new CurrencyData("Mongolia", "Tugrik (Tugrug)", "MNT", 496);
                break;
            case 498:
                d = new CurrencyData("Moldova, Republic of", "Moldovan Leu", "MDL", 498);
                break;
            case 504:
                d = new CurrencyData("Morocco", "Moroccan Dirham", "MAD", 504);
                break;
            case 508:
                d = new CurrencyData("Mozambique", "Metical", "MZM", 508);
                break;
            case 512:
                d = new CurrencyData("Oman", "Rial Omani", "OMR", 512);
                break;
            case 516:
                d = new CurrencyData("", "Namibia Dollar", "NAD", 516);
                break;
            case 524:
                d = new CurrencyData("Nepal", "Nepalese Rupee", "NPR", 524);
                break;
            case 528:
                d = new CurrencyData("", "Netherlands Guilder", "NLG", 528);
                break;
            case 532:
                d = new CurrencyData("Netherlands Antilles", "Netherlands Antillan Guilder", "ANG", 532);
                break;
            case 533:
                d = new CurrencyData("Aruba", "Aruban Guilder", "AWG", 533);
                break;
            case 548:
                d = new CurrencyData("Vanuatu", "Vatu", "VUV", 548);
                break;
            case 554:
                d = new CurrencyData("Cook Islands", "New Zealand Dollar", "NZD", 554);
                break;
            case 558:
                d = new CurrencyData("Nicaragua", "Cordoba Oro", "NIO", 558);
                break;
            case 566:
                d = new CurrencyData("Nigeria", "Naira", "NGN", 566);
                break;
            case 578:
                d = new CurrencyData("Norway", "Norwegian Krone", "NOK", 578);
                break;
            case 586:
                d = new CurrencyData("Pakistan", "Pakistan Rupee", "PKR", 586);
                break;
            case 590:
                d = new CurrencyData("Panama", "Balboa", "PAB", 590);
                break;
            case 598:
                d = new CurrencyData("Papua New Guinea", "Kina", "PGK", 598);
                break;
            case 600:
                d = new CurrencyData("Paraguay", "Guarani", "PYG", 600);
                break;
            case 604:
                d = new CurrencyData("Peru", "Nuevo Sol", "PEN", 604);
                break;
            case 608:
                d = new CurrencyData("Philippines", "Philippine Peso", "PHP", 608);
                break;
            case 620:
                d = new CurrencyData("", "Portugese Escudo", "PTE", 620);
                break;
            case 624:
                d = new CurrencyData("Guinea-Bissau", "Guinea-Bissau Peso", "GWP", 624);
                break;
            case 634:
                d = new CurrencyData("Qatar", "Qatari Rial", "QAR", 634);
                break;
            case 642:
                d = new CurrencyData("Romania", "Leu", "ROL", 642);
                break;
            case 643:
                d = new CurrencyData("", "Russian Ruble", "RUB", 643);
                break;
            case 646:
                d = new CurrencyData("Rwanda", "Rwanda Franc", "RWF", 646);
                break;
            case 654:
                d = new CurrencyData("Saint Helena", "Saint Helena Pound", "SHP", 654);
                break;
            case 678:
                d = new CurrencyData("Sao Tome and Principe", "Dobra", "STD", 678);
                break;
            case 682:
                d = new CurrencyData("Saudi Arabia", "Saudi Riyal", "SAR", 682);
                break;
            case 690:
                d = new CurrencyData("Seychelles", "Seychelles Rupee", "SCR", 690);
                break;
            case 694:
                d = new CurrencyData("Sierra Leone", "Leone", "SLL", 694);
                break;
            case 702:
                d = new CurrencyData("Singapore", "Singapore Dollar", "SGD", 702);
                break;
            case 703:
                d = new CurrencyData("Slovakia (Slovak Republic)", "Slovak Koruna", "SKK", 703);
                break;
            case 704:
                d = new CurrencyData("Vietnam", "Dong", "VND", 704);
                break;
            case 705:
                // Both country and name are empty for 705, so only CODE returns text ("SIT");
                // COUNTRY and NAME give the same "" that an unknown number would.
                d = new CurrencyData("", "", "SIT", 705);
                break;
            case 706:
                d = new CurrencyData("Somalia", "Somali Shilling", "SOS", 706);
                break;
            case 710:
                d = new CurrencyData("Namibia", "Rand", "ZAR", 710);
                break;
            case 716:
                d = new CurrencyData("Zimbabwe", "Zimbabwe Dollar", "ZWD", 716);
                break;
            case 724:
                d = new CurrencyData("", "Spanish Peseta", "ESP", 724);
                break;
            case 728:
                d = new CurrencyData("South Sudan", "South Sudanese pound", "SSP", 728);
                break;
            case 736:
                // Bracketed notes such as "[obsolete]" belong to the stored name and come back
                // from NAME unchanged.
                d = new CurrencyData("Sudan", "Sudanese Dinar [obsolete]", "SDD", 736);
                break;
            case 740:
                d = new CurrencyData("Suriname", "Suriname Guilder", "SRG", 740);
                break;
            case 748:
                d = new CurrencyData("Swaziland", "Lilangeni", "SZL", 748);
                break;
            case 752:
                // The name begins with a space, which NAME returns as stored.
                d = new CurrencyData("Sweden", " Swedish Krona", "SEK", 752);
                break;
            case 756:
                d = new CurrencyData("Liechtenstein", "Swiss Franc", "CHF", 756);
                break;
            case 760:
                d = new CurrencyData("Syrian Arab Republic", "Syrian Pound", "SYP", 760);
                break;
            case 764:
                d = new CurrencyData("Thailand", "Baht", "THB", 764);
                break;
            case 776:
                d = new CurrencyData("Tonga", "PaYanga", "TOP", 776);
                break;
            case 780:
                d = new CurrencyData("Trinidad and Tobago", "Trinidad and Tobago Dollar", "TTD", 780);
                break;
            case 784:
                d = new CurrencyData("United Arab Emirates", "UAE Dirham", "AED", 784);
                break;
            case 788:
                d = new CurrencyData("Tunisia", "Tunisian Dinar", "TND", 788);
                break;
            case 795:
                d = new CurrencyData("Turkmenistan", "Manat", "TMM", 795);
                break;
            case 800:
                d = new CurrencyData("Uganda", "Uganda Shilling", "UGX", 800);
                break;
            case 807:
                d = new CurrencyData("Macedonia, Rep. of", "Denar", "MKD", 807);
                break;
            case 810:
                // Numbers 643 and 810 share the name "Russian Ruble" but return different codes
                // ("RUB" and "RUR"), so names are not unique and a name cannot be turned back into
                // a single number.
                d = new CurrencyData("Russian Federation", "Russian Ruble", "RUR", 810);
                break;
            case 818:
                d = new CurrencyData("Egypt", "Egyptian Pound", "EGP", 818);
                break;
            case 826:
                d = new CurrencyData("United Kingdom", "Pound Sterling", "GBP", 826);
                break;
            case 834:
                d = new CurrencyData("Tanzania", "Tanzanian Shilling", "TZS", 834);
                break;
            case 840:
                // COUNTRY for 840 is one territory string; 997 and 998 below also report "United
                // States", so a country value does not identify a single number either.
                d = new CurrencyData("American Samoa", "US Dollar", "USD", 840);
                break;
            case 858:
                d = new CurrencyData("Uruguay", "Peso Uruguayo", "UYU", 858);
                break;
            case 860:
                d = new CurrencyData("Uzbekistan", "Uzbekistan Sum", "UZS", 860);
                break;
            case 862:
                d = new CurrencyData("", "Bolivar", "VEB", 862);
                break;
            case 882:
                d = new CurrencyData("Samoa", "Tala", "WST", 882);
                break;
            case 886:
                d = new CurrencyData("Yemen", "Yemeni Rial", "YER", 886);
                break;
            case 891:
                d = new CurrencyData("Serbia", "Serbian Dinar", "CSD", 891);
                break;
            case 894:
                // 894 and 454 both store "Kwacha" as the name; only CODE ("ZMK" or "MWK") tells
                // them apart.
                d = new CurrencyData("Zambia", "Kwacha", "ZMK", 894);
                break;
            case 901:
                d = new CurrencyData("Taiwan, Republic of China", "New Taiwan Dollar", "TWD", 901);
                break;
            case 937:
                d = new CurrencyData("Venezuela", "Bol\u00edvar fuerte venezolano", "VEF", 937);
                break;
            case 938:
                d = new CurrencyData("", "Sudanese Pound", "SDG", 938);
                break;
            case 949:
                // As with 705, only the alphabetic code is filled in, so (CODE, 949) returns "TRY"
                // while COUNTRY and NAME return "".
                d = new CurrencyData("", "", "TRY", 949);
                break;
            case 950:
                d = new CurrencyData("Cameroon", "CFA Franc BEAC", "XAF", 950);
                break;
            case 951:
                d = new CurrencyData("Anguilla / Antigua and Barbuda", "East Carribbean Dollar", "XCD", 951);
                break;
            case 952:
                d = new CurrencyData("Benin", "CFA Franc BCEAO", "XOF", 952);
                break;
            case 953:
                d = new CurrencyData("New Caledonia", "CFP Franc", "XPF", 953);
                break;
            case 971:
                d = new CurrencyData("Afghanistan", "Afghani", "AFN", 971);
                break;
            case 972:
                d = new CurrencyData("Tajikistan", "Somoni", "TJS", 972);
                break;
            case 973:
                // Here the name field holds "Angola" and the country is empty, so NAME for 973
                // returns "Angola" and COUNTRY returns "".
                d = new CurrencyData("", "Angola", "AOA", 973);
                break;
            case 974:
                d = new CurrencyData("Belarus", "Belarussian Ruble", "BYR", 974);
                break;
            case 975:
                // 975 and 100 both name a lev but return different codes ("BGN" and "BGL"); each
                // number keeps its own separate entry.
                d = new CurrencyData("", "Bulgarian Lev", "BGN", 975);
                break;
            case 976:
                d = new CurrencyData("Congo, Democratic Republic", "Franc Congolais", "CDF", 976);
                break;
            case 977:
                d = new CurrencyData("Bosnia and Herzegovina", "Convertible Marks", "BAM", 977);
                break;
            case 978:
                // COUNTRY for 978 returns "Andorra"; each entry stores exactly one country string
                // even where a currency is used in several places.
                d = new CurrencyData("Andorra", "Euro", "EUR", 978);
                break;
            case 979:
                d = new CurrencyData("", "Mexican Unidad de Inversion (UDI)", "MXV", 979);
                break;
            case 980:
                d = new CurrencyData("Ukraine", "Hryvnia", "UAH", 980);
                break;
            case 981:
                d = new CurrencyData("Georgia", "Lari", "GEL", 981);
                break;
            case 984:
                d = new CurrencyData("", "Mvdol", "BOV", 984);
                break;
            case 985:
                d = new CurrencyData("Poland", "Zloty", "PLN", 985);
                break;
            case 986:
                d = new CurrencyData("Brazil", "Brazilian Real", "BRL", 986);
                break;
            case 990:
                d = new CurrencyData("", "Unidades de Fomento", "CLF", 990);
                break;
            case 997:
                // 997 and 998 share the same country and differ only in name and code, so CODE
                // returns "USN" or "USS" respectively.
                d = new CurrencyData("United States", "US Dollar r (Next day)", "USN", 997);
                break;
            case 998:
                d = new CurrencyData("United States", "US Dollar r (Same day)", "USS", 998);
                break;
            // Fallback for any number without a case: every string is empty and codeN is 0, so all
            // three selectors return "" and an unknown number never produces null or an exception.
            // Example: (CODE, 999) reaches here and returns "".
            default:
                // unknown numeric code: empty entry
                d = new CurrencyData("", "", "", 0);
                break;
        }
        // Runs only after d is set and picks the field named by the selector. These cases appear
        // in a different order from the enum declaration, which has no effect because an enum
        // switch matches by constant, not by position.
        switch (currenceDataType) {
            case COUNTRY:
                return d.getCountry();
            case CODE:
                return d.getCodeA();
            case NAME:
                return d.getCurrencyName();
            // Taken only if CURRENCY_DATA gains a constant with no case here; with the current
            // three constants every call returns from one of the cases above, so null can reach
            // callers only through this path.
            default:
                return null;
        }
    }
}
