/*
 * Turns a configured printer type name into a fiscal printer driver, and builds the small value
 * objects that drivers exchange: totalizers, VAT rates, discounts, operators, currency payments,
 * item print info and error descriptions. createPrinter picks a driver class by a case-insensitive
 * match on the type string, or throws for an unknown name, and returns the driver wrapped in
 * TFiscalEventLogger together with the configuration, event journal, meta-file flag and critical
 * section. combineTotalizers copies old totalizers into fresh TTotalizer objects and folds each
 * new one into the first entry with a matching VAT rate, or appends it. The nested
 * TMonFiscalPrinterOperationTypes keeps monitoring operation types in static fields and a static
 * list that all instances share; the fields stay null until initialize has run.
 */
package pl.com.galnolix.fiscalprinter;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorLocation;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.FPErrorType;
import pl.com.galnolix.fiscalprinter.EFiscalPrinterException.IFPErrorDescription;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPCurrencyPayment;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPItemDiscount;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPOperator;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTotalizer;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPVatRate;
import pl.com.galnolix.fiscalprinter.IItemInfoPrinter.IItemPrintInfo;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.serialport.ISerialPort;
import pl.com.galnolix.utilities.numbers.INumber;

/** Klasa pomocnicza, generująca obiekty różnych typów drukarek fiskalnych.
 */
public class TFiscalPrinterFactory {

