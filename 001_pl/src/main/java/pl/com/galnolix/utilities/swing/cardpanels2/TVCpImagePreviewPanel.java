/*
 * Shows a preview of the image selected in a JFileChooser. On each selected-file change it loads
 * files ending in .jpg, .jpeg, .gif or .png, scales the image to fit a 155-pixel-wide strip, and
 * repaints it centred.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class TVCpImagePreviewPanel extends JPanel implements PropertyChangeListener {

  private static final long serialVersionUID = 1L;
  private int width, height;
  private ImageIcon icon;
  private Image image;
  /**
   * Width of the preview strip in pixels; images are fitted to ACCSIZE - 5, which is 150.
   */
  private static final int ACCSIZE = 155;
  private Color bg;

  public TVCpImagePreviewPanel() {
    setPreferredSize(new Dimension(ACCSIZE, -1));
    // The starting background colour is kept and used to clear the strip on each paint.
    bg = getBackground();
  }

  @Override
  public void propertyChange(PropertyChangeEvent e) {
    boolean update = false;
    String prop = e.getPropertyName();
    if (prop.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
      File file = (File) e.getNewValue();
      // A cleared selection returns without repainting, so the previous preview stays.
      if (file == null)
        return;
      String fileName = file.getAbsolutePath();
      // Extensions are matched case-insensitively; any other file leaves the previous image in
      // place.
      if ((fileName != null
              && fileName.toLowerCase().endsWith(".jpg"))
              || fileName.toLowerCase().endsWith(".jpeg") ||
              fileName.toLowerCase().endsWith(".gif") ||
              fileName.toLowerCase().endsWith(".png")) {
        icon = new ImageIcon(fileName);
        image = icon.getImage();
        scaleImage();
        update = true;
      }
    }
    if (update)
      repaint();
  }

  private void scaleImage() {
    width = image.getWidth(this);
    height = image.getHeight(this);
    double ratio = 1.0;
    // Landscape or square images get a width of 150 and a proportional height: 600 x 400 uses
    // ratio 0.25 to give 150 x 100.
    if (width >= height) {
      ratio = (double) (ACCSIZE - 5) / width;
      width = ACCSIZE - 5;
      height = (int) (height * ratio);
    } else if (getHeight() > ACCSIZE - 5) {
      ratio = (double) (ACCSIZE - 5) / height;
      height = ACCSIZE - 5;
      width = (int) (width * ratio);
    } else {
      ratio = (double) (getHeight()) / height;
      height = getHeight();
      width = (int) (width * ratio);
    }
    image = image.getScaledInstance(width, height, Image.SCALE_DEFAULT);
  }

  @Override
  public void paintComponent(Graphics g) {
    g.setColor(bg);
    g.fillRect(0, 0, ACCSIZE, getHeight());
    // Centred in the panel, then shifted 5 pixels to the right.
    g.drawImage(image, getWidth() / 2 - width / 2 + 5,
            getHeight() / 2 - height / 2, this);
  }

}
