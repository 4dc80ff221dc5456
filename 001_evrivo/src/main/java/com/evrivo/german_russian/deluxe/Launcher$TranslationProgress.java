package com.evrivo.german_russian.deluxe;

import com.evrivo.german_russian.deluxe.translation.builder.BaseBuilder;

/**
 * Progress for translation
 */
public class Launcher$TranslationProgress implements ITranslationProgress {

	/**
	 * Ready state when the word can be spoken
	 */
	private boolean ready;
	private int count;

	private double rate;

	private long sampleCount;

	private long startTime;
	
	final Launcher launcher;

	public Launcher$TranslationProgress(Launcher l) {
		this.launcher = l;
		this.count = 0;
		this.rate = 0.0;
		this.sampleCount = 0L;
		this.ready = true;
	}

	/**
	 * Sets the number of success queries per second
	 *
	 * @param rate
	 */
	private synchronized void setRate(double rate) {
		this.rate = rate;
	}

	/**
	 * Update quantity of samples
	 *
	 * @param sampleCount
	 */
	private synchronized void setSampleCount(long sampleCount) {
		this.sampleCount = sampleCount;
	}

	/**
	 * Update rate
	 *
	 * @return
	 */
	private synchronized boolean updateRate() {
		long dur = System.currentTimeMillis() - startTime;
		// Update rate
		if (dur > 0) {
			double rate = getRate();
			long samples = getSampleCount();
			long successCount = getCount();

			if (dur != 0 && successCount != 0 && samples < 30) {
				setRate((successCount * 1000d / dur + rate * samples) / (samples + 1));
				setSampleCount(samples + 1);
			}
		}
		return true;
	}

	/**
	 * Adjust delay between translation requests
	 */
	private synchronized void adjustDelay() {
		double rate = getRate();
		long samples = getSampleCount();
		int successCount = getCount();

		if (successCount == 0 || samples == 0 || rate == 0) {
			launcher.getTranslateActivity().scheduleMessage(1000L);
		} else {
			// If current receiving rate is more than needed - then clear.
			if (successCount * 1000d / rate > 1000) {
				launcher.getTranslateActivity().scheduleMessage(0);
			}
		}
	}

	/**
	 * Get amount of success queries
	 *
	 * @return number of success queries
	 */
	private synchronized int getCount() {
		return count;
	}

	/**
	 * Get rate
	 *
	 * @return queries per second
	 */
	private synchronized double getRate() {
		return rate;
	}

	/**
	 * Get sample count
	 *
	 * @return quantity of samples
	 */
	private synchronized long getSampleCount() {
		return sampleCount;
	}

	@Override
	public final synchronized void onFinish() {
		updateRate();
		this.count = 0;
		this.ready = true;
		TranslateActivity activity = launcher.getTranslateActivity();
		if (launcher.builder != null) {
			activity.showWord(launcher.builder.getResultText());
		}
		activity.replaceMessage();
	}

	@Override
	public final synchronized void onProgress(int count) {
		this.count = count;
		adjustDelay();
	}

	@Override
	public final void setBuilder(BaseBuilder builder) {
		launcher.builder = builder;
	}

	@Override
	public final synchronized boolean isReady() {
		return ready;
	}

	@Override
	public final synchronized void onStart() {
		startTime = System.currentTimeMillis();
		ready = false;
		rate = 0;
		sampleCount = 0;
		count = 0;
	}
}
