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
 * Proste okno dialogowe z komunikatem i polem wyboru.
 *
 */
final class TSimpleDialogWithCheckBox extends JDialog {

	/**
	 * Modal message dialog with a checkbox. Callers read the checkbox state after the dialog
	 * closes.
	 */
	private static final long serialVersionUID = 1L;
    private final Checkbox locCheckBox;
    private final JLabel locMsg = new JLabel();
    private final TIconedKeyButton btnClose;
    private final TKbdContext locContext = new TKbdContext();
    private final IUiToolkit locUiToolkit;
    
    /** Programmable keyboard */
    private final IProgrammableKeyboard locKeyboard;

    /**
     * Constructor.
     * 
     * @param locUiToolkit
     *            toolkit
     * @param title
     *            tytuł okna
     * @param message
     *            komunikat
     * @param checkBoxText
     *            tekst checkboxa
     * @param checked
     *            parametr który warunkuje czy checkbox ma być zaznaczony.
     * @param closeButton
     *            klawisz zamykający okno
     * @param umsg
     *            the font for the message.
     * @param keyboard
     *            programmable keyboard
     */
    TSimpleDialogWithCheckBox(final IUiToolkit locUiToolkit, String title, String message, final String checkBoxText,
            final boolean checked, final IVirtualKey closeButton, final Font umsg, final IProgrammableKeyboard keyboard) {
        
    	super();
    	
    	// The keyboard context is switched to this dialog while the constructor runs, so the close
    	// key works as soon as the dialog appears. It is released only through onClose.
    	locKeyboard = keyboard;
    	this.locUiToolkit = locUiToolkit;
    	
        // określenie komunikatu
        locMsg.setFont(umsg);
        locMsg.setText(message);
        
        // checkbox
        locCheckBox = new Checkbox(checkBoxText);
        locCheckBox.setState(checked);

        // przyciski
        btnClose = this.locUiToolkit.createIconedKeyButton(TCommonIconResource.CANCEL,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnClose.setText(Messages.getInstance().getString("TSimpleDialogWithCheckBox.Zamknij"));
        btnClose.setVirtualKey(closeButton.getKeyDefinitions(), locContext, closeButton.getKeyText());
        
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                onClose();
            }
        });

        // panel okna
        final JPanel win = new JPanel(new BorderLayout());
        this.getContentPane().add(win);

        // główny panel okna
        final JPanel topPanel = new JPanel(new SpringLayout());
        topPanel.add(locMsg);

        topPanel.add(locCheckBox);
        TSpringUtilities.makeCompactGrid(topPanel, 2, 1, 10, 10, 10, 10);
        
        win.add(topPanel, BorderLayout.CENTER);

        // panel z guzikami
        final JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnPanel.add(btnClose);

        win.add(btnPanel, BorderLayout.SOUTH);

        // tytuł i domyślny rozmiar okna
        setTitle(title);
        // The size set here is overridden by pack below; only the centring, which is applied
        // before pack, is based on 600x400.
        setSize(new Dimension(600, 400));
        setResizable(false);

        // wyśrodkuj okno na ekranie względem ekranu
        setLocationRelativeTo(null);

        // ustaw nowy kotekst klawiatury dla nowo otwartego okna
        locKeyboard.setContext(locContext);

        // ustaw tryb zamykania okna dla którego wyłączonym jest jego zamykanie
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // dopasuj rozmiary okna do wielkości rozmieszczonych na nim komponentów
        pack();

        // ustaw okno jako modalne - blokada wszystkich innych okien aplikacji 
        // dopóki nie zamknie się to okno
        setModal(true);
    }

    /**
     * Zamyka okno.
     */
    private void onClose() {
        // zwolnij kontekst klawiatury przypisany do okna.
        locKeyboard.clearContext();
        
        // zamknij okno
        dispose();
    }

    /**
     * Accessor to checkbox state.
     *
     * @return returns true if the checkbox is checked.
     */
    boolean getCheckBoxState() {
        // The state stays readable after dispose, so callers typically query it once the modal
        // dialog returns.
        return locCheckBox.getState();
    }
}
