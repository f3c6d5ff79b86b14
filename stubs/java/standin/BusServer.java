// Stand-in for the campus bus server (bus.Query): answers GET /hust/bus/ajax/interface/xyt with
// where each bus of bus.json is now, driving to and fro along its route's points at an even pace
// (a trip every secondsPerTrip seconds); direction "0" while it heads east, "1" west.
package standin;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusServer extends StandInServer {
    static class Data {
        int secondsPerTrip;
        double[][][] routes;
        Bus[] buses;
    }

    static class Bus {
        int mac;
        int path;
        double start;
    }

    private final Data data;

    public BusServer() throws IOException {
        data = GSON.fromJson(data("bus.json"), Data.class);
    }

    @Override
    protected Object answer(Request request) throws Exception {
        if (!request.path.equals("/hust/bus/ajax/interface/xyt")) {
            throw new FileNotFoundException(request.path);
        }
        double trips = System.currentTimeMillis() / 1000.0 / data.secondsPerTrip;
        List<Map<String, String>> buses = new ArrayList<>();
        for (Bus bus : data.buses) {
            double[][] route = data.routes[bus.path - 1];
            double[] distance = new double[route.length];
            for (int i = 1; i < route.length; i++) {
                distance[i] = distance[i - 1] + Math.hypot(route[i][0] - route[i - 1][0], route[i][1] - route[i - 1][1]);
            }
            double phase = (trips + bus.start) % 2;
            boolean back = phase >= 1;
            double at = (back ? 2 - phase : phase) * distance[route.length - 1];
            int i = 0;
            while (i < route.length - 2 && distance[i + 1] < at) {
                i++;
            }
            double part = (at - distance[i]) / (distance[i + 1] - distance[i]);
            boolean east = route[i + 1][1] >= route[i][1] != back;
            Map<String, String> bean = new LinkedHashMap<>();
            bean.put("mac", String.valueOf(bus.mac));
            bean.put("lat", String.valueOf(route[i][0] + part * (route[i + 1][0] - route[i][0])));
            bean.put("lng", String.valueOf(route[i][1] + part * (route[i + 1][1] - route[i][1])));
            bean.put("direction", east ? "0" : "1");
            bean.put("nowSite", String.valueOf(back ? i + 1 : i));
            bean.put("path", String.valueOf(bus.path));
            buses.add(bean);
        }
        return buses;
    }
}
