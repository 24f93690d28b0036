package framework.common.device;

/**
 * The device's advertising id (OAID). The device hands it over; here it is read from the system
 * property "device.oaid" ("" when none is set).
 */
public final class OaidProvider {
    public static final String OAID_PROPERTY = "device.oaid";
    private static final OaidProvider INSTANCE = new OaidProvider();

    private OaidProvider() {
    }

    public static OaidProvider getInstance() {
        return INSTANCE;
    }

    /** The OAID, or "" when the device provides none. */
    public String getOaid() {
        return System.getProperty(OAID_PROPERTY, "");
    }
}
