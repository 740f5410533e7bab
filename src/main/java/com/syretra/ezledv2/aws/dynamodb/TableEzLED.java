package com.syretra.ezledv2.aws.dynamodb;

import android.content.Context;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.syretra.ezledv2.util.Debug;

import java.util.Iterator;

/**
 * The TableEzLED class represents your table within your backend.
 * <p>
 * This class provides you with the following abstractions:
 * <ul>
 * <li>Programmatic access to information about your table such as its table
 * name, hash key, and range key</li>
 * </ul>
 * </p>
 */

public class TableEzLED extends NoSQLTableBase {

    /**
     * Holds only the most recent newInstance result and is null until newInstance is first called.
     */
    public static TableEzLED instance;
    private PaginatedScanList<EzLEDDO> results;
    private Iterator<EzLEDDO> resultsIterator;
    EzLEDDO ezLed = null;

    public static TableEzLED newInstance() {
        // Every call replaces the shared instance, so earlier references no longer match
        // getInstance.
        instance = new TableEzLED();
        return instance;
    }

    public static TableEzLED getInstance() {
        return instance;
    }

    @Override
    public String getTableName() {
        return "ezledv-mobilehub-332884066-ezLED_";
    }

    @Override
    public int getNumIndexes() {
        // 0 means callers get no secondary indexes to query, only the userId partition key.
        return 0;

    }

    @Override
    public String getPartitionKeyName() {
        return "userId";
    }

    @Override
    public String getSortKeyName() {
        // null means the table has no sort key, so a userId alone identifies an item.
        return null;
    }

    @Override
    public String getPartitionKeyType() {
        return "String";
    }

    @Override
    public String getSortKeyType() {
        return "";
    }

    @Override
    public void getSupportedDemoOperations(final Context context,
                                           final SupportedDemoOperationsHandler handler) {
        Debug.log("");
    }

    @Override
    public void insertSampleData() {
        Debug.log("데이타 추가");

    }

    @Override
    public void removeSampleData() {
        Debug.log("데이타 삭제");
    }

    public EzLEDDO getUserData() {
        Debug.log("");
        // Returns null unless code in this package has assigned ezLed.
        return ezLed;
    }

    public void updateUserConfig(final String config) {
    }

}
