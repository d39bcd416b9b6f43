package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmTowar {

    /**
     * Builds one named parameter per Towar column and writes the row through saveTowarForSynch.
     * The fields read without a hasField check must be present in the struct. Optional fields that
     * are missing are sent as typed SQL NULLs, not skipped, so every named parameter in the
     * statement is always bound.
     */
    public static int writeTowarForSynch(UdrStruct towar, ISqlDbResource userResource, String skipQuery, boolean closeResouce) throws Exception {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        boolean foundTowId = false;

        // TowId is the only field that is left out of the list when absent. foundTowId records
        // this choice for the statement selection and the return value below.
        if (towar.hasField("TowId")) {
            params.add(TSqlDbNamedFactory.createParam("TowId", towar.getFieldIntegerValue("TowId")));
            foundTowId = true;
        }
        params.add(TSqlDbNamedFactory.createParam("AsId", towar.getFieldIntegerValue("AsId")));
        params.add(TSqlDbNamedFactory.createParam("JMId", towar.getFieldIntegerValue("JMId")));
        params.add(TSqlDbNamedFactory.createParam("Nazwa", towar.getFieldStringValue("Nazwa")));
        params.add(TSqlDbNamedFactory.createParam("Skrot", towar.getFieldStringValue("Skrot")));
        params.add(TSqlDbNamedFactory.createParam("Kod", towar.getFieldStringValue("Kod")));
        params.add(TSqlDbNamedFactory.createParam("TypTowaru", towar.getFieldIntegerValue("TypTowaru")));
        params.add(TSqlDbNamedFactory.createParam("Indeks1", towar.getFieldStringValue("Indeks1")));
        params.add(TSqlDbNamedFactory.createParam("Indeks2", towar.getFieldStringValue("Indeks2")));
        params.add(TSqlDbNamedFactory.createParam("Opis1", towar.getFieldStringValue("Opis1")));
        params.add(TSqlDbNamedFactory.createParam("Opis2", towar.getFieldStringValue("Opis2")));
        params.add(TSqlDbNamedFactory.createParam("Opis3", towar.getFieldStringValue("Opis3")));
        params.add(TSqlDbNamedFactory.createParam("Opis4", towar.getFieldStringValue("Opis4")));
        params.add(TSqlDbNamedFactory.createParam("TermWazn", towar.getFieldIntegerValue("TermWazn")));
        params.add(TSqlDbNamedFactory.createParam("Marza", towar.getFieldBigDecimalValue("Marza")));
        params.add(TSqlDbNamedFactory.createParam("HurtRabat", towar.getFieldBigDecimalValue("HurtRabat")));
        params.add(TSqlDbNamedFactory.createParam("NocNarzut", towar.getFieldBigDecimalValue("NocNarzut")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaMarzy", towar.getFieldIntegerValue("OpcjaMarzy")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaRabatu", towar.getFieldIntegerValue("OpcjaRabatu")));
        params.add(TSqlDbNamedFactory.createParam("OpcjaNarzutu", towar.getFieldIntegerValue("OpcjaNarzutu")));
        params.add(TSqlDbNamedFactory.createParam("CenaEw", towar.getFieldBigDecimalValue("CenaEw")));
        params.add(TSqlDbNamedFactory.createParam("CenaDet", towar.getFieldBigDecimalValue("CenaDet")));
        params.add(TSqlDbNamedFactory.createParam("CenaHurt", towar.getFieldBigDecimalValue("CenaHurt")));
        params.add(TSqlDbNamedFactory.createParam("CenaNoc", towar.getFieldBigDecimalValue("CenaNoc")));
        params.add(TSqlDbNamedFactory.createParam("CenaDod", towar.getFieldBigDecimalValue("CenaDod")));
        //Pole StatusCeny zapisywane jest w kolumnie CenaOtwarta
        params.add(TSqlDbNamedFactory.createParam("CenaOtwarta", towar.getFieldIntegerValue("StatusCeny")));
        params.add(TSqlDbNamedFactory.createParam("PoziomCen", towar.getFieldIntegerValue("PoziomCen")));
        params.add(TSqlDbNamedFactory.createParam("PrefPLU", towar.getFieldIntegerValue("PrefPLU")));
        params.add(TSqlDbNamedFactory.createParam("Stawka", towar.getFieldIntegerValue("Stawka")));
        params.add(TSqlDbNamedFactory.createParam("IleWZgrzewce", towar.getFieldBigDecimalValue("IleWZgrzewce")));
        params.add(TSqlDbNamedFactory.createParam("IleWCalosci", towar.getFieldBigDecimalValue("IleWCalosci")));
        params.add(TSqlDbNamedFactory.createParam("KodZgrzewki", towar.getFieldStringValue("KodZgrzewki")));
        params.add(TSqlDbNamedFactory.createParam("Aktywny", towar.getFieldIntegerValue("Aktywny")));
        params.add(TSqlDbNamedFactory.createParam("Waga", towar.getFieldIntegerValue("Waga")));
        params.add(TSqlDbNamedFactory.createParam("Szerokosc", towar.getFieldIntegerValue("Szerokosc")));
        params.add(TSqlDbNamedFactory.createParam("Wysokosc", towar.getFieldIntegerValue("Wysokosc")));
        params.add(TSqlDbNamedFactory.createParam("Glebokosc", towar.getFieldIntegerValue("Glebokosc")));
        params.add(TSqlDbNamedFactory.createParam("CKU", towar.getFieldStringValue("CKU")));
        params.add(TSqlDbNamedFactory.createParam("BlokDostawcow", towar.getFieldIntegerValue("BlokDostawcow")));
        params.add(TSqlDbNamedFactory.createParam("BlokCenyZak", towar.getFieldIntegerValue("BlokCenyZak")));
        params.add(TSqlDbNamedFactory.createParam("BlokCenSp", towar.getFieldIntegerValue("BlokCenSp")));
        params.add(TSqlDbNamedFactory.createParam("BlokZmian", towar.getFieldIntegerValue("BlokZmian")));
        params.add(TSqlDbNamedFactory.createParam("Rezerwa1", towar.getFieldStringValue("Rezerwa1")));
        params.add(TSqlDbNamedFactory.createParam("Rezerwa2", towar.getFieldStringValue("Rezerwa2")));
        // Each optional field gets a NULL of the matching column type (INTEGER, NUMBER, STRING or
        // TIMESTAMP) when missing, so the parameter type stays the same whether a value is present
        // or not.
        if (towar.hasField("KatId")) {
            params.add(TSqlDbNamedFactory.createParam("KatId", towar.getFieldIntegerValue("KatId")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("KatId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("Producent")) {
            params.add(TSqlDbNamedFactory.createParam("Producent", towar.getFieldIntegerValue("Producent")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Producent", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("ArtId")) {
            params.add(TSqlDbNamedFactory.createParam("ArtId", towar.getFieldIntegerValue("ArtId")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("ArtId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("CentrTowId")) {
            params.add(TSqlDbNamedFactory.createParam("CentrTowId", towar.getFieldIntegerValue("CentrTowId")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("CentrTowId", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("Akcyzowy")) {
            params.add(TSqlDbNamedFactory.createParam("Akcyzowy", towar.getFieldIntegerValue("Akcyzowy")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Akcyzowy", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("SledzPartii")) {
            params.add(TSqlDbNamedFactory.createParam("SledzPartii", towar.getFieldIntegerValue("SledzPartii")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("SledzPartii", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("MaxCenaZak")) {
            params.add(TSqlDbNamedFactory.createParam("MaxCenaZak", towar.getFieldBigDecimalValue("MaxCenaZak")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("MaxCenaZak", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (towar.hasField("PrzeliczJM")) {
            params.add(TSqlDbNamedFactory.createParam("PrzeliczJM", towar.getFieldStringValue("PrzeliczJM")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("PrzeliczJM", ISqlDbStatementBaseParam.ParamType.STRING));
        }
        if (towar.hasField("NrDrukarki")) {
            params.add(TSqlDbNamedFactory.createParam("NrDrukarki", towar.getFieldIntegerValue("NrDrukarki")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("NrDrukarki", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        if (towar.hasField("Cena5")) {
            params.add(TSqlDbNamedFactory.createParam("Cena5", towar.getFieldBigDecimalValue("Cena5")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Cena5", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (towar.hasField("Cena6")) {
            params.add(TSqlDbNamedFactory.createParam("Cena6", towar.getFieldBigDecimalValue("Cena6")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Cena6", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (towar.hasField("ProgPromocji")) {
            params.add(TSqlDbNamedFactory.createParam("ProgPromocji", towar.getFieldBigDecimalValue("ProgPromocji")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("ProgPromocji", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (towar.hasField("ZmianaIstotna")) {
            params.add(TSqlDbNamedFactory.createParam("ZmianaIstotna", towar.getFieldDateValue("ZmianaIstotna")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("ZmianaIstotna", ISqlDbStatementBaseParam.ParamType.TIMESTAMP));
        }
        // The server clock is used instead of the local clock, so Zmiana and ZmianaKk20Synch come
        // from the same source as other writers of the database. A null result stops the write
        // before anything is sent.
        IDateTime dateTime = TSqlDbNamedFactory.readServerTime(userResource, false);
        if (dateTime == null) {
            throw new ESqlDbException("Błąd przy odczycie daty z serwera");
        }
        //Czas serwera przesunięty o 150 ms
        dateTime.addMiliseconds(150);
        // The same shifted timestamp goes into both Zmiana and ZmianaKk20Synch, so the row is
        // written with the two columns equal.
        params.add(TSqlDbNamedFactory.createParam("Zmiana", dateTime));
        params.add(TSqlDbNamedFactory.createParam("ZmianaKk20Synch", dateTime));

        // When TowId comes from the struct, the write gets an empty skip query, the given TowId is
        // returned, and the result of write is ignored. Otherwise skipQuery is passed on and the
        // caller receives whatever write returns.
        if (foundTowId) {
            // saveTowarForSynch receives foundTowId, so the statement it builds has to match
            // whether the TowId parameter is in the list. The TowId parameter is added only when
            // the field exists.
            TSqlDbNamedFactory.write(userResource, saveTowarForSynch(foundTowId), params, "", closeResouce);
            return towar.getFieldIntegerValue("TowId");
        } else {
            return TSqlDbNamedFactory.write(userResource, saveTowarForSynch(foundTowId), params, skipQuery, closeResouce);
        }
    }

    /**
     * Nothing is deleted. The product is only marked inactive by setting Aktywny to 0, so rows
     * that refer to its TowId stay valid.
     */
    public static void deleteTowar(Integer towId, ISqlDbResource userResource, boolean closeResource) throws ESqlDbException {
        final String sql = "UPDATE Towar SET Aktywny=0 WHERE TowId=:TowId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("TowId", towId));
        TSqlDbNamedFactory.write(userResource, sql, params, "", closeResource);
    }

    /**
     * Returns an empty table when data has 4 or fewer elements. Otherwise data[2] and data[3]
     * become Min and Max with the decimal point moved by 2. Example: "1.5" becomes 150, assuming
     * moveDecimalPoint(2) multiplies by 100. PoziomCen is always set to 1. Any failure while
     * parsing, including an unparseable number, is rethrown as UdrException.
     */
    public static UdrTable dodajWidelkiRabatu(String data[]) throws UdrException {
        TBaseUdrTable result = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        if (data.length > 3) {
            try {
                INumber min = TNumbersFactory.createNumber(data[2]).moveDecimalPoint(2);
                INumber max = TNumbersFactory.createNumber(data[3]).moveDecimalPoint(2);
                //Tworzenie nowego wiersza
                TBasicUdrStruct wiersz = new TBasicUdrStruct();
                wiersz.addIntegerValue("PoziomCen", 1);
                wiersz.addBigDecimalValue("Min", min.asBigDecimal());
                wiersz.addBigDecimalValue("Max", max.asBigDecimal());
                result.addElement(wiersz);
            } catch (Throwable e) {
                throw new UdrException(e.getMessage(), e);
            }
        }
        return result;
    }

    /**
     * Adds the product to the Istw table for every warehouse in Magazyn. Stock, block, minimum and
     * maximum are all 0, and CenaMag is the given price. Warehouses that already have an Istw row
     * for this product are skipped, so repeated calls do not insert duplicates.
     */
    public static void addProductToIstw(int towId, BigDecimal price, ISqlDbResource userResource, boolean closeResource) throws ESqlDbException {
        try {
            UdrClosableIterator it;
            try {
                // Every call inside uses false for closing, so the resource stays open across the
                // whole loop. It is released at most once, in the finally block, and only when
                // closeResource is set.
                it = TSqlDbNamedFactory.readIteratorWithRowConv(userResource, "SELECT MagId FROM Magazyn", TSqlDbNamedFactory.createEmptyParamList(), null, false);
            } catch (ESqlDbException e) {
                throw new ESqlDbException("Błąd podczas pobierania identyfikatorów magazynów przy dodawaniu towaru do tabeli istw: " + e.getMessage(), e);
            }
            //Utworzenie listy magazynów
            List<Integer> magazynList = new ArrayList<>();
            try {
                while (it.next()) {
                    UdrStruct wiersz = it.getCurrentValue();
                    magazynList.add(wiersz.getFieldIntegerValue("MagId"));
                }
            } catch (UdrException e) {
                throw new ESqlDbException("Błąd podczas tworzenia listy identyfikatorów magazynów przy dodawaniu towaru do tabeli istw: " + e.getMessage(), e);
            }
            //Zapis wiersza w IstW
            final String sqlIstw = "INSERT INTO Istw(TowId,MagId,StanMag,BlokadaMag,CenaMag,StanMin,StanMax) "
                    + " VALUES (:towId,:magId,0,0,:cenaMag,0,0)";
            try {
                for(Integer magId: magazynList) {
                    // A null result means the product has no Istw row in this warehouse yet. Only
                    // then is a row inserted.
                    UdrStruct towarMag = towarMag(towId, magId, userResource, false);
                    if (towarMag == null) {
                        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                        params.add(TSqlDbNamedFactory.createParam("towId", towId));
                        params.add(TSqlDbNamedFactory.createParam("magId", magId));
                        params.add(TSqlDbNamedFactory.createParam("cenaMag", price));
                        TSqlDbNamedFactory.write(userResource, sqlIstw, params, "", false);
                    }
                }
            } catch (UdrException e) {
                throw new ESqlDbException("Błąd podczas zapisu towaru do tabeli istw: " + e.getMessage(), e);
            }
        } finally {
            if (closeResource) {
                userResource.release();
            }
        }
    }

    private static String saveKodDod() {
        return "INSERT INTO KodDod(TowId,Kolejnosc,Skrot,Kod,PoziomCen,PrefPLU,IleWKodzie,TypKodu)"
                + " VALUES(:TowId,:Kolejnosc,:Skrot,:Kod,:PoziomCen,:PrefPLU,:IleWKodzie,:TypKodu)";
    }

    /**
     * Inserts one additional code. TowId, Kolejnosc, Skrot, Kod, PoziomCen and PrefPLU must be
     * present in the struct. IleWKodzie and TypKodu are bound as NULL when missing. The result of
     * write is returned unchanged.
     */
    public static int writeKodDod(UdrStruct kodDod, ISqlDbResource userResource, boolean closeResource) throws UdrException, ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

        params.add(TSqlDbNamedFactory.createParam("TowId", kodDod.getFieldIntegerValue("TowId")));
        params.add(TSqlDbNamedFactory.createParam("Kolejnosc", kodDod.getFieldIntegerValue("Kolejnosc")));
        params.add(TSqlDbNamedFactory.createParam("Skrot", kodDod.getFieldStringValue("Skrot")));
        params.add(TSqlDbNamedFactory.createParam("Kod", kodDod.getFieldStringValue("Kod")));
        params.add(TSqlDbNamedFactory.createParam("PoziomCen", kodDod.getFieldIntegerValue("PoziomCen")));
        params.add(TSqlDbNamedFactory.createParam("PrefPLU", kodDod.getFieldIntegerValue("PrefPLU")));
        if (kodDod.hasField("IleWKodzie")) {
            params.add(TSqlDbNamedFactory.createParam("IleWKodzie", kodDod.getFieldBigDecimalValue("IleWKodzie")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("IleWKodzie", ISqlDbStatementBaseParam.ParamType.NUMBER));
        }
        if (kodDod.hasField("TypKodu")) {
            params.add(TSqlDbNamedFactory.createParam("TypKodu", kodDod.getFieldIntegerValue("TypKodu")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("TypKodu", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        return TSqlDbNamedFactory.write(userResource, saveKodDod(), params, "", closeResource);
    }

    private static String deleteKodDod() {
        return "DELETE FROM KodDod WHERE TowId=:TowId";
    }

    /**
     * Deletes every additional code of the product, whatever its type, and leaves no rows to
     * renumber.
     */
    public static void deleteKodDodForTowar(int towId, ISqlDbResource userResource, boolean closeResource) throws UdrException, ESqlDbException {
        final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("TowId", towId));
        TSqlDbNamedFactory.write(userResource, deleteKodDod(), params, "", closeResource);
    }
    
    /**
     * Usuwa kody dodatkowe towaru o podanym {@code TowId}
     * 
     * @param towId identyfikator towaru dla którego ma nastąpić usunięcie kodów dodatkowych
     * @param byTypKodu {@code true}, jeśli usuwanie ma być wykonane tylko dla kodów o typie -1 (z przenumerowaniem pozostałych), {@code false} - w przeciwnym wypadku
     * @param zpfResource zasób, za pomocą którego będzie wykonane usuwanie
     * @param close Zamknięcie przekazanego zasobu, po wykonaniu operacji
     * @throws UdrException
     * @throws ESqlDbException 
     */
    public static void deleteKodDodForTowar(final int towId, final boolean byTypKodu, final ISqlDbResource zpfResource, final boolean close) throws UdrException, ESqlDbException {
        try {
            String sql = "DELETE FROM KodDod WHERE TowId=:towId";

            ArrayList parametry = TSqlDbNamedFactory.createEmptyParamList();

            //Dodanie parametru
            parametry.add(TSqlDbNamedFactory.createParam("towId", towId));

            //Dodanie konkretnego typu kodu
            if(byTypKodu){
                // With byTypKodu only codes of type -1 are deleted. Without it every additional
                // code of the product is removed and nothing is renumbered.
                sql += " AND TypKodu=:typKodu";
                parametry.add(TSqlDbNamedFactory.createParam("typKodu", -1));
            }

            //Wykonanie
            TSqlDbNamedFactory.write(zpfResource, sql, parametry, "", false);

            //Dodatkowe wykonanie przy wybranym typie
            if(byTypKodu){
                //Wykonanie update dla pola Kolejnosc, aby nie pojawiła się przerwa w numeracji dla pozostałych kodów dodatkowych
                String sqlKolejnosc = "SELECT Kolejnosc FROM KodDod WHERE TowId = :towId ORDER BY Kolejnosc";
                // Renumbering runs only when byTypKodu is true, after the type -1 rows are
                // deleted. It reads the remaining Kolejnosc values in ascending order, so
                // positions are reassigned in their old relative order.
                ArrayList parametryKolejnosc = TSqlDbNamedFactory.createEmptyParamList();

                //Dodanie parametrów
                parametryKolejnosc.add(TSqlDbNamedFactory.createParam("towId", towId));

                //Iterator
                UdrClosableIterator uci = TSqlDbNamedFactory.readIteratorWithRowConv(zpfResource, sqlKolejnosc, parametryKolejnosc, null, false);

                //Updatowanie pola Kolejnosc
                String sqlUpdate = "UPDATE KodDod SET Kolejnosc = :kolejnoscNew WHERE TowId = :towId AND Kolejnosc = :kolejnoscOld";
                // The counter starts at 0 and is incremented before use, so the first remaining
                // code gets Kolejnosc 1. Example: remaining 1,3,4 become 1,2,3. A row is never
                // moved to a higher number, because the new value is never above the old one.
                int i = 0;
                
                while(uci.next()){
                    //Inkrementowanie
                    i++;
                    UdrStruct us = uci.getCurrentValue();
                    Integer kolejnosc = us.getFieldIntegerValue("Kolejnosc");
                    ArrayList parametryUpdate = TSqlDbNamedFactory.createEmptyParamList();

                    //Dodanie parametrów
                    parametryUpdate.add(TSqlDbNamedFactory.createParam("towId", towId));
                    parametryUpdate.add(TSqlDbNamedFactory.createParam("kolejnoscOld", kolejnosc));
                    parametryUpdate.add(TSqlDbNamedFactory.createParam("kolejnoscNew", i));
                    
                    // Each update matches on the old Kolejnosc of one row. Because new values only
                    // go down and rows are taken in ascending order, a row already renumbered is
                    // not hit again by a later update, as long as Kolejnosc is unique per TowId.
                    TSqlDbNamedFactory.write(zpfResource, sqlUpdate, parametryUpdate, "", false);
                }
            }
        } finally {
            if (close) {
                zpfResource.release();
            }
        }
    }

    /**
     * Pobiera ilość kodów dodatkowych towaru o określonym identyfikatorze
     *
     * @param userResource
     * @param closeResource
     * @param towId
     * @return
     * @throws UdrException
     * @throws ESqlDbException
     */
    public static int getKodDodCountForTowar(ISqlDbResource userResource, boolean closeResource, final int towId) throws ESqlDbException, UdrException {
        // A missing result row is treated as 0 codes. The resource is released in finally only
        // when closeResource is true, including when the read fails.
        try {
            final String sql = "SELECT COUNT(*) AS KodDodCount FROM KodDod WHERE TowId=:towId";
            final ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("towId", towId));
            //Wykonanie
            UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(userResource, sql, params, null, false);
            // COUNT(*) normally returns one row, so this branch only guards against the read
            // helper returning null.
            if (udrStruct == null) {
                return 0;
            }
            return udrStruct.getFieldIntegerValue("KodDodCount");
        } finally {
            if (closeResource) {
                userResource.release();
            }
        }
    }

    private static String saveDostawca() {
        return "INSERT INTO Dostawca(KontrId,TowId,CenaZak,RabatOdWart,Narzucany) VALUES(:KontrId,:TowId,:CenaZak,:RabatOdWart,:Narzucany)";
    }

    /**
     * Inserts one supplier row for a product. KontrId, TowId, CenaZak and RabatOdWart must be
     * present in the struct. Narzucany is bound as an INTEGER NULL when missing.
     */
    public static int writeDostawca(UdrStruct dostawca, ISqlDbResource userResource, boolean closeResource) throws UdrException, ESqlDbException {
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();

        params.add(TSqlDbNamedFactory.createParam("KontrId", dostawca.getFieldIntegerValue("KontrId")));
        params.add(TSqlDbNamedFactory.createParam("TowId", dostawca.getFieldIntegerValue("TowId")));
        params.add(TSqlDbNamedFactory.createParam("CenaZak", dostawca.getFieldBigDecimalValue("CenaZak")));
        params.add(TSqlDbNamedFactory.createParam("RabatOdWart", dostawca.getFieldBigDecimalValue("RabatOdWart")));
        if (dostawca.hasField("Narzucany")) {
            params.add(TSqlDbNamedFactory.createParam("Narzucany", dostawca.getFieldIntegerValue("Narzucany")));
        } else {
            params.add(TSqlDbNamedFactory.createNullParam("Narzucany", ISqlDbStatementBaseParam.ParamType.INTEGER));
        }
        return TSqlDbNamedFactory.write(userResource, saveDostawca(), params, "", closeResource);
    }

    private static String deleteDostawca() {
        return "DELETE FROM Dostawca WHERE TowId=:TowId";
    }
}
