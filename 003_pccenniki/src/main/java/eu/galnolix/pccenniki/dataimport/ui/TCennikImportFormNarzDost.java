/*
 * Runs a Vaadin wizard that imports a spreadsheet of rows pairing a product code with a supplier
 * NIP into the base price list, then verifies and applies those rows in the database. The steps
 * are format selection, upload and shop selection, plus verification and summary unless the mode
 * is UPLOAD_FILE_ONLY. The step factories read components that initComponents creates, so
 * activateWizard only works after initComponents has run. The format step binds the selected saved
 * format to the params map, and the format buttons change formats through the shared
 * formatsContainer and formatList. After upload, native SQL writes status and verification codes
 * onto the CennikImportPoz rows, and doUpdatePrices runs SQL scripts that copy the rows into the
 * base list for the chosen shops before marking the import as applied.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.data.Property;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.server.Sizeable.Unit;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.ListSelect;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPAItem;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.ITransactionCode;
import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.jpadb.model.TEntity.IEnumType;
import eu.galnolix.jpadb.model.TEntity.TBoolean;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCenniki;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TDostawcaImportTabAction;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TDostawcaTabAction;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowSql;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport;
import eu.galnolix.pccenniki.dataimport.data.TCennikImport.Status;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat.TypCennika;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormat.TypIdentTowaru;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportFormatNarzDost;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz;
import eu.galnolix.pccenniki.dataimport.data.TCennikImportPoz.RekordStatus;
import eu.galnolix.pccenniki.dataimport.data.TImportFormatContainerDost;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent.Type;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepyPartLookup;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewModule.OperationMode;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TStyleInjector;
import eu.galnolix.ui.TUIActionRunner;
import eu.galnolix.ui.WizardStepAdapter;
import eu.galnolix.ui.converters.TShortConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.vaadin.teemu.wizards.WizardStep;

/**
 * Fills in the TAbstractImportForm hooks (step content, verification SQL, price update phases) for
 * NARZDOST imports, and adds its own editor for saved file formats and a shop-selection step.
 */
public class TCennikImportFormNarzDost extends TAbstractImportForm {

    private static final long serialVersionUID = -8183090386440101896L;

    /**
     * Item ids of the sklepyWybor radio group. SKLEPY_OPT_ALL hides the shop list and clears its
     * selection; SKLEPY_OPT_SELECTED shows the list and requires at least one picked shop before
     * Next is enabled.
     */
    private static final Integer SKLEPY_OPT_ALL = 1;
    private static final Integer SKLEPY_OPT_SELECTED = 2;
    /**
     * Pixel widths for the format editor. General parameters get a 185 px caption and a 110 px
     * field. Column-identifier parameters get a 130 px caption and a 30 px field, which is enough
     * for a short column letter.
     */
    private static final int PAR_GENPAR_FIELD_LEN = 110;
    private static final int PAR_COLPAR_LENGTH = 30;
    private static final int PAR_GENPAR_CAPTION_LENGTH = 185;
    private static final int PAR_COLPAR_CAPTION_LENGTH = 130;

    /**
     * Lists formats from formatsContainer, captioned by their "opis" property. Its value is a
     * container item id, which getSelectedFormatItem resolves to a TJPAItem.
     */
    protected ListSelect formatList;
    protected TImportFormatContainerDost formatsContainer;
    /**
     * Maps a form property id to the matching property name in the saved parse format:
     * colKodTowaru to cku and colNip to nipDostawcy.
     */
    protected Map<String, String> formatProp2ParseProp;

    protected Button formatDeleteButton;
    protected Button formatChangeNameButton;
    protected Button formatEditButton;
    protected Button formatSaveButton;
    protected Button formatSetAsDefaultButton;
    /**
     * The V buttons switch verificationTable and the P buttons switch positionsTable between mode
     * 1 ("by goods" caption) and mode 2 ("by suppliers" caption).
     */
    protected Button viewTowaryV;
    protected Button viewDostawcyV;
    protected Button viewTowaryP;
    protected Button viewDostawcyP;
    /**
     * Both combos are created anew by composeVerificationStepContent, so they are null until the
     * verification step has been composed. doUpdatePrices and the submit action read their values.
     */
    private ComboBox dostawcaTabOptions;
    private ComboBox dostawcaImportTabOptions;

    protected OptionGroup sklepyWybor;
    protected TViewSklepy sklepy;
    protected TViewCenniki cenniki;

    /**
     * Format parameter editors keyed by format entity property id. The LinkedHashMap keeps the
     * order of createFormatParams, and loadFormatToForm binds each key to the item property of the
     * same name.
     */
    protected Map<String, TImportComponentParam<?>> params;

    /**
     * While false, updateFormatEditMode makes every parameter editor read-only. It becomes true
     * when the user presses Edit, or when the selected format has no primary key yet.
     */
    protected boolean formatEditMode = false;
    /**
     * Passed as the fourth positional parameter to both SQL scripts in doUpdatePrices.
     */
    protected Long cennikId = null;

    /**
     * Kept as fields so that step-change handlers can tell which step is current by comparing it
     * with the wizard's current content.
     */
    protected VerticalLayout formatStepContent, additionalParamsStepContent;


    /**
     * Starts a fresh import of the given price list type. The formats container is built for that
     * type, and the toolbar is hidden because the wizard buttons drive the flow.
     */
    public TCennikImportFormNarzDost(IModule parentModule, Long cennikId, TypCennika typCennika, ImportMode mode) {
        super(parentModule, typCennika, mode);
        this.params = new LinkedHashMap<>();
        this.cennikId = cennikId;

        this.formatsContainer = new TImportFormatContainerDost(getDb(), typCennika);
        this.initializeFormatProp2ParseProp(typCennika);
        setToolbarVisible(false);
    }

    /**
     * Resumes an existing import. It reads the inherited typCennika field rather than a parameter
     * to build the formats container.
     */
    public TCennikImportFormNarzDost(IModule parentModule, Long cennikId, TCennikImport cennikImport) {
        super(parentModule, cennikImport);
        this.params = new LinkedHashMap<>();
        this.cennikId = cennikId;

        this.formatsContainer = new TImportFormatContainerDost(getDb(), typCennika);
        this.initializeFormatProp2ParseProp(typCennika);
        setToolbarVisible(false);
    }

    /**
     * Only the two column identifiers specific to this import are mapped; the general parameters
     * (sheet, row range, identifier type) are not in the map.
     */
    protected void initializeFormatProp2ParseProp(TypCennika typCennika) {
        // mapowanie propertis formatu na propertis zapisanego formatu
        this.formatProp2ParseProp = new HashMap<String, String>();

        this.formatProp2ParseProp.put("colKodTowaru", "cku");       // - Narz dost
        this.formatProp2ParseProp.put("colNip", "nipDostawcy");   // - Narz dost
     }

    /**
     * Caption of the window that hosts the form.
     */
    public String getWindowCaption() {
        return "Import narzuconych dostawców do cennika podstawowego";
    }

    /**
     * Order matters: createImportPozTables reads takeToEditCheck and allocateToMarketsCheck, so
     * createCheckBoxes runs first. createFormatList and createFormatParams must both run before
     * the format step is built, because that step selects a format and binds it to params.
     */
    @Override
    protected void initComponents() {
        createEmptyWizard();
        createCheckBoxes();
        createImportPozTables();
        createUploadField();
        createFormatList();
        createFormatParams();
        createViewSklepy();
        createButtons();
        createInfoLabel();
        createStatusLabel();
    }

    /**
     * Data is loaded before the list is bound, so the user's default format id exists in the
     * container when it is selected below.
     */
    private void createFormatList() {
        this.formatsContainer.loadData();

        formatList = new ListSelect();
        formatList.setImmediate(true);
        formatList.setContainerDataSource(formatsContainer);
        formatList.setItemCaptionMode(AbstractSelect.ItemCaptionMode.PROPERTY);
        formatList.setItemCaptionPropertyId("opis");
        formatList.setNullSelectionAllowed(false);
        formatList.setSizeFull();

        // zaznaczenie domyślnego formatu dla zalogwowanego uzytkownika
        formatList.select(formatsContainer.getDefaultFormatForUser(getApp().getUserInfo().getUserId()));
    }

    /**
     * The receiver gets this form as well as the database. uploadedFileName starts empty and is
     * filled by loadUploadStepData once an import exists.
     */
    private void createUploadField() {
        TCennikNarzDostImportFileReceiver fileReceiver = new TCennikNarzDostImportFileReceiver(getDb(), this);

        uploadButton = TSimpleUtil.createUpload(fileReceiver);
        uploadedFileName = new Label("");
    }

    /**
     * Returns false for every user id. The default format is resolved through
     * formatsContainer.getDefaultFormatForUser instead.
     */
    public boolean defaultForUser(Long uzId) {
        return false;
    }

