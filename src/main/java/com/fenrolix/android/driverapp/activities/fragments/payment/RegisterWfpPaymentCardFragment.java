/*
 * Starts WayForPay card registration from a single button. It shows an optional hint taken from
 * the model's payment card info. On click, it shows a progress dialog and requests registration
 * data from the server. It then opens the returned payment URL with an ACTION_VIEW intent and
 * closes itself. PaymentCardsFragment sets forceReload before opening this screen, so the card
 * list is fetched again on return.
 */
package com.fenrolix.android.driverapp.activities.fragments.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.dialogfragments.ProgressDialogFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.AppCompatModalFragment;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.WfpPaymentData;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import org.apache.commons.lang3.StringUtils;

public class RegisterWfpPaymentCardFragment extends AppCompatModalFragment {

    private static final String LOG_TAG = "RegisterWfpCardFragment";
    /**
     * Owned by this fragment rather than the fragment helper, and cleared in onDestroyView. A
     * response arriving after the view is gone is dropped instead of touching a dead view.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.register_wfp_payment_card, container, false);
        setHasOptionsMenu(true);

        final String registerCardHint = Model.getInstance().getPaymentCardInfo().getRegisterCardHint();
        // The hint text is replaced only when the model has a non-empty hint. Otherwise the
        // layout's own text remains.
        if (!StringUtils.isEmpty(registerCardHint)) {
            TextView registerCardHintText = rootView.findViewById(R.id.tv_register_wfp_card_hint);
            registerCardHintText.setText(registerCardHint);
        }
        Button registerCardButton = rootView.findViewById(R.id.bt_register_wfp_card);
        registerCardButton.setOnClickListener(view -> {
            // Each click shows its own dialog, and the callbacks capture that dialog to dismiss
            // it.
            final ProgressDialogFragment progressDialog = DialogHelper.showProgressDialog(
                    getActivity().getSupportFragmentManager()
            );
            compositeDisposable.add(ActionHelper.requestRegisterWfpCardRx((FragmentHolder) getActivity()).subscribeWith(
                    new DisposableSingleObserver<WfpPaymentData>() {
                        @Override
                        public void onSuccess(WfpPaymentData wfpPaymentData) {
                            progressDialog.dismiss();
                            // The URL is handed to whatever app handles ACTION_VIEW, and
                            // registration continues outside the app.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wfpPaymentData.getPaymentUrl()));
                            startActivity(browserIntent);
                            // Closed right after launching the viewer, so on return the user is
                            // back on the card list.
                            finishFragment();
                        }

                        @Override
                        public void onError(Throwable e) {
                            progressDialog.dismiss();
                            ErrorProcessingHelper.getInstance().processError(e, ErrorProcessingHelper.UserVisibility.BRIEF,
                                    LOG_TAG, false);
                        }
                    }
            ));
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        compositeDisposable.clear();
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return getString(R.string.register_wfp_card_fragment_title);
    }
}
