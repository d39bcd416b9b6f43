package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import pl.com.galnolix.appversioncontrol.TAppVersionFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72.kkserwer.TKkSerwerClient;
import pl.com.galnolix.pcm72.kkserwer.TPolaEtykietkiTowaru;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KonfigReplTypDok;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TRunPcmRepl implements Runnable {

	private IEventJournal locLog = null;
	private TPcmReplClientService locClientService = null;
	private TPcmDb locDb = null;
	private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
	private Pcm72KonfigReplTypDok locKonfReplTypDok = null;
	private Pcm72Sklep locSklep = null;

	private IDateTime obecnyCzasEksportu = null;
	private IDateTime nowyCzasImportu = null;
	private IDateTime obecnyCzasImportu = null;
	private IDateTime locCzasPrzerwanejSesji = null;
	private boolean istniejeWCentraliObslugaKontLoj = false;
	private boolean czyPelnyImport = false;
	private boolean usunStaryCzasEksportu = false;
	private boolean usunStaryCzasImportu = false;
	private long locSessionInterval = 60000;
	private boolean locEksportPlikowEdi = false;
	private boolean locImportPlikowEdi = false;
	private boolean locEksportPlikowObcych = false;
	private boolean locImportPlikowObcych = false;
	private IDateTime locOstBoData = null;
	private int locOstBoKolejnyWDniu = -1;
	private boolean locCzyPrzywrocicPowiazania = false;
	private Pcm72KonfigCentrala.AutomatyczneDokZmStVat locCzyAutoDokZmStVat = Pcm72KonfigCentrala.AutomatyczneDokZmStVat.Nie;
	private String locMsgDesc = "";
	private String locDrukarkaIp = "";
	private String locKKSPath = "";
	private int locDrukarkaPort = 0;
	private int locIleEtykiet = 1;
	private boolean locNieDrukujBezStanu = false;
	private boolean locNieDrukujBezCeny = false;
	private int locUzIdDlaPrzecen = 0;
	private ArrayList<TZaktTowar> listaZaktTow = new ArrayList<TZaktTowar>();

	private class TUpgradeInfo {

		boolean importOk;
		String fileName;

		public TUpgradeInfo() {

			this.importOk = false;
			this.fileName = "";
		}

		public TUpgradeInfo(boolean importOk, String fileName) {

			this.importOk = importOk;
			this.fileName = fileName;
		}
	}

	private class TZaktTowarComp implements Comparator<TZaktTowar> {

		@Override
		public int compare(TZaktTowar a, TZaktTowar b) {

			return a.nazwa.compareToIgnoreCase(b.nazwa);
		}
	}

	static class TStanTowaru {

		int magId;
		INumber cenaMag;
		INumber stanMag;
	}

	public enum TypPelnegoOdtwarzaniaBazySklepu {

		Brak,
		Pelne,
		Pelne_Przyrostowe
	}

	private void executeDataExchangeSession() {

		try {
			locDb.connect();
			locDb.startSesji();

			locImportPlikowObcych = locDb.isImportPlikowObcych();
			locEksportPlikowObcych = locDb.isEksportPlikowObcych();
			locKonfReplTypDok = locDb.getKonfReplTypDok();

			UdrStruct daneSklepu = locDb.czytajDaneSklepu();
			int nrSklepu = 0;

			if (daneSklepu.hasField("NrSklepu")) {
				nrSklepu = Integer.parseInt(daneSklepu.getFieldStringValue("NrSklepu"));
			}

			String nrSeryjny = daneSklepu.getFieldStringValue("NrSeryjny");
			listaZaktTow = new ArrayList<TZaktTowar>();
			locOstBoData = null;
			locOstBoKolejnyWDniu = -1;

			UdrStruct najnowszeBo = locDb.czytajNajnowszeBO();

			if (najnowszeBo != null) {
				locOstBoData = TDateTimeFactory.createDateTime(najnowszeBo.getFieldDateValue("Data"));
				locOstBoKolejnyWDniu = najnowszeBo.getFieldIntegerValue("KolejnyWDniu");
			}

			// błąd głównej części sesji jest rzucany dopiero po wymianie plików i wydruku etykiet
			Throwable bladSesji = null;

			try {
				locLog.logEvent(Level.INFO, locMsgDesc + "Sesja importu - start");
				locLog.logEvent(Level.INFO, locMsgDesc + "JPcmRepl wersja: " + TPcmReplAppClient.getApplicationVersion().toStringFormatted());
				// The time is set just before connecting and cleared only after connect returns,
				// so a connect that throws leaves it set.
				setLastBeforeConnect(TDateTimeFactory.createDateTime());
				locClientService.connect();
				setLastBeforeConnect(null);
				locLog.logEvent(Level.INFO, locMsgDesc + "Serwer wersja: " + locClientService.getServerVersion().toStringFormatted());

				// A version equal to the null version means the server version is unknown, so no
				// connection info is saved.
				if (locClientService.getConnectionStatus() && (locClientService.getServerVersion().compareTo(TAppVersionFactory.createNullAppVersion()) != 0)) {
					locDb.zapiszInfoPolaczeniaSklepu(nrSklepu, TPcmReplAppClient.getApplicationVersion(), locClientService.getServerVersion());
				}

				if (locClientService.getConnectionStatus() && (locClientService.getServerVersion().compareTo(TAppVersionFactory.createNullAppVersion()) != 0)
					&& (locClientService.getServerVersion().compareTo(TPcmReplAppClient.getApplicationVersion()) != 0)) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Ostrzezenie: Wersja klienta i serwera sa rozne. Przystepuje do wykonania upgrade'u programu");

					if (TPcmReplAppClient.getApp().czyJestProgramSerwisowy()) {
						TUpgradeInfo info = importPlikowUpgradeu(locClientService.getServerVersion());

						if (info.importOk) {
							if (TPcmReplAppClient.getApp().wywolajUpgrade(info.fileName)) {
								// System.exit skips the finally block below, so the session,
								// connection and database are closed by hand before exiting.
								locDb.zakonczenieSesji();
								locClientService.closeConnection();
								locDb.disconnect();
								System.exit(0);
							}
						} else {
							locLog.logEvent(Level.SEVERE, locMsgDesc + "Upgrade nieudany, sesja wymiany bedzie kontynuowana");
						}
					} else {
						locLog.logEvent(Level.INFO, locMsgDesc + "Aplikacja serwisowa nie zostala zdefiniowana");
					}
				}

				locClientService.startSession(nrSklepu, nrSeryjny, locDb.czyJestObslugaKontLoj(), locDb.czyJestObslugaFormPlatnPos7());
				importKonfiguracjiReplikacji();
				locLog.logEvent(Level.INFO, locMsgDesc + "OdstepPolaczen = " + (locSessionInterval / 1000) + " sek.");

				// Restoring links runs only when the shop has no linked goods and no linked
				// contractors, so existing links are never overwritten.
				if (locCzyPrzywrocicPowiazania && (locDb.ileTowarowPowiazanych().intValue() == 0) && (locDb.ileKontrahentowPowiazanych().intValue() == 0)) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Uruchomione przywracanie powiazan z centrala");
					przywracaniePowiazanZCentrala();
				}

				sprawdzCzyNieByloCzyszczeniaWpisowReplikacji();

				// A mismatch is fatal only when the shop has loyalty accounts and the head office
				// does not; the reverse case only logs and the exchange goes on with limited data.
				if (locDb.czyJestObslugaKontLoj() != istniejeWCentraliObslugaKontLoj) {

					String tekst1 = "";
					String tekst2 = "";

					if (locDb.czyJestObslugaKontLoj()) {
						String tekstLog = "Blad: Na sklepie jest wlaczona obsluga kont lojalnosciowych, ale w centrali nie, wymiana danych niemo\u017cliwa";
						String tekstWyjatku = "B\u0142\u0105d: Na sklepie jest w\u0142\u0105czona obs\u0142uga kont lojalno\u015bciowych, ale w centrali nie, wymiana danych niemo\u017cliwa";
						locLog.logEvent(Level.INFO, locMsgDesc + tekstLog);
						throw new Exception(tekstWyjatku);
					} else {
						locLog.logEvent(Level.INFO, locMsgDesc + "Blad: W centrali jest wlaczona obsluga kont lojalnosciowych, ale na sklepie nie, wymiana danych o kontrahentach i punktach ograniczona");
					}
				}

				boolean czyCentralaPodsieci = false;

				// rola 3 - centrala podsieci
				if ((locSklep.getRola() != null) && (locSklep.getRola().intValue() == 3)) {
					czyCentralaPodsieci = true;
				}

				// A client licensed as a network head office with the extra module must have role
				// 3 in the head office of head offices.
				if (locDb.czyCentralaSieci() && locKonfigCentrala.czyModulDodCentralaSieci() && !czyCentralaPodsieci) {
					locLog.logEvent(Level.INFO, "Blad: Klient ma serializacje na Centrale Sieci, wymagana konfiguracja replikacji jako Centrali Central. " + "W Centrali Central nalezy ustawic role sklepu w sieci jako centrala podsieci.");
					throw new Exception("Blad: Klient ma serializacje na Centrale Sieci, wymagana konfiguracja replikacji jako Centrali Central");
				}

				// Role 3 is allowed for a modem head office or back office only when warehouses
				// are mapped to shops, and otherwise only for a network head office.
				if (czyCentralaPodsieci) {
					if (locDb.czyCentralaNaModemach() || locDb.czyPcPos7Zaplecze()) {
						if (!locDb.czySaSklepyNaMagazyny()) {
							locLog.logEvent(Level.INFO, "Blad: Klient ma serializacje na Centrale Na Modemach. W Centrali Central jest ustawiona rola sklepu w sieci jako centrala podsieci. " + "Ale w bazie klienta magazyny nie sa zmapowane na sklepy");
							throw new Exception("Blad: Klient ma serializacje na Centrale Na Modemach ale magazyny nie sa zmapowane na sklepy");
						}
					} else if (!locDb.czyCentralaSieci()) {
						locLog.logEvent(Level.INFO, locMsgDesc + "Blad: Klient jest sklepem i nie moze byc skonfigurowany w Centrali jako centrala podsieci.");
						throw new Exception("Blad: Klient jest sklepem i nie moze byc skonfigurowany w Centrali jako centrala podsieci.");
					}
				}

				// Replicated field settings are written only for ordinary shops, not for
				// subnetwork head offices.
				if (czyCentralaPodsieci == false) {
					zapiszKonfiguracjeReplikowanychPol();
				}

				// A missing time falls back to 1800-01-01, which makes the exchange take every
				// record newer than that date.
				obecnyCzasEksportu = locSklep.getWymImport();

				if (obecnyCzasEksportu == null) {
					obecnyCzasEksportu = TDateTimeFactory.createDateTime(1800, 1, 1);
				}

				if (locCzasPrzerwanejSesji != null) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Wykryto czas przerwanej sesji = " + locCzasPrzerwanejSesji.toString());
				}

				obecnyCzasImportu = locSklep.getPotwEksport();

				if (obecnyCzasImportu == null) {
					obecnyCzasImportu = TDateTimeFactory.createDateTime(1800, 1, 1);
				}

				czyPelnyImport = locSklep.getPelnyImport().intValue() == 1;
				locLog.logEvent(Level.INFO, String.format("Czasy: obecny czas eksportu = %s, obecny czas importu = %s, nowy czas importu = %s, pelny import = %s", obecnyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"), obecnyCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"), nowyCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"), czyPelnyImport ? "tak" : "nie"));

				// The reset to 1800-01-01 comes after the log line, so the log shows the stored
				// import time, not the one used for a full import.
				if (czyPelnyImport) {
					obecnyCzasImportu = TDateTimeFactory.createDateTime(1800, 1, 1);
				}

				// A saved old time replaces the current one; the flag makes it deleted only after
				// the new times are saved at the end of a session.
				IDateTime staryCzasEksportu = odczytajStaryCzasEksportu();

				if (staryCzasEksportu != null) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Stary czas eksportu = " + staryCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"));
					usunStaryCzasEksportu = true;
					obecnyCzasEksportu = staryCzasEksportu;
				}

				IDateTime staryCzasImportu = odczytajStaryCzasImportu();

				if (staryCzasImportu != null) {
					locLog.logEvent(Level.INFO, locMsgDesc + "Stary czas importu = " + staryCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"));
					usunStaryCzasImportu = true;
					obecnyCzasImportu = staryCzasImportu;
				}

				if (czyCentralaPodsieci) {
					if (locDb.czyCentralaSieci()) {
						exchangeCentralaCentral();
					} else {
						exchangeCentralaNaModemachCentralaCentral();
					}
				} else {
					boolean czyPelnaOdbudowa = false;

					// After the shop database is rebuilt, the session is started again and import
					// begins from 1800-01-01 so all data is fetched anew.
					if (!czyMaxIdCzasPoprawne()) {
						odtworzBazeSklepuZCentrali(czyPelnePrzywracanieBazySklepu());

						locDb.startSesji();
						obecnyCzasImportu = TDateTimeFactory.createDateTime(1800, 1, 1);

						if (czyPelnePrzywracanieBazySklepu() != TypPelnegoOdtwarzaniaBazySklepu.Brak) {
							czyPelnaOdbudowa = true;
						}
					}

					exchangeSklepCentrala(czyPelnaOdbudowa);
				}
			} catch (Throwable ex) {
				bladSesji = ex;
			}

			try {
				if (locImportPlikowEdi) {
					importPlikowEdi();
				}

				if (locEksportPlikowEdi) {
					exportPlikowEdiZeSklepu();
				}
			} catch (Throwable ex) {
				locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
			}

			try {
				if (locImportPlikowObcych) {
					importPlikowObcych();
				}

				if (locEksportPlikowObcych) {
					exportPlikowObcychZeSklepu();
				}
			} catch (Throwable ex) {
				locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
			}

			try {
				wydrukEtykietek();
			} catch (Throwable ex) {
				locLog.logEvent(Level.SEVERE, locMsgDesc + "Blad podczas wydruku etykietek: " + ex.getMessage(), ex);
			}

			// The held error is thrown only now, so it skips saving new replication times and the
			// next session repeats from the same times.
			if (bladSesji != null) {
				throw bladSesji;
			}

			// A stop request also returns before the new times are saved.
			if (isStopRequested()) {
				locLog.logEvent(Level.INFO, locMsgDesc + "Sesja importu - przerwanie");
				return;
			}

			exportNowychCzasowReplikacji();
			zapisNowychCzasowReplikacji();

			if (usunStaryCzasEksportu || usunStaryCzasImportu) {
				usunStareCzasyRepl();
			}

			locLog.logEvent(Level.INFO, locMsgDesc + "Sesja importu - stop");
		} catch (Throwable e) {
			locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
		} finally {
			locDb.zakonczenieSesji();

			// A failure in stopSession is caught so that the connection and the database are still
			// closed.
			try {
				locClientService.stopSession();
			} catch (EStoreServerDsException ex) {
				locLog.logEvent(Level.SEVERE, locMsgDesc + ex.getMessage(), ex);
			}

			locClientService.closeConnection();
			locDb.disconnect();
		}
	}

	void setDrukarkeEtykiet(String anrIpKkSerwera, int aportKkSerwera, int aileEtykiet, String aKkSerwer, boolean anieDrukujBezStanu, boolean anieDrukujBezCeny) {

		locDrukarkaIp = anrIpKkSerwera;
		locDrukarkaPort = aportKkSerwera;
		locNieDrukujBezStanu = anieDrukujBezStanu;
		locNieDrukujBezCeny = anieDrukujBezCeny;
		locKKSPath = aKkSerwer;

		// Counts above 999 are ignored and the previous value is kept, 1 by default.
		if (aileEtykiet <= 999) {
			locIleEtykiet = aileEtykiet;
		}
	}

	private void wydrukEtykietek() {

		// No printer address or no changed goods means nothing to print.
		if ((locDrukarkaIp.length() == 0) || (listaZaktTow.size() == 0)) {
			return;
		}

		locLog.logEvent(Level.INFO, locMsgDesc + "Wydruk etykietek rozpoczety");

		TZaktTowarComp comp = new TZaktTowarComp();
		// Labels are printed in name order, ignoring case.
		Collections.sort(listaZaktTow, comp);

		TKkSerwerClient client = null;

		try {
			client = TKkSerwerClient.create(locDrukarkaIp, locDrukarkaPort, locLog, locKKSPath);

			int i = 0;

			for (i = 0; i < listaZaktTow.size(); i++) {

				TZaktTowar z = listaZaktTow.get(i);
				TPolaEtykietkiTowaru p = locDb.odczytajDaneEtykietki(z.towId);

				if (locNieDrukujBezCeny && p.getCenaDet().isZero()) {
					continue;
				}

				if (locNieDrukujBezStanu && p.getStanTowaru().isZero()) {
					continue;
				}

				if (p.getBezAutoEtykiet() == 1) {
					continue;
				}

				// Only goods that are new or had a price or VAT rate change get a label.
				if (z.zmianaCeny || (z.nowyTowar) || (z.zmianaStawki)) {

					long msStart = System.currentTimeMillis();

					boolean nieWydrukowano = true;
					boolean zalogowanoBlad = false;

					// czekanie do 10 s na gotowość drukarki
					while ((System.currentTimeMillis() - msStart) < 10000) {

						TKkSerwerClient.TKkSerwerInfo serverInfo = client.askServerInfo();

						if (!serverInfo.isOk()) {

							if (!zalogowanoBlad) {
								locLog.logEvent(Level.WARNING, serverInfo.toString());
							}

							zalogowanoBlad = true;
							Thread.sleep(100);
						} else {
							client.printEtykietke(p, locIleEtykiet);

							// Only the first label gets an extra 200 ms pause after printing.
							if (i == 0) {

								Thread.sleep(200);
							}

							nieWydrukowano = false;
							break;
						}
					}

					if (nieWydrukowano) {
						// The count includes the current item; with 10 goods and a timeout at
						// index 3 it reports 7.
						throw new Exception("Przekroczony czas oczekiwania na drukarke etykiet, ilosc niewydrukowanych towarow: " + (listaZaktTow.size() - i));
					}
				}
			}

			// pauza przed wydrukiem ostatniej strony
			Thread.sleep(250);

			boolean nieZakonczono = true;

			long msStart = System.currentTimeMillis();
			boolean zalogowanoOstatni = false;

			// Flushing the last page waits up to 10 s, polling every 500 ms.
			while (System.currentTimeMillis() - msStart < 10000) {
				TKkSerwerClient.TKkSerwerInfo info = client.askServerInfo();

				if (info.isOk()) {
					client.flush();
					nieZakonczono = false;
					break;
				} else {
					if (!zalogowanoOstatni) {
						locLog.logEvent(Level.WARNING, info.toString());
					}

					zalogowanoOstatni = true;
					Thread.sleep(500);
				}
			}

			if (nieZakonczono) {
				throw new Exception("Przekroczony czas oczekiwania na drukarke etykiet podczas drukowania ostatniej strony");
			}

			locLog.logEvent(Level.INFO, locMsgDesc + "Wydruk etykietek zakonczony, wydrukowano: " + listaZaktTow.size());
		} catch (Throwable e) {
			locLog.logEvent(Level.SEVERE, locMsgDesc + e.getMessage(), e);
		} finally {
			if (client != null) {
				client.close();
			}
		}
	}

	void setUzIdDlaPrzecen(int aUzIdDlaPrzecen) {

		locUzIdDlaPrzecen = aUzIdDlaPrzecen;
	}

	/**
	 * Builds price change documents per warehouse from the goods changed in this session; errors
	 * are logged and not thrown.
	 */
	private void tworzeniePrzecen(Pcm72KonfigCentrala.PrzecenyNaSklepach przecenyNaSklepach) {

		locLog.logEvent(Level.INFO, locMsgDesc + "Tworzenie przecen rozpoczete, ilosc towarow: " + listaZaktTow.size());

		TZaktTowarComp comp = new TZaktTowarComp();
		Collections.sort(listaZaktTow, comp);

		// przeceny wg identyfikatora magazynu
		HashMap<Integer, TPcmPrzeceny.TPrzecenaInfo> posNajej = new HashMap<Integer, TPcmPrzeceny.TPrzecenaInfo>();

		try {
			for (int i = 0; i < listaZaktTow.size(); i++) {
				TZaktTowar z = listaZaktTow.get(i);

				// New goods have no old price, so they never get a price change line.
				if (z.nowyTowar) {
					continue;
				}

				if (!z.zmianaCeny && !z.zmianaStawki) {
					continue;
				}

				Set<Integer> klucze = z.stany.keySet();
				Iterator<Integer> i2 = klucze.iterator();

				while (i2.hasNext()) {
					Integer magId = i2.next();
					TStanTowaru s = z.stany.get(magId);

					boolean dodac = true;

					switch (locDb.getPrzecenyTylkoStanyDodatnie()) {
						case Nieujemne:
							if (s.stanMag.isNegative()) {
								// This changes the stock held in the goods entry itself, so the
								// zeroed value stays for any later use of it.
								s.stanMag = TNumbersFactory.ZERO;
							}
							break;
						case TylkoDodatnie:
							// Zero stock is treated like negative stock and skipped.
							if (s.stanMag.isPositive() == false) {
								dodac = false;
							}
							break;
						default:
							break;
					}

					// When VAT change documents are created automatically, goods with a rate
					// change are left out even if their price also changed.
					if (locCzyAutoDokZmStVat != Pcm72KonfigCentrala.AutomatyczneDokZmStVat.Nie) {
						if (z.zmianaStawki) {
							dodac = false;
						}
					}

					if (dodac) {
						TPcmPrzeceny.TPrzecenaInfo info = posNajej.get(magId);

						if (info == null) {
							info = TPcmPrzeceny.createPrzecInfo();
							info.ilLinii = 0;

							switch (przecenyNaSklepach) {
								case Zamrozenia:
									info.naglowek = locDb.zapiszPrzeceneZamrozenieNagl(magId, locUzIdDlaPrzecen);
									break;
								case Dokumenty:
									info.naglowek = locDb.zapiszPrzeceneNagl(magId, locUzIdDlaPrzecen);
									break;
								default:
									break;
							}
							posNajej.put(magId, info);
						}

						// Line numbers start at 1 and follow the order of goods sorted by name.
						info.dosumujPozDok(locDb.zapiszPrzeceneLinia(info.naglowek.getDokid(), info.ilLinii + 1, z.towId, z.nowaStawkaVat, s.stanMag, z.nowaCenaEw,
								z.staraCenaDet, z.nowaCenaDet, s.cenaMag), locDb.getPrzecenyVatOdWartosci(), locDb.getPrzecenyPodatekOdBrutto());

						info.ilLinii++;
					}
				}
			}

			Set<Integer> klucze2 = posNajej.keySet();
			Iterator<Integer> i2 = klucze2.iterator();

			while (i2.hasNext()) {
				Integer magId = i2.next();
				TPcmPrzeceny.TPrzecenaInfo info = posNajej.get(magId);

				switch (przecenyNaSklepach) {
					case Zamrozenia:
						// Only headers that got at least one line are activated or closed.
						if (info.ilLinii > 0) {
							locDb.aktywujPrzeceneZamrozenieNagl(info.naglowek.getDokid());
						}
						break;
					case Dokumenty:
						if (info.ilLinii > 0) {
							locDb.zapiszKoniecPrzecena(info.naglowek, info.getRozbicieTab());
						}

						break;
					default:
						break;
				}
			}

			locLog.logEvent(Level.INFO, locMsgDesc + "Tworzenie przecen zakonczone");
		} catch (Throwable e) {
			locLog.logEvent(Level.SEVERE, locMsgDesc + "[TRunPcmRepl.tworzeniePrzecen] " + e.getMessage(), e);
		}
	}
}
