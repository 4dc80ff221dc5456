package com.evrivo.german_russian.deluxe.translation.builder;

import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;

public interface BaseBuilder$IBlockCreated {
	
	void onBlockCreated(TranslationStyledBlock block);
}
