/*
 * Draws a button with its own background and pressed colours, and paints up to four coloured
 * circles with optional short labels in its corners. The border object does the corner painting:
 * on every paint it reads the four field records and the message font straight from the button.
 * The custom UI fills the background and draws the pressed state, focus and text. Callers switch
 * corners on and off with the field methods, which only change state and leave repainting to the
 * next paint.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.metal.MetalButtonUI;

import sun.swing.SwingUtilities2;

/**
 * Special button, that shows additional info in the form of colored circles (with optional text)
 * in its four corners.
 */
public class JStatusInfoButton extends JButton {

  private static final long serialVersionUID = 4425338651328474754L;

  private static class TInfoBorder implements Border {

    private static final int IMG_SIZE = 30;
    private static final Insets INSETS = new Insets( 10, 10, 10, 10 );

    /**
     * Each circle is a quarter of the width and a quarter of the height, and its label is centred
     * on the circle's centre (width/8, height/8 from the corner). Example: for a 120 by 80 border,
     * field 1 fills (0,0,30,20) and the label is centred at x 15, with its baseline at 10 plus
     * half the ascent.
     */
    protected void doPaint( Graphics2D g2, JComponent c, int width, int height ) {
      JStatusInfoButton btn = (JStatusInfoButton)c;
      // The colour set here is replaced before anything is drawn, because every corner sets its
      // own colour first.
      g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
      g2.setColor( c.getBackground() );
      FontMetrics fm;
      if( btn.locFld1.locFieldActive ) {
        g2.setColor( btn.locFld1.locFieldColor );
        g2.fillOval( 0, 0, width / 4, height / 4 );
        // A corner's text must not be null, because length() is called on it; an empty string
        // draws just the circle.
        if( btn.locFld1.locStatusMsg.length() > 0 ) {
          g2.setColor( btn.locFld1.locMsgColor );
          g2.setFont( btn.locMsgFont );
          fm = g2.getFontMetrics( btn.locMsgFont );
          g2.drawString( btn.locFld1.locStatusMsg, width / 8 - fm.stringWidth( btn.locFld1.locStatusMsg ) / 2, height / 8
              + fm.getAscent() / 2 );
        }
      }
      // Field 2 is the top-right corner, field 3 bottom-right and field 4 bottom-left, placed at
      // width - width/4 and height - height/4.
      if( btn.locFld2.locFieldActive ) {
        g2.setColor( btn.locFld2.locFieldColor );
        g2.fillOval( width - width / 4, 0, width / 4, height / 4 );
        if( btn.locFld2.locStatusMsg.length() > 0 ) {
          g2.setColor( btn.locFld2.locMsgColor );
          g2.setFont( btn.locMsgFont );
          fm = g2.getFontMetrics( btn.locMsgFont );
          g2.drawString( btn.locFld2.locStatusMsg, width - width / 8 - fm.stringWidth( btn.locFld2.locStatusMsg ) / 2,
              height / 8 + fm.getAscent() / 2 );
        }
      }
      if( btn.locFld3.locFieldActive ) {
        g2.setColor( btn.locFld3.locFieldColor );
        g2.fillOval( width - width / 4, height - height / 4, width / 4, height / 4 );
        if( btn.locFld3.locStatusMsg.length() > 0 ) {
          g2.setColor( btn.locFld3.locMsgColor );
          g2.setFont( btn.locMsgFont );
          fm = g2.getFontMetrics( btn.locMsgFont );
          g2.drawString( btn.locFld3.locStatusMsg, width - width / 8 - fm.stringWidth( btn.locFld3.locStatusMsg ) / 2,
              height - height / 8 + fm.getAscent() / 2 );
        }
      }
      if( btn.locFld4.locFieldActive ) {
        g2.setColor( btn.locFld4.locFieldColor );
        g2.fillOval( 0, height - height / 4, width / 4, height / 4 );
        if( btn.locFld4.locStatusMsg.length() > 0 ) {
          g2.setColor( btn.locFld4.locMsgColor );
          g2.setFont( btn.locMsgFont );
          fm = g2.getFontMetrics( btn.locMsgFont );
          g2.drawString( btn.locFld4.locStatusMsg, width / 8 - fm.stringWidth( btn.locFld4.locStatusMsg ) / 2, height
              - height / 8 + fm.getAscent() / 2 );
        }
      }
      g2.dispose();
    }

    @Override
    public Insets getBorderInsets( Component c ) {
      // The same shared Insets instance is returned for every button, leaving a 10 pixel margin on
      // each side.
      return INSETS;
    }

