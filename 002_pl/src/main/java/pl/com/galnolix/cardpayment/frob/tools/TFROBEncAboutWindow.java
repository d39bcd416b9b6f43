package pl.com.galnolix.cardpayment.frob.tools;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Okno "O programie" narzędzia do deszyfrowania logów protokołu ECR-EFT; zamknięcie tylko je
 * ukrywa, więc okno główne może je pokazać ponownie.
 */
class TFROBEncAboutWindow extends JFrame {

    private static final long serialVersionUID = 1L;

    TFROBEncAboutWindow() {
        setTitle("O programie");
        setResizable(false);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());
        JLabel label = new JLabel("<html><center>PC-POS7/mPos<br>deszyfrowanie logów protokołu ECR-EFT</center></html>",
                SwingConstants.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(20, 30, 20, 30));
        getContentPane().add(label, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }
}
