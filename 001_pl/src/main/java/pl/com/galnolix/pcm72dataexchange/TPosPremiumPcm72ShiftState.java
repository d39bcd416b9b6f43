/*
 * Keeps a cashier shift's running totals in memory and mirrors them into the shift document
 * (TPcmDok) and the till's parameter entries (TPcmKasPar). aktualizacjaKasy is the main path. It
 * reloads the totals from the document linked to an id, applies one event by type, writes till
 * state with amounts scaled by 100, and then rewrites the document. Amounts staged with stornoAdd
 * are merged into the next such update and then cleared. The currency methods keep the document's
 * currency rows and the till's per-currency entries in step. shiftStop, or a type 6 event, clears
 * the cached operator and closes the shift on the till.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmDokWaluta;
import pl.com.galnolix.pcm72db.TPcmDokumentWedrujacy;
import pl.com.galnolix.pcm72db.TPcmKasPar;
import pl.com.galnolix.pcm72db.TPcmPowiazanieUz;
import pl.com.galnolix.pcm72db.TPcmUzytkownik;
import pl.com.galnolix.pcm72db.TPcmWaluta;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa odpowiedzialna za operacje na  warto¶ciach otwarcia/zamkniêcia kasjera.
 *
 */
public class TPosPremiumPcm72ShiftState {

	/**
	 * Time of the most recent aktualizacjaKasy call. Each call sets it to the current moment, and
	 * it supplies the till timestamps and the document's date and Param3.
	 */
	private IDateTime zmiana;
	/**
	 * Only read, and only when not null, to add STAN_KASY_ZMSTART to the till state.
	 */
	private IDateTime zmStart;
	/**
	 * Payment buckets mirror the shift document's fields: kwota4 cards, kwota3 cheques, kwota2
	 * vouchers, kwota5 transfers, kwota6 dodplat and kwota7 other. Incoming events carry these
	 * under different keys, for example Kwota5 for cards.
	 */
	private INumber karty;
	private INumber czeki;
	private INumber bony;
	private INumber przelewy;
	private INumber dodplat;
	/**
	 * dodplat is only copied from the document and back. No event type in aktualizacjaKasy changes
	 * it.
	 */
	private INumber inne;
	/**
	 * anul maps to NettoUslugi. storno maps to PodatekUslugi, but unlike the others it is added to
	 * rather than overwritten on reload, so values staged by stornoAdd survive until the next
	 * write.
	 */
	private INumber anul;
	private INumber storno;
	/**
	 * total is the cash figure, document field kwota1. Non-cash parts of a receipt are subtracted
	 * from it and moved into their buckets.
	 */
	private INumber total;
	/**
	 * totalpayin and totalpayout map to the document's netto and podatek. They are not reset by a
	 * type 6 close.
	 */
	private INumber totalpayin;
	private INumber totalpayout;
	/**
	 * Deposit, discount, prepaid and bill totals map to NettoMag, PodatekMag, NettoDet,
	 * PodatekDetUslugi and NettoDetUslugi.
	 */
	private INumber totalDepositSold;
	private INumber totalDepositReturned;
	private INumber totalTotalDiscount;
	private INumber totalPrePaidValue = null;
	private INumber totalBillValue = null;
	/**
	 * Counters map to Param6 bills, Opcja4 prepaid, Param5 receipts, Param1 cancelled and Param2
	 * storno. totalPrePaidCount is only copied through.
	 */
	private int totalBillCount;
	private int totalPrePaidCount;
	private int ileparag;
	private int ileanul;
	private int ilestorno;
	/**
	 * Cached operator record with number, name and role fields. It is loaded lazily by
	 * aktualizacjaKasy and set back to null by shiftStop and by a type 6 event.
	 */
	private UdrStruct operator;

	/**
	 * Journal used for this object's own log messages. Methods that receive their own journal pass
	 * that one on to the database calls instead.
	 */
	private IEventJournal locLog = null;

