/*
 * Turns a 'trEnd' reply from the terminal into typed fields, for both reports and receipts. The
 * constructor reads header fields at positions 2–4 of the received array. It then splits position
 * 5 into a comma-separated list of details, parses them once and stores them in final fields. It
 * also decodes an optional TLV block into tags. getAsDailyReportTransaction and getAmount pick
 * either the basic-currency or the DCC amount from those fields. asPrintable wraps the same state
 * in an inner TPrintable, which adds POS data taken from the supplied editor.
 */
package pl.com.galnolix.cardpayment.eservice2;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter.IEFTPrintableData;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TDailyReportTransaction;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData.TransactionType;
import pl.com.galnolix.cardpayment.TTag;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

// Odpowiedź 'trEnd' z terminala.
class TRespTrEnd {

    /** Metoda autoryzacji posiadacza karty. */
    enum EAuthorizationMethod {

        /**
         * Only getAuthorizationMethod produces these values: "A" maps to am_PIN, "@" maps to
         * am_Signature, and any other code maps to am_NoAuthorization.
         */
        am_PIN,
        am_Signature,
        am_NoAuthorization
    }
    /** Rodzaj transakcji. */
    final ETransactionType transactionType;
    /** Wynik transakcji. */
    final ETransactionResult transactionResult;
    /** Numer transakcji na terminalu. */
    final int transactionNumber;
    /** Kod autoryzacji. */
    final String authorisationCode;
    /** Komunikat od administratora terminala. */
    final String serverMessage;
    /** Identyfikator akceptanta [ASCII]. */
    final String mid;
    /** Numer karty. */
    final String cardNumber;
    /** Data i czas transakcji. */
    final IDateTime dateTime;
    /** Nazwa sposobu obliczenia wartości */
    final String cardsetName;
    /** Sposób odczytania karty. */
    final String readerUsedToReadCardData;
    /** Identyfikator terminala [ASCII]. */
    final String tid;
    /** Numer wiadomości na terminalu. */
    final String msgNo;
    /** Kod źródła autoryzacji. */
    final String authorisationCodeSource;
    /** Kwota transakcji w walucie podstawowe. */
    final INumber amount;
    /** Metoda autoryzacji posiadacza karty. */
    final String cardHolderAuthorizationMethod;
    /** EMV – Application Tranzaction Counter. */
    final String emvATC;
    /** EMV – 	Tranzaction Counter. LUB kod AAC */
    final String emvTC ;
    /** EMV – IdentyfiAID karty (EMV application identifier). */
    final String emvAID;
    /** Liczba punktów na karcie typu karta CLUB. */
    final int bonusPoints;
    /** Wykaz zabronionych artykułów. */
    final String disallowedGoods;
    /** Zależne od karty (prowizja, komunikat tekstowy) (dowolne znaki
     * mogą być wysłane). 
     */
    final String transactionRefNo;
    /** Numer karty pobrany z wiadomości. */
    final String pan;
    /** Wynik weryfikacji aplikacji (EMV Terminal Verification Results). */
    final String emvTVR;
    /** Status weryfikacji karty (EMV Transaction Status Information). */
    final String emvTSI;
    /** Opcjonalny tytuł transakcji. */
    final String transacionTitle;
    /** Hex-Maska bitowa definiująca formę wydruków terminala sterująca. */
    final int terminalPrintingIndicator;
    /** Waluta - stosowana do automatycznego DCC. */
    final String dccTransactionCurrency;
    /** Waluta obciążenia (razem z cashback) - stosowana podczas konwersji walutowej
     * przez Terminal. 
     */
    final String dccTerminalCurrency;
    /** Kwota transakcji w walucie terminala. */
    final INumber dccTransactionAmountInTerminalCurrency;
    /** Kurs wymiany. */
    final String dccExchangeRate;
    /** Tekst 1 - określony przez TRP (dołączany do paragonu). */
    final String dccText1;
    /** Tekst 2 - określony przez TRP (dołączany do paragonu). */
    final String dccText2 ;
    /** Kwota cashback autoryzowana przez akceptant (używana tylko z 
     * transakcją cashback, 1d).
     */
    final INumber cashbackAmount;
    /** Wysoka kwota autoryzacji DCC_Terminal_Currency dla transakcji offline Visa. */
    final INumber visaOfflineSpendingAmount;
    /** Eksponent swaluty ażeby obliczyć AMT dla POZ_SUBTOTAL i POZ_TOTAL 
     * przez 10^exp. 
     */
    final int dccCurrencyExponent;
    /** Inne informacje dodatkowe w postaci TLV. */
    final String tlvAdditionalInfo;
    /** Inne informacje dodatkowe w postaci TLV. */
    final TTag[] tlvTags;

