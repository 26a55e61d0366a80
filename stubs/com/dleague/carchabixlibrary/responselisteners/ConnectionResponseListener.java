// Stand-in for the vendor's key-module library (com.dleague.carchabixlibrary): the callback through
// which the simulated key module reports its link state (0 disconnected, 1 connected and waiting
// for the regular key, 2 connection complete) together with the module's MAC address.
package com.dleague.carchabixlibrary.responselisteners;

public interface ConnectionResponseListener {
    void ConnectionResponse(int result, String mac);
}
