/*
 * Robolectric tests of MainPage, the app's home screen, each run on a fresh activity after
 * Host.start. They check four things: the list of the user's own edits, which appears only once a
 * permission value is stored through Mager; the share, review and settings menu items; how often
 * the exit dialog appears on back; and the dialog's rate button. Some state must outlive an
 * activity, such as the stored permission and the back-press count, so several tests build a new
 * MainPage to read what an earlier one saved.
 */
package nb.VideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import nb.VideoEditor.player.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void listsMyCreationsNewestFirstOnceThePermissionIsStored() throws Exception {
        // Three clips are made, one outside the NBVideoEditor folders; the asserts below expect
        // only the two inside those folders to be listed, with the clip made last on row 0.
        Host.video("Movies/other.mp4", 2, "160x120");
        Host.video("NBVideoEditor/NBVCut/old.mp4", 2, "160x120");
        Host.video("NBVideoEditor/NBVRota/new.mp4", 3, "160x120");
        // With no permission stored yet, the list has no adapter and the placeholder image stays
        // visible.
        MainPage before = Robolectric.buildActivity(MainPage.class).setup().get();
        assertNull(((ListView) before.findViewById(R.id.list_vd)).getAdapter());
        assertEquals(View.VISIBLE, before.findViewById(R.id.img_list).getVisibility());

        // The stored value is read when the screen is set up, so a second MainPage is built to see
        // it.
        new Mager(before).setPermission(4);
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        ListView list = main.findViewById(R.id.list_vd);
        // The adapter is set some time after setup, so the test waits for it instead of reading
        // the list at once.
        Host.waitFor(() -> list.getAdapter() != null);
        assertEquals(View.GONE, main.findViewById(R.id.img_list).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("new.mp4", ((TextView) row.findViewById(R.id.v_name)).getText().toString());
        // The clip is 3 seconds long, shown as minutes and seconds.
        assertEquals("00:03", ((TextView) row.findViewById(R.id.v_time)).getText().toString());

        // Tapping a row starts VideoPlayer with flago 2 and the clip's full external path under
        // "mozika".
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("flago", 0));
        assertEquals(Host.external("NBVideoEditor/NBVRota/new.mp4").getPath(), open.getStringExtra("mozika"));
    }

    @Test
    public void menuSharesReviewsAndOpensSettings() {
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        // The PopupMenu only supplies an empty Menu for onCreateOptionsMenu to fill.
        PopupMenu menu = new PopupMenu(main, null);
        main.onCreateOptionsMenu(menu.getMenu());
        assertNotNull(menu.getMenu().findItem(R.id.action_share));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=nb.VideoEditor"));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_review));
        // On its first try, review opens a market: URI for the app's own package.
        assertEquals("market://details?id=nb.VideoEditor", shadowOf(main).getNextStartedActivity().getDataString());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        assertEquals(Setting.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // no store app: the review opens the store's web page
        String web = "https://play.google.com/store/apps/details?id=nb.VideoEditor";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "web.browser";
        browser.activityInfo.name = "web.browser.Main";
        // A browser is registered only for the web URL, and checkActivities(true) makes
        // Robolectric throw when an intent has no matching activity. The market intent therefore
        // fails, and the test expects the next started activity to be the web page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(main.getApplication()).checkActivities(true);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_review));
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsTheExitDialogEveryFourthPress() {
        // Nine slots, so the index matches the press number 1 to 8; slot 0 stays unused.
        boolean[] shown = new boolean[9];
        for (int press = 1; press <= 8; press++) {
            // Every press happens on a new activity, so the count that decides when the dialog
            // appears must survive across activities.
            MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
            // Clears earlier dialogs so getLatestDialog sees only what this press opened.
            ShadowDialog.reset();
            main.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            shown[press] = dialog != null && dialog.isShowing();
            // Without a dialog, back finishes the activity at once; with one, the activity waits
            // for the user's choice.
            assertEquals(!shown[press], main.isFinishing());
            // Skip in the dialog finishes the activity, so every pass ends with it finishing.
            if (shown[press]) dialog.findViewById(R.id.skip).performClick();
            assertTrue(main.isFinishing());
        }
        // Only presses 1 and 5 show the dialog, so it comes back after every four presses.
        assertTrue(shown[1] && shown[5]);
        assertFalse(shown[2] || shown[3] || shown[4] || shown[6] || shown[7] || shown[8]);
    }

    @Test
    public void rateOpensTheStoreAndSetsTheLimitToFive() {
        MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
        main.onBackPressed();
        // The first back press shows the dialog; its rate button is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        assertEquals("market://details?id=nb.VideoEditor", shadowOf(main).getNextStartedActivity().getDataString());
        // Besides opening the store, rate stores 5 as the back limit and closes the dialog.
        assertEquals(5, new Mager(main).getBackLimit());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
