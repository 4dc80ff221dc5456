package com.evrivo.german_russian.deluxe;

import com.evrivo.german_russian.deluxe.translation.builder.BaseBuilder;

/**
 * Listener of the translation progress
 */
public interface ITranslationProgress {

	/**
	 * Receives the builder whose translation this listener follows.
	 */
	void setBuilder(BaseBuilder builder);

	void onStart();

	void onProgress(int count);

	void onFinish();

	boolean isReady();

	boolean isCancelled();

	/**
	 * Translation failed: the progress must be ready for the next word
	 */
	void onError();
}
