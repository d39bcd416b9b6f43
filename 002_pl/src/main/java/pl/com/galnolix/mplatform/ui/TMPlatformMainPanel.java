/*
 * Builds the module's main Swing panel: a start/stop toggle, a row of status buttons, a read-only
 * status line, and counters for exported receipts, VAT invoices and promotion usages and for
 * imported rules. The constructor nests FlowLayout and SpringLayout panels, sizes the SpringLayout
 * grids with TSpringUtilities.makeCompactGrid, and finally registers an inner progress listener
 * with the TMPlatformApp singleton. That listener is how the application updates the panel: it
 * writes counts and status text into the fields and adds or removes status buttons in panButtons.
 * The toggle calls the application directly to start the service or close it.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.mplatform.IMPlatformProgressListener;
import pl.com.galnolix.mplatform.TMPlatformApp;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Główny komponent graficzny modułu
 */
class TMPlatformMainPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  /**
   * Every field comes from createTextField, so it is read-only and starts at "0"; only the
   * progress listener changes its text. The width is a column count: 25 for the status line, 10
   * for each counter.
   */
  private JTextField tfStatus = createTextField("0", 25);
  private JTextField tfExpReceipt = createTextField("0", 10);
  private JTextField tfExpInvoiceVAT = createTextField("0", 10);
  private JTextField tfExpUsed = createTextField("0", 10);
  
  private JTextField tfImpReguly = createTextField("0", 10);
  
  private JPanel panProgressExport = new JPanel();
  private JPanel panProgressImport = new JPanel();  
  
  private JTextField[] tfProgresTableInfo;
  
  /**
   * Holds panButtons; the 40-pixel right border keeps the status buttons apart from the toggle
   * placed after the wrapper on the same line.
   */
  private JPanel panStatusWrapper = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
  private TMPlatformButtonsPanel panButtons = new TMPlatformButtonsPanel();
  private JToggleButton tButton = new JToggleButton("Uruchom");
  
  TMPlatformMainPanel() {
    super(new GridBagLayout());

    tfProgresTableInfo = new JTextField[3];
    for (int i=0;i<tfProgresTableInfo.length;i++){
        tfProgresTableInfo[i] = createTextField("0", 10);
    }
    
    notifyFormatChange();
    
    tButton.setSelected(false);
    tButton.setFont(TMPlatformFont.fnTahoma14);
    // When actionPerformed runs, the toggle has already flipped its selected state, so "selected"
    // means the user asked to start and "not selected" means stop. If either application call
    // throws, the exception is printed and the label change after it is skipped.
    tButton.addActionListener(new ActionListener() {
        
        boolean isFirstClicked = true;
        
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                if(tButton.isSelected()){
                    //uruchom
                    TMPlatformApp.getApp().startMPlatformServiceAndDatabase(isFirstClicked);
                    tButton.setText("Zatrzymaj");
                    isFirstClicked = true;
                }else{
                    //zatrzymaj
                    TMPlatformApp.getApp().closeMPLatformWithBlock(false);
                    tButton.setText("Uruchom");
                    TMPlatformApp.getApp().getListener().notifyStopClicked();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    });
    
    // Replaces the panel created by the field initializer with one that uses SpringLayout, which
    // makeCompactGrid needs.
    panProgressImport = new JPanel(new SpringLayout());
    panProgressImport.setBorder(TMPlatformMainPanel.getFancyBorder("Import regu\u0142"));
    
    panProgressImport.add(createLabel("Regu\u0142y"));
    panProgressImport.add(tfImpReguly);
    
    // The grid size must match the components added: two components here give 1 row by 2 columns,
    // the label next to its field.
    TSpringUtilities.makeCompactGrid(panProgressImport,1,2,1,1,1,1);
    
    panProgressExport = new JPanel(new SpringLayout()); 
    panProgressExport.setBorder(TMPlatformMainPanel.getFancyBorder("Eksport"));
    
    panProgressExport.add(createLabel("Paragony"));
    panProgressExport.add(tfExpReceipt);
    
    panProgressExport.add(createLabel("Faktury VAT"));
    panProgressExport.add(tfExpInvoiceVAT);
    
    panProgressExport.add(createLabel("U\u017cycie promocji"));
    panProgressExport.add(tfExpUsed);    
    
    // Six components were added in label-field order, so 3 rows by 2 columns puts each label
    // beside its counter.
    TSpringUtilities.makeCompactGrid(panProgressExport,3,2,1,1,1,1); 
        
    panStatusWrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));
    panStatusWrapper.add(panButtons);
    
    JPanel panButtonsLine = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));  
    panButtonsLine.add(panStatusWrapper);
    panButtonsLine.add(tButton);
    
    JLabel iconLabel = new JLabel("", TCommonIconResource.GALNOLIX.getIcon(100, false), SwingConstants.CENTER);
    iconLabel.setPreferredSize(new Dimension(110, 80));    
    
    JPanel panStatusLine = new JPanel();
    panStatusLine.add(createLabel("Status:"));
    panStatusLine.add(tfStatus);     
    
    final JPanel panLeft = new JPanel(new SpringLayout());   
    panLeft.add(panButtonsLine);
    panLeft.add(panStatusLine);
    // Using getComponentCount makes this a single column, 2 rows here, with the buttons line above
    // the status line.
    TSpringUtilities.makeCompactGrid(panLeft,panLeft.getComponentCount(),1,10,0,0,0);
        
    JPanel panTop = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)); 
    panTop.add(panLeft);
    panTop.add(iconLabel);
    
    JPanel panProgress = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0)); 
    panProgress.add(panProgressExport);
    panProgress.add(panProgressImport);    
    
    JPanel panMain = new JPanel(new SpringLayout());
    panMain.add(panTop);
    panMain.add(panProgress);

    // Stacks the top section, holding the controls and the icon, above the row of progress panels.
    TSpringUtilities.makeCompactGrid(panMain,panMain.getComponentCount(),1,0,0,0,0);

    add(panMain);    
    
    // Registration comes last so that every field the listener writes to already exists when the
    // first notification arrives.
    TMPlatformApp.getApp().addListener(new TMPlatformProgressListener());
  }  
  
  /**
   * Empties panStatusWrapper and revalidates it so the layout is recomputed. The constructor adds
   * panButtons to the wrapper only after this first call, so a later call also removes the status
   * buttons from view.
   */
  void notifyFormatChange() { 

    panStatusWrapper.removeAll();
    panStatusWrapper.revalidate();
  }

  private JTextField createTextField(String defaultText, int width) {

    JTextField textField = new JTextField(defaultText, width);
    textField.setFont(new Font("Tahoma", Font.PLAIN, 12));
    textField.setBackground(new Color(255, 255, 224));
    textField.setHorizontalAlignment(SwingConstants.CENTER);
    textField.setEditable(false);
    return textField;
  }

  private JLabel createLabel(String caption) {

    final JLabel label = new JLabel(caption);
    label.setFont(new Font("Tahoma", Font.PLAIN, 12));
    label.setHorizontalAlignment(SwingConstants.LEFT);
    return label;
  }

  /**
   * The outer empty border gives a 10-pixel margin on all sides. Inside the titled frame there is
   * 10 pixels of padding on the top, left and right and none at the bottom.
   */
  private static Border getFancyBorder(String tytulRamki) {

    final CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createTitledBorder(tytulRamki),
            BorderFactory.createEmptyBorder(10, 10, 0, 10));
    return BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(10, 10, 10, 10),
            compoundBorder);
  }

  /**
   * Status buttons follow one rule: an error notification removes OK and adds its own button, and
   * a recovery notification removes its own error button and adds OK only if no button is left.
   * For example, after a database error and then a database recovery while the M/platform service
   * is still unreachable, that service's button keeps the count at 1, so OK is not shown.
   */
  private class TMPlatformProgressListener implements IMPlatformProgressListener {

    @Override
    public void setText(String text) {

      tfStatus.setText(text);
    }
    
    @Override
    public void setTextWithLog(String text, Level level) {

      tfStatus.setText(text);
      // Shows the same text as setText and also logs it at the level the caller gives.
      TMPlatformApp.getApp().getLogger().logEvent(level, text);
    }
    
    @Override
    public void notifyStopClicked() {
      // Only the OK button is removed on stop; any error buttons stay visible.
      if (panButtons.containsBtn(MPLatformStatus.OK)) {
        panButtons.removeBtn(MPLatformStatus.OK);
      }
    }
    
    @Override
    public void notifyDbConnectionOk() {
      
        panButtons.removeBtn(MPLatformStatus.NO_CONNECTION_WITH_DATABASE);
        if (panButtons.getButtonSize() == 0) {
          panButtons.addBtn(MPLatformStatus.OK, "Ok");
        }
    }    
    
    @Override
    public void notifyDbConnectionError() {
        
        panButtons.removeBtn(MPLatformStatus.OK);
        panButtons.addBtn(MPLatformStatus.NO_CONNECTION_WITH_DATABASE,"Brak po\u0142\u0105czenia z baz\u0105 PC-Market");
    }
    
    @Override
    public void notifyNotExistTableRegulaKod() {
        panButtons.removeBtn(MPLatformStatus.OK);
        panButtons.addBtn(MPLatformStatus.NOT_EXIST_TABLE_REGULA_KOD,"Brak tabeli RegulaKod");
    }
    
    @Override
    public void notifyNotAvailableSerialMPLatform() {
        panButtons.removeBtn(MPLatformStatus.OK);
        panButtons.addBtn(MPLatformStatus.NOT_EXIST_SERIAL_MPLATFORM,"Brak w kluczu serializacji na M/platform");
    }  

    @Override
    public void notifySendDocument(int numOfReceipts, int numOfInvoices) {
            
        tfExpReceipt.setText(String.valueOf(numOfReceipts));
        tfExpInvoiceVAT.setText(String.valueOf(numOfInvoices));
    }

    @Override
    public void notifySendUsage(int numOfUsage) {
    
        tfExpUsed.setText(String.valueOf(numOfUsage));
    }

    @Override
    public void notifySaveRule(int numOfSavedRules) {

        tfImpReguly.setText(String.valueOf(numOfSavedRules));
    }

    @Override
    public void notifyMPLatformConnectionOk() {
        
        panButtons.removeBtn(MPLatformStatus.NO_CONNECTION_WITH_MPL_SERVICE);
        if (panButtons.getButtonSize() == 0) {
          panButtons.addBtn(MPLatformStatus.OK, "Ok");
        }        
    }
    
    @Override
    public void notifyMPLatformConnectionNo() {
        
        panButtons.removeBtn(MPLatformStatus.OK);
        panButtons.addBtn(MPLatformStatus.NO_CONNECTION_WITH_MPL_SERVICE,"Brak po\u0142\u0105czenia z serwisem M/platform");
    }

    @Override
    public void notifyMcuIdsException(String message) {        
        // An empty message clears the MCUID_PROBLEM button, and any other message becomes that
        // button's caption. Unlike the other error notifications, this one leaves OK in place. A
        // null message throws NullPointerException at length().
        if(message.length() == 0) {
            panButtons.removeBtn(MPLatformStatus.MCUID_PROBLEM);
        } else {
            panButtons.addBtn(MPLatformStatus.MCUID_PROBLEM, message);
        }
    }
    
  }
}
