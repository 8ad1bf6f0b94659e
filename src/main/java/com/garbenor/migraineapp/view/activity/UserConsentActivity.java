/*
 * Consent screen where the user picks a region from a spinner, sees the terms text for that
 * region, and ticks terms, age and marketing boxes. The four boolean flags hold the state, and the
 * checkbox images are kept in step with them. Every change ends in updateNextButtonState, which
 * enables Next only when terms and age are set and derives agreeAll from the three consents. Next
 * either saves the consents in a background ProgressDialogTask and closes the screen for a user
 * with no login requirement, or opens the auth flow. The flags and the spinner position survive
 * recreation through the saved-instance Bundle.
 */
package com.garbenor.migraineapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import analytics.Analytics;
import resources.R;
import cache.retrofit.ActivityUtils;

import com.garbenor.migraineapp.auth.AuthRootActivity;
import com.garbenor.migraineapp.controller.MainApplication;
import com.garbenor.migraineapp.util.GDPRConsentHelper;
import com.garbenor.migraineapp.util.UnchangedSelectionSpinner;
import com.garbenor.migraineapp.util.UrlLinkMovementMethod;
import com.garbenor.migraineapp.view.util.ProgressDialogTask;
import com.garbenor.service.migraine.MigraineService;
import com.garbenor.service.migraine.MigraineServiceFactory;

import services.common.LoginRequirement;
import services.common.ValidatedEntity;

public class UserConsentActivity extends BaseMigraineActivity implements View.OnClickListener {

    public static final String TAG = UserConsentActivity.class.getName();
    /**
     * Keys for the saved-instance Bundle; onSaveInstanceState writes them and onCreate reads them
     * back, so both must use the same constants.
     */
    private static final String KEY_SPINNER_SELECTED_POSITION = "spnSelectedPosition";
    private static final String KEY_AGE_CONSENT = "ageConsent";
    private static final String KEY_AGREE_ALL = "agreeAll";
    private static final String KEY_MARKETING_CONSENT = "marketingConsent";
    private static final String KEY_TERMS_OF_USE = "termsOfUse";

    private ImageView ageImage, agreeAllImage, termsImage, marketingImage;
    private LinearLayout nextButton;
    private TextView regionPrompt;
    private UnchangedSelectionSpinner regionSpinner;
    private LinearLayout agreeAllLayout;
    private LinearLayout europeTermsLayout;

    // Set when state was restored, so the next Europe selection keeps the restored consents
    private boolean selectionRestored = false;

    /**
     * termsOfUse and ageConsent gate Next and marketingConsent is optional. agreeAll is
     * overwritten by updateNextButtonState after every change rather than kept on its own.
     */
    private boolean ageConsent;
    private boolean agreeAll;
    private boolean marketingConsent;
    private boolean termsOfUse;

