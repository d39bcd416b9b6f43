package pl.com.galnolix.fiscalprinter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import pl.com.galnolix.coupons.ECouponsException;
import pl.com.galnolix.coupons.ICouponsPmtCoupon;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.eventlog.IExceptionListener;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa abstrakcyjna drukarki fiskalnej.
 */
abstract class AFiscalPrinter implements IFiscalPrinter {

    /**
     * Zastępczy dziennik zdarzeń, wypisujący komunikaty na konsolę.
     * <ul><li>Używany, gdy do drukarki nie przekazano dziennika zdarzeń.
     * </li></ul>
     */
    private class TEventJournalSpoof implements IEventJournal {

        /**
         * Czy poziom jest wystarczająco ważny, żeby zalogować wydarzenie.
         * <p>
         * Wymaganym poziomem jest INFO. Wpisy o mniejszym
         * st.waznosci zostaną zignorowane.
         * </p>
         * 
         * @param alevel [IN] - poziom do sprawdzenia.
         * @return - <b>true</b> - poziom wiadomości jest istotny <br>
         *         <b>false</b> - poziom wiadomości jest zbyt maly.
         */
        private boolean isEnoughImportant(Level alevel) {

            // Only INFO and higher levels are printed; FINE messages such as those from debugIt
            // are dropped.
            if (alevel.intValue() >= Level.INFO.intValue()) {
                return true;
            }
            return false;
        } // isEnoughImportant

        // IEventJournal
        /**
         * Method <b>logEvent</b> inherited from interface
         * {@link IEventJournal}
         * 
         * @see IEventJournal#logEvent(Level,String)
         */
        public void logEvent(Level alevel, String amessage) {
            if (isEnoughImportant(alevel)) {
                System.out.println("Drukarka fisk: " + amessage);
            }
        } // logEvent

        /**
         * Method <b>logEvent</b> inherited from interface
         * {@link IEventJournal}
         * 
         * @see IEventJournal#logEvent(Level,String,Throwable)
         */
        public void logEvent(Level alevel, String amessage, Throwable athrowable) {
            if (isEnoughImportant(alevel)) {
                System.out.println("Drukarka fisk: " + amessage);
                // The stack trace is printed only when the level passes the INFO filter.
                athrowable.printStackTrace();
            }
        } // logEvent

        /**
         * Method <b>logBytes</b> inherited from interface
         * {@link IEventJournal}
         * 
         * @see IEventJournal#logBytes(Level,String,byte[])
         */
        public void logBytes(Level alevel, String amessage, byte[] abytes) {
            // The bytes themselves are not printed, only the message.
            if (isEnoughImportant(alevel)) {
                System.out.println("Drukarka fisk: " + amessage);
            }
        } // logBytes

        /**
         * The console journal has no extra output and no exception listeners, so these calls do
         * nothing.
         */
        public void setAdditionalConsoleOutput(boolean isOn) {
        } // setAdditionalConsoleOutput

        public void addExceptionListener(IExceptionListener alistener) {
        } // addExceptionListener

        public void removeExceptionListener(IExceptionListener alistener) {
        } // removeExceptionListener
    } // class TEventJournalSpoof

    /**
     * Domyślny listener komunikatów o błędach drukarki fiskalnej.
     * <ul><li>Wyświetla komunikat w oknie dialogowym.
     * </li></ul>
     */
    private class TFiscalPrinterErrorMessageListener implements IFiscalPrinterErrorMessageListener {

        // IFiscalPrinterErrorMessageListener
        /**
         * Method <b>showErrorMessage</b> inherited from interface
         * {@link IFiscalPrinterErrorMessageListener}
         * 
         * @see IFiscalPrinterErrorMessageListener#showErrorMessage(String)
         */
        public void showErrorMessage(String amessage) {
            // A null parent centres the dialog on the screen; the call blocks until the user
            // closes it.
            JOptionPane.showMessageDialog(null, amessage, "", JOptionPane.ERROR_MESSAGE);
        } // showErrorMessage
    } // class TFiscalPrinterErrorMessageListener

    /**
     * Status drukarki fiskalnej.
     */
    protected class TFPStatus implements IFPStatus {

        /**
         * Czy dostępna jest informacja o liczbie paragonów.
         * @serial
         */
        boolean isReceiptCount = false;
        /**
         * Czy dostępna jest informacja o liczniku raportów.
         * @serial
         */
        boolean isReportCount = false;
        /**
         * Czy dostępna jest informacja o aktualnym stanie kasy.
         * @serial
         */
        boolean isCash = false;
        /**
         * Czy dostępna jest informacja o totalizerach.
         * @serial
         */
        boolean isTotalizers = false;
        /**
         * Czy dostępna jest informacja o liczbie clr ram.
         * @serial
         */
        boolean isRAMClearCount = false;
        /**
         * Czy dostępna jest informacja o numerze unikalnym.
         * @serial
         */
        boolean isUniqueNumber = false;
        /**
         * Czy dostępna jest informacja o wersji firmware.
         * @serial
         */
        boolean isVersionInfo = false;
        /**
         * Czy dostępna jest informacja o trybie pracy.
         * @serial
         */
        boolean isWorkMode = false;
        /**
         * Liczba paragonów.
         * @serial
         */
        int receiptCount;
        /**
         * Liczba raportów.
         * @serial
         */
        int reportCount;
        /**
         * Liczba przycisnięć clr ram.
         * @serial
         */
        int ramClearCount;
        /**
         * Aktualny stan kasy.
         * @serial
         */
        INumber cash = TNumbersFactory.createNumber(0);
        /**
         * Numer unikalny drukarki.
         * @serial
         */
        String uniqueNumber = "";
        /**
         * Informacja o wersji oprogramowania drukarki.
         * @serial
         */
        String firmwareVersion = "";
        /**
         * Aktualny tryb pracy urządzenia fiskalnego.
         */
        FPWorkMode workMode = FPWorkMode.FISCAL;
        /**
         * Opis urządzenia fiskalnego.
         */
        String deviceType = "";
        /**
         * Totalizers.
         * @serial
         */
        IFPTotalizer[] totalizers = null;

        /**
         * Konstruktor. Parametryzowany.
         * @param atotalizerscount [IN] - liczba totalizerów.
         * @param adevicetype [IN] - opis urządzenia
         */
        TFPStatus(int atotalizerscount, String adevicetype) {
            // The totalizer slots start as null; each index from 0 to atotalizerscount minus 1
            // must be filled through setTotalizer before getTotalizers is used.
            totalizers = new IFPTotalizer[atotalizerscount];
            deviceType = adevicetype;
        } // FPStatus

