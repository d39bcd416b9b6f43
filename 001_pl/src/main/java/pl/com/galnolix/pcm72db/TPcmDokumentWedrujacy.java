package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementNamedParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Pomocnicza klasa ulatwiające korzystanie z Dokumentów Wędrujacych
 * 
 */
public class TPcmDokumentWedrujacy {

	/**
	 * Zamkniecie zmiany tymczasowo
	 * 
	 * Dokument zmiany kasjera zapisujemy jako zamkniety tymczasowo z nowym numerem.
	 * 
	 * @param uzId
	 * @param posNumber
	 * @param magId
	 * @param time
	 * @param resource
	 * @param releaseResource
	 * @param journal
	 * @throws ESqlDbException
	 * @throws UdrException
	 * @throws EPcmCashierShift
	 */
	public static void zamknijZmianeTymczasowo( int uzId,int posNumber, int magId, IDateTime time, ISqlDbResource resource, boolean releaseResource, IEventJournal journal ) throws ESqlDbException, UdrException, EPcmCashierShift {
		try {
			int dokId = TPcmPowiazanieUz.readDokid( uzId, resource, false );
			if (dokId <= 0) {
				throw new EPcmCashierShift("Nie można zamknąć zmiany tymczasowo powód brak powiazaniaUz. Nie ma zmiany dla danego kasjera lub już rozliczona.");
			}
			// The record is copied so fields can be overwritten with add* before writing, without
			// changing the struct that was read.
			TBasicUdrStruct data = copyUdr(TPcmDok.readDokRecordByDokId( dokId, resource, false));
			int dbTypDok = data.getFieldIntegerValue("typdok");
			// Only a shift document of type 70 may be closed temporarily; anything else is
			// rejected before any write.
			if( dbTypDok != 70) {
				throw new EPcmCashierShift("Nie można zamknąć zmiany tymczasowo dokument wskazany w tablicy powiązanieUz ma status inny status niż tdStanZmianyKasjera - "+dbTypDok);				
			}
			// Temporary closing turns the same record into type 54 and saves it under a freshly
			// generated number.
			data.addIntegerValue( "typdok", 54 );
			data.addIntegerValue("opcja1", 1 );
			data.addIntegerValue("opcja2", 2 );
			data.addIntegerValue("opcja3", 2 );
			// Param3 keeps the closing time of day as seconds since midnight.
			data.addIntegerValue("Param3",createParam3(time));
			// The number comes from counter type -2 for this warehouse, date and POS number.
			TPcmDok.writeDok(data,getNrDokUpdateCounter( resource, -2, magId, time,posNumber), resource, "", false, journal );
		} finally {
			// The resource is released in finally, so it happens on exceptions too; when
			// releaseResource is false the caller keeps ownership.
			if( releaseResource ) {
				resource.release();
			}
		}
	}
		
