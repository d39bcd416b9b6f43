/*
 * Runs a replication worker that repeatedly pulls data from a server into the local database and
 * sends local records back. run() polls once a second and calls executeDataExchangeSession
 * whenever the configured gap since the last session has passed. Each session opens both ends,
 * imports the replication configuration, runs the import steps, takes a time snapshot, runs the
 * export steps and the EDI file transfers, and then sends and stores the new replication times.
 * The step methods share session state through fields: the current and new import and export
 * times, the full-import flag, the field replication rules and the shop object. requestStop sets a
 * synchronized flag that every step checks, so a session can end early without storing new times.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72HarmWpis;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * The stop flag is the only state read and written under the instance lock, so requestStop can be
 * called from another thread while run is executing; the other fields are read and written by the
 * methods that run calls.
 */
class TRunPcmRepl implements Runnable {
	/** Journal zdarzeñ */
	private IEventJournal locLog = null;
	/** £¹cze z central¹ */
	private TPcmReplClientService locClientService = null;
	/** Baza danych */
	private TPcmDb locDb = null;
        /** Replikowane pola kontrahenta */
        private Pcm72KontrahentReplikowanePola locKontrReplPola = new Pcm72KontrahentReplikowanePola();
        /** Konfiguracja centrali */
        private Pcm72KonfigCentrala locKonfigCentrala = new Pcm72KonfigCentrala();
        /** Replikowane pola towaru */
        private Pcm72TowarReplikowanePola locTowReplPola = new Pcm72TowarReplikowanePola();
        /** Obiekt klasy "sklep" */
        private Pcm72Sklep locSklep = null;
        /** Nowy czas eksportu */
        private IDateTime nowyCzasEksportu = null;
        /** Czas dla eksportu */
        private IDateTime obecnyCzasEksportu = null;
        /** Nowy czas importu */
        private IDateTime nowyCzasImportu = null;
        /** Obecny czas importu */
        private IDateTime obecnyCzasImportu = null;
        /** Czy istnieje w centrali zmiana tylko cen */
        private boolean istniejeWCentraliZmianaTylkoCen = false;
        /** Czy wykonac pelny import */
        private boolean czyPelnyImport = false;
        /**
         * Set when an old export marker from the per-table replication times replaced the export
         * time from the shop data; together with usunStaryCzasImportu it makes the session delete
         * all eight markers after the new times are stored.
         */
        private boolean usunStaryCzasEksportu = false;
        private boolean usunStaryCzasImportu = false;
        /**
         * Result of the last document export: true when some documents still failed after the
         * retry passes. While true, the new times sent and stored at session end carry null in the
         * third position instead of the new export time.
         */
        private boolean wystapilBladEksportuDokumentow = false;
        /** Czas odstêpu pomiêdzy sesjami */
        private long locSessionInterval = 60000;
        /** Eksport plików edi */
        private boolean locEksportPlikowEdi = false;
        /** Import plikow edi */
        private boolean locImportPlikowEdi = false;
	/** Czy koñczyæ bie¿¹ca sesjê ? */
	private boolean locIsStop = false;
        /** Liczba pozycji dokumentu wysy³anych w ramach pojedynczej paczki */
        private final static int POZDOK_PACK_SIZE = 250;
	
	/**
	 * Konstruktor
	 * @param log Journal zdarzeñ
	 * @param cls Po³¹czenie z serwerem
	 * @param db Po³¹czenie z baz¹ danych
	 */
	TRunPcmRepl(IEventJournal log, TPcmReplClientService cls, TPcmDb db) {
		// The three collaborators are stored as given; the database and server connections are
		// opened and closed in each session, not here.
		locLog = log;
		locDb = db;
		locClientService = cls;
	}

	/**
	 * @brief Odwo³anie pracy modu³u
	 */
	synchronized public void requestStop() { locIsStop = true; }

	/**
	 * @brief Czy odwo³ano pracê modu³u
	 */
	synchronized boolean isStopRequested() { return locIsStop; }

	/**
	 * @brief G³ówna pêtla usuga
	 */
	@Override
	public void run() {
		/* Czas rozpoczêcia nastêpnej sesji */
		long nastepnaSesja = 0;
		// The flag is read through the synchronized accessor, so a stop requested from another
		// thread is seen here; nastepnaSesja starts at 0, so the first session runs on the first
		// pass of the loop.
		while (!isStopRequested()) {
		    /* Jezeli nadszedl czas nastepnej sesji */
                    if (System.currentTimeMillis() > nastepnaSesja) {
                        // A session catches every Throwable itself, so a failed session does not
                        // end this loop; the next one simply runs after the interval.
                        executeDataExchangeSession();
                        // The next start is measured from the end of the session, so the interval
                        // is the gap between sessions and not their period. Example: with 60000 ms
                        // and a session ending at time t, the next session starts on the first
                        // one-second poll after t+60000.
                        nastepnaSesja = System.currentTimeMillis() + locSessionInterval;
                    }
                    /* Krótka przerwa miêdzy sesjami */
                    try {
                            // Polling once a second means a stop request between sessions is
                            // noticed within about a second, even when the interval is a day long.
                            Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                            // An interrupt during the pause ends the worker loop instead of being
                            // ignored.
                            break;
                    }
	    }
	}
	
