/*
 * Stand-in for com.google.android.gms.cast.k, the Play services value that the first commit's
 * creator com.google.android.gms.cast.x builds; no Play services cast version served here holds
 * it. It holds the fields x reads, in field id order 2 to 13.
 */
package com.google.android.gms.cast;

public class k {

    public final float fVol;
    public final int devType;
    public final int rssi;
    public final int touchAuth;
    public final int touchConfig;
    public final int touchInputStatus;
    public final int touchInputType;
    public final int touchPads;
    public final String deviceName;
    public final int status;
    public final int touchInputThread;
    public final String touchInputInterface;

    public k(float fVol, int devType, int rssi, int touchAuth, int touchConfig, int touchInputStatus,
            int touchInputType, int touchPads, String deviceName, int status, int touchInputThread,
            String touchInputInterface) {
        this.fVol = fVol;
        this.devType = devType;
        this.rssi = rssi;
        this.touchAuth = touchAuth;
        this.touchConfig = touchConfig;
        this.touchInputStatus = touchInputStatus;
        this.touchInputType = touchInputType;
        this.touchPads = touchPads;
        this.deviceName = deviceName;
        this.status = status;
        this.touchInputThread = touchInputThread;
        this.touchInputInterface = touchInputInterface;
    }
}
