/*
 * Reads the saved building code and pass code, sends them with this device's token to the portal
 * over HTTP on a background thread, and turns the reply's first line into a short result message.
 * Back on the UI thread, it shows that message as a toast, starts the viewholder package's
 * MainActivity and finishes itself. Every outcome, success or failure, ends the same way.
 */
package com.miritor.lifemessage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Sends the device token to the portal, then opens the main screen again. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Android does not allow network I/O on the main thread, so the request runs on a plain
        // thread and only the UI work is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    // Building and pass code are URL-encoded and become empty strings if never
                    // saved. The token goes in unencoded. t is the current time in yyyyMMdd_HHmmss
                    // form, so requests made in different seconds get different URLs.
                    URL url = new URL("http://community-portal.example/firebase/client.php?noshow=y&building="
                            + URLEncoder.encode(sp.getString("build", ""), "UTF-8")
                            + "&pass=" + URLEncoder.encode(sp.getString("passcode", ""), "UTF-8")
                            + "&token=" + FirebaseInstanceId.a().d() + "&phone=1234567&email=abc@abc.com&software=android"
                            + "&t=" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
                    // Only the first line of the reply is read; its first comma-separated field
                    // decides the outcome.
                    String line = new BufferedReader(new InputStreamReader(url.openStream())).readLine();
                    // A reply of "O,name,..." gives "O" and so "Token sent."; "X", an empty line
                    // or any other first field gives "Pass code error.". An empty body makes
                    // readLine return null, which throws here and is caught below.
                    answer = line.split(",")[0].equals("O") ? "Token sent." : "Pass code error.";
                } catch (Exception e) {
                    // A bad URL, a refused connection, an I/O error or a null reply line all end
                    // up here.
                    answer = "Cannot connect to server.";
                }
                final String text = answer;
                // The toast and the activity start must run on the UI thread, and they use the
                // answer fixed above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
                        // The target has the same simple name as this class but is the viewholder
                        // package's MainActivity. finish() keeps this screen from being returned
                        // to with Back.
                        startActivity(new Intent(MainActivity.this,
                                com.miritor.lifemessage.viewholder.MainActivity.class));
                        finish();
                    }
                });
            }
        }).start();
    }
}
