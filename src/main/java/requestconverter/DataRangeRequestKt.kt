package requestconverter

import androidx.health.connect.client.records.y0_2
import androidx.health.platform.client.proto.d2_2
import androidx.health.platform.client.proto.r_2
import datatypeconverter.toDataType
import readrequest.ReadDataRangeRequest2
import timerangeconverter.toProto

/**
 * Copies a ReadDataRangeRequest2 into a d2_2 builder. The data type and time range go through
 * their converters, each data source filter is wrapped in its own r_2, and the page size and sort
 * order are passed as given.
 */
internal fun <T : y0_2> toReadDataRangeRequestProto(request: ReadDataRangeRequest2<T>): d2_2 =
  d2_2.newBuilder()
    .D(request.dataType.toDataType())
    .G(request.timeRange.toProto())
    .A(
      request.dataSourceFilters.map { dataSourceFilter ->
        r_2.newBuilder().A(dataSourceFilter.dataSource).build()
      }
    )
    .C(request.pageSize)
    .E(request.ascending)
    .apply {
      // The page token is set only when present.
      request.pageToken?.let { F(it) }
    }
    .build()
