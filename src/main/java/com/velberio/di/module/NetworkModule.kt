/*
 * Builds the HTTP stack in a chain: the interceptor feeds the OkHttpClient, the client feeds
 * Retrofit, and Retrofit creates ApiService. Each link is Singleton, so the app shares one client,
 * one connection pool and one response cache.
 */
package com.velberio.di.module

import android.content.Context

import com.readystatesoftware.chuck.ChuckInterceptor
import com.velberio.common.PreferencesManager
import com.velberio.common.UrlConstants
import com.velberio.data.api.ApiService
import com.velberio.data.api.interceptor.RequestInterceptor

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.Cache
import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

    @Provides
    @Singleton
    fun provideInterceptor(preferencesManager: PreferencesManager): RequestInterceptor =
        RequestInterceptor(preferencesManager)

    @Provides
    @Singleton
    fun provideOkHttpClient(context: Context, interceptor: RequestInterceptor): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor(ChuckInterceptor(context))
            .readTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .cache(Cache(context.cacheDir, 10L * 1024 * 1024))
            .build()

    @Provides
    @Singleton
    fun provideRestAdapter(client: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .client(client)
            .baseUrl(UrlConstants.API)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
