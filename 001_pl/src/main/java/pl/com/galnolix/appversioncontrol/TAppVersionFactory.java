package pl.com.galnolix.appversioncontrol;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Fabryka obiektow zawierajacych  reprezentacje numeru wersji
 *
 */
public final class TAppVersionFactory {



 /**
  * Tworzy obiekt zawierajacy reprezentacje pustego numeru wersji
  * (wszystkie składowe wersji ustawione  na zero)
  * @return obiekt zawierajacy reprezentacje pustego numeru wersji
  */
  public static IAppVersion createNullAppVersion()
 {
   // All fields zero, so isNull() returns true for the result.
   return new TAppVersion();
 }

  /**
   * Tworzy nowy obiekt reprezentujacy numer wersji zawarty w obiekcie UDR przekazanym poprzez parametr
   * @param aVersionUdr obiekt UDR zawierajacy elementy numeru wersji
   * @return obiekt reprezentujacy numer wersji z obietu UDR przekazanego przez argument
   * @throws UdrException
   */
  public static IAppVersion createAppVersion(UdrStruct aVersionUdr) throws UdrException
 {
  return new TAppVersion(aVersionUdr);
 }

 /**
  * Tworzy nowy obiekt reprezentujacy numer wersji zawarty w elementach przekazanych przez parametry
  * @param basicAppVersion kod podstawowej kompilacji funkcjonalnej
  * @param majorAppVersion kod kompilacji wiekszych rozszerzen funkcjonalnych
  * @param minorAppVersion kod kompilacji mniejszych rozszerzen funkcjonalnych
  * @param patchAppVersion kod kompilacji drobnych zmian funkcjonalnych (bledow)
  * @return obiekt reprezentujacy numer wersji zawarty w elementach przekazanych przez parametry
  */
  public static IAppVersion createAppVersion(int basicAppVersion, int majorAppVersion, int minorAppVersion, int patchAppVersion)
 {
     return new TAppVersion(basicAppVersion, majorAppVersion, minorAppVersion, patchAppVersion);
 }

   /**
    * tworzy nowy obiekt reprezentujacy numer wersji zawarty w lancuchu znakow przekazanych poprzez parametr
    * @param versionString lancuch znakow reprezentujacy numer wersji
    * @return Obiekt reprezentujacy numer wersji zawarty w lancuchu znakow przekazanym poprzez parametr
    * @throws Exception jesli nie uda sie sie przeksztalcic lancucha znakow do postaci obiektu lub tez kolejne liczby
    *         nie maja odpowiednio sformatowanych wartosci liczbowych
    */
    public static IAppVersion createAppVersion(String versionString) throws Exception
    {

     // split drops trailing empty tokens, so "1.2.3." yields three tokens and is rejected by the
     // count check.
     String[] versionTokens = versionString.split("\\.");
     if (versionTokens == null || versionTokens.length!=4)
        throw new Exception("Źle sformatowany ciąg znaków wersji");
     try
      {
     int icVersion  = Integer.parseInt(versionTokens[0]);
     int majVersion  = Integer.parseInt(versionTokens[1]);
     int minVersion  = Integer.parseInt(versionTokens[2]);
     int patVersion  = Integer.parseInt(versionTokens[3]);
     // Rebuilding and comparing with the input rejects forms Integer.parseInt accepts but
     // toStringFormatted would not print, such as "01" or "+1".
     TAppVersion newVersion = new TAppVersion(icVersion,majVersion,minVersion,patVersion);
     if (newVersion.toStringFormatted().equalsIgnoreCase(versionString))
        return newVersion;
      else
        throw new Exception("Nie udało sie stworzyć poprawnego obiektu wersji!");
      }
      catch(NumberFormatException e)
      {
       // Same message as the token-count error, so callers cannot tell the two causes apart.
       throw new Exception("Źle sformatowany ciąg znaków wersji");
      }
    }

}
