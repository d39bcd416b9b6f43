package pl.com.galnolix.pcm72.pcmrepl;

import java.util.logging.Level;
import pl.com.galnolix.remoteresources.client.TBaseClientService;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

/**
 * Client side of the replication reads. Every method follows one pattern: build a named argument
 * struct, run one SCSPcmReplCommandType command synchronously, then rethrow its error, return its
 * result, or log and throw.
 */
public class TPcmReplClientService extends TBaseClientService {

   /**
    * Unlike the other methods, this one writes no INFO entry before the request.
    */
   public UdrStruct readRodzajeStrat( IDateTime Zmiana ) throws EStoreServerDsException{
    // A missing remoteRes and a down connection are treated alike. Neither sends a request, and
    // both fall through to the exception below.
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // A null Zmiana fails here with a NullPointerException rather than EStoreServerDsException.
      // That happens only after the connection check has passed; with no connection the method
      // throws the usual exception first.
      arg.addDateValue( "Zmiana", Zmiana.getTime( ));
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readRodzajeStrat, arg);
      rl.listener = null;
      // run() is called directly rather than started on a new thread. retErr and retStruct are
      // read right after it returns, so this method waits for the read to finish.
      rl.run( );
      // The error is checked before the result. If the command reports both, the exception wins
      // and the struct is dropped.
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    // This point is reached when there is no connection, and also when the command ran but set
    // neither retErr nor retStruct. Both cases log and throw the same no-connection message, so
    // the message alone does not tell them apart.
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

