/*
 * Drives a fiscal receipt printer over a serial port by extending TFiscalPrinterThermal102. It
 * overrides how receipt items, returnable packages, receipt endings, VAT invoices, cash in and
 * out, shift and daily reports, and prepaid and bill confirmations become checksummed command
 * frames. A receipt opens with sendBeginReceipt or sendBeginReceiptTF. Calls to localPrintRecItem,
 * printRecPackage and stornoRecPackage then build up total, totalDiscount and the two package
 * lists, and endFiscalReceipt reads them all to build one closing frame before resetting the
 * receipt state. Invoices reuse this path: vatInvoiceBegin opens the document and vatInvoiceEnd
 * delegates to endFiscalReceipt. readStatus reads the printer state in three request and reply
 * rounds, and getPrinterStatus turns it into a status object.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa współpracy z drukarką fiskalną Aldelin Quarto.
 */
class TFiscalPrinterAldelinQuarto extends TFiscalPrinterThermal102
        implements IFiscalPrinter {

    // maksymalna liczba znaków linii danych nabywcy na fakturze
    private static final int MAX_LINE_LEN = 44;

    /**
     * Airline ticket data for the receipt in progress. Only sendBeginReceiptTF sets it;
     * sendBeginReceipt, cancelReceipt and the end of endFiscalReceipt clear it. endFiscalReceipt
     * prints it after the closing frame when it is not null.
     */
    protected IFPAirlineTicketInfo airTicketInfo = null;

    // ---------------------------------------------------------------------------
    // TFiscalPrinterThermal102
    // ---------------------------------------------------------------------------
    /**
     * Konstruktor wewnętrzny.
     *
     * @param configParams parametry konfiguracji
     * @param deviceParams parametry konfiguracji
     * @param eventJournal dziennik zdarzeń
     * @param port port
     * @throws EFiscalPrinterException błąd drukarki
     */
    TFiscalPrinterAldelinQuarto(ISIngleSectionConfigParams configParams, ISIngleSectionConfigParams deviceParams,
            IEventJournal eventJournal, ISerialPort port)
            throws EFiscalPrinterException {
        // Java requires this call first; the package lists configured below are fields inherited
        // from the superclass.
        super(configParams, deviceParams, eventJournal, port);

        // opakowania o identycznych cenach nie są sumowane
        this.packagesSold.setSumPackagesWithIdenticalPrices(false);
        // endFiscalReceipt numbers package entries 1..n in list order, and stornoRecPackage finds
        // an entry by name, quantity and price through sub, so each printRecPackage call must stay
        // a separate entry.
        this.packagesReturned.setSumPackagesWithIdenticalPrices(false);
    }

    // ---------------------------------------------------------------------------
    // AFiscalPrinter
    // ---------------------------------------------------------------------------
    /**
     * Czy wysłanie pozycji typu kaucja jako pierwszej linii paragonu jest
     * dozwolone
     *
     * @return czy wysłanie pozycji typu kaucja jako pierwszej linii paragonu
     * jest dozwolone
     */
    @Override
    public boolean isDepositInFirstLineAllowed() {
        return true;
    }

    /**
     * Czy wysłanie pozycji typu zwrot kaucji jako pierwszej linii paragonu jest
     * dozwolone
     *
     * @return czy wysłanie pozycji typu zwrot kaucji jako pierwszej linii
     * paragonu jest dozwolone
     */
    @Override
    public boolean isDepositReturnedInFirstLineAllowed() {
        return true;
    }

    /**
     * Czy drukarka sama przelicza resztę, czy analogicznie podczas transakcji
     * gotówkowej należy wysłać kwotę wydaną przez klienta
     *
     * @return czy drukarka sama przelicza resztę, czy analogicznie podczas
     * transakcji gotówkowej należy wysłać kwotę wydaną przez klienta
     */
    @Override
    public boolean isCashCalculated() {
        return true;
    }

    /**
     * Czy wysłanie pozycji typu kaucja, jako jedynej pozycji paragonu jest
     * dozwolone
     *
     * @return czy wysłanie pozycji typu kaucja, jako jedynej pozycji paragonu
     * jest dozwolone
     */
    @Override
    public boolean isDepositAsOnlyItemAllowed() {
        return true;
    }

    /**
     * Czy ilość opakowań może być liczbą ułamkową
     *
     * @return czy ilość opakowań może być liczbą ułamkową
     */
    @Override
    public boolean isPackageFractionalQuantityAllowed() {
        // Returning true means the fractional-quantity checks in printRecPackage and
        // stornoRecPackage never throw, since both throw only when this method returns false.
        return true;
    }

    /**
     * Czy liczba linii rabatowych na paragonie jest ograniczona.
     *
     * @return czy liczba linii rabatowych na paragonie jest ograniczona
     */
    @Override
    public boolean isDiscountLinesCountLimited() {
        return true;
    }

    /**
     * Zwraca metodę zaokrąglania wartości pozycji paragonu
     *
     * @return metoda zaokrąglania wartości pozycji paragonu
     */
    @Override
    public FPRecItemRoundupMethod getRecItemRoundupMethod() {
        // localPrintRecItem passes this same method to calculateItemValue, both for the printed
        // value and for total, so changing the mapping changes every item value and the receipt
        // totals. The choice must also match the branch localPrintRecItem takes on
        // cfgPrintLineDiscount.
        if (cfgPrintLineDiscount) {
            return FPRecItemRoundupMethod.DISCOUNT_IN_VALUE_2;
        }
        return FPRecItemRoundupMethod.DISCOUNT_IN_PRICE;
    }

    /**
     * Inicjalizacja stanu drukarki
     *
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException
     */
    @Override
    public void initialize() throws EFiscalPrinterException {
        // The superclass initialization runs first. Only after it succeeds is one more frame sent,
        // with sendOnly rather than the sendAndCheck used for most commands.
        super.initialize();

        sendOnly(calculateChecksum(""));
    }

    // ---------------------------------------------------------------------------
    // TFiscalPrinterThermal102
    // ---------------------------------------------------------------------------
    /**
     * Rozpoczęcie paragonu fiskalnego. Wysyła rozkaz otwarcia paragonu.
     *
     * @param id id transakcji
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    @Override
    protected void sendBeginReceipt(String id) throws EFiscalPrinterException {
        // Clearing here keeps a plain receipt from printing ticket data left over from an earlier
        // receipt that never reached endFiscalReceipt or cancelReceipt. The frame's only argument
        // is 0 when cfgFiscalOnLineByPrinter is set and 1 otherwise.
        airTicketInfo = null;

        // wyślij rozkaz otwarcia paragonu
        sendAndCheck(calculateChecksum(
                String.format(
                        "",
                        (cfgFiscalOnLineByPrinter ? 0 : 1)
                )
        ));
    }

    @Override
    protected void sendBeginReceiptTF(IFPAirlineTicketInfo airTicketInfo) throws EFiscalPrinterException {
        // wyślij rozkaz otwarcia paragonu
        sendBeginReceipt(null);
        // Must come after sendBeginReceipt, because that call clears airTicketInfo; in the other
        // order the ticket would be lost. If opening the receipt throws, the field keeps the null
        // just set.
        this.airTicketInfo = airTicketInfo;
    }

    /**
     * Wydruk pozycji paragonu
     *
     * @param id numer paragonu
     * @param name nazwa towaru, uslugi
     * @param code kod towaru
     * @param rate stawka podatku VAT
     * @param quantity ilość
     * @param price cena jednostkowa
     * @param discount rabat
     * @param isReturn czy to zwrot
     * @param emergency czy pozycja w trybie awaryjnym
     * @throws EFiscalPrinterException EF
     */
    @Override
    protected void localPrintRecItem(
            IFPTransactionId id,
            String name,
            String code,
            IFPVatRate rate,
            INumber quantity,
            INumber price,
            IFPDiscount discount,
            boolean isReturn,
            boolean emergency
    ) throws EFiscalPrinterException {

        String paymFormName = "";
        String paymRequestBuffer = "";

        INumber packageSold = TNumbersFactory.ZERO;
        INumber packageReturn = TNumbersFactory.ZERO;

        // Runs before any state change, so if it throws, lineNo, total and totalDiscount keep
        // their values.
        throwBadReceiptId(id);

        // formatowanie nazwy
        String nameFormated = formatItemName(name, rate, 1, 40, ' ');

        INumber minus1;
        // Sign factor used only for the printed quantity and value: a return prints both negated,
        // for example quantity 2 as -2. The unit price and the discount stay positive, and the
        // running totals are signed separately at the end of the method.
        if (isReturn) {
            minus1 = TNumbersFactory.createNumber(-1);
        } else {
            minus1 = TNumbersFactory.createNumber(1);
        }

        INumber price1;
        INumber totalValue;
        INumber totalDiscountValue;

        // Line-discount mode: the frame carries the undiscounted unit price and gross value. The
        // discount is the gross value minus calculateItemValue; for quantity 2 at 10.00, if
        // calculateItemValue returns 18.00 the discount is 2.00.
        if (cfgPrintLineDiscount) {
            price1 = price;
            totalValue = quantity.multiply(price).round(2);
            totalDiscountValue = quantity.multiply(price).round(2).subtract(
                    calculateItemValue(quantity, price, discount, getRecItemRoundupMethod())
            );
        } else {
            // Price mode: the discounted value is spread back onto a unit price rounded to two
            // places. The discount is measured against that rounded price, so for quantity 3 at
            // 3.50 with a value of 10.00, price1 is 3.33, 3 × 3.33 = 9.99, and the discount is
            // 10.50 − 9.99 = 0.51.
            totalValue = calculateItemValue(quantity, price, discount, getRecItemRoundupMethod());
            // Only a discount with a type and a non-zero value changes the price. With NONE or a
            // zero value the original price is kept, and totalDiscountValue then comes out exactly
            // 0.
            if (((discount.getType() != FPDiscountType.NONE) && (!discount.getValue().isZero()))) {
                price1 = totalValue.divideStd(quantity, 2);
            } else {
                price1 = price;
            }
            totalDiscountValue = quantity.multiply(price).round(2).subtract(quantity.multiply(price1).round(2));
        }

        // jeżeli jest rabat to wydrukuj dodatkową linię opisu rabatu
        String strTmp;
        // A plain sale line is sent unless line-discount mode is on and a real discount exists. In
        // price mode the discount is already inside price1, so the frame needs no discount fields.
        if (!(cfgPrintLineDiscount && ((discount.getType() != FPDiscountType.NONE) && (!discount.getValue().isZero())))) {
            strTmp = String.format(
                    "",
                    lineNo,
                    nameFormated,
                    quantity.multiply(minus1).toStringFormatted("#.###"),
                    vatLetter(rate),
                    price1.toStringFormatted("0.00"),
                    totalValue.multiply(minus1).toStringFormatted("0.00")
            );
        } else {
            int discountkind;
            // Surcharges arrive as negative discount values. The sign picks the kind and the
            // amount is sent as its absolute value, so VALUE −5.00 gives kind 3 and amount 5.00. A
            // zero-valued discount never gets here because of the condition above.
            switch (discount.getType()) {
                case VALUE: {
                    if (discount.getValue().signum() > 0) {
                        discountkind = 1; // rabat kwotowy
                    } else {
                        discountkind = 3; // narzut kwotowy
                    }
                    break;
                }
                case RATE: {
                    if (discount.getValue().signum() > 0) {
                        discountkind = 2; // rabat procentowy
                    } else {
                        discountkind = 4; // narzut procentowy
                    }
                    break;
                }
                // NONE cannot reach this switch, since the branch needs a type other than NONE;
                // these labels only catch any other type, which is sent as kind 0.
                default:
                case NONE:
                    discountkind = 0; // bez rabatu
                    break;
            }

            // The discount name is cut to 40 characters before convertPl. Whether it is empty also
            // sets one frame field: 0 for an empty name, 16 otherwise.
            strTmp = discount.getName();
            strTmp = TTools.strMax(strTmp, 40);

            // rozkaz przesłania linii sprzedaży z obsługą rabatu
            strTmp = String.format(
                    "",
                    lineNo,
                    discountkind,
                    (strTmp.isEmpty() ? 0 : 16),
                    nameFormated,
                    quantity.multiply(minus1).toStringFormatted("#.###"),
                    vatLetter(rate),
                    price1.toStringFormatted("0.00"),
                    totalValue.multiply(minus1).toStringFormatted("0.00"),
                    discount.getValue().signum() < 0
                    ? discount.getValue().negate().toStringFormatted("0.00") : discount.getValue().toStringFormatted("0.00"),
                    convertPl(strTmp)
            );
        }

        // The line counter advances before the send, so it also advances when sendAndCheck throws.
        lineNo++;

        sendAndCheck(calculateChecksum(strTmp));

        // sumuj wartość paragonu i udzielonych rabatów
        if (isReturn) {
            // In both modes total gets the value from calculateItemValue, with returns subtracted;
            // totalDiscount gets the signed discount computed above. endFiscalReceipt uses total
            // as the cash amount, and sendAdditionalLines prints totalDiscount when it is
            // non-zero.
            total = total.subtract(calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.subtract(totalDiscountValue);
        } else {
            total = total.add(calculateItemValue(quantity, price, discount, getRecItemRoundupMethod()));
            totalDiscount = totalDiscount.add(totalDiscountValue);
        }
    }

    /**
     * Drukowanie dodatkowych linii po paragonie.
     *
     * @param infos opisy dodatkowych linii
     */
    @Override
    protected void sendAdditionalLines(IFPTransactionExtInfo[] infos) {
        // Every send in this method is caught and logged as a warning, so a failed extra line
        // never aborts the end of the receipt, and the remaining lines are still tried.
        try {
            sendOnly(calculateChecksum(""));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                    Level.WARNING,
                    Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_podczas_drukowania_linii_platnosci"),
                    e
            );
        }

        // Each info is mapped to a printer line type. Types the switch does not list keep −1 and
        // are skipped. NIP_NUMBER is also skipped when endFiscalReceipt puts the NIP into the
        // cashier field instead.
        for (IFPTransactionExtInfo info : infos) {
            int type = -1;

            // wybieramy tylko takie typy, które są obsługiwane przez tę drukarkę
            switch (info.getType()) {
                case CAR_LICENSE_PLATE:
                    type = 3;
                    break;
                case CAR_DRIVER_NAME:
                    type = 4;
                    break;
                case CAR_MILEAGE:
                    type = 12;
                    break;
                case NIP_NUMBER:
                    if (!cfgPrintNipNumberOnCashierField) {
                        type = 25;
                    }
                    break;
                case TRANSACTION_NUMBER:
                    type = 0;
                    break;
                case LS_POINTS:
                    type = 1;
                    break;
                case LS_POINTS_TOTAL:
                    type = 2;
                    break;
                case CUSTOMER_CARD:
                    type = 6;
                    break;
            }

            try {
                if (type >= 0) {
                    String strExtra;
                    if (type == 25) {
                        strExtra = String.format(
                                "",
                                type,
                                TTools.strMax("" + info.getInfo(), 25)
                        );
                    } else {
                        strExtra = String.format(
                                "",
                                type,
                                TTools.strMax(info.getInfo(), 25)
                        );
                    }
                    // Each mapped info goes in its own frame inside the loop's try, so if one
                    // fails, the loop logs it and moves on to the next info.
                    sendOnly(calculateChecksum(strExtra));
                }
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(
                        Level.WARNING,
                        Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
                        e
                );
            }
        }

        // Dodaj linię (typu 24) z informacją o całkowitym rabacie jesli występuje
        if (!this.totalDiscount.isZero()) {
            // Two frames describe the discount for the whole receipt: first a type 24 text line
            // with a translated label cut to 40 characters, then a type 17 line with the amount to
            // two places. Both share one try, so if the label fails the amount is not sent.
            try {
                // Dodaj opisową linię rabatu
                String strExtra = String.format(
                        "",
                        24,
                        TTools.strMax(convertPl(Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.UDZIELONO_RABATU")), 40)
                );
                sendOnly(calculateChecksum(strExtra));

                // Dodaj linię z kwotą rabatu
                strExtra = String.format(
                        "",
                        17,
                        this.totalDiscount.toStringFormatted("0.00")
                );
                sendOnly(calculateChecksum(strExtra));
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(
                        Level.WARNING,
                        Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
                        e
                );
            }
        }

        String strExtra = String.format("");

        try {
            // The last frame of this sequence uses sendAndCheckOnlyOnce instead of the sendOnly
            // calls above; a failure is still only logged.
            sendAndCheckOnlyOnce(calculateChecksum(strExtra));
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                    Level.WARNING,
                    Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"),
                    e
            );
        }
    }

    /**
     * Prints airline ticket data as its own block, called from endFiscalReceipt after the receipt
     * has closed. Any EFiscalPrinterException, including the one raised here for an empty leg
     * list, is caught and logged as SEVERE without the exception object, so the caller never sees
     * a failure. Values are cut before convertPl: to 29 characters for the destination, 27 for the
     * second leg's start airport and 20 for the rest.
     */
    protected void sendAirTicketInfo(IFPAirlineTicketInfo airTicketInfo) {
        final int trnID = 0xAA;
        try {
            if (airTicketInfo.getFlightLegs().length == 0) {
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Lista_elementow_podrozy_(getFlightLegs)_musi_zawierac_co_najmniej_jeden_element")
                );
            }

            printExStart(trnID, 1);

            // Airport to
            printExLine(trnID, 3, convertPl(TTools.strMax(airTicketInfo.getDestinationAirportCode(), 29)));
            // The destination line (id 3) is always sent, even when empty. The first leg's
            // boarding pass, flight and ticket use ids 4 to 6 and are skipped when empty.
            if (airTicketInfo.getFlightLegs()[0].getBoardingPassNo().length() != 0) {
                printExLine(trnID, 4, convertPl(TTools.strMax(airTicketInfo.getFlightLegs()[0].getBoardingPassNo(), 20)));
            }
            if (airTicketInfo.getFlightLegs()[0].getFlightNo().length() != 0) {
                printExLine(trnID, 5, convertPl(TTools.strMax(airTicketInfo.getFlightLegs()[0].getFlightNo(), 20)));
            }
            if (airTicketInfo.getFlightLegs()[0].getTicketNo().length() != 0) {
                printExLine(trnID, 6, convertPl(TTools.strMax(airTicketInfo.getFlightLegs()[0].getTicketNo(), 20)));
            }
            // Only a second leg is printed as well, with ids 7 to 10 and the same rule for empty
            // fields; any further legs are ignored.
            if (airTicketInfo.getFlightLegs().length > 1) {
                // Airport from
                printExLine(trnID, 7, convertPl(TTools.strMax(airTicketInfo.getFlightLegs()[1].getStartingAirportCode(), 27)));
                if (airTicketInfo.getFlightLegs()[1].getBoardingPassNo().length() != 0) {
                    printExLine(trnID, 8, convertPl(TTools.strMax(airTicketInfo.getFlightLegs()[1].getBoardingPassNo(), 20)));
                }
                if (airTicketInfo.getFlightLegs()[1].getFlightNo().length() != 0) {
                    printExLine(trnID, 9, convertPl(TTools.strMax(airTicketInfo.getFlightLegs()[1].getFlightNo(), 20)));
                }
                if (airTicketInfo.getFlightLegs()[1].getTicketNo().length() != 0) {
                    printExLine(trnID, 10, convertPl(TTools.strMax(airTicketInfo.getFlightLegs()[1].getTicketNo(), 20)));
                }
            }
            printExStop(trnID);
        } catch (EFiscalPrinterException e) {
            locEventJournal.logEvent(
                    Level.SEVERE,
                    Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_przy_wydruku_danych_biletu_lotniczego")
            );
        }
    }

    /**
     * Obsługuje sprzedaż opakowań
     *
     * @param id id paragonu
     * @param name nazwa towaru, uslugi
     * @param quantity ilość
     * @param price cena jednostkowa
     * @param discount rabat
     * @throws EFiscalPrinterException EF
     */
    @Override
    public void printRecPackage(
            IFPTransactionId id,
            String name,
            INumber quantity,
            INumber price,
            IFPDiscount discount
    ) throws EFiscalPrinterException {

        // In simulation mode the method returns before the id check and before anything is
        // recorded, so simulated packages never reach the package lists or the closing frame. A
        // non-null id must be a TTransactionId, or the cast throws ClassCastException.
        if (id != null) {
            if (((TTransactionId) id).simulateMode) {
                return;
            }
        }
        
        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.###_Opakowanie_") + name, 1);
        
        throwBadReceiptId(id);

        // Prices are rounded to two places before being recorded. The package sums, the values in
        // the closing frame and the matching done in stornoRecPackage therefore all use the
        // rounded price.
        price = price.round(2);

        // ilość paczek nie może być liczbą ułamkową
        if ((!this.isPackageFractionalQuantityAllowed()) && (quantity.getPrecission() < 0)) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,
                            0
                    )
            );
        }

        int packageType;
        // The sign of the quantity chooses a sale (type 6) or a return (type 10), and zero counts
        // as a return. The list and the frame always get the absolute quantity, so −2 becomes a
        // return of 2.
        if (quantity.signum() > 0) {
            packageType = 6; // sprzedaż paczek
            packagesSold.add(name, packageNo, quantity.abs(), price);
        } else {
            packageType = 10; // zwrot paczek
            packagesReturned.add(name, packageNo, quantity.abs(), price);
        }

        // packageNo++ passes the current number and then advances the shared counter, so the next
        // package gets the next number.
        localPrintRecPackage(packageType,
                packageNo++,
                quantity.abs(),
                price
        );
    }

    /**
     * Obsługuje storno paczek
     *
     * @param id id transakcji
     * @param name nazwa paczki
     * @param quantity ilość
     * @param price cena
     * @throws EFiscalPrinterException EF
     */
    @Override
    public void stornoRecPackage(IFPTransactionId id, String name, INumber quantity, INumber price)
            throws EFiscalPrinterException {

        // This local packageNo hides the inherited counter. It takes the entry number returned by
        // sub, so a storno frame refers to the number found in the list, and the counter for new
        // packages does not advance.
        int packageNo = 0;

        int packageType = 0;

        if (id != null) {
            if (((TTransactionId) id).simulateMode) {
                return;
            }
        }
        
        throwBadReceiptId(id);

        price = price.round(2);

        // ilość paczek nie może być liczbą ułamkową
        if ((!this.isPackageFractionalQuantityAllowed()) && (quantity.getPrecission() < 0)) {
            throw new EFiscalPrinterException(
                    Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Ilosc_opakowan_nie_moze_byc_liczba_ulamkowa"),
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,
                            0
                    )
            );
        }

        // The sign chooses a storno of a sale (7) or of a return (11). sub is applied to the same
        // list that printRecPackage filled for that sign, and only the absolute quantity is used.
        if (quantity.signum() > 0) {
            // sprzedaż
            packageType = 7; // storno sprzedaży paczek
            packageNo = packagesSold.sub(name, quantity.abs(), price);
        } else {
            // zwrot
            packageType = 11; // storno zwrotu paczek
            packageNo = packagesReturned.sub(name, quantity.abs(), price);
        }

        localPrintRecPackage(packageType, packageNo, quantity.abs(), price);
    }

    /**
     * Wysłanie linii opakowania
     *
     * @param packageType rodzaj operacji na opakowaniu
     * @param packageNo numer opakowania
     * @param quantity ilość
     * @param price cena
     * @throws EFiscalPrinterException
     */
    protected void localPrintRecPackage(int packageType, int packageNo, INumber quantity, INumber price)
            throws EFiscalPrinterException {
        // The frame value is price times quantity rounded to two places, for example 0.50 × 3 =
        // 1.50. The quantity is also printed with two decimals.
        INumber totalValue = price.multiply(quantity).round(2);
        String strTmp = String.format(
                "",
                packageType, // rodzaj operacji
                totalValue.toStringFormatted("0.00"),
                packageNo, // numer paczki
                quantity.toStringFormatted("0.00")
        );
        // This is the only send in the class that passes an extra argument, 4000, to sendAndCheck.
        sendAndCheck(calculateChecksum(strTmp), 4000);
    }

    /**
     * Zakończenie paragonu fiskalnego. Wysyła rozkaz zamknięcia paragonu.
     *
     * @param id id transakcji
     * @param invoiceTotalValue wartość paragonu
     * @param discount rabat
     * @param payment tablica metod płatności
     * @param extTranInfo tablica informacji na temat transakcji
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    @Override
    public void endFiscalReceipt(
            IFPTransactionId id,
            INumber invoiceTotalValue,
            IFPDiscount discount,
            IFPPayment[] payment,
            IFPTransactionExtInfo[] extTranInfo
    ) throws EFiscalPrinterException {

        // lineType stays 0 and notAcitvated stays 1 in every closing frame built by this method.
        int lineCount = 0;
        int lineType = 0;
        int notAcitvated = 1;

        String lines = "";

        int paymentCount = 0;
        String paymTypes = "";
        String paymAmounts = "";
        String paymNames = "";
        INumber paymTotalInPLN = TNumbersFactory.createNumber(0);

        String packagesSoldNo = "";
        String packagesReturnedNo = "";
        String packagesSoldAmounts = "";
        String packagesReturnedAmounts = "";
        String packagesSoldValues = "";
        String packagesReturnedValues = "";

        INumber totalDiscountValue = TNumbersFactory.createNumber(0);

        // 0 means a receipt without packages and 1 a receipt with packages. It sets one frame
        // field (3 or 0) and decides whether payments and additional lines are sent as separate
        // frames around the closing frame.
        int operationType = (packagesSold.count() == 0) && (packagesReturned.count() == 0) ? 0 : 1;

        String strTmp;

        // Simulation mode returns before anything is sent, so total, the package lists and
        // openedReceiptId stay as they are. As in the other methods, a non-null id must be a
        // TTransactionId.
        if (id != null) {
            if (((TTransactionId) id).simulateMode) {
                return;
            }
        }
        
        throwBadReceiptId(id);

        // invoiceTotalValue is only logged next to the driver's own total and is never sent;
        // vatInvoiceEnd passes null, which shows in the debug text as null.
        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.###_TOTAL_przyslany_z_paragonu_") + invoiceTotalValue, 0);
        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.###_TOTAL_obliczony_przez_sterownik_") + total, 0);
        if (!packagesReturned.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0);
        }
        if (!packagesSold.isEmpty()) {
            debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0);
        }

        // PIERWSZA LINIA
        if (cfgDodLinia[0].length() != 0) {
            // Up to three configured footer lines are added in order, and empty ones are skipped
            // without leaving a gap. Each kept line is cut to 40 characters and ends with a
            // carriage return, so lines one and three alone give lineCount 2.
            lineCount++;
            lines += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r";
        }

        // DRUGA LINIA
        if (cfgDodLinia[1].length() != 0) {
            lineCount++;
            lines += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r";
        }

        // TRZECIA LINIA
        if (cfgDodLinia[2].length() != 0) {

            lineCount++;
            lines += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r";
        }

        int discountKind;
        // These codes differ from those in localPrintRecItem: here RATE gives 1 for a discount or
        // 2 for a surcharge, and VALUE gives 3 or 4. The absolute value is sent later, so RATE −5
        // gives kind 2 and 5.00.
        switch (discount.getType()) {
            case VALUE: {
                if (discount.getValue().signum() > 0) {
                    discountKind = 3; // rabat kwotowy
                } else {
                    discountKind = 4; // narzut kwotowy
                }
                break;
            }
            case RATE: {
                if (discount.getValue().signum() > 0) {
                    discountKind = 1; // rabat procentowy
                } else {
                    discountKind = 2; // narzut procentowy
                }
                break;
            }
            case NONE:
                // rodzaj rabatu - bez rabatu
                discountKind = 0; // bez rabatu
                // A NONE type must come with a zero value. A non-zero value throws before anything
                // is sent, and the receipt stays open.
                if (!discount.getValue().isZero()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Niezdefiniowany_rodzaj_rabatu"),
                            getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE,
                                    0
                            )
                    );
                }
                break;
            default:
                discountKind = 0;
                break;
        }

        // przygotuj parametry paczek
        for (int i = 0; i < packagesSold.count(); i++) {
            // Each package list becomes three parallel fields: numbers 1..n in list order and
            // amounts, each ending in a carriage return, and values ending in a slash. Sold
            // entries of 3 × 0.50 and 1 × 1.00 give numbers 1 and 2, amounts 3.00 and 1.00, and
            // values 1.50/1.00/.
            INumber packValue = packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2);

            packagesSoldNo += (i + 1) + "\r";
            packagesSoldAmounts += packagesSold.get(i).getAmount().toStringFormatted("0.00") + "\r";
            packagesSoldValues += packValue.toStringFormatted("0.00") + "/";
        }
        for (int i = 0; i < packagesReturned.count(); i++) {
            INumber packValue = packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2);

            packagesReturnedNo += (i + 1) + "\r";
            packagesReturnedAmounts += packagesReturned.get(i).getAmount().toStringFormatted("0.00") + "\r";
            packagesReturnedValues += packValue.toStringFormatted("0.00") + "/";
        }

        // metody płatności
        INumber totalCash = TNumbersFactory.createNumber(0);
        // Only the first default-currency payment is used, because the break leaves the loop after
        // it. Each non-zero part adds one entry to three parallel strings: a type code ending in
        // ';', a name, and an amount ending in '/'. paymentCount goes up by one for each entry,
        // and cards and coupons add one entry per description.
        for (IFPPayment paym : payment) {
            if (paym.isDefaultCurrency()) {
                if (!paym.getCash().isZero()) {
                    // totalCash takes this payment's cash amount and is sent as its own field in
                    // the closing frame.
                    totalCash = (paym.getCash());
                }
                if (!paym.getCard().isZero()) {
                    for (IFPExtPaymentDescription card : paym.getCardDescription()) {
                        paymentCount += 1;
                        paymTypes += "1;";

                        // Card names are lowercased and a leading "karta " is removed before the
                        // 16-character cut, so "Karta Debit" becomes "debit".
                        String paymentFormName = card.getName().toLowerCase();
                        if (paymentFormName.startsWith("karta ")) {
                            paymentFormName = paymentFormName.replaceFirst("karta ", "");
                        }
                        paymNames += String.format("", TTools.strMax(convertPl(paymentFormName), 16));
                        paymAmounts += card.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                if (!paym.getCheck().isZero()) {
                    paymentCount += 1;
                    paymTypes += "2;";
                    paymNames += TTools.strMax(convertPl(paym.getCheckNumber()), 16)
                            + "\r";
                    paymAmounts += paym.getCheck().toStringFormatted("0.00") + "/";
                }
                if (!paym.getCoupon().isZero()) {
                    for (IFPExtPaymentDescription coup : paym.getCouponDescription()) {
                        paymentCount += 1;
                        paymTypes += "3;";
                        String paymentFormName = coup.getName().toLowerCase();
                        if (paymentFormName.startsWith("")) {
                            paymentFormName = paymentFormName.replaceFirst("", "");
                        }
                        paymNames += String.format("", TTools.strMax(convertPl(paymentFormName), 16));
                        paymAmounts += coup.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                // Money transfer and residual both use type code 4. The transfer gets a translated
                // name and the residual an empty name ending in a carriage return.
                if (!paym.getMoneyTransfer().isZero()) {
                    paymentCount += 1;
                    paymTypes += "4;";
                    paymNames += Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.przelew");
                    paymAmounts += paym.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                if (!paym.getResidual().isZero()) {
                    paymentCount += 1;
                    paymTypes += "4;";
                    paymNames += "\r";
                    paymAmounts += paym.getResidual().toStringFormatted("0.00") + "/";
                }
                if (!paym.getCredit().isZero()) {
                    paymentCount += 1;
                    paymTypes += "5;";
                    paymNames += TTools.strMax(convertPl(paym.getCreditCardCode()), 16) + "\r";
                    paymAmounts += paym.getCredit().toStringFormatted("0.00") + "/";
                }
                break;
            }
        }
        // Each non-default currency with a non-zero total adds a type 4 entry. Its name is built
        // from the currency amount, code and rate and cut to 16 characters, and its amount is
        // getTotal(), not the amount in the foreign currency.
        for (IFPPayment paym : payment) {
            if (!paym.isDefaultCurrency()) {
                if (!paym.getTotalInCurrency().isZero()) {
                    paymentCount += 1;
                    paymTypes += "4;";

                    strTmp = String.format(
                            "",
                            paym.getTotalInCurrency().toStringFormatted("#.##"),
                            paym.getCurrencyCode(),
                            paym.getCurrencyRate().toStringFormatted("#.####")
                    );
                    paymNames += TTools.strMax(strTmp, 16) + "\r";

                    paymAmounts += paym.getTotal().toStringFormatted("0.00") + "/";
                }
            }
        }

        // Obliczanie reszty
        INumber cashValue = null;

        if ((cashValue == null) || (cashValue.isZero())) {
            cashValue = TNumbersFactory.createNumber(total);
        } else {
            cashValue = TNumbersFactory.createNumber(cashValue);
        }

        // The change is cashValue plus the sold-package sum minus the returned-package sum. A
        // negative result sets a sign flag and is sent as its absolute value, so cashValue 2.00
        // with 5.00 of returned packages gives −3.00, flag 1 and amount 3.00.
        INumber changeValue = cashValue.add(packagesSold.sum())
                .subtract(packagesReturned.sum());

        String changeOperator = "";
        String transNo = "";
        // With cfgPrintBarcodeSystemNo, the transaction number is a barcode built from systemNo
        // and ecrNumber and marked by a leading '#'; otherwise systemNo is printed as it is. Here
        // id must not be null, since it is cast and dereferenced.
        if (cfgPrintBarcodeSystemNo) {
            transNo = "#" + createBarCode(((TTransactionId) id).systemNo, ecrNumber, null, null);
        } else {
            transNo = ((TTransactionId) id).systemNo;
        }

        String customerNIP = "";
        // With the option on and a customer NIP available from extTranInfo, the NIP fills the
        // cashier field and sendAdditionalLines skips its separate NIP line. Without a NIP, or
        // with the option off, the field holds the cashier name cut to 17 characters.
        if (cfgPrintNipNumberOnCashierField) {
            if (getCustomerNIP(extTranInfo, 17, true) != null) {
                customerNIP = getCustomerNIP(extTranInfo, 17, true);
            } else {
                customerNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);
            }
        } else {
            customerNIP = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        }

        // zbuduj linię końca paragonu
        strTmp = String.format(
                "",
                lineCount,
                (operationType == 0 ? 3 : 0),
                lineType,
                (changeValue.signum() == -1 ? 1 : 0),
                discountKind,
                packagesSold.count(),
                packagesReturned.count(),
                notAcitvated,
                paymentCount,
                0,
                notAcitvated,
                paymTypes, // wartości ";"
                TTools.strMax(ecrNumber, 8), // numer kasy
                customerNIP,
                transNo,
                lines,
                paymNames,
                packagesSoldNo,
                packagesSoldAmounts,
                packagesReturnedNo,
                packagesReturnedAmounts,
                "",
                cashValue.toStringFormatted("0.00"), // gotówka
                changeValue.abs().toStringFormatted("0.00"), // reszta
                discount.getValue().abs().toStringFormatted("0.00"), // wartość udzielonego rabatu lub narzutu na koniec transakcji
                totalCash.toStringFormatted("0.00"),
                paymAmounts, // płatności
                paymTotalInPLN.toStringFormatted("0.00"),
                packagesSoldValues,
                packagesReturnedValues
        );

        // For a receipt without packages, the payments go in their own frames before the closing
        // frame and the additional lines follow it. For a receipt with packages, both steps are
        // skipped.
        if (operationType == 0) {
            sendPayments(paymTypes, paymNames, paymAmounts, TNumbersFactory.ZERO);
        }

        // If the closing frame throws, nothing below runs: no airline data is printed, and
        // openedReceiptId and airTicketInfo keep their values.
        sendEndTransaction(strTmp);

        if (operationType == 0) {
            sendAdditionalLines(extTranInfo);
        }

        // drukuj dane biletu lotniczego
        if (airTicketInfo != null) {
            // Ticket data prints after the additional lines. sendAirTicketInfo logs its own
            // failures, so it cannot stop the reset below.
            sendAirTicketInfo(airTicketInfo);
        }

        // The receipt state is cleared only after every print step has run: resetReceipt first,
        // then openedReceiptId, then airTicketInfo.
        resetReceipt();

        debugIt("", Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.###_Zakonczono_poprawnie"), 0);

        openedReceiptId = null;

        airTicketInfo = null;
    }

    /**
     * Wydruk raportu zmianowego.
     *
     * @param dailyReportDef raport zmianowy
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException jeśli coś
     * poszło nie tak
     */
    @Override
    public void printCustomReport(IFPCustomShiftReportDef dailyReportDef) throws EFiscalPrinterException {

        // The shift summary frame goes first, then printSaleReport. The optional reset frame is
        // sent only if both succeed, since a failure in either one propagates.
        printCustomReportMQuarto(dailyReportDef);

        printSaleReport(dailyReportDef);

        if (cfgPrinterResetCustomReport) {
            // Wyzeruj pamięć raportu
            sendAndCheck(calculateChecksum(""));
        }

    }

    /**
     * Builds and sends one shift report frame. Payments are gathered much as in endFiscalReceipt:
     * only the first default-currency payment counts, but type codes get a leading ';' instead of
     * a trailing one, and card payments form a single entry named by getCardCode. Every
     * non-default currency is added even when its total is zero, and non-zero bill and prepaid
     * totals are added as extra type 4 entries with fixed labels. A card, a check and one currency
     * give count 3 and ";1;2;4".
     */
    protected void printCustomReportMQuarto(IFPCustomShiftReportDef dailyReportDef) throws EFiscalPrinterException {
        String names = "";
        String amounts = "";
        String paymTypes = "";
        int count = 0;
        String beginTime = dailyReportDef.getShiftBeginTime().toStringFormatted("");
        String endTime = dailyReportDef.getShiftEndTime().toStringFormatted("");

        // Dodaj nazwy płatności
        for (IFPPayment payment : dailyReportDef.getPaymentInfo()) {
            if (payment.isDefaultCurrency()) {
                if (!payment.getCard().isZero()) {
                    count++;
                    paymTypes += ";1";
                    names += TTools.strMax(convertPl(payment.getCardCode()), 16) + "\r";
                    amounts += payment.getCard().toStringFormatted("0.00") + "/";
                }
                if (!payment.getCheck().isZero()) {
                    count++;
                    paymTypes += ";2";
                    names += TTools.strMax(convertPl(payment.getCheckNumber()), 16) + "\r";
                    amounts += payment.getCheck().toStringFormatted("0.00") + "/";
                }
                if (!payment.getCoupon().isZero()) {
                    count++;
                    paymTypes += ";3";
                    names += "\r";
                    amounts += payment.getCoupon().toStringFormatted("0.00") + "/";
                }
                if (!payment.getMoneyTransfer().isZero()) {
                    count++;
                    paymTypes += ";4";
                    names += Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.przelew");
                    amounts += payment.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                if (!payment.getResidual().isZero()) {
                    count++;
                    paymTypes += ";4";
                    names += "\r";
                    amounts += payment.getResidual().toStringFormatted("0.00") + "/";
                }
                if (!payment.getCredit().isZero()) {
                    count++;
                    paymTypes += ";5";
                    names += TTools.strMax(convertPl(payment.getCreditCardCode()), 16) + "\r";
                    amounts += payment.getCredit().toStringFormatted("0.00") + "/";
                }
                break;
            }
        }
        for (IFPPayment payment : dailyReportDef.getPaymentInfo()) {
            if (!payment.isDefaultCurrency()) {
                count++;
                paymTypes += ";4";
                names += TTools.strMax(String.format(
                        "",
                        payment.getTotalInCurrency().toStringFormatted("#.##"),
                        payment.getCurrencyCode(),
                        payment.getCurrencyRate().toStringFormatted("#.####")), 16) + "\r";
                amounts += payment.getTotal().toStringFormatted("0.00") + "/";
            }
        }
        if (!dailyReportDef.getTotalBill().isZero()) {
            count++;
            paymTypes += ";4";
            names += "(Moje Rachunki)\r";
            amounts += dailyReportDef.getTotalBill().toStringFormatted("0.00") + "/";
        }
        if (!dailyReportDef.getTotalPrepaid().isZero()) {
            count++;
            paymTypes += ";4";
            names += "(Moje Doładowania)\r";
            amounts += dailyReportDef.getTotalPrepaid().toStringFormatted("0.00") + "/";
        }

        // Deposit totals are always sent as fields. When a total is non-zero it also sets a flag,
        // adds a carriage-return separator in the frame, and repeats the amount in an extra field;
        // a zero total gives flag 0 and empty extras.
        int withDeposit = 0;
        String deposit = "";
        if (dailyReportDef.getTotalDeposit().isZero()) {
            withDeposit = 0;
        } else {
            withDeposit = 1;
            deposit = dailyReportDef.getTotalDeposit().toStringFormatted("0.00") + "/";
        }

        int withDepositReturned = 0;
        String depositReturned = "";
        if (dailyReportDef.getTotalDepositReturned().isZero()) {
            withDepositReturned = 0;
        } else {
            withDepositReturned = 1;
            depositReturned = dailyReportDef.getTotalDepositReturned().toStringFormatted("0.00") + "/";
        }

        // linia raportu
        String strTmp = String.format(
                "",
                withDeposit, // z kaucją
                withDepositReturned, // ze zwrotem kaucji
                count, // liczba form płatności
                1,
                paymTypes,
                TTools.strMax(dailyReportDef.getECRNumber(), 2),
                TTools.strMax(convertPl(formatCashierName(dailyReportDef.getOperator())), 32),
                beginTime,
                endTime,
                names, // nazwy form płatności
                (withDeposit == 0 ? "" : "\r"),
                (withDepositReturned == 0 ? "" : "\r"),
                dailyReportDef.getTotalIncome().toStringFormatted("0.00"),
                dailyReportDef.getTotalCashSale().toStringFormatted("0.00"), // sprzedaż gotówką
                dailyReportDef.getTotalCashIn().toStringFormatted("0.00"),
                dailyReportDef.getTotalOutcome().toStringFormatted("0.00"),
                dailyReportDef.getTotalCashOut().toStringFormatted("0.00"),
                amounts, // kwoty form płatności
                dailyReportDef.getTotalDeposit().toStringFormatted("0.00") + "/", // kaucje
                deposit, // kaucje dodatkowa kwota
                dailyReportDef.getTotalDepositReturned().toStringFormatted("0.00") + "/", // zwrot kaucji
                depositReturned, // zwrot kaucji dodatkowa kwota
                dailyReportDef.getTotalCash().toStringFormatted("0.00"), // kwota gotówki
                dailyReportDef.getTotalReceiptCount(), // liczba paragonów fiskalnych
                dailyReportDef.getTotalCanceledReceiptCount(), // liczba paragonów anulowanych
                dailyReportDef.getTotalStornoCount() // liczba storn
        );

        sendAndCheck(calculateChecksum(strTmp));
    }

    /**
     * Wydruk raportu dobowego.
     *
     * @param totalizers dane do raportu
     * @throws pl.com.galnolix.fiscalprinter.EFiscalPrinterException jeśli coś
     * poszło nie tak
     */
    @Override
    public void printDailyReport(IFPTotalizer[] totalizers) throws EFiscalPrinterException {

        // The connection is opened and the device date read before the try block, so both steps
        // use the port's normal timeout and the finally block does not cover them.
        openConnection();

        // The original timeout is saved so that the finally block can restore it however the
        // report ends.
        int baseTimeout = port.getTimeout();
        // The report date comes from the printer's own clock. The year is sent modulo 2000, so a
        // year from 2000 to 2099 becomes two digits.
        IDateTime systemZDateTime = this.getDeviceDateTime();

        try {
            // wydłuż limit czasu portu na czas wydruku raportu
            port.setTimeout(30 * 1000);

            String paramStr = "";

            // Cashier parameters are built only when both logon values are known. They are sent
            // only when cfgPrintCashierLogins is off; otherwise the command goes without them.
            if ((ecrNumberLogOn != null) && (operatorLogOn != null)) {
                paramStr = String.format(
                        "",
                        TTools.strMax(ecrNumberLogOn, 8),
                        TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)
                );
            }

            // wyślij rozkaz raportu dobowego
            sendAndCheck(
                    calculateChecksum(
                            String.format(
                                    "",
                                    systemZDateTime.getYear() % 2000,
                                    systemZDateTime.getMonth(),
                                    systemZDateTime.getDay(),
                                    (cfgPrintCashierLogins ? "" : paramStr)
                            )
                    )
            );

            // odczekaj na zakończenie wydruku raportu; błędy są tu ignorowane
            try {
                // A fixed five-second wait comes before one status poll. A failure or an interrupt
                // here is ignored, and the method goes on to the clock correction.
                Thread.sleep(5000L);
                getPrinterStatus(0);
            } catch (InterruptedException | EFiscalPrinterException e) {
            }

            try {
                // Clock correction runs after the report. If it fails, only the message is logged
                // and nothing is thrown.
                this.correctPrinterClock(true);
            } catch (EFiscalPrinterException e) {
                locEventJournal.logEvent(
                        Level.WARNING,
                        Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nie_powiodla_sie_korekta_czasu_na_drukarce._")
                        + e.getMessage());
            }
        } finally {
            // przywróć oryginalny limit czasu portu
            port.setTimeout(baseTimeout);
        }
    }

    //
    // Realizacja bonu Pre-Paid
    //
    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean isDuplicate)
            throws EPrepaidPrinterException {

        // Every line of this confirmation uses this transaction id between printExStart and
        // printExStop.
        final int trnID = 0x66;

        try {
            int printerHeaderType;
            // Four prepaid kinds map to header codes. Any other kind throws
            // EPrepaidPrinterException before anything is sent; that exception passes straight to
            // the caller, since the catch below only handles EFiscalPrinterException.
            switch (data.getHeaderType()) {
                case ACCEPT_PREPAID:
                    printerHeaderType = 2;
                    break;
                case CANCEL_PREPAID:
                    printerHeaderType = 3;
                    break;
                case ACCEPT_TELEKOD:
                    printerHeaderType = 0;
                    break;
                case CANCEL_TELEKOD:
                    printerHeaderType = 1;
                    break;
                default:
                    throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Ta_drukarka_nie_obsluguje_wydrukow_pre-paid_tego_typu."));
            }

            printExStart(trnID, printerHeaderType);
            // Line id 1 carries the POS number and the converted cashier name as two fields.
            printExLine(trnID, 1, new String[]{
                new Integer(data.getPOSNumber()).toString(),
                convertPl(data.getCashierName())
            });

            GregorianCalendar gc = data.getDateTimeCurrent();

            // Calendar.MONTH counts from 0, hence the +1: a month field of 0 is sent as 1. The
            // expiration date below uses the same correction.
            String strDate = String.format("",
                    gc.get(Calendar.YEAR),
                    gc.get(Calendar.MONTH) + 1,
                    gc.get(Calendar.DAY_OF_MONTH)
            );
            String strTime = String.format("",
                    gc.get(Calendar.HOUR_OF_DAY),
                    gc.get(Calendar.MINUTE),
                    gc.get(Calendar.SECOND)
            );

            printExLine(trnID, 2, new String[]{strDate, strTime});
            // Optional lines are sent only when their source is non-empty. The TID/PID line goes
            // out when either part is present, even if the other part is empty.
            if (data.getTID().length() != 0 || data.getPID().length() != 0) {
                printExLine(trnID, 3, new String[]{data.getTID(), data.getPID()});
            }
            if (data.getUID().length() != 0) {
                printExLine(trnID, 4, data.getUID());
            }
            if (data.getProductName().length() != 0) {
                printExLine(trnID, 5, TTools.strMax(convertPl(data.getProductName()), 35));
            }

            // oznaczenie oryginału lub kopii
            String copyTXT = isDuplicate ? Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.KOPIA") : Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.ORYGINAL");

            // Wysyłanie nagłówka potwierdzenia
            printExLine(trnID, 6, TTools.strMax(
                    convertPl(String.format("",
                            copyTXT,
                            data.getHashCode())), 76)
            );

            // The value line is always sent. The serial-number line is sent only when present, and
            // so is the code line with its blank spacer line.
            printExLine(trnID, 7, data.getValue().toStringFormatted("0.00"));
            if (data.getSerialNo().length() != 0) {
                printExLine(trnID, 14, data.getSerialNo());
            }
            printExEmptyLine(trnID);

            if (data.getCode().length() != 0) {
                printExLine(trnID, 22, data.getCode());
                printExEmptyLine(trnID);
            }

            if (data.getDateTimeExpiration() != null) {
                gc = data.getDateTimeExpiration();
                printExLine(trnID, 23, String.format("",
                        gc.get(Calendar.YEAR), gc.get(Calendar.MONTH) + 1, gc.get(Calendar.DAY_OF_MONTH)
                ));
            }

            // The instructions are split into lines, and lines containing the tag are dropped. The
            // remaining lines are joined again and wrapped at 32 characters.
            // convertPrepaidInstrLine then lays out each piece in a 26-character block, one
            // printer line each.
            if (data.getInstructions().length() > 0) {
                String s = convertPl(data.getInstructions())
                        .replace("", "\n")
                        .replace("", "");
                final String tag = "";

                String[] st1 = TTools.strSplit(s, "\n");
                String s2 = "";
                for (String st : st1) {
                    if (!st.contains(tag)) {
                        s2 += st + "\n";
                    }
                }

                String[] st2 = TTools.wrapWordsToStrings(s2, 32);
                for (String st : st2) {
                    printExLine(trnID, 24, convertPrepaidInstrLine(st,
                            26 // długość bloku w linii - bez spacji początkowej
                    ));
                }
            }

            if (data.getPhoneNo().length() != 0) {
                printExLine(trnID, 29, data.getPhoneNo());
            }

            if (data.getPhoneNo().length() != 0) {
                printExEmptyLine(trnID);
                printExLine(trnID, 31, new String[]{});
                printExEmptyLine(trnID);
                printExLine(trnID, 32, new String[]{});
                printExLine(trnID, 33, new String[]{});
                printExEmptyLine(trnID);
            }

            // dla oryginału z kodem wyślij dodatkowo linię z kodem
            if (!isDuplicate) {
                if (data.getCode().length() > 0) {
                    String strExtra = String.format(
                            "",
                            0x2B,
                            data.getCode()
                    );
                    sendOnly(calculateChecksum(strExtra));
                }
            }

            printExStop(trnID);

        } catch (EFiscalPrinterException e) {
            // Printer errors are rethrown as EPrepaidPrinterException with the cause kept, so
            // callers deal with a single exception type.
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    /**
     * Prints free text as its own block with its own transaction id, separate from the
     * confirmation block. Unlike printPrepaid, no tagged lines are removed, and the text is
     * wrapped at the same 26 characters that convertPrepaidInstrLine lays out. Each line is sent
     * with an empty first field, and errors go to the caller, which in printBill rethrows them.
     */
    private void printInstructions(String instr) throws EFiscalPrinterException {
        final int trnID = 0x03;

        final int width = 26; // długość bloku w linii - bez spacji początkowej
        String s = convertPl(instr)
                .replace("", "\n")
                .replace("", "");

        String[] st1 = TTools.wrapWordsToStrings(s, width);

        printExStart(trnID, 0);
        for (String st : st1) {
            printExLine(trnID, 0, new String[]{"", convertPrepaidInstrLine(st, width)});
        }
        printExStop(trnID);
    }

    //
    // Realizacja potwierdzenia przyjęcia Płatności
    //
    @Override
    public void printBill(IBillPrintableData data, boolean isDuplicate)
            throws EPrepaidPrinterException {

        final int trnID = 0x67;

        try {
            int printerHeaderType;
            // ACCEPT_ERROR and CANCEL_ERROR use the same header codes as ACCEPT_BILL and
            // CANCEL_BILL. Any other kind throws before anything is sent.
            switch (data.getHeaderType()) {
                case ACCEPT_BILL:
                    printerHeaderType = 0;
                    break;
                case CANCEL_BILL:
                    printerHeaderType = 1;
                    break;
                case ACCEPT_ERROR:
                    printerHeaderType = 0;
                    break;
                case CANCEL_ERROR:
                    printerHeaderType = 1;
                    break;
                default:
                    throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Ta_drukarka_nie_obsluguje_naglowkow_tego_typu."));
            }

            printExStart(trnID, printerHeaderType);
            printExLine(trnID, 1, new String[]{
                new Integer(data.getPOSNumber()).toString(),
                convertPl(data.getCashierName())
            });

            GregorianCalendar gc = data.getDateTimeCurrent();

            String strDate = String.format("",
                    gc.get(Calendar.YEAR),
                    gc.get(Calendar.MONTH) + 1,
                    gc.get(Calendar.DAY_OF_MONTH)
            );
            String strTime = String.format("",
                    gc.get(Calendar.HOUR_OF_DAY),
                    gc.get(Calendar.MINUTE),
                    gc.get(Calendar.SECOND)
            );

            printExLine(trnID, 2, new String[]{strDate, strTime});
            if (data.getTID().length() != 0 || data.getPID().length() != 0) {
                printExLine(trnID, 3, new String[]{data.getTID(), data.getPID()});
            }
            if (data.getUID().length() != 0) {
                printExLine(trnID, 4, data.getUID());
            }

            printExEmptyLine(trnID);

            // The product name and the biller name are each converted, around a translated joining
            // text that is not passed through convertPl.
            String name = convertPl(data.getProductName())
                    + Messages.getInstance().getString("TFiscalPrinterAldelinQuarto._dla_")
                    + convertPl(data.getBillerName());

            printExLine(trnID, 5, name);

            printExEmptyLine(trnID);

            // oznaczenie oryginału lub kopii
            String copyTXT = isDuplicate ? Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.KOPIA") : Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.ORYGINAL");

            // The header text comes from a translated format pattern filled with the original or
            // copy mark and the hash code. It is then converted and cut to 76 characters.
            String headerTxt = String.format(
                    Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.%s_POTWIERDZENIA_ZAPLATY_nr"),
                    copyTXT,
                    data.getHashCode()
            );

            // Wysyłanie nagłówka potwierdzenia
            printExLine(trnID, 6, TTools.strMax(convertPl(headerTxt), 76));

            printExEmptyLine(trnID);

            // The original amount, commission and interest lines appear only when non-zero; the
            // total line, id 13, is always printed.
            if (!data.getValOriginalAmount().isZero()) {
                printExLine(trnID, 7, data.getValOriginalAmount().toStringFormatted("0.00"));
            }
            if (!data.getValCommission().isZero()) {
                printExLine(trnID, 9, data.getValCommission().toStringFormatted("0.00"));
            }
            if (!data.getValInterest().isZero()) {
                printExLine(trnID, 10, data.getValInterest().toStringFormatted("0.00"));
            }
            printExLine(trnID, 13, data.getValTotal().toStringFormatted("0.00"));

            printExEmptyLine(trnID);

            // kod zawijany po 40 znaków/linia
            printExLine(trnID, 17, TTools.wrapWordsToString(Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Kod_kreskowy") + data.getProductBarcode(), 40));

            printExStop(trnID);

            // ewentualne informacje marketingowe
            if (data.getMarketingNotices().length() > 0) {
                // Marketing notices print after printExStop as a separate block through
                // printInstructions. A failure there happens after the confirmation is closed, and
                // it is rethrown like the others.
                printInstructions(data.getMarketingNotices());
            }

        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    // ---------------------------------------------------------------------------
    // IVATInvoice
    // ---------------------------------------------------------------------------
    /**
     * Rozpoczęcie transakcji fakturowej. Wysyła rozkaz otwarcia faktury.
     *
     * @param cashier operator
     * @param ecrNumber numer kasy
     * @param transactionNo numer transakcji
     * @param shopInfo dane sklepu
     * @param invoiceNo numer faktury
     * @param paymentType forma płatności
     * @param paymDeadLine termin płatności
     * @param customerName nazwa klienta
     * @param customerAddress adres klienta
     * @param customerCity miasto klienta
     * @param customerNIP nip klienta
     * @param receiverName osoba odbierająca
     * @param orderNo numer zamówienia
     *
     * @return zwraca id transakcji którą ten obiekt musi potem odnotowywać w
     * metodach drukowania pozycji, uwag i płatności
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    @Override
    public IFPTransactionId vatInvoiceBegin(IFPOperator cashier, String ecrNumber,
            String transactionNo, IShopInfo shopInfo,
            String invoiceNo, String paymentType, IDateTime paymDeadLine,
            String customerName, String customerAddress, String customerCity,
            String customerNIP, String receiverName, String orderNo)
            throws EFiscalPrinterException {
        // If a transaction is already open, one frame is sent with sendOnly before the invoice is
        // opened.
        if (isInTransaction()) {
            sendOnly(calculateChecksum(""));
        }

        // endFiscalReceipt later reads operator and ecrNumber for the cashier field, the barcode
        // and the register-number field. They must therefore be set here before the invoice ends.
        this.operator = cashier;
        this.ecrNumber = ecrNumber;

        // nazwa i adres nabywcy w liniach rozdzielonych znakiem "\r"
        String fixedCustomerData = formatVatCustomerName(customerName, customerAddress, customerCity, MAX_LINE_LEN);

        // The line count sent to the printer is the number of parts, split on carriage returns, in
        // the formatted customer data; formatVatCustomerName produces at most three lines.
        int customerLinesCount = TTools.countWords(fixedCustomerData, "\r");

        // paymDeadLine must not be null; it is sent as day, month and four-digit year joined by
        // dashes.
        String formatedPaymDeadLine = paymDeadLine.toStringFormatted("dd-MM-yyyy");

        // wyślij rozkaz otwarcia faktury
        String strExtra = String.format(
                "",
                0,
                customerLinesCount,
                1,
                2,
                0,
                0,
                (cfgIsVatInvoiceSignature ? 0 : 1),
                TTools.strMax(invoiceNo, 15),
                // nazwa i adres klienta (Nabywcy)
                fixedCustomerData,
                // NIP nabywcy
                TTools.strMax(customerNIP, 13),
                // termin płatności
                formatedPaymDeadLine,
                convertPl(paymentType),
                convertPl(TTools.strMax(receiverName, 26)),
                // nazwisko kasjera
                convertPl(TTools.strMax(formatCashierName(cashier), 26)),
                ""
        );

        sendAndCheck(calculateChecksum(strExtra));

        // The returned id, numbered 0, is also kept as openedReceiptId. vatInvoicePrintItem adds
        // each item value to its totalFV, and endFiscalReceipt clears openedReceiptId at the end.
        openedReceiptId = new TTransactionId(transactionNo, 0);

        return openedReceiptId;
    }

    /**
     * Dodawanie towaru lub usługi do faktury VAT.
     *
     * @param id numer paragonu
     * @param name nazwa towaru, uslugi
     * @param code kod towaru
     * @param rate stawka podatku VAT
     * @param quantity ilość
     * @param price cena jednostkowa
     * @param discount rabat
     * @param stockLevels stany magazynowe towaru pozostałe po sprzedaży
     * @param commodityInfo dodatkowe informacje o produkcie
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    @Override
    public void vatInvoicePrintItem(
            IFPTransactionId id,
            String name,
            String code,
            IFPVatRate rate,
            INumber quantity,
            INumber price,
            IFPDiscount discount,
            String[] stockLevels,
            String commodityInfo
    ) throws EFiscalPrinterException {

        // The discount is folded into the unit price: the value comes from DISCOUNT_IN_PRICE and
        // is divided by the quantity to two places, so a value of 18.00 for quantity 2 gives 9.00.
        // totalFV takes the unrounded value, while the line is sent with the rounded price:
        // quantity 3 with value 10.00 adds 10.00 to totalFV, but the price sent is 3.33.
        INumber moneyValue = calculateItemValue(quantity, price, discount, FPRecItemRoundupMethod.DISCOUNT_IN_PRICE);
        INumber price2 = moneyValue.divideStd(quantity, 2);

        // zapamiętaj wartość faktury z pozycji
        ((TTransactionId) id).totalFV = ((TTransactionId) id).totalFV.add(moneyValue);

        // rabat jest już uwzględniony w cenie, więc pozycja idzie bez rabatu
        printRecItem(id, name, code, rate, quantity, price2, new TFPDiscount(TFPDiscount.discountType2Int(FPDiscountType.NONE), TNumbersFactory.ZERO.asBigDecimal()), stockLevels, commodityInfo, false);
    }

    /**
     * Zatwierdzenie i zakończenie wystawiania faktury. Wysyła parametry płatności
     * i zamyka fakturę.
     *
     * @param id id transakcji
     * @param invoiceTotalValue
     * @param discount rabat
     * @param payment płatności
     * @param extTranInfo informacja dodatkowa
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    @Override
    public void vatInvoiceEnd(
            IFPTransactionId id,
            INumber invoiceTotalValue,
            IFPDiscount discount,
            IFPPayment[] payment,
            IFPTransactionExtInfo[] extTranInfo
    ) throws EFiscalPrinterException {

        // The invoice closes through the receipt path with a null total, which endFiscalReceipt
        // only logs; invoiceTotalValue is not passed on.
        endFiscalReceipt(id, null, discount, payment, extTranInfo);

    }

    /**
     * Czy wystawianie faktur jest obsługiwane przez ten sterownik.
     *
     * @return czy wystawianie faktur jest obsługiwane przez ten sterownik
     */
    @Override
    public boolean isVatInvoiceSupported() {
        return true;
    }

    @Override
    public void cancelReceipt() throws EFiscalPrinterException {
        // Ticket data is cleared first, so it is gone even if the superclass cancel throws.
        airTicketInfo = null;
        super.cancelReceipt();
    }

    /**
     * Formatowanie danych nabywcy do wydruku na fakturze: nazwa oraz adres z
     * miastem, każde w co najwyżej dwóch liniach.
     *
     * @param companyName nazwa klienta
     * @param adres adres
     * @param miasto miasto
     * @param maxLineLen maksymalna długość linii
     *
     * @return sformatowane pola do wydruku
     */
    protected String formatVatCustomerName(String companyName, String adres, String miasto, int maxLineLen) {

        // Both rows start as "!" and are returned that way if an exception comes before they are
        // assigned. Any Throwable, for example from a null argument, is logged with the raw
        // inputs, and whatever was built so far is still returned.
        String temp1Address_Row = "!";
        String temp2Address_Row = "!";
        String temp_oryginal_companyName = companyName;
        String temp_oryginal_adres = adres;
        String temp_oryginal_miasto = miasto;

        try {
            // Address and city are limited to two characters less than the name, so 42 for the
            // limit of 44 that vatInvoiceBegin passes.
            final int MAX_LINE_LEN_ROW = maxLineLen - 2;

            // słowa dłuższe niż linia są przycinane
            if (temp_oryginal_companyName.length() > maxLineLen) {
                // A long value is cut only when its first maxLineLen characters hold no space, as
                // with one overlong word. A value with a space in that range stays whole for
                // wrapping.
                if (!temp_oryginal_companyName.substring(0, maxLineLen).contains(" ")) {
                    temp_oryginal_companyName = temp_oryginal_companyName.substring(0, maxLineLen);
                }
            }

            if (temp_oryginal_adres.length() > MAX_LINE_LEN_ROW) {
                if (!temp_oryginal_adres.substring(0, MAX_LINE_LEN_ROW).contains(" ")) {
                    temp_oryginal_adres = temp_oryginal_adres.substring(0, MAX_LINE_LEN_ROW);
                }
            }

            if (temp_oryginal_miasto.length() > MAX_LINE_LEN_ROW) {
                if (!temp_oryginal_miasto.substring(0, MAX_LINE_LEN_ROW).contains(" ")) {
                    temp_oryginal_miasto = temp_oryginal_miasto.substring(0, MAX_LINE_LEN_ROW);
                }
            }

            String temp_miasto = temp_oryginal_miasto;
            if (temp_miasto.length() > maxLineLen) {
                temp_miasto = temp_miasto.substring(0, maxLineLen);
            }

            // Address and city are joined by ", " and wrapped to maxLineLen. Only the first two
            // wrapped lines are kept, and a third or later line is dropped.
            temp2Address_Row = temp_oryginal_adres + ", " + temp_miasto;
            String[] kontr_temp2Address_Row = TTools.wrapWordsToStrings(temp2Address_Row, maxLineLen);

            switch (kontr_temp2Address_Row.length) {
                case 0:
                    temp2Address_Row = "";
                    break;
                case 1:
                    temp2Address_Row = kontr_temp2Address_Row[0];
                    break;
                default:
                    temp2Address_Row = kontr_temp2Address_Row[0] + "\r" + kontr_temp2Address_Row[1];
                    break;
            }

            temp1Address_Row = temp_oryginal_companyName;
            String[] kontr_temp1Address_Row = TTools.wrapWordsToStrings(temp1Address_Row, maxLineLen);

            // gdy adres zajmuje dwie linie, na nazwę zostaje tylko jedna
            if (kontr_temp2Address_Row.length > 1) {
                temp1Address_Row = kontr_temp1Address_Row[0];
            } else {
                // With a one-line or empty address the name may take two wrapped lines, so the
                // result never goes over three lines. A name that wraps to two lines next to a
                // two-line address keeps only its first line.
                switch (kontr_temp1Address_Row.length) {
                    case 0:
                        temp1Address_Row = "";
                        break;
                    case 1:
                        temp1Address_Row = kontr_temp1Address_Row[0];
                        break;
                    default:
                        temp1Address_Row = kontr_temp1Address_Row[0] + "\r" + kontr_temp1Address_Row[1];
                        break;
                }
            }
        } catch (Throwable e) {
            locEventJournal.logEvent(Level.SEVERE,
                    Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_podczas_formatowania_danych_odbiorcy_")
                    + companyName + ", " + adres + ", " + miasto + "\"", e);
        }

        // The name rows and the address rows are joined by a carriage return, and convertPl runs
        // once over the whole result.
        return convertPl(temp1Address_Row + "\r" + temp2Address_Row);
    }

    /**
     * Dodatkowe komunikaty błędów drukarki
     *
     * @param errNo numer błędu
     * @return komunikat błędu
     */
    @Override
    protected ISuplementaryMessage getSuplementaryMessage(int errNo) {
        // The anonymous object captures errNo. consumed is true only for 52–58, 82–84 and
        // 1000–1058, so 9999 is not marked consumed even though it has a message below; every
        // number without a case gets an empty message.
        return new ISuplementaryMessage() {
            @Override
            public boolean consumed() {
                // błędy wycen leków i paragonu offline
                if ((errNo >= 52) && (errNo <= 58)) {
                    return true;
                }

                if ((errNo >= 82) && (errNo <= 84)) {
                    return true;
                }

                if ((errNo >= 1000) && (errNo <= 1058)) {
                    return true;
                }

                return false;
            }

            @Override
            public String getMessage() {
                // Codes 1035 and 1036 return a literal question mark instead of translated text,
                // and 1055 and 1056 share one message key.
                switch (errNo) {
                    case 52:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Niepusta_tablica_wycen");
                    case 53:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Wartosc_niezgodna_z_wycena");
                    case 54:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_wyceny_leku");
                    case 55:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_opisu_leku");
                    case 56:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_kwoty_OPLATA");
                    case 57:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Przepelnienie_tablicy_wycen");
                    case 58:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Paragon_offline_pelny");
                    case 82:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Niedozwolony_rozkaz");
                    case 83:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Zla_wartosc_kaucji");
                    case 84:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Przekroczona_liczba_wyslanych_napisow");
                    case 1000:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_inicjalizacji");
                    case 1001:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Uszkodzenie_pamieci_RAM");
                    case 1002:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Paragon_jest_juz_rozpoczety");
                    case 1003:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_identyfikatora_stawki_PTU");
                    case 1004:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowy_rabat");
                    case 1005:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowe_dane");
                    case 1006:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Drukarka_nie_jest_w_trybie_fiskalnym");
                    case 1007:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nie_zaprogramowane_stawki_PTU");
                    case 1008:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Pamiec_fiskalna_pelna");
                    case 1009:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowa_suma_kontrolna_pamieci_RAM");
                    case 1010:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowa_suma_kontrolna_bazy_danych");
                    case 1011:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowa_suma_kontrolna_naglowka");
                    case 1012:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowa_suma_kontrolna_nazwy_kasjera");
                    case 1013:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowa_suma_kontrona_numeru_kasy");
                    case 1014:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nie_powiodlo_sie_uaktualnienie_danych");
                    case 1015:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nie_zaprogramowany_numer_unikatowy");
                    case 1016:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_pamieci_fiskalnej");
                    case 1017:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_mechanizmu_drukujacego");
                    case 1018:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_wyswietlacza");
                    case 1019:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Pamiec_fiskalna_zostala_wymieniona");
                    case 1020:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Identyczne_stawki_PTU_sa_juz_zaprogramowane");
                    case 1021:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Urzadzenie_jest_w_trybie_tylko_do_odczytu");
                    case 1022:
                        return Messages.getInstance().getString("");
                    case 1023:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowy_rozkaz");
                    case 1024:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowy_zakres_raportu");
                    case 1025:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_danych_raportu_w_podanym_zakresie");
                    case 1026:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Przepelnienie_bufora_transmisji");
                    case 1027:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Niezakonczony_tryb_fiskalny");
                    case 1028:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Uszkodzenie_pamieci_fiskalnej");
                    case 1029:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Przekroczony_limit_ograniczen_pamieci_fiskalnej");
                    case 1030:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Uszkodzona_mapa_pamieci_fiskalnej");
                    case 1031:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Rozkaz_wyslany_w_niewlasciwym_trybie");
                    case 1032:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Nieprawidlowy_wskaznik_ramki");
                    case 1033:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Pamiec_fiskalna_jest_zajeta");
                    case 1034:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Drukarka_fiskalna_jest_zajeta");
                    case 1035:
                        return "?";
                    case 1036:
                        return "?";
                    case 1037:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_papieru");
                    case 1038:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_zapisu_kopii_elektronicznej");
                    case 1039:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_instalacji_karty_pamieci");
                    case 1040:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Karta_pamieci_zostala_zamknieta");
                    case 1041:
                        return Messages.getInstance().getString("");
                    case 1042:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Pamiec_podreczna_pelna");
                    case 1043:
                        return Messages.getInstance().getString("");
                    case 1044:
                        return Messages.getInstance().getString("");
                    case 1045:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_karty");
                    case 1046:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_danych");
                    case 1047:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_gotowosci_karty");
                    case 1048:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_zamkniecia_karty");
                    case 1049:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_otwarcia_karty");
                    case 1050:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_pliku_id.txt");
                    case 1051:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_pliku_no.txt");
                    case 1052:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_odtwarzania_bazy_plikow");
                    case 1053:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_hasla_karty_pamieci");
                    case 1054:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Brak_dostepu");
                    case 1055:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_pamieci_podrecznej");
                    case 1056:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_pamieci_podrecznej");
                    case 1057:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_bazy_kart_kopii_elektronicznej");
                    case 1058:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_bazy_plikow_kopii_elektronicznej");
                    case 9999:
                        return Messages.getInstance().getString("TFiscalPrinterAldelinQuarto.Blad_fatalny_drukarki");
                    default:
                        return "";
                }
            }
        };
    }

    /**
     * Wpłata kasy.
     *
     * @param cashier kasjer
     * @param ecrNumber numer kasy
     * @param transactionNo numer transakcji
     * @param description opcjonalny opis
     * @param amounts kwoty wpłaty [PLN, USD, EUR, ...]
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    @Override
    public void cashIn(IFPOperator cashier, String ecrNumber, String transactionNo, String description,
            IFPCurrencyPayment[] amounts) throws EFiscalPrinterException {
        // Only the payment chosen by getDefaultPayment is printed. Its value and currency flag go
        // to the single-amount overload below; other amounts in the array are not sent.
        IFPCurrencyPayment defaultPayment = getDefaultPayment(amounts);
        cashIn(cashier, ecrNumber, defaultPayment.getValue(), transactionNo, description, defaultPayment.isDefault());
    }

    /**
     * Wypłata kasy.
     *
     * @param cashier kasjer
     * @param ecrNumber numer kasy
     * @param transactionNo numer transakcji
     * @param description opcjonalny opis
     * @param amounts kwoty wypłaty [PLN, USD, EUR, ...]
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    @Override
    public void cashOut(IFPOperator cashier, String ecrNumber, String transactionNo, String description,
            IFPCurrencyPayment[] amounts) throws EFiscalPrinterException {
        // Same choice as cashIn: the one amount from getDefaultPayment goes to the single-amount
        // cashOut.
        IFPCurrencyPayment defaultPayment = getDefaultPayment(amounts);
        cashOut(cashier, ecrNumber, defaultPayment.getValue(), transactionNo, description, defaultPayment.isDefault());
    }

    /**
     * Wydruk paragonu wpłaty kasy.
     *
     * @param cashier kasjer
     * @param ecrNumber numer kasy
     * @param amount kwota wpłaty
     * @param transactionNo numer transakcji
     * @param description opcjonalny opis
     * @param isDefaultCurrency czy waluta podstawowa
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    public void cashIn(IFPOperator cashier, String ecrNumber, INumber amount, String transactionNo, String description, boolean isDefaultCurrency)
            throws EFiscalPrinterException {
        // Cashier parameters are built only when both logon values are known, and they are added
        // after the amount only when cfgPrintCashierLogins is off. The currency flag picks one of
        // two command frames; in both, the amount has two decimals and is followed by '/'.
        String strParam = "";
        if ((ecrNumberLogOn != null) && (operatorLogOn != null)) {
            strParam = String.format(
                    "",
                    TTools.strMax(ecrNumberLogOn, 8),
                    TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)
            );
        }

        if (isDefaultCurrency) {
            sendAndCheck(calculateChecksum(""
                    + amount.toStringFormatted("0.00")
                    + "/" + (cfgPrintCashierLogins ? "" : strParam)
            ));
        } else {
            sendAndCheck(calculateChecksum(""
                    + amount.toStringFormatted("0.00")
                    + "/" + (cfgPrintCashierLogins ? "" : strParam)
            ));
        }
    }

    /**
     * Wydruk paragonu wypłaty kasy.
     *
     * @param cashier kasjer
     * @param ecrNumber numer kasy
     * @param amount kwota wypłaty
     * @param transactionNo numer transakcji
     * @param description opcjonalny opis
     * @param isDefaultCurrency czy waluta podstawowa
     * @throws EFiscalPrinterException jeśli coś poszło nie tak
     */
    public void cashOut(IFPOperator cashier, String ecrNumber, INumber amount, String transactionNo, String description, boolean isDefaultCurrency)
            throws EFiscalPrinterException {
        // Works like cashIn, with the same cashier-parameter rules and amount format; the currency
        // flag picks one of two cash-out frames.
        String strParam = "";
        if ((ecrNumberLogOn != null) && (operatorLogOn != null)) {
            strParam = String.format(
                    "",
                    TTools.strMax(ecrNumberLogOn, 8),
                    TTools.strMax(convertPl(formatCashierName(operatorLogOn)), 17)
            );
        }
        if (isDefaultCurrency) {
            sendAndCheck(calculateChecksum(""
                    + amount.toStringFormatted("0.00")
                    + "/" + (cfgPrintCashierLogins ? "" : strParam)
            ));
        } else {
            sendAndCheck(calculateChecksum(""
                    + amount.toStringFormatted("0.00")
                    + "/" + (cfgPrintCashierLogins ? "" : strParam)
            ));
        }
    }

    /**
     * Refreshes the raw status with readStatus and converts it into a status object. Because
     * requestParams is overwritten, every section below (flags 0x1, 0x2, 0x4, 0x8 and 0x10) is
     * filled whatever the caller asked for.
     */
    @Override
    public IFPStatus getPrinterStatus(int requestParams) throws EFiscalPrinterException {
        // zawsze pobierane są wszystkie dane statusu
        requestParams = 0xFF;

        int totalNo = 0;

        INumber tempPtuIloraz;
        INumber tNetto;
        INumber tBrutto;

        // wczytaj status z urządzenia
        readStatus();

        // ustal ilosc zdefiniowanych PTU
        int ptuNo = 0;
        // Slots holding 101 are unused, so ptuNo counts the defined rates, including an exempt
        // slot that readStatus marks as 100; ptuNo sizes the status object.
        for (INumber p : this.status.ptu) {
            if (p.compareTo(TNumbersFactory.createNumber(101)) != 0) {
                ptuNo++;
            }
        }

        AFiscalPrinter.TFPStatus result = new AFiscalPrinter.TFPStatus(ptuNo, "Posnet Thermal 1.02");

        /* liczniki paragonów i faktur */
        if ((requestParams & 0x1) > 0) {

            result.receiptCount = this.status.parNum;
            result.isReceiptCount = true;

            // readStatus sets −1 when the third status part has an unexpected shape; the invoice
            // count is then left unset.
            if (status.fvNum != -1) {

                result.invoiceCount = status.fvNum;
                result.isInvoiceCount = true;
            }
        }

        /* total_flag */
        if ((requestParams & 0x2) > 0) {

            result.cash = TNumbersFactory.createNumber(status.totalCash);
            result.isCash = true;
        }

        /* ptu_flag */
        if ((requestParams & 0x4) > 0) {

            // Each defined slot becomes a totalizer. Its letter comes from the slot index, 'A' +
            // i, while totalNo counts only defined slots, so after an unused slot they differ:
            // slots 0 and 2 give totalizers 0 'A' and 1 'C'.
            for (int i = 0; i < status.ptu.length; i++) {

                // 101 oznacza stawkę niezdefiniowaną
                if (status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) != 0) {

                    INumber taxRate;
                    boolean isTaxFree = false;
                    if (status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        // zwolniona
                        taxRate = TNumbersFactory.createNumber(0);
                        isTaxFree = true;
                    } else {
                        // normalna
                        taxRate = TNumbersFactory.createNumber(status.ptu[i]);
                    }

                    // The net amount is the gross divided by 1 + rate/100, with the factor kept to
                    // four places and the result to two. Rate 23 and gross 123.00 give 1.23 and
                    // net 100.00; an exempt slot has factor 1, so its net equals its gross.
                    tempPtuIloraz = taxRate.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));

                    tNetto = status.brutto[i].divideStd(tempPtuIloraz, 2);
                    tBrutto = status.brutto[i];

                    result.setTotalizer(
                            totalNo++,
                            taxRate,
                            isTaxFree,
                            (char) ('A' + i),
                            tNetto,
                            tBrutto
                    );
                }
            }
            result.isTotalizers = true;
        }

        // ptu_flag also for invoices
        if ((requestParams & 0x10) > 0) {
            // totalNo starts again at 0, so invoice totalizers are numbered apart from receipt
            // totalizers; the same rate rules are applied to bruttoFV.
            totalNo = 0;
            for (int i = 0; i < status.ptu.length; i++) {
                // 101 oznacza stawkę niezdefiniowaną
                if (status.ptu[i].compareTo(TNumbersFactory.createNumber(101)) != 0) {

                    INumber taxRate;
                    boolean isTaxFree = false;
                    if (status.ptu[i].compareTo(TNumbersFactory.createNumber(100)) == 0) {
                        // zwolniona
                        taxRate = TNumbersFactory.createNumber(0);
                        isTaxFree = true;
                    } else {
                        // normalna
                        taxRate = TNumbersFactory.createNumber(status.ptu[i]);
                    }

                    tempPtuIloraz = taxRate.divideStd(TNumbersFactory.HUNDRED, 4).add(TNumbersFactory.createNumber(1));

                    tNetto = status.bruttoFV[i].divideStd(tempPtuIloraz, 2);

                    tBrutto = status.bruttoFV[i];

                    result.setTotalizerFV(
                            totalNo++,
                            taxRate,
                            isTaxFree,
                            (char) ('A' + i),
                            tNetto,
                            tBrutto
                    );
                }
            }
            result.isTotalizersFV = true;
        }

        if ((requestParams & 0x8) > 0) {
            result.ramClearCount = status.ramResetCounter;
            result.uniqueNumber = status.serialNo;
            result.firmwareVersion = "";
            // Only fiscal mode 1 maps to FISCAL; any other value, including an unexpected one, is
            // reported as TRAINING.
            result.workMode = status.fiscalMode == 1 ? FPWorkMode.FISCAL : FPWorkMode.TRAINING;
            result.isRAMClearCount = true;
            result.isUniqueNumber = true;
            result.isVersionInfo = true;
            result.isWorkMode = true;
        }

        return result;
    }

    /**
     * Reads the status in three rounds, each a request followed by receivePacket. The first answer
     * fills the counters, rates and gross sums, the second the invoice gross sums, and the third
     * the invoice number. Fields are taken by position, so this code must match the layout of the
     * printer's answer exactly. A non-numeric field raises NumberFormatException, which is
     * rethrown as EFiscalPrinterException.
     */
    @Override
    protected void readStatus() throws EFiscalPrinterException {

        try {
            sendOnly("");
            String statusLine = receivePacket();

            int ptuCount = -1;

            //
            // status 1/3
            //
            status.clear();

            // The slash count sets the number of rate fields. An even count gives (cnt − 4) / 2,
            // so 18 gives 7. An odd count means there is also an exempt rate and gives (cnt − 3) /
            // 2 − 1, so 17 gives 6. A count of 2 or 3 gives −1, which is rejected below.
            int cnt = TTools.countWords(statusLine, "/");

            // nieparzysta liczba pól oznacza dodatkowo przesłaną stawkę zwolnioną
            boolean hasEU = false;
            if ((cnt % 2) == 1) {
                ptuCount = ((cnt - 3) / 2) - 1;
                hasEU = true;
            } else {
                ptuCount = (cnt - 4) / 2;
            }

            if (ptuCount == -1) {
                throw new EFiscalPrinterException(
                        Messages.getInstance().getString("TFiscalPrinterThermal102.Przeslana_przez_drukarke_linia_statusu_ma_nieprawidlowa_ilosc_pol._Dopuszczalne,_to_parzyste_liczby_z_zakresu_12-24.")
                );
            }

            // Fields 0 to 4 and 6 to 8 are read at fixed positions and field 5 is skipped; the
            // rates start at field 9.
            String parStr = TTools.selectWord(statusLine, 0, ";/").replace("", ""); // kod błędu
            status.lastErrorNo = Integer.valueOf(parStr);

            parStr = TTools.selectWord(statusLine, 1, ";/"); // tryb fiskalny
            status.fiscalMode = Integer.valueOf(parStr);

            parStr = TTools.selectWord(statusLine, 2, ";/"); // tryb pracy kasy
            status.workMode = Integer.valueOf(parStr);

            parStr = TTools.selectWord(statusLine, 3, ";/"); // znacznik transakcji
            status.transactionFlag = Integer.valueOf(parStr);

            parStr = TTools.selectWord(statusLine, 4, ";/"); // licznik zerowań RAM
            status.ramResetCounter = Integer.valueOf(parStr);

            parStr = TTools.selectWord(statusLine, 6, ";/"); // rok ostatniego raportu
            status.lastRecordingPy = Integer.valueOf(parStr);

            parStr = TTools.selectWord(statusLine, 7, ";/"); // miesiąc ostatniego raportu
            status.lastRecordingPm = Integer.valueOf(parStr);

            parStr = TTools.selectWord(statusLine, 8, ";/"); // dzień ostatniego raportu
            status.lastRecordingPd = Integer.valueOf(parStr);

            for (int i = 9; i < 9 + ptuCount; i++) {
                parStr = TTools.selectWord(statusLine, i, ";/");
                status.ptu[i - 9] = TNumbersFactory.createNumber(parStr); // PTU%
            }

            // When an exempt rate is present and a slot is free, it is stored as 100 right after
            // the rates, and one extra gross sum is read for it below. With 6 rates, slot 6
            // becomes 100.
            if (hasEU && (ptuCount < 7)) {
                status.ptu[ptuCount] = TNumbersFactory.createNumber(100); // oznaczenie stawki zwolnionej
            }

            // The receipt number follows the rates, at field 15 for 6 rates, and the gross sums
            // come after it. With 6 rates plus the exempt one, fields 16 to 22 fill brutto[0..6].
            parStr = TTools.selectWord(statusLine, 9 + ptuCount, ";/"); // nr paragonu
            status.parNum = Integer.valueOf(parStr);

            for (int i = 9 + ptuCount + 1; i < 9 + ptuCount + 1 + ptuCount + ((hasEU && (ptuCount < 7)) ? 1 : 0); i++) {
                parStr = TTools.selectWord(statusLine, i, ";/");
                status.brutto[i - 9 - ptuCount - 1] = TNumbersFactory.createNumber(parStr); // sumy brutto w stawkach PTU
            }

            // Cash and the unique number are taken from the last two fields, counted with ";/", so
            // their positions do not depend on the number of rates.
            cnt = TTools.countWords(statusLine, ";/");
            parStr = TTools.selectWord(statusLine, cnt - 2, ";/"); // stan kasy
            status.totalCash = TNumbersFactory.createNumber(parStr);

            parStr = TTools.selectWord(statusLine, cnt - 1, ";/"); // numer unikatowy
            status.serialNo = parStr;

            //
            // status 2/3
            //
            sendOnly(calculateChecksum(""));
            sendOnly("");
            String subStatus2 = receivePacket();

            // Fields 9 to 15 of the second answer fill all seven invoice gross sums, however many
            // rates the first answer defined.
            for (int i = 9; i <= 9 + 6; i++) {
                parStr = TTools.selectWord(subStatus2, i, "/");
                status.bruttoFV[i - 9] = TNumbersFactory.createNumber(parStr); // sumy brutto faktur w stawkach PTU
            }

            //
            // status 3/3
            //
            sendOnly(calculateChecksum(""));
            sendOnly("");
            String subStatus3 = receivePacket();

            // The invoice number is read only when the third answer splits into exactly 6 slash
            // fields. Otherwise fvNum is −1, which getPrinterStatus treats as no invoice count.
            if (TTools.countWords(subStatus3, "/") == 6) {
                parStr = TTools.selectWord(subStatus3, 1, ";/"); // nr faktury
                status.fvNum = Integer.valueOf(parStr);
            } else {
                status.fvNum = -1;
            }

        } catch (NumberFormatException e) {
            throw new EFiscalPrinterException(e.getMessage(), e);
        }
    }

}
