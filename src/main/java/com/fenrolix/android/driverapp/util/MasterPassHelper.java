/*
 * Wraps the MasterPass mobile library (MfsRunner) in RxJava streams for registering, listing,
 * syncing, deleting and paying with cards. Each operation first asks the app server for a token
 * scoped to a MasterPassAction. It then passes that token, with the digits-only financial phone
 * from Model, to an MfsRunner call whose callback object completes or fails the stream. Card sync
 * chains three steps: a status check that stores a MasterPassStatus in Model, a card fetch when
 * that status allows it, and a server request that records the fetched list. The singleton must be
 * set up with init() before getInstance(), and Model holds the shared token, status and phone.
 */
package com.fenrolix.android.driverapp.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import cardtek.masterpass.attributes.MasterPassEditText;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.activities.fragments.common.FragmentHolder;
import com.fenrolix.android.driverapp.activities.dialogfragments.ProgressDialogFragment;
import com.fenrolix.android.driverapp.comm.model.OutputRequest;
import com.fenrolix.android.driverapp.exceptions.DriverAppException;
import com.fenrolix.android.driverapp.exceptions.MasterPassException;
import com.fenrolix.android.driverapp.model.MasterPassPrefs;
import com.fenrolix.android.driverapp.model.MasterPassToken;
import com.fenrolix.android.driverapp.model.Model;
import com.fenrolix.android.driverapp.model.PaymentAggregatorName;
import com.fenrolix.android.driverapp.model.PaymentCard;
import com.phaymobile.common.Card;
import com.phaymobile.common.MfsResponse;
import com.phaymobile.mastercard.android.MfsRunner;
import com.phaymobile.mastercard.db.Utils;
import com.phaymobile.mfs.IMfsAction;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton; init() builds the one instance and configures the library, and all card
 * operations go through its single MfsRunner.
 */
public class MasterPassHelper {

    private static final String LOG_TAG = "MasterPassHelper";

    /**
     * Stays null until init(); getInstance() and isInitialized() both test it.
     */
    private static MasterPassHelper instance;

    private final MfsRunner mfsRunner;

