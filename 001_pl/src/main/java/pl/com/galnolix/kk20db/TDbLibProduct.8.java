package pl.com.galnolix.kk20db;
import java.util.ArrayList;
import java.util.Map;
import pl.com.galnolix.pcm72db.TUdrColumnMapItem;
import pl.com.galnolix.pos72db.TProductRecForMap;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibProduct {
	@SuppressWarnings("deprecation")
	public static void dataExchangeProductBarcodeAdd(UdrStruct act,
	        Map<Integer, TProductRecForMap> allProductsMap, ISqlDbResource connection, boolean mustClose)
	        throws EDataExchangeException {
		try {
			locStartTransaction(connection);
			try {
				ArrayList params = new ArrayList<>();
				ArrayList updateParams = new ArrayList<>();
				params.add(TSqlDbNamedFactory.createParam("Code", act.getFieldStringValue("Code")));
				UdrIdentifier Id = null;
				String productExt = act.getFieldStringValue("ProductExtId");
				if (allProductsMap.containsKey(productExt))
					Id = allProductsMap.get(productExt).getId();
				// A product missing from the map is treated as an SQL error, so it goes through
				// the rollback path below.
				if (Id == null)
					throw new ESqlDbException(
					        "Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd nie ma produktu o extId: "
					                + productExt);
				params.add(TSqlDbNamedFactory.createParam("ProductId",
				        JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(Id)));
				if (act.hasField("IsDefault"))
					params.add(TSqlDbNamedFactory.createParam("IsDefault",
					        (act.getFieldBooleanValue("IsDefault")) ? 0 : 1));
				else {
					// With no IsDefault in the input, both the insert and the update write 0.
					params.add(TSqlDbNamedFactory.createParam("IsDefault", 0));
					updateParams.add(TSqlDbNamedFactory.createParam("IsDefault", 0));
				}
				params.add(TSqlDbNamedFactory.createParam("Multiplier", act.getFieldBigDecimalValue("Multiplier")));
				updateParams.add(TSqlDbNamedFactory.createParam("Multiplier", act.getFieldBigDecimalValue("Multiplier")));
				updateParams.add(TSqlDbNamedFactory.createParam("Code", act.getFieldStringValue("Code")));
				String code = act.getFieldStringValue("Code");

				// If the product already has this barcode, only Multiplier (and IsDefault when the
				// input lacks it) is updated through updateParams, which carry no ProductId.
				// Otherwise the row is inserted and the code is added to the in-memory product, so
				// a later call in the same run updates it instead of inserting a duplicate.
				if (allProductsMap.get(productExt).hasBarcode(code))
					TSqlDbNamedFactory.write(connection, updateBarcodeQuery(), updateParams, "", false);
				else {
					TSqlDbNamedFactory.write(connection, insertBarcodeQuery(false), params, "", false);
					allProductsMap.get(productExt).addBarcode(code);
				}
				// Bumps the product's LastUpdate so the barcode change is picked up by
				// readUpdatedProductsForPos, which selects on p.LastUpdate >= :lastUpdate.
				dataExchangeTouchLastUpdate(connection, Id, false);
			} catch (ESqlDbException e) {
				locRollbackTransaction(connection);
				throw new EDataExchangeException(
				        "Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd", e);
			} catch (UdrException e) {
				locRollbackTransaction(connection);
				throw new EDataExchangeException(
				        "Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd " + e.getMessage(),
				        e);
			} catch (RuntimeException e) {
				locRollbackTransaction(connection);
				throw new EDataExchangeException(
				        "Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd " + e.getMessage(),
				        e);
			}
			// Commit runs only when the inner block finished without an exception. Every caught
			// failure rolls back first and is rethrown, so the commit is never reached after an
			// error.
			locCommitTransaction(connection);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(connection);
			throw new EDataExchangeException("Błąd w funkcji TDbLibProduct.dataExchangeProductBarcodeAdd",
			        e);
		} finally {
			// The connection is released on every path, success or failure, when the caller passed
			// mustClose.
			if (mustClose)
				connection.release();
		}
	}

	/**
	 * Kasowanie kodów kreskowych
	 * 
	 * @param act
	 *            Dane, pola Code i ProductExtId wymagane
	 * @throws EDataExchangeException
	 */
	public static void dataExchangeProducBarcodeDelete(UdrStruct act, 
			ISqlDbResource connection, boolean mustClose)
	        throws EDataExchangeException {

		try {
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("Code", act.getFieldStringValue("Code")));
			UdrStruct product = null;
			// A product that cannot be read is not an error here. The delete then does nothing,
			// and no transaction is opened for it.
			try {
				product = productReadByExtId(act.getFieldStringValue("ProductExtId"), connection, false);
			} catch (ESqlDbException e) {
				// brak produktu - nie ma czego kasować
			}
			// ProductId is added only here, so the delete query always gets both Code and
			// ProductId.
			if (product != null) {
				params.add(TSqlDbNamedFactory.createParam("ProductId",
				        JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(product.getFieldIdentifierValue("ProductId"))));
				TSqlDbNamedFactory.write(connection, deleteBarcodeByCodeAndProductIdQuery(), params, "", false);
				// Touches LastUpdate so the removed barcode shows up as a change for the POS
				// export.
				dataExchangeTouchLastUpdate(connection, product.getFieldIdentifierValue("ProductId"), false);
			}

		} catch (ESqlDbException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.BarcodeDelete " + e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.BarcodeDelete " + e.getMessage(), e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	public static void dataExchangeProductSetPrice(UdrStruct act, ISqlDbResource connection,
	        boolean mustClose) throws EDataExchangeException {
		try {
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("Price1", act.getFieldBigDecimalValue("Price1")));
			params.add(TSqlDbNamedFactory.createParam("Price2", act.getFieldBigDecimalValue("Price2")));
			params.add(TSqlDbNamedFactory.createParam("Price3", act.getFieldBigDecimalValue("Price3")));
			params.add(TSqlDbNamedFactory.createParam("Price4", act.getFieldBigDecimalValue("Price4")));
			params.add(TSqlDbNamedFactory.createParam("Price5", act.getFieldBigDecimalValue("Price5")));
			params.add(TSqlDbNamedFactory.createParam("ExternalId", act.getFieldStringValue("ProductExtId")));
			// Matches the product by its external id. If no product has this id, the update
			// changes no rows.
			TSqlDbNamedFactory.write(connection, updateProductPriceExtIdQuery(), params, "", mustClose);
		} catch (ESqlDbException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	@SuppressWarnings("deprecation")
	public static void dataExchangeProductCategoryAdd(UdrStruct act, ISqlDbResource connection,
	        boolean mustClose) throws EDataExchangeException {
		try {
			UdrStruct product = productReadByExtId(act.getFieldStringValue("ProductExtId"), connection,
			        false);
			ArrayList params = new ArrayList<>();
			ArrayList deleteParams = new ArrayList<>();
			// Fails through the catch blocks when either the product or the category value cannot
			// be found.
			UdrStruct categoryValue = TDbLibCategory.dataExchangeCategoryReadExternalCategoryValue(
			        act.getFieldStringValue("CategoryValueExtId"), connection, false);

			params.add(TSqlDbNamedFactory.createParam("CategoryValueId", JCentralDbControllerFactory.getUdrIdFactory()
			        .getIntFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))));
			params.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(
			        product.getFieldIdentifierValue("ProductId"))));

			deleteParams.add(TSqlDbNamedFactory.createParam("CategoryValueId", JCentralDbControllerFactory.getUdrIdFactory()
					.getIntFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))));
			deleteParams.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(
					product.getFieldIdentifierValue("ProductId"))));
			// The existing pair is deleted before the insert, so assigning the same category value
			// again leaves one row, not two. The two writes are not wrapped in a transaction here.
			TSqlDbNamedFactory.write(connection, deleteProductIdCategoryValueQuery(), deleteParams, "", false);
			TSqlDbNamedFactory.write(connection, insertProductCategoryValueQuery(), params, "", false);
		} catch (ESqlDbException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} catch (EDbControllerException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} catch (UdrException e) {
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductSetPrice " + e.getMessage(), e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	/**
	 * kasuje kategorie z towaru
	 * 
	 * @param act
	 *            Dane, pola ProductExtId i CategoryValueExtId wymagane
	 * @throws EDataExchangeException
	 *             Wyjątek dla błędów bazy danych
	 **/
	public static void dataExchangeProductCategoryDelete(UdrStruct act, ISqlDbResource connection,
	        boolean mustClose) throws EDataExchangeException {
		try {
			// Both reads and the delete run inside one transaction. Any Exception rolls it back
			// before being wrapped.
			locStartTransaction(connection);
			UdrStruct product = null;
			product = productReadByExtId(act.getFieldStringValue("ProductExtId"), connection, false);
			ArrayList params = new ArrayList<>();
			UdrStruct categoryValue = TDbLibCategory.dataExchangeCategoryReadExternalCategoryValue(
			        act.getFieldStringValue("CategoryValueExtId"), connection, false);
			// Skips the delete when the product read returned null. The transaction is still
			// committed.
			if (product != null) {
				params.add(TSqlDbNamedFactory.createParam("CategoryValueId", JCentralDbControllerFactory.getUdrIdFactory()
						.getIntFromId(categoryValue.getFieldIdentifierValue("CategoryValueId"))));
				params.add(TSqlDbNamedFactory.createParam("ProductId", JCentralDbControllerFactory.getUdrIdFactory().getIntFromId(
				        product.getFieldIdentifierValue("ProductId"))));
				TSqlDbNamedFactory.write(connection, deleteCategoryValueProductQuery(), params, "", false);
			}
			locCommitTransaction(connection);
		} catch (EDbNoneTransactionException e) {
			locRollbackTransaction(connection);
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductCategoryDelete", e);
		} catch (ESqlDbException e) {
			locRollbackTransaction(connection);
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductCategoryDelete", e);
		} catch (Exception e) {
			locRollbackTransaction(connection);
			throw new EDataExchangeException(
			        "Błąd w funkcji TDbLibProduct.dataExchangeProductCategoryDelete", e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	/**
	 * Returns -1 both when no row comes back and when MAX is NULL on an empty table.
	 */
	public static int productGetMaxId(ISqlDbResource connection)
	        throws ESqlDbException, EDbControllerException {
		UdrStruct result = null;
		String query = "SELECT MAX(ProductId) AS MaxProductId FROM Product";
		UdrRowConverter converter = null;
		ArrayList params = new ArrayList<>();
		result = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, query, params, converter, false);
		if (result != null) {
			try {
				if (result.getFieldIntegerValue("MaxProductId") != null)
					return (result.getFieldIntegerValue("MaxProductId"));
				return -1;
			} catch (UdrException e) {
				throw new EDbControllerException("[TDbLibProduct:productGetMaxId]"
				        + connection.getDbControllerDescription()
				        + " Wystąpił błąd przy odczycie maksymalnego ID towaru.", e);
			}
		}
		return -1;
	}

	/**
	 * Counts products whose LastUpdate is at or after the given moment, limited to the selected
	 * article types.
	 */
	static int getModifiedProductsCount(ISqlDbResource connection, IDateTime lastUpdate,
	        boolean goods, boolean services, boolean packagings, boolean mustClose)
	        throws ESqlDbException {

		// The seed "ArticleType = -1" keeps the OR list valid even when no flag is set; then only
		// type -1 rows are counted. Example: goods and packagings give "(ArticleType = -1 OR
		// ArticleType = 0 OR ArticleType = 2)".
		String query = "SELECT COUNT(*) AS Ile FROM Product WHERE LastUpdate >= :LastUpdate AND (ArticleType = -1";
		if (goods)
			query = query + " OR ArticleType = 0";
		if (services)
			query = query + " OR ArticleType = 1";
		if (packagings)
			query = query + " OR ArticleType = 2";
		query = query + ")";

		ArrayList params = new ArrayList<>();
		params.add(TSqlDbNamedFactory.createParam("LastUpdate", lastUpdate));
		try {
			UdrStruct result = TSqlDbNamedFactory.readStructWithRowConv(connection, query, params, null, "",
			        mustClose);
			return result.getFieldIntegerValue("Ile");
		} catch (UdrException e) {
			throw new ESqlDbException(
			        "Błąd podczas pobierania liczby zmienionych towarów: " + e.getMessage(), e);
		} finally {
			if (mustClose)
				connection.release();
		}
	}

	/**
	 * Reads the product bound to a formula template. Returns null when no row matches or ProductId
	 * is null, and uses only the first row.
	 */
	public static Integer readProductIdByFormulaTemplateId(ISqlDbResource connection,
	        Integer formulaTemplateId, boolean mustClose) throws ESqlDbException {

		try {
			String query = "SELECT ProductId AS ProductId FROM Product WHERE FormulaTemplateId = :formulaTemplateId";
			ArrayList params = new ArrayList<>();
			params.add(TSqlDbNamedFactory.createParam("formulaTemplateId", formulaTemplateId));
			UdrStruct result = TSqlDbNamedFactory.readStructOrNullWithRowConv(connection, query, params,
			        null, mustClose);
			try {
				if (result != null && result.hasField("ProductId")
				        && result.getFieldIntegerValue("ProductId") != null)
					return result.getFieldIntegerValue("ProductId");
			} catch (UdrException e) {
				throw new ESqlDbException(e.getMessage(), e);
			}
		} finally {
			if (mustClose)
				connection.release();
		}
		return null;
	}

	public static UdrClosableIterator readUpdatedProductsForPos(ISqlDbResource connection, IUdrIdFactory factory,
	        IDateTime lastUpdate, boolean goods, boolean services, boolean packagings, UdrIdentifier tariffId,
	        boolean mustClose) throws ESqlDbException {
		// Produces one row per barcode of each tariff product. A product with three barcodes
		// yields three rows, each repeating the product, tariff and state columns.
		String query = "SELECT tp.IsActive AS IsTariffProductActive, tp.BuyPrice AS TariffBuyPrice, tp.SellPrice AS TariffSellPrice, tp.LastUpdate AS TariffLastUpdate, p.*,  PS.State AS ProductStateValue,  b.Code AS Barcode, b.IsDefault AS BarcodeIsDefault, b.Multiplier AS BarcodeMultiplier, b.ProductName AS BarcodeProductName, b.PriceLevel AS BarcodePriceLevel, vr.Value AS VatRateValue FROM TariffProducts tp LEFT JOIN Product p ON tp.ProductId = p.ProductId LEFT OUTER JOIN ProductState PS ON(tp.ProductId = PS.ProductId AND tp.TariffId = PS.ShopId) LEFT JOIN Barcode b ON p.ProductId = b.ProductId LEFT JOIN VatRate vr ON p.VatRateId = vr.VatRateId WHERE tp.TariffId = :tariffId AND (p.ArticleType = -1";
		// Goods also cover products with no ArticleType set.
		if (goods)
			query = query + " OR ArticleType = 0 OR ArticleType IS NULL";
		if (services)
			query = query + " OR ArticleType = 1";
		if (packagings)
			query = query + " OR ArticleType = 2";
		// A row qualifies if the product, its tariff entry or its shop state changed since
		// lastUpdate. Each placeholder gets its own parameter, all with the same value.
		query = query
		        + ") AND (p.LastUpdate >= :lastUpdate OR tp.LastUpdate >= :tariffProductLastUpdate OR PS.LastUpdate >= :productStateLastUpdate)";
		// tylko towary z kodem kreskowym
		query = query + " AND b.Code IS NOT NULL";
		query = query + " ORDER BY P.ProductType DESC";
		ArrayList params = new ArrayList<>();
		try {
			// brak daty - wszystkie zmiany od 1980 roku
			if (lastUpdate == null)
				lastUpdate = TDateTimeFactory.createDateTime(1980, 0, 0, 0, 0);
			params.add(TSqlDbNamedFactory.createParam("lastUpdate", lastUpdate));
			params.add(TSqlDbNamedFactory.createParam("tariffProductLastUpdate", lastUpdate));
			params.add(TSqlDbNamedFactory.createParam("productStateLastUpdate", lastUpdate));
			// The tariff identifier must be converted to its integer key before binding.
			params.add(TSqlDbNamedFactory.createParam("tariffId", factory.getIntFromId(tariffId)));
		} catch (EInvalidDateTimeException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (UdrException e) {
			throw new ESqlDbException(
			        "Błąd podczas pobierania z bazy danych danych o towarach: " + e.getMessage(), e);
		}
		// The returned iterator holds the open result. The caller must close it, and mustClose is
		// handed on to the read.
		return TSqlDbNamedFactory.readIteratorWithVertConv(connection, query, params,
		        new UpdatedProductsVerticalConverter(factory, connection), mustClose);
	}
	
	/**
	 * Lists the category and category value ids assigned to one product. The connection is never
	 * released here, and the caller closes the iterator.
	 */
	private static UdrClosableIterator getCategoryValuesForProduct(Integer productId, IUdrIdFactory factory,
	        ISqlDbResource connection)  throws ESqlDbException{
		String query = "SELECT cv.CategoryId AS CategoryId, cv.CategoryValueId AS CategoryValueId "
		        + "FROM ProductCategoryValue pcv LEFT JOIN CategoryValue cv ON pcv.CategoryValueId = cv.CategoryValueId "
		        + "WHERE pcv.ProductId = :productId";
		ArrayList sqlParams = new ArrayList<>();
		sqlParams.add(TSqlDbNamedFactory.createParam("productId", productId));
		UdrRowConverter converter = new CategoryValuesForProductRowConverter(factory);
		UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(connection, query,
		        sqlParams, converter, false);
		return iterator;
	}
	
	/**
	 * Maps the two query columns to fixed positions 0 and 1, typed as identifiers.
	 */
	private static class CategoryValuesForProductRowConverter implements UdrRowConverter {
		private IUdrIdFactory idFactory = null;

		public CategoryValuesForProductRowConverter(IUdrIdFactory idFactory) {
			super();
			this.idFactory = idFactory;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap columnMap) {
			UdrColumnMap newColumnMap = UdrFactory.createColumnMap();
			newColumnMap.put("CategoryId", new TUdrColumnMapItem(0, UdrStruct.FieldType.IDENTIFIER));
			newColumnMap.put("CategoryValueId", new TUdrColumnMapItem(1, UdrStruct.FieldType.IDENTIFIER));
			return newColumnMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap columnMap, Object[] values) throws UdrException {
			Object[] newRowValues = new Object[2];
			// Raw key values are turned into identifiers through the factory given at
			// construction.
			newRowValues[0] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[columnMap.get("CategoryId").getColumnNumber()]));
			newRowValues[1] = idFactory.createFromInt(UdrFactory.getKeyIdAsInt(values[columnMap.get("CategoryValueId").getColumnNumber()]));
			return newRowValues;
		}
	}

}
