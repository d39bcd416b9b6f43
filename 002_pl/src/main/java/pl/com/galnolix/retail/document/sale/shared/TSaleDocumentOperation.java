/*
 * Collects the fixed identifiers of the operations and buttons a sale-document screen works with,
 * as string constants, arrays and enums, with no logic beyond getters. Operation buttons are
 * described twice: receiptOperationButtonsNames holds their string keys and
 * receiptOperationButtonsTypes holds the matching ReceiptOperationType values, position for
 * position. Special buttons pair specialButtonsNames with specialButtonsDefaultDescriptions by
 * index, and SpecialButtonsType declares its constants in that same order. SalePanelButtonsType
 * and SelfServiceFunctionalPanel instead carry their strings inside each constant. Every array is
 * a public static field, so all callers share one instance of each table.
 */
package pl.com.galnolix.retail.document.sale.shared;

/**
 * Holds only static members and nested enums, so no instance state exists and nothing here needs
 * an object to be created.
 */
public class TSaleDocumentOperation {
	/**
	 * Each of these constants equals an entry of receiptOperationButtonsNames; for example
	 * "KitchenPrinter" sits there between "ReceiptDiscountValue" and "SetPriceLevel". An edit to
	 * one of these strings has to be mirrored in the array for a comparison between the two to
	 * keep matching.
	 */
	public static final String REC_OPER_BTN_NAME_KITCHEN_PRINTER = "KitchenPrinter";
	public static final String REC_OPER_BTN_NAME_RECEIPT_FREEZE = "ReceiptFreeze";
	public static final String REC_OPER_BTN_NAME_PRELIMINARY_BILL = "PreliminaryBill";
	public static final String REC_OPER_BTN_NAME_KITCHEN_COMMENT = "KitchenComment";
	/**
	 * Its array entry comes directly after "KitchenComment", matching where
	 * RcptOperType_KitchenCommentToPosition sits in receiptOperationButtonsTypes, not where it is
	 * declared in ReceiptOperationType.
	 */
	public static final String REC_OPER_BTN_NAME_KITCHEN_COMMENT_TO_POSITION = "KitchenCommentToPosition";
	public static final String REC_OPER_BTN_NAME_RECEIPT_SPLIT = "ReceiptSplit";
	public static final String REC_OPER_BTN_NAME_ASSIGN_RECEIPTS_TO_OTHER_CASHIER = "AssignReceiptsToOtherCashier";
	public static final String REC_OPER_BTN_NAME_GASTRO_COMMENTS = "GastroComments";
	public static final String REC_OPER_BTN_NAME_GASTRO_SET = "GastroSet";

