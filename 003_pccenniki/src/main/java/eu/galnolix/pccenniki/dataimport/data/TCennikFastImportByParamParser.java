/*
 * Imports a workbook in which each sheet carries one parameter. The sheet name selects the
 * database column, a header row maps each column from colSklepId onward to a shop id, and each
 * later row gives a ware id plus one value per shop. Values are gathered into multi-row native
 * INSERT statements. A ware and shop pair not seen before is inserted into CennikImportPoz. A pair
 * already inserted on an earlier sheet goes into a second builder based on
 * NSQL_INSERT_PARAM_FIRST_PART_TMP. At the end of each sheet those pending rows are copied into
 * the sheet's column with an UPDATE join and then deleted. The import framework drives the work
 * through handleNewSheet, handleNewRow, handleNewCell, handleEndOfSheet and finally
 * handleImportFinished.
 */
package eu.galnolix.pccenniki.dataimport.data;

import eu.galnolix.excelimport.IImportHandler;
import eu.galnolix.excelimport.TCell;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TStringBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.poi.ss.util.CellReference;

public class TCennikFastImportByParamParser implements IImportHandler {

    private TJPASession session;
    private String paramName;
    private String wareId;
    private String firstInsertPart;
    private String firstInsertPartTmp;
    private TStringBuilder queryForInsert;
    private TStringBuilder queryForInsertTmp;
    /**
     * Holds every ware and shop pair inserted so far. It lasts across sheets and is cleared only
     * in handleImportFinished.
     */
    private Set<MultiKey> cache;
    private TCennikFastImportFormat format;
    private Map<Integer, Long> columnIndex2MarketId;
    private Map<String, String> paramName2DbColumn;
    private boolean headerRow;
    private int marketCellIndex;
    private int wareIdCellIndex;
    /**
     * Counts values appended to both builders together and drives the batch flush at 800.
     */
    private int queriesCounter;
    /**
     * rowIndex is the nr written with each inserted row and grows with every appended value across
     * the whole import.
     */
    private long marketId, cennikImportId, rowIndex;

    public TCennikFastImportByParamParser(TJPASession session, TCennikImport cennikImport,
            TCennikFastImportFormat format) {
        this.session = session;
        this.format = format;
        marketCellIndex = CellReference.convertColStringToIndex(format.getColSklepId());
        wareIdCellIndex = CellReference.convertColStringToIndex(format.getColId());
        cache = new HashSet<>();
        columnIndex2MarketId = new HashMap<>();
        cennikImportId = cennikImport.getCennikImportId();
        queryForInsert = new TStringBuilder();
        queryForInsertTmp = new TStringBuilder();
        initializeParamName2DbColumn();
    }

    private void initializeParamName2DbColumn() {
        paramName2DbColumn = TCennikImportPoz.createParamName2DbColumn();
    }

    @Override
    public void handleNewSheet(String sheetName) {
        // ?5 is a placeholder for the parameter column, filled in once the sheet name has been
        // resolved.
        firstInsertPart = "INSERT INTO CennikImportPoz"
                + "(cennikImportId,sklepId,cku,?5,nr,status) values";
        // paramName is still from the previous sheet here, so the pending-row header is set up
        // only from the second processed sheet onward. On the first sheet no pair can already be
        // cached from an earlier sheet.
        if (paramName != null) {
            firstInsertPartTmp = TCennikImportPoz.NSQL_INSERT_PARAM_FIRST_PART_TMP;
        }
        // Sheet names are matched in lower case; an unknown name aborts the import with an error.
        paramName = paramName2DbColumn.get(sheetName.toLowerCase());
        if (paramName == null) {
            throw new RuntimeException("Plik importu niezgodny z formatem: <b>"
                    + "Parametry na osobnych arkuszach" + "</b> !!!");
        }
        firstInsertPart = firstInsertPart.replace("?5", paramName);
        // The insert builder is reset to the new header, because the column differs for each
        // sheet.
        queryForInsert.getBuilder().setLength(0);
        queryForInsert.append(firstInsertPart);
        if (firstInsertPartTmp != null) {
            firstInsertPartTmp = firstInsertPartTmp.replace("?5", "wartosc");
            // The pending builder is not reset for each sheet, and flushAndClear leaves the header
            // in it, so the header is added only when it is not already present.
            if (!queryForInsertTmp.getBuilder().toString().contains(firstInsertPartTmp)) {
                queryForInsertTmp.append(firstInsertPartTmp);
            }
        }
    }

