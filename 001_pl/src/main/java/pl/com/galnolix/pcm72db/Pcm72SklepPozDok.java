package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Obsluga tabeli SklepPozDok
 */
public class Pcm72SklepPozDok extends SqlDbTable {
   
   // pola identyfikujace rekord przy aktualizacji: SklepId/SklepDokId/Kolejnosc
   private String idFlds[] =           {"SklepId","SklepDokId","Kolejnosc"};
   
   /**
    * Each :d-prefixed placeholder must match a field name put into the structure in
    * updateStructure, because prepareParams(false) supplies the values by name; adding a column
    * means editing both places.
    */
   private String sqlInsert = "insert into SklepPozDok (SklepId, SklepDokId, Kolejnosc, NrPozycji, SklepTowId, TypPoz, IloscPlus, IloscMinus, PoziomCen, Metoda, CenaDomyslna, CenaPrzedRab, RabatProc, CenaPoRab, Wartosc, CenaDet, CenaMag, Stawka, TypTowaru, IleWZgrzewce, StawkaDod, Netto, Podatek) values (:dSklepId, :dSklepDokId, :dKolejnosc, :dNrPozycji, :dSklepTowId, :dTypPoz, :dIloscPlus, :dIloscMinus, :dPoziomCen, :dMetoda, :dCenaDomyslna, :dCenaPrzedRab, :dRabatProc, :dCenaPoRab, :dWartosc, :dCenaDet, :dCenaMag, :dStawka, :dTypTowaru, :dIleWZgrzewce, :dStawkaDod, :dNetto, :dPodatek)";

   /**
    * Konstruktor bezparametrowy tworzy pusty rekord
    */
   public Pcm72SklepPozDok() {
      // The empty TBasicUdrStruct still registers every column through updateStructure, so each
      // getter and setter has a key to work with from the start.
      updateStructure(new TBasicUdrStruct());
   }

