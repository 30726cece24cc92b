/*
 * Builds the Retrofit client behind CardSnacksAPICalls and adds helpers around it.
 * buildCardSnacksAPI wires an OkHttp client whose network interceptor clears the session on a 401,
 * a Gson that decodes card-creation replies with CardCreationResponseTypeAdapter, and the base URL
 * from BuildConfig. saveProfileWithDeviceData gathers device details before calling saveProfile,
 * and the api extension properties fetch the instance held by CardSnacksApplication from
 * activities, fragments, contexts and views.
 */
package galvetro.cardsnacks.api

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.GsonBuilder
import galvetro.cardsnacks.BuildConfig
import galvetro.cardsnacks.CardSnacksApplication
import galvetro.cardsnacks.model.CardCreationResponse
import galvetro.cardsnacks.model.User
import galvetro.cardsnacks.room.CardSnacksDatabase
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.util.TimeZone
import java.util.concurrent.TimeUnit

const val API_TAG = "CARDSNACKS-API"

/**
 * Util function to create a new CardSnacks API client
 */
fun buildCardSnacksAPI(app: CardSnacksApplication): CardSnacksAPICalls {
    val clientBuilder = OkHttpClient.Builder()
        .addNetworkInterceptor(object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val response = chain.proceed(chain.request())
                val code = response.code()
                // Runs on OkHttp's thread for each network response; on 401 the token and stored
                // user are cleared there, and the response is still returned so the caller sees
                // the 401.
                if (code == 401) {
                    // Unauthorized: drop the session and the stored user
                    app.currentSessionToken = null
                    CardSnacksDatabase.getInstance().mainDao.clearUser()
                }
                return response
            }
        })
    
    val gsonBuilder = GsonBuilder()
        .registerTypeAdapter(
            CardCreationResponse::class.java,
            CardCreationResponseTypeAdapter()
        )
        .create()
    
    val builder: Retrofit.Builder = Retrofit.Builder()
        .baseUrl(BuildConfig.API_BASE_URL)
        .client(
            clientBuilder.readTimeout(0, TimeUnit.MILLISECONDS)
                .build()
        )
        .addConverterFactory(GsonConverterFactory.create(gsonBuilder))
    
    return builder.build().create(CardSnacksAPICalls::class.java)
}

/**
 * Saves the user profile together with device data
 * (app version, mobile carrier, OS version, timezone).
 */
fun CardSnacksAPICalls.saveProfileWithDeviceData(
    context: Context?,
    firstName: String?,
    lastName: String?,
    email: String?,
    birthday: String?,
    sessionToken: String?,
    pushToken: String?
): Call<User> {
    
    val appVersion = context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName
    val manager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
    val carrierName = manager?.networkOperatorName
    // e.g. SDK_INT 33 yields "API Level 33".
    val osVersion = String.format("API Level %d", Build.VERSION.SDK_INT)
    val timezone = TimeZone.getDefault().id
    // Throws ClassCastException if the application context is not a CardSnacksApplication; a null
    // context yields a null anonymous id.
    val app: CardSnacksApplication? = context?.applicationContext as CardSnacksApplication?
    
    return this.saveProfile(
        firstName,
        lastName,
        email,
        birthday,
        sessionToken,
        appVersion,
        carrierName,
        "Android",
        osVersion,
        timezone,
        pushToken,
        app?.currentUnauthenticatedUUID
    )
}

val FragmentActivity.api: CardSnacksAPICalls
    get() = (this.application as CardSnacksApplication).api

/**
 * A detached fragment has no activity, so casting null to the non-null type throws.
 */
val Fragment.api: CardSnacksAPICalls
    get() = (this.activity?.application as CardSnacksApplication).api

val Context.api: CardSnacksAPICalls
    get() = (this.applicationContext as CardSnacksApplication).api

val View.api: CardSnacksAPICalls
    get() = (this.context.applicationContext as CardSnacksApplication).api
