/*
 * Shows a modal, always-on-top open dialog for picking a single .kks label file, and returns the
 * chosen File or null. showDialog builds a TLocFileChooser, whose createDialog override makes a
 * new dialog with no owner. TExtensionFileFilter hides non-kks files but keeps directories
 * browsable. TPreviewPanel is installed both as the accessory and as a property listener. On each
 * selection change it reads the file with TLabelFormatSaver, draws it with sample data through
 * TSingleLabel into an off-screen image, scales the image down and repaints.
 */
package pl.com.galnolix.labelprinting2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

public class TLabelFileChooser
{
	private class TLocFileChooser extends JFileChooser
	{

		private static final long serialVersionUID = 1L;

		@Override
		protected JDialog createDialog(Component parent) throws HeadlessException
		{
			// Replaces JFileChooser's own dialog creation. The dialog is created without an owner
			// and kept above other windows, and parent is used only to position it.
			String title = getUI().getDialogTitle(this);
			putClientProperty(AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, title);

			JDialog dialog = new JDialog();
			dialog.setTitle(title);
			dialog.setModal(true);
			dialog.setAlwaysOnTop(true);
			dialog.setComponentOrientation(getComponentOrientation());

			Container contentPane = dialog.getContentPane();
			contentPane.setLayout(new BorderLayout());
			contentPane.add(this, BorderLayout.CENTER);

			// The file-chooser decoration style is applied only when decorated dialogs are
			// requested and the current look and feel supports them.
			if (JDialog.isDefaultLookAndFeelDecorated())
			{
				boolean supportsWindowDecorations = UIManager.getLookAndFeel().getSupportsWindowDecorations();
				if (supportsWindowDecorations)
				{
					dialog.getRootPane().setWindowDecorationStyle(JRootPane.FILE_CHOOSER_DIALOG);
				}
			}
			// pack runs before setLocationRelativeTo so that positioning relative to parent uses
			// the dialog's final size.
			dialog.pack();
			dialog.setLocationRelativeTo(parent);

			return dialog;
		}

		public TLocFileChooser(String currentDirectoryPath)
		{
			super(currentDirectoryPath);
		}
	}

	private class TPreviewPanel extends JPanel implements PropertyChangeListener
	{
		private static final long serialVersionUID = 1L;

		private int width, height;
		private Image image;
		/**
		 * Preferred accessory width in pixels; the -1 height is left to the layout. paintComponent
		 * fills only this width with the background.
		 */
		private static final int ACCSIZE = 155;
		private Color background;

