/* Stand-in for the analytics kit's content view event (ContentViewEvent). */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent {

    public ContentViewEvent() {
        super("contentView");
    }

    public ContentViewEvent putContentName(String contentName) {
        put("contentName", contentName);
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        put("contentType", contentType);
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        put("contentId", contentId);
        return this;
    }

    /**
     * Shares one map with predefined keys, unlike the real kit's separate sets.
     */
    public ContentViewEvent putCustomAttribute(String key, String value) {
        put(key, value);
        return this;
    }
}
