package pl.com.galnolix.pcm72.pcmrepl;
import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

/**
 * Client calls for the shop-to-server replication commands. Every method works the same way: check
 * remoteRes and the connection, pass or wrap the payload, run one synchronous send-and-receive for
 * a fixed command type, then return the reply or throw EStoreServerDsException.
 */
public class TPcmReplClientService extends TBaseClientService {




  /**
   * Sends the caller's struct unchanged under the sendWaluteZeSklepu command. Only the first four
   * struct methods log an INFO entry line. locLog may be null and is checked each time it is used.
   */
  public UdrStruct sendWaluteZeSklepu  (UdrStruct data) throws EStoreServerDsException {
          if(locLog!=null) locLog.logEvent(Level.INFO,"[sendWaluteZeSklepu]");
  	
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendWaluteZeSklepu, 
                          data);
        
                  // No listener is attached. The result comes only from the fields read after
                  // run().
                  cl.listener=null;
                  
                  // run() is called directly on the caller's thread. retErr and received are read
                  // only after the exchange has finished, and the method blocks for the whole
                  // round trip.
                  cl.run();

                  // retErr is checked before received, so an error from the exchange is rethrown
                  // even if a reply was also stored.
                  if (cl.retErr!=null) throw cl.retErr;
                  // A null reply with no error does not return null. Control drops to the "brak
                  // połączenia" exception below, so a missing reply gives the same message as a
                  // dropped connection, and callers always get a non-null result.
                  if (cl.received!=null) return cl.received;
          }
          // This is reached when remoteRes is null, getConnectionStatus() is false, or the
          // exchange gave neither an error nor a reply. The connection is checked once per call
          // and nothing is retried here.
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
   /**
    * Same flow as sendWaluteZeSklepu, with the caller's struct sent under the
    * sendSklepWaluteZeSklepu command.
    */
   public UdrStruct sendSklepWaluteZeSklepu (UdrStruct data)  throws EStoreServerDsException  {
          if(locLog!=null) locLog.logEvent(Level.INFO,"[sendSklepWaluteZeSklepu]");
  
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepWaluteZeSklepu, 
                          data);
                
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Same flow, with the struct sent unchanged under sendKaseZeSklepu.
   */
  public UdrStruct sendKaseZeSklepu    (UdrStruct data)     throws EStoreServerDsException  {
          if(locLog!=null) locLog.logEvent(Level.INFO,"[sendKaseZeSklepu]");
  
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendKaseZeSklepu, 
                          data);
                
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Same flow, with the struct sent unchanged under sendSklepKaseZeSklepu.
   */
  public UdrStruct sendSklepKaseZeSklepu(UdrStruct data)    throws EStoreServerDsException {
          if(locLog!=null) locLog.logEvent(Level.INFO,"[sendSklepKaseZeSklepu]");
  
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepKaseZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * The table variants wrap the table in a new TBasicUdrStruct under one fixed key, so the command
   * gets a struct rather than the bare table. They write no INFO entry line.
   */
  public UdrStruct sendKontrahentaZeSklepu (UdrTable dataKontrahenci)       throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  // The wrapper is built only after the connection check, so nothing is allocated
                  // when the call fails early.
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  // The key "Kontrahenci" is part of the sent payload.
                  // sendSklepKontrahentaZeSklepu uses the same key, so only the command type tells
                  // the two apart.
                  data.addTableValue("Kontrahenci", dataKontrahenci);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendKontrahentaZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
 

  /**
   * Wraps the table under "NrRej" and sends it as sendNrRejZeSklepu.
   */
  public UdrStruct sendNrRejZeSklepu(UdrTable dataNrRej)      throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("NrRej", dataNrRej);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendNrRejZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Wraps the table under "KontaLoj" and sends it as sendKontoLojZeSklepu.
   */
  public UdrStruct sendKontoLojZeSklepu(UdrTable dataKontoLoj)      throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  // The key is "KontaLoj" although the method name says KontoLoj.
                  // sendSklepKontoLojZeSklepu sends the same key.
                  data.addTableValue("KontaLoj", dataKontoLoj);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendKontoLojZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Same payload shape as sendKontoLojZeSklepu, sent under the Sklep command type.
   */
  public UdrStruct sendSklepKontoLojZeSklepu(UdrTable dataKontoLoj)     throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("KontaLoj", dataKontoLoj);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepKontoLojZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
    /**
     * Same payload shape as sendKontrahentaZeSklepu, sent under the Sklep command type.
     */
    public UdrStruct sendSklepKontrahentaZeSklepu(UdrTable dataKontraTabela) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Kontrahenci", dataKontraTabela);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepKontrahentaZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  public UdrStruct sendSklepNrRejZeSklepu(UdrTable dataSklepNrRej)      throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  // The key here is "SklepNrRej", while sendNrRejZeSklepu uses "NrRej".
                  data.addTableValue("SklepNrRej", dataSklepNrRej);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepNrRejZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }


  
    /**
     * Wraps the table under "Dostawcy" and sends it as sendDostawceZeSklepu.
     */
    public UdrStruct sendDostawceZeSklepu(UdrTable dataDostawca) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Dostawcy", dataDostawca);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendDostawceZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  public UdrStruct sendSklepDostawceZeSklepu(UdrTable dataSklepDostawca) throws EStoreServerDsException{
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  // This sends under "KontrDostawcy", while sendDostawceZeSklepu uses "Dostawcy".
                  // The two methods differ in table key as well as in command type.
                  data.addTableValue("KontrDostawcy", dataSklepDostawca);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepDostawceZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  
  }
  
  
  /**
   * The struct is passed through unwrapped, so the caller supplies the whole payload, unlike the
   * table methods next to it. It writes no INFO entry line.
   */
  public UdrStruct sendArtykulZeSklepu(UdrStruct data) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendArtykulZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Same as sendArtykulZeSklepu, with the unwrapped struct sent under the Sklep command type.
   */
  public UdrStruct sendSklepArtykulZeSklepu(UdrStruct data) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepArtykulZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  public UdrStruct sendTowarZeSklepuPelneDane(UdrTable dataTowary) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  // All four Towary methods (full data, Sklep full data, Istw only, prices only)
                  // use the key "Towary". Only the command type differs between them.
                  data.addTableValue("Towary", dataTowary);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuPelneDane, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  
  }
  
  public UdrStruct sendSklepTowarZeSklepuPelneDane(UdrTable dataSklepTowar) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Towary", dataSklepTowar);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepTowarZeSklepuPelneDane, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Same wrapping as the other Towary methods, sent as sendTowarZeSklepuTylkoIstw.
   */
  public UdrStruct sendTowarZeSklepuTylkoIstw(UdrTable dataTowary)      throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Towary", dataTowary);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuTylkoIstw, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  

  /**
   * Same wrapping as the other Towary methods, sent as sendTowarZeSklepuTylkoCeny.
   */
  public UdrStruct sendTowarZeSklepuTylkoCeny(UdrTable dataTowary)   throws EStoreServerDsException {
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Towary", dataTowary);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendTowarZeSklepuTylkoCeny, 
                          data);
                  
                  cl.listener=null;
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  public UdrStruct sendGrupaAkcyzowaZeSklepu(UdrTable dataGrupy) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  // "Grupy" is also the key in sendSklepGrupaAkcyzowaZeSklepu, so only the command
                  // type differs.
                  data.addTableValue("Grupy", dataGrupy);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendGrupaAkcyzowaZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }
  
  /**
   * Same payload shape as sendGrupaAkcyzowaZeSklepu, sent under the Sklep command type.
   */
  public UdrStruct sendSklepGrupaAkcyzowaZeSklepu(UdrTable dataSklepGrupy) throws EStoreServerDsException{
          // pobierz dane z serwera
          if(remoteRes!=null && getConnectionStatus()){
                  TBasicUdrStruct data=new TBasicUdrStruct();
                  data.addTableValue("Grupy", dataSklepGrupy);
                  TPcmReplClientLib.RunDbxSendAndReceiveStruct cl=new TPcmReplClientLib.RunDbxSendAndReceiveStruct(remoteRes,
                          locLog, 
                          TPcmReplCommWorker.SCSPcmReplCommandType.sendSklepGrupaAkcyzowaZeSklepu, 
                          data);
                  
                  cl.listener=null;
                  
                  cl.run();
      
                  if (cl.retErr!=null) throw cl.retErr;
                  if (cl.received!=null) return cl.received;
          }
          if(locLog!=null) locLog.logEvent(Level.SEVERE,
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
          throw new EStoreServerDsException(
                  "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  
  
}
