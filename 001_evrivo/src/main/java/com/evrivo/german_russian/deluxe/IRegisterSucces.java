/*
 * Callback interface with a single no-argument method, onRegisterSuccess.
 */
package com.evrivo.german_russian.deluxe;

public interface IRegisterSucces {
    void onRegisterSuccess();
}
