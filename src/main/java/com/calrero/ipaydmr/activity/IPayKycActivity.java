/*
 * Runs a two-step Aadhaar KYC screen for the session's sender. The user enters a mobile and
 * Aadhaar number, requestOtp posts them, and onResult reveals the OTP field, the image picker and
 * the submit button when the status is "SEND". The card image comes from the camera or the gallery
 * through onActivityResult with request code 102. It is scaled to 700x500 and held in
 * aadhaarBitmap until submitKyc sends it as Base64 JPEG with the OTP. Both requests report back to
 * onResult because the activity is its own listener, and a "KYC" status moves on to
 * IPayTabsActivity.
 */
package com.calrero.ipaydmr.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrero.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.UserSession;
import unnamed.ApiConstants;
import unnamed.ServiceLocator;
import unnamed.KycRequest;
import unnamed.KycOtpRequest;
import unnamed.ResponseListener;
import unnamed.MessageDialog;
import unnamed.BaseActivity;
import unnamed.Logger;

/**
 * Serves as the click listener for the camera, gallery, continue and submit views and as the
 * ResponseListener for both network requests, so every reply is handled by onResult on this same
 * instance.
 */
public class IPayKycActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = IPayKycActivity.class.getSimpleName();

    static {
        // Runs once when the class loads, before onCreate inflates any layout, so vector drawables
        // referenced from resources can be used through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    Toolbar toolbar;
    /**
     * Set to this activity in onCreate; onResult later casts it to Activity to finish the screen,
     * which works because it always holds this instance.
     */
    Context context;
    /**
     * Also set to this in onCreate and handed to both request senders, which is how their results
     * reach onResult.
     */
    ResponseListener listener;
    /**
     * Created in onCreate as non-cancelable, so the user cannot dismiss it while a request is
     * pending; only hideProgress in onResult removes it.
     */
    private ProgressDialog progressDialog;
    private CoordinatorLayout coordinatorLayout;
    private EditText mobileInput, aadhaarInput, otpInput;
    private TextView mobileError, aadhaarError, otpError;
    private String gender = "MALE";
    private int day = 1, month = 1, year = 1980;
    /**
     * Created in onCreate and read for the API token, sender mobile and brand name, so no request
     * or filename can be built before onCreate has run.
     */
    private UserSession session;

    /**
     * File URI the camera is told to write to; the camera branch of onActivityResult reads it
     * back, and it survives activity recreation through the "file_uri" instance-state key.
     */
    private Uri imageUri;

    /**
     * Stays null until a camera or gallery result decodes, and validateAadhaarImage blocks
     * submission while it is null.
     */
    private Bitmap aadhaarBitmap = null;

    private ImageView aadhaarPhotoView;

    /**
     * Appends one copy of intent per resolving activity, each pinned to its package, and returns
     * the same list it was given.
     */
    private List<Intent> addPackageIntents(Context ctx, List<Intent> intents, Intent intent) {
        // Passing flag 0 lists every activity able to handle the intent; when none match, the loop
        // adds nothing and the caller sees an empty list.
        List<ResolveInfo> resolveInfos = ctx.getPackageManager().queryIntentActivities(intent, 0);

        try {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packName = resolveInfo.activityInfo.packageName;
                // The copy keeps the action, data and extras such as EXTRA_OUTPUT, so each
                // package-pinned intent behaves like the original but targets one app.
                Intent packageIntent = new Intent(intent);
                packageIntent.setPackage(packName);
                intents.add(packageIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        return intents;
    }

    /**
     * The keyboard is forced visible only when the view actually takes focus; this overrides the
     * ALWAYS_HIDDEN mode that onCreate sets for the window.
     */
    private void focusAndShowKeyboard(View view) {
        if(view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the first step to the KYC remitter endpoint; the response arrives in onResult.
     * The progress dialog is not cancelable, so it stays up until hideProgress runs there.
     */
    private void requestOtp(String aadhaarNumber) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                // The request carries the session's API token and sender mobile, the typed Aadhaar
                // number and the format key with the JSON value.
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyMobileNumber, session.getSenderMobile());
                params.put(ApiConstants.keyAadhaarNumberIpay, aadhaarNumber);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                KycOtpRequest.getInstance(context).send(listener, ApiConstants.ipayKycRemitterUrl, params);
            } else {
                // When offline, no request is sent and no progress dialog is shown, so onResult is
                // not called and the screen stays as it was.
                new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Mirrors requestOtp against the validate endpoint, adding the OTP, the encoded image and a
     * filename; its reply also lands in onResult.
     */
    private void submitKyc(String aadhaarNumber, String otp, Bitmap image) {
        try {
            if (ServiceLocator.networkChecker.isConnected(context)) {
                progressDialog.setMessage(ApiConstants.msgPleaseWait);
                showProgress();
                // encodeBitmap returns an empty string for a null bitmap or a failed encode;
                // onClick only calls this after validateAadhaarImage has checked that the bitmap
                // is set.
                String img = encodeBitmap(image);
                // The name is the brand name, an underscore, the sender mobile and the PNG
                // extension constant, all taken from the session and ApiConstants.
                String filename = session.getBrandName() + "_" + session.getSenderMobile() + ApiConstants.fileExtPng;
                Map<String, String> params = new HashMap<>();
                params.put(ApiConstants.keyApiToken, session.getApiToken());
                params.put(ApiConstants.keyMobileNumber, session.getSenderMobile());
                params.put(ApiConstants.keyAadhaarNumberIpay, aadhaarNumber);
                params.put("otp", otp);
                params.put(ApiConstants.keyAadhaarCard, img);
                params.put(ApiConstants.keyFilename, filename);
                params.put(ApiConstants.keyFormat, ApiConstants.keyJson);
                KycRequest.getInstance(context).send(listener, ApiConstants.ipayKycRemitterValidateUrl, params);
            } else {
                new MessageDialog(context, 3)
                        .setTitle(getString(R.string.oops))
                        .setMessage(getString(R.string.network_conn))
                        .show();
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a timestamped path in a hidden ".recharge/Images" folder on external storage,
     * creating the folder if needed. Only the File object is made, not the file itself. It returns
     * null if the folder cannot be created, if the type is not an image or if anything throws.
     */
    private static File createImageFile(int mediaType) {
        File mediaStorageDir;
        try {
            mediaStorageDir = new File(Environment.getExternalStorageDirectory().getPath(), ".recharge/Images");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Logger.log(new Exception(ApiConstants.msgUploadDirFailed));
                    if (ApiConstants.enabled) Log.d(TAG, ApiConstants.msgUploadDirFailed);
                    return null;
                }
            }
            // The timestamp has one-second resolution, so two captures within the same second get
            // the same file name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // Every caller in this class passes MEDIA_TYPE_IMAGE; any other type falls through to
            // the null return.
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                return new File(mediaStorageDir.getPath() + File.separator + timeStamp + ApiConstants.fileExtJpg);
            }
        } catch (Exception e) {
            Logger.log(TAG);
            Logger.log(e);
        }
        return null;
    }

    /**
     * Checks the trimmed length only: empty gives the required-field error, 1 to 9 characters give
     * the invalid-number error, and 10 or more pass. For example, "98765" has length 5 and fails,
     * while there is no upper bound and no digit check.
     */
    private boolean validateMobile() {
        try {
            if (this.mobileInput.getText().toString().trim().length() < 1) {
                this.mobileError.setText(getString(R.string.err_msg_number));
                this.mobileError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(this.mobileInput);
                return false;
            } else if (this.mobileInput.getText().toString().trim().length() <= 9) {
                this.mobileError.setText(getString(R.string.err_v_msg_number));
                this.mobileError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(this.mobileInput);
                return false;
            } else {
                this.mobileError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        return false;
    }

    /**
     * Fails on empty input or fewer than 12 trimmed characters and passes at 12 or more. An
     * 11-character entry shows err_msg_v_aadhaar and moves focus back to the field.
     */
    private boolean validateAadhaar() {
        if (this.aadhaarInput.getText().toString().trim().length() < 1) {
            this.aadhaarError.setText(getString(R.string.err_msg_aadhaar));
            this.aadhaarError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(this.aadhaarInput);
            return false;
        } else if (this.aadhaarInput.getText().toString().trim().length() < 12) {
            this.aadhaarError.setText(getString(R.string.err_msg_v_aadhaar));
            this.aadhaarError.setVisibility(View.VISIBLE);
            focusAndShowKeyboard(this.aadhaarInput);
            return false;
        } else {
            this.aadhaarError.setVisibility(View.GONE);
            return true;
        }
    }

    /**
     * Only checks that the OTP is non-empty; its length and content are left to the server.
     */
    private boolean validateOtp() {
        try {
            if (this.otpInput.getText().toString().trim().length() < 1) {
                this.otpError.setText(getString(R.string.err_msg_otp));
                this.otpError.setVisibility(View.VISIBLE);
                focusAndShowKeyboard(this.otpInput);
                return false;
            } else {
                this.otpError.setVisibility(View.GONE);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        return false;
    }

    /**
     * Shows a long toast rather than an inline error and moves no focus, since the image has no
     * error view here.
     */
    private boolean validateAadhaarImage() {
        if (this.aadhaarBitmap == null) {
            Toast.makeText(context, getString(R.string.err_msg_aadhaar_img), Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The isShowing check lets callers invoke this repeatedly without showing the dialog twice.
     */
    private void showProgress() {
        if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Can be called whether or not the dialog is up, which lets onResult call it on every reply.
     */
    private void hideProgress() {
        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * On API 23 and above, checks storage read access first and then the camera. If either is
     * missing, it requests both together with request code 1 and returns false, so the tap is
     * dropped and the user must tap again after granting. Below API 23 it returns true without any
     * check.
     */
    private boolean checkPermissions() {
        boolean ret = true;
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    ret = false;
                    Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                } else {
                    result = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ret = false;
                        Toast.makeText(context, getString(R.string.sd), Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
            Logger.log(e);
        }
        return ret;
    }

    /**
     * Looks only at the FEATURE_CAMERA system feature; any exception counts as no camera.
     */
    private boolean hasCamera() {
        try {
            if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        return false;
    }

    /**
     * Sets imageUri before building the chooser so onActivityResult can find the photo later; any
     * exception along the way is logged and the method returns null.
     */
    public Intent createCameraIntent(Context ctx) {
        try {
            imageUri = getOutputFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            List<Intent> intents = new ArrayList<>();
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra("return-data", true);
            // With EXTRA_OUTPUT the camera writes the full image to imageUri, so its result
            // usually has no data URI, which is how onActivityResult tells it apart from a gallery
            // pick.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            intents = addPackageIntents(ctx, intents, cameraIntent);
            if (intents.size() > 0) {
                // The last handler becomes the chooser's main target and the rest go in as initial
                // intents. For example, with three camera apps the third is the target and the
                // first two are listed ahead of it; with one app the extra array is empty.
                Intent chooserIntent = Intent.createChooser(intents.remove(intents.size() - 1), ctx.getString(R.string.app_name));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        return null;
    }

    /**
     * Compresses to JPEG at quality 80 and Base64-encodes with NO_WRAP, so the result is a single
     * line with no newlines and can go in a form parameter; a null bitmap yields an empty string.
     */
    public String encodeBitmap(Bitmap bitmap) {
        String encodedImage = "";
        try {
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] imageBytes = baos.toByteArray();
                encodedImage = Base64.encodeToString(imageBytes, Base64.NO_WRAP).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(TAG);
            Logger.log(e);
        }
        return encodedImage;
    }

    /**
     * The status decides the flow: "SEND" means the OTP was sent and the OTP and image steps
     * are revealed; "KYC" means validation succeeded and dismissing the dialog opens
     * IPayTabsActivity and closes this screen; any other value is shown as an error.
     */
    @Override
    public void onResult(String status, String response) {
        try {
            // The dialog is hidden first on every reply, because it cannot be cancelled and would
            // otherwise block the screen.
            hideProgress();
            MessageDialog messageDialog;
            if(status.equals("SEND")){
                findViewById(R.id.btn_continue).setVisibility(View.GONE);
                findViewById(R.id.layout_otp).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_aadhar_img).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);

                messageDialog = new MessageDialog(context, 2)
                        .setTitle(context.getResources().getString(R.string.success))
                        .setMessage(response);
            }else if(status.equals("KYC")){
                findViewById(R.id.btn_continue).setVisibility(View.GONE);
                findViewById(R.id.layout_otp).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_aadhar_img).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);

                messageDialog = new MessageDialog(context, 2)
                        .setTitle(context.getResources().getString(R.string.success))
                        .setMessage(response)
                        .setAction(new MessageDialog.DialogAction() {
                            @Override
                            public void onClick(MessageDialog dialog) {
                                // Starts the tabs screen and then finishes this activity through
                                // context, which holds this instance, so back navigation does not
                                // return to KYC.
                                IPayKycActivity.this.startActivity(new Intent(IPayKycActivity.this.context, IPayTabsActivity.class));
                                ((Activity) IPayKycActivity.this.context).finish();
                            }
                        });
            }else{
                messageDialog = new MessageDialog(context, 3)
                        .setTitle(context.getResources().getString(R.string.oops))
                        .setMessage(response);
            }
            messageDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
    }

    /**
     * Wraps the path from createImageFile as a file URI.
     */
    public Uri getOutputFileUri(int fileType) {
        return Uri.fromFile(createImageFile(fileType));
    }

    public Intent createGalleryIntent(Context ctx) {
        try {
            // Also resets imageUri even though the gallery result supplies its own URI; a camera
            // file path chosen earlier is replaced here. The gallery opens even when that file
            // cannot be made.
            try {
                imageUri = getOutputFileUri(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
            } catch (Exception e) {
                Logger.log(e);
            }
            // ACTION_PICK on the external images content URI asks for one image, which comes back
            // as a content URI in the result's data.
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            List<Intent> intentList = new ArrayList<>();
            intentList = addPackageIntents(ctx, intentList, galleryIntent);
            if (intentList.size() > 0) {
                Intent chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1), ctx.getString(R.string.app_name));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Camera and gallery share request code 102. A result that carries a data URI is
            // treated as a gallery pick, and an OK result without one is treated as a camera
            // capture.
            if(requestCode == 102){
                if (resultCode == RESULT_OK && data != null && data.getData() != null) { // gallery
                    Uri uriImage = data.getData();
                    try {
                        // The image is decoded at full resolution, then stretched to exactly
                        // 700x500 with filtering off, so the aspect ratio is not kept.
                        aadhaarBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);
                        aadhaarBitmap = Bitmap.createScaledBitmap(aadhaarBitmap, 700, 500, false);
                        if (aadhaarBitmap != null) {
                            aadhaarPhotoView.setVisibility(View.VISIBLE);
                            aadhaarPhotoView.setImageBitmap(aadhaarBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e);
                    }
                } else if (resultCode == RESULT_OK) { // camera
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 8 decodes at one eighth of the width and height; for
                        // example, a 4000x3000 photo decodes to 500x375 before being scaled to
                        // 700x500.
                        options.inSampleSize = 8;
                        aadhaarBitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
                        // The photo of the identity card is not left in shared storage once read.
                        new File(imageUri.getPath()).delete();
                        aadhaarBitmap = Bitmap.createScaledBitmap(aadhaarBitmap, 700, 500, false);
                        if (aadhaarBitmap != null) {
                            aadhaarPhotoView.setVisibility(View.VISIBLE);
                            aadhaarPhotoView.setImageBitmap(aadhaarBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e);
                    }
                } else {
                    // A cancelled or failed pick leaves any earlier aadhaarBitmap in place and
                    // only shows a toast.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
                }
            }else{
                // Results for any other request code are answered with the same generic toast.
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_try), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.gallery2:
                    if (!checkPermissions()) {
                        return;
                    }
                    // With no camera feature, a plain gallery pick intent is used instead of the
                    // chooser from createGalleryIntent.
                    startActivityForResult(hasCamera()? createGalleryIntent(context): new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 102);
                    break;
                case R.id.camera2:
                    if (!checkPermissions()) {
                        return;
                    }
                    // With no camera feature, the camera button also falls back to a plain gallery
                    // pick, so both buttons lead to the same result handling.
                    startActivityForResult(hasCamera()? createCameraIntent(context): new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 102);
                    break;
                case R.id.btn_continue:
                    try {
                        // Only the Aadhaar number is sent; the mobile field is validated but the
                        // request uses the session's mobile number.
                        if (validateMobile() && validateAadhaar()) {
                            requestOtp(aadhaarInput.getText().toString().trim());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.btn_submit:
                    try {
                        // The && chain stops at the first failing check, so only that field shows
                        // its error or toast and gets focus.
                        if (validateMobile() && validateAadhaar() && validateOtp() && validateAadhaarImage()){
                            submitKyc(aadhaarInput.getText().toString().trim(), otpInput.getText().toString().trim(), aadhaarBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard starts hidden; the validators override this when they focus a field that
        // failed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_ipay_kyc);
        context = this;
        listener = this;
        // Must exist before any request runs, since showProgress and hideProgress use it directly.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        session = new UserSession(getApplicationContext());
        // The toolbar title is the session brand name followed by " ( KYC )".
        toolbar.setTitle(session.getBrandName() + " ( KYC )");

        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IPayKycActivity.this.onBackPressed();
            }
        });

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        mobileInput = (EditText) findViewById(R.id.input_username);
        // The mobile field is prefilled from the session, so validateMobile normally passes
        // without any typing.
        mobileInput.setText(session.getSenderMobile());
        mobileError = (TextView) findViewById(R.id.errorinputUserName);

        aadhaarInput = (EditText) findViewById(R.id.input_aadhaar);
        aadhaarError = (TextView) findViewById(R.id.errorinputaadhaar);

        otpInput = (EditText) findViewById(R.id.input_otp);
        // The OTP and image sections and the submit button start hidden and are revealed by
        // onResult after the OTP is sent.
        findViewById(R.id.layout_otp).setVisibility(View.GONE);
        otpError = (TextView) findViewById(R.id.errorinputotp);

        findViewById(R.id.layout_aadhar_img).setVisibility(View.GONE);
        aadhaarPhotoView = (ImageView) findViewById(R.id.aadhaar_front_photo);

        // Each field gets its own watcher that revalidates it as the user types.
        mobileInput.addTextChangedListener(new FieldTextWatcher(mobileInput));

        aadhaarInput.addTextChangedListener(new FieldTextWatcher(aadhaarInput));

        otpInput.addTextChangedListener(new FieldTextWatcher(otpInput));

        findViewById(R.id.camera2).setOnClickListener(this);
        findViewById(R.id.gallery2).setOnClickListener(this);

        findViewById(R.id.btn_continue).setOnClickListener(this);
        // The starting state shows only the continue button; onResult hides it and shows submit
        // after the OTP is sent.
        findViewById(R.id.btn_continue).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_submit).setVisibility(View.GONE);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate when the activity is recreated, restoring the camera's target URI so
        // the camera branch of onActivityResult can still read the photo.
        imageUri = savedInstanceState.getParcelable("file_uri");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending camera file URI in case the system destroys this activity while the
        // camera app is in front.
        outState.putParcelable("file_uri", imageUri);

    }

    /**
     * Revalidates the field it was built for after every edit, using the view's id to choose which
     * check to run.
     */
    class FieldTextWatcher implements TextWatcher {
        private View view;

        private FieldTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        /**
         * A non-empty field is checked again, while an emptied field only hides its error, so
         * clearing a field shows no required-field message until a button is pressed.
         */
        public void afterTextChanged(Editable editable) {
            try {
                switch (this.view.getId()) {
                    case R.id.input_aadhaar:
                        if (!aadhaarInput.getText().toString().trim().isEmpty()) {
                            validateAadhaar();
                            return;
                        } else {
                            aadhaarError.setVisibility(View.GONE);
                            return;
                        }
                    case R.id.input_otp:
                        if (!otpInput.getText().toString().trim().isEmpty()) {
                            validateOtp();
                            return;
                        } else {
                            otpError.setVisibility(View.GONE);
                            return;
                        }
                    case R.id.input_username:
                        if (!mobileInput.getText().toString().trim().isEmpty()) {
                            validateMobile();
                            return;
                        } else {
                            mobileError.setVisibility(View.GONE);
                            return;
                        }
                    default:
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log(e);
            }
        }
    }
}