    public static Intent createStartIntent(Context context) {
        return new Intent(context, UserConsentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.requestPortraitOrientation(this);
        setContentView(R.layout.activity_user_consent);
        ActivityUtils.applyWindowInsets(this, R.id.root_layout);

        // Registered with this activity as owner, so the callback follows its lifecycle; while
        // enabled it consumes every back press.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back is let through only when the service wants LOGIN_OR_SIGNUP; in any other
                // state the press is swallowed and the screen stays.
                if (MigraineServiceFactory.getMigraineService().currentLoginRequirement() == LoginRequirement.LOGIN_OR_SIGNUP) {
                    // disable this callback, let the dispatcher handle the back press and then enable the callback again
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
        
        // Views must be bound before the restore block below touches the images and spinner;
        // initViews also resets all flags to false.
        initViews();

        if (savedInstanceState != null) {
            // Tells the spinner listener that the next Europe selection comes from restoration and
            // must not clear the consents read here.
            selectionRestored = true;
            ageConsent = savedInstanceState.getBoolean(KEY_AGE_CONSENT, false);

            agreeAll = savedInstanceState.getBoolean(KEY_AGREE_ALL, false);
            if (agreeAll) {
                // selectAllConsents sets all four flags, including the ageConsent just read, and
                // the reads below then overwrite marketing and terms. agreeAll is saved true only
                // when all three consents were true, so the result matches what was saved.
                selectAllConsents();
            }

            marketingConsent = savedInstanceState.getBoolean(KEY_MARKETING_CONSENT, false);
            termsOfUse = savedInstanceState.getBoolean(KEY_TERMS_OF_USE, false);
            // Images are set from the restored flags here because nothing else redraws the
            // checkboxes for restored values.
            termsImage.setImageResource(termsOfUse ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
            ageImage.setImageResource(ageConsent ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);
            marketingImage.setImageResource(marketingConsent ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked);

            // -1 is both the default for a missing key and what getSelectedItemPosition saves when
            // nothing is selected, so in either case the spinner is left as it is.
            var position = savedInstanceState.getInt(KEY_SPINNER_SELECTED_POSITION, -1);
            if (position >= 0) {
                regionSpinner.setSelection(position);
            }

            // Recomputes Next and the agree-all image from the restored flags.
            updateNextButtonState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_AGE_CONSENT, ageConsent);
        outState.putBoolean(KEY_TERMS_OF_USE, termsOfUse);
        outState.putBoolean(KEY_AGREE_ALL, agreeAll);
        outState.putBoolean(KEY_MARKETING_CONSENT, marketingConsent);
        outState.putInt(KEY_SPINNER_SELECTED_POSITION, regionSpinner.getSelectedItemPosition());
    }

    private void initViews() {
        regionSpinner = findViewById(R.id.region_spinner);
        regionPrompt = findViewById(R.id.region_prompt);

        termsImage = findViewById(R.id.terms_checkbox);
        ageImage = findViewById(R.id.age_checkbox);
        marketingImage = findViewById(R.id.marketing_checkbox);
        agreeAllImage = findViewById(R.id.agree_all_checkbox);

        var termsLayout = (LinearLayout) findViewById(R.id.terms_layout);
        var ageLayout = (LinearLayout) findViewById(R.id.age_layout);
        var marketingLayout = (LinearLayout) findViewById(R.id.marketing_layout);
        agreeAllLayout = findViewById(R.id.agree_all_layout);
        europeTermsLayout = findViewById(R.id.europe_terms_layout);

        TextView euTerms = findViewById(R.id.eu_terms_text);
        TextView nonEuTerms = findViewById(R.id.non_eu_terms_text);
        nextButton = findViewById(R.id.next_button);

        TextView regionPromptText = findViewById(R.id.region_description);

        // Only these three images get the tint; agreeAllImage uses its own agree-all drawables.
        marketingImage.setColorFilter(ContextCompat.getColor(this, R.color.checkbox_tint));
        ageImage.setColorFilter(ContextCompat.getColor(this, R.color.checkbox_tint));
        termsImage.setColorFilter(ContextCompat.getColor(this, R.color.checkbox_tint));

        // Built in two steps. link_format is filled with a URL and title, first for terms and then
        // for privacy. The two results fill the placeholders of eu_terms_format, and Html.fromHtml
        // turns the markup into styled text.
        euTerms.setText(
                Html.fromHtml(
                        String.format(
                                getString(R.string.eu_terms_format),
                                String.format(
                                        getString(R.string.link_format),
                                        getString(R.string.terms_url),
                                        getString(R.string.terms_title)
                                ),
                                String.format(
                                        getString(R.string.link_format),
                                        getString(R.string.privacy_url),
                                        getString(R.string.privacy_title)
                                )
                        )
                )
        );

        // Same two links, placed into the non-EU wording.
        nonEuTerms.setText(
                Html.fromHtml(
                        String.format(
                                getString(R.string.non_eu_terms_format),
                                String.format(
                                        getString(R.string.link_format),
                                        getString(R.string.terms_url),
                                        getString(R.string.terms_title)
                                ),
                                String.format(
                                        getString(R.string.link_format),
                                        getString(R.string.privacy_url),
                                        getString(R.string.privacy_title)
                                )
                        )
                )
        );

        // Each text view gets its own event name, so link clicks in the EU and non-EU texts are
        // counted apart.
        euTerms.setMovementMethod(UrlLinkMovementMethod.getInstance(this, "consent-screen-eu-click-terms-of-use"));
        nonEuTerms.setMovementMethod(UrlLinkMovementMethod.getInstance(this, "consent-screen-non-eu-click-terms-of-use"));

        // Every flag starts false and Next starts disabled until a region selection or a toggle
        // changes them.
        ageConsent = false;
        agreeAll = false;
        marketingConsent = false;
        termsOfUse = false;

        nextButton.setEnabled(false);

        // Spinner positions are compared with GDPRRegion ordinals below, so the order of the
        // gdpr_regions array must match the enum's constant order.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.gdpr_regions));
        regionSpinner.setAdapter(spinnerArrayAdapter);
        regionSpinner.setAnyItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Europe shows the separate checkboxes and the agree-all row and clears all
                // consents, so each must be given explicitly.
                if (position == GDPRRegion.EUROPE.ordinal()) {
                    nonEuTerms.setVisibility(View.GONE);
                    europeTermsLayout.setVisibility(View.VISIBLE);
                    agreeAllLayout.setVisibility(View.VISIBLE);
                    regionPromptText.setText(getString(R.string.region_europe_description));

                    // After restoration, the first Europe selection keeps the restored flags and
                    // only resets the marker; later Europe selections clear again.
                    if (!selectionRestored) {
                        deselectAllConsents();
                    } else {
                        selectionRestored = false;
                    }
                } else {
                    // A position that matches none of the four regions leaves the description
                    // unchanged but still takes the non-Europe path.
                    if (position == GDPRRegion.NORTH_AMERICA.ordinal()) {
                        regionPromptText.setText(getString(R.string.region_north_america_description));
                    } else if (position == GDPRRegion.JAPAN.ordinal()) {
                        regionPromptText.setText(getString(R.string.region_japan_description));
                    } else if (position == GDPRRegion.OTHER.ordinal()) {
                        regionPromptText.setText(getString(R.string.region_other_description));
                    }

                    nonEuTerms.setVisibility(View.VISIBLE);
                    europeTermsLayout.setVisibility(View.GONE);
                    agreeAllLayout.setVisibility(View.GONE);

                    // Outside Europe all consents are set at once, so Next is enabled as soon as
                    // such a region is picked. The restore marker is cleared because the restored
                    // flags are overwritten here anyway.
                    selectAllConsents();
                    selectionRestored = false;
                }
                // Also covers the restored Europe case, where neither selectAllConsents nor
                // deselectAllConsents runs.
                updateNextButtonState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                regionPrompt.setVisibility(View.GONE);
            }
        });

        regionPrompt.setOnClickListener(this::onRegionPromptClick);
        termsLayout.setOnClickListener(this::onTermsToggle);
        ageLayout.setOnClickListener(this::onAgeToggle);
        marketingLayout.setOnClickListener(this::onMarketingToggle);
        agreeAllLayout.setOnClickListener(this::onAgreeAllToggle);
        nextButton.setOnClickListener(this);
    }

