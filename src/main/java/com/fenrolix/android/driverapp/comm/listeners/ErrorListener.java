/*
 * Callback that receives an error description together with the exception behind it.
 */
package com.fenrolix.android.driverapp.comm.listeners;

public interface ErrorListener {

    void onError(String errorMessage, Exception e);

}
