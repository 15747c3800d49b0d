/*
 * Stores values as files under a folder of the app's external cache directory, leaving the reading
 * and writing of each value to subclasses. get and put serialize access per key through a
 * reference-counted lock object from the shared lockMap. The running byte total currentSize is
 * guarded by CacheLock. On construction a background thread measures the folder and trims it if it
 * exceeds maxSize, and later puts that push the total past availableLimit start a TrimThread.
 * Trimming deletes the oldest files by modification time until the total falls to three quarters
 * of availableLimit.
 */
package ds.violin.v1.cache.file

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import ds.violin.util.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays

abstract class FileCache<T : Any>(context: Context, dir: String, private var maxSize: Long) : Cache<String, T> {

    protected abstract fun readValue(stream: FileInputStream): T?
    protected abstract fun writeValue(value: T, stream: FileOutputStream)

    private class ModifiedComparator private constructor() : Comparator<FileEntry> {

        // Ascending modification time puts the oldest files first, so trimming deletes them before
        // newer ones.
        override fun compare(first: FileEntry, second: FileEntry): Int {
            return first.lastModified.compareTo(second.lastModified)
        }

        companion object {
            val instance = ModifiedComparator()
        }
    }

    /**
     * Keeps each file together with its modification time, read once, so sorting does not query
     * the file system on every comparison.
     */
    private class FileEntry {
        var lastModified: Long = 0
        var file: File? = null
    }

    /**
     * Byte total of the cache folder. It is set from a full scan at start-up and adjusted by put
     * and trimToSize under CacheLock.
     */
    private var currentSize: Long = 0
    /**
     * Non-null while a put-triggered trim runs; an over-limit put made during that time starts no
     * second trim.
     */
    private var writeThread: Thread? = null
    private var trimThread: Thread? = null
    private var directory: String? = null

    fun getDirectory(): String? {
        return directory
    }
    fun getMaxSize(): Long {
        return maxSize
    }
    fun setCurrentSize(size: Long) {
        synchronized(CacheLock) { currentSize = size }
    }

    private class TrimThread internal constructor(private val file: File, private val cache: FileCache<*>, private val key: String, private val value: Any?) : Thread() {

        /**
         * Trims the whole cache folder and then clears writeThread, so a later over-limit put can
         * start a new trim.
         */
        override fun run() {
            cache.trimToSize(File(cache.getDirectory()!!))
            cache.writeThread = null
        }
    }

    /**
     * Only one start-up scan runs at a time. The thread recomputes currentSize from disk and trims
     * only when maxSize is not -1 and is exceeded.
     */
    private fun scheduleTrim(file: File) {
        if (trimThread == null) {
            trimThread = object : Thread() {
                override fun run() {
                    synchronized(this) {
                        val size = calculateSize(file)
                        setCurrentSize(size)
                        Logger.instance.warning("file cache current size", "" + size)
                        if (maxSize != -1L && size > maxSize) {
                            Logger.instance.warning("file cache max size exceeded", "" + size)
                            trimToSize(file)
                        }
                        trimThread = null
                    }
                }
            }
            trimThread!!.start()
        }
    }

    /**
     * Sums file lengths recursively; a folder that cannot be listed adds zero.
     */
    private fun calculateSize(file: File): Long {
        var size: Long = 0
        val names = file.list()
        if (names != null) {
            for (i in names.indices) {
                val name = names[i]
                val child = File(file, name)
                size += if (child.isDirectory) {
                    calculateSize(child)
                } else child.length()
            }
        }
        return size
    }

    @Synchronized
    private fun trimToSize(file: File) {
        val names = file.list()
        val limit = availableLimit() * 3 / 4
        val entries = arrayOfNulls<FileEntry>(names!!.size)
        for (i in names.indices) {
            entries[i] = FileEntry()
            entries[i]!!.file = File(file, names[i])
            entries[i]!!.lastModified = entries[i]!!.file!!.lastModified()
        }
        // sort oldest to newest
        Arrays.sort(entries, ModifiedComparator.instance as Comparator<in FileEntry?>)
        for (i in entries.indices) {
            val child = entries[i]!!.file
            if (child!!.isDirectory) {
                trimToSize(child)
                // delete if empty
                if (child.list()!!.size == 0) {
                    child.delete()
                }
            } else {
                synchronized(CacheLock) { currentSize -= child.length() }
                child.delete()
            }
            // This check runs at every level of the recursion, so a subfolder's trim also stops as
            // soon as the total is low enough.
            if (currentSize <= limit)
                break
        }
        Logger.instance.warning("file cache above max deleted - new size", "" + currentSize)
    }

    /**
     * Hands the same lock object to every caller using a key and counts them, so concurrent get or
     * put calls on one filename run one at a time while other keys proceed.
     */
    private fun acquireLock(key: String): Any {
        synchronized(CacheLock) {
            val lock = lockMap[key]
            if (lock != null) {
                refCountMap[key] = refCountMap[key]!! + 1
                return lock
            } else {
                refCountMap[key] = 1
                val created = Any()
                lockMap[key] = created
                return created
            }
        }
    }