    //--------------------------------------------------------------------------
    TRespTrEnd(String[] recvd) throws ESV2LoProtoException {

        // Positions 2 to 5 are read directly, so a packet shorter than 6 fields is rejected before
        // any indexing happens.
        if (recvd.length < 6) {
            throw new ESV2LoProtoException("Nieprawidłowy pakiet odpowiedzi \"trEnd\" przysłany przez terminal");
        }
        // A non-numeric code is parsed as -1. createEnum decides what an unknown code becomes.
        // Positions 0 and 1 of recvd are not read here.
        transactionType = ETransactionType.createEnum(TTools.parseInt(recvd[2], -1));
        transactionResult = ETransactionResult.createEnum(TTools.parseInt(recvd[3], -1));
        transactionNumber = TTools.parseInt(recvd[4], -1);
        // The limit -1 keeps trailing empty fields, so the size of the array matches the number of
        // commas sent, even when the last fields are blank.
        String[] details = recvd[5].split(",", -1);
        // With at least 32 entries, positions 0–31 can be read below without further bounds
        // checks. This matters for the amount fields at positions 26, 30 and 31, which are read
        // unconditionally.
        if (details.length < 32) {
            throw new ESV2LoProtoException("Nieprawidłowy pakiet odpowiedzi \"trEnd.details\" przysłany przez terminal");
        }
        authorisationCode = details[0];
        serverMessage = details[1];
        mid = details[2];
        cardNumber = details[3];
        String acDate = details[4]; // yyyy.mm.dd
        String acTime = details[5]; // hh.mm.ss
        IDateTime acDateTime;
        // The fixed-position substrings below need at least 10 date characters and 8 time
        // characters. A shorter value goes straight to the fallback date.
        if (acDate.length() >= 10 && acTime.length() >= 8) {
            StringBuilder sb = new StringBuilder();
            // Only the digits are copied: date positions 0–3, 5–6 and 8–9, and time positions 0–1,
            // 3–4 and 6–7. The separators are skipped. With "000" appended as milliseconds, this
            // gives a 17-digit string for createDateTimeUnified.
            sb.append(acDate.substring(0, 4));
            sb.append(acDate.substring(5, 7));
            sb.append(acDate.substring(8, 10));
            sb.append(acTime.substring(0, 2));
            sb.append(acTime.substring(3, 5));
            sb.append(acTime.substring(6, 8));
            sb.append("000");
            try {
                acDateTime = TDateTimeFactory.createDateTimeUnified(sb.toString());
            } catch (EInvalidDateTimeException e) {
                // Unparseable date digits do not reject the packet. The factory's no-argument date
                // is used instead.
                acDateTime = TDateTimeFactory.createDateTime();
            }
        } else {
            acDateTime = TDateTimeFactory.createDateTime();
        }
        dateTime = acDateTime;
        cardsetName = details[6];
        readerUsedToReadCardData = details[7];
        tid = details[8];
        msgNo = details[9];
        authorisationCodeSource = details[10];
        // Zero stays in place if the amount text is not a valid number, so later subtraction and
        // isZero checks never see a missing value.
        INumber temp = TNumbersFactory.ZERO;
        try {
            // The terminal sends minor units. For example, "1250" divided by 100 at scale 2 gives
            // 12.50.
            temp = TNumbersFactory.createNumber(details[11]).divideStd(TNumbersFactory.HUNDRED, 2);
        } catch (NumberFormatException e) {
            // do nothing
        }
        amount = temp;
        cardHolderAuthorizationMethod = details[12];
        emvATC = details[13];
        emvTC  = details[14];
        emvAID = details[15];
        // A missing or invalid point count is stored as 0.
        bonusPoints = TTools.parseInt(details[16], 0);
        disallowedGoods = details[17];
        transactionRefNo = details[18];
        pan = details[19];
        emvTVR = details[20];
        emvTSI = details[21];
        transacionTitle = details[22];
        int printingIndicator = 0;
        try {
            // The print indicator is sent as hex text. For example, "1F" becomes 31, and
            // unparseable text leaves 0.
            printingIndicator = Integer.valueOf(details[23], 16);
        } catch (NumberFormatException e) {
            // do nothing
        }
        terminalPrintingIndicator = printingIndicator;

        // Optional DCC text fields default to an empty string when absent, so later equals and
        // append calls get a non-null value.
        if (details.length > 24) {
            dccTransactionCurrency = details[24];
        } else {
            dccTransactionCurrency = "";
        }

        if (details.length > 25) {
            dccTerminalCurrency = details[25];
        } else {
            dccTerminalCurrency = "";
        }

        INumber dccTransactionAmountInTerminalCurrencyTmp = TNumbersFactory.ZERO;
        try {
            // Same minor-unit conversion as amount. A zero result here is what the rest of the
            // class treats as "not a DCC transaction".
            dccTransactionAmountInTerminalCurrencyTmp = TNumbersFactory.createNumber(details[26]).divideStd(TNumbersFactory.HUNDRED, 2);
        } catch (Exception e) {
            // do nothing
        }
        dccTransactionAmountInTerminalCurrency = dccTransactionAmountInTerminalCurrencyTmp;

        if (details.length > 27) {
            dccExchangeRate = details[27];
        } else {
            dccExchangeRate = "";
        }

        if (details.length > 28) {
            dccText1 = details[28];
        } else {
            dccText1 = "";
        }

        if (details.length > 29) {
            dccText2 = details[29];
        } else {
            dccText2 = "";
        }

        INumber cashbackAmountTmp = TNumbersFactory.ZERO;
        try {
            // Cashback also arrives in minor units and defaults to zero. For non-DCC transactions
            // it is later subtracted from amount.
            cashbackAmountTmp = TNumbersFactory.createNumber(details[30]).divideStd(TNumbersFactory.HUNDRED, 2);
        } catch (Exception e) {
        }
        cashbackAmount = cashbackAmountTmp;

        INumber visaOfflineSpendingAmountTmp = TNumbersFactory.ZERO;
        try {
            visaOfflineSpendingAmountTmp = TNumbersFactory.createNumber(details[31]).divideStd(TNumbersFactory.HUNDRED, 2);
        } catch (Exception e) {
        }
        visaOfflineSpendingAmount = visaOfflineSpendingAmountTmp;


        // The exponent is optional and defaults to 0 when absent or not numeric.
        if (details.length > 32) {
            dccCurrencyExponent = TTools.parseInt(details[32], 0);
        } else {
            dccCurrencyExponent = 0;
        }

        // The raw TLV text is kept, and it is also decoded once into tlvTags. findTag searches
        // that array for the receipt's PAN and reference code.
        if (details.length > 33) {
            this.tlvAdditionalInfo = details[33];
            tlvTags = decodeTags(tlvAdditionalInfo);
        } else {
            this.tlvAdditionalInfo = "";
            tlvTags = new TTag[]{};
        }

    }

