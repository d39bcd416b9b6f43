/*
 * Reads and writes retail documents in a relational database: a Document header, its
 * DocumentProduct lines, its DocumentVatRate summaries and an optional DocumentWZ row, with each
 * child table keyed by DocumentId plus ShopId. Private builders return SQL text with named
 * :parameters. Public methods fill an ArrayList of named params and pass the text and the list to
 * TSqlDbNamedFactory, which returns a single UdrStruct, a closable iterator or a write result.
 * Nested UdrRowConverter classes turn each result row into a flat Object array, whose order must
 * match the field list that their convertColumnMap declares. Writes run through
 * locStartTransaction, locCommitTransaction and locRollbackTransaction on the shared
 * ISqlDbResource, and most methods release that resource in finally when their free flag is set.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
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
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The outer class has no fields of its own. Every static method works only on the ISqlDbResource
 * and IUdrIdFactory passed in. Identifiers are turned into plain ints with the factory before they
 * are bound.
 */
public class JDbLibDocument {
	/**
	 * This is the base header query. The LEFT JOIN keeps documents that have no DocumentWZ row;
	 * for those, the five WZ columns come back as null. JDocumentConverter looks up these exact
	 * alias names, so renaming an alias here means changing the converter too.
	 */
	private static String selectQuery() {
		String query = "SELECT " +
				"Document.DocumentId AS DocumentId," +
				"Document.ShopDocumentId AS ShopDocumentId," +
				"Document.ShopId AS ShopId," +
				"Document.IsActive as IsActive, " +
				"Document.CountInDay as CountInDay," +
				"Document.CustomerId AS CustomerId," +
				"Document.DocumentDate AS DocumentDate," +
				"Document.ConfirmationFVDate AS ConfirmationFVDate," +
				"Document.Mag AS Mag," +
				"Document.Number AS Number," +
				"Document.Type AS Type," +
				"Document.IsDelivery AS IsDelivery," +
				"Document.IsInternal AS IsInternal, " +
				"Document.FVNumber AS FVNumber," +
				"Document.NettoBuyPriceValue AS NettoBuyPriceValue," +
				"Document.VatBuyPriceValue AS VatBuyPriceValue," +
				"Document.BruttoBuyPriceValue AS BruttoBuyPriceValue," +
				"Document.NettoSellPriceValue AS NettoSellPriceValue," +
				"Document.VatSellPriceValue AS VatSellPriceValue," +
				"Document.BruttoSellPriceValue AS BruttoSellPriceValue," +
				"Document.PackageDelivery AS PackageDelivery," +
				"Document.PackageExpenditure AS PackageExpenditure," +
				"Document.Creation AS Creation," +
				"Document.LastUpdate AS LastUpdate," +
				"Document.Version as Version," +
				"DocumentWZ.RegistrationNumber AS RegistrationNumber," +
				"DocumentWZ.DriverName AS DriverName," +
				"DocumentWZ.Comment AS Comment," +
				"DocumentWZ.VehicleType AS VehicleType," +
				"DocumentWZ.OdometerState AS OdometerState " +
				"FROM " +
				"Document " +
				"LEFT JOIN DocumentWZ ON Document.DocumentId = DocumentWZ.DocumentId AND Document.ShopId = DocumentWZ.ShopId";
		return query;
	}
	/**
	 * Selects the same header columns as selectQuery but without the DocumentWZ join. Callers must
	 * build JDocumentConverter with withWz false, because the five WZ columns are absent from the
	 * result. The trailing space lets callers append ' ,DocumentProduct DP WHERE ...' directly.
	 */
	private static String selectQueryWithoutWz() {
		String query = "SELECT " +
				"Document.DocumentId AS DocumentId," +
				"Document.ShopDocumentId AS ShopDocumentId," +
				"Document.ShopId AS ShopId," +
				"Document.IsActive as IsActive, " +
				"Document.CountInDay as CountInDay," +
				"Document.CustomerId AS CustomerId," +
				"Document.DocumentDate AS DocumentDate," +
				"Document.ConfirmationFVDate AS ConfirmationFVDate," +
				"Document.Mag AS Mag," +
				"Document.Number AS Number," +
				"Document.Type AS Type," +
				"Document.IsDelivery AS IsDelivery," +
				"Document.IsInternal AS IsInternal, " +
				"Document.FVNumber AS FVNumber," +
				"Document.NettoBuyPriceValue AS NettoBuyPriceValue," +
				"Document.VatBuyPriceValue AS VatBuyPriceValue," +
				"Document.BruttoBuyPriceValue AS BruttoBuyPriceValue," +
				"Document.NettoSellPriceValue AS NettoSellPriceValue," +
				"Document.VatSellPriceValue AS VatSellPriceValue," +
				"Document.BruttoSellPriceValue AS BruttoSellPriceValue," +
				"Document.PackageDelivery AS PackageDelivery," +
				"Document.PackageExpenditure AS PackageExpenditure," +
				"Document.Creation AS Creation," +
				"Document.LastUpdate AS LastUpdate," +
				"Document.Version as Version " +
				"FROM " +
				"Document ";
		return query;
	}

	/**
	 * Selects the product line columns. VatPercent is aliased Percentt, and
	 * JDocumentProductConverter looks it up under that exact alias. The struct that converter
	 * builds names the field Percent.
	 */
	private static String selectDocumentProductsQuery () {
		String query="SELECT " +
				"DocumentProduct.DocumentId " +
				",DocumentProduct.ProductId" +
				",DocumentProduct.ShopProductId" +
				",DocumentProduct.ShopId" +
				",DocumentProduct.Position" +
				",DocumentProduct.VatRateId" +
				",DocumentProduct.VatPercent as Percentt" +
				",DocumentProduct.IsVatFree" +
				",DocumentProduct.Count" +
				",DocumentProduct.NettoSellPrice" +
				",DocumentProduct.NettoBuyPrice" +
				",DocumentProduct.IsPackage " +
				" FROM DocumentProduct ";
		return query;
	}

	/**
	 * Restricts product lines to one document by both DocumentId and ShopId, because a document is
	 * identified by that pair and not by DocumentId alone.
	 */
	private static String readDocumentProductsQuery() {
		String wzSELECT_QUERY =selectDocumentProductsQuery()+" WHERE DocumentProduct.DocumentId=:DocumentId AND  DocumentProduct.ShopId=:ShopId ";
		return wzSELECT_QUERY;
	}

	/**
	 * Selects the VAT summary columns for a document. JDocumentVatRateConverter reads VatPercent
	 * here under its plain column name, since no alias is given.
	 */
	private static String selectDocumentVatRatesQuery () {
		String query="SELECT " +
				"DocumentVatRate.DocumentId as DocumentId" +
				",DocumentVatRate.ShopId" +
				",DocumentVatRate.VatRateId" +
				",DocumentVatRate.VatPercent" +
				",DocumentVatRate.IsVatFree" +
				",DocumentVatRate.NettoSellPriceValue" +
				",DocumentVatRate.NettoBuyPriceValue" +
				",DocumentVatRate.VatSellPriceValue" +
				",DocumentVatRate.VatBuyPriceValue" +
				",DocumentVatRate.BruttoSellPriceValue" +
				",DocumentVatRate.BruttoBuyPriceValue" +
				" FROM DocumentVatRate ";
		return query;
	}

	private static String readDocumentVatRatesQuery() {
		// Uses the same DocumentId plus ShopId restriction as the product lines query.
		String wzSELECT_QUERY =selectDocumentVatRatesQuery()+" WHERE DocumentVatRate.DocumentId=:DocumentId AND  DocumentVatRate.ShopId=:ShopId ";
		return wzSELECT_QUERY;
	}
	/**
	 * Selects one header with its WZ data by the DocumentId and ShopId pair. documentReadById uses
	 * it and expects at most one row.
	 */
	private static String readQuery() {
		String wzSELECT_QUERY =selectQuery()+" WHERE Document.DocumentId=:DocumentId AND  Document.ShopId=:ShopId";
		return wzSELECT_QUERY;
	}
	/**
	 * Prefix search on the document number. The caller appends % to the bound value, so LIKE
	 * matches every number that starts with the given text.
	 */
	private static String readQueryByName() {
		String wzSELECT_QUERY =selectQuery()+" WHERE Document.number like :Name";
		return wzSELECT_QUERY;
	}
	/**
	 * Runs the same prefix search against the FVNumber column instead of Number.
	 */
	private static String readQueryByFVName() {
		String wzSELECT_QUERY =selectQuery()+" WHERE Document.fvnumber like :Name";
		return wzSELECT_QUERY;
	}

	/**
	 * Reads the whole table with no filter, ordered by DocumentId and then ShopId.
	 * documentReadListForBuffer relies on this order.
	 */
	private static String readAllOrderByDocAndShopIdQuery(){
		String query;
		query = selectQuery()+" order by Document.DocumentId,Document.ShopId";
		return query;
	}
	/**
	 * Both the column list and the VALUES list stop at Version without a closing parenthesis. The
	 * text is only valid SQL once insertDocumentNowDateQuery appends the Creation and LastUpdate
	 * values and the closing bracket. ShopCustomerId is written here but is not among the columns
	 * that selectQuery reads back.
	 */
	private static String insertDocumentQuery(){
		String query= "INSERT INTO Document" +
				"(ShopDocumentId," +
				"ShopId," +
				"IsActive," +
				"CountInDay," +
				"CustomerId," +
				"ShopCustomerId," +
				"DocumentDate," +
				"ConfirmationFVDate," +
				"Mag," +
				"Number," +
				"Type," +
				"IsDelivery," +
				"IsInternal," +
				"FVNumber," +
				"NettoBuyPriceValue," +
				"VatBuyPriceValue," +
				"BruttoBuyPriceValue," +
				"NettoSellPriceValue," +
				"VatSellPriceValue," +
				"BruttoSellPriceValue," +
				"PackageDelivery," +
				"PackageExpenditure," +
				"Version," +
				"Creation," +
				"LastUpdate)" +
				" VALUES(" +
				":ShopDocumentId," +
				":ShopId," +
				":IsActive," +
				":CountInDay," +
				":CustomerId," +
				":ShopCustomerId," +
				":DocumentDate," +
				":ConfirmationFVDate," +
				":Mag," +
				":Number," +
				":Type," +
				":IsDelivery," +
				":IsInternal," +
				":FVNumber," +
				":NettoBuyPriceValue," +
				":VatBuyPriceValue," +
				":BruttoBuyPriceValue," +
				":NettoSellPriceValue," +
				":VatSellPriceValue," +
				":BruttoSellPriceValue," +
				":PackageDelivery," +
				":PackageExpenditure," +
				":Version";


		return query;
	}
	/**
	 * Appends getdate() twice, which fills Creation and LastUpdate with the database's current
	 * time, then closes the VALUES list opened in insertDocumentQuery.
	 */
	private static String insertDocumentNowDateQuery(){
		String wzINSERT_QUERY = insertDocumentQuery() + ",getdate(),getdate())";
		return wzINSERT_QUERY;
	}
	/**
	 * Overwrites every header column of the row matched by DocumentId alone and stamps both
	 * Creation and LastUpdate with the current database time. documentWrite uses this when a
	 * document with the same shop id, shop document id and type already exists, binding
	 * :DocumentId to that document's id.
	 */
	private static String updateDocumentNowDateQuery() {
		String wzUPDATE_QUERY = "UPDATE Document SET " +
				"ShopDocumentId=:ShopDocumentId, " +
				"ShopId=:ShopId," +
				"IsActive=:IsActive," +
				"CountInDay=:CountInDay, " +
				"CustomerId=:CustomerId, " +
				"ShopCustomerId=:ShopCustomerId, " +
				"DocumentDate=:DocumentDate, " +
				"ConfirmationFVDate=:ConfirmationFVDate, " +
				"Mag=:Mag, " +
				"Number=:Number, " +
				"Type=:Type, " +
				"IsDelivery=:IsDelivery, " +
				"IsInternal=:IsInternal, " +
				"FVNumber=:FVNumber, " +
				"NettoBuyPriceValue=:NettoBuyPriceValue, " +
				"VatBuyPriceValue=:VatBuyPriceValue, " +
				"BruttoBuyPriceValue=:BruttoBuyPriceValue, " +
				"NettoSellPriceValue=:NettoSellPriceValue, " +
				"VatSellPriceValue=:VatSellPriceValue, " +
				"BruttoSellPriceValue=:BruttoSellPriceValue, " +
				"PackageDelivery=:PackageDelivery, " +
				"PackageExpenditure=:PackageExpenditure," +
				"Version=:Version, " +
				"Creation=getdate(), " +
				"LastUpdate=getdate()" +
				" WHERE DocumentId=:DocumentId";

		return wzUPDATE_QUERY;
	}
	/**
	 * Sets only the three sell totals on one header. The bound names are lowercase netto, brutto
	 * and vat, to match documentSummarySellPriceUpdate.
	 */
	private static String updateDocumentSellSummaryQuery() {
		String wzUPDATE_QUERY = "UPDATE Document SET " +
				" NettoSellPriceValue=:netto," +
				"BruttoSellPriceValue=:brutto, " +
				"VatSellPriceValue=:vat " +
				" WHERE DocumentId=:DocumentId AND  ShopId=:ShopId";

		return wzUPDATE_QUERY;
	}
	/**
	 * Inserts one DocumentProduct row per call. documentProductWrite binds every name here, with
	 * IsVatFree and IsPackage given as 1 or 0.
	 */
	private static String insertDocumentProductQuery() {
		String wzINSERT_QUERY = "INSERT INTO DocumentProduct" +
				"(" +
				"DocumentId," +
				"ProductId," +
				"ShopProductId," +
				"ShopId," +
				"Position," +
				"VatRateId," +
				"VatPercent," +
				"IsVatFree," +
				"Count," +
				"NettoSellPrice," +
				"NettoBuyPrice," +
				"IsPackage" +
				") " +
				"VALUES(" +
				":DocumentId," +
				":ProductId," +
				":ShopProductId," +
				":ShopId," +
				":Position," +
				":VatRateId," +
				":VatPercent," +
				":IsVatFree," +
				":Count," +
				":NettoSellPrice," +
				":NettoBuyPrice," +
				":IsPackage" +
				")";

		return wzINSERT_QUERY;
	}
	/**
	 * Inserts one DocumentVatRate row per call. Both documentVatRateWrite and the VAT loop inside
	 * documentWrite write it.
	 */
	private static String insertDocumentVatRateQuery() {
		String wzINSERT_QUERY = "INSERT INTO DocumentVatRate" +
				"(" +
				"DocumentId," +
				"ShopId," +
				"VatRateId," +
				"VatPercent," +
				"IsVatFree," +
				"NettoSellPriceValue," +
				"NettoBuyPriceValue," +
				"VatSellPriceValue," +
				"VatBuyPriceValue," +
				"BruttoSellPriceValue," +
				"BruttoBuyPriceValue" +
				") " +
				"VALUES(" +
				":DocumentId," +
				":ShopId," +
				":VatRateId," +
				":VatPercent," +
				":IsVatFree," +
				":NettoSellPriceValue," +
				":NettoBuyPriceValue," +
				":VatSellPriceValue," +
				":VatBuyPriceValue," +
				":BruttoSellPriceValue," +
				":BruttoBuyPriceValue" +
				")";

		return wzINSERT_QUERY;
	}
	/**
	 * Uses lowercase parameter names, unlike the other inserts. The parameter names that
	 * documentWrite builds for this statement must match them exactly.
	 */
	private static String insertDocumentWZQuery() {
		String wzINSERT_QUERY = "INSERT INTO DocumentWZ" +
				"(" +
				"DocumentId," +
				"ShopId," +
				"RegistrationNumber," +
				"DriverName," +
				"Comment," +
				"VehicleType," +
				"OdometerState" +
				") " +
				"VALUES(" +
				":documentId,:shopId,:registrationNumber,:driverName,:comment,:vehicleType,:odometerState" +
				")";

		return wzINSERT_QUERY;
	}

