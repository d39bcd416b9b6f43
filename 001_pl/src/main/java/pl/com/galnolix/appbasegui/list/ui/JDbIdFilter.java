/*
 * Answers containsId for a list of identifiers given at construction. It scans the list linearly
 * and reports a match when compareUdr returns 0.
 */
package pl.com.galnolix.appbasegui.list.ui;

import java.util.List;

import pl.com.galnolix.retail.databuffer.IDbIdDataFilter;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;

public class JDbIdFilter implements IDbIdDataFilter.IDbIdFilterContainer {
    private List<UdrIdentifier> ids = null;

    public JDbIdFilter(List<UdrIdentifier> ids) {
        this.ids = ids;
    }

    @Override
    public boolean containsId(UdrIdentifier id) {
        for (int i = 0 ; i < ids.size() ; i++) {
            try {
                // A comparison that throws UdrException counts as no match, and the scan moves on
                // to the next entry.
                if (ids.get(i).compareUdr(id) == 0) {
                    return true;
                }
            } catch (UdrException e) {
            }
        }
        return false;
    }
}
