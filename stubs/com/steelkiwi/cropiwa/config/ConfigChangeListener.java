/* Stand-in for CropIwa's com.steelkiwi.cropiwa.config.ConfigChangeListener (com.steelkiwi:cropiwa is not served). */
package com.steelkiwi.cropiwa.config;

public interface ConfigChangeListener {
    void onConfigChanged();
}
