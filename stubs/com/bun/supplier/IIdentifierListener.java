// Stand-in for the MSA (Mobile Security Alliance) OAID SDK's listener interface.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier idSupplier);
}
