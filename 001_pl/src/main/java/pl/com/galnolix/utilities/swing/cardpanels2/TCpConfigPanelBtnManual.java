/*
 * Builds a Swing editing panel for one selected card-panel key, a TVCpButton whose TCp2Button
 * holds the data, and keeps the controls and that data in step in both directions. Controls are
 * built lazily: each getter creates its component on first call and wires its listener to a
 * private handler, and initComponents pulls the whole tree in through getJPanel0.
 * refreshPanelControls copies the key's state into the controls while isRefeshPending is set, so
 * the listeners fired by those programmatic changes do not write back. Each handler writes one
 * change into the TCp2Button and then asks the manager to redraw the current panel. Handlers whose
 * change affects what other controls show also call refreshPanelControls.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;
import org.dyno.visual.swing.layouts.Trailing;

import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ButtonTypeDef;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ImgScaleType;
import pl.com.galnolix.utilities.swing.cardpanels2.ICp2Button.ImgSource;

/**
 * The key's values are not cached here: every handler reads and writes them through
 * button.getTCp2Button() at the moment of the event.
 */
public class TCpConfigPanelBtnManual extends JPanel {
    private static final long serialVersionUID = 1L;
    private JComboBox cbButtonType;
    private JButton btnFont;
    private JButton btnForeground;
    private JButton btnBackground;
    private JPanel jPanel0;
    private TCpConfigCardPanelsManager manager; //manager ca³oœci
    private TVCpButton button; //zaznaczony klawisz
    /**
     * True only while refreshPanelControls runs; every private handler method below returns
     * without touching the data while it is set, because setSelectedIndex and setValue fire the
     * same item and change listeners that a user edit does.
     */
    private boolean isRefeshPending = false;

    private JSlider slBtnOpacity;
    private JLabel lblPattern;
    private JButton btnPattern;
    private JTextField txtPattern;
    private JPanel jPanel1;
    private JLabel jLabel4;
    private JComboBox cbImgSource;
    private JLabel jLabel5;
    private JComboBox cbImgScaleType;
    private JLabel jLabel6;
    private JSpinner spImgSizeY;
    private JLabel jLabel7;
    private JSpinner spImgSizeX;
    private JLabel jLabel8;
    private JSpinner spImgGap;
    private JButton btnChangeImage;
    private JButton btnDeleteImage;
    private JButton btnDescription;

    /**
     * Builds the component tree only; manager and button stay null and no refresh runs, so the
     * controls keep the initial values set in their getters.
     */
    public TCpConfigPanelBtnManual() {
        super();
        initComponents();
    }
    
    public TCpConfigPanelBtnManual(TCpConfigCardPanelsManager coordinator, TVCpButton button) {
        super();
        initComponents();
        //meneger ca³oœci
        this.manager = coordinator;
        
        //zaznaczony klawisz
        this.button = button;
        
        // Runs last because it dereferences button and fills the controls that initComponents has
        // already created.
        refreshPanelControls();
    }
    
