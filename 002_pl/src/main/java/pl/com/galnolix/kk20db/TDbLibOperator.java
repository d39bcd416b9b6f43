package pl.com.galnolix.kk20db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;

/**
 * Static helpers that keep the operator-to-shop binding rows in OperatorShops. A binding is never
 * deleted here, only switched between IsActive=0 and IsActive=1.
 */
public class TDbLibOperator {

  // Nazwa dokumentu produktu - wiązanie kasjerów z kasami
  private static final String OPERATOR_SHOPS = "OperatorShops";

  // Obiekt reprezentujący dokument produktu - wiązanie kasjerów z kasami
  private static JDbLibDocProduct shopsOfOperator;

  static {
    shopsOfOperator = null;
  }

  /**
   * Must be called before addShopToOperator creates a new binding; until then shopsOfOperator is
   * null and the insert branch throws a NullPointerException.
   */
  public static void initShopsOfOperator(IUdrIdFactory udrIdFactory) {

    // Wiązanie operatorów z kasami to dokument produktu
    // Schemat: OperatorShops (id, OperatorId, ShopId, IsActive)

    ArrayList<DbFactory.IFieldDefinition> dPar = new ArrayList<DbFactory.IFieldDefinition>();
    List<DbFactory.IFieldDefinition> colDef=new ArrayList<DbFactory.IFieldDefinition>();

    // IsActive is the only extra column declared, so the generated insert expects an IsActive
    // parameter next to OperatorId and ShopId.
    colDef.add(DbFactory.getFieldDefinition("IsActive", ISqlDbStatementBaseParam.ParamType.BOOLEAN, UdrStruct.FieldType.BOOLEAN));

    shopsOfOperator = new JDbLibDocProduct(udrIdFactory, "Operator", OPERATOR_SHOPS, "ShopId", "Id", dPar, colDef);

  }

  /**
   * Deactivates the binding rather than removing the row, so a later addShopToOperator can
   * reactivate it. If no matching row exists, the update changes nothing, but LastUpdate is still
   * touched.
   */
  public static void deleteShopOperator(UdrIdentifier shopId, UdrIdentifier operatorId, IUdrIdFactory udrIdFactory, ISqlDbResource sqlDbConnection,
          boolean disposeConnection) throws UdrException, ESqlDbException {

    try {

      // Dezaktywuj wiązanie kasjera z kasą
      // UPDATE OperatorShops SET IsActive=0 WHERE ShopId=:ShopId AND
      // OperatorId=:OperatorId

      ArrayList<ISqlDbStatementNamedParam> dbParam = TSqlDbNamedFactory.createEmptyParamList();
      // Ids are passed as integers from udrIdFactory; an id it cannot convert throws UdrException
      // before anything is written.
      dbParam.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(shopId)));
      dbParam.add(TSqlDbNamedFactory.createParam("OperatorId", udrIdFactory.getIntFromId(operatorId)));
      dbParam.add(TSqlDbNamedFactory.createParam("IsActive", 0));

      TSqlDbNamedFactory.write(sqlDbConnection, "UPDATE OperatorShops SET IsActive=:IsActive WHERE ShopId=:ShopId AND OperatorId=:OperatorId",
              dbParam, "", false);

      // Uaktualnij datę operatora LastUpdate: informacja o zmianie
      // Funkcja mogłaby zwracać czy rekord jest w bazie czy nie, ale ta
      // implementacja na razie nie ma czytania żadnego rekordu

