/*
 * HtmlBuilder that chooses its dictionary from the client's current word through
 * RemoteEvriVoService.dictionaryFor. The lookup is repeated on every getDictionary call, so it
 * follows changes to the current word. The registration handler and context go straight to the
 * superclass.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;

import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder;

final class DictionaryHtmlBuilder extends HtmlBuilder {
    final RemoteEvriVoService service;

    public DictionaryHtmlBuilder(final RemoteEvriVoService service, final RegistrationHandler registrationHandler, final Context context) {
        super(registrationHandler, context);
        this.service = service;
    }

    @Override
    public final Dictionary getDictionary() {
        return RemoteEvriVoService.dictionaryFor(ClientState.getCurrentWord());
    }
}
