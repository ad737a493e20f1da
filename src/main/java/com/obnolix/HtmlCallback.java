/*
 * Callback an embedding host registers to be told when an ad reports success.
 */
package com.obnolix;

public interface HtmlCallback {
    void onResult();
}
