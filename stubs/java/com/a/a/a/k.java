/* Stand-in for the analytics kit's content view event (ContentViewEvent), under its renamed names. */
package com.a.a.a;

public class k extends AnswersEvent {

    public k() {
        super("contentView");
    }

    /** putContentName */
    public k b(String contentName) {
        put("contentName", contentName);
        return this;
    }

    /** putContentType */
    public k c(String contentType) {
        put("contentType", contentType);
        return this;
    }

    /** putContentId */
    public k a(String contentId) {
        put("contentId", contentId);
        return this;
    }

    /** putCustomAttribute */
    public k a(String key, String value) {
        put(key, value);
        return this;
    }
}
