/*
 * Plain stand-in for the Play Games API's result callback, not the real service: a() receives
 * the result of a call once it is done.
 */
package com.google.android.gms.common.api;

public interface l {
    void a(k result);
}
