package pl.com.galnolix.retail.customers;

import java.util.concurrent.ExecutorService;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Fabryka obiektów biznesowych modułu klientów
 */
public class TCustomersFactory {

	/**
	 * tworzy nowego klienta
	 */
	public static ICustomer createCustomer(){
		return new TCustomer();
	}
	
	/**
	 * Tworzy format karty klienta ze struktury UDR
	 * 
	 * @param udr
	 * @throws CustomerInvalidParameterException
	 */
	public static ICustomerCardFormat createCustomerCardFormat(UdrStruct udr) throws CustomerInvalidParameterException {
		return new TCustomerCardFormat(udr);
	}

	/**
	 * Tworzy pusty format karty klienta
	 */
	public static ICustomerCardFormat createCustomerCardFormat() {
		return new TCustomerCardFormat();
	}

	/**
	 * tworzy edytor zadanego klienta
	 */
	public static ICustomerEditor createCustomerEditor(ICustomer c,ICustomerListEditor.ICustomerDataSource customerListDS,ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS) {
		return new TCustomerEditor(c, customerListDS, cardFormatDS);
	}

	/**
	 * tworzy edytor listy klientów
	 * 
	 * @throws ECustomerEditingException
	 */
	public static ICustomerListEditor createCustomerListEditor(
			ICustomerListEditor.ICustomerDataSource customerListDS,ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS) throws ECustomerEditingException {
		return new TCustomerListEditor(customerListDS, cardFormatDS);
	}

	/**
	 * Tworzy edytor listy klientów z wyselekcjonowanych kliencików
	 * 
	 * @param tableView
	 * @throws ECustomerEditingException 
	 */
	public static ICustomerListEditor createCustomerListEditor(	ICustomerListEditor.ICustomerDataSource customerListDS, ICustomerTableView tableView, ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS) throws ECustomerEditingException {
		return new TCustomerListEditor(customerListDS, tableView, cardFormatDS);
	}

	/**
	 * Tworzy edytor karty klienta na podstawie zadanej karty klienta
	 * 
	 * @param card
	 */
	public static ICustomerCardEditor createCustomerCardEditor(ICustomerCard card) {
		return new TCustomerCardEditor(card);
	}

	/**
	 * Tworzy edytor obiektu pobranego karty klienta
	 * @param card 			edytowana karta klienta
	 * @param customer 		edytowany klient
	 */
	public static ICustomerCardEditor createCustomerCardEditor(ICustomerCard card,ICustomer customer) {
		return new TCustomerCardEditor(card,customer);
	}
	
	/**
	 * tworzy kartę klienta (karta na której ma być przydzielony klient.)
	 * 
	 * @param cardFormatDS
	 */
	public static ICustomerCard createCustomerCard(
			ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS) {
		return new TCustomerCard(cardFormatDS);
	}

	/**
	 * Tworzy instancję interfejsu ICustomerCard o zadanym kodzie karty
	 * 
	 * @param customerCardCode
	 * @param cardFormatDS
	 * @param customerListDS
	 */
	public static ICustomerCard createCustomerCard(String customerCardCode,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS,
			ICustomerListEditor.ICustomerDataSource customerListDS) 
	{
		// The card is built first so that its customer code can be looked up for the disabled
		// flag.
		ICustomerCard card= new TCustomerCard(customerCardCode,cardFormatDS);
		
		// The disabled state comes from the data source, not from the card code itself.
		card.setDisabled(customerListDS.isCardDisabled(card.getCustomerCode()));
		
		return card;
	}

	/**
	 * tworzy instancję klienta ze struktury udr
	 * 
	 * @param udr
	 * @param cardFormatDS
	 */
	public static ICustomer createCustomer(UdrStruct udr,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS) {
		return new TCustomer(udr,cardFormatDS);
	}

	/**
	 * Tworzy informację o karcie
	 * 
	 * @param cardCode 		zadany kod karty
	 * @param cardFormatDS
	 * @param customerListDS
	 */
	public static ICustomerCardInfo createCustomerCardInfo(String cardCode,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS,
			ICustomerListEditor.ICustomerDataSource customerListDS,IDateTime accessTime) {
		// Same disabled lookup as createCustomerCard, with the access time passed to the card.
		ICustomerCard card= new TCustomerCard(cardCode,cardFormatDS,accessTime);
		
		card.setDisabled(customerListDS.isCardDisabled(card.getCustomerCode()));
	
		// The info object wraps the card after its disabled flag has been set.
		return new TCustomerCardInfo(card);
	}

	/**
	 *  tworzy informację o karcie z zadanego kodu i opisu
	 * @param cardCode
	 * @param cardDescription
	 * @param accessDateTime
	 */
	public static ICustomerCardInfo createCustomerCardInfo(String cardCode, String cardDescription,	IDateTime accessDateTime) {
		// Built directly from the given code and description, without consulting a data source or
		// card format.
		return new TCustomerCardInfo(cardCode, cardDescription, accessDateTime);
	}

