package com.calrera.ticker;

import com.calrera.models.Tick;

import java.util.ArrayList;

/**
 * Called with the ticks from each new WebSocket message.
 */
public interface OnTicks {
    /*
      Triggered when new messages are received from WebSocket connection
      @param ticks : new received list of ticks
     */
    void onTicks(ArrayList<Tick> ticks);
}
