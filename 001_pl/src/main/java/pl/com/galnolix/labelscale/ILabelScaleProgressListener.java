package pl.com.galnolix.labelscale;

/**
 * Interface do komunikacji z GUI dla procesów wymiany danych z wagą.
 */
public interface ILabelScaleProgressListener {

    /**
     * Message states. Percent and Value start a message that goes on to receive progress counts
     * through msgP.
     */
    public enum LPVState {

	LPV_Ok,
	LPV_Error,
	LPV_Warning,
	LPV_Percent,
	LPV_Value,
	LPV_None
    }

    public void msgNotifyError(String errText, Throwable th);

    public void msgAdd(String title, LPVState msgState);

    public void msgAdd(String title, LPVState msgState, int countMax);

    public void msgP(int count);

    public void msgS(LPVState msgState);

    public void msgU(String title, LPVState msgState);

}
