/*
 * A window for choosing the basic price list export criteria: shops, wares, export mode and the
 * parameters to include. Every change in the two lookup tables, the mode combo or the parameter
 * selector runs valueChange, which rebuilds a TCennikPodstExportParams and hands it to the
 * exporter that the download button is bound to. initComponents builds the lookup views before the
 * caption map, because the map holds their links. It then calls valueChange once, so the exporter
 * has parameters before the user touches anything.
 */
package eu.galnolix.pccenniki.dataexport.ui;

import com.vaadin.data.Property;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTow;
import eu.galnolix.pccenniki.dataexport.data.TCennikPodstExcelExporter;
import eu.galnolix.pccenniki.dataexport.data.TCennikPodstExportMode;
import eu.galnolix.pccenniki.dataexport.data.TCennikPodstExportParams;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepyPartLookup;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pccenniki.pcm.ui.TViewTowaryPartLookup;
import eu.galnolix.pcutils.TListBuilder;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TLookupRevertToolbar;
import eu.galnolix.ui.TShowLookupLink;
import eu.galnolix.ui.TSimpleUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class TCennikPodstExportForm extends TAbstractLookup
        implements Property.ValueChangeListener {

    private static final String C_ZAMKNIJ = "Zamknij";
    private static final String C_EKSPORTUJ = "Eksportuj";
    private static final long serialVersionUID = 1L;
    private static final String P_EXPORT_WINDOW_CAPTION = "Okno parametrów eksportu";
    private static final String P_SKLEPY = "Sklepy: ";
    private static final String P_TOWARY = "Towary: ";
    private static final String P_EXPORT_MODE = "Tryb eksportu: ";
    private static final String P_PARAMETRY = "Parametry: ";
    private TShowLookupLink sklepyLink;
    private TShowLookupLink towaryLink;
    private TShowLookupLink parametersLink;
    private TViewSklepy sklepy;
    private TViewTowary towary;
    private ComboBox exportModeCombo;
    private AbstractSelect parametersSelect;
    private Map<String, Component> caption2Component;
    /**
     * Shared with the accept button in createButtons, so the parameters last set on it in
     * valueChange are what the download uses.
     */
    private TCennikPodstExcelExporter eksporter;

    public TCennikPodstExportForm(TCennikPodstExcelExporter eksporter) {
        this.eksporter = eksporter;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // initLinkViews must run before initOtherElements, because the caption map stores the
        // links created there.
        initLinkViews();
        initOtherElements();
        // The event argument is not read, so null is accepted. The switch in valueChange unboxes
        // the combo value, so the combo must already hold a non-null Short here.
        valueChange(null);
    }

    /**
     * Metoda wywołuje startową inicjalizację ekranów za pomocą których wybiera
     * się kryteria eksportu sł. cennika podstawowego.
     */
    private void initLinkViews() {
        sklepy = new TViewSklepyPartLookup();
        // The toolbar is made visible before the base UI is built; a lookup toolbar is inserted
        // into it further down.
        towary = new TViewTowaryPartLookup() {
            private static final long serialVersionUID = 1L;

            @Override
            public void createUI() {
                setToolbarVisible(true);
                super.createUI();
            }
        };
        // Both view modules are created before their toolbars and tables are used below.
        TSimpleUtil.createViewModules(new TAbstractViewModule[]{sklepy, towary});
        sklepyLink = new TShowLookupLink(sklepy);
        towaryLink = new TShowLookupLink(towary);
        // Index 0 puts the revert toolbar in front of whatever the view's toolbar already holds.
        sklepy.getToolbar().getToolbar().addComponent(createLookupToolbar(sklepy), 0);
        towary.getToolbar().getToolbar().addComponent(createLookupToolbar(towary), 0);
        parametersSelect = TSimpleUtil
                .createTwinCol("Dostępne parametry", "Wybrane parametry", createParamMap());
        // Passing the full item id collection as the value selects every parameter at the start.
        parametersSelect.setValue(parametersSelect.getItemIds());
        parametersLink = new TShowLookupLink(parametersSelect, "Wybór parametrów");
    }

    /**
     * Metoda tworzy mapę parametrów do wyboru; gdy aplikacja nie pracuje jako
     * centrala, używana jest lista parametrów dla bazy danych PCM7.
     */
    private Map<?, String> createParamMap() {
        // A LinkedHashMap keeps the parameters in the order of the exporter's property id array.
        Map<String, String> params = new LinkedHashMap<>();
        // A central application uses the full property list, otherwise the PCM7 list. The loop
        // starts at index 2, so the first two ids are never offered; with a length of 10, entries
        // 2 to 9 become 8 choices.
        int length = getApp().isCentrala()
                ? TCennikPodstExcelExporter.EXPORTABLE_PROPERTY_IDS.length
                : TCennikPodstExcelExporter.EXPORTABLE_PROPERTY_IDS_PCM7.length;
        for (int i = 2; i < length; i++) {
            String property = getApp().isCentrala()
                    ? TCennikPodstExcelExporter.EXPORTABLE_PROPERTY_IDS[i]
                    : TCennikPodstExcelExporter.EXPORTABLE_PROPERTY_IDS_PCM7[i];
            String header = TCennikPodstExcelExporter
                    .getHeaderForProperty(property);
            // The exporter's own header is preferred; when it is null, the column header declared
            // on TCennikPodstTow for that property is used.
            params.put(property, TObjectUtil.isNull(header)
                    ? TEntity.getColumnHeaderForProperty(
                            TCennikPodstTow.class, property)
                    : header);
        }
        return params;
    }

    /**
     * Metoda definiuje zawartość paska narzędzi dla danego widoku.
     *
     * @param viewModule Reprezentuje moduł, dla którego definiowany jest pasek
     * narzędzi.
     * @return Zwraca zdefiniowany pasek narzędzi.
     */
    private Component createLookupToolbar(TAbstractViewModule viewModule) {
        // The revert toolbar gets a list holding only this view's lookup handler.
        return new TLookupRevertToolbar(viewModule, new TListBuilder(
                viewModule.getLookupHandler()).build());
    }

    /**
     * Metoda zawiera kod inicjalizujący pozostałe komponenty okna.
     *
     */
    private void initOtherElements() {
        exportModeCombo = TSimpleUtil
                .createFilledCombo(TCennikPodstExportMode.values());
        // Each caption becomes one labelled row in createMainContent, in the order the built map
        // returns its keys.
        caption2Component = new TMapBuilder()
                .setParam(P_SKLEPY, sklepyLink)
                .setParam(P_TOWARY, towaryLink)
                .setParam(P_PARAMETRY, parametersLink)
                .setParam(P_EXPORT_MODE, exportModeCombo).build();
    }

    @Override
    protected void createButtons() {
        // The accept button is a download button fed by the exporter, so clicking it exports with
        // the parameters currently held by the exporter.
        acceptButton = TSimpleUtil.createDownloadButton(C_EKSPORTUJ,
                "img/accept.png",
                eksporter);
        acceptButton.setCaption(C_EKSPORTUJ);
        setAcceptButtonParams();
        cancelButton = new Button(C_ZAMKNIJ);
        cancelButton.setIcon(new ThemeResource("img/delete.png"));
        cancelButton.setClickShortcut(KeyCode.ESCAPE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // Registering this form on both tables, the combo and the twin-column select is what keeps
        // the exporter's parameters current.
        TSimpleUtil
                .addValueChangeListener(this,
                        (AbstractField) sklepy.getTable(),
                        (AbstractField) towary.getTable(),
                        (AbstractField) exportModeCombo,
                        (AbstractField) parametersSelect);
    }

    public AbstractOrderedLayout createMainContent() {
        VerticalLayout mainContent = new VerticalLayout();
        // Each component is wrapped with its caption; the value 100 is passed to
        // createComplexComponent for every row.
        for (String caption : caption2Component.keySet()) {
            mainContent.addComponent(TSimpleUtil
                    .createComplexComponent(
                            caption2Component.get(caption),
                            caption, 100));
        }
        mainContent.setSpacing(true);
        return mainContent;
    }

    /**
     * Left empty: the export is produced by the download button, not by this handler.
     */
    public void handleAccept(Button.ClickEvent event) {
    }

    @Override
    public String getCaption() {
        return P_EXPORT_WINDOW_CAPTION;
    }

    @Override
    @SuppressWarnings("fallthrough")
    public void valueChange(Property.ValueChangeEvent event) {
        // Mode 0 forces every parameter to be selected and locks the chooser. Mode 1 unlocks it
        // and keeps the user's selection. Any other value changes neither, so the link keeps its
        // last enabled state.
        switch ((Short) exportModeCombo.getValue()) {
            case 0:
                parametersSelect.setValue(parametersSelect.getItemIds());
                parametersLink.refresh();
                parametersLink.setEnabled(false);
                break;
            case 1:
                parametersLink.setEnabled(true);
        }
        // The links are refreshed so their text shows the current selection of wares and shops.
        towaryLink.refresh();
        sklepyLink.refresh();
        // Shops and wares use the selected rows or, as the method name says, the visible ones. The
        // short from the combo is mapped back to its enum, and the ware view's filter and the
        // chosen parameter collection are attached.
        eksporter.setCennikExportParams(new TCennikPodstExportParams(sklepy.getSelectedOrVisibleIds(),
                towary.getSelectedOrVisibleIds(),
                TEntity
                .getEnumValue(TCennikPodstExportMode.values(),
                        (short) exportModeCombo.getValue()))
                .setTowFilter(towary.getFullViewFilter())
                .setParameters((Collection) parametersSelect.getValue()));
    }
}
