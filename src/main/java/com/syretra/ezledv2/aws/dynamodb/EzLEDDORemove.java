/*
 * Maps one item of a DynamoDB table through the object mapper, with the item keyed by macAddr.
 * Each private string field has a getter and setter pair, and the annotation on the getter, not
 * the method name, gives the attribute that the field is read from and written to.
 */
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
@DynamoDBTable(tableName = "ezledv-mobilehub-332884066-remove")

public class EzLEDDORemove {

    // DynamoDB table hash key
    private String _macaddr;
    private String _password;
    private String _deviceid;
    private String _networkkey;
    private String _devicehash;

    /**
     * Both annotations name macAddr, so this value is the item's hash key; a load or save through
     * the mapper needs it set.
     */
    @DynamoDBAttribute(attributeName = "macAddr")
    @DynamoDBHashKey(attributeName = "macAddr")
    public String getRemove_MacAddr() {
        return _macaddr;
    }

    public void setRemove_MacAddr(final String _macaddr) {
        this._macaddr = _macaddr;
    }

    @DynamoDBAttribute(attributeName = "password")
    public String getRemove_Password() {
        return _password;
    }

    public void setRemove_Password(final String _password) {
        this._password = _password;
    }

    @DynamoDBAttribute(attributeName = "deviceid")
    public String getRemove_DeviceId() {
        return _deviceid;
    }

    public void setRemove_DeviceId(final String _deviceid) {
        this._deviceid = _deviceid;
    }

    /**
     * Attribute names are case-sensitive, so "networkkey" here is a different attribute from the
     * "networkKey" that EzLEDDO maps.
     */
    @DynamoDBAttribute(attributeName = "networkkey")
    public String getRemove_Networkkey() {
        return _networkkey;
    }

    public void setRemove_Networkkey(final String _networkkey) {
        this._networkkey = _networkkey;
    }

    @DynamoDBAttribute(attributeName = "devicehash")
    public String getRemove_Devicehash() {
        return _devicehash;
    }

    public void setRemove_Devicehash(final String _devicehash) {
        this._devicehash = _devicehash;
    }
}
