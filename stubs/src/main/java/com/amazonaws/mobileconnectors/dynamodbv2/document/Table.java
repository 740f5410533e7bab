/*
 * Stand-in for the Table class of the AWS SDK's document API (aws-android-sdk-ddb-document, which no
 * registry here serves): only the members the cloud managers call, handing the work on to the served
 * low-level AmazonDynamoDB client.
 */
package com.amazonaws.mobileconnectors.dynamodbv2.document;

import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Primitive;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.KeySchemaElement;
import com.amazonaws.services.dynamodbv2.model.PutItemRequest;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.TableDescription;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Table {

    private final AmazonDynamoDB client;
    private final String tableName;
    private final String hashKeyName;

    private Table(AmazonDynamoDB client, String tableName, String hashKeyName) {
        this.client = client;
        this.tableName = tableName;
        this.hashKeyName = hashKeyName;
    }

    /** Describes the table (ResourceNotFoundException when there is none) and keeps its hash key. */
    public static Table loadTable(AmazonDynamoDB client, String tableName) {
        TableDescription description = client.describeTable(tableName).getTable();
        String hashKey = null;
        for (KeySchemaElement key : description.getKeySchema()) {
            if ("HASH".equals(key.getKeyType())) {
                hashKey = key.getAttributeName();
            }
        }
        return new Table(client, tableName, hashKey);
    }

    /** All items whose hash key equals the value. */
    public Search query(Primitive hashKey) {
        Condition condition = new Condition()
                .withComparisonOperator(ComparisonOperator.EQ)
                .withAttributeValueList(new AttributeValue().withS(hashKey.toString()));
        return new Search(client, new QueryRequest(tableName)
                .withKeyConditions(Collections.singletonMap(hashKeyName, condition)));
    }

    /** Writes the document as one item; a value that is null is left out. */
    public Document putItem(Document document) {
        Map<String, AttributeValue> item = new LinkedHashMap<String, AttributeValue>();
        for (Map.Entry<String, String> entry : document.entrySet()) {
            if (entry.getValue() != null) {
                // Every value is written as a string attribute in this stub. The SDK writes a
                // document's numbers, lists and maps in their own types.
                item.put(entry.getKey(), new AttributeValue().withS(entry.getValue()));
            }
        }
        client.putItem(new PutItemRequest(tableName, item));
        return document;
    }
}
