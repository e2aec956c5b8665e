/*
 * Stand-in for Google Play services on the Robolectric host: installs its package (and the Play
 * Store's, which the advertising-ID client looks up) and serves the advertising-ID service, whose
 * ID is a random UUID made once per install.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public final class PlayServices {
    static final String PACKAGE = "com.google.android.gms";

    private PlayServices() {
    }

    /** Installs Play services on the host and returns the advertising ID that it serves. */
    public static String install(Application app) {
        shadowOf(app.getPackageManager()).addPackage(PACKAGE);
        shadowOf(app.getPackageManager()).addPackage(PlayStore.PACKAGE);
        AdIdService service = new AdIdService();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage(PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, "com.google.android.gms.ads.identifier.service.AdvertisingIdService"), service);
        return service.id;
    }

    private static final class AdIdService extends Binder {
        final String id = UUID.randomUUID().toString();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1 && code != 2) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            reply.writeNoException();
            if (code == 1) {
                reply.writeString(id);
            } else {
                reply.writeInt(0); // limit ad tracking: false
            }
            return true;
        }
    }
}
