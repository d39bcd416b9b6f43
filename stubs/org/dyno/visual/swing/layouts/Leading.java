// Stand-in for org.dyno.visual.swing.layouts.Leading (VisualSwing layout, not served by Maven
// Central): a component placed at a fixed offset from the left or top edge of its container.
package org.dyno.visual.swing.layouts;

public class Leading extends Alignment {

    /** At the given offset, in the component's own preferred size. */
    public Leading(int leading, int minGap, int prefGap) {
        super(leading, -1, minGap, prefGap);
    }

    /** At the given offset, in the given size. */
    public Leading(int leading, int size, int minGap, int prefGap) {
        super(leading, size, minGap, prefGap);
    }

    @Override
    int[] place(int containerLength, int componentSize) {
        return new int[] { offset, size(componentSize) };
    }

    @Override
    int extent(int componentSize, boolean preferred) {
        return offset + size(componentSize) + (preferred ? prefGap : minGap);
    }
}
