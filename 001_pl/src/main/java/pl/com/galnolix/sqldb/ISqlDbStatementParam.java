/*
 * A statement parameter that is also identified by an integer index.
 */
package pl.com.galnolix.sqldb;

public interface ISqlDbStatementParam extends ISqlDbStatementBaseParam {

	public int getIndex();
	
}
