package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import pl.com.galnolix.pcm72dataexchange.KeyMapping;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.pcm72dataexchange.TPcmZapisParagonu;
import pl.com.galnolix.retail.product.IProduct;
import pl.com.galnolix.retail.product.TRetailProductFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbParagon {

	/**
	 * Builds one semicolon-separated record per payment-form value, flattening every nested
	 * "PaymentForms" entry of every outer payment form into a single list. Each record has 13
	 * fields in fixed order; the receiving side reads them by position, so the order in both
	 * branches must match.
	 */
	public static ArrayList<Pcm72TekstDok> createTekstDokFormyPlatnosciLista(UdrTable paymentFormsTable, KeyMapping keyMapping, boolean bezMapowania) throws UdrException, ESqlDbException
	{
		String formatNum = "0.00";
		ArrayList<String> tresciZapisow = new ArrayList<>();
		for (int i = 0; i < paymentFormsTable.getCount(); i++) {

			UdrStruct paymentForm = (UdrStruct)paymentFormsTable.getValue(i);

			INumber curRate = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("CurrencyRate"));
			INumber pfDiff = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Total"));
			INumber pfDiffCur = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("TotalInCurrency"));
			INumber rstVal = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("Change"));
			INumber surChVal = TNumbersFactory.createNumber(paymentForm.getFieldBigDecimalValue("ChangeInCurrency"));

			boolean isSurplusDefault = paymentForm.getFieldBooleanValue("isdefault");
			int nWalta = 0;
			// When mapping is skipped, the currency id and the payment-form id stay 0 and no
			// KeyMapping lookup is made, so keyMapping may be null in that mode.
			if (!bezMapowania) {
				nWalta = keyMapping.getPcmWalId(paymentForm.getFieldStringValue("CurrencyExtId"));
			}
			String sWal = paymentForm.getFieldStringValue("CurrencyCode");


			final UdrTable paymentFormValuesList = paymentForm.getFieldTableValue("PaymentForms");
			for (int j = 0; j < paymentFormValuesList.getCount(); j++) {
				UdrStruct paymentFormValue = (UdrStruct)paymentFormValuesList.getValue(j);

				INumber pfValue = TNumbersFactory.createNumber(paymentFormValue.getFieldBigDecimalValue("Value"));
				INumber pfValueCur = TNumbersFactory.createNumber(paymentFormValue.getFieldBigDecimalValue("valueInCurrency"));
				int pfValType = paymentFormValue.getFieldIntegerValue("paymentformtype");
				String pfDescr = paymentFormValue.getFieldStringValue("Description");
				int nForma = 0;
				if (!bezMapowania) {
					String extId = paymentFormValue.getFieldStringValue("paymentformextid");
					nForma = keyMapping.getPcmPlatId(extId);
				}

				boolean isCash = (pfValType == 0);
				String pfType = PF_TypeToType(pfValType);
				String zapis;
				// Only type 0 records carry the real change amounts; all other types write fixed
				// "0.00" for both change fields but keep the remaining fields identical.
				if (isCash) {
					zapis = formaPlatnosciTekstDok(  pfType, formatNum, curRate, pfDiff, pfDiffCur, rstVal, surChVal, isSurplusDefault, nWalta, sWal, pfValue, pfValueCur, pfDescr, nForma);
				} else {
					zapis = String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
						pfType,
						pfValue.toStringFormatted(formatNum),
						pfValueCur.toStringFormatted(formatNum),
						String.valueOf(nForma),
						sWal,
						String.valueOf(nWalta),
						isSurplusDefault ? "1":"0",
						"0.00",//rostValCur
						"0.00",//rstVal
						curRate.toStringFormatted(formatNum),
						pfDiffCur.toStringFormatted(formatNum),
						pfDiff.toStringFormatted(formatNum),
						pfDescr
					);
				}
				tresciZapisow.add(zapis);
			}
		}
		// Record numbers start at 1000 and rise by one in input order, so three values become
		// 1000, 1001 and 1002. An empty table gives an empty list.
		int nR = 1000;
		ArrayList<Pcm72TekstDok> lista = new ArrayList<>();
		for (String tz: tresciZapisow) {
			lista.add(new Pcm72TekstDok(tz, nR++));
		}
		return lista;
	}

	private static String formaPlatnosciTekstDok(String nType, String formatNum, INumber curRate, INumber pfDiff, INumber pfDiffCur, INumber rstVal, INumber surChVal, boolean isSurplusDefault,
			int nWalta, String sWal, INumber pfValue, INumber pfValueCur, String pfDescr, int nForma)
	{
		String cashRecord = String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
				nType,
				pfValue.toStringFormatted(formatNum),
				pfValueCur.toStringFormatted(formatNum),
				String.valueOf(nForma),
				sWal,
				String.valueOf(nWalta),
				isSurplusDefault ? "1":"0",
				surChVal.toStringFormatted(formatNum),
				rstVal.toStringFormatted(formatNum),
				curRate.toStringFormatted(formatNum),
				pfDiffCur.toStringFormatted(formatNum),
				pfDiff.toStringFormatted(formatNum),
				pfDescr
		);
		return cashRecord;
	}

	/**
	 * Maps types 0 to 6 to two-digit codes ("3" becomes "03"); any other value, including
	 * negatives, falls back to "00", the same code as cash.
	 */
	private static String PF_TypeToType(int paymentFormType) {
		String nType = "00";
		switch (paymentFormType) {
		case 0:
			nType = "00";
			break;
		case 1:
			nType = "01";
			break;
		case 2:
			nType = "02";
			break;
		case 3:
			nType = "03";
			break;
		case 4:
			nType = "04";
			break;
		case 5:
			nType = "05";
			break;
		case 6:
			nType = "06";
			break;
		}
		return nType;
	}

	/**
	 * Returns an empty string for null so that concatenation never writes the word "null".
	 */
	private static String stringOrNull(String val) {
		if (val != null) {
			return val;
		}
		return "";
	}


	/**
	 * Changes stock for every sold line, then returns prices read by wczytajCeneMag; the unit
	 * costs collected in pcmProdBuyPrice are not what is returned. Any failure, including
	 * unchecked ones, is rethrown as ESqlDbException with the original as its cause.
	 */
	private static HashMap<Integer, INumber> updateIstw(UdrTable salesProductsList, int storeId, boolean bAllowNegativeStock, PcmRetailDocAspects docAspect, boolean isZwrot, ISqlDbResource dbRes) throws ESqlDbException {
		try {
			HashMap<Integer, INumber> pcmProdBuyPrice= new HashMap<Integer, INumber>();
			//update istw
			for (int i = 0; i < salesProductsList.getCount(); i++) {
				UdrStruct salesProduct = (UdrStruct)salesProductsList.getValue(i);
				int productId = docAspect.getKeyMapping().getPcmTowId(salesProduct.getFieldStringValue("ProductExtId"));
				INumber qty = TNumbersFactory.createNumber(salesProduct.getFieldBigDecimalValue("Quantity"));
				// The stock direction comes from each line's own isReturn flag, not from isZwrot,
				// so a document can mix issues and returns.
				boolean isWyd = !salesProduct.getFieldBooleanValue("isReturn"); //dla zwrotów inaczej

				INumber zysk = TNumbersFactory.ZERO;
				int productType = salesProduct.getFieldIntegerValue("ProductType");
				final boolean isPrepaid = productType == TRetailProductFactory.convertType(IProduct.ProductType.PREPAID);
				final boolean isService = productType == TRetailProductFactory.convertType(IProduct.ProductType.SERVICE);
				INumber unitCost = TNumbersFactory.ZERO;
				// Prepaid and service products take the fixed evidence price and do not touch
				// stock; every other type changes the quantity in storeId and reads its cost.
				if (isPrepaid || isService) { //only fix price
					Pcm72Towar pcmProd = Pcm72Towar.wczytaj(dbRes, productId, false, false);
					unitCost = pcmProd.getCenaEw();
				} else {
					unitCost = TPcmTowar.zmienIloscCzytajCene(productId, storeId, qty, isWyd, bAllowNegativeStock, dbRes, false, docAspect.getStockLogger());
				}
				pcmProdBuyPrice.put(productId, unitCost);
			}
			//update from mag prices
			return TPcmZapisParagonu.wczytajCeneMag(salesProductsList, isZwrot, storeId, docAspect.getKeyMapping(), dbRes);
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}


	//Pcm72PozDok to UDR
	public static TBasicUdrStruct pozDokToUdr(Pcm72PozDok pozDok) throws Exception
	{
		final TBasicUdrStruct pozDokUdr = new TBasicUdrStruct();
		pozDokUdr.addStringValue("ProductExtId", Integer.toString(pozDok.getTowId()));
		pozDokUdr.addStringValue("ExternalId", Integer.toString(pozDok.getKolejnosc()));
		pozDokUdr.addBigDecimalValue("Quantity", pozDok.getIloscPlus().asBigDecimal());
		boolean isExempted = false;
		// The stored rate is an integer in hundredths of a percent, so 2300 becomes 23.00. The
		// value -1 means tax-exempt and is replaced by a zero rate.
		INumber vatRate = TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-2);
		if (pozDok.getStawka() == -1) {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 1);
			pozDokUdr.addBigDecimalValue("VatRateValue", BigDecimal.ZERO);
			isExempted = true;
			vatRate = TNumbersFactory.ZERO;
		} else {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 0);
			// VatRateValue keeps the raw integer rate (2300), while the brutto computations use
			// the scaled rate (23.00).
			pozDokUdr.addBigDecimalValue("VatRateValue", new BigDecimal(pozDok.getStawka()));
		}
		pozDokUdr.addStringValue("VatRateExtId", Integer.toString(pozDok.getStawka()));
		// The same netto-to-brutto rule is applied to the default price, the price after discount
		// and the line value. For example, a netto of 10.00 at 23.00 gives 12.30, assuming the
		// rate is used as a percent.
		pozDokUdr.addBigDecimalValue("BasePrice", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getCenaDomyslna().asBigDecimal()));
		pozDokUdr.addBigDecimalValue("Price", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getCenaPoRab().asBigDecimal()));
		pozDokUdr.addBigDecimalValue("TotalBrutto", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getWartosc().asBigDecimal()));
		boolean isDiscountInPercent = false;
		if (pozDok.getRabatProc().moveDecimalPoint(2).isPositive()) {
			isDiscountInPercent = true;
		}
		// The discount is always written as zero with type 0, so percent detection has no effect
		// on the output.
		pozDokUdr.addBigDecimalValue("DiscountValue", BigDecimal.ZERO);
		pozDokUdr.addIntegerValue("DiscountType", 0);
		pozDokUdr.addIntegerValue("Storno", 0);
		return pozDokUdr;
	}

	//Pcm72SklepPozDok to UDR
	public static TBasicUdrStruct sklepPozDokToUdr(Pcm72SklepPozDok pozDok) throws Exception
	{
		final TBasicUdrStruct pozDokUdr = new TBasicUdrStruct();
		pozDokUdr.addStringValue("ExternalId", Integer.toString(pozDok.getKolejnosc()));
		pozDokUdr.addBigDecimalValue("Quantity", pozDok.getIloscPlus().asBigDecimal());
		boolean isExempted = false;
		INumber vatRate = TNumbersFactory.createNumber(pozDok.getStawka()).moveDecimalPoint(-2);
		if (pozDok.getStawka() == -1) {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 1);
			pozDokUdr.addBigDecimalValue("VatRateValue", BigDecimal.ZERO);
			isExempted = true;
			vatRate = TNumbersFactory.ZERO;
		} else {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 0);
			pozDokUdr.addBigDecimalValue("VatRateValue", new BigDecimal(pozDok.getStawka()));
		}
		pozDokUdr.addStringValue("VatRateExtId", Integer.toString(pozDok.getStawka()));
		pozDokUdr.addBigDecimalValue("BasePrice", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getCenaDomyslna().asBigDecimal()));
		pozDokUdr.addBigDecimalValue("Price", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getCenaPoRab().asBigDecimal()));
		pozDokUdr.addBigDecimalValue("TotalBrutto", computeBruttoFromNetto(getVatType(isExempted, vatRate.asBigDecimal()), vatRate.asBigDecimal(), pozDok.getWartosc().asBigDecimal()));
		boolean isDiscountInPercent = false;
		if (pozDok.getRabatProc().moveDecimalPoint(2).isPositive()) {
			isDiscountInPercent = true;
		}
		pozDokUdr.addBigDecimalValue("DiscountValue", BigDecimal.ZERO);
		pozDokUdr.addIntegerValue("DiscountType", 0);
		pozDokUdr.addIntegerValue("Storno", 0);
		return pozDokUdr;
	}


	/**
	 * Looks up a product id in this order: by Barcode, then by DefaultBarcode, then by the first
	 * product with a short code at the line's VAT rate. Any error is printed and the id found so
	 * far, possibly null, is returned.
	 */
	private static Integer szukajTowaruWgKodu(ISqlDbResource dbRes, UdrStruct salesProduct, boolean bSzukajDodKod) {
		Integer productId = null;
		try {
			// search by prod code
			if (salesProduct.hasField("Barcode") && salesProduct.getFieldObjectValue("Barcode")!=null) {
				String barcode = salesProduct.getFieldStringValue("Barcode");
				// Codes of 7 or more characters are searched directly. Shorter codes are searched
				// only when bSzukajDodKod is set.
				if (barcode.length()>=7) {
					productId = Pcm72Towar.checkByKod(dbRes, barcode, false);
				}
				if (bSzukajDodKod && (productId == null)) {
					if (barcode.length()<7) {
						productId = Pcm72Towar.checkByKod(dbRes, barcode, false);
					}
					// Additional codes are tried only for Barcode, not for DefaultBarcode.
					if (productId==null) {
						Pcm72KodDod kodDodatkowy = Pcm72KodDod.wczytajWgKodu(dbRes, barcode, false);
						if (kodDodatkowy!=null) {
							productId = kodDodatkowy.getTowId();
						}
					}
				}
			}
			if (productId != null) {
				return productId;
			}
			// search by default prod code
			if (salesProduct.hasField("DefaultBarcode") && salesProduct.getFieldObjectValue("DefaultBarcode")!=null) {
				String defbarcode = salesProduct.getFieldStringValue("DefaultBarcode");
				if (defbarcode.length()>=7) {
					productId = Pcm72Towar.checkByKod(dbRes, defbarcode, false);
				}
				if (bSzukajDodKod && (productId == null)) {
					if (defbarcode.length()<7) {
						productId = Pcm72Towar.checkByKod(dbRes, defbarcode, false);
					}
				}
			}
			if (productId != null) {
				return productId;
			}
			// search by VatRate from receipt
			BigDecimal vatRateValue = salesProduct.getFieldBigDecimalValue("VatRateValue");
			boolean isVatExample = salesProduct.getFieldBooleanValue("VatRateTaxFree");
			int vatRate = 0;
			if (isVatExample) {
				vatRate = -1;
			} else {
				// The rate is scaled to the stored integer form, so 23.00 becomes 2300, which
				// matches the Stawka column.
				vatRate = TNumbersFactory.createNumber(vatRateValue).moveDecimalPoint(2).asInt();
			}
			// "top 1" and LEN work on SQL Server syntax; MySQL and PostgreSQL use length and limit
			// instead. Ordering by TowId makes the fallback return the same product on each call.
			String sql = "select top 1 TowId from towar where LEN(kod)<7 and Stawka="+Integer.toString(vatRate)+" order by TowId";
			if (dbRes.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL || dbRes.getEngineType() == ISqlDatabase.SqlEngineType.POSTGRESQL) {
				sql = "select TowId from towar where length(kod)<7 and Stawka="+Integer.toString(vatRate)+" order by TowId limit 1";
			}
			UdrStruct towar = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbRes, sql, TSqlDbNamedFactory.createEmptyParamList(), null, false);
			if (towar != null) {
				productId = UdrFactory.getKeyIdAsInt(towar.getFieldObjectValue("TowId"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return productId;
	}
}
