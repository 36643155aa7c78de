package com.torbedor.iReader.account;

/**
 * An account request marks a checkpoint when it starts; its answer counts only while no later
 * request has marked a newer one.
 */
public interface RequestCheckpoint {

    boolean isUpToDate();

    void updateCheckpoint();
}
