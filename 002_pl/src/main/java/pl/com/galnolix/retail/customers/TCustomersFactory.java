/*
 * Builds the customer-module objects (customers, cards, card formats, discount levels, their
 * editors, buffers, table views and table models) through static methods, most of which only pass
 * their arguments to a constructor. It also converts a customer's print data between four forms:
 * the customer object, a structure of named "Druk…" string fields, a print-data object, and
 * integer-keyed maps where one key range holds the customer and another the payer.
 * przygotujDaneKlienta fills the structure, and createPrintData layers a structure or a keyed map
 * over the customer's current fields. The ...2DescPos/...2DescPcm methods turn a structure into a
 * keyed map, and the desc2...Pos methods turn a Pos map back into a structure. compare and
 * compareCustomerTaxPayerDataWithDocument check stored print data against the current customer and
 * ask the user which to print, and analizaNip cleans and checksums a NIP string; no state is kept
 * between calls.
 */
package pl.com.galnolix.retail.customers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor.ICustomerCardFormatDs;
import pl.com.galnolix.retail.customers.ICustomerListEditor.ICustomerBaseDataSource;
import pl.com.galnolix.retail.customers.ICustomerListEditor.ICustomerDataSource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Holds only static methods; every method builds its result from its arguments alone, so calls may
 * come in any order.
 */
public class TCustomersFactory {

	public static ICustomer createCustomer(){
		return new TCustomer();
	}

	/**
	 * Builds a card format from a stored structure; the constructor may reject the structure with
	 * CustomerInvalidParameterException, which passes straight to the caller.
	 */
	public static ICustomerCardFormat createCustomerCardFormat(UdrStruct udr)
	throws CustomerInvalidParameterException{
		return new TCustomerCardFormat(udr);
	}

	public static ICustomerCardFormat createCustomerCardFormat() {
		return new TCustomerCardFormat();
	}

	public static ICustomerEditor createCustomerEditor(ICustomer customer, ICustomerDataSource source, ICustomerCardFormatDs formatCardData){
		return new TCustomerEditor(customer, source, formatCardData);
	}

	/**
	 * Both list-editor overloads can throw ECustomerEditingException from the constructor; the
	 * second also takes a table view, which the first omits.
	 */
	public static ICustomerListEditor createCustomerListEditor(ICustomerDataSource source,ICustomerCardFormatDs formatCardData)
	throws ECustomerEditingException{
		return new TCustomerListEditor(source,formatCardData);
	}

	public static ICustomerListEditor createCustomerListEditor(ICustomerDataSource source, ICustomerTableView tableView,ICustomerCardFormatDs formatCardData)
	throws ECustomerEditingException{
		return new TCustomerListEditor(source,tableView,formatCardData);
	}

	public static ICustomerCardEditor createCustomerCardEditor(ICustomerCard card){
		return new TCustomerCardEditor(card);
	}

	/**
	 * The two-argument overload delegates to the same constructor as the three-argument one,
	 * passing -1 as the card balance.
	 */
	public static ICustomerCardEditor createCustomerCardEditor(ICustomerCard card, ICustomer customer){
		return new TCustomerCardEditor(card, customer, -1);
	}

	public static ICustomerCardEditor createCustomerCardEditor(ICustomerCard card, ICustomer customer, int cardBalance){
		return new TCustomerCardEditor(card, customer, cardBalance);
	}

	/**
	 * Only the format data source is given, so account, type and validity stay whatever the card
	 * constructor sets.
	 */
	public static ICustomerCard createCustomerCard(ICustomerCardFormatDs formatCardData){
		return new TCustomerCard(formatCardData);
	}

	/**
	 * The valid-until date is copied from the format's default only when makeCardNumberFree is
	 * true; otherwise it is left as the constructor set it. Account id and account type are always
	 * written, even when null.
	 */
	public static ICustomerCard createCustomerCard(ICustomerCardFormatDs formatCardData, Integer accountType, UdrIdentifier accountId, boolean makeCardNumberFree){
		final TCustomerCard card = new TCustomerCard(formatCardData);
		if (makeCardNumberFree)
			card.setValidUntil(formatCardData.getDefaultCustomerCardDateValidUntil());
		card.setAccountId(accountId);
		card.setAccountType(accountType);
		return card;
	}

	/**
	 * Parses the number with the format data, then asks the customer data source about the
	 * customer code taken from the card. It makes four lookups (disabled flag, invalidation date,
	 * card type, account id) and a fifth only for a known account.
	 */
	public static ICustomerCard createCustomerCard(String number, ICustomerCardFormatDs formatCardData, ICustomerDataSource customerDs) {
		final ICustomerCard card = new TCustomerCard(number, formatCardData);
		String customerCode = card.getCustomerCode();
		boolean disabled = customerDs.isCardDisabled(customerCode);
		IDateTime ceneoExpire = customerDs.isCardInvalidated(customerCode);
		int appId = customerDs.getCardType(customerCode);
		UdrIdentifier accountId = customerDs.getAccountId(customerCode);
		// The mother account is looked up only when an account id was found; with a null account
		// id it stays null and is still written to the card below.
		UdrIdentifier accountMother = null;
		if (accountId != null)
			accountMother = customerDs.getAccountMother(accountId, customerCode); 
		// ustaw dane
		card.setDisabled(disabled);
		card.setInvalidate(ceneoExpire);
		card.setAccountId(accountId);
		card.setAccounMotherId(accountMother);
		card.setCardType(appId);
		return card;
	}

	/**
	 * Unlike the overload above, makes no data-source lookups; the card holds only what the
	 * constructor derives from the number and format.
	 */
	public static ICustomerCard createCustomerCard(String number, ICustomerCardFormatDs formatCardData){
		return new TCustomerCard(number, formatCardData); 		
	}

	/**
	 * The invalidation date goes to the constructor, and the account ids are taken from the
	 * caller, not looked up. Only the disabled flag is read from the data source, keyed by the
	 * code the card derives from the number.
	 */
	public static ICustomerCardInfo createCustomerCardInfo
			(String cardNumber, ICustomerCardFormatDs cardFormatData, ICustomerDataSource customerDs,
					IDateTime ceneoExpire, UdrIdentifier accountId, UdrIdentifier accontMotherId){
		final TCustomerCard card = new TCustomerCard(cardNumber, cardFormatData, ceneoExpire);
		String customerCode = card.getCustomerCode();
		boolean disabled = customerDs.isCardDisabled(customerCode);
		// ustaw dane
		card.setDisabled(disabled);
		card.setAccountId(accountId);
		card.setAccounMotherId(accontMotherId);
		// zwróæ 
		final TCustomerCardInfo cardInfo = new TCustomerCardInfo(card);
		return cardInfo;
	}

	
	/**
	 * Builds card info straight from its three values, with no card parsing and no data-source
	 * calls.
	 */
	public static ICustomerCardInfo createCustomerCardInfo(String number, String ceneoCode, IDateTime expire){
		final TCustomerCardInfo	cardInfo = new TCustomerCardInfo(number,ceneoCode,expire);
		return cardInfo;
	}
	
	public static ICustomerCardFormatEditor createCustomerCardFormatEditor(ICustomerCardFormat customerCardFormat){
		return new TCustomerCardFormatEditor(customerCardFormat);
	}

	/**
	 * The constructor may throw ECustomerEditingException, which is passed on unchanged.
	 */
	public static ICustomerCardFormatListEditor createCustomerCardFormatListEditor(ICustomerCardFormatDs formatCardData)
	throws ECustomerEditingException{
		return new TCustomerCardFormatListEditor(formatCardData);
	}

