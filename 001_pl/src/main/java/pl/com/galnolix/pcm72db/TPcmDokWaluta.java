/*
 * Reads, inserts, updates and deletes rows of the DOKWALUTA table, where each row holds a document
 * id, a currency id and three amounts. Reads bind their ids as positional parameters and pass the
 * rows through TDokWalutaUdrRowConverter, which turns the five selected columns into named
 * UdrStruct fields by position. Writes take a UdrStruct whose field names match the field
 * definitions above. Insert and update both need DokId and WalId, and they store zero for any
 * amount field the struct lacks. Every member is static, so no state is shared between calls.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.kk20db.DbFactory.IFieldDefinition;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.TSqlDataTruncation;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tabela DOKWALUTA
 *
 */
public class TPcmDokWaluta {

  /**
   * These field names are the same names the row converter produces and that writeDokWaluta and
   * updateDokWaluta look up with hasField, so a rename here must also be made in those string
   * literals.
   */
  public static final IFieldDefinition DOK_KWOTA_FD = DbFactory.getFieldDefinition("DokKwota", ParamType.NUMBER);
  public static final IFieldDefinition KURS_FD = DbFactory.getFieldDefinition("Kurs", ParamType.NUMBER);
  public static final IFieldDefinition WAL_KWOTA_FD = DbFactory.getFieldDefinition("WalKwota", ParamType.NUMBER);
  public static final IFieldDefinition WAL_ID_FD = DbFactory.getFieldDefinition("WalId", ParamType.INTEGER);
  public static final IFieldDefinition DOK_ID_FD = DbFactory.getFieldDefinition("DokId", ParamType.INTEGER);

  /**
   * Lista pl pól tabeli.
   *
   * @return lista pl pól tabeli.
   */
  public static List<IFieldDefinition> getDokWalutaFields(){
    // A new list is built on each call, so callers may change it freely. Its order (DokId, WalId,
    // WalKwota, Kurs, DokKwota) follows the column order of both selects.
    List<IFieldDefinition> tmp = new ArrayList<>();
    tmp.add(DOK_ID_FD);
    tmp.add(WAL_ID_FD);
    tmp.add(WAL_KWOTA_FD);
    tmp.add(KURS_FD);
    tmp.add(DOK_KWOTA_FD);
    return tmp;
  }

  /**
   * SQL Select: ID Dokumentu, ID waluty.
   */
  private static String selectDokWaluta() {
    // The column order must stay in step with positions 0 to 4 in
    // TDokWalutaUdrRowConverter.convertColumnMap. Placeholder 1 takes the document id and
    // placeholder 2 takes the currency id.
    String sql = "Select dokid,walid,walkwota,kurs,dokkwota FROM dokwaluta where dokid=? and walid=?";

    return sql;
  }

  /**
   * SQL Select: ID Dokumentu.
   */
  private static String selectDokWalutaAll() {
    // This uses the same column list filtered only by dokid, so one document can yield several
    // rows, one for each currency it has.
    String sql = "Select dokid,walid,walkwota,kurs,dokkwota FROM dokwaluta where dokid=? ";

    return sql;
  }

  /**
   * Translate from DB.
   *
   */
  private static class TDokWalutaUdrRowConverter implements UdrRowConverter {

