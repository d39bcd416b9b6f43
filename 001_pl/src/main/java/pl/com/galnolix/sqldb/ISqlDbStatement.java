/*
 * Exposes an SQL text and a map from each parameter name to a list of integers, and builds a JDBC
 * PreparedStatement on a given resource.
 */
package pl.com.galnolix.sqldb;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public interface ISqlDbStatement {

	public HashMap<String, ArrayList<Integer>> getParamsMap();
	
	public String getSqlStatement();
	
	public PreparedStatement getPreparedStatement(ISqlDbResource connection) throws SQLException, SqlDbOutOfResourcesException;
}
