/*
 * Skeleton label-scale driver that registers one yes/no parameter, default false, under its enum
 * name and leaves export and dispose empty, so running it sends nothing and reports no progress.
 */
package pl.com.galnolix.labelscale;

import java.util.HashMap;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

class TLabelScale_Template extends ALabelScale implements ILabelScale {

    private enum EParams {

        SampleParam
    }

    TLabelScale_Template() {
        super("pl.com.galnolix.labelscale.TLabelScaleTemplate",
                "Wzorzec projektowy do tworzenia sterowników wag",
                "Wzorzec projektowy wag",
                "LS_Template");
    }

    @Override
    public void setParams(HashMap<String, ISingleParamDef> params) {
        ISingleParamDef sampleParam = SingleParamDefFactory.createSingleParamDefYesNo(
                EParams.SampleParam.toString(), "Przykładowy parametr", false);
        params.put(sampleParam.getShortName(), sampleParam);
    }

    @Override
    public void dispose() {
    }

    /**
     * Returns without contacting any device or calling the progress listener.
     */
    @Override
    public void export(ILabelScaleController.EExportType exportType) throws ELabelScaleException {
        //Tutaj musimy wiedzieć co to jest eksport
    }

}
