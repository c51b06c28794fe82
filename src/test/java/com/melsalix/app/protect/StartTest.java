package com.melsalix.app.protect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void launcherOpensMainThenIntroduction() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(ActivitySplash.class, launch).setup();

        Intent main = TestSupport.nextStarted();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        // A first-time user is sent on at once: a finished activity is not started or resumed.
        assertTrue(Robolectric.buildActivity(ActivityMain.class, main).create().get().isFinishing());

        Intent help = TestSupport.nextStarted();
        assertEquals(ActivityHelp.class.getName(), help.getComponent().getClassName());
        ActivityHelp activity = Robolectric.buildActivity(ActivityHelp.class, help).setup().get();
        assertEquals("Introduction", activity.getTitle().toString());
        assertEquals("Choose a lock", ((Button) activity.findViewById(R.id.button1)).getText().toString());
    }
}