    @Override
    public void handleNewCell(TCell cell) {
        Object cellValue = cell.getCellValue();
        int cellIndex = cell.getCellIndex();
        // Header-row cells left of the shop column are ignored; at or right of it, each cell's
        // text gives the shop id for that column.
        if (headerRow && cellIndex >= marketCellIndex) {
            columnIndex2MarketId.put(cellIndex, readMarketId(cellValue));
        } else if (!headerRow && cellIndex >= wareIdCellIndex) {
            if (cellIndex == wareIdCellIndex) {
                wareId = String.valueOf(cellValue);
            } else {
                // Every data column must have a shop id from the header row; a missing entry
                // cannot be unboxed into the primitive long.
                marketId = columnIndex2MarketId.get(cellIndex);
                MultiKey key = new MultiKey(wareId, marketId);
                cellValue = convertValueToAppriopriate(cellValue);
                // A pair seen on an earlier sheet goes to the pending builder to update the
                // existing row; a new pair is inserted and remembered.
                if (cache.contains(key)) {
                    appendQueryValues(wareId, marketId, cellValue, queryForInsertTmp);
                    flushAndClearIfNecessary(queryForInsertTmp, firstInsertPartTmp);
                } else {
                    appendQueryValues(wareId, marketId, cellValue, queryForInsert);
                    cache.add(key);
                    flushAndClearIfNecessary(queryForInsert, firstInsertPart);
                }
                queriesCounter++;
            }
        }
    }

    private Object convertValueToAppriopriate(Object cellValue) {
        Object value = null;
        // Only values accepted by validBigDecimal are converted; any other value becomes null. The
        // two special parameters cast the value to Double.
        if (TObjectUtil.validBigDecimal(cellValue)) {
            if ("statusZam".equalsIgnoreCase(paramName)) {
                // A status of -1 becomes null; any other value is truncated to a Short.
                if (((Double) cellValue).intValue() != -1) {
                    value = new Short(((Double) cellValue).shortValue());
                }
            } else if ("doKiedyPrzyjecie".equalsIgnoreCase(paramName)) {
                // The whole number is shifted down by 25569 and turned from days into
                // milliseconds. For example, 25570 gives 86400000 ms. A value of exactly 25569
                // gives 0 and stays null.
                long t = (((Double) cellValue).longValue() - 25569)
                        * 24 * 60 * 60 * 1000;
                if (t != 0) {
                    value = DateUtil.dateInYYYYMMDD(new Date(t));
                }
            } else {
                value = TObjectUtil.fromObject(cellValue);
            }
        }
        return value;
    }

    private void appendQueryValues(String wareId, long marketId, Object cellValue,
            TStringBuilder query) {
        String queryPart = "(?1,?2,'?3',?4)";
        // Only the CennikImportPoz builder gets nr and status, six values per row; the other
        // builder gets four. rowIndex is still pre-incremented for every call, so nr values can
        // skip numbers.
        if (query.toString().contains("CennikImportPoz")) {
            queryPart = queryPart.replace("?4", "?4,?5,?6");
        }
        query.append(TJPASession.getQueryParameterized(queryPart, cennikImportId, marketId, toSqlStringLiteralContent(wareId), cellValue, ++rowIndex, TCennikImportPoz.RekordStatus.POPRAWNY.getValue()));
        // A comma is added while the counter is below 800. The value appended at 800 gets none,
        // and flushAndClear removes any trailing comma.
        query.append((queriesCounter < 800) ? "," : "");
    }

    private static String toSqlStringLiteralContent(String value) {
        // Doubling single quotes keeps a ware id inside the quoted '?3' literal.
        return value == null ? null : value.replace("'", "''");
    }

    private void flushAndClearIfNecessary(TStringBuilder query, String firstInsertPart) {
        // The counter is raised after this check, so 801 values reach the first flush and 800 each
        // later one. When a flush happens, the other builder is flushed too if it holds rows, and
        // the counter restarts.
        if (queriesCounter > 0 && queriesCounter == 800) {
            flushAndClear(query, firstInsertPart);
            flushIfHasRows(queryForInsert, this.firstInsertPart);
            flushIfHasRows(queryForInsertTmp, firstInsertPartTmp);
            queriesCounter = 0;
        }
    }

