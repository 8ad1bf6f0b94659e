// Stand-in for Firebase Installations (com.google.firebase.installations.FirebaseInstallations):
// there is no installation to delete here.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstallations {
    private static FirebaseInstallations instance;

    public static synchronized FirebaseInstallations getInstance() {
        if (instance == null) {
            instance = new FirebaseInstallations();
        }
        return instance;
    }

    public Task<Void> delete() {
        return Tasks.forResult(null);
    }
}
