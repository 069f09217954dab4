/*
 * Abstract Binder base implementing IOaidService, carrying a transaction code field.
 */
package ir.dorravo.utils.oaid;

import android.os.Binder;

public abstract class OaidStub extends Binder implements IOaidService {
    public static int TRANSACTION_getOaid;
}