	/**
	 * Rebuilds a customer from a stored structure; the format data source goes to the constructor
	 * alongside it.
	 */
	public static ICustomer createCustomer(UdrStruct udr, ICustomerCardFormatDs formatListDs) {
		return new TCustomer(udr,formatListDs);
	}

	public static ICustomerDiscountLevel createDiscountLevel(){
		return new TDiscountLevel();
	}

	/**
	 * The structure-based discount level can throw UdrException while reading fields; the
	 * no-argument overload above cannot.
	 */
	public static ICustomerDiscountLevel createDiscountLevel(UdrStruct udr)
	throws UdrException {
		return new TDiscountLevel(udr);
	}

	public static IDiscountLevelEditor createDiscountLevelEditor(ICustomerDiscountLevel discountLevel, ICustomerDataSource customerDs){
		return new TDiscountLevelEditor(discountLevel, customerDs);
	}

	/**
	 * Only the customer data source is needed; ECustomerEditingException from the constructor
	 * reaches the caller.
	 */
	public static IDiscountLevelListEditor createDiscountLevelListEditor(ICustomerDataSource customerDs)
	throws ECustomerEditingException{
		return new TDiscountLevelListEditor(customerDs);
	}

	/**
	 * The journal, I/O executor, card-format list and base data source are all passed to the
	 * buffer constructor unchanged.
	 */
	public static ICustomerBuffer createCustomerBuffer(IEventJournal journal, ExecutorService ioExecutor, ICustomerCardFormatDs cardFormatList, ICustomerBaseDataSource customerBaseDs){
		return new TCustomerBuffer(journal, ioExecutor, cardFormatList, customerBaseDs);
	}

	/**
	 * The view wraps the given buffer; the adapter below wraps an existing view instead of a
	 * buffer.
	 */
	public static ICustomerTableView createCustomerTableView(ICustomerBuffer customerBuf){
		return new TCustomerTableView(customerBuf);
	}

	/**
	 * Wraps an existing table view in the non-disposable adapter and returns it under the same
	 * ICustomerTableView interface.
	 */
	public static ICustomerTableView createNonDisposableCustomerTableAdapter(ICustomerTableView customerTable){
		return new TNonDisposableCustomerTableAdapter(customerTable);
	}

	/**
	 * The three table-model builders return concrete classes, not interfaces, each built over the
	 * view or editor it is given.
	 */
	public static TCustomerViewTableModel createCustomerTableModel(ICustomerTableView customerTableView) {
		return new TCustomerViewTableModel(customerTableView);
	}

	public static TCustomerCardFormatTableModel createCardFormatTableModel(ICustomerCardFormatTableView customerCardFormatTableView) {
		return new TCustomerCardFormatTableModel(customerCardFormatTableView);
	}

	public static TCustomerCardTableModel createCardListTableModel(ICustomerCardListEditor customerCardListEditor){
		return new TCustomerCardTableModel(customerCardListEditor);
	}
	
	/**
	 * Discount-level and card-format buffers take only the journal and I/O executor, unlike the
	 * customer buffer, which also needs data sources.
	 */
	public static IDiscountLevelBuffer createDiscountLevelBuffer(IEventJournal eventJournal, ExecutorService ioExecutor){
		return new TDiscountLevelBuffer(eventJournal, ioExecutor);
	}

	public static TDiscountLevelTableModel createDiscountLevelTableModel(IDiscountLevelTableView view){
		return new TDiscountLevelTableModel(view);
	}

	public static IDiscountLevelTableView createDiscountLevelTableView(IDiscountLevelBuffer discountLevelBuf){
		return new TDiscountLevelTableView(discountLevelBuf);
	}

	public static ICustomerCardFormatBuffer createCardFormatBuffer(IEventJournal eventJournal, ExecutorService ioExecutor){
		return new TCustomerCardFormatBuffer(eventJournal, ioExecutor);
	}

	/**
	 * Passes the customer code, external code, name and short name to the constructor in that
	 * order.
	 */
	public static ICustomerDataExchangeFacet createCustomerDataExchangeFacet(String customerCode, INumber customerExternalCode, String name, String abbrName){
		return new TCustomerDataExchangeFacet(customerCode, customerExternalCode, name, abbrName);
	}

    /**
     * Copies each non-empty customer field into the structure under its "Druk…" name; an empty
     * field is left out entirely rather than stored empty. For example, a customer with no
     * apartment gets no "DrukNrLokalu" field, so createPrintData keeps the customer's own value
     * for it.
     */
    public static UdrStruct przygotujDaneKlienta(ICustomer customer){
    	final TBasicUdrStruct durStruct = new TBasicUdrStruct();
    	// These getters are called with isEmpty directly, so the customer must return non-null
    	// strings for every field except the two transfer names.
    	if (!customer.getName().isEmpty())
    		durStruct.addStringValue("DrukNazwa", customer.getName());
    	if (!customer.getAbbrevName().isEmpty())
    		durStruct.addStringValue("DrukNazwaSkrocona", customer.getAbbrevName());
    	if (!customer.getNip().isEmpty())
    		durStruct.addStringValue("DrukNip", customer.getNip());
    	if (!customer.getStreet().isEmpty())
    		durStruct.addStringValue("DrukUlica", customer.getStreet());
    	if (!customer.getZIPCode().isEmpty())
    		durStruct.addStringValue("DrukKod", customer.getZIPCode());
    	if (!customer.getCity().isEmpty())
    		durStruct.addStringValue("DrukMiasto", customer.getCity());
		if (!customer.getAdres().isEmpty())
			durStruct.addStringValue("DrukAdres", customer.getAdres());
    	if (!customer.getBankName().isEmpty())
    		durStruct.addStringValue("DrukBank", customer.getBankName());
    	if (!customer.getBankAccount().isEmpty())
    		durStruct.addStringValue("DrukKonto", customer.getBankAccount());
    	if (!customer.getHouse().isEmpty())
    		durStruct.addStringValue("DrukNrDomu", customer.getHouse());
    	if (!customer.getApartment().isEmpty())
    		durStruct.addStringValue("DrukNrLokalu", customer.getApartment());
    	if (!customer.getWojewodztwo().isEmpty())
    		durStruct.addStringValue("DrukWojewodztwo", customer.getWojewodztwo());
    	if (!customer.getPowiat().isEmpty())
    		durStruct.addStringValue("DrukPowiat", customer.getPowiat());
    	if (!customer.getGmina().isEmpty())
    		durStruct.addStringValue("DrukGmina", customer.getGmina());
    	if (!customer.getPoczta().isEmpty())
    		durStruct.addStringValue("DrukPoczta", customer.getPoczta());
    	if (!customer.getKrajNazwa().isEmpty())
    		durStruct.addStringValue("DrukKrajNazwa", customer.getKrajNazwa());
    	if (!customer.getKrajKod().isEmpty())
    		durStruct.addStringValue("DrukKrajKod", customer.getKrajKod());
    	// The two transfer names are the only fields checked for null as well as emptiness; a null
    	// or empty transfer name adds no field.
    	if (customer.getNameOnTransfer1()!= null && !customer.getNameOnTransfer1().isEmpty())
    		durStruct.addStringValue("DrukPrzelew1", customer.getNameOnTransfer1());
    	if (customer.getNameOnTransfer2()!= null && !customer.getNameOnTransfer2().isEmpty())
    		durStruct.addStringValue("DrukPrzelew2", customer.getNameOnTransfer2());
    	return durStruct;
    }

