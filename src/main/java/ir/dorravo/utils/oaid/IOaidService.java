/*
 * Binder interface adding nothing beyond IInterface's asBinder method.
 */
package ir.dorravo.utils.oaid;

import android.os.IInterface;

public interface IOaidService extends IInterface {
}
