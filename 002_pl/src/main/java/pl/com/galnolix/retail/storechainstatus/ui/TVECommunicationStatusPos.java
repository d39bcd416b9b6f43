/*
 * Builds the read-only content of a Swing dialog that shows the data-exchange status of one POS
 * client: application type and version, last session times, till, shop and stock identifiers,
 * optional shop address details, and its error history. The container calls create, which puts a
 * north info panel, a center shop-and-errors panel and a close-button panel into its content pane.
 * The close button calls cancel, which closes the container and clears the keyboard context. When
 * any current or archived error exists, the errors appear as a tree, and its selection listener
 * calls repaintPanErrorView to rebuild the preview pane from the chosen error's message, cause and
 * time.
 */
package pl.com.galnolix.retail.storechainstatus.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.storechainclient.IStoreChainClientService;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatus;
import pl.com.galnolix.retail.storechainstatus.ICommunicationStatusDataSource;
import pl.com.galnolix.retail.storechainstatus.TStoreChainStatusApplicationConfig;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.TConfigScStatusPanel;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Visual editor driven by an IVisualEditorContainer: the constructor only stores data, create
 * builds the whole UI at once, and cancel tears it down. The pos status must be non-null because
 * create reads it unconditionally, while shop may be null and only hides the shop-specific parts.
 */
public class TVECommunicationStatusPos implements IVisualEditor {

    private IUiToolkit locUiToolkit = null;
    /**
     * Created once per editor; setKeyboardContext installs it and getButtonsPanel binds the close
     * button's virtual key to it, so that key only works while this context is active.
     */
    private TBaseKbdContext locKbdContext = new TKbdContext();
    /**
     * Set by create and reset to null by cancel, so it is non-null only while the dialog is open.
     */
    private IVisualEditorContainer locCont = null;
    /**
     * Read once from the static application config; getButtonsPanel uses it to decide whether the
     * key text is shown on the close button.
     */
    private TConfigScStatusPanel locConfigStatusPanel = null;
    private IVirtualIcon locYesIcon = null;
    private IVirtualKey locYesKey = null;
    private ICommunicationStatus.IPosDataExchangeStatus pos = null;
    /**
     * Null means no shop data: the title then uses the till number, and the shop-number row and
     * the shop address panel are left out.
     */
    private IShopInfo shop = null;
    /**
     * Created only in the error-tree branch of getCenterPanel; repaintPanErrorView fills it and
     * relies on it existing, which holds because only that tree's listener calls it.
     */
    private JPanel panErrorView;
    /**
     * Kept as a field so repaintPanErrorView can scroll the preview back to the top after each
     * rebuild.
     */
    private JScrollPane scroollErrorView;

    /**
     * Only stores the arguments and fetches the status panel config; no Swing component exists
     * until create is called.
     */
    public TVECommunicationStatusPos(IUiToolkit locUiToolkit,
            IVirtualIcon locYesIcon, IVirtualKey locYesKey,
            ICommunicationStatus.IPosDataExchangeStatus pos, IShopInfo shopInfo) {
        this.locUiToolkit = locUiToolkit;
        this.locYesIcon = locYesIcon;
        this.locYesKey = locYesKey;
        this.locConfigStatusPanel = TStoreChainStatusApplicationConfig.getConfStatusPanel();
        this.pos = pos;
        this.shop = shopInfo;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // No preferred size, location or sticky component is supplied, so those are left to the
        // container.
        return null;
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // The dialog is non-modal, fixed-size and decorated.
        return false;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // No component is named to receive the initial focus.
        return null;
    }

    @Override
    public void setKeyboardContext() {
        // Installs this editor's own context so the close button's virtual key becomes active.
        locUiToolkit.getKeyboard().setContext(locKbdContext);
    }

    @Override
    public void clearKeyboardContext() {
        // Clears whatever context is currently set on the toolkit keyboard, not just this
        // editor's.
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean newStateVisible) {
    }

    /**
     * The force flag is ignored. The container is closed only if open and then nulled, so a
     * repeated call skips close but still clears the keyboard context.
     */
    @Override
    public void cancel(boolean force) throws EVisualEditingException {
        if (this.locCont != null) {
            locCont.close();
        }
        this.locCont = null;
        clearKeyboardContext();
    }

    @Override
    public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
        this.locCont = locCont;

