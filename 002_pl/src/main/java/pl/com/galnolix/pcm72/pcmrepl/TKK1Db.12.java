package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepDost;
import pl.com.galnolix.pcm72db.Pcm72SklepKartaLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepPowKontLoj;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

// Replication of loyalty accounts, dependent accounts, delivery links and customer links
// between a shop and the central database.
public class TKK1Db {

	private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;
	private IEventJournal locLog = null;
	private Pcm72KonfigCentrala locKonfigCentr = null;
	
	private ISqlDatabase locDb = null;
	/**
	 * Links whose accounts were missing at save time are kept here across calls. This class never
	 * clears the list.
	 */
	private ArrayList<Pcm72SklepPowKontLoj> zalegleSklepPowKontLoj = new ArrayList<>();

	/**
	 * Values sent by the central side. Empty strings and -1 mean "not provided", and the shop's
	 * own values are used instead.
	 */
	private class SklepKontrDaneCentralne {		
		String centrKodKarty = "";
		String centrNazwa = "";
		String centrUlica = ""; 
		String centrKod = ""; 
		String centrMiasto = ""; 
		String centrNip = ""; 
		int centrKontrId = -1;		
		
		ArrayList<String> centrKartyLoj = new ArrayList<>();
	}

	// zapisuje konta loj. ze sklepu razem z ich kartami i powiazaniami kont
	public void zapiszKontoLojZeSklepu(int sklepId, UdrTable kontoLojTab) throws Exception {
		ISqlDbResource tran =  locDb.getSingleResource();
		Pcm72SklepKontoLoj kontoLoj = null;
		try {
			tran.startTransaction();
			// All accounts are written in one transaction. A failure on any record rolls back the
			// whole table and rethrows with the shop and account ids of the last record touched.
			for (int i=0; i<kontoLojTab.getCount(); i++) {
				Integer centralaKontoId = null;
				// It is reset before parsing, so an error message never shows the ids of the
				// previous account.
				kontoLoj = null;
				UdrStruct kontoLojSt = (UdrStruct) kontoLojTab.getValue(i);
				kontoLoj = new Pcm72SklepKontoLoj(kontoLojSt);
				
				Integer sklepWgSklepuId = getIntFieldSafe(kontoLojSt, "SklepId");
				if ( (sklepWgSklepuId != null) && (locMapaSklepow != null)  ) { // jest sklep z ktorego replikujemy. Potrzebna translacja ID
					Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(sklepWgSklepuId); // SklepId z PCMa -> SklepId z sklepu
					// sklepId is overwritten on the parameter itself, so every later record in the
					// loop, and the card and link handling below, uses the translated central shop
					// id.
					sklepId = sklepWgSklepu.getSklepId();						  // SklepId z sklepu -> SklepId z centrali
					
					// With the goods-binding restriction turned on, no central account is linked,
					// and the account is stored with a null KontoId.
					if (getCCOgraniczenieWiazaniaTowarow() == false) {
						centralaKontoId = powiazCentralaNaModemachKontoLoj(tran, kontoLojSt, sklepWgSklepu);
					}
				} else { // replikacja CC
					centralaKontoId = powiazKontoLoj(tran, kontoLojSt);
				}
				
				kontoLoj.setKontoId(centralaKontoId);
				kontoLoj.setSklepId(sklepId); 						
				kontoLoj.setSklepKontrId(UdrFactory.getKeyIdAsInt(kontoLojSt.getFieldObjectValue("KontrId")));
				kontoLoj.setSklepKontoId(UdrFactory.getKeyIdAsInt(kontoLojSt.getFieldObjectValue("KontoId")));
				kontoLoj.store(true, tran, false);
				
				HashMap<Integer, String> mapaIdKartJakoKlucze = null;
				if (kontoLojSt.hasField("KartaLoj")) {
					mapaIdKartJakoKlucze = new HashMap<Integer, String>();
					ArrayList<Pcm72SklepKartaLoj> sklepKartaLojArr = Pcm72SklepKartaLoj.wczytajWgKontoId(
																			tran, sklepId, kontoLoj.getSklepKontoId(), false); 
					for (int kk=0; kk<sklepKartaLojArr.size(); kk++) {
						Pcm72SklepKartaLoj kartaLoj = sklepKartaLojArr.get(kk);
						mapaIdKartJakoKlucze.put(kartaLoj.getSklepKartaId(), "1");
					}
					UdrTable kartaLojTab = (UdrTable) kontoLojSt.getFieldTableValue("KartaLoj"); 
					for (int j=0; j<kartaLojTab.getCount(); j++) {
						UdrStruct kartaLojSt = (UdrStruct) kartaLojTab.getValue(j);
						Pcm72SklepKartaLoj kartaLoj = new Pcm72SklepKartaLoj(kartaLojSt);
						kartaLoj.setSklepId(sklepId);						
						kartaLoj.setSklepKontoId(UdrFactory.getKeyIdAsInt(kartaLojSt.getFieldObjectValue("KontoId")));
						kartaLoj.setSklepKartaId(UdrFactory.getKeyIdAsInt(kartaLojSt.getFieldObjectValue("KartaId")));
						kartaLoj.store(true, tran, false);
						
						// Each card that came from the shop is taken out of the map, so the only
						// keys left are cards the shop no longer has.
						mapaIdKartJakoKlucze.remove(kartaLoj.getSklepKartaId());
					}
				}
				// Cards that were stored for this account before but are missing from the incoming
				// list get deleted. If the record has no KartaLoj field the map stays null, so
				// nothing is deleted; an empty KartaLoj table deletes every stored card.
				if (mapaIdKartJakoKlucze != null) {
					for (Integer id : mapaIdKartJakoKlucze.keySet()) 
						Pcm72SklepKartaLoj.usunWgId(tran, sklepId, id, false);	
				}
				
				HashMap<Integer, Pcm72SklepPowKontLoj> mapaIdpowiazanChJakoKlucze = null;				
				if (kontoLojSt.hasField("PowKontLoj")) {
					mapaIdpowiazanChJakoKlucze = Pcm72SklepPowKontLoj.wczytajDlaKontoId(tran, sklepId, kontoLoj.getSklepKontoId(), false);
					UdrTable powKontLojTab = (UdrTable) kontoLojSt.getFieldTableValue("PowKontLoj");
					for (int j=0; j<powKontLojTab.getCount(); j++) {
						UdrStruct powKontLojSt = (UdrStruct) powKontLojTab.getValue(j);
						Pcm72SklepPowKontLoj powKontLoj = new Pcm72SklepPowKontLoj(powKontLojSt);
						powKontLoj.setSklepId(sklepId);						
						
						powKontLoj.setSklepNoweKontoId(UdrFactory.getKeyIdAsInt(powKontLojSt.getFieldObjectValue("NoweKontoId")));
						powKontLoj.setSklepStareKontoId(UdrFactory.getKeyIdAsInt(powKontLojSt.getFieldObjectValue("StareKontoId")));						
						
						Pcm72SklepKontoLoj powiaztyWszedzie = Pcm72SklepKontoLoj.wczytajWgId(tran,  powKontLoj.getSklepId() , powKontLoj.getSklepNoweKontoId(), false);
						Pcm72SklepKontoLoj staryWszedzie = Pcm72SklepKontoLoj.wczytajWgId(tran,  powKontLoj.getSklepId() , powKontLoj.getSklepStareKontoId(), false);
						// The link is stored only when both the new and the old account already
						// exist for this shop. Otherwise it is parked in zalegleSklepPowKontLoj,
						// because the other account may arrive later in this batch or in a later
						// call.
						if ( (powiaztyWszedzie != null) && (staryWszedzie != null) )  
							powKontLoj.store(true, tran, false);
						else
							zalegleSklepPowKontLoj.add(powKontLoj); // brak ktoregos z kont - odkladamy na pozniej
						// The map is keyed by relation type (RodzajPow). A link the shop still
						// sends is removed from it even when it was parked in
						// zalegleSklepPowKontLoj, so the stored copy is not deleted.
						mapaIdpowiazanChJakoKlucze.remove(powKontLoj.getRodzajPow());
					}
				}
				// Links of a type the shop did not resend are deleted. As with cards, a record
				// without PowKontLoj deletes nothing.
				if (mapaIdpowiazanChJakoKlucze != null) {
					for (Object spa : mapaIdpowiazanChJakoKlucze.keySet()) {
						Pcm72SklepPowKontLoj powKontLoj = mapaIdpowiazanChJakoKlucze.get(spa);
						Pcm72SklepPowKontLoj.usun(tran, sklepId, powKontLoj.getSklepNoweKontoId(), powKontLoj.getRodzajPow(), false);
					}
				}								
			}
			tran.commitTransaction();
		} catch (Throwable t) {
			tran.rollbackTransaction();			
			String msg = "[TKK1Db.zapiszKontoLojZeSklepu] ";
			if (kontoLoj!=null) {
				msg += " SklepId=" + kontoLoj.getSklepId();
				msg += " SklepKontoId=" + kontoLoj.getSklepKontoId(); 				
			}
			msg = msg + "\r\n" + t.getMessage();
			throw new Exception(msg, t);
		}
		finally {
			tran.release();
		}	        
	}
	
