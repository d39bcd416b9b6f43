/*
 * Maps one EventPerson row to typed fields held in the inherited elements map, which
 * updateStructure fills from a UdrStruct or from an empty one. Setters and getters read and write
 * those entries by field name. insert builds an INSERT from the current values through the
 * base-class SQL builders, then clears the change flag that updateStructure set. clone copies the
 * entries into a fresh instance. readByCustomerId needs no instance: it reads joined rows for one
 * customer as plain UdrStructs, not as Pos72EventPerson objects.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72EventPerson extends SqlDbTable implements Cloneable {

	/**
	 * CustomerId and OperationDateStr together form the key handed to the insert builder; being
	 * static, the array is shared by every instance.
	 */
	private static String idFlds[] = { "CustomerId", "OperationDateStr" };
	/**
	 * LastUpdate is passed to the insert builder in its own list, apart from the key fields.
	 */
	private static String getdatetab[] = { "LastUpdate" };
	private static String tblName = "EventPerson";

	public Pos72EventPerson() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72EventPerson(UdrStruct val) {
		updateStructure(val);
	}

	public void setCustomerId(Integer value) {
		setInteger("CustomerId", value);
	}
	
	public Integer getCustomerId() {
		return getInteger("CustomerId");
	}
	
	public void setOperationDateStr(String value) {
		setString("OperationDateStr", value);
	}

	public String getOperationDateStr() {
		return getString("OperationDateStr");
	}

	public void setAction(Integer value) {
		setInteger("Action", value);
	}

	public Integer getAction() {
		return getInteger("Action");
	}
	
	public void setPersonTypeId(Integer value) {
		setInteger("PersonTypeId", value);
	}

	public Integer getPersonTypeId() {
		return getInteger("PersonTypeId");
	}
	
	public void setConsentId(Integer value) {
		setInteger("ConsentId", value);
	}

	public Integer getConsentId() {
		return getInteger("ConsentId");
	}

	public void setStatusNew(Integer value) {
		setInteger("StatusNew", value);
	}

	public Integer getStatusNew() {
		return getInteger("StatusNew");
	}
	
	public void setVersion(String value) {
		setString("Version", value);
	}

	public String getVersion() {
		return getString("Version");
	}

	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	public void setLastUpdate(IDateTime value) {
		setDateTime("LastUpdate", value);
	}

	/**
	 * Replaces any earlier field map, so a call discards values set before it; the eight fields
	 * are copied from val by type.
	 */
	private void updateStructure(UdrStruct val) {
		elements = new HashMap<>();
		putInteger("CustomerId", val, false);
		putString("OperationDateStr", val, false);
		putInteger("Action", val, false);
		putInteger("PersonTypeId", val, true);
		putInteger("ConsentId", val, true);
		putInteger("StatusNew", val, true);
		putString("Version", val, true);
		putDateTime("LastUpdate", val, false);
		super.setChangeFlag();
	}
	
	public UdrStruct asUdr() {
		return super.toUdr(false);
	}

	/**
	 * Each result row carries EventPerson columns plus the ExternalId of the linked Consent and
	 * PersonType, under the aliases ConsentExternalId and PersonTypeExternalId. The LEFT JOINs
	 * keep a row whose ConsentId or PersonTypeId has no match, with that alias NULL. A customer
	 * with no rows gives an empty table.
	 */
	public static UdrTable readByCustomerId(ISqlDbResource resource, int customerId) throws UdrException {
		TBaseUdrTable rows = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		UdrClosableIterator ch = null;
		try {
			final String SELECT_EVENT_PERSON =
				"SELECT "
				+ " EventPerson.OperationDateStr, EventPerson.Action, EventPerson.StatusNew,"
				+ " EventPerson.Version, EventPerson.LastUpdate, "
				+ " Consent.ExternalId AS ConsentExternalId, "
				+ " PersonType.ExternalId AS PersonTypeExternalId "
				+ " FROM EventPerson "
				+ " LEFT JOIN Consent ON EventPerson.ConsentId = Consent.ConsentId "
				+ " LEFT JOIN PersonType ON EventPerson.PersonTypeId = PersonType.PersonTypeId "
				+ " WHERE EventPerson.CustomerId = :dCustomerId ";
	
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dCustomerId", customerId));
			
			ch = TSqlDbNamedFactory.readIteratorWithRowConv(resource, SELECT_EVENT_PERSON, params, null, false);
			while (ch.next())
				rows.addElement(ch.getCurrentValue());
			ch.close();
		} catch (ESqlDbException e) {
			// Only the message of the SQL error is carried into the UdrException.
			throw new UdrException(e.getMessage());
		} finally {
			if (ch != null)
				ch.close();
		}
		
		return rows;
	}	

	/**
	 * The write runs first and the change flag is cleared only if it returns without throwing.
	 */
	public void insert(ISqlDbResource resource) throws ESqlDbException {
		TSqlDbNamedFactory.write(resource, super.prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds),
				super.prepareParams(false), "", false);
		super.clearChangeFlag();
	}
	
	public Object clone() {
		Pos72EventPerson obj = new Pos72EventPerson();
		super.copyTo(obj.elements);
		return obj;
	}
	
}
