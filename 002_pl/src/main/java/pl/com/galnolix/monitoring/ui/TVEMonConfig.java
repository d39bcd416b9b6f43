/*
 * Modal dialog editor where the user picks which operation types monitoring records. The choices
 * appear as a checkbox tree grouped by application, then category, then operation, with a separate
 * "log everything" checkbox that disables the tree. The constructor seeds a map from type id to
 * checked flag; createTree reads that map for the initial checks, and TTreeNode.setChecked writes
 * each click back into it. The only button is Close, which goes through cancel. cancel saves the
 * map and the checkbox into the TMonParams object passed to the constructor, so the caller reads
 * the result from that object. create must run after construction, because it builds the panels
 * and the tree.
 */
package pl.com.galnolix.monitoring.ui;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.checkbox.WebCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.monitoring.EMonitoringException;
import pl.com.galnolix.monitoring.IMonDataSourceRW;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonParams;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

class TVEMonConfig implements IVisualEditor {

    /**
     * The Close button's virtual key is bound inside this context. setKeyboardContext installs it
     * on the toolkit keyboard, and cancel clears it again.
     */
    private TKbdContext locKbdContext = new TKbdContext();
    private IVisualEditorContainer locCont;
    private final IUiToolkit locUiToolkit; //wzorzec contenera do tworzenia okna dialogowego
    private JPanel panButtons;
    private JPanel mainPanel;
    private TIconedKeyButton cancelButton;
    /**
     * Maps the type id of every offered operation to its checked flag. The constructor fills it,
     * TTreeNode.setChecked updates it, createTree reads it to set the initial checks, and save
     * turns it into the logged list.
     */
    private HashMap<Integer, Boolean> locSelectedOperations;
    /**
     * Offered operations keyed by type id. A later operation with the same id replaces an earlier
     * one, so each id produces at most one leaf in the tree.
     */
    private HashMap<Integer, IMonTypeDef> availableOperationsMap = new HashMap<>();
    /**
     * The caller's configuration object, which save writes the result into. When it is null the
     * editor still works, but nothing is written back.
     */
    private TMonParams locCheckedOperations;
    /**
     * Type ids from the incoming configuration. They are used only in the constructor, to decide
     * which entries of locSelectedOperations start checked.
     */
    private ArrayList<Integer> checkedOperations;
    /**
     * When this is selected the tree is disabled and save stores logAllOperations as true. The
     * individual selections in the tree are kept and saved as well.
     */
    private JCheckBox logEverything = new JCheckBox(Messages.getInstance().getString("TVEMonConfig.Monitoruj_wszystko"));
    private static final String TREE_ROOT_NAME = Messages.getInstance().getString("TVEMonConfig.Wszystko");
    /**
     * Stays null until create calls createTree, which is why setTreeEnabled checks it first.
     */
    private JTree tree = null;
    private final IMonDataSourceRW dataSource;

    /* ======================================================================= *
     *                              Konstruktory
     * ======================================================================= */
    /**
     * publiczny konstruktor
     *
     * @param operations wszystkie dostępne typy operacji
     * @param uiToolkit
     * @param monConfig konfiguracja monitoringu, aktualizowana przy zamknięciu okna
     * @param aDS
     * @throws EMonitoringException
     */
    public TVEMonConfig(IMonTypeDef[] operations, IUiToolkit uiToolkit, TMonParams monConfig, IMonDataSourceRW aDS) throws EMonitoringException {
        locUiToolkit = uiToolkit;
        dataSource = aDS;
        try {
            // A UdrException here is only logged, so construction continues with whatever
            // operations were already mapped.
            createOperationsMap(operations);
        } catch (UdrException ex) {
            locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
        }
        this.locCheckedOperations = monConfig;
        // Without a configuration, or without its logged list, no operation starts checked.
        if (locCheckedOperations != null && locCheckedOperations.loggedOperations != null) {
            this.checkedOperations = new ArrayList<>(locCheckedOperations.loggedOperations.length);
            for (IMonTypeDef aOperation : locCheckedOperations.loggedOperations) {
                checkedOperations.add(aOperation.getTypeId());
            }
        } else {
            this.checkedOperations = new ArrayList<>();
        }
        // Every offered operation gets an entry, checked when its id appears in the incoming list.
        // Ids that are in the incoming list but not among the offered operations get no entry, so
        // save will not write them back.
        this.locSelectedOperations = new HashMap<>(operations.length);
        for (IMonTypeDef aOperation : operations) {
            locSelectedOperations.put(aOperation.getTypeId(), checkedOperations.contains(aOperation.getTypeId()));
        }
    }

