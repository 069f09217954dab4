package injection

import ir.dorravo.internal.messaging.PostOffice_Provider
import ir.dorravo.tasks.ParcelPosterTask

/**
 * Fills the fields a task reads from the shared providers; CoreComponent.inject forwards here.
 */
internal object Injector {
    fun inject(task: ParcelPosterTask) {
        task.postOffice = PostOffice_Provider.get()
    }
}
