package com.evrivo.german_russian.deluxe.translation.builder;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.engine.sldTree;
import com.evrivo.german_russian.deluxe.ITranslationProgress;
import com.evrivo.german_russian.deluxe.RegistrationHandler;
import com.evrivo.german_russian.deluxe.translation.BlockContainer;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;

public class BaseBuilder implements sldTranslatorListener, IBuilder {
	protected Context context;
    private String excludedChars;
	
	public BaseBuilder(RegistrationHandler registrationHandler, Context ctx) {
        this.registrationHandler = registrationHandler != null ? registrationHandler : RegistrationHandler.getInstance(null);
		this.context = ctx;
	}

    private RegistrationHandler registrationHandler;

    private BlockContainer container;
	
	/**
	 * convenience methods
	 */
	
	public final String removeExcludedChars(final TranslationStyledBlock block) {
		final StringBuilder result = new StringBuilder(block.getText());
		
		for (int i = 0; i < result.length();) {
			if (isExcludedChar(result.charAt(i))) {
				result.deleteCharAt(i);
			} else {
				i++;
			}
		}
		
		return result.toString();
	}

    public void setProgress(ITranslationProgress progress) {
        // empty implementation, replace by concrete implementation
    }
	
	private BaseBuilder.IBlockCreated blockListener;
	
	public final void setBlockListener(BaseBuilder.IBlockCreated blockListener) {
		this.blockListener = blockListener;
	}

    /**
     * excluded chars
     */
	
	public final void setExcludedChars(final String additionalParentheses,
            final String punctuation) {

		final StringBuffer excluded = new StringBuffer();
		excluded.append(additionalParentheses).append(punctuation);
		excludedChars = excluded.toString();
	}
	
	public final boolean isExcludedChar(final char ch) {
		return excludedChars != null ? excludedChars.indexOf(ch) >= 0 : false;
	}

    @Override
    public boolean getRegistrationData(final int dictID, final int[] data) {
        return registrationHandler.getEntry(dictID, data);
    }

    @Override
    public void saveRegistrationData(final int dictID, final int[] data) {
        registrationHandler.setEntry(dictID, data);
    }

    protected boolean beginTranslation(final int contentType) {
        container = new BlockContainer();
        return true;
    }

    protected boolean handleInfo(final sldInfo info, final BlockContainer container) {
        return true;
    }

    protected boolean handleText(final sldTree tree, final char[] text, final BlockContainer container) {
        TranslationStyledBlock block;

        block = container.appendBlock(tree, text, null);
        if (null != blockListener)
            blockListener.onBlockCreated(block);
        return true;
    }

    @Override
    public boolean translate(final sldInfo info, final sldTree tree, final char[] text, int contentType, int blockKind) {
        boolean ret = true;

        switch (contentType) {
        case 0:
        case 3:

            ret = beginTranslation(blockKind);
            break;

        case 1:

            ret = handleText(tree, text, container);
            break;

        case 2:

            ret = handleInfo(info, container);
            break;
        }

        return ret;
    }

    public void release() {
        // empty implementation, replace by concrete implementation
    }

    public String getResultText() {
        return null;
    }

    public String getAltResultText() {
        return null;
    }

    public SpannableStringBuilder getSpannable() {
        return null;
    }

    public final boolean isOverLimit() {
        return container != null ? container.getTotalLength() > 10000 : false;
    }

	public interface IBlockCreated {
	
		void onBlockCreated(TranslationStyledBlock block);
	}
}
