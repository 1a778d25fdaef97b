/*
 * Tests drive NC's connection, log, upload and diagnostics views from start to end. Each test
 * writes a shell wrapper named ncsvc or ncdiag into a temporary network_connect folder, and the
 * wrapper execs the matching script under stubs/ with the given environment settings. The test
 * then starts a JavaNC as NC.nct, waits for its sign-in answer and reads NC's private static
 * fields through reflection. Many NC methods end in a dialog, so these tests need a headless run,
 * where showing that dialog throws HeadlessException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs NC's jobs through NC and JavaNC as main joins them, against the
 * stand-ins in stubs/, with NC.userHome in a temporary folder.
 */
public class NCTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    private File ncDir;
    private NC nc;

    @Before
    public void setUp() {
        // NC.userHome is static and must be set first: NCLogger and JavaNC's second ncsvc path are
        // both built from it.
        NC.userHome = home.getRoot().getPath();
        ncDir = new File(home.getRoot(), ".juniper_networks/network_connect");
        ncDir.mkdirs();
        nc = new NC();
    }

    // Ends the ncsvc of the connection before.
    @After
    public void hangUp() {
        // NC.nct is static and survives from one test to the next. ncuiAPISignOut(false) sends
        // "disconnect" and then always calls end(), which closes ncsvc's input so the child
        // process exits.
        if (NC.nct != null) {
            NC.nct.ncuiAPISignOut(false);
        }
    }

    // Puts the stand-in stubs/tool where NC and JavaNC look for it, run with the settings given.
    private void install(String tool, String settings) throws Exception {
        File f = new File(ncDir, tool);
        // Settings are prefixed to exec as variable assignments, so they reach only the script
        // under stubs/. "$@" passes JavaNC's options through unchanged. With empty settings the
        // second line is just " exec /abs/path/stubs/ncsvc "$@"".
        Files.writeString(f.toPath(), "#!/bin/sh\n" + settings + " exec "
                          + new File("stubs/" + tool).getAbsolutePath() + " \"$@\"\n");
        f.setExecutable(true);
    }

    // Starts JavaNC as main does and waits for the answer to the sign in.
    private void connect(String... args) throws Exception {
        // The old ncsvc is ended before NC.nct is replaced, because nothing else would close its
        // input pipe later.
        hangUp();
        NC.nct = new JavaNC();
        NC.nct.init(args);
        // run() executes on a new thread, so tunnelState only changes some time after start()
        // returns.
        NC.nct.start();
        waitForSignIn();
    }

    private static void waitForSignIn() throws Exception {
        // Polls at most 100 times, 50 ms apart, which is about 5 s. It returns quietly on timeout,
        // so a sign in that never reaches state 3 just costs the full wait.
        for (int i = 0; i < 100 && NC.nct.tunnelState < 3; i++) {
            Thread.sleep(50);
        }
    }

    // Runs action, which ends in a dialog: without a display, a HeadlessException.
    private static void expectDialog(Runnable action) {
        try {
            action.run();
            // Only reached when action returned without trying to show a dialog.
            fail("no dialog");
        } catch (HeadlessException e) {
        }
    }

    private static Object field(String name) throws Exception {
        // get(null) works here only because the fields read are static.
        Field f = NC.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static String row(int i) throws Exception {
        return ((JLabel[]) field("jlData"))[i].getText();
    }

    private String read(String log) throws Exception {
        return Files.readString(new File(ncDir, log).toPath());
    }

    @Test
    public void sessionTabShowsTheConnection() throws Exception {
        // $HOME is NC.userHome, because run() puts it into ncsvc's environment.
        install("ncsvc", "echo \"$@\" > \"$HOME/args\";");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        // The password reaches ncsvc, not on its command line.
        assertEquals("-h localhost -u alice\n", Files.readString(new File(home.getRoot(), "args").toPath()));
        // 11 s after the first update, when the assigned IP is read.
        Field start = NC.class.getDeclaredField("start_time");
        start.setAccessible(true);
        // Backdating start_time by 11000 ms makes the elapsed time shown in row 2 read 00:00:11.
        start.setLong(null, new Date().getTime() - 11000);
        nc.updateConnectionInfo();
        assertEquals("localhost", row(0));
        assertEquals("Connected", row(1));
        assertEquals("00:00:11", row(2));
        assertTrue(Long.parseLong(row(3)) > 0 && Long.parseLong(row(4)) > 0);
        assertTrue(row(6).length() > 0);
        assertEquals("AES128/SHA1", row(7));
        assertEquals("LZO", row(8));
        assertEquals("ESP", row(9));
    }

    @Test
    public void signInErrorsShowTheirReason() throws Exception {
        install("ncsvc", "");
        connect("-h", "no-such-host.invalid", "-u", "alice", "-p", "secret");
        expectDialog(nc::updateConnectionInfo);
        assertEquals("Unable to resolve ive hostname.", row(1));
        // Without -p, password is null, so run() sends an empty first line to ncsvc.
        connect("-h", "localhost", "-u", "alice");
        expectDialog(nc::updateConnectionInfo);
        assertEquals("Invalid parameters.", row(1));
        // With the wrapper gone, findNcsvc falls back to /usr/local/nc/ncsvc. Where that file does
        // not exist, pb.start throws, and run() records state 8 with reason -104.
        new File(ncDir, "ncsvc").delete();
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        expectDialog(nc::updateConnectionInfo);
        assertEquals("Unable to execute NC Service", row(1));
    }

    @Test
    public void logsTabShowsBothLogs() throws Exception {
        JTextArea view = (JTextArea) field("logTextArea");
        // No ncsvc has run yet, so ncsvc.log does not exist.
        nc.actionPerformed(new ActionEvent(nc, 0, "logNcsvc"));
        assertTrue(view.getText().startsWith("Log file not found."));
        install("ncsvc", "");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        nc.actionPerformed(new ActionEvent(nc, 0, "logNcui"));
        assertTrue(view.getText().contains("ncui: Started "));
        nc.actionPerformed(new ActionEvent(nc, 0, "logNcsvc"));
        assertTrue(view.getText().contains("sign in to localhost as alice"));
        nc.actionPerformed(new ActionEvent(nc, 0, "clearLog"));
        assertEquals("", view.getText());
    }

    @Test
    public void proxyPromptRetriesThenGivesUp() throws Exception {
        install("ncsvc", "");
        // -s and -a are missing, so proxyUser stays null and is left off the command line, and the
        // proxy password line is empty.
        connect("-h", "localhost", "-u", "alice", "-p", "secret", "-y", "proxy.example", "-z", "8080");
        // Three prompts, then the error.
        for (int i = 0; i < 4; i++) {
            expectDialog(nc::updateConnectionInfo);
            assertEquals(i < 3 ? "Need proxy auth info." : "Proxy Auth retries exceeded limit", row(1));
        }
        // What NC does on OK: a fresh ncsvc with the values entered.
        NC.nct.proxyUser = "bob";
        NC.nct.proxyPass = "pw";
        // Setting tunnelState back below 3 makes waitForSignIn wait for the new ncsvc instead of
        // returning at once on the old state.
        NC.nct.ncuiAPIUpdateConnectionStatus(0, -1);
        NC.nct.start();
        waitForSignIn();
        assertEquals(3, NC.nct.tunnelState);
        assertTrue(read("ncsvc.log").contains("through proxy proxy.example:8080 as bob: state 3"));
    }

    @Test
    public void notificationMessageShownUntilDeclined() throws Exception {
        install("ncsvc", "NCSVC_MESSAGE='Usage is monitored.'");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        expectDialog(nc::updateConnectionInfo);
        // "Do not show this message again."
        nc.storeNotificationMessage("localhost", "Usage is monitored.".hashCode());
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        nc.updateConnectionInfo();
        assertEquals("Connected", row(1));
        // The reconnect below expects a dialog again, even though this message's hash is stored.
        install("ncsvc", "NCSVC_MESSAGE='Usage is monitored.' NCSVC_MESSAGE_ALWAYS=1");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        expectDialog(nc::updateConnectionInfo);
    }

    @Test
    public void serverDisconnectsAtSessionEnd() throws Exception {
        install("ncsvc", "NCSVC_SESSION_SECONDS=1");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        // Waits 1.5 s, longer than the 1 s session the settings give.
        Thread.sleep(1500);
        expectDialog(nc::updateConnectionInfo);
        assertEquals("Disconnected(Session timeout)", row(1));
    }

    @Test
    public void signOutEndsTheIveSessionOnce() throws Exception {
        install("ncsvc", "");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        NC.signOut();
        assertTrue(NC.nct.exitFlag);
        assertTrue(read("ncsvc.log").contains("signed out of the IVE session"));
        // The first sign out ended ncsvc, so request() returns null and JavaNC has no process left
        // to ask.
        NC.signOut();
        assertTrue(read("ncui.log").contains("Signout not possible"));
    }

    @Test
    public void exitKeepsTheIveSession() throws Exception {
        install("ncsvc", "");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        // What quitNC asks before it exits.
        NC.nct.ncuiAPISignOut(false);
        assertTrue(read("ncsvc.log").contains("ended the tunnel, kept the IVE session"));
    }

    @Test
    public void uploadLogsPacksBothLogs() throws Exception {
        install("ncsvc", "");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        expectDialog(nc::uploadLogs);
        // Assumes the upload left one archive, which tar tzf lists.
        File[] archives = new File(ncDir, "uploads").listFiles();
        Process tar = new ProcessBuilder("tar", "tzf", archives[0].getPath()).start();
        String names = new String(tar.getInputStream().readAllBytes());
        assertTrue(names.contains("ncsvc.log") && names.contains("ncui.log"));
        // /dev/null/ive cannot be a directory, so the upload fails. ncuiAPIUploadLogs parses
        // ncsvc's first reply field, -804, which differs from the -806 it returns when ncsvc is
        // absent.
        install("ncsvc", "NCSVC_UPLOAD_DIR=/dev/null/ive");
        connect("-h", "localhost", "-u", "alice", "-p", "secret");
        assertEquals(-804, NC.nct.ncuiAPIUploadLogs());
    }

    @Test
    public void diagnosticsShowsNcdiag() throws Exception {
        JTextArea view = (JTextArea) field("diagTextArea");
        nc.showDiagInfo();
        // No ncdiag wrapper is installed yet.
        assertEquals("Unable to execute ncdiag.", view.getText());
        install("ncdiag", "");
        nc.showDiagInfo();
        assertTrue(view.getText().contains("Routes:"));
        nc.clearView("diag");
        assertEquals("", view.getText());
    }
}
