/*
 * Gathers the numeric and string codes of the pos72db package. These cover document types,
 * description slots, statuses, price levels and loyalty-rule parameters, held as top-level fields
 * of TDbConstants and in nested classes, interfaces and enums. The only code that runs is the
 * field initializers of TDbSelectDateDocumentList, which turn document type numbers into selector
 * strings when that class is initialized. Most int and String fields here are compile-time
 * constants, so the Java compiler copies their values into every class that reads them, and those
 * classes must be recompiled after a value changes. Some groups are numbered without gaps from 0
 * or 1, while others leave gaps or open a second block at 1001, so a value's meaning depends on
 * its group and not just its size.
 */
package pl.com.galnolix.pos72db;

/**
 * The top-level int fields are document type codes. They run 0 through 36 without gaps, then a
 * second block 1001 through 1024 without gaps, then the separate values 1998, 1999 and 2013.
 * ExportDocumentPartSize is declared among them but belongs to none of these blocks, and its value
 * 50 falls outside every one.
 */
public class TDbConstants {

    /**
     * Code 0 is given the name Reserved, so the first named document kind is Receipt = 1. The
     * nested groups IngredientType, FiscalDocType, TaskType, TaskStatus, DiscountRuleLoyaltySystem
     * and PointsRuleLoyaltySystem reserve 0 the same way.
     */
    public static final int Reserved = 0;
    public static final int Receipt = 1;
    public static final int Canceled_receipt = 2;
    public static final int Pay_in = 3;
    public static final int Pay_out = 4;
    public static final int Document_on_open = 5;
    public static final int Document_on_close = 6;
    public static final int Bills = 7;
    /**
     * RECEIPTREFUND is the only code in this block written fully in upper case without
     * underscores. TDbSelectDateDocumentList exposes it under the name ReceiptRefund, so a search
     * for its uses needs both spellings.
     */
    public static final int RECEIPTREFUND = 8;

    public static final int InvoiceForReceipt = 9;
    public static final int Formula = 10;
    public static final int Formula_Correction = 11;
    public static final int ReceiptRefundInvoice = 12;
    public static final int ReceiptExternalRelease = 13;
    public static final int ExternalRelease = 14;
    public static final int Domestic_Release = 15;
    public static final int NOTAOBCIAZENIOWA = 16;
    public static final int WYDANIE_PREZENTU = 17;
    public static final int PRZYJECIE_ZUZYTYCH_OPAKOWAN = 18;
    public static final int DOKUMENT_FIFO = 19;
    
    public static final int FrozenReceipt = 20; // kitchen (receipt to be ordered)

	public static final int SafeOpen = 21;
    public static final int SafeClose = 22;
    public static final int SafePayIn = 23;
    public static final int SafePayOut = 24;
    public static final int SafeAcceptation = 25;

    public static final int SafeRelease = 26;
    public static final int SafeInventory = 27;

    public static final int ZamowienieKuchenne=28;
    public static final int FakturaFiskalna = 29;
    public static final int FakturaFiskalnaKorekta = 30;

    public static final int FakturaVat = 31;
    
    public static final int Document_on_close_group=32;
    
    public static final int OrderFromCustomer = 33;
    public static final int ReceiptCopyForInvoice = 34;
    
    public static final int OrderFromCustomerCopy = 35;
    public static final int ZamrozenieRemanentu=36;
    
    
    /**
     * The second block of document codes starts here at 1001, and nothing in this class names the
     * values 37 through 1000. The warehouse-side names continue without gaps up to WZOczekujacy =
     * 1024.
     */
    public static final int ExternalDelivery = 1001;
    public static final int InternalDelivery = 1002;
    public static final int InternalOrder = 1003;
    public static final int InternalDeliveryCorrection = 1004;
    public static final int Inventory = 1005;
    public static final int Reclamation = 1006;
    public static final int Waste = 1007;
    public static final int ExternalDeliveryCorrection = 1008;
    public static final int InternalIssue = 1009;
    public static final int ZwrotDoDostawcy = 1010;
    public static final int Kontrakt = 1011;
    public static final int ZamowienieZewnetrzne = 1012; // order for supplier
    public static final int PrzesuniecieTowarowPrzecenionych = 1013;
    public static final int ZmianaStawekVat = 1014;
    public static final int WydanieZewnetrzne = 1015;
    public static final int ObrotOpakowaniami = 1016;
    
    
    public static final int Tymczasowy = 1017;
    public static final int PoprzedniaWersja = 1018;
    public static final int Stan_Stacji = 1019;
    public static final int PW =  1020;   // przyjecie wewnętrzne 
    public static final int RW =  1021;   // rozchod wewnętrzny
    public static final int BO =  1022;    // Bilans otwarcia
    public static final int PrzerzutMW =  1023;   // Przerzut między magazynami
    
    public static final int WZOczekujacy =  1024;
    
