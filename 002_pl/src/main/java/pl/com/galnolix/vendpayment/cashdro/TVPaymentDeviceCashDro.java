/*
 * Drives a cash deposit machine through a client object, turning its JSON replies into payment
 * states, amounts and alert texts for listeners. The constructor reads the host and credentials
 * from config, builds the client, and starts a background thread that cancels any running
 * operation and imports pending ones; clearFinished holds back getStatus and startDeposit until
 * that thread is done. startDeposit starts an operation, stores its id in config, acknowledges it
 * and schedules a one-second timer that polls getStatus and notifies listeners on change.
 * endDeposit stops the timer, reads the final amounts, then imports or cancels the stored
 * operation.
 */
package pl.com.galnolix.vendpayment.cashdro;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.operators.IOperator;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.vendpayment.EVPaymentException;
import pl.com.galnolix.vendpayment.EVPaymentState;
import pl.com.galnolix.vendpayment.IVPaymentDevice;
import pl.com.galnolix.vendpayment.IVPaymentEndResponse;
import pl.com.galnolix.vendpayment.IVendPaymentListener;
import pl.com.galnolix.vendpayment.TVPaymentStatus;

/**
 * setOperator must be called before startDeposit, before alerts are read and before getStatus runs
 * with a stored operation id, because those paths call currentOperator.getName() directly.
 */
class TVPaymentDeviceCashDro implements IVPaymentDevice
{
	/**
	 * Also read directly by TStatusCheckerRunnable to log failures of its polling runs.
	 */
	IEventJournal log;
	
	private ICashDroClient client;
	private IOperator currentOperator;
	/**
	 * Changed only in synchronized methods; the status checker copies it to an array before
	 * notifying.
	 */
	private ArrayList<IVendPaymentListener> listeners = new ArrayList<IVendPaymentListener>();
	/**
	 * Changed only through setDeviceState; getDepositValue moves it while a deposit runs.
	 */
	private EVPaymentState state = EVPaymentState.IDLE;
	private int errorCode;
	private String errorMsg;
	TStatusCheckerRunnable statusChecker; 
	Timer timer;
	private ISIngleSectionConfigParams cfgParams;
	/**
	 * Volatile because the constructor's background thread writes it while caller threads read it
	 * in getStatus and startDeposit.
	 */
	private volatile boolean clearFinished = false;
	
	TVPaymentDeviceCashDro(final ISIngleSectionConfigParams cfgParams, final IEventJournal aLog, final String driverName, 
			final String deviceName, final String deviceDescription, final String clientKey) 
	{
		this.log = EventJournalFactory.createTypeDependentEventJournal("VPM", aLog);

		this.cfgParams = cfgParams;
		// Missing keys fall back to a local host on port 443 and an empty user and password.
		String url = cfgParams.readParamAsStringWithDefault("Host_Address", "https://127.0.0.1:443");
		String usr = cfgParams.readParamAsStringWithDefault("User", "");
		String psw = cfgParams.readParamAsStringWithDefault("Password", "");
		
		client = new TCashDroClient(this, url, usr, psw, clientKey);
		// Lazy mode lets the constructor return without waiting for device round trips. Exceptions
		// inside are caught and logged, so the flag becomes true even when the device did not
		// answer.
		clearPendingOperations(true);
	}

