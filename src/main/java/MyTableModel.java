import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/* TableModel backed by a Vector of row Vectors */

class MyTableModel extends AbstractTableModel
{
	public Vector data = new Vector();
	String[] columnNames;

	public MyTableModel(String[] columnNames)
	{
		this.columnNames = columnNames;
	}

	/**
	 * Copies data_row into a new Vector, so later changes to the caller's array do not reach the
	 * table. index must be 0..size(), or Vector.add throws.
	 */
	private void doAddRow(final int index, final Object[] data_row, boolean update_view)
	{
		Vector v = new Vector();
		for (int i=0; i<data_row.length; i++)
			v.addElement(data_row[i]);
		data.add(index, v);

		if (update_view)
			fireTableRowsInserted(index, index);
	}

	/* can be called from any thread; updates view immediately */
	public void addRow(final int index, final Object[] data_row)
	{
		// Off the event thread the insert is only queued, so the row may not exist yet when this
		// returns.
		if (SwingUtilities.isEventDispatchThread())
			doAddRow(index, data_row, true);
		else
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						doAddRow(index, data_row, true);
					}
				}
			);
	}

	/* must only be called from the swing event thread! view won't know about the new row */
	public void addRowNoUpdate(final int index, final Object[] data_row)
	{
		doAddRow(index, data_row, false);
	}

	private void doDeleteRow(final int index)
	{
		data.remove(index);
		fireTableRowsDeleted(index, index);
	}

	/* can be called from any thread */
	public void deleteRow(final int index)
	{
		if (SwingUtilities.isEventDispatchThread())
			doDeleteRow(index);
		else
		{
			Runnable doit = new Runnable()
				{
					public void run()
					{
						doDeleteRow(index);
					}
				};

			try {
				// invokeAndWait blocks, so unlike addRow the row is gone once this returns
				// normally.
				SwingUtilities.invokeAndWait(doit);
			}
			catch (Exception e) { }
		}
	}

	public void clear()
	{
		int i = data.size();
		data.clear();
		// The event covers every old row, e.g. 5 rows gives 0..4.
		fireTableRowsDeleted(0, i-1);
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public int getRowCount()
	{
		return data.size();
	}

	public Object getValueAt(int row, int col)
	{
		Vector v = (Vector)data.get(row);
		return v.get(col);
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}

	/* returns the type of the column at the given index, taken from the
	 * object in the first row */
	public Class getColumnClass(int col)
	{
		// Needs non-null values in row 0. An empty table, which a sorter asks too, has plain
		// Object columns.
		if (data.size() == 0)
			return Object.class;
		return getValueAt(0, col).getClass();
	}

	/* must only be called from the swing event thread; replaces all rows with copies of rows */
	public void setRows(Vector rows)
	{
		data.clear();
		for (int i=0; i<rows.size(); i++)
			doAddRow(i, (Object[])rows.get(i), false);
		fireTableDataChanged();
	}

	private void doSetValueAt(Object value, int row, int col)
	{
		Vector v = (Vector)data.get(row);
		v.set(col, value);
		fireTableCellUpdated(row, col);
	}

	/* can be called from any thread */
	public void setValueAt(final Object value, final int row, final int col)
	{
		if (SwingUtilities.isEventDispatchThread())
			doSetValueAt(value, row, col);
		else
			SwingUtilities.invokeLater(
				new Runnable()
				{
					public void run()
					{
						doSetValueAt(value, row, col);
					}
				}
			);
	}

}
