/*
 * Builds a wizard popup that ends other users' edit sessions on price-list records through
 * TCennikPodstTools, then refreshes the module given to the constructor. The steps run in the
 * order they are added: users, release mode, markets, single wares or whole assortments, and a
 * summary. Choosing the release-all mode enables Finish in the mode step and stops Next there.
 * Each step rebuilds its layout when shown, and the market, ware and assortment lists are
 * re-filtered by inserting the currently chosen user ids into an EXISTS subquery. The option
 * groups' values decide both the layout and which release call runs inside one database
 * transaction.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import com.vaadin.data.Property;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.pcm.ui.TViewAsorty;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.TWizard;
import eu.galnolix.ui.WizardStepAdapter;
import eu.galnolix.ui.views.TViewUzytkownicy;

import java.util.Collection;

import org.vaadin.teemu.wizards.WizardStep;

/**
 * A lookup popup whose main content is a TWizard. initComponents creates the option groups, list
 * views and wizard, and initListeners wires them to each other. createMainContent then adds the
 * steps, so it needs the wizard that initWizard has already created.
 */
public class TStopEditionPopup extends TAbstractLookup {

    private static final long serialVersionUID = 1L;

    // Components //
    private TWizard wizard;
    /**
     * These hold the short values of TUserChoice, TWareOrAsort and TAllOrChoosen. The isFor*
     * helpers and the step checks compare against those values with Short.equals.
     */
    private OptionGroup usersGroup, wareOrAsortGroup, giveBackAllOrChoosenGroup;
    /**
     * These are multi-select list views. The ids ticked in the users list feed the filters of the
     * markets, wares and assortments lists.
     */
    private TViewUzytkownicy users;
    private TViewTowary     towary;
    private TViewSklepy     sklepy;
    private TViewAsorty     asorty;
    /**
     * The assortments filter is captured before any change. Every reload then ANDs the user
     * condition onto this original rather than onto the previously combined filter.
     */
    private IJPQLFilter     asortyPrimaryFilter;

    // Constants //
    public static final String ALL_USERS_CAPT       = "Wszyscy użytkownicy",
                               CHOOSEN_USERS_CAPT   = "Wybrani użytkownicy",
                               GIVE_BACK_RECORDS_CAPT = "Zwalnianie rekordów",
                               USERS_CHOICE         = "Użytkownicy",
                               MARKETS_CHOICE       = "Sklepy",
                               WARES_OR_ASORTS_CHOICE = "Towary lub asortymenty",
                               GIVE_BACK_ALL_CAPT     = "Zwolnij wszystkie pozycje",
                               GIVE_BACK_CHOOSEN_CAPT = "Zwolnij wybrane pozycje",
                               CHOICE_MODE            = "Tryb wyboru",
                               SUMMARY                = "Podsumowanie",
                               SELECT_USERS_OR_ALL    = "Proszę wybrać użytkowników lub zaznaczyć 'Wszyscy'",
                               SELECT_MARKETS_OR_ALL  = "Proszę wybrać sklepy lub w kroku 'Tryb wyboru' zaznaczyć 'Zwolnij wszystkie pozycje'";

    /**
     * In ALL mode the release covers every id of the users list; in CHOOSEN mode it covers only
     * the ticked ones. The short value is what the option group holds, and toString returns the
     * caption text.
     */
    public static enum TUserChoice implements TEntity.IEnumType{

        ALL((short)1, ALL_USERS_CAPT), CHOOSEN((short)2, CHOOSEN_USERS_CAPT);

        @Override
        public String toString(){
            return this.stringValue;
        }

        @Override
        public Short getValue() {
            return this.value;
        }

        private short value;
        private String stringValue;

        private TUserChoice(short val , String str){
            value = val;
            stringValue = str;
        }

    }

    /**
     * This chooses whether the fourth step lists single wares (WARE, 1) or whole assortments
     * (ASORT, 2). The same choice sets the flag passed to cancelEditSessionForSelectedPos.
     */
    public static enum TWareOrAsort implements TEntity.IEnumType{

        WARE((short)1, "Wybór pojedynczych towarów"),
        ASORT((short)2, "Wybór całych asortymentów");

        private short value;
        private String stringValue;

        private TWareOrAsort(short val , String str){
            value = val;
            stringValue = str;
        }

        @Override
        public Short getValue() {
            return this.value;
        }

        @Override
        public String toString(){
            return this.stringValue;
        }
    }

