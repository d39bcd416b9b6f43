package eu.galnolix.ui;

import com.vaadin.annotations.Theme;
import com.vaadin.server.Page;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.Icon;
import de.steinwedel.messagebox.MessageBox;
import de.steinwedel.messagebox.MessageBoxListener;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.authentication.TAppVersionEnum;
import eu.galnolix.jobscheduler.TAbstractTimerTask;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPADbException;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.jpadb.TJPQLFilterFactory;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUprawnienie;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.servlet.TServletGlobals;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Aplikacja (UI Vaadina): połączenie z bazą danych, zalogowany użytkownik i jego uprawnienia,
 * strona główna, okna, komunikaty i zadania okresowe.
 */
@Theme("pccenniki")
public abstract class TApplication extends UI {

	private static final long serialVersionUID = 1L;

	private static final String S_LOGIN_INFO = "eu.galnolix.ui.loginInfo";

	/** Ważność tokenu logowania z parametrów adresu (ms). */
	private static final long TOKEN_VALIDITY = 5 * 60 * 1000L;

	/** Nazwa firmy (instalacji) z konfiguracji bazy PCM. */
	private static final String NSQL_NAZWA_FIRMY = "SELECT ParWartosc FROM Konfig WHERE ParGrupa = 'Firma' AND ParNazwa = 'Nazwa1'";

	/** Użytkownik i firma zalogowane w aplikacji. */
	public static class TUserInfo implements java.io.Serializable {

		private static final long serialVersionUID = 1L;
		private final Long userId;
		private final String name;
		private final String companyName;
		private final String connectionName;

		public TUserInfo(Long userId, String name, String companyName, String connectionName) {
			this.userId = userId;
			this.name = name;
			this.companyName = companyName;
			this.connectionName = connectionName;
		}

		public Long getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getCompanyName() {
			return companyName;
		}

		public String getConnectionName() {
			return connectionName;
		}
	}

	protected transient TJPADatabase db;

	protected TUserInfo userInfo;

	protected TAppVersionEnum appVersion = TAppVersionEnum.FULL_VERSION;

	protected INavigatorModule mainPage;

	protected List<TAbstractTimerTask> tasks;

	private static final TModuleCache viewCache = new TModuleCache();

	public static TApplication getApp() {
		return (TApplication) UI.getCurrent();
	}

	public static TModuleCache getViewCache() {
		return viewCache;
	}

	/** Wypisuje wyjątek na log (tryb logowania: właściwość systemowa pccenniki.logging różna od false). */
	public static void putOnLogIfLoggingMode(Throwable e) {
		if (!"false".equals(System.getProperty("pccenniki.logging"))) {
			e.printStackTrace();
		}
	}

	// -----------------------------------
	// Do zdefiniowania w aplikacji
	// -----------------------------------
	public abstract INavigatorModule createMainPage();

	public abstract IItemModule createItemForEntity(Class<? extends TEntity> eType, Object id);

	public abstract IViewModule createViewForEntity(Class<? extends TEntity> eType);

	public abstract IParametersCheck createParamCheck();

	public abstract String getName();

	public String getPUHelpId() {
		return null;
	}

	protected TViewPUConfig createPUConfigForm() {
		return null;
	}

	/** Parametry adresu (np. logowanie tokenem); domyślnie bez znaczenia. */
	public void handleParameters(Map<String, String[]> parameters) {
	}

	// -----------------------------------
	// Start i logowanie
	// -----------------------------------
	@Override
	protected void init(VaadinRequest request) {
		getPage().setTitle(getName());
		TUserInfo saved = (TUserInfo) VaadinSession.getCurrent().getAttribute(S_LOGIN_INFO);
		if (saved != null) {
			try {
				connectToDb(saved.getConnectionName());
				userInfo = saved;
				checkPrivileges(db.getEntity(TUzytkownik.class, saved.getUserId()));
				showMainPage();
				return;
			} catch (Exception e) {
				clearLoginInfoFromSession();
				putOnLogIfLoggingMode(e);
			}
		}
		showLoginPage();
		handleParameters(request.getParameterMap());
	}

	public TJPADatabase getDb() {
		return db;
	}

	public boolean isCentrala() {
		return db != null && db.isCentrala();
	}

	public TUserInfo getUserInfo() {
		return userInfo;
	}

	public TAppVersionEnum getAppVersion() {
		return appVersion;
	}