        /**
         * Zdefiniowanie totalizera.
         * @param aindex [IN] - indeks totalizera, 0..atotalizerscount.
         * @param avatrate [IN] - stawka vat.
         * @param aistaxfree [IN] - czy stawka jest wolna od podatku.
         * @param atotalnetto [IN] - kwota netto sakumulowana na totalizerze.
         * @param atotalbrutto [IN] - kwota brutto sakumulowana na totalizerze.
         */
        void setTotalizer(int aindex, INumber avatrate,
                boolean aistaxfree,
                INumber atotalnetto, INumber atotalbrutto) {

            // The vat rate and amounts are copied, so the stored totalizer does not follow later
            // changes to the arguments.
            totalizers[aindex] = new TFPTotalizer(new TFPVatRate(avatrate, aistaxfree),
                    atotalnetto, atotalbrutto);
        } // setTotalizer

        // IFPStatus
        /**
         * Method <b>isReceiptCount</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#isReceiptCount()
         */
        public boolean isReceiptCount() {
            return isReceiptCount;
        } // isReceiptCount

        /**
         * Method <b>getReceiptCount</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getReceiptCount()
         */
        public int getReceiptCount() {
            return receiptCount;
        } // getReceiptCount

        /**
         * Method <b>isReportCount</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#isReportCount()
         */
        public boolean isReportCount() {
            return isReportCount;
        } // isReportCount

        /**
         * Method <b>getReportCount</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getReportCount()
         */
        public int getReportCount() {
            return reportCount;
        } // getReportCount

        /**
         * Method <b>isTotalizers</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#isTotalizers()
         */
        public boolean isTotalizers() {
            return isTotalizers;
        } // isTotalizers

        /**
         * Method <b>getTotalizers</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getTotalizers()
         */
        public IFPTotalizer[] getTotalizers() {
            return totalizers;
        } // getTotalizers

        /**
         * Method <b>isCash</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#isCash()
         */
        public boolean isCash() {
            return isCash;
        } // isCash

        /**
         * Method <b>getCash</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getCash()
         */
        public INumber getCash() {
            // A new number is returned each time, so the stored cash value cannot be changed
            // through the result.
            return TNumbersFactory.createNumber(cash);
        } // getCash

        /**
         * Method <b>isWorkMode</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#isWorkMode()
         */
        public boolean isWorkMode() {
            return isWorkMode;
        } // isWorkMode

        /**
         * Method <b>getWorkMode</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getWorkMode()
         */
        public FPWorkMode getWorkMode() {
            return workMode;
        } // getWorkMode

        /**
         * Method <b>isRAMClearCount</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#isRAMClearCount()
         */
        public boolean isRAMClearCount() {
            return isRAMClearCount;
        } // isRAMClearCount

        /**
         * Method <b>getRAMClearCount</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getRAMClearCount()
         */
        public int getRAMClearCount() {
            return ramClearCount;
        } // getRAMClearCount

        /**
         * Method <b>isUniqueNumber</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#isUniqueNumber()
         */
        public boolean isUniqueNumber() {
            return isUniqueNumber;
        } // isUniqueNumber

        /**
         * Method <b>getUniqueNumber</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getUniqueNumber()
         */
        public String getUniqueNumber() {
            return uniqueNumber;
        } // getUniqueNumber

        /**
         * Method <b>isVersionInfo</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#isVersionInfo()
         */
        public boolean isVersionInfo() {
            return isVersionInfo;
        } // isVersionInfo

        /**
         * Method <b>getDeviceType</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getDeviceType()
         */
        public String getDeviceType() {
            return deviceType;
        } // getDeviceType

        /**
         * Method <b>getFirmwareVersion</b> inherited from interface
         * {@link IFPStatus}
         * 
         * @see IFPStatus#getFirmwareVersion()
         */
        public String getFirmwareVersion() {
            return firmwareVersion;
        } // getFirmwareVersion

        /**
         * Opis totalizera zwracanego z drukarki.
         */
        private class TFPTotalizer implements IFPTotalizer {

            /**
             * Vat na towarach.
             * @serial
             */
            private TFPVatRate vat;
            /**
             * Kwota netto.
             * @serial
             */
            private INumber netto = TNumbersFactory.createNumber(0);
            /**
             * Kwota brutto.
             * @serial
             */
            private INumber brutto = TNumbersFactory.createNumber(0);

            /**
             * Konstruktor z parametrami.
             * @param avat [IN] - odniesienie do struktury przechowującej informacje o vatcie dla
             * danej stawki.
             * @param atotalnetto [IN] - kwota netto stawki vat.
             * @param atotalbrutto [IN] - kwota brutto stawki vat.
             */
            TFPTotalizer(IFPVatRate avat,
                    INumber atotalnetto, INumber atotalbrutto) {
                vat = new TFPVatRate(avat.getValue(), avat.isTaxFree());
                netto = TNumbersFactory.createNumber(atotalnetto);
                brutto = TNumbersFactory.createNumber(atotalbrutto);
            } // TFPTotalizer

            // IFPTotalizer
            /**
             * Odniesienie do obiektu {@link IFiscalPrinter.IFPVatRate}
             * <br>
             * <b>Method <b>getVatRate</b> inherited from interface
             * {@link IFPTotalizer}
             * 
             * @see IFPTotalizer#getVatRate()
             */
            public IFPVatRate getVatRate() {
                // A copy is returned, so the stored rate stays unchanged.
                return vat.duplicate();
            } // getVatRate

            /**
             * Method <b>getTotalBrutto</b> inherited from interface
             * {@link IFPTotalizer}
             * 
             * @see IFPTotalizer#getTotalBrutto()
             */
            public INumber getTotalBrutto() {
                return TNumbersFactory.createNumber(brutto);
            } // getTotalBrutto

            /**
             * Method <b>getTotalVat</b> inherited from interface
             * {@link IFPTotalizer}
             * 
             * @see IFPTotalizer#getTotalVat()
             */
            public INumber getTotalVat() {
                // VAT is derived as gross minus net; for example, gross 123.00 and net 100.00 give
                // 23.00.
                return brutto.subtract(netto);
            } // getTotalVat

            /**
             * Formatuje totalizer do ciągu znaków.
             * @return Totalizer sformatowany do ciągu znaków.
             */
            @Override
            public String toString() {
                return String.format("(%s) Net: %s Brt: %s", vat, netto, brutto);
            } // toString
        } // class TFPTotalizer

        /**
         * Stawka VAT.
         */
        private class TFPVatRate implements IFPVatRate {

