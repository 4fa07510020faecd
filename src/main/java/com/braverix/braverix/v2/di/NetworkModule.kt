/*
 * Wires the app's HTTP stack into one Koin module: a shared Jackson ObjectMapper, an OkHttpClient
 * factory whose interceptor chain depends on two parameters, a ServerErrorMapper factory, and one
 * singleton Retrofit proxy per API interface. Each service definition asks provideClient for a
 * client with its own authenticated/signed flags. It then pairs that client with the shared mapper
 * for JSON conversion and with an Rx call adapter that routes failures through ServerErrorMapper.
 * Timeouts, caching, logging and base URLs come from app resources, read each time a definition is
 * resolved.
 */
package com.braverix.braverix.v2.di

import com.facebook.FacebookSdk
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategy
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.braverix.braverix.v2.IdmApplication
import com.braverix.braverix.v2.R
import com.braverix.braverix.v2.logic.api.AuthService
import com.braverix.braverix.v2.logic.api.ChatService
import com.braverix.braverix.v2.logic.api.CommentsService
import com.braverix.braverix.v2.logic.api.MyUserService
import com.braverix.braverix.v2.logic.api.UploadApi
import com.braverix.braverix.v2.logic.api.UsersService
import com.braverix.braverix.v2.logic.api.VerificationApi
import com.braverix.braverix.v2.logic.manager.SessionManager
import com.braverix.braverix.v2.model.api.GeoPoint
import com.braverix.braverix.v2.util.appResources
import com.braverix.braverix.v2.util.network.AuthInterceptor
import com.braverix.braverix.v2.util.network.DateDeserializer
import com.braverix.braverix.v2.util.network.DateSerializer
import com.braverix.braverix.v2.util.network.GeoPointDeserializer
import com.braverix.braverix.v2.util.network.GeoPointSerializer
import com.braverix.braverix.v2.util.network.LocalDateDeserializer
import com.braverix.braverix.v2.util.network.LocalDateSerializer
import com.braverix.braverix.v2.util.network.LoggingInterceptor
import com.braverix.braverix.v2.util.network.RequiredHeadersInterceptor
import com.braverix.braverix.v2.util.network.RxErrorHandlingCallAdapterFactory
import com.braverix.braverix.v2.util.network.ServerErrorMapper
import com.braverix.braverix.v2.util.network.SignatureInterceptor
import okhttp3.Cache
import okhttp3.OkHttpClient
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module.module
import org.threeten.bp.LocalDate
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import java.util.Date
import java.util.concurrent.TimeUnit

