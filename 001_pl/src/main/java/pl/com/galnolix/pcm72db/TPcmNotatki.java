/*
 * Reads and writes text notes in the Notatki table, keyed by product id (TowId) and note kind
 * (Kolejnosc). readText joins all rows of one kind into a string. The two price readers take a
 * Kolejnosc value from Pcm72Notatki.TPCMKolejnoscNotatek and parse four prices from a single
 * semicolon-separated note. getNotatka, writeNotatka and removeNotatka handle one note, and
 * writeNotatka calls getNotatka first to choose between UPDATE and INSERT. Every method except
 * getNotatkaIteratorForKolejnosc passes false to its inner factory calls and releases the resource
 * itself in finally when zamknij is set.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.ISqlDbStatementBaseParam;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Zarządza notatkami z tabeli Notatki powiązane z towarami z tabeli Towar.
 *
 */
public class TPcmNotatki {
    
    /**
     * convertColumnMap declares four output fields, Towid, kolejnosc, tekst and konieclinii.
     * convertRow produces values for Towid, kolejnosc and tekst at positions 0 to 2, with Towid
     * normalised by UdrFactory.getKeyIdAsInt. The readers in this class use only tekst.
     */
    private static class TNotatkiRowConverter implements UdrRowConverter {
        
        public UdrRowConverter.UdrColumnMap convertColumnMap(UdrRowConverter.UdrColumnMap udrColumnMap) {
            UdrRowConverter.UdrColumnMap result=UdrFactory.createColumnMap();
            
            result.put("Towid",new TUdrColumnMapItem(0, UdrStruct.FieldType.INTEGER));
            result.put("kolejnosc",new TUdrColumnMapItem(1, UdrStruct.FieldType.INTEGER));
            result.put("tekst",new TUdrColumnMapItem(2, UdrStruct.FieldType.STRING));
            result.put("konieclinii",new TUdrColumnMapItem(3, UdrStruct.FieldType.INTEGER));
                    
            return result;
        }
        
        public Object[] convertRow(UdrRowConverter.UdrColumnMap udrColumnMap, Object[] os) throws UdrException{
            Object[] result=new Object[3];
            result[0] = UdrFactory.getKeyIdAsInt(os[udrColumnMap.get("Towid").getColumnNumber()]);
            result[1] = os[udrColumnMap.get("kolejnosc").getColumnNumber()];
            result[2] = os[udrColumnMap.get("tekst").getColumnNumber()];
            return result;    
        }
         
    }

  /**
   * Shared SELECT prefix; selectById and selectByIdAndType append the WHERE conditions to it.
   */
  private static String select = "SELECT N.towid as towid, N.kolejnosc as kolejnosc, N.tekst as tekst, N.konieclinii as konieclinii FROM Notatki N ";
  
