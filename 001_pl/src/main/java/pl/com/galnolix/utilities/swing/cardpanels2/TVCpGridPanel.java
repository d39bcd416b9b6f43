/*
 * Paints the background layer of a grid-based button editor: a background colour, an optional
 * image, dashed grid lines, a resize handle at the grid's bottom-right corner, and feedback for a
 * button being dragged. Callers push state in through setDefs, setDropRect or
 * setDropRectAndRepaint, setResizeRectPosPx and setDragGridMode, and paint reads that state on
 * each repaint. The panel's layout must be a TVCpLayout, because the drop-rectangle setters and
 * the grid-area highlight cast getLayout() to it. A dragged button's pixel rectangle is converted
 * to grid units through that layout and shown as a position or size label. super.paint runs last,
 * so child components draw over everything painted here.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import pl.com.galnolix.utilities.imagemanagement.IImageManager;

class TVCpGridPanel extends JPanel {

  private static final long serialVersionUID = 1L;
  private Color colorBackground;
  private Color colorForeground;
  private boolean drawGrid;
  /**
   * Edge length of one grid cell in pixels; the grid-line spacing and every pixel/grid conversion
   * here use it.
   */
  private int squareSizePx;
  /**
   * Grid width and height in cells; when either is zero, paint derives a count that covers the
   * whole panel and no resize handle is drawn.
   */
  private int gridSizeXGr;
  private int gridSizeYGr;
  private int gridOffsetXPx;
  private int gridOffsetYPx;
  /**
   * Empty means no image; otherwise its first character picks the source in paint.
   */
  private String imageFile;
  private boolean imageAutoSize;
  private IImageManager imageManager;
  /**
   * Pixel rectangle outlined as the drop target of a dragged button, or null when no button is
   * being dragged.
   */
  private Rectangle dragBtnDropRectPx;
  /**
   * The same rectangle in grid units, recomputed whenever the pixel rectangle is set.
   */
  private Rectangle dragBtnDropRectGr;
  /**
   * Pixel position of the resize handle while the grid is being resized; null places it at the
   * grid's bottom-right corner.
   */
  private Point dragGridResizeRectPos;

  /**
   * Kind of drag in progress: move and resize choose different feedback, none shows none.
   */
  enum EDragMode {
    move,
    resize,
    none
  }

  private EDragMode dragBtnMode;
  private EDragMode dragGridMode;

  /**
   * Starts with 64-pixel cells, a 10 x 10 grid, no offset and no image until setDefs supplies the
   * panel's values.
   */
  TVCpGridPanel(Color _background, Color _foreground, boolean _drawGrid) {
    dragBtnDropRectPx = null;
    dragBtnDropRectGr = null;
    dragBtnMode = EDragMode.none;
    dragGridResizeRectPos = null;
    dragGridMode = EDragMode.none;
    colorBackground = _background;
    colorForeground = _foreground;
    drawGrid = _drawGrid;
    squareSizePx = 64;
    gridSizeXGr = 10;
    gridSizeYGr = 10;
    gridOffsetXPx = 0;
    gridOffsetYPx = 0;
    imageFile = "";
    imageAutoSize = false;
  }

  /**
   * Copies cell size and image settings from the panel; grid size and offset are taken only in
   * Auto mode, and otherwise the offsets are zeroed.
   */
  void setDefs(ICp2Panel _panel) {
    squareSizePx = _panel.getSquareSizePx();
    imageFile = _panel.getImageFile();
    imageAutoSize = _panel.getImageAutoSize();
    if (_panel.getAutoType() == ICp2Panel.AutoType.Auto) {
      gridSizeXGr = _panel.getGridSizeGr().width;
      gridSizeYGr = _panel.getGridSizeGr().height;
      gridOffsetXPx = _panel.getGridOffsetPx().x;
      gridOffsetYPx = _panel.getGridOffsetPx().y;
    } else {
      gridSizeXGr = 0;
      gridSizeXGr = 0;
      gridOffsetXPx = 0;
      gridOffsetYPx = 0;
    }
  }

  /**
   * Stores the new drop rectangle and mode without repainting, and returns the previous pixel
   * rectangle so the caller can repaint both areas. With 64-pixel cells, (130, 70, 200, 64)
   * becomes grid (2, 1, 3, 1), since each value is divided and truncated.
   */
  Rectangle setDropRect(Rectangle _rect, EDragMode _mode) {
    Rectangle ret = dragBtnDropRectPx;
    dragBtnDropRectPx = _rect;
    dragBtnMode = _mode;
    if (dragBtnDropRectPx != null)
      dragBtnDropRectGr = ((TVCpLayout) getLayout()).getRectByButtonGr(dragBtnDropRectPx.x,
              dragBtnDropRectPx.y, dragBtnDropRectPx.width, dragBtnDropRectPx.height);
    else
      dragBtnDropRectGr = null;
    return(ret);
  }

  void setImageManager(IImageManager _imageManager) {
    imageManager = _imageManager;
  }

  void setResizeRectPosPx(Point _pos) {
    dragGridResizeRectPos = _pos;
  }

  void setDropRectAndRepaint(Rectangle _rect, EDragMode _mode) {
    // The old rectangle is copied before the field is replaced, so its area can still be repainted
    // afterwards.
    Rectangle oldRect = dragBtnDropRectPx != null ? (Rectangle) dragBtnDropRectPx.clone() : null;
    Rectangle newRect = _rect != null ? (Rectangle) _rect.clone() : null;
    dragBtnDropRectPx = _rect;
    dragBtnMode = _mode;
    if (dragBtnDropRectPx != null)
      dragBtnDropRectGr = ((TVCpLayout) getLayout()).getRectByButtonGr(dragBtnDropRectPx.x,
              dragBtnDropRectPx.y, dragBtnDropRectPx.width, dragBtnDropRectPx.height);
    else
      dragBtnDropRectGr = null;
    // repaint only the area covering the old and new drop rectangles
    if (newRect != null && oldRect != null) {
      Rectangle repaintRect = (Rectangle) newRect.clone();
      repaintRect.add(oldRect);
      // Grown by 3 pixels on each side so that the 2-pixel dashed outline, which drawRect extends
      // to x + width, is cleared too; for example old (0, 0, 64, 64) and new (64, 0, 64, 64)
      // repaint (-3, -3, 134, 70). When either rectangle is null, such as at the start or end of a
      // drag, the whole panel repaints.
      repaintRect.grow(3, 3);
      repaint(repaintRect);
    } else
      repaint();
  }

  void setDragGridMode(EDragMode _mode) {
    dragGridMode = _mode;
  }

  /**
   * Layers are drawn in a fixed order (background, image, grid highlight, grid lines, resize
   * handle, drop outline, labels), so each one draws over the layers before it.
   */
  @Override
  public void paint(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    Color defColor = g.getColor();
    Stroke defStroke = g2d.getStroke();
    // Non-opaque, so the JPanel painting in super.paint does not fill over what was drawn here.
    setOpaque(false);
    if (colorBackground != null) {
      Rectangle rect = getVisibleRect();
      g.setColor(colorBackground);
      g.fillRect(0, 0, rect.width, rect.height);
    }
    // Any exception while loading or drawing the image is printed and the remaining layers still
    // paint.
    try {
      ImageIcon icon;
      if (imageFile.length() > 0) {
        // a leading "/" means a classpath resource, otherwise a file path
        if (imageFile.startsWith("/")) {
          URL imageUrl = getClass().getResource(imageFile);
          icon = new ImageIcon(imageUrl);
        } else if (imageFile.startsWith("?")) {
          // "?" means an image-manager entry; only the file name part is used
          String nameonly = new File(imageFile.substring(1)).getName();
          BufferedImage _image = (BufferedImage) imageManager.getImage(nameonly, false);
          icon = new ImageIcon(_image);
        } else {
          // The file is read from disk on every paint call.
          BufferedImage _image = ImageIO.read(new File(imageFile));
          icon = new ImageIcon(_image);
        }
        Rectangle rect = getVisibleRect();
        // Auto-size stretches the image over the visible area; otherwise it is drawn at natural
        // size from the visible area's top-left corner.
        if (imageAutoSize) {
          g.drawImage(icon.getImage(), rect.x, rect.y, rect.width, rect.height, null);
        } else {
          g.drawImage(icon.getImage(), rect.x, rect.y, null);
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // While the whole grid is being moved, its area from the layout is filled in orange underneath
    // the grid lines.
    if (dragGridMode == EDragMode.move) {
      g2d.setColor(new Color(255, 153, 0));
      Rectangle r = ((TVCpLayout) getLayout()).getGridAreaPx();
      g2d.fillRect(r.x, r.y, r.width, r.height);
    }
    if (drawGrid) {
      if (dragGridMode == EDragMode.move)
        g2d.setColor(colorForeground);
      else
        g2d.setColor(colorForeground);
      // 1-pixel dotted stroke: 1 pixel drawn, 2 skipped.
      g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{1.0f, 2f}, 0.0f));
      int sizeGridX = gridSizeXGr;
      int sizeGridY = gridSizeYGr;
      int sizeX = gridOffsetXPx;
      int sizeY = gridOffsetYPx;
      Rectangle rect = new Rectangle(getBounds().width, getBounds().height);
      // With no grid size, enough cells are drawn to pass the panel's edge: a 300-pixel width with
      // 64-pixel cells gives 300 / 64 + 1 = 5 cells, with lines reaching 320.
      if (sizeGridX == 0 || sizeGridY == 0) {
        sizeGridX = rect.width / squareSizePx + 1;
        sizeGridY = rect.height / squareSizePx + 1;
      }
      // Draws horizontal lines, one more than the number of rows (10 rows give 11 lines); the loop
      // after this draws vertical lines.
      for (int x = 0; x <= sizeGridY; x++) {
        g2d.drawLine(sizeX + 0,
                sizeY + x * squareSizePx + 0,
                sizeX + sizeGridX * squareSizePx + 0,
                sizeY + x * squareSizePx + 0);
      }
      for (int y = 0; y <= sizeGridX; y++) {
        g2d.drawLine(sizeX + y * squareSizePx + 0,
                sizeY + 0,
                sizeX + y * squareSizePx + 0,
                sizeY + sizeGridY * squareSizePx + 0);
      }
    }
    if (gridSizeXGr != 0 && gridSizeYGr != 0) {
      Point resizePos;
      if (dragGridResizeRectPos != null) {
        resizePos = dragGridResizeRectPos;
      } else {
        // Defaults to the grid's bottom-right corner; 10 cells of 64 pixels with no offset give
        // (640, 640).
        resizePos = new Point(gridSizeXGr * squareSizePx + +gridOffsetXPx, gridSizeYGr * squareSizePx + gridOffsetYPx);
      }
      drawResizeRect(g2d, resizePos);
    }
    if (dragBtnDropRectPx != null) {
      g2d.setColor(colorForeground);
      // 2-pixel dashed outline, 5 pixels on and 5 off.
      g2d.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, new float[]{5f, 5f}, 0.0f));
      g2d.drawRect(dragBtnDropRectPx.x, dragBtnDropRectPx.y, dragBtnDropRectPx.width, dragBtnDropRectPx.height);
    }
    if (dragBtnDropRectGr != null) {
      // When moving, the target cell is shown as "[x,y]" with its baseline 3 pixels right of and
      // 15 pixels below the outline's top-left corner.
      if (dragBtnMode == EDragMode.move) {
        String text = String.format("[%d,%d]", dragBtnDropRectGr.x, dragBtnDropRectGr.y);
        g2d.setFont(new Font("Monospace", Font.ITALIC, 12));
        g2d.setColor(colorForeground);
        g2d.drawString(text, dragBtnDropRectPx.x + 3, dragBtnDropRectPx.y + 15);
      } else if (dragBtnMode == EDragMode.resize) {
        // Size labels and arrows are drawn only when the outline is over 35 pixels in both
        // directions, leaving room for them.
        if (dragBtnDropRectPx.width > 35 && dragBtnDropRectPx.height > 35) {
          g2d.setFont(new Font("Monospace", Font.ITALIC, 12));
          g2d.setColor(colorForeground);
          g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f));
          int sx, sy;
          // Width label, centred near the bottom edge, with a dimension line on each side of it
          // (5-pixel gaps) and filled arrowheads 10 pixels long at both ends.
          String text = String.format("%d", dragBtnDropRectGr.width);
          Rectangle2D textSize = g2d.getFontMetrics().getStringBounds(text, g2d);
          sx = dragBtnDropRectPx.x + dragBtnDropRectPx.width / 2 - (int) textSize.getWidth() / 2;
          sy = dragBtnDropRectPx.y + dragBtnDropRectPx.height - (int) textSize.getHeight() / 2;
          g2d.drawString(text, sx, sy);
          sy = dragBtnDropRectPx.y + dragBtnDropRectPx.height - (int) (textSize.getHeight() / 1.5);
          g2d.drawLine(dragBtnDropRectPx.x, sy, sx - 5, sy);
          g2d.drawLine(sx + (int) textSize.getWidth() + 5, sy, dragBtnDropRectPx.x + dragBtnDropRectPx.width, sy);
          GeneralPath path = new GeneralPath();
          path.moveTo(dragBtnDropRectPx.x, sy);
          path.lineTo(dragBtnDropRectPx.x + 10, sy - 3);
          path.lineTo(dragBtnDropRectPx.x + 10, sy + 3);
          path.lineTo(dragBtnDropRectPx.x, sy);
          path.moveTo(dragBtnDropRectPx.x + dragBtnDropRectPx.width, sy);
          path.lineTo(dragBtnDropRectPx.x + dragBtnDropRectPx.width - 10, sy - 3);
          path.lineTo(dragBtnDropRectPx.x + dragBtnDropRectPx.width - 10, sy + 3);
          path.lineTo(dragBtnDropRectPx.x + dragBtnDropRectPx.width, sy);
          g2d.fill(path);
          text = String.format("%d", dragBtnDropRectGr.height);
          textSize = g2d.getFontMetrics().getStringBounds(text, g2d);
          sx = dragBtnDropRectPx.x + dragBtnDropRectPx.width - (int) textSize.getWidth() - 5;
          sy = dragBtnDropRectPx.y + dragBtnDropRectPx.height / 2 + (int) (textSize.getHeight() / 2.0);
          g2d.drawString(text, sx, sy);
          sx = dragBtnDropRectPx.x + dragBtnDropRectPx.width - 10;
          g2d.drawLine(sx, dragBtnDropRectPx.y, sx, sy - (int) textSize.getHeight());
          g2d.drawLine(sx, sy + 5, sx, dragBtnDropRectPx.y + dragBtnDropRectPx.height);
          path = new GeneralPath();
          path.moveTo(sx, dragBtnDropRectPx.y);
          path.lineTo(sx + 3, dragBtnDropRectPx.y + 10);
          path.lineTo(sx - 3, dragBtnDropRectPx.y + 10);
          path.lineTo(sx, dragBtnDropRectPx.y);
          path.moveTo(sx, dragBtnDropRectPx.y + dragBtnDropRectPx.height);
          path.lineTo(sx - 3, dragBtnDropRectPx.y + dragBtnDropRectPx.height - 10);
          path.lineTo(sx + 3, dragBtnDropRectPx.y + dragBtnDropRectPx.height - 10);
          path.lineTo(sx, dragBtnDropRectPx.y + dragBtnDropRectPx.height);
          g2d.fill(path);
        }
      }

    }
    // Colour and stroke are restored so that super.paint and the children start from the incoming
    // graphics state.
    g.setColor(defColor);
    g2d.setStroke(defStroke);
    super.paint(g);
  }

  /**
   * Draws a 6-pixel square centred on the given point, with small filled triangles pointing left,
   * up, right and down around it; (640, 640) puts the square at (637, 637).
   */
  private void drawResizeRect(Graphics2D g2d, Point _resizePos) {
    int size = 6;
    g2d.setColor(colorForeground);
    g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
    int px = _resizePos.x - size / 2;
    int py = _resizePos.y - size / 2;
    g2d.drawRect(px, py, size, size);
    GeneralPath path = new GeneralPath();
    path.moveTo(px - 1, py);
    path.lineTo(px - 1, py + 6);
    path.lineTo(px - 4, py + 3);
    path.lineTo(px - 1, py);
    path.moveTo(px, py - 1);
    path.lineTo(px + 7, py - 1);
    path.lineTo(px + 3, py - 5);
    path.lineTo(px, py - 1);
    path.moveTo(px + 8, py);
    path.lineTo(px + 8, py + 6);
    path.lineTo(px + 11, py + 3);
    path.lineTo(px + 8, py);
    path.moveTo(px + 1, py + 8);
    path.lineTo(px + 6, py + 8);
    path.lineTo(px + 3, py + 11);
    path.lineTo(px + 1, py + 8);
    g2d.fill(path);
  }

}
