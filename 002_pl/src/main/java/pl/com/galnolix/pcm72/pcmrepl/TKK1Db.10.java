package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KartaLoj;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Kraj;
import pl.com.galnolix.pcm72db.Pcm72KthTypOs;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepDost;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrOpis;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepKthTypOs;
import pl.com.galnolix.pcm72db.Pcm72SklepTypOs;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TKK1Db {

    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
    private Pcm72Sklep locSklep = null;
    private Pcm72KonfigCentrala locKonfigCentr = null;
    private boolean locIsObslugaKontLoj = false;
    private IEventJournal locLog = null;
    private ISqlDatabase locDb = null;


    	/**
    	 * Finds the central customer for a store customer record and returns its ID, or null. The
    	 * search order is: central ID, regular-customer fallback, NIP, loyalty cards or card code,
    	 * and name. After that come the per-store conflict checks, then optional creation.
    	 */
    	private Integer powiazKontrahenta(ISqlDbResource pConn1, UdrStruct pData) throws Exception {
		// jesli jest opcja nie powiazywac kontrahentow przy replikacji na
		// centre - to od razu wychodzimy
		if (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
			return (null);

		Integer lKontrId = null;
		int centrKontrId = -1;

		// ID zrodlowe
		Integer zrodloKontrId = UdrFactory.getKeyIdAsInt(pData
				.getFieldObjectValue("KontrId"));

		// kontrahent natywny - mozemy miec tylko wtedy,
		// gdy znamy ID tego kontrahenta na glownym
		if (pData.hasField("CentrKontrId")
				&& pData.getFieldObjectValue("CentrKontrId") != null)
			centrKontrId = UdrFactory.getKeyIdAsInt(pData
					.getFieldObjectValue("CentrKontrId"));

		// -1 means no central ID came with the record. The lookup by central ID runs first, so a
		// native customer always takes priority over every other match.
		if (centrKontrId != -1) {
			lKontrId = Pcm72Kontrahent.checkByKontrId(pConn1, centrKontrId,
					false);
		}

		// osoba fizyczna - zwracamy tylko to, co znaleziono po ID z centrali
		if (pData.hasField("Osoba")
				&& pData.getFieldObjectValue("Osoba") != null
				&& pData.getFieldIntegerValue("Osoba").intValue() == -1)
			return (lKontrId);

		// 1 when any card in KartyLoj has an active account, or, without a card table, when
		// KodKarty is non-empty. It later blocks the name search, so a card holder is never joined
		// to a same-named customer.
		int czyKartyLoj = 0;
		if (pData.hasField("KartyLoj")
				&& pData.getFieldTableValue("KartyLoj").getCount()>0) {
			UdrTable lKarty = pData
					.getFieldTableValue("KartyLoj");
			for (int l = 0; l < lKarty.getCount(); l++) {
				UdrStruct lKarta = (UdrStruct) (lKarty.getValue(l));
				if (lKarta.getFieldIntegerValue("KontoAktywne")
						.intValue() != 0) {
					czyKartyLoj = 1;
					break;
				}
			}
		} else if (
				pData.hasField("KodKarty") &&
				pData.getFieldStringValue("KodKarty").length() > 0)
			czyKartyLoj = 1;

		Integer kSklepId = null;
		// Null means searches run across all stores, used when linking to a single central
		// customer is configured. Otherwise searches are limited to this store.
		if (!locKonfigCentr.czyPowiazaniaKthZJednym())
			kSklepId = locSklep.getSklepId();

		// najpierw sprawdza czy jest ograniczenie replikacji
		// staly klient, pod ktorego replikujemy
		String kodKarty = "";
		int klDostawca = 0;
		int klProducent = 0;
		int klCzyKartaLoj = 0;

		if (pData.hasField("KodKarty"))
			kodKarty = pData.getFieldStringValue("KodKarty");
		klDostawca = pData.getFieldIntegerValue("Dostawca");
		klProducent = pData.getFieldIntegerValue("Producent");
		if (pData.hasField("CzyKartaLoj"))
			klCzyKartaLoj = pData.getFieldIntegerValue("CzyKartaLoj");

		// The fallback to the configured regular-customer record is used only when the central ID
		// gave nothing, so a known native customer is never redirected.
		if ((lKontrId == null)
				&& czyOgraniczenieReplikacjiStalychKlientowDla(kodKarty, klDostawca, klProducent, klCzyKartaLoj))
			lKontrId = Pcm72Kontrahent.checkByKontrId(pConn1,
					locKonfigCentr.getReplikacjaStalychKlientowPod(), false);

		// Digits only are compared for length. For example, "123-456-78-90" gives "1234567890" (10
		// digits) and passes the valid-NIP option, while a 9-digit value is blanked and skips the
		// NIP search.
		String lUprNip = pData.getFieldStringValue("Nip").replaceAll("[^0-9]", "");
		if ((locKonfigCentr.czyReplikacjaKontrTylkoPrawidlowyNIP()) && (lUprNip.length() < 10))
			lUprNip = "";
		// ..i wedlug NIP jesli podany
		if (lKontrId == null)
			if (lUprNip.length() > 0) {
				// jesli znalazl to nie musi juz dalej szukac
				lKontrId = Pcm72Kontrahent.checkByNIP(pConn1,
						pData.getFieldStringValue("Nip"), false,
						false, kSklepId);

				// jesli sie nie znalazl i aktywna opcja dotyczaca
				// zwracania tylko jesli jednoznaczny kontrahent
				// w centrali...
				if (lKontrId == null
						&& czyOgraniczenieReplikacjiDostawcowDlaMakro())
					lKontrId = Pcm72Kontrahent
							.checkByNIPJednoaktywny(pConn1,
									pData.getFieldStringValue("Nip"),
									false, false, kSklepId,
									pData.getFieldIntegerValue("Aktywny") == 1);
			}

		// ..jesli nie znalazl niczego to ma context lojalnosciowy
		// to po Loj. kartach i koncie, ale nie wiecej niz JEDEN
		// rekord kontrahenta przypisany do konta w CENTRALI
		if (lKontrId == null)
			if (locIsObslugaKontLoj && pData.hasField("KartyLoj")
					&& pData.getFieldTableValue("KartyLoj").getCount()>0) {
				UdrTable lKarty = pData
						.getFieldTableValue("KartyLoj");
				for (int l = 0; l < lKarty.getCount(); l++) {
					UdrStruct lKarta = (UdrStruct) (lKarty
							.getValue(l));
					if (Pcm72KartaLoj.czyKartaWazna(lKarta,
							TDateTimeFactory.createDateTime())) {
						Integer lKartaId = Pcm72KartaLoj
								.checkByKodKarty(
										pConn1,
										lKarta.getFieldStringValue("KodKarty"),
										TDateTimeFactory
												.createDateTime(),
										TDateTimeFactory
												.createDateTime(),
										true, false);
						if (lKartaId != null) {
							Pcm72KartaLoj lRKarta = Pcm72KartaLoj
									.wczytajWgId(pConn1, lKartaId,
											false);
							Pcm72KontoLoj lKonto = Pcm72KontoLoj
									.wczytajWgId(pConn1,
											lRKarta.getKontoId(),
											false);
							lKontrId = lKonto.getKontrId();
							// Under per-store linking, a central customer already tied to a
							// different customer of this store is not reused; only a link to this
							// same source customer is kept.
							if (lKontrId != null && kSklepId != null) {
								Integer x = Pcm72Kontrahent.checkByKontrIdSklepKontr(pConn1, kSklepId, lKontrId, false);
								if (x != null && !x.equals(zrodloKontrId))
									lKontrId = null;
							}
						}

						// The first valid card that resolves to a usable central customer ends the
						// loop. Later cards are not examined.
						if (lKontrId != null)
							break;
					}
				}
			} else {
				// szukamy wedlug numeru karty
				if ((pData.hasField("KodKarty"))
						&& (pData.getFieldStringValue("KodKarty")
								.length() > 0))
					lKontrId = Pcm72Kontrahent.checkByKodKarty(
							pConn1, pData
									.getFieldStringValue("KodKarty"),
							false, false, kSklepId);
			}

		// ..jesli nie znalazl i nie ma karty LOJ to dopiero po
		// nazwie - tylko wtedy gdy nie ma karty loj
		if (czyKartyLoj == 0)
			if ((lKontrId == null)
					&& (pData.hasField("Nazwa"))
					&& (pData.getFieldStringValue("Nazwa").length() > 0))
				lKontrId = Pcm72Kontrahent.checkByNazwa(pConn1,
						pData.getFieldStringValue("Nazwa"), false,
						false, kSklepId);

		// jesli mamy obsluge kont loj. to ograniczamy czynnosci tylko do
		// sytuacji gdy klient ma karty loj. lub jest staly klient
		if (locIsObslugaKontLoj && (lKontrId != null)
				&& (lKontrId != centrKontrId)) {
			// Only loyalty-card holders or regular customers are checked. If the store already
			// links the found central customer to another source customer, the match is dropped,
			// so one central record never serves two customers of one store.
			if ((czyKartyLoj !=0) || Pcm72Kontrahent.czyStalyKlient(pConn1,
					lKontrId, false)) {
				// stan z sklepu
				Integer x = Pcm72Kontrahent.checkByKontrIdSklepKontr(
						pConn1, locSklep.getSklepId(), lKontrId, false);
				// A match already linked to this same source customer stays; any other existing
				// link clears the match so later steps can look further.
				if (x != null && !x.equals(zrodloKontrId)) {
					// jesli nie nasz to czyscimy
					lKontrId = null;
				}
			}
		}

		// Last resort before creating: reuse an existing link for this store's customer ID, so a
		// repeated replication does not create a duplicate.
		if (lKontrId == null) {
		    // na koniec sprawdzamy, czy kontrahent sklepu nie jest juz powiazany
            Integer x = Pcm72SklepKontrahent.checkBySklepKontrId(pConn1, kSklepId, zrodloKontrId, false);
            if (x != null)
                lKontrId = x;
        }

		// tworzenie nowego kontrahenta na podstawie danych ze sklepu,
		// ale tylko wtedy, gdy jest taka opcja ustawiona
		if (lKontrId == null && locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe) {
			try {
				Pcm72Kontrahent kontr = new Pcm72Kontrahent(pData);
				// The key is cleared so store() inserts a new row instead of overwriting a central
				// row with the store's ID.
				kontr.setKontrId(null);

				// jesli jest wlaczona opcja czyszczenia danych osobowych, to sie czyscimy
				if ((czyOgraniczenieReplikacjiStalychKlientowDla(kodKarty, klDostawca, klProducent, klCzyKartaLoj)))
					czyscOsoboweDaneStalegoKlienta(kontr);

				// kraj przez kod kraju
				kontr.setKontrKrajId(null);
				if ((pData.hasField("KodKraju")) && (Pcm72SklepKontrahent.isFieldKodKraju())) {
					Pcm72Kraj lKraj = Pcm72Kraj.wczytajPoKodzie(pConn1, pData.getFieldStringValue("KodKraju"), false);
					if (lKraj != null)
						kontr.setKontrKrajId(lKraj.getKrajId());
				}

				// The store must run first: the new KontrId is needed by the descriptions and
				// person types below.
				kontr.store(false, pConn1, false);
				lKontrId = kontr.getKontrId();


				// opisy kontrahenta...
				if (pData.hasField("KontrOpis")) {
					UdrTable lKontrOpis = pData.getFieldTableValue("KontrOpis");
					for (int l2 = 0; l2 < lKontrOpis.getCount(); l2++) {
						UdrStruct lDANIE2 = (UdrStruct) (lKontrOpis.getValue(l2));
						Pcm72KontrOpis lKontrOpis1 = new Pcm72KontrOpis(lDANIE2);

						// Only payer, address-range, and taxpayer-status descriptions are copied
						// to the new central customer. Other meanings are skipped.
						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}

						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}

						if ((lKontrOpis1.getZnaczenie() >= Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoMinKontrOpisDaneAdresowe.getWartosc())
								&& (lKontrOpis1.getZnaczenie() <= Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoMaxKontrOpisDaneAdresowe.getWartosc())) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}

						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikNonUE.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}
						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikUE.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}
						if (lKontrOpis1.getZnaczenie() == Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCzynnyPodatnikVat.getWartosc()) {
							lKontrOpis1.setKontrId(lKontrId);
							lKontrOpis1.store(true, pConn1, false);
						}
					}
				}

				// jesli mozemy to synchronizujemy typy os. dla kontrahenta
				if (Pcm72SklepKthTypOs.isExistsTable() && (pData.hasField("KthTypOs")) && (pData.getFieldObjectValue("KthTypOs") != null)) {
					UdrTable lDanie = pData.getFieldTableValue("KthTypOs");

					for (int l = 0; l < lDanie.getCount(); l++) {
						UdrStruct lDANIE1 = (UdrStruct) (lDanie.getValue(l));
						Pcm72KthTypOs x = new Pcm72KthTypOs(lDANIE1);
						x.setKontrId(lKontrId);

						Pcm72SklepTypOs lSklTypOs = Pcm72SklepTypOs.wczytaj(pConn1, locSklep.getSklepId(),
								UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("TypOsId")), false);
						// A person type is stored only when it maps to a central type for this
						// store. Unmapped types are dropped.
						if (lSklTypOs != null && lSklTypOs.getTypOsId() != null) {
							x.setTypOsId(lSklTypOs.getTypOsId());
							x.store(true, pConn1, false);
						}
					}
				}

			} catch (ESqlDbException E) {
				// SQL errors during creation are logged and not rethrown. Any ID already assigned
				// by store() is still returned.
				locLog.logEvent(Level.SEVERE, getLogPrefix() + E.getMessage(), E);
			}
		}

		return (lKontrId);
	}

    /**
     * Saves all store customers in one transaction. Any failure rolls back the whole batch and
     * rethrows, with the last customer's IDs added to the message.
     */
    public void zapiszKontrahentaZeSklepu(int pSklepId, UdrTable pKontraci) throws Exception {

        UdrStruct lDANIE;
        UdrStruct lDANIE1;
        UdrStruct lDANIE2;
        Pcm72SklepKontrahent lKontrSklep = null;

        ISqlDbResource connDoc = locDb.getSingleResource();

        try {
            connDoc.startTransaction();
            Pcm72SklepDost lSklepDost;
            for (int i = 0; i < pKontraci.getCount(); i++) {
                lKontrSklep = null;
                lDANIE = (UdrStruct) (pKontraci.getValue(i));
                // jesli jest ograniczenie replikacji dostawcow - czyscimy dane dostawcy
                if (czyOgraniczenieReplikacjiDostawcowDlaMakro())
                    lDANIE = czyscDaneDostawcyDlaMakro(lDANIE);

                lKontrSklep = new Pcm72SklepKontrahent(lDANIE);
                
                Integer kontrId = null;
                
                // jesli mamy jakos dostepny identyfikator sklepu...
                Integer sklepId = getIntFieldSafe(lDANIE, "SklepId");
                
                // ..i mamy mape sklepow to robimy powiazania wg sklepu z mapy
                if (sklepId != null && locMapaSklepow != null) {
                    // With a store map present, the store ID from the record replaces the pSklepId
                    // argument for this and all later records.
                    Pcm72Sklep focusStore = getSklepWgSklepu(sklepId);
                    pSklepId = focusStore.getSklepId();
                    
                    ArrayList<String> lKartyLoj = null;
                    if (lDANIE.hasField("KartyLoj") && lDANIE.getFieldTableValue("KartyLoj").getCount()>0) {
                        lKartyLoj = new ArrayList<String>();
                        UdrTable lKarty = lDANIE.getFieldTableValue("KartyLoj");
                        for (int l = 0; l < lKarty.getCount(); l++) {
                            UdrStruct lKarta = (UdrStruct) (lKarty.getValue(l));
                            lKartyLoj.add(lKarta.getFieldStringValue("KodKarty"));
                        }
                    }
                    
                    // ..jesli ograniczenie wiazania jest wlaczone, to nie robimy powiazania
                    if (!getCCOgraniczenieWiazaniaTowarow())
                        kontrId = powiazCentralaNaModemachKontrahenta(connDoc, lKontrSklep, lKartyLoj, focusStore);
                }
                else {
                    kontrId = powiazKontrahenta(connDoc, lDANIE);
                }

                // teraz w zaleznosci czy to jest osoba fizyczna czy firma...
                if (lDANIE.hasField("Osoba") && (lDANIE.getFieldObjectValue("Osoba") != null)) {
                    if (kontrId != null) {
	                    // When the store marks the customer as a person (-1) but the central
	                    // record is not, the central customer is put through the forgetting
	                    // process.
	                    if (lDANIE.getFieldIntegerValue("Osoba").intValue() == -1) {
	                        Pcm72Kontrahent lKontr = Pcm72Kontrahent.wczytajById(connDoc, kontrId, false);
	                        if (lKontr.getOsoba() != null && lKontr.getOsoba().intValue() != -1) {
	                            TKontrZapominanie.zapomnijKontrahenta(connDoc, kontrId, lDANIE.getFieldStringValue("Nazwa"), false);
	                        }
	                    }
                    }
                }

                lKontrSklep.setKontrId(kontrId);
                lKontrSklep.setSklepId(pSklepId);
                lKontrSklep.setSklepKontrId(UdrFactory.getKeyIdAsInt(lDANIE
                        .getFieldObjectValue("KontrId")));

                // najpierw sprawdza czy jest ograniczenie replikacji
                // staly klient, pod ktorego replikujemy
                String kodKarty = "";
                int klDostawca = 0;
                int klProducent = 0;
                int klCzyKartaLoj = 0;

                if (lDANIE.hasField("KodKarty"))
                    kodKarty = lDANIE.getFieldStringValue("KodKarty");
                klDostawca = lDANIE.getFieldIntegerValue("Dostawca");
                klProducent = lDANIE.getFieldIntegerValue("Producent");
                if (lDANIE.hasField("CzyKartaLoj"))
                    klCzyKartaLoj = lDANIE.getFieldIntegerValue("CzyKartaLoj");

                // Personal data is cleared after linking, so the lookups above still saw the full
                // data.
                if (czyOgraniczenieReplikacjiStalychKlientowDla(kodKarty, klDostawca, klProducent, klCzyKartaLoj)) {
                    // czysci dane osobowe stalego klienta przed zapisem
                    czyscOsoboweDaneStalegoKlienta(lKontrSklep);
                }

                lKontrSklep.store(true, connDoc, false);

                // The sets below hold the rows that existed before the update. Each incoming row
                // removes its key, and whatever is left is deleted afterwards. Null means the
                // section was absent, and then nothing is deleted. An empty incoming table deletes
                // all rows.
                HashSet<Integer> zakTypOs = null;
        		// jesli mozemy to synchronizujemy typy os. dla kontrahenta
        		if (Pcm72SklepKthTypOs.isExistsTable() && (lDANIE.hasField("KthTypOs")) && (lDANIE.getFieldObjectValue("KthTypOs") != null)) {
                    // stworz listewke tego co jest
                    zakTypOs = new HashSet<Integer>();
                    UdrClosableIterator it = Pcm72SklepKthTypOs.wczytajDlaKontr(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), false);
                    while (it.next()) {
                        zakTypOs.add(UdrFactory.getValueAsInteger(it.getCurrentValue().getFieldObjectValue("SklepTypOsId")));
                    }
                    // Each iterator is closed before writes on the same connection.
                    it.close();
        		
        			UdrTable lDanie = lDANIE.getFieldTableValue("KthTypOs");
        			for (int l = 0; l < lDanie.getCount(); l++) {
        				lDANIE1 = (UdrStruct) (lDanie.getValue(l));
        				Pcm72SklepKthTypOs x = new Pcm72SklepKthTypOs(lDANIE1);
        				
        				x.setSklepId(pSklepId);
        				x.setSklepKontrId(UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("KontrId")));
        				x.setSklepTypOsId(UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("TypOsId")));
        				x.store(true, connDoc, false);
        				
        				// The key is the mapped person type ID. A duplicate incoming row simply
        				// stores again.
        				zakTypOs.remove(x.getSklepTypOsId());
        			}
        		}
        		
        		// to samo dla opisow kontrahenta...
        		HashMap<Integer, String> zakKontrOpis = null;
        		if (lDANIE.hasField("KontrOpis")) {
                    // stworz listewke tego co jest
                    zakKontrOpis = new HashMap<Integer, String>();
                    UdrClosableIterator it = Pcm72SklepKontrOpis.wczytajOpisy(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), false);
                    while (it.next()) {
                        zakKontrOpis.put(it.getCurrentValue().getFieldIntegerValue("Znaczenie"), "1");
                    }
                    it.close();
                
					UdrTable lKontrOpis = lDANIE.getFieldTableValue("KontrOpis");
					for (int l2 = 0; l2 < lKontrOpis.getCount(); l2++) {
						lDANIE2 = (UdrStruct) (lKontrOpis.getValue(l2));
						Pcm72SklepKontrOpis lKontrOpis1 = new Pcm72SklepKontrOpis(lDANIE2);
						
						lKontrOpis1.setSklepId(pSklepId);
						lKontrOpis1.setSklepKontrId(UdrFactory.getKeyIdAsInt(lDANIE2.getFieldObjectValue("KontrId")));
						lKontrOpis1.store(true, connDoc, false);
						
						// Descriptions are keyed only by Znaczenie, so one row per meaning is
						// assumed.
						zakKontrOpis.remove(Integer.valueOf(lKontrOpis1.getZnaczenie()));
					}
        		}
				
				// to samo dla produktow dostawcy...
				HashMap<Integer, String> zakDostawca = null;
        		if (lDANIE.hasField("KontrDostawca")) {
                    // stworz listewke tego co jest
        			zakDostawca = new HashMap<Integer, String>();
                    UdrClosableIterator it = Pcm72SklepDost.wczytajDost(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), false);
                    while (it.next()) {
                    	zakDostawca.put(it.getCurrentValue().getFieldIntegerValue("SklepTowId"), "1");
                    }
                    it.close();
					
					UdrTable lKontrSklDost = lDANIE.getFieldTableValue("KontrDostawca");
					for (int l1 = 0; l1 < lKontrSklDost.getCount(); l1++) {
						lDANIE1 = (UdrStruct) (lKontrSklDost.getValue(l1));
						lSklepDost = new Pcm72SklepDost(lDANIE1);
						lSklepDost.setSklepId(pSklepId);
						lSklepDost.setSklepKontrId(UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("KontrId")));
						lSklepDost.setSklepTowId(UdrFactory.getKeyIdAsInt(lDANIE1.getFieldObjectValue("TowId")));
						lSklepDost.store(true, connDoc, false);
						
						// Supplier rows are keyed by the store product ID.
						zakDostawca.remove(Integer.valueOf(lSklepDost.getSklepTowId()));
					}
        		}
				
				// skasuj tych co niet ma
				if (zakTypOs!= null) {
					Iterator<Integer> it = zakTypOs.iterator();
					while (it.hasNext()) {
						Pcm72SklepKthTypOs.usun(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), it.next(), false);
					}
				}
				
				// skasuj tych co niet ma
				if (zakKontrOpis != null) {
					Iterator<Integer> it = zakKontrOpis.keySet().iterator();
					while (it.hasNext()) {
						Pcm72SklepKontrOpis.usunOpis(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), it.next(), false);
					}
				}

				// skasuj tych co niet ma
				if (zakDostawca != null) {
					Iterator<Integer> it = zakDostawca.keySet().iterator();
					while (it.hasNext()) {
						Pcm72SklepDost.usunDost(connDoc, pSklepId, lKontrSklep.getSklepKontrId(), it.next(), false);
					}
				}
            }
            // The commit happens only after every record and its deletions succeed.
            connDoc.commitTransaction();
        } catch (Throwable e) {
            // Throwable is caught so that errors as well as exceptions roll back before the
            // connection is released.
            connDoc.rollbackTransaction();
            String komunikat = "[TKK1Db.zapiszKontrahentaZeSklepuPelneDane] ";
            if (lKontrSklep != null) {
                komunikat += " SklepId=" + lKontrSklep.getSklepId();
                komunikat += " SklepKontrId=" + lKontrSklep.getSklepKontrId();
                komunikat += " KontrId=" + lKontrSklep.getKontrId();
            }
            komunikat += "\r\n" + e.getMessage();
            throw new Exception(komunikat, e);
        } finally {
            // The connection is always released, after either commit or rollback.
            connDoc.release();
        }
    }

}
