/*
 * Stands in for a stocktaking device without contacting any hardware: export only closes the data,
 * and import returns an empty document. Configuration gives the editor duplicates of the
 * parameters and, only when the edit is confirmed, replaces the list with them, so a cancelled
 * edit leaves the originals unchanged.
 */
package pl.com.galnolix.retail.stocktaking;

import java.util.ArrayList;

import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.retail.documentimport.IDocumentEdiData;

class TDeviceSpoof implements IStocktakingDevice {

    /**
     * Starts empty; only configure replaces its contents.
     */
    protected ArrayList<ISingleParamDef> params = new ArrayList<>();

    // konstruktor
    protected TDeviceSpoof() {
    }

    @Override
    public void exportProducts(IStocktakingExportData data) {
        // nie wysy³aj nic, tylko zamknij dane
        if (data != null) {
            data.close();
        }
    }

    @Override
    public IDocumentEdiData importStocks() {
        // zwracam pusty zbiór danych
        return new TStocktakingImportDocEdi();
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
    public boolean configure(IConfigEditor editor) throws Exception {
        // wywo³anie edytora parametrów sterownika
        ISingleParamDef[] paramsCopy = new ISingleParamDef[params.size()];
        // The editor gets duplicates, so a cancelled edit leaves the stored parameters untouched.
        for (int i = 0; i < params.size(); i++) {
            paramsCopy[i] = params.get(i).duplicate();
        }
        // edytor modyfikuje kopie parametrów
        boolean resolution = editor.editConfig(paramsCopy);

        // zmiany zatwierdzone, zapamiêtujê zedytowane wartoœci
        if (resolution) {
            // On confirmation the edited copies replace the old entries, in the same order.
            params.clear();
            for (int i = 0; i < paramsCopy.length; i++) {
                params.add(paramsCopy[i]);
            }
        }

        return resolution;
    }

    @Override
    public String getName() {
        return TStocktakingDeviceFactory.StocktakingDevice.StocktakingDeviceSpoof.name();
    }
    @Override
    public boolean showProgresWindow() {
        return false;
    }
}
