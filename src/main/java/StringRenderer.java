/*
 * Draws a cell exactly as NumberRenderer does, then left-aligns it; setting the alignment after
 * super overrides the alignment that NumberRenderer chose.
 */
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;

// NumberRenderer's padding, but left-aligned.
class StringRenderer extends NumberRenderer
{
	public Component getTableCellRendererComponent(JTable table,
		Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setHorizontalAlignment(SwingConstants.LEFT);
		return this;
	}
}
