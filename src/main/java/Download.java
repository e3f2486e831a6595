import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

/**
 * One file requested from one user. It is keyed in Globals.downloads as fileName + ':' + nick,
 * e.g. "a.mp3:bob". DirectDownload and FwDownload look it up by that same key.
 */
class Download implements Constants
{
  public Vector data;
  public String fileName = null;
  public String dlName = null;
  public String nick = null;
  public int tot;
  public int count;
  public int offset;
  public Thread thread = null;
  public Socket socket = null;
  public InputStream in = null;
  public OutputStream out = null;
  public FileOutputStream fileStream = null;
  public boolean dlStat = false;
  public boolean isRunning = false;
 
  public Download(int row, String nick)
  {
	// An existing download of the same file from the same user
	Download d;

	// Save off the data from the selected line into our own vector
	data = new Vector();

	// Copy selected song data to vector
	if (nick != null)
	{
	  // We need to find the particular browse window this is from
	  BrowseWindow bw = 
		(BrowseWindow)Browse.windows.get(nick.toLowerCase());

	  // The row index is taken in sorted order, so values come through tableSorter. addDownload
	  // reads the nick from index 5, which relies on this table having five columns before the
	  // nick is appended.
	  for (int i = 0; i < bw.tableModel.getColumnCount(); i++)
		data.add(bw.tableSorter.getValueAt(row, i));

	  data.add(nick);

	  this.nick = nick;
	}
	else
	{
	  for (int i = 0; i < SearchWindow.tableModel.getColumnCount(); i++)
		data.add(SearchWindow.tableSorter.getValueAt(row, i));

	  // In search results the nick is column 5.
	  this.nick = (String)data.get(5);
	}

	fileName = (String)data.get(0);
	tot = ((Integer)data.get(1)).intValue();

	// If given filename is already being downloaded then just return
	d = (Download)Globals.downloads.get(fileName + ':' + this.nick);
	// A running duplicate returns before isRunning is set. This object then never enters the table
	// or the map.
	if (d != null)
	{
	  // A download that is no longer running is replaced
	  if (d.isRunning) return;
	  else removeDownload(fileName, this.nick);
	}

	// Must be set before any abort, because endDl ignores downloads that are not running.
	isRunning = true;

	// Add song to download window
	addDownload();

	// Added but not yet completed
	Download.showStatus(this, "Initiating");

	// Abort immediately if the file is 0 length
	if (tot == 0) 
	{ 
	  // doDl divides by tot, so a zero size has to stop here.
	  abortDl(this, false, "File size is 0 bytes");
	  isRunning = false;
	  return; 
	}

	int n;

	// Determine destination name
	n = Math.max(fileName.lastIndexOf('\\'), fileName.lastIndexOf('/'));

	// The path is cut at the last backslash or slash, whichever comes later, so no directory part
	// is left. With neither, n is -1 and the whole name is kept, e.g. "dir\x.mp3" and
	// "C:\dir/x.mp3" give "x.mp3".
	String name = fileName.substring(n + 1);
 
	// See if the file already exists in dest location
	offset = 0;
	String newName = Globals.dlDir + File.separator + name;
	File f = new File(newName);
    // dlName is still null during this check. The abort for a complete file therefore leaves it in
    // place, since endDl deletes only a non-null dlName.
    if (f.exists())
    {
      // File exists, it must be partial, so set the offset
	  if ((int)f.length() == tot)
	  {
		// File is plain complete (at least the size is the same)
		abortDl(this, false, "File is complete");
		return;
	  }
	  else
		offset = (int)f.length();
    }

	// Save off the destination name
	dlName = newName;

	// Send download request
	if (!Network.sendMsg(MSG_CLIENT_DOWNLOAD, this.nick + " \"" + fileName + 
						 "\""))
	{
	  // An empty reason keeps "Transfer Aborted" as the shown status.
	  Network.disconnect(false);
	  abortDl(this, false, "");
	}
  }

  /**
   * Row layout: 0 file, 1 size, 2 nick, 3 status, 4 percent, 5 KB/s. findDownload, showStatus and
   * showProgress match rows on columns 0 and 2.
   */
  private void addDownload()
  {
	// Put this download in our list on the downloads window
	Object entry[] = new Object[6];

	entry[0] = this.data.get(0);
	entry[1] = this.data.get(1);
	entry[2] = this.data.get(5);

	// Text status
	entry[3] = "";

	// Percent complete
	entry[4] = new Integer(0);

	// KB/s
	entry[5] = "";

	MyTableModel mtm = TransferWindow.transferWindow.getModel(0);
	mtm.addRow(mtm.data.size(), entry);

	  // Put in HashMap for future reference
	  Globals.downloads.put(fileName + ':' + nick, this);
  }

  public static void removeDownload(String fname, String nick)
  {
	int i;

	MyTableModel mtm = TransferWindow.transferWindow.getModel(0);

	// The map entry is removed only when a matching table row exists.
	if ((i = findDownload(fname, nick)) != -1)
	{
	  // Delete from downloads window and hashmap
	  mtm.deleteRow(i);
 
	  Globals.downloads.remove(fname + ':' + nick);
	}
  }

  // Called when we detect that a given user is unreachable (DLs)
  public static void unreachable(String nick)
  {
	// Send notification across the wire
	if (!Network.sendMsg(MSG_CLIENT_DATA_PORT_ERROR, nick))
	  Network.disconnect(false);
  }
  
