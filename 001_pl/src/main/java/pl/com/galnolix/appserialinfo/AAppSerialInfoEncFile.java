package pl.com.galnolix.appserialinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.encfile.EEncCryptException;
import pl.com.galnolix.encfile.ISerialParam;
import pl.com.galnolix.encfile.TEncFileFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 *
 * Klasa służy do przechowywania informacji o serializacji aplikacji zapisanej
 * do zakodowanego pliku
 *
 */
public abstract class AAppSerialInfoEncFile implements IAppBaseSerializationInfo {

    /**
     * Tablica parametrów serializacyjnych aplikacji
     */
    private ArrayList<TLocSerialParam> locSerialParams = new ArrayList<TLocSerialParam>();
    /**
     * Tablica właściwości aplikacji
     */
    private ArrayList<TSerialProperty> locSerialProp = new ArrayList<TSerialProperty>();
    /**
     * Numer NIP
     */
    private String locNip = "";
    /**
     * Data ważności update'u
     */
    private IDateTime locUpgradeDeadline = TDateTimeFactory.createDateTime();
    /**
     * Numer serializacji
     */
    private String locSerialNo = "";
    /**
     * Data serializacji
     */
    private IDateTime locSerialDate = TDateTimeFactory.createDateTime();
    /**
     * Tryb serializacji
     */
    private SerializationMode locSerialMode = SerializationMode.DEMO_NOT_SERIALIZED;
    /**
     * Data deadline'u dla demo
     */
    private IDateTime locDemoDeadline = TDateTimeFactory.createDateTime();

    /**
     * This is null after resetToDemo or when the file holds an empty date, so callers must handle
     * null.
     */
    @Override
    public IDateTime getDemoDeadline() {
        return this.locDemoDeadline;
    }

    @Override
    public String getNIP() {
        // The NIP is hidden behind "DEMO" whenever the effective mode is unserialized, and that
        // includes an expired demo.
        if (getSerializationMode() == SerializationMode.DEMO_NOT_SERIALIZED) {
            return "DEMO";
        } else {
            return locNip;
        }
    }

    @Override
    public String getSerialNo() {
        return locSerialNo;
    }

    @Override
    public IDateTime getSerializationDate() {
        return locSerialDate;
    }

    @Override
    public SerializationMode getSerializationMode() {

        // The mode is computed on every call, so a demo licence becomes DEMO_NOT_SERIALIZED once
        // its deadline passes, with no reload.
        if (locSerialMode == SerializationMode.DEMO_SERIALIZED) {
            // A demo licence with no deadline date counts as not serialized at all.
            if (this.locDemoDeadline == null) {
                return SerializationMode.DEMO_NOT_SERIALIZED;
            }
            // The stored deadline is copied before adding a day so it is not changed. The deadline
            // day itself stays valid: a deadline of 10 March runs out only after 11 March begins.
            IDateTime locDT = locDemoDeadline.duplicate();
            locDT.addDays(1);
            if (TDateTimeFactory.createDateTime().compareTo(locDT) > 0) {
                return SerializationMode.DEMO_NOT_SERIALIZED;
            } else {
                return SerializationMode.DEMO_SERIALIZED;
            }
        } else {
            return locSerialMode;
        }
    }

    @Override
    public IDateTime getUpgradeDeadline() {
        return locUpgradeDeadline;
    }

