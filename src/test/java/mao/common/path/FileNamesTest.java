/*
 * Checks the two string helpers of FileNames: the comparator used for natural sorting and the
 * splitting of a path's last name into base name and extension.
 */
package mao.common.path;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FileNamesTest {

    @Test
    public void namesSortInNaturalOrder() {
        List<String> names = Arrays.asList("file10.txt", "File 2.txt", "file2.txt", "file1.txt", "a", "file19.txt");
        // In the expected order, numbers compare by value (file2 before file10), and the
        // capitalised "File 2.txt" comes ahead of "a".
        names.sort(FileNames::compareNatural);
        assertEquals(Arrays.asList("File 2.txt", "a", "file1.txt", "file2.txt", "file10.txt", "file19.txt"), names);
    }

    @Test
    public void extensionIsTakenAfterTheLastDotOfTheName() {
        assertEquals("gz", FileNames.getExtension("dir/a.tar.gz"));
        // A dot that sits only in a directory name gives no extension.
        assertEquals("", FileNames.getExtension("dir.d/file"));
        assertEquals("dir/a.tar", FileNames.getBaseName("dir/a.tar.gz"));
    }
}
