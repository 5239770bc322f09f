/*
 * Robolectric tests of the app-lock list and the backup-pattern dialog inside MainActivity. They
 * check both what the screens show and what they write through GlobalPreferManager. JUnit runs the
 * base class's @Before first, so preferences are initialized and the PIN is stored before the
 * consent flag, the overlay grant and the inline AsyncTask executor are set here. Each test picks
 * the tab MainActivity opens on by storing the "fragment" int before launching it.
 */
package com.vellerex.intrudercatcher.applock;

import static com.vellerex.intrudercatcher.TestSupport.idle;
import static com.vellerex.intrudercatcher.TestSupport.install;
import static com.vellerex.intrudercatcher.TestSupport.launchMain;
import static com.vellerex.intrudercatcher.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.intrudercatcher.R;
import com.vellerex.intrudercatcher.app_prefs.GlobalPreferManager;
import com.vellerex.intrudercatcher.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// J15 (the App lock tab) and J24 (the backup pattern from Settings), inside MainActivity.
@RunWith(RobolectricTestRunner.class)
public class AppListTest extends ApplockTestBase {

    @Before
    public void main() {
        GlobalPreferManager.setString("registered_email", "me@mail.example");
        // Marks the consent popup as already shown. Without this flag MainActivity shows the
        // consent dialog, as the core consent test relies on.
        app.getSharedPreferences("sh_pref", 0).edit().putBoolean("consent_popup_shown", true).commit();
        // With the overlay grant missing, MainActivity stops at its overlay dialog and shows no
        // tab.
        ShadowSettings.setCanDrawOverlays(true);
        // Runs AsyncTask work inline on the calling thread, so the app list is loaded during
        // launch and the rows can be read right away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Returns the text of every adapter position in order. App rows carry R.id.app_name; rows
     * without it are headers whose title sits in R.id.listName. The result mixes header titles and
     * app names exactly as the list orders them.
     */
    private List<String> rows(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            TextView t = row(rv, i).findViewById(R.id.app_name);
            texts.add((t != null ? t : (TextView) row(rv, i).findViewById(R.id.listName)).getText().toString());
        }
        return texts;
    }

    @Test
    public void appListHeadersOnceTapTogglesSelectAllLocksGroup() throws Exception {
        install("com.whatsapp", "Chat");
        install("com.example.notes", "Notes");
        install("com.example.maps", "Maps");
        GlobalPreferManager.setInt("fragment", 1);
        RecyclerView rv = launchMain().get().findViewById(R.id.rv_apps);
        String social = app.getString(R.string.applist_tit_social), apps = app.getString(R.string.applist_tit_apps);
        List<String> rows = rows(rv);
        // The social header comes first with Chat under it. Each header and Chat occur once, so
        // Chat is not repeated under the general apps header. Maps and Notes follow that header in
        // alphabetical order.
        assertEquals(social, rows.get(0));
        assertEquals("Chat", rows.get(1));
        assertEquals(1, Collections.frequency(rows, social));
        assertEquals(1, Collections.frequency(rows, apps));
        assertEquals(1, Collections.frequency(rows, "Chat"));
        assertTrue(rows.indexOf("Maps") > rows.indexOf(apps) && rows.indexOf("Notes") > rows.indexOf("Maps"));

        // Tapping an app row toggles its lock. The first tap adds the package and toasts a text
        // ending in the "locked" string; idle() lets posted work settle before the second tap
        // removes it again.
        row(rv, rows.indexOf("Notes")).performClick();
        assertTrue(GlobalPreferManager.getLocked(app).contains("com.example.notes"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(app.getString(R.string.locked)));
        idle();
        row(rv, rows.indexOf("Notes")).performClick();
        assertFalse(GlobalPreferManager.getLocked(app).contains("com.example.notes"));

        // The select-all box in the apps header locks every app listed under it and stores the
        // "apps" flag as true.
        row(rv, rows.indexOf(apps)).findViewById(R.id.cb_select_all).performClick();
        idle();
        assertTrue(GlobalPreferManager.getLocked(app).containsAll(Arrays.asList("com.example.notes", "com.example.maps")));
        assertTrue(GlobalPreferManager.getBoolean("apps", false));
    }

    @Test
    public void backupPatternDrawnTwiceIsStoredDifferentRefused() {
        GlobalPreferManager.setInt("fragment", 2);
        MainActivity a = launchMain().get();
        a.findViewById(R.id.il_back_up_pattern_lock).performClick();
        idle();
        View pattern = a.getSupportFragmentManager().findFragmentByTag("back_up_Dialog").getView().findViewById(R.id.pattern_view);
        // Two differing drawings (0-4-8, then 0-4-7) give the mismatch toast and leave the stored
        // pattern empty.
        PinActivityTest.draw(pattern, 0, 4, 8);
        PinActivityTest.draw(pattern, 0, 4, 7);
        assertEquals(app.getString(R.string.applock_pattern_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("", GlobalPreferManager.getString("patterlock", ""));
        // Two matching drawings are stored as the string of cell indices, "2467". After that, the
        // row for making the pattern primary becomes visible.
        PinActivityTest.draw(pattern, 2, 4, 6, 7);
        PinActivityTest.draw(pattern, 2, 4, 6, 7);
        idle();
        assertEquals("2467", GlobalPreferManager.getString("patterlock", ""));
        assertEquals(View.VISIBLE, a.findViewById(R.id.il_back_up_pattern_primary).getVisibility());
    }
}
