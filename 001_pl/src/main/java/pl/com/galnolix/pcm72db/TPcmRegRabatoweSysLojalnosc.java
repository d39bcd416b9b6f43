/*
 * Reads and writes loyalty-discount settings kept as rows of the Konfig table in group
 * RabatyLojalnosciowe, plus per-product quantity limits kept in Notatki. Discount rules sit under
 * consecutive ParNazwa keys Zmiana0, Zmiana1 and onward. Each rule value is a semicolon-separated
 * record that the nested converter turns into a typed struct, and the reader walks the keys until
 * one is missing or marked as the end. Daily, weekly and monthly limits per card type live under
 * names built by the three get...ParNazwa helpers, which odczytajLimity and zapiszLimity both use
 * so reads and writes hit the same keys. Every public method releases the resource in a finally
 * block only when releaseResource is true.
 */
package pl.com.galnolix.pcm72db;

import java.math.BigDecimal;
import java.util.ArrayList;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Klasa narzędziowa obsługująca reguły rabatowe systemu lojalnościowego
 * przechowywane w tabeli Konfig
 */
public class TPcmRegRabatoweSysLojalnosc {

  /**
   * Holds the group name already wrapped in SQL quotes because it is concatenated straight into
   * the query text; ParGrupaParam below is the bare name passed as a value when writing.
   */
  private static final String ParGrupa = "'RabatyLojalnosciowe'";
  private static final String ParGrupaParam = "RabatyLojalnosciowe";

  /**
   * Selects one Konfig row of the loyalty group by its ParNazwa, bound to the named parameter
   * dParNazwa; every reader in this class reuses it with a different name.
   */
  private static final String select = "SELECT * FROM  Konfig "
                                                                      + "WHERE ParGrupa = "
                                                                      + ParGrupa + " " + "AND ParNazwa = :dParNazwa "
                                                                      + "ORDER BY ParGrupa, ParNazwa";

  /**
   * Value matched against Notatki.Kolejnosc to pick the notes that carry quantity limits.
   */
  private static final int kolnotLimitJedenDrugiemu = 5;

  /**
   * Card types for which odczytajLimityIlosciowe returns limits; for any other type it returns
   * null.
   */
  private static int[] typyKartDoLimitowIlosciowych = { 5, 6, 7, 8, 9 };

  //Konwerter używany do tworzenia zbioru opisującego reguły rabatowe systemu lojalnościowego
  private static class TRegRabatoweSysLojalnosc implements UdrRowConverter {

    /**
     * Declares the six output fields with their positions and types; the positions must match the
     * indexes convertRow fills, so changing one requires changing the other.
     */
    @Override
    public UdrColumnMap convertColumnMap( UdrColumnMap columnMap ) {
      UdrColumnMap result = UdrFactory.createColumnMap();
      result.put( "TypKarty", new TUdrColumnMapItem( 0, UdrStruct.FieldType.INTEGER ) );
      result.put( "TypReguly", new TUdrColumnMapItem( 1, UdrStruct.FieldType.STRING ) );
      result.put( "IloscDni", new TUdrColumnMapItem( 2, UdrStruct.FieldType.INTEGER ) );
      result.put( "ProgWartosci", new TUdrColumnMapItem( 3, UdrStruct.FieldType.BIGDECIMAL ) );
      result.put( "Rabat", new TUdrColumnMapItem( 4, UdrStruct.FieldType.BIGDECIMAL ) );
      result.put( "Koniec", new TUdrColumnMapItem( 5, UdrStruct.FieldType.BOOLEAN ) );
      return result;
    }

    @Override
    public Object[] convertRow( UdrColumnMap columnMap, Object[] rows )
                                                             throws UdrException {

      Object result[] = new Object[6];
      // Only the ParWartosc column of the Konfig row is used; trimming makes a value made only of
      // spaces count as empty.
      String parWartosc = ( (String)rows[columnMap.get( "ParWartosc" ).getColumnNumber()] ).trim();

      // An empty value marks the end of the rule list: Koniec is true, so
      // odczytajRegRabatoweSysLojalnosc stops at this row and does not keep it.
      if( parWartosc.length() == 0 ) {
        //Wartosc = ""
        //Nie ma po co szukać reguł - kończymy czytanie
        result[0] = new Integer( "-1" );
        result[1] = "";
        result[2] = new Integer( "0" );
        result[3] = BigDecimal.ZERO;
        result[4] = BigDecimal.ZERO;
        result[5] = true;

      }
      else {
        // Splits on semicolons; String.split drops trailing empty parts, so "5;A;30;;" gives three
        // parts and falls into the placeholder branch below.
        String s[] = parWartosc.split( "[;]" );
        // An incomplete value yields a placeholder with TypKarty -1 and Koniec false, so the
        // reader keeps it in the result and moves on to the next key instead of stopping.
        if( s.length < 5 ) {
          //Forma wartosci wskazuje na to, że reguła jest pusta
          result[0] = new Integer( "-1" );
          result[1] = "";
          result[2] = new Integer( "0" );
          result[3] = BigDecimal.ZERO;
          result[4] = BigDecimal.ZERO;
          result[5] = false;

        }
        else {

          // Part order is TypKarty;TypReguly;IloscDni;ProgWartosci;Rabat; a non-numeric integer or
          // decimal part throws NumberFormatException from these constructors.
          result[0] = new Integer( s[0] );
          result[1] = s[1];
          result[2] = new Integer( s[2] );
          // Amounts are stored without a decimal point and scaled down by two places: for
          // "5;A;30;10000;250" ProgWartosci becomes 100.00 and Rabat 2.50.
          result[3] = new BigDecimal( s[3] ).movePointLeft( 2 );
          result[4] = new BigDecimal( s[4] ).movePointLeft( 2 );
          result[5] = false;
        }
      }

      return result;
    }
  }

