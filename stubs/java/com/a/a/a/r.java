/* Stand-in for the analytics kit's rating event (RatingEvent), under its renamed names. */
package com.a.a.a;

public class r extends AnswersEvent {

    public r() {
        super("rating");
    }

    /** putRating */
    public r a(int rating) {
        put("rating", rating);
        return this;
    }

    /** putContentName */
    public r a(String contentName) {
        put("contentName", contentName);
        return this;
    }

    /** putContentType */
    public r b(String contentType) {
        put("contentType", contentType);
        return this;
    }

    /** putCustomAttribute */
    public r a(String key, String value) {
        put(key, value);
        return this;
    }
}
