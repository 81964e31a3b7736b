/*
 * Stand-in for the phone's SMS service, which Robolectric, the app's host here, does not have.
 * Android's SmsManager asks this service which subscription sends before it splits a long text
 * into parts. The stand-in names subscription 1 and answers every other question with the default
 * for its type. It sends nothing: Robolectric's SmsManager records what the app sends.
 */
package phone;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;

public final class SmsService {

    private SmsService() {
    }

    /** Registers the stand-in under the name that SmsManager looks the service up by. */
    public static void install() {
        IBinder binder = new Binder();
        ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("asBinder")) {
                        return binder;
                    } else if (method.getName().equals("getPreferredSmsSubscription")) {
                        return 1;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == int.class) {
                        return 0;
                    } else if (type == long.class) {
                        return 0L;
                    }
                    return null;
                });
        ShadowServiceManager.addBinderService("isms", ISms.class, service);
    }
}