    /**
     * Unlike the customer overload, writes all 19 fields unconditionally, so empty values from the
     * print data are stored as they are.
     */
    public static UdrStruct przygotujDaneKlienta(ICustomerPrintData printData){
    	final TBasicUdrStruct durStruct = new TBasicUdrStruct();
    	// Field names must match those used by przygotujDaneKlienta, createPrintData and the
    	// ...2Desc... methods, since all of them look fields up by these exact strings.
    	durStruct.addStringValue("DrukNazwa", printData.getDrukNazwa());
    	durStruct.addStringValue("DrukNazwaSkrocona", printData.getDrukNazwaSkrocona());
   		durStruct.addStringValue("DrukNip", printData.getDrukNip());
   		durStruct.addStringValue("DrukUlica", printData.getDrukUlica());
   		durStruct.addStringValue("DrukKod", printData.getDrukKod());
   		durStruct.addStringValue("DrukMiasto", printData.getDrukMiasto());
   		durStruct.addStringValue("DrukAdres", printData.getDrukAdres());
   		durStruct.addStringValue("DrukBank", printData.getDrukBank());
   		durStruct.addStringValue("DrukKonto", printData.getDrukKonto());
   		durStruct.addStringValue("DrukNrDomu", printData.getDrukNrDomu());
   		durStruct.addStringValue("DrukNrLokalu", printData.getDrukNrLokalu());
   		durStruct.addStringValue("DrukWojewodztwo", printData.getDrukWojewodztwo());
   		durStruct.addStringValue("DrukPowiat", printData.getDrukPowiat());
   		durStruct.addStringValue("DrukGmina", printData.getDrukGmina());
   		durStruct.addStringValue("DrukPoczta", printData.getDrukPoczta());
   		durStruct.addStringValue("DrukKrajNazwa", printData.getDrukKrajNazwa());
   		durStruct.addStringValue("DrukKrajKod", printData.getDrukKrajKod());
   		durStruct.addStringValue("DrukPrzelew1", printData.getDrukPrzelew1());
   		durStruct.addStringValue("DrukPrzelew2", printData.getDrukPrzelew2());
    	return durStruct;
    }
    
	/**
	 * Fills print data in two layers: the customer's current values first, then any field present
	 * in the structure, which overwrites the customer value. For example, a structure holding only
	 * "DrukNip" yields the customer's name and address with the stored NIP. With both arguments
	 * null, every field keeps the print-data object's initial value.
	 */
	public static ICustomerPrintData createPrintData(ICustomer customer, UdrStruct customerDur)
	throws UdrException {
		// inicjuj nowe dane
		final TCustomerPrintData printData = new TCustomerPrintData();
		// pobierz dane logiczne klienta
		if (customer != null){
			// Copies all 19 printable fields, including the short name, which the keyed-map paths
			// never carry.
			printData.locDrukNazwa          = customer.getName();
			printData.locDrukNazwaSkrocona  = customer.getAbbrevName();
			printData.locDrukNip            = customer.getNip();
			printData.locDrukUlica          = customer.getStreet();
			printData.locDrukKod            = customer.getZIPCode();
			printData.locDrukMiasto         = customer.getCity();
			printData.locDrukAdres          = customer.getAdres();
			printData.locDrukBank           = customer.getBankName();
			printData.locDrukKonto          = customer.getBankAccount();
			printData.locDrukNrDomu         = customer.getHouse();
			printData.locDrukNrLokalu       = customer.getApartment();
			printData.locDrukWojewodztwo    = customer.getWojewodztwo();
			printData.locDrukPowiat         = customer.getPowiat();
			printData.locDrukGmina          = customer.getGmina();
			printData.locDrukPoczta         = customer.getPoczta();
			printData.locDrukKrajNazwa      = customer.getKrajNazwa();
			printData.locDrukKrajKod        = customer.getKrajKod();		
			printData.locDrukPrzelew1		= customer.getNameOnTransfer1();
			printData.locDrukPrzelew2		= customer.getNameOnTransfer2();
		}	
		// pobierz dane drukowe klienta
		if (customerDur != null){
			// Each field is replaced only when the structure has it, so a structure missing a
			// field leaves the customer's value in place, and a field stored with an empty value
			// does override.
			if (customerDur.hasField("DrukNazwa"))
				printData.locDrukNazwa          = customerDur.getFieldStringValue("DrukNazwa");
			if (customerDur.hasField("DrukNazwaSkrocona"))
				printData.locDrukNazwaSkrocona  = customerDur.getFieldStringValue("DrukNazwaSkrocona");
			if (customerDur.hasField("DrukNip"))
				printData.locDrukNip            = customerDur.getFieldStringValue("DrukNip");
			if (customerDur.hasField("DrukUlica"))
				printData.locDrukUlica          = customerDur.getFieldStringValue("DrukUlica");
			if (customerDur.hasField("DrukKod"))
				printData.locDrukKod            = customerDur.getFieldStringValue("DrukKod");
			if (customerDur.hasField("DrukMiasto"))
				printData.locDrukMiasto         = customerDur.getFieldStringValue("DrukMiasto");
			if (customerDur.hasField("DrukAdres"))
				printData.locDrukAdres          = customerDur.getFieldStringValue("DrukAdres");
			if (customerDur.hasField("DrukBank"))
				printData.locDrukBank           = customerDur.getFieldStringValue("DrukBank");
			if (customerDur.hasField("DrukKonto"))
				printData.locDrukKonto          = customerDur.getFieldStringValue("DrukKonto");
			if (customerDur.hasField("DrukNrDomu"))
				printData.locDrukNrDomu         = customerDur.getFieldStringValue("DrukNrDomu");
			if (customerDur.hasField("DrukNrLokalu"))
				printData.locDrukNrLokalu       = customerDur.getFieldStringValue("DrukNrLokalu");
			if (customerDur.hasField("DrukWojewodztwo"))
				printData.locDrukWojewodztwo    = customerDur.getFieldStringValue("DrukWojewodztwo");
			if (customerDur.hasField("DrukPowiat"))
				printData.locDrukPowiat         = customerDur.getFieldStringValue("DrukPowiat");
			if (customerDur.hasField("DrukGmina"))
				printData.locDrukGmina          = customerDur.getFieldStringValue("DrukGmina");
			if (customerDur.hasField("DrukPoczta"))
				printData.locDrukPoczta         = customerDur.getFieldStringValue("DrukPoczta");
			if (customerDur.hasField("DrukKrajNazwa"))
				printData.locDrukKrajNazwa      = customerDur.getFieldStringValue("DrukKrajNazwa");
			if (customerDur.hasField("DrukKrajKod"))
				printData.locDrukKrajKod        = customerDur.getFieldStringValue("DrukKrajKod");
			if (customerDur.hasField("DrukPrzelew1"))
				printData.locDrukPrzelew1		= customerDur.getFieldStringValue("DrukPrzelew1");
			if (customerDur.hasField("DrukPrzelew2"))
				printData.locDrukPrzelew2		= customerDur.getFieldStringValue("DrukPrzelew2");
		}
		return printData;
	}
    
