// Stand-in for the MSA (Mobile Security Alliance) OAID SDK's id supplier.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