	/**
	 * Keys for operation buttons, aligned by index with receiptOperationButtonsTypes. Most keys
	 * are the enum constant name without its RcptOperType_ prefix, but not all. Some literals keep
	 * the prefix ("RcptOperType_LockSession"), and four come from toString() on the enum, which
	 * yields the full constant name such as "RcptOperType_ShowLots"-style
	 * "RcptOperType_ReadWeightReceipt". Others use different wording: "CustomerCheck" pairs with
	 * RcptOperType_LoyaltyCheck and "DispenserHistory" with RcptOperType_DispenserTransactions. A
	 * key therefore cannot be derived from its enum by stripping a prefix; the shared index is
	 * what links them.
	 */
	static public String[] receiptOperationButtonsNames = { "ItemQuantity", "ItemPrice", "ItemDeleteSelected",
			"ItemDiscountPerc", "ReceiptDiscountPerc", "ReceiptSave", "ReceiptCancel", "PriceCheck", "CustomerCheck",
			"ReadWeight", "ItemDeleteLast", "ItemDeleteByBarcode", "OpenDrawer", "PaperFeed", "AddCustomer",
			"SetLoyaltyCouponCode", "SetLoyaltyCouponCodes", "ShowLastReceipt", "CardSale", "CardRefund",
			"PackageReturn", "PackageReturnPerm", "BillbirdBill", "BillbirdRemoveAllBills", "BillbirdRemoveSelectedBill",
			"PrintLabels", "DrawerStatus", "Inventory", "ImportInventory", "ReceiptRefund", "Invoice", "RePrintInvoice",
			"RePrintRefund", "ReceiptDiscountValue", "KitchenPrinter", "SetPriceLevel", "PetrolPrices",
			"PetrolExternalReleaseSave", "ReceiptExternalReleaseSave", "RePrintRefundInvoice", "RefundInvoice",
			"ReceiptRozchodWewnetrznySave", "ReceiptFreeze", "RcptOperType_PrintLabelsForce", "ModeWydaniePrezentu",
			"ModePrzyjecieZuzOpak", "LoyaltyTransactionsList", "ZlecenieTransportu", "ItemValue",
			"StandardExternalReleaseSave", "LoyaltySrvPcflota", "LoyaltySrvUta", "LoyaltySrvDkv", "RePrintWZ",
			"PetrolDocumentSS", "MultiReceiptInvoice", "AirlineTicket", "PrintItemsInfo", "PreliminaryBill",
			"KitchenComment", "KitchenCommentToPosition", "ReceiptSplit", "PrintLabelsByReceiptItem",
			"AssignReceiptsToOtherCashier", "GastroComments", "GastroSet", "ChangePaymentMethodForAnyReceipt",
			"SetLoyaltyDiscountCouponCodes", "DisableDiscountRules", "AddCustomerFromList", "PcLoyaltyCoupon",
			"CustomerNip", "TransactionHistory", "DispenserHistory", "ExtOperator", "ImportExternalOrder",
			"ModeWydaniePrezentuFiskalnego", "ClearCustomer", "PrintCustomerData", "KitchenItemOrder", "ItemMarkupPerc",
			"ReceiptMarkupPerc", "ReceiptMarkupValue", "RePrintPayInPayOut", "AddCardByPcLoyalty", "ZamrozJakoBon",
			"InvoiceVAT", "InvoiceVATSave", "InvoiceVATReprint", "ReceiptDiscountFromPcLoyaltyPoints",
			"ReceiptRoomSave", "RcptOperType_LockSession", ReceiptOperationType.RcptOperType_PCLAddCustomerByPhoneNo.toString(),
			"RcptOperType_ProfitCardAddCard", "RcptOperType_ProfitCardCheckAwards", "RcptOperType_ReceiptDeliverySave",
			"RcptOperType_ReceiptAddDeliveryDriver", ReceiptOperationType.RcptOperType_MPlatformRuleList.toString(),
			ReceiptOperationType.RcptOperType_PCLoyaltyRuleList.toString(),
			ReceiptOperationType.RcptOperType_ReadWeightReceipt.toString(), "ShowLots",
			"DocumentList", "ItemAddByBarcode", "SCOServiceButtons","ShiftClose", "FiscalDaily",
            "TurnOffWorkModeSelfService"
			};

