package listeners;

/**
 * Told which item of a treatment or customizable-item list was tapped.
 *
 * @param <T> the list's item type
 */
public interface TreatmentClickListener<T> {
    void onItemClicked(T item);
}