    public static final int FiscalReportList= 1998;
    /**
     * This top-level Lot (1999) is a document code and has nothing to do with
     * ReceiptItemIndexType.Lot (12). Inside ReceiptItemIndexType the simple name Lot resolves to
     * the nested field, so code there must write TDbConstants.Lot to reach this one.
     */
    public static final int Lot= 1999;

    public static final int HotelExternalRelease = 2013;
    
    /**
     * Declared among the document codes but not used as one: no other constant here is derived
     * from it, and its value 50 lies outside both type-code blocks.
     */
    public static final int ExportDocumentPartSize=50;

    /**
     * Holds the same two member names as ZamowienieOdOdbiorcyPodTyp below but with the values
     * swapped: here the first is 0 and the second 1, there the reverse. Moving a value between the
     * two groups must go by member name, because copying the number across flips its meaning.
     */
    public static class ZamowienieOdOdbiorcyPodTypPCM {
        public static final int ZamowienieOdObiorcyZwykle = 0;
        public static final int ZamowienieOdObiorcyZeSklepuInternetowego = 1;
    }

    public static class ZamowienieOdOdbiorcyPodTyp {
        public static final int ZamowienieOdObiorcyZeSklepuInternetowego = 0;
        public static final int ZamowienieOdObiorcyZwykle = 1;
    }

    public static class ProductStatusOrd {
        public static final int NieUstawiono = 0;
        public static final int Rekomendowany = 1;
        public static final int Obowiazkowy = 2;
        public static final int Wyprzedaz = 3;
    }

    /**
     * As with every Java enum, ordinal() and values() follow declaration order, here 0, 1 and 2,
     * and valueOf matches the exact constant names. Reordering the constants changes any stored
     * ordinal, and renaming one breaks lookup by name.
     */
    public enum OrderItemsRealizationStrategy {
        onlyAvailableItems,
        decreaseQuantityItem,
        fullQuantityItem
    }

    /**
     * Four input modes numbered 0 through 3 without gaps.
     */
    public static class InputMethodType {
        public static final int PRICE_QUANTITY = 0;
        public static final int VALUE_QUANTITY = 1;
        public static final int PRICE_VALUE = 2;
        public static final int BULLPACK = 3;
    }

    /**
     * Only two kinds, 0 and 1, and both names begin LicensePlateForCustomer. They differ only in
     * the trailing word Card.
     */
    public static class LicensePlateType {
        public static final int LicensePlateForCustomer = 0;
        public static final int LicensePlateForCustomerCard = 1;
    }

    // selectors of document lists: document type, optionally followed by ":" and a qualifier
    public static class TDbSelectDateDocumentList {
        /**
         * These four private pieces are string literals and therefore compile-time constants.
         * Every qualifier is attached after the ":" separator, except postfixWith, which is glued
         * straight between two type numbers with no separator.
         */
        private static final String separator = ":";
        private static final String postfixAcceptation = "A";
        private static final String postfixUpdate = "U";
        private static final String postfixWith = "WITH";

