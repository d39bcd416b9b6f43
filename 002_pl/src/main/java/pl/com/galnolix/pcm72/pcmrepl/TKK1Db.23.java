package pl.com.galnolix.pcm72.pcmrepl;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72ProfilPartii;
import pl.com.galnolix.pcm72db.Pcm72SkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepFlagi;
import pl.com.galnolix.pcm72db.Pcm72SklepSkladnikWzorca;
import pl.com.galnolix.pcm72db.Pcm72SklepTowarSkladnika;
import pl.com.galnolix.pcm72db.Pcm72Subsys;
import pl.com.galnolix.pcm72db.Pcm72TowAkcyza;
import pl.com.galnolix.pcm72db.Pcm72TowDodatek;
import pl.com.galnolix.pcm72db.Pcm72TowStraty;
import pl.com.galnolix.pcm72db.Pcm72TowStratyDlaSklepu;
import pl.com.galnolix.pcm72db.Pcm72TowarReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72TowarSkladnika;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Zestawienie operacji na centralnej bazie danych wykonywanych podczas replikacji ze sklepem.
 *
 */
public class TKK1Db {
	
	// obiekty i pola klasy
	private Pcm72TowarReplikowanePola polaTow = null;
	private Pcm72Sklep locSklep = null;
	private Pcm72KonfigCentrala locKonfigCentr = null;
	private ArrayList<Pcm72ProfilPartii> locProfilPartiiTab = null;
	private IEventJournal locLog = null;
	private ISqlDatabase locDb = null;
	
	/**
	 * Odczytuje skladniki zestawow zmodyfikowane od podanej daty.
	 * 
	 * @param dataZm Data modyfikacji, od ktorej odczytywane sa skladniki.
	 * @return Lista skladnikow zestawow.
	 * @throws ESqlDbException
	 */
	public UdrClosableIterator odczytajSkladnikiZestawow(IDateTime dataZm) throws ESqlDbException {
		// Every failure, including a missing table check that throws, is rethrown as
		// ESqlDbException so callers handle a single exception type.
		try {
			//czy istnieja odpowiednie tabele
			if (!Pcm72TowarSkladnika.isExistsTable() || !Pcm72SkladnikWzorca.isExistsTable()) {
				locLog.logEvent(Level.INFO, "Skladniki zestawow nie beda odczytane poniewaz brak tablic w bazie");
				// Missing tables yield an empty iterator rather than null, so the caller's read
				// loop runs zero times and needs no special case.
				return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
			}

			ISqlDbResource conn = locDb.getSingleResource();
			UdrClosableIterator udrStrIt = Pcm72SkladnikWzorca.readSkladnikiByTime(conn, dataZm, locSklep.getSklepId(), true);
			return udrStrIt;
		} catch (Exception ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		}
	}
	
