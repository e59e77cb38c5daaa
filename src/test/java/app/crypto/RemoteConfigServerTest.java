package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StandInServer;

/** The app's settings file names the stand-in server, and the app opens the config it sends. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigServerTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
        RemoteConfig.current.set(null);
        RemoteConfig.configArray = null;
        RemoteConfig.publicKey = null;
    }

    @Test
    public void settingsLeadToTheStandInsConfig() throws Exception {
        server = new StandInServer();
        server.start();

        RemoteConfig.load(RuntimeEnvironment.getApplication());

        assertEquals(server.url() + "c0", RemoteConfig.getConfigString(0));
        assertEquals("p26", RemoteConfig.getConfigString(26));
        assertTrue(RemoteConfig.isConfigValid());
        assertEquals(server.url() + "api/", RemoteConfig.getStreamPath());
        assertEquals(32, RemoteConfig.getToken().length());
    }
}
