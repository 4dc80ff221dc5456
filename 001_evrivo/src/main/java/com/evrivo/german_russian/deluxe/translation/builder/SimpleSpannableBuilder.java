package com.evrivo.german_russian.deluxe.translation.builder;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTree;
import com.evrivo.german_russian.deluxe.RegistrationHandler;
import com.evrivo.german_russian.deluxe.translation.BlockContainer;
import com.evrivo.german_russian.deluxe.translation.formatter.BaseFormatter;
import com.evrivo.german_russian.deluxe.translation.formatter.SpannableFormatter;

public class SimpleSpannableBuilder extends BaseBuilder {

    private int threshold;

    private BaseFormatter formatter;

    public SimpleSpannableBuilder(RegistrationHandler registrationHandler,
                                  Context ctx, int threshold) {
        super(registrationHandler, ctx);
        this.threshold = threshold;
    }

    private void formatContainer(final BlockContainer container) {

        formatter = new SpannableFormatter(this, container);

        formatter.format();
        formatter.finish();
    }

    @Override
    protected final boolean handleInfo(final sldInfo info, final BlockContainer container) {

        formatContainer(container);

        return super.handleInfo(info, container);
    }

    @Override
    protected final boolean handleText(final sldTree tree, final char[] text, final BlockContainer container) {

        super.handleText(tree, text, container);

        boolean ret = container.getTotalLength() < threshold;
        if(!ret)
            formatContainer(container);

        return ret;
    }

    @Override
    public final SpannableStringBuilder getSpannable() {
        return formatter != null ? ((SpannableFormatter) formatter).getSpannable() : null;
    }


}
