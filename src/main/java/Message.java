/**
 * Dispatches one server message by its numeric code. Unlisted codes are ignored.
 */
public class Message implements Constants {
  public static void parse(String msg, int code) {
    switch (code) {

      case 0:
        InfoWindow.showInfo(msg, false);
        break;

      case 3:
        JavaNap.statusBar.setText(0, "Server: " + Globals.curServer.name);
        Network.doLoginStuff();
        break;

      case 8:
        // The client string is wrapped in quotes so its space doesn't split it into separate
        // fields.
        if (! Network.sendMsg(6, Globals.userName + " " + Globals.password + " " 
                + Globals.dataPort + " \"" + Globals.clientString + "\" "
                + Globals.linkType + " " + Globals.eMail)) {
          Network.disconnect(false);
          return;
        }
        // This is set only after the login reply was sent. A failed send disconnects and leaves it
        // unchanged.
        Globals.registered = 1;
        // Kept in the settings, so the next start logs in with code 2.
        Config.props.put("registered", "1");
        break;

      case 9:
        InfoWindow.showInfo("Nick name already registered", true);
        Network.disconnect(true);
        break;

      case 10:
        InfoWindow.showInfo("Invalid nick name", true);
        Network.disconnect(true);
        break;

      case 201:
        SearchWindow.addResult(msg);
        break;
      
      case 202:
        SearchWindow.showResults();
        break;
      
      case 204:
        // The first three space-separated fields are user, numeric IP and port. A malformed
        // message throws here.
        String p[] = msg.split(" ");
        String user = p[0];
        String ip = Util.convertIP(Long.parseLong(p[1]));
        int port = Integer.parseInt(p[2]);
        // The filename is taken between the first and last double quote, so spaces inside it
        // survive the split.
        String filename = msg.substring(msg.indexOf('"') + 1, msg.lastIndexOf('"'));
        if (port == 0) { // request passive download
          if (! Network.sendMsg(500, user + " " + "\"" + filename + "\"")) {
            Network.disconnect(false);
          }
        } else { 
          Download2 dl = new Download2(filename + ":" + user, ip, port);
        }
        break;
        
      case 205:
      case 627:
      case 628:
      case 751:
      case 752:
        Chat.rcvGlobal(code, msg);
        break;

      case 212:
        BrowseWindow.addResult(msg);
        break;
      
      case 213:
        String[] p1 = msg.split(" ");
        String nick = msg;
        // This falls back to the whole message when split yields nothing, for example a message
        // made only of spaces.
        if (p1.length > 0) nick = p1[0];
        BrowseWindow.showResults(nick);
        break;
      
      case 214:
        String[] p2 = msg.split(" "); // number of users, number of files
        // At least two fields are required, or indexing throws.
        String s1 = p2[0];
        String s2 = p2[1];
        JavaNap.statusBar.setText(1, "Users: " + s1);
        JavaNap.statusBar.setText(2, "Files: " + s2);
        break;

      case 404:
        InfoWindow.showInfo(msg, false);
        break;

      case 501:
        new Upload(msg);
        break;

      case 604:
        Whois.showWhois(msg);
        break;
      
      case 605:
        Whois.showWhowas(msg);
        break;

      case 621:
        InfoWindow.showInfo(msg, false);
        break;

      case 403:
      case 410:
      case 824:
        Chat.rcvChannel(code, msg);
        break;
     
      case 405:
        Chat.doJoinChannel(msg);
        break;
     
      case 401:
        Chat.doPartChannel(msg);
        break;
     
      case 406:
      case 407:
      case 408:
        Chat.updateUserList(code, msg);
        break;

      default:
        break;
    }
  }
}
