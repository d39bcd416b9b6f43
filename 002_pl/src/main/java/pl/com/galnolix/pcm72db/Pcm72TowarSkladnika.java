package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Definicja tabeli: TowarSkladnika.
 * 
 */
public class Pcm72TowarSkladnika extends SqlDbTable implements Cloneable {

   /**
    * These flags are static and shared by all instances; they stay false until sprawdzWersjeBazy
    * has run against the database.
    */
   private static boolean locIsExistsTable = false; 
   private static boolean locIsFieldDomyslny = false;
   private static boolean locIsFieldCena = false;
   private static boolean locIsFieldIlosc = false;
   private static boolean locIsFieldCenaZKartyTow = false;
   
   /**
    * The composite key is SkWzId plus TowId; store uses it to decide between update and insert.
    */
   private String[] idFlds = {"SkWzId", "TowId"};
   private String[] getdateFlds = {};
   private static String tblName = "TowarSkladnika";

   public static boolean isExistsTable() {
	   return locIsExistsTable;
   }
   
   /**
    * Any failure while checking the structure is ignored, which leaves the flags as they were,
    * false by default, so the optional columns are hidden.
    */
   public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean releaseResource) {
	   try {
		   // The existence check always runs before checkOptionalFields, which returns at once
		   // when the table is not known to exist.
		   locIsExistsTable  = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, false); 		
		   checkOptionalFields(resource, false);
	   } catch (Throwable e) {
		   //błąd sprawdzania struktury bazy jest pomijany
	   } finally {
		   if (releaseResource) resource.release();
	   }
   }   
   
   public static void checkOptionalFields(ISqlDbResource resource, boolean releaseResource) {
	   try {
		   if (!locIsExistsTable) return;
			
		   // The column names are compared in lowercase, so this relies on readColumnListForTable
		   // returning lowercase names.
		   HashSet<String> allFields = TSqlDbNamedFactory.readColumnListForTable(resource, tblName, false);		
		   // Flags are only ever set to true here and never reset to false.
		   if (allFields.contains("domyslny")) locIsFieldDomyslny = true;
		   if (allFields.contains("cena")) locIsFieldCena = true;
		   if (allFields.contains("ilosc")) locIsFieldIlosc = true;
		   if (allFields.contains("cenazkartytow")) locIsFieldCenaZKartyTow = true;		   
	   } catch (ESqlDbException e) {			  
		   e.printStackTrace();			
	   } finally {		    
		   if (releaseResource) resource.release();
	   }
  }   
		   
   /**
    * Konstruktor.
    */
   public Pcm72TowarSkladnika() {
      updateStructure(new TBasicUdrStruct());      
   }

   /**
    * Konstruktor na podstawie struktury.
    * 
    * @param struktura - Wartości poszczególnych pól.
    */   
   public Pcm72TowarSkladnika(UdrStruct struktura) {
      updateStructure(struktura);
   }

   /**
    * Ustawienie wartości dla id dokumentu składnikowego.
    * 
    * @param value - ID dokumentu składnikowego.
    */
   public void setSkWzId(int value) {
      setInteger("SkWzId", value);
   }
   
   /**
    * Odczyt id dokumentu składnikowego.
    * 
    * @return id dokumentu składnikowego.
    */
   public int getSkWzId() {
      return getInteger("SkWzId");
   }
   
   /**
    * Ustawienie id towaru.
    * 
    * @param value ID towaru.
    */
   public void setTowId(int value) {
      setInteger("TowId", value);
   }
   
   /**
    * Odczyt id towaru.
    * 
    * @return Id towaru.
    */
   public int getTowId() {
      return getInteger("TowId");
   }
   
   /**
    * Ustawienie kolejności.
    * 
    * @param value Kolejnosc.
    */
   public void setKolejnosc(Integer value) {
      setInteger("Kolejnosc", value);
   }
   
   /**
    * Odczyt kolejności.
    * 
    * @return kolejność.
    */
   public Integer getKolejnosc() {
      return getInteger("Kolejnosc");
   }
      
   /**
    * Ustawienie domyslny.
    * 
    * @param value domyslny.
    */
   public void setDomyslny(Integer value) {
	  // When the column is absent, the setter silently does nothing and the getter returns null,
	  // so callers must accept null.
	  if (locIsFieldDomyslny) 
         setInteger("Domyslny", value);
   }
   
   /**
    * Odczyt domyslny.
    * 
    * @return domyslny.
    */
   public Integer getDomyslny() {
	  if (!locIsFieldDomyslny) return null;
      return getInteger("Domyslny");
   }
   
   /**
    * Ustawienie cena.
    * 
    * @param value cena.
    */
   public void setCena(INumber value) {
	  if (locIsFieldCena)	
         setDecimal("Cena", value);
   }
   
   /**
    * Odczyt cena.
    * 
    * @return cena.
    */
   public INumber getCena() {
	  if (!locIsFieldCena) return null;
      return getDecimal("Cena");
   }
   
   /**
    * Ustawienie Ilosc.
    * 
    * @param value ilosc.
    */
   public void setIlosc(INumber value) {
	  if (locIsFieldIlosc)
         setDecimal("Ilosc", value);
   }
   
   /**
    * Odczyt Ilosc.
    * 
    * @return ilosc.
    */
   public INumber getIlosc() {
	  if (!locIsFieldIlosc) return null;
      return getDecimal("Ilosc");
   }
   
   /**
    * Ustawienie CenaZKartyTowar.
    * 
    * @param value CenaZKartyTowar.
    */
   public void setCenaZKartyTow(Integer value) {
	  if (locIsFieldCenaZKartyTow)
         setInteger("CenaZKartyTow", value);
   }
   
   /**
    * Odczyt CenaZKartyTow.
    * 
    * @return CenaZKartyTow.
    */
   public Integer getCenaZKartyTow() {
	  if (!locIsFieldCenaZKartyTow) return null;
      return getInteger("CenaZKartyTow");
   }
      
   
   
   /**
    * Aktualizacja struktury pól klucza.
    * 
    * @param struktura - Struktura elementów definiująca rekord bazy danych.
    */
   private void updateStructure(UdrStruct struktura) {
      // Optional columns enter the record only when detected, so generated SQL never names a
      // column the database lacks.
      this.elements = new HashMap<>();
      putInteger("SkWzId", struktura);
      putInteger("TowId", struktura);
      putInteger("Kolejnosc", struktura);
      if (locIsFieldDomyslny) 
         putInteger("Domyslny", struktura);
      if (locIsFieldCena) 
         putDecimal("Cena", struktura);
      if (locIsFieldIlosc)
          putDecimal("Ilosc", struktura);
      if (locIsFieldCenaZKartyTow)
         putInteger("CenaZKartyTow", struktura);
      super.setChangeFlag();      
   }
   
   /**
    * Metoda statyczna zwracająca wszystkie rekordy z tabeli TowarSkladnika.
    * 
    * @param resource - Obiekt reprezentujący obiekt zasobu.  
    * @param skWzId - Id dokumentu referencyjnego.
    * @param sklepId - Id sklepu dla którego mają być odczytane towary. Przekazanie liczby <= 0 nie wymusi przestrzegania ograniczenia widoczności towarów na poziomie sklepu.
    * @param releaseResource - Flaga określająca czy zwolnić zasób po wykonaniu operacji. Dla true zwolnienie będzie wykonane.
    * @return iterator z odczytanymi rekordami.
    * @throws ESqlDbException
    */
   public static UdrClosableIterator wczytajTowary(ISqlDbResource resource, int skWzId, int sklepId, boolean releaseResource) throws ESqlDbException {
      // The key values are bound as parameters and never concatenated into the SQL text.
      String selectSql = "select * from TowarSkladnika where SkWzId= :dSkWzId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSkWzId", skWzId));
      
      // A sklepId of 0 or less skips the shop filter; a positive value keeps only products listed
      // in SklepFlagi for that shop.
      if (sklepId>0) {
	      //dodać ograniczenie widoczności towarów na poziomie sklepu
    		  
    	  selectSql = selectSql + " and TowId in (select TowId from SklepFlagi where SklepFlagi.SklepId=:dSklepId)";
    	  params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
      }
      
      // Rows are sorted by TowId, not by Kolejnosc.
      return TSqlDbNamedFactory.readIteratorWithRowConv(resource, selectSql+" order by TowId", params, null, releaseResource);  
   }
   
   /**
    * Metoda statyczna zwracająca wszystkie rekordy z tabeli TowarSkladnika.
    * 
    * @param resource - Obiekt reprezentujący obiekt zasobu.  
    * @param skWzId - Id dokumentu referencyjnego.
    * @param releaseResource - Flaga określająca czy zwolnić zasób po wykonaniu operacji. Dla true zwolnienie będzie wykonane.
    * @return iterator z odczytanymi rekordami.
    * @throws ESqlDbException
    */
   public static UdrClosableIterator wczytajTowary(ISqlDbResource resource, int skWzId, boolean releaseResource) throws ESqlDbException {     
      // Passing -1 reads all products with no shop filter.
      return Pcm72TowarSkladnika.wczytajTowary(resource, skWzId, -1, releaseResource);  
   }
   
   /**
    * Usunięcie towaru ze składnika.
    * 
    * @param resource - Obiekt reprezentujący obiekt zasobu.  
    * @param skWzId - Id dokumentu referencyjnego.
    * @param towId - Id towaru.
    * @param releaseResource - Flaga określająca czy zwolnić zasób po wykonaniu operacji. Dla true zwolnienie będzie wykonane.
    * @throws ESqlDbException
    */
   public static void usunTowar(ISqlDbResource resource, int skWzId, int towId, boolean releaseResource) throws ESqlDbException {
        String deleteSql = "delete from TowarSkladnika where SkWzId = :dSkWzId and TowId = :dTowId";
        ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
        params.add(TSqlDbNamedFactory.createParam("dSkWzId", skWzId));
        params.add(TSqlDbNamedFactory.createParam("dTowId", towId));
      	TSqlDbNamedFactory.write(resource, deleteSql, params, "", releaseResource); 
   }
   
   /**
    * With checkExists, the code looks up the row by its key and updates it if found, otherwise it
    * inserts; without checkExists, it always inserts.
    */
   public void store(boolean checkExists, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
	   try {
	       if (checkExists) {
	    	   // The same parameter list serves the lookup and the update.
	    	   ArrayList params = prepareParams(false);
	           String selectSql = "select SkwzId from "+tblName +" where SkWzId = :dSkwzId and TowId = :dTowId";
	           boolean found = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, selectSql, params, null, false) != null;
	           if (found) {
	        	   TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, getdateFlds), params, "", false);
	           } else {
	        	   String sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
	        	   TSqlDbNamedFactory.write(resource, sql, prepareParams(false), "", false);
	           }
	       } else {
    		   String sql = prepareInsertSqlSkipIdentityFields(tblName, getdateFlds, idFlds);
        	   TSqlDbNamedFactory.write(resource, sql, prepareParams(false), "", false);
	       }
	       // The change flag is cleared only when the write succeeds, because an exception skips
	       // this line.
	       this.clearChangeFlag();
       } finally { 
    	   if (releaseResource) resource.release();
       }
   }
   
   
   /**
    * The copy starts with the structure the current flags allow, then receives this object's
    * values.
    */
   public Object clone() {
	   Pcm72TowarSkladnika dst = new Pcm72TowarSkladnika();
	   super.copyTo(dst.elements);
	   return dst;
   }
   
}
