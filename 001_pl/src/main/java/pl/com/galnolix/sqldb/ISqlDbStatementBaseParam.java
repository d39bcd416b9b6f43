/*
 * Describes one statement parameter: its value, its ParamType and whether it is null.
 */
package pl.com.galnolix.sqldb;

public interface ISqlDbStatementBaseParam {

	public Object getValue();

	public ParamType getType();

	public boolean isNullValue();
	
	public enum ParamType {TIMESTAMP, NUMBER, INTEGER, STRING, BOOLEAN};

}
