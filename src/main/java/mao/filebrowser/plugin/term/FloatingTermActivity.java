/*
 * Runs sh as a child process whose error output is merged into its standard output. The UI thread
 * echoes typed lines and appends text, a single writer thread feeds lines to the shell's input,
 * and a reader thread pumps the shell's output to the UI until end of stream, then finishes the
 * activity. onDestroy kills the process, which also ends the reader.
 */
package mao.filebrowser.plugin.term;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mao.filebrowser.R;

/**
 * The floating terminal: a shell started in the folder given by the "pwd" extra. A typed line is
 * echoed and sent to the shell, and what the shell writes (output and errors) is shown below the
 * earlier lines. The window closes when the shell exits.
 */
public class FloatingTermActivity extends Activity {

    /**
     * A single thread, so lines reach the shell in the order they were typed and no write blocks
     * the UI thread.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private Process shell;
    private TextView output;
    private ScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.floating_term);
        output = findViewById(R.id.term_output);
        scroll = findViewById(R.id.term_scroll);
        EditText input = findViewById(R.id.term_input);
        String pwd = getIntent().getStringExtra("pwd");
        setTitle(pwd);
        ProcessBuilder builder = new ProcessBuilder("sh").redirectErrorStream(true);
        // With no "pwd" extra the shell starts in the directory the app process runs in.
        if (pwd != null) {
            builder.directory(new File(pwd));
        }
        try {
            shell = builder.start();
        } catch (IOException e) {
            // Without a shell neither the reader nor the input listener is set, so the window
            // stays open showing only the failure.
            output.setText(getString(R.string.term_shell_failed, e.getMessage()));
            return;
        }
        new Thread(this::readOutput, "term-output").start();
        input.setOnEditorActionListener((view, actionId, event) -> send(view));
    }

    private boolean send(TextView input) {
        final String line = input.getText().toString();
        input.setText("");
        append("$ " + line + "\n");
        final OutputStream commands = shell.getOutputStream();
        writer.execute(() -> {
            try {
                commands.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                commands.flush();
            } catch (IOException e) {
                // The shell has ended; readOutput closes the window.
            }
        });
        return true;
    }

    private void readOutput() {
        try (Reader reader = new InputStreamReader(shell.getInputStream(), StandardCharsets.UTF_8)) {
            char[] buffer = new char[4096];
            // read returns -1 at end of stream, which ends the loop. Each chunk is copied into a
            // String before posting, because the buffer is reused by the next read.
            for (int n; (n = reader.read(buffer)) > 0; ) {
                final String text = new String(buffer, 0, n);
                runOnUiThread(() -> append(text));
            }
        } catch (IOException e) {
            // Ended by onDestroy.
        }
        runOnUiThread(this::finish);
    }

    private void append(String text) {
        output.append(text);
        // Posted so the scroll happens after the new text has been laid out.
        scroll.post(() -> scroll.fullScroll(View.FOCUS_DOWN));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shell != null) {
            shell.destroy();
        }
        writer.shutdown();
    }
}
