/*
 * Drives the search and browse windows of a logged-in client while the test thread plays the
 * central server. The test checks the query text the client sends (200 or 211), feeds result lines
 * (201 or 212) and ends each list (202 or 213). It then sorts the table through its TableSorter,
 * selects view row 0 and clicks Download. The 203 request must name the row the sorter shows
 * first, which is not the first row of the model.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchTest {
  static ClientHarness client;

  @BeforeClass
  public static void start() throws Exception {
    client = ClientHarness.start();
    client.login();
  }

  /**
   * Sorting and selecting run as one event-thread task. The selected index is a view row, so
   * Download has to map it back to the model.
   */
  static void sortAndSelect(TableSorter sorter, JTable table, int column, int viewRow) throws Exception {
    ClientHarness.onEdt(() -> {
      sorter.toggleSortOrder(column);
      table.setRowSelectionInterval(viewRow, viewRow);
    });
  }

  /**
   * Depth-first search for the first JTable inside c; null if there is none.
   */
  static JTable table(java.awt.Container c) {
    for (java.awt.Component x : c.getComponents()) {
      if (x instanceof JTable) return (JTable)x;
      JTable t = x instanceof java.awt.Container ? table((java.awt.Container)x) : null;
      if (t != null) return t;
    }
    return null;
  }

  @Test
  public void filledFormSendsTheSearchAndDownloadTakesTheSortedRow() throws Exception {
    SearchWindow w = SearchWindow.searchWindow;
    ClientHarness.onEdt(() -> {
      // The trailing space must not reach the query: the expected CONTAINS text has one space
      // between artist and title.
      w.artist.setText("abba ");
      w.title.setText("waterloo");
      // Index 7 of the minimum link list appears in the query as LINESPEED "AT LEAST" 7.
      w.minLink.setSelectedIndex(7);
      w.bitrate.setText("128");
      w.maxResults.setText("50");
    });
    ClientHarness.click(w, "Search");
    assertEquals("FILENAME CONTAINS \"abba waterloo\" MAX_RESULTS 50 LINESPEED \"AT LEAST\" 7"
        + " BITRATE \"AT LEAST\" 128", client.expect(200));

    client.send(201, "\"C:\\music\\abba waterloo.mp3\" 0123 3000 128 44100 180 bob 16777343 8");
    client.send(201, "\"C:\\music\\Abba - Waterloo live.mp3\" 4567 1000 160 44100 200 carol 16777343 7");
    client.send(202, "");
    ClientHarness.waitFor("the results", () -> SearchWindow.tableModel.getRowCount() == 2);
    // Row 0 is bob's result with link 8, shown by name rather than number.
    assertEquals("DSL", SearchWindow.tableModel.getValueAt(0, 6));

    // Sorted by size the smaller file, carol's, comes first.
    sortAndSelect(SearchWindow.tableSorter, table(w), 1, 0);
    ClientHarness.click(w, "Download");
    // By size, 1000 (carol) sorts before 3000 (bob), so view row 0 is carol's although the model
    // row 0 is bob's.
    assertEquals("carol \"C:\\music\\Abba - Waterloo live.mp3\"", client.expect(203));
    // Downloads are keyed by file name, a colon and the nick. tot holds the 1000 bytes from
    // carol's result line.
    Download d = (Download)Globals.downloads.get("C:\\music\\Abba - Waterloo live.mp3:carol");
    assertEquals(1000, d.tot);

    // A search that finds nothing leaves an empty, still sorted list.
    ClientHarness.click(w, "Search");
    // expect passes over any other message the client sends first.
    client.expect(200);
    client.send(202, "");
    // Waits on the view table, not the model, so the sorter must pass the empty list through while
    // a sort is set.
    ClientHarness.waitFor("the empty list", () -> table(w).getRowCount() == 0);
  }

  @Test
  public void browseListsTheUsersFilesAndDownloadTakesTheSortedRow() throws Exception {
    // The 211 body keeps the nick as typed, "Dave", while the server's replies below use "dave".
    ClientHarness.onEdt(() -> { Command.parse("/browse Dave"); return null; });
    assertEquals("Dave", client.expect(211));
    // Fields: nick, quoted name, md5, size, bitrate, frequency, length in seconds.
    client.send(212, "dave \"C:\\share\\b.mp3\" 11 500 128 44100 30");
    client.send(212, "dave \"C:\\share\\a.mp3\" 22 700 192 48000 20");
    client.send(213, "dave 16777343");
    BrowseWindow bw = (BrowseWindow)Browse.windows.get("dave");
    ClientHarness.waitFor("the browse list", () -> bw.tableModel.getRowCount() == 2);
    // The finished list brings its tab to the front.
    assertEquals(bw, JavaNap.tabbedPane.getSelectedComponent());

    // Sorted by length, descending after a second click, b.mp3 (30 s) is first.
    sortAndSelect(bw.tableSorter, table(bw), 4, 0);
    sortAndSelect(bw.tableSorter, table(bw), 4, 0);
    ClientHarness.click(bw, "Download");
    assertEquals("dave \"C:\\share\\b.mp3\"", client.expect(203));

    // Close must remove both the tab and the entry in Browse.windows.
    ClientHarness.click(bw, "Close");
    assertEquals(-1, ClientHarness.tabIndex("Dave"));
    assertEquals(null, Browse.windows.get("dave"));
  }
}