	/**
	 * Zamkniecie zmiany definitywnie
	 * 
	 * Zapisujemy dokument zmiany i usuwamy powiazanie.
	 * 	
	 * @param uzId
	 * @param posNumber
	 * @param magId
	 * @param time
	 * @param razem
	 * @param resource
	 * @param releaseResource
	 * @param journal
	 * @param zostanSkasjerem czy pozostac kasjerem
	 * @return dokid dok kasy na ktorym pozostaje zmiana 
	 * @throws ESqlDbException
	 * @throws UdrException
	 * @throws EPcmCashierShift
	 */
	public static int zamknijZmianeDefinitywnie( int uzId,int posNumber,int magId, IDateTime time, BigDecimal razem,ISqlDbResource resource, boolean releaseResource,IEventJournal journal, boolean zostanSkasjerem) throws ESqlDbException, UdrException, EPcmCashierShift {
		int dokId = 0;
		try {
			// A value of 0 or below means the cashier has no link in powiazanieUz.
			int powiazanyDokId = TPcmPowiazanieUz.readDokid( uzId, resource, false );
			if( powiazanyDokId <= 0 ) {
				throw new EPcmCashierShift("Nie można zamknąć zmiany definitywnie powód brak wpisu w tablicy powiazanieUz dla kasjera uzid = "+uzId);
			}
			UdrStruct dbDokument = TPcmDok.readDokRecordByDokId( powiazanyDokId, resource, false );
			TBasicUdrStruct data = copyUdr(dbDokument);
			int dbTypDok = data.getFieldIntegerValue("TypDok");
			
			// Only the calendar day of time is kept; the time of day goes to Param3.
			IDateTime Data = null;
			try {
				Data = TDateTimeFactory.createDateTime( time.getYear(),time.getMonth(),time.getDay() );
			} catch (EInvalidDateTimeException e) {
				throw new UdrException("Konwersja czasu przy zamykaniu zmiany kasjera",e);
			}			

			// Staying a cashier keeps the document type and its existing NrDok; otherwise the
			// document becomes type 54 with a new number and the given total.
			if( zostanSkasjerem ) {
				String nrDok = dbDokument.getFieldStringValue( "NrDok" );
				data.addDateValue( "data", new Timestamp(Data.getTime().getTime()) );
				data.addIntegerValue("opcja1", 1 );
				data.addIntegerValue("opcja2", 0);
				data.addIntegerValue("opcja3", 0 );
				data.addIntegerValue("Aktywny", 1 );
				data.addIntegerValue("Param3",createParam3(time));
				TPcmDok.writeDok(data,nrDok, resource, "", false, journal );	
				//Usuniecie powiazania
				TPcmPowiazanieUz.usunPowiazanie( uzId, powiazanyDokId, resource );
			}else {
				data.addDateValue( "data", new Timestamp(Data.getTime().getTime()) );
				data.addIntegerValue( "typdok", 54 );
				data.addIntegerValue("opcja1",1);
				data.addIntegerValue("opcja2",2);
				data.addIntegerValue("opcja3", 0 );
				data.addBigDecimalValue("Razem",razem);
				data.addIntegerValue("Param3",createParam3(time));
				//NrDok
				TPcmDok.writeDok(data,getNrDokUpdateCounter(resource, -2, magId, time,posNumber), resource, "", false, journal );
				//Usuniecie powiazania
				TPcmPowiazanieUz.usunPowiazanie( uzId, powiazanyDokId, resource );
			}
			// The linked dokid is returned, but 0 when the document read from the database was
			// type 70.
			dokId= powiazanyDokId;
			//Dla dokumentu typu 70 nie zwracamy dokid
			if(dbTypDok == 70 ) {
				dokId = 0;
			}	
			return dokId;
		} finally {
			if( releaseResource ) {
				resource.release();
			}
		}		
	}
	
	/**
	 * Zaznaczanie, że zmiana kasjera została rozliczona.
	 * 
	 * @param resource
	 * @param uzId
	 * @param dokId
	 * @param releaseResource
	 * @param journal
	 * @throws Exception 
	 */
	public static void zaznaczZmianeJakoRozliczona(ISqlDbResource resource, int uzId, int dokId, boolean releaseResource, IEventJournal journal) throws Exception {
		try {
			Pcm72Dok dok = Pcm72Dok.selectDok( dokId, resource, false );
			// Nothing is written unless the document is type 70 and belongs to uzId; a mismatch
			// returns silently.
			if( (dok.getTypDok() == 70) && (dok.getUzid()==uzId ) ) {
				dok.setOpcja1( 2 );
				dok.write( false,resource, false,journal );	
			} 
		} catch (Throwable t) {
			// Every Throwable, including errors, is rethrown as a checked Exception with the same
			// message.
			throw new Exception( t.getMessage(), t ); 
		} finally {
			if( releaseResource ) {
				resource.release();
			}
		}
	}
	
