/*
 * Wraps the next body converter in Retrofit's chain so that a response body whose content length
 * is zero yields null instead of being parsed.
 */
package ir.dorravo.utils.moshi

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

internal class NullOnEmptyConverterFactory : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Looks up the converter registered after this factory, so this one must be added first.
        val delegate: Converter<ResponseBody, Any> = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        return Converter<ResponseBody, Any> { body ->
            if (body.contentLength() == 0L) {
                // http response does not have content, so it makes no sense to use payload converter
                null
            } else delegate.convert(body)
        }
    }

}