	/**
	 * Zapisuje do bazy centralnej wzorce skladnikow zestawu przeslane ze sklepu
	 * wraz z towarami wchodzacymi w ich sklad.
	 * 
	 * @param sklepId ID Sklepu
	 * @param skladniki Tablica struktur <Pcm72SklepSkladnikWzorca>.
	 * @throws ESqlDbException
	 */
	public void zapiszSkladnikWzorcaZeSklepu(int sklepId, UdrTable skladniki) throws ESqlDbException {
		// Held outside the try so the catch block can roll back and the finally block can release
		// it.
		ISqlDbResource conn = null;
		boolean czyTylkoDodac = true;
		
		try {
			//czy istnieja odpowiednie tabele
			if (!Pcm72SklepSkladnikWzorca.isExistsTable() || !Pcm72SklepTowarSkladnika.isExistsTable()) {
				locLog.logEvent(Level.WARNING, "Import skladnikow zestawu nieudany, brak tablic w bazie");
				return;
			}
			
			// One transaction covers every component in the batch, so a failure on any of them
			// rolls back all components already stored in this call.
			conn = locDb.getSingleResource();
			conn.startTransaction();
			
			for (int idx = 0; idx < skladniki.getCount(); idx++) {
				UdrStruct skladnik = (UdrStruct) skladniki.getValue(idx); 

				// Ids taken from the store are the store's own keys. CentrTowId-side ids stay null
				// when the store sent no central id.
				Integer sklepSkWzId = UdrFactory.getKeyIdAsInt(skladnik.getFieldObjectValue("SkWzId"));
				Integer skWzId = null;
				if (skladnik.getFieldObjectValue("CentrSkWzId") != null)
					skWzId = UdrFactory.getKeyIdAsInt(skladnik.getFieldObjectValue("CentrSkWzId"));

				Integer sklepTowId = UdrFactory.getKeyIdAsInt(skladnik.getFieldObjectValue("TowIdWzorca"));
				
				//tworzenie nowego obiektu Pcm72SklepSkladnikWzorca
				Pcm72SklepSkladnikWzorca skladnik0 = new Pcm72SklepSkladnikWzorca(skladnik);
				skladnik0.setSklepId(sklepId);
				skladnik0.setSklepSkWzId(sklepSkWzId);
				skladnik0.setSklepTowIdWzorca(sklepTowId);
				skladnik0.setSkWzId(skWzId);
				
				// Goods currently saved for this component, keyed by store goods id. Each id the
				// store sends again is removed from the map, and whatever is left afterwards is
				// deleted. For example, saved {5, 7, 9} and sent {5, 9} means 7 is deleted.
				HashMap<Integer,Pcm72SklepTowarSkladnika> poprzTowary = new HashMap<>();
				// This must be read before the new goods are stored, otherwise the map would also
				// hold the rows written in this pass and nothing would be deleted.
				UdrClosableIterator towarStrIt = Pcm72SklepTowarSkladnika.wczytajTowary(conn, skladnik0.getSklepSkWzId(), sklepId, false);
				while (towarStrIt.next()) {
					UdrStruct towarStr = towarStrIt.getCurrentValue();
					Pcm72SklepTowarSkladnika sklepTowarSkladnika = new Pcm72SklepTowarSkladnika(towarStr);
					poprzTowary.put(sklepTowarSkladnika.getSklepTowId(), sklepTowarSkladnika);
				}
				towarStrIt.close();

				//zapis wzorca skladnika
				skladnik0.store(czyTylkoDodac, conn, false); 
		
				//aktualizacja towarow wchodzacych w sklad zestawu
				UdrTable towarSkladnika = skladnik.getFieldTableValue("TowarSkladnika");
				for (int idx2 = 0; idx2 < towarSkladnika.getCount(); idx2++) {
					UdrStruct towarSkladnikaStr = (UdrStruct) towarSkladnika.getValue(idx2);

					Integer towId = UdrFactory.getKeyIdAsInt(towarSkladnikaStr.getFieldObjectValue("TowId"));
					
					//tworzenie nowego obiektu Pcm72SklepTowarSkladnika
					Pcm72SklepTowarSkladnika sklepTowarSkladnika = new Pcm72SklepTowarSkladnika(towarSkladnikaStr);
					sklepTowarSkladnika.setSklepId(sklepId);
					sklepTowarSkladnika.setSklepSkWzId(skladnik0.getSklepSkWzId());
					sklepTowarSkladnika.setSklepTowId(towId);
						
					//update obiektu Pcm72SklepTowarSkladnika
					sklepTowarSkladnika.store(true, conn, false);
					
					// The removal uses the same key the map was filled with (getSklepTowId), so a
					// resent goods id is never deleted below.
					poprzTowary.remove(sklepTowarSkladnika.getSklepTowId());
				}

				//usuniecie towarow, ktorych nie ma juz w skladzie przeslanym ze sklepu
				for (Integer towId : poprzTowary.keySet()) {
					Pcm72SklepTowarSkladnika sklepTowarSkladnika = poprzTowary.get(towId);
					Pcm72SklepTowarSkladnika.usunTowar(conn, skladnik0.getSklepId(), skladnik0.getSklepSkWzId(), sklepTowarSkladnika.getSklepTowId(), false);
				}
			}
			
			conn.commitTransaction();
		} catch (Throwable ex) {
			try {
				// isInTransaction guards against rolling back when the failure came before
				// startTransaction or after commit.
				if (conn != null && conn.isInTransaction())
					conn.rollbackTransaction();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (SqlDbOutOfResourcesException e) {
				e.printStackTrace();
			}
			throw new ESqlDbException(ex.getMessage(), ex);
		} finally {
			if (conn != null)
				conn.release();
		}
	}
	
	public Pcm72Sklep odczytajSklep(int sklepId) throws Exception {
		ISqlDbResource conn = locDb.getSingleResource();
		return Pcm72Sklep.wczytaj(conn, sklepId, false);
	}
	
	/**
	 * Metoda zapisuje do bazy centralnej informacje o konczacej sie replikacji ze sklepu.
	 * 
	 * @param czasOstEksport Czas ostatniego eksportu z centrali.
	 * @param czasOstImport Czas ostatniego importu ze sklepu.
	 * @param czasZgloszImport Czas wymuszonego importu (ustawiany tylko gdy podany).
	 * @param pelnyImport Czy zresetowac flage pelnego importu.
	 * @param czasBOSklep Data BO sklepu.
	 * @param kolejnaKopiaBOWDniu Kolejny numer BO w dniu.
	 * @param numerySeryjneIp Numery seryjne sklepow, dla ktorych zerowana jest flaga pelnego importu.
	 * @throws Exception 
	 */
	public void zapiszCzasyReplikacjiZeSklepu(IDateTime czasOstEksport, IDateTime czasOstImport, IDateTime czasZgloszImport, boolean pelnyImport, IDateTime czasBOSklep, int kolejnaKopiaBOWDniu, UdrTable numerySeryjneIp) throws Exception {
		//odczytywanie sklepu i ustawianie aktualnego czasu po replikacji
		Pcm72Sklep sklep0 = Pcm72Sklep.wczytajWgId(locDb.getSingleResource(), locSklep.getSklepId(), true);

		sklep0.setOstEksport(czasOstEksport);
		//uaktualnienie czasu potwierdzenia eksportu
		sklep0.setPotwEksport(sklep0.getOstEksport());
		sklep0.setOstImport(czasOstImport);
		if (czasZgloszImport != null)
			sklep0.setWymImport(czasZgloszImport);
		
		//zresetowanie flagi pelnego importu
		if (pelnyImport)
			sklep0.setPelnyImport(new Integer(0));
		
		//data BO i kolejny w dniu tylko jezeli ma wartosc
		if (czasBOSklep != null) {
			sklep0.setDataBO(czasBOSklep);
			sklep0.setKolejnyWDniuBO(kolejnaKopiaBOWDniu);
		} else {
			sklep0.setDataBO(null);
			sklep0.setKolejnyWDniuBO(null);
		}
		
		sklep0.store(true, locDb.getSingleResource(), true);

		//zresetowanie flagi pelnego importu dla sklepow o podanych numerach seryjnych
		for (int idx = 0; idx < numerySeryjneIp.getCount(); idx ++) {
			String nrSeryjny = (String)numerySeryjneIp.getValue(idx);
			Pcm72Sklep sklepByNrSeryjny = Pcm72Sklep.wczytajWgNumeruSeryjnego(locDb.getSingleResource(), nrSeryjny, true);
			// An unknown serial number is skipped silently, and the remaining numbers are still
			// processed.
			if(sklepByNrSeryjny != null) {
				sklepByNrSeryjny.setPelnyImport(0);
				sklepByNrSeryjny.store(true, locDb.getSingleResource(), true);
			}
		}
		
		//usuniecie czasu przerwanej sesji (replikacja zakonczona powodzeniem)
		usunCzasPrzerwanejSesji();
	}
	
	/**
	 * Metoda zwraca paczke (do 500) towarow zmienionych po dacie dZmiana, o TowId wiekszym niz dOstTowId,
	 * oznaczonych w SklepFlagi dla sklepu sklepId.
	 * 
	 * @param dZmiana
	 * @param dOstTowId
	 * @param sklepId
	 * @throws ESqlDbException
	 */
	public UdrStruct odczytajTowaryPelneDane(IDateTime dZmiana, int dOstTowId, int sklepId) throws ESqlDbException {
		// Page size. It limits the SklepFlagi subqueries, the SklepFlagi detail query and the loop
		// below.
		int LAYER_TOW_MAKS = 500;
		
		boolean czyOstatnia = false;
		int ostTowId = 0;
		int pominieteTowary = 0;

		String warunki;
		String towarSql;
		String kodDodSql;
		String powiazanieSql;
		String sklepFlagSql;
		String sklepNarzDostSql; 
		String notatkiSql;
		String towWartoscSql;
		String towDodatekSql;
		String towStratySql;
		String towStratyDlaSklepuSql;
		String subsysSql;
		String towAkcyzaSql;

		ArrayList dbParamL = null;
		UdrClosableIterator structIt = null;

		try {
			warunki = " Zmiana > :dZmiana and TowId > :dOstTowId ";
			//gdy istnieje pole ZmianaTylkoCen, filtrujemy po zmianie istotnej
			if (Pcm72SklepFlagi.isFieldZmianaTylkoCen())
				warunki = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";

			String asortNazwaSql = "(select Asort.Nazwa from Asort where Asort.AsId = TT.AsId) as AsortNazwa, ";
			String jmSql = "(select JM.Nazwa from JM where JM.JmId = TT.JmId) as JMNazwa, (select JM.Precyzja from JM where JM.JmId = TT.JmId) as JMPrecyzja";
			// Each occurrence of the warehouse id in the SQL has its own parameter name (dMagId,
			// dMagId1, dMagId2). The same value is bound to all three below.
			String stanSql = "(select StanMin from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId) as StanMin, (select StanMax from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId1) as StanMax";
			String cenaMagSql = "(select CenaMag from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId2) as CenaMag";

			//glówne pola TOWARu
			towarSql = "select TT.*," + asortNazwaSql + jmSql;
			// These columns are appended only when the store has a warehouse, and the dMagId
			// parameters are added under the same condition, so the SQL and the parameter list
			// stay in step.
			if (locSklep.getMagId() != null) {
				//stan min i max
				if (locKonfigCentr.czyReplikacjaStanowMinMaxNaSklepy()) {
					towarSql += "," + stanSql;
				}
				//cena mag
				if (locKonfigCentr.czyNarzucacCeneMagZKartyTowaru()) {
					towarSql += "," + cenaMagSql;
				}
			}

			ISqlDbResource conn = locDb.getSingleResource();
			//podzapytanie wybierajace towary ze zmienionymi flagami sklepu
			String sklepFlagTmp = TSqlDbNamedFactory.limitSql(conn,LAYER_TOW_MAKS,"select TowId from SklepFlagi where TT.TowId=TowId and SklepId = :dSklepId and ("+warunki+") order by TowId");
			
			// Every query here is ordered by TowId, the key field set on the converter, so that
			// detail rows line up with their goods row.
			towarSql 			+= "  from Towar TT where exists ("+sklepFlagTmp+") order by TowId";
			
			kodDodSql 					= "select * from KodDod TT where exists ("+sklepFlagTmp+") order by TowId";
			powiazanieSql 			= "select * from Powiazanie TT where exists ("+sklepFlagTmp+") order by TowId";
			sklepFlagSql			= "select * from SklepFlagi where SklepId = :dSklepId and ("+warunki+") order by TowId";
			// The SklepFlagi detail rows are limited to the same page size and ordering as the
			// goods they belong to.
			sklepFlagSql			= TSqlDbNamedFactory.limitSql(conn,LAYER_TOW_MAKS,sklepFlagSql	);
			conn.release();
			sklepNarzDostSql 	= "select * from SklepNarzDost TT where SklepId = :dSklepId1 and exists ("+sklepFlagTmp+") order by TowId";
			notatkiSql 				= "select * from Notatki TT where exists ("+sklepFlagTmp+") order by TowId";
			towWartoscSql 			= "select * from TowWartosc TT where exists ("+sklepFlagTmp+") order by TowId";
			towDodatekSql 			= "select * from TowDodatek TT where exists ("+sklepFlagTmp+") order by TowId";
			towStratySql						= "select * from TowStraty TT where exists ("+sklepFlagTmp+") order by TowId, IdxRodzStrat";
			towStratyDlaSklepuSql	= "select * from TowStratyDlaSklepu TT where SklepId = :dSklepId1 and exists ("+sklepFlagTmp+") order by TowId, IdxRodzStrat";
			subsysSql = "select * from Subsys TT where exists ("+sklepFlagTmp+") order by TowId";
			towAkcyzaSql = "select * from TowAkcyza TT where exists ("+sklepFlagTmp+") order by TowId";
			
			dbParamL = TSqlDbNamedFactory.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dZmiana",dZmiana.getTime()));
			dbParamL.add(TSqlDbNamedFactory.createParam("dOstTowId",dOstTowId));
			dbParamL.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
			// dSklepId1 is a second name for the same store id, used by the queries that filter
			// SklepId on their outer table as well as in the subquery.
			dbParamL.add(TSqlDbNamedFactory.createParam("dSklepId1",sklepId));
			//stan min i max oraz cena mag
			if (locSklep.getMagId() != null) {
				dbParamL.add(TSqlDbNamedFactory.createParam("dMagId",locSklep.getMagId()));
				dbParamL.add(TSqlDbNamedFactory.createParam("dMagId1",locSklep.getMagId()));
				dbParamL.add(TSqlDbNamedFactory.createParam("dMagId2",locSklep.getMagId()));
			}
		
			TMultisetRowConverter rowConv;
			rowConv = new TMultisetRowConverter(); 
			rowConv.setKeyFields(new String[] {"TowId"});
			
			//otwieramy i dodajemy do konwertera iteratory do tabel zwiazanych
			rowConv.addExtIterator("KodDod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),kodDodSql, dbParamL, null, true));
			rowConv.addExtIterator("Powiazanie", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),powiazanieSql, dbParamL, null, true));
			rowConv.addExtIterator("SklepFlagi", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sklepFlagSql, dbParamL, null, true));
			rowConv.addExtIterator("SklepNarzDost", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sklepNarzDostSql, dbParamL, null, true));
			rowConv.addExtIterator("Notatki", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),notatkiSql, dbParamL, null, true));
			rowConv.addExtIterator("TowWartosc", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towWartoscSql, dbParamL, null, true));
			
			// Optional tables are attached only when they exist, so a goods structure may lack
			// these nested tables on older schemas.
			if (Pcm72TowDodatek.isExistsTable()) {
				rowConv.addExtIterator("TowDodatek", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towDodatekSql, dbParamL, null, true));
			}
			if (Pcm72TowStraty.isExistsTable()) {
				rowConv.addExtIterator("TowStraty", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towStratySql, dbParamL, null, true));
			}
			if (Pcm72TowStratyDlaSklepu.isExistsTable()) {
				rowConv.addExtIterator("TowStratyDlaSklepu", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towStratyDlaSklepuSql, dbParamL, null, true));
			}
			if (Pcm72Subsys.isExistsTable()) {
				rowConv.addExtIterator("Subsys", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),subsysSql, dbParamL, null, true));
			}			
			if (Pcm72TowAkcyza.isExistsTable()) {
				rowConv.addExtIterator("TowAkcyza", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towAkcyzaSql, dbParamL, null, true));
			}
			structIt = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),towarSql, dbParamL, rowConv, true);
			
			TBasicUdrStruct udrStr = new TBasicUdrStruct();
			TBaseUdrTable towarTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while (structIt.next()) {
				UdrStruct towarStr = structIt.getCurrentValue();
				//pomijamy towary, ktore nie powinny trafic do sklepu
				boolean czyFiltrujemy = true;
				// czyFiltrujemy set to false means the goods are left out of the batch but still
				// counted and still advance ostTowId.
				if (locKonfigCentr.czyModulDodPcCenniki()) {
					UdrTable sklepFlagiTab = towarStr.getFieldTableValue("SklepFlagi");
					if (sklepFlagiTab.getCount() > 0) {
						UdrStruct sklepFlagWiersz = (UdrStruct) sklepFlagiTab.getValue(0);
						if (sklepFlagWiersz.hasField("Aktywny") && sklepFlagWiersz.getFieldObjectValue("Aktywny") == null) {
							// -1 stands for "not linked", so a missing or null CentrTowId fails
							// the > 0 test below.
							Integer centrTowId = -1; 
							if (towarStr.hasField("CentrTowId") && towarStr.getFieldIntegerValue("CentrTowId") != null) {
								centrTowId = towarStr.getFieldIntegerValue("CentrTowId");
							}
							if (centrTowId <= 0)	{
								//towar bez ustawionej flagi Aktywny i niepowiazany
								//z towarem z centrali nie jest wysylany do sklepu
								czyFiltrujemy = false;
							}
						}
					}
				}

				// The batch profile name is added only when the central system, not the store,
				// owns the batch profile field.
				if (isObslugaPartii() && locProfilPartiiTab.size() > 0 && polaTow.czyProfilPartii() != Pcm72TowarReplikowanePola.W_SKLEPIE) {
					TBasicUdrStruct udrStr01 = UdrFactory.asBasicUdrStruct(towarStr);
					
					//ustalenie odpowiedniego profilu partii i dodanie jego nazwy do struktury
					int profilPartiiIdx = 0;
					if (udrStr01.hasField("ObslugaPartii") && udrStr01.getFieldObjectValue("ObslugaPartii") != null)
						profilPartiiIdx = udrStr01.getFieldIntegerValue("ObslugaPartii"); 
					// An out-of-range profile index is clamped to the last profile. For example,
					// with 3 profiles a value of 7 gives index 2.
					if (profilPartiiIdx >= locProfilPartiiTab.size())
						profilPartiiIdx = locProfilPartiiTab.size() - 1;
					udrStr01.addStringValue("ProfilPartiiNazwa", locProfilPartiiTab.get(profilPartiiIdx).getNazwa());
					
					towarStr = udrStr01;
				}

					if (czyFiltrujemy) {
						towarTab.addElement(towarStr);
					} else {
						pominieteTowary ++;
					}
				// This advances for skipped goods too, so the next page starts after them instead
				// of returning them again.
				ostTowId = UdrFactory.getKeyIdAsInt(towarStr.getFieldObjectValue("TowId"));
			
				// Stops at 500 kept goods even if more rows were read.
				if (towarTab.getCount() >= LAYER_TOW_MAKS) {
					break;
				}
			}
			
			structIt.close();
			structIt = null;
			
			//sprawdzenie czy jest to ostatnia paczka danych
			if (towarTab.getCount() + pominieteTowary < LAYER_TOW_MAKS) {
				czyOstatnia = true;
			}
			udrStr.addBooleanValue("CzyOstatnia",czyOstatnia);
			udrStr.addTableValue("Towary",towarTab);
			udrStr.addIntegerValue("OstTowId",ostTowId);
			return udrStr;
		} catch (ESqlDbException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (UdrException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} finally {
			if (structIt != null)
				structIt.close();
		}		
	}
	
	/**
	 * Odczytanie paczki (do 500) towarów, ktore maja zmiany tylko w cenie - 
	 * 				[SklepFlagi.ZmianaTylkoCen > dZmiana && 
	 * 				 SklepFlagi.ZmianaIstotna < dZmiana &&
	 * 				 TowId > dOstTowId]
	 * @param dZmiana
	 * @param dOstTowId
	 * @param sklepId
	 * @return
	 * @throws ESqlDbException 
	 */
	public UdrStruct odczytajTowaryTylkoCeny(IDateTime dZmiana, int dOstTowId, int sklepId) throws ESqlDbException {
		int LAYER_TOW_MAKS = 500;
		
		boolean czyOstatnia = false;
		
		String warunki;
		String towarSql;
		String sklepFlagSql;
		
		ArrayList dbParamL = null;
		UdrClosableIterator structIt = null;
		ISqlDbResource conn = null;
		try {
			conn = locDb.getSingleResource();
			// ZmianaIstotna < dZmiana excludes goods with a significant change, which
			// odczytajTowaryPelneDane sends in full, so no goods appear in both.
			warunki = " (ZmianaTylkoCen > :dZmiana and ZmianaIstotna < :dZmiana1) and TowId > :dOstTowId ";
			
			//glówne pola TOWARu
			towarSql = "select TowId, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, CenaOtwarta, Stawka, CKU ";
			//podzapytanie wybierajace towary ze zmienionymi flagami sklepu
			String sklepFlagTmp = TSqlDbNamedFactory.limitSql(conn,LAYER_TOW_MAKS,"select TowId from SklepFlagi where T.TowId=TowId and SklepId = :dSklepId and ("+warunki+") order by TowId ");
			
			towarSql 					+= " from Towar T where exists ("+sklepFlagTmp+") order by TowId";
			sklepFlagSql			= "select * from SklepFlagi where SklepId = :dSklepId and ("+warunki+") order by TowId";
			sklepFlagSql			= TSqlDbNamedFactory.limitSql(conn,LAYER_TOW_MAKS,sklepFlagSql);
			
			dbParamL = TSqlDbNamedFactory.createEmptyParamList();
			dbParamL.add(TSqlDbNamedFactory.createParam("dZmiana",dZmiana.getTime()));
			// dZmiana1 binds the same time as dZmiana for the second occurrence in the condition.
			dbParamL.add(TSqlDbNamedFactory.createParam("dZmiana1",dZmiana.getTime()));
			dbParamL.add(TSqlDbNamedFactory.createParam("dOstTowId",dOstTowId));
			dbParamL.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
		
			TMultisetRowConverter rowConv;
			rowConv = new TMultisetRowConverter(); 
			rowConv.setKeyFields(new String[] {"TowId"});
			
			//dodanie do konwertera iteratora tabeli zwiazanej
			rowConv.addExtIterator("SklepFlagi", TSqlDbNamedFactory.readIteratorWithRowConv(conn,sklepFlagSql, dbParamL, null, false));
			structIt = TSqlDbNamedFactory.readIteratorWithRowConv(conn,towarSql, dbParamL, rowConv, false);
			
			TBasicUdrStruct udrStr = new TBasicUdrStruct();
			TBaseUdrTable towarTab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			
			while (structIt.next()) {
				towarTab.addElement(structIt.getCurrentValue());
				
				if (towarTab.getCount() >= LAYER_TOW_MAKS) {
					break;
				}
			}
			
			structIt.close();
			structIt = null;
			
			//sprawdzenie czy jest to ostatnia paczka danych
			if (towarTab.getCount() < LAYER_TOW_MAKS) {
				czyOstatnia = true;
			}
			udrStr.addBooleanValue("CzyOstatnia",czyOstatnia);
			udrStr.addTableValue("Towary",towarTab);
			return udrStr;
		} catch (ESqlDbException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (UdrException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} finally {
			if (structIt != null)
				structIt.close();
			// This method releases its own connection, because both iterators are opened with the
			// non-owning flag (false) on it.
			if (conn != null)
				conn.release();
		}		
	}
	
	/**
	 * Odczytuje korekty towarow, to jest te rekordy tabeli SklepTowar danego sklepu, gdzie:
	 * 		CentrTowId is null, a TowId nie jest null
	 * 		CentrTowId nie jest null, a TowId is null
	 * 		TowId <> CentrTowId
	 * 		Towar.CKU <> SklepTowar.CKU (Towar.TowId = SklepTowar.TowId)
	 * 
	 * @param sklepId ID danego Sklepu
	 * @return Lista korekt towarowych (iterator)
	 * @throws ESqlDbException
	 */
	public UdrClosableIterator odczytajKorektyTowarow(int sklepId) throws ESqlDbException {
		
		String sql;
		
		try {
			ISqlDbResource conn = locDb.getSingleResource();
			// The subquery is limited to one row so it can be used as a scalar column.
			String kwerendaTopX1 	= TSqlDbNamedFactory.limitSql(conn,1,"select CKU from Towar T where T.TowId = ST.TowId");	
			sql = "select ST.SklepTowId, ST.TowId, ("+kwerendaTopX1+") as CKU ";
			sql += "from SklepTowar ST ";
			sql += "where ST.SklepId = :dSklepId ";
			// A row is a correction when the local and central ids disagree in presence or value,
			// or when the CKU differs from the current Towar.CKU.
			sql += "and   ((ST.CentrTowId is null and ST.TowId is not null) or ";
			sql += "       (ST.CentrTowId is not null and ST.TowId is null) or ";
			sql += "       (ST.CentrTowId is not null and ST.TowId is not null and ST.TowId <> ST.CentrTowId) or ";
			sql += "        exists (select TowId from Towar where TowId = ST.TowId and CKU <> ST.CKU)) ";
			sql += "order by ST.SklepId, ST.SklepTowId";
			
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			
			//wykonanie zapytania
			return TSqlDbNamedFactory.readIteratorWithRowConv(conn, sql, param, null, true);
		} catch (ESqlDbException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} 
	} 
	
	/**
	 * Metoda zwraca artykuly towarow oznaczonych w SklepFlagi dla sklepu o id sklepId.
	 * Parametr dZmiana nie jest uzywany.
	 * 
	 * @param dZmiana
	 * @param sklepId
	 * @throws ESqlDbException
	 */
	public UdrClosableIterator odczytajArtykuly(IDateTime dZmiana, int sklepId) throws ESqlDbException {
		String sql;
		
		try {
			// All articles of goods flagged for this store are returned, regardless of any change
			// time.
			sql = "select *  from Artykul A where exists (select ArtId from Towar T where A.ArtId=T.ArtId and exists (select TowId from SklepFlagi SF where SF.TowId=T.TowId and SklepId = :dSklepId)) order by ArtId";

			//przygotowanie parametrow zapytania
			ArrayList param = TSqlDbNamedFactory.createEmptyParamList();
			param.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
			
			//wykonanie zapytania
			return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(),sql,param,null,true);
		} catch (ESqlDbException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		} catch (SqlDbOutOfResourcesException ex) {
			throw new ESqlDbException( ex.getMessage(), ex);
		}
	}
}
