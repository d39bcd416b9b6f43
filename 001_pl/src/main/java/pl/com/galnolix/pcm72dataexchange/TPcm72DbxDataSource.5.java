package pl.com.galnolix.pcm72dataexchange;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.TPcmDbParagon;
import pl.com.galnolix.pcm72db.TPcmDokKasa;
import pl.com.galnolix.pcm72db.TPcmPowiazanieUz;
import pl.com.galnolix.pcm72db.TPcmWaluta;
import pl.com.galnolix.pcm72db.TPcmZaleznosc;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcm72DbxDataSource {

	private TPcm72Db locDb = null;
	private int locMagId = -1;
	private int locKasaId = -1;
	private IEventJournal locLog = null;
	private boolean locGetFromDbNextInDay = true;
	private Pcm72DataSourceDokWriteType dokumentWriteMode = Pcm72DataSourceDokWriteType.Online;
	private TPosPremiumPcm72ShiftState locStanKasy = null;
	private int locPrinterNumber = -1;
	private IUdrIdFactory idFactory = TUdrIdFactory.createIdFactory();
	private KeyMapping keym = new KeyMappingDirect();

	private static enum TypKwotyWplatyWyplaty {
		typKwotyWplata, typKwotyWyplata, typKwotyWyplataDoBanku, typKwotyWyplataZwroty, typKwotyOtwarcie
	}

	public enum LinkTypeDbToDb {
		Receipt, CashierClearing, CashierClearingUser, CashierClearingSystem, FiscalReport, ReceiptBill, Formula, MiniMarketDoc, StanStacji, CashierClearingOdbiory, CashierClearingWplaty,
		CashierClearingWyplaty, CashierClearingZwroty, CashierClearingBank
	}

	public TBasicUdrStruct sendShiftClearingDoc(UdrStruct fSHC) throws ESqlDbException {
		if (locPrinterNumber == -1) {
			throw new ESqlDbException("Numer drukarki nie został zdefiniowany");
		}
		ISqlDbResource locConn = locDb.getResource();
		try {
			UdrStruct paragonStart = null;
			int shiftId = -1;
			if (fSHC.hasField("ShiftExtId")) {
				String shiftExt = fSHC.getFieldStringValue("ShiftExtId");
				if (shiftExt.length() > 0) {
					shiftId = Integer.parseInt(shiftExt);
				}
			}
			if (!fSHC.getFieldIdentifierValue("PaymentOnOpenId").isNull()) {
				UdrIdentifier paidOpen = fSHC.getFieldIdentifierValue("PaymentOnOpenId");
				int open_paidID = idFactory.getIntTabFromId(paidOpen)[0];
				int open_number = idFactory.getIntTabFromId(paidOpen)[1];
				Date open_time = fSHC.getFieldDateValue("PaymentOnOpenTime");
				TBasicUdrStruct openXMLStruct = new TBasicUdrStruct();
				openXMLStruct.addIntegerValue("SystemNumber", open_number);
				openXMLStruct.addIntegerValue("PosId", open_paidID);
				openXMLStruct.addDateValue("DateTime", open_time);
				paragonStart = searchForDoc(openXMLStruct, LinkTypeDbToDb.Receipt, locConn);
			}
			boolean newDok = true;
			Pcm72Dok dokStart = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokEnd = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokObrot = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokOdbiory = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokWplaty = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokWyplaty = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokZwroty = new Pcm72Dok(locDb.getLastAddedIdSql());
			Pcm72Dok dokBank = new Pcm72Dok(locDb.getLastAddedIdSql());
			PcmPartClearing partClearInfo = null;
			List<Integer> lista = searchForShiftClearing(fSHC, locConn);
			// An earlier clearing for this shift was found only when exactly eight ids come back,
			// in the order start, end, turnover, receipts, pay-ins, pay-outs, refunds, bank; any
			// other count is treated as a first write and fresh documents are created.
			if (lista.size() == 8) {
				// sprawdzenie czy poprawnie zapisane sa id dokumentow
				dokStart.fill(lista.get(0), locConn, false);
				if (dokStart.getTypDok() != 56)
					throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatek" + " [" + lista.get(0) + "]");
				dokEnd.fill(lista.get(1), locConn, false);
				if (dokEnd.getTypDok() != 57)
					throw new ESqlDbException("Externalid != tdZmianaKasjeraKoniec" + " [" + lista.get(1) + "]");
				dokObrot.fill(lista.get(2), locConn, false);
				if (dokObrot.getTypDok() != 58)
					throw new ESqlDbException("Externalid != tdZmianaKasjeraObrot" + " [" + lista.get(2) + "]");

				// Slots 3 to 7 may hold zero or a negative id when the earlier clearing had no
				// such document, so those are filled and checked only when positive.
				if (lista.get(3) > 0) {
					dokOdbiory.fill(lista.get(3), locConn, false);
					// The type code checked on each optional document must match the code it is
					// rewritten with below (94..98); a mismatch means the stored external id
					// points at a different document, and the whole call is rejected before
					// anything is changed.
					if (dokOdbiory.getTypDok() != 94)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekOdbiory" + " [" + lista.get(3) + "]");
				}
				if (lista.get(4) > 0) {
					dokWplaty.fill(lista.get(4), locConn, false);
					if (dokWplaty.getTypDok() != 95)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekWplaty" + " [" + lista.get(4) + "]");
				}
				if (lista.get(5) > 0) {
					dokWyplaty.fill(lista.get(5), locConn, false);
					if (dokWyplaty.getTypDok() != 96)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekWyplaty" + " [" + lista.get(5) + "]");
				}
				if (lista.get(6) > 0) {
					dokZwroty.fill(lista.get(6), locConn, false);
					if (dokZwroty.getTypDok() != 97)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekWyplatyZwroty" + " [" + lista.get(6) + "]");
				}
				if (lista.get(7) > 0) {
					dokBank.fill(lista.get(7), locConn, false);
					if (dokBank.getTypDok() != 98)
						throw new ESqlDbException("Externalid != tdZmianaKasjeraPoczatekWyplatyBank" + " [" + lista.get(7) + "]");
				}
				// update rozliczenias ... czyszcenie tekst_dok_poz powaizaines etc.
				locDb.startTransactionOrRelease(locConn);
				TPcmDbParagon.clearAroundDokTable(dokStart.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), false);
				TPcmDbParagon.clearAroundDokTable(dokEnd.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), false);
				TPcmDbParagon.clearAroundDokTable(dokObrot.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), false);

				TPcmZaleznosc.deleteZaleznosc(dokStart.getDokid(), locConn, false);
				TPcmZaleznosc.deleteZaleznosc(dokEnd.getDokid(), locConn, false);
				TPcmZaleznosc.deleteZaleznosc(dokObrot.getDokid(), locConn, false);
				if (dokOdbiory.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokOdbiory.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), false);
					TPcmZaleznosc.deleteZaleznosc(dokOdbiory.getDokid(), locConn, false);
				}
				if (dokWplaty.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokWplaty.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), false);
					TPcmZaleznosc.deleteZaleznosc(dokWplaty.getDokid(), locConn, false);
				}
				if (dokWyplaty.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokWyplaty.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), false);
					TPcmZaleznosc.deleteZaleznosc(dokWyplaty.getDokid(), locConn, false);
				}
				if (dokZwroty.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokZwroty.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), false);
					TPcmZaleznosc.deleteZaleznosc(dokZwroty.getDokid(), locConn, false);
				}
				if (dokBank.getDokid() > 0) {
					TPcmDbParagon.clearAroundDokTable(dokBank.getDokid(), locConn, true, locDb.isObslugaTekstPozDok(), false);
					TPcmZaleznosc.deleteZaleznosc(dokBank.getDokid(), locConn, false);
				}
				// From here on the documents keep their existing ids and numbers; the counter is
				// not advanced again and the operator binding is not cleared a second time.
				newDok = false;
			}
			// zapisanie rozliczen .. xmla do mojej obejkt xml w struktire
			TBasicUdrStruct xmlResp = new TBasicUdrStruct();

			int uzid = keym.getPcmUzId(fSHC.getFieldStringValue("OperatorExtId"));
			int cashier_uzid = keym.getPcmUzId(fSHC.getFieldStringValue("CashierExtId"));
			// pozostale informacje ....
			int kasaid = locKasaId;
			int magid = locMagId;
			int forpc = locPrinterNumber;
			int ccsysid = fSHC.getFieldIntegerValue("CCSysId");
			int euroid = TTools.parseInt(TPcmWaluta.readEUROid(locConn, false), -1);
			// Partial clearing data is read only for a new clearing written in Online mode; on
			// update or in other modes it stays null and every step that uses it is skipped.
			if (newDok) {
				if (this.dokumentWriteMode == Pcm72DataSourceDokWriteType.Online)
					partClearInfo = TPcmDbApi.readPartClearingInfo(cashier_uzid, euroid, locLog, locConn, false);
				// For a new clearing the transaction starts after the partial clearing read, so
				// that read is not part of it; the update path has already started its transaction
				// above.
				locDb.startTransactionOrRelease(locConn);
			}
			IDateTime start = TDateTimeFactory.createDateTime(fSHC.getFieldDateValue("ShiftStart"));
			IDateTime finish = TDateTimeFactory.createDateTime(fSHC.getFieldDateValue("ShiftStop"));
			IDateTime creation = TDateTimeFactory.createDateTime((fSHC.getFieldDateValue("Creation")));
			IDateTime time;
			// The document date is the calendar day on which the shift stopped, with the time
			// dropped, so a shift that crosses midnight is numbered on the day it ended.
			try {
				time = TDateTimeFactory.createDateTime(finish.getYear(), finish.getMonth(), finish.getDay());
			} catch (EInvalidDateTimeException e) {
				throw new UdrException(e.getMessage(), e);
			}
			String nrDok = null;
			// A document number is drawn from the counter only when the start document has no id
			// yet, which in practice means a new clearing; all eight documents share that one
			// number.
			if (dokStart.getDokid() == 0) {
				nrDok = getNrDokUpdateCounter(locConn, 56, magid, time, forpc, ccsysid);
				dokStart.setNrDok(nrDok);
				dokEnd.setNrDok(nrDok);
				dokObrot.setNrDok(nrDok);
				dokOdbiory.setNrDok(nrDok);
				dokWplaty.setNrDok(nrDok);
				dokWyplaty.setNrDok(nrDok);
				dokBank.setNrDok(nrDok);
				dokZwroty.setNrDok(nrDok);
			}
			int dzienhydra = DeTools.getParam6(creation);
			// Start and stop are stored as minutes after midnight; for example 08:15 gives 495 and
			// 16:40:12 gives 1000 + 1 = 1001, because any leftover seconds round the stop minute
			// up.
			int param1 = start.getHour() * 60 + start.getMinute();
			int param2 = finish.getHour() * 60 + finish.getMinute();
			if (finish.getSecond() > 0) {
				param2 += 1;
			}
			UdrTable waluty = fSHC.getFieldTableValue("CurrencyInfo");
			INumber gotowka = TNumbersFactory.ZERO;
			INumber gotowkaU = TNumbersFactory.ZERO;
			INumber bony = TNumbersFactory.ZERO;
			INumber bonyU = TNumbersFactory.ZERO;
			INumber czeki = TNumbersFactory.ZERO;
			INumber czekiU = TNumbersFactory.ZERO;
			INumber karty = TNumbersFactory.ZERO;
			INumber kartyU = TNumbersFactory.ZERO;
			INumber przelewy = TNumbersFactory.ZERO;
			INumber przelewyU = TNumbersFactory.ZERO;
			INumber inne = TNumbersFactory.ZERO;
			INumber inneU = TNumbersFactory.ZERO;
			INumber bonPlus = TNumbersFactory.ZERO;
			INumber bonPlusU = TNumbersFactory.ZERO;
			INumber euro = TNumbersFactory.ZERO;
			INumber euroU = TNumbersFactory.ZERO;
			INumber domyslna = TNumbersFactory.ZERO;
			INumber domyslnaU = TNumbersFactory.ZERO;
			INumber openkasa = TNumbersFactory.ZERO;
			INumber openkasaU = TNumbersFactory.ZERO;
			INumber totalPayIn = TNumbersFactory.createNumber(fSHC.getFieldBigDecimalValue("TotalCashIn"));
			INumber totalPayOut = TNumbersFactory.ZERO;
			INumber payOut = TNumbersFactory.ZERO;
			INumber payOutReturnGetGotowka = TNumbersFactory.ZERO;
			INumber payOutReturnGetBony = TNumbersFactory.ZERO;
			INumber payOutReturnGetKarty = TNumbersFactory.ZERO;
			INumber payOutReturnGetInne = TNumbersFactory.ZERO;
			INumber payOutToBank = TNumbersFactory.ZERO;
			INumber payIn = TNumbersFactory.ZERO;
			INumber platnoscNaOtwarcie = TNumbersFactory.ZERO;
			INumber platnoscNaZamkniecie = TNumbersFactory.ZERO;
			int czekiLiczba = 0;
			int przelewyLiczba = 0;
			int inneLiczba = 0;
			int gotowkaLiczby = 0;
			LinkedList<String> tekstDok = new LinkedList<String>();
			LinkedList<String> tekstDokU = new LinkedList<String>();
			LinkedList<String> tekstDokS = new LinkedList<String>();
			ArrayList<String> tekstDokZwroty = new ArrayList<String>();
			int liczaPaHO = fSHC.getFieldIntegerValue("TotalBreakInSec");
			// Each currency holds a list of payment forms; amounts are summed per form type, 0
			// cash, 1 and 2 cards, 3 cheques, 4 vouchers, 5 transfers, 6 other.
			for (int i = 0; i < waluty.getCount(); i++) {
				UdrStruct waluta = (UdrStruct) waluty.getValue(i);
				boolean domyslnaPf = waluta.getFieldBooleanValue("IsDefault");
				INumber kurs = TNumbersFactory.createNumber(waluta.getFieldBigDecimalValue("Rate"));
				// itr po formachp
				UdrTable forms = waluta.getFieldTableValue("PaymentForms");
				int walID = keym.getPcmWalId(waluta.getFieldStringValue("CurrencyExtId"));
				for (int j = 0; j < forms.getCount(); j++) {
					UdrStruct platnosc = (UdrStruct) forms.getValue(j);
					String kod = platnosc.getFieldStringValue("name");
					int platid = keym.getPcmPlatId(platnosc.getFieldStringValue("paymentformextid"));
					int typ = platnosc.getFieldIntegerValue("type");
					// The rate is read again per form from the same currency field, so it always
					// equals the currency rate read above.
					INumber kursPlat = TNumbersFactory.createNumber(waluta.getFieldBigDecimalValue("Rate"));
					int iloscPlatnosci = 0;
					if (platnosc.hasField("Paymentcount") && platnosc.getFieldObjectValue("Paymentcount") != null) {
						iloscPlatnosci = platnosc.getFieldIntegerValue("Paymentcount");
					}
					int iloscWplat = 0;
					if (platnosc.hasField("PaymentInCount") && platnosc.getFieldObjectValue("PaymentInCount") != null) {
						iloscWplat = platnosc.getFieldIntegerValue("PaymentInCount");
					}
					int iloscWyplat = 0;
					if (platnosc.hasField("PaymentOutCount") && platnosc.getFieldObjectValue("PaymentOutCount") != null) {
						iloscWyplat = platnosc.getFieldIntegerValue("PaymentOutCount");
					}
					int iloscWyplatZwrotow = 0;
					if (platnosc.hasField("PaymentOutOnRefundCount") && platnosc.getFieldObjectValue("PaymentOutOnRefundCount") != null) {
						iloscWyplatZwrotow = platnosc.getFieldIntegerValue("PaymentOutOnRefundCount");
					}
					int iloscWyplatBankowyhc = 0;
					if (platnosc.hasField("PaymentOutToBankCount") && platnosc.getFieldObjectValue("PaymentOutToBankCount") != null) {
						iloscWyplatBankowyhc = platnosc.getFieldIntegerValue("PaymentOutToBankCount");
					}
					// Non-default currencies add their totals, converted by the rate, to the
					// default-currency column, and their pay-outs, bank pay-outs and refunds, each
					// converted and rounded to 2 places, to the total pay-out. A form is still
					// also summed by its type below, in its own currency.
					if (domyslnaPf == false) {
						// waluty niedomyslne przeliczane kursem
						if (euroid == walID) {
							euro = euro.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total")));
							if (platnosc.hasField("TotalCashier"))
								euroU = euroU.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier")));
						}
						INumber bonPlusPlatnosciDomyslne = TNumbersFactory.ZERO;
						INumber bonPlusPlatnosciDomyslneU = TNumbersFactory.ZERO;
						bonPlusPlatnosciDomyslne = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total")).multiply(kurs);
						if (platnosc.hasField("TotalCashier"))
							bonPlusPlatnosciDomyslneU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier")).multiply(kurs);
						// zmiana na kursie waluty ....
						if (platnosc.hasField("Paymentout")) {
							totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("paymentout")).multiply(kursPlat).round(2));
						}
						if (platnosc.hasField("PaymentOutToBank") && platnosc.getFieldObjectValue("PaymentOutToBank") != null) {
							totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutToBank")).multiply(kursPlat).round(2));
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund")).multiply(kursPlat).round(2));
						}
						domyslna = domyslna.add(bonPlusPlatnosciDomyslne);
						domyslnaU = domyslnaU.add(bonPlusPlatnosciDomyslneU);
					}
					if (typ == 0) {
						// Cash in the default currency feeds the cash totals, pay-ins, open and
						// close payments and cash refunds; cash in any other currency only adds to
						// the cash count.
						if (domyslnaPf) {
							gotowka = gotowka.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total")));
							if (platnosc.hasField("TotalCashier"))
								gotowkaU = gotowkaU.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier")));
							if (platnosc.hasField("PaymentIn"))
								payIn = payIn.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentIn")));
							if (platnosc.hasField("PaymentInOnOpen") && platnosc.getFieldObjectValue("PaymentInOnOpen") != null)
								platnoscNaOtwarcie = platnoscNaOtwarcie.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentInOnOpen")));
							if (platnosc.hasField("PaymentOutOnClose") && platnosc.getFieldObjectValue("PaymentOutOnClose") != null)
								platnoscNaZamkniecie = platnoscNaZamkniecie.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnClose")));
							if (platnosc.hasField("PaymentOut")) {
								totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOut")));
								payOut = payOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOut")));
							}
							if (platnosc.hasField("PaymentOutToBank") && platnosc.getFieldObjectValue("PaymentOutToBank") != null) {
								totalPayOut = totalPayOut.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutToBank")));
								payOutToBank = payOutToBank.add(TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutToBank")));
							}
							if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
								INumber refund = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
								totalPayOut = totalPayOut.add(refund);
								payOutReturnGetGotowka = payOutReturnGetGotowka.add(refund);
							}
							// partie
							if (partClearInfo != null) {
								partClearInfo.getPaymentFormPartClearInfo(typ, String.valueOf(platid));
								partClearInfo.setCashExtId(String.valueOf(platid));
								partClearInfo.setDefaultCurrencyExtId(String.valueOf(walID));
							}
						} else {
							// PaymentCount is read without the presence check used for the counts
							// above, so a cash form in another currency must carry it.
							gotowkaLiczby = gotowkaLiczby + platnosc.getFieldIntegerValue("PaymentCount");
						}
					}
					if (typ == 1) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						karty = karty.add(suma);

						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							kartyU = kartyU.add(sumaU);
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							INumber paymentOut = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
							// zwroty
							totalPayOut = totalPayOut.add(paymentOut);
							payOutReturnGetKarty = payOutReturnGetKarty.add(paymentOut);
							String text = createPFTekstDokShort(typ, platid, paymentOut, kod);
							tekstDokZwroty.add(text);
						}
						// The partial clearing part is added to the amount written to the text
						// lines only after the type total was taken, so it is not counted twice;
						// all partial parts are added to the totals once, after the loop.
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					// Types 1 and 2 are both counted as cards, in the same totals and the same
					// refund bucket.
					if (typ == 2) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						karty = karty.add(suma);

						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							kartyU = kartyU.add(sumaU);
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							INumber paymentOut = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
							// zwroty
							totalPayOut = totalPayOut.add(paymentOut);
							payOutReturnGetKarty = payOutReturnGetKarty.add(paymentOut);
							String text = createPFTekstDokShort(typ, platid, paymentOut, kod);
							tekstDokZwroty.add(text);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					if (typ == 3) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						czeki = czeki.add(suma);
						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							czekiU = czekiU.add(sumaU);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						// Cheques and transfers do not read refunds, so PaymentOutOnRefund on
						// these forms is not included in the total pay-out.
						czekiLiczba += platnosc.getFieldIntegerValue("PaymentCount");
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					if (typ == 4) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						bony = bony.add(suma);
						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							bonyU = bonyU.add(sumaU);
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							INumber paymentOut = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
							// zwroty
							totalPayOut = totalPayOut.add(paymentOut);
							payOutReturnGetBony = payOutReturnGetBony.add(paymentOut);
							String text = createPFTekstDokShort(typ, platid, paymentOut, kod);
							tekstDokZwroty.add(text);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					if (typ == 5) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						przelewy = przelewy.add(suma);
						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							przelewyU = przelewyU.add(sumaU);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						przelewyLiczba += platnosc.getFieldIntegerValue("PaymentCount");
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
					if (typ == 6) {
						INumber suma = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("Total"));
						INumber sumaU = TNumbersFactory.ZERO;
						INumber sumPCIEZ = pfPartClearInfo(partClearInfo, typ, String.valueOf(platid));
						inne = inne.add(suma);
						if (platnosc.hasField("TotalCashier")) {
							sumaU = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("TotalCashier"));
							inneU = inneU.add(sumaU);
						}
						if (platnosc.hasField("PaymentOutOnRefund") && platnosc.getFieldObjectValue("PaymentOutOnRefund") != null) {
							INumber paymentOut = TNumbersFactory.createNumber(platnosc.getFieldBigDecimalValue("PaymentOutOnRefund"));
							// zwroty
							totalPayOut = totalPayOut.add(paymentOut);
							payOutReturnGetInne = payOutReturnGetInne.add(paymentOut);

							String text = createPFTekstDokShort(typ, platid, paymentOut, kod);
							tekstDokZwroty.add(text);
						}
						if (sumPCIEZ != null) {
							suma = suma.add(sumPCIEZ);
						}
						inneLiczba += platnosc.getFieldIntegerValue("PaymentCount");
						addTypePFtoTekstDok(tekstDok, tekstDokU, tekstDokS, typ, platid, suma, sumaU, kod, iloscPlatnosci, iloscWplat, iloscWyplat, iloscWyplatZwrotow, iloscWyplatBankowyhc);
					}
				}
			}
			// Amounts already cleared in earlier partial clearings are added once per category, so
			// the turnover document covers the whole shift.
			if (partClearInfo != null) {
				gotowka = gotowka.add(partClearInfo.getGotowka());
				bony = bony.add(partClearInfo.getBony());
				karty = karty.add(partClearInfo.getKarty());
				przelewy = przelewy.add(partClearInfo.getPrzelewy());
				czeki = czeki.add(partClearInfo.getCzeki());
				bonPlus = bonPlus.add(partClearInfo.getDodatkowe());
				inne = inne.add(partClearInfo.getInne());
				euro = euro.add(partClearInfo.getEuro());
				domyslna = domyslna.add(partClearInfo.getCurrDef());
			}
			// brutoU
			INumber bruto = openkasa.add(gotowka).add(karty).add(czeki).add(bony).add(przelewy).add(bonPlus).add(inne);
			INumber brutoU = openkasaU.add(gotowkaU).add(kartyU).add(czekiU).add(bonyU).add(przelewyU).add(bonPlusU).add(inneU);
			// Shift length in whole seconds; for example 08:00:00 to 16:00:30 gives 28830, and
			// break seconds are subtracted to get working time in the text line written below.
			int secTime = (int) ((finish.getTime().getTime() - start.getTime().getTime()) / 1000);
			String prac = "";
			String param1wartosc = "" + fSHC.getFieldIntegerValue("totalReceiptCount") + ";" + 0 + ";" + (secTime - liczaPaHO) + ";" + (liczaPaHO);
			String param2wartosc = "" + fSHC.getFieldIntegerValue("totalReceiptCashCount") + ";" + fSHC.getFieldIntegerValue("totalReceiptCouponCount") + ";" + czekiLiczba + ";"
					+ fSHC.getFieldIntegerValue("totalReceiptCardCount") + ";" + przelewyLiczba + ";" + "0" + ";" + inneLiczba + ";" + gotowkaLiczby;
			// extid
			String extid = "";
			// Fields shared by all eight documents are set first; the start document then gets the
			// operator instead of the cashier as its user, and each document gets its own type and
			// amounts.
			for (Pcm72Dok dok : new Pcm72Dok[] { dokStart, dokEnd, dokObrot, dokOdbiory, dokWplaty, dokWyplaty, dokZwroty, dokBank }) {
				dok.setUzid(cashier_uzid);
				dok.setMagid(magid);
				dok.setData(start);
				dok.setDataDod(start);
				dok.setDataPom(finish);
				dok.setOpcja1(2);
				dok.setOpcja2(1);
				dok.setParam1(param1);
				dok.setParam2(param2);
				dok.setParam6(dzienhydra);
			}
			dokStart.setUzid(uzid);
			dokStart.setKwota1(platnoscNaOtwarcie);
			dokStart.setTypDok(56);
			dokStart.write(locGetFromDbNextInDay, locConn, false, locLog);
			// The external id holds the start id in full, then the end and turnover ids as
			// differences from it; for example ids 500, 501, 502 give "500;1;2".
			extid += String.valueOf(dokStart.getDokid()) + ";";
			// tekst_dok_poz0
			writeToTextDokPF(dokStart.getDokid(), tekstDok, locConn);
			// kasapar
			writeIdLink(LinkTypeDbToDb.CashierClearing, dokStart.getDokid(), forpc, ccsysid, creation, locConn);
			writeWplatyWyplatyToDokWaluta(dokStart.getDokid(), TypKwotyWplatyWyplaty.typKwotyOtwarcie, waluty, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokStart.getDokid(), locConn, false);
			// wzajemne powiazanie z paragonem wplaty przy otwarciu
			if (paragonStart != null && paragonStart.hasField("DokId")) {
				writeTekstDok(locConn, dokStart.getDokid(), 104, paragonStart.getFieldIntegerValue("DokId").toString());
				writeTekstDok(locConn, paragonStart.getFieldIntegerValue("DokId"), 104, Integer.toString(dokStart.getDokid()));
			}
			dokEnd.setTypDok(57);
			dokEnd.setKwota1(gotowkaU);
			dokEnd.setKwota2(bonyU);
			dokEnd.setKwota3(czekiU);
			dokEnd.setKwota4(kartyU);
			dokEnd.setKwota5(przelewyU);
			dokEnd.setKwota6(inneU);
			dokEnd.setKwota7(bonPlusU);
			dokEnd.setKwota8(euroU);
			dokEnd.setKwota9(domyslnaU);
			dokEnd.setRazem(brutoU.round(2));
			dokEnd.write(locGetFromDbNextInDay, locConn, false, locLog);
			extid += String.valueOf(dokEnd.getDokid() - dokStart.getDokid()) + ";";
			addCurrencyToDokWaluta(dokEnd.getDokid(), true, waluty, partClearInfo, locConn);
			TPcmZaleznosc.writeZaleznosc(dokEnd.getDokid(), dokStart.getDokid(), locConn, false);
			writeToTextDokPF(dokEnd.getDokid(), tekstDokU, locConn);
			writeIdLink(LinkTypeDbToDb.CashierClearingUser, dokEnd.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokEnd.getDokid(), locConn, false);
			dokObrot.setTypDok(58);
			dokObrot.setKwota1(gotowka);
			dokObrot.setKwota2(bony);
			dokObrot.setKwota3(czeki);
			dokObrot.setKwota4(karty);
			dokObrot.setKwota5(przelewy);
			dokObrot.setKwota6(inne);
			dokObrot.setKwota7(bonPlus);
			dokObrot.setKwota8(euro);
			dokObrot.setKwota9(domyslna);
			dokObrot.setRazem(bruto.round(2));
			dokObrot.setNetto(totalPayIn);
			dokObrot.setPodatek(totalPayOut);
			dokObrot.setNettoDet(fSHC.getFieldBigDecimalValue("totaldiscount"));
			dokObrot.setParam3(fSHC.getFieldIntegerValue("totalReceiptCount"));
			dokObrot.setParam4(fSHC.getFieldIntegerValue("TotalCanceledReceiptCount"));
			dokObrot.setNettoUslugi(fSHC.getFieldBigDecimalValue("TotalCanceledReceiptValue"));
			dokObrot.setParam5(fSHC.getFieldIntegerValue("TotalStornoCount"));
			dokObrot.setPodatekUslugi(fSHC.getFieldBigDecimalValue("TotalStornoValue"));
			dokObrot.setNettoMag(fSHC.getFieldBigDecimalValue("TotalDeposit"));
			dokObrot.setPodatekMag(fSHC.getFieldBigDecimalValue("TotalDepositReturned"));
			// Param6 holds the drawer opening count, but the bill count below replaces it when the
			// field is present.
			dokObrot.setParam6(fSHC.getFieldIntegerValue("TotalDrawerOpenCount"));
			
			String key = "TotalBillCount";
            if ( fSHC.hasField( key ) )
                dokObrot.setParam6( fSHC.getFieldIntegerValue( key ) );
            key = "TotalBillValue";
            if ( fSHC.hasField( key ) )
            	dokObrot.setNettoDetUslugi( fSHC.getFieldBigDecimalValue( key ) );
            key = "TotalPrepaidCount";
            if ( fSHC.hasField( key ) )
                dokObrot.setOpcja4( fSHC.getFieldIntegerValue( key ) );
            key = "TotalPrepaidValue";
            if ( fSHC.hasField( key ) )
                dokObrot.setPodatekDetUslugi( fSHC.getFieldBigDecimalValue( key ) );
            key = "TotalValueDiscount";
            if ( fSHC.hasField( key ) )
            	dokObrot.setNettoMagUslugi( fSHC.getFieldBigDecimalValue( key ) );
            
			dokObrot.write(locGetFromDbNextInDay, locConn, false, locLog);
			extid += String.valueOf(dokObrot.getDokid() - dokStart.getDokid());
			writeToTextDokPF(dokObrot.getDokid(), tekstDokS, locConn);
			writeTekstDok(locConn, dokObrot.getDokid(), 26, param1wartosc);
			writeTekstDok(locConn, dokObrot.getDokid(), 27, param2wartosc);
			addCurrencyToDokWaluta(dokObrot.getDokid(), false, waluty, partClearInfo, locConn);
			TPcmZaleznosc.writeZaleznosc(dokObrot.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingSystem, dokObrot.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokObrot.getDokid(), locConn, false);
			// The optional documents are always written, even with zero amounts, so a later update
			// always finds all eight ids.
			dokOdbiory.setTypDok(94);
			dokOdbiory.write(locGetFromDbNextInDay, locConn, false, locLog);
			TPcmZaleznosc.writeZaleznosc(dokOdbiory.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingOdbiory, dokOdbiory.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokOdbiory.getDokid(), locConn, false);
			dokWplaty.setTypDok(95);
			dokWplaty.setKwota1(payIn);
			dokWplaty.write(locGetFromDbNextInDay, locConn, false, locLog);
			writeWplatyWyplatyToDokWaluta(dokWplaty.getDokid(), TypKwotyWplatyWyplaty.typKwotyWplata, waluty, locConn);
			TPcmZaleznosc.writeZaleznosc(dokWplaty.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingWplaty, dokWplaty.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokWplaty.getDokid(), locConn, false);
			dokWyplaty.setTypDok(96);
			dokWyplaty.setKwota1(payOut);
			dokWyplaty.write(locGetFromDbNextInDay, locConn, false, locLog);
			writeWplatyWyplatyToDokWaluta(dokWyplaty.getDokid(), TypKwotyWplatyWyplaty.typKwotyWyplata, waluty, locConn);
			TPcmZaleznosc.writeZaleznosc(dokWyplaty.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingWyplaty, dokWyplaty.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokWyplaty.getDokid(), locConn, false);
			dokBank.setTypDok(98);
			dokBank.setKwota1(payOutToBank);
			dokBank.write(locGetFromDbNextInDay, locConn, false, locLog);
			writeWplatyWyplatyToDokWaluta(dokBank.getDokid(), TypKwotyWplatyWyplaty.typKwotyWyplataDoBanku, waluty, locConn);
			TPcmZaleznosc.writeZaleznosc(dokBank.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingBank, dokBank.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokBank.getDokid(), locConn, false);
			dokZwroty.setTypDok(97);
			dokZwroty.setKwota1(payOutReturnGetGotowka);
			dokZwroty.setKwota2(payOutReturnGetBony);
			dokZwroty.setKwota4(payOutReturnGetKarty);
			dokZwroty.setKwota6(payOutReturnGetInne);
			dokZwroty.write(locGetFromDbNextInDay, locConn, false, locLog);
			writeToTextDokPF(dokZwroty.getDokid(), tekstDokZwroty, locConn);
			writeWplatyWyplatyToDokWaluta(dokZwroty.getDokid(), TypKwotyWplatyWyplaty.typKwotyWyplataZwroty, waluty, locConn);
			TPcmZaleznosc.writeZaleznosc(dokZwroty.getDokid(), dokStart.getDokid(), locConn, false);
			writeIdLink(LinkTypeDbToDb.CashierClearingZwroty, dokZwroty.getDokid(), forpc, ccsysid, creation, locConn);
			TPcmDokKasa.writeDokKasa(kasaid, dokZwroty.getDokid(), locConn, false);

			// czysczenie powiaznia jesli caly dzien zrobiony
			if (newDok) {
				UdrStruct powiazanie = TPcmPowiazanieUz.readPowiazanieByUzid(cashier_uzid, locConn);
				if (powiazanie != null) {
					int id = powiazanie.getFieldIntegerValue("id");
					// jak close day update
					if (fSHC.getFieldBooleanValue("closeDay")) {
						TPcmPowiazanieUz.closeDay(cashier_uzid, id, locConn);
					}
					TPcmPowiazanieUz.markShiftCleared(id, cashier_uzid, locConn, false);
				}
			}
			xmlResp.addStringValue("cashierClearingExtId", extid);
			xmlResp.addBooleanValue("update", !newDok);
			if (partClearInfo != null) {
				xmlResp.addStructValue("PartClearingInfo", partClearInfo.asUdr());
			}
			// An empty external id fails the whole call and rolls back every write made in this
			// transaction.
			if (xmlResp.hasField("cashierClearingExtId") && xmlResp.getFieldStringValue("cashierClearingExtId").length() != 0) {
				// numer externalid wygenerowany poprawnie
			} else {
				String error = "Brak wygenerowanego numeru externalid";
				locLog.logEvent(Level.SEVERE, error);
				throw new ESqlDbException(error);
			}
			// rate
			if (fSHC.hasField("ReceiptRateLogEntries")) {
				UdrTable tablica = fSHC.getFieldTableValue("ReceiptRateLogEntries");
				TPcmDbParagon.zapiszDokKurs(locConn, locLog, tablica, dokStart.getDokid());
			}

			// Each document's in-writing flag is reset only after all writes above succeeded,
			// inside the same transaction.
			for (Pcm72Dok dok : new Pcm72Dok[] { dokStart, dokEnd, dokObrot, dokOdbiory, dokWplaty, dokWyplaty, dokZwroty, dokBank }) {
				ustawFlageWZapisie(locConn, dok.getDokid(), false);
			}
			// The shift is marked as cleared only when the message carried a numeric shift id; an
			// empty or missing one leaves it at -1.
			if (shiftId != -1) {
				locStanKasy.zaznaczZmianeJakoRozliczona(locConn, cashier_uzid, shiftId, false, locLog);
			}
			locDb.commitTransaction(locConn);
			return xmlResp;
		} catch (UdrException e) {
			locDb.rollbackTransaction(locConn);
			locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu rozliczenie kasjera");
			throw new ESqlDbException(e.getMessage(), e);
		} catch (ESqlDbException e) {
			locDb.rollbackTransaction(locConn);
			locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu rozliczenie kasjera");
			throw new ESqlDbException(e.getMessage(), e);
		} catch (Throwable t) {
			locDb.rollbackTransaction(locConn);
			locLog.logEvent(Level.SEVERE, "Nie mozna zapisać dokumentu rozliczenia kasjera");
			throw new ESqlDbException(t.getMessage(), t);
		} finally {
			locConn.release();
		}
	}

}
