/*
 * Shows a Swing panel of petrol dispenser buttons with controls below them to lock and unlock
 * dispensers and to switch the station between day and night mode. The constructor reads its
 * settings, builds the panel and registers the editor as the petrol service's connection listener.
 * It then loads the dispenser list, or shows the NOT_INITIALIZED state if there is no connection,
 * and only after that registers itself for dispenser state events. From then on, status,
 * sales-queue and server-mode callbacks are copied into TVPetrolDispenser objects kept in a map by
 * dispenser number. Fuel taken from a dispenser is passed to the registered action listener (the
 * receipt side), and each reservation records which listener and receipt line hold that dispenser
 * or queued sale.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import pl.com.galnolix.appbasegui.IUiToolkit.AnswerType;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.petrol.client.IPetrolClientService;
import pl.com.galnolix.petrol.client.IPetrolClientService.PetrolServerMode;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IChangeFuelPrice;
import pl.com.galnolix.petrol.common.IDispenser;
import pl.com.galnolix.petrol.common.IDispenserSalesQueue;
import pl.com.galnolix.petrol.common.IDispenserStatus;
import pl.com.galnolix.petrol.common.IDispenserStatus.DispenserStatus;
import pl.com.galnolix.petrol.common.IFuel;
import pl.com.galnolix.petrol.common.ITank;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.petroldistributors.IPetrolUiToolkit.PetrolControlledOperations;
import pl.com.galnolix.utilities.swing.petroldistributors.IPetrolUiToolkit.SoundType;

/**
 * Single editor instance, created only through getInstance because the constructor is private; the
 * petrol service calls it back as a listener after the constructor registers it.
 */
class TVPetrolDispensersEditor implements IVPetrolDispensersEditor {

    private static final boolean SHOW_BORDERS = false;//Pokazuje obramowanie panelu
    /**
     * Labels for the night/day button. fireServerModeChange picks one per server mode: DAY shows
     * MODE_NIGHT, NIGHT shows MODE_DAY, NOT_INITIALIZED shows MODE_DAYNIGHT and DAY_SALE_QUEUE
     * shows MODE_QUEUE.
     */
    private static final String MODE_DAYNIGHT = "              Tryb dzień/noc";
    private static final String MODE_DAY = "              Włącz DZIEŃ";
    private static final String MODE_NIGHT = "              Włącz NOC";
    private static final String MODE_QUEUE = "              Tryb kolejkowy";
    /**
     * Read from parameter VPWarningTime (default 600) and passed unchanged to every
     * TVPetrolDispenser created here, for main dispensers and sales-queue elements alike.
     */
    private final int cfgWarningTime;//Czas ostrzegania przekazywany do dystrybutorów
    /**
     * Comes from the pAlsoForReceiptOutput constructor argument, not from configuration, and is
     * passed to every TVPetrolDispenser.
     */
    private final boolean cfgFocusable;//Wskazuje czy okno dystrybutora może przyjąć focus
    /**
     * Percentage from LBtnHeightScaleFactor (default 100). At 100 the icons are left as loaded;
     * any other value rescales icon heights in setBtnProperties, e.g. 80 turns a 50 px icon into
     * 40 px.
     */
    private final int cfgLBtnHeightScaleFactor;//Procent skalowania wysokości ikon przycisków
    /**
     * The two sound flags come from PlaySndTankStart and PlaySndTankEnd (both default false) and
     * are checked only in playSoundIfChanged.
     */
    private final boolean cfgPlayTankStart;
    private final boolean cfgPlayTankEnd;
    /**
     * distPanel holds only the dispenser buttons and is rebuilt by refreshDistributorsList.
     * mainPanel wraps it together with the control buttons and is what getJPanel returns.
     */
    private final JPanel distPanel;
    private final JPanel mainPanel;
    /**
     * These fields are package-private so that other classes in this package that are handed this
     * editor can reach the service, toolkit, POS number and log.
     */
    final IPetrolClientService petrolService; //referencja do biblioteki dostępu do PetrolServera
    final IPetrolUiToolkit uiToolkit;
    final String posNo;
    final IEventJournal log;
    /**
     * Receipt-side listener set through setPetrolActionListener. While it is null, petrolAddItem
     * adds no receipt line and the authorization calls are only logged. petrolCancelItem compares
     * reservations against it by reference.
     */
    private IPetrolActionListener dispenserListener = null;
    //lista do przechowywania dystrybutorów - potrzebna do przechowywania odwołań do listenerów
    private final HashMap<Integer, TVPetrolDispenser> dispensers = new HashMap<Integer, TVPetrolDispenser>();
    //singleton
    private static TVPetrolDispensersEditor instance = null;

    //blokowanie nalewania
    private final JToggleButton btnLock;
    /**
     * Lock and Unlock are toggles that only select a mode; their state is read back through
     * isBtnLockDispenserPressed and isBtnUnlockDispenserPressed.
     */
    private final JToggleButton btnUnlock;
    //blokowanie/odblokowanie wszystkich dystrybutorów
    private final JButton btnLockAll;
    /**
     * Lock-all and unlock-all are plain buttons that act at once, after confirmation, on every
     * dispenser through the service.
     */
    private final JButton btnUnlockAll;
    //włączenie trybu dnia/nocy
    private final JButton btnNightDay;

