/*
 * Builds a Swing panel that edits the settings of one card-panel button and writes each user
 * change straight back into the TCp2Button held by a TVCpButton. The constructor that takes a
 * manager stores the manager first. It then builds the controls lazily through the getter methods,
 * binds the button, and calls refreshPanelControls to copy the button's state into the controls.
 * Each listener forwards to a handler that, unless isRefeshPending is raised, updates the
 * TCp2Button and asks the manager to refreshCurrentPanel; several handlers then refresh these
 * controls again. The manager's editor type chooses the label texts, dialog captions and panel
 * height, and whether two extra check boxes are shown.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import com.alee.laf.button.WebButtonUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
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
import pl.com.galnolix.utilities.swing.cardpanels2.TFactoryCardPanels2.EditorType;

/**
 * Every control is created on the first call to its getter and cached in its field, so the getters
 * can be called any number of times, including from refreshPanelControls and from the handlers.
 */
public class TCpConfigPanelBtnManual extends JPanel {

    private static final long serialVersionUID = 1L;

    private JComboBox cbButtonType;
    private JButton btnFont;
    private JButton btnForeground;
    private JButton btnBackground;
    private JPanel jPanel0;
    /**
     * Source of the editor type, the colour, font and image dialogs, the panel names and
     * refreshCurrentPanel. It is null only after the no-argument constructor, where the getters
     * keep their default texts.
     */
    private TCpConfigCardPanelsManager manager;
    /**
     * Bound only after the controls are built; its getTCp2Button() object is the one every handler
     * reads and writes.
     */
    private TVCpButton button;
    /**
     * Raised only inside refreshPanelControls, within try/finally, so it always drops again even
     * when copying a setting throws.
     */
    private boolean isRefeshPending = false;   // in this state does not react on state changed events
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
    private JCheckBox jCheckBox0;
    private JCheckBox jCheckBox1;

    /**
     * Builds the controls with neither a manager nor a button. The getters keep their default
     * texts, no GastroRoom check boxes are added, and no state is loaded because
     * refreshPanelControls is not called.
     */
    public TCpConfigPanelBtnManual() {
        initComponents();
    }

    /**
     * Order matters here. The manager must be set before initComponents because the getters read
     * its editor type. The button must be set before refreshPanelControls, which reads every
     * setting from it.
     */
    public TCpConfigPanelBtnManual(TCpConfigCardPanelsManager oManager, TVCpButton oButton) {
        super();         
        manager = oManager;
        initComponents();
        button = oButton;
        refreshPanelControls();
    }

