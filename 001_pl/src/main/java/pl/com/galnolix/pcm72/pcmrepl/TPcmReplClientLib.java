/*
 * Three Runnable jobs that send a command to the server through an IRemoteResource and store the
 * outcome in package-visible fields instead of throwing. Each job builds the command UDR with
 * TPcmReplCommWorker.createUdr and adds a Params struct, which is empty when none was given. It
 * then checks the reply with isResultOK and stores any failure in retErr. An optional listener,
 * set before run, gets 50% before sending and 100% on success, and is released in finally on every
 * path.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.io.InvalidObjectException;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.remoteresources.client.EClientException;
import pl.com.galnolix.remoteresources.client.IRemoteResource;
import pl.com.galnolix.remoteresources.transmtypes.IReceiveData;
import pl.com.galnolix.retail.storechainworker.EStoreServerConfigException;
import pl.com.galnolix.retail.storechainworker.EStoreServerDsException;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

class TPcmReplClientLib {

	/**
	 * Logging is skipped when no journal was supplied.
	 */
	private static void logevent(IEventJournal alog, Level level, String message, Exception exception){
		if (alog!=null){
			alog.logEvent(level, message, exception);
		}
	}

	/* =========================================================================================
	 * Wywolywanie funkcji serwera poprzez commworker TPcmReplClientService
	 * UDR do przekazania danych
	 * =========================================================================================
	 */
	/**
	 * Wysyła komendę ze strukturą parametrów do serwera i odbiera strukturę wyniku.
	 * <p>Błąd zapisywany jest w polu {@code retErr}.
	 */
	static class RunDbxSendAndReceiveStruct implements Runnable{
		// Dane wejsciowe:
		private IRemoteResource locRemRes;
		private IEventJournal locLog;
		private TPcmReplCommWorker.SCSPcmReplCommandType locCmdType;
		private UdrStruct toSend = null;
		// Dane wyjściowe:
		UdrStruct received = null;
		EStoreServerDsException retErr = null;

		/**
		 * Left null unless the caller sets it before run.
		 */
		BlockingProgressListener listener = null;

		public RunDbxSendAndReceiveStruct(IRemoteResource aremres, IEventJournal alog, TPcmReplCommWorker.SCSPcmReplCommandType aCommandType, UdrStruct request) {
			this.locRemRes = aremres;
			this.locLog = alog;
			this.toSend = request;
			this.locCmdType = aCommandType;
		}

		@Override
		public void run(){
			try{
				final TBasicUdrStruct tosendstruct = TPcmReplCommWorker.createUdr(locCmdType);
				if (toSend==null)
					toSend = new TBasicUdrStruct();
				// A null request is replaced by an empty struct, because the server side always
				// receives a Params field.
				tosendstruct.addStructValue("Params", toSend); 			// Wrzucam dane
				if (listener!=null)
					listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, (int)50); 			// Zgłaszam do GUI
				final UdrStruct replystruct = locRemRes.sendStructAndReceiveStruct(tosendstruct); // Wysyłam i czekam na odpowiedz

				if (!TPcmReplCommWorker.isResultOK(replystruct)){
					// generateException turns an error reply into an exception. The
					// EStoreServerDsException it throws is stored unwrapped and is not logged
					// again.
					TPcmReplCommWorker.generateException(replystruct);
				}else{
					received = replystruct.getFieldStructValue("Return"); //Pobieramy wynik
					if (listener!=null)
						listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, (int)100); 			// Zgłaszam do GUI
				}
			}catch (EStoreServerConfigException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (EClientException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (UdrException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (EStoreServerDsException e) { //zarzucane wewnętrznie
				retErr = e;
			}finally{
				// Released in finally, so a caller blocked on the listener is freed even after a
				// failure.
				if (listener!=null){
					listener.release();
				}
			}
		}
	}


	/**
	 * Same steps as RunDbxSendAndReceiveStruct, except that the Return field is optional.
	 */
	static class RunDbxReadStruct implements Runnable{
		//Dane wejsciowe:
		private IRemoteResource locRemRes;
		private IEventJournal locLog;
		private TPcmReplCommWorker.SCSPcmReplCommandType locCmdType;
		private UdrStruct locParams = null;

		//Dane wyjsciowe:
		UdrStruct retStruct = null;
		EStoreServerDsException retErr = null;

		BlockingProgressListener listener = null;

		public RunDbxReadStruct(IRemoteResource aremres, IEventJournal alog, TPcmReplCommWorker.SCSPcmReplCommandType aCommandType, UdrStruct aparams) {
			this.locRemRes = aremres;
			this.locLog = alog;
			this.locCmdType = aCommandType;
			this.locParams = aparams;
		}

		@Override
		public void run(){
			try{
				final TBasicUdrStruct sendstruct = TPcmReplCommWorker.createUdr(locCmdType); //Komenda
				if (locParams==null)
					locParams = new TBasicUdrStruct();
				sendstruct.addStructValue("Params", locParams); //Parametry
				if (listener!=null)
					listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, (int)50); 		// Zgłaszam do GUI informację o początku rozmowy z serwerem
				final UdrStruct replystruct = locRemRes.sendStructAndReceiveStruct(sendstruct);    //Wysyłam i czekam na odpowiedź

				if (!TPcmReplCommWorker.isResultOK(replystruct)){
					TPcmReplCommWorker.generateException(replystruct);
				}else{
					// A successful reply without Return leaves retStruct null with retErr also
					// null, so null here does not mean an error.
					if(replystruct.hasField("Return")) //Czy odpowiedz zawiera dane
						retStruct = replystruct.getFieldStructValue("Return"); //Tak!
					if (listener!=null)
						listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, (int)100); 		// Zgłaszam do GUI
				}
			}catch (EStoreServerConfigException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (EClientException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (UdrException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (EStoreServerDsException e) { //zarzucane wewnętrznie
				retErr = e;
			}finally{
				if (listener!=null){
					listener.release();
				}
			}
		}
	}


	/**
	 * The server may answer with either a status struct or a data stream.
	 */
	static class RunDbxReadIterator implements Runnable{

		private IRemoteResource locRemRes;
		private IEventJournal locLog;
		private TPcmReplCommWorker.SCSPcmReplCommandType locCmdType;
		private UdrStruct locParams = null;
		UdrClosableIterator retIter = null;
		EStoreServerDsException retErr = null;

		BlockingProgressListener listener = null;

		public RunDbxReadIterator(IRemoteResource aremres, IEventJournal alog, TPcmReplCommWorker.SCSPcmReplCommandType aCommandType, UdrStruct aparams) {
			locRemRes = aremres;
			locLog = alog;
			locCmdType = aCommandType;
			locParams = aparams;
		}

		@Override
		public void run(){
			try{
				final TBasicUdrStruct sendstruct = TPcmReplCommWorker.createUdr(locCmdType);
				if (locParams==null)
					locParams = new TBasicUdrStruct();
				sendstruct.addStructValue("Params", locParams);
				if (listener!=null)
					listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, (int)50); 		// Zgłaszam do GUI
				final IReceiveData replystruct = locRemRes.sendStructAndReceiveData(sendstruct);

				//sprawdzam co zostało przesłane
				if (replystruct.getDataType() == IReceiveData.ReceiveDataType.UdrStruct){ //struktura
					// A struct that passes the check leaves both retIter and retErr null, and the
					// listener never reaches 100%.
					if (!TPcmReplCommWorker.isResultOK(replystruct.getReceiveDataAsStruct())){
						TPcmReplCommWorker.generateException(replystruct.getReceiveDataAsStruct());
					}
				}else{
					// The iterator is not closed here. Closing it is left to whoever reads
					// retIter.
					retIter = replystruct.getReceiveDataAsIterator();
					if (listener!=null)
						listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT, (int)100); 		// Zgłaszam do GUI
				}


			}catch (EStoreServerConfigException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (EClientException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (InvalidObjectException e) {
				logevent(locLog, Level.SEVERE, "Błąd przy pobieraniu informacji z serwera", e);
				retErr = new EStoreServerDsException("Błąd przy pobieraniu informacji z serwera", e);
			} catch (EStoreServerDsException e) { //zarzucane wewnętrznie
				retErr = e;
			}finally{
				if (listener!=null){
					listener.release();
				}
			}
		}
	}


}
