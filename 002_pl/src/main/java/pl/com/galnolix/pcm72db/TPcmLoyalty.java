/*
 * Keeps a customer's loyalty point balance inside the semicolon-separated Rezerwa1 text of a
 * Kontrahent row, logs awarded points per document, and stores point rules as XML text in Konfig
 * rows. Rules move through the private TQXmlNode tree in both directions. readLoyaltyPointsRules
 * loads the stored parts, orders them and joins them per rule counter, and parseRule turns each
 * XML text into a UdrStruct chosen by RuleCodeName. The get...NodeFromStruct methods turn a struct
 * back into XML for writeRuleToDatabase, prepareKonfigListForRule and rulesEqual, so the two
 * mappings must agree on element names, rounding codes and date formats. Each stored part is named
 * Rule_<counter>_<part> and holds at most 255 characters, in the active group or the deleted group
 * according to IsActive. A separate LPS_RulesCount row holds the last issued rule id, which
 * getNextRuleId reads.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmLoyalty {

	
	/**
	 * ParNazwa of the single LPS_RulesCount row; getNextRuleId looks for it case-insensitively,
	 * and writeNewRuleIdCounter and prepareRuleCount write it.
	 */
	private static final String PARNAZWA_COUNTER = "Counter";
	/**
	 * Konfig group for active rules; inactive rules go to LPS_RULES_CONFIGURATION_DEL, and every
	 * reader and writer picks between the two from IsActive or from CounterAndActiviti.isActive.
	 */
	private static final String LPS_RULES_CONFIGURATION = "LPS_RulesConfiguration";
	private static final String LPS_RULES_CONFIGURATION_DEL = "LPS_RulesConfiguration_Del";
	private static final String LPS_RULES_COUNT = "LPS_RulesCount";
	/**
	 * Format for StartDate and StopDate in mix and group rule XML; String2Data reads this dotted
	 * form back through its three-part branch.
	 */
	private static final String DATE2STRING_FORMAT_CPLUS = "dd.MM.yyyy";
	
	
	/**
	 * Returns the new balance (old balance plus pointsCount), or ZERO when no Kontrahent row
	 * matches, in which case nothing is written. Unlike addLoyaltyPointsToCustomer it leaves
	 * Zmiana unchanged. With autoRelease the resource is released even when the read or update
	 * throws.
	 */
	public static INumber addLoyaltyPointsToKontrahent(ISqlDbResource dbResource, UdrIdentifier kontrahentId, INumber pointsCount, 
												IUdrIdFactory udrIdFactory, boolean autoRelease) throws Exception {
		INumber result = TNumbersFactory.ZERO;
		try {
			// The balance is not a column of its own: it is one numeric part of Rezerwa1, so the
			// whole text is read, changed in one part and written back.
			UdrStruct customerStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, "select Rezerwa1 from Kontrahent where KontrId = :dKontrId", 
																			TSqlDbNamedFactory.createOneIntIdParamList("dKontrId", kontrahentId, udrIdFactory), null, false);
			if (customerStruct != null) {
				
				String rezerwaField = customerStruct.getFieldStringValue("Rezerwa1");
				// Example: Rezerwa1 "abc;;7" decodes to 7; adding 5 gives 12, and zakodujPunkty
				// puts it in the empty second slot, so the stored text becomes "abc;" followed by
				// 12 in 0.0000 form, then ";7".
				result = dekodujIloscPunktow(rezerwaField).add(pointsCount);					
				String newRezerwaField = zakodujPunkty(rezerwaField, result);
				String sql = "update Kontrahent set Rezerwa1 = :dRezerwa1 where KontrId = :dKontrId";
				ArrayList updateParams = TSqlDbNamedFactory.createOneIntIdParamList("dKontrId", kontrahentId, udrIdFactory);
				updateParams.add(TSqlDbNamedFactory.createParam("dRezerwa1", newRezerwaField));
				TSqlDbNamedFactory.write(dbResource, sql, updateParams, "", false);
			}
		} finally {
			if (autoRelease)
				dbResource.release();
		}
		return result;
	}



	/**
	 * Inserts one DokPunkty row per PointsDetails entry of ruleStruct, plus one ParPunkty row per
	 * entry when parId is not -1. It then adds the sum of those entries to the customer's Rezerwa1
	 * balance. The return value is that sum for this document, not the new balance. An empty
	 * PointsDetails table inserts nothing and still rewrites Rezerwa1 with the unchanged balance.
	 */
	public static INumber writeLoyaltyPoints(ISqlDbResource dbResource, UdrIdentifier kontrahentId, UdrIdentifier dokId, int parId, UdrStruct ruleStruct, 
														IUdrIdFactory udrIdFactory, boolean autoRelease) throws Exception {
		INumber result = TNumbersFactory.ZERO;

		String dokPunktyQuerySql = "insert into DokPunkty (DokId, Typ, Kiedy, Kwota) values (:dDokId, :dTyp, :dKiedy, :dKwota)";
		String parPunktyQuerySql = "insert into ParPunkty (ParId, Typ, Kiedy, Kwota) values (:dParId, :dTyp, :dKiedy, :dKwota)";
		
		try {
			
			UdrTable pointsDetailsTable = ruleStruct.getFieldTableValue("PointsDetails");
			for (int i = 0; i < pointsDetailsTable.getCount(); i++) {
				
				UdrStruct pointsDetail = (UdrStruct) pointsDetailsTable.getValue(i);
				// A fresh parameter list is built for every entry because the writes add to these
				// lists, so one list cannot be reused across rows.
				ArrayList params = TSqlDbNamedFactory.createOneIntIdParamList("dDokId", dokId, udrIdFactory);
				INumber pointValue = TNumbersFactory.createNumber(pointsDetail.getFieldBigDecimalValue("PointsNumber"));
				result = result.add(pointValue);
				// Typ is the numeric RuleId when the entry carries one, otherwise -1; the
				// DokPunkty row and the ParPunkty row get the same value.
				int typ = pointsDetail.hasField("RuleId") ? udrIdFactory.getIntFromId(pointsDetail.getFieldIdentifierValue("RuleId")) : -1;
				params.add(TSqlDbNamedFactory.createParam("dTyp", typ));
				// Kiedy is today's date with the time part removed, taken separately for each
				// insert.
				params.add(TSqlDbNamedFactory.createParam("dKiedy", TDateTimeFactory.createDateTime().asDateOnly()));
				params.add(TSqlDbNamedFactory.createParam("dKwota", pointValue));
				TSqlDbNamedFactory.write(dbResource, dokPunktyQuerySql, params, "", false);
			
				// -1 means there is no Par row to log against; any other value is written as-is
				// into ParPunkty.ParId.
				if (parId != -1) {
					ArrayList updateParams = TSqlDbNamedFactory.createEmptyParamList();
					updateParams.add(TSqlDbNamedFactory.createParam("dParId", parId));
					updateParams.add(TSqlDbNamedFactory.createParam("dTyp", typ));
					updateParams.add(TSqlDbNamedFactory.createParam("dKiedy", TDateTimeFactory.createDateTime().asDateOnly()));
					updateParams.add(TSqlDbNamedFactory.createParam("dKwota", pointValue));
					TSqlDbNamedFactory.write(dbResource, parPunktyQuerySql, updateParams, "", false);
				}				
			}

			// The balance update comes after all inserts, so a failure in any insert leaves
			// Rezerwa1 untouched, although earlier inserts stay on this resource.
			UdrStruct customerStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, "select Rezerwa1 from Kontrahent where KontrId = :dKontrId", 
																			TSqlDbNamedFactory.createOneIntIdParamList("dKontrId", kontrahentId, udrIdFactory), null, false);
			if (customerStruct != null) {
				
				String rezerwaField = customerStruct.getFieldStringValue("Rezerwa1");
				// Example: a stored balance of 40 and entries worth 3 and 2 store 45 and return 5.
				INumber totalNumberOfPoints = dekodujIloscPunktow(rezerwaField).add(result);					
				String newRezerwaField = zakodujPunkty(rezerwaField, totalNumberOfPoints);
				String sql = "update Kontrahent set Rezerwa1 = :dRezerwa1, Zmiana = getdate() where KontrId = :dKontrId";
				ArrayList updateParams = TSqlDbNamedFactory.createOneIntIdParamList("dKontrId", kontrahentId, udrIdFactory);
				updateParams.add(TSqlDbNamedFactory.createParam("dRezerwa1", newRezerwaField));
				TSqlDbNamedFactory.write(dbResource, sql, updateParams, "", false);
			}
		} finally {
			if (autoRelease)
				dbResource.release();
		}
		return result;
	}



	/**
	 * Same read-add-write as addLoyaltyPointsToKontrahent, but the customer is given as a plain
	 * int KontrId and the update also stamps Zmiana with the server's getdate(). It returns the
	 * new balance, or ZERO when the row is missing.
	 */
	public static INumber addLoyaltyPointsToCustomer(ISqlDbResource dbResource, int centrKontrId, INumber pointsCount, 
														boolean autoRelease) throws Exception {
		INumber result = TNumbersFactory.ZERO;
		try {
			UdrStruct customerStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbResource, "select Rezerwa1 from Kontrahent where KontrId = :dKontrId", 
																			TSqlDbNamedFactory.createOneIntParamList("dKontrId", centrKontrId), null, false);
			if (customerStruct != null) {
				
				String rezerwaField = customerStruct.getFieldStringValue("Rezerwa1");
				result = dekodujIloscPunktow(rezerwaField).add(pointsCount);					
				String newRezerwaField = zakodujPunkty(rezerwaField, result);
				String sql = "update Kontrahent set Rezerwa1 = :dRezerwa1, Zmiana = getdate() where KontrId = :dKontrId";
				ArrayList updateParams = TSqlDbNamedFactory.createOneIntParamList("dKontrId", centrKontrId);
				updateParams.add(TSqlDbNamedFactory.createParam("dRezerwa1", newRezerwaField));
				TSqlDbNamedFactory.write(dbResource, sql, updateParams, "", false);
			}
		} finally {
			if (autoRelease)
				dbResource.release();
		}
		return result;
	}
	
	
	// Orders configuration entries named "<prefix>_<ruleNumber>_<partNumber>" by rule number, then part number
	private static class TRulePointsKonfigComp implements Comparator<Pcm72Konfig> {
		/**
		 * Each ParNazwa must contain two underscores with integers after the first and after the
		 * second; otherwise substring or parseInt throws while sorting. Example: "Rule_2_1" and
		 * "Rule_10_0" give rule numbers 2 and 10, so the first sorts before the second.
		 */
		@Override
		public int compare(Pcm72Konfig f1, Pcm72Konfig f2) {

			String nazwa = f1.getParNazwa();

			int pierwszyPunkt = nazwa.indexOf("_");

			String regula = nazwa.substring(0, pierwszyPunkt);
			nazwa = nazwa.substring(pierwszyPunkt + 1);

			pierwszyPunkt = nazwa.indexOf("_");

			int numerReguly = Integer.parseInt(nazwa.substring(0, pierwszyPunkt));

			int czescReguly = Integer.parseInt(nazwa.substring(pierwszyPunkt + 1)); 


			String nazwa2 = f2.getParNazwa();

			int pierwszyPunkt2 = nazwa2.indexOf("_");

			String regula2 = nazwa2.substring(0, pierwszyPunkt2);
			nazwa2 = nazwa2.substring(pierwszyPunkt2 + 1);

			pierwszyPunkt2 = nazwa2.indexOf("_");
			
			int numerReguly2 = Integer.parseInt(nazwa2.substring(0, pierwszyPunkt2));

			int czescReguly2 = Integer.parseInt(nazwa2.substring(pierwszyPunkt2 + 1)); 


			// The prefix is compared case-insensitively, and entries with different prefixes
			// compare as equal (0), so only same-prefix entries are put in order.
			if(regula.equalsIgnoreCase(regula2))
			{
				if(numerReguly < numerReguly2)
					return -1;
				else if (numerReguly > numerReguly2)
					return 1;
				else
				{
					if(czescReguly < czescReguly2)
						return -1;
					else if (czescReguly > czescReguly2)
						return 1;
					else 
						return 0;
				}

			}
			return 0;
		}
		
	}

	/**
	 * Reads the active group only, and every returned struct gets IsActive 1.
	 */
	public static UdrStruct[] readLoyaltyPointsRules(ISqlDbResource dbResource, IUdrIdFactory udrIdFactory) throws Exception {
		return readLoyaltyPointsRules(dbResource, udrIdFactory, true);

	}
		

	/**
	 * Reads the active group when readOnlyActiveRules is true, otherwise the deleted group, and
	 * returns one parsed struct per rule counter found there. Parts are sorted numerically, joined
	 * per counter in part order, and parsed. Rules whose XML cannot be parsed or whose
	 * RuleCodeName is unknown are left out silently. An empty group gives an empty array, and any
	 * failure is rethrown wrapped in a plain Exception with a fixed message.
	 */
	public static UdrStruct[] readLoyaltyPointsRules(ISqlDbResource dbResource, IUdrIdFactory udrIdFactory,
															boolean readOnlyActiveRules) throws Exception {
			
		// The SQL order is text order, where "Rule_10_0" comes before "Rule_2_0", so the rows are
		// re-sorted below before they are joined.
		String selectQuery = "select ParNazwa, ParWartosc from Konfig where ParGrupa='LPS_RulesConfiguration' order by ParNazwa";
		if (!readOnlyActiveRules) {
			selectQuery = "select ParNazwa, ParWartosc from Konfig where ParGrupa='LPS_RulesConfiguration_Del' order by ParNazwa";
		}
		
		UdrClosableIterator konfigIterator = null;
		
		try {
			konfigIterator = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, selectQuery, 
																TSqlDbNamedFactory.createEmptyParamList(), null, true);
			// -1 marks that no part has been seen yet, so the first part always starts the first
			// rule.
			int lastRuleid = -1;
			
			ArrayList<String> rules = new ArrayList<String>();
			String regula = "";
			String rula;
			String wartosc = "";
			
			ArrayList <Pcm72Konfig> tmp = new ArrayList<Pcm72Konfig>();
			
			while (konfigIterator.next()) {
				
				UdrStruct konfigStruct = konfigIterator.getCurrentValue();
				Pcm72Konfig konfig = new Pcm72Konfig(konfigStruct);

				tmp.add(konfig);
			}
			
			// Part order matters because the XML is split at arbitrary 255-character points:
			// joining parts out of order gives text that QXmlParse rejects or misreads.
			Collections.sort(tmp, new TRulePointsKonfigComp());
			
			// Concatenate the parts of each rule into one XML definition
			regula = "";
			for(int i=0; i < tmp.size(); i++){
				Pcm72Konfig f = tmp.get(i);
				
				rula = f.getParNazwa();
				
				int ruleId_tmp = getRuleId(rula);
				
				// Example: sorted parts Rule_3_0, Rule_3_1, Rule_5_0 give two texts, Rule_3_0
				// followed by Rule_3_1, and then Rule_5_0. getRuleId throws on a name that is not
				// three underscore-separated parts starting with "rule".
				if (ruleId_tmp == lastRuleid || lastRuleid == -1) {
					regula += f.getParWartosc();
				}else {
					rules.add(regula);		
					regula = f.getParWartosc();
				}
				
				lastRuleid = ruleId_tmp;
			}
				
			// The last rule is added only here, because the loop adds a rule only when the next
			// counter begins; with no rows regula stays empty and nothing is added.
			if(regula.length() > 0)
				rules.add(regula);
			
			ArrayList<TBasicUdrStruct> udrRules = new ArrayList<TBasicUdrStruct>();
			for (int i=0; i<rules.size(); i++) {
				wartosc = rules.get(i);
				TBasicUdrStruct ruleStruct = parseRule(dbResource, wartosc, udrIdFactory);
				if (ruleStruct != null) {
					// IsActive is set from the group that was read, after parsing, so it reflects
					// where the rule is stored.
					ruleStruct.addIntegerValue("IsActive", readOnlyActiveRules ? 1: 0);
					udrRules.add(ruleStruct);
				}
			}
			UdrStruct[] outRules = new UdrStruct[udrRules.size()];
			for (int i=0; i<udrRules.size(); i++) {
				outRules[i] = udrRules.get(i);
			}
			return outRules;
			
		} catch (ESqlDbException e) {
			throw new Exception("Błąd podczas odczytu reguł punktowych", e);
		} catch (UdrException e) {
			throw new Exception("Błąd podczas odczytu reguł punktowych", e);
		} catch (Exception e) {
			throw new Exception("Błąd podczas odczytu reguł punktowych", e);
		} finally {
			// The iterator is closed on every path, including when it was opened but parsing
			// failed.
			if (konfigIterator != null)
				konfigIterator.close();
		}
	}
	
	/**
	 * Returns the counter from a name such as "Rule_7_0" (giving 7). The name must split into
	 * exactly three parts on "_" and start with "rule" in any case; otherwise, or when the middle
	 * part is not an integer, it throws a plain Exception with no message.
	 */
	private static int getRuleId(String rule) throws Exception
	{

		String co[] = rule.split("[_]");

		if (co.length != 3 || ! co[0].equalsIgnoreCase("rule"))
			throw new Exception();

		try
		{
			return Integer.parseInt(co[1]);
		}catch (java.lang.NumberFormatException ex)
		{
			throw new Exception();
		}

	}	
	
	/**
	 * Returns null instead of throwing when the XML cannot be parsed, RuleCodeName is missing or
	 * unknown, or a rule parser throws (the stack trace is printed). The caller treats null as
	 * "skip this rule". RuleCodeName is matched case-insensitively.
	 */
	private static TBasicUdrStruct parseRule(ISqlDbResource dbResource, String rule, IUdrIdFactory udrIdFactory) {
		TQXmlNode regulaQ = new TQXmlNode();
		TQXmlNode node = new TQXmlNode();
		
		try {
			
			regulaQ.QXmlParse(rule);
			
			if (!regulaQ.getNode("RuleCodeName", node))
				return null;	// brak obligatoryjnego pola RuleCodeName
			
			String ruleCodeName = node.getValue();
			
			if (ruleCodeName.equalsIgnoreCase("LinearValue2Points")){
				
				return parsePropRule(dbResource, regulaQ, udrIdFactory);
				
			} else if (ruleCodeName.equalsIgnoreCase("ProductMix2Points")){
				
				return parseMixRule(regulaQ, udrIdFactory);
				
			} else if (ruleCodeName.equalsIgnoreCase("ProductGroup2Points")){
				
				return parseGroupRule(regulaQ, udrIdFactory);			
				
			}			
			return null;	
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}		
	}


	
	/**
	 * Builds a ProportionalValue struct. RuleName, RuleId, IsMinValueDefined, IsMaxValueDefined,
	 * PlnForPoint and RoundupMethod are required, and MinReceiptValue and MaxReceiptValue are
	 * required when their flag is "1". A missing required element throws an Exception whose
	 * message names the element. The numbers keep the BigDecimal value given by TNumbersFactory.
	 */
	private static TBasicUdrStruct parsePropRule(ISqlDbResource dbResource, TQXmlNode regulaQ, IUdrIdFactory udrIdFactory) throws Exception {
		TQXmlNode node = new TQXmlNode();		
		TBasicUdrStruct prop = new TBasicUdrStruct();
		
		try {
		
			prop.addStringValue("RuleType", "ProportionalValue");
			
			if (!regulaQ.getNode("RuleName", node))
				throw new Exception("Brak pola RuleName");
			prop.addStringValue("RuleName", node.getValue());
	
			if (!regulaQ.getNode("RuleId", node))
				throw new Exception("Brak pola RuleId");
			int ruleId = Integer.parseInt(node.getValue());
			prop.addIdentifierValue("RuleId", udrIdFactory.createFromInt(ruleId));
			
			if (regulaQ.getNode("CreateDate", node))
				prop.addStringValue("CreateDate", node.getValue());	
			
			if (regulaQ.getNode("DeleteDate", node))
				prop.addStringValue("DeleteDate", node.getValue());		
		
			// Active is optional; any value other than "true" or "false" (ignoring case) leaves
			// IsActive unset here, and readLoyaltyPointsRules sets it afterwards anyway.
			if (regulaQ.getNode("Active", node))
				if (node.getValue().equalsIgnoreCase("true"))
					prop.addIntegerValue("IsActive", 1);
				else if (node.getValue().equalsIgnoreCase("false"))
					prop.addIntegerValue("IsActive", 0);		
						
			if (!regulaQ.getNode("IsMinValueDefined", node))
				throw new Exception("Brak pola IsMinValueDefined");
			// Only the exact text "1" counts as defined; "true" or "yes" count as not defined.
			int isMinValueDefined = node.getValue().equalsIgnoreCase("1") ? 1 : 0;
	
			if (isMinValueDefined == 1) {
				if (!regulaQ.getNode("MinReceiptValue", node))
					throw new Exception("Brak pola MinReceiptValue");
				prop.addBigDecimalValue("MinimalValue", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());
			}
			
			if (!regulaQ.getNode("IsMaxValueDefined", node))
				throw new Exception("Brak pola IsMaxValueDefined");
			int isMaxValueDefined = node.getValue().equalsIgnoreCase("1") ? 1 : 0;
	
			if (isMaxValueDefined == 1) {
				if (!regulaQ.getNode("MaxReceiptValue", node))
					throw new Exception("Brak pola MaxReceiptValue");
				prop.addBigDecimalValue("MaximalValue", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());
			}
	
			if (!regulaQ.getNode("PlnForPoint", node))
				throw new Exception("Brak pola PlnForPoint");
			prop.addBigDecimalValue("ValueForPoint", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());
			
			// A rule without a Points element awards ONE point per ValueForPoint.
			INumber points = TNumbersFactory.ONE;
			if (regulaQ.getNode("Points", node))
				points = TNumbersFactory.createNumber(node.getValue());
			prop.addBigDecimalValue("Points", points.asBigDecimal());
			
			if (!regulaQ.getNode("RoundupMethod", node))
				throw new Exception("Brak pola RoundupMethod");		
			// Stored codes map to RoundingMode as 0 to 1, 1 to 2 and 2 to 3, and anything else to
			// 0; getPropNodeFromStruct applies the reverse, so stored 3 reads as 0 and is written
			// back as 3.
			int roundingModePole = Integer.parseInt(node.getValue());
			if (roundingModePole == 0)
				prop.addIntegerValue("RoundingMode", 1);
			else if (roundingModePole == 1)
				prop.addIntegerValue("RoundingMode", 2);
			else if (roundingModePole == 2)
				prop.addIntegerValue("RoundingMode", 3);	
			else
				prop.addIntegerValue("RoundingMode", 0);
			
			boolean isPackageValueExcluded = false;
			if (regulaQ.getNode("IsPackageValueExcluded", node))		
				isPackageValueExcluded = node.getValue().equalsIgnoreCase("1") ? true : false;
			prop.addBooleanValue("IsPackageValueExcluded", isPackageValueExcluded);
				
			int isProgressiveCalculationPole = 0;
			if (regulaQ.getNode("IsProgressiveCalculation", node))		
				isProgressiveCalculationPole = node.getValue().equalsIgnoreCase("1") ? 1 : 0;
	
			// PointsOffset is read from ConstNumPts when IsProgressiveCalculation is "1", otherwise
			// from MinPts, where getPropNodeFromStruct writes it (with IsProgressiveCalculation 0).
			if (isProgressiveCalculationPole != 0) {
				if (!regulaQ.getNode("ConstNumPts", node))
					throw new Exception("Brak pola ConstNumPts");			
				prop.addBigDecimalValue("PointsOffset", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());
			} else if (regulaQ.getNode("IsMinPtsDefined", node) && node.getValue().equalsIgnoreCase("1")
					&& regulaQ.getNode("MinPts", node)) {
				prop.addBigDecimalValue("PointsOffset", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());
			}
		
			TBaseUdrTable excludedAsorts = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			if (regulaQ.getNode("ExcludedAsort", node)) {			
				
				String ids = node.getValue();
				String [] tmp = ids.split("[,]");
				// The length check is needed because splitting "" gives one empty part, and
				// parseInt would throw on it. An empty ExcludedAsort therefore gives an empty
				// table, and the table is added even when the element is missing.
				if (ids.length() > 0) {
					for (int i=0;i<tmp.length;i++) {

						TBasicUdrStruct doc = new TBasicUdrStruct();

						// The name is looked up only so it can travel with the id:
						// centrAsIdConvert uses AsortNazwa as a fallback when mapping the id
						// fails, and an unknown id gets an empty name instead of failing.
						Pcm72Asort asort = Pcm72Asort.wczytajWgId(dbResource, Integer.parseInt(tmp[i]), false);

						doc.addIdentifierValue("Param1", udrIdFactory.createFromInt(Integer.parseInt(tmp[i])));

						if (asort != null)
							doc.addStringValue("AsortNazwa", asort.getNazwa());
						else
							doc.addStringValue("AsortNazwa", "");

						excludedAsorts.addElement(doc);
					}
				}
			}
			prop.addTableValue("ExcludedAsort", excludedAsorts);

			return prop;
		} catch (NumberFormatException e) {
			// Both catch blocks rewrap with the same message, so callers see a plain Exception
			// whose cause is the original.
			throw new Exception(e.getMessage(), e);				
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);				
		} 	 
	}
	
	

	
	/**
	 * Builds a ProductMix struct with the common header (name, id, dates, PointsForMix as
	 * PointsNumber) and a ProductMix table with one row per Item_<n> element. The StartDate and
	 * StopDate elements are required only when their Is...Defined flag is "1", and StopDate is
	 * stored as EndDate.
	 */
	private static TBasicUdrStruct parseMixRule(TQXmlNode regulaQ, IUdrIdFactory udrIdFactory) throws Exception {
		TQXmlNode node = new TQXmlNode();		
		TBasicUdrStruct mix = new TBasicUdrStruct();	
		
		try {
			
			mix.addStringValue("RuleType", "ProductMix");
		
			if (!regulaQ.getNode("RuleName", node))
				throw new Exception("Brak pola RuleName");
			mix.addStringValue("RuleName", node.getValue());

			if (!regulaQ.getNode("RuleId", node))
				throw new Exception("Brak pola RuleId");
			int ruleId = Integer.parseInt(node.getValue());			
			mix.addIdentifierValue("RuleId", udrIdFactory.createFromInt(ruleId));
			
			if (regulaQ.getNode("CreateDate", node))
				mix.addStringValue("CreateDate", node.getValue());	
			
			if (regulaQ.getNode("DeleteDate", node))
				mix.addStringValue("DeleteDate", node.getValue());			
		
			if (regulaQ.getNode("Active", node))
				if (node.getValue().equalsIgnoreCase("true"))
					mix.addIntegerValue("IsActive", 1);
				else if (node.getValue().equalsIgnoreCase("false"))
					mix.addIntegerValue("IsActive", 0);				
			
			if (!regulaQ.getNode("IsStartDateDefined", node))
				throw new Exception("Brak pola IsStartDateDefined");
			int isStartDateDefined = node.getValue().equalsIgnoreCase("1") ? 1 : 0;
			
			if (isStartDateDefined == 1){
				if (!regulaQ.getNode("StartDate", node))
					throw new Exception("Brak pola StartDate");
				// String2Data accepts both dd.MM.yyyy and yyyyMMdd text, and only the date part is
				// kept.
				mix.addDateValue("StartDate", String2Data(node.getValue()).getTime());
			}

			if (!regulaQ.getNode("IsStopDateDefined", node))
				throw new Exception("Brak pola IsStopDateDefined");
			int isStopDateDefined = node.getValue().equalsIgnoreCase("1") ? 1 : 0;
			
			if (isStopDateDefined == 1){
				if (!regulaQ.getNode("StopDate", node))
					throw new Exception("Brak pola StopDate");		
				mix.addDateValue("EndDate", String2Data(node.getValue()).getTime());
			}
			
			if (!regulaQ.getNode("PointsForMix", node))
				throw new Exception("Brak pola PointsForMix");		
			mix.addBigDecimalValue("PointsNumber", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());
			
			int i = 0;
			
			TBaseUdrTable local = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			// Items are read from Item_0 upward and reading stops at the first missing index, so
			// with Item_0, Item_1 and Item_3 present only the first two are read.
			// getProductsNodeForGroupAndMix numbers items the same way from 0.
			while (true) {
				
				TBasicUdrStruct doc = new TBasicUdrStruct();
			
				if (!regulaQ.getNode("Item_" + i, node))
					break;
	
				// The Item_<n> node is written out and parsed again, and its Item child is then
				// read. An Item_<n> without an Item child is skipped, but its index still counts.
				String item = node.toXmlDef();
				TQXmlNode tmp = new TQXmlNode();
				tmp.QXmlParse(item);
				
				if (tmp.getNode("Item", node)) {
					
					TQXmlNode intern = new TQXmlNode();
					
					if (!node.getNode("Id", intern))
						throw new Exception("Brak pola Id");					
					doc.addIdentifierValue("ProductId", udrIdFactory.createFromInt(Integer.parseInt(intern.getValue())));
					
					// Id and Quant are required in every item; Name and Price are optional and
					// stored as Name and SellPrice.
					if (!node.getNode("Quant", intern))
						throw new Exception("Brak pola Quant");
					doc.addBigDecimalValue("Quantity", TNumbersFactory.createNumber(intern.getValue()).asBigDecimal());

					if (node.getNode("Name", intern))
						doc.addStringValue("Name", intern.getValue());

					if (node.getNode("Price", intern))
						doc.addBigDecimalValue("SellPrice", TNumbersFactory.createNumber(intern.getValue()).asBigDecimal());				
					
					local.addElement(doc);
				}
				++i;
			}
			
			mix.addTableValue("ProductMix", local);
			return mix;
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);				
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);				
		} 
	}	
	
	
	
	/**
	 * Builds a ProductGroup struct: the header comes from getGroupRuleHeaderStruct, and each
	 * Item_<n> element, read from 0 up to the first gap as in parseMixRule, is turned into a
	 * ProductGroup table row by getGroupItemStructFromNode.
	 */
	private static TBasicUdrStruct parseGroupRule(TQXmlNode regulaQ, IUdrIdFactory udrIdFactory) throws Exception {
		try {
		
			TBasicUdrStruct group = getGroupRuleHeaderStruct(regulaQ, udrIdFactory);
			TQXmlNode node = new TQXmlNode();		
			
			int i = 0;
			TBaseUdrTable local = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while (true) {
				
				if (!regulaQ.getNode("Item_" + i, node))
					break;
	
				String item = node.toXmlDef();
				TQXmlNode tmp = new TQXmlNode();
				tmp.QXmlParse(item);
				
				if (tmp.getNode("Item", node))
					local.addElement(getGroupItemStructFromNode(udrIdFactory, node));					
				++i;
			}
			
			group.addTableValue("ProductGroup", local);
			return group;
		} catch (NumberFormatException e) {
			throw new Exception(e.getMessage(), e);				
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);				
		}
	}	
	
	
	
	/**
	 * Reads the same header elements as parseMixRule, including PointsForMix, and gives RuleType
	 * ProductGroup. It throws when a required element is missing or RuleId is not an integer.
	 */
	private static TBasicUdrStruct getGroupRuleHeaderStruct(TQXmlNode regulaQ, IUdrIdFactory udrIdFactory) throws Exception,
			EInvalidDateTimeException {

		TQXmlNode node = new TQXmlNode();
		TBasicUdrStruct group = new TBasicUdrStruct();

		group.addStringValue("RuleType", "ProductGroup");
		
		if (!regulaQ.getNode("RuleName", node))
			throw new Exception("Brak pola RuleName");
		group.addStringValue("RuleName", node.getValue());

		if (!regulaQ.getNode("RuleId", node))
			throw new Exception("Brak pola RuleId");
		int ruleId = Integer.parseInt(node.getValue());
		group.addIdentifierValue("RuleId", udrIdFactory.createFromInt(ruleId));
		
		if (regulaQ.getNode("CreateDate", node))
			group.addStringValue("CreateDate", node.getValue());	
		
		if (regulaQ.getNode("DeleteDate", node))
			group.addStringValue("DeleteDate", node.getValue());
	
		if (regulaQ.getNode("Active", node))
			if (node.getValue().equalsIgnoreCase("true"))
				group.addIntegerValue("IsActive", 1);
			else if (node.getValue().equalsIgnoreCase("false"))
				group.addIntegerValue("IsActive", 0);				
		
		if (!regulaQ.getNode("IsStartDateDefined", node))
			throw new Exception("Brak pola IsStartDateDefined");
		int isStartDateDefined = node.getValue().equalsIgnoreCase("1") ? 1 : 0;
		if (isStartDateDefined == 1){
			if (!regulaQ.getNode("StartDate", node))
				throw new Exception("Brak pola StartDate");			
			group.addDateValue("StartDate", String2Data(node.getValue()).getTime());
		}
		
		if (!regulaQ.getNode("IsStopDateDefined", node))
			throw new Exception("Brak pola IsStopDateDefined");
		int isStopDateDefined = node.getValue().equalsIgnoreCase("1") ? 1 : 0;
		if (isStopDateDefined == 1){
			if (!regulaQ.getNode("StopDate", node))
				throw new Exception("Brak pola StopDate");
			group.addDateValue("EndDate", String2Data(node.getValue()).getTime());
		}
		
		if (!regulaQ.getNode("PointsForMix", node))
			throw new Exception("Brak pola PointsForMix");
		group.addBigDecimalValue("PointsNumber", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());
		return group;
	}
	
	
	
	/**
	 * Turns one Item node into a table row: Id becomes ProductId and Quant becomes Quantity, both
	 * required, while Name and Price (as SellPrice) are copied when present.
	 */
	private static TBasicUdrStruct getGroupItemStructFromNode(IUdrIdFactory udrIdFactory, TQXmlNode item) throws Exception {
		
		TBasicUdrStruct doc = new TBasicUdrStruct();
		TQXmlNode node = new TQXmlNode();
		
		if (!item.getNode("Id", node))
			throw new Exception("Brak pola Id");		
		doc.addIdentifierValue("ProductId", udrIdFactory.createFromInt(Integer.parseInt(node.getValue())));
		
		if (!item.getNode("Quant", node))
			throw new Exception("Brak pola Quant");		
		doc.addBigDecimalValue("Quantity", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());
		
		if (item.getNode("Name", node))
			doc.addStringValue("Name", node.getValue());	
		
		if (item.getNode("Price", node))
			doc.addBigDecimalValue("SellPrice", TNumbersFactory.createNumber(node.getValue()).asBigDecimal());		
		
		return doc;
	}
	
	
	
	/**
	 * Writes the children of an Item node in the order Name, Id, Quant, Price. Name and Price are
	 * always written, so a row without them still round-trips.
	 */
	private static TQXmlNode getGroupAndMixItemNodeFromStruct(IUdrIdFactory udrIdFactory, UdrStruct doc) throws UdrException {
		
		TQXmlNode item = new TQXmlNode();

		item.setName("Item");
		
		String id = "" + udrIdFactory.getIntFromId(doc.getFieldIdentifierValue("ProductId"));
		
	    if (doc.hasField("Name"))
	    	addValueToNode(doc, item, "Name", doc.getFieldStringValue("Name"));
	    else	    
	    	addValueToNode(doc, item, "Name", "Towar o id: " + id);
	
	    addValueToNode(doc, item, "Id", id);
	    addValueToNode(doc, item, "Quant", getStandardStringValueOfBigDecimalField(doc, "Quantity"));
	    
	    if (doc.hasField("SellPrice"))
	    	addValueToNode(doc, item, "Price", getStandardStringValueOfBigDecimalField(doc, "SellPrice"));
	    else
	    	addValueToNode(doc, item, "Price", "0.00");
	    return item;
	}

	/**
	 * Formats the BigDecimal field through toStringFormattedNoTrailingZeros(2). Using the same
	 * formatting for every number keeps the XML stable, and rulesEqual depends on that.
	 */
	private static String getStandardStringValueOfBigDecimalField(UdrStruct doc, String fieldName) throws UdrException {
		return TNumbersFactory.createNumber(doc.getFieldBigDecimalValue(fieldName)).toStringFormattedNoTrailingZeros(2);
	}
	
	
	
	/**
	 * Builds the XML for a ProductGroup rule; it differs from getMixNodeFromStruct only in
	 * RuleCodeName and in the source table, ProductGroup instead of ProductMix.
	 */
	private static TQXmlNode getGroupNodeFromStruct(IUdrIdFactory udrIdFactory, UdrStruct group) throws UdrException {

		TQXmlNode node = new TQXmlNode();
		node.setName("RuleDefinition");
  	
		addValueToNode(group, node, "RuleCodeName", "ProductGroup2Points");
		getGroupAndMixHeaderPart(udrIdFactory, group, node);
		getProductsNodeForGroupAndMix(udrIdFactory, group.getFieldTableValue("ProductGroup"), node);		
		return node;
	}
	
	
	/**
	 * Implementations return -1 when a product id has no match; centrTowIdConvert then keeps the
	 * original id.
	 */
	public interface ICentrTowIdConverter {
		int getTowIdForCentrId(int centrTowId) throws Exception;
	}

	
	/**
	 * Both methods return -1 for no match; centrAsIdConvert tries the id first and the name only
	 * after the id gives -1.
	 */
	public interface ICentrAsIdConverter {
		int getAsIdForCentrId(int centrAsId) throws Exception;
		int getAsIdForCentrNazwa(String centrAsNazwa) throws Exception;
	}
	
	
	/**
	 * Maps every ProductId in a mix or group rule through towIdConverter, keeping ids that map to
	 * -1. ProportionalValue rules come back untouched, and any RuleType other than ProductMix is
	 * treated as a group rule, so it must have a ProductGroup table.
	 */
	public static UdrStruct centrTowIdConvert(UdrStruct rule, IUdrIdFactory udrIdFactory, ICentrTowIdConverter towIdConverter) throws Exception {
		if (rule.getFieldStringValue("RuleType").equalsIgnoreCase("ProportionalValue")) {
			return rule;
		}
		
		if (rule.getFieldStringValue("RuleType").equalsIgnoreCase("ProductMix")){			
			UdrTable mixTable = rule.getFieldTableValue("ProductMix");
			for (int i=0;i<mixTable.getCount();i++) {
				TBasicUdrStruct doc = UdrFactory.asBasicUdrStruct((UdrStruct)mixTable.getValue(i));
				int id = udrIdFactory.getIntFromId(doc.getFieldIdentifierValue("ProductId"));			
				int nowyId = towIdConverter.getTowIdForCentrId(id);
				if (nowyId != -1)
					doc.addIdentifierValue("ProductId", udrIdFactory.createFromInt(nowyId));
			}
		} else {
			UdrTable groupTable = rule.getFieldTableValue("ProductGroup");
			for (int i=0;i<groupTable.getCount();i++) {
				TBasicUdrStruct doc = UdrFactory.asBasicUdrStruct((UdrStruct)groupTable.getValue(i));
				int id = udrIdFactory.getIntFromId(doc.getFieldIdentifierValue("ProductId"));			
				int nowyId = towIdConverter.getTowIdForCentrId(id);
				if (nowyId != -1)
					doc.addIdentifierValue("ProductId", udrIdFactory.createFromInt(nowyId));
			}
		}
		return rule;
	}

	
	/**
	 * Maps every Param1 asortment id in the ExcludedAsort table of a ProportionalValue rule. It
	 * falls back to the stored AsortNazwa when the id gives -1, and keeps the old id when both
	 * give -1. Other rule types are returned unchanged.
	 */
	public static UdrStruct centrAsIdConvert(UdrStruct rule, IUdrIdFactory udrIdFactory, ICentrAsIdConverter asIdConverter) throws Exception {
		if (rule.getFieldStringValue("RuleType").equalsIgnoreCase("ProportionalValue")) {
			
			UdrTable asortTable = rule.getFieldTableValue("ExcludedAsort");
			
			for (int i=0; i<asortTable.getCount(); i++){
				TBasicUdrStruct doc = UdrFactory.asBasicUdrStruct((UdrStruct)asortTable.getValue(i));
				int id = udrIdFactory.getIntFromId(doc.getFieldIdentifierValue("Param1"));
				String nazwa = doc.getFieldStringValue("AsortNazwa");
				
				int nowyId = asIdConverter.getAsIdForCentrId(id);
				if (nowyId == -1) {
					nowyId = asIdConverter.getAsIdForCentrNazwa(nazwa);
				}
				
				if (nowyId != -1)
					doc.addIdentifierValue("Param1", udrIdFactory.createFromInt(nowyId));				
			}
		}
		return rule;
	}	

	
	
	/**
	 * Two rules count as equal when their generated XML matches, ignoring case. CreateDate and
	 * DeleteDate are not part of that XML, so they never affect the result, while Active, item
	 * order and the two-decimal number formatting do.
	 */
	public static boolean rulesEqual(UdrStruct rule1, UdrStruct rule2, IUdrIdFactory udrIdFactory)  throws UdrException {			
		// Porównuje logicznie 2 reguły punktowe

		TQXmlNode nodea1 = new TQXmlNode();
		TQXmlNode nodea2 = new TQXmlNode();
	
		if (rule1.getFieldStringValue("RuleType").equalsIgnoreCase("ProportionalValue"))
			nodea1= getPropNodeFromStruct(udrIdFactory, rule1);
		else if (rule1.getFieldStringValue("RuleType").equalsIgnoreCase("ProductMix"))
			nodea1 = getMixNodeFromStruct(udrIdFactory, rule1);
		else
			nodea1 = getGroupNodeFromStruct(udrIdFactory, rule1);

		if (rule2.getFieldStringValue("RuleType").equalsIgnoreCase("ProportionalValue"))
			nodea2= getPropNodeFromStruct(udrIdFactory, rule2);
		else if (rule2.getFieldStringValue("RuleType").equalsIgnoreCase("ProductMix"))
			nodea2 = getMixNodeFromStruct(udrIdFactory, rule2);
		else
			nodea2 = getGroupNodeFromStruct(udrIdFactory, rule2);		
		
		return nodea1.toXmlDef().equalsIgnoreCase(nodea2.toXmlDef());
	}	
	
	

	/**
	 * Builds the counter row in the same XML form that getNextRuleId parses; writeNewRuleIdCounter
	 * writes the same text directly.
	 */
	public static Pcm72Konfig prepareRuleCount(int ruleCount){

		Pcm72Konfig konfig = new Pcm72Konfig();
		konfig.setParGrupa(LPS_RULES_COUNT);
		konfig.setParNazwa(PARNAZWA_COUNTER);
		konfig.setParWartosc("<SysLoyalCounter><RuleCount>"+Integer.toString(ruleCount)+"</RuleCount></SysLoyalCounter>");

		return konfig;
	}

	
	/**
	 * Returns the Konfig rows for a rule under the given counter without writing them. CreateDate
	 * and DeleteDate are copied as strings when present. The group comes from IsActive, so the
	 * struct must have an IsActive field.
	 */
	public static ArrayList<Pcm72Konfig> prepareKonfigListForRule(UdrStruct rule, int counter, IUdrIdFactory udrIdFactory) throws Exception {
		ArrayList<Pcm72Konfig> outList = new ArrayList<Pcm72Konfig>();
		try {

			TQXmlNode ruleQNode = new TQXmlNode();
			if (rule.getFieldStringValue("RuleType").equalsIgnoreCase("ProportionalValue"))
				ruleQNode= getPropNodeFromStruct(udrIdFactory, rule);
			else if (rule.getFieldStringValue("RuleType").equalsIgnoreCase("ProductMix"))
				ruleQNode = getMixNodeFromStruct(udrIdFactory, rule);
			else
				ruleQNode = getGroupNodeFromStruct(udrIdFactory, rule);
			
			if (rule.hasField("CreateDate"))
				addValueToNode(rule, ruleQNode, "CreateDate", rule.getFieldStringValue("CreateDate"));		
			if (rule.hasField("DeleteDate"))
				addValueToNode(rule, ruleQNode, "DeleteDate", rule.getFieldStringValue("DeleteDate"));		

			boolean active = rule.getFieldIntegerValue("IsActive") == 1 ? true : false;
			
			// Split the XML definition into parts of at most 255 characters
			String ruleQXml = ruleQNode.toXmlDef();
			int i = 0;
			// Example: a 600-character definition gives Rule_<counter>_0 and Rule_<counter>_1 with
			// 255 characters each and Rule_<counter>_2 with the last 90. readLoyaltyPointsRules
			// joins them again in part order.
			while (ruleQXml.length() > 0) {
				if (ruleQXml.length() > 255) {
					Pcm72Konfig konfig = new Pcm72Konfig();
					if (active)					
						konfig.setParGrupa(LPS_RULES_CONFIGURATION);
					else
						konfig.setParGrupa(LPS_RULES_CONFIGURATION_DEL);
					konfig.setParNazwa("Rule_"+Integer.toString(counter)+"_"+Integer.toString(i));
					konfig.setParWartosc(ruleQXml.substring(0,255));
					outList.add(konfig);
					ruleQXml = ruleQXml.substring(255);
				}
				else
				{
					Pcm72Konfig konfig = new Pcm72Konfig();
					if (active)					
						konfig.setParGrupa(LPS_RULES_CONFIGURATION);
					else
						konfig.setParGrupa(LPS_RULES_CONFIGURATION_DEL);
					konfig.setParNazwa("Rule_"+Integer.toString(counter)+"_"+Integer.toString(i));
					konfig.setParWartosc(ruleQXml);
					outList.add(konfig);
					ruleQXml = "";
				}
			
				i++;
			}
			return outList;
		} catch(Throwable e){
			throw new Exception(e.getMessage(), e);
		}
	}
	
	
	/**
	 * Writes the rule's XML into the Konfig group chosen by IsActive. ca describes where the rule
	 * is stored now (from readCounterByRuleId), or is null for a new rule. The rule must have
	 * data_utworzenia, and data_zmiany too when it is inactive. autoRelease is not passed on:
	 * every call here uses the resource without releasing it.
	 */
	public static void writeRuleToDatabase(CounterAndActiviti ca, UdrStruct rule, ISqlDbResource dbResource,
											boolean autoRelease, IUdrIdFactory udrIdFactory) 
											throws UdrException, ESqlDbException {

		TQXmlNode ruleQNode= new TQXmlNode();
		
		if (rule.getFieldStringValue("RuleType").equalsIgnoreCase("ProportionalValue"))
			ruleQNode = getPropNodeFromStruct(udrIdFactory, rule);
		else if (rule.getFieldStringValue("RuleType").equalsIgnoreCase("ProductMix"))
			ruleQNode = getMixNodeFromStruct(udrIdFactory, rule);
		else
			ruleQNode = getGroupNodeFromStruct(udrIdFactory, rule);		
		
		// Unlike prepareKonfigListForRule, CreateDate and DeleteDate are taken from the date
		// fields and formatted with milliseconds, not copied from string fields.
		IDateTime createDateTime = TDateTimeFactory.createDateTime(rule.getFieldDateValue("data_utworzenia"));
		addValueToNode(rule, ruleQNode, "CreateDate", createDateTime.toStringFormatted("yyyyMMddHHmmssSSS"));
		
		boolean active = rule.getFieldIntegerValue("IsActive") == 1;
				
		if (!active)	{
			IDateTime deleteDateTime = TDateTimeFactory.createDateTime(rule.getFieldDateValue("data_zmiany"));
			addValueToNode(rule, ruleQNode, "DeleteDate", deleteDateTime.toStringFormatted("yyyyMMddHHmmssSSS"));			
		}else
		{
			// Active rules always carry this fixed DeleteDate text instead of a real change date.
			addValueToNode(rule, ruleQNode, "DeleteDate", "18991230000000000");			
		}

		rule.getFieldIdentifierValue("ruleid");
			
		String ruleQXml = ruleQNode.toXmlDef();
		int i = 0;
		
		ArrayList<String> kawalki = new ArrayList<String>();
		
		// Split the XML definition into parts of at most 255 characters
		while (ruleQXml.length() > 0) {
			
			if (ruleQXml.length() > 255) {

				String subStr = ruleQXml.substring(0,255);
				kawalki.add(subStr);
				ruleQXml = ruleQXml.substring(255);
			}
			else
			{
				kawalki.add(ruleQXml);
				ruleQXml = "";
			}			
		}
		
		Integer ruleCounter = null;
		
		
		// The old parts are deleted from the group the rule was in before the new ones are
		// written. Keeping the same counter without deleting would leave stale parts: a rule
		// shrinking from three parts to two would keep Rule_n_2, and it would be joined onto the
		// new text.
		if(ca != null)
		{
			// A literal "_" after the counter, so Rule_1 does not match Rule_10.
			String us = dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER ? "[_]%" : "\\_%";
			if (ca.isActive)
				TPcmDbLibKonfig.deleteAllParamsForGroupAndParNazwaLike(LPS_RULES_CONFIGURATION, "Rule_"+ca.counter+us, dbResource, false);
			if(!ca.isActive)
				TPcmDbLibKonfig.deleteAllParamsForGroupAndParNazwaLike(LPS_RULES_CONFIGURATION_DEL, "Rule_"+ca.counter+us, dbResource, false);
		}

		// The counter is kept only when the rule stays in the same group. Example: a rule at
		// counter 4 moving from active to deleted has its Rule_4_ parts removed from the active
		// group and gets the highest counter in the deleted group plus one.
		if(ca != null)
		{
			if (ca== null || ca.isActive == active)
			{
				if(ca != null && ca.isActive == active)
				{
					ruleCounter = ca.counter;
				}
			}
			else
			{	
				if (active)
					ruleCounter = getNextFreeActiveCounter(dbResource, false);
				else
					ruleCounter = getNextFreeDeletedCounter(dbResource, false);
			}
		}else
		{
			if (active)
				ruleCounter = getNextFreeActiveCounter(dbResource, false);
			else
				ruleCounter = getNextFreeDeletedCounter(dbResource, false);
		}
		
		String konfigName = LPS_RULES_CONFIGURATION;
		if (!active)
			konfigName = LPS_RULES_CONFIGURATION_DEL;

		// Parts are written as Rule_<counter>_0 upward, matching the names the reading and
		// deleting code expects.
		for (i=0;i<kawalki.size();i++) {
			TPcmDbLibKonfig.writeOneParam(dbResource, konfigName, "Rule_"+ruleCounter+"_"+i, kawalki.get(i));
		}	
	}


	/**
	 * Stores nextCounter as the value that getNextRuleId will read back as the last issued id.
	 */
	public static void writeNewRuleIdCounter(ISqlDbResource dbResource, Integer nextCounter) throws ESqlDbException, UdrException{
		TPcmDbLibKonfig.writeOneParam(dbResource, LPS_RULES_COUNT, PARNAZWA_COUNTER, "<SysLoyalCounter><RuleCount>"+nextCounter+"</RuleCount></SysLoyalCounter>");
	}


	/**
	 * Returns one more than the highest counter in the active group, or 0 when the group has no
	 * parsable names; the same applies to getNextFreeDeletedCounter for the deleted group.
	 */
	public static int getNextFreeActiveCounter(ISqlDbResource dbResource, boolean autoRelease) 
	throws ESqlDbException, UdrException {
		UdrClosableIterator konfigIterator = TPcmDbLibKonfig.readParams(LPS_RULES_CONFIGURATION, dbResource, autoRelease);
		int ruleCounter = getMaxRuleIdInIterator(konfigIterator, -1);
		return ruleCounter +1;
	}

	public static int getNextFreeDeletedCounter(ISqlDbResource dbResource, boolean autoRelease) 
	throws ESqlDbException, UdrException {
		UdrClosableIterator konfigIterator = TPcmDbLibKonfig.readParams(LPS_RULES_CONFIGURATION_DEL, dbResource, autoRelease);
		int ruleCounter = getMaxRuleIdInIterator(konfigIterator, -1);
		return ruleCounter +1;		
	}
	
	/**
	 * Where a rule is stored: counter -1 means it was not found; isActive tells which group holds
	 * it.
	 */
	public static class CounterAndActiviti{
		public int counter = -1;
		public boolean isActive = false;
	}

	
	/**
	 * Finds the rule by searching stored parts for "<RuleId>n</RuleId>". The active group is searched
	 * first. If the rule is in neither group, counter is -1 and isActive is false.
	 */
	public static CounterAndActiviti readCounterByRuleId(int ruleId, ISqlDbResource dbResource, boolean autoRelease) 
											throws ESqlDbException, UdrException {

		CounterAndActiviti result = new CounterAndActiviti();
		
		// The pattern holds the whole tag, so RuleId 5 matches "<RuleId>5</RuleId>" but not
		// "<RuleId>15</RuleId>"; only a part that contains the full tag is found.
		UdrClosableIterator ruleActiveIterator = TPcmDbLibKonfig.readParamsByValueLike(LPS_RULES_CONFIGURATION, 
				"%<RuleId>"+Integer.toString(ruleId)+"</RuleId>%", dbResource, autoRelease);
		int activeCounter = getRuleIdFromIterator(ruleActiveIterator);
		if(activeCounter != -1)
		{
			result.counter = activeCounter;
			result.isActive = true; 
			return result;
		}
		
		ruleActiveIterator = TPcmDbLibKonfig.readParamsByValueLike(LPS_RULES_CONFIGURATION_DEL, 
				"%<RuleId>"+Integer.toString(ruleId)+"</RuleId>%", dbResource, autoRelease);
		int deletedCounter = getRuleIdFromIterator(ruleActiveIterator);

		result.isActive = false;
		result.counter = deletedCounter;
		
		return result;
	}


	/**
	 * Returns the counter parsed from the last matching row (7 for "Rule_7_0"), or -1 when there
	 * are no rows, and closes the iterator on the normal path. A name without a second "_" part
	 * makes indexing or parseInt throw.
	 */
	private static int getRuleIdFromIterator(UdrClosableIterator konfigIterator) throws UdrException {
		int ruleCounter = -1;
		while (konfigIterator.next()) {
			UdrStruct konfigStruct = konfigIterator.getCurrentValue();			
			String parNazwa = konfigStruct.getFieldStringValue("parnazwa");
			String rulecounterstr[] = parNazwa.split("_");
			ruleCounter = Integer.parseInt(rulecounterstr[1]);
		}
		
		konfigIterator.close();
		return ruleCounter;
	}

	
	/**
	 * Returns one more than the number stored in the Counter row of LPS_RulesCount, or 0 when that
	 * row is missing; if there are several Counter rows, the last one read wins.
	 */
	public static int getNextRuleId(ISqlDbResource dbResource, boolean autoRelease) 
											throws ESqlDbException, UdrException {
		int result = 0;
		
		UdrClosableIterator regulaIterator = TPcmDbLibKonfig.readParams(LPS_RULES_COUNT, dbResource, autoRelease);
		while (regulaIterator.next()) {
			UdrStruct konfig = regulaIterator.getCurrentValue();
			
			String parnazwa = konfig.getFieldStringValue("ParNazwa");
			
			if (parnazwa.equalsIgnoreCase("Counter"))
			{
				String parwartosc = konfig.getFieldStringValue("ParWartosc");
	
				// Example: "<SysLoyalCounter><RuleCount>5</RuleCount></SysLoyalCounter>" split on
				// "<" gives "RuleCount>5" at index 2; splitting that on ">" gives "5", so the
				// result is 6. This needs exactly the layout written by writeNewRuleIdCounter.
				String counter[] = parwartosc.split("<");
				String number[] = counter[2].split(">");
	
				int licznik = Integer.parseInt(number[1]);				
				result = licznik+1;	
			}
		}
		regulaIterator.close();
		return result;
	}
	
	

	/**
	 * Returns the largest integer found after the first "_" of each ParNazwa, or currCounter when
	 * there is none. Names without "_" or with a non-numeric second part are skipped, so
	 * "Rule_3_0", "Rule_12_1" and "Other" give 12.
	 */
	private static int getMaxRuleIdInIterator(UdrClosableIterator konfigIterator, int currCounter) throws UdrException {
		int ruleCounter = currCounter;
		while (konfigIterator.next()) {
			UdrStruct konfigStruct = konfigIterator.getCurrentValue();
			

			String parNazwa = konfigStruct.getFieldStringValue("parnazwa");
			
			
			String rulecounterstr[] = parNazwa.split("_");
			
			if (rulecounterstr.length > 1 && rulecounterstr[1] != null) {
				try {
					int current = Integer.parseInt(rulecounterstr[1]);
					ruleCounter = Math.max(ruleCounter, current);
					
				} catch (NumberFormatException e) {
				}
			}
		}
		
		konfigIterator.close();
		return ruleCounter;
	}
	


	/**
	 * Writes the ProportionalValue struct back into the XML that parsePropRule reads. Optional
	 * values become an Is...Defined flag of "0" with a placeholder value, and the struct must have
	 * RuleName, RuleId, ValueForPoint, Points, RoundingMode, IsPackageValueExcluded, IsActive and
	 * ExcludedAsort.
	 */
	private static TQXmlNode getPropNodeFromStruct(IUdrIdFactory udrIdFactory, UdrStruct prop) throws UdrException {

		TQXmlNode node = new TQXmlNode();
		node.setName("RuleDefinition");
		addValueToNode(prop, node, "RuleCodeName", "LinearValue2Points");
		addValueToNode(prop, node, "RuleName", prop.getFieldStringValue("RuleName"));
		addValueToNode(prop, node, "RuleId", "" + udrIdFactory.getIntFromId(prop.getFieldIdentifierValue("RuleId")));
		addPriorityAndExclusive(prop, node);
		addValueToNode(prop, node, "PlnForPoint", getStandardStringValueOfBigDecimalField(prop, "ValueForPoint"));
		addValueToNode(prop, node, "Points", getStandardStringValueOfBigDecimalField(prop, "Points"));
		
		if (prop.hasField("MinimalValue")) {
			addValueToNode(prop, node, "IsMinValueDefined", "1");
			addValueToNode(prop, node, "MinReceiptValue", getStandardStringValueOfBigDecimalField(prop, "MinimalValue"));
		} else {
			addValueToNode(prop, node, "IsMinValueDefined", "0");
			addValueToNode(prop, node, "MinReceiptValue", "0.00");
		}
		if (prop.hasField("MaximalValue")) {
			addValueToNode(prop, node, "IsMaxValueDefined", "1");
			addValueToNode(prop, node, "MaxReceiptValue", getStandardStringValueOfBigDecimalField(prop, "MaximalValue"));
		} else {
			addValueToNode(prop, node, "IsMaxValueDefined", "0");
			addValueToNode(prop, node, "MaxReceiptValue", "0.00");
		}

		// RoundingMode must be 0 to 3. Any other value writes no RoundupMethod element, and
		// parsePropRule, which requires it, then rejects the stored rule when it is read back.
		Integer roundinmode = prop.getFieldIntegerValue("RoundingMode");
		if (roundinmode == 0)
			addValueToNode(prop, node, "RoundupMethod", "3");
		else if (roundinmode == 1)
			addValueToNode(prop, node, "RoundupMethod", "0");
		else if (roundinmode == 2)
			addValueToNode(prop, node, "RoundupMethod", "1");
		else if (roundinmode == 3)
			addValueToNode(prop, node, "RoundupMethod", "2");
		
		// PointsOffset is written as MinPts with IsProgressiveCalculation "0", which is the branch
		// of parsePropRule that reads it back from MinPts.
		if (prop.hasField("PointsOffset")) {
			addValueToNode(prop, node, "IsMinPtsDefined", "1");
			addValueToNode(prop, node, "MinPts", getStandardStringValueOfBigDecimalField(prop, "PointsOffset"));
		} else {
			addValueToNode(prop, node, "IsMinPtsDefined", "0");
			addValueToNode(prop, node, "MinPts", "0.00");
		}
		
		// Maximum points, progressive calculation, ConstNumPts and IsPointsForMotherCard are
		// always written as off or zero, whatever the struct holds.
		addValueToNode(prop, node, "IsMaxPtsDefined", "0");
		addValueToNode(prop, node, "MaxPts", "0");
		
		addValueToNode(prop, node, "IsPackageValueExcluded", "" + (prop.getFieldBooleanValue("IsPackageValueExcluded") ? 1 : 0));

		addValueToNode(prop, node, "IsProgressiveCalculation", "0");		
		addValueToNode(prop, node, "ConstNumPts", "0");					
				
		addActive(prop, node);
		
		addValueToNode(prop, node, "IsPointsForMotherCard", "0");			
		
		// The excluded asortment ids are joined with commas in table order, so ids 3 and 8 give
		// "3,8", and an empty table gives "". parsePropRule splits the text the same way.
		UdrTable table = prop.getFieldTableValue("ExcludedAsort");
		
		String ids = "";
		for (int i=0; i<table.getCount(); i++){
			int id = udrIdFactory.getIntFromId(((UdrStruct)table.getValue(i)).getFieldIdentifierValue("Param1"));
			if (ids.length() > 0)
				ids = ids + ",";
			ids = ids + Integer.toString(id);
		}
		addValueToNode(prop, node, "ExcludedAsort", ids);
		
		return node;
	}
	


	/**
	 * Only an IsActive of exactly 1 is written as "true"; any other value, including 0, is written
	 * as "false".
	 */
	private static void addActive(UdrStruct doc, TQXmlNode root) throws UdrException {
		addValueToNode(doc, root, "Active", doc.getFieldIntegerValue("IsActive") == 1 ? "true" : "false");		
	}
	
	

	/**
	 * Each item is wrapped in a node named Item_<i> with i counting from 0 and no gaps, which is
	 * the numbering the parse loops stop on.
	 */
	private static void getProductsNodeForGroupAndMix(IUdrIdFactory udrIdFactory, UdrTable products, TQXmlNode root) throws UdrException {	
		
		for (int i = 0; i < products.getCount(); i++) {
			
			UdrStruct doc = (UdrStruct)products.getValue(i);
			TQXmlNode item = getGroupAndMixItemNodeFromStruct(udrIdFactory, doc);
			
			TQXmlNode item_i = new TQXmlNode();
			item_i.setName("Item_" + i);
			item_i.addNode(item);
			root.addNode(item_i);
		}
	}
	

	
	/**
	 * Builds the XML for a ProductMix rule from the shared header and the ProductMix table.
	 */
	private static TQXmlNode getMixNodeFromStruct(IUdrIdFactory udrIdFactory, UdrStruct mix) throws UdrException {
	
		TQXmlNode node = new TQXmlNode();
		node.setName("RuleDefinition");

		
		addValueToNode(mix, node, "RuleCodeName", "ProductMix2Points");
		getGroupAndMixHeaderPart(udrIdFactory, mix, node);
		getProductsNodeForGroupAndMix(udrIdFactory, mix.getFieldTableValue("ProductMix"), node);
		
		return node;
	}
	
	

	/**
	 * Writes the header shared by mix and group rules. The dates use dd.MM.yyyy, and a missing
	 * date is written as an empty element with its flag set to "0", which the parsers then do not
	 * read.
	 */
	private static void getGroupAndMixHeaderPart(IUdrIdFactory udrIdFactory, UdrStruct group, TQXmlNode node) throws UdrException {

		addValueToNode(group, node, "RuleName", group.getFieldStringValue("RuleName"));
		addValueToNode(group, node, "RuleId", "" + udrIdFactory.getIntFromId(group.getFieldIdentifierValue("RuleId")));
		addPriorityAndExclusive(group, node);
		addValueToNode(group, node, "PointsForMix", getStandardStringValueOfBigDecimalField(group, "PointsNumber"));
		
		if (group.hasField("StartDate")) {
			addValueToNode(group, node, "IsStartDateDefined", "1");
			addValueToNode(group, node, "StartDate", TDateTimeFactory.createDateTime(group.getFieldDateValue("StartDate")).toStringFormatted(DATE2STRING_FORMAT_CPLUS));
		} else {
			addValueToNode(group, node, "IsStartDateDefined", "0");
			addValueToNode(group, node, "StartDate", "");
		}
		
		if (group.hasField("EndDate")) {
			addValueToNode(group, node, "IsStopDateDefined", "1");
			addValueToNode(group, node, "StopDate", TDateTimeFactory.createDateTime(group.getFieldDateValue("EndDate")).toStringFormatted(DATE2STRING_FORMAT_CPLUS));
		} else {
			addValueToNode(group, node, "IsStopDateDefined", "0");
			addValueToNode(group, node, "StopDate", "");
		}
		
		addActive(group, node);
		
		addValueToNode(group, node, "IsPointsForMotherCard", "0");
	}
	



	/**
	 * Exclusive and Priority are not kept in the struct, so they are always stored as 0.
	 */
	private static void addPriorityAndExclusive(UdrStruct doc, TQXmlNode root) throws UdrException{
		addValueToNode(doc, root, "Exclusive", "0");
		addValueToNode(doc, root, "Priority", "0");
	}
	

	
	
	/**
	 * Appends a leaf element; addNode stores a copy, so root does not share the new node.
	 */
	private static void addValueToNode(UdrStruct doc, TQXmlNode root, String name, String value) throws UdrException {
		TQXmlNode newNode = new TQXmlNode();
		newNode.setName(name);
		newNode.setValue(value);		
		root.addNode(newNode);		
	}
	


	
	/**
	 * Accepts "dd.MM.yyyy" (three dot-separated parts, day first) or, for any other shape, takes
	 * the year from the first four characters, the month from the next two and the day from the
	 * following two. Text shorter than eight characters without dots makes substring throw, and
	 * non-digits make parseInt throw.
	 */
	private static IDateTime String2Data(String date) throws EInvalidDateTimeException {
		
		String [] dane = date.split("[.]");
		
		if (dane.length == 3) {
		
			int dzien = Integer.parseInt(dane[0]);		
			int msc = Integer.parseInt(dane[1]);
			int rok = Integer.parseInt(dane[2]);	
			return TDateTimeFactory.createDateTime(rok, msc, dzien);
		}
		else
		{
			// Here the parts are already ordered year, month, day, as createDateTime takes them.
			dane = new String[3];
			
			dane[0]=date.substring(0, 4);
			dane[1]=date.substring(4, 6);
			dane[2]=date.substring(6, 8);
		}

		return TDateTimeFactory.createDateTime(Integer.parseInt(dane[0]) , Integer.parseInt(dane[1]), Integer.parseInt(dane[2]));
	}
	



	/**
	 * Returns the first non-empty part of Rezerwa1 (split on ";") that createNumber parses, or
	 * ZERO when none does. Example: "abc;12.5;x" gives 12.5, and "abc" gives ZERO.
	 */
	public static INumber dekodujIloscPunktow(String Rezerwa1) {

		String roz[] = Rezerwa1.split("[;]");	
		INumber punkty = TNumbersFactory.ZERO;

		for (int i = 0; i < roz.length; i++)
		{
			if (roz[i].length() > 0)
			{
				try	{

					punkty = TNumbersFactory.createNumber(roz[i]);
					break;
				} catch (NumberFormatException ex) {
				}
			}
		}	
		return punkty;
	}
	

	
	/**
	 * Stores punkty (as 0.0000 text) in the first part that is empty or numeric, whichever comes
	 * first, and appends it as a new last part when there is none. Other parts keep their text and
	 * order.
	 */
	public static String zakodujPunkty(String Rezerwa1,  INumber punkty) {

		// split drops trailing empty parts, so "abc;" gives only "abc" and the points are
		// appended, giving "abc;" plus the number; an empty Rezerwa1 gives one empty part, which
		// is replaced.
		String roz[] = Rezerwa1.split("[;]");

		boolean dodano = false;

		for (int i = 0; i < roz.length; i++){

			// An empty slot ahead of a number takes the points. For ";5" the result is the new
			// value followed by ";5", and dekodujIloscPunktow then reads the new value because it
			// also takes the first numeric part.
			if (roz[i].length() == 0)
			{
				roz[i] = punkty.toStringFormatted("0.0000");
				dodano = true;
				break;
			}
			else
			{
				try
				{
					INumber punktyFromField = TNumbersFactory.createNumber(roz[i]);
					roz[i] = punkty.toStringFormatted("0.0000");
					dodano = true;
					break;
				} catch (NumberFormatException ex) {
				}
			}
		}

		if (!dodano)
		{
			String roz2[] = new String[roz.length + 1];

			for (int i = 0; i < roz.length; i++)
				roz2[i] = roz[i];

			roz2[roz.length] = punkty.toStringFormatted("0.0000");
			roz = roz2;
		}

		String rez = "";

		for (int i = 0; i < roz.length; i++){
			
			if (i > 0)
				rez += ";";
			rez += roz[i];
		}

		return rez;
	}

	
	
	
	/**
	 * Small XML reader and writer for the rule texts. A node has a name and either a text value or
	 * child nodes; attributes, escaping and namespaces are not handled. Children are kept in
	 * order, and lookups by name ignore case and return the first match.
	 */
	private static class TQXmlNode {

		TQXmlNode() {
			clear();
		}
		
		/**
		 * True when the text has an opening tag whose matching closing tag also appears. QXmlParse
		 * uses it to decide whether content becomes child nodes or a plain value.
		 */
		boolean isXml(String tmp) {

			int pozStart = tmp.indexOf("<");
			int pozStop = tmp.indexOf(">");

			if ((pozStart != -1) && (pozStop != -1)) {

				String nazwa = tmp.substring(pozStart + 1, pozStop);
				int poz = tmp.indexOf(new String("</") + nazwa + ">");

				if (poz != -1)
					return true;
			}
			return false;
		}
		
		
		
		
		int getCount() {
			return Nodes.size();			
		}
		
		/**
		 * Deep copy: it clears this node first and then copies the name, the value and,
		 * recursively, every child.
		 */
		void assign(TQXmlNode p2) {

			clear();

			Name = p2.Name;
			Value = p2.Value;

			for (int i=0; i<p2.Nodes.size(); i++) {
				
				TQXmlNode node = (TQXmlNode)p2.Nodes.get(i);
				TQXmlNode newNode = new TQXmlNode();
				
				newNode.assign(node);
				Nodes.add(newNode);
			}
		}
		
		
		
		
		void clear() {
			Name = "";
			Value = "";
			Nodes = new ArrayList<Object>(); 
		}
		
		
		
		
		/**
		 * Parses the first element in line into this node and returns the text that follows its
		 * closing tag; QXmlParse calls this repeatedly to read sibling children. Example:
		 * "<A><B>1</B><C>2</C></A>" gives A with children B (value "1") and C (value "2"). Text
		 * with no tags becomes this node's value, with "" returned.
		 */
		String QXmlParse(String line) throws Exception {
			
			String pozNazwa = "";
			int pozStart, pozStop, poz; 
			String out = "";
			
			clear();

			line = line.trim();

			pozStart = line.indexOf("<");
			pozStop = line.indexOf(">");

			if (pozStart == -1 && pozStop == -1) {
				
				Value = line;
				return "";
			}
			
			if (pozStart == -1 && pozStop >= 0)
				throw new Exception(new String("Invalid XML format: single '>' found"));

			if (pozStart >= 0 && pozStop == -1)
				throw new Exception(new String("Invalid XML format: single '<' found") );

			pozNazwa = line.substring(pozStart + 1, pozStop);
			// The element ends at the first "</name>" in the line, so an element must not contain
			// another element with the same name.
			poz = line.indexOf(new String("</") + pozNazwa + ">");

			if (poz == -1)
				throw new Exception(new String("Invalid XML format: '") + new String("</") + pozNazwa + ">" + "' not found");

			
			out = (line.substring(pozStop + 1, poz)).trim();
			
			// poz moves past the closing tag; whatever comes after it is trimmed and returned for
			// the caller to parse as the next sibling.
			poz += (new String("</") + pozNazwa + ">").length();

			if (poz >= 0 && poz < (long)line.length())
				line = (line.substring(poz,line.length())).trim();
			else
				line = "";

			Name = pozNazwa;

			
			if (!isXml(out)) {
				
				Value = out;
				return (line);
			}

			
			// Each child parse uses up its element and returns the rest, so the loop ends when the
			// content has been read completely.
			while (out.length() > 0) {
				TQXmlNode node = new TQXmlNode();
				out = node.QXmlParse(out);
				Nodes.add(node);
			} 
			
			return line;
		}
		
		
		
		
		/**
		 * Writes this node back as tags with each child followed by "\n". A node with children
		 * writes only the children, and its value is dropped. Stored rules and rulesEqual use this
		 * text.
		 */
		String toXmlDef() {
			
			String out = "<" + Name;
			
			out += ">";

			if (Nodes.size() > 0) {
				for (int i = 0; i < Nodes.size(); i++) {
					TQXmlNode node = (TQXmlNode)Nodes.get(i);
					out += node.toXmlDef();
					
					out +="\n";
				}				
			}
			else
				out += Value;
						
			out += "</";
			out += Name;			
			out += ">";			
			return new String(out);
		}
		
		
		

		
		void setName(String name) {
			Name = name;
		}
		
		String getName() {
			return Name;
		}
		
		
		
		
		
		void setValue(String value) {
			Value = value;
		}
		
		
		String getValue() {
			return Value;
		}
		
	
		
		
		
		/**
		 * Deep-copies the first child whose name matches (ignoring case) into node, overwriting
		 * what node held, and returns false without touching node when there is no match.
		 */
		boolean getNode(String name, TQXmlNode node) {
			
			for (int i = 0; i < Nodes.size(); i++) {
				
				TQXmlNode item = (TQXmlNode)Nodes.get(i);
				if (item.getName().equalsIgnoreCase(name)) {
					node.assign(item);
					return true;
				}
			}
			return false;
		}
		
	
		
		
		
		/**
		 * Deep-copies the child at position id; an index out of range returns false.
		 */
		boolean getNode(int id, TQXmlNode node) {
			
			if ((id >= 0) && (id < Nodes.size())) {
				node.assign((TQXmlNode)Nodes.get(id));
				return true;
			}
			else
				return false;
		}
		
		
		
		
		/**
		 * Returns the value of the first child with a matching name (ignoring case), or "" when
		 * there is none; no copy is made.
		 */
		String getNodeValue(String name) {
			
			for (int i = 0; i < Nodes.size(); i++) {
				
				TQXmlNode node = (TQXmlNode)Nodes.get(i);
				if (node.getName().equalsIgnoreCase(name)) {
					
					return node.Value;
				}
			}
			
			return "";
		}
		
		
		
		
		
		/**
		 * Adds a deep copy, so later changes to the argument do not reach this tree.
		 */
		void addNode(TQXmlNode node) {
			
			TQXmlNode item = new TQXmlNode();
			item.assign(node);

			Nodes.add(item);
		}
		
		
		
		
		String Value;
		String Name;	
		/**
		 * Children are stored as Object and cast back to TQXmlNode wherever they are read.
		 */
		ArrayList<Object> Nodes;
	}	
}
