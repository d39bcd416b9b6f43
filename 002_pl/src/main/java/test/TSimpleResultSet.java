/*
 * Wraps a JDBC ResultSet in the simple result set base class. Its close does nothing.
 */
package test;

import java.sql.ResultSet;

import pl.com.galnolix.udr.AbstractSimpleResultSet;
import pl.com.galnolix.udr.UdrException;

class TSimpleResultSet extends AbstractSimpleResultSet {
  TSimpleResultSet(ResultSet rs) throws UdrException{
    super(rs);
  }

  @Override
  public void close() {}
}
