/*
 * Request body that writes the params body's string form, optionally URL-encoded as a whole. Its
 * length is computed once, at construction, as the byte count in the params charset.
 */
package ds.violin.v1.http

import java.io.Writer
import java.net.URLEncoder

class StringBody(params: RequestParams, encode: Boolean = false): BodyWriter {

    private var contentLength:Int = 0
    private var closed:Boolean = false
    /**
     * With encode, the whole string is form-encoded, so "a=b c" becomes "a%3Db+c".
     */
    private val content:String = if (encode) {
        URLEncoder.encode(params.body.toString(), params.charset.name())
    } else {
        params.body.toString()
    }

    init {
        // Counts bytes, not chars: "é" counts as 2 in UTF-8.
        setContentLength(content.toByteArray(params.charset).size)
    }

    override fun length(): Int {
        return contentLength
    }

    fun setContentLength(length:Int) {
        contentLength = length
    }

    override fun writeTo(writer: Writer) {
        writer.write(content)
    }

    /**
     * Only records the flag; writeTo does not check it.
     */
    override fun setCancelled(closed: Boolean) {
        this.closed = closed
    }

    override fun isCancelled(): Boolean {
        return closed
    }

}
