package com.mivinia.common.net.factory;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.mivinia.common.net.ResultLiveData;
import com.mivinia.common.net.adapter.CallResultAdapter;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Retrofit asks this factory about every service method. Any return type other than a
 * parameterized ResultLiveData throws here instead of returning null, so no other factory is
 * tried.
 */
public class NetStateCallAdapterFactory extends CallAdapter.Factory {
    @Override
    public CallAdapter<?, ?> get(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Check if the return type is a parameterized type
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("\u8FD4\u56DE\u503C\u9700\u4E3A\u53C2\u6570\u5316\u7C7B\u578B");
        }

        // Check if the return type is ResultLiveData
        Class<?> rawType = getRawType(type);
        if (rawType != ResultLiveData.class) {
            throw new IllegalArgumentException("\u8FD4\u56DE\u503C\u4E0D\u662FNetStateLiveData\u7C7B\u578B");
        }

        // Get the upper bound of the first type argument of ResultLiveData
        Type responseType = getParameterUpperBound(0, (ParameterizedType) type);
        return new CallResultAdapter<>(responseType);
    }
}
