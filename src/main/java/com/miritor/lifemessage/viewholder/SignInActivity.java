/*
 * Signs a resident in through FirebaseAuth with an email and password, which come either from the
 * form or from a verify step. Verify sends the building code, the pass code and a
 * FirebaseInstanceId token to a community portal server on a worker thread. The reply goes to the
 * handler, which fills the email and password fields, stores case details in shared preferences
 * and calls signIn. A successful sign-in writes a User under 001/users/<uid> and opens
 * MainActivity. The sign-in path then also saves the building code and pass code, so later
 * launches pre-fill them and MainActivity can build its title.
 */
package com.miritor.lifemessage.viewholder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.l;
import com.google.firebase.database.e;
import com.google.firebase.database.k;
import com.google.firebase.iid.FirebaseInstanceId;
import com.miritor.lifemessage.R;
import com.miritor.lifemessage.b.User;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SignInActivity";
    private e mDatabase;
    private FirebaseAuth mAuth;

    EditText mEmailField;
    EditText mPasswordField;
    EditText mbuildField;
    EditText mpasscodeField;
    private Button mSignInButton;
    private Button mSignUpButton;
    private Button mVerifyButton;

    /**
     * A Handler created without a Looper uses the thread that builds the activity, so the worker
     * in ButVerify reaches the UI only through these messages. Every message first hides the
     * progress dialog. 100 means the server accepted and the bundle carries the fields, 200 means
     * connection or reply failure, and 201 means the server rejected the pass code.
     */
    Handler handler = new Handler(){

        public void handleMessage(Message msg){
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what){
                case 100:
                    mEmailField.setText(msg.getData().getString("email"));
                    mPasswordField.setText(msg.getData().getString("password"));
                    // commit writes synchronously before signIn starts, so the case details stay
                    // stored even if the sign-in fails.
                    SharedPreferences.Editor editor = PreferenceManager
                            .getDefaultSharedPreferences(SignInActivity.this).edit();
                    editor.putString("casename", msg.getData().getString("casename"));
                    editor.putString("casetitle",msg.getData().getString("casetitle"));
                    editor.putString("caseaddress",msg.getData().getString("caseaddress"));
                    editor.commit();
                    // signIn validates the fields that were just filled and shows its own progress
                    // dialog again.
                    signIn();
                    break;
                case 200:
                    Toast.makeText(SignInActivity.this,
                            "Cannot connect to server.", Toast.LENGTH_SHORT).show();
                    break;
                case 201:
                    Toast.makeText(SignInActivity.this,
                            "Pass code error.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void ButVerify() {
        final String tk = FirebaseInstanceId.a().d();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url;
                    try {
                        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        //回傳 O,帳號,密碼,社區名,社區領取包         X
                        url = new URL("http://community-portal.example/firebase/client.php?noshow=y&building="+
                                      URLEncoder.encode(mbuildField.getText().toString(), "UTF-8")+
                                      "&pass="+URLEncoder.encode(mpasscodeField.getText().toString(), "UTF-8")+
                                      "&token="+tk+
                                      "&phone=1234567&email=abc@abc.com&software=android"+
                                      "&t="+date);
                        Log.d(TAG,"url="+url.getPath());
                        URLConnection urlc = url.openConnection();
                        InputStream inputStream = urlc.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        // Only the first line of the reply is read. An empty body gives null, and
                        // split then throws, which the inner catch reports as message 200.
                        String line = reader.readLine();
                        reader.close();
                        Log.d(TAG,">>>> "+(line != null ? line.split(",")[0] : null));
                        String[] xtmp = line.split(",");
                        // An accepted reply needs at least six comma-separated fields, and fewer
                        // make the indexing throw, which is reported as 200. A first field other
                        // than O or X sends no message at all.
                        if( xtmp.length > 0 && xtmp[0].equals("O") ) {
                            Message msgtmp = new  Message();
                            msgtmp.what = 100;
                            Bundle md = new Bundle();
                            md.putString("email", xtmp[1]);
                            md.putString("password", xtmp[2]);
                            md.putString("casename", xtmp[3]);
                            md.putString("casetitle", xtmp[4]);
                            md.putString("caseaddress", xtmp[5]);
                            msgtmp.setData(md);
                            handler.sendMessage(msgtmp);
                        }
                        else
                        if( xtmp.length > 0 && xtmp[0].equals("X") ) {
                            Message msgtmp = new  Message();
                            msgtmp.what = 201;
                            handler.sendMessage(msgtmp);
                        }
                    } catch (Exception e) {
                        Log.d(TAG,"Exception "+e.toString());
                        Message msgtmp = new  Message();
                        msgtmp.what = 200;
                        handler.sendMessage(msgtmp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Pre-fills the verify fields from the values SaveBuildPass stored. On the first run both are
     * empty strings.
     */
    private void GetBuildPass() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        mbuildField.setText(sp.getString("build",""));
        mpasscodeField.setText(sp.getString("passcode",""));
    }

    final void SaveBuildPass() {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(SignInActivity.this).edit();
        editor.putString("build", mbuildField.getText().toString());
        editor.putString("passcode", mpasscodeField.getText().toString());
        editor.commit();
    }

    /**
     * Runs after a successful sign-in or sign-up and also from onStart. Each call rewrites the
     * user's record and leaves this screen. usernameFromEmail needs a non-null email.
     */
    final void onAuthSuccess(l user) {
        String username = usernameFromEmail(user.getEmail());
        // Write new user
        writeNewUser(user.getUid(), username, user.getEmail());
        // Go to MainActivity
        startActivity(new Intent(SignInActivity.this, MainActivity.class));
        finish();
    }

    final void signIn() {
        Log.d(TAG, "signIn");
        if (!validateForm()) {
            return;
        }
        showProgressDialog();
        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();
        mAuth.a(email, password)
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    Log.d(TAG, "signIn:onComplete:" + task.isSuccessful());
                    hideProgressDialog();
                    // onAuthSuccess calls finish before SaveBuildPass runs. finish only schedules
                    // the activity's end, so the fields still hold their text and are saved.
                    // Sign-up does not save them.
                    if (task.isSuccessful()) {
                        onAuthSuccess(task.getResult().getUser());
                        //登入成功後儲存樓別與通行碼
                        SaveBuildPass();
                    } else {
                        Toast.makeText(SignInActivity.this, "Sign In Failed",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    private void signUp() {
        Log.d(TAG, "signUp");
        if (!validateForm()) {
            return;
        }
        showProgressDialog();
        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();
        mAuth.b(email, password)
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    Log.d(TAG, "createUser:onComplete:" + task.isSuccessful());
                    hideProgressDialog();
                    if (task.isSuccessful()) {
                        onAuthSuccess(task.getResult().getUser());
                    } else {
                        Toast.makeText(SignInActivity.this, "Sign Up Failed",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * Returns the part before the first @, upper-cased, so "name@host" gives "NAME". An email with
     * no @ is returned unchanged.
     */
    private String usernameFromEmail(String email) {
        if (email.contains("@")) {
            return email.split("@")[0].toUpperCase();
        } else {
            return email;
        }
    }

    /**
     * Checks both fields before returning, so both can show "Required" at once. A field that
     * passes has its old error cleared.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(mEmailField.getText().toString())) {
            mEmailField.setError("Required");
            result = false;
        } else {
            mEmailField.setError(null);
        }

        if (TextUtils.isEmpty(mPasswordField.getText().toString())) {
            mPasswordField.setError("Required");
            result = false;
        } else {
            mPasswordField.setError(null);
        }

        return result;
    }

    private void writeNewUser(String userId, String name, String email) {
        User user = new User(name, email);
        // setValue replaces the whole node at 001/users/<uid> on every call, so a repeated sign-in
        // overwrites it rather than adding a record.
        mDatabase.child("001/users").child(userId).setValue(user);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.button_sign_in) {
            signIn();
        } else if (i == R.id.button_sign_up) {
            signUp();
        } else if (i == R.id.button_verify) {
            showProgressDialog();
            ButVerify();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        mDatabase = k.a().b();
        mAuth = FirebaseAuth.b();


        // Views
        mEmailField = findViewById(R.id.field_email);
        mPasswordField = findViewById(R.id.field_password);
        mbuildField = findViewById(R.id.field_build);
        mpasscodeField = findViewById(R.id.field_pass);
        mSignInButton = findViewById(R.id.button_sign_in);
        mSignUpButton = findViewById(R.id.button_sign_up);
        mVerifyButton = findViewById(R.id.button_verify);

        // Click listeners
        mSignInButton.setOnClickListener(this);
        mSignUpButton.setOnClickListener(this);
        mVerifyButton.setOnClickListener(this);
        GetBuildPass();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Check auth on Activity start
        if (mAuth.a() != null) {
            onAuthSuccess(mAuth.a());
        }
    }
}