            /**
             * Wartosc stawki vat.
             * @serial
             */
            private INumber value = TNumbersFactory.createNumber(0);
            /**
             * Czy stawka jest zwolniona.
             * @serial
             */
            private boolean taxFree = false;

            /**
             * Konstruktor.
             * @param avalue [IN] - wartość stawki vat.
             * @param aistaxfree [IN] - czy stawka jest zwolniona.
             */
            TFPVatRate(INumber avalue, boolean aistaxfree) {
                value = TNumbersFactory.createNumber(avalue);
                taxFree = aistaxfree;
            } // TFPVatRate

            // IFPVatRate
            /**
             * Method <b>getValue</b> inherited from interface
             * {@link IFPVatRate}
             * 
             * @see IFPVatRate#getValue()
             */
            public INumber getValue() {
                return TNumbersFactory.createNumber(value);
            } // getValue

            /**
             * Method <b>isTaxFree</b> inherited from interface
             * {@link IFPVatRate}
             * 
             * @see IFPVatRate#isTaxFree()
             */
            public boolean isTaxFree() {
                return taxFree;
            } // isTaxFree

            /**
             * Zwraca kopię obiektu {@link IFPVatRate}.
             * @return - Kopia obiektu.
             */
            public IFPVatRate duplicate() {
                return new TFPVatRate(value, taxFree);
            } //duplicate

            /**
             * Formatuje vatRate do Stringa.
             * @return Opis obiektu do Stringa.
             */
            @Override
            public String toString() {
                return String.format("%s/%s", value, taxFree);
            } // toString
        } // class TFPVatRate
    } // class TFPStatus

    /**
     * Lista pozycji (pakunków).
     * <p>
     * Klasa implementuje mechanizm sumowania ilości pozycji o identycznych nazwach i cenach.
     * </p>
     */
    protected class TPackagesList {

        private boolean sumPackagesWithIdenticalPrices = true;
        private ArrayList<TPackage> packages = new ArrayList<TPackage>();

        /**
         * Włącza/wyłącza sumowanie pozycji o identycznych nazwach i cenach.
         * @param isOn [IN] - czy włączyć sumowanie.
         */
        void setSumPackagesWithIdenticalPrices(boolean isOn) {
            sumPackagesWithIdenticalPrices = isOn;
        }

        /**
         * Wpisuje pakunek.
         * @param apackage [IN] - pakiet do wpisania.
         */
        private void add(TPackage apackage) {
            // With summing on, a package matching an existing entry on name and price only adds
            // its quantity to that entry, even if its package number differs, and the stored
            // number stays the first one.
            if (sumPackagesWithIdenticalPrices == true) {
                for (TPackage pcgtest : packages) {
                    if (pcgtest.compareTo(apackage)) {
                        pcgtest.add(apackage);
                        return;
                    } // if
                } //for pcgtest
            } // if

            // A copy is stored, so later changes to the caller's package do not affect the list.
            packages.add(apackage.duplicate());
        } //add

        /**
         * Wpisuje pakunek.
         * @param aname [IN] - nazwa pakunku
         * @param avalue [IN] - ilość
         * @param aprice [IN] - cena jednostkowa
         */
        public void add(String aname, INumber avalue, INumber aprice) {
            add(new TPackage(aname, avalue, aprice));
        }

        /**
         * Wpisuje pakunek.
         * @param aname [IN] - nazwa pakunku
         * @param apackageid [IN] - numer pakunku.
         * @param avalue [IN] - ilość
         * @param aprice [IN] - cena jednostkowa
         */
        public void add(String aname, int apackageid, INumber avalue, INumber aprice) {
            add(new TPackage(aname, apackageid, avalue, aprice));
        }

        /**
         * Wycofuje pakunek.
         * @param apackage [IN] - pakiet do wycofania.
         * @return Zwraca numer pakunku na liście, którego ilość została zmniejszona.
         */
        private int sub(TPackage apackage) {
            // Removal looks for the first entry with the same name and price; if none is found,
            // the result is 0, the same as for an entry without a number.
            for (TPackage pcgtest : packages) {
                if (pcgtest.compareTo(apackage)) {
                    pcgtest.sub(apackage);
                    if (pcgtest.getAmount().signum() <= 0) {
                        // An entry whose quantity falls to zero or below is removed; removing it
                        // inside the loop is possible only because the method returns straight
                        // after.
                        packages.remove(pcgtest);
                    } //if
                    return pcgtest.getPackageNo();
                } // if

            } //for pcgtest
            return 0;
        } //sub

        /**
         * Wycofuje pakunek.
         * @param aname [IN] - nazwa pakunku
         * @param avalue [IN] - ilość
         * @param aprice [IN] - cena jednostkowa
         * @return Zwraca numer pakunku na liście, którego ilość została zmniejszona.
         */
        public int sub(String aname, INumber avalue, INumber aprice) {
            return sub(new TPackage(aname, avalue, aprice));
        } //sub

        /**
         * Zwraca liczbę pakunków.
         * @return - int - liczba pakunków na liście.
         */
        public int count() {
            return packages.size();
        } //count

        /**
         * Zwraca true jeśli lista jest pusta.
         * @return boolean - lista jest pusta ?.
         */
        public boolean isEmpty() {
            return packages.isEmpty();
        } //isEmpty

        /**
         * Czyści listę.
         */
        public void clear() {
            packages.clear();
        } //clear

        /**
         * Sumuje zawartość listy.
         * @return - INumber - suma
         */
        public INumber sum() {
            // The sum is the total of quantity times price for each entry, without rounding.
            INumber res = TNumbersFactory.createNumber(0);
            for (TPackage pcgsum : packages) {
                res = res.add(pcgsum.getValue());
            } //for pcgsum
            return res;
        } //sum

        /**
         * Zwraca kopię elementu spod wskazanego indeksu.
         * @param apos [IN] - indeks elementu
         * @return - TPackage - kopia elementu
         */
        public TPackage get(int apos) {
            // A copy is returned, so callers cannot change the stored quantities.
            return packages.get(apos).duplicate();
        } //get

        /**
         * Opakowanie
         */
        class TPackage {

            private final String name;
            private final int packageNo;
            private INumber amount = TNumbersFactory.ZERO;
            private final INumber price;

            /**
             * Konstruktor parametryczny
             * @param aname [IN] - nazwa pakunku
             * @param avalue [IN] - ilość
             * @param aprice [IN] - cena jednostkowa
             */
            public TPackage(String aname, INumber avalue, INumber aprice) {
                name = aname;
                // Packages created without a number get 0, which callers read as "no number".
                packageNo = 0;
                amount = TNumbersFactory.createNumber(avalue);
                price = TNumbersFactory.createNumber(aprice);
            } //TPackage

