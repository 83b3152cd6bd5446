/*
 * Runs the app and the keyboard under Robolectric and prints what it sees. It opens MainActivity,
 * waits for the model plus a second, prints the tab titles and visible fragments and saves a
 * picture of the screen. It then creates the AndroidIME service, connects it to an EditText, types
 * the letters of NIHAO by clicking keys, prints the composing text and candidates, saves a picture
 * of the keyboard and presses space.
 */
package com.mibelia;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelia.main.MainActivity;
import com.mibelia.service.AndroidIME;
import com.mibelia.stub.AppServer;
import com.mibelia.utils.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app and the keyboard the way Android does, with Robolectric as the host: mvn -q test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + AppServer.shared().url());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The deadline is fixed before the model wait, so the total pause is at least one second
        // counted from here.
        long settled = System.currentTimeMillis() + 1000;
        TestSupport.awaitModel();
        TestSupport.until(() -> System.currentTimeMillis() > settled);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.mainTabBar)).getChildAt(1);
        String titles = "main screen tabs:";
        for (int i = 0; i < tabs.getChildCount(); i++)
            titles += " " + ((TextView) ((ViewGroup) tabs.getChildAt(i)).getChildAt(1)).getText();
        System.out.println(titles);
        for (Fragment f : main.getFragmentManager().getFragments())
            if (f.isVisible()) System.out.println("showing: " + f.getClass().getSimpleName());
        View decor = main.getWindow().getDecorView();
        save(decor, "main");
        EditText edit = new EditText(main);
        EditorInfo info = new EditorInfo();
        AndroidIME ime = Robolectric.buildService(AndroidIME.class).create().get();
        ime.onBindInput();
        View input = ime.onCreateInputView();
        // The connection comes from the EditText, so committed text lands in edit.
        ime.onCreateInputMethodInterface().startInput(edit.onCreateInputConnection(info), info);
        ime.onStartInputView(info, false);

        Map<String, View> keys = new HashMap<>();
        ViewGroup rows = (ViewGroup) ime.getInputVIewQWE();
        System.out.println("keyboard:");
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            String labels = " ";
            for (int k = 0; k < row.getChildCount(); k++) {
                View key = row.getChildAt(k);
                // Keys that are not TextViews share one label, so only the last of them stays in
                // the map.
                String label = key instanceof TextView ? ((TextView) key).getText().toString() : "⇧";
                labels += " " + label;
                keys.put(label, key);
            }
            System.out.println(labels);
        }
        AdapterView<?> candidates = input.findViewById(R.id.lv_showText);
        for (char c : "NIHAO".toCharArray()) {
            Object before = candidates.getAdapter();
            keys.get(String.valueOf(c)).performClick();
            // Each keystroke counts as done once the candidate list holds a new adapter object.
            TestSupport.until(() -> candidates.getAdapter() != before);
        }
        String shown = "typed n i h a o: " + ((TextView) input.findViewById(R.id.tv_showText)).getText() + " ->";
        for (int i = 0; i < candidates.getAdapter().getCount(); i++)
            shown += " " + candidates.getAdapter().getItem(i);
        System.out.println(shown);
        // A height spec of 0 is unspecified mode, so the keyboard takes its natural height at the
        // screen's width; it must be laid out because save needs a nonzero size.
        input.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY), 0);
        input.layout(0, 0, input.getMeasuredWidth(), input.getMeasuredHeight());
        save(input, "keyboard");
        keys.get("空格").performClick();
        System.out.println("space, editor text: " + edit.getText());
    }

    private static void save(View view, String name) throws Exception {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pictures go under target/screens, relative to the working directory.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screens/" + name + ".png");
    }
}
