/*
 * Stand-in for the Primitive class of the AWS SDK's document API (aws-android-sdk-ddb-document, not
 * served): a scalar string value, here a hash key.
 */
package com.amazonaws.mobileconnectors.dynamodbv2.document.datatype;

public class Primitive {

    private final String value;

    public Primitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
