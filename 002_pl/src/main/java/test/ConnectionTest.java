/*
 * Connects to a database through TPcmBazaDanych and reports the outcome in a modal dialog. It then
 * drops and reopens the connection before querying the Towar table. The JDBC result set is wrapped
 * in TSimpleResultSet and walked through a UdrClosableIterator whose row converter passes data
 * through unchanged, and the TowId and Nazwa of each row are printed. A time measure brackets the
 * iteration, and its elapsed milliseconds are printed afterwards.
 */
package test;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class ConnectionTest {

  public static void main(String[] args) {
    
    String sServerPort = "";
    String sUser = "";
    String sPassword = "";
    String sSchema = "Klient_A";
    sUser = "Klient_A";
    sPassword = "PASSWORD";

    // polacz returns false on failure. The error dialog then shows the schema, user and password
    // that were passed in; success shows an information dialog instead. Both dialogs are modal, so
    // the method waits here until the user dismisses them.
    if (TPcmBazaDanych.getBaza()
        .polacz(sSchema, sUser, sPassword) != true) {
      String sBlad = "";
      javax.swing.JOptionPane
          .showMessageDialog(
              null,
              "B\u0142\u0105d ustanowienia po\u0142\u0105czenia z baz\u0105 \n\r  \n\rBaza: "
                  + sSchema
                  + "\n\rU\u017cytkownik: "
                  + sUser
                  + "\n\rHas\u0142o: "
                  + sPassword
                  + " \n\r ",
              "B\u0142\u0105d", javax.swing.JOptionPane.ERROR_MESSAGE);
    } else {
      javax.swing.JOptionPane
          .showMessageDialog(
              null,
              "Po\u0142\u0105czenie z baz\u0105 udane",
              "Informacja", javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }
    
    String sSQL = "";
    sSQL = "";
    sSQL = sSQL + "select TowId, Nazwa, Kod "
           + "from Towar ";
    sSQL = sSQL + "order by TowId";
    try {
      // The connection is closed and opened again with the same credentials. A failed reopen only
      // shows the dialog, and execution still goes on to create the statement on Conn.
      TPcmBazaDanych.getBaza().rozlacz();
      if (TPcmBazaDanych.getBaza()
          .polacz(sSchema, sUser, sPassword) != true) {
        String sBlad = "";
        javax.swing.JOptionPane
            .showMessageDialog(
                null,
                "B\u0142\u0105d ustanowienia po\u0142\u0105czenia z baz\u0105 \n\r  \n\rBaza: "
                    + sSchema
                    + "\n\rU\u017cytkownik: "
                    + sUser
                    + "\n\rHas\u0142o: "
                    + sPassword
                    + " \n\r ",
                "B\u0142\u0105d", javax.swing.JOptionPane.ERROR_MESSAGE);
      }
      final Statement stamt = TPcmBazaDanych.getBaza().Conn
          .createStatement();
      final ResultSet resultSet = stamt.executeQuery(sSQL);
      int colIndex;
      String[] columnNames = null;
      columnNames = new String[resultSet.getMetaData().getColumnCount()];
      // JDBC numbers columns from 1, so array slot 0 receives the name of column 1 (TowId for this
      // query) and slot 2 that of column 3 (Kod).
      for (colIndex = 0; colIndex < columnNames.length; colIndex++) {
        columnNames[colIndex] = resultSet.getMetaData()
            .getColumnName(colIndex + 1);        
      }
      int it = 0;
      ITimeMeasure timeMeasure = TDateTimeFactory.createTimeMeasure();
      timeMeasure.start();
      try {
        // Both converter methods return their input as received, so the iterator works on the
        // query's column map and row values unmodified.
        final UdrClosableIterator iterator 
            = UdrFactory.createUdrClosableIterator(new TSimpleResultSet(resultSet), new UdrRowConverter() {
          
          @Override
          public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {            
            return columnMap;
          }
          
          @Override
          public Object[] convertRow(UdrColumnMap udrColumnMap, Object[] row)
              throws UdrException {            
            return row;
          }
        });
        // The loop ends once next returns false; inside it, getCurrentValue supplies the current
        // row as a UdrStruct.
        while(iterator.next()){
          final UdrStruct value = iterator.getCurrentValue();
          System.out.println(value.getFieldIdentifierValue("TowId")+", "+ value.getFieldStringValue("Nazwa"));
        }
      } catch (UdrException e1) {
        e1.printStackTrace();
      }
      timeMeasure.stop();
      System.out.println("Iteracji: "+it+", czas [ms]: "+timeMeasure.getTimeDiffMilisec());
      try {
        stamt.close();
      } catch (SQLException e) {
        e.printStackTrace();
      }
    } catch (SQLException e2) {
      e2.printStackTrace();
    }
  }
}
