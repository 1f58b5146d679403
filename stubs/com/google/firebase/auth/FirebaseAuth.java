// Stand-in for Firebase Authentication: accounts are kept in memory on this device; there is no sign-in server.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, l> users = new HashMap<>();
    private l current;

    public static FirebaseAuth b() {
        return instance;
    }

    public l a() {
        return current;
    }

    public void signOut() {
        current = null;
    }

    public Task<AuthResult> a(String email, String password) {
        l user = users.get(email);
        if (user == null || !user.password.equals(password)) {
            return Tasks.forException(new Exception("Wrong email or password."));
        }
        current = user;
        // Already complete when returned, unlike Firebase's tasks.
        return Tasks.forResult(new AuthResult(current));
    }

    /**
     * Accepts any email and password; Firebase rejects malformed emails and passwords under six
     * characters.
     */
    public Task<AuthResult> b(String email, String password) {
        if (users.containsKey(email)) {
            return Tasks.forException(new Exception("The email is taken."));
        }
        users.put(email, new l(UUID.randomUUID().toString(), email, password));
        return a(email, password);
    }
}
