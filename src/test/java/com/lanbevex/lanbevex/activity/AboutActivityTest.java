package com.lanbevex.lanbevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lanbevex.lanbevex.R;
import com.lanbevex.lanbevex.sys.ActivitiesManagerBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.lanbevex.sys.ServiceBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void startsAfterTheApplicationShowsTheVersionAndRegistersWithTheService() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationBase);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TextView version = about.findViewById(R.id.about_version);
        assertEquals("Lanbevex 1.0", version.getText().toString());

        // ServiceBase answered the screen's registration: its messenger is now among the service's clients.
        Field clients = ServiceBase.class.getDeclaredField("mClients");
        clients.setAccessible(true);
        assertTrue(((List<?>) clients.get(null)).contains(about.getActivityMessenger()));
        assertSame(about, ActivitiesManagerBase.getInstance().getCurrentActivity());
    }
}
