// Stand-in for the Apklis update library: what the update dialog shows of a release.
package cu.uci.apklisupdate.model

class AppUpdateInfo(val versionName: String, val versionCode: Long)
