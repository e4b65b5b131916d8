package com.lanbevex.lanbevex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.lanbevex.lanbevex.activity.AppHost;
import com.lanbevex.lanbevex.io.ProfileBase;
import com.lanbevex.lanbevex.sys.ApplicationBase;
import com.lanbevex.stub.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class UpdateFileTest {

    private static final int PACKET = 32 * 1024;

    private StandInServer mServer = null;

    @After
    public void tearDown() {
        // mServer is only assigned inside the test, so this depends on the test having started the
        // server.
        mServer.stop();
    }

    @Test
    public void aFileGoesInWholePacketsAndATailAndIsServedBackTheSame() throws Exception {
        mServer = AppHost.startServer();
        ProfileBase.getInstance().setBoolean("FirstUse", false);
        AppHost.saveAccount("13800000002", "secret2");
        AppHost.startApp();
        assertTrue(AppHost.runUntil(ApplicationBase::isLogin));

        // Two full packets, then the same with a one-byte third packet.
        for (int length : new int[] { 2 * PACKET, 2 * PACKET + 1 }) {
            byte[] content = new byte[length];
            // Seeding Random with the length makes each file's content repeat from run to run.
            new Random(length).nextBytes(content);
            File file = new File(ApplicationBase.getImageFolder(), length + ".png");
            Files.write(file.toPath(), content);
            // The returned path is joined after the server's root URL to fetch the stored copy.
            String path = Util.updateFile(file.getPath(), (byte) 0);
            try (InputStream stored = new URL("http://127.0.0.1:" + mServer.getPort() + "/" + path).openStream()) {
                assertArrayEquals(content, stored.readAllBytes());
            }
        }
    }
}
