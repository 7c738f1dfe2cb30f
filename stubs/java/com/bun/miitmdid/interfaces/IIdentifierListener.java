/* Stand-in for the MIIT OAID SDK (com.bun.miitmdid): the callback that receives the device ids. */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    /** On a device without OAID support this is called with (false, null). */
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