    private void flushIfHasRows(TStringBuilder query, String firstInsertPart) {
        // Only a builder longer than its header holds values; a null header means that builder is
        // not in use.
        if (firstInsertPart != null && query.getBuilder().length() > firstInsertPart.length()) {
            flushAndClear(query, firstInsertPart);
        }
    }

    /**
     * Metoda wykonuje przygotowane zapytania i czyści obiekt przechowujący
     * zapytanie tak aby móc zbudować kolejne zapytanie.
     * <p>
     * Uwaga! metoda ma za zadanie obsłużyc tylko jedno zapytanie, zatem czy
     * warunek wykonania tej metody jest spełniony trzeba sprawdzać warunkiem
     * if.
     *
     * @param query Zawiera obiekt, który zawiera zbudowane czesciowo zapytanie.
     */
    private void flushAndClear(TStringBuilder query, String firstInsertPart) {
        String sql = query.toString();
        // Exactly one trailing comma is removed before the statement is run.
        if (sql.endsWith(",")) {
            sql = sql.substring(0, sql.length() - 1);
        }
        session.executeNativeQuery(sql);
        query.getBuilder().setLength(0);
        // The header is put back so that later values can be appended straight away.
        query.append(firstInsertPart);
    }

    private Long readMarketId(Object cellValue) {
        String value = String.valueOf(cellValue);
        // The text before the first hyphen is used, with spaces removed; "12 - X" gives 12.
        return Long.valueOf(value.split("-")[0].replace(" ", ""));
    }

    @Override
    public void handleNewRow(int rowIndex) {
        headerRow = isHeaderRow(rowIndex);
    }

    private boolean isHeaderRow(int rowIndex) {
        // On a parameter sheet, wierszPocz marks the header row of shop ids, not the first data
        // row.
        return format.getWierszPocz() == rowIndex;
    }

    @Override
    public void handleEndOfRow(int rowIndex) {
    }

    @Override
    public void handleEndOfSheet(String sheetName) {
        // Values left over from the last partial batch are written before the pending rows are
        // applied.
        if (queriesCounter != 0) {
            flushIfHasRows(queryForInsert, firstInsertPart);
            flushIfHasRows(queryForInsertTmp, firstInsertPartTmp);
            queriesCounter = 0;
        }
        if (firstInsertPartTmp != null) {
            // Values for this column are stored as yyyymmdd numbers, so the UPDATE converts them
            // with SQL Server style 112; other columns are copied as they are.
            if (paramName.equals("doKiedyPrzyjecie")) {
                session.executeNativeQuery("UPDATE CennikImportPoz SET ?1 = ?2 FROM CennikImportParamPoz  "
                        + "WHERE CennikImportPoz.cennikImportId = CennikImportParamPoz.cennikImportId AND  "
                        + "CennikImportPoz.sklepId = CennikImportParamPoz.sklepId AND  "
                        + "CennikImportPoz.cku = CennikImportParamPoz.cku  ", paramName,
                        "convert(datetime, convert(varchar(20),convert(int, CennikImportParamPoz.wartosc)), 112)");
            } else {
                session.executeNativeQuery("UPDATE CennikImportPoz SET ?1 = ?2 FROM CennikImportParamPoz  "
                        + "WHERE CennikImportPoz.cennikImportId = CennikImportParamPoz.cennikImportId AND  "
                        + "CennikImportPoz.sklepId = CennikImportParamPoz.sklepId AND  "
                        + "CennikImportPoz.cku = CennikImportParamPoz.cku  ", paramName,
                        "CennikImportParamPoz.wartosc");
            }
            // Pending rows for this import are removed once applied, so the next sheet starts with
            // none.
            session.executeNativeQuery("DELETE FROM CennikImportParamPoz where cennikImportId = ?1",
                    cennikImportId);
        }
    }

    @Override
    public void handleImportFinished() {
        // After this the column map is empty, so a further sheet would fail the name lookup in
        // handleNewSheet.
        cache.clear();
        columnIndex2MarketId.clear();
        paramName2DbColumn.clear();
    }

    @Override
    @SuppressWarnings("fallthrough")
    public boolean isSheetToBoProcessed(String sheetName) {
        // The listed sheet names are skipped; every other sheet is imported.
        switch (sheetName) {
            case "Cena.Zak.":
            case "Cena.Det.":
            case "Cena.Hurt.":
            case "Cena.Dod.":
            case "Cena.Noc.":
            case "Stan":
            case "Stawka.Vat":
                return false;
            default:
                return true;
        }
    }
}
