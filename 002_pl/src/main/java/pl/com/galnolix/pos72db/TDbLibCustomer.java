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

public class TDbLibCustomer {

	private static IUdrIdFactory locIdFactory = null;

	private static IUdrIdFactory getIdFactory() {
		return locIdFactory;
	}
	
    /**
     * Shared by the whole class; setting it affects every later caller.
     */
    public static void setIdFactory(IUdrIdFactory idFactory) {
    	TDbLibCustomer.locIdFactory = idFactory;
    }

	/**
	 * Base customer SELECT without a WHERE; callers append their own condition. With accounts,
	 * cards are reached through CustomerAccount, so a customer with several accounts or cards
	 * yields several rows. Without accounts, only active cards are joined, directly by CustomerId.
	 * isRead drops DiscountRate from the column list.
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
				if (!isRead){
				query = query + ", DiscountLevel.DiscountRate as DiscountRate ";
				}		
		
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
	 * Full load returns only active customers, ordered by CustomerId like every other multi-select
	 * here.
	 */
	private static String multiSelectQueryMainOnlyActive(){
		String query;
		//Stale dodajemy Klientow aktywnych!!		
		query = "select * from Customer where IsActive = 1 order by CustomerId";
		return query;
	}
	/**
	 * Changed-since query. A customer is also picked up when only its account or the account
	 * balance changed. DISTINCT keeps one row per customer despite the account join. Each
	 * timestamp occurrence has its own parameter name, so the caller binds all three.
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
	 * All multi-select queries sort by CustomerId, so the main, card, account and description
	 * streams can be walked side by side per customer.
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
	 * isAll limits the result to active cards. Without it, inactive cards of changed customers are
	 * returned too.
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
	 * Descriptions are also sorted by DescType and Ordinal, so each customer's entries arrive in a
	 * fixed order.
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
	 * An account is included when its customer changed or the account itself or its balance
	 * changed.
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
	 * Consents are included when the customer changed or the consent row itself changed.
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
	 * Lists accounts on the new side of a LinkType 0 link, with the old account id beside them.
	 * Both accounts must exist because of the inner joins.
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
	 * Mirror of the query above: accounts on the old side of a LinkType 0 link, filtered by the
	 * old account's own changes.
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
	
	private static String readQuery(boolean withAccount){
		return selectQuery(true, withAccount)+" where  Customer.CustomerId=?"; 
	}

	private static String selectOnlyFromCustomerTable() {
		return "select * from Customer where  Customer.CustomerId=?";
	}

	/**
	 * If several customers share one ExternalId, only the highest CustomerId is read.
	 */
	private static String readExtIdQuery(boolean isRead){
		return selectQuery(isRead, false)+
			   " where  Customer.CustomerId= (select MAX(CustomerId) from Customer where ExternalId = ?) order By Customer.CustomerId desc";
	}

	private static String updateCardQuery(){
		return "UPDATE CustomerCard SET IsActive=?,CardCode=?,CardType=?,"
		+ "ValidFrom=?,CustomerId=?,IsSuspended=?,ValidUntil=? "
		+ " where CardCode=?";
	}

	private static String selectCardByCustomerIdQuery(){
		return "select CustomerCardId,IsActive,CardCode,CardType,ValidFrom,ValidUntil,CustomerId,IsSuspended from  CustomerCard cc"
		+ " where cc.CustomerId = :customerId order by CustomerCardId"; 
	}
	
	/**
	 * Builds the customer INSERT. The column list and the placeholder list must grow in step,
	 * because values are bound by position. With date and no optional columns there are 19 + 9 + 6
	 * = 34 placeholders. LoyaltyPoints and DiscountRate add one each, giving 36. Without date,
	 * LastUpdate comes from getDate(), so one fewer value is bound (33).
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
		// When withDate is true the caller supplies LastUpdate. Otherwise the server clock sets
		// it, and the binding list must leave that value out.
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
	 * SET clause without the WHERE. Optional LoyaltyPoints/DiscountRate come right after the
	 * transfer names, so callers must bind them in that same position, before isRetailCustomer.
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
	 * CustomerId is always the last bound value. Creation is always bound, and LastUpdate is bound
	 * only when withDate is true.
	 */
	private static String updateWithDateQuery(boolean withDate, final boolean loyaltyPoints, final boolean DiscountRate){
		if( withDate )
			return updateQuery(loyaltyPoints, DiscountRate) + ",Creation=?,LastUpdate=? WHERE CustomerId=?";
		else
			return updateQuery(loyaltyPoints, DiscountRate) + ",Creation=?,LastUpdate=getDate() WHERE CustomerId=?";
	}
	/**
	 * Sets IsActive to 0 rather than removing the row. SyncLastUpdate is also stamped when
	 * isActive is true.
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
	private static String getIsCustomer(){
		return "Select LastUpdate from Customer WHERE CustomerId=?";
	}
	/**
	 * Deactivates every card of the customer, not only one.
	 */
	private static String deleteCardQuery(){
		return "UPDATE CustomerCard SET  IsActive=0 WHERE CustomerId=?"; 
	}
	private static String selectExternalIdQuery() {
		return "SELECT ExternalId FROM Customer " +
		     "WHERE CustomerId = ? " ;
	}
	
	/**
	 * Soft delete: cards are deactivated first, then the customer is marked inactive, both inside
	 * one transaction. Either failure rolls back both and rethrows as ESqlDbException.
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
			if (releaseResources==true)
			{
				dbResource.release();
			}
		}

		// Reached only after a commit, so IsDeleted=true is reported only for a completed delete.
		TBasicUdrStruct udrCustomer = new TBasicUdrStruct();
		udrCustomer.addIdentifierValue("CustomerId", id);
        udrCustomer.addBooleanValue("IsDeleted", true);
        return udrCustomer;
	}
	
	
	public static UdrStruct customerReadById(UdrIdentifier id, ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean isAccount, boolean releaseResources) throws ESqlDbException{
		return TSqlDbFactory.readStructWithVertConv(
				dbResource, 
				readQuery(isAccount), 
				TSqlDbFactory.createOneIntIdParamList(id, idFactory), 
				new TCustomerVerticalConverter(idFactory, true , isAccount, true, true, false ,dbResource), 
				"blad CustomerReadById", 
				releaseResources);
	}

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

			// An empty result gives an empty list, not null.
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
	
	public static UdrStruct customerReadByIdForExchangeEngine(UdrIdentifier id, ISqlDbResource dbResource, IUdrIdFactory idFactory, boolean isAccount, boolean releaseResources) throws ESqlDbException{
		return TSqlDbFactory.readStructWithVertConv(dbResource, 
				readQuery(isAccount), 
				TSqlDbFactory.createOneIntIdParamList(id, idFactory), 
				new TCustomerVerticalConverter(idFactory, true , isAccount, true, true, true, dbResource), 
				"blad customerReadByIdForExchangeEngine", 
				releaseResources);
	}
	
	public static UdrStruct customerReadByIdForExchange(UdrIdentifier id, ISqlDbResource dbResource, boolean releaseResources, IUdrIdFactory idFactory) throws ESqlDbException {
		return TSqlDbFactory.readStructWithVertConv(dbResource,
				selectOnlyFromCustomerTable(),
				TSqlDbFactory.createOneIntIdParamList(id, idFactory),
				new TCustomerVerticalConverter(idFactory, false , false, true, false, false, dbResource),
				"blad customerReadByIdForExchange", releaseResources);
	}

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
	 * Physically removes the cards of every inactive customer in the table, independent of any
	 * single customer.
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
	
}
