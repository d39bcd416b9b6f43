package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class Pos72PointsRuleParam extends SqlDbTable implements Cloneable {

	private String idFlds[] = { "ParamId" };

	private String tableName = "PointsRuleParam";

	// konstruktor bezposredni
	public Pos72PointsRuleParam() {

		updateStructure(new TBasicUdrStruct());
	}

	public Pos72PointsRuleParam(UdrStruct strukt) {

		updateStructure(strukt);
	}

	/*
	 * Dostêp do pól obiektu
	 */

	/**
	 * Ustawia warto¶æ pola ParamId
	 * 
	 * @param value
	 */
	public void setParamId(int value) {
		setInteger("ParamId", value);
	}

	/**
	 * Pobiera warto¶æ pola ParamId
	 * 
	 * @return int
	 */
	public int getParamId() {
		return getInteger("ParamId");
	}

	/**
	 * Ustawia warto¶æ pola RuleId
	 * 
	 * @param value
	 */
	public void setRuleId(int value) {
		setInteger("RuleId", value);
	}

	/**
	 * Pobiera warto¶æ pola RuleId
	 * 
	 * @return int
	 */
	public int getRuleId() {
		return getInteger("RuleId");
	}

	/**
	 * Ustawia warto¶æ pola ParamType
	 * 
	 * @param value
	 */
	public void setParamType(int value) {
		setInteger("ParamType", value);
	}

	/**
	 * Pobiera warto¶æ pola ParamType
	 * 
	 * @return int
	 */
	public int getParamType() {
		return getInteger("ParamType");
	}

	/**
	 * Ustawia warto¶æ pola Param1
	 * 
	 * @param value
	 */
	public void setParam1(int value) {
		setInteger("Param1", value);
	}

	/**
	 * Pobiera warto¶æ pola Param1
	 * 
	 * @return int
	 */
	public int getParam1() {
		return getInteger("Param1");
	}

	/**
	 * Ustawia warto¶æ pola Param2
	 * 
	 * @param value
	 */
	public void setParam2(String value) {
		setString("Param2", value);
	}

	/**
	 * Pobiera warto¶æ pola Param2
	 * 
	 * @return String
	 */
	public String getParam2() {
		return getString("Param2");
	}

	// inicjalizacja wewntêtrznej struktury pól
	private void updateStructure(UdrStruct s) {
		// Replacing the map drops earlier values; marking all fields changed makes the first store
		// write every column.
		elements = new HashMap<>();
		putInteger("ParamId", s);
		putInteger("RuleId", s);
		putInteger("ParamType", s);
		putInteger("Param1", s);
		putString("Param2", s);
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

		try {
			if (czySprawdzacIstnienie) {
				ArrayList params = prepareParams(true);
				String select = "select ParamId from " + tableName + " where ParamId = :dParamId";
				istnieje = (TSqlDbNamedFactory.readStructOrNullWithRowConv(kwerenda, select, params, null, false) != null);
				if (istnieje) {
					// This table has no timestamp columns, so an empty array is passed where
					// PaymentForm passes its timestamp fields.
					TSqlDbNamedFactory.write(kwerenda, prepareUpdateSql(true, tableName, idFlds, new String[0]), params, "", false);
				} else {
					// The last-id query reads the newly inserted row's generated ParamId back into
					// this object.
					setParamId(TSqlDbNamedFactory.write(kwerenda, prepareInsertSqlSkipIdentityFields(tableName, new String[0], idFlds), prepareParams(false), kwerenda.getLastAddedIdSql(), false));
				}
			} else {
				// Without the existence check every store is an INSERT, even if a row with this
				// ParamId already exists.
				setParamId(TSqlDbNamedFactory.write(kwerenda, prepareInsertSqlSkipIdentityFields(tableName, new String[0], idFlds), prepareParams(false), kwerenda.getLastAddedIdSql(), false));
			}
			// Flags are cleared only after the write returns; a failed write leaves the object
			// marked modified.
			clearChangeFlag();
		} finally {
			if (zwolnijPolaczenie)
				kwerenda.release();
		}

	}

	/**
	 * Reports whether any parameter row links the given rule to the given Param1 value; this
	 * object's own fields are not used.
	 */
	public boolean isParamExistInDataBase(UdrIdentifier ruleIdentifier, UdrIdentifier param1Identifier, IUdrIdFactory idFactory, ISqlDbResource db, boolean zwolnijPolaczenie) throws ESqlDbException {

		try {
			String select = "Select ParamId from PointsRuleParam where ruleId = :RuleId and Param1 = :Param1";
			ArrayList params = new ArrayList<>();
			// Both identifiers are turned into ints by the id factory; a conversion failure comes
			// out as an ESqlDbException below.
			params.add(TSqlDbNamedFactory.createParam("RuleId", idFactory.getIntFromId(ruleIdentifier)));
			params.add(TSqlDbNamedFactory.createParam("Param1", idFactory.getIntFromId(param1Identifier)));

			// Any matching row counts as true, so duplicate rule and Param1 pairs are not told
			// apart.
			if ((TSqlDbNamedFactory.readStructOrNullWithRowConv(db, select, params, null, false) != null)) {
				return true;
			} else {
				return false;
			}

		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			// Release also checks db for null, so a null resource with zwolnijPolaczenie set does
			// not throw here in finally.
			if (zwolnijPolaczenie && db != null)
				db.release();
		}
	}

	@Override
	public Object clone() {
		Pos72PointsRuleParam nowa = new Pos72PointsRuleParam();
		super.copyTo(nowa.elements);
		return nowa;
	}
}
