package nl.velrevio.velrevio;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Talks to the club's REST server. The constructor makes sure a valid token is stored, fetching a
 * new one and the account's properties when needed. Only signing in has the password for that; it
 * is sent for the token and never stored, so once the token runs out the user signs in again.
 * getErrorString is empty when the client is ready; otherwise it tells why, and isLoginRequired
 * tells whether the user has to sign in again.
 */
public class JSONHttpClient {

    private Context mContext;
    private String mErrorString = "";
    private boolean mLoginRequired = false;
    private String mPassword;

    public JSONHttpClient(Context context) {
        this(context, "");
    }

    public JSONHttpClient(Context context, String password) {
        mContext = context;
        mPassword = password;

        if (Account.LoginRequired(context)) {
            mLoginRequired = true;
            mErrorString = context.getString(R.string.login_required);
            return;
        }

        try {
            if (!Account.tokenIsValid(context)) {
                getToken();
            }
        } catch (IOException e) {
            mErrorString = String.valueOf(e.getMessage());
            return;
        }

        // Also refuses an account whose expiry date has passed, even with a fresh token.
        if (mErrorString.length() == 0 && !Account.tokenIsValid(context)) {
            mLoginRequired = true;
            mErrorString = context.getString(R.string.account_expired);
        }
    }

    public String getErrorString() {
        return mErrorString;
    }

    public boolean isLoginRequired() {
        return mLoginRequired;
    }

    /**
     * Asks a token for the stored e-mail and the given password, then the account's properties.
     * myToken.store must run before myTokenProperties.store, which reads the token's lifetime.
     */
    private void getToken() throws IOException {
        if (mPassword.length() == 0) {
            mErrorString = mContext.getString(R.string.login_required);
            mLoginRequired = true;
            return;
        }
        String form = "grant_type=password"
                + "&username=" + URLEncoder.encode(Account.getProperty(mContext, Account.MY_EMAIL), "UTF-8")
                + "&password=" + URLEncoder.encode(mPassword, "UTF-8");

        HttpURLConnection connection = open(ServiceUrl.TOKEN);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream os = connection.getOutputStream();
        os.write(form.getBytes("UTF-8"));
        os.close();

        Gson gson = new GsonBuilder().create();
        String response = read(connection);
        // The server refuses the credentials with 400 and a myErrorToken.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
            mErrorString = gson.fromJson(mErrorString, myErrorToken.class).error_description;
            mLoginRequired = true;
            return;
        }
        if (mErrorString.length() > 0) {
            return;
        }

        myToken token = gson.fromJson(response, myToken.class);
        if (!token.validate(mContext)) {
            mErrorString = token.getInvalidReason();
            mLoginRequired = true;
            return;
        }
        token.store(mContext);

        String properties = Get(ServiceUrl.GETTOKEPROPERTIES, null);
        if (properties.length() > 0) {
            gson.fromJson(properties, myTokenProperties.class).store(mContext);
        }
    }

    /**
     * Sends a GET with the parameters in the query. Returns the body of a successful answer;
     * otherwise "" with the answer's text, or the failure's message, as the error string.
     */
    public String Get(String url, Map<String, Object> params) {
        mErrorString = "";
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    query.append(query.length() == 0 ? "?" : "&");
                    query.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    query.append("=");
                    query.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
                }
            }
            HttpURLConnection connection = open(url + query);
            connection.setRequestProperty("Authorization", "Bearer " + Account.getProperty(mContext, Account.MY_TOKEN));
            return read(connection);
        } catch (IOException e) {
            mErrorString = String.valueOf(e.getMessage());
            return "";
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new EasyX509TrustManager((KeyStore) null)}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }
        return connection;
    }

    /**
     * Returns the body of a 2xx answer. Any other answer gives "" and its text as the error string.
     */
    private String read(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        boolean ok = code >= 200 && code < 300;
        InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        String text = body.toString("UTF-8");
        if (ok) {
            return text;
        }
        mErrorString = (text.length() > 0) ? text : connection.getResponseMessage();
        return "";
    }
}
