/*
 * Opens Setting from MainPage's menu, picks the second language and checks that the choice is
 * stored through Mager and applied to the default Locale. Setting opened again shows that choice
 * checked, and a Splash started after the locale is reset to English sets French again for both
 * the default locale and the app's resources.
 */
package nb.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Setting's list is the first child of the window content.
     */
    static ListView choices(Setting setting) {
        return (ListView) ((ViewGroup) setting.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void aChosenLanguageIsKeptAndApplied() throws Exception {
        MainPage main = Robolectric.setupActivity(MainPage.class);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        Setting setting = Host.next(main, Setting.class);
        ListView list = choices(setting);
        assertEquals(0, list.getCheckedItemPosition());
        // Row 1 is the language that is stored as "french".
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("french", new Mager(setting).getLanguage());
        assertEquals("fr", Locale.getDefault().getLanguage());
        setting.onSupportNavigateUp();
        assertTrue(setting.isFinishing());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        assertEquals(1, choices(Host.next(main, Setting.class)).getCheckedItemPosition());

        // Resets the locale so that only Splash can be what makes it French again.
        Locale.setDefault(Locale.ENGLISH);
        Splash splash = Robolectric.setupActivity(Splash.class);
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", main.getApplicationContext().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The test ends only once the splash has started its next screen.
        Host.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
    }
}
