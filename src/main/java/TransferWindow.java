/*
 * Builds the file-transfer tab: a panel with a downloads table stacked above an uploads table and
 * a "Clear Inactive" button below them. create() builds the single instance, stores it in the
 * static transferWindow and adds it as a tab. Upload reaches the uploads model through that static
 * and getModel(1). Each table row holds file name, size, nick, status, percent and speed, and file
 * name and nick at indexes 0 and 2 identify the transfer. The button drops rows whose status shows
 * the transfer is neither starting nor running, and each table's popup offers Abort, which acts on
 * selected download rows.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TransferWindow extends JPanel implements Constants, ActionListener {
	
	public TransferTable downloadTable;
	public TransferTable uploadTable;
	private static JButton clearButton;
	public static TransferWindow transferWindow;

	public TransferWindow() {
		super();
		downloadTable = new TransferTable("Downloads");
		uploadTable = new TransferTable("Uploads");
		JPanel dup = new JPanel();
		dup.setLayout(new GridLayout(0,1));
		dup.add(downloadTable);
		dup.add(uploadTable);
		clearButton = new JButton("Clear Inactive");
		clearButton.addActionListener(this);
		JPanel tp = new JPanel();
		tp.setLayout(new FlowLayout(FlowLayout.LEFT));
		tp.add(clearButton);
		setLayout(new BorderLayout());
		// Small top margin only:
		setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
		add(dup, BorderLayout.CENTER);
		add(tp, BorderLayout.SOUTH);
	}
	
	/**
	 * Removes inactive rows from both tables, using file name (column 0) and nick (column 2). A
	 * row stays while column 3 is exactly "Initiating", or "Downloading" for downloads and
	 * "Uploading" for uploads. Any other status, an empty one included, is removed.
	 */
	public void actionPerformed(ActionEvent e) {
		MyTableModel model = getModel(0);
		int size = model.data.size();
		for(int i=0; i < size; i++) {
			Vector row = (Vector)model.data.get(i);
			String status = (String)row.get(3);
			if(!status.matches("Initiating") && !status.matches("Downloading")) {
				Download.removeDownload((String)row.get(0), (String)row.get(2));
				// Stepping i and size back assumes the remove call deleted row i, so the next row
				// has moved into index i and the table is one row shorter.
				size--;
				i--;
			}
		}
		model = getModel(1);
		for(int i=0; i < model.data.size(); i++) {
			Vector row = (Vector)model.data.get(i);
			String status = (String)row.get(3);
			if(!status.matches("Initiating") && !status.matches("Uploading")) {
				Upload.removeUpload((String)row.get(0), (String)row.get(2));
				// Same step back as above, but here the loop bound is re-read from the model on
				// every pass.
				i--;
			}
		}
	}
	
	/**
	 * 0 selects the downloads model; any other value selects the uploads model.
	 */
	public MyTableModel getModel(int ul) {
		if(ul == 0) {
			return downloadTable.tableModel;
		}
		else {
			return uploadTable.tableModel;
		}
	}
	
	public static class TransferTable extends JPanel implements ActionListener {

		private int tableType;
		public JTable table;
		public MyTableModel tableModel;
		public JPopupMenu popup;
		public FileRenderer fileRenderer;

		public TransferTable(String tableType) {
			// 0 marks a downloads table. Only the exact title "Uploads" switches it to 1, and only
			// type 0 acts on Abort.
			this.tableType = 0;
			String colNames[] = { "File Name", "Size", "Nick", "Status", "%", "Kb/sec" };
			String title = tableType;
			if(tableType.equals("Uploads")) {
				this.tableType = 1;
			}
			tableModel = new MyTableModel(colNames);
			// Custom renderer for the file name column:
			fileRenderer = new FileRenderer();
			// Column 0 always gets the file renderer; the other columns fall back to the per-class
			// defaults set just below.
			table = new JTable(tableModel) {
				public TableCellRenderer getCellRenderer(int row, int column) {
					if( column == 0 ) {
						return fileRenderer;
					}
					else {
						return super.getCellRenderer(row,column);
					}
				}
			};	
			table.setDefaultRenderer(String.class, new StringRenderer());
			table.setDefaultRenderer(Number.class, new NumberRenderer());
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// One preferred width per column, in the same order as colNames. Auto-resize is off,
			// so these widths hold and the scroll pane scrolls sideways when the table is wider.
			int w[] = { 400, 85, 18*6, 130, 35, 60 };
			for(int i=0; i < w.length; i++) {
				table.getColumnModel().getColumn(i).setPreferredWidth(w[i]);
			}
			JScrollPane scrollPane = new JScrollPane(table);		
			setLayout(new BorderLayout());
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
			add(scrollPane, BorderLayout.CENTER);
			popup = new JPopupMenu();
			JMenuItem item = new JMenuItem("Abort");
			item.setActionCommand(Integer.toString(0));
			item.addActionListener(this);
			popup.add(item);		
			PopupListener popupListener = new PopupListener(this); 
			table.addMouseListener(popupListener);
		}
		
		static class PopupListener extends MouseAdapter {
			private final TransferTable transferTable;

			PopupListener(TransferTable transferTable) {
				this.transferTable = transferTable;
			}
			
			/**
			 * Both press and release are checked because the platform decides which of them is the
			 * popup trigger.
			 */
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}
			private void maybeShowPopup(MouseEvent e) {
				if(e.isPopupTrigger()) {
					transferTable.popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
		
		/**
		 * Aborts each selected download by looking up the transfer registered under "file:nick" in
		 * Globals.downloads. With nothing selected it returns at once.
		 */
		public void actionPerformed(ActionEvent e) {
			int[] rows = table.getSelectedRows();
			if(rows.length == 0) {
				return;
			}
			Vector vec;
			for(int i=0; i < rows.length; i++) {
				vec = (Vector)tableModel.data.get(rows[i]);
				if(tableType == 0) {
					Download.abortDl((Download)Globals.downloads.get(vec.get(0) + ":" + vec.get(2)), true, "");
				}
			}
		}

		public MyTableModel getTableModel() {
			return tableModel;
		}		
		
	}
	
	public static void create() {
		transferWindow = new TransferWindow();
		JavaNap.tabbedPane.addTab("File Transfer", transferWindow);
	}

}
