package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.coupons.pcl.confirmation.EConfirmationException;
import pl.com.galnolix.coupons.pcl.confirmation.IConfirmationAddNewCardPrintData;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomReport;
import pl.com.galnolix.pcm72db.TPcmTypWplatWyplat;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.stela.tools.TCrc16;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

class TFiscalPrinterCombo101 extends AFiscalPrinter implements IFiscalPrinter {

    protected class TPacketOut {

        protected final String commandID;
        protected final TParamOut[] params;

        protected TPacketOut(String commandID, TParamOut... params) {
            this.commandID = commandID;
            this.params = params;
        }

        @Override
        public String toString() {
            return new String(toBytes(), 0).replaceAll("\u0002", "[STX]").replaceAll("\u0003", "[ETX]").replaceAll("\t", "[TAB]").replaceAll("\n", "[LF]");
        }

        protected byte[] toBytes() {
            StringBuilder sb = new StringBuilder();
            sb.append((char) 2);              // STX
            sb.append(commandID);
            sb.append('\t');
            for (TParamOut p : this.params) {
                sb.append(p.paramID);
                sb.append(p.paramValue);
                sb.append('\t');
            }
            // CRC over everything after STX
            int crc = TCrc16.calculate(sb.substring(1));
            sb.append(String.format("#%04X", crc));
            sb.append((char) 3); // ETX
            return TTools.strLSBBytes(sb.toString());
        }
    }

