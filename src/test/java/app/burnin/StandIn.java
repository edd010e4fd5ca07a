package app.burnin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import standin.ApiStandIn;

/**
 * Starts the web-API stand-in (stubs/standin) on the tunnel port the pom gave this JVM, reading a
 * copy of stubs/standin/data.properties that a test may change with set(). Also waits for tasks.
 */
public class StandIn extends ExternalResource {
    private ApiStandIn server;
    private File data;

    @Override
    protected void before() throws Exception {
        data = File.createTempFile("standin", ".properties");
        Files.copy(new File(System.getProperty("standin.data")).toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = new ApiStandIn(data.getPath(), Integer.getInteger("https.proxyPort"), System.getProperty("standin.keystore"));
    }

    @Override
    protected void after() {
        try { server.close(); } catch (IOException ignored) { }
        data.delete();
    }

    /** Changes (or adds) one line of the data file; the next request sees it. */
    public void set(String key, String value) throws IOException {
        try (FileWriter w = new FileWriter(data, true)) {
            w.write("\n" + key + " = " + value + "\n");
        }
    }

    /** Runs the main looper until done says so (AsyncTask results arrive there), 20 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
