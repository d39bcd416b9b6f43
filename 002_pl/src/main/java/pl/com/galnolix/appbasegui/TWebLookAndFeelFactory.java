/*
 * Pushes colors from an ILookAndFeelColors into the static style fields of the WebLaF tabbed-pane
 * and button styles, and sets a few fixed button options. The fields are static, so one init call
 * changes the look for the whole application rather than for a single component.
 */
package pl.com.galnolix.appbasegui;

import com.alee.laf.button.WebButtonStyle;
import com.alee.laf.tabbedpane.WebTabbedPaneStyle;

public class TWebLookAndFeelFactory {
  public static void init( ILookAndFeelColors colors )throws Exception {
    try{
      WebTabbedPaneStyle.topBg = colors.getTabbedPaneBg();
      WebTabbedPaneStyle.bottomBg = colors.getTabbedPaneBg();
      WebTabbedPaneStyle.backgroundColor = colors.getTabbedPaneBg();
      WebTabbedPaneStyle.selectedTopBg = colors.getTabbedPaneSelectedTopBg();
      WebTabbedPaneStyle.selectedBottomBg = colors.getTabbedPaneSelectedBottomBg();
      WebTabbedPaneStyle.tabBorderColor = colors.getTabbedPaneTabBorder();
      WebTabbedPaneStyle.contentBorderColor = colors.getTabbedPaneContentBorder();
      
      WebButtonStyle.bottomBgColor = colors.getButtonBottomBgColor();
      WebButtonStyle.topBgColor = colors.getButtonTopBgColor();
      WebButtonStyle.topSelectedBgColor = colors.getButtonTopSelectedBgColor();
      WebButtonStyle.bottomSelectedBgColor = colors.getButtonBottomSelectedBgColor();
      
      WebButtonStyle.rolloverShine = true;
      WebButtonStyle.animate = false;
      WebButtonStyle.round = 8;
      WebButtonStyle.shineColor = colors.getButtonShineColor();
    }catch( Throwable e ) {
      throw new Exception( e.getMessage(), e );
    };
  };
  
}
