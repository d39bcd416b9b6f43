/*
 * Adds a row limit to SQL text according to the engine type.
 */
package pl.com.galnolix.sqldb;

public class TSqlDbTools {
    
    
    public static String addLimit(String pSql, int pNumberOfRecords, ISqlDatabase.SqlEngineType pSqlType) {
        String retSql = "";
        // For example, with 5, PostgreSQL and MySQL get " LIMIT 5" appended. Every other engine
        // gets "TOP 5 " placed before the whole text.
        if (pSqlType == ISqlDatabase.SqlEngineType.POSTGRESQL || pSqlType == ISqlDatabase.SqlEngineType.MYSQL) {
            retSql = pSql + " LIMIT " + pNumberOfRecords;
        } else {
            retSql = "TOP " + pNumberOfRecords + " " + pSql;
        }
        return retSql;
    }
}
