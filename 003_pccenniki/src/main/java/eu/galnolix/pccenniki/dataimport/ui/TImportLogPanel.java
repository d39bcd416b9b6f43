/*
 * Declares an empty Panel subtype with no behaviour of its own.
 */
package eu.galnolix.pccenniki.dataimport.ui;

import com.vaadin.ui.Panel;

public class TImportLogPanel extends Panel {
  private static final long serialVersionUID = 1L;

}
