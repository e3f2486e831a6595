/*
 * Serves one shared file to another user on its own thread, which either constructor starts. The
 * socket constructor handles a connection the peer opened: run reads its request, replies with the
 * file size, then streams. The string constructor sets ulMode 1, and run hands over to fwUpload,
 * which opens the connection to the peer itself, sends a SEND header and reads the start offset.
 * Both paths tell the server the upload started, add a row to the uploads table and register the
 * object in Globals.uploads before doUl streams the bytes. endUl closes everything, reports the
 * end to the server and writes the final row status.
 */
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Vector;

class Upload implements Runnable, Constants {

	public Thread thread = null;
	public String fileName = null;
	public String realName = null;
	public String nick = null;
	/**
	 * tot is the file size from the share list, offset is the byte the peer asked to start at, and
	 * count is the file position reached so far, starting at offset.
	 */
	public int tot;
	public int offset;
	public int count;
	public Shared shared;
	
	public Socket socket = null;
	public InputStream in = null;
	public OutputStream out = null;
	public FileInputStream fileStream = null;
	
	public String data;
	// Is UL in progress? (If GET received, but aborted before 220 sent, ulStat is false)
	public boolean ulStat = false;
	public boolean isRunning = false;
	// 0 = npr, 1 = fwr
	public int ulMode = 0;
	
