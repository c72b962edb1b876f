package com.talvevik.activity;

/**
 * The thread of a feedback written by the abhyasi / seeker; same screen as
 * {@link FeedbackHistory}, for the threads not written by the preceptor.
 */
public class AbhyashiFeedBackHistory extends FeedbackHistory {

    public AbhyashiFeedBackHistory() {
        isFromPreceptor = 0;
    }
}
