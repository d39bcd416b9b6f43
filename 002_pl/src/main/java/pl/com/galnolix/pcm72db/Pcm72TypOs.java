package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Definicja tabeli: TypOs.
 * 
 */
public class Pcm72TypOs extends SqlDbTable implements Cloneable {

   /**
    * Static, and false until sprawdzWersjeBazy runs.
    */
   private static boolean locIsExistsTable = false;
   private static String[] idFlds = {"TypOsId"};
   /**
    * Zmiana is passed as a getdate field on insert, so the database sets it instead of taking the
    * value from setZmiana; update passes no such field.
    */
   private static String[] getdatetab = {"Zmiana"};
   private static String tblName = "TypOs";

   public static boolean isExistsTable() {
	   return locIsExistsTable;
   }
   
   public static void sprawdzWersjeBazy(ISqlDbResource resource, boolean releaseResource) {
	   locIsExistsTable = TSqlDbNamedFactory.checkIfTableExists(tblName, resource, releaseResource);
   }
   
   /**
    * Konstruktor.
    */
   public Pcm72TypOs() {
      updateStructure(new TBasicUdrStruct());
   }

   /**
    * Konstruktor na podstawie struktury.
    * 
    * @param struktura - Wartości poszczególnych pól.
    */
   public Pcm72TypOs(UdrStruct struktura) {
      updateStructure(struktura);
   }

   /**
    * Ustawienie wartości dla pola TypOsId.
    * 
    * @param value - Identyfikator obiektu transportowego.
    */
   public void setTypOsId(Integer value) {
      setInteger("TypOsId", value);
   }

   /**
    * Odczyt wartości pola TypOsId.
    * 
    * @return Identyfikator obiektu transportowego.
    */
   public Integer getTypOsId() {
      return getInteger("TypOsId");
   }   
   
   /**
    * Ustawienie wartości dla pola Nazwa.
    * 
    * @param value - Nazwa obiektu transportowego.
    */
   public void setNazwa(String value) {
      setString("Nazwa", value);
   }
   
   /**
    * Odczyt wartości pola Nazwa.
    * 
    * @return Nazwa obiektu transportowego.
    */
   public String getNazwa() {
      return getString("Nazwa");
   }
   
   /**
    * Ustawienie wartości dla pola Aktywny.
    * 
    * @param value - Pole kontrolne - definiowane przez użytkownika, 1 - aktywny, 0 - nieaktywny.  
    */
   public void setAktywny(Integer value) {
      setInteger("Aktywny", value);
   }
   
   /**
    * Odczyt wartości pola Aktywny.
    * 
    * @return Pole kontrolne - definiowane przez użytkownika
    */
   public Integer getAktywny() {
      return getInteger("Aktywny");
   }
   
   /**
    * Odczyt wartości pola Zmiana.
    * 
    * @return Data wykonania zmiany - z punktu widzenia logiki aplikacji.
    */
   public IDateTime getZmiana() {
      return getDateTime("Zmiana");
   }
   
   /**
    * Ustawienie wartości dla pola Zmiana.
    * 
    * @param value - Data wykonania zmiany - z punktu widzenia logiki aplikacji.
    */
   public void setZmiana(IDateTime value) {
      setDateTime("Zmiana", value);
   }
   
   /**
    * Ustawienie wartości dla pola Komentarz.
    * 
    * @param value - Komentarz do rekordu.
    */
   public void setKomentarz(String value) {
      setString("Komentarz", value);
   }
   
   /**
    * Odczyt wartości pola Komentarz.
    * 
    * @return Komentarz do rekordu.
    */
   public String getKomentarz() {
      return getString("Komentarz");
   }
   
   /**
    * Ustawienie wartości dla pola Narzucac.
    * 
    * @param value - Narzucac: 0 - nie, 1 - narzucać usługę przewozu.
    */
   public void setNarzucac(Integer value) {
      setInteger("Narzucac", value);
   }
   
   /**
    * Odczyt wartości pola Narzucac.
    * 
    * @return Narzucac: 0 - nie, 1 - narzucać usługę przewozu.
    */
   public Integer getNarzucac() {
      return getInteger("Narzucac");
   }
   
   /**
    * Ustawienie wartości dla pola CentrTypOsId.
    * 
    * @param value - Identyfikator obiektu transportowego w centrali.
    */
   public void setCentrTypOsId(Integer value) {
      setInteger("CentrTypOsId", value);
   }
   
   /**
    * Odczyt wartości pola CentrTypOsId.
    * 
    * @return Identyfikator obiektu transportowego w centrali.
    */
   public Integer getCentrTypOsId() {
      return getInteger("CentrTypOsId");
   }
   
   /**
    * Aktualizacja struktury pól definiujących rekord bazy danych.
    * 
    * @param struktura - Struktura elementów definiująca rekord bazy danych.
    */
   private void updateStructure(UdrStruct struktura) {
      this.elements = new HashMap<>();
      putInteger("TypOsId", struktura);
      putString("Nazwa", struktura);
      putInteger("Aktywny", struktura);
      putDateTime("Zmiana", struktura);
      putString("Komentarz", struktura);
      putInteger("Narzucac", struktura);
      putInteger("CentrTypOsId", struktura);
      super.setChangeFlag();
   }

   /**
    * Funkcja zwracająca zawartość klasy w formie struktury typu Udr.
    * 
    * @return Struktura UDR z zawartością rekordu.
    */
   public UdrStruct asUdr() {
      // Delegates to toUdr(false).
      return this.toUdr(false);
   }
   