    //--------------------------------------------------------------------------
    TDailyReportTransaction getAsDailyReportTransaction() {

        // Builds a report row from the parsed fields. The amount rule matches getAmount, and the
        // transaction type is mapped into the report's own categories.
        TDailyReportTransaction result = new TDailyReportTransaction();

        // Without DCC, the report amount excludes cashback. For example, amount 12.50 with
        // cashback 2.00 gives 10.50, and the foreign-currency amount is zero.
        if (dccTransactionAmountInTerminalCurrency.isZero()) {
            result.setAmount(amount.subtract(cashbackAmount));
            result.setCurrencyAmount(TNumbersFactory.ZERO);

        } else {
            // With DCC, the terminal-currency amount becomes the main amount, and the
            // basic-currency amount is reported as the currency amount.
            result.setAmount(dccTransactionAmountInTerminalCurrency);
            result.setCurrencyAmount(amount);
        }

        result.setCardName(cardsetName);
        result.setCardNumber(cardNumber);
        result.setCashback(cashbackAmount);
        result.setCurrencyName(dccTransactionCurrency);
        result.setDate(dateTime);
        result.setTransactionNumber(String.valueOf(transactionNumber));
        result.setAuthorizationCode(authorisationCode);

        result.setCardReadMethod(readerUsedToReadCardData);
        result.setAuthorizationMethod(cardHolderAuthorizationMethod);

        // Purchase and cashback count as sales, and their reversals count as sale cancellations.
        // Refund and its reversal map to REFUND and REFUND_CANCEL. Every other type is reported as
        // UNKNOWN.
        switch (transactionType) {
            case tt01_Purchase:
            case tt03_Cashback:
                result.setType(TransactionType.SALE);
                break;
            case tt06_Refund:
                result.setType(TransactionType.REFUND);
                break;
            case tt129_ResersalPurchase:
            case tt131_ResersalCashBack:
                result.setType(TransactionType.SALE_CANCEL);
                break;
            case tt134_ResersalRefund:
                result.setType(TransactionType.REFUND_CANCEL);
                break;
            default:
                result.setType(TransactionType.UNKNOWN);
                break;
        }

        return result;
    }