    /**
     * Private so that getInstance stays the only way to build the editor. The order of steps
     * matters: configuration fields are assigned before setBtnProperties reads the scale factor,
     * and the dispenser map is filled before the dispenser state listener is registered.
     */
    private TVPetrolDispensersEditor(IPetrolClientService aPetrolService,
            IPetrolUiToolkit aUiToolkit, IEventJournal aEventJournal,
            ISIngleSectionConfigParams aPetrolSystemParams, boolean pAlsoForReceiptOutput, String aPosNo) {
        super();
        petrolService = aPetrolService;
        uiToolkit = aUiToolkit;
        posNo = aPosNo;
        // Events from this editor go to a journal wrapper created with type "PLE" around the
        // supplied journal.
        log = EventJournalFactory.createTypeDependentEventJournal("PLE", aEventJournal);
        cfgWarningTime = aPetrolSystemParams.readParamAsIntWithDefault("VPWarningTime", 600);
        cfgFocusable = pAlsoForReceiptOutput;
        // This has to be assigned before the setBtnProperties calls below, because they read it to
        // scale the icons.
        cfgLBtnHeightScaleFactor = aPetrolSystemParams.readParamAsIntWithDefault("LBtnHeightScaleFactor", 100);
        cfgPlayTankStart = aPetrolSystemParams.readParamAsBooleanWithDefault("PlaySndTankStart", false);
        cfgPlayTankEnd = aPetrolSystemParams.readParamAsBooleanWithDefault("PlaySndTankEnd", false);

        //panel przycisków
        JPanel pButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 4));
        // Every control is created before any is laid out or configured, because all five are
        // final fields.
        btnLock = new JToggleButton();
        btnUnlock = new JToggleButton();
        btnLockAll = new JButton();
        btnUnlockAll = new JButton();
        btnNightDay = new JButton();

        pButtonPanel.add(btnLock);
        pButtonPanel.add(btnUnlock);
        pButtonPanel.add(btnLockAll);
        pButtonPanel.add(btnUnlockAll);
        pButtonPanel.add(btnNightDay);

        // Each button gets a normal icon and a selected/pressed icon from the package resource
        // folder, with its label placed over the lower part of the icon.
        setBtnProperties(btnLock, "zablokuj_dystrybutor.png", "zablokuj_dystrybutor_c.png", "              Zablokuj");
        setBtnProperties(btnUnlock, "odblokuj_dystrybutor.png", "odblokuj_dystrybutor_c.png", "              Odblokuj");
        setBtnProperties(btnLockAll, "zablokuj_wszystkie.png", "zablokuj_wszystkie_c.png", "                     Zablokuj wsz.");
        setBtnProperties(btnUnlockAll, "odblokuj_wszystkie.png", "odblokuj_wszystkie_c.png", "                     Odblokuj wsz.");
        setBtnProperties(btnNightDay, "tryb_nocdzien.png", "tryb_nocdzien_c.png", MODE_DAYNIGHT);

        // Starts disabled. Only fireServerModeChange enables it, for the DAY and NIGHT modes.
        btnNightDay.setEnabled(false);

        // Confirmation, permission and the service call all happen in lockAllDispensers; the
        // listener only forwards the click.
        btnLockAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                lockAllDispensers();
            }
        });

        btnUnlockAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                unlockAllDispensers();
            }
        });

        // Lock and Unlock behave as mutually exclusive toggles. Selecting one clears the other,
        // and clearing the selected one leaves both off.
        btnLock.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JToggleButton btn = (JToggleButton) e.getSource();
                if (btn.isSelected()) {
                    unselectAllButtonsExcept(btn);
                }
            }
        });

        btnUnlock.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JToggleButton btn = (JToggleButton) e.getSource();
                if (btn.isSelected()) {
                    unselectAllButtonsExcept(btn);
                }
            }
        });

        // The permission check comes first, then the current mode is read from the service. DAY
        // asks to switch to NIGHT, and every other mode asks to switch to DAY. The button label is
        // not changed here; it follows fireServerModeChange.
        btnNightDay.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    if (uiToolkit.isPetrolOperationAllowed(
                            PetrolControlledOperations.ChangeDayNightMode, "Zmiana trybu pracy stacji DZIENNY/NOCNY")) {
                        if (petrolService.getPetrolServerMode() == PetrolServerMode.DAY) {
                            if (uiToolkit.showQuestion(
                                    "Uwaga!", "Czy na pewno chcesz zmienić tryb pracy stacji na NOCNY?")
                                    == AnswerType.YES) {
                                petrolService.changePetrolServerMode(PetrolServerMode.NIGHT);
                            }
                        } else {
                            if (uiToolkit.showQuestion(
                                    "Uwaga!", "Czy na pewno chcesz zmienić tryb pracy stacji na DZIENNY?")
                                    == AnswerType.YES) {
                                petrolService.changePetrolServerMode(PetrolServerMode.DAY);
                            }
                        }
                    }
                } catch (EPetrolUdrServer ex) {
                    uiToolkit.showErrorMessage("Nie można zmienić trybu", ex.getMessage());
                }
            }
        });

        //panel dystrybutorów
        distPanel = new JPanel(new TVPetrolLayout());

        //jeden z użytych paneli powinien mieć obramowanie
        TitledBorder pBorder = BorderFactory.createTitledBorder("Dystrybutory");
        // No gaps between the dispenser area and the button row.
        final int pMargin = 0;
        mainPanel = new JPanel(new BorderLayout(pMargin, pMargin));
        mainPanel.add(distPanel, BorderLayout.CENTER);
        mainPanel.add(pButtonPanel, BorderLayout.SOUTH);
        // The titled border goes on the outer panel, so it frames the dispenser buttons and the
        // control row together.
        mainPanel.setBorder(pBorder);

        //zarejestrowanie listenera zmiany stanu połączenia z usługą petrol serwer
        petrolService.setConnectionStateListener(this);

        //jeśli jest połączenie z petrolserwerem, wczytać listę dystrybutorów
        if (petrolService.getConnectionStatus()) {
            // With a connection, the dispensers are loaded and shown, but the button states stay
            // as built here (night/day disabled, the others enabled) until the service reports a
            // mode through fireServerModeChange.
            refreshDistributorsList();
        } else {
            // Without a connection, every control is disabled until a server mode is reported.
            fireServerModeChange(PetrolServerMode.NOT_INITIALIZED);
        }
        //zarejestrowanie listenera zmian stanu dystrybutora
        petrolService.setDispenserStateListener(this);
    }

    /**
     * Ustawia parametry graficzne przycisków
     *
     * @param btn przycisk
     * @param icon nazwa pliku ikony
     * @param selIcon nazwa pliku ikony zaznaczonej
     * @param text tekst przycisku
     */
    private void setBtnProperties(AbstractButton btn, String icon, String selIcon, String text) {
        // Icons are loaded as classpath resources next to this class, so the file names passed in
        // must exist in that package folder.
        final String PATH = "/pl/com/galnolix/utilities/swing/petroldistributors/";
        ImageIcon pIcon = new ImageIcon(TVPetrolDispensersEditor.class.getResource(PATH + icon));
        ImageIcon pIconSelected = new ImageIcon(TVPetrolDispensersEditor.class.getResource(PATH + selIcon));

        //skalowanie ikon
        if (cfgLBtnHeightScaleFactor != 100) {
            // The new height comes from the selected icon, and both icons get that height while
            // keeping their widths. For example, a 60 px icon at factor 150 gives 60*150/100 = 90
            // px.
            int pNewY = pIconSelected.getIconHeight() * cfgLBtnHeightScaleFactor / 100;
            pIcon = new ImageIcon(pIcon.getImage().getScaledInstance(pIcon.getIconWidth(), pNewY, Image.SCALE_DEFAULT));
            pIconSelected = new ImageIcon(pIconSelected.getImage().getScaledInstance(pIconSelected.getIconWidth(), pNewY, Image.SCALE_DEFAULT));
        }

        // Measured after any scaling, so the text offset below matches the icon that is actually
        // shown.
        int pIconHeight = pIconSelected.getIconHeight();
        int pFontSize = btn.getFont().getSize();

        btn.setIcon(pIcon);
        btn.setSelectedIcon(pIconSelected);
        btn.setPressedIcon(pIconSelected);
        //żeby wykorzystać całą przestrzeń przycisku
        btn.setMargin(new Insets(0, 0, 0, 0));
        btn.setText(text);
        //tekst pod ikoną, wycentrowany poziomo; ujemny odstęp nasuwa go na ikonę
        btn.setVerticalTextPosition(SwingConstants.BOTTOM);
        btn.setHorizontalTextPosition(SwingConstants.CENTER);
        // A negative gap pulls the bottom-placed text up over the icon. With a 90 px icon and a 12
        // pt font, the gap is -(45 + 6 + 3) = -54.
        btn.setIconTextGap(-1 * (((pIconHeight / 2) + (pFontSize / 2) + 3)));
        // With no border and no filled content area, only the icon and the text are drawn, so the
        // button looks like its image.
        btn.setBorderPainted(false);
        btn.setBorder(null);
        btn.setContentAreaFilled(false);
    }

    /**
     * Metoda służąca do pobrania instancji singletona.
     */
    static TVPetrolDispensersEditor getInstance(
            IPetrolClientService aPetrolService,
            IPetrolUiToolkit aUiToolkit,
            IEventJournal aEventLog,
            ISIngleSectionConfigParams aPetrolSystemParams,
            boolean pAlsoForReceiptOutput,
            String aPosNo) {

        // Only the first call builds the editor. The arguments of every later call are ignored and
        // the existing instance is returned.
        if (instance == null) {
            instance = new TVPetrolDispensersEditor(aPetrolService, aUiToolkit, aEventLog,
                    aPetrolSystemParams, pAlsoForReceiptOutput, aPosNo);
        }
        return instance;
    }

    @Override
    public JPanel getJPanel() {
        return mainPanel;
    }

    /**
     * Zwalnia dystrybutory i sprzedaże zarezerwowane przez podanego listenera
     */
    @Override
    public void acceptChanges(IPetrolActionListener aPetrolActionListener) throws EPetrolUdrServer {

        // Errors are collected so that one failing dispenser does not stop the release of the
        // others. Every failure is logged, and only the first is rethrown at the end.
        ArrayList<EPetrolUdrServer> errors = new ArrayList<EPetrolUdrServer>();

        // The main dispenser is freed through freeDispenser when this listener holds it. Queued
        // sales held by it are freed one by one by saleId, and sales with an empty saleId are
        // skipped. Listeners are matched by reference, and a failure inside one dispenser's queue
        // skips the rest of that queue.
        for (TVPetrolDispenser dis : dispensers.values()) {
            try {
                //tryb dzienny, zwolnienie dystrybutora
                if (dis.getReserver() != null) {
                    if (dis.getReserver().receiptEditor == aPetrolActionListener) {
                        petrolService.freeDispenser(dis.dispenserNumber);
                    }
                }
                //tryb kolejkowy, zwolnienie sprzedaży
                for (TVPetrolDispenser d : dis.getSalesQueue()) {
                    if (d.getReserver() != null) {
                        if (d.getReserver().receiptEditor == aPetrolActionListener && d.saleId.length() != 0) {
                            petrolService.sqFreeSale(d.saleId);
                        }
                    }
                }
            } catch (EPetrolUdrServer err) {
                errors.add(err);
                log.logEvent(Level.SEVERE, "Nieudana próba odblokowania dystrybutora nr " + dis.dispenserNumber, err);
            }
        }
        if (errors.size() != 0) {
            //tylko pierwszy błąd
            throw errors.get(0);
        }
    }

    /**
     * Anuluje rezerwacje dystrybutorów dokonane przez podanego listenera
     */
    @Override
    public void cancelChanges(IPetrolActionListener aPetrolActionListener) {

        // Only the local reservations held by the given listener are undone, on main dispensers
        // and queued sales alike; the petrol service is not called.
        for (TVPetrolDispenser dis : dispensers.values()) {
            if (dis.getReserver() != null) {
                if (dis.getReserver().receiptEditor == aPetrolActionListener) {
                    dis.cancelChanges();
                }
            }
            for (TVPetrolDispenser d : dis.getSalesQueue()) {
                if (d.getReserver() != null) {
                    if (d.getReserver().receiptEditor == aPetrolActionListener) {
                        d.cancelChanges();
                    }
                }
            }
        }
    }

    /**
     * Anuluje rezerwację dystrybutora dokonaną przez podanego listenera dla
     * wskazanej linii paragonu
     */
    @Override
    public void cancelChanges(IPetrolActionListener aPetrolActionListener, int lineId) {

        // Matches on both listener identity and receipt line id. A match on a main dispenser ends
        // the whole search. A match in a sales queue ends only that dispenser's queue scan, and
        // the outer loop goes on to the next dispenser.
        for (TVPetrolDispenser dis : dispensers.values()) {
            TReceiptReserver rec = dis.getReserver();
            if (rec != null && rec.receiptEditor == aPetrolActionListener && rec.receiptLineID == lineId) {
                dis.cancelChanges();
                break;
            }
            for (TVPetrolDispenser d : dis.getSalesQueue()) {
                TReceiptReserver rec2 = d.getReserver();
                if (rec2 != null && rec2.receiptEditor == aPetrolActionListener && rec2.receiptLineID == lineId) {
                    d.cancelChanges();
                    break;
                }
            }
        }
    }

    @Override
    public void removePetrolActionListener() {
    }

    /**
     * Rejestruje obiekt nasłuchujący, któremu przekazywane są akcje
     * dystrybutorów
     *
     * @param aActionListener obiekt nasłuchujący
     */
    @Override
    public void setPetrolActionListener(IPetrolActionListener aActionListener) {
        // Replaces any earlier listener. Later fuel items, authorizations and reservations go to
        // this one.
        dispenserListener = aActionListener;
    }

    /**
     * Czyta listę dystrybutorów z PetrolaServera i ją ustanawia
     */
    private synchronized void refreshDistributorsList() {
        // The map is cleared before the server is asked, and dists starts as an empty array, so a
        // failed read leaves both the map and the panel empty rather than stale.
        IDispenser dists[] = new IDispenser[0];
        dispensers.clear();
        try {
            dists = petrolService.getDispensers();
            //Utworzenie listy obiektów dystrybutorów
            for (IDispenser dis : dists) {
                // An empty saleId and the last argument false mark a main dispenser button, as
                // opposed to the sales-queue elements that fireSalesChange creates with a saleId
                // and true.
                dispensers.put(new Integer(dis.getNumber()),
                        new TVPetrolDispenser(dis.getNumber(), "", cfgWarningTime, this, cfgFocusable, log, false));
            }
        } catch (EPetrolUdrServer ex) {
            log.logEvent(Level.SEVERE, ex.getMessage(), ex);
        }
        //wyczyścić widok
        distPanel.removeAll();
        //dodać nowe obiekty do widoku
        for (IDispenser dis : dists) {
            distPanel.add(dispensers.get(new Integer(dis.getNumber())).getJButton());
        }
        // Revalidate and repaint are needed after removeAll/add on a visible panel, or the old
        // buttons stay on screen.
        distPanel.revalidate();
        distPanel.repaint();
    }

    @Override
    public void connectionLost() {
        // The existing objects are kept and only marked ERROR_CONNECT, so the buttons stay in
        // place while the connection is down.
        for (TVPetrolDispenser dis : dispensers.values()) {
            dis.setStatus(IDispenserStatus.DispenserStatus.ERROR_CONNECT);
        }
    }

    @Override
    public void connectionRestored() {
        // Reconnection rebuilds the map from scratch. The TVPetrolDispenser objects that held
        // reservations and sales queues before the drop are no longer used by this editor.
        refreshDistributorsList();
    }

    /**
     * Metoda wywoływana, gdy status dystrybutora się zmienia
     *
     * @param aDisp tablica zmienionych statusów
     */
    @Override
    public void fireStatusChange(IDispenserStatus[] aDisp) {
        // Each reported dispenser number is expected to be in the map already, as loaded by
        // refreshDistributorsList; this loop has no null check, unlike the queue loop in
        // fireSalesChange.
        for (IDispenserStatus disp : aDisp) {

            TVPetrolDispenser dis = dispensers.get(new Integer(disp.getDispenserNumber()));

            //Odpalenie dźwięku
            playSoundIfChanged(dis.getStatus(), disp.getStatus());

            // Quantity, price, value, time, hose, tank and fuel data are copied first, and the
            // status is applied last.
            dis.setFuelQuantity(disp.getFuelAmount());
            dis.setFuelPrice(disp.getFuelPrice());
            dis.setFuelValue(disp.getPayment());
            dis.setTime(disp.getWorkTime());
            dis.setHoseCode(disp.getHoseCode());
            dis.setTankCode(disp.getFuelTankCode());
            dis.setFuelCode(disp.getFuel().getBarcode());

            dis.setFuelName(disp.getFuel().getName(), Color.BLACK);
            dis.setStatus(disp.getStatus());
        }
    }

    /**
     * Uruchamia dźwięk odpowiedni do zmiany stanu
     *
     * @param aOldState poprzedni stan dystrybutora
     * @param aNewState nowy stan dystrybutora
     */
    private void playSoundIfChanged(DispenserStatus aOldState, DispenserStatus aNewState) {

        // Only two transitions make a sound: READY to WORK is the start of filling, and WORK to
        // LOCK or READY is its end. Each also needs its config flag. A repeated notification with
        // an unchanged status plays nothing.
        if (aOldState == DispenserStatus.READY && aNewState == DispenserStatus.WORK) {
            //Początek tankowania
            if (cfgPlayTankStart) {
                uiToolkit.petrolPlaySound(SoundType.st_PetrolTankStart);
            }
        } else if (aOldState == DispenserStatus.WORK && (aNewState == DispenserStatus.LOCK || aNewState == DispenserStatus.READY)) {
            //Koniec tankowania (porzucenie pistoletu)
            if (cfgPlayTankEnd) {
                uiToolkit.petrolPlaySound(SoundType.st_PetrolTankEnd);
            }
        }
    }

    /**
     * Metoda wywoływana, gdy kolejka sprzedaży dystrybutora się zmienia
     *
     * @param aSalesQueue kolejka do zmiany
     */
    @Override
    public void fireSalesChange(IDispenserSalesQueue[] aSalesQueue) {

        //Aktualizacja stanu dystrybutorów na podstawie ostatnich statusów kolejek
        IDispenserStatus latestStatus[] = new IDispenserStatus[aSalesQueue.length];
        // The latest status of each queue is sent through fireStatusChange, so the main dispenser
        // buttons and the sounds update the same way as for plain status events.
        for (int i = 0; i < latestStatus.length; i++) {
            latestStatus[i] = aSalesQueue[i].getLatest();
        }
        this.fireStatusChange(latestStatus);

        // The local queue is reconciled with the incoming one by saleId. For example, local {A, B}
        // and incoming {B, C} gives B updated in place, C added and A removed. Dispenser numbers
        // not in the map are skipped.
        for (int j = 0; j < aSalesQueue.length; j++) {
            TVPetrolDispenser dis = dispensers.get(new Integer(aSalesQueue[j].getDispenserNumber()));
            if (dis != null) {
                //aktualizacja dystrybutorów z wchodzącej kolejki
                for (IDispenserSalesQueue.IDispenserSale sale : aSalesQueue[j].getSale()) {
                    //jeśli w tej tablicy jest coś nowego, brak w dis to utworzyć z tego nowy dystrybutor przez addSalesQueueElement
                    boolean add = true;
                    for (TVPetrolDispenser d : dis.getSalesQueue()) {
                        if (sale.getSaleId().equals(d.saleId)) {
                            //to samo, więc uaktualnić
                            updateTVDispenser(d, sale);
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        //utworzyć nowy element kolejki sprzedaży dystrybutora
                        TVPetrolDispenser d = new TVPetrolDispenser(dis.dispenserNumber, sale.getSaleId(), cfgWarningTime, this, cfgFocusable, log, true);
                        dis.addSalesQueueElement(d);
                    }
                }
                //Z dis usunąć to, czego nie ma w tablicy
                for (TVPetrolDispenser d : dis.getSalesQueue()) {
                    // Removal runs after the additions, so elements added just above are always
                    // found in the incoming list and are kept.
                    boolean del = true;
                    for (IDispenserSalesQueue.IDispenserSale sale : aSalesQueue[j].getSale()) {
                        if (sale.getSaleId().equals(d.saleId)) {
                            //to samo, więc nie kasować
                            del = false;
                            break;
                        }
                    }
                    if (del) {
                        dis.removeSalesQueueElement(d);
                    }
                }
            }
        }
    }

    /**
     * Aktualizuje wskazany obiekt TVDispenser na podstawie IDispenserSale
     *
     * @param aDis aktualizowany dystrybutor
     * @param aSale dane sprzedaży
     */
    private void updateTVDispenser(TVPetrolDispenser aDis, IDispenserSalesQueue.IDispenserSale aSale) {
        // Unlike the status path, the price comes from the sale's fuel definition, and the time is
        // the sale start in seconds rather than the work time.
        aDis.setFuelQuantity(aSale.getFuelAmount());
        aDis.setFuelPrice(aSale.getFuel().getPrice());
        aDis.setFuelValue(aSale.getPayment());
        aDis.setTime(aSale.getSaleStartInSec());
        aDis.setHoseCode(aSale.getHoseCode());
        aDis.setTankCode(aSale.getFuelTankCode());
        aDis.setFuelCode(aSale.getFuel().getBarcode());
        aDis.setFuelName(aSale.getFuel().getName(), Color.BLACK);
        aDis.setStatus(aSale.getStatus());
    }

    /**
     * Metoda wywoływana, gdy zmienia się tryb pracy serwera (dzień, noc,
     * kolejkowy)
     */
    @Override
    public void fireServerModeChange(PetrolServerMode aMode) {
        // In NIGHT, lock-all and unlock-all are off while single lock and unlock stay available.
        // In DAY_SALE_QUEUE the mode button is disabled and shows the queue label. In
        // NOT_INITIALIZED everything is disabled.
        switch (aMode) {
            case DAY:
                btnLock.setEnabled(true);
                btnUnlock.setEnabled(true);
                btnLockAll.setEnabled(true);
                btnUnlockAll.setEnabled(true);

                btnNightDay.setEnabled(true);
                btnNightDay.setText(MODE_NIGHT);
                break;
            case NIGHT:
                btnLock.setEnabled(true);
                btnUnlock.setEnabled(true);
                btnLockAll.setEnabled(false);
                btnUnlockAll.setEnabled(false);

                btnNightDay.setEnabled(true);
                btnNightDay.setText(MODE_DAY);
                break;
            case NOT_INITIALIZED:
                btnLock.setEnabled(false);
                btnUnlock.setEnabled(false);
                btnLockAll.setEnabled(false);
                btnUnlockAll.setEnabled(false);

                btnNightDay.setEnabled(false);
                btnNightDay.setText(MODE_DAYNIGHT);
                break;
            case DAY_SALE_QUEUE:
                btnLock.setEnabled(true);
                btnUnlock.setEnabled(true);
                btnLockAll.setEnabled(true);
                btnUnlockAll.setEnabled(true);

                btnNightDay.setEnabled(false);
                btnNightDay.setText(MODE_QUEUE);
                break;
            default:
                // Any other mode value leaves the buttons unchanged and only shows an error
                // dialog.
                uiToolkit.showErrorMessage("Błąd programisty", "Nieznany tryb pracy: " + aMode.toString());
        }
    }

    @Override
    public boolean canTakeFocus() {
        // Returns true whatever cfgFocusable says; that flag only reaches the dispenser buttons.
        return true;
    }

    @Override
    public void setFocusListener(FocusListener aFocusListener) {
        // A null listener removes every focus listener on the panel, including ones registered
        // elsewhere, not just the last one added here.
        if (aFocusListener == null) {
            //null wyrejestrowuje wszystkie focusListenery panelu
            for (FocusListener f : mainPanel.getFocusListeners()) {
                mainPanel.removeFocusListener(f);
            }
        } else {
            mainPanel.addFocusListener(aFocusListener);
        }
    }

    @Override
    public void takeFocus() {
        // Deferred to the event dispatch thread. Component 0 of mainPanel is distPanel, because it
        // was added before the button row.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (mainPanel.getComponentCount() != 0) {
                    mainPanel.getComponent(0).requestFocusInWindow();
                }
            }
        });
    }

    /**
     * Zwraca wirtualne klawisze obsługiwane przez edytor dystrybutorów
     *
     * @return tablica obsługiwanych klawiszy
     * @see IVirtualKey
     */
    @Override
    public IVirtualKey[] getUsedKeyCodes() {
        // The order is 30 dispenser keys followed by the lock, unlock, lock-all, unlock-all and
        // day/night keys. processKeyEvent matches these by key name.
        return new IVirtualKey[]{
            TCommonVirtualKeys.Petrol_Dispenser_01,
            TCommonVirtualKeys.Petrol_Dispenser_02,
            TCommonVirtualKeys.Petrol_Dispenser_03,
            TCommonVirtualKeys.Petrol_Dispenser_04,
            TCommonVirtualKeys.Petrol_Dispenser_05,
            TCommonVirtualKeys.Petrol_Dispenser_06,
            TCommonVirtualKeys.Petrol_Dispenser_07,
            TCommonVirtualKeys.Petrol_Dispenser_08,
            TCommonVirtualKeys.Petrol_Dispenser_09,
            TCommonVirtualKeys.Petrol_Dispenser_10,
            TCommonVirtualKeys.Petrol_Dispenser_11,
            TCommonVirtualKeys.Petrol_Dispenser_12,
            TCommonVirtualKeys.Petrol_Dispenser_13,
            TCommonVirtualKeys.Petrol_Dispenser_14,
            TCommonVirtualKeys.Petrol_Dispenser_15,
            TCommonVirtualKeys.Petrol_Dispenser_16,
            TCommonVirtualKeys.Petrol_Dispenser_17,
            TCommonVirtualKeys.Petrol_Dispenser_18,
            TCommonVirtualKeys.Petrol_Dispenser_19,
            TCommonVirtualKeys.Petrol_Dispenser_20,
            TCommonVirtualKeys.Petrol_Dispenser_21,
            TCommonVirtualKeys.Petrol_Dispenser_22,
            TCommonVirtualKeys.Petrol_Dispenser_23,
            TCommonVirtualKeys.Petrol_Dispenser_24,
            TCommonVirtualKeys.Petrol_Dispenser_25,
            TCommonVirtualKeys.Petrol_Dispenser_26,
            TCommonVirtualKeys.Petrol_Dispenser_27,
            TCommonVirtualKeys.Petrol_Dispenser_28,
            TCommonVirtualKeys.Petrol_Dispenser_29,
            TCommonVirtualKeys.Petrol_Dispenser_30,
            TCommonVirtualKeys.Petrol_LockDispenser,
            TCommonVirtualKeys.Petrol_UnlockDispenser,
            TCommonVirtualKeys.Petrol_LockAllDispensers,
            TCommonVirtualKeys.Petrol_UnlockAllDispensers,
            TCommonVirtualKeys.Petrol_DayNight
        };
    }

    @Override
    public void processKeyEvent(IVirtualKey aKey, KeyEvent aEvent) {
        IVirtualKey key = aKey;
        // Dispenser keys are matched by the two-digit name; for example, 7 gives
        // "Petrol_Dispenser_07" and looks up the map entry for dispenser 7. A number with no
        // loaded dispenser is ignored. Control keys go through doClick, so a disabled button does
        // not react to its key either.
        if (key.getKeyName().startsWith("Petrol_Dispenser_")) {
            for (int i = 1; i <= 30; i++) {
                String text = String.format("Petrol_Dispenser_%02d", i);
                if (key.getKeyName().equals(text)) {
                    TVPetrolDispenser btn = dispensers.get(i);
                    if (btn != null) {
                        btn.getJButton().doClick();
                    }
                    return;
                }
            }
        } else if (key.getKeyName().equals("Petrol_LockDispenser")) {
            btnLock.doClick();
        } else if (key.getKeyName().equals("Petrol_UnlockDispenser")) {
            btnUnlock.doClick();
        } else if (key.getKeyName().equals("Petrol_LockAllDispensers")) {
            btnLockAll.doClick();
        } else if (key.getKeyName().equals("Petrol_UnlockAllDispensers")) {
            btnUnlockAll.doClick();
        } else if (key.getKeyName().equals("Petrol_DayNight")) {
            btnNightDay.doClick();
        }
    }

    /**
     * Zwraca listę paliw odczytaną z Petrol Server
     *
     * @return tablica paliw
     */
    @Override
    public IPetrolFuel[] getFuels() throws EVPetrolException {
        try {
            // Each server fuel becomes a TPetrolFuel with barcode, name and price, in server
            // order. Server failures are rethrown as EVPetrolException.
            ArrayList<TPetrolFuel> fuels = new ArrayList<TPetrolFuel>();
            for (IFuel fuel : petrolService.getFuels()) {
                fuels.add(new TPetrolFuel(fuel.getBarcode(), fuel.getName(), fuel.getPrice()));
            }
            return fuels.toArray(new IPetrolFuel[fuels.size()]);
        } catch (EPetrolUdrServer e) {
            throw new EVPetrolException("Nie można odczytać listy paliw z Petrol Server.", e);
        }
    }

    /**
     * Metoda ustawiania cen dla paliw
     *
     * @param aPetrolFuels definicja paliw do ustawienia
     * @param aShowInfoMsg czy pokazać komunikat z wynikiem
     */
    @Override
    public void setFuelPrices(IPetrolFuel[] aPetrolFuels, boolean aShowInfoMsg) throws EPetrolUdrServer {
        ArrayList<IChangeFuelPrice> indelible = new ArrayList<IChangeFuelPrice>();
        for (IPetrolFuel fuel : aPetrolFuels) {
            // Every requested fuel is logged with its new price, and " (ZMIANA z ...)" is appended
            // only when the old price differs from the new one.
            String s = String.format("Programowanie ceny paliwa %s - %szł", fuel.getName(), fuel.getNewPrice().toStringFormatted("0.00"));
            if (fuel.getOldPrice().compareTo(fuel.getNewPrice()) != 0) {
                s += String.format(" (ZMIANA z %s)", fuel.getOldPrice().toStringFormatted("0.00"));
            }

            log.logEvent(Level.INFO, s);
            // The service returns the hoses where the new price could not be set, and they are
            // collected across all fuels. A server exception stops the loop, and fuels already
            // sent keep their new prices.
            for (IChangeFuelPrice rec : petrolService.fuelPriceChange(fuel.getBarcode(), fuel.getNewPrice())) {
                indelible.add(rec);
            }
        }
        // An empty input array also takes this success path.
        if (indelible.size() == 0) {
            String s = "Programowanie cen przebiegło poprawnie.";
            log.logEvent(Level.WARNING, s);
            if (aShowInfoMsg) {
                uiToolkit.showInfoMessage("", s);
            }
        } else {
            StringBuilder s = new StringBuilder("Nie udało się zaprogramować ceny na wężach: ");
            for (IChangeFuelPrice rec : indelible) {
                // Failed hoses are listed as dispenser-hose pairs. For example, dispenser 3 hose 2
                // and dispenser 12 hose 1 give "03-2, 12-1" once the trailing separator is removed
                // below.
                s.append(String.format("%02d-%d, ", rec.getDispenserNumber(), rec.getHoseNumber()));
            }
            if (s.toString().endsWith(", ")) {
                s.delete(s.length() - 2, s.length());
            }
            log.logEvent(Level.WARNING, s.toString());
            if (aShowInfoMsg) {
                uiToolkit.showErrorMessage("Problem z aktualizacją", s.toString());
            }
        }
    }

    @Override
    public IDispenser[] getDispensers() throws EVPetrolException {
        try {
            // Straight pass-through to the service; only the exception type is changed, keeping
            // the message.
            return petrolService.getDispensers();
        } catch (EPetrolUdrServer e) {
            throw new EVPetrolException(e.getMessage(), e);
        }
    }

    @Override
    public ITank[] getTanks() throws EVPetrolException {
        try {
            return petrolService.getTanks();
        } catch (EPetrolUdrServer e) {
            throw new EVPetrolException(e.getMessage(), e);
        }
    }

    private void lockAllDispensers() {
        // Confirmation is asked before the permission check here, the reverse of the
        // single-dispenser lock.
        if (uiToolkit.showQuestion("Niebezpieczna operacja!",
                "Czy na pewno chcesz zablokować wszystkie wolne dystrybutory?") == AnswerType.YES) {
            if (uiToolkit.isPetrolOperationAllowed(PetrolControlledOperations.ForceLockReadyDispenser, "Zablokowanie wszystkich wolnych dystrybutorów")) {
                try {
                    petrolService.forceLockAllDispenser();
                } catch (EPetrolUdrServer e) {
                    uiToolkit.showErrorMessage("Zablokowanie wolnych dystrybutorów", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Same order as lockAllDispensers, with its own permission type and a single service call for
     * all locked dispensers.
     */
    private void unlockAllDispensers() {
        if (uiToolkit.showQuestion("Niebezpieczna operacja!",
                "Czy na pewno chcesz odblokować wszystkie zablokowane dystrybutory?") == AnswerType.YES) {
            if (uiToolkit.isPetrolOperationAllowed(PetrolControlledOperations.ForceUnlockDispenser, "Odblokowanie wszystkich zablokowanych dystrybutorów")) {
                try {
                    petrolService.forceUnlockAllDispenser();
                } catch (EPetrolUdrServer e) {
                    uiToolkit.showErrorMessage("Odblokowanie wszystkich dystrybutorów", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Odznacza przyciski blokowania i odblokowania poza wskazanym
     */
    void unselectAllButtonsExcept(JToggleButton aButton) {
        // Passing null clears both toggles.
        if (btnLock != aButton) {
            btnLock.setSelected(false);
        }
        if (btnUnlock != aButton) {
            btnUnlock.setSelected(false);
        }
    }

    /**
     * Blokuje wolny lub tankujący dystrybutor po potwierdzeniu operacji
     *
     * @param aDispNum numer dystrybutora
     * @param stat bieżący stan dystrybutora
     */
    void lockDispenser(int aDispNum, DispenserStatus stat) {
        // Only READY and WORK can be locked; any other status does nothing. READY needs the
        // ForceLockReadyDispenser permission, and WORK needs ForceLockWorkingDispenser with a
        // warning that filling stops. The flag is set only after both the permission and the YES
        // answer.
        boolean forceUnlock = false;
        if (stat == DispenserStatus.WORK || stat == DispenserStatus.READY) {
            if (stat == DispenserStatus.READY) {
                if (uiToolkit.isPetrolOperationAllowed(PetrolControlledOperations.ForceLockReadyDispenser,
                        "Zablokowanie dystrybutora nr " + String.valueOf(aDispNum))) {
                    if (uiToolkit.showQuestion("Potwierdź operację",
                            "Czy na pewno chcesz zablokować ten dystrybutor?") == AnswerType.YES) {
                        forceUnlock = true;
                    }
                }
            }
            if (stat == DispenserStatus.WORK) {
                if (uiToolkit.isPetrolOperationAllowed(PetrolControlledOperations.ForceLockWorkingDispenser,
                        "Zablokowanie TANKUJĄCEGO dystrybutora nr " + String.valueOf(aDispNum))) {
                    if (uiToolkit.showQuestion("Niebezpieczna operacja!",
                            "Nalewanie zostanie przerwane!\n\nCzy na pewno chcesz ZABLOKOWAĆ TANKUJĄCY DYSTRYBUTOR?") == AnswerType.YES) {
                        forceUnlock = true;
                    }
                }
            }
            if (forceUnlock == true) {
                try {
                    petrolService.forceLockDispenser(aDispNum);
                } catch (EPetrolUdrServer ex) {
                    uiToolkit.showErrorMessage("Wystąpił problem podczas blokowania dystrybutora", ex.getMessage(), ex);
                }
            }
        }
    }

    /**
     * Odblokowuje zatankowany lub zablokowany dystrybutor po potwierdzeniu
     * operacji
     *
     * @param aDispNum numer dystrybutora
     * @param stat bieżący stan dystrybutora
     */
    void unlockDispenser(int aDispNum, DispenserStatus stat) {
        // Two separate paths. LOCK, a filled dispenser, is released through freeDispenser after
        // registering an authorization. FORCE_LOCK is released through forceUnlockDispenser. The
        // flag tested at the end is set only on the FORCE_LOCK path.
        boolean forceUnlock = false;
        if (stat == DispenserStatus.LOCK) {
            if (uiToolkit.isPetrolOperationAllowed(PetrolControlledOperations.FreeDispenser,
                    "Odblokowanie ZATANKOWANEGO dystrybutora nr " + String.valueOf(aDispNum))) {
                if (uiToolkit.showQuestion("Niebezpieczna operacja!",
                        "Zatankowana kwota zostanie skasowana, a dystrybutor odblokowany!\n\nCzy chcesz ODBLOKOWAĆ ZATANKOWANY DYSRTYBUTOR bez rejestrowania kwoty na paragonie?")
                        == AnswerType.YES) {
                    // Values come from the main dispenser entry in the map and are written to the
                    // log before any service call.
                    TVPetrolDispenser tpd = dispensers.get(aDispNum);
                    String th = String.format("Forsowne odblokowanie zatankowanego dystrybutora nr %d, (%s %sl. x %szł. = %szł.)",
                            aDispNum, tpd.getFuelName(),
                            tpd.getFuelQuantity().toStringFormatted("0.00"),
                            tpd.getFuelPrice().toStringFormatted("0.00"),
                            tpd.getFuelValue().toStringFormatted("0.00"));
                    log.logEvent(Level.WARNING, th);
                    try {
                        //1. Próba zarejestrowania operacji autoryzacji dystrybutora
                        try {
                            if (dispenserListener != null) {
                                // The unit price sent with the authorization is value divided by
                                // quantity to two decimals; for example, 100.00 / 20.00 = 5.00.
                                dispenserListener.petrolAddItemAuthorize(aDispNum,
                                        tpd.getHoseCode(), tpd.getTankCode(), tpd.getFuelCode(),
                                        tpd.getFuelQuantity(), tpd.getFuelValue(), tpd.getFuelValue().divideStd(tpd.getFuelQuantity(), 2));
                            } else {
                                log.logEvent(Level.WARNING, "Nie zarejestrowano autoryzacji dystrybutora, ponieważ dispenserListener==null");
                            }
                            //2. Odblokowanie dystrybutora
                            petrolService.freeDispenser(aDispNum);
                        } catch (EVPetrolException e) {
                            log.logEvent(Level.WARNING, e.getMessage());
                            uiToolkit.showErrorMessage("Nie można zarejestrować operacji odblokowania dystrybutora",
                                    e.getMessage(), e);
                            //użytkownik może mimo błędu odblokować dystrybutor
                            if (uiToolkit.showQuestion("Niebezpieczna operacja!",
                                    "Nie można zarejestrować operacji odblokowania dystrybutora w bazie programu.\n\nCzy mimo to ODBLOKOWAĆ dystrybutor?") == AnswerType.YES) {
                                log.logEvent(Level.WARNING, "");
                                petrolService.freeDispenser(aDispNum);
                            }
                        }
                    } catch (EPetrolUdrServer ex) {
                        uiToolkit.showErrorMessage("Problem z odblokowaniem dystrybutora", ex.getMessage(), ex);
                    }
                }
            }
        }
        if (stat == DispenserStatus.FORCE_LOCK) {
            if (uiToolkit.isPetrolOperationAllowed(PetrolControlledOperations.ForceUnlockDispenser,
                    "Odblokowanie dystrybutora nr " + String.valueOf(aDispNum))) {
                if (uiToolkit.showQuestion("Potwierdź operację",
                        "Czy na pewno chcesz odblokować ten dystrybutor?") == AnswerType.YES) {
                    forceUnlock = true;
                }
            }
        }
        if (forceUnlock == true) {
            try {
                petrolService.forceUnlockDispenser(aDispNum);
            } catch (EPetrolUdrServer ex) {
                uiToolkit.showErrorMessage("Problem z odblokowaniem dystrybutora", ex.getMessage(), ex);
            }
        }
    }

    /**
     * Usuwa sprzedaż z kolejki dystrybutora po potwierdzeniu operacji
     *
     * @param aTVDispenser element kolejki sprzedaży
     */
    void unlockSale(TVPetrolDispenser aTVDispenser) {
        // The queued-sale version of releasing a LOCK dispenser. It uses the element's own values
        // and releases with sqFreeSale on its saleId instead of freeDispenser on the number.
        if (uiToolkit.isPetrolOperationAllowed(PetrolControlledOperations.FreeDispenser,
                "Odblokowanie ZATANKOWANEGO dystrybutora nr " + String.valueOf(aTVDispenser.dispenserNumber))) {
            if (uiToolkit.showQuestion("Niebezpieczna operacja!",
                    "Autoryzacja dystrybutora w trybie kolejkowym!\n\nCzy chcesz USUNĄĆ TANKOWANIE Z LISTY bez rejestrowania kwoty na paragonie?")
                    == AnswerType.YES) {
                TVPetrolDispenser tpd = aTVDispenser;
                String th = String.format("Forsowne odblokowanie zatankowanego dystrybutora nr %d (tryb kolejkowy), (%s %sl. x %szł. = %szł.)",
                        aTVDispenser.dispenserNumber, tpd.getFuelName(),
                        tpd.getFuelQuantity().toStringFormatted("0.00"),
                        tpd.getFuelPrice().toStringFormatted("0.00"),
                        tpd.getFuelValue().toStringFormatted("0.00"));
                log.logEvent(Level.WARNING, th);
                try {
                    //1. Próba zarejestrowania operacji autoryzacji dystrybutora
                    try {
                        if (dispenserListener != null) {
                            dispenserListener.petrolAddItemAuthorize(aTVDispenser.dispenserNumber,
                                    tpd.getHoseCode(), tpd.getTankCode(), tpd.getFuelCode(),
                                    tpd.getFuelQuantity(), tpd.getFuelValue(), tpd.getFuelValue().divideStd(tpd.getFuelQuantity(), 2));
                        } else {
                            log.logEvent(Level.WARNING, "Nie zarejestrowano autoryzacji dystrybutora, ponieważ dispenserListener==null");
                        }
                        //2. Zwolnienie sprzedaży
                        petrolService.sqFreeSale(aTVDispenser.saleId);
                    } catch (EVPetrolException e) {
                        log.logEvent(Level.WARNING, e.getMessage());
                        uiToolkit.showErrorMessage("Nie można zarejestrować autoryzacji dystrybutora (tryb kolejkowy)",
                                e.getMessage(), e);
                        //użytkownik może mimo błędu usunąć sprzedaż z listy
                        if (uiToolkit.showQuestion("Niebezpieczna operacja!",
                                "Nie można zarejestrować operacji autoryzacji dystrybutora w bazie programu.\n\nCzy mimo to usunąć tę sprzedaz z listy tankowań?") == AnswerType.YES) {
                            log.logEvent(Level.WARNING, "");
                            petrolService.sqFreeSale(aTVDispenser.saleId);
                        }
                    }
                } catch (EPetrolUdrServer e) {
                    uiToolkit.showErrorMessage("Problem z autoryzacją dystrybutora", e.getMessage(), e);
                }
            }
        }
    }

    /**
     * These expose the toggle state to other classes in this package.
     */
    boolean isBtnLockDispenserPressed() {
        return btnLock.isSelected();
    }

    boolean isBtnUnlockDispenserPressed() {
        return btnUnlock.isSelected();
    }

    void petrolAddItem(TVPetrolDispenser aTvPetrolDispenser) throws EVPetrolException {
        // Values are read once so that the zero check, the receipt line and the log all use the
        // same snapshot.
        final int dispNo = aTvPetrolDispenser.dispenserNumber;
        final String lockSaleID = aTvPetrolDispenser.saleId;
        final String hoseCode = aTvPetrolDispenser.getHoseCode();
        final String fuelTankCode = aTvPetrolDispenser.getTankCode();
        final String fuelCode = aTvPetrolDispenser.getFuelCode();
        final INumber qty = aTvPetrolDispenser.getFuelQuantity();
        final INumber val = aTvPetrolDispenser.getFuelValue();
        final INumber pr = aTvPetrolDispenser.getFuelPrice();

        log.logEvent(Level.FINE, "Naciśnięto klawisz dystrybutora, a na nim: " + qty + "ltr. x " + pr + "zl = " + val + "zl");
        //zerowe tankowanie - zwolnić dystrybutor bez dodawania pozycji na paragon
        if (qty.isZero() || val.isZero()) {
            uiToolkit.showErrorMessage("",
                    "Zerowa wartość na dystrybutorze. Dystrybutor został zwolniony bez wciągania paliwa na paragon.");
            try {
                if (lockSaleID.length() == 0) {
                    petrolService.freeDispenser(dispNo);
                } else {
                    petrolService.sqFreeSale(lockSaleID);
                }

            } catch (EPetrolUdrServer e) {
                log.logEvent(Level.WARNING,
                        "Błąd podczas zwalniania dystrybutora z zerową wartością zatankowaną",
                        e);
            }
            return;
        }
        // With no listener nothing is added and no reservation is made. An exception from the
        // listener's petrolAddItem propagates to the caller.
        if (dispenserListener != null) {
            //wyznaczenie ceny z wartości i ilości tankowania
            INumber uPrice = pr.isZero() ? val.divideStd(qty, 2) : pr;
            int ln = dispenserListener.petrolAddItem(dispNo, hoseCode, fuelTankCode, fuelCode, qty, val, uPrice);
            // The reservation pairs the listener with the receipt line number it returned, which
            // the cancel and accept methods match on later.
            TReceiptReserver rec = new TReceiptReserver(dispenserListener, ln);
            try {
                aTvPetrolDispenser.setReserver(rec);
            } catch (EVPetrolException e) {
                uiToolkit.showErrorMessage("Błąd", e.getMessage(), e);
                //usunąć wcześniej dodaną pozycję
                try {
                    rec.receiptEditor.petrolCancelItem(aTvPetrolDispenser.dispenserNumber,
                            aTvPetrolDispenser.saleId,
                            aTvPetrolDispenser.getFuelCode(),
                            ln);
                } catch (EVPetrolException e1) {
                    uiToolkit.showErrorMessage("Błąd", "Błąd podczas usuwania pozycji paragonu", e1);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    void petrolCancelItem(TVPetrolDispenser aTvPetrolDispenser) {
        // Does nothing for an unreserved dispenser. If the reserving editor is not the current
        // listener, the user must confirm first.
        if (aTvPetrolDispenser.getReserver() != null) {
            //jeśli bieżący listener to nie ten co rezerwuje dystrybutor, to się spytać
            if (aTvPetrolDispenser.getReserver().receiptEditor != dispenserListener) {
                if (uiToolkit.showQuestion("Uwaga!", "Próbujesz usunąć paliwo nie z tego paragonu, który jest teraz na ekranie.\n\nCzy chcesz usunąć tę pozycję?") != AnswerType.YES) {
                    return;
                }
            }
            try {
                // The line is removed through the editor that holds the reservation, using its
                // stored line id, and the local reservation is cleared only after that succeeds.
                aTvPetrolDispenser.getReserver().receiptEditor.petrolCancelItem(aTvPetrolDispenser.dispenserNumber,
                        aTvPetrolDispenser.saleId,
                        aTvPetrolDispenser.getFuelCode(),
                        aTvPetrolDispenser.getReserver().receiptLineID);
                aTvPetrolDispenser.cancelChanges();
            } catch (EVPetrolException e) {
                uiToolkit.showErrorMessage("Błąd", "Błąd podczas usuwania pozycji paragonu", e);
            }
        }
    }

    void setDispenserValue(int dispenserNumber) {
        // The dialog is shown in every mode. A null result or any mode other than NIGHT discards
        // the entered value without calling the service.
        INumber value = uiToolkit.petrolShowNumValueDialog(
                "Dystrybutor nr " + String.valueOf(dispenserNumber),
                "Wartość paliwa:",
                TNumbersFactory.ZERO, 2, 6, false);

        if (value != null && petrolService.getPetrolServerMode() == PetrolServerMode.NIGHT) {
            try {
                petrolService.prepayValue(dispenserNumber, value);
            } catch (EPetrolUdrServer e) {
                uiToolkit.showErrorMessage("Nie można zaprogramować dystrybotora", e.getMessage(), e);
            }
        }
    }

}
