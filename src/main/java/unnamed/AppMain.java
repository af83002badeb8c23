/*
 * Starts the application and keeps it running until the main window closes. It reads the command
 * line and picks a base folder: a velleRo folder under user.home with -jnlp, otherwise the working
 * directory. It then unpacks native libraries and opens the splash screen. Database settings are
 * merged with the properties file, and schema creation is retried until it succeeds or the user
 * cancels the settings dialog. It makes sure user "me" exists and opens the main window. The
 * splash field and session are shared by the constructor, promptDbSettings and loadImage, so the
 * session's image registry must be set before any image is loaded.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 *  velleRo application: splash screen, configuration, database setup and
 *  main window.
 */
public class AppMain {
    /**
     * Set when the splash opens and reset to null by the timer that disposes it, so the finally
     * block and the error dialog only use a live splash.
     */
    private SplashWindow splash = null;
    /**
     * Collects proxy, folders, install log, image registry, configuration and data model for the
     * main window.
     */
    private AppState session = new AppState();

    // copies database settings of one of the two sets (empty, or "2")
    private void copyDbSettings(ConfigStore config,
            TextQuad settings, String baseName, String setName) {
        // Key names are baseName + "db.xxx" + setName, so the fallback set uses keys such as
        // "db.url2". The configured value is read with the current setting passed as the default.
        settings.setDriver(config.getValueOrDefault(baseName + "db.driver" + setName, settings.getDriver()));
        settings.setUrl(config.getValueOrDefault(baseName + "db.url" +  setName, settings.getUrl()));
        settings.setUsername(config.getValueOrDefault(baseName + "db.username" +  setName, settings.getUsername()));
        settings.setPassword(config.getValueOrDefault(baseName + "db.password" +  setName, settings.getPassword()));

        // Writing every value back means the configuration holds all four keys of the set
        // afterwards, even those it did not contain before.
        config.setValue(baseName + "db.driver" + setName, settings.getDriver());
        config.setValue(baseName + "db.url" +  setName, settings.getUrl());
        config.setValue(baseName + "db.username" +  setName, settings.getUsername());
        config.setValue(baseName + "db.password" +  setName, settings.getPassword());
    }

    /**
     *  Merges the configuration values into both database connection
     *  settings and writes the result back to the configuration.
     */
    private void applyDbSettings(ConfigStore config, VelleRoDatabase database) {
        TextQuad primarySettings = database.getPrimarySource();
        TextQuad fallbackSettings = database.getFallbackSource();

        // An empty set name gives the primary keys; "2" gives the fallback keys.
        copyDbSettings(config, primarySettings, "", "");
        copyDbSettings(config, fallbackSettings, "", "2");
    }

    /**
     *  Shows the database settings dialog; returns false if the user
     *  cancels it.
     */
    private boolean promptDbSettings(ConfigStore config, VelleRoDatabase database) {
        // The dialog is prefilled from the primary settings only, and only the primary keys are
        // changed by it.
        TextQuad settings = database.getPrimarySource();

        InputDialog2 dbDialog = new InputDialog2(splash.getShell(),
                "Database properties",
                "Error while initializing database. You might want to change settings:",
                new String[] {"driver", "url", "username", "password"},
                new String[] {settings.getDriver(), settings.getUrl(),
                settings.getUsername(), settings.getPassword()}, null);

        // Only OK counts as confirmation; any other result leaves the configuration
        // untouched.
        if (dbDialog.open() == Window.OK) {
            // Dialog value indexes 0 to 3 follow the order of the label array passed above.
            config.setValue("db.driver", dbDialog.getValue(0));
            config.setValue("db.url", dbDialog.getValue(1));
            config.setValue("db.username", dbDialog.getValue(2));
            config.setValue("db.password", dbDialog.getValue(3));
            // Copies the newly stored keys into the primary settings object, so the next
            // createSchema call uses them.
            applyDbSettings(config, database);
            try {
                config.save();
            } catch (IOException e) {
                Log.logSevereException("config save", e);
            }
            // A failed save is only logged; it still returns true so the caller retries with the
            // new in-memory settings.
            return true;
        }
        return false;
    }