        /**
         * The type number is qualified with TDbConstants because this class declares its own field
         * named Receipt. An unqualified Receipt here would be a self-reference in its own
         * initializer and would not compile. Because String.valueOf is a method call, none of
         * these selectors is a compile-time constant. They are computed once at class
         * initialization in textual order, so each composed selector must stay below the fields it
         * concatenates, or the compiler rejects it as an illegal forward reference.
         */
        public static final String Receipt = String.valueOf(TDbConstants.Receipt);
        public static final String ReceiptExternalRelease = String.valueOf(TDbConstants.ReceiptExternalRelease);
        public static final String ExternalRelease = String.valueOf(TDbConstants.ExternalRelease);
        public static final String InvoiceForReceipt = String.valueOf(TDbConstants.InvoiceForReceipt);
        public static final String ReceiptRefundInvoice = String.valueOf(TDbConstants.ReceiptRefundInvoice);
        public static final String Domestic_Release = String.valueOf(TDbConstants.Domestic_Release);
        public static final String ReceiptRefund = String.valueOf(TDbConstants.RECEIPTREFUND);
        public static final String ExternalDelivery = String.valueOf(TDbConstants.ExternalDelivery);
        /**
         * Concatenation yields "1001:A". ExternalDeliveryUpdate below yields "1001:U".
         */
        public static final String ExternalDeliveryAccceptation = ExternalDelivery + separator + postfixAcceptation;
        public static final String ExternalDeliveryUpdate = ExternalDelivery + separator + postfixUpdate;
        public static final String ExternalDeliveryCorrection = String.valueOf(TDbConstants.ExternalDeliveryCorrection);
        /**
         * No separator is used here, so the result is "1001WITH1008": the delivery code, the
         * literal WITH, then the correction code. InternalDeliveryWithCorrection gives
         * "1002WITH1004" the same way.
         */
        public static final String ExternalDeliveryWithCorrection = ExternalDelivery + postfixWith + ExternalDeliveryCorrection;
        public static final String Reclamation = String.valueOf(TDbConstants.Reclamation);
        public static final String ReclamationUpdate = Reclamation + separator + postfixUpdate;
        public static final String ReclamationAccceptation = Reclamation + separator + postfixAcceptation;
        /**
         * The qualifier is the literal "2", giving "1006:2", and is not taken from
         * ReclamationStatus. The next three selectors do read ReclamationStatus, giving "1006:6",
         * "1006:5" and "1006:4:1", so renumbering that interface changes those three but not this
         * one.
         */
        public static final String ReclamationActive = Reclamation + separator + "2";
        public static final String ReclamationRejected = Reclamation + separator + ReclamationStatus.odrzucona;
        public static final String ReclamationPositive = Reclamation + separator + ReclamationStatus.wymiana;
        /**
         * Carries two qualifiers, the przyjecieZwrotu status 4 and then a literal 1, for a full
         * value of "1006:4:1".
         */
        public static final String ReclamationToRefund = Reclamation + separator + ReclamationStatus.przyjecieZwrotu + separator + "1";
        /**
         * ZwrotDoDostawcy needs no qualification because this class has no field of that name.
         * String concatenation writes the int in decimal, so this value is "1010:1" and
         * ReturnInternal is "1010:0".
         */
        public static final String ReturnExternal = String.valueOf(ZwrotDoDostawcy) + separator + ReturnType.ExternalDeliveryReturn;
        public static final String ReturnInternal = String.valueOf(ZwrotDoDostawcy) + separator + ReturnType.InternalDeliveryReturn;
        public static final String InternalOrder = String.valueOf(TDbConstants.InternalOrder);
        public static final String InternalOrderAcceptation = InternalOrder + separator + postfixAcceptation;
        public static final String InternalOrderUpdate = InternalOrder + separator + postfixUpdate;
        public static final String OrderFromCustomer = String.valueOf(TDbConstants.OrderFromCustomer);
        public static final String OrderFromCustomerAcceptation = OrderFromCustomer + separator + postfixAcceptation;
        public static final String OrderFromCustomerUpdate = OrderFromCustomer + separator + postfixUpdate;
        /**
         * The public name ExternalOrder differs from the source constant ZamowienieZewnetrzne, and
         * the value is "1012". ExternalIssue ("1015"), ProductShift ("1013") and PackageRotation
         * ("1016") are also renamed from their source constants.
         */
        public static final String ExternalOrder = String.valueOf(ZamowienieZewnetrzne);
        public static final String InternalDelivery = String.valueOf(TDbConstants.InternalDelivery);
        public static final String InternalDeliveryAccceptation = InternalDelivery + separator + postfixAcceptation;
        public static final String InternalDeliveryUpdate = InternalDelivery + separator + postfixUpdate;
        public static final String InternalDeliveryCorrection = String.valueOf(TDbConstants.InternalDeliveryCorrection);
        public static final String InternalDeliveryWithCorrection = InternalDelivery + postfixWith + InternalDeliveryCorrection;
        public static final String InternalIssue = String.valueOf(TDbConstants.InternalIssue);
        public static final String ExternalIssue = String.valueOf(WydanieZewnetrzne);
        public static final String Waste = String.valueOf(TDbConstants.Waste);
        public static final String WasteUpdate = Waste + separator + postfixUpdate;
        public static final String Formula = String.valueOf(TDbConstants.Formula);
        public static final String ProductShift = String.valueOf(PrzesuniecieTowarowPrzecenionych);
        public static final String Inventory = String.valueOf(TDbConstants.Inventory);
        public static final String InventoryUpdate = Inventory + separator + postfixUpdate;
        /**
         * The qualifier here is the number 1, not a letter postfix, so the value is "1005:1",
         * while InventoryUpdate is "1005:U".
         */
        public static final String InventoryAnalyse = Inventory + separator + "1";
        public static final String PackageRotation = String.valueOf(ObrotOpakowaniami);
        public static final String PackageRotationUpdate = PackageRotation + separator + postfixUpdate;
        public static final String PW = String.valueOf(TDbConstants.PW);
        public static final String RW = String.valueOf(TDbConstants.RW);
        public static final String Pay_in = String.valueOf(TDbConstants.Pay_in);
        public static final String FakturaVat = String.valueOf(TDbConstants.FakturaVat);
        /**
         * This is the only selector that does not begin with a document number. String.valueOf of
         * a String returns that same text, so the value is just "AggregatedList".
         */
        public static final String AggregatedList = String.valueOf("AggregatedList");
    }

    /**
     * Interface fields are implicitly public, static and final, so these are compile-time
     * constants. Their values 0 and 1 end up after the separator in the ReturnInternal and
     * ReturnExternal selectors.
     */
    public interface ReturnType {
        int InternalDeliveryReturn = 0;
        int ExternalDeliveryReturn = 1;
    }

    /**
     * Numbering starts at 1 and no price level is named 0. These are int codes, separate from the
     * enum InternalReturnDocumentPriceLevel, although both have a member called RetailPrice.
     */
    public interface PriceLevel {
        int RetailPrice = 1;
        int WholesalePrice = 2;
        int NightPrice = 3;
        int AdditionalPrice = 4;
        int PurchasePrice = 5;
        int WarehousePrice = 6;
    }

