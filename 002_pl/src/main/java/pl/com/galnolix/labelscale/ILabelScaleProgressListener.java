/*
 * Progress callbacks a driver sends to a UI: messages carrying an LPVState, progress values
 * through msgP, state updates, error notices and an end notice.
 */
package pl.com.galnolix.labelscale;

public interface ILabelScaleProgressListener {

    public enum LPVState {
        LPV_Ok,
        LPV_Error,
        LPV_Warning,
        LPV_Percent,
        LPV_Value,
        LPV_None
    }

    void msgNotifyError(String aMsg, Throwable aE);

    void msgNotifyEnd();

    void msgAdd(String aMsg, LPVState aState);

    void msgAdd(String aMsg, LPVState aState, int aMaxValue);

    void msgP(int aValue);

    void msgS(LPVState aState);
    
    void msgU(String aMsg, LPVState aState);
}
