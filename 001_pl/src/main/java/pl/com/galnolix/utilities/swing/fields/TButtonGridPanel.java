/*
 * Builds a Swing panel of buttons from a description object and sends every click to one
 * ButtonGridActionListener as an action code, a parameter array and the event. There are two
 * arrangements: a grid laid out by TMatrixLayout, which reports the current column count and last
 * focused button back through callbacks, and a single row laid out by the inner TwoPanelsLayout,
 * where tag-0 buttons run from the left edge and tag-1 buttons from the right edge. Focusability,
 * text position and HTML mode are copied from the description before any button is created,
 * because createBtn reads them. When buttons are focusable, arrow keys move focus either by
 * component index arithmetic or, once TwoPanelsLayout has published a sequence map, by logical
 * sequence lookup. Without an explicit positive button size, every button is stretched to the
 * largest preferred size.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

/**
 * Construction always ends in createButtonGrid or createButtonTwoPanelsGrid, which fill the panel
 * and install its layout; the protected no-argument constructor leaves that to a later
 * setButtonDescription call.
 */
public class TButtonGridPanel extends JPanel {
    /**
     * A new instance replaces this on every createButtonGrid call, so a refresh never reuses the
     * old layout object.
     */
    private TMatrixLayout locMatrixLayout = null; /*
     * Layout z rozmieszoneniem komponentów w macierzy obsługę klawiszy kursorów
     */
    private static final long serialVersionUID = 1L;
    /**
     * Chooses the Vertical or Horizontal direction passed to TMatrixLayout; the two-panel paths
     * force it to false.
     */
    private boolean locLayoutVertical = false;
    /**
     * Receives only focusGained events from focusable buttons, before the focus border is drawn;
     * focusLost is not forwarded.
     */
    private FocusListener locExtFocusListener = null;
    /**
     * Read when each click happens, not when the button is built, so replacing it through
     * setButtonDescription also redirects clicks on buttons already present; when null, clicks do
     * nothing.
     */
    protected ButtonGridActionListener locListener = null;
    /**
     * Comes from the description; when it is null or has a zero side, standardizeButtonSize
     * replaces it with the largest preferred size. From then on it is positive, so createBtn
     * applies it to every new button and later size checks no longer rerun standardization.
     */
    private Dimension locButtonSize = null;
    /**
     * Passed to TMatrixLayout as the preferred column count; both two-panel paths set it to -1.
     */
    private int locPreferredColumnCount = 1;
    /**
     * Written only by the TMatrixLayout callback; up and down navigation and getRectForButton use
     * it as the row stride. TwoPanelsLayout never updates it.
     */
    private int locCurentColumnCount = 1;
    private Font locBtnFont = null;
    /**
     * Decides whether createBtn makes buttons focusable and whether it attaches the focus border
     * listener and the arrow-key listener.
     */
    private boolean locIsBtnFocusable = false;
    /**
     * Read on every focus event, so changing it through setBorderOnFocus also affects buttons that
     * already exist.
     */
    private boolean locSetBorderOnFocus = true;
    private boolean locIsTextOnButtonAsHtml = false;
    /**
     * Values 0 to 3 put the text below, left of, above or right of the icon in createBtn; any
     * other value leaves the Swing defaults.
     */
    private int locTextPosition = 0;
    /**
     * Reset on every grid build and then set by the first button, by arrow navigation, by the
     * TMatrixLayout callback, or by TwoPanelsLayout while it is still null.
     */
    private Component locLastFocusedComponent = null;
    /**
     * Maps a logical sequence number to a component index. Only TwoPanelsLayout sets it; while it
     * is null, navigation uses plain component indices.
     */
    private HashMap<Integer, Integer> locSequenceMap = null;
    private int locGap = 0;
    /**
     * Kept so that refreshGrid can rebuild with the same setting it was first built with.
     */
    private boolean locForceOneColumnRow = false;

    /**
     * Delegates to the grid constructor; the panel is fully populated when it returns.
     */
    public static TButtonGridPanel create(ButtonGridDescription description,
                                          ButtonGridActionListener listener, int preferredColumnCount,
                                          Font font, boolean layoutVertical, boolean forceOneColumnRow) {

        return new TButtonGridPanel(description, listener,
                preferredColumnCount, font, layoutVertical, forceOneColumnRow);
    }

    /**
     * Builds the left/right single-row arrangement; it has no column count or direction
     * parameters.
     */
    public static TButtonGridPanel createTwoPanelsGrid(
            ButtonTwoPanelsGridDescription description,
            ButtonGridActionListener listener, Font font) {
        return new TButtonGridPanel(description, listener, font);
    }

    /**
     * @return Returns the curentColumnCount.
     */
    protected int getCurrentColumnCount() {
        return locCurentColumnCount;
    }

