/*
 * Maps one row of the Regula table onto the field map inherited from SqlDbTable, with typed
 * accessors, and supplies static helpers that look up, read, save and soft-delete rules. Rule
 * types are int codes, and helper methods either turn chosen families of them into " (a,b,...) "
 * SQL lists or test membership with switches. Readers that need whole rules use RegulaConverter,
 * which expands each row into a fixed 30-slot array and loads its product, code, parameter,
 * threshold and assortment rows with further queries on the same resource. sprawdzWersjeBazy
 * should run first, because its static flags decide whether Utworzono and Usunieto are mapped and
 * whether odczytaj queries at all.
 */
package pl.com.galnolix.pcm72db;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Obiekt SqlDbTable reprezentujacy wiersz w tabeli Regula.
 */
public class Pcm72Regula extends SqlDbTable implements Cloneable {

    /**
     * Type codes fall into families by range: 10–18 and 100–112 (trPCM_), 1000–1500 (trRegula_),
     * 2011–2076 (trPCL_), 3001–3009 (trCLM_) and 5000–5004 (trMPL_). The SQL list builders and the
     * switch classifiers below each pick their own subset by name, so a new code must be added by
     * hand to every list and switch that should cover it.
     */
    public static final int	trPCMFiskalneWydaniePrezentu		= 10;					// wydanie prezentu na paragonie
    public static final int	trPCM_Pkt_Proporcjonalna			= 11;					// doliczenie punktow proporcjonalnie do wartosci
    public static final int	trPCM_Pkt_MixTowarow				= 12;					// doliczenie punktow za mix towarow
    public static final int	trPCM_Pkt_DowolnyTowarZGrupy		= 13;					// doliczenie punktow za towar z grupy
    public static final int	trPCM_Def_WydaniePrezentu			= 14;					// wydawanie prezentow na PinPadzie
    public static final int	trPCM_Def_BrakPunktow				= 15;					// to sa definicje ladnych komunikatow na PinPadzie dla roznych sytuacji 
    public static final int	trPCM_Def_StalePunkty				= 16;					// i t.d. sa to teksty a nie typy regul
    public static final int	trPCM_Def_PrzyjecieZuzytychOpakowan	= 17;					// doliczenie punktow za zuzyte opakowania
    public static final int	trPCM_Def_InicjacjaPunktow			= 18;					// inicjacja punktow

    public static final int	trPCM_Def_RabatProc_ZRekiNaParagon	= 100;					// rabat procentowy recznie na paragon
    public static final int	trPCM_Def_RabatProc_ZRekiNaPozycje	= 101;					// rabat procentowy recznie na pozycje
    public static final int	trPCM_Def_RabatProc_WidelkiRabatowe	= 102;					// widelki rabatowe
    public static final int	trPCM_Def_RabatProc_KartotekaKlienta= 103;					// domyslny rabat zapisany w kartotece klienta
    public static final int	trPCM_Def_RabatProc_KartotekaTowaru	= 104;					// rabat dla produktow w kartotece towaru
    public static final int	trPCM_Def_RabatProc_PoziomyRabatowe	= 105;					// rabat przyznawany zaleznie od poziomu rabatowego
    public static final int	trPCM_Def_RabatProc_RegulRabatowych	= 106;					// rabat wybierany z reguly rabatowej
    public static final int	trPCM_Def_ZmianaCenyZReki			= 107;					// zmiana ceny na paragonie
    public static final int	trPCM_Def_RabatKwotowy_NaParagon	= 108;					// rabat kwotowy
    public static final int	trPCM_Def_RabatKwotowy_Kuponowy		= 109;					// rabat kwotowy kuponowy
    public static final int	trPCM_Def_NarzutProcentowy_NaParagon= 110;
    public static final int	trPCM_Def_NarzutProcentowy_NaPozycje= 111;
    public static final int	trPCM_Def_NarzutKwotowy_NaParagon	= 112;

    public static final int	trRegula_2WCenie1					= 1000;					// 2 w cenie 1
    public static final int	trRegula_1za2						= 1001;					// 1 za 2
    public static final int	trRegula_NPack						= 1003;					// N-pack
    public static final int	trRegula_RabatOdWartosciPar			= 1010;					// rabat od wartosci paragonu
    public static final int	trRegula_RabatOdIlosciTow			= 1020;					// rabat od ilosci towarow
    public static final int trRegula_ZestawZaKwote				= 1030;					// upust za zakup zestawu za kwote
    public static final int	trRegula_KuponKwotowyEmisja			= 1110;					// kupon rabatowy kwotowy z progiem - emisja
    public static final int trRegula_KuponKwotowyRealizacja		= 1111;					// kupon rabatowy kwotowy z progiem - realizacja
    public static final int	trRegula_KuponProcentowyEmisja		= 1120;					// kupon rabatowy procentowy z progiem - emisja
    public static final int trRegula_KuponProcentowyRealizacja	= 1121;					// kupon rabatowy procentowy z progiem - realizacja
    public static final int	trRegula_KomunikatDlaKasjera		= 1500;					// komunikat wyswietlony dla kasjera w oknie dialogowym

    public static final int trPCL_Pkt_Proporcjonalna			= 2011;					// punkty przyznawane proporcjonalnie do wartosci par
    public static final int trPCL_Pkt_MixTowarow				= 2012;					// punkty przyznawane za towary w par
    public static final int trPCL_Pkt_ZaTowarZZestawu			= 2013;					// punkty przyznawane za towar zakupiony w zestawie
    public static final int	trPCL_Pkt_EkstraBonus				= 2021;					// ekstra bonus do punktow w PC Loyalty
    public static final int	trPCL_Regula_FiskalneWydaniePrezentu= 2051;					// Lista prezentow zaliczanych na punkty
    public static final int trPCL_Regula_PunktowaKuponowa		= 2061;					// Punktowa kuponowa w PC Loyalty
    public static final int	trPCL_Regula_RabatZaPunkty			= 2065;					// Rabat za wymagana liczbe punktow
    public static final int	trPCL_Regula_PlatnoscPunktami		= 2066;					// Platnosc punktami
    public static final int	trPCL_Regula_BonKwotowyEmisja		= 2070;					// Przyznanie bonu kwotowego
    public static final int	trPCL_Regula_BonKwotowyRealizacja	= 2071;					// Realizacja bonu kwotowego
    public static final int	trPCL_Regula_KuponKwotowyEmisja		= 2075;					// Przyznanie kuponu kwotowego
    public static final int	trPCL_Regula_KuponKwotowyRealizacja	= 2076;					// Realizacja kuponu kwotowego

    public static final int	trCLM_Wartosciowy_staly				= 3001;					// stały rabat wartościowy
    public static final int	trCLM_Ilosciowy_staly				= 3002;					// staly rabat ilosciowy
    public static final int	trCLM_Progowy_wartosciowy			= 3003;					// rabat progowy wartosciowy
    public static final int	trCLM_Progowy_Ilosciowy				= 3004;					// rabat progowy ilosciowy
    public static final int	trCLM_Cross_sellingowe				= 3005;					// rabat cross-sellingowy
    public static final int	trCLM_Prawie_gratis					= 3006;					// prawie gratis
    public static final int	trCLM_nr2_ZakupDoXProduktowZGrupy_CenaY_PowyzejCenaZ
    																= 3007;					// zakup do X produktow z grupy po cenie Y za kazdy powyzej ceny Z
    public static final int	trCLM_nr3_ZakupPowyzejXPLN_RabatZProcNaKazdeKolejneYPLN
    																= 3008;					// zakup powyzej X PLN, rabat Z% za kazde kolejne Y PLN
    public static final int	trCLM_nr4_ZakupWGodzinach_ProduktowZGrupy_RabatXProc
    																= 3009;					// zakup w godzinach od do, produktow z grupy, rabat X%
    
    /**
     * Bounds 5000 and 5100 enclosing the trMPL_ codes; the lower bound has the same value as
     * trMPL_OkresowaObnizka.
     */
    public static final int trMPL_RegulaOd						= 5000;
    public static final int trMPL_RegulaDo						= 5100;
    public static final int trMPL_OkresowaObnizka				= 5000;					// okresowa obnizka ceny
    public static final int trMPL_Procentowa					= 5001;					// rabat procentowy
    public static final int trMPL_PromosztukaZaCene				= 5002;					// promosztuka za okreslona kwote
    public static final int trMPL_PromosztukaZProduktem			= 5003;					// promosztuka z produktem
    public static final int trMPL_ZestawWirtualny				= 5004;

    /**
     * Static flags shared by every instance and written only by sprawdzWersjeBazy. They start
     * false, so until it runs, odczytaj returns null and the Utworzono and Usunieto fields are
     * neither mapped nor settable. locIsExistsTable takes each new check result, but the two
     * column flags are only ever set to true, so a later check never turns them back off.
     */
    private static boolean locIsExistsTable = false;
    private static boolean locIsFieldUtworzono= false;
    private static boolean locIsFieldUsunieto= false;

    /**
     * Key and date column names handed to the inherited SQL builders in store and update.
     * getdateFldsInsert replaces getdateFlds only on the MySQL insert paths, and only when the
     * Utworzono column was found.
     */
    private String[] idFlds = {"RegulaId"};
    private String[] getdateFlds = {"Zmiana"};
    private String[] getdateFldsInsert = {"Zmiana", "Utworzono"};
    private String tblName = "Regula";
    // kolumny cytowane w zapytaniach dla MySQL
    private String[] quotedFlds = {"Int1", "Int2", "Int3", "Int4"};

    /**
     * Reports the result of the last sprawdzWersjeBazy call, or false if it has not run yet.
     */
    public static boolean isExistsTable() {
        return locIsExistsTable;
    }

    // Sprawdza czy tabela istnieje oraz czy istnieja w niej nowe kolumny
    public static void sprawdzWersjeBazy(ISqlDbResource srcResource,
            boolean finalizeResource) {
        // Any failure is printed and swallowed, so callers cannot tell a failed check from a
        // missing table. If the existence check succeeds and the column read then fails,
        // locIsExistsTable is already updated while the column flags keep their old values.
        try {

            locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists("Regula",
                    srcResource, false);
            HashSet<String> lstKolumn = TSqlDbNamedFactory
                    .readColumnListForTable(srcResource, "Regula", false);
            
             // The lookups use lowercase names, so a flag is set only if readColumnListForTable
             // returns the names in lowercase.
             if (lstKolumn.contains("utworzono"))
                locIsFieldUtworzono= true;
             
            if (lstKolumn.contains("usunieto"))
                locIsFieldUsunieto= true;            

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The release runs whether or not the checks succeeded, so a caller passing true must
            // not use the resource afterwards.
            if (finalizeResource) {
                srcResource.release();
            }
        }
    }