  /**
   * Odczytuje z bazy danych reguły rabatowe systemu lojalnościowego.
   * 
   * @param resource - zasób bazy danych
   * @param releaseResource - jeśli równe true to zasób zostanie zwolniony
   *          po zakończeniu
   * @return iterator po strukturach reguł: TypKarty, TypReguly, IloscDni,
   *         ProgWartosci, Rabat, Koniec
   * @throws ESqlDbException
   */
  public static UdrClosableIterator odczytajRegRabatoweSysLojalnosc( 
                                                                    ISqlDbResource resource, boolean releaseResource )
                                                                                                                      throws ESqlDbException {

    try {

      //Zbiór danych tymczasowych,
      //gdzie będą wstawiane wyniki
      ArrayList<UdrStruct> regulaRabatowa = new ArrayList();

      int indexNum = 0;
      // Reads keys Zmiana0, Zmiana1 and onward in order; the list ends at the first key with no
      // row, at a row whose Koniec is true, or after 1000 rows, so a gap in the numbering hides
      // every later rule.
      while( true ) {

        String nazwa = "Zmiana" + Integer.toString( indexNum );

        // The converter turns the raw row into the six rule fields; false keeps the resource open
        // for the next iteration, since release happens once in the finally block.
        UdrStruct oneParam = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource,
                                                                             select,
                                                                             TSqlDbNamedFactory.createOneStringParamList(
                                                                                                                         "dParNazwa",
                                                                                                                         nazwa ),
                                                                             new TRegRabatoweSysLojalnosc(), false );
        if( oneParam == null ) break;

        if( oneParam.getFieldBooleanValue( "Koniec" ) ) break;

        // Placeholder rows for incomplete values (TypKarty -1) are kept here as well, so the
        // returned iterator can contain them.
        regulaRabatowa.add( oneParam );
        indexNum++;

        // Odczytujemy co najwyżej 1000 reguł
        if( indexNum >= 1000 ) break;
      }

      // The collected structs are wrapped in a closable iterator; the list is empty when Zmiana0
      // is missing or already ends the list.
      return UdrFactory.udrStructArrayList2ClosableIterator( regulaRabatowa );
    }
    catch( UdrException ex ) {
      // Read and converter failures that surface as UdrException are rethrown as ESqlDbException
      // with the original kept as cause.
      throw new ESqlDbException( "Błąd podczas odczytywania reguł "
                                                             + "rabatowych systemu lojalnościowego", ex );
    }
    finally {
      if( releaseResource ) resource.release();
    }
  }

  /**
   * Sprawdza, czy dla typu karty obsługiwane są limity ilościowe.
   * 
   * @return true jeżeli typ karty jest obsługiwany
   */
  private static boolean czyTypKartyObslugiwany( int typKarty ) {

    // Linear scan of the supported types; for typKarty 7 it returns true at index 2, for 4 it
    // falls through and returns false.
    for( int t = 0; t < typyKartDoLimitowIlosciowych.length; t++ ) {
      if( typKarty == typyKartDoLimitowIlosciowych[t] ) return true;
    }

    return false;
  }

  /**
   * Metoda odczytująca ilościowy limit rabatu.
   * 
   * @param typKarty Typ karty.
   * @param resource Zasób bazy danych.
   * @param releaseResource Flaga określająca, czy zasób ma zostać zwolniony
   * @return tablica struktur ProductId, Quantity lub null, gdy typ karty nie
   *         jest obsługiwany
   * @throws ESqlDbException
   * 
   */

  static public TBaseUdrTable odczytajLimityIlosciowe( int typKarty, ISqlDbResource resource, boolean releaseResource )
                                                                                                                       throws ESqlDbException {

    // The Kolejnosc value is appended as text below, giving "... where N.Kolejnosc=5"; the query
    // does not depend on typKarty, so every supported type gets the same rows.
    final String selectLimitInUstawieniaRes = "select TowId, Tekst from Notatki N where N.Kolejnosc=";

    UdrClosableIterator result = null;
    TBaseUdrTable dataTable = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );

    //Jesli typ karty nie jest obsugliwany od razu koniec
    if( !czyTypKartyObslugiwany( typKarty ) ) {
      if( releaseResource ) resource.release();
      return null;
    }

    try {

      final ArrayList list = TSqlDbNamedFactory.createEmptyParamList();

      // A null row converter leaves the columns under their database names, which is why the loop
      // reads TowId and Tekst directly.
      result = TSqlDbNamedFactory.readIteratorWithRowConv( resource,
              selectLimitInUstawieniaRes + Integer.toString( TPcmRegRabatoweSysLojalnosc.kolnotLimitJedenDrugiemu ),
              list, null, false );

      UdrStruct d;
      while( result.next() ) {

        d = result.getCurrentValue();

        TBasicUdrStruct ItemData = new TBasicUdrStruct();

        ItemData.addStringValue( "ProductId", d.getFieldObjectValue( "TowId" ).toString() );

        // Each note becomes a struct with ProductId, the TowId as text, and Quantity, the Tekst
        // turned into a number; a NumberFormatException raised while reading is rethrown as
        // ESqlDbException.
        INumber limit = TNumbersFactory.createNumber( d.getFieldStringValue( "Tekst" ) );

        ItemData.addBigDecimalValue( "Quantity", limit.asBigDecimal() );

        dataTable.addElement( ItemData );
      }

    }
    catch( java.lang.NumberFormatException e ) {
      throw new ESqlDbException( e.getMessage(), e );
    }
    catch( UdrException e ) {
      throw new ESqlDbException( e.getMessage(), e );
    }
    finally {
      // Zamknięcie kursora z danymi.
      if( result != null ) result.close();

      // Zwolnienie połączenia z bazą.
      if( releaseResource ) resource.release();
    }

    return dataTable;
  }

  /**
   * Metoda odczytująca limity rabatu.
   * 
   * @param typKarty Typ karty.
   * @param resource Zasób bazy danych.
   * @param releaseResource True jeżeli zasób ma zostać zwolniony.
   * @return Tablica z limitami: dzienny, tygodniowy, miesięczny.
   * @throws ESqlDbException
   */

  static public INumber[] odczytajLimity( int typKarty, ISqlDbResource resource, boolean releaseResource )
                                                                                                          throws ESqlDbException {
    // Delegates with fillNull true, so limits with no Konfig row come back as zero rather than
    // null.
    return odczytajLimity( typKarty, resource, releaseResource, true );
  }

  /**
   * Metoda odczytująca limity rabatu.
   * 
   * @param typKarty Typ karty.
   * @param resource Zasób bazy danych.
   * @param releaseResource True jeżeli zasób ma zostać zwolniony.
   * @param fillNull True jeżeli niezdefiniowane pola tablicy wypełnić 0.
   * @return Tablica z limitami: dzienny, tygodniowy, miesięczny.
   * @throws ESqlDbException
   */

  static public INumber[] odczytajLimity( int typKarty, ISqlDbResource resource, boolean releaseResource, boolean fillNull )
                                                                                                                             throws ESqlDbException {

    // Index 0 holds the daily limit, 1 the weekly and 2 the monthly; with fillNull false an entry
    // stays null when its Konfig row is missing, which zapiszLimity relies on to tell existing
    // rows from new ones.
    INumber[] limity = new INumber[3];
    if( fillNull ) {
      for( int i = 0; i < limity.length; i++ )
        limity[i] = TNumbersFactory.ZERO;
    }

    String nazwa;

    try {

      UdrStruct oneParam;

      // Each limit is a separate lookup by a name built from the card type, e.g. typKarty 5 gives
      // LimitDziennyKarty5, LimitTygodniowyKarty5 and LimitMiesiecznyKarty5.
      nazwa = TPcmRegRabatoweSysLojalnosc.getLimitDziennyParNazwa( typKarty );
      // No converter is passed, so the struct keeps the Konfig columns under their own names and
      // the limit is read as text from ParWartosc.
      oneParam = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, select,
                                                                 TSqlDbNamedFactory.createOneStringParamList( "dParNazwa",
                                                                                                              nazwa ),
                                                                 null, false );
      if( oneParam != null ) {
        String w = oneParam.getFieldStringValue( "ParWartosc" );
        limity[0] = TNumbersFactory.createNumber( w );
      }

      nazwa = TPcmRegRabatoweSysLojalnosc.getLimitTygodniowyParNazwa( typKarty );
      oneParam = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, select,
                                                                 TSqlDbNamedFactory.createOneStringParamList( "dParNazwa",
                                                                                                              nazwa ),
                                                                 null, false );
      if( oneParam != null ) {
        String w = oneParam.getFieldStringValue( "ParWartosc" );
        limity[1] = TNumbersFactory.createNumber( w );
      }

      nazwa = TPcmRegRabatoweSysLojalnosc.getLimitMiesiecznyParNazwa( typKarty );
      oneParam = TSqlDbNamedFactory.readStructOrNullWithRowConv( resource, select,
                                                                 TSqlDbNamedFactory.createOneStringParamList( "dParNazwa",
                                                                                                              nazwa ),
                                                                 null, false );
      if( oneParam != null ) {
        String w = oneParam.getFieldStringValue( "ParWartosc" );
        limity[2] = TNumbersFactory.createNumber( w );
      }

    }
    catch( NumberFormatException e ) {
      throw new ESqlDbException( e.getMessage(), e );
    }
    catch( UdrException e ) {
      throw new ESqlDbException( e.getMessage(), e );
    }
    finally {
      if( releaseResource ) resource.release();
    }

    return limity;
  }

  /**
   * The three name builders are shared by the read and write paths; changing a prefix here moves
   * both to a different Konfig key.
   */
  protected static String getLimitMiesiecznyParNazwa( int typKarty ) {
    String nazwa;
    nazwa = "LimitMiesiecznyKarty" + Integer.toString( typKarty );
    return nazwa;
  }

  protected static String getLimitTygodniowyParNazwa( int typKarty ) {
    String nazwa;
    nazwa = "LimitTygodniowyKarty" + Integer.toString( typKarty );
    return nazwa;
  }

  protected static String getLimitDziennyParNazwa( int typKarty ) {
    String nazwa;
    nazwa = "LimitDziennyKarty" + Integer.toString( typKarty );
    return nazwa;
  }

  /**
   * Metoda zapisująca w bazie limity do wartości z tablicy.
   * 
   * @param ulTableLimity tablica wartości limitów rabatowych.
   * @param resource Zasób bazy danych.
   * @param releaseResource True jeżeli zasób ma zostać zwolniony.
   * @throws UdrException
   * @throws ESqlDbException
   */
  public static void zapiszLimity( UdrTable ulTableLimity, ISqlDbResource resource, boolean releaseResource )
                                                                                                            throws UdrException,
                                                                                                            ESqlDbException {
    try {
      for( int i = 0; i < ulTableLimity.getCount(); i++ ) {
        UdrStruct limitLoka = (UdrStruct) ulTableLimity.getValue( i );
        // Poziom plays the role of the card type in the key names, e.g. Poziom 3 writes
        // LimitDziennyKarty3.
        Integer pozom = limitLoka.getFieldIntegerValue( "Poziom" );

        BigDecimal limitDzienny = limitLoka.getFieldBigDecimalValue( "limit_dzienny" );
        BigDecimal limitTygodniowy = limitLoka.getFieldBigDecimalValue( "limit_tygodniowy" );
        BigDecimal limitMiesiecznutehy = limitLoka.getFieldBigDecimalValue( "limit_miesieczny" );

        // Existing values are read with fillNull false and without releasing the resource, so a
        // null entry means no row exists for that name, and each write below is told whether its
        // row is already there.
        INumber[] rabatWartosc = odczytajLimity( pozom, resource, false, false );
        String nazwa;

        nazwa = TPcmRegRabatoweSysLojalnosc.getLimitDziennyParNazwa( pozom );
        // Writes under the bare group name, storing the BigDecimal's toString text as the
        // parameter value.
        TPcmDbLibKonfig.writeOneParam( resource, ParGrupaParam, nazwa, limitDzienny.toString(), rabatWartosc[0] != null );

        nazwa = TPcmRegRabatoweSysLojalnosc.getLimitTygodniowyParNazwa( pozom );
        TPcmDbLibKonfig.writeOneParam( resource, ParGrupaParam, nazwa, limitTygodniowy.toString(), rabatWartosc[1] != null );

        nazwa = TPcmRegRabatoweSysLojalnosc.getLimitMiesiecznyParNazwa( pozom );
        TPcmDbLibKonfig.writeOneParam( resource, ParGrupaParam, nazwa, limitMiesiecznutehy.toString(), rabatWartosc[2] != null );
      }
    }
    finally {
      // Unlike the readers, this method does not wrap UdrException, so it reaches the caller; the
      // resource is still released when requested.
      if( releaseResource ) resource.release();
    }
  }
}
