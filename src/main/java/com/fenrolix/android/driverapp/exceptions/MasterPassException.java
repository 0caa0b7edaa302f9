package com.fenrolix.android.driverapp.exceptions;

import com.fenrolix.android.driverapp.util.MasterPassHelper;

/**
 * A MasterPass operation failed with the given error. The message may be null.
 */
public class MasterPassException extends DriverAppException {

    private final MasterPassHelper.MasterPassError masterPassError;

    public MasterPassException(String message, MasterPassHelper.MasterPassError masterPassError) {
        super(message);
        this.masterPassError = masterPassError;
    }

    public MasterPassHelper.MasterPassError getMasterPassError() {
        return masterPassError;
    }
}
