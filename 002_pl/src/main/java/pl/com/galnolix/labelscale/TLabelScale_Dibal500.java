package pl.com.galnolix.labelscale;

import java.util.HashMap;

import pl.com.galnolix.configurable.ISingleParamDef;

/**
 * Sterownik wagi Dibal serii 500 - zastępczy: protokół tej wagi nie jest dostępny, więc sterownik
 * pozwala go wybrać i skonfigurować, a eksport kończy się błędem.
 */
class TLabelScale_Dibal500 extends ALabelScale implements ILabelScale {

	TLabelScale_Dibal500() {
		super("pl.com.galnolix.labelscale.TLabelScale_Dibal500"
				, "Sterownik wag Dibal serii 500 (protokół wagi niedostępny)"
				, "Dibal Seria 500"
				, "LS_Dibal500");
	}

	@Override
	public void setParams(HashMap<String, ISingleParamDef> list) {
	}

	@Override
	public void export(ILabelScaleController.EExportType exportType) throws ELabelScaleException {
		throw new ELabelScaleException("Eksport do wagi Dibal serii 500 nie jest dostępny");
	}

	@Override
	public void dispose() {
	}
}
