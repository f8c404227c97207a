/*
 * Checks two-way data binding on the dialog_unarchive layout through PathBaseBinding. TitleModel's
 * title is shown in pathText and its subtitle in nameText, and text typed into nameText is written
 * back into the model's subtitle.
 */
package mao.filebrowser.databinding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mao.filebrowser.R;
import mao.filebrowser.ui.search.TitleModel;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Test
    public void modelChangesReachTheViewsAndTypingReachesTheModel() {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        PathBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.dialog_unarchive, null, false);
        TitleModel model = new TitleModel("/storage/a", "UTF-8");
        binding.setItem(model);
        // Forces the first binding pass, so the initial values can be read at once.
        binding.executePendingBindings();
        assertEquals("/storage/a", binding.pathText.getText().toString());
        assertEquals("UTF-8", binding.nameText.getText().toString());

        model.setTitle("/storage/b");
        // A later change to the model reaches the view through the main looper, so the looper is
        // idled before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/storage/b", binding.pathText.getText().toString());

        // The reverse direction needs no idle: the model holds the typed text as soon as setText
        // returns.
        binding.nameText.setText("GBK");
        assertEquals("GBK", model.subtitle.toString());
    }
}
