/*
 * Stand-in for Google Play services' part in Firebase's instance id, which a phone has and this
 * host (Robolectric) lacks: a shadow of FirebaseInstanceId.getInstanceId() that answers with a
 * successful result, whose id and push token it makes once per instance. Registered for every test
 * in robolectric.properties; nothing is sent anywhere.
 */
package galvetro.cardsnacks.host;

import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import java.security.SecureRandom;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {
    private static final SecureRandom random = new SecureRandom();
    private final String id = randomText(16);
    private final String token = id + ":" + randomText(96);

    @Implementation
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override public String getId() { return id; }
            @Override public String getToken() { return token; }
        });
    }

    private static String randomText(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
