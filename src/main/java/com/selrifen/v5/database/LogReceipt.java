package com.selrifen.v5.database;

/**
 * A Play purchase's receipt, kept in SQLite (LogReceiptHelper) until the server has logged it.
 */
public class LogReceipt {
    /**
     * Set by LogReceiptHelper: 0 before the row is stored, then the row id (-1 if the insert
     * failed).
     */
    int id;
    final String receipt;
    final String state;
    final String target;
    final String signature;
    final String timestamp;

    public LogReceipt(String receipt, String state, String target, String signature, String timestamp) {
        this.receipt = receipt;
        this.state = state;
        this.target = target;
        this.signature = signature;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public String getSignature() {
        return signature;
    }
}
