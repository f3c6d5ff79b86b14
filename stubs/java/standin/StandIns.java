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
        System.setProperty("net.veldanor.bus.endpoint", new BusServer().start());
        System.setProperty("net.veldanor.hotspot.endpoint", new HotspotServer().start());
        System.setProperty("net.veldanor.iknow.endpoint", new IknowServer().start() + "/api_v2/question");
        System.setProperty("net.veldanor.classroom.endpoint", new ClassroomServer().start());
        String electricity = new ElectricityServer().start();
        System.setProperty("net.veldanor.electricity.endpoint", electricity + "/dianfei");
        System.setProperty("net.veldanor.hustpass.electricity.endpoint", electricity + "/");
        System.setProperty("net.veldanor.library.endpoint", new LibraryServer().start() + "/lib/");
        String syllabus = new SyllabusServer().start();
        System.setProperty("net.veldanor.syllabus.endpoint", syllabus + "/compass");
        System.setProperty("net.veldanor.syllabus.hub.endpoint", syllabus);
        System.setProperty("net.veldanor.syllabus.hub.page", syllabus + "/hub");
    }
}
