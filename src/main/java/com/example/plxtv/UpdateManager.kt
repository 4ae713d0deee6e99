/*
 * Downloads an APK from a fixed path under AppConfig.BASE_URL and opens the system installer on
 * it, but only once the app may install packages and the download matches this app's package name
 * and signing certificates. checkForUpdate either opens the unknown-sources settings page or
 * starts downloadAndInstall. That method fetches the file on the IO dispatcher into the external
 * cache and checks it with isSignedLikeThisApp. It then returns to the main thread to call
 * installApk or show an error toast. No version is compared, so every granted call downloads and
 * offers the APK again.
 */
package com.example.plxtv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class UpdateManager(private val context: Context) {
    private val APK_URL = "${AppConfig.BASE_URL}/app/plxtv.apk"

    /**
     * When permission is missing this only opens settings, and the caller must invoke it again
     * afterwards to actually download.
     */
    fun checkForUpdate(activity: Activity) {
        if (canInstallApps()) {
            downloadAndInstall(activity)
        } else {
            requestInstallPermission(activity)
        }
    }

    private fun canInstallApps(): Boolean {
        return context.packageManager.canRequestPackageInstalls()
    }

    private fun requestInstallPermission(activity: Activity) {
        // The package: URI opens the settings page for this app directly rather than the global
        // list.
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
        intent.data = Uri.parse("package:${context.packageName}")
        activity.startActivity(intent)
        Toast.makeText(context, "Ative a permissão para atualizar a PLXtv", Toast.LENGTH_LONG).show()
    }

    private fun downloadAndInstall(activity: Activity) {
        CoroutineScope(Dispatchers.Main).launch {
            Toast.makeText(context, "A descarregar atualização...", Toast.LENGTH_SHORT).show()
            // Evaluates to the verified file, or to null for a non-successful response, any
            // exception, or a signature mismatch, and every null leads to the error toast.
            val file = withContext(Dispatchers.IO) {
                try {
                    val client = OkHttpClient()
                    val request = Request.Builder().url(APK_URL).build()
                    val response = client.newCall(request).execute()
                    if (response.isSuccessful) {
                        // The fixed name means each download overwrites the previous one.
                        val file = File(context.getExternalCacheDir(), "update.apk")
                        FileOutputStream(file).use { fos -> fos.write(response.body?.bytes()) }
                        // A file that fails verification is deleted, so it is never left in the
                        // cache.
                        if (isSignedLikeThisApp(file)) file
                        else {
                            file.delete()
                            null
                        }
                    } else { response.close(); null }
                } catch (e: Exception) { null }
            }
            if (file != null && file.exists()) installApk(file)
            else Toast.makeText(context, "Erro ao descarregar atualização", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * On API 28+ it compares against the archive's signingCertificateHistory, or against its
     * apkContentsSigners when it has several signers. It passes if that set contains every
     * installed signer, so with installed {A} and an archive rotated to B with history [A, B] the
     * check passes. Below API 28 the two signature sets must be exactly equal. The package name
     * must match in both cases, and any exception yields false.
     */
    private fun isSignedLikeThisApp(file: File): Boolean {
        val pm = context.packageManager
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // A file the package manager cannot parse gives null here and fails the check.
                val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNING_CERTIFICATES) ?: return false
                val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                val archiveInfo = archive.signingInfo ?: return false
                val installedSigners = installed.signingInfo?.apkContentsSigners ?: return false
                val archiveSigners = (if (archiveInfo.hasMultipleSigners()) archiveInfo.apkContentsSigners
                    else archiveInfo.signingCertificateHistory) ?: return false
                archive.packageName == context.packageName && installedSigners.isNotEmpty() &&
                    archiveSigners.toSet().containsAll(installedSigners.toSet())
            } else {
                @Suppress("DEPRECATION")
                val archive = pm.getPackageArchiveInfo(file.path, PackageManager.GET_SIGNATURES) ?: return false
                @Suppress("DEPRECATION")
                val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                @Suppress("DEPRECATION")
                val archiveSigners = archive.signatures ?: return false
                @Suppress("DEPRECATION")
                val installedSigners = installed.signatures ?: return false
                archive.packageName == context.packageName && installedSigners.isNotEmpty() &&
                    archiveSigners.toSet() == installedSigners.toSet()
            }
        } catch (e: Exception) { false }
    }

    private fun installApk(file: File) {
        // The authority must match a FileProvider declared for this package whose paths cover the
        // external cache, otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the content URI, and NEW_TASK is needed
            // because the activity is started from a plain Context.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