    /**
     * This class has package access, so only code in pl.com.galnolix.pos72db can read this key. The
     * field is neither final nor private, so any code in the package can reassign it.
     */
    static class ConfigGroup {

        static String DocDescription = "_docDescription";//lista opisow dokumentu
    }

    /**
     * Station kinds numbered 0 through 5 without gaps.
     */
    public static class PosType {

        public static final int Printer = 0;
        public static final int SupervisorBackOffice = 1;
        public static final int MinimarketBackOffice = 2;
        public static final int LabelScale = 3;
        public static final int PriceChecker =4; // sprawdzarka do cen
        public static final int AndroBiller =5;

        
    }
    
    
    

    /**
     * Three codes, 0 to 2, with 0 reserved as in the top-level document codes.
     */
    public static class IngredientType {

        public static final int Reserved = 0;
        public static final int ImportDataExchange = 1;
        public static final int ProductShift = 2;


    }

    /**
     * Written as an interface, so the explicit public static final on its fields only repeats what
     * the language already applies.
     */
    public interface FiscalDocType {

        public static final int Reserved = 0;
        public static final int DailyReport = 1;

    }

    public static class CashierClearingType {

        public static final int CashierClearing = 0;
        public static final int CashierPartClearing = 1;

    }

    /**
     * The PCL pair repeats the default pair's values plus 1000: CouponDefaultUsed 1 matches
     * CouponPCLUsed 1001, and CouponDefaultValue 2 matches CouponPCLValue 1002. No member is named
     * 0.
     */
    public static class CashierClearingDescriptionType {

        public static final int CouponDefaultUsed = 1;
        public static final int CouponDefaultValue = 2;
        public static final int CouponPCLUsed = 1001;
        public static final int CouponPCLValue = 1002;

    }

    /**
     * Slot codes run from 0 to 117 without gaps or duplicates, and the next free value is 118.
     */
    public interface ReceiptDescriptionType {

        public static final int Default = 0;//Domyslny opis paragonu
        public static final int DocumentTextComment = 1; //komentarz do dokumentu

        public static final int ReceipRefundCashOutDescription = 2;
        public static final int InvoiceAddtionalInfoRegistrationNumber = 3;
        public static final int InvoiceAddtionalInfoName = 4;
        public static final int InvoiceAddtionalInfoMeterInfo = 5;
        public static final int InvoiceAddtionalInfoComment = 6;
        public static final int InvoiceAddtionalInfoCarType = 7;
        public static final int DocumentSource = 8;

        public static final int ZmianaTime = 9;
        public static final int TextInfo = 10;
        public static final int KitchenInfo = 11;

        public static final int ExportedReceipt = 12;
        public static final int SendedPart = 13;


        public static final int PcmCustomerId = 14;
        public static final int NotChangeStockOnPcmSynchronization = 15;
        
        public static final int AirlineTicket = 16; // linia i nr biletu

        public static final int ReceiptQuestion = 17;
        public static final int KitchenComment = 18; // KOMENTARZ KUCHENNY
        public static final int GastroTableNumber = 19; // Numer stolika
        public static final int RecEditorInfo = 20;
        public static final int Tandems = 21;

        public static final int ExtRecInfo = 22;
        public static final int ExtRecItemsInfo = 23;
        public static final int ChangedByFifo = 24; // dokument zmieniony przez Fifo
        public static final int UpdatetByPcm = 25;

        public static final int GastroComments = 26;
        public static final int ReceiptPaymentHistory = 27; // historia platnosci
        public static final int ReclamationReason = 28; // powod reklamacji
        public static final int ReclamationRealisation = 29; // sposób realizacji
        public static final int ReclamationDecision = 30; // decyzja
        public static final int OperationDateAfterAccept = 31;
        public static final int FrozenKitchenOrderStatus = 32;
        public static final int InventoryLotCleared = 33;
        public static final int CustomerNip = 34;
        public static final int ApplicationType = 35;
        /**
         * Inside this interface the simple name ReturnType means this int field, 36, and not the
         * nested interface TDbConstants.ReturnType. Code placed here would need the qualified name
         * to reach ExternalDeliveryReturn or InternalDeliveryReturn.
         */
        public static final int ReturnType = 36;

        public static final int ItemTandemGroup = 37;
        public static final int ItemTandemParent = 38;

        public static final int KitchenInfoPosNo = 39;
        public static final int KitchenInfoOrderNo = 40; // Nr zamówienia
        public static final int KitchenInfoOrderTime = 41; // Czas zamówienia
        public static final int FrozenKOSOrderStatus = 42; // Status zamowienia
        public static final int FrozenKOSOperatorLogin = 43; // Login operatora ktory zakonczyl zamowienie
        
        public static final int FrozenKOSDoneMessage = 44;

        public static final int ReceiptRefundComment2 = 45;

        public static final int TransactionUUID = 46; // unikalny identyfikator danej transakcji