	/**
	 * Exits the whole process if the socket streams cannot be obtained.
	 */
	public Upload(Socket socket) {
		this.socket = socket;
		try {	
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		catch (Exception e)  {
			e.printStackTrace();
			System.exit(1);
		}
		thread = new Thread(this);
		thread.start();
	}
	
	public Upload(String data) {
		ulMode = 1;
		this.data = data;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Used on the early failures in run, before any file is opened; close errors are ignored.
	 */
	public void closeSocket() {
		try {
			in.close();
			out.close();
			socket.close();
		}
		catch (Exception ex) {}
	}
	
	// Read get request and finally do the upload
	public void run() {
		byte[] data = new byte[8192];
		int totalRead;
		String dataStr = null;
		
		if(ulMode == 1) {
			fwUpload();
			return;
		}
		
		try {
			// One read is taken as the whole request, so the request must arrive in a single piece
			// of at most 8192 bytes.
			totalRead = in.read(data);
		if(totalRead == -1) {
			closeSocket();
			return;
		}
		}
		catch(Exception ex) {
			closeSocket();
			return;
		}
		
		dataStr = new String(data, 0, totalRead);
		// A request that cannot be parsed closes the connection.
		try {
			// Example request: bob "d\songs\a.mp3" 100. This gives nick bob and fileName
			// d\songs\a.mp3. The offset is 100, the first word after the closing quote and one
			// space. realName is songs/a.mp3 once the slashes are flipped and the first two
			// characters dropped.
			nick = dataStr.substring(0, dataStr.indexOf(' '));
			fileName = dataStr.substring(dataStr.indexOf('"')+1, dataStr.lastIndexOf('"'));
			offset = Integer.parseInt(dataStr.substring(dataStr.lastIndexOf('"') + 2).split(" ")[0]);
			// Make it real and remove initial top-dir
			realName = fileName.replace('\\', '/').substring(2);
		}
		catch(RuntimeException ex) {
			closeSocket();
			return;
		}
		count = offset;
		shared = (Shared)Globals.sharedFiles.get(realName);
		
		// An offset equal to the size is accepted and yields a transfer of zero bytes.
		if(shared == null || offset > shared.size) {
			try {
				out.write("FILE NOT SHARED".getBytes(), 0, 15);
			}
			catch(Exception ex) {}
			endUl(this, false);
			return;
		}
		
		tot = shared.size;
		
		try {
			fileStream = new FileInputStream(realName);
		}
		catch(Exception ex) {
			endUl(this, false);
			return;
		}
		try {
			fileStream.skip(count);
		}
		catch(Exception ex) {
			endUl(this, false);
			return;
		}

		// The reply is only the total size in decimal, with no terminator, whatever the offset.
		String sendStr = Integer.toString(shared.size);
		try {
			out.write(sendStr.getBytes(), 0, sendStr.length());
		}
		catch(Exception ex) {
			endUl(this, false);
			return;
		}
		
		// If the server cannot be told, the server connection is dropped as well.
		if ( !Network.sendMsg(MSG_CLIENT_UPLOAD_START, "") ) {
			Network.disconnect(false);
			endUl(this, false);
			return;
		}
		ulStat = true;
		addUpload();
		doUl(this);
	}
	
	// Connect to the downloader and do the upload (firewalled remote side)
	private void fwUpload() {
		String ulParams[] = data.split(" ");
		nick = ulParams[0];
		String ip = Util.convertIP(Long.parseLong(ulParams[1]));
		int port = Integer.parseInt(ulParams[2]);
		fileName = data.substring(data.indexOf('"')+1, data.lastIndexOf('"'));
		ulParams = data.substring(data.lastIndexOf('"') + 2).split(" ");
		
		try {
			socket = new Socket(ip, port);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		}
		catch(UnknownHostException ex) {
			unreachable(nick);
			return;
		}
		catch(IOException ex) {
			// Other connection failures end the thread with no message to the server and no status
			// row.
			return;
		}
		
		realName = fileName.replace('\\', '/').substring(2);
		shared = (Shared)Globals.sharedFiles.get(realName);
		if(shared == null) {
			endUl(this, false);
			return;
		}
		tot = shared.size;
		
		try {
			fileStream = new FileInputStream(realName);
		}
		catch(Exception ex) {
			endUl(this, false);
			return;
		}
		
		byte[] data = new byte[1];
		// Receive "1"
		if(Network.readBytes(in, data, 1) < 0) {
			endUl(this, false);
			return;
		}
		if((char)data[0] != '1') {
			endUl(this, false);
			return;
		}
		
		try {
			out.write("SEND".getBytes(), 0, 4);
		}
		catch(Exception ex) {
			endUl(this, false);
			return;
		}
		// Header after SEND: our user name, the quoted file name and the full size, e.g. me
		// "d\a.mp3" 4096.
		String sendStr = Globals.userName + " \"" + fileName + "\" " + shared.size;
		try {
			out.write(sendStr.getBytes());
		}
		catch(Exception ex) {
			endUl(this, false);
			return;
		}

		// Receive byteStart
		data = new byte[8192];
		int totalRead;
		try {
			totalRead = in.read(data);
		if(totalRead == -1) {
			endUl(this, false);
			return;
		}
		}
		catch(Exception ex) {
			endUl(this, false);
			return;
		}
		// The reply must be digits only; any other byte, such as a sign or a newline, rejects it
		// before parseInt.
		for(int i=0; i < totalRead; i++) {
			if(!Character.isDigit((char)data[i])) {
				endUl(this, false);
				return;
			}
		}
		offset = Integer.parseInt(new String(data, 0, totalRead));
		
		if(offset > shared.size) {
			endUl(this, false);
			return;
		}
		count = offset;

		try {
			fileStream.skip(count);
		}
		catch(Exception ex) {
			endUl(this, false);
			return;
		}
		
		if ( !Network.sendMsg(MSG_CLIENT_UPLOAD_START, "") ) {
			Network.disconnect(false);
			endUl(this, false);
			return;
		}
		ulStat = true;
		addUpload();
		doUl(this);
	}
	
	/**
	 * Row layout used here: 0 file, 1 size, 2 nick, 3 status, 4 progress, 5 speed. It is
	 * registered under "file:nick".
	 */
	private void addUpload() {
		Object[] data = new Object[6];
		data[0] = fileName;
		data[1] = Integer.toString(shared.size);
		data[2] = nick;
		data[3] = "";
		data[4] = new Integer(0);
		data[5] = "";
		MyTableModel model = TransferWindow.transferWindow.getModel(1);
		model.addRow(model.data.size(), data);
		Globals.uploads.put(fileName + ":" + nick, this);
	}
	
	/**
	 * Does nothing when no row matches; otherwise it drops both the row and the registration, so
	 * the two stay paired.
	 */
	public static void removeUpload(String file, String nick) {
		MyTableModel model = TransferWindow.transferWindow.getModel(1);
		int row;
		if((row = findUpload(file, nick)) != -1) {
			model.deleteRow(row);
			Globals.uploads.remove(file + ":" + nick);
		}
	}
	
	/**
	 * Tells the server the nick could not be reached; a failed send drops the server connection.
	 */
	public static void unreachable(String nick) {
		if ( !Network.sendMsg(MSG_CLIENT_DATA_PORT_ERROR, nick) ) {
			Network.disconnect(false);
		}
	}

	/**
	 * Linear scan that returns the first row whose file and nick both match, or -1 when none does.
	 */
	public static int findUpload(String file, String nick) {
		MyTableModel model = TransferWindow.transferWindow.getModel(1);
		int i;
		Vector vec;
		for(i=0; i < model.data.size(); i++) {
			vec = (Vector)model.data.get(i);
			String fName = (String)vec.get(0);
			String fNick = (String)vec.get(2);
			if(fName.equals(file) && fNick.equals(nick)) {
					break;
				}
			}
		if(i == model.data.size()) {
			return -1;
		}
		return i;
	}
	
	/**
	 * Finds the row with the same match as findUpload but has no -1 case, so the row must exist;
	 * endUl checks the registration before calling it.
	 */
	public static void showStatus(Upload ul, String status) {
		MyTableModel model = TransferWindow.transferWindow.getModel(1);
		int i;
		Vector vec;
		for(i=0; i < model.data.size(); i++) {
			vec = (Vector)model.data.get(i);
			String file = (String)vec.get(0);
			String nick = (String)vec.get(2);
			if(file.equals(ul.fileName) && nick.equals(ul.nick)) {
				break;
			}
		}
		model.setValueAt(status, i, 3);
	}
	
	/**
	 * Writes the percent into column 4 and the speed text into column 5 of the matching row.
	 */
	public static void showProgress(Upload ul, int progress, String sKb) {
		MyTableModel model = TransferWindow.transferWindow.getModel(1);
		int i;
		Vector vec;
		for(i=0; i < model.data.size(); i++) {
			vec = (Vector)model.data.get(i);
			String file = (String)vec.get(0);
			String nick = (String)vec.get(2);
			if(file.equals(ul.fileName) && nick.equals(ul.nick)) {
				break;
			}
		}
		model.setValueAt(new Integer(progress), i, 4);
		model.setValueAt(sKb, i, 5);
	}
	
	public static void doUl(Upload ul) {
		byte[] data = new byte[8192];
		int totalRead;
		// skTot starts at -1 so the first chunk always refreshes progress, because elapsed seconds
		// are never negative.
		long skTot = -1;
		long sTot;
		Date sDate = new Date();

		showStatus(ul, "Uploading");
		
		do {
			try {
				totalRead = ul.fileStream.read(data);
				if(totalRead < 0) {
					break;
				}
				ul.out.write(data, 0, totalRead);
			}
			catch (Exception ex) {
				break;
			}
			ul.count += totalRead;
			// Progress indicator:
			sTot = (new Date().getTime() - sDate.getTime())/1000;
			if(sTot != skTot || ul.count == ul.tot) {
				// The count is widened to long before multiplying, because 30,000,000 bytes times
				// 100 would exceed the int range.
				int progress = (int)((long)ul.count*100 / ul.tot);
				// Speed counts only the bytes sent after offset and shows 0 during the first
				// second. For example, 153600 bytes over 3 s gives 50.0 KB/s. The substring keeps
				// one decimal, so 12.345 becomes 12.3.
				String sKb = Double.toString( sTot != 0 ? ((ul.count - ul.offset)/1024.0)/sTot : 0 );
				showProgress(ul, progress, sKb.substring(0, sKb.indexOf('.') + 2));
				skTot = sTot;
			}
		} while(ul.count != ul.tot);
		
		endUl(ul, true);
	}
	
	// Clean up socket, send 221 if succ and ulStat are true
	public static void endUl(Upload ul, boolean succ) {
		try {
			if (ul.fileStream != null) {
				ul.fileStream.close();
				ul.fileStream = null;
			}
			if(ul.socket != null) {
				ul.in.close();
				ul.out.close();
				ul.socket.close();
				ul.socket = null;
			}
		}
		catch (Exception ex) {}
		if(succ) {
			if(ul.ulStat) {
				if(!Network.sendMsg(MSG_CLIENT_UPLOAD_END, "")) {
					Network.disconnect(false);
				}
				// Clearing ulStat stops a later endUl call from reporting the end to the server a
				// second time.
				ul.ulStat = false;
			}
		}
		// An upload that ends before addUpload has no row of its own to show a status in.
		if(Globals.uploads.get(ul.fileName + ":" + ul.nick) != ul) {
			return;
		}
		// The final status is judged by the bytes sent, not by succ, because doUl passes true even
		// when its loop broke early.
		if(ul.count < ul.tot) {
			showStatus(ul, "Transfer Incomplete");
		}
		else {
			showStatus(ul, "Transfer Completed");
		}
	}

}
