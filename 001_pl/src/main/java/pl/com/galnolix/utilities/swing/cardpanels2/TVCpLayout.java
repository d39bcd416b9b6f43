/*
 * Positions child components on a square grid. Each child's TVCpLayoutConstraints give its cell
 * position and size in cells, which are converted to pixels using the cell size and the grid
 * offset. Settings come from an ICp2Panel at construction and again through setDefs. The
 * preferred, minimum and maximum sizes are the same: the grid's extent, enlarged to fit the
 * farthest child. The class also offers pixel/grid conversions for drag handling, such as
 * getRectByButtonGr and getGridAreaPx, which TVCpGridPanel uses. The cell size must be non-zero,
 * because these conversions divide by it.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

class TVCpLayout implements LayoutManager2 {

  /**
   * Gap between cells; at zero every SPACE term adds nothing, but the formulas keep it.
   */
  static final int SPACE = 0;
  private int squareSizePx;
  private int gridSizeGrX;
  private int gridSizeGrY;
  private int gridOffsetPxX;
  private int gridOffsetPxY;

  /**
   * Constraints for each child, filled by addLayoutComponent; every child must have an entry
   * before sizes or bounds are computed.
   */
  private final Hashtable<Component, TVCpLayoutConstraints> compTable;

  /**
   * Grid size is always read, but the offset is taken only in Auto mode and is otherwise zero.
   */
  TVCpLayout(ICp2Panel _panel) {
    super();
    compTable = new Hashtable<Component, TVCpLayoutConstraints>();
    squareSizePx = _panel.getSquareSizePx();
    gridSizeGrX = _panel.getGridSizeGr().width;
    gridSizeGrY = _panel.getGridSizeGr().height;
    if (_panel.getAutoType() == ICp2Panel.AutoType.Auto) {
      gridOffsetPxX = _panel.getGridOffsetPx().x;
      gridOffsetPxY = _panel.getGridOffsetPx().y;
    } else {
      gridOffsetPxX = 0;
      gridOffsetPxY = 0;
    }
  }

  void setDefs(ICp2Panel _panel) {
    squareSizePx = _panel.getSquareSizePx();
    gridSizeGrX = _panel.getGridSizeGr().width;
    gridSizeGrY = _panel.getGridSizeGr().height;
    if (_panel.getAutoType() == ICp2Panel.AutoType.Auto) {
      gridOffsetPxX = _panel.getGridOffsetPx().x;
      gridOffsetPxY = _panel.getGridOffsetPx().y;
    } else {
      gridOffsetPxX = 0;
      gridOffsetPxY = 0;
    }
  }

  int getDefsSquareSizePx() {
    return squareSizePx;
  }

  @Override
  public void addLayoutComponent(Component _cmp, Object _constraints) {
    if (!(_constraints instanceof TVCpLayoutConstraints)) {
      throw new ClassCastException("_constraints must be instance of TCpLayoutConstraints");
    }
    compTable.put(_cmp, (TVCpLayoutConstraints) _constraints);
  }

  @Override
  public void addLayoutComponent(String _name, Component _cmp) {
  }

  @Override
  public void removeLayoutComponent(Component _cmp) {
    compTable.remove(_cmp);
  }

  @Override
  public float getLayoutAlignmentX(Container _cont) {
    return 0.0f;
  }

  @Override
  public float getLayoutAlignmentY(Container _cont) {
    return 0.0f;
  }

  @Override
  public void invalidateLayout(Container _cont) {
    layoutContainer(_cont);
  }

  @Override
  public Dimension preferredLayoutSize(Container _cont) {
    return (calculateContainerSize(_cont));
  }

  @Override
  public Dimension minimumLayoutSize(Container _cont) {
    return (calculateContainerSize(_cont));
  }

  @Override
  public Dimension maximumLayoutSize(Container _cont) {
    return (calculateContainerSize(_cont));
  }

  @Override
  public void layoutContainer(Container _cont) {
    int numberOfComponents = _cont.getComponentCount();
    for (int i = 0; i < numberOfComponents; i++) {
      Component cmp = _cont.getComponent(i);
      TVCpLayoutConstraints constraints = compTable.get(cmp);
      if (cmp.isVisible()) {
        cmp.setBounds(calculateBounds(cmp, constraints));
      }
    }
  }

  private Rectangle calculateBounds(Component _cmp, TVCpLayoutConstraints _constraints) {
    Rectangle bounds = new Rectangle();
    bounds.x = (_constraints.getPosXGr()) * (squareSizePx + SPACE) + SPACE + 1 + gridOffsetPxX;
    // With 64-pixel cells, offset (10, 20) and constraints (2, 1, 3, 1), x = 128 + 1 + 10 = 139
    // and y = 64 + 1 + 20 = 85.
    bounds.y = (_constraints.getPosYGr()) * (squareSizePx + SPACE) + SPACE + 1 + gridOffsetPxY;
    // Width 3 * 64 - 1 = 191 ends at 330, exactly on the next grid line, so the 1-pixel inset and
    // trim leave the grid lines visible between buttons.
    bounds.width = _constraints.getSizeXGr() * squareSizePx + _constraints.getSizeXGr() * SPACE - 1;
    bounds.height = _constraints.getSizeYGr() * squareSizePx + _constraints.getSizeYGr() * SPACE - 1;
    return (bounds);
  }

  private Dimension calculateContainerSize(Container _cont) {
    // Grid extent plus one pixel for the last line: 10 x 10 cells of 64 pixels give 641 x 641.
    Dimension parentSize = new Dimension(this.gridSizeGrX * (squareSizePx + SPACE) + SPACE + 1 + this.gridOffsetPxX,
            this.gridSizeGrY * (squareSizePx + SPACE) + SPACE + 1 + this.gridOffsetPxY);

    int maxHeight = 0;
    // Every child, visible or not, is measured here; a child at column 9 that is 3 cells wide
    // reaches 768 and widens the result.
    for (Component cmp : _cont.getComponents()) {
      Rectangle rect = calculateBounds(cmp, compTable.get(cmp));
      if (rect.y + rect.height > maxHeight) {
        maxHeight = rect.y + rect.height;
      }
    }
    if (maxHeight > parentSize.height) {
      parentSize.height = maxHeight;
    }

    int maxWidth = 0;
    for (Component cmp : _cont.getComponents()) {
      Rectangle rect = calculateBounds(cmp, compTable.get(cmp));
      if (rect.x + rect.width > maxWidth) {
        maxWidth = rect.x + rect.width;
      }
    }
    if (maxWidth > parentSize.width) {
      parentSize.width = maxWidth;
    }

    return (parentSize);
  }

  /**
   * Snaps a pixel point to the cell containing it, moves back by the number of whole cells in the
   * offset, and returns a pixel rectangle of _wGr x _hGr cells. With 64-pixel cells, point (150,
   * 100) and offset (70, 0), cell (2, 1) minus one cell gives (64, 64).
   */
  Rectangle getRectByPointPx(int _px, int _py, int _wGr, int _hGr, int _xOff, int _yOff) {
    Dimension sqDim;
    sqDim = new Dimension(this.squareSizePx, this.squareSizePx); 
    int cxOff = _xOff / sqDim.width;
    int cyOff = _yOff / sqDim.height;
    int cpxGrPos = _px / sqDim.width;
    int cpyGrPos = _py / sqDim.height;
    return (new Rectangle(
            (cpxGrPos - cxOff) * sqDim.width, 
            (cpyGrPos - cyOff) * sqDim.height,
            _wGr * sqDim.width, _hGr * sqDim.height));
  }

  /**
   * Converts grid units to pixels, including the grid offset but without the 1-pixel inset used in
   * calculateBounds: (2, 1, 3, 1) with offset (10, 20) gives (138, 84, 192, 64).
   */
  Rectangle getRectByButtonPx(int _xGr, int _yGr, int _widthGr, int _heightGr) {
    int rx = _xGr * squareSizePx + this.gridOffsetPxX;
    int ry = _yGr * squareSizePx + this.gridOffsetPxY;
    int rw = _widthGr * squareSizePx;
    int rh = _heightGr * squareSizePx;
    return(new Rectangle(rx, ry, rw, rh));
  }

  /**
   * Converts pixels to grid units by truncating division, without subtracting the grid offset.
   */
  Rectangle getRectByButtonGr(int _xPx, int _yPx, int _widthPx, int _heightPx) {
    int rx = _xPx / squareSizePx;
    int ry = _yPx / squareSizePx;
    int rw = _widthPx / squareSizePx;
    int rh = _heightPx / squareSizePx;
    return(new Rectangle(rx, ry, rw, rh));
  }

  /**
   * Uses the same snapping as getRectByPointPx, but returns the cell indices instead of pixels.
   */
  Point getButtonPosByPointGr(int _px, int _py, int _xOff, int _yOff) {
    Dimension sqDim = new Dimension(this.squareSizePx, this.squareSizePx); 
    int cxOff = _xOff / sqDim.width;
    int cyOff = _yOff / sqDim.height;
    int cpxGrPos = _px / sqDim.width;
    int cpyGrPos = _py / sqDim.height;
    return (new Point(cpxGrPos - cxOff, cpyGrPos - cyOff));

  }

  Rectangle getGridAreaPx() {
    return(new Rectangle(
            this.gridOffsetPxX, 
            this.gridOffsetPxY,
            this.gridSizeGrX * this.squareSizePx,
            this.gridSizeGrY * this.squareSizePx));
  }

  /**
   * A 16 x 16 square centred on the grid's bottom-right corner, for example (632, 632, 16, 16) for
   * a 640-pixel grid with no offset.
   */
  Rectangle getResizeRect() {
    return(new Rectangle(
            this.gridOffsetPxX + this.gridSizeGrX * this.squareSizePx - 8, 
            this.gridOffsetPxY + this.gridSizeGrY * this.squareSizePx - 8,
            16, 16));
  }

}