    /**
     * GIVE_BACK_ALL finishes from the mode step and calls giveBackAll. GIVE_BACK_CHOOSEN goes on
     * through the markets and wares/assortments steps to giveBackChoosen.
     */
    public static enum TAllOrChoosen implements TEntity.IEnumType {

        GIVE_BACK_ALL((short)1,GIVE_BACK_ALL_CAPT),GIVE_BACK_CHOOSEN((short)2,GIVE_BACK_CHOOSEN_CAPT);

      private short value;
      private String stringValue;

      private TAllOrChoosen(short value , String stringValue){
          this.value = value;
          this.stringValue = stringValue;
      }

    @Override
    public Short getValue() {
        return this.value;
    }

    @Override
    public String toString(){
        return this.stringValue;
    }


    }

    /**
     * These layouts are kept in fields so the option-group listeners can add and remove list views
     * in the instance that the latest getContent built.
     */
    private VerticalLayout firstStepContent, wareOrAsortContent;
    /**
     * refreshUI is called on this module after the release transaction.
     */
    private IModule moduleToRefresh;
    /**
     * Both are three quarters of the browser window and are fixed once, at construction.
     */
    private int preferedHeight, preferedWidth;

    public TStopEditionPopup(IModule module){
        super();
        this.moduleToRefresh = module;
        // The integer math multiplies before dividing, so a window 1080 pixels high gives 1080*3/4
        // = 810.
        preferedHeight = Page.getCurrent().getBrowserWindowHeight()*3/4;
        preferedWidth = Page.getCurrent().getBrowserWindowWidth()*3/4;
    }

    @Override
    protected void locateComponents() {
        super.locateComponents();
        // The popup window uses the sizes computed in the constructor.
        setPreferedWindowHeight(preferedHeight);
        setPreferedWindowWidth(preferedWidth);
    }


    /**
     * Adds the five steps to the wizard and returns it wrapped in a full-size vertical layout.
     */
    public AbstractOrderedLayout createMainContent() {
        createWizardSteps();

        return TSimpleUtil.addComponentsFullSize(new VerticalLayout(), wizard);
    }
    
    /**
     * The call order is the step order. The mode step comes right after users, so release-all can
     * finish before markets are asked for.
     */
    private void createWizardSteps(){
        createUsersChoiceStep();
        createChoiceModeStep();
        createMarketsStep();
        createWareOrAsortStep();
        createSummaryStep();
    }
    
    private void createUsersChoiceStep(){
        wizard.addStep(new WizardStepAdapter() {
            @Override
            public String getCaption() {
                return USERS_CHOICE;
            }

            @Override
            public Component getContent() {
                // A fresh layout is built on each visit, and the usersGroup listener later adds or
                // removes the users list in this instance.
                firstStepContent = new VerticalLayout();

                firstStepContent.addComponent(usersGroup);

                // In ALL mode the step shows only the option group; the users list is added only
                // for CHOOSEN.
                if(!isForAllUsers()){
                    firstStepContent.addComponent(users);
                    firstStepContent.setExpandRatio(users, 0.8f);
                }

                setWidthAndHeight(firstStepContent);

                // Next starts enabled only if the step can already be left, for example with ALL
                // chosen or at least one user ticked.
                wizard.getNextButton().setEnabled(onAdvance());

                return firstStepContent;
            }

            @Override
            public boolean onAdvance() {
                // ALL always passes, while CHOOSEN needs a non-empty selection. Because
                // initViewModule preselects every visible row, this holds until the user unticks
                // them all.
                boolean onAdvance = isForAllUsers() || !TObjectUtil.nullOrEmpty(users.getSelectedIds());
                return onAdvance;
            }

        });

    }

    private void createChoiceModeStep(){
        wizard.addStep(new WizardStepAdapter() {
            @Override
            public String getCaption() {
                return CHOICE_MODE;
            }

            @Override
            public Component getContent() {
                // The step shows only the release-mode group.
                VerticalLayout content = new VerticalLayout(giveBackAllOrChoosenGroup);
                setWidthAndHeight(content);
                return content;
            }

            @Override
            public boolean onAdvance() {
                // Advancing is allowed only in GIVE_BACK_CHOOSEN. With GIVE_BACK_ALL the wizard
                // stays here, and the group's listener has enabled Finish instead.
                return TAllOrChoosen.GIVE_BACK_CHOOSEN.getValue().equals(giveBackAllOrChoosenGroup.getValue());
            }

            @Override
            public boolean onBack(){
                return true;
            }

        });
    }

