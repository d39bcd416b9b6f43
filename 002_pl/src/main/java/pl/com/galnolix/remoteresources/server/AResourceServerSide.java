package pl.com.galnolix.remoteresources.server;

import java.util.ArrayList;

/**
 * Base class for a server-side resource. It holds name, type, client description and a single lock
 * token, and a resource is locked exactly when that token is non-null. Locking is synchronized.
 */
public abstract class AResourceServerSide implements IResourceServerSide{

  /**
   * Tasks are appended at the end and taken from index 0, which removes them.
   */
  private ArrayList<IRemoteTask> lista = new ArrayList<IRemoteTask>();

  private String locName = "";
  private String locType = "";
  private IResourceToken locTocken = null;
  private String locClientDesc = "";


  protected String getClientDesc(){
    return locClientDesc;
  }

  /**
   * metoda konstruktora, ktore powinna byc
   * wywolywane w konstruktorze pochodnej
   * klasy
   */
  protected void init(String locName, String locType){
    this.locName = locName;
    this.locType = locType;
  }

  /**
   * zwraca nazwa zasobu
   */
  public String getResourceName(){
    // Returns a copy. A null name, for example when init was never called with values, throws
    // NullPointerException here.
    return new String(locName);
  }

  /**
   * zwraca nazwe typu zasobu
   */
  public String getResourceType(){
    return new String(locType);
  }

  /**
   * czy zasob jest zablokowany
   */
  public boolean isResourceLocked(){
    return locTocken!=null;
  }

  /**
   * probuje zablokowac zasob dla odbioru
   * komunikatow czytaj uzywaj.
   * @throws ETokenException jezeli zablokowanie nie powiodlo sie
   */
  public synchronized IResourceToken lockResource() throws ETokenException{

    // Only one token can exist at a time. A second lock attempt fails with RESOURCE_LOCKED until
    // the current holder releases.
    if(locTocken!=null)
      throw new ETokenException(ETokenException.ETokenExceptionType.RESOURCE_LOCKED);
    // The token only clears the lock if it is still the current one. An old token from an earlier
    // lock gets WRONG_TOKEN and leaves the lock unchanged.
    return locTocken = new IResourceToken() {
      public void releaseToken() throws ETokenException {
        if(locTocken==this)
          locTocken = null;
        else
          throw new ETokenException(ETokenException.ETokenExceptionType.WRONG_TOKEN);
      }
    };
  }

  /**
   * dodaje nastepne zadanie do listy
   */
  protected void addRemoteTask(IRemoteTask zadanie){
    lista.add(zadanie);
  }

  /**
   * pobiera aktualny remort task
   */
  protected IRemoteTask getRemoteTask() throws ERemoteTaskException{
    // An empty list is reported as NOTHING_TO_DO, never as null. Otherwise the oldest task is
    // taken out of the list and returned.
    if(lista.size()==0)
      throw new ERemoteTaskException(ERemoteTaskException.
                                    RemoteTaskExceptionType.NOTHING_TO_DO);
    return lista.remove(0);
  }

  /*********************************************************************
   * interefejs IResourceServerSide
   ********************************************************************/


  public void releaseResource(IResourceToken token) throws ETokenException {
    // zwalniam zasob
    token.releaseToken();
    // wywoluje metode koncowa
    onReleaseResource();
  }

  /**
   * metoda wywolywana przy zawlnianiu zasobow
   */
  protected abstract void onReleaseResource();

  /**
   * porownuje podany token robql z tym
   * ktorym blokiewany jest zasob
   */
  protected void compareResourceToken(IRemoteTask task) throws ETokenException{
    // Fails with NONE_TOKEN when the resource is not locked, and with WRONG_TOKEN when the task
    // carries any token other than the current one. The comparison is by reference.
    if(locTocken==null)
      throw new ETokenException(ETokenException.ETokenExceptionType.NONE_TOKEN);
    if(locTocken!=task.getToken()){
      throw new ETokenException(ETokenException.ETokenExceptionType.WRONG_TOKEN);
    }
  }

  /**
   * Returns the same instance, so every lookup shares one object and its lock. Subclasses that
   * need per-client state must override this.
   */
  public IResourceServerSide duplicate() {
    return this;
  }

  /**
   * mozna przesloniac w klasach pochonych, tam definiuje
   * sie cala obsluge zasobu po stronie serwera, tutaj
   * tylko zapamietuje opis klienta
   */
  public void initialize(String locClientDesc) throws Exception {
    // Subclasses that override this should still store the description, because getClientDesc
    // depends on it.
    this.locClientDesc = locClientDesc;
  }

  public void close() {
  }

  public void test() throws Exception {
  }

  public void initStatic() throws Exception {
  }

  public void closeStatic() {
  }

}