	/**
	 * Removes only the header row. The delete methods first remove the product, VAT rate and WZ
	 * rows with the queries below.
	 */
	private static String deleteDocumentQuery() {
		String wzDELETE_QUERY = "DELETE FROM Document WHERE " +
				"Document.DocumentId=:DocumentId AND " +
				"Document.ShopId=:ShopId";
		return wzDELETE_QUERY;
	}
	private static String deleteDocumentProductQuery() {
		String wzDELETE_QUERY = "DELETE FROM DocumentProduct" +
				" WHERE " +
				"DocumentProduct.DocumentId=:DocumentId" +
				" AND " +
				" DocumentProduct.ShopId=:ShopId";
		return wzDELETE_QUERY;
	}
	private static String deleteDocumentVatRateQuery() {
		String wzDELETE_QUERY = "DELETE FROM DocumentVatRate" +
				" WHERE " +
				"DocumentVatRate.DocumentId=:DocumentId" +
				" AND " +
				" DocumentVatRate.ShopId=:ShopId";
		return wzDELETE_QUERY;
	}
	/**
	 * Deletes the WZ row of the document. A document that has no WZ row is unaffected.
	 */
	private static String deleteDocumentWZQuery() {
		String wzDELETE_QUERY = "DELETE FROM DocumentWZ WHERE " +
				"DocumentId=:DocumentId AND ShopId=:ShopId";
		return wzDELETE_QUERY;
	}
	/**
	 * Finds a document id by shop, shop-side document id and type. This triple is how
	 * documentWrite decides whether it is overwriting an existing document.
	 */
	private static String selectDocumentIdByShopIdAndShopDocIdAndType() {
		String wzSELECT_QUERY = "SELECT Document.DocumentId FROM Document" +
				" WHERE Document.ShopId=:ShopId and Document.ShopDocumentId=:ShopDocumentId AND Type=:Type" ;
		return wzSELECT_QUERY;
	}
	/**
	 * Same lookup without the type filter.
	 */
	private static String selectDocumentIdByShopIdAndShopDocId() {
		String wzSELECT_QUERY = "SELECT Document.DocumentId FROM Document" +
				" WHERE Document.ShopId=:ShopId and Document.ShopDocumentId=:ShopDocumentId " ;
		return wzSELECT_QUERY;
	}
	/**
	 * Matches the Document.Number column, not ShopDocumentId, together with shop and type.
	 */
	private static String selectDocumentIdByShopIdAndShopDocNumberAndType() {
		String wzSELECT_QUERY = "SELECT Document.DocumentId FROM Document" +
				" WHERE Document.ShopId=:ShopId and Document.Number=:ShopDocNumber AND Type=:Type" ;
		return wzSELECT_QUERY;
	}
	/**
	 * Resolves the internal DocumentId for a shop document, converting the shop identifier to its
	 * int form before binding. A UdrException becomes EDbControllerException. Any ESqlDbException
	 * from the read returns null instead, which documentElementsDeleteByIdAndType and
	 * documentProductWrite treat as meaning no matching document exists.
	 */
	static UdrIdentifier readDocumentIdByShopDocIdAndShopIdAndType(String type, String shopDocId,UdrIdentifier shopId,ISqlDbResource fbresource, IUdrIdFactory udrIdFactory) throws EDbControllerException {
		String dbControllerDescription = fbresource.getDbControllerDescription();
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("ShopDocumentId", shopDocId));
			param.add(TSqlDbNamedFactory.createParam("Type", type));
			param.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(shopId)));
			// The converter exposes the single DocumentId column as an integer field that is also
			// named DocumentId.
			UdrRowConverter udr= TSqlDbNamedFactory.createOneIntUdrRowConverter("DocumentId", "DocumentId");

			UdrStruct struct = TSqlDbNamedFactory.readStructWithRowConv(fbresource,selectDocumentIdByShopIdAndShopDocIdAndType()
					,param ,udr,"",false);

			// The read yields a plain int key. createFromInt turns it back into the identifier
			// type that the rest of this class passes around.
			int id = struct.getFieldIntegerValue("DocumentId");
			UdrIdentifier documentId = udrIdFactory.createFromInt(id);
			return documentId;
		} catch (UdrException e) {
			throw new EDbControllerException("[JDbLibDocument:readDocumentIdByShopDocIdAndShopId]" + dbControllerDescription + "Wystąpił błąd przy odczycie identyfikatora dokumentu");
		} catch (ESqlDbException e) {
			// Null is the 'not found' signal for callers, so they must check for it before using
			// the id.
			return null;
		}
	}
	/**
	 * Works like the method above but without the type filter, and keeps the same contract: null
	 * on ESqlDbException and a wrapped exception on UdrException.
	 */
	static UdrIdentifier readDocumentIdByShopDocIdAndShopId(String shopDocId,UdrIdentifier shopId,ISqlDbResource fbresource, IUdrIdFactory udrIdFactory) throws EDbControllerException {
		String dbControllerDescription = fbresource.getDbControllerDescription();
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("ShopDocumentId", shopDocId));
			param.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(shopId)));
			UdrRowConverter udr= TSqlDbNamedFactory.createOneIntUdrRowConverter("DocumentId", "DocumentId");

			UdrStruct struct = TSqlDbNamedFactory.readStructWithRowConv(fbresource,selectDocumentIdByShopIdAndShopDocId()
					,param ,udr,"",false);

			int id = struct.getFieldIntegerValue("DocumentId");
			UdrIdentifier documentId = udrIdFactory.createFromInt(id);
			return documentId;
		} catch (UdrException e) {
			throw new EDbControllerException("[JDbLibDocument:readDocumentIdByShopDocIdAndShopId]" + dbControllerDescription + "Wystąpił błąd przy odczycie identyfikatora dokumentu");
		} catch (ESqlDbException e) {
			return null;
		}
	}
	/**
	 * The shopDocNumber argument is compared with Document.Number. documentDeleteByNumberAndType
	 * uses this lookup, and a null result means no document has that number, shop and type.
	 */
	static UdrIdentifier readDocumentIdByShopDocNumberAndShopId(String type,String shopDocNumber,UdrIdentifier shopId,ISqlDbResource fbresource, IUdrIdFactory udrIdFactory) throws EDbControllerException {
		String dbControllerDescription = fbresource.getDbControllerDescription();
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("ShopDocNumber", shopDocNumber));
			param.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(shopId)));
			param.add(TSqlDbNamedFactory.createParam("Type", type));
			UdrRowConverter udr= TSqlDbNamedFactory.createOneIntUdrRowConverter("DocumentId", "DocumentId");

			UdrStruct struct = TSqlDbNamedFactory.readStructWithRowConv(fbresource,selectDocumentIdByShopIdAndShopDocNumberAndType()
					,param ,udr,"",false);

			int id = struct.getFieldIntegerValue("DocumentId");
			UdrIdentifier documentId = udrIdFactory.createFromInt(id);
			return documentId;
		} catch (UdrException e) {
			throw new EDbControllerException("[JDbLibDocument:readDocumentIdByShopDocIdAndShopId]" + dbControllerDescription + "Wystąpił błąd przy odczycie identyfikatora dokumentu");
		} catch (ESqlDbException e) {
			return null;
		}
	}
	/**
	 * Clears the product lines, VAT rates and WZ row of the document found by type, shop document
	 * id and shop, but keeps its header row. Returns the header's id, or null if none was found,
	 * so documentWrite can update that header in place under the same DocumentId. With
	 * isTransaction false, this method opens, commits or rolls back its own transaction. With
	 * true, it works inside the caller's transaction and leaves commit and rollback to the caller.
	 */
	public static UdrIdentifier documentElementsDeleteByIdAndType(String type,String shopDocId,UdrIdentifier shopId, ISqlDbResource fbresource, IUdrIdFactory factory, boolean free,boolean isTransaction)throws EDbControllerException, EDbNoneTransactionException {
		UdrIdentifier documentId=null;
		try {
			// Starts a transaction only when the caller has not opened one. documentWrite passes
			// true because it has already started its own.
			if( ! isTransaction )
				locStartTransaction(fbresource);
			documentId= readDocumentIdByShopDocIdAndShopIdAndType(type, shopDocId, shopId, fbresource, factory);
			// When no header matches, nothing is deleted, and the transaction opened here still
			// commits.
			if (documentId!=null) {
				//Usunięcie produktów
				ArrayList<ISqlDbStatementNamedParam> archiveParams = new ArrayList<>();
				archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", factory.getIntFromId(documentId)));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(shopId)));
				TSqlDbNamedFactory.write(fbresource, JDbLibDocument.deleteDocumentProductQuery(), archiveParams, "", false);
				//Usunięcie stawek vat
				archiveParams = new ArrayList<>();
				archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", factory.getIntFromId(documentId)));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(shopId)));
				TSqlDbNamedFactory.write(fbresource, JDbLibDocument.deleteDocumentVatRateQuery(), archiveParams, "", false);
				//dokument wz
				archiveParams = new ArrayList<>();
				archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", factory.getIntFromId(documentId)));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(shopId)));
				TSqlDbNamedFactory.write(fbresource, JDbLibDocument.deleteDocumentWZQuery(), archiveParams, "", false);

			}
			if( ! isTransaction )
				locCommitTransaction(fbresource);
		} catch (  EDbNoneTransactionException e) {
			if( ! isTransaction )
				locRollbackTransaction(fbresource);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocument.documentDeleteById " + e.getMessage(), e);
		} catch ( ESqlDbException e) {
			if( ! isTransaction )
				locRollbackTransaction(fbresource);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocument.documentDeleteById " + e.getMessage(), e);
		} catch ( UdrException e) {
			if( ! isTransaction )
				locRollbackTransaction(fbresource);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocument.documentDeleteById " + e.getMessage(), e);
		}finally {
			if(free)
				fbresource.release();
		}
		return documentId;
	}
	/**
	 * Removes all VAT rate rows of one document. It opens no transaction and does not wrap
	 * exceptions, so ESqlDbException and UdrException reach the caller as thrown.
	 */
	public static void deleteDocumentVatRat(UdrIdentifier documentId,UdrIdentifier shopId, ISqlDbResource fbresource, IUdrIdFactory factory, boolean free)throws  ESqlDbException, UdrException {
		try{
			ArrayList<ISqlDbStatementNamedParam> archiveParams = new ArrayList<ISqlDbStatementNamedParam>();
			archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", factory.getIntFromId(documentId)));
			archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(shopId)));
			TSqlDbNamedFactory.write(fbresource,JDbLibDocument.deleteDocumentVatRateQuery(), archiveParams, "", false);
		}finally {
			if(free)
				fbresource.release();
		}
	}
	/**
	 * Writes new sell totals on an existing header, converting the INumber values to BigDecimal
	 * for binding. The argument order brutto, vat, netto differs from the column order in the
	 * query; the parameter names, not positions, tie each value to its column.
	 */
	public static void documentSummarySellPriceUpdate(UdrIdentifier documentId,UdrIdentifier shopId,INumber brutto,INumber vat,INumber netto, ISqlDbResource fbresource, IUdrIdFactory udrIdFactory, boolean free)throws EDbControllerException {
		try{
			ArrayList<ISqlDbStatementNamedParam> archiveParams = new ArrayList<ISqlDbStatementNamedParam>();
			archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", udrIdFactory.getIntFromId(documentId)));
			archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(shopId)));
			archiveParams.add(TSqlDbNamedFactory.createParam("brutto", brutto.asBigDecimal()));
			archiveParams.add(TSqlDbNamedFactory.createParam("netto", netto.asBigDecimal()));
			archiveParams.add(TSqlDbNamedFactory.createParam("vat", vat.asBigDecimal()));
			TSqlDbNamedFactory.write(fbresource,JDbLibDocument.updateDocumentSellSummaryQuery(), archiveParams, "", false);
		}catch ( UdrException ee){
			ee.printStackTrace();
			throw new EDbControllerException(ee.getLocalizedMessage(),ee);
		} catch ( ESqlDbException e) {
			e.printStackTrace();
			throw new EDbControllerException(e.getLocalizedMessage(),e);
		} finally {
			if(free)
				fbresource.release();
		}
	}
	/**
	 * Inserts one DocumentVatRate row from a struct shaped like the output of
	 * JDocumentVatRateConverter. The struct field Percent goes to the VatPercent column, and
	 * IsVatFree is stored as 1 or 0. No transaction is opened here, so the caller controls
	 * atomicity.
	 */
	public static void documentVatRateWrite(UdrIdentifier documentId,UdrIdentifier shopId,UdrStruct vatRate, ISqlDbResource fbresource, IUdrIdFactory factory, boolean free)throws EDbControllerException {
		try{
			ArrayList<ISqlDbStatementNamedParam> archiveParams = new ArrayList<ISqlDbStatementNamedParam>();
			archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId",factory.getIntFromId(documentId)));
			archiveParams.add(TSqlDbNamedFactory.createParam("VatRateId",factory.getIntFromId(vatRate.getFieldIdentifierValue("VatRateId"))));
			archiveParams.add(TSqlDbNamedFactory.createParam("ShopId",factory.getIntFromId(shopId)));
			archiveParams.add(TSqlDbNamedFactory.createParam("VatPercent",vatRate.getFieldBigDecimalValue("Percent")));
            // The column holds an integer flag, so the boolean is mapped to 1 or 0 before binding.
            if( vatRate.getFieldBooleanValue("IsVatFree") )
			    archiveParams.add(TSqlDbNamedFactory.createParam("IsVatFree", 1));
            else
                archiveParams.add(TSqlDbNamedFactory.createParam("IsVatFree", 0));
			archiveParams.add(TSqlDbNamedFactory.createParam("BruttoBuyPriceValue",vatRate.getFieldBigDecimalValue("BruttoBuyPriceValue")));
			archiveParams.add(TSqlDbNamedFactory.createParam("NettoBuyPriceValue",vatRate.getFieldBigDecimalValue("NettoBuyPriceValue")));
			archiveParams.add(TSqlDbNamedFactory.createParam("NettoSellPriceValue",vatRate.getFieldBigDecimalValue("NettoSellPriceValue")));
			archiveParams.add(TSqlDbNamedFactory.createParam("VatBuyPriceValue",vatRate.getFieldBigDecimalValue("VatBuyPriceValue")));
			archiveParams.add(TSqlDbNamedFactory.createParam("VatSellPriceValue",vatRate.getFieldBigDecimalValue("VatSellPriceValue")));
			archiveParams.add(TSqlDbNamedFactory.createParam("BruttoSellPriceValue",vatRate.getFieldBigDecimalValue("BruttoSellPriceValue")));
			TSqlDbNamedFactory.write(fbresource,JDbLibDocument.insertDocumentVatRateQuery(), archiveParams, "", false);
		}catch ( UdrException ee){
			ee.printStackTrace();
			throw new EDbControllerException(ee.getLocalizedMessage(),ee);
		} catch ( ESqlDbException e) {
			e.printStackTrace();
			throw new EDbControllerException(e.getLocalizedMessage(),e);
		} finally {
			if(free)
				fbresource.release();
		}
	}
	/**
	 * Deletes a whole document, removing product, VAT rate and WZ rows first and the header last.
	 * The document is found by Number, type and shop, and the transaction and free flags work as
	 * in documentElementsDeleteByIdAndType. result is never assigned, so the method returns null
	 * whether or not anything was deleted.
	 */
	public static UdrStruct documentDeleteByNumberAndType(String type,String shopDocId,UdrIdentifier shopId, ISqlDbResource fbresource, IUdrIdFactory factory, boolean free,boolean isTransaction)throws EDbControllerException, EDbNoneTransactionException {
		UdrStruct result=null;
		try {
			if( ! isTransaction )
				locStartTransaction(fbresource);
			//Usunięcie dokumentu
			UdrIdentifier documentId= JDbLibDocument.readDocumentIdByShopDocNumberAndShopId(type,shopDocId, shopId,fbresource, factory);
			if (documentId!=null) {
				//Usunięcie produktów
				ArrayList<ISqlDbStatementNamedParam> archiveParams = new ArrayList<>();
				archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", factory.getIntFromId(documentId)));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(shopId)));
				TSqlDbNamedFactory.write(fbresource, JDbLibDocument.deleteDocumentProductQuery(), archiveParams, "", false);
				//Usunięcie vat rates
				archiveParams = new ArrayList<>();
				archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", factory.getIntFromId(documentId)));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(shopId)));
				TSqlDbNamedFactory.write(fbresource, JDbLibDocument.deleteDocumentVatRateQuery(), archiveParams, "", false);
				//dokument wz
				archiveParams = new ArrayList<>();
				archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", factory.getIntFromId(documentId)));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(shopId)));
				TSqlDbNamedFactory.write(fbresource, JDbLibDocument.deleteDocumentWZQuery(), archiveParams, "", false);
				//Usunięcie dokumentu
				archiveParams = new ArrayList<>();
				archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId", factory.getIntFromId(documentId)));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(shopId)));
				TSqlDbNamedFactory.write(fbresource, JDbLibDocument.deleteDocumentQuery(), archiveParams, "", false);
			}
			if( ! isTransaction )
				locCommitTransaction(fbresource);
		} catch (  EDbNoneTransactionException e) {
			if( ! isTransaction )
				locRollbackTransaction(fbresource);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocument.documentDeleteById " + e.getMessage(), e);
		} catch ( ESqlDbException e) {
			if( ! isTransaction )
				locRollbackTransaction(fbresource);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocument.documentDeleteById " + e.getMessage(), e);
		} catch ( UdrException e) {
			if( ! isTransaction )
				locRollbackTransaction(fbresource);
			throw new EDbControllerException("Błąd w funkcji JDbLibDocument.documentDeleteById " + e.getMessage(), e);
		}finally {
			if(free)
				fbresource.release();
		}
		return result;
	}
	/**
	 * Expects a composite identifier whose int array holds DocumentId at index 0 and ShopId at
	 * index 1, as built in documentWrite and by the converters. The free flag is passed to
	 * readStructWithRowConv and is also applied again in finally.
	 */
	public static UdrStruct documentReadById(UdrIdentifier id,ISqlDbResource fbresource, IUdrIdFactory factory, boolean free) throws EDbControllerException{
		try {
			String errorMessage="error documentReadById";
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("DocumentId", (factory.getIntTabFromId(id)[0])));
			param.add(TSqlDbNamedFactory.createParam("ShopId", (factory.getIntTabFromId(id)[1])));
			UdrStruct newStruct = TSqlDbNamedFactory.readStructWithRowConv(fbresource, readQuery(), param, new JDocumentConverter(factory),errorMessage,free);
			return newStruct;

		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch ( UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
	}
	/**
	 * Prefix search: for the name A1, the bound value is A1%, which matches any number starting
	 * with A1. The iterator yields JDocumentConverter structs that include the WZ fields.
	 */
	public static UdrClosableIterator documentReadByName(String name,ISqlDbResource fbresource, IUdrIdFactory factory, boolean free) throws EDbControllerException {
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("Name", name+"%"));
			UdrClosableIterator it= TSqlDbNamedFactory.readIteratorWithRowConv(fbresource, readQueryByName(),param,new JDocumentConverter(factory),free);
			return it;
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
	}
	/**
	 * Runs the same prefix search and conversion as documentReadByName, but against FVNumber.
	 */
	public static UdrClosableIterator documentReadByFVName(String name,ISqlDbResource fbresource, IUdrIdFactory factory, boolean free) throws EDbControllerException {
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("Name", name+"%"));
			UdrClosableIterator it= TSqlDbNamedFactory.readIteratorWithRowConv(fbresource, readQueryByFVName(),param,new JDocumentConverter(factory),free);
			return it;
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
	}


	/**
	 * Aggregates every DocumentProduct row, whatever the document's type or active flag. For each
	 * product it gives the sum of NettoBuyPrice times Count and the sum of Count. For example, two
	 * lines of one product at 2.50 x 4 and 3.00 x 2 give 16.00 and 6. No UdrRowConverter is
	 * supplied.
	 */
	public static UdrClosableIterator readSummaryOfProducts(ISqlDbResource fbresource,IUdrIdFactory factory, boolean free) throws EDbControllerException{
		try {

			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			String query="SELECT ProductId,SUM(NettoBuyPrice*count) as NettoBuyPrice,Sum(Count) as count FROM DocumentProduct Group BY ProductID";
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(fbresource,query, param,null,free);
			return it;
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
	}
	/**
	 * Returns per-product totals from active documents of type 'MWZak' issued by one shop to one
	 * customer, with DocumentDate in [start, end). The shop id is written into the column aliases:
	 * for shop 7 the columns are nettobuypricevalue_depart_7 and count_departc_7, so totals read
	 * for different shops come back under different names.
	 */
	public static UdrClosableIterator readDeparturedProducts(UdrIdentifier sourceShopId,UdrIdentifier customerId, IDateTime start,IDateTime end,ISqlDbResource fbresource,IUdrIdFactory factory, boolean free) throws EDbControllerException{
		try {
			Integer sourceShopIdInt = factory.getIntFromId(sourceShopId);
			Integer customerIdInt = factory.getIntFromId(customerId);
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("SourceShopId", sourceShopIdInt));
			param.add(TSqlDbNamedFactory.createParam("DestinationCustomerId", customerIdInt));
			param.add(TSqlDbNamedFactory.createParam("Start", start));
			param.add(TSqlDbNamedFactory.createParam("End", end));
			String query="SELECT ProductId,SUM(NettoBuyPrice*count) as nettobuypricevalue_depart_"+sourceShopIdInt+",Sum(Count) as count_departc_"+sourceShopIdInt+" FROM DocumentProduct dp,document d WHERE D.DocumentId=DP.DocumentId AND D.ShopId=Dp.ShopId " +
					" AND D.shopId=:SourceShopId" +
					" AND D.CustomerId=:DestinationCustomerId" +
					" AND D.Type='MWZak'" +
					" AND D.DocumentDate>=:Start"+
					" AND D.IsActive=1"+
					" AND D.DocumentDate<:End"+
					" Group BY ProductID";
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(fbresource,query, param,null,free);
			return it;
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
	}
	/**
	 * This overload takes the shop id as its last argument and does not filter by shop. It sums
	 * the customer's 'MWZak' documents from all shops. The shop id only names the columns: shop 7
	 * gives nettobuypricevalue_departc_7 and count_departc_7.
	 */
	public static UdrClosableIterator readDeparturedProducts(UdrIdentifier customerId, IDateTime start,IDateTime end,ISqlDbResource fbresource,IUdrIdFactory factory, boolean free,UdrIdentifier sourceShopId) throws EDbControllerException{
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			Integer customerIdInt = factory.getIntFromId(customerId);
			Integer sourceShopIdInt = factory.getIntFromId(sourceShopId);
			param.add(TSqlDbNamedFactory.createParam("DestinationCustomerId", customerIdInt));
			param.add(TSqlDbNamedFactory.createParam("Start", start));
			param.add(TSqlDbNamedFactory.createParam("End", end));
			String query="SELECT ProductId,SUM(NettoBuyPrice*count) as nettobuypricevalue_departc_"+ sourceShopIdInt+",Sum(Count) as count_departc_"+sourceShopIdInt+" FROM DocumentProduct dp,document d WHERE D.DocumentId=DP.DocumentId AND D.ShopId=Dp.ShopId " +
					" AND D.CustomerId=:DestinationCustomerId" +
					" AND D.Type='MWZak'" +
					" AND D.DocumentDate>=:Start"+
					" AND D.DocumentDate<:End"+
					" AND D.IsActive=1"+
					" Group BY ProductID";
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(fbresource,query, param,null,free);
			return it;
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
	}
	/**
	 * Returns per-product totals from active type 'MP' documents of one shop whose CustomerId is
	 * the given source, with DocumentDate in [start, end). The columns keep the fixed names
	 * nettobuyprice and count.
	 */
	public static UdrClosableIterator readArrivedProducts(UdrIdentifier destinationShopId,UdrIdentifier sourceCustomerId, IDateTime start,IDateTime end,ISqlDbResource fbresource,IUdrIdFactory factory, boolean free
	) throws EDbControllerException{
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("destinationShopId", factory.getIntFromId(destinationShopId)));
			param.add(TSqlDbNamedFactory.createParam("sourceCustomerId", factory.getIntFromId(sourceCustomerId)));
			param.add(TSqlDbNamedFactory.createParam("Start", start));
			param.add(TSqlDbNamedFactory.createParam("End", end));
			String query="SELECT ProductId,SUM(NettoBuyPrice*count) as nettobuyprice,Sum(Count) as count  FROM DocumentProduct dp,document d WHERE D.DocumentId=DP.DocumentId AND D.ShopId=Dp.ShopId "+
					" AND D.shopId=:destinationShopId" +
					" AND D.CustomerId=:sourceCustomerId" +
					" AND D.Type='MP'" +
					" AND D.DocumentDate>=:Start"+
					" AND D.DocumentDate<:End"+
					" AND D.IsActive=1"+
					" Group BY ProductID";
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(fbresource,query, param,null,free);
			return it;
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
	}

	/**
	 * Returns full headers of active type 'MP' documents dated in [start, end) that contain the
	 * product and belong to one of the given shops. The join with DocumentProduct yields one row
	 * per matching product line, so a document that lists the product twice comes back twice.
	 */
	public static UdrClosableIterator getMpForProduct(UdrIdentifier productId,IDateTime start,IDateTime end,List<UdrIdentifier> destinationShopId, ISqlDbResource resource, IUdrIdFactory factory, boolean free) throws EDbControllerException {
		try {
			String query = selectQueryWithoutWz() + " ,DocumentProduct DP WHERE Document.DocumentId=DP.DocumentId AND Document.ShopId=DP.ShopId";
			query +=  " AND DP.ProductId=:ProductId";
			query += " AND Document.IsActive=1";
			query += " AND Document.Type='MP' AND Document.DocumentDate>=:Start AND Document.DocumentDate<:End";
			// Placeholders are numbered by list position. For three shops the text becomes IN
			// (:ShopId0,:ShopId1,:ShopId2 ), and the loop below binds the same names. The list is
			// expected to hold at least one id.
			query += " AND Document.ShopId IN (";
			for(int i=0;i<destinationShopId.size();i++) {
				query += ":ShopId"+i;
				if(i!=destinationShopId.size()-1)
					query += ",";
			}
			query += " )";
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<ISqlDbStatementNamedParam>();
			param.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(productId)));
			for(int i=0;i<destinationShopId.size();i++) {
				param.add(TSqlDbNamedFactory.createParam("ShopId" + i, factory.getIntFromId(destinationShopId.get(i))));
			}
			param.add(TSqlDbNamedFactory.createParam("Start", start));
			param.add(TSqlDbNamedFactory.createParam("End", end));
			// The converter is built with withWz false because selectQueryWithoutWz omits the five
			// WZ columns.
			return TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, param, new JDocumentConverter(factory,false) , free);
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				resource.release();
		}
	}

	/**
	 * Mirrors getMpForProduct for type 'MWZak' documents, filtering by CustomerId instead of
	 * ShopId.
	 */
	public static UdrClosableIterator getMwForProduct(UdrIdentifier productId,IDateTime start,IDateTime end,List<UdrIdentifier> sourceCustomerId, ISqlDbResource resource, IUdrIdFactory factory, boolean free) throws EDbControllerException {
		try {
			String query = selectQueryWithoutWz() + " ,DocumentProduct DP WHERE Document.DocumentId=DP.DocumentId AND Document.ShopId=DP.ShopId";
			query +=  " AND DP.ProductId=:ProductId";
			query += " AND Document.IsActive=1";
			query += " AND Document.Type='MWZak' AND Document.DocumentDate>=:Start AND Document.DocumentDate<:End";
			// Uses the same numbering scheme as getMpForProduct: two customers give IN
			// (:CustomerId0,:CustomerId1 ).
			query += " AND Document.CustomerId IN (";
			for(int i=0;i<sourceCustomerId.size();i++) {
				query += ":CustomerId"+i;
				if(i!=sourceCustomerId.size()-1)
					query += ",";
			}
			query += " )";
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<ISqlDbStatementNamedParam>();
			param.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(productId)));
			for(int i=0;i<sourceCustomerId.size();i++) {
				param.add(TSqlDbNamedFactory.createParam("CustomerId" + i, factory.getIntFromId(sourceCustomerId.get(i))));
			}
			param.add(TSqlDbNamedFactory.createParam("Start", start));
			param.add(TSqlDbNamedFactory.createParam("End", end));
			return TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, param, new JDocumentConverter(factory,false) , free);
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				resource.release();
		}
	}


	/**
	 * Returns totals for all active 'MP' documents into one shop dated in [start, end), whatever
	 * the customer. Shop id 7 names the columns nettobuypricevalue_arrivals_7 and
	 * count_arrivals_7.
	 */
	public static UdrClosableIterator readArrivedProducts(UdrIdentifier destinationShopId, IDateTime start,IDateTime end,ISqlDbResource fbresource,IUdrIdFactory factory, boolean free
	) throws EDbControllerException{
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			Integer destinationShopIdInt = factory.getIntFromId(destinationShopId);
			param.add(TSqlDbNamedFactory.createParam("destinationShopId", destinationShopIdInt));
			param.add(TSqlDbNamedFactory.createParam("Start", start));
			param.add(TSqlDbNamedFactory.createParam("End", end));
			String query="SELECT ProductId,SUM(NettoBuyPrice*count) as nettobuypricevalue_arrivals_"+destinationShopIdInt+",Sum(Count) as count_arrivals_"+destinationShopIdInt+" FROM DocumentProduct dp,document d WHERE D.DocumentId=DP.DocumentId AND D.ShopId=Dp.ShopId "+
					" AND D.shopId=:destinationShopId" +
					" AND D.Type='MP'" +
					" AND D.DocumentDate>=:Start"+
					" AND D.DocumentDate<:End"+
					" AND D.IsActive=1"+
					" Group BY ProductID";
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(fbresource,query, param,null,free);
			return it;
		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
	}


	/**
	 * Returns the product lines of one document, identified by the composite id (index 0
	 * DocumentId, index 1 ShopId). Each row goes through JDocumentProductConverter, so every
	 * struct has the ten fields that converter declares.
	 */
	public static UdrClosableIterator readDocumentProductsByIdIterator(UdrIdentifier id, ISqlDbResource fbresource, IUdrIdFactory factory, boolean free) throws EDbControllerException {
		UdrClosableIterator newIterator;
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("DocumentId",(factory.getIntTabFromId(id)[0])));
			param.add(TSqlDbNamedFactory.createParam("ShopId",(factory.getIntTabFromId(id)[1])));
			newIterator = TSqlDbNamedFactory.readIteratorWithRowConv(fbresource, readDocumentProductsQuery(),param,
					new JDocumentProductConverter(factory),free);

		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch ( UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
		return newIterator;
	}

	/**
	 * Returns the VAT rate rows of one document, using the same composite id convention.
	 * JDocumentVatRateConverter converts each row.
	 */
	public static UdrClosableIterator readDocumentVatRatesByIdIterator(UdrIdentifier id, ISqlDbResource fbresource, IUdrIdFactory factory, boolean free) throws EDbControllerException {
		UdrClosableIterator newIterator;
		try {
			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("DocumentId",(factory.getIntTabFromId(id)[0])));
			param.add(TSqlDbNamedFactory.createParam("ShopId",(factory.getIntTabFromId(id)[1])));
			newIterator = TSqlDbNamedFactory.readIteratorWithRowConv(fbresource, readDocumentVatRatesQuery(),param,
					new JDocumentVatRateConverter(factory),free);

		} catch ( ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch ( UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			if(free)
				fbresource.release();
		}
		return newIterator;
	}

	/**
	 * MAX without GROUP BY always yields exactly one row. The iterator therefore holds one
	 * CustomerId, which is null when no document matches the shop and shop customer id. This
	 * method has no free flag: it passes true to the read and releases the resource again in
	 * finally.
	 */
	public static UdrClosableIterator getCustomerIdByShopCustIdAndShopId(Integer shopCustomerId, Integer shopId, ISqlDbResource resource, IUdrIdFactory factory) throws EDbControllerException{
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		try{
			String query = "SELECT max(CustomerId) as CustomerId FROM Document D WHERE D.ShopId = :shopId AND ShopCustomerId = :shopCustomerId";
			param.add(TSqlDbNamedFactory.createParam("shopId",shopId));
			param.add(TSqlDbNamedFactory.createParam("shopCustomerId",shopCustomerId));
			UdrRowConverter converter= TSqlDbNamedFactory.createOneIntUdrRowConverter("CustomerId", "CustomerId");
			UdrClosableIterator uc = TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, param,converter, true);
			return uc;
		}catch (ESqlDbException e){
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			resource.release();
		}
	}
	/**
	 * Reads whole active headers of the chosen document types and shops, dated in [start, end),
	 * and converts them with JDocumentConverterWithInterpretation. That converter spreads each
	 * document's amounts into income, expenditure or other columns. A type enters the IN list only
	 * if it is included and its interpretation is not SKIP. The resource is always released.
	 */
	public static UdrClosableIterator readRotationReportData(IRotationReportDocuments type, IDateTime startDate,IDateTime endDate,List<UdrIdentifier> shopIds, ISqlDbResource resource, IUdrIdFactory factory) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		try {
			String query = "SELECT * FROM Document D WHERE D.Type IN(";
			for (int i = 0; i < type.getDocumentCount(); i++) {
				IRotationReportDocument d = type.getDocumentInterpretation(i);
				if (d.isIncluded() && d.getInterpetation() != DocumentInterpetation.SKIP) {
					// The placeholder number is the type's position in the list, so gaps can
					// occur. If only positions 0 and 2 qualify, the text reads IN(:Type0,:Type2,
					// before the trailing comma is cut.
					query = query + ":Type" + i;
					query = query + ",";
					param.add(TSqlDbNamedFactory.createParam("Type" + i, d.getDocumentType()));
				}
			}
			//usuń , z końca
			query = query.substring(0, query.length() - 1);
			// Relies on at least one type having passed the filter, so that the character cut just
			// above is the trailing comma.
			query = query + " )";
			query = query + " AND D.ShopId IN (";
			// Shop ids are appended as integer literals, not bound parameters: ids 3 and 5 give IN
			// (3,5 ).
			for (int i = 0; i < shopIds.size(); i++) {
				query = query + "" + factory.getIntFromId(shopIds.get(i));
				if (i != shopIds.size() - 1)
					query = query + ",";
			}
			query = query + " )";
			query = query + " AND D.DocumentDate>=:Start AND D.DocumentDate<:End";
			query = query + " AND D.IsActive=1";
			param.add(TSqlDbNamedFactory.createParam("Start", startDate));
			param.add(TSqlDbNamedFactory.createParam("End", endDate));
			UdrClosableIterator uc = TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, param, new JDocumentConverterWithInterpretation(factory, type), true);
			return uc;
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			resource.release();
		}
	}
	/**
	 * Works like readRotationReportData but joins DocumentProduct, keeps only one product and
	 * orders rows by DocumentDate and then CountInDay. The order matters because
	 * JDocumentProductConverterWithInterpretation keeps a running stock balance from row to row,
	 * so rows must arrive in date order and, within a day, by count.
	 */
	public static UdrClosableIterator readProductHistoryReportData(IProductHistoryReportDocuments type, IDateTime startDate,IDateTime endDate, List<UdrIdentifier> shopIds, UdrIdentifier productId, ISqlDbResource resource, IUdrIdFactory factory) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		try {
			String query = "SELECT * FROM Document D,DocumentProduct DP WHERE D.DocumentId=DP.DocumentId AND D.ShopId=DP.ShopId AND D.Type IN(";
			for (int i = 0; i < type.getDocumentCount(); i++) {
				IProductHistoryReportDocument d = type.getDocumentInterpretation(i);
				if (d.isIncluded() && d.getInterpetation() != DocumentInterpetation.SKIP) {
					query = query + ":Type" + i;
					query = query + ",";
					param.add(TSqlDbNamedFactory.createParam("Type" + i, d.getDocumentType()));
				}
			}
			//usuń , z końca
			query = query.substring(0, query.length() - 1);
			query = query + " )";
			query = query + " AND D.ShopId IN (";
			for (int i = 0; i < shopIds.size(); i++) {
				query = query + "" + factory.getIntFromId(shopIds.get(i));
				if (i != shopIds.size() - 1)
					query = query + ",";
			}
			query = query + " )";
			query = query + " AND D.DocumentDate>=:Start AND D.DocumentDate<:End";
			query = query + " AND D.IsActive=1";
			query = query + " AND DP.ProductId=:ProductId";
			query= query+" ORDER BY D.DocumentDate,D.CountInDay";
			param.add(TSqlDbNamedFactory.createParam("Start", startDate));
			param.add(TSqlDbNamedFactory.createParam("End", endDate));
			param.add(TSqlDbNamedFactory.createParam("ProductId", factory.getIntFromId(productId)));
			UdrClosableIterator uc = TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, param, new JDocumentProductConverterWithInterpretation(factory, type), true);
			return uc;
		} catch (ESqlDbException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			resource.release();
		}
	}
	/**
	 * Returns every header with its WZ data, ordered by DocumentId and then ShopId. The resource
	 * is always released in finally.
	 */
	public static UdrClosableIterator documentReadListForBuffer( IUdrIdFactory factory, ISqlDbResource resource) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		try{
			UdrClosableIterator uc = TSqlDbNamedFactory.readIteratorWithRowConv(resource, readAllOrderByDocAndShopIdQuery(), param, new JDocumentConverter(factory),true);
			return uc;
		}catch (ESqlDbException e){
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			resource.release();
		}
	}

	/**
	 * Selects which IsActive values documentReadListForBuffer accepts. Each constant binds the two
	 * IsActive placeholders differently.
	 */
	public enum Activiti{
		ACTIVE, DELETED, ALL;
	}

	/**
	 * The two IsActive placeholders are joined with OR, so one query text can serve active,
	 * deleted or both. LastUpdate uses a strict greater-than, unlike the >= in
	 * getSelectForReadingSinceLastUpdate. The WHERE clause is already open, so callers append
	 * further conditions with AND.
	 */
	private static String readQuearyOrderByDocAndShopIdQuery(){
		String query;
		query = selectQuery();
		query += " WHERE (Document.IsActive=:IsActive1 OR Document.IsActive=:IsActive2) AND Document.DocumentDate>=:StartDate AND Document.DocumentDate<:EndDate";
		query+=" AND Document.LastUpdate>:LastUpdate";

		return query;
	}
	/**
	 * Filtered buffer read. It keeps documents dated in [startDate, endDate) with LastUpdate after
	 * lastUpdate. The type and shop filters are optional and are skipped when their list is null
	 * or empty. show chooses the IsActive filter, and the resource is always released.
	 */
	public static UdrClosableIterator documentReadListForBuffer(Activiti show, IDateTime startDate, IDateTime endDate, IDateTime lastUpdate, List<String> types, List<UdrIdentifier>shopIds, IUdrIdFactory factory, ISqlDbResource resource) throws EDbControllerException {
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		String query;

		query = readQuearyOrderByDocAndShopIdQuery();

		if(types != null && types.size() > 0){
			query += " AND Document.Type In(";
			// Two types give In(:Type0,:Type1), each bound under the name built in the same loop
			// step.
			for(int i = 0; i < types.size(); ++i){
				query += ":Type"+i;
				param.add(TSqlDbNamedFactory.createParam("Type"+i, types.get(i)));
				if(i != types.size() - 1){
					query += ",";
				}
			}
			query += ")";
		}

		if(shopIds != null && shopIds.size() > 0){
			query += " AND Document.ShopId In(";
			for(int i = 0; i < shopIds.size(); ++i){
				try {
					// Shop ids are written as quoted literals: ids 3 and 5 give In('3','5'). A
					// UdrException from the id conversion is wrapped at once, before any query
					// runs.
					query += "'"+factory.getIntFromId(shopIds.get(i))+"'";
				} catch (UdrException e) {
					e.printStackTrace();
					throw new EDbControllerException(e.getMessage(),e);
				}
				if(i != shopIds.size() - 1){
					query += ",";
				}
			}
			query += ")";
		}
		// The ORDER BY is added only after every optional filter, so it always stays at the end of
		// the text.
		query += " ORDER BY Document.DocumentId,Document.ShopId";


		// ACTIVE binds 1 and 1, and DELETED binds 0 and 0, so only one value matches. ALL binds 1
		// and 0, so the OR accepts both.
		if(show == Activiti.ACTIVE){
			param.add(TSqlDbNamedFactory.createParam("IsActive1",1));
			param.add(TSqlDbNamedFactory.createParam("IsActive2",1));
		} else if(show == Activiti.DELETED){
			param.add(TSqlDbNamedFactory.createParam("IsActive1",0));
			param.add(TSqlDbNamedFactory.createParam("IsActive2",0));
		} else if(show == Activiti.ALL){
			param.add(TSqlDbNamedFactory.createParam("IsActive1",1));
			param.add(TSqlDbNamedFactory.createParam("IsActive2",0));
		}

		param.add(TSqlDbNamedFactory.createParam("StartDate",startDate));
		param.add(TSqlDbNamedFactory.createParam("EndDate",endDate));
		param.add(TSqlDbNamedFactory.createParam("LastUpdate",lastUpdate));
		try{
			UdrClosableIterator uc = TSqlDbNamedFactory.readIteratorWithRowConv(resource, query, param, new JDocumentConverter(factory),true);
			return uc;
		}catch (ESqlDbException e){
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			resource.release();
		}
	}
	/**
	 * Saves a complete document in one transaction and returns it as read back from the database.
	 * If a document with the same shop id, ShopDocumentId and type exists, its child rows are
	 * cleared and its header is updated under the same DocumentId. Otherwise a new header is
	 * inserted, and its id is taken from the write result. Products, VAT rates and, for type
	 * LuzneWZ, a DocumentWZ row are then inserted. The struct must hold DocumentProducts and
	 * DocumentVatRates sub-structs, each with a table of the same name.
	 */
	public static UdrStruct documentWrite(UdrStruct struct, ISqlDbResource fbresource, String errorMessage, boolean isBegginingEntity, IUdrIdFactory factory, boolean free)throws EDbControllerException, EDbNoneTransactionException {
		UdrStruct structToReturn;
		try {
		try {
			// The nested calls below receive flags that stop them from starting, committing or
			// releasing on their own. The header, the child deletes and every insert therefore
			// commit or roll back together.
			locStartTransaction(fbresource);
			try{
				// Starts at -1 and is then set to either the existing document's id or the newly
				// inserted id.
				int documentId=-1;
				ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
				param.add(TSqlDbNamedFactory.createParam("ShopDocumentId", struct.getFieldStringValue("ShopDocumentId")));
				param.add(TSqlDbNamedFactory.createParam("ShopId", factory.getIntFromId(struct.getFieldIdentifierValue("ShopId"))));
				// Passes free false and isTransaction true, so the child rows are deleted inside
				// this transaction and the resource stays held.
				UdrIdentifier oldDoc= JDbLibDocument.documentElementsDeleteByIdAndType(struct.getFieldStringValue("Type"),struct.getFieldStringValue("ShopDocumentId"),struct.getFieldIdentifierValue("ShopId"),fbresource,factory,false,true);
				if(oldDoc!=null){
					//nadpisanie dokumentu
					documentId= factory.getIntFromId(oldDoc);
					// Only the update statement has a :DocumentId placeholder, so this parameter
					// matters only on the overwrite path.
					param.add(TSqlDbNamedFactory.createParam("DocumentId",documentId));
				}
				// Optional fields that are absent are bound as typed SQL null integers rather than
				// left out.
				if (struct.hasField("CustomerId")){
					param.add(TSqlDbNamedFactory.createParam("CustomerId",factory.getIntFromId(struct.getFieldIdentifierValue("CustomerId"))));
				}else{
					param.add(TSqlDbNamedFactory.createNullParam("CustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));
				}

				if (struct.hasField("ShopCustomerId")){
					param.add(TSqlDbNamedFactory.createParam("ShopCustomerId",struct.getFieldIntegerValue("ShopCustomerId")));
				}else{
					param.add(TSqlDbNamedFactory.createNullParam("ShopCustomerId", ISqlDbStatementBaseParam.ParamType.INTEGER));
				}
				param.add(TSqlDbNamedFactory.createParam("ConfirmationFVDate",struct.getFieldDateValue("ConfirmationFVDate")));
				// The struct field is named Date while the column is DocumentDate, matching the
				// name the converters give this column when reading it back.
				param.add(TSqlDbNamedFactory.createParam("DocumentDate",struct.getFieldDateValue("Date")));
				param.add(TSqlDbNamedFactory.createParam("Mag",struct.getFieldIntegerValue("Mag")));
				param.add(TSqlDbNamedFactory.createParam("NettoBuyPriceValue",struct.getFieldBigDecimalValue("NettoBuyPriceValue")));
				param.add(TSqlDbNamedFactory.createParam("VatBuyPriceValue",struct.getFieldBigDecimalValue("VatBuyPriceValue")));
				param.add(TSqlDbNamedFactory.createParam("BruttoBuyPriceValue",struct.getFieldBigDecimalValue("BruttoBuyPriceValue")));
				param.add(TSqlDbNamedFactory.createParam("NettoSellPriceValue",struct.getFieldBigDecimalValue("NettoSellPriceValue")));
				param.add(TSqlDbNamedFactory.createParam("VatSellPriceValue",struct.getFieldBigDecimalValue("VatSellPriceValue")));
				param.add(TSqlDbNamedFactory.createParam("BruttoSellPriceValue",struct.getFieldBigDecimalValue("BruttoSellPriceValue")));
				param.add(TSqlDbNamedFactory.createParam("Number",struct.getFieldStringValue("Number")));
				param.add(TSqlDbNamedFactory.createParam("FVNumber",struct.getFieldStringValue("FVNumber")));
				param.add(TSqlDbNamedFactory.createParam("PackageDelivery",struct.getFieldBigDecimalValue("PackageDelivery")));
				param.add(TSqlDbNamedFactory.createParam("PackageExpenditure",struct.getFieldBigDecimalValue("PackageExpenditure")));
				param.add(TSqlDbNamedFactory.createParam("Type",struct.getFieldStringValue("Type")));
				// When the IsActive field is absent, the value defaults to 1. When it is present,
				// 1 or 0 is stored according to its value.
				if( struct.hasField("IsActive") && struct.getFieldBooleanValue("IsActive"))
					param.add(TSqlDbNamedFactory.createParam("IsActive",1));
				else if(!struct.hasField("IsActive"))
					param.add(TSqlDbNamedFactory.createParam("IsActive",1));
				else
					param.add(TSqlDbNamedFactory.createParam("IsActive",0));
				// When the CountInDay field is absent, it defaults to 0.
				if (struct.hasField("CountInDay"))
					param.add(TSqlDbNamedFactory.createParam("CountInDay",struct.getFieldIntegerValue("CountInDay")));
				else
					param.add(TSqlDbNamedFactory.createParam("CountInDay",0));

				if( struct.getFieldBooleanValue("IsDelivery") )
					param.add(TSqlDbNamedFactory.createParam("IsDelivery",1));
				else
					param.add(TSqlDbNamedFactory.createParam("IsDelivery",0));

				if( struct.getFieldBooleanValue("IsInternal") )
					param.add(TSqlDbNamedFactory.createParam("IsInternal",1));
				else
					param.add(TSqlDbNamedFactory.createParam("IsInternal",0));

				// The WZ values go into the header parameter list with defaults: empty strings,
				// and -1 for OdometerState. The DocumentWZ row itself is written later from a
				// separate list.
				if(struct.hasField("RegistrationNumber"))
					param.add(TSqlDbNamedFactory.createParam("registrationNumber",struct.getFieldStringValue("RegistrationNumber")));
				else
					param.add(TSqlDbNamedFactory.createParam("registrationNumber",""));
				if(struct.hasField("DriverName"))
					param.add(TSqlDbNamedFactory.createParam("driverName",struct.getFieldStringValue("DriverName")));
				else
					param.add(TSqlDbNamedFactory.createParam("driverName",""));
				if(struct.hasField("Comment"))
					param.add(TSqlDbNamedFactory.createParam("comment",struct.getFieldStringValue("Comment")));
				else
					param.add(TSqlDbNamedFactory.createParam("comment",""));
				if(struct.hasField("VehicleType"))
					param.add(TSqlDbNamedFactory.createParam("vehicleType",struct.getFieldStringValue("VehicleType")));
				else
					param.add(TSqlDbNamedFactory.createParam("vehicleType",""));
				if(struct.hasField("OdometerState"))
					param.add(TSqlDbNamedFactory.createParam("odometerState",struct.getFieldIntegerValue("OdometerState")));
				else
					param.add(TSqlDbNamedFactory.createParam("odometerState",-1));
				// When the Version field is absent, it defaults to an empty string.
				if(struct.hasField("Version"))
					param.add(TSqlDbNamedFactory.createParam("Version",struct.getFieldStringValue("Version")));
				else
					param.add(TSqlDbNamedFactory.createParam("Version",""));


				// For a new document, the value returned by the write becomes documentId, which
				// every child row below uses.
				if(oldDoc==null)
					documentId = TSqlDbNamedFactory.write(fbresource, JDbLibDocument.insertDocumentNowDateQuery(), param, errorMessage, false);
				else
					TSqlDbNamedFactory.write(fbresource, JDbLibDocument.updateDocumentNowDateQuery(), param, "", false);
				// Adds DocumentId to the caller's struct. The next step adds Id as the composite
				// {documentId, shopId}, which documentReadById later reads by index 0 and 1.
				TBasicUdrStruct idStruct = new TBasicUdrStruct();
				idStruct.addIdentifierValue("DocumentId", factory.createFromInt(documentId));
				UdrStruct structWithId = UdrFactory.combineUdrStruct(struct, idStruct);
				//Produkty
				TBasicUdrStruct idStrucd = new TBasicUdrStruct();
				idStrucd.addIdentifierValue("Id", factory.createFromIntTab(new int[]{documentId,factory.getIntFromId(structWithId.getFieldIdentifierValue("ShopId"))}));
				structToReturn=UdrFactory.combineUdrStruct(structWithId, idStrucd);
				// Products are written with no transaction or release of their own, so they share
				// this transaction. The struct passed in already carries DocumentId, so no id
				// lookup happens there.
				documentProductWrite(structToReturn,fbresource,errorMessage,isBegginingEntity,factory,false,false);

				//VatRates
				UdrTable vatRates = structToReturn.getFieldStructValue("DocumentVatRates").getFieldTableValue("DocumentVatRates");
				for(int i =0;i<vatRates.getCount();i++) {
					ArrayList<ISqlDbStatementNamedParam> archiveParams = new ArrayList<ISqlDbStatementNamedParam>();
					UdrStruct vatRate = (UdrStruct) vatRates.getValue(i);
					archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId",factory.getIntFromId(structToReturn.getFieldIdentifierValue("DocumentId"))));
					archiveParams.add(TSqlDbNamedFactory.createParam("VatRateId",factory.getIntFromId(vatRate.getFieldIdentifierValue("VatRateId"))));
					archiveParams.add(TSqlDbNamedFactory.createParam("ShopId",factory.getIntFromId(structToReturn.getFieldIdentifierValue("ShopId"))));
					archiveParams.add(TSqlDbNamedFactory.createParam("VatPercent",vatRate.getFieldBigDecimalValue("Percent")));
					if( vatRate.getFieldBooleanValue("IsVatFree") )
						archiveParams.add(TSqlDbNamedFactory.createParam("IsVatFree", 1));
					else
						archiveParams.add(TSqlDbNamedFactory.createParam("IsVatFree", 0));
					archiveParams.add(TSqlDbNamedFactory.createParam("BruttoBuyPriceValue",vatRate.getFieldBigDecimalValue("BruttoBuyPriceValue")));
					archiveParams.add(TSqlDbNamedFactory.createParam("NettoBuyPriceValue",vatRate.getFieldBigDecimalValue("NettoBuyPriceValue")));
					archiveParams.add(TSqlDbNamedFactory.createParam("NettoSellPriceValue",vatRate.getFieldBigDecimalValue("NettoSellPriceValue")));
					archiveParams.add(TSqlDbNamedFactory.createParam("VatBuyPriceValue",vatRate.getFieldBigDecimalValue("VatBuyPriceValue")));
					archiveParams.add(TSqlDbNamedFactory.createParam("VatSellPriceValue",vatRate.getFieldBigDecimalValue("VatSellPriceValue")));
					archiveParams.add(TSqlDbNamedFactory.createParam("BruttoSellPriceValue",vatRate.getFieldBigDecimalValue("BruttoSellPriceValue")));
					TSqlDbNamedFactory.write(fbresource,JDbLibDocument.insertDocumentVatRateQuery(), archiveParams, "", false);
				}
				//WZ
				if (structToReturn.getFieldStringValue("Type").equalsIgnoreCase("LuzneWZ")) {
					ArrayList<ISqlDbStatementNamedParam> archiveParams = new ArrayList<ISqlDbStatementNamedParam>();
					archiveParams.add(TSqlDbNamedFactory.createParam("documentId", documentId));
					archiveParams.add(TSqlDbNamedFactory.createParam("shopId", factory.getIntFromId(structToReturn.getFieldIdentifierValue("ShopId"))));
					// A field that is absent or null is stored as an empty string, so this path
					// never binds a null WZ text value.
					if(structToReturn.hasField("RegistrationNumber") && structToReturn.getFieldStringValue("RegistrationNumber")!=null)
						archiveParams.add(TSqlDbNamedFactory.createParam("registrationNumber", structToReturn.getFieldStringValue("RegistrationNumber")));
					else
						archiveParams.add(TSqlDbNamedFactory.createParam("registrationNumber",""));

					if(structToReturn.hasField("DriverName") && structToReturn.getFieldStringValue("DriverName")!=null)
						archiveParams.add(TSqlDbNamedFactory.createParam("driverName", structToReturn.getFieldStringValue("DriverName")));
					else
						archiveParams.add(TSqlDbNamedFactory.createParam("driverName",""));

					if(structToReturn.hasField("Comment") && structToReturn.getFieldStringValue("Comment")!=null)
						archiveParams.add(TSqlDbNamedFactory.createParam("comment", structToReturn.getFieldStringValue("Comment")));
					else
						archiveParams.add(TSqlDbNamedFactory.createParam("comment",""));

					if(structToReturn.hasField("VehicleType") && structToReturn.getFieldStringValue("VehicleType")!=null)
						archiveParams.add(TSqlDbNamedFactory.createParam("vehicleType", structToReturn.getFieldStringValue("VehicleType")));
					else
						archiveParams.add(TSqlDbNamedFactory.createParam("vehicleType",""));

					if(structToReturn.hasField("OdometerState") && structToReturn.getFieldIntegerValue("OdometerState")!=null)
						archiveParams.add(TSqlDbNamedFactory.createParam("odometerState", structToReturn.getFieldIntegerValue("OdometerState")));
					else
						archiveParams.add(TSqlDbNamedFactory.createParam("odometerState",""));


					TSqlDbNamedFactory.write(fbresource, JDbLibDocument.insertDocumentWZQuery(), archiveParams, "", false);
				}
			} catch ( UdrException e) {
				throw new ESqlDbException("Błąd w funkcji documentWrite", e);
			}
			// Commit failures are only printed inside locCommitTransaction, so execution continues
			// to the re-read either way.
			locCommitTransaction(fbresource);

		} catch (  EDbNoneTransactionException e) {
			// Every failure rolls back the whole document, including the child deletes done
			// earlier by documentElementsDeleteByIdAndType, and is rethrown as
			// EDbControllerException.
			locRollbackTransaction(fbresource);
			throw new EDbControllerException("Błąd w funkcji documentWrite", e);
		} catch ( ESqlDbException e) {
			locRollbackTransaction(fbresource);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji documentWrite", e);
		} catch ( EDbControllerException e) {
			locRollbackTransaction(fbresource);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji documentWrite", e);
		}
		// Re-reads the saved header through documentReadById, so the result carries database
		// values such as the timestamps. free is false here because the outer finally handles
		// release. If the re-read throws a UdrException, the struct built above is returned
		// instead.
		try {
			structToReturn = JDbLibDocument.documentReadById(structToReturn.getFieldIdentifierValue("Id"), fbresource, factory,false);
		} catch (  UdrException e) {
		}
		return structToReturn;
		} finally {
			if(free)
				fbresource.release();
		}
	}

	/**
	 * Inserts each entry of the DocumentProducts table as a DocumentProduct row. The document id
	 * comes from the struct's DocumentId field when set, otherwise from a lookup by type,
	 * ShopDocumentId and shop. ownTransaction decides whether this method starts, commits and
	 * rolls back its own transaction; documentWrite passes false. Returns the same struct it
	 * received.
	 */
	public static UdrStruct documentProductWrite(UdrStruct struct, ISqlDbResource fbresource, String errorMessage, boolean isBegginingEntity, IUdrIdFactory factory, boolean free,boolean ownTransaction)throws EDbControllerException {
		try {
			if( ownTransaction )
				locStartTransaction(fbresource);
			UdrTable products = struct.getFieldStructValue("DocumentProducts").getFieldTableValue("DocumentProducts");
			UdrIdentifier documentId = null;
			if (struct.hasField("DocumentId"))
				documentId = struct.getFieldIdentifierValue("DocumentId");
			// This check covers both a missing DocumentId field and a field that holds null.
			if (documentId == null)
				documentId = readDocumentIdByShopDocIdAndShopIdAndType(struct.getFieldStringValue("Type"),struct.getFieldStringValue("ShopDocumentId"), struct.getFieldIdentifierValue("ShopId"), fbresource, factory);
			for(int i =0;i<products.getCount();i++){
				ArrayList<ISqlDbStatementNamedParam> archiveParams = new ArrayList<ISqlDbStatementNamedParam>();
				UdrStruct product = (UdrStruct)products.getValue(i);
				archiveParams.add(TSqlDbNamedFactory.createParam("ProductId",factory.getIntFromId(product.getFieldIdentifierValue("ProductId"))));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopProductId",factory.getIntFromId(product.getFieldIdentifierValue("ShopProductId"))));
				archiveParams.add(TSqlDbNamedFactory.createParam("VatRateId",factory.getIntFromId(product.getFieldIdentifierValue("VatRateId"))));
				archiveParams.add(TSqlDbNamedFactory.createParam("DocumentId",factory.getIntFromId(documentId)));
				archiveParams.add(TSqlDbNamedFactory.createParam("ShopId",factory.getIntFromId(struct.getFieldIdentifierValue("ShopId"))));
				archiveParams.add(TSqlDbNamedFactory.createParam("NettoSellPrice",product.getFieldBigDecimalValue("NettoSellPrice")));
				archiveParams.add(TSqlDbNamedFactory.createParam("NettoBuyPrice",product.getFieldBigDecimalValue("NettoBuyPrice")));
				archiveParams.add(TSqlDbNamedFactory.createParam("Count",product.getFieldBigDecimalValue("Count")));
				// Position is stored as given; this method does not renumber lines. IsPackage and
				// IsVatFree are mapped to 1 or 0.
				archiveParams.add(TSqlDbNamedFactory.createParam("Position",product.getFieldIntegerValue("Position")));
				if( product.getFieldBooleanValue("IsPackage") )
					archiveParams.add(TSqlDbNamedFactory.createParam("IsPackage", 1));
				else
					archiveParams.add(TSqlDbNamedFactory.createParam("IsPackage", 0));

				archiveParams.add(TSqlDbNamedFactory.createParam("VatPercent",product.getFieldBigDecimalValue("Percent")));
				if( product.getFieldBooleanValue("IsVatFree") )
					archiveParams.add(TSqlDbNamedFactory.createParam("IsVatFree", 1));
				else
					archiveParams.add(TSqlDbNamedFactory.createParam("IsVatFree", 0));
				TSqlDbNamedFactory.write(fbresource,JDbLibDocument.insertDocumentProductQuery(), archiveParams, "", false);
			}
			if( ownTransaction )
				locCommitTransaction(fbresource);
		} catch (  EDbNoneTransactionException e) {
			throw new EDbControllerException("Błąd w funkcji documentWrite", e);
		} catch ( ESqlDbException e) {
			// Rolls back only when this method started the transaction; otherwise the caller's
			// handler does it.
			if( ownTransaction )
				locRollbackTransaction(fbresource);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji documentWrite", e);
		} catch ( UdrException e) {
			if( ownTransaction )
				locRollbackTransaction(fbresource);
			e.printStackTrace();
			throw new EDbControllerException("Błąd w funkcji documentWrite", e);
		}finally {
			if(free)
				fbresource.release();
		}
		return struct;
	}



	/**
	 * Returns headers changed at or after lastupdate, ordered by LastUpdate and then by DocumentId
	 * and ShopId. The resource is always released.
	 */
	public static UdrClosableIterator documentReadListForBufferSinceLastUpdate(ISqlDbResource resource, IDateTime lastupdate, IUdrIdFactory factory) throws EDbControllerException {

		try{
			UdrClosableIterator uc = TSqlDbNamedFactory.readIteratorWithRowConv(resource, getSelectForReadingSinceLastUpdate(), getSelectSinceLastUpdateParam(lastupdate), new JDocumentConverter(factory),true);
			return uc;
		}catch (ESqlDbException e){
			throw new EDbControllerException(e.getMessage(), e);
		} finally {
			resource.release();
		}
	}
	/**
	 * Returns product lines joined with their headers for one shop and one day, limited to active
	 * documents of types 'PZ', 'RozbDost', 'MP' and 'Remanenty'. Rows are ordered by product, then
	 * date, then CountInDay, and are converted by JDocumentProductAndHeaderConverter. Exceptions
	 * propagate unwrapped.
	 */
	public static UdrClosableIterator getBuyDataForDayAndShop(IDateTime day, Integer ShopIdInt, ISqlDbResource resource, IUdrIdFactory factory, boolean free) throws EInvalidDateTimeException, ESqlDbException {
		try{
			String QUERY_READ_ELEMENT="SELECT " +
					"DP.* ," +
					"D.* " +
					"FROM" +
					" Document D,"+
					" DocumentProduct DP"+
					" WHERE"+
					" DP.DocumentId=D.DocumentId AND D.ShopId = DP.ShopId AND D.ShopId=:ShopId"+
					" AND D.IsActive=1"+
					" AND D.Type IN('PZ','RozbDost','MP','Remanenty')"+
					" AND D.DocumentDate>=:StartDate" +
					" AND D.DocumentDate<:EndDate"+
					" Order By DP.ProductId,D.DocumentDate,D.CountInDay";

			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("ShopId",ShopIdInt));
			// The range runs from day.asDateOnly() to one day later, with the start included and
			// the end excluded, so each time on that date falls inside it once.
			param.add(TSqlDbNamedFactory.createParam("StartDate",day.asDateOnly()));
			IDateTime dd=day.asDateOnly();
			dd.addDays(1);
			param.add(TSqlDbNamedFactory.createParam("EndDate",dd));
			UdrClosableIterator uc = TSqlDbNamedFactory.readIteratorWithRowConv(resource, QUERY_READ_ELEMENT, param, new JDocumentProductAndHeaderConverter(factory), free);
			return uc;
		}finally {
			if(free)
				resource.release();
		}
	}
	/**
	 * Has the same shape and date range as getBuyDataForDayAndShop, but for types 'Straty',
	 * 'MWZak' and 'MWSp'.
	 */
	public static UdrClosableIterator getSellDataForDayAndShop(IDateTime day, Integer ShopIdInt, ISqlDbResource resource, IUdrIdFactory factory, boolean free) throws EInvalidDateTimeException, ESqlDbException {
		try{
			String QUERY_READ_ELEMENT="SELECT " +
					"DP.* ," +
					"D.* " +
					"FROM" +
					" Document D,"+
					" DocumentProduct DP"+
					" WHERE"+
					" DP.DocumentId=D.DocumentId AND D.ShopId = DP.ShopId AND D.ShopId=:ShopId"+
					" AND D.IsActive=1"+
					" AND D.Type IN('Straty','MWZak','MWSp')"+
					" AND D.DocumentDate>=:StartDate" +
					" AND D.DocumentDate<:EndDate"+
					" Order By DP.ProductId,D.DocumentDate,D.CountInDay";

			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("ShopId",ShopIdInt));
			param.add(TSqlDbNamedFactory.createParam("StartDate",day.asDateOnly()));
			IDateTime dd=day.asDateOnly();
			dd.addDays(1);
			param.add(TSqlDbNamedFactory.createParam("EndDate",dd));
			UdrClosableIterator uc = TSqlDbNamedFactory.readIteratorWithRowConv(resource, QUERY_READ_ELEMENT, param, new JDocumentProductAndHeaderConverter(factory), free);
			return uc;
		}finally {
			if(free)
				resource.release();
		}
	}
	/**
	 * Returns true when the shop has at least one active 'Remanenty' document dated within the
	 * day; a null record is taken to mean there is none. true is passed as the free flag to the
	 * read, and there is no finally here.
	 */
	public static boolean isRemanentInDay(IDateTime day, Integer ShopIdInt, ISqlDbResource resource) throws EInvalidDateTimeException, ESqlDbException {
		try{
			String QUERY_READ_ELEMENT="SELECT " +
					"D.DocumentId "  +
					"From" +
					" Document D"+
					" WHERE"+
					" D.ShopId=:ShopId"+
					" AND D.IsActive=1"+
					" AND D.Type IN('Remanenty')"+
					" AND D.DocumentDate>=:StartDate" +
					" AND D.DocumentDate<:EndDate";

			ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
			param.add(TSqlDbNamedFactory.createParam("ShopId",ShopIdInt));
			param.add(TSqlDbNamedFactory.createParam("StartDate",day.asDateOnly()));
			IDateTime dd=day.asDateOnly();
			dd.addDays(1);
			param.add(TSqlDbNamedFactory.createParam("EndDate",dd));
			UdrStruct record = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, QUERY_READ_ELEMENT, param  ,null, true);
			if(record!=null){
				return true;
			}else{
				return false;
			}
		}catch (Throwable e) {
			// Rethrows the exception unchanged, so callers see the same exception and its declared
			// types.
			throw e;
		}
	}
	/**
	 * Uses >= on LastUpdate, so rows stamped exactly at the given time are returned again on the
	 * next read.
	 */
	private static String getSelectForReadingSinceLastUpdate() {

		String query;
		query = selectQuery();

		query = query + " WHERE Document.LASTUPDATE>=:LastUpdate ";
		query = query + " ORDER BY Document.LASTUPDATE, Document.DocumentId,Document.ShopId ";
		return query;
	}

	private static ArrayList<ISqlDbStatementNamedParam> getSelectSinceLastUpdateParam(IDateTime lastUpdate) {
		ArrayList<ISqlDbStatementNamedParam> param = new ArrayList<>();
		param.add(TSqlDbNamedFactory.createParam("LastUpdate",lastUpdate));
		return param;
	}

	/**
	 * Maps both library failures of startTransaction to EDbNoneTransactionException, the type the
	 * write methods catch when a transaction cannot start.
	 */
	private static void locStartTransaction(ISqlDbResource fbresource) throws EDbNoneTransactionException {
		try {
			fbresource.startTransaction();
		} catch (SqlDbNoneTransactionException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		} catch (SqlDbOutOfResourcesException e) {
			throw new EDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Failures are printed and not rethrown, so callers carry on as though the commit succeeded.
	 */
	private static void locCommitTransaction(ISqlDbResource fbresource) {
		try {
			fbresource.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rollback failures are also printed and swallowed. The exception the caller then throws is
	 * the one that caused the rollback.
	 */
	private static void locRollbackTransaction(ISqlDbResource fbresource) {
		try {
			fbresource.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tells the report converters which column group receives a document's amounts. SKIP also
	 * removes the type from the report query's IN list.
	 */
	public enum DocumentInterpetation{
		INCOME,EXPEDITURE,OTHER,SKIP;
	}

	/**
	 * Per-type setting for the rotation report. readRotationReportData uses isIncluded,
	 * getInterpetation and getDocumentType to build its type filter, and the converter looks
	 * entries up by type.
	 */
	public interface IRotationReportDocument {
		boolean isIncluded();
		void setIncluded(boolean set);
		DocumentInterpetation getInterpetation();
		void setInterpretation(DocumentInterpetation type);
		String getDocumentType();
		String getDocumentName();
		IRotationReportDocument getCopy();
	}
	/**
	 * Per-type setting for the product history report. readProductHistoryReportData and its
	 * converter use it the same way.
	 */
	public interface IProductHistoryReportDocument {
		boolean isIncluded();
		DocumentInterpetation getInterpetation();
		String getDocumentType();
		String getDocumentName();
		IProductHistoryReportDocument getCopy();
	}

	/**
	 * Collection of per-type settings, indexed from 0 to getDocumentCount() - 1. The index becomes
	 * the number in the :TypeN placeholder.
	 */
	public interface IRotationReportDocuments {
		IRotationReportDocument getDocumentInterpretationByType(String type);
		int 				getDocumentCount();
		IRotationReportDocument getDocumentInterpretation(int index);
		void restoreStoredValues();
		void storeValues();
		void storeToConfig();
		List<String> getDocumentTypes();
	}
	/**
	 * Supplies the opening stock and value for the running balance. It receives the balance after
	 * each row through the two setters, and chooses the price used for values.
	 */
	public interface IProductHistoryReportDocuments {
		boolean	isUseInitialValue();
		BigDecimal getInitialState();
		BigDecimal getInitialValue();
		void setFinalState(BigDecimal state);
		void setFinalValue(BigDecimal value );
		IProductHistoryReportDocument getDocumentInterpretationByType(String type);
		int 				getDocumentCount();
		IProductHistoryReportDocument getDocumentInterpretation(int index);
		List<String> getDocumentTypes();
		ProductHistoryValueParam getValueInWhatPrice();
	}
	/**
	 * Chooses the price used by JDocumentProductConverterWithInterpretation. The brutto sell price
	 * is computed from the netto sell price with the line's VAT rate.
	 */
	public enum ProductHistoryValueParam {
		NETTO_BUY_PRICE,NETTO_SELL_PRICE,BRUTTO_SELL_PRICE
	}
	/**
	 * Maps DocumentVatRate rows to nine fields. convertColumnMap declares the output names, types
	 * and order. convertRow must fill its array in that same order, reading source columns by
	 * their SQL names through rowMapper.
	 */
	private static class JDocumentVatRateConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;

		JDocumentVatRateConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}

		/**
		 * tcurcMap is not read; the output layout is fixed and the counter i gives each field its
		 * position.
		 */
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap tcurcMap) {
			UdrRowConverter.UdrColumnMap curcMap = UdrFactory.createColumnMap();
			int i=0;
			curcMap.put("VatRateId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("Percent", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("IsVatFree", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("BruttoBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("NettoBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("NettoSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("VatBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("VatSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("BruttoSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			return curcMap;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap rowMapper, Object[] values) throws UdrException {

			int j=0;
			Object[] structure = new Object[9];
			// getKeyIdAsInt turns the raw key column into an int before it becomes an identifier.
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("VatRateId").getColumnNumber()]));
			// The source column VatPercent is stored under the output name Percent.
			structure[j++] = (BigDecimal) values[rowMapper.get("VatPercent").getColumnNumber()];
			// The flag column is read as an Integer: 1 gives true, 0 gives false, and any other
			// value leaves the slot null. j is advanced once after both checks.
			if((Integer) values[rowMapper.get("IsVatFree").getColumnNumber()]==1) {
				structure[j] = true;
			}
			if((Integer) values[rowMapper.get("IsVatFree").getColumnNumber()]==0) {
				structure[j] = false;
			}
			j++;
			structure[j++] = (BigDecimal) values[rowMapper.get("BruttoBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("NettoBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("NettoSellPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("VatBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("VatSellPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("BruttoSellPriceValue").getColumnNumber()];
			return structure;
		}
	}
	/**
	 * Builds a 38-field struct: the ten product fields of JDocumentProductConverter followed by
	 * the 28 header fields of JDocumentConverter. It is used for the DP.* and D.* rows of
	 * getBuyDataForDayAndShop and getSellDataForDayAndShop.
	 */
	private static class JDocumentProductAndHeaderConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;

		JDocumentProductAndHeaderConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap tcurcMap) {
			UdrRowConverter.UdrColumnMap curcMap = UdrFactory.createColumnMap();
			int i=0;
			curcMap.put("ProductId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("VatRateId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("Percent", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("IsVatFree", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("NettoSellPrice", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("NettoBuyPrice", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Count", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Position", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			curcMap.put("IsPackage", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("ShopProductId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));

			curcMap.put("ShopDocumentId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("ShopId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("Id", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("CountInDay", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			curcMap.put("IsActive", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("CustomerId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("ConfirmationFVDate", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			curcMap.put("Date", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			curcMap.put("Mag", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			curcMap.put("NettoBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("VatBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("BruttoBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("NettoSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("VatSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("BruttoSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Number", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("FVNumber", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("PackageDelivery", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("PackageExpenditure", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Type", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("IsDelivery", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("IsInternal", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("RegistrationNumber", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("DriverName", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("Comment", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("VehicleType", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("OdometerState", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			curcMap.put("Version", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			return curcMap;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap rowMapper, Object[] values) throws UdrException {

			int j=0;
			Object[] structure = new Object[38];
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("ProductId").getColumnNumber()]));
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("VatRateId").getColumnNumber()]));
			// Reads the column as VatPercent because those queries select DP.* without the
			// Percentt alias.
			structure[j++] = (BigDecimal) values[rowMapper.get("VatPercent").getColumnNumber()];
			if((Integer) values[rowMapper.get("IsVatFree").getColumnNumber()]==0) {
				structure[j] = false;
			}else if((Integer) values[rowMapper.get("IsVatFree").getColumnNumber()]==1){
				structure[j] = true;
			}
			j++;
			structure[j++] = (BigDecimal) values[rowMapper.get("NettoSellPrice").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("NettoBuyPrice").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("Count").getColumnNumber()];
			structure[j++] = (Integer) values[rowMapper.get("Position").getColumnNumber()];
			if((Integer) values[rowMapper.get("IsPackage").getColumnNumber()]==0) {
				structure[j] = false;
			}else if((Integer) values[rowMapper.get("IsPackage").getColumnNumber()]==1) {
				structure[j] = true;
			}
			j++;
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopProductId").getColumnNumber()]));

			structure[j++] = (String) values[rowMapper.get("ShopDocumentId").getColumnNumber()];
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopId").getColumnNumber()]));
			// Id is the two-element array {DocumentId, ShopId}, unlike JDocumentConverter, which
			// adds a third element of 0.
			structure[j++] = udrIdFactory.createFromIntTab(new int[]{UdrFactory.getKeyIdAsInt(values[rowMapper.get("DocumentId").getColumnNumber()]), UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopId").getColumnNumber()])});
			// A null CountInDay becomes 0, and a null IsActive becomes true.
			if(values[rowMapper.get("CountInDay").getColumnNumber()]!=null) {
				structure[j++] = (Integer) values[rowMapper.get("CountInDay").getColumnNumber()] ;
			}
			else {
				structure[j++] = 0;
			}
			if(values[rowMapper.get("IsActive").getColumnNumber()]!=null) {
				if((Integer) values[rowMapper.get("IsActive").getColumnNumber()]==1)
					structure[j++] = Boolean.TRUE;
				else
					structure[j++] = Boolean.FALSE;
			}
			else
				structure[j++] = Boolean.TRUE;

			// For a null CustomerId the index is only advanced, so the slot keeps the array's
			// default null.
			if(values[rowMapper.get("CustomerId").getColumnNumber()]!=null) {
				structure[j++] =  udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("CustomerId").getColumnNumber()]));
			}else{
				j++;
			}
			structure[j++] = (Date)values[rowMapper.get("ConfirmationFVDate").getColumnNumber()];
			// The DocumentDate column feeds the output field Date.
			structure[j++] = (Date)values[rowMapper.get("DocumentDate").getColumnNumber()];
			structure[j++] = (Integer)values[rowMapper.get("Mag").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("NettoBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("VatBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("BruttoBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("NettoSellPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("VatSellPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("BruttoSellPriceValue").getColumnNumber()];
			structure[j++] = (String)values[rowMapper.get("Number").getColumnNumber()];
			structure[j++] = (String)values[rowMapper.get("FVNumber").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("PackageDelivery").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("PackageExpenditure").getColumnNumber()];
			structure[j++] = (String)values[rowMapper.get("Type").getColumnNumber()];
			// IsDelivery and IsInternal are unboxed directly, so these columns are expected to be
			// non-null.
			structure[j++] = ((Integer) values[rowMapper.get("IsDelivery").getColumnNumber()]).intValue()==1?new Boolean(true) : new Boolean(false);
			structure[j++] = ((Integer) values[rowMapper.get("IsInternal").getColumnNumber()]).intValue()==1?new Boolean(true) : new Boolean(false);
			// The five WZ fields are always null, because the queries that use this converter do
			// not join DocumentWZ.
			structure[j++] = null;
			structure[j++] = null;
			structure[j++] = null;
			structure[j++] = null;
			structure[j++] = null;
			structure[j++] = (String)values[rowMapper.get("Version").getColumnNumber()];
			return structure;
		}
	}
	/**
	 * Converts rows of selectDocumentProductsQuery into ten fields, in the order convertColumnMap
	 * declares.
	 */
	private static class JDocumentProductConverter implements UdrRowConverter {
		IUdrIdFactory udrIdFactory;

		JDocumentProductConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap tcurcMap) {
			UdrRowConverter.UdrColumnMap curcMap = UdrFactory.createColumnMap();
			int i=0;
			curcMap.put("ProductId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("VatRateId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("Percent", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("IsVatFree", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("NettoSellPrice", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("NettoBuyPrice", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Count", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Position", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			curcMap.put("IsPackage", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("ShopProductId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			return curcMap;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap rowMapper, Object[] values) throws UdrException {

			int j=0;
			Object[] structure = new Object[10];
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("ProductId").getColumnNumber()]));
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("VatRateId").getColumnNumber()]));
			// Percentt is the alias given in selectDocumentProductsQuery; the output field is
			// Percent.
			structure[j++] = (BigDecimal) values[rowMapper.get("Percentt").getColumnNumber()];
			// For IsVatFree and IsPackage, 0 gives false, 1 gives true, and any other value leaves
			// the slot null.
			if((Integer) values[rowMapper.get("IsVatFree").getColumnNumber()]==0) {
				structure[j] = false;
			}else if((Integer) values[rowMapper.get("IsVatFree").getColumnNumber()]==1){
				structure[j] = true;
			}
			j++;
			structure[j++] = (BigDecimal) values[rowMapper.get("NettoSellPrice").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("NettoBuyPrice").getColumnNumber()];
			structure[j++] = (BigDecimal) values[rowMapper.get("Count").getColumnNumber()];
			structure[j++] = (Integer) values[rowMapper.get("Position").getColumnNumber()];
			if((Integer) values[rowMapper.get("IsPackage").getColumnNumber()]==0) {
				structure[j] = false;
			}else if((Integer) values[rowMapper.get("IsPackage").getColumnNumber()]==1) {
				structure[j] = true;
			}
			j++;

			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopProductId").getColumnNumber()]));
			return structure;
		}
	}
	/**
	 * Converts header rows into 28 fields. withWz must be false when the query has no DocumentWZ
	 * columns, as with selectQueryWithoutWz; the five WZ fields are then null.
	 */
	private static class JDocumentConverter implements UdrRowConverter {
		/**
		 * Defaults to true for the one-argument constructor, which is used with selectQuery.
		 */
		private boolean withWz = true;
		IUdrIdFactory udrIdFactory;

		JDocumentConverter(IUdrIdFactory udrIdFactory) {
			this.udrIdFactory = udrIdFactory;
		}
		JDocumentConverter(IUdrIdFactory udrIdFactory,boolean withWz) {
			this.udrIdFactory = udrIdFactory;
			this.withWz = withWz;
		}
		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap tcurcMap) {
			UdrRowConverter.UdrColumnMap curcMap = UdrFactory.createColumnMap();
			int i=0;
			curcMap.put("ShopDocumentId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("ShopId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("Id", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("CountInDay", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			curcMap.put("IsActive", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("CustomerId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("ConfirmationFVDate", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			curcMap.put("Date", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			curcMap.put("Mag", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			curcMap.put("NettoBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("VatBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("BruttoBuyPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("NettoSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("VatSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("BruttoSellPriceValue", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Number", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("FVNumber", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("PackageDelivery", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("PackageExpenditure", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Type", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("IsDelivery", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("IsInternal", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BOOLEAN));
			curcMap.put("RegistrationNumber", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("DriverName", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("Comment", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("VehicleType", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("OdometerState", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			curcMap.put("Version", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			return curcMap;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap rowMapper, Object[] values) throws UdrException {

			int j=0;
			Object[] structure = new Object[28];
			structure[j++] = (String) values[rowMapper.get("ShopDocumentId").getColumnNumber()];
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopId").getColumnNumber()]));
			// Id is built as {DocumentId, ShopId, 0}. documentReadById and the product and VAT
			// readers use only indexes 0 and 1.
			structure[j++] = udrIdFactory.createFromIntTab(new int[]{UdrFactory.getKeyIdAsInt(values[rowMapper.get("DocumentId").getColumnNumber()]), UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopId").getColumnNumber()]),0});
			if(values[rowMapper.get("CountInDay").getColumnNumber()]!=null) {
				structure[j++] = (Integer) values[rowMapper.get("CountInDay").getColumnNumber()] ;
			}
			else {
				structure[j++] = 0;
			}
			// A null IsActive is treated as active.
			if(values[rowMapper.get("IsActive").getColumnNumber()]!=null) {
				if((Integer) values[rowMapper.get("IsActive").getColumnNumber()]==1)
					structure[j++] = Boolean.TRUE;
				else
					structure[j++] = Boolean.FALSE;
			}
			else
				structure[j++] = Boolean.TRUE;

			if(values[rowMapper.get("CustomerId").getColumnNumber()]!=null) {
				structure[j++] =  udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("CustomerId").getColumnNumber()]));
			}else{
				structure[j++] = null;
			}
			structure[j++] = (Date)values[rowMapper.get("ConfirmationFVDate").getColumnNumber()];
			structure[j++] = (Date)values[rowMapper.get("DocumentDate").getColumnNumber()];
			structure[j++] = (Integer)values[rowMapper.get("Mag").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("NettoBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("VatBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("BruttoBuyPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("NettoSellPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("VatSellPriceValue").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("BruttoSellPriceValue").getColumnNumber()];
			structure[j++] = (String)values[rowMapper.get("Number").getColumnNumber()];
			structure[j++] = (String)values[rowMapper.get("FVNumber").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("PackageDelivery").getColumnNumber()];
			structure[j++] = (BigDecimal)values[rowMapper.get("PackageExpenditure").getColumnNumber()];
			structure[j++] = (String)values[rowMapper.get("Type").getColumnNumber()];
			// IsDelivery and IsInternal are unboxed directly, so these columns are expected to be
			// non-null.
			structure[j++] = ((Integer) values[rowMapper.get("IsDelivery").getColumnNumber()]).intValue()==1?new Boolean(true) : new Boolean(false);
			structure[j++] = ((Integer) values[rowMapper.get("IsInternal").getColumnNumber()]).intValue()==1?new Boolean(true) : new Boolean(false);
			// With withWz set, the WZ values come from the LEFT JOIN and are null for documents
			// without a WZ row.
			if(withWz) {
				structure[j++] = (String) values[rowMapper.get("RegistrationNumber").getColumnNumber()];
				structure[j++] = (String) values[rowMapper.get("DriverName").getColumnNumber()];
				structure[j++] = (String) values[rowMapper.get("Comment").getColumnNumber()];
				structure[j++] = (String) values[rowMapper.get("VehicleType").getColumnNumber()];
				structure[j++] = (Integer) values[rowMapper.get("OdometerState").getColumnNumber()];
			}else{
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
			}
			structure[j++] = (String) values[rowMapper.get("Version").getColumnNumber()];
			return structure;
		}
	}
	/**
	 * Rotation report converter. Each header row becomes 22 fields, and its six amounts go into
	 * exactly one of three groups, income, expenditure or other, chosen by the row's type setting.
	 * The other two groups stay null.
	 */
	private static class JDocumentConverterWithInterpretation implements UdrRowConverter {
		private IRotationReportDocuments interpretation = null;
		IUdrIdFactory udrIdFactory;

		JDocumentConverterWithInterpretation(IUdrIdFactory udrIdFactory,IRotationReportDocuments interpretation) {
			this.udrIdFactory = udrIdFactory;
			this.interpretation = interpretation;
		}

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap tcurcMap) {
			UdrRowConverter.UdrColumnMap curcMap = UdrFactory.createColumnMap();
			int i=0;
			curcMap.put("ShopDocumentId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("ShopId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("Id", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("nettobuypricevalue_income", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("vatbuypricevalue_income", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("bruttobuypricevalue_income", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("nettosellpricevalue_income", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("vatsellpricevalue_income", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("bruttosellpricevalue_income", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("nettobuypricevalue_expe", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("vatbuypricevalue_expe", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("bruttobuypricevalue_expe", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("nettosellpricevalue_expe", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("vatsellpricevalue_expe", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("bruttosellpricevalue_expe", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("nettobuypricevalue_other", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("vatbuypricevalue_other", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("bruttobuypricevalue_other", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("nettosellpricevalue_other", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("vatsellpricevalue_other", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("bruttosellpricevalue_other", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("Type", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			return curcMap;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap rowMapper, Object[] values) throws UdrException {

			int j=0;
			Object[] structure = new Object[22];
			structure[j++] = (String) values[rowMapper.get("ShopDocumentId").getColumnNumber()];
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopId").getColumnNumber()]));
			structure[j++] = udrIdFactory.createFromIntTab(new int[]{UdrFactory.getKeyIdAsInt(values[rowMapper.get("DocumentId").getColumnNumber()]), UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopId").getColumnNumber()]),0});
			// The amounts are expected to be non-null, because the sign changes below call
			// multiply on them.
			BigDecimal b1 = (BigDecimal)values[rowMapper.get("NettoBuyPriceValue").getColumnNumber()];
			BigDecimal b2 = (BigDecimal)values[rowMapper.get("VatBuyPriceValue").getColumnNumber()];
			BigDecimal b3 = (BigDecimal)values[rowMapper.get("BruttoBuyPriceValue").getColumnNumber()];
			BigDecimal b4 = (BigDecimal)values[rowMapper.get("NettoSellPriceValue").getColumnNumber()];
			BigDecimal b5 = (BigDecimal)values[rowMapper.get("VatSellPriceValue").getColumnNumber()];
			BigDecimal b6 = (BigDecimal)values[rowMapper.get("BruttoSellPriceValue").getColumnNumber()];
			// The per-type setting is looked up by the row's Type value. Its interpretation then
			// picks the column group.
			IRotationReportDocument d = interpretation.getDocumentInterpretationByType((String) values[rowMapper.get("Type").getColumnNumber()]);
			DocumentInterpetation tpd = d.getInterpetation();
			// For INCOME, amounts of the listed types are negated before they are stored. For
			// example, a 'Utarg' row with NettoBuyPriceValue 100 stores -100 in
			// nettobuypricevalue_income, while an INCOME type not in the list keeps 100.
			if(tpd == DocumentInterpetation.INCOME) {
				boolean corectValue = false;
				if(d.getDocumentType().equalsIgnoreCase("Utarg"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("UtargOpak"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("ZwDost"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("MWZak"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("MWSp"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("FaktOdb"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("FaktKorOdb"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("LuzneWZ"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("SpNaPotrzWlasne"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("Straty"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("RW"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("WymianaTow"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("Odchylenia"))
					corectValue = true;
				if(corectValue){
					b1=b1.multiply(BigDecimal.ONE.negate());
					b2=b2.multiply(BigDecimal.ONE.negate());
					b3=b3.multiply(BigDecimal.ONE.negate());
					b4=b4.multiply(BigDecimal.ONE.negate());
					b5=b5.multiply(BigDecimal.ONE.negate());
					b6=b6.multiply(BigDecimal.ONE.negate());
				}
				structure[j++] = b1;
				structure[j++] = b2;
				structure[j++] = b3;
				structure[j++] = b4;
				structure[j++] = b5;
				structure[j++] = b6;
			}else{
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
			}
			// For EXPEDITURE, a second list of types is negated the same way: a 'PZ' row with 40
			// stores -40 in nettobuypricevalue_expe.
			if(tpd == DocumentInterpetation.EXPEDITURE) {
				boolean corectValue = false;
				if(d.getDocumentType().equalsIgnoreCase("PZ"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("DostawaPrasy"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("ZwParPrzych"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("ZwParPotw"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("RozbDost"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("MP"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("ZwOdb"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("ObrOpakD"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("ObrOpakO"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("PW"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("PW"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("Remanenty"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("RozliczeniePrasy"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("Przeceny"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("Przesun"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("PrzesGratisy"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("Receptury"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("LuzneZwOdb"))
					corectValue = true;
				if(d.getDocumentType().equalsIgnoreCase("LuzneRozbWyd"))
					corectValue = true;
				if(corectValue){
					b1=b1.multiply(BigDecimal.ONE.negate());
					b2=b2.multiply(BigDecimal.ONE.negate());
					b3=b3.multiply(BigDecimal.ONE.negate());
					b4=b4.multiply(BigDecimal.ONE.negate());
					b5=b5.multiply(BigDecimal.ONE.negate());
					b6=b6.multiply(BigDecimal.ONE.negate());
				}
				structure[j++] = b1;
				structure[j++] = b2;
				structure[j++] = b3;
				structure[j++] = b4;
				structure[j++] = b5;
				structure[j++] = b6;
			}else{
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
			}
			// OTHER stores the amounts unchanged. With SKIP, all three groups are null.
			if(tpd == DocumentInterpetation.OTHER) {
				structure[j++] = b1;
				structure[j++] = b2;
				structure[j++] = b3;
				structure[j++] = b4;
				structure[j++] = b5;
				structure[j++] = b6;
			}else{
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
			}
			structure[j++] = (String) values[rowMapper.get("Type").getColumnNumber()];
			return structure;
		}
	}
	/**
	 * Product history converter that keeps a running stock balance across rows, so one instance
	 * serves one ordered read. Each row goes into income or expenditure columns according to its
	 * type setting and the sign of its quantity, and is valued at the chosen price. The updated
	 * balance is written to the row and passed back to interpretation through setFinalState and
	 * setFinalValue.
	 */
	private static class JDocumentProductConverterWithInterpretation implements UdrRowConverter {
		private IProductHistoryReportDocuments interpretation = null;
		IUdrIdFactory udrIdFactory;
		/**
		 * Copied from isUseInitialValue. When false, no balance is kept and both balance fields
		 * are null.
		 */
		private boolean computeInitialValue=false;
		/**
		 * Running quantity and value. They start from the initial state and value, with null
		 * treated as zero.
		 */
		private BigDecimal state=null;
		private BigDecimal stateValue=null;


		JDocumentProductConverterWithInterpretation(IUdrIdFactory udrIdFactory,IProductHistoryReportDocuments interpretation) {
			this.udrIdFactory = udrIdFactory;
			this.interpretation = interpretation;
			computeInitialValue=this.interpretation.isUseInitialValue();
			state=this.interpretation.getInitialState();
			stateValue=this.interpretation.getInitialValue();
			if(state==null)
				state=BigDecimal.ZERO;
			if(stateValue==null)
				stateValue=BigDecimal.ZERO;
		}

		public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap tcurcMap) {
			UdrRowConverter.UdrColumnMap curcMap = UdrFactory.createColumnMap();
			int i=0;
			curcMap.put("ShopDocumentId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.STRING));
			curcMap.put("ShopId", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			curcMap.put("Id", new TUdrColumnMapItem(i++, UdrStruct.FieldType.IDENTIFIER));
			// Output order: income quantity, value and price; then the same three for expenditure;
			// then balance quantity and value; then date and day counter.
			curcMap.put("product_income", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("product_income_value", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("product_income_price", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("product_expe", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("product_expe_value", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("product_expe_price", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("product_final_state", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));
			curcMap.put("product_final_value", new TUdrColumnMapItem(i++, UdrStruct.FieldType.BIGDECIMAL));

			curcMap.put("OperationDate", new TUdrColumnMapItem(i++, UdrStruct.FieldType.DATE));
			curcMap.put("Counter", new TUdrColumnMapItem(i++, UdrStruct.FieldType.INTEGER));
			return curcMap;
		}

		public Object[] convertRow(UdrRowConverter.UdrColumnMap rowMapper, Object[] values) throws UdrException {

			int j=0;
			Object[] structure = new Object[13];
			structure[j++] = (String) values[rowMapper.get("ShopDocumentId").getColumnNumber()];
			structure[j++] = udrIdFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopId").getColumnNumber()]));
			structure[j++] = udrIdFactory.createFromIntTab(new int[]{UdrFactory.getKeyIdAsInt(values[rowMapper.get("DocumentId").getColumnNumber()]), UdrFactory.getKeyIdAsInt(values[rowMapper.get("ShopId").getColumnNumber()]),0});
			BigDecimal b1 = (BigDecimal)values[rowMapper.get("Count").getColumnNumber()];
			BigDecimal b2 = (BigDecimal)values[rowMapper.get("NettoBuyPrice").getColumnNumber()];
			BigDecimal b4 = (BigDecimal)values[rowMapper.get("NettoSellPrice").getColumnNumber()];
			// VatPercent and IsVatFree are read through DbFactory.getDataWithDefaultIfNull. They
			// only shape the VAT rate used for the brutto sell price.
			BigDecimal vatPercent = (BigDecimal) DbFactory.getDataWithDefaultIfNull(values, "VatPercent", ISqlDbStatementBaseParam.ParamType.NUMBER,rowMapper);
			Boolean isVatFree = (Boolean) DbFactory.getDataWithDefaultIfNull(values, "IsVatFree", ISqlDbStatementBaseParam.ParamType.BOOLEAN,rowMapper);
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			//przygotuj vat rates
			if(isVatFree){
				vatRate.setTaxFree(true);
			}else{
				try {
					vatRate.setNumericValue(TNumbersFactory.createNumber(vatPercent));
				} catch (VatRateInvalidParameterException e) {
					e.printStackTrace();
				}
			}
			INumber quantity = TNumbersFactory.createNumber(b1);
			INumber nettobuyprice = TNumbersFactory.createNumber(b2);
			INumber nettosellprice = TNumbersFactory.createNumber(b4);

			INumber quantityValue=null;
			INumber priceUsed;
			// The value is price times quantity at the chosen price: with NETTO_BUY_PRICE 2.50 and
			// count 4, the value is 10.00.
			if( interpretation.getValueInWhatPrice()== ProductHistoryValueParam.BRUTTO_SELL_PRICE){
				priceUsed=vatRate.computeBruttoFrom(nettosellprice);
			}else if( interpretation.getValueInWhatPrice()== ProductHistoryValueParam.NETTO_SELL_PRICE){
				priceUsed=nettosellprice;
			}else if ( interpretation.getValueInWhatPrice()== ProductHistoryValueParam.NETTO_BUY_PRICE){
				priceUsed=nettobuyprice;
			}else{
				//domyslnie netto buy price
				priceUsed=nettobuyprice;
			}
			quantityValue = priceUsed.multiply(quantity);

			boolean plus = false;
			IProductHistoryReportDocument d = interpretation.getDocumentInterpretationByType((String) values[rowMapper.get("Type").getColumnNumber()]);
			DocumentInterpetation tpd = d.getInterpetation();
			if(tpd == DocumentInterpetation.INCOME) {
				boolean corectValue = false;
				//zmieniamy znak na przeciwny
				if(corectValue){
					quantity=quantity.negate();
					quantityValue=quantityValue.negate();
					priceUsed=priceUsed.negate();
				}
				// A negative INCOME quantity is stored as a positive expenditure. Count -3 at
				// price 2 goes to the expe columns as 3 and 6, and plus is false, so the balance
				// goes down.
				if(quantity.isNegative()){
					//jeśli jednak ilość jest ujemna to zmieniamy typ dokumentu na przeciwny
					plus = false;
					structure[j++] = null;
					structure[j++] = null;
					structure[j++] = null;
					quantity = quantity.negate();
					quantityValue = quantityValue.negate();
					structure[j++] = quantity.asBigDecimal();
					structure[j++] = quantityValue.asBigDecimal();
					structure[j++] = priceUsed.asBigDecimal();
				}else{
					plus = true;
					structure[j++] = quantity.asBigDecimal();
					structure[j++] = quantityValue.asBigDecimal();
					structure[j++] = priceUsed.asBigDecimal();
					structure[j++] = null;
					structure[j++] = null;
					structure[j++] = null;
				}

			}else if(tpd == DocumentInterpetation.EXPEDITURE) {
				boolean corectValue = false;
				if(corectValue){
					quantity=quantity.negate();
					quantityValue = quantityValue.negate();
					priceUsed=priceUsed.negate();
				}
				// A negative EXPEDITURE quantity is stored as a positive income, and plus is true,
				// so the balance goes up.
				if(quantity.isNegative()){
					plus = true;
					//jeśli jednak ilość jest ujemna to zmieniamy typ dokumentu na przeciwny
					quantity = quantity.negate();
					quantityValue = quantityValue.negate();
					structure[j++] = quantity.asBigDecimal();
					structure[j++] = quantityValue.asBigDecimal();
					structure[j++] = priceUsed.asBigDecimal();
					structure[j++] = null;
					structure[j++] = null;
					structure[j++] = null;
				}else {
					plus = false;
					structure[j++] = null;
					structure[j++] = null;
					structure[j++] = null;
					structure[j++] = quantity.asBigDecimal();
					structure[j++] = quantityValue.asBigDecimal();
					structure[j++] = priceUsed.asBigDecimal();
				}
			}else{
				// OTHER and SKIP rows return early. They have no income or expenditure values,
				// leave the balance unchanged, and leave the balance, date and counter slots null.
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				structure[j++] = null;
				return structure;
			}
			// Example: state 10 with value 50, then an income of 4 at 5, gives state 14 and value
			// 70. If the value was exactly zero before the row and the new state is positive, the
			// value is recomputed as state times this row's price. So state -2 with value 0, then
			// an income of 5 at 4, gives state 3 and value 3 x 4 = 12 instead of 20.
			if(computeInitialValue) {
				boolean doResetValue = false;
				if(stateValue.compareTo(BigDecimal.ZERO)==0)
					doResetValue=true;
				if(plus) {
					state = state.add(quantity.asBigDecimal());
					stateValue = stateValue.add(quantityValue.asBigDecimal());
				}else{
					state = state.subtract(quantity.asBigDecimal());
					stateValue = stateValue.subtract(quantityValue.asBigDecimal());
				}
				if(doResetValue)
					if(state.compareTo(BigDecimal.ZERO)>0)
						stateValue = state.multiply(priceUsed.asBigDecimal());
				structure[j++] = state;
				structure[j++] = stateValue;
				// interpretation receives the balance after every row, so once the iterator has
				// been read to the end it holds the final state and value.
				interpretation.setFinalState(state);
				interpretation.setFinalValue(stateValue);
			}
			if(!computeInitialValue){
				structure[j++] = null;
				structure[j++] = null;
			}

			// data dokumentu
			DbFactory.fillDataWithDefaultIfNull(structure, values, j++, "DocumentDate", ISqlDbStatementBaseParam.ParamType.TIMESTAMP,rowMapper);
			// The call above fills OperationDate from DocumentDate, and this call fills Counter
			// from CountInDay, the last two slots of the array.
			DbFactory.fillDataWithDefaultIfNull(structure, values, j++, "CountInDay", ISqlDbStatementBaseParam.ParamType.INTEGER,rowMapper);

			return structure;
		}
	}

}
