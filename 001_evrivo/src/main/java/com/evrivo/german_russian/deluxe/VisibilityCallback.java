/*
 * Callback pair that is told when something is hidden or shown; TranslateVisibilityListener uses
 * it to switch a menu flag.
 */
package com.evrivo.german_russian.deluxe;

interface VisibilityCallback {
    void hide();

    void show();
}
