package pl.com.galnolix.kk20db;
import java.sql.SQLException;
import java.util.ArrayList;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;

public class TDbLibProduct {

	public static UdrStruct productParametersCategoryGroupWrite(UdrStruct productString,ISqlDbResource databaseConnection,String packageArticleBarcode,TDbLib.WriteMode writeMode,boolean hasIPrintTemplateEdits,IUdrIdFactory centralIdFactory, boolean releaseConnection)
	throws EDbNoneTransactionException, EDbProductPackagesException, EDbControllerException
	{   UdrStruct reloadedProduct =null;
	try {
		// rozpoczecie transakcji
		locStartTransaction(databaseConnection);
		UdrIdentifier productId=null;
		try {
			productId = productString.getFieldIdentifierValue("ProductId");
			// Only existing products are accepted: a null ProductId aborts before anything is
			// written.
			if (productId.isNull())
			{ throw new ESqlDbException("Metoda zapisu parametrów nie wspiera zapisu towarów nie będących wcześniej w bazie!");
			}
		} catch (UdrException e1) {
			e1.printStackTrace();
			throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite "+e1.getMessage(),e1);
		}

		// kasowanie powiazan kategorii wartosci towaru
		try{
			ArrayList<ISqlDbStatementNamedParam> deleteParams=new ArrayList<ISqlDbStatementNamedParam>();
			// All existing category value links are removed first, so the Categories table below
			// replaces the product's set rather than adding to it. A struct without a Categories
			// field therefore leaves the product with no links.
			deleteParams.add(TSqlDbNamedFactory.createParam("ProductId", centralIdFactory.getIntFromId(productString.getFieldIdentifierValue("ProductId"))));
			TSqlDbNamedFactory.write(databaseConnection, deleteProductCategoryValueQuery(), deleteParams, "", false);
		} catch (UdrException e) {
			throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);

		}
		// zapisanie powiazań kategorii wartości
		if (productString.hasField("Categories"))
			try {
				UdrTable categories=productString.getFieldTableValue("Categories");
				for(int i=0;i<categories.getCount();i++)
				{
					ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
					// Only the first int of the CatVal identifier is stored as CategoryValueId.
					params.add(TSqlDbNamedFactory.createParam("CategoryValueId", centralIdFactory.getIntTabFromId(((UdrStruct)categories.getValue(i)).getFieldIdentifierValue("CatVal"))[0]));
					params.add(TSqlDbNamedFactory.createParam("ProductId", centralIdFactory.getIntFromId(productString.getFieldIdentifierValue("ProductId"))));
					TSqlDbNamedFactory.write(databaseConnection, insertProductCategoryValueeQuery(), params, "", false);
				}
			} catch (UdrException e) {
				e.printStackTrace();
				throw new ESqlDbException("Błąd w funkcji TDbLibProduct.ProductWrite Categories "+e.getMessage(),e);
			}

		//aktualizacja grupy kategorii towaru - tylko jeśli pole istnieje w przekazanym UdrStruct
		if (productString.hasField("CategoryGroupId"))
		{
			ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
			params.add(TSqlDbNamedFactory.createParam("ProductId",centralIdFactory.getIntFromId(productString.getFieldIdentifierValue("ProductId"))));
			if (productString.getFieldIdentifierValue("CategoryGroupId")!=null)
			{ params.add(TSqlDbNamedFactory.createParam("CategoryGroupId", centralIdFactory.getIntFromId(productString.getFieldIdentifierValue("CategoryGroupId"))));
			}
			else
			{ params.add(TSqlDbNamedFactory.createNullParam("CategoryGroupId", ISqlDbStatementBaseParam.ParamType.INTEGER));
			}
			TSqlDbNamedFactory.write(databaseConnection, updateProductCategoryGroupQuery(), params, "", false);
		}
		////odczyt stanu towaru wczytanego
		try {
			// The product is read back inside the still open transaction, so the returned struct
			// reflects the uncommitted writes above; a failed read rolls everything back instead
			// of committing.
			reloadedProduct=productReadById(centralIdFactory,productId, databaseConnection, centralIdFactory, false);
		} catch (EDbControllerException e) {
			locRollbackTransaction(databaseConnection);
			throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);

		}

