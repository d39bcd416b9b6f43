/*
 * Builds a popup that changes parameters of price-list positions in bulk, or copies a chosen
 * subset of them. Each row is a TParamComponent: a value widget plus an activation check box, kept
 * in the insertion-ordered parameters map. On accept, the activated keys are collected into
 * parametersToChange. In read-only mode the popup then just closes, leaving those keys for the
 * caller. Otherwise the input is validated and TUpdatePropertiesAction runs in the background. It
 * assembles native UPDATE statements from SQL fragments chosen by the combination of changed
 * flags, and runs them with supplier and not-connected updates in one transaction.
 */
package eu.galnolix.pccenniki.cennikpodst.ui;

import static eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsortSql.NSQL_SELECT_AS_IDS_WITH_SUB_AS_IDS;
import static eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsortSql.NSQL_UPDATE_ASORT;
import static eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTowSql.*;
import static eu.galnolix.pcutils.TObjectUtil.getElementsSeparatedByComa;

import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.data.Property.ValueChangeListener;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.shared.ui.datefield.Resolution;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TabSheet.SelectedTabChangeEvent;
import com.vaadin.ui.TabSheet.SelectedTabChangeListener;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPASession.ITransactionCode;
import eu.galnolix.jpadb.TJPASession.TTransactionInfo;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.jpadb.model.TEntity.IEnumType;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikPoz;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCennikPoz.TProcedure;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstAsort;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TCennikEditorMode;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TDostawcaTabAction;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstEnum.TStatusZam;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstNarzDostTmp;
import eu.galnolix.pccenniki.cennikpodst.data.TCennikPodstTow;
import eu.galnolix.pccenniki.cennikpodst.data.TNarzDostUpdater;
import eu.galnolix.pccenniki.cennikpodst.data.TNotConnectedUpdater;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent;
import eu.galnolix.pccenniki.pcm.ui.TParamComponent.Type;
import eu.galnolix.pccenniki.pcm.ui.TViewAsorty;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pcutils.DateUtil;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.pcutils.TWareStateTools;
import eu.galnolix.pcutils.TWareStateTools.TDecision;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IViewLookupResultHandler;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractModuleAction;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TAppException;
import eu.galnolix.ui.TFieldFactory;
import eu.galnolix.ui.TSimpleUtil;
import eu.galnolix.ui.converters.TNumberConverter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The popup is its own lookup result handler, so its accept and cancel buttons route through
 * handleViewLookupAccept and handleViewLookupCancel. The UI is built in doCreateUI, and
 * initParameters reads readOnlyMode, selectorMode and detailMode there. The supplier row reads
 * cennikId in its constructor. So these values must be set before the UI is created.
 * choosenSelectorIds, selector and executorModule must be set before the user accepts.
 */
@SuppressWarnings({ "serial", "unchecked", "rawtypes" })
public class TGroupActionPopup extends TAbstractModule implements IViewLookupResultHandler {

	private static final String CORRECT_PRICES_MSG = "Proszę poprawić wartości cen!!!";
	private static final String PARAM_NOT_CHOOSEN_MSG = "Proszę wybrać parametry do zmiany lub anulować akcję!!!";
	// Serves both as the parameters map key of the "for all" row and as the prefix of that row's
	// caption, which gets detailMode appended in createAndPutForAll.
	private static final String P_FOR_ALL = "Dla wszystkich ";
	// Also the parameters map key of the sub-assortment row, which is created only outside ware
	// mode and outside read-only mode. isForSubAsort therefore checks that the key is present
	// before reading its check box.
	private static final String P_FOR_SUB_ASORT = "Zmiany także dla podasortymentów ";
	private static final String GROUP_CAPTION = "Akcja grupowej zmiany parametrów";
	private static final String COPY_CHOOSEN_PROPERTIES_CAPTION = "Akcja kopiowania wybranej części parametrów";

	private static final String TAB_FLAGS = "Flagi";
	private static final String P_PARAMS = "Parametry";
	// handleViewLookupAccept replaces ?name with the quoted caption of the second tab before
	// showing this text.
	private static final String CHOOSE_DETAILS_MSG = 
			"Proszę zaznaczyć pozycje w tabeli na zakładce ?name lub zaznaczyć opcję 'Dla wszystkich'";

	private static final long serialVersionUID = 1L;

	// The selector mode is the role of the list that opened the popup; the detail mode is the role
	// of the list shown on the detail tab. Together they decide isTowMode, which view
	// getCurrentDetail returns, and which column names replace ?selectorId and ?detailId in the
	// WHERE clause.
	private TCennikEditorMode selectorMode;
	private TCennikEditorMode detailMode;

	private ComboBox cbNarzCenaOtwarta;
	private Button acceptButton;
	private Button cancelButton;
	private Button selectAllButton;
	private Button deselectAllButton;
	private Button narzDostLink;

	// Integer item ids of cbNarzCenaOtwarta. getStringValue turns the selected id into the literal
	// written to NarzCenaOtwarta, so N_CENA_NIEUSTALONA becomes the text "-1". That text is what
	// isChangeNarzOtwartaOnUndefinedOnly and removeNarzOtwIfSetOnUndefined test for.
	private static final int O_CENA_OTWARTA = 1;
	private static final int N_CENA_NIEUSTALONA = -1;
	private static final int Z_CENA_ZAMKNIETA = 0;
	private static final int R_RABAT_TYLKO_Z_KARTY = 2;

	// Keyed by entity property name, or by P_FOR_ALL / P_FOR_SUB_ASORT. Creation order is kept,
	// and it sets both the on-screen order and, through fillParametersToChange, the order in which
	// SET fragments are appended.
	private Map<String, TParamComponent> parameters;
	// Rebuilt on every accept. It is set to null by a cancel in read-only mode.
	// generateUpdatePropertySQL returns null when it is null or empty.
	private Set<String> parametersToChange;
	// getMarketIds, getWareIds and getAsIds read these two collections, each taking the selector
	// ids when selectorMode matches its own kind and the detail ids otherwise.
	private Collection<?> choosenSelectorIds;
	private Collection<?> choosenDetailIds;

	// True means copy mode. In that mode there are no P_FOR_ALL, sub-assortment or supplier rows,
	// setParametersFromPosition disables the fields, and accept only closes the window.
	// initParameters and initListeners read this flag, so it must be set before the UI is built.
	private boolean readOnlyMode = true;
	// Holds the answer given in the read-only confirmation dialog; callers read it through
	// isPropagateTakingFlagWhenPasting.
	private boolean propagateTakingFlagWhenPasting = true;
	// Set by fillParametersToChange outside ware mode when an activated field holds Boolean.FALSE.
	// Its assignment is guarded by its own current value, so once true it stays true for the life
	// of the popup.
	private boolean notSetFlagChoosen = false;
	// Holds the answer to the take-off question in handleAsortMode. When false, the update thread
	// removes unchecked check-box keys from parametersToChange between the assortment update and
	// the ware update.
	private boolean propagateTakingFlag = true;

	private Object cennikId;

	private TabSheet tabSheet;
	private VerticalLayout detailLayout;
	private TViewTowary towaryDetail;
	private TViewAsorty asortyDetail;
	private TViewSklepy sklepyDetail;

	// Refreshed by TUpdatePropertiesAction.refreshUI after the background update, so it must be
	// set before an update is started.
	private IModule executorModule;

	// Keeps a decision that generateUpdatePropertySQL reads at its end. TDecision.NO appends the
	// NOT_EXISTS_NO_ZERO_STATE_WARE condition to ware-level statements.
	private TWareStateTools wareStateTools;

	// Filled by loadTowIdsAndSklepIds or loadAsIdsAndSklepIds right before the supplier updater or
	// the delete preparation needs them. Each is a fresh ArrayList copy of the views'
	// selected-or-visible ids.
	private List<Object> towIds;

	private List<Object> sklepIds;

	private List<Object> asIds;

	// When true and P_FOR_ALL is off, the update also passes the detail view's not-selected ids to
	// TNotConnectedUpdater.
	private boolean newAndNotConnectedShown;

	// The calling list view. The load methods use its selected-or-visible ids as wares, shops or
	// assortments, depending on selectorMode.
	private TAbstractViewModule selector;

	// Passed to every SQL fragment function and to both updaters, so one popup always works
	// against one and the same table set.
	private boolean archiwum;	

	// Only stores the modes and prepares state; widgets are built later in doCreateUI. The
	// preferred size of 950 by 630 is reduced to 800 by 326 by initComponents when there are no
	// price rows.
	public TGroupActionPopup(TCennikEditorMode selectorMode, TCennikEditorMode detailMode, boolean archiwum) {
		this.selectorMode = selectorMode;
		this.detailMode = detailMode;
		this.parameters = new LinkedHashMap<String, TParamComponent>();
		setPreferedWindowWidth(950);
		setPreferedWindowHeight(630);
		this.wareStateTools = new TWareStateTools(getApp().getDb());
		this.archiwum = archiwum;
	}

	public boolean isNewAndNotConnectedShown() {
		return newAndNotConnectedShown;
	}

	public void setNewAndNotConnectedShown(boolean newAndNotConnectedShown) {
		this.newAndNotConnectedShown = newAndNotConnectedShown;
	}

	public IModule getExecutorModule() {
		return executorModule;
	}

	public void setExecutorModule(IModule executorModule) {
		this.executorModule = executorModule;
	}

	public TCennikEditorMode getSelectorMode() {
		return selectorMode;
	}

	public void setSelectorMode(TCennikEditorMode selectorMode) {
		this.selectorMode = selectorMode;
	}

	public TAbstractViewModule getSelector() {
		return selector;
	}

	public void setSelector(TAbstractViewModule selector) {
		this.selector = selector;
	}

	public TCennikEditorMode getDetailMode() {
		return detailMode;
	}

	public void setDetailMode(TCennikEditorMode detailMode) {
		this.detailMode = detailMode;
	}

	public Set<String> getParametersToChange() {
		return parametersToChange;
	}

	public void setParametersToChange(Set<String> parametersToChange) {
		this.parametersToChange = parametersToChange;
	}

	public boolean isPropagateTakingFlagWhenPasting() {
		return propagateTakingFlagWhenPasting;
	}

	public Collection<?> getChoosenSelectorIds() {
		return choosenSelectorIds;
	}

	// Must be set before accept. TUpdatePropertiesAction reads its size in the constructor and
	// splits it into packets of at most 1000 ids.
	public void setChoosenSelectorIds(Collection<?> collection) {
		this.choosenSelectorIds = collection;
	}