	/**
	 * Otwieranie nowej Zmiany Kasjera.
	 *
	 * Aktywne dokumenty zmiany danego kasjera zostaja dezaktywowane.
	 * 
	 * @param resource
	 * @param uzId
	 * @param posNumber
	 * @param magId
	 * @param uzKolekcjaID
	 * @param time
	 * @param skrot
	 * @param opis
	 * @param czySumowacZmiany
	 * @param releaseResource
	 * @param journal
	 * @return dokId nowo utworzonego dokumentu
	 * @throws ESqlDbException
	 * @throws UdrException
	 * @throws EPcmCashierShift
	 */
	public static int otworzNowaZmiane( ISqlDbResource resource, int uzId, int posNumber, int magId, int uzKolekcjaID, IDateTime time, String skrot, String opis, boolean czySumowacZmiany,boolean releaseResource ,IEventJournal journal ) throws ESqlDbException, UdrException, EPcmCashierShift {
		try {
			//Sprawdzenie czy użytkownik w ogóle może przeprowadzić zmianę.
			if( !TPcmUzytkownik.isCashierOrSupervisor( uzId, resource, false ) ) {
				throw new EPcmCashierShift( "Wzkazany użytkownik nie ma prawa do otwarcia zmiany kasjerskiej" );
			}
			IDateTime Data = null;
			try {
				Data = TDateTimeFactory.createDateTime( time.getYear(),time.getMonth(),time.getDay() );
			} catch (EInvalidDateTimeException e) {
				throw new UdrException("Konwersja daty przy otwieraniu zmiany kasjera",e);
			}			
			
			//Dezaktywacja aktywnych dokumentow zmiany kasjera
			String sql = "update Dok set Aktywny=0, Zmiana=getdate() where DokId in (select DokId from Dok where UzId=:dUzId and TypDok=:dTypDok and Aktywny=1)";
			
			ArrayList<ISqlDbStatementNamedParam> structNumberMain = TSqlDbNamedFactory.createEmptyParamList();
			structNumberMain.add(TSqlDbNamedFactory.createParam( "dUzId",uzId ));
			structNumberMain.add(TSqlDbNamedFactory.createParam( "dTypDok",70 ));
			TSqlDbNamedFactory.write(resource, sql, structNumberMain, "", false );
			

			
			TBasicUdrStruct data = new TBasicUdrStruct();
			// Param3 receives the current clock time and Param4 the given time, both as seconds
			// since midnight.
			int opcja1 = createParam3(TDateTimeFactory.createDateTime());
			int Param3 = createParam3(time);
			
			data.addIntegerValue("Magid",magId);
			data.addIntegerValue("Uzid",uzId);
			// With shift summing the sequence number is taken from the database for that day;
			// without it, it is always 1.
			data.addIntegerValue("kolejnywdniu",getNextInDay( Data, resource,czySumowacZmiany ) );
			data.addIntegerValue("typDok",70);
			data.addDateValue("Data",new Timestamp(Data.getTime().getTime()));
			data.addDateValue("Datadod",new Timestamp(Data.getTime().getTime()));
			data.addDateValue("Datapom",new Timestamp( Data.getTime().getTime()));
			data.addIntegerValue("Opcja1",0 );
			data.addIntegerValue("Param3",opcja1);
			data.addIntegerValue("Param4",Param3);
			// An empty number is passed, and the returned dokId is used for the POS, text and link
			// rows below.
			int dokId = TPcmDok.writeDok(data, "", resource, opis, false, journal);
			TPcmDokKasa.writeDokKasa(posNumber, dokId, resource, false );
			
			TBasicUdrStruct tekstDoc = new TBasicUdrStruct();
			tekstDoc.addIntegerValue("dokid", dokId );
			tekstDoc.addIntegerValue("znaczenie", 31 );
			tekstDoc.addStringValue( "tekst", skrot );
			TPcmTekstDok.writeTekstDok( tekstDoc, resource, "", false );
			// The user link to the new document is written last, after the document, POS and text
			// rows.
			TPcmPowiazanieUz.writePowiazanieUz( uzId, 1, dokId, resource, "", false );
			return dokId;
		} finally {
			if( releaseResource ) {
				resource.release();
			}
		}
	}
	
