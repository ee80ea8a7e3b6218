/*
 * Holds three message counters, cmsg, nmsg and tmsg, each starting at zero.
 */
package com.lorsaria.entities.home.v2;

public class IndexNewmsg {
    public static final String TAG = IndexNewmsg.class.getSimpleName();

    public long cmsg=0;
    public long nmsg=0;
    public long tmsg=0;
}
