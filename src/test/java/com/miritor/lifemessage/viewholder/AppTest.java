/*
 * Robolectric tests covering sign-in, sign-up, the portal check, the main screen's title and tabs,
 * the mail and announcement lists, logout and sending the token. They run against in-memory auth
 * and database classes and a local HTTP portal. click fills and submits the sign-in screen, and
 * open saves preferences, signs in and builds MainActivity on a chosen tab. await polls while
 * idling the main looper, so work posted by background threads, such as toasts and activity
 * starts, gets to run before the assertions.
 */
package com.miritor.lifemessage.viewholder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.e;
import com.google.firebase.database.k;
import com.google.firebase.iid.FirebaseInstanceId;
import com.miritor.lifemessage.R;
import com.miritor.lifemessage.b.MailCountData;
import com.miritor.lifemessage.b.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final FirebaseAuth auth = FirebaseAuth.b();
    private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static void await(BooleanSupplier done) {
        // Tries at most 500 times with 10 ms between tries, about five seconds in all. It returns
        // quietly on timeout and leaves the failure to the assertion that follows.
        for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
            LockSupport.parkNanos(10_000_000);
            shadowOf(getMainLooper()).idle();
        }
    }

    /**
     * Resets after reading, so the next call waits for a new toast instead of returning the old
     * one.
     */
    private static String toast() {
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /**
     * peek waits without consuming; getNext then consumes the start, so a later call on the same
     * activity cannot see it again.
     */
    private static String started(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Points the portal's address at a free local port, where its stand-in runs or not. */
    private static void portal(boolean running) throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
        // When running is false, nothing listens on the new port, so the connection is refused and
        // the app reports that it cannot connect.
        if (running) {
            PortalServer.start(Integer.getInteger("http.proxyPort"), "stubs/households.csv");
        }
    }

    private SignInActivity click(String email, String password, String pass, int button) {
        // Signing out first keeps SignInActivity from going straight on to the main screen, as it
        // does for a signed-in user.
        auth.signOut();
        SignInActivity activity = Robolectric.setupActivity(SignInActivity.class);
        activity.mbuildField.setText("A0301");
        activity.mpasscodeField.setText(pass);
        activity.mEmailField.setText(email);
        activity.mPasswordField.setText(password);
        activity.findViewById(button).performClick();
        // Runs the work the click posted to the main thread.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private String user() {
        User[] user = new User[1];
        // e.addValueEventListener calls the listener before it returns, so user[0] is already set
        // when it is read on the next line.
        k.a().b().child("001/users").child(auth.a().getUid()).addValueEventListener(s -> user[0] = s.getValue(User.class));
        return user[0].username;
    }

    private MainActivity open(String build, int tab) {
        // commit() writes synchronously, so the activity built below reads these values.
        sp.edit().putString("build", build).putString("passcode", "4821").commit();
        // If the account already exists, this returns a failed task instead of throwing, so the
        // sign-in on the next line works on every call.
        auth.b("home@mail", "secret1");
        auth.a("home@mail", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("starttab", tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String texts(View view) {
        // Collects the text of every TextView depth first, one per line, so an assertion can match
        // consecutive rows in order.
        String all = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int n = 0; view instanceof ViewGroup && n < ((ViewGroup) view).getChildCount(); n++) {
            all += texts(((ViewGroup) view).getChildAt(n));
        }
        return all;
    }

    private static String shown(Activity activity) {
        shadowOf(getMainLooper()).idle();
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void signInNeedsFieldsAndPasswordThenWritesUser() {
        auth.b("resident@mail", "secret1");
        SignInActivity empty = click("", "", "4821", R.id.button_sign_in);
        // An empty email gives a field error and no toast, so the failure message below comes only
        // from a real wrong password.
        assertEquals("Required", empty.mEmailField.getError());
        assertEquals(0, ShadowToast.shownToastCount());
        click("resident@mail", "wrong", "4821", R.id.button_sign_in);
        assertEquals("Sign In Failed", toast());
        SignInActivity activity = click("resident@mail", "secret1", "4821", R.id.button_sign_in);
        // The stored username is the upper-cased part of the email before the at sign:
        // resident@mail gives RESIDENT.
        assertEquals("RESIDENT", user());
        assertEquals("A0301 4821", sp.getString("build", null) + " " + sp.getString("passcode", null));
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void signUpWritesUserButNotTwice() {
        SignInActivity activity = click("newcomer@mail", "secret1", "4821", R.id.button_sign_up);
        assertEquals("NEWCOMER", user());
        assertEquals(MainActivity.class.getName(), started(activity));
        // The second sign-up with the same email fails, because the account was created by the
        // first one.
        click("newcomer@mail", "secret1", "4821", R.id.button_sign_up);
        assertEquals("Sign Up Failed", toast());
    }

    @Test
    public void signedInUserGoesOnToMain() {
        auth.b("back@mail", "secret1");
        assertEquals(MainActivity.class.getName(), started(Robolectric.setupActivity(SignInActivity.class)));
    }

    @Test
    public void verifyTellsWrongPassCodeThenSignsInThenTellsNoServer() throws Exception {
        portal(true);
        auth.b("a0301@lifemessage.example", "a0301pw");
        // Pass code 0000 matches no household line for A0301, so the portal answers X and the app
        // reports a pass code error.
        click("", "", "0000", R.id.button_verify);
        assertEquals("Pass code error.", toast());
        // With 4821 the reply carries the household's email and case fields, which must be saved
        // and used to sign in to the account created above.
        SignInActivity activity = click("", "", "4821", R.id.button_verify);
        assertEquals(MainActivity.class.getName(), started(activity));
        assertEquals("a0301@lifemessage.example", activity.mEmailField.getText().toString());
        assertEquals("Sunrise Garden|Parcel room B1|1 Garden Road", sp.getString("casename", null) + "|"
                + sp.getString("casetitle", null) + "|" + sp.getString("caseaddress", null));
        // This moves the proxy to a new port where nothing listens; the earlier server keeps
        // running on the old port but is no longer reached.
        portal(false);
        click("", "", "4821", R.id.button_verify);
        assertEquals("Cannot connect to server.", toast());
    }

    @Test
    public void signedOutMainOpensSignIn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(SignInActivity.class.getName(), started(activity));
    }

    @Test
    public void titleFromSavedBuildingCodeTabsAndStartTab() {
        assertEquals("生活資訊", open("A1", 0).getTitle());
        MainActivity activity = open("A0301", 1);
        // The test expects A0301 to read as block A, floor 03, unit 01, and a two-character code
        // such as A1 to keep the default title.
        assertEquals("A棟03樓 - 01", activity.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("社區公告 郵件包裹", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        // The starttab extra picks the page the ViewPager opens on.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void mailTabShowsAndFollowsTheHouseholdsCounts() {
        e mail = k.a().b().child("001/mailcount/C0502");
        mail.child("1").setValue(new MailCountData(0, 0, "2026-12-01 09:00", "guard"));
        mail.child("2").setValue(new MailCountData(0, 6, "2026-12-02 09:00", "guard"));
        MainActivity activity = open("C0502", 1);
        assertTrue(shown(activity).contains(
                "2026-12-01 09:00\n您信件或包裹已經全部領取。\n2026-12-02 09:00\n您有 +5 個信件或包裹。\n"));
        // Writing below the fragment's path, 001/mailcount/C0502, triggers its listener, so the
        // new row appears without reopening the screen.
        mail.child("3").setValue(new MailCountData(0, 2, "2026-12-03 09:00", "guard"));
        assertTrue(shown(activity).contains("2026-12-03 09:00\n您有 2 個信件或包裹。\n"));
    }

    @Test
    public void newPostIsShownInAnnouncementsButNotWithoutTitle() {
        NewPostActivity post = Robolectric.setupActivity(NewPostActivity.class);
        post.mBodyField.setText("Friday morning.");
        post.findViewById(R.id.button_submit).performClick();
        // The body alone is not enough: the title error is set and the activity stays open.
        assertEquals("Required", post.mTitleField.getError());
        assertFalse(post.isFinishing());
        post.mTitleField.setText("Lift check");
        post.findViewById(R.id.button_submit).performClick();
        assertTrue(post.isFinishing());
        // The post written above is still in the shared in-memory database, so the announcements
        // tab of a fresh main screen lists it.
        assertTrue(shown(open("A0301", 0)).contains("Lift check\nFriday morning.\n"));
    }

    @Test
    public void logoutSignsOutAndOpensSignIn() {
        MainActivity activity = open("A0301", 0);
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // After logout there is no current user.
        assertNull(auth.a());
        assertEquals(SignInActivity.class.getName(), started(activity));
    }

    @Test
    public void sendTokenReachesPortalAndReturnsToMain() throws Exception {
        portal(true);
        MainActivity main = open("A0301", 0);
        shadowOf(main).clickMenuItem(R.id.action_sendtoken);
        // Robolectric only records this start, so the next line sets the token-sending activity up
        // by hand.
        assertEquals(com.miritor.lifemessage.MainActivity.class.getName(), started(main));
        Activity send = Robolectric.setupActivity(com.miritor.lifemessage.MainActivity.class);
        assertEquals(MainActivity.class.getName(), started(send));
        assertEquals("Token sent.", toast());
        // The portal's log shows the saved building code and the exact token the activity sent.
        assertTrue(PortalServer.log.contains("building=A0301 token=" + FirebaseInstanceId.a().d()));
    }
}
