/*
 * Runs label-scale exports on a background thread and tracks the controller's state. start()
 * launches a repeating update pass over all working devices, and initialize() calls it when
 * BackgroundWorking is set; export() launches one pass over chosen IDs. startExport() checks the
 * state, builds a TRunnableThreadA and starts its thread. The runnable calls export on each device
 * and, when repeating, waits DelaySec between passes. Every state change goes through
 * setCurrentState(), and the runnable's finally block clears the runnable field and returns to
 * st_Idle, which lets the next startExport() proceed.
 */
package pl.com.galnolix.labelscale;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.AbstractDeviceController;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.configurable.IDeviceConfigProvider;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

class TLabelScaleController extends AbstractDeviceController<ILabelScale>
	implements ILabelScaleController {

    private volatile ILabelScaleProgressListener ui = null;
    private volatile ILabelScaleStateListener stateListener = null;
    private volatile EState currentState = EState.st_Idle;
    private volatile TRunnableThreadA runnable = null;

    private final ISIngleSectionConfigParams cfgSection;
    private final ILabelScaleProperties properties;
    private final ILabelScaleDataSource dataSource;
    private final String workingDir;
    private final IEventJournal log;
    /**
     * Seconds to pause between passes of a repeating run, read from DelaySec with a default of 30.
     */
    private final int cfgDelaySec;
    private static final String CFN_BACKGROUND_WORKING = "BackgroundWorking";

    TLabelScaleController(ISIngleSectionConfigParams cfgSection,
	    IDeviceConfigProvider ideviceProvider,
	    ILabelScaleProperties properties, ILabelScaleDataSource dataSource,
	    String workingDir, IEventJournal externalLog)
	    throws ELabelScaleException {

	super(IDeviceConfigProvider.DeviceType.LabelScale, cfgSection, ideviceProvider, workingDir,
		externalLog);

	this.cfgSection = cfgSection;
	this.properties = properties;
	this.dataSource = dataSource;
	this.workingDir = workingDir;

	log = EventJournalFactory.createTypeDependentEventJournal(
		"SCL", externalLog);

	cfgDelaySec = this.cfgSection.readParamAsIntWithDefault("DelaySec",
		30);
    }

    /**
     * The result is workingDir + "Devices" + separator + "Dev_NNNN" + separator, so id 7 gives
     * ".../Devices/Dev_0007/"; workingDir is concatenated directly and must already end with a
     * separator. The folder is created if absent, and a failed mkdirs becomes an
     * ELabelScaleException.
     */
    private String getDeviceWorkingDir(int deviceId) throws ELabelScaleException {
	File folder;
	String deviceWorkingDir = workingDir + "Devices" + File.separator
		+ String.format("Dev_%04d", deviceId) + File.separator;
	folder = new File(deviceWorkingDir);
	if (!folder.exists()) {
	    if (!folder.mkdirs()) {
		throw new ELabelScaleException(
			"Błąd utworzenia katalogu roboczego urządzenia: "
			+ deviceWorkingDir);
	    }
	}
	return deviceWorkingDir;
    }

    @Override
    public synchronized void registerStateListener(ILabelScaleStateListener stateListener) {
	this.stateListener = stateListener;
    }

    @Override
    public synchronized void registerProgressListener(ILabelScaleProgressListener ui) {
	this.ui = ui;
	// Devices that already exist are given the listener as well, so registering it after devices
	// were created still reaches them.
	for (ILabelScale feeder : this.hDevices.values()) {
	    feeder.setStatusListener(ui);
	}
    }

    private synchronized ILabelScaleProgressListener getProgressListener() {
	return ui;
    }

    @Override
    public void initialize() {
	super.initialize();
	boolean backgroundWorking = false;
	backgroundWorking = cfgSection.readParamAsBooleanWithDefault(
		CFN_BACKGROUND_WORKING,
		backgroundWorking);
	if (backgroundWorking) {
	    try {
		start();
	    } catch (ELabelScaleException ex) {
		// start() runs during initialize, so no progress listener may be set yet.
		ILabelScaleProgressListener listener = getProgressListener();
		if (listener != null) {
		    listener.msgNotifyError(
			    "Błąd przy próbie uruchomienia komunikacji z wagami metkującymi",
			    ex);
		} else {
		    log.logEvent(Level.SEVERE,
			    "Błąd przy próbie uruchomienia komunikacji z wagami metkującymi",
			    ex);
		}
	    }
	}
    }

    @Override
    public void start() throws ELabelScaleException {
	// Copies the IDs of the working devices into an array in iteration order; the raw iterator
	// needs a cast for each element.
	Collection<ILabelScale> devices = super.getWorkingDevice();
	Iterator iterator = devices.iterator();
	int[] devicesId = new int[devices.size()];
	for (int i = 0; i < devicesId.length; i++) {
	    devicesId[i] = ((ILabelScale) iterator.next()).getId();
	}
	// A repeating update run that waits cfgDelaySec between passes.
	startExport(devicesId, EExportType.et_Update, false, cfgDelaySec);
    }

    @Override
    public void export(int[] deviceID, EExportType exportType)
	    throws ELabelScaleException {
	// A single pass, so no delay is needed.
	startExport(deviceID, exportType, true, 0);
    }

    @Override
    public void stop(boolean wait) {
	// Does nothing when idle; otherwise the state becomes st_StoppingContinous before the abort.
	// The worker thread can set runnable to null between the check and the call, which the caught
	// NullPointerException covers.
	if (setStoppingIfBusy()) {
	    try {
		if (runnable != null) {
		    runnable.abort();
		}
	    } catch (NullPointerException ex) {
	    }
	    if (wait) {
		// Polls every 50 ms until the worker's finally block has set st_Idle.
		do {
		    TTools.sleep(50);
		} while (this.getCurrentState() != EState.st_Idle);
	    }
	}
    }

    /**
     * The check and the state change happen under one monitor, so the result tells the caller
     * whether a run was active when it switched the state.
     */
    private synchronized boolean setStoppingIfBusy() {
	if (currentState == EState.st_Idle) {
	    return false;
	}
	setCurrentState(EState.st_StoppingContinous);
	return true;
    }

    private void startExport(int[] devicesId, EExportType exportType,
	    boolean singleAction, int secsToWait)
	    throws ELabelScaleException {
	// Rejects a new job while any run is active or the previous runnable has not yet cleared
	// itself in its finally block.
	if (this.getCurrentState() != EState.st_Idle ||
		runnable != null) {
	    throw new ELabelScaleException(
		    "Sterownik jest w trakcie wykonywania innego zadania");
	}
	if (devicesId.length == 0) {
	    throw new ELabelScaleException("Brak wag do wykonania eksportu");
	}
	// One unknown ID rejects the whole request before any state changes.
	throwIfBadID(devicesId);
	if (singleAction) {
	    setCurrentState(EState.st_RunningSingle);
	} else {
	    setCurrentState(EState.st_RunningContinous);
	}
	runnable = new TRunnableThreadA(devicesId, exportType, singleAction,
		secsToWait);
	Thread thread = new Thread(runnable, "TLabelScaleController");
	thread.start();
    }

    private void throwIfBadID(int[] deviceID) throws ELabelScaleException {
	for (int t : deviceID) {
	    if (!hDevices.containsKey(t)) {
		throw new ELabelScaleException("Nieprawidłowy ID urządzenia: "
			+ t);
	    }
	}
    }

    /**
     * Waits up to time ms for a progress listener to be registered, polling every 50 ms, and
     * returns as soon as one appears; 500 ms gives about ten polls.
     */
    private void waitForUi(int time) {
	long t = System.currentTimeMillis();
	for (;;) {
	    if (getProgressListener() == null) {
		TTools.sleep(50);
		if (System.currentTimeMillis() >= t + time) {
		    break;
		}
	    } else {
		break;
	    }
	}
    }

    @Override
    public String[] getAvailableDevices() {
	return new String[]{
	    "pl.com.galnolix.labelscale.TLabelScale_CASCL5000",
	    "pl.com.galnolix.labelscale.TLabelScale_DibalK",
	    "pl.com.galnolix.labelscale.TLabelScale_MedesaBasic",
	};
    }

    @Override
    public ILabelScale createDevice(String className)
	    throws InstantiationException,
	    IllegalAccessException,
	    ClassNotFoundException {
	// Known names are mapped to the class's canonical name, and any other name is loaded exactly
	// as given through the system class loader.
	if (className.equals("pl.com.galnolix.labelscale.TLabelScale_CASCL5000")) {
	    className = TLabelScale_CASCL5000.class.getCanonicalName();
	} else if (className
		.equals("pl.com.galnolix.labelscale.TLabelScale_DibalK")) {
	    className = TLabelScale_DibalK.class.getCanonicalName();
	} else if (className
		.equals("pl.com.galnolix.labelscale.TLabelScale_MedesaBasic")) {
	    className = TLabelScale_MedesaBasic.class.getCanonicalName();
	}
	return (ILabelScale) ClassLoader.getSystemClassLoader()
		.loadClass(className).newInstance();
    }

    @Override
    public int getInstanceMaxCount(String className) {
	return 999;
    }

    @Override
    public void setDeviceTools(ILabelScale device)
	    throws IConfigurableDeviceBase.EDeviceBase {
	try {
	    // Each device gets the shared config, properties, data source and log, plus its own
	    // working folder; a folder error is rethrown as EDeviceBase.
	    device.setTools(cfgSection, properties, dataSource,
		    getDeviceWorkingDir(device.getId()), log);
	} catch (ELabelScaleException ex) {
	    throw new IConfigurableDeviceBase.EDeviceBase(ex.getMessage(), ex);
	}
    }

    @Override
    public AbstractDeviceController<ILabelScale> getDeviceController() {
	return this;
    }

    /**
     * The listener is called only when the state actually changes, before the field is updated and
     * while the monitor is held.
     */
    private synchronized void setCurrentState(EState state) {
	if (stateListener != null) {
	    if (state != currentState) {
		stateListener.notifyScaleControllerStateChanged(state);
	    }
	}
	currentState = state;
    }

    @Override
    public synchronized EState getCurrentState() {
	return currentState;
    }

    private class TRunnableThreadA implements Runnable {

	private final int[] devicesId;
	private final EExportType exportType;
	private final boolean singleAction;
	private final int secsToWait;
	private volatile boolean isStopped = false;
	private volatile boolean isAborted = false;
	private volatile ILabelScale currentDevice = null;

	private TRunnableThreadA(int[] devicesId, EExportType exportType,
		boolean singleAction, int secsToWait) {
	    this.devicesId = devicesId;
	    this.exportType = exportType;
	    this.singleAction = singleAction;
	    this.secsToWait = secsToWait;
	    // Sets the same state startExport already set, so the listener sees no second
	    // notification.
	    setCurrentState(
		    this.singleAction
		    ? EState.st_RunningSingle
		    : EState.st_RunningContinous
	    );
	}

	@Override
	public void run() {
	    // A single run gives the UI 3 s to register a listener, a repeating run 0.5 s.
	    if (singleAction) {
		waitForUi(3000);
	    } else {
		waitForUi(500);
	    }
	    try {
		do {
		    // Abort is checked before each device, and IDs with no registered device are skipped.
		    for (int id : devicesId) {
			if (isAborted()) {
			    return;
			}
			ILabelScale device = hDevices.get(id);
			if (device != null) {
			    try {
				setCurrentDevice(device);
				device.export(exportType);
				setCurrentDevice(null);
			    } catch (ELabelScaleException ex) {
				// In a single run the first failing device ends the run; a repeating run moves on
				// to the next device. On failure currentDevice keeps the failed device until the
				// next set.
				if (singleAction) {
				    return;
				}
			    }
			}
		    }
		    // A single run always ends after one pass.
		    if (isStopped() || isAborted() || singleAction) {
			return;
		    }
		    if (!singleAction) {
			// During the pause between passes the state shows st_IdleContinous.
			setCurrentState(EState.st_IdleContinous);
			waitSecs(secsToWait);
			setCurrentState(EState.st_RunningContinous);
		    }
		} while (!isStopped() && !isAborted() && !singleAction);
	    } finally {
		// Clearing runnable and returning to st_Idle allows the next startExport and ends the wait
		// loop in stop(true).
		runnable = null;
		setCurrentState(EState.st_Idle);
	    }
	}

	/**
	 * Sleeps in one-second steps so that stop or abort is noticed within about a second; secs = 30
	 * means at most 30 checks.
	 */
	private void waitSecs(int secs) {
	    for (int t = 0; t < secs; t++) {
		if (isStopped() || isAborted()) {
		    return;
		}
		TTools.sleep(1000);
	    }
	}

	/**
	 * Interrupts the device currently exporting, then sets the flag that ends the loop before the
	 * next device.
	 */
	private synchronized void abort() {
	    if (currentDevice != null) {
		currentDevice.abort();
	    }
	    isAborted = true;
	}

	private synchronized boolean isStopped() {
	    return isStopped;
	}

	private synchronized boolean isAborted() {
	    return isAborted;
	}

	private synchronized void setCurrentDevice(ILabelScale device) {
	    currentDevice = device;
	}
    }
}
