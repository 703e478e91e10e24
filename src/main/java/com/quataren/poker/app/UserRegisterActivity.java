/*
 * Drives the registration screen: onCreate fills the form and binds the service through a
 * ServiceConnector, whose ServiceListener keeps the PokerService that register() sends with.
 * Tapping the avatar steps through the avatar pictures, and tapping register sends the form.
 * Replies come back to ServiceListener.onMessage, which either stores the login and sets
 * registered or turns a refusal into a toast. onLoggedIn then closes the screen only if registered
 * was set, so a login that comes before the update is accepted leaves the screen open.
 */
package com.quataren.poker.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.quataren.poker.R;
import com.quataren.poker.service.PokerService;
import com.quataren.poker.service.ServiceConnector;

import app.client.state.AvatarResources;
import app.client.state.CountryFlags;
import app.client.state.LoginStore;
import app.net.BaseConnectionListener;
import app.wire.Message2;

import packet.StatusMessage;

/**
 * Registers a new account. Alias, password, email, gender, age, country and avatar go to the
 * server as a registration update (type 4). On "update OK" (12) the login is stored and the
 * service logs in with it; once logged in the screen finishes with RESULT_OK. A status (1)
 * tells why the server refused.
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText aliasEdit;
    private EditText passwordEdit;
    private EditText emailEdit;
    private EditText ageEdit;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Spinner countrySpinner;
    private ImageView avatarView;
    /**
     * Index into AvatarResources. It starts at a random avatar and is both sent with the
     * registration and saved with the login.
     */
    private int avatarId;
    /**
     * alias and password hold the trimmed values from the last register() call. The accept reply
     * comes later, and the saved login must use what was sent, not what the fields show by then.
     */
    private String alias;
    private String password;
    /** Set on "update OK"; the login that follows finishes the screen. */
    private boolean registered;
    private ServiceConnector connector;
    /**
     * Null until the connector reports the service bound.
     */
    private PokerService pokerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        aliasEdit = (EditText) findViewById(R.id.edt_alias);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        emailEdit = (EditText) findViewById(R.id.edt_email);
        ageEdit = (EditText) findViewById(R.id.edt_age);
        maleRadio = (RadioButton) findViewById(R.id.radio_male);
        femaleRadio = (RadioButton) findViewById(R.id.radio_female);
        countrySpinner = (Spinner) findViewById(R.id.spinner_country);
        countrySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                CountryFlags.getInstance().getCountryNames()));
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        avatarId = AvatarResources.randomAvatarIndex();
        avatarView.setImageResource(AvatarResources.getAvatarResource(avatarId));
        avatarView.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        // This listener receives both the bound service and the server's messages for this screen.
        connector = new ServiceConnector(this, new ServiceListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate.
        connector.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_avatar:
                // Wraps to the first avatar after the last one: with 10 avatars, index 9 becomes
                // (9 + 1) % 10 = 0.
                avatarId = (avatarId + 1) % AvatarResources.getAvatarCount();
                avatarView.setImageResource(AvatarResources.getAvatarResource(avatarId));
                break;

            case R.id.btn_register:
                register();
                break;
        }
    }

    private void register() {
        alias = aliasEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();

        // Gender and age are read with the same helpers the profile edit screen uses, so both
        // screens encode them alike.
        int gender = UserEditActivity.readGender(maleRadio, femaleRadio);
        int age = UserEditActivity.readAge(ageEdit);

        // The spinner's items come from getCountryNames, so the selected name maps back to a code
        // through the same CountryFlags instance.
        int countryId = CountryFlags.getInstance().findCountryCode((String) countrySpinner.getSelectedItem());

        // Email is trimmed like alias and password. The empty string, null, 0 and false fill the
        // arguments this form does not collect.
        pokerService.sendPlayerUpdate(true, alias, password, emailEdit.getText().toString().trim(), gender,
                age, countryId, avatarId, "", null, 0, false, null);
    }

    /**
     * Maps a refusal's level to a toast. Levels without a case, such as 1, show nothing.
     */
    private void showRefusal(StatusMessage statusMessage) {
        switch (statusMessage.getLevel()) {
            case 0:
                showShortToastRes(R.string.register_error_name_taken);
                break;
            case 2:
                showShortToastRes(R.string.register_error_bad_password);
                break;
            case 3:
                showShortToastRes(R.string.register_error_bad_name);
                break;
            case 10:
                showShortToastRes(R.string.register_error_failed);
                break;
            case 12:
                showShortToastRes(R.string.register_error_throttled);
                break;
            case 13:
                showShortToastRes(R.string.register_error_banned);
                break;
        }
    }

    final class ServiceListener extends BaseConnectionListener {

        public ServiceListener() {
            super(UserRegisterActivity.this);
        }

        @Override
        public void onServiceBound(PokerService service) {
            super.onServiceBound(service);
            // Kept so register() can send. Until this runs, pokerService is null.
            pokerService = service;
        }

        @Override
        public void onMessage(Message2 message) {
            // The base listener sees every message before this screen handles it.
            super.onMessage(message);
            switch (message.getType()) {
                case 12:
                    // Saved: keep the new login and have the service log in with it.
                    registered = true;
                    LoginStore.getInstance().saveLogin(UserRegisterActivity.this, alias, password, avatarId, false);
                    // Registers this listener with the service so the service's later callbacks
                    // reach this screen.
                    pokerService.addListener(this);
                    break;

                case 1:
                    // Type 1 replies are cast to StatusMessage so the refusal level can be read.
                    showRefusal((StatusMessage) message);
                    break;
            }
        }

        @Override
        public void onLoggedIn() {
            super.onLoggedIn();
            // The login's answer is message 13.
            if (registered) {
                // RESULT_OK tells the caller that an account now exists and is logged in.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
