package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Writes batch (Partia) rows.
 */
public class TPcmPartia {

    static private String insertQuery = "Insert Into Partia(DokId,Kolejnosc,TypPartii, TowId, Pozostalo, Cecha1, Cecha2, DataWazn) "+
            "Values(:dokid,:kolejnosc,:typpartii,:towid,:pozostalo,:cecha1,:cecha2,:datawazn)";

    /**
     * Metoda służy do zapisu partii towaru do bazy danych (tabela Partia).
     * Przekazywana struktura {@code struct} musi zawierać pola typu integer:
     * 'dokid','kolejnosc','typpartii','towid'. Pola 'pozostalo' (BigDecimal),
     * 'cecha1', 'cecha2' (tekst) oraz 'datawazn' (data) są opcjonalne; w ich braku
     * zapisywane są odpowiednio 0, puste teksty i bieżąca data.
     * @param struct struktura z danymi partii
     * @param resource zasób do połączenia z bazą danych
     * @param release determinuje, czy po operacji zasób ma zostać zwolniony
     * @exception pl.com.galnolix.sqldb.ESqlDbException wyjątek związany z komunikacja z bazą.
     */
    public static void zapiszPartia(UdrStruct struct, ISqlDbResource resource, boolean release) throws ESqlDbException{
        try{
            // Field names here are lower case; they must match the struct exactly, e.g. "dokid",
            // not "DokId".
            ArrayList argumenty = new ArrayList<>();
            argumenty.add(TSqlDbNamedFactory.createParam("dokid",struct.getFieldIntegerValue("dokid")));
            argumenty.add(TSqlDbNamedFactory.createParam("kolejnosc", struct.getFieldIntegerValue("kolejnosc")));
            argumenty.add(TSqlDbNamedFactory.createParam("typpartii", struct.getFieldIntegerValue("typpartii")));
            argumenty.add(TSqlDbNamedFactory.createParam("towid", struct.getFieldIntegerValue("towid")));
            argumenty.add(TSqlDbNamedFactory.createParam("pozostalo", struct.hasField("pozostalo")
                    ?struct.getFieldBigDecimalValue("pozostalo"):new BigDecimal(0)));
            argumenty.add(TSqlDbNamedFactory.createParam("cecha1",struct.hasField("cecha1")?struct.getFieldStringValue("cecha1"):""));
            argumenty.add(TSqlDbNamedFactory.createParam("cecha2", struct.hasField("cecha2")?struct.getFieldStringValue("cecha2"):""));
            argumenty.add(TSqlDbNamedFactory.createParam("datawazn",struct.hasField("datawazn")?
                    struct.getFieldDateValue("datawazn"):new GregorianCalendar().getTime()));
            TSqlDbNamedFactory.write(resource, insertQuery, argumenty, "", false);
        } catch (UdrException ex) {
            throw new ESqlDbException("Błąd przy zapisie partii towaru",ex);
        }
        finally{
            if (release) resource.release();
        }
    }
}
