package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KursWaluty;
import pl.com.galnolix.pcm72db.Pcm72SklepDokPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepParBon;
import pl.com.galnolix.pcm72db.Pcm72SklepParPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepParWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepParagon;
import pl.com.galnolix.pcm72db.Pcm72SklepPozPar;
import pl.com.galnolix.pcm72db.Pcm72SklepPozParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPar;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozParSzczeg;
import pl.com.galnolix.pcm72db.TPcmVat;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TKK1Db  {
	
	private boolean locIsObslugaKontLoj = false;
	private ISqlDatabase locDb = null;

	private void zapiszSklepParPunktyZeSklepu(ISqlDbResource afResource,  boolean afStored, Pcm72SklepParagon afParagon, UdrStruct afUdrParagon) throws Exception {
		ArrayList<Pcm72SklepParPunkty> myPunktyList = new ArrayList<Pcm72SklepParPunkty>();
		HashMap<String, Pcm72SklepParPunkty> punktyMap = new HashMap<String, Pcm72SklepParPunkty>();		

		if(afStored)
			myPunktyList = Pcm72SklepParPunkty.wczytajPunktyParagonu(afResource, afParagon.getSklepId(), afParagon.getSklepParId(), false);
						
		boolean isPunktyGdzieCentrala = false;
		INumber sumaPktMy = TNumbersFactory.ZERO;
		INumber sumaPktKorekta = TNumbersFactory.ZERO;
		INumber sumaPktSklep = TNumbersFactory.ZERO;		
		for(int i=0; i < myPunktyList.size(); i++) {
			Pcm72SklepParPunkty mojPktPar = (Pcm72SklepParPunkty)myPunktyList.get(i);
			sumaPktMy = sumaPktMy.add(mojPktPar.getKwota());
			punktyMap.put(mojPktPar.getIdAsHash(), mojPktPar);
			if(mojPktPar.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala)
				isPunktyGdzieCentrala = true;
		}
		// When any stored point row is marked as entered centrally, the store's point rows are
		// ignored entirely and the stored ones are left untouched.
		if(!isPunktyGdzieCentrala) {
			UdrTable dokPunktyPar = afUdrParagon.getFieldTableValue("SklepParPunkty");
			for(int i=0; i < dokPunktyPar.getCount(); i++) {
				UdrStruct dokPunktyElem = (UdrStruct)dokPunktyPar.getValue(i);
				Pcm72SklepParPunkty punktyElem = new Pcm72SklepParPunkty(dokPunktyElem);
				punktyElem.setSklepId(afParagon.getSklepId());
				punktyElem.setSklepParId(afParagon.getSklepParId());
				punktyElem.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);				
				punktyElem.store(true, afResource, false);								
				// Rows the store sent again are taken out of the map, so whatever remains
				// afterwards belongs to earlier sends only and is deleted below.
				punktyMap.remove(punktyElem.getIdAsHash());
				sumaPktSklep = sumaPktSklep.add(punktyElem.getKwota());
			}
			
			// punkty, ktorych sklep juz nie przyslal, sa usuwane
			Iterator<Pcm72SklepParPunkty> mapIt = punktyMap.values().iterator();
			while(mapIt.hasNext()) {
				Pcm72SklepParPunkty punktyElem = mapIt.next();
				Pcm72SklepParPunkty.usunPunkty(afResource, punktyElem.getSklepId(), punktyElem.getSklepParId(), punktyElem.getTyp(), punktyElem.getGdzie(), false);
			}
						
			if(!czyDataSprzedInicjacjiPunktow(afParagon.getDataCzas())) {
				// Only a receipt with a card code and type 0 or 1 changes a customer's points;
				// other types keep their point rows but never touch a balance.
				if(afParagon.getKodKarty().length() != 0 && (afParagon.getTypPar() == 0 || afParagon.getTypPar() == 1)) {
					INumber sumaPktDodac = sumaPktSklep.subtract(sumaPktMy);				
					Integer wKontrahentId = Pcm72Kontrahent.checkByKodKarty(afResource, afParagon.getKodKarty(), false, false, null);
					if(wKontrahentId != null && 
						(!sumaPktDodac.isZero() || !sumaPktKorekta.isZero())) {
						int sec = afParagon.getDataCzas().getHour()*3600+afParagon.getDataCzas().getMinute()*60+afParagon.getDataCzas().getSecond();
						// Whether the points count as earned or only as an opening balance depends
						// on the customer and on the sale time in seconds since midnight. Example:
						// 14:05:30 gives 14*3600+5*60+30 = 50730.
						boolean dodajPunktyLoj = czyDodawacPunktyLoj(afResource, wKontrahentId, afParagon.getDataCzas().asDateOnly(), sec);
						if(!sumaPktDodac.isZero()) {																
							if(dodajPunktyLoj)
								Pcm72Kontrahent.dodajPunkty(afResource, wKontrahentId, sumaPktDodac, false);
							else
								Pcm72Kontrahent.dodajStanPoczPunktow(afResource, wKontrahentId, sumaPktDodac, false);
						}
						if(!sumaPktKorekta.isZero()) {
							INumber nSumaPktKorekta = sumaPktKorekta.negate();
							if(dodajPunktyLoj)
								Pcm72Kontrahent.dodajPunkty(afResource, wKontrahentId, nSumaPktKorekta, false);
							else
								Pcm72Kontrahent.dodajStanPoczPunktow(afResource, wKontrahentId, nSumaPktKorekta, false);
						}													
					}
				}				
			}
		}			
	}
	
	
	private void zapiszSklepParPunktyZeSklepuKontaLoj(ISqlDbResource afResource,  boolean afStored, Pcm72SklepParagon afParagon, UdrStruct afUdrParagon) throws Exception {
		ArrayList<Pcm72SklepParPunkty> myPunktyList = new ArrayList<Pcm72SklepParPunkty>();
		HashMap<String, Pcm72SklepParPunkty> punktyMap = new HashMap<String, Pcm72SklepParPunkty>();		

		if(afStored)
			myPunktyList = Pcm72SklepParPunkty.wczytajPunktyParagonu(afResource, afParagon.getSklepId(), afParagon.getSklepParId(), false);
						
		boolean isPunktyGdzieCentrala = false;
		for(int i=0; i < myPunktyList.size(); i++) {
			Pcm72SklepParPunkty mojPktPar = (Pcm72SklepParPunkty)myPunktyList.get(i);
			punktyMap.put(mojPktPar.getIdAsHash(), mojPktPar);
			if(mojPktPar.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala)
				isPunktyGdzieCentrala = true;
		}
		if(!isPunktyGdzieCentrala) {
			UdrTable dokPunktyPar = afUdrParagon.getFieldTableValue("SklepParPunkty");
			for(int i=0; i < dokPunktyPar.getCount(); i++) {
				UdrStruct dokPunktyElem = (UdrStruct)dokPunktyPar.getValue(i);
				Pcm72SklepParPunkty punktyElem = new Pcm72SklepParPunkty(dokPunktyElem);
				punktyElem.setSklepId(afParagon.getSklepId());
				punktyElem.setSklepParId(afParagon.getSklepParId());
				punktyElem.setGdzie(Pcm72SklepDokPunkty.sdpGdzieSklep);				
				punktyElem.store(true, afResource, false);								
				punktyMap.remove(punktyElem.getIdAsHash());
			}

			Iterator<Pcm72SklepParPunkty> mapIt = punktyMap.values().iterator();
			while(mapIt.hasNext()) {
				Pcm72SklepParPunkty punktyElem = mapIt.next();
				Pcm72SklepParPunkty.usunPunkty(afResource, punktyElem.getSklepId(), punktyElem.getSklepParId(), punktyElem.getTyp(), punktyElem.getGdzie(), false);
			}
		}
		
		if(afUdrParagon.hasField("SklepRegulaPar") && Pcm72SklepRegulaPar.isExistsTable()) {
			// Unlike the method above, this check is given the sale date only, without the time.
			if(!czyDataSprzedInicjacjiPunktow(afParagon.getDataCzas().asDateOnly())) {
				HashMap<String, Pcm72SklepRegulaPar> paragonRegulaPunktowaMap = new HashMap<String, Pcm72SklepRegulaPar>();
				HashMap<Integer, INumber> sumaMapCentrKontoLoj = new HashMap<Integer, INumber>();
				HashMap<Integer, INumber> sumaMapSklepKontoLoj = new HashMap<Integer, INumber>();
				boolean isRegulaPunktowaMyParagon = false;
				
				if(afStored) {
					ArrayList<Pcm72SklepRegulaPar> myPunktyRegulaList = Pcm72SklepRegulaPar.wczytajDlaDok(afResource, afParagon.getSklepId(), afParagon.getSklepParId(), false);
					
					for(int i=0; i < myPunktyRegulaList.size(); i++) {
						Pcm72SklepRegulaPar mojRegulaElem = (Pcm72SklepRegulaPar)myPunktyRegulaList.get(i);						
						
						// A stored point rule of type 18, or a point rule with option 2 or a
						// negative rule id, protects the whole receipt. The store's rows are then
						// saved only into free positions, and no account balance is changed.
						if((czyRegulaPunktowaPcm(mojRegulaElem.getTypReguly()) ||
								(mojRegulaElem.getTypReguly() != null && mojRegulaElem.getTypReguly().intValue() == 18)) && 
								(mojRegulaElem.getOpcja().intValue() == 2 ||
								mojRegulaElem.getSklepRegulaId().intValue() < 0)) {
							isRegulaPunktowaMyParagon = true;
						}
	
						// The key is rule id and position joined by a colon, for example "5:2".
						// Stored rows, the search for a free position and the removal of rows the
						// store sent again all have to build it in exactly this form.
						paragonRegulaPunktowaMap.put(Integer.toString(mojRegulaElem.getSklepRegulaId().intValue())+":"+
								Integer.toString(mojRegulaElem.getKolejnosc().intValue()), mojRegulaElem);	
						
						// Here the centrally stored values are added up per account, for receipt
						// types 0 and 1 only. This is the baseline that the store's new totals are
						// compared with below.
						if(mojRegulaElem.getCentrRegulaId() != null && 							 
							(afParagon.getTypPar() == 0 || afParagon.getTypPar() == 1) &&
							czyRegulaPunktowaPcm(mojRegulaElem.getTypReguly()) &&
							mojRegulaElem.getKontoId() != null) {
							
							INumber sumKonto = sumaMapCentrKontoLoj.get(mojRegulaElem.getKontoId());
							if(sumKonto == null)
								sumKonto = TNumbersFactory.ZERO;
							sumKonto = sumKonto.add(mojRegulaElem.getWartosc());
							sumaMapCentrKontoLoj.put(mojRegulaElem.getKontoId(), sumKonto);
						}
					}					
				}

				UdrTable dokRegulaPunktowaPar = afUdrParagon.getFieldTableValue("SklepRegulaPar");
				for(int i=0; i < dokRegulaPunktowaPar.getCount(); i++) {				
					UdrStruct dokRegulaElemUdr = (UdrStruct)dokRegulaPunktowaPar.getValue(i);
					Pcm72SklepRegulaPar regulaElem = new Pcm72SklepRegulaPar(dokRegulaElemUdr);
					Integer centrRegulaId = null;
					if(dokRegulaElemUdr.getFieldObjectValue("CentrRegulaId") != null)
						centrRegulaId = UdrFactory.getKeyIdAsInt(dokRegulaElemUdr.getFieldObjectValue("CentrRegulaId"));
					
					boolean isRegulaPunktowa = false;
					if(dokRegulaElemUdr.hasField("TypReguly") && dokRegulaElemUdr.getFieldObjectValue("TypReguly") != null) {
						isRegulaPunktowa = czyRegulaPunktowaPcm(dokRegulaElemUdr.getFieldIntegerValue("TypReguly"));
					}
										
					// The central account is taken only from the store account looked up for this
					// store. If that account is not found, the row has no account and adds nothing
					// to any balance.
					regulaElem.setKontoId(null);
					Integer sklepKontoId = null;
					if(dokRegulaElemUdr.getFieldObjectValue("SklepKontoId") != null) {
						sklepKontoId = UdrFactory.getKeyIdAsInt(dokRegulaElemUdr.getFieldObjectValue("SklepKontoId"));
						Pcm72SklepKontoLoj sklepKontoLoj = Pcm72SklepKontoLoj.wczytajWgId(afResource, afParagon.getSklepId(), sklepKontoId, false);
						if(sklepKontoLoj != null)
							regulaElem.setKontoId(sklepKontoLoj.getKontoId());
					}
					
					regulaElem.setSklepId(afParagon.getSklepId());
					regulaElem.setSklepParId(afParagon.getSklepParId());
					regulaElem.setCentrRegulaId(centrRegulaId);
					regulaElem.setSklepKontoId(sklepKontoId);

					// When the receipt is protected, the store's point rules are not stored at
					// all, and other rules move forward to the first position not held by a
					// protected point rule.
					if(!isRegulaPunktowa || !isRegulaPunktowaMyParagon) {
						// szukanie wolnej kolejnosci, nie zajetej przez chroniona regule punktowa
						int kolejnoscCzysc = regulaElem.getKolejnosc();				
						// The search gives up after 1000 steps. If every one of those positions is
						// protected, the row keeps the position it came with.
						for(int idx=0; idx < 1000; idx++) {
							Pcm72SklepRegulaPar mojRegulaElem = (Pcm72SklepRegulaPar)paragonRegulaPunktowaMap.get(
									Integer.toString(regulaElem.getSklepRegulaId().intValue())+":"+
									Integer.toString(kolejnoscCzysc));	
							if(mojRegulaElem == null || !czyRegulaPunktowaPcm(mojRegulaElem.getTypReguly()) ||
								(mojRegulaElem.getSklepRegulaId().intValue() >= 0 && mojRegulaElem.getOpcja().intValue() != 2))
							{
								regulaElem.setKolejnosc(kolejnoscCzysc);									
								break;
							}					
							kolejnoscCzysc++;
						}
						regulaElem.store(true, afResource, false);
					}
					if(!isRegulaPunktowaMyParagon && (afParagon.getTypPar() == 0 || afParagon.getTypPar() == 1) &&
							regulaElem.getKontoId() != null) {
						INumber sumKonto = sumaMapSklepKontoLoj.get(regulaElem.getKontoId());
						if(sumKonto == null)
							sumKonto = TNumbersFactory.ZERO;							
						sumKonto = sumKonto.add(regulaElem.getWartosc());
						sumaMapSklepKontoLoj.put(regulaElem.getKontoId(), sumKonto);
					}
					// Removal uses the position after the search, so a protected row that sat at
					// the original position stays in the map. The loop below never deletes
					// protected rows.
					paragonRegulaPunktowaMap.remove(Integer.toString(regulaElem.getSklepRegulaId().intValue())+":"+
						Integer.toString(regulaElem.getKolejnosc().intValue()));
					
				}
				Iterator<Pcm72SklepRegulaPar> mapIt = paragonRegulaPunktowaMap.values().iterator();
				while(mapIt.hasNext()) {
					Pcm72SklepRegulaPar regulaElem = mapIt.next();
					if(!czyRegulaPunktowaPcm(regulaElem.getTypReguly()) ||
							(regulaElem.getSklepRegulaId().intValue() >= 0 && regulaElem.getOpcja().intValue() != 2)) {
						Pcm72SklepRegulaPar.usun(afResource, regulaElem.getSklepId(), regulaElem.getSklepParId(),
								regulaElem.getSklepRegulaId() , regulaElem.getKolejnosc(), false);					
					}
				}
				
				// Each account is moved by the store total minus the central total. Example:
				// central 30 and store 25 give -5. An account present only centrally has its
				// points taken back in full, and the second loop adds accounts that only the store
				// has.
				if(!isRegulaPunktowaMyParagon && afParagon.getKodKarty().length() != 0 && (afParagon.getTypPar() == 0 || afParagon.getTypPar() == 1)) {
					Iterator<Integer> kontoLojIt = sumaMapCentrKontoLoj.keySet().iterator();
					while(kontoLojIt.hasNext()) {
						Integer kontoId = kontoLojIt.next();
						INumber mySumaLoj = sumaMapCentrKontoLoj.get(kontoId);
						INumber sklepSumaLoj = (INumber)sumaMapSklepKontoLoj.get(kontoId);
						if(sklepSumaLoj == null) sklepSumaLoj = TNumbersFactory.ZERO;
						if(!mySumaLoj.equals(sklepSumaLoj)) {
							INumber saldoKonto = sklepSumaLoj.subtract(mySumaLoj);
							Pcm72KontoLoj.dodajPunkty(afResource, kontoId, saldoKonto, false);
						}
						// Accounts already settled are taken out, so the second loop does not
						// count them twice.
						sumaMapSklepKontoLoj.remove(kontoId);
					}
					kontoLojIt = sumaMapSklepKontoLoj.keySet().iterator();
					while(kontoLojIt.hasNext()) {
						Integer kontoId = kontoLojIt.next();
						INumber sklepSumaLoj = (INumber)sumaMapSklepKontoLoj.get(kontoId);
						Pcm72KontoLoj.dodajPunkty(afResource, kontoId, sklepSumaLoj, false);
					}
				}				
			}
		}
	}

	/**
	 * Saves one receipt sent by a store, with all its child tables, in a single transaction. A
	 * receipt that is sent again replaces the child rows stored earlier. After a successful
	 * commit, the last receipt id for the store is recorded.
	 */
	public void zapiszSklepParagonZeSklepu(UdrStruct afParagon) throws Exception {
		Pcm72SklepParagon sklepParagon = new Pcm72SklepParagon(afParagon);
		// The store id in the message is the store's own id; it is mapped to the central store id
		// before anything is written.
		sklepParagon.setSklepId(getSklepWgSklepu(UdrFactory.getKeyIdAsInt(afParagon.getFieldObjectValue("SklepId"))).getSklepId());
		sklepParagon.setCentrEksportFK(0);
		
		ISqlDbResource dbResource = locDb.getSingleResource();
		try {
			dbResource.startTransaction();
			boolean wasStored = sklepParagon.store(true, dbResource, false);
			
			// Positions stored earlier are collected by order number. Any that the store no longer
			// sends are deleted after the new ones are saved.
			HashMap<Integer, String> kolejnoscMap = new HashMap<Integer, String>();
			
			UdrClosableIterator udrIt = Pcm72SklepPozPar.wczytajPozycje(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
			while(udrIt.next()) {
				UdrStruct udrElem = udrIt.getCurrentValue();
				kolejnoscMap.put(udrElem.getFieldIntegerValue("Kolejnosc"), "1");							
			}
			udrIt.close();
			UdrTable dokParPoz = afParagon.getFieldTableValue("SklepPozPar");
			for(int i=0; i < dokParPoz.getCount(); i++) {
				UdrStruct dokParPozElemUdr = (UdrStruct)dokParPoz.getValue(i);
				Pcm72SklepPozPar dokParPozElem = new Pcm72SklepPozPar(dokParPozElemUdr);
				dokParPozElem.setSklepId(sklepParagon.getSklepId());
				dokParPozElem.store(wasStored, dbResource, false);					
				kolejnoscMap.remove(Integer.valueOf(dokParPozElem.getKolejnosc()));
			}
			Iterator<Integer> mapIt = kolejnoscMap.keySet().iterator();
			while(mapIt.hasNext()) {
				Pcm72SklepPozPar.usunPozycje(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), mapIt.next(), false);
			}
			
			// The points handling runs after the positions are saved and before the child tables
			// below, all inside the same transaction.
			if(locIsObslugaKontLoj)
				zapiszSklepParPunktyZeSklepuKontaLoj(dbResource, wasStored, sklepParagon, afParagon);
			else
				zapiszSklepParPunktyZeSklepu(dbResource, wasStored, sklepParagon, afParagon);
						
			if(afParagon.hasField("SklepParWaluta")) {
				UdrTable dokParWal = afParagon.getFieldTableValue("SklepParWaluta");				
				// Currency, voucher and detail rows are deleted and inserted again rather than
				// matched row by row. Because of this, their store calls always pass false.
				if(wasStored)
					Pcm72SklepParWaluta.usunWszystkoDlaParagonu(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
				for(int i=0; i < dokParWal.getCount(); i++) {
				UdrStruct dokParWalElemUdr = (UdrStruct)dokParWal.getValue(i);
				Pcm72SklepParWaluta dokParWalElem = new Pcm72SklepParWaluta(dokParWalElemUdr);
				dokParWalElem.setSklepId(sklepParagon.getSklepId());			
				dokParWalElem.store(false, dbResource, false);			
				}
			}
			if(afParagon.hasField("SklepParBon")) {
				UdrTable dokParBon = afParagon.getFieldTableValue("SklepParBon");				
				if(wasStored)
					Pcm72SklepParBon.usunWszystkoDlaParagonu(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
				for(int i=0; i < dokParBon.getCount(); i++) {
				UdrStruct dokParBonElemUdr = (UdrStruct)dokParBon.getValue(i);
				Pcm72SklepParBon dokParBonElem = new Pcm72SklepParBon(dokParBonElemUdr);
				dokParBonElem.setSklepId(sklepParagon.getSklepId());			
				dokParBonElem.store(false, dbResource, false);			
				}
			}

			UdrTable dokParSzczeg = afParagon.getFieldTableValue("SklepPozParSzczeg");				
			if(wasStored)
				Pcm72SklepPozParSzczeg.usunWszystkoDlaParagonu(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
			for(int i=0; i < dokParSzczeg.getCount(); i++) {
				UdrStruct dokParSzczegElemUdr = (UdrStruct)dokParSzczeg.getValue(i);
				Pcm72SklepPozParSzczeg dokParSzczegElem = new Pcm72SklepPozParSzczeg(dokParSzczegElemUdr);
				dokParSzczegElem.setSklepId(sklepParagon.getSklepId());			
				dokParSzczegElem.store(false, dbResource, false);			
			}

			// This table is only written when the message carries it and the database has it.
			if(afParagon.hasField("SklepRegulaPozParSzczeg") && Pcm72SklepRegulaPozParSzczeg.isExistsTable()) {
				if(wasStored)
					Pcm72SklepRegulaPozParSzczeg.usunWszystkie(dbResource, sklepParagon.getSklepId(), sklepParagon.getSklepParId(), false);
				
				UdrTable dokRegulaParSzczeg = afParagon.getFieldTableValue("SklepRegulaPozParSzczeg");				
				for(int i=0; i < dokRegulaParSzczeg.getCount(); i++) {
					UdrStruct dokParSzczegElemUdr = (UdrStruct)dokRegulaParSzczeg.getValue(i);
					Integer centrRegulaId = null;
					if(dokParSzczegElemUdr.hasField("CentrRegulaId") && dokParSzczegElemUdr.getFieldObjectValue("CentrRegulaId") != null)
						centrRegulaId = UdrFactory.getKeyIdAsInt(dokParSzczegElemUdr.getFieldObjectValue("CentrRegulaId"));
					Pcm72SklepRegulaPozParSzczeg dokParSzczegElem = new Pcm72SklepRegulaPozParSzczeg(dokParSzczegElemUdr);
					dokParSzczegElem.setSklepId(sklepParagon.getSklepId());
					dokParSzczegElem.setCentrRegulaId(centrRegulaId);
					dokParSzczegElem.store(wasStored, dbResource, false);			
				}
			}


			dbResource.commitTransaction();
			// This is called only after the commit, so a rolled-back receipt never moves the last
			// saved id.
			zapiszLastSklepParId(sklepParagon.getSklepId(), sklepParagon.getSklepParId());
		}
		catch(Throwable e) {
			// Any failure, including a failed commit, rolls back the whole receipt, and the cause
			// is kept in the exception that is rethrown.
			dbResource.rollbackTransaction();
			throw new Exception(e.getMessage(), e);
		}
		finally {
			dbResource.release();
		}
	}
	
	/**
	 * The resource is not released here; the returned iterator is built with true and is expected
	 * to be closed by the caller.
	 */
	public UdrClosableIterator odczytajStawkiVat() throws ESqlDbException {
		UdrClosableIterator udrIt = null;
		try {
			ISqlDbResource dbResource = locDb.getSingleResource();
			udrIt = TPcmVat.readVatAll(dbResource, true);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		return udrIt;
	}

	public UdrClosableIterator odczytajWaluty() throws ESqlDbException {
		try {
			String sql = "select * from Waluta order by WalId";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();			
			ISqlDbResource dbResource = locDb.getSingleResource();
			
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, null, true);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * Returns rates from midnight afIleDni days before today onward. A value of 0 gives today's
	 * rates only.
	 */
	public UdrClosableIterator odczytajKursyWalut(int afIleDni) throws ESqlDbException {
		UdrClosableIterator udrIt = null;
		try {
			IDateTime od = TDateTimeFactory.createDateTime().asDateOnly();
			od.subtractDays(afIleDni);
			ISqlDbResource dbResource = locDb.getSingleResource();
			udrIt = Pcm72KursWaluty.readByDate(dbResource, od, true);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		} catch (EInvalidDateTimeException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		return udrIt;
	}

	/**
	 * Unlike the iterator readers, this one copies every row into a table, so the resource is
	 * released before returning.
	 */
	public UdrTable odczytajKraje() throws ESqlDbException {
		ISqlDbResource dbResource = null;
		TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		try {
			dbResource = locDb.getSingleResource();
			UdrClosableIterator udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, "select * from Kraj order by KrajId", TSqlDbNamedFactory.createEmptyParamList(), null, true);
			while(udrIt.next()) {
				udrTable.addElement(udrIt.getCurrentValue());				
			}
			udrIt.close();
			return udrTable;
		} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
			if(dbResource != null)
				dbResource.release();
		}
	}

	public UdrClosableIterator odczytajFormyPlatnosciPcm() throws ESqlDbException {
		try {
			String sql = "select * from FormaPlatnosci order by FormaPlat";
			ArrayList params = TSqlDbNamedFactory.createEmptyParamList();			
			ISqlDbResource dbResource = locDb.getSingleResource();
			
			return TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, null, true);
		} catch (SqlDbOutOfResourcesException e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}

	/**
	 * The loss types are returned only when the stored change stamp is later than afZmianaData. An
	 * empty stamp, or one that is equal or earlier, sends back an empty table with Odczytano set
	 * to false.
	 */
	public UdrStruct odczytajRodzajeStrat(IDateTime afZmianaData) throws ESqlDbException {
		ISqlDbResource dbResource = null;
		boolean isZmiana = false;
	
		TBasicUdrStruct udrStruct = new TBasicUdrStruct();
		try {
			dbResource = locDb.getSingleResource();

			Pcm72Konfig konfigData = Pcm72Konfig.wczytaj(dbResource, "RodzajeStratMiesa", "Zmiana", false);

			// lista jest odsylana tylko gdy zmieniono ja po podanej dacie
			if(konfigData.getParWartosc().length() > 0) {
				// The stamp is parsed as yyyyMMddHHmmss, for example 20240131153000; a stamp in
				// another form raises an exception, which is rethrown as ESqlDbException.
				IDateTime zmiana = TDateTimeFactory.createDateTime("yyyyMMddHHmmss", konfigData.getParWartosc());
				if(zmiana.compareTo(afZmianaData) > 0) {
					isZmiana = true;
				}
			}
			
			TBaseUdrTable udrTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);	
			if(isZmiana) {
					// This query reads every entry in the group except the change stamp itself.
					String sql = "select * from Konfig where ParGrupa=:dParGrupa and ParNazwa<>:dParNazwa";
					ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
					params.add(TSqlDbNamedFactory.createParam("dParGrupa", "RodzajeStratMiesa"));
					params.add(TSqlDbNamedFactory.createParam("dParNazwa", "Zmiana"));
					
					UdrClosableIterator udrIt = TSqlDbNamedFactory.readIteratorWithRowConv(dbResource, sql, params, null, false);
					while(udrIt.next()) {
						udrTable.addElement(udrIt.getCurrentValue());				
					}
					udrIt.close();
					udrStruct.addBooleanValue("Odczytano", true);
			}
			else {
				udrStruct.addBooleanValue("Odczytano", false);
			}
			udrStruct.addTableValue("RodzajeStrat", udrTable);
		
			return udrStruct; 
		} catch (Exception e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
		finally {
			if(dbResource != null)
				dbResource.release();
		}
	}

}
