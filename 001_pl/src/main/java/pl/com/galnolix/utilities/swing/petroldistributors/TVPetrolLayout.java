/*
 * A flow layout: visible children are placed left to right at their preferred size with a 4-pixel
 * gap, and a new row starts when the next child would reach the right inset. The row width comes
 * from the parent, then from its own parent, then 1024. The container's size is read back from the
 * bounds already set on the children, so preferredLayoutSize lays them out first if nothing has
 * been placed yet.
 */
package pl.com.galnolix.utilities.swing.petroldistributors;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

class TVPetrolLayout implements LayoutManager {

    private static final int GAP = 4;

    /**
     * No per-component constraints are kept; each layout simply walks the parent's current
     * children.
     */
    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        int start_x = insets.left;
        int start_y = insets.top;
        int count = parent.getComponentCount();
        int maxWidth = parent.getWidth();
        // Before the container is sized, its width is 0, so the enclosing container's width or
        // 1024 is used for wrapping instead.
        if (maxWidth == 0 && parent.getParent() != null) {
            maxWidth = parent.getParent().getWidth();
        }
        if (maxWidth == 0) {
            maxWidth = 1024;
        }
        int x = start_x;
        int y = start_y;
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            Component component = parent.getComponent(i);
            if (!component.isVisible()) {
                continue;
            }
            // Wraps when the next component would reach the right inset. The new row starts below
            // the tallest component of the previous row.
            if (x + component.getPreferredSize().width + insets.right >= maxWidth) {
                y = y + rowHeight + GAP;
                x = start_x;
                rowHeight = 0;
            }
            component.setBounds(x, y, component.getPreferredSize().width, component.getPreferredSize().height);
            x += component.getWidth() + GAP;
            rowHeight = Math.max(rowHeight, component.getPreferredSize().height);
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return calculateContainerSize(parent);
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // A zero height while children exist means nothing has been placed yet, so a layout pass
        // runs before the size is measured.
        if (calculateContainerSize(parent).height == 0 && parent.getComponentCount() != 0) {
            this.layoutContainer(parent);
            calculateContainerSize(parent);
        }
        return (calculateContainerSize(parent));
    }

    /**
     * The bottom-right corner over all children, invisible ones included, plus the right and
     * bottom insets. Left and top insets are already part of the children's positions.
     */
    private Dimension calculateContainerSize(Container parent) {
        Point br = new Point(0, 0);
        for (Component comp : parent.getComponents()) {
            int xx = comp.getBounds().x + comp.getBounds().width;
            if (xx > br.x) {
                br.x = xx;
            }
            int yy = comp.getBounds().y + comp.getBounds().height;
            if (yy > br.y) {
                br.y = yy;
            }

        }
        return new Dimension(br.x + parent.getInsets().right, br.y + parent.getInsets().bottom);
    }
}
