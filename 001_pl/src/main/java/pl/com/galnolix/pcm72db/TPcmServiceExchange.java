/*
 * Reads TDeServiceDocInfo records and shift-open payment documents for one kasaid over a date
 * range cut to whole days, and deletes the rows tied to one document. Both readers bind their
 * parameters, stream rows through a row converter that reshapes each database row into a fixed
 * column layout, and collect the resulting UdrStruct values into a list. Both rethrow UdrException
 * and EInvalidDateTimeException as ESqlDbException. Each of the three database methods takes a
 * release flag; when it is true, the resource is released in a finally block whether the call
 * succeeds or throws, so callers passing false keep ownership and must release it themselves.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.pcm72dataexchange.IDeServiceDocInfo;
import pl.com.galnolix.pcm72dataexchange.TDeServiceDocInfo;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmServiceExchange {
    /**
     * Positional query: parameter 1 binds znaczenie, 2 typdok, 3 and 4 the inclusive bounds on
     * dok.data, and 5 kasaid. Only documents with Aktywny=1 that also have a dokkasa row for that
     * kasaid qualify.
     */
    private static String selectSubselectTekstDok() {
        return "SELECT tekst , dokid "
            + " FROM tekstdok WHERE znaczenie = ? AND "
            + "dokid IN "
            + " (SELECT dokid FROM dok WHERE typdok = ? AND "
            + " dok.data >= ? and dok.data<= ? "
            + "AND  dok.Aktywny=1 AND dokid IN (Select dokid from dokkasa where kasaid  = ?))"
            ;
    }
    
    /**
     * Same as selectSubselectTekstDok without the typdok filter, so every later parameter moves
     * down one place: 1 znaczenie, 2 and 3 the date bounds, 4 kasaid.
     */
    private static String selectSubselectTekstDokAll() {
        return "SELECT tekst , dokid "
            + " FROM tekstdok WHERE znaczenie = ? AND "
            + "dokid IN "
            + " (SELECT dokid FROM dok WHERE dok.data >= ? and dok.data<= ? "
            + "AND  dok.Aktywny=1 AND dokid IN (Select dokid from dokkasa where kasaid  = ?))"
            ;
    }
    
    /**
     * Turns each (tekst, dokid) row into a five-column row of Type, posid, premiumId, time and
     * dokid by splitting tekst on semicolons.
     */
    private static class TTextDokRecordUdrRowConverter implements UdrRowConverter{

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
            // The incoming map is ignored; the positions set here must match the indexes that
            // convertRow fills in newRow.
            UdrColumnMap ncm = UdrFactory.createColumnMap();
            ncm.put("Type", 0, UdrStruct.FieldType.STRING);
            ncm.put("posid", 1, UdrStruct.FieldType.INTEGER);
            ncm.put("premiumId", 2, UdrStruct.FieldType.INTEGER);
            ncm.put("time", 3, UdrStruct.FieldType.STRING);
            ncm.put("dokid", 4, UdrStruct.FieldType.INTEGER);
            return ncm;
        }

        @Override
        public Object[] convertRow(UdrColumnMap ncm, Object[] row) throws UdrException {
            Object[] subs = null;
            // The source columns are looked up by the names from the query's select list, tekst
            // and dokid, not by the output names.
            String tekst_subs = (row[ncm.get("tekst").getColumnNumber()].toString());
            // String.split drops trailing empty strings, so a text ending in one or more
            // semicolons yields fewer pieces than it has fields.
            subs = tekst_subs.split(";");
            Object[] newRow = new Object[5];
            // With two pieces, for example "10:15;7", the row becomes Type "RT", posid -1,
            // premiumId 7, time "10:15", plus the row's own dokid.
            if (subs.length == 2) {
                newRow[0] = "RT";
                newRow[1] = -1;
                newRow[2] = TNumbersFactory.createNumber(subs[1].toString()).asInt();
                newRow[3] = subs[0].toString();
                newRow[4] = TNumbersFactory.createNumber(row[ncm.get("dokid").getColumnNumber()].toString()).asInt(); 
                
            } else if (subs.length == 4) {
                // With four pieces, the fields map in order to Type, posid, premiumId and time, so
                // "A;3;7;10:15" gives "A", 3, 7, "10:15".
                newRow[0] = subs[0].toString();
                newRow[1] = TNumbersFactory.createNumber(subs[1].toString()).asInt();
                newRow[2] = TNumbersFactory.createNumber(subs[2].toString()).asInt();
                newRow[3] = subs[3].toString();
                newRow[4] = TNumbersFactory.createNumber(row[ncm.get("dokid").getColumnNumber()].toString()).asInt();
            }else {
                // Any other piece count yields a placeholder row with Type "Empty", an empty time
                // and -1 for every id, including dokid. The caller therefore still gets one struct
                // for each database row.
                newRow[0] = "Empty";
                newRow[1] = -1;
                newRow[2] = -1;
                newRow[3] = "";
                newRow[4] = -1;
            }
            return newRow;
        }
        
    }

    /**
     * Named-parameter query returning dokid, data and uzid for documents of one kasaid that carry
     * a tekstdok row with the given znaczenie and tekst. Results are filtered by typdok, opcja1,
     * opcja2 and an inclusive date range, and ordered by ascending dokid.
     */
    private static String selectIncorrectPaymentOnShiftOpen() {
        String sql = "select "
                + "D.dokid, D.data, D.uzid "
            + "from dok D "
            + "join dokkasa DK on (D.dokid = DK.dokid and kasaid = :kasaid) "
            + "join tekstdok TD on (D.dokid = TD.dokid and TD.znaczenie = :znaczenie and TD.tekst = :tekst) "
            + "where D.typdok = :typdok "
                + "and D.opcja1 = :opcja1 "
                + "and D.opcja2=:opcja2 "
                + "and D.data>=:start and D.data<=:stop "
            + "order by D.dokid";
        
        return sql;
    }
    
    /**
     * NADPISYWANIE CZASU TO 00:00:00
     */
    private static IDateTime removeTime(IDateTime date) throws EInvalidDateTimeException{
        // Rebuilds the value from year, month and day only, so a value at 14:30 on some day
        // becomes 00:00:00 of that same day. Both range bounds therefore compare against midnight.
        return TDateTimeFactory.createDateTime(date.getYear(), date.getMonth(),date.getDay());
    }

    /**
     * Metoda czyta rekordy z tabeli tekstów dokumentów
     *
     * @return ArrayList<UdrStruct>
     * @throws ESqlDbException
     */
    public static ArrayList<UdrStruct> readTextDokRecord(IDateTime dataOd, IDateTime dataDo, Integer typDok, int kasaId, ISqlDbResource resource, boolean release) throws ESqlDbException {
        ArrayList<UdrStruct> wynik = new ArrayList<>();
        try {
            ArrayList<Object> listaParametrow = TSqlDbFactory.createEmptyParamList();
            String sql = "";
            // A null typDok selects the query without the typdok filter, and the parameter
            // positions shift to match. Parameter 1, the znaczenie value, is fixed at 16 in both
            // branches.
            if (typDok != null) {
                listaParametrow.add(TSqlDbFactory.createParam(1, 16));
                listaParametrow.add(TSqlDbFactory.createParam(2, typDok));
                listaParametrow.add(TSqlDbFactory.createParam(3, removeTime(dataOd)));
                listaParametrow.add(TSqlDbFactory.createParam(4, removeTime(dataDo)));        
                listaParametrow.add(TSqlDbFactory.createParam(5, kasaId));
                sql = selectSubselectTekstDok();
            } else {
                listaParametrow.add(TSqlDbFactory.createParam(1, 16)); 
                listaParametrow.add(TSqlDbFactory.createParam(2, removeTime(dataOd)));
                listaParametrow.add(TSqlDbFactory.createParam(3, removeTime(dataDo)));        
                listaParametrow.add(TSqlDbFactory.createParam(4, kasaId));           
                sql = selectSubselectTekstDokAll();
                
            }
            // Rows pass through the converter before they become UdrStruct values, so fields are
            // read below by the converter's output names rather than by the database column names.
            UdrClosableIterator it = TSqlDbFactory.readIteratorWithRowConv(resource, sql, listaParametrow, new TTextDokRecordUdrRowConverter(), false);
            while (it.next()) {
                UdrStruct value = it.getCurrentValue();

                // Whether or not typDok is 21 and Type is "RT", the struct is built from the same
                // time, dokid, premiumId and posid fields. Placeholder rows from the converter are
                // appended as well.
                if (typDok != null && (typDok == 21) && value.getFieldStringValue("Type").equals("RT")) {
                    int premiumId = value.getFieldIntegerValue("premiumid");
                    wynik.add(new TDeServiceDocInfo(
                            value.getFieldStringValue("time"), value.getFieldIntegerValue("dokid"), premiumId, value.getFieldIntegerValue("posid")).asUdr());
                }else{
                    //sprawdzić jakie są gdy premiumId rózny od 0 lub brak.
                    int premiumId = value.getFieldIntegerValue("premiumid");

                        wynik.add(new TDeServiceDocInfo(
                                value.getFieldStringValue("time"), value.getFieldIntegerValue("dokid"), premiumId, value.getFieldIntegerValue("posid")).asUdr());
                        }
    
            }
            it.close();
        } catch (EInvalidDateTimeException | UdrException ex) {
            // Date-building and conversion errors are wrapped with their cause kept, so callers
            // only have to handle ESqlDbException.
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            // Runs on success and on failure alike; with release false, the resource stays open
            // for the caller.
            if (release) {
                resource.release();
            }
        }
        return wynik;
    }
    
    
    public static ArrayList<UdrStruct> serviceReadIncorrectPaymentOnShiftOpen(
            IDateTime dataOd, IDateTime dataDo,
            int kasaId, ISqlDbResource resource, boolean release) throws ESqlDbException{

        ArrayList<UdrStruct> out = new ArrayList<>();
        try {
            ArrayList<Object> params = TSqlDbNamedFactory.createEmptyParamList();

            // Only kasaid and the day-truncated range vary between calls. The other filters are
            // fixed: znaczenie 31, empty tekst, typdok 54, opcja1 0 and opcja2 1.
            params.add(TSqlDbNamedFactory.createParam("kasaid", kasaId));
            params.add(TSqlDbNamedFactory.createParam("znaczenie", 31));
            params.add(TSqlDbNamedFactory.createParam("tekst", ""));
            params.add(TSqlDbNamedFactory.createParam("typdok", 54));
            params.add(TSqlDbNamedFactory.createParam("opcja1", 0));
            params.add(TSqlDbNamedFactory.createParam("opcja2", 1));


            params.add(TSqlDbNamedFactory.createParam("start", removeTime(dataOd)));
            params.add(TSqlDbNamedFactory.createParam("stop", removeTime(dataDo)));

            // The anonymous converter keeps three columns. It turns dokid and uzid into ints
            // through their text form and passes data through unchanged.
            UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectIncorrectPaymentOnShiftOpen(), params, new UdrRowConverter() {

                @Override
                public UdrColumnMap convertColumnMap(UdrColumnMap cm) {
                    UdrColumnMap nmc = UdrFactory.createColumnMap();
                    // Output positions 0 to 2 must match the nrow indexes filled in convertRow.
                    nmc.put("dokid", 0, UdrStruct.FieldType.INTEGER);
                    nmc.put("uzid", 1, UdrStruct.FieldType.INTEGER);
                    nmc.put("data", 2, UdrStruct.FieldType.DATE);
                    return nmc;
                }

                @Override
                public Object[] convertRow(UdrColumnMap ncm, Object[] row) throws UdrException {
                    Object[] nrow = new Object[3];
                    nrow[0] = TNumbersFactory.createNumber(row[ncm.get("dokid").getColumnNumber()].toString()).asInt();
                    nrow[1] = TNumbersFactory.createNumber(row[ncm.get("uzid").getColumnNumber()].toString()).asInt();                
                    nrow[2] = row[ncm.get("data").getColumnNumber()];
                    return nrow;
                }
            }, false);
            // Each row becomes one UdrStruct in the list, kept in the query's dokid order.
            while (it.next()) {
                out.add(it.getCurrentValue());
            }

            it.close();
        }catch (EInvalidDateTimeException | UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (release) {
                resource.release();
            }
        }
        
        return out;
    }
    
    
    /**
     * Deletes the rows keyed by dokId from six dependent tables, running one statement at a time,
     * each with a fresh parameter list. The dok row itself is not touched by these statements.
     */
    public static void clearTableAroundDok(int dokId, ISqlDbResource rs, boolean release) throws ESqlDbException{
        String sql_arr[] = new String[] {
            "DELETE FROM DokKasa WHERE dokid = ?",
            "DELETE FROM DokKontr WHERE dokid = ?",
            "DELETE FROM DokWaluta WHERE dokid = ?",
            "DELETE FROM RozbicieDok WHERE dokid = ?",
            "DELETE FROM PozDok WHERE dokid = ?",
            "DELETE FROM TekstDok WHERE dokid = ?",
        };
        try{
            // Statements run in array order. If one throws, the remaining statements do not run
            // and the exception propagates, while the finally block still honours release.
            for(String str : sql_arr){
                ArrayList<Object> params = TSqlDbFactory.createEmptyParamList();
                params.add(TSqlDbFactory.createParam(1, dokId));
                TSqlDbFactory.write(rs, str, params, "", false);
            }
        }finally{
            if(release){
                rs.release();
            }
        }
    }
    
    /**
     * Wraps an existing UdrStruct, such as one returned by readTextDokRecord, in a
     * TDeServiceDocInfo.
     */
    public static IDeServiceDocInfo createDataExchangeServiceDocumentListItem(UdrStruct struct) throws UdrException {
        return new TDeServiceDocInfo(struct);
    } 
}
