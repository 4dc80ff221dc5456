package com.evrivo.german_russian.deluxe;

import java.io.Serializable;

/**
 * A word of a dictionary list: its text, its place in the list and in the
 * dictionary, its sound and morphology, and how its translation is shown.
 */
public final class WordItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String word;
	private String shortWord;
	private int index = -1;
	private int position = -1;
	private int dictId = -1;
	private int filterState;
	private int soundId = -1;
	private MorphoState morphoState;
	private boolean morphologyHidden;
	private boolean info;
	private boolean remote;
	private boolean selected = true;
	private String link;
	private boolean translated;
	private boolean returnResult;

	public WordItem() {
	}

	public WordItem(WordItem other) {
		word = other.word;
		shortWord = other.shortWord;
		index = other.index;
		position = other.position;
		dictId = other.dictId;
		filterState = other.filterState;
		soundId = other.soundId;
		morphoState = other.morphoState;
		morphologyHidden = other.morphologyHidden;
		info = other.info;
		remote = other.remote;
		selected = other.selected;
		link = other.link;
	}

	public final String getWord() {
		return word;
	}

	public final void setWord(String word) {
		this.word = word;
	}

	public final String getShortWord() {
		return shortWord;
	}

	public final void setShortWord(String shortWord) {
		this.shortWord = shortWord;
	}

	/** index of the word's own entry, -1 when there is none */
	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	/** position of the word in the list */
	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final int getDictId() {
		return dictId;
	}

	public final void setDictId(int dictId) {
		this.dictId = dictId;
	}

	public final int getFilterState() {
		return filterState;
	}

	public final void setFilterState(int filterState) {
		this.filterState = filterState;
	}

	public final int getSoundId() {
		return soundId;
	}

	public final void setSoundId(int soundId) {
		this.soundId = soundId;
	}

	public final MorphoState getMorphoState() {
		return morphoState;
	}

	public final void setMorphoState(MorphoState morphoState) {
		this.morphoState = morphoState;
	}

	public final void setMorphoEnabled(boolean enabled) {
		morphologyHidden = !enabled;
	}

	public final boolean isMorphologyHidden() {
		return morphologyHidden;
	}

	public final void markInfoEntry() {
		info = true;
	}

	public final boolean isInfo() {
		return info;
	}

	/** a word with no entry of its own, shown through its morphology */
	public final boolean isCustomEntry() {
		return index == -1 && morphoState != null;
	}

	public final boolean isFound() {
		return index != -1;
	}

	public final void setRemote(boolean remote) {
		this.remote = remote;
	}

	/** translation for another application: no title, sound or morphology */
	public final boolean isPlain() {
		return remote;
	}

	public final boolean isLinkingEnabled() {
		return !remote;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** the translation shows the dictionary title and the marked blocks */
	public final boolean isFullView() {
		return selected;
	}

	public final void setLink(String link) {
		this.link = link;
	}

	public final String getLinkId() {
		return link;
	}

	public final boolean isTranslated() {
		return translated;
	}

	public final void setTranslated(boolean translated) {
		this.translated = translated;
	}

	public final void setReturnResult(boolean returnResult) {
		this.returnResult = returnResult;
	}

	/** an item translated once is copied before it is translated again */
	public final boolean needsCopy() {
		return translated;
	}

	/** readies the item for a new translation */
	public final void prepare() {
		translated = false;
		returnResult = false;
	}

	/** the morphology follows the view: shown only in the full view */
	public final void update() {
		morphologyHidden = !selected;
	}
}
