/*
 * Draws a table cell by letting DefaultTableCellRenderer apply the usual selection and focus
 * styling, then replacing the text with Util.getFileTail of the value and adding 4-pixel padding
 * on every side.
 */
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

// Renders file names without their path
class FileRenderer extends DefaultTableCellRenderer implements TableCellRenderer
{
  public FileRenderer() { }

  public Component getTableCellRendererComponent
  (
    JTable table, Object value, boolean sel, boolean focused, int row, int col
  )
  {
	// Must run first: the base call sets text and border, which setBorder and setValue below then
	// override. The value is cast to String, so the column must hold strings.
	super.getTableCellRendererComponent
	  (table, value, sel, focused, row, col);

	// Set internal border
	setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

	// Strip to filename only
	setValue(Util.getFileTail((String)value));

	return this;
  }
}
