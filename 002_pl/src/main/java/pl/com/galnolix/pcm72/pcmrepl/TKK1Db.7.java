package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.Pcm72Dok;
import pl.com.galnolix.pcm72db.Pcm72DokKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72Konfig;
import pl.com.galnolix.pcm72db.Pcm72PozDok;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepDok;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoBankowe;
import pl.com.galnolix.pcm72db.Pcm72SklepKontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepPozDok;
import pl.com.galnolix.pcm72db.Pcm72SklepPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SklepRozPrtMag;
import pl.com.galnolix.pcm72db.Pcm72SklepSzczegPrtMag;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TKK1Db {    	

	HashMap<String, Pcm72SklepRozPrtMag> locTmpRozPrtMap = null;
	HashMap<Integer, String> locTmpSzczegPrtMap = null;
	private Pcm72SklepRozPrtMag locErrRozPrtMag = null;
	private HashMap<Integer,TRecMapaSklepow> locMapaSklepow  = null;
  	
	private int locMinUzId = -1;
	private Pcm72Sklep locSklep = null;
	// Obsluga duzych partii ze sklepu
	private boolean locIsObslugaPartii = false;	
    private IEventJournal locLog = null;
    private ISqlDatabase locDb = null;
    
    /**
     * Returns true only when shop documents go to warehouses, the fleet parameter is on, and the
     * document is a WZ whose shop contractor is linked to a central contractor; every other case
     * returns false.
     */
    private boolean czyKopiowacWZDlaKlientaFlotowego(int SklepId, int SklepDokId) throws Exception {
    	    	
    	ISqlDbResource res = null;
    	
    	try {
    		
    		res = locDb.getSingleResource();
    		
    		String wartKonfig = Pcm72Konfig.wczytaj(res, "Centrala", "DokumentySklepoweDoMagazynow", false).getParWartosc();    	    		
    		if (wartKonfig.equalsIgnoreCase("1")) {
    			 
    			if (!Pcm72Konfig.odczytajParametrSerializacji(res, "PcPos7LojalPCFlota", TDateTimeFactory.createDateTime())) {
    				return false;
    			}
    		} else {
    			return false;
    		}
    		
       		Pcm72SklepDok sklepDok = Pcm72SklepDok.wczytaj(res, SklepId, SklepDokId, false);
    		    		
    	    //Tylko WZ
    		if (sklepDok.getTypDok() != 5)
    			return false;
    		
    		if (sklepDok.getSklepKontrId() == null)
    			return false;
    		
    		Pcm72SklepKontrahent sklepKontrahent = Pcm72SklepKontrahent.wczytajById(res, SklepId, sklepDok.getSklepKontrId(), false);
    		
    		if (sklepKontrahent.getKontrId() == null)
    			return false;
    		
    	}  catch (Throwable e) { 
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		if (res != null) res.release();
    	}
		return true;
	}    
    
    public void kopiujDokNaMagazyny(int SklepId, UdrStruct Dok) throws Exception {
    		  
    	// Copying needs a known user and a warehouse set for the shop; if either is missing the
    	// call does nothing.
    	if ( (locMinUzId < 0) || (locSklep.getMagId() == null) ) return;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try {
    		
    		//pokopiowac tylko nowe
    		Integer SklepDokId = UdrFactory.getKeyIdAsInt(Dok.getFieldObjectValue("DokId"));
    		
    		Pcm72SklepDok doKopii = Pcm72SklepDok.wczytaj(res, SklepId, SklepDokId, false);
    		    		
    		// A link row already exists for this shop document, so it was copied before; returning
    		// keeps each shop document from being copied twice.
    		if (doKopii.getDokId() != null) {
    			return;
    		}    			    		
    		
    		Integer CentrWalId = null;    		
    		if (Dok.hasField("CentrWalId")) {
    			if (Dok.getFieldObjectValue("CentrWalId") != null) {
    				CentrWalId = UdrFactory.getKeyIdAsInt(Dok.getFieldObjectValue("CentrWalId"));
    			}
        	}     		   		
    		
    		locLog.logEvent(Level.INFO,"Rozpoczynam kopiowanie dokumentu na magazyn: SklepId=" + Integer.toString(SklepId) + ", SklepDokId=" + SklepDokId);
    		
    		// The header, positions, contractors, breakdown, texts, bank accounts and the link row
    		// are written in one transaction, so a failure leaves no partial copy and no link.
    		res.startTransaction();
    		
    		Integer DokId = Pcm72Dok.copyFromSklepDok(res, SklepId, SklepDokId, locSklep.getMagId(), locMinUzId, CentrWalId, false);
    		
    		// When no central document is created nothing else is copied and no link row is
    		// stored, but the commit and the log still run, and the log shows a null DokId.
    		if (DokId != null) {
    			    		   		
        		Pcm72PozDok.copyFromSklepPozDok(res, SklepId, SklepDokId, DokId, false);
        		
    			Pcm72DokKontr.copyFromSklepDok(res, SklepId, SklepDokId, DokId, false);
    			
    			Pcm72RozbicieDok.copyFromSklepRozbicieDok(res, SklepId, SklepDokId, DokId, false);
    			
    			Pcm72TekstDok.copyFromSklepTekstDok(res, SklepId, SklepDokId, DokId, false);
    			
    			// Bank accounts are copied only when both tables exist, so databases without them
    			// still work.
    			if (Pcm72SklepKontoBankowe.isExistsTable() && Pcm72DokKontoBankowe.isTableExists()) {
    				Pcm72DokKontoBankowe.copyFromSklepDok(res, SklepId, SklepDokId, DokId, false);
    			}
    			    
    			Pcm72SklepDok SklDokKopia = new Pcm72SklepDok();
    			
    			// The link row is stored with only the key and DokId; this row is what the check
    			// above uses to skip documents that were already copied.
    			SklDokKopia.clearChangeFlag();
    			SklDokKopia.setSklepId(SklepId);
    			SklDokKopia.setSklepDokId(SklepDokId);
    			SklDokKopia.setDokId(DokId);
    		    			
    			SklDokKopia.store(true, res, false);
    			
    		}
    		
    		res.commitTransaction();
    		
    		locLog.logEvent(Level.INFO,"Skopiowalem dokument na magazyn: SklepId=" + Integer.toString(SklepId) + ", SklepDokId=" + SklepDokId + " -> DokId=" + DokId);
    		
    	} catch (Throwable e) {
    		if (res.isInTransaction()) res.rollbackTransaction();
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		res.release();
    	}    	
    	
    }   
    
    /**
     * When batch handling is off, an empty IloscTab is returned, so callers always get the table.
     */
    public UdrStruct readIloscRozPrtMag(int SklepId, IDateTime DataOd, IDateTime DataDo) throws ESqlDbException {
    	    	
    	ISqlDbResource sqlRes = null;
    	TBasicUdrStruct res = new TBasicUdrStruct();  
    	
    	try {
    		
    		if (!locIsObslugaPartii) {
    			res.addTableValue("IloscTab", new TBaseUdrTable(UdrStruct.FieldType.STRUCT));
    			return res;
    		}
    		
    		// Rows are grouped by date, so each row gives one date and the count of settlements on
    		// that date within the range.
    		String sql = "select max(data) as DataPrt, count(*) as IloscPrt from skleprozprtmag srpm " +
    	    			 "join sklepprtmag spm on (srpm.sklepid=spm.sklepid and srpm.skleptowid=spm.skleptowid and srpm.pmid=spm.pmid) " +
    	    			 "where spm.sklepid=:dSklepId and Data>=:dDataOd and Data<=:dDataDo group by Data";
    		
            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            // Only the date part is compared, so the whole last day is included.
            params.add(TSqlDbNamedFactory.createParam("dDataOd", DataOd.asDateOnly()));
            params.add(TSqlDbNamedFactory.createParam("dDataDo", DataDo.asDateOnly()));
            
            sqlRes = locDb.getSingleResource();

    		TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);    		
    		
            UdrClosableIterator iter = TSqlDbNamedFactory.readIteratorWithRowConv(sqlRes, sql, params, null, false);
            
            while (iter.next()) {
            	tab.addElement(iter.getCurrentValue());            	
            }
            
            iter.close();
            
    		res.addTableValue("IloscTab", tab); 
    		
    		return res;
                                   				
    	} catch (Throwable e) {
    		throw new ESqlDbException(e.getMessage(),e);
    	} finally {
    		if (sqlRes != null) sqlRes.release();
    	}
    }      
    
    
    private void prtMagSzczegZapisz(ISqlDbResource res, int SklepId, UdrStruct prt, boolean ZakonczObr) throws Exception {
    	
    	try {
    		
    		// Starting a batch replaces both maps, so anything left from an earlier batch that did
    		// not finish is dropped and cannot cause deletions in this one.
    		locTmpRozPrtMap = new HashMap<String, Pcm72SklepRozPrtMag>();
    		locTmpSzczegPrtMap = new HashMap<Integer, String>();
    		
    		Pcm72SklepPrtMag sklepPrtMag = new Pcm72SklepPrtMag(prt);
    		
    		int TowId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("TowId"));
    		int MagId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("MagId"));
    		
    		Integer SKlepKontrId = null;
    		
    		if (prt.getFieldObjectValue("KontrId") != null) {
        		SKlepKontrId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("KontrId"));
        	}
    		
    		boolean IstniejeSklep = true;
    		Integer tmpWartInt = getIntFieldSafe(prt, "SklepId");
    		if (tmpWartInt != null) {
    			if (locMapaSklepow != null) {    	    		
        			// A shop id sent inside the record is mapped to the central shop and takes the
        			// place of the SklepId argument; without a shop map the argument is used
        			// unchanged.
        			Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(tmpWartInt);
        			SklepId = sklepWgSklepu.getSklepId();        			
        		}
    		}
    		
    		sklepPrtMag.setSklepId(SklepId);
    		sklepPrtMag.setSklepTowId(TowId);
    		sklepPrtMag.setSklepMagId(MagId);    		
    		
    		if (ZakonczObr) {
    			sklepPrtMag.setStatus(0);
    		}
    		
    		sklepPrtMag.setSklepKontrId(SKlepKontrId);
    		    		    		
    		// store returns a flag that decides whether existing settlements and details are
    		// loaded for reconciliation and how detail rows are stored below; when it is false
    		// both maps stay empty and nothing is deleted later.
    		IstniejeSklep = sklepPrtMag.store(true, res, false);
    		
    		if (IstniejeSklep) {
    				    			
    			UdrClosableIterator iter = Pcm72SklepRozPrtMag.wczytajRozliczenia(res, SklepId, TowId, sklepPrtMag.getPMId(), false);
                
                while (iter.next()) {
                	
                	Pcm72SklepRozPrtMag rozliczenie = new Pcm72SklepRozPrtMag(iter.getCurrentValue());
                	// The key must be built the same way wherever it is made, for example "2:15:3"
                	// for Znaczenie 2, SklepDokId 15 and Kolejnosc 3; otherwise remove() misses
                	// and a settlement just written is deleted at the end of the batch.
                	String Klucz = Integer.toString(rozliczenie.getZnaczenie()) + ":" + rozliczenie.getSklepDokId() + ":" + rozliczenie.getKolejnosc();
                	
                	locTmpRozPrtMap.put(Klucz, rozliczenie);                	
                }
                
                iter.close();
                
                
                iter = Pcm72SklepSzczegPrtMag.wczytajSzczegoly(res, SklepId, TowId, sklepPrtMag.getPMId(), false);
                
                while (iter.next()) {
                	
                	UdrStruct strSzczeg = iter.getCurrentValue();                	
                	// Only the key matters; the value "1" marks that the detail type is stored for
                	// this batch.
                	locTmpSzczegPrtMap.put(strSzczeg.getFieldIntegerValue("TypDanych"),"1");
                }
                
                iter.close();
    		}
    		 
    		if (prt.hasField("SzczegPrtMag")) {
    			
    			UdrTable TabSzczegPrt = prt.getFieldTableValue("SzczegPrtMag");
    			
    			for (int i = 0; i < TabSzczegPrt.getCount(); i++) {
    				
    				UdrStruct iStruct = (UdrStruct)TabSzczegPrt.getValue(i);                	    				    				    				    				    			
    				    				
    				Pcm72SklepSzczegPrtMag strSkleSzczegPrtMag = new Pcm72SklepSzczegPrtMag(iStruct);
    				
    				strSkleSzczegPrtMag.setSklepId(SklepId);    				
    				strSkleSzczegPrtMag.setSklepTowId(UdrFactory.getKeyIdAsInt(iStruct.getFieldObjectValue("TowId")));
    				
    				strSkleSzczegPrtMag.store(IstniejeSklep, res, false);
    				    				
    				// A detail type that was sent is kept, so it is taken out of the set of types
    				// to delete.
    				locTmpSzczegPrtMap.remove(strSkleSzczegPrtMag.getTypDanych());
    				    				
    			}    			    			    		
    		}    		   		    		
    		
    	} catch (Throwable e) {
    		throw new Exception(e.getMessage(),e);    		    	
    	}
    }
    
    private void prtMagRozliczeniaZapisz(ISqlDbResource res, int SklepId, UdrTable Tab) throws Exception {
    	
    	Pcm72SklepRozPrtMag skRozPrtMag = null;
    	
    	try {
    		
    		for (int i = 0; i < Tab.getCount(); i++) {
    			
    			UdrStruct iStruct = (UdrStruct)Tab.getValue(i);                	    				    				    				    				    			
    			
    			Pcm72SklepRozPrtMag strRozPrtMag = new Pcm72SklepRozPrtMag(iStruct);
    			
    			Integer tmpWartInt = getIntFieldSafe(iStruct, "SklepId");
        		if (tmpWartInt != null) {            			
        			if (locMapaSklepow != null) {
        				Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(tmpWartInt);
            			SklepId = sklepWgSklepu.getSklepId();
        			}            		
        		}
        		        			
    			strRozPrtMag.setSklepId(SklepId);
    			strRozPrtMag.setSklepTowId(UdrFactory.getKeyIdAsInt(iStruct.getFieldObjectValue("TowId")));
    			
    			if (iStruct.getFieldObjectValue("DokId") != null) {
    				strRozPrtMag.setSklepDokId(UdrFactory.getKeyIdAsInt(iStruct.getFieldObjectValue("DokId")));
        		}
    			
    			// The record is remembered before store, so if store throws, the caller can tell
    			// which settlement failed.
    			skRozPrtMag = strRozPrtMag;
    			
    			strRozPrtMag.store(true, res, false);        			        			
    			        			        			        			
    			String Klucz = Integer.toString(strRozPrtMag.getZnaczenie()) + ":" + strRozPrtMag.getSklepDokId() + ":" + strRozPrtMag.getKolejnosc();
    			
            	locTmpRozPrtMap.remove(Klucz); 
            	
            	// Each successful store clears the marker, so it is set only for the record that
            	// caused the exception.
            	locErrRozPrtMag = null;
    				    				    				        				
    		}
    		    		
    	} catch (Throwable e) {
    		// The marker is set here and read by the public callers after rollback to decide
    		// whether to report a missing document instead of failing.
    		locErrRozPrtMag = skRozPrtMag;
    		throw new Exception(e.getMessage(),e);    		
    	}
    	
    }
    
    private void prtMagZakonczenie(ISqlDbResource res, int SklepId, UdrStruct prt) throws Exception {
    	
    	try {
    		
    		Pcm72SklepPrtMag sklepPrtMag = new Pcm72SklepPrtMag(prt);
    		
    		int TowId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("TowId"));
    		int MagId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("MagId"));    		    		
    		
    		Integer SKlepKontrId = null;
    		
    		if (prt.getFieldObjectValue("KontrId") != null) {
        		SKlepKontrId = UdrFactory.getKeyIdAsInt(prt.getFieldObjectValue("KontrId"));
        	}
    		
    		Integer tmpWartInt = getIntFieldSafe(prt, "SklepId");
    		if (tmpWartInt != null) {
    			if (locMapaSklepow != null) {
    				Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(tmpWartInt);
    				SklepId = sklepWgSklepu.getSklepId();
    			}
    		}
    		
    		sklepPrtMag.setSklepId(SklepId);
    		sklepPrtMag.setSklepTowId(TowId);
    		sklepPrtMag.setSklepMagId(MagId);    		
    		sklepPrtMag.setSklepKontrId(SKlepKontrId);
    		       		    		
    		sklepPrtMag.store(true, res, false);
    		    		    		
    		Iterator iterator = locTmpSzczegPrtMap.keySet().iterator();
    		    		    		
    		while(iterator.hasNext()) {
    		   // Keys come from locTmpSzczegPrtMap, filled by prtMagSzczegZapisz with detail types
    		   // that exist in the database but were not sent again; deleting them here makes
    		   // stored details match the shop's list. If prtMagSzczegZapisz did not run first,
    		   // the map is null and this line throws.
    		   int key_szczegolu = (int)iterator.next();    		   
    		   Pcm72SklepSzczegPrtMag.usunPozycje(res, SklepId, TowId, sklepPrtMag.getPMId(), key_szczegolu, false);
    		}    		    		
    		
    		// Entries still in locTmpRozPrtMap are settlements stored earlier that the shop did
    		// not send again; prtMagRozliczeniaZapisz removed every key it stored, so only stale
    		// rows are deleted here.
    		Iterator iteratorRoz = locTmpRozPrtMap.keySet().iterator();
    		    		    		
    		while(iteratorRoz.hasNext()) {
    		   String key_rozPrt = (String)iteratorRoz.next();
    		   
    		   Pcm72SklepRozPrtMag rozPrtMag = locTmpRozPrtMap.get(key_rozPrt);
    		       		   
    		   Pcm72SklepRozPrtMag.usunPozycje(res, rozPrtMag.getSklepId(), rozPrtMag.getSklepTowId(), rozPrtMag.getPMId(), rozPrtMag.getZnaczenie(), rozPrtMag.getSklepDokId(), rozPrtMag.getKolejnosc(), false);
    		}
    		    		
    		// Clearing both maps ends one batch; the next batch must start with
    		// prtMagSzczegZapisz, which creates them again.
    		locTmpRozPrtMap = null;
    		locTmpSzczegPrtMap = null;    		    		
    		
    	} catch (Throwable e) {
    		throw new Exception(e.getMessage(),e);
    	}
    }
	
	public void zapiszPrtMagDuzaZeSklepuPoczatek(int SklepId, UdrStruct Prt) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try { 
    		
    		res.startTransaction();
    		
    		prtMagSzczegZapisz(res, SklepId, Prt, true);
    		
    		res.commitTransaction();
    		
    	} catch (Throwable e) {
    		// The rollback is called without checking for an open transaction, unlike
    		// kopiujDokNaMagazyny.
    		res.rollbackTransaction();
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		res.release();
    	}    	   	
    	
    	return;
    } 
	
    public Integer zapiszPrtMagDuzaZeSklepuRozliczenia(int SklepId, UdrTable RozPartii) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return null;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try { 
    		
    		res.startTransaction();
    		
    		prtMagRozliczeniaZapisz(res, SklepId, RozPartii);
    		    		
    		res.commitTransaction();   
    		
    		return null;
    		
    	} catch (Throwable e) {
    		res.rollbackTransaction();
    		
    		// When the failing settlement points to a document line that does not exist in the
    		// shop data, the missing SklepDokId is logged and returned as a normal result rather
    		// than thrown, so the caller learns which document to fetch. Any other failure is
    		// thrown again.
    		if (locErrRozPrtMag != null) {
    			
    			Pcm72SklepPozDok pozycjaDokumentu;        		
        		// This read runs after the rollback on the same resource.
        		pozycjaDokumentu = Pcm72SklepPozDok.wczytaj(res, locErrRozPrtMag.getSklepId(), locErrRozPrtMag.getSklepDokId(), locErrRozPrtMag.getKolejnosc(), false);
        		
        		if (pozycjaDokumentu == null) {
        			locLog.logEvent(Level.INFO,"[zapiszPrtMagDuzaZeSklepuRozliczenia] BrakSklepId=" + locErrRozPrtMag.getSklepId() + ", BrakDokId=" + locErrRozPrtMag.getSklepDokId() + ", BrakKolejnosc=" + locErrRozPrtMag.getKolejnosc()); 
        			return locErrRozPrtMag.getSklepDokId();
        		} else {
        			throw new Exception(e.getMessage(),e);
        		}
        		
    		} else {
    			throw new Exception(e.getMessage(),e);
    		}    		
    		
    	} finally {
    		res.release();
    	}    	   	
    } 
    
    public void zapiszPrtMagDuzaZeSklepuKoniec(int SklepId, UdrStruct Prt) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try { 
    		
    		res.startTransaction();
    		
    		prtMagZakonczenie(res, SklepId, Prt);
    		
    		res.commitTransaction();
    		
    	} catch (Throwable e) {
    		res.rollbackTransaction();
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		res.release();
    	}    	   	
    	
    	return;
    } 
        
    public Integer zapiszPrtMagZeSklepu(int SklepId, UdrTable Prt) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return null;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	try {    		    		
    		
    		res.startTransaction();
    		
    		for (int i = 0; i < Prt.getCount(); i++) {
    			UdrStruct iStruct = (UdrStruct)Prt.getValue(i);
    			prtMagSzczegZapisz(res, SklepId, iStruct, false);
    			
    			// prtMagSzczegZapisz maps the shop id only inside itself, so it is mapped again
    			// here for the settlements and the closing step.
    			Integer tmpWartInt = getIntFieldSafe(iStruct, "SklepId");
        		if (tmpWartInt != null) {
        			if (locMapaSklepow != null) {
        				Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(tmpWartInt);
        				SklepId = sklepWgSklepu.getSklepId();
        			}
        		}
    			
    			if (iStruct.hasField("RozPrtMag")) {
    				prtMagRozliczeniaZapisz(res, SklepId, iStruct.getFieldTableValue("RozPrtMag"));
    			}
    			
    			// Each record is a full batch of start, settlements and end in one transaction, so
    			// deletions for one record cannot reach another.
    			prtMagZakonczenie(res, SklepId, iStruct);
    		}    		    		
    		
    		res.commitTransaction();
    		
    		return null;
    		
    	} catch (Throwable e) {
    		res.rollbackTransaction();
    		
    		if (locErrRozPrtMag != null) {
    			
    			Pcm72SklepPozDok pozycjaDokumentu;        		
        		pozycjaDokumentu = Pcm72SklepPozDok.wczytaj(res, locErrRozPrtMag.getSklepId(), locErrRozPrtMag.getSklepDokId(), locErrRozPrtMag.getKolejnosc(), false);
        		
        		if (pozycjaDokumentu == null) {
        			locLog.logEvent(Level.INFO,"[zapiszPrtMagDuzaZeSklepuRozliczenia] BrakSklepId=" + locErrRozPrtMag.getSklepId() + ", BrakDokId=" + locErrRozPrtMag.getSklepDokId() + ", BrakKolejnosc=" + locErrRozPrtMag.getKolejnosc()); 
        			return locErrRozPrtMag.getSklepDokId();
        		} else {
        			throw new Exception(e.getMessage(),e);
        		}
        		
    		} else {
    			throw new Exception(e.getMessage(),e);
    		}
    		
    	} finally {
    		res.release();
    	}    	    	
    }
    
    public void zapiszSklepPrtMagZeSklepu(UdrTable Prt) throws Exception {
    	    	    	
    	if (!locIsObslugaPartii) return;
    	
    	ISqlDbResource res = locDb.getSingleResource();
    	
    	HashMap<String, Pcm72SklepRozPrtMag> TmpRozPrtMap;
		HashMap<Integer, String> TmpSzczegPrtMap;
    	
    	try {
    		
    		Integer SklepId;
    		boolean IstniejeSklep;
    		
    		res.startTransaction();
    		    		
    		for (int i=0; i < Prt.getCount(); i++) {
    			
    			UdrStruct SklepSklepPrtMag = (UdrStruct)Prt.getValue(i); 
    			    			
    			SklepId = UdrFactory.getKeyIdAsInt(SklepSklepPrtMag.getFieldObjectValue("SklepId"));        		
        		// Unlike the per-batch methods, this lookup does not check whether the shop map is
        		// set.
        		Pcm72Sklep sklepWgSklepu = getSklepWgSklepu(SklepId);        		
        		SklepId = sklepWgSklepu.getSklepId();    
        		
        		// Local maps are used here instead of the fields, so each record in the table is
        		// reconciled on its own and the per-batch methods are not affected.
        		TmpRozPrtMap = new HashMap<String, Pcm72SklepRozPrtMag>();
        		TmpSzczegPrtMap = new HashMap<Integer, String>();
        		
        		Pcm72SklepPrtMag sklepPrtMag = new Pcm72SklepPrtMag(SklepSklepPrtMag);
        		
        		sklepPrtMag.setSklepId(SklepId);
        		
        		IstniejeSklep = sklepPrtMag.store(true, res, false);
        		
        		if (IstniejeSklep) {
        				        			
        			UdrClosableIterator iter = Pcm72SklepRozPrtMag.wczytajRozliczenia(res, sklepPrtMag.getSklepId(), sklepPrtMag.getSklepTowId(), sklepPrtMag.getPMId(), false);
                    
                    while (iter.next()) {
                    	
                    	Pcm72SklepRozPrtMag rozliczenie = new Pcm72SklepRozPrtMag(iter.getCurrentValue());
                    	String Klucz = Integer.toString(rozliczenie.getZnaczenie()) + ":" + rozliczenie.getSklepDokId() + ":" + rozliczenie.getKolejnosc();
                    	
                    	TmpRozPrtMap.put(Klucz, rozliczenie);                	
                    }
                    
                    iter.close();
                    
                    
                    iter = Pcm72SklepSzczegPrtMag.wczytajSzczegoly(res, sklepPrtMag.getSklepId(), sklepPrtMag.getSklepTowId(), sklepPrtMag.getPMId(), false);
                    
                    while (iter.next()) {
                    	
                    	UdrStruct strSzczeg = iter.getCurrentValue();                	
                    	TmpSzczegPrtMap.put(strSzczeg.getFieldIntegerValue("TypDanych"),"1");
                    }
                    
                    iter.close();
        		}
        		
        		if (SklepSklepPrtMag.hasField("SklepSzczegPrtMag")) {			
        			
        			UdrTable TabSzczegPrt = SklepSklepPrtMag.getFieldTableValue("SklepSzczegPrtMag");
        			
        			for (int ii = 0; ii < TabSzczegPrt.getCount(); ii++) {
        				
        				UdrStruct iStruct = (UdrStruct)TabSzczegPrt.getValue(ii);        				
        				        				
        				Pcm72SklepSzczegPrtMag strSzczegPrtMag = new Pcm72SklepSzczegPrtMag(iStruct);
        				
        				strSzczegPrtMag.setSklepId(sklepPrtMag.getSklepId());
        				
        				strSzczegPrtMag.store(IstniejeSklep, res, false);
        				
        				TmpSzczegPrtMap.remove(strSzczegPrtMag.getTypDanych());        				
        			}    			    		
        		}
        		
        		if (SklepSklepPrtMag.hasField("SklepRozPrtMag")) {			
        			
        			UdrTable TabRozPrt = SklepSklepPrtMag.getFieldTableValue("SklepRozPrtMag");
        			
        			for (int ii = 0; ii < TabRozPrt.getCount(); ii++) {
        				
        				UdrStruct iStruct = (UdrStruct)TabRozPrt.getValue(ii);        				
        				        				
        				Pcm72SklepRozPrtMag strRozPrtMag = new Pcm72SklepRozPrtMag(iStruct);
        				
        				strRozPrtMag.setSklepId(sklepPrtMag.getSklepId());
        				
        				strRozPrtMag.store(IstniejeSklep, res, false);
        				
        				String Klucz = Integer.toString(strRozPrtMag.getZnaczenie()) + ":" + strRozPrtMag.getSklepDokId() + ":" + strRozPrtMag.getKolejnosc();
        				
        				TmpRozPrtMap.remove(Klucz);        				
        			}    			    		
        		}        		
        		        		        		
        		for (Integer key_szczegolu : TmpSzczegPrtMap.keySet()) {    		   
        		   Pcm72SklepSzczegPrtMag.usunPozycje(res, sklepPrtMag.getSklepId(), sklepPrtMag.getSklepTowId(), sklepPrtMag.getPMId(), key_szczegolu, false);
        		}
        		
        		for (String key_rozPrt : TmpRozPrtMap.keySet()) {   
        			
        		    Pcm72SklepRozPrtMag rozPrtMag = TmpRozPrtMap.get(key_rozPrt);
        		          		    
        		    Pcm72SklepRozPrtMag.usunPozycje(res, rozPrtMag.getSklepId(), rozPrtMag.getSklepTowId(), rozPrtMag.getPMId(), rozPrtMag.getZnaczenie(), rozPrtMag.getSklepDokId(), rozPrtMag.getKolejnosc(), false);
        		}
        		    		        		    		        		
    		}
    		
    		res.commitTransaction();
    		
    	} catch (Throwable e) {
    		res.rollbackTransaction();
    		throw new Exception(e.getMessage(),e);
    	} finally {
    		res.release();
    	}    	   	
    	
    	return;
    }
    
}
