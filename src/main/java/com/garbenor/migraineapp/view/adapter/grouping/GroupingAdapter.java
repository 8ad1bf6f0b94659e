/*
 * Flattens a TreeMap of group keys to item lists into RecyclerView rows: an optional header, an
 * optional loading row at the top or bottom, then each group's row followed by its items.
 * Subclasses supply each item's key and create and bind the header, group and item views;
 * onCreateViewHolder wraps each in an AdapterViewHolder, and bindHolder dispatches back according
 * to which inner holder is set. Positions, view types and stable ids are worked out on every call
 * by walking the map in key order. Item changes do not notify RecyclerView, so callers must notify
 * after appending, prepending, removing or clearing.
 */
package com.garbenor.migraineapp.view.adapter.grouping;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import res.R;

import com.garbenor.migraineapp.view.adapter.grouping.events.wrapper.SleepEventWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The adapter to show a list of items grouped under group rows, with an optional header and loading row.
 * <p>
 * Provide the list of items to be displayed.<br>
 * Implement the {@link #getGroupKey} to generate the GroupKey from the item and thereby the group in which the item will be added.<br>
 * Implement the {@link #createItemViewHolder} to provide the view for an item.<br>
 * Implement the {@link #createGroupViewHolder} to provide the view for a group.<br>
 * Implement the {@link #createHeaderViewHolder} to provide the view for the header.<br>
 * Implement the {@link #bindItem} to add/update the data for an item.<br>
 * Implement the {@link #bindGroup} to add/update the data for a group.<br>
 * Implement the {@link #bindHeader} to add/update the data for the header.<br>
 *
 */
public abstract class GroupingAdapter extends RecyclerView.Adapter<GroupingAdapter.AdapterViewHolder> {
  public enum LoadingPosition {TOP, BOTTOM}

  /**
   * Identity sentinels returned by getItemAt for the header and loading rows; they are compared
   * with ==, never with equals.
   */
  private static final Object headerMarker = new Object();
  private static final Object loadingMarker = new Object();

  /**
   * Ordered by GroupKey.compareTo, so keys with the same sortKey share one entry even when equals
   * differs; each list holds that group's items in display order.
   */
  protected final TreeMap<GroupKey, List> groups = new TreeMap<>();
  protected final Activity activity;
  private boolean showHeader;
  private boolean showLoading = false;
  private LoadingPosition loadingPosition = LoadingPosition.BOTTOM;

  public GroupingAdapter(Activity activity, boolean showHeader) {
    this.activity = activity;
    this.showHeader = showHeader;
    // With stable ids on, each row's id from getItemId must stay fixed while that row is shown.
    this.setHasStableIds(true);
  }

  /**
   * When before is true, the passed list is reversed in place so that inserting each item at index
   * 0 keeps the original order: prepending [a, b] to [c] adds b to give [b, c], then a to give [a,
   * b, c].
   */
  private void insertItems(List items, boolean before) {
    if (before) Collections.reverse(items);

    for (Object item : items) {
      GroupKey key = getGroupKey(item);
      List list = groups.get(key);
      if (list == null) {
        list = new ArrayList();
        groups.put(key, list);
      }
      // Items already in the group, compared by equals, are skipped.
      if(!list.contains(item)) {
        if (before) list.add(0, item);
        else list.add(item);
      }
    }
  }

  /**
   * Items missing from their group are ignored; a group that becomes empty stays in the map, so
   * its group row is still counted.
   */
  public void removeItems(List items) {
    for (Object item : items) {
      GroupKey key = getGroupKey(item);
      List list = groups.get(key);
      if (list != null)
        list.remove(item);
    }
  }

  protected abstract GroupKey getGroupKey(Object item);

  protected abstract BaseViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater li, int viewType);

  protected abstract BaseViewHolder createGroupViewHolder(ViewGroup parent, LayoutInflater li);

  protected abstract BaseViewHolder createHeaderViewHolder(ViewGroup parent, LayoutInflater li);

  protected abstract void bindItem(BaseViewHolder holder, int position);

  protected abstract void bindGroup(BaseViewHolder holder, int position);

  protected abstract void bindHeader(BaseViewHolder holder);

  @Override
  public final int getItemCount() {
    // Counts the header, one row per group plus that group's items, and the loading row: a header
    // plus groups of 2 and 1 items gives 1 + 3 + 2 = 6.
    int count = showHeader ? 1 : 0;
    for (List list : groups.values()) {
      count++; // For group item
      count += list.size();
    }
    return showLoading ? (count + 1) : count;
  }

  public void setLoadingPosition(LoadingPosition loadingPosition) {
    this.loadingPosition = loadingPosition;
  }

  public void setShowHeader(boolean showHeader) {
    // Only a real change notifies; the header is always at position 0.
    if (this.showHeader != showHeader) {
      this.showHeader = showHeader;
      if (showHeader) notifyItemInserted(0);
      else notifyItemRemoved(0);
    }
  }

  public void setShowLoading(boolean showLoading) {
    if (this.showLoading != showLoading) {
      this.showLoading = showLoading;

      // A bottom loading row triggers a full refresh; a top one sits just after the header, at
      // position 1 or 0.
      if (loadingPosition == LoadingPosition.BOTTOM)
        notifyDataSetChanged();
      else if (showLoading)
        notifyItemInserted(showHeader ? 1 : 0);
      else
        notifyItemRemoved(showHeader ? 1 : 0);
    }
  }

  public void appendItems(List items) {
    insertItems(items, false);
  }

  public void prependItems(List items) {
    insertItems(items, true);
  }

  public void clearItems() {
    groups.clear();
  }

  @Override
  public final long getItemId(int position) {
    Object item = getItemAt(position);

    // The header id is -1, a group's id is its negated sortKey, and an item's id is its hash, with
    // SleepEventWrapper using deepHashCode; the loading marker falls through to its own hashCode.
    if (item == headerMarker) return -1;
    else if (item instanceof GroupKey)
      return -((GroupKey) item).sortKey();
    else if (item instanceof SleepEventWrapper)
      return ((SleepEventWrapper) item).deepHashCode();
    else
      return item.hashCode();
  }

  @Override
  public final int getItemViewType(int position) {
    Object item = getItemAt(position);

    // Item types are 30 plus getExtraViewType, and onCreateViewHolder recognizes them only while
    // the sum stays within 30 to 39.
    if (item == headerMarker) return 1;
    else if (item instanceof GroupKey) return 2;
    else if (item == loadingMarker) return 4;
    else return 30 + getExtraViewType(position);
  }

  /**
   * Override to give item rows distinct types; the result is added to 30, so it has to stay
   * between 0 and 9.
   */
  protected int getExtraViewType(int position) {
    return 0;
  }

  /**
   * Walks the rows in display order, decrementing position until it reaches -1. With the header
   * shown and groups A (2 items) and B (1 item), position 3 becomes 2 after the header and 1 at
   * A's group row, and since 1 < 2 it returns A's second item.
   */
  protected Object getItemAt(int position) {
    if (showHeader) position--;
    if (position == -1) return headerMarker;
    if (showLoading && loadingPosition == LoadingPosition.TOP)
      if (--position == -1) return loadingMarker;

    for (Map.Entry<GroupKey, List> entry : groups.entrySet()) {
      if (--position == -1) return entry.getKey();
      List items = entry.getValue();
      if (position >= items.size())
        position -= items.size();
      else return items.get(position);
    }

    // Once all groups are passed, position 0 is the row just after the last item, which is the
    // bottom loading row.
    if (showLoading && loadingPosition == LoadingPosition.BOTTOM && position == 0) {
      return loadingMarker;
    }

    // Reached for a position at or beyond getItemCount.
    throw new IllegalStateException("Cannot get item for position: " + position);
  }

  /**
   * Throws ClassCastException when the row at that position is not a group row.
   */
  protected final GroupKey getGroupAt(int position) {
    return (GroupKey) getItemAt(position);
  }

  protected final Object getItem(int position) {
    return getItemAt(position);
  }

  protected Set getEntries(boolean asc) {
    // With asc false, the groups are walked in the reverse of the map's order.
    return asc ? groups.entrySet() : groups.descendingMap().entrySet();
  }

  protected Collection getGroupLists() {
    return groups.values();
  }

  @Override
  public void onBindViewHolder(AdapterViewHolder holder, int position) {
    bindHolder(holder, position);
  }

  /**
   * Groups are matched by sortKey rather than equals. Gives the row just below the group row;
   * BuddyChatAdapter.addMessage subtracts one to reach the group row itself.
   */
  public int getPositionOfGroup(GroupKey key) {
    int result = 0;
    boolean found = false;

    if (showHeader) result++;
    if (showLoading && loadingPosition == LoadingPosition.TOP)
      result++;

    for (Map.Entry<GroupKey, List> entry : groups.entrySet()) {
      if (found) break;
      result++;

      if (entry.getKey().sortKey() != key.sortKey())
        result += entry.getValue().size();
      else
        found = true;
    }

    // When no group has the key's sortKey, the result equals getItemCount: with no header or
    // loading row and groups of 2 and 1 items it is 1 + 2 + 1 + 1 = 5.
    if (!found && showLoading && loadingPosition == LoadingPosition.BOTTOM)
      result++;

    return result;
  }

  /**
   * Returns the item's adapter position, or -1 when its group or the item itself is absent; the
   * group is matched by sortKey and the item by areItemsEqual.
   */
  public int getPositionOfItem(Object item) {
    int result = 0;
    boolean found = false;

    if (showHeader) result++;
    if (showLoading && loadingPosition == LoadingPosition.TOP)
      result++;

    GroupKey key = getGroupKey(item);

    for (Map.Entry<GroupKey, List> entry : groups.entrySet()) {
      if (found) break;

      result++;
      if (entry.getKey().sortKey() != key.sortKey())
        result += entry.getValue().size();
      else {
        for (int i = 0; i < entry.getValue().size(); i++) {
          if (areItemsEqual(entry.getValue().get(i), item)) {
            // result already includes the group row, so adding the index lands on the item: index
            // 0 in the first group, with no header, gives position 1.
            result += i;
            found = true;
            break;
          }
        }
      }
    }

    if (!found) result = -1;
    return result;
  }

  /**
   * Counts only items, leaving out group, header and loading rows.
   */
  protected int countItems() {
    int count = 0;
    for (List list : groups.values()) {
      count += list.size();
    }
    return count;
  }

  public boolean hasGroupOf(Object item) {
    GroupKey key = getGroupKey(item);
    // The TreeMap lookup goes through compareTo, so any key with an equal sortKey counts as
    // present.
    return groups.containsKey(key);
  }

  /**
   * Compares an item of a group with the item whose position is looked up.
   * Override this method to compare items other than by {@code equals}.
   */
  protected boolean areItemsEqual(Object first, Object second) {
    return first.equals(second);
  }

  public final void bindHolder(AdapterViewHolder holder, int position) {
    // The header is checked first; a loading holder carries no inner holder and needs no binding.
    if (holder.hasHeader())
      bindHeader(holder.headerHolder);
    else if (holder.hasGroup())
      bindGroup(holder.groupHolder, position);
    else if (holder.hasItem())
      bindItem(holder.itemHolder, position);
    else if (holder instanceof LoadingViewHolder) {
      // Nothing to do
    } else throw new IllegalArgumentException("Wrong type holder on position " + position);
  }

  @Override
  public final AdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(activity);

    // Types 30 to 39 are item rows, and the part above 30 is passed back to createItemViewHolder,
    // so 32 becomes 2.
    if (viewType == 1)
      return AdapterViewHolder.header(createHeaderViewHolder(parent, inflater));
    else if (viewType == 2)
      return AdapterViewHolder.group(createGroupViewHolder(parent, inflater));
    else if (viewType / 10 == 3)
      return AdapterViewHolder.item(
          createItemViewHolder(parent, inflater, viewType - 30));
    else if (viewType == 4)
      return createLoadingViewHolder(parent, inflater);
    else throw new IllegalArgumentException("Wrong viewType: " + viewType);
  }

  private AdapterViewHolder createLoadingViewHolder(ViewGroup parent, LayoutInflater inflater) {
    // Loading rows use the shared loading_item layout and need no subclass code.
    View view = inflater.inflate(R.layout.loading_item, parent, false);
    return new LoadingViewHolder(view);
  }

  /**
   * Wraps exactly one subclass holder and uses its itemView as its own; a loading row passes its
   * view directly and leaves all three holders null.
   */
  public static class AdapterViewHolder extends RecyclerView.ViewHolder {
    private AdapterViewHolder(BaseViewHolder headerHolder, BaseViewHolder groupHolder, BaseViewHolder itemHolder) {
      super(getRootView(headerHolder, groupHolder, itemHolder));
      this.headerHolder = headerHolder;
      this.groupHolder = groupHolder;
      this.itemHolder = itemHolder;
    }
    private AdapterViewHolder(View loadingItemView) {
      super(loadingItemView);
      this.headerHolder = null;
      this.groupHolder = null;
      this.itemHolder = null;
    }

    private static View getRootView(BaseViewHolder headerHolder, BaseViewHolder groupHolder, BaseViewHolder itemHolder) {
      int count = headerHolder != null ? 1 : 0;
      if (groupHolder != null) count++;
      if (itemHolder != null) count++;

      // Zero holders or more than one are rejected.
      if (count != 1) throw new IllegalArgumentException("Should have only one view");

      if (headerHolder != null) return headerHolder.itemView;
      if (groupHolder != null) return groupHolder.itemView;
      return itemHolder.itemView;
    }

    static AdapterViewHolder group(BaseViewHolder holder) {
      return new AdapterViewHolder(null, holder, null);
    }

    static AdapterViewHolder header(BaseViewHolder holder) {
      return new AdapterViewHolder(holder, null, null);
    }

    static AdapterViewHolder item(BaseViewHolder holder) {
      return new AdapterViewHolder(null, null, holder);
    }

    final BaseViewHolder groupHolder;
    final BaseViewHolder itemHolder;
    final BaseViewHolder headerHolder;

    boolean hasGroup() {return groupHolder != null;}
    boolean hasHeader() {return headerHolder != null;}
    boolean hasItem() {return itemHolder != null;}
  }

  /**
   * Marks the loading row, which bindHolder recognizes by its type.
   */
  public static class LoadingViewHolder extends AdapterViewHolder {
    private LoadingViewHolder(View view) {
        super(view);
    }
  }
}
