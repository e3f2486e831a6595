import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class StringRenderer extends DefaultTableCellRenderer implements TableCellRenderer
{
	public StringRenderer() { }

	public Component getTableCellRendererComponent(JTable table,
		Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Same padding as NumberRenderer, but left-aligned.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		setHorizontalAlignment(SwingConstants.LEFT);
		return this;
	}
}
