package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;

import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;

class TDeviceSpoof implements IStocktakingDevice {

    protected ArrayList<ISingleParamDef> params;

    protected TDeviceSpoof() {
	params = new ArrayList<ISingleParamDef>();
    }

    @Override
    public void exportProducts(final IStocktakingExportData stocktakingExportData) {
    }

    @Override
    public IDocumentEdiData importStocks() {
	return new TStocktakingImportDocEdi();
    }

    @Override
    public String getDeviceManufacturer() {
	return "Unknown";
    }

    @Override
    public String getDeviceName() {
	return "Spoof";
    }

    @Override
    public TStocktakingDeviceFactory.StocktakingDevice getDeviceType() {
	return TStocktakingDeviceFactory.StocktakingDevice.StocktakingDeviceSpoof;
    }

    @Override
    public String getDeviceVersion() {
	return "1.00";
    }

    /**
     * The editor works on duplicates, so cancelling (false) leaves params untouched; only on true
     * are they replaced with the edited copies.
     */
    @Override
    public boolean configure(IConfigEditor aConfigEditor) throws Exception {
	ISingleParamDef[] copyOfParams = new ISingleParamDef[params.size()];
	for(int i=0; i<params.size(); i++) copyOfParams[i] = params.get(i).duplicate();
	boolean result = aConfigEditor.editConfig(copyOfParams);

	if (result) {
	    params.clear();
	    for(int i=0; i<copyOfParams.length; i++) params.add(copyOfParams[i]);
	}


	return result;
    }

    @Override
    public String getName() {
	return TStocktakingDeviceFactory.StocktakingDevice.StocktakingDeviceSpoof.name();
    }

    @Override
    public boolean isProductNameSupported() {
	return false;
    }

    @Override
    public boolean isProductPriceSupported() {
	return false;
    }

    @Override
    public boolean showProgresWindow() {
	return false;
    }
}
