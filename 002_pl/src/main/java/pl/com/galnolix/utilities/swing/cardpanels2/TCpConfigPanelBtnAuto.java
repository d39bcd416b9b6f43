/*
 * Edits the automatic-button settings of the manager's current panel, held in the panel's
 * auto-guidelines object: background and text colors, background opacity, font, label pattern,
 * second action, and image source, scaling, size and gap. The getters build each control lazily,
 * and the constructor triggers them all through initComponents. refreshPanelControls copies
 * guideline values into the controls while isRefeshPending is set, so the control listeners ignore
 * those programmatic changes. A user edit runs a handler that writes one guideline value, calls
 * manager.refreshCurrentPanel to redraw the preview, and for color, opacity and second-action
 * edits reloads the controls as well.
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
    private JPanel jPanel4;
    private JButton btnAgButtonForeground;
    private JButton btnAgButtonBackground;
    private JButton btnAgButtonFont;
    private JButton btnOk;
    /**
     * Supplied by the caller and attached to the OK button; it must be stored before
     * initComponents runs, because getBtnOk reads it only once, when the button is first created.
     */
    private ActionListener btnOkListener;
    private JLabel jLabel10;
    private JComboBox cbBtnSecondAction;
    /**
     * Gives the current panel whose guidelines are edited, and supplies the color and font
     * choosers; each handler asks it for getCurrentPanel at event time, so edits always go to
     * whichever panel is current then.
     */
    private TCpConfigCardPanelsManager manager;
    /**
     * True only while refreshPanelControls writes guideline values into the controls; the change
     * and item handlers return at once while it is set, so setValue and setSelectedIndex calls
     * made during a reload don't write back into the guidelines or start another refresh.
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
	private static final long serialVersionUID = 1L;

	/**
	 * Builds the controls only; no manager or OK listener is set and no guideline values are
	 * loaded.
	 */
	public TCpConfigPanelBtnAuto() {
        initComponents();
    }

    /**
     * Order matters: the listener is stored before initComponents so the OK button gets it, and
     * manager is assigned before refreshPanelControls, which loads the current panel's values.
     */
    public TCpConfigPanelBtnAuto(TCpConfigCardPanelsManager manager,ActionListener btnOkListener) {
        this.btnOkListener=btnOkListener;
        initComponents();
        this.manager=manager;
        refreshPanelControls(manager.getCurrentPanel());
    }

    /**
     * getJPanel4 creates the whole control tree through the lazy getters, so after this call every
     * field above is filled in.
     */
    private void initComponents() {
        setLayout(new GroupLayout());
        add(getJPanel4(), new Constraints(new Bilateral(12, 12, 269, 269), new Bilateral(12, 12, 418, 418)));
        setSize(293, 439);
    }
    /**
     * Gap spinner: integer model from -300 to 500 in steps of 5, starting at 0; the listener sits
     * on the model, so it also fires when refreshPanelControls calls setValue, which the flag then
     * filters out.
     */
    private JSpinner getSpImgGap() {
        if(spImgGap == null) {
            spImgGap = new JSpinner();
            spImgGap.setFocusable(false);
            spImgGap.setRequestFocusEnabled(false);
            SpinnerModel spModel = new SpinnerNumberModel(0,-300,500,5);
            spImgGap.setModel(spModel);
            spModel.addChangeListener(new ChangeListener(){
                @Override
                public void stateChanged(ChangeEvent evt) {
                    spImgGapChangeStateChanged(evt);
                }
            });
        }
        return spImgGap;
    }

    /**
     * Image group; jPanel4 has a null layout, so this panel is placed by its own bounds, while its
     * children are arranged with the GroupLayout constraints below.
     */
    private JPanel getJPanel0() {
        if(jPanel0 == null) {
            jPanel0 = new JPanel();
            TitledBorder jPanel0Border=BorderFactory.createTitledBorder(null, Messages.getInstance().getString("TCpConfigPanelBtnAuto.Obrazek"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION,new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51));
            jPanel0.setBorder(jPanel0Border);
            jPanel0.setBounds(10, 208, 250, 178);
            GroupLayout jPanel0Layout = new GroupLayout();
            jPanel0.setLayout(jPanel0Layout);
            jPanel0.add(getJLabel0(), new Constraints(new Leading(0, 12, 12), new Leading( 0, 12, 12)));
            jPanel0.add(getJLabel1(), new Constraints(new Leading(0, 12, 12), new Leading( 53, 12, 12)));
            jPanel0.add(getSpImgSizeX(), new Constraints(new Leading( 44, 42, 10, 10), new Leading( 106, 12, 12)));
            jPanel0.add(getSpImgSizeY(), new Constraints(new Leading( 143, 42, 12, 12), new Leading( 106, 12, 12)));
            jPanel0.add(getSpImgGap(), new Constraints(new Leading( 143, 42, 12, 12), new Leading( 128, 12, 12)));
            jPanel0.add(getJLabel2(), new Constraints(new Trailing(198, 10, 0), new Leading( 106, 12, 12)));
            jPanel0.add(getJLabel3(), new Constraints(new Trailing(100, 10, 97), new Leading( 106, 10, 30)));
            jPanel0.add(getJLabel4(), new Constraints(new Trailing(100, 10, 0), new Leading( 128, 12, 12)));
            jPanel0.add(getCbImgSource(), new Constraints(new Bilateral(0, 0, 60), new Leading( 22, 12, 12)));
            jPanel0.add(getCbImgScaleType(), new Constraints(new Bilateral(0, 0, 60), new Leading( 75, 12, 12)));
        }
        return jPanel0;
    }
    private JLabel getJLabel4() {
        if (jLabel4 == null) {
            jLabel4 = new JLabel();
            jLabel4.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Odstep_od_opisu"));
        }
        return jLabel4;
    }
    /**
     * Height spinner: integer model from 1 to 5000 in steps of 10, starting at 10, so one step up
     * from 10 gives 20; its values are Integers, which the handler's cast relies on.
     */
    private JSpinner getSpImgSizeY() {
        if(spImgSizeY == null) {
            spImgSizeY = new JSpinner();
            spImgSizeY.setFocusable(false);
            spImgSizeY.setRequestFocusEnabled(false);
            SpinnerModel spModel = new SpinnerNumberModel(10, 1, 5000, 10);
            spImgSizeY.setModel(spModel);
            spModel.addChangeListener(new ChangeListener(){
                @Override
                public void stateChanged(ChangeEvent evt) {
                    spImgSizeYChangeStateChanged(evt);
                }
            });
        }
        return spImgSizeY;
    }
    private JLabel getJLabel3() {
        if (jLabel3 == null) {
            jLabel3 = new JLabel();
            jLabel3.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Wys"));
        }
        return jLabel3;
    }
    /**
     * Width spinner, built like the height spinner and reported to spImgSizeXChangeStateChanged.
     */
    private JSpinner getSpImgSizeX() {
        if(spImgSizeX == null) {
            spImgSizeX = new JSpinner();
            spImgSizeX.setFocusable(false);
            spImgSizeX.setRequestFocusEnabled(false);
            SpinnerModel spModel = new SpinnerNumberModel(10, 1, 5000, 10);
            spImgSizeX.setModel(spModel);
            spModel.addChangeListener(new ChangeListener(){
                @Override
                public void stateChanged(ChangeEvent evt) {
                    spImgSizeXChangeStateChanged(evt);
                }
            });
        }
        return spImgSizeX;
    }
    private JLabel getJLabel2() {
        if (jLabel2 == null) {
            jLabel2 = new JLabel();
            jLabel2.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Szer"));
        }
        return jLabel2;
    }
    /**
     * Four entries whose positions must follow ImgScaleType order: refresh selects the ordinal as
     * the index and the handler reads values()[index].
     */
    private JComboBox getCbImgScaleType() {
        if(cbImgScaleType == null) {
            cbImgScaleType = new JComboBox();
            cbImgScaleType.setModel(new DefaultComboBoxModel(new Object[]{Messages.getInstance().getString("TCpConfigPanelBtnAuto.Nie_skaluj"), Messages.getInstance().getString("TCpConfigPanelBtnAuto.Do_klawisza"), Messages.getInstance().getString("TCpConfigPanelBtnAuto.Do_klawisza_proporcjonalnie"), Messages.getInstance().getString("TCpConfigPanelBtnAuto.Staly_rozmiar_ustaw_ponizej")}));
            cbImgScaleType.setDoubleBuffered(false);
            cbImgScaleType.setBorder(null);
            cbImgScaleType.addItemListener(new ItemListener(){
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    cbImgScaleTypeItemStateChanged(evt);
                }
            });
        }
        return cbImgScaleType;
    }
    private JLabel getJLabel1() {
        if (jLabel1 == null) {
            jLabel1 = new JLabel();
            jLabel1.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Skalowanie"));
        }
        return jLabel1;
    }
    /**
     * Three entries; positions 0 and 1 equal ImgSource ordinals, while position 2 is translated in
     * both directions by refreshPanelControls and cbImgSourceItemStateChanged.
     */
    private JComboBox getCbImgSource() {
        if(cbImgSource == null) {
            cbImgSource = new JComboBox();
            cbImgSource.setModel(new DefaultComboBoxModel(new Object[]{Messages.getInstance().getString("TCpConfigPanelBtnAuto.Brak"), Messages.getInstance().getString("TCpConfigPanelBtnAuto.Z_pliku_po_kodzie"), Messages.getInstance().getString("TCpConfigPanelBtnAuto.Z_bazy_danych_po_kodzie")}));
            cbImgSource.setDoubleBuffered(false);
            cbImgSource.setBorder(null);
            cbImgSource.setFocusable(false);
            cbImgSource.addItemListener(new ItemListener(){
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    cbImgSourceItemStateChanged(evt);
                }
            });
        }
        return cbImgSource;
    }
    private JLabel getJLabel0() {
        if(jLabel0 == null) {
            jLabel0 = new JLabel();
            jLabel0.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Zrodlo_obrazka"));
        }
        return jLabel0;
    }
    /**
     * Slider for the background alpha; with the default minimum of 0 and the maximum of 255 it
     * covers the whole alpha range of a Color.
     */
    private JSlider getSlAgOpacity() {
        if (slAgOpacity == null) {
            slAgOpacity = new JSlider();
            slAgOpacity.setMajorTickSpacing(50);
            slAgOpacity.setMaximum(255);
            slAgOpacity.setMinorTickSpacing(10);
            slAgOpacity.setPaintTicks(true);
            slAgOpacity.setBounds(9, 52, 243, 28);
            slAgOpacity.addChangeListener(new ChangeListener(){
                @Override
                public void stateChanged(ChangeEvent evt) {
                    slAgOpacityChangeStateChanged(evt);
                }
            });
        }
        return slAgOpacity;
    }
    /**
     * Three entries whose positions equal ButtonSecondAction ordinals, used as the index on load
     * and as values()[index] on change.
     */
    private JComboBox getCbBtnSecondAction() {
        if (cbBtnSecondAction == null) {
            cbBtnSecondAction = new JComboBox();
            cbBtnSecondAction.setModel(new DefaultComboBoxModel(new Object[]{Messages.getInstance().getString("TCpConfigPanelBtnAuto.Brak"), Messages.getInstance().getString("TCpConfigPanelBtnAuto.Przejdz_na_poprzedni_panel"), Messages.getInstance().getString("TCpConfigPanelBtnAuto.Przejdz_na_glowny_panel")}));
            cbBtnSecondAction.setDoubleBuffered(false);
            cbBtnSecondAction.setBorder(null);
            cbBtnSecondAction.setBounds(8, 175, 242, 25);
            cbBtnSecondAction.addItemListener(new ItemListener(){
                @Override
                public void itemStateChanged(ItemEvent evt) {
                    cbBtnSecondActionItemItemStateChanged(evt);
                }
            });
        }
        return cbBtnSecondAction;
    }
    private JLabel getJLabel10() {
        if (jLabel10 == null) {
            jLabel10 = new JLabel();
            jLabel10.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Druga_akcja_klawisza"));
            jLabel10.setBounds(9, 157, 139, 16);
        }
        return jLabel10;
    }
    /**
     * The click opens the label-pattern dialog in btnDescriptionPatternActionActionPerformed.
     */
    private JButton getBtnDescriptionPattern() {
        if (btnDescriptionPattern == null) {
            btnDescriptionPattern = new JButton();
            btnDescriptionPattern.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Wzorzec_napisu"));
            btnDescriptionPattern.setBounds(8, 118, 245, 26);
            btnDescriptionPattern.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    btnDescriptionPatternActionActionPerformed(evt);
                }
            });
        }
        return btnDescriptionPattern;
    }
    /**
     * Passes the current font and a title to manager.onBtnSelectFont, stores the result and
     * redraws the preview; it skips refreshPanelControls because none of these controls shows the
     * font.
     */
    private JButton getBtnAgButtonFont() {
        if (btnAgButtonFont == null) {
            btnAgButtonFont = new JButton();
            btnAgButtonFont.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Czcionka_napisu"));
            btnAgButtonFont.setFocusable(false);
            btnAgButtonFont.setBounds(8, 85, 245, 26);
            btnAgButtonFont.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                            .getCurrentPanel()
                            .getAutoGuidelines();    
                    autoGuidelines.setButtonFont(
                            manager.onBtnSelectFont(
                                autoGuidelines.getButtonFont(),
                                Messages.getInstance().getString("TCpConfigPanelBtnAuto.Wybierz_czcionke")
                            )
                    );
                    manager.refreshCurrentPanel();                    
                }
            });
        }
        return btnAgButtonFont;
    }
    /**
     * Carries only the caller's listener; nothing in this class reacts to OK.
     */
    private JButton getBtnOk() {
        if (btnOk == null) {
            btnOk = new JButton();
            btnOk.setText("OK");
            btnOk.setFocusable(false);
            btnOk.setBounds(95, 386, 80, 26);
            btnOk.addActionListener(btnOkListener);
        }
        return btnOk;
    }
    /**
     * Color swatch for the key background: a click passes the current color to
     * manager.onBtnSelectColor, stores the result, then redraws the preview and reloads the
     * controls so both swatches show the new color.
     */
    private JButton getBtnAgButtonBackground() {
        if (btnAgButtonBackground == null) {
            btnAgButtonBackground = new JButton();
            btnAgButtonBackground.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Tlo"));
            btnAgButtonBackground.setBounds(8, 19, 74, 26);
            btnAgButtonBackground.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, Color.WHITE, Color.GRAY));
            btnAgButtonBackground.setContentAreaFilled(false);
            btnAgButtonBackground.setOpaque(true);
            btnAgButtonBackground.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                            .getCurrentPanel()
                            .getAutoGuidelines();    
                    autoGuidelines.setButtonBackground(
                            manager.onBtnSelectColor(
                                    autoGuidelines.getButtonBackground(),
                                    Messages.getInstance().getString("TCpConfigPanelBtnAuto.Wybierz_kolor_tla_klawisza")
                            )
                    );
                    manager.refreshCurrentPanel();                    
                    refreshPanelControls(manager.getCurrentPanel());
                }
            });
        }
        return btnAgButtonBackground;
    }
    /**
     * Color swatch for the key text, handled like the background swatch but reading and writing
     * the foreground color.
     */
    private JButton getBtnAgButtonForeground() {
        if (btnAgButtonForeground == null) {
            btnAgButtonForeground = new JButton();
            btnAgButtonForeground.setText(Messages.getInstance().getString("TCpConfigPanelBtnAuto.Napis"));
            btnAgButtonForeground.setBounds(179, 19, 74, 26);
            btnAgButtonForeground.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED, Color.WHITE, Color.GRAY));
            btnAgButtonForeground.setContentAreaFilled(false);
            btnAgButtonForeground.setOpaque(true);
            btnAgButtonForeground.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent evt) {
                    TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                            .getCurrentPanel()
                            .getAutoGuidelines();    
                    autoGuidelines.setButtonForeground(
                            manager.onBtnSelectColor(
                                    autoGuidelines.getButtonForeground(),
                                    Messages.getInstance().getString("TCpConfigPanelBtnAuto.Wybierz_kolor_znakow_na_klawiszu")
                            )
                    );
                    manager.refreshCurrentPanel();                    
                    refreshPanelControls(manager.getCurrentPanel());
                }
            });
        }
        return btnAgButtonForeground;
    }
    /**
     * Uses a null layout, so each child's setBounds places it; for example the second-action list
     * ends at y 175+25=200, the image group starts at 208, and 208+178=386 is where the OK button
     * starts.
     */
    private JPanel getJPanel4() {
        if (jPanel4 == null) {
            jPanel4 = new JPanel();
            TitledBorder jPanel4Border=BorderFactory.createTitledBorder(null, Messages.getInstance().getString("TCpConfigPanelBtnAuto.Klawisze_automatyczne"), TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION,new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51));
            jPanel4.setBorder(jPanel4Border);
            jPanel4.setLayout(null);
            jPanel4.add(getBtnAgButtonBackground());
            jPanel4.add(getJLabel10());
            jPanel4.add(getBtnAgButtonForeground());
            jPanel4.add(getSlAgOpacity());
            jPanel4.add(getBtnAgButtonFont());
            jPanel4.add(getBtnDescriptionPattern());
            jPanel4.add(getCbBtnSecondAction());
            jPanel4.add(getJPanel0());
            jPanel4.add(getBtnOk());
        }
        return jPanel4;
    }
    
    /**
     * A null panel leaves the controls unchanged; the finally block clears the flag even if a read
     * throws, so the handlers can't stay muted.
     */
    void refreshPanelControls(TCp2Panel panel){
        if (panel==null) {
            return;
        }
        isRefeshPending=true;
        try {
            // odczyt z obiektu warunkow automatycznych
            TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)panel.getAutoGuidelines();

            // wypelnienie obiektami zapakowanymi do komp.
            getCbBtnSecondAction().setSelectedIndex(
                    autoGuidelines.getButtonSecondAction().ordinal()
            );
            // Under WebButtonUI the plain background is cleared and the UI's top and bottom
            // gradient colors get the same opaque color, giving a flat swatch; other UIs use
            // setBackground.
            if (getBtnAgButtonBackground().getUI() instanceof WebButtonUI ){
                getBtnAgButtonBackground().setBackground(null);
                WebButtonUI wbrui=(WebButtonUI)getBtnAgButtonBackground().getUI();
                wbrui.setBottomBgColor(
                        getColorNoTransparency(
                                autoGuidelines.getButtonBackground()
                        )
                );
                wbrui.setTopBgColor(getColorNoTransparency(autoGuidelines.getButtonBackground()));
            } else {
                getBtnAgButtonBackground().setBackground(
                    getColorNoTransparency(autoGuidelines.getButtonBackground())
                );
            }
            // Text on the background swatch uses the foreground color, so the swatch looks like a
            // sample key.
            getBtnAgButtonBackground().setForeground(
                    getColorNoTransparency(autoGuidelines.getButtonForeground())
            );  
            // The text-color swatch is inverted: filled with the foreground color and labeled in
            // the background color.
            if (getBtnAgButtonForeground().getUI() instanceof WebButtonUI ){
                getBtnAgButtonForeground().setBackground(null);
                WebButtonUI wbrui=(WebButtonUI)getBtnAgButtonForeground().getUI();
                wbrui.setBottomBgColor(
                        getColorNoTransparency(
                                autoGuidelines.getButtonForeground()
                        )
                );
                wbrui.setTopBgColor(getColorNoTransparency(autoGuidelines.getButtonForeground()));
            } else {
                getBtnAgButtonForeground().setBackground(
                    getColorNoTransparency(autoGuidelines.getButtonForeground())
                );
            }
            getBtnAgButtonForeground().setForeground(
                    getColorNoTransparency(autoGuidelines.getButtonBackground())
            );  
            // The swatches are always drawn opaque, so the background alpha shows only here, on a
            // 0 to 255 scale that matches the slider.
            getSlAgOpacity().setValue(autoGuidelines.getButtonBackground().getAlpha());
            
            
            // AutoByBarcodeFromDb is shown at list position 2, and any other source is shown at
            // its ordinal; the handler maps position 2 back to ordinal 4.
            if(autoGuidelines.getImgSource()==ICp2Button.ImgSource.AutoByBarcodeFromDb){
                getCbImgSource().setSelectedIndex(2);
            } else {
                getCbImgSource().setSelectedIndex(
                        autoGuidelines
                            .getImgSource()
                            .ordinal()
                );
            }
            // The list position is the enum ordinal, so the list order must follow ImgScaleType.
            getCbImgScaleType().setSelectedIndex(
                    autoGuidelines
                        .getImgScaleType()
                        .ordinal()
            );
            
            // These setValue calls fire the spinner model listeners, which return early because
            // the flag is still set.
            getSpImgSizeX().setValue(autoGuidelines.getImgSizeX());
            getSpImgSizeY().setValue(autoGuidelines.getImgSizeY());
            getSpImgGap().setValue(autoGuidelines.getImageGap());
        } finally {
            isRefeshPending=false;
        }
    }
    /**
     * Sprowadza zadany kolor do koloru, w ktorym komponent <code>Alpha</code> jest rowny <code>255</code>
     * (<code>Color(Color.getRGB())</code>), bez warstwy Alpha.
     * @param adjusting_color kolor wchodzacy do konwersji
     * @return kolor zwrocony (tylko kolor RGB bez warstwy/kanalu <code>Alpha</code>)
     */
    private Color getColorNoTransparency(Color adjusting_color){
        // Color(int) ignores the top alpha byte and uses 255, so Color(10,20,30,128) becomes
        // Color(10,20,30,255).
        Color returned_color=new Color(adjusting_color.getRGB());
        return returned_color;
    }

    /**
     * Turns the selected position into a ButtonSecondAction by ordinal, stores it, redraws the
     * preview and reloads the controls.
     */
    private void cbBtnSecondActionItemItemStateChanged(ItemEvent evt) {
        if (isRefeshPending) {
            return;
        }
        int secAc=this.getCbBtnSecondAction().getSelectedIndex();
        TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                .getCurrentPanel()
                .getAutoGuidelines();    
        autoGuidelines.setButtonSecondAction(
            ICp2Panel.ICp2PanelAutoGuidelines.ButtonSecondAction.values()[secAc]
        );
        manager.refreshCurrentPanel();                    
        refreshPanelControls(manager.getCurrentPanel());
    }
    
    /**
     * Keeps the background's red, green and blue and replaces only its alpha; for example
     * (200,100,50,255) with the slider at 128 becomes (200,100,50,128), while the swatches stay
     * unchanged because they drop alpha.
     */
    private void slAgOpacityChangeStateChanged(ChangeEvent evt) {
        if (isRefeshPending) {
            return;
        }
        TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                .getCurrentPanel()
                .getAutoGuidelines();    
        int alpha=this.getSlAgOpacity().getValue();
        Color bgrCol=autoGuidelines.getButtonBackground();
        autoGuidelines.setButtonBackground(
                new Color(
                        bgrCol.getRed(),
                        bgrCol.getGreen() ,
                        bgrCol.getBlue(), 
                        alpha
                )
        );    
        manager.refreshCurrentPanel();                    
        refreshPanelControls(manager.getCurrentPanel());
    }
    /**
     * Has no flag check, since refreshPanelControls never clicks buttons; it opens a modal dialog
     * seeded with the stored pattern, both key colors and the manager.
     */
    private void btnDescriptionPatternActionActionPerformed(ActionEvent evt) {
        TCpConfigBtnDescription dlg=TCpConfigBtnDescription.createInstance(true);
        
        TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                .getCurrentPanel()
                .getAutoGuidelines();    
        
        Color bgColor=autoGuidelines.getButtonBackground();
        Color fgColor=autoGuidelines.getButtonForeground();
        
        String summary;
        String desc=autoGuidelines.getButtonDescriptionPattern();
        summary=dlg.showModal(
            desc,
            Messages.getInstance().getString("TCpConfigPanelBtnAuto.Wzorzec_napisow_na_klawiszach"), 
            bgColor, 
            fgColor, 
            this,
            manager
        );
        
        // Writes and refreshes only when the returned text differs; equals is called on the stored
        // pattern, so that pattern must be non-null.
        if (desc.equals(summary)==false){
            // wczesniejsza wartosc jest rozna od tej po edycji
            autoGuidelines.setButtonDescriptionPattern(summary);
            manager.refreshCurrentPanel();                    
            refreshPanelControls(manager.getCurrentPanel());
        }
        
    }
    /**
     * Stores the width and redraws the preview; the controls are not reloaded because only this
     * spinner shows the value.
     */
    private void spImgSizeXChangeStateChanged(ChangeEvent evt) {
        if (isRefeshPending) {
            return;
        }
        TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                .getCurrentPanel()
                .getAutoGuidelines();
        autoGuidelines.setImgSizeX((Integer)this.getSpImgSizeX().getValue());
        manager.refreshCurrentPanel();
    }
    /**
     * Same as the width handler, for the image height.
     */
    private void spImgSizeYChangeStateChanged(ChangeEvent evt) {
        if (isRefeshPending) {
            return;
        }
        TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                .getCurrentPanel()
                .getAutoGuidelines();
        autoGuidelines.setImgSizeY((Integer)this.getSpImgSizeY().getValue());
        manager.refreshCurrentPanel();
    }
    /**
     * Same as the width handler, for the gap, which the model keeps between -300 and 500.
     */
    private void spImgGapChangeStateChanged(ChangeEvent evt) {
        if (isRefeshPending) {
            return;
        }
        TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                .getCurrentPanel()
                .getAutoGuidelines();
        autoGuidelines.setImageGap((Integer)this.getSpImgGap().getValue());
        manager.refreshCurrentPanel();
    }
    /**
     * Maps the selected position to an ImgScaleType by ordinal, stores it and redraws the preview.
     */
    private void cbImgScaleTypeItemStateChanged(ItemEvent evt) {
        if (isRefeshPending) {
            return;
        }
        TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                .getCurrentPanel()
                .getAutoGuidelines();
        int scaleType=this.getCbImgScaleType().getSelectedIndex();
        autoGuidelines.setImgScaleType(
                ICp2Button.ImgScaleType.values()[scaleType]
        );
        manager.refreshCurrentPanel();
    }
    private void cbImgSourceItemStateChanged(ItemEvent evt) {
        if (isRefeshPending){
            return;
        }
        TCp2PanelAutoGuidelines autoGuidelines=(TCp2PanelAutoGuidelines)manager
                .getCurrentPanel()
                .getAutoGuidelines();
        // trzecia pozycja listy odpowiada zrodlu z bazy danych (AutoByBarcodeFromDb)
        int safetyIndex=this.getCbImgSource().getSelectedIndex();
        // Positions 0 and 1 pass through as ordinals 0 and 1, and position 2 becomes ordinal 4,
        // the inverse of the mapping in refreshPanelControls.
        if (safetyIndex==2){
            safetyIndex=4;
        }
        autoGuidelines.setImgSource(ICp2Button.ImgSource.values()[safetyIndex]);
        manager.refreshCurrentPanel();
    }
}
