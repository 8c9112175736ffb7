/*
 * Checks that PageServer answers raw HTTP requests: the configured HTML page at "/", the files of
 * the configured directory under their script names, and only a status line for any other path.
 * get() opens one socket per request and reads until the server closes it. opened() then lists
 * this process's file descriptors under /proc/self/fd to check that a served file is no longer
 * held open. The server is created and configured first, and it is stopped in finally.
 */
package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendarix.payalnik.AppTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** PageServer answers the page, the script files and, for other paths, the status line alone. */
public class PageServerTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sends a single GET and collects the bytes until the server closes the connection; if the
     * server kept the socket open, the read loop would block.
     */
    private static String get(PageServer server, String path) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", server.getServerSocket().getLocalPort())) {
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.1\r\nHost: local\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
            return answer.toString("UTF-8");
        }
    }

    /** Whether this process holds the file open: one of its descriptors links to it. */
    private static boolean opened(File file) throws Exception {
        // Resolves symbolic links in the temporary folder's path so that it can equal the targets
        // the descriptor links point to.
        Path real = file.toPath().toRealPath();
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : descriptors) {
                try {
                    // A descriptor may close between the listing and the readlink, among them the
                    // directory stream's own; that IOException is ignored.
                    if (Files.readSymbolicLink(fd).equals(real)) return true;
                } catch (IOException closedMeanwhile) {
                }
            }
        }
        return false;
    }

    @Test
    public void servesPageScriptsAndStatusLineForOthers() throws Exception {
        File dir = folder.getRoot();
        Files.write(new File(dir, "base.js").toPath(), "var base = 1;".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "desktop_polymer.js").toPath(), "var polymer = 2;".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "x_desktop_polymer.html").toPath(), "<p>polymer</p>".getBytes(StandardCharsets.UTF_8));
        PageServer server = new PageServer("<html>watch page</html>");
        // The third name is given without the "x_" prefix that the file has on disk, yet
        // "/desktop_polymer.html" is answered with that file's content below.
        server.configure(dir.getPath(), "base.js", "desktop_polymer.js", "desktop_polymer.html");
        try {
            String page = get(server, "/");
            assertTrue(page, page.startsWith("HTTP/1.1 200 OK\r\n"));
            assertTrue(page, page.contains("Content-Type: text/html\r\n"));
            assertTrue(page, page.endsWith("\r\n\r\n<html>watch page</html>"));

            // The query string "?v=3" is ignored when matching the name; Content-Length 13 is the
            // byte length of "var base = 1;".
            String script = get(server, "/base.js?v=3");
            // Checked right after the response is read: by then the server must have closed the
            // file.
            assertFalse("base.js is still open", opened(new File(dir, "base.js")));
            assertTrue(script, script.contains("Content-Type: application/javascript\r\n"));
            assertTrue(script, script.contains("Content-Length: 13\r\n"));
            assertTrue(script, script.endsWith("var base = 1;"));
            assertTrue(get(server, "/desktop_polymer.js").endsWith("var polymer = 2;"));
            assertTrue(get(server, "/desktop_polymer.html").endsWith("<p>polymer</p>"));

            // For an unknown path the whole reply is the status line followed by a line holding
            // "Z", with no blank line and no body.
            assertEquals("HTTP/1.1 200 OK\r\nZ\r\n", get(server, "/other.css"));
        } finally {
            server.stop();
        }
    }
}
