/*
 * Public factory that hides the package-private editor implementation from callers of this
 * package.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.client.IPetrolClientService;

public class TFactoryPetrolVisual {

    public static IVPetrolDispensersEditor createVisualEditor(IPetrolClientService aPetrolClient,
            IPetrolUiToolkit aUIUtils,
            IEventJournal aEventJournal,
            ISIngleSectionConfigParams aConfigParams,
            boolean aEditable,
            String aCaption) {

        // Passes every argument unchanged to TVPetrolDispensersEditor.getInstance and returns what
        // it gives, typed as the interface.
        IVPetrolDispensersEditor result = TVPetrolDispensersEditor.getInstance(aPetrolClient, aUIUtils,
                aEventJournal, aConfigParams, aEditable, aCaption);
        return result;
    }

}
