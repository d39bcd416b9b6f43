/*
 * Groups integer codes for the database layer into a top-level set and nested holders, each nested
 * interface or static class holding the codes of one kind. The top-level codes fall into two
 * numeric ranges, 0 to 27 and 1001 to 1019, plus a separate value of 50. Every code is a plain
 * int, so nothing stops a value from one group from being passed where another group's code is
 * expected, and the same numbers appear in several groups.
 */
package pl.com.galnolix.pos72db;

public class TDbConstants
{
	/**
	 * Codes from Reserved through SafeInventory run from 0 to 27 with no gaps. A new code in this
	 * range needs an unused number, because two names that share a value cannot be told apart once
	 * the value is stored.
	 */
	public static final int Reserved = 0;
	public static final int Receipt = 1;
	public static final int Canceled_receipt = 2;
	public static final int Pay_in = 3;
	public static final int Pay_out = 4;
	public static final int Document_on_open = 5;
	public static final int Document_on_close = 6;
	public static final int Bills = 7;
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
	public static final int FrozenReceipt = 20;

	public static final int SafeOpen = 21;
	public static final int SafeClose = 22;
	public static final int SafePayIn = 23;
	public static final int SafePayOut = 24;	
	public static final int SafeAcceptation = 25;
	public static final int SafeRelease = 26;	
	public static final int SafeInventory = 27;	
	
	/**
	 * Sits outside both code ranges around it; its value of 50 equals none of the other top-level
	 * constants.
	 */
	public static final int ExportDocumentPartSize = 50;

	/**
	 * The second range starts at 1001 and runs without gaps to 1019, well above the 0 to 27 codes.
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
	public static final int ZamowienieZewnetrzne = 1012;
	public static final int PrzesuniecieTowarowPrzecenionych = 1013;
	public static final int ZmianaStawekVat = 1014;
	public static final int WydanieZewnetrzne = 1015;
	public static final int ObrotOpakowaniami = 1016;
	public static final int Tymczasowy = 1017;
	public static final int PoprzedniaWersja = 1018;
	public static final int Stan_Stacji = 1019;
	
	/**
	 * Fields declared in a nested interface are implicitly public, static and final, so the
	 * explicit modifiers here add nothing. The nested static classes further down spell out the
	 * same modifiers to get the same effect.
	 */
	public interface FiscalDocType
	{
		public static final int Reserved = 0;
		public static final int DailyReport = 1;
	}

	public interface CustomerDescriptionType
	{
		public static final int Default = 0;
		public static final int LicensePlates = 1;
		public static final int CarDriverNames = 2;
		public static final int Imie = 3;
		public static final int Nazwisko = 4;
		public static final int Haslo = 5;
	}
	
	public interface DocumentSSDescriptionType
	{
		public static final int DocumentSS_Hose_Description = 0;
		public static final int DocumentSS_Tank_Description = 1;
	}


	/**
	 * The values do not follow the description suffixes: DescType_Description_1 is 0, FleetCode
	 * takes 1, and DescType_Description_2 is 2.
	 */
	public interface ProductDescriptionType
	{
		public static final int DescType_Description_1   = 0;
		public static final int FleetCode                = 1;
		public static final int DescType_Description_2   = 2;
		public static final int DescType_Description_3   = 3;
		public static final int DescType_Description_4   = 4;
		public static final int DescType_Description_5   = 5;
		public static final int DescType_DiscountLimits  = 6;
		public static final int DescType_GastroComments  = 7;
		public static final int SaleDestination		 	 = 8;
	}
	
	/**
	 * The codes start at 1, unlike most groups here, so 0 is not a LotType code.
	 */
	public interface LotType
	{
		public static final int defaultValue = 1;
		public static final int storno = 2;
		public static final int notRelatedToLot = 3;
		public static final int fifoLot = 4;
	}
	
	public interface DocumentSourceType
	{
		public static final int unknown = 0;	
		public static final int pos = 1   ;	 
		public static final int minimatket = 2;
		public static final int exchange = 3;
		public static final int edi = 4;
	}
	
	/**
	 * ProductPointsRule and PointsRuleLoyaltySystem share the names and values 0 to 3, so
	 * ProductMix is 2 in both. PointsRuleLoyaltySystem adds AllNotKnownRulesFromPcm at 9999, far
	 * above the rest.
	 */
	public interface ProductPointsRule
	{
		public static final int Reserved 		  = 0;
		public static final int ProportionalValue = 1;
		public static final int ProductMix		  = 2;
		public static final int ProductAny		  = 3;
	}		

	public interface PointsRuleLoyaltySystem
	{
		public static final int Reserved 		  = 0;
		public static final int ProportionalValue = 1;
		public static final int ProductMix		  = 2;
		public static final int ProductAny		  = 3;
		public static final int AllNotKnownRulesFromPcm	= 9999;
	}

