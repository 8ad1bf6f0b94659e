package services.migraine.rest.client

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Gives every Call<T> (and so every suspend function) a SafeCallAdapter, which turns a non-2xx
 * reply into the typed exception of HttpErrorReporter.
 */
class SafeCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) {
            return null
        }
        return SafeCallAdapter<Any>(getParameterUpperBound(0, returnType))
    }
}
