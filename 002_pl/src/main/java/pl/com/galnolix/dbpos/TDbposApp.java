package pl.com.galnolix.dbpos;

import java.awt.EventQueue;

import javax.swing.UIManager;

import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appversioncontrol.IAppVersion;
import pl.com.galnolix.pcm72.pcmrepl.TPcmReplAppClient;

public class TDbposApp {

    //wskaznik na obiekt glownej klasy (singleton)
    private static TDbposApp Application = null;
    private static String locConfigFileName = null;
    //kontroler parametrow sterowania programem
    private TDbposParamController locParamController = null;
    //glowne okno programu
    private TDbposMainFrame locMainWindow;

    /**
     * Statyczny getter do wskaznika na obiekt glownej klasy programu
     *
     * @return obiekt glownej klasy programu
     */
    public static TDbposApp getApp() {
        return Application;
    }

    /**
     * Statyczna metoda zwracajaca info o wersji aplikacji
     *
     * @return info o wersji aplikacji
     */
    public static IAppVersion getAppversion() {
        return TPcmReplAppClient.getApplicationVersion();
    }

    /**
     * Getter do kontrolera parametrow
     *
     * @return kontroler parametrow
     */
    public TDbposParamController getParamController() {
        return locParamController;
    }

    /**
     * Inicjalizacja programu
     *
     * @throws Exception
     */
    public static void initialize(DbParamStart param, boolean isItDB, boolean isItMync) throws Exception {
        // Each call replaces the singleton; getApp() returns null until this runs.
        Application = new TDbposApp();
        locConfigFileName = param.getCfgname();
        
        //utworzeni skladnika odpowiedzialnego za odczyt i zapis parametrow
        Application.locParamController
                = new TDbposParamController(AppConfigFactory.createConfigParamController(locConfigFileName), param);
        //inicjalizacja UI
        Application.initializeUI();
    }

    /*inicjalizuje User Interface programu*/
    private void initializeUI() {
        // Any failure here, not only a look-and-feel failure, is reported under the look-and-feel
        // message and then rethrown.
        try {
        	
            //ustalenie look'n'feel interface'u graficznego
        	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());


            //inicjalizacja biblioteki rysunkow
            TCommonIconResource.initIcons("/pl/com/galnolix/resources/", 60);

            //utworzenie menadzera glownego okna programu
            locMainWindow = new TDbposMainFrame(locParamController);
            
            //zaplanowanie pokazania glownego okna programu
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    locMainWindow.showGui();
                }
            });

        } catch (Throwable ex) {
            System.err.println(Messages.getInstance().getString("TDbposApp.Blad_modyfikacji_look_Feel"));
            ex.printStackTrace(System.err);
            throw new RuntimeException(ex);
        }
    }

    /**
     * Getter obiektu opisujacego okno programu
     *
     * @return wskaznik na obiekt opisujacy okno programu
     */
    public TDbposMainFrame getMainWindow() {
        return locMainWindow;
    }
} //koniec klasy TDbposApp
