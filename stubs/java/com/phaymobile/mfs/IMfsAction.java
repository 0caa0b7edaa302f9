/*
 * Stand-in for the card payment SDK (MasterPass, com.phaymobile), which is not served from the
 * package registries: callbacks of an MfsRunner action.
 */
package com.phaymobile.mfs;

import com.phaymobile.common.MfsResponse;

public interface IMfsAction {

    void onShowTermsAndConditions();

    void onShowProgress();

    /**
     * The action ended; the response tells whether it succeeded.
     */
    void onCompleted(MfsResponse mfsResponse);

    void onMobileNoEntered(String mobileNo);

    void onCanceled();

    void onFragmentShown(MfsResponse mfsResponse);

    void onGetCardType(int cardType);

    void onGetFirst6Digits(String first6Digits);
}
