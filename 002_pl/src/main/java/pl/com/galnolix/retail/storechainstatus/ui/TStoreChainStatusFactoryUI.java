/*
 * A single static helper that builds the status filter editor from the supplied toolkit, icons,
 * keys, sort flag and current selections.
 */
package pl.com.galnolix.retail.storechainstatus.ui;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.storechainstatus.TSCStatusFilter;

public class TStoreChainStatusFactoryUI {

    public static TVEFiltrStatus createFiltrStatus(IUiToolkit uiToolkit, IVirtualIcon acceptIcon,
            IVirtualIcon cancelIcon, IVirtualKey acceptKey, IVirtualKey cancelKey, IVirtualIcon sortIcon,
            boolean sortAscending, String[] tabDescription, String[] selectedTypeGroup, TSCStatusFilter selectedStatus) {
        
        // The constructor takes sortIcon before the two keys, so the arguments are reordered here
        // relative to this method's own parameter list.
        return new TVEFiltrStatus(uiToolkit, acceptIcon, cancelIcon, sortIcon, acceptKey, cancelKey, sortAscending,
                tabDescription, selectedTypeGroup, selectedStatus);
    }

}
