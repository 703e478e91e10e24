/*
 * Links a Facebook identity to the poker account already stored on the device. When the poker
 * service connects, the listener requests the player's own profile, and that reply is kept as
 * userInfo. A successful Facebook login then sends a player update built from the stored
 * credentials, those profile fields and the Facebook picture, and records the token id as
 * facebookId. Once the server acknowledges the update, the profile is requested again and
 * checkFbIdInUse compares the returned Facebook id with facebookId to choose how the screen
 * closes. pokerService is set only after the service binds, and the update path needs userInfo
 * from an earlier profile reply.
 */
package com.quataren.poker.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ViewSwitcher;

import com.quataren.poker.R;
import com.quataren.poker.model.Login;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;
import com.quataren.poker.widget.LoadingView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import app.client.state.LoginStore;

import app.wire.Message2;

import packet.ChatMessage2;
import packet.SubtypeMessage;
import packet.StatusMessage;
import packet.TextBlock;

import app.net.BaseConnectionListener;

import app.support.AnonymousTokenProvider;

public class ConnectFbToExistingAccountActivity extends BaseActivity {
    private static final String TAG = "ConnectFbToExistingAccountActivity";
    private CallbackManager callbackManager;
    private boolean loggedIn;
    private ViewSwitcher viewSwitcher;
    private LoadingView loadingView;
    /**
     * Token id saved just before the update is sent; checkFbIdInUse parses it as a long and
     * compares it with the id in the next profile reply.
     */
    private String facebookId;
    /**
     * Set once the server acknowledges the update (type 12); until then profile replies are only
     * stored, not checked.
     */
    private boolean profileUpdated;
    private boolean fbIdInUse;
    /**
     * Latest profile reply; the Facebook update copies email, gender, age, country and avatar
     * fields from it, so it must arrive before the login succeeds.
     */
    private ChatMessage2 userInfo;
    private ServiceConnector connectionHelper;
    /**
     * Assigned in onServiceBound; null until the service binds.
     */
    private PokerService pokerService;

    /**
     * Returns the stored login, or opens registration, closes this screen and returns null when
     * none exists, so the caller must stop on null.
     */
    private Login requireLogin() {
        Login login = LoginStore.getInstance().getLogin(this);

        if (login == null) {
            showShortToastRes(R.string.toast_register_before_editing_profile);
            startActivity(new Intent(this, UserRegisterActivity.class));
            finish();

            return null;
        }

        return login;
    }


    /**
     * Only levels 10 and 25 are handled: 10 shows the failure toast and then hides the loading
     * view, 25 only hides it, and any other level leaves the loading view showing.
     */
    private void handleUpdateError(StatusMessage statusMessage) {
        int level = statusMessage.getLevel();

        StringBuilder stringBuilder = new StringBuilder(getString(R.string.toast_registration_error_net_prefix)).append(" ");

        switch (level) {
            case 10:
                Log.w(TAG, "UPDATE FAILED");
                showShortToastText(stringBuilder.append(getString(R.string.toast_update_error_net_update_failed)).toString());
                // falls through: the loading view is hidden in both cases
            case 25:
                loadingView.hide();
                break;
        }
    }

    private void logExtendedMessage(SubtypeMessage message) {
        Log.d(TAG, "onextendedmessage=" + message.getSubtype() + " existinguserrror=22 mFbIdInUse=" + fbIdInUse);
    }

