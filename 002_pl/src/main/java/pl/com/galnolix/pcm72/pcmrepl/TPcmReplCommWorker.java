/*
 * Builds and reads the UDR messages that replication nodes exchange, and turns exceptions into UDR
 * data and back. A caller picks a SCSPcmReplCommandType, and createUdr puts its text name under
 * "Function". The receiving side turns that name back into a constant with getCommandByName. A
 * reply is checked with isResultOK and its payload taken with getParams. Errors travel as structs
 * holding "Message" and an optional "CauseMessage", built by the generateUdr… methods and rebuilt
 * by generateException and the generateException…FromUdr… methods. All members are static and keep
 * no state, and a separate helper reads a recipient number from an EDI text file.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * 
 * Klasa pomocnicza do obsługi komunikacji między węzłami
 *
 */
public class TPcmReplCommWorker {

	/**
	 * Komunikat typów rozkazów obsługiwanych przez Pcm72Repl
	 */

	public enum SCSPcmReplCommandType {
		/**
		 * Each constant must have a case in getCommandName and a matching test in
		 * getCommandByName, or it cannot be sent or recognised. The conversions here work by text
		 * name, never by ordinal, so the order of the constants does not change what these methods
		 * produce.
		 */
		startSession,
		stopSession,
		sendExceptionTab,
		sendAndReadTime,
		readAsortymenty,
		readJednMiary,
		readStawkiVat,
		readWaluty,
		readFormyPlatnPcm,
		readFormyPlatnPos7,
		readUzytkownicy,
		readSzablonyMenu,
		readKategorie,
		readParametry,
		readArtykuly,
		readTowaryPelneDane,
		readTowaryTylkoCeny,
		readKorektyTowarow,
		readKontrahentow,
		readKorektyKontrahentow,
		readWzorceReceptur,
		readRegulyRabatowe,
		readKolejnyHarmWpis,
		readHarmCeny,
		readFormatyKodowWazonych,
		sendMagazynZeSklepu,
		sendUzytkownikaZeSklepu,
		sendWaluteZeSklepu,
		sendKaseZeSklepu,
		sendKontrahentaZeSklepu,
		sendArtykulZeSklepu,
		sendTowarZeSklepuPelneDane,
		sendTowarZeSklepuTylkoIstw,
		sendTowarZeSklepuTylkoCeny,
		sendDokumentZeSklepu,
		sendParagonZeSklepu,
		readKonfiguracjaReplikacji,
		readPlikiEdi,
		deletePlikiEdi,
		sendPlikEdi,
		sendPozDokZeSklepu,
		sendKoniecDokZeSklepu,
		sendCzasyReplikacji,
		sendAsortymentZeSklepu,
		finishAsortymentyZeSklepu,
		sendZaleglePowiazaniaOpakowanZeSklepu,
		readKursWaluty,
		sendPrtMagZeSklepu,
		readNoweRegulyRabatowe,
		sendMessage,
		sendDzienRozlZeSklepuPoczatek,
		readSkladnikiZestawow,
		sendNaZakonczenieEksportu,
		readRegulyPunktowe,
		readRozliczeniaCentralne,
		readPlikiObce,
		deletePlikiObce,
		sendPlikObcy,
		readKontrakty,
		readDok,
		readPozDok,
		readTekstyReklamacji,
		readReklamacjeCentralne,
		readTekstyDokumentow,
		readParagonyZreplikowane,
		readSklepDok,
		readSklepPozDok,
		sendSklepZeSklepu,
		sendSklepMagazynZeSklepu,
		sendSklepUzytkownikaZeSklepu,
		sendSklepWaluteZeSklepu,
		sendSklepKaseZeSklepu,
		sendSklepArtykulZeSklepu,
		sendSklepTowarZeSklepuPelneDane,
		sendSklepKontrahentaZeSklepu,
		sendSklepDokumentZeSklepu,
		sendSklepPozDokZeSklepu,
		sendKoniecSklepDokZeSklepu,
		sendSklepPrtMagZeSklepu,
		sendSklepParagonZeSklepu,
		sendSklepDzienRozlZeSklepu,
		sendDwTypDokZKonsoli,
		sendDwDataZKonsoli,
		sendDwSprzedazZKonsoli,
		sendDostawceZeSklepu,
		sendSklepDostawceZeSklepu,
		readIloscRozPrtMag,
		sendPrtMagDuzaZeSklepuPoczatek,
		sendPrtMagDuzaZeSklepuRozliczenia,
		sendPrtMagDuzaZeSklepuKoniec,
		sendDzienRozlZeSklepuStanPrtMag,
		sendDzienRozlZeSklepuKoniec,
		sendNaZakonczenieEksportuCentralaCentral,
		sendTymczasowyCzasEksportu,
		readLastSklepKontrId,
		readLastSklepTowId,
		readLastSklepDokId,
		readLastSklepParId,
		readSklepKontrahentow,
		readSklepTowary,
		readSklepArtykuly,
		readSklepWaluty,
		readSklepUzytkownicy,
		readSklepKasy,
		readSklepMagazyny,
		readSklepReguly,
		readPlikiUpgradeu,
		readSklepPrtMag,
		readSklepSzczegPrtMag,
		readSklepRozPrtMag,
		readSklepDzienRozl,
		readSklepStanPrtMag,
		readSklepDokId,
		readSklepDokIdIlosc,
		readSklepRozlicza,
		readSklepZaleznosc,
		readRodzajeStrat,
		readKontoLoj,
		readSklepKontoLoj,
		sendKontoLojZeSklepu,
		sendSklepKontoLojZeSklepu,
		readLastSklepKontoId,
		sendNowaRegulaRabatowaZeSklepu,
		sendRapWartPoczZeSklepu,
		readGrupaAkcyzowa,
		sendGrupaAkcyzowaZeSklepu,
		sendSklepGrupaAkcyzowaZeSklepu,
		readNrRej,
		sendNrRejZeSklepu,
		sendSklepNrRejZeSklepu,
		sendZapiszZaleglePowKontLoj,
		sendRolaZeSklepu,
		sendSklepRolaZeSklepu,
		readCentralaCentralTowaryPelneDane,
		readCentralaCentralKontrahentPelneDane,
		readCentralaCentralKontrakty,
		readCentralaCentralDok,
		readCentralaCentralPozDok,
		readCentralaCentralKolejnyHarmWpis,
		readCentralaCentralHarmCeny,
		readRole,
		readSklepRole,
		readKraje,
		sendSkladnikiWzorcaZeSklepu,
		readTypOs,
		readSklepTypOs,
		sendTypOsZeSklepu,
		readZgoda,
		readSklepZgoda,
		sendZgodaZeSklepu,
		readStanZgody,
		sendZdarzOsZeSklepu,
		sendPanelZeSklepu,
		readPanele,
		readKorektyOsobaKontrahentow,
		readProfilePartii,
		readSklepyCentrNaModemach,
		sendBankiZeSklepu,
		sendKontaBankoweZeSklepu,
		sendFormPlatnPos7ZeSklepu,
		sendOplataZeSklepu, 
		sendSklepOplataZeSklepu,
		readCentralneWyciagiBankowe,
		readBanki,
		readKontaBankowe,
		readOplata
		
	};

