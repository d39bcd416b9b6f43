/*
 * Holds the ReplTow configuration group as a map from parameter name to an integer, which the
 * getters read by fixed names. The map is filled from the database or from a supplied cursor, or
 * wraps a given UdrStruct, and zapisz writes back only the entries whose value differs from what
 * is stored. Each load builds a fresh struct and swaps it in only after the whole cursor is read,
 * so a failed read keeps the previous values.
 */
package pl.com.galnolix.pcm72db;

import java.util.Iterator;

import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72TowarReplikowanePola {

  public static int W_SKLEPIE= 0;
  public static int W_CENTRALI_GDY_BLOKADY= 1;
  public static int W_CENTRALI_ZAWSZE= 2;
  
  private UdrStruct locUdr = new TBasicUdrStruct();
  
  /**
   * Each getter returns 0 when its name is missing or unreadable.
   */
  public int czyIndeks1(){ return czytajZMapy("Indeks1"); }
  public int czyIndeks2(){ return czytajZMapy("Indeks2"); }
  public int czyJM(){ return czytajZMapy( "JM" ); }
  public int czyIleWZgrzewce(){ return czytajZMapy( "IleWZgrzewce" ); }
  public int czyUbytki(){ return czytajZMapy( "Ubytki" ); }
  public int czyRabatNaKasach(){ return czytajZMapy( "RabatNaKasach" ); }
  public int czyIleWCalosci(){ return czytajZMapy( "IleWCalosci" ); }
  public int czyOpis1(){ return czytajZMapy( "Opis1" ); }
  public int czyOpis2(){ return czytajZMapy( "Opis2" ); }
  public int czyOpis3(){ return czytajZMapy( "Opis3" ); }
  public int czyOpis4(){ return czytajZMapy( "Opis4" ); }
  public int czyTermWazn(){ return czytajZMapy( "TermWazn" ); }
  public int czyLogistyczne(){ return czytajZMapy( "Logistyczne" ); }
  public int czyProducent(){ return czytajZMapy( "Producent" ); }
  public int czyNotatki(){ return czytajZMapy( "Notatki" ); }
  public int czyZdjecie(){ return czytajZMapy( "Zdjecie" ); }
  public int czyNrDrukarki(){ return czytajZMapy( "NrDrukarki" ); }
  public int czyStawkaVat(){ return czytajZMapy( "StawkaVat" ); }
  
  /**
   * An empty ParWartosc is stored as 0, and a non-numeric one throws NumberFormatException. The
   * cursor is closed here, but idbr is not released.
   */
  public void wczytaj(ISqlDbResource idbr, boolean blokowane) throws Exception {
    UdrClosableIterator curs= null;
    try{
      TBasicUdrStruct tempUdr= new TBasicUdrStruct();
      curs= Pcm72Konfig.wczytajParametry(idbr, "ReplTow", blokowane);
      while( curs.next() ){
        UdrStruct udr= curs.getCurrentValue();
        Integer value= 0;
        if( udr.getFieldStringValue("ParWartosc").trim().length() > 0 ){
          value= new Integer( udr.getFieldStringValue("ParWartosc") );
        }
        tempUdr.addIntegerValue(udr.getFieldStringValue("ParNazwa"), value);
      }        
      locUdr= tempUdr;
    }
    finally{
      if( curs != null ) curs.close(); 
    }
  }
  
  /**
   * Takes ownership of the cursor: it is closed even when reading fails.
   */
  public void wczytaj(UdrClosableIterator curs) throws Exception {
    try{
      TBasicUdrStruct tempUdr= new TBasicUdrStruct();
      while( curs.next() ){
        UdrStruct udr= curs.getCurrentValue();
        Integer value= 0;
        if( udr.getFieldStringValue("ParWartosc").trim().length() > 0 ){
          value= new Integer( udr.getFieldStringValue("ParWartosc") );
        }
        tempUdr.addIntegerValue(udr.getFieldStringValue("ParNazwa"), value);
      }        
      locUdr= tempUdr;
    }
    finally{
      if( curs != null ) curs.close(); 
    }
  }
  
  /**
   * Values are compared with those currently stored; a name absent there counts as -1, so it is
   * written unless its value is -1. Each changed entry is stored as its own Pcm72Konfig record.
   * Errors are rethrown wrapped, and idbr is released on every path.
   */
  public void zapisz(ISqlDbResource idbr) throws Exception {
    UdrClosableIterator curs= null;
    try{
      // odczytaj istniejące parametry
      TBasicUdrStruct oldUdr= new TBasicUdrStruct();
      curs= Pcm72Konfig.wczytajParametry(idbr, "ReplTow", false);
      while( curs.next() ){
        UdrStruct udr= curs.getCurrentValue();
        Integer value= 0;
        if( udr.getFieldStringValue("ParWartosc").trim().length() > 0 ){
          value= new Integer( udr.getFieldStringValue("ParWartosc") );
        }
        oldUdr.addIntegerValue(udr.getFieldStringValue("ParNazwa"), value);
      }
      curs.close();
      curs= null;
      
      // przejrzyj wszystkie parametry i zaktualizuj/dodaj modyfikowane
      Iterator iter= locUdr.asIterator();
      for(;iter.hasNext();){
        UdrStruct.UdrStructField field= (UdrStruct.UdrStructField)iter.next();
        Integer oldValue= -1;
        if( oldUdr.hasField(field.getName()) )
          oldValue= oldUdr.getFieldIntegerValue(field.getName());
        // Field values must be Integer; a struct passed to the constructor holding other types
        // would fail this cast.
        Integer newValue= (Integer)field.getValue();
        if( oldValue.compareTo(newValue) != 0 ){
          Pcm72Konfig kfg= new Pcm72Konfig();
          kfg.setParGrupa("ReplTow");
          kfg.setParNazwa(field.getName());
          kfg.setParWartosc(newValue.toString());
          kfg.store(true, idbr, false);
        }
      }
    } 
    catch(Throwable t) { 
      throw new Exception(t.getMessage(), t);        
    } 
    finally{
      if( curs != null ) curs.close(); 
      idbr.release();
    }
  }
  
  /**
   * A read failure is printed and reported as 0, the same as a missing name.
   */
  private int czytajZMapy(String name){
    int result= 0;
    if( locUdr.hasField(name) ){
      try {
        result= locUdr.getFieldIntegerValue(name);
      } catch (UdrException e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Returns the live struct, so changes made through it affect the getters and zapisz.
   */
  public UdrStruct asUdr(){
    return locUdr;
  }
  
  /**
   * Keeps a reference to udr rather than a copy.
   */
  public Pcm72TowarReplikowanePola(UdrStruct udr){
    locUdr= udr;
  }
  
  public Pcm72TowarReplikowanePola() { }
  
}
