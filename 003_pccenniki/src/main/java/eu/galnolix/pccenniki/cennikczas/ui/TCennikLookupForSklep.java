package eu.galnolix.pccenniki.cennikczas.ui;

import eu.galnolix.jpadb.IJPQLFilter;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.pccenniki.pcm.data.THzc;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcutils.TObjectUtil;
import eu.galnolix.ui.IModule;
import eu.galnolix.ui.IUIActionRunner;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TAbstractModule;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <p>Moduł odpowiedzialny za przypisywanie sklepu do cenników czasowych</p>
 *
 * <p>Parametry wejściowe:<br> - ID sklepu (Object)</p>
 *
 */
public class TCennikLookupForSklep extends TAbstractViewModule {
	
	//------------------------------- KONSTANTY
	
	private static final long serialVersionUID = 1L;
	
	private static final String WINDOW_CAPTION = "Lista cenników czasowych";
	private static final String PROGRESS_MSG = "Trwa przypisywanie sklepu do cenników...";
	
	private static final int TA_ADD = 2;
	
	/**
	 * Only price lists with no TCennikSklep row linking them to this shop's kontrId pass the
	 * default filter built from this query.
	 */
	private static final String FILTER_QUERY = "select cs from TCennikSklep cs where cs.sklep.kontrId=?1 and cs.cennik=??? ";
	
	//------------------------------- ZAPYTANIA SQL
	
	private static final String SQL_INSERT_INTO_CENNIKSKLEP = "insert into cenniksklep(sklepId,cennikId,aktywny) values (?1,?2,1)";
	private static final String SQL_SELECT_TYP_SCIEZKA_FROM_ZASOB = "select distinct typ, sciezka from zasob where tabela=1021 and id in (select HarmId from cennikharm where cennikid=?1)";
	private static final String SQL_INSERT_INTO_RAPZMCEN = "INSERT INTO RapZmCen "								+
	                                                        "SELECT s.sklepId,t.towId,h.uzId,h.Utworzony,h.cennikId,h.Nazwa,"	+
	                                                            "t.cenaEw,t.cenaDet,t.cenaHurt,t.cenaNoc,t.cenaDod,0,t.stawka "	+
		                                                "FROM Cennik h "													+
		                                                    "JOIN CennikSklep s ON(s.CennikId = h.CennikId) "							+
		                                                    "JOIN CennikTowar t ON (t.CennikId = h.CennikId) "							+
		                                                "WHERE h.status IN(3,5) AND h.Wycofany IS NULL AND h.cennikId = ?1 and not exists "+
		                                                    "(select * from RapZmCen where sklepId=s.sklepId and towid=t.towId and cennikId=h.cennikId and data=h.Utworzony) ";
	
	private static final String SQL_UPDATE_HARM_WPIS = "Update HarmWpis set Zmiana=CURRENT_TIMESTAMP where HarmId in(?1) ";
	
	//------------------------------- ZMIENNE
	
	private Object sklepId;
	
	/**
	 * Konstruktor
	 *
	 * @param sklepId - ID sklepu
	 */
	public TCennikLookupForSklep(Object sklepId) {
		
		super(TCennik.class);
		
		this.sklepId = sklepId;
		
		loadDefaultColumnSettings();
		
		// Multi-select lookup, so add() may get several price lists in one action.
		setOperationMode(IViewModule.OperationMode.LOOKUP_MULTI);
		setPrimaryFilter(getDefaultPrimaryFilter());
		
		setPreferedWindowHeightAsPercent(60);
		setPreferedWindowWidthAsPercent(50);
	}

