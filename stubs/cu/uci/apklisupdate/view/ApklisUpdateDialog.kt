// Stand-in for the Apklis update library: the dialog that names a new version and opens the
// app's Apklis page.
package cu.uci.apklisupdate.view

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AlertDialog

import cu.uci.apklisupdate.model.AppUpdateInfo

class ApklisUpdateDialog(context: Context, appUpdateInfo: AppUpdateInfo, color: Int) : AlertDialog(context) {

    init {
        setTitle("Nueva versión")
        setMessage("Versión ${appUpdateInfo.versionName} disponible en Apklis")
        setButton(DialogInterface.BUTTON_POSITIVE, "Actualizar") { _, _ ->
            val page = Uri.parse("https://www.apklis.cu/application/${context.packageName}")
            context.startActivity(Intent(Intent.ACTION_VIEW, page))
        }
        setOnShowListener { getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color) }
    }
}
