/*
 * Maps operators between the Operator table, plus its OperatorShops link table, and UdrStruct
 * records through named-parameter SQL run by TSqlDbNamedFactory. Reads that use mainSelect go
 * through TLocOperatorUdrRowConverter, which turns each row into a 14-field operator struct.
 * Writes turn a struct back into parameters through getInsertParams or addParams. Deleting an
 * operator only clears IsActive, and shop links are deactivated the same way; a link change also
 * bumps the operator's LastUpdate so change-based reads pick it up. initShopsOfOperator must run
 * before any method that uses shopsOfOperator.
 */
package pl.com.galnolix.kk20db;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.com.galnolix.kk20db.TDbLib.WriteMode;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam.ParamType;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibOperator {

  /**
   * Name of the link table between operators and shops. It is passed to JDbLibDocProduct and also
   * concatenated into the hand-written shop queries below, so renaming it must keep both uses in
   * step.
   */
  private static final String OPERATOR_SHOPS = "OperatorShops";
  /**
   * Shared helper for the OperatorShops link table. It stays null until initShopsOfOperator runs,
   * and operatorWrite, readShopsByIdIterator and the insert branch of addShopToOperator use it
   * without checking.
   */
  private static JDbLibDocProduct shopsOfOperator = null;

  /**
   * Metoda tworzy obiekt uzywany do obslugi sklepow przypisanych do operatora
   * 
   * @param locIdFactory
   *          fabryka identyfkatorow
   * 
   */
  public static void initShopsOfOperator(IUdrIdFactory locIdFactory) {
    // The exclusion list is passed empty, and IsActive, a boolean, is the only extra field given
    // to the helper besides the ShopId and Id column names.
    ArrayList<UdrIdentifier> excludeIds = new ArrayList<UdrIdentifier>();
    List<TDbLibFieldDefinition> fields = new ArrayList<TDbLibFieldDefinition>();
    fields.add(DbFactory.getFieldDefinition("IsActive", ParamType.BOOLEAN, FieldType.BOOLEAN));
    shopsOfOperator = new JDbLibDocProduct(locIdFactory, "Operator",
        OPERATOR_SHOPS, "ShopId", "Id", excludeIds, fields);
  }

  /**
   * Base SELECT shared by every operator read that uses TLocOperatorUdrRowConverter. The converter
   * looks these columns up by name, so dropping one breaks convertRow. Callers append WHERE, JOIN
   * and ORDER BY clauses, so the text must end without any of them.
   */
  private static String mainSelect = "Select O.Locale," + "O.OPERATORID," + "O.ISACTIVE,"
      + "O.FIRSTNAME," + "O.CASHIERNUMBER," + "O.FAMILYNAME," + "O.DESCRIPTION,"
      + "O.IDCARDCODE," + "O.PASSWORD," + "O.LOGINNAME," + "O.CREATION," + "O.LASTUPDATE,"
      + "O.EXTERNALID," + "O.PROFILEID " + "From Operator O Left Outer Join OperatorProfile OP On O.ProfileId=OP.ProfileId";

  
  /**
   * Counts operators changed at or after the given moment. The count column is aliased Ile, which
   * operatorCountSinceLastUpdate maps to its Count field.
   */
  private static String getCountSelectSinceLastUpdate() {
      return "Select Count(*) as Ile From Operator Where LastUpdate>=:LastUpdate";
  }
  
  /**
   * Zapytanie pobierajace operatorow do buffora
   * 
   * @param aReadOnly
   *          czy tylko aktywne ?
   * @return zwraca string
   */
  private static String getSelectForReadingOperators(boolean aReadOnly) {
    // With aReadOnly true only rows with IsActive=1 are kept. Ordering by LASTUPDATE returns the
    // oldest change first.
    String Result = mainSelect;
    if (aReadOnly == true) {
      Result = Result + " WHERE O.IsActive=1";
    }
    Result = Result + " ORDER BY O.LASTUPDATE";
    return Result;
  }

  /**
   * Zapytanie pobierajace operatorow zmienionych od podanej daty do buffora
   * 
   * @param aReadOnly
   *          czy tylko aktywne ?
   * @return zwraca string
   */
  private static String getSelectForReadingOperatorsSinceLastUpdate(boolean aReadOnly) {
    String Result = mainSelect;
    // Keeps only rows whose LASTUPDATE is at or after the bound moment. The active filter must
    // join with AND because the WHERE is already present.
    Result = Result + " WHERE O.LASTUPDATE>=:LASTUPDATE";

    if (aReadOnly == true) {
      Result = Result + " AND O.IsActive=1";
    }

    Result = Result + " ORDER BY O.LASTUPDATE";
    return Result;
  }
  
  private static ArrayList<ISqlDbStatementNamedParam> getSelectForReadingOperatorsSinceLastUpdateParam(
      IDateTime aLastUpdate) {
    // Binds the single LASTUPDATE parameter needed by getSelectForReadingOperatorsSinceLastUpdate.
    ArrayList<ISqlDbStatementNamedParam> Result = new ArrayList<ISqlDbStatementNamedParam>();
    Result.add(TSqlDbNamedFactory.createParam("LASTUPDATE", aLastUpdate));
    return Result;
  }

  /**
   * Zapytanie do odczytu operatora
   * 
   * @return string ze zapytaniem
   */
  private static String getSelectForReadingOperatorById() {
    String Result = mainSelect;
    // Used by locReadById, which binds OperatorId as an integer key from the UDR id factory.
    Result = Result + " WHERE O.OperatorId=:OperatorId";
    return Result;
  }

  /**
   * Zapytanie dodajace operatora do bazy
   * 
   * @param aInsertId
   *          czy wstawiac podany OperatorId
   * @param aStoreDate
   *          czy zapisywac daty z parametrow zamiast biezacej
   * @return string
   */
  private static String getInsertForOperator(boolean aInsertId, boolean aStoreDate) {
    // The column list and the VALUES list are built in parallel and must stay in the same order.
    // With aStoreDate false, both Creation and LastUpdate get getdate() from the server. With
    // aInsertId true, OperatorId is appended last to both lists. For example, (false,false) writes
    // 13 columns with two server dates, while (true,true) writes 14 columns with all values bound.
    String Result = "Insert Into Operator("
        + "ProfileId,"
        + "IdCardCode,"
        + "IsActive,"
        + "FirstName,"
        + "CashierNumber,"
        + "Locale,"
        + "ExternalId,"
        + "FamilyName,"
        + "Description,"
        + "Password,"
        + "LoginName,"
        + "Creation,"
        + "LastUpdate";
    if (aInsertId == true) {
      Result = Result + ",OperatorId";
    }
    if (aStoreDate == true) {
      Result = Result + ")Values(" + ":ProfileId," + ":IdCardCode," + ":IsActive," + ":FirstName,"
          + ":CashierNumber," + ":Locale," + ":ExternalId," + ":FamilyName," + ":Description,"
          + ":Password," + ":LoginName," + ":Creation," + ":LastUpdate";
    } else {
      Result = Result
          + ")Values(" + ":ProfileId," + ":IdCardCode," + ":IsActive," + ":FirstName,"
          + ":CashierNumber," + ":Locale," + ":ExternalId," + ":FamilyName," + ":Description,"
          + ":Password," + ":LoginName,getdate()" + ",getdate()";
    }
    if (aInsertId == true) {
      Result = Result + ",:OperatorId";
    }

    Result = Result + ")";
    return Result;
  }

  /**
   * Zapytanie aktualizujace operatora
   * 
   * @return string
   */
  private static String getUpdateForOperator(boolean aUpdaterewriteDate) {
    // Every descriptive column is overwritten from the parameters. With aUpdaterewriteDate true,
    // Creation and LastUpdate come from the struct; otherwise only LastUpdate is reset to the
    // server time and Creation keeps its stored value.
    String Result = "Update Operator set " + "ProfileId=:ProfileId," + "IdCardCode=:IdCardCode, "
        + "IsActive=:IsActive," + "FirstName=:FirstName," + "CashierNumber=:CashierNumber,"
        + "Locale=:Locale," + "ExternalId=:ExternalId," + "FamilyName=:FamilyName,"
        + "Description=:Description," + "Password=:Password," + "LoginName=:LoginName, ";

    if (aUpdaterewriteDate == true) {
      Result = Result + "Creation=:Creation," + "LastUpdate=:LastUpdate";
    } else {
      Result = Result + "LastUpdate=getdate()";
    }

    Result = Result + " Where OperatorId=:OperatorId";

    return Result;
  }

  private static String getIsOperator() {
    // Used by operatorWrite both to learn whether the id already exists and to compare the stored
    // LastUpdate with the incoming one.
    String Result = "Select LastUpdate from Operator Where OperatorId=:OperatorId";
    return Result;
  }

  private static ArrayList<ISqlDbStatementNamedParam> getInsertParams(UdrStruct aStruct,
      IUdrIdFactory aIdFactory, UdrIdentifier aProfileId, boolean aCreateId, boolean aRewriteDate)
      throws UdrException {
    // Builds the named parameters for both the insert and the update statements from an operator
    // struct. Fields that may be absent fall back to defaults: CashierNumber to 0, IdCardCode to a
    // typed SQL null, ExternalId to an empty string and Locale to PL. Creation and LastUpdate are
    // added only when dates are rewritten, and OperatorId only when aCreateId is set, matching the
    // optional placeholders of the statements.
    ArrayList<ISqlDbStatementNamedParam> Result = new ArrayList<ISqlDbStatementNamedParam>();

    // IsActive is the inverse of the struct's IsDeleted flag: IsDeleted true gives 0, false gives
    // 1.
    int ActiveState = 1;
    if (aStruct.getFieldBooleanValue("IsDeleted").booleanValue() == true) {
      ActiveState = 0;
    }

    // A struct without a CashierNumber field yields 0. A present field holding null yields a typed
    // null parameter through the check further down.
    Integer Cashier = 0;
    if (aStruct.hasField("CashierNumber")) {
      Cashier = aStruct.getFieldIntegerValue("CashierNumber");
    }

    String FirstName = aStruct.getFieldStringValue("Name");
    String FamilyName = aStruct.getFieldStringValue("FamilyName");
    String Description = aStruct.getFieldStringValue("Description");
    String CodeCard = null;
    if (aStruct.hasField("IdCardCode")) {
      CodeCard = aStruct.getFieldStringValue("IdCardCode");
    }
    String Password = aStruct.getFieldStringValue("EncodedPassword");
    String LoginName = aStruct.getFieldStringValue("Identifier");

    String externalId = "";
    if (aStruct.hasField("ExternalId")) {
      externalId = aStruct.getFieldStringValue("ExternalId");
    }

    // A null profile identifier is bound as an INTEGER-typed null, so :ProfileId still has a
    // value. Otherwise the id factory converts the identifier to its integer key.
    if (aProfileId.isNull() == true) {
      Result.add(TSqlDbNamedFactory.createNullParam("ProfileId",
          ISqlDbStatementBaseParam.ParamType.INTEGER));
    } else {
      Result.add(TSqlDbNamedFactory.createParam("ProfileId",
          new Integer(aIdFactory.getIntFromId(aProfileId))));
    }
    Result.add(TSqlDbNamedFactory.createParam("IsActive", ActiveState));
    if (Cashier == null) {
      Result.add(TSqlDbNamedFactory.createNullParam("CashierNumber",
          ISqlDbStatementBaseParam.ParamType.INTEGER));
    } else {
      Result.add(TSqlDbNamedFactory.createParam("CashierNumber", Cashier));
    }
    Result.add(TSqlDbNamedFactory.createParam("FirstName", FirstName));
    Result.add(TSqlDbNamedFactory.createParam("FamilyName", FamilyName));
    Result.add(TSqlDbNamedFactory.createParam("Description", Description));
    if (CodeCard == null) {
      Result.add(TSqlDbNamedFactory.createNullParam("IdCardCode",
          ISqlDbStatementBaseParam.ParamType.STRING));
    } else {
      Result.add(TSqlDbNamedFactory.createParam("IdCardCode", CodeCard));
    }

    Result.add(TSqlDbNamedFactory.createParam("Password", Password));
    Result.add(TSqlDbNamedFactory.createParam("LoginName", LoginName));
    Result.add(TSqlDbNamedFactory.createParam("externalId", externalId));

    // Defaults the language to PL when the struct has no OperatorLanguage field. This mirrors the
    // PL default the row converter applies when reading.
    if (aStruct.hasField("OperatorLanguage")) {
      Result.add(TSqlDbNamedFactory.createParam("Locale",
          aStruct.getFieldStringValue("OperatorLanguage")));
    } else {
      Result.add(TSqlDbNamedFactory.createParam("Locale", "PL"));
    }

    // Supplied only when the caller keeps the struct's own dates. The getdate() variants of the
    // statements have no date placeholders.
    if (aRewriteDate == true) {
      IDateTime DateFrom = TDateTimeFactory.createDateTime(aStruct.getFieldDateValue("Creation"));
      IDateTime Date2 = TDateTimeFactory.createDateTime(aStruct.getFieldDateValue("Lastupdate"));

      Result.add(TSqlDbNamedFactory.createParam("Creation", DateFrom));
      Result.add(TSqlDbNamedFactory.createParam("Lastupdate", Date2));
    }

    // getUpdateParams always sets this flag, so the WHERE OperatorId clause of the update is
    // bound. A fresh insert leaves it out and lets the database assign the key.
    if (aCreateId == true) {
      UdrIdentifier IdDb = aStruct.getFieldIdentifierValue("OperatorId");
      Result.add(TSqlDbNamedFactory.createParam("OperatorId",
          new Integer(aIdFactory.getIntFromId(IdDb))));
    }

    return Result;
  }

  private static ArrayList<ISqlDbStatementNamedParam> getUpdateParams(UdrStruct aStruct,
      IUdrIdFactory aIdFactory, UdrIdentifier aProfileId, boolean aUpdateDate) throws UdrException {
    // Update parameters are the insert parameters with OperatorId always included. aUpdateDate
    // decides whether Creation and LastUpdate are bound.
    return getInsertParams(aStruct, aIdFactory, aProfileId, true, aUpdateDate);
  }

  private static String getDeleteForOperator() {
    // Soft delete: the row stays and only IsActive is cleared. Active-only reads and the
    // ExternalId lookups stop seeing it, while operatorReadById still returns it with IsDeleted
    // true.
    return "Update Operator Set IsActive=0 Where OperatorId=:OperatorId";
  }

  private static String getRestoreForOperator() {
    // Reverses getDeleteForOperator by setting IsActive back to 1 for the given id.
    return "Update Operator Set IsActive=1 Where OperatorId=:OperatorId";
  }

  private static IUdrIdFactory getIdFactory() {
    // Every converter and parameter builder in this class turns UdrIdentifier values into integer
    // keys, and back, with this factory.
    return JCentralDbControllerFactory.getUdrIdFactory();
  }

  /**
   * Czy to odczyt/zapis ?
   * 
   * @return
   */
  private static boolean isReadOnly() {
    return false;
  }

  /**
   * Tresc komunikatu bledu odczytu
   * 
   * @return
   */
  private static String getErrorMessage() {
    // Fixed text passed as the error message to single-row operator reads.
    return new String("B\u0142\u0105d odczytu operatora");
  }

  /**
   * Turns a missing-transaction failure into EDbNoneTransactionException for the caller. An
   * out-of-resources failure is only printed, so the method returns and the caller carries on as
   * if the transaction had started.
   */
  private static void locStartTransaction(ISqlDbResource aDb) throws EDbNoneTransactionException {
    try {
      aDb.startTransaction();
    } catch (SqlDbNoneTransactionException Ex) {
      throw new EDbNoneTransactionException(Ex.getMessage(), Ex);
    } catch (SqlDbOutOfResourcesException Ex) {
      Ex.printStackTrace();
    }
  }

  /**
   * Commit variant that never throws: SQL and resource failures are only printed, so the caller
   * cannot tell whether the commit happened. Only dataExchangeOperatorWrite uses it.
   */
  private static void locCommitTransaction(ISqlDbResource aDb) {
    try {
      aDb.commitTransaction();
    } catch (SQLException Ex) {
      Ex.printStackTrace();
    } catch (SqlDbOutOfResourcesException Ex) {
      Ex.printStackTrace();
    }

  }

  /**
   * Commits and, when the commit fails with a SQL error, rolls back and reports the failure to the
   * caller.
   */
  private static void locCommitTransactionOrFail(ISqlDbResource aDb) throws EDbControllerException {
    try {
      aDb.commitTransaction();
    } catch (SQLException Ex) {
      // Rolling back before throwing means the resource has no open transaction when the exception
      // reaches the caller.
      locRollbackTransaction(aDb);
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } catch (SqlDbOutOfResourcesException Ex) {
      Ex.printStackTrace();
    }
  }

  /**
   * Rollback failures are printed and swallowed, so the exception the caller is about to rethrow
   * is not replaced.
   */
  private static void locRollbackTransaction(ISqlDbResource aDb) {
    try {
      aDb.rollbackTransaction();
    } catch (SQLException Ex) {
      Ex.printStackTrace();
    } catch (SqlDbOutOfResourcesException Ex) {
      Ex.printStackTrace();
    }
  }

  /**
   * Usuwanie operatora o danym identyfikatorze
   * 
   * @param aDb
   * @param aId
   * @return
   * @throws EDbControllerException
   * @throws EDbNoneTransactionException
   */
  public static UdrStruct operatorDeleteById(ISqlDbResource aDb, UdrIdentifier aId)
      throws EDbControllerException, EDbNoneTransactionException {

    try {
      // The soft delete and the read-back run in one transaction, so the returned struct already
      // shows the cleared IsActive flag. locReadById gets aCloseDb false so the resource is not
      // released mid-transaction; release happens only in the finally block.
      locStartTransaction(aDb);

      TSqlDbNamedFactory.write(aDb, getDeleteForOperator(),
          TSqlDbNamedFactory.createOneIntIdParamList("OperatorId", aId, JCentralDbControllerFactory
              .getUdrIdFactory()), "", false);

      UdrStruct Result = locReadById(aDb, aId, false);

      locCommitTransactionOrFail(aDb);

      return Result;
    } catch (EDbNoneTransactionException Ex) {
      locRollbackTransaction(aDb);
      throw Ex;
    } catch (ESqlDbException Ex) {
      locRollbackTransaction(aDb);
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } finally {
      aDb.release();
    }
  }

  /**
   * Returns the lowest positive cashier number not used by any operator, by scanning the distinct
   * stored numbers in ascending order until the first gap.
   */
  public static int readNextFreeCashierNumber(ISqlDbResource aDb) throws EDbControllerException {

    try {

      UdrClosableIterator dbReader = TSqlDbNamedFactory.readIteratorWithRowConv(aDb,
          "SELECT (CashierNumber) AS CashierNumber FROM Operator Group By CashierNumber Order BY CashierNumber",
          TSqlDbNamedFactory.createEmptyParamList(), null, false);

      // Trace for stored numbers 1, 2 and 4: number moves to 1, then 2, and at 4 the check 2+1 !=
      // 4 returns 3. A gap-free run 1..n falls through and returns n+1, which is 1 for an empty
      // table. GROUP BY collapses duplicates, and the null group is skipped by the continue.
      int number = 0;
      while (dbReader.next()) {

        UdrStruct struct = dbReader.getCurrentValue();

        Integer val = struct.getFieldIntegerValue("CashierNumber");
        if (val == null)
          continue;

        // found free number
        if (number + 1 != val.intValue()) {
          // The iterator is closed on each exit path here, because the finally block only releases
          // the resource.
          dbReader.close();
          return number + 1;
        }

        number = val.intValue();
      }

      // No other results
      dbReader.close();

      // free on last query
      number = number + 1;

      return number;

    } catch (ESqlDbException Ex) {

      throw new EDbControllerException(Ex.getMessage(), Ex);
    } catch (UdrException Ex) {

      throw new EDbControllerException(Ex.getMessage(), Ex);
    } finally {
      aDb.release();
    }
  }

  /**
   * Sprawdzanie, czy podany numer kasjera jest zajety przez innego operatora
   * 
   * @param aDb
   * @param aIdFactory
   * @param aChasierNumber
   * @param aOperatorId
   * @return
   * @throws EDbControllerException
   */
  public static boolean isCashierNumberTaken(ISqlDbResource aDb, IUdrIdFactory aIdFactory,
      int aChasierNumber, UdrIdentifier aOperatorId) throws EDbControllerException {
    try {

      // The match is exact on CashierNumber and ignores IsActive, so a deactivated operator's
      // number still counts as taken.
      String query = "SELECT CashierNumber AS Number FROM Operator where "
          + "CashierNumber = :CashierNumber ";

      ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("CashierNumber", aChasierNumber));

      // A null reference or a null identifier means the number is being checked for a new
      // operator, so every holder counts. Otherwise the operator's own row is excluded, so
      // re-saving it with its current number is not a clash.
      if (aOperatorId != null && aOperatorId.isNull() == false) {
        query += " AND OperatorId<>:OperatorId";
        params.add(TSqlDbNamedFactory.createParam("OperatorId", aIdFactory.getIntFromId(aOperatorId)));
      }

      // readStructOrNull returns null when no row matches, which maps to false; any matching row
      // maps to true.
      UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDb, query, params, null,
          true);

      if (result != null)
        return true;

      return false;

    } catch (ESqlDbException Ex) {
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } catch (UdrException Ex) {
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } finally {
      aDb.release();
    }
  }

  /**
   * Przywracanie operatora o podanym identyfikatorze
   * 
   * @param aDb
   * @param aId
   * @return
   * @throws EDbControllerException
   * @throws EDbNoneTransactionException
   */
  public static UdrStruct operatorRestoreById(ISqlDbResource aDb, UdrIdentifier aId)
      throws EDbControllerException, EDbNoneTransactionException {
    try {
      // Same pattern as operatorDeleteById: set IsActive to 1, read the row back in the same
      // transaction, commit, and always release in finally.
      locStartTransaction(aDb);

      TSqlDbNamedFactory.write(aDb, getRestoreForOperator(),
          TSqlDbNamedFactory.createOneIntIdParamList("OperatorId", aId, JCentralDbControllerFactory
              .getUdrIdFactory()), "", false);

      UdrStruct Result = locReadById(aDb, aId, false);

      locCommitTransactionOrFail(aDb);

      return Result;
    } catch (EDbNoneTransactionException Ex) {
      locRollbackTransaction(aDb);
      throw Ex;
    } catch (ESqlDbException Ex) {
      locRollbackTransaction(aDb);
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } finally {
      aDb.release();
    }
  }

  /**
   * Odczyt operatora o danym identyfikatorze
   * 
   * @param aDb
   * @param aId
   * @return
   * @throws EDbControllerException
   */
  public static UdrStruct operatorReadById(ISqlDbResource aDb, UdrIdentifier aId,
      boolean aCloseDb) throws EDbControllerException {
    // Thin public entry to locReadById. With aCloseDb false the caller keeps ownership of the
    // resource.
    return locReadById(aDb, aId, aCloseDb);
  }

  /**
   * Odczyt operatora o danym Id z bazy
   * 
   * @param aDb
   * @param aId
   * @param aCloseDb
   * @return
   * @throws EDbControllerException
   */
  private static UdrStruct locReadById(ISqlDbResource aDb, UdrIdentifier aId, boolean aCloseDb)
      throws EDbControllerException {
    UdrStruct Result = null;

    try {
      // A missing row surfaces from readStructWithRowConv as ESqlDbException, which the existence
      // checks elsewhere in this class rely on. Here it is rewrapped as EDbControllerException.
      Result = TSqlDbNamedFactory.readStructWithRowConv(aDb, getSelectForReadingOperatorById(),
          TSqlDbNamedFactory.createOneIntIdParamList("OperatorId", aId, JCentralDbControllerFactory
              .getUdrIdFactory()), new TLocOperatorUdrRowConverter(getIdFactory(), isReadOnly()),
          getErrorMessage(), aCloseDb);

    } catch (ESqlDbException Ex) {
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } finally {
      // Released only on request. operatorDeleteById and operatorRestoreById pass false because
      // they still have to commit.
      if (aCloseDb == true) {
        aDb.release();
      }
    }
    return Result;
  }

  /**
   * Metoda pobiera sklepy przypisane do operatora
   * 
   * @param aOperatorId
   * @param aDb
   * @param aIdFactory
   * @param aCloseDb
   * @return
   * @throws EDbControllerException
   */
  public static UdrTable readShopsByIdIterator(UdrIdentifier aOperatorId, ISqlDbResource aDb,
      IUdrIdFactory aIdFactory, boolean aCloseDb) throws EDbControllerException {
    // Delegates to the shared link-table helper, so initShopsOfOperator must have run first.
    return shopsOfOperator.readProductsById(aOperatorId, aDb, aIdFactory, aCloseDb);
  }

  /**
   * Metoda czyta operatorow ktorzy naleza do sklepu
   * 
   * @param aShopId
   * @param aDb
   * @param aIdFactory
   * @param aCloseDb
   * @return
   * @throws ESqlDbException
   * @throws UdrException
   */
  public static UdrClosableIterator readOperatorsByShobId(UdrIdentifier aShopId, ISqlDbResource aDb,
      IUdrIdFactory aIdFactory, boolean aCloseDb) throws ESqlDbException, UdrException {

    try {
      // Only active links are returned. The field-definition converter declares just OperatorId,
      // which it turns into an identifier with aIdFactory.
      String query = "SELECT OperatorId,IsActive,LastUpdate,Creation FROM " + OPERATOR_SHOPS
          + " WHERE ShopId=:ShopId AND IsActive=1";

      ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("ShopId", aIdFactory.getIntFromId(aShopId)));

      List<TDbLibFieldDefinition> fds = new ArrayList<TDbLibFieldDefinition>();
      fds.add(DbFactory.getFieldDefinition("OperatorId", ParamType.INTEGER, FieldType.IDENTIFIER));

      // The result is a closable iterator over the link rows.
      return TSqlDbNamedFactory.readIteratorWithRowConv(aDb, query, params, DbFactory
          .createUdrRowConverterByFieldDefinition(fds, aIdFactory), aCloseDb);

    } finally {
      if (aCloseDb == true) {
        aDb.release();
      }
    }
  }

  /**
   * Metoda odlacza sklep od operatora
   * 
   * @param aShopId
   * @param aOperatorId
   * @param aIdFactory
   * @param aDb
   * @param aCloseDb
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static void deleteShopOperator(UdrIdentifier aShopId, UdrIdentifier aOperatorId,
      IUdrIdFactory aIdFactory, ISqlDbResource aDb, boolean aCloseDb) throws UdrException,
      ESqlDbException {
    try {

      // The link is deactivated, not deleted, so addShopToOperator can later reactivate the same
      // row.
      ArrayList<ISqlDbStatementNamedParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("ShopId", aIdFactory.getIntFromId(aShopId)));
      params
          .add(TSqlDbNamedFactory.createParam("OperatorId", aIdFactory.getIntFromId(aOperatorId)));
      params.add(TSqlDbNamedFactory.createParam("IsActive", 0));

      String query = "UPDATE " + OPERATOR_SHOPS + " SET IsActive=:IsActive"
          + " WHERE ShopId=:ShopId AND OperatorId=:OperatorId";

      TSqlDbNamedFactory.write(aDb, query, params, "", false);

      // Bumping the operator's LastUpdate makes the link change visible to
      // operatorReadListForBufferSinceLastUpdate and operatorCountSinceLastUpdate, which both
      // filter on that column.
      updateOperatorLastUpdate(aOperatorId, aIdFactory, aDb, aCloseDb);
    } finally {
      if (aCloseDb == true) {
        aDb.release();
      }
    }
  }

  /**
   * Metoda dodaje sklep do operatora
   * 
   * @param aOperatorId
   * @param aShopId
   * @param aIdFactory
   * @param aDb
   * @param aCloseDb
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static void addShopToOperator(UdrIdentifier aOperatorId, UdrIdentifier aShopId,
      IUdrIdFactory aIdFactory, ISqlDbResource aDb, boolean aCloseDb) throws UdrException,
      ESqlDbException {

    try {

      // Existence probe: an ESqlDbException from readStructWithRowConv is taken to mean there is
      // no link row, so shopExists stays false. Any row, active or not, counts as existing.
      boolean shopExists = false;
      try {
        String sql = "SELECT * FROM " + OPERATOR_SHOPS
            + " WHERE OperatorId=:OperatorId AND ShopId=:ShopId";
        TSqlDbNamedFactory.readStructWithRowConv(aDb, sql, getOperatorIdShopIdParams(aOperatorId,
            aShopId, aIdFactory), null, "", false);
        shopExists = true;
      } catch (ESqlDbException Ex) {
        // brak powiazania sklepu z operatorem
      }

      // An existing link is reactivated in place, so the same operator and shop never get a second
      // row. Otherwise a new link row is written with the helper's insert query and IsActive 1.
      if (shopExists == true) {
        String query = "UPDATE " + OPERATOR_SHOPS
            + " SET IsActive=:IsActive WHERE OperatorId=:OperatorId AND ShopId=:ShopId";

        ArrayList<ISqlDbStatementNamedParam> params = getOperatorIdShopIdParams(aOperatorId,
            aShopId, aIdFactory);
        params.add(TSqlDbNamedFactory.createParam("IsActive", 1));

        TSqlDbNamedFactory.write(aDb, query, params, "", false);
      } else {
        String query = shopsOfOperator.insertProductNowDateQuery();

        ArrayList<ISqlDbStatementNamedParam> params = getOperatorIdShopIdParams(aOperatorId,
            aShopId, aIdFactory);
        params.add(TSqlDbNamedFactory.createParam("IsActive", 1));

        TSqlDbNamedFactory.write(aDb, query, params, "", false);
      }
      // As in deleteShopOperator, the operator's LastUpdate is bumped so change-based reads
      // include this operator.
      updateOperatorLastUpdate(aOperatorId, aIdFactory, aDb, aCloseDb);
    } finally {
      if (aCloseDb == true) {
        aDb.release();
      }
    }
  }

  /**
   * Metoda aktualizuje do operatora date ostatniej zmiany
   * 
   * @param aOperatorId
   * @param aIdFactory
   * @param aDb
   * @param aCloseDb
   * @throws ESqlDbException
   */
  private static void updateOperatorLastUpdate(UdrIdentifier aOperatorId, IUdrIdFactory aIdFactory,
      ISqlDbResource aDb, boolean aCloseDb) throws ESqlDbException {
    // getDate() is evaluated by the database server, so the stamp follows server time. aCloseDb is
    // also handed on to the write.
    String query = "UPDATE Operator set LastUpdate=getDate() WHERE OperatorId=:OperatorId";

    TSqlDbNamedFactory.write(aDb, query, TSqlDbNamedFactory.createOneIntIdParamList("OperatorId",
        aOperatorId, aIdFactory), "", aCloseDb);
  }

  /**
   * Metoda zwraca parametry pomocnicze do tablicy operator shop
   * 
   * @param aFieldOperatorId
   * @param aFieldShopId
   * @param aIdFactory
   * @return
   * @throws UdrException
   */
  private static ArrayList<ISqlDbStatementNamedParam> getOperatorIdShopIdParams(
      UdrIdentifier aFieldOperatorId, UdrIdentifier aFieldShopId, IUdrIdFactory aIdFactory)
      throws UdrException {

    // Both ids are converted to integer keys with the given factory. Callers append IsActive as
    // needed.
    ArrayList<ISqlDbStatementNamedParam> Result = TSqlDbNamedFactory.createEmptyParamList();

    Result.add(TSqlDbNamedFactory.createParam("OperatorId", aIdFactory
        .getIntFromId(aFieldOperatorId)));
    Result.add(TSqlDbNamedFactory.createParam("ShopId", aIdFactory.getIntFromId(aFieldShopId)));

    return Result;
  }

  public static UdrClosableIterator operatorReadListForBuffer(ISqlDbResource aQueryContext,
      boolean aReadOnly, boolean aCloseContext) throws EDbControllerException {
    try {
      // Returns a closable iterator over all operators, or only active ones when aReadOnly is
      // true, oldest LastUpdate first, with each row converted by TLocOperatorUdrRowConverter.
      return TSqlDbNamedFactory.readIteratorWithRowConv(aQueryContext,
          getSelectForReadingOperators(aReadOnly), TSqlDbNamedFactory.createEmptyParamList(),
          new TLocOperatorUdrRowConverter(getIdFactory(), isReadOnly()), aCloseContext);

    } catch (ESqlDbException Ex) {
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } finally {
      if (aCloseContext == true) {
        aQueryContext.release();
      }
    }
  }

  public static UdrClosableIterator operatorReadListForBufferSinceLastUpdate(
      ISqlDbResource aQueryContext, boolean aReadOnly, IDateTime aLastUpdate)
      throws EDbControllerException {
    try {
      // Unlike operatorReadListForBuffer, this variant always passes true for closing and always
      // releases aQueryContext in finally, so the caller gives up the resource.
      return TSqlDbNamedFactory.readIteratorWithRowConv(aQueryContext,
          getSelectForReadingOperatorsSinceLastUpdate(aReadOnly),
          getSelectForReadingOperatorsSinceLastUpdateParam(aLastUpdate),
          new TLocOperatorUdrRowConverter(getIdFactory(), isReadOnly()), true);

    } catch (ESqlDbException Ex) {
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } finally {
      aQueryContext.release();
    }
  }

  public static UdrStruct operatorWrite(ISqlDbResource aDb, UdrStruct aStruct,
      String aLastUpdateField, WriteMode aWriteMode, boolean aCreatetableWithIdentityInsert,
      boolean aCloseContext) throws EDbControllerException, EDbNoneTransactionException {
    try {
      // Writes one operator inside its own transaction. A struct whose OperatorId is null is
      // inserted with a server-generated key and dates, the new key is merged back into the
      // struct, and its shop links are inserted. With an id, NORMAL mode updates the row and its
      // shop links. SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE update the row when it
      // exists and insert it with the given id otherwise. Any other mode inserts with the given id
      // directly.
      locStartTransaction(aDb);

      UdrIdentifier ProfileID = aStruct.getFieldIdentifierValue("ProfileId");

      UdrIdentifier OperatorId = aStruct.getFieldIdentifierValue("OperatorId");
      Integer NewID = null;

      // New-row branch: getInsertForOperator(false,false) leaves OperatorId out and uses getdate()
      // for both dates. The value returned by write is taken as the new key.
      if (OperatorId.isNull() == true) {
        // Wstawianie do bazy nowego elementu
        NewID = TSqlDbNamedFactory.write(aDb, getInsertForOperator(false, false),
            getInsertParams(aStruct, getIdFactory(), ProfileID, false, false),
            aLastUpdateField, false);

        // combineUdrStruct merges the new OperatorId into the struct, so positionInsert and the
        // caller both see the assigned id.
        TBasicUdrStruct Update = new TBasicUdrStruct();
        Update.addIdentifierValue("OperatorId", getIdFactory().createFromInt(NewID));

        aStruct = UdrFactory.combineUdrStruct(aStruct, Update);
       
        
        // Shop links are written after the operator row, while the same transaction is still open.
        shopsOfOperator.positionInsert(aStruct, aDb, aLastUpdateField, 
            JCentralDbControllerFactory.getUdrIdFactory(), false, NewID);
        
      } else {
        // Aktualizowanie istniejacego elementu

        // sprawdzanie czy istnieje u nas, jesli to update else insert
        boolean IsWeCopy = false;

        // The existence check runs only in these two modes. A read that fails because there is no
        // row leaves IsWeCopy false.
        if (aWriteMode == WriteMode.SYNCHRONIZATION_WITH_CHECK
            || aWriteMode == WriteMode.REGENERATEDATABASE) {

          try {
            UdrStruct lastUp = TSqlDbNamedFactory.readStructWithRowConv(aDb, getIsOperator(),
                TSqlDbNamedFactory.createOneIntIdParamList("operatorId", OperatorId,
                    JCentralDbControllerFactory.getUdrIdFactory()), new TLastUpdateConverter(), "", false);

            // Reaching this line means the read found a row, so the record is ours to update. In
            // REGENERATEDATABASE, a stored LastUpdate later than the struct's wins: the
            // transaction is committed with nothing written and the struct is returned unchanged.
            // Equal timestamps do not count as later, so the write goes ahead.
            IsWeCopy = true;
            // aby ostatnia byla gora
            if (aWriteMode == WriteMode.REGENERATEDATABASE
                && lastUp.getFieldDateValue("LastUpdate").after(
                    aStruct.getFieldDateValue("LastUpdate"))) {
              // w bazie jest nowsza wersja - konczymy bez zapisu
              locCommitTransactionOrFail(aDb);
              return aStruct;
            }

          } catch (ESqlDbException Ex) {
            IsWeCopy = false;
          }
        }

        // NORMAL ignores IsWeCopy and always updates, resetting LastUpdate to server time and
        // keeping Creation.
        if (aWriteMode == WriteMode.NORMAL) {
          TSqlDbNamedFactory.write(aDb, getUpdateForOperator(false),
              getUpdateParams(aStruct, getIdFactory(), ProfileID, false), "", false);
          shopsOfOperator.positionUpdate(aStruct, aDb, aLastUpdateField, 
              JCentralDbControllerFactory.getUdrIdFactory(), false);
        } else {

          // Only REGENERATEDATABASE copies Creation and LastUpdate from the struct. Other
          // synchronising modes let the server stamp them.
          boolean aStoreDate = false;
          if (aWriteMode == WriteMode.REGENERATEDATABASE) {
            aStoreDate = true;
          }

          if (IsWeCopy == true) {
            TSqlDbNamedFactory.write(aDb, getUpdateForOperator(aStoreDate),
                getUpdateParams(aStruct, getIdFactory(), ProfileID, aStoreDate), "", false);
          } else {
            String query = "";
            // SQL Server rejects explicit values for an identity column unless IDENTITY_INSERT is
            // switched on for the table. With the flag set, that statement is prefixed to the
            // insert in the same batch.
            if (aCreatetableWithIdentityInsert == true) {
              query = " SET IDENTITY_INSERT operator ON; ";
              query = query + getInsertForOperator(true, aStoreDate);
            } else {
              query = getInsertForOperator(true, aStoreDate);
            }

            TSqlDbNamedFactory.write(aDb, query, getInsertParams(aStruct, getIdFactory(), ProfileID,
                true, aStoreDate), "", false);
          }
        }
      }
      // Reached by every branch that wrote something. A SQL failure during commit is rolled back
      // and becomes EDbControllerException.
      locCommitTransactionOrFail(aDb);

      return aStruct;

    } catch (EDbNoneTransactionException Ex) {
      locRollbackTransaction(aDb);
      throw Ex;
    } catch (ESqlDbException Ex) {
      // SQL failures from any write are rolled back, printed and wrapped with the original
      // message.
      locRollbackTransaction(aDb);
      Ex.printStackTrace();
      throw new EDbControllerException(Ex.getMessage(), Ex);
    } catch (UdrException Ex) {
      Ex.printStackTrace();
      // A UdrException comes from reading struct fields or converting ids. It is rolled back and
      // wrapped with a fixed message prefixed by the controller description.
      locRollbackTransaction(aDb);

      throw new EDbControllerException(
          "[KK20:TDbOperator:operatorWrite]"
              + aDb.getDbControllerDescription()
              + " "
              + "Wyst\u0105pi\u0142 b\u0142\u0105d przy pobieraniu Id profilu",
          Ex);
    } finally {
      // Callers passing false keep the resource for further work after the transaction has ended.
      if (aCloseContext == true) {
        aDb.release();
      }
    }
  }

  /**
   * Metoda zwraca imie i nazwisko operatora
   * 
   * @param aDb
   * @param aOperatorId
   * @param aCloseDb
   * @return
   * @throws EDbControllerException
   */
  static String operatorReadNameById(ISqlDbResource aDb, UdrIdentifier aOperatorId,
      boolean aCloseDb) throws EDbControllerException {

    // The message is built before the read so the catch block can use it.
    String errorMessage = "[KK20:TDbLibOperator:operatorReadNameById] "
        + aDb.getDbControllerDescription()
        + "Wyst\u0105pi\u0142 b\u0142\u0105d podczas odczytu nazwy operatora ";

    try {

      UdrStruct locRes = locReadById(aDb, aOperatorId, aCloseDb);
      // The converter replaces null names with empty strings, so the result never contains the
      // text null. For example, FIRSTNAME null and FAMILYNAME X give " X".
      return locRes.getFieldStringValue("Name") + " " + locRes.getFieldStringValue("FamilyName");

    } catch (UdrException Ex) {
      throw new EDbControllerException(errorMessage, Ex);
    } finally {
      if (aCloseDb == true)
        aDb.release();
    }
  }
  static int operatorCountSinceLastUpdate(ISqlDbResource aDB, IDateTime locLastUp)
      throws EDbControllerException {

    // Always releases aDB. Both failure kinds become EDbControllerException with the same fixed
    // text and the controller description, without the cause attached.
    String Id = aDB.getDbControllerDescription();

    UdrStruct IloscStruct = null;
    try {
      IloscStruct = TSqlDbNamedFactory.readStructWithRowConv(aDB, getCountSelectSinceLastUpdate(),
          TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", locLastUp),
          TSqlDbNamedFactory.createOneIntUdrRowConverter("Count",
              "Ile"), "", true);
      // The single-integer converter reads the Ile column into a field named Count.
      return IloscStruct.getFieldIntegerValue("Count");
    } catch (UdrException Ex) {
      throw new EDbControllerException("[TDbLibOperator:operatorCountSinceLastUpdate]" + Id
          + "Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci operator\u00f3w w bazie");
    } catch (ESqlDbException Ex) {
      throw new EDbControllerException("[TDbLibOperator:operatorCountSinceLastUpdate]" + Id
          + "Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci operator\u00f3w w bazie");
    } finally {
      aDB.release();
    }
  }
  
		private static String getIsOperatorWithExtId() {
			// Existence probe for an active operator with the given ExternalId. The selected
			// constant is ignored; only whether a row comes back matters.
			String Result = "Select 1 from Operator Where ExternalId=:ExternalId and IsActive=1 ";
			return Result;
	}
    private static String getInsertForOperatorWithExtId() {
                    // Insert used by data exchange: CashierNumber is fixed at 1, Locale at PL,
                    // Password at an empty string, and both dates at server time.
                    // dataExchangeOperatorWrite writes the real password afterwards when one is
                    // supplied.
                    String Result = "Insert Into Operator(" +
                            "LoginName," +
                            "FirstName,"+
                            "CashierNumber," +
                            "Locale," +
                            "FamilyName,"+
                            "Description," +
                            "ProfileId," +
                            "IdCardCode," +
                            "IsActive," +
                            "ExternalId," +
                            "Creation," +
                            "LastUpdate," +
                            "Password" +
                            ")";

                    Result = Result + "Values(" +
                                    ":LoginName,"+
                                    ":FirstName," +
                                    "1," +
                                    "'PL'," +
                                    ":FamilyName," +
                                    ":Description," +
                                    ":ProfileId," +
                                    ":IdCardCode," +
                                    ":IsActive," +
                                    ":ExternalId," +
                                    "getdate()," + "getdate()," +
                                    "''"+
                                    ")";

                    return Result;
    }

    private static String getUpdateForOperatorWithExtId() {
        // Update used by data exchange, matched by ExternalId among active rows only, so a
        // deactivated operator with the same ExternalId is left alone. CashierNumber, Locale,
        // Password and Creation are not touched.
        String Result = "Update Operator set " +
            "LoginName=:LoginName,"+
            "FirstName=:FirstName,"+
            "FamilyName=:FamilyName," +
            "Description=:Description," +
            "ProfileId=:ProfileId," +
            "IdCardCode=:IdCardCode," +
            "IsActive=:IsActive," +
            "LastUpdate=getdate()"+
                
                " Where ExternalId=:ExternalId and IsActive=1 ";

        return Result;
}

   



    private static ArrayList<ISqlDbStatementNamedParam> addParams(UdrStruct struct) throws UdrException{
                    // Binds the five text fields shared by the data-exchange insert and update;
                    // the caller appends the profile, ExternalId and IsActive. The catch rethrows
                    // unchanged, so a missing field propagates as UdrException.
                    ArrayList<ISqlDbStatementNamedParam> Result = new ArrayList<ISqlDbStatementNamedParam>();
                    
                    try{
                            Result.add(TSqlDbNamedFactory.createParam("LoginName", struct.getFieldStringValue("Identifier")));
                            Result.add(TSqlDbNamedFactory.createParam("FirstName",struct.getFieldStringValue("Name")));	
                            Result.add(TSqlDbNamedFactory.createParam("FamilyName",struct.getFieldStringValue("FamilyName")));
                            Result.add(TSqlDbNamedFactory.createParam("Description",struct.getFieldStringValue("Description")));
                            Result.add(TSqlDbNamedFactory.createParam("IdCardCode",struct.getFieldStringValue("IdCardCode")));
                            
                    } 
                    catch (UdrException ex) {
                            throw ex;
                    }
                    return Result;
    }
    private static String deleteExtQuery(){
        // Soft-deletes every operator carrying this ExternalId, whether active or not.
        String Result = "UPDATE Operator SET  IsActive=0 WHERE ExternalId=:ExternalId";
        return Result;
    }
    
    private static String deleteAllWithExtIdQuery(){
        // There is no WHERE clause, so every operator in the table is deactivated, including those
        // without an ExternalId.
        String Result = "UPDATE Operator SET  IsActive=0 ";
        return Result;
    }

    public static void dataExchangeOperatorDelete(String aExternalId,ISqlDbResource aDb,boolean aCloseDb)throws EDataExchangeException
    {
            // Runs without a transaction of its own. aCloseDb is passed both to write and to the
            // finally block.
            ArrayList<ISqlDbStatementNamedParam> Result = new ArrayList<ISqlDbStatementNamedParam>();
            Result.add(TSqlDbNamedFactory.createParam("ExternalId",aExternalId));
            try {
                    TSqlDbNamedFactory.write(aDb, deleteExtQuery(),Result, "", aCloseDb);	
            } 
            catch (ESqlDbException Ex) {
                    throw new EDataExchangeException("DataExchange - b\u0142\u0105d przy kasowaniu operatora o extid :  "+aExternalId+"  "+Ex.getMessage(),Ex);
            }
            finally{
                    if (aCloseDb) {
                            aDb.release();
                    }
            }
    }

    
    public static void dataExchangeOperatorDeleteAll(ISqlDbResource aDb,boolean aCloseDb)throws EDataExchangeException
    {

    	try {
                    // Deactivates all operators in one statement. Errors become
                    // EDataExchangeException with the SQL message appended.
                    TSqlDbNamedFactory.write(aDb, deleteAllWithExtIdQuery(),TSqlDbNamedFactory.createEmptyParamList(), "", aCloseDb);	
            } 
            catch (ESqlDbException Ex) {
                    throw new EDataExchangeException("DataExchange - b\u0142\u0105d przy usuwaniu wszystkich operator\u00f3w "+Ex.getMessage(),Ex);
            }
            finally{
                    if (aCloseDb) {
                            aDb.release();
                    }
            }
    }

    public static void dataExchangeOperatorWrite(UdrStruct aStruct, ISqlDbResource aDb,String aPos,boolean aCloseDb) throws EDataExchangeException {
		
		try {
			// Upserts an operator from data exchange, keyed by the struct's OperatorExtId. An
			// active row with that ExternalId is updated; otherwise a new row is inserted. A
			// password field, when present, is then written in a separate statement. All writes
			// share one transaction, but the final commit swallows its own failures.
			locStartTransaction(aDb);
			UdrIdentifier ProfileID = aStruct.getFieldIdentifierValue("ProfileId");
			String extId = aStruct.getFieldStringValue("OperatorExtId");
			
			boolean updateRecord = true;
			ArrayList<ISqlDbStatementNamedParam> parms = new ArrayList<ISqlDbStatementNamedParam>();
			parms.add(TSqlDbNamedFactory.createParam("ExternalId", extId));
			
			// sprawdzenie czy aktywny operator o tym ExternalId juz istnieje
			try {
				// An ESqlDbException from this read is taken to mean there is no active row, so
				// the record is inserted instead of updated.
				TSqlDbNamedFactory.readStructWithRowConv(aDb,
						getIsOperatorWithExtId(),
						parms, 
						TSqlDbNamedFactory
								.createEmptyUdrRowConverter(), "", false);

			} catch (ESqlDbException Ex) {
				updateRecord = false;
			}
			
			ArrayList<ISqlDbStatementNamedParam> parameters = new ArrayList<ISqlDbStatementNamedParam>();
			
			// addParams returns a new list, replacing the empty one created just above.
			parameters = addParams(aStruct);
			
			parameters.add(TSqlDbNamedFactory.createParam("profileId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(ProfileID)));
			parameters.add(TSqlDbNamedFactory.createParam("ExternalId", extId));
			parameters.add(TSqlDbNamedFactory.createParam("IsActive",1));
			
			// aPos goes to write in the argument slot where operatorWrite passes its last-update
			// field name, and only for the insert.
			if(updateRecord) {
				TSqlDbNamedFactory.write(aDb, getUpdateForOperatorWithExtId(),parameters, "", false);
			}else{
			 	TSqlDbNamedFactory.write(aDb, getInsertForOperatorWithExtId(),parameters, aPos, false);
			}
			//wstawianie hasla
			if(aStruct.hasField("password")){
				// The password is set in its own update after the insert or update. Its WHERE has
				// no IsActive test, so it applies to every operator with this ExternalId, inactive
				// ones included.
				ArrayList<ISqlDbStatementNamedParam> passwordParms = new ArrayList<ISqlDbStatementNamedParam>();
				passwordParms.add(TSqlDbNamedFactory.createParam("password", aStruct.getFieldStringValue("password")));
				passwordParms.add(TSqlDbNamedFactory.createParam("ExternalId", extId));
				String passQuery = "Update Operator set password=:password Where ExternalId=:ExternalId";
				TSqlDbNamedFactory.write(aDb, passQuery, passwordParms, "", false);
			}
			
			
			locCommitTransaction(aDb);
			
	
		} catch (EDbNoneTransactionException Ex) {
			// A missing transaction is only wrapped, not rolled back; the other two failure kinds
			// roll back first. All three use the same fixed message text.
			throw new EDataExchangeException(
			"[KK20:TDbOperator:operatorWrite]"
					+ aDb.getDbControllerDescription()
					+ " "
					+ "Wyst\u0105pi\u0142 b\u0142\u0105d przy pobieraniu Id profilu",
					Ex);
		} catch (ESqlDbException Ex) {
			locRollbackTransaction(aDb);
			throw new EDataExchangeException(
					"[KK20:TDbOperator:operatorWrite]"
							+ aDb.getDbControllerDescription()
							+ " "
							+ "Wyst\u0105pi\u0142 b\u0142\u0105d przy pobieraniu Id profilu",
							Ex);
		} catch (UdrException Ex) {
			 locRollbackTransaction(aDb);
			 
			throw new EDataExchangeException(
			"[KK20:TDbOperator:operatorWrite]"
					+ aDb.getDbControllerDescription()
					+ " "
					+ "Wyst\u0105pi\u0142 b\u0142\u0105d przy pobieraniu Id profilu",
					Ex);
		} finally {
			if (aCloseDb == true) {
				aDb.release();
			}
		}
	}
    
    public static UdrClosableIterator operatorReadAllForShopId(ISqlDbResource aDb, Integer aShopId,
			boolean aReadOnly, boolean aCloseDb) throws ESqlDbException {
    	
    	try{
    		
    		// Returns rows for operators with an active link to the shop, passing no row
    		// converter. With aReadOnly true, the appended condition applies to the outer Operator
    		// row and excludes deactivated operators.
    		String query = "SELECT * FROM Operator WHERE Operator.OperatorId IN (SELECT OperatorId FROM OperatorShops WHERE ShopId = :shopId and IsActive=1)";
			if (aReadOnly == true) {

				query = query + " AND Operator.IsActive = 1";

			}
			ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("shopId", aShopId));
            
			return TSqlDbNamedFactory.readIteratorWithRowConv(aDb, query,
					params, null, aCloseDb);

    	
    	} finally {
			
			if (aCloseDb == true) {
				aDb.release();
			}
		}
    
    }

    private static String selectOperatorByExtId() {
        // Only active operators match the ExternalId.
        return mainSelect + " WHERE ExternalId=:ExternalId and o.IsActive=1 ";
    }

    private static String selectOperatorByCashierNrAndShopId() {
    	// The extra join after mainSelect lets the WHERE test the shop link. Requiring OS.ShopId
    	// drops operators with no link to that shop. Neither the link's nor the operator's
    	// IsActive is tested.
    	return mainSelect + " LEFT JOIN OPERATORSHOPS OS ON o.OperatorId=os.operatorid WHERE CashierNumber=:CashierNumber and OS.ShopId=:ShopId ";
    }
    
    public static UdrStruct operatorReadByCashierNrAndShopId(ISqlDbResource aDb, Integer aCashierNr, Integer shopId,boolean aCloseDb) throws EDbControllerException {
    	UdrStruct Result = null;
    	
    	try {
    		ArrayList<ISqlDbStatementNamedParam>  params =TSqlDbNamedFactory.createOneIntParamList("CashierNumber", aCashierNr);
    		ArrayList<ISqlDbStatementNamedParam>  params2 =TSqlDbNamedFactory.createOneIntParamList("ShopId", shopId);
    		// The two single-parameter lists are merged into one that binds both placeholders.
    		params2.addAll(params);
    		
    		
    		// When no operator matches, readStructWithRowConv raises ESqlDbException, which is
    		// rewrapped as EDbControllerException.
    		Result = TSqlDbNamedFactory.readStructWithRowConv(aDb, selectOperatorByCashierNrAndShopId(),
    				params2, new TLocOperatorUdrRowConverter(JCentralDbControllerFactory
						.getUdrIdFactory(),true),
						getErrorMessage(), aCloseDb);
	
    		
		} catch (ESqlDbException Ex) {
			throw new EDbControllerException(Ex.getMessage(), Ex);
		} finally {
			if (aCloseDb == true) {
				aDb.release();
			}
		}
    return Result;
    }
    
    public static UdrStruct operatorReadByExtId(ISqlDbResource aDb, String aExtid,boolean aCloseDb) throws EDbControllerException {
		UdrStruct Result = null;
		
		try {
			// A missing active operator surfaces as ESqlDbException and is rewrapped as
			// EDbControllerException.
			Result = TSqlDbNamedFactory.readStructWithRowConv(aDb, selectOperatorByExtId(),
					
					TSqlDbNamedFactory.createOneStringParamList("ExternalId", aExtid),new TLocOperatorUdrRowConverter(JCentralDbControllerFactory
							.getUdrIdFactory(),true),
							getErrorMessage(), aCloseDb);

		} catch (ESqlDbException Ex) {
			throw new EDbControllerException(Ex.getMessage(), Ex);
		} finally {
			if (aCloseDb == true) {
				aDb.release();
			}
		}
	return Result;
	}

    private static String selectOperatorByLogin() {
        String Result = mainSelect;
        // Both sides are lower-cased, the parameter through toLowerCase in
        // operatorReadByLoginName, so the login match ignores case.
        Result = Result + " WHERE lower(LOGINNAME)=:LOGINNAME";
        return Result;
    }
    

  public static UdrStruct operatorReadByLoginName(ISqlDbResource aDb,String loginname, boolean aCloseDb) throws EDbControllerException{
          UdrStruct Result = null;
          try{

          // readStructOrNull returns null when no login matches, so callers must test for null
          // rather than catch an exception.
          Result = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDb,selectOperatorByLogin(), TSqlDbNamedFactory.createOneStringParamList("LOGINNAME", loginname.toLowerCase())
                  , new TLocOperatorUdrRowConverter(JCentralDbControllerFactory.getUdrIdFactory(), true), aCloseDb);
          return Result;

          }catch(ESqlDbException Ex){
                  throw new EDbControllerException(Ex.getMessage(),Ex);
          }
          finally{
                  if(aCloseDb == true)
                          aDb.release();
          }
  }
  
  /**
   * Klasa odpowiedzialna za konwersje wiersza tabeli Operator na strukture operatora
   * 
   */
  private static class TLocOperatorUdrRowConverter implements UdrRowConverter {

    /**
     * Turns the integer keys in a row into UdrIdentifier values for OperatorId and ProfileID.
     */
    private IUdrIdFactory locIdFactory = null;

    public TLocOperatorUdrRowConverter(IUdrIdFactory locIdFactory,boolean readOnly) {
      this.locIdFactory = locIdFactory;
    }

    public UdrColumnMap convertColumnMap(UdrColumnMap aOriginalMap) {

      // Output layout of the converted struct. The index given to each name here is the slot
      // convertRow fills in its 14-element array, so adding or moving a field means changing both
      // methods together.
      UdrColumnMap locColumnMap = UdrFactory.createColumnMap();

      // basic fields
      locColumnMap.put("OperatorId", new TUdrColumnMapItem(0, FieldType.IDENTIFIER));
      locColumnMap.put("Identifier", new TUdrColumnMapItem(1, FieldType.STRING));
      locColumnMap.put("Name", new TUdrColumnMapItem(2, FieldType.STRING));
      locColumnMap.put("FamilyName", new TUdrColumnMapItem(3, FieldType.STRING));
      locColumnMap.put("Description", new TUdrColumnMapItem(4, FieldType.STRING));
      locColumnMap.put("EncodedPassword", new TUdrColumnMapItem(5, FieldType.STRING));

      // extended
      locColumnMap.put("IsDeleted", new TUdrColumnMapItem(6, FieldType.BOOLEAN));
      locColumnMap.put("ProfileID", new TUdrColumnMapItem(7, FieldType.IDENTIFIER));
      locColumnMap.put("Creation", new TUdrColumnMapItem(8, FieldType.DATE));
      locColumnMap.put("LastUpdate", new TUdrColumnMapItem(9, FieldType.DATE));

      locColumnMap.put("ExternalId", new TUdrColumnMapItem(10, FieldType.STRING));
      locColumnMap.put("CashierNumber", new TUdrColumnMapItem(11, FieldType.INTEGER));

      // db
      locColumnMap.put("OperatorLanguage", new TUdrColumnMapItem(12, FieldType.STRING));
      locColumnMap.put("IdCardCode", new TUdrColumnMapItem(13, FieldType.STRING));

      return locColumnMap;
    }

    public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {

      Object[] locRow = new Object[14];

      // basic fields
      int col = aColumnMap.get("OPERATORID").getColumnNumber();
      // Source columns are looked up by name in the incoming column map, not by position, so the
      // column order of mainSelect does not matter. The key then becomes an identifier through the
      // factory.
      Integer id = UdrFactory.getKeyIdAsInt(aRow[col]);
      locRow[0] = this.locIdFactory.createFromInt(id);

      int field = aColumnMap.get("LOGINNAME").getColumnNumber();
      locRow[1] = aRow[field];
      field = aColumnMap.get("FIRSTNAME").getColumnNumber();
      locRow[2] = aRow[field];
      // Null first names, family names and descriptions become empty strings, so string consumers
      // such as operatorReadNameById never get null.
      if (locRow[2] == null) {
        locRow[2] = (String) "";
      }

      field = aColumnMap.get("FAMILYNAME").getColumnNumber();
      locRow[3] = aRow[field];
      if (locRow[3] == null) {
        locRow[3] = (String) "";
      }
      field = aColumnMap.get("DESCRIPTION").getColumnNumber();
      locRow[4] = aRow[field];
      if (locRow[4] == null) {
        locRow[4] = (String) "";
      }
      field = aColumnMap.get("PASSWORD").getColumnNumber();
      locRow[5] = aRow[field];

      // IsDeleted jest negacja kolumny ISACTIVE
      field = aColumnMap.get("ISACTIVE").getColumnNumber();
      // For example, ISACTIVE 1 gives IsDeleted false and ISACTIVE 0 gives true; any value other
      // than 1 counts as deleted.
      Integer dbIsActive = (Integer) aRow[field];

      locRow[6] = (dbIsActive == 1 ? new Boolean(false) : new Boolean(true));
                  
      field = aColumnMap.get("PROFILEID").getColumnNumber();
      Object dbProfId = aRow[field];
      Integer newId = UdrFactory.getKeyIdAsInt(dbProfId);
      // The profile key is converted the same way as the operator key and lands in the ProfileID
      // slot.
      locRow[7] = locIdFactory.createFromInt(newId);

      field = aColumnMap.get("CREATION").getColumnNumber();
      locRow[8] = (java.util.Date) aRow[field];

      field = aColumnMap.get("LASTUPDATE").getColumnNumber();
      locRow[9] = (java.util.Date) aRow[field];
      
      Object ext = aRow[aColumnMap.get("ExternalId").getColumnNumber()];
      
      // A null ExternalId becomes an empty string, the same value getInsertParams binds when the
      // field is missing.
      ext = aRow[aColumnMap.get("ExternalId").getColumnNumber()];
      locRow[10] = (ext == null ? "" : (String)ext);
      
      locRow[11] = (Integer) aRow[aColumnMap.get("CashierNumber")
          .getColumnNumber()];

      // A null CashierNumber is reported as 1, so the INTEGER field always holds a value.
      if (locRow[11] == null) {
        locRow[11] = 1;
      }

      // db
      locRow[12] = (String) aRow[aColumnMap.get("Locale").getColumnNumber()];

      // A null locale reads as PL, the same default getInsertParams writes when OperatorLanguage
      // is missing.
      if (locRow[12] == null) {
        locRow[12] = "PL";
      }

      Object val = aRow[aColumnMap.get("IDCARDCODE").getColumnNumber()];
      // A null IdCardCode becomes an empty string. On writing, only an absent field becomes SQL
      // null, so an empty code read here is written back as an empty string.
      locRow[13] = val == null ? new String("") : (String) val;

      return locRow;
    }

  }

  private static class TLastUpdateConverter implements UdrRowConverter {

    public UdrColumnMap convertColumnMap(UdrColumnMap aOriginalMap) {
      // Converter for getIsOperator results: a single DATE field named LastUpdate, which
      // operatorWrite compares with the incoming struct's LastUpdate.
      UdrColumnMap locColumnMap = UdrFactory.createColumnMap();
      // basic fields
      locColumnMap.put("LastUpdate", new TUdrColumnMapItem(0, FieldType.DATE));
      return locColumnMap;
    }

    public Object[] convertRow(UdrColumnMap aColumnMap, Object[] aRow) throws UdrException {
      // basic fields
      Object[] locRow = new Object[1];
      locRow[0] = (Date) aRow[aColumnMap.get("LastUpdate").getColumnNumber()];
      return locRow;
    }

  }
  
}