    //--------------------------------------------------------------------------
    EAuthorizationMethod getAuthorizationMethod() {

        // equals is called on the field itself, which always holds a string taken from the details
        // array.
        if (cardHolderAuthorizationMethod.equals("@")) {
            return EAuthorizationMethod.am_Signature;
        }

        if (cardHolderAuthorizationMethod.equals("A")) {
            return EAuthorizationMethod.am_PIN;
        }

        return EAuthorizationMethod.am_NoAuthorization;

    }

    //--------------------------------------------------------------------------
    boolean isContactless() {

        // Card-read code "B" is the only value treated as contactless.
        if (readerUsedToReadCardData.equals("B")) {
            return true;
        } else {
            return false;
        }

    }

    //--------------------------------------------------------------------------
    public INumber getAmount() {

        // Returns the same figure as the report amount: amount minus cashback when there is no DCC
        // amount, otherwise the DCC terminal-currency amount.
        if (dccTransactionAmountInTerminalCurrency.isZero()) {
            return amount.subtract(cashbackAmount);
        } else {
            return dccTransactionAmountInTerminalCurrency;
        }
    }

    //--------------------------------------------------------------------------
    // dekoduj teg TLV
    private TTag[] decodeTags(String tlvAdditionalDataHexLSBBytes) {

        List<TTag> result = new ArrayList<>();

        // Decoding starts only if the hex text yields at least one byte; otherwise the result is
        // an empty array.
        if (TTools.strLSBBytes(tlvAdditionalDataHexLSBBytes).length > 0) {

            byte[] bytes = TTools.hexString2Bytes(tlvAdditionalDataHexLSBBytes);

            int pos = 0;

            // Tags sit back to back. Each one is parsed at pos, and pos then moves forward by the
            // full encoded length of that tag, until every byte is consumed.
            while (pos < bytes.length) {

                TTag newTag = TTag.createReceived(bytes, pos);
                result.add(newTag);

                pos += newTag.getBytes().length;

            }
        }

        // The list is copied into an array, matching the empty-array default used when no TLV
        // field is present.
        return result.toArray(new TTag[result.size()]);

    }