	/**
	 * Inicjalizuje stan zmiany kasjera
	 * @param locLog
	 */
	TPosPremiumPcm72ShiftState(IEventJournal locLog){
		// Every amount starts at ZERO, so add and subtract in stornoAdd and aktualizacjaKasy work
		// before any document has been read.
		zmiana = null;
		karty = TNumbersFactory.ZERO;
		czeki = TNumbersFactory.ZERO;
		bony = TNumbersFactory.ZERO;
		przelewy = TNumbersFactory.ZERO;
		dodplat = TNumbersFactory.ZERO;
		inne = TNumbersFactory.ZERO;
		anul = TNumbersFactory.ZERO;
		storno = TNumbersFactory.ZERO;
		total = TNumbersFactory.ZERO;
		totalpayin = TNumbersFactory.ZERO;
		totalpayout = TNumbersFactory.ZERO;
		totalDepositSold = TNumbersFactory.ZERO;
		totalDepositReturned = TNumbersFactory.ZERO;
		totalTotalDiscount = TNumbersFactory.ZERO;
		totalPrePaidValue = TNumbersFactory.ZERO;
		totalBillValue = TNumbersFactory.ZERO;
		totalBillCount = 0;
		totalPrePaidCount = 0;

		ileanul = 0;
		ilestorno = 0;
		ileparag = 0;
		operator = null;

		this.locLog = locLog;
	}

	/*
	 * Zamyka zmianę kasjera na danej kasie.
	 */
	public void shiftStop(int idkasy, ISqlDbResource resource) throws ESqlDbException
	{
		// Clearing the cached operator makes the next aktualizacjaKasy read the operator again for
		// the new shift.
		operator = null;
		TPcmKasPar.closeShift(idkasy,resource,false);
	}

	/*
	 * Zaznacza w bazie, że zmiana jest rozliczona na kasie.
	 */
	public void zaznaczZmianeJakoRozliczona(ISqlDbResource res,
			int kasjer,
			int idkasy,
			boolean wartosc,
			IEventJournal locLog) throws Exception
	{
		// Delegates directly. The journal passed in is used rather than the locLog field.
		TPcmDokumentWedrujacy.zaznaczZmianeJakoRozliczona(
				res,
				kasjer,
				idkasy,
				wartosc,
				locLog);
	}

	/*
	 * Dodaje do bie¿±cego kasjera storno
	 */
	public void stornoAdd(BigDecimal wart, int ile){
		// Staged only in memory. The next aktualizacjaKasy with a linked document adds the stored
		// PodatekUslugi and Param2 on top, writes the sum, and then zeroes both. For example, two
		// calls of (5.00, 1) give storno 10.00 and ilestorno 2 until that write.
		storno = storno.add(TNumbersFactory.createNumber(wart));
		ilestorno += ile;
	}/*stornoAdd(BigDecimal wart, int ile)*/

	/*
	 * Usuwa wszystkie waluty zapisane dla kasy
	 */
	public void aktualizacjaKasyUsunWaluty(int idkasy, ISqlDbResource res) throws UdrException, ESqlDbException
	{
		// Removes every currency entry of the till, with no replacement.
		TPcmKasPar.deleteWalByKasaIdAll(idkasy, res, false);
	} /*aktualizacjaKasyUsunWaluty()*/

	/*
	 * Wygenerowanie wszystkich walut na kasie
	 * @throws ESqlDbException 
	 * @throws UdrException 
	 */
	public void aktualizacjaKasyZmienWaluty(int id, int idkasy,ISqlDbResource res) throws UdrException, ESqlDbException
	{
		// Clears the till's currencies first, so after the rebuild the till holds exactly the
		// currencies of the linked document. If no document is linked, it is left empty.
		TPcmKasPar.deleteWalByKasaIdAll(idkasy, res, false);

		// A result of zero or less means no document is linked to this id, and nothing is rebuilt.
		int dokumentKasaId = TPcmPowiazanieUz.readDokid(id, res, false);


		if(dokumentKasaId > 0)
		{
			// The iterator is drained into a table and closed before writing, so the reads do not
			// stay open during the updates below.
			UdrTable dokKaspar = copyUdrClosableIteratorToUdrTable(TPcmDokWaluta.readDokWalutaAll(dokumentKasaId, res, false));

			for(int idx=0; idx <  dokKaspar.getCount() ; idx++)
			{
				UdrStruct waluta = (UdrStruct) dokKaspar.getValue(idx);
				updateKasParWaluty(idkasy,waluta, res);
			}
		}

	}/*aktualizacjazmienWaluty*/


