/*
 * Reads, writes and soft-deletes customers together with their cards, accounts, account links,
 * descriptions, licence plates, person types, consents and bank accounts, converting between SQL
 * rows and UdrStruct or UdrTable values. Private builders produce the SQL text, which the public
 * methods pass to TSqlDbFactory (positional ? parameters) or TSqlDbNamedFactory (named
 * :parameters). Reads either fold the joined rows of one customer into one struct through
 * TCustomerVerticalConverter, or merge a main iterator with side iterators ordered by CustomerId
 * through TMultisetCustomerConverter. Writes open a transaction with locStartTransaction and store
 * the Customer row before its dependent rows, so a new CustomerId exists for them; they then
 * commit or roll back. The static id factory set by setIdFactory is shared state that several
 * paths use, so it has to be set before they run.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import java.util.Date;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import java.util.HashMap;
import java.util.HashSet;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import java.util.Collection;
import java.sql.SQLException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.numbers.INumber;
import java.math.BigDecimal;
import pl.com.galnolix.udr.TUdrStructResultSetRow;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;

/**
 * Every member is static and no instance of this class is created in the code shown. Callers pass
 * the database resource, the id factory and usually a release flag into each method. When that
 * flag is true, the resource is released before the method returns, either in a finally block or
 * by handing the flag to the factory read. When it is false, the caller keeps ownership and can
 * chain several calls on one connection or transaction.
 */
public class TDbLibCustomer {

	/**
	 * Shared id factory used on the paths that receive no factory argument: the card parameter
	 * builders, TCustomerCardsUdrRowConverter, the CountryId branch of customerUpdate, the card
	 * deletion in dataExchangeCustomerWrite and dataExchangeCustomerAddExternalId. It stays null
	 * until setIdFactory runs, so each of those paths needs that call to have happened first.
	 */
	private static IUdrIdFactory locIdFactory = null;

