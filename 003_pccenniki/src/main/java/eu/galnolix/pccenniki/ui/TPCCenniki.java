/*
 * Runs the price-list module as a TApplication by plugging its forms, lists, privilege rules and
 * settings form into the hooks the base class calls. After a database connection it warns when a
 * head-office database has no central goods. When the main page is built, it registers a timer
 * task that checks shops for stale data and keeps at most one warning box open. checkPrivileges
 * stores the user's privileges and rejects a user who lacks the ones from getPrivileges.
 * handleParameters can log a user in from the connection, user and now parameters.
 */
package eu.galnolix.pccenniki.ui;

import de.steinwedel.messagebox.ButtonId;
import de.steinwedel.messagebox.Icon;
import de.steinwedel.messagebox.MessageBox;

import eu.galnolix.authentication.IParametersCheck;
import eu.galnolix.jpadb.TJPADbException;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.params.data.TParamUtil;
import eu.galnolix.pccenniki.admin.data.TViewPCCennikiPUConfig;
import eu.galnolix.pccenniki.admin.ui.TItemPCCennikiTask;
import eu.galnolix.pccenniki.cennikczas.ui.TItemCennik;
import eu.galnolix.pccenniki.cennikczas.ui.TViewCenniki;
import eu.galnolix.pccenniki.jobs.TPCCennikiTimerTask;
import eu.galnolix.pccenniki.pcm.ui.TItemAsort;
import eu.galnolix.pccenniki.pcm.ui.TItemKategoria;
import eu.galnolix.pccenniki.pcm.ui.TItemSklep;
import eu.galnolix.pccenniki.pcm.ui.TItemTowar;
import eu.galnolix.pccenniki.pcm.ui.TViewAsorty;
import eu.galnolix.pccenniki.pcm.ui.TViewKategorie;
import eu.galnolix.pccenniki.pcm.ui.TViewSklepy;
import eu.galnolix.pccenniki.pcm.ui.TViewTowary;
import eu.galnolix.pccenniki.pcm.ui.TViewWaluty;
import eu.galnolix.pcmdb.model.TAsort;
import eu.galnolix.pcmdb.model.TCennik;
import eu.galnolix.pcmdb.model.TKategoria;
import eu.galnolix.pcmdb.model.TSklep;
import eu.galnolix.pcmdb.model.TTask;
import eu.galnolix.pcmdb.model.TTaskLog;
import eu.galnolix.pcmdb.model.TTaskLogDetail;
import eu.galnolix.pcmdb.model.TTowar;
import eu.galnolix.pcmdb.model.TUprawnienie;
import eu.galnolix.pcmdb.model.TUzytkownik;
import eu.galnolix.pcmdb.model.TWaluta;
import eu.galnolix.servlet.TServletGlobals;
import eu.galnolix.ui.IItemModule;
import eu.galnolix.ui.INavigatorModule;
import eu.galnolix.ui.IViewModule;
import eu.galnolix.ui.TApplication;
import eu.galnolix.ui.TDummyPage;
import eu.galnolix.ui.TViewPUConfig;
import eu.galnolix.ui.items.TItemTaskLog;
import eu.galnolix.ui.items.TItemTaskLogDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.assertj.core.util.DateUtil;

/** 
 * Moduł PCCenniki
 *
 */
public class TPCCenniki extends TApplication {

    private static final long serialVersionUID = 7326835385264012229L;
    public static final String IMG_CENNIK16 = "img/cennik16.png";
    public static final String IMG_CENNIK16_NEW = "img/cennik16new.png";
    public static final String IMG_CENNIK16_WYCOFANY = "img/cennik16-wycofany.png";
    public static final String IMG_CENNIK16_AKTYWNY = "img/cennik16-aktywny.png";
    public static final String IMG_CENNIK16_ZATWIERDZONY = "img/cennik16-zatwierdzony.png";
    public static final String IMG_CENNIK16_ROBOCZY = "img/cennik16-roboczy.png";
    public static final String IMG_CENNIK16_PLANOWANA_ZMIANA_CEN = "img/cennik16-zmiana-cen.png";
    public static final String IMG_CENNIK_CZASOWY16_WYCOFANY = "img/cennik-czasowy16-wycofany.png";
    public static final String IMG_CENNIK_CZASOWY16_AKTYWNY = "img/cennik-czasowy16-aktywny.png";
    public static final String IMG_CENNIK_CZASOWY16_ZATWIERDZONY = "img/cennik-czasowy16-zatwierdzony.png";
    public static final String IMG_CENNIK_CZASOWY16_ROBOCZY = "img/cennik-czasowy16-roboczy.png";
    public static final String IMG_TOWAR_PROMOCJA = "img/towar-promocja.png";
    public static final String IMG_SKLEP_PROMOCJA = "img/sklep-promocja.png";
    /**
     * Opens a red 12px info block; close it with HTML_DIV_CLOSE.
     */
    public static final String HTML_DIV_OPEN_INFO = "<div style=\"margin: 0px; color: #aa0000; font-size: 12px;\">";
    public static final String HTML_DIV_CLOSE = "</div>";
    public static final String IMG_FILTER = "img/filter.png";
    /**
     * Shown by connectToDb when the database has no central goods and is head office.
     */
    public static final String MSG_BRAK_TOWAROW_CENTRALNYCH = "Uwaga w wybranej bazie danych nie zdefiniowano towarów centralnych!!!";

