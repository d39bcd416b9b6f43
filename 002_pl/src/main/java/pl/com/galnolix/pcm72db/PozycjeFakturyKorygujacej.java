/*
 * Builds the lines of a correcting invoice by matching lines copied from the original document
 * against correction lines read from a POS table. pobierzPozycjePos turns each table row into a
 * document line with net prices, a VAT code, a discount fraction and a receipt reference, and
 * appends it to posPozycje. przeliczPozycje then walks kopiaPozycje in order and, per product,
 * takes either the copy itself, the one unused correction line, or a line matched by quantity
 * against the return lines. Each correction line it takes is marked in a shared set keyed by
 * kolejnosc. The copy and return lists must be set, and pobierzPozycjePos called, before
 * przeliczPozycje.
 */
package pl.com.galnolix.pcm72db;

import static pl.com.galnolix.pcm72db.Pcm72PozDokMetoda.metJakFaktura;
import static pl.com.galnolix.pcm72db.TPcmDbParagon.computeNettoFromBrutto;
import static pl.com.galnolix.pcm72db.TPcmDbParagon.computeVatFromNetto;
import static pl.com.galnolix.pcm72db.TPcmDbParagon.getVatType;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.HUNDRED;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.ONE;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.ZERO;
import static pl.com.galnolix.utilities.numbers.TNumbersFactory.createNumber;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.pcm72db.TPcmDbParagon.TPcmSpecStawkaVat;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class PozycjeFakturyKorygujacej {

	/**
	 * Pairs a document line with the receipt reference string from its POS row, which is carried
	 * over to the result line.
	 */
	static class Pcm72PozDokExt {
		Pcm72PozDok pozDok = null;
		String danePozycjiParagonu = null; // z ReceiptItemRelatedInfo lub ReceiptItemRelatedInfoExt
		
		public Pcm72PozDokExt() {
		}
		
		public Pcm72PozDokExt(Pcm72PozDok pozDok) {
			this.pozDok = pozDok;
		}
	}
	
	/**
	 * Lines copied from the original document; przeliczPozycje emits at most one result per entry,
	 * in this order.
	 */
	private List<Pcm72PozDokExt> kopiaPozycje = new ArrayList<>(); 	
	/**
	 * Lines built by pobierzPozycjePos, with kolejnosc numbered from 1 in table row order.
	 */
	private List<Pcm72PozDokExt> posPozycje = new ArrayList<>(); 		
	/**
	 * kolejnosc values of posPozycje entries already taken, so later copy lines skip them when
	 * counting and matching.
	 */
	private Set<Integer> uwzglednionePozycjeKorekty = new HashSet<>(); 
	/**
	 * Return lines, paired with correction lines by quantity in znajdzKorekte.
	 */
	private List<Pcm72PozDokExt> zwrotPozycje = new ArrayList<>(); 	

	/**
	 * True when any POS correction line carries this product id.
	 */
	boolean czyTowarNaKorekciePos(int towId) {
		for (Pcm72PozDokExt pozycja : posPozycje) {
			if (pozycja.pozDok.getTowId() == towId) {
				return true;
			}
		}
		return false;
	}
	

	List<Pcm72PozDokExt> getKopiaPozycje() {
		return kopiaPozycje;
	}
	
	List<Pcm72PozDokExt> getZwrotPozycje() {
		return zwrotPozycje;
	}
	
	/**
	 * cenyPozycji is keyed by 0-based row index and overrides both BasePrice and Price of that
	 * row; cenyTowarow is keyed by product id and gives a unit net price used to fill Netto and
	 * Podatek.
	 */
	void pobierzPozycjePos(UdrTable table, PcmRetailDocAspects aspects, Map<Integer, INumber> cenyPozycji, HashMap<Integer,INumber> cenyTowarow) throws ESqlDbException, UdrException {
		int indeks;

		for (indeks = 0; indeks < table.getCount(); indeks++) {

			UdrStruct wiersz = (UdrStruct)table.getValue(indeks);
			
			int pcmTowId = aspects.getKeyMapping().getPcmTowId(wiersz.getFieldStringValue("ProductExtId"));

			int pcmType = new Pcm72ProductType(wiersz.getFieldIntegerValue("ProductType")).getPcmType();
			
			Pcm72PozDokExt pozExt = new Pcm72PozDokExt();
			Pcm72PozDok pozycja = new Pcm72PozDok();
			// kolejnosc is 1-based from the row index and is the key later stored in
			// uwzglednionePozycjeKorekty.
			pozycja.setKolejnosc(indeks+1);
			pozycja.setNrPozycji(indeks+1);
			pozycja.setTypPoz(0);
			pozycja.setMetoda(metJakFaktura.asInt());
			pozycja.setPoziomCen(1);
			pozycja.setCenaMag(TNumbersFactory.ZERO);
			pozycja.setIleWZgrzewce(TNumbersFactory.ZERO);
			pozycja.setTowId(pcmTowId);
			pozycja.setTypTowaru(pcmType);
			
			INumber baseprice = TNumbersFactory.createNumber(wiersz.getFieldBigDecimalValue("BasePrice"));
			INumber price = TNumbersFactory.createNumber(wiersz.getFieldBigDecimalValue("Price"));

			boolean cenazmapy = false;
			INumber cenaZMapy = null;
			
			if (cenyPozycji != null)
				cenaZMapy = cenyPozycji.get(indeks);  // klucz: indeks pozycji liczony od 0

			// A map price replaces both gross prices, and cenazmapy then selects the
			// price-times-quantity path below instead of deriving the price from TotalBrutto.
			if (cenaZMapy != null)
			{
				baseprice = TNumbersFactory.createNumber(cenaZMapy);
				price = TNumbersFactory.createNumber(cenaZMapy);
				cenazmapy = true;
			}
						
			INumber quantity = TNumbersFactory.createNumber(wiersz.getFieldBigDecimalValue("Quantity"));
			
			boolean czyZwrot = wiersz.getFieldBooleanValue("isReturn");
			// Return rows fill only IloscMinus, other rows only IloscPlus.
			if (czyZwrot) {
				pozycja.setIloscMinus(quantity);
			}
			else {
				pozycja.setIloscPlus(quantity);
			}
			
			boolean taxFree = wiersz.getFieldBooleanValue("VatRateTaxFree");
			BigDecimal vatRate = wiersz.getFieldBigDecimalValue("VatRateValue") ;

			TPcmSpecStawkaVat vatType = getVatType(taxFree, vatRate);
			
			// Row prices are gross and are stored as net via computeNettoFromBrutto.
			pozycja.setCenaDomyslna(createNumber(computeNettoFromBrutto(vatType, vatRate, baseprice.asBigDecimal())));
			pozycja.setCenaPrzedRab(createNumber(computeNettoFromBrutto(vatType, vatRate, price.asBigDecimal())));
			
			// Stawka code: -1 for tax free, -3 for technical zero, otherwise the rate converted to
			// int after shifting its decimal point two places.
			int stawka = 0;
			switch (vatType) {
				case ssvTaxFree:
					stawka = -1;
					break;
				case ssvZeroTechniczne:
					stawka = -3;
					break;
				default:
					stawka = createNumber(vatRate).moveDecimalPoint(2).asInt();

			}
			
			pozycja.setStawka(stawka);
			
			INumber rabatProc = ZERO;

			// Type 1 reads DiscountValue as a percent, so 15 becomes 0.1500. Type 2 reads it as an
			// amount: total 80 and discount 20 give 20 / 100 = 0.2000, with a zero total falling
			// back to the percent reading. Other types leave the discount at 0.
			int discountType = wiersz.getFieldIntegerValue("discounttype");
			switch (discountType) {
				case 1:
					rabatProc = createNumber(wiersz.getFieldBigDecimalValue("DiscountValue")).divideStd(HUNDRED, 4); 
					break;
				case 2: {
						INumber totalPrice = createNumber(wiersz.getFieldBigDecimalValue("TotalBrutto"));
						INumber discountValue = createNumber(wiersz.getFieldBigDecimalValue("DiscountValue"));
									
						if (totalPrice.isZero()) {
							rabatProc = discountValue.divideStd(HUNDRED, 4);	
						}
						else {
							rabatProc = discountValue.divideStd(totalPrice.add(discountValue), 4);
						}
					}
					break;
			}
			
			INumber cenaPoRab = ZERO;
			INumber wartosc = ZERO;
			
			// With a map price: net price 10.00 and discount 0.2 give 8.0000, and the value is
			// that times quantity, rounded to 4 places. Otherwise the net of TotalBrutto is the
			// value and the unit price is value / quantity; a zero quantity leaves both at zero.
			if (cenazmapy) {
				INumber cenaPrePoRab = createNumber(computeNettoFromBrutto(vatType, vatRate, price.asBigDecimal()));
				cenaPoRab = (cenaPrePoRab.subtract(rabatProc.multiply(cenaPrePoRab))).round(4);
				wartosc = (cenaPoRab.multiply(quantity)).round(4);
			}
			else {				
				if (!quantity.isZero()) {
					INumber wartoscPostRab = createNumber(computeNettoFromBrutto(vatType, vatRate, wiersz.getFieldBigDecimalValue("TotalBrutto")));
					cenaPoRab = wartoscPostRab.divideStd(quantity, 4);
					wartosc = wartoscPostRab;
				} 
			}

			// Fallback for a zero unit price: the row's own BasePrice, not the map price, is
			// discounted, rounded to 2 places and converted to net.
			if (cenaPoRab.isZero()) {
				INumber cenaPoRabBrutto = createNumber(wiersz.getFieldBigDecimalValue("BasePrice"));
				if (!rabatProc.isZero()) {
					cenaPoRabBrutto = (cenaPoRabBrutto.multiply(ONE.subtract(rabatProc))).round(2);
				}
				cenaPoRab = createNumber(computeNettoFromBrutto(vatType, vatRate, cenaPoRabBrutto.asBigDecimal()));
			}
			
			// Only returns of product type 1 get a negative value; the quantity stays positive in
			// IloscMinus.
			if (czyZwrot && pcmType == 1) {
				wartosc = wartosc.negate();
			}
			
			pozycja.setRabatProc(rabatProc);
			pozycja.setCenaPoRab(cenaPoRab);
			
			pozycja.setWartosc(wartosc);
			
			// CenaDet always comes from the row's BasePrice, even when a map price was given.
			pozycja.setCenaDet(createNumber(computeNettoFromBrutto(vatType, vatRate, wiersz.getFieldBigDecimalValue("BasePrice"))));
			
			if (cenyTowarow != null) {
				// Netto is unit net × quantity rounded to 2 places, and VAT is computed from that
				// rounded amount.
				INumber netto = cenyTowarow.get(pcmTowId).multiply(quantity).round(2);
				INumber vat = computeVatFromNetto(vatType, createNumber(vatRate), netto);
				pozycja.setNetto(netto);
				pozycja.setPodatek(vat);
			}
			
			//Dane pozycji paragonu
			if (wiersz.hasField("ReceiptItemRelatedInfo")) {
				UdrStruct receiptInfo = wiersz.getFieldStructValue("ReceiptItemRelatedInfo");
								
				String danePoz = "";
				
				String prefiksParagonu = "D;";
				prefiksParagonu = prefiksParagonu + receiptInfo.getFieldStringValue("ReceiptExternalId") + ";";

				prefiksParagonu = prefiksParagonu + receiptInfo.getFieldStringValue("ReceiptItemExternalId") + ";";
				prefiksParagonu = prefiksParagonu + receiptInfo.getFieldStringValue("ReceiptNr") + ";";					
				prefiksParagonu += receiptInfo.getFieldStringValue("ReceiptDateStr") + ";";
				prefiksParagonu += String.valueOf(receiptInfo.getFieldIntegerValue("ReceiptSystemNumber")) + ";";
				prefiksParagonu += String.valueOf(receiptInfo.getFieldIntegerValue("ReceiptPrinterNumber"));
				danePoz += prefiksParagonu;

				pozExt.danePozycjiParagonu = danePoz;					
			}
			
			// The plain variant uses prefix "D", while the Ext variant reads its prefix from the
			// struct; both pass the same receipt fields to createDanePozycjiParagonuStr.
			if (wiersz.hasField("ReceiptItemRelatedInfo") || wiersz.hasField("ReceiptItemRelatedInfoExt")) {
				UdrStruct receiptInfo = null;
				String prefix = null;
				
				if (wiersz.hasField("ReceiptItemRelatedInfo")) {
					receiptInfo = wiersz.getFieldStructValue("ReceiptItemRelatedInfo");
					prefix = "D";
				}
				else {
					receiptInfo = wiersz.getFieldStructValue("ReceiptItemRelatedInfoExt");
					prefix = receiptInfo.getFieldStringValue("ReceiptExternalTablePrefix");
				}
				
				pozExt.danePozycjiParagonu = TPcmDbParagon.createDanePozycjiParagonuStr(prefix, 
						receiptInfo.getFieldStringValue("ReceiptExternalId"), 
						receiptInfo.getFieldStringValue("ReceiptItemExternalId"), 
						receiptInfo.getFieldStringValue("ReceiptNr"), 					
						receiptInfo.getFieldStringValue("ReceiptDateStr"), 
						receiptInfo.getFieldIntegerValue("ReceiptSystemNumber"), 
						receiptInfo.getFieldIntegerValue("ReceiptPrinterNumber"));		
			}
			 

			pozExt.pozDok = pozycja;
			posPozycje.add(pozExt);		
		}
	}
	
	/**
	 * For each copy line this counts the unmarked correction lines of the same product. Zero keeps
	 * a duplicate of the copy. One takes that correction line when the product appears once on the
	 * copy, and otherwise uses znajdzKorekte; more than one always uses znajdzKorekte. When no
	 * line is found, nothing is emitted for that copy line.
	 */
	List<Pcm72PozDokExt> przeliczPozycje() throws UdrException {
		List<Pcm72PozDokExt> result = new ArrayList<>(); 
		for (int indeks = 0; indeks < kopiaPozycje.size(); indeks++) {
			
			boolean oznaczUwzgledniony = true;
			Pcm72PozDokExt pozycjaExt = new Pcm72PozDokExt();
			Pcm72PozDok pozycja = null;
			Pcm72PozDok kopia = kopiaPozycje.get(indeks).pozDok;
			int towId = kopia.getTowId();
			int zwyklePozycje = ileRazyTowarNaKorekcieBezUwzglednionych(towId);
			
			if (zwyklePozycje == 0) {
				pozycja = kopia.duplicate();
				if (kopiaPozycje.get(indeks).danePozycjiParagonu != null) {
					pozycjaExt.danePozycjiParagonu = new String(kopiaPozycje.get(indeks).danePozycjiParagonu);
				}
				
				// The copy does not come from posPozycje, so no correction line is marked.
				oznaczUwzgledniony = false;
			}
			else if (zwyklePozycje == 1) {
				if (ileRazyTowarNaKopii(towId) == 1) {  		
					// The loop does not break; since exactly one unmarked line of this product
					// exists, only that one is taken.
					for (Pcm72PozDokExt i : posPozycje){
						if (i.pozDok.getTowId() == towId && !uwzgledniony(i.pozDok.getKolejnosc())) {
							pozycja = i.pozDok.duplicate();       
							if (i.danePozycjiParagonu != null) {
								pozycjaExt.danePozycjiParagonu = new String(i.danePozycjiParagonu);
							}
						}
					}
				}
				else {
					Pcm72PozDokExt znaleziona = znajdzKorekte(kopia);
					
			        if (znaleziona != null) {
			        	pozycja = znaleziona.pozDok.duplicate();
			        	if (znaleziona.danePozycjiParagonu != null) {
			        		pozycjaExt.danePozycjiParagonu = new String(znaleziona.danePozycjiParagonu);
			        	}
			        }
			        else 
			        	pozycja = null;		         
				}
			}
			else {
		        Pcm72PozDokExt znaleziona = znajdzKorekte(kopia);
		        
		        if (znaleziona != null) {
		        	pozycja = znaleziona.pozDok.duplicate();
		        	if (znaleziona.danePozycjiParagonu != null) {
		        		pozycjaExt.danePozycjiParagonu = new String(znaleziona.danePozycjiParagonu);
		        	}
		        }
		        else 
		        	pozycja = null;		         
			}
			
			if (pozycja != null) {
				if (oznaczUwzgledniony)
					ustawUwzgledniony(pozycja.getKolejnosc());
				
				//przelicz
				pozycja.setCenaPrzedRab(kopia.getCenaPrzedRab());
				pozycja.setCenaPoRab(kopia.getCenaPoRab());
				pozycja.setRabatProc(kopia.getRabatProc());
				// Value = IloscPlus × the copy's net price after discount, rounded to 4 places,
				// e.g. 3 × 8.50 = 25.5000; IloscMinus plays no part here.
				pozycja.setWartosc(pozycja.getIloscPlus().multiply(pozycja.getCenaPoRab()).round(4));
				// The number is the copy's position, so a dropped copy line leaves a gap (the
				// third copy line is always 3).
				pozycja.setKolejnosc(indeks + 1);
				pozycja.setNrPozycji(indeks + 1);
				// DokId is reset because the line belongs to the new document.
				pozycja.setDokId(0);

				//dodaj
				pozycjaExt.pozDok = pozycja;
				result.add(pozycjaExt);
			}
		}
		return result;
	}
	
	void setKopiaPozycje(List<Pcm72PozDokExt> kopiaPozycje) {
		this.kopiaPozycje = kopiaPozycje;
	}
	
	void setZwrotPozycje(List<Pcm72PozDokExt> zwrotPozycje) {
		this.zwrotPozycje = zwrotPozycje;
	}
		
	// private	
		
	private int ileRazyTowarNaKopii(int towId ) {
		// Counts every copy line of the product, marked or not.
		int result = 0;
		
		for (Pcm72PozDokExt pozycjaExt : kopiaPozycje) {
			if (pozycjaExt.pozDok.getTowId() == towId) {
				result++;
			}
		}
		
		return result;
	}
	
		
	private int ileRazyTowarNaKorekcieBezUwzglednionych(int towId) {
		// Counts only correction lines of the product that are not yet marked.
		int result = 0;

		for (Pcm72PozDokExt pozycja : posPozycje) {
			if (pozycja.pozDok.getTowId() == towId) {
				if (!uwzgledniony(pozycja.pozDok.getKolejnosc())) {
					result++;
				}
			}
		}
		return result;
	}
	
	private List<Pcm72PozDokExt> pozycjeDlaTowaruExt(int towId, List<Pcm72PozDokExt> poz) {
		
		// Keeps the order of the input list.
		ArrayList<Pcm72PozDokExt> result = new ArrayList<Pcm72PozDokExt>();
		
		for (Pcm72PozDokExt pozycjaExt : poz) {
			if (pozycjaExt.pozDok.getTowId() == towId) {
				result.add(pozycjaExt);
			}
		}
		return result;
	}

	
	private void ustawUwzgledniony(int kolejnosc) {
		uwzglednionePozycjeKorekty.add(kolejnosc);
	}
	
	private boolean uwzgledniony(int kolejnosc) {
		return uwzglednionePozycjeKorekty.contains(kolejnosc);
	}
	
	private Pcm72PozDokExt znajdzKorekte(Pcm72PozDok pozycja) throws UdrException {
		// Throws when the product has no correction line or no return line. A single correction
		// line is returned even if already marked. Otherwise every correction is paired with every
		// return, and corrections whose ilosc() plus the return's ilosc() equals the copy's
		// ilosc() at 4 places are kept; e.g. copy 5 matches correction 3 with return 2. One
		// correction can be kept several times if it matches several returns.
		List<Pcm72PozDokExt> korektyDlaTowaru = pozycjeDlaTowaruExt(pozycja.getTowId(), posPozycje);
		List<Pcm72PozDokExt> zwrotyDlaTowaru = pozycjeDlaTowaruExt(pozycja.getTowId(), zwrotPozycje);

		if (korektyDlaTowaru.size() == 0 || zwrotyDlaTowaru.size() == 0) {
			throw new UdrException(String.format("Pozycje faktury korygującej. Ilość pozycji korekty i zwrotów dla towaru towid = %d jest równa 0.", pozycja.getTowId()));
		}
		
        if (korektyDlaTowaru.size() == 1) {
        	return korektyDlaTowaru.get(0); 
        }
        else {
        	//szukaj
        	ArrayList<Pcm72PozDokExt> znalezione = new ArrayList<Pcm72PozDokExt>();
        	
        	for (Pcm72PozDokExt korekta : korektyDlaTowaru) {
        		for (Pcm72PozDokExt zwrot : zwrotyDlaTowaru) {
        			INumber ileKorekta = korekta.pozDok.ilosc().add(zwrot.pozDok.ilosc()).round(4);

        			if (ileKorekta.compareTo(pozycja.ilosc().round(4)) == 0) {
        				Pcm72PozDokExt pozExt = new Pcm72PozDokExt();
        				pozExt.pozDok = korekta.pozDok;
        				pozExt.danePozycjiParagonu = korekta.danePozycjiParagonu;
        				znalezione.add(pozExt);
        			}
        		}
        	}
        	
        	// No pair matched: the message is printed and null is returned, so the caller drops
        	// the copy line.
        	if (znalezione.size() == 0) {
        		System.out.println(String.format("Pozycje faktury korygującej. Brak powiązania po ilości. Towar towid = %d, kolejność = %d.", pozycja.getTowId(), pozycja.getKolejnosc()));
        		return null;
        	}
        	else if (znalezione.size() == 1 && !uwzgledniony(znalezione.get(0).pozDok.getKolejnosc())) {
        		return znalezione.get(0);
        	}
        	else {
        		// First unmarked match wins; if all matches are marked, the exception below is
        		// thrown.
        		for (Pcm72PozDokExt znaleziona : znalezione) {
        			if (!uwzglednionePozycjeKorekty.contains(znaleziona.pozDok.getKolejnosc())) {
        				return znaleziona;
        			}
        		}

        		throw new UdrException(String.format("Pozycje faktury korygującej. Nie udało się powiązać po ilości. Towar towid = %d, kolejność = %d.", pozycja.getTowId(), pozycja.getKolejnosc()));
        	}
		}
		
	}
}
