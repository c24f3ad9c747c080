/*
 * Retrofit converter that reads the whole response body as a string and parses it into an org.json
 * JSONObject, cast unchecked to T; malformed JSON prints a stack trace and yields null, while read
 * errors propagate as IOException.
 */
package com.obmerix.commonutils.network.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
 * {Json 转换器}
 * Describe: 返回JSONObject 参数,自行处理.
 */
public class JsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    @Override
    public T convert(ResponseBody value) throws IOException {
        try {
            @SuppressWarnings("unchecked")
            T resultResponse = (T) new JSONObject(value.string());
            return resultResponse;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
