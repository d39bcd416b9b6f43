/*
 * Colour and button look settings for the applet UI. They cover the panel background, tabbed pane
 * colours, a BasicButtonUI plus button colours for the normal and selected states, and a flag for
 * the Web look and feel.
 */
package pl.com.galnolix.appbasegui;

import java.awt.Color;

import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Interfejs parametrów odpowiedzialnych za wygląd apletu.
 *
 */
public interface ILookAndFeelColors {

    public Color getBackPanelColor();

    // kolory dla tabbed pane

    public Color getTabbedPaneBg();

    public Color getTabbedPaneSelectedTopBg();

    public Color getTabbedPaneSelectedBottomBg();

    public Color getTabbedPaneTabBorder();

    public Color getTabbedPaneContentBorder();

    // przciski

    public BasicButtonUI getButtonUI();

    public Color getButtonBottomBgColor();

    public Color getButtonTopBgColor();

    public Color getButtonTopSelectedBgColor();

    public Color getButtonBottomSelectedBgColor();

    public Color getButtonTextColor();

    public Color getButtonDescColor();

    public Color getButtonShineColor();

    public boolean isWebLaF();
}
