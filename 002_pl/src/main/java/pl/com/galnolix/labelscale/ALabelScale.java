/*
 * Base for label-scale drivers. It holds the device id, the tools injected by setTools, and a
 * TLabelScaleConfigurable whose parameter map the subclass fills through setParams. It also acts
 * as its own progress listener, so driver code calls msgAdd, msgP and the like on itself. Each
 * such call is forwarded to the registered status listener when there is one, and all except msgP
 * and msgNotifyEnd are written to the event journal at FINE. abort() and start() set and clear a
 * volatile flag that subclasses poll through isAborted().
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

abstract class ALabelScale implements ILabelScale, 
        ILabelScaleProgressListener {
    
    /**
     * Becomes true once setTools has run; this class never resets it.
     */
    protected boolean isToolsSet = false;
    
    protected int deviceId = 0;
    protected ISIngleSectionConfigParams cfgSection = null;
    
    protected ILabelScaleDataSource dataSource = null;
    protected String workingDir = "";

    /* Progress listener */
    private ILabelScaleProgressListener ui = null;
    
    /**
     * Console journal used until setTools replaces it with the supplied one, so messages logged
     * earlier are not lost.
     */
    protected IEventJournal log = EventJournalFactory.createEventJournalConsole();

    protected final TLabelScaleConfigurable config;
    
    /**
     * Volatile and also accessed under the object lock, so an abort() from another thread is seen
     * by the next isAborted() poll.
     */
    private volatile boolean isAborted;

    /**
     * Building the configurable fills its parameters at once, which calls the abstract setParams
     * during construction, before any subclass constructor body has run. Implementations must
     * therefore not rely on subclass instance fields.
     */
    protected ALabelScale(String groupName,
            String deviceType, String displayModel,
            String iconPath) {

        config = new TLabelScaleConfigurable(groupName,
                deviceType, displayModel, iconPath);
        config.setParams();
    }

    @Override
    public void setTools(ISIngleSectionConfigParams cfgSection, 
            ILabelScaleDataSource dataSource,
            String workingDir,
            IEventJournal eventJournal) {
        
        this.cfgSection = cfgSection;
        
        this.dataSource = dataSource;
        this.workingDir = workingDir;
        this.log = eventJournal;
        
        this.isToolsSet = true;
    }

    @Override
    public synchronized void setStatusListener(ILabelScaleProgressListener aUI) {
        this.ui = aUI;
    }

    @Override
    public int getId() {
        return this.deviceId;
    }

    @Override
    public void setId(int id) {
        this.deviceId = id;
    }

    @Override
    public IConfigurableDevice getConfigurable() {
        return this.config;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void start() throws IConfigurableDeviceBase.EDeviceBase {
        // Each start clears any earlier abort, so an abort() issued before start has no effect on
        // the new run.
        this.clearAbort();
    }

    private synchronized void clearAbort() {
        this.isAborted = false;
    }

    @Override
    public synchronized void abort() {
        this.isAborted = true;
    }

    protected synchronized boolean isAborted() {
        return this.isAborted;
    }

    protected abstract void setParams(
            HashMap<String, ISingleParamDef> params);

    /**
     * Every msg method is synchronized on this object, so messages from several threads reach the
     * listener and the journal one at a time. A null listener just skips forwarding. The state
     * name, formatted by TTools.strMinMax(..., 12, 12, ' '), is put in front of the logged text.
     */
    @Override
    public synchronized void msgAdd(String aMsg, LPVState aState) {
        if (this.ui != null) {
            this.ui.msgAdd(aMsg, aState);
        }
        this.log.logEvent(Level.FINE, 
                TTools.strMinMax(aState.toString(),
                        12, 12, ' ') + aMsg);
    }

    @Override
    public synchronized void msgAdd(String aMsg, LPVState aState, int aMaxValue) {
        if (this.ui != null) {
            this.ui.msgAdd(aMsg, aState, aMaxValue);
        }
        this.log.logEvent(Level.FINE, 
                TTools.strMinMax(aState.toString(),
                        12, 12, ' ') + aMsg);
    }

    @Override
    public synchronized void msgP(int aValue) {
        if (this.ui != null) {
            this.ui.msgP(aValue);
        }
    }

    @Override
    public synchronized void msgS(LPVState aState) {
        if (this.ui != null) {
            this.ui.msgS(aState);
        }
        this.log.logEvent(Level.FINE, 
                TTools.strMinMax(aState.toString(),
                        12, 12, ' '));
    }
    
    @Override
    public synchronized void msgU(String aMsg, LPVState aState) {
        if (this.ui != null) {
            this.ui.msgU(aMsg, aState);
        }
        this.log.logEvent(Level.FINE, 
                TTools.strMinMax(aState.toString(),
                        12, 12, ' ') + aMsg);
    }

    @Override
    public synchronized void msgNotifyError(String aMsg, Throwable aE) {
        if (this.ui != null) {
            this.ui.msgNotifyError(aMsg, aE);
        }
        this.log.logEvent(Level.FINE, aMsg, aE);
    }

    @Override
    public synchronized void msgNotifyEnd() {
        if (this.ui != null) {
            this.ui.msgNotifyEnd();
        }
    }

    /**
     * Links the configurable framework to this scale: its setParams hands the inherited params map
     * to the outer setParams.
     */
    protected class TLabelScaleConfigurable
            extends AbstractConfigurableDevice {

        public TLabelScaleConfigurable(String groupName,
                String deviceType, String displayModel,
                String iconPath) {
            super(groupName, deviceType, displayModel, iconPath);
        }

        @Override
        public void setParams() {
            ALabelScale.this.setParams(this.params);
        }
    }    
}