val networkModule = module {
        // Single instance shared by every Retrofit converter below. With SNAKE_CASE, a Kotlin
        // property baseUrl maps to the JSON key base_url. Disabling FAIL_ON_UNKNOWN_PROPERTIES
        // makes Jackson ignore extra fields the server sends instead of throwing.
        single {
            ObjectMapper().registerKotlinModule()
                .setPropertyNamingStrategy(PropertyNamingStrategy.SNAKE_CASE)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .registerModule(SimpleModule("CustomDeserializers").apply {
                    // Each type gets a matching deserializer and serializer, so request bodies and
                    // responses go through the same custom handling in both directions.
                    addDeserializer(Date::class.java, DateDeserializer())
                    addSerializer(Date::class.java, DateSerializer())
                    addDeserializer(LocalDate::class.java, LocalDateDeserializer())
                    addSerializer(LocalDate::class.java, LocalDateSerializer())
                    addDeserializer(GeoPoint::class.java, GeoPointDeserializer())
                    addSerializer(GeoPoint::class.java, GeoPointSerializer())
                })
        }

        // Parameters: [0] = authenticated, [1] = signed
        factory { params ->
            OkHttpClient.Builder().apply {
                // Connect and read timeouts share one integer resource, read as seconds, so a
                // value of 30 gives 30 s for each. The write timeout is left at OkHttp's default.
                connectTimeout(appResources.getInteger(R.integer.connection_timeout).toLong(), TimeUnit.SECONDS)
                readTimeout(appResources.getInteger(R.integer.connection_timeout).toLong(), TimeUnit.SECONDS)

                if (appResources.getBoolean(R.bool.cache_http_requests)) {
                    // The cache is 10 × 1024 × 1024 = 10,485,760 bytes, stored in the Facebook
                    // SDK's cache directory, and is only attached when the resource flag is true.
                    cache(Cache(FacebookSdk.getCacheDir(), 10L * 1024 * 1024))
                }

                // Application interceptors run in the order they are added: required headers, then
                // signature, then auth, then logging. Logging is last, so it sees the headers
                // added before it.
                addInterceptor(RequiredHeadersInterceptor())
                // Index 1 is the signed flag. If it is missing or not a Boolean, it falls back to
                // false. The SignatureInterceptor is added either way and only receives the flag.
                val requireSignature = params.values.getOrNull(1) as? Boolean ?: false
                addInterceptor(SignatureInterceptor(requireSignature))

                // Index 0 must be exactly true. A client resolved with no parameters therefore
                // gets no AuthInterceptor, even though provideClient defaults authenticated to
                // true.
                if (params.values.getOrNull(0) as? Boolean == true) {
                    addInterceptor(AuthInterceptor(get<SessionManager>()))
                }

                if (appResources.getBoolean(R.bool.log_network_calls)) {
                    addInterceptor(LoggingInterceptor())
                }
            }.build()
        }

        factory {
            // This is a factory, so every get creates a fresh ServerErrorMapper, and each service
            // below receives its own.
            ServerErrorMapper(get(), IdmApplication.instance)
        }

        // Argument order must match the indexes read by the client factory: 0 is authenticated, 1
        // is signed. OkHttpClient is a factory, so each call builds a separate client, and each
        // separate client has its own connection pool.
        fun provideClient(authenticated: Boolean = true, signed: Boolean = false) =
            get<OkHttpClient> { parametersOf(authenticated, signed) }

        // Authenticated, unsigned client on the main API base URL.
        single<UsersService> {
            val okHttpClient = provideClient()
            val objectMapper = get<ObjectMapper>()
            val serverErrorMapper = get<ServerErrorMapper>()
            val baseUrl = appResources.getString(R.string.api_base_url)

            // Retrofit.build throws if the base URL resource lacks a trailing slash, so resolving
            // this service would fail at that point.
            Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory(serverErrorMapper))
                .baseUrl(baseUrl)
                .build()
                .create(UsersService::class.java)
        }

        // Same client flags and base URL as UsersService.
        single<MyUserService> {
            val okHttpClient = provideClient()
            val objectMapper = get<ObjectMapper>()
            val serverErrorMapper = get<ServerErrorMapper>()
            val baseUrl = appResources.getString(R.string.api_base_url)

            Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory(serverErrorMapper))
                .baseUrl(baseUrl)
                .build()
                .create(MyUserService::class.java)
        }

        // Authenticated, unsigned. Uploads use the same shared timeouts as every other call.
        single<UploadApi> {
            val okHttpClient = provideClient()
            val objectMapper = get<ObjectMapper>()
            val serverErrorMapper = get<ServerErrorMapper>()
            val baseUrl = appResources.getString(R.string.api_base_url)

            Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory(serverErrorMapper))
                .baseUrl(baseUrl)
                .build()
                .create(UploadApi::class.java)
        }

        // Authenticated, unsigned client on the main base URL.
        single<CommentsService> {
            val okHttpClient = provideClient()
            val objectMapper = get<ObjectMapper>()
            val serverErrorMapper = get<ServerErrorMapper>()
            val baseUrl = appResources.getString(R.string.api_base_url)

            Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory(serverErrorMapper))
                .baseUrl(baseUrl)
                .build()
                .create(CommentsService::class.java)
        }

        single<AuthService> {
            // authenticated = false leaves out the AuthInterceptor, so this service needs no
            // SessionManager. It also uses its own base URL resource.
            val okHttpClient = provideClient(authenticated = false)
            val objectMapper = get<ObjectMapper>()
            val serverErrorMapper = get<ServerErrorMapper>()
            val baseUrl = appResources.getString(R.string.api_base_auth_url)

            Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory(serverErrorMapper))
                .baseUrl(baseUrl)
                .build()
                .create(AuthService::class.java)
        }

        single<ChatService> {
            // Only signed is overridden, so authenticated stays true. This client therefore
            // carries both the signature and auth interceptors, and it is the only signed client
            // in this module.
            val okHttpClient = provideClient(signed = true)
            val objectMapper = get<ObjectMapper>()
            val serverErrorMapper = get<ServerErrorMapper>()
            val baseUrl = appResources.getString(R.string.api_base_url)

            Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory(serverErrorMapper))
                .baseUrl(baseUrl)
                .build()
                .create(ChatService::class.java)
        }

        single<VerificationApi> {
            // Authenticated, unsigned client on the main base URL, the same setup as UsersService.
            val okHttpClient = provideClient()
            val objectMapper = get<ObjectMapper>()
            val serverErrorMapper = get<ServerErrorMapper>()
            val baseUrl = appResources.getString(R.string.api_base_url)

            Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(JacksonConverterFactory.create(objectMapper))
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory(serverErrorMapper))
                .baseUrl(baseUrl)
                .build()
                .create(VerificationApi::class.java)
        }
}
