// Stand-in for org.dyno.visual.swing.layouts.Constraints (VisualSwing layout, not served by Maven
// Central): the horizontal and vertical placement of one component in a GroupLayout container.
package org.dyno.visual.swing.layouts;

public class Constraints {

    final Alignment horizontal;
    final Alignment vertical;

    public Constraints(Alignment horizontal, Alignment vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }
}