    private void createMarketsStep(){
        wizard.addStep(new WizardStepAdapter() {
            @Override
            public String getCaption() {
                return MARKETS_CHOICE;
            }

            @Override
            public Component getContent() {
                VerticalLayout content = new VerticalLayout();
                content.addComponent(sklepy);
                // The markets are re-filtered by the users chosen in step one and reloaded on
                // every visit, which resets the market selection to all visible rows.
                initAndLoadSklepy();
                
                setWidthAndHeight(content);

                // Next is enabled only when at least one market is ticked after the reload.
                wizard.getNextButton().setEnabled(onAdvance());

                return content;
            }

            @Override
            public boolean onAdvance() {
                boolean onAdvance = !TObjectUtil.nullOrEmpty(sklepy.getSelectedIds());
                return onAdvance;
            }

            @Override
            public boolean onBack(){
                return true;
            }

        });
    }
    
    private void createWareOrAsortStep(){
        wizard.addStep(new WizardStepAdapter() {
            @Override
            public String getCaption() {
                return WARES_OR_ASORTS_CHOICE;
            }

            @Override
            public Component getContent() {
                wareOrAsortContent = new VerticalLayout();
                wareOrAsortContent.addComponent(wareOrAsortGroup);

                // Only the list matching the current choice is loaded and put into the fresh
                // layout; the other list is removed in case it was attached.
                if(isForWares()){
                    initAndLoadTowary();
                    wareOrAsortContent.removeComponent(asorty);
                    wareOrAsortContent.addComponent(towary);
                    wareOrAsortContent.setExpandRatio(towary, 0.8f);
                }else {
                    initAndLoadAsorty();
                    wareOrAsortContent.removeComponent(towary);
                    wareOrAsortContent.addComponent(asorty);
                    wareOrAsortContent.setExpandRatio(asorty, 0.8f);
                }

                setWidthAndHeight(wareOrAsortContent);
                
                return wareOrAsortContent;
            }

            @Override
            public boolean onAdvance() {
                // The check follows the current choice. With WARE only the wares selection counts,
                // even if assortments are ticked.
                boolean onAdvance = isForWares() ? !TObjectUtil.nullOrEmpty(towary.getSelectedIds()) : !TObjectUtil.nullOrEmpty(asorty.getSelectedIds());
                return onAdvance;
            }

            @Override
            public boolean onBack(){
                return true;
            }

        });
    }
    
    private void createSummaryStep(){
        wizard.addStep(new WizardStepAdapter() {
            @Override
            public String getCaption() {
                return SUMMARY;
            }

            @Override
            public Component getContent() {
                VerticalLayout content = new VerticalLayout();
                content.setMargin(true);
                // Each count comes from the list's getSelectedOrVisibleIds, the same call
                // handleAccept uses for markets.
                content.addComponent(new Label("<b>Ilość wybranych użytkowników: </b>"+users.getSelectedOrVisibleIds().size()+"<hr/>",ContentMode.HTML));
                content.addComponent(new Label("<b>Ilość wybranych sklepów: </b>"+sklepy.getSelectedOrVisibleIds().size()+"<hr/>",ContentMode.HTML));
                // Only the list matching the ware/assortment choice is counted.
                if(TWareOrAsort.WARE.getValue().equals(wareOrAsortGroup.getValue())){
                    content.addComponent(new Label("<b>Ilość wybranych towarów: </b>"+towary.getSelectedOrVisibleIds().size(),ContentMode.HTML));
                }else{
                    content.addComponent(new Label("<b>Ilość wybranych asortymentów: </b>"+asorty.getSelectedOrVisibleIds().size(),ContentMode.HTML));
                }

                VerticalLayout mainContent = new VerticalLayout(content);

                // An empty label takes 0.7 of the height, which keeps the counts at the top.
                Label bigLabel = new Label("");
                mainContent.addComponent(bigLabel);
                mainContent.setExpandRatio(content, 0.3f);
                mainContent.setExpandRatio(bigLabel, 0.7f);

                setWidthAndHeight(mainContent);

                return mainContent;
            }

            @Override
            public boolean onBack(){
                return true;
            }

        });
    }
    
