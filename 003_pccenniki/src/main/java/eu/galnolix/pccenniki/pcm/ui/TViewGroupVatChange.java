/*
 * Builds a dialog that changes the VAT rate for a group of wares. The wares come either from the
 * selected or visible ids of an ISelectableModule or from the positions of a pending VAT-change
 * document read from the database. initComponents builds the ware, rate, price and price-list
 * sections, and initListeners ties option and combo changes to handleComponentAvailability,
 * updateLabels and updatePriceSection. createMainContent stacks the sections and runs the two
 * refreshers once. The constructor checks whether base price-list rows are held for editing, which
 * decides the warning label and whether handleAccept goes on. On confirmation, handleAccept builds
 * a TGroupVatChangeParams, runs TGroupVatChangeTools.handleChange inside
 * TSimpleUtil.runInDifferendThread, then reloads cached wares and refreshes the provider module.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLSorter;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTools;
import eu.galnolix.pccenniki.pcm.data.TGroupVatChangeParams;
import eu.galnolix.pccenniki.pcm.data.TGroupVatChangeTools;
import eu.galnolix.pcmdb.cache.TPcmDbCacheUtil;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TVat;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TAbstractLookup;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TViewGroupVatChange  extends TAbstractLookup {
  

  /**
   * Progress text shown by runInDifferendThread while handleChange runs.
   */
  protected static final   String MSG_PLEASE_WAIT_VAT_UPDATE = "Proszę czekać trwa aktualizacja stawki VAT...";
   
  
  private static final long serialVersionUID = 1L;

  public static final String MSG_GROUP_VAT_CHANGE = "Okno grupowej zmiany stawki VAT";

  public static final String MSG_VAT_CHANGED = "Zmiana stawki VAT zrealizowana pomyślnie";
  
  /**
   * HTML warning added to the ware section only when existsInEdit is true; it holds markup, so it
   * is only put in labels using ContentMode.HTML.
   */
  public static final String MSG_NO_TAKEN_RECORDS_REQUIRED = "&nbsp;&nbsp;<b>Uwaga!</b> <br/> <span style=\"color: red\"><b>W cenniku podstawowym istnieją rekordy zajęte do edycji. <br/>Przeprowadzenie akcji może spowodować konieczność przejęcia tych rekordów.<b/><span/>";
  

  /**
   * Format string whose single %d is filled by updateLabels with getWareQuantity().
   */
  public static final String MSG_CHOOSEN_WARES = "&nbsp;&nbsp;<b>Ilość wybranych towarów:</b> %d";
  
  
  public static final String MSG_WITHOUT_BLOCK_VAT = "&nbsp;&nbsp;<b>W tym bez blokady stawki:</b> %d";
  
  public static final String C_MAIN_CHECK = "Przeliczanie cen w cenniku podstawowym";
  
  public static final String C_TEMPORARY_CHECK = "Przeliczanie cen w cennikach czasowych (aktywnych i zaplanowanych)";
  
  public static final String C_ACTUAL_RATE = "&nbsp;&nbsp;Aktualna stawka VAT";
  
  public static final String C_NEW_RATE = "&nbsp;&nbsp;Nowa stawka VAT";
  
  public static final String C_PURCHASE_PRICES = "&nbsp;&nbsp;Ceny zakupu";
  
  public static final String C_SALE_PRICES = "&nbsp;&nbsp;Ceny sprzedaży";

  /**
   * Caption width passed to every createComplexComponent call, so all labelled combos line up.
   */
  public static final short LABEL_LENGTH = 130;
 
  
  protected OptionGroup whichWaresChangeOption;
  
  protected OptionGroup scope;
  
  protected ComboBox fromVatCombo;
  
  protected ComboBox newVatCombo;
  
  protected ComboBox salePricesCombo;
  
  protected ComboBox purchasePricesCombo;
  
  protected ComboBox dokVatCombo;

  protected Label waresQuantityLabel;
  
  /**
   * Source of selected and visible ware ids; after a successful change handleAccept also casts it
   * to IModule to refresh it.
   */
  protected ISelectableModule wareIdsProvider;
  
  /**
   * True when any base price-list row has a non-null uzId; set once in the constructor and not
   * recomputed.
   */
  protected boolean existsInEdit;
  
  /**
   * True when such a row has the current user's id as uzId.
   */
  protected boolean existsOwnInEdit;
  
  /**
   * Labelled wrapper around dokVatCombo; it is enabled only for the Document scope.
   */
  protected Component dokVatComponent;
  
  /**
   * Labelled wrapper around fromVatCombo; it is enabled only outside the Document scope and when
   * only wares with the current rate change.
   */
  protected Component fromVatComponent;
  
  protected VerticalLayout vatSection;
  
  protected VerticalLayout priceSection;
  
  protected VerticalLayout towarSection;
  
  protected VerticalLayout cennikSection;
  
  
  /**
   * Both edit flags are read from the database here, and createTowarSection later reads
   * existsInEdit to decide whether to show the warning.
   */
  public TViewGroupVatChange(ISelectableModule wareIdsProvider) {
    this.wareIdsProvider = wareIdsProvider;
    
    String sql = " SELECT CASE WHEN EXISTS (SELECT 1 FROM CennikPodstTow WHERE uzId IS NOT NULL AND  cennikPodstId = 1 ) THEN 1 ELSE 0 END ";
    
    // The single result is concatenated to a string, so a numeric 1 and the text 1 both match; a
    // null result turns into the text null and gives false.
    existsInEdit = "1".equalsIgnoreCase(""+ getDb().getNativeQuerySingleResult(sql, new Object[] {}));
    
    sql = " SELECT CASE WHEN EXISTS (SELECT 1 FROM CennikPodstTow WHERE uzId =?1 AND cennikPodstId = 1 ) THEN 1 ELSE 0 END ";
    
    existsOwnInEdit = "1".equalsIgnoreCase(""+ getDb().getNativeQuerySingleResult(sql, new Object[]{getApp().getUserInfo().getUserId()}));

   
  }     
 
   
  public boolean isExistsOwnInEdit() {
    return existsOwnInEdit;
  }
  
  
  public boolean isExistsInEdit() {
    return existsInEdit;
  }


  @Override
  public AbstractOrderedLayout createMainContent() {
    
    // The section fields must already be built, since they are wrapped in panels here; the two
    // calls below then apply the initial scope to the new layout.
    VerticalLayout mainContent = new VerticalLayout(
        TSimpleUtil.createFullSizePanel(towarSection), 
        TSimpleUtil.createFullSizePanel(vatSection),
        TSimpleUtil.createFullSizePanel(priceSection),
        TSimpleUtil.createFullSizePanel(cennikSection)
        );
    
    mainContent.setSpacing(true);
    mainContent.setSizeFull();
    
    handleComponentAvailability();
    updateLabels();
          
    return mainContent;
  }  
  
  
  @Override
  protected void initComponents() {
    super.initComponents();
    
    // createTowarSection runs first because it builds dokVatCombo and dokVatComponent, which
    // handleComponentAvailability and the listeners use.
    createTowarSection();
    createVatSection();
    createPriceSection();
    createCennikSection();
    
  }
  
  
  @Override
  protected void initListeners() {
    super.initListeners();
    
    
    
    // Switching between all wares and only wares with a given rate toggles the current-rate field
    // and recounts the wares.
    whichWaresChangeOption.addValueChangeListener(new Property.ValueChangeListener() {
      private static final long serialVersionUID = 1L;

      @Override
      public void valueChange(Property.ValueChangeEvent event) {
        handleComponentAvailability();
        updateLabels();        
      }
    });
    
    
    scope.addValueChangeListener(new Property.ValueChangeListener() {
      private static final long serialVersionUID = 1L;

      @Override
      public void valueChange(Property.ValueChangeEvent event) {
        handleComponentAvailability();
        updateLabels();
        // Entering the Document scope copies the price modes stored on the chosen document into
        // the price combos.
        if (scope.getValue().equals(ScopeOption.Document)) {
          updatePriceSection();
        }
      }
    });
    
    // A different document changes both the price modes and the counted positions.
    dokVatCombo.addValueChangeListener(new Property.ValueChangeListener() {
      private static final long serialVersionUID = 1L;

      @Override
      public void valueChange(Property.ValueChangeEvent event) {
        updatePriceSection();
        handleComponentAvailability();
        updateLabels();        
      }
    });
 
    // Both price combos call updateCennikSection whenever either mode changes.
    salePricesCombo.addValueChangeListener(new Property.ValueChangeListener() {
      private static final long serialVersionUID = 1L;

      @Override
      public void valueChange(Property.ValueChangeEvent event) {
        updateCennikSection();
      }
    });
    
    purchasePricesCombo.addValueChangeListener(new Property.ValueChangeListener() {
      private static final long serialVersionUID = 1L;

      @Override
      public void valueChange(Property.ValueChangeEvent event) {
        updateCennikSection();        
      }
    });

  }
    
  
  /**
   * The option group holds short values; this maps the value back to its TWhichWaresChangeType
   * constant and checks for CHANGE_ONLY_WITH_RATE.
   */
  protected boolean isChangeOnlyWithRate() {
    return   TGroupVatChangeParams.TWhichWaresChangeType.CHANGE_ONLY_WITH_RATE == 
        TEntity.getEnumValue(TGroupVatChangeParams.TWhichWaresChangeType.values(), (Short) whichWaresChangeOption.getValue());  
  }
  
  
  /**
   * Fills the combo with documents matching the query, newest first; each item id is dokId and its
   * caption is the formatted date followed by nrDok.
   */
  protected void createDokumentVatCombo() {  
    
    dokVatCombo = new ComboBox();
    dokVatCombo.setWidth("100%");
    
    TJPADatabase db = getDb();
    
    TJPASession se  = db.createJPASession();
    try {
      // Adding one day to the document date keeps documents dated no earlier than one day before
      // getdate().
      String sql = "select d.dokId, d.nrDok, d.data from dok d where typDok = 126 and dateadd(dd,1,d.data) >= getdate() " + 
                    "and opcja1 = 0 order by data desc";
      
      List<Object[]> doks = se.getNativeQueryResultList(sql, new Object[] {});
      
      for(Object[] dok : doks) {
        dokVatCombo.addItem(dok[0]);
        dokVatCombo.setItemCaption(dok[0], DateUtil.dateInDefaultFormat((Date) dok[2])+"   " +dok[1]);
      }
      
      
    } catch(Throwable e) {
      // Errors are only printed, which leaves the combo empty, so createTowarSection then omits
      // the Document option and the document field.
      e.printStackTrace();
    } finally {
      // The session is closed on every path, including after a failed query.
      se.close();
    }    
    
    TSimpleUtil.setCommonProperties(new AbstractSelect[] {dokVatCombo}); 
    
    dokVatComponent = TSimpleUtil.createComplexComponent(dokVatCombo, "&nbsp;&nbsp;Dokument zmiany VAT", LABEL_LENGTH);
  }
  
  
  protected void createVatSection() {
    
    whichWaresChangeOption = new OptionGroup();
    TSimpleUtil.fillComboFrom(TGroupVatChangeParams.TWhichWaresChangeType.values(), whichWaresChangeOption);
    // Defaults to changing all wares, which leaves the current-rate field disabled.
    whichWaresChangeOption.setValue(TGroupVatChangeParams.TWhichWaresChangeType.CHANGE_ALL.getValue());
    
    // The same sorted rate list fills both the current-rate combo and the new-rate combo.
    List<TVat> rates = getDb().getEntityList(TVat.class, null, new TJPQLSorter().addPropertySorter(TVat.class, "stawka", true));
   
    fromVatCombo = (ComboBox) TSimpleUtil.createAndFillSelect(ComboBox.class, null, rates);
    
    TSimpleUtil.setCommonProperties(new AbstractSelect[] {fromVatCombo});
    TSimpleUtil.selectItem(fromVatCombo, 2);

    newVatCombo = (ComboBox) TSimpleUtil.createAndFillSelect(ComboBox.class, null, rates);
    TSimpleUtil.setCommonProperties(new AbstractSelect[] {fromVatCombo});
    // The new rate defaults to the last item, the final entry of the rate list sorted by stawka.
    TSimpleUtil.selectItem(newVatCombo, newVatCombo.getItemIds().size() - 1);
        
    fromVatComponent = TSimpleUtil.createComplexComponent(fromVatCombo, C_ACTUAL_RATE, LABEL_LENGTH);
    
    vatSection = TSimpleUtil.createWithSmallMarginAndSpacing(
        whichWaresChangeOption,
        fromVatComponent,        
        TSimpleUtil.createComplexComponent(newVatCombo, C_NEW_RATE, LABEL_LENGTH)
        );
    
  }
  
  /**
   * Where the wares come from: Selected and All read ids from wareIdsProvider, while Document
   * reads the positions of the chosen document.
   */
  protected static enum ScopeOption {Selected, All, Document};
  
  protected void createTowarSection() {
    
    createDokumentVatCombo();
    
    scope = new OptionGroup();
    
    // With no selection only All is offered; otherwise Selected is offered too and chosen by
    // default.
    boolean nothingSelected = TObjectUtil.nullOrEmpty(wareIdsProvider.getSelectedIds());
    
    if(nothingSelected) {
      
      TSimpleUtil.fillSelect(scope, new Object[][] {{ScopeOption.All, "Wszystkie pozycje w widoku"}});
      scope.setValue(ScopeOption.All);
    } else {
      
      TSimpleUtil.fillSelect(scope, new Object[][]{{ScopeOption.Selected, "Tylko zaznaczone pozycje"},
                                                   {ScopeOption.All, "Wszystkie pozycje w widoku"}});
      scope.setValue(ScopeOption.Selected);
    }
    
    // Document is appended only when at least one document was loaded.
    if(!TObjectUtil.nullOrEmpty(dokVatCombo.getItemIds())) {
      
      TSimpleUtil.fillSelect(scope, new Object[][]{{ScopeOption.Document, "Z dokumentu planowanej zmiany stawek VAT"}});
      
    }   
    
    
    waresQuantityLabel = new Label("", ContentMode.HTML);
    waresQuantityLabel.setCaption(null);
        
    // There are four layout variants: the document field appears only when documents were loaded,
    // and the warning label only when existsInEdit is true.
    if(existsInEdit){
      
      if(TObjectUtil.nullOrEmpty(dokVatCombo.getItemIds())) {
        towarSection = TSimpleUtil.createWithSmallMarginAndSpacing(scope,                         
            waresQuantityLabel,
            new Label(MSG_NO_TAKEN_RECORDS_REQUIRED, ContentMode.HTML)            
            );        
      } else {
        towarSection = TSimpleUtil.createWithSmallMarginAndSpacing(scope, dokVatComponent,                         
            waresQuantityLabel,
            new Label(MSG_NO_TAKEN_RECORDS_REQUIRED, ContentMode.HTML)            
            );        
        
      }
      
    } else {
      if(TObjectUtil.nullOrEmpty(dokVatCombo.getItemIds())) {
      
      towarSection = TSimpleUtil.createWithSmallMarginAndSpacing(scope,                         
          waresQuantityLabel
          );
      } else {
        
        towarSection = TSimpleUtil.createWithSmallMarginAndSpacing(scope, dokVatComponent,                         
            waresQuantityLabel
            );  
        
      }
    }
    

  }
 
  
  /**
   * Every setting here depends only on the current scope and change option, so repeated calls
   * leave the same state.
   */
  protected void handleComponentAvailability() {

    dokVatComponent.setEnabled(scope.getValue().equals(ScopeOption.Document));
    
    vatSection.setEnabled(!scope.getValue().equals(ScopeOption.Document)); 
    priceSection.setEnabled(!scope.getValue().equals(ScopeOption.Document));
    
    // For example, scope All with only-with-rate selected enables the current-rate field, while
    // the Document scope disables it whatever the option.
    fromVatComponent.setEnabled(!scope.getValue().equals(ScopeOption.Document) && isChangeOnlyWithRate());
    
  }
  
  
  protected void createPriceSection() {    
    
    // The purchase mode keeps whatever default createFilledCombo gives it; only the sale mode is
    // preset, to CHANGE_NET.
    purchasePricesCombo = TSimpleUtil.createFilledCombo(TGroupVatChangeParams.TVatChangeType.values());
    
    salePricesCombo = TSimpleUtil.createFilledCombo(TGroupVatChangeParams.TVatChangeType.values());
    salePricesCombo.setValue(TGroupVatChangeParams.TVatChangeType.CHANGE_NET.getValue());
    
    priceSection = TSimpleUtil.createWithSmallMarginAndSpacing(
        TSimpleUtil.createComplexComponent(salePricesCombo, C_SALE_PRICES, LABEL_LENGTH),  
        TSimpleUtil.createComplexComponent(purchasePricesCombo, C_PURCHASE_PRICES, LABEL_LENGTH)
        );    
    
  }
 
    
  private void createCennikSection() {
  }
  
  protected void updateCennikSection() {
    if((TGroupVatChangeParams.TVatChangeType.CHANGE_GROSS.getValue() == salePricesCombo.getValue() &&
        TGroupVatChangeParams.TVatChangeType.CHANGE_GROSS.getValue() == purchasePricesCombo.getValue())) {
            
    } 
    
  }
  
  /**
   * Reads the two price flags of the chosen document: a value whose text is 1 selects CHANGE_NET,
   * and any other value selects CHANGE_GROSS. For example, CenyZakBrutto 1 and CenySpBrutto 0 give
   * net purchase prices and gross sale prices. With no row, both combos are left unchanged.
   */
  protected void updatePriceSection() {
    String sql = "select CenyZakBrutto, CenySpBrutto from dok where dokid = ?1";
    
    List<Object[]> result = getDb().getNativeQueryResultList(sql, new Object[] {dokVatCombo.getValue()});
    
    if(!TObjectUtil.nullOrEmpty(result)) {
      
      Object[] ceny = result.iterator().next();

      if(ceny[0].toString().equals("1")) {
        purchasePricesCombo.setValue(TGroupVatChangeParams.TVatChangeType.CHANGE_NET.getValue());
      } else {
        purchasePricesCombo.setValue(TGroupVatChangeParams.TVatChangeType.CHANGE_GROSS.getValue());
      }
      
      if(ceny[1].toString().equals("1")) {
        salePricesCombo.setValue(TGroupVatChangeParams.TVatChangeType.CHANGE_NET.getValue());
      } else {
        salePricesCombo.setValue(TGroupVatChangeParams.TVatChangeType.CHANGE_GROSS.getValue());
      }
      
    }
    
    
  }
  
  
  /**
   * Recomputes the count for the current scope on every call; in the Document scope that runs a
   * database query.
   */
  protected void updateLabels() {
    
    waresQuantityLabel.setValue(String.format(MSG_CHOOSEN_WARES, getWareQuantity()));
    
  }
  
  
  protected int getWareQuantity() {
    int quantity = 0;
    
    // The scope value is cast to ScopeOption, so scope must always hold one of its constants.
    switch ((ScopeOption) scope.getValue()) {
    case All:
      quantity = wareIdsProvider.getVisibleIds().size();
      break;

    case Selected:    
      quantity = wareIdsProvider.getSelectedIds().size(); 
      break;
      
    case Document:  
      
      TJPASession se = getDb().createJPASession();
      try{
        // Counts the pozdok rows of the chosen document, whatever rate each row carries.
        Object result = se.getNativeQuerySingleResult("select count(*) from pozdok where dokid = ?1", new Object[] {dokVatCombo.getValue()});
        
        // Any exception during the query or the parse leaves the count at 0.
        quantity = Integer.parseInt(result.toString());
      } catch(Throwable  e) {
        
      } finally {
        se.close();
      }
      
      break;
      
    default:
      break;
    }
    return quantity;
  }
  
  
  public void handleAccept(Button.ClickEvent event) {
    
    // If rows are held for editing, the change is refused unless
    // TCennikPodstTools.isDoEdycjiSilowo allows it; otherwise the user confirms after seeing the
    // ware count.
    if(isExistsInEdit() && !TCennikPodstTools.isDoEdycjiSilowo(getDb())) {
      
      getApp().showError("Zmiana stawek VAT niemożliwa. <br/>Cennik podstawowy jest w trakcie modyfikacji. Proszę zakończyć edycję cennika podstawowego "
          + "i ponownie uruchomić akcję.");
      
    } else {
        
      TApplication.getApp().showConfirmationDialog(
        "Ilość wybranych towarów do zmiany stawki VAT: " + getWareQuantity() + " <br/>" +
      "Czy potwierdzasz i chcesz wykonać teraz operację zmiany stawki VAT?", 
      
      new MessageBoxListener() {
        @Override
        public void buttonClicked(ButtonId buttonId) {
          if (buttonId.equals(ButtonId.YES)) {

            // Read before the background task starts and captured as a final local by the inner
            // classes.
            final Long userId = getApp().getUserInfo().getUserId();

            TSimpleUtil.runInDifferendThread(MSG_PLEASE_WAIT_VAT_UPDATE,
                new IUIActionRunner.IUIActionCode() {              
                  @Override
                  public void runCode(IUIActionRunner runner) throws Exception {
                    // Widget values are read inside the background task, at the moment the task
                    // runs.
                    final TGroupVatChangeParams params = collectValuesAndCreateParams();
                                      
                    final TJPASession.TTransactionInfo info = 
                        TGroupVatChangeTools.getInstance().handleChange(params, userId, getDb());
                            
                    
                    // On failure only the message is shown; the cache and UI are not touched.
                    if(!info.isSuccess()){
                      getApp().showError(info.getMessage()); 
                    } else {
                      getApp().showInfoNotification(MSG_VAT_CHANGED);             
                  
                      // The cache reload and UI refresh run under the session lock, and each rate
                      // group's ids are reloaded for TTowar.
                      TObjectUtil.runWithLockOnSession(new IUIActionRunner.IUIActionCode() {              
                        @Override
                        public void runCode(IUIActionRunner runner) throws Exception {
                          
                          for (Collection<?> towary: params.getTowaryWgStatwek().values()) {
                            TPcmDbCacheUtil.reloadCache(getDb(), TTowar.class, towary);
                          }
                          
                          ((IModule) wareIdsProvider).refreshUI();
                        }
                      });
                    } 
                  }
                });
           
              // closeWindow is called once runInDifferendThread returns, without checking the
              // outcome of the change.
              TViewGroupVatChange.this.closeWindow();            
            
            }            

          else if (buttonId.equals(ButtonId.NO)) { 
            //Bez operacji 
          }
        }
      });    
    
    }
  }
  
  
  /**
   * Builds the change parameters from the widgets; towaryWgStatwek maps a VAT rate to the ware ids
   * that should get that rate.
   */
  protected TGroupVatChangeParams collectValuesAndCreateParams() {

    TGroupVatChangeParams params = new TGroupVatChangeParams();
    
    params.setChangeOnlyWithVat(isChangeOnlyWithRate());
    
    //Stawka
    params.setFromVat((Integer)fromVatCombo.getValue());
    params.setNewVat((Integer)newVatCombo.getValue());
    
    //Zakres
    params.setPurchasePrices(getVatChangeType(purchasePricesCombo));
    params.setSalePrices(getVatChangeType(salePricesCombo));
    
    // Temporary price lists are included only when HarmCeny has a stawka column, while the main
    // price list is always included.
    String sqlExists =  "SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE [TABLE_NAME] = 'HarmCeny' AND [COLUMN_NAME] = 'stawka'";
    boolean stawkaExists = getDb().getNativeQuerySingleResult(sqlExists, new Object[] {}) != null;
    if(stawkaExists) {
      params.setTemporary(true);
      params.setMain(true);
    } else {
      params.setTemporary(false);
      params.setMain(true);

    }

    // All and Selected put every id under the new-rate combo value; Document keeps each position's
    // own rate from pozdok. For example, rows (10,23), (11,8), (12,23) give 23 mapped to 10 and
    // 12, and 8 mapped to 11.
    switch ((ScopeOption) scope.getValue()) {
    case All:
      params.getTowaryWgStatwek().put((Integer)newVatCombo.getValue(), wareIdsProvider.getVisibleIds());
      break;

    case Selected:      
      params.getTowaryWgStatwek().put((Integer)newVatCombo.getValue(), wareIdsProvider.getSelectedIds());
      break;
      
    case Document:     
      
      String sql = "select towid, stawka from pozdok where dokid = ?1";
      List<Object[]> towary = getDb().getNativeQueryResultList(sql, new Object[] {dokVatCombo.getValue()});
      
      if(!TObjectUtil.nullOrEmpty(towary)) {
        
        Long towId;
        Integer stawka;
        Collection<Object> ts;
        
        for(Object[] towar: towary) {
          towId = Long.parseLong(towar[0].toString());
          stawka = Integer.parseInt(towar[1].toString());
          
          // A list is created the first time a rate appears, so later rows with the same rate
          // append to the same collection.
          ts = (Collection) params.getTowaryWgStatwek().get(stawka);
          if(ts == null) {
            ts = new ArrayList<Object>();
            params.getTowaryWgStatwek().put(stawka, ts);
          }
          ts.add(towId);
          
        }
      }  
      break;
      
    default:
      break;
    }
    
    return params;
  }
  
  
  /**
   * Turns the combo's short value into its TVatChangeType constant; the combo must hold Short
   * values.
   */
  public TGroupVatChangeParams.TVatChangeType getVatChangeType(ComboBox combo) {
    return 
        TEntity.getEnumValue(TGroupVatChangeParams.TVatChangeType.values(), 
           (Short) combo.getValue());     
  }
  
  
  @Override
  public String getCaption() {
    return MSG_GROUP_VAT_CHANGE;
  }
  
 
}
