/*
 * Reads the ProfilKonfig entries of group 'UprawnieniaMMPos' for one profile and reshapes each
 * into four fields. Name comes from ParNazwa, Type is an authority-type string decoded from
 * Wartosc, and LastUpdate and Creation come from Zmiana and Utworzony. TPcmProfil uses it to fill
 * the nested Konfig table of each profile. ProfilId and Kolejny are selected but dropped.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;

import pl.com.galnolix.retail.operators.IPrivilegeController;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmProfilKonfig {

  public static UdrClosableIterator readProfilKonfig(ISqlDbResource dbRes, int profilId, boolean try2Lock) throws ESqlDbException {
    ArrayList sqlParams;
    final String sqlQuery = "select ProfilId, ParNazwa, Kolejny, Wartosc, Zmiana, Utworzony from ProfilKonfig where profilId = ? and ParGrupa='UprawnieniaMMPos'";
    sqlParams = TSqlDbFactory.createEmptyParamList();
    sqlParams.add(TSqlDbFactory.createParam(1, profilId));

    UdrRowConverter udrRowFormat = new TProfilKonfigUdrVerticalConverter();

    return TSqlDbFactory.readIteratorWithRowConv(dbRes,
            sqlQuery, sqlParams,
            udrRowFormat,
            try2Lock);
  }

  private static class TProfilKonfigUdrVerticalConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap aInMap) {
      UdrColumnMap vColumnMap = UdrFactory.createColumnMap();
      int vIdx = 0;
      vColumnMap.put("Name", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.STRING));
      vColumnMap.put("Type", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.STRING));
      vColumnMap.put("LastUpdate", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.DATE));
      vColumnMap.put("Creation", new TUdrColumnMapItem(vIdx++, UdrStruct.FieldType.DATE));
      return vColumnMap;
    }

    @Override
    public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
      // The index order here must match the map in convertColumnMap: Name 0, Type 1, LastUpdate 2,
      // Creation 3.
      Object[] vRow = new Object[4];
      vRow[0] = aRow[aColumnMap.get("ParNazwa").getColumnNumber()];
      // Wartosc is read through toString and then parsed, so both a numeric and a text column
      // work. For example, "2" becomes the string of AuthorityType.AUTORIZATION. A non-numeric
      // value throws NumberFormatException, and a null value throws NullPointerException.
      switch (Integer.parseInt(aRow[aColumnMap.get("Wartosc").getColumnNumber()].toString())) {
        case 0:
          vRow[1] = IPrivilegeController.AuthorityType.UNAAVAILABLEE.toString();
          break;
        case 1:
          vRow[1] = IPrivilegeController.AuthorityType.AVAILABLE.toString();
          break;
        case 2:
          vRow[1] = IPrivilegeController.AuthorityType.AUTORIZATION.toString();
          break;
        // Values outside 0 to 2 leave Type null rather than failing.
        default:
          break;
      }
      vRow[2] = aRow[aColumnMap.get("Zmiana").getColumnNumber()];
      vRow[3] = aRow[aColumnMap.get("Utworzony").getColumnNumber()];
      return vRow;
    }
  }
}