    /**
     * Finds the local rule linked to a given CentrRegulaId and returns its RegulaId, or null when
     * no row matches. SQL and UDR errors are printed and also yield null, so null is ambiguous.
     * TUdrRowConverter trims the row down to RegulaId and CentrRegulaId, which is all this lookup
     * needs.
     */
    public static Integer checkByCentrId(ISqlDbResource srcResource,
            Integer aCentrRegulaId, boolean finalizeResource) {
        Integer result = null;

        try {
            String sql = "select * from Regula where CentrRegulaId = :dCentrRegulaId";
            ArrayList parList = TSqlDbNamedFactory
                    .createEmptyParamList();
            parList.add(TSqlDbNamedFactory.createParam("dCentrRegulaId",
                    aCentrRegulaId));
            UdrStruct udrStruct = TSqlDbNamedFactory
                    .readStructOrNullWithRowConv(srcResource, sql, parList,
                            new TUdrRowConverter(), false);
            if (udrStruct != null) {
                result = udrStruct.getFieldIntegerValue("RegulaId");
            }

        } catch (ESqlDbException e) {
            e.printStackTrace();
        } catch (UdrException e) {
            e.printStackTrace();
        } finally {
            if (finalizeResource) {
                srcResource.release();
            }
        }

        return result;
    }

    
    /**
     * Looks up a rule of the given type that has no CentrRegulaId, reading its id through
     * UdrFactory.getKeyIdAsInt. The result is null when nothing matches. Any Throwable, including
     * a runtime error, is rethrown as a plain Exception that keeps the original message and cause.
     */
    public static Integer checkByTyp(ISqlDbResource srcResource,
                                     int archetypId,
                                     boolean finalizeResource) throws Exception {
    
        Integer result = null;
        
        try {
            
            String sql = "select * from Regula where Typ = :dTyp and CentrRegulaId is null order by RegulaId";
            
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
            parList.add(TSqlDbNamedFactory.createParam("dTyp", archetypId));
            
            UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(srcResource, sql, parList, null, false);
            if (res != null) {
                result = UdrFactory.getKeyIdAsInt(res.getFieldObjectValue("RegulaId"));
            }
            
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if(finalizeResource)
                srcResource.release();
        }
        
        return result;
    }


    /**
     * Queries RegulaParam rather than Regula: it looks for a parameter row whose Znaczenie is the
     * fixed value 3 and whose Param1 equals oldCentrId, and returns that row's RegulaId, or null
     * when none exists. Failures are wrapped in Exception the same way as in checkByTyp.
     */
    public static Integer checkByOldCentrId(ISqlDbResource srcResource,
                                     int oldCentrId,
                                     boolean finalizeResource) throws Exception {
        Integer result = null;
        
        try {
            
            String sql = "select * from RegulaParam where Znaczenie = :dZnaczenie and Param1 = :dParam1 order by RegulaId";
            
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
            parList.add(TSqlDbNamedFactory.createParam("dZnaczenie", 3));
            parList.add(TSqlDbNamedFactory.createParam("dParam1", oldCentrId));
            
            UdrStruct res = TSqlDbNamedFactory.readStructOrNullWithRowConv(srcResource, sql, parList, null, false);
            if (res != null) {
                result = UdrFactory.getKeyIdAsInt(res.getFieldObjectValue("RegulaId"));
            }
            
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if(finalizeResource)
                srcResource.release();
        }
        
        return result;
    }
    
    public static void usunRegule(ISqlDbResource srsSqlDbResource,
            int srcRegulaId,
            IDateTime srcUsunieto,
            boolean finalizeResource) throws Exception {

            try {
                
                // A soft delete: the row stays in the table with Aktywny set to 0 and Usunieto
                // stamped by the database's getdate() function. Readers here that filter on
                // Aktywny = 1 then skip it, while readRegulaByTime and wczytajReguly still return
                // it.
                String sql = "update Regula set Aktywny = 0, Usunieto = getdate() where RegulaId = :dId";
                
                ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
                parList.add(TSqlDbNamedFactory.createParam("dId", srcRegulaId));
                parList.add(TSqlDbNamedFactory.createParam("dUsunieto", srcUsunieto));

                TSqlDbNamedFactory.write(srsSqlDbResource, sql, parList,  "", false);
                
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            } finally {
                if(finalizeResource)
                    srsSqlDbResource.release();
            }
            
        }    

    /**
     * Starts from an empty TBasicUdrStruct, so each field entry is built from a struct holding no
     * values. saveRegula and clone use this form before filling the fields in.
     */
    public Pcm72Regula() {
        TBasicUdrStruct newStruct = new TBasicUdrStruct();
        updateStructure(newStruct);
    }

    /**
     * Wraps a struct read from the database. Which optional date fields are taken from it depends
     * on the static column flags at the moment of construction.
     */
    public Pcm72Regula(UdrStruct aDataSource) {
        updateStructure(aDataSource);
    }

    public void setRegulaId(Integer aRegulaId) {
        setInteger("RegulaId", aRegulaId);
    }

    public Integer getRegulaId() {
        return getInteger("RegulaId");
    }

    public void setNazwa(String aNazwa) {
        setString("Nazwa", aNazwa);
    }
    public String getNazwa() {
        return getString("Nazwa");
    }

    public void setTyp(int aTyp) {
        setInteger("Typ", aTyp);
    }
    /**
     * Typ is unboxed to int here, so it must be set first; a null Integer from getInteger would
     * throw NullPointerException. getPriorytet and getAktywny follow the same rule.
     */
    public int getTyp() {
        return getInteger("Typ");
    }

    public void setTypKarty(Integer aTypKarty) {
        setInteger("TypKarty", aTypKarty);
    }
    public Integer getTypKarty() {
        return getInteger("TypKarty");
    }

    public void setDataCzasOd(IDateTime aDataCzasOd) {
        setDateTime("DataCzasOd", aDataCzasOd);
    }
    public IDateTime getDataCzasOd() {
        return getDateTime("DataCzasOd");
    }

    public void setDataCzasDo(IDateTime aDataCzasDo) {
        setDateTime("DataCzasDo", aDataCzasDo);
    }
    public IDateTime getDataCzasDo() {
        return getDateTime("DataCzasDo");
    }

    public void setPriorytet(int aPriorytet) {
        setInteger("Priorytet", aPriorytet);
    }
    public int getPriorytet() {
        return getInteger("Priorytet");
    }

    public void setNumber1(INumber aNumber1) {
        setDecimal("Number1", aNumber1);
    }
    public INumber getNumber1() {
        return getDecimal("Number1");
    }

    public void setNumber2(INumber aNumber2) {
        setDecimal("Number2", aNumber2);
    }
    public INumber getNumber2() {
        return getDecimal("Number2");
    }

    public void setNumber3(INumber aNumber3) {
        setDecimal("Number3", aNumber3);
    }
    public INumber getNumber3() {
        return getDecimal("Number3");
    }

    public void setNumber4(INumber aNumber4) {
        setDecimal("Number4", aNumber4);
    }
    public INumber getNumber4() {
        return getDecimal("Number4");
    }

    public void setInt1(int aInt1) {
        setInteger("Int1", aInt1);
    }
    public Integer getInt1() {
        return getInteger("Int1");
    }

    public void setInt2(Integer aInt2) {
        setInteger("Int2", aInt2);
    }
    public Integer getInt2() {
        return getInteger("Int2");
    }

    public void setInt3(Integer aInt3) {
        setInteger("Int3", aInt3);
    }
    public Integer getInt3() {
        return getInteger("Int3");
    }

    public void setInt4(Integer aInt4) {
        setInteger("Int4", aInt4);
    }
    public Integer getInt4() {
        return getInteger("Int4");
    }

    public void setStr1(String aStr1) {
        setString("Str1", aStr1);
    }
    public String getStr1() {
        return getString("Str1");
    }

    public void setStr2(String aStr2) {
        setString("Str2", aStr2);
    }
    public String getStr2() {
        return getString("Str2");
    }

    public void setZmiana(IDateTime aZmiana) {
        setDateTime("Zmiana", aZmiana);
    }
    public IDateTime getZmiana() {
        return getDateTime("Zmiana");
    }

    public void setAktywny(int aAktywny) {
        setInteger("Aktywny", aAktywny);
    }
    public int getAktywny() {
        return getInteger("Aktywny");
    }
    
    public void setCentrRegulaId(Integer aCentrRegulaId) {
        setInteger("CentrRegulaId", aCentrRegulaId);
    }
    public Integer getCentrRegulaId() {
        return getInteger("CentrRegulaId");
    }
    
   /**
    * When the Utworzono column was not found, the value is dropped silently instead of raising an
    * error.
    */
   public void setUtworzono(IDateTime aUtworzono) {
	   
	   if (locIsFieldUtworzono)
		   setDateTime("Utworzono", aUtworzono);
	
    }
    /**
     * Without the column this returns a new default value from TDateTimeFactory.createDateTime(),
     * never null, so callers cannot detect the missing column from the result. getUsunieto behaves
     * the same way for Usunieto.
     */
    public IDateTime getUtworzono() {
     
    	if (locIsFieldUtworzono)
    		return getDateTime("Utworzono");
    	else
    		return TDateTimeFactory.createDateTime();
    }

 
    public void setUsunieto(IDateTime aUsunieto) {
     
    	if (locIsFieldUsunieto)
    		setDateTime("Usunieto", aUsunieto);
    }
 
