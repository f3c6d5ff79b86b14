/*
 * Shows a map with two fixed bus routes, thirteen labelled stops, the device's own position and
 * live bus markers refreshed by polling. onCreate sets up the map and the location client, then
 * posts WHAT_QUERY to a main-looper Handler. handleMessage asks Query for bus positions and
 * reposts itself every two seconds. Query calls busLocation on each registered callback, and this
 * activity keeps only replies tagged with its own hashCode, clearing the map and redrawing lines,
 * stations and buses. onDestroy tears down the polling, the location updates and the callback
 * registration in turn.
 */
package net.veldanor.bus;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity implements Handler.Callback, Query.Callback {
    /**
     * Message code for the polling loop; onDestroy removes pending messages with this code to end
     * the loop.
     */
    private static final int WHAT_QUERY = 1;
    /**
     * Ordered vertices of the first polyline drawn by drawLine; its first point is the same as
     * STATION[7].
     */
    private final LatLng[] GATE_TO_YUNYUAN = {
            new LatLng(30.51517, 114.41872),
            new LatLng(30.516109, 114.418788),
            new LatLng(30.51698, 114.418904),
            new LatLng(30.518069, 114.419035),
            new LatLng(30.518952, 114.419156),
            new LatLng(30.520795, 114.419385),
            new LatLng(30.521823, 114.419517),
            new LatLng(30.521635, 114.421613),
            new LatLng(30.521421, 114.424088),
            new LatLng(30.521328, 114.425121),
            new LatLng(30.521223, 114.426059),
            new LatLng(30.520585, 114.432819),
            new LatLng(30.51999, 114.436835),
            new LatLng(30.519819, 114.438793),
    };
    /**
     * Ordered vertices of the second polyline drawn by drawLine, which gives it its own colour.
     */
    private final LatLng[] ZISONG_TO_YUNYUAN = {
            new LatLng(30.519422, 114.413133),
            new LatLng(30.519531, 114.414081),
            new LatLng(30.519387, 114.415473),
            new LatLng(30.519391, 114.416609),
            new LatLng(30.519146, 114.417323),
            new LatLng(30.51894, 114.419156),
            new LatLng(30.518726, 114.421267),
            new LatLng(30.518594, 114.422915),
            new LatLng(30.518329, 114.425696),
            new LatLng(30.521215, 114.426055),
            new LatLng(30.520573, 114.432819),
            new LatLng(30.520017, 114.436713),
            new LatLng(30.519889, 114.43794),
            new LatLng(30.519827, 114.438788),
    };
    // Station positions, in the same order as STATION_STRING_ID
    private final LatLng[] STATION = {
            new LatLng(30.519297, 114.412126),
            new LatLng(30.519406, 114.416554),
            new LatLng(30.519013, 114.418894),
            new LatLng(30.518449, 114.424576),
            new LatLng(30.521054, 114.427792),
            new LatLng(30.520413, 114.433927),
            new LatLng(30.519818, 114.438864),
            new LatLng(30.51517, 114.41872),
            new LatLng(30.518238, 114.419048),
            new LatLng(30.521625, 114.421748),
            new LatLng(30.517285, 114.413447),
            new LatLng(30.514096, 114.421249),
            new LatLng(30.516468, 114.411817),
    };
    /**
     * Parallel to STATION: drawStation reads entry i here as the label for STATION[i], so this
     * array must be at least as long as STATION; both hold 13 entries now.
     */
    private final int[] STATION_STRING_ID = {
            R.string.bus_ziSong,
            R.string.bus_QingNianYuan,
            R.string.bus_KeJiLou,
            R.string.bus_JiXieDaLou,
            R.string.bus_YunYuanXiaoQu,
            R.string.bus_DongJiu,
            R.string.bus_YunYuan,
            R.string.bus_NanDaMen,
            R.string.bus_TuShuGuan,
            R.string.bus_JiMao,
            R.string.bus_XiYiLou,
            R.string.bus_NanWuLou,
            R.string.bus_XiQiLou,
    };
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    private BDLocationListener mBDLocationListener;
    /**
     * Last fix received by MyLocationListener; both stay 0.0 until the first fix arrives.
     */
    private double mYourLocationLat;
    private double mYourLocationLng;
    /**
     * The icons are built once in onCreate and reused by every redraw, so a refresh creates no new
     * bitmaps.
     */
    private BitmapDescriptor mYourLocationDescriptor;
    private BitmapDescriptor mHeadLeftDescriptor;
    private BitmapDescriptor mHeadRightDescriptor;
    private BitmapDescriptor mStationDescriptor;
    /**
     * Bound to the main looper, so handleMessage and the map calls it triggers run on the UI
     * thread.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK must be initialised before the layout holding the MapView is inflated, so
        // this call comes before setContentView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.bus_activity_bus);

        // Registered before the first query is posted, so the first reply can already reach
        // busLocation.
        Query.getInstance().addCallback(this);
        mHandler = new Handler(Looper.getMainLooper(), this);

        // init bitmap
        mStationDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_station);
        mHeadLeftDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_head_left);
        mHeadRightDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_head_right);
        mYourLocationDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.bus_icon_your_location_small);

        mMapView = (MapView) findViewById(R.id.bus_activity_bus_baiduMap);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setTrafficEnabled(false);
        mBaiduMap.setBaiduHeatMapEnabled(false);

        mBaiduMap.setMyLocationEnabled(true);
        // NORMAL mode shows the position without moving the camera; the boolean turns on direction
        // display and the icon replaces the default marker.
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, mYourLocationDescriptor)
        );
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(mBDLocationListener = new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a fix every 1000 ms; requestLocation below asks for one at once instead of
        // waiting for the first period.
        option.setScanSpan(1000);
        option.setNeedDeviceDirect(true);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
        mLocClient.requestLocation();

        // The starting view is a fixed point at zoom level 16; nothing later moves the camera to
        // follow the buses or the device.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(new LatLng(30.519287, 114.425793), 16f);
        mBaiduMap.animateMapStatus(mapStatusUpdate);
        // Starts polling with no delay; handleMessage schedules every later run.
        mHandler.sendEmptyMessage(WHAT_QUERY);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_QUERY:
                // poll the bus positions every two seconds
                Query.getInstance().getBusLocation(hashCode());
                mHandler.sendEmptyMessageDelayed(WHAT_QUERY, 2000);
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing
        // because no Handler subclass is used.
        return false;
    }

    @Override
    public void busLocation(int who, @NonNull ArrayList<Query.Bean> beanList) {
        // This reads as (API 17+ and isDestroyed) or isFinishing. On API 16 and lower, isDestroyed
        // is never called and only isFinishing stops a late reply.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()
                ||
                isFinishing()) {
            return;
        }
        if (mBaiduMap == null) {
            return;
        }
        // Query sends every reply to every registered callback, so replies to another requester,
        // whose who differs from this hashCode, are ignored.
        if (who != hashCode()) {
            return;
        }
        // Each reply removes all overlays and redraws routes, stations and then buses. Buses
        // missing from the new list therefore vanish, and an empty list leaves only routes and
        // stations.
        mBaiduMap.clear();

        drawLine();
        drawStation();

        for (Query.Bean bean : beanList) {
            drawBus(bean);
        }
    }

    /**
     * Adds a marker at the stored position with the icon's bottom centre on the point; the
     * location layer set up in onCreate draws the device position separately.
     */
    private void drawYourLocation() {
        OverlayOptions markerOptions = new MarkerOptions()
                .position(new LatLng(mYourLocationLat, mYourLocationLng))
                .anchor(0.5f, 1f)
                .icon(mYourLocationDescriptor);
        mBaiduMap.addOverlay(markerOptions);
    }


    /**
     * Draws one icon chosen by bean.isRight plus a number label, both at the bean position. Anchor
     * (0.5, 1) puts the icon's bottom centre on the point, and the label is top-aligned at that
     * same point, so it sits below the icon.
     */
    private void drawBus(@NonNull Query.Bean bean) {
        OverlayOptions markerOptions = new MarkerOptions()
                .position(bean.getLatLng())
                .anchor(0.5f, 1f)
                .icon(bean.isRight() ? mHeadRightDescriptor : mHeadLeftDescriptor);
        mBaiduMap.addOverlay(markerOptions);
        OverlayOptions textOption = new TextOptions()
                .align(TextOptions.ALIGN_CENTER_HORIZONTAL, TextOptions.ALIGN_TOP)
                .bgColor(getResources().getColor(R.color.bus_title_background))
                .fontSize(getResources().getDimensionPixelSize(R.dimen.bus_title_size))
                .fontColor(getResources().getColor(R.color.bus_title_font))
                .text(bean.getMac() + getResources().getString(R.string.bus_bus_number_sub))
                .position(bean.getLatLng());
        mBaiduMap.addOverlay(textOption);
    }

    private void drawLine() {
        List<LatLng> pts = new ArrayList<>();
        Collections.addAll(pts, GATE_TO_YUNYUAN);
        // Both polylines are 7 pixels wide and differ only in their points and colour resource.
        OverlayOptions polylineOptions = new PolylineOptions().points(pts).width(7)
                .color(getResources().getColor(R.color.bus_line_gate_to_yunyuan));
        mBaiduMap.addOverlay(polylineOptions);
        pts.clear();
        Collections.addAll(pts, ZISONG_TO_YUNYUAN);
        polylineOptions = new PolylineOptions().points(pts).width(7)
                .color(getResources().getColor(R.color.bus_line_zisong_to_yunyuan));
        mBaiduMap.addOverlay(polylineOptions);
    }

    private void drawStation() {
        // Each stop gets a marker anchored at its bottom centre and a text label top-aligned at
        // the same point, named from the same index of STATION_STRING_ID.
        for (int i = 0; i < STATION.length; i++) {
            OverlayOptions markerOptions = new MarkerOptions()
                    .position(STATION[i])
                    .anchor(0.5f, 1f)
                    .icon(mStationDescriptor);
            mBaiduMap.addOverlay(markerOptions);
            OverlayOptions textOption = new TextOptions()
                    .align(TextOptions.ALIGN_CENTER_HORIZONTAL, TextOptions.ALIGN_TOP)
                    .bgColor(getResources().getColor(R.color.bus_station_background))
                    .fontSize(getResources().getDimensionPixelSize(R.dimen.bus_title_size))
                    .fontColor(getResources().getColor(R.color.bus_station_font))
                    .text(getResources().getString(STATION_STRING_ID[i]))
                    .position(STATION[i]);
            mBaiduMap.addOverlay(textOption);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView lifecycle calls follow the activity's own, as the map SDK requires.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling stops first, so no new request starts during teardown. A reply already in flight
        // is still dropped by the finishing check in busLocation and by the callback removal
        // below.
        mHandler.removeMessages(WHAT_QUERY);
        mLocClient.stop();
        mLocClient.unRegisterLocationListener(mBDLocationListener);
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // Nulling the view makes MyLocationListener return early for any fix delivered after this
        // point.
        mMapView = null;
        // Query is a process-wide singleton, so without this removal it would keep holding and
        // calling this destroyed activity.
        Query.getInstance().removeCallback(this);
    }

    @Override
    public void begin(int who) {
        // The four status callbacks are handed to QueryCallbackDefaults, whose methods are empty,
        // so only busLocation has an effect here.
        QueryCallbackDefaults.begin(this, who);
    }

    @Override
    public void cannotConnectToService(int who) {
        QueryCallbackDefaults.cannotConnectToService(this, who);
    }

    @Override
    public void finish(int who) {
        QueryCallbackDefaults.finish(this, who);
    }

    @Override
    public void unknownError(int who) {
        QueryCallbackDefaults.unknownError(this, who);
    }

    /**
     * Receives fixes from mLocClient about once per second and feeds each one to the map's
     * location layer.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(0)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            mBaiduMap.setMyLocationData(locData);
            mYourLocationLat = location.getLatitude();
            mYourLocationLng = location.getLongitude();
        }
    }
}