	/** Folder aplikacji webowej (z ukośnikiem na końcu). */
	public String getAppFolder() {
		File base = VaadinService.getCurrent() == null ? null : VaadinService.getCurrent().getBaseDirectory();
		String path = base == null ? new File(".").getAbsolutePath() : base.getAbsolutePath();
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	public void connectToDb(String connectionName) throws TJPADbException {
		try {
			TJPADatabase d = TServletGlobals.getConnectionsManager().getDatabase(connectionName);
			IParametersCheck check = createParamCheck();
			appVersion = check == null ? TAppVersionEnum.FULL_VERSION : check.checkParameters(d);
			db = d;
		} catch (TJPADbException e) {
			throw e;
		} catch (Exception e) {
			throw new TJPADbException(e.getMessage());
		}
	}

	public boolean isExistsTowaryCentralne() {
		TJPASession se = db.createJPASession();
		try {
			return se.getEntityCount(TTowar.class, null) > 0;
		} finally {
			se.close();
		}
	}

	/**
	 * Logowanie użytkownikiem tabeli Uzytkownik: aktywny użytkownik o tym identyfikatorze i haśle,
	 * z uprawnieniami wymaganymi przez aplikację.
	 */
	public void login(String connectionName, String identyfikator, String haslo) throws Exception {
		connectToDb(connectionName);
		TUzytkownik user = findUser(identyfikator);
		if (user == null || haslo == null || !haslo.equals(user.getHaslo() == null ? "" : user.getHaslo().trim())) {
			throw new Exception("Błędny użytkownik lub hasło");
		}
		loginUser(user, connectionName);
	}

	/**
	 * Logowanie z parametrów adresu: token jest skrótem SHA-256 (hex) z identyfikatora, hasła i
	 * czasu now (ms), ważnym przez 5 minut.
	 */
	public void loginWithToken(String connectionName, String token, String now) throws Exception {
		long time = Long.parseLong(now);
		if (Math.abs(System.currentTimeMillis() - time) > TOKEN_VALIDITY) {
			throw new Exception("Token logowania wygasł");
		}
		connectToDb(connectionName);
		TJPASession se = db.createJPASession();
		try {
			for (TUzytkownik u : se.getEntityList(TUzytkownik.class, null, null)) {
				if (isActive(u) && token.equalsIgnoreCase(createLoginToken(u.getIdentyfikator(), u.getHaslo(), now))) {
					loginUser(u, connectionName);
					return;
				}
			}
		} finally {
			se.close();
		}
		throw new Exception("Błędny token logowania");
	}

	public static String createLoginToken(String identyfikator, String haslo, String now) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] d = md.digest((trim(identyfikator) + "|" + trim(haslo) + "|" + now).getBytes(StandardCharsets.UTF_8));
		return String.format("%064x", new BigInteger(1, d));
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static boolean isActive(TUzytkownik u) {
		return u.getAktywny() == null || u.getAktywny().shortValue() != 0;
	}

	private TUzytkownik findUser(String identyfikator) {
		TJPASession se = db.createJPASession();
		try {
			for (TUzytkownik u : se.getEntityList(TUzytkownik.class, null, null)) {
				if (isActive(u) && identyfikator != null && identyfikator.trim().equalsIgnoreCase(trim(u.getIdentyfikator()))) {
					return u;
				}
			}
			return null;
		} finally {
			se.close();
		}
	}

	private void loginUser(TUzytkownik user, String connectionName) throws Exception {
		checkPrivileges(user);
		userInfo = new TUserInfo(user.getUzId(), user.getNazwisko(), readCompanyName(), connectionName);
		VaadinSession.getCurrent().setAttribute(S_LOGIN_INFO, userInfo);
		showMainPage();
	}

	/** Nazwa firmy z konfiguracji bazy (Konfig: Firma/Nazwa1); pusta, gdy jej brak. */
	private String readCompanyName() {
		TJPASession se = db.createJPASession();
		try {
			Object v = se.getNativeQuerySingleResult(NSQL_NAZWA_FIRMY);
			return v == null ? "" : v.toString().trim();
		} finally {
			se.close();
		}
	}

	/** Sprawdza uprawnienia użytkownika; domyślnie każdy zalogowany użytkownik ma dostęp. */
	protected void checkPrivileges(TUzytkownik user) throws Exception {
	}

	/** Uprawnienia (rodzaje) przyznane użytkownikowi w tabeli Uprawnienie. */
	protected List<Short> readPrivileges(Long uzId) {
		List<Short> result = new ArrayList<Short>();
		TJPASession se = db.createJPASession();
		try {
			for (TUprawnienie u : se.getEntityList(TUprawnienie.class, TJPQLFilterFactory.equal(TUprawnienie.class, "primaryKey.uzId", uzId), null)) {
				if (u.getJest() != null && u.getJest().shortValue() != 0) {
					result.add(u.getPrimaryKey().getRodzaj());
				}
			}
		} finally {
			se.close();
		}
		return result;
	}

	/** Czy użytkownik ma wszystkie uprawnienia wymagane przez aplikację. */
	protected boolean IsUserAuthorized(List<Short> privileges) {
		List<Short> required = getPrivileges();
		return required == null || privileges.containsAll(required);
	}

	/** Uprawnienia wymagane przez aplikację; domyślnie brak. */
	public List<Short> getPrivileges() {
		return null;
	}

	/** Uprawnienia zalogowanego użytkownika; domyślnie nieznane. */
	public List<Short> getUserPrivileges() {
		return null;
	}

