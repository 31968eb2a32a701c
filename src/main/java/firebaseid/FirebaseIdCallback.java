package firebaseid;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.prilaren.firebase.plugin.OxFirebasePreferenceManager;

/**
 * Stores the Firebase app instance id when Firebase delivers it.
 */
public class FirebaseIdCallback implements OnSuccessListener<String> {
    private final Context context;

    public FirebaseIdCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(String firebaseId) {
        if (!TextUtils.isEmpty(firebaseId)) {
            OxFirebasePreferenceManager.getInstance(context).setFirebaseId(firebaseId);
        }
    }
}