    //--------------------------------------------------------------------------
    private TTag findTag(int tag) {
        // A linear scan that returns the first tag with a matching field number, or null when
        // there is none. Callers check for null.
        for (TTag t : tlvTags) {
            if (t.getField() == tag) {
                return t;
            }
        }

        return null;

    }

    //--------------------------------------------------------------------------
    IEFTPrintableData asPrintable(ICardPaymentEditor editor) {
        // A new wrapper is created on each call. It reads this response's fields directly and
        // takes POS details from the editor.
        return new TPrintable(editor);
    }

    //==========================================================================
    // Klasa, tworząca dane do wydruku potwierdzeń.
    private class TPrintable implements IEFTPrintableData {

        /**
         * The source for receipt data that the terminal does not send: direction, POS and
         * transaction numbers, shop info and cashier name.
         */
        private final ICardPaymentEditor cpEditor;

        private TPrintable(ICardPaymentEditor cpEditor) {
            this.cpEditor = cpEditor;
        }

        /**
         * The receipt's operation code comes from the editor's direction, not from
         * transactionType. Any direction other than sale or refund prints "-".
         */
        @Override
        public String getTransactionType() {
            // kod operacji: S - sprzedaż, R - zwrot
            switch (cpEditor.getDirection()) {
                case CPD_Refund:
                    return "R";
                case CPD_Sale:
                    return "S";
                default:
                    return "-";
            }
        }

        @Override
        public int getTransactionNumber() {
            return transactionNumber;
        }

        /**
         * The STAN is reported as a fixed 0, not taken from the response.
         */
        @Override
        public int getSTAN() {
            // System Trace Audit Number
            return 0;
        }

        /**
         * Prints the numeric value of the parsed result enum.
         */
        @Override
        public String getResponseCode() {
            // kod wyniku transakcji
            return String.valueOf(transactionResult.getValue());
        }

        @Override
        public String getPrimaryAccountNumber_Receipt() {
            //odczyt zamaskowanego PAN
            TTag t = findTag(0x0000DF02);
            // The masked PAN from tag 0x0000DF02 is preferred. A 9-character value has its first
            // three characters replaced, so "123456789" becomes "***456789". Any other length is
            // printed unchanged.
            if (t != null) {
                String maskedPan = t.getValueAsAN();
                if (maskedPan.length() == 9) {
                    return "***" + maskedPan.substring(3, maskedPan.length());
                }
                return maskedPan;
            }

            // Falls back to the card number from the details when the tag is absent.
            return cardNumber;

        }

        @Override
        public int getPOSTransactionNumber() {
            return cpEditor.getPOSTransactionNumber();
        }

        @Override
        public IShopInfo getPOSShopInfo() {
            return cpEditor.getShopInfo();
        }

        @Override
        public int getPOSNumber() {
            return cpEditor.getPOSNumber();
        }

        @Override
        public String getPOSCashierName() {
            // nazwa kasjera
            return cpEditor.getCashierName();
        }

        @Override
        public String getMessageReceipt() {
            // zaszyfrowana wiadomość
            return "";
        }

        @Override
        public String getEMV_TC() {

            // The same emvTC value is printed under the TC, ARQC or AAC label, depending on the
            // read method and result. For chip reads ("P"), an accepted transaction shows it as
            // TC.
            if (readerUsedToReadCardData.equals("P")) {

                // Klasyczny chip
                if (transactionResult == ETransactionResult.tr00_Accepted) {
                    return emvTC;
                } else {
                    return "";
                }
            } else if (readerUsedToReadCardData.equals("B")) {

                // Contactless
                if (transactionResult == ETransactionResult.tr00_Accepted
                        && authorisationCode.isEmpty()) {

                    // Operacja offline (transakcja CDA)
                    return emvTC;
                } else {
                    // Transakcja online
                    return "";
                }
            } else {

                return "";
            }
        }

