/*
 * Checks the input rules of the money screens and the requests they start, with no server behind
 * them. A `MoneyScreens` built without a login opens each fragment through `showModalFragment` and
 * types and taps through it. `sent()` then drains the services the app started and reads the
 * `OutputRequest` from each. The `Model` singleton is filled in before a screen is shown: phone
 * country code, financial phone and card info. Because `sent()` empties the queue, each call
 * returns only what was started since the previous call.
 */
package com.fenrolix.android.driverapp.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.payment.EnterSmsCodeFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.FinancialPhoneFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.PaymentCardsFragment;
import com.fenrolix.android.driverapp.activities.fragments.payment.RegisterWfpPaymentCardFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.AddToBalanceFragment;
import com.fenrolix.android.driverapp.activities.fragments.settings.CreateWithdrawalRequestFragment;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.model.MasterPassPrefs;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.PaymentAggregator;
import com.fenrolix.android.driverapp.model.PaymentAggregatorName;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.fenrolix.android.driverapp.model.PaymentCardInfo;
import com.fenrolix.android.driverapp.util.MasterPassHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules the money jobs rest on, read off the requests the screens start (no server: the
 * started requests are taken from the host before they would run).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyRulesTest {

    /**
     * Each test builds its own screens, so no activity carries over from one test to the next.
     */
    private MoneyScreens s;

    @Test
    public void phoneNumberAndSmsCodeChecks() {
        s = new MoneyScreens();
        Model.getInstance().setPhoneCountryCode("380");
        s.activity.showModalFragment(FinancialPhoneFragment.class);
        idle();
        // Drains the requests started while the app and the fragment came up, so the later
        // `get(0)` is the code request itself.
        sent();
        // Five malformed inputs: too short, with a leading 0, with spaces, with a letter, and
        // empty. Each must show the error and must not open the SMS code screen.
        for (String wrong : Arrays.asList("12345", "0501234567", "50 123 4567", "50123456x", "")) {
            s.type(R.id.et_phone, wrong);
            tap(R.id.bt_confirm_phone);
            // The input is passed as the assertion message, so a failure names the number that got
            // through.
            assertEquals(wrong, "Invalid phone number", s.text(com.google.android.material.R.id.textinput_error));
            assertFalse(s.top(EnterSmsCodeFragment.class));
        }
        s.type(R.id.et_phone, "501234567");
        tap(R.id.bt_confirm_phone);
        assertTrue(s.top(EnterSmsCodeFragment.class));
        OutputRequest codeRequest = sent().get(0);
        assertEquals("requestFinancialPhoneConfirmCode", codeRequest.getRequestType());
        // The "+" and the country code set above are put in front of the national number: "380" +
        // "501234567" gives "+380501234567".
        assertEquals("+380501234567", codeRequest.getParams().getFinancialPhone());

        // A three-digit code padded with spaces is refused, and the following check shows that
        // nothing was started for it.
        s.type(R.id.et_sms_code, " 123 ");
        tap(R.id.bt_confirm_sms_code);
        assertEquals("Invalid confirmation code", s.text(com.google.android.material.R.id.textinput_error));
        assertTrue(sent().isEmpty());
    }

    @Test
    public void amountAndCardMustBeGivenAndTheAmountGoesAsTyped() {
        s = new MoneyScreens();
        // The account gets one card per aggregator, with `WAY_FOR_PAY` as the current aggregator.
        cards(PaymentAggregatorName.WAY_FOR_PAY);
        Model.getInstance().setPhoneCountryCode("380");
        s.activity.showModalFragment(AddToBalanceFragment.class);
        idle();
        // Tapping with the amount still empty only shows a toast.
        tap(R.id.bt_add_to_balance);
        assertEquals("Enter the amount", ShadowToast.getTextOfLatestToast());
        s.type(R.id.et_balance_delta_value, "100.50");
        tap(R.id.bt_add_to_balance);
        // The top-up is confirmed in the latest dialog, and only then is the latest started
        // request read.
        ok();
        OutputRequest topUp = last(sent());
        assertEquals("addToBalance", topUp.getRequestType());
        // The amount goes out as the typed string "100.50", not as a reformatted number.
        assertEquals("100.50", topUp.getParams().getAmount());

        // Clearing the card list leaves the withdrawal screen with no card to select.
        Model.getInstance().getPaymentCardInfo().setPaymentCards(new ArrayList<>());
        s.activity.showModalFragment(CreateWithdrawalRequestFragment.class);
        idle();
        s.type(R.id.et_withdrawal_amount, "50");
        tap(R.id.bt_add_withdrawal_request);
        assertEquals("Select a payment card", ShadowToast.getTextOfLatestToast());
        // The toast alone answers the tap, and no request is started.
        assertTrue(sent().isEmpty());
    }

    @Test
    public void cardsGoToTheCurrentAggregatorAndCode90PaysThroughTheCardSdk() {
        s = new MoneyScreens();
        cards(PaymentAggregatorName.WAY_FOR_PAY);
        Model.getInstance().setFinancialPhone("+905321234567");
        // The helper is set up only when it is not already set up in this process.
        if (!MasterPassHelper.isInitialized()) MasterPassHelper.init(new MasterPassPrefs(), s.app);
        // With country code 90 the top-up asks for `getMasterPassToken` instead of `addToBalance`,
        // as the checks below show.
        Model.getInstance().setPhoneCountryCode("90");
        s.activity.showModalFragment(AddToBalanceFragment.class);
        idle();
        Spinner spinner = (Spinner) s.view(R.id.sp_payment_cards);
        assertEquals(1, spinner.getCount()); // the MasterPass card of another aggregator is left out
        s.type(R.id.et_balance_delta_value, "10");
        tap(R.id.bt_add_to_balance);
        ok();
        OutputRequest sdkToken = last(sent());
        assertEquals("getMasterPassToken", sdkToken.getRequestType());
        // The token is asked for with the `PURCHASE` action.
        assertEquals(MasterPassHelper.MasterPassAction.PURCHASE, sdkToken.getParams().getMasterPassAction());

        // Back closes the top-up screen before the cards screen is opened.
        s.activity.onBackPressed();
        s.activity.showModalFragment(PaymentCardsFragment.class);
        idle();
        tap(R.id.bt_register_card); // MasterPass is not the aggregator: the web flow
        assertTrue(s.top(RegisterWfpPaymentCardFragment.class));
        // No visible view with the id `et_card_name` is on the screen that opened.
        assertNull(s.view(R.id.et_card_name));
    }

    /** The account's card info: a WayForPay card and a MasterPass card, the given aggregator current. */
    private static void cards(PaymentAggregatorName current) {
        // The current aggregator is set by name alone, and its other fields are left unset.
        PaymentCardInfo info = new PaymentCardInfo();
        PaymentAggregator aggregator = new PaymentAggregator();
        aggregator.setName(current);
        info.setCurrentPaymentAggregator(aggregator);
        List<PaymentCard> cards = new ArrayList<>();
        // One card per `PaymentAggregatorName` value, each with a title built from its ordinal: a
        // constant at ordinal 1 gets "**** 1".
        for (PaymentAggregatorName name : PaymentAggregatorName.values()) {
            PaymentCard card = new PaymentCard();
            card.setPaymentAggregator(name);
            card.setName(name.name());
            card.setTitle("**** " + name.ordinal());
            card.setExternalId("id-" + name);
            cards.add(card);
        }
        info.setPaymentCards(cards);
        info.setPaymentGlobalPrefix("T");
        // Replaces the whole card info in the singleton, so whatever an earlier test left there is
        // gone.
        Model.getInstance().setPaymentCardInfo(info);
    }

    private void tap(int id) {
        // Runs the click, then drains the main looper so the work the click posted has run before
        // anything is asserted.
        s.view(id).performClick();
        idle();
    }

    /**
     * Casts the latest dialog to an androidx `AlertDialog`, so it fails if any other kind of
     * dialog is the latest.
     */
    private static void ok() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper up to now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests the screens started since the last call. */
    private List<OutputRequest> sent() {
        List<OutputRequest> requests = new ArrayList<>();
        // Each `getNextStartedService` call removes one intent, so the loop stops at `null` and
        // leaves the queue empty.
        for (Intent i; (i = shadowOf(s.app).getNextStartedService()) != null; ) {
            // Started services without a "request" extra are skipped.
            OutputRequest r = i.getParcelableExtra("request");
            if (r != null) requests.add(r);
        }
        return requests;
    }

    private static OutputRequest last(List<OutputRequest> requests) {
        // Throws `IndexOutOfBoundsException` on an empty list, so callers count on at least one
        // started request.
        return requests.get(requests.size() - 1);
    }
}
