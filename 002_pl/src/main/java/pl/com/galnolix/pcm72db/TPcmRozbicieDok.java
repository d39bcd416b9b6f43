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
     * Metoda zwracająca zapytanie SQL.
     *
     * @return Zapytanie wstawiające wiersz do RozbicieDok.
     */
    private static String Insert() {
	// Placeholder order must match the parameter indices 1..6 bound in both writeRozbicieDok
	// overloads, so reordering columns here means renumbering those createParam calls.
	return "Insert Into RozbicieDok("
		+ "dokid,stawka,netto,podatek,nettodet,podatekdet) "
		+ " values(?,?,?,?,?,?)";
    }

    private static String select() {
	return "Select " + "dokid,stawka,netto,podatek,nettodet,podatekdet "
		+ "FROM RozbicieDok ";
    }

    private static String selectById() {
	return select() + " where dokid = ?";
    }

    /**
     * Uses a named parameter, so it must be run through TSqlDbNamedFactory, not the positional
     * TSqlDbFactory.
     */
    private static String deleteRozbicieDokByDokId() {
	return "DELETE FROM RozbicieDok WHERE DokId=:DokId";
    }

    /**
     * Metoda umożliwia zapis danych RozbicieDok
     *
     * @param xdata Struktura UDR zawierająca dane rozbicia.
     * @param connRes Obiekt konekstu bazy danych.
     * @param autoRelease Jeśli true, połączenie z bazą danych zostanie
     * zamknięte po operacji zapisu.
     * @param log Protokół zdarzeń umożliwiający raportowanie błędów.
     * @param zmiana Jeśli true, aktualizowana jest data zmiany dokumentu.
     * @return Wynik operacji zapisu.
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int writeRozbicieDok(UdrStruct xdata,
	    ISqlDbResource connRes,
	    boolean autoRelease,
	    IEventJournal log, boolean zmiana)
	    throws UdrException, ESqlDbException {

	// Optional fields default to 0. Only dokid is read without a hasField check, so it must be
	// present.
	int stawka = 0;
	if (xdata.hasField("Stawka")) {
	    stawka = xdata.getFieldIntegerValue("Stawka");
	}
	BigDecimal netto = BigDecimal.ZERO;
	if (xdata.hasField("Netto")) {
	    // Each amount goes through checkBigDecimal_15_4 before binding, and any report goes to
	    // log. A missing amount is stored as 0 and skips the check.
	    netto = TSqlDataTruncation.checkBigDecimal_15_4(xdata.getFieldBigDecimalValue("Netto"), log);
	}
	BigDecimal podatek = BigDecimal.ZERO;
	if (xdata.hasField("Podatek")) {
	    podatek = TSqlDataTruncation.checkBigDecimal_15_4(xdata.getFieldBigDecimalValue("Podatek"), log);
	}
	BigDecimal nettodet = BigDecimal.ZERO;
	if (xdata.hasField("NettoDet")) {
	    nettodet = TSqlDataTruncation.checkBigDecimal_15_4(xdata.getFieldBigDecimalValue("NettoDet"), log);
	}
	BigDecimal podatekdet = BigDecimal.ZERO;
	if (xdata.hasField("PodatekDet")) {
	    podatekdet = TSqlDataTruncation.checkBigDecimal_15_4(xdata.getFieldBigDecimalValue("PodatekDet"), log);
	}
	// Index order 1..6 follows the placeholders in Insert().
	ArrayList params = TSqlDbFactory.createEmptyParamList();
	params.add(TSqlDbFactory.createParam(1, xdata.getFieldIntegerValue("dokid")));
	params.add(TSqlDbFactory.createParam(2, stawka));
	params.add(TSqlDbFactory.createParam(3, netto));
	params.add(TSqlDbFactory.createParam(4, podatek));
	params.add(TSqlDbFactory.createParam(5, nettodet));
	params.add(TSqlDbFactory.createParam(6, podatekdet));
	// The Zmiana stamp runs before the insert and with release off, so the connection stays open
	// for the insert. Only the insert honours autoRelease.
	if (zmiana) {
	    String query = "update dok set Zmiana = GETDATE() where dokid = :dokid";
	    ArrayList m_params = new ArrayList<>();
	    m_params.add(TSqlDbNamedFactory.createParam("dokid", xdata.getFieldIntegerValue("dokid")));
	    TSqlDbNamedFactory.writeUpdate(connRes, query, m_params, false);
	}
	// Whatever TSqlDbFactory.write returns is handed back to the caller unchanged.
	int id = TSqlDbFactory.write(connRes, Insert(), params, "", autoRelease);
	return id;
    }

    /**
     * Metoda umożliwia zapis danych RozbicieDok
     *
     * @param xdata Tabela UDR zawierająca dane rozbicia.
     * @param dokId Identyfikator dokumentu dla którego mają zostać zapisane
     * wiersze.
     * @param connRes Obiekt konekstu bazy danych.
     * @param autoRelease Jeśli true, połączenie z bazą danych zostanie
     * zamknięte po operacji zapisu.
     * @param log Protokół zdarzeń umożliwiający raportowanie błędów.
     * @param zmiana Jeśli true, aktualizowana jest data zmiany dokumentu.
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static void writeRozbicieDok(UdrTable xdata,
	    int dokId,
	    ISqlDbResource connRes,
	    boolean autoRelease,
	    IEventJournal log, boolean zmiana)
	    throws UdrException, ESqlDbException {

	// Every statement here runs with release off, and the connection is released once in finally.
	// This holds even if a row fails partway, with earlier rows already written.
	try {
	    // An empty table writes no rows, but the Zmiana stamp below still runs when zmiana is
	    // true.
	    for (int i = 0; i < xdata.getCount(); i++) {
		UdrStruct struct = (UdrStruct) xdata.getValue(i);

		int stawka = 0;
		if (struct.hasField("Stawka")) {
		    stawka = struct.getFieldIntegerValue("Stawka");
		}
		BigDecimal netto = BigDecimal.ZERO;
		if (struct.hasField("Netto")) {
		    netto = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("Netto"), log);
		}
		BigDecimal podatek = BigDecimal.ZERO;
		if (struct.hasField("Podatek")) {
		    podatek = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("Podatek"), log);
		}
		BigDecimal nettodet = BigDecimal.ZERO;
		if (struct.hasField("NettoDet")) {
		    nettodet = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("NettoDet"), log);
		}
		BigDecimal podatekdet = BigDecimal.ZERO;
		if (struct.hasField("PodatekDet")) {
		    podatekdet = TSqlDataTruncation.checkBigDecimal_15_4(struct.getFieldBigDecimalValue("PodatekDet"), log);
		}

		ArrayList params = TSqlDbFactory.createEmptyParamList();
		// The dokId argument is used for every row, and any dokid field inside the structs is
		// ignored.
		params.add(TSqlDbFactory.createParam(1, dokId));
		params.add(TSqlDbFactory.createParam(2, stawka));
		params.add(TSqlDbFactory.createParam(3, netto));
		params.add(TSqlDbFactory.createParam(4, podatek));
		params.add(TSqlDbFactory.createParam(5, nettodet));
		params.add(TSqlDbFactory.createParam(6, podatekdet));
		TSqlDbFactory.write(connRes, Insert(), params, "", false);
	    }
	    // The stamp runs once after all rows rather than per row.
	    if (zmiana) {
		String query = "update dok set Zmiana = GETDATE() where dokid = :dokid";
		ArrayList m_params = new ArrayList<>();
		m_params.add(TSqlDbNamedFactory.createParam("dokid", dokId));
		TSqlDbNamedFactory.writeUpdate(connRes, query, m_params, false);
	    }
	} finally {
	    if (autoRelease) {
		connRes.release();
	    }
	}
    }

    /**
     * Metoda umożliwia odczyt danych z RozbicieDok
     *
     * @param dokId Identyfikator dokumentu.
     * @param connRes Obiekt konekstu bazy danych.
     * @param autoRelease Jeśli true, połączenie z bazą danych zostanie
     * zamknięte po operacji odczytu.
     * @return Tabela UDR z wierszami rozbicia dokumentu.
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static UdrTable selectRozbicieDoc(
	    int dokId,
	    ISqlDbResource connRes,
	    boolean autoRelease)
	    throws ESqlDbException {

	// The read itself runs with release off, so the finally block alone decides whether connRes is
	// released.
	try {
	    ArrayList params = TSqlDbFactory.createEmptyParamList();
	    params.add(TSqlDbFactory.createParam(1, dokId));
	    TBaseUdrTable rozbici = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	    //Tworzenie iteratora rekordów z konwerterem
	    UdrClosableIterator iterator = TSqlDbFactory.readIteratorWithRowConv(connRes, selectById(), params, new TPcmRozbicieDokConverter(), false);
	    while (iterator.next()) {
		rozbici.addElement(iterator.getCurrentValue());
	    }
	    iterator.close();
	    return rozbici;
	} catch (UdrException ex) {//zgłoszenie wyjątku SQL
	    throw new ESqlDbException(ex.getMessage(), ex);
	} finally {
	    if (autoRelease) {
		connRes.release();//Zamknięcie połączenia
	    }
	}
    }

    /**
     * Metoda umożliwia edycję danych z RozbicieDok
     *
     * @param xdata Struktura UDR zawierająca dane rozbicia.
     * @param connRes Obiekt konekstu bazy danych.
     * @param autoRelease Jeśli true, połączenie z bazą danych zostanie
     * zamknięte po operacji zapisu.
     * @param log Protokół zdarzeń umożliwiający raportowanie błędów.
     * @param zmiana Jeśli true, aktualizowana jest data zmiany dokumentu.
     * @throws pl.com.galnolix.sqldb.ESqlDbException
     */
    public static void updateRozbicieDok(UdrStruct xdata,
	    ISqlDbResource connRes,
	    boolean autoRelease,
	    IEventJournal log, boolean zmiana)
	    throws ESqlDbException {

	try {
	    // The SET clause lists only the amount fields present in xdata, so absent columns keep
	    // their stored values. Stawka is never set because it identifies the row.
	    String query = "UPDATE RozbicieDok SET ";
	    ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	    String columnName = "Netto";
	    if (xdata.hasField(columnName)) {
		query += columnName + " = :" + columnName + ", ";
		params.add(TSqlDbNamedFactory.createParam(columnName, TSqlDataTruncation.checkBigDecimal_15_4(xdata.getFieldBigDecimalValue(columnName), log)));
	    }
	    columnName = "Podatek";
	    if (xdata.hasField(columnName)) {
		query += columnName + " = :" + columnName + ", ";
		params.add(TSqlDbNamedFactory.createParam(columnName, TSqlDataTruncation.checkBigDecimal_15_4(xdata.getFieldBigDecimalValue(columnName), log)));
	    }
	    columnName = "NettoDet";
	    if (xdata.hasField(columnName)) {
		query += columnName + " = :" + columnName + ", ";
		params.add(TSqlDbNamedFactory.createParam(columnName, TSqlDataTruncation.checkBigDecimal_15_4(xdata.getFieldBigDecimalValue(columnName), log)));
	    }
	    columnName = "PodatekDet";
	    if (xdata.hasField(columnName)) {
		query += columnName + " = :" + columnName + ", ";
		params.add(TSqlDbNamedFactory.createParam(columnName, TSqlDataTruncation.checkBigDecimal_15_4(xdata.getFieldBigDecimalValue(columnName), log)));
	    }
	    // With no amount fields, nothing is executed and Zmiana is not stamped. The connection is
	    // still released by finally when autoRelease is true.
	    if (params.isEmpty()) {
		return;
	    }
	    // Trimming drops the space after the last comma so the comma becomes the final character.
	    // For example, "UPDATE RozbicieDok SET Netto = :Netto, " becomes "... Netto = :Netto"
	    // followed by a space, where the comma is overwritten.
	    query = query.trim();
	    if (query.endsWith(",")) {//usuń ostatni przecinek
		char[] chars = query.toCharArray();
		chars[chars.length - 1] = ' ';
		query = new String(chars);
	    }
	    // The row key is dokid plus stawka, so xdata must carry both, even though only the amounts
	    // are changed.
	    query += " WHERE dokid = :dokid AND stawka = :stawka";
	    params.add(TSqlDbNamedFactory.createParam("dokid", xdata.getFieldIntegerValue("dokid")));
	    params.add(TSqlDbNamedFactory.createParam("stawka", xdata.getFieldIntegerValue("stawka")));
	    TSqlDbNamedFactory.write(connRes, query, params, "", false);
	    // The stamp runs only after the row update, on the same open connection.
	    if (zmiana) {
		query = "update Dok set Zmiana= GETDATE() where dokid =:dokid";
		ArrayList p = new ArrayList<>();
		p.add(TSqlDbNamedFactory.createParam("dokid", xdata.getFieldIntegerValue("dokid")));
		TSqlDbNamedFactory.write(connRes, query, p, "", false);
	    }
	} catch (UdrException ex) {
	    throw new ESqlDbException(ex.getMessage(), ex);
	} finally {
	    if (autoRelease) {
		connRes.release();//Zamknięcie połączenia
	    }
	}

    }

    /**
     * Metoda do usuwania rozbicia dla danego dokId
     *
     * @param dokId Identyfikator dokumentu.
     * @param connRes Obiekt konekstu bazy danych.
     * @param autoRelease Jeśli true, połączenie z bazą danych zostanie
     * zamknięte po operacji usunięcia.
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static void deleteRozbicieDok(int dokId, ISqlDbResource connRes, boolean autoRelease)
	    throws UdrException, ESqlDbException {
	try {
	    ArrayList params = new ArrayList<>();
	    params.add(TSqlDbNamedFactory.createParam("DokId", dokId));
	    // Removes every breakdown row of the document, whatever its stawka.
	    TSqlDbNamedFactory.write(connRes, deleteRozbicieDokByDokId(), params, "", false);
	} finally {
	    if (autoRelease) {
		connRes.release();//Zamknięcie połączenia
	    }
	}
    }

    /**
     * Klasa umożliwiająca konwersję kolumn i zawartości wiersza tabeli
     * RozbicieDok.
     */
    private static class TPcmRozbicieDokConverter
	    implements UdrRowConverter {

	/**
	 * Output positions 0..5 declared here must match the indices filled in convertRow.
	 */
	@Override
	public UdrColumnMap convertColumnMap(UdrColumnMap original) {
	    UdrColumnMap newMap = UdrFactory.createColumnMap();
	    newMap.put("DokId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
	    newMap.put("Stawka", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
	    newMap.put("Netto", new TUdrColumnMapItem(2, UdrStruct.FieldType.BIGDECIMAL));
	    newMap.put("Podatek", new TUdrColumnMapItem(3, UdrStruct.FieldType.BIGDECIMAL));
	    newMap.put("Nettodet", new TUdrColumnMapItem(4, UdrStruct.FieldType.BIGDECIMAL));
	    newMap.put("Podatekdet", new TUdrColumnMapItem(5, UdrStruct.FieldType.BIGDECIMAL));
	    return newMap;
	}

	@Override
	public Object[] convertRow(UdrColumnMap colMap,
		Object[] originalRow) throws UdrException {

	    // Only slots 0..5 are filled, in the order of the column map above.
	    Object[] newRow = new Object[54];
	    // Key columns go through getKeyIdAsInt so they are stored as int, matching the INTEGER
	    // type in the map.
	    newRow[0] = UdrFactory.getKeyIdAsInt(originalRow[colMap.get("dokid").getColumnNumber()]);
	    newRow[1] = UdrFactory.getKeyIdAsInt(originalRow[colMap.get("Stawka").getColumnNumber()]);
	    // Amount values are copied as returned by the driver, with no truncation check on read.
	    newRow[2] = originalRow[colMap.get("Netto").getColumnNumber()];
	    newRow[3] = originalRow[colMap.get("Podatek").getColumnNumber()];
	    newRow[4] = originalRow[colMap.get("Nettodet").getColumnNumber()];
	    newRow[5] = originalRow[colMap.get("Podatekdet").getColumnNumber()];
	    return newRow;
	}
    }

}
