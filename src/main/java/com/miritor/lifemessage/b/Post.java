/*
 * Announcement record with a title and body, written by NewPostActivity and read row by row in i.
 */
package com.miritor.lifemessage.b;

import com.google.firebase.database.l;

@l
public class Post {

    public String title;
    public String body;

    public Post(String title, String body) {
        this.title = title;
        this.body = body;
    }

}
