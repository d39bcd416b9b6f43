/*
 * Reads, writes and soft-deletes product group rows in a SQL database, moving data between
 * database rows and UDR structs with field names such as ProductGroupId, IsDeleted and Name.
 * Private static builders assemble the query text, which goes to TSqlDbFactory with positional
 * parameters or to TSqlDbNamedFactory with named ones. Reads turn the joined rows back into one
 * struct per group through a vertical converter. Writes go through Pos72ProductGroup.store and
 * then replace the group's tree rows and point-of-sale link rows. Several paths read the static id
 * factory, so setIdFactory must run before productGroupDeleteById, productGroupWrite or
 * dataExchangeProductGroupReadExternal; methods with a closeResource flag either release the
 * resource in a finally block or pass the flag on to the factory call.
 */
package pl.com.galnolix.pos72db;


import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udr.UdrVerticalConverter;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibProductGroup {
    
    /**
     * Shared by all callers and null until setIdFactory runs; only code that calls getIdFactory
     * reads it, while the other methods use the IUdrIdFactory passed to them.
     */
    private static IUdrIdFactory locIdFactory=null;

    /**
     * Uses the named parameter :extid and has no IsActive filter, so every group row with that
     * ExternalId is soft-deleted, active or not, and LastUpdate comes from the server clock.
     */
    private static String deleteProductGroupQuery_dataExchange = "UPDATE ProductGroup SET IsActive=0, LastUpdate = GETDATE() WHERE ExternalId = :extid";
    /**
     * String.format fills the %s slot before execution, either with an extra SET assignment or
     * with an empty string; the IsActive = 1 filter leaves products that are already inactive, and
     * their LastUpdate, untouched.
     */
    private static String deleteProductQueryByProductGroup = "UPDATE Product SET IsActive=0, LastUpdate = GETDATE() %s WHERE IsActive = 1 AND GroupId = :gid";
    /**
     * Removes barcodes only for products that are still active in the group, so it has to run
     * before the product deactivation above, which would otherwise leave the subquery with nothing
     * to match.
     */
    private static String deleteProductBarcodeQuery_DataExchange = "DELETE FROM Barcode WHERE ProductId IN (Select ProductId FROM Product WHERE IsActive = 1 AND GroupId = :gid)";

    /**
     * Returns the shared factory as it is, which is null until setIdFactory has been called.
     */
    private static IUdrIdFactory getIdFactory(){
        return TDbLibProductGroup.locIdFactory;    
    }
    

    /**
     * Replaces the shared factory for every later call in the process, including those made by the
     * converters.
     */
    public static void setIdFactory(IUdrIdFactory factory){
        TDbLibProductGroup.locIdFactory=factory;
    }


    /**
     * Each group row is left-joined to its tree rows and to its PosProductGroup rows, so a group
     * with 2 child groups and 3 POS links comes back as 2 × 3 = 6 rows. A group with neither still
     * yields one row, with nulls in childgroupid and PosId. The vertical converter below folds
     * these rows back into one struct.
     */
    private static String selectQuery() {
        String tmp =
                "SELECT " +
                " ProductGroup.* " +
                ", tree.childgroupid,PosProductGroup.PosId " +
                "FROM ProductGroup " +
                "left join ProductGroupTree tree on (productgroup.groupId = tree.groupId) "+
                "left join PosProductGroup on (productgroup.groupId = PosProductGroup.groupId)";
        return tmp;
    }

    /**
     * Takes one positional parameter, the GroupId; there is no IsActive filter, so a soft-deleted
     * group is still found.
     */
    private static String readQuery() {
        return selectQuery() +
                " WHERE ProductGroup.GroupId=? ";
    }

    private static String readQueryByName() {
        return selectQuery() +
                " WHERE ProductGroup.Name=? ";
    }
    
    /**
     * Joins Product after the tree and POS joins and filters on one ProductId, so the rows
     * returned belong to the group that product points to.
     */
    private static String readByProductQuery() {
        return selectQuery() +
                " LEFT JOIN Product on (ProductGroup.GroupId = Product.GroupId)" +
                " WHERE Product.ProductId=? ";
    }    

    /**
     * Limits the result to active groups; the WHERE text is appended directly after the closing
     * parenthesis of the last join.
     */
    private static String readAllQuery() {
        return selectQuery()+
                "WHERE isActive =1 ";
    }

    /**
     * Leaves the statement open after the VALUES list, so callers append the date values and the
     * closing parenthesis. With withRequirements true the text ends "VALUES(?,?,?,?,?,?": six
     * placeholders, bound in the column order IsActive, Name, ExternalId, CustomerAge,
     * QuantityRequired, WeightRequired.
     */
    private static String insertQuery(boolean withRequirements) {
        String tmp =
                "INSERT INTO ProductGroup("
                + "IsActive,"
                + "Name,"
                + "ExternalId";

        if (withRequirements)
            tmp += ",CustomerAge,QuantityRequired,WeightRequired";

        tmp += ","
                + "Creation,"
                + "LastUpdate"
                + ") VALUES("
                + "?,?,?";

        if (withRequirements)
            tmp += ",?,?,?";

        return tmp;
    }

    /**
     * Both dates come from the server clock, so no date parameter is bound.
     */
    private static String insertNowDateQuery(boolean withRequirements) {
        return insertQuery(withRequirements) + ",getdate(),getdate())";
    }

    /**
     * Creation is bound as the next positional parameter after the insert values, while LastUpdate
     * comes from the server clock.
     */
    private static String insertWithDateQuery(boolean withRequirements) {
        return insertQuery(withRequirements) + ",?,getDate())";
    }

    /**
     * GroupId is the last column, so its value is bound last. Example: withDates false and
     * withRequirements false give VALUES(?,?,?,?,getDate(),?), five parameters: IsActive, Name,
     * ExternalId, Creation, GroupId. withDates true binds LastUpdate as a sixth parameter, just
     * before GroupId.
     */
    private static String insertWithIdAndDateQuery(boolean withDates,
            boolean withRequirements) {
        String tmp = "INSERT INTO ProductGroup("
                + "IsActive,"
                + "Name,"
                + "ExternalId,";

        if (withRequirements)
            tmp += "CustomerAge,QuantityRequired,WeightRequired,";

        tmp += "Creation,"
                + "LastUpdate,"
                + "GroupId"
                + ") VALUES(?,?,?";

        if (withRequirements)
            tmp += ",?,?,?";

        tmp += withDates ? ",?,?,?)" : ",?,getDate(),?)";
        return tmp;
    }

    /**
     * Returns only the SET part, without WHERE; the two builders below append the date assignments
     * and the GroupId condition.
     */
    private static String updateQuery(boolean withRequirements) {

        String tmp = "UPDATE ProductGroup SET IsActive=?,Name=?,ExternalId=? ";

        if (withRequirements) {
            tmp += ", CustomerAge = ? ,QuantityRequired = ? ,WeightRequired = ?";
        }

        return tmp;

    }

    private static String updateNowDateQuery(boolean withRequirements) {
        return updateQuery(withRequirements) + ",LastUpdate=getdate() WHERE GroupId=?";
    }

    /**
     * Creation is bound in both forms; withDates decides whether LastUpdate is bound too or taken
     * from the server. With withRequirements false and withDates true the parameters are IsActive,
     * Name, ExternalId, Creation, LastUpdate, GroupId.
     */
    private static String updateWithDateQuery(boolean withDates, boolean withRequirements) {
        return withDates ? updateQuery(withRequirements) + ",Creation=?,"
                + "LastUpdate=? WHERE GroupId=?"
                : updateQuery(withRequirements) + ",Creation=?,"
                + "LastUpdate=getDate() WHERE GroupId=?";
    }

    /**
     * A soft delete: the row stays and only IsActive drops to 0, so reads without an IsActive
     * filter still return it.
     */
    private static String deleteQuery() {
        return "UPDATE ProductGroup SET  IsActive=0, LastUpdate=getDate() WHERE GroupId=?";
    }

    /**
     * Takes one GroupId parameter and returns that row's LastUpdate when the group exists.
     */
    private static String getIsProductGroup() {
        return "Select LastUpdate from ProductGroup WHERE GroupId=?";
    }

    /**
     * A hard delete of every tree row keyed by the given GroupId.
     */
    private static String deleteProductGroupTreeQuery(){

        return "DELETE FROM ProductGroupTree WHERE GroupId= ? ";
    }

    private static String deletePosProductGroupQuery(){
    
        return "DELETE FROM PosProductGroup WHERE GroupId= ? ";
    }

    /**
     * The first parameter is the group being written and the second is the ChildGroupId.
     */
    private static String insertProductGroupTree() {
        return "INSERT INTO ProductGroupTree( GroupId, ChildGroupId) VALUES (?, ?)";
    }

    private static String insertPosProductGroup() {
        return "INSERT INTO PosProductGroup( GroupId, PosId) VALUES (?, ?)";
    }

    /**
     * A returned row means at least one active product still points to the group.
     */
    private static String isConntectedNonDeletedProductWithProductGroup(){

        return "SELECT 1 FROM Product WHERE IsActive=1 AND GroupId = ? ";
    }

    // usuwanie grupy produktow po id
    public static UdrStruct productGroupDeleteById(UdrIdentifier identifier,ISqlDbResource resource,boolean closeResource) throws SqlDbNoneTransactionException,ESqlDbException {

        // Starts as true and becomes false only when the product check below completes without an
        // exception.
        boolean noneProductGroup = true;
        
        try{
            // The outcome depends on whether the read throws. Completing the read sets the flag to
            // false. Any ESqlDbException it raises sets the flag to true and lets the delete go
            // ahead.
            try {
                // sprawdzenie czy do grupy sa podlaczone produkty nieskasowane
                TSqlDbFactory.readStructWithRowConv(resource, isConntectedNonDeletedProductWithProductGroup(),
                		  TSqlDbFactory.createOneIntIdParamList(identifier,getIdFactory()), TSqlDbFactory.createEmptyUdrRowConverter(), "",false);

                // sa podlaczone produkty nieoznaczone jako nieaktywne -> nie mozna usunac grupy 
                noneProductGroup = false;
            } catch (ESqlDbException e2) {
                // nie sa podlaczone produkty nieoznaczone jako nieaktywne -> mozna usunac grupe
                noneProductGroup = true;
            }    
            
            // The check and the exception it throws come before the transaction starts, so
            // refusing the delete needs no rollback.
            if (noneProductGroup == false) {
                throw new ESqlDbException("Nie można usunąć asortymentu gdyż jest powiązany z nim towar, groupid=" + identifier.toString());
            }
            
            // Tree rows are removed before the group is soft-deleted, and both writes run inside
            // one transaction; PosProductGroup rows are left in place.
            locStartTransaction(resource);

            TSqlDbFactory.write(resource, deleteProductGroupTreeQuery(), TSqlDbFactory.createOneIntIdParamList(identifier,getIdFactory()),"",false);
            TSqlDbFactory.write(resource, deleteQuery(), TSqlDbFactory.createOneIntIdParamList(identifier,getIdFactory()),"",false);

            // The result uses the same field names, ProductGroupId and IsDeleted, that
            // productGroupWrite reads.
            TBasicUdrStruct ret = new TBasicUdrStruct();
            ret.addIdentifierValue("ProductGroupId", identifier);
            ret.addBooleanValue("IsDeleted", true);

            // locCommitTransaction only prints a failure, so the struct is returned even when the
            // commit does not succeed.
            locCommitTransaction(resource);
 
            return ret;

        }finally{
            // Runs on every exit path, including the exception thrown when active products are
            // still attached.
            if (closeResource){
                resource.release();
            }
        }         

    }


    // odczyt grupy produktow na podstawie klucza
    public static UdrStruct productGroupReadById(IUdrIdFactory idFactory,UdrIdentifier identifier,ISqlDbResource resource,boolean closeResource) throws ESqlDbException {

        // Reads one group by GroupId through the joined query; the vertical converter folds its
        // tree rows and POS rows into the TABLE fields ProductGroupTree and PosProductGroup.
        return TSqlDbFactory.readStructWithVertConv(resource,readQuery(), 
                                                    TSqlDbFactory.createOneIntIdParamList(identifier,idFactory),
                                                    new TProductGroupUdrVerticalConverter(idFactory),
                                                    "blad ProductReadById",closeResource);

    }

    // odczyt wsystkich grup produktow 
    public static UdrClosableIterator productAllGroupRead(IUdrIdFactory idFactory,ISqlDbResource resource,boolean closeResource) throws ESqlDbException {

        // Uses selectQuery, which has no IsActive filter, so soft-deleted groups are included,
        // unlike productGroupReadListForBuffer.
        return TSqlDbFactory.readIteratorWithVertConv(resource, selectQuery(), 
                                                    TSqlDbFactory.createEmptyParamList(),
                                                    new TProductGroupUdrVerticalConverter(idFactory),closeResource);

    }

    //odczyt wszystkich obiektow PRoductGroupId for List of ExternalId
    public static UdrTable productGroupReadByListOfExternalIds(ArrayList<UdrIdentifier> list,
		    IUdrIdFactory idFactory,
		    ISqlDbResource resource,
		    boolean closeResource) throws ESqlDbException{
        // Builds the IN list from quoted literals instead of bound parameters. Example:
        // identifiers whose string forms are A and O'B give "in ('A','O''B')".
        try {
            String query = "select GroupId, ExternalId from ProductGroup where ExternalId in (";
            
            String params = "";
            // Applies String.valueOf to each UdrIdentifier, so its string form is the value
            // compared with ExternalId.
            for (int i=0;i<list.size();i++){
                params += "'";
                // apostrofy podwojone, aby wartosc nie wyszla poza literal SQL
                params += String.valueOf(list.get(i)).replace("'", "''");
                params += "'";

                if (i+1 != list.size()){
                    params += ",";
                }
            }
            
            // An empty list becomes "in (NULL)". That is valid SQL and matches no row, because a
            // comparison with NULL is never true.
            if (params.length() <= 0){
                params+="NULL";
            }

            query +=params;
            query +=")";
        
            // Passes false so the iterator does not release the resource; only the finally block
            // decides that, using closeResource.
            UdrClosableIterator it =TSqlDbNamedFactory.readIteratorWithRowConv(resource,
                                                    query,
                                                    TSqlDbNamedFactory.createEmptyParamList(),null,false);
        
            TBaseUdrTable t =new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        
            while (it.next()){
                TBasicUdrStruct str =new TBasicUdrStruct();
                UdrStruct n =it.getCurrentValue();
                // Stores the group id under the field name Param1, not ProductGroupId, and takes
                // it through getKeyIdAsInt.
                str.addIdentifierValue("Param1",idFactory.createFromInt(UdrFactory.getKeyIdAsInt(n.getFieldObjectValue("GroupId"))));
                str.addStringValue("ExternalId",n.getFieldStringValue("ExternalId"));
                t.addElement(str);
            }

            // Closed before returning, because the caller receives only the filled table and never
            // the iterator.
            it.close();

            return t;

        } catch (UdrException e) {
            // Rewraps UdrException from reading the row fields as ESqlDbException, keeping the
            // original as the cause.
            throw new ESqlDbException(e.getMessage(),e);
        }finally{
            if (closeResource){
                if (resource != null){
                    resource.release();    
                }
            }
        }

    }

        //odczyt wszystkich obiektow PRoductGroupId for List of Names
    public static UdrTable productGroupReadByListOfNames(String[] list,
		    IUdrIdFactory idFactory,
		    ISqlDbResource resource,
		    boolean closeResource) throws ESqlDbException{
        // An empty array returns an empty table without querying. This return comes before the
        // try, so the finally that releases the resource does not run for it.
        if (list.length == 0) {
            return new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        }
        
        try {
            
            String params = "";
            // Joins the conditions with "OR " right after the closing quote. Example: the names a
            // and O'k give (Name ='a'OR Name ='O''k'), which parses because the quote ends the
            // literal.
            for (int i=0;i<list.length;i++){
                params += "Name ='";
                // apostrofy podwojone, aby wartosc nie wyszla poza literal SQL
                params += String.valueOf(list[i]).replace("'", "''");
                params += "'";

                if (i+1 != list.length){
                    params += "OR ";
                }
            }
            
            UdrClosableIterator it = null;
            String query="SELECT GroupId,Name from ProductGroup where (";
            query+=params;
            query+=")";
            
            it = TSqlDbNamedFactory.readIteratorWithRowConv(resource,query,TSqlDbNamedFactory.createEmptyParamList(),null,false);
        
            TBaseUdrTable t =new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        
            while (it.next()){
                TBasicUdrStruct str =new TBasicUdrStruct();
                UdrStruct n =it.getCurrentValue();
                // Reads GroupId with getFieldIntegerValue here, whereas the ExternalId variant
                // goes through getKeyIdAsInt.
                str.addIdentifierValue("Param1",idFactory.createFromInt(n.getFieldIntegerValue("GroupId")));
                str.addStringValue("Name",n.getFieldStringValue("Name"));
                t.addElement(str);
            }

            it.close();

            return t;

        } catch (UdrException e) {
            throw new ESqlDbException(e.getMessage(),e);
        }finally{
            if (closeResource){
                if (resource != null){
                    resource.release();    
                }
            }
        }

    }

    // odczyt grupy produktow na podstawie Name
    public static UdrStruct productGroupReadByName(IUdrIdFactory idFactory,String name,ISqlDbResource resource,boolean closeResource) throws ESqlDbException {

        // Compares Name exactly and applies no IsActive filter, so a soft-deleted group with that
        // name can be returned.
        return TSqlDbFactory.readStructWithVertConv(resource,readQueryByName(), 
                                                    TSqlDbFactory.createOneStringParamList(name),
                                                    new TProductGroupUdrVerticalConverter(idFactory),
                                                    "blad ProductReadById",closeResource);

    }
    
    // odczyt grupy produktow na podstawie id produktu
    public static UdrStruct productGroupReadByProductId(IUdrIdFactory idFactory,UdrIdentifier identifier,ISqlDbResource resource,boolean closeResource) throws ESqlDbException {

        // Uses the same converter and returns the same struct shape as productGroupReadById,
        // looked up by a product instead of a group.
        return TSqlDbFactory.readStructWithVertConv(resource,readByProductQuery(), 
                                                    TSqlDbFactory.createOneIntIdParamList(identifier,idFactory),
                                                    new TProductGroupUdrVerticalConverter(idFactory),
                                                    "blad ProductReadById",closeResource);

    }

    // pobranie listy grup produktow do bufora grup produktow
    public static UdrClosableIterator productGroupReadListForBuffer(IUdrIdFactory idFactory,ISqlDbResource resource) throws ESqlDbException {

        // The parameter list is empty because readAllQuery has no placeholders; the closeResource
        // flag of the factory call is fixed to true rather than taken from the caller.
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        return TSqlDbFactory.readIteratorWithVertConv(resource, readAllQuery(), 
                                                    params,
                                                    new TProductGroupUdrVerticalConverter(idFactory),
                                                    true);
        
    }

    // pobranie listy grup produktow do importu danych    
    public static UdrClosableIterator productGroupReadListForImportPrepare(IUdrIdFactory idFactory,ISqlDbResource resource) throws ESqlDbException {

        // Same as the buffer read, but over selectQuery, so inactive groups are included.
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();

        return TSqlDbFactory.readIteratorWithVertConv(resource, selectQuery(), 
                                                    params,
                                                    new TProductGroupUdrVerticalConverter(idFactory),
                                                    true);

    }

    // zapis grupy produktow
    public static UdrStruct productGroupWrite(
                                    UdrStruct struct,
                                    ISqlDbResource resource,
                                    boolean isUpdate, TDbLib.WriteMode mode,
                                    boolean closeResource) throws ESqlDbException,SqlDbNoneTransactionException {
        Pos72ProductGroup productGroup;
        // Holds an error from the tree and POS section so it can be thrown after the commit and
        // the release.
        Throwable ex = null;

        // Started before the try, so a failure here bypasses both the rollback catches and the
        // finally that releases the resource.
        locStartTransaction(resource);
        
        try{

            productGroup = new Pos72ProductGroup();

            // A null identifier marks a new group; the key is then read from the stored object
            // after store.
            UdrIdentifier idRet = struct.getFieldIdentifierValue("ProductGroupId");
            // jesli wartosc dla indeksu istnieje w udrstrukturze to przypisz wartosc dla id
            if (!idRet.isNull()){
                productGroup.setGroupId(getIdFactory().getIntFromId(idRet));
            }

            // IsDeleted true maps to IsActive 0, and false maps to 1.
            productGroup.setIsActive(struct.getFieldBooleanValue("IsDeleted") ? 0 : 1);
            // For each optional field below, the setter is skipped when the field is absent, so
            // Pos72ProductGroup keeps whatever value it already holds. In NORMAL mode Creation is
            // not taken from the struct.
            productGroup.setName(struct.getFieldStringValue("Name"));

            // jesli jest pole to uzupelnij
            if (struct.hasField("ExternalId"))
                productGroup.setExternalId(struct.getFieldStringValue("ExternalId"));
            else
                productGroup.setExternalId("");

            // jesli jest pole to uzupelnij
                if (struct.hasField("CustomerAge"))
                    productGroup.setCustomerAge((int)struct.getFieldIntegerValue("CustomerAge"));

            // jesli jest pole to uzupelnij
            if (struct.hasField("isQuantityRequired"))
                productGroup.setQuantityRequired(struct.getFieldBooleanValue("isQuantityRequired") ? 1 : 0);

            // jesli jest pole to uzupelnij
            if (struct.hasField("isWeightRequired"))
                productGroup.setWeightRequired(struct.getFieldBooleanValue("isWeightRequired") ? 1 : 0);

            // jesli jest pole to uzupelnij
            if (struct.hasField("isSerialNumberRequired"))
                productGroup.setSerialNumberRequired(struct.getFieldBooleanValue("isSerialNumberRequired") ? 1 : 0);

            // jesli jest pole to uzupelnij
            if (struct.hasField("IsHiddenOnPanels"))
                productGroup.setHiddenOnPanels(struct.getFieldBooleanValue("IsHiddenOnPanels") ? 1 : 0);

			// jesli jest pole to uzupelnij
			if (struct.hasField("IsHiddenOnBiller"))
				productGroup.setHiddenOnBiller(struct.getFieldBooleanValue("IsHiddenOnBiller") ? 1 : 0);
            
            // jesli tryb zapisu inny niz normalny to uzupelnij
            if (mode != TDbLib.WriteMode.NORMAL){
                // ustaw date stworzenia
               productGroup.setCreation(TDateTimeFactory.createDateTime(struct.getFieldDateValue("Creation")));
            }

            // zapisz obiekt Pos72ProductGroup
            productGroup.store(true,isUpdate,resource,false);

            // jesli nie zostal przkazany w obiekcie udrstruct to ustaw go po zapisie
            if (idRet.isNull()){
                // kompletuj klucz 
                TBasicUdrStruct n =new TBasicUdrStruct();
                // getGroupId is called after store, so it returns the key of the group that was
                // just written.
                n.addIdentifierValue("ProductGroupId",getIdFactory().createFromInt(productGroup.getGroupId()));

                // polacz przekazana strukture udr z ta uzyskana z zapisu
                struct = UdrFactory.combineUdrStruct(struct,n);
                // Refreshes idRet so the tree and POS writes below use the new key.
                idRet = n.getFieldIdentifierValue("ProductGroupId");
            }

            // Any Throwable from this block, including the not-found exception, is kept in ex
            // instead of escaping. The commit below therefore still runs and keeps the group row
            // and any link rows written before the failure.
            try{

                // zapis drzewa grup produktow
                // jesli jest pole to uzupelnij
                if (struct.hasField("ProductGroupTree")){
                    // Old tree rows are cleared first, so the table in the struct replaces the
                    // stored set; an empty table leaves the group with no tree rows.
                    TSqlDbFactory.write(resource,deleteProductGroupTreeQuery(), TSqlDbFactory.createOneIntIdParamList(idRet,getIdFactory()),"",false);

                    UdrTable table = struct.getFieldTableValue("ProductGroupTree");

                    for( int i = 0; i < table.getCount(); i++ ) {
                        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
                        UdrStruct str = (UdrStruct) table.getValue(i);

                        // The names are used as they stand: childId holds the group being written
                        // and is bound to GroupId, while groupId holds the listed ChildGroupId.
                        int childId = getIdFactory().getIntFromId(idRet);
                        int groupId = getIdFactory().getIntFromId(str.getFieldIdentifierValue("ChildGroupId"));
                        paramList.add(TSqlDbFactory.createParam(1,childId));
                        paramList.add(TSqlDbFactory.createParam(2,groupId));

                        // The listed group must already exist; otherwise the thrown Exception ends
                        // the loop, and rows inserted in earlier passes stay.
                        Pos72ProductGroup prodGroup = Pos72ProductGroup.wczytajWgId(resource,groupId,false);

                        if (prodGroup==null){
                            throw new Exception("ProductGroup not found");
                        }
                        
                        TSqlDbFactory.write(resource, insertProductGroupTree(), paramList,"",false);
                    }
                }
            
            
                // zapis podpiec grup do kas fiskalnych
                // jesli jest pole to uzupelnij
                if (struct.hasField("PosProductGroup")){
                    // Follows the same replace pattern as the tree: existing POS links are
                    // deleted, then one row is inserted per PosId in the table.
                    TSqlDbFactory.write(resource,deletePosProductGroupQuery(), TSqlDbFactory.createOneIntIdParamList(idRet,getIdFactory()),"",false);

                    UdrTable table = struct.getFieldTableValue("PosProductGroup");
                    
                    for( int i = 0; i < table.getCount(); i++ ) {
                        ArrayList<ISqlDbStatementParam> paramList = new ArrayList<ISqlDbStatementParam>();
                        UdrStruct str = (UdrStruct) table.getValue(i);

                        paramList.add(TSqlDbFactory.createParam(1,getIdFactory().getIntFromId(idRet)));
                        paramList.add(TSqlDbFactory.createParam(2,getIdFactory().getIntFromId(str.getFieldIdentifierValue("PosId"))));

                        TSqlDbFactory.write(resource, insertPosProductGroup(), paramList,"",false);
                    }
                }
            }catch(Throwable ex1){
                ex=ex1;
            }

            // Runs even when ex is set; a failed commit is only printed.
            locCommitTransaction(resource);
            
        }catch(UdrException e){
            
            // Only UdrException and ESqlDbException from the main section cause a rollback.
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.productGroupWrite "+e.getMessage(),e);
            
        }catch(ESqlDbException ex1){
            
            locRollbackTransaction(resource);
            throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.productGroupWrite "+ex1.getMessage(),ex1);
                
        }finally{
            
            // Releases the resource before any saved error is thrown.
            if (closeResource){
                resource.release();
            }
            
        }
        // rzuc wczesniej zapamietany blad
        if (ex!=null){
            // The saved error surfaces only after the commit and the release, wrapped in an
            // ESqlDbException.
            throw new ESqlDbException(ex.getMessage(),ex);
        }
        
        // Returns the input struct, combined with the generated ProductGroupId when one was
        // created.
        return struct;
    }

    /**
     * Converts the joined rows of one group into a 15-slot array whose positions match the column
     * map indexes 0 to 14.
     */
    private static class TProductGroupUdrVerticalConverter implements UdrVerticalConverter {
        private IUdrIdFactory locIdFactory = null;

        TProductGroupUdrVerticalConverter(IUdrIdFactory idFactory ){
            locIdFactory = idFactory;
        }

        @Override
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap syncColumns) {
            UdrRowConverter.UdrColumnMap columns = UdrFactory.createColumnMap();
            columns.put("ProductGroupId", TSqlDbFactory.createColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
            columns.put("IsDeleted", TSqlDbFactory.createColumnMapItem(1,UdrStruct.FieldType.BOOLEAN));
            columns.put("IsReadOnly", TSqlDbFactory.createColumnMapItem(2,UdrStruct.FieldType.BOOLEAN));
            columns.put("Name", TSqlDbFactory.createColumnMapItem(3,UdrStruct.FieldType.STRING));
            columns.put("ExternalId", TSqlDbFactory.createColumnMapItem(4,UdrStruct.FieldType.STRING));
            columns.put("Creation", TSqlDbFactory.createColumnMapItem(5,UdrStruct.FieldType.DATE));
            columns.put("LastUpdate", TSqlDbFactory.createColumnMapItem(6,UdrStruct.FieldType.DATE));
            columns.put("ProductGroupTree", TSqlDbFactory.createColumnMapItem(7,UdrStruct.FieldType.TABLE));
            columns.put("PosProductGroup", TSqlDbFactory.createColumnMapItem(8,UdrStruct.FieldType.TABLE));
            columns.put("IsSerialNumberRequired", TSqlDbFactory.createColumnMapItem(9,UdrStruct.FieldType.BOOLEAN));
            columns.put("CustomerAge", TSqlDbFactory.createColumnMapItem(10,UdrStruct.FieldType.INTEGER));
            columns.put("isQuantityRequired", TSqlDbFactory.createColumnMapItem(11,UdrStruct.FieldType.BOOLEAN));
            columns.put("isWeightRequired", TSqlDbFactory.createColumnMapItem(12,UdrStruct.FieldType.BOOLEAN));
            columns.put("isHiddenOnPanels", TSqlDbFactory.createColumnMapItem(13, UdrStruct.FieldType.BOOLEAN));
            columns.put("isHiddenOnBiller", TSqlDbFactory.createColumnMapItem(14, UdrStruct.FieldType.BOOLEAN));
            return columns;
        }

        public Object[] convertRowList(UdrRowConverter.UdrColumnMap map, ArrayList<Object[]> rows) throws UdrException {
            // Scalar columns are read from the first row only, since every joined row of a group
            // repeats them; the two table fields collect values from all rows.
            Object[] objs = new Object[15];

            objs[0] = (Object)locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rows.get(0)[map.get("GroupId").getColumnNumber()]));
            // IsActive 1 gives IsDeleted false; any other value, including 0, gives true.
            objs[1] = ((Integer)rows.get(0)[map.get("IsActive").getColumnNumber()] == 1 ? new Boolean(false) : new Boolean(true));
            // IsReadOnly is always false.
            objs[2] = (Object)new Boolean(false);
            String name = "";
            // A null Name becomes an empty string, and ExternalId below is handled the same way.
            if (rows.get(0)[map.get("Name").getColumnNumber()]!= null){
                name = rows.get(0)[map.get("Name").getColumnNumber()].toString();
            }
            objs[3] = (Object)name;
            if (rows.get(0)[map.get("ExternalId").getColumnNumber()] != null)
                objs[4] = (Object)(String)rows.get(0)[map.get("ExternalId").getColumnNumber()];
            else  
                objs[4] = (Object)"";
            objs[5] = (Object)(Date)rows.get(0)[map.get("CREATION").getColumnNumber()];
            objs[6] = (Object)(Date)rows.get(0)[map.get("LASTUPDATE").getColumnNumber()];
            

            // Keyed by the string form of the child id, so a child repeated across rows by the POS
            // join is kept once. Example: 2 children and 3 POS links give 6 rows but 2 tree
            // entries. The table then follows HashMap iteration order, not row order.
            Map<String, UdrStruct> map1 = new HashMap<String, UdrStruct>();

            for( int i = 0; i < rows.size(); i++ ) {
               TBasicUdrStruct struct = new TBasicUdrStruct();
               // A null ChildGroupId comes from a group without tree rows, and that row is
               // skipped.
               if (rows.get(i)[map.get("ChildGroupId").getColumnNumber()] != null){
                   struct.addIdentifierValue("GroupId",locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rows.get(i)[map.get("GroupId").getColumnNumber()])));
                   struct.addIdentifierValue("ChildGroupId",locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rows.get(i)[map.get("ChildGroupId").getColumnNumber()])));
                   map1.put(struct.getFieldIdentifierValue("ChildGroupId").toString(), struct);
               }
            }

            TBaseUdrTable t =new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            for (Object el : map1.keySet()) {  
                t.addElement(map1.get(el));  
            }         

            objs[7] = t;

            // The same map is reused for POS ids and is cleared first, so tree entries do not
            // carry over into the POS table.
            map1.clear();

            for( int i = 0; i < rows.size(); i++ ) {
               TBasicUdrStruct struct = new TBasicUdrStruct();
               // POS ids are deduplicated the same way, so the 6 rows of the example give 3 PosId
               // entries.
               if (rows.get(i)[map.get("PosId").getColumnNumber()] != null){
                    struct.addIdentifierValue("PosId",locIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(rows.get(i)[map.get("PosId").getColumnNumber()])));
                    map1.put(struct.getFieldIdentifierValue("PosId").toString(), struct);
               }
            }

            t =new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

            for (Object el : map1.keySet()) {
                t.addElement(map1.get(el));
            }
            
            objs[8] = t;
            objs[9] = (Object)new Boolean(false);
            // SerialNumberRequired is read only when the result has that column and it is not
            // null; 0 gives false, any other value true, and otherwise the false set above stays.
            if (map.containsKey("SerialNumberRequired") && rows.get(0)[map.get("SerialNumberRequired").getColumnNumber()]!=null){
                objs[9] = (((Integer)rows.get(0)[map.get("SerialNumberRequired").getColumnNumber()]).intValue() == 0 ? new Boolean(false) : new Boolean(true));
            }


            // CustomerAge goes through toString and TNumbersFactory.createNumber, so the result
            // does not depend on the Java type the driver returns for the column; null gives 0.
            if (rows.get(0)[map.get("CustomerAge").getColumnNumber()] != null){
                INumber num = TNumbersFactory.ZERO;

                num = TNumbersFactory.createNumber(rows.get(0)[map.get("CustomerAge").getColumnNumber()].toString());

                objs[10] = (Object)num.asInteger();
            }else{
                objs[10] = (Object)new Integer(0);
            }

            // Only exactly 1 gives true, while null or any other value gives false; the weight and
            // both hidden flags below follow the same rule.
            if (rows.get(0)[map.get("QuantityRequired").getColumnNumber()] != null){
                objs[11] = (Object)( (Integer)rows.get(0)[map.get("QuantityRequired").getColumnNumber()]==1 ? new Boolean(true) : new Boolean(false));
            }else{
                objs[11] = (Object)false;
            }

            if (rows.get(0)[map.get("WeightRequired").getColumnNumber()] != null){
                objs[12] = (Object)( (Integer)rows.get(0)[map.get("WeightRequired").getColumnNumber()]==1 ? new Boolean(true) : new Boolean(false));
            }else{
                objs[12] = (Object)false;
            }

            if (rows.get(0)[map.get("HiddenOnPanels").getColumnNumber()] != null){
                objs[13] = (Object)( (Integer)rows.get(0)[map.get("HiddenOnPanels").getColumnNumber()]==1 ? new Boolean(true) : new Boolean(false));
            }else{
                objs[13] = (Object)false;
            }

			if (rows.get(0)[map.get("HiddenOnBiller").getColumnNumber()] != null) {
				objs[14] = (Object) ((Integer) rows.get(0)[map.get("HiddenOnBiller").getColumnNumber()] == 1 ? new Boolean(true) : new Boolean(false));
			} else {
				objs[14] = (Object) false;
			}
            
            return objs;
        }

        /**
         * Compares the GroupId of the next row with that of the current row. A change starts a new
         * struct, so the rows of one group must arrive next to each other to be merged into a
         * single struct.
         */
        public boolean isNewRow(UdrRowConverter.UdrColumnMap map,Object[] nextRow,Object[] currRow ){
            UdrRowConverter.UdrColumnMapItem idCol = map.get("GroupId");

            // jesli w nastepnym wierszu jest inny identyfikator grup produktow niz w bierzacym to zwroc true
            if (UdrFactory.getKeyIdAsInt(nextRow[idCol.getColumnNumber()])
                != UdrFactory.getKeyIdAsInt(currRow[idCol.getColumnNumber()])){

                return true;

            }

            return false;
        }
        
    }

    // konwerter daty ostatniej aktualizacji grupy produktow
    private static class TLastUpdateConverter implements UdrRowConverter {
        /**
         * Maps the single LastUpdate column, as selected by getIsProductGroup, to one DATE field.
         */
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap syncColumns) {
            UdrRowConverter.UdrColumnMap columns = UdrFactory.createColumnMap();
            columns.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0,UdrStruct.FieldType.DATE));
            return columns;
        }

        public Object[] convertRow(UdrRowConverter.UdrColumnMap cols, Object[] values) throws UdrException {
            Object[] objs = new Object[1];
            objs[0] = (Object)(Date)values[cols.get("LastUpdate").getColumnNumber()];
            return objs;
        }
   }


    // pobranie listy grup produktow z ostatniej aktualizacji
    public static UdrClosableIterator productGroupReadListForBufferSinceLastUpdate(IUdrIdFactory idFactory,
                                                                                    ISqlDbResource resource,
                                                                                    boolean onlyActive,
                                                                                    IDateTime lastUpdate) throws ESqlDbException {
        try{

            // The closeResource flag of the read is fixed to true. The catch wraps the
            // ESqlDbException in a new one that keeps it as the cause.
            return TSqlDbFactory.readIteratorWithVertConv(
                    resource,
                    getSelectForReadingProductGroupSinceLastUpdate(onlyActive),
                    getSelectSinceLastUpdateParam(lastUpdate),
                    new TProductGroupUdrVerticalConverter(idFactory),true);

        } catch (ESqlDbException e1) {
            throw new ESqlDbException(e1.getMessage(),e1);
        }
    }

    /**
     * Example with onlyActive true: selectQuery() followed by " WHERE ProductGroup.LASTUPDATE>=?
     * AND ProductGroup.IsActive=1 ORDER BY ProductGroup.LASTUPDATE". The bound is inclusive, so a
     * group updated exactly at lastUpdate is returned again.
     */
    private static String getSelectForReadingProductGroupSinceLastUpdate(boolean onlyActive) {

        String query = selectQuery();

        query += " WHERE ProductGroup.LASTUPDATE>=?";
        
        if (onlyActive) {
            query += " AND ProductGroup.IsActive=1";
        }
        
        query += " ORDER BY ProductGroup.LASTUPDATE";
    
        return query;
    
    }
 

    /**
     * One positional parameter at index 1, matching the single placeholder.
     */
    private static ArrayList<ISqlDbStatementParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate){
        ArrayList<ISqlDbStatementParam> params = new ArrayList<ISqlDbStatementParam>();
        params.add(TSqlDbFactory.createParam(1, lastUpdate));
        return params;
    }

    // pobranie ilosci grup produktow z ostatniej aktualizacji
    private static String getCountSelectSindLastUpdate() {

        // Counts every group with LastUpdate at or after the bound, active or not, and aliases the
        // count as Ile.
        String query = "Select Count(*) as Ile From ProductGroup Where LastUpdate>=?";
        return query;
        
    }

    public static int productGroupCountSinceLastUpdate(
            ISqlDbResource resource,
            IDateTime nextUpdate) throws ESqlDbException {

        UdrStruct productGroupCount;
        // Read before the try so both error messages can include it.
        String description = resource.getDbControllerDescription();

        try {
            // The row converter maps column Ile to field Count, which is read back below; the
            // resource is released by the call.
            productGroupCount = TSqlDbFactory.readStructWithRowConv(resource, getCountSelectSindLastUpdate(), TSqlDbFactory
                    .createOneDateTimeParamList(nextUpdate), TSqlDbFactory.createOneIntUdrRowConverter("Count", "Ile"), "", true);

            return productGroupCount.getFieldIntegerValue("Count");

        } catch (UdrException e) {
            // Both catch branches throw the same message, without attaching the caught exception
            // as the cause.
            throw new ESqlDbException(
                    "[TDbLibProductGroup:productGroupCountSinceLastUpdate]"
                            + description
                            + "Wystąpił błąd przy odczycie grup produktow bazie");
        } catch (ESqlDbException e2) {
            throw new ESqlDbException(
                    "[TDbLibProductGroup:productGroupCountSinceLastUpdate]"
                            + description
                            + "Wystąpił błąd przy odczycie grup produktow bazie");
        }
    }


    // zapytania dla API...

    private static String selectExternalProductGroup() {

        // Matches only active groups with the given ExternalId.
        return "Select GroupId,ExternalId FROM ProductGroup WHERE ExternalId=? and IsActive=1";

    }

    // konwerter odczytu grupy produktow po external id
    private static class TAPIProductGroupConverter implements UdrRowConverter {
        
        public TAPIProductGroupConverter(){}

        /**
         * Maps GroupId and ExternalId to the fields ProductGroupId and ExternalId; the id goes
         * through the static factory, so setIdFactory must have been called.
         */
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap syncColumns) {
            UdrRowConverter.UdrColumnMap columns = UdrFactory.createColumnMap();
            columns.put("ProductGroupId", TSqlDbFactory.createColumnMapItem(0,UdrStruct.FieldType.IDENTIFIER));
            columns.put("ExternalId", TSqlDbFactory.createColumnMapItem(1,UdrStruct.FieldType.STRING));
            return columns;
        }

        public Object[] convertRow(UdrRowConverter.UdrColumnMap cols, Object[] values) throws UdrException {
            Object[] objs = new Object[2];
            objs[0] = (Object)getIdFactory().createFromInt(UdrFactory.getKeyIdAsInt(values[cols.get("GroupId").getColumnNumber()]));
            objs[1] = (Object)(String)values[cols.get("ExternalId").getColumnNumber()];
            return objs;
        }
    }



    // zapytania dla dataExchange
    private static String insertWithExtIdQuery(boolean withRequirements,boolean withRequirements2) {

        // The columns are IsActive, Name, the optional requirement columns, optional
        // SerialNumberRequired, then ExternalId, and parameters must be bound in that order.
        // Example with both flags true: seven placeholders (IsActive, Name, CustomerAge,
        // QuantityRequired, WeightRequired, SerialNumberRequired, ExternalId), then two server
        // dates.
        String tmp =
                "INSERT INTO ProductGroup("
                + "IsActive,"
                + "Name";

        if (withRequirements)
            tmp += ",CustomerAge,QuantityRequired,WeightRequired";

        if (withRequirements2)
            tmp += ",SerialNumberRequired";

        tmp += ","
                + "ExternalId,Creation,LastUpdate"
                + ") VALUES("
                + "?,?,?";

        if (withRequirements)
            tmp += ",?,?,?";

        if (withRequirements2)
            tmp += ",?";

        tmp+=",getdate(),getdate())";


        return tmp;
    }
    /**
     * Changes only active rows whose ExternalId is the last parameter. Example (true, false):
     * IsActive, Name, CustomerAge, QuantityRequired, WeightRequired, ExternalId, six parameters in
     * all.
     */
    private static String updateByExtIdQuery(boolean withRequirements,boolean withRequirements2) {

        String tmp = "UPDATE ProductGroup SET IsActive=?,Name=?,LastUpdate=getdate()";


        if (withRequirements)
            tmp += ",CustomerAge=?,QuantityRequired=?,WeightRequired=?";

        if (withRequirements2)
            tmp += ",SerialNumberRequired=?";


        tmp += " WHERE ExternalId=? and IsActive=1";

        return tmp;
    }
    
    /**
     * Uses the named parameter :extid, so it belongs with TSqlDbNamedFactory, not the positional
     * factory.
     */
    private static String getIsExtProductGroup(){
        return "Select groupid from ProductGroup WHERE ExternalId = :extid AND isActive = 1";
    }


    // zapis grupy produktow
    public static int dataExchangeProductGroupWrite(
                                    UdrStruct proIn,
                                    ISqlDbResource resource,String description,
                                    boolean isUpdate)
            throws ESqlDbException
    {
    
        Pos72ProductGroup productGroup;

        // Stays -1 and is returned unchanged when ProductGroupExtId is null or empty, and in that
        // case nothing is written.
        int ret = -1;
        String externalId;

        try {
            
            externalId = proIn.getFieldStringValue("ProductGroupExtId");

            // jesli external id istnieje i nie jest puste to szukaj go w bazie danych
            if (externalId != null && !externalId.equals("")){
            
                //wyszukanie grupy produktow w bazie za pomoca external id
                productGroup = Pos72ProductGroup.wczytajWgExternalId(resource,externalId,false);


                // nie znaleziono w bazie grupy produktow o external id
                if (productGroup == null) {
                    // szukaj tez wsrod nieaktywnych
                    productGroup = Pos72ProductGroup.wczytajWgExternalId(resource,externalId,false,false);
                }
                // jesli nie znaleziono external id to utworz nowa grupe produktow
                if (productGroup==null) {
                    // A fresh object is used when neither lookup finds a row.
                    productGroup = new Pos72ProductGroup();
                }
                        
                // aktywuj grupe produktow
                productGroup.setIsActive(1);
    
                // Passes the name through TTools.strMax with the limit 40 before storing.
                productGroup.setName(TTools.strMax(proIn.getFieldStringValue("Name"),40));

                // QuantityRequired and WeightRequired are read only when CustomerAge is present,
                // and then both are required: a missing one raises UdrException, which is reported
                // as a missing field.
                if (proIn.hasField("CustomerAge")){
                    productGroup.setCustomerAge(proIn.getFieldIntegerValue("CustomerAge"));

                    productGroup.setQuantityRequired(proIn.getFieldBooleanValue("QuantityRequired") ? 1 : 0);
                    productGroup.setWeightRequired(proIn.getFieldBooleanValue("WeightRequired") ? 1 : 0);
                }

                if (proIn.hasField("SerialNumberRequired")){
                    productGroup.setSerialNumberRequired(proIn.getFieldBooleanValue("SerialNumberRequired") ? 1 : 0);
                }
    
                // ustaw external id grupy produktow
                productGroup.setExternalId(externalId);
				// Unlike productGroupWrite, the hidden flags are read here as integers and passed
				// on unchanged.
				if (proIn.hasField("HiddenOnPanels")) {
					productGroup.setHiddenOnPanels(proIn.getFieldIntegerValue("HiddenOnPanels"));
				}
				if (proIn.hasField("HiddenOnBiller")) {
					productGroup.setHiddenOnBiller(proIn.getFieldIntegerValue("HiddenOnBiller"));
				}

                // jesli sa to pola to uzupelnij
                if (proIn.hasField("IsDeleted")){
                    // IsActive was set to 1 above, so an inactive group found by the lookup is
                    // reactivated unless the input marks it deleted.
                    if (proIn.getFieldBooleanValue("IsDeleted")){
                        // jesli grupa ma byc usunieta to ustawie ze nie jest aktywna
                        productGroup.setIsActive(0);
                    }
                }
                
                // No transaction is started and the resource is not released here; isUpdate is
                // passed as the last argument of store, while productGroupWrite passes it second.
                productGroup.store(true,true,resource,isUpdate);

                // The id after store, which becomes the return value.
                ret = productGroup.getGroupId();
                
            }
            
        } catch (UdrException e) {
            throw new ESqlDbException("Błąd w funkcji TDbLibProductGroup.dataExchangeProductGroupWrite - brak wymaganego pola "+e.getMessage(),e);
        }
        
        return ret;
        
    }

    // usuwanie grupy produktow po id
    public static void dataExchangeProductGroupDeleteById(String ExtId,ISqlDbResource resource,boolean closeResource) throws ESqlDbException {
        try {

            // Always true, so the product update also sets SyncLastUpdate.
            boolean syncFlag = true;

            ArrayList<ISqlDbStatementNamedParam> productGroupParams = new ArrayList<ISqlDbStatementNamedParam>();
            productGroupParams.add(TSqlDbNamedFactory.createParam("extid", ExtId));
            String groupIdColumn = "GroupId";

            // Collects every GroupId with this ExternalId, active or inactive, before the
            // transaction starts.
            UdrClosableIterator groupId = TSqlDbNamedFactory.readIteratorWithRowConv(
                    resource,
                    "SELECT " + groupIdColumn + " FROM ProductGroup WHERE ExternalId = :extid",
                    productGroupParams,
                    TSqlDbNamedFactory.createOneIntUdrRowConverter(groupIdColumn, groupIdColumn),
                    false);

            locStartTransaction(resource);
          
            // Each matching group gets the barcode delete and then the product deactivation, both
            // inside the transaction.
            while(groupId.next()){
                Integer gId = groupId.getCurrentValue().getFieldIntegerValue(groupIdColumn);
                
                TSqlDbNamedFactory.write(
                        resource,
                        deleteProductBarcodeQuery_DataExchange,
                        TSqlDbNamedFactory.createOneIntParamList("gid", gId),
                        "",
                        false);

                // With syncFlag true the formatted text is "UPDATE Product SET IsActive=0,
                // LastUpdate = GETDATE() , SyncLastUpdate = GETDATE() WHERE IsActive = 1 AND
                // GroupId = :gid".
                TSqlDbNamedFactory.write(
                        resource,
                        String.format(deleteProductQueryByProductGroup, (syncFlag ? ", SyncLastUpdate = GETDATE()" : "")),
                        TSqlDbNamedFactory.createOneIntParamList("gid", gId),
                        "",
                        false);
            }
          
            groupId.close();

            ArrayList<ISqlDbStatementNamedParam> parms = new ArrayList<ISqlDbStatementNamedParam>();
            
            parms.add(TSqlDbNamedFactory.createParam("extid",ExtId));

            // The group rows themselves are soft-deleted last, in the same transaction as their
            // products.
            TSqlDbNamedFactory.write(resource,
                            deleteProductGroupQuery_dataExchange,
                            parms,"",false);

            locCommitTransaction(resource);

        } catch (SqlDbNoneTransactionException e) {
            // Failing to start the transaction is wrapped as ESqlDbException, without a rollback.
            throw new ESqlDbException("Nie można rozpocząć transakcji",e);
        } catch (ESqlDbException e) {
            // Rolls back and then rethrows the same exception object.
            locRollbackTransaction(resource);
            throw e;
        } catch (UdrException e) {
            locRollbackTransaction(resource);
            throw new ESqlDbException(e.getMessage(),e);
        } finally {
            if (closeResource) {
                resource.release();
            }
        }
    }


   // odcztanie grupy produktow
    public static UdrStruct dataExchangeProductGroupReadExternal(String externalId,
            ISqlDbResource resource,
            boolean closeResource)
        throws ESqlDbException {
        
        // One positional parameter, bound to the ExternalId.
        ArrayList<ISqlDbStatementParam> parms = new ArrayList<ISqlDbStatementParam>();
        parms.add(TSqlDbFactory.createParam(1,externalId));

        return TSqlDbFactory.readStructWithRowConv(resource,
                    selectExternalProductGroup(),
                    parms,
                    new TAPIProductGroupConverter(),
                    "blad funkcji productGroupReadExternal",closeResource);
        
    }


    /**
     * Both failure types become SqlDbNoneTransactionException with the original as the cause, so
     * callers handle a single type.
     */
    private static void locStartTransaction(ISqlDbResource resource) throws SqlDbNoneTransactionException {
        try {
            resource.startTransaction();
        } catch (SqlDbNoneTransactionException e1) {
            throw new SqlDbNoneTransactionException(e1.getMessage(),e1);
        } catch (SqlDbOutOfResourcesException e) {
            throw new SqlDbNoneTransactionException(e.getMessage(),e);
        }
    }
    
    /**
     * Failures are printed to standard error and not rethrown, so callers cannot tell a failed
     * commit from a successful one.
     */
    private static void locCommitTransaction(ISqlDbResource resource){
        try {
            resource.commitTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }  
    }
        
    /**
     * Handles failures the same way as the commit: printed and not rethrown.
     */
    private static void locRollbackTransaction(ISqlDbResource resource){
        try {
            resource.rollbackTransaction();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (SqlDbOutOfResourcesException e) {
            e.printStackTrace();
        }  
    }



}
