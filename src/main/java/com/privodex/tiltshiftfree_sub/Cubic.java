/*
 * Cubic ease-out value: start at time 0, start + end at duration.
 */
package com.privodex.tiltshiftfree_sub;

public class Cubic {

    public static float easeOut(float time, float start, float end, float duration) {
    	return end * ((time = time / duration - 1) * time * time + 1) + start;
    }
}