		private TPreviewPanel()
		{
			setPreferredSize(new Dimension(ACCSIZE, -1));
			// The panel's initial background colour is captured once and reused by every paint.
			background = getBackground();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt)
		{
			String prop = evt.getPropertyName();
			// Only selection changes are handled. A null new file, as when the selection is
			// cleared, leaves the previous preview unchanged.
			if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY))
			{
				File newFile = (File) evt.getNewValue();
				if (newFile == null)
				{
					return;
				}
				String filePath = newFile.getAbsolutePath();
				// The extension test ignores case. Files without .kks keep whatever preview was
				// shown before.
				if (filePath != null && filePath.toLowerCase().endsWith(".kks"))
				{
					try
					{
						ILabelFormat labelFormat = new TLabelFormatSaver().readFromKKS(filePath);
						// The canvas uses 25 pixels per label millimetre, so a 40 x 30 label gives
						// a 1000 x 750 image.
						int width = labelFormat.getSizeMm().width * 25;
						int height = labelFormat.getSizeMm().height * 25;
						image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

						Graphics2D graphics = (Graphics2D) image.getGraphics();
						TLabelPrintDataSample printData = new TLabelPrintDataSample();
						// The label is drawn at offset (5, 5) with sample print data instead of
						// real values.
						TSingleLabel label = new TSingleLabel(new Point2D.Double(5, 5), 600, labelFormat, printData);

						// A TYPE_INT_RGB image starts black, so it is filled white before the
						// label is drawn on it.
						graphics.setColor(Color.WHITE);
						graphics.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
						label.draw(graphics);

						scaleImage();
						repaint();
					}
					catch (Exception e)
					{
						// Any failure while reading or drawing clears the image, so the preview of
						// an earlier file is not kept for this one.
						image = null;
					}
				}
			}
		}

		/**
		 * Fits the rendered image into the accessory. Images that are wider or square become 150
		 * wide. Taller images become 150 high when the panel is taller than 150, otherwise as high
		 * as the panel. Example: 1000 x 750 gives ratio 0.15, so 150 x 112.
		 */
		private void scaleImage()
		{
			width = image.getWidth(this);
			height = image.getHeight(this);
			double ratio = 1.0;
			if (width >= height)
			{
				ratio = (double) (150) / width;
				width = 150;
				height = (int) (height * ratio);
			}
			else
			{
				if (getHeight() > 150)
				{
					ratio = (double) (150) / height;
					height = 150;
					width = (int) (width * ratio);
				}
				else
				{
					ratio = (double) getHeight() / height;
					height = getHeight();
					width = (int) (width * ratio);
				}
			}
			// getScaledInstance returns a new Image that replaces the rendered one. The width and
			// height fields keep the scaled size, which paintComponent uses for centring.
			image = image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		}

		@Override
		public void paintComponent(Graphics g)
		{
			g.setColor(background);
			g.fillRect(0, 0, ACCSIZE, getHeight());
			// Centres the scaled image in the panel and shifts it 5 pixels to the right.
			g.drawImage(image, getWidth() / 2 - width / 2 + 5, getHeight() / 2 - height / 2, this);
		}
	}

	/**
	 * Accepts directories, and files whose lower-cased path ends with a dot followed by one of the
	 * extensions.
	 */
	private class TExtensionFileFilter extends FileFilter
	{
		private String description;

		private String[] extensions;

		private TExtensionFileFilter(String description, String extension)
		{
			this(description, new String[] { extension });
		}

		private TExtensionFileFilter(String description, String[] extensions)
		{
			if (description == null)
			{
				// With no description, a text built from the first extension and the count is
				// used, for example "kks{ 1} ".
				this.description = extensions[0] + "{ " + extensions.length + "} ";
			}
			else
			{
				this.description = description;
			}
			// The extensions are cloned so that lower-casing them in place leaves the caller's
			// array untouched.
			this.extensions = extensions.clone();
			toLower(this.extensions);
		}

		private void toLower(String[] array)
		{
			int i = 0, n = array.length;
			while (i < n)
			{
				array[i] = array[i].toLowerCase();
				i++;
			}
		}

		@Override
		public String getDescription()
		{
			return description;
		}

		@Override
		public boolean accept(File file)
		{
			if (file.isDirectory())
			{
				return true;
			}
			String path = file.getAbsolutePath().toLowerCase();
			int i = 0, n = extensions.length;
			while (i < n)
			{
				String extension = extensions[i];
				// The extra check requires a dot just before the extension, so "a.kks" passes
				// while "akks" does not.
				if ((path.endsWith(extension) && path.charAt(path.length() - extension.length() - 1) == '.'))
				{
					return true;
				}
				i++;
			}
			return false;
		}
	}

	/**
	 * Wyświetla dialog wyboru etykiety.
	 * 
	 * @param currentDirectoryPath
	 * @param parent
	 * @return
	 */
	public File showDialog(String currentDirectoryPath, Component parent)
	{
		// Creates the chooser for the given start directory, limited to single files and filtered
		// to kks projects.
		JFileChooser fc = new TLocFileChooser(currentDirectoryPath);
		fc.setDialogTitle("Wybierz etykietę");
		fc.setApproveButtonText("OK");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new TExtensionFileFilter("Projekty etykiet (KKEdytor wer. 3.0)", "kks"));
		fc.setMultiSelectionEnabled(false);
		TPreviewPanel previewPanel = new TPreviewPanel();
		fc.setAccessory(previewPanel);
		// The panel also listens to the chooser, so each selection change refreshes the preview.
		fc.addPropertyChangeListener(previewPanel);

		int iRetVal = fc.showOpenDialog(parent);
		// Any result other than approve, such as cancel or an error, gives null.
		if (iRetVal == TLocFileChooser.APPROVE_OPTION)
		{
			return fc.getSelectedFile();
		}
		else
		{
			return null;
		}
	}
}
