package pl.com.galnolix.appversioncontrol;

import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Reprezentuje numer wersji aplikacji jako obiekt zbudowany na podstawie czterech liczb
 * stanowiacych kolejno kod podstawowej kompilacji funkcjonalnej, kod kompilacji wiekszych rozszerzen
 * funkcjonalnych, kod kompilacji mniejszyvh rozszerzen funkcjonalnych i kod kompilacji
 * drobnych zmian funkcjonalnych
 *
 */
class TAppVersion implements IAppVersion {

  private int baseAppVersion = 0;
  private int majorVersion   = 0;
  private int minorVersion   = 0;
  private int patchVersion   = 0;

  /// Tworzy obiekt wersji reprezentujacy wersje pusta
 TAppVersion()
  {
  }

  /**
   * Tworzy obiekt wersji o numerze odpowiadającym strukturze UDR przekazanej jako argument
   * @param anUdr obiekt UDR powinien posiadac pola: baseAppVersion, majorVersion, minorVersion, patchVersion
   * @throws UdrException jesli obiekt UDR nie posiada ktoregoś z powyzszych pól
   */
 TAppVersion(UdrStruct anUdr) throws UdrException
  {

    baseAppVersion = anUdr.getFieldIntegerValue("baseAppVersion");
    majorVersion   = anUdr.getFieldIntegerValue("majorVersion");
    minorVersion   = anUdr.getFieldIntegerValue("minorVersion");
    patchVersion   = anUdr.getFieldIntegerValue("patchVersion");

  }

  /**
   * Tworzy wersję o wszystkich polach zainicjlizowanych wartościami przekazanymi jako argumenty metody
   * @param basicAppVersion kod podstawowej kompilacji funkcjonalnej
   * @param majorAppVersion kod kompilacji wiekszych rozszerzen funkcjonalnych
   * @param minorAppVersion kod kompilacji mniejszych rozszerzen funkcjonalnych
   * @param patchAppVersion kod kompilacji drobnych zmian funkcjonalnych (bledow)
   */
 TAppVersion(int basicAppVersion, int majorAppVersion, int minorAppVersion, int patchAppVersion)
  {
    baseAppVersion  = basicAppVersion;
    majorVersion    = majorAppVersion;
    minorVersion    = minorAppVersion;
    patchVersion    = patchAppVersion;

  }

  /**
   * zwraca numer kompilacji podstawowej
   * @return numer kompilacji podstawowej
   */
    public  int getBaseAppVersion()
    {
        return baseAppVersion;
    }

  /**
   * zwraca numer kompilacji wiekszych rozszerzen funkcjonalnych
   * @return numer kompilacji wiekszych rozszerzen funkcjonalnych
   */
    public int getMajorVersion()
    {
        return majorVersion;
    }

  /**
   * zwraca numer kompilacji mniejszych rozszerzen funkcjonalnych
   * @return numer kompilacji mniejszych rozszerzen funkcjonalnych
   */
    public int getMinorVersion()
    {
        return minorVersion;
    }

  /**
   * zwraca numer kompilacji drobnych zmian funkcjonalnych (bledow)
   * @return numer kompilacji drobnych zmian funkcjonalnych (bledow)
   */
    public int getPatchVersion()
    {
        return patchVersion;
    }

    /**
     * ustawia numer kompilacji podstawowej na argument metody
     * @param appBasicVersion numer kompilacji podstawowej
     */
   void setBaseAppVersion(int appBasicVersion)
    {
        baseAppVersion = appBasicVersion;
    }

    /**
     * ustawia numer kompilacji wiekszych rozszerzen funkcjonalnych na argument metody
     * @param appMajorVersion numer kompilacji wiekszych rozszerzen funkcjonalnych
     */
    void setMajorVersion(int appMajorVersion)
    {
        majorVersion = appMajorVersion;
    }

    /**
     * ustawia numer kompilacji mniejszych rozszerzen funkcjonalnych na argument metody
     * @param appMinorVersion numer kompilacji mniejszych rozszerzen funkcjonalnych
     */
    void setMinorVersion(int appMinorVersion)
    {
        minorVersion = appMinorVersion;
    }

    /**
     * ustawia numer kompilacji drobnych zmian funkcjonalnych (bledow) na argument metody
     * @param appPatchVersion kod kompilacji drobnych zmian funkcjonalnych (bledow)
     */
    void setPatchVersion(int appPatchVersion)
    {
      patchVersion = appPatchVersion;
    }