	/**
	 * Metoda zawsze musi byæ wykonana w transakcji
	 * metoda ta zapisuje waluty dokumentu kasjera
	 * oraz aktualizuje kwoty walut na kasie <br>
	 * @param id
	 * @param idkasy
	 * @param czesciDokAP
	 * @param resource
	 * @param locLog
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	public void aktualizacjaKasyWaluty(int id, int idkasy, UdrTable czesciDokAP,ISqlDbResource resource, IEventJournal locLog) throws UdrException, ESqlDbException  {

		// If no document is linked, the parts are ignored entirely and nothing is written.
		int dokumentKasaId = TPcmPowiazanieUz.readDokid(id, resource, false);

		if(dokumentKasaId > 0)
		{

			// Current currency rows of the linked document. They are reloaded after each part, so
			// a later part with the same walid finds the row just written.
			UdrTable dokKaspar = copyUdrClosableIteratorToUdrTable(TPcmDokWaluta.readDokWalutaAll(dokumentKasaId, resource, false));

			for(int idx=0; idx < czesciDokAP.getCount() ; idx++)
			{
				UdrStruct cast = ((UdrStruct)czesciDokAP.getValue(idx));
				boolean znaleziono = false;
				//szukamy w dokumencie KasaPar karty o danym id waluty
				for(int idx2=0; idx2 < dokKaspar.getCount() ; idx2++)
				{
					//jesli jest ju¿ taka karta to dodajemy jej nowa wartoœæ do starej
					UdrStruct karta = (UdrStruct) dokKaspar.getValue(idx2) ;
					// Match is by currency id only. Every stored row with that id gets merged, not
					// just the first.
					if(karta.getFieldIntegerValue("walid").intValue() == cast.getFieldIntegerValue("walid").intValue())
					{
						znaleziono = true;

						TBasicUdrStruct data = copyUdr(karta);
						// The rate comes from the incoming part. DokKwota is recomputed as the
						// summed foreign amount times that rate. For example, a stored 100 plus an
						// incoming 50 at rate 4 gives WalKwota 150 and DokKwota 600.
						INumber kurs = TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kurs"));
						INumber walkwota = TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("WalKwota")).add(TNumbersFactory.createNumber(karta.getFieldBigDecimalValue("WalKwota")));
						INumber dokkwota = walkwota.multiply(kurs);
						data.addBigDecimalValue("WalKwota", walkwota.asBigDecimal());
						data.addBigDecimalValue("DokKwota", dokkwota.asBigDecimal());
						data.addBigDecimalValue("kurs", kurs.asBigDecimal());
						TPcmDokWaluta.updateDokWaluta(data,resource,false,locLog);

						//Jesli znaleziono ju¿ dan kod waluty, to w pliku kaspar.par
						//nale¿y jego wartoœæ zaktualizowaæ
						updateKasParWaluty(idkasy, data, resource);
					}
				}
				// No stored row had this currency, so the part becomes a new row tied to the
				// document.
				if(!znaleziono)
				{
					//jesli znajdujemy now± kartê to j± dodajemy

					TBasicUdrStruct data = copyUdr(cast);
					// czêsci dokumentu
					data.addIntegerValue("dokid", dokumentKasaId);
					TPcmDokWaluta.writeDokWaluta(data, resource, false,locLog);

					//nowy kod waluty nale¿y zapisaæ w pliku kaspar.par

					updateKasParWaluty(idkasy, data, resource);
				}
				// Re-read from the database so the next part's search sees inserts and updates
				// from this iteration.
				dokKaspar = copyUdrClosableIteratorToUdrTable(TPcmDokWaluta.readDokWalutaAll(dokumentKasaId, resource, false));
			}
		}
	}

	/*
	 * Zapisuje kod, kurs, stan i bilans waluty dla kasy.
	 * Nic nie zapisuje, jeœli waluta o danym id nie ma kodu.
	 * @param idkasy
	 * @param UdrStruct waluta :
	 * "walid"
	 * "walkwota"
	 * "dokkwota"
	 * @param ISqlDbResource resource
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	private void updateKasParWaluty(int idkasy, UdrStruct waluta,ISqlDbResource resource) throws ESqlDbException, UdrException 
	{
		//odczyt kodu waluty na podstawie identyfikatora waluty
		String kod = TPcmWaluta.readKodByid(waluta.getFieldIntegerValue("walid"), resource, false);

		// The currency code is both the entry's nazwa and the condition for writing. The till
		// entry itself is keyed by the numeric walid.
		if(!kod.equals(""))
		{
			// Till values are scaled before formatting: the rate by 10000 and the stock and
			// balance by 100. So a rate of 4.2500 becomes 42500, and a stock of 12.34 becomes
			// 1234.
			INumber kurs = TNumbersFactory.createNumber(waluta.getFieldBigDecimalValue("Kurs"));
			INumber stan = TNumbersFactory.createNumber(waluta.getFieldBigDecimalValue("walkwota"));
			INumber bilans = TNumbersFactory.createNumber(waluta.getFieldBigDecimalValue("dokkwota"));

			TBasicUdrStruct data = new TBasicUdrStruct();
			data.addStringValue("nazwa", kod);
			data.addStringValue("kurs", kurs
					.multiply(TNumbersFactory.HUNDRED)
					.multiply(TNumbersFactory.HUNDRED)
					.toStringFormatted("0.00"));			
			data.addStringValue("stan", stan.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
			data.addStringValue("bilans", bilans.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));						
			TPcmKasPar.writeKasParWaluta(idkasy, waluta.getFieldIntegerValue("walid")+"", data, resource, "", false);
		}
	}/*updateKasParWaluty*/