	/**
	 * Declaration order here is not the order of receiptOperationButtonsTypes.
	 * RcptOperType_ReceiptDiscountPerc has ordinal 6 but sits at index 4 of that array, and
	 * "ReceiptDiscountPerc" is at index 4 of the names array, so ordinal() cannot stand in for an
	 * array index. Because toString() is not overridden, it returns the constant name, which four
	 * keys of receiptOperationButtonsNames are built from.
	 */
	public enum ReceiptOperationType {
		RcptOperType_ItemQuantity, RcptOperType_ItemPrice, RcptOperType_ItemDeleteSelected, RcptOperType_ItemDiscountPerc,
		RcptOperType_ReceiptSave, RcptOperType_ReceiptCancel, RcptOperType_ReceiptDiscountPerc, RcptOperType_PriceCheck,
		RcptOperType_LoyaltyCheck, RcptOperType_ReadWeight, RcptOperType_ItemDeleteLast, RcptOperType_ItemDeleteByBarcode,
		RcptOperType_OpenDrawer, RcptOperType_PaperFeed, RcptOperType_AddCustomer, RcptOperType_SetLoyaltyCouponCode,
		RcptOperType_SetLoyaltyCouponCodes, RcptOperType_ShowLastReceipt, RcptOperType_CardSale, RcptOperType_CardRefund,
		RcptOperType_PackageReturn, RcptOperType_PackageReturnPerm, RcptOperType_BillbirdBill,
		RcptOperType_BillbirdlRemoveAllBills, RcptOperType_BillbirdRemoveSelectedBill, RcptOperType_PrintLabels,
		RcptOperType_DrawerStatus, RcptOperType_Inventory, RcptOperType_ImportInventory, RcptOperType_ReceiptRefund,
		RcptOperType_Invoice, RcptOperType_RePrintInvoice, RcptOperType_RePrintRefund,
		RcptOperType_ReceiptDiscountValue, RcptOperType_KitchenPrinter, RcptOperType_SetPriceLevel, RcptOperType_PetrolPrices,
		RcptOperType_PetrolExternalReleaseSave, RcptOperType_ReceiptExternalReleaseSave,
		RcptOperType_RePrintRefundInvoice, RcptOperType_RefundInvoice,
		RcptOperType_ReceiptRozchodWewnetrznySave, RcptOperType_ReceiptFreeze, RcptOperType_PrintLabelsForce,
		RcptOperType_ModeWydaniePrezentu, RcptOperType_ModePrzyjecieZuzOpak, RcptOperType_LoyaltyTransactionsList,
		RcptOperType_ZlecenieTransportu, RcptOperType_ItemValue, RcptOperType_StandardExternalReleaseSave,
		RcptOperType_LoyaltySrvPcflota, RcptOperType_LoyaltySrvUta, RcptOperType_LoyaltySrvDkv, RcptOperType_RePrintWZ,
		RcptOperType_PetrolDocumentSS, RcptOperType_MultiReceiptInvoice, RcptOperType_AirlineTicket,
		RcptOperType_PrintItemsInfo, RcptOperType_PreliminaryBill, RcptOperType_KitchenComment, RcptOperType_ReceiptSplit,
		RcptOperType_PrintLabelsByReceiptItem, RcptOperType_AssignReceiptsToOtherCashier, RcptOperType_GastroComments,
		RcptOperType_GastroSet, RcptOperType_ChangePaymentMethodForAnyReceipt,
		RcptOperType_SetLoyaltyDiscountCouponCodes, RcptOperType_DisableDiscountRules,
		RcptOperType_AddCustomerFromList, RcptOperType_PcLoyaltyCoupon, RcptOperType_CustomerNip,
		RcptOperType_TransactionHistory, RcptOperType_DispenserTransactions, RcptOperType_ExtOperator,
		RcptOperType_ImportExternalOrder, RcptOperType_ModeWydaniePrezentuFiskalnego, RcptOperType_ClearCustomer,
		RcptOperType_PrintCustomerData, RcptOperType_KitchenItemOrder, RcptOperType_KitchenCommentToPosition,
		RcptOperType_ItemMarkupPerc, RcptOperType_ReceiptMarkupPerc, RcptOperType_ReceiptMarkupValue,
		RcptOperType_RePrintPayInPayOut, RcptOperType_AddCardByPcLoyalty, RcptOperType_ZamrozJakoBon,
		RcptOperType_InvoiceVAT, RcptOperType_InvoiceVATSave, RcptOperType_InvoiceVATReprint,
		RcptOperType_ReceiptDiscountFromPcLoyaltyPoints, RcptOperType_ReceiptRoomSave, RcptOperType_LockSession,
		RcptOperType_ProfitCardAddCard, RcptOperType_ProfitCardCheckAwards, RcptOperType_PCLAddCustomerByPhoneNo,
		RcptOperType_ReceiptDeliverySave, RcptOperType_ReceiptAddDeliveryDriver, RcptOperType_MPlatformRuleList,
		RcptOperType_PCLoyaltyRuleList, RcptOperType_ReadWeightReceipt, RcptOperType_ShowLots,
		RcptOperType_DocumentList, RcptOperType_ItemAddByBarcode, RcptOperType_SCOServiceButtons, RcptOperType_ShiftClose,
		RcptOperType_FiscalDaily, RcptOperType_TurnOffWorkModeSelfService
	}