    /**
     * Each property id must match a property of the format entity, because loadFormatToForm binds
     * editors by key and captions come from the entity's display names.
     */
    private void createFormatParams() {

        /* general params */
        createTextFieldParam("arkusz", PAR_GENPAR_CAPTION_LENGTH, PAR_GENPAR_FIELD_LEN);
        // The allowed values are all TypIdentTowaru constants. Its caption is looked up on
        // TCennikImportFormat, not on the NarzDost format class used for the other fields.
        createComboBoxParam("typIdentTowaruAsEnum", TypIdentTowaru.values(), PAR_GENPAR_CAPTION_LENGTH, PAR_GENPAR_FIELD_LEN);
        createShortFieldParam("wierszPocz", PAR_GENPAR_CAPTION_LENGTH, PAR_GENPAR_FIELD_LEN);
        createShortFieldParam("wierszKonc", PAR_GENPAR_CAPTION_LENGTH, PAR_GENPAR_FIELD_LEN);
        /* identyfikatory kolumn DOSTAWCA*/
        createTextFieldParam("colKodTowaru", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
        createTextFieldParam("colNip", PAR_COLPAR_CAPTION_LENGTH, PAR_COLPAR_LENGTH);
    }

    /**
     * Builds the upload-step and verification-step tables, each with its own pair of view-switch
     * buttons added before createUI. Both start in mode 1.
     */
    private void createImportPozTables() {
        HorizontalLayout hLayoutP = new HorizontalLayout();
        viewTowaryP = new Button("Widok według towarów");
        viewDostawcyP = new Button("Widok według dostawców");
        hLayoutP.addComponent(viewTowaryP);
        hLayoutP.addComponent(viewDostawcyP);

        // The primary filter requires a null cennikImport, so the table shows no rows until
        // loadUploadStepData replaces the filter for a real import.
        positionsTable = new TViewCennikNarzDostImportPoz(typCennika, -1L, 1);
        positionsTable.setToolbarVisible(false);
        positionsTable.setPrimaryFilter(TJPQLFilterFactory.isNull(TCennikImportPoz.class, "cennikImport"));
        positionsTable.setSizeFull();

        positionsTable.addComponent(hLayoutP);
        positionsTable.createUI();
        positionsTable.setMode(1);

        HorizontalLayout hLayoutV = new HorizontalLayout();
        viewTowaryV = new Button("Widok według towarów");
        viewDostawcyV = new Button("Widok według dostawców");
        hLayoutV.addComponent(viewTowaryV);
        hLayoutV.addComponent(viewDostawcyV);


        // Receives the current checkbox values only at build time; later changes to the checkboxes
        // are not pushed here by this method.
        verificationTable = new TViewCennikNarzDostPozWeryfikacja(typCennika, -1L, 1);
        verificationTable.addComponent(hLayoutV);
        verificationTable.setToolbarVisible(false);
        verificationTable.setSizeFull();
        verificationTable.setPrzejmijDoEdycji(takeToEditCheck.getValue());
        verificationTable.setPrzydzielDoSklepow(allocateToMarketsCheck.getValue());
        verificationTable.createUI();
        verificationTable.setMode(1);

    }


    /**
     * Creates the "all shops / chosen shops" switch, which defaults to all shops, and a
     * multi-select shop lookup limited to the shops linked to the current user.
     */
    private void createViewSklepy() {
        sklepyWybor = new OptionGroup();
        sklepyWybor.setMultiSelect(false);
        sklepyWybor.addItem(SKLEPY_OPT_ALL);
        sklepyWybor.setItemCaption(SKLEPY_OPT_ALL, "Do wszystkich sklepów");
        sklepyWybor.addItem(SKLEPY_OPT_SELECTED);
        sklepyWybor.setItemCaption(SKLEPY_OPT_SELECTED, "Wybierz sklepy z listy");
        sklepyWybor.setImmediate(true);
        sklepyWybor.select(SKLEPY_OPT_ALL);

        sklepy = new TViewSklepyPartLookup();
        sklepy.setOperationMode(OperationMode.LOOKUP_MULTI);
        sklepy.setToolbarVisible(false);
        sklepy.createUI();


        // The lookup's own default filter is ANDed with an IN filter on kontrId. The IN list is
        // the sklepid values returned by the native query for userId, so only those shops can be
        // listed or picked.
        IJPQLFilter primaryFilter = sklepy.getDefaultPrimaryFilter();
        String query = "select sklepid from cennikuprsklep where uzid=?1 and typ=2" ;
        IJPQLFilter sklepFilter = TJPQLFilterFactory.in(TSklep.class, "kontrId", getDb().getNativeQueryResultList(query, userId));
        sklepy.setPrimaryFilter(TJPQLFilterFactory.and(primaryFilter, sklepFilter));
        sklepy.refreshUI();
        sklepy.setSizeFull();
    }

    /**
     * Builds only the small format-editor buttons; their listeners are attached in initListeners.
     * The import-position buttons come from createImportPozButtons.
     */
    @Override
    protected void createButtons() {
        /* przyciski formatu */
        formatDeleteButton = TSimpleUtil.createSmallButton("Usuń");
        formatChangeNameButton = TSimpleUtil.createSmallButton("Zmień nazwę");
        formatEditButton = TSimpleUtil.createSmallButton("Edytuj");
        formatSaveButton = TSimpleUtil.createSmallButton("Zapisz...");
        formatSetAsDefaultButton = TSimpleUtil.createSmallButton("Ustaw jako domyślny");
        createImportPozButtons();
    }

    /**
     * Creates a text editor whose caption is the entity's display name for propertyId, wraps it
     * with the importance type from getTypeForProperty, and registers it in params under
     * propertyId. Registering the same id twice replaces the earlier editor.
     */
    private TImportComponentParam<TextField> createTextFieldParam(String propertyId, int capWidth, int fldWidth) {
        TextField content = new TextField(TEntity.getDisplayNameForProperty(TCennikImportFormatNarzDost.class, propertyId));
        content.setWidth(fldWidth, Unit.PIXELS);
        content.setWidth(fldWidth, Unit.PIXELS);

        TImportComponentParam<TextField> param = new TImportComponentParam<TextField>(content, getTypeForProperty(propertyId));
        param.setLabelWidth(capWidth);
        params.put(propertyId, param);
        return param;
    }

    /**
     * Same registration as the text variant, but with a combo filled with allowedValues. The bound
     * property must therefore hold one of those enum values.
     */
    private TImportComponentParam<ComboBox> createComboBoxParam(String propertyId, IEnumType[] allowedValues, int labelWidth, int fldWidth) {
        ComboBox content = TFieldFactory.createComboBoxField(TEntity.getDisplayNameForProperty(TCennikImportFormat.class, propertyId), allowedValues);
        content.setWidth(fldWidth, Unit.PIXELS);

        TImportComponentParam<ComboBox> param = new TImportComponentParam<ComboBox>(content, getTypeForProperty(propertyId));
        param.setLabelWidth(labelWidth);
        params.put(propertyId, param);
        return param;
    }

    /**
     * Numeric editor with TShortConverter, so the bound format property is converted to and from
     * Short.
     */
    private TImportComponentParam<TextField> createShortFieldParam(String propertyId, int capWidth, int fldWidth) {
        TextField content = TFieldFactory.createNumericField(TEntity.getDisplayNameForProperty(TCennikImportFormatNarzDost.class, propertyId), new TShortConverter());
        content.setWidth(fldWidth, Unit.PIXELS);
        content.setWidth(fldWidth, Unit.PIXELS);

        TImportComponentParam<TextField> param = new TImportComponentParam<TextField>(content, getTypeForProperty(propertyId));
        param.setLabelWidth(capWidth);
        params.put(propertyId, param);
        return param;
    }


    /**
     * Case-insensitive match. "arkusz" and "wierszPocz" (also "WIERSZPOCZ") give FLAG; every other
     * id, for example "wierszKonc" or "colNip", gives FLAG_IMPORTANT.
     */
    private Type getTypeForProperty(String property) {
        if (TObjectUtil.stringInIgnoreCase(property, "arkusz", "wierszPocz")) {
            return Type.FLAG;
        }
        return Type.FLAG_IMPORTANT;
    }

    /**
     * Left-hand panel: the format list fills the space, with rename and delete buttons centred
     * underneath.
     */
    private Panel createFormatSelectionPanel() {
        HorizontalLayout hl1 = new HorizontalLayout(formatChangeNameButton, formatDeleteButton);
        hl1.setSpacing(true);

        VerticalLayout vl = new VerticalLayout(formatList, hl1);
        vl.setSpacing(true);
        vl.setComponentAlignment(hl1, Alignment.MIDDLE_CENTER);
        vl.setSizeFull();
        vl.setExpandRatio(formatList, 1.0f);

        Panel p = TSimpleUtil.createFullSizePanel(vl, "Dostępne formaty");
        p.addStyleName("light");
        return p;
    }

    /**
     * Right-hand panel: general and column parameters side by side, with edit, save and
     * set-as-default buttons centred under them.
     */
    private Panel createFormatParamsPanel() {
        Panel p1 = createGeneralFormatParamsPanel();
        Panel p2 = createColumnFormatParamsPanel();
        HorizontalLayout vl1 = new HorizontalLayout(p1, p2);
        vl1.setSpacing(true);
        Panel p3 = TSimpleUtil.createFullSizePanel(vl1);

        HorizontalLayout hl1 = new HorizontalLayout(formatEditButton, formatSaveButton, formatSetAsDefaultButton);
        hl1.setSpacing(true);

        VerticalLayout vl = new VerticalLayout(p3, hl1);
        vl.setSpacing(true);
        vl.setComponentAlignment(hl1, Alignment.MIDDLE_CENTER);
        vl.setExpandRatio(p3, 1.0f);
        vl.setSizeFull();

        Panel p = TSimpleUtil.createFullSizePanel(vl, "Szczegóły formatu");
        p.addStyleName("light");
        return p;
    }

    /**
     * Validates the row range from the active row editors. If neither is active the range is open.
     * If one is active it must be at least 1. If both are active, first must be at least 1 and not
     * after last; for example 3 and 2 fail, and 2 and 2 pass. Text that is not an integer,
     * including an empty string, makes Integer.parseInt throw and the method return false.
     */
    public boolean checkImportRange() {
        try {
            TImportComponentParam<TextField> firstRowNum = (TImportComponentParam<TextField>) params.get("wierszPocz");
            TImportComponentParam<TextField> lastRowNum = (TImportComponentParam<TextField>) params.get("wierszKonc");

            if (!firstRowNum.isActive() && !lastRowNum.isActive()) {
                return true;
            }

            int firstRow = 0;
            int lastRow = 0;

            if (firstRowNum.isActive()) {
                firstRow = Integer.parseInt((String) firstRowNum.getComponentValue());
            }

            if (lastRowNum.isActive()) {
                lastRow = Integer.parseInt((String) lastRowNum.getComponentValue());
            }

            if (!firstRowNum.isActive() || !lastRowNum.isActive()) {
                return firstRowNum.isActive() ? firstRow >= 1 : lastRow >= 1;
            } else {
                return firstRow >= 1 && lastRow >= 1 && firstRow <= lastRow;
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Each row-related field gets a tooltip saying what an empty value means. The identifier-type
     * combo is added without one.
     */
    private Panel createGeneralFormatParamsPanel() {
        VerticalLayout vl = new VerticalLayout();

        addComponentWithDescription("arkusz", "W przypadku braku nazwy zostanie zaimportowany pierwszy arkusz z pliku.", vl);
        addComponentWithDescription("wierszPocz", "W przypadku pozostawienia tego pola pustym, import rozpoczyna się od 1 wiersza.", vl);
        addComponentWithDescription("wierszKonc", "W przypadku pozostawienia tego pola pustym, import kończy się na ostatnim niepustym wierszu.", vl);
        // Added without a tooltip, after the three described fields.
        Component t = params.get("typIdentTowaruAsEnum").createContent();

        vl.addComponent(t);

        vl.setSpacing(true);
        vl.setSizeFull();
        vl.setMargin(new MarginInfo(true, true, true, true));

        Panel p = TSimpleUtil.createFullSizePanel(vl, "Parametry ogólne");
        p.addStyleName("light");
        return p;
    }

    /**
     * The content is cast to AbstractComponent because setDescription, which shows the tooltip, is
     * declared there.
     */
    private void addComponentWithDescription(String property, String description, VerticalLayout vl) {
        AbstractComponent component = (AbstractComponent) params.get(property).createContent();
        component.setDescription(description);
        vl.addComponent(component);
    }

    /**
     * The loop order fixes the on-screen order of the column identifiers: product code, then NIP.
     */
    private Panel createColumnFormatParamsPanel() {
        VerticalLayout vl1 = new VerticalLayout();

        for (String key : new String[]{"colKodTowaru", "colNip"}) {
            vl1.addComponent(params.get(key).createContent());
        }

        vl1.setSpacing(true);
        vl1.setSizeFull();
        vl1.setMargin(new MarginInfo(true, true, true, true));

        HorizontalLayout hl = new HorizontalLayout(vl1);
        hl.setSpacing(true);

        Panel p = TSimpleUtil.createFullSizePanel(hl, "Identyfikatory kolumn");
        p.addStyleName("light");
        return p;
    }

    /**
     * Fills the shop step and calls handleSklepyWyborChange once, so list visibility and the Next
     * button match the default option before the user touches anything. Advancing is not blocked
     * here; the value-change listeners enable or disable Next instead.
     */
    private WizardStep createSklepySelectionStep() {
        additionalParamsStepContent = createStepContainer();
        additionalParamsStepContent.addComponents(sklepyWybor, sklepy);
        additionalParamsStepContent.setExpandRatio(sklepy, 1.0f);
        handleSklepyWyborChange();

        return new WizardStepAdapter() {

            @Override
            public String getCaption() {
                return "Wybór sklepów";
            }

            @Override
            public Component getContent() {
                return additionalParamsStepContent;
            }

            @Override
            public boolean onBack() {
                return true;
            }

            @Override
            public boolean onAdvance() {
                return true;
            }
        };
    }

    /**
     * Its content is filled later by composeVerificationStepContent.
     */
    private WizardStep createVerificationStep() {
        verificationStepContent = createStepContainer();
        return new WizardStepAdapter() {

            @Override
            public String getCaption() {
                return "Weryfikacja";
            }

            @Override
            public Component getContent() {
                return verificationStepContent;
            }

            @Override
            public boolean onBack() {
                return true;
            }

            @Override
            public boolean onAdvance() {
                // Advancing is always allowed when the submit checkbox is off. When it is on, the
                // form created in createSubmitPanel must validate.
                final boolean submitChecked = submitCheck.getValue();
                return !submitChecked || submitChecked && submitAction.isFormValid();
            }
        };
    }

    /**
     * Reads the cennikNarzDostAkcjaDomyslna parameter and uses "0" when it is missing. The text
     * goes through Short.valueOf, so a non-numeric stored value throws NumberFormatException. The
     * short is then mapped to the TDostawcaTabAction with that code.
     */
    protected TDostawcaTabAction readDefaultDostawcaTabAction() {
        Short v = Short.valueOf(TObjectUtil.isNull(TParamUtil.readValue(getDb(), TParamUtil.TParamEnum.cennikNarzDostAkcjaDomyslna), "0"));
        return TEntity.getEnumValue(TDostawcaTabAction.values(), v);
    }

    /**
     * Returns the TDostawcaImportTabAction whose code is 1. It is fixed here rather than read from
     * parameters.
     */
    protected TDostawcaImportTabAction readDefaultDostawcaImportTabAction() {
        Short v = 1;
        return TEntity.getEnumValue(TDostawcaImportTabAction.values(), v);
    }

    /**
     * Rebuilds the whole step on each call. The action combos are recreated with their defaults,
     * so earlier choices are not kept. The combos must exist before createSubmitPanel, because the
     * submit action is handed these instances.
     */
    @Override
    protected void composeVerificationStepContent() {
        verificationStepContent.removeAllComponents();

        dostawcaTabOptions = TSimpleUtil.createFilledCombo(TDostawcaTabAction.values(), "Akcja do wykonania na tabeli dostawca ");
        dostawcaTabOptions.setValue(readDefaultDostawcaTabAction().getValue());

        dostawcaImportTabOptions = TSimpleUtil.createFilledCombo(TDostawcaImportTabAction.values(), "Tryb akcji importu dostawców ");
        dostawcaImportTabOptions.setValue(readDefaultDostawcaImportTabAction().getValue());

        dostawcaTabOptions.setStyleName("pcm-view-filter-statusbar");
        dostawcaImportTabOptions.setStyleName("pcm-view-filter-statusbar");



        // A CZASOWY list gets 140 px panels; every other type gets 260 px.
        int height = typCennika == TypCennika.CZASOWY ? 140 : 260;
        Label label = new Label(buildParamsPreviewHtml(), ContentMode.HTML);
        Panel paramsPanel = null;

        VerticalLayout vl = new VerticalLayout();
        vl.addStyleName("previewParams");
        vl.setWidthUndefined();
        vl.setSpacing(true);

        Component cennikPodstOption = TSimpleUtil.createWithSpacing(takeToEditCheck, allocateToMarketsCheck);
        vl.addComponents(label, cennikPodstOption);

        paramsPanel = TSimpleUtil.createPanel(vl, "Informacje podstawowe", height);
        paramsPanel.setWidth(260, Unit.PIXELS);

        Component statusPanel = createStatusPanel(height);
        statusPanel.setWidth("370");
        Component submitPanel = null;
         // Called only after both combos are assigned above, so the submit action receives them
         // rather than null.
         submitPanel = createSubmitPanel(height);

        verificationStepContent.addComponents(
                TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, paramsPanel, statusPanel, submitPanel),
                infoLabel, verificationTable);
        verificationStepContent.setExpandRatio(verificationTable, 1.0f);

        // With nothing to update, only Finish is offered; otherwise only Next is.
        wizard.getFinishButton().setEnabled(nothingToUpdate());
        wizard.getNextButton().setEnabled(!nothingToUpdate());
    }

    @Override
    protected Component createSubmitPanel(int height) {
        submitAction = new TImportNarzDostSubmitCennikAction(this, getDb(),
                cennikImport.getCennikPodstId(), userId, verificationTable, dostawcaTabOptions, dostawcaImportTabOptions, submitCheck);
        Component submitActionContent = submitAction.createContent();
        submitActionContent.addStyleName("small-left-margin");
        TStyleInjector.inject(".small-left-margin{margin-left: 4px;}");


        submitActionContent.addStyleName("small-right-margin");
        TStyleInjector.inject(".small-right-margin{margin-right: 4px;}");

        Panel panel = TSimpleUtil.createPanel(TSimpleUtil.createWithSpacing(submitActionContent), "Zatwierdzenie cennika", height);
        return panel;
    }

    /**
     * In UPDATE_PRICES_ONLY mode this step only shows details: going back is blocked and the
     * caption changes. Advancing needs an existing import and is never allowed in UPLOAD_FILE_ONLY
     * mode.
     */
    private WizardStep createUploadStep() {
        uploadStepContent = createStepContainer();
        return new WizardStepAdapter() {

            @Override
            public String getCaption() {
                return importMode == ImportMode.UPDATE_PRICES_ONLY ? "Szczegóły importu" : "Załadowanie pliku";
            }

            @Override
            public boolean onBack() {
                return importMode != ImportMode.UPDATE_PRICES_ONLY;
            }

            @Override
            public boolean onAdvance() {
                return cennikImport != null && importMode != ImportMode.UPLOAD_FILE_ONLY;
            }

            @Override
            public Component getContent() {
                return uploadStepContent;
            }
        };
    }

    /**
     * Rebuilds the upload step from scratch: a parameter preview (with the upload button unless
     * the mode is UPDATE_PRICES_ONLY), a 350 px status panel, the positions table (which takes the
     * spare height) and the position buttons.
     */
    @Override
    protected void composeUploadStepContent() {
        uploadStepContent.removeAllComponents();

        // In UPDATE_PRICES_ONLY mode the panel has no upload button, so it is 172 px instead of
        // 200.
        int height = importMode == ImportMode.UPDATE_PRICES_ONLY ? 172 : 200;
        Label label = new Label(buildParamsPreviewHtml(), ContentMode.HTML);
        Panel paramsPanel = null;

        if (importMode != ImportMode.UPDATE_PRICES_ONLY) {
            VerticalLayout vl = new VerticalLayout(label);
            vl.setSpacing(true);

            vl.addComponent(uploadButton);
            vl.setComponentAlignment(uploadButton, Alignment.BOTTOM_CENTER);
            paramsPanel = TSimpleUtil.createPanel(vl, "Informacje podstawowe", height);
        } else {
            paramsPanel = TSimpleUtil.createPanel(label, "Informacje podstawowe", height);
        }

        Panel statusPanel = (Panel) createStatusPanel(height);
        statusPanel.setWidth(350f, Unit.PIXELS);

        uploadStepContent.addComponents(TSimpleUtil.createComponentsBar(TSimpleUtil.NO_MARGIN, paramsPanel, statusPanel),
                positionsTable, createImportPositionButtonsBar());
        uploadStepContent.setExpandRatio(positionsTable, 1.0f);

    }

    /**
     * Builds an HTML table of two rows: the price list type and the product identifier type from
     * getIdentTow. Both values are inserted as they are into markup shown with ContentMode.HTML.
     */
    @Override
    protected String buildParamsPreviewHtml() {
        String identTow = getIdentTow();
        StringBuilder html = new StringBuilder();
        html.append("<table>");

        html.append("<tr>");
        html.append("<td>Typ cennika: </td>");
        html.append("<td><b>");
        html.append(typCennika.toString());
        html.append("</b></td>");
        html.append("</tr>");

        html.append("<tr>");
        html.append("<td>Identyfikator towaru: </td>");
        html.append("<td><b>");
        html.append(identTow);
        html.append("</b></td>");
        html.append("</tr>");


        return html.toString();
    }

    /**
     * After the inherited checks, adds two import-specific status marks. The first gives -5 with
     * "Brak Kontrahenta" to rows whose NIP matches no Kontrahent NIP, comparing both sides after
     * passing them through dbo.udf_GetNumeric.
     */
    @Override
    public void doVerificationOfUploadedData(TJPASession session) {
        super.doVerificationOfUploadedData(session);
        session.executeNativeQuery("update CennikImportPoz set status = -5 , statusOpis = 'Brak Kontrahenta' where NOT EXISTS (SELECT * FROM Kontrahent WHERE dbo.udf_GetNumeric(Kontrahent.nip) = dbo.udf_GetNumeric(CennikImportPoz.nipDostawcy)) and cennikImportId = ?1",
                cennikImport.getCennikImportId());

        // Groups the import's rows by (nipDostawcy, towId), skipping rows where either is null,
        // and sets status -6 on every row of a group that has more than one member. For example,
        // three rows with towId 10 and the same NIP all become -6, not just the two extra copies.
        // This overwrites any -5 set just above on the same row.
        session.executeNativeQuery("DECLARE @TowIds TABLE\r\n"
                + "(nipDostawcy VARCHAR(40) , towId NUMERIC(9,0),ilosc NUMERIC(9,0) )\t\r\n"
                + "INSERT INTO @TowIds\r\n"
                + "SELECT nipDostawcy,towId,COUNT(*) as ilosc FROM CennikImportPoz pz  \r\n"
                + "\t\t\t\t\t WHERE pz.cennikImportId = ?1\r\n"
                + "\t\t\t\t\t AND towId IS NOT NULL\r\n "
                + "\t\t\t\t\t AND nipDostawcy IS NOT NULL\r\n "
                + "\t\t\t\t\t GROUP BY towId , nipDostawcy \r\n"
                + "\t\t\t\t\t HAVING COUNT(*) > 1\r\n"
                + "UPDATE CennikImportPoz SET  status = -6, statusOpis = '' WHERE  cennikImportId = ?1 \r\n"
                + "AND EXISTS (SELECT 1 FROM @TowIds cte WHERE cte.towId = CennikImportPoz.towId AND cte.nipDostawcy = CennikImportPoz.nipDostawcy ) ",
                cennikImport.getCennikImportId());

    }

    /**
     * Attaches listeners after the inherited ones. Each view button sets a mode and then calls
     * refreshUI, because setting the mode alone does not redraw the table here.
     */
    @Override
    protected void initListeners() {
        super.initListeners();

        formatChangeNameButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleChangeFormatName();
            }
        });

        formatDeleteButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleRemoveFormat();
            }
        });

        formatEditButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleToggleEdit();
            }
        });

        formatSaveButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleSaveFormat();
            }
        });

        formatSetAsDefaultButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(final Button.ClickEvent event) {
                handleSetFormatAsDefault();
            }
        });

        viewTowaryP.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(final Button.ClickEvent event) {
                positionsTable.setMode(1);
                positionsTable.refreshUI();
            }
        });

        viewDostawcyP.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(final Button.ClickEvent event) {
                positionsTable.setMode(2);
                positionsTable.refreshUI();
            }
        });

        viewTowaryV.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(final Button.ClickEvent event) {
                verificationTable.setMode(1);
                verificationTable.refreshUI();
            }
        });

        viewDostawcyV.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = -1L;

            @Override
            public void buttonClick(final Button.ClickEvent event) {
                verificationTable.setMode(2);
                verificationTable.refreshUI();
            }
        });

        // Every change of the selected format rebinds the editors and recalculates the button
        // states.
        formatList.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleFormatSelectionChange();
            }
        });

        sklepyWybor.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                handleSklepyWyborChange();
            }
        });

        // Only reacts while the shop step is showing. Next is then enabled only when at least one
        // shop is selected, which keeps the "chosen shops" option from advancing with an empty
        // selection.
        sklepy.getTable().addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if (additionalParamsStepContent.equals(wizard.getCurrentStep().getContent())) {
                    wizard.getNextButton().setEnabled(!TObjectUtil.nullOrEmpty(sklepy.getSelectedIds()));
                }
            }
        });
    }

    /**
     * Returns the Towar ids matched by the SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED_FOR_TOWAR
     * subquery for this import. beforeUpdatePrices uses them for take-to-edit and flag updates.
     */
    @Override
    protected Collection<?> getTowIds() {
        return getDb().getEntityIdList(TTowar.class,
                TJPQLFilterFactory.exists(TCennikImportPoz.SQ_EXISTS_NOT_TAKEN_AND_NOT_ALLOCATED_FOR_TOWAR,
                cennikImport.getCennikImportId()), null);
    }

    /**
     * Returns null: this import has no purchase-net price setting.
     */
    @Override
    protected TBoolean czyCenaZakNetto() {
        return null;
    }

    /**
     * Returns null: this import has no gross sale price setting.
     */
    @Override
    protected TBoolean czyCenySprzBrutto() {
        return null;
    }

    /**
     * Skipped entirely for CZASOWY lists. Otherwise, with the checkbox set and both collections
     * non-empty (checked by isCheckedAndCollectionsNotEmpty), it takes the listed goods into edit
     * in the chosen shops. Optionally it sets aktywny to 1, and it always sets blokDostawcow to 1
     * for those goods. When shops are known, it finally clears and reruns the edit and allocation
     * verification and marks duplicated goods.
     */
    @Override
    protected void beforeUpdatePrices(TJPASession session) {
        if (typCennika != TypCennika.CZASOWY) {

            final Collection<?> sklepIds = getSklepIds();
            final Collection<?> towIds = getTowIds();

            if (isCheckedAndCollectionsNotEmpty(takeToEditCheck, sklepIds, towIds)) {
                TCennikPodstTools.startEditSelected(session, userId, cennikImport.getCennikPodstId(), sklepIds, null, towIds, true);
            }

            if (isCheckedAndCollectionsNotEmpty(allocateToMarketsCheck, sklepIds, towIds)) {

                // handleBigIN hands the towIds to handle as collections of ids; each collection is
                // joined with commas into the update together with the comma-joined shop ids.
                TObjectUtil.handleBigIN(new ArrayList<Object>(towIds), new TObjectUtil.IBigINProcessor() {
                    @Override
                    public void handle(Collection<?> ids) {
                        session.executeNativeQuery(TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW(false, true),
                                "aktywny",
                                "1",
                                cennikImport.getCennikPodstId(),
                                userId,
                                TObjectUtil.getElementsSeparatedByComa(ids),
                                TObjectUtil.getElementsSeparatedByComa(sklepIds));
                    }
                });
            }

            // Unlike the aktywny update above, blokDostawcow is set to 1 without any checkbox
            // guard, for all towIds of this import.
            TObjectUtil.handleBigIN(new ArrayList<Object>(towIds), new TObjectUtil.IBigINProcessor() {
                @Override
                public void handle(Collection<?> ids) {
                    session.executeNativeQuery(TCennikPodstTowSql.NSQL_UPDATE_PROPERTY_BY_TOW(false, true),
                            "blokDostawcow",
                            "1",
                            cennikImport.getCennikPodstId(),
                            userId,
                            TObjectUtil.getElementsSeparatedByComa(ids),
                            TObjectUtil.getElementsSeparatedByComa(sklepIds));
                }
            });

            // The error details and the relevant verification marks are cleared before
            // verifyCzyWEdycjiIPrzydzieloneBeforeUpdate runs, so only results from this pass
            // remain.
            if (!TObjectUtil.nullOrEmpty(sklepIds)) {
                session.executeNativeQuery("delete from CennikImportPozErrDetail where cennikImportId = ?1", cennikImport.getCennikImportId());
                session.executeNativeQuery(TCennikImportPoz.NSQL_CLEAR_NOT_ALLOCATED_AND_NOT_EDIT_VERIFICATION,
                        cennikImport.getCennikImportId());
                verifyCzyWEdycjiIPrzydzieloneBeforeUpdate(session, false, sklepIds);

                // The duplicate check uses a different statement for PODSTAWOWY and
                // PODSTAWOWY_FAST; any other type gets no duplicate marking here.
                if (cennikImport.getTypCennikaAsEnum() == TypCennika.PODSTAWOWY) {
                    session.executeNativeQuery(TCennikImportPoz.NSQL_VERIF_MARK_DUPLICATED_TOW, cennikImport.getCennikImportId());
                } else if (cennikImport.getTypCennikaAsEnum() == TypCennika.PODSTAWOWY_FAST) {
                    session.executeNativeQuery(TCennikImportPoz.NSQL_VERIF_MARK_DUPLICATED_TOW_FAST, cennikImport.getCennikImportId());
                }
            }
        }

    }

    /**
     * Only a NARZDOST import runs SQL here; every other type just falls through to the status
     * update at the end. With the NADPISZ import action, a preparation script runs before the main
     * save script. Positional parameters are ?1 import id, ?2 user, ?3 chosen supplier-table
     * action, ?4 cennikId and ?5 the comma-joined shop ids.
     */
    @Override
    protected void doUpdatePrices(TJPASession session) {
        switch (cennikImport.getTypCennikaAsEnum()) {
            case NARZDOST: {
                    if (dostawcaImportTabOptions.getValue().equals(TDostawcaImportTabAction.NADPISZ.getValue())) {
                        String queryNadpisz = TSimpleUtil.readSQLFromFile(TCennikImport.class, "przygotuj_importnarzdost_do_cennika_podst.sql");
                        if (TObjectUtil.nullOrEmpty(sklepy)) {
                            session.executeNativeQuery(queryNadpisz,
                                    cennikImport.getCennikImportId(),
                                    userId,
                                    dostawcaTabOptions.getValue(),
                                    cennikId);
                        } else {
                            session.executeNativeQuery(queryNadpisz,
                                    cennikImport.getCennikImportId(),
                                    userId,
                                    dostawcaTabOptions.getValue(),
                                    cennikId,
                                    TObjectUtil.getElementsSeparatedByComa(sklepy.getSelectedOrVisibleIds()));
                        }
                    }

                // When shops are chosen, " and ct.sklepId IN(?5)" is appended to the script text.
                // The script must therefore end in a WHERE clause that exposes alias ct.
                String query = TSimpleUtil.readSQLFromFile(TCennikImport.class, "zapisz_importnarzdost_do_cennika_podst.sql");
                if (TObjectUtil.nullOrEmpty(sklepy)) {
                    session.executeNativeQuery(query,
                            cennikImport.getCennikImportId(), userId, dostawcaTabOptions.getValue(), cennikId);
                } else {
                    session.executeNativeQuery(query + " and ct.sklepId IN(?5)  ",
                            cennikImport.getCennikImportId(), userId, dostawcaTabOptions.getValue(), cennikId,
                            TObjectUtil.getElementsSeparatedByComa(sklepy.getSelectedOrVisibleIds()));
                }
                break;
            }
                default:
                    break;

        }

        // The import is marked WPROWADZONY, stamped with the current time and the applying user,
        // and saved through the same session, so it commits or rolls back together with the SQL
        // above.
        cennikImport.setStatusAsEnum(Status.WPROWADZONY);
        cennikImport.setDataAplikacji(new Date());
        cennikImport.setZaaplikowal(session.getEntity(TUzytkownik.class, userId));
        session.updateEntity(cennikImport);

    }

    /**
     * Sets weryfikacja 2 on rows with weryfikacja 1, 4, 5 or 6 whose goods have a CennikPodstTow
     * row for this list and user with FIstotne or FCeny equal to 1. Rows still at 1 then get 3
     * with a "not updated, no changes" note. The order matters: a row at 1 with FCeny = 1 becomes
     * 2 and escapes the second update, a row at 1 with no flags becomes 3, and a row at 5 with no
     * flags stays 5.
     */
    @Override
    protected void afterUpdatePrices(TJPASession session) {
        StringBuilder query = new StringBuilder();

        query.append(" UPDATE CennikImportPoz SET weryfikacja = 2, weryfikacjaOpis = '' ");
        query.append(" WHERE (weryfikacja = 1 OR weryfikacja = 5 OR weryfikacja = 6 OR weryfikacja = 4) \r\n");
        query.append(" AND cennikImportId = ?1  \r\n ");
        query.append(" AND EXISTS (SELECT 1 FROM CennikPodstTow ct WHERE ct.cennikPodstId = ?2 \r\n");
        query.append(" AND ct.uzId = ?3 \r\n AND (ct.FIstotne = 1 OR ct.FCeny = 1) \r\n ");
        query.append(" AND CennikImportPoz.towId = ct.towId) \r\n");

        session.executeNativeQuery(query.toString(),
                cennikImport.getCennikImportId(), cennikImport.getCennikPodstId(), userId);
        session.executeNativeQuery(" UPDATE CennikImportPoz SET weryfikacja = 3 , weryfikacjaOpis= 'Pozycja nie zaktualizowana z powodu braku zmian'  WHERE weryfikacja = 1 AND cennikImportId = ?1 ", cennikImport.getCennikImportId());

    }

    /**
     * The selected shops are given to the table before the inherited loading runs, then the table
     * is pointed at the current import and redrawn.
     */
    @Override
    protected void loadVerificationStepData() {
        verificationTable.setSelectedSklepy((Collection) getSklepIds());
        super.loadVerificationStepData();
        if (cennikImport != null) {
            verificationTable.setCennikImportId(cennikImport.getCennikImportId());
        }
        verificationTable.refreshUI();
    }

    /**
     * Clears earlier results, then writes codes in a fixed order where later statements overwrite
     * earlier ones on the same row. The codes are: 0 for goods without a base-list row (non-empty
     * cku), the NARZDOST edit and allocation check, -5 for a missing contractor, -4 for rows with
     * status 4, status -6 for duplicated NIP and goods pairs, and finally -7. The -7 mark goes to
     * goods in an assortment with PoprzBlokDostawcow = 1 in a matching shop, and it names one of
     * the shops in WeryfikacjaOpis.
     */
    @Override
    protected void doVerification(TJPASession session) {
        // Chooses between the whole user-visible shop set and the explicit selection;
        // prepareVerificationQueryWithSklepAndTow fills ?sklepyCondition from these two values.
        boolean forAll = sklepyWybor.getValue().equals(SKLEPY_OPT_ALL);

        session.executeNativeQuery("delete from CennikImportPozErrDetail where cennikImportId = ?1",
                cennikImport.getCennikImportId());
        session.executeNativeQuery(TCennikImportPoz.NSQL_CLEAR_VERIFICATION_STATUS,
                cennikImport.getCennikImportId());
        // This query checks cp.CennikPodstId against the import's base price list id.
        session.executeNativeQuery(prepareVerificationQueryWithSklepAndTow(
                "update CennikImportPoz\r\n"
                + "set weryfikacja = 0, WeryfikacjaOpis = ''\r\n"
                + "from \r\n"
                + "\tCennikImportPoz cip \r\n"
                + "where \r\n"
                + "\tcip.cennikImportId = ?1\r\n"
                + "\tand not exists(select 1 from CennikPodstTow cp, Towar t"
                + "    \t\twhere cip.towId = cp.towId and cip.towId = t.towId"
                + "    \t\tand t.cku is not null and t.cku<>''"
                + "   \t\tand cp.CennikPodstId = ?2 "
                + "\t\t?sklepyCondition) \r\n", forAll, sklepy.getSelectedIds()), cennikImport.getCennikImportId(),
                cennikImport.getCennikPodstId());


        // The edit and allocation check against the base list runs only for NARZDOST imports.
        if (cennikImport.getTypCennikaAsEnum() == TypCennika.NARZDOST) {
            verifyCennikPodstCzyWEdycjiIPrzydzielone(session, forAll, sklepy.getSelectedIds());
        }

         // Same contractor check as in doVerificationOfUploadedData, but written to weryfikacja
         // instead of status.
         session.executeNativeQuery("update CennikImportPoz set weryfikacja = -5 , weryfikacjaOpis = 'Brak Kontrahenta' where NOT EXISTS (SELECT * FROM Kontrahent WHERE dbo.udf_GetNumeric(Kontrahent.nip) = dbo.udf_GetNumeric(CennikImportPoz.nipDostawcy)) and cennikImportId = ?1",
                cennikImport.getCennikImportId());
         /**
         * Sprawdzenie czy kombinacja towar plus nip dostawcy istnieje w
         * cenniku (nadpisze)
         */
         session.executeNativeQuery("Update CennikImportPoz set weryfikacja=-4, weryfikacjaOpis='' where status=4 and cennikImportId=?1",
                cennikImport.getCennikImportId());

        // Repeats the duplicate marking from doVerificationOfUploadedData. It writes status, not
        // weryfikacja, so it is not cleared by the verification reset at the start of this method.
        session.executeNativeQuery("DECLARE @TowIds TABLE\r\n"
                + "(nipDostawcy VARCHAR(40) , towId NUMERIC(9,0),ilosc NUMERIC(9,0) )\t\r\n"
                + "INSERT INTO @TowIds\r\n"
                + "SELECT nipDostawcy,towId,COUNT(*) as ilosc FROM CennikImportPoz pz  \r\n"
                + "\t\t\t\t\t WHERE pz.cennikImportId = ?1\r\n"
                + "\t\t\t\t\t AND towId IS NOT NULL\r\n "
                + "\t\t\t\t\t AND nipDostawcy IS NOT NULL\r\n "
                + "\t\t\t\t\t GROUP BY towId , nipDostawcy \r\n"
                + "\t\t\t\t\t HAVING COUNT(*) > 1\r\n"
                + "UPDATE CennikImportPoz SET  status = -6, statusOpis = '' WHERE  cennikImportId = ?1 \r\n"
                + "AND EXISTS (SELECT 1 FROM @TowIds cte WHERE cte.towId = CennikImportPoz.towId AND cte.nipDostawcy = CennikImportPoz.nipDostawcy ) ",
                cennikImport.getCennikImportId());

        /* Brak mozliwosci zmiany narzuconego dostawcy w cenniku podstawowym.
        Jest ustawiona akcje "tylko blokowanie dostawcow" w kolumnie "Akcja dostawcow IOSK" w odpowiedniej grupie asortymentowej */
        session.executeNativeQuery(prepareVerificationQueryWithSklepAndTow(
                "update CennikImportPoz\r\n"
                + "set weryfikacja = -7, WeryfikacjaOpis = ('Problem dotyczy towaru w sklepie: ' + cast(c.SklepId as varchar))"
                + "from \r\n"
                + "\tCennikImportPoz as cip , CennikPodstTow as c \r\n"
                + " where \r\n"
                + "\tcip.cennikImportId = ?1\r\n"
                + "\tand c.TowId = cip.towId\r\n"
                + "\tand cip.towId IN (SELECT tow.TowId "
                + "FROM CennikPodstAsort as asort "
                + "JOIN Towar as tow ON tow.AsId = asort.AsId  "
                + " JOIN CennikPodstTow as cp ON cp.TowId = tow.TowId AND cp.SklepId = Asort.SklepId AND cp.SklepId = c.SklepId "
                + " WHERE  asort.PoprzBlokDostawcow = 1  \t  and cip.cennikImportId = ?1 \t?sklepyCondition) \r\n", forAll, sklepy.getSelectedIds()),
                cennikImport.getCennikImportId());


    }

    /**
     * With "all shops" the table selection is cleared and the list hidden, and Next is enabled.
     * With "chosen shops" the list is shown, and Next is enabled only when something is already
     * selected.
     */
    protected void handleSklepyWyborChange() {
        boolean sklepyShouldBeVisible = sklepyWybor.getValue().equals(SKLEPY_OPT_SELECTED);
        if (!sklepyShouldBeVisible) {
            sklepy.getTable().setValue(null);
        }

        wizard.getNextButton().setEnabled(!sklepyShouldBeVisible || !TObjectUtil.nullOrEmpty(sklepy.getSelectedIds()));
        sklepy.setVisible(sklepyShouldBeVisible);
    }

    /**
     * When the current step is the format step at the time of handling, the import built so far is
     * removed and the reference dropped. The next upload then starts a new import.
     */
    @Override
    protected void handleWizardBackButtonClick() {
        if (wizard.getCurrentStep().getContent().equals(formatStepContent)) {
            removeImport();
            cennikImport = null;
        }
    }

    /**
     * With an import present, the upload verification runs in a database transaction inside a
     * non-interruptible progress runner. A failed transaction becomes an exception carrying its
     * message, and loadUploadStepData runs only after success. The UI rebuild is in the refresh
     * code. Without an import, both steps run directly. The step is always allowed to open.
     */
    @Override
    protected boolean handleUploadStepBecomingActive() {
        uploadStepContent.removeAllComponents();
        if (cennikImport != null) {
            IUIActionRunner runner = new TUIActionRunner();
            runner.setInterruptible(false);
            runner.setInitialProgressMssg("Trwa weryfikacja zaimportowanych danych z pliku...");
            runner.setActionCode(new IUIActionRunner.IUIActionCode() {
                @Override
                public void runCode(IUIActionRunner runner) throws Exception {
                    TTransactionInfo info = getDb().runInTransaction(new ITransactionCode() {
                        @Override
                        public void runCode(TJPASession se) throws Exception {
                            doVerificationOfUploadedData(se);
                        }
                    }, "");
                    if (!info.isSuccess()) {
                        throw new Exception(info.getMessage());
                    }
                    loadUploadStepData();
                }
            });

            runner.setRefreshUICode(new IUIActionRunner.IUIActionCode() {
                @Override
                public void runCode(IUIActionRunner runner) throws Exception {
                    composeUploadStepContent();
                }
            });

            runner.execute();
        } else {
            loadUploadStepData();
            composeUploadStepContent();
        }
        return true;
    }

    /**
     * With an import, statusData holds one row of status and count per status present in
     * CennikImportPoz. Without one, it lists every RekordStatus sorted by value with a count of 0.
     * For NARZDOST, -2 is left out of that list; for other types, -5 and -6 are left out.
     */
    @Override
    public void loadUploadStepData() {
        if (cennikImport != null) {
            statusData = getDb().getNativeQueryResultList("SELECT status, COUNT(*) as ilosc FROM CennikImportPoz \r\n"
                    + "WHERE cennikImportId = ?1 \r\n"
                    + "GROUP BY status \r\n"
                    + "ORDER BY status ", cennikImport.getCennikImportId());

        } else {
            RekordStatus[] values = RekordStatus.values();
            Arrays.sort(values, TObjectUtil.createEnumValueComparator());
            statusData = new ArrayList<>();
            for (RekordStatus status : values) {
                if (typCennika == TypCennika.NARZDOST) {
                    if (status.getValue().shortValue() != -2) {
                        statusData.add(new Object[]{status.getValue(), 0});
                    }
                } else {
                    if (status.getValue().shortValue() != -5 && status.getValue().shortValue() != -6) {
                        statusData.add(new Object[]{status.getValue(), 0});
                    }
                }
            }
        }

        // The filter from createImportPozTableFilters replaces the empty-result filter set in
        // createImportPozTables.
        positionsTable.setPrimaryFilter(createImportPozTableFilters());
        if (cennikImport != null) {
            positionsTable.setCennikImportId(cennikImport.getCennikImportId());
        }
        positionsTable.refreshUI();

        if (cennikImport != null) {
            statusLabel.setValue(buildStatusHtml(statusData, RekordStatus.values()));
            uploadedFileName.setValue(cennikImport.getNazwaPliku());
        } else {
            statusLabel.setValue(buildEmptyStatusHtml());
            uploadedFileName.setValue("");
        }
    }

    /**
     * The delete and the insert run in one transaction, so the user ends with exactly one default
     * row, pointing at the selected format. On error the transaction is rolled back and the
     * message shown. The session is closed in every case.
     */
    protected void handleSetFormatAsDefault() {
        TCennikImportFormatNarzDost f = (TCennikImportFormatNarzDost) getSelectedFormatItem().getEntity();
        TJPASession session = getDb().createJPASession();

        try {
            session.startTransaction();
            try {
                session.executeNativeQuery("delete from CennikImportFormatNarzDostDomyslny where uzId = ?1", Long.valueOf(getApp().getUserInfo().getUserId()));
                session.executeNativeQuery("insert into CennikImportFormatNarzDostDomyslny"
                        + "( cennikImportFormatNarzDostId, uzId) "
                        + " values(?1, ?2)",
                        f.getCennikImportFormatNarzDostId(),
                        Long.valueOf(getApp().getUserInfo().getUserId()));
                session.commit();
                refreshFormatSelection(f.getCennikImportFormatNarzDostId());
            } catch (Exception e) {
                session.rollback();
                getApp().showErrorNotification(e.getMessage());
            }
        } finally {
            session.close();
        }
    }

    /**
     * Entering edit mode happens at once. Leaving it asks for confirmation, because unsaved values
     * would be lost. Only YES discards them through cancelFormatEdit; any other answer leaves edit
     * mode on.
     */
    protected void handleToggleEdit() {
        if (!formatEditMode) {
            updateFormatEditMode(!formatEditMode);
            updateFormatParamsButtons(getSelectedFormatItem());
        } else {
            final TCennikImportFormatNarzDost fe = (TCennikImportFormatNarzDost) getSelectedFormatItem().getEntity();       // dto
            getApp().showConfirmationDialog(String.format("Wprowadzone zmiany w formacie <b>%s</b> zostaną utracone. "
                    + "Jesteś pewien?", fe.getNazwa()), new MessageBoxListener() {
                @Override
                public void buttonClicked(ButtonId buttonId) {
                    switch (buttonId) {
                        case YES:
                            cancelFormatEdit(getSelectedFormatItem());
                            break;
                    }
                }
            });
        }
    }

    /**
     * Reloads the container and reselects the format by id, so the editors rebind to freshly read
     * values instead of the edited item. Then read-only mode and the button states are restored.
     */
    protected void cancelFormatEdit(TJPAItem fe) {
        refreshFormatSelection(fe.getEntityId());
        fe = getSelectedFormatItem();
        updateFormatEditMode(false);
        updateFormatParamsButtons(getSelectedFormatItem());
        loadFormatToForm(getSelectedFormatItem());
    }

    /**
     * Opens the name prompt on the selected item without the final notification. The prompt's
     * accept saves through saveFormat.
     */
    protected void handleChangeFormatName() {
        final TFormatSavePrompt p = new TFormatSavePrompt(getSelectedFormatItem(), TFormatSavePrompt.FORMAT_CHANGE_NAME_WINDOW);
        p.setShowFinalMessage(false);
        getApp().showInSubWindow(p);
    }

    /**
     * Asks for confirmation and removes the format only on YES.
     */
    protected void handleRemoveFormat() {
        final TCennikImportFormatNarzDost fe = (TCennikImportFormatNarzDost) getSelectedFormatItem().getEntity();
        getApp().showConfirmationDialog(String.format("Format <b>%s</b> zostanie usunięty. Jesteś pewien?", fe.getNazwa()), new MessageBoxListener() {
            @Override
            public void buttonClicked(ButtonId buttonId) {
                switch (buttonId) {
                    case YES:
                        removeFormat(fe);
                        break;
                }
            }
        });
    }

    /**
     * Loads a fresh entity by id before removing it. A failure is printed and shown to the user.
     * The list is reloaded in both cases, and the removed id is passed to the reselection.
     */
    protected void removeFormat(TCennikImportFormatNarzDost fe) {
        try {
            TCennikImportFormatNarzDost f = getDb().getEntity(TCennikImportFormatNarzDost.class, fe.getCennikImportFormatNarzDostId());
            getDb().removeEntity(f);
        } catch (Exception e) {
            e.printStackTrace();
            getApp().showErrorNotification(e.getMessage());
        }
        refreshFormatSelection(fe.getCennikImportFormatNarzDostId());
    }

    /**
     * Places the 200×350 px selection panel beside the 350 px high parameter panel.
     * handleFormatSelectionChange is called once so the editors show the preselected default
     * format.
     */
    private WizardStep createFormatSelectionStep() {
        Panel p1 = createFormatSelectionPanel();
        Panel p2 = createFormatParamsPanel();
        GridLayout gr = new GridLayout(2, 1);
        p1.setWidth(200f, Unit.PIXELS);
        p1.setHeight(350f, Unit.PIXELS);
        p2.setHeight(350f, Unit.PIXELS);
        gr.setSpacing(true);
        gr.addComponent(p1);
        gr.addComponent(p2);

        formatStepContent = createStepContainer();
        formatStepContent.addComponent(gr);
        handleFormatSelectionChange();

        return new WizardStepAdapter() {

            @Override
            public String getCaption() {
                return "Ustalenie formatu pliku";
            }

            @Override
            public Component getContent() {
                return formatStepContent;
            }

            @Override
            public boolean onAdvance() {
                return true;
            }
        };
    }

    // CODE: format prompt to save format
    public class TFormatSavePrompt extends TAbstractLookup {

        private static final long serialVersionUID = 1L;

        /**
         * Window captions that handleSaveFormat and handleChangeFormatName pass in; getCaption
         * returns the one given.
         */
        private static final String FORMAT_SAVE_WINDOW = "Zapis formatu";
        private static final String FORMAT_CHANGE_NAME_WINDOW = "Zmiana nazwy";

        /**
         * The item whose "nazwa" property the text field is bound to, so typing changes the item's
         * name before anything is saved.
         */
        private TJPAItem format;
        private String caption = "";
        /**
         * Whether saveFormat shows the "format saved" notification; both callers in this form turn
         * it off.
         */
        private boolean showFinalMessage = true;

        public TFormatSavePrompt(TJPAItem format, String caption) {
            this.format = format;
            this.caption = caption;
        }

        /**
         * Enter triggers accept and Escape triggers cancel; accept gets the initial focus.
         */
        @Override
        protected void createButtons() {
            acceptButton = new Button("Zatwierdź");
            acceptButton.setClickShortcut(KeyCode.ENTER);
            acceptButton.addStyleName("small");
            acceptButton.focus();

            cancelButton = new Button("Anuluj");
            cancelButton.setClickShortcut(KeyCode.ESCAPE);
            cancelButton.addStyleName("small");
        }

        /**
         * Binding the field to the item property means the entered name reaches the entity through
         * the item, with no copy step before handleAccept saves it.
         */
        public AbstractOrderedLayout createMainContent() {
            final TextField fld = new TextField();
            fld.setPropertyDataSource(format.getItemProperty("nazwa"));

            FormLayout fL = new FormLayout(fld);
            return fL;
        }

        /**
         * Persists the format entity behind the item, then closes the sub-window if it is still
         * attached.
         */
        public void handleAccept(Button.ClickEvent event) {
            saveFormat((TCennikImportFormatNarzDost) format.getEntity(), isShowFinalMessage());
            if (getWindow() != null) {
                getApp().removeWindow(getWindow());
            }
        }

        @Override
        public String getCaption() {
            return caption;
        }

        public boolean isShowFinalMessage() {
            return showFinalMessage;
        }

        public void setShowFinalMessage(boolean showFinalMessage) {
            this.showFinalMessage = showFinalMessage;
        }

    }

    /**
     * An entity without an id is inserted after it gets the current user's uzId as owner; one with
     * an id is updated. The id is read again after the insert, so the list reselects the saved row
     * whenever the insert has assigned it. Errors are only shown as a notification.
     */
    protected void saveFormat(TCennikImportFormatNarzDost format, boolean finaMessage) {
        try {
            if (format.getCennikImportFormatNarzDostId() == null) {
                TUzytkownik u = getDb().getEntity(TUzytkownik.class, getApp().getUserInfo().getUserId());
                format.setUzId(u.getUzId());
                getDb().insertEntity(format);
            } else {
                getDb().updateEntity(format);
            }
            refreshFormatSelection(format.getCennikImportFormatNarzDostId());

            if (finaMessage) {
                getApp().showInfoNotification(String.format("Format %s został zapisany", format.getNazwa()));
            }

        } catch (Exception e) {
            getApp().showErrorNotification(e.getMessage());
        }
    }

    /**
     * Reloads the formats, then selects NEW_FORMAT_ID before fId. Vaadin fires a value change only
     * when the value differs, so this forces handleFormatSelectionChange to run for fId and rebind
     * the editors to the reloaded item even when fId was already selected.
     */
    private void refreshFormatSelection(Object fId) {
        formatsContainer.loadData();
        if (fId == null) {
            formatList.select(TImportFormatContainerDost.NEW_FORMAT_ID);
        } else {
            formatList.select(TImportFormatContainerDost.NEW_FORMAT_ID);
            formatList.select(fId);
        }
    }

    /**
     * Rebinds every parameter editor to the format item's property with the same id, so editing a
     * field writes into that item.
     */
    private void loadFormatToForm(TJPAItem format) {
        for (String propId : params.keySet()) {
            params.get(propId).setPropertySource(format.getItemProperty(propId));
        }
    }

    /**
     * Resolves the list's selected id to its container item; saving, editing and button logic all
     * act on this item.
     */
    protected TJPAItem getSelectedFormatItem() {
        return (TJPAItem) formatList.getItem(formatList.getValue());
    }

    /**
     * Rename and delete are enabled only for a saved format owned by the logged-in user.
     */
    private void updateFormatSelectButtons(TJPAItem format) {

        TCennikImportFormatNarzDost fe = (TCennikImportFormatNarzDost) format.getEntity();

        if (fe.getCennikImportFormatNarzDostId() != null && fe.getUzId().equals(getApp().getUserInfo().getUserId())) {
            formatChangeNameButton.setEnabled(true);
            formatDeleteButton.setEnabled(true);
        } else {
            formatChangeNameButton.setEnabled(false);
            formatDeleteButton.setEnabled(false);
        }
    }

    /**
     * Four states. An unsaved format can only be saved. In edit mode the user can finish, save and
     * set as default. A saved format the user owns can be edited or set as default. Any other
     * saved format can only be set as default.
     */
    private void updateFormatParamsButtons(TJPAItem format) {
        TCennikImportFormatNarzDost fe = (TCennikImportFormatNarzDost) format.getEntity();
        if (fe.getCennikImportFormatNarzDostId() == null) {
            formatEditButton.setCaption("Zakończ");
            formatEditButton.setEnabled(false);
            formatSaveButton.setEnabled(true);
            formatSetAsDefaultButton.setEnabled(false);
        } else if (formatEditMode) {
            formatEditButton.setCaption("Zakończ");
            formatEditButton.setEnabled(true);
            formatSaveButton.setEnabled(true);
            formatSetAsDefaultButton.setEnabled(true);
        } else if (fe.getUzId().equals(getApp().getUserInfo().getUserId())) {    // zakładam tylko koygnata !
            formatEditButton.setCaption("Edytuj");
            formatEditButton.setEnabled(true);
            formatSaveButton.setEnabled(false);
            formatSetAsDefaultButton.setEnabled(true);
        } else {       // koygnat zalogowany, format systemowy
            formatEditButton.setCaption("Edytuj");
            formatEditButton.setEnabled(false);
            formatSaveButton.setEnabled(false);
            formatSetAsDefaultButton.setEnabled(true);
        }
    }

    /**
     * Applies the mode to every registered editor; passing true unlocks all of them.
     */
    private void updateFormatEditMode(boolean mode) {
        formatEditMode = mode;
        for (String id : params.keySet()) {
            params.get(id).setReadOnlyMode(!formatEditMode);
        }
    }

    /**
     * A selected format without a primary key opens straight in edit mode, so its parameters can
     * be typed before the first save.
     */
    protected void handleFormatSelectionChange() {
        TJPAItem format = getSelectedFormatItem();
        loadFormatToForm(format);
        updateFormatEditMode(format.getEntity().getPK() == null);
        updateFormatSelectButtons(format);
        updateFormatParamsButtons(format);
    }

    /**
     * An unsaved format first asks for a name in the prompt, which then saves it. A saved format
     * is written at once, with a notification.
     */
    protected void handleSaveFormat() {
        final TJPAItem f = getSelectedFormatItem();
        if (f.getEntity().getPK() == null) {
            TFormatSavePrompt p = new TFormatSavePrompt(f, TFormatSavePrompt.FORMAT_SAVE_WINDOW);
            p.setShowFinalMessage(false);
            getApp().showInSubWindow(p);
        } else {
            saveFormat((TCennikImportFormatNarzDost) f.getEntity(), true);
        }
    }

    /**
     * Same lookup as getSelectedFormatItem, but returns the entity cast to the NarzDost format
     * class.
     */
    protected TCennikImportFormatNarzDost getSelectedFormat() {
        return (TCennikImportFormatNarzDost) ((TJPAItem) formatList.getItem(formatList.getValue())).getEntity();
    }

    /**
     * UPDATE_PRICES_ONLY reads the identifier type stored on the import; other modes read it from
     * the currently selected format.
     */
    @Override
    protected String getIdentTow() {
        return importMode == ImportMode.UPDATE_PRICES_ONLY
                ? cennikImport.getTypIdentTowaruAsEnum().toString() : getSelectedFormat().getTypIdentTowaruAsEnum().toString();
    }

    /**
     * Returns the lookup's selected ids, or the visible ones when nothing is selected, as the
     * method name says. The verification and update phases use it as the shop scope.
     */
    @Override
    protected Collection<?> getSklepIds() {
        return sklepy.getSelectedOrVisibleIds();
    }


    /**
     * Returns the live map, not a copy, so changes to it affect binding and edit-mode handling
     * here.
     */
    public Map<String, TImportComponentParam<?>> getParams() {
        return params;
    }

    /**
     * Adds the steps in wizard order. In UPLOAD_FILE_ONLY mode the wizard stops after shop
     * selection, with no verification or summary.
     */
    public void activateWizard() {
        wizard.addStep(createFormatSelectionStep());
        wizard.addStep(createUploadStep());
        wizard.addStep(createSklepySelectionStep());
        if (importMode != ImportMode.UPLOAD_FILE_ONLY) {
            wizard.addStep(createVerificationStep());
            wizard.addStep(createSummaryStep());
        }
    }

    /**
     * Returns null: this form offers no export parameters.
     */
    @Override
    public TExportParams getExportParams() {
        return null;
    }

    /**
     * Returns false: export is never offered from this form.
     */
    public boolean isExportPossible() {
        return false;
    }


}
