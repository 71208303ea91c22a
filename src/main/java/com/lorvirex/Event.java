/*
 * Records one playback state and the millisecond time it began.
 */
package com.lorvirex;

public class Event {
    PlayState state;
    Long time;
    public Event(PlayState state, Long time) {
        this.state = state;
        this.time = time;
    }
    
}
