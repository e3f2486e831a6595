/*
 * Renders table cells right-aligned with a four-pixel empty border on every side, reusing the
 * default renderer for text and colours.
 */
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class NumberRenderer extends DefaultTableCellRenderer implements TableCellRenderer
{
	public NumberRenderer() { }

	public Component getTableCellRendererComponent(JTable table,
		Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Runs first so the border and alignment set afterwards replace the defaults it applies.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		setHorizontalAlignment(SwingConstants.RIGHT);
		return this;
	}
}