	/**
	 * tworzy instancję edytora formatów kart klientów
	 * 
	 * @param format
	 */
	public static ICustomerCardFormatEditor createCustomerCardFormatEditor(
			ICustomerCardFormat format) {
		return new TCustomerCardFormatEditor(format);
	}

	/**
	 * tworzy instancję edytora listy formatów kart klientów
	 * 
	 * @param cardFormatDS
	 * @throws ECustomerEditingException 
	 */
	public static ICustomerCardFormatListEditor createCustomerCardFormatListEditor(
			ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS) throws ECustomerEditingException {
		return new TCustomerCardFormatListEditor(cardFormatDS);
	}

	/**
	 * tworzy nowy poziom rabatu
	 */
	public static ICustomerDiscountLevel createDiscountLevel() {
		return new TDiscountLevel();
	}

	/**
	 * tworzy poziom rabatu
	 * @param udr
	 * @throws UdrException
	 */
	public static ICustomerDiscountLevel createDiscountLevel(UdrStruct udr) throws UdrException {
		return new TDiscountLevel(udr);
	}

	/**
	 * tworzy edytor poziomu rabatu
	 * @param e
	 */
	public static IDiscountLevelEditor createDiscountLevelEditor(
			ICustomerDiscountLevel e,
			ICustomerListEditor.ICustomerDataSource customerListDS) {
		return new TDiscountLevelEditor(e,customerListDS);
	}

	/**
	 * tworzy edytor listy poziomów rabatu
	 * @throws ECustomerEditingException 
	 */
	public static IDiscountLevelListEditor createDiscountLevelListEditor(
			ICustomerListEditor.ICustomerDataSource customerListDS) throws ECustomerEditingException {
		return new TDiscountLevelListEditor(customerListDS);
	}
	
	/**
	 * tworzy bufor klientów
	 *
	 * @param journal
	 * @param threadId
	 * @param cardFormatDS
	 * @param customerListDS
	 */
	public static ICustomerBuffer createCustomerBuffer(
			IEventJournal journal/* Dziennik zdarzeń */,
			ExecutorService threadId,
			ICustomerCardFormatListEditor.ICustomerCardFormatDs cardFormatDS,
			ICustomerListEditor.ICustomerBaseDataSource customerListDS)
	{
		// The executor is passed on to the buffer under the name threadId.
		return new TCustomerBuffer(journal,threadId,cardFormatDS,customerListDS);
	}

	/**
	 * Tworzy widok tabeli klientów
	 * 
	 * @param customerBuffer
	 */
	public static ICustomerTableView createCustomerTableView(
			ICustomerBuffer customerBuffer) {
		return new TCustomerTableView(customerBuffer);
	}

	/**
	 * Wraps an existing view in a TNonDisposableCustomerTableAdapter.
	 */
	public static ICustomerTableView createNonDisposableCustomerTableAdapter(ICustomerTableView pattern){
		return new TNonDisposableCustomerTableAdapter(pattern);
	}
	public static TCustomerViewTableModel createCustomerTableModel(ICustomerTableView customerTab) {
		return new TCustomerViewTableModel(customerTab);
	}

	public static TCustomerCardFormatTableModel createCardFormatTableModel(
			ICustomerCardFormatTableView customerCardFormatTableView) {
		return new TCustomerCardFormatTableModel(customerCardFormatTableView);
	}

	public static TCustomerCardTableModel createCardListTableModel(
			ICustomerCardListEditor cardList) {
		return new TCustomerCardTableModel(cardList);
	}

	public static IDiscountLevelBuffer createDiscountLevelBuffer(
			IEventJournal journal/* Dziennik zdarzeń */,
			ExecutorService threadId) 
	{
		// The discount level buffer submits its loading work to this executor.
		return new TDiscountLevelBuffer(journal,threadId);
	}

	public static TDiscountLevelTableModel createDiscountLevelTableModel(
			IDiscountLevelTableView discountLevelTab) {
		return new TDiscountLevelTableModel(discountLevelTab);
	}

	public static IDiscountLevelTableView createDiscountLevelTableView(
			IDiscountLevelBuffer discountLevelBufer) {
		return new TDiscountLevelTableView(discountLevelBufer);
	}

	public static ICustomerCardFormatBuffer createCardFormatBuffer(
			IEventJournal journal,ExecutorService threadId) {
		return new TCustomerCardFormatBuffer(journal,threadId);
	}

	/**
	 * Creates the facet from the card number, account number, entity name and account code.
	 */
	public static ICustomerDataExchangeFacet createCustomerDataExchangeFacet(
			String cardNumber, 
			INumber accountNumber,
			String entityName,
			String accountCode) {
		return new TCustomerDataExchangeFacet(cardNumber, accountNumber,entityName,accountCode);
	}
}
