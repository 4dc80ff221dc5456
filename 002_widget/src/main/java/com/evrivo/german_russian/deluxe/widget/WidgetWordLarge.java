/*
 * Supplies WidgetWord with the large-size layout resources under the name "large", choosing
 * between updating and normal variants and among three right-to-left combinations of word and
 * definition.
 */
package com.evrivo.german_russian.deluxe.widget;

import android.content.Context;

public class WidgetWordLarge extends WidgetWord {

    public static final String WIDGET_NAME = "large";

    /**
     * Default constructor.
     */
    public WidgetWordLarge() {
        super(WIDGET_NAME);
    }

    @Override
    protected int getLayoutMessage(final Context ctx) {
        return R.layout.widget_large_message;
    }

    @Override
    protected int getLayout(final Context ctx, final boolean isUpdating) {
        return isUpdating ? R.layout.widget_large_updating : R.layout.widget_large;
    }

    @Override
    protected int getLayoutRTL(final Context ctx, final boolean isUpdating,
            final boolean isWordToRight, final boolean isDefinitionToRight) {
        // The last branch covers both the definition-only case and the case where neither side is
        // right-to-left, so both flags false also yields the rtl_definition layout.
        if (isWordToRight && isDefinitionToRight) {
            return isUpdating ? R.layout.widget_large_updating_rtl_all
                    : R.layout.widget_large_rtl_all;
        } else if (isWordToRight) {
            return isUpdating ? R.layout.widget_large_updating_rtl_word
                    : R.layout.widget_large_rtl_word;
        } else {
            return isUpdating ? R.layout.widget_large_updating_rtl_definition
                    : R.layout.widget_large_rtl_definition;
        }
    }
}
