/*
 * Builds a settings panel that edits the auto-button guidelines of the manager's current panel:
 * the two button colors, background opacity, font, description pattern, second action, and the
 * image source, scaling, size and gap. Each component is created lazily by its getter, and the
 * listener it attaches reads the current panel's guidelines, writes one value and asks the manager
 * to refresh the current panel. Several handlers then call refreshPanelControls, which copies
 * every guideline value back into the controls. While it does so, the isRefeshPending flag is set,
 * so those programmatic updates are not written back as user edits.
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
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;
import org.dyno.visual.swing.layouts.Trailing;

public class TCpConfigPanelBtnAuto extends JPanel {
    private static final long serialVersionUID = 1L;
    private JPanel jPanel4;
    private JButton btnAgButtonForeground;
    private JButton btnAgButtonBackground;
    private JButton btnAgButtonFont;
    private JLabel jLabel10;
    private JComboBox cbBtnSecondAction;
    /**
     * Supplies the current panel, the font and color choosers and the panel refresh; it is
     * assigned only by the constructor that takes a manager, so the no-argument constructor leaves
     * it null.
     */
    private TCpConfigCardPanelsManager manager;
    /**
     * True only while refreshPanelControls is pushing values into the controls. Every change
     * handler checks it first, so setSelectedIndex and setValue calls made during a refresh do not
     * write the same value back into the guidelines or start another refresh from inside the
     * current one.
     */
    private boolean isRefeshPending = false;
    private JSlider slAgOpacity;
    private JButton btnDescriptionPattern;
    private JLabel jLabel0;
    private JComboBox cbImgSource;
    private JLabel jLabel1;
    private JComboBox cbImgScaleType;
    private JLabel jLabel2;
    private JSpinner spImgSizeX;
    private JLabel jLabel3;
    private JSpinner spImgSizeY;
    private JLabel jLabel4;
    private JPanel jPanel0;
    private JSpinner spImgGap;

    /**
     * Builds the component tree only; no guideline values are loaded and no manager is set.
     */
    public TCpConfigPanelBtnAuto() {
        super();
        initComponents();
    }

    /**
     * The manager must be assigned before the refresh, because the current panel whose guidelines
     * fill the controls comes from it.
     */
    public TCpConfigPanelBtnAuto(TCpConfigCardPanelsManager theManager) {
        super();
        initComponents();
        manager = theManager;
        refreshPanelControls(manager.getCurrentPanel());
    }

    private void initComponents() {
        setLayout(new GroupLayout());
        // The Bilateral constraints stretch the titled panel with a 12 pixel margin on every side,
        // so it follows the size of this panel.
        add(getJPanel4(), new Constraints(new Bilateral(12, 12, 269, 269), new Bilateral(12, 12, 395, 395)));
        setSize(293, 419);
    }

    private JSpinner getSpImgGap() {
        if (spImgGap == null) {
            spImgGap = new JSpinner();
            spImgGap.setFocusable(false);
            spImgGap.setRequestFocusEnabled(false);
            // Starts at 0, allows -300 to 500 in steps of 5, so the gap may be negative. The
            // listener is registered on the model rather than on the spinner, so it also fires
            // when refreshPanelControls calls setValue, which is why the handler checks
            // isRefeshPending.
            final SpinnerModel snumImgGapModel =
                new SpinnerNumberModel(0, -300, 500, 5);
            spImgGap.setModel(snumImgGapModel);
            snumImgGapModel.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    spImgGapChangeStateChanged(e);
                }

            });
        }
        return spImgGap;
    }

    private JPanel getJPanel0() {
        if (jPanel0 == null) {
            jPanel0 = new JPanel();
            jPanel0.setBorder(BorderFactory.createTitledBorder(null,
                                                               "Obrazek",
                                                               TitledBorder.LEADING,
                                                               TitledBorder.DEFAULT_POSITION,
                                                               new Font("Dialog",
                                                                        Font.BOLD,
                                                                        12),
                                                               new Color(51,
                                                                         51,
                                                                         51)));
            // Absolute bounds are needed because the parent jPanel4 has a null layout. The top at
            // 208 sits just below the second-action combo, which ends at 175 + 25 = 200.
            jPanel0.setBounds(10, 208, 250, 178);
            // Unlike its parent, this inner panel places its children with GroupLayout
            // constraints, so only this panel's own bounds are absolute.
            jPanel0.setLayout(new GroupLayout());
            jPanel0.add(getJLabel0(),
                        new Constraints(new Leading(0, 12, 12),
                                        new Leading(0, 12, 12)));
            jPanel0.add(getJLabel1(),
                        new Constraints(new Leading(0, 12, 12),
                                        new Leading(53, 12, 12)));
            jPanel0.add(getSpImgSizeX(),
                        new Constraints(new Leading(44, 42, 10, 10),
                                        new Leading(106, 12, 12)));
            jPanel0.add(getSpImgSizeY(),
                        new Constraints(new Leading(143, 42, 12, 12),
                                        new Leading(106, 12, 12)));
            jPanel0.add(getSpImgGap(),
                        new Constraints(new Leading(143, 42, 12, 12),
                                        new Leading(128, 12, 12)));
            jPanel0.add(getJLabel2(),
                        new Constraints(new Trailing(198, 10, 0),
                                        new Leading(106, 12, 12)));
            jPanel0.add(getJLabel3(),
                        new Constraints(new Trailing(100, 10, 97),
                                        new Leading(106, 10, 30)));
            jPanel0.add(getJLabel4(),
                        new Constraints(new Trailing(100, 10, 0),
                                        new Leading(128, 12, 12)));
            jPanel0.add(getCbImgSource(),
                        new Constraints(new Bilateral(0, 0, 60),
                                        new Leading(22, 12, 12)));
            jPanel0.add(getCbImgScaleType(),
                        new Constraints(new Bilateral(0, 0, 60),
                                        new Leading(75, 12, 12)));
        }
        return jPanel0;
    }

    private JLabel getJLabel4() {
        if (jLabel4 == null) {
            jLabel4 = new JLabel();
            jLabel4.setText("Odst\u0119p od opisu:");
        }
        return jLabel4;
    }

    private JSpinner getSpImgSizeY() {
        if (spImgSizeY == null) {
            spImgSizeY = new JSpinner();
            spImgSizeY.setFocusable(false);
            spImgSizeY.setRequestFocusEnabled(false);
            // The range is 1 to 5000 in steps of 10, so the height set through this spinner is
            // never zero or negative; the initial 10 holds only until the first refresh.
            final SpinnerModel snumImgSizeYModel =
                new SpinnerNumberModel(10, 1, 5000, 10);
            spImgSizeY.setModel(snumImgSizeYModel);
            snumImgSizeYModel.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    spImgSizeYChangeStateChanged(e);
                }

            });
        }
        return spImgSizeY;
    }

    private JLabel getJLabel3() {
        if (jLabel3 == null) {
            jLabel3 = new JLabel();
            jLabel3.setText("Wys.:");
        }
        return jLabel3;
    }

    private JSpinner getSpImgSizeX() {
        if (spImgSizeX == null) {
            spImgSizeX = new JSpinner();
            spImgSizeX.setFocusable(false);
            spImgSizeX.setRequestFocusEnabled(false);
            // Same range and step as the height spinner: 1 to 5000, starting at 10.
            final SpinnerModel snumImgSizeXModel =
                new SpinnerNumberModel(10, 1, 5000, 10);
            spImgSizeX.setModel(snumImgSizeXModel);
            snumImgSizeXModel.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    spImgSizeXChangeStateChanged(e);
                }

            });
        }
        return spImgSizeX;
    }

    private JLabel getJLabel2() {
        if (jLabel2 == null) {
            jLabel2 = new JLabel();
            jLabel2.setText("Szer.:");
        }
        return jLabel2;
    }

    private JComboBox getCbImgScaleType() {
        if (cbImgScaleType == null) {
            cbImgScaleType = new JComboBox();
            // The position of each entry is the link to ICp2Button.ImgScaleType. The refresh
            // selects the entry by ordinal and the handler maps the selected index back with
            // values()[i], so these four labels must stay in the enum's declaration order.
            cbImgScaleType.setModel(new DefaultComboBoxModel(new Object[] { "Nie skaluj", "Do klawisza",
                                                                            "Do klawisza proporcjonalnie",
                                                                            "Sta\u0142y rozmiar (ustaw poni\u017cej)" }));
            cbImgScaleType.setDoubleBuffered(false);
            cbImgScaleType.setBorder(null);
            cbImgScaleType.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    cbImgScaleTypeItemStateChanged(e);
                }

            });
        }
        return cbImgScaleType;
    }

    private JLabel getJLabel1() {
        if (jLabel1 == null) {
            jLabel1 = new JLabel();
            jLabel1.setText("Skalowanie:");
        }
        return jLabel1;
    }

    private JComboBox getCbImgSource() {
        if (cbImgSource == null) {
            cbImgSource = new JComboBox();
            // The two entries map by index to ICp2Button.ImgSource constants, in both directions,
            // so their order must match the enum's order.
            cbImgSource.setModel(new DefaultComboBoxModel(new Object[] { "Brak", "Z pliku po kodzie" }));
            cbImgSource.setDoubleBuffered(false);
            cbImgSource.setBorder(null);
            cbImgSource.setFocusable(false);
            cbImgSource.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    cbImgSourceItemStateChanged(e);
                }

            });
        }
        return cbImgSource;
    }

    private JLabel getJLabel0() {
        if (jLabel0 == null) {
            jLabel0 = new JLabel();
            jLabel0.setText("\u0179r\u00f3d\u0142o obrazka:");
        }
        return jLabel0;
    }

    private JSlider getSlAgOpacity() {
        if (slAgOpacity == null) {
            slAgOpacity = new JSlider();
            // JSlider's default minimum is 0, so with the maximum of 255 below, the slider covers
            // exactly the range of a Color alpha channel. Its value comes from the background
            // alpha on every refresh.
            slAgOpacity.setMajorTickSpacing(50);
            slAgOpacity.setMaximum(255);
            slAgOpacity.setMinorTickSpacing(10);
            slAgOpacity.setPaintTicks(true);
            slAgOpacity.setBounds(9, 52, 243, 28);
            slAgOpacity.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    slAgOpacityChangeStateChanged(e);
                }

            });
        }
        return slAgOpacity;
    }

    private JComboBox getCbBtnSecondAction() {
        if (cbBtnSecondAction == null) {
            cbBtnSecondAction = new JComboBox();
            // The selected index is converted with ButtonSecondAction.values()[i] and set from
            // ordinal(), so these three entries must match that enum's order one to one.
            cbBtnSecondAction.setModel(new DefaultComboBoxModel(new Object[] { "Brak",
                                                                               "Przejd\u017a na poprzedni panel",
                                                                               "Przejd\u017a na g\u0142\u00f3wny panel" }));
            cbBtnSecondAction.setDoubleBuffered(false);
            cbBtnSecondAction.setBorder(null);
            cbBtnSecondAction.setBounds(8, 175, 242, 25);
            cbBtnSecondAction.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    cbBtnSecondActionItemItemStateChanged(e);
                }

            });
        }
        return cbBtnSecondAction;
    }

    private JLabel getJLabel10() {
        if (jLabel10 == null) {
            jLabel10 = new JLabel();
            jLabel10.setText("Druga akcja klawisza:");
            jLabel10.setBounds(9, 157, 139, 16);
        }
        return jLabel10;
    }

    private JButton getBtnDescriptionPattern() {
        if (btnDescriptionPattern == null) {
            btnDescriptionPattern = new JButton();
            btnDescriptionPattern.setText("Wzorzec napisu");
            btnDescriptionPattern.setBounds(8, 118, 245, 26);
            btnDescriptionPattern.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    btnDescriptionPatternActionActionPerformed(e);
                }

            });
        }
        return btnDescriptionPattern;
    }

    private JButton getBtnAgButtonFont() {
        if (btnAgButtonFont == null) {
            btnAgButtonFont = new JButton();
            btnAgButtonFont.setText("Czcionka napisu");
            btnAgButtonFont.setFocusable(false);
            btnAgButtonFont.setBounds(8, 85, 245, 26);
            btnAgButtonFont.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Only the font changes here, and no control on this panel shows it, so the
                    // current panel is refreshed but refreshPanelControls is not called.
                    final TCp2PanelAutoGuidelines ag =
                        (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
                    ag.setButtonFont(manager.onBtnSelectFont(ag.getButtonFont(),
                                                             "Wybierz czcionk\u0119"));
                    manager.refreshCurrentPanel();
                }

            });
        }
        return btnAgButtonFont;
    }

    private JButton getBtnAgButtonBackground() {
        if (btnAgButtonBackground == null) {
            btnAgButtonBackground = new JButton();
            btnAgButtonBackground.setText("T\u0142o");
            btnAgButtonBackground.setBounds(8, 19, 74, 26);
            btnAgButtonBackground.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    final TCp2PanelAutoGuidelines ag =
                        (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
                    // The chooser starts from the current background. Whatever it returns is
                    // stored as the new background, and the controls are then refreshed so both
                    // color buttons show the new pair.
                    ag.setButtonBackground(manager.onBtnSelectColor(ag.getButtonBackground(),
                                                                    "Wybierz kolor t\u0142a klawisza"));
                    manager.refreshCurrentPanel();
                    refreshPanelControls(manager.getCurrentPanel());
                }

            });
        }
        return btnAgButtonBackground;
    }

    private JButton getBtnAgButtonForeground() {
        if (btnAgButtonForeground == null) {
            btnAgButtonForeground = new JButton();
            btnAgButtonForeground.setText("Napis");
            btnAgButtonForeground.setBounds(179, 19, 74, 26);
            btnAgButtonForeground.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    final TCp2PanelAutoGuidelines ag =
                        (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
                    // The counterpart of the background button: the chooser starts from the
                    // current text color and the result becomes the new foreground.
                    ag.setButtonForeground(manager.onBtnSelectColor(ag.getButtonForeground(),
                                                                    "Wybierz kolor znak\u00f3w na klawiszu"));
                    manager.refreshCurrentPanel();
                    refreshPanelControls(manager.getCurrentPanel());
                }

            });
        }
        return btnAgButtonForeground;
    }

    private JPanel getJPanel4() {
        if (jPanel4 == null) {
            jPanel4 = new JPanel();
            jPanel4.setBorder(BorderFactory.createTitledBorder(null,
                                                               "Klawisze automatyczne",
                                                               TitledBorder.LEADING,
                                                               TitledBorder.DEFAULT_POSITION,
                                                               new Font("Dialog",
                                                                        Font.BOLD,
                                                                        12),
                                                               new Color(51,
                                                                         51,
                                                                         51)));
            // A null layout means each child's setBounds call fixes its position and size in
            // pixels. This is why the children set bounds while the outer panel uses constraints.
            jPanel4.setLayout(null);
            jPanel4.add(getBtnAgButtonBackground());
            jPanel4.add(getJLabel10());
            jPanel4.add(getBtnAgButtonForeground());
            jPanel4.add(getSlAgOpacity());
            jPanel4.add(getBtnAgButtonFont());
            jPanel4.add(getBtnDescriptionPattern());
            jPanel4.add(getCbBtnSecondAction());
            jPanel4.add(getJPanel0());
        }
        return jPanel4;
    }

    /**
     * Metoda odświeża wszystkie kontrolki bazując na konfiguracji panelu przekazanego
     * jako parametr.
     * 
     * @param panel
     *            panel, na podstawie którego odświeżane są kontrolki w tej zakładce.
     */
    void refreshPanelControls(TCp2Panel panel) {
        // A null panel leaves every control unchanged.
        if (panel == null) return;
        final TCp2PanelAutoGuidelines ag =
            (TCp2PanelAutoGuidelines)panel.getAutoGuidelines();
        // The flag is raised before the first setter and cleared in finally, so an exception
        // part-way through cannot leave the handlers muted.
        isRefeshPending = true;
        try {
            // This relies on the combo entries being in the same order as ButtonSecondAction.
            getCbBtnSecondAction().setSelectedIndex(ag.getButtonSecondAction().ordinal());
            // The two buttons serve as swatches. The background button is painted in the
            // background color with foreground-colored text, and the foreground button uses the
            // reverse pair. Both colors are made opaque because the slider shows the opacity
            // separately.
            getBtnAgButtonBackground().setBackground(getColorNoTransparency(ag.getButtonBackground()));
            getBtnAgButtonBackground().setForeground(getColorNoTransparency(ag.getButtonForeground()));
            getBtnAgButtonForeground().setBackground(getColorNoTransparency(ag.getButtonForeground()));
            getBtnAgButtonForeground().setForeground(getColorNoTransparency(ag.getButtonBackground()));
            // The slider shows the background alpha. For example, a background of Color(10, 20,
            // 30, 128) puts the slider at 128.
            getSlAgOpacity().setValue(ag.getButtonBackground().getAlpha());
            {
                // The image controls are filled in the same way: the combos by enum ordinal and
                // the spinners by the stored integer values.
                getCbImgSource().setSelectedIndex(ag.getImgSource().ordinal());
                getCbImgScaleType().setSelectedIndex(ag.getImgScaleType().ordinal());
                getSpImgSizeX().setValue(ag.getImgSizeX());
                getSpImgSizeY().setValue(ag.getImgSizeY());
                getSpImgGap().setValue(ag.getImageGap());
            }
        } finally {
            isRefeshPending = false;
        }

    }

    /**
     * Color(int) reads only the red, green and blue bits and always sets alpha to 255. For
     * example, ARGB 0x80FF0000 becomes opaque red, so swatches are painted without blending.
     */
    private Color getColorNoTransparency(Color c) {
        return new Color(c.getRGB());
    }

    private void cbBtnSecondActionItemItemStateChanged(ItemEvent e) {
        if (isRefeshPending == false) {
            // The selected index becomes the enum constant at the same position, for example index
            // 2 becomes the third ButtonSecondAction constant.
            final int i = getCbBtnSecondAction().getSelectedIndex();
            ((TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines()).setButtonSecondAction(ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction.values()[i]);
            manager.refreshCurrentPanel();
            refreshPanelControls(manager.getCurrentPanel());
        }
    }

    private void slAgOpacityChangeStateChanged(ChangeEvent e) {
        if (isRefeshPending == false) {
            final TCp2PanelAutoGuidelines ag =
                (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
            // Only the alpha is replaced; the red, green and blue of the background are kept. For
            // example, a background of (200, 100, 50, 255) with the slider at 64 becomes (200,
            // 100, 50, 64).
            final int alpha = getSlAgOpacity().getValue();
            final Color clr = ag.getButtonBackground();
            ag.setButtonBackground(new Color(clr.getRed(), clr.getGreen(),
                                             clr.getBlue(), alpha));
            // JSlider fires change events while it is being dragged, so the current panel is
            // refreshed at each intermediate value, not only when the knob is released.
            manager.refreshCurrentPanel();
            // The refresh sets the slider to the value it already has. Because the flag is raised,
            // that update does not re-enter this handler.
            refreshPanelControls(manager.getCurrentPanel());
        }
    }

    private void btnDescriptionPatternActionActionPerformed(ActionEvent e) {
        // The dialog receives the current pattern and both button colors. showModal blocks until
        // it is closed and returns the pattern to keep.
        final TCpConfigBtnDescription dlg =
            TCpConfigBtnDescription.createInstance(true);
        final TCp2PanelAutoGuidelines ag =
            (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
        final Color clrb = ag.getButtonBackground();
        final Color clrf = ag.getButtonForeground();
        final String descPattern = ag.getButtonDescriptionPattern();
        final String newDescPattern =
            dlg.showModal(descPattern, "Wzorzec napisów na klawiszach", clrb,
                          clrf, this);
        // The guidelines and the panel are updated only if the returned pattern differs from the
        // stored one, so closing the dialog without changes does no refresh.
        if (descPattern.equals(newDescPattern) == false) {
            ag.setButtonDescriptionPattern(newDescPattern);
            // ustaw nowy wzorzec na panel
            manager.refreshCurrentPanel();
            refreshPanelControls(manager.getCurrentPanel());
        }
    }

    private void spImgSizeXChangeStateChanged(ChangeEvent e) {
        if (isRefeshPending == false) {
            final TCp2PanelAutoGuidelines ag =
                (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
            // The model was built from int arguments, so the spinner's value is an Integer and the
            // cast holds.
            ag.setImgSizeX((Integer)getSpImgSizeX().getValue());
            // Only this spinner changed, and no other control depends on it, so the panel is
            // refreshed without calling refreshPanelControls.
            manager.refreshCurrentPanel();
        }
    }

    private void spImgSizeYChangeStateChanged(ChangeEvent e) {
        if (isRefeshPending == false) {
            final TCp2PanelAutoGuidelines ag =
                (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
            // Mirrors the width handler: the Integer from the height spinner is stored as the
            // image height.
            ag.setImgSizeY((Integer)getSpImgSizeY().getValue());
            manager.refreshCurrentPanel();
        }
    }

    private void spImgGapChangeStateChanged(ChangeEvent e) {
        if (isRefeshPending == false) {
            final TCp2PanelAutoGuidelines ag =
                (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
            // The stored gap may be negative, down to -300, as the spinner's model allows.
            ag.setImageGap((Integer)getSpImgGap().getValue());
            manager.refreshCurrentPanel();
        }
    }

    /**
     * An ItemListener on a JComboBox gets a DESELECTED and then a SELECTED event for a single
     * change, and this handler ignores the event type. Each call writes the index that is
     * currently selected, so the stored value is the same both times, but the panel is refreshed
     * twice.
     */
    private void cbImgScaleTypeItemStateChanged(ItemEvent e) {
        if (isRefeshPending == false) {
            final TCp2PanelAutoGuidelines ag =
                (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
            // The selected index is mapped by position to ImgScaleType.values(), so the combo
            // entries must keep the enum's order.
            int i = getCbImgScaleType().getSelectedIndex();
            ag.setImgScaleType(ICp2Button.ImgScaleType.values()[i]);
            manager.refreshCurrentPanel();
        }
    }

    private void cbImgSourceItemStateChanged(ItemEvent e) {
        if (isRefeshPending == false) {
            final TCp2PanelAutoGuidelines ag =
                (TCp2PanelAutoGuidelines)manager.getCurrentPanel().getAutoGuidelines();
            // Mapped by position to ImgSource.values(). As with the scale type, the deselect and
            // select events both store the index of the entry that is now selected.
            int i = getCbImgSource().getSelectedIndex();
            ag.setImgSource(ICp2Button.ImgSource.values()[i]);
            manager.refreshCurrentPanel();
        }
    }

}