  // Find a specific download in the list
  public static int findDownload(String filename, String nick)
  {
	int i;

	MyTableModel mtm = TransferWindow.transferWindow.getModel(0);

	for (i = 0; i < mtm.data.size(); i++) 
	{
	  Vector row = (Vector)mtm.data.get(i);
	  String file = (String)row.get(0);
	  String n = (String)row.get(2);
	  if (file.equals(filename) && n.equals(nick)) break;
	}
	if (i == mtm.data.size()) return -1;
	else return i;
  }

  // Set download status in downloads window
  public static void showStatus(Download dl, String status)
  {
	int i;

	MyTableModel mtm = TransferWindow.transferWindow.getModel(0);

	for (i = 0; i < mtm.data.size(); i++) 
	{
	  Vector row = (Vector)mtm.data.get(i);
	  String filename = (String)row.get(0);
	  String n = (String)row.get(2);
	  if (filename.equals(dl.fileName) && n.equals(dl.nick))
		break;
	}

	// Set the status
	mtm.setValueAt(status, i, 3);
  }

  // Set download progress in downloads window
  public static void showProgress(Download dl, int percent, String speed)
  {
	int i;

	MyTableModel mtm = TransferWindow.transferWindow.getModel(0);

	for (i = 0; i < mtm.data.size(); i++) 
	{
	  Vector row = (Vector)mtm.data.get(i);
	  String filename = (String)row.get(0);
	  String n = (String)row.get(2);
	  if (filename.equals(dl.fileName) && n.equals(dl.nick))
		break;
	}

	mtm.setValueAt(new Integer(percent), i, 4);
	mtm.setValueAt(speed, i, 5);
  }

  // Do the download stuff
  public static void doDl(Download dl, boolean partial)
  {
	int n;
	byte buf[] = new byte[8192];
    long h, timeTot = -1, timePrev;

	// DirectDownload has already written one data byte before calling this, hence offset + 1.
	// FwDownload has written none, so it starts at offset.
	dl.count = partial ? dl.offset : dl.offset + 1;

    Date date = new Date();
	timePrev = date.getTime();
   
	Download.showStatus(dl, "Downloading");
	do 
	{
	  try { n = dl.in.read(buf); }  
	  catch (Exception e) { break; }
	  if (n < 0) break;

	  try { dl.fileStream.write(buf, 0, n); }
	  catch (Exception e) { break; }
	  dl.count += n;
 
	  // Determine elapsed time in seconds
	  date = new Date();
 	  // Whole seconds since the start. timeTot starts at -1, so the first read always updates the
 	  // window.
 	  h = date.getTime() - timePrev;
	  h /= 1000;
 
	  // Only update GUI if the second is different or we are at the end
	  if (h != timeTot || dl.count == dl.tot)
	  {
		timeTot = h;

		// Integer division in long, so that files over 21 MB don't overflow; e.g. 512 of 2048
		// bytes gives 25.
		int percent = (int)((long)dl.count * 100 / dl.tot);
		// KB/s counts only bytes received in this session (count - offset), and shows 0 during the
		// first second.
		String speed = Double.toString(h != 0 ? (((double)(dl.count-dl.offset)
												  /1024)/h) : 0);
		// Cuts to one decimal without rounding, e.g. 5120 bytes over 2 s gives 2.5, and 12.3456
		// becomes "12.3".
		speed = speed.substring(0, speed.indexOf('.') + 2);
		Download.showProgress(dl, percent, speed);
	  }
	} while (dl.count != dl.tot);

	// Reached at count == tot or on a read or write failure. endDl tells the two apart by
	// comparing count with tot.
	endDl(dl, true, false);
  }

  // Close the transfer and show its final status
  public static void endDl(Download dl, boolean sendStat, boolean abort)
  {
	// Nothing to do if the download is not running
	if (!dl.isRunning) return;

	// Cleared first so that any later endDl or abortDl on this download does nothing.
	dl.isRunning = false;

	// Free up stuff
	try
	{
	  if (dl.fileStream != null) 
	  { 
		dl.fileStream.close(); 
		dl.fileStream = null;
	  }

	  if (dl.socket != null) 
	  { 
		dl.in.close(); 
		dl.out.close(); 
		dl.socket.close(); 
		dl.socket = null;
	  }
	}
	catch (Exception ex) { }

	// Get rid of file if aborted
	if (abort && dl.dlName != null)
	  try { (new File(dl.dlName)).delete(); dl.dlName = null; }
	  catch (Exception ex) { }

	// Send download end if required
	if (sendStat && dl.dlStat)
	{
	  // Sent only when DOWNLOAD_START was sent (dlStat). Clearing dlStat keeps it from being sent
	  // twice.
	  if (!Network.sendMsg(MSG_CLIENT_DOWNLOAD_END, ""))
		Network.disconnect(false);
	  dl.dlStat = false;
	}

	if (abort)
	  Download.showStatus(dl, "Transfer Aborted");
	else if (dl.count < dl.tot)
	  Download.showStatus(dl, "Transfer Incomplete");
	else
	  Download.showStatus(dl, "Transfer Completed");
  }

  // Ends the download as aborted via endDl, then shows the reason if given.
  public static void abortDl(Download dl, boolean sendStat, String reason)
  {
	// The reason is shown even when the download had already ended, because endDl returns early
	// but this line still runs.
	endDl(dl, sendStat, true);
	if (reason.length() > 0)
	  Download.showStatus(dl, reason);
  }
}