	/*
	 * Metoda wykonuje aktualizacjê kasy w zale¿noœci od typu zdarzenia
	 * 
	 * typ 1 parag 
	 * typ 2 anulowanie paragonu
	 * typ 3 wplatanag
	 * typ 4 wyplatanag 
	 * typ 5 otwieranie
	 * typ 6 zamykanie 
	 * typ 7 zwrot
	 * typ 8 parag_k
	 * 
	 *  Na samym dole kasujemy paragony jesli by³ typ zamkniecia
	 * @param typ
	 * @param id
	 * @param idkasy
	 * @param cast
	 * @param openShiftFlowProvider
	 * @param resource
	 * @param locLog
	 * @throws UdrException
	 * @throws ESqlDbException
	 * @throws EInvalidDateTimeException
	 */
	public void aktualizacjaKasy(int typ, 
			int id, 
			int idkasy, 
			UdrStruct cast,
			TPcmPowiazanieUz.IParamToOpenShiftProvider openShiftFlowProvider ,
			ISqlDbResource resource, 
			IEventJournal locLog) throws UdrException, ESqlDbException, EInvalidDateTimeException {

		// Unused in the method body.
		int czyNalezyDoZmianyId = -1;
		TBasicUdrStruct data;
		// Only filled and used in the branch with no linked document, to report the received
		// amount in the log.
		INumber moneyMoneyId; //bêdzie s³u¿yæ do obs³ugi kwoty z dokumentu wêdruj±cego
		moneyMoneyId = TNumbersFactory.ZERO;

		//czyta numer dokumentu KAP o danym id powi±zanym z identyfikatorem
		int dokumentKasaId = TPcmPowiazanieUz.readDokid(id, resource, false);

		// Branch where the event id is linked to a shift document. The other branch handles ids
		// with no link.
		if(dokumentKasaId > 0)
		{
			//uzyskanie dokumnetu o danym id
			UdrStruct zmianaAp = TPcmDok.readDokRecordByDokId(dokumentKasaId, resource, false);

			//jesli dokument zamkniêcia zmiany, to modyfikowaæ go mo¿e tylko otwarcie zmiany
			if( (zmianaAp.getFieldIntegerValue("typdok").intValue() ) == 54 && typ != 5)
			{

				// Nothing is written in this case, neither till state nor document. The method
				// returns after logging.
				this.locLog.logEvent(
						Level.INFO,
						"Nie mozna zmodyfikować dokumentu stanu zmiany kasjera " +
								"ponieważ powiązanie wskazuje na dokument zamknięcia a " +
								"przysłany dokument nie jest otwarciem zmiany " +
								"typ="+typ);
				return;
			}

			// A closing event does not load the operator. After a close, the next non-closing
			// event loads it again.
			if(operator==null && typ!=6)
			{
				operator = TPcmUzytkownik.readOperatorNameNumberRole(id,true,resource,false);
			}
			// Starts from a copy of the stored record, so fields not set below keep their stored
			// values in the rewrite.
			data = copyUdr(zmianaAp);		
			//pobranie aktualnych wartoœci z dokumentu zmiany
			karty = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("kwota4"));
			czeki = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("kwota3"));
			bony = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("kwota2"));
			total = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("kwota1"));
			przelewy = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("kwota5"));
			dodplat = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("kwota6"));
			inne = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("kwota7"));
			anul = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("NettoUslugi"));
			storno = storno.add(TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("PodatekUslugi")));
			totalpayin = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("netto"));
			totalpayout = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("podatek"));
			totalDepositSold = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("NettoMag"));
			totalDepositReturned = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("PodatekMag"));
			totalTotalDiscount = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("NettoDet"));
			totalPrePaidValue = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("PodatekDetUslugi"));
			totalBillValue = TNumbersFactory.createNumber(zmianaAp.getFieldBigDecimalValue("NettoDetUslugi"));
			totalBillCount = zmianaAp.getFieldIntegerValue("Param6");
			totalPrePaidCount = zmianaAp.getFieldIntegerValue("Opcja4");
			ileanul = zmianaAp.getFieldIntegerValue("Param1");
			ilestorno = ilestorno + zmianaAp.getFieldIntegerValue("Param2");
			ileparag = zmianaAp.getFieldIntegerValue("Param5");
			
			zmiana = TDateTimeFactory.createDateTime();
			
			// Signed amount of the event. Every case reads it, including case 6.
			INumber razem = TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("razem"));

			//aktualizacja danych
			switch(typ)
			{
			// Receipt. total gains razem minus every non-cash part, and each part goes to its
			// bucket; Kwota7 is only subtracted from total. For example, razem 100 with Kwota5 30
			// and Kwota7 10 gives total +60 and karty +30.
			case 1:
				//aktualizacja wartoœci dla paragonu
				total = total.add(razem);
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota7").negate()));
				karty = karty.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota5")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota5").negate()));
				czeki = czeki.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota4")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota4").negate()));
				bony = bony.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota6")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota6").negate()));
				przelewy = przelewy.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota11")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota11").negate()));
				inne = inne.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota10")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota10").negate()));

				totalDepositSold = totalDepositSold.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("kwota1")));
				totalDepositReturned = totalDepositReturned.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("kwota2")));
				totalTotalDiscount = totalTotalDiscount.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("kwota3")));

				totalPrePaidValue = totalPrePaidValue.add(TNumbersFactory.createNumber(
						cast.getFieldBigDecimalValue("TotalPrePaidValue")));

				totalBillValue = totalBillValue.add(TNumbersFactory.createNumber(
						cast.getFieldBigDecimalValue("TotalBill")));
				totalBillCount += cast.getFieldIntegerValue("TotalBillCount"); 
				
				// Counters move only when the provider says so.
				if(openShiftFlowProvider.updateCounter()){
					//zaktualizuj licznik paragonów
					ileparag++;
				}
				break;
			case 2:
				//aktualizacja wartoœci dla anulowania paragonu
				anul = anul.add(razem);

				if(openShiftFlowProvider.updateCounter()){
					//zwiêksz licznik anulowanych paragonów 
					ileanul++;
				}
				
				break;
			case 3:
				//aktualizacja wartoœci z tytulu wp³aty do na³ogi
				total = total.add(razem);
				totalpayin = totalpayin.add(razem);
				break;
			case 4:
				//aktualizacja wartoœci z tytu³u wyp³aty z na³ogi
				total = total.add((razem).negate());
				totalpayout = totalpayout.add(razem);
				break;
			// Opening adds the opening amount as a pay-in.
			case 5:

				//aktualizacja wartoœci dla otwarcia zmiany
				total = total.add(razem);
				totalpayin = totalpayin.add(razem);

				break;
				//zamykanie zmiany
			case 6:
				total = total.add((razem).negate());
				totalpayout = totalpayout.add(razem);
				break;
			// Return. Cash and buckets move as in case 1, and razem also counts as pay-in. Deposit
			// and discount totals and counters are left unchanged.
			case 7:
				//aktualizacja wartoœci dla zwrotu paragonu
				total = total.add(razem);
				//zwroty walut jako wp³ata do kasy
				totalpayin = totalpayin.add(razem);

				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota7").negate()));
				//aktualizacja wplat kart
				karty = karty.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota5")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota5").negate()));

				czeki = czeki.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota4")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota4").negate()));

				bony = bony.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota6")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota6").negate()));

				przelewy = przelewy.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota11")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota11").negate()));

				inne = inne.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota10")));
				total = total.add(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota10").negate()));
				
				totalBillValue = totalBillValue.add(TNumbersFactory.createNumber(
						cast.getFieldBigDecimalValue("TotalBill")));
				totalBillCount += cast.getFieldIntegerValue("TotalBillCount"); 
				
				break;

			// Reverses case 1's cash, bucket, deposit and discount changes. Subtracting each
			// negated part adds it back to total. Prepaid and bill totals are not reversed, and
			// ileparag drops regardless of the provider.
			case 8:
				//wycofanie wartoœci paragonu
				total = total.subtract(razem);
				//zwroty walut jako wyplata kasowa
				total = total.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota7").negate()));
				//aktualizacja wplat kart
				karty = karty.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota5")));
				total = total.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota5").negate()));

				czeki = czeki.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota4")));
				total = total.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota4").negate()));

				bony = bony.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota6")));
				total = total.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota6").negate()));

				przelewy = przelewy.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota11")));
				total = total.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota11").negate()));

				inne = inne.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota10")));
				total = total.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("Kwota10").negate()));

				totalDepositSold = totalDepositSold.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("kwota1")));
				totalDepositReturned = totalDepositReturned.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("kwota2")));
				totalTotalDiscount = totalTotalDiscount.subtract(TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("kwota3")));
				
				//zmniejsz ilosc paragonow
				ileparag--;
				break;
			}/*switch(typ)*/

			// Till state record. Without an operator, the operator fields get the placeholders "0"
			// and "NULL".
			TBasicUdrStruct stanKasy = new TBasicUdrStruct();

			if(operator != null) {
				stanKasy.addStringValue("STAN_KASY_CZAS_ZAPISU_DO_BAZY", dateToStringKaspar(zmiana.getTime()));
				stanKasy.addStringValue("STAN_KASY_NUMER", ""+operator.getFieldIntegerValue("number"));
				stanKasy.addStringValue("STAN_KASY_NR_KASJERA", ""+operator.getFieldIntegerValue("number"));
				stanKasy.addStringValue("STAN_KASY_NAZWISKO", operator.getFieldStringValue("name"));
				stanKasy.addStringValue("STAN_KASY_UPRAWN", operator.getFieldStringValue("role"));
			}
			else {
				stanKasy.addStringValue("STAN_KASY_CZAS_ZAPISU_DO_BAZY", dateToStringKaspar(zmiana.getTime()));
				stanKasy.addStringValue("STAN_KASY_NUMER", "0");
				stanKasy.addStringValue("STAN_KASY_NR_KASJERA", "0");
				stanKasy.addStringValue("STAN_KASY_NAZWISKO", "NULL");
				stanKasy.addStringValue("STAN_KASY_UPRAWN", "NULL");
			}
			//Stworzenie stanu kasy
			INumber stanKasyWart = total.multiply(TNumbersFactory.HUNDRED);
			INumber anulWart = anul.multiply(TNumbersFactory.HUNDRED);
			INumber stornoWart = storno.multiply(TNumbersFactory.HUNDRED);

			if(zmStart != null) {
				stanKasy.addStringValue("STAN_KASY_ZMSTART", dateToStringKaspar(zmStart.getTime()));
			}
			stanKasy.addStringValue("STAN_KASY_BIEZ", dateToStringKaspar(zmiana.getTime()));
			
			stanKasy.addStringValue("STAN_KASY_STANKASY", stanKasyWart.toStringFormatted("0.00"));
			stanKasy.addStringValue("STAN_KASY_KARTY", karty.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
			stanKasy.addStringValue("STAN_KASY_CZEKI", czeki.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
			stanKasy.addStringValue("STAN_KASY_BONY", bony.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
			stanKasy.addStringValue("STAN_KASY_PRZELEWY", przelewy.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
			stanKasy.addStringValue("STAN_KASY_DODFPLAT", dodplat.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));
			stanKasy.addStringValue("STAN_KASY_INNEFPLAT", inne.multiply(TNumbersFactory.HUNDRED).toStringFormatted("0.00"));

			stanKasy.addStringValue("STAN_KASY_PARAGONOW", ""+ileparag);
			stanKasy.addStringValue("STAN_KASY_IL_PAR_ANULOWANYCH", ""+ileanul);
			stanKasy.addStringValue("STAN_KASY_WART_PAR_ANULOWANYCH", anulWart.toStringFormatted("0.00"));
			stanKasy.addStringValue("STAN_KASY_IL_STORNO", ""+ilestorno);
			stanKasy.addStringValue("STAN_KASY_WART_STORNO", stornoWart.toStringFormatted("0.00"));

			// The till is written before the close below, so a closing event first records its
			// final state and then closes the shift.
			if (stanKasy != null && resource != null)TPcmKasPar.writeKasPar(idkasy, stanKasy, resource, "", false);

			//kasowanie paragonow oraz zerowanie anulowanych
			if(typ == 6) {
				//usunac pozycje ze stanem kas
				TPcmKasPar.closeShift(idkasy,resource,false);
				// Only these buckets and counters are zeroed. Because this happens before the
				// document fields are filled, a close writes zeros for them. Pay-in, pay-out,
				// deposit, discount, prepaid and bill totals keep their values.
				karty = TNumbersFactory.ZERO;
				czeki = TNumbersFactory.ZERO;
				bony = TNumbersFactory.ZERO;
				przelewy = TNumbersFactory.ZERO;
				dodplat = TNumbersFactory.ZERO;
				inne  = TNumbersFactory.ZERO;
				anul = TNumbersFactory.ZERO;
				storno = TNumbersFactory.ZERO;
				total = TNumbersFactory.ZERO;
				ileanul = 0;
				ilestorno = 0;
				ileparag = 0;
				operator = null;
			}//if(typ == 6)

			INumber stan = TNumbersFactory.ZERO;

			//aktualizacja stanu kasy w dokumencie otwarcia zmiany i wyliczenie wartoœci razem
			stan = total.add(bony.add(czeki.add(karty.add( przelewy.add( dodplat.add(inne) )))));

			//data zmiany bez czasu oraz czas jako liczba sekund od pó³nocy
			IDateTime dateData = TDateTimeFactory.createDateTime(
					this.zmiana.getYear(), 
					this.zmiana.getMonth(), 
					this.zmiana.getDay());
			// Date without time goes in "data", and Param3 holds seconds since midnight. For
			// example, 10:05:30 gives 36000+300+30=36330.
			data.addDateValue("data",new Timestamp(dateData.getTime().getTime()));
			data.addIntegerValue("Param3",new Integer(
					this.zmiana.getHour()*3600+
					this.zmiana.getMinute()*60+
					this.zmiana.getSecond()));
			data.addDateValue("Zmiana", zmiana.getTime());
			data.addDateValue("datadod", zmianaAp.getFieldDateValue("datadod"));
			data.addBigDecimalValue("kwota1", total.asBigDecimal());
			data.addBigDecimalValue("kwota4", karty.asBigDecimal());
			data.addBigDecimalValue("kwota3", czeki.asBigDecimal());
			data.addBigDecimalValue("kwota2", bony.asBigDecimal());
			data.addBigDecimalValue("kwota5", przelewy.asBigDecimal());
			data.addBigDecimalValue("kwota6", dodplat.asBigDecimal());
			data.addBigDecimalValue("kwota7", inne.asBigDecimal());
			data.addBigDecimalValue("NettoUslugi", anul.asBigDecimal());
			data.addBigDecimalValue("PodatekUslugi", storno.asBigDecimal());
			data.addBigDecimalValue("netto", totalpayin.asBigDecimal());
			data.addBigDecimalValue("podatek", totalpayout.asBigDecimal());
			data.addBigDecimalValue("NettoMag", totalDepositSold.asBigDecimal());
			data.addBigDecimalValue("PodatekMag", totalDepositReturned.asBigDecimal());
			data.addBigDecimalValue("NettoDet", totalTotalDiscount.asBigDecimal());
			data.addBigDecimalValue("PodatekDetUslugi", totalPrePaidValue.asBigDecimal());
			data.addBigDecimalValue("NettoDetUslugi", totalBillValue.asBigDecimal());
			data.addIntegerValue("Opcja4", totalPrePaidCount);
			data.addIntegerValue("Param6", totalBillCount);
			data.addIntegerValue("Param1", ileanul);
			data.addIntegerValue("Param2", ilestorno);
			data.addIntegerValue("Param5", ileparag);
			data.addBigDecimalValue("razem", stan.asBigDecimal());

			// Rewrites the document with the merged totals, using the journal passed as a
			// parameter.
			TPcmDok.writeDok(
					data, 
					"", 
					resource, 
					"",
					false,
					locLog);

			//Zerowanie storna
			storno = TNumbersFactory.ZERO;
			// Storno has now been persisted, so it is cleared to avoid adding the staged amount
			// again on the next call.
			ilestorno = 0;

		}
		else//wp³ata z dokumentu wêdruj±cego
		{
			// No linked document. No amounts are stored anywhere; at most the operator header is
			// written to the till.
			zmiana = TDateTimeFactory.createDateTime();
			// The amount is read only for the log message and only when present, so it defaults to
			// zero.
			if(cast.hasField("razem") && cast.getFieldBigDecimalValue("razem") != null)
			moneyMoneyId = TNumbersFactory.createNumber(cast.getFieldBigDecimalValue("razem"));

			switch(typ) {
			case 5:
				// Only an opening loads the operator here. Other types use whatever is cached.
				operator = TPcmUzytkownik.readOperatorNameNumberRole(id,true,resource,false);
				break;				
			}
			// Without an operator, no till state is written in this branch.
			if(operator != null) {

				TBasicUdrStruct stanKasy = new TBasicUdrStruct();
				stanKasy.addStringValue("STAN_KASY_CZAS_ZAPISU_DO_BAZY", dateToStringKaspar(zmiana.getTime()));

				stanKasy.addStringValue("STAN_KASY_NUMER", ""+operator.getFieldIntegerValue("number"));
				stanKasy.addStringValue("STAN_KASY_NR_KASJERA", ""+operator.getFieldIntegerValue("number"));
				stanKasy.addStringValue("STAN_KASY_NAZWISKO", operator.getFieldStringValue("name"));
				stanKasy.addStringValue("STAN_KASY_UPRAWN", operator.getFieldStringValue("role"));

				if(zmStart != null) {
					stanKasy.addStringValue("STAN_KASY_ZMSTART", dateToStringKaspar(zmStart.getTime()));
				}
				stanKasy.addStringValue("STAN_KASY_BIEZ", dateToStringKaspar(zmiana.getTime()));								

				if (stanKasy != null && resource != null)TPcmKasPar.writeKasPar(idkasy, stanKasy, resource, "", false);

			}
			//zamkniêcie zmiany na kasie
			if(typ == 6) {
				//usunac pozycje ze stanem kas
				TPcmKasPar.closeShift(idkasy,resource,false);
			}

			// Logged on every pass through this branch, even after a successful header write or
			// close.
			this.locLog.logEvent(
					Level.SEVERE,
					"Nie można zmodyfikować dokumentu wędrującego na kwotę "+moneyMoneyId.toStringFormatted("0.00")+
					" typ= "+typ+"| powiązanie = "+(dokumentKasaId>0));


		}
	}

	/**
	 * Builds the till timestamp: the year, then month, day, hour, minute and second, each padded
	 * to two digits. An hour of 7 becomes 07. The year is not padded.
	 */
	private String dateToStringKaspar(Date date)
	{
		IDateTime data = TDateTimeFactory.createDateTime(date);
		String wynik = "";

		String r = ""+data.getYear();
		String m = ""+data.getMonth();

		if(m.length() < 2)
			m = "0"+m;

		r = r + m;

		m = ""+data.getDay();

		if(m.length() < 2)
			m = "0"+m;

		r = r + m;

		m = ""+data.getHour();

		if(m.length() < 2)
			m = "0"+m;

		r = r + m;

		m = ""+data.getMinute();

		if(m.length() < 2)
			m = "0"+m;

		r = r + m;

		m = ""+data.getSecond();

		if(m.length() < 2)
			m = "0"+m;

		wynik = r + m;

		return wynik;
	}

	/**
	 * Makes a detached, writable copy of a record. Field types not listed, such as nested structs,
	 * are dropped. IDENTIFIER fields are copied as plain integers.
	 */
	private TBasicUdrStruct copyUdr(UdrStruct udr)
	{
		TBasicUdrStruct wynik = new TBasicUdrStruct();

		for(Iterator<UdrStruct.UdrStructField> itr = udr.asIterator(); itr.hasNext() ;)
		{
			UdrStruct.UdrStructField curr = itr.next();
			curr.getType();
			String filedName = curr.getName();
			Object value = curr.getValue();
			
			if(curr.getType() == UdrStruct.FieldType.BIGDECIMAL) wynik.addBigDecimalValue(filedName, (BigDecimal) value);
			else if(curr.getType() == UdrStruct.FieldType.INTEGER) wynik.addIntegerValue(filedName, (Integer) value);
			else if(curr.getType() == UdrStruct.FieldType.BOOLEAN) wynik.addBooleanValue(filedName, (Boolean) value);
			else if(curr.getType() == UdrStruct.FieldType.DATE) wynik.addDateValue(filedName, (java.sql.Date) value);
			else if(curr.getType() == UdrStruct.FieldType.STRING) wynik.addStringValue(filedName, (String) value);
			else if(curr.getType() == UdrStruct.FieldType.IDENTIFIER) wynik.addIntegerValue(filedName, (Integer) value);
		}

		return wynik;
	}

	/**
	 * A null iterator gives an empty table. Otherwise every element is collected and the iterator
	 * is closed before the table is returned.
	 */
	private UdrTable copyUdrClosableIteratorToUdrTable(UdrClosableIterator itr) throws UdrException
	{
		TBaseUdrTable wynik = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);

		if(itr == null) return wynik;
		
		while(itr.next())wynik.addElement(itr.getCurrentValue());
		itr.close();

		return wynik;
	}

}
