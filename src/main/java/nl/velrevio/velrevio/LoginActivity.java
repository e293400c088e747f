package nl.velrevio.velrevio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Sign-in screen. The account is accepted by Account.signIn, then JSONHttpClient fetches its token
 * and properties. On success MainActivity opens; otherwise the message shows here. An error_msg
 * extra, given by screens that found the login expired, is shown on opening.
 */
public class LoginActivity extends ActionBarActivity {

    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView mMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);
        mMessageView = (TextView) findViewById(R.id.login_message);

        String errorMsg = getIntent().getStringExtra("error_msg");
        if (errorMsg != null) {
            mMessageView.setText(errorMsg);
        }

        Button signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });
    }

    /**
     * An empty field is marked on the screen and nothing is sent.
     */
    private void attemptLogin() {
        String email = mEmailView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        mEmailView.setError(null);
        mPasswordView.setError(null);

        if (email.length() == 0) {
            mEmailView.setError(getString(R.string.error_field_required));
            mEmailView.requestFocus();
        } else if (password.length() == 0) {
            mPasswordView.setError(getString(R.string.error_field_required));
            mPasswordView.requestFocus();
        } else {
            new signIn().execute(email, password);
        }
    }

    class signIn extends AsyncTask<String, Void, ReturnObject> {
        @Override
        protected ReturnObject doInBackground(String... params) {
            ReturnObject returnObject = new ReturnObject();

            String error = Account.signIn(LoginActivity.this, params[0], params[1]);
            if (error.length() == 0) {
                // Fetches the token and the account's properties for the stored e-mail and the
                // typed password.
                JSONHttpClient client = new JSONHttpClient(LoginActivity.this, params[1]);
                error = client.getErrorString();
            }

            if (error.length() == 0) {
                returnObject.succeeded = true;
            } else {
                returnObject.errorMessage = error;
            }
            return returnObject;
        }

        @Override
        protected void onPostExecute(ReturnObject result) {
            if (result.succeeded) {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            } else {
                mMessageView.setText(result.errorMessage);
            }
        }
    }
}