        @Override
        public String getEMV_ARQC() {

            // Only contactless reads print an ARQC. An accepted transaction with an authorisation
            // code shows emvTC here, and a refused one does too.
            if (readerUsedToReadCardData.equals("B")) {

                if (transactionResult == ETransactionResult.tr00_Accepted) {

                    // Operacja online - ARQC
                    if (!authorisationCode.isEmpty()) {
                        return emvTC;
                    } else {
                        return "";
                    }
                } else if (transactionResult == ETransactionResult.tr01_Refused) {

                    // Odmowa - AAC
                    return emvTC;

                } else {
                    // inne wyniki - nieokreślony status
                    return "";
                }

            } else {

                return "";
            }
        }

        @Override
        public String getEMV_AAC() {

            // A refused chip read shows emvTC as AAC. For contactless, only the tr02_NoConection
            // result does.
            if (readerUsedToReadCardData.equals("P")) {

                // Klasyczny chip
                if (transactionResult == ETransactionResult.tr01_Refused) {
                    return emvTC;
                } else {
                    return "";
                }

            } else if (readerUsedToReadCardData.equals("B")) {

                // Contactless
                if (transactionResult == ETransactionResult.tr02_NoConection) {

                    // Transakcja offline - odmówiona lub przerwana
                    return emvTC;
                } else {
                    // Transakcja online
                    return "";
                }
            } else {
                // inne sposoby odczytu karty
                return "";
            }

        }

        @Override
        public String getEMV_AID() {
            // EMV aplikacyjny identyfikator (AID)
            if (readerUsedToReadCardData.equals("B")) {
                // For contactless reads, the AID is hidden whenever a TC or AAC line is printed.
                // So it appears only for contactless online or other outcomes, and always for
                // other read methods.
                if (getEMV_TC().length() > 0 || getEMV_AAC().length() > 0) {
                    return "";
                }
            }
            return emvAID;
        }

        @Override
        public String getEMV_ATC() {
            // EMV tranzaction counter
            return "";
        }

        @Override
        public GregorianCalendar getDateTimeTransaction() {
            // data/czas transakcji
            return dateTime.getCalendar();
        }

        @Override
        public GregorianCalendar getDateExpiration() {
            // data ważności karty
            try {
                // A fixed calendar value built from constant arguments, not from the response.
                // Null is returned if the factory rejects it.
                return TDateTimeFactory.createDateTime(2000, 1, 1).getCalendar();
            } catch (EInvalidDateTimeException ex) {
                return null;
            }
        }

        @Override
        public String getDCC_CurrencyShortcut() {
            // DCC skrót waluty
            return dccTransactionCurrency;
        }

        @Override
        public INumber getDCC_CurrencyAmount() {
            // DCC kwota
            if (!dccTransactionAmountInTerminalCurrency.isZero()) {
                // The basic-currency amount is reported as the DCC amount only when a
                // terminal-currency amount exists; otherwise zero is reported.
                return amount;
            } else {
                return TNumbersFactory.ZERO;
            }
        }

        @Override
        public INumber getDCC_ConversionRate() {
            // DCC współczynnik konwersji
            try {
                // The rate text is parsed as sent. Text that is not a number prints as a rate of
                // 1.
                return TNumbersFactory.createNumber(dccExchangeRate);
            } catch (NumberFormatException e) {
                return TNumbersFactory.ONE;
            }
        }

        /**
         * The markup is a constant 3 formatted with the "0.00" pattern, not a value from the
         * terminal.
         */
        @Override
        public String getDCC_ConversionMarkUp() {
            // DCC procent marży konwersji
            return TNumbersFactory.createNumber("3").toStringFormatted("0.00");
        }

