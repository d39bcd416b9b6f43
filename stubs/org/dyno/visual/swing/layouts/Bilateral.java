// Stand-in for org.dyno.visual.swing.layouts.Bilateral (VisualSwing layout, not served by Maven
// Central): a component stretched between fixed offsets from both edges of its container.
package org.dyno.visual.swing.layouts;

public class Bilateral extends Alignment {

    private final int trailing;
    private final int minSize;

    /** Between the two offsets, never smaller than minSize. */
    public Bilateral(int leading, int trailing, int minSize) {
        this(leading, trailing, minSize, -1);
    }

    /** Between the two offsets, never smaller than minSize; prefSize is the wished length. */
    public Bilateral(int leading, int trailing, int minSize, int prefSize) {
        super(leading, prefSize, 0, 0);
        this.trailing = trailing;
        this.minSize = minSize;
    }

    @Override
    int[] place(int containerLength, int componentSize) {
        return new int[] { offset, Math.max(minSize, containerLength - offset - trailing) };
    }

    @Override
    int extent(int componentSize, boolean preferred) {
        return offset + (preferred ? Math.max(minSize, size(componentSize)) : minSize) + trailing;
    }
}
