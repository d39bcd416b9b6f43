package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72Sklep;
import pl.com.galnolix.pcm72db.Pcm72SklepRegula;
import pl.com.galnolix.pcm72db.Pcm72SklepTekstPoz;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Reads replication data for the store held in locSklep. The paged readers return a struct with a
 * CzyOstatnia flag and one table of at most LICZBAREKORDOW rows. The caller passes the last key it
 * received to get the next page.
 */
public class TKK1Db  {

	private Pcm72Sklep locSklep = null;                  // Sklep
	private boolean locIsObslugaPartii = false;          // Czy obsługa partii
	private ISqlDatabase locDb = null;

	/**
	 * Odczyt dokumentów do replikacji
	 */
	public UdrClosableIterator readParagonyZreplikowane(IDateTime zmiana) throws ESqlDbException {
		try {

            String select = "select D.SklepId, D.SklepDokId, D.NrDok, STD.Tekst from SklepDok D, SklepTekstDok STD where (STD.SklepId = D.SklepId and STD.SklepDokId = D.SklepDokId and STD.Znaczenie=:dZnaczenie) ";
			// The type list is built into the SQL text, not bound as parameters. Changing the
			// accepted document types means editing this string.
			String sWhere = " and D.Zmiana > :dZmiana and D.SklepId<>:dSklepId and D.TypDok in (" + Integer.toString(21)
							      + ", " + Integer.toString(8)
							      + ", " + Integer.toString(55)
								  + ", " + Integer.toString(77)+")";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana.getTime()));
            // locSklep must be set before this call; the store id is read from it here.
            params.add(TSqlDbNamedFactory.createParam("dSklepId", locSklep.getSklepId()));
            params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 33));

          return TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), select + sWhere, params, null, true);

		} catch(Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
		}
	}
	/**
	 * Odczyt sklepów wg numeru seryjnego centrali
	 */
	public UdrStruct odczytajSklepyCentrNaModemach(String nrWPodsieci) throws ESqlDbException {
		ISqlDbResource dbres = null;
		TBaseUdrTable sklepyTabela = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		try {
			dbres = locDb.getSingleResource();

			ArrayList<Integer> lista = new ArrayList<Integer>();
            String select = "select KontrId from Kontrahent k join Sklep s on (k.KontrId=s.SklepId) " +
                    "where exists (select 1 from KontrOpis where k.KontrId=KontrOpis.KontrId and Tekst=:dTekst and Znaczenie=:dZnaczenie) " +
                    "order by KontrId";

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dTekst", nrWPodsieci));
            params.add(TSqlDbNamedFactory.createParam("dZnaczenie", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNrSeryjnyCentraliMM.getWartosc()));
            UdrClosableIterator kontrIds = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
			// All ids are collected and the iterator is closed first. Only then are the per-store
			// reads run on the same dbres, so two result sets are never open on one resource at
			// once.
			while(kontrIds.next()) {
				lista.add(Integer.valueOf(UdrFactory.getKeyIdAsInt(
										kontrIds.getCurrentValue().getFieldObjectValue("KontrId")
										  )));
			}
			kontrIds.close();
			for(int i=0; i<lista.size(); i++) {
				Integer KontrId = lista.get(i);
				    // Sklep
				    Pcm72Sklep sklep = Pcm72Sklep.wczytajWgId(dbres, KontrId, false);

					// Kontrahent
					Pcm72Kontrahent kontrahent = Pcm72Kontrahent.wczytajById(dbres, KontrId, false);
					// A store without a Kontrahent row is skipped and adds no entry.
					if(kontrahent != null) {

						  TBasicUdrStruct sstruct = new  TBasicUdrStruct();
						  sstruct.addStructValue("Sklep", sklep.asUdr());
						  sstruct.addStructValue("Kontrahent", kontrahent.asUdr());
						  Pcm72KontrOpis kontrOpis = Pcm72KontrOpis.wczytaj(dbres,
									 sklep.getSklepId(),
									Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoSklepIdWPodsieci.getWartosc(), false);
						  // SklepIdWPodsieci is added only when the description exists, so readers
						  // must treat the field as optional.
						  if(kontrOpis != null) sstruct.addStringValue("SklepIdWPodsieci", kontrOpis.getTekst());

                        // Takes SklepMagId from the newest document (highest SklepDokId) that has
                        // one. MagId is left out when the store has no such document.
                        UdrStruct dokument = TSqlDbNamedFactory.readStructOrNullWithRowConv(dbres, TSqlDbNamedFactory.limitSql(dbres, 1,"select SklepMagId from sklepdok where sklepid="+KontrId+" and SklepMagId is not null order by sklepdokid desc"), TSqlDbNamedFactory.createEmptyParamList(), null, false);

                        if(dokument != null && dokument.hasField("SklepMagId") && dokument.getFieldObjectValue("SklepMagId") != null) {
                            sstruct.addIntegerValue("MagId", UdrFactory.getKeyIdAsInt(dokument.getFieldObjectValue("SklepMagId")));
                        }

						  sklepyTabela.addElement(sstruct);
					}
			  }

               TBasicUdrStruct resstruct = new  TBasicUdrStruct();
               resstruct.addTableValue("Sklepy", sklepyTabela);

               return resstruct;

        } catch(Throwable e) {
            throw new ESqlDbException(e.getMessage(), e);
        } finally {
            if(dbres != null) {
                dbres.release();
            }
        }
    }
    /**
     * Pages through the document ids of one store after SklepDokId, in ascending order,
     * LICZBAREKORDOW (500) at a time. The caller passes the last id it got to fetch the next page.
     */
    public  UdrStruct odczytajSklepDokId(int SklepId, int SklepDokId) throws ESqlDbException {
    		 int LICZBAREKORDOW = 500;
    		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
	         boolean czyOstatnia = false;
	         ISqlDbResource dbres = null;

	         try {
				  dbres = locDb.getSingleResource();

				 String select = "select SklepDokId from SklepDok where SklepId = :dSklepId and SklepDokId>:dOstDokId order by SklepDokId";

				 select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

               ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
	            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
			    params.add(TSqlDbNamedFactory.createParam("dOstDokId", SklepDokId));
	    	    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
			    while(result.next()) {

					 UdrStruct curRec = result.getCurrentValue();
					 table.addElement(curRec);
					 // The limit is already in the SQL; this break also stops the page at the
					 // limit if the driver returns more rows.
					 if(table.getCount() >= LICZBAREKORDOW) break;
				}
				result.close();
				UdrStruct resultStruct = null;

				// CzyOstatnia is true only when the page is short. With exactly 500 remaining
				// rows, the first page reports false and the next call returns an empty page with
				// true.
				if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;

				TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
		        struct.addBooleanValue("CzyOstatnia", czyOstatnia);
				struct.addTableValue("Dok", table);
				return struct;

	         } catch(Exception e) {
	              throw new ESqlDbException(e.getMessage(), e);
	         } finally {
	            if(dbres != null) {
	                dbres.release();
	            }
	         }
    }

    /**
     * Counts the documents that odczytajSklepDokId would still page through. The count is 0 when
     * the query gives no row or a null value.
     */
    public  UdrStruct  odczytajSklepDokIdIlosc(int SklepId, int SklepDokId) throws ESqlDbException {
        try {
    		String select =	"select count(*) as ilosc from SklepDok where SklepId = :dSklepId and SklepDokId>:dOstDokId";


            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            params.add(TSqlDbNamedFactory.createParam("dOstDokId", SklepDokId));

			UdrStruct curRec = TSqlDbNamedFactory.readStructOrNullWithRowConv(locDb.getSingleResource(), select, params, null, false);
			Integer ilosc = 0;
            if(curRec != null && curRec.hasField("Ilosc") && curRec.getFieldObjectValue("Ilosc") != null) {
                ilosc = curRec.getFieldIntegerValue("Ilosc");
            }

            TBasicUdrStruct resultStruct = new TBasicUdrStruct();
			resultStruct.addIntegerValue("Ilosc", ilosc);
			return resultStruct;
        } catch(Exception e) {
             throw new ESqlDbException(e.getMessage(), e);
        }
    }
    /**
     * Returns the document header with its child rows attached, or null when no document matches.
     */
    public  UdrStruct odczytajSklepDok(int SklepId, int SklepDokId) throws ESqlDbException {
    		UdrClosableIterator result = null;
	        try {
				 String dokselect = "select D.*, " +
						            "(select NrSklepu from Sklep S where S.SklepId = D.SklepId) as NrSklepu, " +
						            "(select Tekst from SklepTekstDok PD where PD.SklepId = D.SklepId and PD.SklepDokId = D.SklepDokId and Znaczenie=:dZnaczenie) as KartaKlienta " +
								    "from SklepDok D where SklepId=:dSklepId and SklepDokId = :dSklepDokId";
				 String punktyselect = "select * from SklepDokPunkty where SklepId=:dSklepId and SklepDokId = :dSklepDokId and Gdzie=0 order by SklepDokId";
				 String tekstselect  = "select * from SklepTekstDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId, Znaczenie";
                 String walutaselect  = "select SDW.*, SW.Kod, SW.Nazwa from SklepDokWaluta SDW, SklepWaluta SW where SDW.SklepId=SW.SklepId and SDW.SklepWalId=SW.SklepWalId and SDW.SklepId=:dSklepId and SDW.SklepDokId = :dSklepDokId order by SDW.SklepDokId";
				 String rozbicieselect  = "select * from SklepRozbicieDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId";

                // One parameter list serves all five queries. Each query uses only the names it
                // contains.
                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
                params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
                params.add(TSqlDbNamedFactory.createParam("dZnaczenie", 33));

				// Child rows are joined to the header by SklepDokId. Each child query is ordered
				// by that key so the converter can merge the rows.
				String[] DolaczRekordyOdNaglowka = { "SklepDokId" };
				TMultisetRowConverter convertrph = new TMultisetRowConverter();
							convertrph.setKeyFields(DolaczRekordyOdNaglowka);
							convertrph.addExtIterator("SklepDokPunkty",
									TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), punktyselect, params, null, true));
							convertrph.addExtIterator("SklepTekstDok",
									TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), tekstselect, params, null, true));
                            convertrph.addExtIterator("SklepDokWaluta",
                                    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), walutaselect, params, null, true));
					        convertrph.addExtIterator("SklepRozbicieDok",
								    TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), rozbicieselect, params, null, true));
                // The child iterators must be registered before the header query is built with the
                // converter.
                result = TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), dokselect, params, convertrph, true);
				UdrStruct resultStruct = null;
				if(result.next()) {
					resultStruct = result.getCurrentValue();
				}
				return resultStruct;
	        } catch(Throwable e) {
	            throw new ESqlDbException(e.getMessage(), e);
	        } finally  {
			   if(result != null) result.close();
	        }
	}
    /**
     * Odczyt pozycji dokumentu
     */
    public   UdrClosableIterator odczytajSklepPozDok(int WProdajniId, int SklepDokId) throws ESqlDbException {
	    	try {
	    	    	String skleppozdokselect = "select SPD.*, " +
								   "(select TowId from SklepTowar ST where ST.SklepId = SPD.SklepId and ST.SklepTowId =SPD.SklepTowId) as CentrTowId " +
								   "from SklepPozDok SPD where SPD.SklepId = :dSklepId and SPD.SklepDokId = :dSklepDokId order by Kolejnosc";
	    	    	String skleptekstpozselect = "select * from SklepTekstPoz where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, Znaczenie";
			    	String sklepparstiaselect = "select * from SklepPartia where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc";
			    	// RozKolejnosc is exposed as Kolejnosc so these rows match the key field used
			    	// by the converter.
			    	String skleprozliczeniepartiiselect = "select *, RozKolejnosc as Kolejnosc from SklepRozlPartii where SklepId=:dSklepId and RozSklepDokId = :dSklepDokId order by RozKolejnosc";
			    	String sklepregulaselect 	= "select * from SklepRegulaPozDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, SklepRegulaId, Typ";

                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dSklepDokId", SklepDokId));
                params.add(TSqlDbNamedFactory.createParam("dSklepId", WProdajniId));

		    	String[] DolaczRekordyOdNaglowka = { "Kolejnosc" };
		    	TMultisetRowConverter convert	= new TMultisetRowConverter();
				convert.setKeyFields(DolaczRekordyOdNaglowka);
                //dla odczytania starej wersji tabeli tekstów sprzed aktualizacji
				if(Pcm72SklepTekstPoz.isExistsTable()) {
                	convert.addExtIterator("TekstPoz",TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), skleptekstpozselect, params, null, true));
                }
				convert.addExtIterator("Partia",	TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sklepparstiaselect, params, null, true));
			   	convert.addExtIterator("RozliczeniePartii",	TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), skleprozliczeniepartiiselect, params, null, true));
			    //dla odczytania starej wersji tabeli regul
				if(Pcm72SklepRegula.isExistsTable()) {
	        	    convert.addExtIterator("RegulaPozDok", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), sklepregulaselect, params, null, true));
	        	}
			    return  TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), skleppozdokselect, params, convert, true);
	 		} catch(ESqlDbException  e) {
			    throw new ESqlDbException(e.getMessage(), e);
			} catch(SqlDbOutOfResourcesException  e) {
				throw new ESqlDbException(e.getMessage(), e);
		  	}
    }

	/**
	 * Keyset paging over the pair (SklepDokId, Kolejnosc). For example, if the last row received
	 * was (10, 3), the next page starts at (10, 4) and then continues with (11, any).
	 */
	public UdrStruct odczytajSklepRozlicza(int SklepId, int SklepDokId, int Kolejnosc) throws ESqlDbException {
		 int LICZBAREKORDOW = 1000;
		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
         boolean czyOstatnia = false;
         ISqlDbResource dbres = null;
         try {
			dbres = locDb.getSingleResource();

		    // Each placeholder gets its own name, even when several are bound to the same value.
		    // Only rows where the store settles its own documents (SklepId = RozliczanySklepId)
		    // are read.
		    String select = "select * from SklepRozlicza where SklepId = :dSklepId and SklepId = RozliczanySklepId and (SklepDokId>:dOstDokId or (SklepDokId=:dOstDokId1 and Kolejnosc>:dOstKolejnosc)) order by SklepDokId, Kolejnosc";
		    select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            params.add(TSqlDbNamedFactory.createParam("dOstDokId", SklepDokId));
            params.add(TSqlDbNamedFactory.createParam("dOstDokId1", SklepDokId));
            params.add(TSqlDbNamedFactory.createParam("dOstKolejnosc", Kolejnosc));
		    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
			while(result.next()) {

				 UdrStruct curRec = result.getCurrentValue();
				 table.addElement(curRec);
				 // A page holds at most 1000 rows. A full page reports CzyOstatnia false even when
				 // nothing is left, so one more call is needed to get true.
				 if(table.getCount() >= LICZBAREKORDOW) {
				 	break;
				 }
			}
			result.close();
			UdrStruct resultStruct = null;

			if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;

			TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
	        struct.addBooleanValue("CzyOstatnia", czyOstatnia);
			struct.addTableValue("Rozlicza", table);
			return struct;

         }  catch(Exception e) {
              throw new ESqlDbException(e.getMessage(), e);
         } finally {
            if(dbres != null) {
                dbres.release();
            }
         }
    }

	/**
	 * Pages forward by SklepDokId only. Only rows with PoprzedniSklepId equal to SklepId are read.
	 */
	public UdrStruct odczytajSklepZaleznosc(int SklepId, int SklepDokId) throws ESqlDbException {
		 int LICZBAREKORDOW = 1000;
		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
         boolean czyOstatnia = false;
         ISqlDbResource dbres = null;
         try {
			dbres = locDb.getSingleResource();

		    // The condition is a strict >, so all rows sharing one SklepDokId must fit on the page
		    // that holds the first of them. Rows with that id past the 1000 limit would not be
		    // returned by the next call.
		    String select = "select * from SklepZaleznosc where SklepId = :dSklepId and SklepId = PoprzedniSklepId and SklepDokId>:dOstDokId order by SklepDokId";
		    select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

            ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
            params.add(TSqlDbNamedFactory.createParam("dOstDokId", SklepDokId));
		    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
			while(result.next()) {

				 UdrStruct curRec = result.getCurrentValue();
				 table.addElement(curRec);
				 if(table.getCount() >= LICZBAREKORDOW) break;
			}
			result.close();
			UdrStruct resultStruct = null;

			if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;

			TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
	        struct.addBooleanValue("CzyOstatnia", czyOstatnia);
			struct.addTableValue("Zaleznosc", table);
			return struct;

         }  catch(Exception e) {
              throw new ESqlDbException(e.getMessage(), e);
         } finally {
            if(dbres != null) {
                dbres.release();
            }
         }
    }

	/**
	 * Keyset paging over (SklepTowId, PMId). For example, if the last row was (5, 7), the next
	 * page starts at (5, 8) and then (6, any).
	 */
	public UdrStruct odczytajSklepPrtMag(int SklepId, int SklepTowId, int PMId) throws ESqlDbException {
		 int LICZBAREKORDOW = 1000;
		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		 // Jeśli brak obsługi partii to nic nie przesyłamy
         boolean czyOstatnia = false;
         ISqlDbResource dbres = null;
         try {
        	 // When batch handling is off, no resource is taken and no query runs. The reply is an
        	 // empty PrtMag table with CzyOstatnia true, so the caller stops at once.
        	 if(locIsObslugaPartii) {
				 dbres = locDb.getSingleResource();

				 String select = "select * from SklepPrtMag where SklepId = :dSklepId and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId)) order by SklepTowId, PMId";
				 select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

                ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
                params.add(TSqlDbNamedFactory.createParam("dOstTowId", SklepTowId));
                params.add(TSqlDbNamedFactory.createParam("dOstTowId1", SklepTowId));
                params.add(TSqlDbNamedFactory.createParam("dOstPmId", PMId));
    	   	    UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
				while(result.next()) {

			         UdrStruct curRec = result.getCurrentValue();
					 table.addElement(curRec);
					 if(table.getCount() >= LICZBAREKORDOW) break;
				}
				result.close();
				UdrStruct resultStruct = null;

				if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;
				 // jęli obsłga partii jest wyłączona to nic nie wysyłać
			 } else czyOstatnia = true;
			TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
	        struct.addBooleanValue("CzyOstatnia", czyOstatnia);

			struct.addTableValue("PrtMag", table);
			return struct;

         }  catch(Exception e) {
              throw new ESqlDbException(e.getMessage(), e);
         } finally  {
            if(dbres != null) {
                dbres.release();
            }
         }
    }

	/**
	 * Keyset paging over three keys, (SklepTowId, PMId, TypDanych). For example, if the last row
	 * was (5, 7, 2), the next rows are (5, 7, 3 and up), then (5, 8 and up, any), then (6 and up,
	 * any).
	 */
	public UdrStruct odczytajSklepSzczegPrtMag(int SklepId, int SklepTowId, int PMId, int TypDanych) throws ESqlDbException {
		 int LICZBAREKORDOW = 1000;
		 TBaseUdrTable table = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
		 // Jeśli brak obsługi partii to nic nie przesyłamy
         boolean czyOstatnia = false;
         ISqlDbResource dbres = null;

         try {
        	 // When batch handling is off, the reply is an empty table marked as the last page.
        	 if(locIsObslugaPartii) {
				 dbres = locDb.getSingleResource();
				 String select = "select  * from SklepSzczegPrtMag where SklepId = :dSklepId and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId) or (SklepTowId=:dOstTowId2 and PMId=:dOstPmId1 and TypDanych>:dOstTypDanych)) order by SklepTowId, PMId, TypDanych";
				 select = TSqlDbNamedFactory.limitSql(dbres, LICZBAREKORDOW, select);

                 ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
                 params.add(TSqlDbNamedFactory.createParam("dSklepId", SklepId));
				 params.add(TSqlDbNamedFactory.createParam("dOstTowId", SklepTowId));
				 params.add(TSqlDbNamedFactory.createParam("dOstTowId1", SklepTowId));
				 params.add(TSqlDbNamedFactory.createParam("dOstTowId2", SklepTowId));
				 params.add(TSqlDbNamedFactory.createParam("dOstPmId", PMId));
				 params.add(TSqlDbNamedFactory.createParam("dOstPmId1", PMId));
				 params.add(TSqlDbNamedFactory.createParam("dOstTypDanych", TypDanych));
	    	     UdrClosableIterator result = TSqlDbNamedFactory.readIteratorWithRowConv(dbres, select, params, null, false);
				while(result.next()) {

				     UdrStruct curRec = result.getCurrentValue();
					 table.addElement(curRec);
					 if(table.getCount() >= LICZBAREKORDOW) break;
				}
				result.close();
				UdrStruct resultStruct = null;

				if(table.getCount() < LICZBAREKORDOW) czyOstatnia = true;

             } else czyOstatnia = true;
	  	     TBasicUdrStruct struct = new TBasicUdrStruct();  //flaga czy to ostatnie czesc
	        struct.addBooleanValue("CzyOstatnia", czyOstatnia);
			struct.addTableValue("SzczegPrtMag", table);
			return struct;

         }  catch(Exception e) {
              throw new ESqlDbException(e.getMessage(), e);
         } finally  {
            if(dbres != null) {
                dbres.release();
            }
         }
    }

}