	/** Administrator: użytkownik z uprawnieniem konfiguracji. */
	public boolean isAdmin() {
		List<Short> p = getUserPrivileges();
		return p != null && p.contains(TUprawnienie.TRodzajUprawnienia.pcmuprKonfiguracja.getValue());
	}

	public void clearLoginInfoFromSession() {
		VaadinSession.getCurrent().setAttribute(S_LOGIN_INFO, null);
		userInfo = null;
	}

	public void showLoginPage() {
		final ComboBox connection = new ComboBox("Baza danych");
		for (String n : TServletGlobals.getConnectionsManager().getConnectionNames()) {
			connection.addItem(n);
		}
		connection.setNullSelectionAllowed(false);
		if (!connection.getItemIds().isEmpty()) {
			connection.setValue(connection.getItemIds().iterator().next());
		}
		final TextField user = new TextField("Użytkownik");
		final PasswordField password = new PasswordField("Hasło");
		Button login = new Button("Zaloguj", new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				try {
					login((String) connection.getValue(), user.getValue(), password.getValue());
				} catch (Exception e) {
					showError(e.getMessage());
					putOnLogIfLoggingMode(e);
				}
			}
		});
		login.setClickShortcut(com.vaadin.event.ShortcutAction.KeyCode.ENTER);
		FormLayout form = new FormLayout(new Label("<b>" + getName() + "</b>", ContentMode.HTML), connection, user, password, login);
		form.setMargin(true);
		VerticalLayout l = new VerticalLayout(form);
		l.setMargin(true);
		setContent(l);
		user.focus();
	}

	protected void showMainPage() {
		mainPage = createMainPage();
		Component c = mainPage.getContent();
		c.setSizeFull();
		setContent(c);
	}

	// -----------------------------------
	// Okna
	// -----------------------------------
	public void showInMainPage(IModule m, String caption) {
		if (mainPage instanceof TAbstractNavigatorModule) {
			((TAbstractNavigatorModule) mainPage).embedModule(m, null, caption);
		} else {
			showInSubWindow(m);
		}
	}

	public Window showInSubWindow(IModule m) {
		return showInSubWindow(m, true, true);
	}

	public Window showInSubWindow(IModule m, boolean modal, boolean resizable) {
		final Window w = new Window(m.getWindowCaption());
		w.setModal(modal);
		w.setResizable(resizable);
		Component c = m.getContent();
		if (m instanceof TAbstractModule) {
			TAbstractModule am = (TAbstractModule) m;
			am.setWindow(w);
			w.setWidth(am.getPreferedWindowWidth());
			w.setHeight(am.getPreferedWindowHeight());
			c.setSizeFull();
		}
		w.setContent(c);
		w.center();
		addWindow(w);
		return w;
	}

	public void showError(String mssg) {
		MessageBox.showHTML(Icon.ERROR, "Błąd", mssg == null ? "" : mssg, ButtonId.OK);
	}

	public void showInfo(String mssg) {
		MessageBox.showHTML(Icon.INFO, "Informacja", mssg == null ? "" : mssg, ButtonId.OK);
	}

	public void showErrorNotification(String mssg) {
		Notification.show(mssg, Notification.Type.ERROR_MESSAGE);
	}

	public void showInfoNotification(String mssg) {
		Notification.show(mssg, Notification.Type.TRAY_NOTIFICATION);
	}

	public MessageBox showConfirmationDialog(String mssg, MessageBoxListener listener) {
		return MessageBox.showHTML(Icon.QUESTION, "Pytanie", mssg, listener, ButtonId.YES, ButtonId.NO);
	}

	public MessageBox showSaveOrNoDialog(String mssg, MessageBoxListener listener) {
		return MessageBox.showHTML(Icon.QUESTION, "Pytanie", mssg, listener, ButtonId.SAVE, ButtonId.NO, ButtonId.CANCEL);
	}

	public void showHelpDialog(String helpId) {
		String url = "help/" + (helpId == null ? "index" : helpId) + ".html";
		Page.getCurrent().open(url, "_blank");
	}

	// -----------------------------------
	// Zadania okresowe
	// -----------------------------------
	protected void createTasksList() {
		if (tasks != null) {
			for (TAbstractTimerTask t : tasks) {
				t.cancel();
			}
		}
		tasks = new ArrayList<TAbstractTimerTask>();
	}

	protected void registerTask(TAbstractTimerTask task) {
		if (tasks == null) {
			createTasksList();
		}
		tasks.add(task);
	}

	/** Wykonuje zadania, których czas nadszedł (w wątku interfejsu). */
	public void runScheduledTask() {
		if (tasks != null) {
			for (TAbstractTimerTask t : tasks) {
				t.runIfDue();
			}
		}
	}

	@Override
	public void detach() {
		if (tasks != null) {
			for (TAbstractTimerTask t : tasks) {
				t.cancel();
			}
		}
		super.detach();
	}
}
