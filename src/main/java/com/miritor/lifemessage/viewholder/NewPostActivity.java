/*
 * Screen where a title and body are typed and then written as a Post under 001/posts, using the
 * current time as the key, after which the screen closes. onCreate must run before submitPost,
 * because it looks up the two fields.
 */
package com.miritor.lifemessage.viewholder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.k;
import com.miritor.lifemessage.R;
import com.miritor.lifemessage.b.Post;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewPostActivity extends BaseActivity {

    EditText mTitleField;
    EditText mBodyField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);

        mTitleField = findViewById(R.id.field_title);
        mBodyField = findViewById(R.id.field_body);
    }

    /** The submit button's onClick. */
    public void submitPost(View v) {
        String title = mTitleField.getText().toString();
        String body = mBodyField.getText().toString();
        // The title is checked first, so when both fields are empty only the title shows the
        // error. A missing field returns before anything is written or the screen is closed.
        if (TextUtils.isEmpty(title)) {
            mTitleField.setError("Required");
            return;
        }
        if (TextUtils.isEmpty(body)) {
            mBodyField.setError("Required");
            return;
        }
        // The key follows the yyyyMMdd_HHmmss pattern, so keys sort in time order as plain
        // strings. Two posts submitted in the same second get the same path.
        String key = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        k.a().b().child("001/posts").child(key).setValue(new Post(title, body));
        finish();
    }
}