    /**
     * Same two-layer fill as the overload above, but the override layer is an integer-keyed map as
     * produced by daneKlienta2DescPos (keys 59–74, 95, 96) or danePlatnika2DescPos (keys 75–90,
     * 97, 98). Both key ranges write the same print-data fields.
     */
    public static ICustomerPrintData createPrintData(ICustomer customer, HashMap<Integer, String> customerDcps){

		// inicjuj nowe dane
		final TCustomerPrintData printData = new TCustomerPrintData();

		// pobierz dane logiczne klienta
		if (customer != null){
			printData.locDrukNazwa          = customer.getName();
			printData.locDrukNazwaSkrocona  = customer.getAbbrevName();
			printData.locDrukNip            = customer.getNip();
			printData.locDrukUlica          = customer.getStreet();
			printData.locDrukKod            = customer.getZIPCode();
			printData.locDrukMiasto         = customer.getCity();
			printData.locDrukAdres          = customer.getAdres();
			printData.locDrukBank           = customer.getBankName();
			printData.locDrukKonto          = customer.getBankAccount();
			printData.locDrukNrDomu         = customer.getHouse();
			printData.locDrukNrLokalu       = customer.getApartment();
			printData.locDrukWojewodztwo    = customer.getWojewodztwo();
			printData.locDrukPowiat         = customer.getPowiat();
			printData.locDrukGmina          = customer.getGmina();
			printData.locDrukPoczta         = customer.getPoczta();
			printData.locDrukKrajNazwa      = customer.getKrajNazwa();
			printData.locDrukKrajKod        = customer.getKrajKod();
			printData.locDrukPrzelew1		= customer.getNameOnTransfer1();
			printData.locDrukPrzelew2		= customer.getNameOnTransfer2();
		}
		// pobierz dane z opisów pozycji wydruków do podmiotu(poszcególne pola)
		if (customerDcps.size() > 0){
			for (final Map.Entry<Integer, String> dcp : customerDcps.entrySet()) {
				// Paired keys land on the same field, e.g. 59 and 75 both set the name. If a map
				// holds both keys of a pair, which value wins depends on HashMap iteration order.
				// The short name has no key and keeps the customer's value.
				switch (dcp.getKey()) {
					case 59:
					case 75: printData.locDrukNazwa              = dcp.getValue(); break;
			        case 60:
			        case 76: printData.locDrukNip                = dcp.getValue(); break;
			        case 61:
			        case 77: printData.locDrukUlica              = dcp.getValue(); break;
			        case 62:
			        case 78: printData.locDrukKod                = dcp.getValue(); break;
			        case 63:
					case 79: printData.locDrukMiasto             = dcp.getValue(); break;
					case 64:
					case 80: printData.locDrukAdres              = dcp.getValue(); break;
					case 65:
					case 81: printData.locDrukBank               = dcp.getValue(); break;
					case 66:
					case 82: printData.locDrukKonto              = dcp.getValue(); break;
					case 67:
					case 83: printData.locDrukNrDomu             = dcp.getValue(); break;
					case 68:
					case 84: printData.locDrukNrLokalu           = dcp.getValue(); break;
					case 69:
					case 85: printData.locDrukWojewodztwo        = dcp.getValue(); break;
					case 70:
					case 86: printData.locDrukPowiat             = dcp.getValue(); break;
					case 71:
					case 87: printData.locDrukGmina              = dcp.getValue(); break;
					case 72:
					case 88: printData.locDrukPoczta             = dcp.getValue(); break;
					case 73:
					case 89: printData.locDrukKrajNazwa          = dcp.getValue(); break;
					case 74:
					case 90: printData.locDrukKrajKod            = dcp.getValue(); break;

					// Transfer names use 95/97 and 96/98, outside the 59–90 block, matching the
					// keys the ...2DescPos methods write.
					case 95:
					case 97: printData.locDrukPrzelew1           = dcp.getValue(); break;
					case 96:
					case 98: printData.locDrukPrzelew2           = dcp.getValue(); break;
				    default:  break;
				}
		    }
		}
    	return printData;
    }

    /**
     * Builds the customer-side keyed map (keys 59–74, 95, 96) from a structure; a field absent
     * from the structure adds no key, so the map may hold anywhere from 0 to 18 entries.
     * desc2DaneKlientaPos reverses this mapping key for key.
     */
    public static HashMap<Integer, String> daneKlienta2DescPos(UdrStruct dur) throws UdrException{

    	final HashMap<Integer, String> descPos = new HashMap<Integer, String>();
    	if (dur.hasField("DrukNazwa"))
    	   descPos.put(59, dur.getFieldStringValue("DrukNazwa"));
    	if (dur.hasField("DrukNip"))
       	   descPos.put(60, dur.getFieldStringValue("DrukNip"));
       	if (dur.hasField("DrukUlica"))
       	   descPos.put(61, dur.getFieldStringValue("DrukUlica"));
        if (dur.hasField("DrukKod"))
           descPos.put(62, dur.getFieldStringValue("DrukKod"));
        if (dur.hasField("DrukMiasto"))
           descPos.put(63, dur.getFieldStringValue("DrukMiasto"));
        if (dur.hasField("DrukAdres"))
           descPos.put(64, dur.getFieldStringValue("DrukAdres"));
        if (dur.hasField("DrukBank"))
           descPos.put(65, dur.getFieldStringValue("DrukBank"));
        if (dur.hasField("DrukKonto"))
           descPos.put(66, dur.getFieldStringValue("DrukKonto"));
        if (dur.hasField("DrukNrDomu"))
           descPos.put(67, dur.getFieldStringValue("DrukNrDomu"));
        if (dur.hasField("DrukNrLokalu"))
           descPos.put(68, dur.getFieldStringValue("DrukNrLokalu"));
        if (dur.hasField("DrukWojewodztwo"))
           descPos.put(69, dur.getFieldStringValue("DrukWojewodztwo"));
        if (dur.hasField("DrukPowiat"))
           descPos.put(70, dur.getFieldStringValue("DrukPowiat"));
        if (dur.hasField("DrukGmina"))
           descPos.put(71, dur.getFieldStringValue("DrukGmina"));
        if (dur.hasField("DrukPoczta"))
           descPos.put(72, dur.getFieldStringValue("DrukPoczta"));
        // The country code (74) is put before the country name (73); order does not matter in a
        // HashMap, but the key numbers must stay paired with desc2DaneKlientaPos and
        // createPrintData.
        if (dur.hasField("DrukKrajKod"))
           descPos.put(74, dur.getFieldStringValue("DrukKrajKod"));
        if (dur.hasField("DrukKrajNazwa"))
           descPos.put(73, dur.getFieldStringValue("DrukKrajNazwa"));
        // Transfer names are added only when present and non-null, while other fields present with
        // a null value are still put.
        if ((dur.hasField("DrukPrzelew1")) && dur.getFieldStringValue("DrukPrzelew1") != null)
        	descPos.put(95, dur.getFieldStringValue("DrukPrzelew1"));
        if ((dur.hasField("DrukPrzelew2")) && dur.getFieldStringValue("DrukPrzelew2") != null)
        	descPos.put(96, dur.getFieldStringValue("DrukPrzelew2"));

    	return descPos;
    }