    /** Uprawnienia zalogowanego użytkownika */
    protected List<Short> userPrivileges = null;

    /** Domyślny okres opóźnienia sprawdzania niezgodności na sklepach (ms) */
    public static final Long OKRES_OPOZNIENIA_DEFAULT = 1800000L;
    /**
     * The last warning box shown by the timer task. It is kept so the next warning can close it
     * first.
     */
    private MessageBox niezgodnoscInfo;

    /**
     * The base connection is made first, so both checks run against the newly connected database.
     * isCentrala is evaluated only when no central goods exist. Any failure in the checks or in
     * showing the info is rethrown as TJPADbException carrying only the original message.
     */
    @Override
    public void connectToDb(String connectionName) throws TJPADbException {
        super.connectToDb(connectionName);
        try {
            if (!isExistsTowaryCentralne() && isCentrala()) {
                getApp().showInfo(MSG_BRAK_TOWAROW_CENTRALNYCH);
            }
        } catch (Exception e) {
            throw new TJPADbException(e.getMessage());
        }
    }

    
    
    @Override
    public INavigatorModule createMainPage() {
        // Each call builds and registers a new timer task before the home page is returned.
        scheduleTimerTasks();
        return new THomePage();
    }

    /**
     * createTasksList runs before the check task is registered. The delay passed to the task comes
     * from getOpoznenieForNiezgodnosc and is never below 1800000 ms (30 minutes).
     */
    private void scheduleTimerTasks(){
        createTasksList();        
          
        /** Timer - TPCCennikiTimerTask */
        TPCCennikiTimerTask lookForNiezgodnoscNaSklepach = new TPCCennikiTimerTask(getOpoznenieForNiezgodnosc(), new Runnable() {
            @Override
            public void run() {
                // Skips the check while no user is logged in, because the check needs the user's
                // id.
                if (getUserInfo() != null) {
                    System.out.println("niezgodnosc " + DateUtil.now().toString());
                    if (TPCCennikiTimerTask.lookForNiezgodnoscNaSklepach(getUserInfo().getUserId())) {
                        // Closes the previous warning before the new one is shown, so repeated
                        // detections do not stack windows.
                        if (niezgodnoscInfo != null) {
                            removeWindow(niezgodnoscInfo.getWindow());
                        }
                        // de.steinwedel.messageBox 
                        niezgodnoscInfo = MessageBox.showHTML(Icon.INFO, "Info", "Uwaga ! Niektóre sklepy mają nieaktualne dane", new ButtonId[]{ButtonId.OK});
                    }
                }
            }
        });
        registerTask(lookForNiezgodnoscNaSklepach);        
    }
    
    /** Sprawdza uprawnienia */
    @Override
    protected void checkPrivileges(TUzytkownik user) throws Exception {
        // The privileges are stored in the field even when the check below fails.
        userPrivileges = readPrivileges(user.getUzId());
        if (!IsUserAuthorized(userPrivileges)) {
            // Builds an HTML list of the required privileges for the exception message. Each
            // privilege gets one enum name on its own line, separated by br tags.
            String s = "<br /><br />Wymagane uprawnienia:<br />";
            for (Short i : getPrivileges()) {
                TUprawnienie.TRodzajUprawnienia r = TEntity.getEnumValue(TUprawnienie.TRodzajUprawnienia.values(), i);
                s += r.toString();
                s += "<br />";
            }
            throw new Exception("Użytkownik nie posiada wymaganych uprawnień !" + s);
        }
    }

