/*
 * Copies a text file into an output stream, re-encoding it into targetEncoding. When no source
 * encoding is given, ICU guesses one. Returns the charset used to decode the file.
 */
package mao.fileutils;

import android.text.TextUtils;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import org.tallafen.node.IoUtils;
import org.tallafen.node.VfsPath;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;

public final class StreamTranscoder {

    public static String transcode(VfsPath node, String encoding, OutputStream out, String targetEncoding) throws IOException {
        String source = encoding;
        BufferedInputStream input = null;
        BufferedWriter writer;
        try {
            // The buffered wrapper supplies the mark and reset that CharsetDetector needs, so it
            // can sample the start of the file without losing it.
            input = new BufferedInputStream(node.openInputStream());
            if (TextUtils.isEmpty(encoding)) {
                // guess the source encoding, falling back to UTF-8 when unsure
                CharsetDetector detector = new CharsetDetector();
                detector.setText(input);
                CharsetMatch detected = detector.detect();
                // Detection counts only at confidence 70 or above on ICU's 0 to 100 scale; below
                // that, UTF-8 is assumed.
                if (detected.getConfidence() >= 70) {
                    source = detected.getName();
                } else {
                    source = "UTF-8";
                }
            }
            Reader reader = new InputStreamReader(input, source);
            writer = new BufferedWriter(new OutputStreamWriter(out, targetEncoding));
            char[] buf = new char[8192];
            int count;
            while ((count = reader.read(buf, 0, buf.length)) != -1) {
                writer.write(buf, 0, count);
            }
            writer.flush();
        } finally {
            if (input != null) IoUtils.closeQuietly(input);
            // The caller's stream is closed here even when decoding fails. The writer is only
            // flushed, never closed.
            IoUtils.closeQuietly(out);
        }
        return source;
    }
}