    /**
     * Procedura wczytuje dane o serializacji programu ze wskazanego pliku
     *
     * @param aFileName
     * @param aLocalEventJournal
     */
    protected void importFile(String aFileName, IEventJournal aLocalEventJournal) {

        // Date, decryption and number errors all end in resetToDemo. Fields set before the failure
        // may keep their values, but the mode becomes DEMO_NOT_SERIALIZED.
        try {

            //sprawdzenie czy plik danych istnieje
            if (new File(aFileName).exists() == false) {
                aLocalEventJournal.logEvent(Level.SEVERE, "Brak pliku serializacyjnego: " + aFileName);
                resetToDemo();
            } else {
                //plik istnieje
                ISerialParam[] locParams = TEncFileFactory.readParamsFromFile(aFileName, "oxagen");
                ArrayList<ISerialParam> locList = new ArrayList<ISerialParam>();
                //parametry podstawowe
                for (ISerialParam locParam : locParams) {
                    // Names of the basic parameters match case-insensitively. If one appears
                    // twice, the later value replaces the earlier one.
                    if (locParam.getName().compareToIgnoreCase("DataSerializacji") == 0) {
                        locSerialDate = convertToDate(locParam.getValue());
                    } else if (locParam.getName().compareToIgnoreCase("SerialNo") == 0) {
                        locSerialNo = new String(locParam.getValue());
                    } else if (locParam.getName().compareToIgnoreCase("DataExpDemo") == 0) {
                        locDemoDeadline = convertToDate(locParam.getValue());
                    } else if (locParam.getName().compareToIgnoreCase("CzyDemo") == 0) {
                        // Only the exact value "0" gives a normal licence. Any other value,
                        // including an empty one, gives demo.
                        if (locParam.getValue().compareTo("0") == 0) {
                            locSerialMode = SerializationMode.NORMAL_SERIALIZED;
                        } else {
                            locSerialMode = SerializationMode.DEMO_SERIALIZED;
                        }
                    } else if (locParam.getName().compareToIgnoreCase("NIP") == 0) {
                        locNip = new String(locParam.getValue());
                    } else if (locParam.getName().compareToIgnoreCase("DataUpgrade") == 0) {
                        locUpgradeDeadline = convertToDate(locParam.getValue());
                    } else {
                        //każdy inny parametr dopisywany jest do listy
                        locList.add(locParam);
                    }
                }
                //trzeba przeanalizować zawartość listy
                while (locList.size() > 0) {
                    ISerialParam locISerialParam = locList.get(0);
                    String locS = locISerialParam.getName();
                    if (locS.endsWith("_DataDemo")) {
                        //parametr jest datą demo, więc szukam parametru opcji bez sufiksu daty demo
                        int lI = this.findParam(locS.substring(0, locS.length() - "_DataDemo".length()), locList);
                        // A "_DataDemo" date with no option of the same name is dropped, and it
                        // becomes neither a parameter nor a property.
                        if (lI == -1) {
                            //brak parametru opcji dla tej daty demo
                            locList.remove(0);
                        } else {
                            //znaleziono opcję demo
                            //sprawdzenie daty deadline'u
                            locISerialParam = locList.get(lI);
                            locSerialParams.add(createParam(locISerialParam, locList.get(0)));
                            // The partner is removed before index 0. Its index lI is always
                            // greater than 0, so removing it first leaves index 0 pointing at the
                            // same element.
                            locList.remove(lI);
                            locList.remove(0);
                        }
                    } else {
                        //parametr nie jest datą demo
                        int lI = this.findParam(locS + "_DataDemo", locList);
                        if (lI == -1) {
                            //nie znaleziono daty demo dla danego parametru
                            //parametr traktowany jest jako zwykła właściwość
                            locSerialProp.add(new TSerialProperty(locISerialParam.getName(), locISerialParam.getValue()));
                            locList.remove(0);
                        } else {
                            //znaleziono datę demo dla danego parametru
                            //sprawdzenie daty

                            locISerialParam = locList.get(lI);
                            locSerialParams.add(createParam(locList.get(0), locISerialParam));
                            locList.remove(lI);
                            locList.remove(0);
                        }
                    }
                }
            }
        } catch (EInvalidDateTimeException e) {
            aLocalEventJournal.logEvent(Level.SEVERE, "Błąd odczytu danych o serializacji", e);
            resetToDemo();
        } catch (EEncCryptException e) {
            aLocalEventJournal.logEvent(Level.SEVERE, "Błąd odczytu danych o serializacji", e);
            resetToDemo();
        } catch (NumberFormatException e) {
            aLocalEventJournal.logEvent(Level.SEVERE, "Błąd odczytu danych o serializacji", e);
            resetToDemo();
        }

    }