   public UdrClosableIterator readArtykuly( ) throws EStoreServerDsException{
    // locLog is optional. Every log call is guarded, so a null logger only silences logging and
    // never changes the result.
    if( locLog != null) locLog.logEvent( Level.INFO, "[readArtykuly]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      // Iterator reads take no arguments, so null is passed in place of an argument struct.
      TPcmReplClientLib.RunDbxReadIterator rl = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readArtykuly, null);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      // The iterator is returned still open. This method never closes it, so closing it falls to
      // the caller.
      if( rl.retIter != null) return rl.retIter;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

   public UdrStruct readTowaryPelneDane( IDateTime OstZmiana,  int MaxTowId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readTowaryPelneDane]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // A null OstZmiana throws NullPointerException once the connection check passes, as in
      // readRodzajeStrat.
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      // Arguments are passed by key name, so renaming a key changes what the command receives.
      // MaxTowId is sent unchanged with no range check.
      arg.addIntegerValue( "MaxTowId", MaxTowId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readTowaryPelneDane, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

   public UdrStruct readTowaryTylkoCeny( IDateTime OstZmiana,  int MaxTowId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readTowaryTylkoCeny]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // Same null rule for OstZmiana as in readTowaryPelneDane. Only the command type differs
      // between the two methods.
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "MaxTowId", MaxTowId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readTowaryTylkoCeny, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

   /**
    * Returns an open iterator over the command result, and the caller must close it. With no
    * connection, the method throws instead of returning an empty iterator.
    */
   public UdrClosableIterator readKorektyTowarow( ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKorektyTowarow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TPcmReplClientLib.RunDbxReadIterator rl = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKorektyTowarow, null);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retIter != null) return rl.retIter;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readSklepTowary(  int OstTowId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepTowary]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstTowId is forwarded as given. Zero and negative values are not filtered here.
      arg.addIntegerValue( "OstTowId", OstTowId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepTowary, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readSklepWaluty(  int OstWalId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepWaluty]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstWalId is forwarded unchanged, with no range check.
      arg.addIntegerValue( "OstWalId", OstWalId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepWaluty, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readSklepReguly(  int OstRegulaId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepReguly]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstRegulaId is forwarded unchanged, with no range check.
      arg.addIntegerValue( "OstRegulaId", OstRegulaId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepReguly, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readSklepRole(  int OstRolaId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepRole]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstRolaId is forwarded unchanged, with no range check.
      arg.addIntegerValue( "OstRolaId", OstRolaId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepRole, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readSklepUzytkownicy(  int OstUzId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepUzytkownicy]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstUzId is forwarded unchanged, with no range check.
      arg.addIntegerValue( "OstUzId", OstUzId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepUzytkownicy, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readKontrahentow(  IDateTime OstZmiana,  int OstKontrId,  boolean CzyDaneLogistyczne,  boolean CzyAdresy ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKontrahentow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstZmiana must be non-null. The two flags after the id are sent as separate boolean keys,
      // so each can be set independently.
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "OstKontrId", OstKontrId);
      arg.addBooleanValue( "CzyDaneLogistyczne", CzyDaneLogistyczne);
      arg.addBooleanValue( "CzyAdresy", CzyAdresy);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKontrahentow, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readNrRej(  IDateTime OstZmiana,  int OstKontrId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readNrRej]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstZmiana must be non-null here as well, or a NullPointerException escapes instead of
      // EStoreServerDsException.
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "OstKontrId", OstKontrId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readNrRej, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Returns an open iterator that the caller must close. No arguments are sent.
   */
  public UdrClosableIterator readKorektyKontrahentow( ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKorektyKontrahentow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TPcmReplClientLib.RunDbxReadIterator rl = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKorektyKontrahentow, null);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retIter != null) return rl.retIter;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  /**
   * Returns an open iterator that the caller must close. No arguments are sent.
   */
  public UdrClosableIterator readKorektyOsobaKontrahentow( ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKorektyOsobaKontrahentow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TPcmReplClientLib.RunDbxReadIterator rl = new TPcmReplClientLib.RunDbxReadIterator( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKorektyOsobaKontrahentow, null);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retIter != null) return rl.retIter;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readKontoLoj(  IDateTime OstZmiana,  int OstKontoId,  boolean StarePktLoj ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readKontoLoj]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstZmiana must be non-null. StarePktLoj is sent as its own boolean key next to the id.
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "OstKontoId", OstKontoId);
      arg.addBooleanValue( "StarePktLoj", StarePktLoj);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readKontoLoj, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readSklepKontrahentow(  int OstKontrId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepKontrahentow]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstKontrId is forwarded unchanged, with no range check.
      arg.addIntegerValue( "OstKontrId", OstKontrId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepKontrahentow, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readSklepKontoLoj(  int OstKontoId ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readSklepKontoLoj]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstKontoId is forwarded unchanged, with no range check.
      arg.addIntegerValue( "OstKontoId", OstKontoId);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readSklepKontoLoj, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

  public UdrStruct readRole(  IDateTime OstZmiana,  int OstRolaId,  boolean CzyRolaUzytkownika,  boolean CzyRolaKasjera ) throws EStoreServerDsException{
    if( locLog != null) locLog.logEvent( Level.INFO, "[readRole]");
    if (( remoteRes != null ) && this.getConnectionStatus()) {
      TBasicUdrStruct arg = new TBasicUdrStruct( );
      // OstZmiana must be non-null. Both role flags are sent as given; the struct is built the
      // same way even when both are false.
      arg.addDateValue( "OstZmiana", OstZmiana.getTime( ));
      arg.addIntegerValue( "OstRolaId", OstRolaId);
      arg.addBooleanValue( "CzyRolaUzytkownika", CzyRolaUzytkownika);
      arg.addBooleanValue( "CzyRolaKasjera", CzyRolaKasjera);
      TPcmReplClientLib.RunDbxReadStruct rl = new TPcmReplClientLib.RunDbxReadStruct( remoteRes, locLog, TPcmReplCommWorker.SCSPcmReplCommandType.readRole, arg);
      rl.listener = null;
      rl.run( );
      if( rl.retErr != null) throw rl.retErr;
      if( rl.retStruct != null) return rl.retStruct;
    }
    if( locLog != null) locLog.logEvent( Level.SEVERE, "Błąd przy pobieraniu informacji z serwera, brak połączenia");
    throw new EStoreServerDsException( "Błąd przy pobieraniu informacji z serwera, brak połączenia");
  }

}
