/*
 * Draws a one-dimensional barcode on a Swing panel. The constructor encodes the text through
 * TBarcode1D and sizes the panel from its stripe count. paint fills the background, then draws
 * every stripe whose value is 1 in the foreground colour, each as a block of vertical lines
 * multiplier pixels wide. If requested, it then draws each footer text in a strip below the bars.
 */
package pl.com.galnolix.bcdencode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

class TBcdComponent extends JPanel
{
	private static final long serialVersionUID = 1L;

	/*FIELDS.
	 *
	 */
  private TBarcode1D            locBcd          = null;
  private int  				          locHeight 			= 0;
  private boolean		            locShowFooter		= false;
  private int 			            locMult 				= 1;
  private Color					        locFgr				  = null;
  private Color 				        locBgr 				= null;
  
  /*CONSTRUCTOR.
   * 
   */
  TBcdComponent(TBarcodeDef.Barcode1DType type, String code, int height, int multiplier, boolean showFooter, Color foregroundColor, Color backgroundColor) throws Exception
  {
    super();
    
    this.locBcd         = new TBarcode1D(type, code);
    this.locHeight      = height;
    this.locShowFooter  = showFooter;
    this.locMult        = multiplier;
    this.locFgr         = foregroundColor;
    this.locBgr         = backgroundColor;

    // Width is 10 px margin + multiplier px per stripe + 10 px margin, and height adds 20 px, or
    // 40 with a footer; e.g. 100 stripes at multiplier 2 give 220 px.
    super.setPreferredSize(new Dimension(this.locMult * this.locBcd.getStripesCount() + 20, this.locHeight + (this.locShowFooter?40:20)));
    super.setSize(new Dimension(this.locMult * this.locBcd.getStripesCount() + 20, this.locHeight + (this.locShowFooter?40:20)));    
  }
  
  /*PUBLIC.
   * 
   */
  public void paint(Graphics  g)
  {
    super.paint(g);

    try
    {
      /*Paint background.
       * 
       */
      g.setColor(this.locBgr);
      g.fillRect(0, 0, super.getWidth(), super.getHeight());
      g.setColor(this.locFgr);
      
      /*Paint stripes.
       *
       */
      for (int i = 0; i < this.locBcd.getStripesCount(); ++i)
        if (this.locBcd.getStripe(i) == 1)
          for (int p = 0; p < this.locMult; ++p)
            g.drawLine(10 + i * this.locMult + p, 10, 10 + i * this.locMult + p, this.locHeight + 10);

      
      /*Footers.
       *
       */
      if (this.locShowFooter)
      {
        /*Prepare paint code.
         *
         */
        Font  font = new Font("Arial", Font.PLAIN, 14);

        g.setFont(font);

        FontMetrics fm = g.getFontMetrics(font);

        for (int i = 0; i < this.locBcd.getFooterCount(); ++i)
        {
          int         x       = 0;
          TBarcodeDef.Footer  footer  = this.locBcd.getFooter(i);   
   
          // A stop of 0 right-aligns the text to end one pixel before x 10, left of the bars;
          // otherwise it is centred over columns start to stop, e.g. mult 2, start 3, stop 45,
          // text 40 px wide gives x=(90-6-40)/2+6=28.
          if (footer.stop == 0)
            x = -1 * (fm.stringWidth(footer.text) + 1);
          else
            x = (this.locMult * footer.stop - this.locMult * footer.start - fm.stringWidth(footer.text)) / 2 + this.locMult * footer.start;
 
          // Baseline sits one font height below the bottom of the bars.
          g.drawString(footer.text, 10 + x, this.locHeight + 10 + + fm.getHeight());
        }
      }
    }
    catch (Exception e)
    {
    	// paint cannot throw checked exceptions, so failures from getStripe or getFooter are only
    	// printed and the rest of the painting is skipped.
    	e.printStackTrace();
    }
  }
}