    public void printCustomReportExtended(IFPCustomShiftReportDef reportDef) throws EFiscalPrinterException {
        int form = 42;
        boolean showZeros = reportDef.isPrintZeroItems();
        try {

            String language = Locale.getDefault().getLanguage();

            printFormStart(form, 1);

            printFormLine(form, 19, TTools.strCenter(convertPl("RAPORT KASJERA"), 38, ' '));

            printFormLine(form, 19, "");
            printFormLine(form, 19, prepareLine("Kasjer:", formatCashierName(reportDef.getOperator()), 38));
            printFormLine(form, 19, prepareLine("Data:", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 38));
            printFormLine(form, 19, prepareLine("Numer kasy:", reportDef.getECRNumber(), 38));
            printFormLine(form, 19, prepareLine("Zmianę otwarto:", reportDef.getShiftBeginTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38));
            printFormLine(form, 19, prepareLine("Zmianę zamknięto:", reportDef.getShiftEndTime().toStringFormatted("yyyy-MM-dd HH:mm:ss"), 38));
            printFormLine(form, 19, "");

            printFormLine(form, 19, "--------------------------------------");
            printFormLine(form, 19, prepareLine("Czas trwania zmiany:", TAdapterFiscalCustomReport.calculateShiftLengthTime(reportDef.getShiftBeginTime(), reportDef.getShiftEndTime()), 38));
            printFormLine(form, 19, prepareLine("Paragonów/godz.:", TAdapterFiscalCustomReport.calculateReceiptPerHour(reportDef.getTotalReceiptCount(), reportDef.getShiftBeginTime(), reportDef.getShiftEndTime()), 38));
            if ((showZeros) || (reportDef.getTotalReceiptCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość parg. wystawionych:", String.valueOf(reportDef.getTotalReceiptCount()), 38));
            }
            if ((showZeros) || (reportDef.getTotalCanceledReceiptCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość parg. anulowanych:", String.valueOf(reportDef.getTotalCanceledReceiptCount()), 38));
            }
            if ((showZeros) || (reportDef.getTotalStornoCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość pozycji wystornowanych:", String.valueOf(reportDef.getTotalStornoCount()), 38));
            }
            if ((showZeros) || (!reportDef.getTotalReceiptItemsCount().isZero())) {
                printFormLine(form, 19, prepareLine("Ilość sprz. sztuk na parg.:", reportDef.getTotalReceiptItemsCount().toStringFormattedNoTrailingZeros(4), 38));
            }
            if ((showZeros) || (reportDef.getTotalInvoiceVATCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość faktur VAT wyst.:", String.valueOf(reportDef.getTotalInvoiceVATCount()), 38));
            }

            printFormLine(form, 19, "--------------------------------------");
            if ((showZeros) || (!reportDef.getTotalCashIn().isZero()) || (reportDef.getCashInByExtType().length > 0)) {
                printFormLine(form, 19, prepareLine("Wpłaty (ilość/wartość):", reportDef.getTotalCashIn().toStringFormatted("0.00"), 38));
                for (IFPCashInOutByExtType type : reportDef.getCashInByExtType()) {
                    String dup = "";
                    String description = "";
                    if (language.equalsIgnoreCase("en")) {
                        description = " - " + TPcmTypWplatWyplat.getNameEN(type.getExtType());
                    } else {
                        description = " - " + TPcmTypWplatWyplat.getNamePL(type.getExtType());
                    }
                    dup += Integer.toString(type.getCount()) + " / " + type.getValue().toStringFormatted("0.00");
                    printFormLine(form, 19, prepareLine(description, dup, 38));
                }
            }
            if ((showZeros) || (!reportDef.getTotalCashOut().isZero()) || (reportDef.getCashOutByExtType().length > 0)) {
                printFormLine(form, 19, prepareLine("Wypłaty (ilość/wartość):", reportDef.getTotalCashOut().toStringFormatted("0.00"), 38));
                for (IFPCashInOutByExtType type : reportDef.getCashOutByExtType()) {
                    String dup = "";
                    String description = "";
                    if (language.equalsIgnoreCase("en")) {
                        description = " - " + TPcmTypWplatWyplat.getNameEN(type.getExtType());
                    } else {
                        description = " - " + TPcmTypWplatWyplat.getNamePL(type.getExtType());
                    }
                    dup += Integer.toString(type.getCount()) + " / " + type.getValue().toStringFormatted("0.00");
                    printFormLine(form, 19, prepareLine(description, dup, 38));
                }
            }
            if ((showZeros) || (!reportDef.getTotalCashSale().isZero())) {
                printFormLine(form, 19, prepareLine("Gotówka ze sprzedaży det.:", reportDef.getTotalCashSale().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalChange().isZero())) {
                printFormLine(form, 19, prepareLine("Wydane reszty (sprzed. det.):", reportDef.getTotalChange().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (reportDef.getTotalPrepaidCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość sprz. doładowań:", String.valueOf(reportDef.getTotalPrepaidCount()), 38));
            }
            if ((showZeros) || (!reportDef.getTotalPrepaid().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość doładowań:", reportDef.getTotalPrepaid().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (reportDef.getTotalBillCount() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość sprz. rachunków:", String.valueOf(reportDef.getTotalBillCount()), 38));
            }
            if ((showZeros) || (!reportDef.getTotalBill().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość rachunków:", reportDef.getTotalBill().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalCashInForBill().isZero())) {
                printFormLine(form, 19, prepareLine("Gotówka z rachunków:", reportDef.getTotalCashInForBill().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalDeposit().isZero())) {
                printFormLine(form, 19, prepareLine("Opakowania sprzedane:", reportDef.getTotalDeposit().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalDepositReturned().isZero())) {
                printFormLine(form, 19, prepareLine("Opakowania zwrócone:", reportDef.getTotalDepositReturned().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalSale().isZero())) {
                printFormLine(form, 19, prepareLine("Sprzedaż cał. det.:", reportDef.getTotalSale().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!(reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned())).isZero())) {
                printFormLine(form, 19, prepareLine("Sprzedaż cał.(bez opk) det.:", reportDef.getTotalSale().subtract(reportDef.getTotalDeposit()).add(reportDef.getTotalDepositReturned()).toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!(reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).isZero()))) {
                printFormLine(form, 19, prepareLine("Utarg bez zwrotów:", reportDef.getTotalSale().subtract(reportDef.getTotalCashOutConnectedWithReturns()).toStringFormatted("0.00"), 38));
            }

            printFormLine(form, 19, "");
            if ((showZeros) || (!reportDef.getTotalDiscount().isZero())) {
                printFormLine(form, 19, prepareLine("Rabaty łącznie (sprz. det.):", reportDef.getTotalDiscount().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalValueDiscount().isZero())) {
                printFormLine(form, 19, prepareLine("Rabaty kwotowe (sprz. det.):", reportDef.getTotalValueDiscount().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalPercentDiscount().isZero())) {
                printFormLine(form, 19, prepareLine("Rabaty procentowe (sprz. det.):", reportDef.getTotalPercentDiscount().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (reportDef.getReceiptWithDiscountCount().intValue() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość paragonów z rabatami:", reportDef.getReceiptWithDiscountCount().toString(), 38));
            }

            if ((showZeros) || (!reportDef.getTotalInvoiceVat().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość faktur VAT:", reportDef.getTotalInvoiceVat().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatCash().isZero())) {
                printFormLine(form, 19, prepareLine(" - zapłacone gotówką", reportDef.getTotalInvoiceVatCash().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatPaymentCard().isZero())) {
                printFormLine(form, 19, prepareLine(" - zapłacone kartą", reportDef.getTotalInvoiceVatPaymentCard().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatPaymentCardDebit().isZero())) {
                printFormLine(form, 19, prepareLine("    - Karta płat.", reportDef.getTotalInvoiceVatPaymentCardDebit().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatPaymentCardCredit().isZero())) {
                printFormLine(form, 19, prepareLine("    - Karta kred.", reportDef.getTotalInvoiceVatPaymentCardCredit().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (!reportDef.getTotalInvoiceVatMoneyTransfer().isZero())) {
                printFormLine(form, 19, prepareLine(" - zapłacone przelewem", reportDef.getTotalInvoiceVatMoneyTransfer().toStringFormatted("0.00"), 38));
            }

            if ((showZeros) || (reportDef.getWZCount().intValue() > 0)) {
                printFormLine(form, 19, prepareLine("WZ (ilość / wartość):", reportDef.getWZCount().toString() + " / " + reportDef.getWZTotal().toStringFormatted("0.00"), 38));
                for (IFPWZByPaymentType type : reportDef.getWZByPaymentType()) {
                    printFormLine(form, 19, prepareLine(" " + type.getName(), type.getCountValue(), 38));
                }
            }
            if ((showZeros) || (!reportDef.getWZTotal().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość WZ", reportDef.getWZTotal().toStringFormatted("0.00"), 38));
            }
            if ((showZeros) || (reportDef.getWZParCount().intValue() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość WZ parag.", reportDef.getWZParCount().toString(), 38));
            }
            if ((showZeros) || (!reportDef.getWZParTotal().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość WZ parg.", reportDef.getWZParTotal().toStringFormatted("0.00"), 38));
            }

            if ((showZeros) || (reportDef.getRWCount().intValue() > 0)) {
                printFormLine(form, 19, prepareLine("Ilość RW", reportDef.getRWCount().toString(), 38));
            }
            if ((showZeros) || (!reportDef.getRWTotal().isZero())) {
                printFormLine(form, 19, prepareLine("Wartość RW", reportDef.getRWTotal().toStringFormatted("0.00"), 38));
            }

            printFormLine(form, 19, "--------------------------------------");
            for (IFPPayment p : reportDef.getPaymentInfo()) {
                if (p.isDefaultCurrency()) {
                    INumber payCashPlat = p.getCardInCurrency();
                    INumber payCashKred = p.getCreditInCurrency();
                    INumber payCashCheq = p.getCheckInCurrency();
                    INumber payCashBony = p.getCouponInCurrency();
                    INumber payCashPrze = p.getMoneyTransferInCurrency();
                    INumber payCashInne = p.getResidualInCurrency();
                    INumber payCashWyda = p.getChangeInCurrency();
                    INumber payCashGotowka = p.getCashInCurrency();
                    if ((showZeros) || (!payCashPlat.isZero()) || (!payCashKred.isZero()) || (!payCashCheq.isZero())
                            || (!payCashBony.isZero()) || (!payCashPrze.isZero()) || (!payCashInne.isZero())
                            || (!payCashWyda.isZero()) || (!payCashGotowka.isZero())) {
                        printFormLine(form, 19, TTools.strCenter(convertPl("Waluta domyślna"), 38, ' '));
                        if ((showZeros) || (!payCashPlat.isZero())) {
                            printFormLine(form, 19, prepareLine("Karty płatnicze:", payCashPlat.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashKred.isZero())) {
                            printFormLine(form, 19, prepareLine("Karty kredytowe:", payCashKred.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashCheq.isZero())) {
                            printFormLine(form, 19, prepareLine("Czeki:", payCashCheq.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashBony.isZero())) {
                            printFormLine(form, 19, prepareLine("Bony:", payCashBony.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashPrze.isZero())) {
                            printFormLine(form, 19, prepareLine("Przelewy (paragony):", payCashPrze.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashInne.isZero())) {
                            printFormLine(form, 19, prepareLine("Inne f. płat.:", payCashInne.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashWyda.isZero())) {
                            printFormLine(form, 19, prepareLine("Wydane reszty gotówką:", payCashWyda.toStringFormatted("0.00"), 38));
                        }
                        if ((showZeros) || (!payCashGotowka.isZero())) {
                            printFormLine(form, 19, prepareLine("STAN KASY:", payCashGotowka.toStringFormatted("0.00"), 38));
                        }
                    }
                }
            }
            for (IFPPayment p : reportDef.getPaymentInfo()) {
                if (!p.isDefaultCurrency()) {
                    INumber payCashWyda = p.getChangeInCurrency();
                    INumber payCashGotowka = p.getCashInCurrency();
                    if ((showZeros) || (!payCashWyda.isZero()) || (!payCashGotowka.isZero())) {
                        printFormLine(form, 19, TTools.strCenter(convertPl(p.getCurrencyCode()), 38, ' '));
                        printFormLine(form, 19, prepareLine("Aktualny kurs:", p.getCurrencyRate().toStringFormatted("0.0000"), 38));
                        printFormLine(form, 19, prepareLine("Wydane reszty tą walutą:", payCashWyda.toStringFormatted("0.00"), 38));
                        printFormLine(form, 19, prepareLine("STAN KASY:", payCashGotowka.toStringFormatted("0.00"), 38));
                    }
                }
            }

            printFormLine(form, 19, "");
        } finally {
            printFormEnd(form);
        }
    }

    @Override
    public void printConfirmation(IConfirmationAddNewCardPrintData confirmationData) throws EConfirmationException {
        int form = 3;
        try {
            printFormStart(form, 0);
            try {
                printFormCommand(form, 0);
                printFormLine(form, 0, "", "");
                printFormLine(form, 0, "", TTools.strCenter(convertPl("POTWIERDZENIE"), 26, ' '));
                printFormLine(form, 0, "", TTools.strCenter(convertPl("WYDANIA KARTY"), 26, ' '));
                printFormLine(form, 0, "", TTools.strCenter(convertPl("NR: ") + confirmationData.getCardNumber(), 26, ' '));
                printFormLine(form, 0, "", TTools.strCenter(TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"), 26, ' '));
                printFormLine(form, 0, "", "");

                String[] headers = TTools.wrapWordsToStrings(confirmationData.getHeader(), 26);
                if (headers.length > 0) {
                    for (String line : headers) {
                        printFormLine(form, 0, "", convertPl(line));
                    }
                    printFormLine(form, 0, "", "");
                }
                String[] contents = TTools.wrapWordsToStrings(confirmationData.getContent(), 26);
                if (contents.length > 0) {
                    for (String line : contents) {
                        printFormLine(form, 0, "", convertPl(line));
                    }
                    printFormLine(form, 0, "", "");
                }
                String[] footers = TTools.wrapWordsToStrings(confirmationData.getFooter(), 26);
                if (footers.length > 0) {
                    for (String line : footers) {
                        printFormLine(form, 0, "", convertPl(line));
                    }
                    printFormLine(form, 0, "", "");
                }
            } finally {
                printFormEnd(form);
            }
        } catch (EFiscalPrinterException e) {
            throw new EConfirmationException(e.getMessage(), e);
        }

    }

    @Override
    public int getDocumentWidth() {
        return 26;
    }

    @Override
    public void printDocument(String[] header, String barCode) throws EFiscalPrinterException {
        int form = 3;
        printFormStart(form, 0);
        if ((barCode != null) && (barCode.length() > 0)) {
            TParamOut pe = new TParamOut("bc", barCode);
            sendAndReceive(new TPacketOut("ftrcfg", pe));
        }

        try {
            List<String> lines = new ArrayList<String>();
            int pageCols = getPrintDocumentLineSize();
            for (String line : header) {
                lines.addAll(Arrays.asList(TTools.split(line, pageCols)));
            }

            for (String line : lines) {

                printFormLine(form, 0, "", TTools.strMinMax(convertPl(line), pageCols, pageCols, ' '));
            }
        } finally {
            printFormEnd(form);
        }
    }

    @Override
    public int getPrintDocumentLineSize() {
        return 26;
    }

    @Override
    public void printEVoucher(String[] voucher, String barCode) throws EPrepaidPrinterException {
        try {
            printDocument(voucher, barCode);
        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(e.getMessage(), e);
        }
    }

    @Override
    public void printCardPaymentDocument(String[] header, String merchantSlipBarcode) throws ECardPaymentPrinterException {
        try {
            printDocument(header, merchantSlipBarcode);
        } catch (EFiscalPrinterException e) {
            throw new ECardPaymentPrinterException(e.getMessage(), e);
        }
    }
}
