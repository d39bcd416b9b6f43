package pl.com.galnolix.fiscalprinter;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.prepaid.EPrepaidPrinterException;
import pl.com.galnolix.prepaid.IBillPrintableData;
import pl.com.galnolix.prepaid.IPrepaidPrintableData;
import pl.com.galnolix.stela.tools.TTools;

class TFiscalPrinterThermal102 extends AFiscalPrinter implements IFiscalPrinter {

    @Override
    public void printRTAP(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        // A DCC layout is used only when both the foreign-currency amount and the conversion rate
        // are present and non-zero; if either is null or zero the plain card slip below is
        // printed.
        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
            && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTAPDCC(data, bCopy);
            return;
        }

        int iDocType = 22;
        try {
            if (data.getTransactionType().compareTo("R") == 0) {
                printExStart(iDocType, 3);
            } else {
                printExStart(iDocType, 0);
            }
            printEFTHeader(iDocType, data);

            if (data.getTransactionType().compareTo("R") == 0) {
                printExLine(iDocType, 22, new String[]{});
            } else {
                printExLine(iDocType, 21, new String[]{});
            }
            printExEmptyLine(iDocType);
            printExLine(iDocType, 24, new String[]{});
            printExEmptyLine(iDocType);

            if (bCopy) {
                printExLine(iDocType, 30, new String[]{});
            } else {
                printExLine(iDocType, 29, new String[]{});
            }

            printExStop(iDocType);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }

    }

    /**
     * DCC approval slip with fixed PIN wording, printed as document type 3 rather than the type 22
     * used for plain card slips.
     */
    public void printRTAPDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        int iDocType = 3;
        try {
            printExStart(iDocType, 0);
            // The inner finally closes the document with printExStop even when a line fails, so
            // the printer is not left inside an open document; the failure still reaches the outer
            // catch.
            try {

                printEFTHeaderDCC(iDocType, data, false);
                printExLine(iDocType, 0, new String[]{"", ""});
                printExLine(iDocType, 0, new String[]{"", convertPl("       PIN Verified      ")});
                printExLine(iDocType, 0, new String[]{"", ""});

                printEFTFooterDCC(iDocType, data, bCopy);

            } finally {
                printExStop(iDocType);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }
    }

    @Override
    public void printRTAN(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
            && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTANDCC(data, bCopy);
            return;
        }

        int iDocType = 22;
        try {
            if (data.getTransactionType().compareTo("R") == 0) {
                printExStart(iDocType, 3);
            } else {
                printExStart(iDocType, 0);
            }
            printEFTHeader(iDocType, data);

            if (data.getTransactionType().compareTo("R") == 0) {
                printExLine(iDocType, 22, new String[]{});
            } else {
                printExLine(iDocType, 21, new String[]{});
            }

            printExEmptyLine(iDocType);

            if (bCopy) {
                printExLine(iDocType, 30, new String[]{});
            } else {
                printExLine(iDocType, 29, new String[]{});
            }

            printExStop(iDocType);

        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }

    }

    public void printRTANDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        int iDocType = 3;
        try {
            printExStart(iDocType, 0);
            try {
                // Passing false here and true in printRTADDCC selects the header variant; the same
                // DCC header routine serves approvals and declines.
                printEFTHeaderDCC(iDocType, data, false);
                // An authorization text from the terminal takes priority over the authorization
                // method, so none of the method-specific lines are printed when it is non-empty.
                if (data.getAuthorizationText() != null && data.getAuthorizationText().length() > 0) {
                    printExLine(iDocType, 0, new String[]{"", ""});
                    for (String sWoman : TTools.wrapWordsToStrings(data.getAuthorizationText(), 26)) {
                        printExLine(iDocType, 0, new String[]{"", convertPl(sWoman)});
                    }
                    printExLine(iDocType, 0, new String[]{"", ""});
                } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.SIGNATURE) {
                    printExLine(iDocType, 0, new String[]{"", ""});

                    if (bCopy) {
                        printExLine(iDocType, 0, new String[]{"", convertPl("  Signature is correct   ")});

                        printExLine(iDocType, 0, new String[]{"", ""});
                    } else {
                        printExLine(iDocType, 0, new String[]{"", ""});
                        printExLine(iDocType, 0, new String[]{"", convertPl(" ....................... ")});
                        printExLine(iDocType, 0, new String[]{"", convertPl("   Cardholder signature  ")});

                        printExLine(iDocType, 0, new String[]{"", ""});
                    }

                    // Any card name that does not contain "visa", in any letter case, gets the
                    // Paypass line, so a null card name throws before the footer is printed.
                    if (data.getCardName().toLowerCase().contains("visa")) {
                        printExLine(iDocType, 0, new String[]{"", convertPl("    VISA Contactless     ")});
                    } else {
                        printExLine(iDocType, 0, new String[]{"", convertPl("  Paypass Contactless    ")});
                    }

                    printExLine(iDocType, 0, new String[]{"", ""});
                } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.PIN) {

                    printExLine(iDocType, 0, new String[]{"", ""});
                    printExLine(iDocType, 0, new String[]{"", convertPl("       PIN Verified      ")});
                    printExLine(iDocType, 0, new String[]{"", ""});

                    if (data.getCardName().toLowerCase().contains("visa")) {
                        printExLine(iDocType, 0, new String[]{"", convertPl("    VISA Contactless     ")});
                    } else {
                        printExLine(iDocType, 0, new String[]{"", convertPl("  Paypass Contactless    ")});
                    }

                    printExLine(iDocType, 0, new String[]{"", ""});
                } else if (data.getAuthorizationMethod() == ICardPaymentPrinter.IEFTPrintableData.AUTORIZATION_METHOD.UNKNOWN) {

                    printExLine(iDocType, 0, new String[]{"", ""});
                    printExLine(iDocType, 0, new String[]{"", convertPl("  Signature not required ")});
                    printExLine(iDocType, 0, new String[]{"", ""});

                    if (data.getCardName().toLowerCase().contains("visa")) {
                        printExLine(iDocType, 0, new String[]{"", convertPl("    VISA Contactless     ")});
                    } else {
                        printExLine(iDocType, 0, new String[]{"", convertPl("  Paypass Contactless    ")});
                    }

                    printExLine(iDocType, 0, new String[]{"", ""});
                }
                printEFTFooterDCC(iDocType, data, bCopy);

            } finally {
                printExStop(iDocType);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }

    }

    @Override
    public void printRTD(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
            && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            printRTADDCC(data, bCopy);
            return;
        }

        int iDocType = 22;
        try {
            printExStart(iDocType, 4);
            printEFTHeader(iDocType, data);

            printExLine(iDocType, 23, new String[]{});
            printExEmptyLine(iDocType);

            if (bCopy) {
                printExLine(iDocType, 30, new String[]{});
            } else {
                printExLine(iDocType, 29, new String[]{});
            }

            printExStop(iDocType);

        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    @Override
    public void printRTE(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        if (data.getDCC_CurrencyAmount() != null && !data.getDCC_CurrencyAmount().isZero()
            && data.getDCC_ConversionRate() != null && !data.getDCC_ConversionRate().isZero()) {
            // DCC refunds and DCC cancellations share printRTADDCC with printRTD.
            printRTADDCC(data, bCopy);
            return;
        }

        int iDocType = 22;
        try {
            printExStart(iDocType, 4);

            // printRTE builds its own short header from POS number, cashier and transaction number
            // instead of calling printEFTHeader; the cashier name is cut to 7 characters to fit
            // beside the POS number.
            String sPOSNumber = new Integer(data.getPOSNumber()).toString();
            String sPOSCashierName = TTools.strMax(convertPl(data.getPOSCashierName()), 7);
            printExLine(iDocType, 0, new String[]{sPOSNumber, sPOSCashierName});
            printExEmptyLine(iDocType);

            printExLine(iDocType, 5, new Integer(data.getPOSTransactionNumber()).toString());

            printExLine(iDocType, 23, new String[]{});
            printExEmptyLine(iDocType);

            if (bCopy) {
                printExLine(iDocType, 30, new String[]{});
            } else {
                printExLine(iDocType, 29, new String[]{});
            }

            printExStop(iDocType);
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), ex);
        }
    }

    @Override
    public void printRTC(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {

        // A printRTC slip is identical to a printRTD slip, including the DCC redirect.
        printRTD(data, bCopy);
    }

    public void printRTADDCC(ICardPaymentPrinter.IEFTPrintableData data, boolean bCopy) throws ECardPaymentPrinterException {


        int iDocType = 3;
        try {
            printExStart(iDocType, 0);
            try {
                printEFTHeaderDCC(iDocType, data, true);
                printExLine(iDocType, 0, new String[]{"", ""});

                // The receipt message is printed only when it is non-empty, wrapped to 26
                // characters, and followed by a blank line.
                if (data.getMessageReceipt() != null && data.getMessageReceipt().length() > 0) {
                    for (String sWoman : TTools.wrapWordsToStrings(data.getMessageReceipt(), 26)) {
                        printExLine(iDocType, 0, new String[]{"", sWoman});
                    }
                    printExLine(iDocType, 0, new String[]{"", ""});
                }

                printEFTFooterDCC(iDocType, data, bCopy);

            } finally {
                printExStop(iDocType);
            }
        } catch (EFiscalPrinterException ex) {
            throw new ECardPaymentPrinterException(ex.getMessage(), ex);
        }

    }

    @Override
    public void printPrepaid(IPrepaidPrintableData data, boolean bCopy) throws EPrepaidPrinterException {
        int iDocType = 3;
        try {
            printExStart(iDocType, 0/*iSubMode*/);
            StringBuilder SB = new StringBuilder();
            SB.append("\n");
            SB.append(Messages.getInstance().getString("TFiscalPrinterThermal102.$cPOTWIERDZENIE_DOLADOWANIA"));
            // The format adds "$c" and " NR:" around the localized original/copy word; the hash
            // code on the next line is cut to 26 characters, the same width used for wrapping the
            // whole text.
            SB.append(String.format("$c%s NR:\n", bCopy ? Messages.getInstance().getString("TFiscalPrinterThermal102.KOPIA") : Messages.getInstance().getString("TFiscalPrinterThermal102.ORYGINAL")));
            SB.append("$c" + (TTools.strMax(data.getHashCode(), 26) + "\n"));
            SB.append(" \n");
            SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Kasa__%19d"), data.getPOSNumber()));
            SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Kasjer%19s"), TTools.strMax(convertPl(data.getCashierName()), 19)));
            SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Data_trans.___%1$tF_%1$tT"), data.getDateTimeCurrent()));
            if (data.getDateTimeExpiration() != null) {
                SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Data_waznosci_%tF"), data.getDateTimeExpiration()));
            }
            // The TID, serial number, product name and code fields are compared by length without
            // a null check, so each must be a non-null string, possibly empty.
            if (data.getTID().length() != 0) {
                SB.append(String.format("TID: %21s\n", TTools.strMax(data.getTID(), 21)));
            }
            if (data.getSerialNo().length() != 0) {
                SB.append(String.format("SN:  %21s\n", TTools.strMax(data.getSerialNo(), 21)));
            }
            if (data.getProductName().length() != 0) {
                SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Tytulem_%17s"), TTools.strMax(convertPl(data.getProductName()), 17)));
            }
            SB.append(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Wartosc_PLN_%13s"), data.getValue().toStringFormatted("0.00")));

            if (data.getCode().length() != 0) {
                // The code is split into pieces of 17 characters so that each piece fills the %17s
                // field beside the "TELEKOD:" label.
                String[] asCode = TTools.split(data.getCode(), 17);
                for (int i = 0; i < asCode.length; i++) {
                    SB.append(String.format("\nTELEKOD: %17s", asCode[i]));
                }
            }

            SB.append("$l");
            SB.append(data.getInstructions());
            printInstructions(SB.toString(), 26, false);
            if ((!bCopy) && data.getCode().length() > 0) {
                // Only an original gets the code re-sent as a separate printer command; a copy
                // carries the code just in the text lines above.
                sendOnly(calculateChecksum(String.format("" + (char) 0x1B + "P%d;254;0$w%s\r", iDocType, data.getCode())));
            }
            printExStop(iDocType);

        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }

    }

    @Override
    public void printCoupon(ICouponsPmtCoupon data, String sTitle) throws ECouponsException {
        int iDocType = 25;
        // "-" stands in for a missing validity bound on the printed range.
        String sDateFrom = "-";
        String sDateTo = "-";

        try {
            printExStart(iDocType, 0);
            printExEmptyLine(iDocType);
            // The barcode is sent as a raw escape command with a checksum, between the blank line
            // and the title, so it prints at the top of the coupon.
            sendOnly(calculateChecksum(String.format((char) 0x1B + "P%d;254;0$w%s\r", iDocType, data.getBarcode())));

            printExLine(iDocType, 0, new String[]{"", sTitle, ""});

            if (data.getCouponAmountType() == ICouponsPmtCoupon.CouponAmountType.procent) {
                printExLine(iDocType, 4, data.getAmount().toStringFormatted("0.00") + " %");
            } else {
                // A fixed-amount coupon with no currency code, or an empty one, is shown in PLN.
                printExLine(iDocType, 4, data.getAmount().toStringFormatted("0.00")
                    + ((data.getCurrencyCode() != null && data.getCurrencyCode().length() > 0) ? " " + data.getCurrencyCode() : " PLN"));
            }

            if (data.getValidFrom() != null) {
                sDateFrom = data.getValidFrom().toStringFormatted("dd-MM-yyyy");
            }

            if (data.getValidTo() != null) {
                sDateTo = data.getValidTo().toStringFormatted("dd-MM-yyyy");
            }
            printExLine(iDocType, 7, Messages.getInstance().getString("TFiscalPrinterThermal102._______od_") + sDateFrom + Messages.getInstance().getString("TFiscalPrinterThermal102._do_") + sDateTo);

            printExStop(iDocType);
        } catch (EFiscalPrinterException ex) {
            throw new ECouponsException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_bonu"), ex, false);
        }
    }

    @Override
    public boolean isCouponPrinterAvailable() {
        return true;
    }

    @Override
    public void printBill(IBillPrintableData data, boolean bCopy)
        throws EPrepaidPrinterException {
        // Only ACCEPT_BILL bills print; every other header type returns silently without opening a
        // document.
        if (data.getHeaderType() != IBillPrintableData.HeaderTypes.ACCEPT_BILL) {
            return;
        }

        try {
            int iDocType = 22;
            printExStart(iDocType, 1);

            String sPOSNumber = String.valueOf(data.getPOSNumber());
            String sPOSCashierName = TTools.strMax(convertPl(data.getCashierName()), 7);
            printExLine(iDocType, 0, new String[]{sPOSNumber, sPOSCashierName});
            // The hash code is shown as up to two pieces: the first 15 characters, then the rest
            // on a second line of unlimited length.
            printExLine(iDocType, 2, TTools.strMax(data.getHashCode(), 15) + "\n");
            if (data.getHashCode().length() > 15) {
                printExLine(iDocType, 2, data.getHashCode().substring(15) + "\n");
            }
            if (data.getTID().length() != 0) {
                printExLine(iDocType, 3, new String[]{TTools.strMax(data.getTID(), 8), TTools.strMax(data.getUID(), 16)});
            }
            printExLine(iDocType, 5, TTools.strMax(convertPl(data.getProductName()), 19));
            printExLine(iDocType, 6, TTools.strMax(convertPl(data.getBillerName()), 35));
            printExLine(iDocType, 10, String.format("%22s", data.getValOriginalAmount().toStringFormatted("0.00")));
            if (!data.getValCommission().isZero()) {
                printExLine(iDocType, 15, String.format("%18s", data.getValCommission().toStringFormatted("0.00")));
            }
            // Commission and interest are both printed with line type 15 and only when non-zero;
            // interest gets a localized format pattern that includes its own label.
            if (!data.getValInterest().isZero()) {
                printExLine(iDocType, 15, String.format("%18s", data.getValInterest().toStringFormatted(Messages.getInstance().getString("TFiscalPrinterThermal102.(odsetki)_0.00"))));
            }
            printExLine(iDocType, 16, String.format("%18s", data.getValTotal().toStringFormatted("0.00")));
            printExLine(iDocType, bCopy ? 30 : 29, new String[]{});
            if (data.getDateInvoicePayment() != null) {
                printExLine(iDocType, 6, convertPl(String.format(Messages.getInstance().getString("TFiscalPrinterThermal102.Termin_platn_%-20tF"), data.getDateInvoicePayment())));
            }
            printExLine(iDocType, 6, TTools.strMax(data.getProductBarcode(), 34));

            printExStop(iDocType);
            // Marketing notices go out as a separate type 3 document after the bill is closed,
            // since this overload opens and closes its own document.
            printInstructions(data.getMarketingNotices(), 26);

        } catch (EFiscalPrinterException e) {
            throw new EPrepaidPrinterException(Messages.getInstance().getString("TFiscalPrinterThermal102.Blad_podczas_wydruku_potwierdzenia"), e);
        }
    }

    private void printInstructions(String instructions, int iLineWidth) throws EFiscalPrinterException {
        printInstructions(instructions, iLineWidth, true);
    }

    /**
     * @param bPrinterStartStop - czy wysłać printExStart i printExStop wokół wydruku
     */
    protected void printInstructions(String instructions, int iLineWidth, boolean bPrinterStartStop) throws EFiscalPrinterException {

        int iDocType = 3;
        int iMode = 0;
        int iPaddingMode = 0;


        // "$n" and "$l" are turned into line breaks before splitting, and "$l" is kept on a line
        // of its own so the filter below can see it as a whole line.
        String[] sLinie = TTools.strSplit(convertPl(instructions).replace("$n", "\n").replace("$l", "\n$l\n"), "\n");
        String sI = "";

        // Pomijam linie zawierające znacznik $d
        for (String sL : sLinie) {
            // Any line holding "$d" is dropped entirely, not only the marker.
            if (sL.contains("$d")) {
                continue;
            }
            sI += sL + "\n";
        }


        // Wrapping runs after filtering, so the line width applies to the text that is actually
        // printed.
        String[] sLiniezJet = TTools.wrapWordsToStrings(sI, iLineWidth);
        // Nothing to print after filtering: return before printExStart, so no empty document is
        // opened.
        if (sLiniezJet.length == 0) {
            return;
        }


        // printPrepaid passes false because it has already opened the document and closes it
        // itself after printing the code.
        if (bPrinterStartStop) {
            printExStart(iDocType, iMode);
        }

        for (String sLZJ : sLiniezJet) {
            printExLine(iDocType, iPaddingMode, new String[]{"", convertPrepaidInstrLine(sLZJ, iLineWidth)});
        }

        if (bPrinterStartStop) {
            printExStop(iDocType);
        }
    }

    @Override
    public void freePrinter(boolean bRestart, boolean bRestartReusable, String sData) {

        // Only a restart closes the connection; the other flags and sData are ignored by this
        // printer.
        if (bRestart) {
            closeConnection();
        }
    }
}
