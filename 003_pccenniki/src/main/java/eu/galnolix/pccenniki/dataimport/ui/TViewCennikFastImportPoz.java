/*
 * A table view of import positions for the basic price list type, with its own column layout. The
 * layout is icon, number, shop name and goods columns, then flag and order columns at
 * headquarters, then the open-price column, prices and status. Its flag id list decides which
 * column headers open the edit context menu.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;

public class TViewCennikFastImportPoz extends TViewCennikImportPoz {

    private static final long serialVersionUID = 1L;

    public TViewCennikFastImportPoz() {
        super(TCennikImportFormat.TypCennika.PODSTAWOWY);
    }

    @Override
    public void loadDefaultColumnSettings() {
        TColumnParams p = setIconColumnParams();
        setNumberColumnParams();
        setColumnParams("sklep.nazwa");
        setTowarColumnParams(p, true);

        // At headquarters only, flags, order status and the accept-until date are added with true
        // as the third argument, the slot that cku receives the editable flag through.
        if (getApp().isCentrala()) {
            setColumnParams("aktywnyAsBoolean", false, true);
            setColumnParams("blokCenyZakAsBoolean", false, true);
            setColumnParams("blokCenSpAsBoolean", false, true);
            setColumnParams("blokDostAsBoolean", false, true);
            setColumnParams("blokZmianAsBoolean", false, true);
            setColumnParams("statusZamAsEnum", false, true);
            setColumnParams("doKiedyPrzyjecie", false, true);
        }

        // p is reused so the narrow width applies only to the open-price column.
        p = setColumnParams("narzCenaOtwartaAsEnum", false, true);
        p.setWidth(40);

        setCenyColumnParams(true);

        setColumnParams("statusAsEnum");
        setColumnParams("statusOpis");
    }

    @Override
    public int getViewId() {
        return 59;
    }

    @Override
    protected Object[] getFlagiPropertyIds() {
        // Outside headquarters no flag ids are given. At headquarters all five flag columns
        // qualify for the header edit menu, against two in the parent.
        if (getApp().isCentrala()) {
            return new Object[]{"aktywnyAsBoolean",
                "blokCenSpAsBoolean",
                "blokCenyZakAsBoolean",
                "blokDostAsBoolean",
                "blokZmianAsBoolean"};
        } else {
            return null;
        }
    }
}