        public static final int InvoiceDateOfSale = 47;

        public static final int OriginalReceiptExtId = 48;

        public static final int ServiceRequestId = 49; // id zlecenia serwisowego

        public static final int ServiceOfflineResponse = 50;

        public static final int SmsSentDateTime = 51; // data wyslania smsa

        public static final int DeliveryInTransit = 52;
        
        public static final int FrozenReceiptLastEditedPosId = 53;
        public static final int InvoicePaidIn = 54;
        public static final int InvoicePaymentFormType = 55;
        public static final int LockedForEdition = 56;
        public static final int LockedForEditionGastro = 57;
        public static final int PcmDokZmiana= 58;
        
        /**
         * The zntxDruk codes occupy 59 to 74, and each zntxPlatnikDruk code with the same suffix
         * is exactly 16 higher, so Nazwa 59 pairs with 75 and KrajKod 74 pairs with 90. The later
         * Przelew pairs break this rule: 95 and 96 pair with 97 and 98, a gap of 2.
         */
        public static final int zntxDrukNazwa = 59;
        public static final int zntxDrukNIP= 60;
        public static final int zntxDrukUlica= 61;
        public static final int zntxDrukKod= 62;
        public static final int zntxDrukMiasto= 63;
        public static final int zntxDrukAdres= 64;
        public static final int zntxDrukBank= 65;
        public static final int zntxDrukKonto= 66;
        public static final int zntxDrukNrDomu= 67;
        public static final int zntxDrukNrLokalu= 68;
        public static final int zntxDrukWojewodztwo= 69;
        public static final int zntxDrukPowiat= 70;
        public static final int zntxDrukGmina= 71;
        public static final int zntxDrukPoczta= 72;
        public static final int zntxDrukKrajNazwa= 73;
        public static final int zntxDrukKrajKod= 74;
        public static final int zntxPlatnikDrukNazwa= 75;
        public static final int zntxPlatnikDrukNIP= 76;
        public static final int zntxPlatnikDrukUlica= 77;
        public static final int zntxPlatnikDrukKod= 78;
        public static final int zntxPlatnikDrukMiasto= 79;
        public static final int zntxPlatnikDrukAdres= 80;
        public static final int zntxPlatnikDrukBank= 81;
        public static final int zntxPlatnikDrukKonto= 82;
        public static final int zntxPlatnikDrukNrDomu= 83;
        public static final int zntxPlatnikDrukNrLokalu= 84;
        public static final int zntxPlatnikDrukWojewodztwo= 85;
        public static final int zntxPlatnikDrukPowiat= 86;
        public static final int zntxPlatnikDrukGmina= 87;
        public static final int zntxPlatnikDrukPoczta= 88;
        public static final int zntxPlatnikDrukKrajNazwa= 89;
        public static final int zntxPlatnikDrukKrajKod= 90;
        
        public static final int CashierShiftType = 91;
        
        public static final int OrderFromCustomerPayment= 92;
        public static final int OrderFromCustomerCreateDocument= 93;
        
        public static final int AndroBillerFlag= 94;
        
        public static final int zntxDrukPrzelew1 = 95;
        public static final int zntxDrukPrzelew2 = 96;
        public static final int zntxPlatnikDrukPrzelew1 = 97;
        public static final int zntxPlatnikDrukPrzelew2 = 98;       
        public static final int zntxFiscalPrinterUniqueNumber = 99;
        public static final int zntxReceiptWeight = 100;
        
        /**
         * The ten zntxTekst codes equal 100 plus their suffix, from zntxTekst1 = 101 to
         * zntxTekst10 = 110.
         */
        public static final int zntxTekst1 = 101;
        public static final int zntxTekst2 = 102;

        public static final int zntxTekst3 = 103;
        public static final int zntxTekst4 = 104;
        public static final int zntxTekst5 = 105;

        public static final int zntxTekst6 = 106;
        public static final int zntxTekst7 = 107;
        public static final int zntxTekst8 = 108;

        public static final int zntxTekst9 = 109;
        public static final int zntxTekst10 = 110;

        public static final int zntxCustomerCannotBeChanged = 111;

        public static final int LoyaltyTransactionId = 112; //id transakcji punktowej 
        public static final int roomReservationId = 113; //id rezerwacji
        public static final int DeliveryDriverId = 114;
        
        public static final int OrgPosNumber = 115;
        public static final int OrgSystemNumber = 116;
            
        public static final int FakturaDoParInfo = 117;
    }

    /**
     * Holds a single code, 0.
     */
    public static class ReceiptCouponType {

        public static final int Default = 0;

    }

    /**
     * Shift states numbered 0 through 5 without gaps.
     */
    public static class OperatorShiftStatus {

        public static final int Open = 0;
        public static final int Close = 1;
        public static final int Lock = 2;
        public static final int CloseAndCleared = 3;
        public static final int CloseAndClearedAndDayClosed = 4;
        public static final int ServiceOpen = 5;

    }