    /**
     * Throws IllegalStateException instead of returning null, so callers must run init() first or
     * check isInitialized().
     */
    public static MasterPassHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MasterPassHelper is not initialized. " +
                    "Method init() should be called first.");
        }
        return instance;
    }

    /**
     * May succeed only once: a second call throws even with different prefs, so the library
     * settings can't be replaced at runtime.
     */
    public static void init(MasterPassPrefs masterPassPrefs, Context context) {
        if (isInitialized()) {
            throw new IllegalStateException("MasterPassHelper already initialized");
        }
        instance = new MasterPassHelper(masterPassPrefs, context);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    private MasterPassHelper(MasterPassPrefs masterPassPrefs, Context context) {
        mfsRunner = new MfsRunner(context);
        initMfsLibrary(masterPassPrefs);
    }

    /**
     * Writes merchant, client, package and locale settings into the library's static Utils before
     * any request is made, and points the runner at the client app URL from the prefs; the country
     * code and language are fixed values, not prefs.
     */
    private void initMfsLibrary(MasterPassPrefs masterPassPrefs) {

        Utils.setMacroMerchantId(masterPassPrefs.getMacroMerchantId());
        Utils.setClientID(masterPassPrefs.getClientId());
        Utils.setCountryCode("380");
        Utils.setLanguage("eng");
        Utils.setPackageId(PackageHelper.getInstance().getSafeResourcePackageName());
        Utils.setDisableFragmentClear(true);

        mfsRunner.setUrl(masterPassPrefs.getClientAppUrl());
    }


    /**
     * Gets a REGISTER or REGISTER_USING_OTP token, then starts the library's own registration
     * screen; the Completable ends when RegisterCardMfsAction sees the result.
     * initViewFragmentAction runs on the UI thread once the library's fragment is shown.
     * fragmentHolder must also be a FragmentActivity, or the cast throws ClassCastException.
     */
    public Completable createRegisterCardCompletable(boolean registerUsingOtp,
                                                    FragmentHolder fragmentHolder, Runnable initViewFragmentAction) {

        MasterPassAction masterPassAction = registerUsingOtp ?
                MasterPassAction.REGISTER_USING_OTP : MasterPassAction.REGISTER;
        return createMasterPassTokenObservable(
                masterPassAction, fragmentHolder
        ).flatMapCompletable(token -> Completable.create(emitter -> {
            RegisterCardMfsAction mfsAction = new RegisterCardMfsAction(
                    emitter, fragmentHolder, initViewFragmentAction
            );
            mfsRunner.Register(
                    (FragmentActivity) fragmentHolder, token.getToken(), getCurrentPhoneNumber(), mfsAction, true
            );
        }));
    }

    /**
     * Fetches the account's cards and posts the whole list to the server in one syncPaymentCards
     * request; on success it emits each card separately. On a false result it fails with a
     * DriverAppException built from the server result. If the status check says there are no cards
     * to fetch, nothing is emitted and no server request is made. The server call times out after
     * 30 seconds, and its result is handled on the main thread.
     */
    public Observable<PaymentCard> createSyncCardsObservable(FragmentHolder fragmentHolder) {
        return createGetCardsObservable(fragmentHolder)
                .flatMap(paymentCardsList -> {
                    OutputRequest outputRequest = new OutputRequest("syncPaymentCards");
                    outputRequest.getParams().setPaymentCards(paymentCardsList);
                    outputRequest.getParams().setPaymentAggregator(PaymentAggregatorName.MASTER_PASS);
                    return ActivityCommunicationHelper.createServerRequestObservable(
                            outputRequest,
                            fragmentHolder.getContext(),
                            fragmentHolder.getSupportFragmentManager()
                    )
                            .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap(serverResult -> {
                                boolean success = serverResult.isSuccess();
                                if (success)
                                    return Observable.fromIterable(paymentCardsList);
                                else {
                                    final String msg = DataPopulator.populateErrorMessage("Error synchronizing payment cards", serverResult);
                                    return Observable.error(new DriverAppException(msg));
                                }

                            });
                });
    }

    /**
     * The condition reads as hasCardInClientProgram OR (linked AND not blocked AND has MasterPass
     * card), since && binds tighter than ||. For a status starting 011100 the linked branch holds
     * and cards are fetched; for 000000 the stream completes empty. A blocked account never gets
     * this far, because the status check fails the stream first.
     */
    private Observable<List<PaymentCard>> createGetCardsObservable(FragmentHolder fragmentHolder) {
        return createCheckStatusObservable(fragmentHolder)
                .flatMap(masterPassStatus -> {
                    if (masterPassStatus.hasCardInClientProgram ||
                            masterPassStatus.isMasterPassAccountLinked &&
                                    !masterPassStatus.isMasterPassAccountBlocked &&
                                    masterPassStatus.hasCardInMasterPassAccount) {
                        return createMasterPassTokenObservable(MasterPassAction.GET_CARDS, fragmentHolder)
                                .flatMap(token -> Observable.create(emitter -> {
                                    boolean isCloudService = true;
                                    // The callback emits one list and completes, or errors when
                                    // the library reports failure; it does not go through
                                    // AbstractMfsAction, so no progress dialog or mapped error
                                    // message is used here.
                                    mfsRunner.GetCards(getCurrentPhoneNumber(), token.getToken(), (sender, response) -> {
                                        if (!response.getResult()) {
                                            emitter.onError(new DriverAppException("Error getting payment cards"));
                                            return;
                                        }
                                        processCardsFetched(emitter, response.getCards(), fragmentHolder);
                                    }, isCloudService);
                                }));
                    } else {
                        return Observable.empty();
                    }

                });
    }

    /**
     * The library identifies the card by its name, which processCardsFetched copied from the
     * library's card name, not by the external id. The stream completes or fails through
     * DeleteCardMfsAction.
     */
    public Completable createDeleteCardCompletable(final PaymentCard cardToDelete, FragmentHolder fragmentHolder) {
        return createMasterPassTokenObservable(
                MasterPassAction.DELETE_CARD, fragmentHolder
        ).flatMapCompletable(token -> Completable.create(emitter -> {
            DeleteCardMfsAction mfsAction = new DeleteCardMfsAction(emitter, fragmentHolder);
            String cardId = cardToDelete.getName();
            mfsRunner.DeleteCard(null, token.getToken(), cardId, getCurrentPhoneNumber(), mfsAction, true);
        }));
    }

    /**
     * Registers a card from the data entered in the form. The card number stays in the library's
     * own field; the terms have to be accepted in the checkbox.
     */
    public Completable registerCard(String cardName, MasterPassEditText cardNumberView,
                                    Integer expMonth, Integer expYear, CheckBox termsCheckbox,
                                    boolean forceOtpValidation, FragmentHolder fragmentHolder) {
        MasterPassAction masterPassAction = forceOtpValidation ?
                MasterPassAction.REGISTER_USING_OTP : MasterPassAction.REGISTER;
        return createMasterPassTokenObservable(
                masterPassAction, fragmentHolder
        ).flatMapCompletable(token -> Completable.create(emitter -> {
            // The form is the app's own, so there is no library view to fill.
            RegisterCardMfsAction mfsAction = new RegisterCardMfsAction(emitter, fragmentHolder, () -> { });
            // Unlike createRegisterCardCompletable, the card data comes from the caller's form;
            // the terms flag is read from the checkbox once, when the token arrives, not when
            // registerCard is called.
            mfsRunner.Register(
                    (FragmentActivity) fragmentHolder, token.getToken(), getCurrentPhoneNumber(),
                    cardName, cardNumberView, expMonth, expYear, termsCheckbox.isChecked(), mfsAction, true
            );
        }));
    }

    /**
     * Fetches the cards of the MasterPass account, hands them to the server and emits the account
     * status that the check stored in Model.
     */
    public Single<MasterPassStatus> syncCards(FragmentHolder fragmentHolder) {
        // An empty sync still reaches map, because toList emits an empty list, so the status is
        // read whenever the chain succeeds. The check step earlier in this same chain wrote it to
        // Model, and the chain fails if it has since been cleared there, as changePhoneNumber
        // does.
        return createSyncCardsObservable(fragmentHolder)
                .toList()
                .map(syncedCards -> {
                    MasterPassStatus masterPassStatus = Model.getInstance().getMasterPassStatus();
                    if (masterPassStatus == null) {
                        throw new DriverAppException("MasterPass status is unknown");
                    }
                    return masterPassStatus;
                });
    }

    public Completable deleteCard(PaymentCard cardToDelete, FragmentHolder fragmentHolder) {
        return createDeleteCardCompletable(cardToDelete, fragmentHolder);
    }

    /**
     * Pays the amount with the card through the library, then commits the payment (the library's
     * checkout token) to the server, which adds it to the balance.
     */
    public Completable makeOrderPayment(String orderNumber, String amount, PaymentCard paymentCard,
                                        FragmentHolder fragmentHolder) {
        // Three stages: a PURCHASE token from the server, the library purchase that emits one
        // checkout token, and the commit request built from amount, card and that token.
        // ignoreElements turns the committed result into a Completable, so callers see only
        // success or the first error from any stage.
        return createMasterPassTokenObservable(
                MasterPassAction.PURCHASE, fragmentHolder
        ).flatMap(token -> Observable.<String>create(emitter -> {
            PurchaseMfsAction mfsAction = new PurchaseMfsAction(emitter, fragmentHolder);
            // As for deletion, the library knows the card by its name.
            mfsRunner.Purchase(
                    (FragmentActivity) fragmentHolder, token.getToken(), getCurrentPhoneNumber(),
                    paymentCard.getName(), orderNumber, amount, mfsAction, true
            );
        })).flatMapSingle(checkout -> ActionHelper.requestCommitMasterPassPaymentRx(
                amount, paymentCard, checkout, fragmentHolder
        )).ignoreElements();
    }

    /**
     * Every library call takes the financial phone from Model, so the new phone is put there. The
     * account status found for the previous phone no longer holds and is dropped.
     */
    public void changePhoneNumber(String phoneNumber) {
        Model model = Model.getInstance();
        model.setFinancialPhone(phoneNumber);
        // Anything reading the status from Model gets null until the next status check stores a
        // new one.
        model.setMasterPassStatus(null);
    }

    /**
     * Maps each library Card into a MASTER_PASS PaymentCard: card id becomes externalId, card name
     * becomes name (used later to delete or pay), and card number becomes title. A null list from
     * the library is emitted as an empty list, and exactly one list is emitted before completion.
     */
    private void processCardsFetched(ObservableEmitter<List<PaymentCard>> observableEmitter,
                                     List<Card> masterPassCards, FragmentHolder fragmentHolder) {
        List<PaymentCard> paymentCardsList = new ArrayList<>();
        if (masterPassCards != null) {
            for (Card card : masterPassCards) {
                PaymentCard paymentCard = new PaymentCard();
                paymentCard.setPaymentAggregator(PaymentAggregatorName.MASTER_PASS);
                paymentCard.setExternalId(card.getCardId());
                paymentCard.setName(card.getCardName());
                paymentCard.setTitle(card.getCardNo());
                paymentCardsList.add(paymentCard);
            }
        }

        observableEmitter.onNext(paymentCardsList);
        observableEmitter.onComplete();
    }

    /**
     * Gets a CHECK_STATUS token and asks the library about the end user for the current phone;
     * CheckStatusCardMfsAction parses the reply, stores it in Model and emits it once.
     */
    private Observable<MasterPassStatus> createCheckStatusObservable(FragmentHolder fragmentHolder) {
        return createMasterPassTokenObservable(MasterPassAction.CHECK_STATUS, fragmentHolder)
                .flatMap(token -> Observable.create(emitter -> {
                    CheckStatusCardMfsAction mfsAction = new CheckStatusCardMfsAction(emitter, fragmentHolder);
                    mfsRunner.CheckMasterPassEndUser((FragmentActivity) fragmentHolder, token.getToken(),
                            getCurrentPhoneNumber(), mfsAction, true
                    );
                }));
    }


    /**
     * The cached token is cleared when this observable is built, not when it is subscribed, so a
     * token left over from an earlier operation is not taken for this one. Success needs both a
     * successful result and a non-null token in Model; otherwise the stream fails with a
     * DriverAppException. The 30-second timeout runs on the computation scheduler, and observeOn
     * moves the token to the main thread, where the library calls chained after it run.
     */
    private Observable<MasterPassToken> createMasterPassTokenObservable(MasterPassAction masterPassAction,
                                                                        FragmentHolder fragmentHolder) {
        Context context = fragmentHolder.getContext();
        Model.getInstance().setMasterPassToken(null);
        OutputRequest outputRequest = new OutputRequest("getMasterPassToken");
        outputRequest.getParams().setMasterPassAction(masterPassAction);
        outputRequest.getParams().setAndroidDeviceInfo(DeviceInfoHelper.getDeviceInfoAsBean());
        return ActivityCommunicationHelper.createServerRequestObservable(
                outputRequest, context, fragmentHolder.getSupportFragmentManager()
        )
                .timeout(30, TimeUnit.SECONDS, Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(result -> {
                    MasterPassToken token = Model.getInstance().getMasterPassToken();
                    if (result.isSuccess() && token != null) {
                        return Observable.just(token);
                    } else {
                        final String msg = DataPopulator.populateErrorMessage("Error getting token", result);
                        return Observable.error(new DriverAppException(msg));
                    }
                });
    }


    /**
     * Reduces the financial phone in Model to its digits. Every library call uses this form, so a
     * phone set through changePhoneNumber takes effect on the next call.
     */
    private String getCurrentPhoneNumber() {
        String phoneNumber = Model.getInstance().getFinancialPhone();
        return PhoneUtil.getInstance().getDigitsOnlyPhoneNumber(phoneNumber);
    }


    /**
     * Decodes the first six characters of the library's card-status string as flags; a position is
     * true only when it holds '1', so any other character counts as false.
     */
    public static class MasterPassStatus {

        public static final int STATUS_LENGTH = 16;
        public static final int STATUS_SIGNIFICANT_LENGTH = 6;


        /**
         * Kept as received, including any characters past the sixth, and printed by toString.
         */
        public final String rawStatus;
        public final boolean hasCardInClientProgram;
        public final boolean hasMasterPassAccount;
        public final boolean hasCardInMasterPassAccount;
        public final boolean isMasterPassAccountLinked;
        public final boolean isMasterPassAccountBlocked;
        public final boolean hasPhoneNumberChangedByOtherMerchant;


        /**
         * Throws IllegalArgumentException for fewer than six characters, and a null string fails
         * on length(). Example: "1010010000000000" gives hasCardInClientProgram,
         * hasCardInMasterPassAccount and hasPhoneNumberChangedByOtherMerchant true, and the other
         * three false.
         */
        public MasterPassStatus(String rawStatus) {
            if (rawStatus.length() < STATUS_SIGNIFICANT_LENGTH)
                throw new IllegalArgumentException("Invalid status format: " + rawStatus);

            this.rawStatus = rawStatus;

            if (rawStatus.length() != STATUS_LENGTH) {
                // characters beyond the significant part are ignored
            }

            hasCardInClientProgram = rawStatus.charAt(0) == '1';
            hasMasterPassAccount = rawStatus.charAt(1) == '1';
            hasCardInMasterPassAccount = rawStatus.charAt(2) == '1';
            isMasterPassAccountLinked = rawStatus.charAt(3) == '1';
            isMasterPassAccountBlocked = rawStatus.charAt(4) == '1';
            hasPhoneNumberChangedByOtherMerchant = rawStatus.charAt(5) == '1';
        }

        @Override
        public String toString() {
            return "MasterPassStatus{" +
                    "rawStatus=" + rawStatus +
                    ", hasCardInClientProgram=" + hasCardInClientProgram +
                    ", hasMasterPassAccount=" + hasMasterPassAccount +
                    ", hasCardInMasterPassAccount=" + hasCardInMasterPassAccount +
                    ", isMasterPassAccountLinked=" + isMasterPassAccountLinked +
                    ", isMasterPassAccountBlocked=" + isMasterPassAccountBlocked +
                    ", hasPhoneNumberChangedByOtherMerchant=" + hasPhoneNumberChangedByOtherMerchant +
                    '}';
        }
    }


    /**
     * Lets AbstractMfsAction fail either an Observable or a Completable stream through one field;
     * each constructor sets exactly one emitter and leaves the other null.
     */
    private static class EmitterHolder {
        private final ObservableEmitter observableEmitter;
        private final CompletableEmitter completableEmitter;

        EmitterHolder(ObservableEmitter observableEmitter) {
            this.observableEmitter = observableEmitter;
            this.completableEmitter = null;
        }

        EmitterHolder(CompletableEmitter completableEmitter) {
            this.observableEmitter = null;
            this.completableEmitter = completableEmitter;
        }

        /**
         * Routes the error to whichever emitter was set; if both are null it does nothing.
         */
        void onError(Throwable throwable) {
            if (observableEmitter != null)
                observableEmitter.onError(throwable);
            else if (completableEmitter != null)
                completableEmitter.onError(throwable);
        }

    }

    /**
     * Base for the callback objects passed to MfsRunner. It owns the progress dialog shown while
     * the library works and turns failed responses into one user-facing MasterPassException.
     * Subclasses implement onCompleted and call doMasterPassActionFailed on failure.
     */
    public abstract static class AbstractMfsAction extends MfsActionAdapter {

        /**
         * Read and written only inside runOnUiThread blocks; volatile keeps the reference visible
         * if other threads read it.
         */
        private volatile ProgressDialogFragment progressDialog;
        private final FragmentHolder fragmentHolder;
        private final EmitterHolder emitterHolder;

        protected AbstractMfsAction(String actionName, FragmentHolder fragmentHolder, EmitterHolder emitterHolder) {
            super(actionName);
            this.fragmentHolder = fragmentHolder;
            this.emitterHolder = emitterHolder;
        }

        /**
         * The library's screen has replaced the wait state, so the progress dialog is closed.
         */
        @Override
        public void onFragmentShown(MfsResponse mfsResponse) {
            super.onFragmentShown(mfsResponse);
            dismissProgressDialog();
        }

        @Override
        public void onShowProgress() {
            super.onShowProgress();
            showProgressDialog();
        }

        protected FragmentHolder getFragmentHolder() {
            return fragmentHolder;
        }

        @SuppressWarnings("unused")
        protected void doMasterPassActionFailed(MfsResponse response, int overallErrorResId) {
            dismissProgressDialog();
            // getting and parsing server data
            final String code = response.getResponseCode();
            final String serverMessage = response.getResponseDescription();
            MasterPassError masterPassError = MasterPassError.findByRawCode(code);
            Context context = getFragmentHolder().getContext();
            String overallErrorMessage = context.getString(overallErrorResId);
            String specificErrorMessage;
            if (masterPassError.messageResId != null) {
                specificErrorMessage = context.getString(masterPassError.messageResId);
            } else {
                specificErrorMessage = serverMessage + " (" + code + ")";
            }
            String message = overallErrorMessage + ": " + specificErrorMessage;
            // When doCustomErrorProcessing returns true, nothing is emitted here, so the subclass
            // must end the stream itself.
            if (!doCustomErrorProcessing(masterPassError)) {
                MasterPassException masterPassException = new MasterPassException(message, masterPassError);
                ErrorProcessingHelper.getInstance().processError(masterPassException,
                        ErrorProcessingHelper.UserVisibility.BRIEF,
                        LOG_TAG, true);
                emitterHolder.onError(masterPassException);
            }
        }

        /*
         * return true if error was processed, false if not
         */
        @SuppressWarnings("WeakerAccess")
        protected boolean doCustomErrorProcessing(MasterPassError masterPassError) {
            return false;
        }

        /**
         * Empty implementation, so the concrete actions need not supply one.
         */
        @Override
        public void onGetFirst6Digits(String string) {
        }

        protected void showProgressDialog() {
            fragmentHolder.runOnUiThread(() -> {
                // Each progress request replaces any dialog still open, so at most one dialog is
                // tracked per action.
                if (progressDialog != null) {
                    dismissProgressDialog();
                }
                final ProgressDialogFragment progressDialogFragment = DialogHelper.showProgressDialog(fragmentHolder.getSupportFragmentManager());
                progressDialog = progressDialogFragment;
            });
        }

        /**
         * Only resets the field when no dialog is open, so it may be called repeatedly, as
         * onCompleted and onFragmentShown both do.
         */
        protected void dismissProgressDialog() {
            fragmentHolder.runOnUiThread(() -> {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            });
        }
    }

    /**
     * Completes the registration stream on a successful result and, when 3-D Secure is
     * unsupported, offers a retry with OTP instead of the standard error report.
     */
    class RegisterCardMfsAction extends AbstractMfsAction {

        private final CompletableEmitter completableEmitter;
        private final Runnable initViewAction;

        private RegisterCardMfsAction(CompletableEmitter completableEmitter,
                                      FragmentHolder fragmentHolder,
                                      Runnable initViewFragmentAction) {
            super("MasterPassRegister", fragmentHolder, new EmitterHolder(completableEmitter));
            this.completableEmitter = completableEmitter;
            this.initViewAction = initViewFragmentAction;
        }

        @Override
        public void onCompleted(MfsResponse mfsResponse) {
            // Closes the dialog before either outcome, since the library has finished.
            dismissProgressDialog();
            if (mfsResponse.getResult()) {
                completableEmitter.onComplete();
            } else {
                doMasterPassActionFailed(mfsResponse, R.string.master_pass_add_card_error_message);
            }
        }

        /*
         * return true if error was processed, false if not
         */
        @Override
        protected boolean doCustomErrorProcessing(MasterPassError masterPassError) {
            boolean errorProcessed = false;
            // Returning true below stops the base class from processing the error and calling
            // onError. This dialog's positive button or its cancellation ends the chain.
            if (masterPassError == MasterPassError.UNSUPPORTED_3DS) {
                getFragmentHolder().runOnUiThread(() -> {
                    // Created inside the UI-thread block, so it posts to the main looper; the
                    // retry then runs after the click handler returns instead of inside it.
                    Handler handler = new Handler();
                    final MasterPassException masterPassException = new MasterPassException(null, masterPassError);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getFragmentHolder().getContext());
                    builder.setTitle(R.string.master_pass_add_card_error_message);
                    builder.setMessage(masterPassError.messageResId);
                    builder.setPositiveButton(R.string.common_dialog_yes, (dialog, which) -> {
                        completableEmitter.onError(masterPassException);
                        // The current chain is failed first, and a fresh registration with OTP
                        // forced is then started outside it.
                        handler.post(() -> ActionHelper.registerMasterPassCard(getFragmentHolder(), true));
                    });
                    builder.setOnCancelListener(dialog -> completableEmitter.onError(masterPassException));
                    builder.show();
                });
                errorProcessed = true;
            }
            return errorProcessed;
        }

        @Override
        public void onFragmentShown(MfsResponse mfsResponse) {
            super.onFragmentShown(mfsResponse);
            // Runs after the base class has dismissed the progress dialog, so the caller's view
            // setup runs with no progress dialog open.
            getFragmentHolder().runOnUiThread(initViewAction);
        }
    }

    /**
     * Completes the deletion stream, or fails it with the delete-card error text.
     */
    private class DeleteCardMfsAction extends AbstractMfsAction {

        private final CompletableEmitter completableEmitter;

        private DeleteCardMfsAction(CompletableEmitter completableEmitter, FragmentHolder fragmentHolder) {
            super("MasterPassDelete", fragmentHolder, new EmitterHolder(completableEmitter));
            this.completableEmitter = completableEmitter;
        }

        @Override
        public void onCompleted(MfsResponse mfsResponse) {
            dismissProgressDialog();
            if (mfsResponse.getResult()) {
                completableEmitter.onComplete();
            } else {
                doMasterPassActionFailed(mfsResponse, R.string.master_pass_delete_card_error_message);
            }
        }
    }

    /**
     * Emits the library's checkout token once and completes; makeOrderPayment forwards that token
     * to the commit request.
     */
    private class PurchaseMfsAction extends AbstractMfsAction {

        private final ObservableEmitter<String> observableEmitter;

        private PurchaseMfsAction(ObservableEmitter<String> observableEmitter, FragmentHolder fragmentHolder) {
            super("MasterPassPurchase", fragmentHolder, new EmitterHolder(observableEmitter));
            this.observableEmitter = observableEmitter;
        }

        @Override
        public void onCompleted(MfsResponse mfsResponse) {
            dismissProgressDialog();
            if (mfsResponse.getResult()) {
                // The checkout token proves the payment to the server.
                observableEmitter.onNext(mfsResponse.getToken());
                observableEmitter.onComplete();
            } else {
                doMasterPassActionFailed(mfsResponse, R.string.master_pass_make_payment_error_message);
            }
        }
    }

    private class CheckStatusCardMfsAction extends AbstractMfsAction {

        private final ObservableEmitter<MasterPassStatus> observableEmitter;

        private CheckStatusCardMfsAction(ObservableEmitter<MasterPassStatus> observableEmitter, FragmentHolder fragmentHolder) {
            super("MasterPassCheck", fragmentHolder, new EmitterHolder(observableEmitter));
            this.observableEmitter = observableEmitter;
        }

        @Override
        public void onCompleted(final MfsResponse mfsResponse) {
            dismissProgressDialog();
            if (mfsResponse.getResult()) {
                String masterPassStatusString = mfsResponse.getCardStatus();
                // Short strings go through the normal error path here, so the MasterPassStatus
                // constructor is not reached with input it would reject inside the library
                // callback.
                if (masterPassStatusString.length() < MasterPassStatus.STATUS_SIGNIFICANT_LENGTH) {
                    doMasterPassActionFailed(mfsResponse, R.string.master_pass_sync_cards_error_message);
                    return;
                }
                MasterPassStatus masterPassStatus = new MasterPassStatus(masterPassStatusString);
                // Stored before the blocked check, so Model holds the status even when the stream
                // fails for a blocked account.
                Model.getInstance().setMasterPassStatus(masterPassStatus);
                if (masterPassStatus.isMasterPassAccountBlocked) {
                    doMasterPassActionFailed(mfsResponse, R.string.master_pass_sync_cards_error_account_blocked);
                } else {
                    observableEmitter.onNext(masterPassStatus);
                    observableEmitter.onComplete();
                }
            } else {
                doMasterPassActionFailed(mfsResponse, R.string.master_pass_sync_cards_error_message);
            }
        }
    }

    /**
     * No-op implementations of the library callbacks, so each action overrides only the ones it
     * uses.
     */
    public static abstract class MfsActionAdapter implements IMfsAction {

        private final String logTag;

        protected MfsActionAdapter(String logTag) {
            this.logTag = logTag;
        }

        @Override
        public void onShowTermsAndConditions() {
        }

        @Override
        public void onShowProgress() {
        }

        @Override
        public void onCompleted(MfsResponse mfsResponse) {
        }

        @Override
        public void onMobileNoEntered(String s) {
        }

        @Override
        public void onCanceled() {
        }

        @Override
        public void onFragmentShown(MfsResponse mfsResponse) {
        }

        @Override
        public void onGetCardType(int i) {
        }
    }

    /**
     * Sent with each getMasterPassToken request so the server issues a token for that operation;
     * the register variant is chosen by the OTP flag.
     */
    public enum MasterPassAction {
        REGISTER, REGISTER_USING_OTP, GET_CARDS, DELETE_CARD, CHECK_STATUS, PURCHASE
    }

    @SuppressWarnings("unused")
    public enum MasterPassError {
        INET_ERROR("E_INTERNET_CONNECTION", R.string.master_pass_error_inet_error),
        CHECK_TERMS_REQUIRED("E_CHECK_TERMS_REQUIRED", R.string.master_pass_error_check_terms_required),
        EMPTY_PHONE("E_MOBILE_NO_EMPTY", R.string.master_pass_error_empty_phone),
        INVALID_PHONE("E_MOBILE_NO_INVALID", R.string.master_pass_error_invalid_phone),
        EMPTY_CARD_NAME("E_CARD_NAME_EMPTY", R.string.master_pass_error_empty_card_name),
        EMPTY_CARD_NUMBER("E_CARD_NUMBER_EMPTY", R.string.master_pass_error_empty_card_number),
        INVALID_CARD_NUMBER("E_CARD_NUMBER_INVALID", R.string.master_pass_error_invalid_card_number),
        EMPTY_EXPIRY_MONTH("E_MONTH_EMPTY", R.string.master_pass_error_empty_expiry_month),
        EMPTY_EXPIRY_YEAR("E_YEAR_EMPTY", R.string.master_pass_error_empty_expiry_year),
        UNSUPPORTED_3DS("T_B0002", R.string.master_pass_error_3ds_is_not_supported),
        OTHER(null, null);

        public final String rawCode;
        public final Integer messageResId;

        MasterPassError(String rawCode, Integer messageResId) {
            this.rawCode = rawCode;
            this.messageResId = messageResId;
        }

        /**
         * Linear scan by exact, case-sensitive match. Null or empty codes return OTHER, as does
         * any unmatched code, and OTHER itself can't match because equals(null) is false. Example:
         * "T_B0002" returns UNSUPPORTED_3DS, while "t_b0002" returns OTHER.
         */
        public static MasterPassError findByRawCode(String rawCode) {
            if (!TextUtils.isEmpty(rawCode)) {
                for (MasterPassError masterPassError : values()) {
                    if (rawCode.equals(masterPassError.rawCode)) {
                        return masterPassError;
                    }
                }
                return OTHER;
            } else {
                return OTHER;
            }
        }
    }

}