            /**
             * Konstruktor parametryczny
             * @param aname [IN] - nazwa pakunku
             * @param apackageno [IN] - numer pakunku.
             * @param avalue [IN] - ilość
             * @param aprice [IN] - cena jednostkowa
             */
            public TPackage(String aname, int apackageno, INumber avalue, INumber aprice) {
                name = aname;
                packageNo = apackageno;
                amount = TNumbersFactory.createNumber(avalue);
                price = TNumbersFactory.createNumber(aprice);
            } //TPackage

            /**
             * Dodaje ilość pakunku.
             * @param apackage [IN] - składnik ilości do dodania
             */
            public void add(TPackage apackage) {
                amount = amount.add(apackage.amount);
            } //add

            /**
             * Odejmuje ilość pakunku.
             * @param apackage [IN] - składnik ilości do odejmowania
             */
            public void sub(TPackage apackage) {
                amount = amount.subtract(apackage.amount);
            } //sub

            /**
             * Zwraca nazwę pakunku
             * @return - nazwa
             */
            public String getName() {
                return new String(name);
            } //getName

            /**
             * Zwraca numer pakunku
             * @return - numer pakunku lub 0 dla pakunku bez numeru
             */
            public int getPackageNo() {
                return packageNo;
            } //getPackageNo

            /**
             * Zwraca wartość pakunku
             * @return - wartość (ilość * cena)
             */
            public INumber getValue() {
                return TNumbersFactory.createNumber(amount.multiply(price));
            } //getValue

            /**
             * Zwraca ilość pakunku
             * @return - ilość
             */
            public INumber getAmount() {
                return TNumbersFactory.createNumber(amount);
            } //getAmount

            /**
             * Zwraca cenę
             * @return  cena jednostkowa
             */
            public INumber getPrice() {
                return TNumbersFactory.createNumber(price);
            } //getPrice

            public boolean compareTo(TPackage apackage) {

                // Packages match when both name and price are equal; quantity and package number
                // are ignored.
                if ((name.compareTo(apackage.name) == 0)
                        && (price.compareTo(apackage.price) == 0)) {
                    return true;
                } else {
                    return false;
                } //if
            } // compareTo

            /**
             * Duplikuje obiekt
             * @return - duplikat obiektu.
             */
            public TPackage duplicate() {
                return new TPackage(name, packageNo, amount, price);
            } // duplicate
        } // class TPackage
    } // class TPackagesList

    /**
     * Dziennik zdarzeń.
     * @serial
     */
    protected IEventJournal locEventJournal = null;
    /**
     * Lista sprzedanych przedmiotów (używane do sumowania wartości).
     * @serial
     */
    protected TPackagesList packagesSold = new TPackagesList();
    /**
     * Lista zwróconych przedmiotów (używane do sumowania wartości).
     * @serial
     */
    protected TPackagesList packagesReturned = new TPackagesList();
    /**
     * Identyfikator otwartego paragonu.
     * @serial
     */
    protected IFPTransactionId openedReceiptId = null;

    // konfiguracja
    /**
     * Konfiguracja: czy podłączona drukarka obsługuje pełną nazwę towaru.
     * @serial
     */
    protected final boolean cfgLongName;
    /**
     * Konfiguracja: czy dodawać do nazwy towaru literę stawki VAT.
     * @serial
     */
    protected final boolean cfgVatLetterInName;
    /**
     * Konfiguracja: Maksymalna dozwolona długość nazwy towaru.
     * @serial
     */
    protected final int cfgMaxNameLength;
    /**
     * Konfiguracja: czy sterownik odpowiedzialny za fiskal
     * @serial
     */
    protected final boolean cfgFiscalOnLineByPrinter;
    /**
     * Konfiguracja: czy drukować numer systemowy jako kod kreskowy
     * @serial
     */
    protected final boolean cfgPrintBarcodeSystemNo;
    /**
     * Konfiguracja: czy drukarka obsługuje podpisywanie faktur VAT
     * @serial
     */
    protected final boolean cfgIsVatInvoiceSignature;
    /**
     * Konfiguracja: format drukowania nazwy kasjera.
     * @serial
     */
    protected final IFiscalPrintersConfig.ECashierNameFormat cfgFullCashierName;

    /**
     * Listener komunikatów o błędach drukarek fiskalnych.
     * @serial
     */
    protected IFiscalPrinterErrorMessageListener errorMessageListener =
            new TFiscalPrinterErrorMessageListener();

    /**
     * Konstruktor.
     */
    protected AFiscalPrinter(IEventJournal ajournal, IFiscalPrintersConfig aconfig) {
        // When a journal is given, it is wrapped in a journal tagged "PRN"; without one, messages
        // at INFO or above go to the console.
        locEventJournal = ajournal != null ? EventJournalFactory.createTypeDependentEventJournal("PRN", ajournal) : new TEventJournalSpoof();
        // The configuration is copied once into final fields, so later changes to aconfig do not
        // affect this printer.
        cfgLongName = aconfig.isLongNameOnReceipt();
        cfgVatLetterInName = aconfig.isVatLetterOnReceipt();
        cfgMaxNameLength = aconfig.maxNameLength();
        cfgFiscalOnLineByPrinter = aconfig.isFiscalOnLineByPrinter();
        cfgPrintBarcodeSystemNo = aconfig.isPrintBarcodeSystemNo();
        cfgIsVatInvoiceSignature = aconfig.isVatInvoiceSignature();
        cfgFullCashierName = aconfig.cashierNameFormat();
    } // AFiscalPrinter

    /**
     * Loguje komunikat diagnostyczny.
     * @param afile
     * @param aline
     * @param aversion
     */
    protected void debugIt(String afile, String aline, int aversion) {
        String linia = ""
                + afile + " " + aline;
        // The message is logged at FINE, so the console journal never shows it; aversion is not
        // used.
        locEventJournal.logEvent(Level.FINE, linia);
    } // debugIt

