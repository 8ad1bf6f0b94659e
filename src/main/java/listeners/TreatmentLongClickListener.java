package listeners;

/**
 * Told the adapter position of a long-pressed list row; returns whether the long press was
 * consumed.
 */
public interface TreatmentLongClickListener {
    boolean onItemLongClicked(int position);
}
