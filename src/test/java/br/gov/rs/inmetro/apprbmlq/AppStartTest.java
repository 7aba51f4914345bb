/*
 * Finds the launcher activity through the package manager's launch intent, as the Android launcher
 * would, and builds it with that intent. It then advances the main looper by 2 seconds and checks
 * that the next started activity is Act_ViewCrono and that the launcher activity is finishing.
 */
package br.gov.rs.inmetro.apprbmlq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Inicia o app como o lançador do Android: a atividade escolhida pelo manifesto abre a
 * Act_ViewCrono depois de 2 segundos e se encerra.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensViewCronoAfterSplash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loaded by name, so the test follows whichever activity the manifest declares as the
        // launcher without naming that class.
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the clock by the 2-second splash delay, so the switch to the next activity is
        // expected to have happened by now.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Act_ViewCrono.class.getName(), started.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
