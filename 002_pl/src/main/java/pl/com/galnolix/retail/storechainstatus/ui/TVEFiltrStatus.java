/*
 * Builds a Swing dialog for composing a TSCStatusFilter by ticking check boxes in five tabs:
 * communication state, application type, shop role, city and shop group. The constructor stores
 * toolkit resources, the city and group name lists and an initial filter; create then builds one
 * panel object per category, and each panel reads that filter once to preselect its boxes. Ok
 * gathers every panel's selections into a new TSCStatusFilter, sets isAccepted and closes, after
 * which the caller reads getFiltr and isAccepted. Another button writes the same selections as
 * pipe-separated strings to a config object, and Clear only unticks boxes.
 */
package pl.com.galnolix.retail.storechainstatus.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.retail.storechainstatus.TSCStatusFilter;
import pl.com.galnolix.retail.storechainstatus.TSCStatusFilter.FiltrAppType;
import pl.com.galnolix.retail.storechainstatus.TSCStatusFilter.FiltrCommunicationType;
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusApplication;
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusClientService;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusFactoryParam;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusFiltr;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEFiltrStatus implements IVisualEditor {

   /**
    * Keyboard context that the Ok and Close buttons register their virtual keys in; it is active
    * only between setKeyboardContext and clearKeyboardContext.
    */
   private TBaseKbdContext locKbdContext = new TKbdContext();
   /**
    * Container supplied by create and reset to null by cancel, so a non-null value means the
    * dialog is currently open.
    */
   private IVisualEditorContainer locCont = null;

   private IUiToolkit locUiToolkit = null;
   private IVirtualIcon locCancelIcon = null;
   private IVirtualIcon locYeslIcon = null;
   private IVirtualKey locCancelKey = null;
   private IVirtualKey locYesKey = null;
   /**
    * When true the Ok and Close buttons show the key text of their virtual key; when false they
    * get an empty string.
    */
   private boolean locIsKeyInfoOnButton = false;

   /**
    * The five category panels are created anew on every create call, so selections from an earlier
    * showing are not carried over except through filtr.
    */
   private TLocPanFiltPanApplicationType locPanFrTypeApplication = null;
   private TLocPanFiltrShopType locPanFrShopType = null;
   private TLocPanFiltrShopGroupNames locPanFrGroupNames = null;
   private TLocPanFiltrShopCitiesNames locPanFrShopCitiesNames = null;
   private TLocPanFiltrCommunication locPanFrCommunication = null;

   /**
    * Source lists for the city and group check boxes; one box is created per element, in array
    * order, so both must be non-null when create runs.
    */
   private String[] tbCities = null;
   private String[] tbGroupNames = null;

   /**
    * Holds the initial filter used to preselect boxes, and is replaced by a newly built filter
    * when Ok or the save-as-default button is pressed; may be null, in which case nothing is
    * preselected.
    */
   private TSCStatusFilter filtr = null;
   /**
    * Set to true only by the Ok handler and never reset, so after Close it keeps whatever value an
    * earlier Ok left.
    */
   private boolean isAccepted = false;

   /**
    * Only stores its arguments; no Swing components are built until create, so the panels see
    * filtr as it stands at that moment.
    */
   TVEFiltrStatus(IUiToolkit locUiToolkit, IVirtualIcon locCancelIcon, 
           IVirtualIcon locYeslIcon, 
           IVirtualIcon locEditIcon,  
           IVirtualKey locCancelKey, 
           IVirtualKey locYesKey, 
           boolean locIsKeyInfoOnButton,
           String[] tbCities,
           String[] tbGroupNames,
           TSCStatusFilter filtr) {
      
      this.locUiToolkit = locUiToolkit;
      this.locCancelIcon = locCancelIcon;
      this.locYeslIcon = locYeslIcon;
      this.locEditIcon = locEditIcon;
      this.locCancelKey = locCancelKey;
      this.locYesKey = locYesKey;
      this.locIsKeyInfoOnButton = locIsKeyInfoOnButton;
      this.tbCities = tbCities;
      this.tbGroupNames = tbGroupNames;
      this.filtr = filtr;
   }

   /**
    * The hint getters all return null or false, so this editor supplies no size, location, sticky
    * component or focus component of its own and reports itself as non-modal, non-resizable and
    * decorated.
    */
   public Dimension getHintSize() throws EVisualEditingException {
      return null;
   }

   public Point getHintLocation() {
      return null;
   }

   public Component getHintStickyComponent() {
      return null;
   }

   public boolean getHintModal() throws EVisualEditingException {
      return false;
   }

   public boolean getHintResizable() throws EVisualEditingException {
      return false;
   }

   public boolean getHintUndecorated() {
      return false;
   }

   public Component getFocusedComponent() throws EVisualEditingException {
      return null;
   }

   /**
    * Installs locKbdContext on the shared keyboard, which is what makes the virtual keys bound to
    * Ok and Close respond.
    */
   public void setKeyboardContext() {
      locUiToolkit.getKeyboard().setContext(locKbdContext);
   }

   public void clearKeyboardContext() {
      locUiToolkit.getKeyboard().clearContext();
   }

   public void onVisibilitySet(boolean visibility) {
   }

   /**
    * Closes the container only if one is open, then forgets it and clears the keyboard context; a
    * second call skips close because locCont is already null but still clears the context.
    * forceLock is not used here.
    */
   public void cancel(boolean forceLock) throws EVisualEditingException {
      if (locCont != null) {
         locCont.close();
      }
      locCont = null;
      clearKeyboardContext();
   }

   /**
    * Layout order matters: getMainPanel must run before getButtonsPanel only in the sense that
    * both need locUiToolkit and the icons set by the constructor, and getMainPanel creates the
    * panel objects that the button listeners later read.
    */
   public void create(IVisualEditorContainer visualCont) throws EVisualEditingException {
      locCont = visualCont;

      locCont.setTitle("Filtr ");

      locCont.getContentPane().setLayout(new BorderLayout());

      // Empty panel in the North slot acts only as a spacer above the filter tabs.
      JPanel up = new JPanel();

      locCont.getContentPane().add("North", up);
      locCont.getContentPane().add("Center", getMainPanel());
      locCont.getContentPane().add("South", getButtonsPanel());

   }

   /**
    * Arranges the tabs in a 2x2 grid: the first cell holds communication state and application
    * type side by side, the second shop role, and the second row cities then shop groups.
    * makeCompactGrid fills cells in the order components were added, so reordering the add calls
    * moves tabs between cells.
    */
   private JPanel getMainPanel() {
      JPanel mainPanel = null;

      JPanel panInsideMainPanel = new JPanel(new SpringLayout());

      // Each panel constructor reads the outer filtr to decide which boxes start ticked, so filtr
      // must already hold the filter to show before create is called.
      locPanFrGroupNames = new TLocPanFiltrShopGroupNames( tbGroupNames);
      locPanFrShopCitiesNames = new TLocPanFiltrShopCitiesNames( tbCities);
      locPanFrShopType = new TLocPanFiltrShopType();
      locPanFrTypeApplication = new TLocPanFiltPanApplicationType();
      locPanFrCommunication = new TLocPanFiltrCommunication();

      JPanel topPan = new JPanel();
      topPan.setLayout(new BoxLayout(topPan, BoxLayout.X_AXIS));
      topPan.add(locPanFrCommunication.getTabPane());
      JTabbedPane tab = locPanFrTypeApplication.getTabPane();
      // Left padding of 10 separates the application type tab from the communication tab in the
      // horizontal box.
      tab.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
      topPan.add(tab);

      panInsideMainPanel.add(topPan);
      panInsideMainPanel.add(locPanFrShopType.getTabPane());
      panInsideMainPanel.add(locPanFrShopCitiesNames.getTabPane());
      panInsideMainPanel.add(locPanFrGroupNames.getTabPane());
      // Four components were added, exactly filling 2 rows by 2 columns with 10 pixels of padding
      // between cells.
      TSpringUtilities.makeCompactGrid(panInsideMainPanel,
              2, 2, //rows, cols
              0, 0, //initX, initY
              10, 10);  //xPad, yPad

      // Outer panel holds the grid as a single-column stack whose row count comes from
      // getComponentCount, currently 1.
      mainPanel = new JPanel(new SpringLayout());
      mainPanel.add(panInsideMainPanel);
      mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 15, 0, 5));
      TSpringUtilities.makeCompactGrid(mainPanel,
              mainPanel.getComponentCount(), 1, //rows, cols
              0, 0, //initX, initY
              10, 10);  //xPad, yPad
      return mainPanel;
   }
   /**
    * Read only by the edit button in createScServerPanel.
    */
   private IVirtualIcon locEditIcon;

   /**
    * Builds a row with a label, a disabled read-only text field and an edit button. Pressing the
    * button lists the main client's name first, then each additional client's name, and opens
    * TVEFiltrScServerName as a modal dialog over that list with an empty, locally created
    * selection set.
    */
   private JPanel createScServerPanel() {
      JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT));
      Label lab = new Label("Serwery: ");
      lab.setForeground(Color.BLUE);
      lab.setFont(new Font("Tahoma", Font.BOLD, 12));
      ret.add(lab);
      final JTextField tf = new JTextField(15);
      tf.setEnabled(false);
      tf.setEditable(false);

      // Scale 80 and a preferred size of 25 by 25 keep the edit button square beside the text
      // field.
      final TIconedKeyButton btnEdit = locUiToolkit.createIconedKeyButtonWithScale(
              locEditIcon,
              TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 80);
      btnEdit.setPreferredSize(new Dimension(25, 25));
      btnEdit.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            ArrayList<String> names = new ArrayList<String>();
            names.add(TStoreChainStatusApplication.getClient().getName());
            for (TStoreChainStatusClientService sc : TStoreChainStatusApplication.getAdditionalClients()) {
               names.add(sc.getName());
            }
            // A new empty set is made on every click, so the server dialog never starts with
            // earlier choices ticked.
            HashSet<String> selected = new HashSet<String>();
            TVEFiltrScServerName ct = new TVEFiltrScServerName(locUiToolkit,
                    names, selected, locYeslIcon,
                    locYesKey);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ct, true);
         }
      });
      ret.add(tf);
      ret.add(btnEdit);
      return ret;
   }

   /**
    * Returns the initial filter until Ok or the save-as-default button replaces it; callers should
    * check isAccepted to tell whether Ok was pressed.
    */
   public TSCStatusFilter getFiltr() {
      return filtr;
   }

   public boolean isAccepted() {
      return isAccepted;
   }

   /**
    * Builds four buttons left to right: Ok, save as default, clear and close. Only Ok and close
    * get virtual keys in locKbdContext; the other two respond to mouse or focus activation only.
    */
   private JPanel getButtonsPanel() {
      JPanel p = new JPanel(new FlowLayout());
      TIconedKeyButton okBtn = locUiToolkit.createIconedKeyButton(locYeslIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      // The key text appears on the button only when locIsKeyInfoOnButton is set; the key
      // definitions are registered either way.
      okBtn.setVirtualKey(locYesKey.getKeyDefinitions(), locKbdContext, locIsKeyInfoOnButton ? locYesKey.getKeyText() : "");
      okBtn.setText("Ok");
      okBtn.addActionListener(new TLocOkActionListener());
      p.add(okBtn);
      
      // Zapisz domyślne wartości filtra
       TIconedKeyButton defaultBtn = locUiToolkit.createIconedKeyButton(locYeslIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      // Reuses the yes icon; its listener writes the current selections to config without closing
      // the dialog.
      defaultBtn.setText("Zapisz domyślnie");
      defaultBtn.addActionListener(new TLocSaveAsDefaultActionListener());
      p.add(defaultBtn);
      

      // Reuses the cancel icon; clearing unticks boxes but leaves filtr and isAccepted as they
      // are, so Ok is still needed to apply an empty filter.
      TIconedKeyButton clearBtn = locUiToolkit.createIconedKeyButton(locCancelIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      clearBtn.setText("Wyczyść");
      clearBtn.addActionListener(new TLocClearActionListener());
      p.add(clearBtn);
      

      TIconedKeyButton closBtn = locUiToolkit.createIconedKeyButton(locCancelIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
      // Close is bound to the cancel virtual key the same way Ok is bound to the yes key.
      closBtn.setVirtualKey(locCancelKey.getKeyDefinitions(), locKbdContext, locIsKeyInfoOnButton ? locCancelKey.getKeyText() : "");
      closBtn.setText("Zamknij");
      closBtn.addActionListener(new TLocCloseActionListener());
      p.add(closBtn);
      
      return p;
   }

   /**
    * Rebuilds filtr from the current check boxes and closes the dialog. A category with no ticked
    * box gets no setter call, so it keeps whatever a fresh TSCStatusFilter holds; for example
    * ticking two of five cities and no shop roles sets only the city names and leaves shop type
    * untouched.
    */
   private class TLocOkActionListener implements ActionListener {

      @Override
      public void actionPerformed(ActionEvent e) {
         try {
            // A fresh filter is built rather than editing the old one, so settings from the
            // initial filter that no box represents are not carried into the result.
            filtr = new TSCStatusFilter();
            Set<String> values = locPanFrShopCitiesNames.getValues();
            // Empty set means the category is not restricted; this matches the info label showing
            // the inactive state when nothing is ticked.
            if (values.size() > 0) {
               filtr.setFiltrShopCitiesNames(
                       TSCStatusFilter.createFiltrShopCitiesName(values));
            }
            values = locPanFrGroupNames.getValues();
            if (values.size() > 0) {
               filtr.setFiltrShopGroupNames(
                       TSCStatusFilter.createFiltrShopGroupNames(values));
            }
            Set<FiltrAppType> types = locPanFrTypeApplication.getValues();
            if (types.size() > 0) {
               filtr.setFiltrTypeApplication(
                       TSCStatusFilter.createFiltrApplicationType(types));
            }
            Set<Integer> sh = locPanFrShopType.getValues();
            if (sh.size() > 0) {
               filtr.setFiltrShopType(
                       TSCStatusFilter.createFiltrShopType(sh));
            }
            Set<FiltrCommunicationType> comm = locPanFrCommunication.getValues();
            if (comm.size() > 0) {
               filtr.setFiltrCommunicationState(
                       TSCStatusFilter.createFiltrCommunicationType(comm));
            }
            // isAccepted is set before cancel so the flag is already true if closing throws.
            isAccepted = true;
            cancel(false);
         } catch (EVisualEditingException ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Closes without touching filtr or isAccepted, so the caller still sees the initial filter.
    */
   private class TLocCloseActionListener implements ActionListener {

      @Override
      public void actionPerformed(ActionEvent e) {
         try {
            // Exceptions from closing are only printed; the handler does not rethrow them.
            cancel(false);
         } catch (EVisualEditingException ex) {
            ex.printStackTrace();
         }
      }
   }

   /**
    * Unticks every box in every category. Cities use setSelectedFiltr(false), which also refreshes
    * its counter label, and the group panel's clearFiltr refreshes its label too.
    */
   private class TLocClearActionListener implements ActionListener {

      @Override
      public void actionPerformed(ActionEvent e) {
         locPanFrTypeApplication.clearFiltr();
         locPanFrShopType.clearFiltr();
         locPanFrGroupNames.clearFiltr();
         // All category panels and their labels exist by now because this button is only built
         // after getMainPanel has created them.
         locPanFrShopCitiesNames.setSelectedFiltr(false);
         locPanFrCommunication.clearFiltr();
      }
   }

   /**
    * City tab: one check box per tbCities entry in a three-column scroll grid, a counter label and
    * tick-all and untick-all buttons.
    */
   private class TLocPanFiltrShopCitiesNames {

      /**
       * Only real city boxes are kept here; the invisible padding boxes added in getTabPane are
       * not, so getValues and getInfo never count them.
       */
      private JCheckBox[] cbTab = null;
      private TIconedKeyButton btnSelectAll;
      private TIconedKeyButton btnUnselectAll;
      private JLabel lblInfo;

      /**
       * Names in the initial filter that are not in tbCities get no box and are therefore dropped
       * when Ok rebuilds the filter.
       */
      public TLocPanFiltrShopCitiesNames(String[] tbCities) {
         this.cbTab = new JCheckBox[tbCities.length];
         
         TSCStatusFilter.IStatusFilterNames filterNames = null;
         if (filtr != null && filtr.getFiltrShopCitiesNames() != null) {
            filterNames = filtr.getFiltrShopCitiesNames();
         } 
         
         for (int i = 0; i < tbCities.length; i++) {
            this.cbTab[i] = new JCheckBox(tbCities[i]);
            this.cbTab[i].addActionListener(new TLocCbActionListener());
            // Preselection matches by exact name via the filter's contains; duplicate names in
            // tbCities each get their own box and both start ticked.
            if (filterNames != null && filterNames.contains(tbCities[i])) {
               this.cbTab[i].setSelected(true);
            }
         }
      }

      /**
       * Builds the tab, creates lblInfo and then calls getInfo; getInfo, setSelectedFiltr and the
       * box listeners write to lblInfo, so they rely on this method having run first.
       */
      public JTabbedPane getTabPane() {
         JPanel innerPan = new JPanel(new SpringLayout());
         JPanel cbPanel = new JPanel();
         cbPanel.setLayout(new SpringLayout());
         int cols = 3;
         for (int i = 0; i < cbTab.length; i++) {
            cbPanel.add(cbTab[i]);
         }
         // Pads with invisible boxes so the component count is a multiple of three; for example
         // seven cities give 7 % 3 = 1, so 3 - 1 = 2 hidden boxes are added and the grid becomes 3
         // rows by 3 columns. With zero cities no padding is added and the grid has 0 rows.
         if (cbPanel.getComponentCount() % cols != 0) {
            int howMany = cbPanel.getComponentCount() % cols;

            for (int i = 0; i < cols - howMany; i++) {
               JCheckBox c = new JCheckBox("");
               c.setVisible(false);
               cbPanel.add(c);
            }
         }
         // Row count is exact only because of the padding above; without it integer division would
         // drop the last partial row.
         TSpringUtilities.makeCompactGrid(cbPanel,
                 cbPanel.getComponentCount() / cols, cols, //rows, cols
                 10, 0, //initX, initY
                 5, 5);  //xPad, yPad

         JScrollPane scrollPane = new JScrollPane(cbPanel);
         // Fixed preferred size of 350 by 160, so longer lists scroll vertically and wide names
         // scroll horizontally.
         scrollPane.setPreferredSize(new Dimension(350, 160));
         scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));
         
         JPanel pan = createBtnPanel();
      
         JPanel innerPan1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 7));
         lblInfo = new JLabel("");
         innerPan1.add(lblInfo);
         
         // Places the counter label on the left and the two buttons on the right in one row.
         JPanel tmp = new JPanel(new SpringLayout());
         
         tmp.add(innerPan1);
         tmp.add(pan);
         TSpringUtilities.makeCompactGrid(tmp,
                 1, 2, //rows, cols
                 0, 0, //initX, initY
                 0, 0);  //xPad, yPad
         
         innerPan.add(tmp);
           
         innerPan.add(scrollPane);
         TSpringUtilities.makeCompactGrid(innerPan,
                 innerPan.getComponentCount(), 1, //rows, cols
                 5, 5, //initX, initY
                 0, 0);  //xPad, yPad

         JTabbedPane ret = new JTabbedPane();
         ret.add("Miasta", innerPan);
         ret.setFocusable(false);
         // Sets the initial counter text now that lblInfo exists, reflecting any boxes preselected
         // by the constructor.
         getInfo();
         return ret;
      }
      /**
       * Builds right-aligned tick-all and untick-all buttons at scale 40 and 30 by 30 pixels; it
       * overwrites the button fields each time it is called.
       */
      private JPanel createBtnPanel() {
         JPanel pan = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
         pan.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));

         btnSelectAll = locUiToolkit.createIconedKeyButtonWithScale(locYeslIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 40);
         btnSelectAll.setPreferredSize(new Dimension(30, 30));
         btnSelectAll.addActionListener(new TLocSelectAllActionListener());
         btnSelectAll.setToolTipText("Zaznacz wszystkie w obrębie filtru");

         btnUnselectAll = locUiToolkit.createIconedKeyButtonWithScale(locCancelIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 40);
         btnUnselectAll.addActionListener(new TLocUnselectAllActionListener());
         btnUnselectAll.setPreferredSize(new Dimension(30, 30));
         btnUnselectAll.setToolTipText("Odznacz wszystkie w obrębie filtru");

         pan.add(btnSelectAll);
         pan.add(btnUnselectAll);
         
         return pan;
      }
      /**
       * Ticks or unticks every city box and then refreshes the counter, so callers need not call
       * getInfo themselves.
       */
      public void setSelectedFiltr(boolean selected) {
         for (int i = 0; i < cbTab.length; i++) {
            cbTab[i].setSelected(selected);
         }
         getInfo();
      }

      /**
       * Collects the text of each ticked box; duplicate names collapse to one entry in the set.
       */
      public Set<String> getValues() {
         Set<String> ret = new HashSet<String>();
         for (JCheckBox cb : cbTab) {
            if (cb.isSelected()) {
               ret.add(cb.getText());
            }
         }
         return ret;
      }

      /**
       * Counts ticked boxes and shows either the inactive text when the count is 0 or a count
       * against the total, e.g. 3 ticked of 7 gives the selected-cities text followed by "3 z 7".
       * Both branches use blue.
       */
      private void getInfo() {
         int selected = 0;
         for (JCheckBox cb : cbTab) {
            if (cb.isSelected()) selected++;
         }
         if (selected == 0) {
               lblInfo.setText("Filtr nieaktywny");
               lblInfo.setForeground(Color.BLUE);
         } else {
            lblInfo.setText("Wybranych miast: " + selected + " z " + cbTab.length);
            lblInfo.setForeground(Color.BLUE);
         }        
      }
      
      private class TLocSelectAllActionListener implements ActionListener {

         @Override
         public void actionPerformed(ActionEvent e) {
            setSelectedFiltr(true);
         }
      }

      private class TLocUnselectAllActionListener implements ActionListener {

         @Override
         public void actionPerformed(ActionEvent e) {
            setSelectedFiltr(false);
         }
      }

      /**
       * Fires on every user toggle of a city box, keeping the counter in step with the boxes.
       */
      private class TLocCbActionListener implements ActionListener {

         @Override
         public void actionPerformed(ActionEvent e) {
            getInfo();
         }
      }
   }

   /**
    * Shop group tab: same structure as the city tab but with boxes in a single column and a
    * shorter counter text.
    */
   private class TLocPanFiltrShopGroupNames {

      private JCheckBox[] cbTab = null;
      private TIconedKeyButton btnSelectAll;
      private TIconedKeyButton btnUnselectAll;
      private JLabel lblInfo;

      public TLocPanFiltrShopGroupNames( String[] tbGroupNames) {
         
         // Reads the initial group filter before the boxes are made so each box can be ticked if
         // its name is contained there; names absent from tbGroupNames are lost on Ok.
         TSCStatusFilter.IStatusFilterNames filterNames = null;
         if (filtr != null && filtr.getFiltrShopGroupNames() != null) {
            filterNames = filtr.getFiltrShopGroupNames();
         }
         
         this.cbTab = new JCheckBox[tbGroupNames.length];
         for (int i = 0; i < tbGroupNames.length; i++) {
            this.cbTab[i] = new JCheckBox(tbGroupNames[i]);
            this.cbTab[i].addActionListener(new TLocCbActionListener());
            if (filterNames != null && filterNames.contains(tbGroupNames[i])) {
               this.cbTab[i].setSelected(true);
            }
         }
      }

      /**
       * Like the city tab, creates lblInfo and then calls getInfo, so getInfo, clearFiltr and the
       * listeners depend on this having been called.
       */
      public JTabbedPane getTabPane() {
         JPanel innerPan = new JPanel(new SpringLayout());
         JPanel cbPanel = new JPanel(new SpringLayout());
         for (JCheckBox cb : cbTab) {
            cbPanel.add(cb);
         }
         JPanel pan = createBtnPanel();
         
         JPanel innerPan1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 7));
         lblInfo = new JLabel("");
         innerPan1.add(lblInfo);
         JPanel tmp = new JPanel(new SpringLayout());
         tmp.add(innerPan1);
         tmp.add(pan);
         TSpringUtilities.makeCompactGrid(tmp,
                 1, 2, //rows, cols
                 0, 0, //initX, initY
                 0, 0);  //xPad, yPad
         // One column and one row per group; no padding boxes are needed because a single column
         // always divides evenly.
         TSpringUtilities.makeCompactGrid(cbPanel,
                 cbPanel.getComponentCount(), 1, //rows, cols
                 0, 0, //initX, initY
                 3, 5);  //xPad, yPad

         // 200 by 160 preferred size with only a vertical scroll policy set, leaving the
         // horizontal policy at its default.
         JScrollPane scrollPane = new JScrollPane(cbPanel);
         scrollPane.setPreferredSize(new Dimension(200, 160));
         scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 10));
         innerPan.add(tmp);
         innerPan.add(scrollPane);

         TSpringUtilities.makeCompactGrid(innerPan,
                 innerPan.getComponentCount(), 1, //rows, cols
                 5, 5, //initX, initY
                 0, 10);  //xPad, yPad

         JTabbedPane ret = new JTabbedPane();
         ret.add("Grupy sklepów:", innerPan);
         ret.setFocusable(false);
         getInfo();
         return ret;
      }
      /**
       * Returns ticked group names; duplicates in tbGroupNames collapse to one entry.
       */
      public Set<String> getValues() {
         Set<String> ret = new HashSet<String>();
         for (JCheckBox cb : cbTab) {
            if (cb.isSelected()) {
               ret.add(cb.getText());
            }
         }
         return ret;
      }

      /**
       * Unticks all boxes and refreshes the counter, which needs lblInfo from getTabPane.
       */
      public void clearFiltr() {
         for (JCheckBox cb : cbTab) {
            cb.setSelected(false);
         }
         getInfo();
      }
	
	/**
	 * Same button layout as the city tab, wired to this panel's own select and unselect listeners.
	 */
	private JPanel createBtnPanel() {
         JPanel pan = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
         pan.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 6));

         btnSelectAll = locUiToolkit.createIconedKeyButtonWithScale(locYeslIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 40);
         btnSelectAll.setPreferredSize(new Dimension(30, 30));
         btnSelectAll.addActionListener(new TLocSelectAllActionListener());
         btnSelectAll.setToolTipText("Zaznacz wszystkie w obrębie filtru");

         btnUnselectAll = locUiToolkit.createIconedKeyButtonWithScale(locCancelIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, 40);
         btnUnselectAll.addActionListener(new TLocUnselectAllActionListener());
         btnUnselectAll.setPreferredSize(new Dimension(30, 30));
         btnUnselectAll.setToolTipText("Odznacz wszystkie w obrębie filtru");

         pan.add(btnSelectAll);
         pan.add(btnUnselectAll);
         
         return pan;
      }

      /**
       * For example 2 of 4 ticked shows "Wybrano 2 z 4"; 0 ticked shows the inactive text.
       */
      private void getInfo() {
         int selected = 0;
         for (JCheckBox cb : cbTab) {
            if (cb.isSelected()) selected++;
         }
         if (selected == 0) {
               lblInfo.setText("Filtr nieaktywny");
               lblInfo.setForeground(Color.BLUE);
         } else {
            lblInfo.setText("Wybrano " + selected + " z " + cbTab.length);
            lblInfo.setForeground(Color.BLUE);
         }        
      }
      
      /**
       * Unlike the city version this does not refresh the counter, so the listeners below call
       * getInfo after it.
       */
      public void setSelectedFiltr(boolean selected) {
         for (int i = 0; i < cbTab.length; i++) {
            cbTab[i].setSelected(selected);
         }
      }
      
      private class TLocSelectAllActionListener implements ActionListener {

         @Override
         public void actionPerformed(ActionEvent e) {
            setSelectedFiltr(true);
            getInfo();
         }
      }

      private class TLocUnselectAllActionListener implements ActionListener {

         @Override
         public void actionPerformed(ActionEvent e) {
            setSelectedFiltr(false);
            getInfo();
         }
      }
      
      /**
       * Fires on every user toggle of a group box to update the counter.
       */
      private class TLocCbActionListener implements ActionListener {

         @Override
         public void actionPerformed(ActionEvent e) {
            getInfo();
         }
      }
   }

   /**
    * Shop role tab with three fixed boxes mapped to integer codes 0, 1 and 2; the same codes must
    * be used here and in getValues or preselection and the result will disagree.
    */
   private class TLocPanFiltrShopType {

      private JCheckBox cbShopTypeWlasny = null;
      private JCheckBox cbShopTypeFranczyzowy = null;
      private JCheckBox cbShopTypeCentralny = null;

      /**
       * Each box is ticked only when the initial filter exists, has a shop type part and contains
       * that box's code.
       */
      public TLocPanFiltrShopType() {
         TSCStatusFilter.IStatusFilterShopType ret = null;
         if (filtr != null && filtr.getFiltrShopType() != null) {
            ret = filtr.getFiltrShopType();
         }
         cbShopTypeWlasny = new JCheckBox("Własny");
         if (ret != null && ret.contains(0)) {
            cbShopTypeWlasny.setSelected(true);
         }
         cbShopTypeFranczyzowy = new JCheckBox("Franczyzowy");
         if (ret != null && ret.contains(1)) {
            cbShopTypeFranczyzowy.setSelected(true);
         }
         cbShopTypeCentralny = new JCheckBox("Magazyn centralny");
         if (ret != null && ret.contains(2)) {
            cbShopTypeCentralny.setSelected(true);
         }
      }

      public JTabbedPane getTabPane() {
         JPanel innerPan = new JPanel(new SpringLayout());

         JPanel cbPanel = new JPanel(new SpringLayout());
         cbPanel.add(cbShopTypeWlasny);
         cbPanel.add(cbShopTypeFranczyzowy);
         cbPanel.add(cbShopTypeCentralny);
         // Exactly three boxes fill 3 rows by 1 column; adding a box requires changing the row
         // count.
         TSpringUtilities.makeCompactGrid(cbPanel,
                 3, 1, //rows, cols
                 0, 0, //initX, initY
                 0, 0);  //xPad, yPad
         innerPan.add(cbPanel);
         TSpringUtilities.makeCompactGrid(innerPan,
                 1, 1, //rows, cols
                 5, 5, //initX, initY
                 0, 10);  //xPad, yPad

         JTabbedPane ret = new JTabbedPane();
         ret.add("Rola sklepu", innerPan);
         ret.setFocusable(false);
         return ret;
      }

      /**
       * Returns the codes of ticked boxes, e.g. first and third ticked gives {0, 2}; nothing
       * ticked gives an empty set, which Ok treats as no restriction.
       */
      public Set<Integer> getValues() {
         Set<Integer> ret = new HashSet<Integer>();
         if (cbShopTypeWlasny.isSelected()) {
            ret.add(new Integer(0));
         }
         if (cbShopTypeFranczyzowy.isSelected()) {
            ret.add(new Integer(1));
         }
         if (cbShopTypeCentralny.isSelected()) {
            ret.add(new Integer(2));
         }
         return ret;
      }

      /**
       * Unticks the three boxes; this panel has no counter label to refresh.
       */
      public void clearFiltr() {
         cbShopTypeWlasny.setSelected(false);
         cbShopTypeFranczyzowy.setSelected(false);
         cbShopTypeCentralny.setSelected(false);
      }
   }

   /**
    * Communication state tab with four boxes, each mapped to one FiltrCommunicationType constant;
    * the constructor and getValues must keep the same box-to-constant pairs.
    */
   private class TLocPanFiltrCommunication {

      private JCheckBox cbTypeConnected = null;
      private JCheckBox cbTypeDisconnected = null;
      private JCheckBox cbTypeErrorServer = null;
      private JCheckBox cbTypeErrorArch = null;

      /**
       * Ticks a box only when the initial filter's communication part exists and contains that
       * box's constant.
       */
      public TLocPanFiltrCommunication() {
         TSCStatusFilter.IStatusFilterCommunicationState ret = null;
         if (filtr != null && filtr.getFiltrCommunicationState() != null) {
            ret = filtr.getFiltrCommunicationState();
         }
         cbTypeConnected = new JCheckBox("Połączony");
         if (ret != null && ret.contains(FiltrCommunicationType.Connected)) {
            cbTypeConnected.setSelected(true);
         }
         cbTypeDisconnected = new JCheckBox("Rozłączony");
         if (ret != null && ret.contains(FiltrCommunicationType.DisConnected)) {
            cbTypeDisconnected.setSelected(true);
         }
         cbTypeErrorServer = new JCheckBox("B\u0142edy kryt.");
         if (ret != null && ret.contains(FiltrCommunicationType.ErrorOnServer)) {
            cbTypeErrorServer.setSelected(true);
         }
         cbTypeErrorArch = new JCheckBox("B\u0142edy archiw.");
         if (ret != null && ret.contains(FiltrCommunicationType.ErrorOnServerArchiver)) {
            cbTypeErrorArch.setSelected(true);
         }
      }

      public JTabbedPane getTabPane() {
         JPanel innerPan = new JPanel(new SpringLayout());
         JPanel cbPanel = new JPanel(new SpringLayout());
         cbPanel.add(cbTypeConnected);
         cbPanel.add(cbTypeDisconnected);
         cbPanel.add(cbTypeErrorServer);
         cbPanel.add(cbTypeErrorArch);

         // One column, with rows taken from the component count so adding a box needs no change
         // here.
         TSpringUtilities.makeCompactGrid(cbPanel,
                 cbPanel.getComponentCount(), 1, //rows, cols
                 0, 0, //initX, initY
                 0, 0);  //xPad, yPad

         JScrollPane scrollPane = new JScrollPane(cbPanel);
         // Preferred height of only 50 means the four boxes normally need the vertical scroll bar.
         scrollPane.setPreferredSize(new Dimension(125, 50));
         scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
         scrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 5));
         innerPan.add(scrollPane);
         TSpringUtilities.makeCompactGrid(innerPan,
                 1, 1, //rows, cols
                 5, 5, //initX, initY
                 0, 10);  //xPad, yPad

         JTabbedPane ret = new JTabbedPane();
         ret.add("Stan komunikacji", innerPan);
         ret.setFocusable(false);
         return ret;
      }

      /**
       * Collects the constant of each ticked box; an empty set leaves the communication state
       * unrestricted on Ok.
       */
      public Set<FiltrCommunicationType> getValues() {
         Set<FiltrCommunicationType> ret = new HashSet<FiltrCommunicationType>();
         if (cbTypeConnected.isSelected()) {
            ret.add(FiltrCommunicationType.Connected);
         }
         if (cbTypeDisconnected.isSelected()) {
            ret.add(FiltrCommunicationType.DisConnected);
         }
         if (cbTypeErrorServer.isSelected()) {
            ret.add(FiltrCommunicationType.ErrorOnServer);
         }
         if (cbTypeErrorArch.isSelected()) {
            ret.add(FiltrCommunicationType.ErrorOnServerArchiver);
         }
         return ret;
      }

      /**
       * Unticks all four boxes without any label refresh.
       */
      public void clearFiltr() {
         cbTypeConnected.setSelected(false);
         cbTypeDisconnected.setSelected(false);
         cbTypeErrorServer.setSelected(false);
         cbTypeErrorArch.setSelected(false);
      }
   }

   /**
    * Application type tab with six boxes, each paired with one FiltrAppType constant; the box
    * labels differ from the constant names, so the pairing lives only in the constructor and
    * getValues.
    */
   private class TLocPanFiltPanApplicationType {

      private JCheckBox cbTypeMinimarket = null;
      private JCheckBox cbTypePcPos7 = null;
      private JCheckBox cbTypePCGastronom = null;
      private JCheckBox cbTypePCGastronomNet = null;
      private JCheckBox cbTypePCPetrol = null;
      private JCheckBox cbTypeMPos = null;

      /**
       * Preselects each box whose constant the initial filter's application type part contains.
       */
      public TLocPanFiltPanApplicationType() {
         TSCStatusFilter.IStatusFilterAppType ret = null;
         if (filtr != null && filtr.getFiltrTypeApplication() != null) {
            ret = filtr.getFiltrTypeApplication();
         }
         cbTypeMinimarket = new JCheckBox("Mini Market");
         if (ret != null && ret.contains(FiltrAppType.MiniMarket)) {
            cbTypeMinimarket.setSelected(true);
         }
         cbTypePcPos7 = new JCheckBox("PCPos7");
         if (ret != null && ret.contains(FiltrAppType.PcPos7)) {
            cbTypePcPos7.setSelected(true);
         }
         cbTypePCGastronom = new JCheckBox("PC Gastronom");
         if (ret != null && ret.contains(FiltrAppType.PcPos7Gastronom)) {
            cbTypePCGastronom.setSelected(true);
         }
         cbTypePCGastronomNet = new JCheckBox("PC Gastronom Net");
         if (ret != null && ret.contains(FiltrAppType.PcPos7GastronomNet)) {
            cbTypePCGastronomNet.setSelected(true);
         }
         cbTypePCPetrol = new JCheckBox("PcPetrol");
         if (ret != null && ret.contains(FiltrAppType.PcPos7Petrol)) {
            cbTypePCPetrol.setSelected(true);
         }
         // The last box pairs with AndroPos even though its label differs from that name.
         cbTypeMPos = new JCheckBox("MPos");
         if (ret != null && ret.contains(FiltrAppType.AndroPos)) {
            cbTypeMPos.setSelected(true);
         }
      }

      public JTabbedPane getTabPane() {
         JPanel panel = new JPanel(new SpringLayout());
         JPanel innerPan = new JPanel(new SpringLayout());
         innerPan.add(cbTypeMinimarket);
         innerPan.add(cbTypePcPos7);
         innerPan.add(cbTypePCGastronom);
         innerPan.add(cbTypePCGastronomNet);
         innerPan.add(cbTypePCPetrol);
	 innerPan.add(cbTypeMPos);
         // Six boxes exactly fill 3 rows by 2 columns, filled row by row; a seventh box would need
         // the grid size changed.
         TSpringUtilities.makeCompactGrid(innerPan,
                 3, 2, //rows, cols
                 0, 0, //initX, initY
                 0, 0);  //xPad, yPad
         panel.add(innerPan);
         TSpringUtilities.makeCompactGrid(panel,
                 1, 1, //rows, cols
                 5, 5, //initX, initY
                 0, 10);  //xPad, yPad

         JTabbedPane ret = new JTabbedPane();
         ret.add("Typ stanowiska", panel);
         ret.setFocusable(false);
         return ret;
      }

      /**
       * Returns the constants of ticked boxes in a set; the order of the if blocks has no effect
       * on the result.
       */
      public Set<FiltrAppType> getValues() {
         Set<FiltrAppType> ret = new HashSet<FiltrAppType>();
         if (cbTypeMinimarket.isSelected()) {
            ret.add(FiltrAppType.MiniMarket);
         }
         if (cbTypePcPos7.isSelected()) {
            ret.add(FiltrAppType.PcPos7);
         }
         if (cbTypePCGastronom.isSelected()) {
            ret.add(FiltrAppType.PcPos7Gastronom);
         }
         if (cbTypePCGastronomNet.isSelected()) {
            ret.add(FiltrAppType.PcPos7GastronomNet);
         }
         if (cbTypePCPetrol.isSelected()) {
            ret.add(FiltrAppType.PcPos7Petrol);
         }
         if (cbTypeMPos.isSelected()) {
            ret.add(FiltrAppType.AndroPos);
         }
         return ret;
      }

      /**
       * Unticks all six boxes; there is no counter label in this tab.
       */
      public void clearFiltr() {
         cbTypeMinimarket.setSelected(false);
         cbTypePcPos7.setSelected(false);
         cbTypePCGastronom.setSelected(false);
         cbTypePCGastronomNet.setSelected(false);
         cbTypePCPetrol.setSelected(false);
         cbTypeMPos.setSelected(false);
      }
   }
   
   /**
    * Writes the current selections to a config object as one string per category, each joined with
    * "|", and leaves the dialog open with isAccepted unchanged.
    */
   private class TLocSaveAsDefaultActionListener implements ActionListener{

      @Override
      public void actionPerformed(ActionEvent e) {
         // Replaces the filter returned by getFiltr with a freshly constructed one, even though no
         // setters are called on it here.
         filtr = new TSCStatusFilter();    
         // A new config object is obtained on each click through the factory.
         TConfigScStatusFiltr tconfigScStatusFiltr =  TConfigScStatusFactoryParam.createConfigScstatusFiltr();
         
         Set<String> filterCitiesNames = locPanFrShopCitiesNames.getValues();
         // Set iteration order is not defined for a HashSet, so the order of names in the written
         // string can differ between runs.
         String[] tbFiltrCity = filterCitiesNames.toArray((new String[filterCitiesNames.size()]));
         String txt = "";
         // Joins with a separator only between items: {A, B, C} becomes "A|B|C", a single item has
         // no separator, and an empty set writes an empty string.
         if (tbFiltrCity.length > 0) {
            for (int i = 0; i < tbFiltrCity.length; i++) {
               txt += tbFiltrCity[i];
               if (i < tbFiltrCity.length - 1) {
                  txt += "|";
               }
            }
         }
         // An empty string is written when no city is ticked, so saving with nothing selected
         // clears any saved city list.
         tconfigScStatusFiltr.writeFiltrCity(txt);
         
         // Groups are joined the same way; a group name that itself contains "|" would be
         // indistinguishable from two names in the written text.
         Set<String> filterGroupNames = locPanFrGroupNames.getValues();
         String[] tbFiltrShopGroups = filterGroupNames.toArray((new String[filterGroupNames.size()]));
         txt = "";
         if (tbFiltrShopGroups.length > 0) {
            for (int i = 0; i < tbFiltrShopGroups.length; i++) {
               txt += tbFiltrShopGroups[i];
               if (i < tbFiltrShopGroups.length - 1) {
                  txt += "|";
               }
            }
         }
         tconfigScStatusFiltr.writeFiltrShopGroups(txt);
         
         
         Set<Integer> val = locPanFrShopType.getValues();
         // Shop role codes are written as their decimal text, e.g. {0, 2} gives "0|2" in set
         // order.
         Integer[] tbFiltrShopType = val.toArray((new Integer[val.size()]));
         txt = "";
         if (tbFiltrShopType.length > 0) {
            for (int i = 0; i < tbFiltrShopType.length; i++) {
               txt += tbFiltrShopType[i].toString();
               if (i < tbFiltrShopType.length - 1) {
                  txt += "|";
               }
            }
         }
         tconfigScStatusFiltr.writeFiltrShopType(txt);
         
         
         // Shared loop counter for the two enum loops below; the earlier loops declare their own.
         int i = 0;
         
         Set<FiltrAppType> filterTolTypeApp = locPanFrTypeApplication.getValues();
         FiltrAppType[] tbFiltrTypeApp = filterTolTypeApp.toArray((new FiltrAppType[filterTolTypeApp.size()]));
         
         txt = "";
         if (tbFiltrTypeApp.length > 0) {
            for (i = 0; i < tbFiltrTypeApp.length; i++) {
               // Enum values are written using their toString result, joined with "|".
               txt += tbFiltrTypeApp[i].toString();
               if (i < tbFiltrTypeApp.length - 1) {
                  txt += "|";
               }
            }
         }
         tconfigScStatusFiltr.writeFiltrAppType(txt);
         
         
         // Communication states are serialised last in the same format before the final write.
         Set<FiltrCommunicationType> filterCommType = locPanFrCommunication.getValues();
         FiltrCommunicationType[] tbFiltrCommunication = filterCommType.toArray((new FiltrCommunicationType[filterCommType.size()]));
         
         txt = "";
         if (tbFiltrCommunication.length > 0) {
            for (i = 0; i < tbFiltrCommunication.length; i++) {
               txt += tbFiltrCommunication[i].toString();
               if (i < tbFiltrCommunication.length - 1) {
                  txt += "|";
               }
            }
         }
         // Each category is written through its own writer method, so the five values are stored
         // separately rather than as one combined string.
         tconfigScStatusFiltr.writeFiltrCommunicationStatus(txt);
         
         }  
   }
}