    /**
     * Payer-side counterpart of daneKlienta2DescPos using keys 75–90, 97 and 98; since the ranges
     * do not overlap, a customer map and a payer map can be merged and later split again by the
     * two desc2...Pos methods.
     */
    public static HashMap<Integer, String> danePlatnika2DescPos(UdrStruct dur) throws UdrException{

    	final HashMap<Integer, String> descPos = new HashMap<Integer, String>();
     	// Each key here is the customer key plus 16 for the 59–74 block (e.g. name 59→75), and
     	// plus 2 for the transfer names (95→97, 96→98).
     	if (dur.hasField("DrukNazwa"))
    		descPos.put(75, dur.getFieldStringValue("DrukNazwa"));
     	if (dur.hasField("DrukNip"))
    		descPos.put(76, dur.getFieldStringValue("DrukNip"));
     	if (dur.hasField("DrukUlica"))
    		descPos.put(77, dur.getFieldStringValue("DrukUlica"));
     	if (dur.hasField("DrukKod"))
     		descPos.put(78, dur.getFieldStringValue("DrukKod"));
     	if (dur.hasField("DrukMiasto"))
    		descPos.put(79, dur.getFieldStringValue("DrukMiasto"));
     	if (dur.hasField("DrukAdres"))
    		descPos.put(80, dur.getFieldStringValue("DrukAdres"));
     	if (dur.hasField("DrukBank"))
    		descPos.put(81, dur.getFieldStringValue("DrukBank"));
     	if (dur.hasField("DrukKonto"))
    		descPos.put(82, dur.getFieldStringValue("DrukKonto"));
     	if (dur.hasField("DrukNrDomu"))
    		descPos.put(83, dur.getFieldStringValue("DrukNrDomu"));
     	if (dur.hasField("DrukNrLokalu"))
    		descPos.put(84, dur.getFieldStringValue("DrukNrLokalu"));
     	if (dur.hasField("DrukWojewodztwo"))
    		descPos.put(85, dur.getFieldStringValue("DrukWojewodztwo"));
     	if (dur.hasField("DrukPowiat"))
    		descPos.put(86, dur.getFieldStringValue("DrukPowiat"));
     	if (dur.hasField("DrukGmina"))
    		descPos.put(87, dur.getFieldStringValue("DrukGmina"));
     	if (dur.hasField("DrukPoczta"))
    		descPos.put(88, dur.getFieldStringValue("DrukPoczta"));
     	if (dur.hasField("DrukKrajKod"))
    		descPos.put(90, dur.getFieldStringValue("DrukKrajKod"));
     	if (dur.hasField("DrukKrajNazwa"))
    		descPos.put(89, dur.getFieldStringValue("DrukKrajNazwa"));
    	// As on the customer side, transfer names are skipped when the stored value is null.
    	if ((dur.hasField("DrukPrzelew1")) && dur.getFieldStringValue("DrukPrzelew1") != null)
        	descPos.put(97, dur.getFieldStringValue("DrukPrzelew1"));
        if ((dur.hasField("DrukPrzelew2")) && dur.getFieldStringValue("DrukPrzelew2") != null)
        	descPos.put(98, dur.getFieldStringValue("DrukPrzelew2"));

    	return descPos;
    }

    /**  @return true jeli dane bie¿¹cego podmiotu s¹ takie same jak zapami¹tane
     *          w dokumencie,
     *          false jeli inne
     */
    public static boolean compare(ICustomer cust,ICustomerPrintData pd){
    	// podstawowe informacje
        if (!pd.getDrukNazwa().equalsIgnoreCase(cust.getName())) return false;
    	// Fields are compared case-insensitively, stopping at the first mismatch; the short name
    	// is not compared. The print-data getters and the customer getters other than the transfer
    	// names must return non-null strings, since equalsIgnoreCase is called on them directly.
    	if (!pd.getDrukNip().equalsIgnoreCase(cust.getNip())) return false;
       	if (!pd.getDrukUlica().equalsIgnoreCase(cust.getStreet())) return false;
       	if (!pd.getDrukKod().equalsIgnoreCase(cust.getZIPCode())) return false;
        if (!pd.getDrukMiasto().equalsIgnoreCase(cust.getCity())) return false;
        // przekonaj sie, czy atrybut adres na fakturze poprzedniej byl albo
        // jest ustawiony
        final String adresPrintData = pd.getDrukAdres();
        // Differing addresses still count as equal only when the customer's address is blank after
        // trimming and the stored one is exactly "," after trimming. The reverse case, or any
        // other pair of differing addresses, returns false.
        final String adresCust = cust.getAdres();
        if (!adresPrintData.equalsIgnoreCase(adresCust)) {
    		// jeli adresy sa rozne: sprawdz, czy jednemu z nich jest ustawiony puste pola
        	if (!(adresCust.trim().equalsIgnoreCase("") && (adresPrintData.trim().equalsIgnoreCase(","))))
        		return false;
    	}
        if (!pd.getDrukBank().equalsIgnoreCase(cust.getBankName())) return false;
        if (!pd.getDrukKonto().equalsIgnoreCase(cust.getBankAccount())) return false;
       	if (!pd.getDrukNrDomu().equalsIgnoreCase(cust.getHouse())) return false;
       	if (!pd.getDrukNrLokalu().equalsIgnoreCase(cust.getApartment())) return false;
        if (!pd.getDrukWojewodztwo().equalsIgnoreCase(cust.getWojewodztwo())) return false;
        if (!pd.getDrukPowiat().equalsIgnoreCase(cust.getPowiat())) return false;
        if (!pd.getDrukGmina().equalsIgnoreCase(cust.getGmina())) return false;
        if (!pd.getDrukPoczta().equalsIgnoreCase(cust.getPoczta())) return false;
        if (!pd.getDrukKrajNazwa().equalsIgnoreCase(cust.getKrajNazwa())) return false;
        if (!pd.getDrukKrajKod().equalsIgnoreCase(cust.getKrajKod())) return false;
        // Transfer names may be null on either side, so they go through compareString instead of
        // equalsIgnoreCase.
        if (!(compareString(pd.getDrukPrzelew1(), cust.getNameOnTransfer1()))) return false;
        if (!(compareString(pd.getDrukPrzelew2(), cust.getNameOnTransfer2()))) return false;
        // wszystko porówna³o ok
        return true;
    }
    
    // porównaj napisy, dopuszczaj¹c null
    private static boolean compareString(String s1, String s2){
    	// Two nulls are equal, one null against a non-null is unequal, and two strings are
    	// compared ignoring case.
    	if (s1 == null && s2 != null) 
            return false;
        if (s1 != null && s2 == null) 
            return false;
        if (s1 != null && s2 != null && s1.equalsIgnoreCase(s2) == false) 
            return false;
        return true;
    }

