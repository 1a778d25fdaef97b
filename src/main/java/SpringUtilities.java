import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layout helper for containers that use SpringLayout.
 */
public class SpringUtilities {

    /**
     * Lays out the children of parent as rows x cols cells, each column as wide
     * as its widest cell and each row as tall as its tallest, starting at
     * (initialX, initialY) with xPad and yPad between them, and makes parent
     * as large as the grid.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
                                       int initialX, int initialY,
                                       int xPad, int yPad) {
        // The parent must use SpringLayout, else ClassCastException. It must hold at least rows ×
        // cols children, taken row by row.
        SpringLayout layout = (SpringLayout) parent.getLayout();
        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++) {
                // Width starts at 0, so an empty column is 0 wide.
                width = Spring.max(width, cell(layout, parent, r * cols + c).getWidth());
            }
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cons = cell(layout, parent, r * cols + c);
                cons.setX(x);
                cons.setWidth(width);
            }
            // Example: widths 50 and 120 with initialX 6 and xPad 6 put the columns at 6 and 62
            // and leave x at 188, which includes a trailing pad.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }
        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++) {
                height = Spring.max(height, cell(layout, parent, r * cols + c).getHeight());
            }
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cons = cell(layout, parent, r * cols + c);
                cons.setY(y);
                cons.setHeight(height);
            }
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }
        SpringLayout.Constraints parentCons = layout.getConstraints(parent);
        // Tying EAST and SOUTH to the totals makes the parent's preferred size cover the whole
        // grid.
        parentCons.setConstraint(SpringLayout.EAST, x);
        parentCons.setConstraint(SpringLayout.SOUTH, y);
    }

    private static SpringLayout.Constraints cell(SpringLayout layout, Container parent, int index) {
        // Cell (r, c) is child r × cols + c.
        Component c = parent.getComponent(index);
        return layout.getConstraints(c);
    }
}
