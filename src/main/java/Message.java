/**
 * Passes each message received from the server, selected by its numeric code, to the window or
 * handler for it; codes without a case are ignored. It also carries part of the login: the email
 * code fills the server status field and calls Network.doLoginStuff, and the registration replies
 * either send the login-register message built from Globals or report the problem and disconnect.
 * A file-ready message starts a direct download, or asks the server for a firewalled one when the
 * peer's port is 0.
 */
public class Message implements Constants {
  public static void parse(String msg, int code) {
    switch (code) {

      case MSG_SERVER_ERROR:
        InfoWindow.showInfo(msg, false);
        break;

      case MSG_SERVER_EMAIL:
        // Needs Globals.curServer set.
        JavaNap.statusBar.setText(0, "Server: " + Globals.curServer.name);
        Network.doLoginStuff();
        break;

      case MSG_SERVER_REGISTER_OK:
        // Fields are nick, password, data port, the client string in quotes because it holds a
        // space, link type and e-mail, e.g. user pw 6699 "JavaNap v0.0" 3 mail.
        if (! Network.sendMsg(MSG_CLIENT_LOGIN_REGISTER, Globals.userName + " " + Globals.password
                + " " + Globals.dataPort + " \"" + Globals.clientString + "\" "
                + Globals.linkType + " " + Globals.eMail)) {
          // A failed send disconnects and leaves the registered flag unchanged.
          Network.disconnect(false);
          return;
        }
        Globals.registered = 1;
        // Kept in the settings, so the next start logs in with code 2.
        Config.props.put("registered", "1");
        break;

      case MSG_SERVER_REGISTER_FAIL:
        // Passing true here means InfoWindow adds no time stamp.
        InfoWindow.showInfo("Nick name already registered", true);
        Network.disconnect(true);
        break;

      case MSG_SERVER_BAD_NICK:
        InfoWindow.showInfo("Invalid nick name", true);
        Network.disconnect(true);
        break;

      case MSG_SERVER_SEARCH_RESULT:
        SearchWindow.addResult(msg);
        break;
      
      case MSG_SERVER_SEARCH_END:
        SearchWindow.showResults();
        break;
      
      case MSG_SERVER_FILE_READY:
        // The message starts with nick, IP as a decimal number and port, split on spaces; the
        // filename is taken between the first and last double quote, so a name with spaces stays
        // whole.
        String p[] = msg.split(" ");
        String user = p[0];
        String ip = Util.convertIP(Long.parseLong(p[1]));
        int port = Integer.parseInt(p[2]);
        String filename = msg.substring(msg.indexOf('"') + 1, msg.lastIndexOf('"'));
        // Port 0 means the peer accepts no connections, so the server is asked for a firewalled
        // download with the nick and quoted filename.
        if (port == 0) { // request passive download
          if (! Network.sendMsg(MSG_CLIENT_DOWNLOAD_FIREWALL, user + " " + "\"" + filename + "\"")) {
            Network.disconnect(false);
          }
        } else { 
          // The download is named filename:nick.
          new DirectDownload(filename + ":" + user, ip, port);
        }
        break;
        
      case MSG_CLIENT_PRIVMSG:
      case MSG_SERVER_WALLOP:
      case MSG_SERVER_ANNOUNCE:
      case MSG_SERVER_PING:
      case MSG_SERVER_PONG:
        Chat.rcvGlobal(code, msg);
        break;

      case MSG_SERVER_BROWSE_RESPONSE:
        BrowseWindow.addResult(msg);
        break;
      
      case MSG_SERVER_BROWSE_END:
        String[] p1 = msg.split(" ");
        // The whole message is the fallback because splitting a message of only spaces gives an
        // empty array; any other message yields its first word.
        String nick = msg;
        if (p1.length > 0) nick = p1[0];
        BrowseWindow.showResults(nick);
        break;
      
      case MSG_SERVER_STATS:
        // At least two fields are needed: field 0 goes to status field 1 and field 1 to status
        // field 2.
        String[] p2 = msg.split(" "); // number of users, number of files
        JavaNap.statusBar.setText(1, "Users: " + p2[0]);
        JavaNap.statusBar.setText(2, "Files: " + p2[1]);
        break;

      case MSG_SERVER_NOSUCH:
        InfoWindow.showInfo(msg, false);
        break;

      case MSG_SERVER_UPLOAD_FIREWALL:
        // The whole message is passed to Upload as is.
        new Upload(msg);
        break;

      case MSG_SERVER_WHOIS_RESPONSE:
        Whois.showWhois(msg);
        break;
      
      case MSG_SERVER_WHOWAS:
        Whois.showWhowas(msg);
        break;

      case MSG_SERVER_MOTD:
        InfoWindow.showInfo(msg, false);
        break;

      case MSG_SERVER_PUBLIC:
      case MSG_SERVER_TOPIC:
      case MSG_CLIENT_EMOTE:
        Chat.rcvChannel(code, msg);
        break;
     
      // Joining and leaving a channel go to their own handlers, while other users' joins, parts
      // and the user list update the member list.
      case MSG_SERVER_JOIN_ACK:
        Chat.doJoinChannel(msg);
        break;
     
      case MSG_CLIENT_PART:
        Chat.doPartChannel(msg);
        break;
     
      case MSG_SERVER_JOIN:
      case MSG_SERVER_PART:
      case MSG_SERVER_CHANNEL_USER_LIST:
        Chat.updateUserList(code, msg);
        break;

      // Codes without a case are dropped silently.
      default:
        break;
    }
  }
}