    /**
     * Sizes a step layout to the popup less 50 pixels of width and 150 of height. With a 1200x800
     * window the popup is 900x600, so the content is 850x450.
     */
    private void setWidthAndHeight(AbstractOrderedLayout content){
        content.setWidth(preferedWidth - 50, Sizeable.Unit.PIXELS);
        content.setHeight(preferedHeight - 150 , Sizeable.Unit.PIXELS);
    }
    
    /**
     * Runs on Finish. It gathers the user ids, picks the release path from the mode group, and
     * closes the popup only once a release has been started. An empty user set or a missing
     * selection leaves the popup open.
     */
    public void handleAccept(Button.ClickEvent event){
        Collection<?> userIds = isForAllUsers() ? users.getAllIds() : users.getSelectedIds();

        if(TObjectUtil.nullOrEmpty(userIds))
            return;

        // With GIVE_BACK_ALL, the market and ware/assortment selections are ignored.
        if(TAllOrChoosen.GIVE_BACK_ALL.getValue().equals(giveBackAllOrChoosenGroup.getValue())){
            giveBackAll(userIds);
        }else{
            // Markets use selected-or-visible ids, while wares and assortments need an explicit
            // selection.
            Collection<?> sklepIds = sklepy.getSelectedOrVisibleIds();
            Collection<?> otherIds = isForWares() ? towary.getSelectedIds() : asorty.getSelectedIds();
            String errorPart= " lub w kroku 'Tryb wyboru' zaznaczyć 'Zwolnij wszystkie pozycje'";

            if(TObjectUtil.nullOrEmpty(sklepIds)){
                getApp().showError("Proszę wybrać sklepy "+ errorPart);
                return;
            }else if(TObjectUtil.nullOrEmpty(otherIds)){
                getApp().showError("Proszę wybrać "+(isForWares() ? " towary" : " asortymenty")+errorPart);
                return;
            }else{
                giveBackChoosen(userIds, sklepIds, otherIds);
            }

        }

        // This is reached only after giveBackAll or giveBackChoosen has been called.
        closeWindow();

    }
    
    /**
     * True when the users group holds ALL's short value 1. Because this is Short.equals, a value
     * of any other type or number gives false.
     */
    private boolean isForAllUsers(){
        return TUserChoice.ALL.getValue().equals(usersGroup.getValue());
    }

    private boolean isForWares(){
        return TWareOrAsort.WARE.getValue().equals(wareOrAsortGroup.getValue());
    }
    
    /**
     * The work is handed to TSimpleUtil.runInDifferendThread together with a wait message. It
     * cancels each user's edit session within one transaction, then refreshes moduleToRefresh.
     */
    private void giveBackAll(final Collection<?> userIds){
        TSimpleUtil.runInDifferendThread("Proszę czekać trwa zwalnianie rekordów...", new IUIActionRunner.IUIActionCode() {
            @Override
            public void runCode(IUIActionRunner runner) throws Exception {
                getDb().runInTransaction(new TJPASession.ITransactionCode() {
                    @Override
                    public void runCode(TJPASession session) throws Exception {
                        // Each id is cast to Long, so the users list must supply Long ids.
                        for(Object userId: userIds)
                            TCennikPodstTools.cancelEditSession(session,(Long)userId);
                    }
                });

                moduleToRefresh.refreshUI();
            }
        });
    }
    
    /**
     * Follows the same pattern as giveBackAll, but a single call covers all the chosen users,
     * markets and wares or assortments.
     */
    private void giveBackChoosen(final Collection<?> userIds, final Collection<?> sklepIds, final Collection<?> otherIds){
        TSimpleUtil.runInDifferendThread("Proszę czekać trwa zwalnianie rekordów...", new IUIActionRunner.IUIActionCode() {
            @Override
            public void runCode(IUIActionRunner runner) throws Exception {
                getDb().runInTransaction(new TJPASession.ITransactionCode() {
                    @Override
                    public void runCode(TJPASession session) throws Exception {
                        // The last argument is true for assortments. It is read from
                        // wareOrAsortGroup when this code runs, not when the method was called.
                        TCennikPodstTools.cancelEditSessionForSelectedPos(session, userIds, sklepIds, otherIds, !isForWares());
                    }
                });

                moduleToRefresh.refreshUI();
            }
        });
    }
    
    @Override
    protected void initComponents(){
        // The option groups are created before the views and the wizard. The lookup's toolbar is
        // hidden because the wizard buttons drive the popup.
        super.initComponents();
        initOptionGroup();
        initViewModules();
        initWizard();
        setToolbarVisible(false);
    }