	/**
	 * The value at each index is the operation for the key at the same index of
	 * receiptOperationButtonsNames; for example, index 8 pairs "CustomerCheck" with
	 * RcptOperType_LoyaltyCheck. Both arrays have to gain or lose an entry at the same position,
	 * because an insertion in only one of them shifts every later pair.
	 */
	static public ReceiptOperationType[] receiptOperationButtonsTypes = {
			ReceiptOperationType.RcptOperType_ItemQuantity, ReceiptOperationType.RcptOperType_ItemPrice,
			ReceiptOperationType.RcptOperType_ItemDeleteSelected, ReceiptOperationType.RcptOperType_ItemDiscountPerc,
			ReceiptOperationType.RcptOperType_ReceiptDiscountPerc, ReceiptOperationType.RcptOperType_ReceiptSave,
			ReceiptOperationType.RcptOperType_ReceiptCancel, ReceiptOperationType.RcptOperType_PriceCheck,
			ReceiptOperationType.RcptOperType_LoyaltyCheck, ReceiptOperationType.RcptOperType_ReadWeight,
			ReceiptOperationType.RcptOperType_ItemDeleteLast, ReceiptOperationType.RcptOperType_ItemDeleteByBarcode,
			ReceiptOperationType.RcptOperType_OpenDrawer, ReceiptOperationType.RcptOperType_PaperFeed,
			ReceiptOperationType.RcptOperType_AddCustomer, ReceiptOperationType.RcptOperType_SetLoyaltyCouponCode,
			ReceiptOperationType.RcptOperType_SetLoyaltyCouponCodes, ReceiptOperationType.RcptOperType_ShowLastReceipt,
			ReceiptOperationType.RcptOperType_CardSale, ReceiptOperationType.RcptOperType_CardRefund,
			ReceiptOperationType.RcptOperType_PackageReturn, ReceiptOperationType.RcptOperType_PackageReturnPerm,
			ReceiptOperationType.RcptOperType_BillbirdBill, ReceiptOperationType.RcptOperType_BillbirdlRemoveAllBills,
			ReceiptOperationType.RcptOperType_BillbirdRemoveSelectedBill, ReceiptOperationType.RcptOperType_PrintLabels,
			ReceiptOperationType.RcptOperType_DrawerStatus, ReceiptOperationType.RcptOperType_Inventory,
			ReceiptOperationType.RcptOperType_ImportInventory, ReceiptOperationType.RcptOperType_ReceiptRefund,
			ReceiptOperationType.RcptOperType_Invoice, ReceiptOperationType.RcptOperType_RePrintInvoice,
			ReceiptOperationType.RcptOperType_RePrintRefund, ReceiptOperationType.RcptOperType_ReceiptDiscountValue,
			ReceiptOperationType.RcptOperType_KitchenPrinter, ReceiptOperationType.RcptOperType_SetPriceLevel,
			ReceiptOperationType.RcptOperType_PetrolPrices,
			ReceiptOperationType.RcptOperType_PetrolExternalReleaseSave,
			ReceiptOperationType.RcptOperType_ReceiptExternalReleaseSave,
			ReceiptOperationType.RcptOperType_RePrintRefundInvoice, ReceiptOperationType.RcptOperType_RefundInvoice,
			ReceiptOperationType.RcptOperType_ReceiptRozchodWewnetrznySave, ReceiptOperationType.RcptOperType_ReceiptFreeze,
			ReceiptOperationType.RcptOperType_PrintLabelsForce, ReceiptOperationType.RcptOperType_ModeWydaniePrezentu,
			ReceiptOperationType.RcptOperType_ModePrzyjecieZuzOpak, ReceiptOperationType.RcptOperType_LoyaltyTransactionsList,
			ReceiptOperationType.RcptOperType_ZlecenieTransportu, ReceiptOperationType.RcptOperType_ItemValue,
			ReceiptOperationType.RcptOperType_StandardExternalReleaseSave, ReceiptOperationType.RcptOperType_LoyaltySrvPcflota,
			ReceiptOperationType.RcptOperType_LoyaltySrvUta, ReceiptOperationType.RcptOperType_LoyaltySrvDkv,
			ReceiptOperationType.RcptOperType_RePrintWZ, ReceiptOperationType.RcptOperType_PetrolDocumentSS,
			ReceiptOperationType.RcptOperType_MultiReceiptInvoice, ReceiptOperationType.RcptOperType_AirlineTicket,
			ReceiptOperationType.RcptOperType_PrintItemsInfo, ReceiptOperationType.RcptOperType_PreliminaryBill,
			ReceiptOperationType.RcptOperType_KitchenComment, ReceiptOperationType.RcptOperType_KitchenCommentToPosition,
			ReceiptOperationType.RcptOperType_ReceiptSplit, ReceiptOperationType.RcptOperType_PrintLabelsByReceiptItem,
			ReceiptOperationType.RcptOperType_AssignReceiptsToOtherCashier, ReceiptOperationType.RcptOperType_GastroComments,
			ReceiptOperationType.RcptOperType_GastroSet, ReceiptOperationType.RcptOperType_ChangePaymentMethodForAnyReceipt,
			ReceiptOperationType.RcptOperType_SetLoyaltyDiscountCouponCodes, ReceiptOperationType.RcptOperType_DisableDiscountRules,
			ReceiptOperationType.RcptOperType_AddCustomerFromList, ReceiptOperationType.RcptOperType_PcLoyaltyCoupon,
			ReceiptOperationType.RcptOperType_CustomerNip, ReceiptOperationType.RcptOperType_TransactionHistory,
			ReceiptOperationType.RcptOperType_DispenserTransactions, ReceiptOperationType.RcptOperType_ExtOperator,
			ReceiptOperationType.RcptOperType_ImportExternalOrder, ReceiptOperationType.RcptOperType_ModeWydaniePrezentuFiskalnego,
			ReceiptOperationType.RcptOperType_ClearCustomer, ReceiptOperationType.RcptOperType_PrintCustomerData,
			ReceiptOperationType.RcptOperType_KitchenItemOrder, ReceiptOperationType.RcptOperType_ItemMarkupPerc,
			ReceiptOperationType.RcptOperType_ReceiptMarkupPerc, ReceiptOperationType.RcptOperType_ReceiptMarkupValue,
			ReceiptOperationType.RcptOperType_RePrintPayInPayOut, ReceiptOperationType.RcptOperType_AddCardByPcLoyalty,
			ReceiptOperationType.RcptOperType_ZamrozJakoBon, ReceiptOperationType.RcptOperType_InvoiceVAT,
			ReceiptOperationType.RcptOperType_InvoiceVATSave, ReceiptOperationType.RcptOperType_InvoiceVATReprint,
			ReceiptOperationType.RcptOperType_ReceiptDiscountFromPcLoyaltyPoints,
			ReceiptOperationType.RcptOperType_ReceiptRoomSave, ReceiptOperationType.RcptOperType_LockSession,
			ReceiptOperationType.RcptOperType_PCLAddCustomerByPhoneNo, ReceiptOperationType.RcptOperType_ProfitCardAddCard,
			ReceiptOperationType.RcptOperType_ProfitCardCheckAwards, ReceiptOperationType.RcptOperType_ReceiptDeliverySave,
			ReceiptOperationType.RcptOperType_ReceiptAddDeliveryDriver, ReceiptOperationType.RcptOperType_MPlatformRuleList,
			ReceiptOperationType.RcptOperType_PCLoyaltyRuleList, ReceiptOperationType.RcptOperType_ReadWeightReceipt,
			ReceiptOperationType.RcptOperType_ShowLots, ReceiptOperationType.RcptOperType_DocumentList,
			ReceiptOperationType.RcptOperType_ItemAddByBarcode, ReceiptOperationType.RcptOperType_SCOServiceButtons,
			ReceiptOperationType.RcptOperType_ShiftClose, ReceiptOperationType.RcptOperType_FiscalDaily,
			ReceiptOperationType.RcptOperType_TurnOffWorkModeSelfService};;

