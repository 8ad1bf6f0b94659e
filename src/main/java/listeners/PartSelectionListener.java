package listeners;

/** Told when a part of a MultiPartsImageView is selected or unselected. */
public interface PartSelectionListener {
    void onPartSelectionChanged(int partIndex, boolean selected);
}
