/* Stand-in for the analytics kit's search event (SearchEvent), under its renamed names. */
package com.a.a.a;

public class u extends AnswersEvent {

    public u() {
        super("search");
    }

    /** putQuery */
    public u a(String query) {
        put("query", query);
        return this;
    }
}
