/*
 * Stand-ins for the device features a platform implements: a fingerprint reader, a proximity
 * sensor and an orientation sensor. The fingerprint reader asks the person (the example's console,
 * or a test); the sensors report the readings the example or a test supplies. The example
 * registers them for java.util.ServiceLoader in META-INF/services.
 */
package stubs;

import com.ge.predix.mobile.core.Platform;
import com.ge.predix.mobile.core.TouchID;
import com.ge.predix.mobile.core.TouchIDCallback;
import com.ge.predix.mobile.services.OrientationChangeManager;
import com.ge.predix.mobile.services.OrientationChangeNotification;
import com.ge.predix.mobile.services.ProximityCallback;
import com.ge.predix.mobile.services.ProximityManager;
import com.ge.predix.mobile.services.ProximityNotification;

import org.json.JSONObject;

public class DeviceStandIns {

    /** The person at the device, who answers the fingerprint reader's question. */
    public interface Person {
        String answer(String question) throws Exception;
    }

    public static volatile Person person;
    private static volatile JSONObject proximity = new JSONObject().put("proximity", "far");
    private static volatile JSONObject orientation = new JSONObject().put("orientation", "portrait");

    /** A new proximity reading, delivered to subscribed scripts. */
    public static void proximity(JSONObject reading) {
        proximity = reading;
        Platform.instance.getNotificationSender().postNotification(new ProximityNotification(reading));
    }

    /** A new orientation reading, delivered to subscribed scripts. */
    public static void orientation(JSONObject reading) {
        orientation = reading;
        Platform.instance.getNotificationSender().postNotification(new OrientationChangeNotification(reading));
    }

    public static class FingerprintReader implements TouchID {
        public boolean isSupported() {
            return true;
        }

        public String getSupportedReason() {
            return "Fingerprint reader stand-in";
        }

        public void validate(final String reason, final TouchIDCallback callback) {
            new Thread(() -> {
                try {
                    boolean owner = person.answer("Fingerprint: " + reason + " Is the owner touching the reader? (yes/no)").trim().equalsIgnoreCase("yes");
                    callback.onComplete(true, owner, owner ? null : "Fingerprint not recognized");
                } catch (Exception e) {
                    callback.onComplete(true, false, e.toString());
                }
            }).start();
        }
    }

    public static class ProximitySensor implements ProximityManager {
        public void getProximity(ProximityCallback callback) {
            callback.onComplete(true, proximity, null);
        }

        public void stopProximity(ProximityCallback callback) {
            callback.onComplete(true, proximity, null);
        }
    }

    public static class OrientationSensor implements OrientationChangeManager {
        public JSONObject getOrientation() {
            return orientation;
        }
    }
}
