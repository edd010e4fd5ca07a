/*
 * Stand-in for the root shell library the app names as root.RootShell (not served by any
 * registry): runs a command through the device's "su" binary when one is installed.
 */
package root;

import java.io.File;
import java.io.IOException;

public class RootShell {
    public static class RootExecutor {
        private static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su", "/sbin/su"};

        /** True when an su binary is present on the device. */
        public static boolean isAvailable() {
            for (String path : SU_PATHS) {
                if (new File(path).canExecute()) return true;
            }
            return false;
        }

        /** Runs command as root and waits for it; false when it can't be run. */
        public static boolean execute(String command) {
            try {
                Process process = new ProcessBuilder("su", "-c", command).redirectErrorStream(true).start();
                return process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                return false;
            }
        }
    }
}
