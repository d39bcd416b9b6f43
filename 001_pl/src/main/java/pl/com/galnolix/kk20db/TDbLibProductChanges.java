/*
 * Records product edits as history rows: one row in Changes per save, plus one ChangesPosition row
 * for each changed field, barcode or category value. writeProductChange and writeTariffChange
 * first diff the old and new UdrStruct into ProductChange objects through the getChange* helpers.
 * They then write the header and, for each change, clear IsLast on earlier positions of the same
 * kind before inserting the new one. writeProductDelete and writeProductRestore skip the diff and
 * write a single DELETED position. The operator written to each header is read from the static
 * idOfLoggedOperator, so callers set it before any write.
 */
package pl.com.galnolix.kk20db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.ITimeMeasure;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TDbLibProductChanges {

	 /**
	  * Kinds of position change, each stored through ordinal() as the PositionChangeType column
	  * and used again by the IsLast update to find earlier rows. The stored numbers therefore
	  * depend on constant order, so inserting or reordering constants changes what existing rows
	  * mean.
	  */
	 public enum ProductChangeType {
	        ARTICLE_TYPE,
	        PRODUCER_ID,
	        DELETED,
	        VAT_RATE_ID,
	        UNIT_NAME_ID,
	        PRODUCT_GROUP_ID,
	        ADDITIONAL_PRICE,
	        WAREHOUES_PRICE,
	        NIGHT_PRICE,
	        DESC_1,
	        DESC_2,
	        DESC_3,
	        DESC_4,
	        INDEX,
	        INDEX_ADD,
	        CKU,
	        ART_ID,
	        CATEGORY_GROUP_ID,
	        PRICE_MIN,
	        PRODUCT_TYPE,
	        PRICE_MODIFY_LEVEL,
	        PKWiU,
	        IS_EXISABLE,
	        ADDITIONAL_FISCAL_PRINTER,
	        KITCHEN_PRINTER_NUMBER,
	        ABBREV_NAME,
	        EXTERNAL_ID,
	        QuantityRequired,
	        WeightRequired,
	        CustomerAge,
	        IsBox,
	        FormulaTemplateId,
	        BUY_PRICE,
	        SELL_PRICE,
	        NAME,
			TARIFF_BUY_PRICE,
			TARIFF_SELL_PRICE,
			TARIFF_IS_ACTIVE,
			BARCODE_REMOVE,
			BARCODE_ADD,
	        BARCODE_NAME,
			BARCODE_MULTIPLIER,
			BARCODE_PRICE_LEVEL,
	        BARCODE_IS_DEFAULT,
	        PARAMETER_VALUE_REMOVE,
			PARAMETER_VALUE_ADD,
			PARAMETER_VALUE_CHANGE;
	    }

	 /**
	  * Kind of header, stored through ordinal() in the ChangeType column of Changes and used in
	  * the IsLast subquery. PRODUCT is the only constant, so every header written here stores 0.
	  */
	 public enum ChangeType {
		 PRODUCT;
	 }
	
	 
	 /**
	  * One future ChangesPosition row: the kind of change, old and new values as text, an optional
	  * key in addInfo and an index in position. The type default is always replaced by both
	  * constructors.
	  */
	 private static class ProductChange{
		 
		 public ProductChangeType type=ProductChangeType.SELL_PRICE;
		 public String lastValue=null;
		 public String newValue=null;
		 public String addInfo=null;
		 public Integer position=0;
		 
		 /**
		  * Used for plain field diffs and placeholders: addInfo stays null and position stays 0.
		  * The IsLast update then matches such rows by type alone, because a null AddInfo compares
		  * equal to ''.
		  */
		 ProductChange(ProductChangeType type, String lastValue, String newValue){
			 this.type=type;
			 this.lastValue=lastValue;
			 this.newValue=newValue;
		 }
		 
		 /**
		  * Used for barcode and category entries, where addInfo holds the barcode or category key
		  * and position the index in the source table.
		  */
		 ProductChange(ProductChangeType type, String lastValue, String newValue,String addInfo,Integer position){
			 this.type=type;
			 this.lastValue=lastValue;
			 this.newValue=newValue;
			 this.addInfo=addInfo;
			 this.position=position;
		 }
		 
	 }
	/**
	 *  Uzytkownik ktory wygenerowal zapytanie
	 */
	public static UdrIdentifier idOfLoggedOperator=null;

	/**
	 * Header insert; getInsertParams fills every named parameter, and TSqlDbNamedFactory.write
	 * returns the int that the callers pass on as ChangeId for the positions.
	 */
	private static String getInsertHeader()
	{
		return "INSERT INTO Changes "+
				"(Id,OperatorId,ShopId,GroupId,Creation,ChangeType) "+
				"VALUES "+
				"(:Id,:OperatorId,:ShopId,:GroupId,:Creation,:ChangeType)";
	}
	
	/**
	 * newValue must carry ProductId and LastUpdate, because both are read unconditionally.
	 * ShopGroupId, ShopId and the logged operator are optional and become typed INTEGER NULLs when
	 * absent.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getInsertParams(UdrStruct newValue, IUdrIdFactory udrIdFactory, ChangeType changeType) throws UdrException
	{
		 ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
		 // Id holds the product's int id rather than a unique row key, so several headers share
		 // it. The IsLast subquery relies on this to find every earlier header of the same
		 // product.
		 params.add(TSqlDbNamedFactory.createParam("Id", udrIdFactory.getIntFromId(newValue.getFieldIdentifierValue("ProductId"))));
		 if(newValue.hasField("ShopGroupId"))
			 params.add(TSqlDbNamedFactory.createParam("GroupId", udrIdFactory.getIntFromId(newValue.getFieldIdentifierValue("ShopGroupId"))));
		 else
			 params.add(TSqlDbNamedFactory.createNullParam("GroupId",ISqlDbStatementBaseParam.ParamType.INTEGER));
		 if(newValue.hasField("ShopId"))
			 params.add(TSqlDbNamedFactory.createParam("ShopId", udrIdFactory.getIntFromId(newValue.getFieldIdentifierValue("ShopId"))));
		 else
			 params.add(TSqlDbNamedFactory.createNullParam("ShopId",ISqlDbStatementBaseParam.ParamType.INTEGER));
		 // idOfLoggedOperator is a static field shared by all callers. Whatever value it holds at
		 // the moment of the call is written, and null writes NULL.
		 if(idOfLoggedOperator!=null)
			 params.add(TSqlDbNamedFactory.createParam("OperatorId", udrIdFactory.getIntFromId(idOfLoggedOperator)));
		 else
			 params.add(TSqlDbNamedFactory.createNullParam("OperatorId",ISqlDbStatementBaseParam.ParamType.INTEGER));
		 // The creation time is taken from the struct's LastUpdate field, not from the clock at
		 // the moment of writing.
		 params.add(TSqlDbNamedFactory.createParam("Creation", newValue.getFieldDateValue("LastUpdate")));
		 // With ChangeType.PRODUCT this is always 0.
		 params.add(TSqlDbNamedFactory.createParam("ChangeType", changeType.ordinal()));

		 return params;
	}
	
	/**
	 * The placeholder :ChangeType fills the PositionChangeType column, so getInsertPositionParams
	 * must name its type parameter ChangeType, not PositionChangeType.
	 */
	private static String getInsertPosition()
	{
		return "INSERT INTO ChangesPosition "+
				"(ChangeId,PositionChangeType,LastValue,NewValue,IsLast,AddInfo,Position) "+
				"VALUES "+
				"(:ChangeId,:ChangeType,:LastValue,:NewValue,:IsLast,:AddInfo,:Position)";
	}
	
	private static ArrayList<ISqlDbStatementNamedParam> getInsertPositionParams(UdrStruct newValue, ProductChange pc, int insertId, IUdrIdFactory udrIdFactory)
	{
		 ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
		 params.add(TSqlDbNamedFactory.createParam("ChangeId", insertId));
		 // The position's own kind goes here, matching the :ChangeType placeholder of the position
		 // insert.
		 params.add(TSqlDbNamedFactory.createParam("ChangeType", pc.type.ordinal()));
		 params.add(TSqlDbNamedFactory.createParam("LastValue", pc.lastValue));
		 params.add(TSqlDbNamedFactory.createParam("NewValue", pc.newValue));
		 // A typed STRING NULL is written when there is no key, which the COALESCE in the IsLast
		 // update treats like ''.
		 if(pc.addInfo!=null)
			 params.add(TSqlDbNamedFactory.createParam("AddInfo", pc.addInfo));
		 else
			 params.add(TSqlDbNamedFactory.createNullParam("AddInfo",ISqlDbStatementBaseParam.ParamType.STRING));
		 // Each position is inserted as the latest one. Older rows of the same kind lose the flag
		 // only through the update that the callers run first.
		 params.add(TSqlDbNamedFactory.createParam("IsLast", 1));
		 params.add(TSqlDbNamedFactory.createParam("Position", pc.position));
		 
		 
		 return params;
	}

	/**
	 * Clears IsLast on every earlier position that has the same kind and the same AddInfo and
	 * belongs to any header with this product Id and header type. COALESCE makes a NULL and an
	 * empty AddInfo count as the same key. A barcode change for code A therefore leaves code B's
	 * rows flagged, while unkeyed field changes clear every earlier row of their type.
	 */
	private static String getUpdateIsLastPosition()
	{
		return "UPDATE ChangesPosition SET IsLast=0 WHERE PositionChangeType=:PositionChangeType AND COALESCE(AddInfo,'')=COALESCE(:AddInfo,'') AND ChangeId IN (SELECT ChangeId FROM Changes WHERE Id=:Id AND ChangeType=:ChangeType) ";
	}
	/**
	 * Binds the product Id, the position kind and the header kind for the update. AddInfo becomes
	 * a typed NULL when the change carries no key, matching the insert's handling.
	 */
	private static ArrayList<ISqlDbStatementNamedParam> getUpdateIsLastParamsProduct(UdrStruct newValue, ProductChange pc, IUdrIdFactory udrIdFactory) throws UdrException
	{
		 ArrayList<ISqlDbStatementNamedParam> params=new ArrayList<ISqlDbStatementNamedParam>();
		 params.add(TSqlDbNamedFactory.createParam("Id", udrIdFactory.getIntFromId(newValue.getFieldIdentifierValue("ProductId"))));
		 params.add(TSqlDbNamedFactory.createParam("PositionChangeType", pc.type.ordinal()));
		 params.add(TSqlDbNamedFactory.createParam("ChangeType", ChangeType.PRODUCT.ordinal()));
		 if(pc.addInfo!=null)
			 params.add(TSqlDbNamedFactory.createParam("AddInfo", pc.addInfo));
		 else
			 params.add(TSqlDbNamedFactory.createNullParam("AddInfo",ISqlDbStatementBaseParam.ParamType.STRING));

		 return params;
	}
	

	/**
	 * Writes a header and one DELETED position going from "false" to "true", with no diff and no
	 * IsLast update. serverUuid is passed only with the header write, and the position write gets
	 * an empty string.
	 */
	public static void writeProductDelete(UdrStruct deletedProduct, ISqlDbResource sqlDbResource,String serverUuid, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException
	{
		int insertId=TSqlDbNamedFactory.write(sqlDbResource, getInsertHeader(), getInsertParams(deletedProduct,udrIdFactory,ChangeType.PRODUCT), serverUuid, false);
		
		ProductChange pc=new ProductChange(TDbLibProductChanges.ProductChangeType.DELETED, "false", "true");
		
		// insertId from the header write ties this position to the header just written.
		TSqlDbNamedFactory.write(sqlDbResource, getInsertPosition(), getInsertPositionParams(deletedProduct,pc,insertId,udrIdFactory), "", false);

	}
	
	/**
	 * Mirror of writeProductDelete: one DELETED position from "true" to "false" under a fresh
	 * header.
	 */
	public static void writeProductRestore(UdrStruct restoredProduct, ISqlDbResource sqlDbResource,String serverUuid, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException
	{
		int insertId=TSqlDbNamedFactory.write(sqlDbResource, getInsertHeader(), getInsertParams(restoredProduct,udrIdFactory,ChangeType.PRODUCT), serverUuid, false);
		
		ProductChange pc=new ProductChange(TDbLibProductChanges.ProductChangeType.DELETED, "true", "false");
		
		TSqlDbNamedFactory.write(sqlDbResource, getInsertPosition(), getInsertPositionParams(restoredProduct,pc,insertId,udrIdFactory), "", false);

	}

	/**
	 *  Zapisuje zmiany w produkcie 
	 * @param lastValue Stara wartosc produktu
	 * @param newValue  Nowa wartosc produktu
	 * @param sqlDbResource polaczenie do bazy danych
	 * @param serverUuid UUID serwera
	 * @param udrIdFactory fabryka identyfikatorow
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	public static void writeProductChange(UdrStruct lastValue, UdrStruct newValue, ISqlDbResource sqlDbResource,String serverUuid, IUdrIdFactory udrIdFactory) throws ESqlDbException, UdrException
	{
		ITimeMeasure getChangesTime=TDateTimeFactory.createTimeMeasure();
		getChangesTime.start();
		// The diff runs before any SQL, so a UdrException from a field read aborts the call before
		// anything is written.
		List<ProductChange> changesProduct=getChanges(lastValue, newValue, udrIdFactory);
		getChangesTime.stop();
		
		ITimeMeasure getSaveHeaderTime=TDateTimeFactory.createTimeMeasure();
		ITimeMeasure getSavePositionTime=TDateTimeFactory.createTimeMeasure();
		// A header is written only when the diff found something. getChanges adds placeholder
		// entries for absent optional fields, so a new struct lacking, for example, ProducerId
		// always leads to a header.
		if(changesProduct.size()>0)
		{
			getSaveHeaderTime.start();
			int insertId=TSqlDbNamedFactory.write(sqlDbResource, getInsertHeader(), getInsertParams(newValue,udrIdFactory,ChangeType.PRODUCT), serverUuid, false);
			getSaveHeaderTime.stop();
			
			getSavePositionTime.start();
			for(int i=0;i<changesProduct.size();i++)
			{
				// The update must run before the insert. The header for this save already exists
				// with the same product Id, so running the insert first would let the update clear
				// IsLast on the row just inserted too.
				TSqlDbNamedFactory.write(sqlDbResource, getUpdateIsLastPosition(), getUpdateIsLastParamsProduct(newValue,changesProduct.get(i),udrIdFactory), "", false);
				TSqlDbNamedFactory.write(sqlDbResource, getInsertPosition(), getInsertPositionParams(newValue,changesProduct.get(i),insertId,udrIdFactory), "", false);
		   }
			getSavePositionTime.stop();
		}
		
		// The three timings are printed to standard output on every call, including calls where no
		// header or position was written.
		System.out.println("getChangesTime:"+getChangesTime.getMinutesCount()+" min. "+getChangesTime.getSecondsCount()+" sec. "+getChangesTime.getMilisecCount()+" ms.");
		System.out.println("getSaveHeaderTime:"+getSaveHeaderTime.getMinutesCount()+" min. "+getSaveHeaderTime.getSecondsCount()+" sec. "+getSaveHeaderTime.getMilisecCount()+" ms.");
		System.out.println("getSavePositionTime:"+getSavePositionTime.getMinutesCount()+" min. "+getSavePositionTime.getSecondsCount()+" sec. "+getSavePositionTime.getMilisecCount()+" ms.");
	}
	
	/**
	 * Same write sequence as writeProductChange, but only for tariff fields, and with shopGroupId
	 * recorded in the header's GroupId column.
	 */
	public static void writeTariffChange(UdrStruct lastValue, UdrStruct newValue, ISqlDbResource sqlDbResource,String serverUuid, IUdrIdFactory udrIdFactory,UdrIdentifier shopGroupId) throws ESqlDbException, UdrException
	{
		
		List<ProductChange> changesTariff=getTariffChanges(lastValue, newValue, udrIdFactory);
		if(changesTariff.size()>0)
		{
			// ShopGroupId is added through a separate struct combined with newValue, because
			// getInsertParams only reads it from the struct. newValue must still supply ProductId
			// and LastUpdate.
			TBasicUdrStruct basicStruct=new TBasicUdrStruct();
			basicStruct.addIdentifierValue("ShopGroupId", shopGroupId);
			UdrStruct combinedStruct=UdrFactory.combineUdrStruct(newValue, basicStruct);
			
			int insertId=TSqlDbNamedFactory.write(sqlDbResource, getInsertHeader(), getInsertParams(combinedStruct,udrIdFactory,ChangeType.PRODUCT), serverUuid, false);
			
			for(int i=0;i<changesTariff.size();i++)
			{
				// Same update-then-insert order as in writeProductChange, so the freshly inserted
				// tariff position keeps IsLast=1.
				TSqlDbNamedFactory.write(sqlDbResource, getUpdateIsLastPosition(), getUpdateIsLastParamsProduct(combinedStruct,changesTariff.get(i),udrIdFactory), "", false);
				TSqlDbNamedFactory.write(sqlDbResource, getInsertPosition(), getInsertPositionParams(combinedStruct,changesTariff.get(i),insertId,udrIdFactory), "", false);
			}
		}
	}
	
	
	/**
	 * Compares BuyPrice, SellPrice and IsActive, in that order, which is also the order of the
	 * inserted positions. Each helper returns null when its field is unchanged.
	 */
	private static List<ProductChange> getTariffChanges(UdrStruct lastValue, UdrStruct newValue, IUdrIdFactory udrIdFactory) throws UdrException{
		List<ProductChange> changes=new ArrayList<ProductChange>();
		
		ProductChange buyChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.TARIFF_BUY_PRICE, "BuyPrice", lastValue, newValue, udrIdFactory);
		if(buyChange!=null)
			changes.add(buyChange);
		ProductChange sellChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.TARIFF_SELL_PRICE, "SellPrice", lastValue, newValue, udrIdFactory);
		if(sellChange!=null)
			changes.add(sellChange);
		ProductChange isActiveChange=getChangeBoolean(TDbLibProductChanges.ProductChangeType.TARIFF_IS_ACTIVE, "IsActive", lastValue, newValue, udrIdFactory);
		if(isActiveChange!=null)
			changes.add(isActiveChange);
		
		return changes;
	}

	/**
	 * Builds the full product diff. Fixed fields are compared every time, optional fields are
	 * compared only when present, and the barcode and category tables are appended last. The order
	 * of the checks sets the order of the inserted positions. When lastValue is null, each helper
	 * reports the new value as created, with "" as the old value.
	 */
	private static List<ProductChange> getChanges(UdrStruct lastValue, UdrStruct newValue, IUdrIdFactory udrIdFactory) throws UdrException
	{
		List<ProductChange> changes=new ArrayList<ProductChange>();
		
		// Deletion is also caught here, so an ordinary edit that flips IsDeleted records a DELETED
		// position just like writeProductDelete does.
		ProductChange productChange=getChangeBoolean(TDbLibProductChanges.ProductChangeType.DELETED, "IsDeleted", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.NAME, "Name", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		productChange=getChangeIdentifier(TDbLibProductChanges.ProductChangeType.VAT_RATE_ID, "VatRateId", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		productChange=getChangeIdentifier(TDbLibProductChanges.ProductChangeType.UNIT_NAME_ID, "UnitNameId", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		productChange=getChangeIdentifier(TDbLibProductChanges.ProductChangeType.PRODUCT_GROUP_ID, "ProductGroupId", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		// The mapping from struct field to change kind exists only in these calls: Price1Brutto to
		// SELL_PRICE, Price2Netto to BUY_PRICE, Price3Brutto to WAREHOUES_PRICE, Price4Brutto to
		// ADDITIONAL_PRICE and Price5Brutto to NIGHT_PRICE.
		productChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.SELL_PRICE, "Price1Brutto", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.BUY_PRICE, "Price2Netto", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.WAREHOUES_PRICE, "Price3Brutto", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.ADDITIONAL_PRICE, "Price4Brutto", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.NIGHT_PRICE, "Price5Brutto", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.DESC_1, "Desc1", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.DESC_2, "Desc2", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.DESC_3, "Desc3", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.DESC_4, "Desc4", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.INDEX, "Index", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.INDEX_ADD, "IndexAdd", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.CKU, "CKU", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		// Pattern for optional fields: if newValue has the field, a real comparison is made.
		// Otherwise a placeholder position is added unconditionally, with "" as both values here
		// and "0" as the new value for numeric and boolean fields.
		if(newValue.hasField("ProducerId"))
		{
			productChange=getChangeIdentifier(TDbLibProductChanges.ProductChangeType.PRODUCER_ID, "ProducerId", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
		changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.PRODUCER_ID,"",""));
		
		if(newValue.hasField("ArtId"))
		{
			productChange=getChangeIdentifier(TDbLibProductChanges.ProductChangeType.ART_ID, "ArtId", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.ART_ID,"",""));
		
		if(newValue.hasField("CategoryGroupId"))
		{
			productChange=getChangeIdentifier(TDbLibProductChanges.ProductChangeType.CATEGORY_GROUP_ID, "CategoryGroupId", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.CATEGORY_GROUP_ID,"",""));
		
		if(newValue.hasField("ArticleType"))
		{
			productChange=getChangeInteger(TDbLibProductChanges.ProductChangeType.ARTICLE_TYPE, "ArticleType", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.ARTICLE_TYPE,"",BigDecimal.ZERO.toPlainString()));
		
		if(newValue.hasField("PriceMinBrutto"))
		{
			productChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.PRICE_MIN, "PriceMinBrutto", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.PRICE_MIN,"",BigDecimal.ZERO.toPlainString()));
		
		productChange=getChangeInteger(TDbLibProductChanges.ProductChangeType.PRODUCT_TYPE, "Type", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeInteger(TDbLibProductChanges.ProductChangeType.PRICE_MODIFY_LEVEL, "PriceModifyLevel", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.PKWiU, "PKWIU", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		productChange=getChangeInteger(TDbLibProductChanges.ProductChangeType.IS_EXISABLE, "IsExisable", lastValue, newValue, udrIdFactory);
		if(productChange!=null)
			changes.add(productChange);
		
		if(newValue.hasField("KitchenPrinterNumber"))
		{
			productChange=getChangeInteger(TDbLibProductChanges.ProductChangeType.KITCHEN_PRINTER_NUMBER, "KitchenPrinterNumber", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.KITCHEN_PRINTER_NUMBER,"",BigDecimal.ZERO.toPlainString()));
		
		if(newValue.hasField("AbbrevName"))
		{
			productChange=getChangeString(TDbLibProductChanges.ProductChangeType.ABBREV_NAME, "AbbrevName", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.ABBREV_NAME,"",""));
		
		if(newValue.hasField("ExternalId"))
		{
			productChange=getChangeString(TDbLibProductChanges.ProductChangeType.EXTERNAL_ID, "ExternalId", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.EXTERNAL_ID,"",""));
		
		if(newValue.hasField("IsQuantityRequired"))
		{
			productChange=getChangeBoolean(TDbLibProductChanges.ProductChangeType.QuantityRequired, "IsQuantityRequired", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.QuantityRequired,"",BigDecimal.ZERO.toPlainString()));
		
		if(newValue.hasField("IsWeightRequired"))
		{
			productChange=getChangeBoolean(TDbLibProductChanges.ProductChangeType.WeightRequired, "IsWeightRequired", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.WeightRequired,"",BigDecimal.ZERO.toPlainString()));
		
		// Unlike the other optional fields, presence is tested on lastValue. A null or age-less
		// old struct therefore always gets the "" to "0" placeholder, whatever newValue holds.
		if(lastValue!=null&&lastValue.hasField("CustomerAge"))
		{
			productChange=getChangeInteger(TDbLibProductChanges.ProductChangeType.CustomerAge, "CustomerAge", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.CustomerAge,"",BigDecimal.ZERO.toPlainString()));
		
		if(newValue.hasField("IsBox"))
		{
			productChange=getChangeBoolean(TDbLibProductChanges.ProductChangeType.IsBox, "IsBox", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.IsBox,"",BigDecimal.ZERO.toPlainString()));
		
		
		if(newValue.hasField("FormulaTemplateId"))
		{
			productChange=getChangeIdentifier(TDbLibProductChanges.ProductChangeType.FormulaTemplateId, "FormulaTemplateId", lastValue, newValue, udrIdFactory);
			if(productChange!=null)
				changes.add(productChange);
		}
		else
			changes.add(new ProductChange(TDbLibProductChanges.ProductChangeType.FormulaTemplateId,"",""));
		
		// With no old struct, the old barcode table is left null and getBarcodeChangeList treats
		// it as empty, so every current barcode is reported as BARCODE_ADD.
		UdrTable lastBarcodes=null;
		if(lastValue!=null)
			lastBarcodes=lastValue.getFieldTableValue("Barcodes");
		changes.addAll(TDbLibProductChanges.getBarcodeChangeList(lastBarcodes, newValue.getFieldTableValue("Barcodes"), udrIdFactory));
		
		UdrTable lastCategories=null;
		if(lastValue!=null)
			lastCategories=lastValue.getFieldTableValue("Categories");
		// Categories get the same treatment: a null old struct turns every current entry into
		// PARAMETER_VALUE_ADD.
		changes.addAll(TDbLibProductChanges.getCategoryValueChangeList(lastCategories, newValue.getFieldTableValue("Categories"), udrIdFactory));
		
		
		return changes;
	}

		/**
		 * Diffs two tables of structs keyed by the identifier field Cat, with value CatVal, in two
		 * nested passes costing old count times new count comparisons. The first pass walks old
		 * entries and reports a changed value or a removal. The second walks new entries and
		 * reports additions. Example: old [Cat A to X], new [Cat A to Y, Cat B to Z] gives
		 * PARAMETER_VALUE_CHANGE X to Y at position 0, then PARAMETER_VALUE_ADD Z at position 1.
		 */
		private static List<ProductChange> getCategoryValueChangeList(
			UdrTable lastCategories, UdrTable udrTable,IUdrIdFactory udrIdFactory) throws UdrException {
		List<ProductChange> changes=new ArrayList<ProductChange>();
		
		// Null tables are replaced by empty STRUCT tables so that both loops simply run zero
		// times.
		if(lastCategories==null)
			lastCategories=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		if(udrTable==null)
			udrTable=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(int i=0;i<lastCategories.getCount();i++)
		{
			UdrStruct lastStruct=(UdrStruct)lastCategories.getValue(i);
			
			boolean hasSamePosition=false;
			for(int j=0;j<udrTable.getCount();j++)
			{
				UdrStruct newStruct=(UdrStruct)udrTable.getValue(j);
				
				// Entries match on compareUdr equal to 0 for Cat. Only the first matching new
				// entry is used because of the break, so a duplicated Cat in the new table is seen
				// once here.
				if(newStruct.getFieldIdentifierValue("Cat").compareUdr(lastStruct.getFieldIdentifierValue("Cat"))==0)
				{
					 // Only the first int of CatVal's id array is recorded, while the full
					 // identifiers are compared. The Cat id goes into addInfo, so the IsLast
					 // update is scoped per category, and position is the index in the old table.
					 if(newStruct.getFieldIdentifierValue("CatVal").compareUdr(lastStruct.getFieldIdentifierValue("CatVal"))!=0)
						 changes.add(new ProductChange(ProductChangeType.PARAMETER_VALUE_CHANGE,
								 ""+udrIdFactory.getIntTabFromId(lastStruct.getFieldIdentifierValue("CatVal"))[0],
								 ""+udrIdFactory.getIntTabFromId(newStruct.getFieldIdentifierValue("CatVal"))[0],
								 ""+udrIdFactory.getIntFromId(lastStruct.getFieldIdentifierValue("Cat")),i));
					 hasSamePosition=true;
					 break;
				}
			}
			// A removed category puts its old CatVal in the NewValue slot and leaves LastValue
			// empty; position is the index in the old table.
			if(!hasSamePosition)
				changes.add(new ProductChange(ProductChangeType.PARAMETER_VALUE_REMOVE,"",
					 ""+udrIdFactory.getIntTabFromId(lastStruct.getFieldIdentifierValue("CatVal"))[0],
					 ""+udrIdFactory.getIntFromId(lastStruct.getFieldIdentifierValue("Cat")),i));
		}
		
		// Addition pass: a new entry whose Cat is absent from the old table becomes
		// PARAMETER_VALUE_ADD, with its index in the new table as position.
		for(int i=0;i<udrTable.getCount();i++)
		{
			UdrStruct newStruct=(UdrStruct)udrTable.getValue(i);
			
			boolean hasSamePosition=false;
			for(int j=0;j<lastCategories.getCount();j++)
			{
				UdrStruct lastStruct=(UdrStruct)lastCategories.getValue(j);
				if(lastStruct.getFieldIdentifierValue("Cat").compareUdr(newStruct.getFieldIdentifierValue("Cat"))==0)
				{
					hasSamePosition=true;
					break;
				}
			}
			if(!hasSamePosition)
				changes.add(new ProductChange(ProductChangeType.PARAMETER_VALUE_ADD,"",
						 ""+udrIdFactory.getIntTabFromId(newStruct.getFieldIdentifierValue("CatVal"))[0],
						 ""+udrIdFactory.getIntFromId(newStruct.getFieldIdentifierValue("Cat")),i));
				
		}
		return changes;
	}

	/**
	 * Matches old and new barcodes by code text, then reports field edits for matched pairs,
	 * removals for unmatched old rows and additions for unmatched new rows. Positions are indexes
	 * in the old table for edits and removals, and in the new table for additions.
	 */
	private static List<ProductChange> getBarcodeChangeList(UdrTable lastBarcodes, UdrTable newBarcodes,IUdrIdFactory udrIdFactory) throws UdrException {
		
		List<ProductChange> changes=new ArrayList<ProductChange>();
		
		if(lastBarcodes==null)
			lastBarcodes=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		// A null new table is treated as empty, so the addition pass adds nothing.
		if(newBarcodes==null)
			newBarcodes=new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		
		for(int i=0;i<lastBarcodes.getCount();i++)
		{
			UdrStruct lastStruct=(UdrStruct)lastBarcodes.getValue(i);
			
			boolean hasSamePosition=false;
			for(int j=0;j<newBarcodes.getCount();j++)
			{
				UdrStruct newStruct=(UdrStruct)newBarcodes.getValue(j);
				
				 // NormalizedCode is the key when both rows have it. Code is used only when at
				 // least one row lacks NormalizedCode and both have Code, and pairs with neither
				 // shared field never match.
				 if(lastStruct.hasField("NormalizedCode")&&newStruct.hasField("NormalizedCode"))
				 {
						if(lastStruct.getFieldStringValue("NormalizedCode").equals(newStruct.getFieldStringValue("NormalizedCode")))
						{
						
							// The barcode text from the new row becomes addInfo for every field
							// change of this pair, and i, the old-table index, becomes its
							// position.
							changes.addAll(TDbLibProductChanges.getChangeOfBarcode(lastStruct, newStruct, newStruct.getFieldStringValue("NormalizedCode"), udrIdFactory,i));
							hasSamePosition=true;
							break;
						}
				}
				else if(lastStruct.hasField("Code")&&newStruct.hasField("Code"))
				{
					if(lastStruct.getFieldStringValue("Code").equals(newStruct.getFieldStringValue("Code")))
					{
						
						changes.addAll(TDbLibProductChanges.getChangeOfBarcode(lastStruct, newStruct, newStruct.getFieldStringValue("Code"), udrIdFactory,i));
						hasSamePosition=true;
						break;
					}
				}
			}
			// For the removal key, Code is preferred over NormalizedCode, the reverse of the
			// matching order. A row with neither field records no removal.
			if(!hasSamePosition)
			{
				if(lastStruct.hasField("Code"))
					changes.add(new ProductChange(ProductChangeType.BARCODE_REMOVE,"","",lastStruct.getFieldStringValue("Code"),i));
				else if(lastStruct.hasField("NormalizedCode"))
					changes.add(new ProductChange(ProductChangeType.BARCODE_REMOVE,"","",lastStruct.getFieldStringValue("NormalizedCode"),i));
			}
		}
		
		// Uses the same key rules as the removal pass, so a pair counted as matched there is also
		// matched here and yields no addition.
		for(int i=0;i<newBarcodes.getCount();i++)
		{
			UdrStruct newStruct=(UdrStruct)newBarcodes.getValue(i);
			
			boolean hasSamePosition=false;
			for(int j=0;j<lastBarcodes.getCount();j++)
			{
				UdrStruct lastStruct=(UdrStruct)lastBarcodes.getValue(j);
				
				 if(lastStruct.hasField("NormalizedCode")&&newStruct.hasField("NormalizedCode"))
				 {
						if(lastStruct.getFieldStringValue("NormalizedCode").equals(newStruct.getFieldStringValue("NormalizedCode")))
						{
						
							hasSamePosition=true;
							break;
						}
				}
				else if(lastStruct.hasField("Code")&&newStruct.hasField("Code"))
				{
					if(lastStruct.getFieldStringValue("Code").equals(newStruct.getFieldStringValue("Code")))
					{
						
						hasSamePosition=true;
						break;
					}
				}
			}
			if(!hasSamePosition)
			{
				// Additions also prefer Code for addInfo, falling back to NormalizedCode, and skip
				// rows with neither.
				if(newStruct.hasField("Code"))
					changes.add(new ProductChange(ProductChangeType.BARCODE_ADD,"","",newStruct.getFieldStringValue("Code"),i));
				else if(newStruct.hasField("NormalizedCode"))
					changes.add(new ProductChange(ProductChangeType.BARCODE_ADD,"","",newStruct.getFieldStringValue("NormalizedCode"),i));
			}				
		}

		return changes;
	}

	/**
	 * Compares PriceLevel, Multiplier, ProductName and IsDefault of one matched barcode pair. Each
	 * change is tagged with the barcode text and position, so the IsLast update only touches
	 * history for the same barcode.
	 */
	private static List<ProductChange> getChangeOfBarcode(UdrStruct lastBarcode,
			UdrStruct newBarcode,String barcode,IUdrIdFactory udrIdFactory,Integer position) throws UdrException {
		List<ProductChange> changes=new ArrayList<ProductChange>();
		
		ProductChange productChange=getChangeInteger(TDbLibProductChanges.ProductChangeType.BARCODE_PRICE_LEVEL, "PriceLevel", lastBarcode, newBarcode, udrIdFactory);
		if(productChange!=null)
		{
			// Setting addInfo after the helper returns is what scopes the change to this barcode,
			// because the three-argument constructor leaves it null.
			productChange.addInfo=barcode;
			productChange.position=position;
			changes.add(productChange);
		}
		
		productChange=getChangeBigDecimal(TDbLibProductChanges.ProductChangeType.BARCODE_MULTIPLIER, "Multiplier", lastBarcode, newBarcode, udrIdFactory);
		if(productChange!=null)
		{
			productChange.addInfo=barcode;
			productChange.position=position;
			changes.add(productChange);
		}
		
		productChange=getChangeString(TDbLibProductChanges.ProductChangeType.BARCODE_NAME, "ProductName", lastBarcode, newBarcode, udrIdFactory);
		if(productChange!=null)
		{
			productChange.addInfo=barcode;
			productChange.position=position;
			changes.add(productChange);
		}
		
		productChange=getChangeBoolean(TDbLibProductChanges.ProductChangeType.BARCODE_IS_DEFAULT, "IsDefault", lastBarcode, newBarcode, udrIdFactory);
		if(productChange!=null)
		{
			productChange.addInfo=barcode;
			productChange.position=position;
			changes.add(productChange);
		}
		
		return changes;
	}

	/**
	 * With no old struct, the new value is recorded as created from "". Otherwise the values are
	 * compared with equals, and a Boolean concatenated with "" gives "true" or "false". Returns
	 * null when nothing changed.
	 */
	private static ProductChange getChangeBoolean(ProductChangeType productChangeType,String fieldName,UdrStruct lastValue,UdrStruct newValue, IUdrIdFactory udrIdFactory) throws UdrException
	{
		if(lastValue==null&&newValue!=null)
			return new ProductChange(productChangeType,"",newValue.getFieldBooleanValue(fieldName)+"");
		
		if(!lastValue.getFieldBooleanValue(fieldName).equals(newValue.getFieldBooleanValue(fieldName)))
			return new ProductChange(productChangeType,lastValue.getFieldBooleanValue(fieldName)+"",newValue.getFieldBooleanValue(fieldName)+"");
		
		return null;
	}
	
	/**
	 * compareTo ignores scale, so 1.0 and 1.00 count as equal and give no change. The recorded
	 * text comes from BigDecimal.toString, which can use exponent notation, unlike the
	 * toPlainString placeholders.
	 */
	private static ProductChange getChangeBigDecimal(ProductChangeType productChangeType,String fieldName,UdrStruct lastValue,UdrStruct newValue, IUdrIdFactory udrIdFactory) throws UdrException
	{
		if(lastValue==null&&newValue!=null)
			return new ProductChange(productChangeType,"",newValue.getFieldBigDecimalValue(fieldName)+"");
		
		if(lastValue.getFieldBigDecimalValue(fieldName).compareTo(newValue.getFieldBigDecimalValue(fieldName))!=0)
			return new ProductChange(productChangeType,lastValue.getFieldBigDecimalValue(fieldName)+"",newValue.getFieldBigDecimalValue(fieldName)+"");
		
		return null;
	}
	
	/**
	 * Same shape as the BigDecimal helper, comparing with Integer.compareTo. A changed value is
	 * recorded as its decimal text, for example "2" to "3".
	 */
	private static ProductChange getChangeInteger(ProductChangeType productChangeType,String fieldName,UdrStruct lastValue,UdrStruct newValue, IUdrIdFactory udrIdFactory) throws UdrException
	{
		if(lastValue==null&&newValue!=null)
			return new ProductChange(productChangeType,"",newValue.getFieldIntegerValue(fieldName)+"");
		
		if(lastValue.getFieldIntegerValue(fieldName).compareTo(newValue.getFieldIntegerValue(fieldName))!=0)
			return new ProductChange(productChangeType,lastValue.getFieldIntegerValue(fieldName)+"",newValue.getFieldIntegerValue(fieldName)+"");
		
		return null;
	}
	
	/**
	 * Handles fields that may be absent or null on either side and records ids as the ints from
	 * getIntFromId. If those ints are 5 and absent, the change is ("5",""). If they are absent and
	 * 7, it is ("","7"). If they are 5 and 7, it is ("5","7"). Equal ids give null.
	 */
	private static ProductChange getChangeIdentifier(ProductChangeType productChangeType,String fieldName,UdrStruct lastValue,UdrStruct newValue, IUdrIdFactory udrIdFactory) throws UdrException
	{
		
		if(lastValue==null&&newValue==null)
			return null;
		
		if(lastValue==null&&newValue!=null)
		{
			if(newValue.hasField(fieldName)&&newValue.getFieldIdentifierValue(fieldName)!=null)
				return new ProductChange(productChangeType,"",""+udrIdFactory.getIntFromId(newValue.getFieldIdentifierValue(fieldName)));
			else
				return null;
		}
		
		if(lastValue==null)
			return null;
			
		// Neither side has a non-null id, so there is nothing to compare and no change is
		// reported.
		if(!(lastValue.hasField(fieldName)&&lastValue.getFieldIdentifierValue(fieldName)!=null)&&
				!(newValue.hasField(fieldName)&&newValue.getFieldIdentifierValue(fieldName)!=null))
			return null;
		
		if((lastValue.hasField(fieldName)&&lastValue.getFieldIdentifierValue(fieldName)!=null)||
				(newValue.hasField(fieldName)&&newValue.getFieldIdentifierValue(fieldName)!=null))
		{
			// Present before but gone now: the old id is kept and the new value is recorded as "".
			if((lastValue.hasField(fieldName)&&lastValue.getFieldIdentifierValue(fieldName)!=null)&&
					!(newValue.hasField(fieldName)&&newValue.getFieldIdentifierValue(fieldName)!=null))
				return new ProductChange(productChangeType,""+udrIdFactory.getIntFromId(lastValue.getFieldIdentifierValue(fieldName)),"");
			
			// Newly set: the old value is "" and the new id is recorded.
			if(!(lastValue.hasField(fieldName)&&lastValue.getFieldIdentifierValue(fieldName)!=null)&&
					 (newValue.hasField(fieldName)&&newValue.getFieldIdentifierValue(fieldName)!=null))
				return new ProductChange(productChangeType,"",""+udrIdFactory.getIntFromId(newValue.getFieldIdentifierValue(fieldName)));
			
			// Both sides are present here, so compareUdr decides. Ids that compare equal produce
			// no change.
			if(lastValue.getFieldIdentifierValue(fieldName).compareUdr(newValue.getFieldIdentifierValue(fieldName))!=0)
				return new ProductChange(productChangeType,""+udrIdFactory.getIntFromId(lastValue.getFieldIdentifierValue(fieldName)),""+udrIdFactory.getIntFromId(newValue.getFieldIdentifierValue(fieldName)));
		}
		
		return null;
	}
	
	/**
	 * With no old struct, the new value is recorded as created from "". Otherwise the strings are
	 * compared with equals, and concatenating with "" turns a null string into the text "null".
	 */
	private static ProductChange getChangeString(ProductChangeType productChangeType,String fieldName,UdrStruct lastValue,UdrStruct newValue, IUdrIdFactory udrIdFactory) throws UdrException
	{
		if(lastValue==null&&newValue!=null)
			return new ProductChange(productChangeType,"",""+newValue.getFieldStringValue(fieldName));
		
		if(!lastValue.getFieldStringValue(fieldName).equals(newValue.getFieldStringValue(fieldName)))
			return new ProductChange(productChangeType,""+lastValue.getFieldStringValue(fieldName),""+newValue.getFieldStringValue(fieldName));
		
		return null;
	}
}