    /**
     * The regular codes are 0 to 2, and InActivePromotion alone sits at 1001, outside that run.
     */
    public static class PricePlanType {
        public static final int Default = 0;// plan regularnych cen
        public static final int ProgrammedPriceChange = 1;
        public static final int Promotion = 2;
        public static final int InActivePromotion = 1001;
    }

    /**
     * Pending states numbered 0 through 4 without gaps.
     */
    public static class ReceiptIsPendingType {

        public static final int Default = 0;
        public static final int IsPending = 1;
        public static final int IsWaitingForSendingViaEDI = 2;
        public static final int UnfinishedDoc = 3;
        public static final int SendToBlockEdit = 4;
    }

    /**
     * Both formats are string constants. "PCM5" begins with the same three characters as "PCM", so
     * a prefix test for "PCM" matches both, while equals tells them apart.
     */
    public interface EdiFormat {
        String pcm = "PCM";
        String pcm5 = "PCM5";
    }

    /**
     * Owner tags are plain strings whose text is the same as their field names.
     */
    public interface PendingOwner {
        String EdiImport = "EdiImport";
        String MarketImp = "MarketImp";
        String Unfinished = "Unfinished";
    }

    /**
     * The report tasks use 1 to 3, with 0 reserved, and a separate block 1001 to 1003 follows.
     */
    public static class TaskType {

        public static final int Reserved = 0;
        public static final int FiscalReportDaily = 1;
        public static final int PeriodReportShort = 2;
        public static final int PeriodReportFull = 3;

        public static final int BrakRaportuDobowego = 1001;
        public static final int LukaWRaportachDobowych = 1002;
        public static final int NadmiarowyRaportDobowy = 1003;

    }

    /**
     * Task states numbered 0 through 4, with 0 reserved.
     */
    public static class TaskStatus {

        public static final int Reserved = 0;

        public static final int Acknolege = 1;

        public static final int OK = 2;
        public static final int Error = 3;
        public static final int Request = 4;
    }

    /**
     * Index codes run from 0 to 24 without gaps. Petrol and the fields from BaseItemExtId down are
     * final, but description through Comment2 are not.
     */
    public static class ReceiptItemIndexType {
        
        public static final int Petrol = 0;
        /**
         * This field and the ones after it up to Comment2 lack final, so they are not compile-time
         * constants. They cannot appear as switch case labels, are not copied into other classes
         * at compile time, and are read at run time.
         */
        public static int description = 1;
        public static int serialNumber = 2;
        public static int PowiazaniePoz =3;
        public static int ParentUUID =4;
        public static int ExtRecItemInfo = 5;
        /**
         * Same name as ReceiptDescriptionType.GastroComments, which is 26, while this index is 6.
         * ProductDescriptionType.DescType_GastroComments is 7, so the qualifier decides which code
         * is meant.
         */
        public static int GastroComments = 6;
        public static int ModifiedForKitchen =7;
        public static int StornoTypeForKitchen =8;
        public static int UUID =9; // unikalny ID pozycji
        public static int SentToKitchen =10;
        public static int ParentReceiptItemId = 11;
        public static int Lot =12;
        public static int Comment1 = 13;
        public static int Comment2 = 14;
        public static final int BaseItemExtId = 15;
        public static final int ItemRelatedInfo = 16;
        public static final int ItemOrderForKitchen = 17;
        public static final int CommentsToItem = 18;
        public static final int ItemRelatedInfoExt = 19;
        public static final int ItemChangedPriceRetail = 20;
        public static final int SkladnikZestawuProduktUUID = 21;
        public static final int LinkItemToOrderFromCustomerItem = 22;
        public static final int StockQuantity = 23; 
        public static final int DiscountName = 24; 
}

    /**
     * Three states, 0 to 2.
     */
    public interface CorrectedReceiptType {

        public static final int NotCorrected = 0;
        public static final int CorrectedNotReaded = 1;
        public static final int CorrectedReaded = 2;

    }

    /**
     * Order states numbered 0 through 7 without gaps.
     */
    public interface OrderStatus {

        public static final int Oczekujace = 0;
        public static final int Odrzucone = 1;
        public static final int Potwierdzone = 2;
        public static final int Wrealizacji = 3;
        public static final int CzesciowoZrealizowane = 4;
        public static final int Zrealizowane = 5;
        public static final int Przygotowane = 6;
        public static final int ZrealizowanePDFEmail = 7;

    }

    /**
     * Link kinds run from 0 to 23 without gaps.
     */
    public static class ReceiptToReceiptType {