	public void zapiszDostawceZeSklepu(int sklepId, UdrTable sklepKontDostawcaArr) throws Exception {
		ISqlDbResource tran =  locDb.getSingleResource();
		try {
			tran.startTransaction();
			for (int i=0; i<sklepKontDostawcaArr.getCount(); i++) {
				UdrStruct sklepKontDostawcaSt = (UdrStruct) sklepKontDostawcaArr.getValue(i);
				Integer sklepKontrId = UdrFactory.getKeyIdAsInt(sklepKontDostawcaSt.getFieldObjectValue("KontrId"));				
				
				Integer sklepWgSklepuId = getIntFieldSafe(sklepKontDostawcaSt, "SklepId");
				if ( (sklepWgSklepuId != null) && (locMapaSklepow != null)  ) { // jest sklep z ktorego replikujemy. Potrzebna translacja ID
					Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(sklepWgSklepuId); // SklepId z PCMa -> SklepId z sklepu
					// As in zapiszKontoLojZeSklepu, the parameter is reassigned and stays
					// translated for the following records.
					sklepId = sklepWgSklepu.getSklepId();						  // SklepId z sklepu -> SklepId z centrali
				}		
				
				HashMap<Integer, String> mapaIdKartJakoKlucze = null;
				if (sklepKontDostawcaSt.hasField("KontrDostawca")) {
					mapaIdKartJakoKlucze = new HashMap<Integer, String>();
					UdrClosableIterator iterator = Pcm72SklepDost.wczytajDost(tran, sklepId, sklepKontrId, false);					
						
					while(iterator.next()) {
						UdrStruct kartaLojSt = iterator.getCurrentValue();						
						mapaIdKartJakoKlucze.put(kartaLojSt.getFieldIntegerValue("SklepTowId"), "1");
					}
					// The iterator is closed before the same transaction is used for the stores
					// below. It is not closed if next() throws.
					iterator.close();
					UdrTable kontrDostawcaTab = (UdrTable) sklepKontDostawcaSt.getFieldTableValue("KontrDostawca"); 
					for (int j=0; j<kontrDostawcaTab.getCount(); j++) {
						UdrStruct kartaLojSt = (UdrStruct) kontrDostawcaTab.getValue(j);
						Pcm72SklepDost kartaLoj = new Pcm72SklepDost(kartaLojSt);
						kartaLoj.setSklepId(sklepId);											
						kartaLoj.setSklepKontrId(UdrFactory.getKeyIdAsInt(kartaLojSt.getFieldObjectValue("KontrId")));
						kartaLoj.setSklepTowId(UdrFactory.getKeyIdAsInt(kartaLojSt.getFieldObjectValue("TowId")));
						kartaLoj.store(true, tran, false);	
						mapaIdKartJakoKlucze.remove(Integer.valueOf(kartaLoj.getSklepTowId()));
					}
				}
				// Supplier-goods links that exist in the database but did not come with this
				// contractor are deleted, per contractor. When the KontrDostawca field is absent,
				// nothing is removed.
				if (mapaIdKartJakoKlucze != null) {
					for (Iterator<Integer> it = mapaIdKartJakoKlucze.keySet().iterator(); it.hasNext();)
						Pcm72SklepDost.usunDost(tran, sklepId, sklepKontrId, it.next(), false);	
				}				
			}
			tran.commitTransaction();
		} catch (Throwable t) {
			tran.rollbackTransaction();			
			throw new Exception(t.getMessage(), t);
		}
		finally {
			tran.release();
		}	
	}	
		
