/*
 * Stores and loads loyalty points rules, together with their product rows, parameter rows and
 * product codes, as well as the points that receipts earn and the resulting customer and account
 * balances. Every read and write goes through TSqlDbNamedFactory and uses UDR structs. An imported
 * rule takes this path: transformDataExchangeRule, then compareUdr against the stored rows, then
 * writePointsRule, writeProductsPointsRule and wrtieExcludeAsort, all inside one transaction. The
 * read path runs mainSelect with a LEFT JOIN, lets TPointsRuleUdrVerticalConverter fold the joined
 * rows into one struct per rule, and then applies transformUdrRule. The static idfactory is shared
 * throughout. Each closeResControl-style flag makes a method release the resource in its finally
 * block, and nested calls pass false so that the outermost caller keeps ownership.
 */
package pl.com.galnolix.pos72db;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.retail.loyalty.AWebLoyaltyDiscountRule;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMap;
import pl.com.galnolix.udr.UdrRowConverter.UdrColumnMapItem;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrStruct.UdrStructField;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Every member is static, and the only shared state is the identifier factory below, so callers
 * never create an instance.
 */
public class TDbLibPointsRule {

	/**
	 * Column list shared by the joined rule reads; callers append the FROM, JOIN and WHERE text,
	 * which starts with a space. TPointsRuleUdrVerticalConverter looks the aliases up by name, so
	 * renaming an alias breaks the converter. The product columns come from a LEFT JOIN, so a rule
	 * without products still yields one row, with ProductId null.
	 */
	private static final String mainSelect = "SELECT PR.RuleId as Ruleid, PR.Name as Name, "
			+ "PR.Type as Type, PR.Branch as Branch, PR.IsActive as IsActive, PR.ExternalId as ExternalId, "
			+ "PR.Priority as Priority, PR.Date1 as Date1, PR.Date2 as Date2, PR.Number1 as Number1, "
			+ "PR.Number2 as Number2, PR.Number3 as Number3, PR.Number4 as Number4, PR.Number5 as Number5, "
			+ "PR.Int1 as Int1, PR.Int2 as Int2, PR.Int3 as Int3, PR.Int4 as Int4, PR.Int5 as Int5, "
			+ "PR.CardType as CardType, PR.Str1 as Str1, PR.Str2 as Str2,  PR.Creation as Creation, PR.LastUpdate as LastUpdate, "
			+ "PRP.ProductId as ProductId , PRP.Quantity as ProductQuantity, PRP.Type as PointsRuleProductType, PRP.Price as ProductPrice, PRP.Param1 as ProductParam1 ";
	/**
	 * Every placeholder here must have a matching named parameter; writeProductsPointsRule always
	 * supplies all six and passes typed nulls for the optional ones.
	 */
	private static final String InsertPointsRuleProduct = "INSERT INTO PointsRuleProduct(ProductId,Quantity,RuleId,Type, Price, Param1) VALUES(:ProductId,:Quantity,:RuleId,:Type, :Price, :Param1)";
	/**
	 * Clears all product rows of one rule so that writeProductsPointsRule can reinsert the full
	 * set from scratch.
	 */
	private static final String deleteFromPointsRuleProduct = "DELETE FROM PointsRuleProduct WHERE RuleId = :RuleId";

	/**
	 * Converts between UdrIdentifier and int keys; the methods and nested converters of this class
	 * share it.
	 */
	private static IUdrIdFactory idfactory = TUdrIdFactory.createIdFactory();

	/**
	 * Counts the rules in branches 0 and 1 whose LastUpdate is at or after the bound time; the
	 * single positional placeholder is filled by the one-date parameter list.
	 */
	static private String getCountSelectSindLastUpdate() {
		return "Select Count(*) as Ile From PointsRule Where Branch in (0,1) and LastUpdate>=?";
	}

	/**
	 * Returns the number of rules changed since lastUpdate. A read failure is rethrown with the
	 * controller description in the message.
	 */
	public static int pointsRuleCountSinceLastUpdate(ISqlDbResource resCtrl, IDateTime lastUpdate) throws ESqlDbException {
		String source = resCtrl.getDbControllerDescription();
		try {
			// The row converter maps the column alias Ile onto the struct field Count, which is
			// read back right below.
			UdrStruct udr = TSqlDbFactory.readStructWithRowConv(//
					resCtrl, getCountSelectSindLastUpdate(), //
					TSqlDbFactory.createOneDateTimeParamList(lastUpdate), //
					TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);
			return udr.getFieldIntegerValue("Count");
		} catch (UdrException e) {
			throw new ESqlDbException("[TDbLibPointsRule:pointsRuleCountSinceLastUpdate]" + source
					+ "Wystąpił błąd przy odczycie ilości reguł punktowych z bazy");
		}
	}

	/**
	 * Brings the PointsRuleParam rows of one rule into line with the ExcludedAsort table. Existing
	 * rows are loaded, each incoming item is matched against them, unmatched items are stored, and
	 * rows left unmatched at the end are deleted. With no ExcludedAsort field the method writes
	 * nothing. Any Throwable is wrapped in ESqlDbException, and the resource is released only when
	 * closeResContrl is set and it is non-null.
	 */
	public static void writePointsRuleParam(UdrIdentifier pointsRuleId, UdrStruct pointsRuleParams,
			ISqlDbResource posResCtrl, boolean closeResContrl) throws ESqlDbException {

		try {
			if (pointsRuleParams.hasField("ExcludedAsort")) {
				// The list is consumed while matching: a matched row is removed, so two identical
				// incoming items cannot both match one stored row. If the table stores Param1 = 7
				// once and the input holds 7 twice, the first is matched and the second is
				// inserted.
				ArrayList<Pos72PointsRuleParam> listOfExistParams = Pos72PointsRuleParam
						.wczytajWgRuleId(posResCtrl, idfactory.getIntFromId(pointsRuleId), false);
				UdrTable excludedAsorts = pointsRuleParams.getFieldTableValue("ExcludedAsort");
				for (int i = 0; i < excludedAsorts.getCount(); i++) {
					Pos72PointsRuleParam rec = new Pos72PointsRuleParam();

					UdrStruct item = (UdrStruct) excludedAsorts.getValue(i);

					rec.setRuleId(idfactory.getIntFromId(pointsRuleId));
					// A missing ParamType becomes 0, and the vertical converter treats type 0 as a
					// plain parameter row rather than the special type 5.
					if (item.hasField("ParamType")) {
						rec.setParamType(item.getFieldIntegerValue("ParamType"));
					} else {
						rec.setParamType(0);
					}
					// Param1 must be present on each item; a null identifier is stored as a null
					// Param1.
					UdrIdentifier param1 = item.getFieldIdentifierValue("Param1");
					if (param1.isNull()) {
						rec.setParam1(null);
					} else {
						rec.setParam1(idfactory.getIntFromId(param1));
					}
					// Param2 is set only when the field exists; otherwise the record keeps
					// whatever its constructor gave it.
					if (item.hasField("Param2")) {
						rec.setParam2(item.getFieldStringValue("Param2"));
					}

					boolean insert = true;
					// Kod sprawdza czy w bazie istnieje taki parametr.
					// Na końcu powinniśmy usunąć z bazy te które nie być - listOfExistParam
					for (int k = 0; k < listOfExistParams.size(); k++) {
						boolean param1eq = false;
						boolean param2eq = false;
						Pos72PointsRuleParam param = listOfExistParams.get(k);
						// Null-aware equality: two nulls count as equal, while exactly one null
						// counts as different; the same rule applies to Param2 below.
						if (param.getParam1() == null && rec.getParam1() == null) {
							param1eq = true;
						} else if (param.getParam1() == null || rec.getParam1() == null) {
							param1eq = false;
						} else {
							param1eq = param.getParam1().equals(rec.getParam1());
						}
						if (param.getParam2() == null && rec.getParam2() == null) {
							param2eq = true;
						} else if (param.getParam2() == null || rec.getParam2() == null) {
							param2eq = false;
						} else {
							param2eq = param.getParam2().equals(rec.getParam2());
						}

						// A stored row matches only when the rule, the parameter type and both
						// parameters all agree.
						if (param.getRuleId() == rec.getRuleId() && param.getParamType() == rec.getParamType()
								&& param1eq && param2eq) {
							// Removing at index k and then breaking at once keeps the loop index
							// valid and stops any further match for this item.
							listOfExistParams.remove(k);
							insert = false;
							break;
						}
					}

					if (insert) {
						rec.store(true, posResCtrl, false);
					}
				}
				// Rows still in the list had no counterpart in the incoming table, so they are
				// deleted by ParamId and RuleId.
				for (int i = 0; i < listOfExistParams.size(); i++) {
					Pos72PointsRuleParam param = listOfExistParams.get(i);
					Pos72PointsRuleParam.delete(posResCtrl, param.getParamId(), param.getRuleId(), false);
				}
			}
		} catch (Throwable t) {
			// Runtime errors are wrapped as well, so callers see only ESqlDbException.
			throw new ESqlDbException(t.getMessage(), t);
		} finally {
			if (closeResContrl) {
				if (posResCtrl != null) {
					posResCtrl.release();
				}
			}
		}
	}

