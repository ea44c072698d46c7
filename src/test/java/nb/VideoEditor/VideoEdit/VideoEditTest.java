/*
 * Drives the editor's video picker under Robolectric. Each test sets the static Manger.NBtool,
 * builds the screen, answers its storage request (code 101) and reads the two tab lists filled
 * from the media store. The helpers open and list keep that order: open clears the intents fired
 * at start-up, and list waits until a tab's ListView has an adapter. Tests cover each tool's Saved
 * folder, what a row click starts, a denial, leaving mid-load and the Done item.
 */
package nb.VideoEditor.VideoEdit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import nb.VideoEditor.Host;
import nb.VideoEditor.Mager;
import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.R;
import nb.VideoEditor.Tools.AccelerVideo_Act;
import nb.VideoEditor.Tools.CutVideo_Act;
import nb.VideoEditor.Tools.RotationVideo_Act;
import nb.VideoEditor.Tools.SlowVideo_Act;
import nb.VideoEditor.Tools.VideoCropper_Act;
import nb.VideoEditor.Tools.VideoXMusic_Act;
import nb.VideoEditor.player.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class VideoEditTest {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        Host.start();
    }

    /** Opens the editor for a tool and answers its permission request. */
    public static VideoEdit_Act open(int tool, int answer) {
        // Static and shared between tests, so every open sets it again before the screen is built.
        Manger.NBtool = tool;
        VideoEdit_Act editor = Robolectric.buildActivity(VideoEdit_Act.class).setup().get();
        // setup() runs create, start and resume, and by then the screen has asked for storage; the
        // code pinned here is the one the callback below must carry.
        assertEquals(101, shadowOf(editor).getLastRequestedPermission().requestCode);
        // Robolectric's shadow treats permissions as denied until granted, so a grant is recorded
        // before the callback, which is called by hand because no dialog is shown; a denial needs
        // no step.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(editor).grantPermissions(STORAGE);
        editor.onRequestPermissionsResult(101, STORAGE, new int[]{answer, answer});
        // Drops the intents fired at start-up, so getNextStartedActivity in a test returns only
        // what its own click started.
        shadowOf(editor).clearNextStartedActivities();
        return editor;
    }

    /** The list of a tab once its media-store load is done. */
    public static ListView list(VideoEdit_Act editor, int page) throws Exception {
        ViewPager pager = editor.findViewById(R.id.pageVideo);
        Fragment f = ((VideoEdit_Act.PagesAdapter) pager.getAdapter()).getItem(page);
        // The adapter is set only once the load is done, so this polls for both the view and the
        // adapter rather than reading a null one.
        Host.waitFor(() -> f.getView() != null && ((ListView) f.getView().findViewById(R.id.list_vd)).getAdapter() != null);
        return f.getView().findViewById(R.id.list_vd);
    }

    public static ListAdapter tab(VideoEdit_Act editor, int page) throws Exception {
        return list(editor, page).getAdapter();
    }

    @Test
    public void grantedShowsAllVideosAndThisToolsSavedOnes() throws Exception {
        // One clip outside the app's folders and one in each of two tools' folders, so tool 1,
        // whose folder is NBVCut, must show all three under All videos and one under Saved.
        Host.video("DCIM/holiday.mp4", 2, "160x120");
        Host.video("NBVideoEditor/NBVCut/nbvcut_101010.mp4", 1, "160x120");
        Host.video("NBVideoEditor/NBVRota/1.mp4", 1, "160x120");
        VideoEdit_Act editor = open(1, PackageManager.PERMISSION_GRANTED);
        assertEquals(4, new Mager(editor).getPermission());
        TabLayout tabs = editor.findViewById(R.id.engals);
        assertEquals("All videos", tabs.getTabAt(0).getText().toString());
        assertEquals("Saved", tabs.getTabAt(1).getText().toString());

        assertEquals(3, tab(editor, 0).getCount());
        ListAdapter saved = tab(editor, 1);
        assertEquals(1, saved.getCount());
        for (int page = 0; page < 2; page++) {
            // a tab's view made again, as when it comes back from the back stack
            Fragment f = ((VideoEdit_Act.PagesAdapter) ((ViewPager) editor.findViewById(R.id.pageVideo)).getAdapter()).getItem(page);
            // Detaching destroys the fragment's view and attaching builds it again; the counts
            // after must stay 3 and 1, so a rebuilt list neither loses nor repeats rows.
            editor.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
            editor.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        }
        assertEquals(3, tab(editor, 0).getCount());
        assertEquals(1, tab(editor, 1).getCount());
        View row = saved.getView(0, null, null);
        assertEquals("nbvcut_101010.mp4", ((TextView) row.findViewById(R.id.v_name)).getText().toString());
        // A saved row opens the player rather than the tool.
        row.performClick();
        Intent play = shadowOf(editor).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("flago", -1));
    }

    @Test
    public void eachToolsSavedTabHoldsOnlyItsFolder() throws Exception {
        // Ordered so folders[tool - 1] is that tool's folder, e.g. tool 3 gives VAdd. One file per
        // folder means each Saved tab must hold exactly one of the seven.
        String[] folders = {"NBVCut", "NBVMix", "VAdd", "NBVSpeed", "NBVSlow", "NBVCroper", "NBVRota"};
        for (String folder : folders) Host.video("NBVideoEditor/" + folder + "/out.mp4", 1, "96x64");
        for (int tool = 1; tool <= 7; tool++) {
            ListAdapter saved = tab(open(tool, PackageManager.PERMISSION_GRANTED), 1);
            assertEquals(1, saved.getCount());
            // The slashes on both sides make the match a whole folder name.
            assertTrue(((Video) saved.getItem(0)).Local.contains("/" + folders[tool - 1] + "/"));
        }
    }

    @Test
    public void aRowOpensTheToolsScreenWithThePathUnderItsExtra() throws Exception {
        File video = Host.video("DCIM/holiday.mp4", 1, "96x64");
        // Each row holds a tool number, the screen a row click must start and the extra carrying
        // the clip's path; tool 2, for one, starts VideoXMusic_Act with the path under mozika.
        Object[][] tools = {{1, CutVideo_Act.class, "path"}, {2, VideoXMusic_Act.class, "mozika"},
                {4, AccelerVideo_Act.class, "NbNomVideo"}, {5, SlowVideo_Act.class, "NbNomVideo"},
                {6, VideoCropper_Act.class, "NbNomVideo"}, {7, RotationVideo_Act.class, "falgs1"}};
        for (Object[] tool : tools) {
            VideoEdit_Act editor = open((Integer) tool[0], PackageManager.PERMISSION_GRANTED);
            tab(editor, 0).getView(0, null, null).performClick();
            Intent next = shadowOf(editor).getNextStartedActivity();
            assertEquals(((Class<?>) tool[1]).getName(), next.getComponent().getClassName());
            assertEquals(video.getPath(), next.getStringExtra((String) tool[2]));
        }
    }

    @Test
    public void deniedShowsAToastAndNoPages() {
        VideoEdit_Act editor = open(1, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) editor.findViewById(R.id.pageVideo)).getAdapter());
        assertEquals(1, new Mager(editor).getPermission());
        // Empty arrays, which Android passes when the request is interrupted, must neither build
        // the pages nor throw.
        editor.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertNull(((ViewPager) editor.findViewById(R.id.pageVideo)).getAdapter());
    }

    @Test
    public void leavingWhileTheListsLoadIsNoCrash() throws Exception {
        Host.video("NBVideoEditor/NBVCut/out.mp4", 1, "96x64");
        Manger.NBtool = 1;
        // AsyncTask background work now runs at once on the calling thread, while its result is
        // still posted to the main looper, which stays paused.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<VideoEdit_Act> screen = Robolectric.buildActivity(VideoEdit_Act.class).setup();
        shadowOf(screen.get()).grantPermissions(STORAGE);
        screen.get().onRequestPermissionsResult(101, STORAGE, new int[]{0, 0});
        // The screen is destroyed while results are queued; idling the looper then delivers them
        // to a destroyed screen, and the test passes if nothing throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneShowsForTheJoinToolOnly() {
        for (int tool = 1; tool <= 8; tool++) {
            VideoEdit_Act editor = open(tool, PackageManager.PERMISSION_DENIED);
            // A PopupMenu with no anchor just supplies an empty Menu for onCreateOptionsMenu to
            // fill.
            PopupMenu menu = new PopupMenu(editor, null);
            editor.onCreateOptionsMenu(menu.getMenu());
            assertEquals(tool == 3, menu.getMenu().findItem(R.id.item_done).isVisible());
        }
    }
}
