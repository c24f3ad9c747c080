/*
 * A Retrofit converter factory that claims only two cases: JSONObject return types go to
 * JsonResponseBodyConverter, and String request bodies are sent unchanged as JSON.
 */
package com.obmerix.commonutils.network.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands JSONObject replies to JsonResponseBodyConverter and writes a String body raw as JSON.
 */
public class JsonConverterFactory extends Converter.Factory {
    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null for any other type lets Retrofit try the next registered factory.
        return type == JSONObject.class ? new JsonResponseBodyConverter<JSONObject>() : null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, Retrofit retrofit) {
        // The String must already be JSON text; it is neither quoted nor escaped.
        return type == String.class ? (Converter<String, RequestBody>) value -> RequestBody.create(JSON, value) : null;
    }
}
