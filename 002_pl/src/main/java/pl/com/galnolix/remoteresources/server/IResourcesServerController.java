package pl.com.galnolix.remoteresources.server;

import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udrchannel.IUdrIdentifierConverter;

/**
 * metoda zarzadzajaca serwerem zasobow
 */
public interface IResourcesServerController {
  /**
   * Parametry przekazywane do metody tworzacej kontroler
   */
  public static class ServerCtrlParams {
      /**
       * Public fields with defaults. Port 0 and every empty string are used unchanged by the
       * controller, which does not validate them.
       */
      public IEventJournal eventJournal = null;
      public int port = 0;
      public IAppVersion version = null;
      public boolean compressed = false;
      public int maxIloscPolaczen = 0;
      public boolean serverRestart = false;
      public int maxCount = 0;
      public boolean useJson = false;
      public IUdrIdentifierConverter udrIdentifierConverter = null;
      public boolean memoryReport = false;
      /**
       * Passed through unchanged to the server.
       */
      public boolean testFormat = false;
      public String debugFile = "";
      /**
       * The server is started with TLS only when jksServerCert, serverPass, trustedCertRepo and
       * certRepoPass are all non-empty.
       */
      public String jksServerCert = "";
      public String serverPass = "";
      public String trustedCertRepo = "";
      public String certRepoPass = "";
      public String endCertName = "";

    }

  /**
   * zamyka kontroller, czyli zwalnia uzywanne zasoby
   */
  public void close();

  /**
   * pobiera log zdarzen serwera i kontrolera
   */
  public IEventJournal getLog();

  /**
   * dodaje dzialanie wykonywane podczas zamykania serwera
   */
  public void addActionOnClosing(IActionOnClosing action);

  /**
   * dzialanie wykonywane przy zamykaniu aplikacji,
   * lub przy przerwaniu polaczenia
   */
  public interface IActionOnClosing {
    /**
     * Called once per registered action when the server ends, after which the list is cleared.
     */
    public void close();
  }

  /**
   * zwraca zasob po podanej nazwie i typie,
   * jezeli takiego zasobu nie ma na liscie
   * to rzuca wyjatek
   * @throws EResourceServerSideException
   */
  public IResourceServerSide findResource(String resourceName, String resourceType)
    throws EResourceServerSideException;

  /**
   * dodaje nowy zasob do listy zarzadzaja
   * a bloskiowaniem zasobow na serwerze
   */
  public void addResourceServerSide(IResourceServerSide res);
  /**
   * usuwa wskazany zasob ze zbioru zarzadzajacego
   * udostepnianiem zasobow
   */
  public void removeResourceServerSide(IResourceServerSide res)
    throws EResourceServerSideException;

  /**
   * probuje skorzystac z kazdego zasobu na liscie
   */
  public void testResources() throws Exception;
  /**
   * inicjuje statyczne dane dla dedykowanegom
   * zasobowi zachowawaniu po stronie serwera
   */
  public void initStaticResources() throws Exception;
  /**
   * zamyka wszystkie statyczne dane zwiazane
   * z zardzadzaniem zasobowa po stronie serwera
   */
  public void closeStaticResources();

}
