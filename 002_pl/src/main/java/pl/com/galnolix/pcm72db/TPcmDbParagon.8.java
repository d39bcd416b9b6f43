package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.retail.vatrate.ISingleVatRateInfo;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.retail.vatrate.IVatRateValuesTab;
import pl.com.galnolix.retail.vatrate.TRetailVatRateFactory;
import pl.com.galnolix.retail.vatrate.VatRateInvalidParameterException;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbParagon {
	
	public enum TPcmSpecStawkaVat {ssvStandard, ssvTaxFree, ssvZeroTechniczne};
	
	/**
	 * Sums warehouse netto (unit netto from the map times quantity) and its VAT over the receipt
	 * lines. With nieZwracaj set, return lines are left out. Returns a struct holding nettoMag and
	 * podatekMag.
	 */
	public static UdrStruct fillMag(UdrTable paragonDet, PcmRetailDocAspects aspects, HashMap<Integer, INumber> netto, boolean nieZwracaj) throws UdrException, ESqlDbException {
		INumber nettoMag = TNumbersFactory.ZERO;
		INumber podatekMag = TNumbersFactory.ZERO;
		for (int i=0; i < paragonDet.getCount(); i++) {
			UdrStruct paragonDetRec = (UdrStruct) paragonDet.getValue(i);
			if (nieZwracaj) {
				if (paragonDetRec.getFieldBooleanValue("isReturn")) {
					continue;
				}
			};
			int towId = aspects.getKeyMapping().getPcmTowId(paragonDetRec.getFieldStringValue("ProductExtId"));
			INumber quantity = TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("Quantity"));
	        boolean taxFree = paragonDetRec.getFieldBooleanValue("VatRateTaxFree");
			INumber stawkaVat = TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("VatRateValue"));
			INumber lnetto = netto.get(towId);
			// A product with no warehouse netto price counts as zero, so it adds nothing to either
			// netto or VAT.
			if (lnetto == null) {
				lnetto = TNumbersFactory.ZERO;
			}
			else {
				// The unit netto is rounded to 2 places before it is multiplied only when the
				// price rounding aspect is 1. Otherwise the full precision is multiplied and only
				// the line total is rounded. For example, 1.234 times 3 gives 3.70 after rounding,
				// but 1.23 times 3 gives 3.69.
				if (aspects.getPriceRounding() == 1) {
			    	lnetto = lnetto.round(2);
				}
			}
			lnetto = lnetto.multiply(quantity);
			if (paragonDetRec.getFieldBooleanValue("isReturn")) {
				// A return line counts against the totals. It is rounded first and then negated,
				// so the amount is the same size as an equal sale line.
				lnetto = lnetto.round(2).negate();
			}
			else {
				lnetto = lnetto.round(2);
			}
			nettoMag = nettoMag.add(lnetto);
			INumber podatek = computeVatFromNetto(getVatType(taxFree, stawkaVat.asBigDecimal()), stawkaVat, lnetto);
			// The running VAT total is rounded to 2 places after each line, so it can drift from
			// the VAT of the summed netto by a cent per line.
			podatekMag = podatekMag.add(podatek).round(2);
		}
		TBasicUdrStruct uMag = new TBasicUdrStruct();
		uMag.addBigDecimalValue("podatekMag", podatekMag.asBigDecimal());
		uMag.addBigDecimalValue("nettoMag", nettoMag.asBigDecimal());
		return uMag;
	}

	/**
	 * Builds a brutto-based VAT table from the receipt line prices times quantity, rounded to 2
	 * places, with returns negated. With nieZwracaj set, return lines are left out.
	 */
	public static IVatRateValuesTab fillDet(UdrTable paragonDet, boolean nieZwracaj, IEventJournal eventLog) throws UdrException {
		IVatRateValuesTab vatValues = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
		for (int i = 0; i < paragonDet.getCount(); i++) {
			UdrStruct paragonDetRec = (UdrStruct) paragonDet.getValue(i);
			boolean isReturn = paragonDetRec.getFieldBooleanValue("isReturn");
			if (nieZwracaj) {
				if (isReturn) {
					continue;
				}
        	}
			
			boolean tax_free = paragonDetRec.getFieldBooleanValue("VatRateTaxFree");
        	INumber quantity = UdrGetter.getFieldAsNumber(paragonDetRec, "Quantity");
        	INumber vat_value = UdrGetter.getFieldAsNumber(paragonDetRec, "VatRateValue");
        	INumber price = UdrGetter.getFieldAsNumber(paragonDetRec, "BasePrice");
        	// SellPrice, when present, replaces BasePrice. The price is taken as gross, because
        	// the table sums on a brutto base.
        	if (paragonDetRec.getFieldObjectValue("SellPrice") != null) {
        		price = UdrGetter.getFieldAsNumber(paragonDetRec, "SellPrice");
        	}
        	price = price.multiply(quantity).round(2);
        	if (isReturn) {
        		price = price.negate();
        	}
        	IVatRate vatRate = TRetailVatRateFactory.createVatRate();
        	vatRate.setTaxFree(tax_free);
        	// A line with an invalid VAT rate is logged and left out of the totals, and the rest
        	// of the receipt is still processed.
        	try {
        		// A tax-free rate carries no numeric value, so only taxed lines get one.
        		if (!tax_free) {
        			vatRate.setNumericValue(vat_value);
        		}
				vatValues.addVatLevelValue(vatRate, price);
			}
			catch (VatRateInvalidParameterException e) {
				if (eventLog != null) {
					eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
				}
				else {
					e.printStackTrace(System.err);
				}
			}
		}
		TBasicUdrStruct uDet = new TBasicUdrStruct();
		uDet.addBigDecimalValue("podatekDet", vatValues.getTotalVat().round(2).asBigDecimal());
		uDet.addBigDecimalValue("nettoDet", vatValues.getTotalNetto().round(2).asBigDecimal());
		return vatValues;
	}

	/**
	 * Builds one row per VAT level at warehouse netto prices. Each row holds the PCM stawka code,
	 * Netto and Podatek.
	 */
	public static TBaseUdrTable wyliczRozbicieDokWCenachMag(UdrTable paragonDet, PcmRetailDocAspects aspects, HashMap<Integer, INumber> netto, boolean nieZwracaj, IEventJournal eventLog) throws Exception {
		IVatRateValuesTab vatValuesNetto = TRetailVatRateFactory.createVatRateValuesTabBaseNetto();
		IVatRateValuesTab vatValuesBrutto = TRetailVatRateFactory.createVatRateValuesTabBaseBrutto();
		for (int i=0; i < paragonDet.getCount(); i++) {
			UdrStruct paragonDetRec = (UdrStruct) paragonDet.getValue(i);
			boolean isReturn = paragonDetRec.getFieldBooleanValue("isReturn");
			if (nieZwracaj) {
				if (isReturn) {
					continue;
				}
        	}
			int towId = aspects.getKeyMapping().getPcmTowId(paragonDetRec.getFieldStringValue("ProductExtId"));
			INumber quantity = TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("Quantity"));
	        boolean taxFree = paragonDetRec.getFieldBooleanValue("VatRateTaxFree");
			INumber stawkaVat = TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("VatRateValue"));
			INumber lnetto = netto.get(towId);
			if (lnetto == null) {
				lnetto = TNumbersFactory.ZERO;
			}
			lnetto = lnetto.multiply(quantity).round(2);
			if (isReturn) {
        		lnetto = lnetto.negate();
        	}
        	IVatRate vatRate = TRetailVatRateFactory.createVatRate();
        	vatRate.setTaxFree(taxFree);
        	vatRate.setExternalId(paragonDetRec.getFieldStringValue("VatRateExtId"));
        	try {
        		if (!taxFree) {
        			vatRate.setNumericValue(stawkaVat);
        		}
				vatValuesNetto.addVatLevelValue(vatRate, lnetto);
				// Only tax-free lines go into the brutto table, fed with their TotalBrutto. A
				// tax-free level has no rate, so its netto here is expected to equal the brutto.
				if (taxFree) {
					IVatRate vatRate2 = TRetailVatRateFactory.createVatRate();
					vatRate2.setTaxFree(taxFree);
					vatRate2.setExternalId(paragonDetRec.getFieldStringValue("VatRateExtId"));
					vatValuesBrutto.addVatLevelValue(vatRate2, TNumbersFactory.createNumber(paragonDetRec.getFieldBigDecimalValue("TotalBrutto")));
				}
			}
			catch (VatRateInvalidParameterException e) {
				if (eventLog != null) {
					eventLog.logEvent(Level.SEVERE, e.getMessage(), e);
				}
				else {
					e.printStackTrace(System.err);
				}
			}
		}
		TBaseUdrTable rozbicieDokList = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		for (int i=0; i < vatValuesNetto.getVatLevelsCount(); i++) {
			ISingleVatRateInfo vatInfo = vatValuesNetto.getVatLevelInfo(i);
			TBasicUdrStruct rozbicieDokRec	= new TBasicUdrStruct();		
			int stawka = aspects.getKeyMapping().getPcmStawka(vatInfo.getVatRate().getExternalId());
			rozbicieDokRec.addIntegerValue("Stawka", stawka);
			rozbicieDokRec.addBigDecimalValue("Netto", vatInfo.getNetto().asBigDecimal());
			rozbicieDokRec.addBigDecimalValue("Podatek", vatInfo.getVat().asBigDecimal());
			// Code -1 is the tax-free stawka. That row also carries NettoDet and PodatekDet taken
			// from the whole brutto table, which holds only tax-free lines, so these are tax-free
			// totals from TotalBrutto.
			if (stawka == -1) {
				rozbicieDokRec.addBigDecimalValue("NettoDet", vatValuesBrutto.getTotalNetto().asBigDecimal());
				rozbicieDokRec.addBigDecimalValue("PodatekDet", vatValuesBrutto.getTotalVat().asBigDecimal());
			}
			rozbicieDokList.addElement(rozbicieDokRec);
		}
		return rozbicieDokList;
	}

	/**
	 * Returns seconds since midnight, for example 01:02:03 gives 3723.
	 */
	private static Integer createParam3(IDateTime t) {
        int time = t.getHour() * 3600 + t.getMinute() * 60 + t.getSecond();
        return new Integer(time);
	}
	/**
	 * kolejnosc is the 1-based position in the PPM table, so lines without a petrol transaction
	 * leave gaps in the numbering.
	 */
	public static void fillPartiaPetrolInfo(ArrayList<Pcm72Partia> partieList, UdrTable paragonDetPPM, PcmRetailDocAspects aspects) throws UdrException {
		for (int i=0; i < paragonDetPPM.getCount(); i++) {
			UdrStruct paragonDetPPMRec = (UdrStruct) paragonDetPPM.getValue(i);
			Pcm72Partia partia = fillPartiaPetrolInfoOneRec(paragonDetPPMRec, aspects);
			if (partia != null) {
				partia.setKolejnosc(i+1);
				partieList.add(partia);
			}
		}
	}

	/**
	 * Returns null unless the record has a petrolTransaction field. The transaction goes into
	 * cecha1, and the batch has type 1 with nothing remaining.
	 */
	public static Pcm72Partia fillPartiaPetrolInfoOneRec(UdrStruct paragonDetPPMRec, PcmRetailDocAspects aspects) throws UdrException {
		if (paragonDetPPMRec.hasField("petrolTransaction")) {
			Pcm72Partia partia = new Pcm72Partia();
			try {
				partia.setTowId(aspects.getKeyMapping().getPcmTowId(paragonDetPPMRec.getFieldStringValue("ProductExtId")));
			} catch (ESqlDbException e) {
				throw new UdrException(e.getMessage(), e);
			};
			partia.setCecha1(paragonDetPPMRec.getFieldStringValue("petrolTransaction"));
			partia.setCecha2("");
			partia.setTypPartii(1);
			partia.setPozostalo(TNumbersFactory.ZERO);
			partia.setDataWazn(TDateTimeFactory.createDateTime());
			return partia;
		}
		return null;
	}

	/**
	 * Only the standard rate converts between brutto and netto. Tax-free and technical-zero rates
	 * return the input unchanged. On an invalid rate the result is null.
	 */
	public static BigDecimal computeNettoFromBrutto(TPcmSpecStawkaVat stawkaSpec, BigDecimal stawka, BigDecimal brutto) {
		BigDecimal netto = null;
		if (stawkaSpec == TPcmSpecStawkaVat.ssvStandard) {
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			try {
				vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));
				netto = vatRate.computeNettoFrom(TNumbersFactory.createNumber(brutto)).asBigDecimal();
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}
		else {
			netto = brutto;
		}
		return netto;
	}

	public static BigDecimal computeBruttoFromNetto(TPcmSpecStawkaVat stawkaSpec, BigDecimal stawka, BigDecimal netto) {
		BigDecimal brutto = null;
		if (stawkaSpec == TPcmSpecStawkaVat.ssvStandard) {
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			try {
				vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));
				brutto = vatRate.computeBruttoFrom(TNumbersFactory.createNumber(netto)).asBigDecimal();
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}
		else {
			brutto = netto;
		}
		return brutto;
	}

	/**
	 * Non-standard rates give zero VAT. On an invalid rate the result is null.
	 */
	public static INumber computeVatFromNetto(TPcmSpecStawkaVat stawkaSpec, INumber stawka, INumber netto) {
		INumber podatek = null;
		if (stawkaSpec == TPcmSpecStawkaVat.ssvStandard) {
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			try {
				vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));
				podatek = vatRate.computeVatFromNetto(netto);
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}
		else {
			podatek = TNumbersFactory.ZERO;
		}
		return podatek;
	}

	@SuppressWarnings("unused")
	private static BigDecimal computeVatFromBrutto(TPcmSpecStawkaVat stawkaSpec, BigDecimal stawka, BigDecimal brutto) {
		BigDecimal podatek = null;
		if (stawkaSpec == TPcmSpecStawkaVat.ssvStandard) {
			IVatRate vatRate = TRetailVatRateFactory.createVatRate();
			try {
				vatRate.setNumericValue(TNumbersFactory.createNumber(stawka));
				podatek = vatRate.computeVatFromBrutto(TNumbersFactory.createNumber(brutto)).asBigDecimal();
			} catch (VatRateInvalidParameterException e) {
				e.printStackTrace();
			}
		}
		else {
			podatek = new BigDecimal(0);
		}
		return podatek;
	}

	/**
	 * The resource is released only for repeatable fetch. The finally block makes sure it is
	 * released even when the write throws.
	 */
	public static void writeToDokKasa(int kasaid, int dokid, ISqlDbResource paragon, boolean repeatableFetch) throws UdrException, ESqlDbException {
		try {
			TPcmDokKasa.writeDokKasa(dokid, kasaid, paragon, false);
		} finally {
			if (repeatableFetch)
				paragon.release();
		}		
	}

	/**
	 * Without licensed add-ons, every document is number 1 within the day.
	 */
	private static int getNextInDay(IDateTime date, ISqlDbResource pcmDB, boolean licencjonowaneDowatki) throws ESqlDbException, UdrException {
		int nextnrdok = 1;
		if (licencjonowaneDowatki) {
			nextnrdok = TPcmDok.nowyKolejnyWDniu(date, pcmDB, false);
		}
		return nextnrdok;
	}

	/**
	 * A docNumber already present as a String is used as it is. Otherwise the number is built from
	 * the counter format and the SystemNumber.
	 */
	public static String getNrDokUpdateCounter(UdrStruct RCD, ISqlDbResource dbConn2, int docType,
			int magid, IDateTime docDate, int posId2, Integer bdokid) throws ESqlDbException, UdrException {
		if (RCD.hasField("docNumber")) {
			if (RCD.getFieldObjectValue("docNumber") != null &&
			    RCD.getFieldObjectValue("docNumber") instanceof String) {
				return RCD.getFieldStringValue("docNumber");
			}
		}
		int systemNumber = UdrGetter.getFieldAsInt(RCD, "SystemNumber");
		return getNrDokUpdateCounter(dbConn2, docType, magid, docDate, posId2, bdokid, systemNumber);
	}

	public static String getNrDokUpdateCounter(ISqlDbResource dbConn2, int docType, int magid,
			IDateTime docDate, Integer posId2, Integer bdokid,
			int systemNumber) throws ESqlDbException, UdrException {
		
		// When bdokid names an existing Dok row, its stored NrDok is returned and no new number is
		// formatted.
		if (bdokid != null)
			{
			UdrStruct dokStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
					dbConn2, 
					"SELECT NrDok FROM Dok WHERE DokId = :dokid", 
					TSqlDbNamedFactory.createOneIntParamList("dokid", bdokid), 
					null,
					false);
			if (dokStruct != null)
				{
				return dokStruct.getFieldObjectValue("NrDok").toString();
				}
			}
		
		int nrSklepu = -1;
		UdrStruct dokZewnetrzConfigStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
				dbConn2, 
				"select NrSklepu from Sklep where MagId="+Integer.toString(magid), 
				TSqlDbNamedFactory.createEmptyParamList(), 
				null,
				false);
		if (dokZewnetrzConfigStruct != null) {
			nrSklepu = dokZewnetrzConfigStruct.getFieldIntegerValue("NrSklepu");
		}
		// The counter is read with the update flag true, so every call that reaches this point
		// advances it.
		UdrStruct dokFormatStruct = TPcmNumDok.readFormatAndCounter(dbConn2, docType, magid, true, false);
		int docnr = 0;
		// A positive systemNumber overrides bdokid as the receipt number. With neither set, the
		// number is 0.
		if (bdokid != null)
			{
			docnr = bdokid;
			}
		if (systemNumber > 0)
			{
			docnr = systemNumber;
			}
		
		IDocumentNumberFormatData data = TDocumentNumberFormatter.createDocumentFormatData();
		data.setDocumentCounter(dokFormatStruct.getFieldIntegerValue("counter"));
		data.setDocumentCounterByMag(dokFormatStruct.getFieldIntegerValue("countermag"));
		data.setDocumentDate(docDate);
		data.setPosNumber(posId2);
		data.setReceiptSystemNumber(docnr);
		// The shop number is set only when a Sklep row for the warehouse gives a positive
		// NrSklepu.
		if (nrSklepu > 0)
			{
			data.setShopNumber(nrSklepu);
			}
		return TDocumentNumberFormatter.createDocumentNumber(dokFormatStruct.getFieldStringValue("format"), data);
	}

	private static int typePaymentFormPosToMarket(int typeForm) {
		// maps a POS payment form type to the matching market payment type code
		int type = 0;
		switch (typeForm) {
		case 1: type = 3;
		        break;
		case 2: type = 3;
		        break;
		case 3: type = 2;
		        break;
		case 4: type = 4;
		        break;
		case 5: type = 1;
		        break;
		case 6: type = 4;
		        break;
		}
		return type;
	}

	private static void writeToRozbicieDok(int dokid, UdrTable paragonVat,
			ISqlDbResource paragon, PcmRetailDocAspects aspects, IVatRateValuesTab vatRates) throws Exception {
		for (int i = 0; i < paragonVat.getCount(); i++) {
			TBasicUdrStruct rozbicieDokRec = new TBasicUdrStruct();
			UdrStruct paragonVatRec = (UdrStruct) paragonVat.getValue(i);
			rozbicieDokRec.addIntegerValue("dokid", dokid);
			rozbicieDokRec.addIntegerValue("stawka", aspects.getKeyMapping().getPcmStawka(paragonVatRec.getFieldStringValue("VatRateExtId")));
			rozbicieDokRec.addBigDecimalValue("Netto", paragonVatRec.getFieldBigDecimalValue("netto"));
			rozbicieDokRec.addBigDecimalValue("Podatek", paragonVatRec.getFieldBigDecimalValue("vat"));
			rozbicieDokRec.addBigDecimalValue("NettoDet", paragonVatRec.getFieldBigDecimalValue("netto"));
			rozbicieDokRec.addBigDecimalValue("PodatekDet", paragonVatRec.getFieldBigDecimalValue("vat"));
			ISingleVatRateInfo vatLevelInfo = null;
			for (int j=0; j < vatRates.getVatLevelsCount(); j++) {
				vatLevelInfo = vatRates.getVatLevelInfo(j);
				// A tax-free level matches only the stawka code -1; any other level matches when
				// its rate times 100, cut to an int, equals the code, so 0.23 gives 23. The loop
				// leaves vatLevelInfo null when no level matches.
				if ((vatLevelInfo.getVatRate().isTaxFree() && 
						rozbicieDokRec.getFieldIntegerValue("Stawka") == -1) || 
					(vatLevelInfo.getVatRate().getNumericValue().moveDecimalPoint(2)).asInt() == 
					                     		rozbicieDokRec.getFieldIntegerValue("Stawka")) {
					break;
				}
				else {
					vatLevelInfo = null;
				}
			}
			if (vatLevelInfo != null) {
				// Adding the same field names again replaces the values taken from paragonVat, so
				// the totals computed from the lines win when a level is found.
				rozbicieDokRec.addBigDecimalValue("NettoDet", vatLevelInfo.getNetto().asBigDecimal());
				rozbicieDokRec.addBigDecimalValue("PodatekDet", vatLevelInfo.getVat().asBigDecimal());
			}
			TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRec, paragon, false, aspects.getLogger(), false);
		};
	}

	private static void writeToRozbicieDok(int dokid, UdrTable rozbicieDokList,
			UdrTable paragonVat, ISqlDbResource paragon,
			PcmRetailDocAspects aspects, IVatRateValuesTab vatRates) throws Exception {
		for (int i=0; i < paragonVat.getCount(); i++) {
			TBasicUdrStruct rozbicieDokRec = new TBasicUdrStruct();
			UdrStruct paragonVatRec = (UdrStruct) paragonVat.getValue(i);
			rozbicieDokRec.addIntegerValue("dokid", dokid);
			int stawka = aspects.getKeyMapping().getPcmStawka(paragonVatRec.getFieldStringValue("VatRateExtId"));
			rozbicieDokRec.addIntegerValue("stawka", stawka);
			BigDecimal netto = TNumbersFactory.ZERO.asBigDecimal();
			BigDecimal podatek = TNumbersFactory.ZERO.asBigDecimal();
			for (int j=0; j < rozbicieDokList.getCount(); j++) {
				UdrStruct rozbicieDokRec2 = (UdrStruct) rozbicieDokList.getValue(j);
				// The first row with the same stawka code wins. With no match, Netto and Podatek
				// stay zero.
				if (stawka == rozbicieDokRec2.getFieldIntegerValue("Stawka")) {
					netto = rozbicieDokRec2.getFieldBigDecimalValue("Netto");
					podatek = rozbicieDokRec2.getFieldBigDecimalValue("Podatek");
					break;
				}
			}
			rozbicieDokRec.addBigDecimalValue("Netto", netto);
			rozbicieDokRec.addBigDecimalValue("Podatek", podatek);
			rozbicieDokRec.addBigDecimalValue("NettoDet", paragonVatRec.getFieldBigDecimalValue("netto"));
			rozbicieDokRec.addBigDecimalValue("PodatekDet", paragonVatRec.getFieldBigDecimalValue("vat"));
			ISingleVatRateInfo vatLevelInfo = null;
			for (int j=0; j < vatRates.getVatLevelsCount(); j++) {
				vatLevelInfo = vatRates.getVatLevelInfo(j);
				// A tax-free level matches only the stawka code -1; any other level matches when
				// its rate times 100, cut to an int, equals the code, so 0.08 gives 8. On no match
				// vatLevelInfo ends null and the paragonVat values set just above stay in NettoDet
				// and PodatekDet.
				if ((vatLevelInfo.getVatRate().isTaxFree() &&
						rozbicieDokRec.getFieldIntegerValue("Stawka") == -1) || 
					(vatLevelInfo.getVatRate().getNumericValue().moveDecimalPoint(2)).asInt() == 
					                     		rozbicieDokRec.getFieldIntegerValue("Stawka")) {
					break;
				}
				else {
					vatLevelInfo = null;
				}
			}
			if (vatLevelInfo != null) {
				rozbicieDokRec.addBigDecimalValue("NettoDet", vatLevelInfo.getNetto().asBigDecimal());
				rozbicieDokRec.addBigDecimalValue("PodatekDet", vatLevelInfo.getVat().asBigDecimal());
			}
			TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRec, paragon, false, aspects.getLogger(), false);
		};
		// Second pass: writes the warehouse-price levels that no paragonVat row has already
		// covered. A level with a matching stawka was written by the first loop and is skipped
		// here.
		for (int i=0; i < rozbicieDokList.getCount(); i++) {
			TBasicUdrStruct rozbicieDokRec = new TBasicUdrStruct();
			UdrStruct rozbicieDokRec2 = (UdrStruct) rozbicieDokList.getValue(i);
			rozbicieDokRec.addIntegerValue("dokid", dokid);
			int stawka2 = rozbicieDokRec2.getFieldIntegerValue("Stawka");
			rozbicieDokRec.addIntegerValue("stawka", stawka2);
			rozbicieDokRec.addBigDecimalValue("Netto", rozbicieDokRec2.getFieldBigDecimalValue("netto"));
			rozbicieDokRec.addBigDecimalValue("Podatek", rozbicieDokRec2.getFieldBigDecimalValue("podatek"));
			boolean found = false;
			for (int j=0; j < paragonVat.getCount(); j++) {
				UdrStruct paragonVatRec = (UdrStruct) paragonVat.getValue(j);
				if (stawka2 == aspects.getKeyMapping().getPcmStawka(paragonVatRec.getFieldStringValue("VatRateExtId"))) {
					found = true;
					break;
				}
			}
			if (found)
				continue;
			// Only levels that got NettoDet in wyliczRozbicieDokWCenachMag, that is the tax-free
			// -1 level, are written here. Their PodatekDet is zero because tax-free carries no
			// VAT.
			if (rozbicieDokRec2.hasField("NettoDet")) {
				rozbicieDokRec.addBigDecimalValue("NettoDet", rozbicieDokRec2.getFieldBigDecimalValue("NettoDet"));
				rozbicieDokRec.addBigDecimalValue("PodatekDet", TNumbersFactory.ZERO.asBigDecimal());
				TPcmRozbicieDok.writeRozbicieDok(rozbicieDokRec, paragon, false, aspects.getLogger(), false);
			};
		}
		
	}

}
