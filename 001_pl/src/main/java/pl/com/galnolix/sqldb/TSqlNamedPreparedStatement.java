package pl.com.galnolix.sqldb;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Statement with :name placeholders rewritten to JDBC '?' markers; the map holds each lower-cased
 * name and its 1-based positions.
 */
class TSqlNamedPreparedStatement implements ISqlDbStatement {
  private HashMap<String, ArrayList<Integer>> locMap = null;
  private String locSqlStatement = "";
  private PreparedStatement locPreparedStmt = null;

  @Override
  public HashMap<String, ArrayList<Integer>> getParamsMap() {
    return this.locMap;
  }

  @Override
  public String getSqlStatement() {
    return this.locSqlStatement;
  }

  @Override
  public PreparedStatement getPreparedStatement(ISqlDbResource aResource) throws SQLException, SqlDbOutOfResourcesException {
    // The statement is prepared lazily on first use and cached, so later calls ignore a different
    // resource.
    if(this.locPreparedStmt == null)
      this.locPreparedStmt = aResource.prepareStatement(this.locSqlStatement);
    return this.locPreparedStmt;
  }

  TSqlNamedPreparedStatement(String aSqlStatement) throws ESqlDbException {
    this.locMap = new HashMap<String, ArrayList<Integer>>();
    this.locSqlStatement = new String(aSqlStatement);
    int lInx = 1;
    // Every ':' is taken as a parameter start, including one inside a string literal.
    int start = this.locSqlStatement.indexOf(":");

    while (start != -1) {
      int end = -1;
      for (int i = start + 1; i < this.locSqlStatement.length()
          && (Character.isLetterOrDigit(this.locSqlStatement.charAt(i)) || this.locSqlStatement.charAt(i) == '_'); i++) {
        end = i;
      }
      // A ':' not followed by a letter, digit or underscore has no name and makes the whole statement
      // rejected.
      if (end == -1) { throw new ESqlDbException("Inproper use of ':' found at index: " + start + " in sql statement: " + aSqlStatement); }

      String param = this.locSqlStatement.substring(start + 1, end + 1);
      StringBuffer sb = new StringBuffer(this.locSqlStatement);
      sb.replace(start, end + 1, "?");
      this.locSqlStatement = sb.toString();

      // Keys are lower-cased, so names match case-insensitively; a repeated name keeps each of its
      // positions. Example: "a=:x and b=:X" maps x to 1 and 2.
      this.locMap.computeIfAbsent(param.toLowerCase(), n -> new ArrayList<Integer>()).add(lInx++);
      // The search restarts from the beginning, which is valid only because each found ':' has
      // already been replaced by '?'.
      start = this.locSqlStatement.indexOf(":");
    }
  }
}
