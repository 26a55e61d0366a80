// Stand-in for the vendor's key-module library (com.dleague.carchabixlibrary): the callback through
// which the simulated key module answers commands with an operation code (key checks, lock state,
// engine state, settings).
package com.dleague.carchabixlibrary.responselisteners;

public interface OperationsResponseListener {
    void OperationsResponse(int operation);
}