        public static final int Default = 0;
        public static final int InvoiceToReceipt = 1;
        public static final int RefundToReciept = 2;
        public static final int CashTransferToRefund = 3;
        public static final int FormulaToReceipt = 4;
        public static final int FormulaCorrectiveToRefund = 5;
        public static final int ReclamationForReceipt = 6;
        public static final int ReturnForDocument = 7;
        public static final int PackagesRotationToReceipt = 8;
        public static final int TemporaryDocumentToReceipt = 9; // dokument tymczasowy
        public static final int PreviousVersionToReceipt = 10;
        public static final int SafeCloseToOpen = 11;
        public static final int SafeInventoryPayIn = 12;
        public static final int SafeInventoryPayOut = 13;
        public static final int FrozenToFrozen = 14;
        public static final int RefundToReclamation = 15;
		public static final int ReceiptToFrozen = 16;
		public static final int InvoiceVatToWZ = 17;
        public static final int PayInToInvoiceVat = 18;
        public static final int CashierShiftCloseGroup = 19;
        public static final int FormulaToDocument = 20;
        public static final int InvoiceCorrectionToInvoice = 21;
        public static final int CreatedByOrderFromCustomer = 22;

        public static final int FormulaToFormula = 23;

    }

    /**
     * Statuses run from 0 to 6. The values 6, 5 and 4 are written into the ReclamationRejected,
     * ReclamationPositive and ReclamationToRefund selectors, so renumbering here changes those
     * strings as well.
     */
    public interface ReclamationStatus {

        public static final int przyjeta = 0;
        public static final int wRozpatrzeniu = 1;
        public static final int uRzeczoznawcy = 2;
        public static final int naprawa = 3;
        public static final int przyjecieZwrotu = 4;
        public static final int wymiana = 5;
        public static final int odrzucona = 6;
    }

    /**
     * Two states, 0 and 1.
     */
    public static class DocExtStatus {
        public static final int DEFAULT = 0;
        public static final int INVOICE_VAT_CREATED_FROM_RECEIPT = 1;
    }

    /**
     * Customer description slots numbered 0 through 16 without gaps.
     */
    public interface CustomerDescriptionType {
        int Default = 0;
        int LicensePlates = 1;
        int CarDriverNames = 2;
        int Imie = 3;
        int Nazwisko = 4;
        int Haslo = 5;
        int OdbPlatnik = 6;
        int DostPlatnik = 7;
        int PlatnikKontrahenta = 8;
        int ZgodaNaPrzetwarzanieDanychOsobowych = 9;
        int FleetCentralId = 10;
        int CzynnyPodatnikUE = 11;
        int CzynnyPodatnikNonUE = 12;
        int CzynnyPodatnikVat = 13;
        int BlokadaSprzedazy = 14;
        int CzynnyPodatnikVatDataSprawdzenia = 15;
        int OkresRozliczeniowy = 16;
    }

    /**
     * Two slots, 0 and 1.
     */
    public interface DocumentSSDescriptionType {
        int DocumentSS_Hose_Description = 0;
        int DocumentSS_Tank_Description = 1;
    }

    /**
     * The suffix and the value do not line up for every member: DescType_Description_1 is 0
     * because FleetCode takes 1, while DescType_Description_2 to _5 equal their suffix. All codes
     * from 0 to 17 are used.
     */
    public interface ProductDescriptionType {
        int DescType_Description_1 = 0;
        int FleetCode = 1;
        int DescType_Description_2 = 2;
        int DescType_Description_3 = 3;
        int DescType_Description_4 = 4;
        int DescType_Description_5 = 5;
        int DescType_DiscountLimits = 6;
        int DescType_GastroComments = 7;
        int SaleDestination = 8;
        int DiscountedProductCode = 9;
        int StanCentralnegoMagazynu = 10;
        int GastroSerwisProc = 11;
        int KitchenPrinterNumberTab = 12;
        int DanieNaWage = 13;
        int ZestawJakoReceptura = 14;
        int UslugaGastronomiczna = 15;
        int UslugaCateringowa = 16;
        int PrintNotLabelOnReceipt = 17;
    }

    /**
     * Each DescriptionN equals 100 plus N, from 101 to 104.
     */
    public interface LotStoreParam {
        int Description1 = 101;
        int Description2 = 102;
        int Description3 = 103;
        int Description4 = 104;
    }

    /**
     * Numbering starts at 1, and no lot type is named 0.
     */
    public interface LotType {
        int defaultValue = 1;
        int storno = 2;
        int notRelatedToLot = 3;
        int fifoLot = 4;
    }

    /**
     * Source kinds numbered 0 through 4 without gaps.
     */
    public interface DocumentSourceType {

        public static final int unknown = 0;
        public static final int pos = 1;
        public static final int minimatket = 2;
        public static final int exchange = 3;
        public static final int edi = 4;

    }

    /**
     * Declaration order fixes ordinal() at 0, 1 and 2. This RetailPrice is an enum constant,
     * separate from the int PriceLevel.RetailPrice = 1.
     */
    public enum InternalReturnDocumentPriceLevel {
        PurchaseStandardPrice,
        PurchaseWarehousePrice,
        RetailPrice
    }

    /**
     * Each prefix is a single upper-case letter.
     */
    public static class PointsRulePrefixExternalId {

        public static final String PrefixPCL = "P";
        public static final String PrefixLP = "L";

    }