    /**
     * Only the users list is loaded here. Markets, wares and assortments are filtered and loaded
     * when their steps are shown.
     */
    private void initViewModules(){
        users = new TViewUzytkownicy(null,36);

        // only other users who hold records of the price list
        users.addPrimaryFilter(TJPQLFilterFactory.exists("SELECT t FROM TCennikPodstTow t WHERE t.primaryKey.cennikPodstId = 1  and ???.uzId = t.uzytkownik.uzId and t.uzytkownik.uzId <> ?1",
                                                         new Object[]{getApp().getUserInfo().getUserId()}));

        // Wares and assortments copy this height, while markets get 400 pixels.
        users.setHeight(300, Sizeable.Unit.PIXELS);
        initViewModule(users);

        towary = new TViewTowary();
        towary.setHeight(users.getHeight(), users.getHeightUnits());

        asorty = new TViewAsorty();
        asortyPrimaryFilter = asorty.getPrimaryFilter();
        asorty.setHeight(users.getHeight(), users.getHeightUnits());

        sklepy = new TViewSklepy();
        sklepy.setHeight(400, Sizeable.Unit.PIXELS);
    }

    /**
     * Puts each view into multi-select mode, builds its UI once, reloads the data and preselects
     * every visible row, so each list starts fully ticked.
     */
    private void initViewModule(TAbstractViewModule... viewModules){
        for(TAbstractViewModule viewModule : viewModules){
            viewModule.setOperationMode(IViewModule.OperationMode.VIEW_MULTI);
            if(!viewModule.isUICreated())
                viewModule.createUI();

            viewModule.refreshUI();
            viewModule.setSelectedIds(viewModule.getVisibleIds());
            viewModule.setWidth(100, Sizeable.Unit.PERCENTAGE);
        }
    }

    private void initOptionGroup(){
        usersGroup = new OptionGroup();
        wareOrAsortGroup = new OptionGroup();
        giveBackAllOrChoosenGroup = new OptionGroup();


        TSimpleUtil.fillComboFrom(TUserChoice.values(), usersGroup);
        TSimpleUtil.fillComboFrom(TWareOrAsort.values(), wareOrAsortGroup);
        TSimpleUtil.fillComboFrom(TAllOrChoosen.values(), giveBackAllOrChoosenGroup);

        TSimpleUtil.setCommonProperties(new AbstractSelect[]{usersGroup, wareOrAsortGroup, giveBackAllOrChoosenGroup});

        // Selects the first filled item in the users and ware/assortment groups; the mode group is
        // set explicitly below.
        TSimpleUtil.selectFirstItem(new AbstractSelect[]{usersGroup, wareOrAsortGroup});

        // releasing only chosen positions is the default
        giveBackAllOrChoosenGroup.setValue(TAllOrChoosen.GIVE_BACK_CHOOSEN.getValue());
    }

    private void initWizard(){
        // The wizard fills the popup, and its steps are added later by createMainContent.
        wizard = new TWizard();
        wizard.translateAndAddIcons();
        wizard.setSizeFull();
    }

