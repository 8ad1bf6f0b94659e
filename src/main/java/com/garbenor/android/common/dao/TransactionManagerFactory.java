/*
 * Builds one TransactionManager in its constructor and returns that same instance on every call.
 * All users of one factory therefore share its lock and thread-local state.
 */
package com.garbenor.android.common.dao;

import android.content.Context;

public class TransactionManagerFactory implements TransactionManagerProvider {

    private final TransactionManager transactionManager;

    public TransactionManagerFactory(Context context, DatabaseHelperProvider helperProvider,
            Class daoManagerClass, Class readOnlyDaoManagerClass) {
        this.transactionManager = new TransactionManager(
                context, helperProvider, daoManagerClass, readOnlyDaoManagerClass);
    }

    @Override
    public TransactionControl getTransactionManager() {
        return transactionManager;
    }

}