	/**
	 * Keys of special buttons. Index i here matches index i of specialButtonsDefaultDescriptions
	 * and the i-th declared SpecialButtonsType constant. Keys mix bare names ("CashIn") with
	 * "SpecBtn_"-prefixed ones ("SpecBtn_ReceiptList"), and "PrintReceipt" at index 16 lines up
	 * with SpecBtn_PrintReceiptRefund, so position, not spelling, ties a key to its enum. Several
	 * keys, such as "ShiftClose", "FiscalDaily", "PaperFeed" and "DrawerStatus", also occur in
	 * receiptOperationButtonsNames, where the same string maps to a ReceiptOperationType instead.
	 */
	static public String[] specialButtonsNames = { "NewReceipt", "ExitProgram", "LockSession", "ChangeOperator",
			"CashIn", "CashOut", "ShiftOpen", "ShiftClose", "FiscalDaily", "FiscalPeriod", "CashDrawer", "PaperFeed",
			"ProgramTesting", "DrawerStatus", "DatabaseReports", "PrintInvoice", "PrintReceipt", "RePrintInvoice",
			"RePrintReceipt", "WebBrowser", "ExtOperator", "ReprintShiftReport", "AddCashiersReport", "PricePlan",
			"RePrintRefundInvoice", "RefundInvoice", "Rcp_Start", "Rcp_Stop", "AssignReceiptsToOtherCashier",
			"ChangePaymentMethodForAnyReceipt", "InvoiceForReceiptList", "SpecBtn_ReceiptRefundInvoiceList",
			"SpecBtn_ReceiptList", "SpecBtn_ExternalReleaseList", "SpecBtn_ReceiptExternalReleaseList",
			"SpecBtn_Domestic_ReleaseList", "SpecBtn_RECEIPTREFUNDList", "ForceReloadInventories",
			"PonownyWydrukWZ", "FindReceipt", "SpecBtn_CardPaymentDayReport", "SpecBtn_MoveReceiptsToOtherTable",
			"SpecBtn_GiftCardsActivate", "SpecBtn_GiftCardsTopUp", "SpecBtn_GiftCardsCheck",
			"SpecBtn_CardPaymentLastTransaction", "SpecBtn_ReceiptsMerge", "SpecBtn_ReprintPayInPayOut",
			"SpecBtn_PayInPayOutList", "SpecBtn_FiscalReportList", "SpecBtn_InvoiceVATList",
			"SpecBtn_InvoiceVATReprint", "SpecBtn_OrderFromCustomerList", "SpecBtn_OrderFromCustomerListNew",
			"SpecBtn_FormulaList", "SpecBtn_Delivery", "SpecBtn_OrderFromCustomerNew",
			"SpecBtn_OrderFromCustomerProcessing", "SpecBtn_AllDocumentList", "SpecBtn_TurnOnWorkModeSelfService",
			"SpecBtn_TurnOffWorkModeSelfService" };

