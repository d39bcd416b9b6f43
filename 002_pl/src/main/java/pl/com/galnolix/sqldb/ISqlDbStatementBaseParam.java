/*
 * Describes one typed statement parameter: a null flag, one of six value kinds, and its value as
 * an object or as bytes.
 */
package pl.com.galnolix.sqldb;

public interface ISqlDbStatementBaseParam {

	public boolean isNullValue();
	public ParamType getType();
	public Object getValue();
	public byte[] getValueTab();

	public enum ParamType { TIMESTAMP, NUMBER, INTEGER, STRING, BOOLEAN, VARBINARY }
}
