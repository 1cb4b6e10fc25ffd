/*
 * Groups a Shutter, nullable fstop and ev Doubles, and an iso int.
 */
package com.quarivel.lightmeter.model;

public class Exposure{
    Shutter s;
    Double fstop;
    Double ev;

    int iso;
}
