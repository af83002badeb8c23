/*
 * End-to-end tests that run the program with user.home pointed at a temporary directory. The first
 * test starts separate JVMs on the test's class path and waits until the first run has written its
 * user row to the Access file. It checks the properties and sample groups that run installed, then
 * starts a second run whose .jnlp points at a closed local port and drives it through a helper
 * main class that checks for updates and exits. The second test runs AppMain in this process with
 * a database URL naming a missing file, and answers the settings dialogs from a helper thread.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import io.github.spannm.jackcess.Database;
import io.github.spannm.jackcess.DatabaseBuilder;
import io.github.spannm.jackcess.Row;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppMainTest {
    @TempDir
    File home;

    private Process start(File log, String mainClass) throws Exception {
        File work = new File(home, "work");
        work.mkdirs();
        // The child uses the same java binary and class path as the test, with user.home replaced
        // so that all program data lands under the temporary directory, and -jnlp as its only
        // argument.
        ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home.getAbsolutePath(),
                mainClass, "-jnlp");
        // The child runs in home/work, where the first test later writes .jnlp. Output and errors
        // are merged into the log that the assertion messages show.
        builder.directory(work).redirectErrorStream(true).redirectOutput(log);
        return builder.start();
    }

    /**
     * Rows of a table of the program's database, read from the file itself: the JDBC drivers of
     * this process would keep a copy of the database from an earlier read.
     */
    private int rows(String table, String column, Object value) throws Exception {
        // A null column counts every row; otherwise only rows whose column equals value are
        // counted, so value must then be non-null.
        Database database = DatabaseBuilder.open(new File(home, "velleRo/db/vellero.mdb"));
        try {
            int count = 0;
            for (Row row : database.getTable(table))
                if (column == null || value.equals(row.get(column)))
                    count++;
            return count;
        } finally {
            database.close();
        }
    }

    private String waitForUser() throws Exception {
        String last = null;
        // Polls every half second, up to 120 times (about a minute). It returns "user" once
        // exactly one row named me exists, otherwise the last exception text, or null if no read
        // ever failed, and that result becomes the assertion message.
        for (int i = 0; i < 120; i++) {
            try {
                if (rows("xuser", "name", "me") == 1)
                    return "user";
            } catch (Exception e) {
                // the file is not there yet, or is being written
                last = e.toString();
            }
            Thread.sleep(500);
        }
        return last;
    }

    @Test
    void firstStartInstallsTheSampleDatabaseAndTheSecondAddsNothing() throws Exception {
        File log = new File(home, "first.log");
        Process first = start(log, "unnamed.Start");
        try {
            assertEquals("user", waitForUser(), new String(Files.readAllBytes(log.toPath())));
            // Two more seconds pass before the test checks that the process is still running. The
            // process is then killed, and the files are read only after waitFor returns.
            Thread.sleep(2000);
            assertTrue(first.isAlive(), "the main window is open");
        } finally {
            first.destroy();
            first.waitFor();
        }
        Properties properties = new Properties();
        properties.load(new FileInputStream(new File(home, "velleRo/vellero.properties")));
        assertEquals("sun.jdbc.odbc.JdbcOdbcDriver", properties.getProperty("db.driver"));
        assertTrue(properties.getProperty("db.url").contains(new File(home, "velleRo/db").getAbsolutePath()));
        assertEquals("jdbc:odbc:vellero", properties.getProperty("db.url2"));
        // The installed sample holds three groups, two of them children of the user's root group,
        // and no entries.
        assertEquals(3, rows("xgroup", null, null));
        Object root = DatabaseBuilder.open(new File(home, "velleRo/db/vellero.mdb")).getTable("xuser").iterator().next().get("root_group_id");
        assertEquals(2, rows("xgroup", "parent_group_id", root));
        assertEquals(0, rows("entry", null, null));

        // Binding port 0 and closing the socket yields a local port that this test no longer
        // listens on, so the update check's connection fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Files.write(new File(home, "work/.jnlp").toPath(), ("<jnlp codebase=\"http://127.0.0.1:" + closed.getLocalPort()
                + "\" href=\"vellero.jnlp\"></jnlp>").getBytes());
        File secondLog = new File(home, "second.log");
        // The second run must end on its own within 90 seconds through the helper's File > Exit.
        Process second = start(secondLog, CheckForUpdatesThenExit.class.getName());
        try {
            assertTrue(second.waitFor(90, java.util.concurrent.TimeUnit.SECONDS), "File > Exit ends the program");
        } finally {
            second.destroy();
        }
        String output = new String(Files.readAllBytes(secondLog.toPath()));
        assertEquals(0, second.exitValue(), output);
        assertTrue(output.contains("velleRo starting"), output);
        // The second run must not add a user again, and nothing before the first "update manager"
        // text may contain ERROR. The failed connection must be reported in errors.log with the
        // codebase URL joined to the href.
        assertFalse(output.contains("adding user"), output);
        assertFalse(output.substring(0, output.indexOf("update manager")).contains("ERROR"), output);
        String errors = new String(Files.readAllBytes(new File(home, "velleRo/errors.log").toPath()));
        assertTrue(errors.contains("could not connect to http://127.0.0.1:" + closed.getLocalPort() + "/vellero.jnlp"), errors);
        // The second run leaves the group and user counts as the first run made them.
        assertEquals(3, rows("xgroup", null, null));
        assertEquals(1, rows("xuser", null, null));
    }

    /**
     * Starts the program as unnamed.Start does and uses it as a user would: File > Check for
     * Updates once the main window is open, then File > Exit once the status line tells the end.
     */
    public static class CheckForUpdatesThenExit {
        public static void main(String[] args) {
            // A helper thread polls every 50 ms until a Display exists for the main thread, then
            // does all widget work through asyncExec on that display.
            final Thread appThread = Thread.currentThread();
            new Thread() {
                public void run() {
                    Display display = null;
                    try {
                        while ((display = Display.findDisplay(appThread)) == null)
                            Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                    final Display d = display;
                    display.asyncExec(new Runnable() {
                        // The flag ensures Check for Updates is chosen only once. The runnable
                        // then reschedules itself every 200 ms until a CLabel text starts with
                        // "error while updating", and at that point it chooses Exit.
                        boolean checking;

                        public void run() {
                            Shell[] shells = d.getShells();
                            for (int i = 0; i < shells.length; i++) {
                                // Only a shell whose data is an AppIcons counts as the main
                                // window.
                                if (!(shells[i].getData() instanceof AppIcons))
                                    continue;
                                if (!checking) {
                                    checking = true;
                                    TestSupport.menuBar(shells[i], "File", "Check for Updates");
                                }
                                java.util.Vector labels = TestSupport.controls(shells[i], CLabel.class);
                                for (int j = 0; j < labels.size(); j++)
                                    if (String.valueOf(((CLabel) labels.get(j)).getText()).startsWith("error while updating")) {
                                        TestSupport.menuBar(shells[i], "File", "Exit");
                                        return;
                                    }
                            }
                            d.timerExec(200, this);
                        }
                    });
                }
            }.start();
            new AppMain(args);
        }
    }

    @Test
    void settingsDialogSavesTheValuesAndRetriesAndCancelEndsTheProgram() throws Exception {
        File data = new File(home, "velleRo");
        data.mkdirs();
        // Both URLs name files that do not exist, so every connection attempt fails.
        String missing = "jdbc:odbc:DBQ=" + new File(home, "other/missing.mdb").getAbsolutePath();
        String missingToo = "jdbc:odbc:DBQ=" + new File(home, "other/missing-too.mdb").getAbsolutePath();
        Properties properties = new Properties();
        properties.setProperty("db.url", missing);
        properties.store(new java.io.FileOutputStream(new File(data, "vellero.properties")), null);

        final Thread appThread = Thread.currentThread();
        // Holds the text captured from each of the two answered dialogs, in order.
        final StringBuffer[] dialogs = new StringBuffer[2];
        Thread answering = new Thread() {
            public void run() {
                Display display = null;
                try {
                    while ((display = Display.findDisplay(appThread)) == null)
                        Thread.sleep(50);
                    // One more second passes after the display appears before the first dialog is
                    // answered.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                final Display d = display;
                display.asyncExec(new Runnable() {
                    public void run() {
                        // The first dialog gets missingToo in its second field and is confirmed
                        // with OK. The second dialog, a second later, is cancelled, which must end
                        // AppMain.
                        dialogs[0] = TestSupport.answerDialog(d, new String[] {null, missingToo}, "OK");
                        d.timerExec(1000, new Runnable() {
                            public void run() {
                                dialogs[1] = TestSupport.answerDialog(d, null, "Cancel");
                            }
                        });
                    }
                });
            }
        };
        answering.start();
        String home0 = System.getProperty("user.home");
        // user.home is switched only while AppMain runs and is restored in finally, because the
        // rest of the JVM shares the property.
        System.setProperty("user.home", home.getAbsolutePath());
        try {
            new AppMain(new String[] {"-jnlp"});
        } finally {
            System.setProperty("user.home", home0);
        }
        // The first dialog must show the configured URL and the retry dialog the new one. The
        // saved properties must hold the new URL, and the first missing file must still not exist.
        assertTrue(dialogs[0].toString().contains(missing), dialogs[0].toString());
        assertTrue(dialogs[1].toString().contains(missingToo), dialogs[1].toString());
        properties.load(new FileInputStream(new File(data, "vellero.properties")));
        assertEquals(missingToo, properties.getProperty("db.url"));
        assertFalse(new File(home, "other/missing.mdb").exists());
    }
}
