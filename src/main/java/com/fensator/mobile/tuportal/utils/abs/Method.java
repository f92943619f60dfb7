/*
 * Generic command shape: execute maps varargs parameters of type P to a result R.
 */
package com.fensator.mobile.tuportal.utils.abs;

public abstract class Method <P,R> {
    public abstract R execute(P ... params);
}
