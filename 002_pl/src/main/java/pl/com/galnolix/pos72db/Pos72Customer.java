/*
 * Maps one row of the Customer table onto an object whose column values live in the element map
 * inherited from SqlDbTable, and provides static readers that query that table through
 * TSqlDbNamedFactory. Readers either build a Pos72Customer from a single row struct or collect
 * many rows into maps keyed by ExternalId; one variant attaches each customer's CustomerCard rows
 * through a multiset row converter. store chooses between INSERT and UPDATE, builds the SQL from
 * the inherited change tracking and the timestamp field lists, and writes the new CustomerId back
 * after an insert. Every method that takes a release flag releases the resource in its finally
 * block, on success and on failure alike.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72Customer extends SqlDbTable implements Cloneable {
	/**
	 * Timestamp columns passed to the INSERT builder in store; they are referenced there as
	 * this.tsFlds because store declares a local variable with the same name.
	 */
	private String[] tsFlds = new String[] {"LastUpdate","SyncLastUpdate","Creation"};
	/**
	 * Key columns used by store for the UPDATE statement and passed to the INSERT builder.
	 */
	private String[] idFlds = new String[] {"CustomerId"};
	/**
	 * Timestamp list for an ordinary update: only LastUpdate is given to the UPDATE builder.
	 */
	private String[] tsFldsUpdate = new String[] {"LastUpdate"};
	/**
	 * Timestamp list for a synchronizing update, chosen when store is called with synchronize set
	 * to true.
	 */
	private String[] tsFldsUpdateSynchro = new String[] {"LastUpdate","SyncLastUpdate"};
	/**
	 * Table name used by store's SQL; the static readers hard-code "Customer" in their queries and
	 * do not read this field.
	 */
	private String tableName = "Customer";
	
	// ---------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	public static void setLastUpdate( ISqlDbResource resource, int CustomerId, boolean releaseResource ) throws Exception {
		// ------------------
		// --- Zmienne
		// ------------------
		String sql = "";
		// Raw list of named parameters; adding to it is the unchecked operation that the
		// annotation suppresses.
		ArrayList pList;
		
		// ------------------
		// --- Główna logika
		// ------------------
		try {
			// Both timestamps take the database's getdate() value in the same statement, so they
			// get the current time on the server, not on this JVM.
			sql = "update Customer set LastUpdate=getdate(), SyncLastUpdate=getdate() where CustomerId = :dCustomerId";
			pList = TSqlDbNamedFactory.createEmptyParamList();
			pList.add( TSqlDbNamedFactory.createParam( "dCustomerId", CustomerId ) );
			// Writes with an empty last-id query, because an update produces no new identity
			// value.
			TSqlDbNamedFactory.write( resource, sql, pList, "", false );
			
		} catch ( ESqlDbException e ) {
			// Only ESqlDbException is wrapped into a plain Exception; the message and cause are
			// kept, and any other exception passes through unchanged.
			throw new Exception( e.getMessage(), e );
			
		} finally {
			// Runs on success and failure alike, so with releaseResource true the caller gives up
			// the resource in every case.
			if ( releaseResource ) resource.release();
		}
	}
	
	// ---------------------------------------------------------------------------
	
	public static boolean equalCustomers( Pos72Customer firstObj, Pos72Customer secondObj ) {
		// Compares field by field and returns false at the first difference. Both arguments are
		// dereferenced, so a null argument throws. Creation, LastUpdate, SyncLastUpdate,
		// Apartment, CountryId, Powiat, Wojewodztwo, Gmina, Poczta, NameOnTransfer1/2 and IsPerson
		// are not checked, so two customers that differ only in these count as equal.
		if ( !SqlDbTable.intEqual( firstObj.getCustomerId(), secondObj.getCustomerId() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getIsActive(), secondObj.getIsActive() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getLevelNumber(), secondObj.getLevelNumber() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getName(), secondObj.getName() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getAbbrevName(), secondObj.getAbbrevName() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getTown(), secondObj.getTown() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getPostalCode(), secondObj.getPostalCode() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getStreet(), secondObj.getStreet() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getHouse(), secondObj.getHouse() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getBankName(), secondObj.getBankName() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getBankAccount(), secondObj.getBankAccount() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getNip(), secondObj.getNip() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getPhone(), secondObj.getPhone() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getEmail(), secondObj.getEmail() ) ) return false;
    	// The decimal fields go through decimalEqual instead of a string or integer comparison.
    	if ( !SqlDbTable.decimalEqual( firstObj.getLoyaltyPoints(), secondObj.getLoyaltyPoints() ) ) return false;
    	if ( !SqlDbTable.decimalEqual( firstObj.getDiscountRate(), secondObj.getDiscountRate() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getDefaultPaymentForm(), secondObj.getDefaultPaymentForm() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getDefaultPriceLevel(), secondObj.getDefaultPriceLevel() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getIsRetailCustomer(), secondObj.getIsRetailCustomer() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getIsCustomer(), secondObj.getIsCustomer() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getIsManufacturer(), secondObj.getIsManufacturer() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getIsSupplier(), secondObj.getIsSupplier() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getIsShop(), secondObj.getIsShop() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getIsCentralStore(), secondObj.getIsCentralStore() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getExternalId(), secondObj.getExternalId() ) ) return false;
    	if ( !SqlDbTable.strEqual( firstObj.getEdiFormat(), secondObj.getEdiFormat() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getDefaultPaymentTerm(), secondObj.getDefaultPaymentTerm() ) ) return false;
    	if ( !SqlDbTable.intEqual( firstObj.getShopNumber(), secondObj.getShopNumber() ) ) return false;
    	
		// Reached only when all 28 compared fields matched.
		return true;
	}
	
	// ---------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	public static Pos72Customer wczytajWgExternalId( ISqlDbResource resource, String externalId, boolean onlyActive, boolean releaseResource ) throws Exception {
		// ------------------
		// --- Zmienne
		// ------------------
		String sql;
		UdrStruct udr;
		ArrayList pList;
		
		// ------------------
		// --- Główna logika
		// ------------------
		try {
			// The ExternalId is bound as a named parameter and is not concatenated into the SQL
			// text.
			sql = "select * from Customer where ExternalId = :dExternalId";
			// With onlyActive set, a row whose IsActive is not 1 is filtered out, and the method
			// returns null as if no row existed.
			if ( onlyActive ) sql += " and IsActive=1";
			pList = TSqlDbNamedFactory.createEmptyParamList();
			pList.add( TSqlDbNamedFactory.createParam( "dExternalId", externalId ) );
			udr = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, pList, null, false );
			// A null struct from the factory means no matching row, and it is passed on to the
			// caller as null instead of an empty customer.
			if ( null == udr ) return null;
			return new Pos72Customer( udr );
			
		} catch ( ESqlDbException e ) {
			throw new Exception( e.getMessage(), e );
			
		} finally {
			if ( releaseResource ) resource.release();
		}
	}
	
	
	
	
	/**
	 * Single-key overload that reads only the CustomerId column. It returns null when no row
	 * matches and follows the same wrapping and release rules as the other readers.
	 */
	@SuppressWarnings("unchecked")
	public static Integer wczytajCustomerIdWgExternalId( ISqlDbResource resource, String externalId, boolean releaseResource ) throws Exception {
		String sql;
		UdrStruct udr;
		ArrayList pList;
		
		try {
			sql = " select CustomerId from Customer where ExternalId = :dExternalId ";
			pList = TSqlDbNamedFactory.createEmptyParamList();
			pList.add( TSqlDbNamedFactory.createParam( "dExternalId", externalId ) );
			udr = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, pList, null, false );
			if ( null == udr ) return null;
			return udr.getFieldIntegerValue( "CustomerId" );
		} catch ( ESqlDbException e ) {
			throw new Exception( e.getMessage(), e );
		} finally {
			if ( releaseResource ) resource.release();
		}
	}
	
	/**
	 * Bulk overload that returns a map from ExternalId to a small struct holding only an integer
	 * "customerid". When several rows share an ExternalId, the row read last wins.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, UdrStruct> wczytajCustomerIdWgExternalId( ISqlDbResource resource, ArrayList<String> customerList, boolean releaseResource ) throws Exception {
		
		try {
			StringBuilder sql = new StringBuilder( " SELECT Customer.CustomerId, Customer.ExternalId from Customer " );
			// With an empty list no WHERE clause is added, so the query returns every customer.
			sql.append( addSQLWhere( customerList ) );
			
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv( 
					resource, sql.toString(), TSqlDbNamedFactory.createEmptyParamList(), null, false );
			
			HashMap<String, UdrStruct> result = new HashMap<String, UdrStruct>();
			
			while( iterator.next() ){
				UdrStruct temp = iterator.getCurrentValue();
				TBasicUdrStruct udr = new TBasicUdrStruct();
				// The id is read as BigDecimal and narrowed with intValue, which drops any
				// fraction and wraps values outside the int range.
				udr.addIntegerValue( "customerid", temp.getFieldBigDecimalValue( "customerId" ).intValue() );
				
				// The key is the row's ExternalId string. A null ExternalId becomes the map's null
				// key, which HashMap allows.
				result.put( temp.getFieldStringValue( "externalid" ), udr );
			}
			
			if ( iterator != null ) {
				iterator.close();
			}
			
			return result;
		
		} catch ( ESqlDbException e ) {
			throw new Exception( e.getMessage(), e );
			
		} finally {
			if ( releaseResource ) resource.release();
		}
	}
	
	/**
	 * Variant that maps ExternalId directly to an Integer id. It never releases the resource; its
	 * finally block only closes the iterator, and it does so even when reading fails.
	 */
	public static HashMap<String, Integer> wczytajCustomerIdWgExternalIdNew( ISqlDbResource resource, ArrayList<String> customerList ) throws Exception{
		
		// The SQL is built before the try block, so a null customerList fails here with a
		// NullPointerException that is not wrapped.
		StringBuilder sql = new StringBuilder( " SELECT Customer.CustomerId, Customer.ExternalId from Customer " );
		sql.append( addSQLWhere( customerList ) );
		
		UdrClosableIterator iterator = null;
		
		try {
			
			iterator = TSqlDbNamedFactory.readIteratorWithRowConv( 
					resource, sql.toString(), TSqlDbNamedFactory.createEmptyParamList(), null, false );
			
			HashMap<String, Integer> result = new HashMap<String, Integer>();
			
			while( iterator.next() ){
				UdrStruct temp = iterator.getCurrentValue();
				
				result.put( temp.getFieldStringValue( "externalid" ), temp.getFieldBigDecimalValue( "customerId" ).intValue() );
			}
			
			return result;
			
		} catch ( ESqlDbException e ) {
			throw new Exception( e.getMessage(), e );
		} finally {
			if( iterator != null ){
				iterator.close();
			}
		}
	}
	
	/**
	 * Returns, for each ExternalId, the full converted struct of a customer row, which carries its
	 * CustomerCard rows attached by the converter under the name "CustomerCard".
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, UdrStruct> wczytajCustomerIdWgExternalIdWithCards( ISqlDbResource resource, ArrayList<String> customerList, boolean releaseResource ) throws Exception {
		
		try {
			// 0. glowny customer read
			StringBuilder sql = new StringBuilder( " SELECT Customer.CustomerId, Customer.ExternalId FROM Customer " );
			sql.append( addSQLWhere( customerList ) );
			// The customer rows are sorted by CustomerId, the same key the card query is sorted by
			// and the key field set on the converter.
			sql.append( " order by CustomerId " );
			
			// 1. zdefiniowanie zapytania o card
			String cardSql = " SELECT CustomerCard.CustomerId, CustomerCard.AccountId as CardAccountId, "
					+ "CustomerCard.CardCode,CustomerCard.CardType, CustomerCard.CustomerCardId,CustomerCard.ExternalId as CardExternalIdd "
					+ "FROM  customerCard order by customerId";
			
			// 2. Ustawienia konwertora rekordow
			String[] keyFields = { "CustomerId" };
			// The converter groups rows on the CustomerId key and takes the card iterator as an
			// extra source. It must be fully set up before the main iterator is created with it.
			TMultisetRowConverter azwConv = new TMultisetRowConverter();
			azwConv.setKeyFields( keyFields );
			
			// 3. iterator dla card
			azwConv.addExtIterator( "CustomerCard",
					TSqlDbNamedFactory.readIteratorWithRowConv(
							resource,
							cardSql,
							TSqlDbNamedFactory.createEmptyParamList(),
							null, false ) );
			
			UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv( 
					resource, sql.toString(), TSqlDbNamedFactory.createEmptyParamList(), azwConv, false );
			
			HashMap<String, UdrStruct> result = new HashMap<String, UdrStruct>();
			
			while( iterator.next() ){
				UdrStruct temp = iterator.getCurrentValue();
				
				// The map value is the iterator's struct itself, not a copy.
				result.put( temp.getFieldStringValue( "externalid" ), temp );
			}
			
			if ( iterator != null ) {
				iterator.close();
			}
			
			return result;
		
		} catch ( ESqlDbException e ) {
			throw new Exception( e.getMessage(), e );
			
		} finally {
			if ( releaseResource ) resource.release();
		}
	}
	
	/**
	 * Builds an IN clause by inlining each id as a quoted literal and doubling any single quote.
	 * For ["A1", "O'B"] the result is "  WHERE Customer.ExternalId IN ('A1','O''B') ". For an
	 * empty list it returns a single space. A null element becomes the text 'null', because
	 * StringBuilder.append writes "null" for a null String.
	 */
	private static String addSQLWhere( ArrayList<String> customerList ){
		StringBuilder build = new StringBuilder( " " );
		
		if( customerList.size() > 0 ){
			build.append( " WHERE Customer.ExternalId IN (" );
			
			for( int i = 0; i < customerList.size(); i++ ){
				String externalId = customerList.get( i );
				// quotes are doubled so the value stays inside the SQL literal
				build.append( "'" ).append( externalId == null ? null : externalId.replace( "'", "''" ) ).append( "'" );
				
				// Adds a comma after every id except the last, so n ids give n-1 separators.
				if( i < customerList.size() -1 )
					build.append( "," );
				
			}
			build.append( " ) " );
		}
		return build.toString();
	}
	
	@SuppressWarnings("unchecked")
	public static Pos72Customer wczytajWgId( ISqlDbResource resource, int customerId, boolean onlyActive, boolean releaseResource ) throws Exception {
		// ------------------
		// --- Zmienne
		// ------------------
		String sql;
		UdrStruct udr;
		ArrayList pList;
		
		// ------------------
		// --- Główna logika
		// ------------------
		try {
			// Same shape as the ExternalId reader, but matched on the integer key. When onlyActive
			// is set, IsActive=1 is appended below.
			sql = "select * from Customer where CustomerId = :dCustomerId";
			
			if ( onlyActive ) 
				sql += " and IsActive=1";
			
			pList = TSqlDbNamedFactory.createEmptyParamList();
			pList.add( TSqlDbNamedFactory.createParam( "dCustomerId", customerId ) );
			// Returns null when no row matches; any row found is converted into a new customer
			// object.
			udr = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, pList, null, false );
			if ( null == udr ) return null;
			return new Pos72Customer( udr );
			
		} catch ( ESqlDbException e ) {
			throw new Exception( e.getMessage(), e );
			
		} finally {
			if ( releaseResource ) resource.release();
		}
	}
	
	
	// ---------------------------------------------------------------------------
	
	public Pos72Customer() {
		super( );
		// Loads every known column from an empty struct, so the map starts with each column key
		// present.
		updateStructure( new TBasicUdrStruct( ) );		
	}
	
	public Pos72Customer( UdrStruct udr ) {
		super( );
		// Builds the object from a row struct returned by the readers, or one supplied by the
		// caller.
		updateStructure( udr );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setCustomerId( Integer CustomerId ) {
		// Each accessor pair reads or writes one value in the inherited element map. The key must
		// match the column name loaded in updateStructure and the column name in the SQL.
		setInteger( "CustomerId", CustomerId );
	}
	
	public Integer getCustomerId( ) {
		return getInteger( "CustomerId" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setIsActive( Integer IsActive ) {
		setInteger( "IsActive", IsActive );
	}
	
	public Integer getIsActive( ) {
		return getInteger( "IsActive" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setLevelNumber( Integer LevelNumber ) {
		setInteger( "LevelNumber", LevelNumber );
	}
	
	public Integer getLevelNumber( ) {
		return getInteger( "LevelNumber" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setName( String Name ) {
		setString( "Name", Name );
	}
	
	public String getName( ) {
		return getString( "Name" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setAbbrevName( String AbbrevName ) {
		setString( "AbbrevName", AbbrevName );
	}
	
	public String getAbbrevName( ) {
		return getString( "AbbrevName" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setTown( String Town ) {
		setString( "Town", Town );
	}
	
	public String getTown( ) {
		return getString( "Town" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setPostalCode( String PostalCode ) {
		setString( "PostalCode", PostalCode );
	}
	
	public String getPostalCode( ) {
		return getString( "PostalCode" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setStreet( String Street ) {
		setString( "Street", Street );
	}
	
	public String getStreet( ) {
		return getString( "Street" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setHouse( String House ) {
		setString( "House", House );
	}
	
	public String getHouse( ) {
		return getString( "House" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setBankName( String BankName ) {
		setString( "BankName", BankName );
	}
	
	public String getBankName( ) {
		return getString( "BankName" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setBankAccount( String BankAccount ) {
		setString( "BankAccount", BankAccount );
	}
	
	public String getBankAccount( ) {
		return getString( "BankAccount" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setNip( String Nip ) {
		setString( "Nip", Nip );
	}
	
	public String getNip( ) {
		return getString( "Nip" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setPhone( String Phone ) {
		setString( "Phone", Phone );
	}
	
	public String getPhone( ) {
		return getString( "Phone" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setEmail( String Email) {
		setString( "Email", Email );
	}
	
	public String getEmail( ) {
		return getString( "Email" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setLoyaltyPoints( INumber LoyaltyPoints ) {
		// Decimal columns are held as INumber through setDecimal and getDecimal.
		setDecimal( "LoyaltyPoints", LoyaltyPoints );
	}
	
	public INumber getLoyaltyPoints( ) {
		return getDecimal( "LoyaltyPoints" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setDiscountRate( INumber DiscountRate ) {
		setDecimal( "DiscountRate", DiscountRate );
	}
	
	public INumber getDiscountRate( ) {
		return getDecimal( "DiscountRate" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setDefaultPaymentForm( Integer DefaultPaymentForm ) {
		setInteger( "DefaultPaymentForm", DefaultPaymentForm );
	}
	
	public Integer getDefaultPaymentForm( ) {
		return getInteger( "DefaultPaymentForm" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setDefaultPriceLevel( Integer DefaultPriceLevel ) {
		setInteger( "DefaultPriceLevel", DefaultPriceLevel );
	}
	
	public Integer getDefaultPriceLevel( ) {
		return getInteger( "DefaultPriceLevel" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setIsRetailCustomer( Integer IsRetailCustomer ) {
		setInteger( "IsRetailCustomer", IsRetailCustomer );
	}
	
	public Integer getIsRetailCustomer( ) {
		return getInteger( "IsRetailCustomer" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setIsCustomer( Integer IsCustomer ) {
		setInteger( "IsCustomer", IsCustomer );
	}
	
	public Integer getIsCustomer( ) {
		return getInteger( "IsCustomer" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setIsManufacturer( Integer IsManufacturer ) {
		setInteger( "IsManufacturer", IsManufacturer );
	}
	
	public Integer getIsManufacturer( ) {
		return getInteger( "IsManufacturer" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setIsSupplier( Integer IsSupplier ) {
		setInteger( "IsSupplier", IsSupplier );
	}
	
	public Integer getIsSupplier( ) {
		return getInteger( "IsSupplier" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setIsShop( Integer IsShop ) {
		setInteger( "IsShop", IsShop );
	}
	
	public Integer getIsShop( ) {
		return getInteger( "IsShop" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setIsCentralStore( Integer IsCentralStore ) {
		setInteger( "IsCentralStore", IsCentralStore );
	}
	
	public Integer getIsCentralStore( ) {
		return getInteger( "IsCentralStore" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setCreation( IDateTime Creation ) {
		// Date-time columns are held as IDateTime. store's timestamp lists decide how Creation,
		// LastUpdate and SyncLastUpdate are written.
		setDateTime( "Creation", Creation );
	}
	
	public IDateTime getCreation( ) {
		return getDateTime( "Creation" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setLastUpdate( IDateTime LastUpdate ) {
		setDateTime( "LastUpdate", LastUpdate );
	}
	
	public IDateTime getLastUpdate( ) {
		return getDateTime( "LastUpdate" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setExternalId( String ExternalId ) {
		setString( "ExternalId", ExternalId );
	}
	
	public String getExternalId( ) {
		return getString( "ExternalId" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setEdiFormat( String EdiFormat) {
		setString( "EdiFormat", EdiFormat );
	}
	
	public String getEdiFormat( ) {
		return getString( "EdiFormat" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setSyncLastUpdate( IDateTime SyncLastUpdate ) {
		setDateTime( "SyncLastUpdate", SyncLastUpdate );
	}
	
	public IDateTime getSyncLastUpdate( ) {
		return getDateTime( "SyncLastUpdate" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setDefaultPaymentTerm( Integer DefaultPaymentTerm ) {
		setInteger( "DefaultPaymentTerm", DefaultPaymentTerm );
	}
	
	public Integer getDefaultPaymentTerm( ) {
		return getInteger( "DefaultPaymentTerm" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setShopNumber( Integer ShopNumber ) {
		setInteger( "ShopNumber", ShopNumber );
	}
	
	public Integer getShopNumber( ) {
		return getInteger( "ShopNumber" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setApartment( String Apartment ) {
		setString( "Apartment", Apartment );
	}
	
	public String getApartment( ) {
		return getString( "Apartment" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setCountryId( Integer CountryId ) {
		setInteger( "CountryId", CountryId );
	}
	
	public Integer getCountryId( ) {
		return getInteger( "CountryId" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setPowiat( String Powiat ) {
		setString( "Powiat", Powiat );
	}
	
	public String getPowiat( ) {
		return getString( "Powiat" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setWojewodztwo( String Wojewodztwo ) {
		setString( "Wojewodztwo", Wojewodztwo );
	}
	
	public String getWojewodztwo( ) {
		return getString( "Wojewodztwo" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setGmina( String Gmina ) {
		setString( "Gmina", Gmina );
	}
	
	public String getGmina( ) {
		return getString( "Gmina" );
	}
	
	// ---------------------------------------------------------------------------
	
	public void setPoczta( String Poczta ) {
		setString( "Poczta", Poczta );
	}
	
	public String getPoczta( ) {
		return getString( "Poczta" );
	}
	
	// ---------------------------------------------------------------------------
	
	public String getNameOnTransfer1 (){
		// Transfer-name columns, loaded in updateStructure and read and written like the other
		// string fields.
		return getString( "NameOnTransfer1" );
	}
	public void setNameOnTransfer1( String nameOnTransfer ){
		setString( "NameOnTransfer1", nameOnTransfer );
	}
	public String getNameOnTransfer2 (){
		return getString( "NameOnTransfer2" );
	}
	public void setNameOnTransfer2( String nameOnTransfer ){
		setString( "NameOnTransfer2", nameOnTransfer );
	}
	
	/**
	 * Getter for IsPerson. It is named isPerson but returns the Integer column value, not a
	 * boolean.
	 */
	public Integer isPerson(){
		return getInteger( "IsPerson" );
	}
	
	public void setIsPerson( Integer value ){
		setInteger( "IsPerson", value );
	}
	
	/**
	 * Replaces the whole element map with a new one, then copies every column from the struct in a
	 * fixed list. Repeated calls drop any previous values. CustomerId, IsActive, Name,
	 * SyncLastUpdate, Creation and LastUpdate use the two-argument put methods; every other column
	 * passes true as well.
	 */
	private void updateStructure( UdrStruct udr ) {
		
		// ------------------
		// --- Główna logika
		// ------------------
		elements = new HashMap<>( );
		putInteger( "CustomerId", udr );
		putInteger( "LevelNumber", udr, true );
    	putInteger( "IsActive", udr );
    	putString( "Name", udr );
    	putString( "AbbrevName", udr, true );
    	putString( "Town", udr, true );
    	putString( "PostalCode", udr, true );
    	putString( "Street", udr, true );
    	putString( "House", udr, true );
    	putString( "BankName", udr, true );
    	putString( "BankAccount", udr, true );
    	putString( "Nip", udr, true );
    	putString( "Phone", udr, true );
    	putString( "Email", udr, true );
    	putDecimal( "LoyaltyPoints", udr, true );
    	putDecimal( "DiscountRate", udr, true );
    	putInteger( "DefaultPaymentForm", udr, true );
    	putInteger( "DefaultPriceLevel", udr, true );
    	putInteger( "IsRetailCustomer", udr, true );
    	putInteger( "IsCustomer", udr, true );
    	putInteger( "IsManufacturer", udr, true );
    	putInteger( "IsSupplier", udr, true );
    	putInteger( "IsShop", udr, true );
    	putInteger( "IsCentralStore", udr, true );
    	putString( "Apartment", udr, true );
    	putString( "Powiat", udr, true );
    	putString( "Wojewodztwo", udr, true );
    	putString( "Gmina", udr, true );
    	putString( "Poczta", udr, true );
    	putInteger( "CountryId", udr, true );
    	putDateTime( "SyncLastUpdate", udr );
		putDateTime( "Creation", udr );
		putDateTime( "LastUpdate", udr );
		putString( "ExternalId", udr, true );
		putString( "EdiFormat", udr, true );
		putInteger( "DefaultPaymentTerm", udr, true );
		putInteger( "ShopNumber", udr, true );
		
		putString( "NameOnTransfer1", udr, true );
		putString( "NameOnTransfer2", udr, true );
		
		putInteger( "IsPerson", udr, true );
		
		// Called after all puts, so the inherited change flag is set once for the fully loaded
		// map.
		super.setChangeFlag();
	}

	// ---------------------------------------------------------------------------
	
	@SuppressWarnings("unchecked")
	public void store( boolean check_exist, boolean synchronize, ISqlDbResource resource, boolean release_resource ) throws ESqlDbException {
		// ------------------
		// --- Zmienne
		// ------------------
		ArrayList pList = null;
		// The same parameter list built for the existence check is reused by the UPDATE write
		// below.
		String sql;
		boolean insert;
		// Stays -1 unless the insert path assigns the value returned by the write, so the update
		// path never overwrites CustomerId.
		int lastId = -1;
		
		// ------------------
		// --- Główna logika
		// ------------------
		try {
			insert = true;
			// With check_exist false the row is always inserted, even if one with this CustomerId
			// already exists.
			if ( check_exist ) {
				pList = prepareParams( true );
				sql = "select CustomerId from " + tableName + " where CustomerId = :dCustomerId" ;
				UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, sql, pList, null, false );
				// A null struct from the lookup means no row was found, which selects INSERT.
				insert = ( udr == null );
			} else {
				insert = true;
			}
			if ( ! insert ) {
				
				// Creation's change flag is cleared before the UPDATE SQL is built, and the
				// update's timestamp list never includes Creation.
				clearChangeFlag( "Creation" );
				
				String[] tsFlds;
				if ( synchronize ) {
					tsFlds = tsFldsUpdateSynchro;
				} else {
					tsFlds = tsFldsUpdate;
				}
				
				// The first argument is true here, as it is for prepareParams(true) above, so the
				// SQL and the reused parameter list are built the same way.
				sql = prepareUpdateSql( true, tableName, idFlds, tsFlds );
				
				TSqlDbNamedFactory.write( resource, sql, pList, "", false );
			} else {
				sql = prepareInsertSqlSkipIdentityFields( tableName, this.tsFlds, idFlds ) ;
				// The write also runs resource.getLastAddedIdSql(), and its result becomes lastId.
				// The timestamp list here is the field this.tsFlds, not the local variable
				// declared in the update branch.
				lastId = TSqlDbNamedFactory.write( resource, sql, prepareParams( false ), resource.getLastAddedIdSql(), false );
			}
			
			// Change flags are cleared only after a successful write; if the write throws, they
			// stay as they were.
			clearChangeFlag();
			
			// After an insert the object picks up the id generated by the database, so a later
			// store with check_exist finds and updates that row.
			if ( lastId != -1 ) setCustomerId( lastId );
			
		} finally {
			// Unlike the static readers, store lets ESqlDbException propagate unwrapped. It still
			// releases the resource here when asked.
			if ( release_resource ) resource.release();
		}
	}
	
	// ---------------------------------------------------------------------------
	
	@Override
	public Pos72Customer clone() {
		// Starts from a fully loaded empty structure, whose map copyTo then fills with this
		// object's values.
		Pos72Customer clonedElem = new Pos72Customer();
		super.copyTo( clonedElem.elements );
		return clonedElem;
	}
}
