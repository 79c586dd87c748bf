/*
 * Plain stand-in for the Play Games API's result type (what a pending call delivers to its
 * callback), not the real service. It marks a result and has no members of its own.
 */
package com.google.android.gms.common.api;

public interface k {
}
