/*
 * Maps one row of PointsRuleParam, a parameter tied to a rule through RuleId, onto the SqlDbTable
 * field map. The constructors run updateStructure to load the five columns and mark the object
 * changed, and store writes through the base class SQL builders before clearing that flag. Static
 * methods read or delete by rule. Those that take a release flag release the resource in finally,
 * while the ruleId-only delete leaves the resource to the caller.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

public class Pos72PointsRuleParam extends SqlDbTable implements Cloneable {

    /**
     * Key column list for the SQL builders; it is held per instance, while the table name is
     * shared.
     */
    private  String[] idFlds = new String[] { "ParamId" };
    private static String tableName = "PointsRuleParam";

    /**
     * Deletes the one parameter that matches both ids. Any Throwable is wrapped in a plain
     * Exception that keeps the message and the cause. The write itself never releases the
     * resource; the finally block does so when releaseConn is set.
     */
    public static void delete(ISqlDbResource res, int paramId, int parentId, boolean releaseConn) throws Exception {
        try {
            String sql = "delete from " + tableName + " where RuleId = :dRuleId and ParamId = :dParamId";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dRuleId", parentId));
            params.add(TSqlDbNamedFactory.createParam("dParamId", paramId));
            TSqlDbNamedFactory.write(res, sql, params, "", false);
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (releaseConn) {
                res.release();
            }
        }
    }

    /**
     * Loads every parameter of one rule, in the order the query returns them. The iterator is
     * closed in finally and the resource optionally released, even when the read fails.
     */
    public static ArrayList<Pos72PointsRuleParam> wczytajWgRuleId(ISqlDbResource res, Integer ruleId, boolean releaseConn) throws Exception {
        ArrayList<Pos72PointsRuleParam> result = new ArrayList<Pos72PointsRuleParam>();
        UdrClosableIterator it = null;
        try {
            String sql = "select * from PointsRuleParam where RuleId = :dRuleId";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
            it = TSqlDbNamedFactory.readIteratorWithRowConv(res, sql, params, null, false);
            while (it.next()) {
                result.add(new Pos72PointsRuleParam(it.getCurrentValue()));
            }
            return result;
        } catch (ESqlDbException ex) {
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (it != null) {
                it.close();
            }

            if (releaseConn) {
                res.release();
            }
        }
    }

    /**
     * Returns the parameter of the given type for the rule, or null when none exists. The resource
     * is released in finally when releaseConn is set.
     */
    public static Pos72PointsRuleParam wczytajWgType(
            ISqlDbResource res, 
            Integer ruleId, 
            Integer paramType, 
            boolean releaseConn)
                    throws Exception {

        try {
            String sql = "SELECT * FROM PointsRuleParam WHERE RuleId = :dRuleId AND ParamType=:dParamType";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
            params.add(TSqlDbNamedFactory.createParam("dParamType", paramType));
            UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(res, sql, params, null, false);

            if (struct != null) {
                return new Pos72PointsRuleParam(struct);
            }

            return null;
        }
        catch (ESqlDbException ex) {
            throw new Exception(ex.getMessage(), ex);
        }
        finally {
            if(releaseConn) {
                res.release();
            }
        }
    }
    
    public Pos72PointsRuleParam() {
        updateStructure(new TBasicUdrStruct());
    }
    public Pos72PointsRuleParam(UdrStruct struct) {
        updateStructure(struct);
    }
    
    /**
     * Replaces the map with values taken from struct. ParamId, RuleId and ParamType use the
     * shorter put overload, Param1 passes true, and Param2 is the only string column.
     */
    private void updateStructure(UdrStruct struct) {
        elements = new HashMap<>();
        // Integer
        putInteger("ParamId", struct);
        putInteger("RuleId", struct);
        putInteger("ParamType", struct);
        putInteger("Param1", struct, true);
        // String
        putString("Param2", struct);
        // New or freshly loaded objects start marked as changed; store clears the flag.
        super.setChangeFlag();
    }
    

    /**
     * The int accessors unbox the Integer that the base class returns, so reading a null stored
     * value throws NullPointerException. Param1 keeps the Integer type and can return null.
     */
    public void setParamId(int value) { super.setInteger("ParamId", value); }
    public int getParamId() { return super.getInteger("ParamId"); }
    public void setRuleId(int value) { super.setInteger("RuleId", value); }
    public int getRuleId() { return super.getInteger("RuleId"); }
    public void setParamType(int value) { super.setInteger("ParamType", value); }
    public int getParamType() { return super.getInteger("ParamType"); }
    public void setParam1(Integer value) { super.setInteger("Param1", value); }
    public Integer getParam1() { return super.getInteger("Param1"); }
    public void setParam2(String value) { super.setString("Param2", value); }
    public String getParam2() { return super.getString("Param2"); }

    
    
    /** Kasuje rekordy z tabeli dla wskazanej reguły.
     * 
     * @param res
     * @param ruleId
     * @throws ESqlDbException 
     */
    public static void delete(ISqlDbResource res, Integer ruleId) throws ESqlDbException {
    
        // Removes all parameters of the rule. The resource is never released here, so the caller
        // keeps ownership of it.
        String sql = "DELETE FROM " + tableName + " WHERE ruleId = :dRuleId";

        ArrayList params = new ArrayList();
        params.add(TSqlDbNamedFactory.createParam("dRuleId", ruleId));
        TSqlDbNamedFactory.write(res, sql, params, "", false);
    
    }
    
    /**
     * With insert true, an existing ParamId is updated and a missing one is inserted. Otherwise,
     * it always inserts. ParamId is skipped on insert and the generated one is read back.
     */
    public void store(boolean insert, ISqlDbResource resource, boolean closeResourceOnExit) throws ESqlDbException {
        try {
            if (insert) {
                // prepareParams(true) includes ParamId, which binds :dParamId in the existence
                // query and then picks the row in the UPDATE.
                ArrayList params = prepareParams(true);
                String sql = "select ParamId from " + this.tableName + " where ParamId = :dParamId";
                boolean exist = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, params, null, false) != null;
                if (exist) {
                    TSqlDbNamedFactory.write(resource, this.prepareUpdateSql(true, tableName, idFlds, new String[] {}), params, "", false);
                } else {
                    // The INSERT skips ParamId and takes the key returned through
                    // getLastAddedIdSql.
                    setParamId(TSqlDbNamedFactory.write(resource, this.prepareInsertSqlSkipIdentityFields(tableName, new String[] {}, idFlds), this.prepareParams(false), resource.getLastAddedIdSql(), false));
                }
            } else {
                setParamId(TSqlDbNamedFactory.write(resource, this.prepareInsertSqlSkipIdentityFields(tableName, new String[] {}, idFlds), this.prepareParams(false), resource.getLastAddedIdSql(), false));
            }
            // Reached only after a successful write; on an exception the change flag stays set.
            this.clearChangeFlag();
        } finally {
            if (closeResourceOnExit) {
                resource.release();
            }
        }
    }

    /** Sprawdza, czy w bazie danych istnieje parametr dla podanego RuleId oraz podanego param1ID
     * 
     * @param ruleId
     * @param param1Id
     * @param idFactory
     * @param dbController
     * @param closeOnExit
     * @return true, jeśli taki parametr istnieje w bazie
     * @throws pl.com.galnolix.sqldb.ESqlDbException 
     */
    
    public boolean isParamExistInDataBase(UdrIdentifier ruleId, 
            UdrIdentifier param1Id , 
            IUdrIdFactory idFactory, 
            ISqlDbResource dbController , 
            boolean closeOnExit) throws ESqlDbException {
        
        // Only the arguments are used, not this object's fields. Both identifiers are turned into
        // ints through idFactory before binding, and a UdrException raised in the try block is
        // rewrapped as ESqlDbException with its cause.
        try {
                
            String sql = "Select ParamId from PointsRuleParam where ruleId = :RuleId and Param1 = :Param1";

            ArrayList params = new ArrayList();
            params.add(TSqlDbNamedFactory.createParam("RuleId", idFactory.getIntFromId(ruleId)));
            params.add(TSqlDbNamedFactory.createParam("Param1", idFactory.getIntFromId(param1Id)));
            // Jeśli wczytamy strukturę, to taki parametr istnieje w bazie
            if(TSqlDbNamedFactory.readStructOrNullWithRowConv(dbController, sql, params, null, false) != null) {
                return true;
            }
            
            return false;
            
        }
        catch(UdrException ex) {
            throw new ESqlDbException (ex.getMessage(), ex);
        }
        finally{
            // The release runs even when the query fails, as long as closeOnExit is set and a
            // controller was given.
            if(closeOnExit && dbController != null) {
                dbController.release();
            }
        }
        
    }
    
    @Override
    public Object clone()
    {
        // Copies this object's field map into a fresh blank object through copyTo, as
        // Pos72PersonType.clone does.
        Pos72PointsRuleParam result = new Pos72PointsRuleParam();
        this.copyTo(result.elements);
        return result;
    }
    
}