    /**
     * Builds a second customer-side keyed map with a different numbering. Unlike
     * daneKlienta2DescPos, every one of its 18 keys is always present, holding null when the
     * structure lacks the field, so consumers can tell a missing field by a null value rather than
     * a missing key.
     */
    public static HashMap<Integer, String> daneKlienta2DescPcm(UdrStruct dur) throws UdrException {

    	final HashMap<Integer, String> dcps = new HashMap<>();
    	
    	// Keys are not in field order: name 88, street 89 to address 92, NIP 93, transfer names 94
    	// and 95, and the remaining fields in 145–154.
    	if (dur.hasField("DrukNazwa") == true)
    		dcps.put(88, dur.getFieldStringValue("DrukNazwa"));
    	else dcps.put(88, null);
    	if (dur.hasField("DrukNip") == true)
    		dcps.put(93, dur.getFieldStringValue("DrukNip"));
    	else dcps.put(93, null);
    	if (dur.hasField("DrukUlica") == true)
    		dcps.put(89, dur.getFieldStringValue("DrukUlica"));
    	else dcps.put(89, null);
    	if (dur.hasField("DrukKod") == true)
    		dcps.put(90, dur.getFieldStringValue("DrukKod"));
    	else dcps.put(90, null);

    	if (dur.hasField("DrukMiasto") == true)
    		dcps.put(91, dur.getFieldStringValue("DrukMiasto"));
    	else dcps.put(91, null);
    	if (dur.hasField("DrukAdres") == true)
    		dcps.put(92, dur.getFieldStringValue("DrukAdres"));
    	else dcps.put(92, null);
    	if (dur.hasField("DrukBank") == true)
    		dcps.put(147, dur.getFieldStringValue("DrukBank"));
    	else dcps.put(147, null);
    	if (dur.hasField("DrukKonto") == true)
    		dcps.put(148, dur.getFieldStringValue("DrukKonto"));
    	else dcps.put(148, null);
    	if (dur.hasField("DrukNrDomu") == true)
    		dcps.put(145, dur.getFieldStringValue("DrukNrDomu"));
    	else dcps.put(145, null);
    	if (dur.hasField("DrukNrLokalu") == true)
    		dcps.put(146, dur.getFieldStringValue("DrukNrLokalu"));
    	else dcps.put(146, null);
    	if (dur.hasField("DrukWojewodztwo") == true)
    		dcps.put(149, dur.getFieldStringValue("DrukWojewodztwo"));
    	else dcps.put(149, null);
    	if (dur.hasField("DrukPowiat") == true)
    		dcps.put(150, dur.getFieldStringValue("DrukPowiat"));
    	else dcps.put(150, null);
    	if (dur.hasField("DrukGmina") == true)
    		dcps.put(151, dur.getFieldStringValue("DrukGmina"));
    	else dcps.put(151, null);
    	if (dur.hasField("DrukPoczta") == true)
    		dcps.put(152, dur.getFieldStringValue("DrukPoczta"));
    	else dcps.put(152, null);
    	if (dur.hasField("DrukKrajNazwa") == true)
    		dcps.put(153, dur.getFieldStringValue("DrukKrajNazwa"));
    	else dcps.put(153, null);
    	if (dur.hasField("DrukKrajKod") == true)
    		dcps.put(154, dur.getFieldStringValue("DrukKrajKod"));
    	else dcps.put(154, null);
		// Transfer names follow the same always-present rule, with null for an absent field.
		if (dur.hasField("DrukPrzelew1") == true)
			dcps.put(94, dur.getFieldStringValue("DrukPrzelew1"));
		else
			dcps.put(94, null);
		if (dur.hasField("DrukPrzelew2") == true)
			dcps.put(95, dur.getFieldStringValue("DrukPrzelew2"));
		else
			dcps.put(95, null);
    
		return dcps;
    }
    
    /**
     * Payer counterpart of daneKlienta2DescPcm; every one of its 18 keys (157–174) is always put,
     * with null for missing fields. Its keys do not overlap the customer Pcm keys.
     */
    public static HashMap<Integer, String> danePlatnika2DescPcm(UdrStruct dur) throws UdrException {

    	final HashMap<Integer, String> dcps = new HashMap<>();

    	// Layout mirrors the customer map shifted into 157–174, but the gaps differ: NIP is 162,
    	// the transfer names 163–164, house and apartment 165–166, bank and account 167–168.
    	if (dur.hasField("DrukNazwa") == true)
    		dcps.put(157, dur.getFieldStringValue("DrukNazwa"));
    	else dcps.put(157, null);
    	if (dur.hasField("DrukNip") == true)
    		dcps.put(162, dur.getFieldStringValue("DrukNip"));
    	else dcps.put(162, null);
    	if (dur.hasField("DrukUlica") == true)
    		dcps.put(158, dur.getFieldStringValue("DrukUlica"));
    	else dcps.put(158, null);
    	if (dur.hasField("DrukKod") == true)
    		dcps.put(159, dur.getFieldStringValue("DrukKod"));
    	else dcps.put(159, null);
    	if (dur.hasField("DrukMiasto") == true)
    		dcps.put(160, dur.getFieldStringValue("DrukMiasto"));
    	else dcps.put(160, null);
    	if (dur.hasField("DrukAdres") == true)
    		dcps.put(161, dur.getFieldStringValue("DrukAdres"));
    	else dcps.put(161, null);
    	if (dur.hasField("DrukBank") == true)
    		dcps.put(167, dur.getFieldStringValue("DrukBank"));
    	else dcps.put(167, null);
    	if (dur.hasField("DrukKonto") == true)
    		dcps.put(168, dur.getFieldStringValue("DrukKonto"));
    	else dcps.put(168, null);
    	if (dur.hasField("DrukNrDomu") == true)
    		dcps.put(165, dur.getFieldStringValue("DrukNrDomu"));
    	else dcps.put(165, null);
    	if (dur.hasField("DrukNrLokalu") == true)
    		dcps.put(166, dur.getFieldStringValue("DrukNrLokalu"));
    	else dcps.put(166, null);
    	if (dur.hasField("DrukWojewodztwo") == true)
    		dcps.put(169, dur.getFieldStringValue("DrukWojewodztwo"));
    	else dcps.put(169, null);
    	if (dur.hasField("DrukPowiat") == true)
    		dcps.put(170, dur.getFieldStringValue("DrukPowiat"));
    	else dcps.put(170, null);
    	if (dur.hasField("DrukGmina") == true)
    		dcps.put(171, dur.getFieldStringValue("DrukGmina"));
    	else dcps.put(171, null);
    	if (dur.hasField("DrukPoczta") == true)
    		dcps.put(172, dur.getFieldStringValue("DrukPoczta"));
    	else dcps.put(172, null);
    	if (dur.hasField("DrukKrajNazwa") == true)
    		dcps.put(173, dur.getFieldStringValue("DrukKrajNazwa"));
    	else dcps.put(173, null);
    	if (dur.hasField("DrukKrajKod") == true)
    		dcps.put(174, dur.getFieldStringValue("DrukKrajKod"));
    	else dcps.put(174, null);
 		if (dur.hasField("DrukPrzelew1") == true)
 			dcps.put(163, dur.getFieldStringValue("DrukPrzelew1"));
 		else
 			dcps.put(163, null);
 		if (dur.hasField("DrukPrzelew2") == true)
 			dcps.put(164, dur.getFieldStringValue("DrukPrzelew2"));
 		else
 			dcps.put(164, null);

		return dcps;
    }