    public IDateTime getUsunieto() {
        
    	if (locIsFieldUsunieto)
    		return getDateTime("Usunieto");
    	else
    		return TDateTimeFactory.createDateTime();
    }    
    
    
    // ----------- Metody obslugi
    private void updateStructure(UdrStruct anUpdatStruct) {
        // Replaces the whole field map, discarding any earlier values, and rebuilds it from the
        // given struct. Utworzono and Usunieto are included only when sprawdzWersjeBazy found
        // those columns, so a record built before that check lacks them even if the table has
        // them.
        elements = new HashMap<>();
        putInteger("RegulaId", anUpdatStruct);
        putString("Nazwa", anUpdatStruct);
        putInteger("Typ", anUpdatStruct);
        putInteger("TypKarty", anUpdatStruct);
        putDateTime("DataCzasOd", anUpdatStruct);
        putDateTime("DataCzasDo", anUpdatStruct);
        putInteger("Priorytet", anUpdatStruct);
        putDecimal("Number1", anUpdatStruct);
        putDecimal("Number2", anUpdatStruct);
        putDecimal("Number3", anUpdatStruct);
        putDecimal("Number4", anUpdatStruct);
        putInteger("Int1", anUpdatStruct);
        putInteger("Int2", anUpdatStruct);
        putInteger("Int3", anUpdatStruct);
        putInteger("Int4", anUpdatStruct);
        putString("Str1", anUpdatStruct, true);
        putString("Str2", anUpdatStruct, true);
        putDateTime("Zmiana", anUpdatStruct);
        putInteger("Aktywny", anUpdatStruct);
        putInteger("CentrRegulaId", anUpdatStruct);
        
        
        if(locIsFieldUtworzono)
        	putDateTime("Utworzono", anUpdatStruct);  
        
        if(locIsFieldUsunieto)
        	putDateTime("Usunieto", anUpdatStruct);

        // Marks the record as changed. store and update clear the flag only after their write has
        // succeeded.
        super.setChangeFlag();
    }

    /**
     * Returns null without touching the database when locIsExistsTable is false, and also when no
     * row has the id. No row converter is passed, so unlike the RegulaConverter readers the result
     * carries no child tables. Only ESqlDbException is wrapped with the method prefix; other
     * exceptions pass through unchanged.
     */
    public static Pcm72Regula odczytaj(ISqlDbResource config2Resource,
            int config2RegulaId, boolean finalize) throws Exception {

        Pcm72Regula regula = null;
        try {
            if (locIsExistsTable) {
                String sql = "select * from Regula where RegulaId = :dRegulaId";
                ArrayList parList = TSqlDbNamedFactory
                        .createEmptyParamList();
                parList.add(TSqlDbNamedFactory.createParam("dRegulaId",
                        config2RegulaId));
                UdrStruct udrStruct = TSqlDbNamedFactory
                        .readStructOrNullWithRowConv(config2Resource, sql,
                                parList, null, false);
                if (udrStruct != null) {
                    regula = new Pcm72Regula(udrStruct);
                }
            }
        } catch (ESqlDbException e) {
            throw new Exception("[Pcm72Regula.odczytaj] " + e.getMessage(), e);
        } finally {
            if (finalize) {
                config2Resource.release();
            }
        }

        return regula;
    }

    /**
     * Builds the list used after NOT IN by readRegulaByTime, wczytajReguly and
     * readRegulaByTimeAndSklep, giving "
     * (16,18,2011,2012,2013,2051,2061,2065,2070,2071,2066,2075,2076,2021) ". The surrounding
     * spaces let callers concatenate it straight into SQL.
     */
    private static String skipRuleType() {
        StringBuffer skip = new StringBuffer();
        skip.append(" (");
        skip.append(trPCM_Def_StalePunkty).append(",");
        skip.append(trPCM_Def_InicjacjaPunktow).append(",");
        skip.append(trPCL_Pkt_Proporcjonalna).append(",");
        skip.append(trPCL_Pkt_MixTowarow).append(",");
        skip.append(trPCL_Pkt_ZaTowarZZestawu).append(",");
        skip.append(trPCL_Regula_FiskalneWydaniePrezentu).append(",");
        skip.append(trPCL_Regula_PunktowaKuponowa).append(",");
        skip.append(trPCL_Regula_RabatZaPunkty).append(",");
        skip.append(trPCL_Regula_BonKwotowyEmisja).append(",");
        skip.append(trPCL_Regula_BonKwotowyRealizacja).append(",");
        skip.append(trPCL_Regula_PlatnoscPunktami).append(",");
        skip.append(trPCL_Regula_KuponKwotowyEmisja).append(",");
        skip.append(trPCL_Regula_KuponKwotowyRealizacja).append(",");
        skip.append(trPCL_Pkt_EkstraBonus);
        
        skip.append(") ");
        return skip.toString();
    }

    /**
     * Yields " (5000,5001,5002,5003,5004) ", the same set that isMPlatformRule accepts. The
     * trailing space matters in readRegulaMPlatform, where "AND" is appended directly after it.
     */
    public static String getMPLatformRuleType() {
        StringBuffer skip = new StringBuffer();
        skip.append(" (");
        skip.append(trMPL_OkresowaObnizka).append(",");
        skip.append(trMPL_Procentowa).append(",");
        skip.append(trMPL_PromosztukaZaCene).append(",");
        skip.append(trMPL_PromosztukaZProduktem).append(",");
        skip.append(trMPL_ZestawWirtualny);
        skip.append(") ");
        return skip.toString();
    }

    /**
     * Yields 17 codes. The set is wider than the one isPCLoyaltyRule accepts: it also holds 2065,
     * 2075, 2076 and 1500, so the SQL filter and the switch test give different answers for those
     * types.
     */
    public static String getPCLoyaltyRuleType() {
        StringBuffer skip = new StringBuffer();
        skip.append(" (");
        skip.append(trRegula_2WCenie1).append(",");
        skip.append(trRegula_1za2).append(",");
        skip.append(trRegula_NPack).append(",");
        skip.append(trRegula_RabatOdWartosciPar).append(",");
        skip.append(trRegula_RabatOdIlosciTow).append(",");
        skip.append(trRegula_ZestawZaKwote).append(",");
        skip.append(trRegula_KuponKwotowyEmisja).append(",");
        skip.append(trRegula_KuponKwotowyRealizacja).append(",");
        skip.append(trRegula_KuponProcentowyEmisja).append(",");
        skip.append(trRegula_KuponProcentowyRealizacja).append(",");

        skip.append(trPCL_Regula_KuponKwotowyEmisja).append(",");
        skip.append(trPCL_Regula_KuponKwotowyRealizacja).append(",");
        skip.append(trPCL_Regula_BonKwotowyEmisja).append(",");
        skip.append(trPCL_Regula_BonKwotowyRealizacja).append(",");
        skip.append(trPCL_Regula_RabatZaPunkty).append(",");
        skip.append(trPCL_Regula_PlatnoscPunktami).append(",");
        skip.append(trRegula_KomunikatDlaKasjera);

        skip.append(") ");
        return skip.toString();

    }

    /**
     * Decides in RegulaConverter whether a rule's items are loaded from RegulaKod (true) or from
     * RegulaTowar (false). A type of -1, used when Typ is missing, is false.
     */
    public static boolean isMPlatformRule(int aRuleType) {
        switch (aRuleType) {
        case trMPL_OkresowaObnizka:
        case trMPL_Procentowa:
        case trMPL_PromosztukaZaCene:
        case trMPL_PromosztukaZProduktem:
        case trMPL_ZestawWirtualny:
            return true;
        default:
            return false;
        }
    }

    /**
     * Accepts the same types as isMPlatformRule except trMPL_Procentowa (5001), which returns
     * false here.
     */
    public static boolean isMPlatformRuleChangeForProductAggrecated(
            int aRuleType) {
        switch (aRuleType) {
        case trMPL_OkresowaObnizka:
        case trMPL_PromosztukaZaCene:
        case trMPL_PromosztukaZProduktem:
        case trMPL_ZestawWirtualny:
            return true;
        default:
            return false;
        }
    }