	/**
	 * Otwarcie ponowne zmiany po tymczasowym zamknięciu
	 * 
	 * Na bazie istniejącego dokumentu budujemy nowy dokument o statusie tdStanZmianyKasjera
	 * 
	 * @param userId
	 * @param posNumber
	 * @param time
	 * @param resource
	 * @param opis
	 * @param czySumowacZmiany
	 * @param releaseResource
	 * @param journal
	 * @return dokId
	 * @throws ESqlDbException
	 * @throws UdrException
	 * @throws EPcmCashierShift
	 */
	public static int otworzZmianeTymczasowoZamknieta( int userId, int posNumber, IDateTime time, ISqlDbResource resource, String opis, boolean czySumowacZmiany,boolean releaseResource, IEventJournal journal ) throws ESqlDbException, UdrException, EPcmCashierShift {
		try {
			int oldDokId = TPcmPowiazanieUz.readDokid( userId, resource, false );
			if( oldDokId <= 0 ) {
				throw new EPcmCashierShift("Nie można otworzyć zmiany tymczasowo zamkniętej. Wpis w tablicy powiązanieUz nie został odnaleziony. "+userId);
			}
			TBasicUdrStruct sTarget = copyUdr(TPcmDok.readDokRecordByDokId( oldDokId, resource, false));
			TBasicUdrStruct sUpdate = new TBasicUdrStruct();
			// This update of the old document runs before the type check below, so it is written
			// even when that check throws.
			sUpdate.addIntegerValue("DokId", oldDokId);
			sUpdate.addIntegerValue("Opcja3", 0);
			sUpdate.addDateValue("Zmiana",TDateTimeFactory.createDateTime().getTime());
			TPcmDok.updateDok(sUpdate, resource, false, journal);
			int dbTypDok = sTarget.getFieldIntegerValue("typdok");
			if( dbTypDok != 54 ) {
				throw new EPcmCashierShift("Nie można otworzyć zmiany tymczasowo zamkniętej. Dokument wskazany w tablicy powiązanieUz ma inny status niż tdStanZmianyKasjera "+userId);
			}
			IDateTime date = null;
			try {
				date = TDateTimeFactory.createDateTime( time.getYear(),time.getMonth(),time.getDay() );
			} catch (EInvalidDateTimeException e) {
				throw new UdrException("Konwersja daty przy ponownym otwieraniu zmiany kasjera",e);
			}
			//zerowanie dokid, aby zapisac nowy dokument
			sTarget.addIntegerValue("dokid", null);
			sTarget.addIntegerValue("kolejnywdniu",getNextInDay( date, resource, czySumowacZmiany ) );		
			sTarget.addIntegerValue("typDok", 70);
			sTarget.addDateValue("Data",new Timestamp(date.getTime().getTime()));
			sTarget.addDateValue("Datapom",new Timestamp(date.getTime().getTime()));
			sTarget.addIntegerValue("Param3", createParam3(time) );

			int dokId = TPcmDok.writeDok(sTarget, "", resource, opis, false, journal);
			TPcmDokKasa.writeDokKasa(posNumber, dokId, resource, false );
			TPcmPowiazanieUz.writePowiazanieUz(userId, 1, dokId, resource, "", false);
			// The dependency ties the new document to the one it was rebuilt from.
			TPcmZaleznosc.writeZaleznosc( dokId, oldDokId, resource, false );
			//Kopiowanie walut z poprzedniego dokumentu
			UdrClosableIterator dokWalIt = TPcmDokWaluta.readDokWalutaAll(oldDokId, resource, false);
			while ( dokWalIt.next() ){
				UdrStruct struct = dokWalIt.getCurrentValue();
				TBasicUdrStruct udrStruct = new TBasicUdrStruct();
				udrStruct.addBigDecimalValue("WalKwota", struct.getFieldBigDecimalValue("walkwota"));
				udrStruct.addBigDecimalValue("Kurs", struct.getFieldBigDecimalValue("Kurs"));
				udrStruct.addBigDecimalValue("DokKwota", struct.getFieldBigDecimalValue("DokKwota"));
				udrStruct.addIntegerValue("dokid", dokId );
				udrStruct.addIntegerValue("walid",struct.getFieldIntegerValue("walid"));							
				TPcmDokWaluta.writeDokWaluta( udrStruct, resource, false, journal );
			}
			// The iterator is closed only after a normal end of the loop.
			dokWalIt.close();
			return dokId;
		} finally {
			if( releaseResource ) {
				resource.release();
			}
		}
	}
		
	/**
	 * Tworzenie parametru parm3 z czasu
	 * 
	 * Do parametru uwzględniamy sekundy, ale nie uwzględniamy milisekund.
	 * 
	 * @param time
	 * @return
	 */
	public static int createParam3( IDateTime time) {
		// Seconds since midnight, e.g. 13:05:07 gives 46800 + 300 + 7 = 47107; valid times fall in
		// 0 to 86399.
		int result = 0;
		result = result + (time.getHour() * 3600);
		result = result + (time.getMinute() * 60);
		result = result + time.getSecond();
		return result;
	}