   /**
    * Konstruktor tworzy nowy rekord na podstawie istniejacej struktury (moze byc wynikiem odczytu z bazy) 
    */
   public Pcm72SklepPozDok(UdrStruct si) {
      super();
      // Only the fields named in updateStructure are taken over from si; any other fields it
      // carries are not part of this record.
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
    *   Ustawia wartość pola NrPozycji
    *   @param value Żądana wartość pola
    */
   public void setNrPozycji( int value ) {
      setInteger( "NrPozycji", value );
   }

   /**
    *   @return Aktualna wartość pola NrPozycji
    */
   public int getNrPozycji() {
      return getInteger( "NrPozycji" );
   }

   /**
    *   Ustawia wartość pola TypPoz
    *   @param value Żądana wartość pola
    */
   public void setTypPoz( int value ) {
      setInteger( "TypPoz", value );
   }

   /**
    *   @return Aktualna wartość pola TypPoz
    */
   public int getTypPoz() {
      return getInteger( "TypPoz" );
   }

   /**
    *   Ustawia wartość pola IloscPlus
    *   @param value Żądana wartość pola
    */
   public void setIloscPlus(INumber value) {
      setDecimal("IloscPlus",value);
   }

   /**
    *   @return Aktualna wartość pola IloscPlus
    */
   public INumber getIloscPlus() {
      return getDecimal( "IloscPlus" );
   }

   /**
    *   Ustawia wartość pola IloscMinus
    *   @param value Żądana wartość pola
    */
   public void setIloscMinus(INumber value) {
      setDecimal("IloscMinus",value);
   }

   /**
    *   @return Aktualna wartość pola IloscMinus
    */
   public INumber getIloscMinus() {
      return getDecimal( "IloscMinus" );
   }

   /**
    *   Ustawia wartość pola PoziomCen
    *   @param value Żądana wartość pola
    */
   public void setPoziomCen( int value ) {
      setInteger( "PoziomCen", value );
   }

   /**
    *   @return Aktualna wartość pola PoziomCen
    */
   public int getPoziomCen() {
      return getInteger( "PoziomCen" );
   }

   /**
    *   Ustawia wartość pola Metoda
    *   @param value Żądana wartość pola
    */
   public void setMetoda( int value ) {
      setInteger( "Metoda", value );
   }

   /**
    *   @return Aktualna wartość pola Metoda
    */
   public int getMetoda() {
      return getInteger( "Metoda" );
   }

   /**
    *   Ustawia wartość pola CenaDomyslna lub null
    *   @param value Żądana wartość pola
    */
   public void setCenaDomyslna(INumber value) {
      setDecimal("CenaDomyslna",value);
   }

   /**
    *   @return Aktualna wartość pola CenaDomyslna
    */
   public INumber getCenaDomyslna() {
      return getDecimal( "CenaDomyslna" );
   }
   
   /**
    *   Ustawia wartość pola CenaPrzedRab
    *   @param value Żądana wartość pola
    */
   public void setCenaPrzedRab(INumber value) {
      setDecimal("CenaPrzedRab",value);
   }

   /**
    *   @return Aktualna wartość pola CenaPrzedRab
    */
   public INumber getCenaPrzedRab() {
      return getDecimal( "CenaPrzedRab" );
   }
   
   /**
    *   Ustawia wartość pola RabatProc
    *   @param value Żądana wartość pola
    */
   public void setRabatProc(INumber value) {
      setDecimal("RabatProc",value);
   }

   /**
    *   @return Aktualna wartość pola RabatProc
    */
   public INumber getRabatProc() {
      return getDecimal( "RabatProc" );
   }
   
   /**
    *   Ustawia wartość pola CenaPoRab
    *   @param value Żądana wartość pola
    */
   public void setCenaPoRab(INumber value) {
      setDecimal("CenaPoRab",value);
   }

   /**
    *   @return Aktualna wartość pola CenaPoRab 
    */
   public INumber getCenaPoRab() {
      return getDecimal( "CenaPoRab" );
   }

   /**
    *   Ustawia wartość pola Wartosc
    *   @param value Żądana wartość pola
    */
   public void setWartosc(INumber value) {
      setDecimal("Wartosc",value);
   }

   /**
    *   @return Aktualna wartość pola Wartosc 
    */
   public INumber getWartosc() {
      return getDecimal( "Wartosc" );
   }
   /**
    *   Ustawia wartość pola CenaDet lub null
    *   @param value Żądana wartość pola
    */
   public void setCenaDet(INumber value) {
      setDecimal("CenaDet",value);
   }

   /**
    *   @return Aktualna wartość pola CenaDet 
    */
   public INumber getCenaDet() {
      return getDecimal( "CenaDet" );
   }

   /**
    *   Ustawia wartość pola CenaMag lub null
    *   @param value Żądana wartość pola
    */
   public void setCenaMag(INumber value) {
      setDecimal("CenaMag",value);
   }

   /**
    *   @return Aktualna wartość pola CenaMag 
    */
   public INumber getCenaMag() {
      return getDecimal( "CenaMag" );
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
    *   Ustawia wartość pola TypTowaru
    *   @param value Żądana wartość pola
    */
   public void setTypTowaru( int value ) {
      setInteger( "TypTowaru", value );
   }

   /**
    *   @return Aktualna wartość pola TypTowaru
    */
   public int getTypTowaru() {
      return getInteger( "TypTowaru" );
   }

   /**
    *   Ustawia wartość pola IleWZgrzewce lub null
    *   @param value Żądana wartość pola
    */
   public void setIleWZgrzewce(INumber value) {
      setDecimal("IleWZgrzewce",value);
   }

   /**
    *   @return Aktualna wartość pola IleWZgrzewce 
    */
   public INumber getIleWZgrzewce() {
      return getDecimal( "IleWZgrzewce" );
   }

   /**
    *   Ustawia wartość pola StawkaDod
    *   @param value Żądana wartość pola
    */
   public void setStawkaDod( int value ) {
      setInteger( "StawkaDod", value );
   }

   /**
    *   @return Aktualna wartość pola StawkaDod
    */
   public int getStawkaDod() {
      return getInteger( "StawkaDod" );
   }

   /**
    *   Ustawia wartość pola Netto lub null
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
    *   Ustawia wartość pola Podatek lub null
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
    * Uaktualnia strukture tej klasy ze struktury przekazanej w parametrze
    * @param ust Struktura posiadajaca pola takie same jak ta klasa 
    */
   protected void updateStructure(UdrStruct ust) {
      // A fresh map replaces any earlier content, so calling this again discards unsaved values
      // instead of merging them.
      elements = new HashMap();
      putInteger( "SklepId", ust );
      putInteger( "SklepDokId", ust );
      putInteger( "Kolejnosc", ust );
      putInteger( "NrPozycji", ust );
      putInteger( "SklepTowId", ust );
      putInteger( "TypPoz", ust );
      putDecimal( "IloscPlus", ust );
      putDecimal( "IloscMinus", ust );
      putInteger( "PoziomCen", ust );
      putInteger( "Metoda", ust );
      putDecimal( "CenaDomyslna", ust );
      putDecimal( "CenaPrzedRab", ust );
      putDecimal( "RabatProc", ust );
      putDecimal( "CenaPoRab", ust );
      putDecimal( "Wartosc", ust );
      putDecimal( "CenaDet", ust );
      putDecimal( "CenaMag", ust );
      putInteger( "Stawka", ust );
      putInteger( "TypTowaru", ust );
      putDecimal( "IleWZgrzewce", ust );
      putInteger( "StawkaDod", ust );
      putDecimal( "Netto", ust );
      putDecimal( "Podatek", ust );
      // The record is marked as changed even when it was just read from the database, so a later
      // store writes it whatever its state.
      super.setChangeFlag();
   }

   
   /**
    * Zwraca iterator po wszystkich pozycjach tabeli SklepPozDok pasujacych
    *    do naglowka o kluczu (sklepId, sklepDokId).
    * @return iterator - kazdy element to UdrStruct zawierajacy pole Kolejnosc
    * @throws ESqlDbException 
    */
   static public UdrClosableIterator wczytajPozycje(ISqlDbResource sqldb, int sklepId, int sklepDokId, boolean release) throws ESqlDbException {
      // Only Kolejnosc is selected; callers get key values, not whole rows, and must build full
      // records themselves if they need them.
      String sql =  "select Kolejnosc from SklepPozDok"
                  + " where SklepId = :dSklepId"
                  + " and SklepDokId = :dSklepDokId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId", sklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepDokId", sklepDokId));
      // With release set to true the resource is handed to the iterator call, so the caller should
      // not release it a second time.
      return TSqlDbNamedFactory.readIteratorWithRowConv(sqldb, sql, params, null, release);
   }
   
   /**
    * Deletes at most the one line keyed by all three key fields; when no row matches, nothing is
    * removed and no error is raised by this code.
    */
   static public void usunPozycje(ISqlDbResource sqldb, int sklepId, int sklepDokId, int kolejnosc, boolean release) throws ESqlDbException {
      String sql =  "delete from SklepPozDok"
                  + " where SklepId = :dSklepId"
                  + " and SklepDokId = :dSklepDokId"
                  + " and Kolejnosc = :dKolejnosc";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepDokId",sklepDokId));
      params.add(TSqlDbNamedFactory.createParam("dKolejnosc",kolejnosc));
      TSqlDbNamedFactory.write(sqldb, sql, params, "", release);
   }
 

   /**
    * Usuwa WSZYSTKIE pozycje z tabeli SklepPozDok pasujace
    *    do naglowka o kluczu (sklepId, sklepDokId).
    * @param sqldb
    * @param sklepId
    * @param sklepDokId
    * @param release
    * @throws ESqlDbException 
    */
   static public void usunWszystkoDlaDok(ISqlDbResource sqldb, int sklepId, int sklepDokId, boolean release) throws ESqlDbException {
      // Unlike usunPozycje there is no Kolejnosc condition, so every line of the document is
      // removed in a single statement.
      String sql =  "delete from SklepPozDok"
                  + " where SklepId = :dSklepId"
                  + " and SklepDokId = :dSklepDokId";
      ArrayList params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("dSklepId",sklepId));
      params.add(TSqlDbNamedFactory.createParam("dSklepDokId",sklepDokId));
      TSqlDbNamedFactory.write(sqldb, sql, params, "", release);
   }
   
   
   /**
    * Zapisuje zawartosc tego obiektu do bazy.
    * Do wyznaczenia pozycji wykorzystuje pola SklepId, SklepDokId i Kolejnosc.
    * @param update Jesli true i rekord istnieje wykonuje UPDATE, w przeciwnym razie INSERT.
    * @param sqldb
    * @param release
    * @throws UdrException Ze struktura tej klasy
    * @throws ESqlDbException
    */
   public void store( boolean update, ISqlDbResource sqldb, boolean release ) throws UdrException, ESqlDbException  {
      try {  
         if( update ) {         
            String sql =  "select SklepDokId from SklepPozDok"
                        + " where SklepId = :dSklepId"
                        + " and SklepDokId = :dSklepDokId"
                        + " and Kolejnosc = :dKolejnosc";
            // The existence check binds prepareParams(false), the same set the insert uses, so
            // only the key fields matter for the lookup.
            boolean istnieje = TSqlDbNamedFactory.readStructOrNullWithRowConv(sqldb, sql, prepareParams(false), null, false) != null;
            if( istnieje ) {
               // The update is keyed by idFlds, so changing SklepId, SklepDokId or Kolejnosc on
               // this object targets a different row instead of moving the existing one.
               sql = prepareUpdateSql( true, "SklepPozDok", idFlds, new String[] { } );
               // The update uses prepareParams(true), while the check and the insert use
               // prepareParams(false); the two sets are not interchangeable.
               TSqlDbNamedFactory.write(sqldb, sql, prepareParams(true), "", false);         
            } else {
               TSqlDbNamedFactory.write(sqldb, sqlInsert, prepareParams(false), "", false);  
            }
         } else {
            // With update false an insert is always attempted, so a row already stored under the
            // same key fails on the database key instead of being overwritten.
            TSqlDbNamedFactory.write(sqldb, sqlInsert, prepareParams(false), "", false);  
         }	
      } finally {
         // Every inner call passes false for release, so the resource is released only here, once,
         // even when a write throws.
         if( release ) sqldb.release();
      }   
   }
   
}
