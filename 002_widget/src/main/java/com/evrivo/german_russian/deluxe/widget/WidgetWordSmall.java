/*
 * Supplies the small widget's layout resource ids to WidgetWord, which receives the name "small"
 * through the constructor. The getters return the message layout, or a normal or updating layout
 * in left-to-right or right-to-left form.
 */
package com.evrivo.german_russian.deluxe.widget;

import android.content.Context;

public class WidgetWordSmall extends WidgetWord {

    public static final String WIDGET_NAME = "small";

    /**
     * Создаем виджет small
     */
    public WidgetWordSmall() {
        super(WIDGET_NAME);
    }

    @Override
    protected int getLayoutMessage(Context context) {
        return R.layout.widget_small_message;
    }

    @Override
    protected int getLayout(Context context, boolean isUpdating) {
        if (isUpdating)
            return R.layout.widget_small_updating;
        else
            return R.layout.widget_small;
    }

    @Override
    protected int getLayoutRTL(Context context, boolean isUpdating, boolean isTitleToRight, boolean isDefinitionToRight) {
        // The title flag is checked before the definition flag, so the both-right case must come
        // first to get its own layouts.
        if (isTitleToRight && isDefinitionToRight) {
            if (isUpdating)
                return R.layout.widget_small_updating_rtl_all;
            else
                return R.layout.widget_small_rtl_all;
        } else if (isTitleToRight) {
            if (isUpdating)
                return R.layout.widget_small_updating_rtl_word;
            else
                return R.layout.widget_small_rtl_word;
        } else {
            // Also reached when both flags are false, which still returns the definition
            // right-to-left layouts.
            if (isUpdating)
                return R.layout.widget_small_updating_rtl_definition;
            else
                return R.layout.widget_small_rtl_definition;
        }
    }

}
