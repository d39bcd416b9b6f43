/*
 * A verification-stage view of import positions whose columns mirror the fast-import view, with
 * every argument set to false. The goods columns are redefined here as information only. The
 * margin column follows a configuration parameter, and the verification columns come last. Flag
 * columns are rebuilt without the parent's headquarters check, so the headquarters test in
 * loadDefaultColumnSettings decides whether they appear.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.ui.Table;

import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pcmwin.TPCMKonfigParam;

public class TViewCennikFastImportPozWeryfikacja extends TViewCennikImportPozWeryfikacja {

    private static final long serialVersionUID = 1L;

    public TViewCennikFastImportPozWeryfikacja(TCennikImportFormat.TypCennika typCennika) {
        super(typCennika);
    }

    @Override
    public void loadDefaultColumnSettings() {

        TColumnParams p = setIconColumnParams();
        setNumberColumnParams();
        setColumnParams("sklep.nazwa");
        // false keeps cku read-only here, unlike the fast-import view, which passes true.
        setTowarColumnParams(p, false);

        if (getApp().isCentrala()) {
            // This override has no headquarters check of its own, so this if decides whether flag
            // columns exist at all.
            setFlagiColumnParams(false);
            p = setColumnParams("statusZamAsEnum", false, false);
            p.setWidth(120);
            p = setColumnParams("doKiedyPrzyjecie", false, false);
            p.setWidth(100);
        }
        p = setColumnParams("narzCenaOtwartaAsEnum", false, false);
        p.setWidth(40);

        setCenyColumnParams(false);
                
        // The margin column follows pcmparRachunekMarzy: 0 selects marzaW100 and any other value
        // selects marzaOd100. Both get the same header, so users see one "Marża" column either
        // way.
        TPCMKonfigParam pcmKonfig = new TPCMKonfigParam(getDb());

        if (pcmKonfig.getParamAsShort(TPCMKonfigParam.TPCMParam.pcmparRachunekMarzy) == 0) {
            setColumnParams("marzaW100").setSortable(false).setHeader("Marża");
        } else {
            setColumnParams("marzaOd100").setSortable(false).setHeader("Marża");

        }

        setWeryfikacjaColumnParams();
    }

    @Override
    public int getViewId() {
        return 61;
    }

    @Override
    protected void setTowarColumnParams(TColumnParams p, boolean editable) {
        // The returned params are collected so the loop below can strip filtering and sorting from
        // all ten columns in one pass.
        TColumnParams[] columns = new TColumnParams[]{
            setColumnParams("towar.nazwa"),
            setColumnParams("towar.skrot").setCollapsed(true),
            setColumnParams("towar.jm.nazwa", true, false, Table.Align.CENTER),
            setColumnParams("towar.stawkaVat", false, false, Table.Align.CENTER),
            setColumnParams("towar.cenaEw", true),
            setColumnParams("towar.cenaDetBrutto", true),
            setColumnParams("towar.cenaHurtBrutto", true),
            setColumnParams("towar.cenaNocBrutto", true),
            setColumnParams("towar.asort.nazwa", true),
            setColumnParams("towar.producent.nazwa", true)
        };
        // Kolumny poza ceną ku są traktowane jako informacyjne, bez filtrowania i sortowania;
        // cena ku zachowuje sortowanie

        for (TColumnParams par : columns) {
            par.setFilterable(false).setSortable(false).setSorted(false); //usuwam filtry i sortowanie
        }

        if (getApp().isCentrala()) {
            setColumnParams("towar.aktywnyAsBoolean", true).setFilterable(false).setSortable(false).setSortable(false);
        }

        // cku is configured after the loop, so it is the one goods-related column that keeps
        // sorting, ascending by default.
        setColumnParams("cku", false, editable).setSortable(true).setSortedAscending(true);
    }

    @Override
    protected void setFlagiColumnParams(boolean editable) {
        // Only the purchase and special price blocks follow the editable argument; the other three
        // flags are always passed false.
        setColumnParams("blokCenyZakAsBoolean", false, editable);
        setColumnParams("blokCenSpAsBoolean", false, editable);
        setColumnParams("aktywnyAsBoolean", false, false);
        setColumnParams("blokDostAsBoolean", false, false);
        setColumnParams("blokZmianAsBoolean", false, false);
    }
}
