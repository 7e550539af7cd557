package com.jaldevex.cloud.model;

/**
 * Base of the SDK's plain data records (TransactionRecord, ErrorDetail, AlertSettings).
 */
public class BaseModel {
}
