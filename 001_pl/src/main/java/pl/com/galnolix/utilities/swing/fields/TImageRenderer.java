/*
 * Renders a table cell as a panel that draws the cell's BufferedImage centred, shrinking it only
 * when it is larger than the cell. getTableCellRendererComponent stores the value in the image
 * field and returns the same panel for every cell, so paint draws whichever image the latest
 * renderer call stored.
 */
package pl.com.galnolix.utilities.swing.fields;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TImageRenderer extends JPanel implements TableCellRenderer {

    private static final long serialVersionUID = 1L;
    JComponent paint;
    java.awt.image.BufferedImage image = null;
    java.awt.Color kolor;
    
    @Override
    public java.awt.Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus,
            int row, int column) {
     
        java.awt.image.BufferedImage img;
        img = (java.awt.image.BufferedImage)value;
        
        if (img!=null) {
            image = img;
        }
        else {
            // A null value clears the field, so an empty cell draws nothing instead of the
            // previous cell's image.
            image = null;
        }

        return this;
    }

    @Override
    public void update(java.awt.Graphics g) {
        paint(g);
    }

    @Override
    public void paint(java.awt.Graphics g) {

        if (image!=null) {         
            
            // initialize the width and height
            
            final int w = getWidth();
            final int h = getHeight();         
            
            // calculate buffered image size
            
            final int u = image.getWidth()>w?w:image.getWidth();
            // Each side is clamped on its own, so a 200x50 image in a 100x80 cell is drawn 100x50
            // at (0,15), and its aspect ratio changes.
            final int v = image.getHeight()>h?getHeight():image.getHeight();
            
            // calculate image position
            
            final int x = (w-u)/2;
            final int y = (h-v)/2;

            // draw image
            
            g.drawImage(image, x, y, u, v, this);
        }
    }
}
