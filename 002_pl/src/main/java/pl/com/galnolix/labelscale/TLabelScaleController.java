/*
 * Coordinates the label scale devices held in the inherited hDevices map. start, start(int) and
 * export check a list of device IDs and hand it to a TRunnableThreadA worker on its own thread.
 * The worker exports to each device in turn, either once or repeatedly with a pause between
 * passes. currentState is the shared handshake: startExport refuses to begin unless it is st_Idle
 * and no worker exists, the worker moves it through the running and pausing states, and the
 * worker's finally block returns it to st_Idle. stop forwards an abort to the worker and to the
 * device it is exporting to, and can wait until the state is idle again.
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
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.stela.tools.TTools;

class TLabelScaleController extends AbstractDeviceController<ILabelScale> implements ILabelScaleController {

	/**
	 * Config key read in initialize. When it is true, a continuous update export starts right
	 * after super.initialize().
	 */
	private static final String CFN_BACKGROUND_WORKING = "BackgroundWorking";
	
	/**
	 * Pause in seconds between continuous passes, read from key DelaySec with a default of 30.
	 * start() uses it; start(int) ignores it.
	 */
	private final int cfgDelaySec;

	private final ISIngleSectionConfigParams cfgSection;
	private final ILabelScaleDataSource dataSource;
	private final String workingDir;
	private final IEventJournal log;
	/**
	 * These fields are shared between caller threads and the worker thread, so they are volatile
	 * and most writes go through synchronized methods.
	 */
	private volatile ILabelScaleProgressListener ui;
	private volatile ILabelScaleStateListener stateListener;
	private volatile EState currentState;
	private volatile TRunnableThreadA runnable;


	TLabelScaleController(ISIngleSectionConfigParams cfgSection, IDeviceConfigProvider cfgProvider, ILabelScaleDataSource dataSource, String workingDir, IEventJournal log) throws ELabelScaleException {

		super(IDeviceConfigProvider.DeviceType.LabelScale, cfgSection, cfgProvider, workingDir, log);

		ui = null;
		stateListener = null;
		currentState = EState.st_Idle;
		runnable = null;

		this.cfgSection = cfgSection;
		this.dataSource = dataSource;
		this.workingDir = workingDir;

		// Devices receive this wrapped journal through setDeviceTools, not the journal passed in.
		this.log = EventJournalFactory.createTypeDependentEventJournal("SCL", log);

		cfgDelaySec = this.cfgSection.readParamAsIntWithDefault("DelaySec", 30);
	}

	private String getDeviceWorkingDir(int deviceId) throws ELabelScaleException {

		// workingDir is concatenated directly, so it must end with a separator. For example,
		// deviceId 7 gives workingDir + "Devices/Dev_0007/" on a system that uses "/".
		String devWorkingDir = workingDir + "Devices" + File.separator + String.format("Dev_%04d", deviceId) + File.separator;

		File devWorkingDirFile = new File(devWorkingDir);
		// An existing directory is reused. If the directory cannot be created, this throws, and
		// setDeviceTools rethrows the failure as EDeviceBase.
		if (!devWorkingDirFile.exists() && !devWorkingDirFile.mkdirs()) {
			throw new ELabelScaleException(Messages.getInstance().getString("TLabelScaleController.Blad_tworzenia_katalogu_roboczego") + devWorkingDir);
		}

		return devWorkingDir;
	}

	@Override
	public synchronized void registerStateListener(ILabelScaleStateListener ui) {
		stateListener = ui;
	}

	@Override
	public synchronized void registerProgressListener(ILabelScaleProgressListener ui) {
		this.ui = ui;
		// Pushes the listener to every device currently in hDevices.
		for (ILabelScale device : hDevices.values()) {
			device.setStatusListener(ui);
		}
	}

	private synchronized ILabelScaleProgressListener getProgressListener() {
		return ui;
	}

	@Override
	public void initialize() {
		
		super.initialize();
		
		if (cfgSection.readParamAsBooleanWithDefault(CFN_BACKGROUND_WORKING, false)) {
			try {
				start();
			} catch (ELabelScaleException ex) {
				// start() runs during initialize, so no progress listener may be set yet.
				ILabelScaleProgressListener listener = getProgressListener();
				if (listener != null)
					listener.msgNotifyError(Messages.getInstance().getString("TLabelScaleController.Blad_przy_probie_uruchomienia_komunikacji_z_wagami_metkujacymi"), ex);
				else
					log.logEvent(Level.SEVERE, Messages.getInstance().getString("TLabelScaleController.Blad_przy_probie_uruchomienia_komunikacji_z_wagami_metkujacymi"), ex);
			}
		}
	}

	@Override
	public void start() throws ELabelScaleException {

		// Collects the IDs of getWorkingDevice in iteration order. An empty collection makes
		// startExport throw.
		Collection<ILabelScale> devices = getWorkingDevice();
		Iterator<ILabelScale> i = devices.iterator();

		int[] devicesToWork = new int[devices.size()];
		for (int x = 0; x < devicesToWork.length; x++) {
			devicesToWork[x] = i.next().getId();
		}

		// Runs a continuous update export with the configured pause.
		startExport(devicesToWork, EExportType.et_Update, false, cfgDelaySec);
	}

	@Override
	public void start(int secDelay) throws ELabelScaleException {

		Collection<ILabelScale> devices = getWorkingDevice();
		Iterator<ILabelScale> i = devices.iterator();

		int[] devicesToWork = new int[devices.size()];
		for (int x = 0; x < devicesToWork.length; x++) {
			devicesToWork[x] = i.next().getId();
		}

		// Same as start(), except the pause between passes comes from the caller.
		startExport(devicesToWork, EExportType.et_Update, false, secDelay);
	}

	@Override
	public void export(int[] devicesToWork, EExportType exportType) throws ELabelScaleException {
		// Runs a single pass with no pause. The worker first waits up to 3 s for a progress
		// listener.
		startExport(devicesToWork, exportType, true, 0);
	}

	@Override
	public void stop(boolean waitForStop) {

		// There is nothing to stop when idle. Otherwise the state becomes st_StoppingContinous,
		// even for a single-action run, until the worker's finally sets st_Idle.
		if (!setStoppingIfBusy())
			return;

		// The worker's finally can clear runnable between the null check and the call, and the
		// empty catch absorbs that case.
		try {
			if (runnable != null) {
				runnable.abort();
			}
		}
		catch (NullPointerException ex) {
		}

		// Polls every 50 ms with no time limit. It returns only after the worker's finally has
		// run, so it blocks for as long as the current device export takes to return after abort.
		if (waitForStop) {
			do {
				TTools.sleep(50);
			} while (getCurrentState() != EState.st_Idle);
		}
	}

	/**
	 * The test and the set happen under the controller lock, so a worker state change cannot slip
	 * between them.
	 */
	private synchronized boolean setStoppingIfBusy() {
		if (currentState == EState.st_Idle)
			return false;
		setCurrentState(EState.st_StoppingContinous);
		return true;
	}

	private void startExport(int[] devicesToWork, EExportType exportType, boolean singleAction, final int secToWait) throws ELabelScaleException {

		// Rejects a new job while a run is in progress or while its worker has not yet cleared
		// runnable.
		if ((getCurrentState() != EState.st_Idle) || (runnable != null)) {
			throw new ELabelScaleException(Messages.getInstance().getString("TLabelScaleController.Sterownik_jest_w_trakcie_wykonywania_zadania"));
		}

		if (devicesToWork.length == 0) {
			throw new ELabelScaleException(Messages.getInstance().getString("TLabelScaleController.Brak_wag_do_wykonania_eksportu"));
		}

		// Every ID must be a key of hDevices. The first unknown ID is appended to the error
		// message, and nothing is started.
		throwIfBadID(devicesToWork);

		// The state is set before the thread starts, so getCurrentState reports running as soon as
		// startExport returns.
		if (singleAction) {
			setCurrentState(EState.st_RunningSingle);
		}
		else {
			setCurrentState(EState.st_RunningContinous);
		}
		runnable = new TRunnableThreadA(devicesToWork, exportType, singleAction, secToWait);

		// The thread is not kept or joined. It ends when run returns.
		Thread t = new Thread(runnable, "TLabelScaleController");
		t.start();
	}

	private void throwIfBadID(int[] devsToWork) throws ELabelScaleException {

		for (int id : devsToWork) {
			if (!hDevices.containsKey(id)) {
				throw new ELabelScaleException(Messages.getInstance().getString("TLabelScaleController.Nieprawidlowe_ID_urzadzenia") + id);
			}
		}
	}

	/**
	 * Polls every 50 ms until a progress listener is registered or the time runs out. For example,
	 * 500 ms allows about ten checks, and then the run goes ahead without a listener.
	 */
	private void waitForUi(int maxWaitMs) {

		long timeout = System.currentTimeMillis() + maxWaitMs;
		while (getProgressListener() == null) {
			TTools.sleep(50);
			if (System.currentTimeMillis() >= timeout)
				break;
		}
	}

	@Override
	public String[] getAvailableDevices() {

		// Lists the six built-in class names, with the same spelling as the branches of
		// createDevice and TLabelScaleFactory.getDeviceName.
		String[] result = new String[6];
		result[0] = "pl.com.galnolix.labelscale.TLabelScale_CASCL5000";
		result[1] = "pl.com.galnolix.labelscale.TLabelScale_DibalK";
		result[2] = "pl.com.galnolix.labelscale.TLabelScale_Dibal500";
		result[3] = "pl.com.galnolix.labelscale.TLabelScale_DigiSM";
		result[4] = "pl.com.galnolix.labelscale.TLabelScale_Elzab";
		result[5] = "pl.com.galnolix.labelscale.TLabelScale_MedesaBasic";

		return result;
	}

	@Override
	public ILabelScale createDevice(String className) throws InstantiationException, IllegalAccessException, ClassNotFoundException {

		ILabelScale result = null;

		// Known names are constructed directly. Any other name is loaded through the system class
		// loader and needs an accessible no-argument constructor and the ILabelScale type, or the
		// instantiation or the cast fails.
		if (className.equals("pl.com.galnolix.labelscale.TLabelScale_CASCL5000")) {
			result = new TLabelScale_CASCL5000();
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_DibalK")) {
			result = new TLabelScale_DibalK();
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_Dibal500")) {
			result = new TLabelScale_Dibal500();
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_DigiSM")) {
			result = new TLabelScale_DigiSM();
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_Elzab")) {
			result = new TLabelScale_Elzab();
		}
		else if (className.equals("pl.com.galnolix.labelscale.TLabelScale_MedesaBasic")) {
			result = new TLabelScale_MedesaBasic();
		}
		else {
			ClassLoader loader = ClassLoader.getSystemClassLoader();
			result = (ILabelScale) loader.loadClass(className).newInstance();
		}

		return result;
	}

	@Override
	public int getInstanceMaxCount(String className) {

		// Returns the same limit for every class name, including unknown ones.
		return 999;
	}

	@Override
	public void setDeviceTools(ILabelScale device) throws IConfigurableDeviceBase.EDeviceBase {

		// Each device gets the shared config section, data source and journal, plus its own
		// working directory. An ELabelScaleException is wrapped, so callers see only EDeviceBase.
		try {
			device.setTools(cfgSection, dataSource, getDeviceWorkingDir(device.getId()), log);
		}
		catch (ELabelScaleException ex) {
			throw new IConfigurableDeviceBase.EDeviceBase(ex.getMessage(), ex);
		}
	}

	@Override
	public AbstractDeviceController<ILabelScale> getDeviceController() {
		return this;
	}

	private synchronized void setCurrentState(EState newState) {
		// The listener is called only on an actual change, and it runs while the controller lock
		// is held. A listener that blocks therefore also blocks getCurrentState and stop.
		if (stateListener != null && newState != currentState) {
			stateListener.notifyScaleControllerStateChanged(newState);
		}
		currentState = newState;
	}

	@Override
	public synchronized EState getCurrentState() {
		return currentState;
	}

	/**
	 * Runs one export job. A new instance is made for each startExport call and published in
	 * runnable, so stop can reach abort.
	 */
	private class TRunnableThreadA implements Runnable {

		private final int[] devicesId;
		private final EExportType exportType;
		private final boolean singleAction;
		private final int secsToWait;
		private volatile boolean isStopped = false;
		private volatile boolean isAborted = false;
		/**
		 * Holds the device whose export is in progress, so abort can forward to it.
		 */
		private volatile ILabelScale currentDevice = null;


		private TRunnableThreadA(int[] devicesId, EExportType exportType, boolean singleAction, final int secsToWait) {

			this.devicesId = devicesId;
			this.exportType = exportType;
			this.singleAction = singleAction;
			this.secsToWait = secsToWait;
			// Repeats the state that startExport has already set.
			setCurrentState(singleAction ? EState.st_RunningSingle : EState.st_RunningContinous);
		}

		@Override
		public void run() {

			// Single actions wait longer for a progress listener than continuous runs.
			if (singleAction) {
				waitForUi(3000);
			}
			else {
				waitForUi(500);
			}

			try {
				do {
					for (int id : devicesId) {
						// The abort flag is checked before each device. The return still passes
						// through the finally block.
						if (isAborted())
							return;
						// The device is looked up on each pass, so a device no longer in hDevices
						// is skipped.
						ILabelScale device = hDevices.get(id);
						if (device != null) {
							try {
								setCurrentDevice(device);
								
								// Records a monitoring event for the operation before exporting,
								// so the TMonLabelScaleOperationTypes fields must already be
								// initialized. A null exportType records no event but is still
								// passed to export.
								if (exportType != null) {
									switch (exportType) {
									case et_ClearAll:
										TFactoryMonitoring.sharedMonitoring.putEvent(
												TMonConstants.TMonModuleTypes.LabelScale,
												TLabelScaleFactory.TMonLabelScaleOperationTypes.ClearAll, "");
										break;
										case et_ClearPosProductExport:
										TFactoryMonitoring.sharedMonitoring.putEvent(
												TMonConstants.TMonModuleTypes.LabelScale,
												TLabelScaleFactory.TMonLabelScaleOperationTypes.ClearPosProductExport, "");
										break;
									case et_Exchange:
										TFactoryMonitoring.sharedMonitoring.putEvent(
												TMonConstants.TMonModuleTypes.LabelScale,
												TLabelScaleFactory.TMonLabelScaleOperationTypes.Exchange, "");
										break;
									case et_SendAll:
										TFactoryMonitoring.sharedMonitoring.putEvent(
												TMonConstants.TMonModuleTypes.LabelScale,
												TLabelScaleFactory.TMonLabelScaleOperationTypes.SendAll, "");
										break;
									case et_Update:
										TFactoryMonitoring.sharedMonitoring.putEvent(
												TMonConstants.TMonModuleTypes.LabelScale,
												TLabelScaleFactory.TMonLabelScaleOperationTypes.Update, "");
										break;
									}
								}
								device.export(exportType);
								setCurrentDevice(null);
							}
							catch (ELabelScaleException ex) {
								if (singleAction) {
									return;
								}
							}
						}
					}
					// Stop requests are checked between passes; an abort is also checked before each
					// device.
					if (isStopped() || isAborted() || singleAction) {
						return;
					}
					// The state is st_IdleContinous during the pause. With secsToWait 30, that is
					// up to thirty one-second sleeps, each preceded by a stop/abort check.
					if (!singleAction) {
						setCurrentState(EState.st_IdleContinous);
						waitSecs(secsToWait);
						setCurrentState(EState.st_RunningContinous);
					}
				} while (!isStopped() && !isAborted() && !singleAction);
			}
			finally {
				// Runs on every exit, including early returns and unchecked exceptions. runnable
				// is cleared before st_Idle is set, so startExport accepts a new job once the
				// state reads idle.
				runnable = null;
				setCurrentState(EState.st_Idle);
			}
		}

		private void waitSecs(int sec) {

			// A value of zero or less returns at once. Otherwise a stop or abort is noticed within
			// about one second.
			for (int i = 0; i < sec; i++) {
				if (isStopped() || isAborted()) {
					break;
				}
				TTools.sleep(1000);
			}
		}

		private synchronized void abort() {

			// Synchronized with setCurrentDevice, so the device aborted is the one recorded at
			// that moment. run and waitSecs then see the flag.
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
