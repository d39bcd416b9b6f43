/*
 * Test driver with no parameters whose export contacts no device. It only sends a scripted run of
 * progress messages to exercise the controller and listener: four states, fifteen numbered
 * messages spaced 200 ms apart, state changes on the last message, an update, and a percent bar.
 */
package pl.com.galnolix.labelscale;

import java.util.HashMap;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.stela.tools.TTools;

// Przykładowy sterownik do testów
class TLabelScale_Test extends ALabelScale implements ILabelScale {

    TLabelScale_Test() {
        super("pl.com.galnolix.labelscale.TLabelScale_Test",
                "Próbny sterownik do sprawdzenia pracy TLabelScaleController",
                "Testowa", "LS_Test");
    }

    @Override
    public void setParams(HashMap<String, ISingleParamDef> params) {

    }

    @Override
    public void export(ILabelScaleController.EExportType exportType) throws ELabelScaleException {
        msgAdd("Komunikat progresowy", ILabelScaleProgressListener.LPVState.LPV_Ok);
        msgAdd("Komunikat progresowy", ILabelScaleProgressListener.LPVState.LPV_Error);
        msgAdd("Komunikat progresowy", ILabelScaleProgressListener.LPVState.LPV_Warning);
        msgAdd("Komunikat progresowy", ILabelScaleProgressListener.LPVState.LPV_Value);

        // Runs fifteen times (1 to 15), so with the 200 ms pauses the loop takes about three
        // seconds.
        for (int cnt = 1; cnt < 16; cnt++) {
            TTools.sleep(200);
            msgAdd("Komunikat nr " + cnt, ILabelScaleProgressListener.LPVState.LPV_Ok);

        }
        msgS(ILabelScaleProgressListener.LPVState.LPV_Error);
        msgS(ILabelScaleProgressListener.LPVState.LPV_Warning);
        msgS(ILabelScaleProgressListener.LPVState.LPV_None);

        msgU("Nowy komunikat", ILabelScaleProgressListener.LPVState.LPV_Ok);
        // Sends a progress value before any percent message has set a total.
        msgP(123);

        // Sets a total of 200, after which values up to 215 are passed, beyond that total.
        msgAdd("Postęp transmisji", ILabelScaleProgressListener.LPVState.LPV_Percent, 200);
        msgP(124);
        msgP(132);
        msgP(200);
        msgP(215);

        msgS(ILabelScaleProgressListener.LPVState.LPV_Ok);

        return;
    }

}