    @Override
    public void create(IVisualEditorContainer cont) throws EVisualEditingException {
        this.locCont = cont;
        this.locCont.getContentPane().setLayout(new BorderLayout());
        this.locCont.setTitle(Messages.getInstance().getString("TVEMonConfig.Konfiguracja_monitoringu"));
        try {
            // The button panel is built before the main panel. createMainPanel declares
            // EMonitoringException, which is rewrapped here as EVisualEditingException for the
            // container.
            panButtons = createMainButtonPanel();
            mainPanel = createMainPanel();
        } catch (EMonitoringException ex) {
            throw new EVisualEditingException(Messages.getInstance().getString("TVEMonConfig.Blad_podczas_tworzenia_okna_konfiguracji_monitoringu"), ex);
        }
        JTextArea txtInfo = new JTextArea(
                Messages.getInstance().getString("TVEMonConfig.Ponizej_znajduje_sie_lista_wszystkich_dostepnych_typow_operacji")
                + Messages.getInstance().getString("TVEMonConfig.ktore_mozna_rejestrowac_przy_uzyciu_modulu_monitoringu")
                + Messages.getInstance().getString("TVEMonConfig.Operacje_pogrupowane_sa_tematycznie_w_kategorie"));
        // Italic Dialog 12 is set first, then a copy of the current font is made with the italic
        // bit ORed into its style. The text therefore ends up italic at size 12 either way.
        Font font = new Font("Dialog", Font.ITALIC, 12);
        txtInfo.setFont(font);
        Font textInfoFont = txtInfo.getFont();
        txtInfo.setFont(new Font(textInfoFont.getName(), textInfoFont.getStyle() | Font.ITALIC, textInfoFont.getSize()));
        txtInfo.setForeground(Color.BLUE);

        txtInfo.setMargin(new Insets(5, 5, 5, 5));
        txtInfo.setEditable(false);
        txtInfo.setFocusable(false);
        // Copying the content pane's background makes the read-only, unfocusable text area look
        // like a plain wrapped label.
        txtInfo.setBackground(this.locCont.getContentPane().getBackground());
        txtInfo.setLineWrap(true);
        txtInfo.setWrapStyleWord(true);
        this.locCont.getContentPane().add(txtInfo, BorderLayout.NORTH);
        this.locCont.getContentPane().add(mainPanel, BorderLayout.CENTER);
        this.locCont.getContentPane().add(panButtons, BorderLayout.SOUTH);
        // Calling setSelected on logEverything in createMainPanel fires no ActionEvent, and the
        // tree did not exist yet at that point. So the matching enabled state is applied here: the
        // tree is enabled unless the configuration says to log all operations.
        setTreeEnabled(locCheckedOperations == null || !locCheckedOperations.logAllOperations);
    }

