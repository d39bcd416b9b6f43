package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class Pos72PaymentForm extends SqlDbTable implements Cloneable {

	/**
	 * Timestamp columns are handed to the SQL builders separately from ordinary fields.
	 */
	private String tsFlds[] = { "LastUpdate", "Creation" };
	/**
	 * PaymentFormId is the key used for the update WHERE clause and is skipped on insert as an
	 * identity column.
	 */
	private String idFlds[] = { "PaymentFormId" };

	private String tableName = "PaymentForm";

	public static Pos72PaymentForm wczytajWgExternalId(ISqlDbResource db, String externalId, boolean czyZwolnicPolaczenie) throws Exception {
		try {
			String select = "select * from PaymentForm where ExternalId = :dExternalId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
			// Returns null, not an exception, when no row has this ExternalId.
			UdrStruct s = TSqlDbNamedFactory.readStructOrNullWithRowConv(db, select, params, null, false);
			if (s == null)
				return null;
			return new Pos72PaymentForm(s);
		} catch (ESqlDbException e) {
			// SQL errors are rewrapped as a plain Exception with the original kept as the cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			// The connection is released in finally only when the caller asks, so it is freed even
			// when the lookup throws or finds nothing.
			if (czyZwolnicPolaczenie)
				db.release();
		}
	}

	// konstruktor bezposredni
	public Pos72PaymentForm() {
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72PaymentForm(UdrStruct strukt) {
		updateStructure(strukt);
	}

	/*
	 * Dostêp do pól obiektu
	 */

	/**
	 * Ustawia warto¶æ pola PaymentFormId
	 * 
	 * @param value
	 */
	public void setPaymentFormId(int value) {
		setInteger("PaymentFormId", value);
	}

	/**
	 * Pobiera warto¶æ pola PaymentFormId
	 * 
	 * @return int
	 */
	public int getPaymentFormId() {
		return getInteger("PaymentFormId");
	}

	/**
	 * Ustawia warto¶æ pola IsActive
	 * 
	 * @param value
	 */
	public void setIsActive(int value) {
		setInteger("IsActive", value);
	}

	/**
	 * Pobiera warto¶æ pola IsActive
	 * 
	 * @return int
	 */
	public int getIsActive() {
		return getInteger("IsActive");
	}

	/**
	 * Ustawia warto¶æ pola Name
	 * 
	 * @param value
	 */
	public void setName(String value) {
		setString("Name", value);
	}

	/**
	 * Pobiera warto¶æ pola Name
	 * 
	 * @return String
	 */
	public String getName() {
		return getString("Name");
	}

	/**
	 * Ustawia warto¶æ pola Type
	 * 
	 * @param value
	 */
	public void setType(int value) {
		setInteger("Type", value);
	}

	/**
	 * Pobiera warto¶æ pola Type
	 * 
	 * @return int
	 */
	public int getType() {
		return getInteger("Type");
	}

	/**
	 * Ustawia warto¶æ pola CardPaymentService
	 * 
	 * @param value
	 */
	public void setCardPaymentService(String value) {
		setString("CardPaymentService", value);
	}

	/**
	 * Pobiera warto¶æ pola CardPaymentService
	 * 
	 * @return String
	 */
	public String getCardPaymentService() {
		return getString("CardPaymentService");
	}

	/**
	 * Ustawia warto¶æ pola IsChangeAllowed
	 * 
	 * @param value
	 */
	public void setIsChangeAllowed(int value) {
		setInteger("IsChangeAllowed", value);
	}

	/**
	 * Pobiera warto¶æ pola IsChangeAllowed
	 * 
	 * @return int
	 */
	public int getIsChangeAllowed() {
		return getInteger("IsChangeAllowed");
	}

	/**
	 * Ustawia warto¶æ pola Creation
	 * 
	 * @param value
	 */
	public void setCreation(IDateTime value) {
		setDateTime("Creation", value);
	}

	/**
	 * Pobiera warto¶æ pola Creation
	 * 
	 * @return IDateTime
	 */
	public IDateTime getCreation() {
		return getDateTime("Creation");
	}

	/**
	 * Ustawia warto¶æ pola LastUpdate
	 * 
	 * @param value
	 */
	public void setLastUpdate(IDateTime value) {
		setDateTime("LastUpdate", value);
	}

	/**
	 * Pobiera warto¶æ pola LastUpdate
	 * 
	 * @return IDateTime
	 */
	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	/**
	 * Ustawia warto¶æ pola ExternalId
	 * 
	 * @param value
	 */
	public void setExternalId(String value) {
		setString("ExternalId", value);
	}

	/**
	 * Pobiera warto¶æ pola ExternalId
	 * 
	 * @return String
	 */
	public String getExternalId() {
		return getString("ExternalId");
	}

	// inicjalizacja wewntêtrznej struktury pól
	private void updateStructure(UdrStruct s) {
		// Rebuilding the element map drops any previous values, and every field is then marked
		// changed, so a fresh object writes all columns on its first store.
		elements = new HashMap<>();
		putInteger("PaymentFormId", s);
		putInteger("IsActive", s);
		putString("Name", s);
		putInteger("Type", s);
		putString("CardPaymentService", s);
		putInteger("IsChangeAllowed", s);
		putString("ExternalId", s);
		putDateTime("Creation", s);
		putDateTime("LastUpdate", s);
		super.setChangeFlag();
	}

	/**
	 * Zapisuje obiekt w bazie danych
	 * 
	 * @param czySprawdzacIstnienie
	 *            : boolean? - gdy ustawiony, przed zapisaniem rekordu sprawdza
	 *            w bazie jego istnienie (jego obecno¶æ okre¶lona jest przez
	 *            warto¶æ indeksu podstawowego) i wykonuje odpowiednio zapis
	 *            lub modyfikacjê.
	 * @param kwerenda
	 *            : ISqlDbResource
	 * @param zwolnijPolaczenie
	 *            : boolean
	 * @throws ESqlDbException
	 * 
	 */
	public void store(boolean czySprawdzacIstnienie, ISqlDbResource kwerenda, boolean zwolnijPolaczenie) throws ESqlDbException {
		boolean istnieje = false;
		int id = -1;

		try {
			if (czySprawdzacIstnienie) {
				ArrayList params = prepareParams(true);
				String select = "select PaymentFormId from " + tableName + " where PaymentFormId = :dPaymentFormId";
				// The existence check binds the same key-only parameter list that the UPDATE below
				// reuses, so both statements see the same PaymentFormId.
				istnieje = (TSqlDbNamedFactory.readStructOrNullWithRowConv(kwerenda, select, params, null, false) != null);
				if (istnieje) {
					// Creation is cleared from the change set before the UPDATE so that updating
					// an existing row leaves its original Creation value untouched.
					clearChangeFlag("Creation");
					TSqlDbNamedFactory.write(kwerenda, prepareUpdateSql(true, tableName, idFlds, tsFlds), params, "", false);
				} else {
					// Only an INSERT asks for the generated key through getLastAddedIdSql; the
					// UPDATE branch passes an empty string and leaves id at -1.
					id = TSqlDbNamedFactory.write(kwerenda, prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), kwerenda.getLastAddedIdSql(), false);
				}
			} else {
				id = TSqlDbNamedFactory.write(kwerenda, prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds), prepareParams(false), kwerenda.getLastAddedIdSql(), false);
			}
			// Change flags are cleared only after a successful write; if write throws, the object
			// still counts as modified and can be stored again.
			clearChangeFlag();
			// The -1 sentinel means no insert happened, so after an update the PaymentFormId
			// already held is kept.
			if (id != -1)
				setPaymentFormId(id);

		} finally {
			if (zwolnijPolaczenie)
				kwerenda.release();
		}

	}

	@Override
	public Object clone() {
		Pos72PaymentForm nowa = new Pos72PaymentForm();
		// The clone starts from an empty structure and then receives a copy of this object's field
		// values.
		super.copyTo(nowa.elements);
		return nowa;
	}
}
