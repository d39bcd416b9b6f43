package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplCommWorker.SCSPcmReplCommandType;
import pl.com.galnolix.remoteresources.server.AResourceServerSide;
import pl.com.galnolix.remoteresources.server.ERemoteTaskException;
import pl.com.galnolix.remoteresources.server.ETokenException;
import pl.com.galnolix.remoteresources.server.IRemoteTask;
import pl.com.galnolix.remoteresources.server.IResourcesServerController;
import pl.com.galnolix.remoteresources.server.TResourcesServerFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrDebug;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Stand-in for the central replication server (the head office's server, which is not in the tree
 * and can't be had). It serves the resource PcmReplResource of type RemoteDataSource on the tree's
 * own remoteresources server and answers the commands of TPcmReplClientService: StartSession and
 * StopSession, ReadKonfiguracjaReplikacji (CzasCentrali from its clock, Sklep/DanePodstawowe of the
 * shop that started the session, with the replication times that shop sent last; MaxSklepTowId and
 * MaxSklepKontrId 0, as it never sends central ids back and so holds no product or contractor links;
 * MaxSklepDokId the largest DokId that shop sent), each other Read* with
 * an empty result in the form the client reads (an empty iterator, or CzyOstatnia true and empty
 * tables), and each Send* with success; what it was sent is kept in memory (odebrane) and, when a
 * folder is given, appended to the file odebrane.txt there.
 * Start: TPcmReplCentralaStandIn PORT [FOLDER].
 */
public class TPcmReplCentralaStandIn extends AResourceServerSide {

	/** Rozkazy, na ktore klient czeka iteratora (TPcmReplClientService, RunDbxReadIterator). */
	private static final SCSPcmReplCommandType[] ODPOWIEDZ_ITERATOREM = { SCSPcmReplCommandType.readArtykuly,
			SCSPcmReplCommandType.readAsortymenty, SCSPcmReplCommandType.readCentralaCentralKolejnyHarmWpis,
			SCSPcmReplCommandType.readCentralaCentralKontrakty, SCSPcmReplCommandType.readFormatyKodowWazonych,
			SCSPcmReplCommandType.readFormyPlatnPcm, SCSPcmReplCommandType.readJednMiary, SCSPcmReplCommandType.readKategorie,
			SCSPcmReplCommandType.readKolejnyHarmWpis, SCSPcmReplCommandType.readKontrakty,
			SCSPcmReplCommandType.readKorektyKontrahentow, SCSPcmReplCommandType.readKorektyOsobaKontrahentow,
			SCSPcmReplCommandType.readKorektyTowarow, SCSPcmReplCommandType.readKursWaluty,
			SCSPcmReplCommandType.readNoweRegulyRabatowe, SCSPcmReplCommandType.readParagonyZreplikowane,
			SCSPcmReplCommandType.readParametry, SCSPcmReplCommandType.readPlikiEdi, SCSPcmReplCommandType.readPlikiObce,
			SCSPcmReplCommandType.readPozDok, SCSPcmReplCommandType.readRegulyPunktowe, SCSPcmReplCommandType.readRegulyRabatowe,
			SCSPcmReplCommandType.readReklamacjeCentralne, SCSPcmReplCommandType.readRozliczeniaCentralne,
			SCSPcmReplCommandType.readSkladnikiZestawow, SCSPcmReplCommandType.readSklepPozDok,
			SCSPcmReplCommandType.readStawkiVat, SCSPcmReplCommandType.readSzablonyMenu,
			SCSPcmReplCommandType.readTekstyDokumentow, SCSPcmReplCommandType.readTekstyReklamacji,
			SCSPcmReplCommandType.readWaluty, SCSPcmReplCommandType.readWzorceReceptur };

	/**
	 * Pola odpowiedzi struktura, ktore klient czyta dla danego rozkazu: T=tabela (pusta), I=liczba (ta sama
	 * co w zapytaniu, albo 0), D=czas (ten sam co w zapytaniu, albo null).
	 */
	private static final String[] POLA_ODPOWIEDZI = {
			"ReadBanki:T=Bank,I=OstBankId", "readCentralaCentralHarmCeny:T=HarmCeny",
			"readCentralaCentralKontrahentPelneDane:T=Kontrahenci", "readCentralaCentralTowaryPelneDane:T=Towary",
			"readCentralneWyciagiBankowe:T=Wyciagi", "ReadFormyPlatnPos7:T=FormyPlatn", "readGrupaAkcyzowa:T=Grupy",
			"ReadHarmCeny:T=HarmCeny", "ReadIloscRozPrtMag:T=IloscTab", "readKontaBankowe:T=KontoBankowe,I=OstKBId",
			"readKontoLoj:T=KontoLoj", "ReadKontrahentow:T=Kontrahenci", "readKraje:T=Kraje",
			"readLastSklepKontoId:I=LastKontoId,D=Zmiana",
			"readLastSklepKontrId:I=LastKontrId", "readLastSklepParId:I=LastParId,D=Zmiana", "readLastSklepTowId:I=LastTowId",
			"readNrRej:T=KontrNrRej", "readOplata:T=Oplata,I=OstOplataId", "readPanele:T=Panel",
			"readProfilePartii:T=ProfilePartii", "readRodzajeStrat:T=RodzajeStrat", "readRole:T=Role",
			"readSklepArtykuly:T=Artykuly", "readSklepDokId:T=Dok", "readSklepDokIdIlosc:I=Ilosc",
			"readSklepDzienRozl:T=DzienRozl", "readSklepKasy:T=Kasy", "readSklepKontoLoj:T=KontaLoj",
			"readSklepKontrahentow:T=Kontrahenci", "readSklepMagazyny:T=Magazyny", "readSklepPrtMag:T=PrtMag",
			"readSklepReguly:T=Reguly", "readSklepRole:T=SklepRola", "readSklepRozPrtMag:T=RozPrtMag",
			"readSklepRozlicza:T=Rozlicza", "readSklepStanPrtMag:T=StanPrtMag", "readSklepSzczegPrtMag:T=SzczegPrtMag",
			"readSklepTowary:T=Towary", "readSklepTypOs:T=SklepTypOs", "readSklepUzytkownicy:T=SklepUzytkownicy",
			"readSklepWaluty:T=Waluty", "readSklepZaleznosc:T=Zaleznosc", "readSklepZgoda:T=SklepZgoda",
			"readSklepyCentrNaModemach:T=Sklepy", "readStanZgody:T=StanZgody", "ReadTowaryPelneDane:T=Towary,I=OstTowId",
			"ReadTowaryTylkoCeny:T=Towary", "readTypOs:T=TypOs", "ReadUzytkownicy:T=Uzytkownicy", "readZgoda:T=Zgoda" };

	private static final Map<String, String[]> TABELE_ODPOWIEDZI = new HashMap<String, String[]>();

	static {
		for (String opis : POLA_ODPOWIEDZI)
			TABELE_ODPOWIEDZI.put(opis.substring(0, opis.indexOf(':')).toLowerCase(), opis.substring(opis.indexOf(':') + 1).split(","));
	}

	private final IEventJournal locLog;
	private final File locPlik;
	private final List<UdrStruct[]> locOdebrane = new ArrayList<UdrStruct[]>();
	private final Map<Integer, UdrStruct> locCzasySklepow = new HashMap<Integer, UdrStruct>();
	/** Najwiekszy DokId dokumentow, ktore sklep przyslal: nr sklepu -> DokId. */
	private final Map<Integer, Integer> locMaxDokIdSklepow = new HashMap<Integer, Integer>();
	private IResourcesServerController locSerwer = null;
	private int locNrSklepu = 0;
	private String locNrSeryjny = "";

	public TPcmReplCentralaStandIn(IEventJournal aLog, File aFolder) {
		// typ zasobu, o ktory klient pyta serwer (TRemoteClientCommWorker.getStoreChainServerType)
		init(TPcmReplCommWorker.getResourceName(), "RemoteDataSource");
		locLog = aLog;
		locPlik = aFolder == null ? null : new File(aFolder, "odebrane.txt");
	}

	/** Uruchamia serwer zasobow na porcie i rejestruje w nim zasob centrali. */
	public static TPcmReplCentralaStandIn uruchom(int aPort, File aFolder, IEventJournal aLog) throws Exception {
		IResourcesServerController.ServerCtrlParams params = new IResourcesServerController.ServerCtrlParams();
		params.eventJournal = aLog;
		params.port = aPort;
		params.version = TPcmReplAppClient.getApplicationVersion();
		params.maxCount = 100;
		IResourcesServerController serwer = TResourcesServerFactory.createResourcesServerController(params);
		TPcmReplCentralaStandIn centrala = new TPcmReplCentralaStandIn(aLog, aFolder);
		serwer.addResourceServerSide(centrala);
		centrala.locSerwer = serwer;
		return centrala;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("TPcmReplCentralaStandIn PORT [FOLDER]");
			return;
		}
		File folder = args.length > 1 ? new File(args[1]) : null;
		uruchom(Integer.parseInt(args[0]), folder, EventJournalFactory.createEventJournalConsole());
		System.out.println("Centrala replikacji na porcie " + args[0]);
	}

	/** Zamyka serwer zasobow. */
	public void zatrzymaj() {
		locSerwer.close();
	}

	/** Parametry rozkazow Send* w kolejnosci odbioru: [0] nazwa rozkazu w polu Function, [1] parametry. */
	public synchronized List<UdrStruct[]> odebrane() {
		return new ArrayList<UdrStruct[]>(locOdebrane);
	}

	@Override
	protected void onReleaseResource() {
	}

	@Override
	public void executeRemoteTask(IRemoteTask task) throws ETokenException {
		TBasicUdrStruct wynik = new TBasicUdrStruct();
		UdrClosableIterator iterator = null;
		String funkcja = "";
		try {
			UdrStruct rozkaz = task.getUdrStructTask();
			funkcja = rozkaz.getFieldStringValue("Function");
			UdrStruct params = rozkaz.hasField("Params") ? rozkaz.getFieldStructValue("Params") : new TBasicUdrStruct();
			if (Arrays.asList(ODPOWIEDZ_ITERATOREM).contains(TPcmReplCommWorker.getCommandByName(funkcja)))
				iterator = UdrFactory.udrStructArrayList2ClosableIterator(new ArrayList<UdrStruct>());
			else
				wynik.addStructValue("Return", wykonaj(funkcja, params));
			wynik.addBooleanValue("Result", true);
		} catch (Exception e) {
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "[centrala] " + funkcja + ": " + e.getMessage(), e);
			wynik = new TBasicUdrStruct();
			wynik.addBooleanValue("Result", false);
			wynik.addStructValue("Exception", TPcmReplCommWorker.generateUdrFromException(e));
		}
		try {
			if (iterator != null)
				task.notifyUdrClosableIteratorTask(iterator);
			else
				task.notifyUdrStructTask(wynik);
		} catch (ERemoteTaskException e) {
			if (locLog != null)
				locLog.logEvent(Level.SEVERE, "[centrala] " + funkcja + ": " + e.getMessage(), e);
		}
	}

	private synchronized UdrStruct wykonaj(String aFunkcja, UdrStruct aParams) throws UdrException, IOException {
		TBasicUdrStruct ret = new TBasicUdrStruct();
		if (locLog != null)
			locLog.logEvent(Level.INFO, "[centrala] " + aFunkcja);
		if (aFunkcja.equalsIgnoreCase("StartSession")) {
			locNrSklepu = aParams.getFieldIntegerValue("NrSklepu");
			locNrSeryjny = aParams.getFieldStringValue("NrSeryjny");
		} else if (aFunkcja.equalsIgnoreCase("ReadKonfiguracjaReplikacji")) {
			ret.addDateValue("CzasCentrali", new Date());
			TBasicUdrStruct dane = new TBasicUdrStruct();
			dane.addIntegerValue("SklepId", locNrSklepu);
			dane.addIntegerValue("NrSklepu", locNrSklepu);
			dane.addStringValue("NrSeryjny", locNrSeryjny);
			dane.addIntegerValue("Rola", 0);
			dane.addIntegerValue("PelnyImport", 0);
			UdrStruct czasy = locCzasySklepow.get(locNrSklepu);
			// czasy ostatniej sesji sklepu (SendCzasyReplikacji); przed pierwsza sesja puste
			dane.addDateValue("PotwEksport", czasy == null ? null : czasy.getFieldDateValue("OstImport"));
			dane.addDateValue("WymImport", czasy == null || !czasy.hasField("OstPotwEksport") ? null : czasy.getFieldDateValue("OstPotwEksport"));
			// klient porownuje je ze swoimi; mniejsze w bazie sklepu uruchamiaja jej odtwarzanie z centrali.
			// Powiazan towarow i kontrahentow (SklepTowar, SklepKontrahent) centrala nie ma: nie odsyla id centrali.
			ret.addIntegerValue("MaxSklepTowId", 0);
			ret.addIntegerValue("MaxSklepKontrId", 0);
			ret.addIntegerValue("MaxSklepDokId", maxDokIdSklepu(locNrSklepu));
			TBasicUdrStruct sklep = new TBasicUdrStruct();
			sklep.addStructValue("DanePodstawowe", dane);
			ret.addStructValue("Sklep", sklep);
		} else if (aFunkcja.regionMatches(true, 0, "Read", 0, 4)) {
			ret.addBooleanValue("CzyOstatnia", true);
			String[] pola = TABELE_ODPOWIEDZI.get(aFunkcja.toLowerCase());
			if (pola != null)
				for (String pole : pola) {
					String nazwa = pole.substring(2);
					if (pole.startsWith("T="))
						ret.addTableValue(nazwa, new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
					else if (pole.startsWith("I="))
						ret.addIntegerValue(nazwa, aParams.hasField(nazwa) ? aParams.getFieldIntegerValue(nazwa) : 0);
					else
						ret.addDateValue(nazwa, aParams.hasField(nazwa) ? aParams.getFieldDateValue(nazwa) : null);
				}
		} else if (aFunkcja.regionMatches(true, 0, "Send", 0, 4) || aFunkcja.regionMatches(true, 0, "Finish", 0, 6)) {
			if (aFunkcja.equalsIgnoreCase("SendCzasyReplikacji"))
				locCzasySklepow.put(locNrSklepu, aParams);
			zapamietaj(aFunkcja, aParams);
		}
		return ret;
	}

	private int maxDokIdSklepu(int aNrSklepu) {
		Integer maxDokId = locMaxDokIdSklepow.get(aNrSklepu);
		return maxDokId == null ? 0 : maxDokId;
	}

	private void zapamietaj(String aFunkcja, UdrStruct aParams) throws IOException, UdrException {
		if (aFunkcja.equalsIgnoreCase("SendDokumentZeSklepu"))
			locMaxDokIdSklepow.put(locNrSklepu, Math.max(maxDokIdSklepu(locNrSklepu), UdrFactory.getKeyIdAsInt(aParams.getFieldObjectValue("DokId"))));
		TBasicUdrStruct nazwa = new TBasicUdrStruct();
		nazwa.addStringValue("Function", aFunkcja);
		locOdebrane.add(new UdrStruct[] { nazwa, aParams });
		if (locPlik != null) {
			try (Writer w = new OutputStreamWriter(new FileOutputStream(locPlik, true), StandardCharsets.UTF_8)) {
				w.write("== " + aFunkcja + " (sklep " + locNrSklepu + ")\n" + UdrDebug.dumpUdrStructToString(aParams, "  "));
			}
		}
	}
}
