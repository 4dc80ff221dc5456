package com.evrivo.german_russian.deluxe.translation.builder;

import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;

final class CacheBlockListener implements BaseBuilder.IBlockCreated {

	final HtmlBuilder builder;
	
	CacheBlockListener(final HtmlBuilder builder) {
		this.builder = builder;
	}
	
	@Override
	public final void onBlockCreated(final TranslationStyledBlock block) {
		builder.cache.intern(block.style);
	}
}
