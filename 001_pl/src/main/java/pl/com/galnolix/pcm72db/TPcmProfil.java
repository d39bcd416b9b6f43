/*
 * Reads profiles from the Profil table as rows of six fields. The sixth field, Konfig, is a nested
 * table filled for each profile by a second query through TPcmProfilKonfig.readProfilKonfig on the
 * same resource. The converter keeps the dbRes given to readAllProfiles so it can run that query
 * while converting each row. The Aktywny column is selected but not copied into the result.
 * isProfileTableExist probes the table with a trivial query.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmProfil {

  public static UdrClosableIterator readAllProfiles(ISqlDbResource dbRes, boolean try2Lock) throws ESqlDbException {
    final String sqlQuery = "select ProfilId, Typ, Nazwa, Aktywny, Zmiana, Utworzony from Profil";
    final ArrayList sqlParams = TSqlDbFactory.createEmptyParamList();

    return TSqlDbFactory.readIteratorWithRowConv(dbRes,
            sqlQuery,
            sqlParams,
            new TProfilUdrVerticalConverter(dbRes), try2Lock);
  }

  // Sprawdza istnienie tabeli Profil - zapytanie kończy się wyjątkiem, gdy jej brak
  public static boolean isProfileTableExist(ISqlDbResource dbres, boolean try2lock) {
    UdrClosableIterator it = null;
    try {
      final String sqlQuery = "select 1 from Profil";

      it = TSqlDbFactory.readIteratorWithRowConv(dbres,
              sqlQuery,
              TSqlDbFactory.createEmptyParamList(),
              null, try2lock);
    } catch (ESqlDbException ex) {
      // Any ESqlDbException counts as a missing table, including other database failures. An empty
      // table still returns true.
      return false;
    } finally{

        if (it != null) {
          it.close();
        }
      
    }
    return true;
  }

  /**
   * The positions set in convertColumnMap must match the indexes that convertRow writes: ProfilId
   * 0, Typ 1, Nazwa 2, Zmiana 3, Utworzony 4, Konfig 5.
   */
  private static class TProfilUdrVerticalConverter implements UdrRowConverter {
    private ISqlDbResource dbRes = null;
    private TProfilUdrVerticalConverter(ISqlDbResource aDbRes){
      dbRes = aDbRes;
    }

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap aInMap) {

      // The incoming map is ignored, because the output layout is fixed.
      UdrColumnMap vColumnMap = UdrFactory.createColumnMap();
      int vIdx = 0;

      vColumnMap.put("ProfilId", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.INTEGER));
      vColumnMap.put("Typ", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.INTEGER));
      vColumnMap.put("Nazwa", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.STRING));

      vColumnMap.put("Zmiana", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.DATE));
      vColumnMap.put("Utworzony", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.DATE));

      vColumnMap.put("Konfig", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.TABLE));

      return vColumnMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
      Object[] vRow = new Object[6];
//"ProfilId, Typ, Nazwa, Aktywny, Zmiana, Utworzony"
      int vIdx = 0;
      // The converted id is stored in the row and also used as the key of the nested konfig query.
      int profilId = UdrFactory.getKeyIdAsInt(aRow[aColumnMap.get("ProfilId").getColumnNumber()]);
      vRow[vIdx++] = profilId;
      vRow[vIdx++] = aRow[aColumnMap.get("Typ").getColumnNumber()];
      vRow[vIdx++] = aRow[aColumnMap.get("Nazwa").getColumnNumber()];

      vRow[vIdx++] = aRow[aColumnMap.get("Zmiana").getColumnNumber()];
      vRow[vIdx++] = aRow[aColumnMap.get("Utworzony").getColumnNumber()];

      TBaseUdrTable udrT = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
      UdrClosableIterator it = null;
      try {
        // Passes try2Lock false to the nested read while the outer iterator is still open on the
        // same dbRes.
        it = TPcmProfilKonfig.readProfilKonfig(dbRes, profilId, false);
        while (it.next()) {
          udrT.addElement(it.getCurrentValue());
        }
      } catch (ESqlDbException ex) {
        // A failed konfig read is only printed. The row still gets the table with whatever
        // elements were added before the failure, possibly none.
        ex.printStackTrace();
      } finally {
        if (it != null) it.close();
      }
      vRow[vIdx++] = udrT;
      return vRow;
    }
  }
}
