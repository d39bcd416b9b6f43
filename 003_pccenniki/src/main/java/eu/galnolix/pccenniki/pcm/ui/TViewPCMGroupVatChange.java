/*
 * Dialog that creates a planned VAT rate change document for wares chosen in another module.
 * initComponents builds the scope, VAT, price and option sections, which createMainContent then
 * wraps in panels, so it must run first. The listeners keep component availability, labels and the
 * price list section in step with the user's choices. Accepting can ask for confirmation of a past
 * date, then always asks for confirmation of the ware count. It then runs a background task that
 * writes one document row and its item rows in a single transaction, and reports success or the
 * error message.
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.data.Property;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSelect;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pccenniki.pcm.data.TGroupVatChangeParams;
import eu.galnolix.pcmdb.enums.TTypNumeru;
import eu.galnolix.pcmdb.service.TNumDokService;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.ISelectableModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TSimpleUtil;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class TViewPCMGroupVatChange extends TViewGroupVatChange {

    private static final long serialVersionUID = 1L;

    public static final String MSG_GROUP_VAT_CHANGE_PCM = "Okno tworzenia dokumentu planowanej zmiany stawek VAT";

    protected ComboBox autoChangeCombo;
    protected ComboBox magazynCombo;
    protected DateField changeDateField;
    protected Component magazynComponent;
    
    /**
     * Built by createDokOptionSection; createMainContent needs it to be set already.
     */
    protected VerticalLayout optionSection;
    
    public TViewPCMGroupVatChange(ISelectableModule wareIdsProvider) {
        super(wareIdsProvider);
    }//public TViewPCMGroupVatChange(ISelectableModule wareIdsProvider)

    @Override
    public AbstractOrderedLayout createMainContent() {

        // Every section field is read here, so each must have been created by initComponents
        // before this runs.
        VerticalLayout mainContent = new VerticalLayout(
                TSimpleUtil.createFullSizePanel(towarSection),
                TSimpleUtil.createFullSizePanel(vatSection), 
                TSimpleUtil.createFullSizePanel(priceSection),
                TSimpleUtil.createFullSizePanel(optionSection),
                TSimpleUtil.createFullSizePanel(cennikSection)
                );

        mainContent.setSpacing(true);
        mainContent.setSizeFull();

        // Sets availability and labels once at build time; after that, the listeners update them.
        handleComponentAvailability();
        updateLabels();

        return mainContent;
    }//public AbstractOrderedLayout createMainContent()

    @Override
    protected void createTowarSection() {

        // The scope choices depend on the selection when the dialog is built. With nothing
        // selected, only All is offered. Otherwise Selected is offered and preselected, with All
        // as the second choice.
        scope = new OptionGroup();

        // A null selection and an empty selection are treated the same.
        boolean nothingSelected = TObjectUtil.nullOrEmpty(wareIdsProvider.getSelectedIds());

        if (nothingSelected) {
            TSimpleUtil.fillSelect(scope, new Object[][]{{ScopeOption.All, "Wszystkie pozycje w widoku"}});
            scope.setValue(ScopeOption.All);
        } else {
            TSimpleUtil.fillSelect(scope, new Object[][]{
                {ScopeOption.Selected, "Tylko zaznaczone pozycje"},
                {ScopeOption.All, "Wszystkie pozycje w widoku"}});

            scope.setValue(ScopeOption.Selected);
        }

        // Created empty; the text comes later from updateLabels, and HTML mode lets it hold
        // markup.
        waresQuantityLabel = new Label("", ContentMode.HTML);
        waresQuantityLabel.setCaption(null);

        towarSection = TSimpleUtil.createWithSmallMarginAndSpacing(scope, waresQuantityLabel);
    }//protected void createTowarSection()

    @Override
    protected void initListeners() {

        // Wires listeners to components created in initComponents, so it depends on those fields
        // existing.
        acceptButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleAccept(event);
            }
        });

        cancelButton.addClickListener(new Button.ClickListener() {

            private static final long serialVersionUID = 1L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                handleCancel(event);
            }
        });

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
                // Only the Document scope also rebuilds the price section.
                if (scope.getValue().equals(ScopeOption.Document)) {
                    updatePriceSection();
                }
            }
        });

        // A change in either price combo refreshes the price list section.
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

    }//protected void initListeners()

    protected void createDokOptionSection() {
        
        // Defaults are auto change NO and the current date. Minute resolution is used because the
        // hour and minute are later stored as the change time.
        autoChangeCombo = TSimpleUtil.createFilledCombo(TYesNo.values());
        changeDateField = new DateField();
        changeDateField.setResolution(Resolution.MINUTE);
        createMagazynCombo();        

        autoChangeCombo.setValue(TYesNo.NO.getValue());
        changeDateField.setValue(new Date());
        
        optionSection = TSimpleUtil.createWithSmallMarginAndSpacing(
                TSimpleUtil.createComplexComponent(magazynCombo, "Magazyn:", 130),
                TSimpleUtil.createComplexComponent(autoChangeCombo, "Zmiana automatyczna:", 130),
                TSimpleUtil.createComplexComponent(changeDateField, "Data zmiany:", 130)
        );        
    }
    
    /**
     * Fills the warehouse combo from a native query. Each item id is a magId and its caption is
     * the contractor name. On a query error the stack trace is printed, and the combo keeps
     * whatever items were added before the error. The session is closed in every case.
     */
    protected void createMagazynCombo() {
             
        magazynCombo = new ComboBox();
        magazynCombo.setWidth("100%");
        
        TJPADatabase db = getDb();
        TJPASession se = db.createJPASession();
        try {
            // Joins sklep to kontrahent on sklepId = kontrId and skips shops whose magid is null.
            String  sql = "SELECT s.magId , k.nazwa FROM "
                        + "sklep s "
                        + "JOIN kontrahent k ON s.sklepId = k.kontrId "
                        + "WHERE s.magid is not null";

            List<Object[]> doks = se.getNativeQueryResultList(sql);

            for (Object[] dok: doks ) {
                magazynCombo.addItem(dok[0]);
                magazynCombo.setItemCaption(dok[0], (String) dok[1]);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            se.close();
        }
        // Common select properties are applied after the items are loaded.
        TSimpleUtil.setCommonProperties(new AbstractSelect[]{magazynCombo});

        magazynComponent = TSimpleUtil.createComplexComponent(magazynCombo, "Magazyn:", 130);        
    }//protected void createMagazynCombo()
    
    /**
     * Enum type dla odpowiedzi TAk/NIE
     */
    public enum TYesNo implements TEntity.IEnumType {

        /**
         * The Short values are what the auto-change combo holds; toString supplies the caption
         * shown.
         */
        NO((short) 0, "Nie"),
        YES((short) 1, "Tak");

        private short value;
        private String stringValue;

        private TYesNo(short value, String stringValue) {
            this.value = value;
            this.stringValue = stringValue;
        }

        @Override
        public Short getValue() {
            return value;
        }
        
        @Override
        public String toString(){
            return stringValue;
        }
    }//public enum TYesNo
    
    /**
     * Obsługa dostępności komponentów
     */
    @Override
    protected void handleComponentAvailability() {

        // The Document scope disables the VAT and price sections. The source VAT component is
        // enabled only outside the Document scope and only when the change is limited to one rate.
        vatSection.setEnabled(!scope.getValue().equals(ScopeOption.Document));
        priceSection.setEnabled(!scope.getValue().equals(ScopeOption.Document));

        fromVatComponent.setEnabled(!(scope.getValue().equals(ScopeOption.Document)) && isChangeOnlyWithRate());

    }//protected void handleComponentAvailability()

    @Override
    protected int getWareQuantity() {

        // All counts the visible ids and Selected counts the selected ids; any other scope gives
        // 0. For example, with 3 of 50 visible wares selected, Selected gives 3 and All gives 50.
        int quantity = 0;

        switch ((ScopeOption) scope.getValue()) {
            case All:
                quantity = wareIdsProvider.getVisibleIds().size();
                break;
            case Selected:
                quantity = wareIdsProvider.getSelectedIds().size();
                break;
            default:
                break;
        }

        return quantity;
    }//protected int getWareQuantity()

    @Override
    public void handleAccept(Button.ClickEvent event) {
        
        // Asks for confirmation only when the date is already past and auto change is on.
        if ( changeDateField.getValue().before( new Date()) && autoChangeCombo.getValue().equals(TYesNo.YES.getValue())) {
            
            // Wyskakuje komunikat jesli wybrana data zmiany jest wczesniejsza niż obecna a jest zaznaczona auto-zmiana na YES
            
            TApplication.getApp().showConfirmationDialog(
                "Data planowanej zmiany stawek VAT jest ustawiona na równą lub wcześniejszą niż data obecna. "
                + "<br/>Czy chcesz kontynuować tworzenie dokumentu planowanej zmiany stawek VAT z taką datą?",
                
                new MessageBoxListener() {

                    @Override
                    public void buttonClicked(ButtonId buttonId) {
                        // Only YES goes on to confirmAction; any other button ends the accept
                        // without creating anything.
                        if (buttonId.equals(ButtonId.YES)) {
                            confirmAction();
                        } else if (buttonId.equals(ButtonId.NO)) {
                        }
                    }//public void buttonClicked(ButtonId buttonId)
                });
        } else {
            // A future date, or auto change set to NO, skips the date prompt.
            confirmAction();
        }
    }//public void handleAccept(ClickEvent event)

    public void confirmAction() {
        
        // The count shown comes from getWareQuantity, so it follows the current scope.
        TApplication.getApp().showConfirmationDialog(
                "Ilość wybranych towarów do zmiany stawki VAT: " + getWareQuantity()
                + " <br/>Czy potwierdzasz i chcesz utworzyć dokument planowanej zmiany stawki VAT?",
                
                new MessageBoxListener() {
                    @Override
                    public void buttonClicked(ButtonId buttonId) {
                        if (buttonId.equals(ButtonId.YES)) {
                            // The user id is read on the calling thread and stored in a final
                            // local so the anonymous task can capture it.
                            final Long userId = getApp().getUserInfo().getUserId();
                            TSimpleUtil.runInDifferendThread(
                            "Proszę czekać trwa aktualizacja stawki VAT...",
                            new IUIActionRunner.IUIActionCode() {
                                @Override
                                public void runCode(IUIActionRunner runner) throws Exception {

                                    // Widget values are collected inside the task, just before the
                                    // document is written.
                                    TGroupVatChangeParams params = collectValuesAndCreateParams();
                                    TJPASession.TTransactionInfo info = createPlannedVatChangeDok(params, userId, getDb());
                                    // On failure the TTransactionInfo message is shown as an
                                    // error; on success an info notification is shown.
                                    if (!info.isSuccess()) {
                                        getApp().showError(info.getMessage());
                                    } else {
                                        getApp().showInfoNotification("Zmiana stawki VAT zrealizowana pomyślnie");
                                    }
                                }
                            });
                            // closeWindow is called right after runInDifferendThread, in the YES
                            // branch only; NO leaves the window open.
                            closeWindow();
                        } else if (buttonId.equals(ButtonId.NO)) {
                            //do nothing
                        }
                    }//public void buttonClicked(ButtonId buttonId)
                });
    }//public void confirmAction()
    
    /**
     * Reads the date, auto change, price options, warehouse and VAT combos straight from the
     * widgets; params supplies only the VAT keys and their ware ids. Everything is written in one
     * session and transaction. Any Throwable rolls back, is printed, and is returned as a failed
     * TTransactionInfo carrying its message. Success returns an empty message.
     */
    public TJPASession.TTransactionInfo createPlannedVatChangeDok(TGroupVatChangeParams params, Object userId, TJPADatabase db) {
        
        // The hour and minute are taken in the system default zone and passed as ?8 as hour * 60 +
        // minute. For example, 14:30 gives 870.
        int hour = changeDateField.getValue().toInstant().atZone(ZoneId.systemDefault()).getHour();
        int minut = changeDateField.getValue().toInstant().atZone(ZoneId.systemDefault()).getMinute();
        
        // Each combo value is turned into its text form and parsed, so a Short 1 becomes 1. A
        // combo with no value fails here, before the session is opened and outside the try, so the
        // exception leaves the method instead of becoming a failed TTransactionInfo.
        int autoChange      = Integer.valueOf(autoChangeCombo.getValue().toString());
        int salePrices      = Integer.valueOf(salePricesCombo.getValue().toString());
        int purchasePrice   = Integer.valueOf(purchasePricesCombo.getValue().toString());
        
        TJPASession se = db.createJPASession();
        try {
            TNumDokService numDokService = new TNumDokService(db);
            // The document number is generated before startTransaction, through a separate service
            // built on the same database.
            String docNumber = numDokService.generateTexNumber(TTypNumeru.PLAN_ZM_ST_VAT);
            
            se.startTransaction();

            // ?8 - czas zmiany w minutach od północy
            String sql = "INSERT INTO DOK VALUES (?1,?2,CONVERT(DATETIME,'?3'),(SELECT ISNULL(MAX(KolejnyWDniu) + 1, 1) FROM Dok WHERE Data = CONVERT(DATETIME,'?3')),CONVERT(DATETIME,'?3'),CONVERT(DATETIME,'?3'),'?4',126,1,?5,0,0,0,?6,?7,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,?8,0,0,0,0,GETDATE(),null,null,0,0,0,0,null,null,null,0,0,0,0,null,0,0)";

            // Arguments in placeholder order: user, warehouse, change date as yyyyMMdd, document
            // number, auto change, purchase price option, sale price option, and minutes since
            // midnight.
            se.executeNativeQuery(sql, userId, magazynCombo.getValue(), 
                            DateUtil.dateInFormat(changeDateField.getValue(), "yyyyMMdd"), 
                            docNumber, autoChange, purchasePrice, salePrices,
                            hour * 60 + minut );

            // The new document's id is found by its generated number, which must therefore match a
            // single row.
            Object dokId = se.getNativeQuerySingleResult("SELECT dokId FROM DOK WHERE nrDok = '?1'", docNumber);
            
            // One pass per VAT key. collectValuesAndCreateParams puts in at most one key, the new
            // VAT, so there is at most one pass.
            for ( Integer stawka : params.getTowaryWgStatwek().keySet() ) {
              
                params.setNewVat(stawka);
                
                List<Object> towIds = new ArrayList<Object>();    
                // The ware ids are copied into a fresh list through a raw Collection cast.
                towIds.addAll((Collection) params.getTowaryWgStatwek().get(stawka));

                // i counts every ware, including those the rate check skips, and is written as
                // both ?2 values. Positions can therefore have gaps: for wares A, B and C with B
                // skipped, A gets 1 and C gets 3.
                int i = 0;
                for (Object towId: towIds ) {
                    i++;                      
                    // prices holds cenaEw, cenaDet and the ware's current stawka, in that order.
                    Object[] prices = (Object[]) se.getNativeQuerySingleResult("SELECT cenaEw, cenaDet, stawka FROM TOWAR WHERE towId = ?1", towId);
                    // The warehouse price comes from ISTW for the warehouse selected in the combo.
                    Object cenaMag = se.getNativeQuerySingleResult("SELECT cenaMag FROM ISTW WHERE towId = ?1 and magId = ?2", towId, magazynCombo.getValue());

                    // When the change is not limited to one rate, every ware gets a position. When
                    // it is limited, only wares whose current stawka equals the source VAT
                    // selection do, compared with equals.
                    if ( !isChangeOnlyWithRate() || ( isChangeOnlyWithRate() && prices[2].equals(fromVatCombo.getValue())) ) {
                        se.executeNativeQuery(
                                "INSERT INTO POZDOK VALUES (?1,?2,?2,?3,0,0,0,5,1,?4,?4,0,?4,0,?5,?6,?7,0,0,null,null,null)",
                                dokId, i, towId, prices[0], prices[1], cenaMag, (Integer) newVatCombo.getValue() );
                        
                    }
                    
                }//for (Object towId: towIds )
            }//for (Integer stawka : params.getTowaryWgStatwek().keySet())
            // A single commit after all inserts, so a failure at any step rolls back the document
            // and all of its positions.
            se.commit();

        } catch (Throwable t) {
            se.rollback();
            t.printStackTrace();
            return new TJPASession.TTransactionInfo().setMessage(t.getMessage()).setSuccess(false);
        } finally {
            se.close();
        }
        return new TJPASession.TTransactionInfo().setMessage("").setSuccess(true);
    }//public TJPASession.TTransactionInfo createPlannedVatChangeDok(TGroupVatChangeParams params, Object userId, TJPADatabase db) {

    @Override
    protected TGroupVatChangeParams collectValuesAndCreateParams() {

        // Builds params from the current widget values; createPlannedVatChangeDok uses only its
        // ware map and VAT keys.
        TGroupVatChangeParams params = new TGroupVatChangeParams();

        params.setChangeOnlyWithVat(isChangeOnlyWithRate());
        params.setFromVat((Integer) fromVatCombo.getValue());
        params.setNewVat((Integer) newVatCombo.getValue());
        params.setPurchasePrices(getVatChangeType(purchasePricesCombo));
        params.setSalePrices(getVatChangeType(salePricesCombo));

        switch ((ScopeOption) scope.getValue()) {
            case All:
                // The map key is the new VAT. All maps it to the visible ids and Selected to the
                // selected ids. Any other scope leaves the map empty, so no item rows are written.
                params.getTowaryWgStatwek().put((Integer) newVatCombo.getValue(), wareIdsProvider.getVisibleIds());
                break;

            case Selected:
                params.getTowaryWgStatwek().put((Integer) newVatCombo.getValue(), wareIdsProvider.getSelectedIds());
                break;
            default:
                break;
        }

        return params;
    }

    @Override
    protected void initComponents() {

        // The parent's components come first, then the sections in order. createDokOptionSection
        // builds the optionSection that createMainContent needs.
        super.initComponents();
        createTowarSection();
        createVatSection();
        createPriceSection();
        createDokOptionSection();
    }//protected void initComponents()
    
    @Override
    public String getCaption() {
        return MSG_GROUP_VAT_CHANGE_PCM;
    }

}//public class TViewPCMGroupVatChange extends TViewGroupVatChange