	/**
	 * Definicje komunikat&oacute;w używane przez Pcm72Repl
	 */
	static String getCommandName( SCSPcmReplCommandType aCommand ) throws EStoreServerConfigException {
		
		// A null aCommand makes the enum switch throw NullPointerException before any case is
		// tried. Each case builds a new String instance, so callers must compare the result with
		// equals rather than ==.
		switch ( aCommand ) {

		case startSession:
			return new String( "StartSession" );
		case stopSession:
			return new String( "StopSession" );
		case sendAndReadTime:
			return new String( "SendAndReadTime" );
		case sendExceptionTab:
			return new String( "SendExceptionTab" );
		case readArtykuly:
			return new String( "ReadArtykuly" );
		case readAsortymenty:
			return new String( "ReadAsortymenty" );
		case readFormyPlatnPcm:
			return new String( "ReadFormyPlatnPcm" ); 
		case readFormyPlatnPos7:
			return new String( "ReadFormyPlatnPos7" );
		case readJednMiary:
			return new String( "ReadJednMiary" );
		case readKategorie:
			return new String( "ReadKategorie" );
		case readKontrahentow:
			return new String( "ReadKontrahentow" );
		case readKorektyKontrahentow:
			return new String( "ReadKorektyKontrahentow" );
		case readKorektyTowarow:
			return new String( "ReadKorektyTowarow" );
		case readParametry:
			return new String( "ReadParametry" );
		case readRegulyRabatowe:
			return new String( "ReadRegulyRabatowe" );
		case readStawkiVat:
			return new String( "ReadStawkiVat" );
		case readSzablonyMenu:
			return new String( "ReadSzablonyMenu" );
		case readTowaryPelneDane:
			return new String( "ReadTowaryPelneDane" );
		case readTowaryTylkoCeny:
			return new String( "ReadTowaryTylkoCeny" );
		case readUzytkownicy:
			return new String( "ReadUzytkownicy" );
		case readWaluty:
			return new String( "ReadWaluty" );
		case readWzorceReceptur:
			return new String( "ReadWzorceReceptur" );
        case readFormatyKodowWazonych:
            return new String( "ReadFormatyKodowWazonych" );
        case readKolejnyHarmWpis:
            return new String( "ReadKolejnyHarmWpis" );
        case readHarmCeny:
            return new String( "ReadHarmCeny" );
		case sendArtykulZeSklepu:
			return new String( "SendArtykulZeSklepu" );
		case sendDokumentZeSklepu:
			return new String( "SendDokumentZeSklepu" );
		case sendPozDokZeSklepu:
			return new String( "SendPozDokZeSklepu" );
		case sendKoniecDokZeSklepu:
			return new String( "SendKoniecDokZeSklepu" );
		case sendKaseZeSklepu:
			return new String( "SendKaseZeSklepu");
		case sendKontrahentaZeSklepu:
			return new String( "SendKontrahentaZeSklepu");
		case sendMagazynZeSklepu:
			return new String( "SendMagazynZeSklepu");
		case sendParagonZeSklepu:
			return new String( "SendParagonZeSklepu");
		case sendTowarZeSklepuPelneDane:
			return new String( "SendTowarZeSklepuPelneDane");
		case sendTowarZeSklepuTylkoCeny:
			return new String( "SendTowarZeSklepuTylkoCeny");
		case sendTowarZeSklepuTylkoIstw:
			return new String( "SendTowarZeSklepuTylkoIstw");
		case sendUzytkownikaZeSklepu:
			return new String( "SendUzytkownikaZeSklepu" );
		case sendWaluteZeSklepu:
			return new String( "SendWaluteZeSklepu" );
		case readKonfiguracjaReplikacji:
			return new String("ReadKonfiguracjaReplikacji");
		case readPlikiEdi:
			return new String("ReadPlikiEdi");
		case deletePlikiEdi:
			return new String("DeletePlikiEdi");
		case sendPlikEdi:
			return new String("SendPlikEdi");
		case sendCzasyReplikacji:
			return new String("SendCzasyReplikacji");
		case sendAsortymentZeSklepu:
			return new String("SendAsortymentZeSklepu");
		case finishAsortymentyZeSklepu:
			return new String("FinishAsortymentyZeSklepu");
		case sendZaleglePowiazaniaOpakowanZeSklepu:
			return new String("SendZaleglePowiazaniaOpakowanZeSklepu");
		case readKursWaluty:
			return new String("ReadKursWaluty");
		case sendPrtMagZeSklepu:
			return new String("SendPrtMagZeSklepu");
		case readNoweRegulyRabatowe:
			return new String("ReadNoweRegulyRabatowe");
		case sendMessage:
			return new String("SendMessage");
		case sendDzienRozlZeSklepuPoczatek:
			return new String("SendDzienRozlZeSklepuPoczatek");
		case sendDzienRozlZeSklepuStanPrtMag:
			return new String("SendDzienRozlZeSklepuStanPrtMag");
		case sendDzienRozlZeSklepuKoniec:
			return new String("SendDzienRozlZeSklepuKoniec");
		case readSkladnikiZestawow:
			return new String( "ReadSkladnikiZestawow" );
		case sendNaZakonczenieEksportu:
			return new String("SendNaZakonczenieEksportu");
		case sendNaZakonczenieEksportuCentralaCentral:
			return new String ("SendNaZakonczenieEksportuCentralaCentral");
		case readRegulyPunktowe:
			return new String( "ReadRegulyPunktowe" );
		case readRozliczeniaCentralne:
			return new String( "ReadRozliczeniaCentralne" );
		case readPlikiObce:
			return new String( "ReadPlikiObce" );
		case deletePlikiObce:
			return new String( "DeletePlikiObce" );
		case sendPlikObcy:
			return new String( "SendPlikObcy" );
		case readKontrakty:
			return new String( "ReadKontrakty" );
		case readDok:
			return new String( "ReadDok" );
		case readPozDok:
			return new String( "ReadPozDok" );
		case readTekstyReklamacji:
			return new String( "ReadTekstyReklamacji" );
		case readReklamacjeCentralne:
			return new String( "ReadReklamacjeCentralne" );
		case readTekstyDokumentow:
			return new String( "ReadTekstyDokumentow" );
		case readParagonyZreplikowane:
			return new String( "ReadParagonyZreplikowane" );
		case readSklepDok:
			return new String( "ReadSklepDok" );
		case readSklepPozDok:
			return new String( "ReadSklepPozDok" );
		// Some wire names here start with a lowercase letter and others with an uppercase one. The
		// round trip still works because getCommandByName compares ignoring case.
		case sendSklepZeSklepu:
			return new String("sendSklepZeSklepu");
		case sendSklepMagazynZeSklepu:
			return new String("sendSklepMagazynZeSklepu");
		case sendSklepUzytkownikaZeSklepu:
			return new String( "SendSklepUzytkownikaZeSklepu" );
		case sendSklepWaluteZeSklepu:
			return new String( "sendSklepWaluteZeSklepu" );
		case sendSklepKaseZeSklepu:
			return new String( "SendSklepKaseZeSklepu" );
		case sendSklepArtykulZeSklepu:
			return new String( "SendSklepArtykulZeSklepu" );
		case sendSklepTowarZeSklepuPelneDane:
			return new String( "SendSklepTowarZeSklepuPelneDane" );
		case sendSklepKontrahentaZeSklepu:
			return new String( "SendSklepKontrahentaZeSklepu" );
		case sendSklepDokumentZeSklepu:
			return new String( "SendSklepDokumentZeSklepu" );
		case sendSklepPozDokZeSklepu:
			return new String( "SendSklepPozDokZeSklepu" );
		case sendKoniecSklepDokZeSklepu:
			return new String( "SendKoniecSklepDokZeSklepu" );
		case sendSklepPrtMagZeSklepu:
			return new String( "SendSklepPrtMagZeSklepu" );
		case sendSklepParagonZeSklepu:
			return new String( "SendSklepParagonZeSklepu" );
		case sendSklepDzienRozlZeSklepu:
			return new String( "SendSklepDzienRozlZeSklepu" );		
		case sendDwTypDokZKonsoli:
			return new String("SendDwTypDokZKonsoli");
		case sendDwDataZKonsoli:
			return new String("SendDwDataZKonsoli");
		case sendDwSprzedazZKonsoli:
			return new String("sendDwSprzedazZKonsoli");
		case sendDostawceZeSklepu:
			return new String("SendDostawceZeSklepu");
		case sendSklepDostawceZeSklepu:
			return new String("SendSklepDostawceZeSklepu");
		case readIloscRozPrtMag:
			return new String("ReadIloscRozPrtMag");
		case sendPrtMagDuzaZeSklepuPoczatek:
			return new String("SendPrtMagDuzaZeSklepuPoczatek");
		case sendPrtMagDuzaZeSklepuRozliczenia:
			return new String("SendPrtMagDuzaZeSklepuRozliczenia");
		case sendPrtMagDuzaZeSklepuKoniec:
			return new String("SendPrtMagDuzaZeSklepuKoniec");			
		case sendTymczasowyCzasEksportu:
			return new String("sendTymczasowyCzasEksportu");			
		case readLastSklepKontrId:
			return new String("readLastSklepKontrId");			
		case readLastSklepTowId:
			return new String("readLastSklepTowId");			
		case readLastSklepDokId:
			return new String("readLastSklepDokId");			
		case readLastSklepParId:
			return new String("readLastSklepParId");			
		case readSklepKontrahentow:
			return new String("readSklepKontrahentow");			
		case readSklepTowary:
			return new String("readSklepTowary");			
		case readSklepArtykuly:
			return new String("readSklepArtykuly");			
		case readSklepUzytkownicy:
			return new String("readSklepUzytkownicy");			
		case readSklepWaluty:
			return new String("readSklepWaluty");			
		case readSklepKasy:
			return new String("readSklepKasy");			
		case readSklepMagazyny:
			return new String("readSklepMagazyny");			
		case readSklepReguly:
			return new String("readSklepReguly");			
		case readPlikiUpgradeu:
			return new String("readPlikiUpgradeu");			
		case readSklepDzienRozl:
			return new String("readSklepDzienRozl");
		case readSklepPrtMag:
			return new String("readSklepPrtMag");
		case readSklepRozPrtMag:
			return new String("readSklepRozPrtMag");
		case readSklepStanPrtMag:
			return new String("readSklepStanPrtMag");
		case readSklepSzczegPrtMag:
			return new String("readSklepSzczegPrtMag");
		case readSklepDokId:
			return new String("readSklepDokId");
		case readSklepDokIdIlosc:
			return new String("readSklepDokIdIlosc");
		case readSklepRozlicza:
			return new String("readSklepRozlicza");
		case readSklepZaleznosc:
			return new String("readSklepZaleznosc");
		case readRodzajeStrat:
			return new String("readRodzajeStrat");	
		case readKontoLoj:
			return new String("readKontoLoj");	
		case readSklepKontoLoj:
			return new String("readSklepKontoLoj");	
		case sendKontoLojZeSklepu:
			return new String("sendKontoLojZeSklepu");	
		case sendSklepKontoLojZeSklepu:
			return new String("sendSklepKontoLojZeSklepu");	
		case readLastSklepKontoId:
			return new String("readLastSklepKontoId");	
		case sendNowaRegulaRabatowaZeSklepu:
			return new String("sendNowaRegulaRabatowaZeSklepu");	
		case sendRapWartPoczZeSklepu:
			return new String("sendRapWartPoczZeSklepu");
		case readGrupaAkcyzowa:
			return new String("readGrupaAkcyzowa");
		case sendGrupaAkcyzowaZeSklepu:
			return new String("sendGrupaAkcyzowaZeSklepu");
		case sendSklepGrupaAkcyzowaZeSklepu:
			return new String("sendSklepGrupaAkcyzowaZeSklepu");
		case readNrRej:
			return new String("readNrRej");
		case sendNrRejZeSklepu:
			return new String("sendNrRejZeSklepu");
		case sendSklepNrRejZeSklepu:
			return new String("sendSklepNrRejZeSklepu");
		case sendRolaZeSklepu:
			return new String("sendRolaZeSklepu");
		case sendSklepRolaZeSklepu:
			return new String("sendSklepRolaZeSklepu");
		case sendZapiszZaleglePowKontLoj:
			return new String("sendZapiszZaleglePowKontLoj");
		case readCentralaCentralTowaryPelneDane:
			return new String("readCentralaCentralTowaryPelneDane");
		case readCentralaCentralKontrahentPelneDane:
			return new String("readCentralaCentralKontrahentPelneDane");
		case readCentralaCentralKontrakty:
			return new String("readCentralaCentralKontrakty");
		case readCentralaCentralDok:
			return new String("readCentralaCentralDok");
		case readCentralaCentralPozDok:
			return new String("readCentralaCentralPozDok");
		case readCentralaCentralKolejnyHarmWpis:
			return new String("readCentralaCentralKolejnyHarmWpis");
		case readCentralaCentralHarmCeny:
			return new String("readCentralaCentralHarmCeny");
		case readRole:
			return new String("readRole");
		case readSklepRole:
			return new String("readSklepRole");
		case readKraje:
			return new String("readKraje");
		case sendSkladnikiWzorcaZeSklepu:
			return new String("sendSkladnikiWzorcaZeSklepu");
		case readTypOs:
			return new String("readTypOs");
		case readSklepTypOs:
			return new String("readSklepTypOs");
		case sendTypOsZeSklepu:
			return new String("sendTypOsZeSklepu");
		case readSklepZgoda:
			return new String("readSklepZgoda");
		case readZgoda:
			return new String("readZgoda");
		case sendZgodaZeSklepu:
			return new String("sendZgodaZeSklepu");
		case readStanZgody:
			return new String("readStanZgody");
		case sendZdarzOsZeSklepu:
			return new String("sendZdarzOsZeSklepu");
		case sendPanelZeSklepu:
			return new String("sendPanelZeSklepu");
		case readPanele:
			return new String("readPanele");
		case readKorektyOsobaKontrahentow:
			return new String("readKorektyOsobaKontrahentow");
		case readProfilePartii:
			return new String("readProfilePartii");
		case readSklepyCentrNaModemach:
			return new String("readSklepyCentrNaModemach");
		case sendBankiZeSklepu:
			return new String("sendBankiZeSklepu");
		case sendKontaBankoweZeSklepu:
			return new String("sendKontaBankoweZeSklepu");
		case sendFormPlatnPos7ZeSklepu:
			return new String("sendFormPlatnPos7ZeSklepu");
		case sendOplataZeSklepu:
			return new String("sendOplataZeSklepu");
		case sendSklepOplataZeSklepu:
			return new String("sendSklepOplataZeSklepu");
		case readCentralneWyciagiBankowe:
			return new String("readCentralneWyciagiBankowe");
		case readBanki:
			return new String("readBanki");
		case readKontaBankowe:
			return new String("readKontaBankowe");
		case readOplata:
			return new String("readOplata");
			// Reached only by a constant that has no case above. It turns that gap into a
			// configuration exception instead of returning null.
			default:
				throw new EStoreServerConfigException( "Nieprawidłowy typ rozkazu" );
		}
	}

