/*
 * Wraps every Retrofit call adapter made by the RxJava2 factory so that errors from Observable,
 * Single, Completable and Maybe results reach subscribers as BraverixException mapped by
 * ServerErrorMapper. get puts the wrapper around the delegate adapter. adapt lets the delegate
 * build the stream first and then attaches the error replacement.
 */
package com.braverix.braverix.v2.util.network

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

class RxErrorHandlingCallAdapterFactory(private val errorMapper: ServerErrorMapper): CallAdapter.Factory() {

    private val rxJava2AdapterFactory: RxJava2CallAdapterFactory = RxJava2CallAdapterFactory.create()

    class RxCallAdapterWrapper(val errorMapper: ServerErrorMapper, private val wrappedAdapter: CallAdapter<Any, *>) : CallAdapter<Any, Any> {

        // Reports the delegate's response type, so Retrofit converts the body just as it would
        // without the wrapper.
        override fun responseType(): Type = wrappedAdapter.responseType()

        override fun adapt(call: Call<Any>): Any {
            // The delegate builds the reactive type for the declared return type; any other result
            // passes through the else branch unchanged.
            val response = wrappedAdapter.adapt(call)

            // Replace errors of the reactive stream with the mapped BraverixException
            return when(response) {
                is Observable<*> -> response.onErrorResumeNext { ex: Throwable -> Observable.error(errorMapper.toBraverixException(ex)) }
                is Single<*> -> response.onErrorResumeNext { ex: Throwable -> Single.error(errorMapper.toBraverixException(ex)) }
                is Completable -> response.onErrorResumeNext { ex: Throwable -> Completable.error(errorMapper.toBraverixException(ex)) }
                is Maybe<*> -> response.onErrorResumeNext { ex: Throwable -> Maybe.error(errorMapper.toBraverixException(ex)) }
                else -> response
            }
        }
    }

    /**
     * Every return type is wrapped, and each wrapper shares the same errorMapper.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        return RxCallAdapterWrapper(
                errorMapper,
                rxJava2AdapterFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, *>)
    }
}