    /**
     * Accepts the ten trRegula_ codes from 1000 to 1121 plus 2066, 2070 and 2071. For example,
     * 1500 returns false here although getPCLoyaltyRuleType lists it.
     */
    public static boolean isPCLoyaltyRule(int aRuleType) {
        switch (aRuleType) {
        case trRegula_2WCenie1:
        case trRegula_1za2:
        case trRegula_NPack:
        case trRegula_RabatOdWartosciPar:
        case trRegula_RabatOdIlosciTow:
        case trRegula_ZestawZaKwote:
        case trRegula_KuponKwotowyEmisja:
        case trRegula_KuponKwotowyRealizacja:
        case trRegula_KuponProcentowyEmisja:
        case trRegula_KuponProcentowyRealizacja:
        case trPCL_Regula_PlatnoscPunktami:
        case trPCL_Regula_BonKwotowyEmisja:
        case trPCL_Regula_BonKwotowyRealizacja:
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns the same answer as isMPlatformRule for every input.
     */
    public static boolean isRuleMPlatform(int aRuleType) {
        switch (aRuleType) {
        case trMPL_OkresowaObnizka:
        case trMPL_Procentowa:
        case trMPL_PromosztukaZaCene:
        case trMPL_PromosztukaZProduktem:
        case trMPL_ZestawWirtualny:
            return true;

        default:
            break;
        }

        return false;
    }

    /**
     * Streams all active rules of the five trMPL_ types, each expanded by RegulaConverter with its
     * child tables. On ESqlDbException it returns an empty iterator built from a zero-length
     * array, so an error and an empty result look the same to the caller.
     */
    public static UdrClosableIterator readRegulyMPlatform(
            ISqlDbResource srcResource,
            PCM72Wersja.PCM72Version_7_4_121 aVersja,
            boolean finalizeResource) {

        try {
            
            return TSqlDbNamedFactory.readIteratorWithRowConv(srcResource,
                    "SELECT * FROM Regula WHERE Regula.typ IN "
                    + Pcm72Regula.getMPLatformRuleType()                    
                    + " AND Regula.Aktywny = 1",
                    TSqlDbNamedFactory.createEmptyParamList(),new RegulaConverter(srcResource, aVersja), finalizeResource);
            
        } catch (ESqlDbException e) {
            // przy bledzie zwracany jest pusty iterator
        }

        return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[0]);
    }

    /**
     * Lists active trMPL_ rules whose Str2 differs from every given id. For ids {"A","B"} the loop
     * appends " Regula.Str2 <> :dStr2Id0 AND Regula.Str2 <> :dStr2Id1 AND". The delete then cuts
     * the final four characters " AND", and the closing bracket finishes the group. With an empty
     * set, every active trMPL_ rule is returned. Under SQL null logic, rows whose Str2 is null
     * fail every <> test, so they are excluded whenever the set is non-empty.
     */
    public static List<Pcm72Regula> readRegulaMPlatformDoUsuniecia(ISqlDbResource srcResource, HashSet<String> aHashSetMPlatformIdsNatywne) throws ESqlDbException, UdrException{
        
        StringBuilder sql = new StringBuilder("SELECT * FROM Regula  ");
        sql.append(" WHERE Regula.Aktywny = 1  ");        
        sql.append(" AND Regula.typ IN " +Pcm72Regula.getMPLatformRuleType()); 
        
        ArrayList parList= TSqlDbNamedFactory.createEmptyParamList();        
        
        if(aHashSetMPlatformIdsNatywne.size()>0){
            
            sql.append(" AND ( ");
            
            int idx = 0;
            // Each placeholder index and its bound value come from the same iteration, so the
            // arbitrary HashSet order cannot mismatch them.
            for(String id: aHashSetMPlatformIdsNatywne){                
                sql.append(" Regula.Str2 <> :dStr2Id").append(idx).append(" AND");                
                parList.add(TSqlDbNamedFactory.createParam("dStr2Id" + idx, id));
                idx++;
            }
            
            sql.delete(sql.length()-4, sql.length());
            sql.append(" ) ");                        
        } 
        
       List<Pcm72Regula> lstPcm72Regula= new ArrayList<Pcm72Regula>();
        
       // No converter is given, so the records carry the plain Regula columns without child
       // tables.
       UdrClosableIterator it= TSqlDbNamedFactory.readIteratorWithRowConv(srcResource, sql.toString(), parList, null, false);            
       while(it.next()){
           lstPcm72Regula.add( new Pcm72Regula (it.getCurrentValue()));
       }
        
       return lstPcm72Regula;
       
    }
    
    
    /**
     * Returns every rule with an active RegulaSklep link to the given shop, whatever its type and
     * whatever the rule's own Aktywny value. Unlike the method above, no trMPL_ type filter is
     * applied.
     */
    public static List<Pcm72Regula> readRegulaMPlatformDoUsunieciaDlaSklepu(ISqlDbResource srcResource, int aSklepId) throws ESqlDbException, UdrException{
        
        StringBuilder sql = new StringBuilder("SELECT Regula.* FROM Regula  ");
        sql.append(" JOIN RegulaSklep ON (RegulaSklep.RegulaId = Regula.RegulaId) ");
        sql.append(" WHERE RegulaSklep.Aktywny = 1 AND RegulaSklep.SklepId =:dSklepId ");

       List<Pcm72Regula> lstPcm72Regula= new ArrayList<Pcm72Regula>();
        
       ArrayList parList= TSqlDbNamedFactory.createEmptyParamList();
       parList.add(TSqlDbNamedFactory.createParam("dSklepId", aSklepId));
       UdrClosableIterator it= TSqlDbNamedFactory.readIteratorWithRowConv(srcResource, sql.toString(), parList, null, false);            
       while(it.next()){
           lstPcm72Regula.add( new Pcm72Regula (it.getCurrentValue()));
       }
        
       return lstPcm72Regula;
       
    }    
    
  
    /**
     * Reads the single trMPL_ rule whose Str2 equals the given id, expanded by RegulaConverter, or
     * returns null when there is none.
     */
    public static Pcm72Regula readRegulaMPlatform(
            ISqlDbResource srcResource,
            String aRegulaId,
            PCM72Wersja.PCM72Version_7_4_121 aVersja,
            boolean finalizeResource) throws ESqlDbException {
        
        Pcm72Regula pcm72Regula= null;
        
        
        StringBuilder sql= new StringBuilder("SELECT * FROM Regula  ");
        sql.append("WHERE Regula.typ IN " +Pcm72Regula.getMPLatformRuleType());
        // The type list ends with a space, which keeps "AND" from fusing with the closing bracket.
        sql.append("AND Regula.Str2 =:dStr2");
                
        ArrayList parList= TSqlDbNamedFactory.createEmptyParamList();
        parList.add(TSqlDbNamedFactory.createParam("dStr2",aRegulaId));   
        UdrStruct res= TSqlDbNamedFactory.readStructOrNullWithRowConv(srcResource, sql.toString(), parList, new RegulaConverter(srcResource, aVersja), false);
        
        if(res!=null)
            pcm72Regula= new Pcm72Regula (res);
        
        return pcm72Regula;
    }

    

    /**
     * Returns rules changed after aDateStart, plus the listed ids when any are given, leaving out
     * the skipRuleType codes. For ids {"5","7"} and constraint "(1000,1010)", the SQL becomes "...
     * where (Zmiana >:data OR RegulaId in (:dRegulaId0,:dRegulaId1)) AND Regula.typ NOT IN (...)
     * AND Regula.typ IN (:dTypIn0,:dTypIn1)". additionalConstraint must not be null; an empty
     * string adds no type filter. SQL and number-format errors become IllegalStateException.
     */
    public static UdrClosableIterator readRegulaByTime(
    		ISqlDbResource srcResource, 
    		IDateTime aDateStart,
    		String[] aArrRegulaId,
    		String additionalConstraint,
    		PCM72Wersja.PCM72Version_7_4_121 aVersja,
    		boolean finalizeResource) {

        
        try {
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        	String sql = "select * from Regula where Zmiana >:data AND Regula.typ NOT IN "+ skipRuleType();
        	// Both placeholder lists are created on the same parList, so the indices of dRegulaId
        	// and dTypIn are independent of each other.
        	if (aArrRegulaId != null && aArrRegulaId.length > 0) {
        		String sRegulaList = intParamList("dRegulaId", aArrRegulaId, parList);
        		sql = "select * from Regula where (Zmiana >:data OR RegulaId in " + sRegulaList + ") AND Regula.typ NOT IN "+ skipRuleType();
        	}        	
        	if (additionalConstraint.length() > 0)
        		sql += " AND Regula.typ IN " + intParamList("dTypIn", splitTypeList(additionalConstraint), parList);
        	
            parList.add(TSqlDbNamedFactory.createParam("data", aDateStart));
            
            return TSqlDbNamedFactory.readIteratorWithRowConv(srcResource, sql, parList, new RegulaConverter(srcResource, aVersja), finalizeResource);
            
        } catch (ESqlDbException | NumberFormatException e) {
            throw new IllegalStateException("Regula read failed", e);
        }
    }

    /**
     * Appends one named parameter per value and returns the bracketed placeholder list. For prefix
     * "dRegulaId" and values {"5", " 7"} it returns "(:dRegulaId0,:dRegulaId1)" and binds 5 and 7.
     * A value that is not an integer after trimming throws NumberFormatException, and the callers
     * turn that into an IllegalStateException.
     */
    private static String intParamList(String aPrefix, String[] aValues, ArrayList parList) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < aValues.length; i++) {
            if (i > 0)
                sb.append(",");
            sb.append(":").append(aPrefix).append(i);
            parList.add(TSqlDbNamedFactory.createParam(aPrefix + i, Integer.parseInt(aValues[i].trim())));
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Trims the text and removes at most one leading "(" and one trailing ")" before splitting on
     * commas. For " (1000, 1010) " it returns ["1000"," 1010"], and intParamList trims the second
     * value. Input "()" becomes [""], which makes Integer.parseInt throw NumberFormatException.
     */
    private static String[] splitTypeList(String aList) {
        String s = aList.trim();
        if (s.startsWith("("))
            s = s.substring(1);
        if (s.endsWith(")"))
            s = s.substring(0, s.length() - 1);
        return s.split(",");
    }
    
    /**
     * Row converter for reads that must deliver whole rules. For every row it runs further queries
     * on dbRes, so that resource must stay usable for as long as the returned iterator is being
     * read. version selects the value written to WersjaBazy_7_4_121.
     */
    static class RegulaConverter implements UdrRowConverter {
    	
    	ISqlDbResource		dbRes = null;
        PCM72Wersja.PCM72Version_7_4_121 version= null;
        IUdrIdFactory	idFactory = TUdrIdFactory.createIdFactory();
    	
    	public RegulaConverter(ISqlDbResource aSrcRes, PCM72Wersja.PCM72Version_7_4_121 aVersja) {
    		this.dbRes = aSrcRes;
            this.version= aVersja;
    	}
    	
    	@Override
    	public UdrColumnMap convertColumnMap(UdrColumnMap dbColumnMap) {
    		UdrColumnMap result = UdrFactory.createColumnMap();
    		
    		result.put("RegulaId", 0, UdrStruct.FieldType.INTEGER);
    		result.put("Nazwa", 1, UdrStruct.FieldType.STRING);
    		result.put("Typ", 2, UdrStruct.FieldType.INTEGER);
    		result.put("TypKarty", 3, UdrStruct.FieldType.INTEGER);
    		result.put("DataCzasOd", 4, UdrStruct.FieldType.DATE);
    		result.put("DataCzasDo", 5, UdrStruct.FieldType.DATE);
    		result.put("Priorytet", 6, UdrStruct.FieldType.INTEGER);
    		result.put("Number1", 7, UdrStruct.FieldType.BIGDECIMAL);
    		result.put("Number2", 8, UdrStruct.FieldType.BIGDECIMAL);
    		result.put("Number3", 9, UdrStruct.FieldType.BIGDECIMAL);
    		result.put("Number4", 10, UdrStruct.FieldType.BIGDECIMAL);
    		result.put("Int1", 11, UdrStruct.FieldType.INTEGER);
    		result.put("Int2", 12, UdrStruct.FieldType.INTEGER);
    		result.put("Int3", 13, UdrStruct.FieldType.INTEGER);
    		result.put("Int4", 14, UdrStruct.FieldType.INTEGER);
    		result.put("Str1", 15, UdrStruct.FieldType.STRING);
    		result.put("Str2", 16, UdrStruct.FieldType.STRING);
    		result.put("Zmiana", 17, UdrStruct.FieldType.DATE);
    		result.put("Aktywny", 18, UdrStruct.FieldType.INTEGER);
    		result.put("RegulaTowar", 19, UdrStruct.FieldType.TABLE);
    		result.put("RegulaParam", 20, UdrStruct.FieldType.TABLE);
    		result.put("RegulaSklepAktywny", 21, UdrStruct.FieldType.INTEGER);    		
    		result.put("CentrRegulaId", 22, UdrStruct.FieldType.INTEGER);
    		result.put("RegulaProg", 23, UdrStruct.FieldType.TABLE);
    		result.put("Utworzono", 24, UdrStruct.FieldType.DATE);
    		result.put("Usunieto", 25, UdrStruct.FieldType.DATE);
    		result.put("RegulaAsort", 26, UdrStruct.FieldType.TABLE);
    		result.put("WersjaBazy_7_4_121", 27, UdrStruct.FieldType.INTEGER);
    		result.put("RegulaAsortProg", 28, UdrStruct.FieldType.TABLE);
    		result.put("RegulaKod", 29, UdrStruct.FieldType.TABLE);
    		
    		return result;
    	}
    	
    	@Override
    	public Object[] convertRow(UdrColumnMap aColumnMap, Object[] dbColumns) throws UdrException {
    		// aColumnMap is the source map: its column numbers index dbColumns, and a null lookup
    		// means the query did not return that column. RegulaId is read without a null check,
    		// so every query using this converter must return a non-null RegulaId. Its int value
    		// becomes the key for all child reads below.
    		Object regulaId = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("RegulaId").getColumnNumber()].toString()).asInt();    		
    		Object[] row = new Object[30];
    		row[0] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("RegulaId").getColumnNumber()].toString()).asInt();
    		if (aColumnMap.get("Nazwa") != null && dbColumns[aColumnMap.get("Nazwa").getColumnNumber()] != null) {
            	row[1] = (String) dbColumns[aColumnMap.get("Nazwa").getColumnNumber()];
        	}
    		// typReguly stays -1 when Typ is missing or null. No type branch matches -1, so such a
    		// rule takes the RegulaTowar path and never gets assortments.
    		int typReguly = -1;
        	if (aColumnMap.get("Typ") != null && dbColumns[aColumnMap.get("Typ").getColumnNumber()] != null) {        		
        		typReguly = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Typ").getColumnNumber()].toString()).asInt();
        		row[2] = typReguly;
        	}
        	if (aColumnMap.get("TypKarty") != null && dbColumns[aColumnMap.get("TypKarty").getColumnNumber()] != null)
        		row[3] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("TypKarty").getColumnNumber()].toString()).asInt();
        	// The date columns are cast directly, so the driver must deliver java.sql.Date objects
        	// for them; any other type throws ClassCastException.
        	if (aColumnMap.get("DataCzasOd") != null && dbColumns[aColumnMap.get("DataCzasOd").getColumnNumber()] != null)
            	row[4] = (java.sql.Date) dbColumns[aColumnMap.get("DataCzasOd").getColumnNumber()];
        	if (aColumnMap.get("DataCzasDo") != null && dbColumns[aColumnMap.get("DataCzasDo").getColumnNumber()] != null)
            	row[5] = (java.sql.Date) dbColumns[aColumnMap.get("DataCzasDo").getColumnNumber()];
        	if (aColumnMap.get("Priorytet") != null && dbColumns[aColumnMap.get("Priorytet").getColumnNumber()] != null)
        		row[6] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Priorytet").getColumnNumber()].toString()).asInt();
        	if (aColumnMap.get("Number1") != null && dbColumns[aColumnMap.get("Number1").getColumnNumber()] != null)
        		row[7] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Number1").getColumnNumber()].toString()).asBigDecimal();
        	if (aColumnMap.get("Number2") != null && dbColumns[aColumnMap.get("Number2").getColumnNumber()] != null)
        		row[8] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Number2").getColumnNumber()].toString()).asBigDecimal();
        	if (aColumnMap.get("Number3") != null && dbColumns[aColumnMap.get("Number3").getColumnNumber()] != null)
        		row[9] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Number3").getColumnNumber()].toString()).asBigDecimal();
        	if (aColumnMap.get("Number4") != null && dbColumns[aColumnMap.get("Number4").getColumnNumber()] != null)
        		row[10] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Number4").getColumnNumber()].toString()).asBigDecimal();
        	if (aColumnMap.get("Int1") != null && dbColumns[aColumnMap.get("Int1").getColumnNumber()] != null)
        		row[11] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Int1").getColumnNumber()].toString()).asInt();
        	if (aColumnMap.get("Int2") != null && dbColumns[aColumnMap.get("Int2").getColumnNumber()] != null)
        		row[12] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Int2").getColumnNumber()].toString()).asInt();
        	if (aColumnMap.get("Int3") != null && dbColumns[aColumnMap.get("Int3").getColumnNumber()] != null)
        		row[13] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Int3").getColumnNumber()].toString()).asInt();
        	if (aColumnMap.get("Int4") != null && dbColumns[aColumnMap.get("Int4").getColumnNumber()] != null)
        		row[14] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("Int4").getColumnNumber()].toString()).asInt();
        	if (aColumnMap.get("Str1") != null && dbColumns[aColumnMap.get("Str1").getColumnNumber()] != null) {
            	row[15] = (String) dbColumns[aColumnMap.get("Str1").getColumnNumber()];            	
        	}
        	if (aColumnMap.get("Str2") != null && dbColumns[aColumnMap.get("Str2").getColumnNumber()] != null) {
            	row[16] = (String) dbColumns[aColumnMap.get("Str2").getColumnNumber()];            	
        	}
        	if (aColumnMap.get("Zmiana") != null && dbColumns[aColumnMap.get("Zmiana").getColumnNumber()] != null)
            	row[17] = (java.sql.Date) dbColumns[aColumnMap.get("Zmiana").getColumnNumber()];
        	// A missing or null Aktywny counts as 0, which also leaves the product and code tables
        	// empty.
        	int aktywny = 0;
        	String sAktywny = "Aktywny";
        	if (aColumnMap.get(sAktywny) != null && dbColumns[aColumnMap.get(sAktywny).getColumnNumber()] != null) {
        		aktywny = TNumbersFactory.createNumber(dbColumns[aColumnMap.get(sAktywny).getColumnNumber()].toString()).asInt();
        	}
        	row[18] = aktywny;

        	// bez kolumny RegulaSklepAktywny przyjmowana jest aktywnosc samej reguly
        	int aktywnySklep = aktywny;
        	String sAktywnySklep = "RegulaSklepAktywny";
        	// Of the queries here, only readRegulaByTimeAndSklep names this column. Its subquery
        	// yields null when the shop has no RegulaSklep row, and that case also falls back to
        	// the rule's own Aktywny.
        	if (aColumnMap.get(sAktywnySklep) != null && dbColumns[aColumnMap.get(sAktywnySklep).getColumnNumber()] != null) {
        		aktywnySklep = TNumbersFactory.createNumber(dbColumns[aColumnMap.get(sAktywnySklep).getColumnNumber()].toString()).asInt();
        	}
        	row[21] = aktywnySklep;        	
        	
        	// Both tables are put into the row even when they stay empty, so consumers always find
        	// a table at slots 19 and 29.
        	TBaseUdrTable regulaTowar = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        	TBaseUdrTable regulaKod = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        	// towary i kody sa wczytywane tylko dla reguly aktywnej takze w sklepie
        	if((aktywny == 1 && aktywnySklep == 1)){
        		UdrClosableIterator towIt = null;
        		try {
        			// trMPL_ rules take their items from RegulaKod, and only when that table
        			// exists; every other type reads RegulaTowar. An ESqlDbException here becomes
        			// UdrException and aborts conversion of the whole row.
        			if (Pcm72Regula.isMPlatformRule(typReguly)) {
                        
        				if(Pcm72RegulaKod.isExistsTable()){
                            
        					towIt = Pcm72RegulaKod.wczytajRegulaKod(this.dbRes, (Integer)regulaId, false);
                            while (towIt.next()) {
                                regulaKod.addElement(towIt.getCurrentValue());
                            }                            
                        }
        				
        			} else {
        				towIt = Pcm72RegulaTowar.wczytajReguleTowar(this.dbRes, (Integer)regulaId, false);
        				while (towIt.next()) {
        					regulaTowar.addElement(towIt.getCurrentValue());
        				}
        			}
        		} catch (ESqlDbException e) {
        			throw new UdrException("RegulaTowar read failed", e);
        		} finally {
        			// Closing in finally releases the child iterator even when reading its
        			// elements fails.
        			if (towIt != null) {
        				towIt.close();
        			}
        		}
        	}
        	row[19] = regulaTowar;
        	row[29] = regulaKod;
        	
        	// Parameters are read for every rule, active or not. A failed read is only printed, so
        	// the row may carry a partial or empty RegulaParam table while conversion continues.
        	TBaseUdrTable regulaParam = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        	UdrClosableIterator paramIt = null;
        	try {
                paramIt = Pcm72RegulaParam.wczytajParam(this.dbRes, (Integer)regulaId, false);
                while (paramIt.next()) {
                	regulaParam.addElement(paramIt.getCurrentValue());
                }
        	} catch (ESqlDbException e) {
        		e.printStackTrace();	
        	} finally {
        		if (paramIt != null) {
        			paramIt.close();
        		}
        	}
        	row[20] = regulaParam;
        	
        	if (aColumnMap.get("CentrRegulaId") != null && dbColumns[aColumnMap.get("CentrRegulaId").getColumnNumber()] != null)
        		row[22] = TNumbersFactory.createNumber(dbColumns[aColumnMap.get("CentrRegulaId").getColumnNumber()].toString()).asInt();

        	TBaseUdrTable regulaProg = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        	try {
        		// paramIt is reused for the threshold and assortment reads. Each block closes it
        		// in its own finally before the next block assigns it again.
        		paramIt = Pcm72RegulaProg.wczytajProgi(this.dbRes, (Integer) regulaId, false);
        		while (paramIt.next()) {
        			regulaProg.addElement(paramIt.getCurrentValue());
        		}
        	} catch (ESqlDbException e) {
        		// blad odczytu progow jest pomijany
        	} finally {
        		if (paramIt != null) {
        			paramIt.close();
        		}
        	}        	
        	row[23] = regulaProg;
        	
        	if (aColumnMap.get("Utworzono") != null && dbColumns[aColumnMap.get("Utworzono").getColumnNumber()] != null)
            	row[24] = (java.sql.Date) dbColumns[aColumnMap.get("Utworzono").getColumnNumber()];

        	if (aColumnMap.get("Usunieto") != null && dbColumns[aColumnMap.get("Usunieto").getColumnNumber()] != null)
            	row[25] = (java.sql.Date) dbColumns[aColumnMap.get("Usunieto").getColumnNumber()];        	
        	
            // SUPPORT maps to 1, NO_SUPPORT_DOWGRADE_119 maps to 2, and any other constant leaves
            // 0. version must not be null, because a switch on a null enum throws
            // NullPointerException.
            int wersjaPcmTerminala=0;        
            
            switch (this.version) {
			case SUPPORT:
				wersjaPcmTerminala = 1;
				break;
			case NO_SUPPORT_DOWGRADE_119:
				wersjaPcmTerminala = 2;
				break;
			default:
				break;
			}
            
            row[27] = wersjaPcmTerminala;

        	
            //
            // tabele asortymentow wysylane tylko dla wybranych typow regul
            //

        	TBaseUdrTable rAsortTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        	TBaseUdrTable rAsortProgTable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        	
            // Assortments are read only when the RegulaAsort table exists and the type is one of
            // the nine listed codes: 11, 1010, 1020, 1030, 1110, 1111, 1120, 1121 or 1500. Every
            // other rule gets empty tables at slots 26 and 28.
            if ((Pcm72RegulaAsort.isExistsTable()) && 
                ((typReguly == trPCM_Pkt_Proporcjonalna) ||
                 (typReguly == trRegula_RabatOdWartosciPar) ||
                 (typReguly == trRegula_KuponKwotowyEmisja) ||
		 		 (typReguly == trRegula_KuponKwotowyRealizacja) ||
		 		 (typReguly == trRegula_KuponProcentowyEmisja) ||
                 (typReguly == trRegula_KuponProcentowyRealizacja) ||
                 (typReguly == trRegula_ZestawZaKwote) ||
                 (typReguly == trRegula_KomunikatDlaKasjera ) ||
                 (typReguly == trRegula_RabatOdIlosciTow))
                ) {
                try {
                    paramIt= Pcm72RegulaAsort.wczytajRegulyAsort(dbRes, (Integer) regulaId, 0, 2, false);

                    while(paramIt.next()) {                        
                        UdrStruct struct = paramIt.getCurrentValue();
                        
                        TBasicUdrStruct newStruct= new TBasicUdrStruct();
                        // Columns are renamed to ExternalAsId and Nazwa. ExternalAsId is the name
                        // saveRegula reads back when it stores assortments.
                        newStruct.addBigDecimalValue("ExternalAsId", struct.getFieldBigDecimalValue("asid"));
                        newStruct.addStringValue("Nazwa", struct.getFieldStringValue("nazwaasort"));
                        
                        // znaczenie 0 - asortyment reguly, 2 - asortyment progu rabatu
                        switch (struct.getFieldIntegerValue("Znaczenie")) {
                            // Records with a Znaczenie other than 0 or 2 are dropped. The same 0
                            // and 2 split is used when saveRegula writes RegulaAsort and
                            // RegulaAsortProg.
                            case 0: 
                                rAsortTable.addElement(newStruct);
                            break;
                            case 2:
                                rAsortProgTable.addElement(newStruct);
                            break;                        
                        }
                    }
                                        
                } catch (ESqlDbException e) {
                    // An assortment read error is printed and conversion continues with whatever
                    // was collected so far.
                    e.printStackTrace();
                } finally {
                    if (paramIt != null) {
                        paramIt.close();
                    }
                }
                
            }
            row[26] = rAsortTable;
            row[28] = rAsortProgTable;
            
    		return row;
    	}
    }

    
    
    // Zapisuje regule do bazy
    public static int saveRegula(ISqlDbResource dstResource,
            UdrStruct regulaValue, boolean finalizeResource) throws Exception {

        int regulaId = 0;
        // Set only when this call opened the transaction. Only then does the method commit or roll
        // back, so an outer transaction stays under the caller's control.
        boolean czyNowaTransakcja=false;

        try {

            Object id = null;
            Pcm72Regula rekord = new Pcm72Regula();
            
            // A non-null ExtRegulaId is parsed and used as the key, so store(true, ...) updates
            // the existing row with that id or inserts one that keeps it. Without ExtRegulaId,
            // RegulaId stays null and the generated id is taken after the insert. A non-numeric
            // value throws NumberFormatException, which is wrapped below.
            if (regulaValue.hasField("ExtRegulaId") && regulaValue.getFieldObjectValue("ExtRegulaId") != null)
                rekord.setRegulaId(Integer.parseInt(regulaValue.getFieldStringValue("ExtRegulaId")));

            
            // Nazwa, Typ and Aktywny are read without presence checks, so they must be in the
            // struct; a null Typ or Aktywny fails on unboxing. Every other field is copied only
            // when it is present and non-null, otherwise it keeps its empty value.
            rekord.setNazwa(regulaValue.getFieldStringValue("Nazwa"));
            rekord.setTyp(regulaValue.getFieldIntegerValue("Typ"));
            if (regulaValue.hasField("TypKarty") && regulaValue.getFieldObjectValue("TypKarty") != null)
            	rekord.setTypKarty(regulaValue.getFieldIntegerValue("TypKarty"));
            if (regulaValue.hasField("DataCzasOd") && regulaValue.getFieldObjectValue("DataCzasOd") != null)
            	rekord.setDataCzasOd(TDateTimeFactory.createDateTime(regulaValue.getFieldDateValue("DataCzasOd")));
            if (regulaValue.hasField("DataCzasDo") && regulaValue.getFieldObjectValue("DataCzasDo") != null)
            	rekord.setDataCzasDo(TDateTimeFactory.createDateTime(regulaValue.getFieldDateValue("DataCzasDo")));
            if (regulaValue.hasField("Priorytet") && regulaValue.getFieldObjectValue("Priorytet") != null)
            	rekord.setPriorytet(regulaValue.getFieldIntegerValue("Priorytet"));
            if (regulaValue.hasField("Number1") && regulaValue.getFieldObjectValue("Number1") != null)
            	rekord.setNumber1(TNumbersFactory.createNumber(regulaValue.getFieldBigDecimalValue("Number1")));
            if (regulaValue.hasField("Number2") && regulaValue.getFieldObjectValue("Number2") != null)
            	rekord.setNumber2(TNumbersFactory.createNumber(regulaValue.getFieldBigDecimalValue("Number2")));
            if (regulaValue.hasField("Number3") && regulaValue.getFieldObjectValue("Number3") != null)
            	rekord.setNumber3(TNumbersFactory.createNumber(regulaValue.getFieldBigDecimalValue("Number3")));
            if (regulaValue.hasField("Number4") && regulaValue.getFieldObjectValue("Number4") != null)
            	rekord.setNumber4(TNumbersFactory.createNumber(regulaValue.getFieldBigDecimalValue("Number4")));
            if (regulaValue.hasField("Int1") && regulaValue.getFieldObjectValue("Int1") != null)
            	rekord.setInt1(regulaValue.getFieldIntegerValue("Int1"));
            if (regulaValue.hasField("Int2") && regulaValue.getFieldObjectValue("Int2") != null)
            	rekord.setInt2(regulaValue.getFieldIntegerValue("Int2"));
            if (regulaValue.hasField("Int3") && regulaValue.getFieldObjectValue("Int3") != null)
            	rekord.setInt3(regulaValue.getFieldIntegerValue("Int3"));
            if (regulaValue.hasField("Int4") && regulaValue.getFieldObjectValue("Int4") != null)
            	rekord.setInt4(regulaValue.getFieldIntegerValue("Int4"));
            if (regulaValue.hasField("Str1") && regulaValue.getFieldObjectValue("Str1") != null)
            	rekord.setStr1(regulaValue.getFieldStringValue("Str1"));
            if (regulaValue.hasField("Str2") && regulaValue.getFieldObjectValue("Str2") != null)
            	rekord.setStr2(regulaValue.getFieldStringValue("Str2"));
            rekord.setAktywny(regulaValue.getFieldIntegerValue("Aktywny"));

            
            // These setters ignore the value when sprawdzWersjeBazy did not find the column.
            if (regulaValue.hasField("Utworzono") && regulaValue.getFieldObjectValue("Utworzono") != null)
            	rekord.setUtworzono(TDateTimeFactory.createDateTime(regulaValue.getFieldDateValue("Utworzono")));
                    
            if (regulaValue.hasField("Usunieto") && regulaValue.getFieldObjectValue("Usunieto") != null)
            	rekord.setUsunieto(TDateTimeFactory.createDateTime(regulaValue.getFieldDateValue("Usunieto")));            
                        
            
            // The transaction starts after the record is built and before the first write, so a
            // failure while building leaves nothing to roll back.
            if (!dstResource.isInTransaction()) {
                dstResource.startTransaction();
                czyNowaTransakcja = true;
            }

            // After this call getRegulaId holds the final key, either the given one or the
            // generated one. Every child row below copies it as its RegulaId.
            rekord.store(true, dstResource, false);

            // ---------- Teraz towary
            UdrTable rTowaryTable = regulaValue.getFieldTableValue("RegulaTowar");

            for (int i = 0; i < rTowaryTable.getCount(); i++) {
                UdrStruct uTowar = (UdrStruct) rTowaryTable.getValue(i);
                Pcm72RegulaTowar rekordTowar = new Pcm72RegulaTowar();

                rekordTowar.setRegulaId(rekord.getRegulaId());
                // ExtTowId must be numeric text, and Znaczenie must be present.
                rekordTowar.setTowId(Integer.parseInt(uTowar.getFieldStringValue("ExtTowId")));
                rekordTowar.setZnaczenie(uTowar.getFieldIntegerValue("Znaczenie"));
                if (uTowar.hasField("Ilosc") && uTowar.getFieldObjectValue("Ilosc") != null)
                	rekordTowar.setIlosc(TNumbersFactory.createNumber(uTowar.getFieldBigDecimalValue("Ilosc")));
                if (uTowar.hasField("Cena") && uTowar.getFieldObjectValue("Cena") != null)
                	rekordTowar.setCena(TNumbersFactory.createNumber(uTowar.getFieldBigDecimalValue("Cena")));
                if (uTowar.hasField("Parametr") && uTowar.getFieldObjectValue("Parametr") != null)
                	rekordTowar.setParametr(uTowar.getFieldIntegerValue("Parametr"));
                rekordTowar.store(true, dstResource, false);
            }
            
            // ---------- Teraz parametry
            UdrTable rParamTable = regulaValue.getFieldTableValue("RegulaParam");

            for (int i = 0; i < rParamTable.getCount(); i++) {
                UdrStruct uParam = (UdrStruct) rParamTable.getValue(i);
                Pcm72RegulaParam rekordParam = new Pcm72RegulaParam();

                rekordParam.setRegulaId(rekord.getRegulaId());
                rekordParam.setZnaczenie(uParam.getFieldIntegerValue("Znaczenie"));
                if (uParam.hasField("Param1") && uParam.getFieldObjectValue("Param1") != null)
                	rekordParam.setParam1(uParam.getFieldIntegerValue("Param1"));
                if (uParam.hasField("Param2") && uParam.getFieldObjectValue("Param2") != null)
                	rekordParam.setParam2(uParam.getFieldStringValue("Param2"));
                rekordParam.store(true, dstResource, false);
            }
            
            // ---------- Teraz progi
            UdrTable rProgTable = regulaValue.getFieldTableValue("RegulaProg");

            for (int i = 0; i < rProgTable.getCount(); i++) {
                UdrStruct uProg = (UdrStruct) rProgTable.getValue(i);
                Pcm72RegulaProg rekordProg = new Pcm72RegulaProg();

                rekordProg.setRegulaId(rekord.getRegulaId());
                // The source field Znaczenie is stored as Kolejnosc on the threshold row.
                rekordProg.setKolejnosc(uProg.getFieldIntegerValue("Znaczenie"));

                if (uProg.hasField("ProgOd") && uProg.getFieldObjectValue("ProgOd") != null)
                	rekordProg.setProgOd(TNumbersFactory.createNumber(uProg.getFieldBigDecimalValue("ProgOd")));
                if (uProg.hasField("ProgDo") && uProg.getFieldObjectValue("ProgDo") != null)
                	rekordProg.setProgDo(TNumbersFactory.createNumber(uProg.getFieldBigDecimalValue("ProgDo")));
                if (uProg.hasField("Wartosc1") && uProg.getFieldObjectValue("Wartosc1") != null)
                	rekordProg.setWartosc1(TNumbersFactory.createNumber(uProg.getFieldBigDecimalValue("Wartosc1")));
                if (uProg.hasField("Wartosc2") && uProg.getFieldObjectValue("Wartosc2") != null)
                	rekordProg.setWartosc2(TNumbersFactory.createNumber(uProg.getFieldBigDecimalValue("Wartosc2")));
                rekordProg.store(true, dstResource, false);
            }

            // ---------- Teraz asortymentki
            UdrTable rTabAsort = regulaValue.getFieldTableValue("RegulaAsort");

            for (int i = 0; i < rTabAsort.getCount(); i++) {
                UdrStruct uAsortStruct = (UdrStruct) rTabAsort.getValue(i);
                Pcm72RegulaAsort rekordAsort = new Pcm72RegulaAsort();

                rekordAsort.setRegulaId(rekord.getRegulaId());
                rekordAsort.setAsId(Integer.parseInt(uAsortStruct.getFieldStringValue("ExternalAsId")));                
                // Both assortment tables are written through Pcm72RegulaAsort and told apart only
                // by Znaczenie: 0 here, 2 for RegulaAsortProg. This mirrors the split in
                // RegulaConverter.
                rekordAsort.setZnaczenie(0);

                rekordAsort.store(true, dstResource, false);
            }
            
        	// ---------- Teraz asortymenty dla progow rabatu
            UdrTable rTabAsortProg = regulaValue.getFieldTableValue("RegulaAsortProg");

            for (int i = 0; i < rTabAsortProg.getCount(); i++) {
                UdrStruct uAsortStruct = (UdrStruct) rTabAsortProg.getValue(i);
                Pcm72RegulaAsort rekordAsort = new Pcm72RegulaAsort();

                rekordAsort.setRegulaId(rekord.getRegulaId());
                rekordAsort.setAsId(Integer.parseInt(uAsortStruct.getFieldStringValue("ExternalAsId")));
                rekordAsort.setZnaczenie(2);

                rekordAsort.store(true, dstResource, false);
            }
            // rob commit tylko gdy startowales nowa transakcje
            if (czyNowaTransakcja) {
                dstResource.commitTransaction();
            }

            // finally still runs after this return, so the resource is released when
            // finalizeResource is true.
            return rekord.getRegulaId();

        } catch (Throwable e) {
            // The rollback happens only if this call started the transaction. Inside a caller's
            // transaction, the partial writes are left for the caller to undo. Any Throwable is
            // rethrown as Exception with the original message and cause.
            if (czyNowaTransakcja) {
                dstResource.rollbackTransactionSilent();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (finalizeResource) {
                dstResource.release();
            }
        }

    }


    /**
     * Streams every rule except the skipRuleType codes, with no converter and therefore no child
     * tables. On success, releasing the resource is left to the iterator through finalizeResource.
     * On failure it is released here when requested, then the error is rethrown.
     */
    public static UdrClosableIterator wczytajReguly(
                    ISqlDbResource srcResource,
                    boolean finalizeResource) throws Exception {

        try {

            String sql = "select * from Regula where Regula.typ not in " +skipRuleType();

            ArrayList parList = TSqlDbNamedFactory
                    .createEmptyParamList();
            UdrClosableIterator reguly = TSqlDbNamedFactory
                            .readIteratorWithRowConv(srcResource, sql, parList, null,
                                    finalizeResource);

            return reguly;

        } catch (Throwable e) {

            if (finalizeResource) {
                srcResource.release();
            }
            throw new Exception(e.getMessage(), e);
        }

    }
    
    /**
     * Yields " (10,11,12,13,14,15,100,101,...,112) ", the trPCM_ codes that
     * readRegulaByTimeAndSklep returns without any shop link. Codes 16, 17 and 18 are not in it.
     */
    private static String addPcmRuleType() {
        StringBuffer pcm = new StringBuffer();

        pcm.append(" (");

        pcm.append(trPCMFiskalneWydaniePrezentu).append(",");
        pcm.append(trPCM_Pkt_Proporcjonalna).append(",");
        pcm.append(trPCM_Pkt_MixTowarow).append(",");
        pcm.append(trPCM_Pkt_DowolnyTowarZGrupy).append(",");
        pcm.append(trPCM_Def_WydaniePrezentu).append(",");
        pcm.append(trPCM_Def_BrakPunktow).append(",");
        pcm.append(trPCM_Def_RabatProc_ZRekiNaParagon).append(",");
        pcm.append(trPCM_Def_RabatProc_ZRekiNaPozycje).append(",");
        pcm.append(trPCM_Def_RabatProc_WidelkiRabatowe).append(",");
        pcm.append(trPCM_Def_RabatProc_KartotekaKlienta).append(",");
        pcm.append(trPCM_Def_RabatProc_KartotekaTowaru).append(",");
        pcm.append(trPCM_Def_RabatProc_PoziomyRabatowe).append(",");
        pcm.append(trPCM_Def_RabatProc_RegulRabatowych).append(",");
        pcm.append(trPCM_Def_ZmianaCenyZReki).append(",");
        pcm.append(trPCM_Def_RabatKwotowy_NaParagon).append(",");
        pcm.append(trPCM_Def_RabatKwotowy_Kuponowy).append(",");
        pcm.append(trPCM_Def_NarzutProcentowy_NaParagon).append(",");
        pcm.append(trPCM_Def_NarzutProcentowy_NaPozycje).append(",");
        pcm.append(trPCM_Def_NarzutKwotowy_NaParagon);

        pcm.append(") ");

        return pcm.toString();
    }
    
    /**
     * Selects rules matching any of these: changed after aDateStart and either linked to the shop
     * or carrying a RegulaParam row with Znaczenie 90 and Param1 2; a shop link changed after
     * aDateStart; changed after aDateStart with a type from addPcmRuleType; or, when given, listed
     * in aArrRegulaId. The skipRuleType codes and the optional type filter are applied to the
     * result. For shop 4, a type-100 rule changed after the date with no link matches through the
     * third case and gets a null RegulaSklepAktywny.
     */
    public static UdrClosableIterator readRegulaByTimeAndSklep(ISqlDbResource srcResource, 
    		IDateTime aDateStart,
    		String[] aArrRegulaId,
    		String additionalConstraint,
    		int sklepId,
    		PCM72Wersja.PCM72Version_7_4_121 aVersja,
    		boolean finalizeResource) {
        
        try {
        	ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        	String constraintsTemplate =  "((R.Zmiana > :dZmiana AND  (R.RegulaId in (select RegulaId from RegulaSklep WHERE SklepId = :dSklepId) OR  R.RegulaId in (select RegulaId from RegulaParam WHERE Znaczenie = :dZnaczenieParam AND Param1 = 2) ))  OR (R.RegulaId in (select RegulaId from RegulaSklep where Zmiana>:dZmiana1 and SklepId = :dSklepId1)) OR (R.Zmiana > :dZmiana2 and R.Typ IN "
        			+ addPcmRuleType() + "))";
        	if (aArrRegulaId != null && aArrRegulaId.length > 0) {
        		String sRegulaList = intParamList("dRegulaId", aArrRegulaId, parList);
        		constraintsTemplate =  "((R.Zmiana > :dZmiana AND (R.RegulaId in (select RegulaId from RegulaSklep where SklepId = :dSklepId) OR  R.RegulaId in (select RegulaId from RegulaParam WHERE Znaczenie = :dZnaczenieParam AND Param1 = 2)))  OR (R.RegulaId in (select RegulaId from RegulaSklep where Zmiana>:dZmiana1 and SklepId = :dSklepId1)) OR (R.Zmiana > :dZmiana2 and R.Typ IN "
            			+ addPcmRuleType() + ") OR R.RegulaId in " + sRegulaList + ")";
        	}        	
        	String constraints = constraintsTemplate + " AND R.typ NOT IN " + skipRuleType();
        	if (additionalConstraint.length() > 0)
        		constraints += " AND R.typ IN " + intParamList("dTypIn", splitTypeList(additionalConstraint), parList);        	
        	// The correlated subquery exposes the shop link's Aktywny as RegulaSklepAktywny, which
        	// RegulaConverter uses to decide whether to load products and codes. Ordering by
        	// RegulaId fixes the sequence in which rules are returned.
        	String sql = "select R.*, (select RS.Aktywny from RegulaSklep RS where R.RegulaId=RS.RegulaId and RS.SklepId=:dSklepId2) as RegulaSklepAktywny from Regula R where " + constraints + " order by RegulaId";
            // The date and the shop id are each bound under a separate name for each placeholder
            // that uses them; the date is passed as getTime() rather than as the IDateTime object.
            parList.add(TSqlDbNamedFactory.createParam("dZmiana", aDateStart.getTime()));
            parList.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
            parList.add(TSqlDbNamedFactory.createParam("dZmiana1", aDateStart.getTime()));
            parList.add(TSqlDbNamedFactory.createParam("dZmiana2", aDateStart.getTime()));
            parList.add(TSqlDbNamedFactory.createParam("dSklepId1", sklepId));            
            parList.add(TSqlDbNamedFactory.createParam("dSklepId2", sklepId));
        	
        	parList.add(TSqlDbNamedFactory.createParam("dZnaczenieParam", 90));
        	
            
            return TSqlDbNamedFactory.readIteratorWithRowConv(srcResource, sql, parList, new RegulaConverter(srcResource, aVersja), finalizeResource);
            
        } catch (ESqlDbException | NumberFormatException e) {
            throw new IllegalStateException("Regula read failed", e);
        }
    }



    /**
     * With upd true it checks for an existing row with the record's RegulaId, updating it when
     * found and inserting it otherwise; with upd false it always inserts. On MySQL, Int1 to Int4
     * are quoted and inserts also date-stamp Utworzono when that column exists. On MS SQL Server
     * the insert is prefixed with the identity-insert preparation. The change flag is cleared only
     * when no exception escapes.
     */
    public void store(boolean upd, ISqlDbResource dbResource,
            boolean finalize) throws ESqlDbException {
        try {
            if (upd) {

                boolean isInDb = false;
                // The same parameter list supplies :dRegulaId to the existence check and all
                // fields to the update.
                ArrayList parList = prepareParams(false);

                String checkSql = "select RegulaId from " + tblName
                        + " where RegulaId = :dRegulaId";
                UdrStruct udrStruct = TSqlDbNamedFactory
                        .readStructOrNullWithRowConv(dbResource, checkSql,
                                parList, null, false);
                if (udrStruct != null) {
                    isInDb = true;
                }

                if (isInDb) {
                    String updateSql = prepareUpdateSql(true, tblName, idFlds,
                            getdateFlds);
                    
                    if (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                    	updateSql = prepareUpdateSql(true, tblName, idFlds, getdateFlds, quotedFlds);
                    }

                    TSqlDbNamedFactory.write(dbResource, updateSql, parList,
                            "", false);
                } else {
                    
                    String skipIdSql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
                    
                    if (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                    	
                    	String[] tabGetDate = getdateFlds;
                    	
                    	if(locIsFieldUtworzono)
                    		tabGetDate= getdateFldsInsert;                    	                        	
                        
                        skipIdSql= prepareInsertSqlSkipIdentityFields(tblName, tabGetDate, idFlds, quotedFlds);
                    }
                    
                    String prepareIdentityInsert = "";
                    if (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                        prepareIdentityInsert = prepareIdentityInsert(tblName,
                                idFlds, true);
                    }
                    
                    String writeSql = prepareIdentityInsert
                            + skipIdSql;
                    int lastAddId = TSqlDbNamedFactory.write(dbResource, writeSql,
                            prepareParams(false), dbResource.getLastAddedIdSql(),
                            false);
                    // A result of -1 is treated as no generated id. An id set before the call is
                    // kept, so a record saved under an explicit RegulaId keeps that key.
                    if (lastAddId != -1 && getRegulaId()==null) {
                        setRegulaId(lastAddId);
                    }

                }

            } else {

                String skipIdSql = prepareInsertSqlSkipIdentityFields(tblName,
                        getdateFlds, idFlds);
                
                if (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
                	
                	String[] tabGetDate = getdateFlds;
                	
                	if(locIsFieldUtworzono)
                		tabGetDate= getdateFldsInsert;                    	                        	
                                	
                	skipIdSql = prepareInsertSqlSkipIdentityFields(tblName, tabGetDate, idFlds, quotedFlds);
                }
               
                String prepareIdentityInsert = "";
                if (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
                    prepareIdentityInsert = prepareIdentityInsert(tblName,
                            idFlds, true);
                }
                
                String writeSql = prepareIdentityInsert
                        + skipIdSql;
                int lastAddId = TSqlDbNamedFactory.write(dbResource, writeSql,
                        prepareParams(false), dbResource.getLastAddedIdSql(), false);
                if (lastAddId != -1 && getRegulaId()==null) {
                    setRegulaId(lastAddId);
                }

            }
            // ustaw flage zapisanego obiektu
            this.clearChangeFlag();
        } finally {
            if (finalize) {
                dbResource.release();
            }
        }
    }

    /**
     * Writes an UPDATE keyed by RegulaId without first checking that the row exists, using the
     * same MySQL quoting as store.
     */
    public void update(ISqlDbResource dbResource, boolean finalize)
            throws ESqlDbException {
        try {
            ArrayList parList = prepareParams(false);
            String updateSql = prepareUpdateSql(true, tblName, idFlds,
                    getdateFlds);
            if (dbResource.getEngineType() == ISqlDatabase.SqlEngineType.MYSQL) {
            	updateSql = prepareUpdateSql(true, tblName, idFlds, getdateFlds, quotedFlds);
            }
            

            TSqlDbNamedFactory.write(dbResource, updateSql, parList, "", false);

            // ustaw flage zapisanego obiektu
            this.clearChangeFlag();
            
        } finally {
            if (finalize) {
                dbResource.release();
            }
        }
    }

    @Override
    public Object clone() {
        // Builds an empty record, then copies this record's field map into it through copyTo.
        Pcm72Regula rekord = new Pcm72Regula();
        super.copyTo(rekord.elements);

        return rekord;
    }
    
    /**
    * Checks if two Regula records are equal, comparing the rule fields
    * from RegulaId to Aktywny.
    * <p>
    * @param aReg1 first record, not null
    * @param aReg2 second record, not null
    * @return true if two records are equal, false otherwise
    */
    public static boolean equalsRegula(Pcm72Regula aReg1, Pcm72Regula aReg2) {
        // Zmiana, CentrRegulaId, Utworzono and Usunieto are not compared, so two records that
        // differ only in those fields count as equal. Checking stops at the first difference.
        if (!intEqual(aReg1.getRegulaId(), aReg2.getRegulaId()))
            return false;

        if (!strEqual(aReg1.getNazwa(), aReg2.getNazwa()))
            return false;

        if (!intEqual(aReg1.getTyp(), aReg2.getTyp()))
            return false;

        if (!intEqual(aReg1.getTypKarty(), aReg2.getTypKarty()))
            return false;

        if (!dtEqual(aReg1.getDataCzasOd(), aReg2.getDataCzasOd()))
            return false;

        if (!dtEqual(aReg1.getDataCzasDo(), aReg2.getDataCzasDo()))
            return false;

        if (!intEqual(aReg1.getPriorytet(), aReg2.getPriorytet()))
            return false;

        if (!decimalEqual(aReg1.getNumber1(), aReg2.getNumber1()))
            return false;

        if (!decimalEqual(aReg1.getNumber2(), aReg2.getNumber2()))
            return false;

        if (!decimalEqual(aReg1.getNumber3(), aReg2.getNumber3()))
            return false;

        if (!decimalEqual(aReg1.getNumber4(), aReg2.getNumber4()))
            return false;

        if (!intEqual(aReg1.getInt1(), aReg2.getInt1()))
            return false;

        if (!intEqual(aReg1.getInt2(), aReg2.getInt2()))
            return false;

        if (!intEqual(aReg1.getInt3(), aReg2.getInt3()))
            return false;

        if (!intEqual(aReg1.getInt4(), aReg2.getInt4()))
            return false;

        if (!strEqual(aReg1.getStr1(), aReg2.getStr1()))
            return false;

        if (!strEqual(aReg1.getStr2(), aReg2.getStr2()))
            return false;

        if (!intEqual(aReg1.getAktywny(), aReg2.getAktywny()))
            return false;

        return true;
    }

    /**
     * Sprawdza czy regula danego typu moze byc nie w pelni zapisana.
     * @param aTypReguly typ reguly
     */
    public static boolean czyRegulaMozeBycNieWPelniZapisana(Integer aTypReguly,Boolean aCzyWypelniony1,Boolean aCzyWypelniony2) {

        // Types 1, 3, 11, 1003 and 1020 always give true. The ten listed value, coupon and voucher
        // types give true only when both flags are Boolean.TRUE, with null counting as false. Any
        // other type gives false. For example, 1010 with (true, null) returns false. A null
        // aTypReguly throws NullPointerException when the switch unboxes it.
        switch (aTypReguly) {
        case 1:
        case 3:
        case Pcm72Regula.trPCM_Pkt_Proporcjonalna:
        case Pcm72Regula.trRegula_NPack:
        case Pcm72Regula.trRegula_RabatOdIlosciTow: 
            return true;
        case Pcm72Regula.trRegula_RabatOdWartosciPar:
        case Pcm72Regula.trRegula_ZestawZaKwote:
        case Pcm72Regula.trRegula_KuponKwotowyEmisja:
        case Pcm72Regula.trRegula_KuponKwotowyRealizacja:
        case Pcm72Regula.trRegula_KuponProcentowyEmisja: 
        case Pcm72Regula.trRegula_KuponProcentowyRealizacja:
        case Pcm72Regula.trPCL_Regula_BonKwotowyEmisja:
        case Pcm72Regula.trPCL_Regula_BonKwotowyRealizacja:
        case Pcm72Regula.trPCL_Regula_KuponKwotowyEmisja:
        case Pcm72Regula.trPCL_Regula_KuponKwotowyRealizacja:
        	if (aCzyWypelniony1 != null && aCzyWypelniony1 == true && aCzyWypelniony2 != null && aCzyWypelniony2 == true) {
        		return true;
        	}
        	break;
        default:
        	break;
        }
        
        return false;
    }    

    /**
     * Minimal converter used by checkByCentrId. It maps a row to a two-slot array holding RegulaId
     * and CentrRegulaId, and keeps CentrRegulaId null when the column is null.
     */
    private static class TUdrRowConverter implements UdrRowConverter {

        @Override
        public UdrColumnMap convertColumnMap(UdrColumnMap dbColumnMap) {
            UdrColumnMap result = UdrFactory.createColumnMap();

            result.put("RegulaId", new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            result.put("CentrRegulaId", new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));

            return result;
        }

        @Override
        public Object[] convertRow(UdrColumnMap aColumnMap, Object[] dbColumns) throws UdrException {
            Object[] row = new Object[2];
            row[0] = UdrFactory.getKeyIdAsInt(dbColumns[aColumnMap.get("RegulaId").getColumnNumber()]);
            row[1] = null;
            if (dbColumns[aColumnMap.get("CentrRegulaId").getColumnNumber()] != null) {
                row[1] = UdrFactory.getKeyIdAsInt(dbColumns[aColumnMap.get("CentrRegulaId").getColumnNumber()]);
            }
            return row;
        }
    }

}
