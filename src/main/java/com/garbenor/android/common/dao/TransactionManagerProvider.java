package com.garbenor.android.common.dao;

/**
 * Provides the transaction manager.
 */
public interface TransactionManagerProvider {

    /**
     * TransactionManagerFactory returns the one manager it built, on every call.
     */
    TransactionControl getTransactionManager();

}
