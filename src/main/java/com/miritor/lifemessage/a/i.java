/*
 * Reuses a's live list for the announcements path, reading each child as a Post and putting its
 * title and body into the holder's views instead of mail counts.
 */
package com.miritor.lifemessage.a;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.e;
import com.miritor.lifemessage.b.Post;
import com.miritor.lifemessage.viewholder.MailCntViewHolder;

/** The community's announcements. */
public class i extends a {

    @Override
    e getQuery(e root) {
        return root.child("001/posts");
    }

    @Override
    void bind(MailCntViewHolder holder, DataSnapshot row) {
        Post post = row.getValue(Post.class);
        holder.titleView.setText(post.title);
        holder.bodyView.setText(post.body);
    }
}
