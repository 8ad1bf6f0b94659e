/*
 * Gives the entries that fall between a start and an end date.
 */
package app.dayrange;

import java.util.Date;
import java.util.List;

public interface DateRangeSource {

    List getEntriesBetween(Date start, Date end);

}