  /**
   * Appends the tekst of every matching row in iterator order with no separator, and returns ""
   * when no row matches. UdrException from reading a field is rethrown wrapped as ESqlDbException.
   */
  public static String readText(int towId, int kolejnosc, final ISqlDbResource TDataSources, boolean zamknij)
          throws ESqlDbException {
    try {
      StringBuilder sb = new StringBuilder();
      UdrClosableIterator it = TSqlDbNamedFactory.readIteratorWithRowConv(TDataSources, selectByIdAndType(kolejnosc), TSqlDbNamedFactory.createOneIntParamList("towid", towId), new TNotatkiRowConverter(), false);
      
      while ( it.next() ) {
        sb.append(it.getCurrentValue().getFieldStringValue("tekst"));
      }
      it.close();
      return sb.toString();
    } catch (UdrException ex) {
      throw new ESqlDbException(ex.getMessage(), ex);
    } finally {
      if (zamknij)
        TDataSources.release();
    }
  }
    /**
     * 
     * @param towId
     * @param TDataSources
     * @param zamknij
     * @return - cztery ceny lub pusta tablica, gdy brak poprawnego wpisu
     * @throws ESqlDbException 
     */
    public static INumber[] odczytCenBezPromocji_Sprzedaz(int towId, ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException {
        // The kolnotStareCeny kind selects the note that holds the sale prices.
        int Kolejnosc=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStareCeny.getWartosc();
        return odczytCenyBezPromocji(towId, Kolejnosc, TDataSources, zamknij);
    }
    
    public static INumber[] odczytCenBezPromocji_Zakup(int towId, ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException {
        // The kolnotStaraCenaZak kind selects the note that holds the purchase price.
        int Kolejnosc=Pcm72Notatki.TPCMKolejnoscNotatek.kolnotStaraCenaZak.getWartosc();
        return odczytCenyBezPromocji(towId, Kolejnosc,  TDataSources, zamknij);
    }
    
    /**
     * Returns four numbers only when exactly one row exists and it splits into six parts. Zero
     * rows, several rows, a wrong part count or a parse failure all give an empty array, and the
     * failure cases print a message. For example, "a;b;1.10;2.20;3.30;4.40" yields 1.10, 2.20,
     * 3.30 and 4.40.
     */
    private static INumber[] odczytCenyBezPromocji(int towId, int Kolejnosc, ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException {
        UdrClosableIterator it=null;
        try {
            List<ISqlDbStatementBaseParam> paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList.add(TSqlDbNamedFactory.createParam("towid", towId));
            it = TSqlDbNamedFactory.readIteratorWithRowConv(TDataSources, selectByIdAndType(Kolejnosc), paramList, new TNotatkiRowConverter(), false);
            String[] cenyArray=null;
            int licznik=0;
            // wpis ma 6 pól rozdzielonych ';', ceny są w polach 2-5
            while ( it.next() ) {
                String tekst=it.getCurrentValue().getFieldStringValue("tekst");
                // String.split drops trailing empty strings, so "a;b;1;2;3;" gives five parts and
                // is rejected.
                cenyArray=tekst.split(";");
                if (cenyArray.length!=6){
                    cenyArray=null;
                    System.out.println("Błąd przy parsowaniu starej ceny przy Harmonogramie cen.");
                }
                // Every row is counted, malformed ones too, so a second row fails the licznik==1
                // check even if only one row parses.
                licznik++;
            }
            it.close();
            INumber[] numbers;
            if (licznik==0){
                numbers=new INumber[0];
            }else{
                if (licznik==1 && cenyArray!=null && cenyArray.length==6){
                    try{
                        numbers=new INumber[4];
                        numbers[0]=TNumbersFactory.createNumber(cenyArray[2]);
                        numbers[1]=TNumbersFactory.createNumber(cenyArray[3]);
                        numbers[2]=TNumbersFactory.createNumber(cenyArray[4]);
                        numbers[3]=TNumbersFactory.createNumber(cenyArray[5]);
                    } catch (NumberFormatException ex) {
                        numbers=new INumber[0];
                        System.out.println("Błąd przy parsowaniu starej ceny przy Harmonogramie cen." + " Zły format wpisu");
                    }
                }else{
                    numbers=new INumber[0];
                    System.out.println("Błąd przy parsowaniu starej ceny przy Harmonogramie cen." + " Zbyt wele wpisów w tabeli notatki");
                }
            }
            return numbers;
        } catch (UdrException ex) {
            throw new ESqlDbException(ex.getMessage(), ex);
        } finally {
            if (zamknij)
                TDataSources.release();
        }
    }
  
  
  private static String selectById() {
    return select + " WHERE N.towid = :towid";
  }
  private static String selectByIdAndType(int Kolejnosc) {
    // Kolejnosc is written into the SQL text as a number, so 7 gives "... AND N.kolejnosc = 7",
    // while towid stays a named parameter.
    return selectById() + " AND N.kolejnosc = "+Kolejnosc;
  }
  /**
   * Runs without a row converter, so the struct's field name comes from the query alias "Tekst".
   * Returns null when no note of that kind exists for the product.
   */
  public static String getNotatka(int towid, int kolejnosc, ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException, UdrException{
    try {
      String cmd = "SELECT n.Tekst AS Tekst FROM Notatki n WHERE n.TowId = :towId AND n.Kolejnosc = :kolejnosc";
      List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("towId", towid));
      params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));
      UdrStruct notatkaReaded = TSqlDbNamedFactory.readStructOrNullWithRowConv(TDataSources, cmd, params, null, false);
      
      if(notatkaReaded == null) return null;
      
      return notatkaReaded.getFieldStringValue("Tekst");
    } finally {    
      if(zamknij) TDataSources.release();  
    }
    
  }
    /**
     * Deletes the single note for one product and kind; if no such note exists, nothing is
     * reported.
     */
    public static void removeNotatka(int towid, int kolejnosc, ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException, UdrException{
        try {
            String cmd = "DELETE FROM Notatki WHERE TowId=:TowId AND Kolejnosc=:Kolejnosc"; 
            List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("towId", towid));
            params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));
            TSqlDbNamedFactory.write(TDataSources, cmd, params, "", false);
        } finally {
            if(zamknij)
                TDataSources.release();
        }
    }
    /**
     * Deletes notes of the given kind for every product whose Opis4 is NULL or an empty string.
     */
    public static void removeNotatkaForTowaryWithoutOpis4(int Kolejnosc, ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException, UdrException{
        try {
            String cmd = "DELETE FROM Notatki WHERE Kolejnosc=:Kolejnosc AND TowId In (SELECT TowId FROM Towar WHERE Opis4 is NULL OR Opis4='')"; 
            List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
            params.add(TSqlDbNamedFactory.createParam("kolejnosc", Kolejnosc));
            TSqlDbNamedFactory.write(TDataSources, cmd, params, "", false);
        } finally {
            if(zamknij)
                TDataSources.release();
        }
    }    
  /**
   * Checks for an existing note with the resource kept open (flag false), then issues an UPDATE if
   * a text was found and otherwise an INSERT. Both statements bind the same three parameters, and
   * new rows get KoniecLinii 0.
   */
  public static void writeNotatka(int towid, int kolejnosc, String tekst, ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException, UdrException{
    try {                                     
      String cmd = "";
      String existsNotatka = getNotatka(towid, kolejnosc, TDataSources, false);
      if(existsNotatka != null) {
        cmd = "UPDATE Notatki SET Tekst = :tekst WHERE TowId = :towId AND Kolejnosc = :kolejnosc";
      } else {
        cmd = "INSERT INTO Notatki(TowId, Kolejnosc, Tekst, KoniecLinii) VALUES (:towId, :kolejnosc, :tekst, 0)";
      }
      List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("towId", towid));
      params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));
      params.add(TSqlDbNamedFactory.createParam("tekst", tekst));
      TSqlDbNamedFactory.write(TDataSources, cmd, params, "", false);
    } finally {
      if(zamknij)
        TDataSources.release();
    }
  }
  /**
   * Yields TowId and Tekst for all notes of one kind; with no converter, the field names follow
   * the query aliases. The caller must close the returned iterator.
   */
  public static UdrClosableIterator getNotatkaIteratorForKolejnosc(int kolejnosc, ISqlDbResource TDataSources, boolean zamknij) throws ESqlDbException, UdrException{
    UdrClosableIterator notatkaReaded = null;
    try {                                     
      String cmd = "SELECT n.TowId AS TowId, n.Tekst AS Tekst FROM Notatki n WHERE n.Kolejnosc = :kolejnosc";
      List<ISqlDbStatementBaseParam> params = TSqlDbNamedFactory.createEmptyParamList();
      params.add(TSqlDbNamedFactory.createParam("kolejnosc", kolejnosc));
      // The iterator is returned to the caller. With zamknij set, the iterator releases the
      // resource when it is closed; finally releases it only if the iterator was not created.
      notatkaReaded = TSqlDbNamedFactory.readIteratorWithRowConv(TDataSources, cmd, params, null, zamknij);
      return notatkaReaded;
    } finally {    
      if(zamknij && notatkaReaded == null) TDataSources.release();  
    }
  }
}
