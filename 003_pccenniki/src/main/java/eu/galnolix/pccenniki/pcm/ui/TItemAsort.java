/*
 * Item module for editing one TAsort record, new or existing, with a general-data form and a tab
 * holding a TViewAsortTowary. Both constructors prepare the navigator actions and a
 * TPCMKonfigParam reader over the module's database. createForms reads one configuration flag from
 * that reader to decide which percentage fields the form shows. createModules builds the tab view
 * with this module as its argument and builds it before placing it in the tab.
 */
package eu.galnolix.pccenniki.pcm.ui;

import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmwin.TPCMKonfigParam;
import eu.galnolix.ui.TAbstractItemModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TItemAsort extends TAbstractItemModule {
	private static final long serialVersionUID = 4427107576424863797L;
	private static final String TAB_TOWARY = "Towary w asortymencie";

	/**
	 * Navigator action ids, protected so that subclasses can match on them.
	 */
	protected static final int NA_CENNIKI_OBOW = 11;
	protected static final int NA_CENNIKI_PRZYG = 12;
	protected static final int NA_CENNIKI_WYCOF = 13;
	protected static final int NA_TOWARY = 14;
	protected static final int NA_PODASORTYMENTY = 15;
	protected static final int NA_SKLEPY = 16;
	
	private TPCMKonfigParam pcmParams = null;

	private TViewAsortTowary towary = null;
	
	/**
	 * Konstruktor dla istniejacej encji
	 */
	public TItemAsort(Object entityId) {
		super(TAsort.class, entityId);
		navActionDescr = createNavigatorActionDescr();
		// Uses getDb() from the superclass, so it comes after super(...); createForms depends on
		// pcmParams being set here.
		pcmParams = new TPCMKonfigParam(this.getDb());
		
	}

	public TItemAsort() {
		super(TAsort.class);
		navActionDescr = createNavigatorActionDescr();
		pcmParams = new TPCMKonfigParam(this.getDb());
	}
	
	/**
	 * Metoda do tworzenia formulara danych asortymentu.
	 */
	protected void createForms() {
		// If pcmparWszystkieCenySpLiczoneOdCenyZak is true, the form shows hurtMarzaAsPercent and
		// nocMarzaAsPercent; otherwise it shows hurtRabatAsPercent and nocNarzutAsPercent, and
		// nazwa and marzaAsPercent appear in both cases.
		boolean marze = pcmParams.getParamAsBoolean(TPCMKonfigParam.TPCMParam.pcmparWszystkieCenySpLiczoneOdCenyZak);
		if (marze) {
			addFieldGroupToTab("Dane ogólne", item, Arrays.asList("nazwa","marzaAsPercent","hurtMarzaAsPercent","nocMarzaAsPercent"), "", true);
		} else {
			addFieldGroupToTab("Dane ogólne", item, Arrays.asList("nazwa","marzaAsPercent","hurtRabatAsPercent","nocNarzutAsPercent"), "", true);
		}
	}

	@Override
	public String getWindowCaption() {
		return isNewItem() ? "Nowy asortyment" : super.getWindowCaption();
	}


	public List<IActionDescriptor> getOwnToolbarActionDescr() {
		List<IActionDescriptor> items = new ArrayList<IActionDescriptor>();
		// Action id 1 is the only toolbar action this module adds.
		items.add(new TActionDescriptor(this, 1, "Powrót",
				"Powrót do poprzedniego modułu", "img/cancel.png"));
		return items;
	}

	/**
	 * Budowanie modulow widniejących w zakładkach
	 */
	protected void createModules() {
		
		towary = new TViewAsortTowary(this);
		towary.createUI();
		setContentOfTab(TAB_TOWARY, towary);
	}

}