    /** Tworzy formę */
    @Override
    public IItemModule createItemForEntity(Class<? extends TEntity> eType, Object id) {
        // Types are matched by exact class, so a subclass of a listed entity also falls through to
        // TDummyPage. Eight types have forms. Any other type, TWaluta included, gets a placeholder
        // page named after the class.
        if (eType.equals(TTowar.class)) {
            return new TItemTowar(id);
        } else if (eType.equals(TKategoria.class)) {
            return new TItemKategoria(id);
        } else if (eType.equals(TAsort.class)) {
            return new TItemAsort(id);
        } else if (eType.equals(TCennik.class)) {
            return new TItemCennik(id);
        } else if (eType.equals(TTask.class)) {
            return new TItemPCCennikiTask(id);
        } else if (eType.equals(TTaskLog.class)) {
            return new TItemTaskLog(id);
        } else if (eType.equals(TTaskLogDetail.class)) {
            return new TItemTaskLogDetail(id);
        } else if (eType.equals(TSklep.class)) {
            return new TItemSklep(id);
        } else {
            return new TDummyPage(eType.getSimpleName());
        }
    }

    /** Tworzy listę */
    @Override
    public IViewModule createViewForEntity(Class<? extends TEntity> eType) {
        // Six types have list views, matched by exact class. Every other type gets a TDummyPage
        // named after it.
        if (eType.equals(TTowar.class)) {
            return new TViewTowary();
        } else if (eType.equals(TAsort.class)) {
            return new TViewAsorty();
        } else if (eType.equals(TKategoria.class)) {
            return new TViewKategorie();
        } else if (eType.equals(TSklep.class)) {
            return new TViewSklepy();
        } else if (eType.equals(TCennik.class)) {
            return new TViewCenniki();
        } else if (eType.equals(TWaluta.class)) {
            return new TViewWaluty();
        } else {
            return new TDummyPage(eType.getSimpleName());
        }
    }

    @Override
    public void handleParameters(Map<String, String[]> parameters) {
        try {
            // Login runs only when all three keys are present. The first value of each is passed
            // in the order connection, user, now. An empty array or a failed login is caught,
            // shown to the user and logged, and is not rethrown.
            if (parameters.containsKey("user") && parameters.containsKey("now") && parameters.containsKey("connection")) {
                final String[] params1 = parameters.get("connection");
                final String[] params2 = parameters.get("user");
                final String[] params3 = parameters.get("now");
                loginWithToken(params1[0], params2[0], params3[0]);
            }
        } catch (Exception e) {
            showError(e.getMessage());
            TApplication.putOnLogIfLoggingMode(e);
        }
    }

    /**
     * Zwraca uprawnienia użytkownika
     *
     * @return uprawnienia
     */
    public List<Short> getUserPrivileges() {
        return userPrivileges;
    }

    /**
     * Zwraca wymagane uprawnienia
     *
     * @return uprawnienia
     */
    public List<Short> getPrivileges() {
        // Returns a new list on each call holding the three required privileges. checkPrivileges
        // prints these names when authorization fails.
        List<Short> cennikiPrivileges = new ArrayList<Short>();
        cennikiPrivileges.add(TUprawnienie.TRodzajUprawnienia.pcmuprZarzadzanieWCentrali.getValue());
        cennikiPrivileges.add(TUprawnienie.TRodzajUprawnienia.pcmuprZmianyTowarow.getValue());
        cennikiPrivileges.add(TUprawnienie.TRodzajUprawnienia.pcmuprHarmonogramZmianCen.getValue());
        return cennikiPrivileges;
    }

    @Override
    public IParametersCheck createParamCheck() {
        return TServletGlobals.getValidator();
    }
    
    /**
     * getJarsWithEntitiesPath returns this array itself, so a caller that changes an element
     * changes it for every caller.
     */
    public static final String[] jarsWithEntities = {
        "../lib/PCAppFoundation-7.3.002.001.jar"
    };
    
    public String[] getJarsWithEntitiesPath() {
        return jarsWithEntities;
    }

    @Override
    public String getPUHelpId() {
        return THelpTopics.PROCEDURA_INSTALACJI;
    }
    
    /* 
       timer opoznienia
    */
    private long getOpoznenieForNiezgodnosc(){
        // The stored parameter is multiplied by 15000 ms and raised to OKRES_OPOZNIENIA_DEFAULT if
        // lower. For example, 100 gives 1500000, which is below 1800000, so 1800000 is used; 200
        // gives 3000000, which is kept. A missing or non-numeric value ends in the catch and also
        // yields the default.
        Long opoznienie = null;
        try {
            String dbValue = TParamUtil.readValue(db, TParamUtil.TParamEnum.cennikMinOkresOpoznienia);
            opoznienie = Long.parseLong(dbValue) * 15000;
            if (opoznienie < OKRES_OPOZNIENIA_DEFAULT) {
                opoznienie = OKRES_OPOZNIENIA_DEFAULT;
            }
        } catch (Exception e) {
            opoznienie = OKRES_OPOZNIENIA_DEFAULT;
        }
        return opoznienie;
    }
    
    public String getName() {
        return "PC Cenniki";
    }
    
    protected TViewPUConfig createPUConfigForm() {
        return new TViewPCCennikiPUConfig();
    }
}
