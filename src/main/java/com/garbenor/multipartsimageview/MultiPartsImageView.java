package com.garbenor.multipartsimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listeners.PartSelectionListener;

import uk.co.senab.photoview.DefaultOnDoubleTapListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * This class allows users to build an image by layering multiple parts
 * over a base image.
 *
 */
public class MultiPartsImageView extends PhotoView implements PhotoViewAttacher.OnPhotoTapListener {
    /**
     * Shared transparent drawable that marks an unselected part. Selection is tested by identity
     * (==), so an unselected layer must hold exactly this instance.
     */
    private static final Drawable blankDrawable = new ColorDrawable(Color.TRANSPARENT);
    private LayerDrawable layers;
    private Bitmap bitmap;
    private int[] partIds;
    private PartSelectionListener listener;
    private boolean touchSelectionEnabled = true;

    public MultiPartsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns part indexes into the resource ids given to setParts. With partIds {10, 20, 30}, [0,
     * 2] becomes [10, 30]. The input array is left unchanged.
     */
    private Integer[] mapToPartIds(Integer[] array) {
        Integer[] result = array.clone();
        for (int i = 0; i < result.length; i++) {
            result[i] = partIds[result[i]];
        }
        return result;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // The tap position is treated as a fraction of the image, so x = 0.5 on a 200-pixel-wide
        // mask reads column 100.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int tappedPixel = bitmap.getPixel((int) (x * width), (int) (y * height));
        // the lower 24 bits of the mask pixel hold the layer index
        int layerIndex = (tappedPixel << 8) >> 8;
        // Layer 0 is the base image, so a pixel value of 0 selects nothing. Values at or past the
        // layer count are ignored.
        if (layerIndex > 0 && layerIndex < layers.getNumberOfLayers()) {
            // Toggles the tapped part. Layer n holds part n - 1, and a blank layer becomes
            // selected.
            setPartSelected(layerIndex - 1, layers.getDrawable(layerIndex) == blankDrawable);
        }
    }

    /**
     * Resets all parts to unselected. The mask must be a bitmap resource, or the cast fails.
     */
    public void setParts(Drawable base, int mask, int[] parts) {
        bitmap = ((BitmapDrawable) getResources().getDrawable(mask)).getBitmap();
        // Copied so later changes to the caller's array do not change which resource a part loads.
        partIds = parts.clone();
        // Layer 0 is the base and layers 1..n hold parts 0..n-1, so there is one more layer than
        // parts.
        Drawable[] drawables = new Drawable[parts.length + 1];
        drawables[0] = base;
        Arrays.fill(drawables, 1, drawables.length, blankDrawable);
        layers = new LayerDrawable(drawables);

        // Each layer id equals its layer index. setPartSelected relies on this when it looks
        // layers up by id.
        for (int i = 1; i <= parts.length; i++) {
            layers.setId(i, i);
        }
        setImageDrawable(layers);
        // With touch selection off, the tap listener is not registered here.
        if (touchSelectionEnabled) {
            setOnPhotoTapListener(this);
        }
    }

    /**
     * Constructs an image by layering the parts over the base image.
     *
     * @param base base image drawable
     * @param mask mask image whose pixel values indicate the image parts
     * @param parts array of the resource ids for the different parts
     * @param selected array of indices for the initially selected parts
     */
    public void setPartsWithSelection(Drawable base, int mask, int[] parts, int[] selected) {
        // Must run first, because it rebuilds the layers and clears any earlier selection. Each
        // selected index then notifies the listener once, and a repeated index is a no-op.
        setParts(base, mask, parts);
        for (int i = 0; i < selected.length; i++) {
            setPartSelected(selected[i], true);
        }
    }

    /**
     * Sets whether a part should be selected
     *
     * @param partIndex index of the part in the parts array
     * @param selected Whether the part should be selected
     */
    public void setPartSelected(int partIndex, boolean selected) {
        int layerIndex = partIndex + 1;
        // Acts only when the state actually changes, so the listener never fires for a call that
        // repeats the current state.
        if (layers.getDrawable(layerIndex) == blankDrawable ? selected : !selected) {
            Drawable partDrawable = blankDrawable;
            if (selected) {
                partDrawable = getResources().getDrawable(partIds[partIndex]);
                Drawable oldPartDrawable = layers.findDrawableByLayerId(layerIndex);
                // The part takes the bounds of the layer it replaces so it draws over the same
                // area as the base.
                partDrawable.setBounds(oldPartDrawable.getBounds());
            }
            layers.setDrawableByLayerId(layerIndex, partDrawable);
            layers.invalidateDrawable(partDrawable);
            if (listener != null) {
                listener.onPartSelectionChanged(partIndex, selected);
            }
        }
    }

    /**
     * Returns the IDs of the parts that are selected.
     *
     * @return IDs of the selected parts
     */
    public Integer[] getSelectedParts() {
        return mapToPartIds(getSelectedPartsIndexes());
    }

    /**
     * Returns the indexes of the parts that are selected.
     *
     * @return Indexes of the selected parts
     */
    public Integer[] getSelectedPartsIndexes() {
        // Indexes come out in ascending order. The result is an empty array when nothing is
        // selected.
        List<Integer> selectedPartList = new ArrayList<>(partIds.length);
        for (int i = 0; i < partIds.length; i++) {
            if (layers.getDrawable(i + 1) != blankDrawable) {
                selectedPartList.add(i);
            }
        }
        return selectedPartList.toArray(new Integer[selectedPartList.size()]);
    }

    /**
     * Returns the IDs of the parts that are not selected.
     *
     * @return IDs of unselected parts
     */
    public Integer[] getUnselectedParts() {
        return mapToPartIds(getUnselectedPartsIndexes());
    }

    /**
     * Returns the indexes of the parts that are not selected.
     *
     * @return Indexes of unselected parts
     */
    public Integer[] getUnselectedPartsIndexes() {
        // Indexes come out in ascending order. The result is an empty array when every part is
        // selected.
        List<Integer> unselectedPartList = new ArrayList<>(partIds.length);
        for (int i = 0; i < partIds.length; i++) {
            if (layers.getDrawable(i + 1) == blankDrawable) {
                unselectedPartList.add(i);
            }
        }
        return unselectedPartList.toArray(new Integer[unselectedPartList.size()]);
    }

    /*
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // After detaching, setParts must be called again before any selection method, since they
        // all read layers.
        bitmap = null;
        layers = null;
        super.onDetachedFromWindow();
    }

    /**
     * Sets a listener that will be notified of part selection changes and
     * replaces any existing listener.
     *
     * @param listener Listener to be notified of changes to part selection
     */
    public void setPartSelectionChangedListener(PartSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Change whether a double tap zooms the image. Single taps still reach the photo tap listener
     * either way.
     *
     * @param enabled Should a double tap zoom?
     */
    public void setDoubleTapZoomEnabled(boolean enabled) {
        PhotoViewAttacher attacher = (PhotoViewAttacher) getIPhotoViewImplementation();
        setOnDoubleTapListener(enabled ? new DefaultOnDoubleTapListener(attacher) : new DefaultOnDoubleTapListener(attacher) {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return true;
            }
        });
    }

    /**
     * Change whether users can select regions of the image.
     *
     * @param touchSelectionEnabled Should users be able to select regions?
     */
    public void setTouchSelectionEnabled(boolean touchSelectionEnabled) {
        // The flag also decides whether a later setParts call registers the tap listener.
        this.touchSelectionEnabled = touchSelectionEnabled;
        if (touchSelectionEnabled) {
            setOnPhotoTapListener(this);
        } else {
            setOnPhotoTapListener(null);
        }
    }
}
