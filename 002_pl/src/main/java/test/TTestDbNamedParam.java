/*
 * Checks that a JDBC driver class can be loaded and that a database connection can be opened and
 * closed. main loads the driver by class name and returns at once if it is missing. It then builds
 * a database through the connection helper and the factory, takes one resource, releases it and
 * closes the database. The two converter classes keep the same row grouping and name-prefix
 * filtering as the insert test.
 */
package test;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TPcm72Connection;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrVerticalConverter;

public class TTestDbNamedParam
{
  /**
   * Groups consecutive rows by TowId and returns null for groups whose first Nazwa starts with
   * "P"; convertColumnMap must run first.
   */
  private static class TLocVertConverter
  implements UdrVerticalConverter
  {
    private UdrRowConverter.UdrColumnMap locMap = null;

    @Override
    public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap aMap)
    {
      locMap = aMap;
      return locMap;
    }

    @Override
    public Object[] convertRowList(UdrRowConverter.UdrColumnMap aMap,
        ArrayList<Object[]> aList)
    throws UdrException
    {
      int nmi = locMap.get("Nazwa").getColumnNumber();
      if(((String) aList.get(0)[nmi]).startsWith("P"))
        return null;
      else
        return aList.get(0);
    }

    @Override
    public boolean isNewRow(UdrRowConverter.UdrColumnMap aMap, Object[] aLastRow, Object[] aRow)
    {
      if(aLastRow == null)
        return true;

      int ii = locMap.get("TowId").getColumnNumber();

      if(((Integer) aLastRow[ii]).intValue() != ((Integer) aRow[ii]).intValue())
        return true;

      return false;
    }
  }

  /**
   * Returns null for rows whose Nazwa starts with "O" and returns all other rows unchanged.
   */
  private static class TLocRowConverter
  implements UdrRowConverter
  {
    private UdrColumnMap locMap = null;

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap aMap)
    {
      locMap = aMap;
      return locMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap aMap, Object[] aRow)
    throws UdrException
    {
      int nmi = locMap.get("Nazwa").getColumnNumber();
      if(((String) aRow[nmi]).startsWith("O"))
        return null;
      else
        return aRow;
    }
  }


  public static void main(String[] aArgs)
  {
    Object sope = null;
    UdrClosableIterator ui = null;
    String bdrivClass = "";
    String jdriverName = "/Users/exampleuser/Projects/EclipseWorkspace/PcPos7.lib/libPcm72Connection.dylib";
    try
    {
      // Loading the class by name registers the driver; if it is missing, main prints the error
      // and stops before connecting.
      Class.forName("ianywhere.ml.jdbcodbc.jdbc3.IDriver");
    }
    catch(ClassNotFoundException  cnfe)
    {
      cnfe.printStackTrace();
      return;

    }

    try
    {

      ISqlDatabase db = TSqlDbFactory.createDb(TPcm72Connection.getConnection(
          "jdbc:ianywhere:Driver=SQL Anywhere 10;ENG=Example_Shop1;LINKS=tcpip(HOST=127.0.0.1:PORT=2638)", "dba", "<password>"), 
          20, "[TestUdrConverter]", 2, null);

      ISqlDbResource rs = db.getSingleResource();
      // The resource is released before the database is closed.
      rs.release();
      db.close();
      db = null;
    }
    catch (Throwable odbre)
    {
      odbre.printStackTrace();
    }
    finally
    {
      if(ui != null)
        ui.close();
    }

  }

}
