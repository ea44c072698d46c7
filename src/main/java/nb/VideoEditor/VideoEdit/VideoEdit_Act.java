/*
 * Tool screen that titles itself from Manger.NBtool, asks for storage permissions, then builds two
 * tabbed pages. Tool 8 gets FindAudioPerfect and AudioEditor pages, and other tools get EditorFrm
 * and videoFavoredFrm. Pages are built after the read permission is granted, or at once before
 * Android M. MySaverData.selectedPaths is cleared whenever pages are built or the screen is left.
 * For tool 3 a done action moves on once two or more paths are selected.
 */
package nb.VideoEditor.VideoEdit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nb.VideoEditor.AudioEdit.AudioEditor;
import nb.VideoEditor.AudioEdit.FindAudioPerfect;
import nb.VideoEditor.Choose_Activity;
import nb.VideoEditor.Mager;
import nb.VideoEditor.MusicEdit.Manger;
import nb.VideoEditor.R;
import nb.VideoEditor.Tools.TowVideosAdd_Act;

public class VideoEdit_Act extends AppCompatActivity {
  ViewPager viewPager;
  TabLayout tabs;
  private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pages);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    Log.d("TAG", "Permission 1");
    // Tool numbers map to title strings with different numbers, for example tool 3 uses act_tool_8
    // and tool 4 act_tool_3; unknown values keep the default title.
    switch (Manger.NBtool) {
      case 1:
        setTitle(R.string.act_tool_1);
        break;
      case 2:
        setTitle(R.string.act_tool_2);
        break;
      case 3:
        setTitle(R.string.act_tool_8);
        break;
      case 4:
        setTitle(R.string.act_tool_3);
        break;
      case 5:
        setTitle(R.string.act_tool_4);
        break;
      case 6:
        setTitle(R.string.act_tool_5);
        break;
      case 7:
        setTitle(R.string.act_tool_6);
        break;
      case 8:
        setTitle(R.string.act_tool_9);
        break;
      default:
        break;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // From Android M the pages wait for onRequestPermissionsResult, so nothing is shown until
      // the user answers.
      requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    } else {
      // Stores the same setPermission(4) value as a granted request and builds the pages at once.
      Mager prefs = new Mager(this);
      prefs.setPermission(4);
      createPages();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Only the first entry, the read permission, decides whether pages are built; an interrupted
    // request gives no entries and counts as denied. The request code is not checked.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      Mager prefs = new Mager(this);
      prefs.setPermission(4);
      createPages();
      return;
    }
    Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
  }

  void createPages() {
    // Starts each page set with an empty selection so paths from an earlier visit do not count
    // toward the done action.
    MySaverData.selectedPaths.clear();
    tabs = findViewById(R.id.engals);
    viewPager = findViewById(R.id.pageVideo);
    addPages(viewPager);
    // setupWithViewPager creates one tab per adapter page with titles from getPageTitle, so icons
    // can only be set afterwards.
    tabs.setupWithViewPager(viewPager);
    // Assumes addPages added exactly two pages. A missing tab makes requireNonNull throw.
    if (Manger.NBtool == 8) {
      Objects.requireNonNull(tabs.getTabAt(0)).setIcon(R.drawable.ic_music_24);
      Objects.requireNonNull(tabs.getTabAt(1)).setIcon(R.drawable.ic_music_2);
    } else {
      Objects.requireNonNull(tabs.getTabAt(0)).setIcon(R.drawable.ic_edit_video);
      Objects.requireNonNull(tabs.getTabAt(1)).setIcon(R.drawable.ic_favory);
    }
  }

  private void addPages(ViewPager viewPager) {
    // The order of addPage calls fixes the tab order that the icons in createPages rely on.
    PagesAdapter adapter = new PagesAdapter(getSupportFragmentManager());
    if (Manger.NBtool == 8) {
      adapter.addPage(new FindAudioPerfect(), getResources().getString(R.string.Maker2));
      adapter.addPage(new AudioEditor(), getResources().getString(R.string.Maker3));

    } else {
      adapter.addPage(new EditorFrm(), getResources().getString(R.string.Maker4));
      adapter.addPage(new videoFavoredFrm(), getResources().getString(R.string.Maker3));
    }
    viewPager.setAdapter(adapter);
  }

  @Override
  public void onBackPressed() {
    // Clears the selection, then starts Choose_Activity as the root of a fresh task, clearing this
    // task's activities, before finishing.
    MySaverData.selectedPaths.clear();
    Intent intent = new Intent(getApplicationContext(), Choose_Activity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    finish();
    super.onBackPressed();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The action-bar up arrow follows the same path as back.
    onBackPressed();
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_done, menu);
    // Only tool 3 shows the done item.
    menu.findItem(R.id.item_done).setVisible(Manger.NBtool == 3);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.item_done:
        // At least two selected paths are needed to start TowVideosAdd_Act; otherwise a msg13
        // toast is shown and the screen stays.
        if (MySaverData.selectedPaths.size() > 1) {
          startActivity(new Intent(this, TowVideosAdd_Act.class));
          finish();
        } else {
          Toast.makeText(this, getResources().getString(R.string.msg13), Toast.LENGTH_SHORT).show();
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }

  }

  /**
   * Fragments and titles sit in parallel lists indexed by page. addPage appends to both so the
   * indices stay aligned.
   */
  static class PagesAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public PagesAdapter(FragmentManager supportFragmentManager) {
      super(supportFragmentManager);
    }

    @Override
    public Fragment getItem(int i) {
      // Fragments are created up front in addPages and handed out by index; FragmentPagerAdapter
      // may reuse a fragment it already holds instead of calling getItem again.
      return fragments.get(i);
    }

    @Override
    public int getCount() {
      return fragments.size();
    }

    public void addPage(Fragment f, String title) {
      fragments.add(f);
      titles.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles.get(position);
    }
  }
}
