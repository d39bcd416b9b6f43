// Stand-in for the VisualSwing layout package org.dyno.visual.swing.layouts (not served by Maven
// Central): the common part of the Leading, Trailing and Bilateral placements of one axis.
package org.dyno.visual.swing.layouts;

public abstract class Alignment {

    /** Offset from the leading (left/top) edge, or from the trailing edge for Trailing. */
    protected final int offset;
    /** Fixed size of the component on this axis, or -1 to use the component's own size. */
    protected final int size;
    /** Gaps kept to the far edge when the container's minimum and preferred sizes are worked out. */
    protected final int minGap;
    protected final int prefGap;

    protected Alignment(int offset, int size, int minGap, int prefGap) {
        this.offset = offset;
        this.size = size;
        this.minGap = minGap;
        this.prefGap = prefGap;
    }

    protected int size(int componentSize) {
        return size >= 0 ? size : componentSize;
    }

    /** Returns {position, length} of the component on this axis of a container of the given length. */
    abstract int[] place(int containerLength, int componentSize);

    /** Length of the container that this placement needs. */
    abstract int extent(int componentSize, boolean preferred);
}