    private void onRegionPromptClick(View view) {
        // Hides the prompt and opens the spinner's dropdown as if the spinner itself were tapped.
        regionPrompt.setVisibility(View.GONE);
        regionSpinner.performClick();
    }

    private void onTermsToggle(View view) {
        // Flips the flag and its image together; the age and marketing toggles follow the same
        // pattern.
        if (!termsOfUse) {
            termsImage.setImageResource(R.drawable.ic_checkbox_checked);
            termsOfUse = true;
        } else {
            termsImage.setImageResource(R.drawable.ic_checkbox_unchecked);
            termsOfUse = false;
        }
        updateNextButtonState();
    }

    private void onAgeToggle(View view) {
        if (!ageConsent) {
            ageImage.setImageResource(R.drawable.ic_checkbox_checked);
            ageConsent = true;
        } else {
            ageImage.setImageResource(R.drawable.ic_checkbox_unchecked);
            ageConsent = false;
        }
        updateNextButtonState();
    }

    private void onMarketingToggle(View view) {
        if (!marketingConsent) {
            marketingImage.setImageResource(R.drawable.ic_checkbox_checked);
            marketingConsent = true;
        } else {
            marketingImage.setImageResource(R.drawable.ic_checkbox_unchecked);
            marketingConsent = false;
        }
        // Marketing never gates Next; it only decides whether agreeAll ends up true.
        updateNextButtonState();
    }

