import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableRowSorter;

/* sorts a file table when a column header is clicked, and reads a row as the user sees it */

class TableSorter extends TableRowSorter<MyTableModel>
{
	public TableSorter(MyTableModel model)
	{
		super(model);
	}

	/* row is a view row, as selected in the sorted table */
	public Object getValueAt(int row, int col)
	{
		return getModel().getValueAt(convertRowIndexToModel(row), col);
	}

	/* the table that shows the sorted model, file names without their path; a double-click on a
	 * row clicks the download button */
	public JTable createTable(final JButton download)
	{
		JTable table = new JTable(getModel());
		table.setRowSorter(this);
		table.setFont(Globals.listFont);
		table.getColumnModel().getColumn(0).setCellRenderer(new FileRenderer());
		table.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
						download.doClick();
				}
			});
		return table;
	}
}
