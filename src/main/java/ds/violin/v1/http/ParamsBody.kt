/*
 * Encodes the request body parameters once into a URL-encoded string, reports its byte size in the
 * request charset as length(), and writes it unchanged in writeTo.
 */
package ds.violin.v1.http

import java.io.Writer

class ParamsBody(params: RequestParams) : BodyWriter
{
	private val content: String = ParamsEncoder.createKeyValueAndArrayString(params.body, params.charset, true)
	private var contentLength = 0

	private var chunked = false
	
	init
	{
		val bytes = content.toByteArray(params.charset)
		// Counts bytes in params.charset rather than characters of content.
		contentLength = bytes.size
	}
	
	override fun length(): Int
	{
		return contentLength
	}
	
	override fun writeTo(writer: Writer)
	{
		writer.write(content)
	}
	
	override fun setCancelled(chunked: Boolean)
	{
		this.chunked = chunked
	}
	
	override fun isCancelled(): Boolean
	{
		return chunked
	}
}
