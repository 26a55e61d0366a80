/*
 * Receives the status code 1, 2 or 3 that SaveCarDataCall reports.
 */
package com.elsatec.maximus.networkCalls;

public interface SaveCarDataResponseListener {
    void saveCarResponse(int status);
}
