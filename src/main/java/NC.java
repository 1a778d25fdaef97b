/*
 * Builds and drives a Swing window with three tabs (session status, log viewing and diagnostics),
 * a sign-out button and File/Help menus, all backed by the shared JavaNC object nct. main
 * schedules createAndShowGUI on the event-dispatch thread, then creates nct, hands it the
 * command-line arguments and starts it. createAndShowGUI starts a one-second Swing timer whose
 * ticks call updateConnectionInfo, which asks nct to refresh its fields, writes them into the
 * static jlData labels, and answers disconnect and error states with dialogs, a proxy-credential
 * prompt or process exit. Buttons and menu items reach actionPerformed as action-command strings,
 * which dispatches them to the log, diagnostic, upload, sign-out, about and quit helpers. The
 * string tables, labels, text areas, timer and frame are static, so every NC instance shares them
 * and each constructor overwrites them.
 */
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class NC extends JPanel implements ActionListener, ConstantsBase, VersionInfo {

    // Instance of the JavaNC thread.
    static JavaNC nct;
    /**
     * Root for every per-user file this class reads or writes: the log files, the config.ini
     * holding notification hashes, and the second ncdiag search location.
     */
    static String userHome = System.getProperty("user.home");
    // localized strings
    private static String[] kStatusStr;
    /**
     * These static tables are filled by initStrings and indexed directly by numeric codes from
     * nct, so their order must match those codes: kStatusStr by tunnelState, kDisconnectReason by
     * disconnectReason, and kErrorStr through errorStrLookup.
     */
    private static String[] kDisconnectReason;
    private static String[] kErrorStr;
    private static String kTitle;
    private String  kTabNameSession;
    private String  kTabTipSession;
    private String  kTabNameLogs;
    private String  kTabTipLogs;
    private String  kTabNameDiagnostics;
    private String  kTabTipDiagnostics;
    private String  kSignOut;
    private String  kBtnNcsvcLog;
    private String  kBtnNcuiLog;
    private String  kBtnClearView;
    private String  kBtnUploadLogs;
    private String  kBtnRunDiagnostics;
    private String  kErrExecDiag;
    private String  kErrLogNotFound;

    /**
     * Caption i is shown beside value label jlData[i], and updateConnectionInfo writes jlData by
     * these same fixed indexes.
     */
    private String[] kLabels;
    private String  kSigningOut;
    private String  kLoadingPleaseWait;
    private String  kFile;
    private String  kHelp;
    private String  kAboutNC;
    private String  kVersion;
    private String  kCopyright;
    private String  kExitNC;
    private String  kLogUploadSuccess;
    private String  kErrLogUploadFailed;
    private String  kDontPromptAgain;
    private String kErrLogUploadMsg[];

    /**
     * Remaining proxy-credential prompts. The post-decrement test allows three prompts (3, 2, 1
     * pass; 0 fails), and nothing in this class resets the count.
     */
    private static int  nof_proxy_auth_tries = 3;
    private static Timer timer;
    /**
     * One value label per kLabels entry. makeSessionPanel rebuilds the array, so the labels of the
     * most recently constructed NC are the ones that get updated.
     */
    private static JLabel[] jlData;
    private static long start_time;     // Time of the first status update.
    private static String rxBytes = "";
    private static String txBytes = "";
    private static String ipAddr  = "";
    /**
     * Static, so showLogs and clearView always act on the text area made by the latest
     * makeLogPanel call; diagTextArea is handled the same way by makeDiagnosticPanel.
     */
    private static JTextArea logTextArea; 
    private static JTextArea diagTextArea; 
    /**
     * Remains null until createAndShowGUI creates the window. The constructor attaches the menu
     * bar only when frame is already set, and the exit paths call frame.dispose(), which needs it
     * set.
     */
    static JFrame frame = null;
    /**
     * Filled only when the icon resource loads; about and displayNotificationMessage pass it to
     * their dialogs either way.
     */
    static ImageIcon ncIcon = null;

    /**
     * Fills every localized string, pairing each key with an English default, and must run before
     * any panel or menu is built because those read these fields. The static tables are rebuilt on
     * every call.
     */
    public void initStrings() {
        // Load and assign the localized string.
        SecureLaunchNCLoader nl = new SecureLaunchNCLoader(null);
        kTitle  = nl.getUTF8Property("msgNCTitle", "Network Connect");
        kTabNameSession = nl.getUTF8Property("msgTabNameSession", "Session");
        kTabTipSession = nl.getUTF8Property("msgTabTipSession", "Show Connection Information");
        kTabNameLogs  = nl.getUTF8Property("msgTabNameLogs", "Logs");
        kTabTipLogs = nl.getUTF8Property("msgTabTipLogs", "View Logs");
        kTabNameDiagnostics = nl.getUTF8Property("msgTabNameDiagnostics", "Diagnostics");
        kTabTipDiagnostics = nl.getUTF8Property("msgTabTipDiagnostics", "View Diagnostics");
        kSignOut = nl.getUTF8Property("msgSignOut", "SignOut");
        kBtnNcsvcLog = nl.getUTF8Property("msgBtnNcsvcLog", "Show NCSVC log");
        kBtnNcuiLog = nl.getUTF8Property("msgBtnNcuiLog", "Show NCUI log");
        kBtnClearView = nl.getUTF8Property("msgBtnClearView", "Clear View");
        kBtnUploadLogs = nl.getUTF8Property("msgBtnUploadLogs", "Upload Logs");
        kBtnRunDiagnostics = nl.getUTF8Property("msgBtnRunDiagnostics", "Run Diagnostics");
        kErrExecDiag = nl.getUTF8Property("msgErrExecDiag", "Unable to execute ncdiag.");
        // Ten rows, indexes 0 to 9. Each index is written by updateConnectionInfo except 5.
        kLabels = new String[10];
        kLabels[0] = nl.getUTF8Property("msgLabelConnection", "Connection: ");
        kLabels[1] = nl.getUTF8Property("msgLabelStatus", "Status: ");
        kLabels[2] = nl.getUTF8Property("msgLabelDuration", "Duration: ");
        kLabels[3] = nl.getUTF8Property("msgLabelBytesSent", "Bytes Sent: ");
        kLabels[4] = nl.getUTF8Property("msgLabelBytesReceived", "Bytes Received: ");
        // A blank caption with no localized key. It produces an empty spacer row between the byte
        // counters and the assigned IP, and its value label is never written.
        kLabels[5] = " ";
        kLabels[6] = nl.getUTF8Property("msgLabelAssignedIP", "Assigned IP: ");
        kLabels[7] = nl.getUTF8Property("msgLabelSecurity", "Security: ");
        kLabels[8] = nl.getUTF8Property("msgLabelCompression", "Compression: ");
        kLabels[9] = nl.getUTF8Property("msgLabelTransportMode", "Transport Mode: ");
        
        // Indexed by nct.disconnectReason when tunnelState is 7. updateConnectionInfo
        // bounds-checks against this length, so a reason of 10 or more shows the out-of-bound text
        // instead of throwing.
        kDisconnectReason = new String[10];
        kDisconnectReason[0] = nl.getUTF8Property("msgDisconnectReasonGraceful", "Graceful disconnect");
        kDisconnectReason[1] = nl.getUTF8Property("msgDisconnectReasonRouteMonAlarm", "Route monitor alarm");
        kDisconnectReason[2] = nl.getUTF8Property("msgDisconnectReasonNeedProxyAuth", "Need proxy authentication");
        kDisconnectReason[3] = nl.getUTF8Property("msgDisconnectReasonSessionTimeout", "Session timeout");
        kDisconnectReason[4] = nl.getUTF8Property("msgDisconnectReasonConfigFailed", "Config failed");
        kDisconnectReason[5] = nl.getUTF8Property("msgDisconnectReasonServerDced", "Server disconnected");
        kDisconnectReason[6] = nl.getUTF8Property("msgDisconnectReasonConnectFailed", "Connnect failed");
        kDisconnectReason[7] = nl.getUTF8Property("msgDisconnectReasonConnectTimedout", "Connnect timed out");
        kDisconnectReason[8] = nl.getUTF8Property("msgDisconnectReasonConfigChanged", "Config changed");
        kDisconnectReason[9] = nl.getUTF8Property("msgDisconnectReasonInvalidCert", "Your session was terminated because re-authentication is required. Please sign in again.");
        
        // Nine entries, but statusStrLookup only maps 0 to 7. State 8 is handled in
        // updateConnectionInfo through errorStrLookup and never looked up here.
        kStatusStr = new String[9];
        kStatusStr[0] = nl.getUTF8Property("msgStatusConnectingNCSVC", "Connecting to NCSVC");
        kStatusStr[1] = nl.getUTF8Property("msgStatusConnectedNCSVC", "Connected to NCSVC");
        kStatusStr[2] = nl.getUTF8Property("msgStatusConnectingIVE", "Connecting to IVE");
        kStatusStr[3] = nl.getUTF8Property("msgStatusConnected", "Connected");
        kStatusStr[4] = nl.getUTF8Property("msgStatusReconnecting", "Reconnecting");
        kStatusStr[5] = nl.getUTF8Property("msgStatusDisconnectingIVE", "Disconnecting from IVE");
        kStatusStr[6] = nl.getUTF8Property("msgStatusDisconnectingNCSVC", "Disconnecting from NCSVC");
        kStatusStr[7] = nl.getUTF8Property("msgStatusDisconnected", "Disconnected");
        kStatusStr[8] = nl.getUTF8Property("msgStatusError", "Error");

        // Reached only through errorStrLookup, which maps codes from -101 to -302 onto these nine
        // slots.
        kErrorStr = new String[9];
        kErrorStr[0] = nl.getUTF8Property("msgErrorLibncui", "Cannot find required libraries.");      
        kErrorStr[1] = nl.getUTF8Property("msgErrorFork", "Unable to fork");
        kErrorStr[2] = nl.getUTF8Property("msgErrorMalloc", "Unable to malloc");
        kErrorStr[3] = nl.getUTF8Property("msgErrorExecute", "Unable to execute NC Service");
        kErrorStr[4] = nl.getUTF8Property("msgErrorParameters", "Invalid parameters.");
        kErrorStr[5] = nl.getUTF8Property("msgErrorCredentials", "Invalid Credentials.");
        kErrorStr[6] = nl.getUTF8Property("msgErrorProxyAuthInfo", "Need proxy auth info.");
        kErrorStr[7] = nl.getUTF8Property("msgErrorConnectIVE", "Unable to connect to ive.");
        kErrorStr[8] = nl.getUTF8Property("msgErrorResolveIVE", "Unable to resolve ive hostname.");
        
        kSigningOut = nl.getUTF8Property("msgSigningout", "Signing out...");
        kLoadingPleaseWait  = nl.getUTF8Property("msgLoadingPleaseWait", "Loading... Please wait");
        kFile  = nl.getUTF8Property("msgFile", "File");
        kHelp  = nl.getUTF8Property("msgHelp", "Help");
        kAboutNC  = nl.getUTF8Property("msgAboutNC", "About Network Connect");
        // The ^0 token is replaced by about() with the version text, so a translation has to keep
        // that token.
        kVersion  = nl.getUTF8Property("msgVersion", "Version ^0");
        kCopyright  = nl.getUTF8Property("msgCopyright", "Copyright Juniper Networks");
        kExitNC  = nl.getUTF8Property("msgQuitNC", "Exit Network Connect");
        kErrLogNotFound = nl.getUTF8Property("msgErrLogNotFound", "Log file not found.");
        kErrLogUploadFailed  = nl.getUTF8Property("msgErrLUFailed", "Unable to upload logs");
        // Six upload failure messages, reached through errorStrLookup codes -802 to -807. The
        // codes do not follow array order: -802 maps to slot 1 and -803 to slot 0.
        kErrLogUploadMsg = new String[6];
        kErrLogUploadMsg[0] = nl.getUTF8Property("msgErrLUGetMaxULSize", "Failed to get maximum log upload size");
        kErrLogUploadMsg[1] = nl.getUTF8Property("msgErrLUNotPermitted", "Log upload not permitted");
        kErrLogUploadMsg[2] = nl.getUTF8Property("msgErrLUZipFailed", "Failed to zip log files");
        kErrLogUploadMsg[3] = nl.getUTF8Property("msgErrLUNoSpace",  "Insufficient disk space at the IVE.");
        kErrLogUploadMsg[4] = nl.getUTF8Property("msgErrLUStartFailed",  "Failed to start log upload");
        kErrLogUploadMsg[5] = nl.getUTF8Property("msgErrLUFinishFailed", "Failed to complete log upload");
        kLogUploadSuccess  = nl.getUTF8Property("msgLUSuccess", "Logs uploaded successfully.");
        kDontPromptAgain = nl.getUTF8Property("msgDontPromptAgain", "Do not show this message again.");
        return;
    }

    /**
     * Looks up Status String 
     */
    public String statusStrLookup(int index) {
        // Indexes 0 to 7 return the matching entry. Any other value, including 8 and negative
        // numbers, returns the literal "Invalid Index".
        switch(index) {
        case 0    : return kStatusStr[0];
        case 1    : return kStatusStr[1]; 
        case 2    : return kStatusStr[2];
        case 3    : return kStatusStr[3];
        case 4    : return kStatusStr[4];
        case 5    : return kStatusStr[5];
        case 6    : return kStatusStr[6];
        case 7    : return kStatusStr[7];
        default:
            return "Invalid Index";
        }
    }
    
    /**
     * Looks up Error String 
     */
    public String errorStrLookup(int code) {
        // Maps negative result codes to messages. The -80x codes come from log upload (uploadLogs)
        // and the rest from the tunnel error state, where -203 also triggers the proxy prompt. Any
        // unlisted code, including 0, yields "Invalid hash " followed by the code, for example
        // "Invalid hash -999".
        switch(code) {
        case -101 : return kErrorStr[0];
        case -102 : return kErrorStr[1]; 
        case -103 : return kErrorStr[2];
        case -104 : return kErrorStr[3];
        case -201 : return kErrorStr[4];
        case -202 : return kErrorStr[5];
        case -203 : return kErrorStr[6];
        case -301 : return kErrorStr[7];
        case -302 : return kErrorStr[8];
        case -801 : return "Null Parameters";
        case -802 : return kErrLogUploadMsg[1];
        case -803 : return kErrLogUploadMsg[0];
        case -804 : return kErrLogUploadMsg[2];
        case -805 : return kErrLogUploadMsg[3];
        case -806 : return kErrLogUploadMsg[4];
        case -807 : return kErrLogUploadMsg[5];
        case -808 : return "DS Cookie not found";
        default :
            return "Invalid hash " + code;
        }
    }
    
    /**
     * The constructor
     */
    public NC() {
        // Steps run in a set order. Strings come first because every builder reads them, then the
        // tabs, the sign-out bar and the menu bar. The timer is created last and left stopped;
        // createAndShowGUI or a caller must start it.
        super();
        // internationalization of localized string.
        initStrings();
        setLayout(new BorderLayout());
        //Create a tabbed pane
        JTabbedPane tabbedPane = new JTabbedPane();

        JComponent sessionPanel = makeSessionPanel("Panel #1");
        tabbedPane.addTab(kTabNameSession, null, sessionPanel, kTabTipSession);
        // Mnemonic indexes follow addTab order, so Alt+S, Alt+L and Alt+D select the session, log
        // and diagnostic tabs. Inserting a tab changes which index each mnemonic applies to.
        tabbedPane.setMnemonicAt(0, KeyEvent.VK_S);

        JComponent logPanel = makeLogPanel("Panel #2");
        tabbedPane.addTab(kTabNameLogs, null, logPanel, kTabTipLogs);
        tabbedPane.setMnemonicAt(1, KeyEvent.VK_L);

        JComponent diagPanel = makeDiagnosticPanel("Panel #3");
        tabbedPane.addTab(kTabNameDiagnostics, null, diagPanel, kTabTipDiagnostics);
        tabbedPane.setMnemonicAt(2, KeyEvent.VK_D);

        add(tabbedPane, BorderLayout.CENTER);

        //Add the SignOut button at the bottom.
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.LINE_AXIS));
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
        bottomPanel.add(Box.createHorizontalGlue());
        JButton signOutButton = new JButton(kSignOut);
        signOutButton.addActionListener(this);
        signOutButton.setActionCommand("signout");
        signOutButton.setMnemonic(KeyEvent.VK_O);
        bottomPanel.add(signOutButton);

        add(bottomPanel, BorderLayout.PAGE_END);

        //Set up the menubar.
        JMenuBar menuBar = makeMenuBar();
        // In createAndShowGUI the first NC is built before frame exists and gets no menu bar. The
        // second NC is built after frame is assigned, so its menu bar is the one installed.
        if (frame != null)
            frame.setJMenuBar(menuBar); 

        //Create the timer.
        timer = new Timer(1000, new ActionListener() {
                // Swing timers fire on the event-dispatch thread, so each one-second tick can
                // touch the labels and show modal dialogs directly.
                public void actionPerformed(ActionEvent e) {
                    updateConnectionInfo();
                }
            });
    }

    /**
     * Runs once per timer tick. It formats the elapsed time since the first tick, asks nct for
     * fresh data, and updates the ten session labels. Depending on tunnelState it may stop the
     * timer, prompt for proxy credentials, show a dialog or end the process.
     */
    protected void updateConnectionInfo() {
        long l_hh = 0;
        long l_mm = 0;
        long l_ss = 0;
        long current_time = new Date().getTime();

        // A start_time of 0 means the duration has not begun, so the first tick, or the first tick
        // after a proxy retry resets the value, becomes time zero.
        if (start_time == 0) {
            start_time = current_time;
        }
        // Whole seconds elapsed. Integer division truncates, so 2999 ms counts as 2.
        long d = (current_time - start_time)/1000;

        if (d > 0) {
            // Worked example: d = 3725 gives l_ss = 3725 % 60 = 5, l_mm = (3725 / 60) % 60 = 2 and
            // l_hh = 3725 / 3600 = 1, shown as "01:02:05".
            l_ss = (d % 60);
            l_mm = (d / 60) % 60;
            l_hh = d / 3600;
        }

        // Each field is zero-padded to two digits. Hours are not capped, so 100 hours or more
        // simply prints three digits.
        String msgDuration = "";
        if (l_hh < 10) msgDuration += "0";
        msgDuration += (l_hh + ":");
        if (l_mm < 10) msgDuration += "0";
        msgDuration += (l_mm + ":");
        if (l_ss < 10) msgDuration += "0";
        msgDuration += l_ss;

        String st;
        // Refresh the assigned IP every 10 seconds, or while it is still unknown.
        if (d > 10 && (d % 10 == 0 || nct.ipAddr == null || nct.ipAddr.length() <= 0)) {
            // Because of the d > 10 guard, the IP label stays blank for the first ten seconds even
            // if nct already has an address.
            nct.ncuiAPIGetCfg();
            jlData[6].setText(nct.ipAddr);
        }

        jlData[0].setText(nct.getIveHostname());
        // Called before tunnelState, disconnectReason and the counters are read below, so this
        // tick shows the values that call left in nct.
        nct.ncuiAPIGetInfo();

        // Retrieve the connection status.
        if (nct.tunnelState >= 0 && nct.tunnelState < kStatusStr.length) {
            // update status string depending on value returned in tunnel_state
            if (nct.tunnelState == 7) {                    
                // In state 7 a reason of 0 means sign-out. The label shows the signing-out text
                // each tick until nct.exitFlag becomes true, and then the window is disposed and
                // the process exits.
                if (nct.disconnectReason == 0) {
                    jlData[1].setText(kSigningOut);
                    if(nct.exitFlag) {
                        frame.dispose();
                        System.exit(0);
                    }
                }
                else {
                    // The timer is stopped before the modal dialog opens so that later ticks
                    // cannot run updateConnectionInfo again while the disconnect message is still
                    // on screen.
                    timer.stop();
                    // Guards the array index. An unknown reason leaves the timer stopped and the
                    // process running, with only the label changed.
                    if (nct.disconnectReason >= 0 && nct.disconnectReason < kDisconnectReason.length)  {
                        st = statusStrLookup(7);
                        jlData[1].setText(st + "(" + kDisconnectReason[nct.disconnectReason] + ")");
                        // Show dialog incase of abnormal disconnection
                        int messageType;
                        if (nct.disconnectReason == 0) {
                            messageType = javax.swing.JOptionPane.INFORMATION_MESSAGE;
                        } else {
                            messageType = javax.swing.JOptionPane.ERROR_MESSAGE;
                        }
                        // Modal and blocking; the process exits only after the user dismisses the
                        // disconnect message.
                        javax.swing.JOptionPane.showMessageDialog(null,
                                                                  kDisconnectReason[nct.disconnectReason],
                                                                  kTitle, messageType);
                        frame.dispose();
                        System.exit(0);
                    }
                    else {
                        jlData[1].setText("Out of Bound index for reason " + nct.disconnectReason);
                    }
                }

            } else if (nct.tunnelState == 8) {
                // In state 8, disconnectReason holds a negative error code rather than a reason
                // index, so it goes through errorStrLookup instead of kDisconnectReason.
                st = errorStrLookup(nct.disconnectReason);
                // stop the timer while the error is shown
                timer.stop();
                jlData[1].setText(st);
                // special case when exit-code proxy auth error is seen.
                if (nct.disconnectReason == -203) {
                    // Example: the first three -203 errors each open the prompt (count 3, 2, 1),
                    // and the fourth shows the retries-exceeded message instead.
                    if(nof_proxy_auth_tries-- > 0) 
                    {
                        String[] proxyInfo = new String[5]; 
                        proxyInfo[0] = nct.proxy;
                        proxyInfo[1] = nct.proxyPort;
                        proxyInfo[2] = nct.proxyUser;
                        proxyInfo[3] = nct.proxyPass;
                        proxyInfo[4] = nct.proxyDomain;
                        // Need parent passed as the first argument
                        JFrame fr = new JFrame("test");
                        // Current proxy values from nct pre-fill the dialog. Only a return of 0
                        // copies the edited values back and restarts the session; any other return
                        // leaves the timer stopped.
                        if (ParamDialog.showDialog (fr, "Proxy Prompt", proxyInfo) == 0) {
                            nct.proxy  = ParamDialog.dataPtr[0];
                            nct.proxyPort = ParamDialog.dataPtr[1];
                            nct.proxyUser = ParamDialog.dataPtr[2];
                            nct.proxyPass = ParamDialog.dataPtr[3];
                            nct.proxyDomain = ParamDialog.dataPtr[4];
                            // let the ncui know about updated connection status.
                            nct.ncuiAPIUpdateConnectionStatus(0, -1);
                            // Resetting to 0 makes the next tick start the duration again from
                            // zero for the new attempt.
                            start_time = 0;
                            timer.start();
                            // A new tunnel needs to be opened with this new info
                            nct.start();
                        }
                    } else {
                        // The timer is already stopped at this point, so after this message the
                        // window stays frozen on this text.
                        String mesg = "Proxy Auth retries exceeded limit";
                        jlData[1].setText(mesg);
                        javax.swing.JOptionPane.showMessageDialog(null,mesg , kTitle,
                                                                  javax.swing.JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } else {
                    // Non-proxy errors: shown once, because the timer was stopped above and no
                    // further ticks will repeat the dialog.
                    javax.swing.JOptionPane.showMessageDialog(null,
                                                              st , kTitle,
                                                              javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            } else {
                // States 0 to 6 land here and display their status text directly.
                st = statusStrLookup(nct.tunnelState);
                jlData[1].setText(st);
                // The notification is only considered in state 3. displayNotificationMessage sets
                // the message to null afterwards, so it is not offered again on later ticks.
                if (nct.notificationMessage != null && (nct.tunnelState == 3)) {
                    displayNotificationMessage();
                }
            }
        }
        else {
            // Reached when tunnelState is negative or not less than kStatusStr.length, which is 9.
            jlData[1].setText("Invalid Status");
        }
        // The duration and the counters below are written even in error states, after the branch
        // above has handled the status label.
        jlData[2].setText(msgDuration);

        // bytesTx feeds the "Bytes Sent" row (index 3) and bytesRx the "Bytes Received" row (index
        // 4), matching kLabels.
        jlData[3].setText(String.valueOf(nct.bytesTx));
        jlData[4].setText(String.valueOf(nct.bytesRx));
        jlData[7].setText(nct.encrType);
        jlData[8].setText(nct.comprType);
        jlData[9].setText(nct.ncMode);
    }

    // Runs "ncdiag -A" and shows its output.
    protected void showDiagInfo() {
        // Output is gathered line by line into one buffer and written to the diagnostic area in a
        // single setText once the process's output stream ends.
        StringBuffer txtRes = new StringBuffer();
        String line = null;
        String lineSeparator = System.getProperty("line.separator");

        Process p = null;
        // Try the working directory, then the user.home path, else use /usr/local/nc/.
        String ncdiagPath = "./ncdiag";
        // Search order: the working directory, then the per-user application directory, then a
        // fixed system path. The last path is used without an existence check.
        File f  = new File(ncdiagPath);
        if(!f.exists()) {
            ncdiagPath = userHome + "/.juniper_networks/network_connect/ncdiag";
            f  = new File(ncdiagPath);
            if(!f.exists()) {
                ncdiagPath = "/usr/local/nc/ncdiag";
            }
        }
        // Using an argument array passes the path to exec as one element, so a home directory
        // containing spaces is not split.
        String[] cmd = new String[] {ncdiagPath,  "-A"};
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            Runtime rt = Runtime.getRuntime();
            // If the chosen path does not exist or cannot be run, exec throws IOException and the
            // diagnostic area shows kErrExecDiag.
            p = rt.exec(cmd);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            
            diagTextArea.setText("Please wait ...");
            // Blocks the event-dispatch thread until ncdiag closes its output. actionPerformed
            // stops the timer around this call so that no status updates run in the meantime.
            while ((line = stdInput.readLine()) != null) {
                txtRes.append(line + lineSeparator);
            }                 
            diagTextArea.setText(txtRes.toString());
             
        } catch (IOException ex) {
            // An I/O failure replaces the text with the localized error. Other exceptions are only
            // logged and printed, leaving whatever text was there before.
            NCLogger.log(0, "exception", ex.getMessage() );
            diagTextArea.setText(kErrExecDiag);
        } catch (Exception e) {
            NCLogger.log(0, "exception", e.getMessage());
            e.printStackTrace();
        }
        // Reached on every path, because both catch blocks absorb their exceptions, so the wait
        // cursor is always cleared.
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }


    /**
     * Returns a panel holding a single centred label in a 1-by-1 grid.
     */
    protected JComponent makeTextPanel(String text) {
        JPanel panel = new JPanel(false);
        JLabel filler = new JLabel(text);
        filler.setHorizontalAlignment(JLabel.CENTER);
        panel.setLayout(new GridLayout(1, 1));
        panel.add(filler);
        return panel;
    }

    /**
     * Adds components row by row, caption first and then value label, because the grid helper is
     * given rows and 2 columns. This also recreates the static jlData.
     */
    protected JComponent makeSessionPanel(String text) {
        int rows = kLabels.length;
        jlData = new JLabel[rows];
        JPanel sessionPane = new JPanel(new SpringLayout());
        
        for (int i = 0; i < rows; i++) {
            sessionPane.add(new JLabel(kLabels[i], JLabel.TRAILING));
            jlData[i] = new JLabel("", JLabel.LEADING);
            sessionPane.add(jlData[i]);
        }

        // Lays the session panel out as kLabels.length rows by 2 columns with 6-pixel initial
        // offsets and gaps.
        SpringUtilities.makeCompactGrid(sessionPane, rows, 2, 6, 6, 6, 6);

        return sessionPane;
    }


    /**
     * A scrollable read-only log view sits above four buttons whose action commands are handled in
     * actionPerformed.
     */
    protected JComponent makeLogPanel(String text) { 
        JPanel logPane = new JPanel();        
        logPane.setLayout(new BoxLayout(logPane, BoxLayout.PAGE_AXIS));        
        logPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        logTextArea = new JTextArea(5,25);
        JScrollPane scrollPane = new JScrollPane(logTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        logTextArea.setEditable(false);
        
        logTextArea.setText("");

        JPanel buttonPane = new JPanel(new SpringLayout());
 
        JButton ncsvcLogBtn = new JButton(kBtnNcsvcLog);
        ncsvcLogBtn.setActionCommand("logNcsvc");
        ncsvcLogBtn.setMnemonic(KeyEvent.VK_N);
        ncsvcLogBtn.addActionListener(this);
        buttonPane.add(ncsvcLogBtn);
        
        JButton ncuiLogBtn = new JButton(kBtnNcuiLog);
        ncuiLogBtn.addActionListener(this);
        ncuiLogBtn.setActionCommand("logNcui");
        ncuiLogBtn.setMnemonic(KeyEvent.VK_I);
        buttonPane.add(ncuiLogBtn);
        
        JButton clearViewBtn = new JButton(kBtnClearView);
        clearViewBtn.addActionListener(this);
        clearViewBtn.setActionCommand("clearLog");
        clearViewBtn.setMnemonic(KeyEvent.VK_C);
        buttonPane.add(clearViewBtn);
        
        JButton uploadLogsBtn = new JButton(kBtnUploadLogs);
        uploadLogsBtn.addActionListener(this);
        uploadLogsBtn.setActionCommand("uploadLogs");
        uploadLogsBtn.setMnemonic(KeyEvent.VK_U);
        buttonPane.add(uploadLogsBtn);
                
        // The 2-by-2 grid needs exactly four buttons; adding or removing one means changing the
        // row and column counts.
        SpringUtilities.makeCompactGrid(buttonPane, 2, 2, 6, 6, 6, 6);
        logPane.add(scrollPane);
        logPane.add(buttonPane);

        return logPane;
    }

    /**
     * Same layout as the log panel, but the buttons sit in a horizontal box row. Its clear button
     * sends "clearDiag" rather than "clearLog".
     */
    protected JComponent makeDiagnosticPanel(String text) {  
        JPanel diagPane = new JPanel();        
        diagPane.setLayout(new BoxLayout(diagPane, BoxLayout.PAGE_AXIS));        
        diagPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        diagTextArea = new JTextArea(5,20);
        JScrollPane scrollPane = new JScrollPane(diagTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        diagTextArea.setEditable(false);
        diagTextArea.setText("");

        JPanel buttonPane = new JPanel();        
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));        
        buttonPane.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

        JButton runDiagBtn = new JButton(kBtnRunDiagnostics);
        runDiagBtn.setActionCommand("diag");
        runDiagBtn.setMnemonic(KeyEvent.VK_R);
        runDiagBtn.addActionListener(this);
        buttonPane.add(runDiagBtn);

        JButton clearViewBtn = new JButton(kBtnClearView );
        clearViewBtn.addActionListener(this);
        clearViewBtn.setActionCommand("clearDiag");        
        clearViewBtn.setMnemonic(KeyEvent.VK_C);
        buttonPane.add(clearViewBtn);

        diagPane.add(scrollPane);
        diagPane.add(buttonPane);
        
        return diagPane;
    }

    /**
     * Menu items use action commands different from the button's ("MenuSignout" versus "signout"),
     * but actionPerformed routes both to signOut.
     */
    protected JMenuBar makeMenuBar() {
        JMenu  menu;
        JMenuBar menuBar = new JMenuBar();

        menu = new JMenu(kFile);
        menu.setMnemonic(KeyEvent.VK_F);
        menuBar.add(menu); 

        JMenuItem signOutMenuItem  = new JMenuItem(kSignOut);
        signOutMenuItem.setMnemonic(KeyEvent.VK_O);
        signOutMenuItem.setActionCommand("MenuSignout");
        signOutMenuItem.addActionListener(this);
        menu.add(signOutMenuItem);
        
        JMenuItem exitMenuItem = new JMenuItem(kExitNC);
        exitMenuItem.setMnemonic(KeyEvent.VK_E);
        exitMenuItem.setActionCommand("MenuExitNC");
        exitMenuItem.addActionListener(this);
        menu.add(exitMenuItem);

        //second menu for Help
        menu = new JMenu(kHelp);
        menu.setMnemonic(KeyEvent.VK_H);
        menuBar.add(menu);

        //aboutNC menu item
        JMenuItem aboutMenuItem = new JMenuItem(kAboutNC);
        aboutMenuItem .setMnemonic(KeyEvent.VK_A);
        aboutMenuItem .setActionCommand("MenuAbout");
        aboutMenuItem.addActionListener(this);       
        menu.add(aboutMenuItem);

        return menuBar;
    }

    /**
     * Shows <logName>.log from the per-user application directory, so "ncsvc" reads ncsvc.log. A
     * missing file shows the not-found text with the path tried.
     */
    protected void showLogs(String logName) {
        int count = 0;
        StringBuffer txtRes = new StringBuffer();
        BufferedReader logReader = null;
        String lineSeparator = System.getProperty("line.separator");

        String nclogPath = userHome + "/.juniper_networks/network_connect/"+logName+".log";
        // The view is cleared first, so the reload replaces the old text instead of adding to it.
        logTextArea.setText("");
        try {
            logReader = new BufferedReader(new FileReader(nclogPath));
            String line = null;

            // Append to the text area in chunks of about 1000 lines.
            while ((line = logReader.readLine()) != null) {
                txtRes.append(line);
                txtRes.append(lineSeparator);
                count++;
                // Text is flushed to the area after every 1001 lines. For example, 2500 lines are
                // appended as chunks of 1001, 1001 and 498.
                if (count > 1000) {
                    logTextArea.append(txtRes.toString());
                    txtRes.setLength(0);
                    count = 0;
                }                    
            }

            // Appends the last partial chunk. An empty file appends nothing, leaving the view
            // blank.
            if (count > 0) {
                logTextArea.append(txtRes.toString());
            }

        } catch (FileNotFoundException ex) {
            NCLogger.log(0, "exception", ex.getMessage());
            logTextArea.setText(kErrLogNotFound + "(" + nclogPath + ")");
        } catch (Exception e) {
            NCLogger.log(0, "exception", e.getMessage());
            e.printStackTrace();
        }
        finally {
            // Closes the reader on every path; a close failure is only logged.
            try {
                if (logReader != null) {
                    logReader.close();
                }
            } catch (IOException e) {
              NCLogger.log(0, "exception" , e.getMessage());
              e.printStackTrace();
            }
        }
    }


    /**
     * Accepts only "log" or "diag"; any other value is logged and leaves both areas unchanged.
     */
    protected void clearView(String btnStr) {
        if (btnStr.equals("log")) {
            logTextArea.setText("");
        } else if (btnStr.equals("diag")) {
            diagTextArea.setText("");
        } else {
            NCLogger.log(3, "ncui" , "Unsupported clear");
        }
    }
    
    /**
     * Shared by the sign-out button and the menu item; does nothing except log once nct.exitFlag
     * is true.
     */
    protected static void signOut()
    {
        if(!nct.exitFlag) {
            // exitFlag is false.  Sign out is possible.
            nct.ncuiAPISignOut(true);
            // Reports state 7 with reason 0, the same pair updateConnectionInfo treats as a
            // sign-out in progress when it reads them back from tunnelState and disconnectReason.
            nct.ncuiAPIUpdateConnectionStatus(7,0);
        }
        else {
            NCLogger.log(3, "ncui" , "Exit Flag is true. Signout not possible");
        }
    }

    /**
     * Runs the upload synchronously on the event-dispatch thread under a wait cursor, then reports
     * the outcome in a modal dialog.
     */
    public void uploadLogs() {

        String msg =  null;
        int result = 0;
        int type = javax.swing.JOptionPane.INFORMATION_MESSAGE;
        // Slow operation, set wait cursor.
        this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        result = nct.ncuiAPIUploadLogs();
        this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // Zero means success. Any other code is turned into text by errorStrLookup, for example
        // -802 gives the "not permitted" message below the general failure line.
        if (result != 0)
        {
            msg =  kErrLogUploadFailed + System.getProperty("line.separator") + errorStrLookup(result);
            type = javax.swing.JOptionPane.ERROR_MESSAGE;
        }
        else
        {
            msg =  kLogUploadSuccess;
        }
        javax.swing.JOptionPane.showMessageDialog(null, msg, kTitle, type);
    }

    
    public void about()
    {
        String msg = null;
        String version = null;
        String lineSeparator = System.getProperty("line.separator");
        
        // The caret is escaped because replaceAll treats its first argument as a regular
        // expression, where a bare ^ matches the start of the string rather than the literal
        // character.
        version = kVersion.replaceAll("\\^0", "7.3");
        msg = kAboutNC + lineSeparator + 
            version + lineSeparator + "7.3-7-Build26561" + lineSeparator + kCopyright;
        
        javax.swing.JOptionPane.showMessageDialog(frame, msg, kTitle, javax.swing.JOptionPane.INFORMATION_MESSAGE, ncIcon);
    }

    /** Listens to the actions. */
    public void actionPerformed(ActionEvent e) {
        // An action command that matches none of these strings is ignored.
        String str = e.getActionCommand();
        if (str.equals("logNcsvc")) {
            showLogs("ncsvc");
        } else if(str.equals("logNcui")) {
            showLogs("ncui");
        } else if (str.equals("diag")) {
            // The timer is paused so that no status tick runs during the blocking ncdiag call,
            // then resumed even if the timer had been stopped before.
            timer.stop();
            showDiagInfo();
            timer.start();
        } else if (str.equals("clearLog")) {
            clearView("log");
        } else if (str.equals("clearDiag")) {
            clearView("diag");
        } else if (str.equals("signout")) {
            signOut();
        } else if (str.equals("uploadLogs")) {
            uploadLogs();
        } else if (str.equals("MenuSignout")) {
            signOut();
        } else if (str.equals("MenuAbout")) {
            about();
        } else if (str.equals("MenuExitNC")) {
            quitNC();
        }
    }

    /**
     * Must run on the event-dispatch thread. It creates the window, installs the icon and the
     * close handler, shows the window and starts the status timer.
     */
    private static void createAndShowGUI() {
        // This instance is never added to the frame. Building it runs initStrings, which sets
        // kTitle before the frame title is read below.
        NC netcom = new NC();
        netcom.setOpaque(true); //content panes must be opaque
        JFrame.setDefaultLookAndFeelDecorated(true);
        frame = new JFrame(kTitle);
	// Closing the window does nothing by itself; the window listener below routes the close to
	// quitNC.
	frame.setDefaultCloseOperation(
				       JFrame.DO_NOTHING_ON_CLOSE);
        // Looked up relative to this class; when the resource is missing the window keeps the
        // default icon and ncIcon stays null.
        URL url = NC.class.getResource("networkconnect.gif");
        if(url != null) {
            Image img = Toolkit.getDefaultToolkit().getImage(url);
            if (img != null) {
                frame.setIconImage(img);
                ncIcon = new ImageIcon(img);
            } else {
                NCLogger.log(3, "ncui", "Failed to load icon image");
            }

        } else {
            NCLogger.log(3, "ncui", "Icon file missing");
        }
	// Closing the window signs out and exits through quitNC.
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
                    quitNC();
		}
	    });
 
	// This second instance is built after frame is assigned, so its constructor installs the menu
	// bar, and its labels and text areas are the ones left in the static fields.
	frame.getContentPane().add(new NC(), BorderLayout.CENTER);
	frame.pack();
	frame.setVisible(true);
        // Started last, so the first tick comes after the window is visible.
        timer.start();
    }

    /**
     * Shows nct.notificationMessage in a modal dialog, unless the user earlier chose not to see
     * this exact message again for the current host.
     */
    protected void displayNotificationMessage() {
        String iveHostname = nct.getIveHostname();
        int oldNotificationMessageHashcode = 0;
        int newNotificationMessageHashcode = 0;
        // Any nonzero value from nct means always show the message. In that mode the stored hash
        // is neither checked nor written and the checkbox is not offered.
        boolean alwaysShowNotificationMsg = nct.alwaysShowNotificationMsg != 0;

        // Suppression compares String.hashCode values, so a changed message with a different hash
        // is shown again.
        if(!alwaysShowNotificationMsg) {
            oldNotificationMessageHashcode =
                getOldNotificationMessage(iveHostname);
            newNotificationMessageHashcode = nct.notificationMessage.hashCode();
            
            NCLogger.log(3, "ncui", "hostname: " + iveHostname +
                   ", newMessage: " + nct.notificationMessage +
                   ", newMessageHC: " + newNotificationMessageHashcode +
                   ", oldMessageHC: " + oldNotificationMessageHashcode);
            
            // A stored hash of 0 also means nothing is stored, so a message whose hash is 0 can
            // never be suppressed.
            if(oldNotificationMessageHashcode != 0 &&
               oldNotificationMessageHashcode == newNotificationMessageHashcode) {
                return;
            }
        }

        JCheckBox dontPromptAgain = new JCheckBox(kDontPromptAgain);
        Object option[] = null;
        // The dialog message is an Object array: the text, a line break and the checkbox, shown
        // stacked vertically.
        if(alwaysShowNotificationMsg) {
            option = new Object[3];
            option [0] = nct.notificationMessage;
        } else {
            option = new Object[3];
            option [0] = nct.notificationMessage;
            option [1] = "\n";
            option [2] = dontPromptAgain;
        }

        // Text is wrapped at 48 characters per line so that long server messages do not make the
        // dialog too wide.
        JOptionPane fixWidthMessage = getNarrowOptionPane(48);
        fixWidthMessage.setMessage(option);
        fixWidthMessage.setMessageType(JOptionPane.INFORMATION_MESSAGE);
        fixWidthMessage.setIcon(ncIcon);
        JDialog dialog = fixWidthMessage.createDialog(null, kTitle);
        // The dialog from createDialog is modal, so this call returns only after it is closed, and
        // the checkbox state read below is final.
        dialog.setVisible(true);
        
        // The hash is stored only when suppression applies and the box was ticked; otherwise the
        // message is shown again after the next sign-in.
        if(!alwaysShowNotificationMsg && dontPromptAgain.isSelected()) {
            storeNotificationMessage(iveHostname,
                                     newNotificationMessageHashcode);
        }

        // clear the message so it is shown only once
        nct.notificationMessage = null;
    }

    /**
     * Returns the hash stored for the host, or 0 when config.ini or a matching line is missing. A
     * non-numeric value after the prefix raises NumberFormatException, which is not caught here.
     */
    protected int getOldNotificationMessage(String currentSignInUrl) {
        String configFilePath = userHome +
            "/.juniper_networks/network_connect/config.ini";

        try {
            BufferedReader reader = new BufferedReader(
            new FileReader(configFilePath));
            String line = null;

            // The trailing colon anchors the match, so host "a" does not pick up a line stored for
            // host "ab".
            String nmHashPropertyToMatch =
                "NOTIFICATION_MESSAGE:" + currentSignInUrl + ":";

            while((line = reader.readLine()) != null) {
                if(line.startsWith(nmHashPropertyToMatch)) {
                    // The first matching line wins. For example, "NOTIFICATION_MESSAGE:h:12345"
                    // with host h returns 12345.
                    return Integer.parseInt(line.substring(
                      nmHashPropertyToMatch.length()));
                }
            }
        } catch (FileNotFoundException e) {
            NCLogger.log(3, "ncui", "config.ini does not exist");
        } catch (IOException e) {
            NCLogger.log(0, "exception", e.getMessage());
        }
        return 0;
    }

    /**
     * Rewrites config.ini so that exactly one NOTIFICATION_MESSAGE line exists for the host,
     * keeping all other lines in order and putting the new line at the end.
     */
    protected void storeNotificationMessage(String currentSignInUrl,
                                            int messageHash) {
        String configFilePath = userHome +
            "/.juniper_networks/network_connect/config.ini";

        try {
            // Copy to a temporary file all entries except the notification
            // hash code for this host, then append this new entry and
            // replace the original file.
            File currentFile = new File(configFilePath);
            // Creates an empty config.ini on first use so that the reader below does not fail with
            // FileNotFoundException.
            if(!currentFile.exists()) currentFile.createNewFile();
            
            File tempFile = new File(
                currentFile.getAbsolutePath() + ".tmp");
            
            BufferedReader reader = new BufferedReader(
                    new FileReader(configFilePath));
            BufferedWriter writer = new BufferedWriter(
                    new FileWriter(tempFile, false));
            String line = null;
            
            String nmHashPropertyToMatch =
            "NOTIFICATION_MESSAGE:" + currentSignInUrl + ":";
            
            // Every line that matches is dropped, including duplicates, which keeps the
            // one-line-per-host rule.
            while((line = reader.readLine()) != null) {
                // Only copy the lines that do not match nmHashPropertyToMatch
                if(!line.startsWith(nmHashPropertyToMatch)) {
                    writer.write(line);
                    writer.newLine();
                }
            }
            reader.close();
            
            // Example: host h and hash 12345 write "NOTIFICATION_MESSAGE:h:12345".
            writer.write(nmHashPropertyToMatch + messageHash);
            writer.newLine();
            writer.close();
            // The original is deleted before the rename because File.renameTo may not overwrite an
            // existing file on every platform; the return values of both calls are not checked.
            currentFile.delete();
            tempFile.renameTo(currentFile);
        } catch (Exception e) {
            NCLogger.log(0, "exception", e.getMessage());
        }
    }

    /**
     * quits NC
     */
    public static void quitNC()
    {
        // Unlike signOut, this runs even when nct.exitFlag is true, and the process always exits
        // afterwards.
        nct.ncuiAPISignOut(false);
        nct.ncuiAPIUpdateConnectionStatus(7,0);
        
        frame.dispose();
        System.exit(0);
    }
    
    /**
     * Sets the log level to 0 and then defers all setup to the event-dispatch thread.
     */
    public static void main(String[] args) {

        // Log level >= 0
        NCLogger.setLogLevel(0);

        // Schedule a job for the event-dispatching thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            // Timer ticks are also delivered on the event-dispatch thread, so the first
            // updateConnectionInfo cannot run until this Runnable finishes and nct is assigned.
            public void run() {
                createAndShowGUI();
                // nct is created after the GUI, so NC constructors never touch it; only later
                // ticks and actions do.
                nct = new JavaNC();
                //Call the init() method of the JavaNC thread.
                nct.init(args);
                nct.start();
            }
        });
    }
    
    /**
     * Returns a JOptionPane capable of rendering text-only messages
     * using a fixed number of characters per line.
     *
     * @param maxCharactersPerLineCount the number of characters
     * per line or 0 for using platform default for handling line wraps
     */
    public static JOptionPane getNarrowOptionPane(
    int maxCharactersPerLineCount) {
        // JOptionPane's look-and-feel wraps long String messages at the value of
        // getMaxCharactersPerLineCount, which the base class returns as effectively unlimited;
        // overriding it is what narrows the text.
        class NarrowOptionPane extends JOptionPane {
            int maxCharactersPerLineCount;
            NarrowOptionPane(int maxCharactersPerLineCount) {
                this.maxCharactersPerLineCount =
                maxCharactersPerLineCount;
            }
            /**
             * Returns the value fixed at construction; 0 keeps the platform's default wrapping.
             */
            public int getMaxCharactersPerLineCount() {
                return maxCharactersPerLineCount;
            }
        }
        return new NarrowOptionPane(maxCharactersPerLineCount);
    }

}
