/*
 * Process-wide singleton keeping VPN byte-count history. getInstance creates it lazily from the
 * application context; start records a start time and, when a boolean resource allows, registers a
 * byte-count listener, which stop removes. Each getTrafficStatus call samples VpnStatus's latest
 * counts into rolling in/out lists and returns them with the current counts and start time.
 */
package com.bradaza.caketube;

import android.content.Context;

import de.blinkt.openvpn.R;
import de.blinkt.openvpn.api.TrafficStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.util.ArrayList;

public class ApplicationTrafficCounter
{
    private final Context context;


    private static volatile ApplicationTrafficCounter instance;

    /**
     * Makes repeated start or stop calls no-ops, so startTime is set once per run.
     */
    private boolean runnning;

    /**
     * Zero until start runs.
     */
    private long startTime;

    private VpnStatus.ByteCountListener mByteCountListener =  new VpnStatus.ByteCountListener() {
        @Override
        public void updateByteCount(long in, long out, long diffIn, long diffOut) {

        }
    };

    /**
     * Rolling histories, each capped at 180 samples by collectTraffic.
     */
    private ArrayList<Long> allTrafficIn = new ArrayList<Long>();
    private ArrayList<Long> allTrafficOut = new ArrayList<Long>();

    private volatile Thread counterThread;

    private ApplicationTrafficCounter(final Context context) {
        // The application context is kept because the singleton outlives any activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking. init runs once, inside the lock, before the instance is published.
     */
    public static ApplicationTrafficCounter getInstance(Context context) {
        if( instance == null ) {
            synchronized (ApplicationTrafficCounter.class) {
                if( instance == null ) {
                    ApplicationTrafficCounter counter = new ApplicationTrafficCounter(context);
                    counter.init();
                    instance = counter;

                }

            }

        }
        return instance;
    }

    public long getStartTime() {
        return startTime;
    }

    public void start() {
        if(runnning) return;
        startTime = System.currentTimeMillis();
        runnning = true;
        // Registration depends on a resource flag, while stop removes the listener regardless.
        if( context.getResources().getBoolean(R.bool.service_internal_traffic_count_listener)) {
            VpnStatus.addByteCountListener(mByteCountListener);
        }

    }



    public void stop() {
        if(!runnning) return;
        VpnStatus.removeByteCountListener(mByteCountListener);
        runnning = false;
    }

    /**
     * Appends index 0 as inbound and index 1 as outbound. For example, the 181st sample pushes
     * each list to 181 and the oldest entry is removed, leaving the latest 180.
     */
    private void collectTraffic() {
        long[] traffic = VpnStatus.getMlastByteCount();
        if( traffic.length < 2) {
            return;
        }

        allTrafficIn.add(traffic[0]);
        allTrafficOut.add(traffic[1]);
        if( allTrafficIn.size() > 180 ) {
            allTrafficIn.remove(0);
        }
        if( allTrafficOut.size() > 180 ) {
            allTrafficOut.remove(0);
        }
    }

    private void init() {

    }


    /**
     * Samples once per call, so the history length reflects how often callers poll, not elapsed
     * time.
     */
    public TrafficStatus getTrafficStatus() {
        collectTraffic();

        TrafficStatus trafficStatus = new TrafficStatus();
        long[] traffic = VpnStatus.getMlastByteCount();
        trafficStatus.setTrafficIn(traffic[0]);
        trafficStatus.setTrafficOut(traffic[1]);
        trafficStatus.setAllTrafficIn(allTrafficIn);
        trafficStatus.setAllTrafficOut(allTrafficOut);
        trafficStatus.setStartTime(getStartTime());
        return trafficStatus;
    }


}
