package galvetro.cardsnacks.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.mixpanel.android.mpmetrics.MixpanelAPI
import galvetro.cardsnacks.MainActivity
import org.json.JSONObject

/**
 * Property key under which the exception's simple class name is sent. Renaming it changes the
 * property name seen in reports.
 */
const val MIXPANEL_PARAMS_EXCEPTION = "exception"
/**
 * Property key for the exception message. It holds the text "null" when the exception has no
 * message.
 */
const val MIXPANEL_PARAMS_MESSAGE = "message"

/**
 * Exposes the activity's instance under the same name as the Fragment and View extensions, so
 * every helper here reads mixPanel the same way. The type is nullable, so every use goes through
 * ?. and becomes a no-op when the instance is null.
 */
val MainActivity.mixPanel: MixpanelAPI?
    get() {
        return this.mixpanel
    }

/** mixpanel helper
 * Returns the associated mixpanel instance, or null when the fragment has no activity
 */
val Fragment.mixPanel: MixpanelAPI?
    get() = (activity as MainActivity?)?.mixpanel


/** mixpanel helper
 * Tracks an event as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p> {@code trackEvent("Event one complete")}
 *
 * @param eventName the name of the event.
 */
fun Fragment.trackEvent(eventName: String) = mixPanel?.track(eventName)


/** mixpanel helper
 * Immediately sends the associated mix panel events to their servers
 *  Must be used only after all events have occurred
 */
fun MainActivity.flushEvents() = mixPanel?.flush()

/** mixpanel helper
 * Logs the mixpanel device info on initialization
 */
@SuppressLint("LogNotTimber")
fun MainActivity.initializeEventsTracker() =
    Log.i("MIXPANEL", "Mixpanel initialization: ${mixPanel?.deviceInfo}")

/** mixpanel helper
 * Tracks a timed event to determine the duration of an event..
 * @param eventName the name of the timed event
 */
fun Fragment.startTimedEvent(eventName: String) = mixPanel?.timeEvent(eventName)

/** mixpanel helper
 * Tracks a timed event to determine the duration of an event..
 * @param eventName the name of the timed event
 */
fun Fragment.endTimedEvent(eventName: String) = trackEvent(eventName)

/** mixpanel helper
 * Tracks an event as defined by the event name and inputted key map parameters.
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p> {@code trackEvent("Event one complete", bundle of items) }
 *
 * @param eventName
 * @param eventParams must be a bundle
 */
fun Fragment.trackEvent(eventName: String, eventParams: Bundle) =
    trackEvent(this.mixPanel, eventName, eventParams)

/** mixpanel helper
 * Returns the associated mixpanel instance
 */
val View.mixPanel: MixpanelAPI?
    get() = this.context.findMainActivity()?.mixpanel

