package framework.common.trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start trace: named events with their time, recorded by the Application and
 * MainActivity, and the platform side's start duration.
 */
public final class StartTrace {
    private static final List<Map<String, Object>> EVENTS = new ArrayList<>();

    private StartTrace() {
    }

    /** Records an event of the current start. */
    public static synchronized void record(String name) {
        Map<String, Object> event = new HashMap<>();
        event.put("name", name);
        event.put("time", System.currentTimeMillis());
        EVENTS.add(event);
    }

    /** The events recorded since the process started, in order. */
    public static synchronized List<Map<String, Object>> getEvents() {
        return new ArrayList<>(EVENTS);
    }

    /**
     * The platform side's start: from the Application's start (cold start) or MainActivity's
     * creation (hot start, the process already ran one) to MainActivity being created.
     */
    public static final class PlatformStart {
        private static long startTime;
        private static long duration;
        private static int screens;

        private PlatformStart() {
        }

        /** A new process: the Application is attached. */
        public static synchronized void coldStart() {
            synchronized (StartTrace.class) {
                EVENTS.clear();
            }
            screens = 0;
            duration = 0;
            startTime = System.currentTimeMillis();
            record("application_attach");
        }

        /** MainActivity's creation begins. */
        public static synchronized void screenStart() {
            if (++screens > 1) {
                startTime = System.currentTimeMillis();
            }
            record("main_activity_create");
        }

        /** MainActivity is created. */
        public static synchronized void screenReady() {
            duration = System.currentTimeMillis() - startTime;
            record("main_activity_created");
        }

        /** The platform side's start duration of the latest start, in ms. */
        public static synchronized long getDuration() {
            return duration;
        }

        /** Whether the latest start was a hot one. */
        public static synchronized boolean isHotStart() {
            return screens > 1;
        }
    }
}