	public int getViewId() {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<IModule.IActionDescriptor> getOwnToolbarActionDescr() {

		List<IModule.IActionDescriptor> itemA = new ArrayList<IModule.IActionDescriptor>();

		IModule.IActionDescriptor cancel = new TAbstractModule.TActionDescriptor(this, TA_POWROT, "Powrót",
				"Powrót do poprzedniego modułu", "img/cancel.png");
		itemA.add(cancel);

		IModule.IActionDescriptor add = new TAbstractModule.TActionDescriptor(this, TA_ADD, "Przypisz do wybranych",
				"Przypisz sklep do wybranych cenników czasowych", "img/add.png");
		itemA.add(add);

		return itemA;
	}
	
	/**
	 * Metoda odpowiedzialna za ustawienia kolumn listy
	 */
	public void loadDefaultColumnSettings() {

		TAbstractViewModule.TColumnParams p = setColumnParams("numer");
		p.setSorted(true);
		p.setItemDescription(true);

		setColumnParams("nazwa");
		setColumnParams("statusAsEnum");
	}
	
	/**
	 * Metoda odpowiedzialna za obsługę przycisków akcji modułu.
	 */
	@Override
	protected void doRunToolbarAction(final IModule.IActionDescriptor a) {
		
		switch (((Integer) a.getActionId())) {
		case TA_POWROT:
			goBack();
			break;
		case TA_ADD:
			add();
			break;
		default:
			super.doRunToolbarAction(a);
		}
	}
	
	/**
	 * Metoda dodająca sklep do cenników.
	 */
	private void add() {

		Collection<Object> itemIds = this.<Object> getSelectedIds();
		
		if ((itemIds == null) || (itemIds.size() == 0)) {
			
			getApp().showInfo("Nie zaznaczono żadnych pozycji !");
			
		} 
		else {
			
			for (Object id : itemIds) {
				
				TCennik cennik = getDb().getEntity(TCennik.class, id);
				
				// Status 1 only gets the CennikSklep row. Statuses 3 and 5 also update Zasob,
				// RapZmCen and HarmWpis. Any other status is skipped with no message.
				switch(cennik.getStatus()) {
					case 1 	: addToNewPriceList(id); 	break;
					case 3 	: addToSubmitted(id);		break;
					case 5 	: addToActual(id);			break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Metoda dodająca id cennika do listy cenników sklepu gdy status 'NOWY'.
	 * 
	 * @param cennikId
	 */
	private void addToNewPriceList(Object cennikId) {
		insertRecordIntoCennikSklep(cennikId);
	}
	
	/**
	 * Metoda dodająca id cennika do listy cenników sklepu gdy status 'ZATWIERDZONY' lub 'AKTUALNY'.
	 * Zarówno 'Zatwierdzony', jak i 'Aktualny' zakłada statusy Harmonogramu.
	 * 
	 * @param cennikId
	 */
	private void addToSubmitted(Object cennikId) {
		insertRecordIntoCennikSklepInCurrentThread(cennikId);
		handleRecord(cennikId);
	}
	
	/**
	 * Metoda dodająca id cennika do listy cenników sklepu gdy status
	 *  'ZATWIERDZONY' lub 'AKTUALNY'.
	 * 
	 * @param cennikId
	 */
	private void addToActual(Object cennikId) {
		insertRecordIntoCennikSklepInCurrentThread(cennikId);
		handleRecord(cennikId);
	}
	
	/**
	 * Metoda dodająca rekord do tabeli CennikSklep w bieżącym wątku.
	 * 
	 * @param cennikId
	 */
	private void insertRecordIntoCennikSklepInCurrentThread(final Object cennikId) {
		try {
			getDb().runInTransaction(new TJPASession.ITransactionCode() {

				@Override
				public void runCode(TJPASession se) throws Exception {
					se.executeNativeQuery(SQL_INSERT_INTO_CENNIKSKLEP, new Object[] { sklepId, cennikId });
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		refreshUI();
	}
	
	/**
	 * Metoda dodająca rekord do tabeli CennikSklep.
	 * 
	 * @param cennikId
	 */
	private void insertRecordIntoCennikSklep(final Object cennikId) {
		
		// The insert runs in a background thread with a progress message, so the caller returns
		// before the row exists.
		TSimpleUtil.runInDifferendThread(PROGRESS_MSG, new IUIActionRunner.IUIActionCode() {

			@Override
			public void runCode(IUIActionRunner runner) throws Exception {

				getDb().runInTransaction(new TJPASession.ITransactionCode() {

					@Override
					public void runCode(TJPASession se) throws Exception {

						se.executeNativeQuery(SQL_INSERT_INTO_CENNIKSKLEP,
							new Object[] { sklepId, cennikId });
					}
				});
				
				// The UI is refreshed from the background thread, so the session lock is held
				// around refreshUI().
				getUI().getSession().getLockInstance().lock();
				refreshUI();
				getUI().getSession().getLockInstance().unlock();
			}

		});
	}
	
	/**
	 * Metoda obsługująca rekord cennika gdy jego status to 'Zatwierdzony' lub
	 *  'Aktualny' - zarówno 'Zatwierdzony', jak i 'Aktualny' zakłada statusy Harmonogramu.
	 * 
	 * @param cennikId
	 */
	private void handleRecord(Object cennikId) {
		
		// Index 0 holds typ, e.g. "Sklepy2", and index 1 holds sciezka, a ';'-separated list of
		// shop ids.
		String[] lastTypSciezka = getLastSciezkaAndTypFromZasob(cennikId);
		
		String sciezka = lastTypSciezka[1];
		String sklepIdAsString = sklepId.toString();
		
		int sciezkaLength = sciezka.length();
		int sklepIdLength = sklepIdAsString.length();
		
		// The +1 reserves room for the ';' separator. Example: a 90-character sciezka plus shop id
		// "1234" gives 95, which must stay below MAX_SKLEPYIDS_LIST_LENGTH to be appended in
		// place.
		if((sciezkaLength + sklepIdLength + 1) < THzc.MAX_SKLEPYIDS_LIST_LENGTH) {
			
			// An empty path takes the id with no leading separator, so the list never starts with
			// ';'.
			if(!sciezka.isEmpty()) 
				sciezka = sciezka.concat(";");
			
			sciezka = sciezka.concat(sklepIdAsString);
			
			updateRecordInZasob(cennikId, lastTypSciezka[0], sciezka);
		}
		else {
			
			// When the current path is full, the shop starts a new Zasob row with the next typ
			// number, e.g. "Sklepy3" becomes "Sklepy4".
			insertRecordIntoZasob(cennikId, getIncrementedTyp(lastTypSciezka[0]), sklepIdAsString);
		}
	}
	
	/**
	 * Metoda pobierająca ostatnie wartości sciezka oraz typ dla danego cennika.
	 * 
	 * @param cennikId
	 */
	//zasob: tabela - 1021, id w tabeli - harmId w zasob, typ - Sklepy1 itd., sciezka - sklepID i inne
	private String[] getLastSciezkaAndTypFromZasob(Object cennikId) {
		
		List<Object[]> records = 
			getDb().getNativeQueryResultList(SQL_SELECT_TYP_SCIEZKA_FROM_ZASOB, new Object[] {cennikId});
		
		// Both entries stay null when the query returns null.
		String[] lastTypSciezka = new String[2];
		
		if(records != null) {
			
			// Only the row with the highest typ number is used, and it is taken as the group that
			// still has room.
			Object[] lastRecord = records.get(records.size()-1);
			for(Object[] record : records)
				if(getTypNumber((String) record[0]) > getTypNumber((String) lastRecord[0]))
					lastRecord = record;
			
			lastTypSciezka[0] = (String) lastRecord[0];
			lastTypSciezka[1] = (String) lastRecord[1];
		}
		
		return lastTypSciezka;
	}
	
	/**
	 * Metoda dodająca rekord do tabeli Zasob.
	 * 
	 * @param cennikId
	 * @param typ
	 * @param sciezka
	 */
	private void insertRecordIntoZasob(final Object cennikId, final Object typ, final Object sciezka) {
		
		Collection<Object> ids = 
			getDb().getNativeQueryResultList("select HarmId from cennikharm where cennikid=?1", new Object[] {cennikId});
		
		final List<Object> idList = getIds(ids);
		
		if((idList != null) && (idList.size() >0)) {
			
			TSimpleUtil.runInDifferendThread(PROGRESS_MSG, new IUIActionRunner.IUIActionCode() {

				@Override
				public void runCode(IUIActionRunner runner) throws Exception {

					getDb().runInTransaction(new TJPASession.ITransactionCode() {

						@Override
						public void runCode(TJPASession se) throws Exception {

							final String SQL_INSERT_INTO_ZASOB = "INSERT INTO ZASOB VALUES(1021,?1,'?2','?3')";
							
							// One Zasob row is written for each schedule (HarmId) linked to this
							// price list.
							for(Object id : idList)
								se.executeNativeQuery(SQL_INSERT_INTO_ZASOB, new Object[] {id, typ, sciezka} );
							
							// RapZmCen rows are copied only for status 3 or 5, not withdrawn, and
							// only where no row with the same shop, product, price list and date
							// exists. Repeating the step adds no duplicates.
							se.executeNativeQuery(SQL_INSERT_INTO_RAPZMCEN, new Object[] {cennikId});
							// Touching HarmWpis.Zmiana marks every affected schedule entry as
							// changed. It runs in the same transaction as the Zasob write.
							se.executeNativeQuery(SQL_UPDATE_HARM_WPIS, new Object[] {TObjectUtil.getElementsSeparatedByComa(idList)});
						}
					});
					
					getUI().getSession().getLockInstance().lock();
					refreshUI();
					getUI().getSession().getLockInstance().unlock();
				}

			});
		}
	}
	
	/**
	 * Metoda aktualizująca ścieżkę rekordów danego typu w tabeli Zasob.
	 * 
	 * @param cennikId
	 * @param typ
	 * @param sciezka
	 */
	private void updateRecordInZasob(final Object cennikId, final Object typ, final Object sciezka) {
		
		Collection<Object> ids = 
			getDb().getNativeQueryResultList("select HarmId from cennikharm where cennikid=?1", new Object[] {cennikId});
		
		final List<Object> idList = getIds(ids);
		
		// If the price list has no schedules, nothing is written to Zasob, RapZmCen or HarmWpis.
		if((idList != null) && (idList.size() >0)) {
			
			TSimpleUtil.runInDifferendThread(PROGRESS_MSG, new IUIActionRunner.IUIActionCode() {

				@Override
				public void runCode(IUIActionRunner runner) throws Exception {

					getDb().runInTransaction(new TJPASession.ITransactionCode() {

						@Override
						public void runCode(TJPASession se) throws Exception {

							final String SQL_UPDATE_ZASOB = "Update zasob set sciezka='?1' where typ='?2' and tabela=1021 and id in (?3)";
							
							// Every Zasob row of this typ across all schedules of the price list
							// gets the same new path.
							se.executeNativeQuery(SQL_UPDATE_ZASOB, new Object[] {sciezka, typ, TObjectUtil.getElementsSeparatedByComa(idList)} );
							se.executeNativeQuery(SQL_INSERT_INTO_RAPZMCEN, new Object[] {cennikId});
							se.executeNativeQuery(SQL_UPDATE_HARM_WPIS, new Object[] {TObjectUtil.getElementsSeparatedByComa(idList)});
						}
					});
					
					getUI().getSession().getLockInstance().lock();
					refreshUI();
					getUI().getSession().getLockInstance().unlock();
				}

			});
		}
	}
	
	/**
	 * Metoda wybierająca ze zbioru Object identyfikatory typu BigDecimal
	 * 
	 * @param ids
	 */
	private List<Object> getIds(Collection<Object> ids) {
		
		List<Object> idList = new ArrayList<Object>();
		
		// Only BigDecimal ids are kept. Any other type is dropped silently.
		for(Object id : ids)
			if(id instanceof BigDecimal)
				idList.add((BigDecimal) id);
		
		return idList;
	}
	
	/**
	 * Metoda pobierająca wartość parametru typ i zwiększająca cyfrę w
	 * jego nazwie o jeden.
	 * 
	 * @param typ - typ do zwiększenia
	 * @return zwiększony typ
	 */
	private Object getIncrementedTyp(String typ) {
		
		// The prefix "Sklepy" is 6 characters, so the rest must parse as an int, or parseInt
		// throws.
		String numberAsString = typ.substring(6);
		Integer numberAsInt = Integer.parseInt(numberAsString);
		
		numberAsInt = numberAsInt + 1;
		
		String newNumberAsString = numberAsInt.toString();
		
		return ("Sklepy" + newNumberAsString);
	}

	private int getTypNumber(String typ) {
		return Integer.parseInt(typ.substring(6));
	}

	public String getWindowCaption() {
		return WINDOW_CAPTION;
	}

	@Override
	public IJPQLFilter getDefaultPrimaryFilter() {
		
		// Lists only price lists not yet assigned to this shop and not in status ZAKONCZONY.
		return TJPQLFilterFactory.and(
			TJPQLFilterFactory.notExists(FILTER_QUERY, new Object[] {sklepId}),
			TJPQLFilterFactory.notEqual(TCennik.class, "status", TCennik.TStatus.ZAKONCZONY.getValue())
		);
	}

}
