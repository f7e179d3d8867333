// Stand-in for the maker's Metis statistics library (com.gardavio.metis.quality.model): no network; only the members this project calls.
package com.gardavio.metis.quality.model;

/** State of one ad request: when it was made (wall clock and elapsed-realtime ms) and filled. */
public class AdRequestStateMessage {
    private long requestAdTime;
    private long requestAdElapsedTime;
    private long filledAdTime;

    public AdRequestStateMessage() {}

    public long getRequestAdTime() {
        return requestAdTime;
    }

    public void setRequestAdTime(long requestAdTime) {
        this.requestAdTime = requestAdTime;
    }

    public long getRequestAdElapsedTime() {
        return requestAdElapsedTime;
    }

    public void setRequestAdElapsedTime(long requestAdElapsedTime) {
        this.requestAdElapsedTime = requestAdElapsedTime;
    }

    public long getFilledAdTime() {
        return filledAdTime;
    }

    public void setFilledAdTime(long filledAdTime) {
        this.filledAdTime = filledAdTime;
    }
}
