// Stand-in for org.dyno.visual.swing.layouts.GroupLayout (VisualSwing layout, not served by Maven
// Central): a layout manager that places each component by its Constraints, that is by offsets
// from the leading and/or trailing edges of the container on each axis.
package org.dyno.visual.swing.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.LinkedHashMap;
import java.util.Map;

public class GroupLayout implements LayoutManager2 {

    private final Map<Component, Constraints> constraints = new LinkedHashMap<Component, Constraints>();

    @Override
    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint instanceof Constraints) {
            constraints.put(comp, (Constraints) constraint);
        } else if (constraint == null) {
            // Added without a placement: kept at the top left corner in its preferred size.
            constraints.put(comp, new Constraints(new Leading(0, 0, 0), new Leading(0, 0, 0)));
        } else {
            throw new IllegalArgumentException("Constraints expected: " + constraint);
        }
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int width = parent.getWidth() - in.left - in.right;
            int height = parent.getHeight() - in.top - in.bottom;
            for (Component c : parent.getComponents()) {
                Constraints cs = constraints.get(c);
                if (cs == null || !c.isVisible()) {
                    continue;
                }
                Dimension pref = c.getPreferredSize();
                int[] h = cs.horizontal.place(width, pref.width);
                int[] v = cs.vertical.place(height, pref.height);
                c.setBounds(in.left + h[0], in.top + v[0], h[1], v[1]);
            }
        }
    }

    private Dimension size(Container parent, boolean preferred) {
        synchronized (parent.getTreeLock()) {
            int width = 0;
            int height = 0;
            for (Component c : parent.getComponents()) {
                Constraints cs = constraints.get(c);
                if (cs == null || !c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width = Math.max(width, cs.horizontal.extent(d.width, preferred));
                height = Math.max(height, cs.vertical.extent(d.height, preferred));
            }
            Insets in = parent.getInsets();
            return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    @Override
    public void invalidateLayout(Container target) {
    }
}
