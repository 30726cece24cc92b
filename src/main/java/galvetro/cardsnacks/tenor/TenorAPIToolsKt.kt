/*
 * Builds the Retrofit-backed Tenor client and exposes getters that reach the instance held by
 * CardSnacksApplication. buildTenorAPI joins an OkHttp client, a Gson converter and the base URL
 * from BuildConfig. The getters cast to CardSnacksApplication, so they throw if the application is
 * of another class.
 */
@file:JvmName("TenorAPIToolsKt")

package galvetro.cardsnacks.tenor

import android.content.Context
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.CardSnacksApplication

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

const val API_TAG = "TENOR-API"

fun buildTenorAPI(): TenorAPICalls
{
    val httpClient = OkHttpClient.Builder()
    val gsonConverterFactory = GsonConverterFactory.create(GsonBuilder().create())
    val client = httpClient
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .build()

    val retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.TENOR_BASE_URL)
        .client(client)
        .addConverterFactory(gsonConverterFactory)
        .build()

    // Returns a proxy that turns each annotated method into an HTTP request.
    return retrofit.create(TenorAPICalls::class.java)
}


fun FragmentActivity.getApi() = (application as CardSnacksApplication).tenorApi
/**
 * When the fragment is detached, activity is null, and casting that null to the non-null type
 * throws.
 */
fun Fragment.getApi() = (activity?.application as CardSnacksApplication).tenorApi
fun Context.getApi() = (applicationContext as CardSnacksApplication).tenorApi
fun View.getApi() = (context.applicationContext as CardSnacksApplication).tenorApi
