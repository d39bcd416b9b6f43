/*
 * Starts editing of the main base price list by creating a working copy of it, either from a
 * simple start dialog or from a four-step wizard. The edit-type option group chooses between
 * taking everything, only new unassigned goods, or selected shops with chosen goods or
 * assortments, and the view-type group switches between the goods and assortment lookups. One
 * value-change listener serves both groups: it enables the wizard's Next or Finish button and,
 * unless the forced-take parameter is set, warns when positions are already taken by other users.
 * Finish calls execute, whose thread work runs executeNew in one transaction, and refreshUI then
 * updates the main price list item if the wizard was opened from it.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.data.Property;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import de.steinwedel.messagebox.MessageBox;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTow;
import eu.galnolix.pccenniki.pcm.ui.TViewAsorty;
import eu.galnolix.pccenniki.pcm.ui.TViewAsortyPartLookup;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepyPartLookup;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pccenniki.pcm.ui.TViewTowaryPartLookup;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcutils.TMapBuilder;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TAppException;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.WizardStepAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.vaadin.teemu.wizards.Wizard;

class TStartEditAction extends TAbstractModuleAction {

    private static final long serialVersionUID = 4929586884298130114L;
    private static final String FINAL_MSSG = "Przejęcie cennika podstawowego do edycji zakończone pomyślnie";
    private static final String START_MSSG = "Akcja spowoduje utworzenie kopii roboczej cennika podstawowego.<br/>";
    private static final String ERROR_MSSG = "Wystąpił błąd";
    public static final String STOP_MSSG = "Akcja nie może być wykonana - istnieje już robocza kopia cennika dla użytkownika %s";
    private static final String CAPTION = "Przejmij do edycji";
    /**
     * The integer ids of both option groups share one listener that branches on the value alone,
     * so the five ids must stay distinct across the two groups.
     */
    private static final int EDIT_ALL = 1;
    private static final int EDIT_PART = 2;
    private static final int VIEW_BY_ASORTY = 3;
    private static final int VIEW_BY_TOWARY = 4;
    private static final int EDIT_NOT_CONNECTED = 5;
    private static final String EDIT_ALL_CAPTION = "Przejmij do edycji całość";
    private static final String EDIT_PART_CAPTION = "Przejmij do edycji tylko wybrane elementy";
    private static final String EDIT_NOT_CONNECTED_CAPTION = "Przejmij do edycji tylko nowe nieprzypisane towary";
    private static final String VIEW_BY_TOWARY_CAPTION = "Wybór pojedynczych towarów ";
    private static final String VIEW_BY_ASORTY_CAPTION = "Wybór całych asortymetów";
    private static final String WIZARD_CAPTION = "Przejmowanie do edycji całości lub części cennika podstawowego";
    private static final String MSG_WARNING = "<hr/><span style='color:red;'><b>UWAGA</b> niektóre z wybranych pozycji są już przejęte przez innego użytkownika!!!</span>";
    private TextField opis;
    private Label errmssg;
    private OptionGroup editTypeOption;
    private OptionGroup viewTypeOption;
    private OptionGroupValueChangeListener listener;
    private TViewSklepy sklepy;
    private TViewTowary towary;
    private TViewAsorty asorty;
    private VerticalLayout lookupLayout;
    private Wizard wizard;
    private Window wizardWindow;
    /**
     * Collects assortment ids together with all their ancestors for a partial take; being a set, a
     * parent shared by several chosen assortments is stored once.
     */
    private Collection<Object> asortWithSubAsort;
    private boolean standardWorkingCopy = true;
    /**
     * Set only by executeWithWizard; it stays null on the start-dialog path, and then refreshUI
     * does nothing.
     */
    private TItemCennikGlowny cennikPodstMain;
    /**
     * Flag shared by the conflict checks and updateWarningLevel; each check overwrites it before
     * the label is refreshed.
     */
    private boolean existsTakenByOthers;
    private TJPADatabase db;
    private final Long userId;
    /**
     * When true, the conflict checks are skipped and no warning is shown, because the take then
     * proceeds regardless of other users' working copies.
     */
    private boolean powerTake;
    /**
     * One label instance is reused by the first wizard step, the summary step and the listener, so
     * clearing it in one place clears it everywhere.
     */
    private final Label warningLabel;

    public TStartEditAction(IModule module) {
        super(module, CAPTION);
        this.asortWithSubAsort = new HashSet<>();
        this.opis = new TextField("Podaj krótki opis wersji roboczej:");
        this.errmssg = new Label("<i style = \"color:#dd0000; font-size: 11px\"></i>",
                ContentMode.HTML);
        this.editTypeOption = new OptionGroup();
        this.viewTypeOption = new OptionGroup();
        this.listener = new OptionGroupValueChangeListener();
        this.sklepy = new TViewSklepyPartLookup();
        this.towary = new TViewTowaryPartLookup();
        this.asorty = new TViewAsortyPartLookup();
        this.lookupLayout = new VerticalLayout();
        this.wizard = new Wizard();
        this.wizardWindow = new Window();
        // Database and user id are read once here; every later query and the transaction use these
        // values.
        this.db = getApplication().getDb();
        this.userId = getApplication().getUserInfo().getUserId();
        this.warningLabel = new Label(MSG_WARNING, ContentMode.HTML);

        TSimpleUtil.createViewModules(new TAbstractViewModule[]{towary, sklepy, asorty});
        initOptionAttributes();
        // Only the exact parameter value "1" turns on the forced take; any other value, including
        // a missing one, leaves checks active.
        this.powerTake = "1".equals(TParamUtil.readValue(db, TParamUtil.TParamEnum.cennikDoEdycjiSilowo));
    }

    /**
     * Builds the form for the start-dialog path; the assortment lookup starts hidden to match the
     * default goods view set in initOptionAttributes.
     */
    protected Component createStartDialogForm() {
        VerticalLayout vL = new VerticalLayout();
        vL.addComponent(new Panel("Wybór trybu edycji", editTypeOption));
        lookupLayout.addComponent(new Panel("Widok według", viewTypeOption));
        HorizontalLayout hL = new HorizontalLayout();
        hL.addComponent(towary);
        hL.addComponent(asorty);

        initPropertiesForViews(sklepy, towary, asorty);

        // The goods and assortment lookups sit side by side with the shop lookup below, all inside
        // lookupLayout under the view-type choice.
        lookupLayout.addComponents(hL, sklepy);
        asorty.setVisible(false);
        vL.addComponent(lookupLayout);
        vL.addComponent(new Label(START_MSSG, ContentMode.HTML));
        FormLayout fL = new FormLayout();
        fL.setWidth("100%");
        opis.setWidth("100%");
        // Marked required so the user has to give a description of the working copy.
        opis.setRequired(true);
        fL.addComponent(opis);
        vL.addComponent(fL);
        vL.addComponent(errmssg);
        opis.focus();
        return vL;
    }

    public boolean isStandardWorkingCopy() {
        return standardWorkingCopy;
    }

    public void setStandardWorkingCopy(boolean standardWorkingCopy) {
        this.standardWorkingCopy = standardWorkingCopy;
    }

    /**
     * Multi-select mode lets the user mark several rows; the fixed height applies to the dialog
     * path and is later overridden by setSizeFull in the wizard steps.
     */
    private void initPropertiesForViews(TAbstractViewModule... views) {
        for (TAbstractViewModule view : views) {
            view.setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
            view.setHeight("725px");
        }
    }

    /**
     * Defaults are goods view and partial edit, which matches the wizard starting with Next
     * enabled for the shop and goods steps.
     */
    private void initOptionAttributes() {
        initOptionAttribute(viewTypeOption, new TMapBuilder()
                .setParam(VIEW_BY_TOWARY, VIEW_BY_TOWARY_CAPTION)
                .setParam(VIEW_BY_ASORTY, VIEW_BY_ASORTY_CAPTION).build(), VIEW_BY_TOWARY);
        initOptionAttribute(editTypeOption, new TMapBuilder()
                .setParam(EDIT_ALL, EDIT_ALL_CAPTION)
                .setParam(EDIT_NOT_CONNECTED, EDIT_NOT_CONNECTED_CAPTION)
                .setParam(EDIT_PART, EDIT_PART_CAPTION).build(), EDIT_PART);
    }

    private void initOptionAttribute(AbstractSelect select, Map<?, String> data, Object itemToSelect) {
        select.setMultiSelect(false);
        TSimpleUtil.fillSelect(select, data);
        // The default is selected before the listener is attached, so this initial selection does
        // not fire the listener while the wizard buttons are still unconfigured.
        select.select(itemToSelect);
        select.setImmediate(true);
        select.addValueChangeListener(listener);
    }

    private boolean isEditAllSelected() {
        // The option value is a boxed Integer item id, so equals compares it with the autoboxed
        // constant; with EDIT_ALL = 1 a value of 1 returns true.
        return editTypeOption.getValue().equals(EDIT_ALL);
    }

    private boolean isViewByTowarySelected() {
        return viewTypeOption.getValue().equals(VIEW_BY_TOWARY);
    }

    private class OptionGroupValueChangeListener implements Property.ValueChangeListener {

        private static final long serialVersionUID = 1L;

        public void valueChange(Property.ValueChangeEvent event) {
            Object value = event.getProperty().getValue();
            // Partial edit needs the shop and goods steps, so Finish is disabled and Next enabled,
            // and the warning is cleared because the check for selected items happens in the
            // summary step.
            if (value.equals(EDIT_PART)) {
                warningLabel.setValue("");
                wizard.getFinishButton().setEnabled(false);
                wizard.getNextButton().setEnabled(true);
            } else if (value.equals(EDIT_ALL) || value.equals(EDIT_NOT_CONNECTED)) {
                if (!powerTake) {
                    checkAndUpdateWarningLabel();
                }
                wizard.getFinishButton().setEnabled(true);
                wizard.getNextButton().setEnabled(false);
            } else if (value.equals(VIEW_BY_ASORTY)) {
                towary.setVisible(false);
                asorty.setVisible(true);
            } else if (value.equals(VIEW_BY_TOWARY)) {
                towary.setVisible(true);
                asorty.setVisible(false);
            }
        }
    }

    protected String runThreadAction() throws TAppException {
        return executeNew();
    }

    /**
     * The transaction result decides the message: success gives FINAL_MSSG, any failure inside
     * runCode gives ERROR_MSSG.
     */
    private String executeNew() {

        return db.runInTransaction(new TJPASession.ITransactionCode() {
            public void runCode(TJPASession session) throws Exception {
                switch ((Integer) editTypeOption.getValue()) {
                    case EDIT_ALL: {
                        TCennikPodstTools.startEditAll(session, userId, TCennikPodstTools.GLOWNY_CENNIK_ID);
                        break;
                    }
                    case EDIT_PART: {
                        // Each lookup returns its selected ids, or the visible ones when nothing
                        // is selected, as the method name indicates.
                        Collection<Object> sklepIds = sklepy.getSelectedOrVisibleIds();
                        boolean towaryBool = isViewByTowarySelected();
                        Collection<Object> otherIds = towaryBool ? towary.getSelectedOrVisibleIds() : asorty.getSelectedOrVisibleIds();
                        // Must run before startEditSelected because it fills asortWithSubAsort,
                        // which that call receives.
                        populateAsortList(session, otherIds, towaryBool);
                        TCennikPodstTools.startEditSelected(session, userId, TCennikPodstTools.GLOWNY_CENNIK_ID, sklepIds, asortWithSubAsort, otherIds, towaryBool);
                        break;
                    }
                    case EDIT_NOT_CONNECTED: {
                        TCennikPodstTools.startEditNotConnected(session, userId, TCennikPodstTools.GLOWNY_CENNIK_ID);
                        break;
                    }
                }
            }
        }).isSuccess() ? FINAL_MSSG : ERROR_MSSG;
    }

    /**
     * For the goods view, the assortments of the chosen goods come from a native query; for the
     * assortment view the chosen ids are themselves assortments.
     */
    private void populateAsortList(TJPASession se, Collection<Object> otherIds, boolean towaryBool) {
        Collection<Object> asortIds;
        if (towaryBool) {
            asortIds = se.getNativeQueryResultList(
                    "SELECT distinct asId from Towar WHERE towId IN(?1)",
                    new Object[]{TObjectUtil.getElementsSeparatedByComa(otherIds)});
        } else {
            asortIds = otherIds;
        }
        asortWithSubAsort.addAll(asortIds);
        for (Object asortId : asortIds) {
            // Native queries can return numeric columns as BigDecimal, while addAsortParentToList
            // casts to Long, so the id is converted first.
            if (asortId instanceof BigDecimal) {
                asortId = ((BigDecimal) asortId).longValue();
            }
            addAsortParentToList(se, asortId);

        }
    }

    /**
     * Walks up the parent chain recursively, for example for assortment 12 with parent 5, whose
     * parent 1 has no parent: 5 and then 1 are added, and the call for 1 returns.
     */
    private void addAsortParentToList(TJPASession se, Object asortId) {
        TAsort asort;
        // The id must be a Long here, since the cast fails for any other type.
        asort = se.getEntity(TAsort.class, (Long) asortId);
        if (asort.getParentPK() == null) {
            return;
        }
        asortWithSubAsort.add(asort.getParentPK());
        addAsortParentToList(se, asort.getParentPK());
    }

    @Override
    public MessageBox executeWithStartDlg() {
        // The dialog window gets an undefined size and becomes resizable so that the lookup panels
        // decide its size.
        MessageBox mb = super.executeWithStartDlg();
        mb.getWindow().setSizeUndefined();
        mb.getWindow().setResizable(true);
        return mb;
    }

    /**
     * The steps, buttons and window are set up here in order, and the window is shown last, once
     * the wizard is complete.
     */
    public void executeWithWizard(TItemCennikGlowny cennikPodstMain) {
        this.cennikPodstMain = cennikPodstMain;

        initPropertiesForViews(sklepy, towary, asorty);

        translateCaptions();
        createWizardSteps();
        createClickListeners();

        showInWindow();
    }

    public Wizard getWizard() {
        return wizard;
    }

    private void translateCaptions() {
        wizard.getCancelButton().setCaption("Anuluj");
        wizard.getCancelButton().setIcon(new ThemeResource("img/delete.png"));
        wizard.getFinishButton().setCaption("Zakończ");
        wizard.getFinishButton().setIcon(new ThemeResource("img/accept.png"));
        wizard.getNextButton().setCaption("Dalej");
        wizard.getNextButton().setIcon(new ThemeResource("img/next.png"));
        wizard.getBackButton().setCaption("Wstecz");
        wizard.getBackButton().setIcon(new ThemeResource("img/cancel.png"));
    }

    private void createClickListeners() {

        // Cancel only closes the window and starts no database work.
        wizard.getCancelButton().addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            public void buttonClick(Button.ClickEvent event) {
                getApplication().removeWindow(wizardWindow);
            }
        });
        wizard.getFinishButton().addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1L;

            public void buttonClick(Button.ClickEvent event) {
                // execute runs the action through the base class; the window is removed afterwards
                // and a progress message shown while the take runs.
                execute();
                getApplication().removeWindow(wizardWindow);
                setProgressMssg("Trwa przejmowanie cennika do edycji...");
            }
        });
    }

    @Override
    protected void refreshUI() {
        // The not-connected mode first shows the newly unassigned goods, and in every mode the
        // main item then switches to showing the copy in edit.
        if (cennikPodstMain != null) {
            if ((Integer) editTypeOption.getValue() == TStartEditAction.EDIT_NOT_CONNECTED) {
                cennikPodstMain.showNewNotConnected();
            }
            cennikPodstMain.showInEdit();
        }
    }

    private void showInWindow() {
        wizardWindow.setContent(wizard);

        setWizardWindowDimensionInPercent(80);
        wizardWindow.setCaption(WIZARD_CAPTION);
        wizardWindow.center();
        getApplication().addWindow(wizardWindow);
    }

    private void setWizardWindowDimensionInPercent(int value) {
        // Multiplying before dividing keeps integer precision: for a 1080-pixel-high screen and 80
        // percent, 80 * 1080 / 100 gives 864px.
        wizardWindow.setHeight(value * (getApplication().getPage().getWebBrowser().getScreenHeight()) / 100 + "px");
        wizardWindow.setWidth(value * (getApplication().getPage().getWebBrowser().getScreenWidth()) / 100 + "px");
    }

    /**
     * Runs the given query for the chosen goods or assortment ids in groups passed to handle by
     * handleBigIN, with the chosen shop ids joined once and reused for every group.
     */
    private void checkIfExistsTakenByOthers(final String query, final TAbstractViewModule module) {
        final String sklepIdsSeparatedByComa = TObjectUtil.getElementsSeparatedByComa(sklepy.getSelectedOrVisibleIds());
        try {
            TObjectUtil.handleBigIN(new ArrayList<>(module.getSelectedOrVisibleIds()), new TObjectUtil.IBigINProcessor() {
                @Override
                public void handle(Collection<?> ids) {
                    // The result is turned into text before comparing, so a null result becomes
                    // "null" and counts as no conflict; only "1" sets the flag.
                    existsTakenByOthers = "1".equals(db.getNativeQuerySingleResult(query,
                            new Object[]{TCennikPodstTools.GLOWNY_CENNIK_ID,
                                TObjectUtil.getElementsSeparatedByComa(ids),
                                userId, sklepIdsSeparatedByComa}) + "");
                    if (existsTakenByOthers) {
                        // Throwing is the only way to leave handleBigIN early; the flag stays true
                        // after the catch below.
                        throw new RuntimeException();
                    }
                }
            });
        } catch (Exception e) {
            // the first batch with positions taken by others stops the remaining batches
        }
    }

    /**
     * The flag is reset first, and the queries run in order until one of them reports a conflict,
     * so later queries are skipped after a hit.
     */
    private void checkIfExistsTakenByOthersForAllOrNotConnected(String... queries) {
        existsTakenByOthers = false;
        for (String query : queries) {
            existsTakenByOthers = "1".equals(db.getNativeQuerySingleResult(query,
                    new Object[]{TCennikPodstTools.GLOWNY_CENNIK_ID, userId}) + "");
            if (existsTakenByOthers) {
                break;
            }
        }
    }

    /**
     * The wizard has four steps: edit mode, shops, goods or assortments, and summary; getContent
     * builds each step's layout again whenever the step is shown.
     */
    private void createWizardSteps() {
        wizard.addStep(new WizardStepAdapter() {
            @Override
            public String getCaption() {
                return "Wybór trybu edycji";
            }

            @Override
            public Component getContent() {
                VerticalLayout vL = new VerticalLayout();
                vL.setMargin(new MarginInfo(false, true, false, true));
                vL.addComponent(new Panel("Wybór trybu edycji", editTypeOption));
                // Entering the first step clears any old warning; the listener refills it when the
                // mode changes.
                warningLabel.setValue("");

                vL.addComponents(warningLabel);

                editTypeOption.focus();
                return vL;
            }

            @Override
            public boolean onAdvance() {
                return true;
            }

        });
        wizard.addStep(new WizardStepAdapter() {

            @Override
            public String getCaption() {
                return "Wybór sklepów";
            }

            @Override
            public Component getContent() {

                VerticalLayout vl = new VerticalLayout();
                vl.setMargin(new MarginInfo(false, true, false, true));
                vl.addComponent(sklepy);
                // Full size with expand ratio 1 lets the shop lookup fill the step instead of
                // keeping its fixed height.
                sklepy.setSizeFull();
                vl.setExpandRatio(sklepy, 1.0f);
                vl.setSizeFull();
                return vl;

            }

            @Override
            public boolean onAdvance() {
                return true;
            }

            @Override
            public boolean onBack() {
                return true;
            }
        });

        wizard.addStep(new WizardStepAdapter() {

            @Override
            public String getCaption() {
                return "Wybór towarów";
            }

            @Override
            public Component getContent() {

                VerticalLayout vl = new VerticalLayout();
                vl.setMargin(new MarginInfo(false, true, false, true));
                vl.addComponent(viewTypeOption);
                towary.setSizeFull();
                asorty.setSizeFull();
                vl.addComponent(towary);
                vl.addComponent(asorty);
                vl.setExpandRatio(towary, 1.0f);
                vl.setExpandRatio(asorty, 1.0f);
                vl.setSizeFull();

                // Visibility is set again from the current option because the step layout is
                // rebuilt on each visit, while the listener only runs when the choice changes.
                if (viewTypeOption.getValue().equals(VIEW_BY_ASORTY)) {
                    asorty.setVisible(true);
                    towary.setVisible(false);
                } else {
                    asorty.setVisible(false);
                    towary.setVisible(true);
                }

                return vl;
            }

            @Override
            public boolean onAdvance() {
                return true;
            }

            @Override
            public boolean onBack() {
                return true;
            }
        });
        wizard.addStep(new WizardStepAdapter() {

            @Override
            public String getCaption() {
                return "Podsumowanie";
            }

            @Override
            public Component getContent() {
                // The flag is reset before each summary so that a warning from an earlier visit
                // does not remain.
                existsTakenByOthers = false;

                VerticalLayout vl = new VerticalLayout();
                vl.setMargin(new MarginInfo(false, true, false, true));
                // The description is escaped because the label renders HTML, so characters the
                // user types are shown as text.
                vl.addComponent(new Label("<b>Opis:</b> " + escapeHtml(opis.getValue()) + "<hr/>", ContentMode.HTML));
                vl.addComponent(new Label("<b>Ilość wybranych sklepów: </b>" + sklepy.getSelectedOrVisibleIds().size(), ContentMode.HTML));
                vl.addComponent(new Label("<hr/>", ContentMode.HTML));
                // The visible lookup decides which count is shown and which query checks for
                // conflicts, matching the ids executeNew will use.
                if (asorty.isVisible()) {
                    vl.addComponent(new Label("<b>Ilość wybranych asortymentów: </b>" + asorty.getSelectedOrVisibleIds().size(), ContentMode.HTML));
                    if (!powerTake) {
                        checkIfExistsTakenByOthers(TCennikPodstAsort.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_ASORT_AND_SKLEP, asorty);
                    }
                } else {
                    vl.addComponent(new Label("<b>Ilość wybranych towarów: </b>" + towary.getSelectedOrVisibleIds().size(), ContentMode.HTML));
                    if (!powerTake) {
                        checkIfExistsTakenByOthers(TCennikPodstTow.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_TOWAR_AND_SKLEP, towary);
                    }
                }
                updateWarningLevel();

                vl.addComponent(warningLabel);
                wizardWindow.center();
                return vl;
            }

            @Override
            public boolean onBack() {
                return true;
            }
        });
    }

    /**
     * Called by the listener only for whole or not-connected takes, so a false isEditAllSelected
     * here means not-connected; the assortment query runs before the goods query.
     */
    protected void checkAndUpdateWarningLabel() {
        checkIfExistsTakenByOthersForAllOrNotConnected(isEditAllSelected() ? new String[]{
            TCennikPodstAsort.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_ALL,
            TCennikPodstTow.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_ALL}
                : new String[]{TCennikPodstAsort.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_NOT_CONNECTED,
                    TCennikPodstTow.NSQL_CHECK_IF_EXISTS_TAKEN_BY_OTHERS_FOR_NOT_CONNECTED});
        updateWarningLevel();
    }

    protected void updateWarningLevel() {
        // An empty value hides the warning without removing the label from the layout.
        warningLabel.setValue(existsTakenByOthers ? MSG_WARNING : "");
    }

    /**
     * The ampersand is replaced first so the entities added later are not escaped again; for
     * example "a<b & c" becomes "a&lt;b &amp; c".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            // A null description returns null, which the string concatenation in the summary shows
            // as "null".
            return null;
        }
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
