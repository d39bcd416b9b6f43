/*
 * Static factory that builds the monitoring browser and the monitoring configuration editor, both
 * as IVisualEditor objects the toolkit can show. The browser constructor is chosen by whether an
 * operation type is given. A failure to create the configuration editor is logged and reported to
 * the caller as a null result, not as an exception.
 */
package pl.com.galnolix.monitoring.ui;

import java.util.logging.Level;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.monitoring.EMonitoringException;
import pl.com.galnolix.monitoring.IMonDataSourceRW;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TMonParams;
import pl.com.galnolix.retail.operators.IOperatorTableView;

public class TFactoryMonitoringUi {

    /**
     * Tworzenie okna przeglądarki monitoringu; bez typu operacji
     * tworzona jest przeglądarka wszystkich operacji.
     */
    public static IVisualEditor createMonBrowser(IMonDataSourceRW aDS, IUiToolkit aUiToolkit, IMonTypeDef aIdnot, IOperatorTableView aVETurnOn, IVEMonBrowserConfig Icon) {
        // A null type selects the constructor without a type definition, which is the
        // all-operations browser described above; otherwise the browser is limited to aIdnot.
        if (aIdnot == null) {
            return new TVEMonBrowser(aDS, aUiToolkit, aVETurnOn, Icon);
        } else {
            return new TVEMonBrowser(aDS, aUiToolkit, aIdnot, aVETurnOn, Icon);
        }
    }

    /**
     * Tworzenie okna konfiguracji listy monitorowanych operacji
     *
     * @return okno konfiguracji lub null, gdy nie udało się go utworzyć
     */
    public static IVisualEditor createMonConfig(IMonTypeDef[] aOper, IUiToolkit aUiToolkit, TMonParams aSelTypes, IMonDataSourceRW aModel) {
        try {
            return new TVEMonConfig(aOper, aUiToolkit, aSelTypes, aModel);
        } catch (EMonitoringException ex) {
            // The EMonitoringException is logged at SEVERE with a localized message and then
            // dropped, so control reaches the null return below.
            aUiToolkit.getLog().logEvent(Level.SEVERE, Messages.getInstance().getString("TFactoryMonitoringUi.Niepowodzenie_podczas_tworzenia_okna_konfiguracji_monitoring"), ex);
        }
        return null;
    }
}
