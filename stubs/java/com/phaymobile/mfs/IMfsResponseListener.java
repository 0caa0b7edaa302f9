/*
 * Stand-in for the card payment SDK (MasterPass, com.phaymobile), which is not served from the
 * package registries: answer of a request without a screen (e.g. MfsRunner.GetCards).
 */
package com.phaymobile.mfs;

import com.phaymobile.common.MfsResponse;

public interface IMfsResponseListener {

    void onResponse(Object sender, MfsResponse response);
}
