/*
 * Detail window for one TTowDoLikwidacji entity, and TViewTowDoLikw opens its rows with this
 * class. The header shows the entity's id and its creation date. One tab, "Dane ogólne", holds
 * four entity fields at a fixed width. The toolbar has a single back action.
 */
package eu.galnolix.pccenniki.admin.ui;

import com.vaadin.data.Item;

import eu.galnolix.pccenniki.cennikpodst.data.TTowDoLikwidacji;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.TAbstractItemModule;
import eu.galnolix.ui.TAbstractModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TItemTowDoLikwDetail extends TAbstractItemModule {

    private static final long serialVersionUID = -3934134347576432538L;

    public TItemTowDoLikwDetail(Object entityId) {
        super(TTowDoLikwidacji.class, entityId);
        // Both constructors build the navigator action descriptor right after the base binds the
        // entity class.
        navActionDescr = createNavigatorActionDescr();
    }

    public TItemTowDoLikwDetail() {
        super(TTowDoLikwidacji.class);
        navActionDescr = createNavigatorActionDescr();
    }

    /**
     * The cast holds because both constructors pass TTowDoLikwidacji.class to the base.
     */
    public TTowDoLikwidacji getTaskZleceniaDetail() {
        return (TTowDoLikwidacji) item.getEntity();
    }

    @Override
    public void updateHeaderFrame() {
        // The id is shown under the "Nazwa" label, and dataUtworzenia is formatted through
        // TDateTimeFactory before it goes into the HTML.
        String html = "Nazwa: <b>" + getTaskZleceniaDetail().getTowDoLikwidacjiId() + "</b><br />"
                + "Data: <b>" + TDateTimeFactory.createDateTime(getTaskZleceniaDetail().getDataUtworzenia()).toString() + "</b>";
        headerContent.showHtml(html);
    }

    @Override
    protected void createForms() {

        addFieldGroupToTab("Dane ogólne", item,
                Arrays.asList("towDoLikwidacjiId", "towId", "sklepId", "dataUtworzenia"), "", true);

    }

    @Override
    public String getWindowCaption() {
        return "Zlecenie szczegółowy";
    }

    @Override
    public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {
        List<IModule.IActionDescriptor> items = new ArrayList<IModule.IActionDescriptor>();

        // Action id 1 is the only toolbar entry.
        items.add(new TAbstractModule.TActionDescriptor(this, 1, "Powrót", "Powrót do poprzedniego modułu",
                "img/cancel.png"));
        return items;

    }

    @Override
    public String getFieldWidth(String tabCaption, Item item, Object propId) {
        // Every field on the general tab gets 800px, and any other tab falls back to the base
        // width.
        if (tabCaption.equals("Dane ogólne")) {
            return "800px";
        } else {
            return super.getFieldWidth(tabCaption, item, propId);
        }
    }
}