	/**
	 * Tests the name against every known wire name in turn, ignoring case, and returns the first
	 * match. For example, "STARTSESSION" and "startsession" both give startSession. A null aName
	 * throws NullPointerException at the first comparison, because the method is called on it.
	 */
	public static SCSPcmReplCommandType getCommandByName( String aName ) throws EStoreServerConfigException {

		// compareToIgnoreCase(...) == 0 in the first four tests and equalsIgnoreCase in the rest
		// behave the same for these plain ASCII names.
		if ( aName.compareToIgnoreCase( "StartSession" ) == 0 )
			return SCSPcmReplCommandType.startSession;
		if ( aName.compareToIgnoreCase( "StopSession" ) == 0 )
			return SCSPcmReplCommandType.stopSession;
		if ( aName.compareToIgnoreCase( "SendAndReadTime" ) == 0 )
			return SCSPcmReplCommandType.sendAndReadTime;
		if ( aName.compareToIgnoreCase( "SendExceptionTab" ) == 0 )
			return SCSPcmReplCommandType.sendExceptionTab;
		if ( aName.equalsIgnoreCase( "ReadArtykuly" ) )
			return SCSPcmReplCommandType.readArtykuly;
		if ( aName.equalsIgnoreCase( "ReadAsortymenty" ) )
			return SCSPcmReplCommandType.readAsortymenty;
		if ( aName.equalsIgnoreCase( "ReadFormyPlatnPcm" ) )
			return SCSPcmReplCommandType.readFormyPlatnPcm; 
		if ( aName.equalsIgnoreCase( "ReadFormyPlatnPos7" ) )
			return SCSPcmReplCommandType.readFormyPlatnPos7;
		if ( aName.equalsIgnoreCase( "ReadJednMiary" ) )
			return SCSPcmReplCommandType.readJednMiary;
		if ( aName.equalsIgnoreCase( "ReadKategorie" ) )
			return SCSPcmReplCommandType.readKategorie;
		if ( aName.equalsIgnoreCase( "ReadKontrahentow" ) )
			return SCSPcmReplCommandType.readKontrahentow;
		if ( aName.equalsIgnoreCase( "ReadKorektyKontrahentow" ) )
			return SCSPcmReplCommandType.readKorektyKontrahentow;
		if ( aName.equalsIgnoreCase( "ReadKorektyTowarow" ) )
			return SCSPcmReplCommandType.readKorektyTowarow;
		if ( aName.equalsIgnoreCase( "ReadParametry" ) )
			return SCSPcmReplCommandType.readParametry;
		if ( aName.equalsIgnoreCase( "ReadRegulyRabatowe" ) )
			return SCSPcmReplCommandType.readRegulyRabatowe;
		if ( aName.equalsIgnoreCase( "ReadStawkiVat" ) )
			return SCSPcmReplCommandType.readStawkiVat;
		if ( aName.equalsIgnoreCase( "ReadSzablonyMenu" ) )
			return SCSPcmReplCommandType.readSzablonyMenu;
		if ( aName.equalsIgnoreCase( "ReadTowaryPelneDane" ) )
			return SCSPcmReplCommandType.readTowaryPelneDane;
		if ( aName.equalsIgnoreCase( "ReadTowaryTylkoCeny" ) )
			return SCSPcmReplCommandType.readTowaryTylkoCeny;
		if ( aName.equalsIgnoreCase( "ReadUzytkownicy" ) )
			return SCSPcmReplCommandType.readUzytkownicy;
		if ( aName.equalsIgnoreCase( "ReadWaluty" ) )
			return SCSPcmReplCommandType.readWaluty;
		if ( aName.equalsIgnoreCase( "ReadWzorceReceptur" ) )
			return SCSPcmReplCommandType.readWzorceReceptur;
		if ( aName.equalsIgnoreCase( "ReadFormatyKodowWazonych" ) )
			return SCSPcmReplCommandType.readFormatyKodowWazonych;
		if ( aName.equalsIgnoreCase( "ReadKolejnyHarmWpis" ) )
			return SCSPcmReplCommandType.readKolejnyHarmWpis;
		if ( aName.equalsIgnoreCase( "ReadHarmCeny" ) )
			return SCSPcmReplCommandType.readHarmCeny;
		if ( aName.equalsIgnoreCase( "SendArtykulZeSklepu" ) )
			return SCSPcmReplCommandType.sendArtykulZeSklepu;
		if ( aName.equalsIgnoreCase( "SendDokumentZeSklepu" ) )
			return SCSPcmReplCommandType.sendDokumentZeSklepu;
		if ( aName.equalsIgnoreCase( "SendPozDokZeSklepu" ) )
			return SCSPcmReplCommandType.sendPozDokZeSklepu;
		if ( aName.equalsIgnoreCase( "SendKoniecDokZeSklepu" ) )
			return SCSPcmReplCommandType.sendKoniecDokZeSklepu;
		if ( aName.equalsIgnoreCase( "SendKaseZeSklepu" ) )
			return SCSPcmReplCommandType.sendKaseZeSklepu;
		if ( aName.equalsIgnoreCase( "SendKontrahentaZeSklepu" ) )
			return SCSPcmReplCommandType.sendKontrahentaZeSklepu;
		if ( aName.equalsIgnoreCase( "SendMagazynZeSklepu" ) )
			return SCSPcmReplCommandType.sendMagazynZeSklepu;
		if ( aName.equalsIgnoreCase( "SendParagonZeSklepu" ) )
			return SCSPcmReplCommandType.sendParagonZeSklepu;
		if ( aName.equalsIgnoreCase( "SendTowarZeSklepuPelneDane" ) )
			return SCSPcmReplCommandType.sendTowarZeSklepuPelneDane;
		if ( aName.equalsIgnoreCase( "SendTowarZeSklepuTylkoCeny" ) )
			return SCSPcmReplCommandType.sendTowarZeSklepuTylkoCeny;
		if ( aName.equalsIgnoreCase( "SendTowarZeSklepuTylkoIstw" ) )
			return SCSPcmReplCommandType.sendTowarZeSklepuTylkoIstw;
		if ( aName.equalsIgnoreCase( "SendUzytkownikaZeSklepu" ) )
			return SCSPcmReplCommandType.sendUzytkownikaZeSklepu;
		if ( aName.equalsIgnoreCase( "SendWaluteZeSklepu" ) )
			return SCSPcmReplCommandType.sendWaluteZeSklepu;
		if ( aName.equalsIgnoreCase("ReadKonfiguracjaReplikacji"))
			return SCSPcmReplCommandType.readKonfiguracjaReplikacji;
		if ( aName.equalsIgnoreCase("ReadPlikiEdi"))
			return SCSPcmReplCommandType.readPlikiEdi;
		if ( aName.equalsIgnoreCase("DeletePlikiEdi"))
			return SCSPcmReplCommandType.deletePlikiEdi;
		if ( aName.equalsIgnoreCase("SendPlikEdi"))
			return SCSPcmReplCommandType.sendPlikEdi;
		if ( aName.equalsIgnoreCase("SendCzasyReplikacji"))
			return SCSPcmReplCommandType.sendCzasyReplikacji;
		if ( aName.equalsIgnoreCase("SendAsortymentZeSklepu"))
			return SCSPcmReplCommandType.sendAsortymentZeSklepu;
		if ( aName.equalsIgnoreCase("FinishAsortymentyZeSklepu"))
			return SCSPcmReplCommandType.finishAsortymentyZeSklepu;
		if ( aName.equalsIgnoreCase("SendZaleglePowiazaniaOpakowanZeSklepu"))
			return SCSPcmReplCommandType.sendZaleglePowiazaniaOpakowanZeSklepu;
		if ( aName.equalsIgnoreCase("ReadKursWaluty"))
			return SCSPcmReplCommandType.readKursWaluty;		
		if ( aName.equalsIgnoreCase("SendPrtMagZeSklepu"))
			return SCSPcmReplCommandType.sendPrtMagZeSklepu;
		if ( aName.equalsIgnoreCase("ReadNoweRegulyRabatowe"))
			return SCSPcmReplCommandType.readNoweRegulyRabatowe;
		if ( aName.equalsIgnoreCase("SendMessage"))
			return SCSPcmReplCommandType.sendMessage;
		if ( aName.equalsIgnoreCase("SendDzienRozlZeSklepuPoczatek"))
			return SCSPcmReplCommandType.sendDzienRozlZeSklepuPoczatek;
		if ( aName.equalsIgnoreCase("SendDzienRozlZeSklepuStanPrtMag"))
			return SCSPcmReplCommandType.sendDzienRozlZeSklepuStanPrtMag;
		if ( aName.equalsIgnoreCase("SendDzienRozlZeSklepuKoniec"))
			return SCSPcmReplCommandType.sendDzienRozlZeSklepuKoniec;
	    if ( aName.equalsIgnoreCase("ReadSkladnikiZestawow"))
	        return SCSPcmReplCommandType.readSkladnikiZestawow;	    
	    if ( aName.equalsIgnoreCase("SendNaZakonczenieEksportu"))
	        return SCSPcmReplCommandType.sendNaZakonczenieEksportu;
	    if ( aName.equalsIgnoreCase("SendNaZakonczenieEksportuCentralaCentral"))
	        return SCSPcmReplCommandType.sendNaZakonczenieEksportuCentralaCentral;
	    if ( aName.equalsIgnoreCase("ReadRegulyPunktowe"))
	        return SCSPcmReplCommandType.readRegulyPunktowe;	
	    if ( aName.equalsIgnoreCase("ReadRozliczeniaCentralne"))
	        return SCSPcmReplCommandType.readRozliczeniaCentralne;
		if ( aName.equalsIgnoreCase("ReadPlikiObce"))
			return SCSPcmReplCommandType.readPlikiObce;
		if ( aName.equalsIgnoreCase("DeletePlikiObce"))
			return SCSPcmReplCommandType.deletePlikiObce;
		if ( aName.equalsIgnoreCase("SendPlikObcy"))
			return SCSPcmReplCommandType.sendPlikObcy;
		if ( aName.equalsIgnoreCase("ReadKontrakty"))
			return SCSPcmReplCommandType.readKontrakty;
		if ( aName.equalsIgnoreCase("ReadDok"))
			return SCSPcmReplCommandType.readDok;
		if ( aName.equalsIgnoreCase("ReadPozDok"))
			return SCSPcmReplCommandType.readPozDok;
		if ( aName.equalsIgnoreCase("ReadTekstyReklamacji"))
			return SCSPcmReplCommandType.readTekstyReklamacji;
		if ( aName.equalsIgnoreCase("ReadReklamacjeCentralne"))
			return SCSPcmReplCommandType.readReklamacjeCentralne;
		if ( aName.equalsIgnoreCase("ReadTekstyDokumentow"))
			return SCSPcmReplCommandType.readTekstyDokumentow;
		if ( aName.equalsIgnoreCase("ReadParagonyZreplikowane"))
			return SCSPcmReplCommandType.readParagonyZreplikowane;
		if ( aName.equalsIgnoreCase("ReadSklepDok"))
			return SCSPcmReplCommandType.readSklepDok;
		if ( aName.equalsIgnoreCase("ReadSklepPozDok"))
			return SCSPcmReplCommandType.readSklepPozDok;
		// Pairs with the lowercase "sendSklepZeSklepu" that getCommandName produces. Tracing it
		// through: the incoming "sendSklepZeSklepu" fails every earlier test, matches here
		// ignoring case, and returns sendSklepZeSklepu.
		if ( aName.equalsIgnoreCase("SendSklepZeSklepu"))
			return SCSPcmReplCommandType.sendSklepZeSklepu;
		if ( aName.equalsIgnoreCase("SendSklepMagazynZeSklepu"))
			return SCSPcmReplCommandType.sendSklepMagazynZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepUzytkownikaZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepUzytkownikaZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepWaluteZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepWaluteZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepKaseZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepKaseZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepArtykulZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepArtykulZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepTowarZeSklepuPelneDane" ) )
			return SCSPcmReplCommandType.sendSklepTowarZeSklepuPelneDane;
		if ( aName.equalsIgnoreCase( "SendSklepKontrahentaZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepKontrahentaZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepDokumentZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepDokumentZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepPozDokZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepPozDokZeSklepu;
		if ( aName.equalsIgnoreCase( "SendKoniecSklepDokZeSklepu" ) )
			return SCSPcmReplCommandType.sendKoniecSklepDokZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepPrtMagZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepPrtMagZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepParagonZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepParagonZeSklepu;
		if ( aName.equalsIgnoreCase( "SendSklepDzienRozlZeSklepu" ) )
			return SCSPcmReplCommandType.sendSklepDzienRozlZeSklepu;
		if ( aName.equalsIgnoreCase("SendDwTypDokZKonsoli"))
			return SCSPcmReplCommandType.sendDwTypDokZKonsoli;
		if ( aName.equalsIgnoreCase("SendDwDataZKonsoli"))
			return SCSPcmReplCommandType.sendDwDataZKonsoli;
		if ( aName.equalsIgnoreCase("SendDwSprzedazZKonsoli"))
			return SCSPcmReplCommandType.sendDwSprzedazZKonsoli;
		if ( aName.equalsIgnoreCase("SendDostawceZeSklepu"))
			return SCSPcmReplCommandType.sendDostawceZeSklepu;
		if ( aName.equalsIgnoreCase("SendSklepDostawceZeSklepu"))
			return SCSPcmReplCommandType.sendSklepDostawceZeSklepu;
		if ( aName.equalsIgnoreCase("ReadIloscRozPrtMag"))
			return SCSPcmReplCommandType.readIloscRozPrtMag;
		if ( aName.equalsIgnoreCase("SendPrtMagDuzaZeSklepuPoczatek"))
			return SCSPcmReplCommandType.sendPrtMagDuzaZeSklepuPoczatek;
		if ( aName.equalsIgnoreCase("SendPrtMagDuzaZeSklepuRozliczenia"))
			return SCSPcmReplCommandType.sendPrtMagDuzaZeSklepuRozliczenia;
		if ( aName.equalsIgnoreCase("SendPrtMagDuzaZeSklepuKoniec"))
			return SCSPcmReplCommandType.sendPrtMagDuzaZeSklepuKoniec;
		if ( aName.equalsIgnoreCase("sendTymczasowyCzasEksportu"))
			return SCSPcmReplCommandType.sendTymczasowyCzasEksportu;
		if ( aName.equalsIgnoreCase("readLastSklepKontrId"))
			return SCSPcmReplCommandType.readLastSklepKontrId;
		if ( aName.equalsIgnoreCase("readLastSklepTowId"))
			return SCSPcmReplCommandType.readLastSklepTowId;
		if ( aName.equalsIgnoreCase("readLastSklepDokId"))
			return SCSPcmReplCommandType.readLastSklepDokId;
		if ( aName.equalsIgnoreCase("readLastSklepParId"))
			return SCSPcmReplCommandType.readLastSklepParId;
		if ( aName.equalsIgnoreCase("readSklepKontrahentow"))
			return SCSPcmReplCommandType.readSklepKontrahentow;
		if ( aName.equalsIgnoreCase("readSklepTowary"))
			return SCSPcmReplCommandType.readSklepTowary;
		if ( aName.equalsIgnoreCase("readSklepArtykuly"))
			return SCSPcmReplCommandType.readSklepArtykuly;
		if ( aName.equalsIgnoreCase("readSklepUzytkownicy"))
			return SCSPcmReplCommandType.readSklepUzytkownicy;
		if ( aName.equalsIgnoreCase("readSklepWaluty"))
			return SCSPcmReplCommandType.readSklepWaluty;
		if ( aName.equalsIgnoreCase("readSklepKasy"))
			return SCSPcmReplCommandType.readSklepKasy;
		if ( aName.equalsIgnoreCase("readSklepMagazyny"))
			return SCSPcmReplCommandType.readSklepMagazyny;
		if ( aName.equalsIgnoreCase("readSklepReguly"))
			return SCSPcmReplCommandType.readSklepReguly;
		if ( aName.equalsIgnoreCase("readPlikiUpgradeu"))
			return SCSPcmReplCommandType.readPlikiUpgradeu;
		if ( aName.equalsIgnoreCase("readSklepDzienRozl"))
			return SCSPcmReplCommandType.readSklepDzienRozl;
		if ( aName.equalsIgnoreCase("readSklepPrtMag"))
			return SCSPcmReplCommandType.readSklepPrtMag;
		if ( aName.equalsIgnoreCase("readSklepRozPrtMag"))
			return SCSPcmReplCommandType.readSklepRozPrtMag;
		if ( aName.equalsIgnoreCase("readSklepStanPrtMag"))
			return SCSPcmReplCommandType.readSklepStanPrtMag;
		if ( aName.equalsIgnoreCase("readSklepSzczegPrtMag"))
			return SCSPcmReplCommandType.readSklepSzczegPrtMag;
		if ( aName.equalsIgnoreCase("readSklepDokId"))
			return SCSPcmReplCommandType.readSklepDokId;
		if ( aName.equalsIgnoreCase("readSklepDokIdIlosc"))
			return SCSPcmReplCommandType.readSklepDokIdIlosc;
		if ( aName.equalsIgnoreCase("readSklepRozlicza"))
			return SCSPcmReplCommandType.readSklepRozlicza;
		if ( aName.equalsIgnoreCase("readSklepZaleznosc"))
			return SCSPcmReplCommandType.readSklepZaleznosc;
		if ( aName.equalsIgnoreCase("readRodzajeStrat"))
			return SCSPcmReplCommandType.readRodzajeStrat;
		if ( aName.equalsIgnoreCase("readKontoLoj"))
			return SCSPcmReplCommandType.readKontoLoj;
		if ( aName.equalsIgnoreCase("readSklepKontoLoj"))
			return SCSPcmReplCommandType.readSklepKontoLoj;
		if ( aName.equalsIgnoreCase("sendKontoLojZeSklepu"))
			return SCSPcmReplCommandType.sendKontoLojZeSklepu;
		if ( aName.equalsIgnoreCase("sendSklepKontoLojZeSklepu"))
			return SCSPcmReplCommandType.sendSklepKontoLojZeSklepu;
		if ( aName.equalsIgnoreCase("readLastSklepKontoId"))
			return SCSPcmReplCommandType.readLastSklepKontoId;
		if ( aName.equalsIgnoreCase("sendNowaRegulaRabatowaZeSklepu"))
			return SCSPcmReplCommandType.sendNowaRegulaRabatowaZeSklepu;
		if ( aName.equalsIgnoreCase("sendRapWartPoczZeSklepu"))
			return SCSPcmReplCommandType.sendRapWartPoczZeSklepu;
		if ( aName.equalsIgnoreCase("readGrupaAkcyzowa"))
			return SCSPcmReplCommandType.readGrupaAkcyzowa;
		if ( aName.equalsIgnoreCase("sendGrupaAkcyzowaZeSklepu"))
			return SCSPcmReplCommandType.sendGrupaAkcyzowaZeSklepu;
		if ( aName.equalsIgnoreCase("sendSklepGrupaAkcyzowaZeSklepu"))
			return SCSPcmReplCommandType.sendSklepGrupaAkcyzowaZeSklepu;	
		if ( aName.equalsIgnoreCase("readNrRej"))
			return SCSPcmReplCommandType.readNrRej;
		if ( aName.equalsIgnoreCase("sendNrRejZeSklepu"))
			return SCSPcmReplCommandType.sendNrRejZeSklepu;
		if ( aName.equalsIgnoreCase("sendSklepNrRejZeSklepu"))
			return SCSPcmReplCommandType.sendSklepNrRejZeSklepu;
		if ( aName.equalsIgnoreCase("sendRolaZeSklepu"))
			return SCSPcmReplCommandType.sendRolaZeSklepu;
		if ( aName.equalsIgnoreCase("sendSklepRolaZeSklepu"))
			return SCSPcmReplCommandType.sendSklepRolaZeSklepu;
		if ( aName.equalsIgnoreCase("sendZapiszZaleglePowKontLoj"))
			return SCSPcmReplCommandType.sendZapiszZaleglePowKontLoj;
		if ( aName.equalsIgnoreCase("readCentralaCentralTowaryPelneDane"))
			return SCSPcmReplCommandType.readCentralaCentralTowaryPelneDane;
		if ( aName.equalsIgnoreCase("readCentralaCentralKontrahentPelneDane"))
			return SCSPcmReplCommandType.readCentralaCentralKontrahentPelneDane;
		if ( aName.equalsIgnoreCase("readCentralaCentralKontrakty"))
			return SCSPcmReplCommandType.readCentralaCentralKontrakty;
		if ( aName.equalsIgnoreCase("readCentralaCentralDok"))
			return SCSPcmReplCommandType.readCentralaCentralDok;
		if ( aName.equalsIgnoreCase("readCentralaCentralPozDok"))
			return SCSPcmReplCommandType.readCentralaCentralPozDok;
		if ( aName.equalsIgnoreCase("readCentralaCentralKolejnyHarmWpis"))
			return SCSPcmReplCommandType.readCentralaCentralKolejnyHarmWpis;
		if ( aName.equalsIgnoreCase("readCentralaCentralHarmCeny"))
			return SCSPcmReplCommandType.readCentralaCentralHarmCeny;
		if ( aName.equalsIgnoreCase("readRole"))
			return SCSPcmReplCommandType.readRole;
		if ( aName.equalsIgnoreCase("readSklepRole"))
			return SCSPcmReplCommandType.readSklepRole;
		if ( aName.equalsIgnoreCase("readKraje"))
			return SCSPcmReplCommandType.readKraje;
		if ( aName.equalsIgnoreCase( "sendSkladnikiWzorcaZeSklepu" ) )
	        return SCSPcmReplCommandType.sendSkladnikiWzorcaZeSklepu;
		if ( aName.equalsIgnoreCase("readTypOs"))
			return SCSPcmReplCommandType.readTypOs;
		if ( aName.equalsIgnoreCase("readSklepTypOs"))
			return SCSPcmReplCommandType.readSklepTypOs;
		if ( aName.equalsIgnoreCase("sendTypOsZeSklepu"))
			return SCSPcmReplCommandType.sendTypOsZeSklepu;
		if ( aName.equalsIgnoreCase("sendZgodaZeSklepu"))
			return SCSPcmReplCommandType.sendZgodaZeSklepu;
		if ( aName.equalsIgnoreCase("readZgoda"))
			return SCSPcmReplCommandType.readZgoda;
		if ( aName.equalsIgnoreCase("readSklepZgoda"))
			return SCSPcmReplCommandType.readSklepZgoda;
		if ( aName.equalsIgnoreCase("readStanZgody"))
			return SCSPcmReplCommandType.readStanZgody;
		if ( aName.equalsIgnoreCase("sendZdarzOsZeSklepu"))
			return SCSPcmReplCommandType.sendZdarzOsZeSklepu;
		if ( aName.equalsIgnoreCase("sendPanelZeSklepu"))
			return SCSPcmReplCommandType.sendPanelZeSklepu;
		if ( aName.equalsIgnoreCase("readPanele"))
			return SCSPcmReplCommandType.readPanele;
		if ( aName.equalsIgnoreCase("readKorektyOsobaKontrahentow"))
			return SCSPcmReplCommandType.readKorektyOsobaKontrahentow;
		if ( aName.equalsIgnoreCase("readProfilePartii"))
			return SCSPcmReplCommandType.readProfilePartii;
		if ( aName.equalsIgnoreCase("readSklepyCentrNaModemach"))
			return SCSPcmReplCommandType.readSklepyCentrNaModemach;
		if ( aName.equalsIgnoreCase("sendBankiZeSklepu"))
			return SCSPcmReplCommandType.sendBankiZeSklepu;
		if ( aName.equalsIgnoreCase("sendKontaBankoweZeSklepu"))
			return SCSPcmReplCommandType.sendKontaBankoweZeSklepu;
		if ( aName.equalsIgnoreCase("sendFormPlatnPos7ZeSklepu"))
			return SCSPcmReplCommandType.sendFormPlatnPos7ZeSklepu;
		if ( aName.equalsIgnoreCase("sendOplataZeSklepu"))
			return SCSPcmReplCommandType.sendOplataZeSklepu;
		if ( aName.equalsIgnoreCase("sendSklepOplataZeSklepu"))
			return SCSPcmReplCommandType.sendSklepOplataZeSklepu;
		if ( aName.equalsIgnoreCase("readCentralneWyciagiBankowe"))
			return SCSPcmReplCommandType.readCentralneWyciagiBankowe;
		if ( aName.equalsIgnoreCase("readBanki"))
			return SCSPcmReplCommandType.readBanki;
		if ( aName.equalsIgnoreCase("readKontaBankowe"))
			return SCSPcmReplCommandType.readKontaBankowe;
		if ( aName.equalsIgnoreCase("readOplata"))
			return SCSPcmReplCommandType.readOplata;

		// An empty string and any misspelt name end up here. The bad name is appended to the
		// message so the rejected text appears in the error.
		throw new EStoreServerConfigException( "Nieprawidłowa nazwa rozkazu: " + aName );
	}

	/**
	 * Delegates to TUdrIdFactory.createIdFactory(). Nothing is cached in this class, so each call
	 * gets whatever that factory method returns.
	 */
	public static IUdrIdFactory createIdFactory() {

		return TUdrIdFactory.createIdFactory();
	}

	/**
	 * The trailing //$NON-NLS-1$ marker tells Eclipse string externalisation to leave this literal
	 * alone.
	 */
	public static String getResourceName() {
		return "PcmReplResource"; //$NON-NLS-1$
	}

	/**
	 * Starts a request struct whose only field is "Function", holding the wire name of the
	 * command. A constant without a name throws the configuration exception before any struct is
	 * returned.
	 */
	public static TBasicUdrStruct createUdr( SCSPcmReplCommandType aCommand ) throws EStoreServerConfigException {

		TBasicUdrStruct result = new TBasicUdrStruct();

		result.addStringValue( "Function", getCommandName( aCommand ) );

		return result;
	}

	/**
	 * Reads the boolean "Result" field of a reply. A UdrException raised while reading it is
	 * swallowed and counted as failure, so the caller sees false instead of an exception. A null
	 * aResultUdr is not caught and throws NullPointerException.
	 */
	public static boolean isResultOK( UdrStruct aResultUdr ) {

		try {
			return aResultUdr.getFieldBooleanValue( "Result" );
		} catch ( UdrException e ) {}

		return false;
	}

	/**
	 * Unlike isResultOK, this lets a UdrException from reading the nested "Params" struct reach
	 * the caller.
	 */
	public static UdrStruct getParams( UdrStruct aResultUdr ) throws UdrException {

		return aResultUdr.getFieldStructValue( "Params" );
	}

	/**
	 * Holds a fixed time and throwable pair. Its only use here is in
	 * generateExceptionInfoTabFromUdrTable, which wraps each rebuilt error in one of these.
	 */
	private static class TLocExceptionInfo implements IStoreChainClientService.IStoreChainClientExceptionInfo {
		TLocExceptionInfo( IDateTime aTime, Throwable aTh ) {

			locTime = aTime;
			locTh = aTh;
		}

		@Override
		public Throwable getThrowable() {

			return locTh;
		}

		@Override
		public IDateTime getTime() {

			return locTime;
		}

		private IDateTime locTime;
		private Throwable locTh;
	};

	/**
	 * Reads the nested "Exception" struct and, when it has a "Message", throws
	 * EStoreServerDsException. For example, {Exception:{Message:"x", CauseMessage:"y"}} throws
	 * EStoreServerDsException("x") with cause Exception("y"). With no "Message" field the method
	 * returns normally, so the caller carries on as if there were no error.
	 */
	public static void generateException( UdrStruct aExceptionUdr ) throws EStoreServerDsException {

		try {
		Exception locException = null;
		String message = null;
		String causeMessage = null;
			// Only UdrException is caught below, so the EStoreServerDsException thrown inside this
			// try still reaches the caller. A UdrException from reading the struct makes the
			// method return quietly.
			UdrStruct exc = aExceptionUdr.getFieldStructValue( "Exception" );
			if ( exc.hasField( "Message" ) )
				message = exc.getFieldStringValue( "Message" );
			if ( exc.hasField( "CauseMessage" ) )
				causeMessage = exc.getFieldStringValue( "CauseMessage" );

			// A "CauseMessage" without a "Message" is ignored, because both throws need a message.
			if ( message != null ) {
				if ( causeMessage != null )
					throw new EStoreServerDsException( message, new Exception( causeMessage ) );
				else
					throw new EStoreServerDsException( message );
			}
		} catch ( UdrException e ) {}
	}

	/**
	 * Flattens an exception into a struct: "Message" holds the top-level message, and
	 * "CauseMessage" holds every message down the cause chain, each followed by the platform line
	 * separator. For example, A caused by B caused by C gives Message "A" and CauseMessage "B" +
	 * sep + "C" + sep. Exception types and stack traces are not kept.
	 */
	public static UdrStruct generateUdrFromException( Exception aException ) {

		TBasicUdrStruct result = new TBasicUdrStruct();
		String causeMessage = null;

		result.addStringValue( "Message", aException.getMessage() );
		Throwable cause = aException.getCause();
		// Starts with an empty string, not null, so the length check below can tell whether any
		// cause was found.
		causeMessage = "";
		// A cause whose getMessage() is null adds the text "null", because Java string
		// concatenation turns null into that text.
		while ( cause != null ) {
			causeMessage += cause.getMessage();
			causeMessage += System.getProperty( "line.separator" );
			cause = cause.getCause();
		}
		// When there is no cause the field is left out entirely, and generateExceptionFromUdr then
		// rebuilds an exception with no cause.
		if ( causeMessage.length() > 0 )
			result.addStringValue( "CauseMessage", causeMessage );

		return result;
	}


	/**
	 * Does the same as generateUdrFromException but takes any Throwable, so Errors can also be
	 * sent. It produces the same struct layout.
	 */
	public static UdrStruct generateUdrFromThrowable( Throwable aException ) {

		TBasicUdrStruct result = new TBasicUdrStruct();
		String causeMessage = null;

		result.addStringValue( "Message", aException.getMessage() );
		Throwable cause = aException.getCause();
		causeMessage = "";
		while ( cause != null ) {
			causeMessage += cause.getMessage();
			causeMessage += System.getProperty( "line.separator" );
			cause = cause.getCause();
		}
		if ( causeMessage.length() > 0 )
			result.addStringValue( "CauseMessage", causeMessage );

		return result;
	}
	
	/**
	 * Builds a STRUCT-typed table with one message struct per array entry, in array order. An
	 * empty array gives an empty table, and a null entry throws NullPointerException when its
	 * message is read.
	 */
	public static UdrTable generateUdrTabFromException( Exception aExceptions[] ) throws UdrException {

		TBaseUdrTable result = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

		// When called with an Exception[] argument, Java picks this overload over the Throwable[]
		// one because it is the more specific match.
		for ( int i = 0; i < aExceptions.length; ++i )
			result.addElement( generateUdrFromException( aExceptions[ i ] ) );

		return result;
	}
	
	/**
	 * Overload for Throwable arrays, used when the entries are not all Exceptions. It converts
	 * each entry with generateUdrFromThrowable.
	 */
	public static UdrTable generateUdrTabFromException(Throwable aExceptions[]) throws UdrException {
		TBaseUdrTable result = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
		
		for (int i=0; i< aExceptions.length; ++i)
			result.addElement( generateUdrFromThrowable( aExceptions[i] ));
		
		return result;
	}

	/**
	 * Each table element is a struct with two fields. "Exception" holds the nested message struct,
	 * and "Time" holds the date taken from the info's IDateTime.
	 * generateExceptionInfoTabFromUdrTable reads exactly this layout back.
	 */
	public static UdrTable generateUdrTabFromExceptionInfo( IStoreChainClientService.IStoreChainClientExceptionInfo aExceptions[] ) throws UdrException {

		TBaseUdrTable result = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

		for ( int i = 0; i < aExceptions.length; ++i ) {
			TBasicUdrStruct exceptionUdr = new TBasicUdrStruct();

			// The throwable goes through generateUdrFromThrowable, so only its message and the
			// joined cause text survive the trip.
			exceptionUdr.addStructValue( "Exception", generateUdrFromThrowable(aExceptions[i].getThrowable()) );
			exceptionUdr.addDateValue( "Time", aExceptions[i].getTime().getTime() );

				result.addElement( exceptionUdr );
		}

		return result;
	}

	/**
	 * Rebuilds a plain Exception from a message struct, with at most one cause that carries the
	 * joined cause text. It returns null when there is no "Message" field or when reading a field
	 * raises UdrException, so callers must check for null.
	 */
	public static Exception generateExceptionFromUdr( UdrStruct aUdr ) {

		try {
		Exception locException = null;
		String message = null;
		String causeMessage = null;

			if ( aUdr.hasField( "Message" ) )
				message = aUdr.getFieldStringValue( "Message" );
			if ( aUdr.hasField( "CauseMessage" ) )
				causeMessage = aUdr.getFieldStringValue( "CauseMessage" );

			// The original exception classes are not restored. Whatever was sent comes back as
			// java.lang.Exception.
			if ( message != null ) {
				if ( causeMessage != null )
					return new Exception( message, new Exception( causeMessage ) );
				else
					return new Exception( message );
			}

		} catch ( UdrException e ) {}
		// Also reached when the struct has a "CauseMessage" but no "Message".
		return null;
	}

	/**
	 * Converts each table element to an Exception in order, and the array length equals
	 * getCount(). An element that is not a UdrStruct throws ClassCastException. An element with no
	 * message becomes a null entry in the array.
	 */
	public static Exception[] generateExceptionTabFromUdrTable( UdrTable aUdrTable ) {

		Exception[] result = new Exception[ aUdrTable.getCount() ];

		for ( int i = 0; i < aUdrTable.getCount(); ++i )
			result[ i ] = generateExceptionFromUdr( (UdrStruct)aUdrTable.getValue( i ) );

		return result;
	}

	/**
	 * Reverses generateUdrTabFromExceptionInfo. For each element it reads "Time" and the nested
	 * "Exception" struct and wraps them in a TLocExceptionInfo. Errors from reading either field
	 * are not caught here and reach the caller. The wrapped throwable can be null if the nested
	 * struct had no "Message".
	 */
	public static IStoreChainClientService.IStoreChainClientExceptionInfo[] generateExceptionInfoTabFromUdrTable( UdrTable aUdrTable ) throws Exception {

		IStoreChainClientService.IStoreChainClientExceptionInfo[] result = new IStoreChainClientService.IStoreChainClientExceptionInfo[ aUdrTable.getCount() ];

		for ( int i = 0; i < aUdrTable.getCount(); ++i ) {
			// The raw date from the UDR is wrapped into an IDateTime through TDateTimeFactory, so
			// getTime() on the result returns that type.
			IDateTime time = TDateTimeFactory.createDateTime( ( (UdrStruct)aUdrTable.getValue( i ) ).getFieldDateValue( "Time" ) );
			Exception ex = generateExceptionFromUdr( ( (UdrStruct)aUdrTable.getValue( i ) ).getFieldStructValue( "Exception" ) );
			result[ i ] = new TLocExceptionInfo( time, ex );
		}

		return result;
	}

	/**
	 * Unboxes each table element into an int, in order. An element that is not an Integer throws
	 * ClassCastException, and a null element throws NullPointerException during unboxing.
	 */
	public static int[] generateVersionTabFromUdrTab( UdrTable aUdrTab ) {

		int result[] = new int[ aUdrTab.getCount() ];

		for ( int i = 0; i < aUdrTab.getCount(); ++i )
			result[ i ] = (Integer)aUdrTab.getValue( i );

		return result;
	}
	
	/**
	 * Scans a text file line by line for the first line containing "nrodbiorcywsiecisklepow:",
	 * ignoring case, and returns the whole number after it. It returns -1 when no line has the
	 * marker or when reading or parsing fails. A missing file throws FileNotFoundException to the
	 * caller.
	 */
	public static int ediOdczytajNrOdbiorcy(String aFileName) throws FileNotFoundException{
		
		  int result = -1;
		  RandomAccessFile ediFile;
		
		  // Opened before the try, so a FileNotFoundException leaves the method at once and no
		  // close is needed for a file that never opened.
		  ediFile = new RandomAccessFile(aFileName, "r");
	  
		  try {
	
			String wzorzec = "nrodbiorcywsiecisklepow:";
			// RandomAccessFile.readLine turns each byte into one char, so multi-byte characters
			// come out as several chars. The ASCII marker and the digits still match.
			String locLine = ediFile.readLine();
			
			while (locLine != null) {
				
				//Nr odbiorcy znajduje się po wzorcu
				int i = locLine.toLowerCase().indexOf(wzorzec);
				// The line is lowercased only for the search, and the marker itself is all
				// lowercase. So "NrOdbiorcyWSieciSklepow:" is found, but a version with spaces
				// inside the marker is not.
				if(i != -1) {
					// Keeps only the text after the marker, then trims it. For example,
					// "NrOdbiorcyWSieciSklepow:  42 " becomes "42".
					locLine = locLine.substring(i + wzorzec.length());
					locLine = locLine.trim();
					// Leftover text such as "42;" or an empty value makes parseInt throw
					// NumberFormatException, which the catch below turns into -1. The first
					// matching line decides the result, and later lines are never read.
					int odbiorcaNr = Integer.parseInt(locLine); 
					return odbiorcaNr;
				}
				
				locLine = ediFile.readLine();			
			}			
		
	  	} catch (Throwable e) {
	  		// Catches every Throwable, including Errors, prints its stack trace, and returns -1.
	  		// The caller cannot tell this case from a file that has no marker.
	  		e.printStackTrace();
	  		return -1;
	  	
	  	} finally{
			// Runs on every exit, including the early return of the parsed number, so the file
			// handle is released. A failure to close is only printed and does not change the
			// return value.
			try{
				ediFile.close();
			} catch (IOException e){
				e.printStackTrace();
			}
	  	}
	  	// Reached only when the whole file was read without finding the marker, so the result is
	  	// still -1.
	  	return result;
	}
}