    /** Tworzy wystąpienie sterownika drukarki fiskalnej.
     */
    static public IFiscalPrinter createPrinter(String printerType,
                                        ISIngleSectionConfigParams configuration,
                                        ISIngleSectionConfigParams config,
                                        IEventJournal eventJournal,
                                        ISerialPort serialPort,
                                        boolean printerPresent,
                                        IFPRemoteConnection remoteConnection,
                                        boolean useMetaFile,
                                        ICriticalSection criticalSection)
                            throws EFiscalPrinterException {
        // fp stays null only until a branch assigns it. Every branch of the chain either assigns a
        // driver or throws, so the wrapper at the end never receives null from this method's own
        // logic.
        IFiscalPrinter fp = null;
        // The test uses equalsIgnoreCase, so "spooffiscalprinter" selects the same branch as
        // "SpoofFiscalPrinter". A null printerType throws NullPointerException here, before any
        // driver is built. Branches are tested top to bottom and the first match wins.
        if( printerType.equalsIgnoreCase( "SpoofFiscalPrinter" ) ) {
            // This is the only branch that forwards printerPresent; every other driver is built
            // without that flag. Every driver constructor except the remote one receives
            // configuration and config in the same order.
            fp = new TSpoofFiscalPrinter( configuration, config,
                                                eventJournal, serialPort,
                                                printerPresent );
        } else if( printerType.equalsIgnoreCase( "SpoofTestFiscalPrinter" ) ) {
            // Takes the same arguments as the branch above except printerPresent, which this
            // constructor does not receive.
            fp = new TSpoofTestFiscalPrinter( configuration, config,
                                                eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabOmega14" ) ) {
            // This type string and the next build the same class with the same four arguments, so
            // choosing between the two names changes nothing in the object created here.
            fp = new TFiscalPrinterOmega14( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabOmega14_a" ) ) {
            fp = new TFiscalPrinterOmega14( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMera301" ) ) {
            fp = new TFiscalPrinterElzabMera301( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMera302" ) ) {
            // This branch and the next two, the unsuffixed, _a and _b names of one base, construct
            // one class. Adding another alias means adding another else-if with the same
            // constructor call.
            fp = new TFiscalPrinterElzabMera302( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMera302_a" ) ) {
            fp = new TFiscalPrinterElzabMera302( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMera302_b" ) ) {
            fp = new TFiscalPrinterElzabMera302( configuration, config,
                                                    eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMeraEFV201" ) ) {
            fp = new TFiscalPrinterElzabMeraEFV201( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMera401" ) ) {
            fp = new TFiscalPrinterElzabMera401( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMeraOnline" ) ) {
            fp = new TFiscalPrinterElzabMeraOnline( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMeraTE" ) ) {
            fp = new TFiscalPrinterElzabMeraTE( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabZeta" ) ) {
            // This branch and the two after it share one driver class, even though their type
            // strings name different models.
            fp = new TFiscalPrinterElzabZeta( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabD10" ) ) {
            fp = new TFiscalPrinterElzabZeta( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ElzabMera401Thermal" ) ) {
            fp = new TFiscalPrinterElzabZeta( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "EmarPrinto57T" ) ) {
            fp = new TFiscalPrinterEmarPrinto57T( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "EmarTempo3" ) ) {
            fp = new TFiscalPrinterEmarTempo3( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "FasyShamal100" ) ) {
            fp = new TFiscalPrinterFasyShamal100( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "InnovaProfit451" ) ) {
            fp = new TFiscalPrinterInnovaProfit451( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "InnovaProfitEJ" ) ) {
            fp = new TFiscalPrinterInnovaProfitEJ( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase( "InnovaMarket492" ) ) {
            fp = new TFiscalPrinterInnovaMarket492( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "InnovaMarket492_a" ) ) {
            // The _a name here builds the class used by the next two branches, not the class of
            // the unsuffixed name just above. Aliases are therefore not always grouped by their
            // base name.
            fp = new TFiscalPrinterInnovaDF1( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase( "InnovaDF1" ) ) {
            fp = new TFiscalPrinterInnovaDF1( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "InnovaDF1_a" ) ) {
            fp = new TFiscalPrinterInnovaDF1( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "InnovaDF1_b" ) ) {
            // The _b suffix selects a different class from the one built for the unsuffixed and _a
            // names of the same base.
            fp = new TFiscalPrinterInnovaDF1202( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinQuarto" ) ) {
            // The unsuffixed name of this base and its suffixes _a, _b, _c, _d and _e all
            // construct one class. _d and _e are tested after a branch that builds another class;
            // this affects reading only, since each test is an exact case-insensitive match.
            fp = new TFiscalPrinterAldelinQuarto( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinQuarto_a" ) ) {
            fp = new TFiscalPrinterAldelinQuarto( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinQuarto_b" ) ) {
            fp = new TFiscalPrinterAldelinQuarto( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinQuarto_c" ) ) {
            fp = new TFiscalPrinterAldelinQuarto( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinDelio300SP01_a" ) ) {
            fp = new TFiscalPrinterAldelinDelio300SP01( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinQuarto_d" ) ) {
            fp = new TFiscalPrinterAldelinQuarto( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinQuarto_e" ) ) {
            fp = new TFiscalPrinterAldelinQuarto( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "NovitusDelio110" ) ) {
            // From here on, a type string and the class it builds do not always share a prefix.
            // The mapping is fixed only by these branches, so a renamed class still answers to the
            // string written here.
            fp = new TFiscalPrinterAldelinDelio110( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "NovitusDelio300SP01" ) ) {
            fp = new TFiscalPrinterAldelinDelio300SP01( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "NovitusDelio300SP05" ) ) {
            fp = new TFiscalPrinterAldelinDelio300SP05( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "NovitusDelio403" ) ) {
            fp = new TFiscalPrinterAldelinDelio403( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinDelio403_a" ) ) {
            fp = new TFiscalPrinterAldelinDelio403( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinOnline" ) ) {
            fp = new TFiscalPrinterAldelinOnline( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinOnline_a" ) ) {
            fp = new TFiscalPrinterAldelinOnline( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinOnline_b" ) ) {
            fp = new TFiscalPrinterAldelinOnline( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "AldelinK17" ) ) {
            fp = new TFiscalPrinterAldelinK17( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Thermal391" ) ) {
            // This branch and the next five each build a class of their own, one class per type
            // string.
            fp = new TFiscalPrinterThermal391( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Thermal102" ) ) {
            fp = new TFiscalPrinterThermal102( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Thermal201" ) ) {
            fp = new TFiscalPrinterThermal201( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Thermal202" ) ) {
            fp = new TFiscalPrinterThermal202( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Temo101" ) ) {
            fp = new TFiscalPrinterTemo101( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "TemoHSEJ" ) ) {
            fp = new TFiscalPrinterTemoHSEJ( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Combo101" ) ) {
            // The unsuffixed name of this base and its suffixes _a to _f build one class; _f is
            // tested further down, after other bases. Only _g, below, switches to the extended
            // class.
            fp = new TFiscalPrinterCombo101( configuration, config,
                                            eventJournal, serialPort );
       } else if(  printerType.equalsIgnoreCase(  "Combo101_a" ) ) {
            fp = new TFiscalPrinterCombo101( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Combo101_b" ) ) {
            fp = new TFiscalPrinterCombo101( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Combo101_c" ) ) {
            fp = new TFiscalPrinterCombo101( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Combo101_d" ) ) {
            fp = new TFiscalPrinterCombo101( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Combo101_e" ) ) {
            fp = new TFiscalPrinterCombo101( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Combo101_g" ) ) {
            // The only suffix of this base that builds the extended class instead of the plain
            // one.
            fp = new  TFiscalPrinterCombo101Ext( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Combo102_a" ) ) {
            // This base has its own class, but only its _a suffix is recognized here. The
            // unsuffixed name of this base falls through to the unknown-type exception.
            fp = new TFiscalPrinterCombo102( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ComboHD_c" ) ) {
            // Suffixes _a, _b and _c of this base all build one class and are tested in the order
            // c, a, b. The order has no effect because the strings differ.
            fp = new TFiscalPrinterComboHD( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Combo101_f" ) ) {
            fp = new TFiscalPrinterCombo101( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ComboHD_a" ) ) {
            fp = new TFiscalPrinterComboHD( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ComboHD_b" ) ) {
            fp = new TFiscalPrinterComboHD( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ComboOnline_a" ) ) {
            // Suffixes _a to _d build one class; the unsuffixed name of this base is not accepted.
            fp = new TFiscalPrinterComboOnline( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ComboOnline_b" ) ) {
            fp = new TFiscalPrinterComboOnline( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ComboOnline_c" ) ) {
            fp = new TFiscalPrinterComboOnline( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "ComboOnline_d" ) ) {
            fp = new TFiscalPrinterComboOnline( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Andros100" ) ) {
            fp = new TFiscalPrinterAndros( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "DuoPro302" ) ) {
            fp = new TFiscalPrinterDuoPro302( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "DuoPro310" ) ) {
            fp = new TFiscalPrinterDuoPro310( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "Epson801FV" ) ) {
            fp = new TFiscalPrinterEpson810( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "UposFPT260FV" ) ) {
            fp = new TFiscalPrinterUposFPT260FV( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "UposFPT260FV2" ) ) {
            fp = new TFiscalPrinterUposFPT260FV2( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "UposFPT88FVA" ) ) {
            // The unsuffixed, _a and _b names of this base build one class.
            fp = new TFiscalPrinterUposFPT88FVA( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "UposFPT88FVA_a" ) ) {
            fp = new TFiscalPrinterUposFPT88FVA( configuration, config,
                                            eventJournal, serialPort );
        } else if(  printerType.equalsIgnoreCase(  "UposFPT88FVA_b" ) ) {
            fp = new TFiscalPrinterUposFPT88FVA( configuration, config,
                                            eventJournal, serialPort );
        } else if( printerType.equalsIgnoreCase( "RemoteFiscalPrinter" ) ) {
            // This is the only branch that needs no serial port and no configuration: it forwards
            // just the event journal and remoteConnection. remoteConnection is read nowhere else
            // in this method.
            fp = new TRemoteFiscalPrinter( eventJournal, remoteConnection );
        } else {
             // Unknown names end here. Nothing is constructed and no wrapper is created. The
             // message is the localized text followed directly by the raw printerType.
             throw new EFiscalPrinterException(
                        Messages.getInstance().getString( "TFiscalPrinterFactory.Nierozpoznany_typ_drukarki_" ) + printerType );
        }
        // Every driver, including the spoof and remote ones, reaches callers only through this
        // wrapper. useMetaFile and criticalSection go to the wrapper alone. Both configuration
        // objects and the journal are handed over again here, besides being given to the driver.
        return new TFiscalEventLogger( fp, configuration, config, eventJournal,
                                                useMetaFile, criticalSection );
    }
    /**
     * <p>Tworzy wystąpienie {@link IShareableFiscalPrinter}</p>
     * <p>Metoda udostępnia metody klasy {@link IFiscalPrinter} w systemie wielu kas.</p>
     *
     * @param source wystapienie {@link IFiscalPrinter} oddzielona warstwa komunikacji.
     * @return wystapienie {@link IShareableFiscalPrinter}.
     */
    static public IShareableFiscalPrinter createShareableFiscalPrinter(IFiscalPrinter source) {

        // The source is passed to TShareableFiscalPrinter as is. This method adds no checks, so a
        // null source goes through unchanged.
        return new TShareableFiscalPrinter(source);
    }
    /**
     * <p>Tworzy wystąpienie {@link IFPErrorDescription} przez podany typ, kod, opis
     * oraz lokalizację wystąpienia błędu.</p>
     * <p>Tworzony obiekt podaje na temat błędu {@link FPErrorType}, <code>int errorCode</code>,
     * String errorText i {@link FPErrorLocation}</p>
     *
     * @param typeError typ błędu
     * @param errorCode kod błędu
     * @param errorText opis błędu
     * @param location lokalizacja wystąpienia błędu
     * @return wystąpienie {@link IFPErrorDescription}
     */
    static public IFPErrorDescription createErrorDescription(
                                                FPErrorType typeError, int errorCode, String errorText, FPErrorLocation location) {

        // All four values go to TFPErrorDescription unchanged and in the same order. This method
        // itself accepts any errorCode, and null text or location.
        return new TFPErrorDescription(typeError, errorCode, errorText, location);
    }
    /**
     * <p>Tworzy wystąpienie {@link IFPTotalizer} na podstawie podanych wartości oraz strawki.</p>
     *
     * @param value wystąpienie {@link INumber} - wartość limitera
     * @param vat wystąpienie {@link INumber} - wartość VAT'u
     * @param vatRate wystąpienie {@link INumber} - stwka VAT'u
     * @param taxFree stwka jest zwolniona
     * @return wystąpienie {@link TTotalizer}
     */
    static public IFPTotalizer createTotalizer(INumber value, INumber vat,
                                                INumber vatRate, boolean taxFree){

        // Each INumber is converted with asBigDecimal before construction, so a null value, vat or
        // vatRate throws NullPointerException here. taxFree is passed as given.
        return new TTotalizer( value.asBigDecimal(), vat.asBigDecimal(),
                                                vatRate.asBigDecimal(), taxFree);
    }

    /**
     * <p>Metoda łączy tablice limiterów</p>
     *
     * @param oldTotalizers tablica starych wartości
     * @param newTotalizers tablica nowych wartości
     * @return tablica łączonych wartości
     */
    static public IFPTotalizer[] combineTotalizers(IFPTotalizer[] oldTotalizers,
            IFPTotalizer[] newTotalizers) {

        // Zrób listę starych limiterów
        ArrayList<TTotalizer> totalizers = new ArrayList<TTotalizer>();
        // Old entries are rebuilt as new TTotalizer objects from their brutto, VAT and rate
        // values. Later addValues calls therefore change only these rebuilt objects, never the
        // caller's oldTotalizers elements. A null array throws NullPointerException; an empty one
        // leaves the list empty.
        for (int i = 0; i < oldTotalizers.length; i++) {
            // The rate object supplies both the numeric rate and the tax-free flag; together they
            // become the rate of the rebuilt entry.
            IFPVatRate vatRate = oldTotalizers[i].getVatRate();
            // The rate value is unwrapped with asBigDecimal, like the two totals, because the
            // TTotalizer constructor takes BigDecimal arguments.
            totalizers.add(new TTotalizer(
                    oldTotalizers[i].getTotalBrutto().asBigDecimal(),
                    oldTotalizers[i].getTotalVat().asBigDecimal(),
                    vatRate.getValue().asBigDecimal(), vatRate.isTaxFree()));
        }

        // Przelicz nowe limitery i dodaj do listy
        for(int i = 0; i < newTotalizers.length; i++) {
            // Each new totalizer is matched against the list as it stands, including entries
            // appended for earlier new totalizers. Two new totalizers with the same rate therefore
            // end up in one entry.
            IFPVatRate vatRate = newTotalizers[i].getVatRate();
            boolean added = false;
            // A linear search in which the break makes the first consistent entry win. Example:
            // old = [23%, 8%] and new = [8%, 5%, 5%] give [23%, 8% updated by addValues, 5% built
            // from the first new 5% and then updated by the second], length 3. If old holds two
            // entries with the same rate, both stay, and only the first receives new values.
            for (int j = 0; j<totalizers.size(); j++) {
                TTotalizer t = totalizers.get(j);
                // isVatRateConsistent decides the match from the rate value and the tax-free flag
                // together. The brutto and VAT amounts play no part in choosing the entry.
                if (t.isVatRateConsistent(vatRate.getValue(), vatRate.isTaxFree())) {
                    // The new totalizer's brutto and VAT are passed as its getters return them,
                    // without asBigDecimal, unlike the constructor calls around this one.
                    t.addValues(
                            newTotalizers[i].getTotalBrutto(),
                            newTotalizers[i].getTotalVat());
                    added = true;
                    break;
                }
            }
            // When no consistent entry exists, the new totalizer starts its own entry at the end.
            // The result thus lists old entries first, then new rates in the order they first
            // appear.
            if (!added) {
                totalizers.add(new TTotalizer(
                        newTotalizers[i].getTotalBrutto().asBigDecimal(),
                        newTotalizers[i].getTotalVat().asBigDecimal(),
                        vatRate.getValue().asBigDecimal(), vatRate.isTaxFree()));
            }
        }

        // Przepisz listę na tablicę rezultatu
        IFPTotalizer[] result = new IFPTotalizer[totalizers.size()];
        // The copy keeps the list order. The result length is the old count plus the number of new
        // rates that matched nothing. Two empty inputs give an empty array, never null.
        for (int i=0; i<totalizers.size(); i++) {
            result[i] = totalizers.get(i);
        }

        return result;
    }

    /**
     * <p>Tworzy informację o pozycji wydruku opartą na implementacji
     * {@link IItemPrintInfo IItemPrintInfo} czyli przez nazwę wyświetlaną
     * na drukarce, pełną nazwę i podany kod.</p>
     *
     * @param displayName nazwa wyświetlana na drukarce
     * @param fullName pełna nazwa artykułu
     * @param code kod artykułu
     * @return wystąpienie {@link IItemPrintInfo}
     */
    static public IItemPrintInfo createItemPrintInfo(String displayName,
                                                String fullName, String code) {

        // The three strings go to TItemPrintInfoAdapter in the order displayName, fullName, code.
        // No trimming or length checks happen here.
        return new TItemPrintInfoAdapter(displayName, fullName, code);
    }
    /**
     * Tworzy wystąpienie {@link IFPDiscount}
     * @param type typ rabatu
     * @param value wartość upustu
     * @return {@link IFPDiscount}
     */
    static public IFPDiscount createFPDiscount(int type, BigDecimal value) {

        // type and value reach TFPDiscount unchanged. value stays a BigDecimal, unlike the INumber
        // that createFPItemDiscount takes.
        return new TFPDiscount(type, value);
    }
    /**
     * Tworzy wystąpienie {@link IFPOperator}
     * @param id operatora
     * @param name imię operatora
     * @param password hasło operatora
     * @param admName imię nadzorcy
     * @param admPassword hasło nadzorcy
     * @return {@link IFPOperator}
     */
    static public IFPOperator createFPOperator(String id, String name,
                                                String password,
                                                String admName, String admPassword){

        // All five strings are forwarded in order. This method checks none of them, so null or
        // empty supervisor fields pass through as given.
        return new TFPOperator(id, name, password, admName, admPassword);
    }
    /**
     * Tworzy wystąpienie {@link IFPVatRate}
     * @param value wysokość stawki VAT'u
     * @param taxFree stawka jest zwolniona
     * @return {@link IFPVatRate}
     */
    static public IFPVatRate createFPVatRate(BigDecimal value, boolean taxFree){

        // Unlike createTotalizer, which unwraps INumber values, this method takes the rate as a
        // BigDecimal directly and passes it on with the flag.
        return new TFPVatRate(value, taxFree);
    }
    /**
     * Tworzy wystąpienie {@link IFPItemDiscount}
     * @param type typ ryczałtu
     * @param name nazwa ryczałtu
     * @param value wartość ryczałtu
     * @param vatRate stawka VAT'u
     * @return {@link IFPItemDiscount}
     */
    static public IFPItemDiscount createFPItemDiscount(String type, String name,
                                                        INumber value, IFPVatRate vatRate){

        // value stays an INumber and vatRate an IFPVatRate object; createFPVatRate can supply the
        // latter.
        return new TFPItemDiscount(type, name, value, vatRate);
    }
    /**
     * Tworzy wystąpienie {@link IFPCurrencyPayment}
     * @param currency waluta
     * @param name nazwa waluty
     * @param symbol symbol waluty
     * @param amount wartość płatniości
     * @param printableAmount wartość w walucie krajowej
     * @param exchangeRate kurs wymiany
     * @return {@link IFPCurrencyPayment}
     */
    static public IFPCurrencyPayment createFPCurrencyPayment(String currency,String name, String symbol,
                                                        boolean canPrint, INumber amount,
                                                        INumber printableAmount,
                                                        INumber exchangeRate){

        // canPrint, which the javadoc does not describe, is passed fourth, between symbol and
        // amount. The three amounts stay INumber and are not converted.
        return new TFPCurrencyPayment(currency, name, symbol, canPrint, amount, printableAmount, exchangeRate);
    }

    /**
     * Holds the monitoring operation types for fiscal printer operations. The public static fields
     * and operTypes belong to the class, so every instance and every caller see the same values.
     * They are filled only when initialize runs, which the constructor triggers.
     */
    static public class TMonFiscalPrinterOperationTypes implements TMonConstants.IMonOperationTypes {

        /**
         * Fixed category text passed as the third argument of every createOperation call below. It
         * is separate from the localized group, which is looked up at run time.
         */
        private static final String OPERATION_CATEGORY = "Drukarki fiskalne";

        /**
         * Each of these fields is null until initialize assigns it. Callers read the fields
         * directly, so reading one before any instance exists, or before initialize is called,
         * yields null.
         */
        public static IMonTypeDef beginFiscalReceipt;
        public static IMonTypeDef cancelReceipt;
        public static IMonTypeDef cashIn;
        public static IMonTypeDef cashOut;
        public static IMonTypeDef displayMessage;
        public static IMonTypeDef endFiscalReceipt;
        public static IMonTypeDef operatorLogOff;
        public static IMonTypeDef operatorLogOn;
        public static IMonTypeDef printCustomReport;
        public static IMonTypeDef printDailyReport;
        public static IMonTypeDef printPeriodicReport;
        public static IMonTypeDef printRecItem;
        public static IMonTypeDef printRecPackage;
        public static IMonTypeDef printSubTotal;
        public static IMonTypeDef printTotalCash;
        public static IMonTypeDef stornoRecItem;
        public static IMonTypeDef stornoRecPackage;
        public static IMonTypeDef printBill;
        public static IMonTypeDef printAddItemDiscount;
        public static IMonTypeDef printPrepaid;

        /**
         * The shared list behind getOperationTypes. Each run of initialize appends the twenty
         * entries created below, in order, and addOperationTypes appends further ones.
         */
        static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

        /**
         * Tworzy instancję i inicjuje typy operacji monitorowania
         * dla drukarek fiskalnych
         */
        public TMonFiscalPrinterOperationTypes() {

            // Filling the static fields is the constructor's only work. initialize is static and
            // package-private, so code in this package can also run it without creating an
            // instance.
            initialize();
        }

        /**Inicjuje typy operacji monitorowania dla drukarek fiskalnych
         */
        static void initialize() {

            // The localized group name is fetched once and reused by every entry except the last.
            String group = Messages.getInstance().getString( "TFiscalPrinterFactory.Drukarki_fiskalne" );

            // This instance is created only to read LNG_PAYMENT for the final entry.
            TMonConstants.TMonCategories monCategories = new TMonConstants.TMonCategories();

            // Each createOperation call takes a numeric id, a fixed Polish description, the
            // category, a localized description from Messages, a group and null as its last
            // argument. The numeric id differs for every entry in this method.
            beginFiscalReceipt =
                    TFactoryMonitoring.createOperation( 150001,
                            "Rozpoczęcie wydruku paragonu fiskalnego",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Rozpoczecie_wydruku_paragonu_fiskalnego" ),
                            group,
                            null);
            // The order of these add calls is the order in which getOperationTypes returns the
            // entries. Each named field and its list entry refer to the same object.
            operTypes.add( beginFiscalReceipt );
            cancelReceipt =
                    TFactoryMonitoring.createOperation( 150002,
                            "Anulowanie nieżacego paragonu",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Anulowanie_biezacego_paragonu" ),
                            group,
                            null);
            operTypes.add( cancelReceipt );
            cashIn =
                    TFactoryMonitoring.createOperation( 150003,
                            "Wydruk potwierdzenia wpłaty do kasy",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_potwierdzenia_wplaty_do_kasy" ),
                            group,
                            null);
            operTypes.add( cashIn );
            cashOut =
                    TFactoryMonitoring.createOperation( 150004,
                            "Wydruk potwierdzenia wypłaty z kasy",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_potwierdzenia_wyplaty_z_kasy" ),
                            group,
                            null);
            operTypes.add( cashOut );
            // The numeric ids skip some values between entries; each call still gets an id no
            // other entry in this method uses.
            displayMessage =
                    TFactoryMonitoring.createOperation( 150006,
                            "Wyświetlenie komunikatu na wyświetlaczu drukarki",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wyswietlenie_komunikatu_na_wyswietlaczu_drukarki" ),
                            group,
                            null);
            operTypes.add( displayMessage );
            endFiscalReceipt =
                    TFactoryMonitoring.createOperation( 150007,
                            "Zakończenie wydruku paragonu",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Zakonczenie_wydruku_paragonu" ),
                            group,
                            null);
            operTypes.add( endFiscalReceipt );
            // Log-off is created and listed before log-on. Callers use the fields directly, so
            // only the list order reflects this.
            operatorLogOff =
                    TFactoryMonitoring.createOperation( 150010,
                            "Wylogowanie kasjera",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wylogowanie_kasjera" ),
                            group,
                            null);
            operTypes.add( operatorLogOff );
            operatorLogOn =
                    TFactoryMonitoring.createOperation( 150011,
                            "Zalogowanie kasjera",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Zalogowanie_kasjera" ),
                            group,
                            null);
            operTypes.add( operatorLogOn );
            printCustomReport =
                    TFactoryMonitoring.createOperation( 150012,
                            "Wydruk niefiskalnego paragonu zmiany",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_niefiskalnego_paragonu_zmiany" ),
                            group,
                            null);
            operTypes.add( printCustomReport );
            printDailyReport =
                    TFactoryMonitoring.createOperation( 150013,
                            "Wydruk raportu dobowego",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_raportu_dobowego" ),
                            group,
                            null);
            operTypes.add( printDailyReport );
            printPeriodicReport =
                    TFactoryMonitoring.createOperation( 150014,
                            "Wydruk raportu okresowego",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_raportu_okresowego" ),
                            group,
                            null);
            operTypes.add( printPeriodicReport );
            printRecItem =
                    TFactoryMonitoring.createOperation( 150015,
                            "Wydruk pozycji sprzedaży towaru",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_pozycji_sprzedazy_towaru" ),
                            group,
                            null);
            operTypes.add( printRecItem );
            printRecPackage =
                    TFactoryMonitoring.createOperation( 150016,
                            "Wydruk pozycji sprzedaży opakowania",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_pozycji_sprzedazy_opakowania" ),
                            group,
                            null);
            operTypes.add( printRecPackage );
            printSubTotal =
                    TFactoryMonitoring.createOperation( 150017,
                            "Wydruk podsumy wartości paragonu",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_podsumy_wartosci_paragonu" ),
                            group,
                            null);
            operTypes.add( printSubTotal );
            printTotalCash =
                    TFactoryMonitoring.createOperation( 150018,
                            "Wydruk aktualnego stanu gotówki na kasie",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_aktualnego_stanu_gotowki_w_kasie" ),
                            group,
                            null);
            operTypes.add( printTotalCash );
            stornoRecItem =
                    TFactoryMonitoring.createOperation( 150019,
                            "Anulowanie pozycji sprzedaży towaru",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Anulowanie_pozycji_sprzedazy_towaru" ),
                            group,
                            null);
            operTypes.add( stornoRecItem );
            stornoRecPackage =
                    TFactoryMonitoring.createOperation( 150020,
                            "Anulowanie pozycji sprzedaży opakowania",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Anulowanie_pozycji_sprzedazy_opakowania" ),
                            group,
                            null);
            operTypes.add( stornoRecPackage );
            printBill =
                    TFactoryMonitoring.createOperation( 150021,
                            "Wydruk potwierdzenia zapłaty za rachunek",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_potwierdzenia_zaplaty_za_rachunek" ),
                            group,
                            null);
            operTypes.add( printBill );
            printAddItemDiscount =
                    TFactoryMonitoring.createOperation( 150022,
                            "Wydruk linii z rabatem lub narzutem kwotowym",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_linii_z_rabatem_lub_narzutem_kwotowym" ),
                            group,
                            null);
            operTypes.add( printAddItemDiscount );
            // This is the only entry whose group is monCategories.LNG_PAYMENT instead of the
            // localized group. It keeps the same OPERATION_CATEGORY as the others.
            printPrepaid =
                    TFactoryMonitoring.createOperation( 150023,
                            "Wydruk pokwitowania prepaid",
                            OPERATION_CATEGORY,
                            Messages.getInstance().getString( "TFiscalPrinterFactory.Wydruk_pokwitowania_prepaid" ),
                            monCategories.LNG_PAYMENT,
                            null);
            // This is the last entry; after it the list holds twenty more entries than before
            // initialize was called.
            operTypes.add( printPrepaid );
        }

        @Override
        public IMonTypeDef[] getOperationTypes() {
            // Returns a new array sized to the list on every call, so callers can change it
            // without touching operTypes. Before initialize or addOperationTypes has run, the
            // array is empty.
            return operTypes.toArray( new IMonTypeDef[ operTypes.size() ] );
        }

        @Override
        public void addOperationTypes(IMonTypeDef[] monTypes) {
            // A null array throws NullPointerException at the loop, and a null element throws at
            // getType.
            for (IMonTypeDef type: monTypes) {
                // Only definitions of type EType.OperationType are kept; others are skipped
                // without notice. Duplicates are not checked, so passing a type that is already
                // listed adds it again.
                if (type.getType() == IMonTypeDef.EType.OperationType) {
                    operTypes.add(type);
                }
            }
        }
    }
}
