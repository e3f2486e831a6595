/*
 * Drives uploads and downloads over loopback sockets, with the test playing both the central
 * server and the remote peer. start() writes a 25,000,000-byte song with an ID3 tag and an MPEG
 * header into the download folder, logs in and keeps the 100 announcement of it. The tests cover
 * peers taking that file directly and through a push (501), and the client downloading directly
 * (204 with a port), through a push (204 with port 0, then 500), from an owner whose port refuses,
 * and by resuming a partial file. All tests share one client, its folder and its transfer tables,
 * so download rows are looked up with Download.findDownload.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class TransferTest {
  static ClientHarness client;
  static File song;
  static byte[] songBytes;
  static String announced;

  @BeforeClass
  public static void start() throws Exception {
    client = ClientHarness.start();
    // An ID3v2 tag of 20 bytes, then an MPEG-1 layer III frame header: 128 kbps, 44100 Hz.
    // Over 21 MB, where count * 100 leaves the int range.
    songBytes = new byte[25000000];
    new Random(1).nextBytes(songBytes);
    // The last four bytes give the tag size, 20, so the header of 10 bytes and the body of 20 end
    // at offset 30, where the frame header is copied.
    byte[] head = { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20 };
    System.arraycopy(head, 0, songBytes, 0, 10);
    Arrays.fill(songBytes, 10, 30, (byte)0);
    // 0xFF 0xFB is the sync of an MPEG-1 layer III frame; 0x90 holds bitrate index 9 (128 kbps)
    // and frequency index 0 (44100 Hz).
    byte[] frame = { (byte)0xff, (byte)0xfb, (byte)0x90, 0 };
    System.arraycopy(frame, 0, songBytes, 30, 4);
    // A name with a letter that takes two bytes
    song = client.file("söng.mp3");
    Files.write(song.toPath(), songBytes);
    client.login();
    announced = client.expect(100);
  }

  static String sharedName(File f) {
    // Maps the path to the form the client announces, e.g. /tmp/d/söng.mp3 gives
    // C:\tmp\d\söng.mp3.
    return "C:" + f.getAbsolutePath().replace('/', '\\');
  }

  static byte[] random(int n) {
    byte[] b = new byte[n];
    // Seeded with n, so each size gives the same bytes on every run.
    new Random(n).nextBytes(b);
    return b;
  }

  /* a peer on the client's data port: reads the greeting, writes the request */
  static Socket peer(String request) throws Exception {
    Socket s = new Socket(InetAddress.getLoopbackAddress(), Globals.dataPort);
    s.setSoTimeout(10000);
    // The data port greets each connection with '1' before reading the request.
    assertEquals('1', s.getInputStream().read());
    s.getOutputStream().write(request.getBytes());
    return s;
  }

  /* a peer listening on loopback, named to the client by the server in a 204 or 501 of this nick
   * and file; returns its accepted connection after the greeting */
  static Socket listener(int code, String nick, String name) throws Exception {
    // Closing the listening socket when the try ends leaves the accepted connection open.
    try (ServerSocket l = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      l.setSoTimeout(10000);
      client.send(code, nick + " 16777343 " + l.getLocalPort() + " \"" + name + "\" 00 0");
      Socket s = l.accept();
      s.setSoTimeout(10000);
      // The same greeting the client sends on its own data port.
      s.getOutputStream().write('1');
      return s;
    }
  }

  @Test
  public void loginAnnouncesTheDownloadFolderWithMd5AndMpegHeader() throws Exception {
    // MD5 of the first 300000 bytes only
    byte[] head = Arrays.copyOf(songBytes, 300000);
    String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(head));
    // The length is 25,000,000 bytes over 16,000 bytes a second at 128 kbps, 1562.5, cut to 1562.
    assertEquals("\"" + sharedName(song) + "\" " + md5 + " 25000000 128 44100 1562", announced);
  }

  @Test
  public void peerGetsTheSharedFileDirectlyAndFromAnOffset() throws Exception {
    // "GET", the peer's nick, the quoted name and an offset. The client answers with the size as
    // text, then the bytes, and closes, which ends readAllBytes.
    Socket s = peer("GETpeer \"" + sharedName(song) + "\" 0");
    byte[] got = s.getInputStream().readAllBytes();
    // ISO-8859-1 turns each byte into one char and back, so the joined text gives the exact bytes.
    assertArrayEquals(("25000000" + new String(songBytes, "ISO-8859-1")).getBytes("ISO-8859-1"), got);
    // 220 reports an upload started, 221 one finished.
    client.expect(220);
    client.expect(221);
    MyTableModel uploads = TransferWindow.transferWindow.getModel(1);
    ClientHarness.waitFor("the upload row", () -> uploads.getRowCount() == 1
        && "Transfer Completed".equals(uploads.getValueAt(0, 3)));
    // 25,000,000 × 100 is 2,500,000,000, above the int maximum, so a progress of 100 shows that
    // the percentage did not overflow.
    assertEquals(100, uploads.getValueAt(0, 4));

    // A downloader behind a firewall, named by the server in 501, gets the whole request and the
    // rest of the file from its offset.
    s = listener(501, "peer3", sharedName(song));
    // The request names the client's own nick, and its bytes are UTF-8 because of the ö.
    byte[] request = ("SENDguest \"" + sharedName(song) + "\" 25000000").getBytes(StandardCharsets.UTF_8);
    assertArrayEquals(request, s.getInputStream().readNBytes(request.length));
    // The offset 24999000 leaves the last 1000 bytes to send.
    s.getOutputStream().write("24999000".getBytes());
    assertArrayEquals(Arrays.copyOfRange(songBytes, 24999000, 25000000), s.getInputStream().readAllBytes());
    client.expect(220);

    s = peer("GETpeer2 \"" + sharedName(song) + "\" 30000");
    byte[] rest = Arrays.copyOfRange(songBytes, 30000, songBytes.length);
    assertArrayEquals(("25000000" + new String(rest, "ISO-8859-1")).getBytes("ISO-8859-1"),
        s.getInputStream().readAllBytes());

    // A refused request has no row, and ending it throws nowhere.
    Vector<Throwable> thrown = new Vector<>();
    // Catches exceptions from any thread; the sleep and the empty event-thread task let the
    // transfer thread and queued Swing work end before the check.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
    s = peer("GETpeer \"C:\\no\\such.mp3\" 0");
    assertEquals("FILE NOT SHARED", new String(s.getInputStream().readAllBytes()));
    Thread.sleep(500);
    ClientHarness.onEdt(() -> {});
    Thread.setDefaultUncaughtExceptionHandler(null);
    assertEquals("[]", thrown.toString());
  }

  /* a search result of this file, downloaded as the Download button does */
  static void download(String name, String nick, int size) throws Exception {
    ClientHarness.click(SearchWindow.searchWindow, "Search");
    client.expect(200);
    client.send(201, "\"" + name + "\" 00 " + size + " 0 0 0 " + nick + " 16777343 0");
    client.send(202, "");
    ClientHarness.waitFor("the result", () -> SearchWindow.tableModel.getRowCount() == 1);
    ClientHarness.onEdt(() -> new Download(0, null));
    assertEquals(nick + " \"" + name + "\"", client.expect(203));
  }

  @Test
  public void firewalledOwnerPushesTheFileAfter500() throws Exception {
    byte[] data = random(5000);
    download("C:\\x\\fw.bin", "owner", data.length);
    // Port 0 tells the client the owner takes no connections, so it asks the server for a push
    // with 500.
    client.send(204, "owner 16777343 0 \"C:\\x\\fw.bin\" 00 0");
    assertEquals("owner \"C:\\x\\fw.bin\"", client.expect(500));

    // The owner connects, writes "SEND", then its nick, the quoted name and the size; the client
    // answers with the offset as text, '0' here because no part is on disk.
    Socket s = peer("SEND");
    s.getOutputStream().write(("owner \"C:\\x\\fw.bin\" " + data.length).getBytes());
    byte[] offset = new byte[1];
    assertEquals(1, s.getInputStream().read(offset));
    assertEquals('0', offset[0]);
    s.getOutputStream().write(data);
    // 218 reports a download started, 219 one finished.
    client.expect(218);
    client.expect(219);
    // Saved under the last part of the name, after the last backslash.
    assertArrayEquals(data, Files.readAllBytes(client.file("fw.bin").toPath()));
    s.close();
  }

  @Test
  public void directDownloadSendsTheWholeRequestAndSavesUnderTheLastPartOfTheName() throws Exception {
    byte[] data = random(3000);
    // a file that starts with a digit
    data[0] = '7';
    // The name mixes both separators and is saved as a.bin, and ü takes two bytes in the UTF-8
    // request.
    String name = "C:\\müsic/rock/a.bin";
    download(name, "owner3", data.length);
    Socket s = listener(204, "owner3", name);
    byte[] request = ("GETguest \"" + name + "\" 0").getBytes(StandardCharsets.UTF_8);
    assertArrayEquals(request, s.getInputStream().readNBytes(request.length));
    s.getOutputStream().write(("3000" + new String(data, "ISO-8859-1")).getBytes("ISO-8859-1"));
    client.expect(219);
    assertArrayEquals(data, Files.readAllBytes(client.file("a.bin").toPath()));
    s.close();
  }

  @Test
  public void anOwnerWhoseDataPortRefusesIsReportedAndTheDownloadAborted() throws Exception {
    download("C:\\z\\gone.bin", "owner4", 10);
    // freePort has closed its probe socket, so nothing listens there and the connect is refused.
    client.send(204, "owner4 16777343 " + ClientHarness.freePort() + " \"C:\\z\\gone.bin\" 00 0");
    assertEquals("owner4", client.expect(626));
    MyTableModel downloads = TransferWindow.transferWindow.getModel(0);
    ClientHarness.waitFor("the abort", () -> "Transfer Aborted".equals(
        downloads.getValueAt(Download.findDownload("C:\\z\\gone.bin", "owner4"), 3)));
  }

  @Test
  public void directDownloadResumesAPartialFile() throws Exception {
    byte[] data = random(25000000);
    // 100 bytes on disk make the request start at offset 100; the owner sends the full size, then
    // the bytes from 100 on.
    Files.write(client.file("part.bin").toPath(), Arrays.copyOf(data, 100));
    download("C:\\y\\part.bin", "owner2", data.length);
    Socket s = listener(204, "owner2", "C:\\y\\part.bin");
    OutputStream out = s.getOutputStream();
    InputStream in = s.getInputStream();
    String request = "GETguest \"C:\\y\\part.bin\" 100";
    assertEquals(request, new String(in.readNBytes(request.length())));
    out.write(Integer.toString(data.length).getBytes());
    out.write(data, 100, data.length - 100);
    client.expect(219);
    assertArrayEquals(data, Files.readAllBytes(client.file("part.bin").toPath()));
    MyTableModel downloads = TransferWindow.transferWindow.getModel(0);
    int row = Download.findDownload("C:\\y\\part.bin", "owner2");
    ClientHarness.waitFor("the download row",
        () -> "Transfer Completed".equals(downloads.getValueAt(row, 3)));
    // 100 percent of 25,000,000 bytes again passes the int range.
    assertEquals(100, downloads.getValueAt(row, 4));
    s.close();
  }
}