    /**
     * The size, listener, font, column count and direction must be stored before createButtonGrid
     * runs, because createBtn and the TMatrixLayout constructor read these fields.
     */
    protected TButtonGridPanel(ButtonGridDescription description,
                               ButtonGridActionListener locListener, int locPreferredColumnCount,
                               Font locBtnFont, boolean locLayoutVertical, boolean forceOneColumnRow) {
        super();
        this.locListener = locListener;
        locButtonSize = description.getButtonSize();
        this.locPreferredColumnCount = locPreferredColumnCount;
        this.locBtnFont = locBtnFont;
        this.locLayoutVertical = locLayoutVertical;
        createButtonGrid(description, forceOneColumnRow);
    }

    /**
     * Sets the preferred column count to -1 and the direction to horizontal before building, in
     * the same way as the matching setButtonDescription overload.
     */
    protected TButtonGridPanel(ButtonTwoPanelsGridDescription description,
                               ButtonGridActionListener locListener, Font locBtnFont) {
        super();
        this.locListener = locListener;
        locButtonSize = description.getButtonSize();
        this.locPreferredColumnCount = -1;
        this.locBtnFont = locBtnFont;
        this.locLayoutVertical = false;
        createButtonTwoPanelsGrid(description);
    }

    /**
     * Leaves every field at its default; a subclass must call one of the setButtonDescription
     * overloads before the panel holds any buttons.
     */
    protected TButtonGridPanel() {
        super();
    }

    /**
     * Unlike refreshGrid, this does not call removeAll, so the new buttons are added after any
     * components already in the panel.
     */
    protected void setButtonDescription(ButtonGridDescription description,
                                        ButtonGridActionListener locListener, int locPreferredColumnCount,
                                        Font locBtnFont, boolean locLayoutVertical, boolean forceOneColumnRow) {
        locButtonSize = description.getButtonSize();
        this.locListener = locListener;
        this.locPreferredColumnCount = locPreferredColumnCount;
        this.locBtnFont = locBtnFont;
        this.locLayoutVertical = locLayoutVertical;
        createButtonGrid(description, forceOneColumnRow);
    }

    /**
     * Two-panel counterpart of the method above; it adds to the existing children in the same way.
     */
    protected void setButtonDescription(ButtonTwoPanelsGridDescription description,
                                        ButtonGridActionListener locListener, Font locBtnFont) {
        locButtonSize = description.getButtonSize();
        this.locListener = locListener;
        this.locPreferredColumnCount = -1;
        this.locBtnFont = locBtnFont;
        this.locLayoutVertical = false;
        createButtonTwoPanelsGrid(description);
    }

    /**
     * Creates one button from its description, using the panel fields for size, font, focusability
     * and border behaviour. The action listener captures the action code and parameters at this
     * point.
     */
    private JExtButton createBtn(IButtonDescription description, int textPosition) {
        JExtButton button = null;
        ImageIcon btnIcon = description.getButtonIcon();
        String btnName = description.getButtonName();
        // A null icon selects the text-only constructor.
        if (btnIcon == null) {
            button = new JExtButton(btnName);
        } else {
            button = new JExtButton(btnName, btnIcon);
        }

        button.setToolTipText(description.getButtonDescription());
        button.setActionCommand(description.getButtonActionCode());
        // Only a size with both sides positive is applied. Otherwise the button keeps its natural
        // preferred size, which standardizeButtonSize then compares across all buttons.
        if ((locButtonSize != null)
                && (locButtonSize.getHeight() > 0.0)
                && (locButtonSize.getWidth() > 0.0)) {
            button.setPreferredSize(locButtonSize);
        }

        // pozycja tekstu w zależności od pozycji ikony
        switch (textPosition) {
            // Values 1 to 3 place the text left of, above and right of the icon; any value outside
            // 0 to 3 matches no case.
            case 0: { // dolna
                button.setVerticalTextPosition(SwingConstants.BOTTOM);
                button.setHorizontalTextPosition(SwingConstants.CENTER);
                break;
            }
            case 1: {
                button.setVerticalTextPosition(SwingConstants.CENTER);
                button.setHorizontalTextPosition(SwingConstants.LEFT);
                break;
            }
            case 2: {
                button.setVerticalTextPosition(SwingConstants.TOP);
                button.setHorizontalTextPosition(SwingConstants.CENTER);
                break;
            }
            case 3: {
                button.setVerticalTextPosition(SwingConstants.CENTER);
                button.setHorizontalTextPosition(SwingConstants.RIGHT);
                break;
            }
        }
        // zmniejsza przerwy pomiędzy tekstem a elementami przycisku
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setBorderPainted(true); // pokazywanie ramki na czas
        // przytrzymania kursorem
        // ikona pojawiająca się po naciśnięciu przycisku
        button.setPressedIcon(description.getButtonPressedIcon());
        button.setContentAreaFilled(false);

        button.setFocusable(locIsBtnFocusable);

        if (locIsBtnFocusable) {
            // Each focusable button gets its own listener instance, so the border field holds the
            // border of that button saved at its most recent focus gain.
            button.addFocusListener(new FocusListener() {

                Border border;

                @Override
                public void focusGained(FocusEvent event) {
                    // The external listener is called before the border is swapped.
                    if (locExtFocusListener != null) {
                        locExtFocusListener.focusGained(event);
                    }
                    JComponent comp = (JComponent) event.getComponent();
                    if (locSetBorderOnFocus) {
                        border = comp.getBorder();
                        // The null outer border leaves only the 3-pixel blue line, which stays
                        // until focusLost puts back the saved border.
                        comp.setBorder(BorderFactory.createCompoundBorder(null,
                                BorderFactory.createLineBorder(Color.blue, 3)));
                    }
                    // A different border changes the insets, so the layout must be recalculated.
                    comp.revalidate();
                }

                @Override
                public void focusLost(FocusEvent event) {
                    JComponent comp = (JComponent) event.getComponent();
                    if (locSetBorderOnFocus) {
                        comp.setBorder(border);
                    }
                    comp.revalidate();
                }
            });
        }

        // ustawienie czcionki, koloru oraz akcji naciśnięcia przycisku
        button.setFont(locBtnFont); // czcionka tekstu
        button.setOpaque(true);
        // tło przycisku
        Color buttonBackground = description.getButtonBackground();
        // Colours missing from the description fall back to a fixed light background here and
        // black text below.
        button.setBackground((null == buttonBackground ? new Color(0xf9fcff)
                : buttonBackground));
        // kolor tekstu przycisku
        Color buttonForeground = description.getButtonForeground();
        button.setForeground((null == buttonForeground ? new Color(0x000000)
                : buttonForeground));
        // getButtonActionParams must not return null, since its length is read. An empty array
        // makes the listener receive its own fresh empty array; otherwise the description's array
        // is passed through.
        if (description.getButtonActionParams().length == 0) {
            button.addActionListener(new TBtnActionListener(description.getButtonActionCode()));
        } else {
            button.addActionListener(new TBtnActionListener(description.getButtonActionCode(), description.getButtonActionParams()));
        }
        // obsługa klawiszy kursorów
        if (locIsBtnFocusable) {
            // The arrow and Enter handling needs keyboard focus, so it is attached only to
            // focusable buttons.
            button.addKeyListener(new TLocKeyListener(this, button));
        }
        return button;
    }

