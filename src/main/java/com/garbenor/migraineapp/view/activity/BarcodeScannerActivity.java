/*
 * Scans a barcode or QR code with the camera and reports the scanned text by broadcasting,
 * locally, an intent the caller supplied. createStartIntent packs that intent and a ScanCodeType,
 * and the type picks the toolbar title and the hint text; a null type gets the combined barcode
 * and QR texts. The scanner view exists only once the camera permission is granted, in onCreate or
 * in onRequestPermissionsResult; onResume starts its camera and onPause stops it. A scan puts the
 * text into the intent, finishes the activity and broadcasts one second later. A back press also
 * broadcasts the intent one second later.
 */
package com.garbenor.migraineapp.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import broadcast.BroadcastManagers;
import app.resources.R;
import toast.ToastUtils;
import app.ui.binding.ImageFrameTextBinding;

import cache.retrofit.ActivityUtils;

import com.google.zxing.Result;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.AsapFont;
import com.garbenor.migraineapp.util.ContinuousFocusScanner;
import com.garbenor.migraineapp.view.util.ScanCodeType;

import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerActivity extends BaseAppCompatActivity
    implements ZXingScannerView.ResultHandler {

  /**
   * The extra key for the intent to broadcast, reused as the key in saved instance state.
   */
  private static final String PATIENT_MIGRAINE_ACTION_INTRA_BROWSER_SUCCESS =
      "com.garbenor.migraineapp.HL_BROWSER_SUCCESS_INTENT";
  /**
   * The ScanCodeType travels as a Serializable extra and is read back with getSerializableExtra.
   */
  private static final String SCAN_TYPE = "SCAN_TYPE";
  /**
   * Matched in onRequestPermissionsResult to recognise the answer to the camera request.
   */
  private static final int REQUEST_CODE = 1001;

  /**
   * Stays null until startScanner runs, so onResume, onPause and toggleFlash all check for null
   * first.
   */
  private ContinuousFocusScanner scannerView;
  private ImageFrameTextBinding binding;
  private boolean flashOn;
  /**
   * Filled from the start intent in onCreate, replaced by the saved copy on restore, and given
   * CALLBACK_PARAMS by handleResult.
   */
  private Intent browserSuccessIntent;
  private ScanCodeType scanCodeType;

  public static Intent createStartIntent(
      Context context, Intent browserSuccessIntent, ScanCodeType scanCodeType) {
    Intent intent = new Intent(context, BarcodeScannerActivity.class);
    intent.putExtra(PATIENT_MIGRAINE_ACTION_INTRA_BROWSER_SUCCESS, browserSuccessIntent);
    intent.putExtra(SCAN_TYPE, scanCodeType);
    return intent;
  }

  private boolean hasCameraPermission() {
    return (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED);
  }

  private void setupToolbar() {

    // Without an action bar, neither the custom title nor the back button is set up.
    if (getSupportActionBar() == null) return;

    getSupportActionBar().setCustomView(R.layout.scannerActionBarLayout);
    getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    getSupportActionBar().setElevation(0.0F);

    // titleId belongs to the custom action bar layout, so this lookup has to come after
    // setCustomView.
    TextView title = findViewById(R.id.titleId);

    title.setTypeface(AsapFont.BOLD.getTypeFace());

    // A non-null type without a matching case leaves the title text unchanged.
    if (scanCodeType != null) {
      switch (scanCodeType) {
        case BARCODE:
          title.setText(R.string.barcodeScanTitle);
          break;
        case QR_CODE:
          title.setText(R.string.qrCodeScanTitle);
          break;
        case BARCODE_QR_CODE:
          title.setText(R.string.barcodeQrCodeScanTitle);
          break;
        default:
          break;
      }
    } else title.setText(R.string.barcodeQrCodeScanTitle);

    getSupportActionBar()
        .setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.backIcon));

    ((RelativeLayout) findViewById(R.id.backButtonId)).setOnClickListener(v -> onBackClicked(v));
  }

  private void startScanner() {

    // Each call adds a new scanner view to the container. The laser line is turned off and only
    // the border is coloured.
    scannerView = new ContinuousFocusScanner(this);
    scannerView.setLaserEnabled(false);
    scannerView.setBorderColor(ContextCompat.getColor(this, R.color.borderColor));
    binding.container.addView(scannerView);

    // Uses the same type-to-text mapping as the toolbar title, with the combined hint for a null
    // type.
    if (scanCodeType != null) {
      switch (scanCodeType) {
        case BARCODE:
          binding.title.setText(R.string.barcodeScanHint);
          break;
        case QR_CODE:
          binding.title.setText(R.string.qrCodeScanHint);
          break;
        case BARCODE_QR_CODE:
          binding.title.setText(R.string.barcodeQrCodeScanHint);
          break;
        default:
          break;
      }
    } else {
      binding.title.setText(R.string.barcodeQrCodeScanHint);
    }
  }

  /**
   * Uses the application context because both callers post this one second after the activity has
   * started to close.
   */
  private void sendSuccessBroadcast() {
    BroadcastManagers.getLocalBroadcastManager()
        .sendBroadcast(
            com.garbenor.migraineapp.controller.MainApplication.getContext(),
            browserSuccessIntent);
  }

  /**
   * Sends the toolbar back button through the dispatcher, so the callback registered in onCreate
   * runs, just as for a system back press.
   */
  private void onBackClicked(View view) {
    getOnBackPressedDispatcher().onBackPressed();
  }

  private void onFlashClicked(View view) {
    toggleFlash();
  }

  private void requestCameraPermission() {
    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, REQUEST_CODE);
  }

  @Override
  public void handleResult(com.google.zxing.Result result) {
    // For scanned text "ABC", the intent gets CALLBACK_PARAMS = {CONTENT=ABC} as a serializable
    // HashMap. The broadcast is posted on a Handler for the calling thread's looper, and finish()
    // does not wait for it.
    binding.title.setText(result.getText());
    HashMap<String, String> content = new HashMap<String, String>();
    content.put("CONTENT", result.getText());
    browserSuccessIntent.putExtra("CALLBACK_PARAMS", content);
    new Handler().postDelayed(this::sendSuccessBroadcast, 1000);
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen is held in portrait before the layout is inflated and the window insets are
    // applied.
    ActivityUtils.requestPortraitOrientation(this);
    binding = ImageFrameTextBinding.inflate(getLayoutInflater());
    binding.icon.setOnClickListener(v -> onFlashClicked(v));
    setContentView(binding.getRoot());
    ActivityUtils.applyWindowInsets(binding.getRoot());
    // The callback disables itself before calling onBackPressed again, so the dispatcher falls
    // through to default handling instead of coming back here. It is then enabled again for later
    // presses.
    getOnBackPressedDispatcher()
        .addCallback(
            this,
            new OnBackPressedCallback(true) {
              @Override
              public void handleOnBackPressed() {
                // Back press broadcasts the intent without scan parameters unless a scan already
                // added them, one second later, as a scan's answer is sent.
                new Handler().postDelayed(BarcodeScannerActivity.this::sendSuccessBroadcast, 1000);
                this.setEnabled(false);
                getOnBackPressedDispatcher().onBackPressed();
                this.setEnabled(true);
              }
            });
    flashOn = false;
    // Both extras must be read before startScanner and setupToolbar, because both choose their
    // text from scanCodeType.
    browserSuccessIntent =
        getIntent().getParcelableExtra(PATIENT_MIGRAINE_ACTION_INTRA_BROWSER_SUCCESS);
    scanCodeType = (ScanCodeType) getIntent().getSerializableExtra(SCAN_TYPE);
    if (hasCameraPermission()) startScanner();
    else requestCameraPermission();
    setupToolbar();
  }

  @Override
  public void onPause() {
    super.onPause();
    // The null check covers the case where the permission is still missing and no scanner was
    // created.
    if (scannerView != null) scannerView.stopCamera();
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == REQUEST_CODE) {
      // An empty grantResults array, as from an interrupted request, counts as a denial: the toast
      // is shown, no scanner is created, and flash clicks do nothing.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startScanner();
      } else {
        ToastUtils.getToastInstance(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT)
            .show();
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // This runs after onCreate and replaces the intent read from the start intent with the copy
    // saved in onSaveInstanceState.
    browserSuccessIntent =
        savedInstanceState.getParcelable(PATIENT_MIGRAINE_ACTION_INTRA_BROWSER_SUCCESS);
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (scannerView != null) {
      // The result handler is set again on every resume, before the camera starts.
      scannerView.setResultHandler(this);
      scannerView.startCamera();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putParcelable(
        PATIENT_MIGRAINE_ACTION_INTRA_BROWSER_SUCCESS, browserSuccessIntent);
    super.onSaveInstanceState(outState);
  }

  public void toggleFlash() {
    // No scanner exists while the camera permission is missing
    if (scannerView == null) return;
    // The flag and the icon flip together, so the icon always shows the flash state last sent to
    // the scanner.
    flashOn = !flashOn;
    scannerView.setFlash(flashOn);
    if (flashOn) binding.icon.setImageResource(R.drawable.flashOnIcon);
    else binding.icon.setImageResource(R.drawable.flashOffIcon);
  }
}