	/**
	 * Wyłuskuje czas pomiędzy północą, a chwilą na którą wskazuje
	 * parametr parm3
	 * 
	 * @param parm3 czas zakodowany jako liczba sekund pomiędzy północą a czasem
	 * @param dateTime data, do której przypisujemy tę sekundę
	 * @return chwila na którą wskazuje parm3
	 * @throws EInvalidDateTimeException
	 */
	public static IDateTime getDateTimeFromParam3AndDate( int parm3, IDateTime dateTime ) throws EInvalidDateTimeException {
		// Reverses createParam3, e.g. 47107 gives 13 h, 5 min, 7 s; the date part is taken from a
		// duplicate of dateTime, so the argument is not changed.
		int remainder = parm3;
		int hour = remainder / 3600;
		remainder = remainder - ( hour * 3600 );
		int minute = remainder / 60;
		remainder = remainder - ( minute * 60 );
		int second = remainder;
		IDateTime result = dateTime.duplicate();
		result.setTime( hour, minute, second );
		return result;
	}

	/**
	 * Uzyskiwanie nowego numeru dokumentu
	 */
	private static String getNrDokUpdateCounter( ISqlDbResource resource, int dokType, int magid, IDateTime dataDok, int numberPos ) throws ESqlDbException, UdrException {
		// Reads the number format together with both counters for this document type and
		// warehouse.
		UdrStruct recNumberDok = TPcmNumDok.readFormatAndCounter(resource, dokType, magid, true, false);
		IDocumentNumberFormatData neuData = TDocumentNumberFormatter.createDocumentFormatData();
		neuData.setDocumentCounter(recNumberDok.getFieldIntegerValue("counter"));
		neuData.setDocumentCounterByMag(recNumberDok.getFieldIntegerValue("counterMag"));
		neuData.setDocumentDate(dataDok);
		neuData.setPosNumber(numberPos);
		// Wygenerowanie nowego numeru dobrumentu
		return TDocumentNumberFormatter.createDocumentNumber(recNumberDok.getFieldStringValue("format"), neuData);
	}
	
	/**
	 * Ustala kolejny numer dokumentu w dniu; bez sumowania zmian zwraca 1.
	 * 
	 * @param Data
	 * @param pResource
	 * @param czySumowacZmiany
	 * @return
	 * @throws ESqlDbException
	 * @throws UdrException
	 */
	private static int getNextInDay( IDateTime Data , ISqlDbResource pResource,boolean czySumowacZmiany ) throws ESqlDbException, UdrException {
		int result = 0;
		if(czySumowacZmiany) {
			result = TPcmDok.nowyKolejnyWDniu( Data, pResource, false );
		} else {
			result =1;
		}
		return result;
	}
	
	/**
	 * Copies fields by type; IDENTIFIER values are stored as integers, and fields of any other
	 * type are dropped.
	 */
	private static TBasicUdrStruct copyUdr(UdrStruct old){
		TBasicUdrStruct nowa = new TBasicUdrStruct();
		for (Iterator iterator = old.asIterator(); iterator.hasNext();) {
			UdrStruct.UdrStructField fie = (UdrStruct.UdrStructField) iterator.next();
			fie.getType();
			String nn = fie.getName();
			Object fieVV = fie.getValue();
			if(  fie.getType()== UdrStruct.FieldType.BIGDECIMAL ) {
				nowa.addBigDecimalValue(nn, (BigDecimal)fieVV);				
			} else
			if( fie.getType()== UdrStruct.FieldType.INTEGER ) {
				nowa.addIntegerValue(nn, (Integer)fieVV);
			} else
			if(	fie.getType()== UdrStruct.FieldType.BOOLEAN ) {
				nowa.addBooleanValue(nn, (Boolean)fieVV);
			} else
			if(	fie.getType()== UdrStruct.FieldType.DATE ) {
				nowa.addDateValue(nn, (Date)fieVV);
			} else
			if(	fie.getType()== UdrStruct.FieldType.STRING ) {
				nowa.addStringValue(nn, (String)fieVV);
			} else
			if(fie.getType()== UdrStruct.FieldType.IDENTIFIER ){
				nowa.addIntegerValue(nn, (Integer)fieVV);
			}
		}
		return nowa;
	}
}
