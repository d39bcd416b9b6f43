/*
 * Minimal record held in a buffer: its identifier, last update time and active flag.
 */
package pl.com.galnolix.appbasegui.list;

import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IBufferData {

    public UdrIdentifier getId();

    public IDateTime getLastUpdate();

    public boolean isActive();
}
