/*
 * Lets the user load a profile photo from the camera or from an image picker, preview and crop it,
 * and upload the result. A captured or picked image comes back through onActivityResult. There its
 * bytes are read and turned into a PhotoBean on a computation thread: a downsampled JPEG for
 * sending and a bitmap sized to the preview view. On the main thread, showPhoto then fills the
 * crop view and enables the send button. sendPhoto crops the displayed image, recompresses the
 * crop into the bean and hands it to innerSendPhoto for upload. The camera target file path
 * survives fragment recreation through the saved instance state.
 */
package com.fenrolix.android.driverapp.activities.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.fenrolix.android.driverapp.R;
import com.fenrolix.android.driverapp.exceptions.DriverAppException;
import com.fenrolix.android.driverapp.util.ActionHelper;
import com.fenrolix.android.driverapp.util.DialogHelper;
import com.fenrolix.android.driverapp.util.ErrorProcessingHelper;
import com.isseiaoki.simplecropview.CropImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableCompletableObserver;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ProfilePhotoDialogFragment extends BaseDialogFragment {

    public static final String LOG_TAG = "ProfilePhotoDialog";

    /**
     * Target file the camera app writes into. It is set before the capture starts and read later
     * on a computation thread, hence volatile. It is restored from saved state because the
     * fragment may be recreated while the camera is in front.
     */
    private volatile File currentPhotoFile;
    /**
     * Last successfully loaded photo. It is set on the main thread by the load observer and read
     * by sendPhoto, which does nothing while it is null.
     */
    private volatile PhotoBean photoBean;

    private static final String PROFILE_PHOTO_FILE_NAME = "profilePicture";
    private static final int ACTIVITY_RESULT_IMAGE_CAPTURE = 1000;
    private static final int ACTIVITY_RESULT_IMAGE_PICK = 1001;

    private CropImageView photoView;
    private TextView statusTextView;
    private Button sendButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.profile_photo_dialog_title);
        // Restores the path stored by onSaveInstanceState, so a capture result that arrives after
        // recreation still finds its file.
        if (savedInstanceState != null && savedInstanceState.getString("currentPhotoFile") != null) {
            currentPhotoFile = new File(savedInstanceState.getString("currentPhotoFile"));
        }
        View root = getActivity().getLayoutInflater().inflate(R.layout.profile_photo_dialog_fragment, null);
        builder.setView(root);

        photoView = root.findViewById(R.id.iv_profile_photo);
        statusTextView = root.findViewById(R.id.tv_status_text);

        // The close button needs no action of its own, since the AlertDialog dismisses itself when
        // a button is pressed.
        builder.setNeutralButton(R.string.common_dialog_close, (dialog, which) -> {
        });
        root.findViewById(R.id.bt_camera).setOnClickListener(v -> takePhotoFromCamera());
        root.findViewById(R.id.bt_gallery).setOnClickListener(v -> takePhotoFromGallery());
        sendButton = root.findViewById(R.id.bt_send);
        // Send does nothing until a photo has loaded, because sendPhoto returns early while
        // photoBean is null.
        sendButton.setOnClickListener(v -> sendPhoto());

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (currentPhotoFile != null) {
            outState.putString("currentPhotoFile", currentPhotoFile.getAbsolutePath());
        }
    }

    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle image capture, the click silently does nothing.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            File photoFile; // Create the File where the photo should go
            try {
                photoFile = createImageFile();
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                // Error occurred while creating the File
                ErrorProcessingHelper.getInstance().processError(
                        "Error creating temporary file",
                        ex,
                        ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
                return;
            }
            // Stored before the camera starts, because onActivityResult reads the bytes from this
            // path rather than from the result intent. getUriForFile below needs its authority to
            // name a configured FileProvider whose paths cover the images directory, or it throws.
            currentPhotoFile = photoFile;
            // Continue only if the File was successfully created
            Uri photoURI = FileProvider.getUriForFile(getActivity(),
                    "com.fenrolix.android.driverapp.fileprovider",
                    photoFile);
            // EXTRA_OUTPUT makes the camera write the full-size image into this content URI
            // instead of returning a thumbnail.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            List<ResolveInfo> resInfoList = getActivity().getPackageManager()
                    .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // Grants read and write access on the URI to every app matching the capture intent.
            // Whichever camera the system picks can then write into the app-private file.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getActivity().grantUriPermission(packageName, photoURI,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            startActivityForResult(takePictureIntent, ACTIVITY_RESULT_IMAGE_CAPTURE);
        }
    }

    private void takePhotoFromGallery() {
        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Both the content chooser and the extra picker entry are limited to JPEG images.
        getIntent.setType("image/jpeg");

        Intent pickIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/jpeg");

        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        // EXTRA_INITIAL_INTENTS adds the media-store pick action as an extra option beside the
        // GET_CONTENT handlers.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        startActivityForResult(chooserIntent, ACTIVITY_RESULT_IMAGE_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stays null for cancelled results and for other request codes. In that case nothing is
        // loaded and the current photo is kept.
        Callable<byte[]> callable = null;
        if (requestCode == ACTIVITY_RESULT_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Reads the whole camera file. This runs later on a computation thread, which is why
            // currentPhotoFile is volatile.
            callable = () -> FileUtils.readFileToByteArray(currentPhotoFile);
        } else if (requestCode == ACTIVITY_RESULT_IMAGE_PICK && resultCode == Activity.RESULT_OK) {
            callable = () -> {
                // data.getData() is the content URI of the chosen image, and try-with-resources
                // closes the stream. A null stream is turned into a DriverAppException so the
                // failure reaches onError.
                try (InputStream is = getActivity().getContentResolver().openInputStream(data.getData())) {
                    if (is == null) {
                        throw new DriverAppException("Error reading photo file");
                    }
                    return IOUtils.toByteArray(is);
                }
            };
        }
        if (callable != null) {
            ProgressDialogFragment progressDialog = DialogHelper.showProgressDialog(getActivity().getSupportFragmentManager());
            // subscribeOn moves both the read and createPhotoBean onto the computation scheduler.
            // observeOn puts only the observer callbacks on the main thread, where views may be
            // touched. The subscription is held in the fragment's composite disposable.
            getCompositeDisposable().add(Single.fromCallable(callable)
                    .subscribeOn(Schedulers.computation())
                    .map(this::createPhotoBean)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<PhotoBean>() {
                        @Override
                        public void onSuccess(PhotoBean photoBean) {
                            ProfilePhotoDialogFragment.this.photoBean = photoBean;
                            showPhoto(photoBean.dataToShow, photoBean.dataToSend.length);
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Both callbacks dismiss the progress dialog. On failure the previous
                            // bean is dropped, so send does nothing until a new photo loads.
                            ProfilePhotoDialogFragment.this.photoBean = null;
                            progressDialog.dismiss();
                            ErrorProcessingHelper.getInstance().processError(getString(R.string.profile_photo_dialog_file_getting_error), e,
                                    ErrorProcessingHelper.UserVisibility.BRIEF, LOG_TAG, true);
                        }
                    }));
        }
    }

    /**
     * Keeps the raw bytes and derives two versions from them: a downsampled JPEG for upload and a
     * bitmap sampled to the preview view's size.
     */
    private PhotoBean createPhotoBean(byte[] data) {
        PhotoBean photoBean = new PhotoBean();
        photoBean.fullData = data;

        photoBean.dataToSend = compressPhoto(photoBean.fullData);
        photoBean.dataToShow = preparePhotoForShowing(photoBean.fullData);

        return photoBean;
    }

    private byte[] compressPhoto(byte[] data) {
        // 1000 x 1000 only bounds the sampling factor. Because the smaller ratio is used, a larger
        // source decodes to at least this size in both dimensions. The bitmap is then compressed
        // without any further resizing.
        int maxWidth = 1000;
        int maxHeight = 1000;

        BitmapFactory.Options options = createBitmapConversionOptions(data, maxWidth, maxHeight);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return compressBitmap(bitmap);
    }

    private byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 65 JPEG, used both for the first compression and for recompressing the cropped
        // bitmap in sendPhoto.
        int quality = 65;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        return baos.toByteArray();
    }

    private Bitmap preparePhotoForShowing(byte[] data) {
        // The bounds come from the preview view's current size, so the shown bitmap is sampled to
        // roughly fit it.
        int maxWidth = photoView.getWidth();
        int maxHeight = photoView.getHeight();

        BitmapFactory.Options options = createBitmapConversionOptions(data, maxWidth, maxHeight);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

        return bitmap;
    }

    private void showPhoto(Bitmap bitmap, int dataLength) {
        photoView.setImageBitmap(bitmap);

        showStatusText(getString(R.string.profile_photo_dialog_file_length, dataLength));

        // Runs after loading and after cropping. It re-enables send, which a successful upload
        // disables.
        sendButton.setEnabled(true);
    }

    private void sendPhoto() {
        if(photoBean == null || photoBean.dataToSend == null) {
            return;
        }

        // cropAsSingle yields a bitmap of the region currently selected in the crop view. That
        // crop, not the loaded file, is what gets uploaded.
        getCompositeDisposable().add(photoView.cropAsSingle().subscribeWith(new DisposableSingleObserver<Bitmap>() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Replaces the bean's send data with the recompressed crop, then shows the crop
                // with its new byte size before uploading.
                photoBean.dataToSend = compressBitmap(bitmap);
                showPhoto(bitmap, photoBean.dataToSend.length);

                innerSendPhoto(photoBean);
            }

            @Override
            public void onError(Throwable e) {
                showStatusText(getString(R.string.profile_photo_dialog_file_sending_error, e.getMessage()));
            }
        }));
    }

    private void innerSendPhoto(PhotoBean photoBean) {
        getCompositeDisposable().add(ActionHelper.sendProfilePhoto(photoBean.dataToSend,
                getActivity(), getActivity().getSupportFragmentManager()).subscribeWith(new DisposableCompletableObserver() {
            @Override
            public void onComplete() {
                showStatusText(getString(R.string.profile_photo_dialog_file_successfully_sent));
                // Disabled after success so the same photo is not sent twice. Loading or cropping
                // a photo enables it again through showPhoto.
                sendButton.setEnabled(false);
            }

            @Override
            public void onError(Throwable e) {
                showStatusText(getString(R.string.profile_photo_dialog_file_sending_error, e.getMessage()));
            }
        }));
    }

    /**
     * Decodes only the image header to learn its size, then returns options for a full decode with
     * inSampleSize set to the smaller of the width and height ratios. Example: a 4000 x 3000
     * source with a 1000 x 1000 limit gives ratios 4 and 3, so inSampleSize is 3. A source smaller
     * than the limit gives 0, which BitmapFactory treats as 1, meaning no downsampling.
     */
    private BitmapFactory.Options createBitmapConversionOptions(byte[] data, int maxWidth, int maxHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int widthRatio = width / maxWidth;
        int heightRatio = height / maxHeight;
        int inSampleSize = Math.min(widthRatio, heightRatio);

        // Must be reset so the returned options decode pixels and not just bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        options.inPurgeable = true;

        return options;
    }

    private File createImageFile() throws IOException {
        // Captures go into an images folder under the app's internal files directory.
        // createTempFile gives each capture a unique name starting with the profile photo prefix.
        File storageDir = new File(getActivity().getFilesDir(), "images");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        File image = File.createTempFile(
                PROFILE_PHOTO_FILE_NAME,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    private void showStatusText(String text) {
        statusTextView.setText(text);
    }

    /**
     * Carries the results from the background chain to the main thread. fullData is the raw image,
     * dataToSend the JPEG to upload and dataToShow the preview bitmap.
     */
    private static class PhotoBean {
        volatile byte[] fullData;
        volatile byte[] dataToSend;
        volatile Bitmap dataToShow;
    }
}