        @Override
        public INumber getDCC_ConversionCommision() {
            // DCC prowizja konwersji
            return TNumbersFactory.ZERO;
        }

        @Override
        public String getDCC_Statement() {
            // Joins the two terminal texts with a blank line between them, then adds the source
            // line and the transaction date.
            StringBuilder sb = new StringBuilder();
            sb.append(dccText1);
            sb.append("\n\n");
            sb.append(dccText2);
            sb.append("\nExchange rate is based on eService");
            sb.append("\nas at DATE: ");
            // "%1$tF" formats the transaction calendar as year-month-day with hyphens.
            sb.append(String.format("%1$tF", getDateTimeTransaction()));
            return sb.toString();
        }

        @Override
        public String getDCC_Service() {
            return "eService";
        }

        @Override
        public String getCommercialCode() {
            //Kod handlowy
            return "";
        }

        @Override
        public String getService() {
            return "eService";
        }

        @Override
        public INumber getCashbackAmountAuthorized() {
            // autoryzowana kwota cashback
            return cashbackAmount;
        }

        @Override
        public String getCardName() {
            // nazwa sposobu obliczenia cen dla rozpoznanej karty
            return cardsetName;
        }

        @Override
        public String getCardHolderVerificationIndicator() {
            // sposób autoryzacji posiadacza karty (kod)
            return cardHolderAuthorizationMethod;
        }

        @Override
        public String getCardDataInputModeIndicator() {
            // sposób odczytania karty (kod)
            return readerUsedToReadCardData;
        }

        @Override
        public String getCardAcceptorTerminalIdentification() {
            // identyfikator terminala
            return tid;
        }

        @Override
        public String getCardAcceptorIdentificationCodeMID() {
            // identyfikator akceptanta (MID)
            return mid;
        }

        @Override
        public int getBatchNumber() {
            // numer paczki
            return 0;
        }

        @Override
        public String getAuthorizationSourceCode() {
            // kod źródła autoryzacji
            return authorisationCodeSource;
        }

        /**
         * Combines the two fields. For example, code "AB12" with source "3" prints as "AB12(3)".
         */
        @Override
        public String getApprovalCode() {
            // kod autoryzacji
            return authorisationCode + "(" + authorisationCodeSource + ")";
        }

        @Override
        public int getAmountTransaction() {
            // kwota transakcji w groszach

            if (dccTransactionAmountInTerminalCurrency.isZero()) {
                // The same amount rule as getAmount, converted back to minor units. For example,
                // 12.50 − 2.00 = 10.50, which prints as 1050.
                return amount.subtract(cashbackAmount).multiply(TNumbersFactory.HUNDRED).asInt();
            } else {
                return dccTransactionAmountInTerminalCurrency.multiply(TNumbersFactory.HUNDRED).asInt();
            }
        }

        /**
         * This repeats the code mapping in getAuthorizationMethod, but returns the printer
         * interface's enum, with UNKNOWN in place of no authorisation.
         */
        @Override
        public AUTORIZATION_METHOD getAuthorizationMethod() {
            // sposób autoryzacji: SIGNATURE/PIN/UNKNOWN

            if (cardHolderAuthorizationMethod.equals("@")) {
                return AUTORIZATION_METHOD.SIGNATURE;
            }

            if (cardHolderAuthorizationMethod.equals("A")) {
                return AUTORIZATION_METHOD.PIN;
            }

            return AUTORIZATION_METHOD.UNKNOWN;
        }

        @Override
        public String getReferenceCode() {
            // The reference code comes only from tag 0x0000DF01, and is empty when that tag was
            // not received.
            TTag t = findTag(0x0000DF01);
            if (t != null) {
                return t.getValueAsAN();
            }

            return "";
        }

        @Override
        public String getAuthorizationText() {
            return "";
        }

    }

}
