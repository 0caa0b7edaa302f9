/*
 * Enumerates three settings, ALWAYS, NEVER and ASK, with no extra data.
 */
package com.fenrolix.android.driverapp.model;

public enum AlwaysNewerAskChoice {
    ALWAYS,
    NEVER,
    ASK
}
