/*
 * Builds and checks short product names according to settings that wczytajKonfiguracje loads from
 * the configuration tables into this object's fields. czySkrotPoprawny validates a given name
 * against those settings. propozycjaNazwySkroconej first normalizes a full product name into a
 * candidate. It then loops over a numeric suffix until the candidate clashes with none of the
 * product's own codes (czySkrotUnikalnyWRamachTowaru) and, optionally, with no other product's
 * short names in Towar or KodDod (znajdzTowarUzywajacySkrotu). Settings should therefore be loaded
 * before these methods are used.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;

public class Pcm72TowarNazwySkrocone {
  /**
   * Values for JakTworzycSkrot: 0 cuts each word to its first three letters when the full name
   * exceeds MaxDlugosc, while 1 keeps whole words and relies only on the final cut to the length
   * limit.
   */
  public final int TPCMJakTworzycSkrot_skrtObciecieWyrazow= 0;
  public final int TPCMJakTworzycSkrot_skrtObciecieNaKoncu = 1;

  final private int PCMPAR_SKROT_MIN_DLUGOSC= 1;
  final private int PCMPAR_SKROT_MIN_LIMIT_DLUGOSCI= 5;
  final private int PCMPAR_SKROT_MAX_DLUGOSC= 40;
  /**
   * Base set of characters a short name may contain: Latin and Polish letters in both cases plus
   * digits; ZnakiSpecjalne and the space or its replacement are added to it where it is used.
   */
  final private String PCMWIN_SKROT_LiteryICyfry= "A\u0104BC\u0106DE\u0118FGHIJKL\u0141MN\u0143O\u00d3PQRS\u015aTUVWXYZ\u0179\u017ba\u0105bc\u0107de\u0119fghijkl\u0142mn\u0144o\u00f3pqrs\u015btuvwxyz\u017a\u017c0123456789";
  final private String PCMWIN_SKROT_MaleLitery= "a\u0105bc\u0107de\u0119fghijkl\u0142mn\u0144o\u00f3pqrs\u015btuvwxyz\u017a\u017c";
  /**
   * Parallel to PCMWIN_SKROT_LacinskieOdpowiedniki: the character at each index maps to the one at
   * the same index there, so both strings must keep the same length (18) and the same order.
   */
  final private String PCMWIN_SKROT_PolskieZnaki= "\u0104\u0106\u0118\u0141\u0143\u00d3\u015a\u0179\u017b\u0105\u0107\u0119\u0142\u0144\u00f3\u015b\u017a\u017c";
  final private String PCMWIN_SKROT_LacinskieOdpowiedniki= "ACELNOSZZacelnoszz";
  final private String PCMWIN_SKROT_WszystkieZnakiSpecjalne= "_!@#$%^&*(){}[]<>-=+/\\|?;:,.'\"";
  final private String PCMWIN_SKROT_DomyslneZnakiSpecjalne= "";
  
  /**
   * Tab, CR and LF always act as word separators, alongside InneSeparatory.
   */
  final private String PCMWIN_SKROT_StaleSeparatory= "\t\r\n";
  /**
   * Upper bound for the numeric suffix; at this value propozycjaNazwySkroconej returns the
   * candidate without any uniqueness check, which also ends its loop.
   */
  final private int PCMWIN_SKROT_MaxLicznik= 99999;
  final private int PCMWIN_SKROT_MaxDlugoscLicznika= 5;
  
  /*
   * Parametry
   */
  private int JakTworzycSkrot= 0;
  private boolean CzyPolskieZnaki= false;
  private boolean CzyMaleLitery= false;
  private String ZnakiSpecjalne= "";
  /**
   * A space keeps spaces between words, (char)0 joins words with no separator, and any other
   * character replaces each space and also prefixes the numeric suffix.
   */
  private char SpacjeZamienicNaZnak= ' ';
  private String InneSeparatory= "";
  private int MinDlugosc= 1;
  private int MaxDlugosc= 40;
  
  /**
   * Called by the constructor, so these values, not the field initializers, are the starting
   * point; e.g. MaxDlugosc starts at 12, and Polish and lowercase letters are allowed.
   */
  private void ustawDomyslne(){
    JakTworzycSkrot= 0;
    CzyPolskieZnaki= true;
    CzyMaleLitery= true;
    ZnakiSpecjalne= PCMWIN_SKROT_DomyslneZnakiSpecjalne;
    SpacjeZamienicNaZnak= ' ';
    InneSeparatory= "'\"";
    MinDlugosc= PCMPAR_SKROT_MIN_DLUGOSC;
    MaxDlugosc= 12;
    
  }
  
  public Pcm72TowarNazwySkrocone(){
    ustawDomyslne();
  }

  /**
   * Reads the NazwaSkrocona group first; each key found there overwrites its field, and keys not
   * found keep their current values. The Wykazy group is used only when none of the eight keys
   * exists, and it resets most fields while reading just three keys. Any failure, such as a
   * non-numeric value, is rethrown wrapped in Exception, and idbr is released on every path.
   */
  public void wczytajKonfiguracje(ISqlDbResource idbr) throws Exception {
    boolean czyStary= true;
    try{   
      // nowy model
      UdrClosableIterator curs= Pcm72Konfig.wczytajParametry(idbr, "NazwaSkrocona", false);
      HashMap<String,String> mdBufor= new HashMap<String,String>();
      for(;curs.next();){
        UdrStruct udr= curs.getCurrentValue();
        mdBufor.put(
            udr.getFieldStringValue("ParNazwa"), 
            udr.getFieldStringValue("ParWartosc"));
      }
      curs.close(); 
      
      String s;
      s= mdBufor.get("JakTworzycSkrot");
      if( s != null ){
        czyStary= false;
        // Out-of-range values are clamped, e.g. 5 becomes 1 and -2 becomes 0.
        int value= Integer.parseInt(s);
        if( value < 0 ) value= 0;
        if( value > 1 ) value= 1;
        JakTworzycSkrot= value;
      }
      
      s= mdBufor.get("CzyPolskieZnaki");
      if( s != null ){
        czyStary= false;
        // Any value other than "0", including an empty string, enables the option.
        CzyPolskieZnaki= !s.equalsIgnoreCase("0");
      }
      s= mdBufor.get("CzyMaleLitery");
      if( s != null ){
        czyStary= false;
        CzyMaleLitery= !s.equalsIgnoreCase("0");
      }
      s= mdBufor.get("ZnakiSpecjalne");
      if( s != null ){
        czyStary= false;
        ZnakiSpecjalne= s.trim();
      }
      s= mdBufor.get("SpacjeZamienicNaZnak");
      if( s != null ){
        czyStary= false;
        // The value is a character code, e.g. "95" gives '_' and "0" gives (char)0, which means
        // words are joined without spaces.
        SpacjeZamienicNaZnak= (char)Integer.parseInt(s);
      }
      s= mdBufor.get("InneSeparatory");
      if( s != null ){
        czyStary= false;
        InneSeparatory= s.trim();
      }
      s= mdBufor.get("MinDlugosc");
      if( s != null ){
        czyStary= false;
        MinDlugosc= Integer.parseInt(s);
      }
      s= mdBufor.get("MaxDlugosc");
      if( s != null ){
        czyStary= false;
        MaxDlugosc= Integer.parseInt(s);
      }
      
      if( czyStary == true ){
        // stary model
        curs= Pcm72Konfig.wczytajParametry(idbr, "Wykazy", false);
        mdBufor= new HashMap<String,String>();
        for(;curs.next();){
          UdrStruct udr= curs.getCurrentValue();
          mdBufor.put(
              udr.getFieldStringValue("ParNazwa"), 
              udr.getFieldStringValue("ParWartosc"));
        }
        curs.close(); 
        
        s= mdBufor.get("JakTworzycSkrotTowaru");
        if( s != null ){
          if( Integer.parseInt(s) == 0 )
            JakTworzycSkrot= TPCMJakTworzycSkrot_skrtObciecieWyrazow;
          else
            JakTworzycSkrot= TPCMJakTworzycSkrot_skrtObciecieNaKoncu;
        }else
            JakTworzycSkrot= TPCMJakTworzycSkrot_skrtObciecieWyrazow;
            
        CzyPolskieZnaki= true;
        CzyMaleLitery= true;
        ZnakiSpecjalne= "";
        
        s= mdBufor.get("SpacjeWSkrocie");
        if( s != null ){
          // Old setting: 2 replaces spaces with '_', 1 removes them, and any other number keeps
          // them; when the key is missing, the current value stays.
          switch( Integer.parseInt(s) ){
          case 2: SpacjeZamienicNaZnak= '_'; break;
          case 1: SpacjeZamienicNaZnak= (char)0; break;
          default: SpacjeZamienicNaZnak= ' ';
          }
        }
          
        InneSeparatory= "'\"";
        MinDlugosc= PCMPAR_SKROT_MIN_DLUGOSC;
        s= mdBufor.get("MaxSkrotTowaru");
        if( s != null )
          MaxDlugosc= Integer.parseInt(s);
      }
    } 
    catch(Throwable e) { 
      throw new Exception(e.getMessage(),e);        
    }
    finally{
      idbr.release();
    }
  }

  /**
   * Checks run in a fixed order, and the first failing one returns false: empty after trimming,
   * length outside MinDlugosc..MaxDlugosc, a character outside the allowed set, two spaces in a
   * row, Polish letters when disallowed, lowercase letters when disallowed.
   */
  public boolean czySkrotPoprawny(String skrtTowaru, boolean czyKodDodatkowy){
    
    String errMessage= "";
    skrtTowaru= skrtTowaru.trim();
    
    errMessage= "Skr\u00f3t ";
    if( czyKodDodatkowy ) errMessage += "kodu dodatkowego '";
    errMessage += skrtTowaru;
    errMessage += "' ";
    
    if( skrtTowaru.length() == 0 ){
      errMessage += "nie zosta\u0142 wpisany";
      return false;
    }
    if( skrtTowaru.length() < MinDlugosc ){
      errMessage += "jest za kr\u00f3tki. Powinien mie\u0107 przynajmniej d\u0142ugo\u015b\u0107 ";
      errMessage += MinDlugosc;
      return false;
    }
    if( skrtTowaru.length() > MaxDlugosc ){
      errMessage += "jest za d\u0142ugi. Powinien mie\u0107 najwy\u017cej d\u0142ugo\u015b\u0107 ";
      errMessage += MaxDlugosc;
      return false;
    }

    // A space is allowed only when spaces are kept; with (char)0 the name may contain no space at
    // all, and with a replacement character that character is allowed instead.
    String dozwoloneZnaki= PCMWIN_SKROT_LiteryICyfry + ZnakiSpecjalne;
    if( SpacjeZamienicNaZnak == ' ' )
      dozwoloneZnaki += " ";
    else if( SpacjeZamienicNaZnak != (char)0 )
      dozwoloneZnaki += SpacjeZamienicNaZnak;
    if( TTools.containsAnyOtherChar(skrtTowaru,dozwoloneZnaki.toCharArray()) ){
      errMessage += "zawiera niedozwolone znaki";
      return false;
    }
          
    if( SpacjeZamienicNaZnak == ' ' ){
      if( skrtTowaru.contains("  ") ){
        errMessage += "zawiera s\u0105siaduj\u0105ce podw\u00f3jne znaki odst\u0119pu";
        return false;
      }
    }

    if( CzyPolskieZnaki == false ){
      if( TTools.containsAnyChar(skrtTowaru,PCMWIN_SKROT_PolskieZnaki.toCharArray()) ){
        errMessage += "zawiera polskie znaki";
        return false;
      }
    }
    if( CzyMaleLitery == false ){
      if( TTools.containsAnyChar(skrtTowaru,PCMWIN_SKROT_MaleLitery.toCharArray()) ){
        errMessage += "zawiera ma\u0142e litery";
        return false;
      }
    }          
          
    errMessage += "jest poprawny";
    return true;
  }
  
  /**
   * A blank name counts as unique. Otherwise the comparison is case-insensitive: against kodGlowny
   * only when czyKodDodatkowy is set, and against every non-empty entry of kodyDodatkowe. The
   * array and its elements must be non-null, since their length is read.
   */
  private boolean czySkrotUnikalnyWRamachTowaru(String skrtTowaru, String kodGlowny, String[] kodyDodatkowe, boolean czyKodDodatkowy){
    
    String errMessage= "";
    
    errMessage= "Skr\u00f3t ";
    if( czyKodDodatkowy ) errMessage += "kodu dodatkowego '";
    errMessage += skrtTowaru.trim();
    errMessage += "' ";
    
    if( skrtTowaru.trim().length() == 0 ){
      errMessage += " nie jest u\u017cywany dla innych kod\u00f3w tego samego towaru";
      return true;
    }
    
    if( czyKodDodatkowy ){
      if( skrtTowaru.compareToIgnoreCase(kodGlowny) == 0 ){
        errMessage += "jest u\u017cywany dla kodu g\u0142\u00f3wnego tego samego towaru";
        return false;
      }
    }
    int index= 0;
    for(index= 0; index < kodyDodatkowe.length; index++)
      if( kodyDodatkowe[index].length() != 0 ){
        if( skrtTowaru.compareToIgnoreCase(kodyDodatkowe[index]) == 0 ){
          errMessage += "jest u\u017cywany dla ";
          errMessage += "kodu dodatkowego tego samego towaru";
          return false;
        }
      }
    
    errMessage += " nie jest u\u017cywany dla innych kod\u00f3w tego samego towaru";
    return true;
  }
  
  
  /**
   * Returns the TowId of a product whose Skrot, or whose additional code's Skrot, equals
   * skrtTowaru, or -1 when neither table has one. Towar is searched first, and a hit there returns
   * at once; towId >= 0 excludes that product from both searches. idbr is released only when
   * releaseResource is set, letting a caller run many lookups on one resource.
   */
  private int znajdzTowarUzywajacySkrotu(
      ISqlDbResource idbr, 
      String skrtTowaru, 
      boolean czyOnlyNieaktywne,
      int towId,
      boolean releaseResource) throws Exception {
    
    int result= -1;
    try{
      // sprawdź czy skrót nie jest już w użytku u innego towaru
      String sql= "/* Wyszukiwanie wolnej nazwy skroconej */\r\n";
      sql += "select ";
      // Only SQL Server and Sybase get top 1; for other engines just the first row of the iterator
      // is read.
      if( idbr.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER || idbr.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE )
        sql += "top 1 ";
      sql += "TowId, Nazwa, Aktywny from Towar\r\n";
      sql += "where Skrot = :dSkrot";
      sql += "\r\n";
      if( towId >= 0 )
        sql += "and   TowId <> " + towId;
      
      ArrayList actualParams= TSqlDbNamedFactory.createEmptyParamList();
      // The same parameter list also serves the KodDod query below, which uses the same :dSkrot
      // name.
      actualParams.add( TSqlDbNamedFactory.createParam("dSkrot", skrtTowaru) );
    
      UdrClosableIterator curs= TSqlDbNamedFactory.readIteratorWithRowConv(idbr, 
                sql, actualParams, null, false);
      
      if( curs.next() )
        result= UdrFactory.getKeyIdAsInt(
            curs.getCurrentValue().getFieldIntegerValue("TowId"));        
      curs.close();
      if( result >= 0 ) return result;
    
      // sprawdź czy skrót nie jest już w użytku u innego towaru (jako skrót kodu dodatkowego)
      sql= "/* Wyszukiwanie wolnej nazwy skroconej */\r\n";
      sql += "select ";
      if( idbr.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER || idbr.getEngineType() == ISqlDatabase.SqlEngineType.SYBASE )
        sql += "top 1 ";
      sql += "TowId from KodDod\r\n";
      sql += "where Skrot = :dSkrot";
      sql += "\r\n";
      if( towId >= 0 )
        sql += "and  TowId <> " + towId;
      
      curs= TSqlDbNamedFactory.readIteratorWithRowConv(idbr, 
                sql, actualParams, null, false);
      if( curs.next() )
        result= UdrFactory.getKeyIdAsInt(
            curs.getCurrentValue().getFieldIntegerValue("TowId"));        
      curs.close();
    }
    catch(Throwable t) { 
      throw new Exception(t.getMessage(), t);        
    }
    finally{
      if( releaseResource )
        idbr.release();
    }
    return result;
  }
  
  /**
   * Builds a short name from nazwaTowaru and, when needed, appends a counter until the result is
   * free. The database lookups run with releaseResource false, so idbr stays open across loop
   * passes; it is released at the end only if releaseResource is set.
   */
  public String propozycjaNazwySkroconej(
      ISqlDbResource idbr, 
      String nazwaTowaru, 
      String kodGlowny, 
      String[] kodyDodatkowe,
      int numerKolejny,
      boolean czyNieUzywanyDlaAktywnychTowarow,
      int towId,
      boolean releaseResource) throws Exception {
    
    try{
    // Separators become spaces, then every character outside letters, digits, ZnakiSpecjalne and
    // space is deleted; e.g. "Sok", a tab and "jabłkowy!" become "Sok jabłkowy" with default
    // settings.
    nazwaTowaru= TTools.delAnyOtherChar(
        TTools.anyCharToChar(nazwaTowaru.trim(), 
            new String(PCMWIN_SKROT_StaleSeparatory + InneSeparatory).toCharArray(), ' ').trim(), 
            (PCMWIN_SKROT_LiteryICyfry + ZnakiSpecjalne + " ").toCharArray()).trim();
        
    String skrtTowaru="";
    String skrtSkrocony= "";
    String aux= "";
    int i, j;
    ArrayList<String> slowa= new ArrayList<String>();
    
    String[] lexems= nazwaTowaru.split("[ ]");
    for(i= 0; i < lexems.length; i++)
      if( lexems[i].trim().length() > 0 )
        slowa.add(lexems[i].trim());
    
    // Two candidates are built side by side: skrtTowaru joins whole words, and skrtSkrocony joins
    // each word cut to three letters. Both put a space between words unless SpacjeZamienicNaZnak
    // is (char)0.
    for(j= 0; j < slowa.size(); j++){
      if( (aux= slowa.get(j)).isEmpty() ) break;
      
      // ...pobierz bieżące słowo
      aux= slowa.get(j);
      
      // ...jeżeli słowo jest dłuższe niż 3 znaki...
      if( aux.length() > 3 )
        // ...obetnij je do 3 znaków
        aux= aux.substring(0, 3);

      if( j > 0 ){
        // ...domyślnym separatorem słów jest spacja
        if( SpacjeZamienicNaZnak != (char)0 ){
          skrtTowaru= skrtTowaru + " ";
          skrtSkrocony= skrtSkrocony + " ";
        }
      }
      skrtTowaru= skrtTowaru + slowa.get(j);
      skrtSkrocony= skrtSkrocony + aux;
    }
    
    // The last word is kept whole in skrtSkrocony; e.g. "Mleko Zambrowskie Tluste" gives "Mle Zam
    // Tluste" (14 chars) next to the 24-char full form.
    if( j > 0 ){
      // ...dołącz pozostałą część ostatniego słowa
      aux= slowa.get(j-1);
      if( aux.length() > 3 )
        skrtSkrocony= skrtSkrocony + aux.substring(3);
    }
    
    // Only mode 0 switches to the per-word form, and only when the full form exceeds MaxDlugosc;
    // mode 1 leaves the full form to be cut in the loop below.
    if( JakTworzycSkrot == TPCMJakTworzycSkrot_skrtObciecieWyrazow ){
      if( skrtTowaru.length() > MaxDlugosc )
        skrtTowaru= skrtSkrocony;
    }
    
    // A name with nothing usable left yields an empty proposal, with no uniqueness checks.
    if( skrtTowaru.trim().isEmpty() ) return "";
    
    // ...jeżeli usuwamy spacje, to zastąp je wybranym znakiem specjalnym
    if( SpacjeZamienicNaZnak != (char)0 && SpacjeZamienicNaZnak != ' ' )
      skrtTowaru= TTools.anyCharToChar(skrtTowaru, new String(" ").toCharArray(), SpacjeZamienicNaZnak);
    
    // ...jeżeli usuwamy polskie znaki, to zastąp je odpowiednikami
    // z kodu ASCII
    if( !CzyPolskieZnaki )
      skrtTowaru= TTools.chars2Chars(skrtTowaru, 
          PCMWIN_SKROT_PolskieZnaki.toCharArray(), PCMWIN_SKROT_LacinskieOdpowiedniki.toCharArray());
    
    // ...jeżeli usuwamy małe litery, to zastąp je literami dużymi
    if( !CzyMaleLitery )
      skrtTowaru= skrtTowaru.toUpperCase();
    
    // ...ustal wypełniacz
    char chEndFill;
    // Padding character for names shorter than MinDlugosc: the space replacement if one is set,
    // else the first special character, else '0'.
    if( SpacjeZamienicNaZnak != (char)0 && SpacjeZamienicNaZnak != ' ' )
      chEndFill= SpacjeZamienicNaZnak;
    else{
      if( !ZnakiSpecjalne.isEmpty() )
        chEndFill= ZnakiSpecjalne.charAt(0);
      else
        chEndFill= '0';
    }

    // Numbering starts at 1 when numerKolejny is positive; otherwise the first attempt has no
    // suffix.
    i= (numerKolejny > 0) ? 1 : 0;
    
    int maxLengthOfSkrot;
    int minLengthOfSkrot;
    String endFill;
    aux= skrtTowaru;
    do{
      skrtTowaru= aux;
      if (i > 0 ){
        // The suffix is the counter, prefixed by the space or its replacement unless spaces are
        // removed; e.g. i=2 with spaces kept gives " 2".
        endFill= Integer.toString(i);
        if( SpacjeZamienicNaZnak != (char)0 ){
          endFill= Character.toString(SpacjeZamienicNaZnak) + endFill;
        }
      }else
        endFill= "";
      
      // Room for the suffix is taken from MaxDlugosc: with 12 and " 2", "Mle Zam Tluste" is cut to
      // "Mle Zam Tl" and becomes "Mle Zam Tl 2".
      maxLengthOfSkrot= MaxDlugosc - endFill.length();
      if( maxLengthOfSkrot < 0 ) maxLengthOfSkrot= 0;

      if( skrtTowaru.length() > maxLengthOfSkrot )
        // ...obetnij go do maksymalnej dopuszczalnej długości
        skrtTowaru= skrtTowaru.substring(0, maxLengthOfSkrot).trim();

      // Padding also leaves room for the suffix; e.g. MinDlugosc 5, "AB" and no suffix give
      // "AB000" when the fill character is '0'.
      minLengthOfSkrot= MinDlugosc - endFill.length();
      while( skrtTowaru.length() < minLengthOfSkrot )
        skrtTowaru += chEndFill;
      
      // ...i dodaj do niego znacznik numeru (jeśli jest różny od 0)
      skrtTowaru += endFill;

      // ...sprawdź czy nowy skrót nie powoduje błędów
      if( i >= PCMWIN_SKROT_MaxLicznik ) return skrtTowaru;
      // A clash jumps to the loop condition, which increments i and tries the next number.
      if( !czySkrotUnikalnyWRamachTowaru(skrtTowaru, kodGlowny, kodyDodatkowe, true) )
        continue;
      // Passing false keeps idbr open for the next pass.
      if( czyNieUzywanyDlaAktywnychTowarow &&
          znajdzTowarUzywajacySkrotu(idbr, skrtTowaru, (numerKolejny >= 0), towId, false) >= 0)
        continue;
      break;
    }while(++i > 0);
    
    return skrtTowaru;
    }
    finally{
      if( releaseResource )
        idbr.release();
    }
  }
}
