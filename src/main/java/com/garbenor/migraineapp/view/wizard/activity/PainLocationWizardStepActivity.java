/*
 * Lets the user mark where pain was felt by tapping regions of a zoomable multi-part image, and
 * keeps the chosen PainPosition values on the current migraine event. onCreate builds the image,
 * loads any positions already stored on the event and then wires the controls. Each part toggle
 * adds or removes the matching enum value, writes the set back to the event and refreshes the skip
 * and next states. The background picture gets four side labels painted onto a copy that is
 * layered over it.
 */
package com.garbenor.migraineapp.view.wizard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.widget.TextView;

import app.resources.R;

import com.garbenor.migraineapp.util.HapticFeedbackHelper;
import com.garbenor.migraineapp.util.PoppinsFont;
import com.garbenor.migraineapp.util.WizardStepNames;
import com.garbenor.multipartsimageview.MultiPartsImageView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import com.garbenor.service.migraine.PainPosition;
import services.migraine.wizard.WizardStepType;

public class PainLocationWizardStepActivity extends BaseWizardStepActivity {

    private MultiPartsImageView partsImageView;

    /**
     * loadPartsImage sets this to the event's set or to a new empty set, so it must run before the
     * refresh methods or the selection listener read it.
     */
    public Set selectedPositions;

    private void refreshSkipState() {
        // This class's hasPrimaryExtraLayout returns false, so here the method returns at once;
        // otherwise an empty selection hides the extra layouts and a non-empty one shows them
        // through showLayoutsDelayed.
        if (!hasPrimaryExtraLayout()) {
            return;
        }
        if (selectedPositions.isEmpty()) {
            hideLayouts();
        } else {
            showLayoutsDelayed();
        }
    }

    private void refreshNextState() {
        // Does nothing before the wizard has started; after that, an empty selection moves the
        // transition to its start and any selection moves it to its end.
        if (!isWizardStarted()) {
            return;
        }
        if (selectedPositions.isEmpty()) {
            transitionToStart();
        } else {
            transitionToEnd();
        }
    }

    private void setupPartSelectionListener() {
        partsImageView.setPartSelectionChangedListener((part, selected) ->
                onPartSelectionChanged(part, selected)
        );
    }

    private void setupControls() {

        refreshSkipState();
        refreshNextState();
        setupPartSelectionListener();
    }

    private void loadPartsImage() {
        partsImageView = findViewById(R.id.pain_location_image);

        int backgroundImageResId = R.drawable.pain_location_background;
        int maskImageResId = R.drawable.pain_location_mask;

        // There is one more part than PainPosition values, and the images are looked up by name;
        // with 5 positions, the names pain_location_1 to pain_location_6 fill indices 0 to 5.
        int NUMBER_OF_PARTS = PainPosition.values().length + 1;

        int[] partsImageResIds = new int[NUMBER_OF_PARTS];
        for (int i = 0; i < NUMBER_OF_PARTS; ++i) {
            String pictureName = "pain_location_" + String.format(Locale.US, "%d", i + 1);
            partsImageResIds[i] = getResources().getIdentifier(pictureName, "drawable", this.getPackageName());
        }

        // The event's set is kept as returned, so later toggles change that same object before
        // setPainPositions stores it.
        Set<PainPosition> positions = getMigraineEvent().getPainPositionRelationValueSet();
        if (positions != null) {
            selectedPositions = positions;
        } else {
            selectedPositions = new HashSet();
        }
        // Index 0 holds part number PainPosition.values().length, the part beyond the enum, so
        // that part starts selected. Each stored position follows as its ordinal, so two stored
        // positions give an array of length 3.
        int[] selectedPartIndices = new int[selectedPositions.size() + 1];
        selectedPartIndices[0] = PainPosition.values().length;

        int index = 1;

        for (Iterator i = selectedPositions.iterator(); i.hasNext(); ) {
            Object position = i.next();
            selectedPartIndices[index++] = ((PainPosition) position).ordinal();

        }


        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(backgroundImageResId);

        Drawable drawableWithText = createLabeledDrawable(bitmapDrawable);

        partsImageView.setPartsWithSelection(drawableWithText, maskImageResId, partsImageResIds, selectedPartIndices);
        partsImageView.setZoomable(true);
        partsImageView.setDoubleTapZoomEnabled(false);
        partsImageView.setMaximumScale(4f);
    }

