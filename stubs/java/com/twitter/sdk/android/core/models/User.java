// Stand-in for Twitter Kit's models.User, written from the app's calls.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String name, email;

    public User(long id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public long getId() {
        return id;
    }
}
