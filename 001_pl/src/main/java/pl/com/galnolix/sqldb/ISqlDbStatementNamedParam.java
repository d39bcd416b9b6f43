/*
 * Adds a getName accessor to the INamedSqlParam contract.
 */
package pl.com.galnolix.sqldb;

public interface ISqlDbStatementNamedParam extends INamedSqlParam {

	public String getName();
	
}
