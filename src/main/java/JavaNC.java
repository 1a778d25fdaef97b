import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The link between the NC window and the Network Connect service (ncsvc).
 * ncsvc runs as a child process: it reads the password and the proxy password
 * from the first two lines of its standard input, signs in to the IVE, answers
 * with one line, then answers each request line on its standard input with one
 * line on its standard output, fields split by tabs. It ends when its input closes.
 */
public class JavaNC implements Runnable {

    // Connection status, read by NC.
    int tunnelState = 0;
    int disconnectReason = 0;
    boolean exitFlag = false;
    String ipAddr;
    long bytesTx = 0;
    long bytesRx = 0;
    String encrType;
    String comprType;
    String ncMode;
    String notificationMessage = null;
    int alwaysShowNotificationMsg = 0;

    // Connection options, from the command line and the proxy prompt.
    private String iveHost;
    private String user;
    private String password;
    String proxy;
    String proxyPort;
    String proxyUser;
    String proxyPass;
    String proxyDomain;

    // Requests to and replies from ncsvc; null before it answers and after it has gone.
    private BufferedWriter toNcsvc = null;
    private BufferedReader fromNcsvc = null;

    /**
     * Reads the options: -h IVE host, -u user, -p password, and for a proxy
     * -y host, -z port, -s user, -a password, -d domain.
     */
    public void init(String[] args) {
        // Options are read in pairs. A last option with no value is dropped, and an unknown
        // option's value is skipped along with it.
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
            case "-h" : iveHost = value; break;
            case "-u" : user = value; break;
            case "-p" : password = value; break;
            case "-y" : proxy = value; break;
            case "-z" : proxyPort = value; break;
            case "-s" : proxyUser = value; break;
            case "-a" : proxyPass = value; break;
            case "-d" : proxyDomain = value; break;
            default :
                NCLogger.log(3, "ncui", "Unknown option " + args[i]);
            }
        }
    }

    public String getIveHostname() {
        return iveHost;
    }

    /**
     * Ends the ncsvc of an earlier connection and connects on a thread of its own.
     */
    public void start() {
        // The earlier ncsvc is ended first; otherwise it would keep running after its streams are
        // replaced.
        end();
        new Thread(this).start();
    }

    /**
     * Starts ncsvc with the connection options and waits for its answer.
     */
    public void run() {
        List<String> cmd = new ArrayList<String>();
        cmd.add(findNcsvc());
        // -p and -a are never passed here. An option with a null value is left off the command
        // line entirely.
        String[] options = { "-h", iveHost, "-u", user, "-y", proxy,
                             "-z", proxyPort, "-s", proxyUser, "-d", proxyDomain };
        for (int i = 0; i < options.length; i += 2) {
            if (options[i + 1] != null) {
                cmd.add(options[i]);
                cmd.add(options[i + 1]);
            }
        }
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // ncsvc keeps its log beside NC's.
        pb.environment().put("HOME", NC.userHome);
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        try {
            Process p = pb.start();
            NCLogger.log(3, "ncui", "Started " + cmd.get(0) + " for " + iveHost);
            // State 2 holds until ncsvc answers or starting it fails.
            ncuiAPIUpdateConnectionStatus(2, -1);
            // The passwords go on the input of ncsvc: its command line is open to every user.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
            // A missing password becomes an empty line, so the proxy password always stays on the
            // second line.
            out.write((password == null ? "" : password) + "\n" + (proxyPass == null ? "" : proxyPass) + "\n");
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // The answer to the sign in: the status fields, then the IVE's notification message.
            String line = in.readLine();
            if (line == null) {
                throw new IOException("ncsvc ended without an answer");
            }
            // Limit 9 keeps any tabs inside the notification message in the last field. The answer
            // must hold all nine fields.
            String[] reply = line.split("\t", 9);
            // The streams are published under the lock that request() and end() take; until then,
            // requests return null.
            synchronized (this) {
                fromNcsvc = in;
                toNcsvc = out;
            }
            // The streams are set before tunnelState, so a caller that sees state 3 can already
            // send requests.
            setInfo(reply);
            if (tunnelState == 3 && reply[8].length() > 0) {
                // Field 7 must be an integer whenever a message is present.
                alwaysShowNotificationMsg = Integer.parseInt(reply[7]);
                notificationMessage = reply[8];
            }
        } catch (IOException e) {
            NCLogger.log(0, "exception", e.getMessage());
            // Any failure to start ncsvc or to read its answer ends in state 8, reason -104.
            ncuiAPIUpdateConnectionStatus(8, -104);
        }
    }

    // Try the working directory, then the user.home path, else use /usr/local/nc/.
    private static String findNcsvc() {
        // This path is relative to the working directory, which is checked first.
        File f = new File("ncsvc");
        if (!f.exists()) {
            f = new File(NC.userHome + "/.juniper_networks/network_connect/ncsvc");
            if (!f.exists()) {
                f = new File("/usr/local/nc/ncsvc");
            }
        }
        // The last path is returned even if it is missing; starting it then fails with an
        // IOException in run().
        return f.getAbsolutePath();
    }

    /**
     * Sends one request line to ncsvc and returns the fields of its reply,
     * or null when ncsvc is not there.
     */
    private synchronized String[] request(String line) {
        // The lock keeps each request paired with its own reply when several threads ask.
        if (toNcsvc == null) {
            return null;
        }
        try {
            toNcsvc.write(line);
            toNcsvc.newLine();
            toNcsvc.flush();
            String reply = fromNcsvc.readLine();
            if (reply != null) {
                // Limit -1 keeps trailing empty fields, so the field count matches what ncsvc
                // sent.
                return reply.split("\t", -1);
            }
        } catch (IOException e) {
            NCLogger.log(0, "exception", e.getMessage());
        }
        // A closed or broken pipe ends the link, so later requests return null at once.
        NCLogger.log(3, "ncui", "ncsvc has gone");
        end();
        return null;
    }

    // Closes the input of ncsvc, which ends it.
    private synchronized void end() {
        // A second call does nothing.
        if (toNcsvc != null) {
            try {
                toNcsvc.close();
            } catch (IOException e) {
                NCLogger.log(0, "exception", e.getMessage());
            }
            toNcsvc = null;
            fromNcsvc = null;
        }
    }

    private void setInfo(String[] info) {
        // The reply needs at least seven fields, the first four numeric. A bad number throws
        // NumberFormatException to the caller.
        int state = Integer.parseInt(info[0]);
        // Logged only when the state changes, not on every poll.
        if (state != tunnelState) {
            NCLogger.log(3, "ncui", "Tunnel state " + state + ", reason " + info[1]);
        }
        tunnelState = state;
        disconnectReason = Integer.parseInt(info[1]);
        bytesTx = Long.parseLong(info[2]);
        bytesRx = Long.parseLong(info[3]);
        encrType = info[4];
        comprType = info[5];
        ncMode = info[6];
    }

    /**
     * Reads state, reason, bytes, security, compression and transport mode from ncsvc.
     */
    public void ncuiAPIGetInfo() {
        String[] info = request("info");
        if (info != null) {
            setInfo(info);
        }
    }

    /**
     * Reads the assigned IP from ncsvc.
     */
    public void ncuiAPIGetCfg() {
        String[] cfg = request("cfg");
        if (cfg != null) {
            ipAddr = cfg[0];
        }
    }

    /**
     * Ends the tunnel; signOut ends the IVE session too. exitFlag is set
     * once ncsvc confirms.
     */
    public void ncuiAPISignOut(boolean signOut) {
        String[] reply = request(signOut ? "signout" : "disconnect");
        // exitFlag is set only on "0". The link is ended whatever the reply, so a second sign out
        // gets null.
        if (reply != null && reply[0].equals("0")) {
            exitFlag = true;
        }
        end();
    }

    public void ncuiAPIUpdateConnectionStatus(int state, int reason) {
        // Sets the status locally without asking ncsvc.
        tunnelState = state;
        disconnectReason = reason;
    }

    /**
     * Has ncsvc upload ncsvc.log and ncui.log to the IVE; returns 0 or an error code.
     */
    public int ncuiAPIUploadLogs() {
        // Any other code is ncsvc's first field, for example -804 when its upload fails.
        String[] reply = request("uploadlogs");
        // -806: failed to start log upload
        return (reply == null) ? -806 : Integer.parseInt(reply[0]);
    }
}
