package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Tabela pozycji paragonu
 */
public class Pcm72SklepPozPar extends SqlDbTable implements Cloneable {
   
   /**
    * These three fields make up the row key used to build the UPDATE; they have to match the where
    * clause of the existence query in store.
    */
   private String idFlds[]  =    {"SklepId","SklepParId","Kolejnosc"};
   private String tblName = "SklepPozPar";
   
   /**
    * Konstruktor bezparametrowy tworzy pusty rekord
    */
   public Pcm72SklepPozPar() {
      updateStructure(new TBasicUdrStruct());
   }

   /**
    * Konstruktor tworzy nowy rekord na podstawie istniejacej struktury (moze byc wynikiem odczytu z bazy) 
    */
   public Pcm72SklepPozPar(UdrStruct si) {
      super();
      updateStructure(si);
   }   
   
   /**
    *   Ustawia wartość pola SklepId
    *   @param value Żądana wartość pola
    */
   public void setSklepId( int value ) {
      setInteger( "SklepId", value );
   }

   /**
    *   @return Aktualna wartość pola SklepId
    */
   public int getSklepId() {
      return getInteger( "SklepId" );
   }

   /**
    *   Ustawia wartość pola SklepParId
    *   @param value Żądana wartość pola
    */
   public void setSklepParId( int value ) {
      setInteger( "SklepParId", value );
   }

   /**
    *   @return Aktualna wartość pola SklepParId
    */
   public int getSklepParId() {
      return getInteger( "SklepParId" );
   }

   /**
    *   Ustawia wartość pola Kolejnosc
    *   @param value Żądana wartość pola
    */
   public void setKolejnosc( int value ) {
      setInteger( "Kolejnosc", value );
   }

   /**
    *   @return Aktualna wartość pola Kolejnosc
    */
   public int getKolejnosc() {
      return getInteger( "Kolejnosc" );
   }

   /**
    *   Ustawia wartość pola SklepTowId
    *   @param value Żądana wartość pola
    */
   public void setSklepTowId( int value ) {
      setInteger( "SklepTowId", value );
   }

   /**
    *   @return Aktualna wartość pola SklepTowId
    */
   public int getSklepTowId() {
      return getInteger( "SklepTowId" );
   }

   /**
    *   Ustawia wartość pola TypPozPar
    *   @param value Żądana wartość pola
    */
   public void setTypPozPar( int value ) {
      setInteger( "TypPozPar", value );
   }

   /**
    *   @return Aktualna wartość pola TypPozPar
    */
   public int getTypPozPar() {
      return getInteger( "TypPozPar" );
   }

   /**
    *   Ustawia wartość pola Stawka
    *   @param value Żądana wartość pola
    */
   public void setStawka( int value ) {
      setInteger( "Stawka", value );
   }

   /**
    *   @return Aktualna wartość pola Stawka
    */
   public int getStawka() {
      return getInteger( "Stawka" );
   }

   /**
    *   Ustawia wartość pola Ilosc lub null
    *   @param value Żądana wartość pola
    */
   public void setIlosc(INumber value) {
      setDecimal("Ilosc",value);
   }

   /**
    *   @return Aktualna wartość pola Ilosc
    */
   public INumber getIlosc() {
      return getDecimal( "Ilosc" );
   }

   /**
    *   Ustawia wartość pola RabatKwot lub null
    *   @param value Żądana wartość pola
    */
   public void setRabatKwot(INumber value) {
      setDecimal("RabatKwot",value);
   }

   /**
    *   @return Aktualna wartość pola RabatKwot 
    */
   public INumber getRabatKwot() {
      return getDecimal( "RabatKwot" );
   }

   /**
    *   Ustawia wartość pola WartoscBrutto lub null
    *   @param value Żądana wartość pola
    */
   public void setWartoscBrutto(INumber value) {
      setDecimal("WartoscBrutto",value);
   }

   /**
    *   @return Aktualna wartość pola WartoscBrutto
    */
   public INumber getWartoscBrutto() {
      return getDecimal( "WartoscBrutto" );
   }

   /**
    * Uaktualnia strukture tej klasy ze struktury przekazanej w parametrze
    * @param ust Struktura posiadajaca pola takie same jak ta klasa 
    */
  
   private void updateStructure(UdrStruct ust) {
      elements = new HashMap();
      putInteger( "SklepId", ust );
      putInteger( "SklepParId", ust );
      putInteger( "Kolejnosc", ust );
      putInteger( "SklepTowId", ust );
      putInteger( "TypPozPar", ust );
      putInteger( "Stawka", ust );
      putDecimal( "Ilosc", ust );
      putDecimal( "RabatKwot", ust );
      putDecimal( "WartoscBrutto", ust );
      // A newly built or freshly read record always starts out flagged as changed; only a
      // successful store clears the flag.
      super.setChangeFlag();
   }   
    
