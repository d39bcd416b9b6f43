/*
 * Closes a receipt on the fiscal printer, with a separate path for receipts that hold returnable
 * packages. endFiscalReceipt hands a receipt with no sold or returned packages to the inherited
 * closing code. Any other receipt goes to endFiscalReceiptDelio100. That method builds one closing
 * command from inherited receipt state (total, the two package lists, configured extra lines,
 * operator, ecrNumber) and from the payments. It then sends the payments, the closing command and
 * the trailing lines from sendAdditionalLines, in that order. Last, it calls resetReceipt and
 * clears openedReceiptId, so the next receipt starts from empty state.
 */
package pl.com.galnolix.fiscalprinter;

import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Sterownik drukarki Aldelin Delio 110.
 */
class TFiscalPrinterAldelinDelio110 extends TFiscalPrinterAldelinQuarto implements IFiscalPrinter {

    /**
     * Adds no state of its own; every argument goes straight to the parent constructor, which sets
     * up configuration, journal and serial port.
     */
    TFiscalPrinterAldelinDelio110(ISIngleSectionConfigParams aConfigParams,
            ISIngleSectionConfigParams aConfigCommunicationParams, IEventJournal aEventJournal,
            ISerialPort aSerialPort) throws EFiscalPrinterException {
        super(aConfigParams, aConfigCommunicationParams, aEventJournal, aSerialPort);
    }

    /**
     * Picks the path from the inherited package lists alone: the standard close runs only when
     * both packagesSold and packagesReturned are empty.
     */
    @Override
    public void endFiscalReceipt(IFPTransactionId aTransactionId, INumber aTotal, IFPDiscount aDiscount,
            IFPPayment aPayments[],
            IFPTransactionExtInfo aAdditionalInfo[]) throws EFiscalPrinterException {
        // bez opakowan zwrotnych - standardowe zakonczenie paragonu
        if (packagesSold.isEmpty() && packagesReturned.isEmpty()) {
            super.endFiscalReceipt(aTransactionId, aTotal, aDiscount, aPayments, aAdditionalInfo);
        } else {
            endFiscalReceiptDelio100(aTransactionId, aTotal, aDiscount, aPayments, aAdditionalInfo);
        }
    }

