package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

class TRunPcmRepl implements Runnable {

    /**
     * The fields below hold the state for one replication run, shared by all the export steps.
     */
    private IEventJournal locLog = null;
    private TPcmReplClientService locClientService = null;
    private TPcmDb locDb = null;
    private boolean locCentrNaModemachPelnyEksportWykazow = false;
    private Integer locSklepKontrId = null;
    private IDateTime obecnyCzasEksportu = null;
    private IDateTime obecnyCzasImportu = null;
    /**
     * Null means there is no interrupted session to resume.
     */
    private IDateTime locCzasPrzerwanejSesji = null;
    private Pcm72KonfigCentrala.CzyFranszyzaMniejDanych locOgraniczenieImportuDoTowCKU = Pcm72KonfigCentrala.CzyFranszyzaMniejDanych.Nie;
    private boolean czyPelnyImport = false;
    /**
     * Serial numbers of shops that need a full loyalty account export.
     */
    private HashSet<String> czyPelnySklepImport = new HashSet<>();
    private String locMsgDesc = "";
    private boolean locBezPowiazanCentralnych = false;
    private ArrayList<Pcm72Sklep> locSklepy = new ArrayList<Pcm72Sklep>();

	/**
	 * Eksport kont lojalnosciowych, powielanych dla kazdego sklepu (centrala na modemach)
	 */
	private void exportCentrNaModemachKontoLojZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		if (locCentrNaModemachPelnyEksportWykazow) {
			// A date of 1800-01-01 is earlier than any Zmiana value, so a full list export sends
			// every account regardless of the last export time. This overrides the full-import
			// time set just above.
			czasExportu = TDateTimeFactory.createDateTime(1800, 1, 1);
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		Object[] oRes = locDb.readKontoLoj(czasExportu, locSklepKontrId);
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		// Planned total is the row count times the number of shops, because each account is sent
		// once per shop. For example, 120 accounts and 3 shops log 360.
		Integer ilosc = ((Integer) oRes[0]).intValue() * locSklepy.size();
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysy\u0142anie konto loj. dla Zmiana > " + czasExportu.toString()
				+ ", do wys\u0142ania = " + ilosc.toString());
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				for (int a = 0; a < locSklepy.size(); a++) {
					Pcm72Sklep sklep = locSklepy.get(a);
					// Each shop gets its own copy with its own SklepId, so rows already sitting in
					// the batch are not changed by the next shop's value.
					TBasicUdrStruct tmpS = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(s));
					tmpS.addIntegerValue("SklepId", sklep.getSklepId());
					tab.addElement(tmpS);
					// Rows go out in batches of 50. If a stop is requested, the method returns
					// without sending the partial batch or the final save call.
					if (tab.getCount() >= 50) {
						locClientService.sendKontoLojZeSklepu(tab);
						tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					}
					q++;
					if ((q % 500) == 0) {
						locLog.logEvent(Level.INFO, locMsgDesc + "   Wys\u0142ano " + q + " konta loj.");
					}
					if (isStopRequested()) {
						return;
					}
				}
				// The newest Zmiana seen is tracked only after the record has been queued for
				// every shop.
				IDateTime czas = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
				if (czas.compareTo(czasExportu) > 0) {
					czasExportu = czas;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendKontoLojZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			// Sent only after the whole set has been delivered. It never runs on an early return
			// for a stop request.
			locClientService.sendZapiszZaleglePowiazaniaKontLojZeSklepu();
			locLog.logEvent(Level.INFO, locMsgDesc + "Wys\u0142ano konta loj.: " + q);
		} finally {
			// Runs on every exit, including stop returns and send failures, so the database cursor
			// is always released.
			it.close();
		}
	}

	private void exportSklepKontoLojZeSklepu() throws Exception {
		// The ordinary single-query export runs only when there is no interrupted session and no
		// shop needs a full import. Otherwise each shop is exported separately.
		if ((locCzasPrzerwanejSesji == null) && czyPelnySklepImport.isEmpty()) {
			exportSklepKontoLojZeSklepuZwykly();
		} else {
			// Eksport z przerwanej sesji lub pelny import wybranych sklepow
			exportSklepKontoLojZeSklepuAwaryjny();
		}
	}

	private void exportSklepKontoLojZeSklepuAwaryjny() throws Exception {
		if (isStopRequested()) {
			return;
		}
		IDateTime czasExportu = obecnyCzasEksportu;
		for (int b = 0; b < locSklepy.size(); b++) {
			Pcm72Sklep sklep = locSklepy.get(b);
			// With no interrupted session, the last export time is used as the session bound.
			IDateTime czasPrzerwanejSesji = locCzasPrzerwanejSesji;
			if (czasPrzerwanejSesji == null) {
				czasPrzerwanejSesji = czasExportu;
			}
			boolean bSklepPelnyImport = false;
			// A global full import takes priority over the per-shop list, so bSklepPelnyImport
			// stays false in that case.
			if (czyPelnyImport) {
				czasPrzerwanejSesji = obecnyCzasImportu;
			} else if (czyPelnySklepImport.contains(sklep.getNrSeryjny())) {
				bSklepPelnyImport = true;
			}
			int iloscWyslanych = 0;
			// sklepKontoId may stay null when this shop is not doing a full import. The log line
			// below then calls intValue on it.
			Integer sklepKontoId = locClientService.readLastSklepKontoId(sklep.getSklepId())
					.getFieldIntegerValue("LastKontoId");
			if (bSklepPelnyImport) {
				// A shop that has no LastKontoId yet starts from id 0, so the log line below can
				// call intValue safely.
				if (sklepKontoId == null) {
					sklepKontoId = 0;
				}
				// A per-shop full import drops the session bound to 1800-01-01, so all of that
				// shop's accounts qualify.
				czasPrzerwanejSesji = TDateTimeFactory.createDateTime(1800, 1, 1);
			}
			TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			// The empty array means no shops are excluded, because the query is already limited to
			// this one shop.
			Object[] oRes = locDb.readSklepKontoLoj(czasExportu, sklep.getSklepId(), sklepKontoId,
					czasPrzerwanejSesji, new Integer[0], locBezPowiazanCentralnych);
			UdrClosableIterator it = (UdrClosableIterator) oRes[1];
			locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep konta loj. dla SklepId = "
					+ Integer.toString(sklep.getSklepId().intValue()) + ", Zmiana > " + czasExportu.toString()
					+ ", SklepKontoId>=" + Integer.toString(sklepKontoId.intValue())
					+ ", CzasPrzerwanejSesji=" + czasPrzerwanejSesji.toString() + ", do wyslania = " + oRes[0].toString()
					+ ", SklepPelnyImport=" + (bSklepPelnyImport ? "tak" : "nie"));
			try {
				while (it.next()) {
					UdrStruct s = it.getCurrentValue();
					tab.addElement(s);
					if (tab.getCount() >= 50) {
						locClientService.sendSklepKontoLojZeSklepu(tab);
						tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					}
					IDateTime czas = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
					if (czas.compareTo(czasExportu) > 0) {
						czasExportu = czas;
					}
					iloscWyslanych++;
					if ((iloscWyslanych % 500) == 0) {
						locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + iloscWyslanych + " sklep konta loj.");
					}
					if (isStopRequested()) {
						return;
					}
				}
				if (tab.getCount() > 0) {
					locClientService.sendSklepKontoLojZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				// The pending links are saved once per shop, after that shop's rows are sent.
				locClientService.sendZapiszZaleglePowiazaniaKontLojZeSklepu();
				locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep konta loj.: " + iloscWyslanych);
			} finally {
				it.close();
			}
		}
	}

	private void exportSklepKontoLojZeSklepuZwykly() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		// Null shop, account id and session arguments select all shops at once. Shops without an
		// id, as given by getSklepyBrakIdTab, are excluded.
		Object[] oRes = locDb.readSklepKontoLoj(czasExportu, null, null, null, getSklepyBrakIdTab(),
				locBezPowiazanCentralnych);
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep konta loj. dla Zmiana > " + czasExportu.toString()
				+ ", do wyslania = " + oRes[0].toString());
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				tab.addElement(s);
				if (tab.getCount() >= 50) {
					locClientService.sendSklepKontoLojZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				IDateTime czas = TDateTimeFactory.createDateTime(s.getFieldDateValue("Zmiana"));
				if (czas.compareTo(czasExportu) > 0) {
					czasExportu = czas;
				}
				q++;
				if ((q % 500) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + q + " sklep konta loj.");
				}
				if (isStopRequested()) {
					return;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendSklepKontoLojZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locClientService.sendZapiszZaleglePowiazaniaKontLojZeSklepu();
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep konta loj.: " + q);
		} finally {
			it.close();
		}
	}

	private void exportSklepDostawcowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		Object[] oRes = locDb.readSklepDost(czasExportu, getSklepyBrakIdTab());
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie sklep dostawcow dla Zmiana > " + czasExportu.toString()
				+ ", do wyslania = " + oRes[0].toString());
		try {
			while (it.next()) {
				tab.addElement(it.getCurrentValue());
				if (tab.getCount() >= 50) {
					locClientService.sendSklepDostawceZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				q++;
				if ((q % 500) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + q + " sklep dostawcow");
				}
				if (isStopRequested()) {
					return;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendSklepDostawceZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano sklep dostawcow: " + q);
		} finally {
			it.close();
		}
	}

	private void exportDostawcowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		// Global suppliers are skipped when a controlling shop id is set. The per-shop supplier
		// export still runs.
		if (locSklepKontrId != null) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		Object[] oRes = locDb.readDostawca(czasExportu, locOgraniczenieImportuDoTowCKU);
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dostawcow dla Zmiana > " + czasExportu.toString()
				+ ", do wyslania = " + oRes[0].toString());
		try {
			while (it.next()) {
				tab.addElement(it.getCurrentValue());
				if (tab.getCount() >= 50) {
					locClientService.sendDostawceZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				q++;
				if ((q % 500) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + q + " dostawcow");
				}
				if (isStopRequested()) {
					return;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendDostawceZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano dostawcow: " + q);
		} finally {
			it.close();
		}
	}

	/**
	 * Eksport dostawcow, powielanych dla kazdego sklepu (centrala na modemach)
	 */
	private void exportCentrNaModemachDostawcowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		// Same rule as the plain supplier export: nothing is sent when a controlling shop id is
		// set.
		if (locSklepKontrId != null) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		// Forces a full supplier list for the modem-connected head office, as in the loyalty
		// account export.
		if (locCentrNaModemachPelnyEksportWykazow) {
			czasExportu = TDateTimeFactory.createDateTime(1800, 1, 1);
		}
		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		Object[] oRes = locDb.readDostawca(czasExportu, locOgraniczenieImportuDoTowCKU);
		UdrClosableIterator it = (UdrClosableIterator) oRes[1];
		// Logged total counts one row per supplier per shop.
		Integer ilosc = ((Integer) oRes[0]).intValue() * locSklepy.size();
		locLog.logEvent(Level.INFO, locMsgDesc + "Wysylanie dostawcow dla Zmiana > " + czasExportu.toString()
				+ ", do wyslania = " + ilosc.toString());
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				for (int a = 0; a < locSklepy.size(); a++) {
					Pcm72Sklep sklep = locSklepy.get(a);
					// Each shop gets a separate copy, because the batch keeps references to the
					// structs until it is sent.
					TBasicUdrStruct tmpS = UdrFactory.asBasicUdrStruct(UdrFactory.duplicateUdrStruct(s));
					tmpS.addIntegerValue("SklepId", sklep.getSklepId());
					tab.addElement(tmpS);
					if (tab.getCount() >= 50) {
						locClientService.sendDostawceZeSklepu(tab);
						tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					}
					q++;
					if ((q % 500) == 0) {
						locLog.logEvent(Level.INFO, locMsgDesc + "   Wyslano " + q + " dostawcow");
					}
					if (isStopRequested()) {
						return;
					}
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendDostawceZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano dostawcow: " + q);
		} finally {
			it.close();
		}
	}

	private void exportArtykulowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		// Articles always use the export time, even during a full import, unlike the supplier and
		// loyalty exports.
		IDateTime czasExportu = obecnyCzasEksportu;
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport artykulow ze sklepu");
		UdrClosableIterator it = locDb.readArtykul(czasExportu);
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				// Articles are sent one at a time, with no batching and no progress log.
				locClientService.sendArtykulZeSklepu(s);
				q++;
				if (isStopRequested()) {
					return;
				}
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano artykulow: " + q);
		} finally {
			it.close();
		}
	}

	private void exportCentrNaModemachArtykulowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		// A full list export sends all articles, starting from 1800-01-01.
		if (locCentrNaModemachPelnyEksportWykazow) {
			czasExportu = TDateTimeFactory.createDateTime(1800, 1, 1);
		}
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport artykulow ze sklepu (centr na modemach)");
		UdrClosableIterator it = locDb.readArtykul(czasExportu);
		try {
			while (it.next()) {
				TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(it.getCurrentValue());
				for (int a = 0; a < locSklepy.size(); a++) {
					Pcm72Sklep sklep = locSklepy.get(a);
					// The same struct is reused for every shop; only SklepId is set again before
					// each send.
					s.addIntegerValue("SklepId", sklep.getSklepId());
					locClientService.sendArtykulZeSklepu(s);
					q++;
					if (isStopRequested()) {
						return;
					}
				}
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano artykulow: " + q);
		} finally {
			it.close();
		}
	}

	private void exportSklepArtykulowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport artykulow (centrala central)");
		// Shops without an id are left out of the shop article export.
		UdrClosableIterator it = locDb.readSklepArtykul(czasExportu, getSklepyBrakIdTab());
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				locClientService.sendSklepArtykulZeSklepu(s);
				q++;
				if (isStopRequested()) {
					return;
				}
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Zapisano artykulow: " + q);
		} finally {
			it.close();
		}
	}

	/**
	 * Eksport asortymentów ze sklepu
	 */
	private void exportAsortymentowZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		// Assortments have no time filter, so every run sends the full set.
		UdrClosableIterator i = locDb.readAsortymenty();
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport asortyment\u00f3w");
		try {
			while (i.next()) {
				UdrStruct s = i.getCurrentValue();
				locClientService.sendAsortymentZeSklepu(s);
				++q;
				// Progress is logged every 50 rows here, compared with every 500 in the batched
				// exports.
				if ((q % 50) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + q + " asortyment\u00f3w");
				}
				if (isStopRequested()) {
					return;
				}
			}
			// Finish is sent only after every assortment has been sent. A stop request skips it.
			locClientService.finishAsortymentyZeSklepu();
			locLog.logEvent(Level.INFO, locMsgDesc + "Wys\u0142ano asortyment\u00f3w: " + q);
		} finally {
			i.close();
		}
	}

	/**
	 * Eksport nowych reguł z sklepu.
	 */
	private void exportNowaRegulaRabatowaZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		// Discount rules always use the export time, even during a full import.
		UdrClosableIterator it = locDb.readNoweRegulyRabatowe(czasExportu);
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport nowych regul rabatowych");
		try {
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				locClientService.sendNowaRegulaRabatowaZeSklepu(s);
				++q;
				if ((q % 50) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + q + " regul");
				}
				if (isStopRequested()) {
					return;
				}
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wyslano regul: " + q);
		} finally {
			it.close();
		}
	}

	/**
	* Eksport skladników wzorca ze sklepu
	 */
	private void exportSkladnikWzorcaZeSklepu() throws Exception {
		if (isStopRequested()) {
			return;
		}
		int q = 0;
		IDateTime czasExportu = obecnyCzasEksportu;
		if (czyPelnyImport) {
			czasExportu = obecnyCzasImportu;
		}
		// A full import widens the range to the import time.
		UdrClosableIterator it = locDb.readSkladnikWzorca(czasExportu);
		locLog.logEvent(Level.INFO, locMsgDesc + "Eksport skladnikow wzorca (pe\u0142ne dane) dla Zmiana > " + czasExportu.toString());
		try {
			// The batch is created inside try, so the iterator is still closed if creating it
			// throws.
			TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (it.next()) {
				UdrStruct s = it.getCurrentValue();
				tab.addElement(s);
				if (tab.getCount() >= 50) {
					locClientService.sendSkladnikiWzorcaZeSklepu(tab);
					tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
				}
				++q;
				if ((q % 500) == 0) {
					locLog.logEvent(Level.INFO, locMsgDesc + "  Wyeksportowano " + q + " skladnikow wzorca");
				}
				if (isStopRequested()) {
					return;
				}
			}
			if (tab.getCount() > 0) {
				locClientService.sendSkladnikiWzorcaZeSklepu(tab);
				tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			}
			locLog.logEvent(Level.INFO, locMsgDesc + "Wys\u0142ano skladnikow wzorca: " + q);
		} finally {
			it.close();
		}
	}
}
