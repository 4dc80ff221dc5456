/*
 * Translation progress callbacks for RemoteEvriVoService that only store the builder on the
 * service. Every event method is empty, isCancelled always returns false and isReady always
 * returns true, so this listener never asks for cancellation.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.german_russian.deluxe.translation.builder.BaseBuilder;

final class TranslationProgressListener implements ITranslationProgress {
    final RemoteEvriVoService service;

    TranslationProgressListener(final RemoteEvriVoService service) {
        this.service = service;
    }

    @Override
    public final void setBuilder(final BaseBuilder builder) {
        service.builder = builder;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final void onProgress(final int count) {
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final void onError() {
    }
}
