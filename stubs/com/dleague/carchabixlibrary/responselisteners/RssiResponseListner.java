// Stand-in for the vendor's key-module library (com.dleague.carchabixlibrary): the callback that
// receives signal strength readings of the connected key module once RSSI reporting is registered.
package com.dleague.carchabixlibrary.responselisteners;

public interface RssiResponseListner {
    void RssiResponse(int rssi);
}
