package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmPowiazanie {

    /**
     * Returns null when the product has no row in Powiazanie. Unlike the other methods in this
     * class it uses a positional parameter.
     */
    public static UdrStruct readOpakIdByTowid(Integer towId, ISqlDbResource resource, boolean release) throws ESqlDbException{
        String sql="SELECT OpakId FROM Powiazanie WHERE Towid=?";
        ArrayList list = TSqlDbFactory.createEmptyParamList();
        list.add(TSqlDbFactory.createParam(1,towId));
        return TSqlDbFactory.readStructOrNullWithRowConv(resource, sql, list, null, release);
    }
    
    public static Integer readOpakIdByTowidToInteger(Integer towId, ISqlDbResource resource, boolean release) throws ESqlDbException, UdrException{
        // The release flag is passed down, so the resource is already released before OpakId is
        // read from the returned struct.
        UdrStruct opakId = readOpakIdByTowid(towId,resource,release);
        if(opakId != null)
           return opakId.getFieldIntegerValue("OpakId");
        return null;
    }

    /**
     * TowId, OpakId, IleWOpak and Tandem must all be present, otherwise UdrException is thrown
     * before anything is written.
     */
    public static void writePowiazanie(UdrStruct struct, ISqlDbResource db, boolean release) throws UdrException, ESqlDbException {
        String sql = "INSERT INTO Powiazanie (TowId,OpakId,IleWOpak,Tandem) "+
                "VALUES (:TowId,:OpakId,:IleWOpak,:Tandem)";
        ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
        list.add(TSqlDbNamedFactory.createParam("TowId", struct.getFieldIntegerValue("TowId")));
        list.add(TSqlDbNamedFactory.createParam("OpakId", struct.getFieldIntegerValue("OpakId")));
        list.add(TSqlDbNamedFactory.createParam("IleWOpak", struct.getFieldBigDecimalValue("IleWOpak")));
        list.add(TSqlDbNamedFactory.createParam("Tandem", struct.getFieldIntegerValue("Tandem")));
        // Release happens inside write; there is no finally here, so a UdrException thrown while
        // building the parameters leaves the resource unreleased even with release=true.
        TSqlDbNamedFactory.write(db, sql, list, "", release);
    }
    
    /**
     * Usunięcie POWIĄZANIA dla danego OPAKOWANIA (Opakowanie może być 
     * POWIĄZANE z wieloma TOWAROWAMI). 
     * @param opakId ID OPAKOWANIA do usunięcia
     * @param db     zasób bazodanowy, z którego korzystamy
     * @param release informacja, czy zasób ma zostać zwolniony na koniec (true)
     * @throws ESqlDbException 
     */
    public static void deletePowiazanieForOpakowanie(Integer opakId, ISqlDbResource db, boolean release) throws ESqlDbException {
        // Removes the links between this packaging and all products that use it.
        String sql = "DELETE FROM Powiazanie WHERE OpakId=:opakId";
        ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
        list.add(TSqlDbNamedFactory.createParam("opakId", opakId));
        TSqlDbNamedFactory.write(db, sql, list, "", release);
    }
    
    /**
     * Usunięcie POWIĄZANIA dla danego TOWARU (Towar może posiadać tylko jedno OPAKOWANIE).
     * @param towId  ID towaru, dla którego usuwamy rekord z tabeli Powiazanie
     * @param db     zasób bazodanowy, z którego korzystamy
     * @param release informacja, czy zasób ma zostać zwolniony na koniec (true)
     * @throws ESqlDbException 
     */
    public static void deletePowiazanieForTowar(Integer towId, ISqlDbResource db, boolean release) throws ESqlDbException {
        String sql = "DELETE FROM Powiazanie WHERE TowId=:towId";
        ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
        list.add(TSqlDbNamedFactory.createParam("towId", towId));
        TSqlDbNamedFactory.write(db, sql, list, "", release);
    }

    /**
     * Same insert as the struct version, with the values passed directly; nulls are passed through
     * to the database as given.
     */
    public static void writePowiazanie(Integer towId, Integer opakId, BigDecimal ileWOpak, Integer tandem, ISqlDbResource db, boolean release) throws ESqlDbException {
        String sql = "INSERT INTO Powiazanie (TowId,OpakId,IleWOpak,Tandem) "+
        "VALUES (:towId,:opakId,:ileWOpak,:tandem)";
        ArrayList list = TSqlDbNamedFactory.createEmptyParamList();
        list.add(TSqlDbNamedFactory.createParam("towId", towId));
        list.add(TSqlDbNamedFactory.createParam("opakId", opakId));
        list.add(TSqlDbNamedFactory.createParam("ileWOpak", ileWOpak));
        list.add(TSqlDbNamedFactory.createParam("tandem", tandem));
        TSqlDbNamedFactory.write(db, sql, list, "", release);
}

}
