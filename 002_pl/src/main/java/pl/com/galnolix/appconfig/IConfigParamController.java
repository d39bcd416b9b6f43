package pl.com.galnolix.appconfig;

import java.awt.Color;

/**
 * Interfejs definujący operacje na parametrach konfiguracji.
 * 
 */

public interface IConfigParamController {

   /**
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @param value Wartość parametru - typu String
    * @throws EAppConfigException błąd przy zapisie
    */
   void writeParamAsString(String section, String name, String value)
         throws EAppConfigException;

   /**
    * Odczytuje parametr jako string.
    * 
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @return wartość parametru
    * @throws EAppConfigException błąd przy odczycie
    */
   String readParamAsString(String section, String name)
         throws EAppConfigException;

   /**
    * Odczytuje parametr jako string, ale gdy błąd to zwraca
    * podany default i zapisuje go do konfiguracji pod podaną nazwą
    * 
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @param defaultValue wartość zwracana w razie błędu odczytu
    * @return wartość parametru
    */
   String readParamAsStringWithDefault(String section, String name,
         String defaultValue);

   /**
    * Zapisuje parametr nazawierający tablicę stringów.
    * 
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @param strings tablica stringów
    * @throws EAppConfigException błąd przy zapisie
    */
   public void writeParamAsStrings(String section, String name, String[] strings)
         throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający tablicę stringów.
    * 
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @return tablica stringów
    * @throws EAppConfigException błąd przy odczycie
    */
   String[] readParamAsStrings(String section, String name)
         throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający tablicę stringów, ale gdy błąd to zwraca
    * podany default i zapisuje go do konfiguracji pod podaną nazwą
    * 
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @param defaultValue wartość zwracana w razie błędu odczytu
    * @return tablica stringów
    */
   String[] readParamAsStringsWithDefault(String section, String name,
         String[] defaultValue);

   /**
    * Zapisuje parametr nazawierający wartość logiczną.
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @param b Wartość parametru logiczna
    * @throws EAppConfigException błąd w parametrze
    */
   void writeParamAsBoolean(String section, String name, boolean b)
         throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający wartość logiczną.
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @return wartość parametru (logiczna)
    * @throws EAppConfigException błąd w parametrze
    */
   boolean readParamAsBoolean(String section, String name)
         throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający wartość logiczną, ale gdy błąd to zwraca
    * podany default i zapisuje go do konfiguracji pod podaną nazwą
    * 
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @param defaultValue wartość zwracana w razie błędu odczytu
    * @return wartość logiczna
    */
   boolean readParamAsBooleanWithDefault(String section, String name,
         boolean defaultValue);

   /**
    * Zapisuje parametr nazawierający wartość liczbową.
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @param i Wartość parametru liczbowa
    * @throws EAppConfigException błąd przy zapisie
    */
   void writeParamAsInt(String section, String name, int i)
         throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający wartość liczbową.
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @return wartość parametru (liczbowa)
    * @throws EAppConfigException błąd przy odczycie
    */
   int readParamAsInt(String section, String name) throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający wartość liczbową, ale gdy błąd to zwraca
    * podany default i zapisuje go do konfiguracji pod podaną nazwą
    * 
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @param defaultValue wartość zwracana w razie błędu odczytu
    * @return wartość parametru (liczbowa)
    */
   int readParamAsIntWithDefault(String section, String name, int defaultValue);

   /**
    * Zapisuje parametr nazawierający tablicę bytów.
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @param par Wartość parametru - bytes
    * @throws EAppConfigException błąd przy zapisie
    */
   void writeParamAsByteTab(String section, String name, byte[] par)
         throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający tablicę bytów.
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @return wartość parametru (zawartość tablicy bajtów)
    * @throws EAppConfigException błąd przy odczycie
    */
   byte[] readParamAsByteTab(String section, String name)
         throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający tablicę bytów, ale gdy błąd to zwraca
    * podany default i zapisuje go do konfiguracji pod podaną nazwą
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @param defaultValue wartość zwracana w razie błędu odczytu
    * @return wartość parametru (zawartość tablicy bajtów)
    */
   byte[] readParamAsByteTabWithDefault(String section, String name,
         byte[] defaultValue);

   /**
    * Odczytuje parametr nazawierający reprezentację koloru
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @return kolor
    * @throws EAppConfigException błąd przy odczycie
    */
   public Color readParamAsColor(String section, String name)
         throws EAppConfigException;

   /**
    * Odczytuje parametr nazawierający reprezentację kolory, ale gdy błąd to
    * zwraca podany default i zapisuje go do konfiguracji pod podaną nazwą
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @param defaultColor domyślnie zwracana wartość w razie błędu odczytu
    * @return kolor
    */
   public Color readParamAsColorWithDefault(String section, String name,
         Color defaultColor);

   /**
    * Zapisuje parametr nazawierający reprezentację koloru
    * 
    * @param section Nazwa segmentu
    * @param name Nazwa parametru w segmencie
    * @param color zapisywana wartość
    * @throws EAppConfigException
    */
   public void writeParamAsColor(String section, String name, Color color)
         throws EAppConfigException;

   /**
    * Odczytuje parametr konfiguracji uzytkownika. Jeżeli parametr nie istnieje,
    * to wtedy zwracana i zapisyawana do konfiguracji wartość domyślna
    * 
    * @param section Nazwa segmentu (sekcji)
    * @param name Nazwa parametru w segmencie
    * @param defaultValue wartosc domyslna parametru (jeżeli parametr nie istnieje)
    * @return wartość parametru
    * @throws EAppConfigException błąd w czasie zapisu
    */
   @Deprecated
   public String readUserParamAsString(String section, String name,
         String defaultValue) throws EAppConfigException;

   /**
    * Usuwa pojedynczy parametr
    * 
    * @param section sekcja
    * @param name nazwa parametru
    * @throws EAppConfigException jeżeli nie ma takiego parametru
    */
   public void removeParam(String section, String name)
         throws EAppConfigException;


   /**
    * Usuwa grupę parametrów - podaje się maskę nazwy parametru, która ma być
    * usunięta. Wszystkie nazwy parametrów rozpoczynające się od tej maski
    * zostaną usunięte.
    * 
    * @param section sekcja w jakiej znajdują się parametry
    * @param paramNameMask maska nazwy parametru
    */
   public void removeParamGroupByMask(String section, String paramNameMask)
         throws EAppConfigException;

   /**
    * Włączenie/Wyłączenie autocommit
    * 
    * @param autoCommit jeżeli true zapis odbywa się automatycznie, stan false
    * wymaga wykonania metody <code>commit</code>
    */
   public void setAutoCommit(boolean autoCommit);

   /**
    * Wykonuje commit - istotne przy wyłączonym autocommit
    */
   public void commit() throws EAppConfigException;
   
   /**
    * Tworzy backup aktualnych parametrów konfiguracji do pliku
    * @param fileNameXml
    * @throws EAppConfigException
    */
   public void backupToFile(String fileNameXml) throws EAppConfigException;
}
