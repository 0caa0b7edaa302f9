/*
 * Language options: AUTO plus three fixed language constants.
 */
package com.fenrolix.android.driverapp.model.wayforpay;

public enum WfpLanguage {

    AUTO,

    RU,
    UA,
    EN

}