    /**
     * Metoda wylicza wartość pojedynczej pozycji na drukarkach fiskalnych.
     * <p>
     * Metoda ma za zadanie odwzorować rodzaj zaokrąglenia wyliczanego jako wartość przez
     * tp. drukarki fiskalne, tak aby skompensować różnice między systemem, a drukarką.
     * </p>
     *
     * @return Wartość pozycji po uwzględnieniu rabatu.
     */
    protected INumber calculateItemValue(INumber aprice, INumber aquantity, IFPDiscount adiscount,
            FPRecItemRoundupMethod aroundupmethod) {

        INumber zerovalue = TNumbersFactory.createNumber(0);
        INumber zeroquantity = TNumbersFactory.createNumber(0);
        INumber zeroprice = TNumbersFactory.createNumber(0);
        // The three modes differ only in when rounding is applied, so that the value matches what
        // the given printer type computes; an unknown mode or discount type gives zero.
        switch (aroundupmethod) {
            case DISCOUNT_IN_PRICE:
                switch (adiscount.getType()) {
                    case NONE:
                        /* jeśli nie ma rabatu */
                        return aprice.multiply(aquantity).round(2);
                    case RATE: {
                        /* rabat % - rabat procentowy */
                        INumber istnum = TNumbersFactory.createNumber(100);
                        // The percent rate is divided by 100 to four decimals, so a 12.5 percent
                        // discount becomes the factor 0.1250 before being subtracted from 1.
                        INumber srdiff = adiscount.getValue().divideStd(istnum, 4);
                        srdiff = TNumbersFactory.createNumber(1).subtract(srdiff);
                        // In this mode the discount is folded into the quantity and rounded to two
                        // decimals before the price is applied; for example, quantity 3 at 10
                        // percent gives 2.70, times a price of 1.99 gives 5.37.
                        srdiff = aquantity.multiply(srdiff).round(2);
                        return aprice.multiply(srdiff).round(2);
                    } /* //rabat % - rabat procentowy */
                    case VALUE:
                        /* rabat kwotowy */
                        return aprice.multiply(aquantity).round(2).subtract(adiscount.getValue());
                    default:
                        return zerovalue;
                } // switch

            case DISCOUNT_IN_VALUE_1: {
                /* upust w przeliczeniu na pozycję */
                INumber fsum = aprice.multiply(aquantity).round(2).round(2);
                switch (adiscount.getType()) {
                    case NONE:
                        /* jeśli nie ma rabatu */
                        return fsum;
                    case RATE: { /* rabat % - rabat procentowy */
                        INumber istnum = TNumbersFactory.createNumber(100);
                        INumber srdiff = adiscount.getValue().divideStd(istnum, 4);
                        fsum = fsum.multiply(TNumbersFactory.createNumber(1).subtract(srdiff)).round(2);
                        return fsum;
                    } /* //rabat % - rabat procentowy */
                    case VALUE:
                        /* rabat kwotowy */
                        return fsum.subtract(adiscount.getValue());
                    default:
                        return zerovalue;
                } // switch
            } // switch

            case DISCOUNT_IN_VALUE_2: {
                /* upust w przeliczeniu na paragon */
                INumber fsum = aprice.multiply(aquantity).round(2).round(2);
                INumber disp = zeroquantity;
                switch (adiscount.getType()) {
                    case NONE:
                        /* jeśli nie ma rabatu */
                        return fsum;
                    case RATE: { /* rabat % - rabat procentowy */
                        // Here the discount amount itself is rounded to two decimals and
                        // subtracted, which can differ by one grosz from the other modes; for
                        // example, 9.98 at 10 percent gives a discount of 1.00 (0.998 rounded) and
                        // a result of 8.98, while 9.95 gives 1.00 (0.995 rounded) and 8.95.
                        disp = fsum.multiply(adiscount.getValue()).divideStd(
                                TNumbersFactory.createNumber(100), 2);
                        return fsum.subtract(disp);
                    } /* //rabat % - rabat procentowy */
                    case VALUE:
                        /* rabat kwotowy */
                        return fsum.subtract(adiscount.getValue());
                    default:
                        return zerovalue;
                } // switch
            } // switch

            default:
                return zeroquantity;

        } // switch
    } // calculateItemValue

    /**
     * Weryfikuje, czy transakcja o podanym identyfikatorze jest transakcją otwartą.
     * @param atransactionid [IN] - identyfikator transakcji.
     * @throws EFiscalPrinterException Jeśli transakcja nie jest tą otwartą.
     */
    protected void throwBadReceiptId(IFPTransactionId atransactionid) throws EFiscalPrinterException {

        // jeśli brak transakcji
        if (atransactionid == null) {
            return;
        } // if

        // jeśli transakcja nie jest tą otwartą
        if (atransactionid != openedReceiptId) {
            throw new EFiscalPrinterException("Nieprawidłowa transakcja",
                    getErrorDescription(EFiscalPrinterException.FPErrorType.OPERATION_NOT_POSSIBLE, 0));
        } // if

    } // throwBadReceiptId

    /**
     * Pobiera opis błędu na podstawie jego kodu.
     *
     * @param aerrortype - Typ błędu.
     * @param acode - Kod błędu.
     * @return Obiekt opisujący błąd.
     */
    protected EFiscalPrinterException.IFPErrorDescription getErrorDescription(EFiscalPrinterException.FPErrorType aerrortype,
            int acode) {
        // Subclasses are expected to provide printer-specific descriptions; this one only keeps
        // the type and code.
        return new TFPErrorDescription(aerrortype, acode, "<Abstract printer: niezidentyfikowany błąd>");
    }

    /**
     * Formatuje nazwę towaru do dozwolonej długości, opcjonalnie dodając literę stawki VAT.
     */
    protected String formatItemName(String aitemname, IFPVatRate vatrate, int aminnamelength, int amaxnamelength, char afillchar) {
        String vatStr = "";
        // A configured length of zero or less falls back to the printer's maximum, and a
        // configured length is never allowed to exceed that maximum.
        int maxNameLength = cfgMaxNameLength > 0 ? cfgMaxNameLength : amaxnamelength;
        if (maxNameLength > amaxnamelength) maxNameLength = amaxnamelength;

        // dodanie litery z vatu
        if (cfgVatLetterInName) {
            try {
                // The VAT letter takes two characters (a space and the letter), and the name is
                // shortened by that much so the total stays within maxNameLength.
                vatStr = String.format(" %c", vatLetter(vatrate));
            } catch (EFiscalPrinterException e) {
                // An unrecognised rate still reserves the two characters and prints "?" instead of
                // failing the whole item.
                vatStr = String.format(" ?");
            } // try
        } // if first

        // formatowanie nazwy
        if (cfgLongName == true) {
            // With long names, the name is padded or cut to the full available width regardless of
            // aminnamelength.
            aitemname = TTools.strMinMax(convertPl(aitemname), maxNameLength - vatStr.length(), maxNameLength - vatStr.length(), afillchar);
        } else {
            aitemname = TTools.strMinMax(convertPl(aitemname), aminnamelength, maxNameLength - vatStr.length(), afillchar);
        }// else

        // zwrot nazwy
        return aitemname + vatStr;
    } // formatItemName

