/*
 * Wraps an IBinder as an IOaidService; asBinder returns exactly the constructor's binder.
 */
package ir.dorravo.utils.oaid;

import android.os.IBinder;

public final class OaidProxy implements IOaidService {
    public final IBinder binder;

    public OaidProxy(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
