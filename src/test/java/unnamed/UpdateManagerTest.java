/*
 * Runs UpdateManager against a loopback HttpServer that serves the byte arrays in `files` by path,
 * logs every request in `requests`, and stamps each file with `remoteTime`. Each test fills
 * `files`, writes a local jnlp, runs one update check synchronously and asserts on the status
 * reports, the files under `dir/.updates/.download`, the request log and `.install.log`. The
 * handler reads the shared fields `files`, `remoteTime` and `sendsNoLength`, so tests set them
 * before the check. The last test parses a jnlp directly with JnlpParser.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

class UpdateManagerTest {
    @TempDir
    File dir;
    HttpServer server;
    Hashtable files = new Hashtable();
    Vector requests = new Vector();
    /**
     * Cut to whole seconds because Last-Modified carries only seconds, so a local time set from
     * the header can equal this value exactly.
     */
    long remoteTime = (System.currentTimeMillis() / 1000) * 1000;
    /**
     * Relative to the working directory, not the temp folder, so `stopServer` deletes both files
     * itself.
     */
    File localJnlp = new File(".jnlp");
    File installLog = new File(".install.log");
    /**
     * When set, a GET answers with length 0, which HttpServer sends chunked, so the client must
     * read until the stream ends.
     */
    boolean sendsNoLength;

    /** A loopback server that answers as a static HTTP server does. */
    @BeforeEach
    void startServer() throws IOException {
        // Port 0 takes a free port; tests read it back through `server.getAddress()`.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                // a request through the proxy names its host
                URI uri = exchange.getRequestURI();
                String path = (uri.getHost() != null ? uri.getHost() + "/" : "") + uri.getPath().substring(1);
                // Logged before the lookup, so requests answered 404 still show in the log.
                requests.add(exchange.getRequestMethod() + " " + path);
                byte[] body = (byte[]) files.get(path);
                if (body == null) {
                    // A length of -1 means no body at all.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
                exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(remoteTime)));
                if (exchange.getRequestMethod().equals("HEAD")) {
                    exchange.getResponseHeaders().set("Content-Length", "" + body.length);
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, sendsNoLength ? 0 : body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
        localJnlp.delete();
        installLog.delete();
    }

    private String jnlp(String codebase, String files) {
        return "<?xml version=\"1.0\"?>\n<jnlp codebase=\"" + codebase + "\" href=\"vellero.jnlp\">\n"
                + "  <information><title>velleRo</title></information>\n" + files + "</jnlp>\n";
    }

    private Vector check(String localJnlpText) throws IOException {
        return check(localJnlpText, "");
    }

    /**
     * Writes the local jnlp first, then calls `run()` directly, so every status report is
     * collected before this returns; `check(text)` passes an empty proxy.
     */
    private Vector check(String localJnlpText, String proxy) throws IOException {
        Files.write(localJnlp.toPath(), localJnlpText.getBytes());
        AppState session = new AppState();
        session.setBaseDir(dir);
        session.setProxy(proxy);
        final Vector reports = new Vector();
        new UpdateManager(session, new StatusReporter() {
            public void setStatus(String status) {
                reports.add(status);
            }
        }).run();
        return reports;
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()));
    }

    @Test
    void downloadsChangedAndNewFilesOfThisSystem() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        String resources = "  <resources><jar href=\"vellero.jar\"/></resources>\n"
                + "  <resources os=\"Linux\"><jar href=\"swt-linux.jar\"/></resources>\n"
                + "  <resources os=\"Windows\"><nativelib href=\"swt-win32.jar\"/></resources>\n";
        files.put("vellero.jnlp", jnlp(url, resources).getBytes());
        files.put("vellero.jar", "new program".getBytes());
        files.put("swt-linux.jar", "library".getBytes());
        files.put("swt-win32.jar", "windows".getBytes());
        Files.write(new File(dir, "vellero.jar").toPath(), "old".getBytes());
        // One day older than the remote copy, so vellero.jar counts as changed.
        new File(dir, "vellero.jar").setLastModified(remoteTime - 86400000L);

        // The local jnlp names only vellero.jar, so swt-linux.jar is new. The assertions expect
        // the Linux resources to be chosen and the Windows one skipped.
        Vector reports = check(jnlp(url, "  <resources><jar href=\"vellero.jar\"/></resources>\n"));
        // Removes the " (… KB downloaded)" part so the check does not depend on sizes; the full
        // report list is the failure message.
        assertEquals("updates are ready to install", ((String) reports.lastElement()).replaceAll(" \\(.*KB downloaded\\)", ""), reports.toString());
        assertEquals("new program", read(".updates/.download/vellero.jar"));
        assertEquals("library", read(".updates/.download/swt-linux.jar"));
        assertEquals(remoteTime, new File(dir, ".updates/.download/swt-linux.jar").lastModified());
        assertFalse(requests.toString().contains("swt-win32.jar"), requests.toString());
        // The files to update come first, then the jnlp itself as `.jnlp`; the remove section is
        // empty here.
        assertEquals("[UPDATE]\nvellero.jar\nswt-linux.jar\n.jnlp\n[REMOVE]\n", read(".updates/.download/.update"));
        // the files that the local jnlp does not name are logged as installed
        assertEquals("swt-linux.jar\n.jnlp\n", new String(Files.readAllBytes(installLog.toPath())));
    }

    @Test
    void nothingChangedIsReported() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        String resources = "  <resources><jar href=\"vellero.jar\"/></resources>\n";
        // a jnlp larger than the read buffer, sent with no length
        files.put("vellero.jnlp", jnlp(url, resources + "<!--" + "x".repeat(20000) + "-->\n").getBytes());
        sendsNoLength = true;
        files.put("vellero.jar", "program".getBytes());
        Files.write(new File(dir, "vellero.jar").toPath(), "program".getBytes());
        // The same content and time as the remote copy, so nothing is downloaded and no `.update`
        // list is written.
        new File(dir, "vellero.jar").setLastModified(remoteTime);
        assertEquals("no new updates available", check(jnlp(url, resources)).lastElement());
        assertFalse(new File(dir, ".updates/.download/.update").exists());
    }

    @Test
    void aFileOutsideTheDownloadFolderIsRefused() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // `../../evil.jar` would resolve outside the download folder; the test expects it to be
        // refused without any request for it.
        files.put("vellero.jnlp", jnlp(url, "  <resources><jar href=\"../../evil.jar\"/><jar href=\"ok.jar\"/></resources>\n").getBytes());
        files.put("ok.jar", "ok".getBytes());
        Vector reports = check(jnlp(url, ""));
        assertEquals("invalid file location: ../../evil.jar", reports.get(0));
        assertEquals("not all resources downloaded (check errors.log for more details)", reports.lastElement());
        assertFalse(requests.toString().contains("evil"), requests.toString());
        assertFalse(new File(dir, "evil.jar").exists());
    }

    @Test
    void aServerThatDoesNotAnswerEndsInAnError() throws Exception {
        // Stopped before the check so the connection is refused; the port is still read from the
        // stopped server's address.
        server.stop(0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        assertEquals("error while updating: connection to jnlp could not be established", check(jnlp(url, "")).lastElement());
    }

    @Test
    void eachMirrorIsAskedUntilOneNamesAServerWithTheJnlp() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // `mirror1` is absent and answers 404, and `mirror2`'s frame has no `src`. Only `mirror3`
        // names a server, the loopback URL, from which `vellero/jnlp/vellero.jnlp` is fetched.
        files.put("de.mirror2.example/", "<html><frameset><frame></frameset></html>".getBytes());
        files.put("de.mirror3.example/", ("<html><frameset><frame src=\"" + url + "/\"></frameset></html>").getBytes());
        files.put("vellero/jnlp/vellero.jnlp", jnlp(url, "").getBytes());
        try {
            assertEquals("no new updates available", check(jnlp(url, ""), "127.0.0.1:" + server.getAddress().getPort()).lastElement());
        } finally {
            // Cleared whatever the check did, so later tests in the same JVM do not send requests
            // through this proxy.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The codebase jnlp is missing, so each mirror is tried in turn until one frame leads to
        // the jnlp.
        assertEquals("[GET vellero.jnlp, GET de.mirror1.example/, GET de.mirror2.example/, GET de.mirror3.example/, "
                + "GET vellero/jnlp/vellero.jnlp]", requests.toString());
    }

    @Test
    void jnlpGivesCodebaseHrefAndResourcesByOs() throws Exception {
        ItemGroup jnlp = JnlpParser.parse(new StringReader(jnlp("http://localhost:8080/",
                "  <resources><jar href=\"a.jar\"/></resources>\n"
                + "  <resources os=\"Windows\"><jar href=\"b.jar\"/><nativelib href=\"c.jar\"/></resources>\n"
                + "  <resources os=\"Linux\"><jar href=\"d.jar\"/></resources>\n")));
        assertEquals("http://localhost:8080/", jnlp.getCodebase());
        assertEquals("vellero.jnlp", jnlp.getHref());
        // The OS match is case-blind and by prefix, and resources without an os are always added.
        // The flag `false` leaves those out, and an empty name keeps only them.
        assertEquals("a.jar,b.jar,c.jar", hrefs(jnlp.filterItems("Windows XP")));
        assertEquals("a.jar,d.jar", hrefs(jnlp.filterItems("linux")));
        assertEquals("d.jar", hrefs(jnlp.filterItems("Linux", false)));
        assertEquals("a.jar", hrefs(jnlp.filterItems("")));
        // Items are flat in document order (a, b, c, d), and each keeps its resources element's
        // os; index 2 is c.jar.
        assertEquals("Windows", ((JnlpResource) jnlp.getItems().get(2)).getOs());
    }

    /**
     * Joins the hrefs with commas; an empty Vector gives "".
     */
    private String hrefs(Vector resources) {
        String result = "";
        for (int i = 0; i < resources.size(); i++)
            result += (i > 0 ? "," : "") + ((JnlpResource) resources.get(i)).getHref();
        return result;
    }
}