    /**
     * Formatuje nazwę kasjera, który prowadzi operację, zgodnie ze sposobem
     * formatowanie skonfigurowanym dla kasy.
     * @return Sformatowana nazwa kasjera.
     */
    protected String formatCashierName(IFPOperator aoperator) {
        switch (cfgFullCashierName) {
            case cnIdentifier:
                return aoperator.getName();
            case cnFullName:
                // An empty first name prints the family name alone, so no leading space appears.
                if (aoperator.getFirstName().length() != 0) {
                    return aoperator.getFirstName() + " " + aoperator.getFamilyName();
                } else {
                    return aoperator.getFamilyName();
                } // if
            case cnDbId:
                return aoperator.getDbLocalId();
            case cnDbExternalId:
                return aoperator.getDbExternalId();
            default:
                // An unhandled format prints an empty cashier name.
                return "";
        } // switch
    } // formatCashierName

    /**
     * Formatuje nazwę kasjera, który prowadzi operację, zgodnie ze sposobem
     * formatowanie przeznaczony dla druku faktury VAT.
     * @return Sformatowana nazwa kasjera.
     */
    protected String formatCashierNameVatInvoice(IFPOperator aoperator) {
        if (aoperator.getFirstName().length() != 0) {
            return aoperator.getFirstName() + " " + aoperator.getFamilyName();
        } else {
            return aoperator.getFamilyName();
        } // if
    } // formatCashierNameVatInvoice

    /**
     * Koryguje zegar drukarki, jeśli różni się od zegara komputera o co najmniej 2 minuty.
     * Przy różnicy powyżej godziny zegar jest przesuwany tylko o godzinę.
     * @param isafterdailyreport [IN] - czy wywołanie następuje zaraz po raporcie dobowym.
     */
    protected void correctPrinterClock(boolean isafterdailyreport) throws EFiscalPrinterException {
        GregorianCalendar printercal = getDeviceDateTime().getCalendar();
        GregorianCalendar pccal = new GregorianCalendar();
        // A positive diff means the printer clock is ahead of the PC; the sign is kept in
        // ispositive because diff is then made absolute.
        long diff = (printercal.getTimeInMillis() - pccal.getTimeInMillis());
        boolean ispositive = true;
        if (diff < 0) {
            diff *= -1;
            ispositive = false;
        } // if
        // Differences under two minutes are ignored, so small drift never triggers a clock write.
        long maxdiff = 2 * 60 * 1000;

        if (diff >= maxdiff) {
            String alert = String.format("Wykryto różnicę czasu między PC, a drukarką. "
                    + "Zegar na drukarce zostanie skorygowany. "
                    + "PC: %1$tY-%1$tm-%1$td %1$tH:%1$tM, "
                    + "DF: %2$tY-%2$tm-%2$td %2$tH:%2$tM",
                    pccal, printercal);
            locEventJournal.logEvent(Level.INFO, alert);
            // The status is read here only to check the totalizers; the clock is not changed while
            // any totalizer holds a non-zero gross amount.
            IFPStatus status = getPrinterStatus(4);
            if (status.isTotalizers() == true) {
                INumber sum = TNumbersFactory.ZERO;
                for (IFPTotalizer ftot : status.getTotalizers()) {
                    sum = sum.add(ftot.getTotalBrutto());
                } // for ftot
                if (sum.isZero() == false) {
                    locEventJournal.logEvent(Level.WARNING, "Niezerowe totalizery. Nie można skorygować czasu");
                    return;
                } // if
            } // if
            if (isafterdailyreport == true) {
                // Right after the daily report only a forward correction is allowed, so a printer
                // that is ahead is left unchanged.
                if (printercal.after(pccal)) {
                    locEventJournal.logEvent(Level.WARNING, "Zaraz po raporcie dobowym nie można korygować czasu na wcześniejszy.");
                    return;
                } // if
            } // if isafterdailyreport

            final long oneHour = 3600 * 1000;
            // Under one hour the printer gets the PC time exactly; otherwise it moves one hour
            // toward the PC, so a three-hour gap needs three calls to close.
            if (diff < oneHour) {
                setPrinterRTC(pccal);
            } else {
                locEventJournal.logEvent(Level.WARNING, "Czas na drukarce różni się o więcej, niż godzinę od czasu komputera. "
                        + "Koryguję czas na drukarce tylko o godzinę.");
                // When the printer is ahead, one hour is subtracted, and when it is behind, one
                // hour is added.
                printercal.add(Calendar.HOUR_OF_DAY, ispositive ? -1 : 1);
                setPrinterRTC(printercal);
            } // if
        } // if
    } // correctPrinterClock

    /**
     * Metoda ustawia listener komunikatów o błędach drukarki fiskalnej.
     * @param alistener - Listener
     */
    public void setFiscalPrinterErrorMessageListener(IFiscalPrinterErrorMessageListener alistener) {
        // The listener may be replaced, including with null, and no check is made.
        errorMessageListener = alistener;
    } // setFiscalPrinterErrorMessageListener

    /**
     * Zwraca datę z RTC.
     */
    public abstract IDateTime getDeviceDateTime() throws EFiscalPrinterException;

    /**
     * Ustawia datę RTC drukarki.
     */
    protected abstract void setPrinterRTC(GregorianCalendar acalendar) throws EFiscalPrinterException;

    /**
     * Zwraca stawkę vat opisaną literą.
     * @param avatrate [IN] - stawka vat
     * @exception EFiscalPrinterException Nie rozpoznana stawka vat.
     */
    protected abstract char vatLetter(IFPVatRate avatrate) throws EFiscalPrinterException;

    /**
     * Konwertuje dozwolone kody sterujące i polskie litery.
     */
    protected abstract String convertPl(String apltext);

    /**
     * Pobiera bieżący status drukarki.
     * <p>
     * Dekodowanie może wykorzystywać klasę {@link AFiscalPrinter.TFPStatus}.
     * </p>
     * @return Status urządzenia fiskalnego.
     * @throws EFiscalPrinterException Błąd komunikacji ze sterownikiem.
     */
    public abstract IFPStatus getPrinterStatus(int aoptions) throws EFiscalPrinterException;

