/*
 * Stand-in for the Document class of the AWS SDK's document API (aws-android-sdk-ddb-document, not
 * served): an ordered map of attribute names to string values.
 */
package com.amazonaws.mobileconnectors.dynamodbv2.document.datatype;

import java.util.LinkedHashMap;

public class Document extends LinkedHashMap<String, String> {
}
