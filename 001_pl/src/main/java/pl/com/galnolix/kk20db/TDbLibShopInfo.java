/*
 * Stores and loads shop details such as name, address, bank data, NIP and phone as parameters of
 * the "_DaneSklepu" group in the Config table, using TDbLibConfigTable. Writing runs every
 * parameter write in one transaction on the given connection, rolling back and rethrowing on the
 * first failed write and committing after the last. Reading gathers the group's Name/Value rows
 * into one struct and puts empty strings in for missing keys. The private helpers wrap the
 * transaction calls so that callers see either EDbControllerException or nothing.
 */
package pl.com.galnolix.kk20db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TDbLibShopInfo {

  /**
   * Exceptions from starting the transaction are only printed, so shopInfoWrite continues with its
   * writes after a failed start.
   */
  private static void startTransaction(ISqlDbResource connection){
    try {
      connection.startTransaction();
    } catch (SqlDbNoneTransactionException e) {
      e.printStackTrace();
    } catch (SqlDbOutOfResourcesException e) {
      e.printStackTrace();
    }
  }
  
  
  /**
   * Unlike the start and rollback helpers, commit failures are rethrown as EDbControllerException.
   */
  private static void commitTransaction(ISqlDbResource connection) throws EDbControllerException {
    try {
      connection.commitTransaction();
    } catch (SQLException e) {
      throw new EDbControllerException(e.getMessage(), e);
    } catch (SqlDbOutOfResourcesException e) {
      throw new EDbControllerException(e.getMessage(), e);
    }
  }

  /**
   * Rollback errors are only printed, so the write error that caused the rollback is the one the
   * caller receives.
   */
  private static void rollbackTransaction(ISqlDbResource connection) {
    try {
      connection.rollbackTransaction();
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (SqlDbOutOfResourcesException e) {
      e.printStackTrace();
    }
  }

  
  public static void shopInfoWrite(ISqlDbResource connection, UdrStruct str, boolean disposeConnection) throws EDbControllerException {
    try {
      ArrayList parameters = new ArrayList();
      parameters.add(TSqlDbFactory.createParam(1, "_DaneSklepu"));
      Iterator iterator = str.asIterator();
      startTransaction(connection);
      while (iterator.hasNext()) {
        UdrStruct.UdrStructField field = (UdrStruct.UdrStructField) iterator.next();
        String paramName = field.getName();
        
        // Only these eight keys are written and any other field in the struct is skipped; the
        // match ignores case, and the field name is passed on exactly as given.
        if (!paramName.equalsIgnoreCase("Name")
            && !paramName.equalsIgnoreCase("City")
            && !paramName.equalsIgnoreCase("ZIPCode")
            && !paramName.equalsIgnoreCase("Street")
            && !paramName.equalsIgnoreCase("BankName")
            && !paramName.equalsIgnoreCase("BankAccount")
            && !paramName.equalsIgnoreCase("NIP")
            && !paramName.equalsIgnoreCase("PhoneNumber")
            )
          continue;

        try {
          TDbLibConfigTable.paramWrite(connection, "Config", "_DaneSklepu", paramName, (String) field.getValue());
        } catch (ESqlDbException e) {
          rollbackTransaction(connection);
          throw new EDbControllerException(e.getMessage(), e);
        }
      }
      // Reached only if every write succeeded. A commit failure is thrown as EDbControllerException.
      commitTransaction(connection);      
    } finally {
      // Release comes after the commit, or after the rollback and rethrow, so the transaction is
      // settled before the connection is given up.
      if (disposeConnection)
        connection.release();
    }
  }

  
  public static UdrStruct shopInfoRead(ISqlDbResource connection) throws EDbControllerException {
    TBasicUdrStruct str = null;
    try {
      // Each group row carries the parameter under "Name" and its value under "Value"; the row's
      // Name becomes the field name in the result.
      UdrClosableIterator it = TDbLibConfigTable.readParamGroup(connection, "Config", "_DaneSklepu");
      str = new TBasicUdrStruct();
      while (it.next()) {
        UdrStruct specStr = it.getCurrentValue();
        str.addStringValue(specStr.getFieldStringValue("Name"), specStr.getFieldStringValue("Value"));
      }
      it.close();
      // Every listed key ends up with at least an empty string, for example a group holding only
      // City returns City filled and the rest as "". "Name" and "Value" are defaulted here as
      // well.
      if (!str.hasField("Name") || str.getFieldStringValue("Name") == null)
        str.addStringValue("Name", new String());
      if (!str.hasField("Value") || str.getFieldStringValue("Value") == null)
        str.addStringValue("Value", new String());
      if (!str.hasField("City") || str.getFieldStringValue("City") == null)
        str.addStringValue("City", new String());
      if (!str.hasField("ZIPCode") || str.getFieldStringValue("ZIPCode") == null)
        str.addStringValue("ZIPCode", new String());
      if (!str.hasField("Street") || str.getFieldStringValue("Street") == null)
        str.addStringValue("Street", new String());
      if (!str.hasField("BankName") || str.getFieldStringValue("BankName") == null)
        str.addStringValue("BankName", new String());
      if (!str.hasField("BankAccount") || str.getFieldStringValue("BankAccount") == null)
        str.addStringValue("BankAccount", new String());
      if (!str.hasField("NIP") || str.getFieldStringValue("NIP") == null)
        str.addStringValue("NIP", new String());
      if (!str.hasField("PhoneNumber") || str.getFieldStringValue("PhoneNumber") == null)
        str.addStringValue("PhoneNumber", new String());
    } catch (ESqlDbException e) {
      throw new EDbControllerException(e.getMessage(), e);
    } catch (UdrException e) {
      throw new EDbControllerException(e.getMessage(), e);
    } finally {
      // The connection is released unconditionally; this method takes no disposeConnection flag.
      connection.release();
    }
    return str;
  }  
  
}
