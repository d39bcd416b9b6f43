/*
 * Prepares all printable values of the daily report in the constructor and stores them in a map
 * keyed by section, row index and field name. The print template then reads them through getField
 * and getFieldRepeatable, which only build the key and look it up, returning empty text for any
 * key not stored. The VAT table is sorted by rate from highest to lowest, one row is stored per
 * totalizer, and the totals are summed in the same pass. Row counts come from the counters set in
 * the constructor.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter.IFPTotalizer;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Adapter danych raportu dobowego na drukarce fiskalnej
 * 
 * 
 */
class TAdapterFiscalDailyReport implements IDocumentPrintData {

	/**
	 * Section names are compared without regard to case in getSectionRepetitionY, but map keys are
	 * case-sensitive, so templates must use these exact spellings.
	 */
	private String ds_General = "ds_General";
	private String ds_ShopName = "ds_ShopName";
	private String ds_VatTable = "ds_VatTable";

	// hashmapa z wartosciami uzywana przy uzupelnianiu danych

	private HashMap<String, String> valMap = new HashMap<String, String>();
	/**
	 * Set in the constructor; they must match the number of rows stored under each section, or
	 * rows print empty.
	 */
	private int count_shopName = 0;
	private int count_vatLines = 0;

	TAdapterFiscalDailyReport(final IShopInfo info, IFPTotalizer[] totArray) {
		super();

		// /ds_General/uf_ShopName
		valMap.put(ds_General + "_uf_ShopName", info.getName().replace("\n", " "));

		// /ds_General/uf_ShopStreet
		valMap.put(ds_General + "_uf_ShopStreet", info.getUlicaDomLokal());

		// /ds_General/uf_ShopPostalCodeCity
		valMap.put(ds_General + "_uf_ShopPostalCodeCity", info.getMiastoPoczta());

		// /ds_General/uf_ShopPostalCode
		valMap.put(ds_General + "_uf_ShopPostalCode", info.getZIPCode());

		// /ds_General/uf_ShopCity
		valMap.put(ds_General + "_uf_ShopCity", info.getCity());

		// /ds_General/uf_ShopNip
		valMap.put(ds_General + "_uf_ShopNip", info.getNip());

		// podsekcja wielopoziomowa z nazwa sklepu
		// /ds_ShopName/_RN_/uf_ShopName
		String[] strshopName = TTools.wrapWordsToStrings(info.getName(), PRINTER_LINE_LEN);

		// Rows are stored under keys such as "ds_ShopName_0_uf_ShopName" and
		// "ds_ShopName_1_uf_ShopName".
		count_shopName = strshopName.length;
		for (int td = 0; td < strshopName.length; td++) {
			valMap.put("ds_ShopName" + "_" + td + "_uf_ShopName", strshopName[td]);
		}

		// sortowanie malejaco wg stawki VAT

		IFPTotalizer[] addTotalizerArrTmp = totArray;
		// The array passed in is sorted in place, since the variable refers to the caller's array.
		Arrays.sort(addTotalizerArrTmp, new Comparator<IFPTotalizer>() {
			@Override
			public int compare(IFPTotalizer o1, IFPTotalizer o2) {
				// Negating the comparison gives descending order, so negative rates come last.
				return -1 * o1.getVatRate().getValue().compareTo(o2.getVatRate().getValue());
			}
		});

		// /ds_VatTable/_RN_/if_VatRate
		// /ds_VatTable/_RN_/if_VatBrt
		// /ds_VatTable/_RN_/if_VatNet
		// /ds_VatTable/_RN_/if_VatVat
		count_vatLines = addTotalizerArrTmp.length;

		INumber vatSRFull = TNumbersFactory.ZERO;

		INumber vatSRNet = TNumbersFactory.ZERO;

		INumber vatSRVat = TNumbersFactory.ZERO;

		for (int td = 0; td < addTotalizerArrTmp.length; td++) {

			INumber curVatSRFull = addTotalizerArrTmp[td].getTotalBrutto();
			INumber curVatSRVat = addTotalizerArrTmp[td].getTotalVat();
			// Net is derived as gross minus VAT; gross 123.00 with VAT 23.00 gives net 100.00.
			INumber curVatSRNet = curVatSRFull.subtract(curVatSRVat);

			String vatRate = "";

			// A negative rate prints as "---" instead of a number.
			if (!addTotalizerArrTmp[td].getVatRate().getValue().isNegative())
				vatRate = addTotalizerArrTmp[td].getVatRate().getValue().toStringFormatted("0.00");
			else
				vatRate = "---";

			// Keys follow "ds_VatTable_<row>_<field>", matching what getFieldRepeatable builds.
			valMap.put(ds_VatTable + "_" + td + "_" + "if_VatRate", vatRate);
			valMap.put(ds_VatTable + "_" + td + "_" + "if_VatBrt", curVatSRFull.toStringFormatted("0.00"));
			valMap.put(ds_VatTable + "_" + td + "_" + "if_VatNet", curVatSRNet.toStringFormatted("0.00"));
			valMap.put(ds_VatTable + "_" + td + "_" + "if_VatVat", curVatSRVat.toStringFormatted("0.00"));

			vatSRFull = vatSRFull.add(curVatSRFull);
			vatSRNet = vatSRNet.add(curVatSRNet);
			vatSRVat = vatSRVat.add(curVatSRVat);
		}

		// Totals are stored under row 0, so the template reads them as repeatable fields with
		// indexY 0.
		valMap.put(ds_VatTable + "_0_" + "uf_SumVatBrt", vatSRFull.toStringFormatted("0.00"));
		valMap.put(ds_VatTable + "_0_" + "uf_SumVatNet", vatSRNet.toStringFormatted("0.00"));
		valMap.put(ds_VatTable + "_0_" + "uf_SumVatVat", vatSRVat.toStringFormatted("0.00"));

		// /ds_General/uf_DocDate
		valMap.put(ds_General + "_uf_DocDate", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy"));
	}

	private static final int PRINTER_LINE_LEN = 32;

	// //////////////////////////////////////////////////////////////////////////
	// Metody IDocumentPrintData

	/**
	 * Pobranie wartosci pola z repozytorium danych
	 */
	@Override
	public String getField(String dataSectionName, String fieldName) {
		// Single fields use "<section>_<field>", e.g. "ds_General_uf_ShopNip".
		String dbFullFiledName = dataSectionName + "_" + fieldName;
		String value = valMap.get(dbFullFiledName);
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * Pobranie wartosci pola z repozytorium danych
	 */
	@Override
	public String getFieldRepeatable(String dataSectionName, int indexY, int indexX, String fieldName) {
		// Row fields use "<section>_<row>_<field>", so a row at or beyond the stored count returns
		// empty text.
		String dbFullFiledName = dataSectionName + "_" + indexY + "_" + fieldName;
		String value = valMap.get(dbFullFiledName);
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * Pobranie liczby powtorzen sekcji
	 */
	@Override
	public int getSectionRepetitionY(String dataSectionName) {
		// pobranie liczby powtorzen
		if (dataSectionName.compareToIgnoreCase(ds_General) == 0)
			return 1;
		else if (dataSectionName.compareToIgnoreCase(ds_ShopName) == 0)
			return count_shopName;
		else if (dataSectionName.compareToIgnoreCase(ds_VatTable) == 0)
			return count_vatLines;
		else
			return 1;

	}

	/**
	 * Pobranie liczby powtorzen sekcji w poziomie
	 */
	@Override
	public int getSectionRepetitionX(String dataSectionName) {
		// pobranie liczby powtorzen
		return 1;
	}

	/**
	 * Informacja o tym czy okreslona podsekcja jest wyswietlana
	 */
	@Override
	public boolean isSubsectionVisible(String subsectionPath) {
		// ... wszystkie podsekcje OK
		return true;
	}

	/**
	 * Pobranie obrazka o podanej nazwie z repozytorium danych
	 */
	@Override
	public Image getImage(String dataSectionName, String imageName) {
		// nie dotyczy
		return null;
	}
}
