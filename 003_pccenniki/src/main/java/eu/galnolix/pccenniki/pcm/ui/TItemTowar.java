/*
 * Builds the edit form for one product (TTowar): a header, general-data, price and
 * extra-description tabs, an extra-codes tab when the product has any, a price-change report tab
 * and an embedded price-list tab. Two configuration switches read through pcmParams pick the form
 * layout. One switch picks margin-based or markup/discount fields. The other adds the 30-day
 * minimum gross price column. Tabs are matched by caption string, so the TAB_* constants must
 * equal the captions passed to the form builders. For new products, setEntityItem fills the unit,
 * assortment, VAT rate and open-price option from configured defaults.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.data.Item;
import com.vaadin.data.util.converter.Converter;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikEmbedded;
import eu.galnolix.pccenniki.rapzmcen.data.TRapZmCen;
import eu.galnolix.pccenniki.rapzmcen.ui.TViewRapZmCen;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TJM;
import eu.galnolix.pcmdb.model.TKodDod;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TBigDecimalConverter;
import eu.galnolix.ui.views.TViewKodDod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class TItemTowar extends TAbstractItemModule {

    private static final long serialVersionUID = 2850126103069672586L;
    protected static final int NA_CENNIKI_OBOW = 11;
    protected static final int NA_CENNIKI_PRZYG = 12;
    protected static final int NA_CENNIKI_WYCOF = 13;
    protected static final int NA_STAN_MAG = 14;
    protected static final int NA_KODY_DOD = 15;
    protected static final int NA_DOSTAWCY = 16;
    protected static final int NA_SKLEPY = 17;
    private static final String TAB_CENY = "Ceny";
    private static final String TAB_OPIS_DODATKOWY = "Opis dodatkowy";
    private static final String TAB_CENNIKI = "Powiązane cenniki";
    private static final String TAB_KODY_DOD = "Kody dodatkowe";
    private static final String TAB_RAP_ZM_CEN = "Raport zmian cen";
    private static final String CAP_CENA_DET = "Cena detaliczna";
    private static final String CAP_CENA_NOC = "Cena nocna";
    private static final String CAP_CENA_HURT = "Cena hurtowa";
    private static final String CAP_CENA_DOD = "Cena dodatkowa";
    private TViewCennikEmbedded cenniki = null;
    private TPCMKonfigParam pcmParams = null;
    private TViewRapZmCen raportZmCen = null;

    public TItemTowar(Object id) {
        super(TTowar.class, id);
        // The configuration reader is built after the superclass constructor, so anything the
        // superclass runs during construction sees pcmParams as null; setEntityItem checks for
        // this.
        pcmParams = new TPCMKonfigParam(getDb());
        navActionDescr = createNavigatorActionDescr();
        setNavigatorVisible(false);
    }

    public TItemTowar() {
        super(TTowar.class);
        pcmParams = new TPCMKonfigParam(getDb());
        navActionDescr = createNavigatorActionDescr();
        setNavigatorVisible(false);
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        ArrayList<IModule.IActionDescriptor> items = new ArrayList<IModule.IActionDescriptor>();
        items.add(new TAbstractModule.TActionDescriptor(this, 1, "Powrót", "Powrót do poprzedniego modułu", "img/cancel.png"));
        return items;
    }

    @Override
    public void doRunToolbarAction(IModule.IActionDescriptor action) {
        // Every action id, including the "Powrót" action with id 1 added above, goes to the
        // superclass.
        switch ((Integer) action.getActionId()) {
            default:
                super.doRunToolbarAction(action);
                break;

        }
    }

    @Override
    public void updateHeaderFrame() {
        String html = "";
        if (isNewItem()) {
            html = "Nowy towar";
        } else {
            TTowar towar = (TTowar) item.getEntity();
            // Name and code come from the entity and are escaped because the header is shown as
            // HTML.
            html = String.format("Towar: <b>%s</b><br/>Kod:<b>%s</b>",
                    escapeHtml(towar.getNazwa()), escapeHtml(towar.getKod()));
        }
        headerContent.showHtml(html);
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. a<b becomes a&lt;b. Returns
     * null for null input.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    protected void createForms() {
        addFieldGroupToTabTwoColumns("Dane ogólne", item,
                Arrays.asList("nazwa", "skrot", "kod", "statusAsEnum", "kategoria",
                        "asort", "jm", "stawkaVat", "indeks1", "indeks2", "cku", "cenaEw", "aktywnyAsBoolean"), "", "", true);
        // When the switch is on, night and wholesale prices use margin fields; when it is off,
        // they use markup (nocNarzut) and discount (hurtRabat) fields instead.
        boolean marze = pcmParams.getParamAsBoolean(TPCMKonfigParam.TPCMParam.pcmparWszystkieCenySpLiczoneOdCenyZak);
        if (marze) {
            addFieldGroupToTabTwoColumns("Ceny", item,
                    Arrays.asList("cenaEw", "cenaOtwartaAsEnum", "marzaAsPercent", "rabatZRekiOd", "marzaEfektAsPercent",
                            "rabatZRekiDo", "nocMarzaAsPercent", "rabatNaKasach", "nocMarzaEfektAsPercent", null,
                            "hurtMarzaAsPercent", null, "hurtMarzaEfektAsPercent", null), "", "", true);
        } else {
            addFieldGroupToTabTwoColumns("Ceny", item,
                    Arrays.asList("cenaEw", "cenaOtwartaAsEnum", "marzaAsPercent", "rabatZRekiOd", "marzaEfektAsPercent",
                            "rabatZRekiDo", "nocNarzutAsPercent", "rabatNaKasach", "nocNarzutEfektAsPercent", null,
                            "hurtRabatAsPercent", null, "hurtRabatEfektAsPercent", null), "", "", true);
        }
        boolean omnibus = pcmParams.getParamAsBoolean(TPCMKonfigParam.TPCMParam.pcmparObslugaCenOmnibus);
        if (omnibus) {
            // With the 30-day minimum price option on, each price gets three columns: net, gross
            // and the minimum gross price of the last 30 days. Otherwise only net and gross are
            // shown.
            addFieldGroupToTabTreeColumns("Ceny", item,
                    Arrays.asList("cenaDet", "cenaDetBrutto", "min30CenaDetBrutto",
                            "cenaHurt", "cenaHurtBrutto", "min30CenaHurtBrutto",
                            "cenaNoc", "cenaNocBrutto", "min30CenaNocBrutto",
                            "cenaDod", "cenaDodBrutto", "min30CenaDodBrutto"),
                    "Ceny sprzedaży netto", "Ceny sprzedaży brutto", "Minimalne ceny sprzedaży brutto w ostatnich 30 dniach", true);
        } else {
            addFieldGroupToTabTwoColumns("Ceny", item,
                    Arrays.asList("cenaDet", "cenaDetBrutto",
                            "cenaHurt", "cenaHurtBrutto",
                            "cenaNoc", "cenaNocBrutto",
                            "cenaDod", "cenaDodBrutto"),
                    "Ceny sprzedaży netto", "Ceny sprzedaży brutto", true);
        }

        TTowar towar = (TTowar) item.getEntity();
        // Must run before the description tab is added if tab order follows call order; it adds a
        // tab only for products that have extra codes.
        addKodyDodTabIfNecessary(towar);
        addFieldGroupToTab("Opis dodatkowy", item,
                Arrays.asList("ileWZgrzewce", "ileWCalosci", "termWazn", "opis1", "opis2", "opis3", "opis4"), "", true);

        addRaportZmCenTab(towar);

    }

    private void addKodyDodTabIfNecessary(TTowar towar) {
        List<TKodDod> kodyDod = towar.getKodyDod();
        // A product with a null or empty list of extra codes gets no extra-codes tab at all.
        if (!TObjectUtil.nullOrEmpty(kodyDod)) {
            TViewKodDod kodDodView = new TViewKodDod(towar.getTowId());
            // The view is built and filled at once, so its rows come from the database when the
            // form is created.
            kodDodView.createUI();
            kodDodView.refreshUI();
            kodDodView.setSizeFull();
            addComponentToTab(kodDodView, TAB_KODY_DOD);
        }
    }

    private void addRaportZmCenTab(TTowar towar) {
        raportZmCen = new TViewRapZmCen();
        // The report is limited to rows whose key holds this product's id.
        raportZmCen.addPrimaryFilter(TJPQLFilterFactory.equal(TRapZmCen.class,
                "primaryKey.towId", towar.getTowId()));
        TSimpleUtil.createViewModules(IViewModule.OperationMode.VIEW_NO_SELECTION,
                new TAbstractViewModule[]{raportZmCen});
        setContentOfTab(TAB_RAP_ZM_CEN, raportZmCen);
    }

    private void addComponentToTab(Component component, String tabCaption) {
        // Lets the added view take the whole tab. Margins are removed and expand ratio 1 is set
        // when the tab is an ordered layout, then the container itself is sized to full.
        ComponentContainer container = getTab(tabCaption);
        container.addComponent(component);
        if (container instanceof AbstractOrderedLayout) {
            AbstractOrderedLayout layout = (AbstractOrderedLayout) container;
            layout.setMargin(false);
            layout.setExpandRatio(component, 1);
        }
        container.setSizeFull();
    }

    @Override
    public String getFieldDisplayName(String tabCaption, Item item, Object propId) {
        // The net and gross field of one price share a caption; the "netto" and "brutto" column
        // headers given in createForms tell them apart. For example, both cenaDet and
        // cenaDetBrutto show "Cena detaliczna".
        if (tabCaption.equals(TAB_CENY)) {
            if (propId.equals("cenaDetBrutto") || propId.equals("cenaDet")) {
                return CAP_CENA_DET;
            } else if (propId.equals("cenaNocBrutto") || propId.equals("cenaNoc")) {
                return CAP_CENA_NOC;
            } else if (propId.equals("cenaHurtBrutto") || propId.equals("cenaHurt")) {
                return CAP_CENA_HURT;
            } else if (propId.equals("cenaDodBrutto") || propId.equals("cenaDod")) {
                return CAP_CENA_DOD;
            }
        }

        return super.getFieldDisplayName(tabCaption, item, propId);
    }

    @Override
    public Converter<String, ?> getFieldValueConverter(String tabCaption, Item item, Object propId) {
        if (tabCaption.equals(TAB_OPIS_DODATKOWY)) {
            // The two quantity fields get a three-decimal format, for example 12 shown as 12.000
            // under the usual pattern rules. The raw Converter cast is needed because the declared
            // return type is Converter<String, ?>.
            if (propId.equals("ileWCalosci") || propId.equals("ileWZgrzewce")) {
                return (Converter) new TBigDecimalConverter("0.000");
            }
        }
        return super.getFieldValueConverter(tabCaption, item, propId);
    }

    @Override
    public String getWindowCaption() {
        return isNewItem() ? "Nowy towar" : super.getWindowCaption();
    }

    public Collection<Object> getCennikIds() {
        TTowar towar = (TTowar) item.getEntity();
        // Native SQL with positional parameter ?1 bound to the product id. It returns the ids of
        // price lists linked to the product through CennikTowar rows.
        Collection<Object> ids = getDb().getSQLResultList("select c.CennikId from Cennik c join CennikTowar ct on (c.CennikId=ct.CennikId) where ct.TowId = ?1", towar.getTowId());
        return ids;

    }

    @Override
    public void setEntityItem(Object id) {
        super.setEntityItem(id);
        //		czytamy domyślne dane
        if (isNewItem() && pcmParams != null) {
            TTowar towar = (TTowar) item.getEntity();
            //domyślna JM
            Long entityId = pcmParams.getParamAsLong(TPCMKonfigParam.TPCMParam.pcmparDomyslnaJM);
            IJPQLFilter f;
            List<? extends TEntity> jm;
            // Each default is looked up by id. The first match is used, and a missing id or an
            // empty result leaves the field as it was.
            if (entityId != null) {
                f = TJPQLFilterFactory.equal(TJM.class, "jmId", entityId);
                jm = getDb().getEntityList(TJM.class, f, null);
                if (jm.size() > 0) {
                    towar.setJm((TJM) jm.get(0));
                }
            }
            //domyślny asortyment
            entityId = pcmParams.getParamAsLong(TPCMKonfigParam.TPCMParam.pcmparDomyslnyAsortyment);
            if (entityId != null) {
                f = TJPQLFilterFactory.equal(TAsort.class, "asId", entityId);
                List<? extends TEntity> asort = getDb().getEntityList(TAsort.class, f, null);
                if (asort.size() > 0) {
                    towar.setAsort((TAsort) asort.get(0));
                }
            }
            //Domyślna stawka VAT
            Integer stawka = pcmParams.getParamAsInteger(TPCMKonfigParam.TPCMParam.pcmparDomyslnaStawka);
            if (stawka != null) {
                // A positive configured rate is scaled by 100 before it is stored, for example 23
                // becomes 2300. Zero or a negative value is stored unchanged.
                if (stawka.compareTo(0) > 0) stawka *= 100;
                towar.setStawka(stawka);
            }
            Short opcja = pcmParams.getParamAsShort(TPCMKonfigParam.TPCMParam.pcmparDomyslnieCenaOtwarta);
            if (opcja != null) {
                towar.setCenaOtwarta(opcja);
            }
        }
    }

    @Override
    protected void createModules() {
        TTowar towar = (TTowar) item.getEntity();
        // The embedded price-list view is tied to this module and to the product's id and fills
        // the price-lists tab.
        cenniki = new TViewCennikEmbedded(this, towar.getId());
        cenniki.createUI();
        setContentOfTab(TAB_CENNIKI, cenniki);

    }

}
