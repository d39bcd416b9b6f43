/*
 * Defines the monitoring catalogue: integer kind codes, one shared "undefined module" entry, and
 * nested registries that collect module, operation and application type definitions in static
 * lists. Module and operation registries fill their list in a static initialize() that each
 * constructor calls, building entries through TFactoryMonitoring and pairing a fixed Polish
 * description with a localized one from Messages. Each registry returns a snapshot array of its
 * list and accepts extra definitions, keeping only those whose getType() matches its own kind.
 * Application types are registered once, when TMonAppTypes is first initialized, and exposed
 * through getAppTypes(). Interfaces for table-name and value-change types declare the same get/add
 * contract.
 */
package pl.com.galnolix.monitoring;

import java.util.ArrayList;

public class TMonConstants {
  /**
   * Integer codes 1 to 5 name the five kinds of definitions grouped by the registries below:
   * applications, modules, operations, table names and value changes; nothing in this class reads
   * them.
   */
  public final static int ApplicationType = 1;
  public final static int ModuleType = 2;
  public final static int OperationType = 3;
  public final static int TableNameType = 4;
  public final static int ValChangeType = 5;

  /**
   * Built directly with the TMonModuleType constructor rather than the factory, with code 1000,
   * well below the 16001–16049 range used by the real modules. It is created when TMonConstants
   * itself is initialized, so it already exists when TMonModuleTypes.initialize() stores it as
   * undef and registers it as the first list entry.
   */
  public final static IMonTypeDef moduleUndefined = new TMonModuleType(1000, "---",
    "Moduł niezdefiniowany", Messages.getInstance().getString("TMonConstants.Modul_niezdefiniowany")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$

  /**
   * Contract for a module registry: the getter returns every registered module definition, and the
   * adder merges in definitions supplied from elsewhere.
   */
  public interface IMonModuleTypes {
    public IMonTypeDef[] getModuleTypes();

    public void addModuleTypes(IMonTypeDef[] aModuleTypes);
  }

  /**
   * Every member that holds state is static, so all instances share one set of fields and one
   * list; an instance only serves as the IMonModuleTypes handle and as the trigger for
   * initialize().
   */
  public static class TMonModuleTypes implements IMonModuleTypes {
    /**
     * These fields stay null until initialize() has run at least once, so code reading them
     * directly must make sure a TMonModuleTypes was constructed or initialize() was called first.
     */
    public static IMonTypeDef undef;
    public static IMonTypeDef Printer;
    public static IMonTypeDef FiscalEventLogger;
    public static IMonTypeDef CashierEventSerial;
    public static IMonTypeDef CashierEventTCPIP;
    public static IMonTypeDef CashierEventLog;
    public static IMonTypeDef Posbc;
    public static IMonTypeDef CSTicket;
    public static IMonTypeDef SkiWin;
    public static IMonTypeDef MPay;
    public static IMonTypeDef Elavon;
    public static IMonTypeDef CeltoS1;
    public static IMonTypeDef CeltoI3070;
    public static IMonTypeDef EuroKARTAEMV;
    public static IMonTypeDef Polcard26;
    public static IMonTypeDef EService;
    public static IMonTypeDef MagneticStripeReader;
    public static IMonTypeDef BarcodeReader;
    public static IMonTypeDef Drawer;
    public static IMonTypeDef Display;
    public static IMonTypeDef PetrolDistributor;
    public static IMonTypeDef PetrolTank;
    public static IMonTypeDef PetrolEditor;
    public static IMonTypeDef TPcmClient;
    public static IMonTypeDef PetrolServerClient;
    public static IMonTypeDef PetrolServer;
    public static IMonTypeDef Globsoft;
    public static IMonTypeDef LabelPrinter;
    public static IMonTypeDef Exe;
    public static IMonTypeDef LabelScale;
    public static IMonTypeDef PriceChecker;
    public static IMonTypeDef TFleetLoyaltyService;
    public static IMonTypeDef TFleetServiceClient;
    public static IMonTypeDef ElectronicCard;
    public static IMonTypeDef OmniKey3821;
    public static IMonTypeDef DatabaseExchange;
    public static IMonTypeDef PepLoyaltyService;
    public static IMonTypeDef PepLoyCommClient;
    public static IMonTypeDef PePEvService;
    public static IMonTypeDef PePEvCommClient;
    public static IMonTypeDef PePCpService;
    public static IMonTypeDef PePCpCommClient;
    public static IMonTypeDef IlcCpService;
    public static IMonTypeDef ILCCommClient;
    public static IMonTypeDef DisplayUserInterface;
    public static IMonTypeDef CardPanels2;
    public static IMonTypeDef DocDisplayWarehouse;
    public static IMonTypeDef ClientKitchenServer;
    public static IMonTypeDef Android;
    public static IMonTypeDef FBLoyaltyService;

    /**
     * Registration order is kept, so the array from getModuleTypes() starts with undef and then
     * follows the codes 16001, 16002 and so on, with any entries merged by addModuleTypes() after
     * them.
     */
    static ArrayList<IMonTypeDef> moduleTypes = new ArrayList<IMonTypeDef>();

    /**
     * Running initialize() from the constructor means the first instance fills the shared fields
     * and list; a later instance runs it again on the same static list.
     */
    public TMonModuleTypes() {
      initialize();
    }

    /**
     * The list is never cleared here, so each call appends the complete set again, undef included,
     * and reassigns every field to a freshly created definition. Two constructions therefore give
     * a list of 100 entries with each code appearing twice, while the fields point only at the
     * newest objects.
     */
    public static void initialize() {
      undef = moduleUndefined;
      moduleTypes.add(undef);

      // Every entry follows one pattern: a numeric code, a three-letter short code, a fixed Polish
      // description, and the same description looked up in Messages under a TMonConstants key. The
      // factory result goes into a field for direct reference and is then added to the list for
      // enumeration; dropping either step hides the module from one of the two kinds of lookup.
      Printer = TFactoryMonitoring.createModule(16001, "PRN",
        "Sterownik konkretnej drukarki fiskalnej",
        Messages.getInstance().getString("TMonConstants.Sterownik_konretnej_drukarki_fiskalnej")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
      moduleTypes.add(Printer);
      FiscalEventLogger = TFactoryMonitoring.createModule(16002, "FEL",
        "Moduł nadrzędny nad sterownikami drukarek fiskalnych",
        Messages.getInstance().getString("TMonConstants.Modul_nadrzedny_nad" + ")sterownikami_drukarek_fiskalnych")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(FiscalEventLogger);
      CashierEventSerial = TFactoryMonitoring.createModule(16003, "CES",
        "Loguje zdarzenia kasjera na port RS-232 (kamery - monitoring)",
        Messages.getInstance().getString("TMonConstants.Loguje_zdarzenia_kasjera_na_port_RS232_kamery_monitoring")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$
      moduleTypes.add(CashierEventSerial);
      CashierEventTCPIP = TFactoryMonitoring.createModule(16004, "CET",
        "Loguje zdarzenia kasjera na port TCP/IP (kamery - monitoring)",
        Messages.getInstance().getString("TMonConstants.Loguje_zdarzenia_kasjera_na_port_tcpip_kamery_monitoring")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
      moduleTypes.add(CashierEventTCPIP);
      CashierEventLog = TFactoryMonitoring.createModule(16005, "CEL",
        "Moduł logujący zdarzenia kasjera do pliku",
        Messages.getInstance().getString("TMonConstants.Modul_logujacy_zdarzenia_kasjera_do_pliku")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(CashierEventLog);
      Posbc = TFactoryMonitoring.createModule(16006, "PBC",
        "Moduł komunikacyjny IBM Self Checkout",
        Messages.getInstance().getString("TMonConstants.Modul_komunikacyjny_IBM_Self_Checkout")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(Posbc);
      CSTicket = TFactoryMonitoring.createModule(16007, "CST",
        "Moduł obsługi płatności CS Ticket",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_CS_Ticket")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(CSTicket);
      SkiWin = TFactoryMonitoring.createModule(16008, "SKI",
        "Moduł obsługi płatności SkiWin",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_SkiWin")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(SkiWin);
      MPay = TFactoryMonitoring.createModule(16009, "MPY",
        "Moduł obsługi płatności telefonem komórkowym",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_telefonem_komorkowym")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(MPay);
      Elavon = TFactoryMonitoring.createModule(16010, "ELV",
        "Moduł obsługi płatności przez terminale Elavon",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_przez_terminale_Elavon")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
      moduleTypes.add(Elavon);
      CeltoS1 = TFactoryMonitoring.createModule(16011, "CLT",
        "Moduł obsługi płatności przez program Celto S1",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_przez_program_Celto_S1")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
      moduleTypes.add(CeltoS1);
      CeltoI3070 = TFactoryMonitoring.createModule(16012, "CL2",
        "Moduł obsługi płatności przez program Celto I3070 (terminal Ingenico I3070)",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_przez_program_Celto_I13070")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
      moduleTypes.add(CeltoI3070);
      EuroKARTAEMV = TFactoryMonitoring.createModule(16013, "EMV",
        "Moduł obsługi płatności kartami płatniczymi (nowsza wersja z obsługa kart EMV)",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_kartami_platniczymi_nowsza_wersja_z" +
          "_obsluga_kart_EMV"));
      moduleTypes.add(EuroKARTAEMV);
      Polcard26 = TFactoryMonitoring.createModule(16014, "P26",
        "Moduł obsługi płatności kartami płatniczymi przez terminale Polcard VeriFone Vx510",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_kartami_platniczymi_przez_terminale_Polcard_VeriFone")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$
      moduleTypes.add(Polcard26);
      EService = TFactoryMonitoring.createModule(16015, "ESV",
        "Moduł obsługi płatności kartami płatniczymi przez terminale eService VeriFone Vx510",
        Messages.getInstance().getString("TMonConstants.Modul_obslugi_platnosci_kartami_platniczymi_przez_terminale_eService_VeriFone")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$
      moduleTypes.add(EService);
      MagneticStripeReader = TFactoryMonitoring.createModule(16016, "MSR",
        "Czytnik kart magnetycznych",
        Messages.getInstance().getString("TMonConstants.Czytnik_kart_magnetycznych")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(MagneticStripeReader);
      BarcodeReader = TFactoryMonitoring.createModule(16017, "BCR",
        "Czytnik kodów kreskowych",
        Messages.getInstance().getString("TMonConstants.Czytnik_kodow_kreskowych")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(BarcodeReader);
      Drawer = TFactoryMonitoring.createModule(16018, "DRW",
        "Szuflada",
        Messages.getInstance().getString("TMonConstants.Szuflada")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(Drawer);
      Display = TFactoryMonitoring.createModule(16019, "DSP",
        "Wyswietlacz klienta",
        Messages.getInstance().getString("TMonConstants.Wyswietlacz_klienta")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(Display);
      PetrolDistributor = TFactoryMonitoring.createModule(16020, "PLD",
        "Dystrybutor paliwa",
        Messages.getInstance().getString("TMonConstants.Dystrybutory_paliwa")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
      moduleTypes.add(PetrolDistributor);
      PetrolTank = TFactoryMonitoring.createModule(16021, "PLT",
        "Zniornik paliwa",
        Messages.getInstance().getString("TMonConstants.Zbiornik_paliwa")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(PetrolTank);
      PetrolEditor = TFactoryMonitoring.createModule(16022, "PLE",
        "Wizualna reprezentacja dystrybutorów",
        Messages.getInstance().getString("TMonConstants.Wizualna_reprezentacja_dystrybutorow")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(PetrolEditor);
      TPcmClient = TFactoryMonitoring.createModule(16023, "PLC",
        "Aplikacja do odczytu danych z serwera używana przez PC-Market 7",
        Messages.getInstance().getString("TMonConstants.Aplikacja_do_odczytu_danych_z_serwera_uzywana_przez_pc_market")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
      moduleTypes.add(TPcmClient);
      PetrolServerClient = TFactoryMonitoring.createModule(16024, "PSC",
        "Aplikacja kliencka Petrol Servera (wmontowana w PC-POS 7 lub TPcmClient)",
        Messages.getInstance().getString("TMonConstants.Aplikacja_kliencka_Petrol_servera_wmontowana_w_pcpos_lub_TPcmClient")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$
      moduleTypes.add(PetrolServerClient);
      // The short code here is "WWW", matching the description of a WWW-page module rather than
      // the field name, so code that looks entries up by short code must use "WWW".
      PetrolServer = TFactoryMonitoring.createModule(16025, "WWW",
        "Moduł obsługujący strony WWW",
        Messages.getInstance().getString("TMonConstants.Modul_obslugujacy_strony_WWW")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(PetrolServer);
      Globsoft = TFactoryMonitoring.createModule(16026, "GST",
        "Moduł lojalnościowy Globsoft",
        Messages.getInstance().getString("TMonConstants.Modul_lojalnosciowy_globsoft")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(Globsoft);
      LabelPrinter = TFactoryMonitoring.createModule(16027, "PRL",
        "Drukarka etykiet",
        Messages.getInstance().getString("TMonConstants.Drukarka_etykiet")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(LabelPrinter);
      Exe = TFactoryMonitoring.createModule(16028, "EXE",
        "Aplikacja zewnętrzna",
        Messages.getInstance().getString("TMonConstants.Aplikacja_zewnetrzna")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(Exe);
      LabelScale = TFactoryMonitoring.createModule(16029, "SCL",
        "Waga etykietująca",
        Messages.getInstance().getString("TMonConstants.Waga_etykietujaca")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(LabelScale);
      PriceChecker = TFactoryMonitoring.createModule(16030, "PCR",
        "Sprawdzarka cen",
        Messages.getInstance().getString("TMonConstants.Sprawdzarka_cen")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(PriceChecker);
      TFleetLoyaltyService = TFactoryMonitoring.createModule(16031, "FLS",
        "Obsługa domyślnego systemu flotowego - poziom aplikacji",
        Messages.getInstance().getString("TMonConstants.Obsluga_domyslnego_systemu_flotowego_poziom_aplikacji")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$
      moduleTypes.add(TFleetLoyaltyService);
      TFleetServiceClient = TFactoryMonitoring.createModule(16032, "FLC",
        "Obsługa domyślnego systemu flotowego - poziom komunikacji",
        Messages.getInstance().getString("TMonConstants.Obsluga_domyslnego_systemu_flotowego_poziom_komunikacji")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$
      moduleTypes.add(TFleetServiceClient);
      ElectronicCard = TFactoryMonitoring.createModule(16033, "ICC",
        "Karta elektroniczna",
        Messages.getInstance().getString("TMonConstants.Karta_elektroniczna")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(ElectronicCard);
      OmniKey3821 = TFactoryMonitoring.createModule(16034, "OKY",
        "Pinpad OmniKey 3821",
        Messages.getInstance().getString("TMonConstants.Pinpad_OmniKey_3821")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(OmniKey3821);
      DatabaseExchange = TFactoryMonitoring.createModule(16035, "DEE",
        "Moduł wymiany danych z bazą zdalną",
        Messages.getInstance().getString("TMonConstants.Modul_wymiany_danych_z_baza_zdalna")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
      moduleTypes.add(DatabaseExchange);
      PepLoyaltyService = TFactoryMonitoring.createModule(16036, "PES",
        "Serwis lojalnościowy Polskie ePłatności",
        Messages.getInstance().getString("TMonConstants.Serwis_lojalnosciowy_polskie_ePlatnosci")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
      moduleTypes.add(PepLoyaltyService);
      PepLoyCommClient = TFactoryMonitoring.createModule(16037, "PEC",
        "Moduł komunikacyjny serwisu lojalnościowego Polskie ePłatności",
        Messages.getInstance().getString("TMonConstants.Modul_komunikacyjny_serwisu_lojalnosciowego_polskie_eplatnosci")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$
      moduleTypes.add(PepLoyCommClient);
      PePEvService = TFactoryMonitoring.createModule(16038, "PVS",
        "Serwis eVoucher (prepaidów) Polskich ePłatności",
        Messages.getInstance().getString("TMonConstants.Serwis_eVoucher_polskich_ePlatnosci")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
      moduleTypes.add(PePEvService);
      PePEvCommClient = TFactoryMonitoring.createModule(16039, "PVC",
        "Moduł komunikacyjny serwisu eVoucher (prepaidów) Polskie ePłatności",
        Messages.getInstance().getString("TMonConstants.Modul_komunikacyjny_serwisu_eVoucher_polskie_ePlatnosci")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$
      moduleTypes.add(PePEvCommClient);
      PePCpService = TFactoryMonitoring.createModule(16040, "PCS",
        "Serwis kuponów (bonów) Polskich ePłatności",
        Messages.getInstance().getString("TMonConstants.Serwis_kuponow_bonow_polskich_ePlatnosci")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$
      moduleTypes.add(PePCpService);
      PePCpCommClient = TFactoryMonitoring.createModule(16041, "PCC",
        "Moduł komunikacyjny serwisu kuponów (bonów) Polskich ePłatności",
        Messages.getInstance().getString("TMonConstants.Modul_komunikacyjny_serwisu_kuponow_bonow_Polskich_ePlatnosci")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$
      moduleTypes.add(PePCpCommClient);
      IlcCpService = TFactoryMonitoring.createModule(16042, "ILS",
        "Serwis kuponów (bonów) ILC",
        Messages.getInstance().getString("TMonConstants.Serwis_kuponow_bonow_ILC")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(IlcCpService);
      ILCCommClient = TFactoryMonitoring.createModule(16043, "ILC",
        "Moduł komunikacyjny serwisu kuponów (bonów) ILC",
        Messages.getInstance().getString("TMonConstants.Modul_komunikacyjny_serwisu_kuponow_bonow_ILC")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$
      moduleTypes.add(ILCCommClient);
      DisplayUserInterface = TFactoryMonitoring.createModule(16044, "DUI",
        "Interfejs użytkownika dla wyświetlacza LCD 4x20 znaków",
        Messages.getInstance().getString("TMonConstants.Interfejs_uzytkownika_dla_wyswietlacza_LCD_4x20_znakow")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$
      moduleTypes.add(DisplayUserInterface);
      CardPanels2 = TFactoryMonitoring.createModule(16045, "PAN",
        "Panele użytkownika",
        Messages.getInstance().getString("TMonConstants.Panele_uzytkownika")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(CardPanels2);
      DocDisplayWarehouse = TFactoryMonitoring.createModule(16046, "DWH",
        "Moduł komunikacyjny serwera kuchennego",
        Messages.getInstance().getString("TMonConstants.Modul_komunikacyjny_serwera_kuchennego")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(DocDisplayWarehouse);
      ClientKitchenServer = TFactoryMonitoring.createModule(16047, "CKS",
        "Klient (po stronie PC-POS-a) połaczenia do serwera kuchennego",
        Messages.getInstance().getString("TMonConstants.Klient_po_stronie_pocposa_polaczenia_do_serwera_kuchennego")); //$NON-NLS-1$ $NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$ $NON-NLS-5$ $NON-NLS-6$ $NON-NLS-7$ $NON-NLS-8$ $NON-NLS-9$ $NON-NLS-10$ $NON-NLS-11$ $NON-NLS-12$ $NON-NLS-13$ $NON-NLS-14$ $NON-NLS-15$
      moduleTypes.add(ClientKitchenServer);
      Android = TFactoryMonitoring.createModule(16048, "AND",
        "Aplikacje Android",
        Messages.getInstance().getString("TMonConstants.Aplikacje_android")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(Android);
      // The last built-in module takes code 16049; a new module added after it keeps the codes
      // consecutive and keeps list order matching code order.
      FBLoyaltyService = TFactoryMonitoring.createModule(16049, "FBS",
        "Serwis lojalnościowy FreeBee",
        Messages.getInstance().getString("TMonConstants.Serwis_lojalnosciowy_FreeBee")); //$NON-NLS-1$ $NON-NLS-2$
      moduleTypes.add(FBLoyaltyService);
    }

    /**
     * Returns a new array sized to the current list, so callers may change or keep it without
     * affecting the registry, and definitions added later do not show up in an array already
     * returned.
     */
    public IMonTypeDef[] getModuleTypes() {
      return moduleTypes.toArray(new IMonTypeDef[moduleTypes.size()]);
    }

    /**
     * Only entries whose getType() is EType.ModuleType are appended; others are skipped silently.
     * Duplicates are not checked, a null array throws in the for-each loop, and a null element
     * throws when getType() is called on it.
     */
    public void addModuleTypes(IMonTypeDef[] aModuleTypes) {
      for (IMonTypeDef def : aModuleTypes) {
        if (def.getType() == IMonTypeDef.EType.ModuleType) {
          moduleTypes.add(def);
        }
      }
    }
  }

  /**
   * Same get/add contract as IMonModuleTypes, applied to operation definitions.
   */
  public interface IMonOperationTypes {
    public IMonTypeDef[] getOperationTypes();

    public void addOperationTypes(IMonTypeDef[] aOperTypes);
  }

  /**
   * Raw category names as static constants, plus localized counterparts resolved from Messages
   * when an instance is created.
   */
  public static class TMonCategories {
    /**
     * These values are plain Polish strings passed as category identifiers; changing one changes
     * the category value that any definition using the constant is created with.
     */
    public static final String PRODUCT = "Towar";
    public static final String LISTS = "Wykazy";
    public static final String GUI = "GUI";
    public static final String CARD_PANELS = "Panele";
    public static final String DISPENSER = "Dystrubytory";
    public static final String SCALE = "Waga elektroniczna";
    public static final String PAYMENT = "Serwisy płatności";
    public static final String PROGRAM = "PROGRAM";
    /**
     * The LNG_ fields are instance fields, so each new TMonCategories reads its translations from
     * Messages at construction time; a caller needs an instance, not the class, to get them.
     */
    public final String LNG_PRODUCT =  Messages.getInstance().getString("TMonConstants.Towar");
    public final String LNG_LISTS =  Messages.getInstance().getString("TMonConstants.Wykazy");
    public final String LNG_GUI =  Messages.getInstance().getString("TMonConstants.GUI");
    public final String LNG_CARD_PANELS =  Messages.getInstance().getString("TMonConstants.Panele");
    public final String LNG_DISPENSER =  Messages.getInstance().getString("TMonConstants.Dystrybutory");
    public final String LNG_SCALE =  Messages.getInstance().getString("TMonConstants.Waga_elektroniczna");
    public final String LNG_PAYMENT =  Messages.getInstance().getString("TMonConstants.Serwisy_platnosci");
    public final String LNG_PROGRAM =  Messages.getInstance().getString("TMonConstants.Program");
  }

  /**
   * Registry of operation types, working like TMonModuleTypes: a static list shared by all
   * instances, filled by initialize() from the constructor, read as a snapshot and extended by
   * filtered merging.
   */
  public static class TMonOperationTypes implements IMonOperationTypes {

    /**
     * Null until initialize() runs, like the module fields.
     */
    public static IMonTypeDef ProgramStart;
    /**
     * Shared by every instance; order is registration order, ProgramStart first and merged entries
     * after it.
     */
    static ArrayList<IMonTypeDef> operTypes = new ArrayList<IMonTypeDef>();

    /**
     * Package-private, unlike the public initialize() of TMonModuleTypes. Like it, it never clears
     * the list, so each construction appends ProgramStart once more and reassigns the field.
     */
    static void initialize() {
      // An instance is created only to read LNG_PROGRAM, which is an instance field.
      final TMonCategories categories = new TMonCategories();

      // Arguments are code 2000, the Polish name, the raw category "PROGRAM" (same value as
      // TMonCategories.PROGRAM), the localized name, the localized category, and TMonAppTypes.ANY.
      // Reading ANY initializes TMonAppTypes if it has not been initialized yet, so the
      // application list is filled at that point.
      ProgramStart = TFactoryMonitoring.createOperation(2000, "Uruchomienie programu", "PROGRAM",
        Messages.getInstance().getString("TMonConstants.Uruchomienie_programu"), categories.LNG_PROGRAM, TMonAppTypes.ANY); //$NON-NLS-1$
      operTypes.add(ProgramStart);

    }

    /**
     * Constructing the registry is what fills it; a caller that only reads operTypes without
     * constructing one sees an empty list.
     */
    public TMonOperationTypes() {
      initialize();
    }

    /**
     * Returns a fresh array copy of the current list, so later additions are not reflected in an
     * array already handed out.
     */
    public IMonTypeDef[] getOperationTypes() {
      return operTypes.toArray(new IMonTypeDef[operTypes.size()]);
    }

    /**
     * Keeps only entries whose getType() is EType.OperationType; anything else is dropped without
     * notice, and no duplicate check is made.
     */
    public void addOperationTypes(IMonTypeDef[] aOperTypes) {
      for (IMonTypeDef def : aOperTypes) {
        if (def.getType() == IMonTypeDef.EType.OperationType) {
          operTypes.add(def);
        }
      }
    }
  }

  /**
   * Declares the get/add pair for table-name definitions; no implementation is given here.
   */
  public interface IMonTableNameTypes {
    public IMonTypeDef[] getTableNameTypes();

    public void addTableNameTypes(IMonTypeDef[] aTableNameTypes);
  }

  //Typ rodzaju zmiany
  public interface IMonValChangeTypes {
    /**
     * Returns the registered value-change definitions, while the add method below merges extra
     * ones; no implementation is given here.
     */
    public IMonTypeDef[] getValChangeTypes();

    public void addValChangeTypes(IMonTypeDef[] aValChangeTypes);
  }

  /**
   * Fixed set of application types with codes 0 to 7, each with an empty description, collected
   * into one static list.
   */
  public static class TMonAppTypes {
    /**
     * Declared before the constants so the list exists when the static block below runs; static
     * initializers execute in textual order, and moving this line after the block would leave it
     * null there.
     */
    static ArrayList<TMonAppType> appTypes = new ArrayList<TMonAppType>();
    /**
     * ANY, with code 0, is the value used for definitions that apply to every application, as
     * ProgramStart does.
     */
    public static final TMonAppType ANY = new TMonAppType(0, "ANY", "");
    public static final TMonAppType PcPos = new TMonAppType(1, "PcPos", "");
    public static final TMonAppType PcPos7_Param_Config = new TMonAppType(2, "PcPos7_Param_Config", "");
    public static final TMonAppType PosAdmin = new TMonAppType(3, "PosAdmin", "");
    public static final TMonAppType MiniMarket = new TMonAppType(4, "MiniMarket", "");
    public static final TMonAppType PcPos7Petrol = new TMonAppType(5, "PcPos7Petrol", "");
    public static final TMonAppType PcPos7Gastronom = new TMonAppType(6, "PcPos7Gastronom", "");
    public static final TMonAppType PcPos7GastronomNet = new TMonAppType(7, "PcPos7GastronomNet", "");

    static {
      // Adds the constants in code order, so the list holds eight entries with ANY at index 0 and
      // code equal to index for each of them.
      appTypes.add(ANY);
      appTypes.add(PcPos);
      appTypes.add(PcPos7_Param_Config);
      appTypes.add(PosAdmin);
      appTypes.add(MiniMarket);
      appTypes.add(PcPos7Petrol);
      appTypes.add(PcPos7Gastronom);
      appTypes.add(PcPos7GastronomNet);
    }
  }

  /**
   * Returns a fresh array of the eight application types in registration order. Although
   * EMonitoringException is declared, the body never throws it; callers still have to catch or
   * declare it because it appears in the signature.
   */
  static TMonAppType[] getAppTypes() throws EMonitoringException {
    return TMonAppTypes.appTypes.toArray(new TMonAppType[TMonAppTypes.appTypes.size()]);
  }

}
