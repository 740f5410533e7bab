/*
 * Stand-in for the Search class of the AWS SDK's document API (aws-android-sdk-ddb-document, not
 * served): runs a query on the low-level AmazonDynamoDB client to its last page.
 */
package com.amazonaws.mobileconnectors.dynamodbv2.document;

import com.amazonaws.mobileconnectors.dynamodbv2.document.datatype.Document;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDB;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.QueryRequest;
import com.amazonaws.services.dynamodbv2.model.QueryResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Search {

    private final AmazonDynamoDB client;
    private final QueryRequest request;

    Search(AmazonDynamoDB client, QueryRequest request) {
        this.client = client;
        this.request = request;
    }

    public List<Document> getAllResults() {
        List<Document> documents = new ArrayList<Document>();
        Map<String, AttributeValue> lastKey = null;
        do {
            QueryResult result = client.query(request.withExclusiveStartKey(lastKey));
            for (Map<String, AttributeValue> item : result.getItems()) {
                Document document = new Document();
                for (Map.Entry<String, AttributeValue> attribute : item.entrySet()) {
                    // Every attribute is read as a string, so non-string attributes come out null,
                    // unlike the SDK's document API, which converts each attribute type.
                    document.put(attribute.getKey(), attribute.getValue().getS());
                }
                documents.add(document);
            }
            lastKey = result.getLastEvaluatedKey();
        } while (lastKey != null && !lastKey.isEmpty());
        return documents;
    }
}