	/**
	 * Cancels the executing operation first, then imports each pending one. Ids of zero or below,
	 * including -1 from unparseable ids, are skipped. The first exception stops the rest of the
	 * work and is only logged.
	 */
	private void clearPendingOperations()
	{
		log.logEvent(Level.FINE, "-> clearPendingOperations()");
		try {
			int operation = getOperationExecuting();
			if (operation > 0)
				cancelTransaction(operation);
			
			int[] operations = getPendingOperations();
			for (int i = 0; i < operations.length; i++)
				if (operations[i] > 0)
					importTransaction(Integer.toString(operations[i]));
		} catch (Exception e) {
			log.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		
		log.logEvent(Level.FINE, "<- clearPendingOperations()");
	}


	/**
	 * With lazy true the work runs on a new thread; otherwise it runs on the caller's thread.
	 */
	private void clearPendingOperations(boolean lazy)
	{
		if (lazy) 
		{
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					clearPendingOperations();
					clearFinished = true;
				}
			}).start();
		}
		else
		{
			clearPendingOperations();
			clearFinished = true;
		}
	}

	/**
	 * Code below zero is mapped through the deposit error table with a zero amount. Code 1 returns
	 * the state to IDLE. Any other code leaves the state unchanged.
	 */
	private void cancelTransaction(int operation) throws Exception
	{
		log.logEvent(Level.FINE, "-> cancelTransaction()");
		TCashDro_FinishOperation finishUpOp = new TCashDro_FinishOperation(client, getPosUser(), Integer.toString(operation), TCashDro_FinishOperation.CANCEL_OPERATION);
		int result = client.runOperation(finishUpOp).optInt("code"); 
		if (result < 0)
			throwDepositException(result, TNumbersFactory.ZERO);
		else if (result == 1)
			setDeviceState(EVPaymentState.IDLE);
		log.logEvent(Level.FINE, "<- cancelTransaction()");
	}

	@Override
	public String getName()
	{
		return "CSDVPaymentDevice";
	}
	
	@Override
	public String getDescription()
	{
		return "CashDro";
	}

	@Override
	public TVPaymentStatus getStatus() throws EVPaymentException
	{
		try {
			log.logEvent(Level.FINE, "-> getStatus()");
			// While the background clear is unfinished, polls every 10 ms for up to 5000 ms. If it
			// is still unfinished, returns an ERROR status with a zero amount and no alerts
			// without contacting the device.
			if (!clearFinished)
			{
				// give it some time to finish
				long start = System.currentTimeMillis();
				while (!clearFinished && System.currentTimeMillis() - start < 5000)
					TTools.sleep(10);
				if (!clearFinished)
				{
					TVPaymentStatus status = new TVPaymentStatus(EVPaymentState.ERROR, TNumbersFactory.ZERO, "Brak połączenia z wpłatomatem lub urządzenie nie odpowiada.", new String[0]);
					return status;
				}
			}
			// Must run before the status is built, since it may move state and the status captures
			// state afterwards. vals[0] is the amount taken in, vals[1] the amount paid out.
			INumber[] vals = getDepositValue();
			String errorMsg = getErrorMsg();
			String[] alerts = getAlerts();
			TVPaymentStatus status = new TVCDPaymentStatus(state, vals[0], errorMsg, alerts, vals[1]);
			log.logEvent(Level.FINE, status.toString());
			log.logEvent(Level.FINE, "<- getStatus()");
			return status;
		} catch (Exception e) {
			// Any failure, including a device error, reaches the caller as EVPaymentException.
			throw new EVPaymentException(e.getMessage(), e);
		}
	}

	private int getOperationExecuting() throws Exception
	{
		log.logEvent(Level.FINE, "-> getOperationExecuting()");
		TCashDro_AskOperationExecuting op = new TCashDro_AskOperationExecuting(client, "");
		JSONObject o = client.runOperation(op);
		JSONObject o1 = null;
		// The reply's data may arrive as a JSON string or as an object. A missing or unparseable
		// OperationId gives -1, and so does a reply with no data.
		Object data = o.opt("data");
		if (data != null)
		{
			if (data instanceof String)
				o1 = new JSONObject((String)data);
			else
				o1 = (JSONObject) data;
			String opStr = o1.optString("OperationId", "-1");
			int op_id = TTools.parseInt(opStr, -1); 
			log.logEvent(Level.FINE, "<- getOperationExecuting()");
			return op_id;
		}
		log.logEvent(Level.FINE, "<- getOperationExecuting(): -1");
		return -1;
	}

	/*
	 * Get list of pending operations id that the device wants to finish. 
	 * Those operations have to be imported or deleted.
	 */
	private int[] getPendingOperations() throws Exception
	{
		log.logEvent(Level.FINE, "-> getPendingOperations()");
		TCashDro_AskPendingOperations op = new TCashDro_AskPendingOperations(client,""); 
		JSONObject o = client.runOperation(op);
		// A reply without a data array means no pending operations.
		JSONArray d = o.optJSONArray("data");
		if (d == null)
		{
			log.logEvent(Level.FINE, "<- getPendingOperations(): int[0]");
			return new int[0];
		}
		int[] ops = new int[d.length()];
		if (d != null)
			for (int i = 0; i < d.length(); i++)
			{
				JSONObject o1 = (JSONObject) d.get(i); 
				// A missing OperationId yields an empty string and thus -1, which
				// clearPendingOperations skips.
				String opStr = o1.optString("OperationId");
				int op_id = TTools.parseInt(opStr, -1); 
				ops[i] = op_id; 
			}
		log.logEvent(Level.FINE, "<- getPendingOperations()");
		return ops;
	}


	/**
	 * Empty unless the state is ERROR. setDeviceState(ERROR) leaves an empty message and code -1,
	 * so the fallback text shows -1 unless setDeviceError runs afterwards.
	 */
	private String getErrorMsg()
	{
		if (state == EVPaymentState.ERROR)
		{
			if (errorMsg != null && !errorMsg.isEmpty())
				return errorMsg;
			else
				return String.format("Brak komunikatu błędu. Kod błędu: %d", errorCode);
		}
		else
			return "";
	}

	private String[] getAlerts() throws Exception 
	{
		log.logEvent(Level.FINE, "-> getAlerts()");
		// Entries that are not objects are skipped. Types 0 to 3 become level messages with the
		// denomination. A missing Type parses to -1 and falls to the default text with the raw
		// type and value.
		TCashDro_GetAlerts op = new TCashDro_GetAlerts(client, currentOperator.getName()); 
		JSONObject o = client.runOperation(op);
		ArrayList<String> alerts = new ArrayList<String>();
		if (o != null)
		{
			JSONArray d = o.optJSONArray("data");
			if (d != null)
				for (int i = 0; i < d.length(); i++)
				{
					JSONObject o1 = d.optJSONObject(i); 
					if (o1 == null)
						continue;
					String value = o1.optString("Value"); 
					int type = TTools.parseInt(o1.optString("Type", "-1"), -1); 
					switch (type)
					{
					case 0:
						alerts.add(String.format("Krytyczny poziom nominału %s!", getDenomination(value)));
						break;
					case 1:
						alerts.add(String.format("Poziom zahamowania nominału %s.", getDenomination(value)));
						break;
					case 2:
						alerts.add(String.format("Poziom nominału %s poniżej minimum.", getDenomination(value)));
						break;
					case 3:
						alerts.add(String.format("Poziom nominału %s powyżej maksimum!", getDenomination(value)));
						break;
					default:
						alerts.add(String.format("Nierozpoznany typ ostrzeżenia: typ=%d, value=%s", type, value));
					}
				}
		}
		log.logEvent(Level.FINE, "<- getAlerts()");
		return alerts.toArray(new String[alerts.size()]);
	}

	/**
	 * The value is in hundredths, so "500" becomes 5.00 after moving the decimal point two places
	 * left. An empty value gives "NaN".
	 */
	private String getDenomination(String value)
	{
		if (!value.isEmpty())
		{
			INumber denomination = TNumbersFactory.createNumber(value);
			denomination.moveDecimalPoint(-2);
			return denomination.toStringFormatted("0.00");
		}
		else
			return "NaN";
	}

	private INumber[] getDepositValue() throws Exception 
	{
		log.logEvent(Level.FINE, "-> getDepositValue()");
		INumber[] vals = new INumber[2];
		// Uses the id stored in config by startDepositMode2. Without an id, data or operation
		// object, zeros are returned and state is left as it was.
		String operationId =getOperationId();
		if (operationId != null && !operationId.isEmpty())
		{
			TCashDro_AskOperation op = new TCashDro_AskOperation(client, currentOperator.getName(), operationId);
			JSONObject o = client.runOperation(op);
			JSONObject o1 = null;
			Object data = o.opt("data");
			if (data != null)
			{
				if (data instanceof String)
					o1 = new JSONObject((String)data);
				else
					o1 = (JSONObject) data;
				JSONObject operation = o1.optJSONObject("operation"); 
				if (operation != null)
				{
					String totalInStr = operation.optString("totalin", "0");
					String totalOutStr = operation.optString("totalout", "0");
					vals[0] =  TNumbersFactory.createNumber(totalInStr).moveDecimalPoint(-2);
					INumber totalOutValue = TNumbersFactory.createNumber(totalOutStr);
					// Paid out may be reported negative and is made positive, so "-250" becomes
					// 250 and then 2.50.
					if (totalOutValue.isNegative())
						totalOutValue = totalOutValue.multiply(TNumbersFactory.createNumber(-1));
					vals[1] = totalOutValue.moveDecimalPoint(-2);		
					
					// map the device operation state onto the payment state while a deposit is in progress
					String stateStr = operation.optString("state"); 
					// While IDLE the stored operation's state is ignored, so an old operation
					// still kept in config cannot move the device back to ACTIVE or FINISHED.
					// Letters other than F, I, Q and E leave the state unchanged.
					if (state != EVPaymentState.IDLE)
					{
						if ("F".equals(stateStr))
							setDeviceState(EVPaymentState.FINISHED);
						else if ("I".equals(stateStr))
							setDeviceState(EVPaymentState.IDLE);
						else if ("Q".equals(stateStr) || "E".equals(stateStr))
							setDeviceState(EVPaymentState.ACTIVE);
					}
					
					log.logEvent(Level.FINE, "<- getDepositValue()");
					return vals;
				}				
			}
		}
		log.logEvent(Level.FINE, "<- getDepositValue(): ZERO");
		return new INumber[] {TNumbersFactory.ZERO, TNumbersFactory.ZERO};
	}

	/**
	 * Add event listener to a driver specific listeners collection.
	 */
	@Override
	public synchronized void addListener(IVendPaymentListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Remove event listener from a driver specific listeners collection.
	 */
	@Override
	public synchronized void removeListener(IVendPaymentListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public synchronized void removeAllListeners()
	{
		listeners.clear();
	}

	@Override
	public synchronized void removeAllListeners(String tag)
	{
		// Matches are collected first and removed afterwards, because removing while iterating the
		// list would throw ConcurrentModificationException.
		ArrayList<IVendPaymentListener> toRem = new ArrayList<IVendPaymentListener>(); 
		for (IVendPaymentListener l : listeners)
		{
			if (l.getTag().equals(tag))
				toRem.add(l);
		}
		for (IVendPaymentListener l: toRem)
			listeners.remove(l);
	}

	@Override
	public void startDeposit(ECAWorkingMode mode, INumber amount) throws EVPaymentException
	{
		log.logEvent(Level.FINE, "-> startDeposit()");
		// Refused until the background clear of earlier operations has ended. Only MODE2 starts a
		// deposit.
		if (!clearFinished)
			throw new EVPaymentException("Brak połączenia z wpłatomatem lub urządzenie nie odpowiada.");
		
		switch (mode)
		{
		case MODE1:
			throw new EVPaymentException(String.format("Nieobsługiwany tryb pracy wpłatomatu: %s", mode.toString()));
		case MODE2:
			startDepositMode2(amount);
			log.logEvent(Level.FINE, "<- startDeposit()");
			break;
		default:
			throw new EVPaymentException(String.format("Nierozpoznany tryb pracy wpłatomatu: %s", mode.toString()));
		}
	}

	/**
	 * Order: start the operation and require code 1, take the id from data, store it, acknowledge
	 * it, then go ACTIVE and begin polling. The id is stored before the acknowledgement, so it
	 * stays in config even when the acknowledgement fails. Every exception, including
	 * EVPaymentException, is wrapped again with the same message.
	 */
	private void startDepositMode2(INumber value) throws EVPaymentException 
	{
		try {
			TCashDro_StartOperation op = new TCashDro_StartOperation(client, currentOperator.getName(), value);
			JSONObject o = client.runOperation(op);
			
			int result = o.optInt("code");
			if (result != 1)
				throwDepositException(result, value);

			String operationId = o.optString("data");
			if (operationId.isEmpty())
				throw new EVPaymentException("Błąd wpłatomatu. Urządzenie nie zwróciło identyfikatora transakcji.");
			saveOperationId(operationId);
			TCashDro_AcknowledgeOperationId ackOp = new TCashDro_AcknowledgeOperationId(client, currentOperator.getName(), operationId);
			result = client.runOperation(ackOp).optInt("code"); 
			if (result != 1)
				throwStartDepositException(result);
			setDeviceState(EVPaymentState.ACTIVE);
			statusChecker = new TStatusCheckerRunnable(this);
			// Stops a timer left from an earlier deposit before the new one starts, so two
			// checkers never poll at once.
			stopTimer();
			timer = new Timer();
			// The first poll runs at once, then every 1000 ms until the state is FINISHED or
			// stopTimer is called.
			timer.scheduleAtFixedRate(statusChecker, 0, 1000);
			
		} catch (Exception e) {
			throw new EVPaymentException(e.getMessage(), e);
		}
	}

	/**
	 * A config write failure is logged and rethrown unchecked; startDepositMode2 then wraps it as
	 * EVPaymentException.
	 */
	private void saveOperationId(String operationId)
	{
		try {
			cfgParams.writeParamAsString("OperationId", operationId);
		} catch (EAppConfigException e) {
			log.logEvent(Level.SEVERE, e.getMessage(), e);
			throw new IllegalStateException(e.getMessage(), e);
		}		
	}

	/**
	 * A read failure gives null, which every caller treats like having no operation.
	 */
	private String getOperationId()
	{
		try {
			String res = cfgParams.readParamAsString("OperationId");
			return res;
		} catch (EAppConfigException e) {
		}	
		return null;
	}

	/**
	 * Used for acknowledgement and import replies, where -2 means the operation was not found. The
	 * message shows the id currently stored in config.
	 */
	private void throwStartDepositException(int code) throws EVPaymentException
	{
		switch (code)
		{
		case -1:
			throw new EVPaymentException("Niepoprawna nazwa użytkownika lub hasło.");
		case -2:
			throw new EVPaymentException("Nie znaloziono operacji o ID: " + getOperationId());
		case -3:
			throw new EVPaymentException("Niepoprawne parametry żądania.");
		default:
			throw new EVPaymentException("Wpłatomat zgłosił nieznany kod błędu: " + code);
		} 
	}

	/**
	 * Used for start and cancel replies, where -2 means the device is busy. value appears only in
	 * the -3 message.
	 */
	private void throwDepositException(int code, INumber value) throws EVPaymentException
	{
		switch (code)
		{
		case -1:
			throw new EVPaymentException("Niepoprawna nazwa użytkownika lub hasło.");
		case -2:
			throw new EVPaymentException("Wpłatomat jest w tej chwili zajęty inną operacją.");
		case -3:
			throw new EVPaymentException("Niepoprawna wartość transakcji: "+ value.toStringFormatted("0.00"));
		case -4:
			throw new EVPaymentException("Użytkownik nie ma uprawnienia do wykonania transakcji.");
		case -99:
			throw new EVPaymentException("Niepoprawne parametry żądania.");
		case -998:
			throw new EVPaymentException("Nie można uruchomić operacji. Sprawdź status urządzenia na ekranie diagnostycznym.");
		case -999:
			throw new EVPaymentException("Usługa we wpłatomacie jest wyłączona");
		case -1900:
			throw new EVPaymentException("Wpłatomat jest zajęty. Trwa aktualizacja lub uruchamianie."); 
		default:
			throw new EVPaymentException("Wpłatomat zgłosił nieznany kod błędu: " + code);
		} 
	}

	@Override
	public IVPaymentEndResponse endDeposit() throws EVPaymentException
	{
		log.logEvent(Level.FINE, "-> endDeposit()");
		// The timer is stopped first so the checker does not poll while the final status is read.
		// getStatus may wait up to 5 s and may update state before the import decides between
		// cancelling and importing. If the import throws, the response built here is not returned.
		stopTimer();
		IVPaymentEndResponse res = getPaymentResponse();
		importTransaction();
		log.logEvent(Level.FINE, "<- endDeposit()");
		return res;
	}


	private IVPaymentEndResponse getPaymentResponse() throws EVPaymentException
	{
		// Received is the operation's total in and dispensed its total out, both already moved to
		// two decimal places.
		TVCDPaymentStatus st = (TVCDPaymentStatus) getStatus();
		INumber received = st.getDepositValue();
		INumber dispensed = st.totalOut; 
		TPaymentEndResponse response = new TPaymentEndResponse(received, dispensed);
		return response;
	}

	private void importTransaction() throws EVPaymentException
	{
		importTransaction(getOperationId());
	}
	
	/**
	 * A null or empty id does nothing. A still ACTIVE state cancels the operation rather than
	 * importing it. Import code below zero goes through the start error table, and code 1 sets
	 * IDLE. The stored OperationId stays in config, so later polls still report its amounts but no
	 * longer map its state.
	 */
	private void importTransaction(String operation) throws EVPaymentException
	{
		log.logEvent(Level.FINE, "-> importTransaction()");
		try {
			if (operation == null || operation.isEmpty())
			{
				log.logEvent(Level.FINE, "<- importTransaction(): null");
				return;
			}
			
			if (state == EVPaymentState.ACTIVE)
			{
				// An unparseable id is sent as -1.
				cancelTransaction(TTools.parseInt(operation, -1));
				log.logEvent(Level.FINE, "<- importTransaction(): cancel");
				return;
			}
			else
			{
				TCashDro_SetOperationImported op = new TCashDro_SetOperationImported(client, getPosUser(), operation);
				int result = client.runOperation(op).optInt("code"); 
				if (result < 0)
					throwStartDepositException(result);
				else if (result == 1)
					setDeviceState(EVPaymentState.IDLE);
			}
		} catch (EVPaymentException e) {
			// Rethrown unchanged so device error messages are not wrapped twice.
			throw e;
		} catch (Exception e) {
			throw new EVPaymentException(e.getMessage(), e);
		}
		log.logEvent(Level.FINE, "<- importTransaction()");		
	}
	
	private String getPosUser()
	{
		// Gives an empty name when no operator is set yet, as when the constructor's background
		// thread runs before setOperator.
		return currentOperator == null ? "" : currentOperator.getName();
	}

	@Override
	public void disposeCash(INumber amount) throws EVPaymentException
	{
		// Only logs a warning; amount is ignored and no device call is made.
		log.logEvent(Level.WARNING, "Funkcja wymuszenia wypłaty disposeCash() nie jest obsługiwana przez CashDro");
	}

	@Override
	public boolean isSpoof()
	{
		return false;
	}

	@Override
	public void dispose()
	{
		// Only stops polling; any operation open on the device is left as it is.
		stopTimer();
	}

	public void setOperator(IOperator operator) 
	{
		currentOperator = operator;
	}
	

	/**
	 * Every state change resets the code to -1 and the message to empty, and ERROR does the same
	 * through setDeviceError. A caller that needs a real error text must call setDeviceError after
	 * this.
	 */
	void setDeviceState(EVPaymentState state)
	{
		if (state == EVPaymentState.ERROR)
		{
			this.state = state;
			setDeviceError(-1, "");
			return;
		}
		
		this.state = state;
		errorCode = -1;
		errorMsg = "";
	}

	void setDeviceError(int code, String msg)
	{
		errorCode = code;
		errorMsg = msg;
	}
	
	/**
	 * Carries the paid-out total next to the base status so getPaymentResponse can read it.
	 */
	private static class TVCDPaymentStatus extends TVPaymentStatus 
	{
		INumber totalOut;

		TVCDPaymentStatus(EVPaymentState state, INumber depositValue, String errorMsg, String[] alertMsgs, INumber totalOutValue) 
		{
			super(state, depositValue, errorMsg, alertMsgs);
			totalOut = totalOutValue;
		} 
	}
	
	private static class TPaymentEndResponse implements IVPaymentEndResponse
	{
		 private INumber amountReceived;
		 private INumber amountDispensed;

		 TPaymentEndResponse(INumber received, INumber dispensed)
		 {
			 amountReceived = received;
			 amountDispensed = dispensed;
		 }
		 
		@Override
		public INumber amountReceived()
		{
			return amountReceived;
		}

		@Override
		public INumber amountDispensed()
		{
			return amountDispensed;
		}

		@Override
		public INumber amountLeftToReturn()
		{
			// Always zero; no amount left to return is tracked.
			return TNumbersFactory.ZERO;
		}
	}
	
	/**
	 * Notifies only on the first run or when the status differs from the last one, as judged by
	 * TVPaymentStatus.equals. A FINISHED state stops the timer from inside its own task.
	 * Exceptions are logged, and polling continues on the next tick.
	 */
	private static class TStatusCheckerRunnable extends TimerTask
	{
		private TVPaymentDeviceCashDro dev;
		private TVPaymentStatus lastStatus;

		TStatusCheckerRunnable(TVPaymentDeviceCashDro device)
		{
			dev = device;
		}
		
		@Override
		public void run()
		{
			try {
				TVPaymentStatus status = dev.getStatus();
				if (lastStatus == null || !lastStatus.equals(status) )
				{
					lastStatus = status;
					// Takes a snapshot, so listeners can add or remove listeners during
					// notification without disturbing this loop.
					IVendPaymentListener[] listeners = dev.listeners.toArray(new IVendPaymentListener[dev.listeners.size()]); 
					for (IVendPaymentListener l: listeners)
						l.onStatusChanged(status);
				}
				if (status.getState() == EVPaymentState.FINISHED)
					dev.stopTimer();
			} catch (Exception e) {
				dev.log.logEvent(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Cancelling and nulling the timer makes later calls do nothing until a new deposit creates
	 * another timer.
	 */
	private void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

}
