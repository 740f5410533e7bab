package com.syretra.ezledv2.aws.dynamodb;

/**
 * Receives a table's supported operations (NoSQLTableBase.getSupportedDemoOperations).
 */
public interface SupportedDemoOperationsHandler {
}
