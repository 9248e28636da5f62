// Stand-in for the Apklis update library. The Apklis store can't be reached here, so its store is
// this object's map, which holds no newer release; only a test's own call to setLatestRelease
// gives it one.
package cu.uci.apklisupdate

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.core.content.pm.PackageInfoCompat

import cu.uci.apklisupdate.model.AppUpdateInfo

object ApklisUpdate {

    private val latestReleases = HashMap<String, AppUpdateInfo>()

    fun setLatestRelease(packageName: String, release: AppUpdateInfo?) {
        if (release == null) latestReleases.remove(packageName) else latestReleases[packageName] = release
    }

    // Compares the installed versionCode with the store's latest release; answers on the main thread.
    fun hasAppUpdate(context: Context, callback: UpdateCallback) {
        val mainThread = Handler(Looper.getMainLooper())
        try {
            val installed = context.packageManager.getPackageInfo(context.packageName, 0)
            val installedCode = PackageInfoCompat.getLongVersionCode(installed)
            val latest = latestReleases[context.packageName]
            if (latest != null && latest.versionCode > installedCode) {
                mainThread.post { callback.onNewUpdate(latest) }
            } else {
                val current = latest ?: AppUpdateInfo(installed.versionName ?: "", installedCode)
                mainThread.post { callback.onOldUpdate(current) }
            }
        } catch (e: Exception) {
            mainThread.post { callback.onError(e) }
        }
    }
}
