package com.syretra.ezledv2.aws.dynamodb;

import android.content.Context;

/**
 * A table of the backend: its name, keys and indexes, and its sample-data operations.
 */
public abstract class NoSQLTableBase {

    public abstract String getTableName();

    public abstract int getNumIndexes();

    public abstract String getPartitionKeyName();

    public abstract String getSortKeyName();

    public abstract String getPartitionKeyType();

    public abstract String getSortKeyType();

    /**
     * The result goes to the handler instead of being returned, so an implementation may answer
     * after this call returns.
     */
    public abstract void getSupportedDemoOperations(Context context, SupportedDemoOperationsHandler handler);

    public abstract void insertSampleData();

    public abstract void removeSampleData();
}