    /**
     * Each prefix is three digits, and each Long variant swaps the leading 9 for 8 and keeps the
     * last two digits, so Points "991" pairs with PointsLong "891". Within each family the last
     * two digits 90 to 93 tell the kinds apart.
     */
    public static class PCLoyaltyPrefixCouponCode {

        public static final String Offline = "990";
        public static final String OfflineLong = "890";
        
        public static final String Points = "991";
        public static final String PointsLong = "891";
        public static final String Voucher = "992";
        public static final String VoucherLong = "892";
        public static final String Online = "993";
        public static final String OnlineLong = "893";

    }

    /**
     * Only 0 and 2 are named, and no member takes the value 1.
     */
    public static class PointsRuleProductType {

        public static final int DISCOUNT = 0;
        public static final int TRIGGER = 2;

    }

    /**
     * Codes 0 to 2, with 0 reserved.
     */
    public static class DiscountRuleLoyaltySystem {

        public static final int Reserved = 0;
        public static final int DiscountForReceipt = 1;
        public static final int NewCustomerCard = 2;

    }

    /**
     * Codes are sparse, from 0 through 120 with large gaps such as 21 to 30 and 71 to 90, so the
     * group cannot be walked as a continuous range.
     */
    public static class PointsRuleParamType {

        public static final int Excluded = 0;

        public static final int ZNACZENIE_ASORTYMENTY_WYZWALAJACE = 1;
          
        public static final int ZNACZENIE_PREFIXKODU_LUB_PROG_Z_WYKL_ASORT_DLA_REG_PUNKT_PROP = 5;
        
        public static final int ZNACZENIE_OGR_LICZBY_TOW_RAB = 9;
        public static final int ZNACZENIE_OGRPODSTAWYRABATU = 10;
        public static final int ZNACZENIE_TOWARY = 11;
        public static final int ZNACZENIE_ASORTYMENTY = 12;
        public static final int ZNACZENIE_WYZWALACZ_TOWAR = 15;
        public static final int ZNACZENIE_WYZWALACZ_ASORTYMENTY = 16;
        public static final int ZNACZENIE_KODPROMOEMISJA = 20;
        public static final int ZNACZENIE_KODPROMO = 21;

        public static final int ZNACZENIE_GODZ_OD = 30;
        public static final int ZNACZENIE_GODZ_DO = 31;
        public static final int ZNACZENIE_GODZ_DNI_TYGODNIA = 32;

        public static final int ZNACZENIE_ZAOKRRABATU = 40;

        public static final int ZNACZENIE_INFONAKUPON = 50;
        public static final int ZNACZENIE_REKLAMANAPARAGONIE = 51;
        public static final int ZNACZENIE_TEKST_POD_RABATOWANA_POZYCJA = 52;
        public static final int ZNACZENIE_TRYB_KOMUNIKATU = 55;
        public static final int ZNACZENIE_TRYB_WYLICZANIA_PROGU = 60;

        public static final int ZNACZENIE_GRAFIKA_0 = 70;
        public static final int ZNACZENIE_GRAFIKA_1 = 71;
        public static final int ZNACZENIE_TRYB_REGULASKLEP = 90;

        public static final int ZNACZENIE_ID_PCM_119 = 119;
        public static final int ZNACZENIE_MPLATFORM_PROMOTIONID = 120;

    }

    /**
     * Four runs share this numbering: 0 to 3, the scattered codes 10, 14, 15 and 17, a run from
     * 100 to 112 without gaps, and the single value 9999.
     */
    public interface PointsRuleLoyaltySystem {

        public static final int Reserved = 0;
        public static final int ProportionalValue = 1;
        public static final int ProductMix = 2;
        public static final int ProductAny = 3;
        public static final int FiscalPresent = 10;
        public static final int PresentIssue = 14;
        public static final int NoPoints = 15;
        public static final int Package = 17;
        
        
        
        public static final int RabatProc_ZRekiNaParagon = 100;
        public static final int RabatProc_ZRekiNaPozycje = 101;
        public static final int RabatProc_WidelkiRabatowe = 102;
        public static final int RabatProc_KartotekaKlienta = 103;
        public static final int RabatProc_KartotekaTowaru = 104;
        public static final int RabatProc_PoziomyRabatowe =105; 
        public static final int RabatProc_RegulRabatowych = 106; 
        public static final int ZmianaCenyZReki = 107;
        public static final int RabatKwotowy_NaParagon = 108;
        public static final int RabatKwotowy_Kuponowy = 109;
        public static final int NarzutProcentowy_NaParagon = 110;
        public static final int NarzutProcentowy_NaPozycje = 111;
        public static final int NarzutKwotowy_NaParagon = 112;


        public static final int AllNotKnownRulesFromPcm = 9999;
        
    }

    /**
     * Holds a single code, 1.
     */
    public static class Pos72ImageGroupType {

        public static final int PointsRule = 1;

    }

    /**
     * Holds a single code, 1, the same number as Pos72ImageGroupType.PointsRule, though in a
     * different group.
     */
    public static class Pos72ImageRelationType {

        public static final int PCLRule = 1;

    }
}