    /**
     * Metoda przetwarza znaczniki w linii tekstu do postaci zwykłego tekstu.
     * Obsługiwane znaczniki: <br/>
     * $w, $i, $h, $b - usuwane<br/>
     * $c, $e, $k - wyśrodkowanie linii<br/>
     * $l - linia z minusów<br/>
     * $xYY - znak o kodzie szesnastkowym YY
     * @param ainput
     * @param ampos
     * @return Przetworzona linia tekstu
     */
    protected String convertPrepaidInstrLine(String ainput, int ampos) {
        // Every step works on local copies, so the caller's string is never modified.
        ainput = new String(ainput);
        ainput = ainput.replace("$w", "");
        ainput = ainput.replace("$i", "");
        ainput = ainput.replace("$h", "");
        ainput = ainput.replace("$b", "");
        // "$x" codes are expanded after the formatting markers are removed and before centring, so
        // the padding counts each decoded byte as one character.
        String ainputzz = parseDollarX(ainput);
        // "$e" and "$k" are turned into "$c" first, so all three markers share the one centring
        // branch below.
        ainputzz = ainputzz.replace("$e", "$c");
        ainputzz = ainputzz.replace("$k", "$c");
        if (ainputzz.contains("$c")) {
            ainputzz = ainputzz.replace("$c", "");
            StringBuilder asb = new StringBuilder(ainputzz);
            // Spaces are added alternately on the left and then the right until the line reaches
            // ampos, so an odd gap puts the extra space on the left; for example, "ab" with ampos
            // 5 becomes "  ab ".
            while (asb.length() < ampos) {
                asb.insert(0, ' ');
                if (asb.length() < ampos) {
                    asb.append(' ');
                } // if
            } // while
            ainputzz = asb.toString();
        } // if
        // A "$l" marker discards the whole line content and yields exactly ampos minus signs, even
        // if centring already ran.
        if (ainputzz.contains("$l")) {
            ainputzz = TTools.strMinMax("", ampos, ampos, '-');
        } // if
        // An empty result is widened to ampos spaces, so a line left blank after marker removal
        // still prints as a full-width line.
        if (ainputzz.length() == 0) {
            ainputzz = TTools.strMinMax("", ampos, ampos, ' ');
        } // if
        return ainputzz;

    } // convertPrepaidInstrLine

    protected String parseDollarX(String ainput) {

        String ainputzz = new String(ainput);
        int searchfrom = 0;
        // The loop ends only when no further "$x" is found after searchfrom, and every pass either
        // removes a code or moves searchfrom forward, so it always terminates.
        while (true) {
            int kode = ainputzz.indexOf("$x", searchfrom);
            if (kode == -1) {
                return ainputzz;
            } // if
            byte kodebyte = 0;
            try {
                String kodestr = ainputzz.substring(kode + 2, kode + 4);
                // Only the low eight bits of the parsed hex value are kept, so "$x41" yields the
                // single byte 0x41 and the two hex digits are replaced by that one byte decoded
                // with the platform charset.
                kodebyte = (byte) (0xff & Integer.valueOf(kodestr, 16).intValue());
                // String.replace swaps every occurrence of the same "$x" code at once, so a
                // repeated code is handled in one pass and the next indexOf search moves on to the
                // next distinct code.
                ainputzz = ainputzz.replace("$x" + kodestr, new String(new byte[]{kodebyte}));
            } catch (java.lang.NumberFormatException ex) {
                // nieprawidłowy kod - pominięcie przy dalszym wyszukiwaniu
                searchfrom = kode + 2;
            } catch (IndexOutOfBoundsException ex) {
                // niepełny kod na końcu linii - pominięcie przy dalszym wyszukiwaniu
                searchfrom = kode + 2;
            } // try
        } // while
    } // parseDollarX

    // IFiscalPrinter
    /**
     * Method <b>vatInvoiceBegin</b> inherited from interface
     * {@link IFiscalPrinter}
     * @see IFiscalPrinter#vatInvoiceBegin(IFPOperator, String, String, IShopInfo, String, String, IDateTime, String, String, String, String, String, String)
     */
    public IFPTransactionId vatInvoiceBegin(IFPOperator aoperator,
            String abillnumber,
            String aoriginalbillnumber,
            IShopInfo ashopinfo,
            String abuyercompanyname,
            String abuyertaxid,
            IDateTime abilldatetime,
            String aopeningtext,
            String abuyernaturalname,
            String abuyerpesel,
            String abuyeraddressname,
            String abuyeraddressstreet,
            String abuyeraddresscityname) throws EFiscalPrinterException {
        // By default invoice printing is not supported, and this is signalled by an exception
        // rather than by doing nothing.
        throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku faktury VAT");
    } // vatInvoiceBegin

    /**
     * Method <b>vatInvoicePrintItem</b> inherited from interface
     * {@link IFiscalPrinter}<br/>
     * Domyślnie operacja nie jest obsługiwana.<br/>
     * @see IFiscalPrinter#vatInvoicePrintItem(IFPTransactionId,String,String,IFPVatRate,INumber,INumber,IFPDiscount)
     */
    public void vatInvoicePrintItem(IFPTransactionId atransactionid, String aitemname, String aitemurl, IFPVatRate avatrate,
            INumber aquantity, INumber aprice, IFPDiscount adiscount) throws EFiscalPrinterException {
        throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku faktury VAT");
    } // vatInvoicePrintItem

    /**
     * Method <b>vatInvoiceEnd</b> inherited from interface
     * {@link IFiscalPrinter}<br/>
     * Domyślnie operacja nie jest obsługiwana.
     * @see IFiscalPrinter#vatInvoiceEnd(IFPTransactionId,INumber,IFPDiscount,IFPPayment[],IFPTransactionExtInfo[])
     */
    public void vatInvoiceEnd(IFPTransactionId atransactionid, INumber atotalprice, IFPDiscount atotaldiscont,
            IFPPayment apayment[], IFPTransactionExtInfo aextinfos[]) throws EFiscalPrinterException {
        throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku faktury VAT");
    } // vatInvoiceEnd

    /**
     * Method <b>infoPrintItems</b> inherited from interface
     * {@link IFiscalPrinter}
     * @see IFiscalPrinter#infoPrintItems(IShopInfo,IItemInfoPrinter.IItemPrintInfo[])
     */
    public void infoPrintItems(IShopInfo ashopinfo, IItemInfoPrinter.IItemPrintInfo[] aitemsinfo) throws EFiscalPrinterException {
        throw new EFiscalPrinterException("Ta drukarka nie obsługuje wydruku dodatkowych informacji o towarach");
    } // infoPrintItems

    /**
     * Method <b>printCoupon</b> inherited from interface
     * {@link IFiscalPrinter}
     * @see IFiscalPrinter#printCoupon(ICouponsPmtCoupon,String)
     */
    public void printCoupon(ICouponsPmtCoupon acoupon, String aemployeename) throws ECouponsException {
        // Coupons fail with the coupon exception type, not with the printer exception.
        throw new ECouponsException("Ta drukarka nie obsługuje wydruku bonów");
    } // printCoupon

