package mao.filebrowser.plugin.term;

import android.app.Activity;
import android.os.Bundle;

/**
 * The floating terminal, opened in the folder given by the "pwd" extra. Bare for now: the terminal
 * comes with a later issue, so the activity closes as soon as it is created.
 */
public class FloatingTermActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