    /**
     * Procedura resetuje obiekt do stanu DEMO
     */
    protected void resetToDemo() {
        // The demo deadline is set to null, so getSerializationMode cannot return DEMO_SERIALIZED
        // after a reset.
        this.locSerialNo = "";
        this.locSerialMode = SerializationMode.DEMO_NOT_SERIALIZED;
        this.locDemoDeadline = null;
        this.locNip = "DEMO";
        this.locUpgradeDeadline = null;
    }

    /**
     * Metoda zwraca wlasciwosc o zadanej nazwie
     *
     * @param aName
     * @return
     * @throws java.lang.Exception
     */
    protected TSerialProperty getPropertyByName(String aName) throws Exception {
        // Names match case-insensitively and the first match wins. A missing name throws instead
        // of returning null.
        for (int i = 0; i < this.locSerialProp.size(); i++) {
            if (this.locSerialProp.get(i).getName().equalsIgnoreCase(aName)) {
                return this.locSerialProp.get(i);
            }
        }
        throw new Exception("Nie znaleziono właściwości o nazwie: " + aName);
    }

    /**
     * Funkcja zwraca obiekt parametru o zadanej nazwie
     *
     * @param aName
     * @return
     * @throws java.lang.Exception
     */
    protected IAppSerializationParam getParamByName(String aName) throws Exception {
        for (int i = 0; i < locSerialParams.size(); i++) {
            if (locSerialParams.get(i).getName().equalsIgnoreCase(aName)) {
                return locSerialParams.get(i);
            }
        }
        throw new Exception("Nie znaleziono parametru o nazwie: " + aName);
    }

    /**
     * Tworzy NIE AKTYWNY parametr
     *
     * @return parametr nieaktywny
     */
    protected IAppSerializationParam createDisabledParam() {
        // This is an unnamed, non-temporary and unavailable parameter that callers can use as a
        // fallback when a lookup fails.
        return this.new TLocSerialParam(false, false, null, "");
    }

    /**
     * Tworzy AKTYWNY parametr
     *
     * @return parametr aktywny
     */
    protected IAppSerializationParam createEnabledParam() {
        return this.new TLocSerialParam(true, false, null, "");
    }

    /**
     * Metoda pomocnicza konwertuje datę z formatu rrrrmmdd do klasy typu IDateTime
     *
     * @param aSerialDate
     * @return data w formacie IDateTime lub null dla pustej daty
     * @throws EInvalidDateTimeException jeśli nie można utworzyć daty
     */
    private IDateTime convertToDate(String aSerialDate) throws EInvalidDateTimeException {
        // Only the first eight characters, yyyyMMdd, are used, so "20240115123000" is read as 15
        // January 2024.
        if (aSerialDate.length() > 8) {
            aSerialDate = aSerialDate.substring(0, 8);
        }
        // This fixed date means no date, and so does an empty or blank value; both give null.
        if (aSerialDate.compareToIgnoreCase("18991230") == 0) {
            return null;
        }
        if (aSerialDate.trim().length() == 0) {
            return null;
        }
        return TDateTimeFactory.createDateTime("yyyyMMdd", aSerialDate);
    }

