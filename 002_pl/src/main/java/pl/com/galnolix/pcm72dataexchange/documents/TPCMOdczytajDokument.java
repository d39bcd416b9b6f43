/*
 * Reads one stored document by id and builds a structured record from it. The record holds header
 * fields, the customer id, dates and status. Document texts are split into a number table, a
 * single description and typed descriptions. Each position becomes an item record, with prices
 * turned from net to gross and position texts added as comments or a barcode. Any failure is
 * printed and rethrown as a plain Exception, and the database resource is released at the end only
 * when the caller asks for it.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCMOdczytajDokument {

	/**
	 * Builds the record for dokId. When zwolnicZasoby is true, the finally block releases res on
	 * both success and failure, so the caller must not use it afterwards.
	 */
	public static TBasicUdrStruct odczytajDokument(ISqlDbResource res, int dokId, boolean zwolnicZasoby) throws Exception{

		TBasicUdrStruct dokUdr = new TBasicUdrStruct();

		try {

			Pcm72Dok dok = Pcm72Dok.selectDok(dokId, res, false);
			Pcm72DokKontr dokKontr = Pcm72DokKontr.wczytaj(res, dokId, false);
			UdrClosableIterator textListIterator = Pcm72TekstDok.wczytajTeksty(res, dok.getDokid(), false);
			TBaseUdrTable documentTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			TBaseUdrTable descriptionTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// Each document text goes to one of three places by its code: 28 adds a row to
			// DocumentTable, 17 sets the top-level Description, and any other code is translated
			// and added to Descriptions.
			while (textListIterator.next()) {
				Pcm72TekstDok tekstDok = new Pcm72TekstDok(textListIterator.getCurrentValue());
				int znaczenie = tekstDok.getZnaczenie();
				if (znaczenie == 28) {
					TBasicUdrStruct domText = new TBasicUdrStruct();
					domText.addIdentifierValue("docId", null);
					domText.addIntegerValue("type", 22);
					domText.addStringValue("DocNr", tekstDok.getTekst());
					documentTable.addElement(domText);
				} else if (znaczenie == 17) {
					dokUdr.addStringValue("Description", tekstDok.getTekst());
				}else {
					int znaczenieNew = convertZnaczeniePcmToPcPos7Znaczenie(
							znaczenie);
					// Codes with no mapping come back as -1, and continue skips them so that no
					// row with an invalid type is added.
					if (znaczenieNew == -1) {
						continue;
					}
					TBasicUdrStruct descText = new TBasicUdrStruct();
					descText.addIntegerValue("type", znaczenieNew);
					descText.addStringValue("Description", tekstDok.getTekst());
					descriptionTable.addElement(descText);
				}
			}
			textListIterator.close();

			dokUdr.addTableValue("Descriptions", descriptionTable);
			dokUdr.addTableValue("DocumentTable", documentTable);
			dokUdr.addStringValue("ExternalId", Integer.toString(dokId));
			dokUdr.addBooleanValue("IsExternal", true);
			dokUdr.addStringValue("CustomerExtId", Integer.toString(dokKontr.getKontrId()));
			dokUdr.addStringValue("DocNumber", dok.getNrDok());
			dokUdr.addIdentifierValue("DocId", null);
			dokUdr.addDateValue("IssueDateTime", dok.getData().getTime());
			dokUdr.addDateValue("DeliveryDateTime", dok.getDataDod().getTime());
			dokUdr.addIntegerValue("Status", dok.getOpcja1());
			Integer documentType = 35;
			dokUdr.addIntegerValue("documentType", documentType);
			// documentType is set to 35 just above, so this branch runs; ExtType is 0 when opcja2
			// equals 1 and 1 for any other value.
			if(documentType == 35) {
				int extType = (dok.getOpcja2() == 1) ? 0 : 1;
				dokUdr.addIntegerValue("ExtType", extType);
			}
			ArrayList<Pcm72PozDok> poStructoziomList = Pcm72PozDok.readAllDocumentPositions(dokId, res, false);
			TBaseUdrTable docItemTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			for (Pcm72PozDok pozDok : poStructoziomList) {
				TBasicUdrStruct docItemUdr = TPCMOdczytajDokument.pozDokToUdr(pozDok, dok);
				// Position texts are looked up by document id and the position's ordinal, which
				// ties them to this position.
				List<Pcm72TekstPoz>  pcm72TekstPozList 
				= Pcm72TekstPoz.readByDokIdAndKolejnosc(dokId, pozDok.getKolejnosc(), res, zwolnicZasoby); 
				for (Pcm72TekstPoz pcm72TekstPoz : pcm72TekstPozList) {
					// Codes 0, 13 and 1 fill Comment1, Comment2 and Barcode; other codes are
					// ignored.
					switch (pcm72TekstPoz.getZnaczenie()) {
					case 0:
						docItemUdr.addStringValue("Comment1", pcm72TekstPoz.getTekst());
						break;
					case 13:
						docItemUdr.addStringValue("Comment2", pcm72TekstPoz.getTekst());
						break;
					case 1:
						docItemUdr.addStringValue("Barcode", pcm72TekstPoz.getTekst());	
						break;
					default:
						break;
					}
				}
				docItemTable.addElement(docItemUdr);
			}
			dokUdr.addTableValue("DocItems", docItemTable);
		}catch (Throwable e) {
			e.printStackTrace();
			throw new Exception(e.getMessage(), e);
		}finally {
			if (zwolnicZasoby) {
				res.release();
			}
		}
		return dokUdr;
	}

	/**
	 * Translates a document text code through a fixed table, for example 88 to 59 or 162 to 76. It
	 * returns -1 for any code not listed, which the caller treats as a skip.
	 */
	private static int convertZnaczeniePcmToPcPos7Znaczenie(int pcmZnaczenie) {
		switch (pcmZnaczenie) {
		case 88:
			return 59;
		case 93:
			return 60;
		case 89:
			return 61;
		case 90:
			return 62;
		case 91:
			return 63;
		case 92:
			return 64;
		case 147:
			return 65;
		case 148:
			return 66;
		case 145:
			return 67;
		case 146:
			return 68;
		case 149:
			return 69;
		case 162:
			return 76;
		case 151:
			return 71;
		case 152:
			return 72;
		case 153:
			return 73;
		case 154:
			return 74;
		case 157:
			return 75;
		case 161:
			return 80;
		case 160:
			return 79;
		case 158:
			return 77;
		case 159:
			return 78;
		case 163:
			return 97;
		case 164:
			return 98;
		case 165:
			return 83;
		case 166:
			return 84;
		case 167:
			return 81;
		case 168:
			return 82;
		case 169:
			return 85;
		case 170:
			return 86;
		case 171:
			return 87;
		case 172:
			return 88;
		case 173:
			return 89;
		case 174:
			return 90;
		case 71:
			return 101;
		case 74:
			return 104;
		case 75:
			return 105;
		case 72:
			return 102;
		case 73:
			return 103;
		case 76:
			return 106;
		case 77:
			return 107;
		case 78:
			return 108;
		case 79:
			return 109;
		case 80:
			return 110;
		case 94:
			return 95;
		case 95:
			return 96;
		default:
			return -1;
		}
	}

	/**
	 * Builds one item record from a position and its document header; the header supplies only the
	 * two gross-price flags.
	 */
	public static TBasicUdrStruct pozDokToUdr(Pcm72PozDok pozDok, Pcm72Dok pcmDok) throws Exception {
		TBasicUdrStruct pozDokUdr = new TBasicUdrStruct();
		pozDokUdr.addStringValue("ProductExtId", Integer.toString(pozDok.getTowId()));
		pozDokUdr.addStringValue("ExternalId", Integer.toString(pozDok.getKolejnosc()));
		pozDokUdr.addIntegerValue("IsActive", 1);
		pozDokUdr.addBooleanValue("IsSourcePurchaseValueBrutto", pcmDok.getCenyZakBrutto() == 1);
		pozDokUdr.addBooleanValue("IsSourceRetailValueBrutto", pcmDok.getCenySpBrutto() == 1);
		pozDokUdr.addIntegerValue("Ordinal", pozDok.getKolejnosc());
		pozDokUdr.addBigDecimalValue("Quantity", pozDok.getIloscPlus().asBigDecimal());
		// A rate of -1 marks a tax-free position: the tax-free flag is set and the VAT value is
		// sent as zero instead of -1.
		if (pozDok.getStawka() == -1) {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 1);
			pozDokUdr.addBigDecimalValue("VatRateValue", BigDecimal.ZERO);
		}else {
			pozDokUdr.addIntegerValue("VatRateTaxFree", 0);
			pozDokUdr.addBigDecimalValue("VatRateValue", new BigDecimal(pozDok.getStawka()));
		}
		// The default price, the after-discount price and the line value are each converted from
		// net to gross at the position's rate. Both unit prices are then rounded to 2 decimals,
		// but the total is not.
		INumber basePrice = TPCMObliczPodatek.nettoDoBrutto(TNumbersFactory.createNumber(pozDok.getStawka()), pozDok.getCenaDomyslna());
		INumber basePriceRounded = basePrice.round(2);
		INumber price = TPCMObliczPodatek.nettoDoBrutto(TNumbersFactory.createNumber(pozDok.getStawka()), pozDok.getCenaPoRab());
		INumber priceRounded = price.round(2);
		INumber total = TPCMObliczPodatek.nettoDoBrutto(TNumbersFactory.createNumber(pozDok.getStawka()), pozDok.getWartosc());
		pozDokUdr.addStringValue("VatRateExtId", Integer.toString(pozDok.getStawka()));
		pozDokUdr.addBigDecimalValue("BasePrice", basePriceRounded.asBigDecimal());
		pozDokUdr.addBigDecimalValue("Price", priceRounded.asBigDecimal());
		pozDokUdr.addBigDecimalValue("TotalBrutto", total.asBigDecimal());
		pozDokUdr.addBigDecimalValue("DiscountValue", BigDecimal.ZERO);
		pozDokUdr.addIntegerValue("DiscountType", 0);
		pozDokUdr.addIntegerValue("Storno", 0);
		pozDokUdr.addBigDecimalValue("OriginalDeliveryQuantity", TNumbersFactory.ZERO.asBigDecimal());
		// The corrected delivery quantity repeats the position quantity while the original one is
		// zero, and purchase prices are sent as zero.
		pozDokUdr.addBigDecimalValue("CorrectedDeliveryQuantity", pozDok.getIloscPlus().asBigDecimal());
		pozDokUdr.addIntegerValue("CalcType", 0);
		// Retail gross uses the rounded gross default price, while retail net takes the stored
		// after-discount net price.
		pozDokUdr.addBigDecimalValue("RetailPriceBrutto", basePriceRounded.asBigDecimal());
		pozDokUdr.addBigDecimalValue("RetailPriceNetto", pozDok.getCenaPoRab().asBigDecimal());
		pozDokUdr.addBigDecimalValue("PurchasePriceBrutto", TNumbersFactory.ZERO.asBigDecimal());
		pozDokUdr.addBigDecimalValue("PurchasePriceNetto", TNumbersFactory.ZERO.asBigDecimal());
		return pozDokUdr;
	}

}
