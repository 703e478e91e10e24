/*
 * Stores the signed-in user's credentials in the app's default SharedPreferences under user_* keys
 * and rebuilds a Login from them. A login counts as present only while user_alias exists, so
 * hasLogin and isGuest both go through getLogin. Writes are committed synchronously, and saving an
 * alias also passes it to SessionTracker.
 */
package app.client.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quataren.poker.model.Login;

import app.support.AnonymousTokenProvider;
import app.support.SessionTracker;

public final class LoginStore {
  private static final LoginStore instance = new LoginStore();

  private LoginStore() {
  }

  private static Context getAppContext(Context context) {
    return context.getApplicationContext();
  }

  public static LoginStore getInstance() {
    return instance;
  }

  public void clearLogin(Context context) {
    Context appContext = getAppContext(context);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove("user_alias");
    editor.remove("user_password");
    editor.remove("user_avatar_id");
    editor.remove("user_guest");
    editor.remove("user_id");
    // All five keys are removed in one edit, so they disappear together.
    editor.commit();
  }

  public Login getLogin(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext(context));
    // Presence of user_alias alone decides; a missing password, id or guest flag falls back to "",
    // 0 and false. The avatar id is not read, and the token is fetched from AnonymousTokenProvider
    // on each call.
    if ((prefs.contains("user_alias"))) {
      String a = prefs.getString("user_alias", "");
      String p = prefs.getString("user_password", "");
      int id = prefs.getInt("user_id", 0);
      boolean g = prefs.getBoolean("user_guest", false);
      String token = AnonymousTokenProvider.getToken();
      return new Login(a, p, id, g, token);
    }

    return null;
  }

  public int getUserId(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext(context));
    return prefs.getInt("user_id", 0);
  }

  public String getAlias(Context context) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext(context));
    return prefs.getString("user_alias", "");
  }

  public boolean hasLogin(Context context) {
    return getLogin(context) != null;
  }

  public boolean isGuest(Context context) {
    Login login = getLogin(context);
    return login != null && login.guest;
  }

  public boolean saveLogin(Context context, String alias, String pwd, int avatarId, boolean guest) {
    context = getAppContext(context);
    // A null alias or password throws NullPointerException before anything is committed.
    alias = alias.trim();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    // user_id is left as it was; only saveAliasAndId writes it.
    editor.putString("user_alias", alias);
    editor.putString("user_password", pwd.trim());
    editor.putInt("user_avatar_id", avatarId);
    editor.putBoolean("user_guest", guest);
    // SessionTracker gets the trimmed alias before commit, so it is updated even if the commit
    // returns false.
    SessionTracker.updateAlias(alias);
    return editor.commit();
  }

  public void saveAliasAndId(Context context, String alias, int id) {
    alias = alias.trim();
    // Unlike the other methods, this uses the given context as is rather than its application
    // context.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("user_alias", alias);
    editor.putInt("user_id", id);
    editor.commit();
    SessionTracker.updateAlias(alias);
  }
}
