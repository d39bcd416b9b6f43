/*
 * Path input built from a text field and a "..." button that opens a chooser. The chosen path
 * replaces the field text, and getEditParam stores the text into a private copy of the parameter.
 * The copy's isFile decides between a file chooser and a directory chooser.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefFile;
import pl.com.galnolix.utilities.swing.filechooser.TFileChooserFactory;

/**
 * Element wizualny edycji ścieżki pliku.
 */
class TVEStringFilePath extends JPanel implements IVisualSingleParamDef {

    private static final long serialVersionUID = 1L;

    private ISingleParamDefFile param;
    private JTextField tf = new JTextField();
    private JButton b = new JButton("...");

    TVEStringFilePath(ISingleParamDefFile param) {
        super(new BorderLayout());
        tf.setText(param.getValue());
        // The copy, not the caller's parameter, is what getEditParam later modifies.
        this.param = (ISingleParamDefFile) param.duplicate();
        add(tf, BorderLayout.CENTER);
        add(b, BorderLayout.EAST);
        //Dialog wyboru plików
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (TVEStringFilePath.this.param.isFile()){//Plik
	                // Starts the file chooser in the field's path with every occurrence of the
	                // parameter's file name removed, and passes that name along.
	                JFileChooser  chooser = TFileChooserFactory.createFileChooserDialog(tf.getText().replace(TVEStringFilePath.this.param.getFileName(), ""),
		                		TVEStringFilePath.this.param.getFileName());
	                // Only an approved dialog changes the field; cancelling leaves the typed text
	                // as it is.
	                if (chooser .showOpenDialog(TVEStringFilePath.this) == JFileChooser.APPROVE_OPTION) {
	                    tf.setText(chooser .getSelectedFile().getPath());
	                }
                } else {//To jest katalog
	                // For a directory, the current field text is used as the starting point
	                // unchanged.
	                JFileChooser  chooser = TFileChooserFactory.createDirectoriesChooserDialog(tf.getText());
	                if (chooser .showOpenDialog(TVEStringFilePath.this) == JFileChooser.APPROVE_OPTION) {
	                    tf.setText(chooser .getSelectedFile().getPath());
	                }
                }
            }
        });
    }

    public ISingleParamDef getEditParam() {
        param.setValue(tf.getText());
        return param;
    }

    public boolean isChange() {
        return param.getValue().compareTo(tf.getText()) != 0;
    }

}