    @Override
    public boolean isBorderOpaque() {
      return false;
    }

    @Override
    public void paintBorder( Component c, Graphics g, int x, int y, int width, int height ) {
      JComponent com = (c instanceof JComponent ? (JComponent)c : null);
      if( g instanceof Graphics2D ) {
        Graphics2D g2 = (Graphics2D)g;
        // Translating makes the corner coordinates in doPaint relative to the border's own origin;
        // the reverse translate restores the caller's origin.
        g2.translate( x, y );
        doPaint( g2, com, width, height );
        g2.translate( -x, -y );
      } else {
        BufferedImage img = new BufferedImage( IMG_SIZE, IMG_SIZE, BufferedImage.TYPE_INT_ARGB );
        Graphics2D g2 = (Graphics2D)img.getGraphics();
        doPaint( g2, com, width, height );
        g2.dispose();
      }
    }
  }

  private class TInfoButtonUI extends MetalButtonUI {

    /**
     * Fills the whole component with the button's own colour rather than its background property,
     * and then lets the inherited paint draw the content.
     */
    public void update( Graphics aGraphics, JComponent aComponent ) {
      Dimension aSize;
      aSize = aComponent.getSize();
      aGraphics.setColor( ((JStatusInfoButton)aComponent).locButtonColor );
      aGraphics.fillRect( 0, 0, aSize.width, aSize.height );
      paint( aGraphics, aComponent );
    }

    /**
     * Paints the pressed colour only when the content area is filled, so buttons set to not fill
     * their content show no pressed colour.
     */
    protected void paintButtonPressed( Graphics aGraphics, AbstractButton aButton ) {
      Dimension aSize;
      if( aButton.isContentAreaFilled() ) {
        aSize = aButton.getSize();
        aGraphics.setColor( ((JStatusInfoButton)aButton).locPressedColor );
        aGraphics.fillRect( 0, 0, aSize.width, aSize.height );
      }
    }

    /**
     * In the inherited signature, the three rectangles are the view, text and icon areas. The
     * focus box surrounds the icon when there is no text, the text when there is no icon, or the
     * union of both. With neither, it stays an empty rectangle at the origin.
     */
    protected void paintFocus( Graphics aGraphics, AbstractButton aButton, Rectangle aRect1, Rectangle aRect2,
        Rectangle aRect3 ) {
      Rectangle aRect = new Rectangle();
      String aText = aButton.getText();
      boolean aI = aButton.getIcon() != null;
      if( (aText == null) || aText.equals( "" ) ) {
        if( aI ) {
          aRect.setBounds( aRect3 );
        }
      } else {
        if( !aI ) {
          aRect.setBounds( aRect2 );
        } else {
          aRect.setBounds( aRect3.union( aRect2 ) );
        }
      }
      aGraphics.setColor( getFocusColor() );
      // Draws one pixel outside the chosen rectangle, so the focus line does not cover the
      // content.
      aGraphics.drawRect( aRect.x - 1, aRect.y - 1, aRect.width + 1, aRect.height + 1 );
    }

    protected void paintText( Graphics aGraphics, JComponent aComponent, Rectangle aRect, String aString ) {
      AbstractButton aButton = (AbstractButton)aComponent;
      ButtonModel aModel = aButton.getModel();
      // Draws the text at the top of the given rectangle plus the font ascent, which gives the
      // baseline. The mnemonic character is underlined, and the text is grey when the button is
      // disabled.
      FontMetrics aMetrics = SwingUtilities2.getFontMetrics( aComponent, aGraphics );
      int aMnemonicIndex = aButton.getDisplayedMnemonicIndex();
      if( aModel.isEnabled() ) {
        aGraphics.setColor( aButton.getForeground() );
      } else {
        aGraphics.setColor( getDisabledTextColor() );
      }

      SwingUtilities2.drawStringUnderlineCharAt( aComponent, aGraphics, aString, aMnemonicIndex, aRect.x, aRect.y
          + aMetrics.getAscent() );
    }
  }

  /**
   * State for one corner; it starts inactive, with white circle and text colours and no text.
   */
  private class TLocStatusInfoField {

    private boolean locFieldActive = false;
    private Color locFieldColor = Color.white;
    private String locStatusMsg = "";
    private Color locMsgColor = Color.white;
  }