      updateOperatorLastUpdate(operatorId, udrIdFactory, sqlDbConnection, disposeConnection);

    } finally {
      // The finally block releases the connection even when a write fails. With disposeConnection
      // true, updateOperatorLastUpdate is also asked to dispose it, so release can be reached
      // twice.
      if (disposeConnection) {
        sqlDbConnection.release();
      }
    }

  }

  /**
   * Activates the binding, first updating an existing row and only otherwise inserting one, so
   * repeated calls do not add duplicate rows for the same pair.
   */
  public static void addShopToOperator(UdrIdentifier operatorId, UdrIdentifier shopId, IUdrIdFactory udrIdFactory, ISqlDbResource sqlDbConnection, boolean disposeConnection)
          throws UdrException, ESqlDbException {

    try {

      // Sprawdź czy wiązanie operatora z kasą istnieje
      // SELECT * FROM OperatorShops WHERE OperatorId=:OperatorId AND
      // ShopId=:ShopId

      boolean shopAssoc;

      // Existence is inferred from whether the read throws. Any ESqlDbException, including one
      // unrelated to a missing row, sends the code to the insert branch.
      try {

        // Sprawdź istnienie wiązania
        TSqlDbNamedFactory.readStructWithRowConv(sqlDbConnection, "SELECT * FROM OperatorShops WHERE OperatorId=:OperatorId AND ShopId=:ShopId",
                getOperatorIdShopIdParams(operatorId, shopId, udrIdFactory), null, "", false);

        shopAssoc = true;

      } catch (ESqlDbException e) {

        shopAssoc = false;

      }

      // Both branches write IsActive=1, so the result is an active binding whether the row was
      // found or newly created.
      if (shopAssoc) {

        // Istnieje: zmień status wiązania na aktywny
        // UPDATE OperatorShops SET IsActive=:IsActive WHERE OperatorId=:OperatorId AND ShopId=:ShopId

        String sql = "UPDATE OperatorShops SET IsActive=:IsActive WHERE OperatorId=:OperatorId AND ShopId=:ShopId";

        final ArrayList<ISqlDbStatementNamedParam> dbParams = getOperatorIdShopIdParams(operatorId, shopId, udrIdFactory);
        dbParams.add(TSqlDbNamedFactory.createParam("IsActive", 1));

        TSqlDbNamedFactory.write(sqlDbConnection, sql, dbParams, "", false);

      } else {

        // Nie istnieje: dodaj wiązanie
        String sql = shopsOfOperator.insertProductNowDateQuery();
        final ArrayList<ISqlDbStatementNamedParam> dbParams = getOperatorIdShopIdParams(operatorId, shopId, udrIdFactory);
        dbParams.add(TSqlDbNamedFactory.createParam("IsActive", 1));

        TSqlDbNamedFactory.write(sqlDbConnection, sql, dbParams, "", false);

      }

      // Uaktualnij datę operatora LastUpdate: informacja o zmianie

      updateOperatorLastUpdate(operatorId, udrIdFactory, sqlDbConnection, disposeConnection);

    } finally {
      if (disposeConnection) {
        sqlDbConnection.release();
      }
    }

  }

  /**
   * Stamps the operator's LastUpdate with the database server's getDate(), so both binding methods
   * mark the operator as changed after their write.
   */
  private static void updateOperatorLastUpdate(UdrIdentifier operatorId, IUdrIdFactory udrIdFactory, ISqlDbResource sqlDbConnection,
          boolean disposeConnection) throws ESqlDbException {

    final String sql = "UPDATE Operator set LastUpdate=getDate() WHERE OperatorId=:OperatorId";
    final ArrayList<ISqlDbStatementNamedParam> dbParams = TSqlDbNamedFactory.createOneIntIdParamList("OperatorId", operatorId, udrIdFactory);

    TSqlDbNamedFactory.write(sqlDbConnection, sql, dbParams, "", disposeConnection);
  }

  /**
   * Builds a new list on each call, so callers can append IsActive without affecting other
   * queries.
   */
  private static ArrayList<ISqlDbStatementNamedParam> getOperatorIdShopIdParams(UdrIdentifier operatorId, UdrIdentifier shopId, IUdrIdFactory udrIdFactory)
          throws UdrException {

    ArrayList<ISqlDbStatementNamedParam> dbParam = TSqlDbNamedFactory.createEmptyParamList();
    dbParam.add(TSqlDbNamedFactory.createParam("OperatorId", udrIdFactory.getIntFromId(operatorId)));
    dbParam.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(shopId)));

    return dbParam;
  }

}