    /**
     * Method <b>cashIn</b> inherited from interface
     * {@link IFiscalPrinter}
     * @see IFiscalPrinter#cashIn(IFPOperator, String, String, String, IFPCurrencyPayment[])
     */
    public void cashIn(IFPOperator aoperator, String anodecribe,
            String abilinfo01, String abilinfo02, IFPCurrencyPayment[] paymentoptions) throws EFiscalPrinterException {
        // The array variant prints only the value of the default payment, through the amount
        // variant.
        INumber cashInValue = getDefaultPayment(paymentoptions).getValue();
        cashIn(aoperator, anodecribe, cashInValue, abilinfo01, abilinfo02);
    } // cashIn

    /**
     * Method <b>cashOut</b> inherited from interface
     * {@link IFiscalPrinter}
     * @see IFiscalPrinter#cashOut(IFPOperator, String, String, String, IFPCurrencyPayment[])
     */
    public void cashOut(IFPOperator aoperator, String anodecribe, String abilinfo01, String abilinfo02, IFPCurrencyPayment[] paymentoptions) throws EFiscalPrinterException {
        INumber cashOutValue = getDefaultPayment(paymentoptions).getValue();
        cashOut(aoperator, anodecribe, cashOutValue, abilinfo01, abilinfo02);
    } // cashOut

    /**
     * Method <b>cashIn</b> inherited from interface
     * {@link IFiscalPrinter}
     * @see IFiscalPrinter#cashIn(IFPOperator,String,INumber,String,String)
     */
    public void cashIn(IFPOperator aoperator, String anodecribe, INumber acashinvalue, String abilinfo01, String abilinfo02) throws EFiscalPrinterException {
        // The amount variant wraps the value as a single default PLN payment at rate one and
        // passes it to the array variant; a subclass must override one of the pair, or the two
        // overloads call each other endlessly.
        IFPCurrencyPayment[] payments = new IFPCurrencyPayment[1];
        payments[0] = TFiscalPrinterFactory.createFPCurrencyPayment("", "zł", "PLN",
                true, acashinvalue, TNumbersFactory.ONE, acashinvalue);
        cashIn(aoperator, anodecribe, abilinfo01, abilinfo02, payments);
    } // cashIn

    /**
     * Method <b>cashOut</b> inherited from interface
     * {@link IFiscalPrinter}
     * @see IFiscalPrinter#cashOut(IFPOperator,String,INumber,String,String)
     */
    public void cashOut(IFPOperator aoperator, String anodecribe, INumber acashinvalue, String abilinfo01, String abilinfo02) throws EFiscalPrinterException {
        IFPCurrencyPayment[] payments = new IFPCurrencyPayment[1];
        payments[0] = TFiscalPrinterFactory.createFPCurrencyPayment("", "zł", "PLN",
                true, acashinvalue, TNumbersFactory.ONE, acashinvalue);
        cashOut(aoperator, anodecribe, abilinfo01, abilinfo02, payments);
    } // cashOut

    /**
     * Pobiera domyślną płatność z tablicy płatności.
     * Jeśli nie ma płatności domyślnej, zwraca pierwszą na liście.
     * @return Domyślna płatność.
     * @throws EFiscalPrinterException Gdy tablica płatności jest pusta.
     */
    protected IFPCurrencyPayment getDefaultPayment(IFPCurrencyPayment[] paymentoptions) throws EFiscalPrinterException {

        // jeśli brak opcji
        if (paymentoptions.length == 0) {
            throw new EFiscalPrinterException("Musi byc co najmniej jedna płatność");
        } // if

        // ustalenie domyślnego środka płatności
        IFPCurrencyPayment defaultpayment = null;
        // The first entry marked as default wins; if none is marked, the first entry is used.
        for (IFPCurrencyPayment paymentoption : paymentoptions) {
            if (paymentoption.isDefault() == true) {
                defaultpayment = paymentoption;
                break;
            } // if
        } // for paymentoption

        // jeśli brak płatności domyślnej
        if (defaultpayment == null) {
            defaultpayment = paymentoptions[0];
        } // if

        return defaultpayment;
    } // getDefaultPayment

    /**
     * Tworzy kod kreskowy w formacie: 0001, numer kasy (2 cyfry), 01, numer systemowy (7 cyfr).
     * @param asystemid [IN] - numer systemowy.
     * @param aregisterid [IN] - numer kasy.
     * @return Kod kreskowy.
     */
    protected String createBarCode(String asystemid, String aregisterid, String anextregform, String
            apostid) {
        int prefix = 1;
        int suffix1 = 1; //zawsze 1 
        int intsystemid = 0;
        try {
            intsystemid = Integer.valueOf(aregisterid);
        } catch (NumberFormatException e) {
            locEventJournal.logEvent(Level.SEVERE, "Błąd konwersji numeru kasy na int", e);
        } // try
        int intregisterid = 0;
        try {
            intregisterid = Integer.valueOf(asystemid);
        } catch (Exception e) {
            locEventJournal.logEvent(Level.SEVERE, "Błąd konwersji numeru systemowego na int", e);
        } // if
        // The result has four, two, two and seven digits; a value that does not parse is logged
        // and printed as zero, and a value too long for its field widens the code.
        return String.format("%04d%02d%02d%07d", prefix, intsystemid, suffix1, intregisterid);
    } // createBarCode

    /**
     * Tworzy kod kreskowy EAN-13 z numeru kasy (5 cyfr) i numeru systemowego (7 cyfr).
     * @param asystemid [IN] - numer systemowy.
     * @param aregisterid [IN] - numer kasy.
     * @return Kod kreskowy EAN-13.
     */
    protected String createBarCode(String asystemid, String aregisterid) {

        int intregisterid = 0;
        try {
            intregisterid = Integer.valueOf(aregisterid);
        } catch (NumberFormatException e) {
            locEventJournal.logEvent(Level.SEVERE, "Błąd konwersji numeru kasy na int", e);
        } // try
        int intsystemid = 0;
        try {
            intsystemid = Integer.valueOf(asystemid);
        } catch (Exception e) {
            locEventJournal.logEvent(Level.SEVERE, "Błąd konwersji numeru systemowego na int", e);
        } // try
        // Five digits of the register number followed by seven of the system number give the
        // twelve digits to which the check digit is added; unparsable values are logged and become
        // zero.
        String umbc = String.format("%05d%07d", intregisterid, intsystemid);
        return TTools.calculateEAN13Sum(umbc);
    } // createBarCode

} // class AFiscalPrinter
