/* Stand-in for the analytics kit's rating event (RatingEvent). */
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent {

    public RatingEvent() {
        super("rating");
    }

    public RatingEvent putRating(int rating) {
        put("rating", rating);
        return this;
    }

    public RatingEvent putContentName(String contentName) {
        put("contentName", contentName);
        return this;
    }

    public RatingEvent putContentType(String contentType) {
        put("contentType", contentType);
        return this;
    }

    /**
     * Shares one map with predefined keys, unlike the real kit's separate sets.
     */
    public RatingEvent putCustomAttribute(String key, String value) {
        put(key, value);
        return this;
    }
}
