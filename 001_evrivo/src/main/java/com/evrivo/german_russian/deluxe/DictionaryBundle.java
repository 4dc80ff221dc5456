/*
 * Owns one decoder, bundle, sound and morphology set, and looks up its Dictionary objects by id or
 * by direction. The constructor registers the base Dictionary in both maps, along with its pair
 * when toPairDictionary returns one. close releases the sound cores, bundle, decoder and
 * morphology in that order, printing each close failure and carrying on.
 */
package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.sldBundle;
import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldExceptionResource;

import java.util.HashMap;

public class DictionaryBundle {
	private sldDecoder decoder;

	private sldBundle bundle;

	/**
	 * Raw map keyed by the boxed dictId; getDictionaryById returns null for an id never
	 * registered.
	 */
	private HashMap dictionariesById;

	/**
	 * Keyed by Direction.toString(), so a pair whose direction string equals the base's overwrites
	 * it here.
	 */
	private HashMap dictionariesByDirection;

	private Sound sound;

	private Morphology morphology;

	public DictionaryBundle(sldDecoder decoder, sldBundle bundle, Sound sound, Morphology morphology) {
		this.decoder = decoder;
		this.bundle = bundle;
		this.sound = sound;
		this.morphology = morphology;

		dictionariesById = new HashMap();
		dictionariesByDirection = new HashMap();

		// A null sound or morphology gives the base Dictionary null for that part.
		final Dictionary base = new Dictionary(decoder, sound != null ? sound.getBase() : null, morphology != null ? morphology.getBase() : null);
		dictionariesById.put(base.dictId, base);
		dictionariesByDirection.put(base.getDirection().toString(), base);

		final Dictionary pair = base.toPairDictionary();
		if (pair != null) {
			dictionariesById.put(pair.dictId, pair);
			dictionariesByDirection.put(pair.getDirection().toString(), pair);
		}
	}

	public final Dictionary getCurrentDictionary() {
		// Follows whichever id the decoder reports as active; the result is null if that id was
		// not registered.
		final int id = decoder.getInfo().getDictID();
		return getDictionaryById(id);
	}

	public final Dictionary getDictionaryById(int dictionaryId) {
		return (Dictionary) dictionariesById.get(dictionaryId);
	}

	public final Dictionary getDictionaryByDirection(Direction direction) {
		return direction == null ? getCurrentDictionary() : (Dictionary) dictionariesByDirection.get(direction.toString());
	}

	public final void close() {
		if (sound != null) {
			synchronized (sound) {
				Sound.clearCache();

				if (sound.getBase().getCore() != null) {
					try {
						sound.getBase().getCore().close();
					} catch (sldExceptionResource e) {
						e.printStackTrace();
					}
				}

				if (sound.getBase().getPairBase().getCore() != null) {
					try {
						sound.getBase().getPairBase().getCore().close();
					} catch (sldExceptionResource e) {
						e.printStackTrace();
					}
				}
			}
		}

		if (bundle != null) {
			try {
				bundle.close();
			} catch (sldExceptionResource e) {
				e.printStackTrace();
			}
		}
		if (decoder != null) {
			try {
				decoder.close();
			} catch (sldExceptionResource e) {
				e.printStackTrace();
			}
		}

		if (morphology != null) {
			morphology.release();
		}
	}
}