    /**
     * Clears all children and rebuilds them with the stored force flag, column count and
     * direction. The stored button size is kept, so once it has been standardized it also sizes
     * the rebuilt buttons.
     */
    public void refreshGrid(ButtonGridDescription description) {
        this.removeAll();
        createButtonGrid(description, locForceOneColumnRow);
    }

    /**
     * Copies the description flags into fields first, because createBtn and addButtonToGrid read
     * those fields instead of the description.
     */
    protected void createButtonGrid(ButtonGridDescription description, boolean forceOneColumnRow) {
        setBackground(Color.WHITE);

        JButton button = null;

        locIsBtnFocusable = description.isButtonFocusable();
        locTextPosition = description.getTextPosition();
        locIsTextOnButtonAsHtml = description.isTextOnButtonAsHtml();
        locLastFocusedComponent = null;
        // The gap is fixed at 2 pixels; getRectForButton adds it to each cell.
        locGap = 2;

        locForceOneColumnRow = forceOneColumnRow;

        // The two callbacks let the layout write back the last focused component and the column
        // count it actually uses, which the arrow navigation then relies on.
        locMatrixLayout = new TMatrixLayout(locGap, locPreferredColumnCount,
                (locLayoutVertical ? TMatrixLayout.MatrixDirection.Vertical
                        : TMatrixLayout.MatrixDirection.Horizontal), locForceOneColumnRow,
                new TMatrixLayout.IMatrixLayoutLastFocusedComponentListener() {

                    @Override
                    public void setComponent(Component component) {
                        locLastFocusedComponent = component;
                    }
                }, new TMatrixLayout.IMatrixLayoutCurrentColumnCountListener() {

                    @Override
                    public void setCurrentColumnCount(int cC) {
                        locCurentColumnCount = cC;
                    }
                });
        setLayout(locMatrixLayout);
        // Buttons are added in description order, so component index i matches description
        // position i, which the index-based navigation assumes.
        for (int i = 0; i < description.getButtonCount(); i++) {
            button = createBtn(description.getButtonDescription(i),
                    locTextPosition);
            ((JExtButton) button).setTextAsHtml(locIsTextOnButtonAsHtml);
            add(button);
            // The first button becomes the initial focus target; if the description has no
            // buttons, the field stays null.
            if (i == 0) {
                locLastFocusedComponent = button;
            }
        }
        // Runs only when no positive size was given in the description and none has been computed
        // yet.
        if ((locButtonSize == null || locButtonSize.getHeight() == 0.0 || locButtonSize
                .getWidth() == 0.0)) {
            standardizeButtonSize();
        }
    }