	/**
	 * From here on the groups are static classes rather than interfaces, but their fields are
	 * reached the same way, as in TDbConstants.DiscountRuleLoyaltySystem.NewCustomerCard.
	 */
	public static class DiscountRuleLoyaltySystem
	{
		public static final int Reserved 		  = 0;
		public static final int DiscountForReceipt= 1;
		public static final int NewCustomerCard   = 2;
	}
	
	
	public static class PointsRuleParamType
	{
		public static final int Excluded         = 0;
	}
	
	/**
	 * Only Petrol is final. description and serialNumber are mutable static fields, so they are
	 * not compile-time constants and cannot be used as case labels in a switch.
	 */
	public static class ReceiptItemIndexType
	{
		public static final int Petrol				= 0;
		public static int description 				= 1;
		public static int serialNumber				= 2;

	}


	public static class TaskStatus
	{
		public static final int Reserved				= 0;
		public static final int Acknolege				= 1;
		public static final int OK						= 2;
		public static final int Error					= 3;
		public static final int Request					= 4;

	}

	/**
	 * Codes 1 to 3 and 1001 to 1003 sit in separate ranges within one group, and nothing is
	 * defined between 3 and 1001.
	 */
	public static class TaskType
	{
		public static final int Reserved				= 0;
		public static final int FiscalReportDaily		= 1;
		public static final int PeriodReportShort		= 2;
		public static final int PeriodReportFull	    = 3;

		
		public static final int BrakRaportuDobowego		= 1001;
		public static final int LukaWRaportachDobowych	= 1002;
		public static final int NadmiarowyRaportDobowy	= 1003;
	}

	public static class ReceiptIsPendingType
	{
		public static final int Default					= 0;
		public static final int IsPending				= 1;
		public static final int IsWaitingForSendingViaEDI= 2;
		public static final int UnfinishedDoc			= 3;
		public static final int SendToBlockEdit			= 4;
	}

	/**
	 * InActivePromotion jumps to 1001 after the codes 0 to 2.
	 */
	public static class PricePlanType
	{
		public static final int Default					= 0;
		public static final int ProgrammedPriceChange	= 1;
		public static final int Promotion				= 2;
		public static final int InActivePromotion		= 1001;
	}

	/**
	 * Open is 0 here, so a stored zero means an open shift, not a reserved or unset value.
	 */
	public static class OperatorShiftStatus
	{
		public static final int Open = 0;		
		public static final int Close = 1;
		public static final int Lock = 2;		
		public static final int CloseAndCleared = 3;
		public static final int CloseAndClearedAndDayClosed = 4;
		public static final int ServiceOpen	= 5;

	}

	public static class PosType {
		public static final int Printer				= 0;
		public static final int SupervisorBackOffice= 1;
		public static final int MinimarketBackOffice= 2;
		public static final int LabelScale			= 3;
		public static final int PriceChecker		= 4;
	}
	
	public static class IngredientType {
		public static final int Reserved				= 0;
		public static final int ImportDataExchange 		= 1;
	}
	
	public static class CashierClearingType {
		public static final int CashierClearing     	= 0;
		public static final int CashierPartClearing 	= 1;
	}

	/**
	 * Package-private with a non-final field, so only classes in this package can read it, and its
	 * value can be reassigned at run time.
	 */
	static class ConfigGroup {
		static String DocDescription = "_docDescription";
	}	
	
	public interface CorrectedReceiptType {
		public static final int NotCorrected = 0;
		public static final int CorrectedNotReaded = 1;
		public static final int CorrectedReaded = 2;
	}	
	
	/**
	 * Codes run from 0 to 30 without gaps; for example, ReceiptPaymentHistory is 27.
	 */
	public interface ReceiptDescriptionType
	{
		public static final int Default = 0;
		public static final int DocumentTextComment = 1;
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
		public static final int AirlineTicket = 16;
		public static final int ReceiptQuestion = 17;
		public static final int KitchenComment = 18;
		public static final int GastroTableNumber = 19;
		public static final int RecEditorInfo = 20;
		public static final int Tandems = 21;
	    public static final int ExtRecInfo = 22;
	    public static final int ExtRecItemsInfo = 23;
	    public static final int ChangedByFifo = 24;
        public static final int UpdatetByPcm = 25;
        public static final int GastroComments = 26;
        public static final int ReceiptPaymentHistory = 27;
        public static final int ReclamationReason	= 28;
        public static final int ReclamationRealisation	= 29;
        public static final int ReclamationDecision	= 30;
	}	
	
	public interface ReclamationStatus {
		public static final int przyjeta      = 0;
		public static final int wRozpatrzeniu = 1;
		public static final int uRzeczoznawcy = 2;
		public static final int naprawa = 3;
		public static final int przyjecieZwrotu = 4;
		public static final int wymiana = 5;
		public static final int odrzucona = 6;
	}
	
	/**
	 * Codes run from 0 to 13 without gaps, with Default at 0.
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
		public static final int TemporaryDocumentToReceipt = 9;
		public static final int PreviousVersionToReceipt = 10;
		public static final int SafeCloseToOpen = 11;
        public static final int SafeInventoryPayIn = 12;
        public static final int SafeInventoryPayOut = 13;
	}
	
}
