/*
 * Request body in form-URL-encoded format. A map body is encoded by ParamsEncoder, while any other
 * body is URL-encoded as a single string. The length is computed once, at construction, as the
 * encoded content's byte count in the params charset.
 */
package ds.violin.v1.http

import java.io.Writer
import java.net.URLEncoder

class UrlEncodedBody(params: RequestParams): BodyWriter {

    private var contentLength:Int = 0
    private var closed:Boolean = false

    private val content:String =
            if (params.body is Map<*, *>) {
                // The final true argument is passed straight to ParamsEncoder.
                ParamsEncoder.encode(params.body, params.charset, true)
            } else {
                params.body.toString()
            }.let {
                // a map's names and values are encoded one by one, so its '=' and '&' stay
                if (params.body is Map<*, *>) it else URLEncoder.encode(it, params.charset.name())
            }

    init {
        // Measured after encoding: a non-map body "a b" becomes "a+b", which is 3 bytes.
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
     * Only records the flag; writeTo still writes the full content.
     */
    override fun setCancelled(closed: Boolean) {
        this.closed = closed
    }

    override fun isCancelled(): Boolean {
        return closed
    }

}