	/**
	 * Builds a single parameter list and three SQL fragments in step, over a fixed column set. A
	 * missing field gets a typed null, except Branch, which defaults to 0. A null pointsRuleId
	 * inserts a row and returns the new identifier. A given id that exists is updated and
	 * returned. A given id that is missing is inserted with that explicit RuleId only if
	 * insertIfNotExists is true; otherwise nothing is written and the id comes back unchanged.
	 */
	public static UdrIdentifier writePointsRule(UdrIdentifier pointsRuleId, UdrStruct pointsRule,
			ISqlDbResource resCtrl, String source, boolean insertIfNotExists, boolean autoInc,
			boolean closeResControl) throws ESqlDbException {

		// sqlSet collects "col = :col,", sqlFields collects "col," and sqlSlots collects ":col,".
		// Each piece ends with a comma so the closing columns can follow directly. After Name and
		// Branch, sqlSet is "Name = :Name,Branch = :Branch,".
		String sqlSet = "";
		String sqlFields = "";
		String sqlSlots = "";
		String dbField, udrField;
		String sql;

		// Every parameter name equals its column name, which equals the placeholder written into
		// the fragments.
		ArrayList<ISqlDbStatementBaseParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
		try {

			dbField = "Name";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldStringValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.STRING));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			// Branch defaults to 0 instead of null, and 0 is the branch that selectActive and
			// selectByExtId(0) read back.
			dbField = "Branch";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldIntegerValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, 0));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			dbField = "Type";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldIntegerValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.INTEGER));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			dbField = "Priority";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldIntegerValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.INTEGER));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			dbField = "CardType";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldIntegerValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.INTEGER));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			dbField = "IsActive";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldIntegerValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.INTEGER));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			dbField = "ExternalId";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldStringValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.STRING));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			// Date1 and Date2 go through the same pattern, with TIMESTAMP-typed nulls when absent.
			for (int dbFieldNumber : new int[] { 1, 2 }) {
				dbField = "Date" + dbFieldNumber;
				udrField = dbField;
				if (pointsRule.hasField(udrField)) {
					paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldDateValue(udrField)));
				} else {
					paramList.add(
							TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
				}
				sqlSet += dbField + " = :" + dbField + ",";
				sqlFields += dbField + ",";
				sqlSlots += ":" + dbField + ",";
			}

			// Appends Number1 to Number5 in order, with NUMBER-typed nulls when absent.
			for (int dbFieldNumber : new int[] { 1, 2, 3, 4, 5 }) {
				dbField = "Number" + dbFieldNumber;
				udrField = dbField;
				if (pointsRule.hasField(udrField)) {
					paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldBigDecimalValue(udrField)));
				} else {
					paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.NUMBER));
				}
				sqlSet += dbField + " = :" + dbField + ",";
				sqlFields += dbField + ",";
				sqlSlots += ":" + dbField + ",";
			}

			// Appends Int1 to Int5 in order, with INTEGER-typed nulls when absent.
			for (int dbFieldNumber : new int[] { 1, 2, 3, 4, 5 }) {
				dbField = "Int" + dbFieldNumber;
				udrField = dbField;
				if (pointsRule.hasField(udrField)) {
					paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldIntegerValue(udrField)));
				} else {
					paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.INTEGER));
				}
				sqlSet += dbField + " = :" + dbField + ",";
				sqlFields += dbField + ",";
				sqlSlots += ":" + dbField + ",";
			}

			dbField = "Str1";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldStringValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.STRING));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			dbField = "Str2";
			udrField = dbField;
			if (pointsRule.hasField(udrField)) {
				paramList.add(TSqlDbNamedFactory.createParam(dbField, pointsRule.getFieldStringValue(udrField)));
			} else {
				paramList.add(TSqlDbNamedFactory.createNullParam(dbField, ISqlDbStatementBaseParam.ParamType.STRING));
			}
			sqlSet += dbField + " = :" + dbField + ",";
			sqlFields += dbField + ",";
			sqlSlots += ":" + dbField + ",";

			if (paramList.size() == 0) {
				throw new ESqlDbException("Brak danych przy zapisie reguły pynktowej systemy lojalnościowego");
			}

			if (pointsRuleId != null) {
				boolean update = false;
				// Sprawdza czy istnieje w bazie
				UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resCtrl,
						"select RuleId from PointsRule where RuleId = :dRuleId",
						TSqlDbNamedFactory.createOneIntParamList("dRuleId", idfactory.getIntFromId(pointsRuleId)),
						null, false);
				// The existence check decides between UPDATE and INSERT; it reads only RuleId.
				update = (udr != null);

				if (update) {
					// The trailing comma of sqlSet is followed by the LastUpdate assignment.
					// RuleId is added after all the other parameters only to bind the WHERE
					// clause, and Creation is left untouched on update.
					sql = "UPDATE PointsRule SET " + sqlSet + " LastUpdate = GETDATE() WHERE RuleId = :RuleId";
					paramList.add(TSqlDbNamedFactory.createParam("RuleId", idfactory.getIntFromId(pointsRuleId)));
					TSqlDbNamedFactory.write(resCtrl, sql, paramList, "", false);
					return pointsRuleId;
				} else { // INSERT
					if (insertIfNotExists) {
						// This insert sets RuleId explicitly. Creation is taken from the struct's
						// Creation field, while LastUpdate comes from the database clock.
						sql = "INSERT INTO PointsRule(RuleId, " + sqlFields + "Creation,LastUpdate) VALUES(:RuleId,"
								+ sqlSlots + ":Creation,GETDATE())";
						if (autoInc) {
							// SET IDENTITY_INSERT and GETDATE are SQL Server syntax; the prefix is
							// added only when autoInc is true, and it allows an explicit value in
							// the identity column.
							sql = " SET IDENTITY_INSERT PointsRule ON; " + sql;
						}
						paramList.add(TSqlDbNamedFactory.createParam("RuleId", idfactory.getIntFromId(pointsRuleId)));
						paramList.add(TSqlDbNamedFactory.createParam("Creation", pointsRule.getFieldDateValue("Creation")));
						// The value returned by write is wrapped as the identifier that is
						// returned.
						int newId = TSqlDbNamedFactory.write(resCtrl, sql, paramList, "", false);
						return idfactory.createFromInt(newId);
					} else {
						return pointsRuleId;
					}
				}
			} else { // INSERT
				// Without an id, RuleId is left out of the column list, and both Creation and
				// LastUpdate come from GETDATE. Only this path passes source on to write.
				sql = "INSERT INTO PointsRule(" + sqlFields + "Creation,LastUpdate) VALUES(" + sqlSlots
						+ "GETDATE(),GETDATE())";
				int newId = TSqlDbNamedFactory.write(resCtrl, sql, paramList, source, false);
				return idfactory.createFromInt(newId);
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeResControl) {
				// Released here whenever closeResControl is true, on success and on failure alike.
				resCtrl.release();
			}
		}
	}

	/**
	 * Replaces the whole product list of a rule: it deletes every PointsRuleProduct row of the
	 * rule, then inserts one row per table element. With inTransaction set, the delete and the
	 * inserts are committed together, or rolled back on a UDR or SQL failure. With it unset, as
	 * dataExchangeRuleWrite uses it, the caller's transaction covers the work.
	 */
	public static void writeProductsPointsRule(UdrIdentifier pointsRuleId, UdrTable products,
		ISqlDbResource resController, boolean inTransaction, boolean closeResControl) throws ESqlDbException {
		try {
			int ruleId = idfactory.getIntFromId(pointsRuleId);
			ArrayList<ISqlDbStatementBaseParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("RuleId", ruleId));
			if (inTransaction) {
				startTransaction(resController);
			}
			// The delete runs first so the reinserted rows cannot duplicate old ones; an empty
			// table leaves the rule with no products at all.
			TSqlDbNamedFactory.write(resController, deleteFromPointsRuleProduct, paramList, "", false);
			for (int i = 0; i < products.getCount(); i++) {
				UdrStruct prod = (UdrStruct) products.getValue(i);
				UdrIdentifier productUdrId = prod.getFieldIdentifierValue("ProductId");
				int productId = idfactory.getIntFromId(productUdrId);

				// A fresh list for each product keeps named parameters from piling up across rows.
				paramList = TSqlDbNamedFactory.createEmptyParamList();
				paramList.add(TSqlDbNamedFactory.createParam("RuleId", ruleId));
				paramList.add(TSqlDbNamedFactory.createParam("ProductId", productId));
				// The lowercase field name type is required on each element;
				// transformDataExchangeRule and the vertical converter both write it in this
				// spelling.
				paramList.add(TSqlDbNamedFactory.createParam("Type", prod.getFieldIntegerValue("type")));
				if (prod.hasField("Quantity")) {
					paramList.add(TSqlDbNamedFactory.createParam("Quantity", prod.getFieldBigDecimalValue("Quantity")));
				} else {
					paramList.add(TSqlDbNamedFactory.createNullParam("Quantity", ISqlDbStatementBaseParam.ParamType.NUMBER));
				}
				if (prod.hasField("Price")) {
					paramList.add(TSqlDbNamedFactory.createParam("Price", prod.getFieldBigDecimalValue("Price")));
				} else {
					paramList.add(TSqlDbNamedFactory.createNullParam("Price", ISqlDbStatementBaseParam.ParamType.NUMBER));
				}

				if (prod.hasField("Param1")) {
					paramList.add(TSqlDbNamedFactory.createParam("Param1", prod.getFieldIntegerValue("Param1")));
				} else {
					paramList.add(TSqlDbNamedFactory.createNullParam("Param1", ISqlDbStatementBaseParam.ParamType.NUMBER));
				}

				TSqlDbNamedFactory.write(resController, InsertPointsRuleProduct, paramList, "", false);
			}
			if (inTransaction) {
				commitTransaction(resController);
			}
		} catch (UdrException e) {
			if (inTransaction) {
				rollbackTransaction(resController);
			}
			throw new ESqlDbException("Zapis towarów w regułach punktowych", e);
		} catch (ESqlDbException e) {
			if (inTransaction) {
				rollbackTransaction(resController);
			}
			throw e;
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException("Zapis towarów w regułach punktowych", e);
		} finally {
			if (closeResControl) {
				resController.release();
			}
		}
	}
	
	/**
	 * Brings the PointsRuleProductCode rows of a rule into line with positions. Existing codes are
	 * loaded into a map keyed by hash, each incoming position is stored and its hash removed from
	 * the map, and the codes left over are deleted. A transaction is opened only when one is
	 * requested and none is active, and only a transaction this method opened is committed or
	 * rolled back here, so the method can run inside a caller's transaction.
	 */
	public static void writeProductsCode(UdrIdentifier pointsRuleId, UdrTable positions, ISqlDbResource resController, boolean inTransaction, boolean closeResControl) throws ESqlDbException{
		int ruleId;
		boolean transactionStarted = false;
		try {
			ruleId = idfactory.getIntFromId(pointsRuleId);
			// The existing codes are read before any transaction starts.
			HashMap<String, Pos72PointsRuleProductCode> ruleCodes = Pos72PointsRuleProductCode.wczytajAsHashMap(resController, ruleId, false);
			if (inTransaction && !resController.isInTransaction()) {
				startTransaction(resController);
				transactionStarted = true;
			}
			for (int i = 0; i < positions.getCount(); i++) {
				UdrStruct pos = (UdrStruct) positions.getValue(i);
				Pos72PointsRuleProductCode rec = new Pos72PointsRuleProductCode(pos);
				rec.setRuleId(ruleId);
				rec.store(true, resController, false);
				// Removing the stored hash marks that code as still wanted, so the cleanup loop
				// below will not delete it.
				ruleCodes.remove(rec.getHash());
			}
			// Keys still present belong to codes absent from positions; they are deleted by rule,
			// code and type.
			for (Object key : ruleCodes.keySet()) {
				Pos72PointsRuleProductCode rec = ruleCodes.get(key);
				Pos72PointsRuleProductCode.usun(resController, rec.getRuleId(), rec.getCode(), rec.getType(), false);
			}
			if (transactionStarted) {
				commitTransaction(resController);
			}
		} catch (Exception e) {
			if (transactionStarted) {
				rollbackTransaction(resController);
			}
			throw new ESqlDbException("Zapis towarów w regułach punktowych", e);
		} finally {
			if (closeResControl) {
				resController.release();
			}
		}
	}

	/**
	 * Imports one rule. The external-format struct is transformed, and active branch-0 rules with
	 * the same external id are looked up. Each match that differs gets its rule row, products and
	 * excluded assortments rewritten under its own RuleId. If no match exists, a new rule is
	 * inserted. All writes share one transaction that is committed at the end.
	 */
	public static void dataExchangeRuleWrite(UdrStruct rule, HashMap<String, TProductRecForMap> products,
			TDbLib.IWarningInfoListener warnings, ISqlDbResource resController, String source,
			boolean closeResControl) throws ESqlDbException {

		boolean inTransaction = false;
		try {
			// Modyfikujemy strukutrę UDR
			rule = transformDataExchangeRule(rule, products, warnings);
			// Szukam czy istnieje w bazie reguła punktowa
			String fieldName = "externalid";
			// The external id of the transformed rule is the lookup key; the query runs before the
			// transaction starts.
			ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createOneStringParamList(fieldName,
					rule.getFieldStringValue(fieldName));
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithVertConv(resController,
					selectByExtId(0), params,
					new TPointsRuleUdrVerticalConverter(resController), false);

			// The flag is raised before the start call, so a UDR or SQL failure from here on leads
			// to a rollback.
			inTransaction = true;
			startTransaction(resController);

			// Sprawdzamy czy istnieje taka reguła punktowa w bazie.
			// Jezeli nie znajdziemy reguły o podanym external id, zapisujemy regułę
			// punktową w bazie.
			boolean isExistRuleInDb = false;

			// Several active rules can share one external id, and each one that differs is
			// rewritten. The existence flag is set even for an identical rule, so an unchanged
			// rule is neither updated nor inserted again.
			while (iter.next()) {
				UdrStruct ruleFromDb = iter.getCurrentValue();
				// Sprawdza czy identyczna reguł, to nie aktualizuj
				if (compareUdr(rule, ruleFromDb)) {
					// Zapisz regułę do bazy
					UdrIdentifier ruleId = ruleFromDb.getFieldIdentifierValue("RuleId");
					// Because the row exists, writePointsRule takes its update path; every nested
					// call passes false so that this method keeps the resource.
					writePointsRule(ruleId, rule, resController, source, false, false, false);
					writeProductsPointsRule(ruleId, rule.getFieldTableValue("ProductTable"), resController, false, false);
					wrtieExcludeAsort(rule, resController, ruleId);
				}
				isExistRuleInDb = true;
			}
			iter.close();

			// Jeżeli nie istniej reguła punktwa, to zapisujemy ją od nowa.
			if (!isExistRuleInDb) {
				// Zapisz regułę do bazy
				UdrIdentifier ruleId = writePointsRule(null, rule, resController, source, false, false, false);
				// Uses the id that the insert just above returned, so the products and parameters
				// are attached to the new rule.
				writeProductsPointsRule(ruleId, rule.getFieldTableValue("ProductTable"), resController, false, false);

				wrtieExcludeAsort(rule, resController, ruleId);

			}

			// commitTransaction prints a commit failure rather than rethrowing it, so this method
			// returns normally even then.
			commitTransaction(resController);
		} catch (UdrException e) {
			if (inTransaction) {
				rollbackTransaction(resController);
			}
			throw new ESqlDbException("Zapis reguł punktowych", e);
		} catch (ESqlDbException e) {
			if (inTransaction) {
				rollbackTransaction(resController);
			}
			throw e;
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException("Zapis reguł punktowych", e);
		} finally {
			if (closeResControl) {
				resController.release();
			}
		}
	}

	/**
	 * Collects Param1 from every ExcludedAsort item and resolves that list through
	 * productGroupReadByListOfExternalIds. The resulting table is wrapped in a new struct under
	 * ExcludedAsort and passed to writePointsRuleParam, so the stored parameter rows follow the
	 * groups that were read back rather than the raw input items.
	 */
	private static void wrtieExcludeAsort(UdrStruct rule, ISqlDbResource resController, UdrIdentifier ruleId)
			throws UdrException, ESqlDbException {
		// Zapis parametrów reguł - wykluczone asortymenty

		if (rule.hasField("ExcludedAsort")) {
			UdrTable asorts = rule.getFieldTableValue("ExcludedAsort");
			ArrayList<UdrIdentifier> listOfAsorts = new ArrayList<UdrIdentifier>();
			for (int i = 0; i < asorts.getCount(); i++) {
				UdrStruct excludedAsort = (UdrStruct) asorts.getValue(i);
				UdrIdentifier param1 = excludedAsort.getFieldIdentifierValue("Param1");
				listOfAsorts.add(param1);
			}
			UdrTable table = TDbLibProductGroup.productGroupReadByListOfExternalIds(listOfAsorts, idfactory,
					resController, false);
			TBasicUdrStruct insertUdr = new TBasicUdrStruct();
			insertUdr.addTableValue("ExcludedAsort", table);
			writePointsRuleParam(ruleId, insertUdr, resController, false);
		}
	}

	/**
	 * Soft delete: every rule with this external id in the given branch gets IsActive=0 and a
	 * fresh LastUpdate, and the rows themselves stay. Reads that filter on IsActive=1 then skip
	 * these rules, while readLoyaltyPointsRulesSinceLastUpdate, which has no IsActive filter,
	 * still returns them as changed.
	 */
	public static void dataExchangeRuleDelete(String ruleExternalId, int branch, ISqlDbResource resController,
			boolean closeResControl) throws ESqlDbException {
		try {
			String sql = "UPDATE PointsRule SET IsActive=0, LastUpdate = GETDATE() WHERE ExternalId = :ExternalId and Branch=:dBranch";
			ArrayList<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
			params.add(TSqlDbNamedFactory.createParam("ExternalId", ruleExternalId));
			params.add(TSqlDbNamedFactory.createParam("dBranch", branch));
			TSqlDbNamedFactory.write(resController, sql, params, "", false);
		} finally {
			if (closeResControl) {
				resController.release();
			}
		}
	}

	/**
	 * Reads every PointsRuleParam row of a rule, of all ParamTypes, into a table of structs shaped
	 * by PointsRuleParamConverter; with no rows the table is empty.
	 */
	private static UdrTable readLoyaltyPointsRuleParams(UdrIdentifier ruleId, ISqlDbResource resController,
			boolean closeResourceController) throws ESqlDbException {
		TBaseUdrTable result = new TBaseUdrTable(FieldType.STRUCT);
		try {
			String sql = "Select * from PointsRuleParam where ruleId=:ruleId";
			ArrayList<ISqlDbStatementBaseParam> params = new ArrayList<ISqlDbStatementBaseParam>();
			params.add(TSqlDbNamedFactory.createParam("ruleId", idfactory.getIntFromId(ruleId)));
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resController, sql, params,
					new PointsRuleParamConverter(), false);

			while (iter.next()) {
				UdrStruct currentValue = iter.getCurrentValue();
				result.addElement(currentValue);
			}

			if (iter != null) {
				iter.close();
			}
		} catch (UdrException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			if (closeResourceController && resController != null) {
				resController.release();
			}
		}
		return result;
	}

	/**
	 * Returns the active branch-0 rules in exchange form through transformUdrRule, optionally only
	 * those of type 14. A rule of a type that transformUdrRule cannot name throws UdrException,
	 * which aborts the whole read. The iterator is closed in finally.
	 */
	public static UdrStruct[] readLoyaltyPointsRules(ISqlDbResource resController, boolean rulesWithOnlyPresent,
			boolean closeResControl) throws ESqlDbException {
		UdrClosableIterator iter = null;

		ArrayList<UdrStruct> result = new ArrayList<UdrStruct>();
		try {
			iter = TSqlDbNamedFactory.readIteratorWithVertConv(resController, selectActive(),
					TSqlDbNamedFactory.createEmptyParamList(), new TPointsRuleUdrVerticalConverter(resController), false);
			while (iter.next()) {
				UdrStruct udr = iter.getCurrentValue();
				// W przypadku czytania tylko prezentów, ominięcie reguł innych niż prezentowe
				int ruleType = udr.getFieldIntegerValue("type");
				if (rulesWithOnlyPresent) {
					// With the filter on, types other than 14 are dropped before any
					// transformation, so an unnamed type among them cannot fail the read.
					if (ruleType == 14) {// Kod reguły na prezent
						result.add(transformUdrRule(udr));
					}
				} else {
					result.add(transformUdrRule(udr));
				}
			}
			return result.toArray(new UdrStruct[result.size()]);
		} catch (ESqlDbException e) {
			throw e;
		} catch (UdrException e) {
			throw new ESqlDbException("Błąd odczytu reguł naliczania pkt na karcie klienta", e);
		} finally {
			if (iter != null) {
				iter.close();
			}
			if (closeResControl) {
				resController.release();
			}
		}

	}

	/**
	 * closeResControl is passed to the iterator, which releases the resource when it is closed.
	 */
	public static UdrClosableIterator readLoyaltyPointsRulesIterator(ISqlDbResource resController,
			boolean closeResControl) throws ESqlDbException {
		try {
			// Returns the raw structs of every rule, in any branch and any activity state. ORDER
			// BY RuleId keeps all joined rows of one rule next to each other, and the converter's
			// isNewRow depends on that to group them.
			return TSqlDbNamedFactory.readIteratorWithVertConv(resController, mainSelect + " FROM PointsRule PR"
					+ " LEFT JOIN PointsRuleProduct PRP ON (PR.RuleId=PRP.RuleId) ORDER BY PR.RuleId",
					TSqlDbNamedFactory.createEmptyParamList(), new TPointsRuleUdrVerticalConverter(resController), closeResControl);
		} catch (ESqlDbException e) {
			throw e;
		}
	}

	public static UdrClosableIterator readLoyaltyPointsRulesSinceLastUpdate(ISqlDbResource resController,
			IDateTime stateTime, boolean closeResControl) throws ESqlDbException {
		try {
			// Uses a strict > comparison, whereas pointsRuleCountSinceLastUpdate uses >=; a rule
			// updated exactly at stateTime is counted there but not returned here.
			return TSqlDbNamedFactory.readIteratorWithVertConv(resController, mainSelect + " FROM PointsRule PR "
					+ "LEFT JOIN PointsRuleProduct PRP ON (PR.RuleId=PRP.RuleId) "
					+ " where Branch in (0,1) and PR.LastUpdate > :dLastUpdate ORDER BY PR.RuleId",
					TSqlDbNamedFactory.createOneDateTimeParamList("dLastUpdate", stateTime),
					new TPointsRuleUdrVerticalConverter(resController), closeResControl);
		} catch (ESqlDbException e) {
			throw e;
		}
	}

	/**
	 * In one transaction, records each PointsDetails entry against the receipt, adds the awarded
	 * points to balances and touches the receipt's LastUpdate. In account mode each entry becomes
	 * a Pos72ReceiptPoints row, and its points go either to the child account sum, which is
	 * returned, or to the mother account sum. Otherwise the work is delegated to
	 * updateLoyaltyPointWithoutAccount. When details is null, only the receipt timestamp changes.
	 */
	public static INumber updateLoyaltyPoints(UdrIdentifier posReceiptId, UdrStruct loyaltyPoints,
			UdrIdentifier customerId, ISqlDbResource resController, boolean accountMode, boolean closeResControl)
			throws ESqlDbException {

		INumber sumOfAcceptedPoints = TNumbersFactory.ZERO;

		try {

			// The receipt identifier splits into [posId, receiptId].
			int[] t_odId = idfactory.getIntTabFromId(posReceiptId);
			int posId = t_odId[0];
			int rcpId = t_odId[1];
			UdrTable details = loyaltyPoints.getFieldTableValue("PointsDetails");

			startTransaction(resController);

			if (details != null) {
				if (accountMode) {
					INumber accountPoints = TNumbersFactory.ZERO;
					Integer accountId = null;
					Integer accountMotherId = null;

					// Each account id is taken from the first entry that carries a non-null one;
					// later entries cannot change it. If entry 1 has no ids and entry 2 has
					// account 42, then 42 is used for all entries.
					for (int i = 0; i < details.getCount(); i++) {
						boolean calculatePointsOnAccountMother = false;
						UdrStruct point = (UdrStruct) details.getValue(i);

						INumber points = TNumbersFactory
								.createNumber(point.getFieldBigDecimalValue("PointsNumber"));
						// Prezenty zerowe - obsługa prezentów
						int ruleType = (point.hasField("PointsRuleType")
								? point.getFieldIntegerValue("PointsRuleType").intValue()
								: 0);

						String fn = "ReceiptPointsAccountId";
						if (accountId == null && //
								point.hasField(fn) && //
								point.getFieldIdentifierValue(fn) != null && //
								!point.getFieldIdentifierValue(fn).isNull()) {
							accountId = idfactory.getIntFromId(point.getFieldIdentifierValue(fn));
						}

						fn = "ReceiptPointsAccountMotherId";
						if (accountMotherId == null && //
								point.hasField(fn) && //
								point.getFieldIdentifierValue(fn) != null && //
								!point.getFieldIdentifierValue(fn).isNull()) {
							accountMotherId = idfactory.getIntFromId(point.getFieldIdentifierValue(fn));
						}

						fn = "CalculatePointsOnAccountMother";
						if (point.hasField(fn)) {
							calculatePointsOnAccountMother = point.getFieldBooleanValue(fn).booleanValue();
						}

						// Reguły typu 15 i 14 zapisujemy także przy zerowej liczbie punktów
						if (!points.isZero() || ruleType == 15  || ruleType == 14 ) {

							// Tworzymy encję reguły
							Pos72ReceiptPoints rcPointsRule = new Pos72ReceiptPoints();
							// Zero-point entries of other rule types get no row; they still reach
							// the sums below, where adding zero changes nothing.
							int ruleId = idfactory.getIntFromId(point.getFieldIdentifierValue("RuleId"));
							rcPointsRule.setReceiptId(rcpId);
							rcPointsRule.setPosId(posId);
							rcPointsRule.setRuleId(ruleId);
							rcPointsRule.setPoints(points);
							// Ordinal defaults to 0 when it is absent or null.
							rcPointsRule.setOrdinal(point.hasField("ordinal") && point.getFieldIntegerValue("ordinal") != null
								? point.getFieldIntegerValue("Ordinal") : 0);
							rcPointsRule.setType(0);
							// Typy punktów
							// RuleType 15 : Brak punktów
							// RuleType 1 : Reguły proporcjonalne
							// RuleType 2 : Miks reguł
							// RuleType 3 : Grupy reguł
							// RuleType 14 : Prezent
							if (ruleType == 15 || ruleType == 1 || ruleType == 2 || ruleType == 3 || ruleType == 14) {
								// Str1 holds the account id as text: the child account unless the
								// entry credits the mother account. For rule types outside this
								// list Str1 stays unset. dataExchangeReadPoints later parses Str1
								// back into an account id.
								if (!calculatePointsOnAccountMother && accountId != null) {
									rcPointsRule.setStr1(accountId.toString());
								} else if (calculatePointsOnAccountMother && accountMotherId != null) {
									rcPointsRule.setStr1(accountMotherId.toString());
								}
							}
							rcPointsRule.store(false, resController, false);
						}

						// Ustawiamy dodatkowo na rachunkach
						if (!calculatePointsOnAccountMother) { // Uprawnienie mają konta-dzieci np. pracownicy
							// Example: an entry of 10 points for the child and one of 5 flagged
							// for the mother give a return of 10, a child balance up by 10 and a
							// mother balance up by 5.
							sumOfAcceptedPoints = sumOfAcceptedPoints.add(points);
						} else { // To pracodawca przyznaje pkt.
							accountPoints = accountPoints.add(points);
						}

					}
					// Aktualzujemy stan konta klienta
					if (!sumOfAcceptedPoints.isZero() && accountId != null) {
						// The balance is read, increased and written back inside the open
						// transaction, and only when the sum is non-zero and an account id was
						// found.
						INumber previousPoints = Pos72CustomerAccount.wczytajStanKonta(resController, accountId, false);
						Pos72CustomerAccount.updateStanKonta(resController, accountId,
								previousPoints.add(sumOfAcceptedPoints),
								false);
					}
					if (!accountPoints.isZero() && accountMotherId != null) {
						INumber previousPoints = Pos72CustomerAccount.wczytajStanKonta(resController, accountMotherId, false);
						Pos72CustomerAccount.updateStanKonta(resController, accountMotherId,
								previousPoints.add(accountPoints),
								false);
					}
				} else {
					sumOfAcceptedPoints = updateLoyaltyPointWithoutAccount(customerId, resController, posId, rcpId,
							details);
				}
			}

			// Aktualizujemy datę ostatniej zmiany paragonu
			Pos72Receipt.aktualizujLastUpdate(resController, posId, rcpId, false);
			commitTransaction(resController);
		} catch (ESqlDbException e) {
			// Any failure after the start is rolled back; a failure to start only gets wrapped in
			// the next handler.
			rollbackTransaction(resController);
			throw e;
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException("Błąd modyfikacji pkt na karcie klienta", e);
		} catch (Exception e) {
			rollbackTransaction(resController);
			throw new ESqlDbException("Błąd modyfikacji pkt na karcie klienta", e);
		} finally {
			if (closeResControl) {
				resController.release();
			}
		}

		// Zwracamy ile bezpośrednio naliczono pkt lojalnościowych
		return sumOfAcceptedPoints;

	}

	/**
	 * Runs inside the caller's transaction. It inserts one ReceiptPoints row for each entry whose
	 * points are strictly positive, sums those points and adds the sum to Customer.LoyaltyPoints
	 * when a customer is given. Entries of 3, 0, -2 and 4 produce rows for 3 and 4 and return 7,
	 * unlike account mode, which also sums zero and negative entries.
	 */
	private static INumber updateLoyaltyPointWithoutAccount(UdrIdentifier customerId, ISqlDbResource resController, int posId,
			int rcpId, UdrTable ruleOfPoints) throws UdrException, ESqlDbException {
		INumber sumOfAcceptedPoints = TNumbersFactory.ZERO;
		String insertSql = "INSERT INTO ReceiptPoints(ReceiptId,PosId,RuleId,Points) VALUES(:ReceiptId,:PosId,:RuleId,:Points)";
		// Sumujemy wszystkie nagrody. Przyznane na paragonie nie muszą być podane dla klienta.
		for (int i = 0; i < ruleOfPoints.getCount(); i++) {
			UdrStruct point = (UdrStruct) ruleOfPoints.getValue(i);
			INumber points = TNumbersFactory.createNumber(point.getFieldBigDecimalValue("PointsNumber"));
			if (points.asDouble() > 0) {
				ArrayList<ISqlDbStatementBaseParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
				int ruleId = idfactory.getIntFromId(point.getFieldIdentifierValue("RuleId"));
				paramList.add(TSqlDbNamedFactory.createParam("ReceiptId", rcpId));
				paramList.add(TSqlDbNamedFactory.createParam("PosId", posId));
				paramList.add(TSqlDbNamedFactory.createParam("RuleId", ruleId));
				paramList.add(TSqlDbNamedFactory.createParam("Points", points.asBigDecimal()));
				// sumowanie naliczonych przez POS72 punktów
				sumOfAcceptedPoints = sumOfAcceptedPoints.add(points);
				TSqlDbNamedFactory.write(resController, insertSql, paramList, "", false);
			}
		}

		// Without a customer the receipt rows are still inserted and the sum is returned, but no
		// balance changes.
		if (customerId != null && !customerId.isNull()) {
			int customId_int = idfactory.getIntFromId(customerId);
			// Pobieramy dotychczasowy stan punktów lojalniościowych
			String selectSql = "SELECT LoyaltyPoints FROM Customer WHERE CustomerId = :CustomerId";
			ArrayList<ISqlDbStatementBaseParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
			paramList.add(TSqlDbNamedFactory.createParam("CustomerId", customId_int));
			UdrStruct loyaltyPointsFromCustomer = TSqlDbNamedFactory.readStructOrNullWithRowConv(resController,
					selectSql, paramList, new CustomerLoyaltyPointsBasicConverter(), false);
			INumber loyaltyPoints = TNumbersFactory.ZERO;

			// A missing customer row or a null balance counts as 0; for a missing row the UPDATE
			// below then matches nothing.
			if (loyaltyPointsFromCustomer != null) {
				BigDecimal points = loyaltyPointsFromCustomer.getFieldBigDecimalValue("LoyaltyPoints");
				if (points != null) {
					loyaltyPoints = loyaltyPoints.add(TNumbersFactory.createNumber(points));
				}
			}

			INumber newLoyaltyPoints = loyaltyPoints.add(sumOfAcceptedPoints);
			String updateSql = "UPDATE Customer SET LoyaltyPoints = :LoyaltyPoints, LastUpdate = GETDATE() WHERE CustomerId = :CustomerId";
			ArrayList<ISqlDbStatementBaseParam> paramsForUpdate = TSqlDbNamedFactory.createEmptyParamList();
			paramsForUpdate.add(TSqlDbNamedFactory.createParam("CustomerId", customId_int));
			paramsForUpdate.add(TSqlDbNamedFactory.createParam("LoyaltyPoints", newLoyaltyPoints));
			TSqlDbNamedFactory.write(resController, updateSql, paramsForUpdate, "", false);
		}
		return sumOfAcceptedPoints;
	}

	/**
	 * Manual points: in its own transaction, adds points to Customer.LoyaltyPoints by reading,
	 * adding and writing. It returns the new balance rather than the amount added, and 0 when no
	 * customer is given. Accounts are not touched.
	 */
	public static INumber updateLoyaltyPoints(UdrIdentifier posReceiptId, INumber points, UdrIdentifier customerId,
			ISqlDbResource resController, boolean closeResControl) throws ESqlDbException {
		INumber accountResult = TNumbersFactory.ZERO;

		try {

			// [Uwaga] Don't support accounts for manual points
			startTransaction(resController);

			if (customerId != null && !customerId.isNull()) {
				// Get Loyalty current points
				int customId_int = idfactory.getIntFromId(customerId);
				String selectSql = "SELECT LoyaltyPoints FROM Customer WHERE CustomerId = :CustomerId";
				ArrayList<ISqlDbStatementBaseParam> parameters = TSqlDbNamedFactory.createEmptyParamList();

				parameters.add(TSqlDbNamedFactory.createParam("CustomerId", customId_int));

				// The inline converter maps the single selected column onto LoyaltyPoints, in the
				// same way CustomerLoyaltyPointsBasicConverter does.
				UdrStruct structWithPoints = TSqlDbNamedFactory.readStructOrNullWithRowConv(resController, selectSql,
						parameters,
						new UdrRowConverter() {

							@Override
							public UdrColumnMap convertColumnMap(UdrColumnMap dbColumnMap) {
								UdrColumnMap resultMap = UdrFactory.createColumnMap();
								resultMap.put("LoyaltyPoints", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.BIGDECIMAL));
								return resultMap;
							}

							@Override
							public Object[] convertRow(UdrColumnMap resultColumnMap, Object[] row) throws UdrException {
								Object[] resultRow = new Object[1];
								resultRow[0] = row[resultColumnMap.get("LoyaltyPoints").getColumnNumber()];
								return resultRow;
							}
						}, false);

				INumber loyaltyPoints = TNumbersFactory.ZERO;

				if (structWithPoints != null) {
					// If not the first assign, add to current value.
					BigDecimal points2 = structWithPoints.getFieldBigDecimalValue("LoyaltyPoints");
					if (points2 != null) {
						loyaltyPoints = loyaltyPoints.add(TNumbersFactory.createNumber(points2));
					}

				}
				// A stored balance of 120 plus 30 points gives 150, which is written back and
				// returned.
				accountResult = loyaltyPoints.add(points);

				// Store new points value
				String updateSql = "UPDATE Customer SET LoyaltyPoints = :LoyaltyPoints, LastUpdate = GETDATE() WHERE CustomerId = :CustomerId";
				ArrayList<ISqlDbStatementBaseParam> parameters2 = TSqlDbNamedFactory.createEmptyParamList();

				parameters2.add(TSqlDbNamedFactory.createParam("CustomerId", customId_int));
				parameters2.add(TSqlDbNamedFactory.createParam("LoyaltyPoints", accountResult));

				TSqlDbNamedFactory.write(resController, updateSql, parameters2, "", false);
			}

			commitTransaction(resController);
		} catch (UdrException e) {
			rollbackTransaction(resController);
			throw new ESqlDbException("Błąd modyfikacji pkt na karcie klienta", e);
		} catch (ESqlDbException e) {
			rollbackTransaction(resController);
			throw e;
		} catch (SqlDbNoneTransactionException e) {
			throw new ESqlDbException("Błąd modyfikacji pkt na karcie klienta", e);
		} finally {
			if (closeResControl) {
				resController.release();
			}
		}

		return accountResult;
	}

	/**
	 * Deletes the ReceiptPoints row of one rule on one receipt; the receipt identifier splits into
	 * posId and receiptId, as in updateLoyaltyPoints.
	 */
	public static void deleteReceiptPoints(UdrIdentifier posReceiptId, UdrIdentifier ruleId, ISqlDbResource resCtrl,
			boolean closeResCtrl) throws UdrException, ESqlDbException {

		try {
			int[] t_odId = idfactory.getIntTabFromId(posReceiptId);
			int posId = t_odId[0];
			int rcpId = t_odId[1];
			String sql = "DELETE FROM ReceiptPoints WHERE RuleId=:RuleId AND PosId=:PosId AND ReceiptId=:ReceiptId";
			ArrayList<ISqlDbStatementBaseParam> parameters = TSqlDbNamedFactory.createEmptyParamList();
			parameters.add(TSqlDbNamedFactory.createParam("RuleId", idfactory.getIntFromId(ruleId)));
			parameters.add(TSqlDbNamedFactory.createParam("PosId", posId));
			parameters.add(TSqlDbNamedFactory.createParam("ReceiptId", rcpId));
			TSqlDbNamedFactory.write(resCtrl, sql, parameters, "", closeResCtrl);
		} finally {
			if (closeResCtrl) {
				resCtrl.release();
			}
		}
	}

	/**
	 * Reads the points recorded on one receipt, for rules that have an external id and a type
	 * outside skipRuleType, and returns them as LoyaltyPointsTable. Each row carries the rule's
	 * external id, points, type, ordinal, numeric columns and receipt item rules. For rows whose
	 * Str1 names an account, the account's external id is added, with one lookup per distinct Str1
	 * value.
	 */
	public static UdrStruct dataExchangeReadPoints(int posId, int rcpId, ISqlDbResource resController,
			boolean closeResController) throws ESqlDbException {
		UdrClosableIterator iter = null;
		try {
			// Odczyt rekortów przyznany punktów na paragonie
			String sql = "SELECT RP.*, PR.ExternalId as ExternalId,PR.Type as RuleType FROM ReceiptPoints RP "
					+ "JOIN PointsRule PR ON (RP.RuleId = PR.RuleId) WHERE Posid = :posid AND ReceiptId = :ReceiptId AND ExternalId IS NOT NULL "
					+ "AND PR.Type NOT IN "+skipRuleType();

			TBaseUdrTable receiptsRules = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			ArrayList<ISqlDbStatementBaseParam> parameters = TSqlDbNamedFactory.createEmptyParamList();
			parameters.add(TSqlDbNamedFactory.createParam("posid", posId));
			parameters.add(TSqlDbNamedFactory.createParam("receiptid", rcpId));
			// No row converter is passed; the row fields are read below by the names of the
			// selected columns, such as Str1, Ordinal, Number_1 and Int_1.
			iter = TSqlDbNamedFactory.readIteratorWithRowConv(resController, sql, parameters, null, false);
			HashMap<String, String> accounts = new HashMap<String, String>();
			while (iter.next()) {
				UdrStruct rcRuleUdr = iter.getCurrentValue();

				Integer ruleId = rcRuleUdr.getFieldIntegerValue("RuleId");
				String receiptPointsAccountStrId = rcRuleUdr.getFieldStringValue("Str1");
				Integer type = rcRuleUdr.getFieldIntegerValue("RuleType");
				TBasicUdrStruct receiptRuleStruct = new TBasicUdrStruct();
				Integer ordinal = rcRuleUdr.getFieldIntegerValue("Ordinal");

				// The WHERE clause excludes a null ExternalId, so the toString call here is safe.
				receiptRuleStruct.addStringValue("RuleExtId", rcRuleUdr.getFieldObjectValue("ExternalId").toString());
				receiptRuleStruct.addBigDecimalValue("Points", rcRuleUdr.getFieldBigDecimalValue("Points"));
				// Number_1 of the receipt points row is exposed as Discount.
				receiptRuleStruct.addBigDecimalValue("Discount", rcRuleUdr.getFieldBigDecimalValue("Number_1"));
				receiptRuleStruct.addStringValue("Str1", receiptPointsAccountStrId);
				receiptRuleStruct.addIntegerValue("Type", rcRuleUdr.getFieldIntegerValue("Type"));
				receiptRuleStruct.addIntegerValue("RuleType", type);
				receiptRuleStruct.addIntegerValue("Ordinal", ordinal);
				receiptRuleStruct.addIdentifierValue("RuleId", TUdrIdFactory.createIdFactory().createFromInt(ruleId));
				receiptRuleStruct.addIntegerValue("Int_1", rcRuleUdr.getFieldIntegerValue("Int_1"));
				receiptRuleStruct.addIntegerValue("Int_2", rcRuleUdr.getFieldIntegerValue("Int_2"));
				receiptRuleStruct.addBigDecimalValue("Number_2", rcRuleUdr.getFieldBigDecimalValue("Number_2"));
				receiptRuleStruct.addBigDecimalValue("Number_3", rcRuleUdr.getFieldBigDecimalValue("Number_3"));

				// Only point rules (1, 2, 3, 15) and types 14 and 10 get the account external id.
				// Str1 must be numeric text, as updateLoyaltyPoints writes it; any other text
				// fails parsing, and that failure is wrapped below.
				if (type != null && receiptPointsAccountStrId != null && receiptPointsAccountStrId.length() > 0) {
					if (isPointsRule(type) || type.intValue() == 14 || type.intValue() == 10) {
						String extId = null;
						// A cache keyed by the Str1 text, so several rows on one account run a
						// single lookup.
						if (accounts.get(receiptPointsAccountStrId) != null) {
							extId = accounts.get(receiptPointsAccountStrId);
						} else {
							extId = Pos72CustomerAccount.wczytajExternalIdWgId(resController,
									Integer.valueOf(receiptPointsAccountStrId), false);
							accounts.put(receiptPointsAccountStrId, extId);
						}
						if (extId != null) {
							receiptRuleStruct.addStringValue("AcccountExternalId", extId);
						}
					}
				}

				// Item rules are looked up by position, receipt, rule and ordinal, so two awards
				// of one rule with different ordinals keep separate item lists.
				UdrTable items = Pos72ReceiptItemRule.wczytajListe(resController, posId, rcpId, ruleId, ordinal,false); 
				receiptRuleStruct.addTableValue("ReceiptItemsRule",items);
				
				receiptsRules.addElement(receiptRuleStruct);
			}
			iter.close();

			TBasicUdrStruct result = new TBasicUdrStruct();
			result.addTableValue("LoyaltyPointsTable", receiptsRules);

			return (result);
		} catch (Exception e) {
			// Every failure, including parse errors, is reported as one ESqlDbException.
			throw new ESqlDbException("Błąd odczytu punktów / rabatów z reguł", e);
		} finally {
			if (closeResController) {
				resController.release();
			}
		}
	}
	
	// Typy reguł pomijane przy odczycie punktów z paragonu
	private static String skipRuleType() {
		// Builds the NOT IN list for the receipt points read; the leading and trailing spaces let
		// it be concatenated directly into the SQL.
		StringBuffer result = new StringBuffer();
		result.append(" (");
		result.append(2070).append(",");
		result.append(2071).append(",");
		result.append(2075).append(",");
		result.append(2076).append(",");
		result.append(2065);
		result.append(") ");
		return result.toString();
	}

	/**
	 * True only for types 1, 2, 3 and 15.
	 */
	private static boolean isPointsRule(int type) {
		boolean isPoint = false;
		// Typy punktów
		// Typ 15 : Brak punktów
		// Typ 1 : Reguły proporcjonalne
		// Typ 2 : Miks reguł
		// Typ 3 : Grupy reguł
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 15:
			isPoint = true;
			break;
		}
		return isPoint;
	}

	/**
	 * The branch number is appended as an integer literal and the external id is bound as
	 * :externalId; only active rules are returned, ordered by RuleId for the converter's grouping.
	 */
	private static String selectByExtId(int branch) {
		return mainSelect + " FROM PointsRule PR LEFT JOIN PointsRuleProduct PRP ON (PR.RuleId=PRP.RuleId) "
				+ " WHERE Branch = " + Integer.toString(branch)
				+ " and ExternalId = :externalId AND IsActive=1 ORDER BY PR.RuleId";
	}

	/**
	 * Active branch-0 rules ordered by RuleId, which the converter needs in order to group the
	 * joined rows.
	 */
	private static String selectActive() {
		return mainSelect + " FROM PointsRule PR LEFT JOIN PointsRuleProduct PRP ON (PR.RuleId=PRP.RuleId) "
				+ " WHERE Branch=0 and IsActive=1 ORDER BY PR.RuleId";
	}

	/**
	 * Finds the branch-0 rule of type 9999, or creates it when none exists. A new rule gets only
	 * Name, Type 9999 and IsActive 1, and writePointsRule inserts it through its null-id path, so
	 * Branch falls back to 0 and the query matches it next time.
	 */
	public static UdrIdentifier getPcmPointRuleId(ISqlDbResource resController, boolean closeResControl, String source)
			throws ESqlDbException, UdrException {
		UdrIdentifier result = null;
		String sql = "SELECT RuleId FROM PointsRule WHERE Branch=0 and Type=9999";
		try {
			UdrStruct udr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resController, sql,
					TSqlDbNamedFactory.createEmptyParamList(),
					DbFactory.createUdrRowConverterWithSingleIdField("RuleId"), false);
			if (udr != null) {
				result = idfactory.createFromInt(udr.getFieldIntegerValue("RuleId"));
			} else {
				TBasicUdrStruct udrToInsert = new TBasicUdrStruct();
				udrToInsert.addStringValue("Name", "Nieznana reguła z PCM");
				udrToInsert.addIntegerValue("Type", 9999);
				udrToInsert.addIntegerValue("IsActive", 1);
				result = TDbLibPointsRule.writePointsRule(null, udrToInsert, resController, source, false, false,
						closeResControl);
			}
		} finally {
			if (closeResControl) {
				resController.release();
			}
		}
		return result;
	}

	/**
	 * Transformacja struktury UDR wczytany z pliku JPOSa
	 */
	public static UdrStruct transformDataExchangeRule(UdrStruct udr, HashMap<String, TProductRecForMap> products,
			TDbLib.IWarningInfoListener warnings) throws UdrException {

		// Maps the external RuleType text, ignoring case, onto 1, 2 or 3, and throws on any other
		// text. It builds a struct whose field names are the ones writePointsRule stores.
		int ruleType = 0;
		String sRuleType = udr.getFieldStringValue("RuleType");
		if (sRuleType.compareToIgnoreCase("ProportionalValue") == 0) {
			ruleType = 1;
		} else if (sRuleType.compareToIgnoreCase("ProductMix") == 0) {
			ruleType = 2;
		} else if (sRuleType.compareToIgnoreCase("ProductGroup") == 0) {
			ruleType = 3;
		}
		if (ruleType == 0) {
			throw new UdrException("Nierozpoznany typ reguły punktowej sys lojalnosciowego [" + sRuleType + "]");
		}

		TBasicUdrStruct result = new TBasicUdrStruct();
		// Merges duplicate products by their trimmed external id. Lines for product A with
		// quantities 2 and 3 become one row with quantity 5.
		HashMap<String, TBasicUdrStruct> productExtIds = new HashMap<String, TBasicUdrStruct>();

		// Pola stałe
		result.addStringValue("ExternalId", udr.getFieldStringValue("RuleExtId"));
		result.addStringValue("Name", udr.getFieldStringValue("RuleName"));
		result.addIntegerValue("Type", ruleType);

		String fn;
		// Reguły proporcjonalne
		if (ruleType == 1) {
			// For proportional rules RoundingMode becomes Int1, and IsPackageValueExcluded, which
			// must be present, becomes Int2 as 1 or 0.
			result.addIntegerValue("Int1", udr.getFieldIntegerValue("RoundingMode"));
			result.addIntegerValue("Int2", udr.getFieldBooleanValue("IsPackageValueExcluded").booleanValue() ? 1 : 0);
			fn = "MinimalValue";
			if (udr.hasField(fn)) {
				result.addBigDecimalValue("Number1", udr.getFieldBigDecimalValue(fn));
			}
			fn = "MaximalValue";
			if (udr.hasField(fn)) {
				result.addBigDecimalValue("Number2", udr.getFieldBigDecimalValue(fn));
			}
			fn = "ValueForPoint";
			if (udr.hasField(fn)) {
				result.addBigDecimalValue("Number3", udr.getFieldBigDecimalValue(fn));
			}
			fn = "PointsOffset";
			if (udr.hasField(fn)) {
				result.addBigDecimalValue("Number4", udr.getFieldBigDecimalValue(fn));
			}
			fn = "Points";
			if (udr.hasField(fn)) {
				result.addBigDecimalValue("Number5", udr.getFieldBigDecimalValue(fn));
			} else {
				// A missing Points field defaults to 1; transformUdrRule applies the same default
				// on the way back.
				result.addBigDecimalValue("Number5", TNumbersFactory.ONE.asBigDecimal());
			}
			// Dodanie do syntezowania UDR parametru sortymentów, które są wykluczone wpływania
			if (udr.hasField("ExcludedAsort")) {
				// The table is passed through unchanged; wrtieExcludeAsort resolves its Param1
				// values later.
				result.addTableValue("ExcludedAsort",udr.getFieldTableValue("ExcludedAsort"));
			}
		} else { // Pozostałe typy reguł
			result.addBigDecimalValue("Number1", udr.getFieldBigDecimalValue("PointsNumber"));
			fn = "StartDate";
			if (udr.hasField(fn)) {
				result.addDateValue("Date1", udr.getFieldDateValue(fn));
			}
			fn = "EndDate";
			if (udr.hasField(fn)) {
				result.addDateValue("Date2", udr.getFieldDateValue(fn));
			}

			// Type 2 reads its products from ProductMix and type 3 from ProductGroup.
			UdrTable ruleProducts = udr.getFieldTableValue(ruleType == 2 ? "ProductMix" : "ProductGroup");
			for (int i = 0; i < ruleProducts.getCount(); i++) {
				UdrStruct prod = (UdrStruct) ruleProducts.getValue(i);
				String productExtId = prod.getFieldStringValue("ProductExtId").trim();
				TProductRecForMap product = products.get(productExtId);
				// An unknown product only adds a warning and is skipped, so the rule is still
				// written without it.
				if (product == null) {
					warnings.putWarningMsg("Zapis reguły punktowej. Brak produktu o extid = " + productExtId);
				} else {
					TBasicUdrStruct rec = productExtIds.get(productExtId);
					if (rec == null) {
						rec = new TBasicUdrStruct();
						rec.addBigDecimalValue("Quantity", prod.getFieldBigDecimalValue("Quantity"));
						// Product rows get the lowercase type field with value 1, which
						// writeProductsPointsRule reads.
						rec.addIntegerValue("type",1);
						rec.addIdentifierValue("ProductId", product.getId());
						productExtIds.put(productExtId, rec);
					} else {
						String fieldName = "Quantity";
						rec.addBigDecimalValue(fieldName, rec.getFieldBigDecimalValue(fieldName).add(prod.getFieldBigDecimalValue(fieldName)));
					}
				}
			}
		}

		// ProductTable is added for every type and stays empty for proportional rules, so writing
		// such a rule clears its product rows. The rows follow HashMap order, not input order.
		TBaseUdrTable productTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for(TBasicUdrStruct product:productExtIds.values()) {
			productTable.addElement(product);
		}
		result.addTableValue("ProductTable",productTable);

		// Every imported rule is marked active, which brings back a rule that
		// dataExchangeRuleDelete deactivated.
		result.addIntegerValue("IsActive", 1);

		return (result);
	}

	/**
	 * Transformacja struktury UDR z bazy danych
	 */
	public static UdrStruct transformUdrRule(UdrStruct udr) throws UdrException {

		// The reverse of transformDataExchangeRule: it turns a struct from the vertical converter
		// into the exchange shape. Types 1, 2, 3, 9999, 15, 17 and 14 get names, and any other
		// type throws. Types 15, 14 and 17 return only the four common fields. Type 1 maps Int and
		// Number columns back to named options, and the remaining types expose PointsNumber, dates
		// and a product list.
		int ruleType = udr.getFieldIntegerValue("type");
		String sRuleType = "";
		if (ruleType == 1) {
			sRuleType = "ProportionalValue";
		} else if (ruleType == 2) {
			sRuleType = "ProductMix";
		} else if (ruleType == 3) {
			sRuleType = "ProductGroup";
		} else if (ruleType == 9999) {
			sRuleType = "NotKnowPcmRule";
		} else if (ruleType == 15) {
			sRuleType = "NoPoints";
		} else if (ruleType == 17) {
			sRuleType = "Package";
		} else if (ruleType == 14) {
			sRuleType = "PresentIssue";
		}
		if (sRuleType.length() == 0) {
			throw new UdrException("Nierozpoznany typ reguły punktowej sys lojalnosciowego [" + ruleType + "]");
		}

		TBasicUdrStruct result = new TBasicUdrStruct();

		// Pola stałe
		result.addIdentifierValue("RuleId", udr.getFieldIdentifierValue("RuleId"));
		result.addStringValue("ExternalId", udr.getFieldStringValue("ExternalId"));
		result.addStringValue("RuleName", udr.getFieldStringValue("Name"));
		result.addStringValue("RuleType", sRuleType);

		// Reguły punktową nie zawiera pola to pomijamy
		if (ruleType == 15 || ruleType == 14 || ruleType == 17) {
			return result;
		}

		String fn;
		// Reguły proporcjonalne
		if (ruleType == 1) {
			result.addIntegerValue("RoundingMode", udr.getFieldIntegerValue("Int1"));
			// Int1 and Int2 must be non-null for a proportional rule; Int2 equal to 1 becomes
			// true.
			result.addBooleanValue("IsPackageValueExcluded", udr.getFieldIntegerValue("Int2").intValue() == 1);
			fn = "Number1";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addBigDecimalValue("MinimalValue", udr.getFieldBigDecimalValue(fn));
			}
			fn = "Number2";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addBigDecimalValue("MaximalValue", udr.getFieldBigDecimalValue(fn));
			}
			fn = "Number3";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addBigDecimalValue("ValueForPoint", udr.getFieldBigDecimalValue(fn));
			}
			fn = "Number4";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addBigDecimalValue("PointsOffset", udr.getFieldBigDecimalValue(fn));
			}
			fn = "Number5";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addBigDecimalValue("Points", udr.getFieldBigDecimalValue(fn));
			} else {
				// The default of 1 matches the import side, so a rule saved without Points comes
				// back with 1 point.
				result.addBigDecimalValue("Points", TNumbersFactory.ONE.asBigDecimal());
			}

			// Dodanie do syntezowania UDR parametru sortymentów, które są wykluczone wpływania
			if (udr.hasField("ExcludedAsort")) {
				result.addTableValue("ExcludedAsort",udr.getFieldTableValue("ExcludedAsort"));
			}
			fn = "Date1";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addDateValue("StartDate", udr.getFieldDateValue(fn));
			}
			fn = "Date2";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addDateValue("EndDate", udr.getFieldDateValue(fn));
			}
			fn = "Int4";
			// Int4 equal to 1 means points are credited to the mother account; updateLoyaltyPoints
			// reads this flag from the points details.
			if (udr.getFieldIntegerValue(fn) != null) {
				result.addBooleanValue("CalculatePointsOnAccountMother",
						udr.getFieldIntegerValue(fn).intValue() == 1);
			}
			fn = "MinMaxWithExcludedAsort";
			// Comes from the converter's type-5 parameter check, where Param1 equal to 1 gives
			// true.
			if (udr.hasField(fn)) {
				result.addBooleanValue(fn, udr.getFieldBooleanValue(fn));
			}
		} else { // Pozostałe typy reguł
			result.addBigDecimalValue("PointsNumber", udr.getFieldBigDecimalValue("Number1"));
			fn = "Date1";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addDateValue("StartDate", udr.getFieldDateValue(fn));
			}
			fn = "Date2";
			if (udr.getFieldObjectValue(fn) != null) {
				result.addDateValue("EndDate", udr.getFieldDateValue(fn));
			}
			fn = "Int4";
			if (udr.getFieldIntegerValue(fn) != null) {
				result.addBooleanValue("CalculatePointsOnAccountMother",
						udr.getFieldIntegerValue(fn).intValue() == 1);
			}

			TBaseUdrTable resultTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			UdrTable products = udr.getFieldTableValue("ProductTable");
			for (int i = 0; i < products.getCount(); i++) {
				UdrStruct prod = (UdrStruct) products.getValue(i);
				TBasicUdrStruct rec = new TBasicUdrStruct();
				rec.addBigDecimalValue("Quantity", prod.getFieldBigDecimalValue("Quantity"));
				rec.addIdentifierValue("ProductId", prod.getFieldIdentifierValue("ProductId"));
				rec.addIntegerValue("Type", prod.getFieldIntegerValue("Type"));
				// Dodatkowe pola "Name", "SellPrice", jeżeli są dostępne
				fn = "Name";
				if (prod.hasField(fn) && prod.getFieldObjectValue(fn) != null) {
					rec.addStringValue("Name", prod.getFieldStringValue(fn));
				}
				fn = "SellPrice";
				if (prod.hasField(fn) && prod.getFieldObjectValue(fn) != null) {
					rec.addBigDecimalValue("SellPrice", prod.getFieldBigDecimalValue(fn));
				}
				resultTable.addElement(rec);
			}
			// Type 2 lists its products under ProductMix; every other type reaching this branch,
			// 9999 included, uses ProductGroup.
			result.addTableValue(ruleType == 2 ? "ProductMix" : "ProductGroup", resultTable);
		}

		return (result);
	}

	/**
	 * Returns true when the two structs differ and false when every check passes. Product
	 * quantities are compared per product id, and only products with a quantity count. Every
	 * non-product field of udr1 must exist in udr2 with the same type and an equal value, while
	 * fields found only in udr2 are ignored. BOOLEAN and IDENTIFIER values, among other types, are
	 * not compared.
	 */
	private static boolean compareUdr(UdrStruct udr1, UdrStruct udr2) throws UdrException {

		boolean result = false;

		HashMap<String, UdrStructField> fields_1 = new HashMap<String, UdrStructField>();
		HashMap<String, BigDecimal> quantity_1 = new HashMap<String, BigDecimal>();

		HashMap<String, UdrStructField> fields_2 = new HashMap<String, UdrStructField>();
		HashMap<String, BigDecimal> quantity_2 = new HashMap<String, BigDecimal>();

		String productTableFieldName = "ProductTable";
		// Field names are lowercased, so Type and type count as the same field; ProductTable is
		// matched by name, ignoring case.
		Iterator<UdrStructField> iter1 = udr1.asIterator();
		while (iter1.hasNext()) {
			UdrStructField field = iter1.next();
			if (field.getName().compareToIgnoreCase(productTableFieldName) == 0) {
				UdrTable products = (UdrTable) field.getValue();
				for (int i = 0; i < products.getCount(); i++) {
					UdrStruct prod = (UdrStruct) products.getValue(i);
					if (prod.hasField("Quantity") && prod.getFieldObjectValue("Quantity") != null) {
						quantity_1.put(prod.getFieldIdentifierValue("productid").toString(),
								prod.getFieldBigDecimalValue("Quantity"));
					}
				}
			} else {
				fields_1.put(field.getName().toLowerCase(), field);
			}
		}

		Iterator<UdrStructField> iter2 = udr2.asIterator();
		while (iter2.hasNext()) {
			UdrStructField field = iter2.next();
			if (field.getName().compareToIgnoreCase(productTableFieldName) == 0) {
				UdrTable products = (UdrTable) field.getValue();
				for (int i = 0; i < products.getCount(); i++) {
					UdrStruct prod = (UdrStruct) products.getValue(i);
					if (prod.hasField("Quantity") && prod.getFieldObjectValue("Quantity") != null) {
						quantity_2.put(prod.getFieldIdentifierValue("productid").toString(),
								prod.getFieldBigDecimalValue("Quantity"));
					}
				}
			} else {
				fields_2.put(field.getName().toLowerCase(), field);
			}
		}

		// A different number of products with a quantity already counts as a change.
		if (quantity_1.size() != quantity_2.size()) {
			return true;
		}

		for (String key : quantity_1.keySet()) {
			BigDecimal val1 = quantity_1.get(key);
			BigDecimal val2 = quantity_2.get(key);
			// BigDecimal.compareTo ignores scale, so a quantity of 2 and one of 2.000 are equal.
			if (val2 == null || val1.compareTo(val2) != 0) {
				return true;
			}
		}

		for (String key : fields_1.keySet()) {
			UdrStructField field1 = fields_1.get(key);
			UdrStructField field2 = fields_2.get(key);
			// A field missing from udr2, or one stored under a different type, counts as a change.
			if (field2 == null || field1.getType() != field2.getType()) {
				return true;
			}

			switch (field1.getType()) {
				// Table fields are never compared element by element, so any rule that carries a
				// table besides ProductTable, such as ExcludedAsort, is reported as changed.
				case TABLE:
					return true;
				case BIGDECIMAL: {
					BigDecimal val1 = (BigDecimal) field1.getValue();
					BigDecimal val2 = (BigDecimal) field2.getValue();
					// A null value on either side counts as a difference; the same holds for the
					// DATE, STRING and INTEGER cases below.
					if (val1 == null || val2 == null || val1.compareTo(val2) != 0) {
						return true;
					}
				} break;
				case DATE: {
					Date val1 = (Date) field1.getValue();
					Date val2 = (Date) field2.getValue();
					if (val1 == null || val2 == null || val1.compareTo(val2) != 0) {
						return true;
					}
				} break;
				case STRING: {
					String val1 = (String) field1.getValue();
					String val2 = (String) field2.getValue();
					if (val1 == null || val2 == null || val1.compareTo(val2) != 0) {
						return true;
					}
				} break;
				case INTEGER: {
					Integer val1 = (Integer) field1.getValue();
					Integer val2 = (Integer) field2.getValue();
					if (val1 == null || val2 == null || val1.compareTo(val2) != 0) {
						return true;
					}
				} break;
				default:
					break;
			}
		}

		return result;
	}

	/**
	 * Turns running out of resources into SqlDbNoneTransactionException, so callers handle one
	 * exception type when a start fails.
	 */
	private static void startTransaction(ISqlDbResource resController) throws SqlDbNoneTransactionException {
		try {
			resController.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Commit errors are printed and not rethrown; the caller carries on as if the commit
	 * succeeded.
	 */
	private static void commitTransaction(ISqlDbResource resController) {
		try {
			resController.commitTransaction();
		} catch (SQLException e) {

			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Like commitTransaction, rollback errors are printed and not rethrown, so the exception that
	 * led to the rollback is the one callers see.
	 */
	private static void rollbackTransaction(ISqlDbResource resController) {
		try {
			resController.rollbackTransaction();
		} catch (SQLException e) {

			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Adds loyaltyPoints to the balance of the account with id customerId by reading, adding and
	 * writing in its own transaction, and returns the new balance. A balance of 50 with -20 points
	 * gives 30.
	 */
	public static INumber updateLoyaltyPointsOnAccount(INumber loyaltyPoints, UdrIdentifier customerId,
			ISqlDbResource resCtrl, boolean closeResCtrl) throws ESqlDbException {

		INumber actualAmount = TNumbersFactory.ZERO;
		INumber actualState;

		try {

			startTransaction(resCtrl);

			int customId_int = idfactory.getIntFromId(customerId);

			INumber previousPoints = Pos72CustomerAccount.wczytajStanKonta(resCtrl, customId_int, false);
			actualState = previousPoints.add(loyaltyPoints);

			// Store values
			Pos72CustomerAccount.updateStanKonta(resCtrl, customId_int, actualState, false);
			commitTransaction(resCtrl);
		} catch (UdrException e) {
			rollbackTransaction(resCtrl);
			throw new ESqlDbException("Błąd modyfikacji pkt na koncie klienta", e);
		} catch (ESqlDbException e) {
			rollbackTransaction(resCtrl);
			throw e;
		} catch (SqlDbNoneTransactionException e) {

			throw new ESqlDbException("Błąd modyfikacji pkt na koncie klienta", e);
		} finally {
			if (closeResCtrl) {
				resCtrl.release();
			}
		}

		return actualState;
	}

	/**
	 * Sets Int5 on rules of the listed types where it is null, in two passes. The first pass also
	 * prefixes P to each ExternalId that lacks it, so "123" becomes "P123"; those rows then have
	 * Int5 and drop out of the second pass, which sets only Int5. A null ExternalId fails the NOT
	 * LIKE test in SQL, so such rows are handled by the second pass alone. The resource is
	 * released in every case.
	 */
	public static void repairInvalidExternalIdInt5OnPointsRule(ISqlDbResource resCtrl) throws ESqlDbException {
		try {
			StringBuffer ruleTypes = new StringBuffer();
			ruleTypes.append(" (");
			ruleTypes.append(2065).append(",");
			ruleTypes.append(2070).append(",");
			ruleTypes.append(2071).append(",");
			ruleTypes.append(2066);
			ruleTypes.append(") ");

			// Reguły bez Int5, których identyfikator zewnętrzny nie ma prefiksu "P"
			UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(resCtrl,
					"SELECT RuleId,ExternalId FROM PointsRule WHERE Type IN " + ruleTypes.toString()
							+ " AND int5 IS NULL  AND externalId NOT LIKE 'P%' ",
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			// Rows are collected and the iterator is closed before any UPDATE runs, and each pass
			// commits its own transaction.
			HashMap<Integer, String> rulesWithoutPrefix = new HashMap<Integer, String>();
			while (iter.next()) {
				UdrStruct udr = iter.getCurrentValue();
				rulesWithoutPrefix.put(udr.getFieldIntegerValue("RuleId"), udr.getFieldStringValue("ExternalId"));
			}
			iter.close();
			if (rulesWithoutPrefix.size() > 0) {
				startTransaction(resCtrl);
				for (Map.Entry<Integer, String> entry : rulesWithoutPrefix.entrySet()) {
					ArrayList<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
					int ruleId = entry.getKey();
					String externalId = "P" + entry.getValue();
					String sql = "UPDATE PointsRule SET ExternalId = :dExternalId , Int5 =:dInt5, LastUpdate = GETDATE() WHERE RuleId = :dRuleId";
					params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
					params.add(TSqlDbNamedFactory.createParam("dExternalId", externalId));
					// Int5 receives the integer that AWebLoyaltyDiscountRule assigns to
					// PCLOYALTY_ONLINE.
					params.add(TSqlDbNamedFactory.createParam("dInt5",
							AWebLoyaltyDiscountRule.convertImportRuleTypeAsInt(AWebLoyaltyDiscountRule.ImportRuleType.PCLOYALTY_ONLINE)));
					TSqlDbNamedFactory.write(resCtrl, sql, params, "", false);
				}
				commitTransaction(resCtrl);
			}

			// Pozostałe reguły bez Int5
			UdrClosableIterator iter2 = TSqlDbNamedFactory.readIteratorWithRowConv(resCtrl,
					"SELECT RuleId,ExternalId FROM PointsRule WHERE Type IN " + ruleTypes.toString() + " AND int5 IS NULL ",
					TSqlDbNamedFactory.createEmptyParamList(), null, false);
			HashMap<Integer, String> rulesWithoutInt5 = new HashMap<Integer, String>();
			while (iter2.next()) {
				UdrStruct udr = iter2.getCurrentValue();
				rulesWithoutInt5.put(udr.getFieldIntegerValue("RuleId"), udr.getFieldStringValue("ExternalId"));
			}
			iter2.close();
			if (rulesWithoutInt5.size() > 0) {
				startTransaction(resCtrl);
				for (Map.Entry<Integer, String> entry : rulesWithoutInt5.entrySet()) {
					ArrayList<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
					int ruleId = entry.getKey();
					String sql = "UPDATE PointsRule SET Int5 =:dInt5, LastUpdate = GETDATE() WHERE RuleId = :dRuleId";
					params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
					params.add(TSqlDbNamedFactory.createParam("dInt5",
							AWebLoyaltyDiscountRule.convertImportRuleTypeAsInt(AWebLoyaltyDiscountRule.ImportRuleType.PCLOYALTY_ONLINE)));
					TSqlDbNamedFactory.write(resCtrl, sql, params, "", false);
				}
				commitTransaction(resCtrl);
			}
		} catch (Exception e) {
			// A rollback is attempted only while a transaction is open; if the rollback itself
			// fails, a different message is used, but the cause remains the original failure.
			try {
				if (resCtrl.isInTransaction()) {
					resCtrl.rollbackTransaction();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new ESqlDbException("Błąd naprawy identyfikatorów zewnętrznych reguł i wycofywania transakcji",
						e);
			}
			throw new ESqlDbException("Błąd naprawy identyfikatorów zewnętrznych reguł", e);
		} finally {
			resCtrl.release();
		}
	}

	/**
	 * Maps the single LoyaltyPoints column. Its column number serves as both the index in the
	 * result and the index in the database row, which works because the query selects exactly that
	 * one column.
	 */
	private static class CustomerLoyaltyPointsBasicConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap dbColumnMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("LoyaltyPoints", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.BIGDECIMAL));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap resultColumnMap, Object[] row) throws UdrException {
			Object[] result = new Object[1];
			result[0] = row[resultColumnMap.get("LoyaltyPoints").getColumnNumber()];
			return result;
		}
	}

	/**
	 * Folds consecutive joined rows that share a RuleId into one 28-field struct. The indexes in
	 * convertColumnMap must match the array positions filled in convertRowList. For each rule it
	 * also reads the parameter rows, twice, and the product codes through dbRes, so these extra
	 * queries run while the outer iterator is still open.
	 */
	private static class TPointsRuleUdrVerticalConverter implements UdrVerticalConverter {

		private ISqlDbResource dbRes = null;

		public TPointsRuleUdrVerticalConverter(ISqlDbResource resController) {

			dbRes = resController;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap dbColumnMap) {
			// Each number is the slot of the field in the array that convertRowList returns.
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("RuleId", TSqlDbNamedFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			result.put("Name", TSqlDbNamedFactory.createColumnMapItem(1, FieldType.STRING));
			result.put("Type", TSqlDbNamedFactory.createColumnMapItem(2, FieldType.INTEGER));
			result.put("IsActive", TSqlDbNamedFactory.createColumnMapItem(3, FieldType.INTEGER));
			result.put("ExternalId", TSqlDbNamedFactory.createColumnMapItem(4, FieldType.STRING));
			result.put("Date1", TSqlDbNamedFactory.createColumnMapItem(5, FieldType.DATE));
			result.put("Date2", TSqlDbNamedFactory.createColumnMapItem(6, FieldType.DATE));
			result.put("Number1", TSqlDbNamedFactory.createColumnMapItem(7, FieldType.BIGDECIMAL));
			result.put("Number2", TSqlDbNamedFactory.createColumnMapItem(8, FieldType.BIGDECIMAL));
			result.put("Number3", TSqlDbNamedFactory.createColumnMapItem(9, FieldType.BIGDECIMAL));
			result.put("Number4", TSqlDbNamedFactory.createColumnMapItem(10, FieldType.BIGDECIMAL));

			result.put("Int1", TSqlDbNamedFactory.createColumnMapItem(11, FieldType.INTEGER));
			result.put("Int2", TSqlDbNamedFactory.createColumnMapItem(12, FieldType.INTEGER));
			result.put("Int3", TSqlDbNamedFactory.createColumnMapItem(13, FieldType.INTEGER));
			result.put("Int4", TSqlDbNamedFactory.createColumnMapItem(14, FieldType.INTEGER));
			result.put("Int5", TSqlDbNamedFactory.createColumnMapItem(15, FieldType.INTEGER));
			result.put("ProductTable", TSqlDbNamedFactory.createColumnMapItem(16, FieldType.TABLE));

			result.put("Creation", TSqlDbNamedFactory.createColumnMapItem(17, FieldType.DATE));
			result.put("LastUpdate", TSqlDbNamedFactory.createColumnMapItem(18, FieldType.DATE));
			result.put("CardType", TSqlDbNamedFactory.createColumnMapItem(19, FieldType.INTEGER));
			result.put("Priority", TSqlDbNamedFactory.createColumnMapItem(20, FieldType.INTEGER));
			result.put("Str1", TSqlDbNamedFactory.createColumnMapItem(21, FieldType.STRING));
			result.put("Str2", TSqlDbNamedFactory.createColumnMapItem(22, FieldType.STRING));

			// Obsługa kolejnych flag w definicji reguły punktowej
			result.put("ExcludedAsort", TSqlDbNamedFactory.createColumnMapItem(23, FieldType.TABLE));
			result.put("Number5", TSqlDbNamedFactory.createColumnMapItem(24, FieldType.BIGDECIMAL));
			
			result.put("Branch", TSqlDbNamedFactory.createColumnMapItem(25, FieldType.INTEGER));
			
			// Opcja z reguł proporcjonalnych 
			result.put("MinMaxWithExcludedAsort",TSqlDbNamedFactory.createColumnMapItem(26, FieldType.BOOLEAN));
			result.put("ProductCode",TSqlDbNamedFactory.createColumnMapItem(27, FieldType.TABLE));
			return result;
		}

		@Override
		public Object[] convertRowList(UdrColumnMap resultColumnMap, ArrayList<Object[]> oneItemRows)
				throws UdrException {
			// The lookups here use the column aliases of mainSelect, such as Ruleid, ProductId and
			// ProductQuantity; the rule columns are taken from the first row of the group.
			int ruleId = UdrFactory.getKeyIdAsInt(oneItemRows.get(0)[resultColumnMap.get("Ruleid").getColumnNumber()]);
			TBaseUdrTable table = new TBaseUdrTable(FieldType.STRUCT);
			for (int i = 0; i < oneItemRows.size(); i++) {
				Object prodId = oneItemRows.get(i)[resultColumnMap.get("ProductId").getColumnNumber()];
				// The LEFT JOIN gives a rule without products a single row with a null ProductId,
				// which leaves the product table empty.
				if (prodId != null) {
					TBasicUdrStruct productType = new TBasicUdrStruct();
					// Quantity and Price are copied only when the alias exists and the value is
					// non-null, going through their text form into a BigDecimal.
					if(resultColumnMap.get("ProductQuantity") !=null && oneItemRows.get(i)[resultColumnMap.get("ProductQuantity").getColumnNumber()] != null) {
						productType.addBigDecimalValue("Quantity",TNumbersFactory.createNumber(oneItemRows.get(i)[resultColumnMap.get("ProductQuantity").getColumnNumber()].toString()).asBigDecimal());
					}
					// Ceny w regułach punktowych
					Object price = null;
					if(resultColumnMap.get("ProductPrice") !=null && oneItemRows.get(i)[resultColumnMap.get("ProductPrice").getColumnNumber()] != null) {
						productType.addBigDecimalValue("Price",TNumbersFactory.createNumber(oneItemRows.get(i)[resultColumnMap.get("ProductPrice").getColumnNumber()].toString()).asBigDecimal());
					}
					
					// PointsRuleProductType must be non-null on a product row; ProductParam1 is
					// cast to Integer as is.
					int type = TNumbersFactory.createNumber(oneItemRows.get(i)[resultColumnMap.get("PointsRuleProductType").getColumnNumber()].toString()).asInt();
					Integer param1 = (Integer) oneItemRows.get(i)[resultColumnMap.get("ProductParam1").getColumnNumber()];
					
					int productId_int = UdrFactory.getKeyIdAsInt(prodId);
					productType.addIdentifierValue("ProductId", TDbLibPointsRule.idfactory.createFromInt(productId_int));
					productType.addIntegerValue("type",type);
					productType.addIntegerValue("Param1",param1);
					table.addElement(productType);
				}
			}
			// There are 28 slots, 0 to 27, one for each entry of convertColumnMap.
			Object[] result = new Object[28];
			result[0] = TDbLibPointsRule.idfactory.createFromInt(ruleId);
			result[1] = oneItemRows.get(0)[resultColumnMap.get("Name").getColumnNumber()];
			result[2] = oneItemRows.get(0)[resultColumnMap.get("Type").getColumnNumber()];
			result[3] = oneItemRows.get(0)[resultColumnMap.get("IsActive").getColumnNumber()];
			result[4] = oneItemRows.get(0)[resultColumnMap.get("ExternalId").getColumnNumber()];
			result[5] = oneItemRows.get(0)[resultColumnMap.get("Date1").getColumnNumber()];
			result[6] = oneItemRows.get(0)[resultColumnMap.get("Date2").getColumnNumber()];
			result[7] = oneItemRows.get(0)[resultColumnMap.get("Number1").getColumnNumber()];
			result[8] = oneItemRows.get(0)[resultColumnMap.get("Number2").getColumnNumber()];
			result[9] = oneItemRows.get(0)[resultColumnMap.get("Number3").getColumnNumber()];
			result[10] = oneItemRows.get(0)[resultColumnMap.get("Number4").getColumnNumber()];
			result[11] = oneItemRows.get(0)[resultColumnMap.get("Int1").getColumnNumber()];
			result[12] = oneItemRows.get(0)[resultColumnMap.get("Int2").getColumnNumber()];
			result[13] = oneItemRows.get(0)[resultColumnMap.get("Int3").getColumnNumber()];
			result[14] = oneItemRows.get(0)[resultColumnMap.get("Int4").getColumnNumber()];
			result[15] = oneItemRows.get(0)[resultColumnMap.get("Int5").getColumnNumber()];
			result[16] = table;
			result[17] = oneItemRows.get(0)[resultColumnMap.get("Creation").getColumnNumber()];
			result[18] = oneItemRows.get(0)[resultColumnMap.get("LastUpdate").getColumnNumber()];
			result[19] = oneItemRows.get(0)[resultColumnMap.get("CardType").getColumnNumber()];
			result[20] = oneItemRows.get(0)[resultColumnMap.get("Priority").getColumnNumber()];
			result[21] = oneItemRows.get(0)[resultColumnMap.get("Str1").getColumnNumber()];
			result[22] = oneItemRows.get(0)[resultColumnMap.get("Str2").getColumnNumber()];

			// Becomes true when any parameter row of type 5 has Param1 equal to 1; it feeds the
			// MinMaxWithExcludedAsort field.
			boolean excludedAsortMinMaxWithProductTableForProportional = false;
			try {
				UdrTable allParams = readLoyaltyPointsRuleParams(TDbLibPointsRule.idfactory.createFromInt(ruleId),
						dbRes, false);
				TBaseUdrTable productGroups = new TBaseUdrTable(FieldType.STRUCT);
				for (int k = 0; k < allParams.getCount(); k++) {
					UdrStruct param = (UdrStruct) allParams.getValue(k);
					int paramType = param.getFieldIntegerValue("ParamType");
					switch (paramType) {
						case 0:
							productGroups.addElement(param);
							break;
						case 5:
							UdrIdentifier  param1 = param.getFieldIdentifierValue("param1");
							// Obsługa reguł proporcjonalnych i excludowanych pozycji
							if(param1.isNull()==false && TUdrIdFactory.createIdFactory().getIntFromId(param1)==1) {
								excludedAsortMinMaxWithProductTableForProportional=true;
							}
							break;
						default:
							break;
					}
				}
				// ExcludedAsort receives every parameter row of the rule, of all types, from a
				// second read of the same query.
				result[23] = readLoyaltyPointsRuleParams(TDbLibPointsRule.idfactory.createFromInt(ruleId), dbRes,
						false);
			} catch (ESqlDbException e) {
				e.printStackTrace();
				result[23] = new TBaseUdrTable(FieldType.STRUCT);
			}
			result[24] = oneItemRows.get(0)[resultColumnMap.get("Number5").getColumnNumber()];
			result[25] = oneItemRows.get(0)[resultColumnMap.get("Branch").getColumnNumber()];
			result[26] = excludedAsortMinMaxWithProductTableForProportional;
			try {
				TBaseUdrTable tableCode = new TBaseUdrTable(FieldType.STRUCT);				
				// The rule id is appended as an integer literal, and codes come back ordered by
				// Code.
				String sql = "select * from PointsRuleProductCode where RuleId="+Integer.toString(ruleId)+" order by Code";
				UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
				while(iter.next()) {
					tableCode.addElement(iter.getCurrentValue());
				}
				iter.close();
				result[27]=tableCode;
			} catch (Throwable t) {
				throw new UdrException(t.getMessage(), t);
			}
			return result;
		}

		@Override
		public boolean isNewRow(UdrColumnMap resultColumnMap, Object[] row1, Object[] row2) {
			UdrColumnMapItem item = resultColumnMap.get("RuleId");
			return UdrFactory.getKeyIdAsInt(row1[item.getColumnNumber()]) != UdrFactory
					.getKeyIdAsInt(row2[item.getColumnNumber()]);
		}

	}

	/**
	 * Shapes PointsRuleParam rows into RuleId, ParamId, ParamType, param1 and param2. The ids are
	 * parsed from their text form. A missing ParamType becomes -1, a missing Param1 becomes a null
	 * identifier and a missing Param2 becomes an empty string.
	 */
	private static class PointsRuleParamConverter implements UdrRowConverter {
		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap dbColumnMap) {
			UdrColumnMap result = UdrFactory.createColumnMap();
			result.put("RuleId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
			result.put("ParamId", new TUdrColumnMapItem(1, FieldType.IDENTIFIER));
			result.put("ParamType", new TUdrColumnMapItem(2, FieldType.INTEGER));
			result.put("param1", new TUdrColumnMapItem(3, FieldType.IDENTIFIER));
			result.put("param2", new TUdrColumnMapItem(4, FieldType.STRING));
			return result;
		}

		@Override
		public Object[] convertRow(UdrColumnMap resultColumnMap, Object[] row) throws UdrException {
			Object[] result = new Object[5];
			result[0] = TDbLibPointsRule.idfactory
					.createFromInt(Integer.parseInt(row[resultColumnMap.get("RuleId").getColumnNumber()].toString()));
			result[1] = TDbLibPointsRule.idfactory
					.createFromInt(Integer.parseInt(row[resultColumnMap.get("ParamId").getColumnNumber()].toString()));
			if (resultColumnMap.get("ParamType") != null
					&& row[resultColumnMap.get("ParamType").getColumnNumber()] != null) {
				result[2] = row[resultColumnMap.get("ParamType").getColumnNumber()];
			} else {
				// -1 matches neither case 0 nor case 5 in the vertical converter, so such a row is
				// ignored there.
				result[2] = -1;
			}

			if (resultColumnMap.get("Param1") != null && row[resultColumnMap.get("Param1").getColumnNumber()] != null) {
				result[3] = TDbLibPointsRule.idfactory
						.createFromInt(Integer.parseInt(row[resultColumnMap.get("Param1").getColumnNumber()].toString()));
			} else {
				// A null identifier rather than Java null, so the isNull checks in
				// writePointsRuleParam and in the vertical converter work on it.
				result[3] = TDbLibPointsRule.idfactory.createNullIdentifier();
			}
			if (resultColumnMap.get("Param2") != null && row[resultColumnMap.get("Param2").getColumnNumber()] != null) {
				result[4] = row[resultColumnMap.get("Param2").getColumnNumber()].toString();
			} else {
				result[4] = "";
			}
			return result;
		}
	}

}
