/*
 * Defines shared Tahoma font constants that the panels here apply to their labels, buttons and
 * fields.
 */
package pl.com.galnolix.mplatform.ui;

import java.awt.Font;

class TMPlatformFont {
  static final public Font fnTahoma12 = new Font("Tahoma", Font.PLAIN, 12);
  static final public Font fnTahoma12Bold = new Font("Tahoma", Font.BOLD, 12);
  static final public Font fnTahoma14 = new Font("Tahoma", Font.PLAIN, 14);
}
