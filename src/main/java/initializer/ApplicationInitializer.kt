package initializer

import android.app.Application
import com.garbenor.migraineapp.notifications.DefaultNotifierFactory
import com.garbenor.migraineapp.notifications.NotifierFactoryProvider

/** The app's own set-up that comes before any library is started. */
object ApplicationInitializer {
    @JvmStatic
    fun initialize(app: Application) {
        NotifierFactoryProvider.setFactory(DefaultNotifierFactory())
    }
}
