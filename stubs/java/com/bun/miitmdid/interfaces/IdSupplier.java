/* Stand-in for the MIIT OAID SDK (com.bun.miitmdid): the holder of the device ids. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
