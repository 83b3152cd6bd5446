/*
 * Robolectric tests of app start. The first checks that the database file exists, that 29 common
 * symbols are stored and that a second MyApplication.onCreate keeps a changed list, then waits for
 * the model and runs viterbi; the second checks the main screen's tab bar.
 */
package com.mibelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.mibelia.main.MainActivity;
import com.mibelia.pinyin.wd.hmm.HmmResult;
import com.mibelia.utils.MyApplication;
import com.mibelia.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstStartCopiesDbStoresSymbolsOnceAndLoadsModel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath("dict.db").length() > 0);
        List<String> symbols = SPUtils.getDataList(app, "commonlyUseds");
        assertEquals(29, symbols.size());

        SPUtils.setDataList(app, "commonlyUseds", Arrays.asList("#"));
        // Runs onCreate again on a fresh MyApplication attached to the same app context, so the
        // stored list must survive it.
        new MyApplication() {{ attachBaseContext(app); }}.onCreate();
        assertEquals(Arrays.asList("#"), SPUtils.getDataList(app, "commonlyUseds"));

        TestSupport.awaitModel();
        HmmResult result = MyApplication.PTW.viterbi(new String[]{"ni", "hao"});
        assertTrue(result.states[1].length > 0);
    }

    @Test
    public void mainActivityStartsWithItsTabBar() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the pending fragment transaction before visibility is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabBar = activity.findViewById(R.id.mainTabBar);
        // Child 1 of the tab bar is the tab row; child 0 is the fragment container.
        ViewGroup row = (ViewGroup) tabBar.getChildAt(1);
        assertEquals(4, row.getChildCount());
        assertTrue(activity.getFragmentManager().findFragmentByTag("com.mibelia.main.SkinFragment").isVisible());
    }
}
