/*
 * Wraps the Android Context supplied when the core component is built.
 */
package app.core

import android.content.Context

class CoreModule(val context: Context)
