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
        String electricity = new ElectricityServer().start();
        System.setProperty("net.veldanor.electricity.endpoint", electricity + "/dianfei");
        System.setProperty("net.veldanor.hustpass.electricity.endpoint", electricity + "/");
    }
}
