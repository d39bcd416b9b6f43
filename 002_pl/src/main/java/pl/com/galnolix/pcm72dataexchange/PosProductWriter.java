/*
 * Converts one received product record into PCM database rows, resolving or creating its product
 * group, unit of measure, VAT rate, package product, category, extra barcodes, package link and
 * notes. A writer instance collects tables that pair each identifier from the sender with the
 * database id it was given, for products, unit names, VAT rates and product groups, and
 * getReturnData bundles those tables for the caller. write is the entry point. It calls itself for
 * a package that no barcode lookup finds, so the package is stored and mapped before the product
 * that points to it. The constructor flag picks which fallback group is used when none can be
 * resolved.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pl.com.galnolix.pcm72db.Pcm72Asort;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72Notatki;
import pl.com.galnolix.pcm72db.Pcm72ProductType;
import pl.com.galnolix.pcm72db.TPcmJM;
import pl.com.galnolix.pcm72db.TPcmNotatki;
import pl.com.galnolix.pcm72db.TPcmPowiazanie;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class PosProductWriter {
	/**
	 * The four tables are filled only by addToIdsTable and are never reset, so one instance
	 * gathers mappings across every write call made on it.
	 */
	private TBaseUdrTable products = null;
	private TBaseUdrTable unitNames = null;
	private TBaseUdrTable vatRates = null;
	private TBaseUdrTable productGroups = null;
	/**
	 * When true, a product with no resolvable group falls back to the first group allocated to the
	 * given till number in Przydzial, instead of the first row of Asort.
	 */
	private boolean allocateProdGroupOnPos = false;
	
	public PosProductWriter(boolean allocateNeeded) {
		products = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		vatRates = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		unitNames = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		productGroups = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		allocateProdGroupOnPos = allocateNeeded;
	}
	
	/**
	 * Appends one row with the sender's identifier under OldId and the database id under NewId;
	 * duplicates are not checked, so writing the same product twice adds two rows.
	 */
	private void addToIdsTable(TBaseUdrTable whichOne, UdrIdentifier oldId, int newId) throws UdrException {
		TBasicUdrStruct data = new TBasicUdrStruct();
		data.addIdentifierValue("OldId", oldId);
		data.addIntegerValue("NewId", newId);
		whichOne.addElement(data);
	}
	
	/**
	 * Returns the AsId of the first row the query yields for this till, or -1 when there is none;
	 * with no ORDER BY, which row comes first is up to the database.
	 */
	private int getFirstAsortymentForKasa(ISqlDbResource resource, int kasaNo) throws ESqlDbException, UdrException {
		int result = -1;
		String select = "SELECT * FROM Przydzial WHERE kasaId =:kasaId";
		ArrayList parameters = new ArrayList();
		parameters.add(TSqlDbNamedFactory.createParam("kasaId", kasaNo));
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
				resource, select, parameters, TSqlDbNamedFactory.createOneIntUdrRowConverter("AsId", "AsId"), false);
		if (it.next()) {
			result = it.getCurrentValue().getFieldIntegerValue("AsId");
		}
		it.close();
		return result;
	}
	
	/**
	 * Same pattern over the whole Asort table: the first AsId returned, or -1 when the table is
	 * empty.
	 */
	private int getFirstAsortyment(ISqlDbResource resource) throws ESqlDbException, UdrException {
		int result = -1;
		String select = "SELECT AsId FROM Asort";
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
				resource, select, TSqlDbNamedFactory.createEmptyParamList(), 
				TSqlDbNamedFactory.createOneIntUdrRowConverter("AsId", "AsId"), false);
		if (it.next()) {
			result = it.getCurrentValue().getFieldIntegerValue("AsId");
		}
		it.close();
		return result;
	}

	/**
	 * Exact name match; write treats -1 as the signal to create the group.
	 */
	private int getAsortymentForName(ISqlDbResource resource, String name) throws ESqlDbException, UdrException {
		int result = -1;
		String select = "SELECT AsId FROM Asort WHERE Nazwa = :name";
		ArrayList parameters = new ArrayList();
		parameters.add(TSqlDbNamedFactory.createParam("name", name));
		UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
				resource, select, parameters, TSqlDbNamedFactory.createOneIntUdrRowConverter("AsId", "AsId"), false);
		if (it.next()) {
			result = it.getCurrentValue().getFieldIntegerValue("AsId");
		}
		it.close();
		return result;
	}
	
	/**
	 * Packs the four mapping tables under fixed keys; call it after the writes whose mappings the
	 * caller needs.
	 */
	public TBasicUdrStruct getReturnData() {
		TBasicUdrStruct result =  new TBasicUdrStruct();
		result.addTableValue("UnitNameTable", unitNames);
		result.addTableValue("ProductTable", products);
		result.addTableValue("VatRateTable", vatRates);
		result.addTableValue("ProductGroupTable", productGroups);
		return result;
	}
	
	/**
	 * True only when the field exists and holds a non-empty string, so an empty AsortymentId or
	 * VatRateExternalId is handled like a missing one.
	 */
	private boolean isStringField(UdrStruct struct, String fieldName) throws UdrException {
		if (struct.hasField(fieldName) && !struct.getFieldStringValue(fieldName).isEmpty()) return true;
		return false;
	}
	
	/**
	 * True when the field exists and is not null; a zero value still counts as present.
	 */
	private boolean isBigDecimalField(UdrStruct struct, String fieldName) throws UdrException {
		if (struct.hasField(fieldName) && struct.getFieldBigDecimalValue(fieldName) != null) return true;
		return false;
	}
	
	/**
	 * Finds the category whose parameter set equals the map's key set. It takes one ParId from the
	 * map, loads every KatId linked to it, then loads each candidate's ParIds and compares them.
	 * Example: keys {3, 7}, with categories 10 holding {3} and 12 holding {3, 7}; 10 fails on
	 * size, 12 matches, so 12 is returned. Returns -1 for an empty map or when nothing matches.
	 */
	private int getKatId(HashMap<Integer, Integer> keyValuePairs,  ISqlDbResource resource) throws ESqlDbException, UdrException {
		int result = -1;
		if (keyValuePairs.keySet().size() > 0)
		{
			// wybierz dowolny ParId, i sprawdz czy istnieja kategorie przypisane do tego parametru
			ArrayList<Integer> katIds = new ArrayList<Integer>();
			ArrayList parameters = new ArrayList();
			// Any key serves as the seed, because a matching category must contain every key, this
			// one included.
			Integer parId = keyValuePairs.keySet().iterator().next();
			parameters.add(TSqlDbNamedFactory.createParam("parid", parId));
			UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(
					resource, "SELECT KatId FROM KatParam WHERE ParId = :parid", parameters, TSqlDbNamedFactory.createOneIntUdrRowConverter("KatId", "KatId"), false);
			while (it.next()) {
				katIds.add(it.getCurrentValue().getFieldIntegerValue("KatId"));
			}
			it.close();
		
			
			for (Integer currkat : katIds) {
				ArrayList<Integer> list = new ArrayList<Integer>();
				String select = "SELECT ParId FROM KatParam WHERE KatId = :katid";
				ArrayList param = new ArrayList();
				param.add(TSqlDbNamedFactory.createParam("katid", currkat));
				UdrClosableIterator iterator = TSqlDbNamedFactory.readIteratorWithRowConv(
						resource, select, param, TSqlDbNamedFactory.createOneIntUdrRowConverter("ParId", "ParId"), false);
				while (iterator.next()) {
					list.add(iterator.getCurrentValue().getFieldIntegerValue("ParId"));
				}
				iterator.close();
				
				// sprawdz czy zgadza sie ilosc i zawartosc przypisanych do tych kategorii parametrow
				ArrayList<Integer> keyValuePairsList = new ArrayList<Integer>(keyValuePairs.keySet());
				// Equal size plus containsAll means the same set of ParIds; the first candidate in
				// query order that passes wins.
				if (list.size() == keyValuePairsList.size() && list.containsAll(keyValuePairsList)){
					return currkat;
				}
			}
		}
		return result;
	}

	/**
	 * Creates a product group named after ProductGroup.name, with zero wholesale discount, margin
	 * and night surcharge and three option flags read from the Wykazy configuration. It records
	 * the sender's ProductGroupId against the new AsId and returns that AsId.
	 */
	private int uzupelnijAsortyment(ISqlDbResource resource, UdrStruct receivedProductData) throws UdrException, ESqlDbException {
		int result = -1;
		Pcm72Konfig ngtEnabled = Pcm72Konfig.wczytaj(resource, "Wykazy", "RachunekNarzutuNocnego", false);
		Pcm72Konfig mrzEnabled = Pcm72Konfig.wczytaj(resource, "Wykazy", "RachunekMarzy", false);
		Pcm72Konfig wsaleDsc = Pcm72Konfig.wczytaj(resource, "Wykazy", "RachunekRabatuHurtowego", false);
		Pcm72Asort pcmTeg = new Pcm72Asort();
		pcmTeg.setHurtRabat(TNumbersFactory.ZERO);
		pcmTeg.setMarza(TNumbersFactory.ZERO);
		pcmTeg.setNocNarzut(TNumbersFactory.ZERO);
		pcmTeg.setOpcjaMarzy(0);
		// Each option keeps the 0 set just before it when its configured value is missing or not
		// an integer, because the parse failure is swallowed.
		try{ pcmTeg.setOpcjaMarzy(Integer.parseInt(mrzEnabled.getParWartosc())); } catch(Throwable ex) {}
		pcmTeg.setOpcjaNarzutu(0);
		try{ pcmTeg.setOpcjaNarzutu(Integer.parseInt(ngtEnabled.getParWartosc())); } catch(Throwable ex) {}
		pcmTeg.setOpcjaRabatu(0);
		try{ pcmTeg.setOpcjaRabatu(Integer.parseInt(wsaleDsc.getParWartosc())); } catch(Throwable ex) {}
		pcmTeg.setNazwa((receivedProductData.getFieldStructValue("ProductGroup").getFieldStringValue("name")));				
		pcmTeg.store(true, resource, false);
		result = pcmTeg.getAsId();
		addToIdsTable(productGroups, receivedProductData.getFieldStructValue("ProductGroup").getFieldIdentifierValue("ProductGroupId"), result);
		return result;
	}
	
	/**
	 * Cuts a string to at most length characters; null and shorter strings pass through unchanged.
	 * Example: a 130-character AbbrevName with length 120 keeps its first 120 characters.
	 */
	private String trunk(String input, int length) {
		if (input != null && input.length() > length) {
			return input.substring(0, length);
		}
		return input;
	}
	
	/**
	 * Stores one received product and returns its TowId. UnitName, categories, Type, isFuel,
	 * IsDeleted, Name, AbbrevName, PKWIU, Price1Brutto to Price4Brutto, IsExisable,
	 * DefaultBarcode, Barcodes, kitchenprinternumber, PriceModifyLevel, isWeightRequired,
	 * isQuantityRequired and ProductId are read without a presence check, and VatRate is read too
	 * when VatRateExternalId is empty. When a barcode matches a stored product, that product's
	 * TowId goes to writeOrUpdateTowar with the rest of the data.
	 */
	public int write(ISqlDbResource resource, UdrStruct receivedProductData, int kasoId, String licTag) throws UdrException, ESqlDbException {
		TBasicUdrStruct productData = new TBasicUdrStruct();
		IVatRate vatRate = TRetailVatRateFactory.createVatRate();
		int pcmAsId = -1;
		int pcmManufacturerId = -1;
		
		// wybierz asortyment z AsortymentId. Jesli nie ma, wybierz z bazy wedle nazwy. Jesli nie ma, uzupelnij baze danych i wybierz.
		if (isStringField(receivedProductData, "AsortymentId")) {
			// A non-numeric AsortymentId throws NumberFormatException here, and nothing catches
			// it.
			pcmAsId = new Integer(receivedProductData.getFieldStringValue("AsortymentId"));
		}
		// A name lookup and, failing that, creating the group by name happen only when
		// ProductGroup is sent; otherwise the fallback below applies.
		if (pcmAsId == -1 && receivedProductData.hasField("ProductGroup")) {
			pcmAsId = getAsortymentForName(resource, receivedProductData.getFieldStructValue("ProductGroup").getFieldStringValue("name"));
			if (pcmAsId == -1){
				pcmAsId = uzupelnijAsortyment(resource, receivedProductData);
			}
		}
		if (pcmAsId == -1) {
			pcmAsId = allocateProdGroupOnPos ? getFirstAsortymentForKasa(resource, kasoId) : getFirstAsortyment(resource);
		}
		// Both fallbacks return -1 when they find nothing, which aborts the write before the
		// product row is stored.
		if (pcmAsId == -1) {
			throw new ESqlDbException(" Nie mo\u017cna powi\u0105za\u0107 towaru z asortymentem ");
		}

		// zaladuj lub zdefiniuj jednostke miary
		String externalId = receivedProductData.getFieldStructValue("UnitName").getFieldStringValue("ExternalId");
		// An empty ExternalId means the unit is written by name and precision and its new id is
		// recorded in unitNames; otherwise ExternalId must parse as an existing JMId.
		if (externalId == null || externalId.length() == 0) {
			UdrStruct unitName = receivedProductData.getFieldStructValue("UnitName");
			TBasicUdrStruct productList = new TBasicUdrStruct();
			productList.addStringValue("Nazwa", unitName.getFieldStringValue("Name"));
			// Precision is stored negated: a received Precission of 3 is written as Precyzja -3.
			productList.addIntegerValue("Precyzja", unitName.getFieldIntegerValue("Precission") * -1);
			int pcmJMId = TPcmJM.writeJM(productList, resource, licTag, false);
			productData.addIntegerValue("JMId", pcmJMId);
			addToIdsTable(unitNames, receivedProductData.getFieldStructValue("UnitName").getFieldIdentifierValue("UnitNameId"), pcmJMId);
		} else {
			productData.addIntegerValue("JMId", new Integer(externalId));
		}
		
		// A manufacturer id that is absent, null or non-numeric leaves pcmManufacturerId at -1,
		// and Producent is then left out.
		if (receivedProductData.hasField("ManufacturerExtId")) {
			Object wartoscProducenta = receivedProductData.getFieldObjectValue("ManufacturerExtId");
			if (wartoscProducenta != null) {
				try {
					pcmManufacturerId = new Integer(receivedProductData.getFieldStringValue("ManufacturerExtId"));
				} catch (Throwable ignored) {}
			}
		}
		
		
		// powiaz towar z jego opakowaniem
		if (receivedProductData.hasField("PackageExternalId")) {
			// PackageExternalId takes priority over an embedded Package struct, and its string
			// must parse as an integer.
			productData.addIntegerValue("OpakowanieId", new Integer(receivedProductData.getFieldStringValue("PackageExternalId")));
		} else {
			if (receivedProductData.hasField("Package")) {
				UdrStruct pack = receivedProductData.getFieldStructValue("Package");
				// sprawdz czy w bazie znajduje sie taki towar o kodzie domyslnym jak opakowanie,
				// lub czy jest w bazie towar z kodem dod opakowania.
				// dzieki temu podczas update nie dodamy go po raz kolejny, a powiazemy towar z jego istniejacym opakowaniem
				
				//najpierw szukamy po kodzie domyslnym opakowania
				int packTowId = TPcmTowar.getTowIdByBarcodeWithoutShortCode(pack.getFieldStringValue("DefaultBarcode"), resource, false);
				if( packTowId == -1){
					//jesli nie znaleziono po default barcode sprawdzamy dodatkowe kody					
					UdrTable externalProductTable = pack.getFieldTableValue("Barcodes");
					for (int i = 0; i < externalProductTable.getCount(); i++) {
						UdrStruct rec = (UdrStruct) externalProductTable.getValue(i);
						// Once a match is found, the remaining barcodes are still iterated but no
						// longer looked up, so the first match is kept.
						if(packTowId == -1 ){
							packTowId = TPcmTowar.getTowIdByBarcodeWithoutShortCode(rec.getFieldStringValue("Code"), resource, false);
						}
					}
				}
				// The recursive write stores the package through this same method, so it gets its
				// own group, unit, VAT, mapping row and barcodes, and the TowId it returns becomes
				// this product's OpakowanieId.
				if (packTowId == -1) {
					//nie znaleziono towaru takiego opakowania - zapisz opakowanie jako osobny towar
					packTowId = write(resource, pack, kasoId, licTag);
				} else {		
					//opakowanie juz istnieje w bazie - mimo to zwroc jego id
					addToIdsTable(products, pack.getFieldIdentifierValue("ProductId"), packTowId);
				}
				productData.addIntegerValue("OpakowanieId", packTowId);				
			}
		}
		// zdefiniuj stawke vat dla towaru
		if (isStringField(receivedProductData, "VatRateExternalId")) {
			// The external id serves as both the stored Stawka and the percentage, and a negative
			// value marks the product tax free. Example: 23 gives a numeric rate of 23 × 0.01 =
			// 0.23, which later turns brutto prices into netto.
			int vatRateValue = new Integer(receivedProductData.getFieldStringValue("VatRateExternalId"));
			productData.addIntegerValue("Stawka", vatRateValue);
			if (vatRateValue < 0) {
				// zwolniony z podatku
				vatRate.setTaxFree(true);
			}
			else {
				vatRate.setTaxFree(false);
				try {
					vatRate.setNumericValue(
						 TNumbersFactory.createNumber(vatRateValue)
						.multiply(TNumbersFactory.createNumber(0.01)));
				} catch (VatRateInvalidParameterException e) {
					throw new ESqlDbException(e.getLocalizedMessage(), e);
				}
			}
		} else {
			// Tax free maps to -1; otherwise the BigDecimal Value is truncated to an int, so 8.5
			// becomes 8. The rate is written to the VAT table, and the mapping records the Stawka
			// value itself as the new id.
			UdrStruct vatRec = receivedProductData.getFieldStructValue("VatRate");
			TBasicUdrStruct vatData = new TBasicUdrStruct();
			int vatTaxValue = -1;
			if (!vatRec.getFieldBooleanValue("IsTaxFree")) {
				vatTaxValue = vatRec.getFieldBigDecimalValue("Value").intValue();
			}
			vatData.addIntegerValue("Stawka", vatTaxValue);
			productData.addIntegerValue("Stawka", vatTaxValue);
			TPcmVat.writeStawkaVAT(vatData, resource, false);
			addToIdsTable(vatRates, vatRec.getFieldIdentifierValue("VatRateId"), vatTaxValue);
			
			if (vatTaxValue < 0) {
				// zwolniony z podatku
				vatRate.setTaxFree(true);
			}
			else {
				vatRate.setTaxFree(false);
				try {
					vatRate.setNumericValue(
							 TNumbersFactory.createNumber(vatTaxValue)
							.multiply(TNumbersFactory.createNumber(0.01)));
				} catch (VatRateInvalidParameterException e) {
					throw new ESqlDbException(e.getLocalizedMessage(), e);
				}
			}
		}
	
		/*
		 * ExternalId kategorii ma postac parId_wartosc;
		 * pary, ktore da sie sparsowac, zbieramy do mapy ParId -> wartosc
		 */
		
		
		HashMap<Integer, Integer> tempMap = new HashMap<Integer, Integer>();
		// Example: ExternalId 12_5 becomes the entry 12 -> 5. Ids without an underscore or with a
		// non-numeric part are dropped, and a repeated ParId keeps only its last value.
		UdrTable categories = receivedProductData.getFieldTableValue("categories");
		
		for (int i = 0; i < categories.getCount(); i++) {
			String externalCatId = ((UdrStruct) categories.getValue(i)).getFieldStringValue("ExternalId");
			if (externalCatId != null && externalCatId.length() > 0) {
				String[] parts = externalCatId.split("[_]"); 
				if (parts.length > 1) {
					try {
						int parId = Integer.parseInt(parts[0]);
						int paId = Integer.parseInt(parts[1]);
						tempMap.put(parId, paId);
					} catch (NumberFormatException ignored) {}
				}
			}
		}
		
		// i tutaj znajdz do jakiego katId pasuje, i przypisz go do towaru
		int katId = getKatId(tempMap, resource);
		// A katId of 0 or less leaves the product without a category and skips writing the
		// parameter values after the product row.
		if(katId > 0) productData.addIntegerValue("katId", katId);
		
		Pcm72ProductType productType = new Pcm72ProductType(receivedProductData.getFieldIntegerValue("Type").intValue());

		// sprawdz czy towar jest paliwem
		int pcmProductTypeValue = productType.getPcmType();
		int pcmProductSubtypeValue = productType.getPcmSubtype();
		// isFuel overrides the subtype taken from the product type with 2, which is stored as
		// SledzPartii.
		if (receivedProductData.getFieldBooleanValue("isFuel")) {
			pcmProductSubtypeValue = 2;
		}
		
		// IsDeleted true stores Aktywny 0, otherwise 1.
		productData.addIntegerValue("Aktywny", (receivedProductData.getFieldBooleanValue("IsDeleted") ? 0 : 1));
		productData.addIntegerValue("TypTowaru", pcmProductTypeValue);
		productData.addIntegerValue("SledzPartii", pcmProductSubtypeValue);
		productData.addStringValue("Nazwa", receivedProductData.getFieldStringValue("Name"));
		
		productData.addStringValue("Skrot", trunk(receivedProductData.getFieldStringValue("AbbrevName"), 120) );
		
		productData.addIntegerValue("AsId", pcmAsId);
		if (pcmManufacturerId > 0) {
			productData.addIntegerValue("Producent", pcmManufacturerId);
		}
		
		productData.addStringValue("Opis1", isStringField(receivedProductData, "Description1") ? trunk (receivedProductData.getFieldStringValue("Description1"), 60) : "");
		productData.addStringValue("Opis2", isStringField(receivedProductData, "Description2") ? trunk (receivedProductData.getFieldStringValue("Description2"), 60) : "");
		productData.addStringValue("Opis3", isStringField(receivedProductData, "Description3") ? trunk (receivedProductData.getFieldStringValue("Description3"), 60) : "");
		productData.addStringValue("Opis4", isStringField(receivedProductData, "Description4") ? trunk (receivedProductData.getFieldStringValue("Description4"), 60) : "");
		
		productData.addStringValue("Indeks2", receivedProductData.getFieldStringValue("PKWIU"));
		// Each brutto price is converted to netto with the VAT rate set up above, so that rate
		// must be complete before this point.
		productData.addBigDecimalValue("CenaDet", 
				 vatRate.computeNettoFrom(
						 TNumbersFactory.createNumber(receivedProductData.getFieldBigDecimalValue("Price1Brutto")))
				.asBigDecimal());
		productData.addBigDecimalValue("CenaHurt",
				 vatRate.computeNettoFrom(
						 TNumbersFactory.createNumber(receivedProductData.getFieldBigDecimalValue("Price2Brutto")))
				.asBigDecimal());
		productData.addBigDecimalValue("CenaNoc", 
				 vatRate.computeNettoFrom(
						 TNumbersFactory.createNumber(receivedProductData.getFieldBigDecimalValue("Price3Brutto")))
				.asBigDecimal());
		productData.addBigDecimalValue("CenaDod", 
				 vatRate.computeNettoFrom(
						 TNumbersFactory.createNumber(receivedProductData.getFieldBigDecimalValue("Price4Brutto")))
				.asBigDecimal());
		// The purchase price is stored as given, or as zero when it is absent or null.
		productData.addBigDecimalValue("CenaEw", 
				isBigDecimalField(receivedProductData, "PricePurchaseNetto") ? receivedProductData.getFieldBigDecimalValue("PricePurchaseNetto") : BigDecimal.ZERO);
		// Akcyzowy is added only for the value 1; any other value leaves the field out.
		if (receivedProductData.getFieldIntegerValue("IsExisable") == 1) {
			productData.addIntegerValue("Akcyzowy",  receivedProductData.getFieldIntegerValue("IsExisable"));
		}
		
		// TowId istniejacego towaru, jesli znajdziemy go po kodzie
		int pcmProductId = -1; 
		
		//najpierw domyslny kod, potem barcody
		String domKod = receivedProductData.getFieldStringValue("DefaultBarcode");
		// A stored product is looked up first by DefaultBarcode and then by each extra barcode
		// until one matches; an empty code is never looked up.
		productData.addStringValue("Kod", domKod );
		if (!domKod.isEmpty()) {
			UdrStruct product = TPcmTowar.readTowarRecordByBarcode(receivedProductData.getFieldStringValue("DefaultBarcode"), resource, false);
			if (product != null) pcmProductId = product.getFieldIntegerValue("TowId");
		} 
		UdrTable externalProductTable = receivedProductData.getFieldTableValue("Barcodes");
		for (int i = 0; i < externalProductTable.getCount(); i++) {
			UdrStruct rec = (UdrStruct) externalProductTable.getValue(i);
			// The PriceLevel of a barcode flagged IsDefault sets PoziomCen; with several flagged
			// the last one wins, and with none PoziomCen falls back to 0 below.
			if (rec.getFieldBooleanValue("IsDefault")) {
				productData.addIntegerValue("PoziomCen",  rec.getFieldIntegerValue("PriceLevel"));
			}
			if (pcmProductId == -1 ) {
				String bCode = rec.getFieldStringValue("Code");
				if (!bCode.isEmpty()) {
					UdrStruct product = TPcmTowar.readTowarRecordByBarcode(bCode, resource, false);
					if (product != null) pcmProductId = product.getFieldIntegerValue("TowId");
				}
			}
		}
		
		if (!productData.hasField("PoziomCen")) productData.addIntegerValue("PoziomCen", 0);
		if (pcmProductId != -1) {
			productData.addIntegerValue("TowId", pcmProductId);
		}
		
		// dodatkowy rabat zapisywany w Rezerwa2
		if (isBigDecimalField(receivedProductData, "AdditionalDiscount")) {
			INumber rabat = TNumbersFactory.createNumber(receivedProductData.getFieldBigDecimalValue("AdditionalDiscount"));			
			// Example: a discount of 15 has its decimal point moved two places left and is stored
			// as 0.0;0.15, zero gives 0.0;0.0, and an absent field leaves Rezerwa2 empty.
			String toTake = "0.0;0.0";
			if(!rabat.isZero()){
				toTake = "0.0;"+rabat.moveDecimalPoint(-2).toStringFormatted("0.00");
			}
			productData.addStringValue("Rezerwa2", toTake );
		} else {
			productData.addStringValue("Rezerwa2", "");
		}
		
		// NrDrukarki is set only for a printer number above zero.
		if (receivedProductData.getFieldIntegerValue("kitchenprinternumber").intValue() > 0){
			productData.addIntegerValue("NrDrukarki", receivedProductData.getFieldIntegerValue("kitchenprinternumber"));
		}
		
		productData.addIntegerValue("CenaOtwarta",  receivedProductData.getFieldIntegerValue("PriceModifyLevel").intValue());

		// The markers come in a fixed order, so both flags give @WR@QR; since the prefix is added
		// before truncating to 60, the end of a long Opis4 is cut to make room.
		String reserved0 = ""; 
		reserved0 +=  receivedProductData.getFieldBooleanValue("isWeightRequired") ? "@WR" : "";
		reserved0 += receivedProductData.getFieldBooleanValue("isQuantityRequired") ? "@QR" : "";
		// The flags go in front of Opis4, where the product's @WR and @QR markers are read back.
		productData.addStringValue("Opis4", trunk(reserved0 + productData.getFieldStringValue("Opis4"), 60));
		
		// Fixed values for every product, whatever the input: margin and surcharge options 1, zero
		// pack quantities and Rezerwa1 0;1.0.
		productData.addIntegerValue("OpcjaMarzy", 1);
		productData.addIntegerValue("OpcjaNarzutu", 1);
		productData.addBigDecimalValue("IleWZgrzewce", TNumbersFactory.ZERO.asBigDecimal());
		productData.addBigDecimalValue("IleWCalosci", TNumbersFactory.ZERO.asBigDecimal());
		
		productData.addStringValue("Rezerwa1",  
				"0;1.0");
		
		// GastroSet.Skladniki is handed to the product write as a table, without any check of its
		// rows.
		if (receivedProductData.hasField("GastroSet")) {
			UdrStruct hladamGastro = receivedProductData.getFieldStructValue("GastroSet");
			if (hladamGastro.hasField("Skladniki")) {
				UdrTable track = hladamGastro.getFieldTableValue("Skladniki");
				productData.addTableValue("Skladniki", track);
			}
		}
		
		// The product row is written before everything that keys on towId: its mapping row, the
		// Istw entry with a zero amount, categories, extra barcodes, package link and notes.
		int towId = TPcmTowar.writeOrUpdateTowar(productData, resource, licTag, false);
		addToIdsTable(products, receivedProductData.getFieldIdentifierValue("ProductId"), towId);
		TPcmTowar.addProductToIstw(towId, BigDecimal.ZERO, resource, false);
		
		// przypisz towar do katoegorii
		if(katId>0){
			// Every collected ParId and value pair is written, since the matched category holds
			// exactly those parameters.
			for (Map.Entry<Integer, Integer> currentCategory : tempMap.entrySet()) {
				TPcmTowar.writeProductCategory(towId, currentCategory.getKey(), currentCategory.getValue(), resource, false);
			}
		}
		// oraz umiesc w tabeli KodDod, wiec uruchom writeKodDod
		
		for (int i = 0; i < externalProductTable.getCount(); i++) {
			UdrStruct rec = (UdrStruct) externalProductTable.getValue(i);
			// Only non-default barcodes go to the extra barcode table, with Kolejnosc set to the
			// position in Barcodes plus one. Example: a default code at index 0 and an extra code
			// at index 1 give that extra code Kolejnosc 2.
			if (!rec.getFieldBooleanValue("IsDefault")) {
				TBasicUdrStruct additionalBarcodeData = new TBasicUdrStruct();
				additionalBarcodeData.addIntegerValue("TowId", towId);
				additionalBarcodeData.addIntegerValue("Kolejnosc", i+1);
				additionalBarcodeData.addIntegerValue("PoziomCen", rec.getFieldIntegerValue("PriceLevel"));
				additionalBarcodeData.addStringValue("Skrot", rec.getFieldStringValue("ProductName"));
				additionalBarcodeData.addStringValue("Kod",  rec.getFieldStringValue("Code"));
				additionalBarcodeData.addIntegerValue("PoziomCen", 1);
				additionalBarcodeData.addIntegerValue("PrefPLU", 0);	
				additionalBarcodeData.addBigDecimalValue("IleWKodzie",  rec.getFieldBigDecimalValue("Multiplier"));		
				TPcmTowar.writeKodDod(additionalBarcodeData, resource, false);
			}
		}
		// oraz powiaz je
		if (productData.hasField("OpakowanieId")) {
			// The link holds one product per package with Tandem 1, whether the package came from
			// PackageExternalId or was found or written above.
			TBasicUdrStruct linkList = new TBasicUdrStruct();
			linkList.addIntegerValue("TowId", towId);
			linkList.addIntegerValue("OpakId", productData.getFieldIntegerValue("OpakowanieId"));
			linkList.addBigDecimalValue("IleWOpak", TNumbersFactory.ONE.asBigDecimal());
			linkList.addIntegerValue("Tandem", 1);
			TPcmPowiazanie.writePowiazanie(linkList, resource, false);						
		}
		
		// Keys are note slot numbers from TPCMKolejnoscNotatek, and each entry is written after
		// the product row.
		HashMap<Integer,String> noteList = new HashMap<Integer, String>();
		
		if (receivedProductData.hasField("KitchenPrinterNumberTab")){
			UdrTable kitchenPrintTable = receivedProductData.getFieldTableValue("KitchenPrinterNumberTab");
			String kitchenNrs = "";
			// Printer numbers are joined with commas, so table values 1 and 3 give 1,3; each
			// element must be an Integer.
			for(int i = 0 ; i < kitchenPrintTable.getCount(); i +=1 ){	
				if(i > 0) kitchenNrs += ",";
				kitchenNrs +=((Integer)kitchenPrintTable.getValue(i)).toString();
			}
			noteList.put(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNrDrukarek.getWartosc(), kitchenNrs);
		}
			
		if (receivedProductData.hasField("Description5")) {
			noteList.put(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotNotatki.getWartosc(), receivedProductData.getFieldStringValue("Description5"));
		}
		if (receivedProductData.hasField("DanieNaWage")) {
			// DanieNaWage is stored as 1 or 0.
			noteList.put(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotDanieNaWage.getWartosc(), receivedProductData.getFieldBooleanValue("DanieNaWage")?"1":"0");
		}
		if (receivedProductData.hasField("ZestawJakoReceptura")) {
			noteList.put(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotZestawJakoReceptura.getWartosc(), receivedProductData.getFieldStringValue("ZestawJakoReceptura"));
		}
		// Gastronomy and catering notes are written only for the value 1.
		if (receivedProductData.hasField("UslugaGastronomiczna")) {
			if (receivedProductData.getFieldIntegerValue("UslugaGastronomiczna") == 1) noteList.put(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaGastronomiczna.getWartosc(), "1");
		}
		if (receivedProductData.hasField("UslugaCateringowa")) {
			if (receivedProductData.getFieldIntegerValue("UslugaCateringowa") == 1) noteList.put(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotUslugaCateringowa.getWartosc(), "1");
		}
		if (receivedProductData.hasField("GastroComments")) {
			String comment = "";
			UdrTable gastroTable = receivedProductData.getFieldTableValue("GastroComments");
			// Comments are joined with newlines before being split into notes.
			for (int i = 0; i < gastroTable.getCount(); i++) {
				if( i > 0) comment += "\n";
				comment += (String)gastroTable.getValue(i);
			}
			// komentarz dzielony na kolejne notatki po 255 znakow
			int notNumber = 0;
			// Each pass stores up to 255 more characters in slot kolnotAtrGastro0 plus notNumber:
			// 600 characters give 255, 255 and 90 in slots +0, +1 and +2, and an empty comment
			// fills no slot.
			while (comment.length() > 0) {
				if (comment.length() >= 255) {
					noteList.put(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro0.getWartosc()+notNumber, comment.substring(0, 255));
					comment = comment.substring(255);
				} else {
					noteList.put(Pcm72Notatki.TPCMKolejnoscNotatek.kolnotAtrGastro0.getWartosc()+notNumber, comment.substring(0, comment.length()));
					comment = "";
				}
				notNumber += 1;
			}
		}
		
		// zapisz notatki
		
		for (Integer key : noteList.keySet()) {
			String str = noteList.get(key);
			// A note whose source field held null is skipped, but an empty string is still
			// written.
			if( str != null )
				TPcmNotatki.writeNotatka(towId, key, str, resource, false);
		}

		// The caller, including the recursive package write, uses this TowId to link to the
		// product.
		return towId;
		
	}
	
}
