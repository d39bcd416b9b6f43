package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

// Reads customer records from the database, looking them up by tax number, car plate,
// fleet identifier, external identifier or update time.
public class TDbLibCustomer {

	private static class TCustomerExternalIdRowConverter implements UdrRowConverter {
		TCustomerExternalIdRowConverter() {
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap source_column_map)	{
			UdrColumnMap out_column_map = UdrFactory.createColumnMap();
			// The column is declared INTEGER, but convertRow puts a String in it, and the caller
			// reads it with getFieldStringValue.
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
			// The column is looked up by name, so a missing ExternalId column gives an empty value
			// instead of an error.
			if (source_column_map.get("ExternalId") != null && source_values[source_column_map.get("ExternalId").getColumnNumber()] != null)
			value = source_values[source_column_map.get("ExternalId").getColumnNumber()].toString();
			out_values[0] = value;
			return out_values;
		}

	}
	/**
	 * Returns all customers whose Nip equals the given value, each read in full by id; an empty
	 * array means none matched.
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
				// The same id is kept only once, so each customer is read a single time.
				if (!customersId.contains(customerId)) customersId.add(customerId);
      	  	}
			// More than 1000 matches is treated as an error and nothing is returned.
			if (customersId.size()>1000) {
				throw new ESqlDbException("Znaleziono więcej niż 1000 pasujących kontrahentów");
			}
			UdrStruct[] customers = new UdrStruct[customersId.size()];
			for (int i=0; i<customersId.size(); i++) {
				// Each full read shares this connection and never releases it; releasing happens
				// only in the finally block below.
				customers[i] = customerReadById(iUdrIdFactory.createFromInt(customersId.get(i)), db, iUdrIdFactory, false, false);
			}
			return customers;
			
		} catch (Throwable e) {
			// Every failure, including the limit check above, comes out as an ESqlDbException
			// wrapping the cause.
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (dbCustomerIterator!=null) dbCustomerIterator.close();
			// The iterator is closed before the connection is released, so it does not outlive its
			// resource.
			if (closeConnection) db.release();
		}		
	}
	
	/**
	 * Returns active customers whose description rows of type 1, joined with their surrounding
	 * spaces trimmed, contain the plate ignoring case; a null plate never matches.
	 */
	public static UdrStruct[] customerReadByCarLicensePlate(ISqlDbResource db, String carLicensePlate, IUdrIdFactory iUdrIdFactory, boolean closeConnection) throws ESqlDbException{

		try {
			
			java.util.ArrayList<Integer> customerIdsList = new ArrayList<Integer>();
			
			// Ordering by CustomerId keeps each customer's rows together, and ordering by Ordinal
			// keeps their pieces in sequence before they are joined.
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
				// A customer is closed only when the id changes and text has been collected; if
				// all of a customer's descriptions are null, the next customer's rows are appended
				// to the same buffer under the old id.
				if (!custId.equals(idValue) && carLicensePlateFromDescription.length()>0) {
					if (carLicensePlateFromDescription.toLowerCase().contains(carLicensePlate.toLowerCase()))
						customerIdsList.add(custId);
					carLicensePlateFromDescription = "";
					custId = idValue;
				}
				if (licencePlateDescription != null) carLicensePlateFromDescription += licencePlateDescription.trim();
			}
			// The last customer has no following id change, so it is matched here once the loop
			// ends.
			if (custId != null && carLicensePlate != null && carLicensePlateFromDescription.length()>0
					&& carLicensePlateFromDescription.toLowerCase().contains(carLicensePlate.toLowerCase()))
				customerIdsList.add(custId);
			 // On an exception this iterator is not closed here; the connection is still released
			 // when closeConnection is set.
			 iterator.close();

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
	 * Exactly one customer must carry this fleet id in a description of type 10; finding none or
	 * several raises an error instead of returning null.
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
			
			return customerReadById(iUdrIdFactory.createFromInt(customersId.get(0)), db, iUdrIdFactory, false, false);
			
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeConnection) db.release();
		}		
	}
	
	/**
	 * The returned iterator holds the connection; it is released here only on failure, and on
	 * success the caller owns it.
	 */
	public static UdrClosableIterator customerReadListForBufferSinceLastUpdate(ISqlDbResource db, boolean bAllActive, boolean extended, boolean AllFieldsEnabled, boolean isGlobalRead, IDateTime iLastUpdate, IUdrIdFactory iUdrIdFactory) throws ESqlDbException {
			try{
				ArrayList params = new java.util.ArrayList<>();
				// The same list of parameters is passed to every query, so it must hold every name
				// any of them uses; with extended set it also carries dLastUpdate2 and
				// dLastUpdate3.
				params.add(TSqlDbNamedFactory.createParam("dLastUpdate", iLastUpdate.getTime()));
				if (extended) {
					params.add(TSqlDbNamedFactory.createParam("dLastUpdate2", iLastUpdate.getTime()));
					params.add(TSqlDbNamedFactory.createParam("dLastUpdate3", iLastUpdate.getTime()));
				}
					
				String[] keyFieldsAr = {"CustomerId"};
				// The converter merges the extra iterators into each main row by matching
				// CustomerId, so each query must return rows for the same customers.
				TMultisetCustomerConverter mrc = new TMultisetCustomerConverter(db, iUdrIdFactory, extended, AllFieldsEnabled);
				mrc.setKeyFields(keyFieldsAr);
				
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
				// The main query is read last, after every extra iterator has been attached to the
				// converter.
				return TSqlDbNamedFactory.readIteratorWithRowConv(db, multiSelectQueryMain(extended),  params, mrc, true);
			} catch (Throwable e){
				db.release();
				throw new ESqlDbException(e.getMessage(), e);
			} 
	}

	/**
	 * Counts customers changed after the given time; with AllFieldsEnabled an account change or
	 * balance change also counts, and the subquery makes each customer count once despite the
	 * join.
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

			// The final true argument releases the connection after this read.
			UdrStruct row = TSqlDbNamedFactory.readStructWithRowConv(db, query.toString(),  params, TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
			return row.getFieldIntegerValue("Count");
		} catch (UdrException ue){
			throw new ESqlDbException( "[TSqlDbFactoryCustomer:customerCountSinceLastUpdate]" + context_name + "Wystąpił błąd przy odczycie ilości klientów bazie");
		} catch (ESqlDbException se){
			throw new ESqlDbException( "[TSqlDbFactoryCustomer:customerCountSinceLastUpdate]" + context_name + "Wystąpił błąd przy odczycie ilości klientów bazie");
		} 
		
	}
	
	/**
	 * Returns an empty string when no row is found, and also when the column is missing or null.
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
	 * A customer that is a shop or a central store gets "PCM"; every other customer gets "PCM5". A
	 * flag that is absent counts as false.
	 */
	public static String readCustomerEdiFormat(UdrIdentifier udrCustomerId, IUdrIdFactory iUdrIdFactory, ISqlDbResource db, boolean closeConnection) throws ESqlDbException,	UdrException {
		UdrStruct customer = customerReadById(udrCustomerId, db, iUdrIdFactory, false, closeConnection);
		
		if ((customer.hasField("IsShop") && customer.getFieldBooleanValue("IsShop")) ||
				(customer.hasField("IsCentralStore") && customer.getFieldBooleanValue("IsCentralStore"))) return "PCM";
		else return "PCM5";
	}
}
