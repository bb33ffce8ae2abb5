/*
 * Keeps one user's name and email, saved to and loaded from preferences as JSON under
 * K.PREFERENCE_KEY_USER. The instance starts with a null name and email, so restore should run
 * before the fields are read. restore fills them from the stored JSON or, when nothing is stored,
 * sets both to empty strings through reset.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import com.google.gson.annotations.Expose;

import in.ac.lorretix.cse.carts.safestreet2.config.K;
import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

public class User extends Model implements PersistentModel {
    private static final String TAG = User.class.getSimpleName();

    @Expose
    String name;

    @Expose
    String email;

    private User() {
    }

    @Override
    public void save() {
        User user = getInstance();
        String json = gson.toJson(user);
        Logg.i(TAG,"save: user object json = " + json);

        Logg.i(TAG, "save: saving user info");
        PreferenceHelper.getInstance().putObject(K.PREFERENCE_KEY_USER, json);
    }


    public static User getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public void restore() {
        String restoredFromPrefsJsonString = PreferenceHelper.getInstance().getObject(K.PREFERENCE_KEY_USER);
        if(!restoredFromPrefsJsonString.isEmpty()) {
            User restoredUser = gson.fromJson(restoredFromPrefsJsonString, User.class);
            Logg.i(TAG, "restore: restoring user instance from sharedpref " + restoredFromPrefsJsonString);
            this.name = restoredUser.getName();
            this.email = restoredUser.getEmail();
        } else {
            // With no stored entry, both fields become empty strings rather than staying null.
            reset();
        }
    }

    public String getName() {
        return name;
    }
    public String getEmail(){
        return email;
    }
    public void setEmail(String email){
        this.email = email;
    }
    public void setName(String displayName) {
        this.name = displayName;
    }


    public void reset() {
        this.name = "";
        this.email = "";
    }
    /**
     * The JVM creates INSTANCE once, on the first getInstance call, so every caller shares one
     * User.
     */
    private static class LazyHolder {
        private static User INSTANCE = new User();
    }
}