   /**
    * Zwraca iterator po wszystkich pozycjach tabeli SklepPozPar pasujacych
    *    do naglowka o kluczu (sklepId, sklepParId).
    * @return iterator - kazdy element to UdrStruct zawierajacy pole Kolejnosc
    * @throws ESqlDbException 
    */
   static public UdrClosableIterator wczytajPozycje(ISqlDbResource sqldb, int sklepId, int sklepParId, boolean release) throws ESqlDbException {
      String sql =  "select Kolejnosc from SklepPozPar"
                  + " where SklepId = :dSklepId"
                  + " and SklepParId = :dSklepParId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepParId", sklepParId));
      // Each element returned holds only Kolejnosc, which is enough to pass to usunPozycje.
      return TSqlDbNamedFactory.readIteratorWithRowConv(sqldb, sql, params, null, release);
   }
   
   static public void usunPozycje(ISqlDbResource sqldb, int sklepId, int sklepParId, int kolejnosc, boolean release) throws ESqlDbException {
      String sql =  "delete from SklepPozPar"
                  + " where SklepId = :dSklepId"
                  + " and SklepParId = :dSklepParId"
                  + " and Kolejnosc = :dKolejnosc";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepParId",sklepParId));
      params.add(TSqlDbNamedFactory.createParam("dKolejnosc",kolejnosc));
      TSqlDbNamedFactory.write(sqldb, sql, params, "", release);
   }
 

   /**
    * Usuwa WSZYSTKIE pozycje z tabeli SklepPozPar pasujace
    *    do naglowka o kluczu (sklepId, sklepParId).
    * @param sqldb
    * @param sklepId
    * @param sklepParId
    * @param release
    * @throws ESqlDbException 
    */
   static public void usunWszystkoDlaParagonu(ISqlDbResource sqldb, int sklepId, int sklepParId, boolean release) throws ESqlDbException {
      // Removes the lines of this receipt only; rows in SklepPozParSzczeg that share the same key
      // have to be deleted on their own.
      String sql =  "delete from SklepPozPar"
                  + " where SklepId = :dSklepId"
                  + " and SklepParId = :dSklepParId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepParId",sklepParId));
      TSqlDbNamedFactory.write(sqldb, sql, params, "", release);
   }
     
   /**
    * Zapisuje zawartosc tego obiektu do bazy.
    * Do wyznaczenia pozycji wykorzystuje pola SklepId, SklepParId i Kolejnosc.
    * @param update Jesli true i rekord istnieje wykonuje UPDATE, w przeciwnym razie INSERT.
    * @param sqldb
    * @param release
    * @throws ESqlDbException
    */

   public void store( boolean update, ISqlDbResource sqldb, boolean release ) throws ESqlDbException  {
      try {
         
         if( update ) {
            // The same parameter set, built with true, is used for both the existence check and
            // the UPDATE; the insert builds its own with false.
            ArrayList params = prepareParams(true);
            String sql =  "select SklepParId from " + tblName +
                        " where SklepId = :dSklepId" +
                        " and SklepParId = :dSklepParId" +
                        " and Kolejnosc = :dKolejnosc";
            boolean istnieje = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqldb, sql, params, null, false) != null;
            if( istnieje ) {
               sql = prepareUpdateSql( true, tblName, idFlds, new String[] { } );
               TSqlDbNamedFactory.write(sqldb, sql, params, "", false);            
            } else {
               // The INSERT is generated from the structure's fields, so it stays in line with
               // updateStructure, unlike the fixed sqlInsert text in the document classes.
               sql = prepareInsertSql( tblName, new String[] { } );
               TSqlDbNamedFactory.write(sqldb, sql, prepareParams(false), "", false);            
            }
         } else {
            String sql = prepareInsertSql( tblName, new String[] { } );                
            TSqlDbNamedFactory.write(sqldb, sql, prepareParams(false), "", false);          
         }            
         // The flag is cleared only after a write has succeeded; if a write throws, the record
         // stays marked as changed.
         clearChangeFlag();
      } finally {
         if( release ) sqldb.release();         
      }
   }    

   @Override
   public Object clone() {
      Pcm72SklepPozPar r = new Pcm72SklepPozPar();
      // The copy starts out as an empty record and then receives this object's values into its own
      // element map.
      super.copyTo(r.elements);
      return r;
   }
}