    private void onAgreeAllToggle(View view) {
        // agreeAll holds the last updateNextButtonState result, so a tap clears everything when
        // all three boxes are checked and checks everything in any other state.
        if (!agreeAll) {
            selectAllConsents();
        } else {
            deselectAllConsents();
        }
    }

    private void selectAllConsents() {
        // agreeAll is set here, but updateNextButtonState sets it again and is what switches the
        // agree-all image.
        termsOfUse = true;
        marketingConsent = true;
        agreeAll = true;
        ageConsent = true;

        termsImage.setImageResource(R.drawable.ic_checkbox_checked);
        marketingImage.setImageResource(R.drawable.ic_checkbox_checked);
        ageImage.setImageResource(R.drawable.ic_checkbox_checked);
        updateNextButtonState();
    }

    private void deselectAllConsents() {
        termsOfUse = false;
        marketingConsent = false;
        agreeAll = false;
        ageConsent = false;

        termsImage.setImageResource(R.drawable.ic_checkbox_unchecked);
        marketingImage.setImageResource(R.drawable.ic_checkbox_unchecked);
        ageImage.setImageResource(R.drawable.ic_checkbox_unchecked);
        updateNextButtonState();
    }

    private void onNextClicked() {
        MigraineService migraineService = MigraineServiceFactory.getMigraineService();
        // With no login requirement, the consents go straight to the service; otherwise consent is
        // collected first and the auth flow is opened.
        if (migraineService.currentLoginRequirement() == LoginRequirement.NONE) {
            Analytics.sendEventToAnalytics(this, "consent-screen-logged-in-user-click-next");
            updateGDPRPatient(migraineService);
        } else {
            Analytics.sendEventToAnalytics(this, "consent-screen-new-user-click-next");
            openAuthScreen();
        }
    }

    private void updateGDPRPatient(MigraineService migraineService) {
        // The background step stores the marketing choice in preferences, then sends it to the
        // service with a fixed true first argument. onSuccess and onError both finish the screen.
        var progressDialog = new ProgressDialogTask<Void, ValidatedEntity>(this) {
            @Override
            protected ValidatedEntity doInBackground2(Void... nothing) {
                GDPRConsentHelper.saveConsentsInPreferences(marketingConsent);
                return migraineService.updatePatientGDPRAndMarketResearch(true, marketingConsent);
            }

            @Override
            protected void onSuccess(ValidatedEntity result) {
                // An invalid result is only logged as an analytics event; the screen still closes.
                if (!result.isValid()) {
                    Analytics.sendEventToAnalytics(UserConsentActivity.this, "consent-screen-gdpr-update-patient-not-valid");
                }

                UserConsentActivity.this.finish();
            }

            @Override
            public void onError(Exception ex) {
                // Failures are reported and the screen closes anyway, so every outcome of the task
                // ends this activity.
                MainApplication.reportException(TAG, ex);
                UserConsentActivity.this.finish();
            }

        };
        progressDialog.executeOnExecutor(MigraineService.EXECUTOR);
    }

    public void openAuthScreen() {
        // This activity is not finished here, so it stays on the back stack under the auth flow.
        startActivity2(AuthRootActivity.createStartIntent(this));
    }

    private void updateNextButtonState() {
        // For example, terms and age checked without marketing gives an enabled Next, agreeAll
        // false and the unchecked agree-all icon. Checking marketing as well flips agreeAll to
        // true and the icon to checked.
        var enabled = termsOfUse && ageConsent;
        nextButton.setEnabled(enabled);
        if (enabled && marketingConsent) {
            agreeAll = true;
            agreeAllImage.setImageResource(R.drawable.ic_agree_all_checked);
        } else {
            agreeAll = false;
            agreeAllImage.setImageResource(R.drawable.ic_agree_all_unchecked);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the Next button uses this listener; the other clicks go to the method references
        // set in initViews.
        if (id == R.id.next_button) {
            onNextClicked();
        }
    }
}
