package pl.com.galnolix.remoteresources.server;

/**
 * inerefejs blokowanego zasobu po stronie serwera
 */
public interface IResourceServerSide {
  
  /**
   * zwraca nazwe typu zasobu
   */
  String getResourceType();
  /**
   * zwraca nazwa zasobu
   */
  String getResourceName();

  /**
   * probuje zablokowac zasob dla odbioru
   * komunikatow czytaj uzywaj.
   * @throws ETokenException jezeli zablokowanie nie powiodlo sie
   */
  IResourceToken lockResource() throws ETokenException;
  /**
   * zwalnia uzywany zasob
   * @throws ETokenException jezeli podany token robql nie
   * zgadza sie
   */
  void releaseResource(IResourceToken token) throws ETokenException;

  /**
   * czy zasob jest zablokowany
   */
  boolean isResourceLocked();

  /**
   * wykonuje zadanie remoteTask
   */
  void executeRemoteTask(IRemoteTask task) throws ETokenException;

  /**
   * zwraca duplikat obiektu kontrolera
   */
  IResourceServerSide duplicate();

  /**
   * inicjalizuje obiekt kontrolera
   */
  void initialize(String applicationName) throws Exception;

  /**
   * zwalnia uzywane zasoby
   */
  void close();
  /**
   * testuje dane wejsciowe, oraz bledy ktore
   * moglyby wystapic
   */
  void test() throws Exception;

  /**
   * inicjalizuje statyczne dane dla obiektu,
   * dane te sa wspoldzielone przez wszystkie
   * obiekty serwujace konkretny typ zasobu,
   * inicjalizacja tych danych jest wywolywana
   * jeden raz przez serwer po uruchomieniu
   */
  void initStatic() throws Exception;
  /**
   * zwalnia statyczne dane przez obiekyu kontrolne
   * dla danego typu zasobu. Metoda ta jest
   * wywolywana jeden raz przez serwer po zatrzymaniu
   */
  void closeStatic();

  
}
