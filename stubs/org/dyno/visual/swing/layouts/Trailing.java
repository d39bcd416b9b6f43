// Stand-in for org.dyno.visual.swing.layouts.Trailing (VisualSwing layout, not served by Maven
// Central): a component kept at a fixed distance from the right or bottom edge of its container.
package org.dyno.visual.swing.layouts;

public class Trailing extends Alignment {

    /** At the given distance from the far edge, in the component's own preferred size. */
    public Trailing(int trailing, int minGap, int prefGap) {
        super(trailing, -1, minGap, prefGap);
    }

    /** At the given distance from the far edge, in the given size. */
    public Trailing(int trailing, int size, int minGap, int prefGap) {
        super(trailing, size, minGap, prefGap);
    }

    @Override
    int[] place(int containerLength, int componentSize) {
        int length = size(componentSize);
        return new int[] { containerLength - offset - length, length };
    }

    @Override
    int extent(int componentSize, boolean preferred) {
        return offset + size(componentSize) + (preferred ? prefGap : minGap);
    }
}
