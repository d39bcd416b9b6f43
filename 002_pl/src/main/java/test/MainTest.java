/*
 * Connects to a database through TPcmBazaDanych and shows a modal dialog with the outcome. It then
 * runs one query over the Towar table and reads the column names from the result metadata. The
 * query joins each product to its KodDod rows and adds the summed StanMag from Istw through a
 * subquery. A time measure is started and stopped, and the it counter and elapsed milliseconds are
 * printed before the statement is closed.
 */
package test;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class MainTest {

  public static void main(String[] args) {

    String sServerPort = "";
    String sUser = "";
    String sPassword = "";
    String sSchema = "Klient_B";
    sUser = "Klient_B";
    sPassword = "PASSWORD";

    if (TPcmBazaDanych.getBaza()
        .polacz(sSchema, sUser, sPassword) != true) {
      String sBlad = "";
      javax.swing.JOptionPane
          .showMessageDialog(
              null,
              "B\u0142\u0105d ustanowienia po\u0142\u0105czenia z baz\u0105 \n\r  \n\rBaza: "
                  + sSchema + "\n\rU\u017cytkownik: " + sUser
                  + "\n\rHas\u0142o: " + sPassword + " \n\r ",
              "B\u0142\u0105d", javax.swing.JOptionPane.ERROR_MESSAGE);
    } else {
      javax.swing.JOptionPane.showMessageDialog(null,
          "Po\u0142\u0105czenie z baz\u0105 udane", "Informacja",
          javax.swing.JOptionPane.INFORMATION_MESSAGE);
    }

    String sSQL = "";
    sSQL = "";
    sSQL = sSQL
        + "select T.TowId, KD.Kod as KodExt, KD.IleWKodzie as IleWKodzieExt, T.AsId, T.JMId, T.Indeks1, ";
    sSQL = sSQL + "T.TypTowaru, T.Stawka, T.Nazwa, T.Skrot, T.Indeks2, T.Kod, ";
    sSQL = sSQL + "T.CenaDet, T.CenaEw, T.CenaHurt, T.CenaNoc, T.CenaDod, ";
    // The correlated subquery gives a null StanMag for a product with no Istw rows, since SUM over
    // no rows is null.
    sSQL = sSQL
        + "(select sum(StanMag) from Istw where Istw.TowId = T.TowId) as StanMag ";
    sSQL = sSQL + "from Towar T ";
    // The left outer join yields one row per KodDod entry of a product. A product without any
    // KodDod entry gets a single row with null KodExt and IleWKodzieExt.
    sSQL = sSQL + "left outer join KodDod KD on (KD.TowId = T.TowId)";
    sSQL = sSQL + "order by T.TowId";
    try {

      final Statement stamt = TPcmBazaDanych.getBaza().Conn
          .createStatement();
      final ResultSet resultSet = stamt.executeQuery(sSQL);
      
      int colIndex;
      String[] columnNames = null;
      columnNames = new String[resultSet.getMetaData().getColumnCount()];
      // Slot i holds the name of JDBC column i + 1, since JDBC numbers columns from 1.
      for (colIndex = 0; colIndex < columnNames.length; colIndex++) {
        columnNames[colIndex] = resultSet.getMetaData()
            .getColumnName(colIndex + 1);
      }
      int it = 0;
      ITimeMeasure timeMeasure = TDateTimeFactory.createTimeMeasure();
      timeMeasure.start();

      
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
