/*
 * Data source for a dynamic table that reports a count, can be disposed, and reloads over a
 * from/to date range. The reload also takes two string parameters, a progress listener and an
 * immediate flag.
 */
package pl.com.galnolix.appbasegui;

import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.udr.UdrDataSourceDynamicTable;
import pl.com.galnolix.utilities.datetime.IDateTime;

public interface IDocumentList extends UdrDataSourceDynamicTable {

    int getCount();

    void reload(IDateTime fromdate, IDateTime todate, String param0,
	    String param1, ProgressListener progressListener,
	    boolean immediately) throws EVisualEditingException;

    void dispose();

}
