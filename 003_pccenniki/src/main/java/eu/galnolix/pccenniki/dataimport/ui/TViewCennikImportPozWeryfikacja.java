/*
 * Shows the imported price-list positions read-only, with no row selection, as the result of a
 * verification run. Each row's icon is active when its verification status is in an accepted set.
 * That set grows when the two flags are set, so they should be set before rows are drawn. The
 * shops cell shows one shop inline and several behind a popup link, escaping each name before it
 * goes into HTML.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.server.Resource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.PopupView;

import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

public class TViewCennikImportPozWeryfikacja extends TViewCennikImportPoz {
    private static final long serialVersionUID = 1L;
    /**
     * When true, NIE_W_EDYCJI also counts as an accepted status for the row icon.
     */
    protected boolean przejmijDoEdycji = false;
    /**
     * When true, NIEPRZYDZIELONY also counts as an accepted status for the row icon.
     */
    protected boolean przydzielDoSklepow = false;

    public TViewCennikImportPozWeryfikacja(TCennikImportFormat.TypCennika typCennika) {
        super(typCennika);
        setOperationMode(IViewModule.OperationMode.VIEW_NO_SELECTION);
    }

    @Override
    protected Resource getItemIcon(Object ItemId) {
        // Expects the container item to be a TJPAItem wrapping a TCennikImportPoz; any other item
        // fails this cast.
        TCennikImportPoz t = (TCennikImportPoz) ((TJPAItem) getDataContainer().getItem(ItemId)).getEntity();

        List<TCennikImportPoz.TWeryfikacja> okValues = new ArrayList<TCennikImportPoz.TWeryfikacja>();
        okValues.add(TCennikImportPoz.TWeryfikacja.POPRAWNY);
        okValues.add(TCennikImportPoz.TWeryfikacja.ZAKTUALIZOWANY);
        okValues.add(TCennikImportPoz.TWeryfikacja.NIEZAKTUALIZOWANY);
        okValues.add(TCennikImportPoz.TWeryfikacja.WYCOFANY_ZE_SKLEPOW);
        okValues.add(TCennikImportPoz.TWeryfikacja.STAN_NIEZEROWY);

        // The list is rebuilt on every call, so flag changes take effect on the next redraw. For
        // example, a NIE_W_EDYCJI row gets the active icon only while przejmijDoEdycji is true.
        if(przejmijDoEdycji) okValues.add(TCennikImportPoz.TWeryfikacja.NIE_W_EDYCJI);
        if(przydzielDoSklepow) okValues.add(TCennikImportPoz.TWeryfikacja.NIEPRZYDZIELONY);

        Object[] okValuesA = okValues.toArray(new TCennikImportPoz.TWeryfikacja[0]);

        if(TObjectUtil.objectIn(t.getWeryfikacjaAsEnum(), okValuesA)){
            return this.getDefaultIconAktywny();
        } else {
            return this.getDefaultIconNieaktywny();
        }
    }

    @Override
    public void loadDefaultColumnSettings() {
        TAbstractViewModule.TColumnParams p = this.setIconColumnParams();
        this.setNumberColumnParams();
        this.setTowarColumnParams(p, false);
        this.setCenyColumnParams(false);
        // The flags column is added only for the PODSTAWOWY price-list type.
        if(typCennika.equals(TCennikImportFormat.TypCennika.PODSTAWOWY)){
            this.setFlagiColumnParams(false);
        }
        this.setWeryfikacjaColumnParams();
    }

    protected void setWeryfikacjaColumnParams(){
        this.setColumnParams("weryfikacjaAsEnum").setWidth(200).setCollapsed(false);
    }

    @Override
    protected Component createGeneralCellComponent(Object itemId, Object columnId) {
        if(columnId.equals("sklepy")){
            TCennikImportPoz cennikImportPoz =
                    (TCennikImportPoz) ((TJPAItem) getDataContainer().getItem(itemId)).getEntity();

            final String sklepy = cennikImportPoz.getSklepy();
            // A null shop list gives no component. An empty string still splits into one empty
            // entry, so it renders as an empty one-line label.
            String sklepyArr[] = sklepy == null ? null : this.getSklepyAsArray(sklepy);
            if(sklepyArr == null) return null;
            if(sklepyArr.length == 0) return null;
            if(sklepyArr.length == 1) return new Label("<span style='white-space: nowrap'>"+escapeHtml(sklepyArr[0])+"</span>", ContentMode.HTML);

            // Because this header is never empty, a break comes before every name. For example,
            // "A,B" renders as the header, then A and B on separate lines.
            String text = "Lista sklepów których dotyczy problem : ";
            for(String s : sklepyArr){
                if(!text.isEmpty()) text = text.concat("<br/>");
                text = text.concat(escapeHtml(s));
            }

            final String popupViewLinkText = "Pokaż";
            return new PopupView(popupViewLinkText , new Label(text, ContentMode.HTML));
        } else {
            return super.createGeneralCellComponent(itemId, columnId);
        }
    }

    /**
     * Replaces the five HTML-special characters so shop names cannot inject markup into the
     * HTML-mode labels; null becomes an empty string.
     */
    private static String escapeHtml(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Splits on commas without trimming, so surrounding spaces stay in each name. String.split
     * drops trailing empty entries, so "A,B," yields two names.
     */
    protected String[] getSklepyAsArray(final String sklepyAsString){
        String separator = ",";
        return sklepyAsString.split(separator);
    }

    public boolean isPrzejmijDoEdycji() {
        return przejmijDoEdycji;
    }

    public void setPrzejmijDoEdycji(boolean przejmijDoEdycji) {
        this.przejmijDoEdycji = przejmijDoEdycji;
    }

    public boolean isPrzydzielDoSklepow() {
        return przydzielDoSklepow;
    }

    public void setPrzydzielDoSklepow(boolean przydzielDoSklepow) {
        this.przydzielDoSklepow = przydzielDoSklepow;
    }

    @Override
    public int getViewId() {
        return 60;
    }
}