	/**
	 * Polish default captions, one per entry of specialButtonsNames in the same order; for
	 * example, index 7 gives "ShiftClose" the caption "Raport kasjera". Captions are not unique:
	 * "Lista WZ" and "Lista wpłat i wypłat" each occur twice, so the mapping works from key to
	 * caption but not back. Unlike SalePanelButtonsType, these are literals and are not looked up
	 * through Messages.
	 */
	static public String[] specialButtonsDefaultDescriptions = { "Nowy paragon", "Wyjście z programu", "Blokada sesji",
			"Zmiana operatora", "Wpłata", "Wypłata", "Otwarcie zmiany", "Raport kasjera", "Raport dobowy",
			"Raport okresowy", "Szuflada", "Wysuw papieru", "Test", "Stan kasy", "Raporty z bazy danych",
			"Wydruk faktury", "Wydruk zwrotu do paragonu", "Ponowny wydruk faktury",
			"Ponowny wydruk zwrotu do paragonu", "Przeglądarka WWW> ", "Dodatkowy kasjer", "Ponowny wydruk raportu zmiany",
			"Raport wg. kasjera dodatkowego", "Harmonogramy zmian cen", "Ponowny wydruk faktury do zwrotu", 
			"Faktura do zwrotu", "RCP zameldowanie", "RCP wymeldowanie", "Przypisanie rachunków do innego kasjera",
			"Zmiana płatności dla paragonu", "Lista faktur do paragonów", "Lista faktur do zwrotów do paragonów",
			"Lista paragonów", "Lista WZ", "Lista WZ paragonowych", "Lista RW", "Lista zwrotów do paragonów",
			"Wymuś przeładowanie wykazów", "Lista WZ", "Przywołaj rachunek", "Serwis Płatności Zamknięcie dnia",
			"Przeniesienie rachunków na inny stolik", "Karty podarunkowe - aktywacja",
			"Karty podarunkowe - doładowanie", "Karty podarunkowe - sprawdzenie karty",
			"Serwis Płatności Ostatnia transakcja", "Łączenie rachunków", "Lista wpłat i wypłat",
			"Lista wpłat i wypłat", "Lista raportów dobowych", "Lista faktur VAT", "Ponowny wydruk faktury VAT",
			"Lista zamówień od odbiorców", "Lista zamówień od odbiorców do akceptacji", "Lista receptur",
			"Dostawa na telefon", "Zamówienie od odbiorcy", "Zamówienie od odbiorcy realizacja",
			"Lista zbiorcza dokumentów", "Włącz tryb samoobsługowy", "Wyłącz tryb samoobsługowy" };