    /*
     * ======================================================================= *
     *                               Budowanie okna
     * ======================================================================= *
     */
    private JPanel createMainPanel() throws EMonitoringException {
        JPanel panel = new JPanel(new BorderLayout());
        // Fires only on user clicks and keeps the tree disabled exactly while "log everything" is
        // selected.
        logEverything.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                boolean isEveryOperationSelected = logEverything.isSelected();
                setTreeEnabled(!isEveryOperationSelected);
            }
        });
        // Starts checked only when a configuration exists and its logAllOperations flag is true.
        logEverything.setSelected(locCheckedOperations != null && locCheckedOperations.logAllOperations);
        panel.add(logEverything, BorderLayout.NORTH);
        tree = createTree();
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Builds a three-level tree under the root: application nodes, then category nodes, then
     * operation leaves. A parent starts checked only while every operation added beneath it is
     * checked, worked out by ANDing each new operation's flag into the parent as the loop goes.
     * The root gets the AND over all operations through treeChecked.
     */
    private JTree createTree() {
        TTreeNode rootNode = new TTreeNode(TREE_ROOT_NAME, TreeNodeType.Top);
        // czy globalnie wszystko zaznaczone
        boolean treeChecked = true;

        // wypełnienie listy poszczególnymi node'ami drzewa
        for (IMonTypeDef operation : availableOperationsMap.values()) {

            // nazwa węzła - jeśli zawiera dwukropek np. [1] => "j:k"
            // sparsowanie szablonu
            String catStr = operation.getTypeCategory();
            // A category containing a colon is split into an application part and a category part;
            // for example "5:Sales" gives ["5", "Sales"]. Without a colon, the application part is
            // the empty string.
            String[] catDivide;
            if (catStr.contains(":")) {
                catDivide = catStr.split(":");
            } else {
                catDivide = new String[]{"", catStr};
            }
            // tłumaczenie kategorii
            catDivide[1] = TFactoryMonitoring.translator.getString(operation, IMonTypeDef.ELocalizedStringType.OPERATION_CATEGORY);
            // szukanie węzła programu
            TTreeNode appNode = null;
            String appName;
            try {
                // The application part is read as a numeric id. Id 0 labels operations shared by
                // several programs, and any other id is shown through the toString of the type
                // definition fetched for it. A non-numeric part, such as the empty one, lands in
                // the catch and is used as the name unchanged.
                int appId = Integer.parseInt(catDivide[0]);
                IMonTypeDef typeDef = dataSource.getTypeDefById(appId);
                if (appId == 0) { // dla operacji wspólnych
                    appName = Messages.getInstance().getString("TVEMonConfig.Wspolne_dla_roznych_programow");
                } else {
                    appName = typeDef.toString();
                }
            } catch (EMonitoringException | NumberFormatException ex) {
                appName = catDivide[0];
            }
            // nazwa kategorii
            String catName = catDivide[1];
            // zaznaczenie operacji
            boolean nodeChecked = locSelectedOperations.get(operation.getTypeId());
            // zmiana zaznaczenia dla globalnego okna
            treeChecked &= nodeChecked;

            // Application and category nodes are matched by display name and level. Two ids that
            // resolve to the same application name therefore share one node.
            appNode = rootNode.getNode(appName, TreeNodeType.Application);
            if (appNode == null) {// jeśli nie istnieje węzeł danej aplikacji

                // The first operation of a new application creates the whole branch, and each of
                // its levels starts with that operation's flag.
                TTreeNode appNodeTmp = new TTreeNode(appName, TreeNodeType.Application);
                TTreeNode catNodeTmp = new TTreeNode(catName, TreeNodeType.Category);
                TTreeNode operNodeTmp = new TTreeNode(operation, TreeNodeType.Operation);
                // ustawienie zaznaczenia dla node'ów
                appNodeTmp.setChecked(nodeChecked, false);
                catNodeTmp.setChecked(nodeChecked, false);
                operNodeTmp.setChecked(nodeChecked, false);
                // dodanie np. zaznaczenia do danych node'ów
                catNodeTmp.add(operNodeTmp);
                appNodeTmp.add(catNodeTmp);
                rootNode.add(appNodeTmp);
            } else {// jeśli istnieje taki węzeł
                TTreeNode catNode = appNode.getNode(catName, TreeNodeType.Category);
                if (catNode == null) { // jeśli nie istnieje kategoria => utworzyć wszystkie poniżej 

                    TTreeNode catNodeTmp = new TTreeNode(catName, TreeNodeType.Category);
                    TTreeNode operNodeTmp = new TTreeNode(operation, TreeNodeType.Operation);
                    // The application node keeps its checked state only while all of its
                    // operations are checked.
                    appNode.setChecked(appNode.isChecked() & nodeChecked, false);
                    // ustawienie zaznaczenia dla node'ów
                    catNodeTmp.setChecked(nodeChecked, false);
                    operNodeTmp.setChecked(nodeChecked, false);
                    // dodanie np. zaznaczenia do danych node'ów
                    catNodeTmp.add(operNodeTmp);
                    appNode.add(catNodeTmp);
                    //dodanie nowego podwęzła do danego node'a
                } else { // znaleziono więc dodać property
                    // The lookup compares operation.toString() with the leaf's nodeName, which is
                    // the translated OPERATION_NAME. The operation is left out only when such a
                    // leaf is found; otherwise a new leaf is added.
                    TTreeNode operNode = catNode.getNode(operation.toString(), TreeNodeType.Operation);
                    if (operNode == null) { // czy takiej operacji nie ma
                        TTreeNode operNodeTmp = new TTreeNode(operation, TreeNodeType.Operation);
                        operNodeTmp.setChecked(nodeChecked, false);
                        appNode.setChecked(appNode.isChecked() & nodeChecked, false);
                        catNode.setChecked(catNode.isChecked() & nodeChecked, false);
                        catNode.add(operNodeTmp);
                    }
                }
            }
        }
        // Set after the loop, once treeChecked holds the AND over every operation.
        rootNode.setChecked(treeChecked, false);
        JTree tree = new JTree(rootNode);
        // A toggle click count of 0 means no number of clicks expands or collapses a node, so
        // clicks only toggle checkboxes.
        tree.setToggleClickCount(0);
        tree.setCellRenderer(new TCheckBoxNodeRenderer());
        tree.addMouseListener(new TNodeSelectionListener());
        // A row height of 0 makes each row take its renderer's preferred height. This is needed
        // because each row is a panel holding a checkbox.
        tree.setRowHeight(0);
        return tree;
    }

    /**
     * Does nothing before createTree has run.
     */
    private void setTreeEnabled(boolean aEnabled) {
        if (tree != null) {
            tree.setEnabled(aEnabled);
        }
    }

    private JPanel createMainButtonPanel() {
        JPanel mainBtnPanel = new JPanel();
        mainBtnPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));

        // Obsluga przycisku Zamknij
        cancelButton = locUiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelButton.setText(Messages.getInstance().getString("TVEMonConfig.Zamknij"));
        // Binds the standard cancel key within locKbdContext, so the key triggers the button while
        // that context is set on the keyboard.
        cancelButton.setVirtualKey(TCommonVirtualKeys.Std_Cancel.getKeyDefinitions(), locKbdContext, TCommonVirtualKeys.Std_Cancel.getKeyText());
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    onCancel();
                } catch (EVisualEditingException ex) {
                }
            }
        });
        mainBtnPanel.add(cancelButton);

        return mainBtnPanel;
    }

    /*
     * ======================================================================= *
     *                             Handlery zdarzeń
     * ======================================================================= *
     */
    /**
     * Obsługa przycisku Zamknij
     */
    private void onCancel() throws EVisualEditingException {
        // Closing always goes through cancel, and cancel saves. There is no path that discards the
        // user's choices.
        cancel(true);
    }

    /**
     * Rebuilds the logged list from locSelectedOperations. For each checked id it adds an
     * operation made by TFactoryMonitoring.createOperation from that id, empty strings and a null
     * last argument. For example, the map {3: true, 7: false} yields a one-element array holding
     * the operation for id 3. The order follows HashMap iteration.
     */
    private void save() {
        ArrayList<IMonTypeDef> selectedOperations = new ArrayList<>();
        for (Integer operationId : locSelectedOperations.keySet()) {
            if (locSelectedOperations.get(operationId)) {
                selectedOperations.add(TFactoryMonitoring.createOperation(operationId, "", "", "", "", null));
            }
        }
        IMonTypeDef[] toSetTab = new IMonTypeDef[selectedOperations.size()];
        // The array passed in already has the exact size, so toArray fills and returns it.
        toSetTab = selectedOperations.toArray(toSetTab);
        // Without a configuration object the computed selection is discarded.
        if (locCheckedOperations != null) {
            locCheckedOperations.loggedOperations = toSetTab;
            // logAllOperations is stored alongside the list, so the individual picks survive while
            // everything is being logged.
            locCheckedOperations.logAllOperations = logEverything.isSelected();
        }
    }

    /**
     * A click toggles the clicked node, and setChecked with hierarchical true applies the new
     * value to all of its descendants. Ancestor nodes keep their previous flags.
     */
    private class TNodeSelectionListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            // While "log everything" has disabled the tree, clicks change nothing.
            if (!tree.isEnabled()) {
                return;
            }
            int x = e.getX();
            int y = e.getY();
            // A click below the last row or outside any row gives no path, so the null check skips
            // it.
            int row = tree.getRowForLocation(x, y);
            TreePath path = tree.getPathForRow(row);
            if (path != null) {
                TTreeNode node = (TTreeNode) path.getLastPathComponent();
                node.setChecked(!node.isChecked(), true);
                notifyNodeChanged(node);
            }
        }

        /**
         * Fires nodeChanged for the node and, recursively, for each descendant. This lets the tree
         * repaint every checkbox that the hierarchical setChecked changed.
         */
        private void notifyNodeChanged(DefaultMutableTreeNode node) {
            ((DefaultTreeModel) tree.getModel()).nodeChanged(node);
            for (int i = 0; i < node.getChildCount(); i++) {
                notifyNodeChanged((DefaultMutableTreeNode) node.getChildAt(i));
            }
        }
    }

    /**
     * Draws each node as a transparent left-aligned panel holding the node's own checkbox. A leaf
     * shows its name as the checkbox text, while an inner node shows the checkbox followed by this
     * label.
     */
    private class TCheckBoxNodeRenderer extends DefaultTreeCellRenderer {

        private static final long serialVersionUID = -6386619640294334640L;

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            if (value instanceof TTreeNode) {
                TTreeNode node = (TTreeNode) value;

                // The checkbox mirrors the node's flag and is greyed out whenever the tree is
                // disabled.
                node.cb.setSelected(node.isChecked());

                node.cb.setEnabled(tree.isEnabled());
                FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
                layout.setVgap(1);
                JPanel panel = new JPanel(layout);
                panel.add(node.cb);
                panel.setOpaque(false);
                if (leaf) {
                    node.cb.setText(node.getNodeName());
                } else {
                    // This label carries the text and icon that the super call just set for the
                    // inner node.
                    panel.add(this);
                }
                return panel;
            }
            // Only TTreeNode values are drawn; any other value gets no component.
            return null;
        }
    }

    /**
     * The four tree levels. getNode matches on this level as well as on the name.
     */
    private enum TreeNodeType {

        Top, Application, Category, Operation
    };

    /**
     * Tree node that carries its own checkbox and check flag. Operation leaves hold their
     * IMonTypeDef as the user object and a translated name; the other levels hold their name
     * string.
     */
    private class TTreeNode extends DefaultMutableTreeNode {

        private static final long serialVersionUID = 2874639114950498049L;

        private final TreeNodeType nodeType;

        private boolean isChecked = false;
        private final String nodeName;

        /**
         * Replaced by a non-animated WebCheckBox in the constructors when the WebLaF look and feel
         * is installed.
         */
        private JCheckBox cb = new JCheckBox();

        TTreeNode(String nodeName, TreeNodeType nodeType) {
            super(nodeName);
            this.nodeName = nodeName;
            this.nodeType = nodeType;
            cb.setOpaque(false);
            if (WebLookAndFeel.isInstalled()) {
                WebCheckBox webCb = new WebCheckBox();
                webCb.setAnimated(false);
                cb = webCb;
            }
        }

        TTreeNode(IMonTypeDef operation, TreeNodeType nodeType) {
            super(operation);
            this.nodeName = TFactoryMonitoring.translator.getString(operation, IMonTypeDef.ELocalizedStringType.OPERATION_NAME);
            this.nodeType = nodeType;
            cb.setOpaque(false);
            if (WebLookAndFeel.isInstalled()) {
                WebCheckBox webCb = new WebCheckBox();
                webCb.setAnimated(false);
                cb = webCb;
            }
        }

        TreeNodeType getNodeType() {
            return nodeType;
        }

        /**
         * Searches only direct children, by level and name, and returns the first match or null.
         */
        TTreeNode getNode(String nodeName, TreeNodeType nodeType) {
            for (int i = 0; i < super.getChildCount(); i++) {
                TTreeNode node = (TTreeNode) super.getChildAt(i);
                if (node.getNodeType() == nodeType && node.getNodeName().equals(nodeName)) {
                    return node;
                }
            }
            return null;
        }

        String getNodeName() {
            return nodeName;
        }

        boolean isChecked() {
            return isChecked;
        }

        /**
         * Returns null for every level except Operation; setChecked calls it only on Operation
         * nodes.
         */
        IMonTypeDef getOperation() {
            if (nodeType == TreeNodeType.Operation) {
                return (IMonTypeDef) super.getUserObject();
            }
            return null;
        }

        /**
         * Sets this node's flag and checkbox. For an operation leaf it also records the flag in
         * locSelectedOperations, which save later reads. With hierarchical true it recurses
         * through all descendants; createTree passes false so that each node keeps the value
         * computed for it.
         */
        void setChecked(boolean value, boolean hierarchical) {
            isChecked = value;
            cb.setSelected(isChecked);
            // aktualizacja mapy
            if (getNodeType() == TreeNodeType.Operation) {
                locSelectedOperations.put(getOperation().getTypeId(), value);
            }
            if (hierarchical) {
                for (int i = 0; i < getChildCount(); i++) {
                    TTreeNode childNode = (TTreeNode) getChildAt(i);
                    childNode.setChecked(value, hierarchical);
                    // aktualizacja mapy
                    if (childNode.getNodeType() == TreeNodeType.Operation) {
                        locSelectedOperations.put(childNode.getOperation().getTypeId(), value);
                    }
                }
            }
        }
    }

    /*
     * ======================================================================= *
     *                                 = IVisualEditor =
     * ======================================================================= *
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Focus goes to the button panel, not the tree.
        return panButtons;
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // Fixed 640 by 480 size, which suits the non-resizable dialog hint above.
        return new Dimension(640, 480);
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public void onVisibilitySet(boolean value) {
    }

    @Override
    public void setKeyboardContext() {
        // Installs this dialog's context so that the Close key binding becomes active.
        locUiToolkit.getKeyboard().setContext(locKbdContext);
    }

    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    /**
     * Zapisuje wybór operacji i likwiduje okno oraz jego zasoby
     */
    @Override
    public void cancel(boolean forced) throws EVisualEditingException {

        this.save();

        if (this.locCont != null) {
            this.locCont.close();
        }
        this.locCont = null;
        this.clearKeyboardContext();
    }

    /**
     * Indexes the offered operations by type id for createTree, with the last duplicate id
     * winning.
     */
    private void createOperationsMap(IMonTypeDef[] operations) throws UdrException {
        for (IMonTypeDef itm : operations) {
            availableOperationsMap.put(itm.getTypeId(), itm); //mapowanie AType po ID
        }
    }
}