    /**
     * Zakonczenie paragonu zawierajacego opakowania zwrotne.
     *
     * @param aTransactionId
     * @param aTotal
     * @param aDiscount
     * @param aPayments
     * @param aAdditionalInfo
     */
    protected void endFiscalReceiptDelio100(IFPTransactionId aTransactionId, INumber aTotal, IFPDiscount aDiscount,
            IFPPayment aPayments[], IFPTransactionExtInfo aAdditionalInfo[]) throws EFiscalPrinterException {
        // Counts the configured extra lines that are not empty; this count goes into the first
        // header field, so it must match the lines in additionalLines.
        int numberLines;
        String additionalLines = "";
        // Each non-cash payment entry increments typyZaplat and appends one item to each of fPlus
        // ("n;"), descPlatnosc (text + "\r") and wartosciPlatnosc ("x.xx/"); the four must stay in
        // step, because the count heads the lists in the command.
        int typyZaplat = 0;
        String fPlus = "";
        String descPlatnosc = "";
        String wartosciPlatnosc = "";
        INumber gotowka;
        String wartosciSprzedazy = "";
        String wartosciZwrotow = "";
        String cenyPotwierdzonySprzedazy = "";
        String cenyPotwierdzonyZwrotow = "";
        String wartosciOpakowanSprzedazy = "";
        String wartosciOpakowanZwrotow = "";
        INumber reszta;
        INumber sumPobran;
        // Cash starts as a new zero number and is replaced only by a non-zero cash amount of the
        // default-currency payment; cash is printed in its own field, not in the payment lists.
        gotowka = TNumbersFactory.createNumber(0);
        // Change is summed from every payment the first loop visits, foreign ones included, up to
        // and including the first default-currency payment.
        reszta = TNumbersFactory.ZERO;

        // A simulated transaction returns before anything is sent or reset; the cast requires the
        // id to be a TFiscalPrinterThermal102.TTransactionId, otherwise a ClassCastException is
        // thrown.
        if ((aTransactionId != null) && ((TFiscalPrinterThermal102.TTransactionId) aTransactionId).simulateMode) {
            return;
        }
        throwBadReceiptId(aTransactionId);
        debugIt("", Messages.getInstance().getString(
                "TFiscalPrinterAldelinDelio300SP01.###_TOTAL_przyslany_z_paragonu_") + aTotal, 0); //$NON-NLS-1$
        debugIt("", Messages.getInstance().getString(
                "TFiscalPrinterAldelinDelio300SP01.###_TOTAL_obliczony_przez_sterownik_") + total, 0); //$NON-NLS-1$
        if (!packagesReturned.isEmpty()) {
            debugIt("", Messages.getInstance().getString(
                    "TFiscalPrinterAldelinDelio300SP01.###_OPAK_ZWR._obliczone_przez_sterownik_") + packagesReturned.sum(), 0); //$NON-NLS-1$
        }
        if (!packagesSold.isEmpty()) {
            debugIt("", Messages.getInstance().getString(
                    "TFiscalPrinterAldelinDelio300SP01.###_OPAK_SPRZ._obliczone_przez_sterownik_") + packagesSold.sum(), 0); //$NON-NLS-1$
        }
        numberLines = 0;
        // napis dodatkowy
        if (cfgDodLinia[0].length() != 0) {
            numberLines++;
            additionalLines += TTools.strMax(convertPl(cfgDodLinia[0]), 40) + "\r"; //$NON-NLS-1$
        }
        if (cfgDodLinia[1].length() != 0) {
            numberLines++;
            additionalLines += TTools.strMax(convertPl(cfgDodLinia[1]), 40) + "\r"; //$NON-NLS-1$
        }
        if (cfgDodLinia[2].length() != 0) {
            numberLines++;
            additionalLines += TTools.strMax(convertPl(cfgDodLinia[2]), 40) + "\r"; //$NON-NLS-1$
        }

        // rodzaj rabatu: 0 - brak, 1/2 - procentowy, 3/4 - kwotowy (wg znaku wartosci)
        int pDiscountPropertyError;
        // RATE gives 1 for a positive value and 2 otherwise (zero included); VALUE gives 3 or 4
        // the same way. NONE with a non-zero value throws; NONE with zero falls through to default
        // and gives 0. aDiscount must not be null.
        switch (aDiscount.getType()) {
            case RATE:
                pDiscountPropertyError = (aDiscount.getValue().signum() > 0) ? 1 : 2;
                break;
            case VALUE:
                pDiscountPropertyError = (aDiscount.getValue().signum() > 0) ? 3 : 4;
                break;
            case NONE:
                if (!aDiscount.getValue().isZero()) {
                    throw new EFiscalPrinterException(Messages.getInstance()
                            .getString("TFiscalPrinterAldelinDelio300SP01.Niezdefiniowany_rodzaj_rabatu"),
                            this.getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
                }
            default:
                pDiscountPropertyError = 0;
                break;
        }
        // opakowania zwrotne sprzedane i przyjete
        for (int i = 0; i < packagesSold.count(); i++) {
            wartosciSprzedazy += "\r";
            cenyPotwierdzonySprzedazy += "\r";
        }
        for (int i = 0; i < packagesReturned.count(); i++) {
            wartosciZwrotow += "\r";
            cenyPotwierdzonyZwrotow += "\r";
        }
        // wartosci opakowan
        for (int i = 0; i < packagesSold.count(); i++) {
            INumber lpackage = packagesSold.get(i).getPrice().multiply(packagesSold.get(i).getAmount()).round(2);
            wartosciOpakowanSprzedazy += lpackage.toStringFormatted("0.00") + "/";
        }
        for (int i = 0; i < packagesReturned.count(); i++) {
            INumber lpackage = packagesReturned.get(i).getPrice().multiply(packagesReturned.get(i).getAmount()).round(2);
            wartosciOpakowanZwrotow += lpackage.toStringFormatted("0.00") + "/";
        }
        // platnosci w walucie podstawowej
        for (IFPPayment p : aPayments) {
            reszta = reszta.add(p.getChange());
            if (p.isDefaultCurrency()) {
                sumPobran = p.getCash(); // gotowka

                if (!sumPobran.isZero()) {
                    gotowka = sumPobran;
                }
                sumPobran = p.getCard(); // karta

                if (!sumPobran.isZero()) {
                    // A card yields one entry per card description, valued from that description
                    // and not from the card total. The name is lowercased and a leading "karta "
                    // is removed before the 16-character cut.
                    for (IFPExtPaymentDescription element : p.getCardDescription()) {
                        typyZaplat++;
                        fPlus += "1;";
                        String _descPlatnosc = element.getName().toLowerCase();
                        if (_descPlatnosc.startsWith("karta ")) {
                            _descPlatnosc = _descPlatnosc.replaceFirst("karta ", "");
                        }
                        descPlatnosc += String.format("%s\r", TTools.strMax(convertPl(_descPlatnosc), 16));
                        wartosciPlatnosc += element.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                sumPobran = p.getCheck(); // czek

                // A check yields a single entry with type 2, described by the check number cut to
                // 16 characters.
                if (!sumPobran.isZero()) {
                    typyZaplat++;
                    fPlus += "2;";
                    descPlatnosc += TTools.strMax(convertPl(p.getCheckNumber()), 16) + "\r";
                    wartosciPlatnosc += p.getCheck().toStringFormatted("0.00") + "/";
                }
                sumPobran = p.getCoupon(); // kupon

                if (!sumPobran.isZero()) {
                    // Coupons work like cards, with type 3, one entry per description and a
                    // leading "bon " removed.
                    for (IFPExtPaymentDescription element : p.getCouponDescription()) {
                        typyZaplat++;
                        fPlus += "3;";
                        String _descPlatnosc = element.getName().toLowerCase();
                        if (_descPlatnosc.startsWith("bon ")) {
                            _descPlatnosc = _descPlatnosc.replaceFirst("bon ", "");
                        }
                        descPlatnosc += String.format("%s\r", TTools.strMax(convertPl(_descPlatnosc), 16));
                        wartosciPlatnosc += element.getValue().toStringFormatted("0.00") + "/";
                    }
                }
                sumPobran = p.getMoneyTransfer(); // przelew

                // Transfer and residual both use type 4; the transfer description comes from the
                // message bundle, and the residual one is an empty line.
                if (!sumPobran.isZero()) {
                    typyZaplat++;
                    fPlus += "4;";
                    descPlatnosc += Messages.getInstance()
                            .getString("TFiscalPrinterAldelinDelio300SP01.przelew");
                    wartosciPlatnosc += p.getMoneyTransfer().toStringFormatted("0.00") + "/";
                }
                sumPobran = p.getResidual(); // inne

                if (!sumPobran.isZero()) {
                    typyZaplat++;
                    fPlus += "4;";
                    descPlatnosc += "\r";
                    wartosciPlatnosc += p.getResidual().toStringFormatted("0.00") + "/";
                }
                sumPobran = p.getCredit(); // kredyt

                // Credit uses type 5 and is described by the credit card code, cut to 16
                // characters.
                if (!sumPobran.isZero()) {
                    typyZaplat++;
                    fPlus += "5;";
                    descPlatnosc += TTools.strMax(convertPl(p.getCreditCardCode()), 16) + "\r";
                    wartosciPlatnosc += p.getCredit().toStringFormatted("0.00") + "/";
                }
                break;
            }
        }
        // platnosci w walutach obcych
        for (IFPPayment p : aPayments) {
            // Each foreign payment with a non-zero amount adds a type 4 entry valued at
            // getTotal(). Its description is amount, code and rate: 10 EUR at rate 4.3215 gives
            // "10EURx4.3215", cut to 16 characters.
            if (!p.isDefaultCurrency() && !p.getTotalInCurrency().isZero()) {
                typyZaplat++;
                fPlus += "4;";
                descPlatnosc += TTools.strMax(String.format("%s%sx%s", p.getTotalInCurrency().toStringFormatted("#.##"),
                        p.getCurrencyCode(), p.getCurrencyRate().toStringFormatted("#.####")), 16) + "\r";
                wartosciPlatnosc += p.getTotal().toStringFormatted("0.00") + "/";
            }
        }
        // wartosc paragonu z uwzglednieniem opakowan
        INumber wartoscKoncowa = TNumbersFactory.createNumber(total);
        INumber rabat = wartoscKoncowa.add(packagesSold.sum()).subtract(packagesReturned.sum());

        String nrParagonu = "";
        // The system number is sent either as "#" followed by the barcode built from it and
        // ecrNumber, or as the plain systemNo.
        if (cfgPrintBarcodeSystemNo) {
            nrParagonu = "#" + createBarCode(((TFiscalPrinterThermal102.TTransactionId) aTransactionId).systemNo,
                    ecrNumber, null, null);
        } else {
            nrParagonu = ((TFiscalPrinterThermal102.TTransactionId) aTransactionId).systemNo;
        }

        String nipNumber;
        // The 17-character field holds the customer NIP when configured and found, else the
        // cashier name. With this option set, sendAdditionalLines leaves NIP_NUMBER out, so the
        // NIP is not printed twice.
        if (cfgPrintNipNumberOnCashierField) {
            if (getCustomerNIP(aAdditionalInfo, 17, true) != null) {
                nipNumber = getCustomerNIP(aAdditionalInfo, 17, true);
            } else {
                nipNumber = TTools.strMax(convertPl(formatCashierName(operator)), 17);
            }
        } else {
            nipNumber = TTools.strMax(convertPl(formatCashierName(operator)), 17);
        }
        // The fields are positional: eleven numeric header fields, the payment types, then text
        // fields ended by "\r" and amounts ended by "/". Adding or dropping an argument shifts
        // every field after it.
        String command = String.format(
                "\u001bP%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%d;%s0$y%s\r%s\r%s\r%s%s%s%s%s%s%s%s/%s/%s/%s/%s%s/%s%s",
                numberLines, // ilosc linii dodatkowych
                3,
                0,
                (rabat.signum() == -1 ? 1 : 0),
                pDiscountPropertyError, // rodzaj rabatu
                packagesSold.count(), // ilosc opakowan sprzedanych
                packagesReturned.count(), // ilosc opakowan przyjetych
                1,
                typyZaplat, // ilosc form platnosci
                1,
                1,
                fPlus, // rodzaje platnosci
                TTools.strMax(ecrNumber, 8), // numer kasy
                nipNumber, // NIP klienta albo kasjer
                nrParagonu, // numer systemowy paragonu
                additionalLines,
                descPlatnosc, // opisy platnosci
                wartosciSprzedazy,
                cenyPotwierdzonySprzedazy,
                wartosciZwrotow,
                cenyPotwierdzonyZwrotow,
                "",
                wartoscKoncowa.toStringFormatted("0.00"),
                rabat.abs().toStringFormatted("0.00"),
                aDiscount.getValue().abs().toStringFormatted("0.00"),
                gotowka.toStringFormatted("0.00"), // gotowka
                wartosciPlatnosc, // wartosci platnosci
                reszta.toStringFormatted("0.00"), // reszta
                wartosciOpakowanSprzedazy, // wartosci opakowan sprzedanych
                wartosciOpakowanZwrotow // wartosci opakowan przyjetych
        );
        // Payments go out before the closing command, and the closing command before the trailing
        // lines; the trailing lines are printed under the document after it is closed.
        sendPayments(fPlus, descPlatnosc, wartosciPlatnosc, TNumbersFactory.ZERO);
        sendEndTransaction(command);
        // informacje dod. pod dokumentem: opakowania, info dod, rabat
        sendAdditionalLines(aAdditionalInfo, fPlus, descPlatnosc, wartosciPlatnosc, gotowka, reszta);
        if (airTicketInfo != null) {
            sendAirTicketInfo(airTicketInfo);
        }
        // czyszczenie paragonu
        resetReceipt();
        debugIt("",
                Messages.getInstance().getString("TFiscalPrinterAldelinDelio300SP01.###_Zakonczono_poprawnie"),
                0);
        openedReceiptId = null;
    }

    /**
     * Wysylanie informacji po paragonie: opakowania zwrotne, informacje
     * dodatkowe, rabat.
     */
    protected void sendAdditionalLines(IFPTransactionExtInfo aAdditionalInfo[], String fPlus, String descPlatnosc, String wartosciPlatnosc, INumber gotowka,
            INumber reszta) {
        // opakowania zwrotne
        try {
            // Failures here are logged as warnings and never thrown, so closing goes on. Sold
            // packages use code 4 and returned ones code 8, each with an empty first field, the
            // amount and the package's own value.
            for (int i = 0; i < packagesSold.count(); i++) {
                AFiscalPrinter.TPackagesList.TPackage _pack = packagesSold.get(i);
                String cmd = String.format("\u001bP4$z%s\r%s\r%s/", "", _pack.getAmount().toStringFormatted("0.00"),
                        _pack.getValue().toStringFormatted("0.00"));
                sendOnly(calculateChecksum(cmd));
            }
            for (int i = 0; i < packagesReturned.count(); i++) {
                AFiscalPrinter.TPackagesList.TPackage _pack = packagesReturned.get(i);
                String cmd = String.format("\u001bP8$z%s\r%s\r%s/", "", _pack.getAmount().toStringFormatted("0.00"),
                        _pack.getValue().toStringFormatted("0.00"));
                sendOnly(calculateChecksum(cmd));
            }
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance()
                    .getString("TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_linii_opakowan"), ex);
        }
        // punkty i inne informacje
        for (IFPTransactionExtInfo info : aAdditionalInfo) {
            int rodzaj = -1; // brak

            switch (info.getType()) {
                case LS_POINTS:
                    rodzaj = 1;
                    break;
                case LS_POINTS_TOTAL:
                    rodzaj = 2;
                    break;
                case CAR_LICENSE_PLATE:
                    rodzaj = 3;
                    break;
                case CAR_DRIVER_NAME:
                    rodzaj = 4;
                    break;
                case CAR_MILEAGE:
                    rodzaj = 12;
                    break;
                case CUSTOMER_CARD:
                    rodzaj = 6;
                    break;
                case NIP_NUMBER:
                    if (!cfgPrintNipNumberOnCashierField) {
                        rodzaj = 25; // NIP klienta
                    }
                    break;
                default:
                    continue;
            }
            try {
                if (rodzaj >= 0) {
                    String cmd;
                    // The NIP line gets a "NIP " prefix before the 25-character cut; all other
                    // infos are cut to 25 characters as they are.
                    if (rodzaj == 25) {
                        cmd = String.format("\u001bP20;%d$z%s\r", rodzaj, TTools.strMax("NIP " + info.getInfo(), 25));
                    } else {
                        cmd = String.format("\u001bP20;%d$z%s\r", rodzaj, TTools.strMax(info.getInfo(), 25));
                    }
                    sendOnly(calculateChecksum(cmd));
                }
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString(
                        "TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), //$NON-NLS-1$
                        ex);
            }
        }
        // Rabat
        if (!totalDiscount.isZero()) {
            try {
                // napis o udzielonym rabacie
                String cmd = String.format("\u001bP20;%d$z%s\r", 24,
                        TTools.strMax(convertPl(Messages.getInstance()
                                .getString("TFiscalPrinterAldelinDelio300SP01.UDZIELONO_RABATU")), 40));
                sendOnly(calculateChecksum(cmd));
                // kwota rabatu
                cmd = String.format("\u001bP20;%d$z%s\r", 17, totalDiscount.toStringFormatted("0.00"), 25);
                sendOnly(calculateChecksum(cmd));
            } catch (EFiscalPrinterException ex) {
                locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString(
                        "TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), //$NON-NLS-1$
                        ex);
            }
        }
        // koniec wysylania informacji
        String command = String.format("\033" + "P28;0$z");
        try {
            sendOnly(calculateChecksum(command));
        } catch (EFiscalPrinterException ex) {
            locEventJournal.logEvent(Level.WARNING, Messages.getInstance().getString(
                    "TFiscalPrinterAldelinDelio300SP01.Blad_podczas_drukowania_dodatkowej_linii_info_pod_paragonem"), //$NON-NLS-1$
                    ex);
        }
    }
}
