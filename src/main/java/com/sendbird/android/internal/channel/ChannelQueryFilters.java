/*
 * Turns the filter settings of a GroupChannelListQuery into SQL conditions on channel rows. Each
 * condition is appended to the SQLiteQueryBuilder held by the given SqlQuery, and bound values are
 * collected in its args list. applyTo mutates the wrapper it receives and returns that same
 * wrapper. Every condition is prefixed with AND, so the builder must already hold a where
 * condition before the call.
 */
package com.sendbird.android.internal.channel;

import android.database.sqlite.SQLiteQueryBuilder;

import com.sendbird.android.channel.query.GroupChannelListQuery;
import com.sendbird.android.exception.SendbirdException;
import com.sendbird.android.internal.caching.SqlQuery;
import com.sendbird.android.user.MemberState;

import java.util.Collection;

public abstract class ChannelQueryFilters {

  /**
   * Throws SendbirdException 400111 when both creation bounds are set and the upper bound is not
   * above the lower one; fragments appended before that point stay in the builder.
   */
  static final SqlQuery applyTo(GroupChannelListQuery query, SqlQuery queryBuilderWrapper) throws SendbirdException {
    SQLiteQueryBuilder queryBuilder = queryBuilderWrapper.getBuilder();

    if (!query.p()) {
      queryBuilder.appendWhere(" AND ");
      queryBuilder.appendWhere("has_last_message = 1");
    }

    if (!query.q()) {
      queryBuilder.appendWhere(" AND ");
      queryBuilder.appendWhere("is_frozen = 0");
    }

    query.o();

    // Super mode filter
    switch (query.D()) {
      case SUPER_CHANNEL_ONLY:
        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("is_super = 1");
        break;
      case BROADCAST_CHANNEL_ONLY:
        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("is_broadcast = 1");
        break;
      case EXCLUSIVE_CHANNEL_ONLY:
        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("is_exclusive = 1");
        break;
      case NONSUPER_CHANNEL_ONLY:
        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("is_super = 0");
        break;
    }

    // Public mode filter
    switch (query.A()) {
      case PUBLIC:
        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("is_public = 1");
        break;
      case PRIVATE:
        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("is_public = 0");
        break;
    }

    // Channel urls
    Collection channelUrls = query.e();
    // Null and empty collections both skip the filter, so an empty list means no restriction
    // rather than no match.
    if (channelUrls != null && !channelUrls.isEmpty()) {
      queryBuilder.appendWhere(" AND ");
      queryBuilderWrapper.appendInClause("channel_url", channelUrls);
    }

    // Custom type start with
    String customType = query.j();
    if (customType != null && customType.length() > 0) {
      queryBuilder.appendWhere(" AND ");
      queryBuilder.appendWhere("custom_type GLOB ?");
      // GLOB with a trailing star is a case-sensitive prefix match: sup becomes sup* and matches
      // support but not Support.
      queryBuilderWrapper.getArgs().add(customType + "*");
    }

    // Channel creation time
    Number createdBefore = query.h();
    if (createdBefore != null) {
      long createdBeforeValue = createdBefore.longValue();
      Number createdAfter = query.f();
      // For example, before 1000 and after 1000 throws, while before 2000 and after 1000 passes
      // and yields created_at <= 2000 and created_at >= 1000.
      if (createdAfter != null && createdBeforeValue <= createdAfter.longValue()) {
        throw new SendbirdException("Invalid value: created_before is less than or equal to created_after.",
                400111);
      }

      queryBuilder.appendWhere(" AND ");
      queryBuilder.appendWhere("created_at <= ?");
      // Placeholders bind in args order, so blocks that add args must keep their relative order.
      queryBuilderWrapper.getArgs().add(String.valueOf(createdBeforeValue));
    }

    Number createdAfter = query.f();
    if (createdAfter != null) {
      long createdAfterValue = createdAfter.longValue();
      queryBuilder.appendWhere(" AND ");
      queryBuilder.appendWhere("created_at >= ?");
      queryBuilderWrapper.getArgs().add(String.valueOf(createdAfterValue));
    }

    // Custom type
    Collection customTypes = query.k();
    if (customTypes != null && !customTypes.isEmpty()) {
      queryBuilder.appendWhere(" AND ");
      queryBuilderWrapper.appendInClause("custom_type", customTypes);
    }

    // Channel name
    String channelName = query.d();
    if (channelName != null) {
      queryBuilder.appendWhere(" AND ");
      queryBuilder.appendWhere("channel_name LIKE ?");
      // This is a substring match; an empty name gives %%, which matches every non-null name.
      queryBuilderWrapper.getArgs().add("%" + channelName + "%");
    }

    // Membership filter
    switch (query.x()) {
      case JOINED:
        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("member_state = ?");
        queryBuilderWrapper.getArgs().add(MemberState.JOINED.getValue());
        break;
      case INVITED:
      // All three invited variants map to MemberState.INVITED, so the friend distinction is not
      // applied in this filter.
      case INVITED_BY_FRIEND:
      case INVITED_BY_NON_FRIEND:
        queryBuilder.appendWhere(" AND ");
        queryBuilder.appendWhere("member_state = ?");
        queryBuilderWrapper.getArgs().add(MemberState.INVITED.getValue());
        break;
    }

    return queryBuilderWrapper;
  }
}