    /**
     * Forwards results to the Facebook callback manager so the callback registered in onCreate
     * receives the login outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Always stores the reply so a later login can use it, but only judges it after profileUpdated
     * is set and facebookId is known.
     */
    private void checkFbIdInUse(ChatMessage2 message) {
        userInfo = message;

        if (profileUpdated && message != null && facebookId != null) {
            long idFromTable = Long.parseLong(facebookId);
            long idFromMessage = message.getFacebookId();

            // Example: facebookId "12345" and a reply id 12345 close with result 1001; a different
            // positive reply id such as 678 shows the in-use toast and closes; a reply id of 0 or
            // below opens the dialog.
            if (idFromTable == idFromMessage) {
                setResult(1001);
                finish();

            } else if (idFromMessage > 0) {
                showShortToastRes(R.string.toast_facebook_id_in_use);
                finish();
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_title_facebook_id_in_use)
                        .setMessage(R.string.dialog_message_facebook_id_in_use)
                        .setPositiveButton(R.string.dialog_btn_login, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                        // Dropping the stored login and switching the service to anonymous login
                        // before reconnecting with a fresh listener; the caller then receives
                        // result 1002.
                        LoginStore.getInstance().clearLogin(getApplicationContext());

                                pokerService.setAnonymousLogin(true);
                                pokerService.reconnectWith(new ServiceListener());
                        setResult(1002);
                        finish();
                            }
                        })
                        .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_fb);

        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);

        // Clears any current Facebook session so the login that follows goes through the callback
        // registered below.
        LoginManager.getInstance().logOut();
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        loadingView.applySmokeBackground();

        callbackManager = CallbackManager.Factory.create();
        Log.d(TAG, "registering fb callback");
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d(TAG, "fb onsuccess. islogin=" + loggedIn);

                        // Stays visible until an error status hides it or the activity finishes.
                        loadingView.show();

                        Login login = requireLogin();
                        if (login == null) {
                            return;
                        }

                        String picUrl = AnonymousTokenProvider.getPictureUrl();
                        TextBlock picData = null;
                        // picData ends up null only when no picture URL is available, which aborts
                        // the link below.
                        if (picUrl!=null){
                            picData = new TextBlock(picUrl);
                        }
                        if (picData == null) {
                            showShortToastText("Failed getting Facebook info");
                            finish();
                            return;
                        }

                        // userInfo comes from the profile reply requested in onConnected; without
                        // it the update fields cannot be filled.
                        if (userInfo == null) {
                            showShortToastText("Failed getting user info");
                            finish();
                            return;
                        }

                        // Recorded before sending so checkFbIdInUse can compare it once the update
                        // is acknowledged.
                        facebookId = AnonymousTokenProvider.getTokenId();

                        // FB-User update
                        pokerService.sendPlayerUpdate(false, login.username, login.password,
                                userInfo.getEmail(), userInfo.getGender(), userInfo.getAge(),
                                userInfo.getCountry(), userInfo.getAvatarId(), "",
                                picData, 0, userInfo.hasFbAvatar(), null);
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "fb oncancel. islogin=" + loggedIn);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d(TAG, "fb onerror. islogin=" + loggedIn);

                        // Unlike a cancel, an error hides the loading view and shows the switcher
                        // again.
                        loadingView.hide();
                        viewSwitcher.setVisibility(View.VISIBLE);
                        showShortToastRes(R.string.toast_facebook_auth_failed);
                    }
                });

        // The connector delivers service events to this listener, which sets pokerService and
        // routes the server replies.
        connectionHelper = new ServiceConnector(this, new ServiceListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        connectionHelper.unbind();
    }


    /**
     * Receives service events for this activity and dispatches server messages by their type
     * number to the handlers above.
     */
    final class ServiceListener extends BaseConnectionListener {

        public ServiceListener() {
            super(ConnectFbToExistingAccountActivity.this);
        }

        @Override
        public void onConnected() {
            super.onConnected();

            // The first profile reply fills userInfo, which the Facebook success callback
            // requires.
            pokerService.sendOwnProfileRequest(true);
        }

        @Override
        public void onMessage(Message2 message) {
            super.onMessage(message);

            switch (message.getType()) {
                case 1:
                    handleUpdateError((StatusMessage) message);
                    break;
                // Update acknowledged: marks it done and asks for the profile again so
                // checkFbIdInUse can verify the stored Facebook id.
                case 12:
                    Log.d(TAG, "UPDATE OK");
                    profileUpdated = true;
                    pokerService.sendOwnProfileRequest(false);
                    break;
                case 7:
                    checkFbIdInUse((ChatMessage2) message);
                    break;

                case 29:
                    logExtendedMessage((SubtypeMessage) message);
                    break;
            }
        }

        @Override
        public void onLoggedIn() {
            super.onLoggedIn();

        }

        @Override
        public void onServiceBound(PokerService pokerService) {
            super.onServiceBound(pokerService);

            // The outer field is qualified explicitly because the parameter shadows it.
            ConnectFbToExistingAccountActivity.this.pokerService = pokerService;
        }

    }

}
