/*
 * Shows a program-information window. The constructors only store values, and nothing is built
 * until create fills the caller's container with: the application name; version rows beside a
 * logo; fixed contact lines; optional licence text; and an OK button. create also makes the
 * keyboard context, so setKeyboardContext does nothing before create. The OK button is either
 * built from the supplied icon or taken ready-made from the caller, and is bound to the given
 * virtual key in that context. Pressing it runs accept, which closes the container and clears the
 * keyboard context; cancel only closes the container.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

class TProgramInfo implements IVisualEditor {
	private IUiToolkit locUiToolkit = null;
    /**
     * Created in create and null until then, which is the case setKeyboardContext checks for.
     */
    private TKbdContext locContext;
    /**
     * The hosting container: set in create and set back to null when the window closes through
     * cancel or accept. Because of this, a second cancel does nothing.
     */
    private IVisualEditorContainer locCont = null;
    /**
     * Given by the close-button constructors; otherwise null until create builds one from
     * locOkIcon.
     */
    private TIconedKeyButton okBtn = null;
    private IVirtualKey locStdOk = null;
    private String programVersion = "";
    /**
     * Null hides the database-version row entirely; an empty string still shows the row with a
     * blank value.
     */
    private String baseVersion = "";
    private String jvmVersion = "";
    private String appName = "";
    /**
     * Stays empty with constructors that take no licence text, and empty text leaves the licence
     * area out of the layout.
     */
    private String licensesInfo = "";
    private IVirtualIcon locLogo = null;
    /**
     * Read only when no ready button was supplied.
     */
    private IVirtualIcon locOkIcon = null;

    /**
     * Constructor.
     */
    TProgramInfo(final IUiToolkit aUiToolkit, final IVirtualIcon aLogo, final IVirtualIcon aOkIcon,
            final IVirtualKey aStdOk, final String aPrgVersion, final String aBaseVersion,
            final String aJvmVersion, final String aAppName) {
        // Icon form without licence text: okBtn stays null so create builds the button, and
        // licensesInfo keeps its empty default.
        locUiToolkit = aUiToolkit;
        locStdOk = aStdOk;
        locLogo = aLogo;
        locOkIcon = aOkIcon;
        programVersion = aPrgVersion;
        baseVersion = aBaseVersion;
        jvmVersion = aJvmVersion;
        appName = aAppName;
    }

    /**
     * Constructor.
     */
    TProgramInfo(final IUiToolkit aUiToolkit, final IVirtualIcon aLogo, final IVirtualIcon aOkIcon,
            final IVirtualKey aStdOk, final String aPrgVersion, final String aBaseVersion,
            final String aJvmVersion, final String aAppName, final String aLicensesInfo) {
        locUiToolkit = aUiToolkit;
        locStdOk = aStdOk;
        locLogo = aLogo;
        locOkIcon = aOkIcon;
        programVersion = aPrgVersion;
        baseVersion = aBaseVersion;
        jvmVersion = aJvmVersion;
        appName = aAppName;
        licensesInfo = aLicensesInfo;
    }

    /**
     * Constructor.
     */
    TProgramInfo(final IUiToolkit aUiToolkit, final IVirtualIcon aLogo, final TIconedKeyButton aCloseBtn,
            final IVirtualKey aStdOk, final String aPrgVersion, final String aBaseVersion,
            final String aJvmVersion, final String aAppName) {
        // Button form: the caller's button is used as given and locOkIcon stays null. create never
        // reads locOkIcon here, because okBtn is already set.
        locUiToolkit = aUiToolkit;
        locStdOk = aStdOk;
        locLogo = aLogo;
        okBtn = aCloseBtn;
        programVersion = aPrgVersion;
        baseVersion = aBaseVersion;
        jvmVersion = aJvmVersion;
        appName = aAppName;
    }

    /**
     * Constructor.
     */
    TProgramInfo(final IUiToolkit aUiToolkit, final IVirtualIcon aLogo, final TIconedKeyButton aCloseBtn,
            final IVirtualKey aStdOk, final String aPrgVersion, final String aBaseVersion,
            final String aJvmVersion, final String aAppName, final String aLicensesInfo) {
        locUiToolkit = aUiToolkit;
        locStdOk = aStdOk;
        locLogo = aLogo;
        okBtn = aCloseBtn;
        programVersion = aPrgVersion;
        baseVersion = aBaseVersion;
        jvmVersion = aJvmVersion;
        appName = aAppName;
        licensesInfo = aLicensesInfo;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#cancel(boolean)
     */
    public void cancel(boolean exitProgram) throws EVisualEditingException {
        // Closing through cancel leaves the keyboard context in place; accept is the path that
        // also clears it.
        if (null != locCont) {
            locCont.close();
            locCont = null;
        }
    }

    /**
     * Zwalnia kontekst klawiatury przypisany do okna.
     */
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#create(pl.com.galnolix.appbasegui.IVisualEditorContainer)
     */
    public void create(IVisualEditorContainer mainWindow) throws EVisualEditingException {
        // A fresh context on every create, so the OK key binding below belongs to this window's
        // context only.
        locContext = new TKbdContext();

        locCont = mainWindow;
        locCont.setTitle(Messages.getInstance().getString("TProgramInfo.Informacja_o_programie"));

        JPanel top = new JPanel(new BorderLayout());
        JPanel versionPanel = new JPanel(new SpringLayout());

        // informacja o wersjach oprogramowania
        versionPanel.add(new JLabel(Messages.getInstance().getString("TProgramInfo.Wersja_programu")));
        versionPanel.add(new JLabel(programVersion));
        // Labels and values are added in pairs, so each row of the two-column grid holds one
        // caption and its value.
        if (baseVersion != null) {
            versionPanel.add(new JLabel(Messages.getInstance().getString("TProgramInfo.Wersja_bazy_danych")));
            versionPanel.add(new JLabel(baseVersion));
        }
        versionPanel.add(new JLabel(Messages.getInstance().getString("TProgramInfo.Wersja_JVM")));
        versionPanel.add(new JLabel(jvmVersion));
        // Grid rows must match the labels added: with a database version there are 6 labels,
        // giving 3 rows by 2 columns; without one there are 4 labels, giving 2 by 2.
        if (baseVersion != null)
            TSpringUtilities.makeCompactGrid(versionPanel, 3, 2, 5, 5, 5, 5);
        else
            TSpringUtilities.makeCompactGrid(versionPanel, 2, 2, 5, 5, 5, 5);

        // logo
        JLabel logoLabel = new JLabel();
        // Logo requested at size 100 in its unpressed form.
        logoLabel.setIcon(locLogo.getIcon(100, false));

        JPanel centralPanelTop = new JPanel(new SpringLayout());
        centralPanelTop.add(versionPanel);
        centralPanelTop.add(logoLabel);
        // One row, two columns: the version grid on the left and the logo on the right.
        TSpringUtilities.makeCompactGrid(centralPanelTop, 1, 2, 5, 5, 5, 5);

        // okno do prezentowania licencji
        JTextArea licPane = new JTextArea(licensesInfo);

        FlowLayout flw = new FlowLayout(FlowLayout.CENTER);
        JPanel centralPanelMiddle = new JPanel(new SpringLayout());
    	// Four fixed contact lines, stacked in a single column by the grid below.
    	JLabel companyLabel = new JLabel("Example Software sp. z o.o.");
    	companyLabel.setLayout(flw);
        centralPanelMiddle.add(companyLabel);
        centralPanelMiddle.add(new JLabel("00-000 Przykładowo ul. Przykładowa 1"));
        centralPanelMiddle.add(new JLabel("tel./fax (000) 000-00-00"));
        centralPanelMiddle.add(new JLabel("www.software.example"));
        TSpringUtilities.makeCompactGrid(centralPanelMiddle, 4, 1, 5, 5, 5, 5);

        JPanel centralPanelBottom = new JPanel(new SpringLayout());
        centralPanelBottom.add(centralPanelTop);
        centralPanelBottom.add(centralPanelMiddle);
        JPanel licPanel = new JPanel(new BorderLayout());
        licPanel.add(licPane);
        centralPanelBottom.add(centralPanelMiddle);
        // The licence panel is added only for non-empty text, and the row count passed to the grid
        // below must match the children present.
        if (licensesInfo.length() != 0)
            centralPanelBottom.add(licPanel);
        if (licensesInfo.length() != 0)
            TSpringUtilities.makeCompactGrid(centralPanelBottom, 3, 1, 5, 5, 5, 5);
        else
            TSpringUtilities.makeCompactGrid(centralPanelBottom, 2, 1, 5, 5, 5, 5);

        // nazwa aplikacji
        JPanel legend = new JPanel();
        JLabel label = new JLabel(appName);
        // Large bold heading for the application name, placed at the top of the window.
        label.setFont(new Font("Arial", Font.BOLD, 30));
        legend.add(label);
        
        top.add(legend, BorderLayout.NORTH);
        top.add(centralPanelBottom, BorderLayout.CENTER);

        // przyciski
        final JPanel cp = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Only the icon-based constructors leave okBtn null, so only they get a button created
        // here.
        if (okBtn == null)
            okBtn = locUiToolkit.createIconedKeyButton(locOkIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // Binds the button to the standard OK key within this window's context, so the key only
        // triggers it while that context is installed on the keyboard.
        okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
        okBtn.setText(Messages.getInstance().getString("TProgramInfo.Ok"));
        okBtn.addActionListener(
            new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    accept();
                }
            }
        );
        cp.add(okBtn);
        top.add(cp, BorderLayout.SOUTH);

        // dodaj kontenery
        locCont.getContentPane().add(top);
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getFocusedComponent()
     */
    public java.awt.Component getFocusedComponent() throws pl.com.galnolix.appbasegui.EVisualEditingException {
        // No component is named for initial focus.
        return null;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintLocation()
     */
    public Point getHintLocation() {
        // No preferred location, size, sticky component, modality, resizing or undecoration is
        // requested; all these hints return null or false.
        return null;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintModal()
     */
    public boolean getHintModal() throws pl.com.galnolix.appbasegui.EVisualEditingException {
        return false;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintResizable()
     */
    public boolean getHintResizable() throws pl.com.galnolix.appbasegui.EVisualEditingException {
        return false;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintSize()
     */
    public Dimension getHintSize() throws pl.com.galnolix.appbasegui.EVisualEditingException {
        return null;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintStickyComponent()
     */
    public java.awt.Component getHintStickyComponent() {
        return null;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintUndecorated()
     */
    public boolean getHintUndecorated() {
        return false;
    }

    /* (non-Javadoc)
     * @see pl.com.galnolix.appbasegui.IVisualEditor#onVisibilitySet(boolean)
     */
    public void onVisibilitySet(boolean isShowing) {
    }

    /**
     * Przypisuje kontekst klawiatury do okna.
     */
    public void setKeyboardContext() {
        // Guards against calls before create, when no context exists yet.
        if (null != locContext)
            locUiToolkit.getKeyboard().setContext(locContext);
    }

    /**
     * Zamyka okno i zwalnia kontekst klawiatury.
     */
    private void accept() {
        // Expects create to have run and cancel not to have closed the window yet, since locCont
        // is used without a null check.
        locCont.close();
        locCont = null;
        clearKeyboardContext();
    }

}