	private Integer powiazSklepKontrahenta(ISqlDbResource tran, Pcm72SklepKontrahent sklepKontr, SklepKontrDaneCentralne centr, int modemID, Pcm72Sklep centrSklep, boolean czyNieUsuwacZIstniejacych) throws Exception {
		if (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
			return null;
		
		Integer centrKontrId = null;

		boolean czyAktywnyKontr = true; 		
		if (sklepKontr.getAktywny().intValue() == 0)
			czyAktywnyKontr = false;		
		
		Integer sklepKontrId = sklepKontr.getSklepKontrId(); // id sklepowe
		
		centrKontrId = Pcm72SklepKontrahent.checkBySklepKontrId(tran, centrSklep.getSklepId(), sklepKontrId, false);
		// In this mode only an existing shop-to-central mapping is returned. No matching or
		// creation happens.
		if (czyNieUsuwacZIstniejacych) 
			return centrKontrId;
		
		// The lookup order is: existing shop mapping, then the central id sent along, then the
		// substitute contractor when loyal-customer replication is restricted, then NIP, then card
		// code. The first hit wins.
		if ( (centrKontrId == null) && (centr.centrKontrId != -1) ) {
			centrKontrId = Pcm72Kontrahent.checkByKontrId(tran, centr.centrKontrId, false);
		}												
		
		if ( (centrKontrId == null) && czyOgraniczenieReplikacjiStalychKlientowDla(sklepKontr.getKodKarty(), sklepKontr.getDostawca(), sklepKontr.getProducent(), modemID) ) {
			centrKontrId = Pcm72Kontrahent.checkByKontrId(tran, locKonfigCentr.getReplikacjaStalychKlientowPod(), false);
		}
		
		// sprawdzamy z tym co przyszlo ze sklepu, a potem z zamapowanym KodKarty
		
		// 1. Sprawdzamy na podstawie przeslanego NIP'u czy mamy kontrahenta o tym nip'e
		String nip = "";
		if (centrKontrId == null) {				
			nip = sklepKontr.getNip();
			if (centr.centrNip.length() > 0) 
				nip = centr.centrNip;
			// Only the digits are used to decide whether a search happens. With the valid-NIP
			// option on, fewer than 10 digits skips the NIP search. The raw nip, not the
			// digits-only form, is passed to the lookup.
			String nipDoSzukania = nip.replaceAll("[^0-9]", ""); 
			if (locKonfigCentr.czyReplikacjaKontrTylkoPrawidlowyNIP() && nipDoSzukania.length() < 10 )
				nipDoSzukania = "";
			if (nipDoSzukania.length() > 0) 
				centrKontrId = Pcm72Kontrahent.checkByNIPJednoaktywny(tran, nip, false, false, null, czyAktywnyKontr); 
		}
								
		// 2. Sprawdzamy na podstawie KodKarty czy jest w centralce
		String kodKarty = "";
		if	( centrKontrId == null ) {
			if (locKonfigCentr.czyPowiazanieSklepKontrPoKodKarty() ) {
				// When central loyalty cards are known, they are tried in order and the single
				// card code is ignored. In that branch kodKarty stays "", so the check below
				// depends on nip alone.
				if (centr.centrKartyLoj.size() > 0) {
					for (int ck=0; ck<centr.centrKartyLoj.size(); ck++) {
						centrKontrId = Pcm72Kontrahent.checkByKodKartyJednoaktywny(tran, centr.centrKartyLoj.get(ck), false, false, null, czyAktywnyKontr);
						if (centrKontrId != null) {
							break;
						}
					}
				}
				else {
					kodKarty = sklepKontr.getKodKarty(); 
					if (centr.centrKodKarty.length() > 0) 
						kodKarty = centr.centrKodKarty;
					if (kodKarty.length() > 0) 
						centrKontrId = Pcm72Kontrahent.checkByKodKartyJednoaktywny(tran, kodKarty, false, false, null, czyAktywnyKontr);	
				}
			}
		}				

		// A contractor with neither a NIP nor a card code is never created; at most a match found
		// earlier is returned. Note that nip stays "" whenever an earlier step already found a
		// match.
		if ( (nip.length() == 0) && (kodKarty.length() == 0)  ) // nie zaimportujemy kontrahenta, ktory nie ma zadnego id
			return centrKontrId; 
					
		if ( (centrKontrId == null) && (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe) ) {		
			// jesli nie ma, to dodajemy z modemu
			try {
				Pcm72Kontrahent kontr = new Pcm72Kontrahent(sklepKontr.asUdr());				
				// The id is cleared so that store creates a new central row instead of reusing the
				// shop's id.
				kontr.setKontrId(null);
				if (centr.centrKodKarty.length() > 0) 
					kontr.setKodKarty(centr.centrKodKarty);
				if (centr.centrNazwa.length() > 0) 
					kontr.setNazwa(centr.centrNazwa);
				if (centr.centrNip.length() > 0) 
					kontr.setNip(centr.centrNip);
				if (centr.centrUlica.length() > 0) 
					kontr.setUlica(centr.centrUlica);
				if (centr.centrKod.length() > 0) 
					kontr.setKod(centr.centrKod);
				if (centr.centrMiasto.length() > 0) 
					kontr.setMiasto(centr.centrMiasto);					
				// For restricted loyal customers, personal data is wiped before the row is saved.
				if (czyOgraniczenieReplikacjiStalychKlientowDla(sklepKontr.getKodKarty(), sklepKontr.getDostawca(), sklepKontr.getProducent(), modemID))
					czyscOsoboweDaneStalegoKlienta(kontr);
				kontr.store(false, tran, false);
				centrKontrId = kontr.getKontrId();
			} catch (ESqlDbException e) {
				locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
			}
		}
		return centrKontrId;
	}

	/**
	 * This follows the same order as powiazSklepKontrahenta, but with the non-"Jednoaktywny"
	 * lookups and no activity filter. Central overrides come from the shop record itself.
	 */
	private Integer powiazCentralaNaModemachKontrahenta(ISqlDbResource tran, Pcm72SklepKontrahent sklepKontr, ArrayList<String> centrKartyLoj, Pcm72Sklep sklep) throws Exception {
		if (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.NieTworzyc)
			return null;
		
		Integer centrKontrId = null;

		Integer sklepKontrId = sklepKontr.getKontrId();
		String kodKarty = sklepKontr.getKodKarty();
		String nazwa = sklepKontr.getNazwa();
		String ulica = sklepKontr.getUlica();
		String kod = sklepKontr.getKod(); 
		String miasto = sklepKontr.getMiasto(); 
		String nip = sklepKontr.getNip();
		
		centrKontrId = Pcm72SklepKontrahent.checkBySklepKontrId(tran, sklep.getSklepId(), sklepKontrId, false);

		if (centrKontrId == null) {
			int centrKontrIdZModema = -1; 
			if (sklepKontr.getCentrKontrId() != null)
				centrKontrIdZModema = sklepKontr.getCentrKontrId();
			if (centrKontrIdZModema != -1)
				centrKontrId = Pcm72Kontrahent.checkByKontrId(tran, centrKontrIdZModema, false);			
		}											

		int modemId = 0;
		// modemId is 1 only when central loyalty cards were supplied; otherwise it is 0.
		if (centrKartyLoj != null && centrKartyLoj.size() > 0)
			modemId = 1;
		if ( (centrKontrId == null) && czyOgraniczenieReplikacjiStalychKlientowDla(sklepKontr.getKodKarty(), sklepKontr.getDostawca(), sklepKontr.getProducent(), modemId) ) {
			centrKontrId = Pcm72Kontrahent.checkByKontrId(tran, locKonfigCentr.getReplikacjaStalychKlientowPod(), false);
		}
		
		// sprawdzamy z tym co przyszlo ze sklepu, a potem z zamapowanym KodKarty
		
		// 1. Sprawdzamy na podstawie przeslanego NIP'u czy mamy kontrahenta o tym nip'e
		String nipTemp = "";
		if (centrKontrId == null) {				
			nipTemp = sklepKontr.getNip();
			if (nip.length() > 0)
				nipTemp = nip;
			String nipTempDoSzukania = nipTemp.replaceAll("[^0-9]", "");
			if (locKonfigCentr.czyReplikacjaKontrTylkoPrawidlowyNIP() && nipTempDoSzukania.length() < 10)
				nipTempDoSzukania = "";
			if (nipTempDoSzukania.length() > 0)
				centrKontrId = Pcm72Kontrahent.checkByNIP(tran, nipTemp, false, false, null);		
		}
								
		// 2. Sprawdzamy na podstawie KodKarty czy jest w centralce
		String kodKartyTemp = "";
		if	( centrKontrId == null ) {
			if (locKonfigCentr.czyPowiazanieSklepKontrPoKodKarty() ) {
				// A non-null but empty list skips the card-code search entirely, unlike
				// powiazSklepKontrahenta, which falls back to the single code when its list is
				// empty.
				if (centrKartyLoj != null) {
					for (int ck=0; ck<centrKartyLoj.size(); ck++) {
						centrKontrId = Pcm72Kontrahent.checkByKodKarty(tran, centrKartyLoj.get(ck), false, false, null);
						if (centrKontrId != null)
							break;
					}
				}
				else {
					kodKartyTemp = sklepKontr.getKodKarty(); 
					if (kodKarty.length() > 0)
						kodKartyTemp = kodKarty;
					if (kodKartyTemp.length() > 0)
						centrKontrId = Pcm72Kontrahent.checkByKodKarty(tran, kodKartyTemp, false, false, null);	
				}
			}
		}				

		if ((nipTemp.length() == 0) && (kodKartyTemp.length() == 0))  // nie zaimportujemy kontrahenta, ktory nie ma zadnego id
			return centrKontrId;
					
		if ( (centrKontrId == null) && (locKonfigCentr.czyPowiazaniaKthWReplu() == Pcm72KonfigCentrala.PowiazaniaPrzyReplikacjiZeSklepu.ZIstniejacymiLubZakladacNowe) ) {		
			// jesli nie ma, to dodajemy z modemu
			try {
				Pcm72Kontrahent kontr = new Pcm72Kontrahent(sklepKontr.asUdr());				
				kontr.setKontrId(null);
				if (kodKarty.length() > 0)
					kontr.setKodKarty(kodKarty);
				if (nazwa.length() > 0)
					kontr.setNazwa(nazwa);
				if (nip.length() > 0)
					kontr.setNip(nip);
				if (ulica.length() > 0) 
					kontr.setUlica(ulica);
				if (kod.length() > 0)
					kontr.setKod(kod);
				if (miasto.length() > 0)
					kontr.setMiasto(miasto);					
				if (czyOgraniczenieReplikacjiStalychKlientowDla(sklepKontr.getKodKarty(), sklepKontr.getDostawca(), sklepKontr.getProducent(), modemId))
					czyscOsoboweDaneStalegoKlienta(kontr);
				kontr.store(false, tran, false);
				centrKontrId = kontr.getKontrId();
			} catch (ESqlDbException e) {
				locLog.logEvent(Level.SEVERE, getLogPrefix() + e.getMessage(), e);
			}
		}
		return centrKontrId;
	}	
	
}
