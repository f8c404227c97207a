/*
 * Opens a FileUrlConnection on a local HTML file and checks the length, type and modification date
 * it reports as headers, and the bytes it reads.
 */
package org.tallafen.url;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUrlConnectionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsBytesTypeAndDate() throws Exception {
        File f = tmp.newFile("page.html");
        Files.write(f.toPath(), "<html></html>".getBytes());
        f.setLastModified(1_500_000_000_000L);
        FileUrlConnection connection = new FileUrlConnection(f.toURI().toURL());

        assertEquals(13, connection.getContentLength());
        assertEquals("text/html", connection.getHeaderField("content-type"));
        // 1_500_000_000_000 ms rendered in the HTTP date format, in GMT with whole seconds.
        assertEquals("Fri, 14 Jul 2017 02:40:00 GMT", connection.getHeaderField("last-modified"));
        byte[] bytes = new byte[13];
        // A single read call is expected to return all 13 bytes of the file.
        assertEquals(13, connection.getInputStream().read(bytes));
        assertEquals("<html></html>", new String(bytes));
    }
}
