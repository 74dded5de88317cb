/*
 * Resolves the package's launcher intent from the manifest and opens the activity it names. ids
 * and labels are parallel arrays: each button, found by id, must show the label at the same index
 * and must have a click listener.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import com.mivino.ceshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher intent opens MainActivity with its six SDK buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensMainActivityWithItsButtons() {
        // getLaunchIntentForPackage reads the manifest's launcher entry; if it returned null, the
        // next line would fail.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivino.ceshi");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        int[] ids = {R.id.button0, R.id.button1, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
        String[] labels = {"初始化", "登录", "注销", "支付", "用户中心", "用户协议"};
        for (int i = 0; i < ids.length; i++) {
            Button button = activity.findViewById(ids[i]);
            assertEquals(labels[i], button.getText().toString());
            assertTrue(button.hasOnClickListeners());
        }
    }
}
