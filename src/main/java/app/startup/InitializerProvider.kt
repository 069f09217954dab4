/*
 * Runs startup code from ContentProvider.onCreate, which Android calls while the app process
 * starts, before Application.onCreate. Subclasses supply initialize; the data methods serve
 * nothing.
 */
package app.startup

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

abstract class InitializerProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // If context is null, initialize is skipped, yet true still reports the provider as
        // loaded.
        context?.also { initialize(it) }
        return true
    }

    abstract fun initialize(context: Context)

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0
    override fun getType(uri: Uri): String? = null
}
