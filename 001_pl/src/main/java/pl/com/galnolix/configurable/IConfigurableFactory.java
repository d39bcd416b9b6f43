/*
 * Lists selectable modules and configures one, chosen by UdrIdentifier, through an editor.
 */
package pl.com.galnolix.configurable;

import pl.com.galnolix.udr.UdrIdentifier;

public interface IConfigurableFactory
{
    ISelector.ISelectionItem[] getSupportedModules();

    boolean configure( UdrIdentifier moduleId, IConfigEditor editor ) throws Exception;

}