    /**
     *  Main application and splash screen.
     */
    public AppMain(String[] args) {
        File dataDir = null;
        boolean isJnlp = false;
        File baseDir = null;

        // process command line parameters
        for (int index = 0; index < args.length; ) {
            // An argument starting with "--" takes the next argument as its value: "--proxy host"
            // sets the proxy, "--other x" skips both, and a trailing "--proxy" gets an empty
            // value. Other arguments are ignored.
            String param = args[index++];
            if (param.equals("-jnlp")) {
                isJnlp = true;
            } else if (param.startsWith("--")) {
                String option = (index < args.length)? args[index++]: "";

                if (param.equals("--proxy")) {
                    session.setProxy(option);
                }
            }
        }

        // with -jnlp, use a data folder under user.home
        if (isJnlp) {
            // A RuntimeException here is printed and start-up continues; dataDir stays null if it
            // is thrown before the assignment.
            try {
                String home = System.getProperty("user.home");

                if (home != null) {
                    dataDir = new File(home, "velleRo");
                    dataDir.mkdirs();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // the data folder, if any, is the base folder and holds the error log;
        // otherwise the working directory is used
        if (dataDir != null) {
            baseDir = dataDir;
            // Only a data folder gets a log file under it; in the working-directory case the log
            // location is left as it is.
            Log.setLogFile(new File(dataDir, "errors.log").getAbsolutePath());
        } else {
            baseDir = new File(".");
        }
        session.setDataDir(dataDir);
        session.setBaseDir(baseDir);
        // extract the native libraries from the archive named in nativelib.lst
        try {
            Reader reader = ResourceLoader.openReader("", "nativelib.lst");
            if (reader != null) {
                BufferedReader dlllist = new BufferedReader(reader);
                // The first line of nativelib.lst names the archive, resolved relative to baseDir.
                String archivefile = dlllist.readLine();
                dlllist.close();
                File archive = new File(baseDir, archivefile);
                ZipFile rundlls = new ZipFile(archive);
                Enumeration entries = rundlls.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry)entries.nextElement();
                    String fname = entry.getName();
                    // skip directories, manifest, list and signature files
                    if (entry.isDirectory() || fname.toLowerCase().endsWith(".mf")
                            || fname.toLowerCase().endsWith(".lst")
                            || fname.toLowerCase().endsWith(".dsa")
                            || fname.toLowerCase().endsWith(".sf")) {
                        continue;
                    }
                    File libfile = new File(baseDir, fname);
                    // Entry names are resolved against baseDir, so a name with ".." components
                    // that lands outside it is logged and not written.
                    if (!isInsideFolder(baseDir, libfile)) {
                        Log.logWarning("skipping " + fname + ": outside of " + baseDir);
                        continue;
                    }
                    // Existing files are never overwritten, so a library unpacked once is kept on
                    // later starts.
                    if (libfile.exists()) {
                        Log.logFine("skipping " + fname);
                    } else {
                        Log.logInfo("extracting " + fname + " ...");
                        InputStream is = rundlls.getInputStream(entry);
                        // Each extracted file name is recorded in the session's install log before
                        // its data is written.
                        session.logInstall(fname);
                        OutputStream os = new FileOutputStream(libfile);
                        byte[] buffer = new byte[4096];
                        int read = 0;
                        // Copies in 4096-byte chunks until read returns 0 or -1.
                        while ((read = is.read(buffer)) > 0) {
                            os.write(buffer, 0, read);
                        }
                        os.close();
                        is.close();
                        // Gives the unpacked file the timestamp stored in the archive entry.
                        libfile.setLastModified(entry.getTime());
                    }
                }
                rundlls.close();
            }
        } catch (IOException e) {
            // An IOException stops the remaining extraction, but start-up continues without it.
            e.printStackTrace();
        }

        session.getInstallLog().getLines();

        Display display = new Display();

        Log.logInfo("velleRo starting...");

        VelleRoDatabase database = null;
        try {
            System.getProperties();

            // The registry must exist before the loadImage calls below, which look images up in
            // it.
            session.setImageRegistry(new ImageRegistry(display));
            AppIcons.setDefaultImage(loadImage(display, "velleRo.gif"));

            splash = new SplashWindow("velleRo", loadImage(display, "velleRo_splash.gif"));
            splash.setShellImage(AppIcons.getDefaultImage());
            splash.open();
            splash.getShell().setText("velleRo");

            ConfigStore config = new ConfigStore(new File(baseDir, "vellero.properties").getAbsolutePath());
            database = new VelleRoDatabase();
            session.setConfig(config);
            session.setDataModel(database);

            TextQuad primarySource = database.getPrimarySource();

            // adjust database directory
            if (dataDir != null) {
                // With a data folder, a url containing "./db/" is rewritten to the absolute data
                // folder's db path plus a separator, before the defaults are written to the
                // configuration.
                String dburl = primarySource.getUrl();
                String oldset = "./db/";
                String newdir = new File(dataDir, "db").getAbsolutePath();

                primarySource.setUrl(StringTools.replace(dburl, oldset, newdir + File.separatorChar));
            }

            // setup defaults
            applyDbSettings(config, database);

            // A missing properties file is silently accepted, so a first start just uses the
            // defaults.
            try {
                config.load();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
                Log.logSevereException("config load", e);
            }

            // The first apply wrote the built-in defaults into the configuration; this second
            // apply copies the loaded values back into the settings, where a loaded key wins.
            applyDbSettings(config, database);

            try {
                // Saves only when applying or loading changed something, for example when keys
                // were missing from the file.
                config.saveIfChanged();
            } catch (FileNotFoundException e) {
                Log.logSevereException("config save", e);
            } catch (IOException e) {
                Log.logSevereException("config save", e);
            }

            ColumnSorter.setSortImages(loadImage(display, "sort_ascending.gif"), loadImage(display, "sort_descending.gif"));

            // The first schema attempt runs with the handler disabled; it is enabled again once an
            // attempt fails, or once the schema is ready.
            Log.getFileHandler().setEnabled(false);

            // create database
            while (!database.createSchema()) {
                Log.getFileHandler().setEnabled(true);

                String dburl = primarySource.getUrl();
                // Matches only when the url, after "./db/" is expanded against baseDir, names
                // baseDir/db/vellero.mdb.
                String olddir = new File(baseDir, "db/vellero.mdb").getAbsolutePath();
                String dbdir = new File(baseDir, "db").getAbsolutePath();
                String newdir = dbdir + File.separatorChar;

                // Expands "./db/" the same way, so a relative url to the sample database matches
                // olddir.
                dburl = StringTools.replace(dburl, "./db/", newdir);

                // local sample database: install the bundled copy if missing
                // and retry, otherwise remove the unusable file
                if (dburl.indexOf(olddir) >= 0) {
                    // Only the bundled sample database at baseDir/db/vellero.mdb is handled here;
                    // any other url goes straight to the settings dialog.
                    File dbfile = new File(olddir);
                    try {
                        if (!dbfile.exists()) {
                            InputStream is = ResourceLoader.openResource("db/", "vellero_dist.mdb");
                            if (is == null) {
                                throw new Exception("database resource not found");
                            }
                            dbfile.getParentFile().mkdirs();
                            OutputStream os = new FileOutputStream(dbfile);
                            byte[] buffer = new byte[4096];
                            int read = 0;
                            while ((read = is.read(buffer)) > 0) {
                                os.write(buffer, 0, read);
                            }
                            is.close();
                            os.close();
                            // After installing the bundled copy, the loop retries createSchema
                            // without prompting.
                            continue;
                        }
                    } catch (Exception e) {
                        Log.logSevereException("creating sample database", e);
                    }
                    // Reached when the file already existed or the copy failed; the file is
                    // deleted, so the next pass through this branch installs a fresh copy.
                    dbfile.delete();
                }

                // prompt for database settings
                if (!promptDbSettings(config, database)) {
                    // Cancelling leaves the constructor; the finally block still runs, but
                    // System.exit below is skipped.
                    return;
                }
            }
            Log.getFileHandler().setEnabled(true);

            // create one user if necessary
            final String USER = "me";

            // User "me" is created only when it cannot be selected.
            if (!database.selectUser(USER)) {
                Log.logInfo("adding user...");

                // A null parent makes "my Groups" the root; the two default groups become its
                // children, and the new user is attached to the root.
                CategoryGroup rootGroup = database.createGroup(null, "my Groups");

                // create default group(s)
                database.createGroup(rootGroup, "group 1");
                database.createGroup(rootGroup, "group 2");

                CategoryGroup group = null;

                if (group == null) {
                    group = rootGroup;
                }

                if (group != null) {
                    database.createUser(USER, group.getId());
                }

                // Selecting again checks that the inserted user can be found; if it cannot,
                // start-up ends with an error dialog.
                if (!database.selectUser(USER)) {
                    Log.logWarning("could not login!");
                    MessageDialog.openError(splash.getShell(), "Fatal Error", "Could not login, database corrupt?");
                    return;
                }
            }

            // create main window
            AppIcons appWindow = new AppIcons(session, database, config);

            // The splash is closed 500 ms after the event loop runs, once the main window is being
            // shown.
            display.timerExec(500, new Runnable() {
                public void run() {
                    splash.dispose();
                    splash = null;
                }
            });

            // open returns only when the main window closes, so the finally block runs at
            // shutdown.
            appWindow.setBlockOnOpen(true);
            appWindow.open();

        } catch (RuntimeException e) {
            // The error dialog uses the splash shell as its parent while the splash is still open,
            // and no parent after it is disposed.
            Log.logSevereException("application error", e);

            e.printStackTrace();
            MessageDialog.openError((splash != null)? splash.getShell(): null, "Fatal Error", "Exception: " + e.getMessage());
        } finally {
            // Runs on normal close, cancel and errors alike: it disposes the splash if still open,
            // disconnects the database and releases the display.
            if (splash != null) splash.dispose();
            if (database != null) database.setConnected(false);
            Display.getCurrent().dispose(); // dispose all open windows
        }

        // Ends the process once the main window has closed or after a caught error.
        System.exit(0);
    }

    // tells whether file lies within the folder base
    private static boolean isInsideFolder(File base, File file) throws IOException {
        // Canonical paths resolve "." and ".." before the prefix test.
        String basePath = base.getCanonicalPath();
        // The trailing separator keeps a sibling such as base "/a/b" and file "/a/bc/x" from
        // matching.
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    public Image loadImage(Display display, String imageName) {
        // Looks the image up by name in the session's registry.
        return session.getImageRegistry().getImage(imageName);
    }

}