    /**
     * The lock object is dropped when its last holder releases it, so lockMap does not keep an
     * entry for every filename ever used. Releasing a key that has no lock does nothing.
     */
    private fun releaseLock(key: String) {
        synchronized(CacheLock) {
            if (lockMap.containsKey(key)) {
                val count = refCountMap[key]!!
                if (count == 1) {
                    refCountMap.remove(key)
                    lockMap.remove(key)
                } else {
                    refCountMap[key] = count - 1
                }
            }
        }
    }

    /**
     * Caps the size at a tenth of free external storage. With maxSize -1 and 8589934592 bytes free
     * the limit is 858993459, and any failure to read the storage falls back to 1 MB.
     */
    private fun availableLimit(): Long {
        var limit = maxSize

        try {
            val root = Environment.getExternalStorageDirectory()
            val stat = StatFs(root.path)

            val availableBytes: Long

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Block counts are widened to Long before multiplying, so large volumes do not
                // overflow an Int.
                availableBytes = stat.availableBlocks.toLong() * stat.blockSize.toLong()
            } else {
                availableBytes = stat.availableBlocksLong * stat.blockSizeLong
            }

            if (limit == -1L || limit > availableBytes / 10) {
                limit = availableBytes / 10
            }
        } catch (e: Throwable) {
            limit = 1024L * 1024
        }

        return limit
    }

    init {
        // Without external cache storage, directory stays null, so get returns null and put
        // returns true without writing anything.
        if (context.externalCacheDir != null) {
            directory = context.externalCacheDir!!.toString() + "/" + dir
            val file = File(directory)
            file.mkdirs()
            if (file.exists()) {
                currentSize = 0
                // background thread to determine the current size of the cache
                scheduleTrim(file)
            } else {
                // cache cannot be used, invalidate
                directory = null
            }
        }
    }

    override fun get(filename: String): T? {
        val lock = acquireLock(filename)
        synchronized(lock) {
            var stream: FileInputStream? = null
            var result: T? = null
            // When a read throws, the stream is closed, null is returned and the file is kept;
            // when a read returns null, the file is deleted.
            if (maxSize != 0L && directory != null && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                var ok: Boolean
                try {
                    stream = FileInputStream(File(directory, safeName(filename)))
                    result = readValue(stream)

                    ok = true
                } catch (ignored: Throwable) {
                    ok = false
                }

                if (ok) {
                    try {
                        stream!!.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    if (result == null) {
                        // remove file as its corrupt or null
                        File(directory, safeName(filename)).delete()
                    }
                    releaseLock(filename)
                    return result
                } else {
                    if (stream != null)
                        try {
                            stream.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                }
            }
            releaseLock(filename)
            return result
        }
    }

    override fun put(filename: String, o: T): Boolean {
        val lock = acquireLock(filename)
        synchronized(lock) {
            val file = fileFor(filename)
            // An existing file is never overwritten, and put still returns true.
            if (file != null && !file.exists()) {
                var stream: FileOutputStream? = null
                try {
                    stream = FileOutputStream(file)
                    writeValue(o,stream)
                    stream.flush()
                    stream.close()
                    synchronized(CacheLock) {
                        currentSize += file.length()

                        // availableLimit yields the smaller of maxSize and a tenth of free
                        // storage, so this can trigger a trim even while below maxSize.
                        if (currentSize > availableLimit()) {
                            Logger.instance.warning("file cache max size exceeded", "" + currentSize)
                            if (writeThread != null) {
                                // Returning here skips the releaseLock at the end, so the
                                // reference count is released explicitly first.
                                releaseLock(filename)
                                return true
                            } else {
                                writeThread = TrimThread(file, this, filename, o)
                                writeThread!!.start()
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // A value that failed to write leaves no partial file behind.
                    stream?.close()
                    file.delete()
                    releaseLock(filename)
                    // The key's lock is released before rethrowing so its reference count stays
                    // balanced.
                    throw e
                }
            }
        }
        releaseLock(filename)
        return true
    }

    /**
     * Returns null when maxSize is 0, no folder exists or storage is not mounted. A slash after
     * the first character creates that first-level subfolder, so "img/a.png" lands in an img
     * folder.
     */
    fun fileFor(filename: String): File? {
        var file: File? = null
        if (maxSize != 0L && directory != null && Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val f =  safeName(filename)
            val pos = f.indexOf("/", 0, false)
            if (pos > 0)
                File(directory, f.substring(0, pos)).mkdirs()
            file = File(directory, f)
        }
        return file
    }

    /**
     * Both replacements are literal. Each pair of backslashes becomes a slash and each colon
     * becomes three underscores, so "a:b" becomes "a___b".
     */
    fun safeName(filename: String): String {
        return filename.replace("\\\\", "/").replace(":", "___")
    }

    companion object {

        /**
         * Shared by every FileCache instance, so two caches using the same key also share its
         * lock.
         */
        private val lockMap = HashMap<String, Any>()
        private val refCountMap = HashMap<String, Int>()
    }
}
