/*
 * An Apache Commons Lang ToStringStyle that prints the short class name without an identity hash
 * code and leaves out any field whose value is null, name included.
 */
package com.fenrolix.android.driverapp.util;

import org.apache.commons.lang3.builder.ToStringStyle;

public class ToStringWithoutNullsStyle extends ToStringStyle {
    public ToStringWithoutNullsStyle() {
        super();
        setUseShortClassName(true);
        setUseIdentityHashCode(false);
    }

    @Override
    public void append(StringBuffer buffer, String fieldName, Object value, Boolean fullDetail) {
        if (value != null) {
            super.append(buffer, fieldName, value, fullDetail);
        }
    }
}
