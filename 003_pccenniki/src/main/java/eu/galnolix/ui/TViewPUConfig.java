package eu.galnolix.ui;

import com.vaadin.data.util.IndexedContainer;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.Button;
import com.vaadin.ui.Table;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.jobscheduler.JobScheduler;
import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.servlet.TServletGlobals;

import javax.servlet.ServletContext;

/**
 * Konfiguracja baz danych: połączenia aplikacji z adresem bazy i wynikiem sprawdzenia parametrów
 * instalacji; ponowne uruchomienie zadań systemowych dla wszystkich połączeń.
 */
public abstract class TViewPUConfig extends TAbstractModule {

	private static final long serialVersionUID = 1L;

	/** Atrybut kontekstu serwletu z działającym harmonogramem zadań. */
	public static final String A_JOB_SCHEDULER = "jobScheduler";

	protected final IParametersCheck validator;

	protected final String[] jarsWithEntities;

	protected boolean showFromHomePage;

	public TViewPUConfig(IParametersCheck validator, String[] jarsWithEntities) {
		this.validator = validator;
		this.jarsWithEntities = jarsWithEntities;
		setCaption("Konfiguracja baz danych");
		setSizeFull();
	}

	protected abstract JobScheduler createJobScheduler();

	public void setShowFromHomePage(boolean showFromHomePage) {
		this.showFromHomePage = showFromHomePage;
	}

	@Override
	protected void doCreateUI() {
		super.doCreateUI();
		setSpacing(true);
		IndexedContainer c = new IndexedContainer();
		c.addContainerProperty("nazwa", String.class, "");
		c.addContainerProperty("url", String.class, "");
		c.addContainerProperty("status", String.class, "");
		for (String name : TServletGlobals.getConnectionsManager().getConnectionNames()) {
			String url = "";
			String status;
			try {
				TJPADatabase db = TServletGlobals.getConnectionsManager().getDatabase(name);
				url = db.getConnectionProperty(TJPADatabase.P_URL);
				status = validator == null ? "" : validator.checkParameters(db).toString();
			} catch (Exception e) {
				status = "Błąd: " + e.getMessage();
			}
			Object id = c.addItem();
			c.getContainerProperty(id, "nazwa").setValue(name);
			c.getContainerProperty(id, "url").setValue(url);
			c.getContainerProperty(id, "status").setValue(status);
		}
		Table t = new Table("Połączenia", c);
		t.setColumnHeaders("Połączenie", "Adres bazy", "Wersja");
		t.setSizeFull();
		addComponent(t);
		setExpandRatio(t, 1f);
		if (showFromHomePage) {
			addComponent(new Button("Uruchom ponownie zadania systemowe", new Button.ClickListener() {
				private static final long serialVersionUID = 1L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					restartJobScheduler();
				}
			}));
		}
	}

	protected void restartJobScheduler() {
		try {
			ServletContext ctx = VaadinServlet.getCurrent() == null ? null : VaadinServlet.getCurrent().getServletContext();
			JobScheduler old = ctx == null ? null : (JobScheduler) ctx.getAttribute(A_JOB_SCHEDULER);
			if (old != null) {
				old.shutdown();
			}
			JobScheduler s = createJobScheduler();
			s.start();
			if (ctx != null) {
				ctx.setAttribute(A_JOB_SCHEDULER, s);
			}
			getApp().showInfoNotification("Zadania systemowe zostały uruchomione");
		} catch (Exception e) {
			TApplication.putOnLogIfLoggingMode(e);
			getApp().showError(e.getMessage());
		}
	}
}
