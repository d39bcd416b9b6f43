package pl.com.galnolix.labelscale;

import java.util.HashMap;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.SingleParamDefFactory;

/**
 * Wzorzec sterownika wagi
 *
 */
class TLabelScale_Template extends ALabelScale implements	ILabelScale {

	/**
	 * Parametry konfiguracji wagi.
	 *
	 */
	private enum EParams {
		SampleParam
	}

	/**
	 * Tworzy sterownik wagi.
	 */
	TLabelScale_Template() {
		// The identifier string differs from this class's canonical name, which includes an
		// underscore.
		super(
				"pl.com.galnolix.labelscale.TLabelScaleTemplate"
				, Messages.getInstance().getString("TLabelScale_Template.Wzorzec_projektowy_do_tworzenia_sterownikow_wag")  
				, Messages.getInstance().getString("TLabelScale_Template.Wzorzec_projetowy_wag")
				, "LS_Template");
	}

	/**
	 * Every parameter must be stored under its short name, because it is read back by that name.
	 */
	@Override
	public void setParams(HashMap<String, ISingleParamDef> list) {
		//TODO Dodaj tutaj parametry sterownika, ktore chcesz zamiescic na liscie parametrow.
		
		ISingleParamDef	param;
		param = SingleParamDefFactory.createSingleParamDefYesNo(
				  EParams.SampleParam.toString()
				, "Przyk\u0142adowy parametr"
				, false);
		list.put(param.getShortName(), param);
	}

	/**
	 * This does nothing and reports no progress, so any caller that waits for an end notice gets
	 * none from this driver.
	 */
	@Override
	public void export(ILabelScaleController.EExportType exportType) throws ELabelScaleException {
		//TODO Dodaj tutaj kod obslugi twojej wagi.
	}

	@Override
	public void dispose() {
	}


}
