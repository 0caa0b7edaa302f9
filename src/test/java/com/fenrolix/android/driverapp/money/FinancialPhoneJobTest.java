/*
 * Confirms a financial phone by SMS code after the top-up button asks for one, then opens it again
 * from settings and changes it. The stored preference, the Model's validation flag and its token
 * are checked after each step.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.payment.EnterSmsCodeFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.FinancialPhoneFragment;
import com.fenrolix.android.driverapp.host.StandIn;
import com.fenrolix.android.driverapp.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The financial phone, asked for by "add to balance", confirmed by SMS code, changed from settings. */
@RunWith(RobolectricTestRunner.class)
public class FinancialPhoneJobTest {

    /**
     * The rule's server records the confirm-code request the test waits for.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void phoneIsConfirmedBySmsCodeAndClearedOnChange() {
        MoneyScreens s = new MoneyScreens(standIn);
        Model model = Model.getInstance();
        s.click(R.id.bt_add_to_balance); // driver tab, no phone yet
        assertTrue(s.top(FinancialPhoneFragment.class));
        // The phone form opens with +380 as the default country code.
        assertEquals("+380", s.text(R.id.et_phone_county_code));

        s.type(R.id.et_phone, "501234567");
        s.click(R.id.bt_confirm_phone);
        assertTrue(s.top(EnterSmsCodeFragment.class));
        // The code is typed only after the server has been asked to send it.
        s.until(() -> standIn.server.requestNames().contains("requestFinancialPhoneConfirmCode"));
        s.type(R.id.et_sms_code, "1234");
        s.click(R.id.bt_confirm_sms_code);
        // Waits until the Model is validated and the code screen has closed.
        s.until(() -> model.isFinancialPhoneValidated() && !s.top(EnterSmsCodeFragment.class));
        assertFalse(s.top(FinancialPhoneFragment.class));
        // The stored phone is the country code plus the typed digits: "+380" + "501234567".
        assertEquals("+380501234567", pref(s));
        assertNotNull(model.getFinancialPhoneAuthorizedToken());

        s.tapPreference("SETTINGS_PREFS_FINANCIAL_PHONE");
        s.until(() -> s.top(FinancialPhoneFragment.class) && s.view(R.id.et_phone) != null);
        // A confirmed phone is shown read-only until it is changed.
        assertFalse(s.view(R.id.et_phone).isEnabled());
        s.click(R.id.bt_change_phone);
        // The change takes effect only once the dialog is confirmed.
        s.dialogOk();
        // Changing the phone removes the stored number and the validation, and brings back the
        // confirm button.
        assertNull(pref(s));
        assertFalse(model.isFinancialPhoneValidated());
        assertNotNull(s.view(R.id.bt_confirm_phone));
    }

    /**
     * Reads the stored phone from the default preferences, or null when none is stored.
     */
    private static String pref(MoneyScreens s) {
        return PreferenceManager.getDefaultSharedPreferences(s.app).getString("SETTINGS_PREFS_FINANCIAL_PHONE", null);
    }
}