    /**
     * Porownuje dwa numery wersji
     * @param anAVTest wersja do porownania
     * @return 0 jesli wersje sa identyczne,
     *         -1 jesli wersja porownywana jest mniejsza od wersji przekazanej jako argument,
     *         1 w przeciwnym wypadku
     */
    @Override public int compareTo(IAppVersion anAVTest)
    {
      // Works on a copy so that replacing a test version below never changes this object.
      TAppVersion workVersion = new TAppVersion(baseAppVersion,majorVersion,minorVersion,patchVersion);
      //Wersja testowa porownywana z pelna jest traktowana jak pelna wersja poprzedniej wersji minor
      if (workVersion.patchVersion ==0 && anAVTest.isTestVersion()) anAVTest = toFullVersion(anAVTest);
      // The mirror case: this object is the test build and the argument is a full release, so the
      // result stays antisymmetric.
      if (anAVTest.getPatchVersion()==0 && workVersion.isTestVersion()) workVersion = toFullVersion(workVersion);
      // Fields are compared from most to least significant; the first difference decides, and the
      // result is only ever -1, 0 or 1.
      if (workVersion.baseAppVersion < anAVTest.getBaseAppVersion()) return -1;
      if (workVersion.baseAppVersion > anAVTest.getBaseAppVersion()) return 1;
      if (workVersion.majorVersion < anAVTest.getMajorVersion()) return -1;
      if (workVersion.majorVersion > anAVTest.getMajorVersion()) return 1;
      if (workVersion.minorVersion < anAVTest.getMinorVersion()) return -1;
      if (workVersion.minorVersion > anAVTest.getMinorVersion()) return 1;
      if (workVersion.patchVersion < anAVTest.getPatchVersion()) return -1;
      if (workVersion.patchVersion > anAVTest.getPatchVersion()) return 1;

      return 0;
     }

    /**
     * Zwraca UDR z polami ustawionymi na odpowiadajace im wartosci zwracane przez metody getXXXXAppVersion()
     * @return obiekt UDR z polami ustawionymi na odpowiadajace im wartosci zwracane przez metody getXXXXAppVersion()
     */
    @Override public UdrStruct asUdr()
    {
    	TBasicUdrStruct udr = new TBasicUdrStruct();
    	udr.addIntegerValue("baseAppVersion",baseAppVersion);
    	udr.addIntegerValue("majorVersion",majorVersion);
    	udr.addIntegerValue("minorVersion",minorVersion);
    	udr.addIntegerValue("patchVersion",patchVersion);
		return udr;
    }

    /**
     * sprawdza czy wszystkie pola ustawione sa na zero co oznacza brak wersji
     * @return true jesli wszystkie pola ustawione sa na zero false jesli conjamniej jedno z pol ma wartosc niezerową
     * @see IAppVersion#isNull()
     */
  @Override public boolean isNull()
    {
     if (baseAppVersion==0 && majorVersion==0 && minorVersion==0 && patchVersion==0)
         return true;
     else
         return false;
    }

  @Override public boolean isTestVersion()
  {
    // Only patch numbers 1 to 127 count as test builds; 0 and 128 or more are full versions.
    if (patchVersion > 0 && patchVersion < 128)
       return true;
    else
       return false;
  }


  /**
   * Zwraca string reprezentujacy numer wersji w postaci "baseAppVersion"."majorVersion"."minorVersion"."patchVersion",
   * gdzie poszczegolne elementy to wartosci kolejnych pol obiektu
   * @return string w postaci "baseAppVersion"."majorVersion"."minorVersion"."patchVersion",
   */
    @Override public String toStringFormatted()
    {
        Integer icVersion   = new Integer(baseAppVersion);
        Integer majVersion  = new Integer(majorVersion);
        Integer minVersion  = new Integer(minorVersion);
        Integer patVersion  = new Integer(patchVersion);

        return icVersion.toString()+
               "."+
               majVersion.toString()+
               "."+
               minVersion.toString()+
               "."+
               patVersion;
    }

    @Override public String toString()
    {
      return toStringFormatted();
    }

  @Override public int[] asIntTab()
  {
   return new int[] {baseAppVersion,majorVersion,minorVersion,patchVersion};
  }

  private TAppVersion toFullVersion(IAppVersion testVersion)
  {
    // Turns a test build into the previous minor with patch 256, which sorts above any test patch
    // (at most 127) of that minor. Minor 0 becomes -1.
    return new TAppVersion(testVersion.getBaseAppVersion(),testVersion.getMajorVersion(),testVersion.getMinorVersion()-1,256);
  }


}
