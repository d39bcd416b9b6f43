/*
 * Text field for a path parameter, with a "..." button that opens a file chooser or a directory
 * chooser depending on param.isFile(). The value written back is whatever the text field holds,
 * whether typed or picked in the chooser. setEditableNo() locks both parts.
 */
package pl.com.galnolix.utilities.swing.configurable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import pl.com.galnolix.configurable.ISingleParamDef;
import pl.com.galnolix.configurable.ISingleParamDefFile;
import pl.com.galnolix.utilities.swing.filechooser.TFileChooserFactory;

class TVEStringFilePath extends JPanel implements IVisualSingleParamDef {
	private static final long serialVersionUID = 1L;

	private ISingleParamDefFile param;

	private JTextField tf = new JTextField();

	private JButton b = new JButton("...");

	TVEStringFilePath(final ISingleParamDefFile param) {
		super(new BorderLayout());

		this.tf.setText(param.getValue());
		this.param = (ISingleParamDefFile) param.duplicate();

		this.add(tf, BorderLayout.CENTER);
		this.add(b, BorderLayout.EAST);

		ActionListener act = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				
				// For two parameter short names, matched ignoring case, an information message
				// from Messages is shown before the chooser opens.
				if (TVEStringFilePath.this.param.getShortName().equalsIgnoreCase("CPL8300AG_WorkingDir")  //$NON-NLS-1$  
				  || TVEStringFilePath.this.param.getShortName().equalsIgnoreCase("CipherLab8300WorkingDir")) { //$NON-NLS-1$
					        
					JOptionPane.showMessageDialog(getParent(),
														Messages.getInstance().getString(
																				"TVEStringFilePath.W_nowo_zdefiniowanym_katalogu_inwentaryzatora_nalezy_umiescic_odpowiednie_sterowniki"), //$NON-NLS-1$ 
																				"", //$NON-NLS-1$
																				JOptionPane.INFORMATION_MESSAGE);
				}
				
				JFileChooser fc = null;

				if (TVEStringFilePath.this.param.isFile()) {
					// replaceAll treats the file name as a regular expression and removes every
					// match, giving the starting directory; for example, "C:/data/app.ini" with
					// file name "app.ini" starts in "C:/data/".
					fc = TFileChooserFactory.createFileChooserDialog(tf.getText()
							.replaceAll(TVEStringFilePath.this.param.getFileName(), ""), TVEStringFilePath.this.param //$NON-NLS-1$
							.getFileName());

					// If the dialog is cancelled, the text is left as it was.
					if (fc.showOpenDialog(TVEStringFilePath.this) == JFileChooser.APPROVE_OPTION) {
						tf.setText(fc.getSelectedFile().getPath());
					}

				} else {
					fc = TFileChooserFactory.createDirectoriesChooserDialog(tf.getText());

					if (fc.showOpenDialog(TVEStringFilePath.this) == JFileChooser.APPROVE_OPTION) {
						tf.setText(fc.getSelectedFile().getPath());
					}
				}
			}
		};

		this.b.addActionListener(act);
	}

	/**
	 * Disabling both the field and the button blocks typing as well as the chooser.
	 */
	public void setEditableNo() {
		this.tf.setEnabled(false);
		this.b.setEnabled(false);
	}

	public ISingleParamDef getEditParam() {
		this.param.setValue(tf.getText());

		return this.param;
	}
	

	public boolean isChange() {		
		// The comparison is exact, so a chooser pick that gives back the same path does not count
		// as a change.
		return (this.param.getValue().compareTo(this.tf.getText()) != 0);
	}
	

	public ISingleParamDef getDuplicateEditParam() {
		ISingleParamDef dup = this.param.duplicate();

		dup.setValue(this.tf.getText());
		
		return dup;
	}
}