   /**
    * Metoda statyczna wczytująca definicję obiektu transportowego na podstawie identyfikatora.
    * 
    * @param resource - Obiekt reprezentujący obiekt zasobu.  
    * @param typOsId - Id obiektu transportowego.
    * @param releaseResource - Flaga określająca czy zwolnić zasób po wykonaniu operacji. Dla true zwolnienie będzie wykonane.
    * @return obiekt Pcm72TypOs.
    * @throws ESqlDbException
    */
   public static Pcm72TypOs wczytaj(ISqlDbResource resource, int typOsId, boolean releaseResource) throws ESqlDbException {
      String selectSql = "select * from " + tblName + " where TypOsId = :dTypOsId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dTypOsId", typOsId));
      
      Pcm72TypOs typOs = null;
      UdrStruct typOsUdr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, selectSql, params, null, releaseResource);
      if (typOsUdr != null) {
         typOs = new Pcm72TypOs(typOsUdr);
      }
      
      return typOs;
   }
   
   /**
    * Metoda statyczna wczytująca listę obiektów transportowych zmienionych od podanego znacznika czasu.
    * 
    * @param resource - Obiekt reprezentujący obiekt zasobu.  
    * @param date3sync - Znacznik czasu wyznaczający datę wykonania zmian, które mają być pobrane z bazy.
    * @return rekordy TypOs zmienione od podanej daty.
    * @throws ESqlDbException
    */
   public static UdrClosableIterator wczytajOd(ISqlDbResource resource, IDateTime date3sync) throws ESqlDbException, UdrException {
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      // The comparison is >=, so a record changed exactly at date3sync is returned again on the
      // next sync.
      String wczytajOdSql = "SELECT * FROM " + tblName + " WHERE Zmiana >= :dZmiana";
      params.add(TSqlDbNamedFactory.createParam("dZmiana", date3sync));    
      // The resource is never released here; the caller must release it after closing the
      // iterator.
      return TSqlDbNamedFactory.readIteratorWithRowConv(resource, wczytajOdSql, params, null, false);      
   }
   
   /**
    * Metoda statyczna sprawdzająca czy istnieje rekord TypOs w lokalnej bazie z podanym identyfikatorem centralnym.
    * 
    * @param resource
    * @param centrTypOsId
    * @param releaseResource
    * @return Id lokalnego rekordu TypOs lub null, gdy nie znaleziono albo wystąpił błąd.
    */
   public static Integer checkByCentrId(ISqlDbResource resource, Integer centrTypOsId, boolean releaseResource) {
      String checkSql = "select * from TypOs where CentrTypOsId = :dCentrTypOsId";
      Integer typOsId = null;
      
      try {
    	  ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
          params.add(TSqlDbNamedFactory.createParam("dCentrTypOsId", centrTypOsId));    
          // Only the first matching row is used, even if several share the same CentrTypOsId.
          UdrStruct typOsUdr = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, checkSql, params, null, false);
          if (typOsUdr != null) {
          	typOsId = UdrFactory.getKeyIdAsInt(typOsUdr.getFieldObjectValue("TypOsId"));
          }
      } catch (ESqlDbException e) {
          //błąd odczytu - zwracany jest dotychczasowy wynik
      } catch (UdrException e) {
          //błąd odczytu - zwracany jest dotychczasowy wynik
      } finally {
      	if (releaseResource) resource.release();
      }
      return typOsId;      
   }
   
   
   public void store(boolean checkExists, ISqlDbResource resource, boolean releaseResource) throws ESqlDbException {
	    try {
	       if (checkExists) {
	          // Here prepareParams(true) is used, while inserts use prepareParams(false).
	          ArrayList params = prepareParams(true);
	          String selectSql = "select TypOsId from "+tblName +" where TypOsId = :dTypOsId";
	          boolean found = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, selectSql, params, null, false) != null;
	          if (found) {
	          	// Update passes an empty getdate list, so Zmiana is written from the object's
	          	// value.
	          	TSqlDbNamedFactory.write(resource, prepareUpdateSql(true, tblName, idFlds, new String[0]), params, "", false);
	          } else {
	        	  String sql = "";
	          	  int generatedID = 0;
	          	  // On MS SQL Server, an identity-insert statement is put in front of the insert;
	          	  // other engines get the plain insert.
	          	  if (resource.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
	        		       	sql = prepareIdentityInsert(tblName, idFlds, true);
	          		}
	          	  sql = sql+prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
	          	  // write returns the id from getLastAddedIdSql, or -1 when none is obtained.
	          	  generatedID = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);					
	              // The generated id is adopted only when none was set, so an explicit TypOsId is
	              // kept.
	              if (generatedID!= -1 && getTypOsId() == null) {
	               	  setTypOsId(generatedID);
	              }
	          }
	       } else {
	    	   String sql = "";
	           int generatedID = 0;
	           if (resource.getEngineType()==ISqlDatabase.SqlEngineType.MS_SQL_SERVER) {
	        	       sql = prepareIdentityInsert(tblName, idFlds, true);
	           }
	           sql = sql+prepareInsertSqlSkipIdentityFields(tblName, getdatetab, idFlds);
	           generatedID = TSqlDbNamedFactory.write(resource, sql, prepareParams(false), resource.getLastAddedIdSql(), false);
	                       
	           if (generatedID!= -1 && getTypOsId() == null) {
	           		setTypOsId(generatedID);
	           }
	       }
	       
	       // Reached only if the write succeeds.
	       this.clearChangeFlag();
	    } finally {
	    	  if (releaseResource) resource.release();
       }	       
   }
   
   public Object clone() {
	   Pcm72TypOs dst = new Pcm72TypOs();
	   super.copyTo(dst.elements);
	   return dst;
   }

}