    private void initComponents() {
        // Only jPanel0 is added here, but getJPanel0 and getJPanel1 together call every other
        // getter, so this one call creates all the controls.
        setLayout(new GroupLayout());
        add(getJPanel0(), new Constraints(new Bilateral(12, 12, 237), new Bilateral(12, 12, 449)));
        setSize(261, 473);
    }

    
    private JButton getbtnDescription() {
        // Lazy getter: the button and its listener are created on the first call only, so the
        // listener is registered once however often the getter runs.
        if (btnDescription == null) {
            btnDescription = new JButton();
            btnDescription.setText("Napis na klawiszu");
            btnDescription.setFocusable(false);
            btnDescription.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnDescriptionActionActionPerformed(e);
                }
            });
        }
        return btnDescription;
    }
    
    private JButton getBtnDeleteImage() {
        if (btnDeleteImage == null) {
            btnDeleteImage = new JButton();
            btnDeleteImage.setFocusable(false);
            btnDeleteImage.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnDeleteActionPerformed(e);
                }
            });
        }
        return btnDeleteImage;
    }

    
    private JButton getBtnChangeImage() {
        if (btnChangeImage == null) {
            btnChangeImage = new JButton();
            btnChangeImage.setFocusable(false);
            btnChangeImage.setText("Wybierz obrazek");
            btnChangeImage.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnChangeImageActionPerformed(e);
                }
            });
        }
        return btnChangeImage;
    }

    private JSpinner getSpImgGap() {
        if (spImgGap == null) {
            spImgGap = new JSpinner();
            spImgGap.setFocusable(false);
            spImgGap.setRequestFocusEnabled(false);
            // Starts at 0 and allows -300 to 500 in steps of 5, so the gap may be negative. The
            // listener sits on the model, which fires on every setValue, including the ones made
            // during refresh.
            SpinnerModel spm = new SpinnerNumberModel(0, -300, 500, 5);
            spImgGap.setModel(spm);
            spm.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    spImgGapChangeStateChanged(e);
                }
            });
        }
        return spImgGap;
    }

    private JLabel getJLabel8() {
        if (jLabel8 == null) {
            jLabel8 = new JLabel();
            jLabel8.setText("Odst\u0119p od opisu:");
            jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return jLabel8;
    }

    private JSpinner getSpImgSizeX() {
        if (spImgSizeX == null) {
            spImgSizeX = new JSpinner();
            spImgSizeX.setFocusable(false);
            spImgSizeX.setRequestFocusEnabled(false);
            // Starts at 10 with a range of 1 to 5000 in steps of 10; the height spinner below uses
            // the same settings.
            SpinnerModel spm = new SpinnerNumberModel(10, 1, 5000, 10);
            spImgSizeX.setModel(spm);
            spm.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    spImgSizeXChangeStateChanged(e);
                }
            });
        }
        return spImgSizeX;
    }

    private JLabel getJLabel7() {
        if (jLabel7 == null) {
            jLabel7 = new JLabel();
            jLabel7.setText("Wys.:");
            jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return jLabel7;
    }

    private JSpinner getSpImgSizeY() {
        if (spImgSizeY == null) {
            spImgSizeY = new JSpinner();
            spImgSizeY.setFocusable(false);
            spImgSizeY.setRequestFocusEnabled(false);
            SpinnerModel spm = new SpinnerNumberModel(10, 1, 5000, 10);
            spImgSizeY.setModel(spm);
            spm.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    spImgSizeYChangeStateChanged(e);
                }
            });
        }
        return spImgSizeY;
    }

    private JLabel getJLabel6() {
        if (jLabel6 == null) {
            jLabel6 = new JLabel();
            jLabel6.setText("Szer.:");
        }
        return jLabel6;
    }

    private JComboBox getcbImgScaleType() {
        if (cbImgScaleType == null) {
            cbImgScaleType = new JComboBox<>();
            // Item order must match ImgScaleType's constant order, because refresh and the handler
            // convert index and ordinal directly: index 3, the fixed-size entry that the spinners
            // below apply to, is ImgScaleType.values()[3].
            cbImgScaleType.setModel(new DefaultComboBoxModel<>(new Object[]{"Nie skaluj", "Do klawisza", "Do klawisza proporcjonalnie", "Sta\u0142y rozmiar (ustaw poni\u017cej)"}));
            cbImgScaleType.setDoubleBuffered(false);
            cbImgScaleType.setBorder(null);
            cbImgScaleType.setFocusable(false);
            cbImgScaleType.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    cbImgScaleTypeItemItemStateChanged(e);
                }
            });
        }
        return cbImgScaleType;
    }

    private JLabel getJLabel5() {
        if (jLabel5 == null) {
            jLabel5 = new JLabel();
            jLabel5.setText("Skalowanie:");
        }
        return jLabel5;
    }

    private JComboBox getCbImgSource() {
        if (cbImgSource == null) {
            cbImgSource = new JComboBox<>();
            // Three entries mapped one to one onto ImgSource ordinals, index 0 to values()[0] and
            // so on; reordering either side changes which source gets stored.
            cbImgSource.setModel(new DefaultComboBoxModel<>(new Object[]{"Brak", "Z pliku po kodzie", "Ze wskazanego pliku"}));
            cbImgSource.setDoubleBuffered(false);
            cbImgSource.setBorder(null);
            cbImgSource.setFocusable(false);
            cbImgSource.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    cbImgSourceItemItemStateChanged(e);
                }
            });
        }
        return cbImgSource;
    }

    private JLabel getJLabel4() {
        if (jLabel4 == null) {
            jLabel4 = new JLabel();
            jLabel4.setText("\u0179r\u00f3d\u0142o obrazka:");
        }
        return jLabel4;
    }

    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            jPanel1 = new JPanel();
            // The raw 4 and 0 are TitledBorder's LEADING justification and DEFAULT_POSITION;
            // jPanel0 uses the same border style.
            jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Obrazek", 4, 0, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            jPanel1.setLayout(new GroupLayout());
            jPanel1.add(getJLabel4(), new Constraints(new Bilateral(0, 0, 41), new Leading(0, 12, 12)));
            jPanel1.add(getJLabel5(), new Constraints(new Leading(2, 180, 12, 12), new Leading(85, 12, 12)));
            jPanel1.add(getJLabel6(), new Constraints(new Leading(5, 10, 10), new Leading(138, 12, 12)));
            jPanel1.add(getSpImgSizeX(), new Constraints(new Leading(39, 44, 10, 10), new Leading(138, 12, 12)));
            jPanel1.add(getSpImgSizeY(), new Constraints(new Leading(123, 44, 10, 10), new Leading(138, 12, 12)));
            jPanel1.add(getJLabel8(), new Constraints(new Leading(2, 116, 12, 12), new Leading(158, 12, 12)));
            jPanel1.add(getJLabel7(), new Constraints(new Leading(86, 34, 10, 10), new Leading(138, 12, 12)));
            jPanel1.add(getSpImgGap(), new Constraints(new Leading(123, 44, 10, 10), new Leading(159, 10, 10)));
            jPanel1.add(getCbImgSource(), new Constraints(new Bilateral(0, 0, 147), new Leading(22, 12, 12)));
            jPanel1.add(getBtnDeleteImage(), new Constraints(new Trailing(0, 28, 145, 155), new Leading(53, 26, 12, 12)));
            jPanel1.add(getBtnChangeImage(), new Constraints(new Bilateral(0, 34, 118), new Leading(53, 12, 12)));
            jPanel1.add(getcbImgScaleType(), new Constraints(new Bilateral(0, 0, 128), new Leading(107, 12, 12)));
        }
        return jPanel1;
    }

    private JTextField getTxtPattern() {
        if (txtPattern == null) {
            txtPattern = new JTextField();
            // The initial text is overwritten with the key's action by refreshPanelControls. The
            // field is read-only, so the action changes only through btnPattern's dialogs or a
            // change of button type.
            txtPattern.setText("TxtPattern");
            txtPattern.setEditable(false);
            txtPattern.setFocusable(false);
        }
        return txtPattern;
    }

    private JButton getBtnPattern() {
        if (btnPattern == null) {
            btnPattern = new JButton();
            btnPattern.setText("...");
            btnPattern.setFocusable(false);
            btnPattern.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnPatternActionActionPerformed(e);
                }
            });
        }
        return btnPattern;
    }

    private JLabel getLblPattern() {
        if (lblPattern == null) {
            lblPattern = new JLabel();
            // This text is replaced on each refresh by getLblPatternText for the current button
            // type.
            lblPattern.setText("LblPattern:");
        }
        return lblPattern;
    }

    private JSlider getSlBtnOpacity() {
        if (slBtnOpacity == null) {
            slBtnOpacity = new JSlider();
            slBtnOpacity.setMajorTickSpacing(50);
            // With the default minimum of 0, the range becomes 0 to 255, which is Color's alpha
            // range; the value is copied straight into the background alpha.
            slBtnOpacity.setMaximum(255);
            slBtnOpacity.setMinorTickSpacing(10);
            slBtnOpacity.setPaintTicks(true);
            slBtnOpacity.setFocusable(false);
            slBtnOpacity.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    slBtnOpacityChangeStateChanged(e);
                }
            });
        }
        return slBtnOpacity;
    }

    private JComboBox getCbButtonType() {
        if (cbButtonType == null) {
            cbButtonType = new JComboBox<>();
            // Four entries for the ButtonTypeDef constants after the first: index i stands for
            // values()[i + 1], so the constant at ordinal 0 is never chosen from this list.
            cbButtonType.setModel(new DefaultComboBoxModel<>(new Object[]{"Otwiera panel", "Wybiera towar", "Wybiera towar i wraca na g\u0142. panel", "Wybiera towar i wraca panel wy\u017cej"}));
            cbButtonType.setDoubleBuffered(false);
            cbButtonType.setBorder(null);
            cbButtonType.setFocusable(false);
            cbButtonType.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    cbButtonTypeItemItemStateChanged(e);
                }
            });
        }
        return cbButtonType;
    }

    private JPanel getJPanel0() {
        if (jPanel0 == null) {
            jPanel0 = new JPanel();
            jPanel0.setBorder(BorderFactory.createTitledBorder(null, "Zaznaczony klawisz", 4, 0, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            jPanel0.setLayout(new GroupLayout());
            jPanel0.add(getCbButtonType(), new Constraints(new Bilateral(12, 12, 142), new Leading(0, 12, 12)));
            jPanel0.add(getBtnPattern(), new Constraints(new Trailing(12, 22, 28, 145), new Leading(53, 20, 12, 12)));
            jPanel0.add(getLblPattern(), new Constraints(new Leading(12, 146, 12, 12), new Leading(31, 221, 221)));
            jPanel0.add(getTxtPattern(), new Constraints(new Leading(12, 169, 46, 46), new Leading(53, 221, 221)));
            jPanel0.add(getBtnBackground(), new Constraints(new Leading(12, 71, 12, 12), new Leading(105, 12, 12)));
            jPanel0.add(getBtnForeground(), new Constraints(new Trailing(12, 71, 12, 12), new Leading(105, 12, 12)));
            jPanel0.add(getSlBtnOpacity(), new Constraints(new Bilateral(12, 12, 36), new Leading(137, 30, 10, 10)));
            jPanel0.add(getBtnFont(), new Constraints(new Bilateral(12, 12, 127), new Leading(173, 10, 10)));
            jPanel0.add(getJPanel1(), new Constraints(new Bilateral(0, 0, 204), new Leading(205, 208, 10, 10)));
            jPanel0.add(getbtnDescription(), new Constraints(new Bilateral(11, 12, 43), new Leading(79, 20, 221, 221)));
        }
        return jPanel0;
    }

    private JButton getBtnBackground() {
        if (btnBackground == null) {
            btnBackground = new JButton();
            btnBackground.setText("T\u0142o");
            btnBackground.setFocusable(false);
            btnBackground.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The manager's colour chooser is seeded with the current background, and the
                    // colour it returns is stored as is.
                    Color color = manager.onBtnSelectColor(button.getTCp2Button().getBackground(), 
                                                           "Wybierz kolor t\u0142a klawisza");
                    button.getTCp2Button().setBackground(color);
                    // Order matters: the manager redraws the edited key first, then
                    // refreshPanelControls recolours the swatch buttons and moves the opacity
                    // slider to the new colour's alpha.
                    manager.refreshCurrentPanel();
                    refreshPanelControls();
                }
            });
        }
        return btnBackground;
    }

    private JButton getBtnForeground() {
        if (btnForeground == null) {
            btnForeground = new JButton();
            btnForeground.setText("Napis");
            btnForeground.setFocusable(false);
            btnForeground.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Same flow as the background button, but for the lettering colour; the
                    // refresh recolours both swatches, since each one uses both colours.
                    Color color = manager.onBtnSelectColor(button.getTCp2Button().getForeground(), 
                                                           "Wybierz kolor znak\u00f3w na klawiszu");
                    button.getTCp2Button().setForeground(color);
                    manager.refreshCurrentPanel();
                    refreshPanelControls();
                }
            });
        }
        return btnForeground;
    }

    private JButton getBtnFont() {
        if (btnFont == null) {
            btnFont = new JButton();
            btnFont.setText("Czcionka napisu");
            btnFont.setFocusable(false);
            btnFont.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The font dialog is seeded with the key's current font, and its result
                    // replaces it before the preview and this panel are redrawn.
                    Font font = manager.onBtnSelectFont(button.getTCp2Button().getFont(), 
                                                        "Wybierz czcionk\u0119");
                    button.getTCp2Button().setFont(font);
                    manager.refreshCurrentPanel();
                    refreshPanelControls();
                }
            });
        }
        return btnFont;
    }

    //zwraca kolor o warosci alpha = 255
    private Color getColorNoTransparency(Color color) {
        // Color(int) reads only the low 24 bits as RGB, so the alpha byte from getRGB() is
        // dropped: (200, 40, 40, alpha 60) becomes (200, 40, 40, alpha 255).
        return new Color(color.getRGB());
    }

    /* ***********************************************************************
     * Œledzenie zmian w danych pod³¹czonych do paneli 
     *********************************************************************** */
    private void refreshPanelControls() {
        // Copies every displayed value from the TCp2Button into the controls, so call it after any
        // change that affects more than the control that made it.
        isRefeshPending = true; //wpisywanie zmian w dane zablokowane
        try {
            // SubPanelAuto is special-cased to index 0. For other types the index is the ordinal
            // minus one, the inverse of the pos + 1 in cbButtonTypeItemItemStateChanged; a type
            // with ordinal 3 selects index 2.
            if (button.getTCp2Button().getButtonType() == ICp2Button.ButtonTypeDef.SubPanelAuto){
                getCbButtonType().setSelectedIndex(0);
            }else{
                getCbButtonType().setSelectedIndex(button.getTCp2Button().getButtonType().ordinal()-1);
            }
            // The background swatch is filled with the key's background and lettered in its
            // foreground, and the foreground swatch swaps the two. Each swatch shows the key's
            // colour pair with alpha forced to 255, whatever the opacity.
            getBtnBackground().setBackground(getColorNoTransparency(button.getTCp2Button().getBackground()));
            getBtnBackground().setForeground(getColorNoTransparency(button.getTCp2Button().getForeground()));
            getBtnForeground().setBackground(getColorNoTransparency(button.getTCp2Button().getForeground()));
            getBtnForeground().setForeground(getColorNoTransparency(button.getTCp2Button().getBackground()));
            // Opacity is not stored separately; the slider mirrors the background colour's alpha.
            getSlBtnOpacity().setValue(button.getTCp2Button().getBackground().getAlpha());
            getLblPattern().setText(getLblPatternText(button.getTCp2Button().getButtonType()));
            getTxtPattern().setText(button.getTCp2Button().getAction());
            // Ordinals are used directly as combo indices here, matching the values()[pos] lookups
            // in the image handlers.
            getCbImgSource().setSelectedIndex(button.getTCp2Button().getImgSource().ordinal());
            getcbImgScaleType().setSelectedIndex(button.getTCp2Button().getImgScaleType().ordinal());
            // The int values are autoboxed to Integer, which is what the (Integer) casts in the
            // spinner handlers expect.
            getSpImgSizeX().setValue(button.getTCp2Button().getImgSizeX());
            getSpImgSizeY().setValue(button.getTCp2Button().getImgSizeY());
            getSpImgGap().setValue(button.getTCp2Button().getImageGap());
        } finally {
            // Cleared in finally, so an exception from a getter or setter cannot leave every
            // handler disabled.
            isRefeshPending = false;
        }
    }

    /**
     * Chooses the caption for the action field by button type: a pattern, an opened panel or an
     * item code. The three item types share one caption, and any other constant gets "?:".
     */
    private String getLblPatternText(ButtonTypeDef buttonType) {
        switch (buttonType) {
        case SubPanelAuto:
            return "Wzorzec listy klawiszy:";
        case SubPanelManual:
            return "Otwierany panel:";
        case Item:
        case ItemAndBack:
        case ItemAndBackToTop:
            return "Kod towaru:";
        default:
            return "?:";
        }
    }

    /**
     * Gives the action a newly chosen type starts with: "GROUPLIST" for SubPanelAuto, the first of
     * the manager's panel names for SubPanelManual (so that list needs at least one entry), and an
     * empty string otherwise.
     */
    private String getDefaultAction(ButtonTypeDef buttonType) {
        switch (buttonType) {
        case SubPanelAuto:
            return "GROUPLIST";
        case SubPanelManual:
            return manager.getPanelsNames()[0];
        case Item:
        case ItemAndBack:
        case ItemAndBackToTop:
            return "";
        default:
            return "";
        }

    }

    /* ***********************************************************************
     * Zdarzenia wywo³ywane przez komponenty panelu
     *********************************************************************** */

    private void slBtnOpacityChangeStateChanged(ChangeEvent e) {
        // Skipped during refresh and while the thumb is dragged, so the data and preview are
        // updated once, on release. Only the alpha changes: a background of (10, 20, 30, 200) with
        // the slider at 128 becomes (10, 20, 30, 128).
        if (!isRefeshPending && !getSlBtnOpacity().getValueIsAdjusting()) {
            int alpha = getSlBtnOpacity().getValue();
            Color old = button.getTCp2Button().getBackground();
            Color color = new Color(old.getRed(), old.getGreen(), old.getBlue(), alpha);
            button.getTCp2Button().setBackground(color);
            manager.refreshCurrentPanel();
        }
    }

    private void cbButtonTypeItemItemStateChanged(ItemEvent e) {
        if (!isRefeshPending) {
            int pos = getCbButtonType().getSelectedIndex();
            // Index to type is pos + 1, so index 0 stores values()[1].
            ButtonTypeDef buttonType = ButtonTypeDef.values()[pos+1];
            button.getTCp2Button().setButtonType(buttonType);
            // The old action is replaced because what it holds depends on the type (a pattern
            // string, a panel name or an item code), and a value kept from the old type would not
            // fit the new one.
            button.getTCp2Button().setAction(getDefaultAction(buttonType));
            manager.refreshCurrentPanel();
            // Refreshing after the write moves the caption and action field to the new type.
            refreshPanelControls();
        }
    }

    private void btnPatternActionActionPerformed(ActionEvent e) {
        if (!isRefeshPending) {
            TCp2Button btn = button.getTCp2Button();
            // Each type edits the action in its own dialog.
            switch (btn.getButtonType()) {
            case SubPanelAuto:
                // The stored action is parsed to seed the pattern dialog; a null result leaves the
                // action unchanged.
                ICp2Pattern pattern = new TCpConfigPatternPanel().showModal(
                        btnActionToPattern(btn.getAction()), manager);
                if (pattern != null){
                    btn.setAction(pattern.toString());
                }
                refreshPanelControls();
                break;
            case SubPanelManual:
                // The dialog gets the manager's panel names and the current action, and its result
                // is stored directly.
                btn.setAction(new TCpConfigPanelsListPanel().showModal(manager.getPanelsNames(), 
                                                                       btn.getAction(), 
                                                                       "Panel otwierany klawiszem", 
                                                                       manager));
                break;
            case Item:
            case ItemAndBack:
            case ItemAndBackToTop:
                btn.setAction(new TCpConfigCodePanel().showModal(btn.getAction(), 
                                                                 "Kod towaru", 
                                                                 manager));
                break;
            default:
                break;
            }
            // This runs for every type after the dialog closes, so the preview and the action
            // field show the stored value.
            manager.refreshCurrentPanel();
            refreshPanelControls();
        }
    }

    /**
     * Parses the stored action as a pattern string; if parsing throws ECp2Exception, it falls back
     * to createPatternGroupList, so the dialog still gets a pattern to start from.
     */
    private TCp2Pattern btnActionToPattern(String action) {
        try{
            return TCp2Pattern.createFromPatternString(action);
        }catch (ECp2Exception e) {
            return TCp2Pattern.createPatternGroupList();
        }
    }


    private void cbImgSourceItemItemStateChanged(ItemEvent e) {
        if (!isRefeshPending) {
            int pos = getCbImgSource().getSelectedIndex();
            // Index maps straight to ImgSource.values()[pos]. No panel refresh follows, because no
            // other control here depends on the source.
            ImgSource imgSource = ImgSource.values()[pos];
            button.getTCp2Button().setImgSource(imgSource);
            manager.refreshCurrentPanel();
        }
    }

    private void btnChangeImageActionPerformed(ActionEvent e) {
        if (!isRefeshPending) {
            // The manager handles picking the image and writes it into the TCp2Button passed in;
            // this panel then asks only for a redraw, since none of its controls shows the file.
            manager.onBtnSelectImage(button.getTCp2Button());
            manager.refreshCurrentPanel();
        }
    }

    private void btnDeleteActionPerformed(ActionEvent e) {
        if (!isRefeshPending) {
            // Clears the file name with an empty string; the image source selection stays as it
            // was.
            button.getTCp2Button().setImgFile("");
            manager.refreshCurrentPanel();
        }
    }

    private void cbImgScaleTypeItemItemStateChanged(ItemEvent e) {
        if (!isRefeshPending) {
            int pos = getcbImgScaleType().getSelectedIndex();
            // Index to constant with no offset: index 3 stores ImgScaleType.values()[3].
            ImgScaleType dataType = ImgScaleType.values()[pos];
            button.getTCp2Button().setImgScaleType(dataType);
            manager.refreshCurrentPanel();
        }
    }

    private void spImgSizeXChangeStateChanged(ChangeEvent e) {
        if (!isRefeshPending) {
            // The model holds Integer values, both from its constructor and from the autoboxed
            // ints set in refresh, so the cast holds.
            int value = (Integer)getSpImgSizeX().getValue();
            button.getTCp2Button().setImgSizeX(value);
            manager.refreshCurrentPanel();
        }
    }

    private void spImgSizeYChangeStateChanged(ChangeEvent e) {
        if (!isRefeshPending) {
            // Same as the width handler, but writes the image height.
            int value = (Integer)getSpImgSizeY().getValue();
            button.getTCp2Button().setImgSizeY(value);
            manager.refreshCurrentPanel();
        }
    }

    private void spImgGapChangeStateChanged(ChangeEvent e) {
        if (!isRefeshPending) {
            // The gap may be negative down to -300, as the model allows; the value is stored
            // unchanged.
            int value = (Integer)getSpImgGap().getValue();
            button.getTCp2Button().setImageGap(value);
            manager.refreshCurrentPanel();
        }
    }

    private void btnDescriptionActionActionPerformed(ActionEvent e) {
        if (!isRefeshPending) {
            TCp2Button btn = button.getTCp2Button();
            // The key's background and lettering colours are passed to the dialog along with the
            // old text and this panel.
            TCpConfigBtnDescription f = TCpConfigBtnDescription.createInstance(false);
            Color bgColor = btn.getBackground(); 
            Color fgColor = btn.getForeground();
            String old = btn.getDescription();
            String newDescription = f.showModal(old, "Napis na klawiszu", bgColor, fgColor, this);
            // The data and redraws are touched only when the text actually changed; equals
            // compares content, so getting back the same text does nothing.
            if(!old.equals(newDescription)){
                btn.setDescription(newDescription);
                manager.refreshCurrentPanel();
                refreshPanelControls();
            }
        }
    }

}
