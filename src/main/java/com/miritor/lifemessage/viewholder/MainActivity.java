/*
 * Shows two fragment pages in a ViewPager with tabs whose titles mean community notices and
 * mail/packages, and picks the first page from the "starttab" extra. Sends the user to
 * SignInActivity when no one is signed in. Builds the title from the "build" preference that
 * SignInActivity saves. The menu either signs out or opens com.miritor.lifemessage.MainActivity,
 * finishing this activity in both cases.
 */
package com.miritor.lifemessage.viewholder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.miritor.lifemessage.R;
import com.miritor.lifemessage.a.a;
import com.miritor.lifemessage.a.i;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";
    private ViewPager mViewPager;
    private FragmentPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            // The fragments are created once with the adapter, so getItem always returns the same
            // instances; this array and mFragmentNames share positions and must keep the same
            // length and order.
            private final Fragment[] mFragments = new Fragment[] {
                    new i(),
                    new a(),
            };
            private final String[] mFragmentNames = new String[] {
                    "社區公告",
                    "郵件包裹",
            };

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public int getCount() {
                return mFragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mFragmentNames[position];
            }
        };
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        findViewById(R.id.fab_new_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchNewPost();
            }
        });

        // A starttab extra of 1 selects index 1. No extras, a missing key (which defaults to 0) or
        // any other value selects index 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int tabNum = extras.getInt("starttab",0);
            if( tabNum == 1)
              mViewPager.setCurrentItem(1);
            else
              mViewPager.setCurrentItem(0);
        }
        else
            mViewPager.setCurrentItem(0);

        // The button is hidden right after its listener is set, so it starts out of view.
        findViewById(R.id.fab_new_post).setVisibility(View.GONE);

        Log.d("xxxxx","current user="+ FirebaseAuth.b().a());
        // When FirebaseAuth.b().a() is null, the sign-in screen is started and this activity
        // finishes. There is no return, so the title code below still runs.
        if (FirebaseAuth.b().a() == null) {
           startActivity(new Intent(this, SignInActivity.class));
           finish();
        }

        //顯示樓別與門牌
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The code is read as one building character, two floor characters and two unit
        // characters: "A0305" gives "A棟03樓 - 05". Any value shorter than five characters,
        // including the empty default, gets the generic title.
        String bpsn = sp.getString("build","");
        if( bpsn.length() < 5)
            setTitle("生活資訊");
        else
            setTitle(bpsn.substring(0,1) + "棟"+ bpsn.substring(1,3)+"樓 - "+bpsn.substring(3,5));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items finish this activity and return true. Any other item goes to the
        // superclass.
        int i = item.getItemId();
        if (i == R.id.action_logout) {
            FirebaseAuth.b().signOut();
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }
        else if (i == R.id.action_sendtoken) {
            startActivity(new Intent(this, com.miritor.lifemessage.MainActivity.class));
            finish();
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void launchNewPost() {
        startActivity(new Intent(this, NewPostActivity.class));
    }

}
