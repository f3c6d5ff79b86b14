// Starts every stand-in server of stubs/ on loopback and points the app's endpoint settings
// (Java system properties) at them.
package standin;

import java.io.IOException;

public class StandIns {
    private static boolean sStarted = false;

    public static synchronized void startAll() throws IOException {
        if (sStarted) {
            return;
        }
        sStarted = true;
        String syllabus = new SyllabusServer().start();
        System.setProperty("net.veldanor.syllabus.endpoint", syllabus + "/compass");
        System.setProperty("net.veldanor.syllabus.hub.endpoint", syllabus);
        System.setProperty("net.veldanor.syllabus.hub.page", syllabus + "/hub");
    }
}