  private Font locMsgFont = null;
  private TLocStatusInfoField locFld1 = new TLocStatusInfoField();
  private TLocStatusInfoField locFld2 = new TLocStatusInfoField();
  private TLocStatusInfoField locFld3 = new TLocStatusInfoField();
  private TLocStatusInfoField locFld4 = new TLocStatusInfoField();
  private Color locButtonColor = new Color( 49, 186, 71 );
  private Color locPressedColor = new Color( 21, 255, 60 );
  private String locOrgText = "";
  private boolean locIsTextAsHtml = false;

  public JStatusInfoButton() {
    super();
    init();
  }

  public JStatusInfoButton( String text ) {
    super( text );
    // The field initialisers run after super returns, which resets locOrgText to empty even though
    // the super constructor already called setText. It is therefore stored again here.
    locOrgText = text;
    init();
  }

  public JStatusInfoButton( String text, Icon icon ) {
    super( text, icon );
    locOrgText = text;
    init();
  }

  public JStatusInfoButton( Action a ) {
    super( a );
    init();
  }

  public JStatusInfoButton( Icon icon ) {
    super( icon );
    init();
  }

  private void init() {
    this.setBorder( new TInfoBorder() );
    locMsgFont = new Font( "Arial", Font.BOLD, 12 );
  }

  /**
   * Switches wrapping of the button's text into HTML.
   * @param is <code>true</code> to wrap the text into HTML
   */
  void setTextAsHtml( boolean is ) {
    // Applies the stored text again so the new wrapping takes effect at once.
    locIsTextAsHtml = is;
    setText( locOrgText );
  }

  /**
   * To enable HTML tags in button's text. But you have to call this method: setTextAsHtml( true).
   * @see javax.swing.AbstractButton#setText(java.lang.String)
   */
  @Override
  public void setText( String aText ) {
    // The unwrapped text is kept so that switching HTML wrapping later can rebuild the label. The
    // grey shade is chosen from the enabled state at the time of this call, and is not updated
    // when that state changes later.
    locOrgText = aText;
    if( locIsTextAsHtml ) {
      super.setText( "<HTML><p align=\"center\">" + (this.isEnabled() ? "<font color=\"#303030\"> " : "<font color=\"#A0A0A0\"> ")
          + aText );
    } else {
      super.setText( aText );
    }
  }

  /**
   * Hides the given corner field.
   * @param fieldNo field number
   */
  public void deactivateField( int fieldNo ) {
    // Numbers outside 1 to 4 are ignored. Numbering: 1 top-left, 2 top-right, 3 bottom-right, 4
    // bottom-left.
    switch( fieldNo ) {
    case 1:
      locFld1.locFieldActive = false;
      break;
    case 2:
      locFld2.locFieldActive = false;
      break;
    case 3:
      locFld3.locFieldActive = false;
      break;
    case 4:
      locFld4.locFieldActive = false;
      break;
    default:
      break;
    }
  }

  /**
   * Values are stored as given, with the same 1 to 4 numbering, and other numbers are ignored. The
   * text must be non-null for painting to succeed.
   */
  public void activateField( int fieldNo, Color aFieldColor, String aFieldText, Color aTextColor ) {
    switch( fieldNo ) {
    case 1:
      locFld1.locFieldActive = true;
      locFld1.locFieldColor = aFieldColor;
      locFld1.locStatusMsg = aFieldText;
      locFld1.locMsgColor = aTextColor;
      break;
    case 2:
      locFld2.locFieldActive = true;
      locFld2.locFieldColor = aFieldColor;
      locFld2.locStatusMsg = aFieldText;
      locFld2.locMsgColor = aTextColor;
      break;
    case 3:
      locFld3.locFieldActive = true;
      locFld3.locFieldColor = aFieldColor;
      locFld3.locStatusMsg = aFieldText;
      locFld3.locMsgColor = aTextColor;
      break;
    case 4:
      locFld4.locFieldActive = true;
      locFld4.locFieldColor = aFieldColor;
      locFld4.locStatusMsg = aFieldText;
      locFld4.locMsgColor = aTextColor;
      break;
    default:
      break;
    }
  }

  public void setColor( Color aColor ) {
    locButtonColor = aColor;
  }

  public void setPressedColor( Color aColor ) {
    locPressedColor = aColor;
  }

  @Override
  public void setUI( ButtonUI ui ) {
    // Ignores the given UI and always installs a new custom one, so that a look-and-feel update,
    // including the first one done by the JButton constructor, keeps this painting.
    super.setUI( new TInfoButtonUI() );
  }
}