	public boolean isReadOnlyMode() {
		return readOnlyMode;
	}

	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
	}

	public void setPropagateTakingFlagWhenPasting(boolean propagateTakingFlagWhenPasting) {
		this.propagateTakingFlagWhenPasting = propagateTakingFlagWhenPasting;
	}

	public Object getCennikId() {
		return cennikId;
	}

	public void setCennikId(Object cennikId) {
		this.cennikId = cennikId;
	}

	@Override
	public void doCreateUI() {
		initComponents();
	}

	@Override
	public String getWindowCaption() {
		// Copy mode and group-change mode differ only in caption here; their behaviour differs in
		// the accept path.
		return readOnlyMode ? COPY_CHOOSEN_PROPERTIES_CAPTION : GROUP_CAPTION;
	}

	// Builds the parameter rows first. FLAG rows go into the left panel and all other rows into
	// priceLayout. If any price rows exist, the second panel shows them; otherwise the flags are
	// split into two columns, the second panel is dropped and the window shrinks. Listeners are
	// attached only after all rows exist. handleSelection(false) then clears every activation
	// check box.
	private void initComponents() {
		initButtons();
		initParameters();
		VerticalLayout flagFirstLayout = new VerticalLayout();
		VerticalLayout flagSecondLayout = new VerticalLayout();
		HorizontalLayout mainLayout = new HorizontalLayout();
		VerticalLayout priceLayout = new VerticalLayout();
		if (getApp().isCentrala()) {
			flagFirstLayout.setSizeFull();
		}
		priceLayout.setSizeFull();

		// The detail views are created here, but they are placed into a tab only when the
		// P_FOR_ALL check box is switched off.
		initDetails();

		for (String key : parameters.keySet()) {
			TParamComponent<?> param = parameters.get(key);
			if (param.getType() == TParamComponent.Type.FLAG) {
				flagFirstLayout.addComponent(param.createContent());
			} else {
				GridLayout gl = param.createContent();
				gl.setMargin(false);
				priceLayout.addComponent(gl);
			}
		}
		Panel firstPanel = TSimpleUtil.createFullSizePanel(flagFirstLayout, TAB_FLAGS);
		Panel secondPanel = TSimpleUtil.createFullSizePanel(flagSecondLayout);
		tabSheet = new TabSheet();
		// The parameter tab reuses the FLAG type text as its caption, while the panel title comes
		// from TAB_FLAGS.
		mainLayout.setCaption(Type.FLAG.toString());
		mainLayout.addComponents(new Component[] { firstPanel, secondPanel });
		firstPanel.setWidth("395px");
		mainLayout.setExpandRatio(secondPanel, 1);
		mainLayout.setSizeFull();
		mainLayout.setSpacing(true);
		mainLayout.setMargin(new MarginInfo(true, true, true, true));

		tabSheet.addTab(mainLayout, P_PARAMS);
		// Price rows exist only in ware mode, so this branch decides between the two-panel layout
		// and the flags-only layout.
		if (priceLayout.getComponentCount() > 0) {
			secondPanel.setCaption(Type.PRICE.toString());
			secondPanel.setContent(priceLayout);
			priceLayout.setSpacing(true);
			priceLayout.setMargin(true);
		} else {
			// without prices the flags are split into two columns
			VerticalLayout secondColumn = new VerticalLayout();
			secondColumn.setSizeFull();
			int i = 0;
			List<Component> componentsOnSecond = new ArrayList<Component>();
			// The components are collected first and removed from the layout after it is walked.
			for (Iterator<Component> it = flagFirstLayout.iterator(); it.hasNext();) {
				Component c = it.next();
				// Rows with index 5 and above move to the second column. Outside ware mode at head
				// office and not read-only there are eleven rows: P_FOR_ALL, P_FOR_SUB_ASORT, five
				// check boxes, narzDostawcy and three more. The first column keeps five and the
				// second gets six.
				if (i > 4) {
					componentsOnSecond.add(c);
				}
				i++;
			}
			for (Component c : componentsOnSecond) {
				flagFirstLayout.removeComponent(c);
			}
			secondColumn
					.addComponents(componentsOnSecond.toArray(new Component[componentsOnSecond.size()]));
			flagFirstLayout.setSizeUndefined();
			secondColumn.setSizeUndefined();
			HorizontalLayout hl = TSimpleUtil.createComponentsBar(TSimpleUtil.MARGIN_BOTTOM_ONLY,
					new Component[] { flagFirstLayout, secondColumn });
			hl.setSpacing(false);
			hl.setSizeFull();

			firstPanel.setContent(hl);
			firstPanel.setSizeFull();
			mainLayout.removeComponent(secondPanel);
			firstPanel.setCaption(null);
			mainLayout.setExpandRatio(firstPanel, 1);
			// Without prices the popup needs only the flag area, so a smaller preferred size
			// replaces the one set in the constructor.
			setPreferedWindowWidth(800);
			setPreferedWindowHeight(326);
		}

		tabSheet.setSizeFull();
		addComponents(new Component[] {
				tabSheet,
				TSimpleUtil.createToolbar(TSimpleUtil.MARGIN_LEFT_ONLY, new Component[] { acceptButton,
						cancelButton, selectAllButton, deselectAllButton }) });
		setExpandRatio(tabSheet, 1);
		setSizeFull();
		initListeners();
		// Starts with no parameter activated, so nothing is changed unless the user checks rows
		// explicitly.
		handleSelection(false);
	}

	// choosenDetailIds is filled here from the current detail view. It is read again before every
	// update, because the user can change the detail selection while the popup is open.
	private void initDetails() {
		detailLayout = new VerticalLayout();
		towaryDetail = new TViewTowary();
		towaryDetail.setToolbarVisible(false);
		asortyDetail = new TViewAsorty();
		sklepyDetail = new TViewSklepy();
		sklepyDetail.setToolbarVisible(false);
		detailLayout.setSizeFull();

		TSimpleUtil.createViewModules(new TAbstractViewModule[] { towaryDetail,
				asortyDetail, sklepyDetail });
		choosenDetailIds = getCurrentDetail().getSelectedOrVisibleIds();
	}

	private void initButtons() {
		acceptButton = new Button("Zatwierdź"); //$NON-NLS-1$
		acceptButton.setIcon(new ThemeResource("img/accept.png"));
		cancelButton = new Button("Anuluj"); //$NON-NLS-1$
		cancelButton.setIcon(new ThemeResource("img/delete.png"));

		selectAllButton = new Button("Zaznacz wszystkie");
		selectAllButton.setIcon(new ThemeResource("img/checkbox_yes_blue.png"));
		deselectAllButton = new Button("Odznacz wszystkie");
		deselectAllButton
				.setIcon(new ThemeResource("img/checkbox_no_blue.png"));

		narzDostLink = new Button("lista dostawców");
		narzDostLink.setStyleName("link");
	}

	// The P_FOR_ALL row exists only outside read-only mode, and the narzDostawcy row only at head
	// office. Each listener is therefore attached under the same condition that created its row,
	// since parameters.get would otherwise return null.
	private void initListeners() {
		initButtonListeners();
		if (!isReadOnlyMode()) {
			parameters.get(P_FOR_ALL).getCbActive()
					.addValueChangeListener(new ValueChangeListener() {
						private static final long serialVersionUID = 1L;

						public void valueChange(ValueChangeEvent event) {
							// The existing detail tab is removed first, so at most one detail tab
							// exists. Unchecking P_FOR_ALL rebuilds the detail layout and appends
							// it as a new tab. Checking it leaves only the parameter tab.
							if (tabSheet.getTab(detailLayout) != null) {
								tabSheet.removeTab(tabSheet.getTab(detailLayout));
							}
							if (event.getProperty().getValue() == Boolean.FALSE) {
								createDetailLayout();
								tabSheet.addTab(detailLayout, detailMode.getTabName());
							}

						}
					});
			if (getApp().isCentrala()) {
				parameters.get("narzDostawcy").getCbActive()
						.addValueChangeListener(new ValueChangeListener() {
							private static final long serialVersionUID = 1L;

							public void valueChange(ValueChangeEvent event) {
								// Activating narzDostawcy forces blokDostawcowAsBoolean to be
								// activated and set to true, then locks both of its boxes.
								// Deactivating narzDostawcy unlocks the activation box, and the
								// value box becomes editable again only while that row is still
								// activated.
								boolean newValue = Boolean.TRUE.equals(event
										.getProperty().getValue());
								TParamComponent<CheckBox> blokDost = parameters
										.get("blokDostawcowAsBoolean");
								if (newValue) {
									blokDost.getCbActive().setValue(newValue);
									blokDost.getComponent().setValue(newValue);

									blokDost.getCbActive().setEnabled(false);
									blokDost.getComponent().setEnabled(false);
								} else {
									blokDost.getCbActive().setEnabled(true);
									blokDost.getComponent().setEnabled(
											blokDost.getCbActive().getValue());
								}
							}
						});
			}
			// Select-all and deselect-all act on parameter rows only, so they are hidden while the
			// detail tab is shown.
			tabSheet.addSelectedTabChangeListener(new SelectedTabChangeListener() {
				private static final long serialVersionUID = 1L;

				public void selectedTabChange(SelectedTabChangeEvent event) {
					setSelectionButtonsVisible(!tabSheet.getSelectedTab().equals(
							detailLayout));
				}
			});
		}

	}

	private void setSelectionButtonsVisible(boolean visible) {
		selectAllButton.setVisible(visible);
		deselectAllButton.setVisible(visible);
	}

	// Rebuilt on every P_FOR_ALL toggle. A detailMode outside the three cases leaves the detail
	// layout empty.
	private void createDetailLayout() {
		detailLayout.removeAllComponents();
		switch (detailMode) {
			case ASORT :
				initDetail(asortyDetail);
				break;
			case SKLEP :
				initDetail(sklepyDetail);
				break;
			case TOWAR :
				initDetail(towaryDetail);
				break;
			default :
				break;
		}
	}

	// The view is refreshed before it is attached, so the tab shows current data each time it is
	// recreated.
	private void initDetail(TAbstractViewModule viewModule) {
		viewModule.refreshUI();
		detailLayout.addComponent(viewModule);
		detailLayout.setExpandRatio(viewModule, 1);
	}

	// Accept and cancel call the lookup-handler methods with null; neither method uses its
	// argument.
	private void initButtonListeners() {
		acceptButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(ClickEvent event) {
				handleViewLookupAccept(null);
			}
		});
		cancelButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = 2214983310818241232L;

			public void buttonClick(ClickEvent event) {
				handleViewLookupCancel(null);
			}
		});
		selectAllButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = 1L;

			public void buttonClick(ClickEvent event) {
				handleSelection(true);
			}
		});
		deselectAllButton.addClickListener(new ClickListener() {
			private static final long serialVersionUID = -2899403563901088997L;

			public void buttonClick(ClickEvent event) {
				handleSelection(false);
			}
		});
	}

	// Read-only mode closes the window, possibly after a question. Otherwise at least one
	// activated parameter is required, and either P_FOR_ALL must be checked or rows must be
	// explicitly selected on the detail tab. Only then is the group change run.
	public void handleViewLookupAccept(IViewModule viewModule) {
		fillParametersToChange();
		if (readOnlyMode) {
			handleReadOnlyMode();
		} else {
			if (parametersToChange.isEmpty()) {
				getApp().showError(PARAM_NOT_CHOOSEN_MSG);
			} else {
				if (parameters.get(P_FOR_ALL).isActive()
						|| isCurrentDetailIdsSelected()) {
					handleGroupChangeAction();
				} else {
					getApp().showError(
							CHOOSE_DETAILS_MSG.replace("?name", "'" //$NON-NLS-1$ //$NON-NLS-2$
									+ tabSheet.getTab(1).getCaption() + "'")); //$NON-NLS-1$ 
				}
			}
		}
	}

	// Uses getSelectedIds, not the visible ids, so rows that are merely shown do not count as a
	// choice.
	private boolean isCurrentDetailIdsSelected() {
		return !TObjectUtil.nullOrEmpty(getCurrentDetail().getSelectedIds());
	}

	// Re-reads the detail ids as selected-or-visible ids. An assortment or shop-over-assortment
	// configuration takes the flag path, and a ware configuration takes the price-validation path.
	private void handleGroupChangeAction() {
		this.choosenDetailIds = getCurrentDetail().getSelectedOrVisibleIds();
		if (!isTowMode()) {
			handleAsortMode();
		} else {
			handleTowMode();
		}
	}

	// If any activated flag check box is unchecked, asks whether the take-off should reach wares
	// too. A yes is turned into a no when aktywnyAsBoolean is being switched off and some ware in
	// scope has non-zero stock. In that case the decision becomes TDecision.NO and an info message
	// is shown. Every answer ends in the same update call; only propagateTakingFlag and the
	// decision differ.
	private void handleAsortMode() {
		if (!isAllFlagsSet()) {
			getApp().showConfirmationDialog(
					"<b>Uwaga</b> Zdejmujesz flagę z asortymetu  czy chcesz również odznaczyć flagę w towarach?? ",
					new MessageBoxListener() {
						@Override
						public void buttonClicked(ButtonId buttonId) {
							propagateTakingFlag = buttonId == ButtonId.YES;
							if (propagateTakingFlag
									&& isTakeOffActiveAndExistsNoZeroStateWares()
									&& parametersToChange.contains("aktywnyAsBoolean")) {
								wareStateTools.setDecision(TDecision.NO);
								propagateTakingFlag = false;
								getApp().showInfo(
										"Nie można było odłączyć flagi w towarach.</br>Przynajmniej jeden z towarów przynależących do tego asortymentu ma niezerowy stan");

								executeUpdateActionAndCloseWindow();
							} else
								executeUpdateActionAndCloseWindow();
						}
					});
		} else {
			executeUpdateActionAndCloseWindow();
		}
	}

	// The window is removed as soon as execute returns. The background action refreshes
	// executorModule afterwards through its refreshUI.
	private void executeUpdateActionAndCloseWindow() {
		new TUpdatePropertiesAction().execute();
		getApp().removeWindow(getWindow());
	}

	// Returns false unless aktywnyAsBoolean is activated with an unchecked value. In ware mode
	// with more than 1000 ware ids the check runs in windows of 1000. For example, 2500 ids give
	// [0,1000), [1000,2000) and [2000,2500), stopping at the first hit. Otherwise one call covers
	// all ware ids, or the assortment ids outside ware mode.
	private boolean isTakeOffActiveAndExistsNoZeroStateWares() {
		if (!isTakeOffActiveFlag())
			return false;
		if (isTowMode() && getWareIds().size() > 1000) {
			for (int i = 0; i < getWareIds().size(); i = i + 1000) {
				List<?> wareList = new ArrayList<Object>(getWareIds());
				if (isTowMode()
						&& wareStateTools
								.existsNoZeroStateInCennikPodstPozExt(
										getMarketIds(),
										wareList.subList(
												i,
												i + 1000 <= getWareIds().size() ? i + 1000
														: getWareIds().size())))
					return true;
			}
		} else {
			return isTowMode() ? wareStateTools
					.existsNoZeroStateInCennikPodstPozExt(getMarketIds(),
							getWareIds()) : wareStateTools
					.existsNoZeroStateInCennikPodstPozExtForAsIds(
							getMarketIds(), getAsIds());
		}
		return false;
	}

	// The unboxing cast expects a Boolean value, which the check box created in putCheckBoxes
	// provides.
	private boolean isTakeOffActiveFlag() {
		TParamComponent<?> activeParam = parameters.get("aktywnyAsBoolean");
		return activeParam.isActive()
				&& !(boolean) activeParam.getComponentValue();
	}

	// The shop list is the selector ids when the selector shows shops, and the detail ids in every
	// other case. The ware and assortment getters below follow the same rule for their own mode.
	private Collection<?> getMarketIds() {
		return selectorMode == TCennikEditorMode.SKLEP ? choosenSelectorIds
				: choosenDetailIds;
	}

	private Collection<?> getWareIds() {
		return selectorMode == TCennikEditorMode.TOWAR ? choosenSelectorIds
				: choosenDetailIds;
	}

	private Collection<?> getAsIds() {
		return selectorMode == TCennikEditorMode.ASORT ? choosenSelectorIds
				: choosenDetailIds;
	}

	// Only activated price rows are checked. On failure the window stays open so the marked rows
	// can be corrected.
	private void handleTowMode() {
		if (isPricesValidOrNotChange()) {
			executeUpdateActionAndCloseWindow();
		} else {
			getApp().showInfo(CORRECT_PRICES_MSG);
		}
	}

	// The dialog callback stores the answer and then removes the window. Without unset flags the
	// window closes at once, and the flag keeps its default of true.
	private void handleReadOnlyMode() {
		if (notSetFlagChoosen) {
			getApp().showConfirmationDialog(
					"<b>Uwaga</b> w skopiowanych parametrach nie wszystkie flagi są ustawione.<br/> Czy chcesz aby po wklejeniu parametrów do innych pozycji  odpowiednie flagi zostały odznaczone dla towarów??? ",
					new MessageBoxListener() {
						@Override
						public void buttonClicked(ButtonId buttonId) {
							propagateTakingFlagWhenPasting = buttonId == ButtonId.YES;
							getApp().removeWindow(getWindow());
						}
					});
		} else {
			getApp().removeWindow(getWindow());
		}
	}

	// Only activated FLAG rows whose component is a CheckBox are inspected. Label rows, combos and
	// the date field never count as a flag being taken off.
	private boolean isAllFlagsSet() {
		for (String key : parametersToChange) {
			TParamComponent<?> param = parameters.get(key);
			if (param.getType() != Type.FLAG
					|| param.getComponent() instanceof Label) {
				continue;
			}
			Component comp = param.getComponent();
			if (comp instanceof CheckBox) {
				if ((boolean) ((CheckBox) comp).getValue() != true) {
					return false;
				}
			}
		}
		return true;
	}

	// isPriceValid re-runs check, which also refreshes each row's error label, so the user sees
	// why a price was rejected.
	private boolean isPricesValidOrNotChange() {
		for (String key : parametersToChange) {
			Component comp = parameters.get(key).getComponent();
			if (comp instanceof TPriceComponent) {
				if (!((TPriceComponent) comp).isPriceValid()) {
					return false;
				}
			}
		}
		return true;
	}

	// Copies the values of one position into the row widgets. In ware mode a component that is not
	// a field is treated as a TPriceComponent, and its value text field receives the number.
	// TBoolean maps to true only for TAK. The enum maps to its short value, and INumber maps to
	// its text. Other value types leave the widget as it was.
	@SuppressWarnings("rawtypes")
	public void setParametersFromPosition(TEntity position) {
		if (isTowMode()) {
			TCennikPodstTow towPosition = (TCennikPodstTow) position;
			for (String key : parameters.keySet()) {
				Component comp = parameters.get(key).getComponent();
				AbstractField field = null;
				if (comp instanceof AbstractField) {
					field = (AbstractField<?>) comp;
				} else {
					field = (AbstractField<?>) ((TPriceComponent) comp)
							.getProcValue();
				}
				Object newFieldValue = towPosition.getPropertyValue(key);
				if (newFieldValue instanceof TEntity.TBoolean) {
					field.setValue((newFieldValue == TEntity.TBoolean.TAK));

				} else if (newFieldValue instanceof TCennikPodstEnum.TNarzCenaOtwarta) {
					// The int cast makes the value match the Integer item ids of
					// cbNarzCenaOtwarta. For example, an enum value of 2 selects the
					// R_RABAT_TYLKO_Z_KARTY item; a Short 2 would not match.
					field.setValue((int) ((TCennikPodstEnum.TNarzCenaOtwarta) newFieldValue)
							.getValue().shortValue());
				} else if (newFieldValue instanceof INumber) {
					field.setValue(((INumber) newFieldValue).toString());
				}
				// In read-only mode every row is shown disabled, so copied values can only be
				// chosen with the activation boxes, not edited.
				field.setEnabled(!readOnlyMode);
			}
		} else {
			TCennikPodstAsort asortPosition = (TCennikPodstAsort) position;
			for (String key : parameters.keySet()) {
				Component comp = parameters.get(key).getComponent();
				AbstractField field = (AbstractField) comp;
				Object newFieldValue = asortPosition.getPropertyValue(key);
				if (newFieldValue instanceof TEntity.TBoolean) {
					field.setValue((newFieldValue == TEntity.TBoolean.TAK));

				} else if (newFieldValue instanceof TCennikPodstEnum.TNarzCenaOtwarta) {
					field.setValue((int) ((TCennikPodstEnum.TNarzCenaOtwarta) newFieldValue)
							.getValue().shortValue());
				}
				field.setEnabled(!readOnlyMode);
			}
		}
	}

	// A key is collected when its activation box is checked, its component is not a Label, and it
	// is not narzDostawcy. The Label test drops P_FOR_ALL and P_FOR_SUB_ASORT. narzDostawcy is
	// handled by the supplier updater instead of a SET fragment. Iterating the LinkedHashMap keeps
	// creation order in the LinkedHashSet.
	private void fillParametersToChange() {
		parametersToChange = new LinkedHashSet<String>();
		for (String key : parameters.keySet()) {
			if ((boolean) parameters.get(key).getCbActive().getValue()
					&& !(parameters.get(key).getComponent() instanceof Label)
					&& !"narzDostawcy".equals(key)) {
				parametersToChange.add(key);
				// Outside ware mode every collected component is a CheckBox, ComboBox or
				// DateField, so the AbstractField cast holds. The first Boolean.FALSE found sets
				// the flag.
				if (!isTowMode() && !notSetFlagChoosen) {
					Object propertyValue = ((AbstractField) parameters.get(key)
							.getComponent()).getValue();
					notSetFlagChoosen = propertyValue instanceof Boolean
							&& propertyValue == Boolean.FALSE ? true : false;
				}
			}
		}
	}

	public void handleViewLookupCancel(IViewModule viewModule) {
		if (readOnlyMode) {
			// Clearing the keys tells the caller of a copy that nothing was chosen. In
			// group-change mode cancel only closes the window.
			this.parametersToChange = null;
		}
		getApp().removeWindow(getWindow());
	}

	// Setting P_FOR_ALL through here also fires its listener, so select-all removes the detail tab
	// and deselect-all recreates it. At head office, select-all also locks the
	// blokDostawcowAsBoolean row through the narzDostawcy listener.
	public void handleSelection(boolean value) {
		for (String key : parameters.keySet()) {
			TParamComponent<?> param = parameters.get(key);
			if (isAppriopriateFlag(param)) {
				param.getCbActive().setValue(value);
			}
		}
	}

	// Accepts every row, so the select-all and deselect-all buttons toggle all activation boxes.
	private boolean isAppriopriateFlag(TParamComponent<?> param) {
		return true;
	}

	// Any detailMode other than ASORT or TOWAR yields the shops view.
	public TAbstractViewModule getCurrentDetail() {
		if (detailMode == TCennikEditorMode.ASORT) {
			return asortyDetail;
		} else if (detailMode == TCennikEditorMode.TOWAR) {
			return towaryDetail;
		} else {
			return sklepyDetail;
		}
	}

	// Creation order fixes the SET order. aktywnyAsBoolean must come before the blocking flags,
	// and blokCenSpAsBoolean and blokCenyZakAsBoolean before narzCenaOtwartaAsEnum and the prices.
	// generateUpdatePropertySQL picks each later fragment from flags that only earlier keys set.
	private void initParameters() {
		if (!isReadOnlyMode()) {
			createAndPutForAll();
			if (!isTowMode()) {
				createAndPutForSubAsort();
			}
		}

		putCheckBoxes();

		createAndPutNarzCenaOtwarta();
		createAndPutStatusZam();

		if (isTowMode()) {
			putPrices();
		}
	}

	private void putPrices() {
		if (getApp().isCentrala()) {
			createAndPutPrice("narzCenaZakNetto");
		}
		createAndPutPrice("narzCenaDetBrutto");
		createAndPutPrice("narzCenaHurtBrutto");
		createAndPutPrice("narzCenaNocBrutto");
		createAndPutPrice("narzCenaDodBrutto");
	}

	// The five flag check boxes and the supplier row exist only at head office. The supplier row
	// is also skipped in read-only mode. Each check box starts checked, which is the value written
	// when its row is activated unchanged.
	private void putCheckBoxes() {
		if (getApp().isCentrala()) {
			createAndPutCheckBox("Przydział do sklepu", "aktywnyAsBoolean");
			createAndPutCheckBox("Blokada listy dostawców",
					"blokDostawcowAsBoolean");
			if (!readOnlyMode) {
				createAndPutNarzDost("narzDostawcy");
			}
			createAndPutCheckBox("Blokada ceny zakupu", "blokCenyZakAsBoolean");
			createAndPutCheckBox("Blokada cen sprzedaży", "blokCenSpAsBoolean");
			createAndPutCheckBox("Blokada innych zmian", "blokZmianAsBoolean");
		}
	}

	@SuppressWarnings("rawtypes")
	private void createAndPutNarzDost(String key) {
		// The supplier row carries a TNarzDostComponent instead of a field. fillParametersToChange
		// skips it, and runThreadAction handles it through isUpdateNarzDost.
		parameters.put(key, new TParamComponent<TNarzDostComponent>(
				new TNarzDostComponent(), new CheckBox(), Type.FLAG));
	}

	// Price rows use TGroupActionParam with Type.PRICE, which is what puts them into priceLayout
	// in initComponents.
	private void createAndPutPrice(String key) {
		parameters.put(key, new TGroupActionParam<TPriceComponent>(
				createPriceComponent(key), new CheckBox(), Type.PRICE)
				.setReadOnlyMode(readOnlyMode));
	}

	private void createAndPutForSubAsort() {
		parameters.put(P_FOR_SUB_ASORT,
				new TParamComponent<Label>(new Label(P_FOR_SUB_ASORT),
						new CheckBox(), TParamComponent.Type.FLAG)
						.setReadOnlyMode(readOnlyMode));
	}

	// The empty Label carries only a caption. Being a Label is what keeps this row out of
	// parametersToChange.
	private void createAndPutForAll() {
		Label formattedLabel = new Label("");
		formattedLabel.setCaption(P_FOR_ALL + detailMode.toString());
		parameters.put(P_FOR_ALL,
				new TParamComponent<Label>(formattedLabel, new CheckBox(),
						TParamComponent.Type.FLAG).setReadOnlyMode(readOnlyMode));

	}

	private void createAndPutCheckBox(String name, String key) {
		parameters.put(key, new TParamComponent<CheckBox>(new CheckBox(name,
				true), new CheckBox(), Type.FLAG).setReadOnlyMode(readOnlyMode));
	}

	// The N_CENA_NIEUSTALONA item is offered only outside ware mode. Null selection is disallowed
	// and Z_CENA_ZAMKNIETA is preselected, so the combo starts with a value that getStringValue
	// can render.
	private void createAndPutNarzCenaOtwarta() {
		cbNarzCenaOtwarta = new ComboBox("Przy sprzedaży ");
		if (!isTowMode()) {
			cbNarzCenaOtwarta.addItem(N_CENA_NIEUSTALONA);
			cbNarzCenaOtwarta.setItemCaption(N_CENA_NIEUSTALONA,
					"N - cena nieustalona ");
		}
		TSimpleUtil.fillSelect(cbNarzCenaOtwarta, new Object[][] {
				{ O_CENA_OTWARTA, "O - cena otwarta" },
				{ Z_CENA_ZAMKNIETA, "Z - cena zamknieta" },
				{ R_RABAT_TYLKO_Z_KARTY, "R - rabat tylko z karty" } });
		cbNarzCenaOtwarta.setNullSelectionAllowed(false);
		cbNarzCenaOtwarta.setValue(Z_CENA_ZAMKNIETA);
		parameters.put("narzCenaOtwartaAsEnum",
				new TParamComponent<ComboBox>(cbNarzCenaOtwarta, new CheckBox(),
						Type.FLAG).setReadOnlyMode(readOnlyMode));
	}

	// The status combo starts on TStatusZam.WgUstawienReplTow and the date on today.
	// getStringValue later renders the status by its database value and the date as a convert
	// expression.
	private void createAndPutStatusZam() {
		TCennikPodstEnum.TStatusZam[] options = TStatusZam
				.prepareStatusZamOptions(null, null, null);
		ComboBox cbStatusZam = TFieldFactory.createComboBoxField("Status do zamówień",
				options);
		cbStatusZam.setNullSelectionAllowed(false);
		cbStatusZam.setValue(TStatusZam.WgUstawienReplTow);
		parameters.put("statusZamAsEnum", new TParamComponent<ComboBox>(
				cbStatusZam, new CheckBox(), Type.FLAG).setReadOnlyMode(readOnlyMode));
		DateField dt = TFieldFactory.createDateField("Do kiedy przyjęcie",Resolution.DAY);
		dt.setValue(DateUtil.today());
		parameters.put("doKiedyPrzyjecie", new TParamComponent<DateField>(dt,
				new CheckBox(), Type.FLAG).setReadOnlyMode(readOnlyMode));
	}

	// True when the selector shows wares, or when shops are the selector and wares the detail. Any
	// configuration with assortments is not ware mode; for example, selector SKLEP with detail
	// ASORT gives false.
	private boolean isTowMode() {
		return selectorMode == TCennikEditorMode.TOWAR
				|| (selectorMode == TCennikEditorMode.SKLEP && detailMode == TCennikEditorMode.TOWAR);
	}

	// The constructor runs on the UI thread and fixes P_FOR_ALL, the id collections and their
	// counts. Those counts are the bounds of every packet loop in runThreadAction. The statements
	// then run in the background.
	private class TUpdatePropertiesAction extends TAbstractModuleAction {

		private static final long serialVersionUID = 1L;

		private boolean forAll;
		private int selectorIdsCount;
		private int detailIdsCount;
		private String FINAL_MSG = "Zmiana parametrów przebiegła pomyślnie";
		private String ERROR_MSG = "Wystąpił błąd";
		private final String PROGRES_MSG = "Proszę czekać trwa zmiana parametrów";
		private Long userId;
		private TNarzDostUpdater narzDostUpdater;

		public TUpdatePropertiesAction() {
			super(TGroupActionPopup.this, "");
			forAll = (boolean) parameters.get(P_FOR_ALL).getCbActive()
					.getValue();
			selectorIdsCount = choosenSelectorIds.size();
			TGroupActionPopup.this.choosenDetailIds = getCurrentDetail()
					.getSelectedOrVisibleIds();
			detailIdsCount = choosenDetailIds.size();
			// The bar stays indeterminate when at most one statement is issued. For example, 500
			// selector ids with 3000 detail ids and P_FOR_ALL off give a stepped bar, because the
			// detail list is split.
			setProgressIndeterminate(selectorIdsCount < 1000
					&& (detailIdsCount < 1000 || forAll));
			userId = getApp().getUserInfo().getUserId();
			narzDostUpdater = new TNarzDostUpdater(getCennikId(), archiwum)
					.setUserId(userId);
			setInBackground(true);
		}

		@Override
		protected void refreshUI() {
			// Called after the background work, so the list that opened the popup shows the new
			// values.
			executorModule.refreshUI();
		}

		@Override
		protected String runThreadAction() throws TAppException {
			setProgressMssg(PROGRES_MSG);
			TTransactionInfo tinfo = getDb().runInTransaction(
					new ITransactionCode() {
						public void runCode(TJPASession session)
								throws Exception {
							if (isTowMode()) {
								handleUpdateTow(session, false);
							} else {
								handleUpdateAsort(session);
								// Narrowing after the assortment update lets the assortments still
								// get their unset flags while the wares do not.
								if (!propagateTakingFlag) {
									removeNotSetFlagsFromParametersToChange();
								}
								// Skips the ware pass when the only change is
								// narzCenaOtwartaAsEnum set to -1, a value the ware combo does not
								// offer. With other keys present the pass runs, and
								// removeNarzOtwIfSetOnUndefined drops that key for the wares.
								if (!isChangeNarzOtwartaOnUndefinedOnly())
									handleUpdateTow(session, true);
							}
							if (isUpdateNarzDost()) {
								handleUpdateNarzDost(session);
							}
							if (isUpdateNotConnected()) {
								handleUpdateNotConnected(session);
							}
						}
					}, FINAL_MSG);
			if (tinfo.isSuccess())
				return FINAL_MSG;
			else
				return ERROR_MSG;
		}

		/**
		 * Example: only narzCenaOtwartaAsEnum is activated with the N item selected, so the text
		 * is "-1" and the result is true. With a second key activated, the result is false.
		 */
		private boolean isChangeNarzOtwartaOnUndefinedOnly() {
			if (parametersToChange.contains("narzCenaOtwartaAsEnum") && parametersToChange.size() == 1) {
				String value = getStringValue(parameters.get(
						"narzCenaOtwartaAsEnum").getComponent());
				if ("-1".equals(value)) {
					return true;
				}
			}
				
			return false;
		}

		/**
		 * Requires head office and an activated supplier row. blokDostawcowAsBoolean must then be
		 * either untouched or set to true, which the narzDostawcy listener enforces while the
		 * supplier row is active.
		 */
		private boolean isUpdateNarzDost() {
			if (!getApp().isCentrala())
				return false;
			return parameters.get("narzDostawcy").isActive()
					&& (!parametersToChange.contains("blokDostawcowAsBoolean") || (boolean) parameters
							.get("blokDostawcowAsBoolean").getComponentValue());
		}

		private boolean isUpdateNotConnected() {
			return isNewAndNotConnectedShown()
					&& !parameters.get(P_FOR_ALL).isActive();
		}

		private void handleUpdateTow(TJPASession session, boolean byAsort) {
			handleUpdate(session, byAsort);
		}

		private void handleUpdateAsort(TJPASession session) {
			handleUpdate(session, false);
		}

		@SuppressWarnings("unchecked")
		private void handleUpdateNarzDost(TJPASession session) throws Exception {
			TParamComponent<TNarzDostComponent> comp = parameters
					.get("narzDostawcy");
			TNarzDostMode mode = comp.getComponent().getChoosenMode();
			TDostawcaTabAction dostAkcja = comp.getComponent()
					.getDostawcaTabAction();
			if (isTowMode()) {
				loadTowIdsAndSklepIds();
				handleUpdateNarzDostForTowar(session, mode, dostAkcja);
			} else {
				loadAsIdsAndSklepIds();
				handleUpdateNarzDostForAsort(session, mode, dostAkcja);
			}
		}

		/**
		 * Rows left unselected in the detail view are passed along with the selector ids.
		 */
		private void handleUpdateNotConnected(TJPASession session)
				throws Exception {
			new TNotConnectedUpdater(userId, getCennikId(), archiwum).update(session,
					choosenSelectorIds, getCurrentDetail()
							.getNotSelectedIds());
		}

		/**
		 * The ids and action are set on the shared updater before the mode picks add, delete or
		 * overwrite. A mode outside the three cases does nothing.
		 */
		private void handleUpdateNarzDostForTowar(TJPASession session,
				TNarzDostMode mode, TDostawcaTabAction dostAkcja)
				throws Exception {
			narzDostUpdater.setSklepIds(sklepIds).setTowIds(towIds)
					.setAkcja(dostAkcja);
			switch (mode) {
				case ADD :
					narzDostUpdater.handleDodanieForTowar(session);
					break;
				case DELETE :
					narzDostUpdater.handleUsuwanieForTowar(session);
					break;
				case EDIT :
					narzDostUpdater.handleNadpisanieForTowar(session);
					break;
				default :
					break;
			}
		}

		/**
		 * The same dispatch as for wares, but with assortment ids, and the assortment variants of
		 * the updater are called.
		 */
		private void handleUpdateNarzDostForAsort(TJPASession session,
				TNarzDostMode mode, TDostawcaTabAction dostAkcja)
				throws Exception {
			narzDostUpdater.setAsIds(asIds).setSklepIds(sklepIds)
					.setAkcja(dostAkcja);
			switch (mode) {
				case ADD :
					narzDostUpdater.handleDodanieForAsort(session);
					break;
				case DELETE :
					narzDostUpdater.handleUsuwanieForAsort(session);
					break;
				case EDIT :
					narzDostUpdater.handleNadpisanieForAsort(session);
					break;
				default :
					break;
			}
		}

		/**
		 * forAll was fixed in the constructor, so toggling P_FOR_ALL after accept does not change
		 * which WHERE shape is used.
		 */
		private void handleUpdate(TJPASession session, boolean byAsort) {
			if (forAll) {
				handleUpdateForAll(session, byAsort);
			} else {
				handleUpdateWithDetail(session, byAsort);
			}
		}

		/**
		 * With P_FOR_ALL the statement binds three values: cennikId, user id and the joined
		 * selector ids. For 2300 ids, count is 2, giving packets [0,1000), [1000,2000) and
		 * [2000,2300) with progress 0, 0.43 and 0.87. Exactly 1000 ids also take the loop, as one
		 * packet.
		 */
		private void handleUpdateForAll(TJPASession session, boolean byAsort) {
			// ids are sent in packets of 1000
			int count = choosenSelectorIds.size() / 1000;
			if (count > 0) {
				for (int i = 0; i < selectorIdsCount; i = i + 1000) {
					setIndicatorValue((float) i / selectorIdsCount);
					session.executeNativeQuery(
							generateUpdatePropertySQL(byAsort),
							new Object[] {
									getCennikId(),
									getApp().getUserInfo().getUserId(),
									getElementsSeparatedByComa(
											new ArrayList<Object>(
													choosenSelectorIds)
													.subList(
															i,
															i + 1000 < selectorIdsCount ? i + 1000
																	: selectorIdsCount)) });
				}
			} else {
				session.executeNativeQuery(
						generateUpdatePropertySQL(byAsort),
						new Object[] {
								getCennikId(),
								getApp().getUserInfo().getUserId(),
								getElementsSeparatedByComa(choosenSelectorIds) });
			}
		}

		/**
		 * Binds four values; the fourth is the joined detail ids. Only a side with more than 1000
		 * ids is split, so exactly 1000 is sent whole. When both sides are split, every selector
		 * packet is paired with every detail packet: 2500 by 1500 ids gives 3 times 2, six
		 * statements.
		 */
		private void handleUpdateWithDetail(TJPASession session, boolean byAsort) {
			if (selectorIdsCount > 1000 && detailIdsCount > 1000) {
				for (int i = 0; i < selectorIdsCount; i = i + 1000) {
					for (int j = 0; j < detailIdsCount; j = j + 1000) {
						setIndicatorValue((float) i * j
								/ (selectorIdsCount * detailIdsCount));
						session.executeNativeQuery(
								generateUpdatePropertySQL(byAsort),
								new Object[] {
										getCennikId(),
										getApp().getUserInfo().getUserId(),
										getElementsSeparatedByComa(new ArrayList<Object>(
												choosenSelectorIds
														)
																.subList(
																		i,
																		i + 1000 < selectorIdsCount ? i + 1000
																				: selectorIdsCount)),
										getElementsSeparatedByComa(new ArrayList<Object>(
												choosenDetailIds
														)
																.subList(
																		j,
																		j + 1000 < detailIdsCount ? j + 1000
																				: detailIdsCount)) });
					}
				}
			} else if (selectorIdsCount > 1000) {
				// Only the selector side exceeds 1000, so each selector packet is sent together
				// with the whole detail list.
				for (int i = 0; i < selectorIdsCount; i = i + 1000) {
					setIndicatorValue((float) i / selectorIdsCount);
					session.executeNativeQuery(
							generateUpdatePropertySQL(byAsort),
							new Object[] {
									getCennikId(),
									getApp().getUserInfo().getUserId(),
									getElementsSeparatedByComa(new ArrayList<Object>(
											choosenSelectorIds)
													.subList(
															i,
															i + 1000 < selectorIdsCount ? i + 1000
																	: selectorIdsCount)),
									getElementsSeparatedByComa(choosenDetailIds) });
				}
			} else if (detailIdsCount > 1000) {
				// Only the detail side exceeds 1000, so the whole selector list is sent with each
				// detail packet.
				for (int i = 0; i < detailIdsCount; i = i + 1000) {
					setIndicatorValue((float) i / detailIdsCount);
					session.executeNativeQuery(
							generateUpdatePropertySQL(byAsort),
							new Object[] {
									getCennikId(),
									getApp().getUserInfo().getUserId(),
									getElementsSeparatedByComa(choosenSelectorIds),
									getElementsSeparatedByComa(new ArrayList<Object>(
											choosenDetailIds)
													.subList(
															i,
															i + 1000 < detailIdsCount ? i + 1000
																	: detailIdsCount)) });
				}
			} else {
				// Both lists fit into one statement, so it runs once without progress steps.
				session.executeNativeQuery(generateUpdatePropertySQL(byAsort),
						new Object[] {
								getCennikId(),
								getApp().getUserInfo().getUserId(),
								getElementsSeparatedByComa(choosenSelectorIds),
								getElementsSeparatedByComa(choosenDetailIds) });
			}

		}

		/**
		 * Starts with the ware or assortment UPDATE head and appends one SET fragment per key,
		 * with commas controlled by firstUpdate. The WHERE clause comes last. The *Change and *Set
		 * locals are written only by earlier keys and read by later ones, so the creation order
		 * from initParameters decides which fragment each later key gets. The method is called
		 * once per packet.
		 */
		private String generateUpdatePropertySQL(boolean byAsort) {
			if (parametersToChange != null && !parametersToChange.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				// The byAsort pass targets ware rows even outside ware mode, so it takes the ware
				// head.
				sb.append(
					isTowMode() || byAsort ? NSQL_UPDATE_TOW(archiwum) : NSQL_UPDATE_ASORT(archiwum));
				boolean aktywnyChange = false;
				boolean blokCenSpChange = false;
				boolean blokCenyZakChange = false;
				boolean aktywnySet = false;
				boolean blokCenSpSet = false;
				boolean blokCenyZakSet = false;
				boolean statusZamChange = false;
				boolean statusZamWyprzedaz = false;
				boolean firstUpdate = true;
				
				// Runs before the loop, so the removed key produces neither a fragment nor a
				// comma. The removal changes the shared set, and repeating it on later packets has
				// no further effect.
				removeNarzOtwIfSetOnUndefined(byAsort);
				
				Iterator<String> iterator = parametersToChange.iterator();
				while (iterator.hasNext()) {
					String parameter = iterator.next();
					Component component = parameters.get(parameter)
							.getComponent();
					// Outside ware mode an inline assignment is used. Its value is "1" or "0" from
					// getStringValue.
					if (parameter.equals("aktywnyAsBoolean")) {
						aktywnyChange = true;
						aktywnySet = getStringValue(component).equals("1");
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						sb.append(
							(isTowMode() ? NSQL_UPDATE_AKTYWNY(archiwum)
								: " Aktywny =?Aktywny ").replace(
							"?Aktywny", getStringValue(component)));
						continue;
					}
					// When aktywnyAsBoolean is changed to 0 the fragment is dropped entirely. When
					// it is set to 1 the plain fragment is written. When it is not changed, the
					// _WITH_ACTIVE_CHECK variant leaves the activity test to the SQL. Example:
					// aktywny 0 plus blokDost 1 writes only the aktywny fragment. The other
					// blocking flags below follow this rule.
					if (parameter.equals("blokDostawcowAsBoolean")) {
						String resultQuery = "";
						if (aktywnyChange) {
							if (aktywnySet) {
								resultQuery = isTowMode() ? NSQL_UPDATE_BLOK_DOST(archiwum)
										: " BlokDostawcow =?BlokDost ";
							} else {
								continue;
							}
						} else {
							resultQuery = isTowMode() ? NSQL_UPDATE_BLOK_DOST_WITH_ACTIVE_CHECK(archiwum)
									: " BlokDostawcow =?BlokDost ";
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						sb.append(resultQuery.replace("?BlokDost",
								getStringValue(component)));
						continue;
					}
					// Besides its own fragment, records whether the purchase-price block changes
					// and to what. narzCenaZakNetto depends on this.
					if (parameter.equals("blokCenyZakAsBoolean")) {
						blokCenyZakChange = true;
						blokCenyZakSet = getStringValue(component).equals("1");
						String resultQuery = "";
						if (aktywnyChange) {
							if (aktywnySet) {
								resultQuery = isTowMode() ? NSQL_UPDATE_BLOK_CENY_ZAK(archiwum)
										: " BlokCenyZak =?BlokCenyZak";
							} else {
								continue;
							}
						} else {
							resultQuery = isTowMode() ? NSQL_UPDATE_BLOK_CENY_ZAK_WITH_ACTIVE_CHECK(archiwum)
									: " BlokCenyZak =?BlokCenyZak";
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						sb.append(resultQuery.replace("?BlokCenyZak",
								getStringValue(component)));
						continue;
					}
					// Records whether the sales-price block changes and to what.
					// narzCenaOtwartaAsEnum and the retail, wholesale, night and extra prices
					// depend on this.
					if (parameter.equals("blokCenSpAsBoolean")) {
						blokCenSpChange = true;
						blokCenSpSet = getStringValue(component).equals("1");
						String resultQuery = "";
						if (aktywnyChange) {
							if (aktywnySet) {
								resultQuery = isTowMode() ? NSQL_UPDATE_BLOK_CEN_SP(archiwum)
										: " BlokCenSp =?BlokCenSp";
							} else {
								continue;
							}
						} else {
							resultQuery = isTowMode() ? NSQL_UPDATE_BLOK_CEN_SP_WITH_ACTIVE_CHECK(archiwum)
									: " BlokCenSp =?BlokCenSp";
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						sb.append(resultQuery.replace("?BlokCenSp",
								getStringValue(component)));
						continue;
					}
					if (parameter.equals("blokZmianAsBoolean")) {
						String resultQuery = "";
						if (aktywnyChange) {
							if (aktywnySet) {
								resultQuery = isTowMode() ? NSQL_UPDATE_BLOK_ZMIAN(archiwum)
										: " BlokZmian =?BlokZmian ";
							} else {
								continue;
							}
						} else {
							resultQuery = isTowMode() ? NSQL_UPDATE_BLOK_ZMIAN_WITH_ACTIVE_CHECK(archiwum)
									: " BlokZmian =?BlokZmian ";
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						sb.append(resultQuery.replace("?BlokZmian",
								getStringValue(component)));
						continue;
					}
					// Four cases. If both aktywny and blokCenSp change, the fragment is written
					// only when both are set. If only one changes, it is written only when that
					// one is set, and the other is tested in SQL. If neither changes, SQL tests
					// both; in ware mode outside head office the PCM7 variant is used then.
					if (parameter.equals("narzCenaOtwartaAsEnum")) {
						String resultQuery = "";
						if (aktywnyChange && blokCenSpChange) {
							if (aktywnySet && blokCenSpSet) {
								resultQuery = isTowMode() ? NSQL_UPDATE_NARZ_CENA_OTWARTA(archiwum)
										: "    NarzCenaOtwarta =?NarzCenaOtwarta ";
							} else {
								continue;
							}
						} else if (!aktywnyChange && blokCenSpChange) {
							if (blokCenSpSet) {
								resultQuery = isTowMode() ? NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_ACTIVE_CHECK(archiwum)
										: " NarzCenaOtwarta = CASE WHEN aktywny = 1 THEN ?NarzCenaOtwarta ELSE NarzCenaOtwarta END ";
							} else {
								continue;
							}
						} else if (aktywnyChange && !blokCenSpChange) {
							if (aktywnySet) {
								resultQuery = isTowMode() ? NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_BLOK_CHECK(archiwum)
										: " NarzCenaOtwarta = CASE WHEN blokCenSp = 1 THEN ?NarzCenaOtwarta ELSE NarzCenaOtwarta END ";
							} else {
								continue;
							}
						} else {
							resultQuery = isTowMode() ? getApp()
									.isCentrala() ? NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_ACTIVE_BLOK_CHECK(archiwum)
									: NSQL_UPDATE_NARZ_CENA_OTWARTA_WITH_ACTIVE_BLOK_CHECK_PCM7(archiwum)
									: " NarzCenaOtwarta = CASE WHEN aktywny = 1 \r\n AND blokCenSp = 1 \r\n THEN ?NarzCenaOtwarta ELSE NarzCenaOtwarta END ";
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						String value = getStringValue(component);
						sb.append(resultQuery.replace(
								"?NarzCenaOtwarta",
								value));
						continue;
					}
					// Follows the same four cases, but keyed to the purchase-price block instead
					// of the sales-price block. Before the values are inserted, every "t.stawka"
					// in the fragment becomes the literal 0.
					if (parameter.equals("narzCenaZakNetto")) {
						String resultQuery = "";
						if (aktywnyChange && blokCenyZakChange) {
							if (aktywnySet && blokCenyZakSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_ZAK_BY_PROC(archiwum);
							} else {
								continue;
							}
						} else if (!aktywnyChange && blokCenyZakChange) {
							if (blokCenyZakSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_ZAK_BY_PROC_WITH_ACTIVE_CHECK(archiwum);
							} else {
								continue;
							}
						} else if (aktywnyChange && !blokCenyZakChange) {
							if (aktywnySet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_ZAK_BY_PROC_WITH_BLOK_CHECK(archiwum);
							} else {
								continue;
							}
						} else {
							resultQuery = NSQL_UPDATE_NARZ_CENA_ZAK_BY_PROC_WITH_ACTIVE_BLOK_CHECK(archiwum);
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						appendPriceValue(sb, component, resultQuery.replace(
								"t.stawka", "0"));
						continue;
					}
					// The same four-way choice as narzCenaOtwartaAsEnum, keyed to aktywny and the
					// sales-price block. The wholesale, night and extra prices below repeat it
					// with their own fragments.
					if (parameter.equals("narzCenaDetBrutto")) {
						String resultQuery = "";
						if (aktywnyChange && blokCenSpChange) {
							if (aktywnySet && blokCenSpSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_DET_BY_PROC(archiwum);
							} else {
								continue;
							}
						} else if (!aktywnyChange && blokCenSpChange) {
							if (blokCenSpSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_DET_BY_PROC_WITH_ACTIVE_CHECK(archiwum);
							} else {
								continue;
							}
						} else if (aktywnyChange && !blokCenSpChange) {
							if (aktywnySet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_DET_BY_PROC_WITH_BLOK_CHECK(archiwum);
							} else {
								continue;
							}
						} else {
							resultQuery = NSQL_UPDATE_NARZ_CENA_DET_BY_PROC_WITH_ACTIVE_BLOK_CHECK(archiwum);
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						appendPriceValue(sb, component, resultQuery);
						continue;
					}
					if (parameter.equals("narzCenaHurtBrutto")) {
						String resultQuery = "";
						if (aktywnyChange && blokCenSpChange) {
							if (aktywnySet && blokCenSpSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_HURT_BY_PROC(archiwum);
							} else {
								continue;
							}
						} else if (!aktywnyChange && blokCenSpChange) {
							if (blokCenSpSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_HURT_BY_PROC_WITH_ACTIVE_CHECK(archiwum);
							} else {
								continue;
							}
						} else if (aktywnyChange && !blokCenSpChange) {
							if (aktywnySet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_HURT_BY_PROC_WITH_BLOK_CHECK(archiwum);
							} else {
								continue;
							}
						} else {
							resultQuery = NSQL_UPDATE_NARZ_CENA_HURT_BY_PROC_WITH_ACTIVE_BLOK_CHECK(archiwum);
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						appendPriceValue(sb, component, resultQuery);
						continue;
					}
					if (parameter.equals("narzCenaNocBrutto")) {
						String resultQuery = "";
						if (aktywnyChange && blokCenSpChange) {
							if (aktywnySet && blokCenSpSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_NOC_BY_PROC(archiwum);
							} else {
								continue;
							}
						} else if (!aktywnyChange && blokCenSpChange) {
							if (blokCenSpSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_NOC_BY_PROC_WITH_ACTIVE_CHECK(archiwum);
							} else {
								continue;
							}
						} else if (aktywnyChange && !blokCenSpChange) {
							if (aktywnySet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_NOC_BY_PROC_WITH_BLOK_CHECK(archiwum);
							} else {
								continue;
							}
						} else {
							resultQuery = NSQL_UPDATE_NARZ_CENA_NOC_BY_PROC_WITH_ACTIVE_BLOK_CHECK(archiwum);
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						appendPriceValue(sb, component, resultQuery);
						continue;
					}
					if (parameter.equals("narzCenaDodBrutto")) {
						String resultQuery = "";
						if (aktywnyChange && blokCenSpChange) {
							if (aktywnySet && blokCenSpSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_DOD_BY_PROC(archiwum);
							} else {
								continue;
							}
						} else if (!aktywnyChange && blokCenSpChange) {
							if (blokCenSpSet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_DOD_BY_PROC_WITH_ACTIVE_CHECK(archiwum);
							} else {
								continue;
							}
						} else if (aktywnyChange && !blokCenSpChange) {
							if (aktywnySet) {
								resultQuery = NSQL_UPDATE_NARZ_CENA_DOD_BY_PROC_WITH_BLOK_CHECK(archiwum);
							} else {
								continue;
							}
						} else {
							resultQuery = NSQL_UPDATE_NARZ_CENA_DOD_BY_PROC_WITH_ACTIVE_BLOK_CHECK(archiwum);
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						appendPriceValue(sb, component, resultQuery);
						continue;
					}
					// Records whether the status changes and whether its database value equals
					// that of TStatusZam.CennikWyprzedaz. doKiedyPrzyjecie uses both. With aktywny
					// changed, the status is written only when aktywny is set; otherwise an
					// active-check variant is chosen, the PCM7 one in ware mode outside head
					// office.
					if (parameter.equals("statusZamAsEnum")) {
						statusZamChange = true;
						statusZamWyprzedaz = getStringValue(component)
								.equals(TStatusZam.CennikWyprzedaz.getDbValue()
										+ "");
						String resultQuery = "";
						if (aktywnyChange) {
							if (aktywnySet) {
								resultQuery = isTowMode() ? NSQL_UPDATE_STATUS_ZAM(archiwum)
										: "    StatusZam =?StatusZam ";
							} else {
								continue;
							}
						} else {
							resultQuery = isTowMode() ? getApp()
									.isCentrala() ? NSQL_UPDATE_STATUS_ZAM_WITH_ACTIVE_CHECK(archiwum)
									: NSQL_UPDATE_STATUS_ZAM_WITH_ACTIVE_CHECK_PCM7(archiwum)
									: " StatusZam = CASE WHEN aktywny = 1 THEN ?StatusZam ELSE StatusZam END ";
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						String value = getStringValue(component);
						sb.append(resultQuery.replace(
								"?StatusZam", value));
						continue;
					}
					// The date is written only for rows whose status is or becomes the one
					// recorded by statusZamWyprzedaz. If statusZamAsEnum changes in the same run,
					// the fragment is kept only when it changes to that status. Otherwise the SQL
					// tests the stored status. A change of aktywny to 0 drops the fragment, as for
					// the other flags.
					if (parameter.equals("doKiedyPrzyjecie")) {
						String resultQuery = "";
						if (aktywnyChange) {
							if (aktywnySet) {
								if (statusZamChange) {
									if (statusZamWyprzedaz) {
										resultQuery = isTowMode() ? NSQL_UPDATE_DO_KIEDY_PRZYJ(archiwum)
												: "    DoKiedyPrzyjecie =?DoKiedyPrzyjecie ";
									} else {
										continue;
									}
								} else {
									resultQuery = isTowMode() ? NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_STATUS_CHECK(archiwum)
											: " DoKiedyPrzyjecie = CASE WHEN StatusZam = 3 THEN ?DoKiedyPrzyjecie ELSE DoKiedyPrzyjecie END ";
								}
							} else {
								continue;
							}
						} else {
							if (statusZamChange) {
								if (statusZamWyprzedaz) {
									resultQuery = isTowMode() ? NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_ACTIVE_CHECK(archiwum)
											: " DoKiedyPrzyjecie = CASE WHEN aktywny = 1 THEN ?DoKiedyPrzyjecie ELSE DoKiedyPrzyjecie END ";
								} else {
									continue;
								}
							} else {
								resultQuery = isTowMode() ? getApp()
										.isCentrala() ? NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_ACTIVE_AND_STATUS_CHECK(archiwum)
										: NSQL_UPDATE_DO_KIEDY_PRZYJ_WITH_ACTIVE_AND_STATUS_CHECK_PCM7(archiwum)
										: " DoKiedyPrzyjecie = CASE WHEN aktywny = 1 and StatusZam = 3 THEN ?DoKiedyPrzyjecie ELSE DoKiedyPrzyjecie END ";
							}
						}
						if (!firstUpdate) {
							sb.append(",");
						}
						firstUpdate = false;
						String value = getStringValue(component);
						sb.append(resultQuery.replace(
								"?DoKiedyPrzyjecie", value));
						continue;
					}
					// These keys have no column; a matching key is skipped, so neither a fragment
					// nor a comma is written.
					if (parameter.equals(P_FOR_ALL)) {
						continue;
					}
					if (parameter.equals(P_FOR_SUB_ASORT)) {
						continue;
					}
					if (parameter.equals("narzDostawcy")) {
						continue;
					}
				}
				// ?1 is cennikId, ?2 the user id, ?3 the selector list and ?4 the detail list. The
				// column placeholders stay in place until the end, because the byAsort and
				// sub-assortment replacements search for them.
				String whereClause = forAll ? " WHERE cennikPodstId = ?1  AND uzId = ?2 and ?selectorId IN(?3) "
						: " WHERE cennikPodstId = ?1  AND uzId = ?2 and ?selectorId IN(?3) and ?detailId IN(?4) ";
				// Outside ware mode, when activity is not part of the change, the statement is
				// limited to active rows, using the assortment-level test on the byAsort pass.
				if (!isTowMode() && !aktywnyChange) {
					if (byAsort) {
						whereClause = whereClause
								+ NSQL_WITH_ACTIVE_CHECK_BY_ASORT(archiwum);
					} else {
						whereClause = whereClause + " and aktywny = 1 ";
					}
				}
				// Must run before the sub-assortment replacement, which then extends the list
				// placeholder inside the ware subquery.
				if (byAsort) {
					whereClause = replaceByAsort(whereClause);
				}
				if (isForSubAsort()) {
					whereClause = replaceForSubAsort(whereClause);
				}
				// The column placeholders are replaced only after all other replacements, with the
				// column names of the two modes.
				sb.append(whereClause.replace(
						"?selectorId", selectorMode.getColName()).replace(
						"?detailId", detailMode.getColName()));
				// The condition is added only to ware-level statements; assortment statements get
				// an empty string.
				if (wareStateTools.getDecision() == TDecision.NO) {
					sb.append(isTowMode() || byAsort ? NOT_EXISTS_NO_ZERO_STATE_WARE(archiwum) : "");
				}
				return sb.toString();
			} else {
				return null;
			}
		}

		/**
		 * Runs only on the byAsort pass. The assortment pass has already written the -1 value, and
		 * the wares must not receive it.
		 */
		protected void removeNarzOtwIfSetOnUndefined(boolean byAsort) {
			if(!byAsort) 
				return;
			if(parametersToChange.contains("narzCenaOtwartaAsEnum")) {
				String value = getStringValue(parameters.get("narzCenaOtwartaAsEnum").getComponent());
				if("-1".equals(value)) {
					parametersToChange.remove("narzCenaOtwartaAsEnum");	
				}
			}	
		}

		/**
		 * Example with selector ASORT: "?selectorId IN(?3)" first becomes " towId  IN(?3)". It
		 * then becomes " towId  IN(select t.towId from Towar t where asId IN(?num))", and finally
		 * ?num turns back into ?3. The ?num step keeps the second replace from matching its own
		 * output.
		 */
		protected String replaceByAsort(String whereClause) {
			return whereClause.replace(
						selectorMode == TCennikEditorMode.ASORT? "?selectorId" : "?detailId",
						" towId ").replace(
								selectorMode == TCennikEditorMode.ASORT ? "?3" : "?4",
								"select t.towId from Towar t where asId IN(?num)").replace("?num",
				selectorMode == TCennikEditorMode.ASORT ? "?3" : "?4");
		}

		/**
		 * Replaces the assortment list placeholder with the sub-assortment query, then puts the
		 * placeholder back in place of that query's ?asList. The bound list is thereby expanded to
		 * include sub-assortments.
		 */
		protected String replaceForSubAsort(String whereClause) {
			return whereClause.replace(
							selectorMode == TCennikEditorMode.ASORT ? "?3" : "?4",
							NSQL_SELECT_AS_IDS_WITH_SUB_AS_IDS(archiwum))
							.replace("?asList", selectorMode == TCennikEditorMode.ASORT ? "?3" : "?4");
		}

		/**
		 * The key is absent in ware mode and in read-only mode, so those cases give false without
		 * touching a check box.
		 */
		protected boolean isForSubAsort() {
			return parameters.get(P_FOR_SUB_ASORT) != null
					&& parameters.get(P_FOR_SUB_ASORT).getCbActive().getValue() == Boolean.TRUE;
		}

		/**
		 * ?proc becomes the procedure's short value from the combo, and ?value a plain decimal
		 * literal. In ware mode, accept has already validated every activated price with check.
		 */
		protected void appendPriceValue(StringBuilder sb, Component component,
				String resultQuery) {
			TPriceComponent priceComponent = (TPriceComponent) component;
			sb.append(resultQuery.replace(
					"?proc", priceComponent.getProcSelectionValue()).replace(
					"?value", toNumericLiteral(priceComponent.getValueForProc())));
		}

		/**
		 * The text is trimmed, commas become dots, and the BigDecimal is printed without exponent.
		 * For example, " 1,5E3 " becomes "1500" and "12,50" becomes "12.50"; text that is not a
		 * number throws NumberFormatException.
		 */
		private String toNumericLiteral(String value) {
			return new BigDecimal(value.trim().replace(",", ".")).toPlainString();
		}

		/**
		 * Only CheckBox rows whose value is unchecked are removed. Combos, the date and checked
		 * boxes stay, and the removal is permanent for the rest of the run.
		 */
		private void removeNotSetFlagsFromParametersToChange() {
			for (Iterator<String> iterator = parametersToChange.iterator(); iterator
					.hasNext();) {
				Component comp = parameters.get(iterator.next())
						.getComponent();
				if (comp instanceof CheckBox) {
					if ((boolean) ((CheckBox) comp).getValue() != true) {
						iterator.remove();
					}
				}
			}
		}
	}

	// TStatusZam gives its database value, or the SQL word null when it has none. A Date gives a
	// T-SQL convert expression in style 112 (yyyymmdd). A Boolean gives "1" or "0". Anything else
	// gives String.valueOf, so the Integer -1 from the price combo becomes "-1".
	private String getStringValue(Component component) {
		AbstractField<?> field = (AbstractField<?>) component;
		Object fieldValue = field.getValue();
		if (fieldValue instanceof TStatusZam) {
			TStatusZam st = ((TStatusZam) fieldValue);
			if (st.getDbValue() == null) {
				return "null";
			}	
			return st.getDbValue().toString();
		} else if (fieldValue instanceof Date) {
			return "convert(datetime, '"
					+ DateUtil.dateInYYYYMMDD((Date) fieldValue) + "',112)";
		} else if (fieldValue instanceof Boolean
				) {
			return fieldValue == Boolean.TRUE ? "1" : "0";
		}
		return String.valueOf(fieldValue);
	}

	// With the ware view as selector, wares come from the selector and shops from the shops detail
	// view; otherwise the roles swap. Both are copied into new lists.
	private void loadTowIdsAndSklepIds() {
		this.towIds = new ArrayList<Object>((selectorMode == TCennikEditorMode.TOWAR ? selector
				.getSelectedOrVisibleIds() : towaryDetail
				.getSelectedOrVisibleIds()));
		this.sklepIds = new ArrayList<Object>((selectorMode == TCennikEditorMode.TOWAR ? sklepyDetail
				.getSelectedOrVisibleIds() : selector
				.getSelectedOrVisibleIds()));
	}

	// The same role swap as for wares, with assortments instead: the selector supplies them when
	// selectorMode is ASORT, and the shops otherwise.
	private void loadAsIdsAndSklepIds() {
		this.asIds = new ArrayList<Object>((selectorMode == TCennikEditorMode.ASORT ? selector
				.getSelectedOrVisibleIds() : asortyDetail
				.getSelectedOrVisibleIds()));
		this.sklepIds = new ArrayList<Object>((selectorMode == TCennikEditorMode.ASORT ? (sklepyDetail
				.getSelectedOrVisibleIds()) : (selector
				.getSelectedOrVisibleIds())));
	}

	// getChoosenMode reads the mode combo's value as a Short and looks it up among these constants
	// by their short values.
	public enum TNarzDostMode implements IEnumType {
		ADD("Dodawanie", (short) 0), DELETE("Usuwanie", (short) 1), EDIT(
				"Nadpisywanie", (short) 2);

		private String stringValue;
		private short value;

		private TNarzDostMode(String stringValue, short value) {
			this.value = value;
			this.stringValue = stringValue;
		}

		public Short getValue() {
			return value;
		}

		@Override
		public String toString() {
			return stringValue;
		}
	}

	// Embedded as the narzDostawcy row. It holds a mode combo and a link whose caption summarises
	// the suppliers in the current editor. The temporary supplier rows are cleared at construction
	// and on every mode change. For DELETE they are then prepared from the current ids, after
	// which a fresh editor is built and the link caption recomputed.
	public class TNarzDostComponent extends TAbstractModule implements
			IViewLookupResultHandler {

		private static final long serialVersionUID = 1L;

		private ComboBox modeCombo;
		private Button link;
		private TNarzDostUpdater updater;
		public static final String BRAK_DOST = "brak dostawców";
		public static final String MAIN_CAPTION = "Narzuceni dostawcy";

		private TNarzDostEditor view;

		public TNarzDostComponent() {
			// Reads cennikId here, which is during the popup's UI creation, so setCennikId must be
			// called before that.
			updater = new TNarzDostUpdater(getCennikId(), archiwum)
					.setUserId(getApp().getUserInfo().getUserId());
			clearTmp();
			doCreateUI();
		}

		@Override
		protected void doCreateUI() {
			initComponents();
			locateComponents();
			initListeners();
		}

		private void initComponents() {
			setCaption(MAIN_CAPTION);
			modeCombo = new ComboBox();
			TSimpleUtil.setCommonProperties(modeCombo);
			TSimpleUtil.fillComboFrom(TGroupActionPopup.TNarzDostMode.values(), modeCombo);
			TSimpleUtil.selectFirstItem(modeCombo);
			link = TSimpleUtil.createButton(BRAK_DOST, null);
			link.setStyleName("link");
		}

		private void locateComponents() {
			addComponents(new Component[] { modeCombo, link });
		}

		/**
		 * The link opens the editor in a sub-window. A mode change rebuilds the editor and
		 * recounts the suppliers without opening it.
		 */
		private void initListeners() {
			link.addClickListener(new ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(ClickEvent event) {
					handleLinkClick();
				}
			});
			modeCombo.addValueChangeListener(new ValueChangeListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void valueChange(ValueChangeEvent event) {
					clearTmp();
					// Only DELETE needs temporary rows prepared from the chosen wares or
					// assortments and shops before the editor shows them.
					if (getChoosenMode() == TNarzDostMode.DELETE) {
						prepareTmpBeforeDelete();
					}
					createComponentUnderLink();
					refreshLinkValue(view);
				}
			});
		}

		/**
		 * Passes the enabled state only to the combo and the link.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			modeCombo.setEnabled(enabled);
			link.setEnabled(enabled);
		}

		/**
		 * Each click builds a new editor for the current mode. Because this component is its
		 * lookup handler, accepting the editor updates the link caption.
		 */
		private void handleLinkClick() {
			createComponentUnderLink();
			getApp().showInSubWindow(view);
		}

		/**
		 * A mode outside the three cases keeps the previous editor. The setup step then uses
		 * whatever editor is current.
		 */
		private void createComponentUnderLink() {
			switch (getChoosenMode()) {
				case ADD :
					view = new TNarzDostEditorDodawanie();
					break;
				case DELETE :
					view = new TNarzDostEditorUsuwanie();
					break;
				case EDIT :
					view = new TNarzDostEditor();
					break;
				default :
					break;
			}
			initNarzDostawcyAction(view);
		}

		/**
		 * Runs in a transaction of its own, separate from the later group update, and loads the
		 * ids from the views at that moment.
		 */
		private void prepareTmpBeforeDelete() {
			getDb().runInTransaction(new ITransactionCode() {
				public void runCode(TJPASession session) throws Exception {
					if (isTowMode()) {
						loadTowIdsAndSklepIds();
						updater.setTowIds(towIds).setSklepIds(sklepIds)
								.prepareToDeleteForTowar(session);
					} else {
						loadAsIdsAndSklepIds();
						updater.setAsIds(asIds).setSklepIds(sklepIds)
								.prepareToDeleteForAsort(session);
					}
				}
			});
		}

		/**
		 * The editor's scope follows P_FOR_ALL at the time the editor is built: all positions when
		 * it is checked, selected ones otherwise.
		 */
		private void initNarzDostawcyAction(TNarzDostEditor view) {
			view.setEditAllowed(true);
			if (parameters.get(P_FOR_ALL).isActive()) {
				view.setInitialCennikPozScope(TNarzDostEditor.TCennikPozScope.All);
			} else {
				view.setInitialCennikPozScope(TNarzDostEditor.TCennikPozScope.Selected);
			}
			view.setLookupHandler(this);
		}

		/**
		 * Runs in a transaction of its own, deleting the CennikPodstNarzDostTmp rows that match
		 * the bound value.
		 */
		private void clearTmp() {
			getDb().runInTransaction(new ITransactionCode() {
				public void runCode(TJPASession session) throws Exception {
					session.executeNativeQuery(
							"delete from CennikPodstNarzDostTmp where CennikPodstId = ?1",
							new Object[] { getApp().getUserInfo().getUserId() });
				}
			});
		}

		public void handleViewLookupAccept(IViewModule viewModule) {
			refreshLinkValue(viewModule);
		}

		/**
		 * Creates the view's UI if needed, refreshes it and counts its visible ids. Zero gives
		 * BRAK_DOST, and one gives the name of that supplier read from its entity. More gives the
		 * count with a suffix; for example, 3 gives "3 dostawców ".
		 */
		private void refreshLinkValue(IViewModule viewModule) {
			if (!viewModule.isUICreated()) {
				viewModule.createUI();
			}
			viewModule.refreshUI();
			Collection<Object> ids = ((TNarzDostEditor) viewModule)
					.getVisibleIds();
			int count = ids.size();
			switch (count) {
				case 0 :
					link.setCaption(BRAK_DOST);
					break;
				case 1 :
					TCennikPodstNarzDostTmp item = (TCennikPodstNarzDostTmp) viewModule
							.getDataContainer()
							.getItemForThisEntity(ids.iterator().next())
							.getEntity();
					link.setCaption(item.getDostawca().getNazwa());
					break;
				default :
					link.setCaption(count + " dostawców ");
					break;
			}
		}

		public void handleViewLookupCancel(IViewModule viewModule) {
		}

		public TNarzDostMode getChoosenMode() {
			return TEntity.getEnumValue(
					TNarzDostMode.values(),
					(Short) modeCombo.getValue());
		}

		/**
		 * Builds and initialises the editor when neither the link nor the mode combo has been used
		 * yet, so the update thread can read a tab action.
		 */
		public TDostawcaTabAction getDostawcaTabAction() {
			if (view == null) {
				createComponentUnderLink();
				view.createUI();
			}
			return view.getDostawcaTabAction();
		}
	}

	// One price row: a procedure combo, a value text field and an HTML error label. Procedures are
	// registered through enableProcedure, and check validates the value against the range of the
	// chosen procedure.
	public class TPriceComponent extends VerticalLayout {

		private static final long serialVersionUID = 3105564151311338247L;
		public static final short LABEL_LENGHT = 140;

		protected ComboBox procSelection;
		protected TextField procValue;
		/**
		 * Maps each enabled procedure to the reference property name given to enableProcedure, or
		 * to null when the procedure has none.
		 */
		protected Map<TProcedure, Object> refValuePropIdMap;
		protected Label errMssg;
		protected Label procSelectionLabel;
		protected Label procValueLabel;
		protected String propertyId;

		protected String componentCaption;

		/**
		 * The text field's caption is kept in componentCaption and cleared later in createContent.
		 * Validation is attached to blur of both controls, and the content is built last.
		 */
		public TPriceComponent(String propertyId, TextField procValue) {
			super();
			this.procSelection = new ComboBox();
			this.refValuePropIdMap = new HashMap<TProcedure, Object>();
			this.errMssg = new Label();
			this.procSelectionLabel = new Label("Procedura wyliczania:");
			this.procValueLabel = new Label();
			this.propertyId = propertyId;
			this.componentCaption = procValue.getCaption();
			this.procSelection.setNullSelectionAllowed(false);
			this.procSelection.setImmediate(true);
			this.procSelection.setTextInputAllowed(false);
			this.procValue = procValue;
			this.procValue.setConverter(new TNumberConverter());
			this.procValue.setValidationVisible(true);
			this.procValue.setRequiredError("Proszę podać wartość");
			errMssg.setContentMode(ContentMode.HTML);
			initPriceValidatorListener();
			addComponents(new Component[] { createContent() });
		}

		/**
		 * Metoda @enableProcedure - dodaje procedure do listy
		 * 
		 * @param proc
		 *            - obiekt enuma typu TProcedure - procedura
		 * @param refValuePropId
		 *            - nazwa wlasnosci z referencyjnego towaru np. narzCenaZakNetto
		 *            w przypadku gdy dana procedura nie ma referencji nalezy
		 *            ustawic ta wartosc na <b>null</b>
		 */
		public void enableProcedure(TProcedure proc, Object refValuePropId) {
			refValuePropIdMap.put(proc, refValuePropId);
			procSelection.addItem(proc.getValue());
			procSelection.setItemCaption(proc.getValue(), proc.toString());
		}

		public void setDefaultProcedure(TProcedure proc) {
			this.procSelection.setValue(proc.getValue());
		}

		public boolean isPriceValid() {
			return check();
		}

		public ComboBox getProcSelection() {
			return procSelection;
		}

		public void setProcSelection(ComboBox procSelection) {
			this.procSelection = procSelection;
		}

		/**
		 * Returns the combo's Short as text. The combo disallows null selection, and
		 * createPriceComponent preselects a default procedure.
		 */
		public String getProcSelectionValue() {
			return String.valueOf(this.procSelection.getValue());
		}

		public String getValueForProc() {
			return this.procValue.getValue();
		}

		public void setProcValue(TextField procValue) {
			this.procValue = procValue;
		}

		public TextField getProcValue() {
			return procValue;
		}

		/**
		 * Lays out two rows: label and combo, then label, value field and error label. Widths of
		 * 140 and 330 pixels line the controls up across price rows.
		 */
		protected VerticalLayout createContent() {
			VerticalLayout vL = new VerticalLayout();
			vL.setMargin(false);
			vL.setSpacing(false);
			FormLayout frm = new FormLayout();
			procValueLabel.setValue("Wartość dla procedury:");
			procValueLabel
					.setWidth(TPriceComponent.LABEL_LENGHT, Unit.PIXELS);
			procValue.setCaption(null);
			procSelection.setCaption(null);
			procSelection.setWidth(330, Unit.PIXELS);
			procSelectionLabel.setWidth(TPriceComponent.LABEL_LENGHT,
					Unit.PIXELS);
			frm.setMargin(new MarginInfo(false, false, true, false));
			frm.setCaption(null);
			frm.addComponent(new HorizontalLayout(new Component[] {
					procSelectionLabel, procSelection }));
			frm.addComponent(new HorizontalLayout(new Component[] {
					procValueLabel, procValue, errMssg }));
			vL.addComponent(frm, 0);
			vL.setComponentAlignment(frm, Alignment.TOP_LEFT);
			procValue.focus();
			return vL;
		}

		protected TViewCennikPoz.TProcedure getProcedure() {
			return TEntity.getEnumValue(
					TViewCennikPoz.TProcedure.values(),
					(Short) procSelection.getValue());
		}

		/**
		 * Blur validation runs only while the row is enabled, so disabled rows in read-only mode
		 * never show errors.
		 */
		private void initPriceValidatorListener() {
			FieldEvents.BlurListener priceValidatorListener = new FieldEvents.BlurListener() {

				private static final long serialVersionUID = 1L;

				public void blur(FieldEvents.BlurEvent event) {
					if (TPriceComponent.this.isEnabled()) {
						check();
					}
				}
			};
			procSelection.addBlurListener(priceValidatorListener);
			procValue.addBlurListener(priceValidatorListener);
		}

		/**
		 * First the text, with comma as dot, must be numeric, and the converted INumber must not
		 * be null. Then the range depends on the procedure. Amounts and percentages must be
		 * greater than 0, or at least 0 for the wholesale, night and extra prices. Surcharges must
		 * be above -100, so -100 fails and -99.5 passes. Margins must be below 100. Any exception
		 * becomes the message text.
		 */
		public boolean check() {
			try {

				if (!TSimpleUtil.isValidNumericValue(procValue
						.getValue().replace(",", "."))) {
					setErrMessage(" Proszę wprowadzić wartość liczbową ");
					return false;
				}

				INumber v = (INumber) procValue
						.getConvertedValue();
				if (v == null) {
					setErrMessage(" Proszę wprowadzić wartość");
					return false;
				} else {
					switch (getProcedure()) {
						case KWOTA :
						case KWOTA_AS_IT_IS :
						case PROCENT_WYKAZ :
						case PROCENT_CENNIK :
						case PROCENT_SKLEP :
						case PROCENT_DET_WYKAZ :
						case PROCENT_DET_CENNIK :
						case PROCENT_DET_SKLEP :
							boolean allowZero = isPropertyZeroAllowed(propertyId);
							if (v.isNegative() || (!allowZero && v.isZero())) {
								setErrMessage(" Proszę podać wartość większą "
										+ (allowZero ? "lub równą 0 " : "od 0"));
								return false;
							}
							break;
						case NARZUT_ZAK_WYKAZ :
						case NARZUT_ZAK_CENNIK :
						case NARZUT_ZAK_SKLEP :
							if (v.compareTo(TNumbersFactory.createNumber(-100)) <= 0) {
								setErrMessage(" Proszę podać wartość większą niż -100");
								return false;
							}
							break;
						case MARZA_ZAK_WYKAZ :
						case MARZA_ZAK_CENNIK :
						case MARZA_ZAK_SKLEP :
							if (v.compareTo(TNumbersFactory.createNumber(100)) >= 0) {
								setErrMessage(" Proszę podać wartość mniejszą niż 100");
								return false;
							}
							break;
						default :
							break;
					}
				}
			} catch (Exception e) {
				// Any failure during conversion or range checks is shown as the row's error and
				// makes the row invalid.
				setErrMessage(e.getMessage());
				return false;
			}
			setErrMessage("");
			return true;
		}

		/**
		 * The message is wrapped in a styled span and displayed as HTML, because errMssg uses
		 * ContentMode.HTML; an empty message clears the visible text.
		 */
		public void setErrMessage(String mssg) {
			errMssg.setValue("<span style=\"color: #FF0000; font-size: 10px; margin-top: 5px;\">" + mssg + "</span>");
		}

		/**
		 * Labels follow the controls, but the error label is left as it is.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			this.procValue.setEnabled(enabled);
			this.procSelection.setEnabled(enabled);
			this.procSelectionLabel.setEnabled(enabled);
			this.procValueLabel.setEnabled(enabled);
		}

	}

	// The comparison ignores case. For example, "narzcenahurtbrutto" also allows zero, while
	// narzCenaDetBrutto does not.
	private boolean isPropertyZeroAllowed(Object propertyId) {
		return TObjectUtil.stringInIgnoreCase(
				propertyId + "",
				new String[] { "narzCenaHurtBrutto", "narzCenaNocBrutto",
						"narzCenaDodBrutto" });
	}

	// Registers the procedures for each of the five property ids that putPrices uses, each with
	// the reference property it applies to. The _CENNIK margin and surcharge procedures are added
	// only at head office. Any other id returns null.
	private TGroupActionPopup.TPriceComponent createPriceComponent(
			String propertyId) {
		TPriceComponent pc = null;
		// The purchase price offers amount and percentage procedures but no margin or surcharge
		// ones, and defaults to KWOTA_AS_IT_IS instead of KWOTA.
		if (propertyId.equals("narzCenaZakNetto")) {
			pc = new TPriceComponent(propertyId, new TextField(
					"Narzucona cena zakupu netto:"));
			pc.enableProcedure(TProcedure.KWOTA_AS_IT_IS, null);
			pc.enableProcedure(TProcedure.PROCENT_WYKAZ, "towar.cenaEwNetto");
			pc.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaZakNetto");
			pc.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaZakNetto");
			pc.enableProcedure(TProcedure.PROCENT_DET_WYKAZ,
					"towar.cenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "narzCenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_SKLEP, "aktCenaDetBrutto");
			pc.setDefaultProcedure(TProcedure.KWOTA_AS_IT_IS);
		} else if (propertyId.equals("narzCenaDetBrutto")) {
			pc = new TPriceComponent(propertyId, new TextField(
					"Narzucona cena detaliczna brutto:"));
			pc.enableProcedure(TProcedure.KWOTA, null);
			pc.enableProcedure(TProcedure.PROCENT_WYKAZ,
					"towar.cenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaDetBrutto");
			pc.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ,
					"towar.cenaEwBrutto");
			// Without braces only the next call is conditional, so the following _SKLEP procedure
			// is added in every case.
			if (getApp().isCentrala())
			pc.enableProcedure(TProcedure.MARZA_ZAK_CENNIK,
					"narzCenaZakBrutto");
			pc.enableProcedure(TProcedure.MARZA_ZAK_SKLEP, "aktCenaZakBrutto");
			pc.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ,
					"towar.cenaEwBrutto");
			if (getApp().isCentrala())
			pc.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK,
					"narzCenaZakBrutto");
			pc.enableProcedure(TProcedure.NARZUT_ZAK_SKLEP, "aktCenaZakBrutto");
			pc.setDefaultProcedure(TProcedure.KWOTA);
		} else if (propertyId.equals("narzCenaHurtBrutto")) {
			pc = new TPriceComponent(propertyId, new TextField(
					"Narzucona cena hurtowa brutto:"));
			pc.enableProcedure(TProcedure.KWOTA, null);
			pc.enableProcedure(TProcedure.PROCENT_WYKAZ,
					"towar.cenaHurtBrutto");
			pc.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaHurtBrutto");
			pc.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaHurtBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_WYKAZ,
					"towar.cenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "narzCenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_SKLEP, "aktCenaDetBrutto");
			pc.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ,
					"towar.cenaEwBrutto");
			if (getApp().isCentrala())
			pc.enableProcedure(TProcedure.MARZA_ZAK_CENNIK,
					"narzCenaZakBrutto");
			pc.enableProcedure(TProcedure.MARZA_ZAK_SKLEP, "aktCenaZakBrutto");
			pc.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ,
					"towar.cenaEwBrutto");
			if (getApp().isCentrala())
			pc.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK,
					"narzCenaZakBrutto");
			pc.enableProcedure(TProcedure.NARZUT_ZAK_SKLEP, "aktCenaZakBrutto");
			pc.setDefaultProcedure(TProcedure.KWOTA);
		} else if (propertyId.equals("narzCenaNocBrutto")) {
			pc = new TPriceComponent(propertyId, new TextField(
					"Narzucona cena nocna brutto:"));
			pc.enableProcedure(TProcedure.KWOTA, null);
			pc.enableProcedure(TProcedure.PROCENT_WYKAZ,
					"towar.cenaHurtBrutto");
			pc.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaNocBrutto");
			pc.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaNocBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_WYKAZ,
					"towar.cenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "narzCenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_SKLEP, "aktCenaDetBrutto");
			pc.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ,
					"towar.cenaEwBrutto");
			if (getApp().isCentrala())
			pc.enableProcedure(TProcedure.MARZA_ZAK_CENNIK,
					"narzCenaZakBrutto");
			pc.enableProcedure(TProcedure.MARZA_ZAK_SKLEP, "aktCenaZakBrutto");
			pc.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ,
					"towar.cenaEwBrutto");
			if (getApp().isCentrala())
			pc.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK,
					"narzCenaZakBrutto");
			pc.enableProcedure(TProcedure.NARZUT_ZAK_SKLEP, "aktCenaZakBrutto");
			pc.setDefaultProcedure(TProcedure.KWOTA);
		} else if (propertyId.equals("narzCenaDodBrutto")) {
			pc = new TPriceComponent(propertyId, new TextField(
					"Narzucona cena dodatkowa brutto:"));
			pc.enableProcedure(TProcedure.KWOTA, null);
			pc.enableProcedure(TProcedure.PROCENT_WYKAZ,
					"towar.cenaHurtBrutto");
			pc.enableProcedure(TProcedure.PROCENT_CENNIK, "narzCenaDodBrutto");
			pc.enableProcedure(TProcedure.PROCENT_SKLEP, "aktCenaDodBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_WYKAZ,
					"towar.cenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_CENNIK, "narzCenaDetBrutto");
			pc.enableProcedure(TProcedure.PROCENT_DET_SKLEP, "aktCenaDetBrutto");
			pc.enableProcedure(TProcedure.MARZA_ZAK_WYKAZ,
					"towar.cenaEwBrutto");
			if (getApp().isCentrala())
			pc.enableProcedure(TProcedure.MARZA_ZAK_CENNIK,
					"narzCenaZakBrutto");
			pc.enableProcedure(TProcedure.MARZA_ZAK_SKLEP, "aktCenaZakBrutto");
			pc.enableProcedure(TProcedure.NARZUT_ZAK_WYKAZ,
					"towar.cenaEwBrutto");
			if (getApp().isCentrala())
			pc.enableProcedure(TProcedure.NARZUT_ZAK_CENNIK,
					"narzCenaZakBrutto");
			pc.enableProcedure(TProcedure.NARZUT_ZAK_SKLEP, "aktCenaZakBrutto");
			pc.setDefaultProcedure(TProcedure.KWOTA);
		}
		return pc;
	}

}
