/*
 * Keeps HTTP response texts as files through FileCache, turning each String into bytes with
 * serialize and back with deserialize.
 */
package ds.violin.v1.cache.file

import ds.violin.util.deserialize
import ds.violin.util.serialize
import ds.violin.v1.AppGlobals
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * File cache of HTTP response texts (8 MB, directory "violin_http").
 */
class HttpFileCache : FileCache<String>(AppGlobals.App.context, "violin_http", 8L * 1024 * 1024) {
    override fun readValue(stream: FileInputStream): String? = deserialize(stream.readBytes()) as String?

    override fun writeValue(value: String, stream: FileOutputStream) {
        // When serialize gives null, nothing is written.
        serialize(value)?.let { stream.write(it) }
    }
}