    @Override
    protected void initListeners(){
        super.initListeners();

        // Shows or hides the users list in the first-step layout. Because it works on
        // firstStepContent, the step must have been shown before the value changes.
        usersGroup.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if(event.getProperty().getValue().equals(TUserChoice.CHOOSEN.getValue())){
                    // The users list is built only when first needed in CHOOSEN mode, and it then
                    // starts with all rows ticked.
                    if(!users.isUICreated())
                        initViewModule(users);
                    firstStepContent.addComponent(users);
                    firstStepContent.setExpandRatio(users, 0.8f);
                }
                else{
                    firstStepContent.removeComponent(users);
                    wizard.getNextButton().setDescription(null);
                }
            }

        });

        // Reloads and swaps the list in the fourth-step layout on each change, so the ware or
        // assortment filter always reflects the users chosen at that moment.
        wareOrAsortGroup.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = -232587069800068477L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                if(event.getProperty().getValue().equals(TWareOrAsort.ASORT.getValue())){
                    initAndLoadAsorty();
                    wareOrAsortContent.removeComponent(towary);
                    wareOrAsortContent.addComponent(asorty);
                    wareOrAsortContent.setExpandRatio(asorty, 0.8f);
                }else{
                    initAndLoadTowary();
                    wareOrAsortContent.removeComponent(asorty);
                    wareOrAsortContent.addComponent(towary);
                    wareOrAsortContent.setExpandRatio(towary, 0.8f);
                }
            }
        });

        giveBackAllOrChoosenGroup.addValueChangeListener(new Property.ValueChangeListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // GIVE_BACK_ALL enables Finish and disables Next; GIVE_BACK_CHOOSEN does the
                // reverse.
                boolean finishEnabled = TAllOrChoosen.GIVE_BACK_ALL.getValue().equals(event.getProperty().getValue());

                wizard.getFinishButton().setEnabled(finishEnabled);
                wizard.getNextButton().setEnabled(!finishEnabled);
            }
        });

        wizard.getFinishButton().addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleAccept(event);

            }
        });

        wizard.getCancelButton().addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleCancel(event);
            }
        });

        // This listener only reports a refused advance, picking the message from the current
        // step's caption. CHOICE_MODE has no case, so a refusal there shows nothing.
        wizard.getNextButton().addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                WizardStep step = wizard.getCurrentStep();
                if(!step.onAdvance()){
                   // Switching on a String works because the captions are compile-time constants.
                   // Renaming a caption also changes which case matches it.
                   switch(step.getCaption()){
                       case USERS_CHOICE :
                           getApp().showError(SELECT_USERS_OR_ALL);
                           break;
                       case MARKETS_CHOICE:
                           getApp().showError(SELECT_MARKETS_OR_ALL);
                           break;
                       case WARES_OR_ASORTS_CHOICE:
                           getApp().showError("Proszę wybrać "+ (isForWares() ? " towary" : " asortymenty") +" lub w kroku 'Tryb wyboru' zaznaczyć 'Zwolnij wszystkie pozycje'");
                           break;
                   }
                }
            }
        });
    }

    /**
     * Rebuilds the assortments filter. The ?1 token in the subquery is replaced by the text of
     * getElementsSeparatedByComa for the chosen user ids, and the result is ANDed with the saved
     * original filter before the list is reloaded.
     */
    private void initAndLoadAsorty(){
        String sq = "SELECT cpa FROM TCennikPodstAsort cpa WHERE cpa.uzytkownik.uzId IN(?1) AND cpa.primaryKey.cennikPodstId = 1 AND cpa.primaryKey.asId = ???.asId";
        asorty.setPrimaryFilter(TJPQLFilterFactory.and(new IJPQLFilter[]{asortyPrimaryFilter,
                                                        TJPQLFilterFactory.exists(sq.replace("?1", TObjectUtil.getElementsSeparatedByComa(users.getSelectedOrVisibleIds())), new Object[0]
                                                      )}));
        initViewModule(asorty);
    }


    /**
     * Works the same way for markets, but it ANDs with the view's default primary filter, so
     * repeated visits never stack conditions.
     */
    private void initAndLoadSklepy(){
        String sq = "SELECT t FROM TCennikPodstTow t WHERE t.primaryKey.cennikPodstId = 1 and ???.kontrId = t.primaryKey.sklepId and t.uzytkownik.uzId IN (?1)";

        sklepy.setPrimaryFilter(TJPQLFilterFactory.and(new IJPQLFilter[]{sklepy.getDefaultPrimaryFilter(),
                                                       TJPQLFilterFactory.exists(sq.replace("?1", TObjectUtil.getElementsSeparatedByComa(users.getSelectedOrVisibleIds())), new Object[0])
                                                    }));
        
        initViewModule(sklepy);
    }

    /**
     * Restricts wares to those with TCennikPodstTow rows owned by the chosen users, then loads the
     * list and preselects its rows.
     */
    private void initAndLoadTowary(){
        String sq = "SELECT t FROM TCennikPodstTow t WHERE t.primaryKey.cennikPodstId = 1 and ???.towId = t.primaryKey.towId and t.uzytkownik.uzId IN (?1)";

        // Like asorty and sklepy, this uses setPrimaryFilter; the
        // default filter is ANDed in explicitly so it is kept.
        towary.setPrimaryFilter(TJPQLFilterFactory.and(new IJPQLFilter[]{towary.getDefaultPrimaryFilter(),
                                                       TJPQLFilterFactory.exists(sq.replace("?1", TObjectUtil.getElementsSeparatedByComa(users.getSelectedOrVisibleIds())), new Object[0])
                                                     }));
        
        initViewModule(towary);
    }



    @Override
    public String getCaption() {
        return GIVE_BACK_RECORDS_CAPT;
    }

}
