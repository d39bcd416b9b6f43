/*
 * Maps one row of the ReceiptPoints table, keyed by RuleId, PosId, ReceiptId and Ordinal, onto the
 * field map inherited from SqlDbTable, with typed accessors over twelve named fields. Objects
 * start empty or from a UdrStruct and are written with store, which looks the key up and then
 * updates or inserts. writeReceiptPointsWithReceiptItemRule turns a table of rule results for one
 * receipt into ReceiptPoints rows plus Pos72ReceiptItemRule child rows, tying each child to its
 * parent through the parent's ordinal. The static delete and read methods select by PosId and
 * ReceiptId in SQL and release the resource only when autoclose is set.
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
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class Pos72ReceiptPoints extends SqlDbTable implements Cloneable {

    /**
     * Values for the Type column; writeReceiptPointsWithReceiptItemRule falls back to
     * TYPE_REGULA_WEB when an input row has no ReceiptPointsType field, and delete removes the
     * rows of one such type.
     */
    static public final int TYPE_PUNKTY = 0;
    static public final int TYPE_REGULA_WEB = 1;
    static public final int TYPE_KUPON_EMISJA = 2;
    static public final int TYPE_KUPON_KONSUMPCJA = 3;
    static public final int TYPE_POWIADOMIENIE = 4;

    //Nazwy pol UDR ktore odpowiadaja datetime w bazie danych
    private String[] tsFlds = new String[]{
    };

    //Nazwy pol UDR ktore odpowiadaja kluczowi glownemu w bazie danych
    private String[] idFlds = new String[]{
        "RuleId", "PosId", "ReceiptId", "Ordinal"
    };

    /**
     * Only store reads this field; delete, wczytajListe and wczytaj spell the table name out in
     * their SQL, so a rename must touch all four. The key order in idFlds matches the hand-written
     * WHERE clause in store, whose select returns idFlds[0].
     */
    private String tableName = "ReceiptPoints";
    
    public Pos72ReceiptPoints() {
        super();
        UdrStruct struct = new TBasicUdrStruct();
        updateStructure(struct);
    }

    /**
     * Takes field values from the given struct, such as a row read by wczytaj; only the twelve
     * names registered in updateStructure are kept in the map.
     */
    public Pos72ReceiptPoints(UdrStruct struct) {
        super();
        updateStructure(struct);
    }

    public void setRuleId(int value) {
        setInteger("RuleId", value);
    }

    public int getRuleId() {
        return getInteger("RuleId");
    }

    public void setPosId(int value) {
        setInteger("PosId", value);
    }

    public int getPosId() {
        return getInteger("PosId");
    }

    public void setReceiptId(int value) {
        setInteger("ReceiptId", value);
    }

    public int getReceiptId() {
        return getInteger("ReceiptId");
    }

    public void setStr1(String value) {
        setString("Str1", value);
    }

    public String getStr1() {
        return getString("Str1");
    }

    /**
     * Points is a decimal; writeReceiptPointsWithReceiptItemRule always stores zero here and puts
     * the discount value in Number_1 instead.
     */
    public void setPoints(INumber value) {
        setDecimal("Points", value);
    }

    public INumber getPoints() {
        return getDecimal("Points");
    }    

    public int getType() {
        return getInteger("Type");
    }

    public void setType(int value) {
        setInteger("Type", value);
    }
    
    /**
     * Ordinal is part of the key: it numbers rows sharing PosId, ReceiptId and RuleId from 0
     * upward, and child rule rows refer back to it.
     */
    public int getOrdinal() {
        return getInteger("Ordinal");
    }

    public void setOrdinal(int value) {
        setInteger("Ordinal", value);
    }

    public void setNumber_1(INumber value) {
        setDecimal("Number_1", value);
    }

    public INumber getNumber_1() {
        return getDecimal("Number_1");
    }

    public void setNumber_2(INumber value) {
        setDecimal("Number_2", value);
    }

    public INumber getNumber_2() {
        return getDecimal("Number_2");
    }

    public void setNumber_3(INumber value) {
        setDecimal("Number_3", value);
    }

    public INumber getNumber_3() {
        return getDecimal("Number_3");
    }    

    public int getInt_1() {
        return getInteger("Int_1");
    }

    public void setInt_1(int value) {
        setInteger("Int_1", value);
    }

    public int getInt_2() {
        return getInteger("Int_2");
    }

    public void setInt_2(int value) {
        setInteger("Int_2", value);
    }

    /**
     * Builds a fresh instance with the default structure and lets the superclass copy this
     * object's field values into its map.
     */
    @Override
    public Object clone() {
        Pos72ReceiptPoints out = new Pos72ReceiptPoints();
        super.copyTo(out.elements);
        return out;
    }

    /**
     * Replaces the whole field map, so values set before the call are lost; each put registers one
     * named field of the given type using struct. Ends by setting the change flag, which store
     * clears after a successful write.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        putInteger("RuleId", struct);
        putInteger("PosId", struct);
        putInteger("ReceiptId", struct);
        putInteger("Type", struct);
        putInteger("Ordinal", struct);
        putDecimal("Points", struct);
        putString("Str1", struct, true);

        putDecimal("Number_1", struct);
        putDecimal("Number_2", struct);
        putDecimal("Number_3", struct);

        putInteger("Int_1", struct);
        putInteger("Int_2", struct);

        super.setChangeFlag();
    }

    /**
     * Writes one ReceiptPoints row per entry of receiptPointsTable and, under each, one
     * Pos72ReceiptItemRule row per entry of its ReceiptItemRuleTbl. Every row is stored with the
     * existence check on and autoclose off, so the caller keeps ownership of resource.
     * mapReceiptItemIdPosId turns each item's UUIDReceiptItem string into the integer receipt item
     * id.
     */
    public static void writeReceiptPointsWithReceiptItemRule(ISqlDbResource resource, int posId, int receiptId, UdrTable receiptPointsTable,
        IUdrIdFactory factory, HashMap<String, Integer> mapReceiptItemIdPosId) throws ESqlDbException {

        try {
            // Counts rows per rule within this call, keyed posId;receiptId;rule hash. For input
            // rules A, A, B the ordinals come out 0, 1, 0, which keeps the four-column key
            // distinct for a repeated rule.
            HashMap<String, Integer> rankMap = new HashMap<String, Integer>();            
            for (int i = 0; i < receiptPointsTable.getCount(); i++) {
                
                UdrStruct udr = (UdrStruct) receiptPointsTable.getValue(i);
                
                UdrIdentifier ruleId = udr.getFieldIdentifierValue("RuleId");
                
                String mapKey = Integer.toString(posId) + ";" + Integer.toString(receiptId) + ";" + ruleId.getHashCode();                

                Integer ordinal = rankMap.get(mapKey);
                if (ordinal == null) {
                    ordinal = 0;
                } else {
                    ordinal = ordinal + 1;
                }
                rankMap.put(mapKey, ordinal);
                
                // When both fields are present ReceiptPointsAccountId wins because it is read
                // last; with neither, Str1 is the empty string.
                String str1 = "";
                if (udr.hasField("CouponCode")) {
                    str1 = udr.getFieldStringValue("CouponCode");
                }
                if (udr.hasField("ReceiptPointsAccountId")) {
                    str1 = udr.getFieldStringValue("ReceiptPointsAccountId");
                }
                
                // DiscountedValue takes precedence over Discount; with neither, Number_1 is zero,
                // while Number_2 and Number_3 below stay null when absent and Int_1, Int_2 default
                // to 0.
                INumber number1 = TNumbersFactory.ZERO;
                if (udr.hasField("DiscountedValue")) {
                    number1 = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("DiscountedValue"));
                }else if(udr.hasField("Discount")) {
                    number1 = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Discount"));
                }
                
                INumber number2 = null;
                if (udr.hasField("Number_2")) {
                    number2 = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Number_2"));
                }
                
                INumber number3 = null;
                if (udr.hasField("Number_3")) {
                    number3 = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Number_3"));
                }                
                
                int int1 = 0;
                int int2 = 0;
                if (udr.hasField("Int_1")) {
                    int1 = udr.getFieldIntegerValue("Int_1");
                }
                
                if (udr.hasField("Int_2")) {
                    int2 = udr.getFieldIntegerValue("Int_2");
                }
                
                int receiptPointsType = Pos72ReceiptPoints.TYPE_REGULA_WEB;
                if (udr.hasField("ReceiptPointsType")) {
                    receiptPointsType = udr.getFieldIntegerValue("ReceiptPointsType");
                }
                
                // store(true, ...) looks up the key first, so running this method again for the
                // same receipt and the same input order updates the same rows instead of adding
                // new ones.
                Pos72ReceiptPoints point = new Pos72ReceiptPoints();
                point.setPosId(posId);
                point.setReceiptId(receiptId);
                point.setRuleId(factory.getIntFromId(ruleId));
                point.setOrdinal(ordinal);
                point.setPoints(TNumbersFactory.ZERO);
                point.setStr1(str1);
                point.setNumber_1(number1);
                point.setNumber_2(number2); 
                point.setNumber_3(number3);
                point.setInt_1(int1);
                point.setInt_2(int2);
                point.setType(receiptPointsType);
                point.store(true, resource, false);                

                // Created per points row, so the child counter restarts for every parent; posId,
                // receiptId and rule are fixed within one parent, so the key varies only by
                // receipt item. Two child entries for item 7 get Type 0 and 1.
                HashMap<String, Integer> ruleItemRank = new HashMap<String, Integer>();

                // Lista obiektowl regulIteRule z table ktore sa skojarzona z paragonem
                UdrTable receiptItemRuleTable = udr.getFieldTableValue("ReceiptItemRuleTbl");
                for (int j = 0; j < receiptItemRuleTable.getCount(); j++) {

                    UdrStruct receiptItemRuleUdr = (UdrStruct) receiptItemRuleTable.getValue(j);
                    
                    // A UUID absent from the map yields null here, and that null then goes into
                    // both the key and setReceiptItemId.
                    Integer receiptItemId = mapReceiptItemIdPosId.get(receiptItemRuleUdr.getFieldStringValue("UUIDReceiptItem"));
                    
                    String mapKey1 = Integer.toString(posId) + ";" + Integer.toString(receiptId) + ";" + ruleId.getHashCode() + ";" + receiptItemId;                    

                    Integer type = ruleItemRank.get(mapKey1);
                    if (type == null) {
                        type = 0;
                    } else {
                        type = type + 1;
                    }
                    ruleItemRank.put(mapKey1, type);

                    Pos72ReceiptItemRule rule = new Pos72ReceiptItemRule();
                    rule.setPosId(posId);
                    rule.setReceiptId(receiptId);
                    rule.setRuleId(factory.getIntFromId(ruleId));

                    rule.setReceiptItemId(receiptItemId);
                    rule.setType(type);
                    // Ties the child to its parent ReceiptPoints row, which is identified by
                    // PosId, ReceiptId, RuleId and this ordinal.
                    rule.setReceiptPointsOrdinal(ordinal);

                    rule.setNumber1(TNumbersFactory.createNumber(receiptItemRuleUdr.getFieldBigDecimalValue("Number1")));

                    if (receiptItemRuleUdr.hasField("Number2")) {
                        rule.setNumber2(TNumbersFactory.createNumber(receiptItemRuleUdr.getFieldBigDecimalValue("Number2")));
                    }

                    if (receiptItemRuleUdr.hasField("Number3")) {
                        rule.setNumber3(TNumbersFactory.createNumber(receiptItemRuleUdr.getFieldBigDecimalValue("Number3")));
                    }

                    if (receiptItemRuleUdr.hasField("Number4")) {
                        rule.setNumber4(TNumbersFactory.createNumber(receiptItemRuleUdr.getFieldBigDecimalValue("Number4")));
                    }

                    if (receiptItemRuleUdr.hasField("Int1")) {
                        rule.setInt1(receiptItemRuleUdr.getFieldIntegerValue("Int1"));
                    }

                    if (receiptItemRuleUdr.hasField("Int2")) {
                        rule.setInt2(receiptItemRuleUdr.getFieldIntegerValue("Int2"));
                    }

                    rule.setStr1("");

                    // Each child is stored right after its parent, with the same check-then-write
                    // call and without releasing resource.
                    rule.store(true, resource, false);
                }

            }

        } catch (Throwable e) {
            // Any failure, runtime exceptions included, surfaces as ESqlDbException carrying the
            // original message and cause.
            throw new ESqlDbException(e.getMessage(), e);
        }

    }

    /**
     * The statement deletes from ReceiptPoints. Rows are matched by PosId,
     * ReceiptId and the given Type.
     */
    public static void delete(ISqlDbResource resource, int posId, int receiptId, int receiptPointsType, boolean autoclose) throws Exception {

        // The finally block releases the resource when autoclose is set, whether or not the delete
        // succeeds; ESqlDbException is rewrapped as plain Exception.
        try {
            String sql = "delete from " + "ReceiptPoints" + " where PosId = :dPosId and ReceiptId = :dReceiptId and Type = :dType";
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("dType", receiptPointsType));
            TSqlDbNamedFactory.write(resource, sql, params, "", false);

        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (autoclose) {
                resource.release();
            }
        }
    }

    /**
     * Returns the joined rows for one receipt as a table of raw structs, each carrying the
     * ReceiptPoints columns plus ExternalRuleId and Branch from PointsRule, filtered to the given
     * branch; no match gives an empty table.
     */
    public static UdrTable wczytajListe(ISqlDbResource resource, int posId, int receiptId, int branch, boolean autoclose) throws Exception {

        UdrClosableIterator iter = null;
        try {

            String sql = "select ReceiptPoints.*, PointsRule.ExternalId as ExternalRuleId, PointsRule.Branch  from " + "ReceiptPoints"
                + " left join PointsRule on (" + "ReceiptPoints" + ".RuleId = " + "PointsRule.RuleId) where PosId = :dPosId and ReceiptId = :dReceiptId and PointsRule.branch = :dBranch";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));
            params.add(TSqlDbNamedFactory.createParam("dBranch", branch));

            // The iterator is drained completely before returning; the finally block closes it
            // and, with autoclose, releases the resource, also on failure.
            iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);

            TBaseUdrTable out = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            while (iter.next()) {
                UdrStruct item = iter.getCurrentValue();
                out.addElement(item);
            }

            return out;

        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {

            if (autoclose) {
                resource.release();
            }
            if (iter != null) {
                iter.close();
            }
        }
    }

    /**
     * Reads every ReceiptPoints row of one receipt, whatever its Type, and wraps each as a
     * Pos72ReceiptPoints; returns an empty list when none match.
     */
    public static ArrayList<Pos72ReceiptPoints> wczytaj(ISqlDbResource resource, int posId, int receiptId, boolean autoclose) throws Exception {

        ArrayList<Pos72ReceiptPoints> out = new ArrayList<Pos72ReceiptPoints>();

        UdrClosableIterator iter = null;
        try {

            String sql = "select * from " + "ReceiptPoints" + " where PosId = :dPosId and ReceiptId = :dReceiptId";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dPosId", posId));
            params.add(TSqlDbNamedFactory.createParam("dReceiptId", receiptId));

            iter = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sql, params, null, false);

            while (iter.next()) {
                UdrStruct struct = iter.getCurrentValue();
                Pos72ReceiptPoints point = new Pos72ReceiptPoints(struct);
                out.add(point);
            }

            return out;

        } catch (ESqlDbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {

            if (autoclose) {
                resource.release();
            }
            if (iter != null) {
                iter.close();
            }
        }
    }

    /**
     * With checkTableFirst the key columns decide between update and insert; without it the row is
     * inserted with no lookup. autoclose releases the resource in finally, also on failure.
     */
    public void store(boolean checkTableFirst, ISqlDbResource resource,
        boolean autoclose) throws ESqlDbException {
        try {
            if (checkTableFirst) {
                // The same key parameters bind the lookup here and the update below; the WHERE
                // clause is written by hand and must stay in step with idFlds.
                ArrayList paramRead = prepareParams(true);
                String testSql = "select " + idFlds[0]
                    + " from " + tableName + " where RuleId = "
                    + ":dRuleId and PosId = :dPosId  and ReceiptId = :dReceiptId and Ordinal = :dOrdinal";

                UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, testSql,
                    paramRead, null, false);
                boolean recordExists = (struct != null);
                if (recordExists) {
                    ArrayList params = prepareParams(true);
                    String sql = prepareUpdateSql(true, tableName, idFlds,
                        tsFlds);
                    TSqlDbNamedFactory.write(resource, sql, params, "", false);
                } else {
                    ArrayList params = prepareParams(false);
                    String sql = prepareInsertSql(tableName, tsFlds);
                    TSqlDbNamedFactory.write(resource, sql, params, "", false);
                }
            } else {
                ArrayList params = prepareParams(false);
                String sql = prepareInsertSql(tableName, tsFlds);
                TSqlDbNamedFactory.write(resource, sql, params, "", false);
            }
            // Reached only when the write did not throw, so a failed store leaves the change flag
            // set.
            clearChangeFlag();
        } finally {
            if (autoclose) {
                resource.release();
            }
        }
    }

}
