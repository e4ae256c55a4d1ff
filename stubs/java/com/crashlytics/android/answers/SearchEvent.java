/* Stand-in for the analytics kit's search event (SearchEvent). */
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent {

    public SearchEvent() {
        super("search");
    }

    public SearchEvent putQuery(String query) {
        put("query", query);
        return this;
    }
}
