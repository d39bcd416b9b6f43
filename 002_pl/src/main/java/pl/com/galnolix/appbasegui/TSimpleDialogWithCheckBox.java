package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import pl.com.galnolix.keyboard.IProgrammableKeyboard;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Okno informujace z jednym przyciskiem zamknij
 */
final class TSimpleDialogWithCheckBox extends JDialog {

    private static final long serialVersionUID = 1L;
    private Checkbox locCheckBox = null;
    private final JLabel locMsg;
    private final TIconedKeyButton btnClose;
    private final TKbdContext locContext = new TKbdContext();
    private final IUiToolkit locUiToolkit;
    private final IProgrammableKeyboard locKeyboard;

    /**
     * Tworzy modalne okno z komunikatem i opcjonalnym polem wyboru.
     *
     * @param locUiToolkit UiToolkit
     * @param title Tytul okna
     * @param cmsg Komunikat do wyswietlenia w oknie dialogowym
     * @param messageCheckBox Opis pola wyboru; pusty - bez pola wyboru
     * @param cbState Poczatkowy stan pola wyboru
     * @param closeKey Przycisko klawiatury programowalnej zamykajacy dialog
     * @param font Zdefiniowany font wyswietlania informacji
     * @param locKeyboard Klawiatura programowalna
     */
    TSimpleDialogWithCheckBox(IUiToolkit locUiToolkit,
            String title, String cmsg, String messageCheckBox, boolean cbState,
            IVirtualKey closeKey, Font font, IProgrammableKeyboard locKeyboard) {
        this.locKeyboard = locKeyboard;
        this.locUiToolkit = locUiToolkit;
        this.locMsg = new JLabel();

        locMsg.setFont(font);
        locMsg.setText(cmsg);

        btnClose = this.locUiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnClose.setText(Messages.getInstance().getString("TSimpleDialogWithCheckBox.Zamknij")); //NOI18N
        btnClose.setVirtualKey(closeKey.getKeyDefinitions(), locContext, closeKey.getKeyText());

        btnClose.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                onClose();
            }
        });

        JPanel pnlMain = new JPanel(new BorderLayout());
        getContentPane().add(pnlMain);

        JPanel pnlContent = new JPanel(new SpringLayout());
        pnlContent.add(locMsg);

        // An empty description means no checkbox, and the grid then has one row instead of two. A
        // null description throws here.
        if (messageCheckBox.length() > 0) {
            locCheckBox = new Checkbox(messageCheckBox);
            locCheckBox.setState(cbState);
            pnlContent.add(locCheckBox);
            TSpringUtilities.makeCompactGrid(pnlContent, 2, 1, 10, 10, 10, 10);
        } else {
            TSpringUtilities.makeCompactGrid(pnlContent, 1, 1, 10, 10, 10, 10);
        }
        pnlMain.add(pnlContent, BorderLayout.CENTER);

        JPanel pnlSouth = new JPanel(new FlowLayout(FlowLayout.CENTER));
        pnlSouth.add(btnClose);
        pnlMain.add(pnlSouth, BorderLayout.SOUTH);

        setTitle(title);

        // pack() below replaces this size with the preferred size.
        setSize(new Dimension(600, 400));
        setResizable(false);
        setLocationRelativeTo(null);

        // The keyboard context is switched as soon as the dialog is built, not when it is shown.
        // onClose restores it.
        this.locKeyboard.setContext(locContext);
        // The window cannot be closed from its frame, so closing always goes through onClose and
        // the keyboard context is cleared.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        pack();
        setModal(true);
    }

    /**
     * Zdarzenie zamkniecia okna.
     */
    private void onClose() {
        locKeyboard.clearContext();
        super.dispose();
    }

    /**
     * Zwraca stan check boxa
     *
     * @return true jesli zaznaczony
     */
    boolean getCheckBoxState() {
        // Without a checkbox the state is always false, whatever cbState was passed.
        if (locCheckBox != null) {
            return locCheckBox.getState();
        }
        return false;
    }
}