		//zatwierdzenie zmian
		locCommitTransaction(databaseConnection);

	} catch (EDbNoneTransactionException e) {
		// Every failure path rolls back before rethrowing, so the delete of category links is
		// never committed without the inserts that follow it.
		locRollbackTransaction(databaseConnection);
		throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);
	} catch (ESqlDbException e){
		e.printStackTrace();
		//dokonanie transakcji wycofujacej
		locRollbackTransaction(databaseConnection);
		// przekazanie wyjatku
		throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);
	} catch (UdrException e) {
		e.printStackTrace();
		//dokonanie transakcji wycofujacej
		locRollbackTransaction(databaseConnection);
		// przekazanie wyjatku
		throw new EDbControllerException("Błąd w funkcji TDbLibProduct.ProductWrite "+e.getMessage(),e);
	} finally {
		// The connection is released here only when the caller asks for it; with releaseConnection
		// false the caller keeps ownership and must release it.
		if (releaseConnection)
			databaseConnection.release();

	}



	return reloadedProduct;
	}

	static String readProductIdByBarcodeSql()
	{ return new String(
	"SELECT Productid " +
	"FROM Barcode " +
	"WHERE code=:code"
	);
	}

	/**
	 * Metoda zwraca ProductId produktu, którego LastUpdate jest równe największemu LastUpdate
	 * wśród towarów (ArticleType 0 lub 1) niebędących opakowaniem
	 * @param resource
	 * @param centralIdFactory
	 * @return identyfikator produktu lub identyfikator pusty gdy brak produktu
	 * @throws EDbControllerException
	 */
	public static UdrIdentifier readLastUpdateProductIdOrArticleAndNotPackage(ISqlDbResource resource,IUdrIdFactory centralIdFactory) throws EDbControllerException
	{UdrIdentifier productId=UdrFactory.createNullIdentifier();
	ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
	try
	{UdrStruct idStruct=TSqlDbNamedFactory.readStructOrNullWithRowConv(
			resource,
			"SELECT ProductId FROM Product "
			+"WHERE  LastUpdate=(SELECT MAX(P2.LastUpdate) FROM Product P2 "
			+ "WHERE P2.ArticleType In(0,1) "
			+ "AND P2.ProductType<>1)",
			params,
			null, false);
	// An empty result returns the null identifier instead of throwing, unlike
	// readProductIdByBarcode.
	if (idStruct==null)return productId;
	productId=centralIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(idStruct.getFieldObjectValue("productid")));
	return productId;
	}
	catch (ESqlDbException e)
	{ throw new EDbControllerException(e.getMessage(),e);
	}
	catch (UdrException e)
	{ throw new EDbControllerException(e.getMessage(),e);
	} finally
	{ resource.release();
	}
	}

	/**
	 * Metoda odczytu ProductId towaru przypisanego do kodu
	 * @param code
	 * @param resource
	 * @param fidFactory
	 * @return identyfikator produktu
	 * @throws EDbControllerException
	 * @throws EDemoDbException
	 */
	public static UdrIdentifier readProductIdByBarcode(String code,ISqlDbResource resource,IUdrIdFactory fidFactory) throws EDbControllerException, EDemoDbException
	{UdrIdentifier productId=UdrFactory.createNullIdentifier();
	ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
	params.add(TSqlDbNamedFactory.createParam("code",code));
	try
	{UdrStruct idStruct=TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, readProductIdByBarcodeSql(), params, null, false);
	// On no match, a code containing '?' is retried once with every '?' replaced by '0', e.g.
	// "59?12" becomes "59012"; codes without '?' go straight to the error below.
	if (idStruct==null )
	{ if (code.contains(new String("?")))//ponowna proba z kodem, w ktorym '?' zastapiono '0'
	{ String newCode=code.replace('?', '0');
	params.clear();
	params.add(TSqlDbNamedFactory.createParam("code",newCode));
	idStruct=TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, readProductIdByBarcodeSql(), params, null, false);

	}
	}

	// Both an unknown code and a failed retry end here, so callers never receive the null
	// identifier created at the start of this method.
	if (idStruct==null)throw new EDbControllerException("[TDbLibProduct:readProductIdByBarcode]Wystapil blad przy odczycie ProductId z bazy");

	productId=fidFactory.createFromInt(UdrFactory.getKeyIdAsInt(idStruct.getFieldObjectValue("productid")));

	}
	catch (ESqlDbException e)
	{ throw new EDbControllerException(e.getMessage(),e);
	}
	catch (UdrException e)
	{ throw new EDbControllerException(e.getMessage(),e);
	} finally
	{ resource.release();
	}
	return productId;
	}
	static UdrStruct readReceiptProductById(UdrIdentifier productId,ISqlDbResource resource) throws ESqlDbException, EDbControllerException
	{UdrStruct struct=null;
	try {
		// The final true argument and the release below both end use of the resource here; callers
		// get only the converted struct.
		struct=TSqlDbNamedFactory.readStructWithVertConv(resource, receiptProductQuery(), TSqlDbNamedFactory.createOneIntIdParamList("ProductId", productId,JCentralDbControllerFactory.getUdrIdFactory()), new TReceiptProductVerticalConvecter(true), "Błąd w funkcji TDbLibProduct.productReadById",true);
	} finally {
		resource.release();
	}


	return struct;
	}
	private static void locStartTransaction(ISqlDbResource resource)
	throws EDbNoneTransactionException
	{try
	{	// rozpoczecie transakcji
		resource.startTransaction();

	} catch (SqlDbNoneTransactionException e)
	{	// transakcja nie zostala rozpoczeta
		// Both failure kinds are mapped to EDbNoneTransactionException, which the write method
		// turns into a rollback and an EDbControllerException.
		throw new EDbNoneTransactionException(e.getMessage(),e);
	} catch (SqlDbOutOfResourcesException e) {
		throw new EDbNoneTransactionException(e.getMessage(),e);
	}
	}
	private static void locCommitTransaction(ISqlDbResource resource)
	{try
	{	// zatwierdzenie wszystkiego co zostalo wykonane w ramach transakcji
		resource.commitTransaction();
	} catch (SQLException e) {
		e.printStackTrace();
	} catch (SqlDbOutOfResourcesException e) {
		e.printStackTrace();
	}
	}
	private static void locRollbackTransaction(ISqlDbResource resource)
	{try
	{ resource.rollbackTransaction();
	} catch (SQLException e1) {
		e1.printStackTrace();
	} catch (SqlDbOutOfResourcesException e) {
		e.printStackTrace();
	}
	}
	private static String insertBarcodeQuery(boolean onlyMainCodes)
	{if (onlyMainCodes)
	{ return 	"INSERT INTO Barcode("+
	"Code,"+
	"ProductId,"+
	"IsDefault,"+
	"Multiplier,"+
	"PriceLevel,"+
	"ProductName) "+
	"VALUES("+
	":Code,"+
	":ProductId,"+
	":IsDefault,"+
	":Multiplier,"+
	":PriceLevel,"+
	":ProductName"+
	")";
	}
	else
	{ return "INSERT INTO Barcode("+
	"Code,"+
	"ProductId,"+
	"IsDefault,"+
	"Multiplier) "+
	"VALUES("+
	":Code,"+
	":ProductId,"+
	":IsDefault,"+
	":Multiplier"+
	")";
	}
	}
	private static String updateBarcodeQuery()
	{return 	"UPDATE Barcode "+
	"SET"+
	" IsDefault=:IsDefault , "+
	"Multiplier=:Multiplier "+
	"where Code=:Code"
	;
	}
	private static String insertProductCategoryValueeQuery ()
	{return "INSERT INTO  "+
	"ProductCategoryValue"+
	"( "+
	"CategoryValueId" +
	","+
	"ProductId"+
	")" +
	" VALUES(:CategoryValueId,:ProductId)";
	}
	private static String updateProductCategoryGroupQuery ()
	{return "UPDATE "+
	"Product"+
	" SET " +
	"CategoryGroupId"+
	"=:"+
	"CategoryGroupId"+
	" WHERE "+
	"ProductId"+
	"=:ProductId"
	;
	}

	private static String updateDefaultBarcodeQuery()
	{
		return "UPDATE Barcode SET  IsDefault=1 "  +
		"WHERE ProductId=:ProductId and Code=:Code";


	}
	private static String updateProductPackageId()
	{
		return "UPDATE Product SET  PackageId=:PackageId,LastUpdate=getDate() WHERE "+
		"ProductId=:ProductId";
	}
	private static String updateNullProductPackageId()
	{
		return "UPDATE Product SET  PackageId=null,LastUpdate=getDate() WHERE "+
		"ProductId=:ProductId";
	}
	private static String deleteBarcodeByProductIdQuery()
	{return "DELETE FROM Barcode WHERE ProductId=:ProductId";

	}
	private static String deleteProductCategoryValueQuery()
	{return "DELETE FROM ProductCategoryValue WHERE ProductId=:ProductId";

	}

	private static UdrClosableIterator productReadCategories(IUdrIdFactory centralIdFactory, ISqlDbResource resource, IDateTime localSystemLastVolumeChangeTime)
	throws ESqlDbException
	{
		ArrayList<ISqlDbStatementNamedParam> params = new ArrayList<ISqlDbStatementNamedParam>();
		// Without a change time the query reads categories of all products and binds no
		// parameters; with one, it limits to products changed strictly after that time.
		if(localSystemLastVolumeChangeTime != null)
		{ params = getSelectSinceLastUpdateParam(localSystemLastVolumeChangeTime);
		}
		String sqlText= "select PCV.ProductId as ProductId, PCV.CategoryValueId as CategoryValueId, CategoryId " +
		"from ProductCategoryValue PCV join CategoryValue CV on (PCV.CategoryValueId = CV.CategoryValueId) ";
		if(localSystemLastVolumeChangeTime != null)
		{sqlText = sqlText + " where ProductId in " +
		"(select ProductId from Product P where P.LastUpdate > :LASTUPDATE) " ;
		}
		// Rows are ordered by ProductId, so the converter can walk categories alongside the
		// product rows in matching order.
		sqlText = sqlText + "order by PCV.ProductId ";
		UdrClosableIterator iteratorCP = TSqlDbNamedFactory.readIteratorWithRowConv(resource, sqlText, params, null, true);
		return iteratorCP;
	}
	public static UdrClosableIterator productReadListForBufferSinceLastUpdateNewFromPos(IUdrIdFactory centralIdFactory, ISqlDbResource resource,boolean onlyActualVAT, IDateTime localSystemLastVolumeChangeTime) throws EDbControllerException{
		return null;
	}
	public static UdrClosableIterator productReadListForBufferSinceLastUpdate(IUdrIdFactory centralIdFactory, ISqlDbResource resource,boolean onlyActualVAT, IDateTime localSystemLastVolumeChangeTime) throws EDbControllerException{
		UdrClosableIterator produt = null;
		try{
			// The categories iterator is opened on the same resource as the product query and
			// handed to the converter, which consumes both together.
			UdrClosableIterator productCategories = productReadCategories(centralIdFactory, resource, localSystemLastVolumeChangeTime);
			// Unlike productReadCategories, the product query uses >= on LASTUPDATE, so products
			// changed exactly at the given time are returned here.
			produt =  TSqlDbNamedFactory.readIteratorWithVertConv(resource, getSelectForReadingProductSinceLastUpdate(onlyActualVAT),
					getSelectSinceLastUpdateParam(localSystemLastVolumeChangeTime), new TProductVerticalConverter(centralIdFactory, resource, productCategories), true);
		}catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		}
		return produt;
	}
	public static UdrClosableIterator articleReadListForBufferSinceLastUpdate(IUdrIdFactory centralIdFactory, ISqlDbResource resource,boolean onlyActualVAT, IDateTime localSystemLastVolumeChangeTime) throws EDbControllerException{
		UdrClosableIterator produt =  null;
		try{
			UdrClosableIterator productCategories = productReadCategories(centralIdFactory, resource, localSystemLastVolumeChangeTime);
			produt =  TSqlDbNamedFactory.readIteratorWithVertConv(resource, getSelectForReadingArticleSinceLastUpdate(onlyActualVAT),
					getSelectSinceLastUpdateParam(localSystemLastVolumeChangeTime), new TProductVerticalConverter(centralIdFactory, resource, productCategories), true);
		}catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		}
		return produt;
	}
	private static String getSelectForReadingProductSinceLastUpdate(boolean onlyActualVAT)
	{
		String sqlCommand=selectQueryForBuffer();
		// onlyActualVAT is not used in building this query.
		sqlCommand+=" WHERE Product.LASTUPDATE>=:LASTUPDATE";
		sqlCommand+=" ORDER BY Product.LastUpdate,Product.productId";
		return sqlCommand;
	}
	private static String getSelectForReadingArticleSinceLastUpdate(boolean onlyActualVAT)
	{
		String sqlCommand = selectQuery();
		sqlCommand+=" WHERE zap3.LASTUPDATE>=:LASTUPDATE";
		sqlCommand+=" AND ArticleType=1";
		sqlCommand+=" ORDER BY zap3.productId";
		return sqlCommand;
	}
	/**
	 * Metoda odczytuje towary grupy sklepów tariffGroupsId, dla których LastUpdate towaru lub LastUpdate pozycji taryfy
	 * jest większe lub równe localSystemLastVolumeChangeTime, z zakresu identyfikatorów minId..maxId.
	 * Jeśli newShopProduct, uwzględniane są także towary z mapowania NewProductsMapping dla sklepu shopId.
	 * @param centralIdFactory
	 * @param resource
	 * @param onlyActualVAT
	 * @param localSystemLastVolumeChangeTime
	 * @param shopId - Id sklepu
	 * @param tariffGroupsId - Id grupy sklepów
	 * @param minId
	 * @param maxId
	 * @param newShopProduct
	 * @return iterator produktów
	 * @throws EDbControllerException
	 */
	public static UdrClosableIterator productReadListForBufferSinceLastUpdateOrToExportToShop(IUdrIdFactory centralIdFactory, ISqlDbResource resource,boolean onlyActualVAT, IDateTime localSystemLastVolumeChangeTime,int shopId,int tariffGroupsId,int minId,int maxId,boolean newShopProduct) throws EDbControllerException{
		try{
			String sqlCommand = selectQuery();
			// A product is returned when it, its tariff position, or (with newShopProduct) a
			// mapping for the shop is newer, restricted to the inclusive id range minId..maxId.
			sqlCommand+=" WHERE Tariff.ShopGroupId=:shopGroupId";
			sqlCommand+=" AND (";
			sqlCommand+="zap3.LASTUPDATE>=:LastUpdateProduct";
			sqlCommand+= " OR TariffProducts.LastUpdate>=:LastUpdateTariffProduct";
			if(newShopProduct){
				sqlCommand+= " OR zap3.productId IN (SELECT CentralProductId FROM NewProductsMapping WHERE ShopId=:shopId)";

			}
			sqlCommand+=")";
			sqlCommand+=" AND zap3.productId>=:minId AND zap3.productId<=:maxId";

			sqlCommand+=" ORDER BY zap3.productId";
			ArrayList<ISqlDbStatementNamedParam> readParametres = new  ArrayList<ISqlDbStatementNamedParam>();
			readParametres.add(TSqlDbNamedFactory.createParam("LastUpdateProduct", localSystemLastVolumeChangeTime));
			readParametres.add(TSqlDbNamedFactory.createParam("LastUpdateTariffProduct", localSystemLastVolumeChangeTime));
			// shopId is always bound, even when newShopProduct is false and the query has no
			// :shopId placeholder.
			readParametres.add(TSqlDbNamedFactory.createParam("shopId", shopId));

			readParametres.add(TSqlDbNamedFactory.createParam("shopGroupId", tariffGroupsId));
			readParametres.add(TSqlDbNamedFactory.createParam("minId", minId));
			readParametres.add(TSqlDbNamedFactory.createParam("maxId", maxId));


			UdrClosableIterator iteratorCP=TSqlDbNamedFactory.readIteratorWithVertConv(resource,sqlCommand,readParametres,new TProductVerticalConverter(centralIdFactory),true);
			return iteratorCP;
		}catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(),e);
		}finally
		{ resource.release();
		}
	}
	private static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime localSystemLastVolumeChangeTime)
	{
		ArrayList<ISqlDbStatementNamedParam> readParametres = new  ArrayList<ISqlDbStatementNamedParam>();
		String localSystemLastVolumeChangeTimeId = "LASTUPDATE";
		// The parameter name must match the :LASTUPDATE placeholder used by the buffer queries.
		readParametres.add(TSqlDbNamedFactory.createParam(localSystemLastVolumeChangeTimeId, localSystemLastVolumeChangeTime));
		return readParametres;
	}
	/**
	 * Zwraca zapytanie sql zliczające wszystkie towary z LastUpdate>=localSystemLastVolumeChangeTime
	 * @return sql
	 */
	private static String getCountSelectSindLastUpdate() {
		String sqlCommand = "Select Count(*) as Ile " +
		"From Product Where "+
		"LastUpdate"+
		">=:LastUpdate"
		;
		return sqlCommand;
	}

	/**
	 * Metoda zlicza wszystkie towary z LastUpdate>=localSystemLastVolumeChangeTime
	 * @param resource
	 * @param localSystemLastVolumeChangeTime -czas zmiany
	 * @return - ilość rekordów
	 * @throws EDbControllerException
	 */
	static int productCountSinceLastUpdate(ISqlDbResource resource,IDateTime localSystemLastVolumeChangeTime) throws EDbControllerException{

		String resourceDescription = resource.getDbControllerDescription();
		try{

			// The Ile column is mapped to a Count field; an empty table yields 0, not an error.
			int count = TSqlDbNamedFactory.readStructWithRowConv(
					resource,
					getCountSelectSindLastUpdate(),
					TSqlDbNamedFactory.createOneDateTimeParamList("LastUpdate", localSystemLastVolumeChangeTime),
					TSqlDbNamedFactory.createOneIntUdrRowConverter("Count", "Ile"),
					"",
					true).getFieldIntegerValue("Count");
			return count;
		}
		catch (UdrException e)
		{
			// The cause is not attached, so only this message reaches the caller.
			throw new EDbControllerException("[TDbLibProduct:productCountSinceLastUpdate]"+resourceDescription+"Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci produktow w bazie");
		}
		catch (ESqlDbException e)
		{
			throw new EDbControllerException("[TDbLibProduct:productCountSinceLastUpdate]"+resourceDescription+"Wyst\u0105pi\u0142 b\u0142\u0105d przy odczycie ilo\u015bci produktow w bazie");
		}
		finally {
			resource.release();
		}
	}

	private static String deleteExtQuery() {
		// This statement has no WHERE clause, so run alone it deactivates every product and stamps
		// all of them with the current time.
		String sqlString = "UPDATE Product SET  IsActive=0,LastUpdate=getdate() ";
		return sqlString;
	}

	private static String deleteRelatedBarcode() {
		// Removes barcodes of all inactive products, not only those deactivated by the last
		// update.
		String sqlString = "DELETE FROM barcode where barcode.productid in (select productid from product where product.isactive=0)";
		return sqlString;
	}

	private static String deleteBarcodeByCodeAndProductIdQuery() {
		String sqlString = "DELETE FROM Barcode WHERE " +
		"Code=:Code" +
		" and ProductId=:ProductId ";
		return sqlString;
	}

}
