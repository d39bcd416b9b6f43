package pl.com.galnolix.appbasegui;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.IKeyDefinition;
import pl.com.galnolix.keyboard.IVirtualKey;

/**
 * Shared table of virtual keys. Each entry gets a string id, the key definitions that trigger it,
 * a long description and a short caption. All fields are static finals built once when the class
 * is first loaded, in textual order. Any exception thrown by a constructor or factory call here
 * would fail the loading of the whole class.
 */
public class TCommonVirtualKeys {

	/**
	 * Dispensers 5 to 30 use the digit keys in three banks that differ only in the boolean flags.
	 * 5 to 10 use (false, false, true), 11 to 20 use (true, false, true), and 21 to 30 use (true,
	 * true, true). The digit is the last digit of the dispenser number, so 7, 17 and 27 all use
	 * VK_7 with different flags.
	 */
	public static final IVirtualKey Petrol_Dispenser_05 = new TVirtualKey("Petrol_Dispenser_05", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_5, false, false, true) }, "Dystrybutor 5", "D5");
	public static final IVirtualKey Petrol_Dispenser_06 = new TVirtualKey("Petrol_Dispenser_06", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_6, false, false, true) }, "Dystrybutor 6", "D6");
	public static final IVirtualKey Petrol_Dispenser_07 = new TVirtualKey("Petrol_Dispenser_07", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_7, false, false, true) }, "Dystrybutor 7", "D7");
	public static final IVirtualKey Petrol_Dispenser_08 = new TVirtualKey("Petrol_Dispenser_08", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_8, false, false, true) }, "Dystrybutor 8", "D8");
	public static final IVirtualKey Petrol_Dispenser_09 = new TVirtualKey("Petrol_Dispenser_09", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_9, false, false, true) }, "Dystrybutor 9", "D9");
	/**
	 * Dispenser 10 uses VK_0 because the digit follows the last digit of the number. The same
	 * applies to 20 and 30 in the other banks.
	 */
	public static final IVirtualKey Petrol_Dispenser_10 = new TVirtualKey("Petrol_Dispenser_10", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_0, false, false, true) }, "Dystrybutor 10", "D10");
	/**
	 * The first boolean flag switches on from here, which separates 11 to 20 from 1 to 10 on the
	 * same digit keys. Example: 11 is VK_1 with (true, false, true).
	 */
	public static final IVirtualKey Petrol_Dispenser_11 = new TVirtualKey("Petrol_Dispenser_11", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_1, true, false, true) }, "Dystrybutor 11", "D11");
	public static final IVirtualKey Petrol_Dispenser_12 = new TVirtualKey("Petrol_Dispenser_12", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_2, true, false, true) }, "Dystrybutor 12", "D12");
	public static final IVirtualKey Petrol_Dispenser_13 = new TVirtualKey("Petrol_Dispenser_13", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_3, true, false, true) }, "Dystrybutor 13", "D13");
	public static final IVirtualKey Petrol_Dispenser_14 = new TVirtualKey("Petrol_Dispenser_14", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_4, true, false, true) }, "Dystrybutor 14", "D14");
	public static final IVirtualKey Petrol_Dispenser_15 = new TVirtualKey("Petrol_Dispenser_15", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_5, true, false, true) }, "Dystrybutor 15", "D15");
	public static final IVirtualKey Petrol_Dispenser_16 = new TVirtualKey("Petrol_Dispenser_16", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_6, true, false, true) }, "Dystrybutor 16", "D16");
	public static final IVirtualKey Petrol_Dispenser_17 = new TVirtualKey("Petrol_Dispenser_17", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_7, true, false, true) }, "Dystrybutor 17", "D17");
	public static final IVirtualKey Petrol_Dispenser_18 = new TVirtualKey("Petrol_Dispenser_18", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_8, true, false, true) }, "Dystrybutor 18", "D18");
	public static final IVirtualKey Petrol_Dispenser_19 = new TVirtualKey("Petrol_Dispenser_19", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_9, true, false, true) }, "Dystrybutor 19", "D19");
	public static final IVirtualKey Petrol_Dispenser_20 = new TVirtualKey("Petrol_Dispenser_20", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_0, true, false, true) }, "Dystrybutor 20", "D20");
	/**
	 * Both of the first two flags are set for 21 to 30. Example: 25 is VK_5 with (true, true,
	 * true), which does not collide with 5 or 15.
	 */
	public static final IVirtualKey Petrol_Dispenser_21 = new TVirtualKey("Petrol_Dispenser_21", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_1, true, true, true) }, "Dystrybutor 21", "D21");
	public static final IVirtualKey Petrol_Dispenser_22 = new TVirtualKey("Petrol_Dispenser_22", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_2, true, true, true) }, "Dystrybutor 22", "D22");
	public static final IVirtualKey Petrol_Dispenser_23 = new TVirtualKey("Petrol_Dispenser_23", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_3, true, true, true) }, "Dystrybutor 23", "D23");
	public static final IVirtualKey Petrol_Dispenser_24 = new TVirtualKey("Petrol_Dispenser_24", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_4, true, true, true) }, "Dystrybutor 24", "D24");
	public static final IVirtualKey Petrol_Dispenser_25 = new TVirtualKey("Petrol_Dispenser_25", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_5, true, true, true) }, "Dystrybutor 25", "D25");
	public static final IVirtualKey Petrol_Dispenser_26 = new TVirtualKey("Petrol_Dispenser_26", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_6, true, true, true) }, "Dystrybutor 26", "D26");
	public static final IVirtualKey Petrol_Dispenser_27 = new TVirtualKey("Petrol_Dispenser_27", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_7, true, true, true) }, "Dystrybutor 27", "D27");
	public static final IVirtualKey Petrol_Dispenser_28 = new TVirtualKey("Petrol_Dispenser_28", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_8, true, true, true) }, "Dystrybutor 28", "D28");
	public static final IVirtualKey Petrol_Dispenser_29 = new TVirtualKey("Petrol_Dispenser_29", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_9, true, true, true) }, "Dystrybutor 29", "D29");
	public static final IVirtualKey Petrol_Dispenser_30 = new TVirtualKey("Petrol_Dispenser_30", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_0, true, true, true) }, "Dystrybutor 30", "D30");

	/**
	 * The dispenser control keys below use letter keys with the same flag set as dispensers 5 to
	 * 10, (false, false, true). They stay apart from the dispensers only because they use letters
	 * rather than digits.
	 */
	public static final IVirtualKey Petrol_LockDispenser = new TVirtualKey("Petrol_LockDispenser", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_A, false, false, true) }, "Zablokuj dystrybutor",
			"ZABLOKUJ");

	public static final IVirtualKey Petrol_UnlockDispenser = new TVirtualKey("Petrol_UnlockDispenser", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_B, false, false, true) }, "Odblokuj dystrybutor",
			"ODBLOKUJ");

	public static final IVirtualKey Petrol_LockAllDispensers = new TVirtualKey("Petrol_LockAllDispensers", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_C, false, false, true) }, "Zablokuj wszystkie dystrybutory",
			"ZABLOKUJ WSZ.");

	public static final IVirtualKey Petrol_UnlockAllDispensers = new TVirtualKey("Petrol_UnlockAllDispensers", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_D, false, false, true) }, "Odblokuj wszystkie dystrybutory",
			"ODBLOKUJ WSZ.");

	public static final IVirtualKey Petrol_DayNight = new TVirtualKey("Petrol_DayNight", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_E, false, false, true) }, "Zmień tryb noc/dzień",
			"NOC/DZIEŃ");

	public static final IVirtualKey Petrol_Prices = new TVirtualKey("Petrol_Prices", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_L, false, false, true) }, "Zaktualizuj ceny na dystrybutorach",
			"CENY NA DYSTR.");

	public static final IVirtualKey Petrol_Loyalty_PCFlota = new TVirtualKey("Petrol_Loyalty_PCFlota", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F, false, false, true) }, "Płatność kartą PC-Flota",
			"PC-Flota");

	public static final IVirtualKey Petrol_Loyalty_UTA = new TVirtualKey("Petrol_Loyalty_UTA", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_U, false, false, true) }, "Płatnośc kartą UTA",
			"UTA");

	public static final IVirtualKey Petrol_Loyalty_DKV = new TVirtualKey("Petrol_Loyalty_DKV", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_V, false, false, true) }, "Płatnośc kartą DKV",
			"DKV");

	/**
	 * The id string passed here is "PetrolDocumentSS", not the field name. Anything that looks the
	 * key up by id must use that string.
	 */
	public static final IVirtualKey Petrol_DocumentSS = new TVirtualKey("PetrolDocumentSS", //$NON-NLS-1$
			new TKeyDefinition[] {new TKeyDefinition(KeyEvent.VK_S, false, false, true)},
			"Stan Stacji", "STAN STACJI");
	/**
	 * This entry and the document keys below use (false, false, false) with function keys, or
	 * (false, true, false) with letters. These are different flag sets from the petrol keys.
	 */
	public static final IVirtualKey Std_AcceptNone = new TVirtualKey("Std_AcceptNone", 
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F3, false, false, false) },
			"Odznacz wszystko", //$NON-NLS-1$ $NON-NLS-2$
			"ODZNACZ WSZYSTKO" );
	
	public static final IVirtualKey Btn_LoyaltyTransactionsList = new TVirtualKey("Btn_LoyaltyTransactionsList", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_P, true, true, false) }, "Historia transakcji", //$NON-NLS-1$
			"Historia transackji" );
	
	/**
	 * An empty key definition array gives this entry no keyboard binding in this table. It can
	 * only be reached through whatever calls the virtual key directly, such as an on-screen
	 * button.
	 */
	public static final IVirtualKey Btn_TurnOnWorkModeSelfService = new TVirtualKey("Btn_TurnOnWorkModeSelfService", //$NON-NLS-1$
			new IKeyDefinition[]{ }, "Włącz tryb samoobsługowy", "Włącz tryb samoobsługowy" ); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IVirtualKey Btn_TurnOffWorkModeSelfService = new TVirtualKey("Btn_TurnOffWorkModeSelfService", //$NON-NLS-1$
			new IKeyDefinition[]{ }, "Wyłącz tryb samoobsługowy", "Wyłącz tryb samoobsługowy" );  //$NON-NLS-1$//$NON-NLS-2$
	
	public static final IVirtualKey BtnDoc_Supplier = new TVirtualKey("BtnDoc_Supplier", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_D, false, true, false) }, "Dostawca", //$NON-NLS-1$
			"Dostawca" ); 
	public static final IVirtualKey BtnDoc_TaxPayer = new TVirtualKey("BtnDoc_TaxPayer", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_P, false, true, false) }, "Płatnik", "Płatnik" );
	public static final IVirtualKey BtnDoc_DateDelivery = new TVirtualKey("BtnDoc_DateDelivery", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F3, false, false, false) }, "Data wystawienia", //$NON-NLS-1$
			"Data wystawienia" ); 
	public static final IVirtualKey BtnDoc_DateCreate = new TVirtualKey("BtnDoc_DateCreate", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F4, false, false, false) }, "Data dostawy", //$NON-NLS-1$
			"Data dostawy" ); 
	public static final IVirtualKey BtnDoc_RemoveItem = new TVirtualKey("BtnDoc_RemoveItem", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_DELETE, false, false, false) }, "Usuń pozycję", //$NON-NLS-1$
			"Usuń pozycję" ); 
	public static final IVirtualKey BtnDoc_ImportFromStockTacking = new TVirtualKey("BtnDoc_ImportFromStockTacking", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_I, false, true, false) }, "Import z inwentaryzatora", //$NON-NLS-1$
			"Import z inwentaryzatora" ); 
	public static final IVirtualKey BtnDoc_ImportFromFile = new TVirtualKey("BtnDoc_ImportFromFile", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_J, false, true, false) }, "Import z pliku", //$NON-NLS-1$
			"Import z pliku" ); 
	/**
	 * The field name and the id spell the word differently. Lookups by id must use
	 * "BtnDoc_ImportFromOtherOrder".
	 */
	public static final IVirtualKey BtnDoc_ImportFromOherOrder = new TVirtualKey("BtnDoc_ImportFromOtherOrder", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_V, false, true, false) }, "Import z innego zamówienia", //$NON-NLS-1$
			"Import z innego zamówienia" );
	public static final IVirtualKey BtnDoc_Comment = new TVirtualKey("BtnDoc_Comment", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_K, false, true, false) }, "Komentarz", //$NON-NLS-1$
			"Komentarz" ); 
	public static final IVirtualKey BtnDoc_CopyQuantity = new TVirtualKey("BtnDoc_CopyQuantity", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F5, false, false, false) }, "Przepisanie ilości", //$NON-NLS-1$
			"Przepisanie ilości" ); 
	public static final IVirtualKey BtnDoc_GenerateOrder = new TVirtualKey("BtnDoc_GenerateOrder", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_G, false, true, false) }, "Generuj zamówienie", //$NON-NLS-1$
			"Generuj zamówienie" );
	public static final IVirtualKey BtnDoc_SelectPattern = new TVirtualKey("BtnDoc_SelectPattern", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F6, false, false, false) }, "Wybierz wzorzec", //$NON-NLS-1$
			"Wybierz wzorzec" );
	public static final IVirtualKey BtnDoc_Print = new TVirtualKey("BtnDoc_Print", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F4, false, false, false) }, "Drukuj", "Drukuj" ); //$NON-NLS-1$//$NON-NLS-2$
	public static final IVirtualKey BtnDoc_PrintLabel = new TVirtualKey("BtnDoc_PrintLabel", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F5, false, false, false) }, "Wydruk etykiet", //$NON-NLS-1$
			"Wydruk etykiet" ); 
	public static final IVirtualKey BtnDoc_ForcePrintLabel = new TVirtualKey("BtnDoc_ForcePrintLabel", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F7, false, false, false) }, "Wymuś wydruk etykiet", //$NON-NLS-1$
			"Wymuś wydruk etykiet" ); 
	public static final IVirtualKey BtnDoc_Freeze = new TVirtualKey("BtnDoc_Freeze", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_C, false, true, false) }, "Zamrożenie", //$NON-NLS-1$
			"Zamrożenie" ); 
	public static final IVirtualKey BtnDoc_Unfreeze = new TVirtualKey("BtnDoc_Unfreeze", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F8, false, false, false) }, "Odmrożenie", //$NON-NLS-1$
			"Odmrożenie" ); 
	/**
	 * The id is "BtnDoc_ReadWeight", which differs from the field name BtnDoc_Weight.
	 */
	public static final IVirtualKey BtnDoc_Weight = new TVirtualKey("BtnDoc_ReadWeight", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_W, false, true, false) }, "Waga", "Waga" ); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IVirtualKey BtnDoc_Sort = new TVirtualKey("BtnDoc_Sort", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F10, false, false, false) }, "Sortuj", "Sortuj" ); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IVirtualKey BtnDoc_FindContext = new TVirtualKey("BtnDoc_FindContext", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F9, false, false, false) }, "Wyszukiwanie kontekstowe", //$NON-NLS-1$
			"Wyszukiwanie kontekstowe" ); 
	public static final IVirtualKey BtnDoc_Automat = new TVirtualKey("BtnDoc_Automat", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F6, false, false, false) }, "Automat", "Automat" ); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IVirtualKey BtnDoc_EdiExport = new TVirtualKey("BtnDoc_EdiExport", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_E, false, true, false) }, "Edi eksport", //$NON-NLS-1$
			"Edi eksport" ); 
	
	/**
	 * The description passed here is the id string itself, not a translated text.
	 */
	public static final IVirtualKey BtnDoc_CombineItem = new TVirtualKey("BtnDoc_CombineItem", //$NON-NLS-1$ 
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F3, false, false, false) }, "BtnDoc_CombineItem",  //$NON-NLS-1$
			"Edi eksport" ); 	
			
	public static final IVirtualKey BtnDoc_Edit = new TVirtualKey("BtnDoc_Edit", //$NON-NLS-1$ 
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F10, false, false, false) }, "BtnDoc_Edit",  //$NON-NLS-1$
			"Edi eksport" ); 
	
	public static final IVirtualKey BtnDoc_NewLot = new TVirtualKey("BtnDoc_NewLot", //$NON-NLS-1$ 
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_N, false, true, false) }, "BtnDoc_NewLot",  //$NON-NLS-1$
			"Partie" );
	
	/**
	 * This entry is built with createKeyDefinition and an IKeyDefinition array rather than new
	 * TKeyDefinition. The id is "Btn_AdditionalTexts", without the BtnDoc_ prefix of the field
	 * name.
	 */
	public static final IVirtualKey BtnDoc_AdditionalTexts = new TVirtualKey("Btn_AdditionalTexts", //$NON-NLS-1$
			new IKeyDefinition[]{createKeyDefinition(KeyEvent.VK_T, false, true, false)}, //$NON-NLS-1$
			"Btn_AdditionalTexts", "Dodatkowe teksty" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * There is no key binding here, and the id "Btn_Select_Item" differs from the field name.
	 */
	public static final IVirtualKey BtnDoc_Select_Item_From_Panel = new TVirtualKey("Btn_Select_Item", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Btn_Select_Item", "Wybierz z panelu" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * This TKeyDefinition constructor takes only the key code, with no boolean flags. Both the
	 * description and the caption are empty strings.
	 */
	public static final IVirtualKey Barcode_Ok = new TVirtualKey("Barcode_Ok", //$NON-NLS-1$
			new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_ENTER)}, "", ""); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * The ids "Std_CursorLeft" and "Std_CursorRight" differ from these field names. The bindings
	 * use (false, true, false) with the arrow keys.
	 */
	public static final IVirtualKey Std_CursorLeftWithCtrl = new TVirtualKey("Std_CursorLeft", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_LEFT, false, true, false) }, "", ""  ); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IVirtualKey Std_CursorRightWithCtrl = new TVirtualKey("Std_CursorRight", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_RIGHT, false, true, false) }, "", ""  ); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * These entries are created through createVirtualKey instead of the TVirtualKey constructor.
	 * Because of static initialization order, that factory runs while this class is still being
	 * initialized.
	 */
	public static final IVirtualKey Btn_Crtl_Down = createVirtualKey("Btn_Crtl_Down", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_DOWN, false, true, false) }, "crtl+down", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IVirtualKey Btn_Crtl_Up = createVirtualKey("Btn_Crtl_Up", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_UP, false, true, false) }, "crtl+up", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The description "crtl+down" is passed here although the key definition uses VK_LEFT. In the
	 * next entry, "crtl+up" goes with VK_RIGHT.
	 */
	public static final IVirtualKey Btn_Crtl_Left = createVirtualKey("Btn_Crtl_Left", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_LEFT, false, true, false) }, "crtl+down", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IVirtualKey Btn_Crtl_Right = createVirtualKey("Btn_Crtl_Right", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_RIGHT, false, true, false) }, "crtl+up", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final IVirtualKey Btn_Crtl_Escape = createVirtualKey("Btn_Crtl_Escape", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_ESCAPE, false, true, false) }, "crtl+escape", "" ); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * This is the first use of (true, false, false), on VK_M. Btn_TransactionHistory below uses
	 * the same flags on VK_T.
	 */
	public static final IVirtualKey Btn_PrintItemsInfo = createVirtualKey("Btn_PrintItemsInfo", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_M, true, false, false) }, "Wydrukuj informacje o towarach z paragonu",  //$NON-NLS-1$
			"DRUK. INFO" ); //$NON-NLS-1$
	
	public static final IVirtualKey Btn_TransactionHistory = new TVirtualKey("Btn_TransactionHistory", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_T, true, false, false) }, "Wyświetlenie listy ostatnio wykonanych transakcji",  //$NON-NLS-1$
			"POKAŻ OST. TRANS." ); //$NON-NLS-1$
	
	/**
	 * VK_T with (false, true, false) is also the binding passed for BtnDoc_AdditionalTexts above.
	 */
	public static final IVirtualKey Btn_DispenserTransactions = new TVirtualKey("Btn_DispenserTransactions", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_T, false, true, false) }, "Wyświetlenie historii transacji paliwowych",  //$NON-NLS-1$
			"POKAŻ TRANS. PAL." ); //$NON-NLS-1$
	
	/**
	 * The (true, true, false) set is shared with Btn_LoyaltyTransactionsList on VK_P. It is told
	 * apart from the others only by the letter.
	 */
	public static final IVirtualKey Btn_SellPosition = new TVirtualKey("Btn_SellPosition", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_S, true, true, false) }, "Sprzedaż",  //$NON-NLS-1$
			"SPRZED." ); //$NON-NLS-1$
	
	public static final IVirtualKey Btn_ReturnPackage = new TVirtualKey("Btn_ReturnPackage", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_R, true, true, false) }, "Zwrot opakowania",  //$NON-NLS-1$
			"ZW. OP." ); //$NON-NLS-1$
	
	public static final IVirtualKey Btn_info = new TVirtualKey("Btn_info", //$NON-NLS-1$
			new IKeyDefinition[]{ createKeyDefinition(KeyEvent.VK_F, true, true, false) }, "Sprawdzanie towaru",  //$NON-NLS-1$
			"INFO." ); //$NON-NLS-1$
	
	/**
	 * The mode switches below have no key binding in this table.
	 */
	public static final IVirtualKey Btn_DisableDiscountRules = new TVirtualKey("Btn_DisableDiscountRules", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Blokada reguł rabatowych",  //$NON-NLS-1$
			"BLOKADA REG." ); //$NON-NLS-1$
	
	public static final IVirtualKey Btn_FiscalPresentMode = new TVirtualKey("Btn_FiscalPresentMode", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Fiskalne wydanie prezentu",   //$NON-NLS-1$
			"WYD. PREZENT F." ); //$NON-NLS-1$
	
	/**
	 * The caption given here is the same text as for Btn_FiscalPresentMode.
	 */
	public static final IVirtualKey Btn_PresentMode = new TVirtualKey("Btn_PresentMode", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Wydanie prezentu",  //$NON-NLS-1$
			"WYD. PREZENT F." ); //$NON-NLS-1$
	public static final IVirtualKey Btn_PackageMode = new TVirtualKey("Btn_PackageMode", //$NON-NLS-1$
			new IKeyDefinition[]{}, "Przyjęcie opakowań",   //$NON-NLS-1$
			"PRZYJ OPAK." ); //$NON-NLS-1$
	
	/**
	 * An empty TKeyDefinition array is used here, where the entries above use an empty
	 * IKeyDefinition array. Both mean no key definitions.
	 */
	public static final IVirtualKey Btn_PrintCustomerData = new TVirtualKey("Btn_PrintCustomerData", //$NON-NLS-1$
			new TKeyDefinition[]{}, "Wydruk danych klienta", //$NON-NLS-1$
			"WYD. D. KLIENTA" ); //$NON-NLS-1$
	
	/**
	 * The field is named F8, but its id is "Btn_ChangeInputMode" and it carries empty description
	 * and caption strings. BtnDoc_Unfreeze is also given VK_F8 with the same flags.
	 */
	public static final IVirtualKey F8 = new TVirtualKey("Btn_ChangeInputMode", //$NON-NLS-1$
			new TKeyDefinition[]{ new TKeyDefinition(KeyEvent.VK_F8, false, false, false) }, "", "" );//$NON-NLS-2$ //$NON-NLS-1$
	
	/**
	 * VK_D with (true, false, false) differs from BtnDoc_Supplier, which is VK_D with (false,
	 * true, false), and from Petrol_UnlockAllDispensers, which is VK_D with (false, false, true).
	 */
	public static final IVirtualKey Btn_DocListAdditionalButton = new TVirtualKey("Btn_DocListAdditionalButton", //$NON-NLS-1$
			new TKeyDefinition[]{new TKeyDefinition(KeyEvent.VK_D, true, false, false)}, "", "");  //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final IVirtualKey Btn_ShowLots = new TVirtualKey("Btn_ShowLots", //$NON-NLS-1$
			new TKeyDefinition[]{}, "Pokaż partie", "POKAZ PARTIE");  //$NON-NLS-1$ //$NON-NLS-2$
	
	public static final IVirtualKey Btn_DocumentList = new TVirtualKey("Btn_DocumentList", //$NON-NLS-1$
			new TKeyDefinition[]{}, "Lista zbiorcza dokumentów", "LISTA ZBIORCZA");  //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * There is no key binding, so this entry is reachable only through direct use of the virtual
	 * key.
	 */
	public static final IVirtualKey Btn_ItemAddByBarcode = new TVirtualKey("Btn_ItemAddByBarcode", //$NON-NLS-1$
			new TKeyDefinition[] {}, "Wpisz kod", "Wpisz kod");
	
}