	/**
	 * Sale panel buttons, each carrying its own key and caption instead of using parallel arrays.
	 * All eight Messages lookups run once, in the enum's static initialisation on first use, and
	 * the results are kept for the life of the class. An exception thrown by Messages at that
	 * point would surface as an ExceptionInInitializerError for the enum.
	 */
	public enum SalePanelButtonsType {

		/**
		 * The key differs from the constant name: getName() gives "SellPosition" while the
		 * inherited name() gives "SaleBtn_SellPosition". Likewise SaleBtn_PrintLabels has the key
		 * "PrintLabel" and SaleBtn_info has "Info", so getName() and name() are not
		 * interchangeable.
		 */
		SaleBtn_SellPosition("SellPosition", Messages.getInstance().getString("TSaleDocumentOperation.Sprzedaz")),
		SaleBtn_ReturnPackage("ReturnPackage", Messages.getInstance().getString("TSaleDocumentOperation.Zwrot_opakowania")),
		SaleBtn_info("Info", Messages.getInstance().getString("TSaleDocumentOperation.Info")),
		SaleBtn_SaveReceipt("SaveReceipt", Messages.getInstance().getString("TSaleDocumentOperation.Suma")),
		SaleBtn_SavePetrolExternalRelease("SavePetrolExternalRelease", Messages.getInstance().getString("TSaleDocumentOperation.WZ_paliw")),
		SaleBtn_PrintLabels("PrintLabel", Messages.getInstance().getString("TSaleDocumentOperation.Drukuj_etykietki")),
		SaleBtn_Value("Value", Messages.getInstance().getString("TSaleDocumentOperation.Wartosc")),
		SaleBtn_ShowLots("ShowLots", Messages.getInstance().getString("TSaleDocumentOperation.Pokaz_partie"));

		/**
		 * The key string is stored separately from the enum's built-in name(), which is final and
		 * cannot be overridden.
		 */
		private String name;
		/**
		 * Caption text exactly as Messages returned it when the constant was built; it is never
		 * refreshed.
		 */
		private String description;

		/**
		 * Runs only during the enum's static initialisation, once per constant, in declaration
		 * order.
		 */
		SalePanelButtonsType(String name, String desc) {
			this.name = name;
			this.description = desc;
		}