    /**
     * Appends a button using the text position and HTML mode from the last full build; the
     * returned button can later be passed to removeButtonFromGrid.
     */
    protected JButton addButtonToGrid(IButtonDescription description) {
        JButton button = null;
        button = createBtn(description, locTextPosition);
        ((JExtButton) button).setTextAsHtml(locIsTextOnButtonAsHtml);
        add(button);
        if ((locButtonSize == null || locButtonSize.getHeight() == 0.0 || locButtonSize
                .getWidth() == 0.0)) {
            standardizeButtonSize();
        }
        return button;
    }

    /**
     * Removes the button from the panel; the size is recomputed from the remaining buttons only
     * while no size is stored.
     */
    protected void removeButtonFromGrid(JButton button) {
        this.remove(button);
        if ((locButtonSize == null || locButtonSize.getHeight() == 0.0 || locButtonSize
                .getWidth() == 0.0)) {
            standardizeButtonSize();
        }
    }

    /**
     * Tag 0 marks left-hand buttons and tag 1 marks right-hand ones; TwoPanelsLayout decides
     * placement from these tags alone.
     */
    protected void createButtonTwoPanelsGrid(
            ButtonTwoPanelsGridDescription description) {
        setBackground(Color.WHITE);
        JExtButton button = null;

        locIsBtnFocusable = description.isButtonFocusable();
        locTextPosition = description.getTextPosition();
        locIsTextOnButtonAsHtml = description.isTextOnButtonAsHtml();
        // Left null here; TwoPanelsLayout fills it on its first layout pass.
        locLastFocusedComponent = null;
        locGap = 2;
        // The TwoPanelsLayout constructor also sets the panel's preferred column count to -1.
        setLayout(new TwoPanelsLayout(locGap));

        for (int i = 0; i < description.getLeftButtonCount(); i++) {
            button = createBtn(description.getLeftButtonDescription(i),
                    locTextPosition);
            button.setTag(0);
            button.setTextAsHtml(locIsTextOnButtonAsHtml);
            add(button);
        }
        for (int i = 0; i < description.getRightButtonCount(); i++) {
            button = createBtn(description.getRightButtonDescription(i),
                    description.getTextPosition());
            button.setTag(1);
            button.setTextAsHtml(description.isTextOnButtonAsHtml());
            add(button);
        }
        if ((locButtonSize == null || locButtonSize.getHeight() == 0.0 || locButtonSize
                .getWidth() == 0.0)) {
            standardizeButtonSize();
        }
    }

    /**
     * Takes the largest preferred width and the largest preferred height over all buttons, uses
     * any stored size as a floor, stores the result and applies it to every button. Example:
     * preferred sizes 80x30 and 100x25 with no stored size give 100x30 for both buttons.
     */
    private void standardizeButtonSize() {
        int width = 0;
        int height = 0;
        if (locButtonSize != null) {
            width = (int) locButtonSize.getWidth();
            height = (int) locButtonSize.getHeight();
        }
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < this.getComponentCount(); i++) {
            Component cmp = this.getComponent(i);
            if (cmp instanceof JExtButton) {
                Dimension dim = ((JExtButton) cmp).getPreferredSize();
                if (dim.width > maxWidth) {
                    maxWidth = dim.width;
                }
                if (dim.height > maxHeight) {
                    maxHeight = dim.height;
                }
            }
        }
        // A stored size with one zero side still raises the other side, for example stored 120x0
        // with buttons at most 100x30 gives 120x30.
        if (maxWidth < width) {
            maxWidth = width;
        }
        if (maxHeight < height) {
            maxHeight = height;
        }

        locButtonSize = new Dimension(maxWidth, maxHeight);