    /**
     * The incoming map is ignored. A fixed map is built from the select's column order instead:
     * DokId maps to 0, WalId to 1, WalKwota to 2, Kurs to 3 and DokKwota to 4, with the ids typed
     * as integers and the amounts as BigDecimal.
     */
    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
      UdrColumnMap result = UdrFactory.createColumnMap();
      result.put("DokId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
      result.put("WalId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
      result.put("WalKwota", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
      result.put("Kurs", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
      result.put("DokKwota", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
      return result;
    }

    @Override
    public Object[] convertRow(UdrColumnMap uColumnMap, Object[] values) throws UdrException {

      // Positions come from the map built by convertColumnMap, so that map must contain all five
      // names. The two ids go through UdrFactory.getKeyIdAsInt, and the amounts are copied
      // unchanged into the same slots.
      Object[] result = new Object[5];

      result[0] = UdrFactory.getKeyIdAsInt(values[uColumnMap.get("DokId").getColumnNumber()]);
      result[1] = UdrFactory.getKeyIdAsInt(values[uColumnMap.get("WalId").getColumnNumber()]);
      result[2] = values[uColumnMap.get("WalKwota").getColumnNumber()];
      result[3] = values[uColumnMap.get("Kurs").getColumnNumber()];
      result[4] = values[uColumnMap.get("DokKwota").getColumnNumber()];

      return result;

    }

  }

  /**
   * Odczytaj wiersz waluty dokumentu z bazy danych.
   *
   * @param dokId id dokumentu
   * @param walId id waluty
   * @param resource obiekt łączenia się z bazą danych
   * @param localTransaction czy w ramach transakcji
   * @return jeżeli wiersz nie znaleziony to <code>null</code>
   */
  public static UdrStruct readDokWalutaRecord(Integer dokId, Integer walId, ISqlDbResource resource, boolean localTransaction) throws ESqlDbException {

    // Parameters are 1-based and follow the placeholder order of selectDokWaluta, with dokId first
    // and walId second. A fresh converter is created for each read.
    ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
    System.out.println(dokId + " " + walId);
    params.add(TSqlDbFactory.createParam(1, dokId));
    params.add(TSqlDbFactory.createParam(2, walId));
    return TSqlDbFactory.readStructOrNullWithRowConv(resource, selectDokWaluta(), params, new TDokWalutaUdrRowConverter(), localTransaction);

  }

  /**
   * Odczyt Rozbicia wg waluty dla dokumentu.
   *
   * @throws ESqlDbException
   */
  public static UdrClosableIterator readDokWalutaAll(Integer dokid, ISqlDbResource resource, boolean localTransaction) throws ESqlDbException {

    // Only the document id is bound, so the iterator walks every currency row of that document.
    ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
    params.add(TSqlDbFactory.createParam(1, dokid));

    return TSqlDbFactory.readIteratorWithRowConv(resource, selectDokWalutaAll(), params, new TDokWalutaUdrRowConverter(), localTransaction);

  }

  /**
   * Zapisanie struktury do bazy danych.
   *
   * @return wynik zapisu lub -1, gdy brak pola DokId lub WalId
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static int writeDokWaluta(UdrStruct struct, ISqlDbResource resource, boolean localTransaction, IEventJournal eventLog) throws UdrException, ESqlDbException {

    // If either key field is missing, the method returns -1 without touching the database.
    if (struct.hasField("DokId") && struct.hasField("WalId")) {

      Integer dokid = struct.getFieldIntegerValue("DokId");
      Integer walid = struct.getFieldIntegerValue("WalId");

      BigDecimal walkwota = BigDecimal.ZERO;
      if (struct.hasField("WalKwota")) {
        // Each amount that is present passes through TSqlDataTruncation.checkBigDecimal_15_4
        // together with eventLog before it is bound. An absent amount stays BigDecimal.ZERO. For
        // example, a struct with DokId 7, WalId 2 and WalKwota 10 is inserted as (7, 2, checked
        // 10, 0, 0).
        walkwota = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("WalKwota"), eventLog);
      }
      BigDecimal kurs = BigDecimal.ZERO;
      if (struct.hasField("Kurs")) {
        kurs = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("Kurs"), eventLog);
      }
      BigDecimal dokkwota = BigDecimal.ZERO;
      if (struct.hasField("DokKwota")) {
        dokkwota = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("DokKwota"), eventLog);
      }

      ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
      // The parameter numbers follow the column order of the insert statement below: ids first,
      // then walkwota, kurs and dokkwota.
      params.add(TSqlDbFactory.createParam(1, struct.getFieldIntegerValue("DokId")));
      params.add(TSqlDbFactory.createParam(2, struct.getFieldIntegerValue("WalId")));
      params.add(TSqlDbFactory.createParam(3, walkwota));
      params.add(TSqlDbFactory.createParam(4, kurs));
      params.add(TSqlDbFactory.createParam(5, dokkwota));

      String insert = "Insert Into DokWaluta(dokid,walid,walkwota,kurs,dokkwota) "
              + " Values(?,?,?,?,?)";

      // The value returned by TSqlDbFactory.write is handed back unchanged to the caller.
      return TSqlDbFactory.write(resource, insert, params, "", localTransaction);

    } else {
      return -1;
    }

  }

  /**
   * Usunięcie dokId, walid.
   *
   * @param dokid ID dokumentu
   * @param walid ID waluty
   * @param resource połaczenie z bazą danych
   * @param localTransaction transakcje lokalne dla danej operacji
   * @return zwraca liczbę usuniętych wiersz.
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public static int deleteDokWaluta(int dokid, int walid, ISqlDbResource resource, boolean localTransaction) throws ESqlDbException {

    // Parameter 1 is dokid and parameter 2 is walid, matching the order of the WHERE placeholders.
    ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
    params.add(TSqlDbFactory.createParam(1, dokid));
    params.add(TSqlDbFactory.createParam(2, walid));

    String insert = "DELETE FROM DokWaluta WHERE dokid = ? AND walid = ?";

    return TSqlDbFactory.write(resource, insert, params, "", localTransaction);

  }

  /**
   * Usunięcie wszystkich wierszy dla dokId.
   *
   * @param dokId ID dokumentu
   * @param resource połaczenie z bazą danych
   * @param localTransaction transakcje lokalne dla danej operacji
   * @return zwraca liczbę usuniętych wiersz.
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public static int deleteDokWalutaByDokid(int dokId, ISqlDbResource resource, boolean localTransaction) throws ESqlDbException {

    // Only dokid is bound, so this removes every currency row of the document at once.
    ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
    params.add(TSqlDbFactory.createParam(1, dokId));

    String delete = "DELETE FROM DokWaluta WHERE dokid = ?";

    return TSqlDbFactory.write(resource, delete, params, "", localTransaction);

  }

  /**
   * Edycja waluty dokumentu.
   *
   * @param resource połaczenie z bazą danych
   * @param localTransaction transakcje lokalne
   * @return wynik zapisu lub -1, gdy brak pola DokId lub WalId
   * @throws pl.com.galnolix.udr.UdrException
   * @throws pl.com.galnolix.sqldb.ESqlDbException
   */
  public static int updateDokWaluta(UdrStruct struct, ISqlDbResource resource, boolean localTransaction, IEventJournal eventLog) throws UdrException, ESqlDbException {
    // The defaulting matches writeDokWaluta. An amount field missing from the struct is written as
    // zero, so it overwrites whatever value is stored.
    if (struct.hasField("DokId") && struct.hasField("WalId")) {

      Integer dokid = struct.getFieldIntegerValue("DokId");
      Integer walid = struct.getFieldIntegerValue("WalId");

      BigDecimal walkwota = BigDecimal.ZERO;
      if (struct.hasField("WalKwota")) {
        walkwota = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("WalKwota"), eventLog);
      }
      BigDecimal kurs = BigDecimal.ZERO;
      if (struct.hasField("Kurs")) {
        kurs = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("Kurs"), eventLog);
      }
      BigDecimal dokkwota = BigDecimal.ZERO;
      if (struct.hasField("DokKwota")) {
        dokkwota = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("DokKwota"), eventLog);
      }

      ArrayList<ISqlDbStatementBaseParam> params = TSqlDbFactory.createEmptyParamList();
      // The three amounts are bound first and the keys last, because the SET placeholders come
      // before the WHERE placeholders in the statement.
      params.add(TSqlDbFactory.createParam(1, walkwota));
      params.add(TSqlDbFactory.createParam(2, kurs));
      params.add(TSqlDbFactory.createParam(3, dokkwota));
      params.add(TSqlDbFactory.createParam(4, struct.getFieldIntegerValue("DokId")));
      params.add(TSqlDbFactory.createParam(5, struct.getFieldIntegerValue("WalId")));

      String sql = "Update DokWaluta set WalKwota=?,Kurs=?,DokKwota=? Where DokId=? and WalId=?";
      return TSqlDbFactory.write(resource, sql, params, "", localTransaction);

    } else {
      return -1;
    }

  }

}
