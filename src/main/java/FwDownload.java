import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

// Handles a download over a connection opened by the peer.
class FwDownload implements Runnable, Constants
{
  Thread thread;
  Socket socket;
  InputStream in;
  OutputStream out;
  Download dl;

  // The constructor starts our thread run method to do transfer
  // and return.
  public FwDownload(Socket socket)
  {
	this.socket = socket;
 	try { in = socket.getInputStream(); out = socket.getOutputStream(); }
	catch (Exception ex) { ex.printStackTrace(); System.exit(1); }
	thread = new Thread(this);
	thread.start();
  }

  public void closeSocket()
  {
	try { in.close(); out.close(); socket.close(); }
	catch (Exception ex) { }
  }

  // Thread code.
  public void run()
  {
	int i, n;
	byte buf[] = new byte[8192];

	try
	{
	  // The whole header, nick "file", is expected in this one read.
	  n = in.read(buf);
	  if (n == -1) { closeSocket(); return; }
	}
	catch (Exception ex) { closeSocket(); return; }

	// Parse out info
	String s = new String(buf, 0, n);
	// The nick is everything before the first space, and the filename is between the first and
	// last quotes. Together they form the same key Download stores.
	String nick, fileName;
	try { nick = s.substring(0, s.indexOf(' '));
		  fileName = s.substring(s.indexOf('\"') + 1, s.lastIndexOf('\"')); }
	// A header that cannot be parsed closes the connection.
	catch (RuntimeException ex) { closeSocket(); return; }

	// Find DL
	dl = (Download)Globals.downloads.get(fileName + ':' + nick);
	if (dl == null) { closeSocket(); return; }

	// Update struct
	dl.thread = thread;
	// The download takes over this connection, so endDl closes it from now on.
	dl.socket = socket;
	dl.in = in;
	dl.out = out;

	// Write the offset
	try { dl.out.write(Integer.toString(dl.offset).getBytes()); }  
	catch (Exception ex) 
	  { Download.abortDl(dl, false, "Write error"); return; }

	// Send download start
	if (!Network.sendMsg(MSG_CLIENT_DOWNLOAD_START, ""))
	  { Network.disconnect(false); Download.abortDl(dl, false, ""); return; }

	dl.dlStat = true;
 
	// Open the file
	try { dl.fileStream = new FileOutputStream(dl.dlName, dl.offset != 0); }
	catch (Exception ex) { Download.abortDl(dl, true, 
											"Error opening file");
						   return; }

	// No file byte has been read yet, so the count starts at offset.
	Download.doDl(dl, true);
  }
}
