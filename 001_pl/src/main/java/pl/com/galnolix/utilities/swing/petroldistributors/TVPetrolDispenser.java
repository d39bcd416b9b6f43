/*
 * Each instance is one tile on the pump panel, standing either for a whole dispenser or for a
 * single queued sale of one. It keeps that item's fuel data, elapsed time, status and local
 * reservation, and draws them all on a custom-painted button. A click is routed by the editor's
 * server mode and by its lock and unlock toggles to the editor's lock, unlock, reserve, cancel or
 * value-entry actions. A dispenser can own queued-sale instances of this same class, which it
 * shows in a modal dialog. Setters are synchronized and repaint the button, and reserving first
 * books or frees the item on the petrol service before the reserver is stored.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.border.Border;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.petrol.client.IPetrolClientService;
import pl.com.galnolix.petrol.common.EPetrolUdrServer;
import pl.com.galnolix.petrol.common.IDispenserStatus.DispenserStatus;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TVPetrolDispenser {

    private final JButton jButton;
    /**
     * Pump number drawn at the top of the tile and passed to the editor's lock, unlock,
     * value-entry and booking calls.
     */
    final int dispenserNumber;
    /**
     * An empty value means this object is the dispenser itself, so setReserver books it with
     * bookDispenser; any other value books the queued sale with sqBookSale.
     */
    final String saleId;

    /**
     * focusable decides whether TButton can take focus and gets the blue focus border;
     * isSalesQueueItem fixes, once in the constructor, which click handler is installed.
     */
    private final boolean focusable, isSalesQueueItem;
    /**
     * Elapsed seconds at which the time bar is full and switches to the warning colour.
     */
    private final int timeMaxSec;
    private final TVPetrolDispensersEditor editor;
    private final IEventJournal log;

    private volatile String hoseCode = "", tankCode = "",
            fuelCode = "", fuelName = "";
    private volatile Color fuelColor = Color.BLACK;
    private volatile INumber fuelQuantity = TNumbersFactory.ZERO,
            fuelPrice = TNumbersFactory.ZERO,
            fuelValue =  TNumbersFactory.ZERO;
    private volatile int timeSec = 0;
    private volatile DispenserStatus status = DispenserStatus.READY;
    /**
     * Non-null means this station holds the reservation; isReserved also reports true when the
     * server status is RESERVED with no local reserver.
     */
    private volatile TReceiptReserver reserver = null;
    /**
     * Queued sales of this dispenser; a non-empty list changes the tile's shading and its label.
     */
    private volatile ArrayList<TVPetrolDispenser> salesQueue = new ArrayList<>();
    /**
     * Non-null only while onQueueBtnPressed is showing the queue, so a child's click handler can
     * hide it and end the modal wait.
     */
    private JDialog dlgQueue = null;

    /**
     * Set by addSalesQueueElement; read only by the queue-item click handler to close the owner's
     * dialog.
     */
    private TVPetrolDispenser parentDispenser = null;

    TVPetrolDispenser(
            final int dispenserNumber,
            final String saleId,
            final int timeMaxSec,
            final TVPetrolDispensersEditor editor,
            final boolean focusable,
            final IEventJournal log,
            final boolean isSalesQueueItem
    )
    {
        this.dispenserNumber = dispenserNumber;
        this.editor = editor;
        this.focusable = focusable;
        this.jButton = new TButton();
        this.timeMaxSec = timeMaxSec;
        this.log = log;
        this.isSalesQueueItem = isSalesQueueItem;
        this.saleId = saleId;

        // The handler is chosen here and never swapped, so a tile cannot change between dispenser
        // and queue item after construction.
        if(this.isSalesQueueItem){
            // jest to pozycja kolejki transakcji dystrybutora - specjalna obsługa przycisków:
            jButton.addActionListener(new ActionListener() {
                // Queue item: when free, the editor's unlock toggle unlocks the sale, otherwise
                // the sale is reserved; when already reserved the item is cancelled. Every path
                // then hides the owner's dialog, which lets its modal setVisible return.
                public void actionPerformed(ActionEvent ev) {
                    if (!isReserved()) {
                        if(editor.isBtnUnlockDispenserPressed()) {
                            // odblokuj kolejkową pozycję dystrybutora:
                            editor.unlockSale(TVPetrolDispenser.this);
                            parentDispenser.dlgQueue.setVisible(false);
                        }else{
                            // rezerwuj kolejkową pozycję dystrybutora:
                            onReserveDispenser();
                            parentDispenser.dlgQueue.setVisible(false);
                        }
                    } else {
                        // kolejkowa pozycja dystrybutora jest zarezerwowana - cofnij rezerwację:
                        editor.petrolCancelItem(TVPetrolDispenser.this);
                        parentDispenser.dlgQueue.setVisible(false);
                    }
                }
            });
        }else {
            // jest to dystrybutor, a nie pozycja kolejki - normalna obsługa przycisków:
            jButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if (!isReserved()) {
                        // The mode is read from the service on every click, so a mode change takes
                        // effect on the next press.
                        final IPetrolClientService.PetrolServerMode petrolServerMode = editor.petrolService.getPetrolServerMode();
                        final DispenserStatus status = getStatus();
                        // Day mode: the lock toggle takes precedence over the unlock toggle; with
                        // neither toggle, only a LOCK status leads to a reservation and any other
                        // status does nothing.
                        if (petrolServerMode == IPetrolClientService.PetrolServerMode.DAY) {
                            // ***
                            // Tryb dzienny
                            // ***
                            if(editor.isBtnLockDispenserPressed()) {
                                // zablokuj dystrybutor ...
                                editor.lockDispenser(dispenserNumber, status);
                            }else if(editor.isBtnUnlockDispenserPressed()){
                                // odblokuj dystrybutor ...
                                editor.unlockDispenser(dispenserNumber,status);
                            }else if(status == DispenserStatus.LOCK) {
                                // rezerwuj dystrybutor
                                onReserveDispenser();
                            }
                        }else if(petrolServerMode == IPetrolClientService.PetrolServerMode.NIGHT) {
                            // ***
                            // Tryb nocny
                            // ***
                            if(status == DispenserStatus.FORCE_LOCK) {
                                // dodaj pozycję poprzez wpisanie wartości transakcji
                                editor.setDispenserValue(dispenserNumber);
                            }else if(status == DispenserStatus.LOCK) {
                                // Night mode on a LOCK status: the unlock toggle decides between
                                // unlocking and reserving.
                                if (editor.isBtnUnlockDispenserPressed()) {
                                    // ta pozycja jest zablokowana i przytrzymany jest 'Odblokuj' - odblokuj ją
                                    editor.unlockDispenser(dispenserNumber, status);
                                }else {
                                    // ta pozycja jest zablokowana - rezerwuj ją
                                    onReserveDispenser();
                                }
                            }else if(status == DispenserStatus.READY) {
                                // dystrybutor jest odblokowany
                                // - i przytrzymany przycisk 'Blokuj', więc go zablokuj
                                if(editor.isBtnLockDispenserPressed()) {
                                    // In night mode a READY pump is locked only while the lock
                                    // toggle is held; a plain click on it does nothing.
                                    editor.lockDispenser(dispenserNumber, status);
                                }
                            }
                        }else if(petrolServerMode == IPetrolClientService.PetrolServerMode.DAY_SALE_QUEUE) {
                            // ***
                            // Tryb dzienny z kolejkowaniem
                            // ***
                            if(editor.isBtnLockDispenserPressed()) {
                                // zablokuj dystrybutor ...
                                editor.lockDispenser(dispenserNumber, status);
                            }else if(editor.isBtnUnlockDispenserPressed()){
                                // odblokuj dystrybutor ...
                                if(status == DispenserStatus.FORCE_LOCK)
                                    editor.unlockDispenser(dispenserNumber,status);
                                else
                                    onQueueBtnPressed();
                            }else{
                                // pokaż kolejkę transakcji dystrybutora
                                onQueueBtnPressed();
                            }
                        }
                    }else {
                        // dystrybutor lub transakcja kolejkowa jest zarezerwowana i chcemy
                        // cofnąć swoją rezerwację
                        editor.petrolCancelItem(TVPetrolDispenser.this);
                    }
                    // Runs after every branch of a dispenser click, including reserve and cancel;
                    // the queue-item handler above does not make this call.
                    editor.unselectAllButtonsExcept(null);
                }
            });
        }
    }

    /**
     * An empty queue opens nothing. Otherwise a fresh undecorated modal dialog is built on every
     * call from the children's own buttons plus a close button, and it is shown 4 pixels below
     * this tile.
     */
    private void onQueueBtnPressed(){
        if(salesQueue.size() == 0) return;

        dlgQueue = new JDialog();
        dlgQueue.setTitle("Tankowania");
        this.dlgQueue.setLayout(new TVPetrolLayoutQueue());
        this.dlgQueue.setModal(true);
        this.dlgQueue.setResizable(false);
        this.dlgQueue.setUndecorated(true);

        // These are the children's own JButton instances, so their click handlers and painting
        // keep working inside the dialog.
        for(TVPetrolDispenser d: this.salesQueue){
            this.dlgQueue.add(d.getJButton());
        }

        JButton jBtnClose = new JButton("Zamknij");
        jBtnClose.addActionListener(new TBtnCloseActionListener(this.dlgQueue));
        jBtnClose.setPreferredSize(new Dimension(95, 50));
        this.dlgQueue.add("", jBtnClose);

        this.dlgQueue.pack();

        // getLocationOnScreen needs this tile to be showing; Swing throws
        // IllegalComponentStateException otherwise.
        Point bLocation = this.jButton.getLocationOnScreen();
        bLocation.translate(0, this.jButton.getHeight()+4);
        this.dlgQueue.setLocation(bLocation);
        this.dlgQueue.setVisible(true);

        // Reached only once the modal dialog has been hidden, either by Zamknij or by a child's
        // click. The field is then cleared so nothing can touch a disposed dialog.
        this.dlgQueue.dispose();
        this.dlgQueue = null;
    }

    /**
     * Hides its dialog, which ends the modal setVisible call in onQueueBtnPressed.
     */
    private class TBtnCloseActionListener implements ActionListener {
        private final JDialog dialog;

        private TBtnCloseActionListener(final JDialog dialog) {
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            dialog.setVisible(false);
        }
    }

    /**
     * Asks the editor to put this item on the receipt. A failure is logged as a warning and not
     * rethrown, and the tile is repainted either way.
     */
    private void onReserveDispenser() {
        try{
            this.editor.petrolAddItem(this);
        }catch(EVPetrolException e){
            log.logEvent(Level.WARNING, "Błąd podczas dodawania pozycji na paragon", e);
        }
        jButton.revalidate();
        jButton.repaint();
   }

    /**
     * Drops the reservation through setReserver(null), which also frees it on the server. A
     * booking failure is only logged, and the old reserver then stays in place.
     */
    void cancelChanges() {
        try {
            setReserver(null);
        } catch (EVPetrolException e) {
            editor.log.logEvent(Level.WARNING, e.getMessage(), e);
        }
        jButton.revalidate();
        jButton.repaint();
    }

    /**
     * Switching to READY resets the displayed value, quantity, fuel name and colour, and the time.
     * It also drops the local reserver without telling the server; price and the fuel, hose and
     * tank codes are kept.
     */
    synchronized void setStatus(final DispenserStatus status) {
        this.status = status;
        if (this.status == DispenserStatus.READY) {
            fuelValue = TNumbersFactory.ZERO;
            fuelQuantity = TNumbersFactory.ZERO;
            fuelName = "";
            fuelColor = Color.BLACK;
            timeSec = 0;
            reserver = null;
        }
        jButton.revalidate();
        jButton.repaint();
    }

    synchronized DispenserStatus getStatus() {
        return status;
    }

    synchronized void setFuelValue(final INumber value) {
        fuelValue = value;
        jButton.revalidate();
        jButton.repaint();
    }

    synchronized INumber getFuelValue() {
        return fuelValue;
    }

    synchronized void setFuelQuantity(final INumber quantity) {
        fuelQuantity = quantity;
        jButton.revalidate();
        jButton.repaint();
    }

    synchronized INumber getFuelQuantity() {
        return fuelQuantity;
    }

    synchronized void setFuelPrice(final INumber price) {
        fuelPrice = price;
        jButton.revalidate();
        jButton.repaint();
    }

    synchronized INumber getFuelPrice() {
        return fuelPrice;
    }

    synchronized void setFuelName(final String name, final Color color) {
        fuelName = name;
        fuelColor = color;
        jButton.revalidate();
        jButton.repaint();
    }

    synchronized String getFuelName() {
        return fuelName;
    }

    synchronized void setFuelCode(final String fuelCode) {
        this.fuelCode = fuelCode;
    }

    synchronized String getFuelCode() {
        return fuelCode;
    }

    synchronized void setHoseCode(final String hoseCode) {
        this.hoseCode = hoseCode;
    }

    synchronized String getHoseCode() {
        return hoseCode;
    }

    synchronized void setTankCode(final String tankCode) {
        this.tankCode = tankCode;
    }

    synchronized String getTankCode() {
        return tankCode;
    }

    synchronized void setTime(final int timeSec) {
        this.timeSec = timeSec;
        jButton.revalidate();
        jButton.repaint();
    }

    synchronized int getTime() {
        return timeSec;
    }

    /**
     * True for a reservation made here (reserver set) or one reported by the server (status
     * RESERVED).
     */
    synchronized boolean isReserved() {
        return reserver != null || status == DispenserStatus.RESERVED;
    }

    synchronized TReceiptReserver getReserver() {
        return reserver;
    }

    /**
     * The server is booked or freed first, and the reserver is stored only if that succeeds. On
     * EPetrolUdrServer the previous reserver stays and an EVPetrolException is thrown; the repaint
     * in finally runs in both cases.
     */
    synchronized void setReserver(final TReceiptReserver reserver) throws EVPetrolException
    // jeśli jest tu podany null, to rezerwacja zostanie zdjęta
    {
        try {
            try {
                // Empty saleId: the whole dispenser is booked; otherwise only the queued sale.
                // Passing a null reserver sends false, which releases.
                if(saleId.length() == 0)
                    editor.petrolService.bookDispenser(editor.posNo, dispenserNumber, reserver == null ? false : true);
                else
                    editor.petrolService.sqBookSale(editor.posNo, saleId, reserver == null ? false : true);
            } catch (EPetrolUdrServer e) {
                throw new EVPetrolException(
                    "Wystąpił problem podczas rezerwacji dystrybutora lub transakcji kolejkowej.\n\nSprawdź, czy ten dystrybutor (transakcja kolejkowa) nie został zarezerwowany na innym stanowisku.",
                    e
                );
            }
            this.reserver = reserver;
        } finally {
            jButton.revalidate();
            jButton.repaint();
        }
    }

    /**
     * Returns a copy taken under the lock, so later adds and removes do not change an array
     * already handed out.
     */
    synchronized TVPetrolDispenser[] getSalesQueue(){
        return this.salesQueue.toArray(new TVPetrolDispenser[this.salesQueue.size()]);
    }

    /**
     * The parent link is what lets the child's click handler close this dispenser's queue dialog.
     */
    synchronized void addSalesQueueElement (final TVPetrolDispenser element){
        this.salesQueue.add(element);
        element.parentDispenser = this;
    }

    /**
     * The removed element keeps its parentDispenser reference.
     */
    synchronized void removeSalesQueueElement(final TVPetrolDispenser element){
        this.salesQueue.remove(element);
    }

    JButton getJButton() {
        return jButton;
    }

    /**
     * Fixed 95x92 tile with no content-area fill, so everything visible comes from paint below.
     */
    private class TButton extends JButton {

        private static final long serialVersionUID = 1L;

        TButton() {
            super.setPreferredSize(new Dimension(95, 92));
            super.setContentAreaFilled(false);
            super.setFocusable(focusable);
            if (super.isFocusable()) {
                super.addFocusListener(new FocusListener() {

                    // Holds the border saved on focusGained so that focusLost can restore it.
                    Border border;

                    public void focusGained(FocusEvent focusEvent) {
                        JComponent c = (JComponent) focusEvent.getComponent();
                        border = c.getBorder();
                        c.setBorder(BorderFactory.createCompoundBorder(
                                null,
                                BorderFactory.createLineBorder(Color.blue, 2)));
                        c.revalidate();
                    }

                    public void focusLost(FocusEvent focusEvent) {
                        JComponent c = (JComponent) focusEvent.getComponent();
                        c.setBorder(border);
                        c.revalidate();
                    }
                });
            }

            // Enter on release clicks the button; the left and right arrows move focus between
            // tiles.
            super.addKeyListener(new TLocKeyListener(this));
        }

        /**
         * Draws in this order: background, frame, status bar, fuel band, time bar, texts, status
         * icons. super.paint runs last so the standard button decorations are painted over the
         * custom content.
         */
        @Override
        public void paint(Graphics g) {

            Graphics2D g2 = (Graphics2D) g;
            Rectangle r = getBounds();

            Color colorBackground = Color.WHITE, colorFrame = Color.GRAY, colorStatus, colorNumber = Color.WHITE,
                    colorTimeNormal = Color.LIGHT_GRAY, colorTimeWarning = Color.RED, colorFuel = fuelColor,
                    colorFuelName = Color.WHITE, colorQuantity = Color.BLACK, colorValue = Color.BLACK, colorTime = Color.BLACK;

            // Status bar colour: blue while working, red for LOCK and RESERVED, grey for READY and
            // the error or forced-lock states. Any other status falls to green.
            switch (getStatus()) {
                case WORK:
                    colorStatus = Color.BLUE;
                    break;
                case LOCK:
                    colorStatus = Color.RED;
                    break;
                case RESERVED:
                    colorStatus = Color.RED;
                    break;
                case READY:
                    colorStatus = Color.GRAY;
                    break;
                case FORCE_LOCK:
                    colorStatus = Color.GRAY;
                    break;
                case ERROR:
                    colorStatus = Color.GRAY;
                    break;
                case ERROR_CONNECT:
                    colorStatus = Color.GRAY;
                    break;
                default:
                    colorStatus = Color.GREEN;
                    break;
            }

            // Percentage by which every colour is pushed toward white. LOCK and any unlisted
            // status keep 0 and draw at full strength. A dispenser with queued sales uses 50 for
            // WORK and READY instead of 65 or 80.
            int groundTone = 0;
            switch (getStatus()) {
                case WORK:
                    groundTone = salesQueue.size() == 0 ? 65 : 50;
                    break;
                case RESERVED:
                    groundTone = 50;
                    break;
                case READY:
                    groundTone = salesQueue.size() == 0 ? 80 : 50;
                    break;
                case FORCE_LOCK:
                    groundTone = 80;
                    break;
                case ERROR:
                    groundTone = 80;
                    break;
                case ERROR_CONNECT:
                    groundTone = 80;
                    break;
            }

            // Example: the grey frame (128,128,128) at tone 80 becomes 128 + 127*80/100 = 229 in
            // each channel.
            if (groundTone != 0) {
                colorBackground = lighter(colorBackground, groundTone);
                colorFrame = lighter(colorFrame, groundTone);
                colorStatus = lighter(colorStatus, groundTone);
                colorNumber = lighter(colorNumber, groundTone);
                colorTimeNormal = lighter(colorTimeNormal, groundTone);
                colorTimeWarning = lighter(colorTimeWarning, groundTone);
                colorFuel = lighter(colorFuel, groundTone);
                colorFuelName = lighter(colorFuelName, groundTone);
                colorQuantity = lighter(colorQuantity, groundTone);
                colorValue = lighter(colorValue, groundTone);
                colorTime = lighter(colorTime, groundTone);
            }

            Font fontNumber = new Font("Arial Black", Font.BOLD, 16);
            Font fontRegular = new Font("Arial", Font.BOLD, 16);
            Font fontSmall = new Font("Arial", Font.ITALIC, 11);

            // kolor tła przycisku
            g2.setColor(colorBackground);
            g2.fillRect(0, 0, r.width, r.height);
            // ramka przycisku
            g2.setColor(colorFrame);
            g2.drawRect(0, 0, r.width - 1, r.height - 1);
            g2.drawRect(1, 1, r.width - 3, r.height - 3);
            // The lines below split off the status strip (rows 0–20), the fuel strip (20–36) and
            // the time band near the bottom.
            g2.drawRect(0, 0, r.width - 1, 20);
            g2.drawRect(0, 20, r.width - 1, 16);
            // The bottom band's y positions come from r.width. With the preferred 95-pixel width,
            // the frame sits at y=78 and the time bar at y=79 with a height of 11.
            g2.drawRect(0, r.width - 17, r.width - 1, 13);
            // kolor paska statusu
            g2.setColor(colorStatus);
            g2.fillRect(2, 2, r.width - 4, 18);
            // kolor rodzaju paliwa
            g2.setColor(colorFuel);
            g2.fillRect(2, 21, r.width - 4, 15);
            // kolor paska odliczania czasu tankowania
            if (isTimeWarning()) {
                g2.setColor(colorTimeWarning);
            } else {
                g2.setColor(colorTimeNormal);
            }
            // Example: 90 s elapsed, 180 s maximum, 91 px available gives 91*90/180 = 45 px. Past
            // the maximum the bar is full.
            int lenBar = calculateTimeProgressLength(getTime(), timeMaxSec, r.width - 4);
            g2.fillRect(2, r.width - 16, lenBar, 11);
            // numer dystrybutora
            int dispenserLength;
            g2.setColor(colorNumber);
            g2.setFont(fontNumber);
            String sDispNo;
            // With two queued sales, dispenser 3 is labelled "3(2)".
            if(salesQueue.size() == 0)
                sDispNo = String.valueOf(dispenserNumber);
            else
                sDispNo = String.format("%d(%d)", dispenserNumber, salesQueue.size());
            g2.drawString(sDispNo, calculateTextHPosition(sDispNo, r.width, g2), 17);

            // nazwa paliwa
            g2.setColor(colorFuelName);
            g2.setFont(fontRegular);
            String sFuelName = getFuelName();
            g2.drawString(sFuelName, calculateTextHPosition(sFuelName, r.width, g2), 35);
            // wartosc transakcji
            g2.setColor(colorValue);
            g2.setFont(fontRegular);
            String sValue = getFuelValue().toStringFormatted("0.00") + " zł";
            // g and g2 are the same Graphics object, so g.getFont() is the font just set, and the
            // text is right-aligned 5 px from the edge.
            Rectangle2D bounds = g.getFontMetrics(g.getFont()).getStringBounds(sValue, g);
            dispenserLength = (int) bounds.getWidth();
            g2.drawString(sValue, r.width - dispenserLength - 5, 58);
            // ilosc paliwa
            g2.setColor(colorQuantity);
            g2.setFont(fontRegular);
            String sQuantity = getFuelQuantity().toStringFormatted("0.000") + " ltr";
            bounds = g.getFontMetrics(g.getFont()).getStringBounds(sQuantity, g);
            dispenserLength = (int) bounds.getWidth();
            g2.drawString(sQuantity, r.width - dispenserLength - 5, 74);
            // czas tankowania
            g2.setColor(colorTime);
            g2.setFont(fontSmall);
            int t = getTime();
            int m = t / 60;
            // Example: 125 s gives m=2 and is shown as "2:05".
            String sTime = String.format("%d:%02d", m, t - m * 60);
            bounds = g.getFontMetrics(g.getFont()).getStringBounds(sTime, g);
            dispenserLength = (int) bounds.getWidth();
            g2.drawString(sTime, r.width - dispenserLength - 5, r.height - 3);
            // dodaj ikonę przy dodatkowym statusie
            switch (getStatus()) {
                case RESERVED:
                    new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/petroldistributors/iconres.png")).paintIcon(this, g2, 0, 0);
                    break;
                case READY:
                    break;
                case WORK:
                    break;
                case FORCE_LOCK:
                    new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/petroldistributors/iconlocked.png")).paintIcon(this, g2, 0, 0);
                    break;
                case ERROR:
                    new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/petroldistributors/iconoutoforder.png")).paintIcon(this, g2, 0, 0);
                    break;
                case ERROR_CONNECT:
                    new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/petroldistributors/iconerrorconnect.png")).paintIcon(this, g2, 0, 0);
                    break;
                case LOCK:
                    break;
            }

            // A bottom-right marker shows that one of this dispenser's queued sales is reserved at
            // this station.
            if (isAnySaleElementReservedLocally()) {
                ImageIcon pu = new ImageIcon(ImageIcon.class.getResource("/pl/com/galnolix/utilities/swing/petroldistributors/iconres.png"));
                pu.paintIcon(this, g2, r.width - pu.getIconWidth(), r.height - pu.getIconHeight());
            }

            super.paint(g);
        }

        private int calculateTimeProgressLength(int t, int tMax, int totalWidth) {
            // The product is taken before dividing, so the length grows in whole pixels.
            return (t > tMax ? totalWidth : totalWidth * t / tMax);
        }

        /**
         * Left x that centres the string in the given width using the current font's metrics.
         */
        private int calculateTextHPosition(String s, int width, Graphics g) {
            return (width - (int) g.getFontMetrics(g.getFont()).getStringBounds(s, g).getWidth()) / 2;
        }

        private boolean isTimeWarning() {
            // Strictly greater: exactly timeMaxSec still uses the normal colour.
            return getTime() > timeMaxSec;
        }

        /**
         * Moves each channel the given percent of the way toward 255 and keeps alpha. For example,
         * red (255,0,0) at 50 becomes (255,127,127). The clamps only take effect for percents
         * above 100.
         */
        private Color lighter(Color c, int percent) {
            int r1 = c.getRed();
            int g1 = c.getGreen();
            int b1 = c.getBlue();
            r1 = r1 + ((255 - r1) * percent / 100);
            g1 = g1 + ((255 - g1) * percent / 100);
            b1 = b1 + ((255 - b1) * percent / 100);
            if (r1 > 255) r1 = 255;
            if (g1 > 255) g1 = 255;
            if (b1 > 255) b1 = 255;
            return new Color(r1, g1, b1, c.getAlpha());
        }

        private class TLocKeyListener implements KeyListener {

            private JButton button;

            TLocKeyListener(final JButton button) {
                this.button = button;
            }

            public void keyReleased(KeyEvent e) {
                // doClick runs the same action listeners as a mouse click.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) button.doClick();
            }

            public void keyPressed(KeyEvent e) {
                switch (e.getKeyCode()) {
                    case KeyEvent.VK_LEFT:
                        button.transferFocusBackward();
                        // Consuming the event stops the arrow keys from being handled further
                        // after focus has moved.
                        e.consume();
                        break;
                    case KeyEvent.VK_RIGHT:
                        button.transferFocus();
                        e.consume();
                        break;
                }
            }

            public void keyTyped(KeyEvent e) {
            }
        }
    }

    /**
     * Checks only reservations made here (a non-null reserver), not a RESERVED status reported by
     * the server.
     */
    private boolean isAnySaleElementReservedLocally(){
        for(TVPetrolDispenser d: salesQueue)
            if(d.getReserver() != null ) return true;
        return false;
    }
}
