/*
 * Turns a content or file URI into a filesystem path, trying cheap lookups before copying any
 * bytes. resolvePath chooses a strategy from the scheme and the document authority. documentPath
 * and dataColumn read a path from external storage or the media store. Whenever they give null,
 * copyToCache streams the content into a new cache file, and every failure ends as a null path.
 */
package ds.violin.v1.util.common

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File

object PathResolver {
    /**
     * A file path for a picked or captured content URI. Content without a readable path is
     * copied into the cache directory. Null on failure.
     */
    fun resolvePath(context: Context, uri: Uri): String? = try {
        when {
            uri.scheme == "file" -> uri.path
            // Document URIs exist only from KitKat on, so older platforms go straight to the
            // media-store query.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri) -> documentPath(context, uri)
            else -> dataColumn(context, uri, null, null)
        } ?: copyToCache(context, uri)
    } catch (e: Throwable) {
        // Throwable is caught so that even an error thrown by the copy fallback yields null.
        null
    }

    private fun documentPath(context: Context, uri: Uri): String? {
        val id = DocumentsContract.getDocumentId(uri)
        // A document id such as "image:42" splits into a type and an id. A "primary:" id becomes a
        // path under the external storage directory, while any other volume returns null, so the
        // caller copies the content instead.
        val parts = id.split(":")
        return when (uri.authority ?: return null) {
            "com.android.externalstorage.documents" ->
                if (parts[0].equals("primary", true)) Environment.getExternalStorageDirectory().toString() + "/" + parts[1] else null
            "com.android.providers.media.documents" ->
                mediaUri(parts[0])?.let { dataColumn(context, it, "_id=?", arrayOf(parts[1])) }
            else -> null
        }
    }

    private fun mediaUri(type: String): Uri? = when (type) {
        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else -> null
    }

    private fun dataColumn(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? = try {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)?.use {
            if (it.moveToFirst()) it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)) else null
        }
    } catch (e: Exception) {
        null
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "resolved_" + System.currentTimeMillis())
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