    /**
     * Turns a customer keyed map (keys 59–74, 95, 96) back into a "Druk…" structure. It uses
     * containsKey, so a key present with a null value still adds the field, with null. When skasuj
     * is true, those 18 keys are also removed from the caller's map, leaving only entries of other
     * ranges, such as payer keys.
     */
    public static UdrStruct desc2DaneKlientaPos(HashMap<Integer, String> daneKlientaDescPos, boolean skasuj) throws UdrException
    {
    	// Field names here must match those read by createPrintData and written by
    	// daneKlienta2DescPos for a round trip to restore the same fields.
    	final TBasicUdrStruct dur = new TBasicUdrStruct();
    	// dodaj dane po opisach pozycji wydruków
    	if (daneKlientaDescPos.containsKey(59)==true)
    		dur.addStringValue("DrukNazwa", daneKlientaDescPos.get(59));
    	if (daneKlientaDescPos.containsKey(60)==true)
    		dur.addStringValue("DrukNip", daneKlientaDescPos.get(60));
    	if (daneKlientaDescPos.containsKey(61)==true)
    		dur.addStringValue("DrukUlica", daneKlientaDescPos.get(61));
    	if (daneKlientaDescPos.containsKey(62)==true)
       		dur.addStringValue("DrukKod", daneKlientaDescPos.get(62));
    	if (daneKlientaDescPos.containsKey(63)==true)
    		dur.addStringValue("DrukMiasto", daneKlientaDescPos.get(63));
    	if (daneKlientaDescPos.containsKey(64)==true)
    		dur.addStringValue("DrukAdres", daneKlientaDescPos.get(64));
    	if (daneKlientaDescPos.containsKey(65)==true)
    		dur.addStringValue("DrukBank", daneKlientaDescPos.get(65));
    	if (daneKlientaDescPos.containsKey(66)==true)
    		dur.addStringValue("DrukKonto", daneKlientaDescPos.get(66));
    	if (daneKlientaDescPos.containsKey(67)==true)
    		dur.addStringValue("DrukNrDomu", daneKlientaDescPos.get(67));
    	if (daneKlientaDescPos.containsKey(68)==true)
    		dur.addStringValue("DrukNrLokalu", daneKlientaDescPos.get(68));
    	if (daneKlientaDescPos.containsKey(69)==true)
    		dur.addStringValue("DrukWojewodztwo", daneKlientaDescPos.get(69));
    	if (daneKlientaDescPos.containsKey(70)==true)
    		dur.addStringValue("DrukPowiat", daneKlientaDescPos.get(70));
    	if (daneKlientaDescPos.containsKey(71)==true)
    		dur.addStringValue("DrukGmina", daneKlientaDescPos.get(71));
    	if (daneKlientaDescPos.containsKey(72)==true)
    		dur.addStringValue("DrukPoczta", daneKlientaDescPos.get(72));
    	if (daneKlientaDescPos.containsKey(73)==true)
    		dur.addStringValue("DrukKrajNazwa", daneKlientaDescPos.get(73));
    	if (daneKlientaDescPos.containsKey(74)==true)
    		dur.addStringValue("DrukKrajKod", daneKlientaDescPos.get(74));
		// The short name never reaches the keyed map, so the rebuilt structure never has
		// "DrukNazwaSkrocona".
		if (daneKlientaDescPos.containsKey(95) == true)
			dur.addStringValue("DrukPrzelew1", daneKlientaDescPos.get(95));
       	if (daneKlientaDescPos.containsKey(96) == true)
       		dur.addStringValue("DrukPrzelew2", daneKlientaDescPos.get(96));

    	// skasuj
    	if (skasuj)
    	{
    		// Removal runs after all reads, so the returned structure is complete even though the
    		// input map is emptied of these keys. Removing an absent key does nothing.
    		daneKlientaDescPos.remove(59);
    		daneKlientaDescPos.remove(60);
    		daneKlientaDescPos.remove(61);
    		daneKlientaDescPos.remove(62);
    		daneKlientaDescPos.remove(63);
    		daneKlientaDescPos.remove(64);
    		daneKlientaDescPos.remove(65);
    		daneKlientaDescPos.remove(66);
    		daneKlientaDescPos.remove(67);
    		daneKlientaDescPos.remove(68);
    		daneKlientaDescPos.remove(69);
    		daneKlientaDescPos.remove(70);
    		daneKlientaDescPos.remove(71);
    		daneKlientaDescPos.remove(72);
    		daneKlientaDescPos.remove(73);
    		daneKlientaDescPos.remove(74);
    		daneKlientaDescPos.remove(95);
    		daneKlientaDescPos.remove(96);
    	}
    	return dur;
    }
    
    /**
     * Payer counterpart of desc2DaneKlientaPos: reads keys 75–90, 97 and 98 into a "Druk…"
     * structure and, when skasuj is true, removes exactly those keys from the caller's map.
     */
    public static UdrStruct desc2DanePlatnikaPos(HashMap<Integer, String> danePlatnikaDescPos, boolean skasuj) throws UdrException
    {
    	// The structure uses the same field names as the customer one, so callers need the method
    	// they used to tell customer and payer data apart.
    	final TBasicUdrStruct dur = new TBasicUdrStruct();
    	// dodaj dane po opisach pozycji wydruków
    	if (danePlatnikaDescPos.containsKey(75)==true)
    		dur.addStringValue("DrukNazwa", danePlatnikaDescPos.get(75));
    	if (danePlatnikaDescPos.containsKey(76)==true)
    		dur.addStringValue("DrukNip", danePlatnikaDescPos.get(76));
    	if (danePlatnikaDescPos.containsKey(77)==true)
    		dur.addStringValue("DrukUlica", danePlatnikaDescPos.get(77));
    	if (danePlatnikaDescPos.containsKey(78)==true)
       		dur.addStringValue("DrukKod", danePlatnikaDescPos.get(78));
    	if (danePlatnikaDescPos.containsKey(79)==true)
    		dur.addStringValue("DrukMiasto", danePlatnikaDescPos.get(79));
    	if (danePlatnikaDescPos.containsKey(80)==true)
    		dur.addStringValue("DrukAdres", danePlatnikaDescPos.get(80));
    	if (danePlatnikaDescPos.containsKey(81)==true)
    		dur.addStringValue("DrukBank", danePlatnikaDescPos.get(81));
    	if (danePlatnikaDescPos.containsKey(82)==true)
    		dur.addStringValue("DrukKonto", danePlatnikaDescPos.get(82));
    	if (danePlatnikaDescPos.containsKey(83)==true)
    		dur.addStringValue("DrukNrDomu", danePlatnikaDescPos.get(83));
    	if (danePlatnikaDescPos.containsKey(84)==true)
    		dur.addStringValue("DrukNrLokalu", danePlatnikaDescPos.get(84));
    	if (danePlatnikaDescPos.containsKey(85)==true)
    		dur.addStringValue("DrukWojewodztwo", danePlatnikaDescPos.get(85));
    	if (danePlatnikaDescPos.containsKey(86)==true)
    		dur.addStringValue("DrukPowiat", danePlatnikaDescPos.get(86));
    	if (danePlatnikaDescPos.containsKey(87)==true)
    		dur.addStringValue("DrukGmina", danePlatnikaDescPos.get(87));
    	if (danePlatnikaDescPos.containsKey(88)==true)
    		dur.addStringValue("DrukPoczta", danePlatnikaDescPos.get(88));
    	if (danePlatnikaDescPos.containsKey(89)==true)
    		dur.addStringValue("DrukKrajNazwa", danePlatnikaDescPos.get(89));
    	if (danePlatnikaDescPos.containsKey(90)==true)
    		dur.addStringValue("DrukKrajKod", danePlatnikaDescPos.get(90));
       	if (danePlatnikaDescPos.containsKey(97) == true)
       		dur.addStringValue("DrukPrzelew1", danePlatnikaDescPos.get(97));
       	if (danePlatnikaDescPos.containsKey(98) == true)
       		dur.addStringValue("DrukPrzelew2", danePlatnikaDescPos.get(98));
    	// skasuj
    	if (skasuj)
    	{
    		// As on the customer side, keys are removed only after the structure is built, so a
    		// customer-and-payer map can be split by calling both methods with skasuj true.
    		danePlatnikaDescPos.remove(75);
    		danePlatnikaDescPos.remove(76);
    		danePlatnikaDescPos.remove(77);
    		danePlatnikaDescPos.remove(78);
    		danePlatnikaDescPos.remove(79);
    		danePlatnikaDescPos.remove(80);
    		danePlatnikaDescPos.remove(81);
    		danePlatnikaDescPos.remove(82);
    		danePlatnikaDescPos.remove(83);
    		danePlatnikaDescPos.remove(84);
    		danePlatnikaDescPos.remove(85);
    		danePlatnikaDescPos.remove(86);
    		danePlatnikaDescPos.remove(87);
    		danePlatnikaDescPos.remove(88);
    		danePlatnikaDescPos.remove(89);
    		danePlatnikaDescPos.remove(90);
    		danePlatnikaDescPos.remove(97);
    		danePlatnikaDescPos.remove(98);
    	}
    	return dur;
    }

