/*
 * Maps a key made of table code (Tabela), record id (Id) and type string (Typ) to a path (Sciezka)
 * in table Zasob. read returns the matching row as a struct, or null, through
 * ZasobUdrRowConverter. readSciezka builds on read and turns a missing row into an empty string.
 * writeZasob inserts a row and deleteZasob removes rows by the full key. The constants hold table
 * codes and type strings for the Tabela and Typ key columns.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmZasob {

    // kody tabel używane w tabeli zasob:
    public static final int TabUzytkownik = 1061;
    public static final String UzytkownikGIUD = "GUID";
	// kod profilu Shop dla HZC
    public static final short ShopForHzc = 1021;
    /**
     * Unlike the other codes this field is not final, so any code can reassign it at runtime.
     */
    public static int  PCM_BLOKADA_KOD_TABELI = 1073 ; 

    public static final String BpscSyncTyp = "BpscSync";
	// kod tabeli JednostkiMiary dla zasobow BPSC Sync
    public static final short BpscTabelaJm = 11001;
	// kod tabeli Asortyment dla zasobow BPSC Sync
    public static final short BpscTabelaAsort = 11000;

    /**
     * All three key columns must match; a row with the same Id but another Tabela or Typ is not
     * found.
     */
    private static final String MainSelect = "SELECT Sciezka, Id, Typ, Tabela FROM Zasob WHERE Id = :id AND Typ = :typ AND Tabela = :tabela";

    /**
     * Returns "" when read finds no row, so callers cannot tell a missing row from a stored empty
     * path. aCloseResource is forwarded to read, and a UdrException from reading the field is
     * rethrown as ESqlDbException.
     */
    public static String readSciezka(
            int aTabela,
            int aId,
            String aTyp,
            ISqlDbResource aDbResource,
            boolean aCloseResource) throws ESqlDbException {
        try {
            String sciezka = "";
            UdrStruct s = read(aTabela, aId, aTyp, aDbResource, aCloseResource);
            if (s != null) {
                sciezka = s.getFieldStringValue("Sciezka");
            }
            return sciezka;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        }
    }

    public static void deleteZasob(
            int aTabela,
            int aId,
            String aTyp,
            ISqlDbResource aDbResource,
            boolean aCloseResource) throws ESqlDbException {

        // Removes every row with this key; zero matches is not an error at this level.
        String query = "DELETE FROM Zasob WHERE tabela=:tabela AND id=:id AND typ=:typ";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("tabela", aTabela));
        params.add(TSqlDbNamedFactory.createParam("id", aId));
        params.add(TSqlDbNamedFactory.createParam("typ", aTyp));

        TSqlDbNamedFactory.write(aDbResource, query, params, "", aCloseResource);
    }

    public static void writeZasob(
            String Sciezka,
            int Tabela,
            int Id,
            String Typ,
            ISqlDbResource aDbResource,
            boolean aCloseResource) throws ESqlDbException {
        // Inserts without first checking for an existing row with the same key.
        String query = "INSERT INTO Zasob (Sciezka,Tabela,Id,Typ) values(:Sciezka,:Tabela,:Id,:Typ)";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("Sciezka", Sciezka));
        params.add(TSqlDbNamedFactory.createParam("Tabela", Tabela));
        params.add(TSqlDbNamedFactory.createParam("Id", Id));
        params.add(TSqlDbNamedFactory.createParam("Typ", Typ));

        TSqlDbNamedFactory.write(aDbResource, query, params, "", aCloseResource);
    }

    /**
     * Named parameters bind by name, so the order in which they are added to paramList does not
     * matter.
     */
    public static UdrStruct read(int aTabela, int aId, String aTyp, ISqlDbResource aDbResource, boolean aCloseResource) throws ESqlDbException {
        String query = MainSelect;
        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
        paramList.add(TSqlDbNamedFactory.createParam("tabela", aTabela));
        paramList.add(TSqlDbNamedFactory.createParam("id", aId));
        paramList.add(TSqlDbNamedFactory.createParam("typ", aTyp));
        UdrRowConverter conv = new ZasobUdrRowConverter();
        return TSqlDbNamedFactory.readStructOrNullWithRowConv(aDbResource, query, paramList, conv, aCloseResource);
    }

    /**
     * Output layout is Tabela, Id, Typ, Sciezka at indexes 0 to 3, and convertRow fills the same
     * slots. Tabela and Id go through getKeyIdAsInt, and the two strings are copied as they are.
     */
    private static class ZasobUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap aDbColumnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();
            result.put("Tabela", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            result.put("Id", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            result.put("Typ", new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
            result.put("Sciezka", new TUdrColumnMapItem(3, UdrStruct.FieldType.STRING));
            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aDbRow) throws UdrException {
            Object fields[] = new Object[4];
            fields[0] = UdrFactory.getKeyIdAsInt(aDbRow[aColumnMap.get("Tabela").getColumnNumber()]);
            fields[1] = UdrFactory.getKeyIdAsInt(aDbRow[aColumnMap.get("Id").getColumnNumber()]);
            fields[2] = aDbRow[aColumnMap.get("Typ").getColumnNumber()];
            fields[3] = aDbRow[aColumnMap.get("Sciezka").getColumnNumber()];

            return fields;
        }
    };
}
