package host

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric

/**
 * The host's part that Robolectric leaves out: Android creates the content providers of the
 * manifest (here androidx.startup's, which runs the SDK's initializers) when the app starts.
 */
class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // providers is null when the manifest declares none, and ?. then skips the loop. Each
        // provider is created under its manifest authority.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach { info ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(info.name) as Class<ContentProvider>, info.authority)
        }
    }
}
