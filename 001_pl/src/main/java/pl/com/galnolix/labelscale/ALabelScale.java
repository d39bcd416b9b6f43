/*
 * Provides the common base for label-scale drivers. It keeps the tools passed to setTools, a
 * device id, an abort flag and a configuration object, and leaves setParams and export to
 * subclasses. The constructor builds a TLabelScaleConfigurable whose setParams calls back into the
 * subclass's setParams, so parameters are defined during construction. It is also a progress
 * listener: each message method forwards to the listener from setStatusListener when one is set,
 * and most also write to the event journal.
 */
package pl.com.galnolix.labelscale;

import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.configurable.AbstractConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDevice;
import pl.com.galnolix.configurable.IConfigurableDeviceBase;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;

abstract class ALabelScale implements ILabelScale, ILabelScaleProgressListener {

    /**
     * Set to true by setTools and never reset here, so subclasses can tell whether cfgSection,
     * properties, dataSource and workingDir have been supplied.
     */
    protected boolean isToolsSet = false;
    protected int deviceId = 0;
    protected ISIngleSectionConfigParams cfgSection = null;
    protected ILabelScaleProperties properties = null;
    protected ILabelScaleDataSource dataSource = null;
    protected String workingDir = "";
    private ILabelScaleProgressListener ui = null;
    /**
     * Starts as a console journal so the message methods can log before setTools, which replaces
     * it with the journal it is given.
     */
    protected IEventJournal log = EventJournalFactory.createEventJournalConsole();
    protected final TLabelScaleConfigurable config;
    /**
     * Volatile and also accessed under the object lock: abort sets it, start clears it, and
     * subclasses poll it through isAborted.
     */
    private volatile boolean isAborted;

    protected ALabelScale(String deviceName, String deviceType, String deviceDescription, String deviceFamily) {

	// utworzenie obiektu współpracującego z plikiem konfiguracyjnym
	config = new TLabelScaleConfigurable(deviceName, deviceType, deviceDescription, deviceFamily);
	// Runs the subclass's setParams while this constructor is still running, before the subclass's
	// field initializers and constructor body, so an implementation can rely only on state that
	// already exists then.
	config.setParams();
    }

    //------------------------------------------------------------------------------------
    // ILabelScale
    //------------------------------------------------------------------------------------
    @Override
    public void setTools(ISIngleSectionConfigParams cfgSection, ILabelScaleProperties properties,
	    ILabelScaleDataSource dataSource,
	    String workingDir, IEventJournal journal) {
	this.cfgSection = cfgSection;
	this.properties = properties;
	this.dataSource = dataSource;
	this.workingDir = workingDir;
	this.log = journal;
	isToolsSet = true;
    }

    /**
     * Synchronized like the message methods, so the listener cannot be swapped while a message is
     * being forwarded.
     */
    @Override
    synchronized public void setStatusListener(ILabelScaleProgressListener ui) {
	this.ui = ui;
    }

    @Override
    public int getId() {
	return deviceId;
    }

    @Override
    public void setId(int id) {
	this.deviceId = id;
    }

    @Override
    public IConfigurableDevice getConfigurable() {
	return config;
    }

    @Override
    public void dispose() {
    }

    @Override
    synchronized public void abort() {
	isAborted = true;
    }

    synchronized protected boolean isAborted() {
	return isAborted;
    }

    synchronized private void clearAbort() {
	isAborted = false;
    }

    @Override
    public void start() throws IConfigurableDeviceBase.EDeviceBase {
	// Clears an abort left from an earlier run, so only an abort issued after start stops this
	// one.
	clearAbort();
    }

    /**
     * Właściwa klasa odpowiedzialna za konfigurację
     */
    protected class TLabelScaleConfigurable extends AbstractConfigurableDevice {

	public TLabelScaleConfigurable(String type, String description, String family, String scaleMarkName) {
	    super(type, description, family, scaleMarkName);
	}

	@Override
	public void setParams() {
	    // Hands the parameter map inherited from AbstractConfigurableDevice to the outer instance,
	    // where each scale subclass fills it with its own definitions.
	    ALabelScale.this.setParams(this.params);
	}

    }

    // Definicja funkcji ustawiającej parametry
    protected abstract void setParams(HashMap<String, ISingleParamDef> params);

    //------------------------------------------------------------------------------------------
    // ILabelScaleProgressListener
    //------------------------------------------------------------------------------------------
    /**
     * Funkcja informująca o błędzie
     *
     * @param msg wiadomość
     * @param th wyjątek któy wystąpił
     */
    @Override
    synchronized public void msgNotifyError(String msg, Throwable th) {
	// The listener is optional; without one the error only reaches the journal.
	if (ui != null) {
	    ui.msgNotifyError(msg, th);
	}
	log.logEvent(Level.FINE, msg, th);
    }

    /**
     * Dodanie wiadomości do aktualnego PV
     *
     * @param msg treść wiadomości
     * @param msgState stan wiadomości
     */
    @Override
    public synchronized void msgAdd(String msg, LPVState msgState) {
	if (ui != null) {
	    ui.msgAdd(msg, msgState);
	}
	// Logged at FINE as the state name, passed through TTools.strMinMax with 12, 12 and a space,
	// followed by the message text.
	log.logEvent(Level.FINE, TTools.strMinMax(msgState.toString(), 12, 12, ' ') + msg);
    }

    /**
     * Utworzenie nowego PV i dodanie wiadomości
     *
     * @param title tytuł wiadomości
     * @param msgState stan wiadomości
     * @param countMax maksymalna wartość postępu
     */
    @Override
    public synchronized void msgAdd(String title, LPVState msgState, int countMax) {
	if (ui != null) {
	    ui.msgAdd(title, msgState, countMax);
	}
	log.logEvent(Level.FINE, TTools.strMinMax(msgState.toString(), 12, 12, ' ') + title);
    }

    /**
     * Ustawienie pozycji progressu w aktualnym PV
     *
     * @param count pozycja postępu
     */
    @Override
    public synchronized void msgP(int count) {
	// Progress positions are only forwarded and never written to the journal.
	if (ui != null) {
	    ui.msgP(count);
	}
    }

    /**
     * Zmiana statusu aktualnej wiadomości w PV
     *
     * @param msgState stan wiadomości
     */
    @Override
    public synchronized void msgS(LPVState msgState) {
	if (ui != null) {
	    ui.msgS(msgState);
	}
	log.logEvent(Level.FINE, TTools.strMinMax(msgState.toString(), 12, 12, ' '));
    }

    /**
     * Aktualizacja aktualnej wiadomości w PV
     *
     * @param title tytuł wiadomości
     * @param msgState stan wiadomości
     */
    @Override
    public synchronized void msgU(String title, LPVState msgState) {
	if (ui != null) {
	    ui.msgU(title, msgState);
	}
	log.logEvent(Level.FINE, TTools.strMinMax(msgState.toString(), 12, 12, ' ') + title);
    }

}