private fun Context.findMainActivity(): MainActivity? {
    var ctx: Context? = this
    while (ctx is ContextWrapper) {
        if (ctx is MainActivity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

/** mixpanel helper
 * small helper mixpanel helper class method
 * Tracks an event as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p> {@code trackEvent("Event one complete")} </p>
 */
fun View.trackEvent(eventName: String) = trackEvent(this.mixPanel, eventName)


/** mixpanel helper
 * small helper mixpanel helper class method
 * Tracks an event as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p> {@code trackEvent("Event one complete")} </p>
 */
fun View.trackEvent(eventName: String, eventParams: Bundle) =
    trackEvent(this.mixPanel, eventName, eventParams)

/** mixpanel helper
 * small helper mixpanel helper class method
 * Identify event by userId, phone and email overrides
    * by default all new events and exceptions are associated with the device
    * by invoking this method at application login and registration we can map
 * MixpanelAPI Details
 * Change the event person information from device to server
 * Aliases the current distinct_id to a new one for this user
 * (overrides the existing random_uuid from the device with server id)
 * Auth the person by email and phone
 */
fun Fragment.identifyUser(userId: String, userPhone: String, userEmail: String) =
    identifyUser(this.mixPanel, userId, userPhone, userEmail)

/** mixpanel helper
 * small helper mixpanel helper class method
 * Used to unidentify a user after logout from the application
 * resets identify event
 */
fun Fragment.unidentifyUser() = reset(this.mixPanel)

/** mixpanel helper
 * small helper mixpanel helper class method
 * Tracks an event when an execption occurs as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p>
 * {@code
 * Log("SQL", sqlStr)
 * trackException("SQLInsertion", e)
 * }
 * </p>
 */
fun Fragment.trackException(eventName: String, e: Exception) =
    trackException(mixPanel, eventName, e)

/** mixpanel helper
 * small helper mixpanel helper class method
 * Tracks an event when an execption occurs as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p>
 * {@code
 * Log("SQL", sqlStr)
 * trackException("SQLInsertion", e)
 * }
 * </p>
 *  */
fun View.trackException(eventName: String, e: Exception) =
    trackException(mixPanel, eventName, e)

/** mixpanel helper
 * small helper mixpanel helper class method
 * Tracks an event as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p> {@code trackEvent("Event one complete")} </p>
 */
fun MainActivity.trackEvent(eventName: String, eventParams: Bundle) = trackEvent(mixPanel, eventName, eventParams)

/** mixpanel helper
 * small helper mixpanel helper class method
 * Tracks an event as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p> {@code trackEvent("Event one complete")} </p>
 */
fun MainActivity.trackEvent(eventName: String) = trackEvent(mixPanel, eventName)

/** mixpanel helper
 * small helper mixpanel class, in order to remove coupling from the classes
 * Tracks an event when an execption occurs as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p>
 * {@code
 * Log("SQL", sqlStr)
 * trackException("SQLInsertion", e)
 * }
 * </p>
 */
fun trackException(mixpanelAPI: MixpanelAPI?, eventName: String, e: Exception) {
    // With a null instance no exception event is recorded.
    mixpanelAPI?.apply {
        // For example, IllegalStateException("bad state") gives exception =
        // "IllegalStateException" and message = "bad state". A null message is sent as the text
        // "null" because of toString(), never as a missing value.
        trackEvent(this, eventName, bundleOf(
            MIXPANEL_PARAMS_EXCEPTION to e::class.java.simpleName,
            MIXPANEL_PARAMS_MESSAGE to e.message.toString()
        ))
    }
}

/** mixpanel helper
 * small helper mixpanel class, in order to remove coupling from the classes
 * Tracks an event as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p> {@code trackEvent("Event one complete")}</p>
 */
fun trackEvent(mixpanelAPI: MixpanelAPI?, eventName: String) {
    // With a null instance the event is dropped silently, so callers never need their own null
    // check.
    mixpanelAPI?.apply {
        track(eventName)
    }
}

/** mixpanel helper
 * small helper mixpanel class, in order to remove coupling from the classes
 * Tracks an event as defined by the event name
 * NB. this object must be called before a flush event. the preferred places to call is the on
 * attach and on pause callbacks or at onCreate during the Application Activity lifecycle.
 * Example Usage:
 * inside a fragment call the following extension method code as follows
 * Sample example call behavior
 * <p> {@code trackEvent("Event one complete", entry)}
 *
 * @param eventName
 * @param eventParams
 */
fun trackEvent(mixpanelAPI: MixpanelAPI?, eventName: String, eventParams: Bundle) {
    // With a null instance the whole call does nothing and the bundle is never read.
    mixpanelAPI?.apply {
        // A new object is built on every call, so properties never carry over from one event to
        // the next.
        val properties = JSONObject()
        for (key in eventParams.keySet()) {
            // Values are copied as-is from the bundle. A null value leaves the key out, because
            // JSONObject.put with null removes the mapping. A NaN or infinite number makes put
            // throw JSONException out of this call.
            properties.put(key, eventParams[key])
        }
        track(eventName, properties)
    }
}

/** mixpanel helper
 * small helper mixpanel method
 * Identify event by userId, phone and email overrides
 * by default all new events and exceptions are associated with the device
 * by invoking this method at application login and registration we can map
 * MixpanelAPI Details
 * Change the event person information from device to server
 * Aliases the current distinct_id to a new one for this user
 * (overrides the existing random_uuid from the device with server id)
 * Auth the person by email and phone
 */
@SuppressLint("HardwareIds")
fun identifyUser(mixpanelAPI: MixpanelAPI?, userId: String, phone: String, email: String) {
    // Passing null as the original makes the library alias the current distinct id to userId. This
    // must run before the profile steps so that earlier device-scoped events and later events
    // under userId belong to one person.
    mixpanelAPI?.apply {
        alias(userId, null)
        // The profile is identified with distinctId read after the alias call, not with userId
        // directly. The ?. means a null people accessor skips both profile steps instead of
        // throwing.
        people?.identify(distinctId)
        // The backslash stops Kotlin string templating, so the keys are literally "$phone" and
        // "$email", the reserved profile fields. Empty strings are still written as values.
        people?.setMap(mapOf(
            "\$phone" to phone,
            "\$email" to email
        ))
    }
}

/** mixpanel helper
 * small helper mixpanel class, in order to remove coupling from the classes
 * Used to unidentify a user after logout from the application
 * resets identify event
 */
fun reset(mixpanelAPI: MixpanelAPI?) = mixpanelAPI?.reset()
