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
 * Obsluga tabeli SklepRozbicieDok
 */
public class Pcm72SklepRozbicieDok extends SqlDbTable {
   
   // rekord identyfikowany po SklepId/SklepDokId/Stawka
   private String idFlds[] =  {"SklepId","SklepDokId","Stawka"};
   /**
    * The key here is SklepId, SklepDokId and Stawka, so one document can hold at most one row per
    * Stawka value; each placeholder must match a field name in updateStructure.
    */
   private String sqlInsert = "insert into SklepRozbicieDok (SklepId, SklepDokId, Stawka, Netto, Podatek, NettoDet, PodatekDet) values (:dSklepId, :dSklepDokId, :dStawka, :dNetto, :dPodatek, :dNettoDet, :dPodatekDet)";


   /**
    * Konstruktor bezparametrowy tworzy pusty rekord
    */
   public Pcm72SklepRozbicieDok() {
      updateStructure(new TBasicUdrStruct());
   }

   /**
    * Konstruktor tworzy nowy rekord na podstawie istniejacej struktury (moze byc wynikiem odczytu z bazy) 
    */
   public Pcm72SklepRozbicieDok(UdrStruct si) {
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
    *   Ustawia wartość pola SklepDokId
    *   @param value Żądana wartość pola
    */
   public void setSklepDokId( int value ) {
      setInteger( "SklepDokId", value );
   }

   /**
    *   @return Aktualna wartość pola SklepDokId
    */
   public int getSklepDokId() {
      return getInteger( "SklepDokId" );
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
    *   Ustawia wartość pola Netto
    *   @param value Żądana wartość pola
    */
   public void setNetto(INumber value) {
      setDecimal("Netto",value);
   }

   /**
    *   @return Aktualna wartość pola Netto
    */
   public INumber getNetto() {
      return getDecimal( "Netto" );
   }

   /**
    *   Ustawia wartość pola Podatek
    *   @param value Żądana wartość pola
    */
   public void setPodatek(INumber value) {
      setDecimal("Podatek",value);
   }

   /**
    *   @return Aktualna wartość pola Podatek
    */
   public INumber getPodatek() {
      return getDecimal( "Podatek" );
   }
   
   /**
    *   Ustawia wartość pola NettoDet
    *   @param value Żądana wartość pola
    */
   public void setNettoDet(INumber value) {
      setDecimal("NettoDet",value);
   }

   /**
    *   @return Aktualna wartość pola NettoDet
    */
   public INumber getNettoDet() {
      return getDecimal( "NettoDet" );
   }

   /**
    *   Ustawia wartość pola PodatekDet
    *   @param value Żądana wartość pola
    */
   public void setPodatekDet(INumber value) {
      setDecimal("PodatekDet",value);
   }

   /**
    *   @return Aktualna wartość pola PodatekDet
    */
   public INumber getPodatekDet() {
      return getDecimal( "PodatekDet" );
   }

   /**
    * Uaktualnia strukture tej klasy ze struktury przekazanej w parametrze
    * @param ust Struktura posiadajaca pola takie same jak ta klasa 
    */
   protected void updateStructure(UdrStruct ust) {
      // The same Stawka field is both part of the key and a data value, so it can't be set
      // independently of the row it names.
      elements = new HashMap();
      putInteger( "SklepId", ust );
      putInteger( "SklepDokId", ust );
      putInteger( "Stawka", ust );
      putDecimal( "Netto", ust );
      putDecimal( "Podatek", ust );
      putDecimal( "NettoDet", ust );
      putDecimal( "PodatekDet", ust );
      // Marked as changed on every build, including a read from the database.
      super.setChangeFlag();
   }

   
   /**
    * Zwraca iterator po wszystkich pozycjach tabeli SklepRozbicieDok pasujacych
    *    do naglowka o kluczu (sklepId, sklepDokId).
    * @return iterator - kazdy element to UdrStruct zawierajacy pole Stawka
    * @throws ESqlDbException 
    */
   static public UdrClosableIterator wczytajPozycje(ISqlDbResource sqldb, int sklepId, int sklepDokId, boolean release) throws ESqlDbException {
      // Returns only Stawka values, one per row of the document; each is a key that can be passed
      // to usunPozycje.
      String sql =  "select Stawka from SklepRozbicieDok"
                  + " where SklepId = :dSklepId"
                  + " and SklepDokId = :dSklepDokId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
      return TSqlDbNamedFactory.readIteratorWithRowConv(sqldb, sql, params, null, release);
   }
   
   /**
    * Removes the single row for that Stawka; when none exists, nothing is deleted.
    */
   static public void usunPozycje(ISqlDbResource sqldb, int sklepId, int sklepDokId, int stawka, boolean release) throws ESqlDbException {
      String sql =  "delete from SklepRozbicieDok"
                  + " where SklepId = :dSklepId"
                  + " and SklepDokId = :dSklepDokId"
                  + " and Stawka = :dStawka";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepDokId",sklepDokId));
      params.add(TSqlDbNamedFactory.createParam("dStawka",stawka));
      TSqlDbNamedFactory.write(sqldb, sql, params, "", release);
   }

   
   /**
    * Zapisuje zawartosc tego obiektu do bazy.
    * Do wyznaczenia pozycji wykorzystuje pola SklepId, SklepDokId i Stawka.
    * @param update Jesli true i rekord istnieje wykonuje UPDATE, w przeciwnym razie INSERT.
    * @param sqldb
    * @param release
    * @throws ESqlDbException
    */
   public void store( boolean update, ISqlDbResource sqldb, boolean release ) throws ESqlDbException  {
      try {  
         if( update ) {         
            String sql =  "select SklepDokId from SklepRozbicieDok"
                        + " where SklepId = :dSklepId"
                        + " and SklepDokId = :dSklepDokId"
                        + " and Stawka = :dStawka";
            // The existence check binds prepareParams(false), matching the fixed insert text.
            boolean istnieje = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqldb, sql, prepareParams(false), null, false) != null;
            if( istnieje ) {
               // Keyed by idFlds, so setting a different Stawka updates or inserts another row and
               // leaves the old one in place.
               sql = prepareUpdateSql( true, "SklepRozbicieDok", idFlds, new String[] { } );
               TSqlDbNamedFactory.write(sqldb, sql, prepareParams(true), "", false);         
            } else {
               TSqlDbNamedFactory.write(sqldb, sqlInsert, prepareParams(false), "", false);  
            }
         } else {
            // Without update, a second store under the same key collides in the database instead
            // of replacing the row.
            TSqlDbNamedFactory.write(sqldb, sqlInsert, prepareParams(false), "", false);  
         }	
      } finally {
         // The inner calls pass false, so the resource is released only here, once, even when a
         // write fails.
         if( release ) sqldb.release();
      }   
   }
   
   
}
