/*
 * Exposes a string array as an enum value list, and returns an empty string instead of throwing
 * for indexes outside the array.
 */
package pl.com.galnolix.retail.enumproperty;

public class TStringTabValueList implements IEnumValueList {

    private String[] locTab;

    @Override
    public int getCount() {
        return locTab.length;
    }

    /**
     * {@inheritDoc}
     *
     * @param i
     * @return
     */
    @Override
    public String getValueAt(int i) {
        if (i >= 0 && i < locTab.length) {
            return locTab[i];
        } else {
            return "";
        }
    }

    public TStringTabValueList() {
        locTab = new String[0];
    }

    public TStringTabValueList(String[] locTab) {
        // The array is kept by reference, so later changes to it show through getCount and
        // getValueAt.
        this.locTab = locTab;
    }
}