        for (int i = 0; i < this.getComponentCount(); i++) {
            Component cmp = this.getComponent(i);
            if (cmp instanceof JExtButton) {
                ((JExtButton) cmp).setPreferredSize(locButtonSize);
            }
        }
    }

    /**
     * In sequence mode the target is the button whose logical sequence is one higher; otherwise it
     * is the next component index. Returns -1 when there is none, so keyPressed does not move
     * focus. Like its siblings it locks the panel's monitor, as setSequenceMap does.
     */
    private synchronized int getNextRightButton(int comp) {
        if (locSequenceMap != null) {
            int logicalSequence = ((JExtButton) super.getComponent(comp))
                    .getLogicalSequence();
            logicalSequence++;
            Integer indexObj = locSequenceMap.get(new Integer(logicalSequence));
            if (indexObj != null) {
                return indexObj.intValue();
            } else {
                return -1;
            }
        } else if (comp + 1 < super.getComponentCount()) {
            return comp + 1;
        } else {
            return -1;
        }
    }

    /**
     * Same as getNextRightButton but one step back; index 0 or the lowest sequence returns -1.
     */
    private synchronized int getNextLeftButton(int comp) {
        if (locSequenceMap != null) {
            int logicalSequence = ((JExtButton) super.getComponent(comp))
                    .getLogicalSequence();
            logicalSequence--;
            Integer indexObj = locSequenceMap.get(new Integer(logicalSequence));
            if (indexObj != null) {
                return indexObj.intValue();
            } else {
                return -1;
            }
        } else if (comp - 1 >= 0) {
            return comp - 1;
        } else {
            return -1;
        }
    }

    /**
     * Moves back by one row of locCurentColumnCount. Example: with 4 columns, index 6 gives 2, and
     * index 2 gives -2, which is reported as -1.
     */
    private synchronized int getNextUpButton(int comp) {
        if (locSequenceMap != null) {
            int logicalSequence = ((JExtButton) super.getComponent(comp))
                    .getLogicalSequence();
            logicalSequence -= getCurrentColumnCount();
            Integer indexObj = locSequenceMap.get(new Integer(logicalSequence));
            if (indexObj != null) {
                return indexObj.intValue();
            } else {
                return -1;
            }
        } else if (comp - getCurrentColumnCount() >= 0) {
            return comp - getCurrentColumnCount();
        } else {
            return -1;
        }
    }

    /**
     * Moves forward by one row. Example: with 4 columns and 10 components, index 5 gives 9, while
     * index 6 gives 10, which is not below 10 and yields -1.
     */
    private synchronized int getNextDownButton(int comp) {
        if (locSequenceMap != null) {
            int logicalSequence = ((JExtButton) super.getComponent(comp))
                    .getLogicalSequence();
            logicalSequence += getCurrentColumnCount();
            Integer indexObj = locSequenceMap.get(new Integer(logicalSequence));
            if (indexObj != null) {
                return indexObj.intValue();
            } else {
                return -1;
            }
        } else if (comp + getCurrentColumnCount() < super.getComponentCount()) {
            return comp + getCurrentColumnCount();
        } else {
            return -1;
        }
    }

    /**
     * Works out a cell from the index as if the buttons were a row-major grid of uniform cells.
     * Example: 3 columns, button 4, size 80x30, gap 2 and zero insets give column 1, row 1, x 82,
     * y 32, width 82 and height 32. locButtonSize must already be set.
     */
    private Rectangle getRectForButton(int buttonNr) {
        Rectangle rect = new Rectangle();
        int columnNr = buttonNr % getCurrentColumnCount();
        int rowNr = buttonNr / getCurrentColumnCount();
        rect.height = (locButtonSize.height + locGap);
        rect.width = (locButtonSize.width + locGap);
        rect.x = super.getInsets().left
                + columnNr
                * (locButtonSize.width + locGap);
        rect.y = super.getInsets().top
                + rowNr
                * (locButtonSize.height + locGap);

        return rect;
    }

    /**
     * Replaces the whole map reference under the same monitor as the navigation methods.
     */
    private synchronized void setSequenceMap(HashMap<Integer, Integer> sequenceMap) {
        locSequenceMap = sequenceMap;
    }

    /**
     * Returns the first button whose action command equals act, or null if none does. act must be
     * non-null, because it is the argument to compareTo.
     */
    public JButton getButtonByActionCommand(String act) {
        Component[] components = getComponents();
        for (Component comp : components) {
            if (comp instanceof JButton
                    && ((JButton) comp).getActionCommand().compareTo(act) == 0) {
                return (JButton) comp;
            }
        }
        return null;
    }

    /**
     * May be null when the panel has no buttons, or before TwoPanelsLayout has run.
     */
    protected Component getLastFocusedComponent() {
        return locLastFocusedComponent;
    }

    protected void setExtFocusListener(FocusListener extFocusListener) {
        locExtFocusListener = extFocusListener;
    }

    protected void setBorderOnFocus(boolean locSetBorderOnFocus) {
        this.locSetBorderOnFocus = locSetBorderOnFocus;
    }

    /**
     * Adds a layout tag, a logical sequence number used by arrow navigation, and optional HTML
     * wrapping of the label. The plain label text is kept separately so the wrapping can be
     * switched on and off.
     */
    private class JExtButton extends JButton {
        private static final long serialVersionUID = 1L;
        private int locTag = 0; // dla wykorzystania w layoutach
        private int locLogicalSequence = -1; // kolejnosc przycisków -
        // potrzebna
        // dla obslugi klawiszy kursorów
        private boolean locIsTextAsHtml = false;
        /**
         * Holds the unwrapped text; setText and setTextAsHtml rebuild the visible label from it.
         */
        private String locOrgText = "";

        public JExtButton(String text) {
            super(text);
            // super(text) already calls the overridden setText, but field initializers run after
            // it and reset locOrgText to an empty string, so the text is stored again here.
            locOrgText = text;
        }

        public JExtButton(String text, ImageIcon icon) {
            super(text, icon);
            locOrgText = text;
        }

        void setTag(int tag) {
            locTag = tag;
        }

        int getTag() {
            return locTag;
        }

        void setLogicalSequence(int logicalSequence) {
            locLogicalSequence = logicalSequence;
        }

        int getLogicalSequence() {
            return locLogicalSequence;
        }

        /**
         * Reapplying the stored text makes the new mode take effect at once.
         */
        void setTextAsHtml(boolean isTextAsHtml) {
            locIsTextAsHtml = isTextAsHtml;
            setText(locOrgText);
        }

        /**
         * In HTML mode the text is centred and coloured according to the enabled state when it is
         * set. Example: "Save" on an enabled button becomes the centred paragraph prefix, then the
         * #303030 font tag, then " Save". The colour does not change on setEnabled alone.
         */
        @Override
        public void setText(String text) {
            locOrgText = text;
            if (locIsTextAsHtml) {
                String prefix = "<HTML><p align=\"center\">";
                String prefix1 = "";
                if (isEnabled()) {
                    prefix1 = "<font color=\"#303030\"> ";
                } else {
                    prefix1 = "<font color=\"#A0A0A0\"> ";
                }
                super.setText(prefix + prefix1 + text);
            } else {
                super.setText(text);
            }
        }
    }

    /**
     * Handles arrow and Enter keys for one focusable button. It finds the button's current index
     * on every key press, so it still works after buttons are added or removed.
     */
    private class TLocKeyListener implements KeyListener {

        private JButton button;
        private JPanel panel;

        TLocKeyListener(JPanel panel, JButton button) {
            this.button = button;
            this.panel = panel;
        }

        @Override
        public void keyPressed(KeyEvent event) {
            int comp = -1;
            int compCount = panel.getComponentCount();
            // Compares by identity and stops at the first match, because the loop condition ends
            // once comp is set.
            for (int comps = 0; comp == -1 && comps < compCount; comps++) {
                if (button == panel.getComponent(comps)) {
                    comp = comps;
                }
            }
            int nextComp = -1;
            switch (event.getKeyCode()) {
                case KeyEvent.VK_LEFT: {
                    nextComp = getNextLeftButton(comp);
                    // Each arrow key is consumed even when no neighbour exists, so it is not
                    // processed further.
                    event.consume();
                    break;
                }
                case KeyEvent.VK_UP: {
                    nextComp = getNextUpButton(comp);
                    event.consume();
                    break;
                }
                case KeyEvent.VK_RIGHT: {
                    nextComp = getNextRightButton(comp);
                    event.consume();
                    break;
                }
                case KeyEvent.VK_DOWN: {
                    nextComp = getNextDownButton(comp);
                    event.consume();
                    break;
                }
            }
            // Focus moves only when a target exists. The last focused component is recorded first,
            // and the panel then scrolls so the target's cell is visible.
            if (nextComp != -1) {
                locLastFocusedComponent = panel.getComponent(nextComp);
                locLastFocusedComponent.requestFocus();
                Rectangle rect = getRectForButton(nextComp);
                scrollRectToVisible(rect);
            }
        }

        @Override
        public void keyReleased(KeyEvent event) {
            // Enter acts on key release; doClick fires the button's listeners, including
            // TBtnActionListener.
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                button.doClick();
            }
        }

        @Override
        public void keyTyped(KeyEvent event) {
        }

    }

    // Layout pokazuje przyciski w dwóch panelach - jeden po lewej, drugi po
    // prawej stronie
    private class TwoPanelsLayout implements LayoutManager {
        /**
         * This layout's own gap; it shadows the panel field of the same name.
         */
        private int locGap; // Gap pomiędzy przyciskami

        private int minWidth = 0;
        private int minHeight = 0;
        private int preferredWidth = 0;
        private int preferredHeight = 0;
        /**
         * Lets layoutContainer compute sizes itself when no size query has run before it.
         */
        private boolean sizeUnknown = true;

        /**
         * Besides storing the gap, it sets the panel's preferred column count to -1, so building
         * the two-panel grid always leaves that value.
         */
        public TwoPanelsLayout(int gap) {
            super();
            locGap = gap;
            locPreferredColumnCount = -1;
        }

        /*
         * Required by LayoutManager.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) {
        }

        /*
         * Required by LayoutManager.
         */
        @Override
        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Treats all buttons as one row sized like the first component. Example: 5 buttons of
         * 80x30 with gap 2 give width 5*(80+2)+2 = 412 and height 30+2+2 = 34. The minimum is set
         * equal to the preferred size.
         */
        private void setSizes(Container parent) {
            int buttonCount = parent.getComponentCount();
            preferredWidth = 0;
            preferredHeight = 0;
            minWidth = 0;
            minHeight = 0;

            if (buttonCount > 0) {
                Component comp = parent.getComponent(0);

                preferredWidth = buttonCount
                        * (comp.getPreferredSize().width + locGap) + locGap;
                preferredHeight = comp.getPreferredSize().height + locGap
                        + locGap;
            }

            // The minimum width and height of the container can be
            // as small as they need to be to hold all the components.
            minWidth = preferredWidth;
            minHeight = preferredHeight;
        }

        /*
         * Required by LayoutManager.
         */
        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Recomputes the sizes on every call and adds the container insets.
            Dimension dim = new Dimension(0, 0);
            setSizes(parent);

            // Always add the container's insets!
            Insets insets = parent.getInsets();
            dim.width = preferredWidth + insets.left + insets.right;
            dim.height = preferredHeight + insets.top + insets.bottom;

            sizeUnknown = false;

            return dim;
        }

        /*
         * Required by LayoutManager.
         */
        @Override
        public Dimension minimumLayoutSize(Container parent) {
            // Reuses the values from the last setSizes call; before any such call they are zero.
            Dimension dim = new Dimension(0, 0);

            // Always add the container's insets!
            Insets insets = parent.getInsets();
            dim.width = minWidth + insets.left + insets.right;
            dim.height = minHeight + insets.top + insets.bottom;

            sizeUnknown = false;

            return dim;
        }

        /*
         * Required by LayoutManager.
         */
        @Override
        public void layoutContainer(Container parent) {
            // This layout has a horizontal arrangement only.
            layoutContainerHorizontal(parent);
        }

        /**
         * Places visible left buttons from the left edge going right, then visible right buttons
         * from the right edge going left, all on one row. It numbers them so sequences rise left
         * to right across the whole row: with 2 left and 3 right buttons, the left ones get 0 and
         * 1 and the right ones, in component order, get 4, 3 and 2. Component 0 becomes the last
         * focused component if none is set. The resulting sequence-to-index map then replaces
         * index arithmetic in arrow navigation.
         */
        private void layoutContainerHorizontal(Container parent) {
            Insets insets = parent.getInsets();
            int maxWidth = parent.getWidth()
                    - (insets.left + insets.right);
            int compCount = parent.getComponentCount();
            int nextX = 0;
            int nextY = insets.top;

            if (sizeUnknown) {
                setSizes(parent);
            }
            int x1 = nextX;
            x1 += locGap;
            // Both groups start at the top inset plus one gap; y2 reuses this value so the two
            // groups share one row.
            int y1 = nextY;
            y1 += locGap;
            int x2 = 0;
            int y2 = 0;
            int seqCount1 = 0;
            int seqCount2 = 0;
            int rightCount = 0;
            // Pierwsza runda - przyciski po lewej stronie - tag == 0
            for (int i = 0; i < compCount; i++) {
                Component c = parent.getComponent(i);
                if ((c instanceof JExtButton)
                        && (((JExtButton) c).getTag() == 0)) {
                    if (c.isVisible()) {
                        if (i == 0 && locLastFocusedComponent == null) {
                            locLastFocusedComponent = c;
                        }
                        Dimension d = c.getPreferredSize();
                        c.setBounds(x1, y1, d.width, d.height);

                        x1 += d.width + locGap;
                        ((JExtButton) c).setLogicalSequence(seqCount1++);
                    }
                }
            }
            // Druga runda - przyciski po prawej stronie
            x2 = maxWidth - locGap;
            y2 = y1;
            // Trzeba zliczyć ile jest do wykonania:
            int rightCount1 = 0;
            // The visible right buttons must be counted first, because their numbering runs
            // downward from the highest sequence.
            for (int i = 0; i < compCount; i++) {
                Component c = parent.getComponent(i);
                if ((c instanceof JExtButton)
                        && (((JExtButton) c).getTag() == 1)) {
                    if (c.isVisible()) {
                        rightCount1++;
                    }
                }
            }
            seqCount2 = seqCount1;
            for (int i = 0; i < compCount; i++) {
                Component c = parent.getComponent(i);
                if ((c instanceof JExtButton)
                        && (((JExtButton) c).getTag() == 1)) {
                    if (c.isVisible()) {
                        if (i == 0 && locLastFocusedComponent == null) {
                            locLastFocusedComponent = c;
                        }
                        Dimension d = c.getPreferredSize();
                        // x2 is the right edge of the next button, so the first right button in
                        // component order sits at the far right.
                        c.setBounds(x2 - d.width, y2, d.width, d.height);

                        x2 -= d.width + locGap;
                        ((JExtButton) c)
                                .setLogicalSequence(seqCount2 + rightCount1 - 1
                                        - rightCount++);
                    }
                }
            }
            // Tworzenie macierzy wiązań logicznych (tabliczki położenia
            // przycisków)
            HashMap<Integer, Integer> sequenceMap = new HashMap<>();
            // Every JExtButton is entered by its current sequence number. If two buttons share a
            // number, the later index replaces the earlier one.
            for (int i = 0; i < compCount; i++) {
                Component c = parent.getComponent(i);
                if (c instanceof JExtButton) {

                    int logicalSequence = ((JExtButton) c).getLogicalSequence();
                    sequenceMap.put(new Integer(logicalSequence), new Integer(i));

                }
            }

            // From this point arrow keys navigate by sequence number instead of component index.
            setSequenceMap(sequenceMap);
        }

        @Override
        public String toString() {
            return getClass().getName();
        }
    }

    /**
     * Captures one button's action code and parameters; the code must be non-null, because it is
     * copied with the String constructor.
     */
    private class TBtnActionListener implements ActionListener {
        private String locCode = "";
        private String[] locParams = null;

        TBtnActionListener(String code) {
            super();
            locCode = new String(code);
            locParams = new String[0];

        }

        TBtnActionListener(String code, String[] params) {
            super();
            locCode = new String(code);
            locParams = params;

        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The panel's current listener is read on each click.
            if (locListener != null) {
                locListener.executeAction(locCode, locParams, e);
            }
        }
    }

    /**
     * Opis pojedynczego przycisku.
     *
     */

    public interface IButtonDescription {

        /**
         * Kod akcji, który zostanie przekazany do listenera.
         */

        public String getButtonActionCode();

        /**
         * Parametry kodu akcji, które zostaną przekazany do listenera.
         */

        public String[] getButtonActionParams();

        /**
         * Tekst w etykiecie.
         */

        public String getButtonName();

        /**
         * Tekst podpowiedzi (tooltip) przycisku.
         */

        public String getButtonDescription();

        /**
         * Plik .GIF lub .JPG do wyświetlenia w etykiecie.
         */

        public ImageIcon getButtonIcon();

        /**
         * plik .GIF lub .JPG do wyświetlenia kiedy przycisk zostanie naciśnięty.
         */

        public ImageIcon getButtonPressedIcon();

        /**
         * Kolor tła przycisku
         */

        public Color getButtonBackground();

        /**
         * Kolor tekstu przycisku
         */

        public Color getButtonForeground();

    }

    /**
     * Opis wyglądu etykiety grupy.
     *
     */

    public interface ButtonGridDescriptionBase {
        /**
         * Czy etykiety mogą otrzymać focus
         */
        boolean isButtonFocusable();

        /**
         * Czy tekst na etykiecie musi być podawany jako tekst HTML
         */
        boolean isTextOnButtonAsHtml();

        /**
         * pozycja tekstu w zależności od pozycji ikony
         */

        int getTextPosition();

        /**
         * Rozmiar etykiety.
         */

        Dimension getButtonSize();

    }

    ;

    /**
     * Opis grupy przycisków.
     *
     */

    public interface ButtonGridDescription extends ButtonGridDescriptionBase {

        /**
         * Zwraca ilość przycisków
         *
         * @return ilość przycisków
         */
        public int getButtonCount();

        /**
         * Zwraca opis przycisku.
         *
         * @param buttonNr
         *            - numer pozycji (liczony od zera). Pozycja jest
         *            wyznaczana najpierw po wierszach i w ramach wiersza od
         *            górnej lewej do prawej dolnej.
         * @return Opis przycisku stojącego na tej pozycji
         */

        public IButtonDescription getButtonDescription(int buttonNr);

    }

    /**
     * createButtonTwoPanelsGrid gives left buttons tag 0 and right buttons tag 1; both groups
     * share the focus, text position, HTML and size settings of the base description.
     */
    public interface ButtonTwoPanelsGridDescription extends
            ButtonGridDescriptionBase {
        /**
         * Zwraca ilość przycisków
         *
         * @return ilość przycisków po lewej
         */
        public int getLeftButtonCount();

        /**
         * Zwraca przycisk
         *
         * @param buttonNr
         *            - numer pozycji (liczony od zera). Pozycja jest
         *            wyznaczana najpierw po wierszach i w ramach wiersza od
         *            lewej do prawej .
         * @return Opis przycisku stojącego na tej pozycji
         */

        public IButtonDescription getLeftButtonDescription(int buttonNr);

        /**
         * Zwraca ilość przycisków
         *
         * @return ilość przycisków po prawej
         */
        public int getRightButtonCount();

        /**
         * Zwraca przycisk
         *
         * @param buttonNr
         *            - numer pozycji (liczony od zera). Pozycja jest
         *            wyznaczana najpierw po wierszach i w ramach wiersza od
         *            prawej do lewej .
         * @return Opis przycisku stojącego na tej pozycji
         */

        public IButtonDescription getRightButtonDescription(int buttonNr);

    }

    /**
     * Each call carries the code and parameters captured when the button was built, together with
     * the Swing action event; it is also reached through Enter, via doClick.
     */
    public interface ButtonGridActionListener {

        /**
         * Wykonuje akcję, której kod podano jako parametr.
         */

        public void executeAction(String buttonActionCode,
                                  String[] buttonActionParams, ActionEvent event);

    }


}
