/*
 * Modal password prompt: enterPass puts this fixed-layout panel into a new modal dialog and blocks
 * until Enter, OK or Cancel hides it, then disposes the dialog and returns the typed text, or null
 * after Cancel. The listeners and enterPass share the jDialog field and the cancelled flag; the
 * flag is never reset, so an instance that was cancelled once keeps returning null, and the
 * callers build a new panel for each prompt.
 */
package pl.com.galnolix.eventlog.encryption;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Panel z polem do wpisywania hasła
 *
 */
public class TLogEncPassPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final String PREFERRED_LOOK_AND_FEEL = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    private JDialog jDialog = null;
    private JPasswordField passwordField;
    private boolean cancelled = false;

    /**
     * Panel z polem do wpisania hasła
     */
    public TLogEncPassPanel() {
        // Null layout with absolute bounds; enterPass copies this 220x115 size to the dialog.
        setLayout(null);
        setSize(220, 115);

        passwordField = new JPasswordField();
        passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter in the field acts like OK: hiding the dialog releases the blocked
                // setVisible call in enterPass.
                if (e.getKeyChar() == '\n') {
                    jDialog.setVisible(false);
                }
            }
        });
        passwordField.setBounds(10, 11, 188, 20);
        add(passwordField);
        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jDialog.setVisible(false);
            }
        });
        okButton.setBounds(10, 42, 89, 23);
        add(okButton);

        JButton cancelButton = new JButton("Anuluj");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel shows a message and hides the dialog, so enterPass returns null.
                cancelled = true;
                showMsg("Anulowano wprowadzanie hasła!", "Info");
                jDialog.setVisible(false);
            }
        });
        cancelButton.setBounds(109, 42, 89, 23);
        add(cancelButton);
    }

    /**
     * Prompt 
     *
     * @param title
     * @return password, null when cancelled
     */
    String enterPass(String title) {
        jDialog = new JDialog();
        jDialog.getContentPane().add(this);
        jDialog.setModal(true);
        jDialog.setResizable(false);
        jDialog.setTitle(title);
        jDialog.setSize(this.getSize());
        jDialog.setLocationRelativeTo(null);
        // The dialog is modal, so this call blocks until a listener hides it.
        jDialog.setVisible(true);
        // Disposing releases the window, while the panel's field is still read for the result
        // below.
        jDialog.dispose();
        // Null after Cancel; if nothing was typed, the result is an empty string.
        if (cancelled) {
            return null;
        }
        return String.valueOf(passwordField.getPassword());
    }

    /**
     * Inne komunikaty
     *
     * @param message
     * @param title
     */
    private void showMsg(String message, String title) {
        JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
    }
}