    private void setupHeader() {
        TextView promptText = findViewById(R.id.pain_location_prompt);
        promptText.setTypeface(PoppinsFont.MEDIUM.getTypeFace());
        promptText.setText(getPromptText());
        loadPartsImage();
    }

    @Override
    protected boolean hasSecondaryExtraLayout() {
        return false;
    }

    @Override
    protected boolean hasPrimaryExtraLayout() {
        return false;
    }

    @Override
    protected String getStepName() {
        return "pain-location";
    }

    @Override
    protected String getStepKey() {
        return WizardStepNames.getWizardStepNameForType(getWizardStepType(), this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!this.isFinishing() && (this.getMigraineEvent() != null)) {
            // Setup runs only for an activity that is not finishing and has an event. setupHeader
            // must come first because loadPartsImage creates the image view and the selection set
            // that setupControls uses.
            setupHeader();
            setupControls();
        }
    }

    public static Intent createStartIntent(Context ctx, String migraineEventId) {
        return BaseWizardStepActivity.createStartIntent(ctx, PainLocationWizardStepActivity.class, migraineEventId);
    }


    @Override
    public WizardStepType getWizardStepType() {
        return WizardStepType.PAIN_LOCATION;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected String getHelpText() {
        return getString(R.string.pain_location_help);
    }

    protected String getPromptText() {
        return getString(R.string.pain_location_prompt);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.pain_location_step;
    }

    private void onPartSelectionChanged(int part, boolean selected) {
        // The part index is read as a PainPosition ordinal. The whole set is written back to the
        // event on every toggle, and the controls are then refreshed from its new size.
        HapticFeedbackHelper.INSTANCE.performDefaultHaptic(partsImageView);
        if (selected) {
            selectedPositions.add(PainPosition.values()[part]);
        } else {
            selectedPositions.remove(PainPosition.values()[part]);
        }

        getMigraineEvent().setPainPositions(selectedPositions);
        setNextClicked();

        refreshSkipState();
        refreshNextState();
    }

    private Drawable createLabeledDrawable(BitmapDrawable bitmapDrawable) {
        int w = bitmapDrawable.getBitmap().getWidth();
        int h = bitmapDrawable.getBitmap().getHeight();

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(getResources().getColor(R.color.pain_location_label));
        // Text size and positions scale with the bitmap. For a 1140 by 1860 image, the size is 60
        // (integer division). The top labels sit at y 100 with x 95 and 730, and the bottom labels
        // at y 1094 with x 95 and 760.
        paint.setTextSize(w / 19);

        // The background is drawn onto the new bitmap first so the labels land on top of it. The
        // side label goes top-left and bottom-right, and the other side label goes top-right and
        // bottom-left.
        bitmapDrawable.draw(canvas);
        canvas.drawText(getString(R.string.pain_location_side_label), w / 12, (int) (h / 18.6), paint);
        canvas.drawText(getString(R.string.pain_location_other_side_label), (int) (w / 1.56), (int) (h / 18.6), paint);
        canvas.drawText(getString(R.string.pain_location_other_side_label), w / 12, (int) (h / 1.7), paint);
        canvas.drawText(getString(R.string.pain_location_side_label), (int) (w / 1.5), (int) (h / 1.7), paint);

        Drawable[] layers = new Drawable[2];
        layers[0] = bitmapDrawable;
        layers[1] = new BitmapDrawable(bitmap);

        return new LayerDrawable(layers);
    }
}