	/**
	 * Returns the shared factory exactly as set, with no fallback. A null value only shows up when
	 * the first getIntFromId or createFromInt call is made on it.
	 */
	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}
	
    /**
     * Replaces the class-wide factory. Because the field is static, the new factory applies to
     * every later call on the paths listed at the field, whatever resource those calls use.
     */
    public static void setIdFactory(IUdrIdFactory idFactory) {
    	TDbLibCustomer.locIdFactory = idFactory;
    }

	/**
	 * Builds the SELECT used by the single-customer reads and the central-shop read; each caller
	 * appends its own WHERE clause. A customer yields one row per matching card, or per account
	 * and card pair in the account form, or a single row with null card columns when it has none.
	 * TCustomerVerticalConverter folds those rows back into one struct per customer.
	 */
	private static String selectQuery(boolean isRead, boolean withAccount){
		
		String query =                                
				"SELECT Customer.*,"
				+"CustomerCard.IsActive  as CardIsActive,"
				+"CustomerCard.CustomerCardId,"
				+"CustomerCard.CardCode,"
				+" CustomerCard.CardType,"
				+" CustomerCard.ValidFrom as ValidFrom,"
				+"CustomerCard.ValidUntil as ValidUntil,"
				+" CustomerCard.IsSuspended as IsSuspended, "
				+" DiscountLevel.LevelNumber as LevelNumber";
				// Only the non-read form adds DiscountLevel.DiscountRate under the alias
				// DiscountRate. Every caller in this class passes isRead true, so in their rows
				// the DiscountLevel table contributes only LevelNumber.
				if (!isRead){
				query = query + ", DiscountLevel.DiscountRate as DiscountRate ";
				}		
		
		// In the account form, cards are reached through CustomerAccount by AccountId and are not
		// filtered on IsActive. The account columns get Account-prefixed aliases, which the
		// vertical converter reads by name. In the other form, cards are joined directly by
		// CustomerId through a subquery that keeps only active cards.
		if( withAccount ){
		query = query	+",CustomerCard.AccountId as CustomerCardAccountId,"
					+" CustomerCard.Invalidated,"      
					+"CustomerCard.ExternalId as CustomerCardExternalId,"
					+"CustomerCard.Owner,"      
					+"CustomerCard.Desc1,"      
					+"CustomerCard.Desc2 "	 			
				+",CustomerAccount.AccountId as AccountId,"
					+" CustomerAccount.Type as AccountType,"
					+" CustomerAccount.IsActive as AccountIsActive,"
					+"CustomerAccount.Name as AccountName,"
					+" CustomerAccount.InitialBalance as AccountInitialBalance,"
					+" CustomerAccount.Balance as AccountBalance,"
					+" CustomerAccount.LastUpdate as AccountLastUpdate,"
					+" CustomerAccount.LastUpdateBalance as AccountLastUpdateBalance,"
					+" CustomerAccount.ExternalId as AccountExternalId "
				+" FROM Customer "
				+" LEFT JOIN CustomerAccount ON(Customer.CustomerId=CustomerAccount.CustomerId) "	
				+" LEFT JOIN CustomerCard ON(CustomerCard.AccountId=CustomerAccount.AccountId) "
				+" LEFT JOIN DiscountLevel on Customer.LevelNumber = DiscountLevel.LevelNumber ";	
		} else 
			query = query	
				+" FROM Customer"
				+" left join (SELECT * from CustomerCard WHERE isActive = 1) CustomerCard on Customer.CustomerId = CustomerCard.CustomerId"
				+" left join DiscountLevel on Customer.LevelNumber = DiscountLevel.LevelNumber ";	
			
		return query;
	}
	
	/**
	 * Main query of the full buffer read. Like every side query, it must be ordered by CustomerId,
	 * because the multiset converter matches side rows to the current main row by the CustomerId
	 * key field.
	 */
	private static String multiSelectQueryMainOnlyActive(){
		String query;
		//Stale dodajemy Klientow aktywnych!!		
		query = "select * from Customer where IsActive = 1 order by CustomerId";
		return query;
	}
	/**
	 * Main query of the incremental read. When isActive is true (the extended mode), a customer
	 * qualifies if its own LastUpdate, or the LastUpdate or LastUpdateBalance of any of its
	 * accounts, is newer than the bound time. The LEFT JOIN can repeat a customer once per
	 * account, and DISTINCT collapses those repeats. The other form compares only
	 * Customer.LastUpdate and needs only :dLastUpdate.
	 */
	private static String multiSelectQueryMain(boolean isActive){
		String	query;	
		if(isActive){
			final StringBuilder queryb = new StringBuilder();
			queryb.append(" SELECT DISTINCT Customer.* from Customer ");
			queryb.append(" LEFT JOIN CustomerAccount on CustomerAccount.CustomerId = Customer.CustomerId ");
			queryb.append(" WHERE Customer.LastUpdate > :dLastUpdate ");
			queryb.append(" OR CustomerAccount.LastUpdate > :dLastUpdate2 ");
			queryb.append(" OR CustomerAccount.LastUpdateBalance > :dLastUpdate3 ");
			queryb.append(" order by Customer.CustomerId ");
			query = queryb.toString();
		}
		else 
			query = "select Customer.* from Customer where LastUpdate > :dLastUpdate order by CustomerId";

		return query;
	}
	
	/**
	 * Card side query of the full buffer read: active cards only, ordered by CustomerId to stay
	 * aligned with the main query. isActive limits the cards to customers that have at least one
	 * active account. The subquery has no placeholders, so the shared empty parameter list fits.
	 */
	private static String multiSelectQueryCard(boolean isActive){
		final StringBuilder query = new StringBuilder("SELECT * FROM CustomerCard WHERE IsActive = 1 ");
		
		if(isActive){
			query.append(" AND CustomerId in ");
			query.append(" (select Customer.CustomerId FROM Customer LEFT JOIN CustomerAccount ON CustomerAccount.CustomerId = Customer.CustomerId ");
			query.append(" WHERE ");
			query.append(" CustomerAccount.isActive=1 ) ");		
		}
		query.append(" ORDER by CustomerId");
		return query.toString();
	}
	
	/**
	 * Card side query of the incremental read. isAll adds the IsActive filter on the card itself.
	 * isActive switches the customer subquery to the extended rule (the customer or one of its
	 * accounts changed, and an active account exists), which needs all three time parameters; the
	 * other branch needs only :dLastUpdate.
	 */
	private static String multiSelectQueryCardWithLastUpdate(boolean isActive, boolean isAll){
		final StringBuilder query = new StringBuilder( "SELECT * from CustomerCard WHERE ");
			
			if(isAll) query.append("  IsActive = 1 AND  ");
			query.append(" CustomerId in ");
			if(isActive){
				query.append(" (select Customer.CustomerId FROM Customer LEFT JOIN CustomerAccount ON CustomerAccount.CustomerId = Customer.CustomerId ");
				query.append(" WHERE ");
				query.append(" (Customer.LastUpdate > :dLastUpdate ");
				query.append(" OR CustomerAccount.LastUpdate > :dLastUpdate2 ");
				query.append(" OR CustomerAccount.LastUpdateBalance > :dLastUpdate3 ) ");
				query.append(" AND CustomerAccount.isActive=1 ) ");	
			}
			else 
				query.append("(SELECT CustomerId from Customer WHERE LastUpdate > :dLastUpdate) ");
			query.append(" ORDER BY CustomerId");
			return query.toString();
	}
	
	/**
	 * Customer descriptions ordered by CustomerId, then DescType, then Ordinal. The Ordinal order
	 * keeps the rows of one description in sequence for readers that join them. isActive limits
	 * the rows to customers changed after :dLastUpdate.
	 */
	private static String multiSelectQueryDesc(boolean isActive){
		String query = "select * from CustomerDescription";
		if(isActive){
			query += " where CustomerId in (select CustomerId from Customer where LastUpdate > :dLastUpdate)";
		}
		query+=" order by CustomerId, DescType, Ordinal";
		return query;
	}
	
	/**
	 * Accounts for the synchronisation tables. In the filtered form an account row qualifies if
	 * its customer changed, or if the account itself or its balance changed after the bound time.
	 * A balance change alone is therefore enough to send the account again.
	 */
	private static String multiSelectCustomerAccount(boolean isActive){
		final StringBuilder query  = new StringBuilder("select * FROM CustomerAccount ");
		if(isActive){
			query.append("  WHERE CustomerId IN  ");
			query.append(" (SELECT Customer.CustomerId FROM Customer WHERE (Customer.LastUpdate > :dLastUpdate)) ");
			query.append("  OR CustomerAccount.LastUpdate > :dLastUpdate2  ");
			query.append("  OR CustomerAccount.LastUpdateBalance > :dLastUpdate3   ");
		}
		
		query.append(" ORDER BY CustomerAccount.CustomerId");
		
		return query.toString();
	}
	
	/**
	 * Person-type links. The filtered form looks only at Customer.LastUpdate, so a change to a
	 * link that does not touch the customer row is not picked up by this query.
	 */
	private static String multiSelectCustomerPersonType(boolean isActive){
		final StringBuilder query  = new StringBuilder("select * FROM CustomerPersonType ");
		if(isActive){
			query.append("  WHERE CustomerId IN  ");
			query.append(" (SELECT Customer.CustomerId FROM Customer WHERE (Customer.LastUpdate > :dLastUpdate)) ");
		}
		
		query.append(" ORDER BY CustomerPersonType.CustomerId");
		
		return query.toString();
	}
 	
	/**
	 * Consent rows. The filtered form takes the rows of changed customers plus any consent row
	 * whose own LastUpdate is newer; that second time is bound as :dLastUpdate2.
	 */
	private static String multiSelectCustomerConsent(final boolean isActive) {
		final StringBuilder query  = new StringBuilder("select * FROM ConsentStatus ");
		if(isActive){
			query.append("  WHERE CustomerId IN  ");
			query.append(" (SELECT Customer.CustomerId FROM Customer WHERE (Customer.LastUpdate > :dLastUpdate)) ");		
			query.append("  OR ConsentStatus.LastUpdate > :dLastUpdate2  ");
		}
		query.append(" ORDER BY ConsentStatus.CustomerId");
		return query.toString();
	}
	
	/**
	 * Type 0 links seen from the new account's side. Each row carries the CustomerId that owns
	 * AccountToAccount.NewAccountId, so the multiset merge groups the row under that customer. The
	 * filtered form checks the new account's customer and the new account's own update times.
	 */
	private static String multiSelectCustomerAccountMother(boolean isActive){
		final StringBuilder query  = new StringBuilder();
		query.append(" SELECT AccountNew.CustomerId as CustomerId, AccountNew.AccountId as AccountId, AccountToAccount.NewAccountId, ");
		query.append(" AccountToAccount.OldAccountId ");
		query.append(" FROM CustomerAccount AccountNew ");
		query.append(" JOIN AccountToAccount on(AccountToAccount.NewAccountId=AccountNew.AccountId)");    
		query.append(" JOIN CustomerAccount AccountOld on(AccountToAccount.OldAccountId=AccountOld.AccountId)");
		query.append(" WHERE AccountToAccount.LinkType=0 ");	
		if(isActive){
			query.append("  AND (AccountNew.CustomerId IN  ");
			query.append(" (SELECT Customer.CustomerId FROM Customer WHERE (Customer.LastUpdate > :dLastUpdate)) ");
			query.append("  OR AccountNew.LastUpdate > :dLastUpdate2  ");
			query.append("  OR AccountNew.LastUpdateBalance > :dLastUpdate3  )");
		}
		query.append(" ORDER BY CustomerId ");
		
		return query.toString();
	}
	
	/**
	 * Mirror of the mother query for the old account's side. Rows are grouped under the customer
	 * that owns OldAccountId and are filtered by that account's own times.
	 */
	private static String multiSelectCustomerAccountChild(boolean isActive){
		final StringBuilder query = new StringBuilder();
		query.append(" SELECT AccountOld.CustomerId as CustomerId,AccountOld.AccountId as AccountId, AccountToAccount.NewAccountId, AccountToAccount.OldAccountId");
		query.append(" FROM CustomerAccount AccountOld");
		query.append(" JOIN AccountToAccount on(AccountToAccount.OldAccountId=AccountOld.AccountId)");    
		query.append(" JOIN CustomerAccount AccountNew on(AccountToAccount.NewAccountId=AccountNew.AccountId)");
		query.append(" WHERE AccountToAccount.LinkType=0 ");	
		if(isActive){
			query.append("  AND (AccountOld.CustomerId IN  ");
			query.append(" (SELECT Customer.CustomerId FROM Customer WHERE (Customer.LastUpdate > :dLastUpdate)) ");
			query.append("  OR AccountOld.LastUpdate > :dLastUpdate2  ");
			query.append("  OR AccountOld.LastUpdateBalance > :dLastUpdate3  )");
		}
		query.append( " ORDER BY CustomerId ");
		
		return query.toString();
	}
	
	/**
	 * The single ? takes the CustomerId value built by createOneIntIdParamList.
	 */
	private static String readQuery(boolean withAccount){
		return selectQuery(true, withAccount)+" where  Customer.CustomerId=?"; 
	}

	/**
	 * No joins, so each customer gives exactly one row and the row has no card or account columns.
	 * The converter used with this query must therefore not be asked for card data.
	 */
	private static String selectOnlyFromCustomerTable() {
		return "select * from Customer where  Customer.CustomerId=?";
	}

	/**
	 * When several customers share one ExternalId, the MAX subquery picks the highest CustomerId,
	 * so only that customer's rows are returned.
	 */
	private static String readExtIdQuery(boolean isRead){
		return selectQuery(isRead, false)+
			   " where  Customer.CustomerId= (select MAX(CustomerId) from Customer where ExternalId = ?) order By Customer.CustomerId desc";
	}

	/**
	 * Eight positional parameters, in the order built by addParamsUpdateCard. The WHERE clause
	 * uses CardCode rather than the card id, so every card row with that code receives the same
	 * values, CustomerId included.
	 */
	private static String updateCardQuery(){
		return "UPDATE CustomerCard SET IsActive=?,CardCode=?,CardType=?,"
		+ "ValidFrom=?,CustomerId=?,IsSuspended=?,ValidUntil=? "
		+ " where CardCode=?";
	}

	/**
	 * Uses the named parameter :customerId. Inactive cards are included, rows come back ordered by
	 * CustomerCardId, and the selected columns are the ones TCustomerCardsUdrRowConverter reads by
	 * name.
	 */
	private static String selectCardByCustomerIdQuery(){
		return "select CustomerCardId,IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended from  CustomerCard cc"
		+ " where cc.CustomerId = :customerId order by CustomerCardId"; 
	}
	
	/**
	 * INSERT used by customerWriteSynchro. The optional LoyaltyPoints and DiscountRate columns go
	 * between NameOnTransfer2 and the type flags, one placeholder each, in the order addParams
	 * creates the values. When withDate is false, LastUpdate comes from the server's getDate() and
	 * one placeholder disappears. Example: with neither optional column the middle part has 9
	 * placeholders; loyaltyPoints adds one at its front and DiscountRate one after that. The tail
	 * has 6 placeholders with withDate and 5 without.
	 */
	private static String insertWithIdWithDateQuery(boolean withDate, final boolean loyaltyPoints, final boolean DiscountRate){
		String fields = (loyaltyPoints ? " LoyaltyPoints, " : "");
		String params = (loyaltyPoints ? " ?, " : "");
		if(DiscountRate){
			fields += " DiscountRate, ";
			params += " ?, ";
		}
		fields += "isRetailCustomer, isCustomer, isManufacturer, isSupplier, ";
		params += " ?, ?, ?, ?, ";
		fields += "isShop, isCentralStore, isPerson,  ";
		params += "?, ?, ?, ";
		fields += "AbbrevName, DefaultPaymentForm,  ";
		params += "?, ?, ";
		if( withDate )
			return "INSERT INTO Customer(IsActive,Name,Town,PostalCode,Street,House,BankName,BankAccount," 
			+"Nip,Phone,Email,LevelNumber, Apartment, Powiat, Wojewodztwo, Gmina, Poczta,  NameOnTransfer1, NameOnTransfer2, " 
			+ fields + "DefaultPriceLevel,DefaultPaymentTerm,CountryId,Creation,LastUpdate,CustomerId)"
			+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + params + "?,?,?,?,?,?)";
		else
			return "INSERT INTO Customer(IsActive,Name,Town,PostalCode,Street,House,BankName,BankAccount," 
			+"Nip,Phone,Email,LevelNumber, Apartment, Powiat, Wojewodztwo, Gmina, Poczta, NameOnTransfer1, NameOnTransfer2, " 
			+ fields + "DefaultPriceLevel,DefaultPaymentTerm,CountryId,Creation,LastUpdate,CustomerId)"
			+" VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + params + "?,?,?,?,getDate(),?)"; 	
	}

	/**
	 * The SET list follows the INSERT column order, so one addParams list serves both statements.
	 * Creation, LastUpdate and the WHERE clause are appended by updateWithDateQuery.
	 */
	private static String updateQuery(final boolean loyaltyPoints, final boolean DiscountRate){
		String params = (loyaltyPoints ? " ,LoyaltyPoints = ?  " : "");
		if(DiscountRate)
			params += " ,DiscountRate = ?  ";
		params += ",isRetailCustomer = ?  ,isCustomer= ? ,isManufacturer= ? ,isSupplier = ? ";
		params += " ,isShop = ? ,isCentralStore = ?, isPerson = ? ";
		params += " ,AbbrevName = ? ,DefaultPaymentForm = ?  ";
		params += ", DefaultPriceLevel = ? ";
		params += ", DefaultPaymentTerm = ? ";
		params += ", CountryId = ? ";
		return "UPDATE Customer SET IsActive=?,Name=?,Town=?,PostalCode=?,Street=?,"
			+"House=?,BankName=?,BankAccount=?,"
			+"Nip=?,Phone=?,Email=?, LevelNumber=?, "
			+" Apartment=?, Powiat=?, Wojewodztwo=?, Gmina=?, Poczta=? " 
			+" ,NameOnTransfer1 =? , NameOnTransfer2 = ? " + params ;
	}
	/**
	 * withDate true binds LastUpdate from the caller; REGENERATEDATABASE uses this to keep the
	 * sender's time. With false the server stamps LastUpdate, and the CustomerId placeholder
	 * follows Creation directly.
	 */
	private static String updateWithDateQuery(boolean withDate, final boolean loyaltyPoints, final boolean DiscountRate){
		if( withDate )
			return updateQuery(loyaltyPoints, DiscountRate) + ",Creation=?,LastUpdate=? WHERE CustomerId=?";
		else
			return updateQuery(loyaltyPoints, DiscountRate) + ",Creation=?,LastUpdate=getDate() WHERE CustomerId=?";
	}
	/**
	 * Soft delete: the row stays, with IsActive 0 and a fresh LastUpdate, so incremental reads
	 * pick it up and send it as deleted. The flag also stamps SyncLastUpdate. customerDeleteById
	 * passes false and dataExchangeCustomerDelete passes true.
	 */
	private static String deleteQuery(boolean isActive){
		String queryAdd = "";
		if(isActive){
			queryAdd= ", SyncLastUpdate = GETDATE() ";
		}
		return "UPDATE Customer SET "
				+" IsActive=0, LastUpdate = GETDATE() "
				+queryAdd
				+" WHERE CustomerId=?"; 
	}	
	/**
	 * Existence probe for customerWriteSynchro. Only LastUpdate is read, and TLastUpdateConverter
	 * turns it into a one-field struct for the newer-than comparison.
	 */
	private static String getIsCustomer(){
		return "Select LastUpdate from Customer WHERE CustomerId=?";
	}
	/**
	 * Deactivates every card of the customer instead of deleting the rows. It runs before the soft
	 * delete of the customer itself.
	 */
	private static String deleteCardQuery(){
		return "UPDATE CustomerCard SET  IsActive=0 WHERE CustomerId=?"; 
	}
	/**
	 * The positional ? takes the CustomerId. The single column is mapped by
	 * TCustomerExternalIdRowConverter.
	 */
	private static String selectExternalIdQuery() {
		return "SELECT ExternalId FROM Customer " +
		     "WHERE CustomerId = ? " ;
	}
	
	/**
	 * Soft-deletes one customer. Its cards are deactivated first and then the customer row, both
	 * in one transaction, so a failure in either statement rolls back both. isActive stays false,
	 * so SyncLastUpdate is not stamped. The returned struct holds only CustomerId and
	 * IsDeleted=true; nothing is read back, which is why it can be built after the resource may
	 * already have been released.
	 */
	public static UdrStruct customerDeleteById(UdrIdentifier id, ISqlDbResource dbResource, boolean releaseResources, IUdrIdFactory idFactory)  throws ESqlDbException
	{
		boolean isActive=false;
		try {
			locStartTransaction(dbResource);
			TSqlDbFactory.write(dbResource, deleteCardQuery(),TSqlDbFactory.createOneIntIdParamList(id, idFactory), "", false);
			TSqlDbFactory.write(dbResource, deleteQuery(isActive), TSqlDbFactory.createOneIntIdParamList(id, idFactory), "", false);
			locCommitTransaction(dbResource);
		}
		catch (SqlDbNoneTransactionException e)
		{
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerDeleteById", e);
		}
		catch (ESqlDbException e)
		{
			locRollbackTransaction(dbResource);
			throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerDeleteById", e);
		}
		finally {
			// Runs after the commit or rollback above, whichever happened, so the caller's flag
			// alone decides whether the resource is released.
			if (releaseResources==true)
			{
				dbResource.release();
			}
		}

		TBasicUdrStruct udrCustomer = new TBasicUdrStruct();
		udrCustomer.addIdentifierValue("CustomerId", id);
        udrCustomer.addBooleanValue("IsDeleted", true);
        return udrCustomer;
	}
	
	
	/**
	 * Reads one customer with cards, tax-payer descriptions and consents. readQuery returns one
	 * row per card, or per account and card pair when isAccount is set, and the vertical converter
	 * merges them into one struct. isAccount also fills the Accounts table. releaseResources is
	 * handed to the factory together with the query.
	 */
	public static UdrStruct customerReadById(UdrIdentifier id, ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean isAccount, boolean releaseResources) throws ESqlDbException{
		return TSqlDbFactory.readStructWithVertConv(
				dbResource, 
				readQuery(isAccount), 
				TSqlDbFactory.createOneIntIdParamList(id, idFactory), 
				new TCustomerVerticalConverter(idFactory, true , isAccount, true, true, false ,dbResource), 
				"blad CustomerReadById", 
				releaseResources);
	}

	/**
	 * Reads every customer flagged as central store, each folded into one struct by the same
	 * converter; consents are not read for these customers. The returned list is empty when no
	 * customer matches.
	 */
	public static List <UdrStruct> customerReadCentralShops(ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean isAccount, boolean releaseResources) throws ESqlDbException, UdrException {
		List<UdrStruct> centralShops = new ArrayList<UdrStruct>();
		UdrClosableIterator it = null;
		try
		{
			it = TSqlDbFactory.readIteratorWithVertConv(
					dbResource,
					selectQuery(true, isAccount) + " WHERE Customer.isCentralStore = 1 ",
					TSqlDbFactory.createEmptyParamList(),
					new TCustomerVerticalConverter(idFactory, true , isAccount, true, false, false, dbResource ),
					false);

			while(it.next()!=false)
				centralShops.add(it.getCurrentValue());
		}
		finally {
			if (it!=null) it.close();
			if (releaseResources==true)
			{
				dbResource.release();
			}
		}
		return centralShops;
	}
	
	/**
	 * Same read as customerReadById, except that the converter's last flag is set; this adds the
	 * EventPerson table in slot 56 for the exchange engine.
	 */
	public static UdrStruct customerReadByIdForExchangeEngine(UdrIdentifier id, ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean isAccount, boolean releaseResources) throws ESqlDbException{
		return TSqlDbFactory.readStructWithVertConv(dbResource, 
				readQuery(isAccount), 
				TSqlDbFactory.createOneIntIdParamList(id, idFactory), 
				new TCustomerVerticalConverter(idFactory, true , isAccount, true, true, true, dbResource), 
				"blad customerReadByIdForExchangeEngine", 
				releaseResources);
	}
	
	/**
	 * Reads only the Customer row. The converter is told not to build cards or accounts because
	 * the query selects no card or account columns; tax-payer descriptions are still read.
	 */
	public static UdrStruct customerReadByIdForExchange(UdrIdentifier id, ISqlDbResource dbResource, boolean releaseResources, IUdrIdFactory idFactory) throws ESqlDbException {
		return TSqlDbFactory.readStructWithVertConv(dbResource,
				selectOnlyFromCustomerTable(),
				TSqlDbFactory.createOneIntIdParamList(id, idFactory),
				new TCustomerVerticalConverter(idFactory, false , false, true, false, false, dbResource),
				"blad customerReadByIdForExchange", releaseResources);
	}

	/**
	 * Looks a customer up by ExternalId, with cards but without accounts, tax-payer data or
	 * consents. The resource is not released here, so the caller keeps it. When several customers
	 * share the id, readExtIdQuery picks the one with the highest CustomerId.
	 */
	public static UdrStruct customerReadByExtId(String id, ISqlDbResource dbResource, IUdrIdFactory idFactory)throws ESqlDbException{
		List params= new ArrayList<>();
		params.add(TSqlDbFactory.createParam(1, id));
		return TSqlDbFactory.readStructWithVertConv(dbResource, 
				readExtIdQuery(true), 
				params, 
				new TCustomerVerticalConverter(idFactory, true , false, false, false, false, dbResource), 
				"blad customerReadByExtId: " + id, false);
				
	}
	
	/**
	 * The statement has no parameters: it physically removes the card rows of every customer whose
	 * IsActive is 0. No transaction is opened here, so when dataExchangeCustomerWrite calls it,
	 * the delete runs inside that method's transaction.
	 */
	public static void updateOldCards(String id, ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean close)throws ESqlDbException
	{
		try{
			String qUpdate = "delete from CustomerCard " +
			"where CustomerId in " +
			"(select customerId from Customer where IsActive =0)";
			
			TSqlDbNamedFactory.write(dbResource, qUpdate, new ArrayList<>(),"",false);
		}
		finally{
			if (dbResource != null && close==true)
			{
				dbResource.release();
			}
		}
	}

    //zwraca wyrażenie query do odczytu Customers wraz listą pomocniczych
    //tabel extended gdy wymaga synchronizacji kont
    static public UdrClosableIterator customerReadListForBuffer(boolean pos72, boolean spreadSheet, ISqlDbResource dbResource, IUdrIdFactory idFactory) throws ESqlDbException {
        // One empty parameter list is shared by all the queries below; none of them contains a
        // placeholder in the forms chosen here.
        ArrayList params = new ArrayList<ISqlDbStatementParam>();
        String[] keys;
        keys = new String[1];
        keys[0] = "CustomerId";
        // pos72 becomes the converter's isSupportCustomerAccount and spreadSheet its
        // addCustomerAccountSynch. The converter emits the five synchronisation columns only when
        // both are true, which is exactly when the five side iterators below are registered.
        TMultisetCustomerConverter customerConverter = new TMultisetCustomerConverter(dbResource, idFactory, pos72, spreadSheet);

        // CustomerId is the key used to match side-iterator rows to the current main row, which is
        // why every side query is ordered by it.
        customerConverter.setKeyFields(keys);
        // The names given to the side iterators are the table field names that
        // TMultisetCustomerConverter.convertRow reads back, such as CustomerCard and
        // CustomerDescription, so a renamed iterator must be renamed there too.
        customerConverter.addExtIterator("CustomerCard", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectQueryCard(pos72), params, null, false));
        customerConverter.addExtIterator("CustomerDescription", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectQueryDesc(false), params, null, false));
        // Plates come from the plate tables only in pos72 mode; otherwise the converter rebuilds
        // them from description type 1.
        if (pos72) {
            customerConverter.addExtIterator("LicensePlateTable", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectLicensePlate(false), params, null, false));

            if (spreadSheet) {
                customerConverter.addExtIterator("CustomerAccountSynch", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerAccount(false), params, null, false));
                customerConverter.addExtIterator("CustomerAccountMother", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerAccountMother(false), params, null, false));
                customerConverter.addExtIterator("CustomerAccountChild", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerAccountChild(false), params, null, false));
                customerConverter.addExtIterator("CustomerPersonTypeSynch", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerPersonType(false), params, null, false));
                customerConverter.addExtIterator("CustomerConsentSynch", TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectCustomerConsent(false), params, null, false));
            }
        }
        // The main iterator drives the merge. The returned iterator yields one converted customer
        // per active Customer row.
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, multiSelectQueryMainOnlyActive(), params, customerConverter, true);
    }

    /**
     * Parameters for updateCardQuery, in statement order: IsActive forced to 1, CardCode, CardType
     * (0 when missing), ValidFrom (current time when missing), the customer struct's CustomerId
     * converted by the shared factory, IsSuspended from Lock, ValidUntil (current time when
     * missing) and CardCode again for the WHERE clause. Example: a card with no CardType and no
     * ValidUntil is written with type 0 and the current time as its end date.
     */
    private static ArrayList<ISqlDbStatementParam> addParamsUpdateCard(UdrStruct card, UdrStruct customer) throws UdrException {
		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
    	try {
            params.add(TSqlDbFactory.createParam(1, 1)); 		
            params.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
            if (card.hasField("CardType")) {
                params.add(TSqlDbFactory.createParam(3, card.getFieldIntegerValue("CardType")));
			} else {
                params.add(TSqlDbFactory.createParam(3, 0));
			}
            if (card.hasField("ValidFrom")) {
                params.add(TSqlDbFactory.createParam(4, card.getFieldDateValue("ValidFrom")));
			} else {
                params.add(TSqlDbFactory.createParam(4, (new Date())));
			}
            params.add(TSqlDbFactory.createParam(5, getIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            params.add(TSqlDbFactory.createParam(6, (card.getFieldBooleanValue("Lock") ? 1 : 0)));
            if (card.hasField("ValidUntil")) {
                params.add(TSqlDbFactory.createParam(7, card.getFieldDateValue("ValidUntil")));
			} else {
                params.add(TSqlDbFactory.createParam(7, (new Date())));
			}
            params.add(TSqlDbFactory.createParam(8, card.getFieldStringValue("CardCode")));

		} catch (UdrException ex) {
			throw ex;
		}
        return params;
	}


    /**
     * Parameters for insertCardQuery. The first four are built as in addParamsUpdateCard; the
     * customer id goes to position 6 and IsSuspended from Lock to position 7, following the column
     * order IsActive, CardCode, CardType, ValidFrom, ValidUntil, CustomerId, IsSuspended.
     */
    private static ArrayList<ISqlDbStatementParam> addParamsCard(UdrStruct card, UdrStruct customer) throws UdrException {
		ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
    	try {
            params.add(TSqlDbFactory.createParam(1, 1)); 		
            params.add(TSqlDbFactory.createParam(2, card.getFieldStringValue("CardCode")));
            if (card.hasField("CardType")) {
                params.add(TSqlDbFactory.createParam(3, card.getFieldIntegerValue("CardType")));
			} else {
                params.add(TSqlDbFactory.createParam(3, 0));
			}
            if (card.hasField("ValidFrom")) {
                params.add(TSqlDbFactory.createParam(4, card.getFieldDateValue("ValidFrom")));
			} else {
                params.add(TSqlDbFactory.createParam(4, (new Date())));
			}
            if (card.hasField("Date")) {
                //co z DateFrom
                params.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("Date")));
			}
            if (card.hasField("DateUntil")) {
                params.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("DateUntil")));
			} else if (!card.hasField("Date")) {
                params.add(TSqlDbFactory.createParam(5, (new Date())));
			}
            if (card.hasField("ValidUntil")) {
                params.add(TSqlDbFactory.createParam(5, card.getFieldDateValue("ValidUntil")));
			}
            params.add(TSqlDbFactory.createParam(6, getIdFactory().getIntFromId(customer.getFieldIdentifierValue("CustomerId"))));
            params.add(TSqlDbFactory.createParam(7, (card.getFieldBooleanValue("Lock") ? 1 : 0)));

		} catch (UdrException ex) {
			throw ex;
		}
        return params;
	}

    /**
     * Plates together with the card they are linked to, if any. The LEFT JOIN matches
     * LicensePlateCard by customer and NumberFormat, so an unlinked plate has a null
     * CustomerCardId and a plate linked to two cards gives two rows. onlyKParam limits the rows to
     * customers changed after :dLastUpdate.
     */
    private static String multiSelectLicensePlate(boolean onlyKParam) {
        String query;
       query 
                = ""
                + "  SELECT LicensePlate.CustomerId,LicensePlate.NumberFormat,LicensePlate.NumberOrg,LicensePlate.PlateType, LicensePlateCard.CustomerCardId  "
                + " FROM   LicensePlate LEFT JOIN LicensePlateCard "
                + ""
                + " ON (LicensePlateCard.CustomerId = LicensePlate.CustomerId AND LicensePlateCard.NumberFormat = LicensePlate.NumberFormat)  "
                + "";
        if (onlyKParam) {
            query += " where LicensePlate.CustomerId in (select CustomerId from Customer where LastUpdate > :dLastUpdate)";
        }

        query += " ORDER BY LicensePlate.CustomerId ";
        return query;
    }
	/**
	 * Gives distinct operation strings to events that fall within the same second. One instance
	 * lives for one customerWrite call. prepareOperationDateStr has to run before each use of
	 * lastDt or getAdditionalCode, because it sets the timestamp and the counter together.
	 */
	private static class TOperationDateStr {
		// Lokalna klasa pomocnicza, służy do nadawania zawartości pola
		// OperationDateStr

		private IDateTime lastDt = null;
		/**
		 * Counter within the second held in lastDt; null until the first prepare call.
		 */
		private Integer lastAdditionalCode = null;
		/**
		 * Shop number passed through to the operation string.
		 */
		private int shopNumber;

		public TOperationDateStr(int shopNumber) {
			this.shopNumber = shopNumber;
		}

		/**
		 * Combines the last prepared timestamp, counter and shop number through
		 * Pos72ConsentStatus. It is called right after prepareOperationDateStr, so all three
		 * describe the same event.
		 */
		public String getAdditionalCode() {
			return Pos72ConsentStatus.createOperationDateStr(lastDt, lastAdditionalCode, shopNumber);
		}

		/**
		 * Advances the timestamp and counter pair. If the current time, formatted to the second,
		 * equals the previous timestamp, the counter goes up by one; otherwise it restarts at 0.
		 * Example: three events within one second get 0, 1 and 2, and the first event of the next
		 * second gets 0 again. The format holds the full date as well as the time, so only the
		 * same exact second counts as a match.
		 */
		private static void prepareOperationDateStr(TOperationDateStr os) {
			IDateTime nowDt = TDateTimeFactory.createDateTime();
			Integer addCode = 0;
			if ((os.lastDt != null)
					&& (os.lastAdditionalCode != null)
					&& (nowDt.toStringFormatted("ddMMyyyyHHmmss")
							.equalsIgnoreCase(os.lastDt.toStringFormatted("ddMMyyyyHHmmss")))) {
				addCode = os.lastAdditionalCode + 1;
			}
			os.lastDt = nowDt;
			os.lastAdditionalCode = addCode;
		}

	}

	/**
	 * Saves a customer edited at the till together with its cards, plates, driver names,
	 * descriptions, events, person types, consents and bank accounts, all in one transaction. An
	 * empty CustomerId identifier creates a new customer; otherwise the stored customer is loaded,
	 * kept as oldCustomer and updated. Any failure rolls back the whole write and is rethrown as
	 * ESqlDbException. The result is the input combined with the final CustomerId and a
	 * CustomerCard table.
	 */
	public static UdrStruct customerWrite(
		UdrStruct udrCustomer
		, ISqlDbResource dbres
		, String orgNIP
		, boolean fetchResultData
		, boolean release
		, final IUdrIdFactory idFactory
		, boolean fullSync
		, int shopNumber
	)
	throws ESqlDbException {

		UdrStruct ret = null;

		try {

			Pos72Customer customer = new Pos72Customer();
			Pos72Customer oldCustomer = null;

			boolean isMSSQL = dbres.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER;

			locStartTransaction(dbres);
			try {
				// LoyaltyPoints and DiscountRate are copied onto the customer object only when
				// present and non-null. Otherwise the object keeps whatever it was loaded with, or
				// nothing for a new customer.
				boolean simplePoints = udrCustomer.hasField("LoyaltyPoints")
					&& udrCustomer.getFieldBigDecimalValue("LoyaltyPoints") != null;
				boolean converPoints = udrCustomer.hasField("DiscountRate")
					&& udrCustomer.getFieldBigDecimalValue("DiscountRate") != null;

				UdrIdentifier customerId = udrCustomer.getFieldIdentifierValue("CustomerId");
				int intCustomerId = -1;
				// A non-empty id means an update. The stored row is loaded and cloned before
				// customerUpdate changes it, so the clone can be compared with the new state in
				// the event section below.
				if (!customerId.isNull()) {
					intCustomerId = idFactory.getIntFromId(customerId);
					customer = Pos72Customer.wczytajWgId(dbres, intCustomerId, false, false);
					oldCustomer = customer.clone();
				}

				// isClearText is false, so every personal field comes from the struct. Fields
				// missing from the struct are set by customerUpdate to empty strings or defaults;
				// they are not kept from the stored row.
				customerUpdate(customer, udrCustomer, simplePoints, converPoints, false, dbres);

				customer.store(true, false, dbres, false);

				// For a new customer the id exists only after store, so it is read back from the
				// object here and used by every later section.
				if (intCustomerId == -1) {
					intCustomerId = customer.getCustomerId();
				}

				TBasicUdrStruct customerIdStruct = new TBasicUdrStruct();
				customerIdStruct.addIdentifierValue("CustomerId", idFactory.createFromInt(intCustomerId));
				// Later sections read ret rather than udrCustomer, so they see the final
				// CustomerId even for a new customer.
				ret = UdrFactory.combineUdrStruct(udrCustomer, customerIdStruct);

				// Identyfikatory zapisanych kart klienta wg kodu karty,
				// używane przy wpinaniu rejestracji do karty
				HashMap<String, Integer> customerCardsByCode = new HashMap<String, Integer>();

				if (ret.hasField("Cards")) {

					TBaseUdrTable resultCards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					UdrTable incomeCards = ret.getFieldTableValue("Cards");
					Integer customerId2 = idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId"));

					// Wcześniej sprawdzić czy jest przypisane konto, jeśli nie
					// to stworzyć je

					Integer wantedAccountId = null;
					// First pass. At most one new account is created in this call, for the first
					// card whose AccountId is an empty identifier. Its type and name come from
					// that card and its balances start at zero. Cards with no AccountId value at
					// all are skipped here and later get no account.
					for (int i = 0; i < incomeCards.getCount(); i++) {
						UdrStruct card = (UdrStruct) incomeCards.getValue(i);
						if (card.getFieldIdentifierValue("AccountId") == null) {
							continue;
						}
						if (card.getFieldIdentifierValue("AccountId").isNull()) {
							if (wantedAccountId == null) {
								Pos72CustomerAccount account = new Pos72CustomerAccount();
								account.setType(card.getFieldIntegerValue("AccountType"));
								account.setBalance(TNumbersFactory.ZERO);
								account.setInitialBalance(TNumbersFactory.ZERO);
								account.setCustomerId(customerId2);
								account.setName(card.getFieldStringValue("AccountName"));
								account.setIsActive(1);
								account.store(false, false, dbres, false);

								wantedAccountId = account.getAccountId();
							}
						}
					}

					// Zapisywanie kart

					// Lista kont, dla których trzeba zmienić wartość LastUpdate
					HashSet<Integer> updAccountList = new HashSet<Integer>();

					// Second pass. A card that carries a CustomerCardId is loaded by that id. A
					// missing id, or an id with no stored card, leads to a new card.
					for (int i = 0; i < incomeCards.getCount(); i++) {
						UdrStruct incomeCard = (UdrStruct) incomeCards.getValue(i);

						UdrIdentifier uid = incomeCard.getFieldIdentifierValue("CustomerCardId");

						Pos72CustomerCard card = null;

						try {

							if (uid != null && !uid.isNull()) {
								card = Pos72CustomerCard.wczytajWgId(dbres, idFactory.getIntFromId(uid), false, false);
							}

							if (card == null) {
								card = new Pos72CustomerCard();
								card.setIsActive(1);
								card.setCardCode(incomeCard.getFieldStringValue("CardCode"));
								card.setCardType(incomeCard.hasField("CardType") ? incomeCard.getFieldIntegerValue("CardType") : 0);
								card.setCustomerId(customerId2);
								card.setIsSuspended(incomeCard.getFieldBooleanValue("Lock") == true ? 1 : 0);
								// A new card without ValidFrom gets the current time, except in
								// full synchronisation, where ValidFrom stays unset.
								if (incomeCard.hasField("ValidFrom")){
									card.setValidFrom(TDateTimeFactory.createDateTime(incomeCard.getFieldDateValue("ValidFrom")));
								} else if (!fullSync) {
									card.setValidFrom(TDateTimeFactory.createDateTime());
								}
								if (incomeCard.hasField("Date")) {
									card.setValidUntil(TDateTimeFactory.createDateTime(incomeCard.getFieldDateValue("Date")));
								}

								// Ustaw konto
								Integer accountId = null;
								// Account choice: a null field gives no account, an empty
								// identifier gives the account created in the first pass, and any
								// other identifier is used as it is.
								if (incomeCard.getFieldIdentifierValue("AccountId") != null) {
									if (incomeCard.getFieldIdentifierValue("AccountId").isNull()) {
										accountId = wantedAccountId;
									} else {
										accountId = idFactory.getIntFromId(incomeCard.getFieldIdentifierValue("AccountId"));
									}
								}
								card.setAccountId(accountId);

								card.store(false, false, dbres, false);
								// Only cards that end up with an account are added to resultCards
								// and to the set of accounts whose LastUpdate is bumped.
								if (card.getAccountId() != null) {
									TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(incomeCard);
									s.addIdentifierValue("CustomerCardId", idFactory.createFromInt(card.getCustomerCardId()));
									s.addIdentifierValue("AccountId", idFactory.createFromInt(card.getAccountId()));
									resultCards.addElement(s);

									updAccountList.add(accountId);
								}
							} else {
								// Existing card: only the type, ValidUntil (taken from Date), the
								// suspension flag and Invalidated change. The code, the customer
								// and the account stay as stored.
								card.setCardType(incomeCard.hasField("CardType") ? incomeCard.getFieldIntegerValue("CardType") : 0);
								if (incomeCard.hasField("Date")) {
									card.setValidUntil(TDateTimeFactory.createDateTime(incomeCard.getFieldDateValue("Date")));
								}
								card.setIsSuspended(incomeCard.getFieldBooleanValue("Lock") == true ? 1 : 0);
								if (incomeCard.hasField("Invalidated")) {
									card.setInvalidated(TDateTimeFactory.createDateTime(incomeCard.getFieldDateValue("Invalidated")));
								}
								card.update(dbres, false);

								if (card.getAccountId() != null) {
									TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(incomeCard);
									s.addIdentifierValue("CustomerCardId", idFactory.createFromInt(card.getCustomerCardId()));
									s.addIdentifierValue("AccountId", idFactory.createFromInt(card.getAccountId()));
									resultCards.addElement(s);

									updAccountList.add(card.getAccountId());
								}

							}

							// Maps card code to card id so plates can be linked to cards by code
							// further down. If two cards share a code, the one processed later
							// wins.
							if (card != null) {
								customerCardsByCode.put(card.getCardCode(), card.getCustomerCardId());
							}

						} catch (UdrException e) {
							throw new ESqlDbException("Błąd w funkcji CustomerWrite", e);
						} catch (Exception e){
							throw new ESqlDbException("Błąd w funkcji CustomerWrite", e);
						}

						// ret receives a CustomerCard field that holds the incoming Cards table.
						if (incomeCards.getCount() > 0) {
							TBasicUdrStruct s = new TBasicUdrStruct();
							s.addTableValue("CustomerCard", incomeCards);
							ret = UdrFactory.combineUdrStruct(ret, s);
						}
					} // koniec pętli for

					// Each affected account gets a single LastUpdate bump, since the set drops
					// repeats. The account query of the incremental read compares that column, so
					// these accounts are sent again.
					for (Integer accountId : updAccountList) {
						Pos72CustomerAccount.updateLastUpdate(dbres, accountId, TDateTimeFactory.createDateTime(), false);
					}

				} // koniec "if (ret.hasField("Cards"))"

				// Plates: in full synchronisation each plate row is written or deleted one by one;
				// otherwise all numbers are joined into description type 1.
				if (ret.hasField("LicensePlates")) {

					UdrTable incomingPlates = ret.getFieldTableValue("LicensePlates");
					String licencePlatesList = "";

					// Przy pełnej synchronizacji rejestracje są zapisywane
					// i usuwane pojedynczo
					if (fullSync) {

						UdrIdentifier customerId2 = ret.getFieldIdentifierValue("CustomerId");

						for (int i = 0; i < incomingPlates.getCount(); i++) {
							UdrStruct plate = (UdrStruct) incomingPlates.getValue(i);

							String numberFormat = plate.getFieldStringValue("NumberFormat");

							// An empty NumberFormat aborts the whole write. The exception is not a
							// UdrException, so it reaches the outer Throwable handler, which rolls
							// back.
							if (numberFormat.equals("")) {
								throw new ESqlDbException("Nieprawidłowo sformatowany numer rejestracyjny kontrahenta");
							}
							// Deleted plate: its card link, when the plate names a CustomerCardId,
							// is removed before the plate row with the same customer and
							// NumberFormat.
							if (plate.getFieldBooleanValue("IsDeleted")){
								if (plate.getFieldObjectValue("CustomerCardId") != null) {
									Pos72LicensePlateCard.deleteLicensePlateCard(dbres,
											idFactory.getIntFromId(customerId2),
											numberFormat,
											(int) plate.getFieldIntegerValue("CustomerCardId"),
											false);

								}
								Pos72LicensePlate.deleteLicensePlate(dbres,
										idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId")),
										numberFormat,
										false);
							} else {

								// A saved plate that carries OldLicensePlate is a renamed plate:
								// the old number and its link are deleted here and the new number
								// is stored below. A saved plate without OldLicensePlate is left
								// untouched.
								boolean hasOldPlateToRemove = (plate.getFieldBooleanValue("IsSaved") && plate.hasField("OldLicensePlate"));

								if (hasOldPlateToRemove){
									UdrStruct oldPlateToRemove = plate.getFieldStructValue("OldLicensePlate");
									final String oldNumberFormat = oldPlateToRemove.getFieldStringValue("NumberFormat");

									if (oldPlateToRemove.getFieldObjectValue("CustomerCardId") != null) {
										Pos72LicensePlateCard.deleteLicensePlateCard(dbres,
												idFactory.getIntFromId(customerId2),
												oldNumberFormat,
												(int) oldPlateToRemove.getFieldIntegerValue("CustomerCardId"),
												false);

									}
									Pos72LicensePlate.deleteLicensePlate(dbres,
											idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId")),
											oldNumberFormat,
											false);
								}

								if (!plate.getFieldBooleanValue("IsSaved") || hasOldPlateToRemove){
									Integer plateType = plate.getFieldIntegerValue("PlateType");
									Pos72LicensePlate licensePlate = new Pos72LicensePlate();
									licensePlate.setCustomerId(idFactory.getIntFromId(customerId2));
									licensePlate.setPlateType(plateType);
									licensePlate.setNumberFormat(numberFormat);
									licensePlate.setNumberOrg(plate.getFieldStringValue("NumberOrg"));
									licensePlate.store(true,  dbres, false);

									// Type 1 plates are linked to a card: the plate's own
									// CustomerCardId if given, otherwise the card written in this
									// call under CustomerCardCode. A code that was not written in
									// this call yields a null card id.
									if (plateType == 1) {
										// Wpięcie rejestracji do karty

										Pos72LicensePlateCard plCard = new Pos72LicensePlateCard();
										plCard.setCustomerId(idFactory.getIntFromId(customerId2));
										plCard.setNumberFormat(numberFormat);

										Integer cardId = plate.getFieldIntegerValue("CustomerCardId");
										if (cardId == null) {
											cardId = customerCardsByCode.get(plate.getFieldStringValue("CustomerCardCode"));
										}
										plCard.setCustomerCardId(cardId);
										plCard.store(false, dbres, false);
									}
								}
							}
						}

					} else {

						// Sklejenie numerów rejestracyjnych w jeden ciąg
						// rozdzielony średnikami

						for (int i = 0; i < incomingPlates.getCount(); i++) {
							// Semicolons are stripped from each number so they can serve as
							// separators. Example: the numbers AB;1, an empty one and CD give
							// AB1;CD, because an empty entry adds neither a separator nor any
							// text.
							final String numberOrg = ((UdrStruct) incomingPlates.getValue(i)).getFieldStringValue("NumberOrg").replace(";", "");
							if ((i > 0) && (numberOrg.length() > 0)){
								licencePlatesList += ";";
							}
							licencePlatesList += numberOrg;
						}
					}

					// Only a non-empty list is written, so sending no plates leaves the stored
					// type 1 description as it was. In full synchronisation the list stays empty,
					// so nothing is written here.
					if (licencePlatesList.length() > 0){
						TDbLibCustomerDescription.write(dbres, idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId")),
								1,
								licencePlatesList,
								true,
								false);
					}

				}

				// Driver names are joined the same way into description type 2. Each element of
				// the table is cast to String.
				if (ret.hasField("CarDriverNames")) {
					UdrTable incomingCarDrivers = ret.getFieldTableValue("CarDriverNames");
					String carDriversList = "";
					for (int i = 0; i < incomingCarDrivers.getCount(); i++) {
						final String carDriverName = ((String) incomingCarDrivers.getValue(i)).replace(";", "");
						if ((i > 0) && (carDriverName.length() > 0)) {
							carDriversList += ";";
						}
						carDriversList += carDriverName;
					}
					if (carDriversList.length() > 0) {
						TDbLibCustomerDescription.write(dbres, idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId")),
								2,
								carDriversList,
								true,
								false);
					}
				}

				// Loads the existing description rows of these four types in one read, keyed by
				// type, so each block below can choose between insert and update without a query
				// of its own.
				ArrayList<Integer> CDFieldsToLoadInt = new ArrayList<Integer>();
				CDFieldsToLoadInt.add(6); // IsCustomerIsTaxPayer
				CDFieldsToLoadInt.add(9); // Zgoda na przetwarzanie
				CDFieldsToLoadInt.add(13); // Czynny podatnik VAT
				CDFieldsToLoadInt.add(15); // Data "Czynny podatnik VAT"
				HashMap<Integer, Pos72CustomerDescription> CDextras = Pos72CustomerDescription.readByTypes(dbres, intCustomerId, CDFieldsToLoadInt, false);

				// Type 6 is stored as "1" or "0". A row is inserted only for true, and an existing
				// row is updated when its text differs; false with no stored row writes nothing.
				// Example: incoming false against a stored "1" updates the row to "0".
				if (ret.hasField("IsCustomerIsTaxPayer")){
					boolean incomingCustomerIsTaxPayer = ret.getFieldBooleanValue("IsCustomerIsTaxPayer");
					String descDataText = incomingCustomerIsTaxPayer ? "1" : "0";
					Pos72CustomerDescription databaseDesc = CDextras.get(6);

					boolean needToAddDataRecord = (databaseDesc == null) && incomingCustomerIsTaxPayer;
					boolean needToUpdateDataRecord = (databaseDesc != null) && !databaseDesc.getDescription().equals(descDataText);

					if (needToAddDataRecord || needToUpdateDataRecord) {
						if (databaseDesc == null){
							// dodać
							Pos72CustomerDescription cd = new Pos72CustomerDescription();
							cd.setCustomerId(intCustomerId);
							cd.setDescType(6);
							cd.setDescription(descDataText);
							cd.setOrdinal(0);
							cd.insert(dbres);
						} else {
							databaseDesc.setDescription(descDataText);
							databaseDesc.update(dbres);
						}
					}
				}

				// Type 9 follows the same rule as type 6: insert only for true, update when the
				// text differs.
				if (ret.hasField("ZgodaPrzetwarzania")) {
					boolean gp = ret.getFieldBooleanValue("ZgodaPrzetwarzania") == true;
					String gpd = gp ? "1" : "0";
					Pos72CustomerDescription databaseDesc = CDextras.get(9);

					boolean needToAddDataRecord = (databaseDesc == null) && gp;
					boolean needToUpdateDataRecord = (databaseDesc != null) && !databaseDesc.getDescription().equals(gpd);

					if (needToAddDataRecord || needToUpdateDataRecord) {
						if (databaseDesc == null){
							// dodać
							Pos72CustomerDescription cd = new Pos72CustomerDescription();
							cd.setCustomerId(intCustomerId);
							cd.setDescType(9);
							cd.setDescription(gpd);
							cd.setOrdinal(0);
							cd.insert(dbres);
						} else {
							databaseDesc.setDescription(gpd);
							databaseDesc.update(dbres);
						}
					}
				}

				// Type 13 holds the integer status as text and, unlike types 6 and 9, is inserted
				// whatever the value; an existing row is updated only when the text differs.
				if (ret.hasField("CzynnyPodatnikVAT")) {
					int status = ret.getFieldIntegerValue("CzynnyPodatnikVAT");
					Pos72CustomerDescription databaseDesc = CDextras.get(13);
					if (databaseDesc == null){
						Pos72CustomerDescription cd = new Pos72CustomerDescription();
						cd.setCustomerId(intCustomerId);
						cd.setDescType(13);
						cd.setDescription(String.valueOf(status));
						cd.setOrdinal(0);
						cd.insert(dbres);
					} else if (!databaseDesc.getDescription().equals(String.valueOf(status))){
						databaseDesc.setDescription(String.valueOf(status));
						databaseDesc.update(dbres);
					}

				}

				// Type 15 holds the date formatted as yyyyMMdd. A date equal to the fixed literal
				// in the check is ignored, and a stored row whose text is "0" is left unchanged.
				final String ifield2 = "CzynnyPodatnikVatDataSpr";
				if (ret.hasField(ifield2) && ret.getFieldDateValue(ifield2) != null) {
					IDateTime d = TDateTimeFactory.createDateTime(ret.getFieldDateValue(ifield2));
					String di = d.toStringFormatted("yyyyMMdd");
					if (!di.equalsIgnoreCase("19800101")) {

						Pos72CustomerDescription databaseDesc = CDextras.get(15);
						if (databaseDesc == null){
							Pos72CustomerDescription cd = new Pos72CustomerDescription();
							cd.setCustomerId(intCustomerId);
							cd.setDescType(15);
							cd.setDescription(di);
							cd.setOrdinal(0);
							cd.insert(dbres);
						} else {
							if (!databaseDesc.getDescription().equals("0")) {
								databaseDesc.setDescription(di);
								databaseDesc.update(dbres);
							}
						}
					}
				}

				// One counter object serves every event of this call, so events written within the
				// same second get distinct operation strings.
				TOperationDateStr os = new TOperationDateStr(shopNumber);

				// Obsługa zdarzeń: zmiana na "osoba prywatna"
				Integer ea = null;
				// Action 81 is written for a new customer saved as a person, and 82 for an
				// existing customer whose IsPerson goes from null or 0 to 1. Any other change,
				// including a change back to non-person, writes no event here.
				if (oldCustomer == null) { // nowy
					if ((customer.isPerson() != null) && (customer.isPerson() == 1)) {
						ea = 81;
					}
				} else { // aktualizacja
					if (((oldCustomer.isPerson() == null) || (oldCustomer.isPerson() == 0))
							&& ((customer.isPerson() != null) && (customer.isPerson() == 1))) {
						ea = 82;
					}
				}

				if (ea != null) {
					Pos72EventPerson evCust = new Pos72EventPerson();

					evCust.setCustomerId(intCustomerId);
					evCust.setAction(ea);

					// prepare runs first, so lastDt and the operation string describe this event.
					TOperationDateStr.prepareOperationDateStr(os);
					evCust.setLastUpdate(os.lastDt);
					evCust.setOperationDateStr(os.getAdditionalCode());

					evCust.insert(dbres);

				}

				// Obsługa zdarzeń (akcji) wkładania i usuwania kontrahenta ze
				// zbiorów personalnych
				final String ifield3 = "CustomerPersonTypes";
				// Person types are reconciled against the stored links. Each matched incoming
				// entry is removed from existElem; what remains there is deleted with action 85,
				// and incoming entries that found no match are inserted with action 84. Example:
				// stored {1,2} and incoming {2,3} delete link 1 and insert link 3, each with its
				// event.
				if (ret.hasField(ifield3)) {

					UdrTable incomeSets = ret.getFieldTableValue(ifield3);
					List<Pos72CustomerPersonType> existElem = Pos72CustomerPersonType.wczytaj(dbres, intCustomerId);

					List<Pos72CustomerPersonType> toInsertElem = new ArrayList<>();

					// Zebranie informacji o tym co jest nowe
					for (int i = 0; i < incomeSets.getCount(); i++) {

						UdrStruct incomeSet = (UdrStruct) incomeSets.getValue(i);

						Pos72CustomerPersonType pt = new Pos72CustomerPersonType();
						pt.setCustomerId(intCustomerId);
						pt.setPersonTypeId(idFactory.getIntFromId(incomeSet.getFieldIdentifierValue("PersonTypeId")));

						boolean exists = false;
						for (Pos72CustomerPersonType pt2 : existElem) {
							if (Pos72CustomerPersonType.equalsPrimaryKey(pt, pt2)) {
								exists = true;
								// The loop ends right after the removal, so the for-each iterator
								// is never advanced over the changed list.
								existElem.remove(pt2);
								break;
							}
						}
						if (!exists) {
							toInsertElem.add(pt);
						}
					}

					// Usunięcie tego co nie musi być przywiązane do kontrahenta
					for (Pos72CustomerPersonType pt : existElem) {
						Pos72CustomerPersonType.usun(dbres, pt.getCustomerId(), pt.getPersonTypeId());

						Pos72EventPerson ev = new Pos72EventPerson();

						ev.setCustomerId(intCustomerId);
						ev.setPersonTypeId(pt.getPersonTypeId());
						ev.setAction(85);
						TOperationDateStr.prepareOperationDateStr(os);
						ev.setLastUpdate(os.lastDt);
						ev.setOperationDateStr(os.getAdditionalCode());

						ev.insert(dbres);
					}

					// Wpięcie nowego przywiązania
					for (Pos72CustomerPersonType pt : toInsertElem) {
						pt.insert(dbres);

						Pos72EventPerson ev = new Pos72EventPerson();

						ev.setCustomerId(intCustomerId);
						ev.setPersonTypeId(pt.getPersonTypeId());
						ev.setAction(84);
						TOperationDateStr.prepareOperationDateStr(os);
						ev.setLastUpdate(os.lastDt);
						ev.setOperationDateStr(os.getAdditionalCode());

						ev.insert(dbres);
					}

				}

				// Zgody kontrahenta
				final String ifield4 = "CustomerConsents";
				// Consents are upserted by primary key, and stored consents missing from the input
				// are kept. Every incoming consent, changed or not, writes one event with action
				// 101 carrying the new status and version.
				if (ret.hasField(ifield4)) {

					List<Pos72ConsentStatus> existElem = Pos72ConsentStatus.readByCustomerId(dbres, intCustomerId);

					UdrTable incomeConsents = ret.getFieldTableValue(ifield4);
					for (int i = 0; i < incomeConsents.getCount(); i++) {

						UdrStruct incomeConsent = (UdrStruct) incomeConsents.getValue(i);

						Pos72ConsentStatus cons = new Pos72ConsentStatus();

						cons.setConsentId(idFactory.getIntFromId(incomeConsent.getFieldIdentifierValue("consentId")));
						cons.setCustomerId(intCustomerId);
						cons.setVersion(incomeConsent.getFieldStringValue("Version"));
						cons.setStatus(incomeConsent.getFieldIntegerValue("Status"));

						Pos72ConsentStatus presentRow = null;
						for (Pos72ConsentStatus cs:existElem) {
							if (Pos72ConsentStatus.equalsPrimaryKey(cs, cons) == true) {
								presentRow = cs;
								break;
							}
						}

						Pos72EventPerson ev = new Pos72EventPerson();

						ev.setCustomerId(intCustomerId);
						ev.setConsentId(idFactory.getIntFromId(incomeConsent.getFieldIdentifierValue("consentId")));
						ev.setAction(101);
						ev.setStatusNew(incomeConsent.getFieldIntegerValue("Status"));
						ev.setVersion(incomeConsent.getFieldStringValue("Version"));

						// One prepare serves both rows, so the consent and its event share the
						// timestamp and the operation string.
						TOperationDateStr.prepareOperationDateStr(os);
						ev.setLastUpdate(os.lastDt);
						ev.setOperationDateStr(os.getAdditionalCode());

						cons.setLastUpdate(os.lastDt);
						cons.setOperationDateStr(os.getAdditionalCode());

						if (presentRow == null){
							cons.insert(dbres);
						} else {
							// ExternalId przejmowany z istniejącego wiersza
							cons.setExternalId(presentRow.getExternalId());
							cons.update(dbres);
						}

						ev.insert(dbres);
					}
				}

				// Konta bankowe kontrahenta; konto usunięte w edytorze przychodzi z IsActive=0
				final String ifield5 = "BankAccounts";
				// Bank accounts: a non-zero KBKId updates that row, while an unknown or missing id
				// creates a row, unless the incoming IsActive is null or 0. Example: an account
				// with KBKId 0 and IsActive 0 is skipped; the same account with IsActive 1 is
				// inserted.
				if (ret.hasField(ifield5)) {

					UdrTable incomeAccounts = ret.getFieldTableValue(ifield5);
					for (int i = 0; i < incomeAccounts.getCount(); i++) {

						UdrStruct incomeAccount = (UdrStruct) incomeAccounts.getValue(i);

						Pos72KontoBankoweKontr konto = null;
						Integer kbkId = incomeAccount.hasField("KBKId") ? incomeAccount.getFieldIntegerValue("KBKId") : null;
						if (kbkId != null && kbkId != 0) {
							konto = Pos72KontoBankoweKontr.readById(dbres, kbkId, false);
						}
						Integer isActive = incomeAccount.getFieldIntegerValue("IsActive");
						if (konto == null) {
							// Konto dodane i usunięte przed zapisem nie trafia do bazy
							if (isActive == null || isActive == 0) {
								continue;
							}
							konto = new Pos72KontoBankoweKontr();
						}
						konto.setCustomerId(intCustomerId);
						konto.setNumer(incomeAccount.getFieldStringValue("Numer"));
						konto.setNazwa(incomeAccount.getFieldStringValue("Opis"));
						konto.setDomyslne(incomeAccount.getFieldIntegerValue("Domyslne"));
						konto.setWykazVat(incomeAccount.getFieldIntegerValue("WykazVat"));
						konto.setIsActive(isActive);
						// Bank and currency are resolved by name. An empty name, or one with no
						// matching row, stores null.
						konto.setBankId(readIdByName(dbres, "Bank", "BankId", "Nazwa", incomeAccount.getFieldStringValue("Bank")));
						konto.setCurrencyId(readIdByName(dbres, "Currency", "CurrencyId", "Name", incomeAccount.getFieldStringValue("Waluta")));
						konto.store(konto.getKBKId() != null, dbres, false);
					}
				}

			} catch (UdrException e) {
				// Wrapped here and then caught by the outer Throwable handler, which rolls back.
				throw new ESqlDbException("Błąd w funkcji customerWrite", e);
			}

			// A commit error is printed by locCommitTransaction and not thrown, so the method
			// still returns normally after a failed commit.
			locCommitTransaction(dbres);

		} catch (SqlDbNoneTransactionException e) {
			locRollbackTransaction(dbres);
			throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite", e);

		} catch (Throwable e) {
			e.printStackTrace();
			// Any other failure, runtime exceptions included, is rolled back and rethrown with its
			// message appended.
			locRollbackTransaction(dbres);
			throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + e.getMessage(), e);

		} finally {
			// When release is true the resource is released after the commit or rollback, whatever
			// the outcome.
			if (release) {
				dbres.release();
			}
		}

		return ret;

	}
    /**
     * Identyfikator wiersza tabeli (Bank, Currency) o podanej nazwie; null dla pustej nazwy lub
     * braku wiersza.
     */
    private static Integer readIdByName(ISqlDbResource dbres, String table, String idField, String nameField, String name)
            throws ESqlDbException, UdrException {
        // An empty name returns null before any query runs.
        if (name == null || name.length() == 0) {
            return null;
        }
        // Table and column names are concatenated into the SQL text, so callers pass fixed
        // literals; only the name is bound, as :dName.
        String sql = "select " + idField + " from " + table + " where " + nameField + " = :dName";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dName", name));
        // A null from the read, or a null id column, is passed on as null.
        UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, sql, params, null, false);
        if (struct == null || struct.getFieldObjectValue(idField) == null) {
            return null;
        }
        return UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue(idField));
    }

    /**
     * Konwerter wiersza zawierajacego tylko date ostatniej modyfikacji klienta.
     */
    private static class TLastUpdateConverter implements UdrRowConverter {

        /**
         * Ignores the incoming map and exposes a single DATE column, named LastUpdate, at position
         * 0.
         */
        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap udrColumnMap) {
            UdrRowConverter.UdrColumnMap newColMap = UdrFactory.createColumnMap();

            newColMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.DATE));

            return newColMap;
        }

        /**
         * Picks the source LastUpdate value by its column number and casts it to Date.
         */
        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap udrColumnMap, Object[] srcRow) throws UdrException {

            Object[] dstRow = new Object[1];
            dstRow[0] = (Date) srcRow[udrColumnMap.get("LastUpdate").getColumnNumber()];

            return dstRow;
        }
    }
    

    

    /**
     * 
     * @param struct struktura z rekordem klienta
     * @param conn tranzakcyjne połączenie z bazą
     * @param customerTableName nazwa tabeli klientów (nieużywana)
     * @param writeMode tryb zapisu (w jaki sposób dane się mają pojawić w bazie - przez synchronizację, aktualizację itp)
     * @param identityInsert czy wstawiać z danego id
     * @param idFactory fabryka identyfikatorów
     * @param writeCardDetails czy zapisywać konto, właściciela i opisy kart
     * @param writeAccountMotherRelations czy synchronizować powiązania kont, typy osób i zgody klienta
     * @param eventJournal dziennik zdarzeń
     * @return zapisana struktura klienta
     * @throws ESqlDbException
     */
    public static UdrStruct customerWriteSynchro(UdrStruct struct, ISqlDbResource conn,
            String customerTableName, TDbLib.WriteMode writeMode, boolean identityInsert,
            final IUdrIdFactory idFactory, boolean writeCardDetails, final boolean writeAccountMotherRelations, IEventJournal eventJournal) throws ESqlDbException {
        // The whole write, cards, accounts and relations included, runs in one transaction. The
        // resource is never released here, so the caller keeps ownership.
        try {
            locStartTransaction(conn);
            ArrayList params = new ArrayList<>();
            try {
                String customerAcountSynch = "customeraccountsynch";
                // LoyaltyPoints and DiscountRate count only when present and non-null. The same
                // two flags choose the optional columns in the SQL text and the optional values in
                // addParams.
                boolean customerHasLoyaltyPoints = struct.hasField("LoyaltyPoints") && struct.getFieldBigDecimalValue("LoyaltyPoints") != null;
                boolean hasDiscountRate = struct.hasField("DiscountRate") && struct.getFieldBigDecimalValue("DiscountRate") != null;
                int paramCnt = customerHasLoyaltyPoints ? 33 : 32;
                if (hasDiscountRate) {
                    paramCnt += 1;
                }


                // Plain synchronisation inserts without looking for an existing row, and the
                // server stamps LastUpdate.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION) {

                    params = addParams(struct, customerHasLoyaltyPoints, hasDiscountRate);
                    params.add(TSqlDbFactory.createParam(paramCnt, struct.getFieldDateValue("Creation")));
                    paramCnt++;
                    params.add(TSqlDbFactory.createParam(paramCnt, 	idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));

                    // identityInsert prefixes the statement with SET IDENTITY_INSERT, so the
                    // explicit CustomerId is accepted for an identity column.
                    String query = (identityInsert ? " SET IDENTITY_INSERT customer ON; " : "")
                            + insertWithIdWithDateQuery(false, customerHasLoyaltyPoints, hasDiscountRate);
                    TSqlDbFactory.write(conn, query, params, "", false);
                }

                // With check or regeneration, the row is looked up first. Any ESqlDbException from
                // the probe leaves find false, so the customer is then inserted.
                if (writeMode == TDbLib.WriteMode.SYNCHRONIZATION_WITH_CHECK || writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                    //sprawdzanie czy dane są w bazie
                    boolean find = false;

                    try {
                        UdrStruct customer = TSqlDbFactory.readStructWithRowConv(conn, getIsCustomer(),
                                TSqlDbFactory.createOneIntIdParamList(struct.getFieldIdentifierValue("CustomerId"), idFactory),
                                new TLastUpdateConverter(), "", false);
                        find = true;

                        //przy regeneracji bazy nie nadpisujemy klienta nowszego niż przesłany
                        if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                            // A stored LastUpdate equal to the incoming one does not count as
                            // newer, so the write goes ahead.
                            if (customer.getFieldDateValue("LastUpdate").after(struct.getFieldDateValue("LastUpdate"))) {
                                // Commits the transaction, which holds no write yet, and returns,
                                // skipping cards, accounts and every relation below.
                                locCommitTransaction(conn);
                                return struct;
                            }
                        }
                    } catch (ESqlDbException e) {
                        // brak klienta w bazie - zostanie wstawiony
                    }

                    params = addParams(struct, customerHasLoyaltyPoints, hasDiscountRate);
                    params.add(TSqlDbFactory.createParam(paramCnt, struct.getFieldDateValue("Creation")));
                    paramCnt++;

                    boolean sqlUpdate = false;
                    // Regeneration binds the sender's LastUpdate (withDate true); the checked mode
                    // lets the server stamp it.
                    if (writeMode == TDbLib.WriteMode.REGENERATEDATABASE) {
                        params.add(TSqlDbFactory.createParam(paramCnt, struct.getFieldDateValue("LastUpdate")));
                        paramCnt++;
                        params.add(TSqlDbFactory.createParam(paramCnt,	idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));
                        sqlUpdate = true;
                    } else {
                        params.add(TSqlDbFactory.createParam(paramCnt,
                                idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));
                    }
                    // find decides between INSERT and UPDATE. Both statements take the same
                    // parameter list, whose last value is the CustomerId.
                    if (!find) {
                        String insertQuery = (identityInsert ? " SET IDENTITY_INSERT customer ON; " : "") + insertWithIdWithDateQuery(sqlUpdate, customerHasLoyaltyPoints, hasDiscountRate);
                        TSqlDbFactory.write(conn, insertQuery, params, "", false);
                    } else {
                        String insertQuery = (identityInsert ? " SET IDENTITY_INSERT customer ON; " : "") + updateWithDateQuery(sqlUpdate, customerHasLoyaltyPoints, hasDiscountRate);
                        TSqlDbFactory.write(conn, insertQuery, params, "", false);
                    }
                }

                // konta klienta
                if (struct.hasField(customerAcountSynch)) {
                    // Each account is stored with its ExternalId cleared.
                    UdrTable customerAccounts = struct.getFieldTableValue(customerAcountSynch);
                    for (int idx = 0; idx < customerAccounts.getCount(); idx++) {
                        UdrStruct accountStruct = (UdrStruct) customerAccounts.getValue(idx);
                        Pos72CustomerAccount account = new Pos72CustomerAccount( accountStruct);
                        account.setExternalId(null);
                        account.store(true, identityInsert, conn, false);
                    }
                }

                //zapisywanie kart klientow
                if (struct.hasField("Cards")) {
                    // Each card is rebuilt from the struct with its given CustomerCardId, and
                    // IsDeleted maps to IsActive 0. Owner, descriptions and account are written
                    // only when writeCardDetails is set.
                    UdrTable customerCardsTable = struct.getFieldTableValue("Cards");

                    Integer customerId = idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"));

                    for (int idx = 0; idx < customerCardsTable.getCount(); idx++) {
                        UdrStruct cardStruct = (UdrStruct) customerCardsTable.getValue(idx);
                        Pos72CustomerCard newCustomerCard = new Pos72CustomerCard();

                        newCustomerCard.setIsActive(cardStruct.getFieldBooleanValue("IsDeleted") ? 0 : 1);
                        newCustomerCard.setCardCode(cardStruct.getFieldStringValue("CardCode"));
                        newCustomerCard.setCardType(cardStruct.hasField("CardType") ? cardStruct.getFieldIntegerValue("CardType") : 0);
                        newCustomerCard.setCustomerId(customerId);
                        newCustomerCard.setIsSuspended(cardStruct.getFieldBooleanValue("Lock") ? 1 : 0);
                        newCustomerCard.setCustomerCardId(idFactory.getIntFromId(cardStruct.getFieldIdentifierValue("CustomerCardId")));

                        if (cardStruct.hasField("ValidFrom") && cardStruct.getFieldDateValue("ValidFrom") != null) {
                            newCustomerCard.setValidFrom(TDateTimeFactory.createDateTime(cardStruct.getFieldDateValue("ValidFrom")));
                        }
                        if (cardStruct.hasField("Date") && cardStruct.getFieldDateValue("Date") != null) {
                            newCustomerCard.setValidUntil(TDateTimeFactory.createDateTime(cardStruct.getFieldDateValue("Date")));
                        }
                        if (cardStruct.hasField("Invalidated")) {
                            newCustomerCard.setInvalidated(TDateTimeFactory.createDateTime(cardStruct.getFieldDateValue("Invalidated")));
                        }

                        if (writeCardDetails) {
                            Integer accountId = null;
                            // A missing AccountId value stores no account.
                            if (cardStruct.getFieldIdentifierValue("AccountId") != null) {
                                accountId = idFactory.getIntFromId(cardStruct.getFieldIdentifierValue("AccountId"));
                            }

                            newCustomerCard.setAccountId(accountId);
                            newCustomerCard.setOwner(cardStruct.getFieldStringValue("Owner"));

                            newCustomerCard.setDesc1(cardStruct.getFieldStringValue("Desc1"));
                            newCustomerCard.setDesc2(cardStruct.getFieldStringValue("Desc2"));
                        }

                        newCustomerCard.store(true, identityInsert, conn, false);
                    }
                }
                //nazwy kierowcow
                if (struct.hasField("CarDriverNames")) {
                    // Driver names are joined as in customerWrite into description type 2, and an
                    // empty result writes nothing.
                    UdrTable carDrivers = struct.getFieldTableValue("CarDriverNames");
                    String desc = "";
                    for (int idx = 0; idx < carDrivers.getCount(); idx++) {
                        String carDriver = ((String) carDrivers.getValue(idx)).replace(";", "");
                        if (idx > 0 && carDriver.length() > 0) {
                            desc = desc + ";";
                        }
                        desc = desc + carDriver;
                    }
                    if (desc.length() > 0) {
                        TDbLibCustomerDescription.write(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")), 2, desc, true, false);
                    }
                }

                // Description rows are stored one by one from the incoming structs.
                if (struct.hasField("CustomerDescription")) {
                    UdrTable descriptionTable = struct.getFieldTableValue("CustomerDescription");
                    for (int idx = 0; idx < descriptionTable.getCount(); idx++) {
                        UdrStruct descriptionStruct = (UdrStruct) descriptionTable.getValue(idx);
                        Pos72CustomerDescription newCustomerDescription = new Pos72CustomerDescription(descriptionStruct);
                        newCustomerDescription.store(true, conn, false);
                    }
                }

                //synchronizacja powiązań konto do konta (dla matek)
                if (writeAccountMotherRelations && struct.hasField("customeraccountmother")) {
                    //pobieranie z bazy wpisow - bo usuwam jak przesylam
                    ArrayList<Pos72AccountToAccount> accounMothertList = Pos72AccountToAccount.readAccountsMotherForCustomer(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")), false);
                    // Mother links are reconciled against the stored ones. An incoming link found
                    // by primary key is updated when its other fields differ and is removed from
                    // the stored list. A new link is stored only if its old account exists
                    // locally. Stored links left over at the end are deleted and logged.
                    UdrTable accountsTable = struct.getFieldTableValue("customeraccountmother");
                    for (int idx = 0; idx < accountsTable.getCount(); idx++) {
                        UdrStruct accountStruct = (UdrStruct) accountsTable.getValue(idx);
                        Pos72AccountToAccount account = new Pos72AccountToAccount();
                        account.setNewAccountId(TNumbersFactory.createNumber(accountStruct.getFieldBigDecimalValue("newaccountid")).asInteger());
                        account.setOldAccountId(TNumbersFactory.createNumber(accountStruct.getFieldBigDecimalValue("oldaccountid")).asInteger());
                        account.setLinkType(0);
                        boolean accountExist = false;
                        for (Pos72AccountToAccount accountVetsch : accounMothertList) {
                            if (Pos72AccountToAccount.equalsPrimaryKey(account, accountVetsch)) {
                                if (!Pos72AccountToAccount.equalsOthersField(account, accountVetsch)) {
                                    account.update(conn, false);
                                }
                                accountExist = true;
                                accounMothertList.remove(accountVetsch);
                                break;
                            }
                        }
                        if (!accountExist) {
                            // A failure to store one link is printed and skipped, and the
                            // transaction goes on.
                            try {
                                if (Pos72CustomerAccount.wczytajWgId(conn, account.getOldAccountId(), false, false) != null){
                                    account.store(true, conn, false);
                                    eventJournal.logEvent(Level.INFO, "Utworzenie w bazie lokalnej powiązania z kontem matką["+account.getOldAccountId()+"], dla konta o identyfikatorze ["+account.getNewAccountId()+"]");
                                }
                            } catch (Exception ex) {
                               ex.printStackTrace();
                            }
                        }
                    }
                    for (Pos72AccountToAccount accountVetsch : accounMothertList) {
                        Pos72AccountToAccount.deleteAccountToAccount(conn, accountVetsch.getNewAccountId(), false);
                        eventJournal.logEvent(Level.INFO, "Usunięcię z bazy lokalnej powiązania z kontem matką, dla konta o identyfikatorze ["+accountVetsch.getNewAccountId()+"]");
                    }
                }
                // synchronizacja powiązań konto do konta (dla dzieci)
                if (writeAccountMotherRelations && struct.hasField("customeraccountChild")) {
                    // Child links are only added, never deleted here, and only when the new
                    // account exists locally.
                    ArrayList<Pos72AccountToAccount> accounChildList = Pos72AccountToAccount.readAccountsChildForCustomer(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")), false);
                    UdrTable accountsTable = struct.getFieldTableValue("customeraccountChild");
                    for (int idx = 0; idx < accountsTable.getCount(); idx++) {
                        UdrStruct accountStruct = (UdrStruct) accountsTable.getValue(idx);
                        Pos72AccountToAccount account = new Pos72AccountToAccount();
                        account.setNewAccountId(TNumbersFactory.createNumber(accountStruct.getFieldBigDecimalValue("newaccountid")).asInteger());
                        account.setOldAccountId(TNumbersFactory.createNumber(accountStruct.getFieldBigDecimalValue("oldaccountid")).asInteger());
                        account.setLinkType(0);
                        boolean accountExist = false;
                        for (Pos72AccountToAccount accountChild : accounChildList) {
                            if (Pos72AccountToAccount.equalsPrimaryKey(account, accountChild)) {
                                accountExist = true;
                                break;
                            }
                        }
                        if (!accountExist) {
                            try {
                                if (Pos72CustomerAccount.wczytajWgId(conn, account.getNewAccountId(), false, false) != null){
                                    account.store(true, conn, false);
                                    eventJournal.logEvent(Level.INFO, "Utworzenie w bazie lokalnej powiązania z kontem matką["+account.getOldAccountId()+"], dla konta o identyfikatorze ["+account.getNewAccountId()+"]");
                                }
                            } catch (Exception ex) {
                               ex.printStackTrace();
                            }
                        }
                    }
                }
                
                
                // synchronizacjia typów osób przypisanych do klienta
                String personTypeField = "customerpersontypesynch";
                // Person types are reconciled like the mother links: missing ones are inserted and
                // stored ones that were not sent are deleted. Unlike customerWrite, no events are
                // written. The customer id comes from each row's own customerId field.
                if (writeAccountMotherRelations && struct.hasField(personTypeField)) {
                    //pobieranie z bazy wpisow - bo usuwam jak przesylam
                    List<Pos72CustomerPersonType> customerPersonTypeList = Pos72CustomerPersonType.wczytaj(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")));
                    UdrTable accountsTable = struct.getFieldTableValue(personTypeField);
                    for (int idx = 0; idx < accountsTable.getCount(); idx++) {
                        UdrStruct accountStruct = (UdrStruct) accountsTable.getValue(idx);
                        Pos72CustomerPersonType customerPersonType = new Pos72CustomerPersonType();
                        customerPersonType.setCustomerId(accountStruct.getFieldBigDecimalValue("customerId").intValue());
                        customerPersonType.setPersonTypeId(accountStruct.getFieldBigDecimalValue("persontypeid").intValue());
                        boolean foundCPT = false;
                        for (Pos72CustomerPersonType cptVetsch : customerPersonTypeList) {
                            if (Pos72CustomerPersonType.equalsPrimaryKey(customerPersonType, cptVetsch)) {
                                foundCPT = true;
                                customerPersonTypeList.remove(cptVetsch);
                                break;
                            }
                        }
                        if (!foundCPT) {
                            customerPersonType.insert(conn);
                        }
                    }
                    for (Pos72CustomerPersonType cptVetsch : customerPersonTypeList) {
                        Pos72CustomerPersonType.usun(conn, cptVetsch.getCustomerId(), cptVetsch.getPersonTypeId());
                    }
                }
                
                
                // synchronizacjia zgód klienta
                String consentField = "customerconsentsynch";
                // Consents are inserted or updated by primary key, with every field taken from the
                // sender, ExternalId and operation string included. Stored consents that were not
                // sent are kept.
                if (writeAccountMotherRelations && struct.hasField(consentField)) {
                    ArrayList<Pos72ConsentStatus> customerConsentList = Pos72ConsentStatus.readByCustomerId(conn, idFactory.getIntFromId(struct.getFieldIdentifierValue("CustomerId")));
                    UdrTable ccTable = struct.getFieldTableValue(consentField);
                    for (int idx = 0; idx < ccTable.getCount(); idx++) {
                        UdrStruct ccStruct = (UdrStruct) ccTable.getValue(idx);
                        Pos72ConsentStatus consentStatus= new Pos72ConsentStatus();
                        consentStatus.setConsentId(ccStruct.getFieldBigDecimalValue("consentid").intValue());
                        consentStatus.setCustomerId(ccStruct.getFieldBigDecimalValue("customerId").intValue());
                        consentStatus.setExternalId(ccStruct.getFieldStringValue("ExternalId"));
                        consentStatus.setOperationDateStr(ccStruct.getFieldStringValue("operationDateStr"));
                        consentStatus.setVersion(ccStruct.getFieldStringValue("version"));
                        consentStatus.setLastUpdate(TDateTimeFactory.createDateTime(ccStruct.getFieldDateValue("lastupdate")));
                        consentStatus.setStatus(ccStruct.getFieldIntegerValue("status"));
                        boolean foundConsent = false;
                        for (Pos72ConsentStatus ccVetsch : customerConsentList) {
                            if (Pos72ConsentStatus.equalsPrimaryKey(ccVetsch, consentStatus)) {
                                foundConsent = true;
                                break;
                            }
                        }
                        if (!foundConsent) {
                            consentStatus.insert(conn);
                        }else{
                            consentStatus.update(conn);
                        }
                    }
                }
                
                
            } catch (UdrException ex) {
                // The wrapped exception is caught by the outer ESqlDbException handler, which
                // rolls back.
                throw new ESqlDbException("Błąd w funkcji customerWrite", ex);
            }
            // A failed commit is printed, not thrown, and the struct is still returned.
            locCommitTransaction(conn);
            return struct;
        } catch (SqlDbNoneTransactionException ex) {
            locRollbackTransaction(conn);
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite", ex);
        } catch (ESqlDbException ex) {
            ex.printStackTrace();
            // Rolls back and rethrows with the original message appended.
            locRollbackTransaction(conn);
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + ex.getMessage(), ex);
        }

    }

    
    /**
     * Wczytuje liste kart dla danego klienta.
     * @param customerId indetyfikator klienta
     * @param conn połączenie do bazy danych
     * @param releaseResource okresla czy zwolnic polaczenie z baza.
     * @return lista kart
     */
    public static UdrTable customerCardReadByCustomerId(int customerId, ISqlDbResource conn, boolean releaseResource) throws ESqlDbException {
        UdrClosableIterator it = null;
        try {
            ArrayList params = new ArrayList<>();

            // Named parameter for selectCardByCustomerIdQuery. Inactive cards are included and
            // come back with IsDeleted true.
            params.add(TSqlDbNamedFactory.createParam("customerId", customerId));
            it = TSqlDbNamedFactory.readIteratorWithRowConv(conn, selectCardByCustomerIdQuery(), params, new TCustomerCardsUdrRowConverter(), false);
            TBaseUdrTable cards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // The table holds one struct per card, in CustomerCardId order, and is empty when the
            // customer has no cards.
            while (it.next()) {
                UdrStruct result = it.getCurrentValue();
                cards.addElement(result);
            }
            return cards;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (releaseResource && conn != null) {
                conn.release();
            }
            if (it != null) {
                it.close();
            }
        }
    }

    /**
     * Zwraca zapytanie do wczytania karty na podstawie pełnego jego numeru.
     * @param walidLogAccount czy konto karty musi mieć status aktywny
     * @return zapytanie sql
     */
    public static String selectCardByCardCodeQuery(boolean walidLogAccount) {
        // The positional ? takes the CardCode. Only active cards of active customers qualify;
        // walidLogAccount also requires the card's account to be active.
        String query = "SELECT CustomerCardId,IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended FROM  CustomerCard cc where CardCode=? AND cc.isactive=1 "
                + " AND cc.customerid in (SELECT customerid FROM customer WHERE isactive=1) ";
        if (walidLogAccount) {
            query += " AND cc.AccountId in (SELECT AccountId From CustomerAccount WHERE CustomerAccount.AccountId=CC.AccountId AND CustomerAccount.IsActive=1 ) ";
        }
        // Ordering by CustomerCardId means a reader that takes the first row gets the lowest id
        // among the cards with that code.
        query += " ORDER BY CustomerCardId ";
        return query;
    }

    /**
     * Wczytuje karte z bazy danych na podstawie pelnego jej numeru.
     * @param cardCode pełny numer karty
     * @param walidLogAccount czy konto musi mieć status aktywny
     * @param conn połączenie do bazy
     * @param releaseResource czy zwolnic połączenie
     * @return struktura z karta
     * @throws ESqlDbException 
     */
    public static UdrStruct customerCardReadByCardId(String cardCode, boolean walidLogAccount, ISqlDbResource conn, boolean releaseResource) throws ESqlDbException {

        try {

            ArrayList params = new ArrayList<>();

            params.add(TSqlDbFactory.createParam(1, cardCode));
            // releaseResource is handed to the factory together with the iterator.
            UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(conn, selectCardByCardCodeQuery(walidLogAccount), params, new TCustomerCardsUdrRowConverter(), releaseResource);

            // Only the first row is used, and the result is null when no card passes the filters.
            if (it.next()) {
                UdrStruct customerCard = it.getCurrentValue();
                it.close();
                return customerCard;
            }

            it.close();
            return null;
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd w funkcji customerCardReadByCardId", ex);
        }
    }

    /**
     * Odczytuje z bazy danych obiekt klienta na podstawie kodu karty.
     *
     * @param resource zasób bazy danych.
     * @param cardCode kod karty.
     * @param idFactory fabryka identyfikatorów.
     * @param ignoreDates ignoruj daty ważności karty klienta
     * @param checkAccount sprawdzanie czy konto do którego jest przypisana
     * karta klienta jest aktywne
     * @param releaseResource czy zwolnić zasób przed wyjściem z metody.
     * @return obiekt klienta odczytany z bazy.
     * @throws ESqlDbException
     * @throws pl.com.galnolix.retail.customers.ECustomerException
     */
    public static UdrStruct customerReadByCardCode(ISqlDbResource resource, String cardCode,
            IUdrIdFactory idFactory, boolean ignoreDates, boolean checkAccount, boolean releaseResource)
            throws ESqlDbException, ECustomerException {
        try {
            IDateTime now = TDateTimeFactory.createDateTime();
            IDateTime nowDateOnly = now.asDateOnly();
            // Main lookup. Unless ignoreDates is set, the card must not have expired before today.
            // The ValidFrom check is added only when dates are checked and checkAccount is set.
            // checkAccount also requires an active account and a card not invalidated at the
            // server's current time.
            StringBuilder sql = new StringBuilder(" SELECT CustomerId from CustomerCard ")
                    .append(" WHERE CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ")
                    .append((ignoreDates ? " " : " AND (CustomerCard.ValidUntil IS NULL  OR (CustomerCard.ValidUntil IS NOT NULL AND ValidUntil >= :dValidUntil )) "))
                    .append((ignoreDates || !checkAccount ? " " : " AND  (  CustomerCard.ValidFrom IS NULL   OR (CustomerCard.ValidFrom IS NOT NULL AND ValidFrom <= :dValidFrom  ))  "))
                    .append(" AND CustomerId IN (select CustomerId from Customer c where c.IsActive=1) ");
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            // Each named parameter is added under the same condition as its placeholder above, so
            // the SQL never refers to an unbound name.
            if (!ignoreDates) {
                params.add(TSqlDbNamedFactory.createParam("dValidUntil", nowDateOnly));
            }
            if (!ignoreDates && checkAccount) {
                params.add(TSqlDbNamedFactory.createParam("dValidFrom", now));
            }

            if (checkAccount) {
                sql.append(" AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive = 1) ");
                sql.append(" and (CustomerCard.Invalidated is null or (CustomerCard.Invalidated is not null and CustomerCard.Invalidated>getdate())) ");
            }

            UdrStruct dbResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql.toString(), params, null, false);
            // No customer was found, so the follow-up queries only decide which error to throw, in
            // this order: inactive account, expired card, card not yet valid, plain not found.
            // Example: a card whose ValidUntil was yesterday fails the main query and then matches
            // the expiry query, so the expired-card error is thrown.
            if (dbResult == null) {
                // Checked only with checkAccount: a card that passes every date and invalidation
                // check but belongs to an inactive account gets its own error.
                if (checkAccount) {
                    // Jeśli karta jest ważna, ale przypisana do nieaktywnego konta, zgłoś osobny błąd
                    String retailCheckAccountSql = " SELECT CustomerId from CustomerCard "
                            + " WHERE CustomerCard.CardCode=:dCardCode and CustomerCard.IsActive=1 "
                            + "        AND (CustomerCard.ValidUntil IS NULL  OR  (CustomerCard.ValidUntil IS NOT NULL AND ValidUntil >= :dValidUntil)) " //-> data waznosci
                            + "  AND (CustomerCard.ValidFrom IS NULL  OR (CustomerCard.ValidFrom IS NOT NULL AND ValidFrom <= :dValidFrom )) "//-> data rozpoczecia ważności
                            + "       AND (CustomerCard.Invalidated is null or (CustomerCard.Invalidated is not null and CustomerCard.Invalidated>getdate())) "//-> inwalidacja karty
                            + "  AND CustomerId IN (select CustomerId from Customer c where c.IsActive=1) "
                            + "  AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive = 0 AND CustomerCard.AccountId = acc.AccountId)  ";

                    ArrayList checkAccountParams = new ArrayList<>();
                    checkAccountParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
                    checkAccountParams.add(TSqlDbNamedFactory.createParam("dValidFrom", now));

                    checkAccountParams.add(TSqlDbNamedFactory.createParam("dValidUntil", nowDateOnly));
                    UdrStruct checkAccountDbResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, retailCheckAccountSql, checkAccountParams, null, false);
                    if (checkAccountDbResult != null) {
                        throw new ECustomerException("Nie znaleziono klienta dla kodu karty: " + cardCode + " (nieaktywne konto do którego przypisana jest karta klienta). ");
                    }
                }
                // sprawdzenie czy upłynął termin ważności karty
                String retailValidUntilSql = "SELECT CustomerId FROM CustomerCard WHERE CardCode=:dCardCode AND IsActive=1  AND (CustomerCard.ValidUntil IS NOT NULL AND ValidUntil < :dValidUntil ) AND CustomerId in (select CustomerId from Customer c where c.IsActive=1) ";
                // Only the card code, the active flags and ValidUntil are checked here, against
                // today's date as in the main query. A hit is reported as an expired card.
                ArrayList retailValidUntilParams = new ArrayList<>();
                retailValidUntilParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
                IDateTime dateToQry = now.asDateOnly();
                retailValidUntilParams.add(TSqlDbNamedFactory.createParam("dValidUntil", dateToQry));

                UdrStruct retailValidUntilDbResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, retailValidUntilSql, retailValidUntilParams, null, false);
                if (retailValidUntilDbResult != null) {
                    throw new ECustomerException("Upłynął termin ważności dla karty o kodzie: " + cardCode);
                }
                // sprawdzenie czy karta nie jest jeszcze aktywna (data rozpoczęcia ważności w przyszłości)
                if (checkAccount) {
                    // Checked only with checkAccount: a card whose ValidFrom lies in the future
                    // gets the not-yet-active error.
                    ArrayList retailNotActivePresentParams = new ArrayList<>();
                    String retailNotActivePresentSql = "SELECT CustomerId from CustomerCard WHERE CardCode=:dCardCode AND IsActive=1  AND (CustomerCard.ValidFrom IS NULL OR (CustomerCard.ValidFrom IS NOT NULL AND ValidFrom > :dValidFrom )) AND CustomerId IN (select CustomerId FROM Customer c WHERE c.IsActive=1)";
                    retailNotActivePresentParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
                    retailNotActivePresentParams.add(TSqlDbNamedFactory.createParam("dValidFrom", now));
                    UdrStruct retailNotActiveDbResult = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, retailNotActivePresentSql, retailNotActivePresentParams, null, false);
                    if (retailNotActiveDbResult != null) {
                        throw new ECustomerException("Karta " + cardCode + " jest jeszcze nieaktywna. ");
                    }
                }

                // Reached when none of the diagnostic queries matched.
                throw new ECustomerException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            // The found id is read in full, with accounts only when checkAccount is set. The
            // resource stays open for that read and is released in finally.
            return TDbLibCustomer.customerReadById(
                    idFactory.createFromInt(UdrFactory.getKeyIdAsInt(dbResult.getFieldObjectValue("CustomerId"))),
                    resource, idFactory, checkAccount, false);
        } catch (ECustomerException e) {
            // Only the message is kept when the customer exception is rethrown; every other
            // failure becomes an ESqlDbException.
            throw new ECustomerException(e.getMessage());
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Sprawdzenie czy karta podana w parametrze jest oznaczona jako
     * zawieszona
     *
     * @param resource zasób bazy danych.
     * @param cardCode
     * @param idFactory
     * @param checkAccount
     * @param releaseResource czy zwolnić zasób przed wyjściem z metody.
     * @return true jeśli karta jest zawieszona
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static boolean isCustomerCardSuspended(ISqlDbResource resource, String cardCode,
            IUdrIdFactory idFactory, boolean checkAccount, boolean releaseResource)
            throws ESqlDbException {
        try {
            boolean result = false;
            StringBuilder builder = new StringBuilder();
            // ValidUntil is compared with today's date, so a card valid until today still counts.
            // With checkAccount the card must also belong to an active account, already be valid
            // and not yet be invalidated at the current time.
            builder.append(" SELECT CustomerCard.IsSuspended FROM CustomerCard  ")
                    .append(" WHERE CustomerId IN (select CustomerId FROM Customer c WHERE c.IsActive=1)  ")
                    .append(" AND CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ")
                    .append(" AND (CustomerCard.ValidUntil IS NULL OR (CustomerCard.ValidUntil IS NOT NULL AND :validUntil <= CustomerCard.ValidUntil  )) ");
            if (checkAccount) {
                // tylko karty przypisane do aktywnego konta
                builder.append(" AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive=1) ");
                builder.append(" AND (CustomerCard.ValidFrom IS NULL OR (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ")
                        .append(" AND (CustomerCard.Invalidated IS NULL OR  (CustomerCard.Invalidated IS NOT NULL AND CustomerCard.Invalidated > :Invalidated )) ");
            }
            IDateTime now = TDateTimeFactory.createDateTime();

            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            namedParams.add(TSqlDbNamedFactory.createParam("validUntil", now.asDateOnly()));
            if (checkAccount) {
                namedParams.add(TSqlDbNamedFactory.createParam("validFrom", now));
                namedParams.add(TSqlDbNamedFactory.createParam("Invalidated", now));
            }

            String sql = builder.toString();
            UdrStruct custCard = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, namedParams, null, false);

            // A missing card is an error here, not a false result.
            if (custCard == null) {
                throw new ESqlDbException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            Integer isSuspended = custCard.getFieldIntegerValue("IsSuspended");
            // Only the value 1 means suspended. When several cards share the code, the first row
            // returned decides.
            result = isSuspended.intValue() == 1;
            return result;

        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Odczytuje z bazy danych datę unieważnienia karty klienta.
     *
     * @param resource zasób bazy danych.
     * @param cardCode kod karty.
     * @param idFactory fabryka identyfikatorów.
     * @param checkAccount czy sprawdzać aktywność konta i daty ważności karty
     * @param releaseResource czy zwolnić zasób przed wyjściem z metody.
     * @return data unieważnienia karty lub null.
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static IDateTime getCustomerCardInvalidated(ISqlDbResource resource, String cardCode,
            IUdrIdFactory idFactory, boolean checkAccount, boolean releaseResource)
            throws ESqlDbException {
        try {
            IDateTime result;

            StringBuilder builder = new StringBuilder();
            // Active card of an active customer with this code. With checkAccount the account must
            // also be active and the dates valid, and the rows are ordered by Invalidated
            // descending.
            builder.append("  SELECT CustomerCard.Invalidated FROM CustomerCard   ")
                    .append("  WHERE CustomerCard.CustomerId IN (SELECT CustomerId FROM Customer c WHERE c.IsActive=1) ")
                    .append("  AND CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ");
            if (checkAccount) {
                builder.append(" AND CustomerCard.AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive=1) ")
                        .append(" AND (CustomerCard.ValidFrom IS NULL OR (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ")
                        .append(" AND (CustomerCard.ValidUntil IS NULL OR (CustomerCard.ValidUntil IS NOT NULL AND  :validUntil <= CustomerCard.ValidUntil  )) ")
                        .append(" ORDER BY CustomerCard.Invalidated DESC ");
            }

            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            if (checkAccount) {
                IDateTime now = TDateTimeFactory.createDateTime();
                namedParams.add(TSqlDbNamedFactory.createParam("validFrom", now));
                namedParams.add(TSqlDbNamedFactory.createParam("validUntil", now.asDateOnly()));

            }

            // brak daty unieważnienia dla którejkolwiek karty oznacza wynik null
            boolean isCardPresent = false;
            IDateTime newestInvalidated = null;
            UdrClosableIterator listVal = TSqlDbNamedFactory.readIteratorWithRowConv(resource, builder.toString(), namedParams, null, false);
            // Each row whose Invalidated date already lies in the past overwrites the result, so
            // the last such row in result order is kept; future dates never set it. Example: one
            // past date and one future date give the past date, and two future dates give null.
            while (listVal.next()) {
                UdrStruct custCard = listVal.getCurrentValue();
                isCardPresent = true;
                if (custCard.getFieldObjectValue("Invalidated") == null) {
                    newestInvalidated = null;
                    break;
                } else {
                    IDateTime cardInvalidated = TDateTimeFactory.createDateTime(custCard.getFieldDateValue("Invalidated"));
                    if (cardInvalidated.compareTo(TDateTimeFactory.createDateTime()) < 0) {
                        newestInvalidated = cardInvalidated;
                    }

                }
            }
            listVal.close();

            // Finding no card at all is an error, so a null result always means that cards were
            // found.
            if (!isCardPresent) {
                throw new ESqlDbException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            result = newestInvalidated;
            return result;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Id konta które jest ustawione dla karty
     *
     * @param resource zasób bazy danych.
     * @param cardCode kod karty.
     * @param idFactory fabryka identyfikatorów.
     * @param releaseResource czy zwolnić zasób przed wyjściem z metody.
     * @return
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static UdrIdentifier getCustomerCardAccountId(ISqlDbResource resource, String cardCode, IUdrIdFactory idFactory, boolean releaseResource)
            throws ESqlDbException {
        try {
            StringBuilder builder = new StringBuilder();
            // Unlike the readers that take a checkAccount flag, this one always applies the
            // active-account, ValidFrom, ValidUntil and invalidation checks.
            builder.append(" SELECT CustomerCard.AccountId FROM CustomerCard   ")
                    .append(" WHERE CustomerCard.CustomerId IN (SELECT CustomerId FROM Customer c WHERE c.IsActive=1) ")
                    .append(" AND CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ")
                    .append(" AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive=1) ")
                    .append(" AND (CustomerCard.ValidFrom   IS NULL OR  (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ")
                    .append(" AND (CustomerCard.ValidUntil  IS NULL OR  (CustomerCard.ValidUntil IS NOT NULL AND :validUntil <= CustomerCard.ValidUntil )) ")
                    .append(" AND (CustomerCard.Invalidated IS NULL OR  (CustomerCard.Invalidated IS NOT NULL AND CustomerCard.Invalidated > :Invalidated )) ");
            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            IDateTime now = TDateTimeFactory.createDateTime();
            namedParams.add(TSqlDbNamedFactory.createParam("validFrom", now));
            namedParams.add(TSqlDbNamedFactory.createParam("validUntil", now.asDateOnly()));
            namedParams.add(TSqlDbNamedFactory.createParam("Invalidated", now));
            UdrStruct custCard = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, builder.toString(), namedParams, null, false);
            // No card passing every check is an error; otherwise the card's AccountId is converted
            // by the factory.
            if (custCard == null) {
                throw new ESqlDbException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            return idFactory.createFromInt(custCard.getFieldIntegerValue("AccountId"));
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Metoda zwraca Id starego konta dla podanego konta na podstawie
     * powiązania kont w tabeli AccountToAccount.
     *
     * @param resource
     * @param accountId
     * @param idFactory
     * @param releaseResource
     * @return Id starego konta lub null
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static UdrIdentifier getCustomerCardAccounMothertId(ISqlDbResource resource, UdrIdentifier accountId, IUdrIdFactory idFactory, boolean releaseResource)
            throws ESqlDbException {
        try {
            UdrIdentifier result;
            StringBuilder builder = new StringBuilder();
            // Looks up the type 0 link whose new account is the given one and is active, and
            // returns its OldAccountId, or null when no link exists.
            builder.append(" SELECT AccountToAccount.OldAccountId from AccountToAccount ")
                    .append(" JOIN CustomerAccount  ON CustomerAccount.AccountId = AccountToAccount.NewAccountId ")
                    .append(" JOIN Customer  ON Customer.CustomerId = CustomerAccount.CustomerId ")
                    .append(" WHERE AccountToAccount.LinkType = 0 ")
                    .append(" AND AccountToAccount.NewAccountId = :dAccountId ")
                    .append(" AND CustomerAccount.IsActive = 1  AND CustomerAccount.IsActive = 1 ");
            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dAccountId", idFactory.getIntFromId(accountId)));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, builder.toString(), namedParams, null, false);
            if (struct == null) {
                result = null;
            } else {
                // The column is read as a decimal and narrowed to int.
                result = idFactory.createFromInt(struct.getFieldBigDecimalValue("oldaccountid").intValue());
            }
            return result;
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }

    /**
     * Zwraca rodzaj karty (CardType) dla podanego kodu karty.
     *
     * @param resource
     * @param cardCode kod karty
     * @param idFactory
     * @param checkAccount czy sprawdzać konto
     * @param releaseResource
     * @return rodzaj karty
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static Integer getCustomerCardType(ISqlDbResource resource, String cardCode,
            IUdrIdFactory idFactory, boolean checkAccount, boolean releaseResource)
            throws ESqlDbException {
        try {
            StringBuilder builder = new StringBuilder();
            // Same filters as isCustomerCardSuspended. Returns the CardType of the first match and
            // throws when nothing matches.
            builder.append(" SELECT CustomerCard.CardType FROM CustomerCard   ")
                    .append(" WHERE CustomerCard.CustomerId IN (SELECT CustomerId FROM Customer c WHERE c.IsActive=1) ")
                    .append(" AND CustomerCard.CardCode=:dCardCode AND CustomerCard.IsActive=1 ")
                    .append(" AND (CustomerCard.ValidUntil IS NULL OR (CustomerCard.ValidUntil IS NOT NULL AND  :validUntil <= CustomerCard.ValidUntil  )) ");
            if (checkAccount) {
                builder.append(" AND (CustomerCard.ValidFrom IS NULL OR (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ")
                        .append(" AND AccountId IN (SELECT AccountId FROM CustomerAccount acc WHERE acc.IsActive=1) ")
                        .append(" AND (CustomerCard.Invalidated IS NULL OR  (CustomerCard.Invalidated IS NOT NULL AND CustomerCard.Invalidated > :Invalidated )) ");
            }
            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dCardCode", cardCode));
            IDateTime now = TDateTimeFactory.createDateTime();
            namedParams.add(TSqlDbNamedFactory.createParam("validUntil", now.asDateOnly()));
            if (checkAccount) {

                namedParams.add(TSqlDbNamedFactory.createParam("validFrom", now));
                namedParams.add(TSqlDbNamedFactory.createParam("Invalidated", now));
            }
            UdrStruct custCard = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, builder.toString(), namedParams, null, false);
            if (custCard == null) {
                throw new ESqlDbException("Nie znaleziono klienta dla kodu karty: " + cardCode);
            }
            return custCard.getFieldIntegerValue("CardType");
        } catch (Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if (releaseResource) {
                resource.release();
            }
        }
    }
    
    /**
     * Finds the customers owning a plate whose NumberOrg equals the text exactly. The plate table
     * is joined to Customer without any IsActive filter.
     */
    public static UdrStruct[] customerReadByCarLicensePlate121(ISqlDbResource resource, String numberOrg, IUdrIdFactory idFactory, boolean releaseResource)
            throws ESqlDbException {
        UdrClosableIterator list = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT LicensePlate.CustomerId FROM LicensePlate ")
                    .append(" JOIN customer ON LicensePlate.CustomerId = Customer.CustomerId ")
                    .append(" WHERE NumberOrg= :dNumberOrg order by LicensePlate.CustomerId ");

            ArrayList namedParams = new ArrayList<>();
            namedParams.add(TSqlDbNamedFactory.createParam("dNumberOrg", numberOrg));
            list = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql.toString(), namedParams, null, false);
            ArrayList<Integer> customerList = new ArrayList<Integer>();
            while (list.next()) {
                UdrStruct dbResult = list.getCurrentValue();
                Integer customerId = UdrFactory.getKeyIdAsInt(dbResult.getFieldObjectValue("CustomerId"));

                // Each id is kept once, in first-seen order, which is CustomerId order from the
                // query.
                if (!customerList.contains(customerId)) {
                    customerList.add(customerId);
                }
            }
            // More than 1000 distinct customers is an error, and in that case no customer is read.
            if (customerList.size() > 1000) {
                throw new ESqlDbException("Znaleziono więcej niż 1000 pasujących kontrahentów");
            }
            UdrStruct[] result = new UdrStruct[customerList.size()];
            for (int i = 0; i < customerList.size(); i++) {
                UdrIdentifier oneCustomerId = idFactory.createFromInt(customerList.get(i));
                // Each customer is read in full, without accounts, on the same resource, which is
                // released only in finally.
                UdrStruct customer = customerReadById(oneCustomerId, resource, idFactory, false, false);
                result[i] = customer;
            }
            return result;
        } catch (Throwable ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {

           if (list != null) {
                list.close();
            }
            if (releaseResource) {
                resource.release();
            }
        }        
    }

	/**
	 * Converter for selectExternalIdQuery. It has one output column named ExternalId, filled with
	 * the text of the value, or an empty string when the column or its value is missing.
	 */
	private static class TCustomerExternalIdRowConverter implements UdrRowConverter {
		TCustomerExternalIdRowConverter() {
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap source_column_map)	{
			UdrColumnMap out_column_map = UdrFactory.createColumnMap();
			out_column_map.put("ExternalId", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
			return out_column_map;
		}

		@Override
		public Object[] convertRow(
		UdrColumnMap source_column_map,
		Object[] source_values
		) throws UdrException	{
			Object[] out_values = new Object[1];
			String value = "";
			if (source_column_map.get("ExternalId") != null && source_values[source_column_map.get("ExternalId").getColumnNumber()] != null)
			value = source_values[source_column_map.get("ExternalId").getColumnNumber()].toString();
			out_values[0] = value;
			return out_values;
		}

	}
	/**
	 * Finds customers whose Nip equals the text exactly, inactive ones included, with the same
	 * deduplication and 1000 limit as the plate search.
	 */
	public static UdrStruct[] customerReadByNip(ISqlDbResource db, String nip, IUdrIdFactory iUdrIdFactory, boolean closeConnection) throws ESqlDbException{

		UdrClosableIterator dbCustomerIterator = null;
		try {
			
			StringBuilder query = new StringBuilder();
			query.append(" SELECT CustomerId FROM Customer ");
			query.append(" WHERE Nip= :dNip");
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dNip", nip));
			
			dbCustomerIterator = TSqlDbNamedFactory.readIteratorWithRowConv(db, query.toString(), params, null, false);
			
			java.util.ArrayList<Integer> customersId = new ArrayList<Integer>();
			while (dbCustomerIterator.next()) {
				UdrStruct row = dbCustomerIterator.getCurrentValue();
				Integer customerId = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("CustomerId"));
				if (!customersId.contains(customerId)) customersId.add(customerId);
      	  	}
			if (customersId.size()>1000) {
				throw new ESqlDbException("Znaleziono więcej niż 1000 pasujących kontrahentów");
			}
			UdrStruct[] customers = new UdrStruct[customersId.size()];
			for (int i=0; i<customersId.size(); i++) {
				customers[i] = customerReadById(iUdrIdFactory.createFromInt(customersId.get(i)), db, iUdrIdFactory, false, false);
			}
			return customers;
			
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (dbCustomerIterator!=null) dbCustomerIterator.close();
			if (closeConnection) db.release();
		}		
	}
	
	/**
	 * Searches plate numbers stored in description type 1 of active customers, as a
	 * case-insensitive substring. Rows arrive in CustomerId then Ordinal order, so all fragments
	 * of one customer are joined before that customer is tested.
	 */
	public static UdrStruct[] customerReadByCarLicensePlate(ISqlDbResource db, String carLicensePlate, IUdrIdFactory iUdrIdFactory, boolean closeConnection) throws ESqlDbException{

		try {
			
			java.util.ArrayList<Integer> customerIdsList = new ArrayList<Integer>();
			
			String sql = "select CustomerId, Description from CustomerDescription where CustomerId in (select CustomerId from Customer c where c.IsActive=1) and DescType = :dDescType order by CustomerId, Ordinal";
			
			ArrayList params = new java.util.ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dDescType", 1));
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, false);
			
			// description rows of one customer are concatenated and matched once the customer id changes
			Integer custId = null;
			String carLicensePlateFromDescription = "";
			while (iterator.next()) {
				UdrStruct row = iterator.getCurrentValue();
				Integer idValue = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("CustomerId"));
				String licencePlateDescription = row.getFieldStringValue("Description");

				if (custId == null) {
					custId = idValue;
				}
				// Example: customer 7 has the fragments AB1; and CD2, and the search text is b1;c.
				// The joined text AB1;CD2 contains it when case is ignored, so 7 is added when the
				// next customer's row arrives.
				if (!custId.equals(idValue) && carLicensePlateFromDescription.length()>0) {
					if (carLicensePlateFromDescription.toLowerCase().contains(carLicensePlate.toLowerCase()))
						customerIdsList.add(custId);
					carLicensePlateFromDescription = "";
					custId = idValue;
				}
				// Fragments are trimmed before joining, so spaces at their ends do not take part
				// in the match.
				if (licencePlateDescription != null) carLicensePlateFromDescription += licencePlateDescription.trim();
			}
			// The last customer has no following row to trigger its test, so it is tested here
			// after the loop.
			if (custId != null && carLicensePlate != null && carLicensePlateFromDescription.length()>0
					&& carLicensePlateFromDescription.toLowerCase().contains(carLicensePlate.toLowerCase()))
				customerIdsList.add(custId);
			 iterator.close();

			 // More than 1000 matches is an error, raised before any customer is read.
			 if (customerIdsList.size()>1000) {
					throw new ESqlDbException("Znaleziono więcej niż 1000 pasujących kontrahentów");
			}
			UdrStruct[] customers = new UdrStruct[customerIdsList.size()]; 
			for (int i=0; i<customerIdsList.size(); i++) {
				customers[i] = customerReadById(iUdrIdFactory.createFromInt(customerIdsList.get(i)), db, iUdrIdFactory, false, false);
			}
			return customers;
			
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeConnection) db.release();
		}		
	}
	
	/**
	 * Finds the single customer whose description type 10 equals fleetId exactly; zero matches and
	 * several matches are both errors. The customer's IsActive is not checked.
	 */
	public static UdrStruct customerReadByFleetId(ISqlDbResource db, IUdrIdFactory iUdrIdFactory, String fleetId, boolean closeConnection) throws ESqlDbException{
		try {
			String sql = " SELECT Customer.CustomerId FROM Customer "
					+ "  JOIN CustomerDescription ON (Customer.CustomerId = CustomerDescription.CustomerId "
					+ "AND CustomerDescription.DescType = :dDescType) "
					+ "  WHERE CustomerDescription.Description = :dDescription ";

			ArrayList params = new java.util.ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dDescType", 10));
			params.add(TSqlDbNamedFactory.createParam("dDescription", fleetId));
			UdrClosableIterator iterator  = TSqlDbNamedFactory.readIteratorWithRowConv(db, sql, params, null, false);
			java.util.ArrayList<Integer> customersId = new ArrayList<Integer>();
			while (iterator.next()) {
				UdrStruct row = iterator.getCurrentValue();
				Integer customerId = UdrFactory.getKeyIdAsInt(row.getFieldObjectValue("CustomerId"));
				customersId.add(customerId);
			}
			iterator.close();
			if (customersId.size()==0) {
				throw new ESqlDbException("Nie znaleziono kontrahenta o identyfikatorze flotowym: " + fleetId);
			} else if (customersId.size()>1) {
				throw new ESqlDbException("Znaleziono więcej niż 1 pasującego kontrahenta o identyfikatorze flotowym: " + fleetId);
			}
			
			// Exactly one id is left at this point, and it is read in full without accounts.
			return customerReadById(iUdrIdFactory.createFromInt(customersId.get(0)), db, iUdrIdFactory, false, false);
			
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeConnection) db.release();
		}		
	}
	
	/**
	 * Incremental form of customerReadListForBuffer. It uses the same side iterators, but each
	 * query keeps only rows tied to changes after iLastUpdate. extended becomes the converter's
	 * isSupportCustomerAccount and AllFieldsEnabled its addCustomerAccountSynch. On success the
	 * resource stays open for the returned iterator; on failure it is released.
	 */
	public static UdrClosableIterator customerReadListForBufferSinceLastUpdate(ISqlDbResource db, boolean bAllActive, boolean extended, boolean AllFieldsEnabled, boolean isGlobalRead, IDateTime iLastUpdate, IUdrIdFactory iUdrIdFactory) throws ESqlDbException {
			try{
				ArrayList params = new java.util.ArrayList<>();
				// All three bindings hold the same time. The second and third are added only when
				// extended is set, and every query text that refers to them is built only in that
				// mode.
				params.add(TSqlDbNamedFactory.createParam("dLastUpdate", iLastUpdate.getTime()));
				if (extended) {
					params.add(TSqlDbNamedFactory.createParam("dLastUpdate2", iLastUpdate.getTime()));
					params.add(TSqlDbNamedFactory.createParam("dLastUpdate3", iLastUpdate.getTime()));
				}
					
				String[] keyFieldsAr = {"CustomerId"};
				TMultisetCustomerConverter mrc = new TMultisetCustomerConverter(db, iUdrIdFactory, extended, AllFieldsEnabled);
				mrc.setKeyFields(keyFieldsAr);
				
				// isGlobalRead limits the card rows to active cards.
				mrc.addExtIterator("CustomerCard", TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectQueryCardWithLastUpdate(extended, isGlobalRead),  params, null, false));
				mrc.addExtIterator("CustomerDescription", TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectQueryDesc(true), params, null, false));	
				if (extended) {
					mrc.addExtIterator("LicensePlateTable", TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectLicensePlate(true), params, null, false));
					if (AllFieldsEnabled) {
						mrc.addExtIterator("CustomerAccountSynch", TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectCustomerAccount(true),  params, null, false));
						mrc.addExtIterator("CustomerAccountMother", TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectCustomerAccountMother(true),  params, null, false));
						mrc.addExtIterator("CustomerAccountChild", TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectCustomerAccountChild(true),  params, null, false));
						mrc.addExtIterator("CustomerPersonTypeSynch", TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectCustomerPersonType(true),  params, null, false));
						mrc.addExtIterator("CustomerConsentSynch", TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectCustomerConsent(true),  params, null, false));	
					}
				}
				return TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectQueryMain(extended),  params, mrc, true);
			} catch (Throwable e){
				// On any failure the resource is released here before rethrowing, regardless of
				// the caller.
				db.release();
				throw new ESqlDbException(e.getMessage(), e);
			} 
	}

	/**
	 * Counts the customers changed after the given time. With AllFieldsEnabled, customers whose
	 * account or account balance changed count as well; the IN subquery counts each customer once
	 * even when it has several accounts.
	 */
	public static int customerCountSinceLastUpdate(ISqlDbResource db, IDateTime iLastUpdate, boolean AllFieldsEnabled)  throws ESqlDbException {
		String context_name = db.getDbControllerDescription();
		try {
			ArrayList params = new java.util.ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("dLastUpdate", iLastUpdate.getTime()));
			StringBuilder query = new StringBuilder("SELECT Count(*) as Ile From Customer Where LastUpdate>:dLastUpdate");
			if (AllFieldsEnabled) {
				query = new StringBuilder();
				query.append("  SELECT Count(*) as Ile From Customer  ");
				query.append("  WHERE Customer.CustomerId in(  ");
				query.append("  SELECT Customer.CustomerId FROM Customer  ");
				query.append("  LEFT JOIN CustomerAccount ON CustomerAccount.CustomerId = Customer.CustomerId ");
				query.append("  WHERE Customer.LastUpdate > :dLastUpdate OR CustomerAccount.LastUpdate > :dLastUpdate2 OR CustomerAccount.LastUpdateBalance > :dLastUpdate3  ");
				query.append("   )  ");
				params.add(TSqlDbNamedFactory.createParam("dLastUpdate2", iLastUpdate.getTime()));
				params.add(TSqlDbNamedFactory.createParam("dLastUpdate3", iLastUpdate.getTime()));
			}

			// The Ile column is read through a one-integer converter under the name Count.
			UdrStruct row = TSqlDbNamedFactory.readStructWithRowConv(db, query.toString(),  params, TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
			return row.getFieldIntegerValue("Count");
		} catch (UdrException ue){
			// The original exception is not attached; only the controller description goes into
			// the fixed message.
			throw new ESqlDbException( "[TSqlDbFactoryCustomer:customerCountSinceLastUpdate]" + context_name + "Wystąpił błąd przy odczycie ilości klientów bazie");
		} catch (ESqlDbException se){
			throw new ESqlDbException( "[TSqlDbFactoryCustomer:customerCountSinceLastUpdate]" + context_name + "Wystąpił błąd przy odczycie ilości klientów bazie");
		} 
		
	}
	
	/**
	 * Returns an empty string when no customer row exists, and otherwise the text produced by
	 * TCustomerExternalIdRowConverter.
	 */
	public static String readCustomerExternalIdById(UdrIdentifier udrCustomerId, ISqlDbResource db, IUdrIdFactory iUdrIdFactory, boolean closeConnection) throws ESqlDbException,	UdrException {
		final ArrayList sql_params = TSqlDbFactory.createOneIntIdParamList(udrCustomerId, iUdrIdFactory);
		UdrStruct out_struct = TSqlDbFactory.readStructOrNullWithRowConv(db, selectExternalIdQuery(),
		sql_params, new TCustomerExternalIdRowConverter(), closeConnection);
		if (out_struct == null) {
			return "";
		}
		return out_struct.getFieldStringValue("ExternalId");
	}
	
	/**
	 * Returns PCM when the customer is a shop or a central store and PCM5 otherwise. The whole
	 * customer is read to get these two flags.
	 */
	public static String readCustomerEdiFormat(UdrIdentifier udrCustomerId, IUdrIdFactory iUdrIdFactory, ISqlDbResource db, boolean closeConnection) throws ESqlDbException,	UdrException {
		UdrStruct customer = customerReadById(udrCustomerId, db, iUdrIdFactory, false, closeConnection);
		
		if ((customer.hasField("IsShop") && customer.getFieldBooleanValue("IsShop")) ||
				(customer.hasField("IsCentralStore") && customer.getFieldBooleanValue("IsCentralStore"))) return "PCM";
		else return "PCM5";
	}

    /**
     * Builds the positional parameters for the INSERT and UPDATE of customerWriteSynchro, numbered
     * from 1 in the column order of those statements. Strings are cut to their maximum lengths by
     * TTools.strMax, and absent optional fields become typed NULLs or fixed defaults. Example: a
     * struct without DiscountLevel gets a NULL INTEGER as parameter 12, after IsActive, the ten
     * text fields and Email.
     */
    private static ArrayList<ISqlDbStatementParam> addParams(UdrStruct arg_UdrStruct,
            boolean arg_IsLoyaltyPointsFilled,
            boolean arg_IsDiscountRateFilled) throws UdrException {

        int NoParam = 1;
        ArrayList<ISqlDbStatementParam> Params = new ArrayList<ISqlDbStatementParam>();

        try {
            // IsDeleted true writes IsActive 0, and a missing IsDeleted writes 1.
            if (arg_UdrStruct.hasField("IsDeleted") == true) {
                boolean TemIsDelete = arg_UdrStruct.getFieldBooleanValue("IsDeleted");
                Params.add(TSqlDbFactory.createParam(NoParam++, TemIsDelete ? 0 : 1));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 1));
            }
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("Name"), 255)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("City"), 120)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("ZIPCode"), 20)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("Street"), 120)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("House"), 20)));

            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("BankName"), 255)));
            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("BankAccount"), 40)));

            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("NIP"), 20)));

            Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("PhoneNumber"), 20)));
            // An Email that is missing or null becomes an empty string, not NULL.
            if ((arg_UdrStruct.hasField("Email") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Email") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue("Email"), 120)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, ""));
            }

            if ((arg_UdrStruct.hasField("DiscountLevel") == true)
                    && (arg_UdrStruct.getFieldIntegerValue("DiscountLevel") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue("DiscountLevel")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            if ((arg_UdrStruct.hasField("Apartment") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Apartment") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Apartment")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if ((arg_UdrStruct.hasField("Powiat") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Powiat") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Powiat")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if ((arg_UdrStruct.hasField("Wojewodztwo") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Wojewodztwo") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Wojewodztwo")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if ((arg_UdrStruct.hasField("Gmina") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Gmina") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Gmina")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            if ((arg_UdrStruct.hasField("Poczta") == true)
                    && (arg_UdrStruct.getFieldObjectValue("Poczta") != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue("Poczta")));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            String locFieldName = "NameOnTransfer1";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            locFieldName = "NameOnTransfer2";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldStringValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.STRING));
            }

            // The optional values come right after NameOnTransfer2, which is where the SQL
            // builders put their columns.
            if (arg_IsLoyaltyPointsFilled) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBigDecimalValue("LoyaltyPoints")));
            }

            if (arg_IsDiscountRateFilled) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBigDecimalValue("DiscountRate")));
            }

            // Typy kontrahenta
            locFieldName = "isRetailCustomer";
            // Missing type flags default to 1 for isRetailCustomer and to 0 for the others.
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 1));
            }

            locFieldName = "isCustomer";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "isManufacturer";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "isSupplier";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "isShop";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "isCentralStore";
            if (arg_UdrStruct.hasField(locFieldName) == true) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, 0));
            }

            locFieldName = "IsPerson";
            if ((arg_UdrStruct.hasField("isPerson") == true)
                    && (arg_UdrStruct.getFieldBooleanValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            locFieldName = "AbbrevName";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldStringValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, TTools.strMax(arg_UdrStruct.getFieldStringValue(locFieldName), 40)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, ""));
            }

            locFieldName = "DefaultPaymentForm";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // Defaults: price level 1, payment term 0.
            locFieldName = "DefaultPriceLevel";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, Integer.valueOf(1)));
            }

            locFieldName = "DefaultPaymentTerm";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, Integer.valueOf(0)));
            }

            // Kraj
            locFieldName = "countryid";
            // CountryId is converted with a new factory from TUdrIdFactory.createIdFactory(), not
            // with the factory the caller holds.
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIdentifierValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, TUdrIdFactory.createIdFactory().getIntFromId(arg_UdrStruct.getFieldIdentifierValue(locFieldName))));
            }
            else {
                Params.add(TSqlDbFactory.createNullParam(NoParam++, ISqlDbStatementBaseParam.ParamType.INTEGER));
            }

            // numer sklepu
            locFieldName = "ShopNumber";
            if ((arg_UdrStruct.hasField(locFieldName) == true)
                    && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                Params.add(TSqlDbFactory.createParam(NoParam++, arg_UdrStruct.getFieldIntegerValue(locFieldName)));
            }
            else {
                Params.add(TSqlDbFactory.createParam(NoParam++, Integer.valueOf(0)));
            }

        }
        catch (UdrException ex) {
            ex.printStackTrace();
            throw ex;
        }

        return Params;

    }

    /**
     * Copies the struct onto a Pos72Customer. With arg_IsClearText true, the personal fields
     * (name, address parts, phone, email and abbreviated name) are written as empty strings, while
     * bank data, NIP, flags and numeric fields are still copied. Any failure is wrapped in
     * UdrException.
     */
    private static void customerUpdate(Pos72Customer arg_Customer,
            UdrStruct arg_UdrStruct,
            boolean arg_WithLoyaltyPoints,
            boolean arg_WithDiscountRate,
            boolean arg_IsClearText,
            ISqlDbResource arg_DbResource) throws UdrException {

        try {
            if ((arg_UdrStruct.hasField("IsDeleted") == true) && (arg_UdrStruct.getFieldObjectValue("IsDeleted") != null)) {
                boolean TemIsDelete = arg_UdrStruct.getFieldBooleanValue("IsDeleted");
                arg_Customer.setIsActive(TemIsDelete ? 0 : 1);
            }
            else {
                // A missing or null IsDeleted makes the customer active.
                arg_Customer.setIsActive(1);
            }

            arg_Customer.setName(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Name"), 255));
            arg_Customer.setTown(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("City"), 120));
            arg_Customer.setPostalCode(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("ZIPCode"), 20));
            arg_Customer.setStreet(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Street"), 120));
            if (arg_UdrStruct.hasField("House"))
                arg_Customer.setHouse(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("House"), 120));
            else
                arg_Customer.setHouse("");
            if (arg_UdrStruct.hasField("Apartment"))
                arg_Customer.setApartment(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Apartment"), 120));
            else
                arg_Customer.setApartment("");

            arg_Customer.setBankName(TTools.strMax(arg_UdrStruct.getFieldStringValue("BankName"), 255));
            // The four address parts are blanked first and overwritten only when the struct
            // carries them, so on an existing customer an absent field clears the stored value.
            // The phone is set again below in every case.
            arg_Customer.setPoczta("");
            arg_Customer.setPowiat("");
            arg_Customer.setWojewodztwo("");
            arg_Customer.setGmina("");
            arg_Customer.setPhone("");

            if (arg_UdrStruct.hasField("Poczta"))
                arg_Customer.setPoczta(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Poczta"), 255));
            if (arg_UdrStruct.hasField("Powiat"))
                arg_Customer.setPowiat(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Powiat"), 255));
            if (arg_UdrStruct.hasField("Wojewodztwo"))
                arg_Customer.setWojewodztwo(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Wojewodztwo"), 255));
            if (arg_UdrStruct.hasField("Gmina"))
                arg_Customer.setGmina(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("Gmina"), 255));

            arg_Customer.setPhone(arg_IsClearText ? "" : TTools.strMax(arg_UdrStruct.getFieldStringValue("PhoneNumber"), 20));

            arg_Customer.setBankAccount(TTools.strMax(arg_UdrStruct.getFieldStringValue("BankAccount"), 40));
            arg_Customer.setNip(TTools.strMax(arg_UdrStruct.getFieldStringValue("NIP"), 20));
            if ((arg_IsClearText == false) && (arg_UdrStruct.hasField("Email") == true) && (arg_UdrStruct.getFieldObjectValue("Email") != null)) {
                arg_Customer.setEmail(TTools.strMax(arg_UdrStruct.getFieldStringValue("Email"), 120));
            }
            else {
                arg_Customer.setEmail("");
            }

            // A missing DiscountLevel stores a null level.
            if ((arg_UdrStruct.hasField("DiscountLevel") == true) && (arg_UdrStruct.getFieldIntegerValue("DiscountLevel") != null)) {
                arg_Customer.setLevelNumber(arg_UdrStruct.getFieldIntegerValue("DiscountLevel"));
            }
            else {
                arg_Customer.setLevelNumber(null);
            }

            // Points and discount rate change only when the caller's flags say the values are
            // present.
            if (arg_WithLoyaltyPoints) {
                arg_Customer.setLoyaltyPoints(TNumbersFactory.createNumber(arg_UdrStruct.getFieldBigDecimalValue("LoyaltyPoints")));
            }

            if (arg_WithDiscountRate) {
                arg_Customer.setDiscountRate(TNumbersFactory.createNumber(arg_UdrStruct.getFieldBigDecimalValue("DiscountRate")));
            }

            // Typy kontrahentów
            if (arg_UdrStruct.hasField("isRetailCustomer") == true) {
                boolean retailCustomer = arg_UdrStruct.getFieldBooleanValue("isRetailCustomer");
                arg_Customer.setIsRetailCustomer(retailCustomer ? 1 : 0);
            }
            else {
                arg_Customer.setIsRetailCustomer(1);
            }

            if (arg_UdrStruct.hasField("isCustomer") == true) {
                boolean customer = arg_UdrStruct.getFieldBooleanValue("isCustomer");
                arg_Customer.setIsCustomer(customer ? 1 : 0);
            }
            else {
                // isCustomer defaults to 1 here; the other type flags apart from isRetailCustomer
                // default to 0.
                arg_Customer.setIsCustomer(1);
            }

            if (arg_UdrStruct.hasField("isManufacturer")) {
                boolean manufacturer = arg_UdrStruct.getFieldBooleanValue("isManufacturer");
                arg_Customer.setIsManufacturer(manufacturer ? 1 : 0);
            }
            else {
                arg_Customer.setIsManufacturer(0);
            }

            if (arg_UdrStruct.hasField("isSupplier")) {
                boolean supplier = arg_UdrStruct.getFieldBooleanValue("isSupplier");
                arg_Customer.setIsSupplier(supplier ? 1 : 0);
            }
            else {
                arg_Customer.setIsSupplier(0);
            }

            if (arg_UdrStruct.hasField("isShop")) {
                boolean shop = arg_UdrStruct.getFieldBooleanValue("isShop");
                arg_Customer.setIsShop(shop ? 1 : 0);
            }
            else {
                arg_Customer.setIsShop(0);
            }

            if (arg_UdrStruct.hasField("isCentralStore")) {
                boolean centralStore = arg_UdrStruct.getFieldBooleanValue("isCentralStore");
                arg_Customer.setIsCentralStore(centralStore ? 1 : 0);
            }
            else {
                arg_Customer.setIsCentralStore(0);
            }

            String locFieldName = "AbbrevName";
            if (arg_IsClearText == false) {
                if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldStringValue(locFieldName) != null)) {
                    arg_Customer.setAbbrevName(TTools.strMax(arg_UdrStruct.getFieldStringValue(locFieldName), 40));
                }
                else {
                    arg_Customer.setAbbrevName("");
                }
            }
            else {
                arg_Customer.setAbbrevName("");
            }

            locFieldName = "DefaultPaymentForm";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                arg_Customer.setDefaultPaymentForm(arg_UdrStruct.getFieldIntegerValue(locFieldName));
            }
            else {
                arg_Customer.setDefaultPaymentForm(null);
            }

            locFieldName = "DefaultPriceLevel";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                arg_Customer.setDefaultPriceLevel(arg_UdrStruct.getFieldIntegerValue(locFieldName));
            }
            else {
                arg_Customer.setDefaultPriceLevel(1);
            }

            locFieldName = "DefaultPaymentTerm";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                arg_Customer.setDefaultPaymentTerm(arg_UdrStruct.getFieldIntegerValue(locFieldName));
            }
            else {
                arg_Customer.setDefaultPaymentTerm(0);
            }

            // numer sklepu
            locFieldName = "ShopNumber";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldIntegerValue(locFieldName) != null)) {
                arg_Customer.setShopNumber(arg_UdrStruct.getFieldIntegerValue(locFieldName));
            }
            else {
                arg_Customer.setShopNumber(0);
            }

            // Kraj
            // zawsze ustawiam CountryId
            arg_Customer.setCountryId(null);
            // KontrKrajId takes priority: it is looked up as a country external id, and an unknown
            // value leaves CountryId null. Otherwise a non-empty CountryId identifier is converted
            // with the shared factory.
            if ((arg_UdrStruct.hasField("KontrKrajId") == true) && (arg_UdrStruct.getFieldIntegerValue("KontrKrajId") != null)) {
                Pos72Country TemCountry = Pos72Country.wczytajWgExternalId(arg_DbResource, Integer.toString(arg_UdrStruct.getFieldIntegerValue("KontrKrajId")), false);
                if (TemCountry != null) {
                    arg_Customer.setCountryId(TemCountry.getCountryId());
                }
                else {
                    arg_Customer.setCountryId(null);
                }
            }
            else if ((arg_UdrStruct.hasField("CountryId") == true) && (arg_UdrStruct.getFieldIdentifierValue("CountryId") != null)) {
                UdrIdentifier TemId = arg_UdrStruct.getFieldIdentifierValue("CountryId");
                boolean IsNull = TemId.isNull();
                if (IsNull == false) {
                    int TemCountryId;
                    TemCountryId = locIdFactory.getIntFromId(TemId);
                    arg_Customer.setCountryId(TemCountryId);
                }
            }

            // NameOnTransfer
            locFieldName = "NameOnTransfer1";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldStringValue(locFieldName) != null)) {
                arg_Customer.setNameOnTransfer1(arg_UdrStruct.getFieldStringValue(locFieldName));
            }
            else {
                arg_Customer.setNameOnTransfer1(null);
            }

            locFieldName = "NameOnTransfer2";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldStringValue(locFieldName) != null)) {
                arg_Customer.setNameOnTransfer2(arg_UdrStruct.getFieldStringValue(locFieldName));
            }
            else {
                arg_Customer.setNameOnTransfer2(null);
            }

            // IsPerson comes from the CustomerIsPerson field, and a missing or null value stores
            // null.
            locFieldName = "CustomerIsPerson";
            if ((arg_UdrStruct.hasField(locFieldName) == true) && (arg_UdrStruct.getFieldBooleanValue(locFieldName) != null)) {
                arg_Customer.setIsPerson(arg_UdrStruct.getFieldBooleanValue(locFieldName) ? 1 : 0);
            }
            else {
                arg_Customer.setIsPerson(null);
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            throw new UdrException(ex.getMessage(), ex);
        }

    }

    /**
     * Deletes one card row outright by CustomerCardId, unlike deleteCardQuery, which only
     * deactivates cards.
     */
    private static String completDeleteSingleCardQuery() {
        final String query
                = " delete from CustomerCard"
                + " where CustomerCardId=?";
        return query;

    }

    /**
     * Seven positional values in column order; CustomerCardId is not part of the column list.
     */
    private static String insertCardQuery() {
        String sqlQuery = "INSERT INTO CustomerCard(IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended)"
                + " VALUES(?,?,?,?,?,?,?)";
        return sqlQuery;
    }

    /**
     * IsActive is bound, and the callers pass 0. Every row with that external id is updated, and
     * the flag adds a SyncLastUpdate stamp.
     */
    private static String deleteWithExtIdQuery(boolean arg_IsExportSynchronizationNr) {
        String syncFieldQueryComponent = "";
        if (arg_IsExportSynchronizationNr) {
            syncFieldQueryComponent = ", SyncLastUpdate = GETDATE() ";
        }

        return "UPDATE Customer SET IsActive = ?, LastUpdate = GETDATE()" + syncFieldQueryComponent
                + " WHERE externalid = ? ";

    }

    /**
     * Makes the customer active again. Cards deactivated by the delete are not touched.
     */
    private static String restoreCustomerQuery() {
        return "UPDATE Customer SET  IsActive=1, LastUpdate = getdate() WHERE customerId=:customerId ";
    }

    /**
     * Imports one customer, identified by external id, in one transaction: the customer row, its
     * cards unless it uses customer accounts, a set of description types, person types, driver
     * names and plates. pDelete also removes stored cards that the import no longer lists.
     * Warnings and info messages go to pWarningInfoListener. Failures roll back and are rethrown,
     * and the resource is released when pFreeConn is true.
     */
    public static void dataExchangeCustomerWrite(
            UdrStruct pCustomer,
            ISqlDbResource pConn,
            String pUser,
            boolean pOmitCards,
            boolean pFreeConn,
            IUdrIdFactory pIdFactory,
            TDbLib.IWarningInfoListener pWarningInfoListener,
            boolean pDelete) throws ESqlDbException {
        try {

            locStartTransaction(pConn);

            try {
                boolean parLoyaltyPointsIsNumber = (pCustomer.hasField("LoyaltyPoints") && pCustomer.getFieldBigDecimalValue("LoyaltyPoints") != null);
                boolean parDiscountRateIsNumber = (pCustomer.hasField("DiscountRate") && pCustomer.getFieldBigDecimalValue("DiscountRate") != null);

                // Wczytanie obecnego kontrahenta, jesli istnieje. Brak oznacza ze dodany zostanie nowy.
                String externalId = pCustomer.getFieldStringValue("CustomerExtId");
                Pos72Customer locCustomer = null;
                // An empty or missing external id skips the lookup, so a new customer is created.
                if (externalId != null && !externalId.equalsIgnoreCase("")) {
                    locCustomer = Pos72Customer.wczytajWgExternalId(pConn, externalId, false, false);
                }

                boolean locCustomerFound = false;
                if (locCustomer == null) {
                    locCustomer = new Pos72Customer();

                    locCustomer.setExternalId(externalId);
                } else {
                    locCustomerFound = true;
                }

                // Jezeli mamy do czynienia z kontrahentem, który nie moze byc replikowny na POS-y to czyscimy wszysktie
                // dane personalne i wykorzystujemy TYLKO i WYLACZNIE identyfikatory.

                boolean locCanUpdatePersonalDetails = false;
                String locOldName = "";
                // A customer that must not be replicated is only anonymised if it already exists;
                // a new one is not written at all.
                if (pCustomer.hasField("isCustomerNoReplicateToPos")
                        && pCustomer.getFieldBooleanValue("isCustomerNoReplicateToPos")) {

                    if (!locCustomerFound) {
                        // Jesli nie ma wczytanego kontrahenta dla ktorego mamy wyczyscic dane, to zatwierdzamy transakcje i wychodzimy
                        locCommitTransaction(pConn);
                        return;
                    } else {
                        locCanUpdatePersonalDetails = true;
                        // The stored name is replaced by a card-based label from
                        // prepareNameChanged once customerUpdate has blanked the personal fields.
                        locOldName = prepareNameChanged(Pos72CustomerCard.wczytajWgCustomerExternalId(pConn, externalId, false));
                    }
                }

                customerUpdate(locCustomer, pCustomer, parLoyaltyPointsIsNumber, parDiscountRateIsNumber, locCanUpdatePersonalDetails, pConn);

                if (locCanUpdatePersonalDetails) {
                    pWarningInfoListener.putWarningMsg("Czyszczenie danych personalnych kontrahenta (identyfikator lokalny:[" + locCustomer.getCustomerId() + "], identyfikator zewnętrzny: [" + locCustomer.getExternalId() + "])");
                    locCustomer.setName(locOldName);
                }
                locCustomer.store(true, true, pConn, false);

                TBasicUdrStruct locDow = new TBasicUdrStruct();
                locDow.addIdentifierValue("CustomerId", pIdFactory.createFromInt(locCustomer.getCustomerId()));
                UdrStruct locCustomer2 = UdrFactory.combineUdrStruct(pCustomer, locDow);

                // Dla kontrahentow z obsluga konta klienta karty nie sa obslugiwane.
                boolean locIsSupportCustomerAccount = (locCustomer2.hasField("IsSupportCustomerAccount")
                        && locCustomer2.getFieldBooleanValue("IsSupportCustomerAccount"));

                // Customers with account support skip all card handling. With pDelete, the card
                // rows of every inactive customer are physically deleted first.
                if (pDelete && !pOmitCards && !locIsSupportCustomerAccount) {
                    updateOldCards(externalId, pConn, pIdFactory, false);
                }

                // Re-read by external id after the store. This struct supplies the CustomerId for
                // the card parameters, and the current plates and driver names for the two helpers
                // at the end.
                UdrStruct locOldCust = customerReadByExtId(externalId, pConn, pIdFactory);
                int locCustomerId = pIdFactory.getIntFromId(locOldCust.getFieldIdentifierValue("CustomerId"));

                // Obsluga kart kontrahenta
                if (locCustomer2.hasField("Cards") && !locIsSupportCustomerAccount) {
                    UdrTable locCards = locCustomer2.getFieldTableValue("Cards");
                    UdrTable locCardTable = null;
                    // Deletion pass: a stored card survives only if an incoming card with a
                    // non-empty code matches it, ignoring case, and the stored card is active.
                    // Every other stored card is deleted by CustomerCardId.
                    if (pDelete) {
                        locCardTable = customerCardReadByCustomerId(locCustomerId, pConn, false);
                        // Usuwanie kart z bazy, ktorych nie ma wsrod nowych kart (z niepustym numerem)
                        // lub ktore sa oznaczone w bazie jako usuniete
                        for (int i = 0; i < locCardTable.getCount(); i++) {
                            boolean locDeleteCard = true;
                            UdrStruct locCard = (UdrStruct) locCardTable.getValue(i);
                            for (int j = 0; j < locCards.getCount(); j++) {
                                UdrStruct locNewCard = (UdrStruct) locCards.getValue(j);
                                if (locNewCard.getFieldStringValue("CardCode").trim().length() > 0
                                        && locCard.getFieldStringValue("CardCode").equalsIgnoreCase(locNewCard.getFieldStringValue("CardCode"))
                                        && !locCard.getFieldBooleanValue("IsDeleted")) {
                                    locDeleteCard = false;
                                }
                            }

                            if (locDeleteCard) {
                                ArrayList<ISqlDbStatementParam> locParams = new ArrayList<>();
                                locParams.add(TSqlDbFactory.createParam(1, locIdFactory.getIntFromId(locCard.getFieldIdentifierValue("customercardid"))));
                                TSqlDbFactory.write(pConn, completDeleteSingleCardQuery(), locParams, "", false);
                            }
                        }
                    }

                    // Aktualizacja kart w POS-ie
                    locCardTable = customerCardReadByCustomerId(locCustomerId, pConn, false);
                    // Cards are read again, so the decision below sees the result of the
                    // deletions.
                    for (int j = 0; j < locCards.getCount(); j++) {
                        UdrStruct locNewCard = (UdrStruct) locCards.getValue(j);

                        // Ends as 1 (update) when an active stored card has the same code,
                        // ignoring case, and as 2 (insert) otherwise, including when the customer
                        // has no cards yet.
                        int locOperation = 0; // 1-Update karty, 2-insert karty
                        for (int i = 0; i < locCardTable.getCount(); i++) {
                            UdrStruct locCard = (UdrStruct) locCardTable.getValue(i);
                            if (locNewCard.getFieldStringValue("CardCode").equalsIgnoreCase(locCard.getFieldStringValue("CardCode"))
                                    && !locCard.getFieldBooleanValue("IsDeleted")) {
                                // Brak daty "ValidFrom" zastepujemy stala data
                                Date locNewCardValidFrom = locNewCard.getFieldDateValue("ValidFrom");
                                if (locNewCardValidFrom == null) {
                                    locNewCardValidFrom = TDateTimeFactory.createDateTime(1L).getTime();
                                }
                                Date locCardValidFrom = locCard.getFieldDateValue("ValidFrom");
                                if (locCardValidFrom == null) {
                                    locCardValidFrom = TDateTimeFactory.createDateTime(1L).getTime();
                                }

                                if (locNewCardValidFrom.compareTo(locCardValidFrom) != 0) {
                                    locOperation = 1;
                                } else if (locNewCard.getFieldDateValue("ValidUntil").compareTo(locCard.getFieldDateValue("Date")) != 0) {
                                    locOperation = 1;
                                } else if (locNewCard.getFieldIntegerValue("CardType").intValue() != locCard.getFieldIntegerValue("CardType").intValue()) {
                                    locOperation = 1;
                                } else {
                                    locOperation = 1;
                                }
                                break;
                            } else {
                                locOperation = 2;
                            }
                        }

                        if (locCardTable.getCount() == 0) {
                            locOperation = 2;
                        }

                        if (locNewCard.getFieldStringValue("CardCode").trim().length() == 0) {
                            // Nie dajemy kart z pustym numerem karty
                            locOperation = 0;
                        }

                        ArrayList<ISqlDbStatementParam> locParams = new ArrayList<>();

                        switch (locOperation) {
                            case 1:    // Update
                                // The update finds the card by code in SQL; the customer id comes
                                // from the re-read struct.
                                locParams = addParamsUpdateCard(locNewCard, locOldCust);
                                TSqlDbFactory.write(pConn, updateCardQuery(), locParams, "", false);
                                break;
                            case 2:    // Insert
                                locParams = addParamsCard(locNewCard, locOldCust);
                                TSqlDbFactory.write(pConn, insertCardQuery(), locParams, "", false);
                                break;
                            default:   // Nic
                                break;
                        }
                    }
                }

                // Opisy kontrahenta dotyczay danego kontrahenta, nie karty
                List<Integer> locDescTypes = new ArrayList<>();
                // All description types this import may touch are read once, keyed by type.
                locDescTypes.add(6);
                locDescTypes.add(7);
                locDescTypes.add(11);
                locDescTypes.add(12);
                locDescTypes.add(13);
                locDescTypes.add(14);
                locDescTypes.add(16);
                locDescTypes.add(15);
                locDescTypes.add(10);
                locDescTypes.add(9);
                locDescTypes.add(8);
                HashMap<Integer, Pos72CustomerDescription> locDescs = Pos72CustomerDescription.readByTypes(pConn, locCustomerId, locDescTypes, false);

                // platnik: true / false
                if (locCustomer2.hasField("OdbPlatnik")
                        && locCustomer2.hasField("DostPlatnik")) {
                    // Types 6 and 7 are handled only when both flags are present. Each is stored
                    // as "1" or "0": a row is inserted only for true, and an existing row is
                    // updated when its text differs.
                    Boolean locPPO = locCustomer2.getFieldBooleanValue("OdbPlatnik");
                    Pos72CustomerDescription locDesc = locDescs.get(6);

                    String locValue = "0";
                    if (locPPO) {
                        locValue = "1";
                    }

                    if (locDesc == null) {
                        if (locPPO) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(6);
                            locDesc.setDescription(locValue);
                            locDesc.store(false, pConn, false);
                        }
                    } else {
                        if (!locDesc.getDescription().equals(locValue)) {
                            locDesc.setDescription(locValue);
                            locDesc.update(pConn);
                        }
                    }

                    locPPO = locCustomer2.getFieldBooleanValue("DostPlatnik");
                    locDesc = locDescs.get(7);

                    locValue = "0";
                    if (locPPO) {
                        locValue = "1";
                    }

                    if (locDesc == null) {
                        if (locPPO) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(7);
                            locDesc.setDescription(locValue);
                            locDesc.store(false, pConn, false);
                        }
                    } else {
                        if (!locDesc.getDescription().equals(locValue)) {
                            locDesc.setDescription(locValue);
                            locDesc.update(pConn);
                        }
                    }
                }

                // czynny podatnik: true / false
                if (locCustomer2.hasField("CzynnyPodatnikUE")
                        && locCustomer2.hasField("CzynnyPodatnikNonUE")
                        && locCustomer2.hasField("CzynnyPodatnikVat")
                        && locCustomer2.hasField("BlokadaSprzedazy")) {
                    // Types 11 and 12 use absence for true: false inserts a "0" row when none
                    // exists, and true deletes a stored "0" row. TCustomerVerticalConverter reads
                    // them the same way, defaulting to true and switching to false on "0".
                    Boolean locCPUE = locCustomer2.getFieldBooleanValue("CzynnyPodatnikUE");
                    Pos72CustomerDescription locDesc = locDescs.get(11);

                    if (locCPUE) {
                        if (locDesc != null) {
                            if (locDesc.getDescription().equals("0")) {
                                Pos72CustomerDescription.delete(pConn, locCustomerId, locDesc.getDescType());
                            }
                        }
                    } else if (locDesc == null) {
                        locDesc = new Pos72CustomerDescription();
                        locDesc.setCustomerId(locCustomerId);
                        locDesc.setOrdinal(0);
                        locDesc.setDescType(11);
                        locDesc.setDescription("0");
                        locDesc.store(false, pConn, false);
                    }

                    locCPUE = locCustomer2.getFieldBooleanValue("CzynnyPodatnikNonUE");
                    locDesc = locDescs.get(12);

                    if (locCPUE) {
                        if (locDesc != null) {
                            if (locDesc.getDescription().equals("0")) {
                                Pos72CustomerDescription.delete(pConn, locCustomerId, locDesc.getDescType());
                            }
                        }
                    } else if (locDesc == null) {
                        locDesc = new Pos72CustomerDescription();
                        locDesc.setCustomerId(locCustomerId);
                        locDesc.setOrdinal(0);
                        locDesc.setDescType(12);
                        locDesc.setDescription("0");
                        locDesc.store(false, pConn, false);
                    }

                    // Type 13 holds the integer as text; it is inserted when absent and rewritten
                    // when the text differs.
                    int locVatRate = locCustomer2.getFieldIntegerValue("CzynnyPodatnikVat");
                    locDesc = locDescs.get(13);

                    if (locDesc == null) {
                        locDesc = new Pos72CustomerDescription();
                        locDesc.setCustomerId(locCustomerId);
                        locDesc.setOrdinal(0);
                        locDesc.setDescType(13);
                        locDesc.setDescription(String.valueOf(locVatRate));
                        locDesc.insert(pConn);
                    } else {
                        if (!locDesc.getDescription().equals(String.valueOf(locVatRate))) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(13);
                            locDesc.setDescription(String.valueOf(locVatRate));
                            locDesc.update(pConn);
                        }
                    }

                    // A type 14 row with "1" exists only while the flag is true; false deletes it.
                    boolean locBlokadaSpr = locCustomer2.getFieldBooleanValue("BlokadaSprzedazy");
                    locDesc = locDescs.get(14);

                    if (locBlokadaSpr) {
                        if (locDesc == null) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(14);
                            locDesc.setDescription("1");
                            locDesc.insert(pConn);
                        }
                    } else if (locDesc != null) {
                        Pos72CustomerDescription.delete(pConn, locCustomerId, locDesc.getDescType());
                    }
                }

                // platnik 
                String locName = "PlatnikKontrahenta";
                // Type 8 on this customer holds its payer's CustomerId, found through the payer's
                // ExtId. When no payer is found, the stored row is deleted.
                if (locCustomer2.hasField(locName)) {
                    Integer locPlatnikId = null;
                    if (locCustomer2.getFieldStructValue(locName).hasField("ExtId")) {
                        locPlatnikId = Pos72Customer.wczytajCustomerIdWgExternalId(
                                pConn, locCustomer2.getFieldStructValue(locName).getFieldStringValue("ExtId"), false);
                    }
                    Pos72CustomerDescription locDesc = locDescs.get(8);
                    if (locPlatnikId != null) {
                        if (locDesc == null) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(8);
                            locDesc.setDescription(String.valueOf(locPlatnikId));
                            locDesc.insert(pConn);
                        } else if (locPlatnikId.compareTo(locDesc.getCustomerId()) != 0) {
                            locDesc.setDescription(String.valueOf(locPlatnikId));
                            locDesc.update(pConn);
                        }
                    } else if (locDesc != null) {
                        Pos72CustomerDescription.delete(pConn, locCustomerId, 8);
                    }
                }

                // kontrachent platnikiem 
                locName = "KontrahentPlatnikiem";
                // Reverse direction: every customer listed here gets a type 8 row pointing at this
                // customer. All type 8 rows are read, keyed by their customer id, to tell which
                // links already exist.
                if (locCustomer2.hasField(locName)
                        && locCustomer2.getFieldTableValue(locName).getCount() > 0) {
                    ArrayList<String> locList = new ArrayList<>();
                    UdrTable locDt = locCustomer2.getFieldTableValue(locName);
                    for (int i = 0; i < locDt.getCount(); i++) {
                        UdrStruct locRow = (UdrStruct) locDt.getValue(i);
                        locList.add(locRow.getFieldStringValue("ExtId"));
                    }
                    HashMap<String, UdrStruct> locPlatnicy = Pos72Customer.wczytajCustomerIdWgExternalId(pConn, locList, false);
                    HashSet<Integer> locPlatnicyId = new HashSet<>();
                    for (UdrStruct locPlatnik : locPlatnicy.values()) {
                        locPlatnicyId.add(locPlatnik.getFieldIntegerValue("customerid"));
                    }
                    HashMap<Integer, Pos72CustomerDescription> locDescPlatnicy = Pos72CustomerDescription.readByType(pConn, 8, false);

                    for (Integer locPlatnikId : locPlatnicyId) {
                        if (locDescPlatnicy.containsKey(locPlatnikId)) {
                            // remove from list, we did not do anything on this data
                            locDescPlatnicy.remove(locPlatnikId);
                        } else {
                            Pos72CustomerDescription locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locPlatnikId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(8);
                            locDesc.setDescription(String.valueOf(locCustomerId));
                            locDesc.insert(pConn);
                        }
                    }

                    // Rows still in the map that point to this customer, meaning keys not among
                    // the listed payers, are deleted for their own customer id.
                    for (Pos72CustomerDescription locDesc : locDescPlatnicy.values()) {
                        if (String.valueOf(locCustomerId).equals(locDesc.getDescription())) {
                            Pos72CustomerDescription.delete(pConn, locDesc.getCustomerId(), 8);
                        }
                    }
                }

                // Zgoda na przetwarzanie danych
                locName = "ZgodaPrzetwarzania";
                // Type 9 follows the rule of types 6 and 7, and a null value leaves the stored row
                // alone.
                if (locCustomer2.hasField(locName)
                        && locCustomer2.getFieldObjectValue(locName) != null) {
                    Boolean locZgoda = locCustomer2.getFieldBooleanValue(locName);
                    Pos72CustomerDescription locDesc = locDescs.get(9);

                    String locValue = "0";
                    if (locZgoda) {
                        locValue = "1";
                    }

                    if (locDesc == null) {
                        if (locZgoda) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(9);
                            locDesc.setDescription(locValue);
                            locDesc.store(false, pConn, false);
                        }
                    } else {
                        if (!locDesc.getDescription().equals(locValue)) {
                            locDesc.setDescription(locValue);
                            locDesc.update(pConn);
                        }
                    }
                }

                // CentralnyIdentyfikatorFlotowy
                locName = "CentralnyIdentyfikatorFlotowy";
                // Type 10 is inserted when absent and the value is non-null, deleted when the
                // value is null, and rewritten when it differs. customerReadByFleetId matches this
                // text exactly.
                if (locCustomer2.hasField(locName)) {
                    String locCentralnyId = locCustomer2.getFieldStringValue(locName);
                    Pos72CustomerDescription locDesc = locDescs.get(10);

                    if (locDesc == null) {
                        if (locCentralnyId != null) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(10);
                            locDesc.setDescription(locCentralnyId);
                            locDesc.insert(pConn);
                        }
                    } else if (locCentralnyId == null) {
                        Pos72CustomerDescription.delete(pConn, locDesc.getCustomerId(), locDesc.getDescType());
                    } else if (locDesc.getDescription().compareTo(locCentralnyId) != 0) {
                        locDesc.setDescription(locCentralnyId);
                        locDesc.update(pConn);
                    }
                }

                // OkresRozliczeniowy
                locName = "OkresRozliczeniowy";
                // Type 16 follows the same rule, and the converter returns its text in slot 57.
                if (locCustomer2.hasField(locName)) {
                    String locOkres = locCustomer2.getFieldStringValue(locName);
                    Pos72CustomerDescription locDesc = locDescs.get(16);

                    if (locDesc == null) {
                        if (locOkres != null) {
                            locDesc = new Pos72CustomerDescription();
                            locDesc.setCustomerId(locCustomerId);
                            locDesc.setOrdinal(0);
                            locDesc.setDescType(16);
                            locDesc.setDescription(locOkres);
                            locDesc.insert(pConn);
                        }
                    } else if (locOkres == null) {
                        Pos72CustomerDescription.delete(pConn, locDesc.getCustomerId(), locDesc.getDescType());
                    } else if (locDesc.getDescription().compareTo(locOkres) != 0) {
                        locDesc.setDescription(locOkres);
                        locDesc.update(pConn);
                    }
                }

                // CzynnyPodatnikVatDataSpr                
                locName = "CzynnyPodatnikVatDataSpr";
                // Type 15 holds the date as yyyyMMdd, and the converter parses it back into slot
                // 52.
                if (locCustomer2.hasField(locName)
                        && locCustomer2.getFieldDateValue(locName) != null) {
                    String locDataSpr = TDateTimeFactory.createDateTime(locCustomer2.getFieldDateValue(locName)).toStringFormatted("yyyyMMdd");
                    Pos72CustomerDescription locDesc = locDescs.get(15);

                    if (locDesc == null) {
                        locDesc = new Pos72CustomerDescription();
                        locDesc.setCustomerId(locCustomerId);
                        locDesc.setOrdinal(0);
                        locDesc.setDescType(15);
                        locDesc.setDescription(locDataSpr);
                        locDesc.store(false, pConn, false);
                    } else if (!locDesc.getDescription().equals(locDataSpr)) {
                        locDesc.setDescription(locDataSpr);
                        locDesc.update(pConn);
                    }
                }

                // Typ osoby
                locName = "KthTypOs";
                // Person types by external id: every listed type must exist locally, otherwise the
                // import fails and rolls back. The stored links are then reconciled, with missing
                // ones inserted and extra ones deleted, and no events are written.
                if (locCustomer2.hasField(locName)) {
                    UdrTable locTypesOld = locCustomer2.getFieldTableValue(locName);
                    List<String> locTypeList = new ArrayList<>();
                    List<Pos72PersonType> locTypes = new ArrayList<>();
                    for (int i = 0; i < locTypesOld.getCount(); i++) {
                        UdrStruct locRec = (UdrStruct) locTypesOld.getValue(i);
                        locTypeList.add(locRec.getFieldIntegerValue("TypOsId").toString());
                    }

                    if (locTypeList.size() > 0) {
                        locTypes = Pos72PersonType.wczytaj(pConn, locTypeList, false);
                    }

                    // Only counts are compared, so a single missing type is enough to fail the
                    // import.
                    if (locTypes.size() != locTypeList.size()) {
                        throw new ESqlDbException("W bazie lokalnej brakuje typu osoby fizycznej");
                    }

                    List<Pos72CustomerPersonType> locCusTypes = Pos72CustomerPersonType.wczytaj(pConn, locCustomerId);

                    for (Pos72PersonType t : locTypes) {
                        Pos72CustomerPersonType c = new Pos72CustomerPersonType();
                        c.setCustomerId(locCustomerId);
                        c.setPersonTypeId(t.getPersonTypeId());

                        boolean exist = false;
                        for (Pos72CustomerPersonType r : locCusTypes) {
                            if (Pos72CustomerPersonType.equalsPrimaryKey(c, r)) {
                                locCusTypes.remove(r);
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            c.insert(pConn);
                        }
                    }

                    for (Pos72CustomerPersonType c : locCusTypes) {
                        Pos72CustomerPersonType.usun(pConn, c.getCustomerId(), c.getPersonTypeId());
                    }
                }

                // Dane o kliencie petrolowym
                dataExchangeUpdatePetrolInfo(locCustomerId, locOldCust, locCustomer2, pConn);

                //Rejestracja samochodow dla petrola
                dataExchangeUpdatePetrolLicensePlate(locCustomerId, locOldCust, locCustomer2, locIsSupportCustomerAccount, pConn, pWarningInfoListener);
            } catch (Throwable t) {
                // Before this point, driver names are rewritten in description type 2 when needed,
                // and plates are imported; locIsSupportCustomerAccount selects the plate-table
                // form. Every failure is wrapped here and caught by the ESqlDbException handler
                // below, which rolls back.
                throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta", t);
            }

            locCommitTransaction(pConn);
        } catch (SqlDbNoneTransactionException ex1) {
            // A failed start means no transaction is open, so no rollback is attempted.
            throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta - mie mozna rozpocząć tranzakcji", ex1);
        } catch (ESqlDbException ex2) {
            locRollbackTransaction(pConn);
            throw new ESqlDbException("Dataexchange - Błąd przy dodaniu lub aktualizacji klienta" + ex2.getMessage(), ex2);
        } finally {
            // The early return for an unknown non-replicated customer also passes through here.
            if (pFreeConn) {
                pConn.release();
            }
        }
    }
    
    
    /**
     * Funkcja w przypadku importu kontrahentów i zmiany nazwy odczytuje
     * kartę podpiętą do obecnie podpiętego konta i zwraca jej nr
     * @param aCustomerLists - Lista kont
     * @return {@link String} - otruszana nazwa
     * 
     * */
    private static String prepareNameChanged(ArrayList<UdrStruct> aCustomerLists){
        
    	
    	// Prefers the first row whose card and account are both active, and otherwise takes the
    	// first row; an empty list gives an empty string. Example: rows with card codes 100
    	// (inactive card) and 200 (card and account active) give Karta_200.
    	String result = "";
        try {
        	ArrayList<UdrStruct> lWrapPayloadToCrdModel = aCustomerLists;
        	        	        	
            for (UdrStruct lAddedCustomer : lWrapPayloadToCrdModel){
            
                if(lAddedCustomer.getFieldBooleanValue("isactivecustomercard") && lAddedCustomer.getFieldBooleanValue("isactivecustomeraccount")){
                    result = "Karta_" +  lAddedCustomer.getFieldStringValue("cardcode");
                    break;
                }
                
            }
            
            if(result.equals("")){
                 for (UdrStruct lAddedCustomer : lWrapPayloadToCrdModel){

                    result = "Karta_" +  lAddedCustomer.getFieldStringValue("cardcode");   
                    break;
                 }
            }
        }
        catch(Exception e){
            // Errors are printed, and the label found so far, possibly empty, is returned.
            e.printStackTrace();
        }
        return result;
    }
        
    /**
     * W trakcie importu danych aktualizuje imiona kierowców.
     * 
     * @param aCustomerId
     * @param aCustomerStruct
     * @param aImportCustomer
     * @param aResource
     * @throws ESqlDbException 
     */
    private static void dataExchangeUpdatePetrolInfo( final int aCustomerId, final UdrStruct aCustomerStruct, 
        final UdrStruct aImportCustomer, final ISqlDbResource aResource ) 
        throws ESqlDbException{
    
        // 2 - typ opisu kontrahenta z imionami kierowców
        final String lPetrolCars = "CarDriverNames";
        // Writes the imported driver names into description type 2 when the import sends any, or
        // when it sends none but the customer currently has some, which clears them. Example: an
        // empty import for a customer with no stored names writes nothing.
        if(aImportCustomer.hasField(lPetrolCars)){           
            final UdrTable lActCars = UdrGetter.getFieldAsTab(aCustomerStruct, lPetrolCars);
            final String lImpCars = UdrGetter.getFieldAsString(aImportCustomer, lPetrolCars);    
            if(lImpCars.length() > 0 || (lImpCars.length() == 0 && lActCars.getCount() > 0)){
                TDbLibCustomerDescription.write( aResource, aCustomerId, 2, 
                    lImpCars, true, false ); 
            }
        }
    }
    
    /**
     * W trakcie importu danych aktualizuje numery rejestracyjne kontrahenta.
     * 
     * Ewentualne komunikaty dodaje do {@code warningListener}
     * 
     * @param aCustomerId
     * @param aCustomerStruct
     * @param aImportCustomer
     * @param aResource
     * @throws ESqlDbException 
     */
    private static void dataExchangeUpdatePetrolLicensePlate( final int aCustomerId, final UdrStruct aCustomerStruct, 
        final UdrStruct aImportCustomer, final boolean aFullyImport, final ISqlDbResource aResource,
        final TDbLib.IWarningInfoListener warningListener ) 
        throws ESqlDbException{
    
        //Obsługa danych samochodu
        final String lPetrolLicensePlates = "LicensePlates";
        if(aImportCustomer.hasField(lPetrolLicensePlates)){    
            final UdrTable lActLicensePlates = UdrGetter.getFieldAsTab(aCustomerStruct, lPetrolLicensePlates);
            final UdrTable lImpLicensePlates = UdrGetter.getFieldAsTab(aImportCustomer, lPetrolLicensePlates);
        
            // Full import for customers with account support: imported plates are compared with
            // the stored ones by primary key and then inserted, updated or deleted one by one,
            // with an info message for each.
            if (aFullyImport == true) {
                //Konwertuje UDRTab  na listę
                ArrayList<Pos72LicensePlate> lImpPlates = new ArrayList<>();                
                for (int i = 0; i < lImpLicensePlates.getCount(); i++) {
                    final Pos72LicensePlate lPlate = new Pos72LicensePlate();
                    try {
                        final UdrStruct lImpPlate = (UdrStruct)lImpLicensePlates.getValue(i);
                        
                        lPlate.setCustomerId(aCustomerId);
                        lPlate.setNumberFormat(lImpPlate.getFieldStringValue("NrFormat"));
                        lPlate.setNumberOrg(lImpPlate.getFieldStringValue("NrWpisany"));
                        lPlate.setPlateType(lImpPlate.getFieldIntegerValue("WyborKart"));
                        lImpPlates.add(lPlate);
                    }     
                    catch(UdrException e){
                        // A malformed imported plate is printed and left out of the import.
                        e.printStackTrace(); 
                    }
                }
                
                //Przygotowuje listę aktualnych rejestracji (typ 0 - sama rejestracja, typ 1 - rejestracja karty)
                ArrayList<Pos72LicensePlate> lActPlates = new ArrayList<>();
                ArrayList<Pos72LicensePlateCard> lActActualCardPlate = new ArrayList<>();
                for (int i = 0; i < lActLicensePlates.getCount(); i++) { 
                    final UdrStruct lActPlate = (UdrStruct)lActLicensePlates.getValue(i);
                    try {
                        int plateType = lActPlate.getFieldIntegerValue("PlateType");
                        String numberOrg = lActPlate.getFieldStringValue("NumberOrg");
                        String numberFormat = lActPlate.getFieldStringValue("NumberFormat");
                        
                        // Stored type 0 entries are compared as plain plates, while type 1 entries
                        // stand for card links and are handled separately.
                        if (plateType == 0) {
                            final Pos72LicensePlate lPlate = new Pos72LicensePlate();
                            lPlate.setCustomerId(aCustomerId);
                            lPlate.setNumberFormat(numberFormat);
                            lPlate.setNumberOrg(numberOrg);
                            lPlate.setPlateType(plateType);
                            lActPlates.add(lPlate);
                        } else if (plateType == 1) {
                            final Pos72LicensePlateCard lPlate = new Pos72LicensePlateCard();
                            lPlate.setCustomerCardId(lActPlate.getFieldIntegerValue("CustomerCardId"));
                            lPlate.setCustomerId(aCustomerId);
                            lPlate.setNumberFormat(numberFormat);
                            lActActualCardPlate.add(lPlate);
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                
                //Szuka identycznych wartości i na ich podstawie dzieli tablice.
                ArrayList<Pos72LicensePlate> lCollInsert = new ArrayList<>();
                ArrayList<Pos72LicensePlate> lCollUpdate = new ArrayList<>();
                ArrayList<Pos72LicensePlate> lCollTheSame = new ArrayList<>();
                // Classification: the same key with the same other fields is unchanged, the same
                // key with differences is an update, and no key match is an insert. Each match is
                // removed from lActPlates, so what remains there is missing from the import.
                for (Pos72LicensePlate lImpPlate: lImpPlates) {
                    boolean lFindInActual = false;
                    for (Pos72LicensePlate lActPlate: lActPlates) {
                        if (Pos72LicensePlate.equalsPrimaryKey(lImpPlate, lActPlate)) {
                            lFindInActual = true;
                            if (Pos72LicensePlate.equalsOthersField(lImpPlate, lActPlate)) {
                                lCollTheSame.add(lActPlate);
                            } else {
                                lCollUpdate.add(lImpPlate);
                            }
                            lActPlates.remove(lActPlate);
                            break;
                        }
                    }
                    if (lFindInActual == false) {
                        lCollInsert.add(lImpPlate);
                    }
                }
                
                //Aktualna -> usuwa wszystkie rejestracje których nie ma w pozostałych
                for (Pos72LicensePlate lActPlate: lActPlates) {
                    // Stored plain plates that are absent from the import are deleted.
                    Pos72LicensePlate.deleteLicensePlate(aResource, lActPlate.getCustomerId(), lActPlate.getNumberFormat(), false);
                    warningListener.putInfoMsg("Kontrahent o identyfikatorze wewnętrznym ["+lActPlate.getCustomerId()+ "], w bazie zdalnej nie posiada numeru rejestracyjnego '"+lActPlate.getNumberOrg()+"'. Numer rejestracyjny przypisany do kontrahenta został skasowany. ");
                }   
                
                //Czyści powiązania rejestracji z kartami dla numerów, które przychodzą w imporcie jako rejestracje samochodów
                for (Pos72LicensePlateCard lActPlate: lActActualCardPlate) {
                    // A card-linked plate whose number is imported as a plain plate loses both its
                    // link and its plate row. An update entry for it moves to the insert list,
                    // because after the delete there is no row left to update.
                    Pos72LicensePlate lCollOnePlate = new Pos72LicensePlate();
                    lCollOnePlate.setCustomerId(lActPlate.getCustomerId());
                    lCollOnePlate.setNumberFormat(lActPlate.getNumberFormat());
                    boolean lNextAction = false;
                    
                    for (Pos72LicensePlate lPlate: lCollInsert) {
                        if (Pos72LicensePlate.equalsPrimaryKey(lCollOnePlate, lPlate)) {
                            lNextAction = true;
                            lCollOnePlate.setNumberOrg(lPlate.getNumberOrg());
                            break;
                        }
                    }
                    
                    if (lNextAction == false) {
                        for (Pos72LicensePlate lPlate: lCollUpdate) {
                            if (Pos72LicensePlate.equalsPrimaryKey(lCollOnePlate, lPlate)) {
                                lNextAction = true;
                                lCollOnePlate.setNumberOrg(lPlate.getNumberOrg());
                                lCollUpdate.remove(lPlate);
                                lCollInsert.add(lPlate);
                                break;
                            }
                        }
                    }
                                        
                    if (lNextAction == true) {
                        Pos72LicensePlateCard.deleteLicensePlateCard(aResource, lActPlate.getCustomerId(), lActPlate.getNumberFormat(), lActPlate.getCustomerCardId(), false);                        
                        try {
                            Pos72LicensePlate.deleteLicensePlate(aResource, lActPlate.getCustomerId(), lActPlate.getNumberFormat(), false);
                            warningListener.putInfoMsg("Kontrahent o identyfikatorze wewnętrznym: ["+lActPlate.getCustomerId()+ "], w bazie zdalnej posiada numer rejestracyjny '"+lCollOnePlate.getNumberOrg()+"', który nie jest już powiązany z kartą klienta. Numer rejestracyjny i powiązanie z kartą: ["+lActPlate.getCustomerCardId()+"]kontrahenta zostały skasowane. Numer zostanie zaimportowany.");                                
                        } catch (ESqlDbException ex) {
                            // If the plate row cannot be deleted, the link is still gone, and the
                            // message says so.
                            warningListener.putInfoMsg("Kontrahent o identyfikatorze wewnętrznym: ["+lActPlate.getCustomerId()+ "], w bazie zdalnej posiada numer rejestracyjny '"+lCollOnePlate.getNumberOrg()+"', który nie jest już powiązany z kartą klienta. Numer rejestracyjny powiązany z kartą kontrahenta["+lActPlate.getCustomerCardId()+"] został skasowany.  UWAGA !! Numer rejestracyjny nie został skasowany !!.");                                
                        }
                    }
                }
                
                //Insert nowych rekordów.
                for (Pos72LicensePlate lPlate: lCollInsert) {
                    warningListener.putInfoMsg("Zapis nowego numeru rejestracyjnego '"+lPlate.getNumberOrg()+"' dla kontrahenta o identyfikatorze wewnętrznym:["+lPlate.getCustomerId()+"].");
                    lPlate.store(false, aResource, false);                    
                }
                //Update zmienionych rekordów.
                for (Pos72LicensePlate lPlate: lCollUpdate) {
                    warningListener.putInfoMsg("Aktualizacja numeru rejestracyjnego '"+lPlate.getNumberOrg()+"' dla kontrahenta o identyfikatorze wewnętrznym:["+lPlate.getCustomerId()+"].");
                    lPlate.update(aResource, false);                    
                }                                
                return;
            }
        
            // Non-full import: only the LicensePlate field of the first imported row goes into
            // description type 1, with the same clear-only-when-stored rule as for driver names.
            try {                
                String lImpLicensePlate = "";
                if(lImpLicensePlates.getCount() > 0) {
                    final UdrStruct lImpPlate = (UdrStruct)lImpLicensePlates.getValue(0); 
                    lImpLicensePlate = lImpPlate.getFieldStringValue("LicensePlate");
                }
                if(lImpLicensePlate.length() > 0 || (lImpLicensePlate.length() == 0 && lActLicensePlates.getCount() > 0)){
                    TDbLibCustomerDescription.write( aResource, aCustomerId, 1, 
                        lImpLicensePlate, true, false );
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    
    
     /**
     * Usuwa kontrachenta na podstawie identyfikatora zewnętrznego
     * @param aExtId  - {@link String}, zewnetrzny identyfikator kontrachenta który ma zostać usunięty
     * @param aResource - {@link ISqlDbResource} Obiekt połączenia
     * @throws pl.com.galnolix.sqldb.ESqlDbException  
     */  
    public static void dataExchangeCustomerDelete(final String aExtId, final ISqlDbResource aResource,
        final boolean aIsRealsed, final IUdrIdFactory aFactory ) throws ESqlDbException{
        // Soft-deletes the customer with this external id: cards are deactivated and then the
        // customer, with a SyncLastUpdate stamp. When the lookup fails or finds nothing, no
        // statement runs and the empty transaction is committed.
        try{
            locStartTransaction(aResource);
            boolean withHistory = true;
                try{
                    UdrStruct customer = null;
                    try{
                        customer = customerReadByExtId(aExtId, aResource, aFactory);
                    }
                    catch(Throwable t){}

                    // Any failure of the lookup, not only a missing customer, leaves customer null
                    // here.
                    if(customer != null){
                        TSqlDbFactory.write( aResource, deleteCardQuery(), TSqlDbFactory.createOneIntIdParamList(customer.getFieldIdentifierValue("CustomerId"), aFactory), "", false);

                        TSqlDbFactory.write(  aResource, deleteQuery(withHistory), TSqlDbFactory.createOneIntIdParamList( customer.getFieldIdentifierValue("CustomerId"), aFactory), "", false);
                    }                
                }            
                catch(UdrException e){
                    locRollbackTransaction(aResource);
                    throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + aExtId + e.getMessage(), e);
                }
                catch(ESqlDbException e){
                    locRollbackTransaction(aResource);
                    throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + aExtId+ e.getMessage(), e);
                }
            locCommitTransaction(aResource);    
        }
        catch(SqlDbNoneTransactionException e) {
           throw new ESqlDbException("DataExchange - błąd przy usuwaniu klienta o extid = " + aExtId, e); 
        } finally{
            
            if(aIsRealsed){
                aResource.release();
            } 
        } 
    }
  
    
    /**
     * Usuwa wszystkich aktywnych kontrachentów oprócz tych, których
     * zewnetrzny identyfikator będą wśród wartości podanej listy.
     * @param aExtIdNotToDelete lista {@link ArrayList}<{@link String}> zawierająca
     *  Zewnetrzne identyfikatory, które nie zostaną skasowane. 
     * @throws ESqlDbException 
     */
     public static void dataExchangeCustomerDeleteAllWithoutSelected( final ArrayList<String> aExtIdNotToDelete, final ISqlDbResource aResource, final boolean aIsRealsed ) throws ESqlDbException{
        // Deactivates all active customers that have an external id, except those listed. Example:
        // with A, B and C active and B kept, A and C get IsActive 0. No transaction is opened when
        // nothing is left to deactivate.
        boolean withHistory = true;
        
         try{             
            ArrayList<String> list = getActiveCustomerWithExternalId(aResource, false);
            // removeAll drops every occurrence of each kept id.
            list.removeAll(aExtIdNotToDelete);
            
            if(list.size() > 0){
                // All updates share one transaction, so the first failure rolls back every earlier
                // update of this call.
                aResource.startTransaction();
                for(int i = 0; i < list.size(); i++) {
                    try {                    
                        ArrayList params = TSqlDbFactory.createEmptyParamList();
                        params.add(TSqlDbFactory.createParam(1, 0));
                        params.add(TSqlDbFactory.createParam(2, list.get(i)));
                        // withHistory adds the SyncLastUpdate stamp.
                        TSqlDbFactory.write(  aResource, deleteWithExtIdQuery(withHistory), params, "", false );
                    } catch ( ESqlDbException e ) {
                        aResource.rollbackTransaction();
                        throw new ESqlDbException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można usunąć klienta" + e.getMessage(), e);
                    }
                }   
                aResource.commitTransaction();
            }
        }  catch(SqlDbOutOfResourcesException e) {
            throw new ESqlDbException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można rozpocząć tranzakcji" + e.getMessage(), e);
        }  catch(SqlDbNoneTransactionException e) {
            throw new ESqlDbException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można rozpocząć tranzakcji" + e.getMessage(), e);
        }  catch(SQLException e) {
            throw new ESqlDbException("Błąd bazodanowy TDbLibCustomer.dataExchangeCustomerDeleteAllWithoutSelected  - nie można zatwierdzić tranzakcji" + e.getMessage(), e);
        }        
        finally{
            if(aIsRealsed){
                aResource.release();
            } 
        }          
     }
    
    /**
     * Przywraca skasowanego kontrahenta na podstawie id kontrahenta
     * @param aIdCustomer {@link UdrIdentifier} - identyfikator kontrahenta
     * @return {@link UdrStruct} - struktura klienta
     * @throws ESqlDbException 
     */
    public static UdrStruct restoreCustomer(final UdrIdentifier aIdCustomer, final ISqlDbResource aResource, final IUdrIdFactory aFactory) 
        throws ESqlDbException{
        // Reactivates the customer and reads it back inside the same transaction, so the read sees
        // the update before the commit. The resource is not released here.
        try{
            locStartTransaction(aResource);
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("customerId", aFactory.getIntFromId(aIdCustomer)));

            TSqlDbNamedFactory.write(aResource, restoreCustomerQuery(), params, "", false);

            final UdrStruct lCustomer = customerReadById(aIdCustomer, aResource, aFactory, false, false);
            locCommitTransaction(aResource);
            return lCustomer;
        }  catch(SqlDbNoneTransactionException e) {
            //UWAGA ROLLBACK !!!
            locRollbackTransaction(aResource);
            throw new ESqlDbException("Błąd transakcji podczas przywracania kontrahenta: " + e.getMessage(), e);
        }    
        catch(ESqlDbException e){
            //UWAGA ROLLBACK !!!
            locRollbackTransaction(aResource);
            throw new ESqlDbException("Błąd podczas przywracania kontrahenta: " + e.getMessage(), e);
        }
        catch(UdrException e){
            //UWAGA ROLLBACK !!!
            locRollbackTransaction(aResource);
            throw new ESqlDbException("Błąd podczas przywracania kontrahenta: " + e.getMessage(), e);
        }  
        
    }
  
    
    /**
     * Zwraca identyfikatory zewnetrzne aktywnych kontrahentów pos72
     * @param aResource
     * @return lista {@link ArrayList}<{@link String}> 
     * @throws ESqlDbException
     */
    public static ArrayList<String> getActiveCustomerWithExternalId(ISqlDbResource aResource, boolean aIsRealsed) throws ESqlDbException{
        // Collects the external ids of active customers, skipping null and empty ones; duplicates
        // stay in the list.
        try{
            String query = " select externalid from customer where isactive=? ";
            ArrayList params = TSqlDbFactory.createEmptyParamList();
            params.add(TSqlDbFactory.createParam(1, 1));
            UdrClosableIterator iter = TSqlDbFactory.readIteratorWithRowConv(aResource, query, params , null, false );
            ArrayList<String> extidList = new ArrayList<String>();
            while(iter.next()) {
                final String extid = iter.getCurrentValue().getFieldStringValue("externalid");
                if(extid != null && extid.length() > 0){
                    extidList.add(extid);
                }
            }
            iter.close();
            return extidList;
        }
        catch(ESqlDbException e){
            throw new ESqlDbException("Błąd w funkcji getActiveCustomerWithExternalId " + e.getMessage(), e);
        }
        catch(UdrException e){
            throw new ESqlDbException("Błąd w funkcji getActiveCustomerWithExternalId " + e.getMessage(), e);
        } 
        finally{
            if(aIsRealsed){
                aResource.release();
            } 
        }         
    }
    
    
    /**
     * Dodanie nowemu klientowi zewnętrznego identyfikatora.
     * @param aCustomerStruct {@link UdrStruct} obiekt klienta.
     * @param aResource {@link ISqlDbResource} Obiekt połączenia
     * @throws ESqlDbException
     */
    public static void dataExchangeCustomerAddExternalId(final UdrStruct aCustomerStruct, final ISqlDbResource aResource, boolean aIsRealsed) 
        throws ESqlDbException {
        try{
            ArrayList params = new ArrayList<>();
            params.add(TSqlDbFactory.createParam(1, aCustomerStruct.getFieldStringValue("CustomerExtId")));
            params.add(TSqlDbFactory.createParam(2, getIdFactory().getIntFromId(aCustomerStruct.getFieldIdentifierValue("CustomerId"))));

            // The %s is always filled with the SyncLastUpdate assignment, so every call stamps it.
            // No transaction is opened here.
            String query = String.format("UPDATE Customer SET  Externalid = ? ,LastUpdate = GETDATE() %s WHERE CustomerId = ?", ",SyncLastUpdate = GETDATE()" );

            TSqlDbFactory.write( aResource, query, params, "", false );
        }
        catch(ESqlDbException e){
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId   - dodanie klientowi zewnetrzego identyfikatora " + e.getMessage(), e);
        }
        catch(UdrException e){
            throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryAPICustomer.dataExchangeCustomerAddExternalId  - dodanie klientowi zewnetrzego identyfikatora " + e.getMessage(), e);
             
        } finally{
              if(aIsRealsed)
            {
                aResource.release();
            }  
          }        

    }
    
    /**
     * Finds customers with an active, unsuspended card of this code that is valid at the current
     * moment. Unlike the other card readers, ValidFrom and ValidUntil are compared with the full
     * current time, and rows with NULL dates do not match. The caller reads the returned iterator.
     */
    public static UdrClosableIterator getCustomerByCardNo(final String aCardNo, final IUdrIdFactory aFactory, final ISqlDbResource aResource, boolean aIsRealsed)
        throws ESqlDbException{
        
        try{
            String query = "SELECT C.customerid "+
            "FROM customercard CC JOIN customer C ON (CC.customerid = C.customerid) "+
            "WHERE CC.isactive = :cardactive AND C.isactive = :customeractive AND CC.cardcode = :cardcode AND CC.issuspended = 0  "+
            "AND CC.validFrom <= :validfrom and CC.validuntil>= :validuntil";

            IDateTime lDate = TDateTimeFactory.createDateTime();
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("cardcode", aCardNo));
            params.add(TSqlDbNamedFactory.createParam("validfrom", lDate));
            params.add(TSqlDbNamedFactory.createParam("validuntil", lDate));
            params.add(TSqlDbNamedFactory.createParam("cardactive", 1));            
            params.add(TSqlDbNamedFactory.createParam("customeractive", 1));
            
            return TSqlDbNamedFactory.readIteratorWithRowConv(aResource, query, params, 
                new UdrRowConverter() {
                    @Override
                    public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
                        UdrColumnMap cmap = UdrFactory.createColumnMap();
                        cmap.put("customerid", TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.INTEGER));
                        return cmap;
                    }

                    @Override
                    public Object[] convertRow(UdrColumnMap columnMap, Object[] row) throws UdrException {
                       Object[] newrow = new Object[1];
                       // Turns the id column into an identifier through the given factory.
                       newrow[0] = aFactory.createFromInt(UdrFactory.getValueAsInteger(row[columnMap.get("customerid").getColumnNumber()]));
                       return newrow;
                    }
            }, false);            
        }
        finally{
            
            if(aIsRealsed){
                aResource.release();
            }
        }
    }

	/**
	 * Returns the customer and card type for a card of the given account. The card must belong to
	 * that account and to that customer, all three must be active, and the card must not be
	 * invalidated. aSkipValidy drops only the ValidFrom and ValidUntil checks.
	 */
	public static UdrClosableIterator getCustomerWithAccountByCardNo(String aCardNo, Integer customerAccountIden,boolean aSkipValidy, IUdrIdFactory aIdFactory, ISqlDbResource aDbRes,
			boolean aAutoRelease) throws ESqlDbException {
		try {
			
			StringBuilder sqlCode = new StringBuilder();
			sqlCode.append("SELECT Customer.CustomerId,CustomerCard.CardType AS CustomerCardType FROM Customer ");
			sqlCode.append("JOIN CustomerAccount ON (CustomerAccount.CustomerId=Customer.CustomerId) ");
			sqlCode.append("JOIN CustomerCard on(CustomerCard.AccountId=CustomerAccount.AccountId AND CustomerCard.CustomerId=Customer.CustomerId) ");
			sqlCode.append("AND CustomerCard.CardCode=:cardCode ");
			sqlCode.append("AND Customer.IsActive=:customeractive AND CustomerCard.IsActive=:cardactive AND CustomerAccount.IsActive=:customerAccountActive ");
			sqlCode.append("AND CustomerAccount.AccountId=:customerAccountId ");
			sqlCode.append("AND (CustomerCard.Invalidated IS NULL OR  (CustomerCard.Invalidated IS NOT NULL AND CustomerCard.Invalidated>:Invalidated )) ");

			if (!aSkipValidy) {
				sqlCode.append("AND (CustomerCard.ValidFrom IS NULL OR  (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ");
				sqlCode.append("AND (CustomerCard.ValidUntil IS NULL OR  (CustomerCard.ValidUntil IS NOT NULL AND :validUntil <= CustomerCard.ValidUntil )) ");
			}

			IDateTime lDateTime = TDateTimeFactory.createDateTime();
			ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
			lParams.add(TSqlDbNamedFactory.createParam("cardCode", aCardNo));
			lParams.add(TSqlDbNamedFactory.createParam("cardactive", 1));
			lParams.add(TSqlDbNamedFactory.createParam("customerActive", 1));
			lParams.add(TSqlDbNamedFactory.createParam("customerAccountActive", 1));
			lParams.add(TSqlDbNamedFactory.createParam("Invalidated", lDateTime));
			lParams.add(TSqlDbNamedFactory.createParam("customerAccountId", customerAccountIden));
			if (!aSkipValidy) {
				lParams.add(TSqlDbNamedFactory.createParam("validFrom", lDateTime));
				lParams.add(TSqlDbNamedFactory.createParam("validUntil", lDateTime.asDateOnly()));
			}

			return TSqlDbNamedFactory.readIteratorWithRowConv(aDbRes, sqlCode.toString(), lParams, new TLocCardWithAccountByCardNumberConverter(aIdFactory), false);

		} catch (EInvalidDateTimeException lEx) {
			// A date error is printed and the method returns null, so a caller may get null
			// instead of an iterator.
			lEx.printStackTrace();
		} finally {
			if (aAutoRelease) {
				aDbRes.release();
			}
		}
		return null;

	}

	/**
	 * Matches the NIP as given and with its dashes removed. Example: 123-45 is tried both as
	 * 123-45 and as 12345. Returns the first id found, or an empty identifier when nothing
	 * matches.
	 */
	public static UdrIdentifier readCustomerIdByNip(final String aNip, final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, boolean aAutoRelease) throws ESqlDbException {
		try {

			// zwraca klienta
			final String lSql = "SELECT CustomerId FROM Customer WHERE  Nip=:Nip1 OR Nip=:Nip2";
			ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
			lParams.add(TSqlDbNamedFactory.createParam("Nip1", aNip));
			// Nip bez myslnikow
			lParams.add(TSqlDbNamedFactory.createParam("Nip2", aNip.replace("-", "")));

			UdrRowConverter lConv = new UdrRowConverter() {

				@Override
				public UdrColumnMap convertColumnMap(UdrColumnMap aBaseMap) {
					UdrColumnMap lMapFull = UdrFactory.createColumnMap();
					lMapFull.put("customerid", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
					return lMapFull;
				}

				@Override
				public Object[] convertRow(UdrColumnMap aMap, Object[] aRow) throws UdrException {
					UdrIdentifier lJmIden = aIdFactory.createFromInt(UdrFactory.getValueAsInteger(aRow[aMap.get("customerid").getColumnNumber()]));
					Object ret[] = new Object[1];
					ret[0] = lJmIden;
					return ret;
				}

			};
			UdrStruct lCustomerRecord = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDbRes, lSql, lParams, lConv, false);

			// obsluga rekordu
			if (lCustomerRecord == null) {
				// nie ma : pusty identyfikator
				return aIdFactory.createNullIdentifier();
			} else {
				// jest
				return lCustomerRecord.getFieldIdentifierValue("CustomerId");
			}

		} catch (UdrException le) {
			le.printStackTrace();
			throw new ESqlDbException(le.getLocalizedMessage(), le);
		} finally {
			if (aAutoRelease == true) {
				aDbRes.release();
			} // end if
		} // end try
	}

	/**
	 * Sets the discount rate of the customer that owns the card, but only when exactly one
	 * customer matches; zero or several matches change nothing and raise no error. With
	 * aUpdateAllCardsByAccountNumber the card's account is found first and the match is limited to
	 * that account.
	 */
	public static void writeDiscountRateByCard(String aCardNumber, INumber aDiscountRate, boolean aUpdateAllCardsByAccountNumber, IUdrIdFactory aIdFactory, ISqlDbResource aDbRes,
			boolean aAutoRelease) throws ESqlDbException {
		try {
			Integer lAccountId = null;
			if (aUpdateAllCardsByAccountNumber) {
				lAccountId = aIdFactory.getIntFromId(getCustomerCardAccountId(aDbRes, aCardNumber, aIdFactory, false));
			}
			UdrClosableIterator lCustomerIterator = (!aUpdateAllCardsByAccountNumber) ? getCustomerByCardNo(aCardNumber, aIdFactory, aDbRes, false) : getCustomerWithAccountByCardNo(aCardNumber,
					lAccountId, false, aIdFactory, aDbRes, false);
			int cnt = 0;
			UdrIdentifier lFoundCustomerId = null;
			// Counts the rows and keeps the last id; the id is used only when the count is 1.
			while (lCustomerIterator.next()) {
				cnt += 1;
				lFoundCustomerId = lCustomerIterator.getCurrentValue().getFieldIdentifierValue("customerid");
			}
			lCustomerIterator.close();

			switch (cnt) {
			case 0:
				break;
			case 1:
				int iCust = aIdFactory.getIntFromId(lFoundCustomerId);
				String sqlOrder = "UPDATE Customer SET discountrate = :drate ,lastupdate = getdate() WHERE customerid = :custid";
				ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
				lParams.add(TSqlDbNamedFactory.createParam("custid", iCust));
				lParams.add(TSqlDbNamedFactory.createParam("drate", aDiscountRate.asBigDecimal()));

				TSqlDbNamedFactory.write(aDbRes, sqlOrder, lParams, "", false);
				break;
			default:
				break;
			}

		} catch (ESqlDbException e) {
			throw new ESqlDbException("Update rabatu na karcie klienta", e);
		} catch (UdrException e) {
			throw new ESqlDbException("Update rabatu na karcie klienta", e);
		} finally {
			if (aAutoRelease) {
				aDbRes.release();
			}
		}

	}

	/**
	 * Turns the out-of-resources failure into SqlDbNoneTransactionException, so callers need only
	 * one catch for a failed start.
	 */
	private static void locStartTransaction(ISqlDbResource aDbRes) throws SqlDbNoneTransactionException {
		try {
			aDbRes.startTransaction();
		} catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Commit failures are printed and not thrown, so the caller cannot tell a failed commit from a
	 * successful one.
	 */
	private static void locCommitTransaction(ISqlDbResource aDbRes) {
		try {
			aDbRes.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rollback failures are likewise printed and not thrown, so a rollback inside an error handler
	 * never replaces the original exception.
	 */
	private static void locRollbackTransaction(ISqlDbResource aDbRes) {
		try {
			aDbRes.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the account first and then reads its customer with accounts; a missing account is an
	 * error.
	 */
	public static UdrStruct customerReadByAccountId(UdrIdentifier aAccountId, IUdrIdFactory aIdFactory, ISqlDbResource aDbRes, boolean aAutoRelease) throws ESqlDbException {
		try {
			Pos72CustomerAccount lAccount = Pos72CustomerAccount.wczytajWgId(aDbRes, Integer.valueOf(aIdFactory.getIntFromId(aAccountId)), false, false);
			if (lAccount == null) {
				throw new ESqlDbException("Nie znaleziono klienta posiadaj\u0105cego konto : " + aIdFactory.getIntFromId(aAccountId));
			}
			return customerReadById(aIdFactory.createFromInt(lAccount.getCustomerId()), aDbRes, aIdFactory, true, false);
		} catch (Throwable lEx) {
			throw new ESqlDbException(lEx.getMessage(), lEx);
		} finally {
			if (aAutoRelease) {
				aDbRes.release();
			}
		}
	}

	/**
	 * Converter for getCustomerWithAccountByCardNo: the customer id from column 0 as an
	 * identifier, and the card type parsed from the text of column 1.
	 */
	private static class TLocCardWithAccountByCardNumberConverter implements UdrRowConverter {

		private IUdrIdFactory idFactory = null;

		public TLocCardWithAccountByCardNumberConverter(IUdrIdFactory aIdFactory) {
			idFactory = aIdFactory;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aBaseMap) {
			UdrColumnMap lMapFull = UdrFactory.createColumnMap();
			lMapFull.put("customerid", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			lMapFull.put("CustomerCardType", TSqlDbFactory.createColumnMapItem(1, FieldType.INTEGER));
			return lMapFull;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aMap, Object[] aRow) throws UdrException {

			UdrIdentifier cust = idFactory.createFromInt(UdrFactory.getValueAsInteger(aRow[aMap.get("customerid").getColumnNumber()]));
			Integer lCardType = Integer.valueOf(aRow[aMap.get("CustomerCardType").getColumnNumber()].toString());

			Object ret[] = new Object[2];
			ret[0] = cust;
			ret[1] = lCardType;

			return ret;
		}

	}

	/**
	 * Builds one customer struct per main Customer row, with side tables merged in by the parent
	 * class under the names given to addExtIterator. The positions filled by convertRow must match
	 * the map built by convertColumnMap.
	 */
	private static class TMultisetCustomerConverter extends TMultisetRowConverter {

		/**
		 * This field hides the outer class's shared factory, so inside the converter the factory
		 * passed to the constructor is used.
		 */
		private IUdrIdFactory locIdFactory = null;
		private ISqlDbResource locDbRes = null;
		/**
		 * Map of the merged input row from the parent class. convertColumnMap saves it and
		 * convertRow needs it, so convertColumnMap has to run first.
		 */
		private UdrColumnMap locInnerMap = null;
		private boolean isSupportCustomerAccount = false;
		private boolean addCustomerAccountSynch = false;

		/**
		 * isSupportCustomerAccount switches plates to the plate table. Together with
		 * addCustomerAccountSynch it adds five synchronisation tables.
		 */
		public TMultisetCustomerConverter(ISqlDbResource aDbRes, IUdrIdFactory aIdFactory, boolean isSupportCustomerAccount, boolean addCustomerAccountSynch) {
			super();
			locIdFactory = aIdFactory;
			locDbRes = aDbRes;
			this.isSupportCustomerAccount = isSupportCustomerAccount;
			this.addCustomerAccountSynch = addCustomerAccountSynch;

		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aMap) {
			// Output layout: 40 fixed columns from CustomerId to ShopNumber, then five
			// synchronisation tables only when both flags are set, then CustomerDescription, the
			// two transfer names and IsPerson. Example: 44 columns without the synchronisation
			// tables and 49 with them.
			locInnerMap = super.convertColumnMap(aMap);

			UdrColumnMap lMap = UdrFactory.createColumnMap();

			int lIdx = 0;
			lMap.put("CustomerId", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.IDENTIFIER));
			lIdx++;
			lMap.put("IsDeleted", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("Name", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("City", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("ZIPCode", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Street", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("House", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("BankName", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("BankAccount", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("NIP", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("PhoneNumber", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Email", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Cards", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
			lIdx++;
			lMap.put("Creation", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.DATE));
			lIdx++;
			lMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.DATE));
			lIdx++;
			lMap.put("DiscountLevel", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;
			lMap.put("LoyaltyPoints", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BIGDECIMAL));
			lIdx++;
			lMap.put("DiscountRate", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BIGDECIMAL));
			lIdx++;
			lMap.put("IsRetailCustomer", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsCustomer", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsManufacturer", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsSupplier", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsShop", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsCentralStore", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("AbbrevName", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("DefaultPaymentForm", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;
			lMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("LicensePlates", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
			lIdx++;
			lMap.put("CarDriverNames", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
			lIdx++;
			lMap.put("DefaultPriceLevel", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;
			lMap.put("DefaultPaymentTerm", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;
			lMap.put("Apartment", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Poczta", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Wojewodztwo", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Powiat", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Gmina", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("CountryId", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.IDENTIFIER));
			lIdx++;
			lMap.put("KrajKod", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("KrajNazwa", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;

			lMap.put("ShopNumber", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;

			// kolumny kont klienta tylko przy synchronizacji kont
			if ((addCustomerAccountSynch) && (isSupportCustomerAccount)) {
				lMap.put("CustomerAccountSynch", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;

				lMap.put("CustomerAccountMother", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;

				lMap.put("CustomerAccountChild", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;

				lMap.put("CustomerPersonTypeSynch", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;

				lMap.put("CustomerConsentSynch", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;
			} // end if

			lMap.put("CustomerDescription", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
			lIdx++;

			lMap.put("NameOntransfer1", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;

			lMap.put("NameOntransfer2", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;

			lMap.put("IsPerson", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;

			return lMap;
		}

    @Override
    public Object[] convertRow(
            UdrRowConverter.UdrColumnMap map,
            Object[] rowValues)
            throws UdrException {
      // Wyci±gnij definicje pol zapisan± w wewnetrznej mapie
      UdrStruct struct = new TUdrStructResultSetRow(super.convertRow(locInnerMap, rowValues), locInnerMap);

      Object result = null;
      // Przepisz zawartosc pol do zewnetrznej mapy jako obiekt
      int iMap = 43 + (isSupportCustomerAccount & addCustomerAccountSynch ? 5 : 0) + 1;
      Object[] values = new Object[iMap];
      values[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("CustomerId")));
      INumber iLoyaltyPoint = TNumbersFactory.ZERO;
      // The stored IsActive is inverted into IsDeleted.
      values[1] = (struct.getFieldIntegerValue("IsActive") == 1 ? new Boolean(false) : new Boolean(true));
      values[2] = (struct.getFieldStringValue("Name") != null) ? struct.getFieldStringValue("Name") : ""; // Customer Name
      values[3] = (struct.getFieldStringValue("Town") != null) ? struct.getFieldStringValue("Town") : "";
      values[4] = (struct.getFieldStringValue("PostalCode") != null) ? struct.getFieldStringValue("PostalCode") : "";
      values[5] = (struct.getFieldStringValue("Street") != null) ? struct.getFieldStringValue("Street") : "";
      values[6] = (struct.getFieldStringValue("House") != null) ? struct.getFieldStringValue("House") : "";
      values[7] = (struct.getFieldStringValue("BankName") != null) ? struct.getFieldStringValue("BankName") : "";
      values[8] = (struct.getFieldStringValue("BankAccount") != null) ? struct.getFieldStringValue("BankAccount") : "";
      values[9] = (struct.getFieldStringValue("Nip") != null) ? struct.getFieldStringValue("Nip") : "";
      values[10] = (struct.getFieldStringValue("Phone") != null) ? struct.getFieldStringValue("Phone") : "";
      values[11] = (struct.getFieldStringValue("Email") != null) ? struct.getFieldStringValue("Email") : "";

      //Table CardTable
      TBaseUdrTable tbCardTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      UdrStruct ucsFieldTable;
      TBasicUdrStruct tbArrayAddCardTable;
      UdrTable udtTableUdrStruct = struct.getFieldTableValue("CustomerCard");
      // A missing card IsActive counts as deleted, and the card's ValidUntil is emitted under the
      // name Date.
      for (int iTabCard = 0; iTabCard < udtTableUdrStruct.getCount(); iTabCard++) {
        ucsFieldTable = (UdrStruct) udtTableUdrStruct.getValue(iTabCard);
        tbArrayAddCardTable = new TBasicUdrStruct();
        // Je¶li nie podano CustomerCardId to nie uzupe³nia pola
        if (ucsFieldTable.getFieldObjectValue("CustomerCardId") != null) {
          tbArrayAddCardTable.addIdentifierValue("CustomerCardId",
                  locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(ucsFieldTable.getFieldObjectValue("CustomerCardId"))));
          if (ucsFieldTable.getFieldObjectValue("IsActive") != null) {
            tbArrayAddCardTable.addBooleanValue("IsDeleted", new Boolean((TNumbersFactory.createNumber(ucsFieldTable.getFieldObjectValue("IsActive").toString())).asInt() == 0 ? true : false));
          } else {
            tbArrayAddCardTable.addBooleanValue("IsDeleted", true);
          }
          tbArrayAddCardTable.addIdentifierValue("CustomerId",
                  locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("CustomerId"))));
          tbArrayAddCardTable.addStringValue("CardCode",
                  (ucsFieldTable.getFieldObjectValue("CardCode") != null) ? ucsFieldTable.getFieldObjectValue("CardCode").toString() : "");
          tbArrayAddCardTable.addIntegerValue("CardType", (ucsFieldTable.getFieldObjectValue("CardType") != null) ? ((Integer) ucsFieldTable.getFieldObjectValue("CardType")).intValue() : 0);
          // A missing date becomes null for customers with account support and the current time
          // otherwise.
          if (ucsFieldTable.getFieldObjectValue("ValidFrom") != null) {
            tbArrayAddCardTable.addDateValue("ValidFrom", (Date) ucsFieldTable.getFieldObjectValue("ValidFrom"));
          } else if (isSupportCustomerAccount) {
            tbArrayAddCardTable.addDateValue("ValidFrom", null);
          } else {
            tbArrayAddCardTable.addDateValue("ValidFrom", new Date());
          }
          if (ucsFieldTable.getFieldObjectValue("ValidUntil") != null) {
            tbArrayAddCardTable.addDateValue("Date", (Date) ucsFieldTable.getFieldObjectValue("ValidUntil"));
          } else if (isSupportCustomerAccount) {
            tbArrayAddCardTable.addDateValue("Date", null);
          } else {
            tbArrayAddCardTable.addDateValue("Date", new Date());
          }
          if (ucsFieldTable.hasField("Invalidated")) {
            if (ucsFieldTable.getFieldDateValue("Invalidated") != null) {
              tbArrayAddCardTable.addDateValue("invalidated", ucsFieldTable.getFieldDateValue("Invalidated"));
            }
          }
          if (ucsFieldTable.hasField("AccountId")) {
            if (ucsFieldTable.getFieldBigDecimalValue("AccountId") != null) {
              tbArrayAddCardTable.addIdentifierValue("AccountId", locIdFactory.createFromInt(ucsFieldTable.getFieldBigDecimalValue("AccountId").intValue()));
            } else {
              tbArrayAddCardTable.addIdentifierValue("AccountId", null);
            }
          } else {
            tbArrayAddCardTable.addIdentifierValue("AccountId", null);
          }
          tbArrayAddCardTable.addBooleanValue("Lock", (ucsFieldTable.getFieldIntegerValue("IsSuspended").intValue() == 1 ? new Boolean(true) : new Boolean(false)));
          // Card descriptions and the owner are added only with addCustomerAccountSynch.
          if (addCustomerAccountSynch == true) {
            tbArrayAddCardTable.addStringValue("desc1", ucsFieldTable.getFieldStringValue("desc1"));
            tbArrayAddCardTable.addStringValue("desc2", ucsFieldTable.getFieldStringValue("desc2"));
            tbArrayAddCardTable.addStringValue("owner", ucsFieldTable.getFieldStringValue("owner"));
          }
          tbCardTable.addElement(tbArrayAddCardTable);
        }
      }
      values[12] = tbCardTable;

      values[13] = struct.getFieldDateValue("Creation");

      values[14] = struct.getFieldDateValue("LastUpdate");     // Jest czas LastUpdate

      values[15] = struct.getFieldIntegerValue("LevelNumber"); // Jest przypisanie do poziomu ceny
      if (struct.getFieldObjectValue("LoyaltyPoints") != null)
      {
        values[16] = struct.getFieldBigDecimalValue("LoyaltyPoints");
      } else {
        values[16] = null;
      }
      // A null discount rate is sent as zero.
      values[17] = struct.getFieldBigDecimalValue("DiscountRate"); // Jest parametr DiscountRate
      if (values[17] == null) {
        values[17] = new BigDecimal(0);
      }
      // Missing type flags default to true for retail customer and to false for the other types.
      int iIsRetailCustomer = 1;
      if (struct.hasField("IsRetailCustomer")) {
        if (struct.getFieldObjectValue("IsRetailCustomer") != null) {
          iIsRetailCustomer = struct.getFieldIntegerValue("IsRetailCustomer"); //Tu jest odpowiedzialnoæ klienta na Retail
        }
      }
      values[18] = (iIsRetailCustomer == 1 ? new Boolean(true) : new Boolean(false));

      int iIsCustomer = 0;
      if (struct.hasField("IsCustomer")) {
        if (struct.getFieldObjectValue("IsCustomer") != null) {
          iIsCustomer = struct.getFieldIntegerValue("IsCustomer"); //Tu jest odpowiedzialnoæ klienta na Klient
        }
      }
      values[19] = (iIsCustomer == 1 ? new Boolean(true) : new Boolean(false));

      int iIsManufacturer = 0;
      if (struct.hasField("IsManufacturer")) {
        if (struct.getFieldObjectValue("IsManufacturer") != null) {
          iIsManufacturer = struct.getFieldIntegerValue("IsManufacturer"); //Tu jest odpowiedzialnoæ klienta na Producenta	
        }
      }
      values[20] = (iIsManufacturer == 1 ? new Boolean(true) : new Boolean(false));

      int iIsSupplier = 0;
      if (struct.hasField("IsSupplier")) {
        if (struct.getFieldObjectValue("IsSupplier") != null) {
          iIsSupplier = struct.getFieldIntegerValue("IsSupplier"); //Tu jest odpowiedzialnoæ klienta na Dostawca
        }
      }
      values[21] = (iIsSupplier == 1 ? new Boolean(true) : new Boolean(false));

      int iIsShop = 0;
      if (struct.hasField("IsShop")) {
        if (struct.getFieldObjectValue("IsShop") != null) {
          iIsShop = struct.getFieldIntegerValue("IsShop"); //Tu jest odpowiedzialnoæ klienta na Sklep
        }
      }
      values[22] = (iIsShop == 1 ? new Boolean(true) : new Boolean(false));

      int iIsCentralStore = 0;
      if (struct.hasField("IsCentralStore")) {
        if (struct.getFieldObjectValue("IsCentralStore") != null) {
          iIsCentralStore = struct.getFieldIntegerValue("IsCentralStore"); //Tu jest odpowiedzialnoæ klienta na Magazyn g³Ã³wny
        }
      }
      values[23] = (iIsCentralStore == 1 ? new Boolean(true) : new Boolean(false));

      if ((struct.hasField("AbbrevName"))
              && (struct.getFieldObjectValue("AbbrevName") != null)) {
        values[24] = struct.getFieldStringValue("AbbrevName");
      } else {
        values[24] = "";
      }

      if ((struct.hasField("DefaultPaymentForm"))
              && (struct.getFieldObjectValue("DefaultPaymentForm") != null)) {

        values[25] = struct.getFieldIntegerValue("DefaultPaymentForm");
      } else {
        values[25] = null;
      }

      if ((struct.hasField("ExternalId"))
              && (struct.getFieldObjectValue("ExternalId") != null)) {
        values[26] = struct.getFieldStringValue("ExternalId");
      } else {
        values[26] = "";
      }

//#27 LicensePlateTable
      TBaseUdrTable tbLicensePlateTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      UdrTable udLicencePlate;

      // Plates come from the LicensePlateTable side rows for customers with account support.
      // Otherwise they come from description type 1 split on semicolons, one struct per number
      // holding only NumberOrg.
      if (isSupportCustomerAccount) {

        // Przepisuj tablicê tabilic do tablicy struktur UDR
        if (struct.hasField("LicensePlateTable")) {
          udLicencePlate = struct.getFieldTableValue("LicensePlateTable");
          for (int i = 0; i < udLicencePlate.getCount(); i++) {
            tbLicensePlateTable.addElement((UdrStruct) udLicencePlate.getValue(i));
          }
        }
      } else {
        // przekazuje NumberOrg
        String tablicaRySo = TDbLibCustomerDescription.read(struct.getFieldTableValue("CustomerDescription")).get(Integer.toString(1)); //zwraca String
        if (tablicaRySo == null) {
          tablicaRySo = "";
        }
        String tabStrRySo[] = TTools.strSplit(tablicaRySo, ";");
        TBasicUdrStruct tbLicencePlateDescription;
        for (String strNumberOrg : tabStrRySo) {
          tbLicencePlateDescription = new TBasicUdrStruct();
          tbLicencePlateDescription.addStringValue("NumberOrg", strNumberOrg);
          tbLicensePlateTable.addElement(tbLicencePlateDescription);
        }
      }
      values[27] = tbLicensePlateTable;

      //Zestaw nr sklepow
      values[28] = new TBaseUdrTable(UdrStruct.FieldType.STRING);
      // Defaults: price level 1 and, in this converter, payment term 1.
      Integer iDefaultPriceLevel = new Integer(1);
      if (struct.hasField("DefaultPriceLevel")) {
        if (struct.getFieldObjectValue("DefaultPriceLevel") != null) {
          iDefaultPriceLevel = struct.getFieldIntegerValue("DefaultPriceLevel");
        }
      }
      values[29] = iDefaultPriceLevel;

      Integer iDefaultPaymentTerm = new Integer(1);
      if (struct.hasField("DefaultPaymentTerm")) {
        if (struct.getFieldObjectValue("DefaultPaymentTerm") != null) {
          iDefaultPaymentTerm = struct.getFieldIntegerValue("DefaultPaymentTerm");
        }
      }
      //#30 default payment term
      values[30] = iDefaultPaymentTerm;

      //rozbijanie adresu
      String strAdres = "";
      if ((struct.hasField("Apartment"))
              && (struct.getFieldObjectValue("Apartment") != null)) {
        strAdres = struct.getFieldStringValue("Apartment");
      }
      values[31] = strAdres;

      strAdres = "";
      if ((struct.hasField("Poczta"))
              && (struct.getFieldObjectValue("Poczta") != null)) {
        strAdres = struct.getFieldStringValue("Poczta");
      }
      values[32] = strAdres;

      strAdres = "";
      if ((struct.hasField("Wojewodztwo"))
              && (struct.getFieldObjectValue("Wojewodztwo") != null)) {
        strAdres = struct.getFieldStringValue("Wojewodztwo");
      }
      values[33] = strAdres;

      strAdres = "";
      if ((struct.hasField("Powiat"))
              && (struct.getFieldObjectValue("Powiat") != null)) {
        strAdres = struct.getFieldStringValue("Powiat");
      }
      values[34] = strAdres;

      strAdres = "";
      if ((struct.hasField("Gmina"))
              && (struct.getFieldObjectValue("Gmina") != null)) {
        strAdres = struct.getFieldStringValue("Gmina");
      }
      values[35] = strAdres;
      //CountryId, Code, Name
      int iVal = 35;
      // Slots 36 to 38 hold CountryId, code and name. The country row is read once per customer,
      // and any failure there is wrapped in UdrException.
      values[++iVal] = null;
      values[++iVal] = "";
      values[++iVal] = "";
      if ((struct.hasField("CountryId"))
              && (struct.getFieldObjectValue("CountryId") != null)) {
        int iCountry = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("CountryId"));
        values[iVal - 2] = locIdFactory.createFromInt(iCountry);
        try {
          Pos72Country country = Pos72Country.wczytaj(locDbRes, iCountry, false);
          values[iVal - 1] = country.getCode();
          values[iVal] = country.getName();
        } catch (Throwable e) {
          throw new UdrException(e.getMessage(), e);
        }
      }

      //#39 ShopNumber
      ++iVal;
      // Slot 39 stays null when ShopNumber is missing.
      if ((struct.hasField("ShopNumber"))
              && (struct.getFieldObjectValue("ShopNumber") != null)) {
        values[iVal] = UdrFactory.getKeyIdAsInt(struct.getFieldObjectValue("ShopNumber"));
      }

      // Slots 40 to 44 are filled only when both flags are set; a missing table leaves its slot
      // null.
      if ((addCustomerAccountSynch == true)
              & (isSupportCustomerAccount)) {
        // CustomerAccountSynch,CustomerAccountMother,CustomerAccountChild,CustomerPersonTypeSynch,CustomerConsentSynch
        String strData = "CustomerAccountSynch";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }
        strData = "CustomerAccountMother";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }
        strData = "CustomerAccountChild";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }

        strData = "CustomerPersonTypeSynch";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }

        strData = "CustomerConsentSynch";
        ++iVal;
        if ((struct.hasField(strData))
                && (struct.getFieldObjectValue(strData) != null)) {
          values[iVal] = struct.getFieldTableValue(strData);
        }
      }

      // Customerdescription
      ++iVal;
      // CustomerDescription follows at slot 40 or 45, then the two transfer names and IsPerson.
      if ((struct.hasField("CustomerDescription"))
              && (struct.getFieldObjectValue("CustomerDescription") != null)) {
        values[iVal] = struct.getFieldTableValue("CustomerDescription");

      }

      String strDana = null;
      String strData = "NameOntransfer1";
      if ((struct.hasField(strData))
              && (struct.getFieldStringValue(strData) != null)) {
        strDana = struct.getFieldStringValue(strData);
      }
      values[++iVal] = strDana;
      strDana = null;

      strData = "NameOntransfer2";
      if ((struct.hasField(strData))
              && (struct.getFieldStringValue(strData) != null)) {
        strDana = struct.getFieldStringValue(strData);
      }
      values[++iVal] = strDana;

      // The IsPerson slot is cleared first and set only when a value is present; only 1 counts as
      // true.
      values[++iVal] = null;

      strData = "IsPerson";
      if ((struct.hasField(strData))
              && (struct.getFieldObjectValue(strData) != null)) {
        if (struct.getFieldIntegerValue(strData) == 1) {
          values[iVal] = new Boolean(true);
        } else {
          values[iVal] = new Boolean(false);
        }
        ++iVal;
      }

      return values;
    }

	}

  /**
   * Folds the joined rows of one customer into the 59-slot layout of convertColumnMap. Row 0 gives
   * the customer fields, and every row may add a card or an account. Several slots need extra
   * queries per customer: the configuration setting, plates or driver names, the country,
   * descriptions and, depending on the flags, consents, person types, events and bank accounts.
   */
  private static class TCustomerVerticalConverter implements UdrVerticalConverter {

    private IUdrIdFactory locIdFactory = null;
    /**
     * Builds the Cards table from the card columns; when false, slot 12 stays an empty table.
     */
    private boolean withCardsDiscoundAndTime;
    /**
     * Fills slot 32 with the distinct accounts and keeps null card dates as null instead of the
     * current time.
     */
    private boolean locAddCustomerAccount = false;
    private ISqlDbResource dbRes;
    /**
     * Adds description types 6 and 8, which fill slots 42 and 43.
     */
    private boolean readInfoAboutTaxPayer = false;
    /**
     * Reads consents, person types and bank accounts into slots 54, 55 and 58.
     */
    private boolean readConsent = false;
    /**
     * Set from the constructor's last flag; adds the EventPerson table in slot 56.
     */
    private boolean isForDataExchange = false;

    public TCustomerVerticalConverter(final IUdrIdFactory udrIdFactory, final boolean addCustomerCardsDiscoundAndTime, final boolean addCustomerAccount,
            final boolean readInfoAboutTaxPayer, final boolean readConsent, final boolean addCustomerMotherAndChildAccount, final ISqlDbResource dbRes) {
      this.locIdFactory = udrIdFactory;
      this.withCardsDiscoundAndTime = addCustomerCardsDiscoundAndTime;
      this.locAddCustomerAccount = addCustomerAccount;
      this.readInfoAboutTaxPayer = readInfoAboutTaxPayer;
      this.readConsent = readConsent;
      this.isForDataExchange = addCustomerMotherAndChildAccount;
      this.dbRes = dbRes;
    }

        /**
         * The incoming map is never read, so every call yields a fresh map with the same 59
         * columns, indexed 0 to 57, whatever the source supplied.
         */
        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap columns) {
            UdrColumnMap column_map = UdrFactory.createColumnMap();
            column_map.put("CustomerId", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
            column_map.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1, FieldType.BOOLEAN));
            column_map.put("Name", TSqlDbFactory.createColumnMapItem(2, FieldType.STRING));
            column_map.put("City", TSqlDbFactory.createColumnMapItem(3, FieldType.STRING));
            column_map.put("ZIPCode", TSqlDbFactory.createColumnMapItem(4, FieldType.STRING));
            column_map.put("Street", TSqlDbFactory.createColumnMapItem(5, FieldType.STRING));
            column_map.put("House", TSqlDbFactory.createColumnMapItem(6, FieldType.STRING));
            column_map.put("BankName", TSqlDbFactory.createColumnMapItem(7, FieldType.STRING));
            column_map.put("BankAccount", TSqlDbFactory.createColumnMapItem(8, FieldType.STRING));
            column_map.put("NIP", TSqlDbFactory.createColumnMapItem(9, FieldType.STRING));
            column_map.put("PhoneNumber", TSqlDbFactory.createColumnMapItem(10, FieldType.STRING));
            column_map.put("Email", TSqlDbFactory.createColumnMapItem(11, FieldType.STRING));
            column_map.put("Cards", TSqlDbFactory.createColumnMapItem(12, FieldType.TABLE));
            column_map.put("Creation", TSqlDbFactory.createColumnMapItem(13, FieldType.DATE));
            column_map.put("LastUpdate", TSqlDbFactory.createColumnMapItem(14, FieldType.DATE));
            column_map.put("DiscountLevel", TSqlDbFactory.createColumnMapItem(15, FieldType.INTEGER));
            column_map.put("LoyaltyPoints", TSqlDbFactory.createColumnMapItem(16, FieldType.BIGDECIMAL));
            column_map.put("DiscountRate", TSqlDbFactory.createColumnMapItem(17, FieldType.BIGDECIMAL));
            column_map.put("IsRetailCustomer", TSqlDbFactory.createColumnMapItem(18, FieldType.BOOLEAN));
            column_map.put("IsCustomer", TSqlDbFactory.createColumnMapItem(19, FieldType.BOOLEAN));
            column_map.put("IsManufacturer", TSqlDbFactory.createColumnMapItem(20, FieldType.BOOLEAN));
            column_map.put("IsSupplier", TSqlDbFactory.createColumnMapItem(21, FieldType.BOOLEAN));
            column_map.put("IsShop", TSqlDbFactory.createColumnMapItem(22, FieldType.BOOLEAN));
            column_map.put("IsCentralStore", TSqlDbFactory.createColumnMapItem(23, FieldType.BOOLEAN));
            column_map.put("AbbrevName", TSqlDbFactory.createColumnMapItem(24, FieldType.STRING));
            column_map.put("DefaultPaymentForm", TSqlDbFactory.createColumnMapItem(25, FieldType.INTEGER));
            column_map.put("ExternalId", TSqlDbFactory.createColumnMapItem(26, FieldType.STRING));
            column_map.put("LicensePlates", TSqlDbFactory.createColumnMapItem(27, FieldType.TABLE));
            column_map.put("CarDriverNames", TSqlDbFactory.createColumnMapItem(28, FieldType.TABLE));
            column_map.put("DefaultPriceLevel", TSqlDbFactory.createColumnMapItem(29, FieldType.INTEGER));
            column_map.put("DefaultPaymentTerm", TSqlDbFactory.createColumnMapItem(30, FieldType.INTEGER));
            column_map.put("ShopNumber", TSqlDbFactory.createColumnMapItem(31, FieldType.INTEGER));
            column_map.put("Accounts", TSqlDbFactory.createColumnMapItem(32, FieldType.TABLE));
            column_map.put("IsActive", TSqlDbFactory.createColumnMapItem(33, FieldType.INTEGER));
            column_map.put("Apartment", TSqlDbFactory.createColumnMapItem(34, FieldType.STRING));
            column_map.put("Poczta", TSqlDbFactory.createColumnMapItem(35, FieldType.STRING));
            column_map.put("Wojewodztwo", TSqlDbFactory.createColumnMapItem(36, FieldType.STRING));
            column_map.put("Powiat", TSqlDbFactory.createColumnMapItem(37, FieldType.STRING));
            column_map.put("Gmina", TSqlDbFactory.createColumnMapItem(38, FieldType.STRING));
            column_map.put("CountryId", TSqlDbFactory.createColumnMapItem(39, FieldType.IDENTIFIER));
            column_map.put("KrajKod", TSqlDbFactory.createColumnMapItem(40, FieldType.STRING));
            column_map.put("KrajNazwa", TSqlDbFactory.createColumnMapItem(41, FieldType.STRING));
            column_map.put("IsCustomerIsTaxPayer", TSqlDbFactory.createColumnMapItem(42, FieldType.BOOLEAN));
            column_map.put("IsCustomerConnectedTaxPayer", TSqlDbFactory.createColumnMapItem(43, FieldType.IDENTIFIER));
            column_map.put("CountryExtId", TSqlDbFactory.createColumnMapItem(44, FieldType.STRING));
            column_map.put("ZgodaPrzetwarzania", TSqlDbFactory.createColumnMapItem(45, FieldType.BOOLEAN));
            column_map.put("CzynnyPodatnikUE", TSqlDbFactory.createColumnMapItem(46, FieldType.BOOLEAN));
            column_map.put("CzynnyPodatnikNonUE", TSqlDbFactory.createColumnMapItem(47, FieldType.BOOLEAN));
            column_map.put("CzynnyPodatnikVat", TSqlDbFactory.createColumnMapItem(48, FieldType.INTEGER));
            column_map.put("BlokadaSprzedazy", TSqlDbFactory.createColumnMapItem(49, FieldType.BOOLEAN));
            column_map.put("NameOnTransfer1", TSqlDbFactory.createColumnMapItem(50, FieldType.STRING));
            column_map.put("NameOnTransfer2", TSqlDbFactory.createColumnMapItem(51, FieldType.STRING));
            column_map.put("CzynnyPodatnikVatDataSpr", TSqlDbFactory.createColumnMapItem(52, FieldType.DATE));
            column_map.put("IsPerson", TSqlDbFactory.createColumnMapItem(53, FieldType.BOOLEAN));
            column_map.put("Consents", TSqlDbFactory.createColumnMapItem(54, FieldType.TABLE));
            column_map.put("PersonTypes", TSqlDbFactory.createColumnMapItem(55, FieldType.TABLE));
            column_map.put("EventPerson", TSqlDbFactory.createColumnMapItem(56, FieldType.TABLE));
            // New columns go after the last one (BankAccounts, 58) with the next index.
            column_map.put("SettlementPeriod", TSqlDbFactory.createColumnMapItem(57, FieldType.STRING));
            column_map.put("BankAccounts", TSqlDbFactory.createColumnMapItem(58, FieldType.TABLE));
            return column_map;
        }
		

		/**
		 * Here udrColumnMap describes the SQL columns, so it is looked up by names such as Town,
		 * Nip and LevelNumber, while the output slots follow the names of convertColumnMap.
		 * odbcTableRows holds all rows of one customer as grouped by isNewRow.
		 */
		@Override
		public Object[] convertRowList(UdrRowConverter.UdrColumnMap udrColumnMap, ArrayList<Object[]> odbcTableRows)
				throws UdrException {
			
			// The array has 59 slots, and each index is a fixed position the consumer reads by
			// number. Some slots (for example 42, 45 to 49) are only defaulted here and may be
			// overwritten further down, so any slot set twice keeps its last value.
			Object[] presentationTableRow = new Object[59];
			
			presentationTableRow[0] = locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt((odbcTableRows.get(0)[udrColumnMap.get("CustomerId").getColumnNumber()])));
			INumber locNum = TNumbersFactory.ZERO;
			
			Boolean isDeleted = false; 
			// Any IsActive other than 1 marks the customer as deleted.
			if (((Integer) odbcTableRows.get(0)[udrColumnMap.get("IsActive").getColumnNumber()]) != 1) {
				isDeleted = new Boolean(true);
			}
				
			presentationTableRow[1] = isDeleted;
			String name = "";
			presentationTableRow[2] = odbcTableRows.get(0)[udrColumnMap.get("Name").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Name").getColumnNumber()].toString(): "";
			String town = "";
			
			presentationTableRow[3] = odbcTableRows.get(0)[udrColumnMap.get("Town").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Town").getColumnNumber()].toString(): "";
			
			String postalCode = "";
			presentationTableRow[4] = odbcTableRows.get(0)[udrColumnMap.get("PostalCode").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("PostalCode").getColumnNumber()].toString(): "";
			
			String street = "";
			presentationTableRow[5] = odbcTableRows.get(0)[udrColumnMap.get("Street").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Street").getColumnNumber()].toString(): "";
			
			String house = "";
			presentationTableRow[6] = odbcTableRows.get(0)[udrColumnMap.get("House").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("House").getColumnNumber()].toString(): "";
			
			String bankName = "";
			presentationTableRow[7] = odbcTableRows.get(0)[udrColumnMap.get("BankName").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("BankName").getColumnNumber()].toString(): "";
			
			String bankAccount = "";
			presentationTableRow[8] = odbcTableRows.get(0)[udrColumnMap.get("BankAccount").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("BankAccount").getColumnNumber()].toString(): "";
			
			String nip = "";
			presentationTableRow[9] = odbcTableRows.get(0)[udrColumnMap.get("Nip").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Nip").getColumnNumber()].toString(): "";
			
			String phone = "";
			presentationTableRow[10] = odbcTableRows.get(0)[udrColumnMap.get("Phone").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Phone").getColumnNumber()].toString(): "";
			
			String email = "";
			presentationTableRow[11] = odbcTableRows.get(0)[udrColumnMap.get("Email").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Email").getColumnNumber()].toString(): "";
			
			presentationTableRow[12] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			//wypelnienie UdrTableRow karta klienta jesli zostanie wymagane
			presentationTableRow[13] = (Date) odbcTableRows.get(0)[udrColumnMap.get("Creation").getColumnNumber()];
			presentationTableRow[14] = (Date) odbcTableRows.get(0)[udrColumnMap.get("LastUpdate").getColumnNumber()];
			presentationTableRow[15] = (Integer) odbcTableRows.get(0)[udrColumnMap.get("LevelNumber").getColumnNumber()];

			if (withCardsDiscoundAndTime){
				TBaseUdrTable udrTableCards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				for (int i=0; i<odbcTableRows.size(); i++){
				
					TBasicUdrStruct presentationTableRowCard = new TBasicUdrStruct(); 
					// Card rows are those with a CustomerCardId. With the account join, a row
					// without a card still carries its account.
					if(odbcTableRows.get(i)[udrColumnMap.get("CustomerCardId").getColumnNumber()] != null){
						presentationTableRowCard.addIdentifierValue("CustomerCardId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt((odbcTableRows.get(i)[udrColumnMap.get("CustomerCardId").getColumnNumber()]))));
						if (odbcTableRows.get(i)[udrColumnMap.get("CardIsActive").getColumnNumber()] != null){
							presentationTableRowCard.addBooleanValue("IsDeleted",(TNumbersFactory.createNumber(odbcTableRows.get(i)[udrColumnMap.get("CardIsActive").getColumnNumber()].toString()).asInt() == 0)?new Boolean(true):new Boolean(false));
						}
						else{
							presentationTableRowCard.addBooleanValue("IsDeleted",true);
						}
						presentationTableRowCard.addIdentifierValue("CustomerId", locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt((odbcTableRows.get(i)[udrColumnMap.get("CustomerId").getColumnNumber()]))));
						presentationTableRowCard.addStringValue("CardCode", odbcTableRows.get(i)[udrColumnMap.get("CardCode").getColumnNumber()]!= null? odbcTableRows.get(i)[udrColumnMap.get("CardCode").getColumnNumber()].toString(): "");
						// Null dates stay null in account mode and otherwise become the current
						// time; ValidUntil is sent under the name Date.
						if(odbcTableRows.get(i)[udrColumnMap.get("ValidFrom").getColumnNumber()] != null)
							presentationTableRowCard.addDateValue("ValidFrom",(Date) odbcTableRows.get(i)[udrColumnMap.get("ValidFrom").getColumnNumber()]);
						else if (locAddCustomerAccount)
							presentationTableRowCard.addDateValue("ValidFrom",null);
						else
							presentationTableRowCard.addDateValue("ValidFrom",new Date());
						if(odbcTableRows.get(i)[udrColumnMap.get("ValidUntil").getColumnNumber()] != null)
							presentationTableRowCard.addDateValue("Date",(Date) odbcTableRows.get(i)[udrColumnMap.get("ValidUntil").getColumnNumber()]);
						else if (locAddCustomerAccount)
							presentationTableRowCard.addDateValue("Date",null);
						else
							presentationTableRowCard.addDateValue("Date",new Date());
						Boolean isSuspended = false;
						if (((Integer) odbcTableRows.get(i)[udrColumnMap.get("IsSuspended").getColumnNumber()]) == 1) {
							isSuspended = new Boolean(true);
						}		
						presentationTableRowCard.addBooleanValue("Lock",isSuspended);
						
						presentationTableRowCard.addIntegerValue("CardType", odbcTableRows.get(i)[udrColumnMap.get("CardType").getColumnNumber()]!=null? (Integer) odbcTableRows.get(i)[udrColumnMap.get("CardType").getColumnNumber()]: 0);
				    	
						// Card extras are added only when the query selected them, which happens
						// in the account form of selectQuery.
						if (udrColumnMap.containsKey("CustomerCardExternalId")){
				    		String locTmpStr = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("CustomerCardExternalId").getColumnNumber()] != null){
								locTmpStr = odbcTableRows.get(i)[udrColumnMap.get("CustomerCardExternalId").getColumnNumber()].toString();
				    		}
				    		presentationTableRowCard.addStringValue("CardExternalId",locTmpStr );
				    	}
						
						if (udrColumnMap.containsKey("CustomerCardAccountId")){
							if(odbcTableRows.get(i)[udrColumnMap.get("CustomerCardAccountId").getColumnNumber()] != null){
								Integer locTmpInt = UdrFactory.getKeyIdAsInt(odbcTableRows.get(i)[udrColumnMap.get("CustomerCardAccountId").getColumnNumber()]);
					    		presentationTableRowCard.addIdentifierValue("AccountId", locIdFactory.createFromInt(locTmpInt));
							}
				    	}
						
						if (udrColumnMap.containsKey("AccountType")){
							if(odbcTableRows.get(i)[udrColumnMap.get("AccountType").getColumnNumber()] != null){					
								presentationTableRowCard.addIntegerValue("AccountType", (Integer)odbcTableRows.get(i)[udrColumnMap.get("AccountType").getColumnNumber()]);
							}
				    	}
						
						if (udrColumnMap.containsKey("Owner")){
				    		String locTmpStr = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("Owner").getColumnNumber()] != null){
				    			locTmpStr = odbcTableRows.get(i)[udrColumnMap.get("Owner").getColumnNumber()].toString();
				    		}
				    		presentationTableRowCard.addStringValue("Owner",locTmpStr);
				    	}
						if (udrColumnMap.containsKey("Desc1")){
				    		String locTmpStr = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("Desc1").getColumnNumber()] != null){
				    			locTmpStr =odbcTableRows.get(i)[udrColumnMap.get("Desc1").getColumnNumber()].toString();
				    		}
				    		presentationTableRowCard.addStringValue("Desc1",locTmpStr);
				    	}
						if (udrColumnMap.containsKey("Desc2")){
				    		String locTmpStr = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("Desc2").getColumnNumber()] != null){
				    			locTmpStr =odbcTableRows.get(i)[udrColumnMap.get("Desc2").getColumnNumber()].toString();
				    		}
				    		presentationTableRowCard.addStringValue("Desc2",locTmpStr);
				    	}
						if (udrColumnMap.containsKey("Invalidated")){
				    		Date locDate = null;
				    		if (odbcTableRows.get(i)[udrColumnMap.get("invalidated").getColumnNumber()] != null){
				    			locDate =(Date) odbcTableRows.get(i)[udrColumnMap.get("invalidated").getColumnNumber()];
				    		}
				    		presentationTableRowCard.addDateValue("invalidated",locDate);
				    	}

						udrTableCards.addElement(presentationTableRowCard);
					}
				}
				presentationTableRow[12] = udrTableCards;
				presentationTableRow[13] = (Date) odbcTableRows.get(0)[udrColumnMap.get("Creation").getColumnNumber()];
				presentationTableRow[14] = (Date) odbcTableRows.get(0)[udrColumnMap.get("LastUpdate").getColumnNumber()];
				presentationTableRow[15] = (Integer) odbcTableRows.get(0)[udrColumnMap.get("LevelNumber").getColumnNumber()];
			}
			
			presentationTableRow[32] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			if (locAddCustomerAccount ){
				TBaseUdrTable udrTableAccounts = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				HashMap locAccountIds = new HashMap<Integer,TBasicUdrStruct>();
				// Accounts are deduplicated by AccountId because one account appears once per card
				// row. The table is built from HashMap values, so its order does not follow the
				// row order.
				for (int i=0; i<odbcTableRows.size(); i++){				
					TBasicUdrStruct udrTableRowACcount = new TBasicUdrStruct(); 
					if(odbcTableRows.get(i)[udrColumnMap.get("AccountId").getColumnNumber()] != null){
						Integer locAccoundId = null;
			    		if (odbcTableRows.get(i)[udrColumnMap.get("AccountId").getColumnNumber()] != null){
							locAccoundId = UdrFactory.getKeyIdAsInt(odbcTableRows.get(i)[udrColumnMap.get("AccountId").getColumnNumber()]);
			    		}			    		
			    		if (locAccoundId !=null ){
			    			if (!locAccountIds.containsKey(locAccoundId)){
								udrTableRowACcount.addIdentifierValue("AccountId",locIdFactory.createFromInt(locAccoundId));
								udrTableRowACcount.addIntegerValue("AccountType",(Integer)odbcTableRows.get(i)[udrColumnMap.get("AccountType").getColumnNumber()]);
								udrTableRowACcount.addIntegerValue("AccountIsActive",(Integer)odbcTableRows.get(i)[udrColumnMap.get("AccountIsActive").getColumnNumber()]);
								udrTableRowACcount.addBigDecimalValue("AccountInitialBalance",TNumbersFactory.createNumber(odbcTableRows.get(i)[udrColumnMap.get("AccountInitialBalance").getColumnNumber()].toString()).asBigDecimal());
								udrTableRowACcount.addBigDecimalValue("AccountBalance",TNumbersFactory.createNumber(odbcTableRows.get(i)[udrColumnMap.get("AccountBalance").getColumnNumber()].toString()).asBigDecimal());
								udrTableRowACcount.addDateValue("AccountLastUpdate",(Date)odbcTableRows.get(i)[udrColumnMap.get("AccountLastUpdate").getColumnNumber()]);
								udrTableRowACcount.addDateValue("AccountLastUpdateBalance",(Date)odbcTableRows.get(i)[udrColumnMap.get("AccountLastUpdateBalance").getColumnNumber()]);
								udrTableRowACcount.addStringValue("AccountName",odbcTableRows.get(i)[udrColumnMap.get("AccountName").getColumnNumber()].toString());
								String locExtId = null;
								if (odbcTableRows.get(i)[udrColumnMap.get("AccountExternalId").getColumnNumber()] != null){
									locExtId = odbcTableRows.get(i)[udrColumnMap.get("AccountExternalId").getColumnNumber()].toString();									
								}
								udrTableRowACcount.addStringValue("AccountExternalId",locExtId);
								
								locAccountIds.put(locAccoundId, udrTableRowACcount);
			    			}
			    		}
					}
				}
				for (UdrStruct udrTableRowACcount1:(Collection<UdrStruct>)locAccountIds.values()){
					udrTableAccounts.addElement(udrTableRowACcount1);
				}
				presentationTableRow[32] = udrTableAccounts;
			}
			// Null loyalty points stay null, while a null discount rate becomes zero.
			if(odbcTableRows.get(0)[udrColumnMap.get("LoyaltyPoints").getColumnNumber()] != null)
				presentationTableRow[16] = TNumbersFactory.createNumber(odbcTableRows.get(0)[udrColumnMap.get("LoyaltyPoints").getColumnNumber()].toString()).asBigDecimal();
			else
				presentationTableRow[16] = null;
			
			presentationTableRow[17] = (BigDecimal) odbcTableRows.get(0)[udrColumnMap.get("DiscountRate").getColumnNumber()];
			if(presentationTableRow[17] == null)
				presentationTableRow[17] = new BigDecimal(0);
			
			// Flags default to true for retail customer and to false for the other types when the
			// column is missing or null.
			int intIsRetailCustomer = 1;
			if(udrColumnMap.get("IsRetailCustomer") != null && odbcTableRows.get(0)[udrColumnMap.get("IsRetailCustomer").getColumnNumber()] != null)								
				intIsRetailCustomer = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsRetailCustomer").getColumnNumber()];

			Boolean isRetailCustomer = false;
			if (intIsRetailCustomer == 1 ) {
				isRetailCustomer = new Boolean(true);
			}	
			
			presentationTableRow[18] = isRetailCustomer;
			
			int intIsCustomer =0;
			if (udrColumnMap.get("IsCustomer") != null && odbcTableRows.get(0)[udrColumnMap.get("IsCustomer").getColumnNumber()] != null)
				intIsCustomer = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsCustomer").getColumnNumber()];
			
			Boolean isCustomer = false;
			if (intIsCustomer == 1) {
				isCustomer = new Boolean(true);
			}			
			
			presentationTableRow[19] = isCustomer;
			
			int intIsManufacturer = 0;
			if(udrColumnMap.get("IsManufacturer") != null && odbcTableRows.get(0)[udrColumnMap.get("IsManufacturer").getColumnNumber()] != null)
				intIsManufacturer = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsManufacturer").getColumnNumber()];
			
			Boolean isManufacturer = false;
			if (intIsManufacturer == 1) {
				isManufacturer = new Boolean(true);
			}			
			
			presentationTableRow[20] = isManufacturer;
			
			int intIsSupplier = 0;
			if(udrColumnMap.get("IsSupplier") != null && odbcTableRows.get(0)[udrColumnMap.get("IsSupplier").getColumnNumber()] != null)
				intIsSupplier = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsSupplier").getColumnNumber()];
			
			Boolean isSupplier = false;
			if (intIsSupplier == 1) {
				isSupplier = new Boolean(true);
			}			
			
			presentationTableRow[21] = isSupplier;
			
			int intIsShop = 0;
			if(udrColumnMap.get("IsShop") != null && odbcTableRows.get(0)[udrColumnMap.get("IsShop").getColumnNumber()] != null)
				intIsShop = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsShop").getColumnNumber()];
			
			Boolean isShop = false;
			if (intIsShop == 1) {
				isShop = new Boolean(true);
			}			
			
			presentationTableRow[22] = isShop;
			
			int intIsCentralStore = 0;
			if(udrColumnMap.get("IsCentralStore") != null && odbcTableRows.get(0)[udrColumnMap.get("IsCentralStore").getColumnNumber()] != null)
				intIsCentralStore = (Integer)odbcTableRows.get(0)[udrColumnMap.get("IsCentralStore").getColumnNumber()];
			
			Boolean isCentralStore = false;
			if (intIsCentralStore == 1) {
				isCentralStore = new Boolean(true);
			}			
			
			presentationTableRow[23] = isCentralStore;
			
			if(udrColumnMap.get("AbbrevName") != null && odbcTableRows.get(0)[udrColumnMap.get("AbbrevName").getColumnNumber()] != null)
				presentationTableRow[24] = odbcTableRows.get(0)[udrColumnMap.get("AbbrevName").getColumnNumber()].toString();
			else
				presentationTableRow[24] = "";
			
			if(udrColumnMap.get("DefaultPaymentForm") != null && odbcTableRows.get(0)[udrColumnMap.get("DefaultPaymentForm").getColumnNumber()] != null)
				presentationTableRow[25] = TNumbersFactory.createNumber(odbcTableRows.get(0)[udrColumnMap.get("DefaultPaymentForm").getColumnNumber()].toString()).asInt();
			else
				presentationTableRow[25] = null;
            
			if(udrColumnMap.get("ExternalId") != null && odbcTableRows.get(0)[udrColumnMap.get("ExternalId").getColumnNumber()] != null)
				presentationTableRow[26] = odbcTableRows.get(0)[udrColumnMap.get("ExternalId").getColumnNumber()].toString();
			else
				presentationTableRow[26] = "";


            presentationTableRow[27] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            presentationTableRow[28] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

			int customerId = UdrFactory.getKeyIdAsInt(odbcTableRows.get(0)[udrColumnMap.get("CustomerId").getColumnNumber()]);
									
			TBaseUdrTable licencePlateTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			boolean supportCustomerAccount = false;
			// Reads the supportCustomerAccount setting once for every customer. Only the text 1
			// enables it, and a read error counts as disabled.
			try {
				String value = TDbLibConfigTable.readParam(dbRes, "Config", "_pcm", TDbLibConfigTable.Param.supportCustomerAccount.toString(), false);
				if ((value != null) && (value.equals("1"))){
					supportCustomerAccount = true;
				}
			
			} catch (ESqlDbException e) {
				e.printStackTrace();
			}

			// With account support, plates come from the plate table; otherwise description type 1
			// is split on semicolons.
			if (supportCustomerAccount){ 
				try {
					licencePlateTable = Pos72LicensePlate.readLicencePlateCustomerAsTable(dbRes, customerId, false);
				} catch (ESqlDbException e) {
					e.printStackTrace();
				}
			}
			else{
				String numberOrg = "";
				try {
					numberOrg = TDbLibCustomerDescription.read(dbRes, customerId, 1, false); 
				} catch (ESqlDbException e) {
					e.printStackTrace();
				}
				String[] tabNumberOrg = TTools.strSplit(numberOrg, ";");
				for (String oneNumberOrg: tabNumberOrg){
					TBasicUdrStruct licencePlate = new TBasicUdrStruct();
					licencePlate.addStringValue("NumberOrg", oneNumberOrg);
					licencePlateTable.addElement(licencePlate);
				}
			}
			
			presentationTableRow[27] = licencePlateTable;
	        //wypelnienie NIP kontrahenta		
			String nips = "";
			// Slot 28 is description type 2 split on semicolons into a table of strings.
			try {
				nips = TDbLibCustomerDescription.read(dbRes, customerId, 2, false); 
			} catch (ESqlDbException e) {				
				e.printStackTrace();
			}
			TBaseUdrTable tableNips = new TBaseUdrTable(UdrStruct.FieldType.STRING);
			String[] tabNip = TTools.strSplit(nips, ";");
			for (String nip1: tabNip){
				tableNips.addElement(nip1); 
			}
			presentationTableRow[28] = tableNips; 
			
			
			int defaultPriceLevel = 1;
			if(udrColumnMap.get("DefaultPriceLevel") != null && odbcTableRows.get(0)[udrColumnMap.get("DefaultPriceLevel").getColumnNumber()] != null)		 		
				defaultPriceLevel = (Integer)odbcTableRows.get(0)[udrColumnMap.get("DefaultPriceLevel").getColumnNumber()];
			presentationTableRow[29] = new Integer(defaultPriceLevel);

            // The payment term defaults to 0 here, and the price level to 1.
            int defaultPaymentTerm= 0;
            if(udrColumnMap.get("DefaultPaymentTerm") != null && odbcTableRows.get(0)[udrColumnMap.get("DefaultPaymentTerm").getColumnNumber()] != null)
            	defaultPaymentTerm = (Integer)odbcTableRows.get(0)[udrColumnMap.get("DefaultPaymentTerm").getColumnNumber()];
            presentationTableRow[30] = new Integer(defaultPaymentTerm);
            
            presentationTableRow[31] = 0;
            if(udrColumnMap.get("ShopNumber") != null && odbcTableRows.get(0)[udrColumnMap.get("ShopNumber").getColumnNumber()] != null)
            	presentationTableRow[31] = UdrFactory.getKeyIdAsInt(odbcTableRows.get(0)[udrColumnMap.get("ShopNumber").getColumnNumber()]);
            
            presentationTableRow[33] = (Integer) odbcTableRows.get(0)[udrColumnMap.get("IsActive").getColumnNumber()];
            
            String apartment = "";
            presentationTableRow[34] = odbcTableRows.get(0)[udrColumnMap.get("Apartment").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Apartment").getColumnNumber()].toString(): "";
            
            String postOffice = "";
            presentationTableRow[35] = odbcTableRows.get(0)[udrColumnMap.get("Poczta").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Poczta").getColumnNumber()].toString(): "";
            
            String voivodship = "";
            presentationTableRow[36] = odbcTableRows.get(0)[udrColumnMap.get("Wojewodztwo").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Wojewodztwo").getColumnNumber()].toString(): "";
            
            String county = "";
            presentationTableRow[37] = odbcTableRows.get(0)[udrColumnMap.get("Powiat").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Powiat").getColumnNumber()].toString(): "";
            
            String commune = "";
            presentationTableRow[38] = odbcTableRows.get(0)[udrColumnMap.get("Gmina").getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get("Gmina").getColumnNumber()].toString(): "";

            // The country slots start empty and are filled from the country row; a failure there
            // aborts the conversion.
            presentationTableRow[39] = UdrFactory.createNullIdentifier();
            presentationTableRow[40] = "";
            presentationTableRow[41] = "";
            presentationTableRow[44] = "";
            if (odbcTableRows.get(0)[udrColumnMap.get("CountryId").getColumnNumber()] != null) {
                int locCountryId = UdrFactory.getKeyIdAsInt(odbcTableRows.get(0)[udrColumnMap.get("CountryId").getColumnNumber()]);
                presentationTableRow[39] = locIdFactory.createFromInt(locCountryId);
                try {
                    Pos72Country country = Pos72Country.wczytaj(dbRes, locCountryId, false);
                    presentationTableRow[40] = country.getCode();
                    presentationTableRow[41] = country.getName();
					presentationTableRow[44] = country.getExternalId();
                } catch (Throwable ex) {
                    throw new UdrException(ex.getMessage(), ex);
                }
            }

            // Defaults for the slots driven by descriptions, kept when the row is missing or its
            // text does not match: 42 false, 43 null, 45 false, 46 and 47 true, 48 set to 1, 49
            // false, 52 and 57 null.
            presentationTableRow[42] = false;
            presentationTableRow[43] = null;
           
            presentationTableRow[45] = false;
           
            presentationTableRow[46] = true;
            presentationTableRow[47] = true;

            presentationTableRow[48] = 1;

            presentationTableRow[49] = false;
            presentationTableRow[52] = null;
            
            presentationTableRow[57] = null;
		
            try {

          		// Types 6 and 8 are read only with readInfoAboutTaxPayer.
          		List<Integer> listType = new ArrayList<Integer>();
          		if (readInfoAboutTaxPayer){
          			listType.add(6);
          			listType.add(8);
          		}
          		listType.add(9);
          		listType.add(11);
          		listType.add(12);
          		listType.add(13);
          		listType.add(15);
          		listType.add(16);
				
          		HashMap<Integer, Pos72CustomerDescription> descriptions = Pos72CustomerDescription.readByTypes(dbRes, customerId, listType,false);

                Pos72CustomerDescription descriptionVatExempt;
                Pos72CustomerDescription descriptionPayer;
                Pos72CustomerDescription descriptionDeliveryAddress;
                Pos72CustomerDescription descriptionSpecialPrice;
                Pos72CustomerDescription descriptionBirthdate;
                Pos72CustomerDescription descriptionServerId;
                
                descriptionVatExempt = null;
                descriptionDeliveryAddress = null;
                descriptionSpecialPrice = null;
                descriptionBirthdate = null;
				
				
				if (readInfoAboutTaxPayer){
	                descriptionVatExempt = descriptions.get(6);              
	                if (descriptionVatExempt != null){
	                	if (descriptionVatExempt.getDescription().equals("1")){
	                		presentationTableRow[42] = true;
	                	}                	
	                }
	                
					descriptionPayer =  descriptions.get(8);
					// Type 8 holds the payer's CustomerId as text, which is turned into an
					// identifier.
					if (descriptionPayer !=null)
						presentationTableRow[43] = locIdFactory.createFromInt(Integer.valueOf(descriptionPayer.getDescription()));	
					
				}
                
                descriptionDeliveryAddress = descriptions.get(9);
                if (descriptionDeliveryAddress != null){
                	if (descriptionDeliveryAddress.getDescription().equals("1")){
                		presentationTableRow[45] = true;
                	}                	
                }
                
                
                descriptionSpecialPrice = descriptions.get(11);
                if (descriptionSpecialPrice != null){
                	if (descriptionSpecialPrice.getDescription().equals("0")){
                		presentationTableRow[46] = false;
                	}                	
                }
                
				
                descriptionSpecialPrice = descriptions.get(12);
                if (descriptionSpecialPrice != null){
                	if (descriptionSpecialPrice.getDescription().equals("0")){
                		presentationTableRow[47] = false;
                	}                	
                }
                
		        descriptionServerId = descriptions.get(13);
				   
				// Type 13 maps the text 0 to 0 and 2 to 2; any other text keeps the default 1.
				if (descriptionServerId !=null){
					if (descriptionServerId.getDescription().equals("0")) {
					   presentationTableRow[48] = 0;
					}
					else if (descriptionServerId.getDescription().equals("2")) {
					   presentationTableRow[48] = 2;
					}
				}
                
                
                Pos72CustomerDescription descriptionIsForeign = descriptions.get(14);
                if (descriptionIsForeign != null){
                	if (descriptionIsForeign.getDescription().equals("1")){
                		presentationTableRow[49] = true;
                	}                	
                }
                
                descriptionBirthdate = descriptions.get(15);
                
                if (descriptionBirthdate != null){
                	// Type 15 is parsed from yyyyMMdd into a Date.
                	presentationTableRow[52] = TDateTimeFactory.createDateTime("yyyyMMdd", descriptionBirthdate.getDescription()).getTime();
                }
                
                Pos72CustomerDescription descriptionPlServerID = descriptions.get(16);
                if (descriptionPlServerID != null){
                	presentationTableRow[57] = descriptionPlServerID.getDescription();
                }
                
                
            } catch (Exception ex) {
                // A failure anywhere in the description block is printed, and the values set so
                // far stay.
                ex.printStackTrace();
            }
            String locColumnName = "NameOnTransfer1";
            presentationTableRow[50] = odbcTableRows.get(0)[udrColumnMap.get(locColumnName).getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get(locColumnName).getColumnNumber()].toString(): null;
            locColumnName = "NameOnTransfer2";
            presentationTableRow[51] = odbcTableRows.get(0)[udrColumnMap.get(locColumnName).getColumnNumber()] != null? odbcTableRows.get(0)[udrColumnMap.get(locColumnName).getColumnNumber()].toString(): null;
            presentationTableRow[53] = null;
            // IsPerson stays null when the column is null; only 1 counts as true.
            if (udrColumnMap.get("IsPerson") != null && odbcTableRows.get(0)[udrColumnMap.get("IsPerson").getColumnNumber()] != null){
				presentationTableRow[53] = Integer.valueOf(odbcTableRows.get(0)[udrColumnMap.get("IsPerson").getColumnNumber()].toString())==1;
            }
			
			presentationTableRow[54] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			presentationTableRow[55] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            presentationTableRow[56] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Consents and person types are read only with readConsent; otherwise empty tables are
            // returned.
            if (readConsent) {
                presentationTableRow[54] = Pos72ConsentStatus.readByCustomerIdWithConsent(dbRes, customerId);
                presentationTableRow[55] = Pos72PersonType.readByCustomerId(dbRes, customerId);
            }

            if (isForDataExchange) {
                presentationTableRow[56] = Pos72EventPerson.readByCustomerId(dbRes, customerId);
            }

            // Konta bankowe kontrahenta (KontoBankoweKontr) czytane razem ze zgodami.
            presentationTableRow[58] = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // Bank accounts are also read only with readConsent, and a failure keeps the empty
            // table.
            if (readConsent) {
                try {
                    presentationTableRow[58] = Pos72KontoBankoweKontr.wczytajWgCustomerId(dbRes, customerId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
			
			
			return presentationTableRow;
		}
        /**
         * A new customer starts whenever CustomerId differs from the previous row's, so the rows
         * of one customer must arrive next to each other.
         */
        @Override
        public boolean isNewRow(UdrRowConverter.UdrColumnMap cm, Object[] aLastDbRow, Object[] aCurDbRow) {
            UdrRowConverter.UdrColumnMapItem cmCustomer = cm.get("CustomerId");
            if (UdrFactory.getKeyIdAsInt(aLastDbRow[cmCustomer.getColumnNumber()]) != UdrFactory.getKeyIdAsInt(aCurDbRow[cmCustomer.getColumnNumber()]))
                return true;
            else
                return false;
        }
  }

    /**
     * Converter for the card queries selectCardByCustomerIdQuery and selectCardByCardCodeQuery. It
     * reads source columns by their SQL names and uses the shared factory, so setIdFactory must
     * have run.
     */
    private static class TCustomerCardsUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrColumnMap aColumnMap) {
            UdrRowConverter.UdrColumnMap newcm = UdrFactory.createColumnMap();
            newcm.put("CustomerCardId",
                    TSqlDbFactory.createColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
            newcm.put("IsDeleted",
                    TSqlDbFactory.createColumnMapItem(1, UdrStruct.FieldType.BOOLEAN));
            newcm.put("CustomerId",
                    TSqlDbFactory.createColumnMapItem(2, UdrStruct.FieldType.IDENTIFIER));
            newcm.put("CardCode",
                    TSqlDbFactory.createColumnMapItem(3, UdrStruct.FieldType.STRING));
            newcm.put("ValidFrom",
                    TSqlDbFactory.createColumnMapItem(4, UdrStruct.FieldType.DATE));
            newcm.put("Date",
                    TSqlDbFactory.createColumnMapItem(5, UdrStruct.FieldType.DATE));
            newcm.put("Lock",
                    TSqlDbFactory.createColumnMapItem(6, UdrStruct.FieldType.BOOLEAN));
            newcm.put("CardType",
                    TSqlDbFactory.createColumnMapItem(7, UdrStruct.FieldType.INTEGER));
            return newcm;
        }

        TCustomerCardsUdrRowConverter() {
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
            // ValidUntil goes out as Date, IsSuspended as Lock, and a null CardType as 0.
            Object[] newrow = new Object[8];
            newrow[0] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("CustomerCardId").getColumnNumber()]));
            // the source "IsActive" flag is inverted into the "IsDeleted" column
            newrow[1] = (((Integer) aRow[aColumnMap.get("IsActive").getColumnNumber()]).intValue() == 1) ? Boolean.valueOf(false) : Boolean.valueOf(true);
            newrow[2] = getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("CustomerId").getColumnNumber()]));
            newrow[3] = (aRow[aColumnMap.get("CardCode").getColumnNumber()] != null) ? aRow[aColumnMap.get("CardCode").getColumnNumber()].toString() : "";
            newrow[4] = (Date) aRow[aColumnMap.get("ValidFrom").getColumnNumber()];
            newrow[5] = (Date) aRow[aColumnMap.get("ValidUntil").getColumnNumber()];
            newrow[6] = (((Integer) aRow[aColumnMap.get("IsSuspended").getColumnNumber()]).intValue() == 1) ? Boolean.valueOf(true) : Boolean.valueOf(false);
            newrow[7] = (aRow[aColumnMap.get("CardType").getColumnNumber()] != null) ? aRow[aColumnMap.get("CardType").getColumnNumber()] : Integer.valueOf(0);
            return newrow;
        }
    }
	
}
