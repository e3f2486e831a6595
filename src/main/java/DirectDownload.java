import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

// Handles direct file transfer download.
class DirectDownload implements Runnable, Constants
{
  Thread thread;
  Download dl;
  String key;
  String destIP;
  int destPort;

  // The constructor takes the download key, the IP and port we
  // are supposed to connect to, start our thread run method to do transfer,
  // and return.
  public DirectDownload(String key, String destIP, int destPort)
  {
	// An unknown key starts no thread.
	dl = (Download)Globals.downloads.get(key);
	if (dl == null) return;

	this.key = key;
	this.destIP = destIP;
	this.destPort = destPort;

	dl.thread = new Thread(this);
	dl.thread.start();
  }

  // Thread code.
  public void run()
  {
	int n, lenS;
	byte buf[] = new byte[8192];

	// Attempt the download connection
	try { dl.socket = new Socket(destIP, destPort);
		  dl.in = dl.socket.getInputStream(); 
		  dl.out = dl.socket.getOutputStream(); }
	catch (UnknownHostException ex) { Download.unreachable(dl.nick); 
									  Download.abortDl(dl, false, ""); 
									  return; }
	catch (IOException ex) { Download.unreachable(dl.nick);
							 Download.abortDl(dl, false, "");
							 return; }

	// Read first byte, should be a "1"
	if ((n = Network.readBytes(dl.in, buf, 1)) < 0) 
	  { Download.abortDl(dl, false, "Read Error"); return; }

	// The peer opens with the single byte '1'.
	if ((char)buf[0] != '1')
	  { Download.abortDl(dl, false, "EOF from peer or invalid data"); 
			    return; }

	// Send GET
	try { dl.out.write("GET".getBytes(), 0, 3); }
	catch (Exception ex) 
	  { Download.abortDl(dl, false, "Write error"); return; }

	// Send nickname, filename and offset
	String s = Globals.userName + " \"" + dl.fileName + "\" " + dl.offset;
	// Request format: nick "file" offset, e.g. me "x.mp3" 100. All its encoded bytes are sent.
	try { dl.out.write(s.getBytes()); }
	catch (Exception ex) 
	  { Download.abortDl(dl, false, "Write error"); return; }

	// Read size as string
	lenS = 0;
	byte bOne[] = new byte[1];
	// The size comes as decimal digits with no separator. The first non-digit, or the byte after as
	// many digits as the expected size has, is already the first byte of the file, e.g. "4096"
	// followed by data that may itself start with a digit.
	while (true)
	{
	  if ((n = Network.readBytes(dl.in, bOne, 1)) < 0)
		{ Download.abortDl(dl, false, "Read error"); return; }

	  // On a non-digit, or once the size's digits are in, exit loop with bOne[0] holding the first
	  // data byte
	  if (!Character.isDigit((char)bOne[0]) || lenS == Integer.toString(dl.tot).length()) break;

	  buf[lenS++] = bOne[0];
	}

	// Should have size, if not abort
	if (lenS == 0) { Download.abortDl(dl, false, "EOF from peer, file not shared or invalid data"); 
			                    return; }

	// See if size is matching
	if (Integer.parseInt(new String(buf, 0, lenS)) != dl.tot)
	{
	  Download.abortDl(dl, false, "EOF from peer, file not shared or invalid data"); 
	  return;
	}

	if (!Network.sendMsg(MSG_CLIENT_DOWNLOAD_START, ""))
	  { Network.disconnect(false); Download.abortDl(dl, false, ""); return; }

	// From here on DOWNLOAD_START has been sent, so later aborts pass sendStat true to send
	// DOWNLOAD_END.
	dl.dlStat = true;
 
	// Write the first byte we got from above
	try { dl.fileStream = new FileOutputStream(dl.dlName, dl.offset != 0); }
	catch (Exception ex) { Download.abortDl(dl, true, 
											"Error opening file");
						   return; }

	// This byte is the one the size loop read past, which is why doDl is called with partial
	// false.
	try { dl.fileStream.write(bOne); }
	catch (Exception ex) 
	  { Download.abortDl(dl, true, "Write error"); return; }

	Download.doDl(dl, false);
  }
}
