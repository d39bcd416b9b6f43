package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Tabela szczegolow pozycji paragonu
 */
public class Pcm72SklepPozParSzczeg extends SqlDbTable implements Cloneable {
   
   /**
    * Static, because every instance uses the same key columns; the store where clause must use the
    * same three fields.
    */
   static private String idFlds[]  =    {"SklepId","SklepParId","Kolejnosc"};
   static private String tblName = "SklepPozParSzczeg";
   
   /**
    * Konstruktor bezparametrowy tworzy pusty rekord
    */
   public Pcm72SklepPozParSzczeg() {
      updateStructure(new TBasicUdrStruct());
   }

   /**
    * Konstruktor tworzy nowy rekord na podstawie istniejacej struktury (moze byc wynikiem odczytu z bazy) 
    */
   public Pcm72SklepPozParSzczeg(UdrStruct si) {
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
    *   Ustawia wartość pola DodInfo lub null
    *   @param value Żądana wartość pola
    */
   public void setDodInfo(String value) {
      setString("DodInfo",value);
   }

   /**
    *   @return Aktualna wartość pola DodInfo lub null 
    */
   public String getDodInfo() {
      return getString( "DodInfo" );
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
      // DodInfo is the only field outside the key, so an UPDATE here rewrites just this text.
      putString( "DodInfo", ust );
      super.setChangeFlag();
   }   
    
   /**
    * Usuwa WSZYSTKIE pozycje z tabeli SklepPozParSzczeg pasujace
    *    do naglowka o kluczu (sklepId, sklepParId).
    * @param sqldb
    * @param sklepId
    * @param sklepParId
    * @param release
    * @throws ESqlDbException 
    */
   static public void usunWszystkoDlaParagonu(ISqlDbResource sqldb, int sklepId, int sklepParId, boolean release) throws ESqlDbException {
      // No Kolejnosc condition, so all detail rows of the receipt go in one statement.
      String sql =  "delete from " + tblName +
                    " where SklepId = :dSklepId" +
                    " and SklepParId = :dSklepParId";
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
            // The true parameter set serves both the existence check and the UPDATE; the insert
            // builds its own with false.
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
               sql = prepareInsertSql( tblName, new String[] { } );
               TSqlDbNamedFactory.write(sqldb, sql, prepareParams(false), "", false);            
            }
         } else {
            String sql = prepareInsertSql( tblName, new String[] { } );                
            TSqlDbNamedFactory.write(sqldb, sql, prepareParams(false), "", false);          
         }            
         // Reached only when the write did not throw, so a failed store leaves the record flagged
         // as changed.
         clearChangeFlag();
      } finally {
         if( release ) sqldb.release();         
      }
   }    

   @Override
   public Object clone() {
      Pcm72SklepPozParSzczeg r = new Pcm72SklepPozParSzczeg();
      // The clone gets its own element map, filled by copyTo from this object.
      super.copyTo(r.elements);
      return r;
   }
}
