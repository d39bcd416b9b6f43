/*
 * Reads and writes shop records kept in the Sklep table, mostly joined with Kontrahent on SklepId
 * = KontrId, and returns them as UdrStruct records, integer values, maps or closable iterators
 * built by TSqlDbFactory and TSqlDbNamedFactory. Two row converters turn each joined result row
 * into a fixed-order value array. The plain one yields 28 values with integer ids. The other
 * yields 37 values, adding a warehouse name, contact fields and three description texts, and it
 * reads those texts from the database for every row through the resource it is given. Every method
 * passes its releaseDbResource flag on to the factory call that ends its database work, so the
 * caller decides whether the resource is released once the call is done.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

/*
 *  Moduł dostępu do tabeli Sklep
 */
public class TPcmSklep {

    /**
     * Converter for plain Sklep+Kontrahent rows: it describes 28 columns and types the three id
     * columns as INTEGER, so no identifier factory and no extra database reads are needed.
     */
    public static class TSklepUdrRowConverterCorrected implements UdrRowConverter {

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(
                UdrRowConverter.UdrColumnMap columnMap) {
            // The incoming columnMap is ignored and a new map is built; column numbers come from
            // the order of the puts (SklepId 0, MagId 1, NrSklepu 2, Rola 11, Kontrid 12, Nazwa
            // 13, Skrot 27), so a new column must be inserted at the same position here and in
            // convertRow.
            UdrRowConverter.UdrColumnMap cm = UdrFactory.createColumnMap();
            int i = 0;
            cm.put("SklepId", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("MagId", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("NrSklepu", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("NrSeryjny", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("OstImport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("WymImport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("DataBo", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("KolejnyWDniuBO", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("PelnyImport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("OstEksport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("PotwEksport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("Rola", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));

            cm.put("Kontrid", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("Nazwa", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Kod", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Miasto", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Ulica", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Bank", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Konto", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("NIP", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Telefon", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("KodKarty", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("KartaAktywna", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("TermWaznKarty", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("Zmiana", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("Aktywny", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("PoziomRabatu", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("Skrot", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            return cm;
        }

        /**
         * Reads each value by name from the map passed in, then stores it at the next index of a
         * new array, so the output order matches the column map built above.
         */
        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap,
                Object[] row) throws UdrException {
            // Size 28 equals the number of columns described above; adding a column without
            // enlarging the array makes the last store throw ArrayIndexOutOfBoundsException.
            Object[] valueAr = new Object[28];
            int i = 0;

            // SklepId is passed to getKeyIdAsInt with no null check, so every row must carry a
            // shop id.
            valueAr[i++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("SklepId").getColumnNumber()]);
            // MagId may be NULL in the table (writeSklep stores a typed NULL when the field is
            // missing), so it is converted only when present and stays null otherwise.
            if(row[columnMap.get("MagId").getColumnNumber()] != null)
                valueAr[i++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("MagId").getColumnNumber()]);
            else
                valueAr[i++] = null;
            // From here on, values are copied unchanged; their Java type is whatever the query
            // delivered for that column.
            valueAr[i++] = row[columnMap.get("NrSklepu").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("NrSeryjny").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("OstImport").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("WymImport").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("DataBo").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("KolejnyWDniuBO").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("PelnyImport").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("OstEksport").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("PotwEksport").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Rola").getColumnNumber()];

            // Kontrid goes through the same int conversion as SklepId; since the query joins on
            // S.SklepId = K.KontrId, both ids in a row are equal.
            valueAr[i++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Kontrid").getColumnNumber()]);
            valueAr[i++] = row[columnMap.get("Nazwa").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Kod").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Miasto").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Ulica").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Bank").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Konto").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("NIP").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Telefon").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("KodKarty").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("KartaAktywna").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("TermWaznKarty").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Zmiana").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Aktywny").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("PoziomRabatu").getColumnNumber()];
            valueAr[i++] = row[columnMap.get("Skrot").getColumnNumber()];

            return valueAr;
        }
    }

    /**
     * Converter for fuller shop rows: besides the 28 base columns it adds the warehouse name, five
     * contact fields and three description texts, 37 values in all.
     */
    public static class TSklepUdrRowConverter implements UdrRowConverter {

        /**
         * Resource used by convertRow for the Pcm72KontrOpis lookups; it is the same resource that
         * runs the query, as each read method passes its own dbRes to the constructor.
         */
        ISqlDbResource locDbRes = null;

        public TSklepUdrRowConverter(ISqlDbResource dbRes) {
            locDbRes = dbRes;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(
                UdrRowConverter.UdrColumnMap columnMap) {
            // Positions run 0..36: the 28 base columns keep their indexes, then MagazynNazwa 28,
            // Email 29, Fax 30, NrDomu 31, NrLokalu 32, Poczta 33, Wojewodztwo 34, Powiat 35,
            // Gmina 36.
            UdrRowConverter.UdrColumnMap cm = UdrFactory.createColumnMap();
            int i = 0;
            // SklepId, MagId and Kontrid are declared IDENTIFIER here, while convertRow still
            // stores plain ints for them through getKeyIdAsInt.
            cm.put("SklepId", new TUdrColumnMapItem(i++,UdrStruct.FieldType.IDENTIFIER));
            cm.put("MagId", new TUdrColumnMapItem(i++,UdrStruct.FieldType.IDENTIFIER));
            cm.put("NrSklepu", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("NrSeryjny", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("OstImport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("WymImport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("DataBo", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("KolejnyWDniuBO", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("PelnyImport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("OstEksport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("PotwEksport", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("Rola", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));

            cm.put("Kontrid", new TUdrColumnMapItem(i++,UdrStruct.FieldType.IDENTIFIER));
            cm.put("Nazwa", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Kod", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Miasto", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Ulica", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Bank", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Konto", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("NIP", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Telefon", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("KodKarty", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("KartaAktywna", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("TermWaznKarty", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("Zmiana", new TUdrColumnMapItem(i++,UdrStruct.FieldType.DATE));
            cm.put("Aktywny", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("PoziomRabatu", new TUdrColumnMapItem(i++,UdrStruct.FieldType.INTEGER));
            cm.put("Skrot", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));

            cm.put("MagazynNazwa", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));

            cm.put("Email", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Fax", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("NrDomu", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("NrLokalu", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Poczta", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));

            cm.put("Wojewodztwo", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Powiat", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            cm.put("Gmina", new TUdrColumnMapItem(i++,UdrStruct.FieldType.STRING));
            return cm;
        }

        @Override
        public Object[] convertRow(UdrRowConverter.UdrColumnMap columnMap,
                Object[] row) throws UdrException {
                // The whole conversion sits in one try so that any failure, including a bad cast
                // or a failed description lookup, reaches the caller as UdrException.
                try {
                    // 37 slots match the 37 columns described in convertColumnMap.
                    Object[] valueAr = new Object[37];
                    int i = 0;
                    // The shop id is kept in a local because it is also the key for the three
                    // description lookups at the end.
                    int sklepId = UdrFactory.getKeyIdAsInt(row[columnMap.get("SklepId").getColumnNumber()]);

                    valueAr[i++] = sklepId;
                    // MagId may be NULL, so it is converted only when present, as in the plain
                    // converter.
                    if(row[columnMap.get("MagId").getColumnNumber()] != null)
                        valueAr[i++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("MagId").getColumnNumber()]);
                    else
                        valueAr[i++] = null;
                    valueAr[i++] = row[columnMap.get("NrSklepu").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("NrSeryjny").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("OstImport").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("WymImport").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("DataBo").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("KolejnyWDniuBO").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("PelnyImport").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("OstEksport").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("PotwEksport").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Rola").getColumnNumber()];

                    valueAr[i++] = UdrFactory.getKeyIdAsInt(row[columnMap.get("Kontrid").getColumnNumber()]);
                    valueAr[i++] = row[columnMap.get("Nazwa").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Kod").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Miasto").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Ulica").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Bank").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Konto").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("NIP").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Telefon").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("KodKarty").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("KartaAktywna").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("TermWaznKarty").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Zmiana").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Aktywny").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("PoziomRabatu").getColumnNumber()];
                    valueAr[i++] = row[columnMap.get("Skrot").getColumnNumber()];

                // MagazynNazwa comes only from the LEFT JOIN in readSklepByTime; when the column
                // is missing from the map or NULL (shop without a matching Magazyn row), the value
                // stays null rather than an empty string.
                String magNazwa = null;
                // Checking columnMap.get first avoids calling getColumnNumber on null when the
                // query did not return this column.
                if(columnMap.get("MagazynNazwa") != null && row[columnMap.get("MagazynNazwa").getColumnNumber()] != null) {
                    magNazwa = (String)row[columnMap.get("MagazynNazwa").getColumnNumber()];
                }
                    valueAr[i++] = magNazwa;

                // Unlike MagazynNazwa, the contact fields fall back to an empty string, so
                // consumers of positions 29..33 always get a String.
                String email = "";
                if(columnMap.get("Email") != null && row[columnMap.get("Email").getColumnNumber()] != null) {
                    email = (String)row[columnMap.get("Email").getColumnNumber()];
                }
                    valueAr[i++] = email;

                String fax = "";
                if(columnMap.get("Fax") != null && row[columnMap.get("Fax").getColumnNumber()] != null) {
                    fax = (String)row[columnMap.get("Fax").getColumnNumber()];
                }
                    valueAr[i++] = fax;

                String nrDomu = "";
                if(columnMap.get("NrDomu") != null && row[columnMap.get("NrDomu").getColumnNumber()] != null) {
                    nrDomu = (String)row[columnMap.get("NrDomu").getColumnNumber()];
                }
                    valueAr[i++] = nrDomu;

                String nrLokalu = "";
                if(columnMap.get("NrLokalu") != null && row[columnMap.get("NrLokalu").getColumnNumber()] != null) {
                    nrLokalu = (String)row[columnMap.get("NrLokalu").getColumnNumber()];
                }
                    valueAr[i++] = nrLokalu;

                String poczta = "";
                if(columnMap.get("Poczta") != null && row[columnMap.get("Poczta").getColumnNumber()] != null) {
                    poczta = (String)row[columnMap.get("Poczta").getColumnNumber()];
                }
                    valueAr[i++] = poczta;

                    // Each row costs three extra reads through locDbRes, keyed by the shop id and
                    // the meaning value of the enum constant; iterating 50 shops therefore issues
                    // 150 additional queries besides the main one.
                    Pcm72KontrOpis ko = null;
                    ko = Pcm72KontrOpis.wczytaj(locDbRes, sklepId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWojewodztwo.getWartosc(), false);
                    // A missing description yields an empty string at position 34, so the array
                    // always holds 37 filled slots.
                    if( ko != null)
                        valueAr[i++] = ko.getTekst();
                    else
                        valueAr[i++] = "";

                    // Same lookup for the Powiat text, stored at position 35.
                    ko = Pcm72KontrOpis.wczytaj(locDbRes, sklepId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPowiat.getWartosc(), false);
                    if( ko != null)
                        valueAr[i++] = ko.getTekst();
                    else
                        valueAr[i++] = "";

                    // Same lookup for the Gmina text, stored at position 36, the last slot.
                    ko = Pcm72KontrOpis.wczytaj(locDbRes, sklepId, Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoGmina.getWartosc(), false);
                    if( ko != null)
                        valueAr[i++] = ko.getTekst();
                    else
                        valueAr[i++] = "";

                    return valueAr;
                }
                catch(Throwable ex){
                    // The original Throwable is kept as the cause, so the underlying SQL or cast
                    // error stays visible in the stack trace.
                    throw new UdrException(ex.getMessage(),ex);
                }
        }
    }

    /**
     * Zwraca iterator wskazujący na pierwszy rekord listy sklepów wraz z danymi kontrahenta.
     * <p>
     * Wywołując metodę najpierw należy przejąć obiekt wskazany przez iterator do pola [currentValue],
     * a następnie przesunąć iterator do następnego rekordu:<br>
     * <pre>
     * UdrStruct sklep;
     * while(iterator.next()){
     *      sklep = iterator.getCurrentValue();
     *      // Tu obiekt jest przetwarzany
     * }
     * </pre>
     *
     * @param dbRes Referencja do obiektu obsługującego dostęp do bazy danych.
     * @return Iterator wskazujący na pierwszy rekord tabeli.
     * @throws ESqlDbException W przypadku wystąpienia problemów z dostępem do bazy danych.
     */
    public static UdrClosableIterator readSklep(ISqlDbResource dbRes, boolean releaseDbResource) throws
            ESqlDbException {
        // The comma join acts as an inner join, so a shop without a matching Kontrahent row is
        // skipped; there is no Aktywny filter here, so inactive contractors are included, and
        // every row triggers the three description reads of TSklepUdrRowConverter.
        String sql = "SELECT S.*,Kontrid,Nazwa,Kod,Miasto,Ulica,Bank,Konto,NIP,Telefon,KodKarty,KartaAktywna,TermWaznKarty,Zmiana,Aktywny,PoziomRabatu,Skrot FROM Kontrahent K,Sklep S WHERE K.KontrId=S.SklepId";
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbFactory.createEmptyParamList(),
                new TSklepUdrRowConverter(dbRes), releaseDbResource);
    }

    /**
     * Returns an iterator over shops whose Kontrahent row is active, converted with the fuller
     * converter; the caller must close it.
     */
    public static UdrClosableIterator readAllSklep(ISqlDbResource dbRes, boolean releaseDbResource) throws
            ESqlDbException {
        // Aktywny = 1 limits the result to active contractors; SELECT * returns every column of
        // both tables, and the converter picks the ones it knows by name.
        String sql = "SELECT * FROM Sklep S,Kontrahent K where S.SklepId=K.KontrId and K.Aktywny=1";
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbFactory.createEmptyParamList(),
                new TSklepUdrRowConverter(dbRes), releaseDbResource);
    }

    /**
     * Returns an iterator over active shops whose Kontrahent.Zmiana is strictly later than time,
     * optionally without central-warehouse shops, with the warehouse name added to each row.
     */
    public static UdrClosableIterator readSklepByTime(ISqlDbResource dbRes, IDateTime time,boolean excludeRola2, boolean releaseDbResource) throws
            ESqlDbException {
        // The alias MagazynNazwa is the name TSklepUdrRowConverter looks for; renaming it leaves
        // position 28 null.
        String sql = "SELECT S.*,K.*,Magazyn.Nazwa as MagazynNazwa FROM Sklep S ";
        sql += " JOIN Kontrahent K ";
        sql += " ON (S.SklepId=K.KontrId)";
        // LEFT JOIN keeps shops whose MagId is NULL or has no Magazyn row; such rows get a null
        // warehouse name.
        sql += " LEFT JOIN Magazyn ";
        sql += " ON(s.MagId=Magazyn.MagId)";
        sql+= " WHERE  "
            + " K.Aktywny = 1"
            + " AND K.Zmiana>:dZmiana ";
        if(excludeRola2) {
            // MAGAZYN_CENTRALNY has ordinal 2, so the clause becomes "S.Rola<> 2"; reordering the
            // enum constants changes which shops are excluded.
            sql += " AND S.Rola<> " + RolaField.MAGAZYN_CENTRALNY.ordinal();
        }
        // The time is bound as the named parameter dZmiana, matching the :dZmiana placeholder
        // above.
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dZmiana",time));
        return TSqlDbNamedFactory.readIteratorWithRowConv(dbRes, sql,params,
                new TSklepUdrRowConverter(dbRes),releaseDbResource);
    }

    /**
     * Builds a map between shop ids and shop numbers; keysSklepId picks the direction, e.g. a shop
     * with id 105 and number 3 gives {105=3} when true and {3=105} when false.
     */
    public static Map<Integer, Integer> readMappingSklepIdSklepNr(ISqlDbResource dbRes, boolean keysSklepId, boolean releaseDbResource) throws ESqlDbException, UdrException {
        Map<Integer, Integer> result = new HashMap<Integer, Integer>();

        // No Aktywny filter, so inactive shops are also mapped; the plain converter is used, so no
        // description lookups run.
        String sql = "SELECT * FROM Sklep S,Kontrahent K where S.SklepId=K.KontrId";
        UdrClosableIterator ip = TSqlDbFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbFactory.createEmptyParamList(),
                new TSklepUdrRowConverterCorrected(), releaseDbResource);
        UdrStruct sklep;
        Integer sklepId, sklepNr;
        // The iterator is fully consumed; if two rows share a key (for instance equal NrSklepu
        // when keying by number), HashMap.put keeps the value from the later row.
        while( ip.next() ) {
            sklep = ip.getCurrentValue();

            // getFieldIntegerValue works here because the plain converter stores the ids as ints.
            sklepId = sklep.getFieldIntegerValue("SklepId");
            sklepNr = sklep.getFieldIntegerValue("NrSklepu");

            if( keysSklepId )
                result.put(sklepId, sklepNr);
            else
                result.put(sklepNr, sklepId);
        }
        // The iterator is closed once the loop ends, after the last row has been read.
        ip.close();

        return result;
    }

    /**
     * Same join as readMappingSklepIdSklepNr without an Aktywny filter, returned as an iterator
     * using the plain 28-column converter, so no per-row lookups run; the caller must close it.
     */
    public static UdrClosableIterator readAllSklepCorrected(ISqlDbResource dbRes, boolean releaseDbResource) throws
            ESqlDbException {
        String sql = "SELECT * FROM Sklep S,Kontrahent K where S.SklepId=K.KontrId";
        return TSqlDbFactory.readIteratorWithRowConv(dbRes, sql, TSqlDbFactory.createEmptyParamList(),
            new TSklepUdrRowConverterCorrected(), releaseDbResource);
    }

    /**
     * Zwraca iterator wskazujący na listę sklepów, których
     * parametry uległy zmianie od czasu Zmiana, czyli dane z tabel Kontrahent i Sklep dla rekordów
     * z Kontrahent.Zmiana>=Zmiana oraz KontrId=SklepId
     *
     * @param locDbRes <code>ISqlDbResource</code> Obiekt obsługi dostępu do bazy.
     * @param releaseDbResource
     * @param zmiana <code>IDateTime</code> Data i czas ostatniej synchronizacji.
     * @return <code>UdrCloseableIterator</code> Obiekt iteratora wskazującego na listę
     * sklepów, których parametry uległy zmianie (patrz opis).
     * @throws ESqlDbException
     */
    public static UdrClosableIterator readZmienioneSklepy(ISqlDbResource locDbRes, boolean releaseDbResource, IDateTime zmiana) throws ESqlDbException {
        // The comparison is inclusive, so a record changed exactly at zmiana is returned, unlike
        // the strict > in readSklepByTime.
        String strSql = "SELECT * FROM Sklep S,Kontrahent K where S.SklepId=K.KontrId AND K.Zmiana>=:Zmiana";
        ArrayList plist = TSqlDbNamedFactory.createEmptyParamList();
        plist.add(TSqlDbNamedFactory.createParam("Zmiana",zmiana));
        // The plain converter is used, so rows carry integer ids and none of the extra contact or
        // description fields.
        UdrClosableIterator i = TSqlDbNamedFactory.readIteratorWithRowConv(locDbRes, strSql, plist,
            new TSklepUdrRowConverterCorrected(), releaseDbResource);
        return i;
    }

    /**
        * Zapisuje lub uaktualnia rekord tabeli.
     * <p>
     * Metoda uaktualnia rekord w tabeli o podanym Id. W przypadku gdy nie istnieje w tabeli
        * rekord o podanym Id metoda dopisuje na jego podstawie nowy rekord.
     *
        * @param rekord
        * @param dbRes Referencja do obiektu obsługującego dostęp do bazy danych.
     * @throws ESqlDbException W przypadku wystąpienia problemów z dostępem do bazy danych.
     */
    public static int writeSklep(UdrStruct rekord, ISqlDbResource dbRes, boolean releaseDbResource) throws UdrException,
            ESqlDbException {
        // Builds one named parameter per Sklep column, shared by the count query and by the INSERT
        // or UPDATE that follows.
        ArrayList pList = TSqlDbNamedFactory.createEmptyParamList();

        // SklepId is read without a hasField check; it is both the key of the record and the value
        // returned.
        Integer sklepId = rekord.getFieldIntegerValue("SklepId");
        pList.add(TSqlDbNamedFactory.createParam("SklepId",sklepId));

        // For each optional field, a missing field and a null value are handled alike: either a
        // default value or a typed SQL NULL is bound.
        if(rekord.hasField("MagId") && rekord.getFieldIntegerValue("MagId") != null) {
            pList.add(TSqlDbNamedFactory.createParam("MagId",rekord.getFieldIntegerValue("MagId")));
        }
        else{
            // The NULL parameter carries its SQL type, so the driver can bind NULL for an INTEGER
            // column.
            pList.add(TSqlDbNamedFactory.createNullParam("MagId",ISqlDbStatementBaseParam.ParamType.INTEGER));
        }

        if(rekord.hasField("NrSklepu") && rekord.getFieldIntegerValue("NrSklepu") != null) {
            pList.add(TSqlDbNamedFactory.createParam("NrSklepu",rekord.getFieldIntegerValue("NrSklepu")));
        }
        else{
            // A missing shop number defaults to 1, not NULL.
            pList.add(TSqlDbNamedFactory.createParam("NrSklepu",1));
        }

        if(rekord.hasField("NrSeryjny") && rekord.getFieldStringValue("NrSeryjny") != null) {
            pList.add(TSqlDbNamedFactory.createParam("NrSeryjny",rekord.getFieldStringValue("NrSeryjny")));
        }
        else{
            // A missing serial number is stored as an empty string.
            pList.add(TSqlDbNamedFactory.createParam("NrSeryjny",""));
        }

        if(rekord.hasField("OstImport") && rekord.getFieldDateValue("OstImport") != null) {
            pList.add(TSqlDbNamedFactory.createParam("OstImport",rekord.getFieldDateValue("OstImport")));
        }
        else{
            // Date fields without a value are bound as TIMESTAMP NULLs.
            pList.add(TSqlDbNamedFactory.createNullParam("OstImport",ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }

        if(rekord.hasField("WymImport") && rekord.getFieldDateValue("WymImport") != null) {
            pList.add(TSqlDbNamedFactory.createParam("WymImport",rekord.getFieldDateValue("WymImport")));
        }
        else{
            pList.add(TSqlDbNamedFactory.createNullParam("WymImport",ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }

        if(rekord.hasField("DataBo") && rekord.getFieldDateValue("DataBo") != null) {
            pList.add(TSqlDbNamedFactory.createParam("DataBo",rekord.getFieldDateValue("DataBo")));
        }
        else{
            pList.add(TSqlDbNamedFactory.createNullParam("DataBo",ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }

        if(rekord.hasField("KolejnyWDniuBo") && rekord.getFieldIntegerValue("KolejnyWDniuBo") != null) {
            pList.add(TSqlDbNamedFactory.createParam("KolejnyWDniuBo",rekord.getFieldIntegerValue("KolejnyWDniuBo")));
        }
        else{
            pList.add(TSqlDbNamedFactory.createNullParam("KolejnyWDniuBo",ISqlDbStatementBaseParam.ParamType.INTEGER));
        }

        if(rekord.hasField("PelnyImport") && rekord.getFieldIntegerValue("PelnyImport") != null) {
            pList.add(TSqlDbNamedFactory.createParam("PelnyImport",rekord.getFieldIntegerValue("PelnyImport")));
        }
        else{
            // A missing PelnyImport defaults to 1.
            pList.add(TSqlDbNamedFactory.createParam("PelnyImport",1));
        }

        if(rekord.hasField("OstEksport") && rekord.getFieldDateValue("OstEksport") != null) {
            pList.add(TSqlDbNamedFactory.createParam("OstEksport",rekord.getFieldDateValue("OstEksport")));
        }
        else{
            pList.add(TSqlDbNamedFactory.createNullParam("OstEksport",ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }

        if(rekord.hasField("PotwEksport") && rekord.getFieldDateValue("PotwEksport") != null) {
            pList.add(TSqlDbNamedFactory.createParam("PotwEksport",rekord.getFieldDateValue("PotwEksport")));
        }
        else{
            pList.add(TSqlDbNamedFactory.createNullParam("PotwEksport",ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }

        // A missing role defaults to 0, the ordinal of RolaField.SKLEP_W_SIECI.
        if( rekord.hasField("Rola") && rekord.getFieldIntegerValue("Rola") != null)
            pList.add(TSqlDbNamedFactory.createParam("Rola",rekord.getFieldIntegerValue("Rola")));
        else
            pList.add(TSqlDbNamedFactory.createParam("Rola",0));

        // Counting rows with this SklepId decides between INSERT and UPDATE.
        String sql = "SELECT Count(*) AS Count FROM Sklep WHERE SklepId=:SklepId";
        ArrayList plist = TSqlDbNamedFactory.createEmptyParamList();
        plist.add(TSqlDbNamedFactory.createParam("SklepId", sklepId));
        // The count read passes false for releasing, so the resource stays available for the write
        // that follows; the result is read by the alias Count.
        UdrStruct udrOut = TSqlDbNamedFactory.readStructWithRowConv(dbRes, sql, pList, null, "", false);
        // Zero rows leads to an INSERT; any other count leads to an UPDATE by SklepId.
        if(udrOut.getFieldIntegerValue("Count")==0){
            sql = "INSERT INTO Sklep(SklepId,MagId,NrSklepu,NrSeryjny,OstImport,WymImport,DataBo,KolejnyWDniuBo,PelnyImport,OstEksport,PotwEksport,Rola) ";
            sql += "VALUES(:SklepId,:MagId,:NrSklepu,:NrSeryjny,:OstImport,:WymImport,:DataBo,:KolejnyWDniuBo,:PelnyImport,:OstEksport,:PotwEksport,:Rola)";
            // On this branch the method returns whatever write returns, not sklepId.
            return TSqlDbNamedFactory.write(dbRes, sql, pList, "", releaseDbResource);
        }
        else {
        // The UPDATE sets every column except SklepId, so fields missing from rekord overwrite
        // stored values with the defaults or NULLs chosen above (e.g. a record without Rola resets
        // it to 0).
        sql = "UPDATE Sklep SET MagId=:MagId,NrSklepu=:NrSklepu,NrSeryjny=:NrSeryjny,"+
                "OstImport=:OstImport,WymImport=:WymImport,DataBo=:DataBo,KolejnyWDniuBo=:KolejnyWDniuBo,"+
                "PelnyImport=:PelnyImport,OstEksport=:OstEksport,PotwEksport=:PotwEksport,"+
                "Rola=:Rola " +
                "WHERE SklepId=:SklepId";

            // The write result is not used here; the method falls through and returns sklepId.
            TSqlDbNamedFactory.write(dbRes, sql, pList, "", releaseDbResource);
        }

        return sklepId;
    }

    /**
     * Usuwa rekord z tabeli.
     * <p>
     * @param sklepId Identyfikator sklepu.
     * @param dbRes Referencja do obiektu obsługującego dostęp do bazy danych.
     * @throws ESqlDbException W przypadku wystąpienia problemów z dostępem do bazy danych.
     */
    public static void deleteSklep(int sklepId, ISqlDbResource dbRes, boolean releaseDbResource) throws ESqlDbException{
        // POWIAZANIESKLEP rows pointing at the shop are removed before the Sklep row itself, so
        // none is left referring to a deleted shop id.
        String sql1 = "DELETE FROM POWIAZANIESKLEP WHERE SklepId=:SklepId";
        ArrayList params1 = TSqlDbNamedFactory.createEmptyParamList();
        params1.add(TSqlDbNamedFactory.createParam("SklepId", sklepId));

        String sql2 = "DELETE FROM Sklep WHERE SklepId=:SklepId";

        // Only the second delete receives the releaseDbResource flag.
        TSqlDbNamedFactory.write(dbRes, sql1, params1,"",false);

        // The second statement gets its own parameter list with the same single SklepId value.
        ArrayList params2 = TSqlDbNamedFactory.createEmptyParamList();
        params2.add(TSqlDbNamedFactory.createParam("SklepId", sklepId));

        TSqlDbNamedFactory.write(dbRes, sql2, params2,"",releaseDbResource);
    }

    /**
     * Reads only Sklep columns with no converter; the result is null when no row has this id.
     */
    public static UdrStruct readSklepById(int sklepId,ISqlDbResource dbRes, boolean releaseDbResource) throws ESqlDbException {
        String sql = "SELECT * FROM Sklep WHERE SklepId = :sklepId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("sklepId", sklepId));
        UdrStruct rekord = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, params, null, releaseDbResource);
        return rekord;
    }

    /**
     * Joined with Kontrahent, so the result is null both when the shop is missing and when it has
     * no Kontrahent row.
     */
    public static UdrStruct readSklepAllDataById(int sklepId,ISqlDbResource dbRes, boolean releaseDbResource) throws ESqlDbException {
        String sql = "SELECT * FROM Sklep S,Kontrahent K WHERE s.SklepId = :sklepId AND S.SklepId = K.KontrId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("sklepId", sklepId));
        UdrStruct rekord = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, params, null, releaseDbResource);
        return rekord;
    }

    /**
     * Looks the shop up by NrSklepu instead of by id; only Sklep columns are returned, or null
     * when no row matches.
     */
    public static UdrStruct readSklepByNumber(int number,ISqlDbResource dbRes, boolean releaseDbResource) throws ESqlDbException {
        String sql = "SELECT * FROM Sklep WHERE NrSklepu = :Number";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("Number", number));
        UdrStruct rekord = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, params, null, releaseDbResource);
        return rekord;
    }

    /**
     * Returns the warehouse id of a shop; the value is read as an identifier through idFactory and
     * turned back into an int by the same factory.
     */
    public static Integer readMagIdBySklepId(int sklepId, ISqlDbResource localDbRes, boolean releaseDbResource, IUdrIdFactory idFactory) throws ESqlDbException, UdrException{
        String sql = "SELECT MagId FROM Sklep WHERE SklepId = :sklepId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("sklepId", sklepId));
        UdrStruct rekord = TSqlDbNamedFactory.readStructOrNullWithRowConv(localDbRes, sql, params, TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("MagId", idFactory), releaseDbResource);

        // A missing shop row is reported by throwing ESqlDbException with the shop id in the
        // message, not by returning null.
        if( rekord == null )
            throw new ESqlDbException("Brak magazynu przypisanego do sklepu o Id=" + sklepId);
        else
            return idFactory.getIntFromId(rekord.getFieldIdentifierValue("MagId"));
    }

    public static Integer readSklepIdByMagId(int magId,ISqlDbResource dbRes, boolean releaseDbResource, IUdrIdFactory idFactory) throws ESqlDbException, UdrException {
        // Finds shops with this MagId through a subquery and keeps only active contractors, so a
        // warehouse whose shops are all inactive counts as having none.
        String sql = "select KontrId from Kontrahent where KontrId in (SELECT SklepId FROM Sklep WHERE MagId=:magId) and Aktywny = 1";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("magId", magId));
        UdrStruct rekord = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, params, TSqlDbNamedFactory.createOneUdrIdentifierRowConverter("KontrId", idFactory), releaseDbResource);
        // No matching active shop leads to ESqlDbException naming the warehouse id.
        if(rekord == null) {
            throw new ESqlDbException("Brak sklepu powi\u0105zanego z magazynem o Id = " + magId + ".");
        } else {
            return idFactory.getIntFromId(rekord.getFieldIdentifierValue("KontrId"));
        }
    }

    /*
     * Wartości pola Sklep.Rola odpowiadają pozycjom (ordinal) stałych.
     */
    public enum RolaField {
        /**
         * Ordinal 0; writeSklep stores this value when a record has no role.
         */
        SKLEP_W_SIECI,
        SKLEP_FRANCZYZOWY,
        /**
         * Ordinal 2; readSklepByTime can exclude rows with this role, so new constants must be
         * appended after it to keep stored values meaningful.
         */
        MAGAZYN_CENTRALNY
    }

    /**
     * Returns the highest NrSklepu in the table, or 0 when the read returns no row.
     */
    public static Integer readMaxShopNumber(ISqlDbResource localDbRes, boolean releaseDbResource) throws ESqlDbException, UdrException {
        try {
            String sql = "SELECT MAX(NrSklepu) AS MaxNumer FROM Sklep";
            String fieldName = "MaxNumer";
            // The one-int converter reads the MaxNumer column and stores it under the same name,
            // which the lookup below relies on.
            UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(localDbRes, sql, TSqlDbNamedFactory.createEmptyParamList(),
                TSqlDbNamedFactory.createOneIntUdrRowConverter(fieldName,fieldName), releaseDbResource);

            if (result == null) {
                return 0;
            } else {
                return result.getFieldIntegerValue(fieldName);
            }
        } finally {
            // When releaseDbResource is true, the resource is released in finally whether the read
            // succeeds or throws.
            if (releaseDbResource) {
                localDbRes.release();
            }
        }
    }
}