    private void initComponents() {
        setLayout(new GroupLayout());
        add(getJPanel0(), new Constraints(new Bilateral(12, 12, 237), new Bilateral(12, 12, 449)));
        // Any editor type other than CardPanels gets 511 pixels of height, 38 more than the 473
        // used for CardPanels or when there is no manager.
        if((manager != null) && (manager.getEditorType() != EditorType.CardPanels))
            setSize(261, 511);
        else
            setSize(261, 473);
    }
    /**
     * Added to the layout only for the GastroRoom editor type. refreshPanelControls still calls
     * this getter for every type, which creates the box without adding it.
     */
    private JCheckBox getJCheckBox1() {
        if (jCheckBox1 == null) {
            jCheckBox1 = new JCheckBox();
            jCheckBox1.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Wartosc_rachunkow_na_stoliku")); //$NON-NLS-1$
            // A check box's ChangeListener also fires on rollover, arm and press, not only on
            // selection. The handler may therefore run several times per click, and it writes
            // isSelected() each time.
            jCheckBox1.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    jCheckBox1ChangeStateChanged(e);
                }
            });
        }
        return jCheckBox1;
    }
    private JCheckBox getJCheckBox0() {
        if (jCheckBox0 == null) {
            jCheckBox0 = new JCheckBox();
            jCheckBox0.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Liczba_rachunkow_na_stoliku")); //$NON-NLS-1$
            jCheckBox0.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    jCheckBox0ChangeStateChanged(e);
                }
            });
        }
        return jCheckBox0;
    }
    private JButton getbtnDescription() {
        if (btnDescription == null) {
            btnDescription = new JButton();
            // This default caption is kept when there is no manager. The switch replaces it for
            // CardPanels, GastroRoom and Canteen, with CardPanels and Canteen sharing the same
            // key.
            String lioString = Messages.getInstance().getString("TCpConfigPanelBtnManual.Napis_na_klawiszu");
            if(manager != null)
               switch(manager.getEditorType()) {
                    case CardPanels:
                        lioString = Messages.getInstance().getString("TCpConfigPanelBtnManual.Napis_na_klawiszu2");
                        break;
                    case GastroRoom:
                        lioString = Messages.getInstance().getString("TCpConfigPanelBtnManual.Napis_na_stoliku");
                        break;
                    case Canteen:
                        lioString = Messages.getInstance().getString("TCpConfigPanelBtnManual.Napis_na_klawiszu2");
                        break;
               }
            btnDescription.setText(lioString);
            btnDescription.setFocusable(false);
            btnDescription.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    btnDescriptionActionActionPerformed(e);
                }
            });
        }
        return btnDescription;
    }
    /**
     * A click clears the button's image file name through btnDeleteActionPerformed.
     */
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
                 
    /**
     * Its enabled state is switched in cbImgSourceItemItemStateChanged: off for None,
     * AutoByBarcode and AutoByBarcodeFromDb, on for any other source.
     */
    private JButton getBtnChangeImage() {
        if (btnChangeImage == null) {
            btnChangeImage = new JButton();
            btnChangeImage.setFocusable(false);
            btnChangeImage.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_obrazek")); //$NON-NLS-1$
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
             
            // The model starts at 0 and accepts -300 to 500 in steps of 5. The listener sits on
            // the model, so it fires for typed values, for arrow clicks and for setValue from
            // refreshPanelControls; the guard filters out the last case.
            SpinnerModel model = new SpinnerNumberModel(0, -300, 500, 5);
            spImgGap.setModel(model);
            model.addChangeListener(new ChangeListener() {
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
            jLabel8.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Odstep_od_opisu")); //$NON-NLS-1$
            jLabel8.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return jLabel8;
    }
                 
    private JSpinner getSpImgSizeX() {
        if (spImgSizeX == null) {
            spImgSizeX = new JSpinner();
            spImgSizeX.setFocusable(false);
            spImgSizeX.setRequestFocusEnabled(false);
            // The model starts at 10 with range 1 to 5000 and step 10. The height spinner below
            // uses an identical model, and each has its own handler.
            SpinnerModel model =
                new SpinnerNumberModel(10, 1, 5000, 10);
            spImgSizeX.setModel(model);
            model.addChangeListener(new ChangeListener() {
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
            jLabel7.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Wys")); //$NON-NLS-1$
            jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return jLabel7;
    }
                 
    private JSpinner getSpImgSizeY() {
        if (spImgSizeY == null) {
            spImgSizeY = new JSpinner();
            spImgSizeY.setFocusable(false);
            spImgSizeY.setRequestFocusEnabled(false);
            SpinnerModel model =
                new SpinnerNumberModel(10, 1, 5000, 10);
            spImgSizeY.setModel(model);
            model.addChangeListener(new ChangeListener() {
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
            jLabel6.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Szer")); //$NON-NLS-1$
        }
        return jLabel6;
    }
                 
    private JComboBox getcbImgScaleType() {
        if (cbImgScaleType == null) {
            cbImgScaleType = new JComboBox();
            // The four entries are ordered by ImgScaleType ordinal: row i maps to
            // ImgScaleType.values()[i] in the handler, and ordinal() maps back to the row in
            // refreshPanelControls.
            cbImgScaleType.setModel(new DefaultComboBoxModel(new Object[] {Messages.getInstance().getString("TCpConfigPanelBtnManual.Nie_skaluj"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Do_klawisza"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Do_klawisza_proporcjonalnie"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Staly_rozmiar_ustaw_ponizej")})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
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
            jLabel5.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Skalowanie")); //$NON-NLS-1$
        }
        return jLabel5;
    }
                 
    private JComboBox getCbImgSource() {
        if (cbImgSource == null) {
            cbImgSource = new JComboBox();
            // The five entries are in ImgSource ordinal order, and both directions convert with
            // values()[index] and ordinal(). Adding an ImgSource constant therefore needs an entry
            // at the same position.
            cbImgSource.setModel(new DefaultComboBoxModel(new Object[] {Messages.getInstance().getString("TCpConfigPanelBtnManual.Brak"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Z_pliku_po_kodzie"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Ze_wskazanego_pliku"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Z_bazy_danych"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Z_bazy_danych_po_kodzie")})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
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
            jLabel4.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Zrodlo_obrazka")); //$NON-NLS-1$
        }
        return jLabel4;
    }
                 
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            jPanel1 = new JPanel();
            jPanel1.setBorder(BorderFactory.createTitledBorder(null, Messages.getInstance().getString("TCpConfigPanelBtnManual.Obrazek"), TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51))); //$NON-NLS-1$
            jPanel1.setLayout(new GroupLayout());
            // Rows sit at fixed y offsets: source label 0, source combo 22, change and delete
            // buttons 53, scale label 85, scale combo 107, size spinners 138 and gap spinner 159.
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
            // Placeholder text that refreshPanelControls replaces with the action string. The
            // field is read-only, so the action changes only through the dialogs opened by
            // btnPattern or through a type change.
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
            // Placeholder text, replaced on each refresh by getLblPatternText for the current
            // button type.
            lblPattern.setText("LblPattern:");
        }
        return lblPattern;
    }
             
    private JSlider getSlBtnOpacity() {
        if (slBtnOpacity == null) {
            slBtnOpacity = new JSlider();
            slBtnOpacity.setMajorTickSpacing(50);
            // The range 0 to 255, with the default minimum of 0, matches a Color alpha component.
            // Minor ticks fall every 10 and major ticks every 50.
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
            cbButtonType = new JComboBox();
            // These are the default texts used without a manager. The switch rewrites all four
            // entries for each listed editor type, and only GastroRoom uses different keys.
            String[] lioItems = new String[] {Messages.getInstance().getString("TCpConfigPanelBtnManual.Otwiera_panel"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar_i_wraca_na_gl_panel"), Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar_i_wraca_panel_wyzej"), };
            
            if(manager != null)
                switch(manager.getEditorType()) {
                    case CardPanels:
                        lioItems[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Otwiera_panel"); //$NON-NLS-1$
                        lioItems[1] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar"); //$NON-NLS-1$
                        lioItems[2] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar_i_wraca_na_gl_panel"); //$NON-NLS-1$
                        lioItems[3] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar_i_wraca_panel_wyzej"); //$NON-NLS-1$
                        break;
                    case GastroRoom:
                        lioItems[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Otwiera_sale"); //$NON-NLS-1$
                        lioItems[1] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_stolik"); //$NON-NLS-1$
                        lioItems[2] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_stolik_i_wraca_na_gl_sale"); //$NON-NLS-1$
                        lioItems[3] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_stolik_i_wraca_sale_wyzej"); //$NON-NLS-1$
                        break;
                    case Canteen:
                        lioItems[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Otwiera_panel"); //$NON-NLS-1$
                        lioItems[1] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar"); //$NON-NLS-1$
                        lioItems[2] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar_i_wraca_na_gl_panel"); //$NON-NLS-1$
                        lioItems[3] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybiera_towar_i_wraca_panel_wyzej"); //$NON-NLS-1$
                        break;
                }
            
            // There are exactly four entries, so the handler maps rows 0 to 3 onto ButtonTypeDef
            // ordinals 1 to 4.
            cbButtonType.setModel(new DefaultComboBoxModel(new Object[] {lioItems[0], lioItems[1], lioItems[2], lioItems[3], })); 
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
            String lioStr = Messages.getInstance().getString("TCpConfigPanelBtnManual.Zaznaczony_klawisz");
            if(manager != null)
               switch(manager.getEditorType()) {
                    case CardPanels:
                        lioStr = Messages.getInstance().getString("TCpConfigPanelBtnManual.Zaznaczony_klawisz2");
                        break;
                    case GastroRoom:
                        lioStr = Messages.getInstance().getString("TCpConfigPanelBtnManual.Zaznaczony_stolik");
                        break;
                    case Canteen:
                        lioStr = Messages.getInstance().getString("TCpConfigPanelBtnManual.Zaznaczony_klawisz2");
                        break;
               }
            jPanel0.setBorder(BorderFactory.createTitledBorder(null, lioStr, TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
            jPanel0.setLayout(new GroupLayout());
            jPanel0.add(getCbButtonType(), new Constraints(new Bilateral(12, 12, 142), new Leading(0, 12, 12)));
            jPanel0.add(getBtnPattern(), new Constraints(new Trailing(12, 22, 28, 145), new Leading(53, 20, 12, 12)));
            jPanel0.add(getLblPattern(), new Constraints(new Leading(12, 146, 12, 12), new Leading(31, 221, 221)));
            jPanel0.add(getTxtPattern(), new Constraints(new Leading(12, 169, 46, 46), new Leading(53, 221, 221)));
            jPanel0.add(getBtnBackground(), new Constraints(new Leading(12, 71, 12, 12), new Leading(105, 12, 12)));
            jPanel0.add(getBtnForeground(), new Constraints(new Trailing(12, 71, 12, 12), new Leading(105, 12, 12)));
            jPanel0.add(getSlBtnOpacity(), new Constraints(new Bilateral(12, 12, 36), new Leading(137, 30, 10, 10)));
            jPanel0.add(getBtnFont(), new Constraints(new Bilateral(12, 12, 127), new Leading(173, 10, 10)));
            // The description button sits at y 79, between the pattern row at 53 and the two
            // colour swatches at 105.
            jPanel0.add(getbtnDescription(), new Constraints(new Bilateral(11, 12, 43), new Leading(79, 20, 221, 221)));
            
            // Only GastroRoom gets the two check boxes, at y 205 and 226. That pushes the image
            // box from 205 down to 256, 51 pixels lower than for the other editor types.
            if((manager != null) && (manager.getEditorType() == EditorType.GastroRoom)) {
                jPanel0.add(getJCheckBox0(), new Constraints(new Leading(12, 204, 12, 12), new Leading(205, 220, 220)));
                jPanel0.add(getJCheckBox1(), new Constraints(new Leading(12, 12, 12), new Leading(226, 10, 10)));
                jPanel0.add(getJPanel1(), new Constraints(new Bilateral(0, -1, 204), new Leading(256, 208, 12, 12)));
            } else
                jPanel0.add(getJPanel1(), new Constraints(new Bilateral(0, 0, 204), new Leading(205, 208, 10, 10)));
        }
        return jPanel0;
    }
          
    private JButton getBtnBackground() {
        if (btnBackground == null) {
            btnBackground = new JButton();
            btnBackground.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Tlo")); //$NON-NLS-1$
            btnBackground.setFocusable(false);
            btnBackground.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.WHITE, Color.GRAY));
            btnBackground.setContentAreaFilled(false);
            btnBackground.setOpaque(true);
            btnBackground.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The dialog title is chosen by editor type; the default title stays when
                    // there is no manager.
                    String lioTitle = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_kolor_dla_klawisza"); //$NON-NLS-1$
                    if(manager != null)
                        switch(manager.getEditorType()) {
                            case CardPanels:
                                lioTitle = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_kolor_tla_klawisza"); //$NON-NLS-1$
                                break;
                            case GastroRoom:
                                lioTitle = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_kolor_tla_stolika"); //$NON-NLS-1$
                                break;
                            case Canteen:
                                lioTitle = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_kolor_tla_klawisza"); //$NON-NLS-1$
                                break;
                        }
                    // onBtnSelectColor receives the current background and returns the colour to
                    // store. After storing it, refreshCurrentPanel redraws the edited panel and
                    // refreshPanelControls repaints this swatch and resets the opacity slider to
                    // the new alpha.
                    Color newColor = manager.onBtnSelectColor(button.getTCp2Button().getBackground(), lioTitle);
                    button.getTCp2Button().setBackground(newColor);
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
            btnForeground.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Napis")); //$NON-NLS-1$
            btnForeground.setFocusable(false);
            btnForeground.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.WHITE, Color.GRAY));
            btnForeground.setContentAreaFilled(false);
            btnForeground.setOpaque(true);
            btnForeground.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String lioTitle = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_kolor_znakow_na_klawiszu"); //$NON-NLS-1$
                    if(manager != null)
                        switch(manager.getEditorType()) {
                            case CardPanels:
                                lioTitle = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_kolor_znakow_na_klawiszu2"); //$NON-NLS-1$
                                break;
                            case GastroRoom:
                                lioTitle = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_kolor_znakow_na_stoliku"); //$NON-NLS-1$
                                break;
                            case Canteen:
                                lioTitle = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_kolor_znakow_na_klawiszu2"); //$NON-NLS-1$
                                break;
                        }
                    // Same flow as the background swatch, applied to the foreground colour, with
                    // the title chosen the same way by editor type.
                    Color newColor = manager.onBtnSelectColor(button.getTCp2Button().getForeground(), lioTitle);
                    button.getTCp2Button().setForeground(newColor);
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
            btnFont.setText(Messages.getInstance().getString("TCpConfigPanelBtnManual.Czcionka_napisu")); //$NON-NLS-1$
            btnFont.setFocusable(false);
            btnFont.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The font dialog receives the current font. Its result is stored as returned,
                    // then the edited panel and these controls are refreshed.
                    Font newFont = manager.onBtnSelectFont(button.getTCp2Button().getFont(), Messages.getInstance().getString("TCpConfigPanelBtnManual.Wybierz_czcionke")); //$NON-NLS-1$
                    button.getTCp2Button().setFont(newFont);
                    manager.refreshCurrentPanel();
                    refreshPanelControls();
                }
            });
        }
        return btnFont;
    }
         
    /**
     * Color(int) reads only the red, green and blue bits and sets alpha to 255, so (10, 20, 30,
     * 50) becomes (10, 20, 30, 255). The swatches therefore show the solid colour while the slider
     * carries the alpha.
     */
    private Color getColorNoTransparency(Color color) {
        return new Color(color.getRGB());
    }

    /**
     * Programmatic setSelectedIndex, setValue and setSelected fire the same listeners as user
     * edits. The flag is raised first so those handlers neither write values back into the button
     * nor call refreshCurrentPanel while the controls are being loaded.
     */
    private void refreshPanelControls() {
        isRefeshPending = true;
        try {
            // Im equal to list index + 1  
            if(button.getTCp2Button().getButtonType() == ButtonTypeDef.SubPanelAuto)
                getCbButtonType().setSelectedIndex(0);
            else
                getCbButtonType().setSelectedIndex(button.getTCp2Button().getButtonType().ordinal() - 1);

          // With WebLaF's WebButtonUI installed, the swatch colour goes to the UI's top and bottom
          // gradient colours and the component background is cleared. With any other UI, the plain
          // component background is set.
          if(getBtnBackground().getUI() instanceof WebButtonUI) {
                getBtnBackground().setBackground(null);
                WebButtonUI UI = (WebButtonUI) getBtnBackground().getUI();
                UI.setTopBgColor(getColorNoTransparency(button.getTCp2Button().getBackground()));
                UI.setBottomBgColor(getColorNoTransparency(button.getTCp2Button().getBackground()));
            } else
                getBtnBackground().setBackground(getColorNoTransparency(button.getTCp2Button().getBackground()));            
          
            // The background swatch draws its label in the foreground colour, and the foreground
            // swatch below does the reverse, so each swatch previews the colour pair.
            getBtnBackground().setForeground(getColorNoTransparency(button.getTCp2Button().getForeground()));
            
            if(getBtnBackground().getUI() instanceof WebButtonUI) {
                getBtnForeground().setBackground(null);
                WebButtonUI UI = (WebButtonUI) getBtnForeground().getUI();
                UI.setTopBgColor(getColorNoTransparency(button.getTCp2Button().getForeground()));
                UI.setBottomBgColor(getColorNoTransparency(button.getTCp2Button().getForeground()));
            } else
                getBtnForeground().setBackground(getColorNoTransparency(button.getTCp2Button().getForeground()));            
          
            getBtnForeground().setForeground(getColorNoTransparency(button.getTCp2Button().getBackground()));            
            
            // The slider takes the background's alpha, 0 to 255, which is the value
            // slBtnOpacityChangeStateChanged writes back.
            getSlBtnOpacity().setValue(button.getTCp2Button().getBackground().getAlpha());            
            getLblPattern().setText(getLblPatternText(button.getTCp2Button().getButtonType()));            
            // Shows the raw action string, whose meaning depends on the button type and is edited
            // through btnPatternActionActionPerformed.
            getTxtPattern().setText(button.getTCp2Button().getAction());            
            // setSelectedIndex also fires the image-source handler, but the guard stops it, so the
            // change-image button's enabled state is not updated by a refresh.
            getCbImgSource().setSelectedIndex(button.getTCp2Button().getImgSource().ordinal());            
            getcbImgScaleType().setSelectedIndex(button.getTCp2Button().getImgScaleType().ordinal());            
            getSpImgSizeX().setValue(button.getTCp2Button().getImgSizeX());            
            getSpImgSizeY().setValue(button.getTCp2Button().getImgSizeY()); 
            getSpImgGap().setValue(button.getTCp2Button().getImageGap());            
            // Both boxes are loaded for every editor type, even though they are laid out only for
            // GastroRoom.
            getJCheckBox0().setSelected(button.getTCp2Button().getShowReceiptsNumber());
            getJCheckBox1().setSelected(button.getTCp2Button().getShowReceiptsValue());
        } finally { 
            isRefeshPending = false;
        }
    }

    /**
     * Fills three label texts by editor type, then picks one by button type. Item, ItemAndBack and
     * ItemAndBackToTop share slot 0, SubPanelAuto uses slot 1 and SubPanelManual uses slot 2. The
     * manager must be non-null here, because getEditorType is called directly.
     */
    private String getLblPatternText(ButtonTypeDef buttonType) {        
        String[] lioResult = new String[3];//0-Item, ItemAndBack, ItemAndBackToTop, 1- SubPanelAuto, 2-SubPanelManual
        
        switch(manager.getEditorType()) {
            case CardPanels:
                lioResult[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Kod_towaru"); //$NON-NLS-1$
                lioResult[1] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wzorzec_listy_klawiszy"); //$NON-NLS-1$
                lioResult[2] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Otwierany_panel"); //$NON-NLS-1$
                break;
            case GastroRoom:
                lioResult[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Numer_stolika"); //$NON-NLS-1$
                lioResult[1] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wzorzec_listy_klawiszy"); //$NON-NLS-1$
                lioResult[2] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Otwierana_sala"); //$NON-NLS-1$
                break;
            case Canteen:
                lioResult[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Kod_towaru"); //$NON-NLS-1$
                lioResult[1] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Wzorzec_listy_klawiszy"); //$NON-NLS-1$
                lioResult[2] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Otwierany_panel"); //$NON-NLS-1$
                break;
        }
        
        switch(buttonType) {
            case Item:
                return lioResult[0];
            case ItemAndBack:
                return lioResult[0];
            case ItemAndBackToTop:
                return lioResult[0];
            case SubPanelAuto:
                return lioResult[1];
            case SubPanelManual:
                return lioResult[2];
        }
        // Reached when no case above returns; it yields a fixed one-character label followed by a
        // colon.
        return (char)63 + ":";
    }

    /**
     * Gives the action stored when the type changes: an empty string for the three item types,
     * GROUPLIST for SubPanelAuto, and the first name from manager.getPanelsNames() for
     * SubPanelManual. That last case needs at least one panel name.
     */
    private String getDefaultAction(ButtonTypeDef buttonType) {
        switch(buttonType) {
            case Item:
                return "";
            case ItemAndBack:
                return "";
            case ItemAndBackToTop:
                return "";
            case SubPanelAuto:
                return "GROUPLIST";
            case SubPanelManual:
                return manager.getPanelsNames()[0];
        }
        return "";
    }

    private void slBtnOpacityChangeStateChanged(ChangeEvent e) {
        // Acts only once a drag ends: getValueIsAdjusting stays true while the knob moves, so the
        // colour is rebuilt once on release. For example, a background of (200, 10, 10, 255) with
        // the slider at 128 becomes (200, 10, 10, 128), keeping the RGB values.
        if(!isRefeshPending && !getSlBtnOpacity().getValueIsAdjusting()) {
            int liiOpacity = getSlBtnOpacity().getValue();
            Color lioOldColor = button.getTCp2Button().getBackground();
            Color lioNewColor = new Color(lioOldColor.getRed(), lioOldColor.getGreen(), lioOldColor.getBlue(), liiOpacity);
            button.getTCp2Button().setBackground(lioNewColor);
            manager.refreshCurrentPanel();
        }
    }
    
    /**
     * Both the deselect and the select item event reach this handler; each one reads the current
     * selection, so the same type is written both times. A type change also replaces the action
     * with getDefaultAction, dropping the old action, and refreshPanelControls then relabels the
     * pattern row.
     */
    private void cbButtonTypeItemItemStateChanged(ItemEvent e) {
        if(!isRefeshPending) {
            int liiOldimporting = getCbButtonType().getSelectedIndex();
            // Im equal to list index + 1  
            ButtonTypeDef liiNewValue = ButtonTypeDef.values()[liiOldimporting + 1];
            button.getTCp2Button().setButtonType(liiNewValue);
            button.getTCp2Button().setAction(getDefaultAction(liiNewValue));
            manager.refreshCurrentPanel();
            refreshPanelControls();
        }
    }

    /**
     * Opens the dialog that matches the button type and stores the action it returns. The redraw
     * and the control refresh after the switch run for every branch.
     */
    private void btnPatternActionActionPerformed(ActionEvent e) {
        if(!isRefeshPending) {
            TCp2Button loButton = button.getTCp2Button();
            
            switch(loButton.getButtonType()) {
                case Item:
                case ItemAndBack:
                case ItemAndBackToTop:
                    String lsWndCaption = null;
                    TCpConfigCodePanel cpnl = new TCpConfigCodePanel();
                    switch(manager.getEditorType()) {
                        case CardPanels:
                            lsWndCaption = Messages.getInstance().getString("TCpConfigPanelBtnManual.Kod_towaru"); //$NON-NLS-1$
                            break;
                        case GastroRoom:
                            lsWndCaption = Messages.getInstance().getString("TCpConfigPanelBtnManual.Numer_stolika"); //$NON-NLS-1$
                            // Only GastroRoom makes the code dialog validate its input as an
                            // integer.
                            cpnl.setValidateAsInt(true);
                            break;
                        case Canteen:
                            lsWndCaption = Messages.getInstance().getString("TCpConfigPanelBtnManual.Kod_towaru"); //$NON-NLS-1$
                            break;
                    }
                    // The code dialog gets the current action as its starting value, and its
                    // result replaces the action as returned.
                    loButton.setAction(cpnl.showModal(loButton.getAction(), lsWndCaption, manager));
                break;
                
                case SubPanelAuto:
                    // The current action is parsed into a pattern first, falling back to a
                    // group-list pattern if parsing fails. A null result from the dialog leaves
                    // the action unchanged, while any other result is stored through its toString
                    // form.
                    ICp2Pattern lioNewPattern = new TCpConfigPatternPanel().showModal(btnActionToPattern(loButton.getAction()), manager);
                    if(lioNewPattern != null)
                        loButton.setAction(lioNewPattern.toString());

                    refreshPanelControls();
                break;
                    
                case SubPanelManual:
                    // The panel list dialog is passed the manager's panel names and the current
                    // action, and the chosen name becomes the new action.
                    String lsNewPanel = new TCpConfigPanelsListPanel().
                        showModal(manager.getPanelsNames()
                            , loButton.getAction()
                            , Messages.getInstance().getString("TCpConfigPanelBtnManual.Panel_otwierany_klawiszem") //$NON-NLS-1$
                            , manager);
                    loButton.setAction(lsNewPanel);
                    break;
            }             
            
            manager.refreshCurrentPanel();
            refreshPanelControls();
        }
    }

    /**
     * Parses an action string as a pattern. Any ECp2Exception thrown by the parser yields a fresh
     * group-list pattern instead, so the pattern dialog still receives a starting pattern.
     */
    private TCp2Pattern btnActionToPattern(String action) {
        try {
            return TCp2Pattern.createFromPatternString(action);
        } catch(ECp2Exception e) {
            return TCp2Pattern.createPatternGroupList();
        }
    }
    /**
     * The combo row equals the ImgSource ordinal. The change-image button's enabled state is
     * switched only here, on user edits.
     */
    private void cbImgSourceItemItemStateChanged(ItemEvent e) {
        if(!isRefeshPending) {
            int liiOldIndex = getCbImgSource().getSelectedIndex();
            ImgSource liiNewValue = ImgSource.values()[liiOldIndex];
            button.getTCp2Button().setImgSource(liiNewValue);
            switch(liiNewValue) {
                case None:
                case AutoByBarcode:
                case AutoByBarcodeFromDb:
                    getBtnChangeImage().setEnabled(false);
                    break;
                default:
                    getBtnChangeImage().setEnabled(true);
                    break;
            }
            manager.refreshCurrentPanel();
        }
    }

    /**
     * onBtnSelectImage is given the TCp2Button itself and updates it directly. Only the panel
     * redraw follows, with no control refresh.
     */
    private void btnChangeImageActionPerformed(ActionEvent e) {
        if(!isRefeshPending) {
            manager.onBtnSelectImage(button.getTCp2Button());
            manager.refreshCurrentPanel();
        }
    }

    /**
     * Clears only the image file name; the image source, scale type, sizes and gap stay as they
     * are.
     */
    private void btnDeleteActionPerformed(ActionEvent e) {
        if(!isRefeshPending) {
            button.getTCp2Button().setImgFile("");
            manager.refreshCurrentPanel();
        }
    }

    private void cbImgScaleTypeItemItemStateChanged(ItemEvent e) {
        if(!isRefeshPending) {
            int liiOldIndex = getcbImgScaleType().getSelectedIndex();
            // The combo row equals the ImgScaleType ordinal; for example, row 3 stores
            // ImgScaleType.values()[3].
            ImgScaleType liiNewValue = ImgScaleType.values()[liiOldIndex];
            button.getTCp2Button().setImgScaleType(liiNewValue);
            manager.refreshCurrentPanel();
        }
    }

    private void spImgSizeXChangeStateChanged(ChangeEvent e) {
        if(!isRefeshPending) {
            // The (int) cast unboxes the Integer held by the number model, which was created with
            // int arguments.
            int liiNewValue = (int)getSpImgSizeX().getValue();
            button.getTCp2Button().setImgSizeX(liiNewValue);
            manager.refreshCurrentPanel();
        }
    }

    private void spImgSizeYChangeStateChanged(ChangeEvent e) {
        if(!isRefeshPending) {
            int liiNewValue = (int)getSpImgSizeY().getValue();
            button.getTCp2Button().setImgSizeY(liiNewValue);
            manager.refreshCurrentPanel();
        }
    }

    private void spImgGapChangeStateChanged(ChangeEvent e) {
        if(!isRefeshPending) {
            int liiNewValue = (int)getSpImgGap().getValue();
            button.getTCp2Button().setImageGap(liiNewValue);
            manager.refreshCurrentPanel();
        }
    }

    /**
     * Opens the description editor with the current description, a caption chosen by editor type,
     * the button's current colours, this panel and the manager. A changed text is stored, the
     * panel redrawn and the controls refreshed; an unchanged text triggers nothing.
     */
    private void btnDescriptionActionActionPerformed(ActionEvent e) {
        if(!isRefeshPending) {
            TCp2Button loButton = button.getTCp2Button();
 
            TCpConfigBtnDescription panel = TCpConfigBtnDescription.createInstance(false);
            Color btnBackColor = loButton.getBackground();
            Color btnForeColor = loButton.getForeground();
            // A one-element holder for the caption. It stays null for any editor type outside the
            // switch.
            String[] lioCaptions = new String[1];
            
            switch(manager.getEditorType()) {
                case CardPanels:
                    lioCaptions[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Napis_na_klawiszu3"); //$NON-NLS-1$
                    break;
                case GastroRoom:
                    lioCaptions[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Napis_na_stoliku2"); //$NON-NLS-1$
                    break;
                case Canteen:
                    lioCaptions[0] = Messages.getInstance().getString("TCpConfigPanelBtnManual.Napis_na_klawiszu3"); //$NON-NLS-1$
                    break;
            }
            
            String lsOld = loButton.getDescription();
            String lsNew = panel.showModal(lsOld, lioCaptions[0], btnBackColor, btnForeColor, this, manager);
            // equals is called on the old description, so getDescription must not return null
            // here.
            if(!lsOld.equals(lsNew)) {
                loButton.setDescription(lsNew);
                manager.refreshCurrentPanel();
                refreshPanelControls();
            }
        }
    }

    /**
     * Stores the box state through setShowReceiptsNumber and redraws the panel. No control refresh
     * follows, since only this box changed.
     */
    private void jCheckBox0ChangeStateChanged(ChangeEvent e) {
        if(!isRefeshPending) {
            button.getTCp2Button().setShowReceiptsNumber(getJCheckBox0().isSelected());
            manager.refreshCurrentPanel();
        }
    }

    /**
     * Same as the other check box, but the state is stored through setShowReceiptsValue.
     */
    private void jCheckBox1ChangeStateChanged(ChangeEvent e) {
        if(!isRefeshPending) {
            button.getTCp2Button().setShowReceiptsValue(getJCheckBox1().isSelected());
            manager.refreshCurrentPanel();
        }
    }
}