   	/**
     * Dla potrzeby: wydruku dokumentu
   	 */
   	public static boolean compareCustomerTaxPayerDataWithDocument(IPropertyCustomerDef customerDef, IPropertyCustomerDef taxPayerDef, IUiToolkit uiToolkit) {
   		// Each flag is set when compare finds that the party's stored print data differs from its
   		// current customer record. If neither differs, no dialog is shown and true is returned.
   		// Otherwise one of three questions is asked, depending on whether both parties or only the
   		// customer or only the payer differ. A YES answer returns false, while any other answer,
   		// including null, keeps true.
   		boolean czyci = false;
    	boolean czypl = false;
    	// jeli kontrachent ju¿ jest zapisany
    	if (compare(customerDef.getCustomer(),customerDef.getPrintData()) == false) 
    		czyci = true;
    	// jeli p³atnik ju¿ jest zapisany
    	if (compare(taxPayerDef.getCustomer(),taxPayerDef.getPrintData()) == false) 
    		czypl = true;
	    // odpowiedx
    	IUiToolkit.AnswerType Answer;
    	// domysna odpowiedx
    	boolean response = true;
    	// jeli dane sie nie zgadzaja: zapytaj, ktore wybrac
    	if ((czyci == true) || (czypl == true)){
    		// inicjuj odpowiedz
    		Answer = null;
    		if ((czyci == true) && (czypl == true)) 
    			Answer = uiToolkit.showQuestion("Zmiana danych kontrahenta i p\u0142atnika", 
    				"Z dokumentem s\u0105 zapami\u0119tane wcze\u015bniejsze dane kontrahenta i p\u0142atnika inne ni\u017c aktualne w kartotece.\n\nCzy w wydruku u\u017cy\u0107 danych historycznych, zapami\u0119tanych z dokumentem?");
    		else
    			if (czyci == true) 
    				Answer = uiToolkit.showQuestion("Zmiana danych kontrahenta", 
       					"Z dokumentem s\u0105 zapami\u0119tane wcze\u015bniejsze dane kontrahenta inne ni\u017c aktualne w kartotece.\n\nCzy w wydruku u\u017cy\u0107 danych historycznych, zapami\u0119tanych z dokumentem?");
    			else
    				Answer = uiToolkit.showQuestion("Zmiana danych p\u0142atnika", 
    					"Z dokumentem s\u0105 zapami\u0119tane wcze\u015bniejsze dane p\u0142atnika inne ni\u017c aktualne w kartotece.\n\nCzy w wydruku u\u017cy\u0107 danych historycznych, zapami\u0119tanych z dokumentem?");
           	// tak
    		if (Answer == IUiToolkit.AnswerType.YES) response = false;
    	} 
    	return response;
   	}
   	
   	/**
   	 * Result of analizaNip; a fresh instance has every flag false and an empty cleanNip, which is
   	 * also what analizaNip returns for input of two characters or fewer after cleaning.
   	 */
   	public static class AnalizaNipWynik
   	{
   		/**
   		 * czy krajowy NIP
   		 */
   		public boolean krajowyNip = false;
   		
   		/**
   		 * czy ma kod kraju
   		 */
   		public boolean jestKodKraju = false;
   		
   		/**
   		 * czy zgodna cyfra kontrolna
   		 */
   		public boolean cyfraKontrolnaOk = false;
   		
   		/**
   		 * wyczyszczony NIP
   		 */
   		public String cleanNip = "";   		
   	}
   	
   	/**
   	 * Analizuj NIP
   	 */
	public static AnalizaNipWynik analizaNip(String nip)
   	{
   		// Nine weights, one for each of the first nine digits; the tenth digit is checked against
   		// their weighted sum.
   		final AnalizaNipWynik wynik = new AnalizaNipWynik();
   		final int[] mnozniki = { 6, 5, 7, 2, 3, 4, 5, 6, 7};
   		// Spaces and hyphens are removed, so "PL 123-456-32-18" becomes "PL1234563218". Other
   		// characters, including dots or lowercase letters, are kept as they are.
   		final String cleanedNip = nip.replaceAll("[ -]", "");
   		
   		// Two or fewer characters return all defaults; cleanNip stays empty because it is set only
   		// after this check.
   		if (cleanedNip.isEmpty() || (cleanedNip.length() <= 2))
   			return wynik;
   		wynik.cleanNip = cleanedNip;
   		
   		// The first two characters count as a country code only when both are non-digits; "PL…"
   		// qualifies, "1P…" does not.
   		String kod = cleanedNip.substring(0,2);
   		wynik.jestKodKraju = !kod.isEmpty() 
   				&& !Character.isDigit(kod.charAt(0)) 
   				&& !Character.isDigit(kod.charAt(1));
   		// Domestic means 12 characters starting with "PL" in any case, or 10 characters without a
   		// two-letter prefix. A 10-character string like "1A23456789" still counts as domestic here
   		// and is stopped by the digit check below.
   		wynik.krajowyNip = ((cleanedNip.length() == 12) && kod.equalsIgnoreCase("PL"))
   				|| ((cleanedNip.length() == 10) && !wynik.jestKodKraju);
   		
   		if (!wynik.krajowyNip)
   			return wynik;
   		
		// For the 12-character form the two-letter prefix is dropped, so nip2 always has 10
		// characters from here on.
		String nip2 = (cleanedNip.length() == 12) ? cleanedNip.substring(2) : cleanedNip;
		for (int i = 0; i < nip2.length(); i++)
			if (!Character.isDigit(nip2.charAt(i)))
				return wynik;
		// Worked example for nip2 "1234563218": 6·1+5·2+7·3+2·4+3·5+4·6+5·3+6·2+7·1 = 118, and 118
		// mod 11 = 8, matching the tenth digit 8, so cyfraKontrolnaOk becomes true. A remainder of
		// 10 never equals a single digit, so such numbers always fail the check.
		int cd = 0;
		cd += mnozniki[0] * Integer.parseInt(nip2.substring(0, 1));
		cd += mnozniki[1] * Integer.parseInt(nip2.substring(1, 2));
		cd += mnozniki[2] * Integer.parseInt(nip2.substring(2, 3));
		cd += mnozniki[3] * Integer.parseInt(nip2.substring(3, 4));
		cd += mnozniki[4] * Integer.parseInt(nip2.substring(4, 5));
		cd += mnozniki[5] * Integer.parseInt(nip2.substring(5, 6));
		cd += mnozniki[6] * Integer.parseInt(nip2.substring(6, 7));
		cd += mnozniki[7] * Integer.parseInt(nip2.substring(7, 8));
		cd += mnozniki[8] * Integer.parseInt(nip2.substring(8, 9));
		cd %= 11;

		// The tenth digit is compared with the remainder. A non-digit in any of the ten positions
		// returns earlier with cyfraKontrolnaOk left false.
		wynik.cyfraKontrolnaOk = Integer.parseInt(nip2.substring(9, 10)) == cd;
		
   		// krajowyNip, jestKodKraju and cleanNip are set even when the checksum fails, so callers
   		// can tell a malformed domestic number from a foreign one.
   		return wynik;
   	}
}