	/**
	 * @brief Wykonanie pe³nej sesji replikacji
	 */
	private void executeDataExchangeSession() {
	    // The steps run in a fixed order: local session, shop identity, server session,
	    // configuration, replication times, imports, a time snapshot, exports, EDI files, then
	    // sending and storing the new times. Any Throwable from a step is logged and ends the
	    // session without storing new times, and the finally block closes both ends on every path.
	    try {
	        locDb.connect();
	        /* Rozpoczecie sesji w bazie danych */
	        locDb.startSesji();
                /* Odczyt danych sklepu */
                UdrStruct danecentrali = locDb.czytajDaneSklepu();
                // NrSklepu must parse as a decimal integer; a non-numeric value makes parseInt
                // throw, and the outer catch logs it as a failed session. A parsed zero is refused
                // just below, before the server is contacted.
                final int idSklepu = Integer.parseInt(danecentrali.getFieldStringValue("NrSklepu"));
                final String gcp13 = danecentrali.getFieldStringValue("NrSeryjny");
                if(idSklepu == 0) {
                    throw new Exception("Nieprawid\u0142owy numer sklepu = " + idSklepu);
                }
                /*  Wysy³anie danych */
                locLog.logEvent(Level.INFO, "Sesja importu - start");
                locLog.logEvent(Level.INFO, "JPcmRepl wersja: " + TPcmReplAppClient.getApplicationVersion());
                // The server is contacted only after the local shop number has been read and
                // checked, so a zero or unreadable number ends the session with no server session
                // started.
                locClientService.connect();
                locLog.logEvent(Level.INFO, "Serwer wersja: " + locClientService.getServerVersion().toStringFormatted());
                /* Zg³oszenie pocz¹tku sesji */
                locClientService.startSession(idSklepu, gcp13);
                /* Import konfiguracji replikacji */
                importKonfiguracjiReplikacji();
                // importKonfiguracjiReplikacji may have changed locSessionInterval; the new value
                // governs the wait after this session, because run computes the next start after
                // this method returns.
                locLog.logEvent(Level.INFO, "OdstepPolaczen = " + (locSessionInterval / 1000) + " sek.");
                /* Zapis ustawieñ dla replikowanych pól */
                zapiszKonfiguracjeReplikowanychPol();
                /* Odczyt obecnych czasow replikacji */
                obecnyCzasEksportu = locSklep.getWymImport();
                // locSklep is built from the configuration just imported, so these reads must
                // follow importKonfiguracjiReplikacji. A missing time falls back to year 1800, so
                // the window then covers every recorded change.
                if (obecnyCzasEksportu == null) {
                    obecnyCzasEksportu = TDateTimeFactory.createDateTime(1800, 1, 1);
                }
                obecnyCzasImportu = locSklep.getPotwEksport();
                if (obecnyCzasImportu == null) {
                    obecnyCzasImportu = TDateTimeFactory.createDateTime(1800, 1, 1);
                }
                // PelnyImport equal to 1 turns on full import; any other value means an
                // incremental session. The import time is reset only after the log line below, so
                // the log shows the stored time and not the reset one.
                czyPelnyImport = (locSklep.getPelnyImport().intValue() == 1);
                locLog.logEvent(Level.INFO, String.format("Czasy: obecny czas eksportu = %s, obecny czas importu = %s, nowy czas importu = %s, pe\u0142ny import = %s",
                        obecnyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"),
                        obecnyCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"),
                        nowyCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"), czyPelnyImport ? "tak" : "nie"));
                // Full import restarts the import window at year 1800, so the server is asked for
                // every record; the partner and goods exports also switch to this time instead of
                // obecnyCzasEksportu when the flag is set.
                if (czyPelnyImport) {
                    obecnyCzasImportu = TDateTimeFactory.createDateTime(1800, 1, 1);
                }
                /* Odczyt stanu export z bie¿¹cych tabel, je¿eli istnieje */
                IDateTime staryCzasEksportu = odczytajStaryCzasEksportu();
                // A stored per-table export marker takes precedence over the export time from the
                // shop data; the flag set here later causes the markers to be deleted once the new
                // times are saved.
                if (staryCzasEksportu != null) {
                    locLog.logEvent(Level.INFO, "Stary czas eksportu = " + staryCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"));
                    usunStaryCzasEksportu = true;
                    obecnyCzasEksportu = staryCzasEksportu;
                }
                // This runs after the full-import reset, so an old import marker also replaces the
                // year-1800 start of a full import.
                IDateTime staryCzasImportu = odczytajStaryCzasImportu();
                if (staryCzasImportu != null) {
                    locLog.logEvent(Level.INFO, "Stary czas importu = " + staryCzasImportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS"));
                    usunStaryCzasImportu = true;
                    obecnyCzasImportu = staryCzasImportu;
                }
                /* Import danych z centrali */
                importKontrahentow();
                // The import order is fixed and partners come first. Each step returns at once
                // when a stop was requested and throws on failure, which skips the remaining
                // steps, the exports and the time update.
                importAsortymentow();
                importJednMiary();
                importStawekVat();
                importWalut();
                importFormPlatnosciPcm();
                importFormPlatnosciPos7();
                importFormatowKodowWazonych();
                importParametrow();
                importKategorii();
                importArtykulow();
                importTowarowPelneDane();
                // The price-only import runs only when the server's configuration reported such a
                // change; the flag keeps its earlier value in a session whose configuration lacks
                // IstniejeZmianaTylkoCen.
                if (istniejeWCentraliZmianaTylkoCen) {
                    importTowarowTylkoCeny();
                }
                importKorektTowarow();
                importKorektKontrahentow();
                importHarmonogramowZmianCen();
                importRegulRabatowych();
                importSzablonowMenu();
                /* Czas przed eksportem danych */
	        Thread.sleep(100);
	        // The database's current time is taken after all imports and before any export reads;
	        // it is the value later sent and stored as the new export time. The 100 ms pauses put
	        // at least that gap between the last import and the snapshot, and between the snapshot
	        // and the first export.
	        nowyCzasEksportu = locDb.odczytajCzasBiezacy();
                locLog.logEvent(Level.INFO, String.format("Nowy czas eksportu = %s", nowyCzasEksportu.toStringFormatted("dd.MM.yyyy HH:mm:ss.SSS")));
                Thread.sleep(100);
                /* Eksport danych magazynow */
                exportMagazynowZeSklepu();
                /* Eksport danych u¿ytkowników */
                exportUzytkownikowZeSklepu();
                /* Eksport danych walut */
                exportWalutZeSklepu();
                /* Eksport danych kas */
                exportKasZeSklepu();
                /* Eksport danych artyku³ów */
                exportArtykulowZeSklepu();
                /* Eksport danych towarow (pelne dane) */
                exportTowarowZeSklepuPelneDane();
                /* Eksport danych towarow (tylko Istw) */
                exportTowarowZeSklepuTylkoIstw();
                /* Eksport danych towarow (tylko ceny), wykonywany jezeli w sklepie istnieje zmiana tylko cen */
                if (locDb.isIstniejeZmianaTylkoCen()) {
                    // Price-only export is driven by the local database's flag, while the
                    // price-only import above is driven by the flag from the server's
                    // configuration.
                    exportTowarowZeSklepuTylkoCeny();
                }
                /* Eksport danych kontrahentów */
                exportKontrahentowZeSklepu();
                /* Eksport danych dokumentow */
                exportDokumentowZeSklepu();
                /* Eksport danych paragonów */
                exportParagonowZeSklepu();
                // Failures during the EDI file transfers are caught and logged here, so they do
                // not stop the session from sending and storing the new replication times.
                try {
                    /* Import plików edi z centrali */
                    if (locImportPlikowEdi)
                    importPlikowEdi();
                    /* Eksport plików EDI definiowanych w sklepie */
                    if (locEksportPlikowEdi)
                    exportPlikowEdiZeSklepu();
                } catch(Throwable ediex)
                {
                    locLog.logEvent(Level.SEVERE, ediex.getMessage(), ediex);
                }
                /* Jezeli przerwano, to konczymy sesje */
                if (isStopRequested()) {
                    // A stop requested during any step ends up here; returning skips sending and
                    // saving the new times, so the next session starts from the same stored times.
                    // The finally block still ends the database session and closes the server
                    // link.
                    locLog.logEvent(Level.INFO, "Sesja importu - przerwanie");
                    return;
                }
                /* Aktualizacja czasów replikacji */
                exportNowychCzasowReplikacji();
                /* Zapisanie obecnego czasu, u¿ywanego podczas eksportu */
                zapisNowychCzasowReplikacji();
                /* Usuniecie starych czasow replikacji */
                if ((usunStaryCzasEksportu) || (usunStaryCzasImportu)) {
                    // The markers are removed only after both the server and the local database
                    // received the new times, so a failure before this point leaves them in place
                    // for the next session.
                    usunStareCzasyRepl();
                }
                locLog.logEvent(Level.INFO, "Sesja importu - stop");
	    } catch (Throwable err) {
	        // Any failure, including one while sending or saving the new times, is logged at
	        // SEVERE and ends the session; the next session starts from whatever times are still
	        // stored.
	        locLog.logEvent(Level.SEVERE, err.getMessage(), err);
                return;
	    } finally {
	        // This cleanup runs on every exit path: normal end, stop, or failure. It also runs
	        // when connect failed early, so the database and server calls here must tolerate an
	        // unopened session.
	        locDb.zakonczenieSesji();
	        /* Zakoñczenie sesji */
	        try {
	            // Only EStoreServerDsException from stopSession is caught; it is logged so that
	            // closing the connection and disconnecting still follow.
	            locClientService.stopSession();
                } catch(EStoreServerDsException ex) {
                    locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
                }
	        /* Roz³¹czenie z serwerem */
	        locClientService.closeConnection();
	        locDb.disconnect();
	    }
        }
	
        /**
         * Returns the earliest of the import markers kept for HarmWpis, Kontrahent and Towar, or
         * null when none is set. A marker in year 1800 is treated as unset. Example: HarmWpis
         * unset, Kontrahent at T2 and Towar at T1 with T1 before T2 gives T1; all three unset
         * gives null, so the caller keeps its import time.
         */
        private IDateTime odczytajStaryCzasImportu() {
            /* Odczyt czasu z tabeli HarmWpis */
            IDateTime staryCzasHarmWpis = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.HarmWpisImport);
            if ((staryCzasHarmWpis != null) && staryCzasHarmWpis.getYear() == 1800) {
                staryCzasHarmWpis = null;
            }
            /* Odczyt czasu z tabeli Kontrahent */
            IDateTime staryCzasKontrahent = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentImport);
            if ((staryCzasKontrahent != null) && staryCzasKontrahent.getYear() == 1800) {
                staryCzasKontrahent = null;
            }
            /* Odczyt czasu z tabeli Towar */
            IDateTime staryCzasTowar = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarImport);
            if ((staryCzasTowar != null) && staryCzasTowar.getYear() == 1800) {
                staryCzasTowar = null;
            }

            /* Starym czasem importu jest najstarszy (najmniejszy) sposrod czasow HarmWpis, Kontrahent i Towar */
            IDateTime stary = null;
            if (staryCzasHarmWpis != null) {
                stary = staryCzasHarmWpis;
            }
            // Each further time either fills an empty result or replaces it when strictly earlier;
            // an equal time keeps the value already chosen.
            if (stary == null) {
                stary = staryCzasKontrahent;
            } else if ((staryCzasKontrahent != null) && (staryCzasKontrahent.compareTo(stary) < 0)) {
                stary = staryCzasKontrahent;
            }
            if (stary == null) {
                stary = staryCzasTowar;
            } else if ((staryCzasTowar != null) && (staryCzasTowar.compareTo(stary) < 0)) {
                stary = staryCzasTowar;
            }
            return stary;
        }
        
        /**
         * Same minimum rule over the five export markers for Dokument, Artykul, Kontrahent, Towar
         * and Paragon; year-1800 markers count as unset and null means none. Starting from the
         * earliest marker means no table's changes after its own marker fall outside the next
         * export window.
         */
        private IDateTime odczytajStaryCzasEksportu() {
            /* Odczyt czasu z tabeli dokument */
            IDateTime staryCzasDokument = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.DokumentEksport);
            if ((staryCzasDokument != null) && staryCzasDokument.getYear() == 1800) {
                staryCzasDokument = null;
            }
            /* Odczyt czasu z tabeli artykul */
            IDateTime staryCzasArtykul = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.ArtykulEksport);
            if ((staryCzasArtykul != null) && staryCzasArtykul.getYear() == 1800) {
                staryCzasArtykul = null;
            }
            /* Odczyt czasu z tabeli Kontrahent */
            IDateTime staryCzasKontrahent = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentEksport);
            if ((staryCzasKontrahent != null) && staryCzasKontrahent.getYear() == 1800) {
                staryCzasKontrahent = null;
            }
            /* Odczyt czasu z tabeli Towar */
            IDateTime staryCzasTowar = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarEksport);
            if ((staryCzasTowar != null) && staryCzasTowar.getYear() == 1800) {
                staryCzasTowar = null;
            }
            /* Odczyt czasu z tabeli paragon */
            IDateTime staryCzasParagon = locDb.odczytajCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.ParagonEksport);
            if ((staryCzasParagon != null) && staryCzasParagon.getYear() == 1800) {
                staryCzasParagon = null;
            }
            /* Starym czasem eksportu jest najstarszy (najmniejszy) sposrod czasow dokument, artykul, kontrahent, towar i paragon */
            IDateTime stary = null;
            if (staryCzasDokument != null) {
                stary = staryCzasDokument;
            }
            if (stary == null) {
                stary = staryCzasArtykul;
            } else if ((staryCzasArtykul != null) && (staryCzasArtykul.compareTo(stary) < 0)) {
                stary = staryCzasArtykul;
            }
            if (stary == null) {
                stary = staryCzasKontrahent;
            } else if ((staryCzasKontrahent != null) && (staryCzasKontrahent.compareTo(stary) < 0)) {
                stary = staryCzasKontrahent;
            }
            if (stary == null) {
                stary = staryCzasTowar;
            } else if ((staryCzasTowar != null) && (staryCzasTowar.compareTo(stary) < 0)) {
                stary = staryCzasTowar;
            }
            if (stary == null) {
                stary = staryCzasParagon;
            } else if ((staryCzasParagon != null) && (staryCzasParagon.compareTo(stary) < 0)) {
                stary = staryCzasParagon;
            }
            return stary;
        }

        /**
         * Usuwa stare czasy replikacji (czasy Eksport i Import)
         */
        private void usunStareCzasyRepl() {
            // All eight markers are removed together, export and import alike, even when only one
            // of the two flags triggered the call.
            locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.DokumentEksport);
            locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.ArtykulEksport);
            locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentEksport);
            locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.ParagonEksport);
            locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarEksport);
            locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.HarmWpisImport);
            locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.KontrahentImport);
            locDb.usunCzasOstZmianyDlaReplikacji(TPcmDb.REPLIKOWANE_DANE.TowarImport);
        }

        /**
         * Zapisuje bie¿¹ce czasy replikacji
         */
        private void zapisNowychCzasowReplikacji() {
            // The import time comes from the server's CzasCentrali and the export time from the
            // snapshot taken before the exports. After a failed document export, null is passed in
            // the third position instead of the new export time.
            locDb.zapiszCzasyReplikacji(nowyCzasImportu, nowyCzasEksportu, (wystapilBladEksportuDokumentow) ? null : nowyCzasEksportu);
        }

        /**
         * Wysy³a nowe czasy replikacji do centrali
         * @throws EStoreServerDsException 
         */
        private void exportNowychCzasowReplikacji() throws EStoreServerDsException {
            // Sends the same three times as the local save, with the same null rule for the third
            // one, plus the full-import flag of this session.
            locClientService.sendCzasyReplikacjiZeSklepu(nowyCzasImportu, nowyCzasEksportu, (wystapilBladEksportuDokumentow) ? null : nowyCzasEksportu, czyPelnyImport);
        }

	/**
         * @brief Zapis ustawieñ dla replikowanych pól
	 */
	private void zapiszKonfiguracjeReplikowanychPol() throws Exception {
            // Writes the rule objects held in the fields: the defaults created with the instance,
            // unless a configuration in this or an earlier session supplied PolaKontr or PolaTow.
            if (locKontrReplPola != null) {
                locDb.zapiszRegulyPolKontr(locKontrReplPola);
            }

            if (locTowReplPola != null) {
                locDb.zapiszRegulyPolTow(locTowReplPola);
            }
	}
	
        /**
         * Reads the replication configuration from the server and updates the session fields from
         * its sections. A missing section leaves the earlier value in place, except CzasCentrali,
         * whose absence throws and ends the session. The Sklep EDI flags are read after the
         * Centrala ones, so when both are present the Sklep values win.
         */
        private void importKonfiguracjiReplikacji() throws Exception {
            /* Odczyt konfiguracji  */
            UdrStruct konfiguracja = locClientService.readKonfiguracjaReplikacji();
            /* Odczyt definicji regu³ replikacji pól dla kontrahentów */
            if (konfiguracja.hasField("PolaKontr")) {
                locKontrReplPola = new Pcm72KontrahentReplikowanePola(konfiguracja.getFieldStructValue("PolaKontr"));
            }

            /* Odczyt ustawieñ dla centrali */
            if (konfiguracja.hasField("Centrala")) {
                locKonfigCentrala = new Pcm72KonfigCentrala(konfiguracja.getFieldStructValue("Centrala"));
                int OdstepPolaczen = locKonfigCentrala.getKlientOdstepPolaczen();
                // The server gives the gap in seconds; only 30 to 86400 is accepted and converted
                // to milliseconds, and anything else falls back to 60 seconds. Example: 120 gives
                // 120000 ms and 10 gives 60000 ms. The largest value, 86400, gives 86,400,000,
                // which still fits in an int before it is widened to long.
                if ((OdstepPolaczen >= 30) && (OdstepPolaczen <= 86400)) {
                    locSessionInterval = OdstepPolaczen * 1000;
                } else {
                    locSessionInterval = 60000;
                }
                locEksportPlikowEdi = locKonfigCentrala.czyPlikiEdiEksport();
                locImportPlikowEdi = locKonfigCentrala.czyPlikiEdiImport();
            }

            /* Odczyt definicji regu³ replikacji pól dla towarów */
            if (konfiguracja.hasField("PolaTow")) {
                locTowReplPola = new Pcm72TowarReplikowanePola(konfiguracja.getFieldStructValue("PolaTow"));
            }

            /* Odczyt sklepu */
            if (konfiguracja.hasField("Sklep")) {
                // The shop object built from DanePodstawowe supplies the stored replication times
                // and the full-import flag read in executeDataExchangeSession, and it is passed to
                // the goods save calls.
                UdrStruct sklep = konfiguracja.getFieldStructValue("Sklep"); 
                UdrStruct danePodstawowe = sklep.getFieldStructValue("DanePodstawowe");
                locSklep = new Pcm72Sklep(danePodstawowe); 
                if (sklep.hasField("PlikiEdiEksport")) {
                    locEksportPlikowEdi = sklep.getFieldBooleanValue("PlikiEdiEksport");
                }
                if (sklep.hasField("PlikiEdiImport")) {
                    locImportPlikowEdi = sklep.getFieldBooleanValue("PlikiEdiImport");
                }
            }

            /* Odczyt czasu centrali - bêdzie czasem nowegoImport */
            if (konfiguracja.hasField("CzasCentrali")) {
                // CzasCentrali becomes nowyCzasImportu, the import time sent and stored at the end
                // of a completed session; it is read before any import step runs.
                nowyCzasImportu = TDateTimeFactory.createDateTime(konfiguracja.getFieldDateValue("CzasCentrali"));
                /* Odczyt flagi informujacej o tym, ¿e istnieje zmiana tylko cen */
                if (konfiguracja.hasField("IstniejeZmianaTylkoCen")) {
                    // The price-only flag is read only inside this branch and only when the field
                    // is present; otherwise the value from an earlier session is kept.
                    istniejeWCentraliZmianaTylkoCen = konfiguracja.getFieldBooleanValue("IstniejeZmianaTylkoCen");
                }
            } else {
                throw new Exception("Brak pola CzasCentrali, kontynuacja replikacji niemo\u017cliwa");
            }
        }

        /**
         * @brief Import asortymentów
         * @throws Exception Jezeli wystapil wyjatek
         */
        private void importAsortymentow() throws Exception {
            // Every import and export step begins with this stop check, so a stop between steps
            // skips the rest of the session quickly.
            if (isStopRequested()) {
                return;
            }

            /* Odczyt asortymentów */
            int asortymentowZaimportowano = 0;
            // The server returns a closable stream of records; the finally block closes it on
            // every exit, including the early return on stop.
            UdrClosableIterator iterator = locClientService.readAsortymenty();
            try {
                /* Iteracja po wszystkich asortymentach */
                while (iterator.next()) {
                    /* Odczytanie obiektu z iteratora */
                    UdrStruct asortyment = iterator.getCurrentValue();
                    locDb.zapiszAsortyment(asortyment);
                    asortymentowZaimportowano++;
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        // A stop returns before the count is logged; the finally still closes the
                        // iterator.
                        return;
                    }
                }
                locLog.logEvent(Level.INFO, "Asortymenty: " + asortymentowZaimportowano);
            } finally {
                iterator.close();
            }

        }

        /**
         * @brief Import jednostek miary
         */
        private void importJednMiary() throws Exception {
            if (isStopRequested()) {
                return;
            }

        /* Odczyt jednostek miary */
            int jednostekZaimportowano = 0;
            // Units are written one by one with no stop check inside the loop, so a stop takes
            // effect only after the whole stream has been read.
            UdrClosableIterator iterator = locClientService.readJednMiary();
            try {
                while (iterator.next()) {
                    UdrStruct jm = iterator.getCurrentValue();
                    locDb.zapiszJM(jm);
                    jednostekZaimportowano++;
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Jednostki miary: " + jednostekZaimportowano);
        }


        /**
         * @brief Import stawek vat
         * @throws Exception Jezeli wystapil wyjatek
         */
        private void importStawekVat() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Odczyt stawek vat */
            int stawekZaimportowano = 0;
            // Like the units, VAT rates have no stop check inside the loop; a save failure
            // propagates and the finally still closes the stream.
            UdrClosableIterator iterator = locClientService.readStawkiVat();
            try {
                /* Iteracja po wszyskich stawakch vat */
                while (iterator.next()) {
                    /* Odczytanie stawki vat z iteratora */
                    UdrStruct stawkavat = iterator.getCurrentValue();
                    locDb.zapiszStawkeVat(stawkavat);
                    stawekZaimportowano++;
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Stawki vat: " + stawekZaimportowano);

        }

        /**
         * @brief Import walut
         */
        private void importWalut() throws Exception {
            if (isStopRequested()) {
                return;
            }

        /* Odczyt walut */
            int walutZaimportowano = 0;
            UdrClosableIterator iterator = locClientService.readWaluty();
            try {
                while (iterator.next()) {
                    UdrStruct waluta = iterator.getCurrentValue();
                    locDb.zapiszWalute(waluta);
                    walutZaimportowano++;
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Waluty: " + walutZaimportowano);
        }

    /**
     * @brief Import form p³atnoœci pcm
     */
    private void importFormPlatnosciPcm() throws Exception {
        if (isStopRequested()) {
            return;
        }

        /* Odczyt form p³atnoœci pcm */
        int formZaimportowano = 0;
        UdrClosableIterator iterator = locClientService.readFormyPlatnosciPcm();
        try {
            while (iterator.next()) {
                UdrStruct forma = iterator.getCurrentValue();
                locDb.zapiszFormePlatnosciPcm(forma);
                formZaimportowano++;
            }
        } finally {
            iterator.close();
        }
        locLog.logEvent(Level.INFO, "Formy platno\u015bci Pcm: " + formZaimportowano);
    }

        /**
         * @brief Import form p³atnoœci POS7
         */
        private void importFormPlatnosciPos7() throws Exception {
            // Collects all payment forms into memory first and passes the whole array to the
            // database in a single call, unlike the per-record saves of the other imports. An
            // empty stream gives a zero-length array, which is still passed on and logged as 0.
            if (isStopRequested()) {
                return;
            }

        /* Iterator formy p³atnoœci */
            UdrClosableIterator iterator = locClientService.readFormyPlatnosciPos7();
            /* Odczyt definicji form p³atnoœci do tablicy */
            ArrayList listaForm = new ArrayList();
            while (iterator.next()) {
                UdrStruct forma = iterator.getCurrentValue();
                listaForm.add(forma);
            }
            iterator.close();

        /* Tablica form p³atnoœci */
            final UdrStruct[] tabFormPlatnosci = new UdrStruct[listaForm.size()];
            // The raw list elements are cast back to UdrStruct to fill the typed array handed to
            // the database.
            for (int i=0; i<listaForm.size(); i++) {
                tabFormPlatnosci[i] = (UdrStruct)listaForm.get(i);
            }

        /* Zapis form p³atnoœci do tabeli */
            locDb.zapiszFormePlatnosciPos7(tabFormPlatnosci);
            locLog.logEvent(Level.INFO, "Formy p\u0142atno\u015bci Pos7: " + tabFormPlatnosci.length);
        }

        /**
         * @brief Import parametrów
         * @throws Exception Jezeli wystapil wyjatek
         */
        private void importParametrow() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Odczyt parametrów */
            int paramZaimportowano = 0;
            UdrClosableIterator iterator = locClientService.readParametry();
            try {
                while (iterator.next()) {
                    UdrStruct param = iterator.getCurrentValue();
                    locDb.zapiszParametr(param);
                    paramZaimportowano++;
                    // Parameters, categories and articles check for a stop after each saved
                    // record, so a long stream can be cut off in the middle.
                    if (isStopRequested()) {
                        return;
                    }
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Parametry: " + paramZaimportowano);
        }

        /**
         * @brief Import kategorii
         */
        private void importKategorii() throws Exception {
            if (isStopRequested()) {
                return;
            }

        /* Odczyt kategorii */
            int kategorieZaimportowano = 0;
            UdrClosableIterator iterator = locClientService.readKategorie();
            try {
                while (iterator.next()) {
                    UdrStruct kategoria = iterator.getCurrentValue();
                    locDb.zapiszKategorie(kategoria);
                    kategorieZaimportowano++;
                    if (isStopRequested()) {
                        return;
                    }
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Kategorie: " + kategorieZaimportowano);
        }

        /**
         * @brief Import artyku³ów
         */
        private void importArtykulow() throws Exception {
            if (isStopRequested()) {
                return;
            }

        /* Odczyt artyku³ów */
            int artykulowZaimportowano = 0;
            UdrClosableIterator iterator = locClientService.readArtykuly();
            try {
                while (iterator.next()) {
                    UdrStruct artykul = iterator.getCurrentValue();
                    locDb.zapiszArtykul(artykul);
                    artykulowZaimportowano++;
                    if (isStopRequested()) {
                        return;
                    }
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Artyku\u0142y: " + artykulowZaimportowano);
        }

        /**
         * @brief Import towarów - pe³ne dane
         */
        private void importTowarowPelneDane() throws Exception {
            if (isStopRequested()) {
                return;
            }

            // Goods arrive in pages: each request passes the TowId of the last record handled,
            // starting at 0, and the server's CzyOstatnia flag ends the loop. Example: pages
            // ending at TowId 500 and 1000 lead to requests with 0, 500 and 1000.
            int obecnyTowId = 0;
            /* Odczyt towarów */
            int towarowZaimportowano = 0;
            UdrStruct czesc;
            locLog.logEvent(Level.INFO, "Odczyt towar\u00f3w (pe\u0142ne dane) dla Zmiana > " + obecnyCzasImportu.toString());
            do {
                // Only goods with Zmiana after obecnyCzasImportu are requested; in a full import
                // that time is year 1800 unless an old import marker replaced it.
                czesc = locClientService.readTowaryPelneDane(obecnyCzasImportu, obecnyTowId);
                boolean czyOstatnia = czesc.getFieldBooleanValue("CzyOstatnia");
                UdrTable towary = czesc.getFieldTableValue("Towary");
                /* Sprawdzenie czy sa jakies kody wyslane */
                boolean czyWysylacKody = locDb.czySaJakiesKodyWyslane();
                /* Iteracja po tabeli towarów */
                for (int i=0; i<towary.getCount(); i++) {
                    // The flag from czySaJakiesKodyWyslane, taken once per page just above, is
                    // passed to every save in that page.
                    UdrStruct towar = (UdrStruct)towary.getValue(i);
                    obecnyTowId = UdrFactory.getKeyIdAsInt(towar.getFieldObjectValue("TowId"));
                    // The save applies the goods field rules, the central configuration and the
                    // shop object, all loaded earlier in this session by
                    // importKonfiguracjiReplikacji.
                    locDb.zapiszTowarPelneDane(towar, locTowReplPola, locKonfigCentrala, locSklep, czyWysylacKody);
                    towarowZaimportowano++;
                    // Progress is logged every 500 records, for example at 500, 1000 and 1500.
                    if ((towarowZaimportowano % 500) == 0) {
                        locLog.logEvent(Level.INFO, "  Zaimportowano " + towarowZaimportowano + " towar\u00f3w");
                    }
                    /* W przypadku stopu zakoncz import */
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatnia) {
                    break;
                }
            } while (true);
            locLog.logEvent(Level.INFO, "Koniec importu towar\u00f3w, zaimportowano: " + towarowZaimportowano);
        }

        /**
         * @brief Import towarów - tylko ceny
         */
        private void importTowarowTylkoCeny() throws Exception {
            if (isStopRequested()) {
                return;
            }

            int obecnyTowId = 0;
            /* Odczyt towarów */
            int towarowZaimportowano = 0;
            UdrStruct czesc;
            // The database time is captured before any price is read; when at least one record was
            // saved, it is passed to ustawZmianyCenWKasTow after the loop.
            IDateTime nowyCzasImportObjTow = locDb.odczytajCzasBiezacy();
            locLog.logEvent(Level.INFO, "Odczyt towar\u00f3w (tylko ceny) dla Zmiana > " + obecnyCzasImportu.toString());
            do {
                // Paging works as in the full goods import: the last TowId handled is sent back
                // and CzyOstatnia ends the loop.
                czesc = locClientService.readTowaryTylkoCeny(obecnyCzasImportu, obecnyTowId);
                boolean czyOstatnia = czesc.getFieldBooleanValue("CzyOstatnia");
                UdrTable towary = czesc.getFieldTableValue("Towary");
                /* Iteracja po tabeli towarów */
                for (int i=0; i<towary.getCount(); i++) {
                    UdrStruct towar = (UdrStruct)towary.getValue(i);
                    obecnyTowId = UdrFactory.getKeyIdAsInt(towar.getFieldObjectValue("TowId"));
                    locDb.zapiszTowarTylkoCeny(towar, locTowReplPola, locKonfigCentrala, locSklep);
                    towarowZaimportowano++;
                    if ((towarowZaimportowano % 500) == 0) {
                        locLog.logEvent(Level.INFO, "  Zaimportowano " + towarowZaimportowano + " towar\u00f3w");
                    }
                    /* W przypadku stopu zakoncz import */
                    if (isStopRequested()) {
                        return;
                    }
                }
                if (czyOstatnia) {
                    break;
                }
            } while (true);
            // With zero saved records the call is skipped; a stop inside the loop returns before
            // reaching it, so partial price imports do not call it either.
            if (towarowZaimportowano > 0) {
                locDb.ustawZmianyCenWKasTow(nowyCzasImportObjTow);
            }
            locLog.logEvent(Level.INFO, "Koniec importu towar\u00f3w, zaimportowano: " + towarowZaimportowano);
        }

        /**
         * @brief Import korekt towarów
         */
        private void importKorektTowarow() throws Exception {
            if (isStopRequested()) {
                return;
            }

            int korektZaimportowano = 0;
            locLog.logEvent(Level.INFO, "Korekty towar\u00f3w");
            // Goods corrections are saved as received, without the field rules or configuration
            // that the goods imports apply.
            UdrClosableIterator iterator = locClientService.readKorektyTowarow();
            try {
                /* Iteracja po korektach towarów */
                while (iterator.next()) {
                    /* Odczytanie obiektu z iteratora */
                    UdrStruct korekta = iterator.getCurrentValue();
                    locDb.zapiszKorekteTowaru(korekta);
                    korektZaimportowano++;
                    if ((korektZaimportowano % 500) == 0) {
                        locLog.logEvent(Level.INFO, korektZaimportowano + " korekt towar\u00f3w");
                    }
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
            } finally {
                iterator.close();
            }

            locLog.logEvent(Level.INFO, "Korekty towar\u00f3w: " + korektZaimportowano);
        }

        /**
         * @brief Import kontrahentów
         * @throws Exception Jezeli wystapil wyjatek
         */
        private void importKontrahentow() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Odczyt kontrahentów */
            int kontrahentowZaimportowano = 0;
            // This local variable hides the field of the same name: the request and the
            // comparisons below use it, and the field set from CzasCentrali is not changed by this
            // method.
            IDateTime nowyCzasImportu = obecnyCzasImportu;

            locLog.logEvent(Level.INFO, "Odczyt kontrahent\u00f3w dla Zmiana > " + nowyCzasImportu.toString());
            // Only partners with Zmiana after the current import time are requested; the save
            // applies the partner field rules and the central configuration.
            UdrClosableIterator iterator = locClientService.readKontrahentow(nowyCzasImportu);
            try {
                /* Iteracja po wszystkich kontrahentach */
                while (iterator.next()) {
                    /* Odczytanie obiektu z iteratora */
                    UdrStruct kontrahent = iterator.getCurrentValue();
                    /* Zapis kontrahenta z uwzglednieniem regul replikacji pol */
                    Pcm72Kontrahent kontrObj = locDb.zapiszKontrahenta(kontrahent, locKontrReplPola, locKonfigCentrala);
                    /* Porównanie czasów replikacji */
                    if (kontrObj.getZmiana().compareTo(nowyCzasImportu) > 0) {
                        // compareTo greater than 0 means strictly later, so equal times leave the
                        // value as it is.
                        nowyCzasImportu = kontrObj.getZmiana();
                    }
                    kontrahentowZaimportowano++;
                    if ((kontrahentowZaimportowano % 500) == 0) {
                        locLog.logEvent(Level.INFO, "  Zaimportowano " + kontrahentowZaimportowano + " kontrahent\u00f3w");
                    }
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Koniec importu kontrahent\u00f3w, zaimportowano: " + kontrahentowZaimportowano);
        }

        /**
         * @brief Import korekt kontrahentów
         */
        private void importKorektKontrahentow() throws Exception {
            if (isStopRequested()) {
                return;
            }

            int korektZaimportowano = 0;
            // Partner corrections are saved as received, without the field rules that
            // importKontrahentow applies.
            UdrClosableIterator iterator = locClientService.readKorektyKontrahentow();
            locLog.logEvent(Level.INFO, "Import korekt kontrahent\u00f3w");
            try {
                /* Iteracja po korektach kontrahentów */
                while (iterator.next()) {
                    /* Odczytanie obiektu z iteratora */
                    UdrStruct korekta = iterator.getCurrentValue();
                    locDb.zapiszKorekteKontrahenta(korekta);
                    korektZaimportowano++;
                    if ((korektZaimportowano % 500) == 0) {
                        locLog.logEvent(Level.INFO, "   " + "Zaimportowano " + korektZaimportowano + " korekt kontrahent\u00f3w");
                    }
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Korekty kontrahent\u00f3w: " + korektZaimportowano);
        }

        /**
         * @brief Import harmonogramów zmian cen
         * @throws Exception Jezeli wystapil wyjatek
         */
        private void importHarmonogramowZmianCen() throws Exception {
            if (isStopRequested()) {
                return;
            }

            int harmonogramowZaimportowano = 0;
            // Local copy of the import time that moves forward to the Zmiana of each activated
            // entry when that is later; the session's import time is not changed here.
            IDateTime obecnyCzasImportuHarmonogramow = obecnyCzasImportu;
            int harmIdTemp = 0;

            // The highest HarmId already held locally is sent together with the import time, and
            // the server uses both to choose which entries to return.
            int maxCentrHarmId = locDb.odczytajMaxCentrHarmId();

            /* Iterator HarmWpis */
            UdrClosableIterator iterator = null;
            /* Lista odczytanych wpisow HarmWpis */
            ArrayList listaIteratorów = new ArrayList();

            /* Odczyt kolejnych wpisow HarmWpis z centrali */
            iterator = locClientService.readKolejnyHarmWpis(obecnyCzasImportuHarmonogramow, maxCentrHarmId);
            // The whole entry stream is read into a list and closed before any price request, so
            // the readHarmCeny calls below run with no stream open.
            while (iterator.next()) {
                listaIteratorów.add(iterator.getCurrentValue());
            }
            iterator.close();

            UdrStruct kolejnyHarmWpis;
            /* Iteracja po liœcie harmonogramów HarmWpis */
            for(int i=0; i<listaIteratorów.size(); i++) {

                // The price paging key restarts at 0 for each schedule entry.
                harmIdTemp = 0;
                kolejnyHarmWpis = (UdrStruct)listaIteratorów.get(i);
                int harmId = UdrFactory.getKeyIdAsInt(kolejnyHarmWpis.getFieldObjectValue("HarmId"));
                locLog.logEvent(Level.INFO, "Import HZC, HarmId = " + harmId);

                // hzcRozpocznij decides whether this entry may be imported; when it returns false
                // the entry is only logged and counted, and no prices are read for it.
                boolean mozliwyImport = locDb.hzcRozpocznij(kolejnyHarmWpis);
                if (!mozliwyImport) {
                    /* Warunki importu harmonogramu nie zosta³y spe³nione, dlatego harmonogram zostanie pominiêty */
                    locLog.logEvent(Level.INFO, "Import HZC, HarmId = " + harmId + " zostanie pominiety");
                }

                if (mozliwyImport) {
                    /* Dla ka¿dego odczytanego, kolejnego wpisu odczytaj czêœci dla HarmId */
                    UdrStruct harmCeny;
                    /* Import przedzia³ów wed³ug schematu:
                     * 1. Odczyt cen dla HarmId addytywnie, czêœciami
                     */
                    int liczbaImportowanychPrzedzialowHarm = 0;
                    try {
                        do {
                            // Prices for one entry come in pages keyed by the TowId of the last
                            // row of the previous page; CzyOstatnia ends the loop. An empty page
                            // writes nothing and leaves the key unchanged.
                            harmCeny = locClientService.readHarmCeny(harmId, harmIdTemp);
                            /* Czy ta czêœæ jest ostatni¹ */
                            boolean czyOstatnia = harmCeny.getFieldBooleanValue("CzyOstatnia");
                            /* Tabela HarmCeny */
                            UdrTable harmCenyTable = harmCeny.getFieldTableValue("HarmCeny");
                            if (harmCenyTable.getCount() > 0) {
                                /* Pobierz TowId ostatniego rekordu */
                                harmIdTemp = UdrFactory.getKeyIdAsInt(((UdrStruct)harmCenyTable.getValue(harmCenyTable.getCount()-1)).getFieldObjectValue("TowId"));

                                liczbaImportowanychPrzedzialowHarm += harmCenyTable.getCount();
                                // Rows are written by hzcZapiszCenyTmp page by page; hzcAktywuj is
                                // called only after the last page has been written.
                                locDb.hzcZapiszCenyTmp(harmCenyTable);
                                locLog.logEvent(Level.INFO, liczbaImportowanychPrzedzialowHarm + " pozycji HZC");
                            }

                            /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                            if (isStopRequested()) {
                                // A stop between pages returns before hzcAktywuj, so this entry is
                                // not activated and later entries are not processed.
                                return;
                            }

                            if (czyOstatnia) {
                                break;
                            }
                        } while (true);

                    } catch (Throwable e) {
                        // Any failure while reading or writing prices is logged and rethrown as
                        // Exception with the same message and cause, which ends the whole session
                        // in executeDataExchangeSession.
                        locLog.logEvent(Level.SEVERE, e.getMessage(), e);
                        throw new Exception(e.getMessage(), e);
                    }

                    Pcm72HarmWpis harmWpisImport = locDb.hzcAktywuj(kolejnyHarmWpis);
                    // A null result from hzcAktywuj is allowed and leaves the local time
                    // unchanged.
                    if ((harmWpisImport != null) && (harmWpisImport.getZmiana().compareTo(obecnyCzasImportuHarmonogramow) > 0)) {
                        obecnyCzasImportuHarmonogramow = harmWpisImport.getZmiana();
                    }
                } /* if mo¿liwy import harmonogramu */
                // The count includes entries that hzcRozpocznij refused.
                harmonogramowZaimportowano++;
            } /* for (lista HarmWpis) */

            locLog.logEvent(Level.INFO, "Zaimportowano " + harmonogramowZaimportowano + " HZC");
        }


        /**
         * @brief Import formatów kodów wa¿onych
         */
        private void importFormatowKodowWazonych() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Odczyt formatów kodów wa¿onych */
            int formatowkodówZaimportowano = 0;
            // Weighed-code formats are saved one by one with a stop check after each; the finally
            // closes the stream on every exit.
            UdrClosableIterator iterator = locClientService.readFormatyKodowWazonych();
            try {
                /* Iteracja po wszyskich formatach kodów wa¿onych */
                while (iterator.next()) {
                    /* Odczytanie formatu kodu wa¿onego z iteratora */
                    UdrStruct formatKoduWazonego = iterator.getCurrentValue();
                    locDb.zapiszKodWazony(formatKoduWazonego);
                    formatowkodówZaimportowano++;
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
            } finally {
                iterator.close();
            }
            locLog.logEvent(Level.INFO, "Formaty kod\u00f3w wa\u017conych: " + formatowkodówZaimportowano);
        }

        /**
         * @brief Import regul rabatowych
         */
        private void importRegulRabatowych() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Odczyt regul rabatowych */
            UdrClosableIterator iterator = locClientService.readRegulyRabatowe();
            // The discount rules are read from the iterator by the database in one call rather
            // than record by record here.
            locDb.zapiszRegulyRabatowe(iterator);
            locLog.logEvent(Level.INFO, "Regu\u0142y rabatowe");
        }

        /**
         * @brief Import szablonow menu
         */
        private void importSzablonowMenu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Odczyt szablonów menu */
            UdrClosableIterator iterator = locClientService.readSzablonyMenu();
            // Menu templates are saved from the iterator in one database call, like the discount
            // rules.
            locDb.zapiszSzablonyMenu(iterator);
            locLog.logEvent(Level.INFO, "Szablony menu");
        }

        /**
         * @brief Import plików EDI z centrali
         */
        private void importPlikowEdi() throws Exception {
            if (isStopRequested()) {
                return;
            }

            locLog.logEvent(Level.INFO, "Import plik\u00f3w EDI");
            /* Odczyt plików EDI */
            UdrClosableIterator iterator = locClientService.readPlikiEdi();
            // zapiszPlikiEdi returns the list of files it saved; that same list is passed to
            // deletePlikiEdi, so the server is asked to delete exactly the saved files, and its
            // size is logged.
            ArrayList listaPlikow = locDb.zapiszPlikiEdi(iterator);
            /* Usuñ zaimportowane pliki */
            locClientService.deletePlikiEdi(listaPlikow);
            locLog.logEvent(Level.INFO, "Zaimportowano plik\u00f3w: " + listaPlikow.size());
        }

        /**
         * @brief Eksport magazynów
         */
        private void exportMagazynowZeSklepu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis magazynów */
            int magazynów = 0;
            // Warehouses and currencies are sent with no stop check inside the loop, so once
            // started the whole stream goes out.
            UdrClosableIterator iterator = locDb.readMagazyn();
            try {
                /* Iteracja po wszystkich magazynach */
                while (iterator.next()) {
                    /* Odczytanie magazynu z iteratora */
                    UdrStruct magazyn = iterator.getCurrentValue();
                    locClientService.sendMagazynZeSklepu(magazyn);
                    magazynów++;
                }
                locLog.logEvent(Level.INFO, "Zapisano magazyn\u00f3w: " + magazynów);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport u¿ytkowników
         */
        private void exportUzytkownikowZeSklepu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis u¿ytkowników */
            int uzytkowników = 0;
            // Users and cash registers check for a stop after each record sent.
            UdrClosableIterator iterator = locDb.readUzytkownik();
            try {
                /* Iteracja po wszyskich u¿ytkownikach */
                while (iterator.next()) {
                    /* Odczytanie u¿ytkownika z iteratora */
                    UdrStruct uzytkownik = iterator.getCurrentValue();
                    locClientService.sendUzytkownikaZeSklepu(uzytkownik);
                    uzytkowników++;
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
                locLog.logEvent(Level.INFO, "Zapisano u\u017cytkownik\u00f3w: " + uzytkowników);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport walut
         */
        private void exportWalutZeSklepu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis walut */
            int walut = 0;
            UdrClosableIterator iterator = locDb.readWaluta();
            try {
                /* Iteracja po wszyskich walutach */
                while (iterator.next()) {
                    /* Odczytanie waluty z iteratora */
                    UdrStruct waluta = iterator.getCurrentValue();
                    locClientService.sendWaluteZeSklepu(waluta);
                    walut++;
                }
                locLog.logEvent(Level.INFO, "Zapisano walut: " + walut);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport kas
         */
        private void exportKasZeSklepu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis kas */
            int kas = 0;
            UdrClosableIterator iterator = locDb.readKasa();
            try {
                /* Iteracja po wszyskich kasach */
                while (iterator.next()) {
                    /* Odczytanie kasy z iteratora */
                    UdrStruct kasa = iterator.getCurrentValue();
                    locClientService.sendKaseZeSklepu(kasa);
                    kas++;
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
                locLog.logEvent(Level.INFO, "Zapisano kas: " + kas);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport kontrahentów
         */
        private void exportKontrahentowZeSklepu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis kontrahentów */
            int kontrahentow = 0;
            // The window starts at obecnyCzasEksportu, or at obecnyCzasImportu during a full
            // import.
            IDateTime docExport = obecnyCzasEksportu;
            if (czyPelnyImport) {
                docExport = obecnyCzasImportu;
            }
            /* Budowanie tabeli maksymalnie 50 wierszy dla batch update */
            int wielkoscTabeli = 50;
            // Partners are sent in batches of up to 50 rows: a full batch goes out at once and a
            // fresh table replaces it, and the remainder is sent after the loop. Example: 120
            // partners give batches of 50, 50 and 20.
            TBaseUdrTable tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            /* Odczyt replikowanych kontrahentów z bazy danych */
            Object[] kontrZBazyDanych = locDb.readKontrahent(docExport);
            /* Iterator */
            UdrClosableIterator iterator = (UdrClosableIterator)kontrZBazyDanych[1];

            // readKontrahent returns a two-element array: element 0 is logged as the number to
            // send and element 1 is the iterator.
            locLog.logEvent(Level.INFO, "Wysy\u0142anie kontrahent\u00f3w dla Zmiana > " + docExport.toString() + ", do wys\u0142ania = " + kontrZBazyDanych[0].toString());
            try {
                /* Iteracja po wszyskich kontrahentach */
                while (iterator.next()) {
                    /* Odczytanie kontrahenta z iteratora */
                    UdrStruct kontrahent = iterator.getCurrentValue();
                    tabelaBatch.addElement(kontrahent);

                    /* Jezeli tabela batch zawiera 50 elementow to wyslij do centrali */
                    if (tabelaBatch.getCount() >= wielkoscTabeli) {
                        /* Wyslanie do centrali */
                        locClientService.sendKontrahentaZeSklepu(tabelaBatch);
                        /* Utworzenie nowej tabeli batch */
                        tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }
                    /* Porównaj czas replikacji */
                    IDateTime czasReplikacjiDok = TDateTimeFactory.createDateTime(kontrahent.getFieldDateValue("Zmiana"));
                    // docExport moves forward to the latest Zmiana seen; it stays local to this
                    // method and does not change the session's export time.
                    if (czasReplikacjiDok.compareTo(docExport) > 0) {
                        docExport = czasReplikacjiDok;
                    }
                    kontrahentow++;
                    /* Komunikat o stanie wysy³ania kontrahentów */
                    if (kontrahentow % 500 == 0) {
                        locLog.logEvent(Level.INFO, "   Wys\u0142ano " + kontrahentow + " kontrahent\u00f3w");
                    }
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        // A stop here leaves a partly filled batch unsent; because the session
                        // then skips storing new times, those partners fall inside the next
                        // session's window.
                        return;
                    }
                }
                /* Jezeli zostali jacys kontrahenci do wyslania, to zostana teraz wyslani */
                if (tabelaBatch.getCount() > 0) {
                    /* Wyslanie do centrali */
                    locClientService.sendKontrahentaZeSklepu(tabelaBatch);
                    tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                locLog.logEvent(Level.INFO, "Wys\u0142ano kontrahent\u00f3w: " + kontrahentow);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport artyku³ów
         */
        private void exportArtykulowZeSklepu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis artyku³ów */
            int artykulow = 0;
            // Articles use obecnyCzasEksportu even during a full import, unlike the partner and
            // goods exports.
            IDateTime docExport = obecnyCzasEksportu;
            UdrClosableIterator iterator = locDb.readArtykul(docExport);
            try {
                /* Iteracja po wszyskich artyku³ach */
                while (iterator.next()) {
                    /* Odczytanie artyku³u z iteratora */
                    UdrStruct artykul = iterator.getCurrentValue();
                    locClientService.sendArtykulZeSklepu(artykul);
                    artykulow++;
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
                locLog.logEvent(Level.INFO, "Zapisano artyku\u0142\u00f3w: " + artykulow);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport towarów - pe³ne dane
         */
        private void exportTowarowZeSklepuPelneDane() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis towarów */
            int towarów = 0;
            // Same window rule and 50-row batching as the partner export; element 0 of the
            // returned array is only used in the log line.
            IDateTime docExport = obecnyCzasEksportu;
            if (czyPelnyImport) {
                docExport = obecnyCzasImportu;
            }
            /* Iterator towarów */
            Object[] towaryFromBaza = locDb.readTowarPelneDane(docExport);

            locLog.logEvent(Level.INFO, "Eksport towar\u00f3w (pe\u0142ne dane) dla Zmiana > " + docExport.toString() + ", do wys\u0142ania = " + towaryFromBaza[0].toString());
            UdrClosableIterator iterator = (UdrClosableIterator)towaryFromBaza[1];
            try {
                TBaseUdrTable tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                /* Iteracja po wszyskich towarach */
                while (iterator.next()) {

                    /* Odczytanie towaru z iteratora */
                    UdrStruct towar = iterator.getCurrentValue();
                    tabelaBatch.addElement(towar);

                    /* Jezeli tabela batch zawiera 50 elementow to wyslij do centrali */
                    if (tabelaBatch.getCount() >= 50) {
                        /* Wyslanie do centrali */
                        locClientService.sendTowarZeSklepuPelneDane(tabelaBatch);
                        /* Utworzenie nowej tabeli batch */
                        tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }

                    towarów++;
                    if ((towarów % 500) == 0) {
                        locLog.logEvent(Level.INFO, "  Wyeksportowano " + towarów + " towar\u00f3w");
                    }

                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
                /* Jezeli tabela batch nie jest pusta to wyslij do centrali */
                if (tabelaBatch.getCount() > 0) {
                    /* Wyslanie do centrali */
                    locClientService.sendTowarZeSklepuPelneDane(tabelaBatch);
                    /* Utworzenie nowej tabeli batch */
                    tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                locLog.logEvent(Level.INFO, "Wys\u0142ano towar\u00f3w: " + towarów);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport towarow (tylko Istw)
         */
        private void exportTowarowZeSklepuTylkoIstw() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis towarów */
            int towarów = 0;
            // Stock-only rows use the same window and batching as the full goods export and go out
            // through sendTowarZeSklepuTylkoIstw.
            IDateTime docExport = obecnyCzasEksportu;
            if (czyPelnyImport) {
                docExport = obecnyCzasImportu;
            }
            /* Iterator towarów */
            Object[] towaryFromBaza = locDb.readTowarTylkoIstw(docExport);

            locLog.logEvent(Level.INFO, "Eksport towar\u00f3w (tylko Istw) dla Zmiana > " + docExport.toString() + ", do wys\u0142ania = " + towaryFromBaza[0].toString() + " rekord\u00f3w");
            UdrClosableIterator iterator = (UdrClosableIterator)towaryFromBaza[1];
            try {
                TBaseUdrTable tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                /* Iteracja po wszyskich towarach */
                while (iterator.next()) {

                    /* Odczytanie towaru z iteratora */
                    UdrStruct towar = iterator.getCurrentValue();
                    tabelaBatch.addElement(towar);

                    /* Jezeli tabela batch zawiera 50 elementow to wyslij do centrali */
                    if (tabelaBatch.getCount() >= 50) {
                        /* Wyslanie do centrali */
                        locClientService.sendTowarZeSklepuTylkoIstw(tabelaBatch);
                        /* Utworzenie nowej tabeli batch */
                        tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }

                    towarów++;
                    if ((towarów % 500) == 0) {
                        locLog.logEvent(Level.INFO, "  Wyeksportowano " + towarów + " rekord\u00f3w");
                    }

                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
                /* Jezeli tabela batch nie jest pusta to wyslij do centrali */
                if (tabelaBatch.getCount() > 0) {
                    /* Wyslanie do centrali */
                    locClientService.sendTowarZeSklepuTylkoIstw(tabelaBatch);
                    /* Utworzenie nowej tabeli batch */
                    tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                locLog.logEvent(Level.INFO, "Wys\u0142ano rekord\u00f3w: " + towarów);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport towarów (tylko ceny)
         */
        private void exportTowarowZeSklepuTylkoCeny() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis towarów */
            int towarów = 0;
            // Runs only when the local database reports a price-only change; the window and
            // batching match the other goods exports.
            IDateTime docExport = obecnyCzasEksportu;
            if (czyPelnyImport) {
                docExport = obecnyCzasImportu;
            }
            /* Iterator towarów */
            Object[] towaryFromBaza = locDb.readTowarTylkoCeny(docExport);

            locLog.logEvent(Level.INFO, "Eksport towar\u00f3w (tylko ceny) dla Zmiana > " + docExport.toString() + ", do wys\u0142ania = " + towaryFromBaza[0].toString());
            UdrClosableIterator iterator = (UdrClosableIterator)towaryFromBaza[1];
            try {
                TBaseUdrTable tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                /* Iteracja po wszyskich towarach */
                while (iterator.next()) {

                    /* Odczytanie towaru z iteratora */
                    UdrStruct towar = iterator.getCurrentValue();
                    tabelaBatch.addElement(towar);

                    /* Jezeli tabela batch zawiera 50 elementow to wyslij do centrali */
                    if (tabelaBatch.getCount() >= 50) {
                        /* Wyslanie do centrali */
                        locClientService.sendTowarZeSklepuTylkoCeny(tabelaBatch);
                        /* Utworzenie nowej tabeli batch */
                        tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }

                    towarów++;
                    if ((towarów % 500) == 0) {
                        locLog.logEvent(Level.INFO, "  Wyeksportowano " + towarów + " towar\u00f3w");
                    }

                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
                /* Jezeli tabela batch nie jest pusta to wyslij do centrali */
                if (tabelaBatch.getCount() > 0) {
                    /* Wyslanie do centrali */
                    locClientService.sendTowarZeSklepuTylkoCeny(tabelaBatch);
                    /* Utworzenie nowej tabeli batch */
                    tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }

                locLog.logEvent(Level.INFO, "Wys\u0142ano towar\u00f3w: " + towarów);
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport pojedynczego dokumentu ze sklepu do centrali
         */
        private boolean wyslijJedenDokument(int dokId) {
            /* Iterator pozycji dokumentu */
            UdrClosableIterator iteratorPozDok = null;
            // Sends one document as a sequence: the header, then its positions in packs of up to
            // POZDOK_PACK_SIZE, then an end marker with DokId and Aktywny. Any Throwable is logged
            // as a warning and gives false so the caller can retry; true means the end marker was
            // sent.
            try {
                /* Odczyt naglowka dokumentu */
                UdrStruct dokument = locDb.readDok(dokId);
                /* Wysy³anie do centrali */
                locClientService.sendDokZeSklepu(dokument);
                /* Eksport listy pozycji dokumentu */
                iteratorPozDok = locDb.readPozDokPartia(dokId);
                // Example with 600 positions: packs of 250, 250 and 100, each wrapped in a new
                // struct under PozDokTab.
                TBaseUdrTable tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                int pozycji = 0;
                /* Iteracja po wszystkich pozycjach dokumentu */
                while (iteratorPozDok.next()) {
                    /* Odczytanie pozycji z iteratora */
                    UdrStruct pozycja = iteratorPozDok.getCurrentValue();
                    tabelaBatch.addElement(pozycja);
                    /* Jezeli tabela batch zawiera x elementow to wysy³ana do centrali */
                    if (tabelaBatch.getCount() >= POZDOK_PACK_SIZE) {
                        /* Wyslanie do centrali */
                        TBasicUdrStruct pozDokPartia = new TBasicUdrStruct();
                        pozDokPartia.addTableValue("PozDokTab", tabelaBatch);
                        locClientService.sendPozDokPartiaZeSklepu(pozDokPartia);
                        /* Utworzenie nowej tabeli batch */
                        tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                    }
                    /* Komunikat o postêpie eksportu pozycji */
                    pozycji++;
                    // Position progress is logged every 500 positions; this count is independent
                    // of the pack size.
                    if ((pozycji % 500) == 0) {
                        locLog.logEvent(Level.INFO, "   PozDok: " + pozycji);
                    }
                }
                /* Jezeli tabela batch nie jest pusta to wysy³ana do centrali */
                if (tabelaBatch.getCount() > 0) {
                    /* Wyslanie do centrali */
                    TBasicUdrStruct  pozDokPartia = new TBasicUdrStruct();
                    pozDokPartia.addTableValue("PozDokTab", tabelaBatch);
                    locClientService.sendPozDokPartiaZeSklepu(pozDokPartia);
                    /* Utworzenie nowej tabeli batch */
                    tabelaBatch = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
                }
                // The iterator is closed here and set to null so the finally block does not close
                // it again; on a failure before this point the finally closes it.
                iteratorPozDok.close();
                iteratorPozDok = null;
                /* Sygnalizuj w centrali, ¿e export dokumentu siê zakoñczy³ */
                final TBasicUdrStruct koniecDokumentu = new TBasicUdrStruct();
                koniecDokumentu.addIntegerValue("DokId", dokId);
                // Aktywny is copied from the header read at the start of this method.
                koniecDokumentu.addIntegerValue("Aktywny", dokument.getFieldIntegerValue("Aktywny"));
                locClientService.sendKoniecDokZeSklepu(koniecDokumentu);
                locLog.logEvent(Level.INFO, "Zapisano dokument: DokId = " + dokId);
                return true;
            } catch (Throwable ex) {
                locLog.logEvent(Level.WARNING, "B\u0142\u0105d podczas zapisu dokumentu: DokId = " + dokId, ex);
            } finally {
                if (iteratorPozDok != null) {
                    iteratorPozDok.close();
                }
            }
            return false;
        }
        
        /**
         * @brief Eksport dokumentów
         */
        private void exportDokumentowZeSklepu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis dokumentów */
            int dokumentow = 0;
            int bleddokumentow = 0;
            // Documents use obecnyCzasEksportu in every case, also during a full import.
            IDateTime docExport = obecnyCzasEksportu;
            /* Iterator identyfikatorów dokumentów */
            Object[] dokumentyFromBaza = locDb.readDokId(docExport);
            UdrClosableIterator iterator = (UdrClosableIterator)dokumentyFromBaza[1];
            // The flag is cleared at the start of each document export and set only when the retry
            // passes below stop making progress.
            wystapilBladEksportuDokumentow = false;
            /* Lista dokumentów o nieudanym eksporcie */
            ArrayList<Integer> listaDokumentowBledAktywny = new ArrayList<Integer>();
            try {
                locLog.logEvent(Level.INFO, "Eksport dokument\u00f3w wg pola Zmiana > " + docExport.toStringFormatted("dd.MM.yyyy HH:mm:ss:SSS") + ", do wys\u0142ania = " + dokumentyFromBaza[0].toString());
                /* Iteracja po wszyskich dokumentach */
                while (iterator.next()) {
                    /* Odczytanie dokumentu z iteratora */
                    UdrStruct dokFromBaza = iterator.getCurrentValue();
                    /* Odczyt danych dokumentu */
                    int dokId = UdrFactory.getKeyIdAsInt(dokFromBaza.getFieldObjectValue("DokId"));
                    String nrDok = dokFromBaza.getFieldStringValue("NrDok");
                    int ilePoz = UdrFactory.getValueAsInteger(dokFromBaza.getFieldObjectValue("IloscPoz"));
                    // The number of positions is only logged; wyslijJedenDokument reads the
                    // positions itself by DokId.
                    locLog.logEvent(Level.INFO, "Wysy\u0142anie dokumentu: DokId = " + dokId + ", NrDok = " + nrDok + ", Ilo\u015b\u0107 pozycji = " + ilePoz);
                    /* Wysy³anie dokumentu */
                    if (wyslijJedenDokument(dokId)) dokumentow++;
                    else
                        listaDokumentowBledAktywny.add(new Integer(dokId));
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        // A stop returns before the retry passes, leaving failed documents
                        // unretried; the session then skips storing new times.
                        return;
                    }
                }
                
                /*   Je¿eli nie powiod³ siê export dokumentu to powinien byæ ponowiony */
                if (listaDokumentowBledAktywny.size() > 0) {
                    // Failed documents are retried in passes until the list is empty or a whole
                    // pass sends none. Example: 3 failed; the first pass sends 1, leaving 2 (was
                    // 3, so continue); the second pass sends none, still 2, so the flag is set,
                    // bleddokumentow becomes 2 and the loop stops.
                    int odtworzoneDokumenty = 0;
                    int wyslaneDokBafore = listaDokumentowBledAktywny.size();
                    while (listaDokumentowBledAktywny.size() > 0) {
                        for (int i=0; i<listaDokumentowBledAktywny.size(); i++) {
                            if (wyslijJedenDokument(listaDokumentowBledAktywny.get(i))) {
                                odtworzoneDokumenty++;
                                // Removing index i shifts the next element down into i, so i is
                                // decremented to check that element next.
                                listaDokumentowBledAktywny.remove(i);
                                i--;
                            }
                        }
                        /* Je¿eli nie wys³ano ¿adnego dokumentu z listy */
                        if (wyslaneDokBafore == listaDokumentowBledAktywny.size()) {
                            wystapilBladEksportuDokumentow = true;
                            bleddokumentow = listaDokumentowBledAktywny.size();
                            break;
                        }
                        wyslaneDokBafore = listaDokumentowBledAktywny.size();
                    }
                    // The logged total adds first-try and retried successes; when documents remain
                    // unsent, their count is added to the message.
                    if (wystapilBladEksportuDokumentow) {
                        locLog.logEvent(Level.INFO, "Ilo\u015b\u0107 wys\u0142anych dokument\u00f3w: " + (dokumentow + odtworzoneDokumenty) + ", w tym b\u0142\u0119dnych: " + bleddokumentow);
                    } else {
                        locLog.logEvent(Level.INFO, "Ilo\u015b\u0107 wys\u0142anych dokument\u00f3w: " + (dokumentow + odtworzoneDokumenty));
                    }
                } else {
                    locLog.logEvent(Level.INFO, "Ilo\u015b\u0107 wys\u0142anych dokument\u00f3w: " + dokumentow);
                }
            } finally {
                iterator.close();
            }
        }

        /**
         * @brief Eksport paragonów
         */
        private void exportParagonowZeSklepu() throws Exception {
            if (isStopRequested()) {
                return;
            }

            /* Zapis paragonów */
            int paragonów = 0;
            // Receipts are read from obecnyCzasEksportu in every case; paragonExport tracks the
            // latest Zmiana sent but stays local to this method.
            IDateTime paragonExport = obecnyCzasEksportu;
            UdrClosableIterator iterator = locDb.readParagon(paragonExport);
            try {
                /* Iteracja po wszyskich paragonach */
                while (iterator.next()) {
                    /* Odczytanie paragonu z iteratora */
                    UdrStruct paragon = iterator.getCurrentValue();
                    /* Wys³anie do centrali */
                    locClientService.sendParagonZeSklepu(paragon);
                    /* Porównanie czasów zmian */
                    IDateTime czasReplikacjiPar = TDateTimeFactory.createDateTime(paragon.getFieldDateValue("Zmiana"));
                    if (czasReplikacjiPar.compareTo(paragonExport) > 0) {
                        paragonExport = czasReplikacjiPar;
                    }
                    paragonów++;
                    /* W przypadku stopu zakoñcz bie¿¹c¹ sesjê */
                    if (isStopRequested()) {
                        return;
                    }
                }
                locLog.logEvent(Level.INFO, "Zapisano paragon\u00f3w: " + paragonów);
            } finally {
                iterator.close();
            }
        }

    /**
     * Eksport plików EDI
     */
    private void exportPlikowEdiZeSklepu() throws Exception {
        if (isStopRequested()) {
            return;
        }
        if (locLog != null) {
            locLog.logEvent(Level.INFO, "[exportPlikowEdiZeSklepu]");
        }
        /* Liczba wysy³anych plików */
        int liczbaPlikow = 0;
        try {
            // Sends EDI files one at a time until odczytajPlikEdi returns null. Each file arrives
            // as an iterator of parts, and each part after the first is sent with the destination
            // and temporary names the server returned for the previous part.
            do {
                // odczyt pliku
                UdrClosableIterator iteratorPliku = locDb.odczytajPlikEdi();
                if (iteratorPliku == null) {
                    break;
                }
                /* Nazwa odczytywanego pliku */
                String nazwaPliku = "";
                // poprzedniElement is reset for every file, so the first part of each file is sent
                // without DestFileName and TmpFileName.
                UdrStruct poprzedniElement = null;
                while (iteratorPliku.next()) {
                    /* Odczytanie partii pliku z iteratora */
                    UdrStruct partiaPliku = iteratorPliku.getCurrentValue();
                    /* Tworzenie obiektu dla procedury zdalnej */
                    TBasicUdrStruct iteratorPart = new TBasicUdrStruct();
                    iteratorPart.addStructValue("IteratorPart", partiaPliku);
                    /* Je¿eli istnieje poprzedni element */
                    if (poprzedniElement != null) {
                        /* Ustaw nazwê docelow¹ i tymczasow¹ */
                        iteratorPart.addStringValue("DestFileName", poprzedniElement.getFieldStringValue("DestFileName"));
                        iteratorPart.addStringValue("TmpFileName", poprzedniElement.getFieldStringValue("TmpFileName"));
                    }
                    /* Odczyt nazwy pliku */
                    nazwaPliku = partiaPliku.getFieldStringValue("Name");
                    /* Wyœlij czêœæ do centrali */
                    poprzedniElement = locClientService.sendPlikEdiZeSklepu(iteratorPart);
                }
                // After its last part the file is deleted locally by the Name read from that part,
                // and only then counted.
                iteratorPliku.close();
                /* Definicja listy usuwanych plików */
                TBaseUdrTable plikiDoUsuniecia = new TBaseUdrTable(UdrStruct.FieldType.STRING);
                /* Dodaj plik bêd¹cy przedmiotem eksportu do tabeli */
                plikiDoUsuniecia.addElement(nazwaPliku);
                /* Definicja obiektu dla procedury zdalnej */
                TBasicUdrStruct udrPlikiDoUsuniecia = new TBasicUdrStruct();
                /* Definicja pola usuwanych plików */
                udrPlikiDoUsuniecia.addTableValue("FileNames", plikiDoUsuniecia);
                /* Usuñ przes³any plik w sklepie */
                locDb.usunPlikiEdi(udrPlikiDoUsuniecia);
                liczbaPlikow++;
                // The stop check comes after the current file is sent and deleted, so a stop never
                // leaves a file half sent by this loop.
                if (isStopRequested()) {
                    break;
                }
            } while (true);
        } catch (Throwable ex) {
            // Any failure ends the file loop and is logged here instead of reaching the session;
            // the number of files sent before it is still logged below.
            locLog.logEvent(Level.SEVERE, "B\u0142\u0105d podczas wysy\u0142ania pliku EDI", ex);
        }
        locLog.logEvent(Level.INFO, "Wys\u0142ano plik\u00f3w: " + liczbaPlikow);
    }
}