        // The title shows the shop number when shop info was given, otherwise the till's client
        // number.
        if (shop != null) {
            this.locCont.setTitle("Sklep: " + shop.getShopNumber());
        } else {
            this.locCont.setTitle("Kasa " + pos.getClientNumber());
        }

        this.locCont.getContentPane().setLayout(new BorderLayout());

        JPanel panBase = new JPanel(new BorderLayout());
        panBase.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 15));
        // The three sections are stacked top to bottom: status and identifiers, then shop details
        // and errors, then the close button.
        panBase.add("North", getNorthPanel());
        panBase.add("Center", getCenterPanel());
        panBase.add("South", getButtonsPanel());

        this.locCont.getContentPane().add(panBase);
        // The content is added after the container may already be shown, so repaint and revalidate
        // make Swing lay out and draw the new children.
        this.locCont.getContentPane().repaint();
        this.locCont.getContentPane().revalidate();
    }

    /**
     * Builds one row of two boxes: on the left the application type and the three session
     * timestamps, on the right the till number, the optional shop number and the stock name.
     */
    private JPanel getNorthPanel() {
        JPanel panNorth = new JPanel(new BorderLayout());

        JPanel panCenter = new JPanel(new SpringLayout());

        // Never displayed; it exists only to borrow the look-and-feel text-field border, so the
        // info boxes look like the text fields elsewhere in the dialog.
        JTextField bTemplate = new JTextField();

        //Panel informacji o kasie
        JPanel panInfoCash = new JPanel(new BorderLayout());
        // The application-type row is added only when a type is known, and the version label is
        // appended to it only when a version is also known.
        if (pos.getPosAdvance().getApplicationType() != null) {
            //panel z typem aplikacji
            JPanel panTypApp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            panTypApp.add(new JLabel("Typ aplikacji: "));
            JLabel labTyp = new JLabel(pos.getPosAdvance().getApplicationType());
            labTyp.setForeground(Color.BLUE);
            panTypApp.add(labTyp);
            if (pos.getPosAdvance().getVersion() != null) {
                JLabel labVersion = new JLabel(pos.getPosAdvance().getVersion());
                labVersion.setForeground(Color.BLUE);
                labVersion.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
                panTypApp.add(labVersion);
            }
            panTypApp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            panInfoCash.add(panTypApp, BorderLayout.NORTH);
        }

        JPanel panNest = new JPanel(new SpringLayout());
        //panel z informacjami o połączeniu
        //data ostatniego pomyślnego połączenia
        JLabel labLastSesSuccessTitle = new JLabel("Ostatnie połączenie prawidłowe:");
        JLabel labLastSesSuccessValue = new JLabel();
        // Each timestamp follows the same colour rule: green when the client is connected, red
        // when disconnected, and a blue placeholder when no time is recorded.
        if (pos.getPosAdvance().getTimeLastSessionSuccess() != null) {
            labLastSesSuccessValue.setText(pos.getPosAdvance().
                    getTimeLastSessionSuccess().toStringFormatted("dd.MM.yyyy HH:mm:ss"));

            if (!pos.isDisconnected()) {
                labLastSesSuccessValue.setForeground(new Color(32, 183, 20));
            } else {
                labLastSesSuccessValue.setForeground(Color.RED);
            }
        } else {
            labLastSesSuccessValue.setText("Brak");
            labLastSesSuccessValue.setForeground(Color.BLUE);
        }
        panNest.add(labLastSesSuccessTitle);
        panNest.add(labLastSesSuccessValue);

        //data ostatniego startu
        JLabel labLastSesStartTitle = new JLabel("Ostatni początek połączenia:");
        JLabel labLastSesStartValue = new JLabel();
        if (pos.getLastSessionStart() != null) {
            labLastSesStartValue.setText(pos.getLastSessionStart().toStringFormatted("dd.MM.yyyy HH:mm:ss"));

            if (!pos.isDisconnected()) {
                labLastSesStartValue.setForeground(new Color(32, 183, 20));
            } else {
                labLastSesStartValue.setForeground(Color.RED);
            }
        } else {
            labLastSesStartValue.setText("Brak");
            labLastSesStartValue.setForeground(Color.BLUE);
        }


        panNest.add(labLastSesStartTitle);
        panNest.add(labLastSesStartValue);

        //data ostatniego końca
        JLabel labLastSesStopTitle = new JLabel("Ostatni koniec połączenia:");
        JLabel labLastSesStopValue = new JLabel();
        if (pos.getLastSessionStop() != null) {
            labLastSesStopValue.setText(pos.getLastSessionStop().toStringFormatted("dd.MM.yyyy HH:mm:ss"));

            if (!pos.isDisconnected()) {
                labLastSesStopValue.setForeground(new Color(32, 183, 20));
            } else {
                labLastSesStopValue.setForeground(Color.RED);
            }
        } else {
            labLastSesStopValue.setText("Brak");
            labLastSesStopValue.setForeground(Color.BLUE);
        }
        panNest.add(labLastSesStopTitle);
        panNest.add(labLastSesStopValue);

        // Each entry adds a title and a value, so the row count is half the child count: 3 pairs
        // make 6 children, giving a 3 by 2 grid.
        TSpringUtilities.makeCompactGrid(panNest, panNest.getComponentCount() / 2, 2,
                0, 10, 10, 7);
        panInfoCash.add(panNest, BorderLayout.CENTER);

        panInfoCash.setBorder(BorderFactory.createCompoundBorder(bTemplate.getBorder(),
                BorderFactory.createEmptyBorder(7, 8, 8, 8)));

        panCenter.add(panInfoCash);


        //Panel informacyjny w prawo

        JPanel panWhere = new JPanel(new SpringLayout());

        //numer kasy
        JLabel labNumberCashTitle = new JLabel("Numer kasy");
        JPanel panNumberCash = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        // The client number is turned into text with String.valueOf before it goes into the label.
        JLabel labNumberCashValue = new JLabel(String.valueOf(
                pos.getClientNumber()));
        labNumberCashValue.setForeground(Color.BLUE);
        panNumberCash.setBorder(BorderFactory.createCompoundBorder(
                bTemplate.getBorder(),
                BorderFactory.createEmptyBorder(0, 3, 0, 0)));
        panNumberCash.add(labNumberCashValue);
        panWhere.add(labNumberCashTitle);
        panWhere.add(panNumberCash);

        // With a shop, panWhere holds 3 title/value pairs (6 children, 3 rows); without one it
        // holds 2 pairs (4 children, 2 rows), and the grid call below adapts through
        // getComponentCount.
        if (shop != null) {
            //numer sklepu
            JLabel labNumberShopTitle = new JLabel("Numer sklepu");
            JLabel labNumberShopValue = new JLabel(String.valueOf(shop.getShopNumber()));
            labNumberShopValue.setForeground(Color.BLUE);
            JPanel panNumberShop = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
            panNumberShop.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(),
                    BorderFactory.createEmptyBorder(0, 3, 0, 0)));
            panNumberShop.add(labNumberShopValue);
            panWhere.add(labNumberShopTitle);
            panWhere.add(panNumberShop);
        }
        //magazyn
        JLabel labWhereTitle = new JLabel("Magazyn");
        JLabel labWhereValue = new JLabel(pos.getPosAdvance().getStockName());
        labWhereValue.setForeground(Color.BLUE);
        JPanel panWhereMag = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panWhereMag.setBorder(BorderFactory.createCompoundBorder(
                bTemplate.getBorder(),
                BorderFactory.createEmptyBorder(0, 3, 0, 3)));
        panWhereMag.add(labWhereValue);
        panWhere.add(labWhereTitle);
        panWhere.add(panWhereMag);

        TSpringUtilities.makeCompactGrid(panWhere, panWhere.getComponentCount() / 2, 2,
                7, 10, 10, 10);

        panWhere.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 10, 0, 0),
                bTemplate.getBorder()));

        panCenter.add(panWhere);

        // One row with one column per child: the session info box on the left and the identifier
        // box on the right.
        TSpringUtilities.makeCompactGrid(panCenter, 1, panCenter.getComponentCount(),
                0, 0, 0, 0);
        panNorth.add(panCenter);
        panNorth.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        return panNorth;
    }

    /**
     * Builds a single column holding the shop details panel (only when shop info exists) above the
     * error panel.
     */
    private JPanel getCenterPanel() {
        JPanel panCenter = new JPanel(new SpringLayout());
        if (shop != null) {
            //Informacje o sklepie
            JPanel panShop = new JPanel(new SpringLayout());

            Border infoBorder = BorderFactory.createEmptyBorder(0, 5, 0, 5);
            Border infoBorderTitle = BorderFactory.createEmptyBorder(0, 5, 0, 5);
            // The postal-code title has no left padding, unlike the other inline titles, because
            // it sits in the grid's first column rather than after a field.
            Border infoBorderTitleZIP = BorderFactory.createEmptyBorder(0, 0, 0, 5);

            JTextField bTemplate = new JTextField();

            //ulica
            JLabel labStreet = new JLabel("Ulica");
            JTextField bStreet = new JTextField(30);
            bStreet.setEditable(false);
            bStreet.setText(shop.getUlicaDomLokal());
            bStreet.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));

            //Nazwa
            JLabel labName = new JLabel("Pełna nazwa");
            // The name uses a wrapping JTextArea with the panel's background, so long names break
            // across lines yet look like plain text.
            JTextArea labNameValue = new JTextArea();
            labNameValue.setLineWrap(true);
            labNameValue.setEditable(false);
            labNameValue.setText(shop.getName());
            labNameValue.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));


            labNameValue.setBackground(panShop.getBackground());

            panShop.add(labName);
            panShop.add(labNameValue);
            panShop.add(labStreet);
            panShop.add(bStreet);


            //panelZIP
            JLabel labZIP = new JLabel("Kod pocztowy");
            labZIP.setBorder(infoBorderTitleZIP);
            panShop.add(labZIP);

            JPanel panZIP = new JPanel();
            panZIP.setLayout(new BoxLayout(panZIP, BoxLayout.X_AXIS));
            JTextField bZIP = new JTextField();
            // An empty postal code is given 4 columns so the field does not collapse to nothing;
            // otherwise the field's width follows its text.
            if (shop.getZIPCode().length() == 0) {
                bZIP.setColumns(4);
            }
            bZIP.setEditable(false);
            bZIP.setText(shop.getZIPCode());
            bZIP.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));
            panZIP.add(bZIP);

            //miasto
            JLabel labCity = new JLabel("Miasto");
            labCity.setBorder(infoBorderTitle);
            JTextField bCity = new JTextField(20);
            bCity.setEditable(false);
            bCity.setText(shop.getCity());
            bCity.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));
            panZIP.add(labCity);
            panZIP.add(bCity);

            //NIP
            JLabel labNip = new JLabel("Nip");
            labNip.setBorder(infoBorderTitle);
            JTextField bNip = new JTextField(10);
            bNip.setText(shop.getNip());
            bNip.setEditable(false);
            bNip.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));
            panZIP.add(labNip);
            panZIP.add(bNip);

            panShop.add(panZIP);

            //panel kontaktowy
            JLabel labPhone = new JLabel("Telefon");
            JLabel labFax = new JLabel("Fax");
            labFax.setBorder(infoBorderTitle);
            JLabel labRola = new JLabel("Rola sklepu");
            labRola.setBorder(infoBorderTitle);

            JTextField bPhone = new JTextField(11);
            bPhone.setEditable(false);
            bPhone.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));
            bPhone.setText(shop.getPhoneNumber());

            JTextField bFax = new JTextField(11);
            bFax.setEditable(false);
            bFax.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));
            bFax.setText(shop.getFax());

            JPanel panRola = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));

            JTextField bRola = new JTextField();
            bRola.setEditable(false);
            bRola.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));
            // Roles 0 to 3 map to fixed labels; any other value yields null, which the field shows
            // as empty.
            bRola.setText(convertRolaToString(shop.getRola()));
            panRola.add(bRola);

            panShop.add(labPhone);
            JPanel panPhone = new JPanel();
            panPhone.setLayout(new BoxLayout(panPhone, BoxLayout.X_AXIS));

            panPhone.add(bPhone);
            panPhone.add(labFax);
            panPhone.add(bFax);
            panPhone.add(labRola);
            panPhone.add(panRola);
            panShop.add(panPhone);

            //adres email
            JLabel labEmail = new JLabel("Adres email");

            JTextField bEmail = new JTextField(11);

            bEmail.setEditable(false);
            bEmail.setBorder(BorderFactory.createCompoundBorder(
                    bTemplate.getBorder(), infoBorder));
            bEmail.setText(shop.getEmail());

            JPanel panEmail = new JPanel();
            panEmail.setLayout(new BoxLayout(panEmail, BoxLayout.X_AXIS));
            panEmail.add(bEmail);


            panShop.add(labEmail);
            panShop.add(panEmail);

            // This value is passed as the bottom inset of panShop's border. Names over 70
            // characters are likely to wrap in the text area, so the panel gets 20 instead of 8.
            int borderTop = 8;
            if (shop.getName().length() > 70) {
                borderTop = 20;
            }

            panShop.setBorder(BorderFactory.createCompoundBorder(bTemplate.getBorder(),
                    BorderFactory.createEmptyBorder(8, 8, borderTop, 8)));

            // Five title/value pairs are added (name, street, postal code row, phone row, email
            // row), so 10 children give a 5 by 2 grid.
            TSpringUtilities.makeCompactGrid(panShop, panShop.getComponentCount() / 2, 2,
                    0, 0, 0, 5);


            panCenter.add(panShop);
        }


        //Panel błędów
        JPanel panError = new JPanel(new SpringLayout());


        // The "no errors" view is chosen only when there is no current server error and all three
        // error arrays are empty; the arrays are read through length, so they must be non-null.
        if (pos.getServerError() == null && pos.getOldServerError().length <= 0
                && pos.getClientError().length <= 0
                && pos.getOldClientError().length <= 0) {
            //Domyślny panel (brak błędów)

            //Tytuł do panelu
            JLabel labError = new JLabel("Brak błędów");

            //Informacje o rodzaju błędu
            JLabel labTypError = new JLabel("");
            // Even without errors the status text depends on the connection: red when
            // disconnected, green when communication is working.
            if (pos.isDisconnected()) {
                labTypError.setText("Brak połączenia z kasą");
                labTypError.setForeground(Color.RED);
            } else {
                labTypError.setText("Komunikacja z kasą przebiega prawidłowo");
                labTypError.setForeground(new Color(32, 183, 20));
            }

            JPanel panTypError = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

            panTypError.add(labError);

            JPanel panTypErrorC = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 7));

            panTypErrorC.add(labTypError);

            JPanel panErrorC = new JPanel(new SpringLayout());

            panErrorC.add(panTypError);
            panErrorC.add(panTypErrorC);
            // Stacks the title above the status text in one column.
            TSpringUtilities.makeCompactGrid(panErrorC, panErrorC.getComponentCount(), 1,
                    0, 0, 0, 0);
            panError.add(panErrorC);

            TSpringUtilities.makeCompactGrid(panError, 1, panError.getComponentCount(),
                    30, 5, 30, 0);

        } else {
            // The root is shown with up to four category nodes, and each category is added only if
            // it has entries, so every category node has at least one error leaf.
            DefaultMutableTreeNode rootTree = new DefaultMutableTreeNode("Błędy");

            //Utworzenie drzewa błędów

            if (pos.getServerError() != null) {
                DefaultMutableTreeNode errorNode = new DefaultMutableTreeNode("Po stronie serwera");
                // The current server error is a single leaf; archived and client errors are lists.
                errorNode.add(new TTreeServerException("Błąd", pos.getServerError()));
                rootTree.add(errorNode);
            }

            if (pos.getOldServerError().length > 0) {
                DefaultMutableTreeNode errorNode = new DefaultMutableTreeNode("Archiwalne serwera");

                for (int i = 0; i < pos.getOldServerError().length; i++) {
                    // Leaf labels use the zero-based array index, so three archived errors appear
                    // as "Błąd 0" to "Błąd 2".
                    errorNode.add(new TTreeServerException("Błąd " + i, pos.getOldServerError()[i]));
                }
                rootTree.add(errorNode);
            }

            if (pos.getClientError().length > 0) {
                DefaultMutableTreeNode errorNode = new DefaultMutableTreeNode("Po stronie klienta");

                for (int i = 0; i < pos.getClientError().length; i++) {
                    errorNode.add(new TTreeClientException("Błąd " + i, TreeNodeType.CLIENT_EXCEPTION,
                            pos.getClientError()[i]));
                }
                rootTree.add(errorNode);
            }


            if (pos.getOldClientError().length > 0) {
                DefaultMutableTreeNode errorNode = new DefaultMutableTreeNode("Archiwalne klienta");

                for (int i = 0; i < pos.getOldClientError().length; i++) {
                    errorNode.add(new TTreeClientException("Błąd " + i,
                            TreeNodeType.CLIENT_EXCEPTION, pos.getOldClientError()[i]));
                }
                rootTree.add(errorNode);
            }

            //Stworzenie elementu drzewo
            JTree TreeError = new JTree(rootTree);
            // Single selection means the listener only ever has one node to preview.
            TreeError.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            SelectionListener selctionListener = new SelectionListener();
            TreeError.addTreeSelectionListener(selctionListener);


            JScrollPane sc = new JScrollPane(TreeError);
            sc.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            sc.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            panError.add(sc);

            JTabbedPane tbError = new JTabbedPane();
            tbError.add("Lista błędów", sc);
            tbError.setFocusable(false);
            panError.add(tbError);

            panErrorView = new JPanel();
            scroollErrorView = new JScrollPane(panErrorView);
            // Fixes the preview pane at 410 by 100 pixels, so longer text scrolls vertically;
            // horizontal scrolling is turned off and the text areas wrap instead.
            scroollErrorView.setPreferredSize(new Dimension(410, 100));
            scroollErrorView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            scroollErrorView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            JTabbedPane tbErrorView = new JTabbedPane();
            tbErrorView.setBorder(BorderFactory.createEmptyBorder(0, 25, 0, 0));
            tbErrorView.add("Podgląd", scroollErrorView);
            tbErrorView.setFocusable(false);
            panError.add(tbErrorView);

            // A Swing component has one parent, so adding sc to the tab pane moves it out of
            // panError. That leaves two children, the list tab and the preview tab, laid out side
            // by side.
            TSpringUtilities.makeCompactGrid(panError, 1, panError.getComponentCount(),
                    0, 25, 0, 0);

        }

        panCenter.add(panError);

        // One column: with shop info the shop panel sits above the error panel; without it only
        // the error panel remains.
        TSpringUtilities.makeCompactGrid(panCenter, panCenter.getComponentCount(), 1,
                0, 0, 0, 0);

        return panCenter;
    }

    /**
     * Uzupelnia panel podgladu bledow
     *
     * @param text      tresc opisu
     * @param textError tresc przyczyny
     * @param time      czas wystapienia
     */
    public void repaintPanErrorView(String text, String textError, IDateTime time) {
        // Everything is removed and the layout set again, so each selection replaces the previous
        // preview instead of adding to it.
        panErrorView.removeAll();

        panErrorView.setLayout(new BoxLayout(panErrorView, BoxLayout.Y_AXIS));


        JPanel panDate = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panDate.add(new JLabel("Czas wystąpienia:"));

        // The time title row is always shown; the value label is added only when a time is known.
        if (time != null) {
            // This format uses dots between the hours, minutes and seconds, unlike the colon
            // format in the north panel.
            JLabel labDate = new JLabel(time.toStringFormatted("dd.MM.yyyy HH.mm.ss"));
            labDate.setForeground(Color.BLUE);
            panDate.add(labDate);
        }
        panErrorView.add(panDate);

        //Opis do błędu
        JPanel panTextError = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panTextError.add(new JLabel("Opis:"));

        panErrorView.add(panTextError);

        // Read-only wrapping areas with the panel's background show the message and cause as text
        // that can run over several lines.
        JTextArea tea = new JTextArea();
        tea.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        tea.setEditable(false);
        tea.setLineWrap(true);
        tea.setSize(new Dimension(100, 100));
        tea.setBackground(panErrorView.getBackground());
        tea.setText(text);

        panErrorView.add(tea);

        //Przyczyna błędu
        JPanel panCause = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panCause.add(new JLabel("Przyczyna:"));
        panErrorView.add(panCause);

        JTextArea tca = new JTextArea();
        tca.setEditable(false);
        tca.setLineWrap(true);
        tca.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        tca.setBackground(panErrorView.getBackground());
        tca.setText(textError);
        panErrorView.add(tca);

        // The reset is queued on the event thread so it runs after the current selection event,
        // returning the preview to the top for each newly chosen error.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                scroollErrorView.getViewport().setViewPosition(new Point(0, 0));
            }
        });

        // Revalidate is needed because children were replaced in an already visible panel.
        panErrorView.revalidate();
    }

    /**
     * Builds the single close button through the toolkit, so it carries the confirm icon and
     * responds to the configured virtual key within this editor's context.
     */
    private JPanel getButtonsPanel() {
        JPanel panel = new JPanel(new FlowLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        TIconedKeyButton button = this.locUiToolkit.createIconedKeyButton(this.locYesIcon,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // The key's text is drawn on the button only when the status panel config asks for it;
        // otherwise an empty label is passed.
        button.setVirtualKey(this.locYesKey.getKeyDefinitions(), this.locKbdContext,
                this.locConfigStatusPanel.isKeyInfoOnButton() ? this.locYesKey.getKeyText() : "");
        button.setText("Zamknij");
        button.addActionListener(new TLocCloseActionListener());

        panel.add(button);
        return panel;
    }

    /**
     * Maps the numeric shop role to its display label; only 0, 1, 2 and 3 are known, and anything
     * else returns null.
     */
    private String convertRolaToString(int rola) {
        if (rola == 0) {
            return "Sklep własny";
        } else if (rola == 1) {
            return "Sklep franczyzowy";
        } else if (rola == 2) {
            return "Magazyn centralny";
        } else if (rola == 3) {
            return "Centrala podsieci";
        }

        return null;
    }

    /**
     * Routes the close button to cancel(false); an EVisualEditingException is printed to the error
     * stream rather than passed on.
     */
    private class TLocCloseActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                cancel(false);
            } catch (EVisualEditingException ex) {
                ex.printStackTrace();
            }
        }
    }

    //Drzewo błędów

    private enum TreeNodeType {

        CLIENT_EXCEPTION,
        SERVER_EXCEPTION,
        CLIENT_HISTORY_EXCEPTION
    }

    /**
     * Tree leaf for a server-side error: the label is shown in the tree, and the stored info
     * supplies the exception and its time to the preview.
     */
    private class TTreeServerException extends DefaultMutableTreeNode {

        private TreeNodeType type = null;
        private ICommunicationStatusDataSource.IStoreChainServerExceptionInfo exception = null;
        private static final long serialVersionUID = 1L;

        public TTreeServerException(String text, ICommunicationStatusDataSource.IStoreChainServerExceptionInfo ex) {
            super(text);
            this.type = TreeNodeType.SERVER_EXCEPTION;
            this.exception = ex;
        }

        public TreeNodeType getType() {
            return type;
        }

        public ICommunicationStatusDataSource.IStoreChainServerExceptionInfo getException() {
            return exception;
        }

    }

    /**
     * Tree leaf for a client-side error; the listener reads the throwable and time from the stored
     * info.
     */
    private class TTreeClientException extends DefaultMutableTreeNode {

        private static final long serialVersionUID = 1L;
        private TreeNodeType type = null;
        private IStoreChainClientService.IStoreChainClientExceptionInfo exception = null;

        public TTreeClientException(String text, TreeNodeType type,
                IStoreChainClientService.IStoreChainClientExceptionInfo exception) {
            super(text);
            this.type = TreeNodeType.SERVER_EXCEPTION;
            this.exception = exception;
        }

        public IStoreChainClientService.IStoreChainClientExceptionInfo getExceptionInfo() {
            return exception;
        }

    }

    /**
     * Turns a selection in the error tree into a preview, dispatching on the leaf's node class to
     * read either server or client error info.
     */
    private class SelectionListener implements TreeSelectionListener {

        @Override
        public void valueChanged(TreeSelectionEvent e) {
            JTree tree = (JTree) e.getSource();


            // With single selection this is the one chosen node.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

            // Only leaves react; root and category nodes always have children here, so only
            // individual error entries update the preview.
            if (node.isLeaf()) {
                if (node instanceof TTreeServerException) {
                    TTreeServerException nodeCasted = (TTreeServerException) tree.
                            getLastSelectedPathComponent();

                    // For server errors the preview text comes from the wrapped Exception's
                    // message and, when present, its cause's message, together with the recorded
                    // time.
                    Exception serverException = nodeCasted.getException().getException();
                    // Both the message and the cause's message are read; with no cause, the cause
                    // text is left empty.
                    repaintPanErrorView(serverException.
                            getMessage(), serverException.getCause() != null ? serverException.
                            getCause().getMessage() : null, nodeCasted.getException().getTime());
                } else if (node instanceof TTreeClientException) {
                    // For client errors the same message, cause and time are taken from the stored
                    // Throwable and time.
                    TTreeClientException nodeCasted = (TTreeClientException) tree.
                            getLastSelectedPathComponent();
                    IStoreChainClientService.IStoreChainClientExceptionInfo exceptionInfo = nodeCasted.getExceptionInfo();


                    repaintPanErrorView(exceptionInfo.getThrowable().getMessage(),
                            exceptionInfo.getThrowable().getCause() != null
                                    ? exceptionInfo.getThrowable().getCause().getMessage() : null,
                            exceptionInfo.getTime());

                }
            }
        }
    }
}
