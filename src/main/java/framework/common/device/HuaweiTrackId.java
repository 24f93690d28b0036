package framework.common.device;

import android.os.Build;

/**
 * The Huawei app market's install referrer (track id). The market hands it over on a Huawei
 * device; here it is read from the system property "device.huawei.trackid" ("" when none is set).
 */
public final class HuaweiTrackId {
    public static final String TRACK_ID_PROPERTY = "device.huawei.trackid";

    private HuaweiTrackId() {
    }

    /** Whether the device is a Huawei one. */
    public static boolean isHuaweiDevice() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The market track id, or "" when there is none. */
    public static String getTrackId() {
        return System.getProperty(TRACK_ID_PROPERTY, "");
    }
}
