/*
 * Stores and maintains the per-rate breakdown of a document in the RozbicieDok table, one row per
 * dokid and stawka, holding netto, podatek, nettodet and podatekdet. writeRozbicieDok inserts a
 * row, updateRozbicieDok changes only the amount columns present in the given struct,
 * selectRozbicieDoc reads all rows of a document through a nested row converter, and
 * deleteRozbicieDok removes them. Writes pass each amount through
 * TSqlDataTruncation.checkBigDecimal_15_4 with the event journal. Insert and update can also set
 * the document's Zmiana column in Dok to the database's GETDATE(). Positional statements go
 * through TSqlDbFactory and named ones through TSqlDbNamedFactory.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDataTruncation;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TPcmRozbicieDok {

  /**
   * Uses positional ? markers, so its parameters must be added through TSqlDbFactory in column
   * order 1 to 6.
   */
  private static String Insert() {
    return "Insert Into RozbicieDok(dokid,stawka,netto,podatek,nettodet,podatekdet)  values(?,?,?,?,?,?)";
  }

  private static String select() {
    return "Select dokid,stawka,netto,podatek,nettodet,podatekdet "
           + "FROM RozbicieDok ";
  }

  private static String selectById() {
    return select() + " where dokid = ?";
  }

  /**
   * Uses the named parameter :DokId and deletes every rate row of the document at once.
   */
  private static String deleteRozbicieDokByDokId() {
    return "DELETE FROM RozbicieDok WHERE DokId=:DokId";
  }

  /**
   * Metoda zapisująca rozbicie dokumentu na stawki w tabeli RozbicieDok.
   * 
   * @param strukturaR struktura z polami rozbicia
   * @param resource zasób bazy danych
   * @param releaseResource true jeżeli zasób ma zostać zwolniony
   * @param journal dziennik zdarzeniowy.
   * @param updateDok true jeżeli ma zostać zaktualizowana data zmiany dokumentu
   * 
   * @throws UdrException
   * @throws ESqlDbException
   * 
   */
  public static int writeRozbicieDok( UdrStruct strukturaR, ISqlDbResource resource, boolean releaseResource,
                                      IEventJournal journal, boolean updateDok )
                                                                                throws UdrException, ESqlDbException {
    // Pola struktury.
    int stawka = 0;
    // Optional fields default to zero: a struct without Stawka inserts rate 0, and a missing
    // amount inserts 0; only dokid is read without a hasField check.
    if( strukturaR.hasField( "Stawka" ) ) stawka = strukturaR.getFieldIntegerValue( "Stawka" );

    BigDecimal netto = BigDecimal.ZERO;
    // Each amount goes through checkBigDecimal_15_4 with the journal before binding; its result,
    // not the raw field, is what gets inserted.
    if( strukturaR.hasField( "Netto" ) ) netto = TSqlDataTruncation.checkBigDecimal_15_4( strukturaR.getFieldBigDecimalValue( "Netto" ),
                                                                                          journal );

    BigDecimal podatek = BigDecimal.ZERO;
    if( strukturaR.hasField( "Podatek" ) ) podatek = TSqlDataTruncation.checkBigDecimal_15_4( strukturaR.getFieldBigDecimalValue( "Podatek" ),
                                                                                              journal );

    BigDecimal nettoDet = BigDecimal.ZERO;
    if( strukturaR.hasField( "NettoDet" ) ) nettoDet = TSqlDataTruncation.checkBigDecimal_15_4( strukturaR.getFieldBigDecimalValue( "NettoDet" ),
                                                                                                journal );

    BigDecimal podatekDet = BigDecimal.ZERO;
    if( strukturaR.hasField( "PodatekDet" ) ) podatekDet = TSqlDataTruncation.checkBigDecimal_15_4( strukturaR.getFieldBigDecimalValue( "PodatekDet" ),
                                                                                                    journal );

    final ArrayList list = TSqlDbFactory.createEmptyParamList();

    // Parameter indexes 1 to 6 follow the column order of the Insert statement; reordering either
    // one breaks the mapping.
    list.add( TSqlDbFactory.createParam( 1, strukturaR.getFieldIntegerValue( "dokid" ) ) );
    list.add( TSqlDbFactory.createParam( 2, stawka ) );
    list.add( TSqlDbFactory.createParam( 3, netto ) );
    list.add( TSqlDbFactory.createParam( 4, podatek ) );
    list.add( TSqlDbFactory.createParam( 5, nettoDet ) );
    list.add( TSqlDbFactory.createParam( 6, podatekDet ) );

    // The Dok stamp runs before the insert and passes false, so the resource stays available for
    // the insert, which is the only call here that honours releaseResource.
    if( updateDok ) {
      String updateDokSQL = "update dok set "
                                     + "Zmiana = GETDATE() where dokid = :dokid";

      ArrayList DokUpdateParams = new ArrayList();
      DokUpdateParams.add( TSqlDbNamedFactory.createParam( "dokid", strukturaR.getFieldIntegerValue( "dokid" ) ) );
      TSqlDbNamedFactory.writeUpdate( resource, updateDokSQL, DokUpdateParams,
                                      false );
    }

    // Returns the value of TSqlDbFactory.write for the insert; releaseResource is applied by that
    // call rather than by a finally block.
    return TSqlDbFactory.write( resource, Insert(), list, "", releaseResource );
  }

  /**
   * Metoda zwracająca tablicę rozbić dokumentu.
   * 
   * @param dokId identyfikator dokumentu
   * @param resource zasób bazy danych
   * @param releaseResource true jeżeli zasób ma zostać zwolniony
   * @return tablica rozbić dokumentu
   * @throws ESqlDbException
   * 
   */
  public static UdrTable selectRozbicieDoc( int dokId, ISqlDbResource resource, boolean releaseResource )
                                                                                                         throws ESqlDbException {

    try {

      final ArrayList list = TSqlDbFactory.createEmptyParamList();
      list.add( TSqlDbFactory.createParam( 1, dokId ) );

      TBaseUdrTable dataTable = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

      // The converter renames and retypes the columns; false keeps the resource open, and release
      // happens once in the finally block.
      UdrClosableIterator result = TSqlDbFactory.readIteratorWithRowConv( resource, selectById(),
                                                                          list, new TPcmRozbicieDokConverter(),
                                                                          false );

      while( result.next() )
        dataTable.addElement( result.getCurrentValue() );

      // The iterator is closed after the loop and before the table is returned.
      result.close();

      return dataTable;

    }
    catch( UdrException e ) {
      throw new ESqlDbException( e.getMessage(), e );
    }
    finally {
      if( releaseResource ) resource.release();
    }

  }

  /**
   * Maps the six RozbicieDok columns to fields DokId, Stawka, Netto, Podatek, Nettodet and
   * Podatekdet at positions 0 to 5; convertColumnMap and convertRow must keep the same order.
   */
  private static class TPcmRozbicieDokConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap( UdrColumnMap columnMap ) {

      UdrColumnMap result = UdrFactory.createColumnMap();

      result.put( "DokId", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
      result.put( "Stawka", new TUdrColumnMapItem( 1, UdrStruct.FieldType.INTEGER ) );
      result.put( "Netto", new TUdrColumnMapItem( 2, UdrStruct.FieldType.BIGDECIMAL ) );
      result.put( "Podatek", new TUdrColumnMapItem( 3, UdrStruct.FieldType.BIGDECIMAL ) );
      result.put( "Nettodet", new TUdrColumnMapItem( 4, UdrStruct.FieldType.BIGDECIMAL ) );
      result.put( "Podatekdet",
                  new TUdrColumnMapItem( 5, UdrStruct.FieldType.BIGDECIMAL ) );
      return result;

    }

    @Override
    public Object[] convertRow( UdrColumnMap columnMap, Object[] rows )
                                                                       throws UdrException {

      Object result[] = new Object[54];

      // dokid and Stawka go through UdrFactory.getKeyIdAsInt, while the four amounts are copied
      // unchanged from the row; only positions 0 to 5 are filled.
      result[0] = UdrFactory.getKeyIdAsInt( rows[columnMap.get( "dokid" ).getColumnNumber()] );
      result[1] = UdrFactory.getKeyIdAsInt( rows[columnMap.get( "Stawka" ).getColumnNumber()] );
      result[2] = rows[columnMap.get( "Netto" ).getColumnNumber()];
      result[3] = rows[columnMap.get( "Podatek" ).getColumnNumber()];
      result[4] = rows[columnMap.get( "Nettodet" ).getColumnNumber()];
      result[5] = rows[columnMap.get( "Podatekdet" ).getColumnNumber()];

      return result;
    }
  }

  public static void updateRozbicieDok( UdrStruct rozbicieDokStruct, ISqlDbResource resource, boolean releaseResource,
                                        IEventJournal journal, boolean updateDok )
                                                                                  throws ESqlDbException {

    // When the struct has none of the four amount fields, the method returns before any query, and
    // the finally block still releases the resource when asked.
    try {
      // SQL do update
      String sql = "UPDATE RozbicieDok SET ";

      // Lista parametrów.
      ArrayList list = TSqlDbNamedFactory.createEmptyParamList();

      // Pole netto.
      String paramName = "Netto";
      // Each optional amount adds "Name = :Name, " to the SET clause plus a matching named
      // parameter, so only the fields present in the struct are changed.
      if( rozbicieDokStruct.hasField( paramName ) ) {
        sql += paramName + " = :" + paramName + ", ";
        list.add( TSqlDbNamedFactory.createParam( paramName, TSqlDataTruncation.checkBigDecimal_15_4( rozbicieDokStruct.getFieldBigDecimalValue( paramName ),
                                                                                                      journal ) ) );
      }

      // Pole podatek.
      paramName = "Podatek";
      if( rozbicieDokStruct.hasField( paramName ) ) {
        sql += paramName + " = :" + paramName + ", ";
        list.add( TSqlDbNamedFactory.createParam( paramName, TSqlDataTruncation.checkBigDecimal_15_4( rozbicieDokStruct.getFieldBigDecimalValue( paramName ),
                                                                                                      journal ) ) );
      }

      // Pole nettodet.
      paramName = "NettoDet";
      if( rozbicieDokStruct.hasField( paramName ) ) {
        sql += paramName + " = :" + paramName + ", ";
        list.add( TSqlDbNamedFactory.createParam( paramName, TSqlDataTruncation.checkBigDecimal_15_4( rozbicieDokStruct.getFieldBigDecimalValue( paramName ),
                                                                                                      journal ) ) );
      }

      // Pole podatekDet.
      paramName = "PodatekDet";
      if( rozbicieDokStruct.hasField( paramName ) ) {
        sql += paramName + " = :" + paramName + ", ";
        list.add( TSqlDbNamedFactory.createParam( paramName, TSqlDataTruncation.checkBigDecimal_15_4( rozbicieDokStruct.getFieldBigDecimalValue( paramName ),
                                                                                                      journal ) ) );
      }

      // Jeżeli nie podano pól do update to nie ma co wykonywać zapytania do
      // bazy:
      if( list.isEmpty() ) return;

      // Obcięcie białych znaków z obu końców.
      sql = sql.trim();

      // Jeżeli ostatni znak to ',' to wstawienie spacji.
      if( sql.endsWith( "," ) ) {
        // The list is non-empty here, so the SET clause ends with ", "; after trim it ends with a
        // comma, which becomes a space: "UPDATE RozbicieDok SET Netto = :Netto, " turns into
        // "UPDATE RozbicieDok SET Netto = :Netto " before WHERE is appended.
        char[] sqlTab = sql.toCharArray();
        sqlTab[sqlTab.length - 1] = ' ';
        sql = new String( sqlTab );
      }

      // Dodanie do polecenia sql fragmentu części WHERE.
      sql += " WHERE dokid = :dokid AND stawka = :stawka";

      // Dodanie Id dokumentu i stawki do listy parametrów.
      list.add( TSqlDbNamedFactory.createParam( "dokid", rozbicieDokStruct.getFieldIntegerValue( "dokid" ) ) );
      // The row is identified by dokid and stawka together, so both fields must be present in the
      // struct even though neither is updated.
      list.add( TSqlDbNamedFactory.createParam( "stawka", rozbicieDokStruct.getFieldIntegerValue( "stawka" ) ) );

      // Wykonanie zapytania do bazy
      TSqlDbNamedFactory.write( resource, sql, list, "", false );

      // The optional Dok stamp runs after the RozbicieDok update on the same open resource.
      if( updateDok ) {
        String updateDokSQL = "update Dok set Zmiana= GETDATE() where dokid =:dokid";

        ArrayList DokUpdateParams = new ArrayList();
        DokUpdateParams.add( TSqlDbNamedFactory.createParam( "dokid", rozbicieDokStruct.getFieldIntegerValue( "dokid" ) ) );
        TSqlDbNamedFactory.write( resource, updateDokSQL, DokUpdateParams, "",
                                  false );
      }

    }
    catch( UdrException e ) {
      // A UdrException raised inside the try is rethrown as ESqlDbException with the original as
      // cause.
      throw new ESqlDbException( e.getMessage(), e );
    }
    finally {
      if( releaseResource ) resource.release();
    }
  }

  /**
   * Removes every RozbicieDok row of the document regardless of stawka; exceptions are not wrapped
   * here, and the resource is released in finally when requested.
   */
  public static void deleteRozbicieDok( int dokid, ISqlDbResource resource, boolean releaseResource )
                                                                                                     throws UdrException,
                                                                                                     ESqlDbException {
    try {
      final ArrayList list = new ArrayList();
      list.add( TSqlDbNamedFactory.createParam( "DokId", dokid ) );
      TSqlDbNamedFactory.write( resource, deleteRozbicieDokByDokId(), list, "", false );

    }
    finally {
      if( releaseResource ) resource.release();
    }
  }
}
