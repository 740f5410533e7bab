package com.syretra.ezledv2.aws.dynamodb;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * Encapsulates the data for your application's DynamoDB table. The DynamoDB
 * object mapper uses this class to access your table. See
 * http://docs.aws.amazon.com/mobile/sdkforandroid/developerguide/
 * dynamodbmapper.html to learn more.
 */
@DynamoDBTable(tableName = "ezledv-mobilehub-332884066-ezLED_V2")

public class EzLEDDO {

    // DynamoDB table hash key
    private String _userId;
    /**
     * Stored under the attribute names in the getter annotations, so renaming a field or getter
     * leaves the stored attribute unchanged.
     */
    private String _networkKey;
    private String _config;
    private String _lastUpdate;

    /**
     * DynamoDB table hash key getter method
     */
    @DynamoDBAttribute(attributeName = "userId")
    @DynamoDBHashKey(attributeName = "userId")
    public String getUserId() {
        return _userId;
    }

    /**
     * DynamoDB table hash key setter method
     *
     * @param _userId
     *            the new hash key value
     */
    public void setUserId(final String _userId) {
        this._userId = _userId;
    }



    @DynamoDBAttribute(attributeName = "networkKey")
    public String getNetworkKey() {
        return _networkKey;
    }

    public void setNetworkKey(final String _networkKey) {
        this._networkKey = _networkKey;
    }



    @DynamoDBAttribute(attributeName = "config")
    public String getConfig() {
        return _config;
    }

    public void setConfig(final String _config) {
        this._config = _config;
    }



    /**
     * The stored name uses an underscore ("last_update"), unlike the camel case of the other
     * attributes. Readers of the table must use this spelling.
     */
    @DynamoDBAttribute(attributeName = "last_update")
    public String getLastUpdate() {
        return _lastUpdate;
    }

    /**
     * The mapper pairs this setter with getLastUpdate by name, so both must be renamed together.
     */
    public void setLastUpdate(final String _lastUpdate) {
        this._lastUpdate = _lastUpdate;
    }



}