		/**
		 * Returns the key given in the constant's declaration, for example "ShowLots" for
		 * SaleBtn_ShowLots.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Returns the caption fixed at initialisation, not a fresh Messages lookup.
		 */
		public String getDescription() {
			return description;
		}
	}

	/**
	 * Constants are declared in the same order as specialButtonsNames, so a constant's ordinal()
	 * equals the index of its key and its default caption. For example, SpecBtn_ShiftClose has
	 * ordinal 7, matching "ShiftClose" and "Raport kasjera". The enum carries no strings of its
	 * own, so inserting a constant here without inserting at the same position in both arrays
	 * shifts every later pairing.
	 */
	public enum SpecialButtonsType {

		SpecBtn_NewReceipt, SpecBtn_ExitProgram, SpecBtn_LockSession, SpecBtn_ChangeOperator, SpecBtn_CashIn,
		SpecBtn_CashOut, SpecBtn_ShiftOpen, SpecBtn_ShiftClose, SpecBtn_FiscalDaily, SpecBtn_FiscalPeriod, SpecBtn_CashDrawer,
		SpecBtn_PaperFeed, SpecBtn_ProgramTesting, SpecBtn_DrawerStatus, SpecBtn_DatabaseReports, SpecBtn_PrintInvoice,
		SpecBtn_PrintReceiptRefund, SpecBtn_RePrintInvoice, SpecBtn_RePrintReceiptRefund, SpecBtn_WebBrowser,
		SpecBtn_ExtOperator, SpecBtn_ReprintShiftReport, SpecBtn_AddCashiersReport, SpecBtn_PricePlan,
		SpecBtn_RePrintRefundInvoice, SpecBtn_RefundInvoice, SpecBtn_Rcp_Start, SpecBtn_Rcp_Stop,
		SpecBtn_AssignReceiptsToOtherCashier, SpecBtn_ChangePaymentMethodForAnyReceipt, SpecBtn_InvoiceForReceiptList,
		SpecBtn_ReceiptRefundInvoiceList, SpecBtn_ReceiptList, SpecBtn_ExternalReleaseList, SpecBtn_ReceiptExternalReleaseList,
		SpecBtn_Domestic_ReleaseList, SpecBtn_RECEIPTREFUNDList, SpecBtn_ForceReloadInventories, SpecBtn_PonownyWydrukWZ,
		SpecBtn_FindReceipt, SpecBtn_CardPaymentDayReport, SpecBtn_MoveReceiptsToOtherTable, SpecBtn_GiftCardsActivate,
		SpecBtn_GiftCardsTopUp, SpecBtn_GiftCardsCheck, SpecBtn_CardPaymentLastTransaction, SpecBtn_ReceiptsMerge,
		SpecBtn_ReprintPayInPayOut, SpecBtn_PayInPayOutList, SpecBtn_FiscalReportList, SpecBtn_InvoiceVATList,
		SpecBtn_InvoiceVATReprint, SpecBtn_OrderFromCustomerList, SpecBtn_OrderFromCustomerListNew, SpecBtn_FormulaList,
		SpecBtn_Delivery, SpecBtn_OrderFromCustomerNew, SpecBtn_OrderFromCustomerProcessing, SpecBtn_AllDocumentList,
		SpecBtn_TurnOnWorkModeSelfService, SpecBtn_TurnOffWorkModeSelfService
	}
	
	/**
	 * Panels of the self-service screen, each tied to a parameter name string.
	 */
	public enum SelfServiceFunctionalPanel {
		PRODUCT_IMAGE("ProductImage"),
		INFORMATION_FOR_CUSTOMER("InformationForCustomer"),
		CARD_PANEL("CardPanel");
		
		/**
		 * Parameter name set at declaration, for example "CardPanel" for CARD_PANEL; name() would
		 * instead give "CARD_PANEL".
		 */
		private String paramName;
		
		SelfServiceFunctionalPanel(String paramName) {
			this.paramName = paramName;
		}
		
		/**
		 * Returns paramName unchanged; the three possible values are fixed in the declarations
		 * above.
		 */
		public String getParamName() {
			return paramName;
		}
	}
}
