/*
 * Finds the CellCustomView inside a cell's view that event drawing uses.
 */
package calendar.cell.events;

import android.view.View;

import com.garbenor.calendar.cell.CellCustomView;

public interface CellViewProvider {
    public CellCustomView getCellView(View view);
}
