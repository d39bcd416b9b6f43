/*
 * Looks up an active product group by its external identifier and returns it as a struct with a
 * ProductGroupId identifier and an ExternalId string. The query uses a positional parameter, and
 * the nested converter maps the selected GroupId and ExternalId columns into those two output
 * fields.
 */
package pl.com.galnolix.kk20db;

import java.util.ArrayList;

import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;

public class TDbLibProductGroup {

  private static String selectExternalProductGroup() {
    return "Select GroupId,ExternalId FROM ProductGroup WHERE ExternalId=? and IsActive=1";
  }

  static UdrStruct dataExchangeProductGroupReadExternal(String externalId, ISqlDbResource sqlDbConnection, boolean disposeConnection)
          throws ESqlDbException {

    try {

      ArrayList<ISqlDbStatementBaseParam> dbParams = new ArrayList<ISqlDbStatementBaseParam>();
      // Index 1 binds the single "?" placeholder in the query.
      dbParams.add(TSqlDbFactory.createParam(1, externalId));

      return TSqlDbFactory.readStructWithRowConv(sqlDbConnection, selectExternalProductGroup(), dbParams, new TAPIProductGroupConverter(),
              "blad funkcji productGroupReadExternal", disposeConnection);

    } finally {

      if (disposeConnection) {
        sqlDbConnection.release();
      }

    }

  }

  /**
   * Declares the output column layout and reshapes each raw row to match it.
   */
  private static class TAPIProductGroupConverter implements UdrRowConverter {

    @Override
    public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
      UdrRowConverter.UdrColumnMap rs = UdrFactory.createColumnMap();
      // Positions 0 and 1 here must match the indices of retVal filled in convertRow.
      rs.put("ProductGroupId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
      rs.put("ExternalId", new TUdrColumnMapItem(1, UdrStruct.FieldType.STRING));
      return rs;
    }

    @Override
    public Object[] convertRow(UdrColumnMap columns, Object[] row) throws UdrException {

      Object[] retVal = new Object[2];
      // GroupId is found by name in the incoming column map, read as an int key and turned into an
      // identifier by the central controller's id factory.
      retVal[0] = JCentralDbControllerFactory.getUdrIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(row[columns.get("GroupId").getColumnNumber()]));
      retVal[1] = (String) row[columns.get("ExternalId").getColumnNumber()];

      return retVal;
    }

  }

}
