package pl.com.galnolix.fiscalprinter;

import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.kitchenserverdisplay.ETransportOrderException;
import pl.com.galnolix.retail.customers.ICustomer;
import pl.com.galnolix.retail.customers.IPropertyCustomerDef;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {

    // Kwoty dotyczące bieżącego paragonu
    protected INumber total = TNumbersFactory.createNumber(0);
    /**
     * Both amounts describe only the current receipt and are changed by the discount handling
     * above.
     */
    protected INumber totalDiscount = TNumbersFactory.ZERO;

    @Override
    public void printAddItemDiscount(
            IFiscalPrinter.IFPTransactionId transactionId,
            IFiscalPrinter.IFPItemDiscount[] itemDiscounts,
            boolean afterDiscounts,
            boolean afterSurcharges) throws EFiscalPrinterException {

        int vatTableNo;
        // Totalizers are read from the printer once, at the start. After that they are only
        // updated locally, so each later discount in the same VAT rate is checked against the
        // amount left after the earlier ones.
        final TStatusThermal status = readStatusReceiptTotalizers();
        // rabaty zsumowane według stawki VAT (tryb inny niż SEPARATE)
        HashMap<Integer, TFPItemDiscount> vatToItemDiscountMap = new HashMap<Integer, TFPItemDiscount>();
        for (IFPItemDiscount discount : itemDiscounts) {
            // Zero discounts are skipped entirely. They print no line, create no map entry and
            // leave total and totalDiscount unchanged.
            if (discount.getValue().isZero()) {
                continue;
            }
            vatTableNo = status.getVatIndex(discount.getVatRate());
            if (cfgPrintLineDiscountMode.equals("SEPARATE")) {
                INumber vatTotalizer = status.getTotalizer(discount.getVatRate());
                // The totalizer for a rate must stay strictly above zero after the discount. For
                // example, a totalizer of 10.00 with a discount of 10.00 leaves 0.00, so the
                // method throws before anything is sent. A negative value is a surcharge and
                // raises the totalizer, so it passes this check.
                if (!vatTotalizer.subtract(discount.getValue()).isPositive()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
                }
                // The local totalizer is reduced here, but the line below still prints the value
                // from before the subtraction.
                status.setTotalizer(discount.getVatRate(), vatTotalizer.subtract(discount.getValue()));
                // 4 - narzut, 3 - rabat
                int wm = discount.getValue().isNegative() ? 4 : 3;
                // The line is built as "amount before / absolute discount / description". For
                // example, "25.00/5.00/Promo" means 5.00 off a 25.00 totalizer. Description and
                // name are joined and cut to 20 characters before Polish characters are converted.
                String line1 = String.format("%s/%s/%s",
                        vatTotalizer.toStringFormatted("0.00"),
                        discount.getValue().abs().toStringFormatted("0.00"),
                        convertPl(TTools.strMax(TTools.strJoinWords(discount.getDescription(), discount.getName()), 20)));
                // The command carries the printer's VAT table index and the 3/4
                // discount-or-surcharge flag. It is checksummed and sent without a pause, one line
                // per discount.
                sendAndCheckWithoutSleep(calculateChecksum(String.format("\u001bP%d;%d;16$L%s\r", vatTableNo, wm, line1)));

            } else {

                // Discounts are merged by the printer's VAT table index, not by the rate object.
                // The merged entry drops the name and description and keeps the rate of the last
                // discount added. For example, 2.00 and 3.00 in the same rate become one 5.00
                // line.
                TFPItemDiscount itemDiscount = vatToItemDiscountMap.get(vatTableNo);
                if (itemDiscount != null) {

                    INumber nval = itemDiscount.getValue().add(discount.getValue());
                    itemDiscount = new TFPItemDiscount("", "", nval, discount.getVatRate());
                } else {
                    itemDiscount = new TFPItemDiscount("", "", discount.getValue(), discount.getVatRate());
                }
                vatToItemDiscountMap.put(vatTableNo, itemDiscount);
            }
            // The running receipt total and discount sum are updated for every non-zero discount
            // in both modes. A surcharge is negative, so it increases total and decreases
            // totalDiscount.
            total = total.subtract(discount.getValue());
            totalDiscount = totalDiscount.add(discount.getValue());
        }

        if (!cfgPrintLineDiscountMode.equals("SEPARATE")) {

            // HashMap gives no fixed iteration order, so when there are several rates the order of
            // the summed lines on the receipt is not guaranteed.
            for (Integer vatNo : vatToItemDiscountMap.keySet()) {

                // The same positive-after-subtraction rule applies, but here to the summed
                // discount of each rate.
                INumber vatTotalizer = status.getTotalizer(vatToItemDiscountMap.get(vatNo).getVatRate());
                if (!vatTotalizer.subtract(vatToItemDiscountMap.get(vatNo).getValue()).isPositive()) {
                    throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Wartosc_totalizera_drukarki_w_stawce_VAT_po_odjeciu_rabatu_musi_byc_dodatnia"));
                }
                status.setTotalizer(vatToItemDiscountMap.get(vatNo).getVatRate(), vatTotalizer.subtract(vatToItemDiscountMap.get(vatNo).getValue()));
                int wm = vatToItemDiscountMap.get(vatNo).getValue().isNegative() ? 4 : 3;
                String descr1 = " ";
                // The rate text is added only when discounts span more than one rate. With a
                // single rate the description is one space.
                if (vatToItemDiscountMap.size() > 1) {
                    descr1 = "w stawce " + vatToItemDiscountMap.get(vatNo).getVatRate().getValue().toStringFormatted("0") + "%";
                }
                String line1 = String.format("%s/%s/%s",
                        vatTotalizer.toStringFormatted("0.00"),
                        vatToItemDiscountMap.get(vatNo).getValue().abs().toStringFormatted("0.00"),
                        convertPl(descr1));
                // vatNo is the map key, that is, the printer's VAT table index taken from the
                // status.
                sendAndCheckWithoutSleep(calculateChecksum(String.format("\u001bP%d;%d;16$L%s\r", vatNo, wm, line1)));
            }
        }
    }

    protected void checkAirTicketInfo(IFPAirlineTicketInfo airTicketInfo) throws EFiscalPrinterException {

        if (airTicketInfo.getFlightLegs() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_listy_elementow_podrozy_(getFlightLegs)."));
        }
        if (airTicketInfo.getDestinationAirportCode() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nazwa_portu_docelowego"));
        }
        // The first flight leg must always carry a boarding pass, flight number and ticket number.
        // The second leg is checked only when it exists, and it also needs a starting airport.
        // Legs after the second are not checked.
        if (airTicketInfo.getFlightLegs()[0].getBoardingPassNo() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_karty_pokladowej"));
        }
        if (airTicketInfo.getFlightLegs()[0].getFlightNo() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_lotu"));
        }
        if (airTicketInfo.getFlightLegs()[0].getTicketNo() == null) {
            throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_biletu"));
        }
        if (airTicketInfo.getFlightLegs().length > 1) {

            if (airTicketInfo.getFlightLegs()[1].getStartingAirportCode() == null) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nazwa_portu_tranzytowego"));
            }
            if (airTicketInfo.getFlightLegs()[1].getBoardingPassNo() == null) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_karty_pokladowej_(lot_z_przesiadka)"));
            }
            if (airTicketInfo.getFlightLegs()[1].getFlightNo() == null) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_lotu_(lot_z_przesiadka)"));
            }
            if (airTicketInfo.getFlightLegs()[1].getTicketNo() == null) {
                throw new EFiscalPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Zerowy_obiekt_nr_biletu_(lot_z_przesiadka)"));
            }
        }
    }

    @Override
    public boolean checkRecItem(String description, IFPVatRate VatRate) throws EFiscalPrinterException {

        // sprawdza czy można utworzyć towar; dla drukarek termicznych zawsze tak
        return true;
    }

    /**
     * Sprawdza czy podana wartość nie jest ujemna. Jeśli jest ujemna, to zwraca
     * 0 i wyświetla okienko z informacją.
     *
     * @param value wartość do sprawdzenia
     * @param info opis
     * @return wartość lub 0
     */
    private INumber checkValue(INumber value, String info) {
        // Only strictly negative values are replaced. Zero passes through unchanged. The user is
        // told about the replacement, and 0 is returned instead of throwing.
        if (!value.isPositive() && !value.isZero()) {
            this.errorMessageListener.showErrorMessage("Warto\u015b\u0107 \"" + info + "\" jest ujemna (" + value.toStringFormatted("0.00") + "). Drukarka nie pozwala na wydruk ujemnych warto\u015bci. Warto\u015b\u0107 zostanie wyzerowana na wydruku.");
            return TNumbersFactory.ZERO;
        }
        return value;
    }

    @Override
    public void printCardPaymentDailyReport(ICardPaymentPrinter.IEFTDailyReportPrintableData report, ICardPaymentPrinter.REPORT_MODE mode) throws ECardPaymentPrinterException {

        // Every non-fiscal printout in this class uses the same connection number, for start,
        // lines and stop.
        final int connection = 3;
        try {
            printExStart(connection, 0);
            printExLine(connection, 0, new String[]{"", convertPl("     ZAMKNI\u0118CIE DNIA      ")});
            printExLine(connection, 0, new String[]{"", "    " + report.getDate().toStringFormatted("dd.MM.yyyy HH:mm")});
            printExLine(connection, 0, new String[]{"", ""});
            printExLine(connection, 0, new String[]{"", "od rach.: " + report.getReceiptBegin()});
            printExLine(connection, 0, new String[]{"", "do rach.: " + report.getReceiptEnd()});
            printExLine(connection, 0, new String[]{"", "TID: " + report.getTID()});
            printExLine(connection, 0, new String[]{"", "MID: " + report.getMID()});
            printExLine(connection, 0, new String[]{"", ""});
            printExLine(connection, 0, new String[]{"", convertPl("            ilo\u015b\u0107   kwota")});
            printExLine(connection, 0, new String[]{"", convertPl("Sprzeda\u017c     ") + TTools.strPadRight(Integer.toString(report.getSaleNumber()), 3, ' ') + " " + TTools.strPadRight(report.getSaleAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", convertPl("Sprzeda\u017c anul") + TTools.strPadRight(Integer.toString(report.getSaleCancelNumber()), 3, ' ') + " " + TTools.strPadRight(report.getSaleCancelAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", "Zwrot        " + TTools.strPadRight(Integer.toString(report.getRefundNumber()), 3, ' ') + " " + TTools.strPadRight(report.getRefundAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", "Zwrot anul.  " + TTools.strPadRight(Integer.toString(report.getRefundCancelNumber()), 3, ' ') + " " + TTools.strPadRight(report.getRefundCancelAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", "--------------------------"});
            printExLine(connection, 0, new String[]{"", "Razem        " + TTools.strPadRight(Integer.toString(report.getTotalNumber()), 3, ' ') + " " + TTools.strPadRight(report.getTotalAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", ""});
            printExLine(connection, 0, new String[]{"", convertPl("Wyp\u0142ata got. ") + TTools.strPadRight(Integer.toString(report.getCashBackNumber()), 3, ' ') + " " + TTools.strPadRight(report.getCashBackAmount().toStringFormatted("0.00"), 8, ' ')});
            printExLine(connection, 0, new String[]{"", ""});

            // The transaction section is printed when the config flag is set or the mode is not
            // SIMPLIFIED. In SIMPLIFIED mode with the flag on, only the header and footer rules
            // are printed, because no row branch below matches that mode.
            if (cfgPrintTransactionsOnSPReport || (mode != ICardPaymentPrinter.REPORT_MODE.SIMPLIFIED)) {

                printExLine(connection, 0, new String[]{"", "--------TRANSAKCJE--------"});
                TCardPaymentDailyReportData.TDailyReportTransaction trx;
                Iterator<TCardPaymentDailyReportData.TDailyReportTransaction> iter = report.getTransactions().iterator();
                while (iter.hasNext()) {
                    trx = iter.next();
                    String saletypeName;
                    switch (trx.getType()) {
                        case SALE:
                            saletypeName = "S";
                            break;
                        case SALE_CANCEL:
                            saletypeName = "SC";
                            break;
                        case REFUND:
                            saletypeName = "R";
                            break;
                        case REFUND_CANCEL:
                            saletypeName = "RC";
                            break;
                        default:
                            saletypeName = "UN";
                    }
                    // EXTENDED always prints the multi-line block for each transaction. UNKNOWN
                    // prints it only with the config flag set. NORMAL prints one compact line. Any
                    // other mode prints no rows.
                    if ((mode == ICardPaymentPrinter.REPORT_MODE.EXTENDED) || ((mode == ICardPaymentPrinter.REPORT_MODE.UNKNOWN) && (cfgPrintTransactionsOnSPReport))) {

                        String line = String.format("%-2s %7s  %14s", saletypeName, trx.getTransactionNumber(), trx.getDate().toStringFormatted("HH:mm dd.MM.yy"));
                        // Every line is cut to 26 characters, the width used by every line in
                        // these printouts.
                        printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});

                        line = String.format("%16s %9s", TTools.strMax(trx.getCardNumber(), 16), trx.getAmount().toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});

                        line = String.format("%-15s  %9s", trx.getCardName(), trx.getCashback().toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});

                        // The authorization and card-read line is printed only if at least one of
                        // the three fields is non-empty. Each field is cut so the three fit in 26
                        // characters.
                        if ((trx.getAuthorizationCode().length() > 0) || (trx.getAuthorizationMethod().length() > 0) || (trx.getCardReadMethod().length() > 0)) {

                            line = String.format("%-16s %-4s %4s", TTools.strMax(trx.getAuthorizationCode(), 16), TTools.strMax(trx.getAuthorizationMethod(), 4), TTools.strMax(trx.getCardReadMethod(), 4));
                            printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});
                        }

                        printExLine(connection, 0, new String[]{"", ""});

                    } else if (mode == ICardPaymentPrinter.REPORT_MODE.NORMAL) {

                        String line = String.format("%-2s%8s%8s%8s", saletypeName, trx.getTransactionNumber(), trx.getCashback().toStringFormatted("0.00"), trx.getAmount().toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", TTools.strMax(line, 26)});
                    }
                }

                printExLine(connection, 0, new String[]{"", "--------------------------"});
            }
            printExStop(connection);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    @Override
    public void printTransportOrder(IPropertyCustomerDef customerDef, String kitchenOrder, String driverName, boolean ownPickup, boolean after) throws ETransportOrderException {

        final int connection = 3;
        try {
            printExStart(connection, 0);
            if (ownPickup) {
                printExLine(connection, 0, new String[]{"", convertPl("      ODBI\u00d3R W\u0141ASNY       ")});
            } else {
                printExLine(connection, 0, new String[]{"", convertPl("   ZLECENIE TRANSPORTU    ")});
            }

            if (after) {
                printExLine(connection, 0, new String[]{"", convertPl("     NAST\u0104PI\u0141Y ZMIANY     ")});
            }
            // aktualna data
            String date = TTools.strCenter(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 26, ' ');
            printExLine(connection, 0, new String[]{"", date});
            printExLine(connection, 0, new String[]{"", ""});

            // dane
            if (customerDef.getCustomerName() != null) {
                // Headings are padded or cut to exactly 26 characters.
                printExLine(connection, 0, new String[]{"", TTools.strMinMax("Nazwa klienta:", 26, 26, ' ')});
                printExLine(connection, 0, new String[]{"", TTools.strMax(convertPl(customerDef.getCustomerName()), 26)});
            }

            if ((driverName != null) && (driverName.length() > 0)) {
                printExLine(connection, 0, new String[]{"", TTools.strMinMax("Nazwa kierowcy:", 26, 26, ' ')});
                printExLine(connection, 0, new String[]{"", TTools.strMax(convertPl(driverName), 26)});
            }

            final ICustomer customer = customerDef.getCustomer();
            if (customer != null) {
                if (customer.getPhoneNumber() != null) {
                    printExLine(connection, 0, new String[]{"", TTools.strMinMax("Numer telefonu:", 26, 26, ' ')});
                    printExLine(connection, 0, new String[]{"", customer.getPhoneNumber()});
                }
                String address = "";
                // The street line ends with a newline so the word wrap below starts the city on
                // its own line. An address with neither part prints only the heading.
                if (customer.getUlicaDomLokal() != null) {
                    address += customer.getUlicaDomLokal() + "\n";
                }
                if (customer.getMiastoPoczta() != null) {
                    address += customer.getMiastoPoczta();
                }
                printExLine(connection, 0, new String[]{"", TTools.strMinMax("Adres:", 26, 26, ' ')});
                for (String l : TTools.wrapWordsToStrings(address, 26)) {
                    printExLine(connection, 0, new String[]{"", convertPl(l)});
                }
            }

            if ((kitchenOrder != null) && (kitchenOrder.length() > 0)) {
                printExLine(connection, 0, new String[]{"", ""});
                printExLine(connection, 0, new String[]{"", convertPl(String.format("Zam\u00f3wienie kuchenne:%-6s", kitchenOrder))});
            }

            printExStop(connection);
        } catch (EFiscalPrinterException e) {
            throw new ETransportOrderException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    @Override
    public void printPreliminaryBill(IFPPreliminaryBill preliminaryBill) throws EFiscalPrinterException {

        final int connection = 3;
        INumber roundValue = TNumbersFactory.ZERO;
        // Unlike the report and transport printouts, printer errors here propagate unwrapped.
        printExStart(connection, 0);
        printExLine(connection, 0, new String[]{"", convertPl("         PARAGON          ")});
        printExLine(connection, 0, new String[]{"", convertPl("")});
        INumber onItemsValue = TNumbersFactory.ZERO;
        for (IFPReceiptItem item : preliminaryBill.getRecItems()) {
            printExLine(connection, 0, new String[]{"", TTools.strMinMax(convertPl(item.getName()), 26, 26, ' ')});
            INumber price = item.getPrice();
            INumber count = item.getAmount();
            IFPDiscount discount = item.getDiscount();
            // The reference value is price times quantity rounded to 2 places, before any
            // discount. roundUp is the reference value minus the value after discount and
            // rounding. For example, 3 x 2.50 = 7.50 with a result of 6.75 gives 0.75. The RABAT
            // line negates this difference and prints -0.75. A surcharge gives a negative
            // difference, and the NARZUT line prints it as is.
            INumber onItemValRef = price.multiply(count).round(2);
            INumber onItemValResult = calculateItemValue(count, price, discount, getRecItemRoundupMethod());

            INumber roundUp = onItemValRef.subtract(onItemValResult);
            // roundValue collects the differences for all items. It is printed at the end only
            // when discounts are not shown per line.
            roundValue = roundValue.add(roundUp);
            if (!item.getDiscount().getValue().isZero()) {
                // rabat lub narzut
                if (cfgPrintLineDiscount) {
                    String line = String.format("  %5s x %7s  %7s",
                            count.toStringFormatted("0.00"),
                            price.toStringFormatted("0.00"),
                            onItemValRef.toStringFormatted("0.00"));
                    printExLine(connection, 0, new String[]{"", line});

                    if (item.getDiscount().getValue().isPositive()) {
                        line = String.format("RABAT%21s",
                                roundUp.negate().toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", line});

                    } else {

                        line = String.format("NARZUT%20s",
                                roundUp.toStringFormatted("0.00"));
                        printExLine(connection, 0, new String[]{"", line});

                    }
                } else {
                    // Without per-line discounts, the unit price is derived back from the
                    // discounted value. For example, 6.75 / 3 = 2.25, shown as "3.00 x 2.25 6.75".
                    INumber priceResult = onItemValResult.divideStd(count, 2);

                    String line = String.format("  %5s x %7s  %7s",
                            count.toStringFormatted("0.00"),
                            priceResult.toStringFormatted("0.00"),
                            onItemValResult.toStringFormatted("0.00"));
                    printExLine(connection, 0, new String[]{"", line});
                }
            } else {

                String line = String.format("  %5s x %7s  %7s",
                        count.toStringFormatted("0.00"),
                        price.toStringFormatted("0.00"),
                        onItemValRef.toStringFormatted("0.00"));
                printExLine(connection, 0, new String[]{"", line});

            }
            // The bill total adds up the values after discount, not the reference values.
            onItemsValue = onItemsValue.add(onItemValResult);
        }

        INumber sumVatTable = TNumbersFactory.ZERO;
        printExLine(connection, 0, new String[]{"", "__________________________"});
        for (IFPVatRecord rec : preliminaryBill.getRecVatTable()) {
            String line = String.format("SP. OP. %2s%% %7s %6s",
                    rec.getRate().getValue().toStringFormatted("0"),
                    rec.getBrutto().toStringFormatted("0.00"),
                    rec.getValue().toStringFormatted("0.00"));
            printExLine(connection, 0, new String[]{"", line});
            // The tax sum adds up only the tax amounts of the VAT table, not the gross amounts.
            sumVatTable = sumVatTable.add(rec.getValue());
        }

        printExLine(connection, 0, new String[]{"", String.format("        Suma PTU: %8s", sumVatTable.toStringFormatted("0.00"))});
        printExLine(connection, 0, new String[]{"", "__________________________"});
        printExLine(connection, 0, new String[]{"", String.format("        Suma PLN: %8s", onItemsValue.toStringFormatted("0.00"))});

        // The summary of discounts granted appears only when there is a non-zero difference and
        // per-line discount printing is off. Surcharges lower this sum because their differences
        // are negative.
        if (!roundValue.isZero() && !cfgPrintLineDiscount) {
            printExLine(connection, 0, new String[]{"", ""});
            printExLine(connection, 0, new String[]{"", convertPl(String.format("Udzielono rabat\u00f3w%9s", roundValue.toStringFormatted("0.00")))});
        }
        printExStop(connection);
    }
}
