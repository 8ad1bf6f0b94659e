/*
 * Per-thread transaction lifecycle: begin read-only or writable, then end, commit or roll back.
 */
package com.garbenor.android.common.dao;

public interface TransactionControl {

    void endReadOnlyTransaction();

    DaoManager2 beginReadOnlyTransaction();

    DaoManager2 beginTransaction();

    void commit();

    void rollback();

}
