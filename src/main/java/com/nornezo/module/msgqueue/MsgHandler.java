/*
 * Callback for queued messages; returning true stops delivery to the remaining handlers.
 */
package com.nornezo.module.msgqueue;

public interface MsgHandler {
    boolean handleMsg(int id, int request, String strdata, Object data);
}
