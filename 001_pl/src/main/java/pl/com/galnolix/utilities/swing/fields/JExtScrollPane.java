/*
 * Adjusts a scroll pane's preferred size so that, in the chosen mode, it leaves room across for
 * the vertical scroll bar or room down for the horizontal one. The two force methods switch the
 * mode flags, and getPreferredSize reads them on each call. The constructor decides from the
 * running Java version whether a hidden bar's size is taken off.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class JExtScrollPane extends JScrollPane {

  private static final long serialVersionUID = 1L;
  private boolean locForcedHoriz = true;
  private boolean locForcedVert = false;
  private boolean locSubtractVerticalScrollBar = true;

  public JExtScrollPane( JPanel aPane ) {
    super( aPane );
    String jv = System.getProperty( "java.version" );
    // Any other version keeps the field's default of true.
    if( jv.contains( "1.6" ) || jv.contains( "1.5" ) ) {
      locSubtractVerticalScrollBar = true;
    }
    if( jv.contains( "1.7" ) ) {
      locSubtractVerticalScrollBar = false;
    }
  }

  public void forceHorizontalWidth() {
    locForcedHoriz = true;
    locForcedVert = false;
  }

  public void forceVerticalHeight() {
    locForcedHoriz = false;
    locForcedVert = true;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    // Only one branch runs: horizontal mode wins if both flags were somehow set. Example: with a
    // super width of 300 and a bar width of 15, a visible bar gives 315, and a hidden one gives
    // 285 when subtraction is on.
    if( locForcedHoriz && (verticalScrollBar != null) ) {
      if( verticalScrollBar.isVisible() ) {
        d = new Dimension( d.width + verticalScrollBar.getPreferredSize().width, d.height );
      } else if( locSubtractVerticalScrollBar ) {
        d = new Dimension( d.width - verticalScrollBar.getPreferredSize().width, d.height );
      }
    } else if( locForcedVert && (horizontalScrollBar != null) ) {
      if( horizontalScrollBar.isVisible() ) {
        d = new Dimension( d.width, d.height + horizontalScrollBar.getPreferredSize().height );
      } else if( locSubtractVerticalScrollBar ) {
        d = new Dimension( d.width, d.height - horizontalScrollBar.getPreferredSize().height );
      }
    }
    return d;
  }
}
