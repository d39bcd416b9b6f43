package pl.com.galnolix.labelscale;

import pl.com.galnolix.configurable.AbstractDeviceController;

public interface ILabelScaleController {

    /**
     * Continuous states cover repeated runs; st_StoppingContinous lasts until the running cycle
     * ends.
     */
    public static enum EState {
        st_Idle,
        st_IdleContinous,
        st_RunningContinous,
        st_RunningSingle,
        st_StoppingContinous
    }

    /**
     * In TExpBuf, et_SendAll, et_Update and et_ClearAll build export buffers; any other type
     * leaves the buffer empty.
     */
    public static enum EExportType {
        et_SendAll,
        et_Exchange,
        et_Update,
        et_ClearAll,
        et_ClearPosProductExport
    }

    AbstractDeviceController<ILabelScale> getDeviceController();

    void registerProgressListener(ILabelScaleProgressListener aProgressListener);

    void registerStateListener(ILabelScaleStateListener listener);
    
    /**
     * Uruchamia sterownik dla wszystkich wag etykietujących.
     * 
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    void start() throws ELabelScaleException;
    
    /**
     * Uruchamia sterownik dla wybranej wagi.
     * 
     * @param aDeviceId
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    void start(int aDeviceId) throws ELabelScaleException;
    
    /**
     * Zatrzymuje sterownik urządzeń etykietujących.
     */
    void stop(boolean aImmediately);
    
    /**
     * Eksportuje dane.
     * @param aDevicesId
     * @param aExportType
     * @throws pl.com.galnolix.labelscale.ELabelScaleException
     */
    void export(int[] aDevicesId, EExportType aExportType)
            throws ELabelScaleException;
    
    /**
     * Reports the controller-wide state, not the state of a single device.
     */
    EState getCurrentState();
}