    /**
     * Funkcja tworzy instancję parametru na podstawie jego wartości i daty
     * ważności
     *
     * @param aParam parametr serializacji w pliku
     * @param aDate parametr daty w pliku
     * @return sparsowany parametr serializacji
     * @throws EInvalidDateTimeException
     */
    private TLocSerialParam createParam(ISerialParam aParam, ISerialParam aDate) throws EInvalidDateTimeException {
        boolean lIsAvailable = false;
        boolean lIsTemporary = false;
        IDateTime lDeadline = null;

        // Only the exact value "1" counts as available.
        if (aParam.getValue().compareTo("1") == 0) {
            //opcja jest dostępna
            lIsAvailable = true;
        } else {
            //opcja niedostępna
            lIsAvailable = false;
        }

        //parsowanie daty
        IDateTime lDate = convertToDate(aDate.getValue());

        TLocSerialParam aRet = null;

        if (lIsAvailable) {
            //opcja aktywna
            if (lDate == null) {
                //deadline niewymagany
                aRet = this.new TLocSerialParam(true, false, null, aParam.getName());
            } else {
                //deadline wymagany
                aRet = this.new TLocSerialParam(true, true, lDate, aParam.getName());
            }
        } else {
            //opcja niedostępna
            if (lDate != null) {
                //data stwierdza dostępność
                aRet = this.new TLocSerialParam(true, true, lDate, aParam.getName());
            } else {
                //data nie pomaga przy dostępności, więc jest zgodna z opcjonalnością podaną w parametrze
                aRet = this.new TLocSerialParam(false, false, null, aParam.getName());
            }
        }

        return aRet;
    }

    /**
     * Metoda pomocnicza odnajdująca parametr o wskazanej nazwie na liście i
     * zwraca jego indeks
     *
     * @param aName pożądana nazwa
     * @param aList lista, na której ma szukać
     * @return jeśli parametr nie zostanie odnaleziony zwrócona zostanie -1
     */
    private int findParam(String aName, ArrayList<ISerialParam> aList) {
        // The comparison ignores case, so a pair like "Opt" and "OPT_DataDemo" still matches.
        for (int i = 0; i < aList.size(); i++) {
            if (aList.get(i).getName().equalsIgnoreCase(aName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Klasa reprezentuje lokalny parametr serializacji
     */
    private class TLocSerialParam implements pl.com.galnolix.appserialinfo.IAppBaseSerializationInfo.IAppSerializationParam {

        /**
         * Czy parametr jest Tymczasowy
         */
        private boolean locIsTemporary = false;
        /**
         * Nazwa parametru
         */
        private String locName = "";
        /**
         * Czy opcja jest dostępna podczas wykonania
         */
        private boolean locIsAvailable = false;
        /**
         * data deadline'u na dostęp do danej opcji
         */
        private IDateTime locDeadline = null;

        /**
         * Tworzy parametr
         *
         * @param aIsAvailable czy parametr jest dostępny
         * @param aIsTemporary czy parametr jest tymczasowy
         * @param aDeadline deadline jeśli parametr jest tymczasowy
         * @param aName nazwa parametru
         */
        public TLocSerialParam(boolean aIsAvailable, boolean aIsTemporary, IDateTime aDeadline, String aName) {
            this.locDeadline = aDeadline;
            this.locIsAvailable = aIsAvailable;
            this.locIsTemporary = aIsTemporary;
            this.locName = aName;
        }

        @Override
        public IDateTime getDeadline() {
            return locDeadline;
        }

        @Override
        public boolean isOptionAvailable() {
            return locIsAvailable;
        }

        @Override
        public boolean isTemporary() {
            return locIsTemporary;
        }

        /**
         * Zwraca nazwę parametru
         *
         * @return
         */
        protected String getName() {
            return locName;
        }
    }

    /**
     * Prosta klasa nazwa wartość dla domyślnych parametrów aplikacji
     */
    protected class TSerialProperty {

        /**
         * Nazwa
         */
        private String locName = "";
        /**
         * Wartość
         */
        private String locValue = "";

        /**
         * Tworzy nowy obiekt nazwa wartość
         *
         * @param aName
         * @param aValue
         */
        TSerialProperty(String aName, String aValue) {
            this.locName = aName;
            this.locValue = aValue;
        }

        /**
         * Zwraca nazwę obiektu
         *
         * @return
         */
        public String getName() {
            return locName;
        }

        /**
         * Zwraca wartość obiektu
         *
         * @return
         */
        public String getValue() {
            return locValue;
        }
    }
}
