/*
 * Extends the text column filter with barcode matching. A row passes if it matches the inherited
 * text filter or if its product has a TKodDod barcode matching the phrases. IN mode matches codes
 * exactly, and LIKE mode matches them as substrings.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.ui.AbstractOrderedLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IFilterableTableModule;
import eu.galnolix.ui.TAbstractViewModule;

import java.util.ArrayList;
import java.util.List;

public class TCennikPodstKodKreskowyFilter extends TAbstractViewModule.TTextColumnFilter {

    private static final long serialVersionUID = 1L;
    private static final String JPQL_QUERY_EXISTS_KOD
            = "select KD From TKodDod KD Where ???.towar.towId = Kd.primaryKey.towId ";

    public TCennikPodstKodKreskowyFilter(Object propId, IFilterableTableModule filterableTableModule) {
        super(propId, filterableTableModule);
    }

    /**
     * Removes choice item 0 and preselects item 2, which getComposedFilter treats as the IN mode.
     */
    @Override
    public AbstractOrderedLayout createMainContent() {
        AbstractOrderedLayout vL = super.createMainContent();
        choice.removeItem(0);
        choice.select(2);
        return vL;
    }

    @Override
    public IJPQLFilter getComposedFilter() {
        IJPQLFilter fSup = super.getComposedFilter();
        IJPQLFilter fComp = null;
        String[] phrases = extractPhrases();
        if (((Integer) choice.getValue()) == 2) { // IN
            // Above 100 phrases the codes are not passed as a parameter list. A subquery instead
            // reads them from the auxiliary phrase table keyed by auxId.
            if (phrases.length > 100) {
                // przy dużej liczbie fraz korzystamy z tabeli pomocniczej wskazanej przez auxId
                String query = "this.towar.towId in (select Kd.primaryKey.towId From TKodDod KD "
                        + "Where KD.kod in (select aux.phrase from TAuxTextFilterPhrase aux "
                        + "where aux.auxId = " + auxId + "))";
                fComp = TJPQLFilterFactory.generalExpression(query);
            } else {
                // Phrases are trimmed and blank ones dropped, so " 590 " and "" give ["590"]. If
                // nothing remains, no barcode filter is added.
                List<String> listaKodow = new ArrayList<>();
                for (String word : phrases) {
                    if (!TObjectUtil.nullOrEmpty(word.trim())) {
                        listaKodow.add(word.trim());
                    }
                }
                if (!listaKodow.isEmpty()) {
                    String query = JPQL_QUERY_EXISTS_KOD + " AND KD.kod in ?1";
                    fComp = TJPQLFilterFactory.exists(query, listaKodow);
                }
            }
        } else { // LIKE 
            List<IJPQLFilter> fList = new ArrayList<>(); 
            for (String ph : phrases) {
                // Single and double quotes are stripped and the phrase is wrapped in %, so ab'c
                // searches for %abc%. One EXISTS is built per phrase, and all of them are joined
                // with OR.
                ph = ph.replace("'", "").replace(Character.toString((char) 34), "");
                String query = "select KD From TKodDod KD Where ???.towar.towId = Kd.primaryKey.towId "
                        + " AND (KD.kod LIKE ?1)";
                fList.add(TJPQLFilterFactory.exists(query, "%" + ph.trim() + "%"));
            }  
            if (!TObjectUtil.nullOrEmpty(fList)) fComp = TJPQLFilterFactory.or(fList.toArray(new IJPQLFilter[0]));
        }
        // Joining with OR widens the inherited filter's result rather than narrowing it.
        if (null != fComp) {
            return TJPQLFilterFactory.or(new IJPQLFilter[]{fComp, fSup});
        } else {
            return fSup;
        }
    }
}
